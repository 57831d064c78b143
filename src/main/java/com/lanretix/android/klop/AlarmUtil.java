/*
 * Schedules and cancels one-shot broadcast alarms through AlarmManager, including a periodic
 * token-refresh alarm. Each alarm is identified by its action, data Uri and target class with
 * request code 0. A cancel call must rebuild the same three values as the matching set call, or it
 * will not find the alarm. The overloads that take a trigger string turn it into a data Uri, and
 * the overloads without a class default to Receiver.
 */
package com.lanretix.android.klop;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.Calendar;

/**
 * アラームユーティリティクラス
 */
public class AlarmUtil {
    /**
     * Query-parameter key under which getAlarmUri stores the trigger value.
     */
    static final String ALARM_PARAM_TRIGGER = "trigger";

    private static final String TAG = "AlarmUtil";

    /**
     * アラーム用Uri作成
     * @param trigger トリガーとなる値
     */
    static Uri getAlarmUri(String trigger) {
        // Because PendingIntent matching compares the intent data, each distinct trigger yields a
        // separate alarm instead of replacing another one.
        Uri.Builder builder = KlopService.getUriBase("core/positioning");
        builder.appendQueryParameter(AlarmUtil.ALARM_PARAM_TRIGGER, trigger);
        return builder.build();
    }

    static void setUpdateTokenAlarm(Context context) {
        Log.v(TAG, "setUpdateTokenAlarm()");
        // The stored interval is in days; a zero or negative value falls back to 20 days.
        int duration = Preference.getInt(context, "refreshtokendDate");
        if (0 >= duration) {
            Log.d(TAG, "auIDトークンのリフレッシュ間隔が保存されていない場合はデフォルト値で設定しておく");
            duration = 20;
        }
        // For example, 20 days becomes 20 × 86400 = 1,728,000 seconds; a stored value above 24855
        // days overflows int.
        duration *= (24 * 60 * 60);//1日を秒に変換
        Uri.Builder builder = KlopService.getUriBase("interface_request_update_token_alarm");
        builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        setAlarm(context, duration, "com.lanretix.android.klop.ACTION_COMMUNICATE", builder.build());
    }

    static void cancelUpdateTokenAlarm(Context context) {
        Log.v(TAG, "cancelUpdateTokenAlarm()");
        // Builds the same action and Uri as setUpdateTokenAlarm so that the PendingIntent lookup
        // in cancelAlarm matches the scheduled alarm.
        Uri.Builder builder = KlopService.getUriBase("interface_request_update_token_alarm");
        builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
        cancelAlarm(context, "com.lanretix.android.klop.ACTION_COMMUNICATE", builder.build());
    }

    /**
     * アラームセット
     * @param context コンテキスト
     * @param duration 秒
     * @param action アラームと紐づいたアクション文字列
     * @param trigger トリガーとなる値
     */
    static PendingIntent setAlarm(Context context, int duration, String action, String trigger) {
        return setAlarm(context, duration, action, getAlarmUri(trigger), Receiver.class);
    }

    /**
     * アラームセット
     * @param context コンテキスト
     * @param duration 秒
     * @param action アラームと紐づいたアクション文字列
     * @param uri アラームから取得されるuri
     */
    static PendingIntent setAlarm(Context context, int duration, String action, Uri uri) {
        return setAlarm(context, duration, action, uri, Receiver.class);
    }

    /**
     * アラームセット
     * @param context コンテキスト
     * @param duration 秒
     * @param action アラームと紐づいたアクション文字列
     * @param uri アラームから取得されるuri
     * @param target ターゲットとなるクラス
     */
    static PendingIntent setAlarm(Context context, int duration, String action, Uri uri, Class<?> target) {
        Log.i(TAG, "setAlarm() action=" + action + " delay=" + duration + " uri=" + uri);

        Intent intent = new Intent(action, uri, context, target);
        if (target != null) {
            intent.setClass(context, target);
        }
        Calendar calendar = Calendar.getInstance();
        // The trigger time is the current wall-clock time plus duration seconds, used with
        // RTC_WAKEUP.
        calendar.add(Calendar.SECOND, duration);

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        int requestCode = 0;
        int flags = PendingIntent.FLAG_IMMUTABLE;
        // With a fixed request code and no FLAG_UPDATE_CURRENT, an equal existing PendingIntent is
        // reused, so scheduling again replaces the earlier alarm for the same intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);

        // The PendingIntent is still returned here even though no alarm was scheduled.
        if (alarmManager == null) {
            Log.d(TAG, "setAlarm() alarmManager = null");
            return pendingIntent;
    	}
        // From API 31, exact alarms need a permission; checking canScheduleExactAlarms first picks
        // the inexact call when it is not granted.
        if (Build.VERSION_CODES.S <= android.os.Build.VERSION.SDK_INT) {
            //API31以降、Android 12以降
            if (alarmManager.canScheduleExactAlarms()) {
                //アプリが正確なアラームを使用する権限が付与されている
                alarmManager.setExactAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            } else {
                Log.i(TAG, "権限がないためおおよそのアラームを使用");
                //権限が無い場合はおおよその時間に実行できるアラームを使用
                alarmManager.setAndAllowWhileIdle(
                        AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
            }
        } else {
            // Below API 31, exact alarms are always used.
            alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
        return pendingIntent;
    }

    /**
     * アラームキャンセル
     * @param context コンテキスト
     * @param action アラームと紐づいたアクション文字列
     * @param trigger トリガーとなる値
     */
    static void cancelAlarm(Context context, String action, String trigger) {
        cancelAlarm(context, action, getAlarmUri(trigger), Receiver.class);
    }

    /**
     * アラームキャンセル
     * @param context コンテキスト
     * @param action アラームと紐づいたアクション文字列
     * @param uri アラームから取得されるuri
     */
    static void cancelAlarm(Context context, String action, Uri uri) {
        cancelAlarm(context, action, uri, Receiver.class);
    }

    /**
     * アラームキャンセル
     * @param context コンテキスト
     * @param action アラームと紐づいたアクション文字列
     * @param uri アラームから取得されるuri
     * @param target ターゲットとなるクラス
     */
    static void cancelAlarm(Context context, String action, Uri uri, Class<?> target) {
        Log.d(TAG, "cancelAlarm() " + uri);
        Intent intent = new Intent(action, uri, context, target);
        int requestCode = 0;
        // FLAG_NO_CREATE makes getBroadcast return null when no matching PendingIntent exists, so
        // cancelling an alarm that was never set does nothing.
        int flags = PendingIntent.FLAG_NO_CREATE|PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags);
        cancelAlarm(context, pendingIntent);
    }

    /**
     * アラームキャンセル
     * @param context コンテキスト
     * @param pendingIntent 処理するintent
     */
    static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        // A null intent means nothing is scheduled, so there is nothing to cancel.
        if (null == pendingIntent) {
            return;
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            Log.d(TAG, "cancelAlarm() alarmManager = null");
            return;
        }

        // Removes any alarm registered with an equal PendingIntent.
        alarmManager.cancel(pendingIntent);
    }
}
