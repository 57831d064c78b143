/*
 * Remembers the latest event that may explain a return to service (airplane mode, power on, call
 * state or mobile data setting change) as an event code plus its wall-clock time, in one static
 * status object shared by every instance. A ContentObserver on global settings writes mobile-data
 * on/off events, and other callers write through the static setter. When a log is taken,
 * setRecentOccurrenceEventToTemp moves the shared event into this instance with the elapsed
 * seconds and clears the shared status, so the getters read that snapshot until clearOutOfService.
 * restartDebugOutOfServiceLog separately re-arms the auto-log alarm while the debug continuous-log
 * preference is on and the daily count is below the catalog limit.
 */
package com.lanretix.android.cheis.service.outofservice;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class OutOfServiceLog {
	private static final String TAG = OutOfServiceLog.class.getSimpleName();

	/**
	 * OFFサービス発生イベント(機内モードOFF)
	 */
	public static final String OCCURRENCE_EVENT_AIRPLANE_OFF	= "100";
	/**
	 * OFFサービス発生イベント(機内モードON)
	 */
	public static final String OCCURRENCE_EVENT_AIRPLANE_ON	= "101";
	/**
	 * OFFサービス発生イベント(電源ON)
	 */
	public static final String OCCURRENCE_EVENT_POWER_ON	= "110";
	/**
	 * OFFサービス発生イベント(アイドル状態)
	 */
	public static final String OCCURRENCE_EVENT_CALL_IDLE	= "120";
	/**
	 * OFFサービス発生イベント(着信中)
	 */
	public static final String OCCURRENCE_EVENT_CALL_RINGING	= "121";
	/**
	 * OFFサービス発生イベント(電話接続中)
	 */
	public static final String OCCURRENCE_EVENT_CALL_OFFHOOK	= "122";
	/**
	 * OFFサービス発生イベント(モバイルデータ通信設定OFF)
	 */
	private static final String OCCURRENCE_EVENT_MOBILE_DATA_SETTING_OFF	= "130";
	/**
	 * OFFサービス発生イベント(モバイルデータ通信設定ON)
	 */
	private static final String OCCURRENCE_EVENT_MOBILE_DATA_SETTING_ON	= "131";

	/**
	 * Set in the constructor and used for settings reads, preferences and alarm setup.
	 */
	private Context mContext = null;
	/** 最近のイベントが起きた時間を保持するクラス */
	private static OutOfServiceStatus sOutOfServiceStatus = new OutOfServiceStatus();
	/** 一時変数にイベント発生からの経過時間を計算するためのロック用オブジェクト */
	private static final Object LOCK_OCCURRENCE_EVENT	= new Object();
	/** OFFサービスログ情報を一時的に保持する変数 */
	private String mTempRecentOccurrenceEvent	= null;
	/** イベント発生からの経過時間 */
	private Double mTempOccurrenceEventElapsedTime		= null;

	/**
	 * 電源ON後、OFFサービスログ取得開始タイミング調整に使用する定数
	 */
	public static final int INHIBITION_PERIOD_POWER_ON	= 1 * 60000;
	/**
	 * 機内モードOFF後、OFFサービスログ取得開始タイミング制限に使用する定数
	 */
	public static final int INHIBITION_PERIOD_AIRPLANE_MODE_OFF	= 1 * 60000;

	/**
	 * Null while not registered; the null check in registration keeps it to one registration per
	 * instance.
	 */
	private MobileDataSettingObserver mMobileDataSettingObserver	= null;
	/** モバイルデータ通信状態設定値記録領域のuri */
	private static final String URI_SETTINGS_GLOBAL	="content://settings/global/";

	private final CatalogParameter mCatalogParameter;
	
	/**
	 * 設定から取得したモバイルデータ通信ON/OFF設定値を監視するオブザーバー
	 */
	public class MobileDataSettingObserver extends ContentObserver {

		/**
		 * Given a main-looper handler at registration, so onChange runs on the main thread.
		 */
		public MobileDataSettingObserver(final Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(final boolean selfChange, final Uri uri) {
			Log.d(TAG, "start onChange(boolean, Uri)");
			// The empty default makes a null uri fail the name check below, so nothing is
			// recorded.
			String paramName = "";
			if (uri != null) {
				final String uriString = uri.toString();
				paramName = uriString.replace(URI_SETTINGS_GLOBAL, "");
			} else {
				Log.d(TAG, "onChange(): uri = null");
			}
			Log.d(TAG, "paramName : " + paramName);

			// モバイル接続の設定がモバイルデータ通信ON/OFFの時
			if (paramName.startsWith("mobile_data")) {
				try {
					// A missing setting throws SettingNotFoundException, which is only logged, so
					// no event is recorded.
					final int value = Settings.Global.getInt(mContext.getContentResolver(), paramName);
					// Only the value 1 counts as on; any other value records the off event.
					final boolean enableLog = value == 1;
					Log.d(TAG, "モバイルデータ通信設定値：" + enableLog);
					// 設定値がON/OFFで状態が異なるので、それを記録する
					if(enableLog){ // ENABLE LOG（モバイル接続設定：ON）
						// The time recorded is when the change was observed, not when the setting
						// was written.
						OutOfServiceLog.setRecentOccurrenceEvent(OCCURRENCE_EVENT_MOBILE_DATA_SETTING_ON, System.currentTimeMillis());
					}else{ // UNABLE LOG（モバイル接続設定：OFF）
						OutOfServiceLog.setRecentOccurrenceEvent(OCCURRENCE_EVENT_MOBILE_DATA_SETTING_OFF, System.currentTimeMillis());
					}
				} catch (final Settings.SettingNotFoundException e) {
					Log.d(TAG, e.toString());
				}
			}
			Log.d(TAG, "end onChange()");
			return;
		}
	}

	public OutOfServiceLog(final Context context, final CatalogParameter catalogParameter) {
		Log.d(TAG, "OutOfServiceログクラス生成");
		mContext = context;
		mCatalogParameter = catalogParameter;

		// Registration happens right away, so the observer is live once construction returns if
		// the catalog flags allow it.
		registerReceiverForOutOfServiceLog(context);
	}

	/***** モバイルデータ通信設定状態のレシーバー登録と解除 *****/
	
	/**
	 * レシーバーの登録
	 */
	public void registerReceiverForOutOfServiceLog(final Context context) {
		Log.d(TAG, "start registerReceiverForOutOfServiceLog(Context)");

		// All three catalog flags must be true; the first false one returns without registering.
		if (!mCatalogParameter.isAllFeatureEnabled()) {
			Log.d(TAG, "end registerReceiverForOutOfServiceLog() - paramEnableAll false");
			return;
		}
		if (!mCatalogParameter.paramEnableLogChecker) {
			Log.d(TAG, "end registerReceiverForOutOfServiceLog() - paramEnableLogChecker false");
			return;
		}
		if (!mCatalogParameter.paramEnableLogCheckerOutOfServiceLog) {
			Log.d(TAG, "end registerReceiverForOutOfServiceLog() - paramEnableOutOfServiceLog false");
			return;
		}

		if(mMobileDataSettingObserver == null) {
			mMobileDataSettingObserver = new MobileDataSettingObserver(new Handler(Looper.getMainLooper()));
			final ContentResolver cr = context.getContentResolver();
			// notifyForDescendants is true, so a change to any global setting calls onChange,
			// which then filters by name.
			cr.registerContentObserver(Uri.parse(URI_SETTINGS_GLOBAL), true, mMobileDataSettingObserver);
		}
		Log.d(TAG, "end registerReceiverForOutOfServiceLog()");
	}

	/**
	 * レシーバーの解除
	 */
	public void unregisterReceiverForOutOfServiceLog(final Context context) {
		Log.d(TAG, "start unregisterReceiverForOutOfServiceLog(Context)");

		// A second call does nothing, because the field is nulled after unregistering.
		if (mMobileDataSettingObserver != null) {
			final ContentResolver cr = context.getContentResolver();
			cr.unregisterContentObserver(mMobileDataSettingObserver);
			mMobileDataSettingObserver = null;
		}
		Log.d(TAG, "end unregisterReceiverForOutOfServiceLog()");
	}

	/**
	 * 起因イベント情報クリア
	 */
	public void clearOutOfService( ) {
		Log.d(TAG, "clearOutOfService()");
		// Clears only this instance's snapshot; the shared static status is untouched.
		mTempRecentOccurrenceEvent = null;
		mTempOccurrenceEventElapsedTime = null;
	}

	/**
	 * デバッグ連続ログ有効時、位置情報取得結果が12の場合に自動ログのアラームを再設定する
	 * @param resultLocationData 位置情報取得結果
	 */
	public void restartDebugOutOfServiceLog(final int resultLocationData)
	{
		if (SharedPreferencesUtils.getEnableDebugContinuousLog(mContext)
				&& (resultLocationData == 12)){
 			// Once the daily count reaches the limit, the debug continuous-log preference is
 			// switched off instead of re-arming the alarm, which ends the repeat.
 			if (isLogCountReachedMax()) {
 				SharedPreferencesUtils.setEnableDebugContinuousLog(mContext, false);
 			} else {
				AlarmAutoLog.setAlarmAutoLog(mContext, null, false);
			}
		}
	}

	/**
	 * 圏外復旧の要因となるイベント情報を保持する変数をセットする
	 * @param recentOccurrenceEvent 要因イベント
	 * @param currentTime イベント時刻
	 */
	public static void setRecentOccurrenceEvent(final String recentOccurrenceEvent, final long currentTime) {
		Log.d(TAG, "start setRecentOccurrenceEvent(String, long)");
		synchronized (LOCK_OCCURRENCE_EVENT) {
			// A null event is ignored, and the previous event and time stay; a non-null one
			// overwrites them, so only the latest is kept.
			if (recentOccurrenceEvent != null) {
				sOutOfServiceStatus.recentOccurrenceEvent = recentOccurrenceEvent;
				sOutOfServiceStatus.occurrenceEventTime = currentTime;
				Log.d(TAG, "recentOccurrenceEvent = " + sOutOfServiceStatus.recentOccurrenceEvent + ", occurrenceEventTime = " + sOutOfServiceStatus.occurrenceEventTime);
			} else {
				Log.d(TAG, "event is null.");
			}
		}
		Log.d(TAG, "end setRecentOccurrenceEvent()");
	}

	/**
	 * 圏外復旧の要因となるイベント情報を一時変数に移す
	 */
	public void setRecentOccurrenceEventToTemp(){
		synchronized (LOCK_OCCURRENCE_EVENT) {
			Log.d(TAG, "start setRecentOccurrenceEventToTemp()");
			mTempRecentOccurrenceEvent = sOutOfServiceStatus.recentOccurrenceEvent;
			Log.d(TAG, "mTempRecentOccurrenceEvent = " + mTempRecentOccurrenceEvent);
			// The elapsed time needs both an event and a time; otherwise the elapsed field is not
			// assigned.
			if(mTempRecentOccurrenceEvent != null && sOutOfServiceStatus.occurrenceEventTime != null) {
				final long currentTime = System.currentTimeMillis();
				Log.d(TAG, "イベント発生時刻：" + sOutOfServiceStatus.occurrenceEventTime + ", ログ取得開始時刻：" + currentTime);
				mTempOccurrenceEventElapsedTime = (double)(currentTime - sOutOfServiceStatus.occurrenceEventTime) / 1000;
			} else {
				Log.d(TAG, "mTempRecentOccurrenceEvent or sOutOfServiceStatus.occurrenceEventTime is null.");
			}

			// 要因イベントのクリア
			sOutOfServiceStatus.recentOccurrenceEvent = null;
			sOutOfServiceStatus.occurrenceEventTime = null;
		}
		Log.d(TAG, "end setRecentOccurrenceEventToTemp()");
	}

	/**
	 * 一時変数に移した圏外復旧の直接要因となるイベント情報を取り出す
	 */
	public String getRecentOccurrenceEventTemp() {
		return mTempRecentOccurrenceEvent;
	}

	/**
	 * 一時変数に移したイベント発生からログ取得開始までの経過時間を取り出す
	 */
	public Double getOccurrenceEventTimeTemp() {
		return mTempOccurrenceEventElapsedTime;
	}

	/**
	 * OFFサービスのログ取得回数が条件を満たしているかをチェックする
	 */
	private boolean isLogCountReachedMax() {
		final int logCount = SharedPreferencesUtils.getLogCount(mContext, "log_count_out_of_service");
		Log.d(TAG, "isLogCountReachedMax(): " + logCount);
		// Uses >=, so a count equal to the catalog limit already counts as reached.
		return (logCount >= mCatalogParameter.paramDailyLogCountOutOfService);
	}

	/**
	 * ログ起因イベントの発生時刻を格納するデータクラス
	 */
	public static class OutOfServiceStatus {

		/** 直接要因 */
		public String recentOccurrenceEvent = null;
		/** イベント発生時刻 */
		public Long occurrenceEventTime = null;
	}
}
