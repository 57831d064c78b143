/*
 * Singleton that edits this app's non-Passpoint Wi-Fi network suggestions and remembers, in
 * mSuggestion, the suggestion treated as currently connected. New suggestions are built from the
 * stored entry that WifiNetworkManager.getWifiStateList returns for an SSID. Removals are either
 * by SSID or in bulk: autojoin-enabled suggestions are replaced, or duplicates bound to a BSSID
 * are pruned. The two bulk removals ask isConnectedSSID to spare the connected SSID. That check
 * uses mSuggestion when setSuggestion has stored one and otherwise falls back to WifiUtil.getSSID,
 * so the value stored beforehand decides which SSID is protected.
 */
package jp.ne.wi2.psa.service.logic.wifi;

import android.annotation.TargetApi;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.logic.vo.wifi.SsidVo;

/**
 * 自動接続リトライ設定を取り扱う
 */
@TargetApi(29)
public class WifiNetworkSuggestionManager {
	/** LOG_TAG */
	private static final String LOG_TAG = "WifiNetworkSuggestionManager";
	/**
	 * インスタンス
	 */
	private static final WifiNetworkSuggestionManager instance = new WifiNetworkSuggestionManager();
	/** 接続サジェッション */
	private WifiNetworkSuggestion mSuggestion = null;

	/**
	 * コンストラクタ.
	 */
	private WifiNetworkSuggestionManager() {
	}

	/**
	 * インスタンスの取得
	 * @return サジェッションを管理するクラス
	 */
	public static WifiNetworkSuggestionManager getInstance() {
		return instance;
	}

	/**
	 * Getting Suggestion.
	 * @return WifiNetworkSuggestion
	 */
	public WifiNetworkSuggestion getSuggestion() {
		return mSuggestion;
	}

	/**
	 * 現在接続しているサジェッションをセット
	 * @param suggestion WifiNetworkSuggestion
	 */
	public void setSuggestion(WifiNetworkSuggestion suggestion) {
		// Passing null clears the stored suggestion, which makes isConnectedSSID fall back to
		// WifiUtil.getSSID.
		mSuggestion = suggestion;
	}

	/**
	 * SSIDが接続中のWi2のSSIDか判定する
	 * @param ssid SSID文字列
	 * @return true=対象
	 */
	public boolean isConnectedSSID(String ssid) {
		if (ssid == null) {
			return false;
		}
		// The stored suggestion takes priority over the live SSID. For example, with mSuggestion
		// null and the device on "X", isConnectedSSID("X") is true; with mSuggestion set for "Y",
		// it is false.
		return ssid.equals(mSuggestion != null ? mSuggestion.getSsid() : WifiUtil.getSSID());
	}

	/**
	 * 切断したサジェスチョンは手動接続判定.
	 * @return true:手動接続
	 */
	public boolean isManualJoin() {
		if (Build.VERSION_CODES.R <= Build.VERSION.SDK_INT) {
			Log.d(LOG_TAG, "isManualJoin: " + mSuggestion);
			// Below API 30 this always returns false. It also returns false when no suggestion is
			// stored.
			return mSuggestion != null && !mSuggestion.isInitialAutojoinEnabled();
		}
		return false;
	}

