/*
 * Plays Sudoku the way a user would, under Robolectric: it opens the entry screen, picks a level,
 * taps cells and number keys, and then checks the board, dialogs, database and preferences. The
 * helpers build each activity and then idle the main looper, so that posted work such as list
 * layout and the stub ad callbacks runs before any assert. game() goes through the entry screen's
 * level list and replays the intent that list started, so the game gets the extras a real launch
 * would give it. Its controller is kept in ctl so tests can pause, stop and reopen the game.
 * solution() solves the loaded record on its own, giving the digits a test enters or compares
 * against.
 */
package com.fendebex.puzzle.sudoku

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.core.view.get
import androidx.preference.Preference
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import androidx.viewpager2.widget.ViewPager2
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import com.fendebex.puzzle.db.DBManager
import com.fendebex.puzzle.db.SudokuDBDao
import com.google.android.material.tabs.TabLayout
import diuf.sudoku.Grid
import diuf.sudoku.solver.Solver
import diuf.sudoku.solver.checks.SolutionHint
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Sudoku as a user plays it: entry screen, level 1 of Easy, settings and statistics. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class SudokuGameTest {
    /**
     * A getter rather than a stored value, so each access reads the application of the running
     * test.
     */
    private val app get() = RuntimeEnvironment.getApplication() as MyApplication
    /**
     * Indexed by digit minus one; press() uses it to turn a digit 1..9 into its key's view id.
     */
    private val nums = intArrayOf(R.id.sudoku_num1, R.id.sudoku_num2, R.id.sudoku_num3, R.id.sudoku_num4,
        R.id.sudoku_num5, R.id.sudoku_num6, R.id.sudoku_num7, R.id.sudoku_num8, R.id.sudoku_num9)

    // The database helper is a process-wide singleton; each test gets its own app and database.
    @Before
    fun freshDb() = DBManager::class.java.getDeclaredField("INSTANCE").run { isAccessible = true; set(null, null) }

    /**
     * Set only by game(); tests that pause, stop or destroy the game must call game() first, or
     * the lateinit read throws.
     */
    private lateinit var ctl: ActivityController<SudokuGameActivity>

    /**
     * Runs only the tasks due now and does not move the clock; tests that need delayed work call
     * idleFor instead.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun entry() = Robolectric.buildActivity(SudokuEntryActivity::class.java,
        Intent().putExtra("game", "SUDOKU")).setup().get().also { idle() }

    /**
     * The first child of a ViewPager2 is its inner RecyclerView. The page holder exists only once
     * that page is laid out, so the tab must be selected and idled first, or the !! throws.
     */
    private fun levels(entry: SudokuEntryActivity, tab: Int): RecyclerView =
        ((entry.findViewById<ViewPager2>(R.id.viewPager)[0] as RecyclerView)
            .findViewHolderForAdapterPosition(tab)!!.itemView.findViewById(R.id.recyclerView))

    private fun click(rv: RecyclerView, pos: Int) {
        // findViewHolderForAdapterPosition returns null for items not laid out, so the item is
        // scrolled into view first.
        rv.scrollToPosition(pos)
        idle()
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        idle()
    }

    /** Opens level 1 of Easy (or of another tab) from the entry screen. */
    private fun game(tab: Int = 0): SudokuGameActivity {
        val entry = entry()
        entry.findViewById<ViewPager2>(R.id.viewPager).currentItem = tab
        idle()
        click(levels(entry, tab), 0)
        // Takes the intent the level click recorded, so the game starts with the same extras the
        // entry screen put in.
        val intent = shadowOf(entry).nextStartedActivity
        ctl = Robolectric.buildActivity(SudokuGameActivity::class.java, intent).setup()
        idle()
        return ctl.get()
    }

    private fun tap(a: SudokuGameActivity, pos: Int) {
        val grid = a.findViewById<GridView>(R.id.gridView)
        // The cell rectangle is used as window coordinates; subtracting the grid's window position
        // gives the view-local point that the grid's own dispatchTouchEvent expects.
        val r = grid.getCellAbsRect(pos)
        val loc = IntArray(2).also { grid.getLocationInWindow(it) }
        val x = r.exactCenterX() - loc[0]
        val y = r.exactCenterY() - loc[1]
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A touch at the view's place in the window, after checking that all of it shows there. */
    private fun touch(a: SudokuGameActivity, id: Int) {
        val v = a.findViewById<View>(id)
        val shown = Rect()
        // The touch goes through the decor view, so normal hit-testing picks the target; a key
        // that is clipped or covered fails here instead of sending the tap somewhere else.
        assertTrue(v.getGlobalVisibleRect(shown) && shown.width() == v.width && shown.height() == v.height)
        val x = shown.exactCenterX()
        val y = shown.exactCenterY()
        a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
        a.window.decorView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    private fun press(a: SudokuGameActivity, digit: Int) = touch(a, nums[digit - 1])

    /** The solution of the record the game loaded, worked out apart from the game. */
    private fun solution(tab: Int = 0): IntArray {
        val g = Grid()
        // Record 0 of the tab is the level that game(tab) opens; the givens go into a plain Grid
        // with no Board.
        DataUtil.readData(app, tab, 0).forEachIndexed { i, v -> g.setCellValue(i, v) }
        // Starts as a copy of the givens; each empty cell then gets its digit from the solution
        // hint, whose one-bit set gives the value through nextSetBit(0).
        val sol = IntArray(81) { g.getCellValue(it) }
        (Solver(g).bruteForceSolve() as SolutionHint).getGreenPotentials(g, 0)
            .forEach { (c, v) -> sol[c.index] = v.nextSetBit(0) }
        return sol
    }

    /**
     * Read once, before any move, so the list is the cells the game showed empty at load.
     */
    private fun empties(a: SudokuGameActivity) = (0 until 81).filter { a.board!!.showNum(it) == 0 }

    @Test
    fun entryHasFiveTabsLoadsMoreAndUnlocksTheNextLevelByAd() {
        val entry = entry()
        val tabs = entry.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(5, tabs.tabCount)
        assertEquals(app.getString(R.string.level_17clue), tabs.getTabAt(4)!!.text)
        val rv = levels(entry, 0)
        // The list shows 50 levels at first; scrolling to the last one and letting three seconds
        // pass loads 50 more.
        assertEquals(50, rv.adapter!!.itemCount)
        rv.smoothScrollToPosition(49)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(100, rv.adapter!!.itemCount)

        // The third level is locked, so clicking it starts nothing; the test clicks the second
        // level twice and expects it to open with level 1 of tab 0.
        click(rv, 2)
        assertEquals(null, shadowOf(entry).nextStartedActivity)
        click(rv, 1)
        click(rv, 1)
        val game = shadowOf(entry).nextStartedActivity
        assertEquals(SudokuGameActivity::class.java.name, game.component!!.className)
        assertEquals(1, game.getIntExtra("level", -1))
        assertEquals(0, game.getIntExtra("level1", -1))
    }

    @Test
    fun threeWrongDigitsFail() {
        val a = game()
        val sol = solution()
        val pos = empties(a).first()
        tap(a, pos)
        // sol % 9 + 1 is always a different digit, for example 4 gives 5 and 9 gives 1, so all
        // three presses are wrong and the error count reaches 3.
        repeat(3) { press(a, sol[pos] % 9 + 1) }
        assertEquals(app.getString(R.string.error, 3), a.findViewById<TextView>(R.id.sudoku_error).text.toString())
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.restart) != null)
    }

    @Test
    fun fillingTheSolutionWinsSavesAndUnlocksTheNextLevel() {
        val a = game()
        val sol = solution()
        for (pos in empties(a)) {
            tap(a, pos)
            press(a, sol[pos])
            // Each correct press must show right away on the selected cell.
            assertEquals(sol[pos], a.board!!.showNum(pos))
        }
        assertTrue(a.board!!.success())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing && dialog.findViewById<View>(R.id.next) != null)
        // Winning stores passed = 1 for tab 0, level 0 and counts one passed Easy level, so the
        // second level now opens on the first click.
        assertEquals(1, SudokuDBDao(app).queryData(0, 0).passed)
        assertEquals(1, app.sudoku.cntMap[0])
        val entry = entry()
        click(levels(entry, 0), 1)
        assertEquals(1, shadowOf(entry).nextStartedActivity.getIntExtra("level", -1))
    }

    @Test
    fun tipShowsTheHintTextAndAppliesItOnClose() {
        val a = game()
        a.findViewById<View>(R.id.tips).performClick()
        idle()
        val dialog = ShadowDialog.getLatestDialog() as DialogTip
        val text = dialog.findViewById<TextView>(R.id.sudoku_tips_text).text.toString()
        val m = Regex("r(\\d)c(\\d) must be (\\d)").find(text)!!
        // The hint names a cell as rYcX, counted from 1; for example r3c5 gives (3 - 1) * 9 + 5 -
        // 1 = 22.
        val pos = (m.groupValues[1].toInt() - 1) * 9 + m.groupValues[2].toInt() - 1
        assertEquals(0, a.board!!.showNum(pos))
        // Draws the grid while the hint is open, so the hint's drawing runs at least once before
        // it is applied.
        a.findViewById<GridView>(R.id.gridView).draw(Canvas(Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)))
        dialog.findViewById<View>(R.id.apply).performClick()
        idle()
        assertEquals(m.groupValues[3].toInt(), a.board!!.showNum(pos))
        assertEquals(solution()[pos], a.board!!.showNum(pos))
        assertEquals("1", a.findViewById<TextView>(R.id.tipsCnt).text.toString())
    }

    @Test
    fun notesFollowPlacedDigitsAndProgressSurvivesPause() {
        val a = game()
        val sol = solution()
        val empty = empties(a)
        // Two empty cells that see each other: a note of b's digit in c goes when b is filled.
        val b = empty.first()
        // Grid.visibleCellIndex holds b's 20 peers in its row, column and block; d is any third
        // empty cell, used to check that a note outlives a reopen.
        val c = empty.first { it != b && it in Grid.visibleCellIndex[b] }
        val d = empty.first { it != b && it != c }
        touch(a, R.id.sudoku_note)
        tap(a, c)
        // In note mode this only marks sol[b] as a candidate in c; b itself stays empty.
        press(a, sol[b])
        tap(a, d)
        press(a, sol[d])
        assertTrue(a.board!!.getUserPotential(c)[sol[b]])
        // Switches notes off, so the next press places sol[b] in b and clears that note from its
        // peer c.
        touch(a, R.id.sudoku_note)
        tap(a, b)
        press(a, sol[b])
        assertFalse(a.board!!.getUserPotential(c)[sol[b]])

        ctl.pause().stop().destroy()
        // The closed game's timer stops ticking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // A zero time means nothing is left queued on the main looper after the destroyed game.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
        val again = game()
        assertEquals(sol[b], again.board!!.showNum(b))
        assertTrue(again.board!!.getUserPotential(d)[sol[d]])
    }

    @Test
    fun tipsThenRewardedAdTipsFinishARestoredHardGameWithWrongDigits() {
        val a = game(2)
        val sol = solution(2)
        val wrong = empties(a).take(2)
        for (pos in wrong) {
            tap(a, pos)
            // Always wrong: 1, or 2 when the solution digit is 1.
            press(a, if (sol[pos] == 1) 2 else 1)
        }
        // Only paused and stopped, not destroyed; game(2) then builds a new activity that reloads
        // the saved board.
        ctl.pause().stop()
        val again = game(2)
        // As in play, a wrong digit stays out of the solver's grid.
        assertTrue(wrong.all { again.board!!.grid.getCellValue(it) == 0 })
        var n = 0
        // A Hard level has fewer than 81 empty cells, so 150 rounds is more than enough; if tips
        // stop making progress, the bound ends the loop and the assert below fails instead of
        // hanging. The stub rewarded ad reports a verified reward as soon as it is shown.
        while (!again.board!!.success() && n++ < 150) {
            again.findViewById<View>(R.id.tips).performClick()
            idle()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.apply).performClick()
            idle()
        }
        assertTrue(again.board!!.success())
    }

    @Test
    fun settingsOpenStatisticsWhichCountPassedLevels() {
        // One passed Easy level that took 125 seconds, which the statistics page shows as 2:05.
        SudokuDBDao(app).insertOrUpdate(BoardBean(0, 0).apply { passed = 1; timeSec2 = 125 })
        val s = Robolectric.buildActivity(SudokuSettingActivity::class.java).setup().get()
        idle()
        val f = s.supportFragmentManager.findFragmentById(R.id.setting) as SudokuSettingActivity.Settings
        // Clicking the switch turns it off, so a stored false shows it was on before.
        f.findPreference<Preference>("autoError")!!.performClick()
        assertFalse(app.getSharedPreferences("sudoku_settings", 0).getBoolean("autoError", true))
        f.findPreference<Preference>("count")!!.performClick()
        val count = shadowOf(s).nextStartedActivity
        assertEquals(SudokuCountActivity::class.java.name, count.component!!.className)
        val c = Robolectric.buildActivity(SudokuCountActivity::class.java, count).setup().get()
        idle()
        val page = (c.findViewById<ViewPager2>(R.id.viewPager)[0] as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("2", page.findViewById<TextView>(R.id.content1).text)
        assertEquals("1", page.findViewById<TextView>(R.id.content2).text)
        // One passed out of the two counted gives 50.00%.
        assertEquals("50.00%", page.findViewById<TextView>(R.id.content3_2).text)
        assertEquals("2:05", page.findViewById<TextView>(R.id.content5).text)
    }
}
