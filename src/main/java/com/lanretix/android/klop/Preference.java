/*
 * Reads and writes app settings in one private SharedPreferences file, so every key shares the
 * same store. Each getter reads from that file and returns a fixed default when the key is absent:
 * -1 for numbers, false, "", or null. Each put opens its own Editor and commits synchronously,
 * returning whether the write succeeded. Sets, lists and objects are stored as single strings
 * converted by ConvertUtil, and each is read back with its matching getter.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * プリファレンスユーティル
 *
 */
class Preference {

    /**
     * Log tag passed to every Log call in this class.
     */
    private static final String TAG = "Preference";

    /*
     * プリファレンスキー
     */
    /**
     *  前回利用判断キー
     */
    static final String PREY_AGREEMENT_KLOP2 = "agreement_klop2";
    static final String PREKEY_STATEGETTER_AVAILABLE = "stategetter_available";
    /**
     * 前回MDN
     */
    static final String PREFKEY_MDN = "mdn";
    /**
     * 家族割ポリシー
     */
    static final String PREFKEY_FAMILY_POLICY = "family_policy";
    /**
     * 権限付与促進画面で以後表示しないチェック時の保存プリファレンスキー
     */
    static final String PREFKEY_PERMISSION_DO_NOT_DISPLAY = "permission_do_not_display";
    /**
     * klop動作タイプ
     */
    static final String PREFKEY_KLOP_TYPE = "klop_type";
    /**
     * klop未起動判定
     */
    static final int KLOP_TYPE_NONE = 0;
    /**
     * klop通常起動判定
     */
    static final int KLOP_TYPE_NOMAL = 1;
    /**
     * klop外部起動判定
     */
    static final int KLOP_TYPE_EXTERNAL = 2;

    /**
     * R version up判定
     */
    static final String PREKEY_SHOULD_VERSION_UP_R = "should_version_up_r";
    /**
     * 位置測位が一度成功しているかのプリファレンス
     */
    static final String PREFKEY_IS_PH1_POSITIONING = "is_ph1_positioning";

    /**
     * ライブラリ呼び出しアプリバージョン名保存キー
     */
    static final String PREFKEY_KLOPAPP_VERSION_NAME = "klopapp_version_name";

    /*
     * KLOPLibで使用するプリファレンスキー
     */
    static final String PREY_AU_ID_TOKEN = "au_id_token";
    static final String PREFKEY_REQUEST_AGREEMENT = "request_agreement";
    static final String PREY_NEED_GET_LOCATION_APP_LAUNCHED = "need_get_location_app_launched";
    static final String PREFKEY_REQUEST_UPDATE_TOKEN = "request_update_token";
    static final String PREFKEY_REQUEST_CPLIST_UPDATE = "request_cplist_update";
    static final String PREFKEY_EXTERNAL_APP_ID = "external_app_id";

    /**
     * Name of the only preferences file this class touches. The FILE field below also builds its
     * value from it.
     */
    private static final String PREF_FILE_NAME = "klop-preference";

