package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;

/*
 * Stand-in for the ironSource / Unity LevelPlay ad SDK (not served): a plain local ad source so
 * that the app's ad code runs. Every ad it is asked for is filled and, when shown, is displayed,
 * rewarded (rewarded ads) and closed at once. Nothing is fetched or shown for real.
 */
public class IronSource {
    private static String userId;

    public static void setAdaptersDebug(boolean enabled) {
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
    }

    public static void setUserId(String id) {
        userId = id;
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
