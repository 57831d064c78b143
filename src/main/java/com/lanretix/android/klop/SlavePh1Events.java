/*
 * Routes broadcast intents to per-event handlers, but only when Util.isMaster does not report this
 * package. fromAction maps an action string to the first constant, in declaration order, whose
 * action list contains it. It returns ILLEGAL when this package is master and NO_ACTION when
 * nothing matches; the caller then invokes doProcess on the result. Most handlers delegate to the
 * ProcessingSlaveEvent singleton or to Util, and COMMUNICATE dispatches a second time on the path
 * of the intent's data URI.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public enum SlavePh1Events {
    /**
     * Two system actions, package removal and package data clearing, both map to this one
     * constant, so its handler receives either intent.
     */
    DATA_CLEARED("android.intent.action.PACKAGE_REMOVED", "android.intent.action.PACKAGE_DATA_CLEARED"){
        @Override
        boolean doProcess(Context context, Intent intent) {
            return ProcessingSlaveEvent.getInstance(context).dataClearProcess(intent);
        }
    },
    PACKAGE_CHANGED("android.intent.action.PACKAGE_CHANGED"){
        @Override
        boolean doProcess(Context context, Intent intent) {
            return ProcessingSlaveEvent.getInstance(context).packageChange(intent);
        }
    },
    MY_PACKAGE_REPLACED("android.intent.action.MY_PACKAGE_REPLACED"){
        @Override
        boolean doProcess(Context context, Intent intent) {
            // NOP。自分の MY_PACKAGE_REPLACED では何もしない。
            return true;
        }
    },
    COMMUNICATE("com.lanretix.android.klop.ACTION_COMMUNICATE"){
        @Override
        boolean doProcess(Context context, Intent intent) {

            // Requires an intent carrying a data URI with a non-null path, because getData() and
            // getPath() are used without checks and a switch on a null String throws
            // NullPointerException.
            Uri uriData = intent.getData();
            String strpath = uriData.getPath();
            ProcessingSlaveEvent pe = ProcessingSlaveEvent.getInstance(context);
            Log.d(TAG, "### Path : " + strpath);

            // Paths must match exactly, including the differing "/interface/" and "/interface_"
            // prefixes; a path not listed here matches no case and the method still returns true.
            switch (strpath){
                case "/interface/unauthenticity":
                    // CPリスト変更通知
                    Log.d(TAG, "CPリスト変更通知を受信");
                    Util.recieveDeleteClientList(context, intent);
                    break;
                case "/interface/defferent_mdn":
                    // 不正アプリ検知通知
                    Log.d(TAG, "不正アプリ検知を受信");
                    Log.d(TAG, "不正利用を検知したのでクライアントの動作を停止する");
                    Util.initSlaveMode(context);
                    break;
                case "/interface_request_change_master":
                    // master切替要求を受信
                    Log.d(TAG, "Master切替要求を受信");
                    Util.recieveRequestMaster(context, intent);
                    break;
                case "/interface_request_change_master_timeout":
                    //Master切替監視完了(Timerイベント)を受信する
                    Log.d(TAG, " Master切替完了監視Timerイベントを受信");
                    pe.receiveMasterChangeMonitlingTimer(intent);
                    break;
                case "/interface_complete_auth_client":
                    // クライアントアプリ認証結果通知（slaveからの要求に対する結果通知)
                    Log.d(TAG, " クライアントアプリ認証結果通知（slaveからの要求に対する結果通知)");
                    Util.receiveCompleteAuthClient(context, intent);
                    break;
                case "/interface_request_update_token_for_auth_Client":
                    // トークン更新要求を受信
                    Log.d(TAG, "トークン更新要求を受信");
                    pe.receiveUpdateToken(intent);
                    break;
                case "/interface_request_check_master_enabled":
                    // Master監視アラーム発火イベントを受信
                    Log.d(TAG, "Master監視アラーム発火イベントを受信");
                    pe.receiveCheckMasterEnable(intent);
                    break;
                case "/interface_complete_change_master":
                    // Master切替完了通知を受信する
                    Log.d(TAG, "Master切替完了通知を受信");
                    Util.recieveMasterChangeComplete(context, intent);
                    break;
                case "/interface_complete_auth_client_local":
                    // LocalBroadcast通知
                    Log.d(TAG, " LocalBroadcast通知");
                    Util.receiveCompleteAuthClientLocal(context, intent);
                    break;
            }

            return true;
        }
    },
    /**
     * Declared with no actions, so fromAction can never return this constant; it has to be
     * selected directly to reach its handler.
     */
    UPDATE_LOCATION(){
        @Override
        boolean doProcess(Context context, Intent intent) {
            // 位置情報更新通知を受信
            Log.d(TAG, "位置情報更新通知");
            return ProcessingSlaveEvent.getInstance(context).receiveLocationUpdate(intent);
        }
    },
    /**
     * Returned by fromAction when no action matches, including a null action; doProcess reports
     * failure by returning false.
     */
    NO_ACTION(){
        @Override
        boolean doProcess(Context context, Intent intent) {
            // あり得ないパターン。。。
            Log.w(TAG, "No action.");
            return false;
        }
    },
    /**
     * Returned by fromAction whenever this package is master, before any action string is
     * compared.
     */
    ILLEGAL{
        @Override
        boolean doProcess(Context context, Intent intent) {
            // 想定外。。。
            Log.w(TAG, "Illegal state.");
            return false;
        }
    };

    private static final String TAG = SlavePh1Events.class.getSimpleName();

    /**
     * Action strings compared by fromAction; empty for constants declared without arguments.
     */
    final String[] actions;

    SlavePh1Events(String... actions) {
        this.actions = actions;
    }

    /**
     * The master check runs first, so a master package gets ILLEGAL even for known actions.
     * Example: on a non-master with action PACKAGE_DATA_CLEARED, DATA_CLEARED is checked first,
     * its second entry matches, and DATA_CLEARED is returned.
     */
    static SlavePh1Events fromAction(Context context, String action){
        // Master の場合は Slave のイベントとして扱わない
        if(Util.isMaster(context, context.getPackageName())){
            return ILLEGAL;
        }

        for( SlavePh1Events event : values() ){
            for(String a : event.actions ){
                // String.equals returns false for a null argument, so a null action falls through
                // every constant to NO_ACTION.
                if(a.equals(action)){
                    Log.d(TAG, "" + event.name());
                    return event;
                }
            }
        }

        return NO_ACTION;
    }

    /**
     * Intent からイベント種別判別用Enum
     * イベントに対する処理を定義する
     * @param context
     * @param intent
     * @return 処理結果。成功なら true。
     */
    abstract boolean doProcess(Context context, Intent intent);
}
