/*
 * Schedules periodic location fixes for a movement history. start registers a screen on/off
 * receiver and sets an immediate "historyInterval" alarm. onReceiveEvent routes each alarm by the
 * trigger query parameter of its URI to either the interval path or the screen-on path, and both
 * paths end in dispatchMoveCheckMethod. On devices that do not refresh cell info while the screen
 * is off, mLcdOn_Latest holds the last time the screen was known to be on; this value gates
 * interval fixes and network updates. stop cancels both alarms, the sensor and the receiver.
 */
package com.lanretix.android.klop;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;

/**
 * 行動履歴用の測位用クラス
 *
 */
public class TrackingInterval extends TrackingBase {

	// アラーム重複防止用
	private PendingIntent mAlarmHistoryInterval;

	// LCD-ON用アラーム重複防止用
	private PendingIntent mAlarmHistoryLcdOn;

	// 加速度センサーの登録解除用
	private MoveCheckAccelerometer mSensor;

	// 最終LCD-ON時刻
	private long mLcdOn_Latest = 0;

	private static final String TAG = "TrackingInterval";

	/**
	 * コンストラクタ
	 *
	 * @param context  コンテキスト
	 * @param param 測位モードのパラメータ保持
	 */
	public TrackingInterval(Context context, Parameter param) {
		super(context, param);
		Log.v(TAG, "TrackingInterval()");
	}

	@Override
	boolean start(Context context){
		Log.v(TAG, "start()");
		super.start(context);

		// Screenイベントレシーバーの開始
		startLcdEvent(context);

		// 定期処理のアラーム登録
		Log.d(TAG, "定期処理アラーム登録");
		// A delay of 0 makes the first interval fix run at once; later alarms are re-armed with
		// mParam.mInterval from the interval path or positioningPost2.
		mAlarmHistoryInterval = AlarmUtil.setAlarm(context, 0, "com.lanretix.android.klop.ACTION_ALARM", "historyInterval");

		return false;
	}

	@Override
	void stop(Context context){
		Log.v(TAG, "stop()");
		super.stop(context);

		if (mSensor != null) {
			Log.d(TAG, "加速度センサー動作中なので止める");
			mSensor.cancel(context);
			mSensor = null;
		} else {
			Log.d(TAG, "加速度センサー動作中ではない");
		}

		// 定期処理アラームの停止
		AlarmUtil.cancelAlarm(context, "com.lanretix.android.klop.ACTION_ALARM", "historyInterval");
		// Cancellation matches on action and trigger, so only the cached references are cleared
		// here.
		mAlarmHistoryInterval = null;

		// LCD-ON時アラームの停止
		AlarmUtil.cancelAlarm(context, "com.lanretix.android.klop.ACTION_ALARM", "historyLcdChange");
		// Clearing this lets onLcdOn schedule a new screen-on alarm after a restart.
		mAlarmHistoryLcdOn = null;

		// Screenイベントレシーバーの中止
		stopLcdEvent(context);
	}

	/**
	 * インテントの受信
	 *
	 * @param context コンテキスト
	 * @param intent インテント
	 */
	@Override
	void onReceiveEvent(Context context, Intent intent){
		Log.v(TAG, "onReceiveEvent()");
		super.onReceiveEvent(context, intent);

		Uri uri = intent.getData();
		// An alarm without a URI still runs the interval path, which re-arms the next alarm so the
		// chain is not lost.
		if (uri == null) {
			// 何だかよくわからないアラーム
			Log.w(TAG, "uriがnullなので仕方なく定期処理を実行");
			ctrlPositioningHistoryForInterval(context);
			return;
		}
		String trigger = uri.getQueryParameter("trigger");
		// Triggers other than these two get only the handling in the base class.
		if ("historyInterval".equals(trigger)) {
			// Interval Tracking(NET)用アラーム
			Log.i(TAG, "Interval Tracking (NET) Alarm Receive");
			Log.d(TAG, "行動履歴（INTERVAL）用測位 trigger=" + trigger);
			ctrlPositioningHistoryForInterval(context);
		}
		else if ("historyLcdChange".equals(trigger)) {
			// LCD変化(LCD-ON)用アラーム
			Log.d(TAG, "行動履歴（LCD）用測位 trigger=" + trigger);
			ctrlPositioningHistoryForLcdOn(context);
		}
	}

