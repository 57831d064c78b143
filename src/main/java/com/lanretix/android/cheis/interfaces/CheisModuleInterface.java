/*
 * Turns calls from the host module framework into broadcasts and preference reads for this app.
 * init() must run first because it stores the context that every other method needs. Before init()
 * has run, each setter and notice method except noticeApplicationLaunched returns 3, and
 * getUserAgreement returns false. Once the context exists, each setter sends a broadcast limited
 * to this app's own package. Agreement, foreground status and user ID changes are also mirrored
 * through DebugIntent. Reads and the family policy go straight to SharedPreferencesUtils, and
 * successful calls return 0.
 */
package com.lanretix.android.cheis.interfaces;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.receiver.ForegroundServiceStatusReceiver;
import com.lanretix.android.cheis.receiver.UserAgreementStatusReceiver;
import com.lanretix.android.cheis.receiver.UserIdReceiver;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.module.ModuleIFBase;

public class CheisModuleInterface extends ModuleIFBase {
    /**
     * Set only by init(). Every other method checks it for null before using it.
     */
    private Context mContext;
    private static final String LOG_TAG = "CheisModuleInterface";

    @Override
    public void init(Context context, boolean isFwReboot, Notification notification) {
        Log.init(context);
        Log.d(LOG_TAG, "init(): context = " + context);
        mContext = context;
        // Each DebugIntent call in this class fills exactly one of its four trailing slots. init()
        // fills the fourth with true. setUserAgreement fills the first, setForegroundServiceStatus
        // the second, and setUserId and clearUserId the third.
        DebugIntent.sendCheisIfBroadcast(context, null, null, null, true);
    }

    @Override
    public int noticeApplicationLaunched() {
        Log.d(LOG_TAG, "noticeApplicationLaunched(): ");
        // Acknowledges the launch and returns 0 without doing anything else.
        return 0;
    }

    @Override
    public int setUserAgreement(boolean isAgreed) {
        Log.d(LOG_TAG, "setUserAgreementStatus(): " + isAgreed);
        // A null context means init() has not run. The method returns 3 and sends nothing.
        if (mContext == null) {
            Log.d(LOG_TAG, "setUserAgreementStatus(): mContext = null");
            return 3;
        }
        //利用規約状況設定イベント
        Intent intent = new Intent(mContext, UserAgreementStatusReceiver.class);
        intent.setAction("com.lanretix.android.cheis.action.USER_AGREEMENT_STATUS");
        // Naming the receiver class and this package means only this app's own receiver gets the
        // broadcast.
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("com.lanretix.android.cheis.extra.USER_AGREEMENT_STATUS", isAgreed);
        mContext.sendBroadcast(intent);
        // The debug mirror is sent after the real broadcast, with the same value.
        DebugIntent.sendCheisIfBroadcast(mContext, isAgreed, null, null, null);
        return 0;
    }

    @Override
    public boolean getUserAgreement() {
        if (mContext == null) {
            Log.d(LOG_TAG, "getUserAgreement(): mContext = null");
            return false;
        }
        // Reads the persisted status rather than any field here. The result is whatever
        // SharedPreferencesUtils holds, not necessarily the value last passed to setUserAgreement.
        return SharedPreferencesUtils.getUserAgreementStatus(mContext);
    }

    @Override
    public int setForegroundServiceStatus(boolean isForeground) {
        // Log.init is called before the null check, with whatever mContext holds at that moment.
        Log.init(mContext);
        Log.d(LOG_TAG, "setForegroundServiceStatus(): " + isForeground);
        if (mContext == null) {
            Log.d(LOG_TAG, "setForegroundServiceStatus(): mContext = null");
            return 3;
        }
        //フォアグランド状態設定イベント
        Intent intent = new Intent(mContext, ForegroundServiceStatusReceiver.class);
        intent.setAction("com.lanretix.android.cheis.action.FOREGROUND_SERVICE_STATUS");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("com.lanretix.android.cheis.extra.FOREGROUND_SERVICE_STATUS", isForeground);
        mContext.sendBroadcast(intent);
        DebugIntent.sendCheisIfBroadcast(mContext, null, isForeground, null, null);
        return 0;
    }

