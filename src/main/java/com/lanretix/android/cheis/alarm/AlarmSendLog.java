/*
 * Schedules the daily automatic log-send alarm as a wake-up broadcast to AlarmReceiver, at a
 * random moment inside the first send slot of a day, and chains a sub-alarm through
 * AlarmSubSendLog. setAlarm copies catalog parameters into fields, classifies the stored alarm
 * time with jugeTimer, derives a new time in getAlarmTime, then arms the main alarm and the
 * sub-alarm. jugeTimer must run before getAlarmTime, because it leaves the stored time in the
 * static oldSendAlarmTime, which getAlarmTime reads and then resets. The alarm time and a
 * set/unset state are kept in shared preferences, so restoreAlarm can re-arm the alarm, and
 * checkBootAlarm clears the daily log and GPS counters once per instance when the last alarm has
 * passed.
 */
package com.lanretix.android.cheis.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Calendar;
import java.util.Date;

public class AlarmSendLog {
	/** ログ送信日数制限  */
    private final static int SEND_LOG_LIMIT_DATE = 1;

	private final static String TAG = "AlarmSendLog";
	/**
	 * Static, so it is shared by every instance, including the short-lived ones made by the static
	 * helpers; jugeTimer sets it and getAlarmTime consumes it.
	 */
	private static long oldSendAlarmTime;

	private AlarmSubSendLog mSubSendAlarm = null;
	/**
	 * Held per instance, so each new AlarmSendLog runs the boot check once more.
	 */
	private boolean mBootFirstCheckFlg = true;	// BootComplete毎の初回起動かどうかのチェックフラグtrue.初回, false:初回でない
	/** ログ送信回数  */
	protected int mLogSendNumParDay;
	private boolean mCatalogLoaded;
	private boolean mEnableLoadBalancing;

	/**
	 * AlarmManagerの設定値を取得する処理
	 * @param context
	 * @return アラームの設定値
	 */
	public long getPreferenceAlarmTime(Context context) {
		Log.d(TAG, "call getPreferenceAlarmTime(Context)");
		return SharedPreferencesUtils.getSendLogAlarmTime(context);
	}

	/**
	 * 初回チェック時、前回アラームが経過していればログ・GPSのカウンタをクリアする処理
	 * @param context
	 */
	public void checkBootAlarm(Context context, CatalogParameter cp, int jobId) {
		Log.d(TAG, "start - checkBootAlarm(Context) mBootFirstCheckFlg = " + mBootFirstCheckFlg);

		if(mBootFirstCheckFlg) {
			// Cleared before any return, so later calls on this instance skip the counter check
			// even when no alarm was stored.
			mBootFirstCheckFlg = false; // 初回チェックフラグを初期化

			long curTime = System.currentTimeMillis();
			long storedAlarmTime = getPreferenceAlarmTime(context);

			// No alarm was ever recorded, so there is no day boundary to judge and the counters
			// are kept.
			if (storedAlarmTime == -1) {
				Log.d(TAG, "1end - checkBootAlarm(Context) counter no clear");
				return;
			}

			// If setAlarm has not yet run on this instance, mCatalogLoaded is still false, so
			// checkScope treats any future alarm on today or tomorrow as in scope.
			SEND_LOG_ALARM_TYPE type = jugeTimer(context, storedAlarmTime, curTime);

			// NEW_REGIST means the stored alarm time is at or before now, so the day it covered is
			// over and the per-day log and GPS counts start again.
			if (type == SEND_LOG_ALARM_TYPE.NEW_REGIST) {
				LogFileUtil.clearLogCount1Day(context);
				GpsCounter.clearGpsCount(context, jobId);
				Log.d(TAG, "checkBootAlarm(Context) counter clear");
			} else {
				Log.d(TAG, "checkBootAlarm(Context) counter no clear");
			}
		}

		Log.d(TAG, "end - checkBootAlarm(Context)");
	}

