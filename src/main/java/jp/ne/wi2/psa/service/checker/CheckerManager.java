/*
 * Forwards app and Wi-Fi lifecycle events to KLoP2Manager and logs each returned result code.
 * Connection timing rests on shared state: wifiConnecting records the SSID and start time,
 * wifiConnected reports the elapsed seconds and hands the network over to disconnect tracking, and
 * wifiDisconnecting or wifiDisconnected supply and report the network that was left. Wi-Fi connect
 * and disconnect notices are sent only while an account user id is set.
 */
package jp.ne.wi2.psa.service.checker;

import android.net.wifi.WifiInfo;
import android.os.Build;
import android.util.Pair;

import com.lanretix.android.klop2.KLoP2Manager;

import java.util.Date;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.WifiUtil;

public class CheckerManager {
    private final static String LOG_TAG = CheckerManager.class.getSimpleName();

    private static CheckerManager instance = new CheckerManager();
    /**
     * SSID without quotes plus the time the connection attempt was first seen; null when no
     * attempt is pending.
     */
    private Pair<String, Date> connectWiFiInfo;
    private WifiInfo disconnectWifiInfo;

    private CheckerManager() { }

    public static CheckerManager getInstance() {
        return instance;
    }

    public void initLib() {
        Log.d(LOG_TAG, "init : ");
        KLoP2Manager.init(PSAApp.getContext(), false, null);
    }

    public void noticeApplicationLaunched() {
        Log.d(LOG_TAG, "noticeApplicationLaunched : ");
        ResultLog(KLoP2Manager.noticeApplicationLaunched());
    }

    public void setUserId(String userId) {
        Log.d(LOG_TAG, "setUserId : " + userId);
        ResultLog(KLoP2Manager.setUserId(userId));
    }

    public void clearUserId() {
        Log.d(LOG_TAG, "clearUserId : ");
        setUserAgreementStatus(false);
        ResultLog(KLoP2Manager.clearUserId());
    }

    public void setUserAgreementStatus(boolean status) {
        Log.d(LOG_TAG, "setUserAgreementStatus : " + status);
        ResultLog(KLoP2Manager.setUserAgreement(status));
    }

    public void setForegroundServiceStatus(boolean status) {
        Log.d(LOG_TAG, "setForegroundServiceStatus : " + status);
        ResultLog(KLoP2Manager.setForegroundServiceStatus(status));
    }

    public void wifiConnecting(WifiInfo wifiInfo) {
        if (wifiInfo == null) return;
        // Only a new SSID resets the record, so repeated calls for the same network keep the first
        // timestamp and the reported time covers the whole attempt.
        if (connectWiFiInfo == null || !WifiUtil.equalsIgnoreQuote(connectWiFiInfo.first, wifiInfo.getSSID())) {
            connectWiFiInfo = Pair.create(WifiUtil.trimQuote(wifiInfo.getSSID()), new Date());
            Log.d(LOG_TAG, "wifiConnecting : " + wifiInfo.getSSID() + " : " + wifiInfo.getBSSID());
        }
    }

    public void wifiConnected(WifiInfo wifiInfo) {
        if (MyStatus.getInstance().getAccountUserId().isEmpty() ||
                wifiInfo == null ||
                wifiInfo.getSSID().isEmpty())
            return ;

        String ssid = WifiUtil.trimQuote(wifiInfo.getSSID());
        String bssid = wifiInfo.getBSSID();

        // Without a prior wifiConnecting record nothing is reported, and the record is cleared
        // afterwards so each attempt is reported once.
        if (connectWiFiInfo != null) {
            Date date = new Date();
            long lastTime = date.getTime() - connectWiFiInfo.second.getTime();
            // lastTime/100 is long division, so the value is truncated to tenths of a second: 2345
            // ms gives 23, then 2.3, sent as "2.3".
            double customValue = Math.floor(lastTime/100)/10;
            Log.d(LOG_TAG, "wifiConnected : " + ssid + " : " + bssid + " : " + String.format("%.1f",customValue) + " : " + lastTime);
            ResultLog(KLoP2Manager.noticeWifiConnected(ssid, bssid, String.format("%.1f",customValue)));
            connectWiFiInfo = null;
            // Remembered so wifiDisconnected can report this network even if wifiDisconnecting is
            // never called.
            disconnectWifiInfo = wifiInfo;
        }
    }

    public void wifiDisconnecting(WifiInfo wifiInfo) {
        Log.d(LOG_TAG, "wifiDisconnecting :" + wifiInfo.getSSID());
        disconnectWifiInfo = wifiInfo;
    }

    public void wifiDisconnected() {
        if (!MyStatus.getInstance().getAccountUserId().isEmpty())
        {
            // Each stored network is reported at most once, since the field is cleared after the
            // notice.
            if (disconnectWifiInfo == null || disconnectWifiInfo.getSSID().isEmpty()) return;
            String ssid = WifiUtil.trimQuote(disconnectWifiInfo.getSSID());
            Log.d(LOG_TAG, "wifiDisconnected : " + disconnectWifiInfo.getSSID() + " : " + disconnectWifiInfo.getBSSID() + " : " + disconnectWifiInfo.getRssi());
            ResultLog(KLoP2Manager.noticeWifiDisconnected(ssid, disconnectWifiInfo.getBSSID(), disconnectWifiInfo.getRssi()));
            disconnectWifiInfo = null;
        }
    }

    public boolean canUseScheduleExactAlarms(){
        // Below API level 34 exact alarms need no check here and are treated as allowed.
        if (Build.VERSION.SDK_INT < 34) return true;
            return DeviceUtil.canScheduleExactAlarms(PSAApp.getContext());
    }


    /**
     * Maps the library codes 0 to 3 to their names for the log; any other value logs as XXX.
     */
    private void ResultLog(int code) {
        switch (code) {
            case 0:
                Log.d(LOG_TAG, "result code : KLOP2MANAGER_SUCCESS");
                break;
            case 1:
                Log.d(LOG_TAG, "result code : KLOP2MANAGER_PARAM_ERROR");
                break;
            case 2:
                Log.d(LOG_TAG, "result code : KLOP2MANAGER_UNSUPPORTED");
                break;
            case 3:
                Log.d(LOG_TAG, "result code : KLOP2MANAGER_FAILED");
                break;
            default:
                Log.d(LOG_TAG, "result code : XXX");
                break;
        }
    }
}
