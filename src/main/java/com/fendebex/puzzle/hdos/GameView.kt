/*
 * Draws the puzzle board scaled to fit the space it is given, and turns finger drags into grid
 * cells for the game engine. Drawing uses a fixed 314 by 363 design space. onMeasure works out one
 * uniform factor, and both onDraw and onTouchEvent rely on it. onDraw applies that factor through
 * a matrix, and each new state is passed to both drawing layers.
 */
package com.fendebex.puzzle.hdos

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.fendebex.puzzle.base.GameEngine
import com.fendebex.puzzle.base.IView
import kotlin.math.min

class GameView(
        context: Context, attr: AttributeSet? = null
) : View(context, attr), IView<StateBean> {

    private val engine by lazy { (context as HdosGameActivity).engine }
    private val scale by lazy { LayerScale(context, this) }
    private val board by lazy { LayerBoard(context, this) }

    /**
     * Converts design units to pixels. It stays 1 until the first measure.
     */
    private var scaleView = 1f

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthScale = MeasureSpec.getSize(widthMeasureSpec) / 314f
        val heightScale = MeasureSpec.getSize(heightMeasureSpec) / 363f
        // Taking the smaller factor keeps the aspect ratio and fits the whole board. For example,
        // 628x1000 gives factors 2 and about 2.75, so the view measures 628x726.
        scaleView = min(widthScale, heightScale)
        setMeasuredDimension((314 * scaleView).toInt(), (363 * scaleView).toInt())
    }

    override fun onDraw(canvas: Canvas) {
        canvas.save()
        mMatrix.setScale(scaleView, scaleView)
        canvas.setMatrix(mMatrix)
        // The board is drawn first, so the scale layer paints on top of it.
        board.render(canvas)
        scale.render(canvas)
        canvas.restore()
    }

    override fun onState(state: StateBean) {
        board.onState(state)
        scale.onState(state)
    }

    override fun addAnimationFinishListener(action: () -> Unit) {
        board.addAnimationFinishListener(action)
    }

    private val mMatrix = Matrix()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val boxSize = 49 * scaleView
        // rows are shifted horizontally by half a box
        val boxMargin = scaleView * 24.5
        when (event.action) {
            // Returning true on down is what makes the view receive the following MOVE events.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                // With scaleView 2 the box size is 98, so a touch at y=200 maps to row 2 and x=150
                // maps to column (150-49)/98, which is 1. Because toInt truncates toward zero, x
                // just left of the margin also maps to column 0.
                val i = (event.y / boxSize).toInt()
                val j = ((event.x - boxMargin) / boxSize).toInt()
                // A cell is sent on every move event, so the same cell can be dispatched many
                // times.
                engine.dispatch(Pair(i, j))
                return true
            }
        }
        return super.onTouchEvent(event)
    }
}
