/*
 * Coordinates location tracking, client-app authentication, token refresh and location upload
 * through one lazily created shared instance. Authentication requests are recorded by tag in
 * mAuthListeners; their results pass through mAuthListener into onAuthenticated, which turns raw
 * codes into 0, 1, 102, 103, 104 or 105 and saves parameters, client lists and tokens, before
 * callbackAuthentication hands the code to the caller. ctrlStartLocationGroup creates a
 * TrackingBase whose moves reach ctrlMove, which saves each location and schedules an upload once
 * the server-send interval has passed. sendLocation keeps at most one LocationStore in flight
 * through mLocationStore, and onLocationStored clears it on every path. ctrlStopLocationGroup
 * undoes tracking and state, and deleteClient can call it when the server reports the own package
 * as removed.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * ロケーションクライアントの中枢
 * Geofence、サーバとの通信を統合的に制御する
 */
class Core {
    private static final String TAG = "Core";

    /**
     * The shared instance, created on the first getInstance call; every field below lives on it.
     */
    private static Core mCore;
    /**
     * Pending app authentications keyed by tag. An entry exists from a successful send in
     * authenticateApp until callbackAuthentication or cancelAuthentication removes it, so
     * containsKey doubles as both the "in progress" test and the duplicate-tag guard.
     */
    private HashMap<String, AuthenticationObjectSet> mAuthListeners;
    /**
     * Server-supplied settings: retry counts, intervals and start delay. They are loaded before
     * tracking starts and saved after each successful authentication, token refresh or location
     * upload.
     */
    Parameter mParam = new Parameter();
    /**
     * Non-null only while updateToken(context, packageName, obj) is re-acquiring a token; it is
     * cleared in that request's callback or when its send cannot start, so a second re-acquisition
     * is refused meanwhile.
     */
    private ClientAuthentication mAuthForUpdateToken;
    /**
     * The location upload in flight; while set, sendLocation returns without sending.
     * cancelLocationStore resets it.
     */
    private LocationStore mLocationStore;
    /**
     * In-memory copy of the "isAlive" preference; getStatus reads only this flag.
     */
    boolean mIsAlive;
    /**
     * Current tracking implementation, null whenever tracking is stopped.
     */
    private TrackingBase mTracking;
    /**
     * Notified only during token re-acquisition, when the mapped result is 105 and auth.mResultId
     * is 22.
     */
    public ClientAuthenticationListener mProcessingEventAuthListener;
    /**
     * Set to false just before each LocationStore send and to true when its onStored arrives, so
     * it shows whether the current upload has answered.
     */
    public boolean mListenerReceiveFlag = false;

    private static final String PREFKEY_SERVER_SEND_LATEST_TIME = "serverSendLatestTime";

    static final String PATH_UNAUTHENTICITY = "unauthenticity";
    static final String PATH_DEFFERENT_MDN = "defferent_mdn";

    /**
     * Private, so getInstance is the only way to obtain a Core; it also registers the
     * uncaught-exception hook through Log.
     */
    private Core() {
        Log.d(TAG, "Coreクラスがロードされた");
        mIsAlive = false;
        mAuthListeners = new HashMap<>();
        Log.v(TAG, "Core()");
        Log.registUncaughtException();
    }

    static Core getInstance() {
        if (mCore == null) {
            mCore = new Core();
        }
        return mCore;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.v(TAG, "finalize() 殺された hashCode=" + hashCode());
        super.finalize();
    }

    enum CoreStatus {
        idle,       // 停止状態
        locating,   // 測位中
    }

    /**
     * context is not consulted; the status comes from mIsAlive alone.
     */
    CoreStatus getStatus(Context context) {
        CoreStatus stat = CoreStatus.idle;

        if (mIsAlive) {
            stat = CoreStatus.locating;
        }

        Log.v(TAG, "getStatus() stat=" + stat);
        return stat;
    }

    /**
     * クライアントアプリ認証中か判定する
     *
     * @param tag タグ
     * @return true : 認証中 false ; 認証中ではない
     */
    boolean isAuthenticationProssesing(String tag) {
        Log.v(TAG, "isAuthenticationProssesing() tag=" + tag);

        // A null tag asks whether any authentication at all is pending.
        if (tag == null) {
            return (mAuthListeners.size() > 0);
        }

        return (mAuthListeners.containsKey(tag));
    }

    /**
     * クライアントアプリ認証要求をキャンセルする
     *
     * @param tag タグ
     */
    void cancelAuthentication(String tag) {
        Log.v(TAG, "cancelAuthentication() tag=" + tag);

        // Clearing the request's listener stops a late result from arriving; mAuthListener would
        // drop it anyway once the tag is no longer in the map.
        AuthenticationObjectSet authSet = mAuthListeners.get(tag);
        if (authSet == null) {
            Log.d(TAG, "authSet == null");
            return;
        }

        ClientAuthentication auth = mAuthListeners.get(tag).mAuthentication;
        if (auth != null) {
            Log.d(TAG, "クライアントアプリ認証をキャンセル tag=" + tag);
            auth.setListener(null);
        }
        mAuthListeners.remove(tag);
    }

