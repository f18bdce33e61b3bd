/*
 * Stand-in for an outside ad service SDK: no network, no real ads. Only the members this
 * project calls, doing the plain work its callers need.
 */
package com.tapsdk.tapad;

import android.content.Context;

public class TapAdSdk {
    /** Takes the media settings; the stand-in has no server to send them to. */
    public static void init(Context context, TapAdConfig tapAdConfig) {
    }
}
