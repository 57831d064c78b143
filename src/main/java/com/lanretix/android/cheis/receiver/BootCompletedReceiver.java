/*
 * Reacts to a boot broadcast on Android 10 and later. It first resets persisted running flags,
 * then passes the device through a chain of gates: user state, permissions, data saver and the
 * reboot checker. Each gate that stops the flow returns early, some after one side action such as
 * setting the log-send alarm or stopping services for data saver. Only a device that passes every
 * gate gets a reboot event written to the out-of-service log.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.PermissionUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

/**
 * ブロードキャストメッセージ，ACTION_BOOT_COMPLETEDを受けるための
 * ブロードキャストレシーバー
 * 端末の電源が入った時に呼ばれ，Intentが処理毎に分けられ，遷移する
 * 起動処理
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "BootCompletedReceiver";

    /**
     * 起動処理
     *
     * @param context 引数で渡されるコンテキスト
     * @param intent  引数で渡されるIntent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        // Android 10未満は実行しない
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        String intentAction = intent.getAction();
        // ACTION_BOOT_COMPLETED または QUICKBOOT_POWERON のIntentで、動作を開始する
        if (Intent.ACTION_BOOT_COMPLETED.equals(intentAction) ||
                "com.htc.intent.action.QUICKBOOT_POWERON".equals(intentAction)) {
            // The stored foreground-service status is reset to false unless
            // ForegroundServiceStatusReceiver has raised the flag after storing an explicit value,
            // so an explicitly set status survives the boot.
            if (!VolatilePreferences.getIsSetForegroundServiceStatus()) {
                SharedPreferencesUtils.setForegroundServiceStatus(context, false);
            }
            // These running flags are cleared before any gate, so on Android 10+ every boot starts
            // with both false even when a later check returns early.
            SharedPreferencesUtils.setIsRunningPassiveLocation(context, false);
            SharedPreferencesUtils.setIsRunningGnssStatus(context, false);

            // A user state of 2 ends the handler here, with no alarm set and no service change.
            if (CheckJpUserUtils.getJpUserState(context) == 2) {
                // 日本ユーザーの場合のみ動作させる
                Log.d(LOG_TAG, "onReceive(): Not jp user.");
                return;
            } else if (!PermissionUtils.checkPermissions(context)) {
                // 未許可の権限がある場合、ログ送信アラームのみ設定する
                AlarmSendLog.staticSetAlarm(context);
                Log.d(LOG_TAG, "onReceive(): Permission denied.");
                return;
            } else if (SystemServices.isRestrictBackgroundStatus(context)) {
                // データセーバー使用
                Log.d(LOG_TAG, "onReceive(): Data saver is on.");
                MgrService.stopServiceDataSaver(context);
                return;
            } else if (!AlarmRebootChecker.checkRebootTime(context)) {
                // 再起動アラームを設定した場合は終了する
                Log.d(LOG_TAG, "onReceive(): Set reboot alarm.");
                return;
            } else {
                // 圏外ログに再起動イベントを記録
                // Boot呼び出されるのは再起動直後なので、発生日時は現在時刻
                OutOfServiceLog.setRecentOccurrenceEvent(
                        "110", System.currentTimeMillis());
            }
        }
    }
}
