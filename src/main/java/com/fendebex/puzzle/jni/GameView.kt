package com.fendebex.puzzle.jni

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.roundToInt

/**
 * Shows the native engine's drawing: the engine draws in dip units on a bitmap that is this
 * view's background. Touches go to JniGameActivity.sendKey as mouse-button codes.
 */
class GameView(context: Context, attr: AttributeSet? = null) : View(context, attr), GameEngine.ViewCallbacks {

    companion object {
        // Mouse-button codes the native engine takes
        const val LEFT_BUTTON = 0x200
        const val LEFT_DRAG = 0x203
        const val LEFT_RELEASE = 0x206
    }

    private val activity get() = context as JniGameActivity
    private var canvas: Canvas? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textAlign = Paint.Align.CENTER }
    private val path = Path()
    private var palette = IntArray(0)
    private var backendName: BackendName? = null

    // Pixels per engine unit, as the engine suggests for the view size
    private var density = 1f
    val wDip: Int get() = (width / density).roundToInt()
    val hDip: Int get() = (height / density).roundToInt()

    fun refreshColours(backendName: BackendName?, colours: FloatArray) {
        this.backendName = backendName
        palette = IntArray(colours.size / 3) {
            Color.rgb((colours[it * 3] * 255).toInt(), (colours[it * 3 + 1] * 255).toInt(), (colours[it * 3 + 2] * 255).toInt())
        }
        // A new engine may want another scale for the same view
        if (width > 0 && height > 0) density = activity.suggestDensity(width, height)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w <= 0 || h <= 0) return
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap)
        background = BitmapDrawable(resources, bitmap)
        density = activity.suggestDensity(w, h)
        activity.gameViewResized()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val k = when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> LEFT_BUTTON
            // Only Nonograms paints along a drag
            MotionEvent.ACTION_MOVE -> if (backendName == BackendName.PATTERN) LEFT_DRAG else return true
            MotionEvent.ACTION_UP -> LEFT_RELEASE
            else -> return super.onTouchEvent(event)
        }
        activity.sendKey(PointF(event.x / density, event.y / density), k)
        return true
    }

    private fun use(colour: Int) = paint.apply { color = palette[colour] }

    override fun fillRect(x: Int, y: Int, w: Int, h: Int, colour: Int) {
        canvas?.drawRect(x * density, y * density, (x + w) * density, (y + h) * density, use(colour))
    }

    override fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int, colour: Int) {
        paint.strokeWidth = 2 * density
        canvas?.drawLine(x1 * density, y1 * density, x2 * density, y2 * density, use(colour))
    }

    override fun drawPoly(points: IntArray, colour: Int) {
        path.reset()
        path.moveTo(points[0] * density, points[1] * density)
        for (i in 2 until points.size step 2) path.lineTo(points[i] * density, points[i + 1] * density)
        path.close()
        canvas?.drawPath(path, use(colour))
    }

    override fun drawText(x: Int, y: Int, size: Int, colour: Int, text: String) {
        paint.textSize = size * density
        // Centre the text vertically on y
        canvas?.drawText(text, x * density, y * density - (paint.ascent() + paint.descent()) / 2, use(colour))
    }

    override fun endDraw() = invalidate()
}
