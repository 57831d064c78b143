/*
 * Keeps the app's runtime broadcast receivers registered on the context from PSAApp.getContext(),
 * holding each live receiver in a field of one shared instance. Every register method first
 * unregisters any receiver already held in its field, then builds a one-action IntentFilter,
 * creates a fresh receiver and registers it with Context.RECEIVER_EXPORTED. Every unregister
 * method does nothing when its field is null, and clears the field once it unregisters.
 * registerReceiver and unregisterReceiver call the single methods as a group, and SDK checks
 * choose which scan-result receiver a device gets. Unregistering has to go through the same
 * instance that registered, because only these fields hold the receivers.
 */
package jp.ne.wi2.psa.background.service;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.background.receiver.NetworkStateChangeReceiver;
import jp.ne.wi2.psa.background.receiver.SuggestionReceiver;
import jp.ne.wi2.psa.background.receiver.WifiScanResultReceiver;
import jp.ne.wi2.psa.background.receiver.WifiScanResultSuggestionReceiver;
import jp.ne.wi2.psa.background.receiver.WifiSwitchStateReceiver;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;

public class ReceiverRegistService {

    /**
     * Created when the class loads and always returned by getInstance, so every caller in the
     * process shares the receiver fields below.
     */
    private static ReceiverRegistService instance = new ReceiverRegistService();

    public static ReceiverRegistService getInstance() {
        return instance;
    }

    // レシーバーインスタンス
    private NetworkStateChangeReceiver networkStateChangeReceiver;
    private WifiSwitchStateReceiver wifiSwitchStateReceiver;
    /**
     * Holds a WifiScanResultReceiver below Android Q, or a WifiScanResultSuggestionReceiver on Q
     * and above. Both register paths and both unregister paths use this one field, and their
     * opposite SDK checks keep them from acting on the same device.
     */
    private WifiScanResultReceiver wifiScanResultReceiver;
    private SuggestionReceiver suggestionReceiver;

    private static String LOG_TAG = "ReceiverRegistService";

    // ネットワーク状態変化 のレシーバーの登録解除
    public void unregisterNetworkStateChangeReceiver() {
        // Returns without doing anything when no receiver is held, so a repeated call, or a call
        // before any registration, does nothing.
        if(null != networkStateChangeReceiver) {
            try {
                PSAApp.getContext().unregisterReceiver(networkStateChangeReceiver);
            } catch(Exception e) {
                // Any exception from unregisterReceiver is logged and swallowed, for example
                // IllegalArgumentException when the receiver is not registered. The field is still
                // cleared below, so the next register call starts fresh.
                Log.w(LOG_TAG, "レシーバ解除時例外", e);
            }
            networkStateChangeReceiver = null;
        }
    }

    // ネットワーク状態変化 のレシーバーの登録
    public void registerNetworkStateChangeReceiver() {
        // 登録済みの場合は、登録解除を実行
        if(null != networkStateChangeReceiver) {
            // Unregistering first means a repeated call replaces the receiver, rather than leaving
            // the old one registered for CONNECTIVITY_ACTION next to the new one.
            unregisterNetworkStateChangeReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // ネットワーク状態変化
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        //　レシーバーのインスタンス生成
        networkStateChangeReceiver = new NetworkStateChangeReceiver();
        // レシーバーの登録
        PSAApp.getContext().registerReceiver(networkStateChangeReceiver, filter, Context.RECEIVER_EXPORTED);
        Log.d(LOG_TAG, "レシーバー登録: NetworkStateChangeReceiver");
    }

    // WifiScanResults のレシーバの解除
    public void unregisterWifiScanResultReceiver() {
        // Does nothing from Android Q on, so it never touches a suggestion-version receiver held
        // in the shared field; unregisterWifiScanResultSuggestionReceiver handles that case.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
        if(null != wifiScanResultReceiver) {
            try {
                PSAApp.getContext().unregisterReceiver(wifiScanResultReceiver);
            } catch(Exception e) {
                Log.w(LOG_TAG, "レシーバ解除時例外", e);
            }
            wifiScanResultReceiver = null;
        }
    }

    // WifiScanResults のレシーバの登録
    public void registerWifiScanResultReceiver() {
        // Runs below Q only; on Q and above, registerWifiScanResultSuggestionReceiver fills the
        // scan-result field instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return;
        // 登録済みの場合は、登録解除を実行
        if(null != wifiScanResultReceiver) {
            unregisterWifiScanResultReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // スキャン結果取得
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        //　レシーバーのインスタンス生成
        wifiScanResultReceiver = new WifiScanResultReceiver();
        // レシーバーの登録
        PSAApp.getContext().registerReceiver(wifiScanResultReceiver,filter, Context.RECEIVER_EXPORTED);
        Log.d(LOG_TAG, "レシーバー登録: WifiScanResultReceiver");
    }

    // WifiScanResults のレシーバの解除（Suggestion版）
    public void unregisterWifiScanResultSuggestionReceiver() {
        // The opposite of the check in unregisterWifiScanResultReceiver: this runs only on Q and
        // above, so on any one device exactly one of the two unregister methods acts on the field.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if(null != wifiScanResultReceiver) {
            try {
                PSAApp.getContext().unregisterReceiver(wifiScanResultReceiver);
            } catch(Exception e) {
                Log.w(LOG_TAG, "Suggestion レシーバ解除時例外", e);
            }
            wifiScanResultReceiver = null;
        }
    }

    // WifiScanResults のレシーバの登録（Suggestion版）
    public void registerWifiScanResultSuggestionReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        // 登録済みの場合は、登録解除を実行
        if(null != wifiScanResultReceiver) {
            unregisterWifiScanResultSuggestionReceiver();
        }
        // The receiver created below is stored in the field declared as WifiScanResultReceiver, so
        // WifiScanResultSuggestionReceiver must stay assignable to that type.
        // isRegisterWifiScanResultReceiver counts it as registered.
        IntentFilter filter = new IntentFilter();
        // スキャン結果取得
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        //　レシーバーのインスタンス生成
        wifiScanResultReceiver = new WifiScanResultSuggestionReceiver();
        // レシーバーの登録
        PSAApp.getContext().registerReceiver(wifiScanResultReceiver,filter, Context.RECEIVER_EXPORTED);
        Log.d(LOG_TAG, "レシーバー登録: WifiScanResultSuggestionReceiver");
    }

