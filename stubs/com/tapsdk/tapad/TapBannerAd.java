/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** A banner is a plain labelled strip. */
public class TapBannerAd {
    private final TextView view;

    TapBannerAd(Context context) {
        view = new TextView(context);
        view.setText("AD");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
    }

    public TextView getBannerView() {
        return view;
    }
}
