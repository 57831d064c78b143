/*
 * Runs as a started service that takes intents and routes each one by its action to Core, to the
 * LibBridgeBase singleton or to ProcessingEventBase. onCreate stores the application context in
 * mContext before onStartCommand runs, and every handler passes that context on. onStartCommand
 * returns START_STICKY on every path, so after its process is killed the system can restart it
 * with a null intent, which is handled like a boot so tracking can resume. Binding is refused, so
 * callers reach it only by starting it with one of the action strings declared here.
 */
package com.lanretix.android.klop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

/**
 * Klop内でのサービス処理を行うサービスクラス
 */
public class KlopService extends Service {

    private static final String TAG = "KlopService";

    static final String URI_SCHEME = "klop";
    static final String PATH_IF = "interface";
    static final String PATH_CORE = "core";
    static final String ACTION_START_TRACKING =
            "com.lanretix.android.klop.ACTION_START_TRACKING";
    static final String ACTION_ALARM = "com.lanretix.android.klop.ACTION_ALARM";
    static final String ACTION_COMMUNICATE =
            "com.lanretix.android.klop.ACTION_COMMUNICATE";
    static final String ACTION_REQUEST_PERMISSION
            = "com.lanretix.android.klop.ACTION_REQUEST_PERMISSION";
    static final String ACTION_REQUEST_PERMISSION_ONLY
            = "com.lanretix.android.klop.ACTION_REQUEST_PERMISSION_ONLY";
    static final String ACTION_STOP_SERVICE
            = "com.lanretix.android.klop.ACTION_STOP_SERVICE";
    /**
     * Holds only a suffix; getActionLocationUpdate prepends the package prefix to form the full
     * action string "com.lanretix.android.klop.ACTION_LOCATION_UPDATE".
     */
    static final String ACTION_LOCATION_UPDATE = ".ACTION_LOCATION_UPDATE";
    static final String ACTION_GEOFENCING = "com.lanretix.android.klop.ACTION_GEOFENCING";
    static final String ACTION_NOTIFY_FOREGROUND_SERVICE_STATUS
            = "com.lanretix.android.klop.ACTION_NOTIFY_FOREGROUND_SERVICE_STATUS";

    /**
     * Application context taken in onCreate and handed to every handler; it is null until onCreate
     * has run.
     */
    Context mContext;

