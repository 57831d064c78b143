/*
 * Schedules, cancels and restores the automatic measurement alarm, which delivers an AUTO_LOG_TIME
 * broadcast to AlarmReceiver. setAlarmAutoLog picks the time: now in the debug and LQC modes, a
 * random offset from the restrict span on a fresh start, or a saved past time rolled forward.
 * setAlarm then registers that time and saves it in shared preferences with an ON state.
 * cancelAutoLogAlarm clears only that state, and restoreAlarm re-registers the saved time while
 * the state is ON.
 */
package com.lanretix.android.cheis.alarm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Date;

/**
 * 自動通信測定に関するアラーム
 */
public class AlarmAutoLog {

    private static final String TAG = "AlarmAutoLog";

    /**
     * Last time registered through setAlarmAutoLog, 0 until then; restoreAlarm does not set it, so
     * it is lost with the process.
     */
    private static long sNextAlarmTime = 0;

    /**
     * 自動通信測定アラーム設定
     * @param isHeaderStart trueの場合、保存済みの自動測定開始時刻をクリアする
     */
    public static boolean setAlarmAutoLog(Context context, CatalogParameter catalogParameter, boolean isHeaderStart) {
        Log.d(TAG, "setAlarmAutoLog()");

        // Skip paths return true, so a true result does not mean an alarm was registered.
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d(TAG, "setAlarmAutoLog(): Checker log is unavailable.");
            return true;
        }

        long alarmTime;

        // The debug and LQC-without-catalog branches schedule for the current time and bypass the
        // span check, the saved start time and the send-log comparison.
        if (SharedPreferencesUtils.getEnableDebugContinuousLog(context)){

            // デバッグ用続けて自動測定可能
            alarmTime = System.currentTimeMillis();

        } else if (CommonUtils.isLqcAvailable()&&catalogParameter==null) {

            // LQC測定実装版（カタログパラメータなしの場合はすぐかける)
            alarmTime = System.currentTimeMillis();

        } else {

        if (catalogParameter.paramAutoLogRestrictSpan <= 0) {
            // 自動測定制限間隔0以下は処理しない
            Log.d(TAG, "setAlarmAutoLog(): AutoLogRestrictSpan is 0 or less");
            return true;
        }

        // Clearing the saved start time forces the fresh-start path below, so a new time is
        // computed instead of the old one being reused.
        if (isHeaderStart) {
            SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0);
        }

        long currentTime = System.currentTimeMillis();
        long nextSendLogAlarm = AlarmUtils.getNearSendLogAlarm(context, currentTime); // 直近のログ送信アラーム取得

        /**
         * 自動測定開始時刻を取得する
         * 0：Checker起動時 → ランダムの日時で設定
         * >0：再起動時 → 過去の時刻の場合は、直近の間隔に調整して設定
         */
        alarmTime = SharedPreferencesUtils.getAutoLogStartAlarmTime(context);
        // A value of 0 means no saved start time: the first start, a header start cleared above,
        // or a reset by the send-log check.
        if (alarmTime == 0) {
            if (CommonUtils.isLqcAvailable()) {
                // LQC測定対応版の場合はカタログパラメータを無視してすぐかける
                alarmTime = currentTime;
            } else {
                // アラームに登録
                long randomAlarmSetTime = CommonUtils.nextRandomInt(catalogParameter.paramAutoLogRestrictSpan) * 1000L;
                if (randomAlarmSetTime == -1) {
                    Log.d(TAG, "setAlarmAutoLog(): invalid AutoLogRestrictSpan");
                    return false;
                }
                alarmTime = currentTime + randomAlarmSetTime;
            }
        } else {
            if (alarmTime <= currentTime) {

                Log.d(TAG, "old alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

                // 過去データの場合 → 直近の間隔に調整する

                long term = (currentTime - alarmTime) / catalogParameter.paramAutoLogRestrictSpan / 1000 + 1;
                // Rolls a past time forward by whole spans to the first slot after now. Example:
                // span 3600 s and a saved time 9,000,000 ms ago give 9,000,000 / 3600 / 1000 = 2
                // by integer division, plus 1 is term 3, so the new time is 10,800,000 ms later,
                // 1,800,000 ms from now. A saved future time skips this and is registered
                // unchanged.
                alarmTime = alarmTime + catalogParameter.paramAutoLogRestrictSpan * term * 1000;

                Log.d(TAG, "currentTime = " + currentTime + ", date = " + new Date(currentTime));
                Log.d(TAG, "term = " + term);
                Log.d(TAG, "new alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

                // When the rolled time is at or after the nearest send-log alarm, nothing is
                // registered and the saved time goes back to 0, so the next call takes the
                // fresh-start path.
                if (nextSendLogAlarm <= alarmTime) {
                    // ログ送信アラーム未来のとき

                    // アラームをかけないので、SP情報は削除
                    SharedPreferencesUtils.setAutoLogStartAlarmTime(context, 0);
                    Log.d(TAG, "setAlarmAutoLog(): Future than send log alarm");
                    return true;
                }
            }
        }
        }

        // アラーム登録
        setAlarm(context, alarmTime);
        sNextAlarmTime = alarmTime;
        return true;
    }

