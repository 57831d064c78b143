/*
 * Schedules, cancels and restores one extra wakeup alarm, broadcast to AlarmReceiver with the
 * AUTO_SUBSEND_TIME action. getAlarmTime reads two stored values, the sub start time and the main
 * send log alarm time. getSubSendTime then picks the first evenly spaced slot after a reference
 * time, and checkSubSendAlarmTimeScope keeps that slot only if it lands on a day before the main
 * alarm. setAlarm stores the time and state 1 in shared preferences, the cancel methods set the
 * state to 0, and restoreAlarm re-registers the stored time when the state is 1.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Date;

/**
 * 追加送信ログ アラームクラス
 *
 */
public class AlarmSubSendLog extends AlarmSendLog {
	private static final String TAG = "AlarmSubSendLog";

	// 前回設定したアラーム時間
	private long mPrevAlarmTime  = 0;

	protected AlarmSubSendLog() {
		Log.d(TAG, "construct - AlarmSubSendLog()");
	}

	@Override
	public long getPreferenceAlarmTime(Context context) {
		return SharedPreferencesUtils.getSubSendLogAlarmTime(context);
	}

	@Override
	protected SEND_LOG_ALARM_TYPE jugeTimer(Context context, long catalogType, long catalogStartHour) {
		Log.d(TAG, "jugeTimer(Context, long, boolean)");
		return SEND_LOG_ALARM_TYPE.CANCEL_AND_NEW_REGIST;
	}

	@Override
	protected void setAlarmSystem(Context context, CatalogParameter catalogData, long alarmTime, SEND_LOG_ALARM_TYPE type) {
		// The debug broadcast goes out only when the time differs from the last one this instance
		// registered, but the alarm itself is registered on every call.
		if(mPrevAlarmTime != alarmTime) {
			DebugIntent.sendSendLogAlarmSetBroadcast(context, 2, alarmTime);
		}

		setAlarm(context, alarmTime);
		mPrevAlarmTime = alarmTime;
	}

	private void setAlarm(Context context, long alarmTime) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME");
		intent.putExtra("extra_time",alarmTime);
		// Request code 0 and this action identify the PendingIntent. Extras are not part of Intent
		// matching, so the cancel methods' intent, which has no extra_time, still matches this
		// one, and FLAG_UPDATE_CURRENT puts in the new extra.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, alarmTime, pi);
		Log.d(TAG, "setAlarm(): action = " + intent.getAction() +
				" time = " + new Date(alarmTime));

