/*
 * Runs the library's permission lifecycle for one app. The constructor resets the shared
 * Master/Slave state, and if the app already holds agreement it refreshes its DB row and reruns
 * Master judgement. addPermission and updateToken start client authentication through
 * registAgreement, and the result arrives at mAuthListener. On success the listener records the
 * operating mode and notifies listeners; on failure it usually drops the permission.
 * deletePermission goes through unRegistAgreement to cancel pending authentication and clear the
 * DB row. mAuthenticating blocks a second authentication until the listener runs or the permission
 * is removed, and the Master/Slave status is static, so all instances share it.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.klop.KLoPLib.LocationData;

import java.util.List;

/**
 * Concrete library instance; location queries read this app's own store when it is Master and the
 * Master package's store otherwise.
 */
class KLoPLibProcessingEvent extends KLoPLibLatest {

    private static final String LOG_TAG = "KLoPLibProcessingEvent";

    /* 不明 */
    static final int STATUS_UNSOLVED = 0x00;

    /* Master */
    static final int STATUS_MASTER = 0x01;

    /* Slave */
    static final int STATUS_SLAVE = 0x02;

    /**
     * Suffix appended to the package name to form a second authentication key; unRegistAgreement
     * cancels both the plain and the suffixed key.
     */
    static final String CPLIST_UPDATE = ".cplist";

    /**
     * True from a successful authenticateApp call until onAuthenticated runs or the permission is
     * dropped; registAgreement returns 1 while it is set.
     */
    private boolean mAuthenticating = false;

    private final Handler mHandler = new Handler(Looper.myLooper());

    /* Master/Slave の状態を保持する */
    private static int mMasterSlaveStatus;

    KLoPLibProcessingEvent(Context context) {
        Log.v(LOG_TAG, "KLoPLibProcessingEvent()");

        //---> テスト用Broadcast
        DebugIntent.sendPhaseStateBroadcast(context, 1);
        //<--- テスト用Broadcast

        if (context == null) {
            throw new IllegalArgumentException();
        }

        // Holding the application context instead of the passed one keeps a caller's Activity from
        // being retained by this object.
        mContext = context.getApplicationContext();
        mPackageName = context.getPackageName();

        // Every construction resets the shared static state to UNSOLVED, so any earlier
        // Master/Slave result is forgotten until Master judgement or authentication sets it again.
        setKLoPLibState(STATUS_UNSOLVED);  /* Masterの状態不明で初期化する */

        // An agreement given under the old terms is dropped before the agreement check below runs.
        if (Util.isReAgreementCheck(mContext, mPackageName)) {
            Log.d(LOG_TAG, "旧許諾の場合、許諾を落とす");
            deletePermission();  /* 許諾を落とす */
        }

        // Any non-zero agreement counts as granted; a missing client row reads as 0 and skips this
        // block.
        if (getAgreementState() != 0) {  /* 許諾中 */
            // The stored library version and POI category are rewritten here only when they differ
            // from the current values.
            updateDBState(0);
            Log.d(LOG_TAG, "手持ちのCPリストを元にMaster判定を行う");
            IfUtil.changeOperationMode(mContext,
                                       IfUtil.checkMaster(mContext),
                                       null,
                                       false, "");  /* Master判定を行う */
        }

        // Overwrites the listener that the Core singleton holds, so the most recently constructed
        // instance receives Core's callbacks.
        Core.getInstance().mProcessingEventAuthListener = mAuthListener;
    }

