package com.fendebex.puzzle.sudoku

import org.robolectric.RuntimeEnvironment
import diuf.sudoku.Grid
import diuf.sudoku.solver.DirectHint
import diuf.sudoku.solver.IndirectHint
import diuf.sudoku.solver.Rule
import diuf.sudoku.solver.Solver
import diuf.sudoku.solver.WarningHint
import diuf.sudoku.solver.checks.SolutionHint
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The solver replacement's rules and the puzzle data the game reads. */
@RunWith(RobolectricTestRunner::class)
class SudokuRulesTest {
    private fun grid(s: String) = Grid().apply {
        s.forEachIndexed { i, c -> setCellValue(i, c - '0') }
        fixGivens()
        Solver(this).rebuildPotentialValues()
    }

    private fun unique(g: Grid) = Solver(g).bruteForceSolve() is SolutionHint

    @Test
    fun hintsOnKnownPositions() {
        // Row 1 holds 1..8: 9 fits only in its last cell.
        val single = Solver(grid("123456780" + "0".repeat(72))).oneHint() as DirectHint
        assertEquals(listOf(8, 9, Rule.HIDDEN_SINGLE_LINE), listOf(single.cell.index, single.value, single.rule))
        assertEquals(1, single.regions[0].regionTypeIndex)
        // Rows 2 and 3 of block 1 are full, so 1 lies in row 1 of block 1 and leaves the rest of row 1.
        val g = grid("0".repeat(9) + "234000000" + "567000000" + "0".repeat(54))
        val h = Solver(g).oneHint() as IndirectHint
        assertEquals(Rule.POINTING, h.rule)
        assertEquals(listOf(0, 1, 2), h.selectedCells.map { it.index })
        assertEquals((3..8).toList(), h.getRedPotentials(g, 0).keys.map { it.index }.sorted())
        assertTrue(h.getRedPotentials(g, 0).values.all { it.cardinality() == 1 && it[1] })
        h.apply(g)
        assertTrue((3..8).none { g.getCellPotentialValues(it)[1] })
    }

    @Test
    fun solvingFindsTheUniqueSolutionOnly() {
        val p = "000000010400000000020000000000050407008000300001090000300400200050100000000806000"
        val g = grid(p)
        val sol = (Solver(g).bruteForceSolve() as SolutionHint).getGreenPotentials(g, 0)
        Solver(g).solve { false }
        assertTrue((0 until 81).all { g.getCellValue(it) == (sol[Grid.getCell(it)]?.nextSetBit(0) ?: p[it] - '0') })
        // Without its first given the puzzle has several solutions: no guessing unless allowed.
        val open = grid("0" + p.substring(1).replaceFirst('1', '0'))
        assertTrue(Solver(open).bruteForceSolve() is WarningHint && !unique(open))
        Solver(open).solve { false }
        assertTrue((0 until 81).any { open.getCellValue(it) == 0 })
        Solver(open).solve { true }
        assertTrue((0 until 81).none { open.getCellValue(it) == 0 })
    }

    @Test
    fun ratingIsTheHardestStep() {
        // Hidden singles first, then pointing and a naked pair (3.0); a hidden single in a line is
        // the last kind to come up. main0 rates by the hardest.
        val p = "000400000800030407170200000008700000001000020690000000000170004030060090207003608"
        assertEquals(Rule.HIDDEN_SINGLE_BLOCK, Solver(grid(p)).oneHint().rule)
        assertEquals(3.0, runBlocking { solve(p) }.third, 0.0)
    }

    @Test
    fun dataRecordsAreUniqueAndRatedByLevel() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals("010020580526080017840100000961000300407506000000317400070250649090000000050064000",
            DataUtil.readData(app, 0, 0).joinToString(""))
        for (level in 0 until 5) for (k in 0 until 10000 step 1999) {
            val p = DataUtil.readData(app, level, k)
            assertTrue(unique(grid(p.joinToString(""))))
            if (level == 4) assertEquals(17, p.count { it != 0 })
        }
        // Board rates a puzzle by its hardest step: Easy < Hard < Expert for these records.
        val r = (1..3).map { Board(DataUtil.readData(app, it, 0)).difficulty() }
        assertEquals(listOf(2.3, 3.0, 6.0), r)
    }
}
