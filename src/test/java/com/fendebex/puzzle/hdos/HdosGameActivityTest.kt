/*
 * open builds the entry, taps a level's cell in its grid and starts the game from the intent that
 * tap fired; idle runs the paused main looper for a set time. One test plays level one's stored
 * solution on the buttons, waiting each step's own delay, and expects the next-level dialog with
 * level 1 stored. The other makes one swap that clears nothing and expects a restart-only dialog
 * with level 0 stored.
 */
package com.fendebex.puzzle.hdos

import android.os.Looper.getMainLooper
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.puzzle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35])
class HdosGameActivityTest {

    private fun idle(ms: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Opens a level by tapping it in the entry's grid.
    private fun open(level: Int): HdosGameActivity {
        val entry = Robolectric.buildActivity(HdosEntryActivity::class.java).setup().get()
        idle(100)
        // The grid is not scrolled, so only positions bound on screen after the 100 ms idle can be
        // opened.
        entry.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(level)!!
            .itemView.performClick()
        val intent = shadowOf(entry).nextStartedActivity
        return Robolectric.buildActivity(HdosGameActivity::class.java, intent).setup().get()
            .also { idle(100) }
    }

    @Test
    fun buttonsPlayLevelOneToSuccess() {
        val activity = open(0)
        val buttons = mapOf("up" to R.id.btnUp, "down" to R.id.btnDown, "left" to R.id.btnLeft,
            "right" to R.id.btnRight, "ok" to R.id.btnChange)
        // Events must be button names from the map; anything else fails the cast or getValue.
        activity.engine.game.solution().forEach { (event, delay) ->
            activity.findViewById<View>(buttons.getValue(event as String)).performClick()
            idle(delay)
        }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById(R.id.next))
        assertEquals(1, Hdos().getLevel())
    }

    @Test
    fun runningOutOfMovesFails() {
        val activity = open(0)
        val view = activity.findViewById<View>(R.id.gameView)
        // box scales with the view's laid-out width, so the drag lands on the same cells at any
        // view size.
        val box = view.width / 314f * 49
        // Drag the cursor onto row 7, cells 5 and 6: swapping them clears nothing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0f, 0f, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, box * 5, box * 6.5f, 0))
        activity.findViewById<View>(R.id.btnChange).performClick()
        idle(500)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertNotNull(dialog.findViewById(R.id.restart))
        assertNull(dialog.findViewById(R.id.next))
        assertEquals(0, Hdos().getLevel())
    }
}