    @Override
    public int noticeWifiConnected(String ssid, String bssid, String connectedTime) {
        Log.init(mContext);
        Log.d(LOG_TAG, "wifiConnected(): ssid = " + ssid + " bssid = " + bssid + " connectTime = " + connectedTime);
        if (mContext == null) {
            Log.d(LOG_TAG, "noticeWifiConnected(): mContext = null");
            return 3;
        }
        // The Wi-Fi notices use a bare action with only the package set and no receiver class.
        // Unlike the setters, they have no DebugIntent mirror.
        Intent intent = new Intent("com.lanretix.android.checker_android.WIFI_CONNECT");
        intent.setPackage(mContext.getPackageName());
        // The connect and disconnect intents share the SSID and BSSID extra keys. Only the third
        // extra differs.
        intent.putExtra("wifi_connect_ssid", ssid);
        intent.putExtra("wifi_connect_bssid", bssid);
        intent.putExtra("wifi_connect_time", connectedTime);
        mContext.sendBroadcast(intent);
        return 0;
    }

    @Override
    public int noticeWifiDisconnected(String ssid, String bssid, int rssi) {
        Log.init(mContext);
        Log.d(LOG_TAG, "wifiDisconnected(): ssid = " + ssid + " bssid = " + bssid + " disconnectRssi = " + rssi);
        if (mContext == null) {
            Log.d(LOG_TAG, "noticeWifiDisconnected(): mContext = null");
            return 3;
        }
        Intent intent = new Intent("com.lanretix.android.checker_android.WIFI_DISCONNECT");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("wifi_connect_ssid", ssid);
        intent.putExtra("wifi_connect_bssid", bssid);
        // The disconnect RSSI travels as an int extra. The connect time travels as the caller's
        // string, unparsed.
        intent.putExtra("wifi_disconnect_rssi", rssi);
        mContext.sendBroadcast(intent);
        return 0;
    }

    @Override
    public int setUserId(String userId) {
        Log.init(mContext);
        Log.d(LOG_TAG, "setUserId(): userId = " + userId);
        if (mContext == null) {
            Log.d(LOG_TAG, "setUserId(): mContext = null");
            return 3;
        }
        //ユーザーID設定イベント
        Intent intent = new Intent(mContext, UserIdReceiver.class);
        intent.setAction("com.lanretix.android.cheis.action.USER_ID");
        intent.setPackage(mContext.getPackageName());
        intent.putExtra("com.lanretix.android.cheis.extra.USER_ID", userId);
        mContext.sendBroadcast(intent);
        DebugIntent.sendCheisIfBroadcast(mContext, null, null, userId, null);
        return 0;
    }

    @Override
    public int clearUserId() {
        Log.init(mContext);
        Log.d(LOG_TAG, "clearUserId()");
        if (mContext == null) {
            Log.d(LOG_TAG, "clearUserId(): mContext = null");
            return 3;
        }
        //ユーザーIDクリアイベント
        Intent intent = new Intent(mContext, UserIdReceiver.class);
        intent.setAction("com.lanretix.android.cheis.action.USER_ID");
        intent.setPackage(mContext.getPackageName());
        // Clearing reuses the USER_ID action and extra key with an empty value. UserIdReceiver
        // therefore handles set and clear through one action.
        intent.putExtra("com.lanretix.android.cheis.extra.USER_ID", "");
        mContext.sendBroadcast(intent);
        DebugIntent.sendCheisIfBroadcast(mContext, null, null, "", null);
        return 0;
    }

    @Override
    public int setFamilyPolicy(int policyFlag) {
        Log.init(mContext);
        Log.d(LOG_TAG, "setFamilyPolicy(): type = " + policyFlag);
        if (mContext == null) {
            return 3;
        }

        // The policy flag is stored as given, with no broadcast and no range check.
        SharedPreferencesUtils.setFamilyPolicy(mContext, policyFlag);
        return 0;
    }

    @Override
    public String getModuleInfo() {
        // Example result: "Cheis, com.lanretix.android.cheis, 55.04.10, agreement = true".
        String info = "Cheis, com.lanretix.android.cheis, 55.04.10, ";
        // getUserAgreement is consulted only once a context exists. Before init() the text says
        // "before init." instead.
        if (mContext != null) {
            info += "agreement = " + getUserAgreement();
        } else {
            info += "agreement = before init.";
        }
        return info;
    }

}