    /**
     * 認証キャンセルを一括で行う
     */
    void cancelAuthenticationAll() {
        // 削除しながら走査するためキーのコピーを使う
        for (String tag : new ArrayList<>(mAuthListeners.keySet())) {
            cancelAuthentication(tag);
        }
    }

    /**
     * Pairs a running request with the caller's listener, which is called only through
     * callbackAuthentication.
     */
    private static class AuthenticationObjectSet {
        ClientAuthentication mAuthentication;
        ClientAuthenticationListener mListener;

        AuthenticationObjectSet(ClientAuthentication auth, ClientAuthenticationListener listener) {
            mAuthentication = auth;
            mListener = listener;
        }
    }

    /**
     * 認証終了後、呼び出し元に通知を行う
     *
     * @param tag    タグ
     * @param result 認証結果
     * @param auth   認証オブジェクト
     */
    private void callbackAuthentication(String tag, int result, ClientAuthentication auth) {
        Log.v(TAG, "callbackAuthentication()");

        // The entry is removed before the listener runs, so the caller may start a new request
        // with the same tag from inside the callback, and a repeated callback for the tag is
        // ignored.
        AuthenticationObjectSet authSet = mAuthListeners.get(tag);
        if (authSet == null) {
            Log.d(TAG, "authSet == null");
            return;
        }
        mAuthListeners.remove(tag);

        ClientAuthenticationListener listener = authSet.mListener;
        if (listener == null) {
            Log.d(TAG, "listener == null");
            return;
        }

        listener.onAuthenticated(tag, result, auth);
    }

    /**
     * クライアントアプリを認証要求する
     *
     * @param listener クライアントアプリ認証リスナー
     * @param tag      タグ
     * @param obj      次に行いたい処理と引数
     * @return 認証結果 (リクエストエラーなし OK、他 エラー)
     */
    int authenticateApp(Context context, String packageName, ClientAuthenticationListener listener, String tag, Object obj) {
        // Returns 1 for a null argument, a duplicate tag or a send that cannot start, 102 when
        // send returns 11, and 0 when started. The final result arrives later through the
        // listener.
        Log.v(TAG, "authenticateApp() package=" + packageName + " tag=" + tag);

        if (context == null) {
            Log.d(TAG, "context == null");
            return 1;
        }

        if (packageName == null) {
            Log.d(TAG, "packageName == null");
            return 1;
        }

        if (tag == null) {
            Log.d(TAG, "tag == null");
            return 1;
        }

        if (mAuthListeners.containsKey(tag)) {
            Log.d(TAG, "同じtagで2重に認証要求されたのでエラーを返す");
            return 1;
        }

        ClientAuthentication auth = new ClientAuthentication();
        // Retry behaviour comes from the current mParam, so a change to the parameters applies
        // only to requests created after it.
        auth.mRetryCount = mParam.mRetryCount;
        auth.mRetryInterval = mParam.mIntervalRetry;
        auth.mPackageName = packageName;
        auth.mTag = tag;
        auth.mObject = obj;

        // The request reports to the internal mAuthListener; the caller's listener is kept in the
        // map and reached only after onAuthenticated has mapped the code.
        auth.setListener(mAuthListener);

        Log.v(TAG, "クライアントアプリ認証リクエスト送信開始");
        int result = auth.send(context);
        if (result == 11) {
            Log.d(TAG, "サーバ規制モード中なので送信しない");
            return 102;
        }

        if (result != 0) {
            Log.d(TAG, "送信開始できない");
            return 1;
        }

        // The entry is stored only after the send has started, so a failed start leaves no pending
        // state and the tag stays free.
        mAuthListeners.put(tag, new AuthenticationObjectSet(auth, listener));

        return 0;
    }