    @Override
    public int addPermission(String auId) {
        Log.v(LOG_TAG, "addPermission() for auID S");

        //---> テスト用Broadcast
        DebugIntent.sendStartInitialSettingBroadcast(mContext);
        //<--- テスト用Broadcast

        boolean isExternal;
        int ret;
        boolean skipAgreement   = false;

        // Only state 0 (not agreed) or 2 (re-agreement requested) proceeds; any other state
        // returns 1 before preferences are touched.
        int state = getPermissionState("");
        switch (state) {
        case 0:
            Log.d(LOG_TAG, "未許諾の時はCPリストの取得+Master判定を行う（従来のシーケンス）");
            break;
        case 2:
            Log.d(LOG_TAG, "再許諾要求からのアプリ認証はCPリスト更新+Master判定（従来のシーケンス：接続先は新サーバ）");
            break;
        default:
            Log.d(LOG_TAG, "addPermission()を呼んではいけない状態での関数呼び出し: state = " + state);
            return 1;
        }

        isExternal = IfUtil.isExternal(mContext);
        // In external mode a missing, empty or expired auId skips the authentication request; for
        // example isExternal true with auId null gives skipAgreement true and ret 0.
        if (isExternal && ((auId == null) || auId.isEmpty() || !ClientAuthentication.checkTokenExpiration(auId))) {
            skipAgreement = true;
        }

        if (skipAgreement == false) {
            ret = registAgreement(auId, 7);
        }
        else {
            Log.d(LOG_TAG, "有効なauIdがないので初期設定通知を行わない");
            ret = 0;
        }

        /* トークン同期記録を初期化 */
        Preference.putBoolean(mContext, "request_update_token", false);
        // Both token-sync flags are cleared whichever branch ran, so a later updateToken forwards
        // to the Master unless external mode applies.
        Preference.putBoolean(mContext, "request_cplist_update", false);

        DebugIntent.sendDebugMessageBroadcast(mContext, (IfUtil.isExternal(mContext)) ? "外部KLoP動作開始" : "通常KLoP動作開始");

        // With no valid auId no authentication result will arrive, so the listener is called
        // directly with result 0 and a null object. That takes the success path with opMode 3
        // while external, an empty IPDB token and an empty auid token.
        if (skipAgreement == true) {
            /* 有効なauIdがない場合、auIdなしで呼び出し側に戻るのでここで動作開始処理を行う */
            mAuthListener.onAuthenticated("external", 0, null);
        }

        Log.v(LOG_TAG, "addPermission() for auID E");
        // 0 when authentication started, 1 if one is already running, otherwise the pre-check or
        // authenticateApp error code.
        return ret;
    }

    @Override
    public void updateToken(String auidToken) {
        Log.v(LOG_TAG, "updateToken()");

        //---> テスト用Broadcast
        DebugIntent.sendRefreshAuIDTokenBroadcast(mContext);
        //<--- テスト用Broadcast

        if (!updateTokenParamCheck(auidToken, "")) {  /* パラメータチェック */
            // A token that fails the parameter check is dropped without any return value or
            // callback.
            return;
        }

        /* CPリスト更新要求中または外部KLoPの場合は自アプリで認証し、
         * それ以外は Master に対してトークン更新要求を転送する。
         */
        if (Preference.getBoolean(mContext, "request_cplist_update")
            || IfUtil.isExternal(mContext)) {
            // The flag is cleared after registAgreement whatever it returned, so a start that
            // fails is not repeated on the next token.
            Log.d(LOG_TAG, "アプリが有効化された時はCPリストの更新+Master判定（従来のシーケンス：接続先は新サーバ）");
            registAgreement(auidToken, 7);
            Preference.putBoolean(mContext, "request_cplist_update", false);
        }
        else {
            Log.d(LOG_TAG, "Masterに対してトークン更新要求を行う");
            // The Master is picked from all client rows, and the token is sent to it together with
            // this package name and POI category.
            String masterPackage = IfUtil.getMasterPackageName(mContext, Client.gets(mContext));
            Util.sendRequestUpdateToken(mContext,
                                   masterPackage,
                                   7,
                                   mPackageName,
                                   mPoiCategory,
                                   auidToken);  /* Masterにauidトークンを転送する */
        }
    }

    @Override
    public int deletePermission() {
        Log.v(LOG_TAG, "deletePermission()");

        //---> テスト用Broadcast
        DebugIntent.sendDeletePermissionBroadcast(mContext);
        //<--- テスト用Broadcast

        int ret = unRegistAgreement();

        // Clears the in-progress flag again after unRegistAgreement, and any non-zero result from
        // it is collapsed to 1.
        mAuthenticating = false; /* 認証処理中断 */

        return (ret == 0) ? 0 : 1;
    }

