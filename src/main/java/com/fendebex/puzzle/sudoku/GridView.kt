/*
 * Draws a square 9×9 sudoku board with cell backgrounds, shown digits and pencil notes, plus hint
 * overlays: outlined regions, coloured candidates and arrows between linked candidates. Cell, line
 * and region rectangles and the paints are built lazily from the view's width when first read;
 * lineXY reads cellXY, while regionXY and the paints read both. Board data and display options
 * come from the hosting SudokuGameActivity on every draw. A tap selects a cell and is reported
 * through posChanged. showHint and dismissHint switch between selection mode and hint mode, and
 * each one forces a redraw.
 */
package com.fendebex.puzzle.sudoku

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.getColorFromAttr

import diuf.sudoku.Grid
import diuf.sudoku.solver.Hint
import diuf.sudoku.solver.IndirectHint

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.sqrt

class GridView(context: Context, attr: AttributeSet?) : View(context, attr) {
    /**
     * cellXY[pos][0] is cell pos, at row pos / 9 and column pos % 9. Entries [1..9] are the 3×3
     * note squares for digits 1 to 9.
     */
    private val cellXY: Array<Array<RectF>> by lazy { initCellXY() }
    /**
     * lineXY[0][i] is the horizontal gap band above row i, and lineXY[1][i] is the vertical gap
     * band left of column i, where index 9 is the far edge. onDraw fills these bands black so they
     * show as grid lines.
     */
    private val lineXY: Array<Array<RectF>> by lazy { initLineXY() }
    /**
     * regionXY[type][index] holds one rectangle per region: type 0 for boxes, 1 for rows and 2 for
     * columns. Each edge runs through the centre of the grid line that bounds the region.
     */
    private val regionXY: Array<Array<RectF>> by lazy { initRegionXY() }
    /**
     * Paint slots are 0 for the cell background, 1 for the large digits, 2 for note digits, 3 for
     * region outlines and 4 for link arrows.
     */
    private val paint: Array<Paint> by lazy { initPaint() }
    private val grid: Grid by lazy { (context as SudokuGameActivity).board!!.grid }
    private val activity: SudokuGameActivity by lazy { context as SudokuGameActivity }
    private val color: Array<Int> by lazy { initColor() }
    /**
     * A non-null mHint puts onDraw into hint mode.
     */
    private var mHint: Hint? = null
    /**
     * Index of the selected cell, 0..80, or -1 when no cell is selected.
     */
    var selected = -1
    /**
     * Copy of the last ACTION_DOWN. ACTION_UP compares against it so that only a press and release
     * inside the same cell counts as a tap.
     */
    private var preEvent: MotionEvent? = null

    constructor(context: Context) : this(context, null)

