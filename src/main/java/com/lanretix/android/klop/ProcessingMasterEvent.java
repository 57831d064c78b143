/*
 * Handles broadcast intents while this app holds the Master role. Package removal, data-clear and
 * change events go to base-class handlers, and ACTION_COMMUNICATE requests are routed by URI path
 * to handlers that reset local state, switch this app to Slave, or authenticate client apps. Each
 * client authentication sent to Core is queued in mWaitingAuthenticateSlave and dequeued when
 * mAuthListener receives its result. The result is then split between self and Slave handling.
 * Both the success and failure feedback paths update the local Client database, but they copy it
 * to other apps only once that queue is empty, so a batch of pending requests causes one
 * propagation.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Master状態にて処理するイベントを扱う。
 */
class ProcessingMasterEvent extends ProcessingEventBase {
    
    /**
     * Tag used for every Log call in this class.
     */
    private final String TAG = "ProcessingMasterEvent";

    ////////////////////////////= Member member  =/////////////////////////////

    /** auID認証の進行中状態を格納するためのコンテナ */
    private ArrayList<WaitingAuthenticate> mWaitingAuthenticateSlave = new ArrayList<WaitingAuthenticate>();


    ////////////////////////////= Public Method  =/////////////////////////////

    /** コンストラクタ */
    ProcessingMasterEvent(Context context) {
        super(context);
    }


    //////////////////////////=  Override Method =/////////////////////////////

    /**
     * イベント別処理
     * @param intent 含まれた情報を取り出すためのIntentオブジェクト
     */
    @Override
    boolean processEvent(Intent intent) {
        Log.d(TAG, "ProcessingMasterEvent.processEvent() [IN]");

        // The package checks and the ACTION_COMMUNICATE check are separate if blocks rather than
        // one else chain, but a single action can match only one of them, so at most one handler
        // runs per intent.
        String action = intent.getAction();
        Log.d(TAG,"### Action : "+intent.getAction());
        Log.d(TAG,"### Status : "+mStatus);

        // Removal and data-clear share the inherited dataClearProcess, and enable or disable
        // changes go to the inherited packageChange.
        if (   action.equals(Intent.ACTION_PACKAGE_REMOVED)
            || action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED)) {
            Log.d(TAG ,"アプリ削除/データ初期化を受信");
            dataClearProcess(intent);
        } else if(action.equals(Intent.ACTION_PACKAGE_CHANGED)){
            Log.d(TAG, "アプリ有効/無効切替判定");
            packageChange(intent);
        }

        // The request kind travels in the URI path, which must match one of the literal strings
        // below exactly; an unlisted path runs no handler and the method still returns true.
        if (action.equals("com.lanretix.android.klop.ACTION_COMMUNICATE")) {
            Uri uri = intent.getData();
            String path = uri.getPath();
            Log.d(TAG,"### Path : "+path);
            if(path.equals("/interface/defferent_mdn")){
                Log.d(TAG,"不正アプリ検知を受信");
                initMasterMode();
                
            } else if(path.equals("/interface/unauthenticity")){
                Log.d(TAG,"CPリストからクライアントアプリが削除された");
                recieveDeleteClientList(intent);

            } else if(path.equals("/interface_request_change_master")){
                Log.d(TAG, "Master切替要求");
                recieveRequestMasterChange(intent);

            } else if(path.equals("/interface_request_change_slave")){
                Log.d(TAG,"Slave切替要求を受信");
                recieveRequestSlaveChange(intent);

            } else if(path.equals("/interface_request_auth_client")){
                Log.d(TAG,"クライアントアプリ認証要求を受信");
                recieveAuthClient(intent);

            } else if(path.equals("/interface_request_check_master_enabled")){
                Log.d(TAG, "Master監視アラーム発火イベントを受信");
                receiveCheckMasterEnable(intent);

            } else if(path.equals("/interface_request_update_token_alarm")){
                Log.d(TAG, "トークン更新アラーム発火イベントを受信");
                // This alarm path sends its own update request through Util rather than using a
                // handler in this class.
                Util.requestUpdateTokenForAuthClient(mContext);

            } else if(path.equals("/interface_request_update_token_for_auth_Client")){
                Log.d(TAG, "トークン更新要求を受信");
                receiveUpdateToken(intent);

            } else if(path.equals("/interface_request_update_token")){
                Log.d(TAG, "SlaveからauIDトークンの更新要求");
                updateToken(intent);
            }
        }