    /**
     * Paramで与えられたURIスキームを取得する。
     *
     * @return Uri.Builder
     */
    static Uri.Builder getUriBase(String path) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(KlopService.URI_SCHEME)
                .authority("com.lanretix.android.klop");
        if (path != null) {
            builder.appendEncodedPath(path);
        }
        return builder;
    }

    /**
     * ACTION_LOCATION_UPDATEを取得する。
     *
     * @return String Intentのアクション
     */
    static String getActionLocationUpdate(String packageName) {
        String sUri = "com.lanretix.android.klop" + ACTION_LOCATION_UPDATE;
        return sUri;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is driven only through onStartCommand.
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        Log.v(TAG, "finalize() 殺された hashCode=" + this.hashCode());
        super.finalize();
    }
    @Override
    public void onCreate() {
        Log.v(TAG, "onCreate() hashCode=" + this.hashCode());
        super.onCreate();
        mContext = getApplicationContext();
        // The stored "isAlive" flag is only logged here; it does not change what the service does.
        boolean isArrive = Preference.getBoolean(mContext, "isAlive");
        if (isArrive) {
            Log.d(TAG, "殺されている isArrive=" + isArrive);
        }
    }

    @Override
    public void onDestroy() {
        Log.v(TAG, "onDestroy()");
        super.onDestroy();
    }

    void stopService() {
        // Reports state 0 through DebugIntent before stopSelf ends the service.
        DebugIntent.sendServiceStateBroadcast(mContext, 0);
        Log.v(TAG, "stopService()");
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent arrives when the system recreates the sticky service after its process was
        // killed, so ctrlBoot is tried to resume tracking.
        if (intent == null) {
            Log.d(TAG, "onStartCommand() intent=null");
            Log.v(TAG, "プロセスが殺された為の再起動だと思われるので、トラッキング再開を試行");
            ctrlBoot();
            return START_STICKY;
        }
        Log.d(TAG, "onStartCommand() action=" + intent.getAction());
        super.onStartCommand(intent, flags, startId);

        // From here on the action is known to be non-null, so calling equals on it for the system
        // actions below cannot throw.
        if (intent.getAction() == null) {
            Log.d(TAG, "アクションが設定されていないため、これ以上処理は行わない");
            return START_STICKY;
        } else if (ACTION_START_TRACKING.equals(intent.getAction())) {
            ctrlStart();
        } else if (ACTION_STOP_SERVICE.equals(intent.getAction())) {
            ctrlStopService();
        } else if (ACTION_ALARM.equals(intent.getAction())) {
            ctrlTracking(intent);
        } else if (ACTION_GEOFENCING.equals(intent.getAction())) {
            ctrlGeofencing(intent);
        } else if (ACTION_NOTIFY_FOREGROUND_SERVICE_STATUS.equals(intent.getAction())) {
            ctrlForegroundServiceState(intent);
        } else if (intent.getAction()
                .equals("android.intent.action.BOOT_COMPLETED")) {
            ctrlBoot();
        } else if (intent.getAction().equals("android.intent.action.PACKAGE_CHANGED")) {
            ctrlPackageStateChange(intent);
        } else if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            ctrlMyPackageReplaced();
        } else {
            // Unknown actions are only logged and the service keeps running.
            Log.d(TAG, "知らないアクション action=" + intent.getAction());
        }
        return START_STICKY;
    }

    /**
     * 測位開始を行う。
     */
    private void ctrlStart() {
        Log.v(TAG, "ctrlStart()");
        Core.getInstance().ctrlStartLocationGroup(mContext, false);
    }

    /**
     * 測位完了(測位結果受信)および測位失敗時に各処理を行う。
     */
    private void ctrlTracking(Intent intent) {
        Log.v(TAG, "ctrlTracking()");
        // Passes false, whereas KlopWork passes true for the same alarm action when the call runs
        // from a worker.
        Core.getInstance().ctrlTracking(mContext, intent, false);
    }

    /**
     * ジオフェンシングが発動時に必要な処理を行う。
     */
    private void ctrlGeofencing(Intent intent) {
        Log.v(TAG, "ctrlGeofencing()");
        final Uri uri = intent.getData();
        // Intents without a URI or a path are dropped without any tracking.
        if ((uri == null) || (uri.getPath() == null)) {
            Log.d(TAG, "uri == null || uri.getPath() == null");
            return;
        }

        // Substring match: a path such as /core/positioning goes to the same Core.ctrlTracking
        // call as an alarm; any other path is only logged.
        if (uri.getPath().contains("/positioning")) {
            Core.getInstance().ctrlTracking(mContext, intent, false);
        } else {
            Log.d(TAG, "知らないURI uri=" + uri);
        }
    }

    /**
     * STOPブロードキャスト受信時の処理を行う。
     */
    private void ctrlStopService() {
        Log.v(TAG, "ctrlStopService()");
        stopService();
    }

    /**
     * OS起動時の処理
     */
    private void ctrlBoot() {
        Log.v(TAG, "ctrlBoot()");
        // When isLunchPH2 is false nothing happens. Otherwise the bridge singleton is created on
        // first use; a slave bridge's boot is empty, so only a master does work here.
        if (PackageManagerUtil.isLunchPH2(mContext)) {
            LibBridgeBase.getInstance(mContext).boot();
        }
    }

    /**
     * パッケージの状態（インストール・アンインストールなど）に変更があった際の処理
     */
    private void ctrlPackageStateChange(Intent intent) {
        Log.v(TAG, "ctrlPackageStateChange()");
        // Same routing as KlopWork.ctrlPackageStateChange: the bridge when isLunchPH2 is true,
        // ProcessingEventBase otherwise.
        if (PackageManagerUtil.isLunchPH2(mContext)) {
            LibBridgeBase.getInstance(mContext).processEvent(mContext, intent);

        } else {
            ProcessingEventBase.getInstance(mContext).processEvent(intent);
        }
    }

    /**
     * KLOP自身の更新通知を受信した際の処理
     */
    private void ctrlMyPackageReplaced() {
        String pkgName = this.getPackageName();
        Log.d(TAG, "ctrlMyPackageReplaced()[" + pkgName + "]");

        // Only a replaced master package with isLunchPH2 true restarts through ctrlBoot; an update
        // of any other package is only logged.
        if (Util.isMaster(mContext, pkgName)) {
            Log.d(TAG, "Masterがアップデートされた");

            if (PackageManagerUtil.isLunchPH2(mContext)) {
                Log.d(TAG, "自分がMasterであればCoreの再起動を行う");
                ctrlBoot();
            }
        }
    }

    /**
     * Foreground ServiceのON/OFF状態についての処理
     */
    private void ctrlForegroundServiceState(Intent intent) {
        Log.d(TAG, "ctrlForegroundServiceState()");
    }
}
