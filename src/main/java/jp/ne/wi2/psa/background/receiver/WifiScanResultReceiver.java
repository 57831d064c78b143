/*
 * Handles Wi-Fi scan-completion broadcasts by turning the latest scan into a filtered list of
 * AccessPointBean entries and syncing the device's saved networks with a JSON SSID list kept in
 * default shared preferences. onReceive runs a chain of guards, builds the list, finds the
 * connected AP, filters the list by signal threshold and hands it to registrationNetworks.
 * registrationNetworks first calls removeWifiConfiguration and then adds the networks that are
 * missing. The CheckProc singleton flags act as a busy lock shared with other receivers, so the
 * network-state flag is set before the work and cleared on each return after that point.
 * getPriority feeds both removal and registration, so the same number decides whether a saved
 * entry counts as matching.
 */
package jp.ne.wi2.psa.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import jp.ne.wi2.psa.background.model.AccessPointBean;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.CheckProc;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;
import jp.ne.wi2.psa.service.logic.wifi.RssiInspection;
import jp.ne.wi2.psa.service.logic.wifi.WifiAdvertisementManager;
import jp.ne.wi2.psa.service.logic.wifi.WifiConfigurationState;

/**
 * Wi-Fi デバイスのスキャン結果を受信した際のアクション
 *
 */
public class WifiScanResultReceiver extends BroadcastReceiver {

	private final static String LOG_TAG = "WifiScanResultReceiver";

	/**
	 * trueのときは同一SSIDのAPを1つにまとめる
	 * 2.4GHz帯と5GHz帯で同じSSIDがある場合は5GHz帯側が残る
	 */
	protected boolean isExcludedSameSSID = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Other broadcasts reaching this receiver are ignored before any system service is
		// touched.
		if (!WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
			return;
		}
		Log.i(LOG_TAG, "onScanResultsAvailable:" + intent.getAction());

		// WifiManagerのインスタンスを生成
		WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// If any of the three CheckProc flags is set, the broadcast is dropped below without
		// reading scan results.
		CheckProc checkProc = CheckProc.getInstace();
		// WiFi設定が無効
		if (!wifiManager.isWifiEnabled()) {
			Log.d(LOG_TAG, "Wifi設定無効のため処理終了");
			// Disabled Wi-Fi also clears the network-state busy flag, so a later broadcast is not
			// blocked by it.
			checkProc.setNetworkStateChangeReceiver(false);
			return;
		}

		// 処理中フラグが立っている場合は何もしない
		if (checkProc.isNetworkStateChangeReceiver()
				|| checkProc.isWifiSwicthStateChangeReceiver()
				|| checkProc.isWifiScanResultReceiver()) {
			Log.d(LOG_TAG, "Not yet finish scan result proc");
			return;
		}

