package com.fendebex.puzzle.jni

/**
 * Engine whose state lives in the native "puzzles" library (loaded by JniGameActivity).
 */
class GameEngineImpl private constructor() : GameEngine {
    private var handle = 0L

    companion object {
        /**
         * gameId is "params#seed" or "params" alone (a random puzzle); a bad id throws
         * IllegalArgumentException.
         */
        fun fromGameID(
            gameId: String, backendName: BackendName?,
            activityCallbacks: GameEngine.ActivityCallbacks, viewCallbacks: GameEngine.ViewCallbacks
        ): GameEngine = GameEngineImpl().apply {
            handle = nCreate(gameId, backendName!!.ordinal, activityCallbacks, viewCallbacks)
        }
    }

    override val colours: FloatArray get() = nColours(handle)
    override fun keyEvent(x: Int, y: Int, k: Int) = nKey(handle, x, y, k)
    override fun resizeEvent(x: Int, y: Int) = nResize(handle, x, y)
    override fun timerTick() = nTimer(handle)
    override fun solveEvent() = nSolve(handle)
    override fun restartEvent() = nRestart(handle)
    override fun suggestDensity(x: Int, y: Int) = nDensity(handle, x, y)

    // Frees the native state once the engine is replaced and collected
    protected fun finalize() {
        if (handle != 0L) nFree(handle)
    }

    private external fun nCreate(
        gameId: String, backend: Int,
        activityCallbacks: GameEngine.ActivityCallbacks, viewCallbacks: GameEngine.ViewCallbacks
    ): Long
    private external fun nFree(h: Long)
    private external fun nColours(h: Long): FloatArray
    private external fun nKey(h: Long, x: Int, y: Int, k: Int)
    private external fun nResize(h: Long, x: Int, y: Int)
    private external fun nTimer(h: Long)
    private external fun nSolve(h: Long)
    private external fun nRestart(h: Long)
    private external fun nDensity(h: Long, x: Int, y: Int): Float
}
