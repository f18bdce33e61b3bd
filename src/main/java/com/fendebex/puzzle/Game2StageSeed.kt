package com.fendebex.puzzle

/**
 * Implementation of game id by seed counter.
 *
 * @property stage the game stage name
 */
class Game2StageSeed(private val stage: Array<String>): (Int, Int) -> String {
    /**
     * arg1 is the seed and arg2 the stage index. With stage ["4x4"], (9, 0) -> "4x4#9".
     */
    override fun invoke(arg1: Int, arg2: Int): String = "${stage[arg2]}#$arg1"
}
