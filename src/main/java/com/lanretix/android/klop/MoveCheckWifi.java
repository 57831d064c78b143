/*
 * Judges movement by comparing the BSSIDs in the current Wi-Fi scan results with the set that an
 * earlier check stored in preferences, and can replace that stored set with the current BSSIDs.
 * moveCheck() loads the old set, fetches the scan results into the static mResults and decides
 * from the share of current APs that were seen before, with a threshold that depends on how many
 * APs are visible now. save() writes whatever mResults holds, so it has data only after
 * moveCheck() has fetched results. A missing stored set counts as movement.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class MoveCheckWifi {
	private static final String TAG						= "MoveCheckWifi";
	/** スキャンしたAPのBSSID保存用キー */
	static final String PREFKEY_BSSID = "oldBSSIDs";

	// スキャンできた wifi-APリスト
	private static List<ScanResult> mResults;

	/**
	 * WiFiの状態を得る
	 */
	static int getWifiState(Context context) {
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);			// WiFi
		if (manager == null) {
			Log.d(TAG, "getWifiState() wifiManager = null");
			Log.v(TAG, "WiFi設定=false status=null");
			return WifiManager.WIFI_STATE_UNKNOWN;
		}

		int ret = manager.getWifiState();
		String retStr = null;
		// Used only for the log text; a value outside these cases leaves retStr null.
		switch (ret) {
		case WifiManager.WIFI_STATE_DISABLING :
			retStr = "WIFI_STATE_DISABLING";
			break;
		case WifiManager.WIFI_STATE_DISABLED :
			retStr = "WIFI_STATE_DISABLED";
			break;
		case WifiManager.WIFI_STATE_ENABLING :
			retStr = "WIFI_STATE_ENABLING";
			break;
		case WifiManager.WIFI_STATE_ENABLED :
			retStr = "WIFI_STATE_ENABLED";
			break;
		case WifiManager.WIFI_STATE_UNKNOWN :
			retStr = "WIFI_STATE_UNKNOWN";
			break;
		}
		Log.v(TAG, "WiFi設定=" + manager.isWifiEnabled() + " status=" + retStr);
		return ret;
	}

	/**
	 * WifiAPリストを取得
	 */
	private static Set<String> loadBssIds(Context context) {
		Log.v(TAG, "loadBssIds()");

		Set<String> ret = Preference.getStringSet(context, PREFKEY_BSSID);
		// Null when nothing has been stored yet, which moveCheck() treats as a first run.
		if (ret == null) {
			Log.d(TAG, "WifiAPリストを読込めない");
			ret = null;
		}
		return ret;
	}

	/**
	 * BSSIDを保存する
	 */
	static boolean save(Context context) {
		Log.v(TAG, "save()");

		if (mResults == null) {
			Log.d(TAG, "mResults == null");
			return false;	// スキャン結果がないので保存できない
		}

		// BSSID保存
		Set<String> newBssIds = new HashSet<String>();
		for (ScanResult result : mResults) {
			newBssIds.add(result.BSSID);
		}
		Preference.putStringSet(context, PREFKEY_BSSID, newBssIds);
		return true;
	}

	/**
	 * WIFIで移動したかを判断する
	 * @param changeStoreAp true : 判定後に検出APを保存する / false : 保存しない
	 * @return 移動したと判断した場合 true
	 */
	static boolean moveCheck(Context context, boolean changeStoreAp) {
		Log.v(TAG, "moveCheck()");

		// WIFIで移動したかの判断処理
		Set<String> oldBssIds = loadBssIds(context);	// 前回のBSSID

		// WiFi-APのスキャン
		WifiManager manager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);			// WiFi
		if (manager == null) {
			Log.d(TAG, "moveCheck() manager = null");
			return false;
		}
		// Returns before saving, so the stored set and mResults keep their previous contents.
		if (manager.getWifiState() != WifiManager.WIFI_STATE_ENABLED) {
			Log.d(TAG, "WiFi状態が有効ではない state=" + manager.getWifiState());
			return false;
		}
		mResults = manager.getScanResults();	// スキャン結果取得
		if (mResults == null) {
			Log.d(TAG, "mResults == nullなのでWiFiでは移動してると判断できない");
			return false;
		}

		// On a first run the set is saved only when changeStoreAp is true; otherwise every later
		// call also counts as a first run.
		if (oldBssIds == null) {
			// 初回でAP保存がまだないので、とりあえず移動したと判断
			Log.d(TAG, "初回のためWiFiで移動したと判断");
			if (changeStoreAp == true) {
				Log.d(TAG, "BSSIDを強制保存する");
				save(context);
			}
			return true;
		}

		// 今回と前回のBSSIDを比較して移動判定
		int oldCount = oldBssIds.size();
		int newCount = mResults.size();
		Log.i(TAG, "Wifi-AP Count: " + oldCount + " → " + newCount);

		// AP数が0個かつ、前回も数が0個の場合は移動しなかったものと判断する。
		// 0個から（または0個に）変わった場合、移動したとみなすことにする
		if (newCount == 0 && oldCount == 0) {
			Log.d(TAG, "AP数が0個から変わっていないのでWiFiでは移動してると判断できない");
			return false;
		}
		// The finally block saves on every path inside the try, including the "not moved" return.
		try {
			// 今回と同一のAP数
			int sameR = 0;
			// 同一AP率
			double diffR = 0;

			if (newCount == 0 || oldCount == 0) {
				// 0個から（または0個に）変わった場合は移動したとみなす
				Log.d(TAG, "AP数が0個に（または、0個から）変わっているのでWiFiで移動したと判断");
			} else {
				// 前回と同一のAP数
				for (int i=0; i < mResults.size(); i++) {
					sameR = countSameAP(oldBssIds, sameR, i);
				}
				// Share of the current APs also present before; for example, 3 of 5 gives 0.6,
				// which is not below 0.6, so no branch matches and the result is false.
				diffR = (double)sameR / newCount;

				String message = "	 同一AP率=	" + ConvertUtil.formatValue(diffR)
						+ "	 今のAP数=	" + newCount
						+ "	 前のAP数=	" + oldCount
						+ "	 前と同一のAP数=	" + sameR;

				// The ranges overlap at 10 and 15, so the looser later threshold decides there;
				// with 10 APs and 0.65, branch ② fails and branch ③ reports movement. With one AP
				// the ratio is 0 or 1, so movement is reported only when that AP is new.
				if (newCount < 2 && diffR < 0.5 ) {
					// [2個未満] で同一APが50%未満なら移動したと判断
					Log.d(TAG, "APが変わっているのでWiFiで移動したと判断①" + message);
				} else if (newCount >= 2 && newCount <= 10 && diffR < 0.6) {
					// [2個から10個] の間、同一APが60%未満なら移動したと判断
					Log.d(TAG, "APが変わっているのでWiFiで移動したと判断②" + message);
				} else if (newCount >= 10 && newCount <= 15 && diffR < 0.7) {
					// [10個から15個] の間、同一APが70%未満なら移動したと判断
					Log.d(TAG, "APが変わっているのでWiFiで移動したと判断③" + message);
				} else if (newCount >= 15 && newCount <= 25 && diffR < 0.8) {
					// [15個から25個] の間、同一APが80%未満なら移動したと判断
					Log.d(TAG, "APが変わっているのでWiFiで移動したと判断④" + message);
				} else if (newCount > 25 && sameR < 20) {
					// [25個より多い] 場合、同じ数が20未満だったら移動したと判断
					Log.d(TAG, "APが変わっているのでWiFiで移動したと判断⑤" + message);
				} else {
					Log.d(TAG, "WiFiでは移動してると判断できない" + message);
					return false;
				}
			}
		} finally {
			if (changeStoreAp == true) {
				Log.d(TAG, "BSSIDを強制保存する");
				save(context);
			}
		}
		return true;
	}

	// スキャン結果のi番目のBSSIDが前回のWifiAPリストに存在すればカウントを加算する
	private static int countSameAP(Set<String> oldBssIds, int countStore, int i) {
		for (String bssid : oldBssIds) {
			if (mResults.get(i).BSSID.equals(bssid)) {
				countStore++;
				break;
			}
		}
		return countStore;
	}
}