    /**
     * クライアントアプリ認証結果を処理し、成功時はCPリストとトークンを保存する
     *
     * @param tag    タグ
     * @param result 認証結果
     * @param auth   認証オブジェクト
     * @return 処理結果 (0:成功 他：エラー)
     */
    int onAuthenticated(String tag, int result, ClientAuthentication auth) {
        // Maps the raw code first: 11, 6 and 7 give 102; 12 gives 104; 13, 14 and 20 give 105;
        // other nonzero codes give 1. The special cases below can override this. For example, a
        // raw code of 21 first maps to 1, but the branch for 21 then returns 105 and sets the
        // update-token flag.
        Log.v(TAG, "onAuthenticated() tag=" + tag + " result=" + result);

        if (result != 0) {
            Log.e(TAG, "Authenticate error: " + result);
        }

        int ret;
        if (result == 11 || result == 6 || result == 7) {
            ret = 102;
        } else if (result == 12) {
            ret = 104;
        } else if (result == 13 || result == 14 || result == 20) {
            ret = 105;
        } else if (result != 0) {
            ret = 1;
        } else {
            ret = 0;
        }

        // Checked before any transport result, so a rejected app is always broadcast.
        // masterPackage is null here, so deleteClient lists the package as a slave and Core keeps
        // running.
        if (auth.mAuthenticationResult == 10) {
            Log.d(TAG, "アプリ認証が失敗なので失敗した事を配信する");
            Map<String, String> results = new HashMap<>();
            results.put(auth.mPackageNameRes, String.valueOf(auth.mAuthenticationResult));
            deleteClient(auth.mContext, results, null);
            return ret;
        }

        // Raw code 21 marks a token update as requested in preferences and reports 105.
        if (result == 21) {
            Log.d(TAG, "auIDトークンの有効期限切れ");
            Preference.putBoolean(auth.mContext, "request_update_token", true);
            return 105;
        }

        // Raw code 22 also reports 105 but leaves the preference flag untouched.
        if (result == 22) {
            Log.d(TAG, "auIDトークンの通信前チェック有効期限切れ");
            return 105;
        }

        if (ret != 0) {
            Log.d(TAG, "クライアントアプリ認証でエラー");
            return ret;
        }

        // Parameters are saved before the database writes, so they persist even if a write below
        // fails.
        mParam.save(auth.mContext, auth.mParamRes);

        try {
            Log.v(TAG, "CPアプリリストを保存する");
            Client.save(auth.mContext, auth.mContext.getPackageName(), auth.mRegistedPackages);

            Log.v(TAG, "トークンを保存する");
            // Only the token argument carries data here; the -1/null values are the same set used
            // wherever only a token is stored.
            Client.save(auth.mContext, auth.mContext.getPackageName(), auth.mContext.getPackageName(), -1, -1, null, auth.mIpdbToken, -1);

            Log.v(TAG, "トークンの有効期限を更新する");
            Parameter.updateTokenExpireDate(auth.mContext);

            Log.v(TAG, "auIDのリフレッシュ間隔を更新する");
            Parameter.refreshTokenDate(auth.mContext, auth.mParamRes);
            return ret;
        } catch (SQLiteDiskIOException e) {
            Log.d(TAG, "ストレージフルを検出");
        } catch (SQLiteException e) {
            Log.d(TAG, "ストレージフル？を検出");
        } catch (RuntimeException e) {
            Log.d(TAG, "CPリスト登録エラー");
            Log.d(TAG, e);
            return 1;
        }
        return 103;
    }

    /**
     * クライアントアプリ認証リスナー
     */
    private ClientAuthenticationListener mAuthListener = new ClientAuthenticationListener() {
        @Override
        public void onAuthenticated(String tag, int result, ClientAuthentication auth) {
            Log.v(TAG, "onAuthenticated() tag=" + tag + " result=" + result);

            //認証処理中のtag以外は無視する
            if (!isAuthenticationProssesing(tag)) {
                Log.d(TAG, "想定外のonAuthenticated()なので無視");
                return;
            }

            // From here on, result holds the mapped code (0, 1, 102, 103, 104 or 105).
            result = Core.this.onAuthenticated(tag, result, auth);

            if (result != 0) {
                //エラーを呼び出し元に通知する
                callbackAuthentication(tag, result, auth);
                return;
            }

            //クライアントアプリ認証を呼び出し元に通知する
            callbackAuthentication(tag, result, auth);

            // Reached only after a successful authentication, once the caller has been notified.
            Context context = auth.mContext;
            if (context == null) {
                Log.d(TAG, "context == null なので処理中断");
                return;
            }
        }
    };

    /**
     * トークン更新リスナー
     */
    private RefreshKlopToken.RefreshKlopTokenListener mTokenListener = new RefreshKlopToken.RefreshKlopTokenListener() {
        @Override
        public void onRefreshToken(Context context, String tag, int result, RefreshKlopToken.DataList results) {
            // Code 30 asks the auth client for a new token, 31 waits for the next trigger, and any
            // other nonzero code is ignored. Only 0 saves parameters, token, expiry and refresh
            // date.
            Log.v(TAG, "onRefreshToken() tag=" + tag + " result=" + result);

            if (result == 30) {
                Log.d(TAG, "KLopトークンの有効期限切れとなりauIDから再取得を行う");
                Util.requestUpdateTokenForAuthClient(context);
                return;
            } else if(result == 31) {
                Log.d(TAG, "次の契機で再度トークンの取得を行う");
                return;
            }

            if (result != 0) {
                Log.d(TAG, "RefreshTokenでエラー");
                return;
            }

            mParam.save(context, results.paramRes);

            try {
                Log.v(TAG, "トークンを保存する");
                Client.save(context, context.getPackageName(), context.getPackageName(), -1, -1, null, results.newKlopToken, -1);

                Log.v(TAG, "トークンの有効期限を更新する");
                Parameter.updateTokenExpireDate(context);

                Log.v(TAG, "auIDのリフレッシュ間隔を更新する");
                Parameter.refreshTokenDate(context, results.paramRes);
            } catch (SQLiteDiskIOException e) {
                Log.d(TAG, "ストレージフルを検出");
            } catch (SQLiteException e) {
                Log.d(TAG, "ストレージフル？を検出");
            }

            // GMS利用不可の端末だった場合はその判断を捨てる
            boolean isGmsAvailability = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
            if(false == isGmsAvailability) {
                Log.v(TAG, "GMS未対応端末によるトークン更新が成功したため、GMS利用不可と判断した時刻をリセットする");
                Preference.putLong(context, "judge_unavailable_gms_time", 0L);
            }
        }
    };



    /**
     * Forwards each move reported by the tracking implementation to ctrlMove.
     */
    private TrackingListener mTrackingListener = new TrackingListener() {
        @Override
        public void onMove(Context context, KlopLocation location) {
            Log.v(TAG, "onMove()");

            ctrlMove(context, location);
        }
    };

