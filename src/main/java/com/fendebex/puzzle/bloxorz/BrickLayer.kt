/*
 * Draws and moves a rolling brick on the puzzle board and decides what happens on the cell it
 * lands on. A move looks up a row of the state table by the current posture in bean.curState and a
 * direction. turn animates that row through paintBrick, then shifts r and c and stores the next
 * posture. check reads bean.map under the brick and returns a code for the outcome. setTear and
 * gameChange handle a brick split into two halves, whose second position is kept in r2 and c2.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.Media

class BrickLayer(context: Context, view: GameView, private val bean: Bean) : AbstractLayer(context, view) {
    /**
     * Decoded on first use. Each state row's index picks one of the first eight bitmaps for the
     * rolling frames, 6 draws a split half, 8 the start and finish strip, and 9 the marker shown
     * when the active half changes.
     */
    private val brick: List<Bitmap> by lazy {
        intArrayOf(
            R.drawable.blox_brick0,
            R.drawable.blox_brick1,
            R.drawable.blox_brick2,
            R.drawable.blox_brick3,
            R.drawable.blox_brick4,
            R.drawable.blox_brick5,
            R.drawable.blox_m,
            R.drawable.blox_n,
            R.drawable.blox_a,
            R.drawable.blox_t)
            .map {
                BitmapFactory.decodeResource(context.resources, it, null)
            }
    }

    /**
     * c and r locate the brick, and for a lying brick they are its first cell, since check pairs
     * them with r+1 or c+1; c2 and r2 hold the other half and matter only while bean.curState is
     * 0.
     */
    private var c: Int = 0
    private var c2: Int = 0
    internal var r: Int = 0
    private var r2: Int = 0

    /**
     * Indexed by bean.curState, then by direction 0 to 3, whose deltas make them up, right, down
     * and left. Each row holds the bitmap index, 0 or 4 for frames forward or backward, pixel x
     * and y offsets, row delta, column delta and next posture. Example: posture 3 moving right
     * uses (5, 0, -5, -43, 0, 1, 1), so c grows by 1 and the brick lies in posture 1 over c and
     * c+1. Moving left uses column delta -2, landing it on c-2 and c-1.
     */
    private var state: Array<Array<Array<Int>>> = arrayOf(
        arrayOf(
            arrayOf(6, 0, -7, -28,  -1, 0, 0),
            arrayOf(7, 4, 0, -27,  0, 1, 0),
            arrayOf(6, 4, 0, -17,  1, 0, 0),
            arrayOf(7, 0, -22, -24,  0, -1, 0)),
        arrayOf(
            arrayOf(0, 4, -6, -34,  -1, 0, 1),
            arrayOf(1, 0, 2, -46,  0, 2, 3),
            arrayOf(0, 0, 0, -23,   1, 0, 1),
            arrayOf(5, 4, -25, -40,  0, -1, 3)
        ),
        arrayOf(
            arrayOf(2, 0, -6, -52,  -1, 0, 3),
            arrayOf(3, 0, 1, -24,   0, 1, 2),
            arrayOf(4, 0, 1, -19,   2, 0, 3),
            arrayOf(3, 4, -20, -20,  0, -1, 2)
        ),
        arrayOf(
            arrayOf(4, 4, -14, -41,  -2, 0, 2),
            arrayOf(5, 0, -5, -43,   0, 1, 1),
            arrayOf(2, 4, 0, -41, 1, 0, 2),
            arrayOf(1, 4, -40, -38, 0, -2, 1)
        )
    )

    // column, row, second column, second row of the two halves after a split
    private var tearInfo: Array<Array<Int>> = arrayOf(
        arrayOf(10, 1, 10, 7),
        arrayOf(12, 1, 2, 1),
        arrayOf(12, 1, 9, 1),
        arrayOf(13, 1, 1, 8),
        arrayOf(1, 0, 0, 1),
        arrayOf(1, 2, 0, 1),
        arrayOf(0, 1, 2, 1),
        arrayOf(2, 1, 1, 0),
        arrayOf(7, 1, 5, 1),
        arrayOf(13, 1, 13, 7),
        arrayOf(12, 7, 2, 2),
        arrayOf(5, 6, 7, 6),
        arrayOf(11, 3, 10, 5),
        arrayOf(14, 6, 12, 9)
    )

    /**
     * Indexed by the map byte under the brick, so only tile values 0 to 8 have an entry.
     */
    private val mMusic = intArrayOf(
        R.raw.sound1230,
        R.raw.sound1233,
        R.raw.sound1230,
        R.raw.sound1230,
        R.raw.sound1237,
        R.raw.sound1237,
        R.raw.sound1234,
        R.raw.sound1230,
        R.raw.sound1233)

    /**
     * Splits the brick into two halves. bean.level + 1 picks a tearInfo row of fixed positions,
     * and on level 16 the row also depends on the brick's current cell. With no matching row, r,
     * c, r2 and c2 stay as they were, yet posture 0 is still set and both halves are drawn once.
     */
    fun setTear() {
        var idx = -1
        when (bean.level + 1) {
            15 -> idx = 3
            23 -> idx = 10
            24 -> idx = 11
            20 -> idx = 9
            16 -> {
                idx = when {
                    c == 9 && r == 6 -> 4
                    c == 1 && r == 2 -> 5
                    c == 2 && r == 1 -> 6
                    c == 0 && r == 1 -> 7
                    c == 1 && r == 0 -> 8
                    else -> idx
                }
            }
            26 -> idx = 12
            28 -> idx = 13
            8 -> idx = 0
            9 -> idx = 1
            10 -> idx = 2
        }
        if (idx >= 0) {
            c = tearInfo[idx][0]
            r = tearInfo[idx][1]
            c2 = tearInfo[idx][2]
            r2 = tearInfo[idx][3]
        }
        bean.curState = 0
        doDraw(1, { canvas, _ -> paintTear(canvas) })
    }

    /**
     * Draws frame i of a strip of 30 by 55 pixel frames from brick[8], so frame 3 starts at x 90
     * in the bitmap.
     */
    internal fun paintStart(canvas: Canvas, i: Int, x: Int, y: Int) {
        CanvasUtils.drawRegion(canvas, brick[8], i * 30, 0, 30, 55, 0, x, y)
    }


    /**
     * Draws frame i of the row's bitmap, which holds five frames side by side. In posture 0 it
     * also draws the resting half at r2, c2, ordering the two draws so the later one covers the
     * other where they overlap.
     */
    internal fun paintBrick(canvas: Canvas, p: Array<Int>, i: Int, rr: Int, cc: Int) {
        val bitmap = brick[p[0]]
        val bLen = bitmap.width / 5
        val bHei = bitmap.height
        var x = bean.posX(rr, cc) + p[2]
        var y = bean.posY(rr, cc) + p[3]
        if (bean.curState == 0) {
            val x2 = bean.posX(r2, c2) + state[0][2][2]
            val y2 = bean.posY(r2, c2) + state[0][2][3]

            if (r2 >= rr && c2 <= cc) { // 第二底座在头上
                // 绘制两个
                CanvasUtils.drawRegion(canvas, bitmap, bLen * i, 0, bLen, bHei, 0, x, y)
                CanvasUtils.drawRegion(canvas, brick[6], 156, 0, 39, 48, 0, x2, y2)
            } else {
                CanvasUtils.drawRegion(canvas, brick[6], 156, 0, 39, 48, 0, x2, y2)
                CanvasUtils.drawRegion(canvas, bitmap, bLen * i, 0, bLen, bHei, 0, x, y)
            }
        } else {
            CanvasUtils.drawRegion(canvas, bitmap, bLen * i, 0, bLen, bHei, 0, x, y)
        }
    }

    /**
     * Both halves use the same bitmap region and offsets; the half drawn second appears on top, so
     * the order follows which half has the larger row and smaller column.
     */
    private fun paintTear(canvas: Canvas) {
        var x = bean.posX(r, c) + state[0][2][2]
        var y = bean.posY(r, c) + state[0][2][3]
        var x2 = bean.posX(r2, c2) + state[0][2][2]
        var y2 = bean.posY(r2, c2) + state[0][2][3]
        if (c2 <= c && r2 >= r) { // 第二底座在头上
            // 绘制两个
            CanvasUtils.drawRegion(canvas, brick[6], 156, 0, 39, 48, 0, x, y)
            CanvasUtils.drawRegion(canvas, brick[6], 156, 0, 39, 48, 0, x2, y2)
        } else {
            CanvasUtils.drawRegion(canvas, brick[6], 156, 0, 39, 48, 0, x2, y2)
            CanvasUtils.drawRegion(canvas, brick[6], 156, 0, 39, 48, 0, x, y)
        }
    }


    /**
     * Only in posture 0: it swaps the active half by exchanging r, c with r2, c2. It then plays
     * eight frames of two brick[9] markers sliding toward each other over the newly active half, 3
     * pixels per frame, so at frame 7 they sit at x-14 and x+26.
     */
    fun gameChange() {
        if (bean.curState != 0) return
        val cc = c2
        c2 = c
        c = cc
        val rr = r2
        r2 = r
        r = rr
        var x = bean.posX(rr, cc) + state[0][2][2]
        var y = bean.posY(r, c) + state[0][2][3]
        doDraw(8, { canvas, i ->
            paintTear(canvas)
            CanvasUtils.drawImage(canvas, brick[9], x - 35 + i * 3, y)
            CanvasUtils.drawRegion(canvas, brick[9], 0, 0, 17, 35, -1, x + 47 - i * 3, y)
        })
    }

    /**
     * Drops the brick onto bean.r, bean.c in 20 pixel steps over y / 20 + 1 frames, so y = 100
     * gives 6 frames. The trailing block returns the painter for the still picture at y. Posture 3
     * is set only when the drop ends, just before end runs.
     */
    fun start(end: () -> Unit) {
        r = bean.r
        c = bean.c
        val x = bean.posX(r, c)
        val y = bean.posY(r, c) - 40
        doDraw(y / 20 + 1, { canvas, i -> paintStart(canvas, 0, x, i * 20) }, {
            bean.curState = 3
            end()
        }) { { canvas -> paintStart(canvas, 0, x, y) } }
    }

    /**
     * Plays the eight frames of the brick[8] strip in place at the brick's cell, passing end on to
     * doDraw.
     */
    fun suc(end: () -> Unit) {
        val x = bean.posX(r, c)
        val y = bean.posY(r, c) - 40
        doDraw(8, { canvas, i -> paintStart(canvas, i, x, y) }, end)
    }

    /**
     * Animates five frames from the position captured before the move, reversing the frame order
     * when p[1] is 4. The trailing block then applies p's deltas, stores the next posture, and
     * plays the landing sound. It returns a painter for the new posture's row in the same
     * direction, at frame 0 or 4.
     */
    fun turn(dir: Int, end: () -> Unit) {
        val p = state[bean.curState][dir]
        val rr = r
        val cc = c
        doDraw(5,
            { canvas, i -> paintBrick(canvas, p, if (p[1] != 0) 4 - i else i, rr, cc) },
            end
        ) {
            r += p[4]
            c += p[5]
            bean.curState = p[6]
            val p2 = state[bean.curState][dir]
            Media.play(music)
            return@doDraw { canvas -> paintBrick(canvas, p2, if (p2[1] == 0) 0 else 4, r, c) }
        }
    }


    /**
     * Returns 1 when the brick falls (off the board or over a 0 cell), 0 when it rests, and r *
     * bean.col + c + 10 for a 2 cell. The +10 keeps switch codes above 3: cell (0, 0) gives 10,
     * and with 10 columns cell (2, 3) gives 33.
     */
    fun check(): Int {
        if (r >= 0 && c >= 0 && r < bean.row && c < bean.col) {
            val v = bean.map[r][c]
            if (v == 0.toByte()) return 1
            if (bean.curState == 0) {
                // Adjacent halves merge: the same row gives posture 1, the same column posture 2,
                // and r or c moves to the smaller of the pair to match a lying posture's first
                // cell.
                if (r == r2 && c + 1 == c2 || r == r2 && c == c2 + 1 ||
                    c == c2 && r + 1 == r2 || c == c2 && r == r2 + 1
                ) {
                    bean.curState = if (r == r2) 1 else 2 // 判断是在水平还是垂直的位置
                    if (c == c2 + 1) {
                        c = c2
                    } else if (r == r2 + 1) {
                        r = r2
                    }

                    val p = state[bean.curState][0]
                    doDraw(1, { canvas, i -> paintBrick(canvas, p, p[1], r, c) })
                }
                return if (v == 2.toByte()) r * bean.col + c + 10 else 0
            } else if (bean.curState == 3) {
                // In posture 3 a 3 cell also counts as a switch, a 5 cell drops the brick like an
                // empty one, and cells 6 and 7 return 3 and 2.
                return when (v) {
                    2.toByte(), 3.toByte() -> r * bean.col + c + 10
                    5.toByte() -> 1
                    6.toByte() -> 3
                    7.toByte() -> 2
                    0.toByte() -> 0
                    else -> 0
                }
            } else {
                val first = checkPos12(r, c)
                val dr = if (bean.curState == 1) 0 else 1
                val dc = if (bean.curState == 1) 1 else 0
                // A lying brick checks both cells it covers: it falls if either hangs over nothing;
                // otherwise a switch under the first cell wins.
                val second = checkPos12(r + dr, c + dc)
                // If only the second cell holds 2, first is 0 and the second cell's code is
                // returned.
                return if (first == 0 || second == 1) second else first
            }
        } else {
            return 1
        }
    }

    /**
     * Uses the same codes as check: 1 outside the board or on 0, the switch code on 2, otherwise
     * 0.
     */
    private fun checkPos12(r: Int, c: Int): Int {
        if (r >= 0 && c >= 0 && r < bean.row && c < bean.col) {
            val v = bean.map[r][c]
            return if (v == 0.toByte()) 1 else (if (v == 2.toByte()) r * bean.col + c + 10 else 0)
        }
        return 1
    }

    /**
     * A lying brick over two different tile values gets mMusic[0]. Any failed lookup, such as a
     * byte outside the table or a second cell off the board, is caught and also falls back to
     * mMusic[0].
     */
    private val music: Int
        get() {
            try {
                if (r >= 0 && c >= 0 && r < bean.row && c < bean.col) {
                    if (bean.curState == 0) return mMusic[bean.map[r][c].toInt()]
                    if (bean.curState == 1 && bean.map[r][c] != bean.map[r][c + 1] ||
                        bean.curState == 2 && bean.map[r][c] != bean.map[r + 1][c]
                    ) {
                        return mMusic[0]
                    }
                    return mMusic[bean.map[r][c].toInt()]
                }
            } catch (e: Throwable) {
                // fall back to the default sound
            }
            return mMusic[0]
        }

}
