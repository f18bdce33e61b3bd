/*
 * Converts dp values to pixels with the system display metrics, reads a color from the context
 * theme, and puts a Dialog or Activity window into full-screen or edge-to-edge layout. Both
 * setFullScreen variants apply the same sequence of window flags and system UI flags, and both
 * public setScreen variants pass their window to the private setScreen(window). The Dialog
 * variants do nothing when the dialog has no window.
 */
package com.fendebex.common

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.annotation.AttrRes
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Number to pixel.
 *
 * @receiver [Number]
 * @return current value in pixel.
 */
inline val Number.toPx: Float get() = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
    Resources.getSystem().displayMetrics
)

/**
 * Context to color.
 *
 * @receiver [Context]
 * @param attrColor the resource identifier of the desired theme
 *                 attribute.
 * @param typedValue the [android.util.TypedValue] object to receive the
 *                   attribute resource. Color value is stored within [android.util.TypedValue.data].
 * @param resolveRefs the boolean of resolving attribute references
 */
fun Context.getColorFromAttr(
    @AttrRes attrColor: Int,
    typedValue: TypedValue = TypedValue(),
    resolveRefs: Boolean = true,
): Int {
    // The Boolean result of resolveAttribute is ignored, so an attribute the theme lacks still
    // returns typedValue.data, which is 0 for a fresh TypedValue; with resolveRefs false the data
    // may be a reference rather than a color.
    theme.resolveAttribute(attrColor, typedValue, resolveRefs)
    return typedValue.data
}

@Suppress("DEPRECATION")
fun Dialog.setFullScreen() {
    window?.let {
        val lp = it.attributes
        // Requesting a window feature has to happen before the dialog's content is set, otherwise
        // the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        it.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        it.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Assigning these flags replaces any earlier ones: layout extends under both system bars,
        // both bars are hidden, and IMMERSIVE keeps them hidden until the user swipes from an
        // edge.
        it.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE)
        // The cutout mode field only exists from API 28, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}

@Suppress("DEPRECATION")
fun Activity.setFullScreen() {
    val lp = window.attributes
    // Same steps and ordering rule as the Dialog version, without the null check because an
    // Activity's window is used directly.
    requestWindowFeature(Window.FEATURE_NO_TITLE)
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    window.setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN)
    window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            or View.SYSTEM_UI_FLAG_FULLSCREEN
            or View.SYSTEM_UI_FLAG_IMMERSIVE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
    }
}

/**
 * Set screen.
 *
 * @receiver [Dialog]
 */
fun Dialog.setScreen() { window?.let { setScreen(it) } }

/**
 * Set screen.
 *
 * @receiver [Activity]
 */
fun Activity.setScreen() { setScreen(window) }

@Suppress("DEPRECATION")
private fun setScreen(window: Window) {
    // Dark status bar icons are chosen for a light background, and only the navigation bar is
    // hidden, so the status bar stays visible.
    val c = WindowCompat.getInsetsController(window, window.decorView)
    c.isAppearanceLightStatusBars = true
    c.hide(WindowInsetsCompat.Type.navigationBars())
    // From API 30 the window stops fitting system windows so content draws behind the bars; older
    // versions get the same effect from LAYOUT_FULLSCREEN, which overwrites any other visibility
    // flags.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        window.setDecorFitsSystemWindows(false)
    } else {
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    }
    // A transparent status bar lets the content drawn beneath it show through.
    window.statusBarColor = Color.TRANSPARENT
}