    /**
     * MODE_PRIVATE keeps the file readable only by this app. Android caches SharedPreferences per
     * file name, so calling this once per accessor is cheap.
     */
    static SharedPreferences getSharedPreference(Context context){
        return context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each write gets a fresh Editor, so a commit carries only the single change made by that
     * method.
     */
    private static SharedPreferences.Editor getEditor(Context context) {
        return getSharedPreference(context).edit();
    }

    /**
     * Plain string concatenation of Log.DIR and the file name, evaluated once when the class is
     * loaded.
     */
    static String FILE = Log.DIR + PREF_FILE_NAME;

    /**
     * clear() removes every key in the file, including ones not declared here. commit() blocks
     * until the write finishes and returns false if it fails.
     */
    static boolean removeAllPreference(Context context) {
        Log.v(TAG, "removeAllPreference()");
        SharedPreferences.Editor editor = getEditor(context);
        editor.clear();
        return editor.commit();
    }

    /**
     * Removing a key that is not present still commits, so the result reflects the write, not
     * whether the key existed.
     */
    static boolean remove(Context context, String key) {
        Log.v(TAG, "remove() key=" + key);
        SharedPreferences.Editor editor = getEditor(context);
        editor.remove(key);
        return editor.commit();
    }

    static void exportPerfs(Context context) {
        Log.v(TAG, "exportPerfs()");
    }
    static void importPrefs(Context context) {
        Log.v(TAG, "importPrefs()");
    }

    static int getInt(Context context, String key){
        // A stored -1 cannot be told apart from a missing key. Use contains() when that difference
        // matters.
        return getInt(context, key, -1);
    }
    static int getInt(Context context, String key, int def){
        return getSharedPreference(context).getInt(key, def);
    }
    /**
     * commit() runs on the calling thread and returns its success flag unchanged.
     */
    static boolean putInt(Context context, String key, int value){
        SharedPreferences.Editor editor = getEditor(context);
        editor.putInt(key, value);
        return editor.commit();
    }
    /**
     * Uses the same -1 default as getInt.
     */
    static long getLong(Context context, String key) {
        return getSharedPreference(context).getLong(key, -1);
    }
    static boolean putLong(Context context, String key, long l) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putLong(key, l);
        return edit.commit();
    }
    /**
     * A missing key reads as false, the same as a stored false.
     */
    static boolean getBoolean(Context context, String key){
        return getSharedPreference(context).getBoolean(key, false);
    }
    static boolean putBoolean(Context context, String key, boolean value){
        Log.v(TAG, "putBoolean() " + key + "=" + value);
        SharedPreferences.Editor editor = getEditor(context);
        editor.putBoolean(key, value);
        return editor.commit();
    }
    /**
     * Uses -1 as the default, matching the integer getters.
     */
    static float getFloat(Context context, String key) {
        return getSharedPreference(context).getFloat(key, -1);
    }
    static boolean putFloat(Context context, String key, float value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putFloat(key, value);
        return edit.commit();
    }
    /**
     * A missing key returns "" rather than null, so an absent key looks like a stored empty
     * string.
     */
    static String getString(Context context, String key) {
        return getSharedPreference(context).getString(key, "");
    }
    static boolean putString(Context context, String key, String value) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(key, value);
        return edit.commit();
    }
    /**
     * Returns null only when the key is absent. Otherwise the stored string is split on tabs and
     * duplicates collapse: "a\tb\ta" gives {"a","b"}. A stored "" gives a set holding one empty
     * string.
     */
    static Set<String> getStringSet(Context context, String key) {
        Set<String> set = new HashSet<String>();
        String values = getSharedPreference(context).getString(key, null);
        if (values == null){
            return null;
        }
        // String.split drops trailing empty pieces, so "a\t\t" yields just ["a"].
        String[] elements = values.split("\t");
        List<String> list = Arrays.asList(elements);
        set.addAll(list);
        return set;
    }
    /**
     * The whole set is stored as one string produced by ConvertUtil.listToString. Iteration order
     * depends on the Set implementation passed in.
     */
    static boolean putStringSet(Context context, String key, Set<String> values) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(key, ConvertUtil.listToString(values));
        return edit.commit();
    }
    /**
     * Returns null for a missing key. Otherwise ConvertUtil.stringToList decodes the stored
     * string.
     */
    static List<String> getStringList(Context context, String key) {
        String values = getSharedPreference(context).getString(key, null);
        if (values == null){
            return null;
        }
        return ConvertUtil.stringToList(values);
    }
    static boolean putStringList(Context context, String key, List<String> values) {
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(key, ConvertUtil.listToString(values));
        return edit.commit();
    }
    /**
     * Objects are stored as a hex string of their serialized bytes. Decoding runs hexStrToBytes,
     * then bytesToObject.
     */
    static Object getObject(Context context, String key) {
        String hexStr = getSharedPreference(context).getString(key, null);
        if (hexStr == null){
            return null;
        }
        // Any exception while decoding is logged and turned into null. A null result therefore
        // means either absent or undecodable.
        try {
            return ConvertUtil.bytesToObject(ConvertUtil.hexStrToBytes(hexStr));
        } catch (Exception e) {
            Log.d(TAG, e);
            return null;
        }
    }
    /**
     * If encoding throws IOException, the method returns false before any Editor is opened, so an
     * earlier value under the key stays untouched.
     */
    static boolean putObject(Context context, String key, Object input) {
        String hexStr;
        try {
            hexStr = ConvertUtil.hexDump(ConvertUtil.objectToBytes(input));
        } catch (IOException e) {
            Log.d(TAG, e);
            return false;
        }
        SharedPreferences.Editor edit = getEditor(context);
        edit.putString(key, hexStr);
        return edit.commit();
    }

    /**
     * This is the only way to tell a missing key from one holding the default value. The result is
     * also logged at debug level.
     */
    static boolean contains(Context context, String key) {
        boolean contains = getSharedPreference(context).contains(key);
        Log.d(TAG, "contains() " + key + "=" + contains);
        return contains;
    }
}