        Log.d(TAG,"### Status : "+mStatus);
        Log.d(TAG, "ProcessingMasterEvent.processEvent() [OUT] ");
        // The return value is true whatever action or path arrived.
        return true;
    }


    /////////////////////////////= Private Method =/////////////////////////////

    /**
     * Slave要求を処理する
     * 権限剥奪処理を行う。
     */
    private void slaveChangeRequest() {
        // The order is: mark its own Client row as Slave, stop location updates, drop history,
        // update the library state, cancel the token alarm, and only then stop the service.
        Log.d(TAG,"自身のStateをSlaveにする");
        // The value 2 saved for its own package matches the value passed to setKLoPLibState two
        // steps below.
        Client.save(mContext, mContext.getPackageName(), mContext.getPackageName(), -1, 2, null, null, -1);
        Log.d(TAG,"測位を終了");
        Core.getInstance().removeLocationUpdates(mContext);
        Log.d(TAG,"Slaveに移行するので測位履歴をすべて削除しておく");
        KlopLocation.deleteAll(mContext);
        KLoPLibProcessingEvent.setKLoPLibState(2);
        // The shared instance is set to STATUS_IDLE_SLAVE, and then this object's own status is
        // set to STATUS_INITIAL.
        ProcessingEventBase.getInstance(mContext).setStatus(processState.STATUS_IDLE_SLAVE);
        Log.d(TAG,"トークン更新アラームをキャンセルする");
        AlarmUtil.cancelUpdateTokenAlarm(mContext);
        setStatus(processState.STATUS_INITIAL);
        
        // Clearing this preference stops a location fetch when the app launches after the role
        // change.
        Preference.putBoolean(mContext, "need_get_location_app_launched", false);
        
        IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");
    }

    /**
     * AuthClientに認証要求を出しているアプリはキャンセルする
     */
    private void cancelAuthClient() {
        Log.d(TAG,"クライアント認証要求はすべてキャンセルする");
        // Cancels every queued request through Core and then empties the queue, so any later
        // result for those packages finds no entry in onAuthenticated and is ignored.
        for (int i = 0; i < mWaitingAuthenticateSlave.size(); i++) {
            String packageName = mWaitingAuthenticateSlave.get(i).mPackageName;
            Core.getInstance().cancelAuthentication(packageName);
        }
        mWaitingAuthenticateSlave.clear();
    }

    /**
     * マスターモード初期化処理
     */
    void initMasterMode() {
        // The queue is cancelled first so that late results cannot act on Client rows deleted a
        // few lines below.
        cancelAuthClient();
        
        Core.getInstance().removeLocationUpdates(mContext);
        
        Log.d(TAG,"クライアント情報はすべて削除する");
        Client.deleteAll(mContext);
        
        Log.d(TAG,"保持している測位履歴もすべて削除する");
        KlopLocation.deleteAll(mContext);
        
        ProcessingEventBase.getInstance(mContext).setStatus(processState.STATUS_INITIAL);
        
        // The library state goes to 0 here, compared with 2 in slaveChangeRequest.
        KLoPLibProcessingEvent.setKLoPLibState(0);
        Log.d(TAG,"トークン更新アラームをキャンセルする");
        AlarmUtil.cancelUpdateTokenAlarm(mContext);

        // Reports permission 0 for its own package; receiveSelfAuthenticated reports 1 after a
        // successful re-authentication.
        KLoPLibStateListener.getInstance(mContext).permissionStateChange(mContext.getPackageName(), 0);
        
        IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");
    }

    @Override
    protected void cancelAuthClient(String packageName) {
        Log.d(TAG, "cancelAuthClient():" + packageName);
        Log.d(TAG,"指定したパッケージからクライアント認証要求が来ていたらキャンセルする");
        // Walks backwards and stops at the first match, so only the latest queued entry for the
        // package is cancelled; for a queue [A, B, A], cancelling A removes index 2 and leaves [A,
        // B].
        for (int i = mWaitingAuthenticateSlave.size(); i > 0; i--) {
            String pkg = mWaitingAuthenticateSlave.get(i-1).mPackageName;
            if (pkg.equals(packageName)) {
                Core.getInstance().cancelAuthentication(pkg);
                mWaitingAuthenticateSlave.remove(i-1);
                break;
            }
        }
    }

    /**
     * auID認証コールバック
     * AuthServerの認証結果が返ってくる
     */
    private ClientAuthenticationListener mAuthListener = new ClientAuthenticationListener() {
        
        @Override
        public void onAuthenticated(String packageName, int result, ClientAuthentication ca) {
            Log.d(TAG,"Slaveのクライアントアプリ認証のコールバック");
            WaitingAuthenticate wait = null;
            // The index is declared outside the loop so that remove(i) below drops exactly the
            // entry that matched; with duplicate package names the earliest entry is taken.
            int i=0;
            for (; i<mWaitingAuthenticateSlave.size(); i++) {
                if (packageName.equals(mWaitingAuthenticateSlave.get(i).mPackageName)) {
                    wait = mWaitingAuthenticateSlave.get(i);
                    break;
                }
            }
            if (wait == null) {
                Log.d(TAG,"認証したアプリ情報が取得できない時にはなにもしない");
                return;
            }
            // The entry is dequeued before the feedback methods run because they check the queue
            // size; removing it first lets the last pending result trigger propagation.
            mWaitingAuthenticateSlave.remove(i);

            if (packageName.equals(mContext.getPackageName())) {
                Log.d(TAG,"自身の再認証要求の結果判定");
                receiveSelfAuthenticated(result, ca);
            } else {
                Log.d(TAG,"Slaveの認証要求に対する結果判定");
                receiveSlaveAuthenticated(result, ca, wait);
            }
        };
    };

    /**
     * 自身に対する認証結果を処理する
     */
    private void receiveSelfAuthenticated(int result, ClientAuthentication ca) {
        Log.d(TAG,"receiveSelfAuthenticated()");
        // Only a result of 0 counts as success; every other value takes the failure branch.
        if (result == 0) {
            Client cl = Client.get(mContext, ca.mPackageName);
            if (cl == null) {
                Log.d(TAG,"receiveSelfAuthenticated() cl = null");
                return;
            }
            cl.mIpdbToken = ca.mIpdbToken;
            Client.save(mContext, cl, true);
            feedbackSuccessClient();
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(mContext.getPackageName(), 1);
            
        } else {
            Log.d(TAG, "認証に失敗したときは自身の許諾を落としたうえでMaster判定を行う");
            // The queue is emptied before feedbackFailedClient runs, so that method always passes
            // its queue check and propagates. The app then picks a new Master through checkMaster,
            // and initMasterMode wipes local data.
            cancelAuthClient();
            feedbackFailedClient(ca.mPackageName);
            IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, false, "");
            initMasterMode();
        }
    }

    /**
     * クライアントアプリに対する認証結果を処理する
     */
    private void receiveSlaveAuthenticated(int result, ClientAuthentication ca, WaitingAuthenticate wait) {
        Log.d(TAG, "receiveSlaveAuthenticated()");
        if (result == 0) {
            Log.d(TAG,"自身のCPリストに対して、Slaveアプリの利用許諾情報を更新");
            // Registers the agreement with a fixed 2 and the token returned by the server, in
            // place of any token the request carried.
            Core.getInstance().registAgreement(
                mContext,
                wait.mPackageName,
                wait.mAgreement,
                2,
                wait.mLibVersion,
                ca.mIpdbToken,
                wait.mPoiCategory);
            
            // Reads the client's row from its own package's list and stores the new token back
            // under the client's package.
            Client cl = Client.get(mContext, wait.mPackageName, mContext.getPackageName());
            if (cl != null) {
                cl.mIpdbToken = ca.mIpdbToken;
                Client.save(mContext, wait.mPackageName, cl, true, false);
                feedbackSuccessClient();
            } else {
                Log.d(TAG,"receiveSlaveAuthenticated() cl = null");
            }
            
        } else {
            feedbackFailedClient(wait.mPackageName);
        }
        // The completion notice goes out for both outcomes and carries the raw result code.
        Util.sendCompleteAuthClient(mContext, result, wait.mPackageName, mContext.getPackageName(), 0);
    }

    /**
     * 認証成功時に一意のauIDトークンを元にデータベースの変更を波及する
     * (CP変更要求)
     */
    private void feedbackSuccessClient() {
        Log.d(TAG, "feedbackSuccessClient()");
        Log.d(TAG,"アプリ認証がOKのとき（KLOPトークンを更新したとき）はトークン更新アラームを更新する");
        // Cancelling before setting restarts the token alarm from now instead of leaving an
        // earlier schedule in place.
        AlarmUtil.cancelUpdateTokenAlarm(mContext);
        AlarmUtil.setUpdateTokenAlarm(mContext);

        // Example: with A and B queued, A succeeds while B is still queued, so this returns; when
        // B succeeds the queue is empty and the list is propagated once.
        if (mWaitingAuthenticateSlave.size() > 0) {
            Log.d(TAG,"キューに積まれた認証要求がまだある時にはCPリストのフィードバックは行わない");
            return;
        }
        
        List<Client> list = Client.gets(mContext);
        // The feedback list comes from getFeedbackClientList, so tokens, agreements and version
        // data from this database are blanked before they are written into other apps' lists.
        List<Client> feedbackList = getFeedbackClientList();
        for (Client cl : list) {
            // Only rows whose agreement is 7 receive the list, the same value recieveAuthClient
            // treats as already agreed.
            if (cl.mAgreement != 7) {
                Log.d(TAG,cl.mPackageName+" : 未許諾アプリのDB更新は不要");
                continue;
            }
            if (cl.mPackageName.equals(mContext.getPackageName())) {
                Log.d(TAG,cl.mPackageName+" : 自身のDBは更新済みのためここでは不要");
                continue;
            }

            Log.d(TAG,cl.mPackageName+" ⇒ 最新のCPリストに更新");
            Client.replaceAll(mContext, cl.mPackageName, feedbackList, false);
        }
    }

    /**
     * 認証失敗時に一意のauIDトークンを削除する
     * (CP変更要求)
     */
    private void feedbackFailedClient(String packageName) {
        Log.d(TAG,"feedbackFailedClient()");
        Log.d(TAG,"自身のDBに認証結果を反映");
        Client cl = Client.get(mContext, packageName);
        if (cl == null) {
            Log.d(TAG,"クライアントアプリ情報が取得できない場合は何もしない");
            return;
        }
        
        // The failed client's row is reset to agreement 0, mode 0 and no token, and saved into its
        // own package's list.
        cl.mAgreement = 0;
        cl.mOperatingMode = 0;
        cl.mIpdbToken = null;
        Client.save(mContext, mContext.getPackageName(), cl, false, false);
        
        if (mWaitingAuthenticateSlave.size() > 0) {
            Log.d(TAG,"キューに積まれた認証要求がまだある時にはCPリストのフィードバックは行わない");
            return;
        }

        // Unlike the success path, this writes only the reset row, into every other package's
        // list, with no agreement filter.
        List<Client> list = Client.gets(mContext);
        for (Client c : list){
            if (c.mPackageName.equals(mContext.getPackageName())) {
                Log.d(TAG,"自身のDBは更新済みのためここでは不要");
                continue;
            }
            Client.save(mContext, c.mPackageName, cl, true, false);
        }
    }

    /**
     * Reads every Client row and blanks the token, library version and insert time, setting
     * agreement and POI category to -1. Mode 1 becomes 2 for every package except this app's own,
     * so a client X in mode 1 becomes 2 while this app's own mode-1 row keeps 1.
     */
    private List<Client> getFeedbackClientList() {
        Log.d(TAG, "getFeedbackClientList()");
        List<Client> list = Client.gets(mContext);
        for (Client cl : list) {
            cl.mIpdbToken = null;
            cl.mAgreement = -1;
            cl.mPoiCategoryIds = -1;
            cl.mInsertTime = -1;
            cl.mLibVersion = null;
            if (!mContext.getPackageName().equals(cl.mPackageName)) {
                if (cl.mOperatingMode == 1) {
                    cl.mOperatingMode = 2;
                }
            }
        }
        return list;
    }

    /////////////////////////////= Request Method =//////////////////////////////

    boolean recieveDeleteClientList(Intent intent) {
        Log.d(TAG,"CPリストからクライアントアプリが削除された");
        // The master parameter is checked first; slave is read only when master is empty. The app
        // resets itself if it is the named package, and otherwise deletes only that row.
        String masterPackage = String.valueOf(intent.getData().getQueryParameter("master"));
        String slavePackage = String.valueOf(intent.getData().getQueryParameter("slave"));
        if (!Util.isEmpty(masterPackage)) {
            Log.d(TAG,"masterがCPリストから削除された："+masterPackage);
            if (mContext.getPackageName().equals(masterPackage)) {
                initMasterMode();
            } else {
                Client.delete(mContext, masterPackage);
            }
        } else if (!Util.isEmpty(slavePackage)) {
            // Slave names are comma-separated, and empty items are skipped, so "a,,b" handles a
            // and b. If this app is named, it resets itself; any other named package has its
            // pending request cancelled before its row is deleted.
            String[] packages = slavePackage.split(",");
            for (int i=0; i<packages.length; i++) {
                if (Util.isEmpty(packages[i])) {
                    continue;
                }
                if (mContext.getPackageName().equals(packages[i])) {
                    initMasterMode();
                } else {
                    cancelAuthClient(packages[i]);
                    Log.d(TAG,"SlaveがCPリストから削除された："+packages[i]);
                    Client.delete(mContext, packages[i]);
                }
            }
        }
        return true;
    }

    boolean recieveRequestMasterChange(Intent intent) {
        Log.d(TAG, "recieveRequestMasterChange()");
        // Master change requests are fully delegated to IfUtil with false as the flag.
        IfUtil.replaceAllClient(mContext, false);
        return true;
    }

    boolean recieveRequestSlaveChange(Intent data) {
        Log.d(TAG, "recieveRequestSlaveChange()");
        Log.d(TAG,"クライアントアプリ認証をしていたら中止する");
        // Queued client requests are cancelled first, then the app's own pending authentication (a
        // list update), so no result arrives after slaveChangeRequest has torn down state.
        cancelAuthClient();
        Log.d(TAG,"CPリスト更新中であれば中断する");
        Core.getInstance().cancelAuthentication(mContext.getPackageName());
        slaveChangeRequest();
        return true;
    }
    
    void recieveAuthClient(Intent intent) {
        Log.d(TAG, "recieveAuthClient()");
        Uri uri = intent.getData();
        String packageName = Util.getIntentPackageName(intent);
        // A non-zero result rejects the request. If the stored row had agreement 7, it is first
        // reset to 0 in this app's own list, and the request is then forcibly turned off.
        if(Util.isNewKlopAgreement(mContext, packageName) != 0){
            Client cl = Client.get(mContext, packageName);
            if (cl == null) {
                Log.d(TAG, "recieveAuthClient() cl = null");
            } else if (cl.mAgreement == 7) {
                Client.save(mContext, mContext.getPackageName(), cl.mPackageName, 0, 0, null, null, -1);
            }
            Log.d(TAG,"Masterが新許諾を取得している場合は旧許諾のSlaveからアプリ認証要求は弾く");
            Util.forciblyTurnOffAuthenticate(mContext, packageName);
        } else {
            // Query parameters agreement, libVersion, poiCategory and auIDToken fill the entry
            // that onAuthenticated later matches by package name.
            WaitingAuthenticate wait = new WaitingAuthenticate(
                    packageName,
                    Integer.valueOf(uri.getQueryParameter("agreement")),
                    uri.getQueryParameter("libVersion"),
                    Integer.valueOf(uri.getQueryParameter("poiCategory")),
                    null,
                    uri.getQueryParameter("auIDToken"));
            Log.d(TAG,"サーバーに認証要求");
            Core.getInstance().authenticateApp(mContext, packageName, mAuthListener, packageName, wait);
            mWaitingAuthenticateSlave.add(wait);
            // The status shows that at least one client authentication is outstanding.
            ProcessingEventBase.getInstance(mContext).setStatus(processState.STATUS_WAIT_AUTHENTICATE_SLAVE);
        }
    }

    boolean receiveCheckMasterEnable(Intent intent){
        Log.v(TAG,"receiveCheckMasterEnable()");
        // If the app has location permission again, it resumes tracking as Master; otherwise it
        // hands the role to whatever checkMaster selects.
        if(PermissionUtil.isLocationPermission(mContext, mContext.getPackageName())){
            Log.v(TAG,"自身の「位置情報」の権限がONになったのでトラッキングを再開する");
            IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_START_TRACKING");
        } else {
            Log.v(TAG,"自身の「位置情報」の権限がOFFのままなのでMasterとして動作できるクライアントアプリを探す");
            IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext), null, false, "");
        }
        return true;
    }
    
    boolean updateToken(Intent intent){
        Log.d(TAG,"updateToken()");
        Log.d(TAG,"トークン更新要求が来た時点でトークン更新アラームを更新する");
        // The alarm is restarted as soon as the request arrives, before the server update is
        // started.
        AlarmUtil.cancelUpdateTokenAlarm(mContext);
        AlarmUtil.setUpdateTokenAlarm(mContext);

        Uri uri = intent.getData();
        WaitingAuthenticate wait = new WaitingAuthenticate(
                Util.getIntentPackageName(intent),
                Integer.valueOf(uri.getQueryParameter("agreement")),
                uri.getQueryParameter("libVersion"),
                Integer.valueOf(uri.getQueryParameter("poiCategory")),
                null,
                uri.getQueryParameter("auIDToken"));
        // The token update is not queued and passes no listener, so its result never reaches
        // mAuthListener or the feedback methods.
        Core.getInstance().updateToken(mContext, wait.mPackageName, wait);
        return true;
    }
}
