/*
 * Draws a pulsing marker at the board cell named by state.scaleR and state.scaleC. A coroutine
 * started at construction steps the marker through frames 0, 1, 2, 1, 0, one every 200 ms, for as
 * long as the activity's lifecycle scope lives. Each step invalidates the view, so a position set
 * by onState shows on the next tick.
 */
package com.fendebex.puzzle.hdos

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect

import androidx.lifecycle.lifecycleScope

import com.fendebex.puzzle.R
import com.fendebex.puzzle.base.ILayer

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LayerScale(context: Context, val view: GameView) : ILayer<StateBean> {

    /**
     * Used inside init, so the cast runs at construction and context must be an HdosGameActivity.
     */
    private val activity by lazy { context as HdosGameActivity }

    private val scale by lazy {
        mutableListOf<Int>().apply {
            add(R.drawable.a0)
            add(R.drawable.a1)
            add(R.drawable.a2)
        }.map { BitmapFactory.decodeResource(context.resources, it, null) }
    }

    private var column = 0

    private var row = 0

    /**
     * This initializer decodes all three frames while the object is being constructed.
     */
    private var curBmp = scale[0]

    private val offset = 10

    init {
        // 循环播放缩放动画
        activity.lifecycleScope.launch {
            while (true) {
                run()
            }
        }
    }

    private suspend fun run() {
        // Five 200 ms steps make one full pulse of 1 s.
        val indices = arrayOf(0, 1, 2, 1, 0)
        for (idx in 0 until 5) {
            delay(200L)
            curBmp = scale[indices[idx]]
            view.invalidate()
        }
    }

    override fun render(canvas: Canvas) {
        // For column 2, row 3, the top-left is x 2*49-9+10 = 99, y 3*49-7+10 = 150; the frame is
        // drawn at its own size.
        canvas.drawBitmap(
            curBmp,
            Rect(0, 0, curBmp.width, curBmp.height),
            Rect(
                column * 49 - 9 + offset,
                row * 49 - 7 + offset,
                column * 49 - 9 + offset + curBmp.width,
                row * 49 - 7 + offset + curBmp.height
            ),
            null
        )
    }

    /**
     * 位置改变
     */
    override fun onState(state: StateBean) {
        // No invalidate here; the pulse loop redraws within 200 ms.
        row = state.scaleR
        column = state.scaleC
    }
}
