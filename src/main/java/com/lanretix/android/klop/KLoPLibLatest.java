/*
 * Implements the KLoP library API. Each public method first checks that the KLoP app package is
 * enabled, then works through LibBridgeBase, Client, KlopLocation and Preference.
 * getPermissionState(String) is the core: it turns the stored Client agreement record and the
 * request_update_token preference into a public status code, and addPermission, updateToken and
 * the public getPermissionState all build on it. addPermission and updateToken record the
 * installed KLoP app version name, and later state checks compare that record with the current
 * version to decide whether a token update is requested.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * KLoPライブラリAPI
 */
class KLoPLibLatest implements KLoPLibIf{
    /**
     * Package of the master KLoP app; getMasterPackageName always returns it, and every public
     * method except deleteToken first checks that it is enabled.
     */
    static final String KLOP_APP = "com.lanretix.android.klop";

    // ライブラリバージョン
    static final String KLOP_LIB_VERSION_ORIGIN = "02.20.47b";
    /**
     * replace removes every "b", so "02.20.47b" becomes "02.20.47"; the stripped form is sent to
     * the bridge and used by isCompatible, while the original appears only in logs.
     */
    static final String KLOP_LIB_VERSION = KLOP_LIB_VERSION_ORIGIN.replace("b", "");
    private static final String LOG_TAG = "KLoPLibLatest";

    /**
     * Holds the application context taken in the constructor rather than the caller's own context
     * object.
     */
    protected Context mContext;
    /**
     * Sent as the POI category on authenticate and token update, and this class never changes it
     * from KLOPLIB_POI_DISABLE (0).
     */
    protected int mPoiCategory = KLOPLIB_POI_DISABLE;
    /**
     * The host app's package is the client identity passed in every bridge call.
     */
    protected String mPackageName;

    // 認証形態
    /** 未登録 */
    static final int KLOPLIB_AGREEMENT_UNREGIST       = 0;
    /** 認証 */
    static final int KLOPLIB_AGREEMENT_AUTHENTICATION = 1;
    /** 登録 */
    static final int KLOPLIB_AGREEMENT_REGIST         = 7;
    /** 位置情報 */
    static final int KLOPLIB_AGREEMENT_LOCATION       = 4;
    /** ネットワーク型 */
    static final int KLOPLIB_AGREEMENT_NETWORK        = 2;

    // ライブラリ詳細情報ID
    /** POI 無効 */
    static final int KLOPLIB_POI_DISABLE            = 0;
    /** ブロックID 取得 */
    static final int KLOPLIB_POI_MAX                = 2;

    /**
     * Leaves mContext and mPackageName null, so methods that read them only work once a subtype
     * has set them.
     */
    KLoPLibLatest() {
    }