	/**
	 * Wi-Fi接続しているWi2サジェッションの接続を切断.
	 * @param wm WifiManager
	 * @param ssid 対象SSID
	 */
	public void disconnect(WifiManager wm,String ssid){
		List<WifiNetworkSuggestion> suggestions = new ArrayList<>();
		// Passpoint suggestions are filtered out, so the SSID search below never selects one.
		List<WifiNetworkSuggestion> networkSuggestions = wm.getNetworkSuggestions()
				.stream()
				// パスポイント以外を抽出
				.filter(suggestion -> suggestion.getPasspointConfig() == null)
				.collect(Collectors.toList());

		if(ssid == null){
			Log.w(LOG_TAG, "disconnect: 対象SSIDがNULLのため切断しない");
			return;
		}

		// When the stored suggestion has this SSID, only that object is removed, even if other
		// installed suggestions share the SSID. Otherwise every non-Passpoint suggestion with an
		// equal SSID is collected.
		if (mSuggestion != null && ssid.equals(mSuggestion.getSsid())) {
			suggestions.add(mSuggestion);
		} else {
			for (WifiNetworkSuggestion s : networkSuggestions) {
				if (ssid.equals(s.getSsid())) {
					suggestions.add(s);
				}
			}
		}
		String message = String.format("切断サジェスチョン: %s", suggestions);
		Log.d(LOG_TAG, message);

		if (!suggestions.isEmpty()) {
			int result = wm.removeNetworkSuggestions(suggestions);
			Log.d(LOG_TAG, String.format("removeResult: %s", suggestionsResult(result)));
		} else {
			Log.w(LOG_TAG, "切断サジェスチョンなし");
		}
	}

	/**
	 * WI2SSIDのみのサジェッションを登録する.
  	 * @param wm WifiManager
	 * @param ssid 対象SSID
	 * @param initialAutojoin 自動接続有効(手動接続ではない)
	 */
	public boolean createSuggestion(WifiManager wm,String ssid,boolean initialAutojoin) {
		// Takes the first stored entry whose SSID equals the argument exactly. An SSID not in the
		// list returns false without touching the platform.
		Optional <SsidVo> optional = WifiNetworkManager.getInstance().getWifiStateList()
				.stream()
				.filter(ws -> ws.ssidStr.equals(ssid))
				.findFirst();
		if(!optional.isPresent()){
			return false;
		}

		String pw = optional.get().password;
		String encType = optional.get().encryptionType;
		WifiNetworkSuggestionState state = null;
		WifiNetworkSuggestionState.Type logType = null;
		WifiNetworkSuggestion suggestion = null;
		boolean isEap = WifiUtil.isEap(ssid);
		// EAP is decided from the SSID alone, so the stored encryption type is not consulted on
		// this branch.
		if (isEap) {
			suggestion = new WifiNetworkSuggestionState(ssid, pw, WifiNetworkSuggestionState.Type.ORIGINAL)
					.createEapNetworkSuggestion(300, null, initialAutojoin);
		} else {
			//暗号鍵種別判定
			switch (encType) {
				// An encryption type other than "WPA", "OPEN" or "None" matches no case, which
				// leaves suggestion null and returns false.
				case "WPA":
					state = new WifiNetworkSuggestionState(ssid, pw, WifiNetworkSuggestionState.Type.WPA);
					logType = WifiNetworkSuggestionState.Type.WPA;
					suggestion = state.createAndroidNetworkSuggestion(200, null, initialAutojoin);
					break;
				case "OPEN":
				case "None":
					//フリンジ設定ON時はOpenのサジェストを登録しない
					if (FringeSettings.useFringeSettings()) {
						Log.d(LOG_TAG, "createSuggestion: フリンジ設定ONのためOpenのサジェスト登録をしない");
					} else {
						state = new WifiNetworkSuggestionState(ssid, pw, WifiNetworkSuggestionState.Type.OPEN);
						logType = WifiNetworkSuggestionState.Type.OPEN;
						suggestion = state.createAndroidNetworkSuggestion(100, null, initialAutojoin);
					}
					break;
			}
			if (state != null) {
				Log.d(LOG_TAG, logType + "(ssid:" + state.ssid + ")");
			}
		}

		if (suggestion != null) {
			List<WifiNetworkSuggestion> networkSuggestions = new ArrayList<>();
			networkSuggestions.add(suggestion);
			int result = wm.addNetworkSuggestions(networkSuggestions);
			Log.d(LOG_TAG, "createSuggestion サジェスト登録: " + suggestion);
			// True only on SUCCESS. A duplicate or any other error status gives false even though
			// the call was made.
			return result == WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS;
		}
		return false;
	}