    @Override
    public LocationData getLastLocation() {
        Log.v(LOG_TAG, "getLastLocation()");

        // Reuses getLocationHistory with a count of 1 and returns null when nothing is stored.
        List<LocationData> list = getLocationHistory(1);
        if ((list == null) || (list.size() == 0)) {
            return null;
        }

        return list.get(0);
    }

    @Override
    public List<LocationData> getLocationHistory(int num) {
        Log.v(LOG_TAG, "getLocationHistory(int num)");

        List<LocationData> result;

        // num must be positive; zero or a negative count throws.
        if (num <= 0) {
            throw new IllegalArgumentException();
        }

        // A Master reads its own location store; otherwise it reads the store of the package that
        // IfUtil picks as Master from the client table.
        String packageName = ((getKLoPLibState() == STATUS_MASTER)
            ? mContext.getPackageName()
            : IfUtil.getMasterPackageName(mContext, Client.gets(mContext))
        );
        result = KlopLocation.toListLocationData(KlopLocation.gets(mContext, packageName, num));

        return result;
    }

    @Override
    public int getPermissionState() {
        Log.v(LOG_TAG, "getPermissionState()");

        return getPermissionState("");
    }

    @Override
    public void notifyOnAppForegrounded() {
        // Only logs; foregrounding has no effect in this class.
        Log.v(LOG_TAG, "notifyOnAppForegrounded()");
        return;
    }

    /*--- Private method ---*/

    private int getAgreementState() {
        Log.v(LOG_TAG, "getAgreementState()");

        // A missing client row is treated the same as agreement 0.
        Client client = Client.get(mContext, mPackageName);
        if (client == null) {
            return 0;
        }

        return client.mAgreement;
    }

    private int registAgreement(String auidToken, int poiCategory) {
        Log.v(LOG_TAG, "registAgreement()");

        // Returns 1 while a previous authentication is outstanding, so two requests never run at
        // once.
        if (mAuthenticating) {
            return 1;
        }

        // A non-zero pre-check result is passed back unchanged, and the process state is left as
        // it was.
        int ret = Core.getInstance().registAgreementPreCheck(mContext, mPackageName);
        if (ret != 0) {
            return ret;
        }

        // Set before the request is issued; unRegistAgreement resets it to STATUS_INITIAL.
        ProcessingEventBase.getInstance(mContext).setStatus(ProcessingEventBase.processState.STATUS_WAIT_AUTHENTICATE);

        // Carries the auid token; onAuthenticated reads it back from object.mObject and passes it
        // to changeOperationMode.
        WaitingAuthenticate object = new WaitingAuthenticate(
                                            mContext.getPackageName(),
                                            poiCategory,
                                            KLoPLibLatest.KLOP_LIB_VERSION,
                                            mPoiCategory,
                                            null,
                                            auidToken);

        Log.d(LOG_TAG, "利用許諾をONされたのでクライアント認証を実行");
        ret = Core.getInstance().authenticateApp(mContext,
                                                 mPackageName,
                                                 mAuthListener,
                                                 mPackageName,
                                                 object);
        // Only a successful start marks authentication as in progress.
        if (ret == 0) {
            mAuthenticating = true;
        }

        return ret;
    }

