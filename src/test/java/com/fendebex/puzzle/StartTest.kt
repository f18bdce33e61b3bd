/*
 * launch returns the intent the launcher fired at the privacy activity, and splash starts that
 * activity from it and runs two seconds of the paused main looper so its timed step runs. Each
 * test chains the two and then drives the consent dialog. Preferences written earlier in a test
 * persist into its later launches, which is how the returning-user and cancel cases are checked.
 */
package com.fendebex.puzzle

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.fendebex.cn.PrivacyActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The app as a user starts it: launcher, privacy splash and consent, then the game list.
 */
@RunWith(RobolectricTestRunner::class)
class StartTest {

    private fun launch(): Intent {
        // setup() goes through create, start and resume, so whatever the launcher starts on the
        // way is already recorded on its shadow.
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java).setup().get()
        val privacy = shadowOf(launcher).nextStartedActivity
        assertEquals(PrivacyActivity::class.java.name, privacy.component!!.className)
        return privacy
    }

    private fun splash(intent: Intent): PrivacyActivity {
        val activity = Robolectric.buildActivity(PrivacyActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        return activity
    }

    @Test
    fun firstStartAsksConsentThenListOpensEachGame() {
        val privacy = splash(launch())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The agree button is in the dialog's window, not among the activity's views, so it is
        // looked up there.
        dialog.window!!.findViewById<View>(R.id.tv_agree).performClick()
        val list = shadowOf(privacy).nextStartedActivity
        assertEquals(MainActivity::class.java.name, list.component!!.className)
        assertTrue(privacy.isFinishing)

        // visible() attaches the window so views are measured and laid out, which the view holders
        // below and the screenshot's bitmap size need.
        val main = Robolectric.buildActivity(MainActivity::class.java, list).setup().visible().get()
        shadowOf(Looper.getMainLooper()).idle()
        val rv = main.findViewById<RecyclerView>(R.id.list)
        // The loop below pairs position pos with the pos-th Game constant, so the list must show
        // the games in enum order.
        assertEquals(8, rv.adapter!!.itemCount)
        screenshot(main.window.decorView)

        // Each game opens its own entry screen, which starts with the game key it is given.
        for ((pos, game) in Game.values().withIndex()) {
            // Scrolling and idling binds the holder at pos; an unbound one is null and the !!
            // would throw.
            rv.scrollToPosition(pos)
            shadowOf(Looper.getMainLooper()).idle()
            rv.findViewHolderForAdapterPosition(pos)!!.itemView.performClick()
            val entry = shadowOf(main).nextStartedActivity
            assertEquals(game.entry.name, entry.component!!.className)
            assertEquals(game.game, entry.getStringExtra(Constant.GAME))
            Robolectric.buildActivity(game.entry, entry).setup()
        }

        main.findViewById<View>(R.id.theme).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.color3).performClick()
        assertEquals(3, main.getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE).getInt("theme", 0))

        // A returning user goes straight to the list.
        val shown = ShadowDialog.getShownDialogs().size
        // Same test, so the preferences the agree click left are still there for this launch.
        val again = splash(launch())
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun cancelFinishesAndAsksAgainNextTime() {
        val privacy = splash(launch())
        ShadowDialog.getLatestDialog().window!!.findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(privacy.isFinishing)
        assertNull(shadowOf(privacy).nextStartedActivity)
        val prefs = privacy.getSharedPreferences("privacy", Context.MODE_PRIVATE)
        // Read with default false, so this passes only if true was stored.
        assertTrue(prefs.getBoolean("SP_IS_FIRST_ENTER_APP", false))

        // Back on the splash before its two seconds: nothing opens once it is gone.
        val shown = ShadowDialog.getShownDialogs().size
        val ctl = Robolectric.buildActivity(PrivacyActivity::class.java, launch()).setup()
        // Back is pressed before the looper runs, so the splash's two-second step is still pending
        // when the activity is destroyed.
        ctl.get().onBackPressedDispatcher.onBackPressed()
        ctl.pause().stop().destroy()
        // Idling after destroy lets any step still scheduled run; the unchanged dialog count shows
        // it opened nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun policyLinkShowsThePageAndBackReopensTheDialog() {
        val privacy = splash(launch())
        val dialog = ShadowDialog.getLatestDialog()
        val text = dialog.window!!.findViewById<TextView>(R.id.tv_1).text as Spanned
        // single() fails unless exactly one clickable span is in the text.
        val link = text.getSpans(0, text.length, ClickableSpan::class.java).single()
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())
        // tv_1 lives in the dialog's window, so the activity lookup can return null and a new View
        // is passed instead.
        link.onClick(privacy.findViewById(R.id.tv_1) ?: View(privacy))
        assertFalse(dialog.isShowing)
        assertEquals(View.VISIBLE, privacy.findViewById<View>(R.id.launch_WebView).visibility)
        privacy.findViewById<View>(R.id.back).performClick()
        assertTrue(dialog.isShowing)
        assertEquals(View.INVISIBLE, privacy.findViewById<View>(R.id.launch_WebView).visibility)
    }

    private fun screenshot(view: View) {
        // Sized from the laid-out decor view; zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target").mkdirs()
        File("target/game-list.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
