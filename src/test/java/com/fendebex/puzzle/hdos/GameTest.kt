/*
 * Drives the hdos Game with no views: dispatch takes a move name, a position pair or an
 * acknowledgement and returns a state to draw or null, and play keeps acknowledging until null.
 * The tests replay all stored solutions, trace one chain of clears and check that the cursor stays
 * in the board.
 */
package com.fendebex.puzzle.hdos

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test

class GameTest {

    // Feeds "ok1" back after each drawn state, as the board layer does.
    private fun Game.play(event: Any) {
        var state = dispatch(event)
        while (state != null) state = dispatch("ok1")
    }

    @Test
    fun everyStoredSolutionWins() {
        repeat(35) { level ->
            val game = Game()
            // Counted rather than flagged, so a second success call would also fail the check.
            var won = 0
            game.onSuccess { won++ }
            game.onFail { fail("level ${level + 1} lost") }
            game.start(level)
            game.solution().forEach { game.play(it.first) }
            assertEquals("level ${level + 1}", 1, won)
        }
    }

    @Test
    fun chainsClear() {
        val game = Game()
        var won = false
        game.onSuccess { won = true }
        game.start(1)
        game.dispatch(Pair(5, 1))
        // The swap drops a column onto three 1s; once they clear, a 0 falls between two 0s.
        assertEquals(listOf(1, 1, 1), game.dispatch("ok")!!.list.map { it.third })
        assertNull(game.dispatch("up"))
        assertEquals(listOf(0, 0, 0), game.dispatch("ok1")!!.list.map { it.third })
        assertNull(game.dispatch("ok1"))
        assertTrue(won)
    }

    @Test
    fun cursorStaysInBoard() {
        val game = Game()
        val state = game.start(0)
        repeat(9) { game.dispatch("up"); game.dispatch("left") }
        assertEquals(0 to 0, state.scaleR to state.scaleC)
        assertNull(game.dispatch("up"))
        repeat(9) { game.dispatch("down"); game.dispatch("right") }
        assertEquals(6 to 4, state.scaleR to state.scaleC)
        // An out-of-range pair is clamped per axis: row -3 becomes 0 and column 9 becomes 4.
        game.dispatch(Pair(-3, 9))
        assertEquals(0 to 4, state.scaleR to state.scaleC)
    }
}