    /**
     * Passed as the condition argument when ctrlMove saves a location.
     */
    private int mCondition = 0;

    /**
     * 利用許諾を保存する
     *
     * @param context     コンテキスト
     * @param packageName 連携するクライアントアプリのパッケージ名
     * @param secureToken KLoP共通キー
     * @return 連携結果 (0:成功 他：エラー)
     */
    int registAgreement(Context context, String packageName, int agree, int rejectVersion, String libVersion, String secureToken, int promotionTerminalFlg) {
        // Returns 0 when saved, 103 for SQLite storage errors and 1 for any other
        // RuntimeException; the catch order follows the same subclass rule as in onAuthenticated.
        Log.v(TAG, "registAgreement() package=" + packageName + " agree=" + agree + " libVersion=" + libVersion);

        try {
            Log.d(TAG, "利用許諾を保存");
            Client.save(context, context.getPackageName(), packageName, agree, rejectVersion, libVersion, secureToken, promotionTerminalFlg);
        } catch (SQLiteDiskIOException e) {
            Log.d(TAG, "ストレージフルを検出");
            return 103;
        } catch (SQLiteException e) {
            Log.d(TAG, "ストレージフル？を検出");
            return 103;
        } catch (RuntimeException e) {
            Log.d(TAG, "利用許諾登録エラー");
            Log.d(TAG, e);
            return 1;
        }
        return 0;
    }

    /**
     * The checks run in order, and the first failure wins: location permission (105), then the
     * phone-number permission for the master package only (105), then airplane mode (102).
     */
    int registAgreementPreCheck(Context context, String packageName) {
        Log.v(TAG, "registAgreementPreCheck() package=" + packageName);

        Log.v(TAG, "パーミッションがあるかをチェック");
        if(!PermissionUtil.isExistPermissionLocation(context)) {
            Log.d(TAG, "return RESULT_APP_PERMISSION_ERROR");
            return 105;
        }

        if(isPermissionCheck(packageName)) {
            if(!PermissionUtil.isReadPhoneNumberPermission(context)){
                return 105;
            }
        }

        Log.v(TAG, "機内モードかをチェック");
        if (Util.isAirplaneMode(context)) {
            Log.d(TAG, "return RESULT_NETWORK_ERROR");
            return 102;
        }

        Log.v(TAG, "auIDさえあれば認証可能なのでMVNO、SIMなしチェックはしない");

        return 0;
    }

    /**
     * パーミッション状態をチェックするアプリか判定
     *
     * @param packageName チェック対象パッケージ名
     * @return 判定 true:チェック対象アプリである false:チェック対象アプリではない
     */
    private boolean isPermissionCheck(String packageName) {
        // 「電話」のパーミッション状態をチェックする
        if(packageName.equals(KLoPLibLatest.getMasterPackageName())) {
            Log.v(TAG, "「電話」のパーミッション状態をチェックする");
            return true;
        }

        return false;
    }

    /**
     * 更新IFの使用可否を確認し、トークンを更新する
     *
     * @param context コンテキスト
     * @return 常に true
     */
    boolean updateToken(Context context) {
        // If the refresh interface is usable, it refreshes only when the time check allows it;
        // otherwise it asks the auth client for a new token. The refresh result is not checked,
        // which is why the method returns true either way.
        Log.v(TAG, "updateToken()");

        if (KLoPLib.getCanAccessRefreshTokenState()) {
            // 直前トークン実施より、15分以上経過しているかチェック
            if (Util.exceededRefreshKlopTokenTime(context)) {
                Log.d(TAG, "前回実施時から15分以上経過している為、実施する");

                // The own package name serves as both package and tag. The last-run time is
                // recorded only when the send starts, so a start that fails lets the next call try
                // again straight away.
                refreshKlopTokenApp(context, context.getPackageName(), context.getPackageName());

            } else {
                Log.d(TAG, "前回実施時から15分未満の為、実施しない");
            }

        } else {
            Log.d(TAG, "更新I/Fが使用できないのでサービスアプリに期限切れを通知する");
            Util.requestUpdateTokenForAuthClient(context);
        }

        return true;
    }