	/**
	 * 自動接続有効なサジェッションを削除して改めてサジェッションを設定する.
	 * 削除対象に接続中SSIDとマルチSSIDの登録SSIDは含まない
	 * @param wm WifiManager
	 * @param mkeSsid マルチSSID
	 */
	public void registerManualSuggestions(WifiManager wm, List<String> mkeSsid) {
		List<WifiNetworkSuggestion> networkSuggestions = wm.getNetworkSuggestions().stream()
				.filter(suggestion -> suggestion.getPasspointConfig() == null)
				.collect(Collectors.toList());

		ArrayList<SsidVo> networkList = WifiNetworkManager.getInstance().getWifiStateList();

		List<WifiNetworkSuggestion> removeSuggestion = new ArrayList<>();
		List<WifiNetworkSuggestion> setSuggestion = new ArrayList<>();

		for (WifiNetworkSuggestion s : networkSuggestions) {
			//マルチSSID対象外
			if (mkeSsid.stream().anyMatch(ss -> ss.equals(s.getSsid()))) {
				continue;
			}
			// The connected SSID keeps its suggestion even when autojoin is enabled, so it stays
			// available during the swap.
			if (isConnectedSSID(s.getSsid())) {
				//接続中のWi2のSSIDはサジェッションを削除しない
				Log.d(LOG_TAG, "registerManualSuggestions 接続中SSID 削除対象外 " + s.getSsid() + " | " + s.getBssid());
				continue;
			}

			// Suggestions with initial autojoin disabled are kept as they are; only
			// autojoin-enabled ones are collected for removal.
			if (s.isInitialAutojoinEnabled()) {
				removeSuggestion.add(s);
			}
		}

		// Re-adding happens only when something was removed. If no autojoin-enabled suggestion is
		// found, the stored list is not suggested again.
		if (!removeSuggestion.isEmpty()) {
			wm.removeNetworkSuggestions(removeSuggestion);
			Log.d(LOG_TAG, "registerManualSuggestions 削除: " + removeSuggestion );
			//配下のsuggestionを追加
			for (SsidVo ws : networkList) {
				//マルチSSID対象外
				if (mkeSsid.stream().anyMatch(ss -> ss.equals(ws.ssidStr))) {
					continue;
				}

				String ssidStr = ws.ssidStr;
				String pw = ws.password;
				String encType = ws.encryptionType;
				WifiNetworkSuggestionState state = null;
				WifiNetworkSuggestionState.Type logType = null;
				WifiNetworkSuggestion suggestion = null;

				if (WifiUtil.isEap(ssidStr)) {
					//EAPの場合初期化処理
					state = new WifiNetworkSuggestionState(ssidStr, pw, WifiNetworkSuggestionState.Type.ORIGINAL);
					logType = WifiNetworkSuggestionState.Type.ORIGINAL;
					suggestion = state.createEapNetworkSuggestion();
				} else {
					//暗号鍵種別判定
					switch (encType.toString()) {
						case "WPA":
							state = new WifiNetworkSuggestionState(ssidStr, pw, WifiNetworkSuggestionState.Type.WPA);
							logType = WifiNetworkSuggestionState.Type.WPA;
							break;
						// This continue applies to the enclosing for loop, so OPEN and None
						// entries are skipped. Any other unmatched type leaves state null and adds
						// nothing.
						case "OPEN":
						case "None":
							//Openのサジェストは再登録しない
							continue;
					}

					if (state != null) {
						suggestion = state.createAndroidNetworkSuggestion();
						Log.d(LOG_TAG, logType + "(ssid:" + state.ssid + ")");
					}
				}

				if (suggestion != null) {
					setSuggestion.add(suggestion);
				}
			}

			if(!setSuggestion.isEmpty()){
				// Every stored WPA or EAP entry outside mkeSsid is added, including SSIDs whose
				// suggestion was kept above, such as the connected one. The returned status is not
				// checked.
				wm.addNetworkSuggestions(setSuggestion);
			}else{
				Log.d(LOG_TAG, "registerManualSuggestions 登録対象なし");
			}
		} else {
			Log.d(LOG_TAG, "registerManualSuggestions 削除対象なし");
		}
	}

