/*
 * Gates the shared log (positioning logs taken on behalf of other apps) and manages a guard alarm
 * that spaces such logs apart. Static methods broadcast a start request to MgrService, and set,
 * cancel or restore an RTC_WAKEUP alarm delivered to AlarmReceiver, saving its time and state in
 * preferences so restoreAlarm can arm it again. Instance methods run two check chains against
 * catalog parameters and MgrService state: isSharedLogWaitStart returns the first failing reason
 * as a StartLogResult, and isSharedLogStart returns a boolean and broadcasts a debug code for the
 * check that failed. The log time saved by setSharedLogRestrictAlarm is what isSharedLogWaitStart
 * measures the guard span from.
 */
package com.lanretix.android.cheis.service.shared;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.service.CommonLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.Date;

public class SharedLog {
	private static final String TAG = SharedLog.class.getSimpleName();

	/**
	 * All three fields are set once in the constructor and never replaced.
	 */
	private final Context mContext;
	private final MgrService mMgrService;
	private final CatalogParameter mCatalogParameter;

	/**
	 * コンストラクタ。
	 * @param context　コンテキスト
	 * @param mgrService MgrService
	 * @param catalogParameter カタログパラメータ
	 */
	public SharedLog(final Context context, final MgrService mgrService, final CatalogParameter catalogParameter) {
		mContext = context;
		mMgrService = mgrService;
		mCatalogParameter = catalogParameter;
	}

	/**
	 * ログ収集開始処理 ログ記録開始処理の実行をMgrServiceにリクエストする。
	 */
	public static void sendEntrySharedLogIntent(final Context context)
	{
		Log.d(TAG, "sendEntrySharedLogIntent()");

		final Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
		intent.putExtra("event", "entry_shared_log");
		// Restricting the package keeps the broadcast within this app.
		intent.setPackage(context.getPackageName());
		SendBroadcastWrapper.sendBroadcast(context, intent);
	}

	/**
	 * 他アプリ交流ログ送信可能な日時を算出してアラームセットする
	 */
	public static boolean setSharedLogRestrictAlarm(final Context context, final CatalogParameter catalogParameter)
	{
		Log.d(TAG, "setSharedLogRestrictAlarm()");

		// When the log keep count is exceeded, nothing is saved and no alarm is set.
		if (!isSetSharedLogRestrictAlarm(context, catalogParameter)) {
			Log.d(TAG, "setSharedLogRestrictAlarm():not match conditions.");
			return false;
		}

		final long afterMin = catalogParameter.mSharedLogRestrictSpan;
		// A zero span means no guard period, so no time is saved and no alarm is set.
		if (afterMin == 0)
		{
			Log.d(TAG, "setSharedLogRestrictAlarm():afterMin = 0");
			return false;
		}

		// 他アプリ交流ログの送信可能な日時を算出
		final long nowTime = System.currentTimeMillis() + 1; // ミリ秒の分を＋１　する
		// This saved time is the base for the guard check in isSharedLogWaitStart.
		SharedPreferencesUtils.setLogTimeSharedLog(context, nowTime);
		// For example, with now at 1,000,000 ms the saved time is 1,000,001 and a span of 60 gives
		// 1,000,001 + 60 × 1000 = 1,060,001.
		final long UnrestrictTime = nowTime + (afterMin * 1000);

		setSharedLogRestrictAlarm(context, UnrestrictTime);
		return true;
	}

	private static void setSharedLogRestrictAlarm(final Context context, final long triggerAtTimeMillis)
	{
		Log.d(TAG, "setSharedLogRestrictAlarm()");
		final Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG");
		// Request code 0, the same action and FLAG_UPDATE_CURRENT yield the same PendingIntent
		// each time, so a new alarm replaces an earlier one.
		SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, triggerAtTimeMillis,
				PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
		Log.d(TAG, "setSharedLogRestrictAlarm(): action = " + intent.getAction() + " time = " + new Date(triggerAtTimeMillis));
		
		Log.d(TAG, "@@@ 他アプリ測位ログ収集アラーム設定 " + TimeUtils.getTimeFormatDebug(triggerAtTimeMillis));

		// Saving the time and state 1 lets restoreAlarm arm the alarm again with the same trigger
		// time.
		SharedPreferencesUtils.setSharedLogRestrictAlarmTime(context, triggerAtTimeMillis);
		SharedPreferencesUtils.setSharedLogRestrictAlarmState(context, 1);
	}

