package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.fendebex.puzzle.R

class StartLayer(context: Context, view: GameView) : AbstractLayer(context, view) {

    private val img1 by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.blox_s1, null)
    }
    private val img2 by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.blox_s2, null)
    }

    private fun paintStart(canvas: Canvas, level: Int, stageX: Int) {
        // Only two digits are drawn, each a 25-pixel cell of blox_s2; 27 uses x 50 and x 175.
        val temp1 = level / 10
        val temp2 = level % 10

        CanvasUtils.drawImage(canvas, img1, 119 + stageX, 71)

        val sx = temp1 * 25
        val sy: Int = 0
        val w = 25
        val h = 28
        val dir = 0
        val x = 232
        val y = 71

        CanvasUtils.drawRegion(canvas, img2, sx, sy, w, h, dir, x, y)

        CanvasUtils.drawRegion(canvas, img2, temp2 * 25, sy, w, h, dir, 257, y)
    }

    fun start(level: Int, end: () -> Unit) {
        doDraw(11, { canvas, i ->
            paintStart(canvas, level + 1, (i % 2) * 5)
        }, end)
    }
}