    /**
     * クライアントアプリ認証によりトークンを再取得する
     *
     * @param context コンテキスト
     * @return true : 処理開始 false : 処理開始できない
     */
    boolean updateToken(final Context context, final String packageName, final Object obj) {
        // Returns false for a null context, when a re-acquisition is already running, or when the
        // send cannot start. Otherwise the result is handled in the listener below.
        Log.v(TAG, "updateToken(Context context, Object obj)");

        if (context == null) {
            Log.d(TAG, "context == null");
            return false;
        }

        if (mAuthForUpdateToken != null) {
            Log.d(TAG, "既にトークン再取得中");
            return false;
        }

        mAuthForUpdateToken = new ClientAuthentication();
        mAuthForUpdateToken.mPackageName = packageName;
        // This request is not entered in mAuthListeners, so mAuthListener's tag check never
        // applies to it; its result reaches only the listener set here.
        mAuthForUpdateToken.mTag = "upToken_Co";
        mAuthForUpdateToken.mObject = obj;

        mAuthForUpdateToken.setListener(new ClientAuthenticationListener() {
            @Override
            public void onAuthenticated(String tag, int result, final ClientAuthentication auth) {
                Log.v(TAG, "onAuthenticated() トークン再取得時");
                // The guard is cleared first, so a new re-acquisition may begin even if the
                // handling below returns early.
                mAuthForUpdateToken = null;

                if (auth == null) {
                    Log.d(TAG, "auth == null");
                    return;
                }

                // On success, Core.onAuthenticated has already saved parameters, the client list
                // and the token for the own package.
                result = Core.this.onAuthenticated(tag, result, auth);
                if (result != 0) {
                    Log.d(TAG, "トークン再取得エラー");
                    if((105 == result) && (22 == auth.mResultId)) {
                        Log.d(TAG, "送信前のcanSendでIDトークン有効期限切れの場合リスナーに通知する");
                        if (null != mProcessingEventAuthListener) {
                            mProcessingEventAuthListener.onAuthenticated(tag, result, auth);
                        }
                    }

                    return;
                }

                if (auth.mObject == null) {
                    return;
                }

                // When obj is non-null it must be a WaitingAuthenticate, or this cast throws
                // ClassCastException.
                WaitingAuthenticate mObject = (WaitingAuthenticate)auth.mObject;
                if (PackageManagerUtil.isLunchPH2(context)) {
                    Log.d(TAG, "KLOPアプリが居るときにはトークン更新の契機でも旧許諾アプリのチェックを行う（フェールセーフ）");
                    if(null != mObject.mAuthListener) {
                        mObject.mAuthListener.onAuthenticated(tag, result, auth);
                    }
                } else {
                    Log.d(TAG, "新たに取得したKLOPトークンを要求元アプリのDBにフィードバックしておく");
                    // Copies the new token into the requesting app's record, keyed by that app's
                    // package name.
                    Client.save(
                            auth.mContext,
                            mObject.mPackageName,
                            mObject.mPackageName,
                            -1,
                            -1,
                            null,
                            auth.mIpdbToken,
                            -1
                    );
                }

            }
        });

        Log.v(TAG, "トークン再取得開始");
        // If the send cannot start, the guard is reset so a later call can try again.
        int result = mAuthForUpdateToken.send(context);
        if (result != 0) {
            Log.d(TAG, "トークン再取得の際のクライアントアプリ認証を開始できない");
            mAuthForUpdateToken = null;
            return false;
        }

        return true;
    }

    /**
     * KLoPトークン更新リクエストを送信する
     *
     * @param context     コンテキスト
     * @param packageName パッケージ名
     * @param tag         作成しているタグ
     * @return リクエストのエラー処理情報
     */
    int refreshKlopTokenApp(Context context, String packageName, String tag) {
        // Returns 1 for a null argument, 102 when send returns 11, 1 for any other send failure,
        // and 0 when started. The token sent is the one stored for the own package.
        Log.v(TAG, "authenticateApp() package=" + packageName + " tag=" + tag);

        if (context == null) {
            Log.d(TAG, "context == null");
            return 1;
        }

        if (packageName == null) {
            Log.d(TAG, "packageName == null");
            return 1;
        }

        if (tag == null) {
            Log.d(TAG, "tag == null");
            return 1;
        }

        RefreshKlopToken requestData = new RefreshKlopToken(mParam.mRetryCount, mParam.mInterval, packageName, getToken(context));
        requestData.setListener(mTokenListener);

        Log.v(TAG, "KLoPトークン更新リクエスト送信開始");
        int sendProcessResult = requestData.send(context);
        if (sendProcessResult == 11) {
            Log.d(TAG, "サーバ規制モード中なので送信しない");
            return 102;
        } else if (sendProcessResult != 0) {
            Log.d(TAG, "送信開始できない");
            return 1;
        }

        // Recorded only after a successful start; this is the time updateToken compares against
        // before refreshing again.
        Util.setRefreshKlopTokenLastTime(context);

        return 0;
    }

    /**
     * 送信タイミングを生成(0 ～ timeDelayStart)
     */
    int getRandomDelay() {
        // The zero guard is needed because Random.nextInt(0) throws IllegalArgumentException.
        // Otherwise the result lies in [0, mTimeDelayStart); for example, 60 gives 0 to 59.
        if (mParam.mTimeDelayStart == 0) {
            return 0;
        } else {
            return new Random().nextInt(mParam.mTimeDelayStart);
        }
    }

    /**
     * 通知指示
     *
     * @param context コンテキスト
     */
    void requestLocationUpdates(Context context) {
        Log.v(TAG, "requestLocationUpdates()");

        // Only an intent is sent here; tracking itself starts wherever the service handles it.
        IntentUtil.sendToServiceIntent(context, "com.lanretix.android.klop.ACTION_START_TRACKING");
    }

    /**
     * 通知停止
     *
     * @param context コンテキスト
     */
    void removeLocationUpdates(Context context) {
        Log.v(TAG, "removeLocationUpdates()");

        ctrlStopLocationGroup(context);
    }

    /**
     * Coreの完全停止
     *
     * @param context コンテキスト
     */
    private void stopCompletely(Context context) {
        // Pending authentications and any upload are detached before the location group stops, so
        // no callback runs against the stopped state.
        Log.v(TAG, "stopCompletely()");

        cancelAuthenticationAll();
        cancelLocationStore();

        ctrlStopLocationGroup(context);
    }

