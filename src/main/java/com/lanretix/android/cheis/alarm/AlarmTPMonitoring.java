/*
 * Keeps one wakeup alarm, broadcast to AlarmReceiver with the TP_LOG_TIME action, on a grid of
 * catalogData.paramTPLogRestrictSpan seconds anchored at the last stored alarm time.
 * setAlarmTPMonitoring chooses the next time from that stored time and the stored alarm state.
 * setAlarm then registers it and persists the time and state 1. cancelTPLogAlarm sets the state to
 * 0, and restoreAlarm re-registers the stored time when the state reads 1.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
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
 * TP監視アラーム制御クラス
 *
 */
public class AlarmTPMonitoring {
	private static final String TAG = "AlarmTPMonitoring";
	// 次回のアラーム時間
	private static long sNextAlarmTime;

	/**
	 * TP監視開始アラームを登録する
	 * チェッカーログが利用可能かつ待避間隔が有効の場合のみアラームを設定する
	 */
	public static void setAlarmTPMonitoring(Context context, CatalogParameter catalogData) {
		// Nothing is set unless the checker log is available and the span is positive. The span is
		// in seconds, as the × 1000L conversions show.
		Log.d(TAG, "setAlarmTPMonitoring()");
		if (!CommonUtils.isCheckerLogAvailable(context)) {
			Log.d(TAG, "setAlarmTPMonitoring(): Checker log is unavailable.");
			return;
		}

		// カタログ: 無圧縮TPログファイル待避間隔
		if (catalogData.paramTPLogRestrictSpan <= 0) {
			Log.d(TAG, "setAlarmTPLog(): paramTPLogRestrictSpan is less");
			return;
		}

		long currentTime = System.currentTimeMillis();
		// TPログ監視開始アラーム時間を取得
		long savedAlarmTime = SharedPreferencesUtils.getTPMonitoringStartAlarmTime(context);

		// A stored time of 0 means no alarm yet, so the alarm fires at the current time. A
		// disabled state pushes it one span past now, and a stored future time is reused
		// unchanged.
		if (savedAlarmTime == 0L) {
			// 初期状態
		} else {
			// アラーム無効中のカタログを受信した場合
			if (SharedPreferencesUtils.getTPMonitoringAlarmState(context) == 0) {
				// TPログ監視開始アラーム時間をカタログの待避時間分先に設定する
				currentTime = currentTime + catalogData.paramTPLogRestrictSpan * 1000L;
			} else if (savedAlarmTime <= currentTime) {
				// term is the number of whole spans elapsed plus one, so nextAlarm is the first
				// grid point strictly after now. Example: stored 10:00, span 3600 s, now 12:30
				// gives 9,000,000 / 3600 / 1000 = 2 by integer division, so term is 3 and
				// nextAlarm is 13:00.
				Log.d(TAG, "setAlarmTPMonitoring(): old alarmTime = " + savedAlarmTime + ", date = " + new Date(savedAlarmTime));
				// 次回のアラーム時間を算出
				long term = (currentTime - savedAlarmTime) / catalogData.paramTPLogRestrictSpan/ 1000L + 1;
				long nextAlarm = savedAlarmTime + (catalogData.paramTPLogRestrictSpan * term * 1000L);
				
				Log.d(TAG, "setAlarmTPMonitoring(): currentTime = " + currentTime + ", date = " + new Date(currentTime));
				Log.d(TAG, "setAlarmTPMonitoring(): term = " + term);
				Log.d(TAG, "setAlarmTPMonitoring(): new alarmTime = " + nextAlarm + ", date = " + new Date(nextAlarm));

				// サブログ/メインログ送信アラーム時間以降のアラームは登録しない
				if (AlarmUtils.getNearSendLogAlarm(context, currentTime) <= nextAlarm) {
					// Resetting the stored time to 0 makes the next call treat the alarm as new
					// and fire at that call's time; no alarm is set on this path.
					SharedPreferencesUtils.setTPMonitoringStartAlarmTime(context, 0L);
					Log.d(TAG, "setAlarmTPMonitoring(): Future than send log alarm");
					return;
				}
				// 計算結果を設定
				currentTime = nextAlarm;
			} else {
				// 保存済みのアラーム時間が未来の場合はそのまま使用
				currentTime = savedAlarmTime;
			}
		}

		setAlarm(context, currentTime);
		sNextAlarmTime = currentTime;
	}

	/**
	 * TP監視開始アラームを設定する
	 * 連続でAlarmが重複して設定されないように注意すること
	 *
	 * @param context
	 * @param time
	 */
	private static void setAlarm(Context context, long time) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.TP_LOG_TIME");
		// Uses the same action and request code 0 as cancelTPLogAlarm, so both address one
		// PendingIntent, and a new registration updates that same PendingIntent.
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time,
				PendingIntent.getBroadcast(
				        context, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		Log.d(TAG, "setAlarm(): action = " + intent.getAction() +
				" time = " + new Date(time));

		Log.d(TAG, "Alarm設定契機 -TP監視開始タイマ AlarmReceiver向け");

		Log.d(TAG, "@@@ TP監視アラーム設定 " + TimeUtils.getTimeFormatDebug(time));
		SharedPreferencesUtils.setTPMonitoringStartAlarmTime(context, time);
		SharedPreferencesUtils.setTPLogAlarmState(context, 1);
	}


	/**
	 * 全アラームキャンセル中に使用するTPログアラームキャンセルメソッド
	 * @param context
	 */
	public static void cancelTPLogAlarm(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.TP_LOG_TIME");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
			intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		SystemServices.cancelAlarm(context, pi);


		Log.d(TAG, "cancelTPLogAlarm(): cancel alarm action = " + intent.getAction());
		Log.d(TAG, "@@@ TP監視アラームキャンセル");
		// Only the state changes and the stored time remains, so a later setAlarmTPMonitoring
		// takes the branch for a non-zero stored time.
		SharedPreferencesUtils.setTPLogAlarmState(context, 0);
	}

	/**
	 * Restore Alarm
	 *
	 * 端末起動時にアラームが有効であればアラームをリストア
	 *
	 * @param context
	 */
	public static void restoreAlarm(Context context) {
		int alarmState = SharedPreferencesUtils.getTPMonitoringAlarmState(context);
		// アラームが有効ならリストアする
		if (alarmState == 1) {
			// Re-registers the stored time as it is, without the grid recalculation or the send
			// log limit that setAlarmTPMonitoring applies.
			setAlarm(context, SharedPreferencesUtils.getTPMonitoringStartAlarmTime(context));
		}
	}

}
