/*
 * Reads account and contract flags from the app's default SharedPreferences on every call, with no
 * caching, so each result reflects the value last written under SERVICE_ID, ACCOUNT_STATUS,
 * REQUEST_PAY, DEVICE_ID or ACCOUNT_IS_PASSWORD. When a key is missing, the supplied default (0,
 * "0" or "") is used, which makes every check against a literal value return false.
 */
package jp.ne.wi2.psa.common.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.consts.Consts;

public class AccountUtil {
    /**
     * サービスID 1 の契約状態判定
     * @return サービスID 1 の契約アカウントの場合trueを返す
     */
    public static boolean isJComAccount() {
        // SERVICE_ID is read as an int, so it must have been stored with putInt; a value stored as
        // another type makes getInt throw ClassCastException.
        return PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("SERVICE_ID", 0) == 1;
    }

    /**
     * サービスID 2 の契約状態判定
     * @return サービスID 2 の契約アカウントの場合trueを返す
     */
    public static boolean isBicSimAccount() {
        return PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("SERVICE_ID", 0) == 2;
    }

    /**
     * 自社サービス契約状態判定
     * @return 自社サービス契約アカウントの場合trueを返す
     */
    public static boolean isWi2Account() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        return Consts.ServiceId.Wi2.intValue() == preferences.getInt("SERVICE_ID", 0);
    }

    /**
     * トライアルスペック
     * @return トライアル加入アカウントの場合trueを返す
     */
    public static boolean isTrialAccount() {
        // ACCOUNT_STATUS is stored as a String, unlike SERVICE_ID. Calling equals on the literal
        // means the comparison holds only for exactly "2".
        return "2".equals(PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getString("ACCOUNT_STATUS", "0"));
    }

    /**
     * 無料会員スペック
     * @return 無料会員加入アカウントの場合trueを返す
     */
    public static boolean isFreeAccount() {
        return "3".equals(PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getString("ACCOUNT_STATUS", "0"));
    }

    /**
     * シングルプランスペック
     * @return シングルプラン加入アカウントの場合trueを返す
     */
    public static boolean isSinglePlanAccount() {
        // REQUEST_PAY is read as an int and matches only the value 4.
        return 4 == PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("REQUEST_PAY", 0);
    }

    /**
     * デバイスID取得
     * @return デバイスID
     */
    public static String getDeviceId() {
        // Returns "" instead of null when no device ID has been saved.
        return PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getString("DEVICE_ID", "");
    }

    /**
     * パスワード判定
     * @return パスワード設定済みの場合trueを返す
     */
    public static boolean isPassword() {
        // Only the stored int 1 counts as set; 0 or any other value returns false.
        return PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("ACCOUNT_IS_PASSWORD", 0) == 1;
    }
}
