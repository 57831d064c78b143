/*
 * Logs the whole intent through Util.dumpIntent, then hands the context and intent to
 * DebugIntent.setDebugIntentEnabled. The receiver itself checks neither the action nor the extras.
 */
package com.lanretix.android.klop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * デバッグ用Intent（com.lanretix.android.klop.DEBUG）を受信し、状態通知ブロードキャストの有効/無効を切り替える。
 */
class DebugReceiver extends BroadcastReceiver {
    private static final String TAG = "DebugReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive() " + Util.dumpIntent(intent));
        DebugIntent.setDebugIntentEnabled(context, intent);
    }
}
