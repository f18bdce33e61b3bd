/*
 * Runs one level of the block game on a canvas scaled from a 400 by 170 design space. start builds
 * fresh layers from a new bean and chains their intro animations through callbacks, advancing
 * mProcessStep so onDraw paints the right layers. turn moves the brick, then handles the result
 * code from brickLayer.check with sounds, map changes, or fail and success events.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.View
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.Media

class GameView(context: Context, attr: AttributeSet? = null) : View(context, attr) {

    /**
     * This is a lazy cast, so the view must sit inside a BloxorzGameActivity.
     */
    private val activity by lazy { context as BloxorzGameActivity }
    private val bloxorz by lazy { (activity.application as MyApplication).bloxorz }
    private val mMatrix = Matrix()
    private var curLevel = 0

    private lateinit var gridLayer: GridLayer
    private lateinit var startLayer: StartLayer
    private lateinit var brickLayer: BrickLayer

    /**
     * At 0 only the start layer is painted, at 1 the grid, and at 2 the grid and the brick; the
     * start callbacks raise it in that order.
     */
    private var mProcessStep = 0

    override fun onDraw(canvas: Canvas) {
        canvas.save()

        // This is the largest uniform scale that fits 400x170. For example, an 800x400 view gives
        // min(2, 2.35) = 2, and the translate below centres the drawing with a top offset of (400
        // - 340) / 2 = 30.
        val zoom = Math.min(width / 400f, height / 170f)

        mMatrix.setScale(zoom, zoom)
        mMatrix.postTranslate(0f, (height - zoom * 170) / 2)
        canvas.matrix = mMatrix

        when (mProcessStep) {
            0 -> startLayer.paint(canvas)
            1 -> gridLayer.paint(canvas)
            2 -> {
                gridLayer.paint(canvas)
                brickLayer.paint(canvas)
            }
        }

        canvas.restore()
    }

    fun start() {
        start(bloxorz.level)
    }

    fun start(level: Int) {
        // Levels above 32 are capped, so a level of 40 replays level 32.
        curLevel = level.coerceAtMost(32)
        val bean = bloxorz.getNewBean(curLevel)
        // All three layers must be set here before onDraw, turn or gameChange runs, since they are
        // lateinit.
        gridLayer = GridLayer(context, this, bean)
        brickLayer = BrickLayer(context, this, bean)
        startLayer = StartLayer(context, this)

        mProcessStep = 0
        invalidate()
        Media.play(R.raw.sound350)
        startLayer.start(curLevel) {
            mProcessStep = 1
            gridLayer.start {
                mProcessStep = 2
                brickLayer.start {
                    Media.play(R.raw.sound1230)
                }
            }
        }
    }

    fun turn(dir: Int) {
        brickLayer.turn(dir) {
            val check = brickLayer.check()
            when (check) {
                1 -> {
                    Media.play(R.raw.sound425)
                    activity.engine.game.fireFail()
                }
                2 -> {
                    brickLayer.suc {
                        bloxorz.level = curLevel + 1
                        activity.engine.game.fireSuccess()
                    }
                    Media.play(R.raw.sound158)
                }
                3 -> {
                    brickLayer.setTear()
                    Media.play(R.raw.sound1211)
                }
                else -> if (check > 10) {
                    gridLayer.changeMap(check)
                    Media.play(R.raw.sound1227)
                }
            }
        }
    }

    fun gameChange() {
        brickLayer.gameChange()
    }
}
