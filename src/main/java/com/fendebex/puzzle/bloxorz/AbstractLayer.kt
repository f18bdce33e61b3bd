/*
 * Animates a layer by setting one paint action per frame, invalidating the GameView and waiting 50
 * ms between frames in the activity's lifecycle coroutine scope. The view draws whatever action is
 * current through paint. A running flag ignores new requests until the current animation finishes.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.graphics.Canvas
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

abstract class AbstractLayer(
    val context: Context,
    val view: GameView,
) {
    /**
     * The cast throws on first use if the context is not a BloxorzGameActivity.
     */
    private val activity: BloxorzGameActivity by lazy { context as BloxorzGameActivity }

    /**
     * Holds the last frame that was set, so paint keeps drawing it after the animation ends.
     */
    private var action: ((Canvas) -> Unit)? = null
    fun paint(canvas: Canvas) {
        action?.let { it.invoke(canvas) }
    }

    private var running: Boolean = false
    fun doDraw(
        cnt: Int,
        drawFrame: (Canvas, Int) -> Unit,
        end: (() -> Unit)? = null,
        lastFrame: (() -> (Canvas) -> Unit)? = null,
    ) {
        doDrawInner({
            repeat(cnt) { idx ->
                action = { drawFrame(it, idx) }
                view.invalidate()
                delay(50)
            }

            lastFrame?.let {
                action = it()
                view.invalidate()
                delay(50)
            }
        }, end)
    }

    private fun doDrawInner(action: suspend () -> Unit, end: (() -> Unit)? = null) {
        if (!running) {
            running = true
            activity.lifecycleScope.launch { action() }
                .invokeOnCompletion {
                    running = false
                    end?.invoke()
                }
        }
    }
}
