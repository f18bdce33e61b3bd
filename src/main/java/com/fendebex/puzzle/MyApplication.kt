package com.fendebex.puzzle

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.fendebex.puzzle.base.HookView
import com.fendebex.puzzle.bloxorz.Bloxorz
import com.fendebex.puzzle.hdos.Hdos
import com.fendebex.puzzle.hrd.Hrd
import com.fendebex.puzzle.sudoku.Sudoku
import java.util.Locale

open class MyApplication : Application() {

    companion object {
        lateinit var context: Context

        /**
         * The "music" switch of the sudoku settings screen, on until the user turns it off.
         */
        val music: Boolean
            get() = context.getSharedPreferences("sudoku_settings", Context.MODE_PRIVATE)
                .getBoolean("music", true)
    }

    val bloxorz by lazy { Bloxorz() }
    val hdos by lazy { Hdos() }
    val hrd by lazy { Hrd() }
    val sudoku by lazy { Sudoku(this) }
    val language: String get() = Locale.getDefault().language

    override fun onCreate() {
        super.onCreate()
        context = this
        // Every screen's views get the click sound once their content is in place.
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) = HookView.setAccessibility(activity.window.decorView)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }
}