    KLoPLibLatest(Context context) {
        Log.v(LOG_TAG, "KLoPLibLatest()");
        DebugIntent.sendPhaseStateBroadcast(context, 2);
        if (context == null) throw new IllegalArgumentException();
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();

        //利用許諾確認
        if(Util.isReAgreementCheck(mContext, mPackageName)){
            Log.d(LOG_TAG, "旧許諾の場合、許諾を落とす");
            // Runs during construction, so a host holding an agreement of the old form starts out
            // unpermitted and must call addPermission again; if the KLoP app is disabled,
            // deletePermission returns RESULT_GENERAL_ERROR and the agreement stays.
            deletePermission();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int addPermission(String auIDToken) {
        // 認証開始通知
        Log.i(LOG_TAG, "addPermission() for auID S");

        // The guards below return RESULT_GENERAL_ERROR before any preference is written, so a
        // rejected request leaves stored state untouched.
        DebugIntent.sendStartInitialSettingBroadcast(mContext);

        // KLoPApp無効処理
        if(!PackageManagerUtil.isEnabledApp(mContext, KLOP_APP)){
            Log.d(LOG_TAG, "KLoP App Disabled ");
            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        // 新許諾を取得出来る時のみ
        if(!PackageManagerUtil.isNewKlop(mContext)){
            Log.d(LOG_TAG, "新許諾を取得出来るKLoPAppではないため、初期認証は実施しない");
            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        String providerPackage = getMasterPackageName();
        // stateCheck
        int state = getPermissionState(providerPackage);
        // Refuses a second authentication: both PERMITTED and UPDATE_TOKEN mean a client row with
        // agreement 7 already exists, so the caller must call deletePermission before
        // authenticating again.
        if (state == KLoPLib.KLOPLIB_STATUS_PERMITTED || state == KLoPLib.KLOPLIB_STATUS_UPDATE_TOKEN) {
            Log.d(LOG_TAG, "既に新許諾状態で且つ許諾済みであれば認証要求を弾く ");
            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        //refreshTokenUpdate
        Preference.putBoolean(mContext, "request_update_token", false);
        //利用許諾したKLoPAppバージョンを保持する
        Preference.putString(mContext, "klopapp_version_name", PackageManagerUtil.getApplicationVersionName(mContext, KLOP_APP));


        // 認証処理開始
        if(IfUtil.isExternal(mContext)){
            // 外部KLoP時
            DebugIntent.sendDebugMessageBroadcast(mContext , "外部KLoP動作開始");
        } else {
            // 通常KLoP時
            DebugIntent.sendDebugMessageBroadcast(mContext , "通常KLoP動作開始");
        }

        // The preferences are already written when this call is made: request_update_token is
        // reset and the current app version stored, even if authenticateApp then fails. The
        // bridge's code is returned as is, and agreement 7 is the value getPermissionState later
        // treats as permitted.
        return LibBridgeBase.getInstance(mContext).authenticateApp(
                mPackageName,
                KLOPLIB_AGREEMENT_REGIST,
                KLOP_LIB_VERSION, mPoiCategory, auIDToken, null);
    }

    @Override
    public void updateToken(String auIDToken) {
        Log.v(LOG_TAG, "updateToken()");
        DebugIntent.sendStartRefreshKLopTokenBroadcast(mContext);

        // KLoPApp無効処理
        if(!PackageManagerUtil.isEnabledApp(mContext, KLOP_APP)){
            Log.d(LOG_TAG, "KLoP App Disabled ");
            return;
        }

        // After the bridge call the installed version is recorded again, so the next version
        // comparison in getPermissionState starts from the version the token was refreshed under.
        String providerPackage = getMasterPackageName();
        // The check recomputes the state, stops when it is DISPERMITTED, and otherwise clears
        // request_update_token before the bridge update is sent.
        if(!updateTokenParamCheck(auIDToken, providerPackage))return;

        //bridge client.updateToken
        LibBridgeBase.getInstance(mContext).updateToken(mPackageName, KLOPLIB_AGREEMENT_REGIST, KLOP_LIB_VERSION, mPoiCategory, auIDToken);
        //利用許諾したKLoPAppバージョンを保持する
        Preference.putString(mContext, "klopapp_version_name", PackageManagerUtil.getApplicationVersionName(mContext, KLOP_APP));
    }

    @Override
    public int deletePermission() {
        Log.v(LOG_TAG, "deletePermission()");
        DebugIntent.sendDeletePermissionBroadcast(mContext);

        // KLoPApp無効処理
        if(!PackageManagerUtil.isEnabledApp(mContext, KLOP_APP)){
            Log.d(LOG_TAG, "KLoP App Disabled ");
            return KLoPLib.RESULT_GENERAL_ERROR;
        }

        // Only the bridge result is returned; this method clears none of the preferences written
        // by addPermission.
        return LibBridgeBase.getInstance(mContext).unRegistAgreement(mPackageName);
    }

    public void deleteToken(){
        Log.v(LOG_TAG, "deleteToken()");
        // Unlike the other operations, this one runs without checking whether the KLoP app is
        // enabled.
        Core.getInstance().deleteToken(mContext);
    }

    @Override
    public KLoPLib.LocationData getLastLocation() {
        Log.v(LOG_TAG, "getLastLocation()");

        // KLoPApp無効処理
        if(!PackageManagerUtil.isEnabledApp(mContext, KLOP_APP)){
            Log.d(LOG_TAG, "KLoP App Disabled ");
            return null;
        }

        // Asks for a history of one row, so a null or empty list maps to null; getLocationHistory
        // repeats the enabled check made above.
        List<KLoPLib.LocationData> list = getLocationHistory(1);
        if (list==null || list.size()==0) return null;
        return list.get(0);
    }

    public List<KLoPLib.LocationData> getLocationHistory(int max) {
        Log.v(LOG_TAG, "getLocationHistory(int num)");

        // KLoPApp無効処理
        if(!PackageManagerUtil.isEnabledApp(mContext, KLOP_APP)){
            Log.d(LOG_TAG, "KLoP App Disabled ");
            // The empty list is returned before max is validated, so getLocationHistory(0) throws
            // only when the app is enabled.
            return new ArrayList<KLoPLib.LocationData>();
        }

        if (max <= 0) throw new IllegalArgumentException();
        String providerPackage = getMasterPackageName();
        // KlopLocation reads up to max rows through the master package's provider, and the rows
        // are then converted to LocationData.
        return KlopLocation.toListLocationData(KlopLocation.gets(mContext, providerPackage, max));
    }

    @Override
    public int getPermissionState() {
        Log.v(LOG_TAG, "getPermissionState()");

        // KLoPApp無効処理
        if(!PackageManagerUtil.isEnabledApp(mContext, KLOP_APP)){
            Log.d(LOG_TAG, "KLoP App Disabled ");
            return KLoPLib.KLOPLIB_STATUS_DISPERMITTED;
        }

        String providerPackage = getMasterPackageName();

        int state = getPermissionState(providerPackage);

        //有効期限チェック(Provider)
        if(state != KLoPLib.KLOPLIB_STATUS_DISPERMITTED){
            // Runs only for a non-DISPERMITTED state and after the state is computed, so the value
            // returned reflects the agreement before this check, and any change it causes shows on
            // the next call.
            Client.checkPermission(mContext, mContext.getPackageName(), providerPackage);
        }

        return state;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void notifyOnAppForegrounded(){
        // Only logs in this class; no state is touched.
        Log.i(LOG_TAG, "notifyOnAppForegrounded()");
    }

    /**
     * パーミッション状態を取得する
     * @return パーミッション状態
     */
    protected int getPermissionState(String providerPackage) {

        // 利用許諾時のKLoPAppバージョンと現在のKLoPAppバージョンを比較する
        if(PackageManagerUtil.isEnabledApp(mContext, KLOP_APP) &&
                Preference.contains(mContext, "klopapp_version_name")){
            // Runs on every state query. When Util.versionUpCheck, given "02.20.05", the version
            // recorded at agreement time and the installed version, returns true, a token update
            // is requested. The flag stays set until addPermission, updateTokenParamCheck or a
            // DISPERMITTED result clears it.
            if( Util.versionUpCheck(
                    "02.20.05",
                    Preference.getString(mContext, "klopapp_version_name"),
                    PackageManagerUtil.getApplicationVersionName(mContext, KLOP_APP))){
                Log.v(LOG_TAG, "KLOP APP Update！！");
                Preference.putBoolean(mContext, "request_update_token", true);
            }
        }

        Client client;
        // An empty provider looks the client up by host package alone; any other value uses host
        // plus getMasterPackageName(), not the argument itself.
        if (providerPackage.equals("")) {
            client = Client.get(mContext, mContext.getPackageName());
        } else {
            client = Client.get(mContext, mContext.getPackageName(), getMasterPackageName());
        }

        int state;
        // Only agreement value 7 (KLOPLIB_AGREEMENT_REGIST) counts as agreed, so a missing row or
        // any other value, such as 1, gives DISPERMITTED.
        if (client!=null && client.mAgreement==KLOPLIB_AGREEMENT_REGIST) {
            // External mode always reports PERMITTED; otherwise a set request_update_token turns
            // PERMITTED into UPDATE_TOKEN.
            if(IfUtil.isExternal(mContext)||!Preference.getBoolean(mContext, "request_update_token")){
                state = KLoPLib.KLOPLIB_STATUS_PERMITTED;
            } else {
                state = KLoPLib.KLOPLIB_STATUS_UPDATE_TOKEN;
            }
            //KLoPタイプチェック
            if(Preference.getInt(mContext, "klop_type", 0) == 0){
                // Written only while klop_type is 0, so it changes to 1 the first time a permitted
                // client is seen and is not touched afterwards.
                Preference.putInt(mContext, "klop_type", 1);
                Log.d(LOG_TAG, "KLoPType = 1");
                DebugIntent.sendDebugMessageBroadcast(mContext, "通常KLoPに設定");
            }
        }else{
            state = KLoPLib.KLOPLIB_STATUS_DISPERMITTED;
            // Clearing the flag here means a later agreement does not start out in UPDATE_TOKEN
            // from an old request.
            Preference.putBoolean(mContext,"request_update_token", false);
        }
        // Every computed state is broadcast, including those computed inside addPermission and
        // updateTokenParamCheck.
        DebugIntent.sendPermissionStateBroadcast(mContext, state);
        return state;
    }

    /**
     * MASTERのパッケージ名を得る
     * @return MASTERのパッケージ名
     */
    static String getMasterPackageName() {
        return KLOP_APP;
    }

    // Debug用++

    private int getAgreementState() {
        // Returns 0, the KLOPLIB_AGREEMENT_UNREGIST value, when no client row exists; otherwise it
        // returns the stored agreement.
        Log.v(LOG_TAG, "getAgreementState()");
        Client client = Client.get(mContext, mPackageName, getMasterPackageName());
        if (client==null) return 0;
        return client.mAgreement;
    }

    static boolean isCompatible(String version) {
        if ( version==null ) {
            Log.v(LOG_TAG, "isCompatible() return=false version == null");
            return false;
        }

        // Compares only the first two characters. For example, "02.19.00" gives "02", which
        // matches "02.20.47", so the result is true. A version shorter than two characters makes
        // substring throw.
        String majorVersion = version.substring(0, 2);
        boolean result = (KLOP_LIB_VERSION.startsWith(majorVersion));
        Log.v(LOG_TAG, "isCompatible() return=" + result + " myVersion=" + KLOP_LIB_VERSION_ORIGIN + " checkVersion=" + version);
        return result;
    }

    protected String getMasterSlaveStatus() {
        // Compares the host app's own package, so code running inside the KLoP app reports
        // "(Master)".
        if (mContext.getPackageName().equals(KLOP_APP)) return "(Master)";
        return "(Slave)";
    }

    protected boolean updateTokenParamCheck(String auidToken , String providerPackage){
        Log.v(LOG_TAG, "updateToken(String auIDToken, String provider)");
        int state = getPermissionState(providerPackage);
        // Stopping here leaves request_update_token untouched for unauthorised hosts.
        if (state==KLoPLib.KLOPLIB_STATUS_DISPERMITTED) {
            Log.v(LOG_TAG, "未認証の時はauIDトークンの更新はしない");
            return false;
        }
        // The request flag is cleared before the caller sends the update, so the next state query
        // reports PERMITTED unless the version check sets the flag again.
        Preference.putBoolean(mContext,"request_update_token", false);
        return true;
    }

    protected void dispClientDbStatus(String providerPackage) {
        Log.v(LOG_TAG, "dispClientDbStatus targetName = " + providerPackage);
        Uri uri = KlopProvider.getUri(providerPackage, "client");
        List res = Client.gets(mContext, uri, null);

        // Each element of the list is cast to Client, and its agreement, token, library version
        // and operating mode are logged on one line.
        for (int i=0; i<res.size(); i++) {
            Log.v(LOG_TAG, ((Client) res.get(i)).mPackageName + " Agreement : " + ((Client) res.get(i)).mAgreement + " IpdbToken : " + ((Client) res.get(i)).mIpdbToken + " LibVersion : " + ((Client) res.get(i)).mLibVersion + " OperatingMode : " + ((Client) res.get(i)).mOperatingMode);
        }
    }
    // Debug用--
}
