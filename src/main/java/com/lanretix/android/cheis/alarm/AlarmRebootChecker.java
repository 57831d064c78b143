/*
 * Keeps a wake-up broadcast to AlarmReceiver that restarts the checker after it has been switched
 * off, with the target time held in shared preferences (-1 meaning none computed yet).
 * setRebootTime only works out and stores the next time from the stored reboot day count.
 * checkRebootTime runs at boot and either lets the checker start or stores a time, arms the alarm
 * and reports that the service should end. setAlarm records the alarm state as 1 and
 * cancelRebootAlarm records it as 0, so restoreAlarm can re-arm from the stored time when the
 * state is 1.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class AlarmRebootChecker {

	private static final String TAG = "AlarmRebootChecker";

	/**
	 * @param context
	 * 说明	:计算下次再起动时刻并保存
	 */
	public static void setRebootTime(Context context) {
		Log.d(TAG, "start - setRebootTime(Context)");

		int rebootDay_ = SharedPreferencesUtils.getCheckerRebootDay(context);
		// 再起動時刻読込み(前の設定値)
		long oldRebootAlarmTime_ = SharedPreferencesUtils.getCheckerRebootAlarmTime(context);
		long curTime = System.currentTimeMillis();
		long newRebootAlarmTime;	// 次回再起動時刻
		if (oldRebootAlarmTime_ == -1) {
			Log.d(TAG, "set new reboot alarm");
			// First schedule: now plus the day count times the day length from TimeUtils, so a day
			// count of 0 gives the current time.
			newRebootAlarmTime = curTime + rebootDay_ * TimeUtils.getSecondsOfADay() * 1000L;
		} else {
			Log.d(TAG, "set update reboot alarm");
			Calendar oldAlarmTime = Calendar.getInstance();
			oldAlarmTime.setTimeInMillis(oldRebootAlarmTime_);
			Calendar newAlarmDay = Calendar.getInstance();
			newAlarmDay.setTimeInMillis(curTime + TimeUtils.getSecondsOfADay() * 1000L * rebootDay_);
			Calendar newAlarm = Calendar.getInstance();
			// Takes the date reached by adding the day count but the hour, minute and second of
			// the previous alarm, so the restart keeps the same clock time; milliseconds stay
			// those of the current time because set() leaves that field alone.
			newAlarm.set(newAlarmDay.get(Calendar.YEAR),newAlarmDay.get(Calendar.MONTH),newAlarmDay.get(Calendar.DAY_OF_MONTH),oldAlarmTime.get(Calendar.HOUR_OF_DAY),oldAlarmTime.get(Calendar.MINUTE),oldAlarmTime.get(Calendar.SECOND));
			newRebootAlarmTime = newAlarm.getTimeInMillis();
		}

		Log.d(TAG, "set alarm time=" + new Date(newRebootAlarmTime));

		// Only the time is stored; nothing is armed until setRebootAlarm or checkRebootTime runs.
		SharedPreferencesUtils.setCheckerRebootAlarmTime(context, newRebootAlarmTime);
		Log.d(TAG, "end - setRebootTime(Context)");
	}

	/**
	 * @param context
	 * 说明	:系统启动时,判定Checker是否启动
	 *        チェッカーがONであればサービスを起動させ、
	 *        OFFであれば、アラーム発行設定し(ON→OFF)サービス終了させる。
	 * @return true 检查器状态ON或未设定再起动时刻，检查器启动；　false 设定再起动预定时间后服务结束
	 */
	public static boolean checkRebootTime(Context context) {
		Log.d(TAG, "start - checkRebootTime(Context)");

		// checker動作状態取得
		if (SharedPreferencesUtils.getCheckerEnable(context)) {
			// Checker is on, so boot normally and leave any stored reboot time alone.
			Log.d(TAG, "end - normal boot - checkRebootTime(Context)");
			return true;
		}

		// 読込み(前の設定値)
		long oldRebootAlarmTime_ = SharedPreferencesUtils.getCheckerRebootAlarmTime(context);
		long curTime = System.currentTimeMillis();

		if (oldRebootAlarmTime_ == -1) {
			Log.d(TAG, "end - checker off mode but not set reboot alarm - checkRebootTime(Context, boolean)");
			// Checker is off but no reboot time was ever stored, so there is nothing to wait for.
			return true; // このまま起動させる
		}

		long newRebootAlarmTime;	// 次回再起動時刻
		// The reboot time passed, for example while the device was off, so it moves to two days
		// from now at the old clock time: an old alarm at 09:15:00 seen on Tuesday evening becomes
		// Thursday 09:15:00.
		if (oldRebootAlarmTime_ <= curTime){
			Log.d(TAG, "set 2days after reboot alarm");
			Calendar oldAlarmTime = Calendar.getInstance();
			oldAlarmTime.setTimeInMillis(oldRebootAlarmTime_);
			Calendar newAlarmDay = Calendar.getInstance();
			newAlarmDay.setTimeInMillis(curTime + TimeUtils.getSecondsOfADay() * 1000L * 2L);	// 2日後に再スケジュール
			Calendar newAlarm = Calendar.getInstance();
			newAlarm.set(newAlarmDay.get(Calendar.YEAR),newAlarmDay.get(Calendar.MONTH),newAlarmDay.get(Calendar.DAY_OF_MONTH),oldAlarmTime.get(Calendar.HOUR_OF_DAY),oldAlarmTime.get(Calendar.MINUTE),oldAlarmTime.get(Calendar.SECOND));
			newRebootAlarmTime = newAlarm.getTimeInMillis();
		} else {
			// 再起動アラームセット
			Log.d(TAG, "set already reboot alarm");
			newRebootAlarmTime = oldRebootAlarmTime_;
		}

		// Stored first because setRebootAlarm reads the time back from preferences; with a day
		// count of 0 it arms nothing, since the checker is off here.
		SharedPreferencesUtils.setCheckerRebootAlarmTime(context, newRebootAlarmTime);

		// アラーム発行設定
		setRebootAlarm(context);
		Log.d(TAG, "end - checker off service end - checkRebootTime(Context)");
		// False tells the caller to end the service and wait for the alarm.
		return false;
	}

	/**
	 * @param context
	 * 说明	:检查器动作中或设定了再起动日数时，按保存的再起动时刻设置预定
	 *
	 * @return 常に true
	 */
	public static boolean setRebootAlarm(Context context) {
		Log.d(TAG, "setRebootAlarm()");

		// 再起動日数取得(補正後) rebootDayが0=設定なし、0以外=設定あり
		int rebootDay = SharedPreferencesUtils.getCheckerRebootDay(context);

		// (Checker動作なし(END)  and rebootDay==0(再起動日数なし) の場合)
		if (!SharedPreferencesUtils.getCheckerEnable(context) && rebootDay == 0) {
			// With the checker off and no day count, no reboot alarm is wanted, yet the result is
			// still true.
			Log.d(TAG, "setRebootAlarm(): no set reboot alarm");
			return true;
		}

		// 読込み(前の設定値)
		long oldRebootAlarmTime_ = SharedPreferencesUtils.getCheckerRebootAlarmTime(context);

		setAlarm(context, oldRebootAlarmTime_);
		return true;
	}

	/**
	 * @param context
	 * 说明	:设定再起动预定时间
	 *
	 * @param 	time 再起动预定时刻
	 */
	private static void setAlarm(Context context, long time) {

		// Intent作成
		Intent intent = new Intent(context, AlarmReceiver.class);
		// cancelRebootAlarm builds the same action, target class and request code 0, so its
		// PendingIntent matches this one and cancels the same alarm.
		intent.setAction("com.lanretix.android.checker_android.REBOOT_CHCECKER");

        // AlarmManagerサービス取得
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time,
				PendingIntent.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// 重複確認のログ
		Log.d(TAG, "set alarm: action = " + intent.getAction() + " time = " + new Date(time));

		Log.d(TAG, "Alarm設定契機 - チェッカーOFF時の再起動タイマ AlarmReceiver向け");
		Log.d(TAG, "@@@ チェッカーOFF時の再起動アラーム設定 " + TimeUtils.getTimeFormatDebug(time));

		// 設定した時刻とアラーム状態(1:設定中)を記憶する
		SharedPreferencesUtils.setCheckerRebootAlarmTime(context, time);
		// State 1 is what restoreAlarm checks before re-arming with the stored time.
		SharedPreferencesUtils.setCheckerRebootAlarmState(context,
				1);
	}

	/**
	 * @param context
	 * 说明	:取消设定的AlarmManager
	 * 			→Pending中のAlarmManagerをキャンセルする
	 */
	public static void cancelRebootAlarm(Context context) {

		// Intent作成
		Intent intent = new Intent(context, AlarmReceiver.class);
		// Must match the intent built in setAlarm, or the cancel would miss the pending alarm.
		intent.setAction("com.lanretix.android.checker_android.REBOOT_CHCECKER");

        // AlarmManagerサービス取得
		SystemServices.cancelAlarm(context, PendingIntent
						.getBroadcast(context, 0, intent,
								PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		Log.d(TAG, "cancelRebootAlarm(): cancel alarm action = " + intent.getAction());

		Log.d(TAG, "@@@ チェッカーOFF時の再起動アラームキャンセル");

		// アラーム状態を未設定(0)にする
		SharedPreferencesUtils.setCheckerRebootAlarmState(context,
				0);
	}

	/**
	 * @param context
	 * 说明 : 保存的状态为设定中时，按保存的时刻再设定AlarmManager
	 */
	public static void restoreAlarm(Context context) {
		// Only an alarm recorded as set (1) is re-armed; the stored time is reused as it is,
		// without being recomputed.
		if (SharedPreferencesUtils.getCheckerRebootAlarmState(context) == 1){
			setAlarm(context, SharedPreferencesUtils.getCheckerRebootAlarmTime(context));
		}
	}

}
