/*
 * Dynamically registered receiver that turns a fixed set of broadcast actions into calls on two
 * listener objects given at construction. registReceiver registers the same instance twice: once
 * for the MgrService internal actions and once for actions that may come from outside the app.
 * unregist removes both. onReceive matches the action against a chain of strings and calls one
 * method of MgrServiceReceiverListener. The one exception is the FMS-event action, which
 * onReceiveFmsEvent splits again by its event extra and routes to FmsEventListener.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.lanretix.android.cheis.utils.Log;

/**
 * MgrService向けのブロードキャストメッセージを受信し、
 * 各リスナーへ通知する
 */
public class MgrServiceReceiver extends BroadcastReceiver {

    /**
     * タグ(Log用)
     */
    private static final String TAG = "MgrServiceReceiver";

    /**
     * Both listeners are stored as given and neither is null-checked, so each must be non-null for
     * the actions that reach it.
     */
    private final MgrServiceReceiverListener mListener;
    private final FmsEventListener mFmsListener;

    /**
     * コンストラクタ
     */
    public MgrServiceReceiver(MgrServiceReceiverListener listener, FmsEventListener fmsListener) {
        mListener = listener;
        mFmsListener = fmsListener;
    }

    /**
     * Pair with unregist on the same context, which removes both registrations at once.
     */
    public void registReceiver(Context context) {
        // Broadcastアクションを登録
        IntentFilter internalFilters = new IntentFilter();
        internalFilters.addAction("com.lanretix.android.checker_android.MgrService.action_fms_event");
        internalFilters.addAction("com.lanretix.android.checker_android.MgrService.action_detected_null");
        internalFilters.addAction("com.lanretix.android.checker_android.MgrService.action_log_destruction");
        internalFilters.addAction("com.lanretix.android.checker_android.MgrService.action_call_end");
        // This filter mixes app-defined actions with system ones such as screen on/off, shutdown
        // and airplane mode, and it is registered as exported.
        IntentFilter filters = new IntentFilter();
        filters.addAction("com.lanretix.android.checker_android.SELF_RESTART");
        filters.addAction("com.lanretix.android.checker_android.AUTO_SEND_TIME");
        filters.addAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
        filters.addAction("com.lanretix.android.checker_android.TP_LOG_TIME");
        filters.addAction("com.lanretix.android.checker_android.UNRESTRICT_STARTLOG");
        filters.addAction("com.lanretix.android.checker_android.WIFI_CONNECT");
        filters.addAction("com.lanretix.android.checker_android.WIFI_DISCONNECT");
        filters.addAction(Intent.ACTION_SCREEN_ON);
        filters.addAction(Intent.ACTION_SCREEN_OFF);
        filters.addAction("make_log_timeout");
        filters.addAction("com.lanretix.android.checker_android.ROAMING_CHANGE");
        filters.addAction("com.lanretix.android.checker_android.DB_UPDATE");
        filters.addAction(Intent.ACTION_SHUTDOWN);
        filters.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filters.addAction("com.lanretix.android.checker_android.REBOOT_CHCECKER");
        filters.addAction("entry_shared_log");

        filters.addAction("com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK");

        // RECEIVER_NOT_EXPORTED exists from API 33, and with it only broadcasts from this app or
        // the system reach the internal actions. Older releases fall back to the flagless call.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, internalFilters, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(this, internalFilters);
        }
        // From API 34 a context-registered receiver must state its export flag. This filter stays
        // exported so broadcasts from other apps still arrive, and below 34 the flagless call
        // keeps the same exported behaviour.
        if (Build.VERSION.SDK_INT >= 34) {
            context.registerReceiver(this, filters, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filters);
        }
    }

    /**
     * unregisterReceiver(this) drops every filter registered for this instance. The catch covers a
     * second call, or a call without a prior registration, which throws IllegalArgumentException
     * and is only logged.
     */
    public void unregist(Context context) {
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            Log.d(TAG, "unregist(): " + e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(): " + intent);

        // Intentに含まれるアクションを取出す
        String action = intent.getAction();
        // アクション取得出来ない場合はこの後の処理出来ないのでそのまま終了
        if (action == null) {
            Log.d(TAG, "action == null");
            return;
        }

        // Each action maps to one listener call. Registered actions without a branch here, and any
        // other action, are only logged.
        if (action.equals("com.lanretix.android.checker_android.MgrService.action_call_end")) {
            Log.d(TAG, "start - onReceive(Context,Intent) ACTION_CALL_END");
            mListener.onActionCallEnd(intent);

        } else if (action.equals("com.lanretix.android.checker_android.MgrService.action_detected_null")) {
            Log.d(TAG, "start - onReceive(Context,Intent) ACTION_DETECTED_NULL");
            mListener.onActionDetectedNull();

        } else if (action.equals("com.lanretix.android.checker_android.MgrService.action_log_destruction")) {
            Log.d(TAG, "start - onReceive(Context,Intent) ACTION_LOG_DESTRUCTION");
            mListener.onActionLogDestruction();

        } else if (action.equals("com.lanretix.android.checker_android.UNRESTRICT_STARTLOG")) {
            Log.d(TAG, "start - onReceive(Context,Intent) UNRESTRICT_STARTLOG");
            mListener.onUnrestrictStartLog(intent);

        } else if (action.equals("com.lanretix.android.checker_android.MgrService.action_fms_event")) {
            Log.d(TAG, "内部イベント受信 ACTION_FMS_EVENT");
            // The FMS-event action carries its kind in the event extra and is dispatched
            // separately.
            onReceiveFmsEvent(intent);

        } else if (action.equals("com.lanretix.android.checker_android.WIFI_CONNECT")) {
            // au WiFi接続ツールからの受信
            Log.d(TAG, "au WiFi接続ツールからの接続終了IntentのAction");
            mListener.onWifiConnect(intent);

        } else if (action.equals("com.lanretix.android.checker_android.WIFI_DISCONNECT")) {
            Log.d(TAG, "au WiFi接続ツールからの切断IntentのAction");
            mListener.onWifiDissconnect(intent);

        } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
            Log.d(TAG, "バックライト点灯イベント");
            mListener.onScreenOn(intent);

        } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
            Log.d(TAG, "バックライト消灯イベント");
            mListener.onScreenOff(intent);

        } else if (action.equals("com.lanretix.android.checker_android.ROAMING_CHANGE")) {
            Log.d(TAG, "国内/海外判定切り替わりイベント");
            mListener.onRoamingChange(intent);

        } else if (action.equals("com.lanretix.android.checker_android.DB_UPDATE")) {
            Log.d(TAG, "DataBase更新完了通知イベント");
            mListener.onDbUpdate();

        } else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            Log.d(TAG, "電源OFF通知イベント");
            mListener.onActionShutdown();

        } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            Log.d(TAG, "機内モード通知イベント");
            mListener.onActionAirplaneModeChanged();

        } else if (action.equals("com.lanretix.android.checker_android.DEBUG_LOG_COUNT_CHECK")) {
            // This action has no log line of its own; only the generic entry log records it.
            mListener.onDebugLogCountCheck();
        }
    }

    /**
     * 内部イベント判定
     */
    private void onReceiveFmsEvent(final Intent intent) {
        // A missing event extra gives null, and every comparison below is written constant-first,
        // so null matches no branch and nothing is called.
        String event = intent.getStringExtra("event");

        // Two event values, cfg_error and cfg_checker_off, share onCatalogError, while every other
        // handled value has its own method.
        Log.d(TAG, "onReceiveFmsEvent(): " + "ACTION_FMS_EVENT event = " + event);

        // eventで条件分岐を行う。
        if ("cfg_loaded".equals(event)) {
            // カタログ読み込み完了
            mFmsListener.onCatalogLoaded();

        } else if ("cfg_error".equals(event) || "cfg_checker_off".equals(event)) {
            // カタログエラーまたはチェッカーOFF
            mFmsListener.onCatalogError();

        } else if ("cfg_auto_update".equals(event)) {
            // カタログ自動更新
            mFmsListener.onCatalogAutoUpdate(intent);

        } else if ("cfg_download_completed".equals(event)) {
            // カタログのダウンロード完了
            mFmsListener.onCatalogDownloadCompleted(intent);

        } else if ("cfg_download_error".equals(event)) {
            // カタログのダウンロード失敗
            mFmsListener.onCatalogDownloadError();

        } else if ("sendlog_start".equals(event)) {
            // ログ送信開始
            mFmsListener.onSendLogStart();

        } else if ("resendlog_start".equals(event)) {
            // 再送ログの送信を開始する
            mFmsListener.onReSendLogStart();

        } else if ("subsendlog_start".equals(event)) {
            // サブ送信開始
            mFmsListener.onSubSendLogStart();

        } else if ("sendlog_completed".equals(event)) {
            // ログ送信完了
            mFmsListener.onSendLogCompleted(intent);

        } else if ("sendlog_ng".equals(event)) {
            // ログ送信NG
            mFmsListener.onSendLogNg(intent);

        } else if ("make_log_timeout".equals(event)) {
            // ログ成形タイムアウト発生
            mFmsListener.onMakeLogTimeout();

        } else if ("entry_shared_log".equals(event)) {
            // 共有ログの生成が要求された場合
            mFmsListener.onEntrySharedLog(intent);

        } else if ("received_shared_log".equals(event)) {
            // 共有ログを受信した場合
            mFmsListener.onReceivedSharedLog();

        } else if ("mgr_service_unavailable".equals(event)) {
            mFmsListener.onMgrServiceUnavailable();

        } else if ("debug_offhook_log_start".equals(event)) {
            mFmsListener.onDebugContinuousOffhookLog();

        } else if ("debug_ringing_log_start".equals(event)) {
            mFmsListener.onDebugContinuousRingingLog();
        }
    }

    /**
     * Receives the non-FMS actions. Methods taking an Intent get the broadcast unchanged so they
     * can read its extras, and the others receive no data.
     */
    public interface MgrServiceReceiverListener {
        void onActionCallEnd(Intent intent);

        void onActionDetectedNull();

        void onActionLogDestruction();

        void onUnrestrictStartLog(Intent intent);

        void onWifiConnect(Intent intent);

        void onWifiDissconnect(Intent intent);

        void onScreenOn(Intent intent);

        void onScreenOff(Intent intent);

        void onRoamingChange(Intent intent);

        void onDbUpdate();

        void onActionShutdown();

        void onActionAirplaneModeChanged();

        void onDebugLogCountCheck();
    }

    /**
     * Receives the FMS-event action split by its event extra. Methods with an Intent parameter get
     * the original broadcast so they can read further extras.
     */
    public interface FmsEventListener {
        void onCatalogLoaded();

        void onCatalogError();

        void onCatalogAutoUpdate(Intent intent);

        void onCatalogDownloadCompleted(Intent intent);

        void onCatalogDownloadError();

        void onSendLogStart();

        void onReSendLogStart();

        void onSubSendLogStart();

        void onSendLogCompleted(Intent intent);

        void onSendLogNg(Intent intent);

        void onMakeLogTimeout();

        void onEntrySharedLog(Intent intent);

        void onReceivedSharedLog();

        void onMgrServiceUnavailable();

        void onDebugContinuousOffhookLog();

        void onDebugContinuousRingingLog();
    }
}
