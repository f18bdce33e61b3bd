/*
 * Counts the media players created while a button of the main screen is clicked with its handler
 * swapped: an empty handler and one that calls Media.play each yield exactly one player per click.
 */
package com.fendebex.puzzle.base

import android.media.MediaPlayer
import android.view.View
import com.fendebex.puzzle.MainActivity
import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.Media
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaPlayer

@RunWith(RobolectricTestRunner::class)
class HookViewTest {

    @Test
    fun eachClickPlaysOneSound() {
        val players = mutableListOf<MediaPlayer>()
        // Set before the activity is built; the count of 2 after two clicks shows setup made no
        // player.
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val button = activity.findViewById<View>(R.id.theme)
        button.setOnClickListener { }
        button.performClick()
        button.performClick()
        assertEquals(2, players.size)

        // A handler that plays its own sound is not followed by the click sound.
        button.setOnClickListener { Media.play(R.raw.num_right) }
        button.performClick()
        assertEquals(3, players.size)
        button.performClick()
        assertEquals(4, players.size)
    }
}
