/*
 * Receives broadcasts and routes each one by action string to a handler that applies its own gate:
 * agreed client apps, Master role, destination package, or library compatibility. Every handler
 * that passes ends in actionBase, which either hands a copy of the intent to KlopWork for deferred
 * processing or starts KlopService under a short wake lock. init registers one shared static
 * instance at runtime for package events, and repeated calls reuse it.
 */
package com.lanretix.android.klop;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

/**
 * klopライブラリを使っているアプリがKlop機能を起動するためのBroadcastReceiver。
 */
public class Receiver extends BroadcastReceiver {
    private static final String TAG = "Receiver";
    /**
     * The single runtime-registered instance. While it is non-null, init does nothing more; it is
     * set back to null on failure so a later init can try again.
     */
    private static Receiver mReceiver = null;

    public static void init(Context context){
        Log.i(TAG, "init()");
        try{
            if( mReceiver == null ){
                mReceiver = new Receiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_MY_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // Package broadcasts carry a package: URI as data, so without this scheme the
                // filter would match none of the three actions above.
                filter.addDataScheme("package");
                // API 34 and above uses the overload with the exported flag, and older versions
                // use the two-argument form.
                if(Build.VERSION.SDK_INT >= 34){
                    context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
                }else{
                    context.registerReceiver(mReceiver, filter);
                }
            }
        }catch(Exception e){
            // Any registration error leaves the receiver unregistered, and clearing the field lets
            // the next init call retry.
            Log.i(TAG, "init() err = " + e);
            mReceiver = null;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        Log.i(TAG, "onReceive() " + Util.dumpIntent(intent));
        // Intents without an action carry nothing to route, so they are dropped.
        if (null == action) {
            return;
        }

        if (action.equals("com.lanretix.android.klop.ACTION_ALARM") ||
            action.equals("com.lanretix.android.klop.ACTION_GEOFENCING")) {
            // 位置状況取得処理イベント
            actionTrackingOrGeofencing(context, intent);
        } else if (action.equals("com.lanretix.android.klop.ACTION_COMMUNICATE")) {
            // Master or Client間通信
            actionCommunicate(context, intent);
        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED) ||
                   action.equals(Intent.ACTION_MY_PACKAGE_REPLACED)) {
            // サービス再起動
            actionReForegroundService(context, intent);
        } else if (action.equals(Intent.ACTION_PACKAGE_CHANGED) ||
                   action.equals(Intent.ACTION_PACKAGE_DATA_CLEARED) ||
                   action.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // アプリ更新・アンインストール
            actionEventWithPackageCheck(context, intent);
        }else{
            // Unrecognised actions are only logged and never reach actionBase.
            Log.d(TAG, "知らないAction " + action);
        }
    }

