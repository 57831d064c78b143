/*
 * Base for factories that hand out an AuthClient only for SSIDs on a list. A subclass calls
 * initialize, with or without its own comma-separated list. getAuthClient then checks the SSID
 * against that list before calling the subclass's createAuthClient.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.client.base.AuthClient;
import jp.ne.wi2.i2.auth.util.Log;

/**
 * ===============================
 * WISPr対象SSIDのAuthClientを生成するファクトリの基底クラス。
 * ===============================
 */
public abstract class WISprAuthClientFactory {

	/** 既定のWISPr対象SSID (カンマ区切り) */
	protected static final String DEFAULT_SSID_LIST = "Wi2";

	/** ログ出力 */
	protected Log logger;

	/** WISPr対象SSID */
	private final List<String> ssidList = new ArrayList<String>();

	/**
	 * 既定のSSIDで初期化します。
	 */
	protected void initialize() {
		initialize(DEFAULT_SSID_LIST);
	}

	/**
	 * @param csvSsidList WISPr対象SSID (カンマ区切り)
	 */
	protected void initialize(String csvSsidList) {
		// The list is cleared first, so calling initialize again replaces it rather than adding to
		// it.
		ssidList.clear();
		for (String ssid : csvSsidList.split(",")) {
			// Blank pieces are dropped and the others trimmed, so " a, ,b" gives [a, b].
			if (!ssid.trim().isEmpty()) {
				ssidList.add(ssid.trim());
			}
		}
	}

	protected abstract AuthClient<? extends LoginParameter> createAuthClient(String ssid);

	/**
	 * @param ssid SSID
	 * @param parameterType ログインパラメータの型
	 * @return SSIDがWISPr対象ならAuthClient、対象外ならnull
	 */
	@SuppressWarnings("unchecked")
	public <P extends LoginParameter> AuthClient<P> getAuthClient(String ssid, Class<P> parameterType) {
		// The match is exact and case-sensitive; before initialize runs the list is empty, so
		// every SSID is refused, null included.
		if (!ssidList.contains(ssid)) {
			if (logger != null) {
				logger.error("WISPr :: not a WISPr SSID: " + ssid);
			}
			return null;
		}
		// parameterType only fixes P for the caller; the cast is not checked against it.
		return (AuthClient<P>) createAuthClient(ssid);
	}
}
