/*
 * Gathers the calls that cancel or restore each alarm class in one place, and compares the stored
 * main and sub send log alarm times for AlarmTPMonitoring.
 */
package com.lanretix.android.cheis.alarm;

import android.content.Context;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * アラーム関連共通ユーティリティクラス<br/>
 * パッケージ外からアクセスされる共通関数を集めたクラス<br/>
 * 
 *
 */
public class AlarmUtils {
	private static final String LOG_TAG = "AlarmUtils";

	// ==========================================
	// All Alarms Cancel
	// ==========================================
	/**
	 * 全アラーム停止
	 * @param context
	 */
	public static void stopAllAlarms(Context context) {
		Log.d(LOG_TAG, "stopAllAlarms()");
		AlarmSendLog.allCancelAlarm(context);
		AlarmSubSendLog.cancelSubSendLogAlarm(context);
		AlarmAutoLog.cancelAutoLogAlarm(context);
		AlarmNrBoostLog.cancelNrBoostLogAlarm(context);
		AlarmChargeBoostLog.cancelChargeBoostLogAlarm(context);
		AlarmRebootChecker.cancelRebootAlarm(context);
		SharedLog.cancelSharedLogRestrictAlarm(context);
		AlarmTPMonitoring.cancelTPLogAlarm(context);
	}
	/**
	 * 全アラーム停止※送信ログ送信アラーム以外
	 * @param context
	 */
	public static void stopAllAlarmsExceptSendLog(Context context) {
		// Leaves the main and sub send log alarms and the shared log restriction alarm running.
		Log.d(LOG_TAG, "stopAllAlarmsExceptSendLog()");
		AlarmAutoLog.cancelAutoLogAlarm(context);
		AlarmNrBoostLog.cancelNrBoostLogAlarm(context);
		AlarmChargeBoostLog.cancelChargeBoostLogAlarm(context);
		AlarmRebootChecker.cancelRebootAlarm(context);
		AlarmTPMonitoring.cancelTPLogAlarm(context);
	}
	
	/**
	 * Restore Alarm<br/>
	 * 保存中のアラームをリストアする。<br/>
	 */
	public static void restoreAlarm(Context context) {
		// AlarmSubSendLog and AlarmTPMonitoring re-register only when their stored state is 1, so
		// those alarms stay off if they were cancelled before the restore.
		Log.d(LOG_TAG, "restoreAlarm()");
		// 送信ログ送信アラーム
		AlarmSendLog.restoreAlarm(context);
		AlarmSubSendLog.restoreAlarm(context);
		// ログ自動取得アラーム
		AlarmAutoLog.restoreAlarm(context);
		// NRブーストログ自動取得アラーム
		AlarmNrBoostLog.restoreAlarm(context);
		// 充電中ログ自動取得アラーム
		AlarmChargeBoostLog.restoreAlarm(context);
		// 端末再起動チェック
		AlarmRebootChecker.restoreAlarm(context);
		// 共有ログ制限アラーム
		SharedLog.restoreAlarm(context);
		// TP監視アラーム
		AlarmTPMonitoring.restoreAlarm(context);
		// サービス制限競合抑制リストア
		MgrService.restoreRestrictSpanTimeAlarm(context);

		// WiFi品質アラーム
		WiFiQuality.restoreAlarm(context);
	}

	/**
	 * ログ送信アラーム(サブログ送信アラーム or メインログ送信アラーム)のうち近い方の時間を取得
	 * @param context
	 * @param currentTime
	 * @return
	 */
	/*package*/ static long getNearSendLogAlarm(Context context, long currentTime) {
		// ログ送信アラーム時間を取得
		long sendLogAlarmTime = SharedPreferencesUtils.getSendLogAlarmTime(context);
		long subSendLogAlarmTime = SharedPreferencesUtils.getSubSendLogAlarmTime(context);
		// Returns the main time when it is earlier than the sub time, even if it is 0 or past.
		// Otherwise it returns the sub time if that is positive and not before currentTime, else
		// the main time. Example: main 20:00, sub 14:00, now 12:00 gives 14:00; at 15:00 the sub
		// time is past, so 20:00 is returned.
		if (sendLogAlarmTime < subSendLogAlarmTime) {
			Log.d(LOG_TAG, "getNearSendLogAlarm(): main send log alarm time");
			return sendLogAlarmTime;
		} else {
			// The stored sub time is not cleared when the sub alarm is cancelled, so a cancelled
			// but future sub time still counts here.
			if (subSendLogAlarmTime > 0 && subSendLogAlarmTime >= currentTime) {
				Log.d(LOG_TAG, "getNearSendLogAlarm(): sub send log alarm time");
				return subSendLogAlarmTime;
			} else {
				Log.d(LOG_TAG, "getNearSendLogAlarm(): main send log alarm time");
				return sendLogAlarmTime;
			}
		}
	}
}
