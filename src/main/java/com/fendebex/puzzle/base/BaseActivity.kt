/*
 * Applies the saved theme index before the activity is built, and recreates the activity when that
 * index changed while it was paused. For layouts whose root is a ConstraintLayout holding line1
 * and line2, it also moves those two views by screen shape. curTheme keeps the index used in
 * onCreate so that onResume can compare against it.
 */
package com.fendebex.puzzle.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.get
import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.Display

/**
 *description: App activity
 *
 */
abstract class BaseActivity : AppCompatActivity() {
    private val themes = intArrayOf(
        R.style.AppTheme0, R.style.AppTheme1, R.style.AppTheme2, R.style.AppTheme3,
        R.style.AppTheme4, R.style.AppTheme5, R.style.AppTheme6
    )
    private var curTheme = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        val sp = getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE)
        curTheme = sp.getInt("theme", 0)
        // This must run before super.onCreate so views are inflated with the chosen theme, and the
        // stored index must be 0 to 6 or the lookup throws.
        setTheme(themes[curTheme])
        // With no saved state, this falls back to a bundle carried in the launching intent under
        // saved_state.
        super.onCreate(savedInstanceState ?: intent.getBundleExtra("saved_state"))
    }

    override fun onResume() {
        super.onResume()
        val sp = getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE)
        if (sp.getInt("theme", 0) != curTheme) {
            recreate()
        }
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        (findViewById<View>(android.R.id.content) as? ViewGroup)?.get(0)?.run {
            if (this is ConstraintLayout &&
                this.getViewById(R.id.line1) != null &&
                this.getViewById(R.id.line2) != null
            ) {
                // For example, 1080x2400 gives 17280 < 21600, so taller screens get biases of 0.13
                // and 0.82. A 1080x1920 screen gives equal sides, so it gets 0.07 and 0.87.
                val v = if (Display.width * 16 < Display.height * 9) 0.13f to 0.82f
                else 0.07f to 0.87f
                ConstraintSet().apply {
                    clone(this@run)
                    setVerticalBias(R.id.line1, v.first)
                    setVerticalBias(R.id.line2, v.second)
                }.applyTo(this)
            }
        }
    }
}
