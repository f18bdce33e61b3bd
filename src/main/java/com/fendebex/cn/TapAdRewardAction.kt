package com.fendebex.cn

import com.tapsdk.tapad.TapRewardVideoAd

/**
 * Shows a cached reward ad in the activity of its TapAd.
 */
class TapAdRewardAction(private val rewardAd: TapRewardVideoAd, private val tapAd: TapAd) : () -> Unit {
    override fun invoke() {
        rewardAd.showRewardVideoAd(tapAd.activity)
    }
}