	/**
	 * 自動送信のAlarmを設定する処理
	 *
	 * @param context
	 * @return 設定結果
	 */
	public boolean setAlarm(Context context, CatalogParameter cp, boolean fromDebug) {
		Log.d(TAG, "start1 - setAlarm(Context, boolean) catalogLoaded = " + cp.catalogLoaded);
		long oldAlarmTime = getPreferenceAlarmTime(context);
		// These fields must be filled before jugeTimer and getAlarmTime, because checkScope and
		// getSendAlarmTime read them.
		mLogSendNumParDay = cp.paramLogSendNumParDay;
		mCatalogLoaded = cp.catalogLoaded;
		mEnableLoadBalancing = cp.paramEnableLoadBalancing;

		long curTime = System.currentTimeMillis();
		SEND_LOG_ALARM_TYPE alarmType = jugeTimer(context, oldAlarmTime, curTime);

		// A debug request returns after classification only: nothing is armed and oldSendAlarmTime
		// keeps the stored value.
		if (fromDebug) {
			Log.d(TAG, "end1 - setAlarm(Context, boolean) Request to debug function.");
			// デバッグ機能からの要求
			return true;
		}

		long almTime = getAlarmTime(context, oldAlarmTime, alarmType, curTime);
		// -1 comes only from the default branch of getAlarmTime.
		if (-1 == almTime) {
			Log.d(TAG, "end2 - setAlarm(Context, boolean) not set");
			return false;
		}
		setAlarmSystem(context, cp, almTime, alarmType);

		Log.d(TAG, "end3 - setAlarm(Context, boolean) success");
		return true;
	}

	/**
	 * Arms the main alarm first and then asks the sub-alarm to set itself with the same catalog
	 * parameters.
	 */
	protected void setAlarmSystem(Context context, CatalogParameter cp, long almTime, SEND_LOG_ALARM_TYPE alarmType) {

		// An UPDATE keeps the existing time, so no debug broadcast of a new time is sent.
		if (alarmType != SEND_LOG_ALARM_TYPE.UPDATE) {
			DebugIntent.sendSendLogAlarmSetBroadcast(context, SEND_LOG_LIMIT_DATE, almTime);
		}
		// 1日分のログ送信アラームを設定します。
		setAlarm(context, almTime);
		// 配信アラームのサブを設定する
		Log.d(TAG, "getSubSendLog().setAlarm() result = " + getSubSendLog().setAlarm(context, cp, false));
	}

	/**
	 * AlarmManagerを設定する処理
	 * @param context
	 * @param time AlarmManager設定DateTime
	 */
	private void setAlarm(Context context, long time) {

		// Intent作成
		Intent intent = new Intent(context, AlarmReceiver.class);
		// cancelAlarm uses the same action and request code 0; extras do not count when
		// PendingIntents are matched, so FLAG_UPDATE_CURRENT replaces extra_time on the existing
		// one.
		intent.setAction("com.lanretix.android.checker_android.AUTO_SEND_TIME");
		intent.putExtra("extra_time", time);

	    // AlarmManagerサービス取得
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, time,
				PendingIntent.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		// 重複確認のログ
		Log.d(TAG, "setAlarm(): action = " + intent.getAction() + " time = " + new Date(time));

		Log.d(TAG, "Alarm設定契機 - ログ送信タイマ AlarmReceiver向け");
		Log.d(TAG, "@@@ ログ送信アラーム設定 " + TimeUtils.getTimeFormatDebug(time));
		// 設定した時間を記憶させます
		SharedPreferencesUtils.setSendLogAlarmTime(context, time);
		// 設定したAlarmManagerの状態を設定中(1)に変更します
		SharedPreferencesUtils.setSendLogAlarmState(context, 1);

	}

	/**
	 * アラーム発行種別
	 */
	protected enum SEND_LOG_ALARM_TYPE {
		INIT_REGIST,			// 新規登録
		NEW_REGIST,				// 新規登録・ログ送信アラーム
		/**
		 * Keeps the stored time as it is.
		 */
		UPDATE,					// 更新(当日or翌日の日付のタイマーが設定されている場合)
		CANCEL_AND_NEW_REGIST	// アラームキャンセル後再設定
	};