    /**
     * プリ削除
     *
     * @param context コンテキスト
     */
    private void clearPreference(Context context) {
        Log.v(TAG, "clearPreference()");

        Preference.remove(context, "mdn");
        Preference.remove(context, PREFKEY_SERVER_SEND_LATEST_TIME);
        Preference.remove(context, "cellId");
        Preference.remove(context, "oldBSSIDs");
    }

    /**
     * 停止制御
     *
     * @param context コンテキスト
     */
    void ctrlStopLocationGroup(Context context) {
        // Tracking is stopped and the stored mdn, send time, cell and BSSID values are cleared
        // before the alive flags are reset. After this, getStatus reports idle.
        Log.v(TAG, "ctrlStopPositioningGroup()");

        stopTracking(context);
        clearPreference(context);

        Preference.putBoolean(context, "isAlive", false);

        Log.d(TAG, "Coreの終了契機で初回通信フラグを立てておく");
        Preference.putInt(context, "isStart", 1);

        mIsAlive = false;
    }

    /**
     * 開始制御
     *
     * @param context  コンテキスト
     * @param doRandom ログ出力のみに使用
     */
    void ctrlStartLocationGroup(Context context, boolean doRandom) {
        // Does nothing when already locating, so repeated calls do not create a second tracker.
        // The preference is written before the in-memory flag.
        Log.v(TAG, "ctrlStartPositioningGroup() doRandom=" + doRandom);

        if (getStatus(context) == CoreStatus.locating) {
            Log.d(TAG, "既に動作中なので何もしない");
            return;
        }

        Preference.putBoolean(context, "isAlive", true);

        mIsAlive = true;

        // Writes a tab-separated header row for the location log.
        LogLocation.write(TAG, "time\tlatitude\tlongitude\tcolor\tdesc");
        Log.i(TAG, "GPSVisualizer\ttime\tlatitude\tlongitude\tcolor\tdesc");

        startTracking(context);
    }

    /**
     * トラッキング開始
     *
     * @param context コンテキスト
     */
    private void startTracking(Context context) {
        Log.v(TAG, "トラッキング開始");

        Util.toast(context, "トラッキング開始");

        Log.d(TAG, "Coreの起動契機で初回通信フラグを立てておく");
        Preference.putInt(context, "isStart", 1);

        // Parameters are reloaded because TrackingBase.newInstance is built from mParam.
        mParam.load(context);

        mTracking = TrackingBase.newInstance(context, mParam);
        mTracking.setListener(mTrackingListener);

        mTracking.start(context);
    }

    /**
     * トラッキング終了
     *
     * @param context コンテキスト
     */
    private void stopTracking(Context context) {
        Log.v(TAG, "トラッキング終了");

        // The null check lets stop be called while stopped; the vibration happens only when a
        // tracker was actually stopped.
        if (mTracking != null) {
            Log.d(TAG, "トラッキング中なので終了");

            mTracking.stop(context);
            mTracking = null;

            Util.vibrate(context);
        }
    }

    /**
     * トラッキング制御
     *
     * @param context      コンテキスト
     * @param intent       インテント
     * @param recoverStart トラッキング再開時にもイベントを処理するか
     */
    void ctrlTracking(Context context, Intent intent, boolean recoverStart) {
        Log.v(TAG, "ctrlTracking()");

        // An event arriving with no tracker restarts tracking. When recoverStart is false, the
        // triggering event is then dropped rather than passed on.
        if (mTracking == null) {
            mParam.load(context);

            Log.d(TAG, "トラッキング中ではないはずなのにトラッキング関連イベントを検出した。");
            Log.d(TAG, "Serviceが不意に殺されているかもしれないので、再度トラッキング開始する。");

            startTracking(context);
            if (!recoverStart) {
                return;
            }
        }

        mTracking.onReceiveEvent(context, intent);
    }

    /**
     * 移動制御
     * @param context コンテキスト
     * @param location 位置情報
     */
    private void ctrlMove(final Context context, KlopLocation location) {
        Log.v(TAG, "ctrlMove()");

        // The location is saved first; if saving throws, no upload is scheduled for this move.
        try {
            Log.i(TAG, "Save History  " + location);
            KlopLocation.save(context, location, mCondition);
        } catch (RuntimeException e) {
            Log.d(TAG, e);
            return;
        }

        // getServerSendLatestTime returns 0 when nothing has been recorded, for example after
        // ctrlStopLocationGroup removed the key.
        long time = getServerSendLatestTime(context);
        if (mParam.isOverServerSendInterval(time, false) == false) {
            Log.d(TAG, mParam.mIntervalServerSend + "秒経過していないのでサーバへ送信しない");
            return;
        }

        // The upload is queued through KlopWork as an ACTION_SEND_LOCATION work item instead of
        // calling sendLocation directly.
        Intent intent = new Intent();
        intent.setAction("com.lanretix.android.klop.ACTION_SEND_LOCATION");
        KlopWork.setWork(context, intent);
    }