    private int unRegistAgreement() {
        Log.v(LOG_TAG, "unRegistAgreement()");

        Core.getInstance().removeLocationUpdates(mContext);

        mAuthenticating = false; /* 認証処理中断 */

        /* 認証処理をキャンセルする */
        Core.getInstance().cancelAuthentication(mPackageName);                /* 通常クライアントアプリ認証 */
        // Both keys are cancelled: the plain package name and the same name with CPLIST_UPDATE
        // appended.
        Core.getInstance().cancelAuthentication(mPackageName + CPLIST_UPDATE); /* CPリスト更新 */


        /* 処理中断時の状態を設定する */
        ProcessingEventBase.getInstance(mContext).setStatus(ProcessingEventBase.processState.STATUS_INITIAL);

        int ret = 0;

        // DB changes run only if the row exists with non-zero agreement; otherwise only the
        // notifications and the service stop below run.
        Client client = Client.get(mContext, mContext.getPackageName());
        if ((client != null) && (client.mAgreement != 0)) {
            // The mode before the reset decides the scope. Mode 1 (Master) or 3 (external) affects
            // every client; any other mode affects only the clients of the current Master.
            int oldOpMode = client.mOperatingMode;

            /* 動作モードを未確定に戻す */
            setKLoPLibState(STATUS_UNSOLVED);
            /* DBを更新し、Core側も同様に更新する */
            ret = Core.getInstance().registAgreement(mContext,
                                                     mPackageName,
                                                     0,
                                                     mMasterSlaveStatus,
                                                     KLOP_LIB_VERSION,
                                                     null,
                                                     mPoiCategory);
            // The in-memory copy is cleared to match. Its operating mode becomes 0, because the
            // static state was just set to UNSOLVED.
            client.mAgreement = 0;
            client.mOperatingMode = mMasterSlaveStatus;
            client.mIpdbToken = null;

            List<Client> clients;
            if ((oldOpMode != 1) && (oldOpMode != 3)) {
                String masterPackage = IfUtil.getMasterPackageName(mContext, Client.gets(mContext));
                clients = Client.gets(mContext, masterPackage);
            }
            else {
                /* Masterが許諾を解除した場合、全アプリに対してMasterを失った事を通知する。
                 * 外部KLoPはDB上単独動作と記録されているがマスタ解除ではないため全アプリの許諾状態を変える
                 */
                clients = Client.gets(mContext);
            }

            // Each other package with agreement above 0 is saved with this client's cleared record
            // under its own package name; this app's own row is skipped.
            for (Client c: clients) {
                if (!mContext.getPackageName().equals(c.mPackageName)) {
                    if (c.mAgreement > 0) {
                        Client.save(mContext, c.mPackageName, client, true, false);
                    }
                }
            }

            // A non-Master only stops the Master check alarm. Mode 1 reruns Master judgement (mode
            // 3 skips it), and both modes 1 and 3 delete all stored locations.
            if ((oldOpMode != 1) && (oldOpMode != 3)) {
                IfUtil.cancelMasterCheckAlarm(mContext);  /* Master判定タイマーを停止する */
            }
            else {
                if (oldOpMode != 3) {
                    /* Master判定を行う */
                    IfUtil.changeOperationMode(mContext,
                                               IfUtil.checkMaster(mContext),
                                               null,
                                               false, "");
                }

                //
                // 利用許諾をOFFされたので測位情報を持っていたら削除しておく
                //
                Log.d(LOG_TAG, "利用許諾をOFFされたので測位情報を持っていたら削除しておく");
                KlopLocation.deleteAll(mContext);
            }
        }

        /* DB更新を通知する */
        KLoPLibStateListener.getInstance(mContext).permissionStateChange(mContext.getPackageName(), 0);
        DebugIntent.sendPermissionStateBroadcast(mContext, 0);

        /* KLoP Serviceを終了する */
        IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");

        // Core.registAgreement's result, or 0 when no agreed client row existed.
        return ret;
    }

    /**
     * Static, so every instance and the callback share one Master/Slave value.
     */
    static void setKLoPLibState(int mode) {
        Log.d(LOG_TAG, "### setKLoPLibState()" + mMasterSlaveStatus + " → " + mode);
        mMasterSlaveStatus = mode;
    }
    static int getKLoPLibState() {
        return mMasterSlaveStatus;
    }

