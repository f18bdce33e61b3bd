/*
 * Keeps an offscreen bitmap of the board and copies it onto the view's canvas, 10 pixels in from
 * the top-left corner, on each render. Each onState call repaints the 7 by 6 grid from
 * state.board, cutting each cell's color out of one brick strip. When state.list holds cleared
 * cells, a coroutine on the activity's lifecycle scope first draws tinted explosion frames over
 * them and then repaints the grid. The listener set through addAnimationFinishListener runs after
 * every repaint, so callers can wait for the animation to finish.
 */
package com.fendebex.puzzle.hdos

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.graphics.Rect

import androidx.lifecycle.lifecycleScope

import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.ILayer

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LayerBoard(
    val context: Context,
    val view: GameView
) : ILayer<StateBean> {

    /**
     * Only one listener is kept: a later addAnimationFinishListener call replaces the earlier one,
     * and while it is null nothing is told when drawing ends.
     */
    private var action: (() -> Unit)? = null

    /**
     * The cast runs on first use, so context must be an HdosGameActivity or onState throws a
     * ClassCastException.
     */
    private val activity by lazy { context as HdosGameActivity }

    /**
     * Nine frames, shown in list order, one per 100 ms step of the clear animation.
     */
    private val explosion by lazy {
        mutableListOf<Int>().apply {
            add(R.drawable.c1)
            add(R.drawable.c2)
            add(R.drawable.c3)
            add(R.drawable.c4)
            add(R.drawable.c5)
            add(R.drawable.c6)
            add(R.drawable.c7)
            add(R.drawable.c8)
            add(R.drawable.c9)
        }.map { BitmapFactory.decodeResource(context.resources, it, null) }
    }

    private val brick by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.b, null)
    }

    /**
     * 294 by 343 is 6 columns and 7 rows of 49 pixels, which matches the grid drawCell fills.
     */
    private val bmp = Bitmap.createBitmap(294, 343, Bitmap.Config.ARGB_8888)

    private val canvas = Canvas(bmp)

    /**
     * One 4 by 5 ColorMatrix per tint; item.third picks the row, so it must be 0 to 4.
     */
    private val colorM = arrayOf(
        floatArrayOf(-1.9804f, 2.9804f, 0f, 0f, 0f, -0.4902f, 1.4902f, 0f, 0f, 0f, 0.9804f,
            0.0196f, 0f, 0f, 0f, -15f, 20f, 0f, 0f, 0f),
        floatArrayOf(-2.1569f, 3.1569f, 0f, 0f, 0f, -0.1373f, 1.1373f, 0f, 0f, 0f, -3.5294f,
            4.5294f, 0f, 0f, 0f, -15f, 20f, 0f, 0f, 0f),
        floatArrayOf(1f, 0f, 0f, 0f, 0f, -4f, 5f, 0f, 0f, 0f, -4f, 5f, 0f, 0f, 0f, -15f, 20f, 0f, 0f, 0f),
        floatArrayOf(1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, -4f, 5f, 0f, 0f, 0f, -15f, 20f, 0f, 0f, 0f),
        floatArrayOf(-0.451f, 1.451f, 0f, 0f, 0f, -3.4706f, 4.4706f, 0f, 0f, 0f, 0.3137f,
            0.6863f, 0f, 0f, 0f, -15f, 20f, 0f, 0f, 0f)
    )

    /**
     * Source and destination are the same size, so the board is copied unscaled, shifted 10 pixels
     * right and down.
     */
    override fun render(canvas: Canvas) {
        val paint = Paint()
        paint.color = 0xFF333333.toInt()
        canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), paint)

        canvas.drawBitmap(
            bmp,
            Rect(0, 0, 294, 343),
            Rect(10, 10, 304, 353),
            null
        )
    }

    /**
     * 位置改变 & 消除
     */
    override fun onState(state: StateBean) {
        // 这里， cell对应brick的height
        val cell = brick.height
        // Drawing the board first puts the explosion frames on top of the current cells.
        drawCell(state)
        if (state.list.isNotEmpty()) {
            activity.lifecycleScope.launch {
                // Frames are not cleared between steps, so each lands over the previous one; nine
                // steps at 100 ms take about 0.9 s.
                for (anim in 0 until 9) {
                    for (item in state.list) {
                        val colorMatrix = ColorMatrix()
                        colorMatrix.set(colorM[item.third])
                        val paint = Paint()
                        paint.colorFilter = ColorMatrixColorFilter(colorMatrix)
                        // first is the row and second the column, so item (2, 3, c) lands at x
                        // 3*cell, y 2*cell.
                        val x = item.second * cell
                        val y = item.first * cell
                        canvas.drawBitmap(
                            explosion[anim],
                            Rect(0, 0, 49, 48),
                            Rect(x, y, x + cell, y + cell),
                            paint
                        )
                    }
                    view.invalidate()
                    delay(100)
                }
                // Emptying the list means a later onState with the same state redraws without
                // animating again.
                state.list.removeAll { true }
            }.invokeOnCompletion {
                drawCell(state)
                view.invalidate()
                action?.invoke()
            }
        } else {
            drawCell(state)
            view.invalidate()
            action?.invoke()
        }
    }

    private fun drawCell(state: StateBean) {
        val paint = Paint()
        paint.color = 0xFF333333.toInt()
        // The fill wipes any earlier explosion frames before the cells are drawn.
        canvas.drawRect(Rect(0, 0, canvas.width, canvas.height), paint)
        val board = state.board
        // 这里， cell对应brick的height
        // 这里使用同一张图，因为图片宽度 = 颜色数量 * 单元格边长,
        // 同时， 图片高度 和 单元格边长 相等；
        // 所以 srcLeft 只需取 颜色 * 单元格边长
        val cell = brick.height
        for (row in 0 until 7) {
            for (col in 0 until 6) {
                // -1 marks an empty cell, which is left as background.
                if (board[row][col] == -1) continue
                // The source slice starts at color * cell, so with color 2 and a 49-pixel cell it
                // spans x 98 to 147 of the strip.
                canvas.drawBitmap(
                    brick,
                    Rect(board[row][col] * cell, 0, board[row][col] * cell + cell, cell),
                    Rect(col * cell, row * cell, col * cell + cell, row * cell + cell),
                    null
                )
            }
        }
    }

    fun addAnimationFinishListener(action: () -> Unit) {
        this.action = action
    }
}
