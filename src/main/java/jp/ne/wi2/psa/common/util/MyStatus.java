/*
 * Holds app-wide state in one lazily created instance: the current SSID and a plan flag in memory,
 * and most settings read from and written to the default SharedPreferences on each call. Because
 * those values live in preferences, they survive restarts and are shared with other code that
 * reads the same keys, such as the notification toggle checked in NotificationUtil.sendLocalPush.
 * Most setters use commit, which writes synchronously, while the notification and
 * permission-dialog setters use apply. Callers reach everything through getInstance.
 */
package jp.ne.wi2.psa.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Date;

import jp.ne.wi2.psa.PSAApp;

/**
 * アプリの状況を保持するクラス
 *
 */
public class MyStatus {
    /** インスタンス */
	static MyStatus instance;
    /** 接続中のSSID */
	private String connectedSsid = "";
    /** 契約プランがプレミアムか否か */
	private boolean premium = false;
    /** 有効期限 */
	private Date expireDate = null;

    /**
     * Bound once when the singleton is built, so PSAApp.getContext() must already return a context
     * the first time getInstance runs; getAccessToken, getAccountUserId and isNotLoggedIn fetch
     * the same default store again instead of using this field.
     */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

    /**
     * シングルトンパターン
     * @return 自身のインスタンス
     */
	public static synchronized MyStatus getInstance(){
		// The method is synchronized, so concurrent first calls cannot build two instances that
		// each hold their own in-memory SSID and plan state.
		if( instance == null ){
			instance = new MyStatus();
		}
		return instance;
	}

	/**
	 * @return connectedSsid
	 */
	public String getConnectedSsid() {
		return connectedSsid;
	}

	/**
	 * 渡されたものと比較しているssidと異同が無いか
	 * @param ssid 比較するssid
	 * @return 一致する場合はtrue
	 */
	public boolean isSameSsid( final String ssid ){
        // Both sides go through the same trimQuote step that setConnedSsid applies when storing,
        // so a stored value and a raw value are compared in the same form.
        return WifiUtil.trimQuote(connectedSsid).equals( WifiUtil.trimQuote(ssid) );
	}

	/**
	 * @param connedssid セットする connedssid
	 */
	public boolean setConnedSsid( String connedssid ) {
		// The comparison is made before overwriting, so the result is true when the new SSID
		// equals the stored one, meaning nothing changed, and false when the network changed.
		boolean before = this.connectedSsid.equals( WifiUtil.trimQuote(connedssid) );
		this.connectedSsid = WifiUtil.trimQuote(connedssid);
		return before;
	}

	/**
	 * 購入状態か否か
	 * @return true:購入状態, false:未購入状態
	 */
	public boolean isPremium(){
		if( premium == false ){
			return false;
		}
		// 有効期限切れか否か
		Date today = new Date();
		// Reached only while premium is true; once the current time passes expireDate the flag is
		// cleared, so later calls return false at the first check without reading the date again.
		if( today.getTime() > expireDate.getTime() ){
			premium = false;
			return false;
		}

		return true;
	}

	/**
	 * インターネットに接続されているかチェック
	 * @return true:接続されている
	 */
	public boolean isInternetConnected(){
		ConnectivityManager connMgr = (ConnectivityManager)
				PSAApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo nwInfo = connMgr.getActiveNetworkInfo();

		// A network that is still connecting counts as connected here, unlike
		// NetworkUtil.isConnectedNetwork, which requires isConnected.
		if( nwInfo != null && nwInfo.isConnectedOrConnecting() ){
			return true;
		}
		else{
			return false;
		}
	}

	/**
	 * VPNの提供条件に同意されているか否か
	 * @return true:同意済, false:未同意
	 */
	public boolean isAcceptedVpn(){
		return this.pref.getBoolean("VPN_DIALOG_AGREE", false);
	}

	public boolean parseProfileFile() {
		// On API 29 (Q) and lower the stored agreement is ignored and the result is always true;
		// only newer versions depend on the WIFI_TUTORIAL_11_AGREE flag written by
		// setParseProfile.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
			return true;
		}

