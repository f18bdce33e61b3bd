package com.fendebex.puzzle.ad

import android.app.Activity
import android.widget.LinearLayout
import com.fendebex.cn.TapAd
import com.fendebex.puzzle.R

/**
 * Banner and rewarded ads of a screen, on the cn flavour's ad service.
 */
class Ad(private val activity: Activity) {

    companion object {
        private const val MEDIA_ID = 1000L
        private const val MEDIA_NAME = "puzzle"
        private const val MEDIA_KEY = "puzzle-media-key"
        private const val BANNER_SPACE_ID = 1001
        private const val REWARD_SPACE_ID = 1002
    }

    private val tapAd by lazy { TapAd(activity, MEDIA_ID, MEDIA_NAME, MEDIA_KEY) }
    private var showReward: (() -> Unit)? = null
    private var onReward: (() -> Unit)? = null

    /**
     * Puts a banner into the screen's banner container, if it has one.
     */
    fun loadBannerAd() {
        activity.findViewById<LinearLayout>(R.id.banner)?.let { tapAd.loadBanner(it, BANNER_SPACE_ID) }
    }

    /**
     * ready(true) once an ad is cached, ready(false) once it is used. A verified reward runs the
     * reward given to showRewardedAd, then this one.
     */
    fun loadRewardedAd(adUnitId: String, ready: (Boolean) -> Unit, reward: (() -> Unit)? = null) {
        tapAd.loadReward(REWARD_SPACE_ID, { show ->
            showReward = show
            ready(true)
        }, {
            onReward?.invoke()
            onReward = null
            reward?.invoke()
        }, {
            showReward = null
            ready(false)
        })
    }

    fun loadRewardedAd(adUnitId: String, ready: (Boolean) -> Unit) = loadRewardedAd(adUnitId, ready, null)

    fun showRewardedAd(reward: () -> Unit) {
        showReward?.let {
            onReward = reward
            it()
        }
    }
}
