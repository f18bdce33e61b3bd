package com.fendebex.puzzle.sudoku

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import com.fendebex.puzzle.R

class TimerManager(context: Activity, val boardBean: BoardBean, var pause: Boolean) {
    private val view: TextView = context.findViewById(R.id.sudoku_time)
    // Needs a Looper on the calling thread; without one the !! throws.
    private val handler = Handler(Looper.myLooper()!!)

    init {
        // A solved board shows timeSec2 instead of timeSec.
        val sec = if (pause) boardBean.timeSec2 else boardBean.timeSec
        view.text = "%02d:%02d".format(sec / 60, sec % 60)
        handler.post(object : Runnable {
            override fun run() {
                // read the property, not the constructor parameter, so pause()/run() take effect
                if (!this@TimerManager.pause) {
                    boardBean.incTime()
                    val elapsed = boardBean.timeSec
                    view.text = "%02d:%02d".format(elapsed / 60, elapsed % 60)
                }
                // Reposted even while paused, so counting resumes within a second of run(false),
                // until stop().
                handler.postDelayed(this, 1_000)
            }
        })
    }

    fun pause() {
        pause = true
    }

    fun run(pause: Boolean) {
        this.pause = pause
    }

    fun stop() {
        handler.removeCallbacksAndMessages(null)
    }
}
