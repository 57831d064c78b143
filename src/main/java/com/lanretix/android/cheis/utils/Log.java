package com.lanretix.android.cheis.utils;

import android.content.Context;

/**
 * デバッグ用ログの出力（出力は無効化されている）
 */
public abstract class Log {
    /**
     * Every method below discards its arguments, so nothing is output. Callers still build their
     * message strings, including toString() of any objects passed.
     */
    private static final String LOG_TAG = "Cheis";
    private static String sPackageName = "";

    /**
     * 初期化
     *
     * @param context Context
     */
    public static void init(final Context context) {
        if (context != null) {
            sPackageName = context.getPackageName();
        }
    }

    /**
     * ログ（DEBUG）
     *
     * @param tag  TAG
     * @param text TEXT
     */
    public static void d(String tag, String text) {
    }

    /**
     * ログ（DEBUG）
     *
     * @param tag TAG
     * @param text TEXT
     * @param tr Throwable
     */
    public static void d(String tag, String text, Throwable tr) {
    }

    /**
     * ログ（WARN）
     *
     * @param tag TAG
     * @param text TEXT
     */
    public static void w(String tag, String text) {
    }

    /**
     * ログ（WARN）
     *
     * @param tag TAG
     * @param text TEXT
     * @param tr Throwable
     */
    public static void w(String tag, String text, Throwable tr) {
    }

    /**
     * ログ（ERROR）
     *
     * @param tag TAG
     * @param text TEXT
     */
    public static void e(String tag, String text) {
    }

    /**
     * ログ（ERROR）
     *
     * @param tag TAG
     * @param text TEXT
     * @param tr Throwable
     */
    public static void e(String tag, String text, Throwable tr) {
    }
}