	/**
	 * 不要で有るSuggestionsを削除する.
	 * ・WI2SSIDでBSSIDが異なるサジェッスチョンを削除する
	 * ・WI2SSIDでBSSIDありサジェッスチョンを削除する
	 * ・接続中のWi2のSSIDはSuggestionsを削除しない
	 * @param wm WifiManager
	 * @param suggestionList 設定済みsuggestion
	 * @param distinctCountByUnusedData true:BSSIDが異なるものを削除 false:BSSIDありを削除
	 */
	public void removeUnnecessarySuggestions(WifiManager wm,List<WifiNetworkSuggestion> suggestionList ,boolean distinctCountByUnusedData) {
		List<WifiNetworkSuggestion> networkSuggestions = wm.getNetworkSuggestions()
				.stream()
				// パスポイント以外を抽出
				.filter(suggestion -> suggestion.getPasspointConfig() == null)
				.collect(Collectors.toList());
		List<WifiNetworkSuggestion> removeSuggestion = new ArrayList<>();

		// Each given suggestion acts as a reference for its SSID. Reference suggestions whose SSID
		// is the connected one are skipped entirely.
		for (WifiNetworkSuggestion w : suggestionList) {
			if(isConnectedSSID(w.getSsid())){
				//接続中のWi2のSSIDはサジェッションを削除しない
				Log.d(LOG_TAG, "removeUnnecessarySuggestions 接続中SSID 削除対象外 " + w.getSsid() + " | " + w.getBssid());
				continue;
			}

			// Installed same-SSID suggestions whose BSSID differs from the reference are removed,
			// and one with no BSSID counts as different. For example, with a reference of X/A and
			// installed X/A, X/B and X with no BSSID, X/B and the unbound X are removed.
			if(distinctCountByUnusedData){
				removeSuggestion.addAll(
						networkSuggestions.stream()
								.filter(s ->
										//ssidが同一の場合のみ
										s.getSsid().equals(w.getSsid())
												//巡回ssidのbssidと違う場合
												&& !(w.getBssid().equals(s.getBssid()))
								)
								.collect(Collectors.toList())
				);
			}else {
				// Every installed same-SSID suggestion bound to a BSSID is removed, keeping only
				// unbound ones. If the same SSID appears twice in suggestionList, the same
				// suggestion is collected twice.
				removeSuggestion.addAll(
						networkSuggestions.stream()
								.filter(s ->
										//ssidが同一の場合のみ
										s.getSsid().equals(w.getSsid())
												&& s.getBssid() != null
								)
								.collect(Collectors.toList())
				);
			}
		}

		Log.d(LOG_TAG, "不要サジェスト " + removeSuggestion );
		if(!removeSuggestion.isEmpty()){
			int result = wm.removeNetworkSuggestions(removeSuggestion);
			Log.d(LOG_TAG, "removeUnnecessarySuggestions result :" + suggestionsResult(result));
		}
	}

	/**
	 * suggestionsResult変換
	 * @param result int
	 * @return resultString
	 */
	private String suggestionsResult(int result){
		// Unlike the public copy in WifiNetworkManager, this version also names ADD_NOT_ALLOWED
		// and ADD_INVALID; any other code gives an empty string.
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
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_NOT_ALLOWED:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_NOT_ALLOWED";
				break;
			case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_INVALID:
				resultString = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_INVALID";
				break;
			default:
				resultString = "";
				break;
		}

		return resultString;
	}
}
