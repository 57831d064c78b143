/*
 * Handles package broadcasts and self-addressed intents for the Master role, and keeps each client
 * app's stored agreement in step with server authentication and location tracking. processEvent
 * routes package removal, data clearing and enable/disable events to the methods that reset the
 * client record, and sends every other intent onward by the path of its data URI. An
 * authentication request goes from receiveRequestAuthClient through authenticateApp to Core, with
 * mAuthListener and a WaitingAuthenticate holding the request. The Core callback comes back in
 * onAuthenticated, which saves the result and then calls the requester's listener. After any
 * agreement is dropped, checkAuthorizedClient stops location updates, history, the token alarm and
 * the service once no authorized client remains and no authentication is running.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

/**
 * LibBridgeのMaster用の実装クラス
 */
class LibBridgeMaster extends LibBridgeBase {

    private static final String TAG = "LibBridgeMaster";

    /**
     * コンストラクタ
     *
     * @param context コンテキスト
     */
    LibBridgeMaster(Context context) {
        super(context);

        Log.v(TAG, "LibBridgeMaster() コンストラクタ");
    }

    /**
     * 各種通知の受信時の処理を行う。<br>
     *
     * @param context 自クラスを呼び出したコンテキスト
     * @param intent  処理イベントを取得する
     * @return true 処理済み false 処理なし
     */
    @Override
    boolean processEvent(Context context, Intent intent) {
        Log.v(TAG, "processEvent()");
        String action = intent.getAction();
        boolean ret = false;

        // Package broadcasts are matched by action first. Any other action is taken as addressed
        // to this component and is routed by the path of its data URI.
        if (action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // アンインストール
            Log.d(TAG, "アンインストールを受信");
            ret = uninstallProcess(intent);
        } else if (action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
            // 初期化
            Log.d(TAG, "データ初期化を受信");
            ret = dataClearlProcess(intent);
        } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED)) {
            // 有効/無効化
            Log.d(TAG, "アプリの有効/無効化を受信");
            ret = packageChange(intent);
        } else {
            // 通知先が自身のintent
            String path = intent.getData().getPath();
            // 認証要求
            if (path.equals("/interface_request_auth_client")) {
                // This path only forwards the request as a permission intent to this app. The
                // "_nocheck_permission" path below goes straight to authentication.
                Log.d(TAG, "クライアントアプリ認証要求を受信");
                ret = requestKlopAgreement(intent);
            } else if (path.equals("/interface_request_auth_client_nocheck_permission")) {
                Log.d(TAG, "クライアントアプリ認証要求を受信（KLOP許諾取得済み）");
                ret = receiveRequestAuthClient(intent);
            } else if (path.equals("/interface_request_update_token")) {
                Log.d(TAG, "auIDトークン要求通知");
                ret = updateToken(intent);
            } else if (path.equals("/interface_request_update_token_alarm")) {
                Log.d(TAG, "トークン更新アラームを受信");
                // The intent's query is not read here. Token refresh for authenticated clients is
                // handed to Util, and the event counts as handled.
                Util.requestUpdateTokenForAuthClient(mContext);
                ret = true;
            } else if (path.equals("/interface_request_regist_agreement")) {
                Log.d(TAG, "許諾変更要求を受信");
                ret = receiveRequestRegistAgreement(intent);
            } else if (path.equals("/interface/unauthenticity")) {
                Log.d(TAG, "CPリストからクライアントアプリが削除されたことの通知");
                ret = recieveUnauthenticty(intent);
            } else if (path.equals("/interface/defferent_mdn")) {
                Log.d(TAG, "不正アプリ検知を受信");
                ret = recieveDefferentMdn(intent);
            } else if (path.equals("/interface_request_change_master")) {
                Log.d(TAG, "Master切替要求を受信");

                // This branch sends a reply but leaves ret false. An unmatched path also returns
                // false.
                responseMasterChange(intent);
            }
        }

        return ret;
    }

    /**
     * Checks run in this order: isAgreement (which itself reports success), then data saver (code
     * 109). Otherwise the query values are repackaged into a permission request intent. The method
     * returns true on every path.
     */
    boolean requestKlopAgreement(Intent intent) {
        String packageName = Util.getIntentPackageName(intent);
        Uri data = intent.getData();
        String version = data.getQueryParameter("libVersion");
        if (isAgreement(packageName, version)) {
            // 既に認証を取得している場合
            return true;
        }

        // データセーバによる通信抑止中の場合
        if (Util.isDataSaver(mContext)) {
            Log.v(TAG, "データセーバによる通信抑止中なのでエラーを返す");

            // Code 109 is reported to the requesting package. True is still returned, so the event
            // counts as handled, not failed.
            Util.sendCompleteAuthClient(mContext, 109
                    , packageName, mContext.getPackageName(), 0);

            return true;
        }

        // setPackage limits delivery of the forwarded query values to this app's own package.
        Intent requestIntent = new Intent("com.lanretix.android.klop.ACTION_REQUEST_PERMISSION");
        requestIntent.setPackage(mContext.getPackageName());
        requestIntent.putExtra("agreement", data.getQueryParameter("agreement"));
        requestIntent.putExtra("libVersion", version);
        requestIntent.putExtra("fromPackage", data.getQueryParameter("fromPackage"));
        requestIntent.putExtra("poiCategory", data.getQueryParameter("poiCategory"));
        requestIntent.putExtra("auIDToken", data.getQueryParameter("auIDToken"));
        // A return of 0 sets permission_only to the string "true". Any other value sets it to
        // "false".
        if (Util.isNewKlopAgreement(mContext, packageName) == 0) {
            Log.v(TAG, "新許諾を取得したライブラリからのアプリ認証要求");

            requestIntent.putExtra("permission_only", String.valueOf(true));
        } else {
            Log.v(TAG, "旧許諾を取得したライブラリからのアプリ認証要求");

            requestIntent.putExtra("permission_only", String.valueOf(false));
        }
        IntentUtil.sendIntent(mContext, requestIntent);

        return true;
    }

    /**
     * クライアントアプリ認証要求を受け取った処理
     *
     * @param intent クライアントアプリからの認証要求呼びだし
     * @return true 処理成功 false 処理失敗
     */
    boolean receiveRequestAuthClient(Intent intent) {
        // Exits in order: already agreed, data saver (109), isNewKlopAgreement equal to 0 (105),
        // then authentication. Every exit reports to the caller and returns true. A missing or
        // non-numeric agreement or poiCategory parameter makes Integer.valueOf throw
        // NumberFormatException before authentication starts.
        final String TAG_METHOD_NAME = "receiveRequestAuthClient()";
        Log.v(TAG, TAG_METHOD_NAME);

        // Intentの情報を取得
        Uri data = intent.getData();
        String packageName = Util.getIntentPackageName(intent);
        String version = data.getQueryParameter("libVersion");

        if (isAgreement(packageName, version)) {
            // 既に認証を取得している場合
            return true;
        }

        // データセーバによる通信抑止中の場合
        if (Util.isDataSaver(mContext)) {
            Log.v(TAG, "データセーバによる通信抑止中なのでエラーを返す");

            Util.sendCompleteAuthClient(mContext, 109
                    , packageName, mContext.getPackageName(), 0);

            return true;
        }

        // The request is refused with code 105 without contacting the server.
        if (Util.isNewKlopAgreement(mContext, packageName) == 0) {
            Log.d(TAG, "新許諾を取得しているクライアントアプリが居る場合には旧許諾のクライアントアプリからのアプリ認証要求は弾く");

            Util.sendCompleteAuthClient(
                    mContext
                    , 105
                    , packageName
                    , mContext.getPackageName()
                    , 0);
            return true;
        }

        // 認証を実行
        int result = authenticateApp(
                packageName
                , Integer.valueOf(data.getQueryParameter("agreement"))
                , version
                , Integer.valueOf(data.getQueryParameter("poiCategory"))
                , data.getQueryParameter("auIDToken")
                , new ClientAuthenticationListener() {

                    // This listener runs from onAuthenticated after the result has been written by
                    // registAgreement. It forwards the final code to the requesting package.
                    @Override
                    public void onAuthenticated(String packageName, int result, ClientAuthentication authentication) {
                        Log.v(TAG, "ClientAuthenticationListener#onAuthenticated()");
                        Util.sendCompleteAuthClient(
                                mContext
                                , result
                                , authentication.mPackageName
                                , mContext.getPackageName()
                                , 0);
                    }
                });

        // A nonzero result comes from the pre-checks in authenticateApp or from
        // Core.authenticateApp. It is reported to the requester here directly.
        if (result != 0) {
            Log.v(TAG, "認証処理の事前チェックでエラーを検出");
            // アプリ認証結果を通知
            Util.sendCompleteAuthClient(mContext
                    , result
                    , packageName
                    , mContext.getPackageName()
                    , 0);
        }

        return true;
    }

    /**
     * First registAgreementPreCheck runs against this app's own package (mPackageName). Then a
     * disabled client package returns 105. Only after both checks is a WaitingAuthenticate built,
     * holding the request values and the caller's listener.
     */
    @Override
    int authenticateApp(final String packageName, int agreement
            , String libVersion, int poiCategory, String auIDToken, ClientAuthenticationListener listener) {
        Log.v(TAG, "authenticateApp()");

        int ret = Core.getInstance().registAgreementPreCheck(mContext, mPackageName);
        if (ret != 0) {
            return ret;
        }

        if (!PackageManagerUtil.isEnabledApp(mContext, packageName)) {
            return 105;
        }

        Log.d(TAG, "サーバーに認証要求");

        WaitingAuthenticate waiting = new WaitingAuthenticate(packageName, agreement, libVersion, poiCategory, listener, auIDToken);
        // Core is given mAuthListener, so its callback reaches this class's onAuthenticated first.
        // The WaitingAuthenticate is read back there by casting authentication.mObject.
        return Core.getInstance().authenticateApp(mContext, packageName, mAuthListener, packageName, waiting);
    }

    /**
     * Passes Core callbacks to the private onAuthenticated. One instance is shared by every
     * authentication started in authenticateApp.
     */
    private ClientAuthenticationListener mAuthListener = new ClientAuthenticationListener() {
        @Override
        public void onAuthenticated(String packageName, int result, ClientAuthentication authentication) {
            LibBridgeMaster.this.onAuthenticated(packageName, result, authentication);
        }
    };

    /**
     * Saves the result, restarts the token alarm on success, calls the requester's listener,
     * broadcasts a change of agreement state, and then starts or stops location tracking.
     */
    private void onAuthenticated(String packageName, int result, ClientAuthentication authentication) {
        Log.v(TAG, "onAuthenticated()");

        int value = 0;

        WaitingAuthenticate waiting = (WaitingAuthenticate) authentication.mObject;
        String packageNameWaiting = waiting.mPackageName;

        // Read before registAgreement rewrites the record, so the earlier agreement can be
        // compared further down.
        Client client = Client.get(mContext, packageNameWaiting);

        // On failure every stored field is zeroed or emptied and value stays 0. On success the
        // waiting request's agreement, library version and POI category are stored with the
        // returned token, and value becomes 1.
        if (result != 0) {
            Log.v(TAG, "認証失敗でSlaveの情報を書き換える");

            Core.getInstance().registAgreement(
                    mContext
                    , packageNameWaiting
                    , 0
                    , 0
                    , ""
                    , ""
                    , 0);
            value = 0;
        } else {
            Log.v(TAG, "認証成功でSlaveの情報を書き換える");

            Core.getInstance().registAgreement(
                    mContext
                    , packageNameWaiting
                    , waiting.mAgreement
                    , 2
                    , waiting.mLibVersion
                    , authentication.mIpdbToken
                    , waiting.mPoiCategory);
            value = 1;

            Log.d(TAG, "アプリ認証がOKのとき（KLOPトークンを更新したとき）はトークン更新アラームを更新する");
            // Cancelling before setting restarts the schedule from now, rather than leaving the
            // earlier one running.
            AlarmUtil.cancelUpdateTokenAlarm(mContext);
            AlarmUtil.setUpdateTokenAlarm(mContext);

            // Runs only on success, so older-agreement slaves are dropped once a new-agreement
            // client has authenticated.
            checkUnregistClient(packageNameWaiting);
        }

        // アプリ認証結果を通知
        waiting.mAuthListener.onAuthenticated(packageName, result, authentication);

        // 許諾状態の変化通知
        if (client == null || client.mAgreement != value) {
            // 許諾状態を通知
            sendAgreementStatusChange(
                    result != 0 ? 0 : waiting.mAgreement
                    , authentication.mPackageName
                    , mContext.getPackageName());
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(authentication.mPackageName, value);
        }

        // 測位中でなかったら測位開始
        if (Core.getInstance().getStatus(mContext) == Core.CoreStatus.idle && countAuthorizedClient(mContext) > 0) {
            Log.d(TAG, "許諾有りアプリが なし→あり になったので位置情報取得を開始する");
            Core.getInstance().requestLocationUpdates(mContext);
        } else {
            checkAuthorizedClient();
        }
    }

    /**
     * 許諾状態の変化通知を送信<br>
     *
     * @param agreement  許諾状態
     * @param sendPkg    アプリの認証結果を通知する対象アプリのパッケージ名
     * @param fromPkg    アプリの認証結果を送信したアプリのパッケージ名
     */
    private void sendAgreementStatusChange(int agreement, String sendPkg, String fromPkg) {
        // Builds the interface_notify_agreement_status_change URI carrying the agreement, this
        // library's version and the sender package, and sends it to sendPkg alone.
        Log.v(TAG, "sendAgreementStatusChange()");

        Uri.Builder builder = KlopService.getUriBase("interface_notify_agreement_status_change");
        builder.appendQueryParameter("agreement", String.valueOf(agreement));
        builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        builder.appendQueryParameter("fromPackage", fromPkg);

        IntentUtil.sendActionCommunicate(mContext, sendPkg, builder);
    }

    /**
     * In the Master role this overload does nothing and returns 0. Incoming token requests go
     * through updateToken(Intent).
     */
    @Override
    int updateToken(String packageName, int agreement, String libVersion, int poiCategory, String auIDToken) {
        return 0;
    }

    @Override
    void boot() {
        Log.v(TAG, "boot()");

        // Location updates are requested only when the stored client records count at least one
        // authorized client.
        if (countAuthorizedClient(mContext) != 0) {
            // 測位開始を要求
            Log.d(TAG, "測位開始要求を発行");
            Core.getInstance().requestLocationUpdates(mContext);
        } else {
            Log.d(TAG, "認証済みのアプリが無いので測位開始しない");
        }
    }

    /**
     * Only agreement 0 is acted on. Any other value is ignored, yet true is still returned. A
     * non-numeric parameter throws from Integer.valueOf.
     */
    boolean receiveRequestRegistAgreement(Intent intent) {
        Log.v(TAG, "receiveRequestRegistAgreement()");

        Uri data = intent.getData();

        String pkg = Util.getIntentPackageName(intent);
        int agreement = Integer.valueOf(data.getQueryParameter("agreement"));

        if (agreement == 0) {
            unRegistAgreement(pkg);
        }

        return true;
    }

    @Override
    int unRegistAgreement(String packageName) {
        Log.v(TAG, "unRegistAgreement()");

        // The pending authentication for the package is cancelled before its record is read or
        // rewritten.
        Core.getInstance().cancelAuthentication(packageName);
        Client client = Client.get(mContext, packageName);
        // A null record does not return early, so registAgreement is still called for an unknown
        // package.
        if (client != null && client.mAgreement == 0) {
            Log.d(TAG, "すでにCPリストに登録されており、利用許諾がOFFられているので何もしない");
            return 0;
        }
        int result = Core.getInstance().registAgreement(mContext
                , packageName
                , 0
                , 2
                , KLoPLibLatest.KLOP_LIB_VERSION
                , null
                , 0);

        // Runs before the notifications, so tracking may already be stopped when the client learns
        // it lost its agreement.
        checkAuthorizedClient();

        // 許諾状態を通知
        sendAgreementStatusChange(
                0
                , packageName
                , mPackageName);
        KLoPLibStateListener.getInstance(mContext).permissionStateChange(packageName, 0);

        return result;
    }

    /**
     * The slave parameter is a comma-separated list of packages. For example, "a,,b" yields a, ""
     * and b, and the empty entry is skipped. Each remaining package has its authentication
     * cancelled, its record deleted, and an agreement of 0 sent to it.
     */
    private boolean recieveUnauthenticty(Intent intent) {
        Log.v(TAG, "recieveUnauthenticty()");

        boolean ret = true;
        Uri data = intent.getData();

        //　削除対象のアプリのPKGを取得
        String pkg = String.valueOf(data.getQueryParameter("slave"));
        if (Util.isEmpty(pkg)) {
            // This early return skips checkAuthorizedClient. That check runs only after the list
            // has been processed.
            return ret;
        } else {
            Log.d(TAG, "CPリストからクライアントアプリが削除された");
            String[] pkgArray = pkg.split(",");
            for (int i = 0; i < pkgArray.length; i++) {
                if (Util.isEmpty(pkgArray[i])) {
                    Log.d(TAG, "削除対象のPKGが無ければ何もしない");
                    continue;
                } else {
                    Log.d(TAG, "削除対象のPKG：" + pkgArray[i]);
                }

                Core.getInstance().cancelAuthentication(pkgArray[i]);

                Log.d(TAG, "SlaveがCPリストから削除された：" + pkgArray[i]);
                //　SlaveをDBから削除する
                Client.delete(mContext, pkgArray[i]);

                // 許諾状態を通知
                sendAgreementStatusChange(
                        0
                        , pkgArray[i]
                        , mPackageName);
                KLoPLibStateListener.getInstance(mContext).permissionStateChange(pkgArray[i], 0);
            }
        }

        checkAuthorizedClient();

        return ret;
    }

    /**
     * Clears every client record and all location history, notifies the listener for each former
     * client, and stops the service. Its return value is always true.
     */
    private boolean recieveDefferentMdn(Intent intent) {
        boolean ret = true;

        // 許諾有無に関わらずにクライアントリストを取得
        List<Client> clientList = Client.gets(mContext);

        Log.d(TAG, "クライアント情報はすべて削除する");
        Client.deleteAll(mContext);

        Log.d(TAG, "保持している測位履歴もすべて削除する");
        KlopLocation.deleteAll(mContext);

        Log.d(TAG, "許諾OFF通知をリスナでCBする");
        for (Client client : clientList) {
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(client.mPackageName, 0);
        }

        // KLOPのサービスを停止する
        IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");

        return ret;
    }

    /**
     * アプリインストール削除処理
     * Master/Slaveの場合にアプリが削除されたとき呼ばれる
     * @param intent パッケージ名が格納されたIntent
     * @return true 処理成功 false 処理失敗
     */
    private boolean uninstallProcess(Intent intent) {

        Log.d(TAG, "対象アプリのClient情報を取得");
        String packageName = Util.getIntentPackageName(intent);

        Client client = Client.get(mContext, packageName);
        if (client == null) {
            return true;
        } else if (!Util.isUninstallIntent(intent)) {
            Log.d(TAG, "アップデートなので何もしない");
            return true;
        }

        return unRegistClient(client);
    }

    /**
     * Same as uninstallProcess, but without the uninstall-versus-update check.
     */
    private boolean dataClearlProcess(Intent intent) {
        Log.d(TAG, "対象アプリのClient情報を取得");
        String packageName = Util.getIntentPackageName(intent);

        Client client = Client.get(mContext, packageName);
        if (client == null) {
            return true;
        }

        return unRegistClient(client);
    }

    /**
     * Keeps the client record with agreement and operating mode set to 0 instead of deleting it.
     * Unlike unRegistAgreement, it only notifies the local listener and sends nothing to the
     * client package.
     */
    private boolean unRegistClient(Client client) {
        Log.d(TAG, "対象アプリのClient情報を取得");
        Core.getInstance().cancelAuthentication(client.mPackageName);

        // 該当アプリの情報を無効に書き換える
        Log.d(TAG, "対象アプリのClient情報を更新");
        client.mAgreement = 0;
        client.mOperatingMode = 0;
        Client.save(mContext, client, true);

        checkAuthorizedClient();

        KLoPLibStateListener.getInstance(mContext).permissionStateChange(client.mPackageName, 0);

        return true;
    }

    /**
     * パッケージ（アプリ）の有効/無効化による処理
     *
     * @param intent パッケージに関するIntent
     * @return true 処理成功 false 処理失敗
     */
    private boolean packageChange(Intent intent) {

        Log.d(TAG, "対象アプリのClient情報を取得");
        String packageName = Util.getIntentPackageName(intent);

        Client client = Client.get(mContext, packageName);
        if (client == null) {
            Log.d(TAG, "CPリストにないアプリのため何もしない");
            return false;
        }

        // 該当アプリが無効化されていれば許諾無し状態へ戻す
        boolean isEnabled = PackageManagerUtil.isEnabledApp(mContext, packageName);
        if (!isEnabled) {
            Log.d(TAG, "無効化された時にはClient情報を削除する");
            unRegistClient(client);
        }

        return true;
    }

    /**
     * リストの認証済みアプリを確認して無ければ削除して停止する
     */
    private void checkAuthorizedClient() {
        Log.d(TAG, "checkAuthorizedClient()");

        // While any authentication is running, shutdown is skipped so that the pending result can
        // still start tracking.
        if (Core.getInstance().isAuthenticationProssesing(null)) {
            Log.d(TAG, "認証処理中のアプリがいるのでCore停止しない");
            return;
        }

        // Teardown happens only when the authorized count is zero.
        if (countAuthorizedClient(mContext) > 0) {
            return;
        }

        Log.d(TAG, "許諾有りアプリがゼロになったので位置情報取得を終了する");

        Core.getInstance().removeLocationUpdates(mContext);

        Log.v(TAG, "保持している測位履歴もすべて削除する");
        KlopLocation.deleteAll(mContext);

        Log.d(TAG, "トークン更新アラームをキャンセルする");
        AlarmUtil.cancelUpdateTokenAlarm(mContext);

        IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");
    }

    /**
     * Replies to the sender's package with re_authenticate set to true and this app as
     * fromPackage.
     */
    private void responseMasterChange(Intent intent) {
        Log.v(TAG, "responseMasterChange()");
        String pkg = Util.getIntentPackageName(intent);

        Uri.Builder builder = null;

        builder = KlopService.getUriBase("interface_complete_change_master");

        builder.appendQueryParameter("re_authenticate", String.valueOf(true));
        builder.appendQueryParameter("fromPackage", mContext.getPackageName());

        IntentUtil.sendActionCommunicate(mContext, pkg, builder);
    }

    /**
     * 新許諾のアプリ認証の場合に旧許諾のSlaveの許諾を落とす<br>
     *
     * @param packageName        登録対象アプリのパッケージ名
     */
    private void checkUnregistClient(String packageName) {

        // 登録が旧許諾のアプリの場合
        if (Util.isNewKlopAgreement(mContext, packageName) != 0) {
            Log.v(TAG, "旧許諾のアプリ認証の場合には何もしない");
            return;
        }

        for (Client client : Client.gets(mContext, Client.Condition.AUTHENTICITY)) {
            // 登録が旧許諾のSlave
            if (Util.isNewKlopAgreement(mContext, client.mPackageName) != 0) {
                Log.v(TAG, "旧許諾のSlaveの許諾を落とす：" + client.mPackageName);
                unRegistAgreement(client.mPackageName);
            }
        }
    }

    /**
     * auIDトークンの更新要求を受けて処理する
     *
     * @param intent auIDトークンの更新要求通知
     * @return true 正常 false 異常
     */
    private boolean updateToken(Intent intent) {
        Log.d(TAG, "updateToken()");
        Log.d(TAG, "トークン更新要求が来た時点でトークン更新アラームを更新する");
        AlarmUtil.cancelUpdateTokenAlarm(mContext);
        AlarmUtil.setUpdateTokenAlarm(mContext);

        String packageName = Util.getIntentPackageName(intent);
        ClientAuthenticationListener listener = new ClientAuthenticationListener() {

            @Override
            public void onAuthenticated(String packageName, int result, ClientAuthentication authentication) {
                Log.v(TAG, "ClientAuthenticationListener#onAuthenticated()");
                Log.d(TAG, "旧許諾を取得しているSlaveが居たら許諾を落としておく");
                WaitingAuthenticate waiting = (WaitingAuthenticate) authentication.mObject;
                checkUnregistClient(waiting.mPackageName);
            }
        };
        Uri data = intent.getData();
        WaitingAuthenticate waiting = new WaitingAuthenticate(
                packageName
                , Integer.valueOf(data.getQueryParameter("agreement"))
                , data.getQueryParameter("libVersion")
                , Integer.valueOf(data.getQueryParameter("poiCategory"))
                , listener
                , data.getQueryParameter("auIDToken"));

        // 認証を実行
        Core.getInstance().updateToken(mContext, waiting.mPackageName, waiting);

        return true;
    }

    /**
     * Only library versions below 22005 can count as already agreed, and only with a stored
     * agreement of 7. Then code 0 is sent to the client and true is returned. For example, a
     * version mapping to 22004 with a stored 7 returns true, while 22005 returns false without
     * reading the record.
     */
    private boolean isAgreement(String packageName, String version) {
        Log.d(TAG, "isAgreement()");
        boolean ret = false;

        if (Util.getLibVersion(version) < 22005) {
            Client client = Client.get(mContext, packageName);
            if (client != null && client.mAgreement == 7) {
                // 既に認証済みなので認証成功を返却する
                Log.v(TAG, "既に認証済みなので認証成功を返却する");
                Util.sendCompleteAuthClient(mContext, 0, packageName
                        , mContext.getPackageName(), 0);

                ret = true;
            }
        }

        Log.d(TAG, "isAgreement()  ret=" + ret);
        return ret;
    }
}
