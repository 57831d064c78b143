/*
 * Reads and writes int settings in one private SharedPreferences file, through a single stateless
 * instance that takes the Context on every call.
 */
package com.lanretix.android.klop2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * KLoP2Managerの設定値（ファミリーポリシー等）の永続領域
 */
public class PreferenceUtil {
    private static final String PREFERENCE_NAME = "klop2_preference";
    private static final PreferenceUtil sInstance = new PreferenceUtil();

    private PreferenceUtil() {
    }

    public static PreferenceUtil getInstance() {
        return sInstance;
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public int getInt(Context context, String key, int defaultValue) {
        return getPreferences(context).getInt(key, defaultValue);
    }

    public boolean putInt(Context context, String key, int value) {
        // commit writes to disk before returning and reports whether the write succeeded, so this
        // blocks the calling thread.
        return getPreferences(context).edit().putInt(key, value).commit();
    }
}
