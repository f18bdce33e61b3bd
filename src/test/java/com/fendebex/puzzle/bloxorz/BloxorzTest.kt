/*
 * start opens a level straight from an intent, clears earlier dialogs and idles three seconds;
 * press clicks one button per move letter with half a second between, and bean reads the game
 * view's private grid layer by reflection. shows then tells which dialog is up: next after a win,
 * restart after a fall. The tests replay every stored solution and short move strings that meet
 * the map's edge, a switch, a fragile tile and a split block.
 */
package com.fendebex.puzzle.bloxorz

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import com.fendebex.puzzle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Bloxorz as the entry starts it, played on the arrow and change buttons. SOLUTIONS holds each
 * level's shortest solution (U, R, D, L, C = change), found by the level generator's solver.
 */
@RunWith(RobolectricTestRunner::class)
class BloxorzTest {
    /**
     * Keys are the move letters of SOLUTIONS; getValue throws on any other letter, so a typo fails
     * the test.
     */
    private val buttons = mapOf('U' to R.id.btnUp, 'R' to R.id.btnRight, 'D' to R.id.btnDown,
        'L' to R.id.btnLeft, 'C' to R.id.btnChange)

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun start(level: Int): BloxorzGameActivity {
        val intent = Intent(getApplication(), BloxorzGameActivity::class.java).putExtra("level", level)
        // Reset first, so getLatestDialog cannot return a dialog from an earlier level in the same
        // test.
        ShadowDialog.reset()
        return Robolectric.buildActivity(BloxorzGameActivity::class.java, intent).setup().get().also { idle(3000) }
    }

    private fun BloxorzGameActivity.press(moves: String) = moves.forEach {
        findViewById<View>(buttons.getValue(it)).performClick()
        // Each move gets 500 ms of looper time so what it posts runs before the next click.
        idle(500)
    }

    // The level as the game holds it now (tiles and block state).
    private fun BloxorzGameActivity.bean(): Bean {
        // The private field is read by reflection, so renaming it breaks this at run time, not at
        // compile time.
        val f = GameView::class.java.getDeclaredField("gridLayer").apply { isAccessible = true }
        return (f.get(findViewById(R.id.gameView)) as GridLayer).bean
    }

    // Whether the latest dialog since start() is showing and holds the view id.
    private fun shows(id: Int) = ShadowDialog.getLatestDialog()
        .let { it != null && it.isShowing && it.findViewById<View>(id) != null }

    @Test
    fun eachLevelsSolutionWinsAndRaisesTheStoredLevel() {
        val prefs = getApplication().getSharedPreferences("bloxorz", Context.MODE_PRIVATE)
        // The last piece has no trailing space, so split yields one move string per level and no
        // empty one; k counts from 0 as start expects.
        SOLUTIONS.split(" ").forEachIndexed { k, moves ->
            val game = start(k)
            game.press(moves)
            idle(1000)
            assertTrue("level ${k + 1}", shows(R.id.next))
            // Capped at 32: of the 33 solutions the last, k = 32, still expects 32.
            assertEquals(minOf(k + 1, 32), prefs.getInt("level", 0))
        }
    }

    @Test
    fun rollingOffTheMapFails() {
        val game = start(0)
        game.press("U")
        assertTrue(shows(R.id.restart))
    }

    @Test
    fun aSwitchOpensItsBridge() {
        val game = start(2)
        assertEquals(0, game.bean().map[4][8].toInt())
        game.press("LDDR")
        assertEquals(listOf(4, 4), listOf(game.bean().map[4][8].toInt(), game.bean().map[4][9].toInt()))
    }

    @Test
    fun aLyingBlockHalfOverTheVoidFallsEvenWithItsOtherHalfOnASwitch() {
        val game = start(2)
        game.press("LURDLDR")
        assertTrue(shows(R.id.restart))
    }

    @Test
    fun aFragileTileFailsAStandingBlock() {
        val game = start(3)
        game.press("L")
        // One L leaves no failure dialog, so the failure after the second L comes from that move
        // alone.
        assertFalse(shows(R.id.restart))
        game.press("L")
        assertTrue(shows(R.id.restart))
    }

    @Test
    fun aSplitBlockRejoins() {
        val game = start(7)
        game.press("RDLULDRR")
        assertEquals(0, game.bean().curState)
        game.press("LDLDDRDDCU")
        // The second batch holds a C (change) press; curState must go from 0 to 1 across it.
        assertEquals(1, game.bean().curState)
    }

    companion object {
        const val SOLUTIONS =
        "LDDRDRRRU DRDRDLURD LDDRRRRUUL RULDLLDLURRUL ULURRRRDRUUUULLD URDLULRDRDRDRRRUL " +
        "RLLLDLLURDLULLULL RDLULDRRLDLDDRDDCUR LULLURLLLCRRRRRRDLDRU LLDLLLUDLURDLDDDCRRRDDU " +
        "UUDDRRRRURRRULDDRULDLUR RDRRUUUURDLUDLURDDRRDRDLU DLDRURDDRDULULURDRRRRDLDLD " +
        "URUURDLDRULUDRDLURULDLLLDLLUUL ULURUULLLLLLCURUUURCLLDDLLLDLL " +
        "ULDLRDLRUURRDDRDDLCURRRRDDRDDDL DLLUURULLRRDLDLURDDRULULRLLLLLLLDLL " +
        "RDLLRRUULDRURRDRDULULLDLURDLULLULL URDLDLURURRRRURULDRDDUULURDLDLLLLLLLUR " +
        "RRCLLUUULLLLLULLRRDRRDCDDDDDDLLUUULLLU LULULDRULDDRRULDURDLLLLULLUDRRRDRULLLURD " +
        "RDDLURRUDDLUULUUUDDDRRDLLULUURULURLRDLDRU DRULDRULLDRUULDRUDRUUUUURCRRRRRDDRRUURRDRR " +
        "LURDLLURDDRCUUUURRDRRDDRDDRCRRUUUURRDRRDDRDDL " +
        "DRULDLLRRDRULLUUURRDLULURDRRUDLLULDRDRULULDLLU " +
        "URULURDLLURDLUURRLLDDRRRDDDDLLLLLCLLLLDDLCUULLLDDR " +
        "UURDLURRDLURDDRRULURULDDUURDLDRDLLULULULLLDLURDDL " +
        "URURRDLULDRDDRDLUUULLLDURRRDDDRULUULULLUUURCUUURUUUL " +
        "RRDLLDURRULDDLDDRRRDULLLUURRULLDRRDDLURDDRURRRDRULDL " +
        "DLDRDRULLDRUULDRULDRLURDLURDDLURRDLULLDLLDLULDRDRULLLU " +
        "URUUULDRDDDLUDRUUULURDRULLDDRDDRRRRRULDRRLLURRUUULDRULD " +
        "RURULDLDRUURDLDRURRRRDLDURULLDDDDURDURUURULURDLDDDLURUUURD " +
        "ULDRRRDRRDRDRULURRLDLLULLLULLUUURRRRLLLLDDDRRRRDRRDDLULUUURR"
    }
}
