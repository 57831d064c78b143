/*
 * Watches the signal strength of the current Wi-Fi connection and drops the network when it stays
 * weak. startRssiInspection checks the weak-network setting, the device, the manual-join state and
 * that the connected SSID passes WifiUtil.isSavedNetwork. It then starts a timer that samples RSSI
 * every 200 ms into a shared list. Every fifth sample, rssiInspection averages the list and
 * compares it with the configured border. Below the border, the timer is stopped and disconnect
 * tears the connection down: through WifiNetworkSuggestionManager on API 30 and later, or by
 * disconnecting and removing matching saved configurations on older releases. The timer, sample
 * list and counter are static and are touched only under the class lock.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.WifiUtil;

/**
 * 電波強度監視ロジック
 */
public class RssiInspection {
    private static final String LOG_TAG = "RssiInspection";
    // 監視間隔(ミリ秒)
    private static final int InspectionTime = 200;
    // 監視回数
    private static final int INSPECTION_COUNT = 5;

    // 監視タイマー
    private static Timer inspectionTimer;
    // 監視値
    private static ArrayList<Integer> rssiArray = new ArrayList<>();
    // 監視回数
    private static int inspectionCount = 0;

    /**
     * 強電波監視開始.
     */
    public static synchronized void startRssiInspection() {

        // 低速ネットワーク対策機能「強電波」の切断が許可されていない
        if (!FringeSettings.checkWeakNetworkConnect()) {
            // Each rejection path also stops any running timer, so monitoring started earlier does
            // not keep sampling once a check fails.
            stopRssiInspection();
            return;
        }
        // 低速ネットワーク対策機能「強電波」を受け付けない端末
        if (DeviceUtil.isIgnoringSuggestionManufacturer()) {
            stopRssiInspection();
            return;
        }
        // 手動接続したネットワークの場合
        if (WifiNetworkSuggestionManager.getInstance().isManualJoin()) {
            Log.d(LOG_TAG, "手動接続のためRSSI監視を停止する");
            stopRssiInspection();
            return;
        }

        WifiManager manager = (WifiManager) PSAApp.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        WifiInfo wifiInfo = manager.getConnectionInfo();

        // The counter and sample list are reset on every call, even when a timer is already
        // running, so a repeated start throws away a partial batch before the early return below
        // keeps the existing timer.
        inspectionCount = 0;
        rssiArray.clear();

        Log.d(LOG_TAG, "startRssiInspection ");
        if (wifiInfo == null) {
            Log.d(LOG_TAG, "stopRssiInspection wifiInfo NULL");
            stopRssiInspection();
            return;
        }
        String connectedSSID = WifiUtil.trimQuote(wifiInfo.getSSID());

        // PSAプロファイルSSID以外は対象外
        if (!WifiUtil.isSavedNetwork(connectedSSID)) {
            Log.d(LOG_TAG, "stopRssiInspection 監視対象外SSID" + connectedSSID);
            stopRssiInspection();
            return;
        }

        // Only one timer exists at a time; a second start while monitoring is active keeps the
        // running task, which goes on using the WifiManager captured when it was created.
        if (inspectionTimer != null) {
            return;
        }
        TimerTask inspectionTask = new TimerTask() {
            @Override
            public void run() {

                // The Timer thread takes the same class lock as the synchronized static methods,
                // so a start or stop cannot clear the list or null the timer halfway through a
                // sample.
                synchronized (RssiInspection.class) {
                    inspectionCount++;

                    WifiInfo wifiInfo = manager.getConnectionInfo();
                    // Losing connection info cancels the timer; the partial batch stays in the
                    // list until the next start clears it.
                    if (null == wifiInfo) {
                        stopRssiInspection();
                    } else {
                        rssiArray.add(wifiInfo.getRssi());

                        // With INSPECTION_COUNT 5 and a 200 ms period starting at once, samples
                        // land at 0, 200, 400, 600 and 800 ms, so the first average is taken about
                        // 800 ms after scheduling and then once per second.
                        if (INSPECTION_COUNT <= inspectionCount) {
                            inspectionCount = 0;

                            rssiInspection(rssiArray);

                            // Clearing after evaluation makes each average cover exactly one batch
                            // of five readings; this runs even when rssiInspection has just
                            // stopped the timer.
                            rssiArray.clear();
                        }
                    }
                }
            }
        };

        inspectionTimer = new Timer();
        inspectionTimer.schedule(inspectionTask, 0, InspectionTime);
    }

    /**
     * 強電波監視停止.
     */
    public static synchronized void stopRssiInspection() {
        Log.d(LOG_TAG, "stopRssiInspection");
        if (null == inspectionTimer) {
            return;
        }

        inspectionTimer.cancel();
        inspectionTimer = null;
    }

