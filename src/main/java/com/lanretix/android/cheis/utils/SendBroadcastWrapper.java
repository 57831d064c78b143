package com.lanretix.android.cheis.utils;

import android.content.Context;
import android.content.Intent;

/**
 * The SDK's one way of sending its broadcasts (FMS events, debug notices, inter-app intents).
 */
public class SendBroadcastWrapper {
    private static final String TAG = "SendBroadcastWrapper";

    public static void sendBroadcast(Context context, Intent intent) {
        Log.d(TAG, "sendBroadcast(): " + intent);
        context.sendBroadcast(intent);
    }
}
