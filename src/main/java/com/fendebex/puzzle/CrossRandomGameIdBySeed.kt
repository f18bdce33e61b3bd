package com.fendebex.puzzle

/**
 * Game id by seed counter for the six Crosses and Random stages.
 *
 */
object CrossRandomGameIdBySeed: (Int, Int) -> String {
    /**
     * stageIndex must be 0..5, for example (3, 4) -> "4x4r#3".
     */
    override fun invoke(seed: Int, stageIndex: Int): String = arrayOf("3x3c", "4x4c",
        "5x5c", "3x3r", "4x4r", "5x5r")[stageIndex] + "#" + seed
}