	public static void cancelSharedLogRestrictAlarm(final Context context)
	{
		Log.d(TAG, "cancelSharedLogRestrictAlarm()");

		// The intent is built exactly as when setting, so the PendingIntent matches the one the
		// alarm holds.
		final Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("com.lanretix.android.checker_android.UNRESTRICT_SHARED_LOG");
		SystemServices.cancelAlarm(context,
			PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE));
		Log.d(TAG, "cancelSharedLogRestrictAlarm(): cancel alarm action = " + intent.getAction());
		
		Log.d(TAG, "@@@ 他アプリ測位ログ収集アラームキャンセル");

		// State 0 stops restoreAlarm from re-arming; the saved alarm time is left as it was.
		SharedPreferencesUtils.setSharedLogRestrictAlarmState(context, 0);
	}

	/**
	 * 他アプリ交流ログ送信のアラームセット条件をチェックする
	 * @return false：セットしない
	 */
	private static boolean isSetSharedLogRestrictAlarm(final Context context, final CatalogParameter catalogParameter)
	{
		Log.d(TAG, "isSetSharedLogRestrictAlarm()");

		//	ログ保持件数を超えてないかチェック
		if (!LogFileUtil.checkLogCount(context, 11, catalogParameter.paramLogKeepCount)) {
			Log.d(TAG, "isSetSharedLogRestrictAlarm():Reach Max LogCount");
			return false;
		}

		return true;
	}

	/**
	 * 他アプリ交流ログの送信可否チェック
	 * @return 実行結果
	 */
	public MgrService.StartLogResult isSharedLogWaitStart() {
		Log.d(TAG, "isSharedLogWaitStart()");

		// The checks run in order and the first failure decides the result, so a device that is
		// both roaming and over the count reports NG_REACHED_MAX.
		if (!mCatalogParameter.paramEnableAll)
		{
			Log.d(TAG, "isSharedLogWaitStart(): Disable All");
			return MgrService.StartLogResult.NG_ALL_OFF;
		}

		if (!mCatalogParameter.paramEnableLogChecker)
		{
			Log.d(TAG, "isSharedLogWaitStart(): Disable CheckerLog");
			return MgrService.StartLogResult.NG_CHECKER_LOG_OFF;
		}

		// ログ収集無効
		if (!mCatalogParameter.paramEnableLogCheckerSharedLog)
		{
			Log.d(TAG, "isSharedLogWaitStart(): Disable SharedLog");
			return MgrService.StartLogResult.NG_LOG_ENABLE_OFF;
		}

		// 他アプリ測位交流ログのログ送信中
		final int state = mMgrService.getState();
		// States 6 and 7 both block; this same test appears again in isSharedLogStart.
		if (state==6 || state==7)
		{
			Log.d(TAG, "isSharedLogWaitStart(): already send log start !!!");
			return MgrService.StartLogResult.NG_SENDING_LOG;
		}

		// 前回ログ時刻からログ送信許可時間チェックを行う
		final long nowTime = System.currentTimeMillis();
		final long prevLogTime = SharedPreferencesUtils.getLogTimeSharedLog(mMgrService);
		// A saved time of 0 means no shared log has been timed yet, so the guard check is skipped.
		if (prevLogTime != 0)
		{
			// With a previous time of 1,000,000 and a span of 60, any time before 1,060,000
			// returns NG_DURING_GUARD_TIME.
			if (nowTime < prevLogTime + (mCatalogParameter.mSharedLogRestrictSpan * 1000))
			{
				Log.d(TAG, "isSharedLogWaitStart(): PrevLogTime = " + new Date(prevLogTime));
				return MgrService.StartLogResult.NG_DURING_GUARD_TIME;
			}
		}

		final int sharedLogCount = SharedPreferencesUtils.getLogCount(mMgrService,
				"log_count_shared_log");
		// Uses <=, so a count equal to mSharedLogKeepDayCount already blocks.
		if (mCatalogParameter.mSharedLogKeepDayCount <= sharedLogCount) {
			Log.d(TAG, "isSharedLogWaitStart(): Reach Max LogCount SharedLog");
			return MgrService.StartLogResult.NG_REACHED_MAX;
		}

		//	ログ保持件数を超えてないかチェック
		if (!LogFileUtil.checkLogCount(mMgrService, 11, mCatalogParameter.paramLogKeepCount)) {
			Log.d(TAG, "isSharedLogWaitStart(): Reach Max LogCount");
			return MgrService.StartLogResult.NG_REACHED_MAX;
		}

		// ローミング中はログ記録を実行しない
		final int isRoaming = SystemServices.isNetworkRoaming(mMgrService);
		Log.d(TAG, "isSharedLogWaitStart():roaming check=" + isRoaming);
		// Only 1 counts as roaming; any other returned value lets the check pass.
		if (isRoaming == 1) {
			Log.d(TAG, "isSharedLogWaitStart(): Roaming");
			return MgrService.StartLogResult.NG_ROAMING;
		}

		// 位置情報設定オフ
		final boolean gpsEnabled = SystemServices.isProviderEnabled(mMgrService, LocationManager.GPS_PROVIDER);
		final boolean networkEnabled = SystemServices.isProviderEnabled(mMgrService, LocationManager.NETWORK_PROVIDER);
		// One enabled provider, GPS or network, is enough to pass.
		if (!gpsEnabled && !networkEnabled) {
			Log.d(TAG, "isSharedLogWaitStart(): PositioningSystem OFF");
			return MgrService.StartLogResult.NG_GPS_DISABLED;
		}

		return MgrService.StartLogResult.OK;
	}

	/**
	 * 他アプリ交流ログ送信チェック
	 * @param networkQuality エリア品質情報
	 * @return 実行結果
	 */
	public boolean isSharedLogStart(final AreaQualityInfo networkQuality) {
		Log.d(TAG, "isSharedLogStart()");

		//	共通ログのオプションチェック
		//	cheiserチェック
		if (!CommonUtils.isCheiser(mContext)) {
			Log.d(TAG, "isSharedLogStart(): Not cheiser.");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 16);
			return false;
		}

		// 条件による測定停止中は他アプリ測位ログ取得しない
		int activeLogType = mMgrService.getActiveLogType();
		// Active log types 9, 17 and 18 block only while MgrService is running.
		if (((activeLogType == 9) ||
			 (activeLogType == 17) ||
			 (activeLogType == 18)) && mMgrService.getRunning())
		{
			Log.d(TAG, "isSharedLogWaitStart(): MeasurementLocation");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 10);
			return false;
		}

		// GPS停止中は他アプリ測位ログ取得しない
		if (mMgrService.isDisabledStartLogGPSLocation())
		{
			Log.d(TAG, "isSharedLogWaitStart(): MeasurementLocation");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 10);
			return false;
		}

		// 他アプリ測位交流ログの取得中
		final int state = mMgrService.getState();
		if (state==6 || state==7)
		{
			Log.d(TAG, "isSharedLogWaitStart(): already send log start !!!");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 11);
			return false;
		}

		// 位置情報チェック
		if (CommonLog.getLocationDataForSharedLog(mMgrService, networkQuality, mCatalogParameter.mSharedLogAccuracyH) == null) {
			Log.d(TAG, "isSharedLogStart(): All locationData is invalid");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 12);
			return false;
		}
		//	▲共通ログのオプションチェック▲

		// データセーバーチェック
		if (SystemServices.isRestrictBackgroundStatus(mContext))
		{
			// This check has a side effect: it asks MgrService to stop for data saver before
			// returning false.
			MgrService.stopServiceDataSaver(mContext);
			Log.d(TAG, "isSharedLogStart(): DataSaver ON");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 13);
			return false;
		}

		// 機内モードチェック
		final boolean isAirPlaneModeOn = SystemServices.checkAirPlaneModeOn(mContext);
		if (isAirPlaneModeOn) {
			Log.d(TAG, "isSharedLogStart(): AirPlaneMode On");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 14);
			return false;
		}

		// アプリスタンバイチェック
		if (SystemServices.isAppStandby(mContext)) {
			Log.d(TAG, "isSharedLogStart(): AppStandby");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 15);
			return false;
		}

		// 既に自アプリのログ収集中の場合は送信出来ない
		if (mMgrService.getRunning()) {
			Log.d(TAG, "isSharedLogStart(): Collecting log");
			DebugIntent.sendSharedLogStartBroadcast(mContext, 2);
			return false;
		}
		return true;
	}

	/**
	 * Re-arms only when the saved state is 1, reusing the saved trigger time, which may already be
	 * in the past; the state and time are saved again with the same values.
	 */
	public static void restoreAlarm(final Context context) {
		//	アラーム設定
		if (SharedPreferencesUtils.getSharedLogRestrictAlarmState(context)
				== 1) {
			//	保存済みのアラーム時刻で他アプリ交流ログ送信監視用のアラームを再設定
			setSharedLogRestrictAlarm(context, SharedPreferencesUtils.getSharedLogRestrictAlarmTime(context));
		}
	}

}
