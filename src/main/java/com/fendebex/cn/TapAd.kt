/*
 * Wraps TapTap ad SDK setup and the loading of banner and rewarded-video ads for one activity.
 * Constructing it initializes the SDK with the given media credentials. The lazy tapAdNative is
 * created on the first load call, so it always comes after that initialization. loadReward gives
 * the caller a show action only once a video is cached. After each reward check it calls notReady
 * and loads again with the same callbacks, so ready fires once per cached ad.
 */
package com.fendebex.cn

import android.app.Activity
import android.widget.LinearLayout
import com.tapsdk.tapad.AdRequest
import com.tapsdk.tapad.TapAdConfig
import com.tapsdk.tapad.TapAdCustomController
import com.tapsdk.tapad.TapAdManager
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapAdSdk
import com.tapsdk.tapad.TapRewardVideoAd

class TapAd(val activity: Activity, mediaId: Long, mediaName: String, mediaKey: String) {
    val tapAdNative: TapAdNative by lazy { TapAdManager.get().createAdNative(this.activity) }

    init {
        val config = TapAdConfig.Builder()
            .withMediaId(mediaId) // 必设字段，请传入在开发者后台申请的 mediaId
            .withMediaName(mediaName) // 必设字段，请传入在开发者后台申请的 mediaName
            .withMediaKey(mediaKey) // 必设字段，请传入在开发者后台申请的 mediaKey
            .withMediaVersion("1") // 必设字段，请传入再开发者后台获取的 mediaVersion
            .enableDebug(true) // 开发阶段请开启该配置，进行 SDK 联调
            .withGameChannel("TapTap")
            .withCustomController(object : TapAdCustomController() {})
            .build()

        TapAdSdk.init(this.activity, config) // 游戏发行时，请手动关闭配置 tapAdConfig 里的 debug 模式
    }

    // Banner
    fun loadBanner(layout: LinearLayout, spaceId: Int) {
        val request = AdRequest.Builder()
            .withSpaceId(spaceId) // 必设字段，请传入在开发者后台申请的 bannerSpaceId
            .build()
        // The result is delivered asynchronously to the listener, which is handed the layout.
        tapAdNative.loadBannerAd(request, TapAdBannerListener(layout))
    }

    // Reward
    fun loadReward(spaceId: Int, ready: (showReward: () -> Unit) -> Unit, reward: () -> Unit, notReady: (() -> Unit)? = null) {
        val request = AdRequest.Builder()
            .withSpaceId(spaceId) // 必设字段，请传入在开发者后台申请的激励视频 SpaceId
            .withRewordName("Tips") // 非必设字段，激励视频商品名称
            .withRewordAmount(1) // 非必设字段，激励视频商品数量
            .build()
        tapAdNative.loadRewardVideoAd(request, object : TapAdNative.RewardVideoAdListener {
            override fun onError(code: Int, message: String) {
                // A failed load only logs: none of ready, reward or notReady is called, and no
                // retry is scheduled.
                println("Fail load reward ad, code:" + code + ", message:" + message)
            }

            // Loading alone offers nothing; the show action waits for onRewardVideoCached.
            override fun onRewardVideoAdLoad(rewardAd: TapRewardVideoAd) {
            }

            override fun onRewardVideoCached(rewardAd: TapRewardVideoAd) {
                // Attached before ready is called, so the listener is in place before the caller
                // can show the ad.
                rewardAd.setRewardAdInteractionListener(object : TapRewardVideoAd.RewardAdInteractionListener {
                    override fun onRewardVerify(rewardVerify: Boolean, rewardAmount: Int, rewardName: String, code: Int, msg: String) {
                        // 发放奖励
                        if (rewardVerify) reward()
                        // 无法继续播放，重新缓存新的激励视频
                        notReady?.invoke()
                        // Every view starts a new load, so ready is called again each time
                        // another ad is cached.
                        loadReward(spaceId, ready, reward, notReady)
                    }

                    override fun onAdShow() {
                    }

                    override fun onAdClose() {
                    }

                    override fun onVideoComplete() {
                        // 视频播放完成
                    }

                    override fun onVideoError() {
                        // 视频播放错误
                    }

                    override fun onSkippedVideo() {
                        // 跳过了视频
                    }
                })
                // For example, the first cache calls ready(A); after A is viewed, the reload calls
                // ready(B) once B is cached.
                ready(TapAdRewardAction(rewardAd, this@TapAd))
            }
        })
    }
}
