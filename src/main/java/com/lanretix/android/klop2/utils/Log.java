/*
 * Writes every warning and error under the single Android tag KLoP2, folding the caller's tag and
 * the package name set by init into the message text.
 */
package com.lanretix.android.klop2.utils;

import android.content.Context;

/**
 * KLoP2のログ出力。エラーと警告のみandroid.util.Logへ出力する（デバッグログは出力しない）。
 */
public abstract class Log {
    private static final String LOG_TAG = "KLoP2";
    private static String sPackageName = "";

    /**
     * 初期化
     *
     * @param context Context
     */
    public static void init(final Context context) {
        if (context != null) {
            // A null context leaves the previous name in place.
            sPackageName = context.getPackageName();
        }
    }

    public static void d(String tag, String text) {
    }

    public static void w(String tag, String text) {
        // Example: package com.example, tag Gms and text lost give the message "com.example Gms:
        // lost".
        android.util.Log.w(LOG_TAG, sPackageName + " " + tag + ": " + text);
    }

    public static void w(String tag, String text, Throwable tr) {
        android.util.Log.w(LOG_TAG, sPackageName + " " + tag + ": " + text, tr);
    }

    public static void e(String tag, String text) {
        android.util.Log.e(LOG_TAG, sPackageName + " " + tag + ": " + text);
    }

    public static void e(String tag, String text, Throwable tr) {
        android.util.Log.e(LOG_TAG, sPackageName + " " + tag + ": " + text, tr);
    }
}
