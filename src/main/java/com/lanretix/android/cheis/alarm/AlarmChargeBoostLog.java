/*
 * Manages the charge-boost measurement alarm, which delivers a CHARGE_BOOST_LOG_TIME broadcast to
 * AlarmReceiver. setAlarmChargeBoostLog works out the next time from the catalog span and the
 * saved time and state. setAlarm then registers that time and saves it with an ON state.
 * Cancelling clears the state, and restoreAlarm re-registers the saved time while the state is ON.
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
 * 充電ブースト測定に関するアラーム
 */
public class AlarmChargeBoostLog {

    private static final String TAG = "AlarmChargeBoostLog";
    /**
     * Last time registered by setAlarmChargeBoostLog, 0 until then; restoreAlarm does not update
     * it.
     */
    private static long sNextAlarmTime = 0;

    /**
     * 充電ブースト測定アラーム設定
     */
    public static boolean setAlarmChargeBoostLog(Context context, CatalogParameter catalogParameter) {
        Log.d(TAG, "setAlarmChargeBoostLog()");

        // Every return in this method is true, including the skip paths.
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d(TAG, "setAlarmChargeBoostLog(): Checker log is unavailable.");
            return true;
        }

        // A span of 0 or less stops scheduling here and leaves any saved time and state untouched.
        if (catalogParameter.paramChargeBoostLogRestrictSpan <= 0) {
            // 自動測定制限間隔0以下は処理しない
            Log.d(TAG, "setAlarmChargeBoostLog(): ChargeBoostLogRestrictSpan is 0 or less");
            return true;
        }

        long currentTime = System.currentTimeMillis();
        long alarmTime = SharedPreferencesUtils.getChargeBoostLogStartAlarmTime(context);
        // A missing time or an OFF state, as after cancelChargeBoostLogAlarm, starts one full span
        // from now: span 600 gives now + 600,000 ms. A saved future time with state ON falls
        // through and is re-registered unchanged.
        if (alarmTime == 0 || SharedPreferencesUtils.getChargeBoostLogAlarmState(context) == 0) {
            // 何らかの理由でアラームが設定されていない場合
            alarmTime = currentTime + catalogParameter.paramChargeBoostLogRestrictSpan * 1000L;

        } else if (alarmTime <= currentTime) {
            // アラームが動かないまま、過去データの場合 → 直近の間隔に調整する

            Log.d(TAG, "setAlarmChargeBoostLog(): old alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

            long term = (currentTime - alarmTime) / catalogParameter.paramChargeBoostLogRestrictSpan / 1000 + 1;
            // Example: span 600 and a saved time 1,500,000 ms ago give 1,500,000 / 600 / 1000 = 2,
            // plus 1 is term 3, so the time moves 1,800,000 ms forward, 300,000 ms after now.
            alarmTime = alarmTime + catalogParameter.paramChargeBoostLogRestrictSpan * term * 1000;

            Log.d(TAG, "setAlarmChargeBoostLog(): currentTime = " + currentTime + ", date = " + new Date(currentTime));
            Log.d(TAG, "setAlarmChargeBoostLog(): term = " + term);
            Log.d(TAG, "setAlarmChargeBoostLog(): new alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

            // If the rolled time reaches or passes the nearest send-log alarm, no alarm is set and
            // the saved time is cleared, so the next call takes the full-span path.
            if (AlarmUtils.getNearSendLogAlarm(context, currentTime) <= alarmTime) {
                // ログ送信アラーム未来のとき

                // アラームをかけないので、SP情報は削除
                SharedPreferencesUtils.setChargeBoostLogStartAlarmTime(context, 0);
                Log.d(TAG, "setAlarmChargeBoostLog(): Future than send log alarm");
                return true;
            }
        }

        // アラーム登録
        setAlarm(context, alarmTime);
        sNextAlarmTime = alarmTime;
        return true;
    }

    /**
     * アラームが登録後にアラーム時刻を保存する。
     */
    private static void setAlarm(Context context, long alarmTime) {
        Intent intent = new Intent(context, AlarmReceiver.class);                         // 充電ブースト測定アラーム用のliveIntentを作成
        intent.setAction("com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME");
        intent.putExtra("extra_log_time", alarmTime);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps a single pending intent for this action; a
        // new call replaces its time rather than adding another alarm.
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SystemServices.setAlarm(context, 0, alarmTime, liveIntent);                                    // アラーム登録

        Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(alarmTime));
        Log.d(TAG, "Alarm設定契機 - 充電ブースト測定開始タイマ AlarmReceiver向け");
        Log.d(TAG, "@@@ 充電ブースト測定アラーム設定 " + TimeUtils.getTimeFormatDebug(alarmTime));

        // The saved time and state 1 serve restoreAlarm after a reboot and the state check in
        // setAlarmChargeBoostLog.
        SharedPreferencesUtils.setChargeBoostLogStartAlarmTime(context, alarmTime);            // アラーム時刻保持
        SharedPreferencesUtils.setChargeBoostLogAlarmState(context, 1); // アラーム設定状態をON
    }

    /**
     * アラームキャンセル
     */
    public static void cancelChargeBoostLogAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);                               // 充電ブースト測定アラーム用のliveIntentを作成
        intent.setAction("com.lanretix.android.checker_android.CHARGE_BOOST_LOG_TIME");
        // Matches the pending intent from setAlarm, because extras are ignored when pending
        // intents are compared.
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); // 自動実行用のliveIntentを作成
        SystemServices.cancelAlarm(context, liveIntent);                                              // アラームキャンセル
        Log.d(TAG, "cancelChargeBoostLogAlarm(): cancel alarm action = " + intent.getAction());
        Log.d(TAG, "@@@ 充電ブースト測定アラームキャンセル");
        // The saved time stays, but state 0 makes the next setAlarmChargeBoostLog call schedule
        // from now instead of reusing it.
        SharedPreferencesUtils.setChargeBoostLogAlarmState(context, 0); // アラーム設定状態をOFF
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
        int state = SharedPreferencesUtils.getChargeBoostLogAlarmState(context);
        // Re-registers the saved time unchanged, with no roll-forward for past times.
        if (state == 1) {
            setAlarm(context, SharedPreferencesUtils.getChargeBoostLogStartAlarmTime(context));
        }
    }
}