    /**
     * 送信制御
     * @param context コンテキスト
     */
    public void sendLocation(Context context, int type) {
        Log.v(TAG, "sendLocation()");

        DebugIntent.sendStartSendLocationBroadcast(context);

        // Only one upload may run at a time; this call is skipped, not queued.
        if (mLocationStore != null) {
            Log.d(TAG, "位置情報送信中なので送信しない");
            return;
        }

        LocationStore store = new LocationStore();
        store.mRetryCount = mParam.mRetryCount;
        store.mRetryInterval = mParam.mIntervalRetry;
        store.mRequestType = type;
        store.mParamVerReq = mParam.mParamVer;
        store.mTag = "sendLoc";
        store.mPackageName = context.getPackageName();
        store.mMdn = TelephonyUtil.getMdn(context, false);
        // The device ID field is always sent empty.
        store.mDeviceId = "";
        store.mModel = Build.MODEL;
        store.mOsVer = Build.VERSION.RELEASE;
        store.mIpdbTokenReq = getToken(context);
        store.mExternalAppId = Preference.getString(context, "external_app_id");
        store.mExternalAppFlag = IfUtil.isExternal(context);
        // 外部アプリかつauIDトークンがない場合は、トークンを空にする
        if (store.mExternalAppFlag) {
            // For an external app with no stored auID token, the token field is sent empty.
            if(Preference.getString(context, "au_id_token").isEmpty()) {
                store.mIpdbTokenReq = "";
            }
        }
        // Sends the agreed apps and only the locations matching the NOT_STORE condition.
        store.mAgreedApps = LocationStore.agreedApps(Client.gets(context));
        store.mKlocs = KlopLocation.gets(context, KlopLocation.gets(context), KlopLocation.Condition.NOT_STORE);

        // リスナー有効化
        mListenerReceiveFlag = false;
        store.setListener(mLoctionStoreListener);

        Log.v(TAG, "位置情報通知を開始");
        // On failure neither mLocationStore nor the send time is set, so the next move can trigger
        // another attempt.
        int result = store.send(context);
        if (result != 0) {
            Log.d(TAG, "サーバへ送信開始できない result=" + result);
            return;
        }

        Log.v(TAG, "サーバ送信開始した時刻を記録");
        // The time is recorded at the start of the send, so the interval check counts from start,
        // not from completion.
        setServerSendLatestTime(store.mContext, System.currentTimeMillis());

        mLocationStore = store;


    }

    /**
     * Sets the receive flag before delegating, so it is true even if onLocationStored returns
     * early.
     */
    private LocationStoreListener mLoctionStoreListener = new LocationStoreListener() {
        @Override
        public void onStored(String tag, int result, LocationStore store) {
            Log.v(TAG, "onStored() tag=" + tag + " result=" + result);

            mListenerReceiveFlag = true;
            onLocationStored(tag, result, store);
        }
    };

    /**
     * Detaches the listener before dropping the reference, so a late onStored from this store is
     * not delivered.
     */
    private void cancelLocationStore() {
        Log.v(TAG, "cancelLocationStore()");

        if (mLocationStore == null) {
            Log.d(TAG, "mLocationStore == null なのでキャンセルしない");
            return;
        }

        mLocationStore.setListener(null);
        mLocationStore = null;
    }

    private void onLocationStored(String tag, int result, LocationStore store) {
        Log.v(TAG, "onLocationStored() tag=" + tag + " result=" + result);

        if (store == null) {
            Log.d(TAG, "store == null");
            return;
        }

        // The finally block clears mLocationStore on every path, including each early return
        // below, which lets the next sendLocation proceed.
        try {
            if (result == 14) {
                Log.d(TAG, "規制モード中");
                return;
            }

            // Code 21 uses the internal refresh path of updateToken(context); code 22 below asks
            // the auth client instead.
            if (result == 21) {
                Log.d(TAG, "要トークン更新(内部ロジック更新)");
                Core.getInstance().updateToken(store.mContext);
                return;
            }

            if (result == 22) {
                Log.d(TAG, "要トークン更新(auIDから取得)");
                Util.requestUpdateTokenForAuthClient(store.mContext);
                return;
            }

            if (result != 0) {
                Log.d(TAG, "エラー発生 result=" + result);
                return;
            }

            Log.v(TAG, "パラメータを更新");
            mParam.save(store.mContext, store.mParamRes);

            Log.v(TAG, "auIDのリフレッシュ間隔を更新する");
            Parameter.refreshTokenDate(store.mContext, store.mParamRes);

            Log.v(TAG, "削除されているCPがあれば削除する");
            // The own package is passed as master; false means deleteClient has already stopped
            // Core.
            if (deleteClient(store.mContext, store.mResultApplicationChecks, store.mContext.getPackageName()) == false) {
                return;
            }

        } finally {
            cancelLocationStore();
        }
    }

    /**
     * サーバ送信最終時刻の設定
     *
     * @param context コンテキスト
     * @param time    時刻
     */
    private void setServerSendLatestTime(Context context, long time) {
        Log.v(TAG, "setServerSendLatestTime() time=" + ConvertUtil.fDate.format(new Date(time)));

        Preference.putLong(context, PREFKEY_SERVER_SEND_LATEST_TIME, time);
    }