	/********************************************/
	/* Calling Period Control
	/********************************************/
	/**
	 * LCD-ON用測位処理
	 *
	 * @param context コンテキスト
	 */
	private void ctrlPositioningHistoryForLcdOn(Context context) {
		Log.v(TAG, "ctrlPositioningHistoryForLcdOn()");

		// 測位アラームをNULLクリア
		mAlarmHistoryLcdOn = null;

		// 一定時間が経過しているか（-1は履歴無し）
		int min_round = calcElapsedTimeMinute(context);
		// calcElapsedTimeMinute returns -1 when there is no history, and then the move check runs.
		// Otherwise minutes are compared with seconds: with mInterval 900, a min_round of 15 gives
		// 900 <= 900 and is skipped, while 16 gives 960 and proceeds.
		if (min_round != -1) {
			if (min_round * 60 <= mParam.mInterval) {
				String str = mParam.mInterval / 60 + "分経過していない min_round=" + min_round;
				Log.d(TAG, str);
				return;
			} else {
				String str = mParam.mInterval / 60 + "分経過している min_round=" + min_round;
				Log.d(TAG, str);
			}
		} else {
			Log.d(TAG, "履歴が無い");
		}

		// 以降、INTERVALと同じ移動判定を行う
		dispatchMoveCheckMethod(context);
	}

	/**
	 * INTERVAL用測位処理
	 *
	 * @param context コンテキスト
	 */
	private void ctrlPositioningHistoryForInterval(Context context) {
		Log.v(TAG, "ctrlPositioningHistoryForInterval()");

		// デバッグ用ブロードキャスト
		DebugIntent.sendStartLocationServiceBroadcast(mContext, 2);

		// 定時測位アラームセット
		mAlarmHistoryInterval = AlarmUtil.setAlarm(context, mParam.mInterval, "com.lanretix.android.klop.ACTION_ALARM", "historyInterval");

		// The next alarm is set before any check, so a skipped fix still keeps the periodic chain
		// alive.
		if (isDoneFirstLocate()) {
			KlopLocation latest = KlopLocation.get(context);
			// When the device does not refresh cell info with the screen off, a fix is skipped
			// unless the screen was on after the latest stored fix. isLcdOn also refreshes
			// mLcdOn_Latest if the screen is on right now.
			if (TelephonyUtil.isUpdateCellInfoInCaseOfLcdOff() || latest == null || isLcdOn(context, latest.time)) {
				dispatchMoveCheckMethod(context);
			} else {
				Log.d(TAG, "前回位置情報を取得してから1度もLCDがONになっておらず内部のCell情報が更新されていない疑義が濃厚なので測位しない");
			}
		} else {
			// The first fix ignores movement; the cell and Wi-Fi move checks are called with true
			// first, and the fix follows in any case.
			Log.d(TAG, "測位1回目は無条件で測位開始");
			MoveCheckCell.moveCheck(context, true);
			MoveCheckWifi.moveCheck(context, true);
			locate(context, "historyInterval", false);
		}
	}

	/**
	 * 制御方式毎の処理
	 *
	 * @param context コンテキスト
	 */
	private void dispatchMoveCheckMethod(Context context) {
		Log.v(TAG, "dispatchMoveCheckMethod()");
		boolean isMoveCell = false;
		// On devices without LTE PCI support this path never locates, so only the first fix
		// happens there.
		if (TelephonyUtil.isSupportLtePci(context)) {
			Log.d(TAG, "PCIを取得できる機種なのでCellの移動判定のみ行う");
			isMoveCell = MoveCheckCell.moveCheck(context, false);
			Log.i(TAG, "Move Check[Support PCI]isMoveCell=" + isMoveCell);

			// 判定
			judgeLocate(context, isMoveCell);
		} else {
			Log.d(TAG, "PCIを取得できない機種は何もしない");
		}
	}

	/**
	 * 移動の有無によって測位を開始する
	 *
	 * @param context コンテキスト
	 * @param isMoving 移動の有無
	 * @return 測位開始の成否
	 */
	private boolean judgeLocate(Context context, boolean isMoving) {
		Log.v(TAG, "judgeLocate()");

		// With no movement no fix starts and false is returned; with movement a running sensor is
		// cancelled before locate.
		if (!isMoving) {
			// 移動の形跡なし
			Log.d(TAG, "総合判定：移動していない");

			// デバッグ用ブロードキャスト
			DebugIntent.sendLocationInfoBroadcast(mContext, 5, 2);
			return false;
		}
		Log.d(TAG, "総合判定：移動している");

		// Accelerometer動作中ならばキャンセルするようにする
		if (mSensor != null) {
			Log.d(TAG, "加速度センサが動いているので止める");
			mSensor.cancel(context);
		}

		// 測位開始
		locate(context, "historyInterval", false);

		return true;
	}

