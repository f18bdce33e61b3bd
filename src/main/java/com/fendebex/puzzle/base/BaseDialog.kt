/*
 * Builds a full-screen dialog from a layout resource and wires whichever known button ids that
 * layout contains. Resume and close only dismiss, while next, restart, home and introText are
 * hooks for subclasses. By default home finishes the context, so that context must then be an
 * Activity.
 */
package com.fendebex.puzzle.base

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.setFullScreen

/**
 *description: The base dialog
 *
 */
open class BaseDialog(
    private val mContext: Context,
    private val resId: Int
) : Dialog(mContext) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setFullScreen()
        setContentView(resId)
        window?.decorView?.let {
            HookView.setAccessibility(it)
        }
        findViewById<View>(R.id.next)?.setOnClickListener { next() }
        findViewById<View>(R.id.resume)?.setOnClickListener { dismiss() }
        findViewById<View>(R.id.restart)?.setOnClickListener { restart() }
        findViewById<View>(R.id.home)?.setOnClickListener {
            // Dismissing first takes the dialog down before home finishes the activity it belongs
            // to.
            dismiss()
            home()
        }
        findViewById<View>(R.id.close)?.setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.intro)?.text = introText()

        window?.apply {
            // The transparent background and MATCH_PARENT size leave the layout's own views to
            // draw the visible panel over a half-dimmed screen.
            setDimAmount(0.5f)
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    open fun next() {

    }

    open fun restart() {

    }

    open fun home() {
        (mContext as Activity).finish()
    }

    open fun introText(): String {
        return ""
    }
}
