/*
 * Turns finished Wi-Fi scans into system network suggestions for access points that appear in the
 * distributed SSID list. onReceive filters the broadcast and checks that Wi-Fi is on and that no
 * related receiver is busy, using shared CheckProc flags. It builds access point beans from the
 * scan through inherited helpers, then checks the register-skip preference, the agreement status
 * and the distribution settings. registrationNetworks pairs scanned APs with distributed SSID
 * entries, skips ones already suggested or connected, and submits new suggestions with priorities
 * from getPriority. The CheckProc network-state flag works as a lock: it is set before the list is
 * built and cleared on every later return in onReceive.
 */
package jp.ne.wi2.psa.background.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.background.model.AccessPointBean;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.CheckProc;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkManager;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkSuggestionManager;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkSuggestionState;

/**
 *  SUGGESTION経由のSSID/BSSID登録
 */
public class WifiScanResultSuggestionReceiver extends WifiScanResultReceiver {

    private static final String LOG_TAG = WifiScanResultSuggestionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action returns at once, before any shared flag is read or written.
        if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            return;
        }
        Log.i(LOG_TAG, "onScanResultsAvailable(Suggestion):" + intent.getAction());

        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        CheckProc c = CheckProc.getInstace();

        // With Wi-Fi off the network-state flag is also cleared, so a lock left over from an
        // earlier run cannot block the next scan.
        if (!wifiManager.isWifiEnabled()) {
            Log.d(LOG_TAG, "Wifi設定無効のため処理終了");
            c.setNetworkStateChangeReceiver(false);
            return;
        }
        // 先にNetworkStateChangeReceiverまたはWifiSwitchStateChangeReceiverまたはWifiScanResultSuggestionReceiverのいずれかが走っている場合はすぐ抜ける
        if (c.isNetworkStateChangeReceiver() || c.isWifiSwicthStateChangeReceiver() || c.isWifiScanResultSuggestionReceiver()) {
            // This method sets the suggestion-receiver flag at its end and never clears it, so
            // after one completed run each later broadcast stops here unless other code resets
            // that flag.
            Log.d(LOG_TAG, "Not yet finish scan result proc");
            return;
        }

        List<ScanResult> scanResults = WifiUtil.getScanResults(wifiManager);
        // The run stops only when the scan reports no update and the cached list is empty; stale
        // but non-empty results still go on, for example updated=false with three cached results.
        boolean updateStatus = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
        if (!updateStatus && scanResults.isEmpty()) {
            Log.d(LOG_TAG, "WiFiスキャン失敗");
            return;
        }

        // スキャン終了後、AP情報を取得中のロック
        // NetworkStateChangeReceiverが走っている時には、WifiScanResultSuggestionReceiverが走らないようにまずここに入れる
        c.setNetworkStateChangeReceiver(true);

        // スキャン結果からリストを作成
        ArrayList<AccessPointBean> accessPointList = createAccessPointList(context, scanResults);

        // From here on, each early return must clear the lock set above; with the skip preference
        // true, the access point list just built is discarded.
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SETTING_REGISTER_SKIP", false)) {
            c.setNetworkStateChangeReceiver(false);
            return;
        }

        // Only agreement status 2 lets registration continue; any other value releases the lock
        // and returns.
        int agreementStatus = MyStatus.getInstance().getAgreementStatus();
        // 規約未同意状態
        if (agreementStatus != 2) {
            c.setNetworkStateChangeReceiver(false);
            return;
        }
        // setting画面または、配信情報設定が未取得の場合抜ける
        if (!FringeSettings.useFringeSettings()) {
            c.setNetworkStateChangeReceiver(false);
            return;
        }

        // The inherited flag is set just before checkAccessPointList, which comes from the parent
        // class, so the value is in place for that call.
        isExcludedSameSSID = true;

        // ホワイトリストのAP情報を取得
        ArrayList<AccessPointBean> connectedSsidList = checkAccessPointList(accessPointList);
        //登録済みSSIDならターゲットから除外
        // Suggestion登録
        List<String> suggestionList = registrationNetworks(wifiManager, connectedSsidList);

        WifiNetworkSuggestionManager nsManager = WifiNetworkSuggestionManager.getInstance();
        // The list passed here holds newly suggested SSIDs and also those skipped as already
        // registered or currently connected.
        nsManager.registerManualSuggestions(wifiManager, suggestionList);

        c.setWifiScanResultSuggestionReceiver(true);
        FringeSettings.setChangePrioritize5G(false);
        // The lock is released only after the suggestion-receiver flag is raised, so there is no
        // moment when both flags are false between the two writes.
        c.setNetworkStateChangeReceiver(false);
    }

    /**
     * 接続先SSIDの登録(setupSuggestion版)
     *
     * @param wifiManager
     * @param connectedSsidList サービスに接続してよいと判定されたAccessPointBeanのリスト
     * @return 登録対象のSSIDリスト(※このメソッドで重複登録を回避)
     */
    private List<String> registrationNetworks(WifiManager wifiManager, ArrayList<AccessPointBean> connectedSsidList) {
        // suggestionList gathers SSID names to return, and suggestions gathers only the new
        // WifiNetworkSuggestion objects that are submitted together at the end; each bean that
        // matches a distributed SSID adds one entry, so two BSSIDs of one SSID give two entries.
        List<String> suggestionList = new ArrayList<>();
        boolean is5GPriority = FringeSettings.isPrioritize5G();
        List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
        // フリンジの配信情報
        ArrayList<SsidVo> wifiStateList = WifiNetworkManager.getInstance().getWifiStateList();

        // A null distribution list makes the method return an empty list without submitting or
        // removing anything.
        if (wifiStateList != null) {
            for (int i = 0; i < connectedSsidList.size(); i++) {
                AccessPointBean bean = connectedSsidList.get(i);
                for (SsidVo vo : wifiStateList) {
                    if (!vo.ssidStr.equals(bean.getSsid())) {
                        continue;
                    }

                    // A missing BSSID or the placeholder 02:00:00:00:00:00, which Android reports
                    // when the real address is withheld, cannot be matched or pinned, so that bean
                    // is skipped.
                    if (bean.getBssid() == null || bean.getBssid().equals("02:00:00:00:00:00")) {
                        continue;
                    }

                    // 5GのAPへの個別接続フラグ
                    String bssidStr = is5GPriority ? bean.getBssid() : null;

                    // 既にSuggestion登録済みなら除外
                    if (containsApBean(bean, wifiManager.getNetworkSuggestions(), is5GPriority)) {
                        // Already-registered and connected SSIDs still go into the returned list;
                        // only the submitted batch leaves them out.
                        suggestionList.add(vo.ssidStr);
                        continue;
                    }

                    // 接続中SSIDであれば除外
                    if (WifiNetworkSuggestionManager.getInstance().isConnectedSSID(bean.getSsid())) {
                        Log.d(LOG_TAG, "接続中SSID 登録対象外 " + bean.getSsid() + " | " + bean.getBssid());
                        suggestionList.add(vo.ssidStr);
                        continue;
                    }

                    // 優先度決定
                    int priority = getPriority(is5GPriority, bean, vo);

                    // Suggestion追加
                    if (WifiUtil.isEap(vo.ssidStr)) {
                        // Whether the SSID is EAP is decided by WifiUtil.isEap on the name, not by
                        // encryptionType, and EAP entries use the ORIGINAL type with the EAP
                        // builder.
                        WifiNetworkSuggestionState winger = new WifiNetworkSuggestionState(vo.ssidStr, vo.password, WifiNetworkSuggestionState.Type.ORIGINAL);
                        WifiNetworkSuggestion suggestion = winger.createEapNetworkSuggestion(priority, bssidStr, true);
                        suggestions.add(suggestion);
                        suggestionList.add(vo.ssidStr);
                    } else {
                        WifiNetworkSuggestionState winger = null;
                        // An encryptionType other than OPEN, None or WPA (for example WEP) leaves
                        // winger null, so no suggestion is built, yet the SSID is still added to
                        // the returned list below.
                        switch (vo.encryptionType) {
                            case "OPEN":
                            case "None":
                                winger = new WifiNetworkSuggestionState(vo.ssidStr, vo.password, WifiNetworkSuggestionState.Type.OPEN);
                                break;
                            case "WPA":
                                winger = new WifiNetworkSuggestionState(vo.ssidStr, vo.password, WifiNetworkSuggestionState.Type.WPA);
                                break;
                        }

                        if (winger != null) {
                            WifiNetworkSuggestion suggestion = winger.createAndroidNetworkSuggestion(priority, bssidStr, true);
                            suggestions.add(suggestion);
                        }
                        suggestionList.add(vo.ssidStr);
                    }
                }
            }

            if (!suggestions.isEmpty()) {
                // All new suggestions go to the system in one call; the status code is only turned
                // into its constant name for the log and does not change the flow.
                int suggestionResult = wifiManager.addNetworkSuggestions(suggestions);
                String result = suggestionsResult(suggestionResult);
                Log.d(LOG_TAG, "addNetworkSuggestions result :" + result + " " + suggestions.size() + " List" + suggestions);

                // 登録対象外のsuggestionを削除
                WifiNetworkSuggestionManager nsManager = WifiNetworkSuggestionManager.getInstance();
                // Cleanup runs only when something was submitted, and it receives the same batch
                // and 5G mode used to build it.
                nsManager.removeUnnecessarySuggestions(wifiManager, suggestions, is5GPriority);
            }
        }

        return suggestionList;
    }

    /**
     * APの優先度を返却する。
     *
     * @param prioritize5G 5G優先が有効かどうかを判定する値
     * @param bean         スキャンした結果のAccessPointBeanオブジェクト
     * @param vo           SsidVoオブジェクト
     * @return APの優先度
     */
    @Override
    protected int getPriority(boolean prioritize5G, AccessPointBean bean, SsidVo vo) {
        // Priority by case: no SsidVo gives 0, an EAP SSID 300, WPA or WEP 200, OPEN or None 100,
        // and any other encryption type 0.
        if (vo == null) {
            return 0;
        }

        if (prioritize5G) {
            isAP24(bean.getFrequency());
        }

        if (WifiUtil.isEap(vo.ssidStr)) {
            // EAP
            return 300;
        }

        int priority = 0;
        switch (vo.encryptionType) {
            case "OPEN":
            case "None":
                // FREE
                priority = 100;
                break;
            case "WPA":
            case "WEP":
                // WEP/WPA
                priority = 200;
                break;
        }
        return priority;
    }

    /**
     * 既に登録済みのSuggestionのリスト中に、該当するAPが登録済みか否かを判定する。
     *
     * @param bean         該当するAP
     * @param suggestions  Suggestionリスト
     * @param prioritize5G 5Gを優先する場合は true
     * @return 登録済みなら true, そうでなければfalse
     */
    private boolean containsApBean(AccessPointBean bean, List<WifiNetworkSuggestion> suggestions, boolean prioritize5G) {
        // Suggestions whose initial autojoin is disabled never count as registered. In 5G mode the
        // match also needs an equal non-null BSSID, because a suggestion is then pinned to one AP;
        // otherwise the SSID alone decides. The caller has already rejected a null bean BSSID.
        for (WifiNetworkSuggestion suggestion : suggestions) {
            if (prioritize5G) {
                if (bean.getSsid().equals(suggestion.getSsid())
                        && suggestion.getBssid() != null
                        && bean.getBssid().equals(suggestion.getBssid().toString())
                        && suggestion.isInitialAutojoinEnabled()) {
                    Log.d(LOG_TAG, String.format("suggestion登録済み(5G優先): %s | %s | %s | %s | %s", suggestion.getSsid(), suggestion.getBssid(), suggestion.getPriority(), suggestion.isInitialAutojoinEnabled(), suggestion.isMetered()));
                    return true;
                }
            } else {
                if (bean.getSsid().equals(suggestion.getSsid()) && suggestion.isInitialAutojoinEnabled()) {
                    Log.d(LOG_TAG, String.format("suggestion登録済み: %s | %s | %s | %s | %s", suggestion.getSsid(), suggestion.getBssid(), suggestion.getPriority(), suggestion.isInitialAutojoinEnabled(), suggestion.isMetered()));
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Maps an addNetworkSuggestions status code to its constant name for logging; a code not
     * listed gives an empty string.
     */
    private static String suggestionsResult(int statusCode) {
        String status = "";
        switch (statusCode) {
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS:
                status = "STATUS_NETWORK_SUGGESTIONS_SUCCESS";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL:
                status = "STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED:
                status = "STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE:
                status = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP:
                status = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID:
                status = "STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID";
                break;
        }
        return status;
    }

}