	/**
	 * 現在のアラームの設定状況で次に行う処理を判定する処理
	 * ・カタログファイルがなく前回アラーム時刻 = -1 (未設定)→初期登録
	 * ・前回アラーム時刻 > 現在時刻 かつ 当日or翌日の範囲内→更新
	 * ・前回アラーム時刻 > 現在時刻 かつ 範囲外→キャンセル後再設定
	 * ・前回アラーム時刻 <= 現在時刻→新規登録
	 *
	 * @param context
	 * @param alarmTime 前回アラーム設定日時
	 * @param curTime 現在日時
	 * @return アラーム種別
	 */
	protected SEND_LOG_ALARM_TYPE jugeTimer(Context context, long alarmTime, long curTime) {
		Log.d(TAG, "start - jugeTimer(Context, long, boolean) alarmTime = " + alarmTime);
		if (AppOption.isDebug()) {
			Log.d(TAG, "curTime value : " + curTime + "(" + new Date(curTime) + ")");
		}

		oldSendAlarmTime = alarmTime;
		boolean existCatalogFile = CatalogUtils.existCatalog(context);

		SEND_LOG_ALARM_TYPE alarmType;
		// Only when there is neither a catalog file nor a stored time; with a catalog, -1 is at or
		// before now and falls through to NEW_REGIST.
		if (!existCatalogFile && -1 == alarmTime) {
			Log.d(TAG, "end - jugeTimer(Context, long, boolean) " + SEND_LOG_ALARM_TYPE.INIT_REGIST);
			return SEND_LOG_ALARM_TYPE.INIT_REGIST;
		}

		Log.d(TAG, "jugeTimer(Context, long, boolean) existCatalogFile = " + existCatalogFile + ";");
		if (alarmTime > curTime) {
			// A future alarm outside today, tomorrow or tomorrow's first slot is dropped and
			// rescheduled.
			if(checkScope(alarmTime, curTime)) {
				alarmType = SEND_LOG_ALARM_TYPE.UPDATE;
			} else {
				alarmType = SEND_LOG_ALARM_TYPE.CANCEL_AND_NEW_REGIST;
			}
		} else {
			alarmType = SEND_LOG_ALARM_TYPE.NEW_REGIST;
		}

		Log.d(TAG, "end1 - jugeTimer(Context, long, boolean) alarmType = " + alarmType);
		return alarmType;
	}

	/**
	 * 指定日時が当日もしくは翌日かを判定する
	 * @param oldTime
	 * @param curTime
	 * @return 判定結果 true:条件内, false:条件外
	 */
	private boolean checkScope(long oldTime, long curTime) {
		Log.d(TAG, "start - checkScope(long, long)");

		// Compares day starts, so any two times on the same day match.
		long oldStartDay = TimeUtils.getDayStartTime(oldTime);
		long curStartDay = TimeUtils.getDayStartTime(curTime);
		int localSecondsOfADay = TimeUtils.getSecondsOfADay();

		boolean ret = false;
		// 当日or翌日
		if (oldStartDay == curStartDay || oldStartDay == (curStartDay + localSecondsOfADay * 1000)) {
			// カタログも読み込めている
			if (mCatalogLoaded) {
				// 翌日の最初の送信枠内に収まっているかチェック
				if (oldTime <= curStartDay + localSecondsOfADay * 1000 + localSecondsOfADay * 1000 / mLogSendNumParDay) {
					// Once the catalog is loaded, a next-day alarm must also fall inside
					// tomorrow's first slot: with 4 sends a day the slot is a quarter day, so an
					// alarm 5 hours after tomorrow's day start stays, while one 7 hours after it
					// is rescheduled.
					ret = true;
				}
			} else {
				// カタログの読み込み完了前
				ret = true;
			}
		}

		Log.d(TAG, "end - checkScope(long, long) ret = " + ret);
		return ret;
	}

