/*
 * Sends the current Wi-Fi SSID and a VPN session IP to a server API (TMS) and retries failed calls
 * a limited number of times. connectTms checks the login state and the IP, stores both values,
 * enables retry and calls connect. The callback from connect either clears the retry state on
 * success or schedules another attempt one second later.
 */
package jp.ne.wi2.psa.service.vpn;

import android.os.Handler;
import android.os.Looper;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.facade.dto.wifi.ConnectTmsDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;

import org.json.JSONObject;

public class TMSManager {

    private static final String LOG_TAG = "TMSManager";

    static TMSManager instance;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized TMSManager getInstance() {
        if (instance == null) {
            instance = new TMSManager();
        }
        return instance;
    }

    /** 接続中のSSID */
    private String connectSsid = "";
    /** 接続してるVPNセッションのIP */
    private String connectIp = "";

    /** リトライ判定 */
    private boolean tmsRetry = false;

    /** リトライ回数*/
    private int retryCount = 0;

    /**
     * Makes no API call when there is no access token, when the user is not logged in, or when
     * vpnIp is blank. In those cases the stored SSID and IP keep their previous values, because
     * they are assigned only after every check passes.
     */
    public void connectTms(String vpnIp) {
        if (StringUtil.isBlank(MyStatus.getInstance().getAccessToken()) || MyStatus.getInstance().isNotLoggedIn()) {
            Log.d(LOG_TAG, "Not set access token Or Not logged in");
            return;
        }

        String ssid = WifiUtil.getNowSSID();

        Log.d(LOG_TAG, String.format("Connect TMS SSID=%s IP=%s", ssid, vpnIp));

        if (StringUtil.isBlank(vpnIp)) {
            Log.e(LOG_TAG, "Connect TMS IP is blank (" + ssid + ")");
            return;
        }
        connectIp = vpnIp;
        connectSsid = ssid;

        // Enables retries for this request; the flag stays true until a success or the retry limit
        // clears it.
        tmsRetry = true;

        connect();
    }

    /**
     * TMSにコネクトするAPIを実行
     */
    private void connect() {
        Log.d(LOG_TAG, "Try to Connect TMS ->" + connectSsid + " IP:" + connectIp);
        // Each attempt, including retries, sends the stored connectIp and connectSsid, so a later
        // connectTms call changes what pending retries send.
        ApiAccessorImpl.getInstance().callPutConnectTms(new ConnectTmsDto(connectIp, connectSsid), new MainThreadCallback() {
            @Override
            public void onFail(final Exception e) {
                // With retryCount starting at 0, the first and second failures each schedule a
                // retry and the third gives up, so at most three calls are made. A connectTms call
                // made while retries are still pending keeps the current count.
                Log.w(LOG_TAG, "tms connect error > " + e.getMessage(), e);
                // エラー系リトライ行う
                if (tmsRetry) {
                    // リトライが有効の場合だけ
                    retryCount++;
                    // 上限回数まで自動リトライ
                    if (retryCount < 3) {
                        Log.w(LOG_TAG, "tms connect call retry > " + retryCount);
                        // onFail runs on the main thread, so the wait is a delayed post, not a sleep.
                        new Handler(Looper.getMainLooper()).postDelayed(this::reCallRequest, 1000); // 次の自動リトライまで1000ms待つ
                    } else {
                        Log.w(LOG_TAG, "tms connect give up retry > " + retryCount);
                        // リトライカウントを0にして終了する
                        retryCount = 0;
                        // リトライしない
                        tmsRetry = false;
                    }
                }
            }

            // Resets the retry state so the next connectTms starts with a full retry budget.
            @Override
            public void onSuccess(final JSONObject json) {
                // リトライはしない
                tmsRetry = false;
                // リトライカウント0に戻す
                retryCount = 0;
            }
        });
    }
}
