/*
 * Singleton that clears and restores the device's Wi-Fi settings using the SSID list stored as
 * JSON under the "WI2_SSID_LIST" default preference. On API 29 and above, removal goes through
 * network suggestions, and EAP entries from the stored list can be suggested again through
 * WifiNetworkSuggestionManager. Below API 29, it removes matching configured networks one by one,
 * switching Wi-Fi on for the duration if needed, and re-adds EAP entries as WifiConfiguration
 * objects. Passpoint entries are installed as PasspointConfiguration on API 29 exactly and as
 * suggestions on API 30 and above. The stored list is parsed again on each call that needs it, so
 * nothing is cached between calls.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.net.wifi.hotspot2.PasspointConfiguration;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.annotation.RequiresApi;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;

/**
 * Wi-Fi復元に必要なネットワーク設定の管理
 * 保存済み「WI2_SSID_LIST」を取り扱う
 * <p>
 * Android9以下 Wi-Fi復元の場合は WifiConfigurationで復元
 * Android10.0 パスポイント接続の場合は PasspointConfigurationを使用
 * Android10.0以上 上記以外の接続の場合は WifiNetworkSuggestionを使用
 */
@TargetApi(29)
public class WifiNetworkManager {
	/** LOG_TAG */
	private static final String LOG_TAG = "WifiNetworkManager";

	/**
	 * インスタンス
	 */
	private static final WifiNetworkManager instance = new WifiNetworkManager();

	/**
	 * ・コンストラクタ.
	 */
	private WifiNetworkManager() {
	}

	/**
	 * ・インスタンスの取得
	 * @return Wi-Fi復元に必要なネットワーク設定の変数を管理するクラス
	 */
	public static WifiNetworkManager getInstance() {
		return instance;
	}

	/**
	 * 全ての設定済みのネットワークを削除する.(EAPも削除)
	 */
	public void removeAllNetwork() {
		WifiManager wm = (WifiManager) PSAApp.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		removeAllNetwork(wm, true);
	}

	/**
	 * EAP以外を全削除.
	 */
	public void removeNetworkExceptEAP() {
		WifiManager wm = (WifiManager) PSAApp.getInstance().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		removeAllNetwork(wm, false);
	}

	/**
	 * 全ての設定済みのネットワークを削除する..
	 * @param wm WifiManager
	 * @param removalAll すべてのネットワークを削除する
	 */
	public void removeAllNetwork(WifiManager wm, boolean removalAll) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // An empty list asks the platform to remove all of this app's suggestions. The status
            // is only logged, so a failure here does not stop the EAP re-registration below.
            int result = wm.removeNetworkSuggestions(new ArrayList()); // 空リスト指定で全サジェスチョンを削除