    // Wifi状態 のレシーバの解除
    public void unregisterWifiSwitchStateReceiver() {
        if(null != wifiSwitchStateReceiver) {
            try {
                PSAApp.getContext().unregisterReceiver(wifiSwitchStateReceiver);
            } catch (IllegalArgumentException e) {
                // Only IllegalArgumentException is caught here. Any other exception propagates and
                // leaves the field set, unlike the network and scan-result methods, which catch
                // Exception.
                Log.w(LOG_TAG, "レシーバ解除時例外", e);
            }
            wifiSwitchStateReceiver = null;
        }
    }

    // Wifi状態 のレシーバの登録
    public void registerWifiSwitchStateReceiver() {
        // 登録済みの場合は、登録解除を実行
        if(null != wifiSwitchStateReceiver) {
            unregisterWifiSwitchStateReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Wifi状態変化
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        //　レシーバーのインスタンス生成
        wifiSwitchStateReceiver = new WifiSwitchStateReceiver();
        // レシーバーの登録
        PSAApp.getContext().registerReceiver(wifiSwitchStateReceiver,filter, Context.RECEIVER_EXPORTED);
        Log.d(LOG_TAG, "レシーバー登録: WifiSwitchStateReceiver");
    }

    // 全てのレシーバの登録
    public void registerReceiver() {
        // ネットワーク状態変化は登録
        registerNetworkStateChangeReceiver();
        // Wifi状態変化は登録
        registerWifiSwitchStateReceiver();
        // Worked case with both conditions true: below Q only WifiScanResultReceiver is added,
        // because the other two calls return at their SDK checks. On Q or later,
        // SuggestionReceiver and WifiScanResultSuggestionReceiver are added. If either condition
        // fails, only the network-state and Wi-Fi-state receivers are registered.
        if (!DeviceUtil.isIgnoringSuggestionManufacturer() && FringeSettings.useFringeSettings()) {
            registerSuggestionReceiver();
            // 設定に応じて、WifiScanResults用のレシーバの登録
            registerWifiScanResultReceiver();
            registerWifiScanResultSuggestionReceiver();
        }
    }

    // 全てのレシーバの登録解除
    public void unregisterReceiver() {
        // Calls every unregister method whatever registerReceiver chose, because each one is a
        // no-op when its field is null or its SDK check does not match.
        Log.d(LOG_TAG, "レシーバー解除: 全て");
        // ネットワーク状態変化 のレシーバーの登録解除
        unregisterNetworkStateChangeReceiver();
        // Suggestion接続後レシーバ解除
        unregisterSuggestionReceiver();
        // WifiScanResults のレシーバの解除
        unregisterWifiScanResultReceiver();
        // WifiScanResults のレシーバの解除（Suggestion版）
        unregisterWifiScanResultSuggestionReceiver();
        // Wifi状態 のレシーバの解除
        unregisterWifiSwitchStateReceiver();
    }

    // Suggestion接続後レシーバの登録
    public void registerSuggestionReceiver() {
        // WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION was added in API 29 (Q), so
        // this receiver is skipped entirely on earlier versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        // 登録済みの場合は、登録解除を実行
        if(null != suggestionReceiver) {
            unregisterSuggestionReceiver();
        }
        IntentFilter filter = new IntentFilter();
        // Suggestion接続後の通知
        filter.addAction(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION);
        //　レシーバーのインスタンス生成
        suggestionReceiver = new SuggestionReceiver();
        // レシーバーの登録
        PSAApp.getContext().registerReceiver(suggestionReceiver,filter, Context.RECEIVER_EXPORTED);
        Log.d(LOG_TAG, "レシーバー登録: SuggestionPostConnectionReceiver");
    }

    // Suggestion接続後レシーバの登録解除
    public void unregisterSuggestionReceiver() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return;
        if(null != suggestionReceiver) {
            try {
                PSAApp.getContext().unregisterReceiver(suggestionReceiver);
            } catch(IllegalArgumentException e) {
                Log.w(LOG_TAG, "レシーバ解除時例外", e);
            }
            suggestionReceiver = null;
        }
    }

    /**
     * True when either scan-result variant is held, since both share wifiScanResultReceiver.
     */
    public boolean isRegisterWifiScanResultReceiver () {
        if (wifiScanResultReceiver == null)
            return false;
        return true;
    }
}
