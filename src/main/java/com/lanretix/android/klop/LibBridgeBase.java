/*
 * Defines the bridge between this package and the master package, with one lazily created instance
 * per process. getInstance compares the caller's package with KLoPLibLatest.getMasterPackageName
 * and builds LibBridgeMaster or LibBridgeSlave, reporting 1 or 2 through DebugIntent. The path
 * constants name the URI paths that are built with KlopService.getUriBase and matched by the
 * subclasses' processEvent.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;

import java.util.List;

abstract class LibBridgeBase {

    private static final String TAG = "LibBridgeBase";

    //path
    static final String PATH_REQUEST_AUTH_CLIENT = "interface_request_auth_client";
    /**
     * Every path here begins with "interface", so URIs built from them pass KlopWork's
     * "/interface" check before they reach processEvent.
     */
    static final String PATH_REQUEST_AUTH_CLIENT_NOCHECK_PERMISSION
            = "interface_request_auth_client_nocheck_permission";
    static final String PATH_REQUEST_REGIST_AGREEMENT = "interface_request_regist_agreement";
    static final String PATH_COMPLETE_AUTH_CLIENT = "interface_complete_auth_client";
    static final String PATH_NOTIFY_AGREEMENT_STATUS_CHANGE
            = "interface_notify_agreement_status_change";
    static final String PATH_REQUEST_UPDATE_TOKEN
            = "interface_request_update_token";
    static final String PATH_REQUEST_UPDATE_TOKEN_ALARM
            = "interface_request_update_token_alarm";
    static final String PATH_REQUEST_UPDATE_TOKEN_FOR_AUTH_CLIENT
            = "interface_request_update_token_for_auth_Client";

    String mPackageName;
    Context mContext;
    /**
     * Created once per process by getInstance and never replaced.
     */
    private static LibBridgeBase sInstance;

    /**
     * 本クラスのインスタンスを取得する
     */
    static LibBridgeBase getInstance(Context context) {
        // The first context passed decides master or slave and is kept in mContext; later calls
        // return the same object whatever context they pass.
        if (sInstance == null) {
            if (context.getPackageName().equals(KLoPLibLatest.getMasterPackageName())) {
                sInstance = new LibBridgeMaster(context);
                DebugIntent.sendMasterSlaveStateBroadcast(context, 1);
            } else {
                sInstance = new LibBridgeSlave(context);
                DebugIntent.sendMasterSlaveStateBroadcast(context, 2);
            }
        }
        return sInstance;
    }

    protected LibBridgeBase(Context context) {
        Log.v(TAG, "LibBridgeBase()");
        mContext = context;
        mPackageName = context.getPackageName();
    }

    static int countAuthorizedClient(Context context) {
        // Counts the stored clients that match Client.Condition.AUTHENTICITY; the result is the
        // size of that list.
        List<Client> clients = Client.gets(context,
                Client.Condition.AUTHENTICITY);

        Log.v(TAG, "countAuthorizedClient() return=" + clients.size());
        return clients.size();
    }

    /**
     * Called from KlopService.ctrlBoot at boot and after a master package update.
     */
    abstract void boot();

    /**
     * パッケージ状態変化を伴うEventを適切な処理へ振り分ける
     */
    abstract boolean processEvent(Context context, Intent intent);

    /**
     * 利用許諾確認要求を行う
     */
    abstract int authenticateApp(String scopes,
                                               int displayLangId,
                                               String uiOptions,
                                               int callbackId,
                                               String callbackScheme,
                                               ClientAuthenticationListener authListener);

    /**
     * アクセス許諾の登録解除を行う
     */
    abstract int unRegistAgreement(String forceClearFlag);

    /**
     * 利用許諾更新要求を行う
     */
    abstract int updateToken(String scopes,
                         int displayLangId,
                         String uiOptions,
                         int callbackId,
                         String callbackScheme);

}