	/**
	 * 測位開始
	 *
	 * @param context コンテキスト
	 * @param trigger トリガー文字列
	 * @param isOnlyNetworkProvider ネットワークプロバイダの有無
	 * @return 測位の有無
	 */
	@Override
	protected boolean locate(Context context, String trigger, boolean isOnlyNetworkProvider) {
		Log.v(TAG, "locate()");

		/* 設定パラメータチェック */
		if(mParam.mInterval == 0){
			// A zero interval becomes 900, which the minute logs show as 15. Later alarms and the
			// elapsed-time check also read this value.
			Log.d(TAG, "mParam.mIntervalがゼロなのは明らかにおかしいのでデフォルト値で上書きする");
			mParam.mInterval = 900;
		}

		// 測位間隔でLCD-ONかどうか判定し、LCD-ONならLCD-ON時刻保存
		isLcdOn(context, 0);

		// The isLcdOn call above, with basetime 0, only serves to update mLcdOn_Latest when the
		// screen is on; its result is ignored.
		return super.locate(context, trigger, isOnlyNetworkProvider);
	}

	/**
	 * 滞留判定用の測位
	 *
	 * @param context コンテキスト
	 * @param trigger トリガー文字列
	 * @return 測位の有無
	 */
	@Override
	protected boolean stayPointLocate(Context context, String trigger){
		Log.v(TAG, "stayPointLocate()");

		// 測位間隔でLCD-ONかどうか判定し、LCD-ONならLCD-ON時刻保存
		isLcdOn(context, 0);

		// As in locate, the call with basetime 0 just records a current screen-on time.
		return super.stayPointLocate(context, trigger);
	}

	/**
	 * 測位後処理
	 *
	 * @param context コンテキスト
	 * @param newloc 新しい位置情報
	 * @return 結果の有無
	 */
	@Override
	boolean positioningPost1(Context context, KlopLocation newloc){
		Log.v(TAG, "positioningPost1()");

		// 移動検知用のCellInfo・Wifiの情報を最新の情報に更新する
		MoveCheckCell.save(context);
		MoveCheckWifi.save(context);
		// Saving the current cell and Wi-Fi state makes the next moveCheck compare against this
		// fix.
		return true;
	}

	/**
	 * 後処理
	 *
	 * @param context コンテキスト
	 * @param latestLocation 直近の位置情報
	 * @return 処理の成否
	 */
	@Override
	boolean positioningPost2(Context context, KlopLocation latestLocation){
		Log.v(TAG, "positioningPost2()");

		/* LCD-OFF時アップデート不可能端末ならば次の測位アラームを登録 */
		if (TelephonyUtil.isUpdateCellInfoInCaseOfLcdOff() == false) {
			// Only on these devices is the next alarm re-armed here, and a cell fix gets the last
			// screen-on time. Example: screen off at 10:00 and a cell fix at 10:30 stored as
			// 10:00; the next interval check, with the screen still off, finds 10:00 < 10:00 false
			// and skips.
			Log.d(TAG, "ブラックリストの機種なのでアラームをリセットする");

			// 位置情報種類がCELLならLCD-ON時刻で上書きする
			if ("cell".equals(latestLocation.mLocType)) {
				Log.d(TAG, "位置情報種類がCELLなので、測位時刻をLCD-ONだった時に上書きする time=" + ConvertUtil.getTime(mLcdOn_Latest));
				latestLocation.time = mLcdOn_Latest;
			}

			// 次の測位アラームをセット
			mAlarmHistoryInterval = AlarmUtil.setAlarm(context, mParam.mInterval, "com.lanretix.android.klop.ACTION_ALARM", "historyInterval");
		}
		return true;
	}

	/**
	 * LCD-ONかどうかを判定（時刻保存する場合は戻り値採用無視）
	 *
	 * @param context コンテキスト
	 * @param basetime 比較時刻
	 * @return LCD-ONかどうか
	 */
	private boolean isLcdOn(Context context, long basetime) {
		// LCD状態チェック
		PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = false;
		// A missing PowerManager is treated as screen off.
		if (pm == null) {
			Log.d(TAG, "isLcdOn() pm = null");
		} else {
			isScreenOn = pm.isInteractive();
		}

		boolean isLcdOn = false; //戻り値
		if (isScreenOn) {
			isLcdOn = true;
			// LCD-ON時刻に上書き
			mLcdOn_Latest = System.currentTimeMillis();
			Log.d(TAG, "LCD-ONなのでLCD-ON時刻を更新する time=" + ConvertUtil.getTime(mLcdOn_Latest));
		} else {
			// LCD-OFFの場合、最終LCD-ON時刻と比較する
			Log.d(TAG, "LCD-OFFなので最終LCD-ON時刻で判定する");
			// With the screen off the result is true only if the screen was seen on after
			// basetime. For example, basetime 1000 and mLcdOn_Latest 1500 give true, while equal
			// values give false.
			if (basetime < mLcdOn_Latest) {
				isLcdOn = true;
			}
		}

		Log.v(TAG, "isLcdOn() return=" + isLcdOn + " time=" + ConvertUtil.getTime(mLcdOn_Latest));
		return isLcdOn;
	}