		// スキャン結果の取得
		List<ScanResult> scanResultList = WifiUtil.getScanResults(wifiManager);
		// The extra defaults to false, so a broadcast without it is treated as a failed scan even
		// when cached results exist.
		boolean results_updated = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);

		// WiFiスキャン失敗
		if(!results_updated) {
			Log.d(LOG_TAG, "WiFiスキャン失敗 | EXTRA_RESULTS_UPDATED");
			return;
		}
		if (scanResultList.isEmpty()) {
			Log.d(LOG_TAG, "WiFiスキャン失敗 | 結果なし");
			return;
		}

		// Every return after this point resets this flag; a new early return added below must do
		// the same, or later broadcasts will stop at the busy check.
		checkProc.setNetworkStateChangeReceiver(true);

		// スキャン結果により接続確認
		ArrayList<AccessPointBean> nowAccessPointList = createAccessPointList(context, scanResultList);
		boolean skip = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("SETTING_REGISTER_SKIP", false);
		if (skip) {
			// 登録接続がスキップの場合は終了
			checkProc.setNetworkStateChangeReceiver(false);
			return;
		}
		int agreementStatus = MyStatus.getInstance().getAgreementStatus();
		if (agreementStatus != 2) {
			// ステータスが接続許可以外なら処理を行わない
			checkProc.setNetworkStateChangeReceiver(false);
			return;
		}
		// Registration goes ahead only when the fringe settings are in use; otherwise the flag is
		// cleared and nothing is added or removed.
		boolean useWeakWifi = FringeSettings.useFringeSettings();
		if (!useWeakWifi) {
			checkProc.setNetworkStateChangeReceiver(false);
			return;
		}
		AccessPointBean nowAp = getCurrentAccessPoint(nowAccessPointList);
		registrationNetworks(context, wifiManager, checkAccessPointList(nowAccessPointList), nowAp);

		// This flag stays set after a completed pass, so later broadcasts return at the busy check
		// until it is cleared.
		checkProc.setWifiScanResultReceiver(true);
		// Resetting the 5G-change flag here means the full removal pass that the flag triggers in
		// removeWifiConfiguration happens only once.
		FringeSettings.setChangePrioritize5G(false);
		checkProc.setNetworkStateChangeReceiver(false);
	}

	/**
	 * WIFI情報を登録する
	 * @param context
	 * @param wifiManager
	 */
	private TreeMap<Integer, AccessPointBean> registrationNetworks(
			Context context,
			WifiManager wifiManager,
			ArrayList<AccessPointBean> nowAccessPointList,
			AccessPointBean nowAp){
		boolean isPrioritize5G = FringeSettings.isPrioritize5G();
		// Keys are 1000 minus priority, so ascending iteration gives the highest priority first,
		// and APs with equal priority share a key so only the last one put survives. Example: a
		// 5180 MHz WPA AP with 5G priority on gets 300+200=500 and key 500, while a 2437 MHz open
		// AP gets 100 and key 900.
		TreeMap<Integer, AccessPointBean> presentApBeanList = new TreeMap<>();
		Type type = new TypeToken<List<SsidVo>>(){}.getType();
		ArrayList<SsidVo> ssidVoList =  new Gson().fromJson(
				PreferenceManager.getDefaultSharedPreferences(context).getString("WI2_SSID_LIST", "[]"), type);
		// If the stored list parses to null, the method returns before removeWifiConfiguration, so
		// no saved network is removed or added on this pass.
		if (ssidVoList == null) {
			return presentApBeanList;
		}

		// Removal runs before the saved configurations are read on the next step, so
		// containsApBean sees only the entries that survived removal.
		removeWifiConfiguration(wifiManager, ssidVoList, nowAccessPointList, nowAp);

		List<WifiConfiguration> wifiConfigurationList = getWifiConfiguration(wifiManager);
		// スキャン結果にあるアクセスポイントを登録していく
		for (SsidVo ssidVo : ssidVoList) {
			for(AccessPointBean accessPointBean : nowAccessPointList) {
				// Only the SSID is compared, so every BSSID of the connected network is skipped,
				// on any band.
				if(isConnectedSSID(accessPointBean.getSsid())) {
					Log.d(LOG_TAG, "接続中SSID 登録対象外 " + accessPointBean.getSsid() + " | " + accessPointBean.getBssid() + " | " + accessPointBean.getFrequency());
					continue;
				}
				// Each stored SsidVo is checked against every AP, so an SSID that appears twice in
				// the stored list is processed twice.
				if (!ssidVo.ssidStr.equals(accessPointBean.getSsid())) {continue;}
				if (accessPointBean.getBssid() == null || accessPointBean.getBssid().equals("02:00:00:00:00:00")) {
					continue;
				}
				// 優先度の設定
				int priority = getPriority(isPrioritize5G, accessPointBean, ssidVo);
				// A saved entry with the same SSID counts as present either by exact BSSID or by
				// an equal positive priority, which lets one configuration stand in for sibling
				// APs of the same network.
				boolean containsAp = containsApBean(accessPointBean, wifiConfigurationList, priority);
				// 登録済みの場合
				if (containsAp) {
					presentApBeanList.put(1000 - priority, accessPointBean);
					continue;
				}
				// 未登録の場合新規登録
				int netId = -1;
				if (WifiUtil.isEap(ssidVo.ssidStr)) {
					WifiConfigurationState state = new WifiConfigurationState(
							ssidVo.ssidStr, ssidVo.password, WifiConfigurationState.Type.ORIGINAL, priority, accessPointBean.getBssid());
					// The EAP configuration is first built with true; if addNetwork rejects it
					// with -1, it is rebuilt with false and the result of that second try is used
					// as is.
					netId = wifiManager.addNetwork(state.createEapConfig(true));
					if (netId == -1) {
						netId = wifiManager.addNetwork(state.createEapConfig(false));
					}
					Log.d(LOG_TAG, "登録 " + state.ssid + " | " + state.bssid + " | " + priority + " | " + netId);
				} else {
					WifiConfigurationState state = null;
					// An encryption type other than the listed strings leaves state null and netId
					// at -1, yet the AP is still put into the result; getPriority gives it 0, so
					// its key is 1000.
					switch (ssidVo.encryptionType) {
						case "OPEN":
						case "None":
							state = new WifiConfigurationState(
									ssidVo.ssidStr, ssidVo.password, WifiConfigurationState.Type.OPEN, priority, accessPointBean.getBssid());
							break;
						case "WEP":
							state = new WifiConfigurationState(
									ssidVo.ssidStr, ssidVo.password, WifiConfigurationState.Type.WEP, priority, accessPointBean.getBssid());
							break;
						case "WPA":
							state = new WifiConfigurationState(
									ssidVo.ssidStr, ssidVo.password, WifiConfigurationState.Type.WPA, priority, accessPointBean.getBssid());
							break;
						default:
							break;
					}
					if (state != null) {
						netId = wifiManager.addNetwork(state.createAndroidWifiConfiguration());
						Log.d(LOG_TAG, "登録 " + state.ssid + " | " + state.bssid + " | " + priority + " | " + netId);
					}

				}

				if (netId >= 0) {
					Log.d(LOG_TAG, "enableNetwork: " + netId + " | " + ssidVo.ssidStr);
					// The second argument false leaves other saved networks enabled, so the new
					// entry only becomes eligible and no connection to it is forced.
					wifiManager.enableNetwork(netId, false);
				}
				presentApBeanList.put(1000 - priority, accessPointBean);
			}
		}
		// Additions are persisted once after both loops, while removals are saved one by one in
		// removeWifiConfiguration.
		wifiManager.saveConfiguration();

		return presentApBeanList;
	}

	/**
	 * スキャン結果からリストに登録
	 * @param context
	 * @param scanResultList
	 * @return
	 */
	protected ArrayList<AccessPointBean> createAccessPointList(Context context, List<ScanResult> scanResultList) {
		// Filters run in this order: blank BSSID or SSID, Free Wi-Fi SSIDs unless
		// SETTING_FREE_WIFI allows them, SSIDs rejected by WifiUtil.isSavedNetwork, then Passpoint
		// networks unless SETTING_OPEN_ROAMING is on. Quotes are stripped from the SSID first, so
		// it can be compared with stored SSID strings.
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isFreeWifi = sharedPref.getBoolean("SETTING_FREE_WIFI", false);
		boolean isOpenRoaming = sharedPref.getBoolean("SETTING_OPEN_ROAMING", false);
		ArrayList<AccessPointBean> nowAccessPointList = new ArrayList<>();

		if (scanResultList == null || scanResultList.isEmpty()) {return nowAccessPointList;}

		for (ScanResult scanResult : scanResultList) {
			String bssid = scanResult.BSSID;
			String ssid = WifiUtil.trimQuote(scanResult.SSID);
			if (StringUtil.isBlank(bssid)) {
				continue;
			}
			if (StringUtil.isBlank(ssid)) {
				continue;
			}
			// 登録対象外になるFree Wi-Fi SSID
			if (!isFreeWifi && WifiUtil.isFreeWifi(ssid)) {
				continue;
			}
			// 登録対象外
			if (!WifiUtil.isSavedNetwork(ssid)){
				continue;
			}
			boolean isPassPoint = scanResult.isPasspointNetwork();
			// オープンローミングOFF 接続不可 パスポイントSSID
			if (isPassPoint && !isOpenRoaming) {
				continue;
			}
			AccessPointBean accessPoint = new AccessPointBean(bssid, ssid, isPassPoint, scanResult.capabilities, scanResult.frequency, scanResult.level);
			nowAccessPointList.add(accessPoint);
		}
		return nowAccessPointList;
	}

	/**
	 * 閾値判定を行う
	 * @param nowAccessPointList 現在電波状況
	 * @return
	 */
	protected ArrayList<AccessPointBean> checkAccessPointList(List<AccessPointBean> nowAccessPointList) {
		// With isExcludedSameSSID on, APs are collected per SSID into two insertion-ordered maps,
		// and within a band the last AP seen for an SSID replaces earlier ones.
		Map<String, AccessPointBean> apMap24GHZ = new LinkedHashMap<>();
		Map<String, AccessPointBean> apMap5GHZAndEtc = new LinkedHashMap<>();
		// 弱電波接続有効時にRSSI判定を行い、閾値を超えている場合は登録対象にする。
		ArrayList<AccessPointBean> connectAtList = new ArrayList<>();
		// When weak-network connection is on, an AP at or above the RSSI border is taken. An AP
		// below the border is also taken unless WifiAdvertisementManager reports it as the
		// connected SSID and BSSID, so only weak connected APs are dropped. Example: with a border
		// of -75, a connected AP at -80 is excluded, while one at -70 is included.
		if (FringeSettings.checkWeakNetworkConnect()) {
			for(AccessPointBean accessPointBean : nowAccessPointList) {
				// 閾値を超えている場合は登録対象
				if(accessPointBean.getLevel() >= FringeSettings.getRssiConnectBorder()) {
					connectAtList.add(accessPointBean);
					if (isExcludedSameSSID) {
						if (isAP24(accessPointBean.getFrequency())) {
							// 24GHZはMapへ
							apMap24GHZ.put(accessPointBean.getSsid(), accessPointBean);
						} else {
							// 24GHZではないものはMapへ
							apMap5GHZAndEtc.put(accessPointBean.getSsid(), accessPointBean);
						}
					}
					continue;
				}
				// 閾値未満で接続中SSIDの場合は登録対象外
				if (WifiAdvertisementManager.isConnectedSsid(accessPointBean.getSsid(), accessPointBean.getBssid())) {
					continue;
				}
				// 弱電波接続で登録対象にする
				Log.d(LOG_TAG, "弱電波 初回登録");
				connectAtList.add(accessPointBean);
				if (isExcludedSameSSID) {
					if (isAP24(accessPointBean.getFrequency())) {
						// 24GHZはMapへ
						apMap24GHZ.put(accessPointBean.getSsid(), accessPointBean);
					} else {
						// 24GHZではないものはMapへ
						apMap5GHZAndEtc.put(accessPointBean.getSsid(), accessPointBean);
					}
				}
			}
		} else {
			// Without weak-network connection, every scanned AP passes unchanged.
			for(AccessPointBean accessPointBean : nowAccessPointList){
				connectAtList.add(accessPointBean);
				if (isExcludedSameSSID) {
					if (isAP24(accessPointBean.getFrequency())) {
						// 24GHZはMapへ
						apMap24GHZ.put(accessPointBean.getSsid(), accessPointBean);
					} else {
						// 24GHZではないものはMapへ
						apMap5GHZAndEtc.put(accessPointBean.getSsid(), accessPointBean);
					}
				}
			}
		}

		if (isExcludedSameSSID) {
			// Merging the non-2.4 map into the 2.4 map lets the 5 GHz entry replace the 2.4 GHz
			// one for the same SSID while the SSID keeps its first position. Example: "A" at 2437
			// then "A" at 5180 gives a single "A" at 5180.
			apMap24GHZ.putAll(apMap5GHZAndEtc);
			// The collapsed list replaces connectAtList only when some AP was collected; an empty
			// map falls through to the empty connectAtList.
			if (!apMap24GHZ.isEmpty()) {
				connectAtList.clear();
				return new ArrayList<>(apMap24GHZ.values());
			}
		}
		return connectAtList;
	}

	/**
	 * 現在接続しているAPを取得する
	 * @param nowAccessPointList 現在電波状況
	 * @return
	 */
	protected AccessPointBean getCurrentAccessPoint(List<AccessPointBean> nowAccessPointList) {
		String wifiSSID = WifiUtil.getSSID();
		String bssid = WifiUtil.getNowBSSID();
		// Both the connected SSID and the BSSID must be non-empty, and the AP must match on both;
		// a connected network missing from the filtered scan list yields null.
		if (wifiSSID == null || wifiSSID.isEmpty() || bssid == null || bssid.isEmpty()) {
			return null;
		}
		for(AccessPointBean accessPointBean : nowAccessPointList) {
			if (accessPointBean.getSsid().equals(wifiSSID) && accessPointBean.getBssid().equals(bssid)) {
				Log.d(LOG_TAG, "【接続中】 " + wifiSSID + " | " + bssid);
				return accessPointBean;
			}
		}
		return null;
	}

	/**
	 * 優先順位を決める
	 * @param accessPointBean
	 * @param isPrioritize5G
	 * @param ssidVo
	 * @return
	 */
	protected int getPriority(boolean isPrioritize5G, AccessPointBean accessPointBean, SsidVo ssidVo) {
		// Priority is a sum in the range 0 to 600: 300 for a non-2.4 GHz AP when 5G priority is
		// on, plus 300 for EAP, 100 for open, or 200 for WEP or WPA. Example: an EAP SSID on 5180
		// MHz with 5G priority gives 600. An unknown encryption type returns 0 and drops any 5G
		// bonus, and 0 never matches in the priority checks because they require a positive value.
		if(ssidVo == null){
			return 0;
		}
		int priority = 0;
		if(isPrioritize5G && !isAP24(accessPointBean.getFrequency())){
			priority += 300;
		}
		if (WifiUtil.isEap(ssidVo.ssidStr)) {
			priority += 300;
		} else {
			switch (ssidVo.encryptionType) {
				case "OPEN":
				case "None":
					priority += 100;
					break;
				case "WEP":
					priority += 200;
					break;
				case "WPA":
					priority += 200;
					break;
				default:
					// 未知の暗号化方式は優先度なし
					return 0;
			}
		}
		return priority;
	}

	/**
	 * 保存済みのWi-Fiネットワークを取得する（本アプリ登録分のみ）
	 * @param wifiManager  WifiManager
	 * @return 登録済みネットワーク一覧
	 */
	private List<WifiConfiguration> getWifiConfiguration(WifiManager wifiManager){

		// Only configurations whose trimmed SSID passes WifiUtil.isSavedNetwork are returned, so
		// networks outside that set are never compared in containsApBean or removed.
		List<WifiConfiguration> wifiConfigurationList = WifiUtil.getConfiguredNetworks(wifiManager);
		List<WifiConfiguration> fringeConfigurationList = new ArrayList<WifiConfiguration>();
		if(wifiConfigurationList != null){
			for(WifiConfiguration wifiConfig: wifiConfigurationList){
				String ssid = wifiConfig == null ? "" : WifiUtil.trimQuote(wifiConfig.SSID);
				if (!WifiUtil.isSavedNetwork(ssid)){
					continue;
				}
				fringeConfigurationList.add(wifiConfig);
			}
		}
		return fringeConfigurationList;
	}

	/**
	 * 未接続のAPは登録を解除する
	 * @param wifiManager
	 * @param nowAccessPointList 現在電波状況
	 * @param nowAp 現在接続中AP　nullの場合はなし
	 */
	private void removeWifiConfiguration(WifiManager wifiManager, List<SsidVo> ssidVoList,  List<AccessPointBean> nowAccessPointList, AccessPointBean nowAp) {
		// A configuration is removed by default. It is kept only if a scanned AP with its SSID has
		// the same BSSID, or a priority equal to its positive stored priority. When the
		// 5G-priority-change flag is set, the keep checks are skipped, so every listed
		// configuration except the connected SSID is removed before registrationNetworks adds
		// fresh entries.
		boolean isPrioritize5G = FringeSettings.isPrioritize5G();
		boolean isChangePrioritize5G = FringeSettings.isChangePrioritize5G();
		List<WifiConfiguration> configuredList = getWifiConfiguration(wifiManager);
		for (WifiConfiguration wifiConfiguration : configuredList) {
			int netId = wifiConfiguration == null ? -1 : wifiConfiguration.networkId;
			String ssid = wifiConfiguration == null ? "" : WifiUtil.trimQuote(wifiConfiguration.SSID);
			String bssid = wifiConfiguration == null ? "" : wifiConfiguration.BSSID;
			boolean isRemove = true;
			if (!isChangePrioritize5G) {
				for(AccessPointBean presentAccessPointBean : nowAccessPointList) {
					if (!presentAccessPointBean.getSsid().equals(ssid)) continue;
					if (presentAccessPointBean.getBssid().equals(wifiConfiguration.BSSID)) {
						isRemove = false;
						continue;
					}
					// The priority compared here is built from the SsidVo of this configuration's
					// SSID, which is also the SSID of the scanned AP.
					int priority = getPriority(isPrioritize5G, presentAccessPointBean, getSsidVo(ssidVoList, presentAccessPointBean));
					// BSSIDが異なる場合は優先度で判定する
					if (wifiConfiguration.priority > 0 && wifiConfiguration.priority == priority) {
						isRemove = false;
					}
				}
			}

			if(isRemove) {
				// The connected SSID is never removed, whatever the checks above decided.
				if(isConnectedSSID(ssid)) {
					Log.d(LOG_TAG, "接続中SSID 削除対象外 " + ssid + " | " + bssid);
					continue;
				}
				if(wifiManager.removeNetwork(netId)){
					Log.d(LOG_TAG, "削除 " + ssid + " | " + bssid + " | "  + netId);
					// Each successful removal is saved at once; a failed removeNetwork only logs
					// and leaves the entry in place.
					wifiManager.saveConfiguration();
				}else{
					Log.d(LOG_TAG, "削除失敗 " + ssid + " | " + bssid + " | "  + netId);
				}
			}
		}
	}

	/**
	 * 切断閾値以内か判定する
	 * @return 弱電波接続無効時、または切断閾値を下回っている場合はtrue
	 */
	protected boolean checkDisConnectBorder(AccessPointBean accessPointBean) {
		// Returns false for a null AP and true when the fringe settings are not in use; otherwise
		// it returns what RssiInspection reports for the AP's frequency and level.
		if (accessPointBean == null) {return false;}
		if (!FringeSettings.useFringeSettings()) {return true;}
		boolean isOverBorder = RssiInspection.isUnderBorderValue(accessPointBean.getFrequency(), accessPointBean.getLevel());
		Log.d(LOG_TAG, "接続中 切断閾値確認 " + isOverBorder + " | " + accessPointBean.getSsid() + " | " + accessPointBean.getLevel());
		return isOverBorder;
	}

	private boolean isConnectedSSID(String ssid) {
		// Compares only the SSID against the value WifiUtil.getSSID returns; the argument must not
		// be null.
		return ssid.equals(WifiUtil.getSSID());
	}

	/**
	 * Androidに登録されているSSIDとBSSIDと同じか
	 * BSSIDが異なっても同一SSIDで優先度が一致する場合は登録済みとみなす
	 * @param accessPoint
	 * @param wifiConfigurationList
	 * @return
	 */
	private boolean containsApBean(AccessPointBean accessPoint, List<WifiConfiguration> wifiConfigurationList, int priority) {

		// Configurations are checked in list order, and the first SSID match on BSSID or on equal
		// positive priority returns true. A null entry ends the search with false, even if a later
		// entry would match.
		for(WifiConfiguration wifiConfiguration: wifiConfigurationList){
			if (wifiConfiguration == null) {return false;}
			String apSSID = accessPoint.getSsid();
			String wifiSSID = WifiUtil.trimQuote(wifiConfiguration.SSID);
			if(apSSID.equals(wifiSSID)){
				String apBssid = accessPoint.getBssid();
				String wifiBssid = wifiConfiguration.BSSID;
				// 登録されているAPと同じ場合
				if(apBssid.equals(wifiBssid)){
					return true;
				} else {
					// 優先度が一致する場合も登録済みとみなす
					if (wifiConfiguration.priority > 0 && wifiConfiguration.priority == priority) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 接続中APのSSIDに対応するSsidVoを返す
	 * @param ssidVoList
	 * @param nowConnectAp
	 * @return
	 */
	private SsidVo getSsidVo(List<SsidVo> ssidVoList, AccessPointBean nowConnectAp) {
		// The first stored entry whose SSID equals the AP's SSID is returned. A null AP or no
		// match returns null, which makes getPriority return 0.
		if (nowConnectAp == null) {return null;}
		for (SsidVo savedSsidVo : ssidVoList) {
			if (nowConnectAp.getSsid().equals(savedSsidVo.ssidStr)) {
				return savedSsidVo;
			}
		}
		return null;
	}

	protected boolean isAP24(int frequency) {
		// Frequencies in MHz below 5000 count as 2.4 GHz: 2437 gives true and 5180 gives false,
		// and anything at or above 5000 MHz is grouped with 5 GHz.
		return frequency < 5000;
	}
}
