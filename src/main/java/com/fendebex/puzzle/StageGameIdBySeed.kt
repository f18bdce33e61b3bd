package com.fendebex.puzzle

/**
 * Implementation of game id by seed counter.
 *
 * @property stage the game stage name
 */
class StageGameIdBySeed(private val stage: Array<String>): (Int, Int) -> String {
    /**
     * With stage ["4x4"], (9, 0) -> "4x4#9".
     */
    override fun invoke(seed: Int, stageIndex: Int): String = "${stage[stageIndex]}#$seed"
}