			Log.d(LOG_TAG, "removeAllNetwork: " + WifiNetworkManager.suggestionsResult(result));
			// When only non-EAP entries should go, every stored EAP SSID is suggested again with
			// initial autojoin enabled; the boolean returned by createSuggestion is ignored.
			if (!removalAll) {
				//EAPのみ登録
				ArrayList<SsidVo> networkList = getWifiStateList();
				List<SsidVo> eapNetworkList = networkList.stream().filter(ws -> WifiUtil.isEap(ws.ssidStr)).collect(Collectors.toList());
				for (SsidVo ws : eapNetworkList) {
					WifiNetworkSuggestionManager.getInstance().createSuggestion(wm, ws.ssidStr, true);
				}
			}
		} else {
			// 本メソッドを実行するにはWIFI ONである前提
			boolean isWifiSwitchOn = wm.isWifiEnabled();
			// The starting switch state is kept in isWifiSwitchOn so that Wi-Fi is switched back
			// off after the try block, even when an exception was caught inside it.
			if (!isWifiSwitchOn) {
				DeviceUtil.changeWifiSwitchOn(wm);
			}
			try {
				List<WifiConfiguration> networkList = wm.getConfiguredNetworks();
				// Returning here also skips the EAP restore and the switch-off step at the end of
				// the method.
				if (networkList == null) {
					return;
				}
				for (WifiConfiguration network : networkList) {
					int networkId = network.networkId;
					String ssid = WifiUtil.trimQuote(network.SSID);
					// A networkId of -1 means the entry has no usable id. Only entries whose
					// unquoted SSID passes WifiUtil.isSavedNetwork are removed; the user's other
					// networks stay.
					if (networkId != -1 && WifiUtil.isSavedNetwork(ssid)) {
						boolean removeResult = wm.removeNetwork(network.networkId);
						Log.d(LOG_TAG, String.format("removeResult: %s | %s | %s", removeResult, ssid, network.BSSID));
					}
				}
				// The boolean from addEapNetworks is ignored here, so a failed EAP restore is not
				// reported to the caller.
				if (!removalAll) {
					// EAPの接続設定を復旧
					addEapNetworks();
				}
			} catch (SecurityException e) {
				Log.e(LOG_TAG, String.format("removeAllNetwork: %s", e.getMessage()));
			} catch (Exception e) {
				Log.e(LOG_TAG, String.format("removeAllNetwork: %s", e.getMessage()));
			}

			if (!isWifiSwitchOn) {
				DeviceUtil.changeWifiSwitchOff(wm);
			}
		}
	}

	/**
	 * パスポイント削除
	 */
	public void removePasspointNetwork () {
		WifiManager wm = (WifiManager) PSAApp.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		// Below API 30 nothing is removed, including Passpoint entries installed on API 29 with
		// addOrUpdatePasspointConfiguration.
		if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
            List<WifiNetworkSuggestion> list = getRemovePasspointSuggestions(wm);
            if(list.size() > 0){
                wm.removeNetworkSuggestions(list);
            }
        }
    }

	/**
	 * サジェスション削除用のパスポイントを取得する.
	 *
	 * @param wm WifiManager
	 * @return パスポイント(WifiNetworkSuggestion)リスト
	 */
	@RequiresApi(Build.VERSION_CODES.R)
	public List<WifiNetworkSuggestion> getRemovePasspointSuggestions(WifiManager wm) {

		List<WifiNetworkSuggestion> list = new ArrayList<>();

		// On manufacturers flagged by DeviceUtil.isIgnoringSuggestionManufacturer, removal objects
		// are rebuilt from the stored hotspot entries instead of being read back from
		// getNetworkSuggestions. Entries for which the builder returns null are left out.
		if (DeviceUtil.isIgnoringSuggestionManufacturer()) {
			//保存済みリストから削除用suggestionを生成する
			for (SsidVo ssidVo : getWifiStateList()) {
				if (ssidVo.isHotspot) {
					WifiPasspointConfigurationState p = new WifiPasspointConfigurationState(ssidVo);
					WifiNetworkSuggestion suggestion = p.createPasspointNetworkSuggestion();
					if (suggestion != null) {
						Log.d(LOG_TAG, "DELETE PASSPOINT " + suggestion);
						list.add(suggestion);
					}
				}
			}
		} else {
			//getNetworkSuggestionから削除する
			for (WifiNetworkSuggestion suggestion : wm.getNetworkSuggestions()) {
				// Every suggestion carrying a Passpoint config is collected, whether or not its
				// SSID is in the stored list.
				if (suggestion.getPasspointConfig() != null) {
					Log.d(LOG_TAG, "DELETE PASSPOINT " + suggestion);
					list.add(suggestion);
				}
			}
		}
		return list;
	}

	/**
	 * EAP接続のネットワーク設定をリストアする.
	 */
	public boolean addEapNetworks(){
		// False on API 29 and above means skipped, because suggestions handle EAP there. Below API
		// 29, false means at least one EAP add failed.
		if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
			return false;
		}

		WifiManager wm = (WifiManager) PSAApp.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);

		boolean result = true;
		ArrayList<SsidVo> networkList = getWifiStateList();

		// Non-EAP entries are skipped. A failed add clears the result but the loop goes on, so the
		// remaining EAP entries are still tried. An empty list returns true.
		for (SsidVo ssid : networkList) {
			if(!WifiUtil.isEap(ssid.ssidStr)){
				continue;
			}
			if(!addEapNetwork(ssid, wm)){
				result = false;
			}
		}

		return result;
	}

	/**
	 *
	 * @param ssidVo SsidVo
	 * @param wifiManager WifiManager
	 * @return boolean
	 */
	public boolean addEapNetwork(SsidVo ssidVo, WifiManager wifiManager){
		if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
			return false;
		}

		if(!WifiUtil.isEap(ssidVo.ssidStr)){
			return false;
		}

        int networkId = -1;

		WifiConfigurationState state = new WifiConfigurationState(ssidVo.ssidStr, ssidVo.password, WifiConfigurationState.Type.ORIGINAL, 300);
		// CA証明書確認あり設定を追加
		networkId = wifiManager.addNetwork(state.createEapConfig(true));
		Log.d(LOG_TAG, "addEapNetwork EAP(ssid:" + state.ssid + "):networkId=" + networkId);

		// addNetwork returns -1 on failure, and only then is the configuration without CA
		// certificate validation tried.
		if (networkId == -1) {
			// 失敗した場合はCA証明書確認なし設定で再度追加
			networkId = wifiManager.addNetwork(state.createEapConfig(false));
			Log.d(LOG_TAG, "addEapNetwork Retry NotCaCertificate EAP(ssid:" + state.ssid + "):networkId=" + networkId);
		}

		if (networkId != -1) {
			// ネットワークへの設定反映 ※上記のどちらかを選択した場合
			boolean result = wifiManager.enableNetwork(networkId, false);
			if (result){
				wifiManager.saveConfiguration();
				return true;
			} else {
				Log.e(LOG_TAG, "addEapNetwork enableNetwork failure");
			}
		} else {
			Log.e(LOG_TAG, "addEapNetwork addNetwork failure");
		}

		return false;
	}

	/**
	 * パスポイントネットワーク設定する.
	 *
	 * @return インストールステータス
	 */
	public boolean addPasspointNetworks () {
		WifiManager wm = (WifiManager) PSAApp.getContext().getApplicationContext()
				.getSystemService(Context.WIFI_SERVICE);
		// Non-hotspot entries are skipped and failures do not stop the loop. No hotspot entries
		// gives true; one failure among three gives false.
		boolean result = true;
		ArrayList<SsidVo> wi2SsidList = getWifiStateList();

		for (SsidVo ssid : wi2SsidList) {
			if (!ssid.isHotspot) {
				continue;
			}
			boolean r2 = addPasspointNetwork(ssid, wm);
			if (!r2) {
				result = false;
			}
		}
		return result;
	}

	/**
	 * パスポイントネットワーク設定する
	 * Android10はPasspointConfiguration、Android11以上はWifiNetworkSuggestionで登録
	 * @param ssidVo SsidVo
	 */
	private boolean addPasspointNetwork (SsidVo ssidVo, WifiManager wm) {
		// Below API 29 this returns false, so addPasspointNetworks reports failure there whenever
		// the stored list holds a hotspot entry.
		if (Build.VERSION_CODES.Q > Build.VERSION.SDK_INT) {
			return false;
		}
		if (!ssidVo.isHotspot) {
			return false;
		}

		try {
			WifiPasspointConfigurationState passpointState = new WifiPasspointConfigurationState(ssidVo);
			int result;
			// On API 29 exactly, addOrUpdatePasspointConfiguration returns nothing, so true means
			// only that it did not throw. A thrown exception is caught below and gives false.
			if (Build.VERSION_CODES.Q == Build.VERSION.SDK_INT) {
				PasspointConfiguration conf = passpointState.createPasspointConfigurationAndroid10();
				if (conf == null) {
					return false;
				}
				wm.addOrUpdatePasspointConfiguration(conf);
				Log.d(LOG_TAG, "Passpoint addOrUpdatePasspointConfiguration: Android10");
				return true;
			} else {
				List<WifiNetworkSuggestion> networkSuggestions = new ArrayList<>();
				WifiNetworkSuggestion wifiNetworkSuggestion = passpointState.createPasspointNetworkSuggestion();
				if (wifiNetworkSuggestion == null) {
					return false;
				}
				networkSuggestions.add(wifiNetworkSuggestion);
				// On API 30 and above, only the SUCCESS status returns true. For example,
				// ERROR_ADD_DUPLICATE gives false even though an equal suggestion is already
				// installed.
				result = wm.addNetworkSuggestions(networkSuggestions);
				Log.d(LOG_TAG, "Passpoint createPasspointNetworkSuggestion: Android11 | " + suggestionsResult(result));
			}

			if (result == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS) {
				return true;
			}
		} catch (Exception e) {
			Log.w(LOG_TAG, "Passpoint", e);
		}
		return false;
	}

	/**
	 * 保存済みネットワーク設定の取得。未保存の場合は空のリストを返す
	 *
	 * @return 現在のネットワーク設定(WiFi On/Offと関係なく取得可能)
	 */
	public ArrayList<SsidVo> getWifiStateList() {
		Type wifiStateListType = new TypeToken<List<SsidVo>>() { }.getType();
		// The "[]" default makes a missing key parse to an empty list. For a List type, Gson
		// builds an ArrayList, which matches the declared return type.
		String listJsonStr = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getString("WI2_SSID_LIST", "[]");
		return new Gson().fromJson(listJsonStr, wifiStateListType);
	}

	/**
	 * suggestionsResult変換
	 * @param result int
	 * @return resultString
	 */
	public static String suggestionsResult(int result) {
		// Turns a suggestion status code into its constant name for logging. Codes not listed
		// here, such as ADD_NOT_ALLOWED and ADD_INVALID, give an empty string.
		String resultString = "";
		switch (result) {
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS:
				resultString = "STATUS_NETWORK_SUGGESTIONS_SUCCESS";
				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL";
				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED";
				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE";
				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP";
				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID";
				break;
			default:
				resultString = "";
				break;
		}

		return resultString;
	}
}
