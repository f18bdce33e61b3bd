package com.fendebex.puzzle.base

import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import com.fendebex.puzzle.R
import com.fendebex.puzzle.utils.Media
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The app-wide click sound. A view reports every click through its accessibility delegate after
 * the click listener ran; the sound is skipped when that listener already played one.
 */
object HookView {
    /**
     * Set by Media.play while a click is handled; read and cleared by the next click report.
     */
    val musicPlayed = AtomicBoolean(false)

    private val delegate = object : View.AccessibilityDelegate() {
        override fun sendAccessibilityEvent(host: View, eventType: Int) {
            if (eventType == AccessibilityEvent.TYPE_VIEW_CLICKED && host.hasOnClickListeners() &&
                !musicPlayed.getAndSet(false)
            ) {
                Media.play(R.raw.click, false)
            }
            super.sendAccessibilityEvent(host, eventType)
        }
    }

    fun setListener(view: View) {
        view.accessibilityDelegate = delegate
    }

    /**
     * Hooks the view and every view below it.
     */
    fun setAccessibility(view: View) {
        setListener(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) setAccessibility(view.getChildAt(i))
        }
    }
}
