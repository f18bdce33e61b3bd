/*
 * Plays the native-backed puzzles through their entry and game activities. level1 taps the first
 * level of the first stage in the entry's pager and builds the game from the intent that tap
 * fired; tap turns board cells into touch points by the engine's layout rule, while pixels and
 * status read the drawn board and status line. The tests win four games by taps and two by tips
 * after an ad, check that a board follows its level and comes back on restart, and probe the
 * custom-size dialog's limits.
 */
package com.fendebex.puzzle.jni

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.get
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.fendebex.cn.TapAd
import com.fendebex.puzzle.Game
import com.fendebex.puzzle.R
import com.tapsdk.tapad.TapRewardVideoAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import kotlin.math.min

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class JniGameTest {
    // Winning taps (x,y board cells; -1 and w are Sixteen's border arrows) for level 1, seed 0
    private val flip = "0,0 2,0 0,1 1,1 0,2"
    private val fifteen = "1,2 0,2 0,1 0,0 1,0 2,0 2,1 2,2 1,2 1,3 2,3 3,3 3,2 3,1 3,0 2,0 2,1 3,1 3,2 2,2 " +
        "1,2 1,1 0,1 0,2 0,3 1,3 1,2 2,2 2,3 1,3 1,2 1,1 1,0 0,0 0,1 1,1 2,1 2,2 1,2 0,2 0,1 1,1 1,0 2,0 " +
        "2,1 3,1 3,0 2,0 1,0 1,1 1,2 1,3 2,3 3,3"
    private val sixteen = "3,4 4,3 1,4 3,-1 4,3 3,-1 1,4 1,4 -1,0 2,4 1,-1 2,4 2,-1 3,4 -1,2 -1,1 2,-1 -1,1 " +
        "2,4 4,3 4,3 -1,0 -1,2 -1,3 4,1 -1,1 -1,1 4,0 -1,1 0,-1 1,-1 2,4"
    /**
     * Each row marks filled cells with #, and the chain turns them into x,y taps with x the column
     * and y the row index; for example row 0, #.###.#..., gives 0,0 2,0 3,0 4,0 6,0.
     */
    private val nonograms = listOf("#.###.#...", "#...#.#..#", "..##.#....", "....##.###", ".#.#.#...#",
        "....####..", "#.###.#.#.", "..########", "..####.###", ".#####..##")
        .flatMapIndexed { y, row -> row.indices.filter { row[it] == '#' }.map { "$it,$y" } }.joinToString(" ")

    /**
     * With the default 0 only tasks already due run.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun entry(key: String) = Robolectric.buildActivity(
        JniEntryActivity::class.java, Intent().putExtra("game", key)
    ).setup().get().also { idle() }

    private fun game(intent: Intent) = Robolectric.buildActivity(JniGameActivity::class.java, intent)
        .setup().get().also { idle() }

    // Level 1 of stage 1, opened by a tap on the entry's first level
    private fun level1(key: String): JniGameActivity {
        val entry = entry(key)
        val pager = entry.findViewById<ViewPager2>(R.id.viewPager)
        // Child 0 of a ViewPager2 is its inner RecyclerView, whose holder at position 0 is the
        // first stage's page with its level grid.
        val page = (pager[0] as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        page.findViewById<RecyclerView>(R.id.recyclerView).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return game(shadowOf(entry).nextStartedActivity)
    }

    private fun pixels(a: JniGameActivity): IntArray {
        // The board is read from the game view's background bitmap; the cast fails if that is not
        // a BitmapDrawable.
        val b = (a.findViewById<View>(R.id.gameView).background as BitmapDrawable).bitmap
        return IntArray(b.width * b.height).also { b.getPixels(it, 0, b.width, 0, 0, b.width, b.height) }
    }

    private fun status(a: JniGameActivity) = a.findViewById<TextView>(R.id.status).text.toString()

    // Taps the centres of cells of a w x h board laid out as the native engine does
    private fun tap(a: JniGameActivity, w: Int, h: Int, taps: String) {
        val v = a.findViewById<View>(R.id.gameView)
        val b = Game.valueOf(a.intent.getStringExtra("game")!!).backendName
        // Sixteen gets one extra unit on every side for its border arrows, so cell 0 sits one unit
        // in and -1 or w land on the border.
        val off = if (b == BackendName.SIXTEEN) 1 else 0
        // Pattern leaves (w + 1) / 2 units left of the grid and (h + 1) / 2 above it: a 10x10
        // board gets cx = cy = 5 and uw = uh = 15.
        val cx = if (b == BackendName.PATTERN) (w + 1) / 2 else off
        val cy = if (b == BackendName.PATTERN) (h + 1) / 2 else off
        val uw = w + cx + off
        val uh = h + cy + off
        // s is the largest square unit that fits uw by uh units into the view, so the layout keeps
        // its proportions.
        val s = min(v.width.toFloat() / uw, v.height.toFloat() / uh)
        for (t in taps.split(" ")) {
            val (x, y) = t.split(",").map { it.toInt() }
            // The spare width is halved to centre the board; on Sixteen x = -1 gives unit 0,
            // centred half a unit past that margin.
            val px = (v.width - s * uw) / 2 + (x + cx + 0.5f) * s
            val py = (v.height - s * uh) / 2 + (y + cy + 0.5f) * s
            // Each tap is a DOWN then an UP at the same point.
            for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
                v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, px, py, 0))
        }
    }

    private fun assertSuccess(key: String) {
        // One second lets the win dialog appear after the last move's work runs.
        idle(1000)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.next) != null)
        assertEquals(1, Game.valueOf(key).getLevel(0))
    }

    private fun playToWin(key: String, w: Int, h: Int, taps: String) {
        val a = level1(key)
        val start = pixels(a)
        // More than one distinct colour shows a board was drawn, not a blank bitmap.
        assertTrue(start.distinct().size > 1)
        // The first tap alone must count as one move before the rest are sent.
        tap(a, w, h, taps.substringBefore(" "))
        assertEquals("Moves: 1", status(a))
        tap(a, w, h, taps.substringAfter(" "))
        assertTrue(status(a).startsWith("COMPLETED!"))
        assertSuccess(key)
    }

    @Test
    fun flipWinsByTaps() = playToWin("FLIP", 3, 3, flip)

    @Test
    fun fifteenWinsByTaps() = playToWin("FIFTEEN", 4, 4, fifteen)

    @Test
    fun sixteenWinsByTaps() = playToWin("SIXTEEN", 4, 4, sixteen)

    @Test
    fun nonogramsWinsByTaps() = playToWin("Nonograms", 10, 10, nonograms)

    private fun winByTipsAfterAd(key: String) {
        val a = level1(key)
        a.findViewById<View>(R.id.tips).performClick()
        idle()
        assertTrue(status(a).startsWith("Auto-solved."))
        assertSuccess(key)
    }

    @Test
    fun flipWinsByTipsAfterAd() = winByTipsAfterAd("FLIP")

    @Test
    fun nonogramsWinsByTipsAfterAd() = winByTipsAfterAd("Nonograms")

    @Test
    fun unverifiedRewardViewGivesNoReward() {
        var rewards = 0
        var show: (() -> Unit)? = null
        // The first callback keeps the show function passed once the ad loads; the second counts
        // rewards.
        TapAd(level1("FLIP"), 1, "puzzle", "key").loadReward(1, { show = it }, { rewards++ })
        idle()
        // Reads a private field by reflection: rewardAd held by the show function, then that ad's
        // listener.
        fun field(o: Any, name: String) = o.javaClass.getDeclaredField(name).run { isAccessible = true; get(o)!! }
        val listener = field(field(show!!, "rewardAd"), "listener") as TapRewardVideoAd.RewardAdInteractionListener
        // An unverified reward pays nothing; calling show afterwards raises the count to 1, so
        // that reward arrives through show.
        listener.onRewardVerify(false, 1, "Tips", 0, "")
        idle()
        assertEquals(0, rewards)
        show!!()
        assertEquals(1, rewards)
    }

    @Test
    fun sameSeedSameBoardAndRestart() {
        val a = level1("FLIP")
        val start = pixels(a)
        // A second activity from the same intent draws the same pixels, while level 1 gives
        // another board.
        assertTrue(start.contentEquals(pixels(game(a.intent))))
        assertTrue(!start.contentEquals(pixels(game(Intent(a.intent).putExtra("level", 1)))))
        tap(a, 3, 3, "1,1 2,1")
        assertNotEquals(start.toList(), pixels(a).toList())
        // Restart from the pause dialog must bring back the first pixels and zero moves.
        a.findViewById<View>(R.id.pause).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.restart).performClick()
        assertTrue(start.contentEquals(pixels(a)))
        assertEquals("Moves: 0", status(a))
    }

    @Test
    fun fifteenRefusesTileOutsideGapLine() {
        val a = level1("FIFTEEN")
        val start = pixels(a)
        tap(a, 4, 4, "0,0") // the gap is at 1,3
        assertTrue(start.contentEquals(pixels(a)))
        assertEquals("Moves: 0", status(a))
    }

    // Enters rows and cols in the entry's custom dialog and confirms
    private fun custom(e: JniEntryActivity, rows: String, cols: String) {
        // Opens the dialog only when none is showing, so calls after a refused entry reuse the
        // dialog still open.
        if (ShadowDialog.getLatestDialog()?.isShowing != true) e.findViewById<View>(R.id.setting).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.rowEditor).setText(rows)
        d.findViewById<EditText>(R.id.colEditor).setText(cols)
        d.findViewById<View>(R.id.confirm).performClick()
    }

    @Test
    fun customGameHasRowsAsEntered() {
        val e = entry("FLIP")
        custom(e, "3", "5")
        val a = game(shadowOf(e).nextStartedActivity)
        // Each corner of a board 5 cells wide and 3 high, where the screen shows it, takes a tap
        tap(a, 5, 3, "0,0 4,0 0,2 4,2")
        // endsWith allows other text ahead of the move count.
        assertTrue(status(a).endsWith("Moves: 4"))
    }

    @Test
    fun nonogramsCustomSizeWithinItsBounds() {
        val e = entry("Nonograms")
        // Row 4 is one below 5 and col 31 one above 30; each alone is refused with the same toast.
        for ((rows, cols) in listOf("4" to "20", "20" to "31")) {
            custom(e, rows, cols)
            assertEquals("Error: row, col must between 5 and 30", ShadowToast.getTextOfLatestToast())
        }
        custom(e, "20", "20")
        assertEquals("20x20", shadowOf(e).nextStartedActivity.getStringExtra("params"))
    }

    @Test
    fun customDialogChecksInputAndStartsGame() {
        val e = entry("FIFTEEN")
        e.findViewById<View>(R.id.setting).performClick()
        val d = ShadowDialog.getLatestDialog()
        d.findViewById<EditText>(R.id.rowEditor).setText("1")
        d.findViewById<EditText>(R.id.colEditor).setText("3")
        d.findViewById<View>(R.id.confirm).performClick()
        // Only the row is below the minimum of 2, so only it is changed before confirming again.
        assertEquals("Error: row, col must between 2 and 10", ShadowToast.getTextOfLatestToast())
        d.findViewById<EditText>(R.id.rowEditor).setText("3")
        d.findViewById<View>(R.id.confirm).performClick()
        val intent = shadowOf(e).nextStartedActivity
        assertEquals("3x3", intent.getStringExtra("params"))
        val a = game(intent)
        assertEquals(a.getString(R.string.custom), a.findViewById<TextView>(R.id.title).text)
        assertTrue(pixels(a).distinct().size > 1)
    }
}
