/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

import android.app.Activity;

public class TapAdManager {
    private static final TapAdManager INSTANCE = new TapAdManager();

    public static TapAdManager get() {
        return INSTANCE;
    }

    public TapAdNative createAdNative(Activity activity) {
        return new TapAdNative(activity);
    }
}