    private void getWakeLock(Context context){
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if(pm == null){
            Log.d(TAG, "getWakeLock() pm = null");
            return;
        }
        // The lock reference is not kept. acquire(100) lets the lock expire by itself after 100
        // ms, which keeps the CPU awake just long enough for startService to be issued.
        PowerManager.WakeLock wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "klop-service");
        wakelock.acquire(100);
        Log.v(TAG, "Service起動用WakeLock取得 " + wakelock.toString());
    }

    /**
     * 位置状況取得処理イベントのベース処理
     * @param context
     * @param intent
     */
    private void actionBase(Context context, Intent intent){
        Log.v(TAG, "actionBase() ");
        // Outside PH2 the library state decides the path: 0 drops the event, 1 falls through to
        // the service path, 2 hands the event to SlavePh1Events instead of the service, and any
        // other value is logged and dropped.
        boolean launchPH2 = PackageManagerUtil.isLunchPH2(context);
        if(!launchPH2){
            // Service起動で状態に応じて挙動を変えなくてはならないかの判定
            int state = KLoPLibProcessingEvent.getKLoPLibState();
            Log.d(TAG, "launch ph1. state=" + state);
            switch (state) {
                case 0: // 何もしない
                    return;
                case 1: // そのまま処理続行
                    break;
                case 2: // Slave動作開始
                    SlavePh1Events.fromAction(context, intent.getAction()).doProcess(context, intent);
                    return ;
                default:
                    Log.e(TAG, "知らないstate");
                    return ;
            }
        }

        // PH2用 or PH1でstate=1の状態で以下が実行される
        Intent startIntent = new Intent(intent);
        // The copy keeps the action, data and extras of the original intent, and only the target
        // is redirected to KlopService.
        startIntent.setClass(context, KlopService.class);
        Log.v(TAG, "actionBase() " + startIntent.getAction());
        Log.v(TAG, "actionBase() " + startIntent);

        // イベント種別がイベント遅延(Work)で処理するものかの判定
        boolean workFlag = false;
        Uri uri = intent.getData();
        Log.v(TAG, "actionBase() " + uri);
        String trigger = "";
        // getQueryParameter throws on opaque URIs such as the package: data of package broadcasts,
        // so only hierarchical URIs are read. Without a trigger value the string stays empty.
        if(uri != null && uri.isHierarchical()){
            trigger = uri.getQueryParameter("trigger");
        }
        // Communication, data-cleared and removed events, plus alarms whose trigger is stayPoint
        // or stayPoint_lpgf, are deferred. For example, an ALARM whose data has ?trigger=stayPoint
        // goes to KlopWork, while a GEOFENCING event or a boot event starts the service at once.
        if("com.lanretix.android.klop.ACTION_COMMUNICATE".equals(startIntent.getAction())
                || Intent.ACTION_PACKAGE_DATA_CLEARED.equals(startIntent.getAction())
                || Intent.ACTION_PACKAGE_REMOVED.equals(startIntent.getAction())
                ||( "com.lanretix.android.klop.ACTION_ALARM".equals(startIntent.getAction())
                    && ( "stayPoint".equals(trigger) || "stayPoint_lpgf".equals(trigger))
                  )
        ){
            workFlag = true;
        }
        Log.v(TAG, "actionBase() workFlag = " + workFlag);
        if(workFlag){
            KlopWork.setWork(context, startIntent);
        }else {
            getWakeLock(context);

            // イベント処理開始
            try {
                // startService throws IllegalStateException when the system refuses a background
                // start; the event is then dropped, with no retry.
                context.startService(startIntent);
            } catch (IllegalStateException e) {
                Log.d(TAG, "サービス起動に失敗したので何もしない");
                return;
            }
        }
    }

    /**
     * 位置状況取得処理イベント
     * @param context
     * @param intent
     */
    private void actionTrackingOrGeofencing(Context context, Intent intent) {
        Log.v(TAG, "actionTrackingOrGeofencing()");

        // 許諾済みCPアプリが１件以上あるか
        if (!Util.isExistsAgreedApp(context)) {
            Log.d(TAG, "許諾済みのクライアントアプリが無いのでサービス起動しない");
            return;
        }

        // 自分がMasterか
        if (!Util.isMaster(context, context.getPackageName())) {
            Log.d(TAG, "自分はMasterではないのでサービス起動しない");
            return;
        }

        actionBase(context, intent);
    }

    /**
     * Master or Client間通信
     * @param context
     * @param intent
     */
    private void actionCommunicate(Context context, Intent intent) {
        Log.v(TAG, "actionCommunicate() ");
        // 宛先取得
        ComponentName destination = intent.getComponent();
        // 自パッケージ名取得
        String packageName = context.getApplicationContext().getPackageName();
        // 宛先が自パッケージではない場合は、無視
        if(destination != null && (!packageName.equals(destination.getPackageName()))){
            Log.d(TAG, "宛先が自分ではないので無視");
            return;
        }
        Uri uri = intent.getData();
        // The URI path names the interface being called, so an intent without one cannot be
        // routed.
        if(uri == null || uri.getPath() == null){
            Log.d(TAG, "uri == null || uri.getPath() == null");
            return;
        }

        // 互換性のチェック
        String version = uri.getQueryParameter("libVersion");
        // A missing or empty value, or the literal text "null", counts as version 01.00.00.
        if(version == null || version.isEmpty() || version.equals("null")) {
            // バージョンなしはVer.01.00.00として扱う
            Log.d(TAG, "バージョンが含まれていないのでVer.01.00.00扱いとする");
            version = "01.00.00";
        }
        String action = uri.getPath();
        // マスター切替完了通知に関しては、互換性の無いバージョンからでも動作させる。
        if(!(action.equals("/interface_complete_change_master") || KLoPLibProcessingEvent.isCompatible(version))){
            Log.d(TAG, "互換性の無いバージョンからのIntentなので無視する");
            return;
        }
        // An agreement-change notice clears the token-update request only under PH2, and a
        // token-update request sets it. Every accepted path then continues to actionBase.
        if(action.equals("/interface_notify_agreement_status_change") && PackageManagerUtil.isLunchPH2(context)){
            Log.d(TAG, "Masterからの認証状態変化通知");
            Preference.putBoolean(context, "request_update_token", false);
        }else if(action.equals("/interface_request_update_token_for_auth_Client")){
            Log.d(TAG, "トークン更新要求");
            Preference.putBoolean(context, "request_update_token", true);
        }

        actionBase(context, intent);
    }

    /**
     * サービス再起動
     * @param context
     * @param intent
     */
    private void actionReForegroundService(Context context, Intent intent) {
        // 自分がMasterか
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if(Util.isMaster(context, context.getPackageName())) {
                Preference.putBoolean(context, "need_get_location_app_launched", true);
            }
        }
        actionEvent(context, intent);
    }

    private void actionEventWithPackageCheck(Context context, Intent intent) {
        String packageName = Util.getIntentPackageName(intent);
        Log.v(TAG, "actionEventWithPackageCheck() package=" + packageName);

        // Events for packages that Client.get cannot find are ignored, so unrelated installs and
        // removals never start processing.
        if(Client.get(context, packageName) == null){
            Log.d(TAG, "CPリストにないアプリの削除場合は無視");
            return;
        }

        actionEvent(context, intent);
    }


    /**
     * アプリ更新・アンインストール
     * @param context
     * @param intent
     */
    private void actionEvent(Context context, Intent intent) {
        Log.v(TAG, "actionEvent()");

        // 許諾済みCPアプリが１件以上あるか
        if (!Util.isExistsAgreedApp(context)) {
            Log.d(TAG, "許諾済みのクライアントアプリが無いのでサービス起動しない");
            return;
        }

        actionBase(context, intent);
    }

}
