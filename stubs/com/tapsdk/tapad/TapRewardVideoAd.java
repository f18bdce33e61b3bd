/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

import android.app.Activity;

/** Showing the ad plays nothing: it reports shown, complete, a verified reward and closed. */
public class TapRewardVideoAd {
    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onSkippedVideo();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);
    }

    private final AdRequest request;
    private RewardAdInteractionListener listener;

    TapRewardVideoAd(AdRequest request) {
        this.request = request;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        if (listener == null) return;
        listener.onAdShow();
        listener.onVideoComplete();
        listener.onRewardVerify(true, request.rewardAmount, request.rewardName, 0, "");
        listener.onAdClose();
    }
}
