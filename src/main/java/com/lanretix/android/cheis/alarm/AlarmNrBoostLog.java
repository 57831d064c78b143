/*
 * Manages the 5G boost measurement alarm, which delivers an NR_BOOST_LOG_TIME broadcast to
 * AlarmReceiver. setAlarmNrBoostLog derives the next time from the catalog span and the saved time
 * and state. setAlarm then registers that time and persists it with an ON state. Cancelling sets
 * the state OFF, and restoreAlarm re-registers the saved time while the state is ON.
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
 * 5Gブースト測定に関するアラーム
 */
public class AlarmNrBoostLog {

    private static final String TAG = "AlarmNrBoostLog";
    /**
     * Last time registered by setAlarmNrBoostLog, 0 until then; restoreAlarm leaves it untouched.
     */
    private static long sNextAlarmTime = 0;

    /**
     * 5Gブースト測定アラーム設定
     */
    public static boolean setAlarmNrBoostLog(Context context, CatalogParameter catalogParameter) {
        Log.d(TAG, "setAlarmNrBoostLog()");

        // All exits of this method return true, the skip paths included.
        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d(TAG, "setAlarmNrBoostLog(): Checker log is unavailable.");
            return true;
        }

        // A span of 0 or less stops here without touching the saved time or state.
        if (catalogParameter.paramNrBoostLogRestrictSpan <= 0) {
            // 自動測定制限間隔0以下は処理しない
            Log.d(TAG, "setAlarmNrBoostLog(): NrBoostLogRestrictSpan is 0 or less");
            return true;
        }

        long currentTime = System.currentTimeMillis();
        long alarmTime = SharedPreferencesUtils.getNrBoostLogStartAlarmTime(context);
        // A missing time or an OFF state, as after cancelNrBoostLogAlarm, schedules one full span
        // from now: span 1800 gives now + 1,800,000 ms. A saved future time with state ON is
        // re-registered as is.
        if (alarmTime == 0 || SharedPreferencesUtils.getNrBoostLogAlarmState(context) == 0) {
            // 何らかの理由でアラームが設定されていない場合
            alarmTime = currentTime + catalogParameter.paramNrBoostLogRestrictSpan * 1000L;

        } else if (alarmTime <= currentTime) {
            // アラームが動かないまま、過去データの場合 → 直近の間隔に調整する

            Log.d(TAG, "setAlarmNrBoostLog(): old alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

            long term = (currentTime - alarmTime) / catalogParameter.paramNrBoostLogRestrictSpan / 1000 + 1;
            // Example: span 1800 and a saved time 4,000,000 ms ago give 4,000,000 / 1800 = 2222,
            // then / 1000 = 2, plus 1 is term 3, so the time moves 5,400,000 ms forward, 1,400,000
            // ms after now.
            alarmTime = alarmTime + catalogParameter.paramNrBoostLogRestrictSpan * term * 1000;

            Log.d(TAG, "setAlarmNrBoostLog(): currentTime = " + currentTime + ", date = " + new Date(currentTime));
            Log.d(TAG, "setAlarmNrBoostLog(): term = " + term);
            Log.d(TAG, "setAlarmNrBoostLog(): new alarmTime = " + alarmTime + ", date = " + new Date(alarmTime));

            // A rolled time at or after the nearest send-log alarm is dropped and the saved time
            // is reset to 0, so the next call schedules a full span from now.
            if (AlarmUtils.getNearSendLogAlarm(context, currentTime) <= alarmTime) {
                // ログ送信アラーム未来のとき

                // アラームをかけないので、SP情報は削除
                SharedPreferencesUtils.setNrBoostLogStartAlarmTime(context, 0);
                Log.d(TAG, "setAlarmNrBoostLog(): Future than send log alarm");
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
        Intent intent = new Intent(context, AlarmReceiver.class);                         // 5Gブースト測定アラーム用のliveIntentを作成
        intent.setAction("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME");
        intent.putExtra("extra_log_time", alarmTime);
        // Request code 0 with FLAG_UPDATE_CURRENT means repeated calls update one pending intent
        // for this action instead of stacking alarms.
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        SystemServices.setAlarm(context, 0, alarmTime, liveIntent);                                    // アラーム登録

        Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(alarmTime));
        Log.d(TAG, "Alarm設定契機 - 5Gブースト測定開始タイマ AlarmReceiver向け");
        Log.d(TAG, "@@@ 5Gブースト測定アラーム設定 " + TimeUtils.getTimeFormatDebug(alarmTime));

        // Persisting the time and state 1 lets restoreAlarm re-register after a reboot and lets
        // setAlarmNrBoostLog reuse the time.
        SharedPreferencesUtils.setNrBoostLogStartAlarmTime(context, alarmTime);            // アラーム時刻保持
        SharedPreferencesUtils.setNrBoostLogAlarmState(context, 1); // アラーム設定状態をON
    }

    /**
     * アラームキャンセル
     */
    public static void cancelNrBoostLogAlarm(Context context) {
        Intent intent = new Intent(context, AlarmReceiver.class);                               // 5Gブースト測定アラーム用のliveIntentを作成
        intent.setAction("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME");
        // Resolves to the pending intent from setAlarm even without the extra, since extras play
        // no part in pending intent matching.
        PendingIntent liveIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT); // 自動実行用のliveIntentを作成
        SystemServices.cancelAlarm(context, liveIntent);                                              // アラームキャンセル
        Log.d(TAG, "cancelNrBoostLogAlarm(): cancel alarm action = " + intent.getAction());
        Log.d(TAG, "@@@ 5Gブースト測定アラームキャンセル");
        // The saved time is kept, but state 0 makes setAlarmNrBoostLog start a fresh span next
        // time.
        SharedPreferencesUtils.setNrBoostLogAlarmState(context, 0); // アラーム設定状態をOFF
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
        int state = SharedPreferencesUtils.getNrBoostLogAlarmState(context);
        // Only state 1 re-registers, and the saved time is used unchanged, even if it is already
        // past.
        if (state == 1) {
            setAlarm(context, SharedPreferencesUtils.getNrBoostLogStartAlarmTime(context));
        }
    }
}
