/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Loads ads at once, reporting on the main thread. */
public class TapAdNative {
    public interface BannerAdListener {
        void onError(int code, String message);

        void onBannerAdLoad(TapBannerAd bannerAd);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TapRewardVideoAd rewardAd);

        void onRewardVideoCached(TapRewardVideoAd rewardAd);
    }

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    TapAdNative(Activity activity) {
        this.activity = activity;
    }

    public void loadBannerAd(AdRequest request, BannerAdListener listener) {
        handler.post(() -> listener.onBannerAdLoad(new TapBannerAd(activity)));
    }

    public void loadRewardVideoAd(AdRequest request, RewardVideoAdListener listener) {
        TapRewardVideoAd ad = new TapRewardVideoAd(request);
        handler.post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }
}
