/*
 * Initializes logging and sends a debug-log-count-check broadcast limited to this app's own
 * package, but only when a guard comparing two string constants passes; otherwise it returns at
 * once.
 */
package com.lanretix.android.cheis;

import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.utils.Log;

public abstract class Cheis {
    private static final String LOG_TAG = "Cheis";

    /** デバッグログの保存数をチェック */
    public static void debugLogCountCheck(Context context){
        if (!"electric".equals("release")) return;
        Log.init(context);
        Log.d(LOG_TAG, "debugLogCountCheck()");
        Intent intent = new Intent("com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