    /**
     * set alarm then save alarm information
     */
    private static void setAlarm(Context context, long alarmTime) {
        Intent intent = new Intent(context, AlarmReceiver.class);                         // 自動通信測定アラーム用のliveIntentを作成
        intent.setAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
        intent.putExtra("extra_log_time", alarmTime);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one pending intent for this action, so
        // each call replaces its extra_log_time instead of adding a second alarm.
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SystemServices.setAlarm(context, 0, alarmTime, liveIntent);                                    // アラーム登録

        Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(alarmTime));
        Log.d(TAG, "Alarm設定契機 - 自動通信測定開始タイマ AlarmReceiver向け");
        Log.d(TAG, "@@@ 自動測定アラーム設定 " + TimeUtils.getTimeFormatDebug(alarmTime));

        // Saving the time and state 1 is what lets restoreAlarm re-register this alarm after a
        // reboot.
        SharedPreferencesUtils.setAutoLogStartAlarmTime(context, alarmTime);            // アラーム時刻保持
        SharedPreferencesUtils.setAutoLogAlarmState(context, 1); // アラーム設定状態をON
    }

    /**
     * アラームキャンセル
     */
    public static void cancelAutoLogAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);                               // 自動通信測定アラーム用のliveIntentを作成
        intent.setAction("com.lanretix.android.checker_android.AUTO_LOG_TIME");
        // This intent has the same component and action but no extra; Android ignores extras when
        // matching pending intents, so it resolves to the one from setAlarm.
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); // 自動実行用のliveIntentを作成
        SystemServices.cancelAlarm(context, liveIntent);                                              // アラームキャンセル
        Log.d(TAG, "cancelAutoLogAlarm(): cancel alarm action = " + intent.getAction());
        Log.d(TAG, "@@@ 自動測定アラームキャンセル");
        // Only the state goes to 0; the saved time stays, and setAlarmAutoLog does not read the
        // state, so it may reuse that time.
        SharedPreferencesUtils.setAutoLogAlarmState(context, 0);    // アラーム設定状態をOFF
    }

    /**
     * アラームの次回起動時刻を取得
     * @return アラーム時刻
     */
    public static long getNextAlarmTime() {
        return sNextAlarmTime;
    }

    /**
     * 端末再起動後アラーム復元
     * (フィールドにはnextAlarmTimeは保持されない前提)
     */
    public static void restoreAlarm(Context context) {
        int state = SharedPreferencesUtils.getAutoLogAlarmState(context);
        // The saved time is registered as is, without the roll-forward that setAlarmAutoLog
        // applies to past times.
        if(state == 1) {
            setAlarm(context, SharedPreferencesUtils.getAutoLogStartAlarmTime(context));
        }
    }
}
