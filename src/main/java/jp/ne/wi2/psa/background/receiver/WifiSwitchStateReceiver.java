/*
 * Reacts to the Wi-Fi switch being turned on or off. When Wi-Fi is disabled it clears the switch
 * flag in CheckProc and unregisters the three scan and suggestion receivers through
 * ReceiverRegistService. When Wi-Fi is enabled it sets that flag and registers the receivers, but
 * only if the device maker is not on the ignore list and distribution settings are in use. While
 * Wi-Fi is still disabling, it hands the current connection info to CheckerManager.
 */
package jp.ne.wi2.psa.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.background.service.ReceiverRegistService;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.CheckProc;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.checker.CheckerManager;

/**
 *  Wi-Fi機能の状態が変化した際のレシーバ(動的にレシーバ登録・解除)
 */
public class WifiSwitchStateReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = WifiSwitchStateReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
            // A missing extra reads as WIFI_STATE_UNKNOWN, which matches none of the branches
            // below, so such a broadcast only logs.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
            int previousState = intent.getIntExtra(WifiManager.EXTRA_PREVIOUS_WIFI_STATE,WifiManager.WIFI_STATE_UNKNOWN);
            Log.d(LOG_TAG, String.format("onReceive state:%s previousState:%s", state, previousState));
            //WiFi機能状態管理テーブル取得
            CheckProc c = CheckProc.getInstace();
            //WiFi機能が有効・無効かチェック
            //無効（WifiManager.WIFI_STATE_DISABLED）の場合
            if(WifiManager.WIFI_STATE_DISABLED == state) {
                // This is one of the flags WifiScanResultSuggestionReceiver checks first; while it
                // is true, that receiver returns early.
                c.setWifiSwitchStateChangeReceiver(false);
                ReceiverRegistService.getInstance().unregisterSuggestionReceiver();
                ReceiverRegistService.getInstance().unregisterWifiScanResultReceiver();
                ReceiverRegistService.getInstance().unregisterWifiScanResultSuggestionReceiver();
            } else if(WifiManager.WIFI_STATE_ENABLED == state) {
                //有効（WifiManager.WIFI_STATE_ENABLED）の場合
                c.setWifiSwitchStateChangeReceiver(true);
                // The switch flag is set even when this condition fails, so the receivers can stay
                // unregistered while the flag reads true.
                if (!DeviceUtil.isIgnoringSuggestionManufacturer()
                        && FringeSettings.useFringeSettings()) {
                    ReceiverRegistService.getInstance().registerSuggestionReceiver();
                    ReceiverRegistService.getInstance().registerWifiScanResultReceiver();
                    ReceiverRegistService.getInstance().registerWifiScanResultSuggestionReceiver();
                }
            }

            // This sits outside the if/else because DISABLING comes before DISABLED, and the
            // connection info is read while Wi-Fi is still turning off.
            if (state == WifiManager.WIFI_STATE_DISABLING) {
                // wifi OFF
                WifiManager wifiManager = WifiUtil.getWifiManager(PSAApp.getContext());
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();

                CheckerManager manager = CheckerManager.getInstance();
                manager.wifiDisconnecting(wifiInfo);
            }
        }
    }
}