    /**
     * サーバ送信最終時刻の取得
     * I/O処理になるので使用時には注意
     *
     * @param context コンテキスト
     * @return サーバ送信最終時刻 (未記録の場合は 0)
     */
    private long getServerSendLatestTime(Context context) {
        // The contains check tells an unrecorded key apart from a stored value, and an unrecorded
        // key reads as 0.
        if (!Preference.getSharedPreference(context).contains(PREFKEY_SERVER_SEND_LATEST_TIME)) {
            Log.d(TAG, "位置情報を最後にサーバ送信した時刻が記録されていない");
            return 0;
        }
        long time = Preference.getLong(context, PREFKEY_SERVER_SEND_LATEST_TIME);
        Log.v(TAG, "getServerSendLatestTime() time=" + ConvertUtil.fDate.format(new Date(time)));
        return time;
    }

    /**
     * 削除されたクライアントアプリを全クライアントへ配信し、Master削除の場合は処理中断
     *
     * @param context       コンテキスト
     * @param applications クライアントアプリ
     * @param masterPackage Masterのパッケージ名
     * @return true 処理継続 false 処理中断
     */
    private boolean deleteClient(Context context, Map<String, String> applications, String masterPackage) {
        // Each value must parse as an integer, or Integer.valueOf throws NumberFormatException; a
        // value of 10 marks a deleted client. For example, {a:"10", b:"0", c:"10"} with master "m"
        // gives slaves "a,c" (in HashMap order) and no master, so it broadcasts and returns true.
        Log.v(TAG, "deleteClient()");

        if (applications == null) {
            Log.d(TAG, "results == null");
            return true;
        }

        StringBuilder slaves = new StringBuilder();
        String slavePackages = "";
        String master = "";
        for (String packageName : applications.keySet()) {
            int result = Integer.valueOf(applications.get(packageName));

            if (result != 10) {
                Log.d(TAG, "CP登録削除されていない packageName=" + packageName + " result=" + result);
                continue;
            }

            if (packageName.equals(masterPackage) == false) {
                Log.d(TAG, "SlaveがCP登録削除されている packageName=" + packageName);
                // Every name gets a leading comma; substring(1) below strips the first one,
                // turning ",a,c" into "a,c".
                slaves.append("," + packageName);
                continue;
            }

            Log.d(TAG, "MasterがCP削除されている");
            master = masterPackage;
        }

        // Master or Slave に削除時アプリがある場合は全クライアントへ配信する
        if (master.length() > 0 || slaves.length() > 0) {
            if (slaves.length() > 0) {
                slavePackages = slaves.substring(1);
            }
            Log.d(TAG, "CP削除されているアプリがあるので全クライアントへ配信する master=" + master + " packages=" + slavePackages);
            // Every deletion case is sent as one broadcast URI, with the library version, master
            // and slave list as query parameters.
            Uri.Builder uriBase = KlopService.getUriBase("interface/unauthenticity");
            uriBase.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
            uriBase.appendQueryParameter("master", master);
            uriBase.appendQueryParameter("slave", slavePackages);
            sendAllClients(context, uriBase);
        }

        // A deleted master stops the whole location group, and false tells the caller to stop its
        // own processing.
        if (master.length() > 0) {
            Log.d(TAG, "MasterがCP削除されているのでCoreを終了");
            ctrlStopLocationGroup(context);
            return false;
        }

        return true;
    }

    /**
     * トークンを取得する
     * @param context コンテキスト
     * @return トークン情報
     */
    static String getToken(Context context) {
        Log.v(TAG, "getToken()");
        // Returns "" when no record exists for the own package.
        Client client = Client.get(context, context.getPackageName());
        if (client == null) {
            Log.d(TAG, "client == null");
            return "";
        }

        return client.mIpdbToken;
    }

    private static void sendAllClients(Context context, Uri.Builder path) {
        Log.v(TAG, "sendAllClients()");
        // Goes to every client matching AUTHENTICITY, and also to the own package when isLunchPH2
        // is true.
        for (Client client : Client.gets(context, Client.Condition.AUTHENTICITY)) {
            IntentUtil.sendActionCommunicate(context, client.mPackageName, path);
        }
        if (PackageManagerUtil.isLunchPH2(context)) {
            IntentUtil.sendActionCommunicate(context, context.getPackageName(), path);
        }
    }

    /**
     * トークン削除
     *
     * @param context コンテキスト
     */
    public void deleteToken(Context context) {

        Log.v(TAG, "deleteToken()");

        DeleteToken deleteToken = new DeleteToken();
        deleteToken.mRetryCount = mParam.mRetryCount;
        deleteToken.mRetryInterval = mParam.mIntervalRetry;
        deleteToken.mPackageName = context.getPackageName();
        deleteToken.mKlopToken = getToken(context);
        deleteToken.mTag = "deleteToken";

        // Nothing is sent when canSend refuses. The send result is not observed here.
        if (!deleteToken.canSend(context)) {
            return;
        }

        DebugIntent.sendDebugMessageBroadcast(context, "トークン削除通信:開始");

        deleteToken.send(context);

    }

    String getTrakingMode() {
        String mode = "-";
        // "-" is returned when stopped, and stays the answer for any tracker type other than the
        // two named ones.
        if (mTracking == null) {
            return mode;
        }

        if (mTracking instanceof TrackingLpgf) {
            mode = "Geofence";
        } else if (mTracking instanceof TrackingInterval) {
            mode = "Alarm";
        }

        Log.v(TAG, "getTrakingMode()" + "　：" + mode);
        return mode;
    }
}