		return this.pref.getBoolean("WIFI_TUTORIAL_11_AGREE", false);
	}

	public void setParseProfile(boolean value) {
		SharedPreferences.Editor editor = this.pref.edit();
		editor.putBoolean("WIFI_TUTORIAL_11_AGREE", value);
		editor.commit();
	}

	/**
	 * VPNを使用するか否か
	 * @return true  : VPNを使用する
	 *         false : VPNを使用しない
	 */
	public boolean isUseVpn() {
		return this.pref.getBoolean("ROLE_VPN_MST", false);
	}

	/**
	 * セキュリティモード (ポイントコース) の場合に true を返す
	 */
	public boolean isSecurityMode() {
		// With no stored PLAN_TYPE the default 0 makes both this and isStandardMode false; value 6
		// selects this mode and 7 the standard one.
		int planType = this.pref.getInt("PLAN_TYPE", 0);
		return (planType == 6);
	}

	/**
	 * スタンダードコースか
	 */
	public boolean isStandardMode() {
		int planType = this.pref.getInt("PLAN_TYPE", 0);
		return (planType == 7);
	}

	/**
	 * セキュリティモード/スタンダードモードの変化がある場合　はその変更の種類を返す
	 *
	 * <pre>
	 *  1: スタンダードからセキュリティ
	 *  2: セキュリティからスタンダード
	 *  0: 変化なし
	 * </pre>
	 *
	 * @return 1,2,0
	 */
	public int checkModeChange() {
		int oldId = this.pref.getInt("OLD_ACCOUNT_MENU_ID", 0);
		int nowId = this.pref.getInt("NOW_ACCOUNT_MENU_ID", 0);

		// Only these two exact transitions are reported; equal IDs, missing values (both default
		// 0) or any other pair give 0, e.g. old 2 and now 2 returns 0.
		if (oldId == 2 && nowId == 1) {
			// スタンダードからセキュリティ
			return 1;
		} else if (oldId == 1 && nowId == 2) {
			// セキュリティからスタンダード
			return 2;
		}

		// 変化なし
		return 0;
	}

	/**
	 * 暗号化のwifiに接続するか否かの判定<br>
	 * @return true:暗号化wifiに接続する, false:暗号化wifiに接続しない
	 */
	public boolean isEncryptWifi() {
		// VPN非対応端末は接続しない
		if (false == this.isUseVpn()) {
			return false;
		}

		// Auto-encryption defaults to true, so when ROLE_VPN_MST is true and the user has never
		// changed either setting this returns true; with ROLE_VPN_MST false neither setting
		// matters.
		return (isAutoEncryptWifi() || isForceVpn());
	}

	/**
	 * 自動的に暗号化のwifiに接続する設定にするか
	 * @return true:自動で接続する, false:接続しない設定になっている
	 */
	public boolean isAutoEncryptWifi() {
		return this.pref.getBoolean("SETTING_AUTO_ENCRYPTION", true);
	}

	public void setAutoEncryptWifi(boolean enable) {
        SharedPreferences.Editor editor = this.pref.edit();
        editor.putBoolean("SETTING_AUTO_ENCRYPTION", enable);
        // Turning auto-encryption on also clears the force-VPN flag, and both land in the single
        // commit below; setForceVpn does not touch the auto flag in return.
        if (true == enable) {
            // 自動挿入をONにしたらVPN必須をOFFにする
            editor.putBoolean("SETTING_FORCE_VPN", false);
        }
        editor.commit();
	}

	/**
	 * 設定にてVPNを強制にしているか否か。SETTING_FORCE_VPN
	 * VPNを強制にしている場合は true, それ以外は false
	 * @return true:VPN必須, false:VPN強制にしていない
	 */
	public boolean isForceVpn() {
		return this.pref.getBoolean("SETTING_FORCE_VPN", false);
	}

	public void setForceVpn(boolean enable) {
		SharedPreferences.Editor editor = this.pref.edit();
		editor.putBoolean("SETTING_FORCE_VPN", enable);
		editor.commit();
	}

	/**
	 * 自動接続通知の ON/OFF を登録
	 * @param enable true: ON,false: OFF
	 */
	public void setNotification(boolean enable) {
		SharedPreferences.Editor editor = this.pref.edit();
		editor.putBoolean("SETTING_NOTIFICATION", enable);
		// Written with apply, asynchronously; NotificationUtil.sendLocalPush reads this key with a
		// default of true, so notifications stay on until this is called with false.
		editor.apply();
	}

    public boolean canConnectWi2( final String ssid ){
        String accountStatus = this.pref.getString( "ACCOUNT_STATUS", "" );
        // A missing ACCOUNT_STATUS is passed on as an empty string; the decision itself is made by
        // WifiUtil.isAvailableSSID.
        return WifiUtil.isAvailableSSID(ssid, accountStatus);
    }

    public String getAccessToken(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        return pref.getString("ACCESS_TOKEN", "");
    }
    public String getAccountUserId(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        return pref.getString("ACCOUNT_USER_ID", "");
    }

    /**
     * wi2にログインしていないかの判断
     * @return true:していない
     */
    public boolean isNotLoggedIn(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        String userId = pref.getString("WIFI_USERNAME", "");
        // No stored Wi-Fi user name counts as logged out whatever the account status is; otherwise
        // the status string "5" is also treated as logged out.
        if( "".equals(userId) ){
            return true;
        }
        String status = pref.getString("ACCOUNT_STATUS", "");
        return "5".equals(status);
    }

    /**
     * バックフラグの設定
     * @param flag true:開始, false:未開始
     */
    public void setVpnConnectedStatus(boolean flag) {
        SharedPreferences.Editor editor = this.pref.edit();
        editor.putBoolean("BF_VP_STATUS", flag);
        editor.commit();
    }

    public boolean getVpnConnectedStatus(){
        // Defaults to true, so before setVpnConnectedStatus has ever run this reports the flag as
        // set.
        return pref.getBoolean("BF_VP_STATUS", true);
    }

    // Android 13以上
    public void setPostNotificationsDialogStatus(boolean status){
        SharedPreferences.Editor editor = this.pref.edit();
        editor.putBoolean("SHOW_POST_NOTIFICATIONS_DIALOG", status);
        editor.apply();
    }
    // Android 13以上
    public boolean getPostNotificationsDialogStatus(){
        return pref.getBoolean("SHOW_POST_NOTIFICATIONS_DIALOG", false);
    }

    /**
     * @param status アカウント契約状態
     */
    public void setAgreementStatus(int status) {
        SharedPreferences.Editor editor = this.pref.edit();
        editor.putInt("ACCOUNT_AGREEMENT_STATUS", status);
        editor.commit();
    }

    /**
     * @return アカウント契約状態
     */
    public int getAgreementStatus() {
        // Returns 0 when setAgreementStatus has never been called.
        return this.pref.getInt("ACCOUNT_AGREEMENT_STATUS", 0);
    }
}