	/**
	 * LCD-On/Offレシーバーの登録処理
	 *
	 * @param context コンテキスト
	 */
	private void startLcdEvent(Context context) {
		// Devices that refresh cell info with the screen off skip the receiver, so mLcdOn_Latest
		// then changes only through isLcdOn.
		Log.v(TAG, "startLcdEvent()");

		// LCDイベント必要な端末かどうかを判定
		if (TelephonyUtil.isUpdateCellInfoInCaseOfLcdOff()) {
			Log.d(TAG, "LCD-OFFでもCell情報を取れる機種なのでLCDを監視しない");
			return;
		}

		// 開始時刻でLCD-On保存する
		mLcdOn_Latest = System.currentTimeMillis();

		IntentFilter intent = new IntentFilter();
		intent.addAction(Intent.ACTION_SCREEN_OFF);
		intent.addAction(Intent.ACTION_SCREEN_ON);
		try {

			// From Android 14 on, the overload that takes receiver flags is used.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				context.registerReceiver(mLcdEventReceiver, intent, 2);
			} else {
				context.registerReceiver(mLcdEventReceiver, intent);
			}
		} catch (RuntimeException e) {
			// A failed registration is only logged, and screen events are then not tracked.
			Log.v(TAG, "receiver登録エラー");
		}
	}

	/**
	 * LCD-On/Offレシーバーの解除処理
	 *
	 * @param context コンテキスト
	 */
	private void stopLcdEvent(Context context) {
		Log.v(TAG, "stopLcdEvent()");
		// Unregistering a receiver that was never registered, as when startLcdEvent returned
		// early, throws; this is caught and logged.
		try {
			context.unregisterReceiver(mLcdEventReceiver);
		} catch (RuntimeException e) {
			Log.v(TAG, "receiver登録解除エラー");
		}
	}

	/**
	 * LCD-On/Offレシーバー
	 */
	private BroadcastReceiver mLcdEventReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			Log.i(TAG, "onReceive() " + intent);
			LogCell.write(TAG, Util.dumpIntent(intent));
			// Only the screen-on and screen-off actions match the filter; any other action is
			// logged and ignored.
			if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
				onLcdOn(context);
			} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				onLcdOff(context);
			}
		}
	};

	/**
	 * LCD-ONイベントを受け取った際のイベント処理
	 *
	 * @param context コンテキスト
	 */
	private void onLcdOn(Context context) {
		Log.v(TAG, "onLcdOn()");

		// 重複防止
		if (mAlarmHistoryLcdOn != null) {
			// Screen-on events are ignored until the pending alarm fires, when
			// ctrlPositioningHistoryForLcdOn clears the reference, or until stop.
			Log.d(TAG, "LCD-ONの遅延処理発動待ちなので無視");
			return;
		}

		// ランダムな遅延で測位の集中を回避する
		Log.d(TAG, "LCD-ONなので遅延処理を実行");
		// A random delay from Core spreads screen-on fixes out in time.
		Core core = Core.getInstance();
		mAlarmHistoryLcdOn = AlarmUtil.setAlarm(
				context, core.getRandomDelay(), "com.lanretix.android.klop.ACTION_ALARM", "historyLcdChange");
	}

	/**
	 * LCD-OFFイベントを受け取った際のイベント処理
	 *
	 * @param context コンテキスト
	 */
	private void onLcdOff(Context context) {
		Log.v(TAG, "onLcdOff()");

		// 最終LCD-ON時刻更新
		mLcdOn_Latest = System.currentTimeMillis();
		// The screen was on until this event, so the off time counts as the last on time.
		Log.d(TAG, "最終LCD-ON時刻を更新 time=" + ConvertUtil.getTime(mLcdOn_Latest));
	}

	/**
	 * PASSIVEの常時監視
	 *
	 * @return 常時監視する場合true
	 */
	@Override
	protected boolean doPassiveMonitor() {
		Log.v(TAG, "doPassiveMonitor()");
		Log.d(TAG, "アラームのトラッキングではPASSIVEの常時監視を行う");
		// Always true, so passive location is monitored for the whole time this mode runs.
		return true;
	}

	/**
	 * ネットワークプロバイダの位置情報が更新されるべきか判定
	 *
	 * @param context コンテキスト
	 * @return 	ネットワークプロバイダの更新要否
	 */
	@Override
	boolean isNetworkUpdates(Context context) {
		KlopLocation latest = KlopLocation.get(context);
		// This uses the same gate as the interval path: updates are allowed if the device
		// refreshes cell info anyway, if there is no stored location, or if the screen was on
		// after the latest fix.
		if (TelephonyUtil.isUpdateCellInfoInCaseOfLcdOff() || (latest == null) || isLcdOn(context, latest.time)) {
			return true;
		} else {
			Log.d(TAG, "前回位置情報を取得してから1度もLCDがONになっておらず内部のCell情報が更新されていない疑義が濃厚なので測位しない");
		}
		return false;
	}
}