	/**
	 * Cancels the main alarm and the sub-alarm and sets the main state to 0; the stored time is
	 * left in place.
	 */
	public void cancelAlarm(Context context) {

		// Intent作成
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.AUTO_SEND_TIME");

        // AlarmManagerサービス取得
		SystemServices.cancelAlarm(context,
				PendingIntent.getBroadcast(context, 0, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));

		Log.d(TAG, "cancelAlarm(): cancel alarm action = " + intent.getAction()); // 重複確認のログ

		Log.d(TAG, "@@@ ログ送信アラームキャンセル");
		// アラーム状態を未設定(0)にする
		SharedPreferencesUtils.setSendLogAlarmState(context, 0);

		getSubSendLog().cancelAlarm(context);
	}

	/**
	 * 時刻を取得する共通処理
	 * (1) AlarmManager追加処理の共通処理
	 * (2) AlarmManager追加後の時刻取得処理
	 *
	 * @param context
	 * @param alarmType 設定種別
	 * @return アラーム時刻 (-1:設定なし)
	 */
	protected long getAlarmTime(Context context, long oldAlarmTime, SEND_LOG_ALARM_TYPE alarmType, long curTime) {
		Log.d(TAG, "start - getAlarmTime(Context , SEND_LOG_ALARM_TYPE, long) oldAlarmTime = " + oldAlarmTime + "; type = " + alarmType);

		long almTime;
		switch (alarmType) {
		case INIT_REGIST:
			cancelAlarm(context);
			// Picks a random time in tomorrow's first slot and records the sub-send start one day
			// earlier; an alarm tomorrow at 02:13 gives a start of today 02:13.
			almTime = getSendAlarmTime(curTime, 1);
			Calendar startTime = Calendar.getInstance();
			startTime.setTimeInMillis(almTime);
			startTime.add(Calendar.DATE, -1);
			SharedPreferencesUtils.setSubSendLogStartTime(context, startTime.getTimeInMillis());
			break;
		case NEW_REGIST:
		case CANCEL_AND_NEW_REGIST:
			// The previous alarm fell today, so the sub-send restarts from that alarm time and the
			// next main alarm goes into tomorrow's slot.
			if (TimeUtils.getDayStartTime(oldSendAlarmTime) == TimeUtils.getDayStartTime(curTime)) { // 前回発行したアラームが当日
				SharedPreferencesUtils.setSubSendLogStartTime(context, oldSendAlarmTime); // アラームキャンセルにより breakしていたポイントを再開させる。そのため上書きする。
				almTime = getSendAlarmTime(curTime, 1);
			} else {
				almTime = newSendAlarmTime(context, curTime);
			}
			break;
		case UPDATE:
			Log.d(TAG, "send log alarm update.");
			almTime = oldAlarmTime;
			break;
		default:
			Log.d(TAG, "Not type....");
			almTime = -1L;
			break;
		}

		// Cleared so a stale value cannot steer a later call, except on UPDATE, where the alarm is
		// unchanged.
		if (SEND_LOG_ALARM_TYPE.UPDATE != alarmType) {
			oldSendAlarmTime = 0L;
		}

		Log.d(TAG, "end2 - getAlarmTime(Context , SEND_LOG_ALARM_TYPE, long) almTime = " + almTime);
		return almTime;
	}

	private long getSendAlarmTime(long curTime, int next) {
		/**
		 * 当日 or 当日+24H の時刻を返す
		 */
		Log.d(TAG, "start - getSendAlarmTime(long, int)");

		int localSecondsOfADay = TimeUtils.getSecondsOfADay();
		long sendAlarmTime;
		// Start of the day containing curTime, moved forward by next whole days (0 for today, 1
		// for tomorrow).
		long dayStart = TimeUtils.getDayStartTime(curTime) + localSecondsOfADay * 1000L * next;
		long randomOffset;
		// Draws a random offset in seconds, bounded by one slot length; with load balancing it
		// draws again while the result lands on minute 0 of an hour in the local time zone.
		do {
            randomOffset = CommonUtils.nextRandomInt(localSecondsOfADay /
            		mLogSendNumParDay);
			sendAlarmTime = dayStart + randomOffset * 1000L;
		} while (mEnableLoadBalancing && new Date(sendAlarmTime).getMinutes() == 0);

		Log.d(TAG, "getSendAlarmTime(long, int) dayStart = " + dayStart + "; randomOffset = " + randomOffset);
		Log.d(TAG, "end - getSendAlarmTime(long, int) sendAlarmTime = " + new Date(sendAlarmTime));
		return sendAlarmTime;
	}

