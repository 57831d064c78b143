/*
 * Handles the slave side of the bridge: outgoing requests go to the master package as klop URIs,
 * and incoming package broadcasts and communicate intents become
 * KLoPLibStateListener.permissionStateChange calls for this package. The codes used are 0 for an
 * agreement value of 0, cleared master data, a disabled master or the defferent_mdn path, 1 for
 * any other agreement value, and 3 for a token update request. authenticateApp stores a listener
 * that receiveCompleteAuthClient calls once and then clears. Each processEvent call ends by asking
 * KlopService to stop.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class LibBridgeSlave extends LibBridgeBase {
    private static final String TAG = "LibBridgeSlave";

    /**
     * Set by authenticateApp and consumed by receiveCompleteAuthClient; a second request made
     * before the result arrives replaces the first listener.
     */
    private ClientAuthenticationListener mAuthListener;

    LibBridgeSlave(Context context) {
        super(context);
    }

    void boot(){
        // Slave 側では何もしない
        return;
    }

    /**
     * パッケージ状態変化を伴うEventを適切な処理へ振り分ける
     */
    @Override
    boolean processEvent(Context context, Intent intent) {
        Log.v(TAG, "processEvent()");
        // The action must be non-null and, for ACTION_COMMUNICATE, the intent must carry data, or
        // the calls below throw.
        final String action = intent.getAction();

        if (action.equals("android.intent.action.PACKAGE_DATA_CLEARED")) {
            Log.d(TAG, "データ初期化を受信");
            dataClearProcess(intent);

        } else if (action.equals("android.intent.action.PACKAGE_CHANGED")) {
            Log.d(TAG, "アプリの有効/無効化を受信");
            packageChange(intent);

        } else if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
            Log.d(TAG, "アンインストールのイベント受信時は何もしない");

        } else if (action.equals(KlopService.ACTION_COMMUNICATE)) {
            final String path = intent.getData().getPath();
            if (path.equals("/" + PATH_COMPLETE_AUTH_CLIENT)) {
                Log.d(TAG, "クライアントアプリ認証結果通知（slaveからの要求に対する結果通知)");
                receiveCompleteAuthClient(intent);

            } else if (path.equals("/" + PATH_NOTIFY_AGREEMENT_STATUS_CHANGE)) {
                Log.d(TAG, "Masterからの認証状態変化通知");
                receiveAgreementStatusChange(intent);
            } else if (path.equals("/" + KlopService.PATH_IF + "/defferent_mdn")) {
                Log.d(TAG, "不正アプリ検知を受信");
                recieveDefferentMdn(intent);
            } else if (path.equals("/" + PATH_REQUEST_UPDATE_TOKEN_FOR_AUTH_CLIENT)) {
                Log.d(TAG, "トークン更新要求");
                receiveUpdateToken(intent);
            }
        } // 想定外のaction/pathが来ても何もしない

        // サービスを停止する
        IntentUtil.sendToServiceIntent(mContext, KlopService.ACTION_STOP_SERVICE);
        // Returns false on every path, after the stop request has been sent for handled and
        // unhandled actions alike.
        return false;
    }

    /**
     * 利用許諾確認要求を行う
     */
    int authenticateApp(String scopes,
                                 int displayLangId,
                                 String uiOptions,
                                 int callbackId,
                                 String callbackScheme,
                                 ClientAuthenticationListener authListener) {
        Log.v(TAG, "authenticateApp()");

        // A non-zero pre-check result is returned as it is, and then no listener is kept and no
        // request is sent.
        int requestResult = Core.getInstance().registAgreementPreCheck(mContext, mPackageName);
        if (requestResult != 0) {
            return requestResult;
        }

        mAuthListener = authListener;
        // The request names this package as sender, with the language, callback id and scheme; a
        // result arriving on PATH_COMPLETE_AUTH_CLIENT is delivered through
        // receiveCompleteAuthClient.
        Util.sendRequestAuthClient(mContext, KLoPLibLatest.getMasterPackageName(),
                displayLangId, mPackageName, callbackId, callbackScheme);
        return 0;
    }

    /**
     * 利用許諾更新要求を行う
     */
    int updateToken(String scopes,
                            int displayLangId,
                            String uiOptions,
                            int callbackId,
                            String callbackScheme) {
        Log.v(TAG, "updateToken()");

        // Returns 0 once the request is sent; no listener is kept for this call.
        Util.sendRequestUpdateToken(mContext, KLoPLibLatest.getMasterPackageName(),
                displayLangId, mPackageName, callbackId, callbackScheme);

        return 0;
    }

    /**
     * クライアントアプリ認証結果通知
     */
    boolean receiveCompleteAuthClient(Intent intent) {
        Log.v(TAG, "completeAuthClient()");

        Log.d(TAG, "クライアントアプリ認証結果通知を受信");
        Uri data = intent.getData();
        // A missing or non-numeric result parameter makes Integer.valueOf throw
        // NumberFormatException.
        int result = Integer.valueOf(data.getQueryParameter("result"));
        Log.d(TAG, "認証結果：" + result);

        // The listener fires once and is cleared, so a repeated result with no new request is
        // dropped, while true is still returned.
        if (mAuthListener != null) {
            mAuthListener.onAuthenticated(null, result, null);
            mAuthListener = null;
        }
        return true;
    }

    /**
     * アクセス許諾の登録解除を行う
     */
    int unRegistAgreement(String ownerPackageName) {
        Log.v(TAG, "unRegistAgreement()");

        //Masterのパッケージ取得
        String masterPackage = KLoPLibLatest.getMasterPackageName();

        // Nothing is sent when a record for the owner under the master already has mAgreement 0; a
        // missing record or any other agreement value sends agreement=0.
        Client client = Client.get(mContext, ownerPackageName, masterPackage);
        if (client != null && client.mAgreement == 0) {
            Log.d(TAG, "Masterにすでに自身がCPリストに登録されており、利用許諾がOFFらされているので何もしない");
            return 0;
        }

        sendRequestRegistAgreement(mContext, masterPackage, 0,
                ownerPackageName);

        return 0;
    }

    private static void sendRequestRegistAgreement(
            Context context, String masterPackage, int agreement, String ownerPackageName) {
        Log.v(TAG, "sendRequestRegistAgreement()");

        Uri.Builder uriBuilder = KlopService.getUriBase(PATH_REQUEST_REGIST_AGREEMENT);
        uriBuilder.appendQueryParameter("agreement", String.valueOf(agreement));
        uriBuilder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        uriBuilder.appendQueryParameter("fromPackage", ownerPackageName);
        IntentUtil.sendActionCommunicate(context, masterPackage, uriBuilder);
    }

    /**
     * Masterからの認証状態変化通知を受信する
     */
    boolean receiveAgreementStatusChange(Intent intent) {
        Log.v(TAG, "receiveAgreementStatusChange()");

        Uri data = intent.getData();
        int agreement = Integer.valueOf(data.getQueryParameter("agreement"));
        // Only 0 maps to 0; any other value, such as 2, is reported as 1. A missing parameter
        // throws.
        if (agreement == 0) {
            Log.d(TAG, "アプリに利用許諾がOFFになったことを通知する");
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                    mContext.getPackageName(),
                    0);
        } else {
            Log.d(TAG, "アプリに利用許諾がONになったことを通知する");
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                    mContext.getPackageName(),
                    1);
        }

        return true;
    }

    /**
     * トークン更新要求
     */
    boolean receiveUpdateToken(Intent intent) {
        Log.v(TAG, "receiveUpdateToken()");

        // Reports code 3 without reading the intent.
        KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                mContext.getPackageName(), 3);

        return true;
    }

    private boolean recieveDefferentMdn(Intent intent) {

        // Reports 0 whatever the intent carries.
        KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                mContext.getPackageName(), 0);
        return true;
    }

    /**
     * データ初期化のパッケージ単位受信
     */
    private boolean dataClearProcess(Intent intent) {
        String name = Util.getIntentPackageName(intent);
        // Only clearing the master package's data is reported; clearing any other package is
        // ignored. getIntentPackageName must return non-null here.
        if (name.equals(KLoPLibLatest.getMasterPackageName())) {
            // Masterのデータ初期化時は利用許諾OFFとして通知する
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                    mContext.getPackageName(), 0);
        }
        return true;
    }

    /**
     * パッケージ有効・無効化の受信
     */
    private boolean packageChange(Intent intent) {
        Log.d(TAG, "対象アプリのClient情報を取得");
        String name = Util.getIntentPackageName(intent);

        //まず、KLOPアプリか否かを確認する
        if (!name.equals(KLoPLibLatest.getMasterPackageName())) {
            Log.d(TAG, "KLOPアプリでなければ何もしない");
            return true;
        }

        // Only a disabled master is reported; enabling it reports nothing.
        boolean isEnabled = PackageManagerUtil.isEnabledApp(
                mContext, name);

        //無効化の場合は、状態変化リスナー経由で通知
        if (!isEnabled) {
            KLoPLibStateListener.getInstance(mContext).permissionStateChange(
                    mContext.getPackageName(), 0);
        }
        return true;
    }
}
