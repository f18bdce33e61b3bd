package com.fendebex.puzzle

import org.robolectric.shadows.ShadowMediaPlayer

/**
 * The app under Robolectric, whose media player plays nothing it was not told about: every sound
 * is taken as a short clip.
 */
class TestMyApplication : MyApplication() {
    override fun onCreate() {
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        super.onCreate()
    }
}