	/**
	 * Clears all main and sub alarm state first, then tries today's first slot before falling back
	 * to tomorrow's.
	 */
	private long newSendAlarmTime(Context context, long curTime) {
		Log.d(TAG, "start - newSendAlarmTime(Context, curTime)");
		// 残ってるかもしれないアラームを全て解除
		allCancelAlarm(context);
		// AlarmManager記憶情報全て解除
		SharedPreferencesUtils.setSendLogAlarmTime(context, -1L);

		// 関連処理初期化
		getSubSendLog().cancelAlarm(context);

		SharedPreferencesUtils.setSubSendLogAlarmTime(context, -1L);
		SharedPreferencesUtils.setSubSendLogStartTime(context, -1L);

		// 新たなアラーム発行
		long sendLogTime = getSendAlarmTime(curTime, 0); // まずは当日の乱数で時間を確保する
		// The random time today is still ahead, so it is used as it is.
		if (sendLogTime > curTime){
			Log.d(TAG, "end - newSendAlarmTime(Context, curTime) sendLogTime = " + sendLogTime);
			return sendLogTime;
		}

		// Today's time has already passed; for example a draw of 03:40 seen at 10:00 becomes the
		// sub-send start, and the main alarm goes into tomorrow's slot.
		SharedPreferencesUtils.setSubSendLogStartTime(context, sendLogTime); // 当日乱数が過去時刻の場合、今回設定アラームを起点のポイントに設定する

		sendLogTime = getSendAlarmTime(curTime, 1); // 24H後の乱数の時間を
		Log.d(TAG, "end - newSendAlarmTime(Context, curTime) sendLogTime = " + sendLogTime);
		return sendLogTime;
	}

	/**
	 * Created lazily, one per AlarmSendLog instance.
	 */
	private AlarmSubSendLog getSubSendLog(){
		if (mSubSendAlarm == null) {
			mSubSendAlarm = new AlarmSubSendLog();
		}
		return mSubSendAlarm;
	}

	/**
	 * The catalog changed, so the main and sub alarms are cancelled and the sub-alarm applies its
	 * own update handling.
	 */
	public void onCatalogUpdate(Context context){
		Log.d(TAG, "onCatalogUpdate()");
		cancelAlarm(context);
		getSubSendLog().onCatalogUpdate(context);
	}

	/**
	 * 新しいインスタンスでアラーム設定を行います
	 *
	 * @param context
	 */
	public static void staticSetAlarm(Context context) {
		// A fresh instance with a default CatalogParameter, not from debug, so it goes through
		// classification and arming.
		AlarmSendLog alarmSendLog = new AlarmSendLog();
		alarmSendLog.setAlarm(context, new CatalogParameter(), false);
	}

	/**
	 * ログ送信アラームとサブ送信アラームをキャンセルする処理
	 * @param context
	 */
	public static void allCancelAlarm(Context context) {

		Log.d(TAG, "allCancelAlarm()");

		// A fresh instance, so this also cancels through that instance's own sub-alarm object.
		AlarmSendLog alarmSendLog = new AlarmSendLog();
		alarmSendLog.cancelAlarm(context);
	}

	/**
	 * 記憶した状態が設定中の場合、記憶した時刻でアラームを再設定する
	 */
	public static void restoreAlarm(Context context) {
		// Only when the state is set (1); it re-arms at the stored time through the private
		// setAlarm, without recomputing the time or touching the sub-alarm.
		if (SharedPreferencesUtils.getSendLogAlarmState(context) == 1) {
			AlarmSendLog alarmSendLog = new AlarmSendLog();
			alarmSendLog.setAlarm(context, SharedPreferencesUtils.getSendLogAlarmTime(context));
		}
	}
}
