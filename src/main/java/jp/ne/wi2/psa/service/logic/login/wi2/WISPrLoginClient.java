/*
 * Performs a WISPr hotspot login for one SSID, using the Wi-Fi user name and password kept in the
 * default shared preferences. login reads the credentials and returns false without any network
 * call when either is blank; otherwise wisprLogin builds a property map (context, user agent, SSID
 * list, two timeouts), gets an AuthClient from the factory for the stored SSID and runs the login
 * with a LoginParameter. A busy flag guarded by the instance lock makes an overlapping call on the
 * same object return false instead of starting a second login.
 */
package jp.ne.wi2.psa.service.logic.login.wi2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.client.base.AuthClient;
import jp.ne.wi2.i2.auth.wispr.client.FixedAndroidWISPrAuthClientFactory;
import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.PackageUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;

/**
 * Wi2 + WISPr 認証ロジッククラス
 *
 */
public class WISPrLoginClient {

    /** ログタグ */
    private static final String LOG_TAG = "WISPrLoginClient";

    /** コンテキスト */
    private final Context context;

    /** ssid */
    private final String ssid;

    /** Wispr Login実行中か */
    private boolean nowWisprLogin = false;

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     * @param ssid SSID
     */
    public WISPrLoginClient(Context context, String ssid) {
        this.context = context;

        // 引用符は除去
        this.ssid = WifiUtil.trimQuote(ssid);
    }

    /**
     * WISPr認証
     *
     * @param wisprLoginCount 認証回数
     * @return 認証成否trueでsuccess
     */
    public boolean login(int wisprLoginCount) {

        // 認証情報の用意
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        String userName = sp.getString("WIFI_USERNAME", "");
        String password = sp.getString("WIFI_PASSWORD", "");

        // The log line carries the user name but not the password.
        Log.d(LOG_TAG, "execWisprLogin proc : " + userName);

        // Both stored values must be non-blank; if either is missing the login is abandoned and
        // false is returned, the same result a failed authentication gives.
        if (StringUtil.isNotBlank(userName) && StringUtil.isNotBlank(password)) {
            // WISPr認証
            return wisprLogin(userName, password, wisprLoginCount);
        } else {
            Log.d(LOG_TAG, " Wispr中断, User/PW");
            return false;
        }
    }

    /**
     * WISPr認証実施
     *
     * @param userName ユーザ名
     * @param password パスワード
     * @param wisprLoginCount 認証回数
     * @return 認証成否trueでsuccess
     */
    private boolean wisprLogin(String userName, String password, int wisprLoginCount) {

        // 実行中の多重ログインは行わない
        synchronized (this) {
            // A login already running on this instance makes this call return false at once rather
            // than wait for that login's result.
            if (nowWisprLogin) {
                return false;
            }

            // The check and the set happen under one lock so two threads cannot both pass; the
            // lock is released before the network call so it is not held while waiting.
            nowWisprLogin = true;
        }

        // The factory reads its settings from this map; both timeouts are 5000, and ssidList hands
        // it several SSID names as one comma-separated string.
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("android.content.Context", context);
        props.put("userAgent", PackageUtil.getWi2APUserAgent());
        props.put("ssidList", "Wi2,Wi2_free,wifi_square,Wi2premium,0000Wi2,Wi2_club,Wi2premium_club");
        props.put("connectionTimeout", 5000);
        props.put("socketTimeout", 5000);

        // 認証クライアント取得
        FixedAndroidWISPrAuthClientFactory factory = new FixedAndroidWISPrAuthClientFactory(props, ResourceUtil.getString(R.string.check_reachable_domain));
        AuthClient client = factory.getAuthClient(ssid, LoginParameter.class);

        LoginParameter param = new LoginParameter(userName, password);

        boolean isWisprLogin = false;
        try {

            // ログイン実施
            isWisprLogin = client.login(param);

        } catch (Exception e) {
            // Any exception from the login is only logged, leaving isWisprLogin at false.
            Log.d(LOG_TAG, e.getMessage(), e);
        }

        synchronized (this) {
            // The busy flag is cleared after both success and a caught failure so that later calls
            // on this instance can log in again.
            nowWisprLogin = false;
        }

        return isWisprLogin;
    }

}
