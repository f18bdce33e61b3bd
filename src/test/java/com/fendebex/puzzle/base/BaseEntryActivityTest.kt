/*
 * open starts the HRD entry with its game key and idles so the level list binds; click scrolls to
 * a row, taps it and idles again. Position 2 starts nothing, the first tap on position 1 starts
 * nothing and the second starts the game, and a fresh entry screen then opens position 1 on one
 * tap, so the unlock outlives the activity.
 */
package com.fendebex.puzzle.base

import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.puzzle.R
import com.fendebex.puzzle.hrd.HrdEntryActivity
import com.fendebex.puzzle.hrd.HrdGameActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseEntryActivityTest {

    private fun open(): Pair<HrdEntryActivity, RecyclerView> {
        val activity = Robolectric.buildActivity(HrdEntryActivity::class.java, Intent().putExtra("game", "HRD"))
            .setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity to activity.findViewById(R.id.list)
    }

    private fun click(rv: RecyclerView, pos: Int) {
        rv.scrollToPosition(pos)
        shadowOf(Looper.getMainLooper()).idle()
        // Scrolling and idling first keeps this holder from being null.
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun nextLockedLevelOpensThroughTheRewardedAdAndStaysOpen() {
        val (activity, rv) = open()
        click(rv, 2)
        assertNull(shadowOf(activity).nextStartedActivity)

        click(rv, 1)
        assertNull(shadowOf(activity).nextStartedActivity)
        click(rv, 1)
        val game = shadowOf(activity).nextStartedActivity
        assertEquals(HrdGameActivity::class.java.name, game.component!!.className)
        // The level extra equals the tapped position, 1.
        assertEquals(1, game.getIntExtra("level", -1))

        val (again, rv2) = open()
        click(rv2, 1)
        assertEquals(HrdGameActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }
}