    /* DBのclientテーブル情報を更新する */
    private void updateDBState(int poiCate) {
        Log.v(LOG_TAG, "updateDBState() S");

        // Expects a client row; the constructor calls this only after getAgreementState found a
        // non-zero agreement, which requires the row.
        Client client = Client.get(mContext, mPackageName);
        boolean needUpdate = false;

        if (!client.mLibVersion.equals(KLoPLibLatest.KLOP_LIB_VERSION)) {
            Log.d(LOG_TAG, "Lib Ver Change");
            client.mLibVersion = KLoPLibLatest.KLOP_LIB_VERSION;
            needUpdate = true;
        }

        if (poiCate != client.mPoiCategoryIds) {
            Log.d(LOG_TAG, "POI Category Change");
            client.mPoiCategoryIds = poiCate;
            needUpdate = true;
        }

        if (needUpdate) {
            Log.d(LOG_TAG, "DB Change");
            // Passes -1 for agreement and operating mode and writes the new version and category.
            // For example, a stored category of 7 with poiCate 0 triggers this write.
            Core.getInstance().registAgreement(mContext, mPackageName, -1, -1, client.mLibVersion, null, client.mPoiCategoryIds);
        }

        Log.v(LOG_TAG, "updateDBState() E");
    }

    @Override
    protected String getMasterSlaveStatus() {
        String str;

        // UNSOLVED and any unknown value give an empty suffix.
        switch (mMasterSlaveStatus) {
        case STATUS_MASTER :
            str = "(Master)";
            break;
        case STATUS_SLAVE  :
            str = "(Slave)";
            break;
        case STATUS_UNSOLVED :
        default :
            str = "";
            break;
        }

        return str;
    }

    /*--- Callback ---*/
    private ClientAuthenticationListener mAuthListener =
            new ClientAuthenticationListener() {

                @Override
                public void onAuthenticated(String caller,
                                            int result,
                                            ClientAuthentication object) {

                    Log.v(LOG_TAG, "ClientAuthenticationListener#onAuthenticated()");
                    Log.d(LOG_TAG, "### tag : " + caller);
                    Log.d(LOG_TAG, "### auth : " + object);

                    // Cleared before either branch, so a retry through registAgreement is no
                    // longer refused with 1.
                    mAuthenticating = false; /* 認証処理終了 */

                    Log.d(LOG_TAG, "通常クライアントアプリ認証の結果 result=" + result);

                    if (result != 0) {
                        boolean needDeletePermission = true;

                        // Only result 105 with mResultId 22 can keep the permission, and only
                        // while Parameter.isTokenEnabled is true. Every other failure drops it,
                        // including 105 with a null object.
                        if (result == 105) {
                            if (object != null) {
                                if (object.mResultId == 22) {
                                    Log.d(LOG_TAG, "IDトークンの有効期限切れ");

                                    if (Parameter.isTokenEnabled(mContext) == true) {
                                        Log.d(LOG_TAG, "KLoPトークン有効or開始していない場合停止しない");
                                        needDeletePermission = false;
                                    }
                                    else {
                                        Log.d(LOG_TAG, "KLoPトークン有効期限切れの場合停止する");
                                    }
                                }
                            }
                        }

                        if (needDeletePermission == true) {
                            deletePermission();  /* 許諾を落とす */
                        }
                    }
                    else {
                        int opMode;
                        // A null object yields an empty IPDB token, as when addPermission calls
                        // this directly.
                        String ipdbToken = (object != null) ? object.mIpdbToken : "";

                        // External mode records 3; otherwise the stored mode is kept, with 0
                        // promoted to 2 (STATUS_SLAVE).
                        if (IfUtil.isExternal(mContext)) {
                            opMode = 3;
                        }
                        else {
                            opMode = Client.get(mContext, mContext.getPackageName()).mOperatingMode;
                            if (opMode == 0) {
                                opMode = 2;
                            }
                        }

                        /* 動作モードを判定して結果をDBに記録 */
                        Core.getInstance().registAgreement(
                                            mContext,
                                            mPackageName,
                                            7,
                                            opMode,
                                            KLoPLibLatest.KLOP_LIB_VERSION,
                                            ipdbToken,
                                            mPoiCategory);
                        /* 動作モードを設定する */
                        setKLoPLibState(opMode);

                        /* 許諾ON通知する */
                        KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                                                  mContext.getPackageName(),
                                                  1);

                        String auidToken = "";
                        if (object != null) {
                            auidToken =  ((WaitingAuthenticate)object.mObject).mAuidToken;
                        }

                        // Master judgement runs last, after the DB row, static state and listeners
                        // are updated, and it receives true and the auid token from the request.
                        IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, true, auidToken);
                    }
                }
            };
}
