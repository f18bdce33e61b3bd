package com.fendebex.puzzle.jni

/**
 * A running puzzle: JniGameActivity sends it input, size and timer ticks; it draws through
 * ViewCallbacks and reports through ActivityCallbacks.
 */
interface GameEngine {
    /**
     * Palette as r, g, b triplets in 0..1; the drawing calls name colours by triplet index.
     */
    val colours: FloatArray

    /**
     * x, y in the dip units of the last resizeEvent; k is a GameView mouse-button code.
     */
    fun keyEvent(x: Int, y: Int, k: Int)
    fun resizeEvent(x: Int, y: Int)
    fun timerTick()
    fun solveEvent()
    fun restartEvent()

    /**
     * Pixels per dip that fit the puzzle at its natural size into x by y pixels.
     */
    fun suggestDensity(x: Int, y: Int): Float

    interface ActivityCallbacks {
        fun allowFlash(): Boolean
        fun changedState(canUndo: Boolean, canRedo: Boolean)
        fun inertiaFollow(isSolved: Boolean)
        fun completed()
        fun purgingStates()
        fun requestTimer(on: Boolean)
        fun setStatus(status: String?)
    }

    /**
     * Drawing calls in dip units; each redraw covers the whole view and ends with endDraw.
     */
    interface ViewCallbacks {
        fun fillRect(x: Int, y: Int, w: Int, h: Int, colour: Int)
        fun drawLine(x1: Int, y1: Int, x2: Int, y2: Int, colour: Int)

        /**
         * points holds x, y pairs of a closed filled polygon.
         */
        fun drawPoly(points: IntArray, colour: Int)

        /**
         * Text centred on x, y.
         */
        fun drawText(x: Int, y: Int, size: Int, colour: Int, text: String)
        fun endDraw()
    }
}
