/*
 * Starts the HRD game at level 3 from an intent and checks, through the WebView's shadow, the page
 * it loads, the title, the script run after tips and the win sent through the myObj interface.
 * Winning raises the application's stored level, and next loads the following level's page.
 */
package com.fendebex.puzzle.hrd

import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class HrdGameActivityTest {

    @Test
    fun levelPageTipsPlayItAndMyObjSuccessWins() {
        // The cast needs the running application to be MyApplication or a subclass, which exposes
        // hrd.
        val app = RuntimeEnvironment.getApplication() as MyApplication
        val intent = Intent(app, HrdGameActivity::class.java).putExtra("level", 3)
        val activity = Robolectric.buildActivity(HrdGameActivity::class.java, intent).setup().get()
        val web = shadowOf(activity.findViewById<WebView>(R.id.gameView))
        assertEquals("file:///android_asset/hrd/hrd2.html?level=3", web.lastLoadedUrl)
        assertEquals("齐头并进", activity.findViewById<TextView>(R.id.title).text.toString())

        // Tips: the rewarded ad pays out, then the page is told to play itself.
        shadowOf(Looper.getMainLooper()).idle()
        activity.findViewById<View>(R.id.tips).performClick()
        // One second of looper time lets the ad's reward callback run before the script is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals("javascript:Page.autoPlay()", web.lastEvaluatedJavascript)

        // The page's window.myObj.success() wins level 3: the stored level rises to 4.
        val myObj = web.getJavascriptInterface("myObj")
        // getJavascriptInterface returns a plain Object, so success is found by reflection.
        myObj.javaClass.getMethod("success").invoke(myObj)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(4, app.hrd.level)

        dialog.findViewById<View>(R.id.next).performClick()
        assertEquals("file:///android_asset/hrd/hrd2.html?level=4", web.lastLoadedUrl)
    }
}
