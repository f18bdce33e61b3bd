/*
 * Helpers for theme colors and full-screen windows. The Activity and Dialog versions of
 * setFullScreen apply the same steps: drop the title bar, hide the status and navigation bars in
 * immersive mode, and on API 28+ let content extend into short-edge display cutouts.
 */
package com.fendebex.puzzle.utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.annotation.AttrRes

/**
 * Resolves a theme attribute to its data; with resolveRefs true, references are followed to the
 * final value, so a color attribute yields its ARGB int.
 */
fun Context.getColorFromAttr(
        @AttrRes attrColor:Int, typedValue:TypedValue = TypedValue(), resolveRefs:Boolean = true
):Int{
    // The boolean result is ignored, so an unresolved attribute returns whatever data the
    // TypedValue already held, which is 0 for a fresh one.
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

/**
 * Does nothing when the dialog has no window.
 */
fun Dialog.setFullScreen(){
    window?.let {
        val attribute = it.attributes
        // Android requires window features to be requested before content is added, so call this
        // before the dialog's content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        it.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // The LAYOUT flags let content draw behind the bars, and IMMERSIVE keeps the bars hidden
        // until the user swipes from an edge.
        it.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_IMMERSIVE
        // layoutInDisplayCutoutMode exists only from API 28 (P).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attribute.layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

/**
 * Same steps as the Dialog version; call before setContentView, because requestWindowFeature fails
 * once content exists.
 */
fun Activity.setFullScreen(){
    val attribute = window.attributes
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_IMMERSIVE
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        attribute.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}
