/*
 * Lets the player pick one of seven color themes, stored as an index under "theme" in the
 * "sudoku_settings" preferences. show marks the saved index as activated. Clicking a swatch saves
 * its index, marks it, closes the dialog and recreates the owning activity.
 */
package com.fendebex.puzzle.sudoku

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import com.fendebex.puzzle.R

class DialogColor(private val context: Activity) : Dialog(context) {
    private val pref = context.getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE)
    /**
     * Lazy so the findViewById lookups run only after onCreate has set the content view; show
     * first touches it after super.show.
     */
    private val colorViews by lazy { initView() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sudoku_dialog_color)
    }

    override fun show() {
        super.show()
        // Falls back to theme 0 when nothing has been saved.
        val theme = pref.getInt("theme", 0)
        colorViews.forEachIndexed { i, v ->
            v.isActivated = (i == theme)
        }
    }

    private fun onClick(theme: Int) {
        pref.edit().putInt("theme", theme).apply()
        colorViews.forEachIndexed { i, v ->
            v.isActivated = (i == theme)
        }
        // Closes, then recreates the activity so the newly saved theme takes effect.
        dismiss()
        context.recreate()
    }

    private fun initView(): Array<View> {
        val colorViews = arrayOf<View>(
            findViewById(R.id.color0), findViewById(R.id.color1),
            findViewById(R.id.color2), findViewById(R.id.color3),
            findViewById(R.id.color4), findViewById(R.id.color5),
            findViewById(R.id.color6),
        )
        // Each swatch's position in the array is the theme index it saves.
        colorViews.forEachIndexed { i, v ->
            v.setOnClickListener { onClick(i) }
        }
        return colorViews
    }
}