    /**
     * WiFi電波強度監視
     *
     * @param rssiArray 電波強度配列
     */
    private static void rssiInspection(ArrayList<Integer> rssiArray) {
        // 低速ネットワーク対策機能「強電波」の切断が許可されていない
        if (!FringeSettings.checkWeakNetworkConnect()) {
            // The setting is checked again on every batch; when it is off, the timer keeps
            // sampling but no disconnect decision is made.
            return;
        }

        WifiManager manager = (WifiManager) PSAApp.getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = manager.getConnectionInfo();

        if (null == wifiInfo) {
            stopRssiInspection();
            return;
        }
        // SSID
        String ssid = WifiUtil.trimQuote(wifiInfo.getSSID());
        // 周波数
        int frequency = wifiInfo.getFrequency();
        // RSSI 平均値
        int rssiAverage = calculateAverage(rssiArray);

        Log.d(LOG_TAG, String.format("SSID: %s Freq: %s RSSI: %s: %s", ssid, frequency, rssiAverage, rssiArray.toString()));

        // 結果チェック
        boolean disconnect = false;
        // Example: samples -70, -72, -75, -71, -73 sum to -361, and -361 / 5 = -72.2 truncates to
        // -72, so a border of -70 disconnects and a border of -75 does not.
        if (isUnderBorderValue(frequency, rssiAverage)) {
            // 電波強度が設定値未満なら切断
            disconnect = true;
        }

        // The timer is stopped before disconnecting, so no later batch can trigger a second
        // disconnect for the same network.
        if (disconnect) {

            // 監視タイマーを止める
            stopRssiInspection();

            boolean result = disconnect(manager, ssid);
            if (result) {
                Log.d(LOG_TAG, String.format("切断: %s Freq: %s RSSI: %s 閾値:%s", ssid, frequency, rssiAverage, FringeSettings.getRssiDisconnectBorder()));
            }
        }
    }


    /**
     * 接続解除
     *
     * @param manager {@link WifiManager}
     * @param ssid    切断対象ssid
     * @return 正常に接続解除されたかboolean
     */
    private static boolean disconnect(WifiManager manager, String ssid) {
        boolean result = true;
        Log.d(LOG_TAG, String.format("RSSIが低下、またはpingタイムアウトしたので切断 SSID: %s", ssid));

        // On API 30 and later, the returned value comes from createSuggestion with false, not from
        // the disconnect call. Before that, it is WifiManager.disconnect's result, and removal
        // outcomes are only logged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 切断
            WifiNetworkSuggestionManager.getInstance().disconnect(manager, ssid);
            // 接続状態クリア
            result = WifiNetworkSuggestionManager.getInstance().createSuggestion(manager, ssid, false);
        } else {
            // 接続解除
            result = manager.disconnect();
            Log.d(LOG_TAG, String.format("disconnectResult: %s", result));
            // ネットワーク削除
            removeNetwork(manager, ssid);
        }
        return result;
    }


    /**
     * 特定のSSIDのネットワーク削除
     *
     * @param manager     {@link WifiManager}
     * @param removeSSIDs 削除対象ssid
     */
    private static void removeNetwork(WifiManager manager, String removeSSIDs) {

        try {

            // A null list means nothing to remove. Any exception in the loop is logged and
            // swallowed, so a failed removal never changes the value disconnect returns.
            List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
            if (configurations == null) {
                return;
            }
            for (WifiConfiguration configuration : configurations) {
                String ssid = WifiUtil.trimQuote(configuration.SSID);
                // Every saved configuration whose unquoted SSID matches is removed, so several
                // entries for one SSID with different BSSIDs all go.
                if (ssid.equals(removeSSIDs)) {
                    boolean result = manager.removeNetwork(configuration.networkId);
                    Log.d(LOG_TAG, String.format("removeResult: %s | %s | %s", result, ssid, configuration.BSSID));
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, String.format("removeNetwork: %s", e.getMessage()));
        }
    }

    /**
     * 出力値より切断なら true<br>国や周波数による判断は行わない
     *
     * @param frequency 周波数
     * @param rssi      電波強度
     * @return 出力値より切断なら true<br>国に開放帯域に対する判断は行わない
     */
    public static boolean isUnderBorderValue(int frequency, int rssi) {
        // The comparison is strict: an average equal to the border keeps the connection, and
        // frequency plays no part in the result.
        return rssi < FringeSettings.getRssiDisconnectBorder();
    }

    /**
     * ピング成功又は失敗の判定をします
     *
     * @return true:timeout、false ping成功
     */
    private static boolean isPingTimeout() {
        // Reachability of the fixed address within 1000 ms counts as success; any exception is
        // logged and counts as a timeout. The elapsed time is logged either way.
        long start;
        long end;
        try {

            boolean isTimeout = false;

            start = System.currentTimeMillis();
            isTimeout = !InetAddress.getByName("8.8.8.8").isReachable(1 * 1000);
            end = System.currentTimeMillis();
            Log.d(LOG_TAG, String.format("Ping時間: %sms", (end - start)));

            return isTimeout;
        } catch (Exception ex) {
            Log.e(LOG_TAG, ex.getMessage());
            return true;
        }
    }

    /**
     * 平均算出
     *
     * @param array 合計対象値
     * @return 平均値
     */
    private static int calculateAverage(List<Integer> array) {
        Integer sum = 0;
        if (!array.isEmpty()) {
            for (Integer x : array) {
                sum += x;
            }
            // The sum is divided as a double and cast back, truncating toward zero; an empty list
            // returns 0 instead of dividing by zero.
            return (int) (sum.doubleValue() / array.size());
        } else {
            return sum;
        }
    }
}
