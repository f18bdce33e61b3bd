/*
 * Immutable record grouping per-level unlock, pass, time and error statistics.
 */
package com.fendebex.puzzle.sudoku

data class StatisticBean(
    val unlock: Int,
    val passed: Int,
    val timeSum: Int,
    val timeMin: Int,
    val errCnt: Int,
    val errSum: Int
)
