/*
 * Shows the stage banner and a two-digit level number, shaking the banner during an 11-frame
 * animation before calling end.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import com.fendebex.puzzle.R

class StartLayer(context: Context, view: GameView) : AbstractLayer(context, view) {

    private val stageImg by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.blox_s1, null)
    }
    private val digitsImg by lazy {
        BitmapFactory.decodeResource(context.resources, R.drawable.blox_s2, null)
    }

    private fun paintStart(canvas: Canvas, level: Int, stageX: Int) {
        // Digits are 25x28 cells; level 33 draws cell 3 at x 232 and cell 3 again at x 257.
        val tens = level / 10
        val ones = level % 10

        CanvasUtils.drawImage(canvas, stageImg, 119 + stageX, 71)

        val sx = tens * 25
        val sy: Int = 0
        val w = 25
        val h = 28
        val dir = 0
        val x = 232
        val y = 71

        CanvasUtils.drawRegion(canvas, digitsImg, sx, sy, w, h, dir, x, y)

        CanvasUtils.drawRegion(canvas, digitsImg, ones * 25, sy, w, h, dir, 257, y)
    }

    fun start(level: Int, end: () -> Unit) {
        doDraw(11, { canvas, i ->
            paintStart(canvas, level + 1, (i % 2) * 5)
        }, end)
    }
}
