package com.fendebex.cn

import android.widget.LinearLayout
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapBannerAd

/**
 * Puts a loaded banner into the given layout.
 */
class TapAdBannerListener(private val layout: LinearLayout) : TapAdNative.BannerAdListener {
    override fun onError(code: Int, message: String) {
        println("Fail load banner ad, code:" + code + ", message:" + message)
    }

    override fun onBannerAdLoad(bannerAd: TapBannerAd) {
        layout.removeAllViews()
        layout.addView(bannerAd.bannerView)
    }
}
