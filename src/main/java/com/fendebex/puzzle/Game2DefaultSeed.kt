package com.fendebex.puzzle

/**
 * Default implementation of game id by seed counter.
 *
 */
object Game2DefaultSeed: (Int, Int) -> String {
    /**
     * arg2 must be 0..5, for example (3, 4) -> "4x4r#3".
     */
    override fun invoke(arg1: Int, arg2: Int): String = arrayOf("3x3c", "4x4c",
        "5x5c", "3x3r", "4x4r", "5x5r")[arg2] + "#" + arg1
}