		Log.d(TAG, "Alarm設定契機 - サブログ送信タイマ");
		Log.d(TAG, "@@@ サブログ送信アラーム設定 " + TimeUtils.getTimeFormatDebug(alarmTime));
		// restoreAlarm reads this time and state back at boot. Cancelling resets only the state,
		// so the last time stays stored and AlarmUtils.getNearSendLogAlarm still reads it.
		SharedPreferencesUtils.setSubSendLogAlarmTime(context, alarmTime);
		SharedPreferencesUtils.setSubSendLogAlarmState(context, 1);
	}

	@Override
	protected long getAlarmTime(Context context,
			long catalogType, SEND_LOG_ALARM_TYPE alamType,
			long catalogStartHour) {
		Log.d(TAG, "start - getSendLogAlarmTime(Context , SEND_LOG_ALARM_TYPE, long) type = " + alamType);
		long alarmTime = -1;
		switch(alamType) {
		// 新規登録
		case INIT_REGIST:
		case NEW_REGIST:
		// 削除後新規登録
		case CANCEL_AND_NEW_REGIST:
		// 更新
		case UPDATE:
			long subSendLogStartTime = SharedPreferencesUtils.getSubSendLogStartTime(context);
			long mainSendLogAlarmTime = SharedPreferencesUtils.getSendLogAlarmTime(context);
			// The catalogStartHour value fills getSubSendTime's fourth parameter, which that
			// method uses as the reference time for candidates.
			alarmTime = getSubSendTime(context, subSendLogStartTime, mainSendLogAlarmTime, catalogStartHour);
			break;

		default:
			Log.d(TAG, "Not type....");
			break;
		}
		Log.d(TAG, "end2 - getSendLogAlarmTime(Context , SEND_LOG_ALARM_TYPE, long)");
		return alarmTime;
	}

	@Override
	public void cancelAlarm(Context context) {
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		SystemServices.cancelAlarm(context, pi);

		Log.d(TAG, "cancelAlarm(): cancel alarm action = " + intent.getAction());

		Log.d(TAG, "@@@ サブログ送信アラームキャンセル");
		SharedPreferencesUtils.setSubSendLogAlarmState(context, 0);
	}

	/**
	 * サブログ送信アラームをキャンセル
	 * @param context
	 */
	public static void cancelSubSendLogAlarm(Context context) {
		// Static counterpart of cancelAlarm, used by AlarmUtils.stopAllAlarms without an instance;
		// like cancelAlarm, it leaves the stored alarm time in place.
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME");
		PendingIntent pi = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

		SystemServices.cancelAlarm(context, pi);

		Log.d(TAG, "cancelSubSendLogAlarm(): cancel alarm action = " + intent.getAction());

		Log.d(TAG, "@@@ サブログ送信アラームキャンセル");
		SharedPreferencesUtils.setSubSendLogAlarmState(context, 0);
	}


	/**
	 * 実際に登録するサブログ送信のアラーム時間を計算
	 *
	 * @param context
	 * @param mainSendLogStartTime
	 * @param mainSendLogAlarmTime
	 * @param now
	 * @return
	 */
	private long getSubSendTime(Context context, long mainSendLogStartTime, long mainSendLogAlarmTime, long now) {
		// Returns -1 at once when the main send log alarm time is before now. Otherwise it tries
		// start + interval × i for i from 1 to mLogSendNumParDay − 1 and keeps the first slot
		// after now. If none qualifies, time stays -1, which the scope check rejects whenever now
		// is not negative.
		Log.d(TAG, "start - getSubSendTime(Context, long, long)");
		long subSendAlarmTime = -1;
		long time = -1;

		// --------------------------------------------------
		// 次にサブログ送信推奨時刻があるかチェック
		// MainSendLogのアラームが過去の場合はサブログの送信しない
		// --------------------------------------------------
		if(mainSendLogAlarmTime < now) {
			Log.d(TAG, "end - getSubSendTime(Context, long, long) SendLogAlarm is past");
			return -1;
		}

		// サブログの送信間隔ミリ秒
		long sendInterval = (TimeUtils.getSecondsOfADay() * 1000L) / mLogSendNumParDay;

		// Example: if TimeUtils.getSecondsOfADay() returns 86400 and mLogSendNumParDay is 4, the
		// interval is 21,600,000 ms and the candidates are start + 6 h, + 12 h and + 18 h. With a
		// value of 1 the loop does not run.
		for(int i = 1; i < mLogSendNumParDay; i++) {
			long candidate = mainSendLogStartTime + sendInterval * i;
			// 現在時刻以降のものかチェック
			if(candidate > now ) {
				time = candidate;
				break;
			}
		}

		if(checkSubSendAlarmTimeScope(time, mainSendLogAlarmTime, now)) {
			subSendAlarmTime = time;
		}

		Log.d(TAG, "end - getSubSendTime(Context, long, long) time=" + new Date(subSendAlarmTime));
		return subSendAlarmTime;
	}

	/**
	 * 作成されたアラームが次の送信ログアラームの範囲内かチェック
	 * @param checkTime
	 * @param mainSendAlarmTime
	 * @param now
	 * @return
	 */
	/* package */ boolean checkSubSendAlarmTimeScope(long checkTime, long mainSendAlarmTime, long now) {
		// Accepts a time only if it falls on an earlier day than the main alarm, as
		// TimeUtils.getDayStartTime splits days, and is not before now. Example: main alarm 09:00
		// day 2 with check time 18:00 day 1 passes; check time 02:00 day 2 fails because both day
		// starts are equal.
		Log.d(TAG, "start - checkSubSendAlarmTimeScope(long, long, long)");
		boolean ret = true;
		long mainSendAlarmDayStartTime = TimeUtils.getDayStartTime(mainSendAlarmTime);
		long checkDayStartTime = TimeUtils.getDayStartTime(checkTime);

		if(checkDayStartTime >= mainSendAlarmDayStartTime) {
			ret = false;
			Log.d(TAG, "checkSubSendAlarmTimeScope(long, long, long) false; checkTime="
					+ new Date(checkTime) + "; sendAlarmTime= " + new Date(mainSendAlarmTime));
		}
		if(checkTime < now) {
			Log.d(TAG, "checkSubSendAlarmTimeScope(long, long, long) false2");
			ret = false;
		}
		Log.d(TAG, "end - checkSubSendAlarmTimeScope(long, long)");
		return ret;
	}

	@Override
	public void onCatalogUpdate(Context context) {
		Log.d(TAG, "onCatalogUpdate()");
		cancelAlarm(context);
	}

	/**
	 * 端末起動時にアラームが有効であればアラームをリストア
	 * @param context
	 */
	public static void restoreAlarm(Context context) {
		// Calls setAlarm directly, bypassing setAlarmSystem, so no debug broadcast is sent and the
		// stored time is registered as it is, even if it is already past.
		int alarmState = SharedPreferencesUtils.getSubSendLogAlarmState(context);
		// アラームが有効ならリストアする
		if (alarmState == 1) {
			AlarmSubSendLog instance = new AlarmSubSendLog();
			instance.setAlarm(context, SharedPreferencesUtils.getSubSendLogAlarmTime(context));
		}
	}

}
