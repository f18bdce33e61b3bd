/*
 * Plays a raw sound with a new MediaPlayer on each call, unless music is switched off, and records
 * the once flag in HookView.musicPlayed.
 */
package com.fendebex.puzzle.utils

import android.media.MediaPlayer
import androidx.annotation.RawRes
import com.fendebex.puzzle.MyApplication
import com.fendebex.puzzle.base.HookView

class Media {
    companion object{
        fun play(@RawRes resId:Int,
                 once:Boolean = true){
            if (!MyApplication.music) return
            HookView.musicPlayed.set(once)
            val mediaPlayer =
                    MediaPlayer.create(MyApplication.context, resId)
            mediaPlayer.start()
            // Each player frees itself on completion, so overlapping calls each play
            // independently.
            mediaPlayer.setOnCompletionListener {
                it.reset()
                it.release()
            }
        }
    }
}