    // The width spec is used for both dimensions so the grid stays square
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec)
    }

    fun showHint(hint: Hint) {
        // Clearing the selection keeps selection highlighting from mixing with the hint's own
        // highlighting.
        selected = -1
        mHint = hint
        invalidate()
    }

    fun dismissHint() {
        // When the hint names a cell, the selection moves to that cell; otherwise nothing is
        // selected.
        selected = mHint?.cell?.index ?: -1
        mHint = null
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val board = activity.board!!
        // Both selected and mHint are read once, so every cell in this pass uses the same values.
        val selected = this.selected
        paint[0].color = Color.BLACK
        for (i in 0 until 10) {
            canvas.drawRect(lineXY[0][i], paint[0])
            canvas.drawRect(lineXY[1][i], paint[0])
        }
        paint[0].color = Color.WHITE
        // Font top is negative and bottom is positive, so subtracting their mean from centerY
        // centres the glyph. For example, top -40 and bottom 10 give an offset of -15, which puts
        // the baseline 15 px below centre.
        val textHeightOffsetNum = (paint[1].fontMetrics.top + paint[1].fontMetrics.bottom) / 2
        val textHeightOffsetNote = (paint[2].fontMetrics.top + paint[2].fontMetrics.bottom) / 2
        val mHint = this.mHint
        // Maps cell index to a highlight type: 1 or 2 gets the selection colour and 0 gets the
        // region colour in getCellBgColor.
        val map = mHint?.highLight(grid) ?: mutableMapOf()
        val isIndirect = mHint is IndirectHint
        // For an indirect hint, each of its selected cells is entered with type 0, replacing any
        // type highLight gave that index.
        if (isIndirect) {
            mHint?.let {
                it as IndirectHint
                if (it.selectedCells != null) {
                    it.selectedCells?.map { cell ->
                        cell?.index to 0
                    }?.let { pairs -> map.putAll(pairs) }
                }
            }
        }
        for (i in 0 until 81) {
            paint[0].color =
                getCellBgColor(selected, i, map[i])
            canvas.drawRect(cellXY[i][0], paint[0])
            // A showNum above zero means the cell displays a digit. Otherwise its notes are drawn,
            // with getUserPotential indexed by digits 1 to 9.
            if (board.showNum(i) > 0) {
                val y = cellXY[i][0].centerY() - textHeightOffsetNum
                paint[1].color = getCellTextColor(i)
                canvas.drawText(
                    board.showNum(i).toString(),
                    cellXY[i][0].centerX(),
                    y,
                    paint[1]
                )
            } else {
                val p = board.getUserPotential(i)
                for (num in 1 until 10) {
                    if (p[num]) {
                        // When the selected cell shows num and showNote is enabled, this note's
                        // square is tinted, which marks where that digit is still pencilled in.
                        if (selected >= 0 && board.showNum(selected) == num && activity.showNote()) {
                            paint[0].color = color[3]
                            canvas.drawRect(cellXY[i][num], paint[0])
                        }
                        paint[2].color = color[7]
                        val y = cellXY[i][num].centerY() - textHeightOffsetNote
                        canvas.drawText(
                            num.toString(),
                            cellXY[i][num].centerX(),
                            y,
                            paint[2]
                        )
                    }
                }
            }
        }
        if (mHint != null) {
            // paint[3] is a stroke as wide as a grid line, drawn along line centres, so the
            // outline covers the lines around the region.
            mHint.regions?.forEach { region ->
                canvas.drawRect(
                    regionXY[region.regionTypeIndex][region.regionIndex],
                    paint[3]
                )
            }
        }
        // The coloured candidates and link arrows below are drawn only for indirect hints.
        if (!isIndirect) {
            return
        }
        mHint as IndirectHint
        // The three layers are drawn in order green, red, blue. A later layer paints over an
        // earlier one in the same note square, so a blue candidate hides green or red text there.
        val greenMap = mHint.getGreenPotentials(grid, 0)
        greenMap?.forEach { (cell, bitSet) ->
            for (num in 1 until 10) {
                if (bitSet[num]) {
                    paint[2].color = Color.GREEN
                    val y = cellXY[cell.index][num].centerY() - textHeightOffsetNote
                    canvas.drawText(
                        num.toString(),
                        cellXY[cell.index][num].centerX(),
                        y,
                        paint[2]
                    )
                }
            }
        }
        val redMap = mHint.getRedPotentials(grid, 0)
        redMap?.forEach { (cell, bitSet) ->
            for (num in 1 until 10) {
                if (bitSet[num]) {
                    // A candidate that is both green and red is drawn once in cyan.
                    paint[2].color =
                        if (greenMap != null && greenMap[cell]?.get(num) == true) Color.CYAN else Color.RED
                    val y = cellXY[cell.index][num].centerY() - textHeightOffsetNote
                    canvas.drawText(
                        num.toString(),
                        cellXY[cell.index][num].centerX(),
                        y,
                        paint[2]
                    )
                }
            }
        }
        val blueMap = mHint.getBluePotentials(grid, 0)
        blueMap?.forEach { (cell, bitSet) ->
            for (num in 1 until 10) {
                if (bitSet[num]) {
                    paint[2].color = Color.BLUE
                    val y = cellXY[cell.index][num].centerY() - textHeightOffsetNote
                    canvas.drawText(
                        num.toString(),
                        cellXY[cell.index][num].centerX(),
                        y,
                        paint[2]
                    )
                }
            }
        }
        // Each link becomes an arrow from its source candidate to its destination candidate, drawn
        // over all text.
        val linkLine = mHint.getLinks(grid, 0)
        linkLine?.forEach { link ->
            drawArc(
                canvas,
                link.srcCell.index,
                link.srcValue,
                link.dstCell.index,
                link.dstValue
            )
        }
    }

    /**
     * Draws a half-ellipse from one candidate to the other with an arrowhead at the end. The bulge
     * height is the larger of the row and column distance, at least 1, times the cell height / 24.
     * For example, cells 0 and 40 are 4 apart, giving a height of cell height / 6.
     */
    private fun drawArc(canvas: Canvas, p1: Int, num1: Int, p2: Int, num2: Int) {
        val point = arcXY(p1, num1, p2, num2)
        val x1 = point.first.x
        val y1 = point.first.y
        val x2 = point.second.x
        val y2 = point.second.y
        val height = (max(
            1,
            max(
                abs(p1 / 9 - p2 / 9),
                abs(p1 % 9 - p2 % 9)
            )
        )) * cellXY[0][0].height() / 24
        val arcLen = sqrt(
            (abs(x1 - x2).pow(2) + abs(y1 - y2).pow(2)).toDouble()
        ).toFloat()
        // After the translate and rotate, the chord runs along +x from the origin to (arcLen, 0).
        // Shifting up by height / 2 centres the oval's box on that chord, and sweeping from -180°
        // to 0° traces one half of the oval, ending at the destination.
        canvas.save()
        canvas.translate(x1, y1)
        canvas.rotate(calAngle(x1, y1, x2, y2))
        canvas.translate(0f, -height / 2)
        canvas.drawArc(
            RectF(0f, 0f, arcLen, height),
            -180f,
            180f,
            false,
            paint[4]
        )
        // The arrowhead is two 10 px strokes meeting at the arc's end point, both opening back
        // along -x.
        val p = Path()
        p.moveTo(arcLen - 10, height / 2 - 10)
        p.lineTo(arcLen, height / 2)
        p.lineTo(arcLen - 10, height / 2 + 10)
        canvas.drawPath(p, paint[4])
        // Restoring the canvas undoes the translate and rotate before later drawing.
        canvas.restore()
    }

    /**
     * Moves each end point a quarter note-width toward the other end on every axis where they
     * differ; only the sign is used. For example, in the same row with x2 > x1, the start moves
     * right and the end moves left, and y stays the same.
     */
    private fun arcXY(p1: Int, num1: Int, p2: Int, num2: Int): Pair<PointF, PointF> {
        val offset = cellXY[p1][num1].width() / 4
        val x1 = cellXY[p1][num1].centerX()
        val y1 = cellXY[p1][num1].centerY()
        val x2 = cellXY[p2][num2].centerX()
        val y2 = cellXY[p2][num2].centerY()
        val xOffset =
            offset * (if (x2 > x1) 1 else if (x2 < x1) -1 else 0)
        val yOffset =
            offset * (if (y2 > y1) 1 else if (y2 < y1) -1 else 0)
        return Pair(
            PointF(x1 + xOffset, y1 + yOffset),
            PointF(x2 - xOffset, y2 - yOffset),
        )
    }

    /**
     * Returns the direction from point 1 to point 2 in degrees, from -180 to 180. Canvas y grows
     * downward, so positive angles turn clockwise, which matches Canvas.rotate.
     */
    private fun calAngle(x1: Float, y1: Float, x2: Float, y2: Float): Float {
        return (Math.atan2(
            (y2 - y1).toDouble(),
            (x2 - x1).toDouble()
        ).toFloat() * 180 / Math.PI).toFloat()
    }

    private fun getCellBgColor(selected: Int, pos: Int, type: Int?): Int {
        // Checks run in priority order. For example, a peer of the selected cell that also holds
        // the same digit gets color[2], not color[3].
        return when {
            pos == selected || type == 2 || type == 1 -> color[5]
            type == 0 || highLightRegion(selected, pos) -> color[2]
            highLightSameNum(selected, pos) -> color[3]
            else -> color[0]
        }
    }

    private fun highLightRegion(selected: Int, pos: Int): Boolean {
        // Checking selected != -1 first means -1 is never used as an index into visibleCellsSet.
        return selected != -1 && activity.showRegion() && Grid.visibleCellsSet[selected].contains(
            Grid.getCell(pos)
        )
    }

    private fun highLightSameNum(selected: Int, pos: Int): Boolean {
        if (selected == -1 || !activity.showSame()) {
            return false
        }
        val board = activity.board!!
        // A zero digit never matches, so an empty cell never gets this highlight, and an empty
        // selected cell highlights no other cell.
        return board.showNum(pos) != 0 && board.showNum(pos) == board.showNum(selected)
    }

    private fun getCellTextColor(pos: Int): Int {
        val board = activity.board!!
        // Wrong entries show red only when autoError is on. With it off, wrong and right user
        // entries share color[6], and every other cell uses color[7].
        return if (board.userWrong(pos) && activity.autoError()) {
            Color.RED
        } else if (board.userRight(pos) || board.userWrong(pos) && !activity.autoError()) {
            color[6]
        } else {
            color[7]
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true on DOWN is what makes the view receive the matching UP.
                preEvent = MotionEvent.obtain(event)
                return true
            }
            MotionEvent.ACTION_UP -> {
                // An UP with no recorded DOWN is consumed and does nothing.
                preEvent ?: return true
                val startX = preEvent!!.x
                val startY = preEvent!!.y
                val endX = event.x
                val endY = event.y
                // A press that ends in another cell, or on a grid line between cells, matches no
                // rectangle and falls through to super.
                for (i in cellXY.indices) {
                    val cellRect = cellXY[i][0]
                    if (cellRect.contains(startX, startY) && cellRect.contains(endX, endY)) {
                        selected = i
                        activity.posChanged(i)
                        invalidate()
                        return true
                    }
                }
            }
        }
        return super.onTouchEvent(event)
    }

    /**
     * Gives the cell's bounds in window coordinates: the float rectangle is rounded outward to
     * whole pixels, then offset by the view's position in the window.
     */
    fun getCellAbsRect(pos: Int): Rect {
        val location = IntArray(2)
        getLocationInWindow(location)
        val rectF = RectF(cellXY[pos][0])
        val rect = Rect()
        rectF.roundOut(rect)
        rect.offset(location[0], location[1])
        return rect
    }

    private fun initCellXY(): Array<Array<RectF>> {
        val dp = resources.displayMetrics.density
        val spaceWidth = 1 * dp
        val spaceHeightV = 1 * dp
        val spaceHeightH = 1 * dp
        // Every cell boundary has a 1-dp gap, and box boundaries and the outer edges get an extra
        // 1 dp, so 14 dp are taken from the width. For example, with dp = 1 and width 914,
        // cellWidth is 100, column 2 ends at 304 and column 3 starts at 306, a 2 px box line.
        val cellWidth = (width - 4 * spaceHeightH - 10 * spaceWidth) / 9
        val noteWidth = cellWidth / 3
        val cells = Array(81) { Array(10) { RectF() } }
        for (pos in 0 until 81) {
            cells[pos][0].apply {
                left = (pos % 9 / 3 + 1) * spaceHeightH + (pos % 9) * cellWidth + (pos % 9 + 1) * spaceWidth
                right = left + cellWidth
                // Rows use cellWidth as their height too, which relies on onMeasure keeping the
                // view square.
                top = (pos / 9 / 3 + 1) * spaceHeightV + (pos / 9) * cellWidth + (pos / 9 + 1) * spaceWidth
                bottom = top + cellWidth
            }
            for (num in 1 until 10) {
                cells[pos][num].apply {
                    // Digit n sits in row (n-1) / 3 and column (n-1) % 3 of the cell's 3×3 note
                    // grid, so 5 is in the centre.
                    left = cells[pos][0].left + (num - 1) % 3 * noteWidth
                    right = left + noteWidth
                    top = cells[pos][0].top + (num - 1) / 3 * noteWidth
                    bottom = top + noteWidth
                }
            }
        }
        return cells
    }

    private fun initRegionXY(): Array<Array<RectF>> {
        return Array(3) { Array(9) { RectF() } }.also {
            for (i in 0 until 9) {
                // Box i spans box column i % 3 and box row i / 3. Its edges lie on the lines at
                // indexes that are multiples of 3.
                it[0][i].left = lineXY[1][i % 3 * 3].centerX()
                it[0][i].top = lineXY[0][i / 3 * 3].centerY()
                it[0][i].right = lineXY[1][(i % 3 + 1) * 3].centerX()
                it[0][i].bottom = lineXY[0][(i / 3 + 1) * 3].centerY()
            }
            for (i in 0 until 9) {
                // Rows span from the first to the last vertical line, and the next loop makes
                // columns span from the first to the last horizontal line.
                it[1][i].left = lineXY[1][0].centerX()
                it[1][i].top = lineXY[0][i].centerY()
                it[1][i].right = lineXY[1][9].centerX()
                it[1][i].bottom = lineXY[0][i + 1].centerY()
            }
            for (i in 0 until 9) {
                it[2][i].left = lineXY[1][i].centerX()
                it[2][i].right = lineXY[1][i + 1].centerX()
                it[2][i].top = lineXY[0][0].centerY()
                it[2][i].bottom = lineXY[0][9].centerY()
            }
        }
    }

    private fun initLineXY(): Array<Array<RectF>> {
        return Array(2) { Array(10) { RectF() } }.also {
            for (i in 0 until 10) {
                // Band i fills the space from the bottom of row i-1 to the top of row i, so it is
                // exactly as thick as that gap. Bands 0 and 9 reach the view's top and bottom
                // edges.
                val lineTop = if (i == 0) {
                    0f
                } else {
                    cellXY[(i - 1) * 9][0].bottom
                }
                it[0][i].apply {
                    left = 0f
                    right = width.toFloat()
                    top = lineTop
                    bottom = if (i == 9) {
                        height.toFloat()
                    } else {
                        cellXY[i * 9][0].top
                    }
                }
            }
            for (i in 0 until 10) {
                it[1][i].apply {
                    left = if (i == 0) {
                        0f
                    } else {
                        // Row 0 cells give the column edges, since cellXY[i] for i < 9 lies in the
                        // first row.
                        cellXY[i - 1][0].right
                    }
                    right = if (i == 9) {
                        width.toFloat()
                    } else {
                        cellXY[i][0].left
                    }
                    top = 0f
                    bottom = height.toFloat()
                }
            }
        }
    }

    private fun initPaint(): Array<Paint> {
        return Array(5) { Paint() }.also {
            it[0].isAntiAlias = true

            it[1].isAntiAlias = true
            it[1].color = Color.BLACK
            // Digits are sized at 4/5 of the cell width and notes at 4/5 of the note width. Centre
            // alignment makes drawText's x coordinate the glyph's centre.
            it[1].textSize =
                (cellXY[0][0].right - cellXY[0][0].left) * 4 / 5
            it[1].style = Paint.Style.FILL
            it[1].textAlign = Paint.Align.CENTER

            it[2].isAntiAlias = true
            it[2].color = Color.BLACK
            it[2].textSize =
                (cellXY[0][1].right - cellXY[0][1].left) * 4 / 5
            it[2].style = Paint.Style.FILL
            it[2].textAlign = Paint.Align.CENTER

            it[3].isAntiAlias = true
            it[3].style = Paint.Style.STROKE
            // Band 0 is an outer gap, so the outline stroke is as thick as a box line.
            it[3].strokeWidth = lineXY[0][0].height()
            it[3].color = Color.RED

            it[4].isAntiAlias = true
            it[4].color = Color.RED
            it[4].style = Paint.Style.STROKE
            // The arrow stroke width scales with cell height, matching how drawArc scales the arc
            // height.
            it[4].strokeWidth = cellXY[0][0].height() / 48
        }
    }

    private fun initColor(): Array<Int> {
        // Theme colours colorT0..colorT8 are stored by index.
        return Array(9) { 0 }.apply {
            this[0] = context.getColorFromAttr(R.attr.colorT0)
            this[1] = context.getColorFromAttr(R.attr.colorT1)
            this[2] = context.getColorFromAttr(R.attr.colorT2)
            this[3] = context.getColorFromAttr(R.attr.colorT3)
            this[4] = context.getColorFromAttr(R.attr.colorT4)
            this[5] = context.getColorFromAttr(R.attr.colorT5)
            this[6] = context.getColorFromAttr(R.attr.colorT6)
            this[7] = context.getColorFromAttr(R.attr.colorT7)
            this[8] = context.getColorFromAttr(R.attr.colorT8)
        }
    }
}
