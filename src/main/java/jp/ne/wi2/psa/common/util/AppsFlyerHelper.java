/*
 * Sends app lifecycle events to the AppsFlyer SDK through AppsFlyerLib.logEvent, building a fresh
 * parameter map for each call. The first-boot event sends an empty map. The boot, registration,
 * login and unregister events attach the saved user ID under "user_id", which getUserId reads from
 * default SharedPreferences at the moment the event is sent.
 */
package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.appsflyer.AppsFlyerLib;

import java.util.HashMap;
import java.util.Map;

import jp.ne.wi2.psa.PSAApp;

public class AppsFlyerHelper {

    /**
     * 初回起動イベント
     * @param context コンテキスト
     */
    public static void trackEventForFirstBoot(Context context) {
        //セットパラメータ作成
        Map<String, Object> params = new HashMap<>();
        //イベント発行
        AppsFlyerLib.getInstance().logEvent(context, "af_firstboot", params);
    }

    /**
     * 起動イベント
     * @param context コンテキスト
     */
    public static void trackEventForBoot(Context context) {
        //セットパラメータ作成
        Map<String, Object> params = new HashMap<>();
        // The user ID is read when the event is logged, so an event sent before ACCOUNT_USER_ID is
        // saved carries "".
        params.put("user_id", getUserId());
        //イベント発行
        AppsFlyerLib.getInstance().logEvent(context, "af_boot", params);
    }

    /**
     * 登録完了イベント
     * @param context コンテキスト
     */
    public static void trackEventForRegistration(Context context) {
        //セットパラメータ作成
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", getUserId());
        //イベント発行
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_registration", params);
    }

    /**
     * ログインイベント
     * @param context コンテキスト
     */
    public static void trackEventForLogin(Context context) {
        //セットパラメータ作成
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", getUserId());
        //イベント発行
        AppsFlyerLib.getInstance().logEvent(context, "af_login", params);
    }

    /**
     * 解約完了イベント
     * @param context コンテキスト
     */
    public static void trackEventForUnregister(Context context) {
        //セットパラメータ作成
        Map<String, Object> params = new HashMap<>();
        params.put("user_id", getUserId());
        //イベント発行
        AppsFlyerLib.getInstance().logEvent(context, "af_complete_unregister", params);
    }

    /**
     * Reads preferences through PSAApp's application context rather than the context passed to the
     * track methods, so it works the same whichever caller supplies the context.
     */
    private static String getUserId() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
        // Returns "" when no user ID has been saved, so "user_id" is always present in the map but
        // may be empty.
        return pref.getString("ACCOUNT_USER_ID", "");
    }
}
