/*
 * Records a movement history by fencing the last fix. On start, one GPS request is made; if it
 * fails, a passive watcher waits for any fix instead. Each fix goes to ctrlGeofencing, which
 * registers a single exit-only circular geofence around it. An exit broadcast then fetches the
 * last known location, through the common library or the fused provider, and this feeds
 * ctrlGeofencing again. Once its checks pass, a fix is logged, the stay-point alarm is reset, and
 * listeners are notified. mPassiveStartFlag stays false from start until the first ctrlGeofencing,
 * and that value is what doPassiveMonitor reports.
 */
package com.lanretix.android.klop;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.lanretix.android.klop2.common.areaqualityinfo.AQIGetter;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 行動履歴
 * 
 */
class TrackingLpgf extends TrackingBase {
	private static final String	TAG								= "TrackingLpgf";					// TAG
	private static final String	URI_PARAM_KEY_MESSAGE			= "message";						// Uri パラメータキー：種別メッセージ
	/**
	 * Only mRadius reaches the geofence, through getGeofencingRequest; nothing in this class ever
	 * changes it from 300 m.
	 */
	private final float			RADIUS_DEFAULT					= 300;								// ラジアス半径（単位：m）
	private float				mRadius							= RADIUS_DEFAULT;					// ラジアス半径（単位：m）
	/**
	 * Non-null only while the fallback watcher from waitLocation runs; it is cleared by stop, by
	 * the watcher's first usable fix, or by a failed watcher start.
	 */
	private TrackingPassive		mTrackingPassiveForWaitLocation	= null;								// 測位できなかったのでPASSIVEでモニタ
	/**
	 * Read by ctrlGeofencing before it sets the flag, so the value also tells whether this is the
	 * first fix since start or stop.
	 */
	private boolean				mPassiveStartFlag				= false;							// 初回測位以降にPASSIVEを有効にするフラグ

	/**
	 * CtorClient
	 * 
	 * @param context ctx
	 * @param param Parameterクラス
	 */
	TrackingLpgf(Context context, Parameter param) {
		super(context, param);
		Log.v(TAG, "Tracking()");
	}

	@Override
	boolean start(Context context) {
		Log.v(TAG, "start()");
		DebugIntent.sendStartLocationServiceBroadcast(mContext, 1);

		// Reset here so the first ctrlGeofencing after a start sees false and arms the stayPoint
		// alarm with the parameter interval, not stayPoint_lpgf.
		mPassiveStartFlag = false;

		super.start(context);
		if (mContext == null) { //エラー終了
			Log.d(TAG, "mContext == null");
			return false;
		}
		// locate ignores both locType and onlyNetwork, so start returns false only when mContext
		// is null.
		return locate(mContext, "lpgf", false);
	}

	@Override
	protected boolean locate(Context context, String locType, boolean onlyNetwork) {
		boolean ret = false; //false=エラー
		// 始点決めはgpsUpdate()で取得
		Log.d(TAG, "始点決めの測位を試行");
		// On success the fix arrives later through mPositioningListener, not through this return
		// value.
		ret = posInstance().gpsUpdates(context, mPositioningListener);

		if (!ret) {
			Log.d(TAG, "始点決めの失敗、PASSIVEモニタを実行");
			waitLocation();
			// The request failed, but the passive watcher now stands in for it, so the caller sees
			// success.
			return true;//NGだったけどPASSIVEモニタでエラーにさせない。
		}

		return ret;
	}

	@Override
	void stop(Context context) {
		Log.v(TAG, "stop()");
		mPassiveStartFlag = false;
		super.stop(context);

		if (null != mTrackingPassiveForWaitLocation) { //測位失敗でモニターしている
			mTrackingPassiveForWaitLocation.stop(context);
			mTrackingPassiveForWaitLocation = null;
		}

		// Same action, Uri and request code 0 as the registration, so this PendingIntent matches
		// the one the fence was added with.
		removeProximityAlert(getProximityIntent(getUri(null)));
	}

	// GPS/NETWORK 測位終了リスナー
	private final PositioningListener mPositioningListener = (context, result, locType, location) -> {
		Log.d(TAG, "onLocationChanged() locType=" + locType);
		// A non-zero result means failure; both branches still end in setFirstGeofence, the
		// failure branch only after the passive watcher gets a fix.
		if (0 != result) { //測位失敗
			Log.d(TAG, "測位失敗 locType=" + locType);
			DebugIntent.sendLocationInfoBroadcast(mContext, 3, 1);
			Util.toast(context, "測位失敗 locType=" + locType + " result=" + result);
			Log.d(TAG, "測位失敗なのでPASSIVEモニタを実行");
			waitLocation();
		} else { //測位成功
			DebugIntent.sendLocationInfoBroadcast(mContext, 1, 1);
			setFirstGeofence(location);
		}
	};

	// 最終位置情報を受け取ってGeofencingを制御します。
	private final AQIGetter.AQICallback mAqiCallbackLastLocation = new AQIGetter.AQICallback() {
		@Override
		public void callback(AreaQualityInfo info) {
			Log.v(TAG, "AQICallback callback lastLocation info = " + info);

			KlopLocation kloc;
			Location location = null;
			boolean error = false;
			// A null info, or a location that cannot be converted, falls back to the stored
			// KlopLocation.get value, and debug state 3 is broadcast instead of 1.
			if (info == null) {
				error = true;
			} else {
				location = Util.convertCommonDataToLocation(info.gmsLastLocation);
			}

			if (location == null) {
				error = true;
			}

			if (!error) {
				kloc = new KlopLocation(mContext, location);
				DebugIntent.sendLocationInfoBroadcast(mContext, 1, 1);
			} else {
				kloc = KlopLocation.get(mContext);
				DebugIntent.sendLocationInfoBroadcast(mContext, 3, 1);
			}

			// Extra data is attached only when info exists, even if its location was unusable.
			if (info != null) {
				Util.setExtraCommonData(mContext, kloc, info.cellularData4G, info);
			}

			ctrlGeofencing(kloc, false);
		}
	};

	/**
	 * Geofencingの設定と動作
	 * 
	 * @param kloc 最終の位置情報
	 */
	private void ctrlGeofencing(KlopLocation kloc, boolean catchUp) {
		Log.v(TAG, "ctrlGeofencing()");

		// Captured before setting the flag: the first call after start gets false, and every later
		// call gets true, which switches the alarm to stayPoint_lpgf at 900.
		boolean oldPassiveFlag = mPassiveStartFlag;
		mPassiveStartFlag = true;

		Log.d(TAG, "PASSIVEが設定されてなければPassiveを設定する（2重起動チェックは呼び先でやる）");
		// Runs on every call, including a null kloc or a catch-up call.
		startPassiveMonitor(); //Passiveを改めて設定する

		// Returning here skips update, so no new fence is added for this fix.
		if (kloc == null) { //測位情報取得失敗
			Log.e(TAG, "Tracking stoped: kloc==null");
			return;
		}

		// The fence is moved to every non-null fix before the recording checks, so a fix that is
		// rejected below still re-centres tracking.
		update(kloc, mRadius);

		// restartTracking passes true: the fence and passive monitor are restored, but nothing is
		// recorded.
		if (catchUp) {
			Log.d(TAG, "トラッキング再開のフェールセーフ処理で呼ばれた場合にはGeofenceを登録したら処理を抜ける");
			return;
		}

		if (!Parameter.isTokenEnabled(mContext)) {
			Log.d(TAG, "トークンが有効期限を超えているので履歴登録しない（トークン再取得する）");
			Core.getInstance().updateToken(mContext);
			return;
		}

		//位置情報設定状態チェック
		if (!LocationUtil.isLocationSettingEnabled(mContext)) {
			Log.d(TAG, "位置情報設定が無効なので履歴登録しない");
			return;
		}

		//前回位置の取得
		KlopLocation preKloc = KlopLocation.get(mContext);

		//アラーム間隔
		int intervalSec = mParam.mIntervalPositioningGps;

		String alarmAction = "stayPoint";
		if (oldPassiveFlag) { //過去実施されていればLPGFを指定する
			intervalSec = 900;
			alarmAction = "stayPoint_lpgf";
		}

		//同一位置情報を除外
		if ((preKloc != null) && (kloc.time == preKloc.time)) {
			Log.d(TAG, "前回と全く同じ位置の時には滞在地把握のアラームだけ更新する");
			//前回位置と同じ時は移動していないので履歴登録しない。
			AlarmUtil.cancelAlarm(mContext, "com.lanretix.android.klop.ACTION_ALARM", "stayPoint");
			AlarmUtil.cancelAlarm(mContext, "com.lanretix.android.klop.ACTION_ALARM", "stayPoint_lpgf");
			//滞在地把握アラーム登録
			AlarmUtil.setAlarm(mContext, intervalSec, "com.lanretix.android.klop.ACTION_ALARM", alarmAction);
			return;
		}

		//移動速度チェック
		if (preKloc != null) {
			Location locA = preKloc.toLocation(); //前回の位置情報
			Location locB = kloc.toLocation(); //今回の位置情報
			double speedMpM = LocationUtil.getSpeed(locA, locB); //m/min
			if (speedMpM < 0) {
				Log.d(TAG, "移動速度がマイナス値の時には測位結果が怪しいのではじく");
				return;
			}
			if (speedMpM >= 5000) {
				Log.d(TAG, "前回位置から移動が速すぎるので履歴登録しない " + ConvertUtil.formatValue(speedMpM) + "m/min");
				return;
			}
		}

		//日本範囲チェック
		if (!LocationUtil.isEffectiveRange(kloc)) {
			Log.d(TAG, "日本国外の位置情報は保存しない");
			return;
		}

		// With the common library, the AQI callback has already filled the extra data, so it is
		// gathered here only otherwise.
		if (!Util.canUseCommonLib()) {
			LocationUtil.getExtraData(mContext, kloc.mExtData);
		}

		//前回測位ログ取得
		String locLog = LocationUtil.getLocationLog(preKloc, kloc, getExtraLogMsg("lpgf", kloc.mExtData));
		Log.i(TAG, "GPSVisualizer\t" + locLog);
		LogLocation.write(TAG, locLog);

		//滞在地把握アラーム登録
		AlarmUtil.cancelAlarm(mContext, "com.lanretix.android.klop.ACTION_ALARM", "stayPoint");
		AlarmUtil.cancelAlarm(mContext, "com.lanretix.android.klop.ACTION_ALARM", "stayPoint_lpgf");
		AlarmUtil.setAlarm(mContext, intervalSec, "com.lanretix.android.klop.ACTION_ALARM", alarmAction);

		//位置情報更新を通知
		LocationUtil.notifyLocationUpdated(mContext, kloc);
		//公開インターフェースコールバック呼出
		callback(mContext, kloc);
	}

	/**
	 * 初回測位終了後、次回測位のためにGeofenceを登録します
	 * 
	 * @param kloc 最終の位置情報
	 */
	private void setFirstGeofence(KlopLocation kloc) {
		Log.v(TAG, "setFirstGeofence()");

		ctrlGeofencing(kloc, false);

	}

	@Override
	protected boolean doPassiveMonitor() {
		Log.v(TAG, "doPassiveMonitor() :" + mPassiveStartFlag);
		Log.d(TAG, "LPGFトラッキングでは初回測位以降にPASSIVEを有効にする");
		return mPassiveStartFlag;
	}

	/**
	 * GPS測位エラー時PASSIVEからの測位イベントを待機する
	 */
	private void waitLocation() {
		Log.v(TAG, "waitLocation()");
		if (null != mTrackingPassiveForWaitLocation) {
			Log.d(TAG, "mTrackingPassiveForWaitLocation != null");
			return;
		}
		// The override drops null fixes and any fix that arrives while own positioning runs; the
		// first other fix stops and clears the watcher before it is handed on.
		mTrackingPassiveForWaitLocation = new TrackingPassive(mContext, mParam) {
			@Override
			protected void onLocationChangedPassive(Context context, int result, String locType, KlopLocation preKloc) {
				Log.v(TAG, "onLocationChangedPassive() locType=" + locType);
				if (preKloc == null) { //測位情報取得失敗
					Log.d(TAG, "kloc == null");
					return;
				}
				// A fix that reaches this method after the watcher was stopped and cleared is
				// ignored.
				if (null == mTrackingPassiveForWaitLocation) {
					return;
				}
				if (posInstance().isPositioning()) { //自身が測位中なら、そちらを優先したほうが良い。
					Log.d(TAG, "自己測位中の通知は無視する");
					return;
				}
				mTrackingPassiveForWaitLocation.stop(mContext);
				mTrackingPassiveForWaitLocation = null;
				setFirstGeofence(preKloc);
			}
		};
		// When the watcher cannot start, the field is cleared so a later failure can call
		// waitLocation and try again.
		if (!mTrackingPassiveForWaitLocation.start(mContext)) {
			mTrackingPassiveForWaitLocation.setListener(null);
			mTrackingPassiveForWaitLocation = null;
		}
	}

	/**
	 * GEOFENCEを再登録
	 * 
	 * @param kloc
	 * @param radius
	 */
	private void update(KlopLocation kloc, float radius) {
		Log.v(TAG, "update()");
		// Each fence gets a random request id, so removing by the shared PendingIntent is what
		// clears the previous fence before the new one is added.
		removeProximityAlert(getProximityIntent(getUri(null)));
		addProximityAlert(getProximityIntent(getUri(null)), kloc.latitude, kloc.longitude, radius);
	}

	// GeofencingによるIn/Out通知を受け取るためのUriを取得
	private Uri getUri(String msg) {
		Uri.Builder builder = KlopService.getUriBase("core/positioning");
		if (msg != null) {
			builder.appendQueryParameter(URI_PARAM_KEY_MESSAGE, msg);
		}
		return builder.build();
	}

	// Geofenceの範囲を作成
	private PendingIntent getProximityIntent(Uri uri) {
		// Geofence範囲の通知をReceiverへ送るIntent
		Intent intent = new Intent("com.lanretix.android.klop.ACTION_GEOFENCING", uri, mContext, Receiver.class);

		PendingIntent pintent = null;
		// Mutable so location services can add the event data that GeofencingEvent.fromIntent
		// later reads; request code 0 keeps the same PendingIntent for add and remove.
		int flags = PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT;
		pintent = PendingIntent.getBroadcast(mContext, 0, intent, flags);
		Log.v(TAG, "getProximityIntent() return=" + pintent);
		return pintent;
	}

	// Geofenceを有効化
	@SuppressLint("MissingPermission")
	private void addProximityAlert(PendingIntent pintent, double latitude, double longitude, float radius) {
		Log.i(TAG, "addProximityAlert() " + latitude + "," + longitude + " radius=" + radius);

		GeofencingClient geofencingClient = LocationServices.getGeofencingClient(mContext);
		geofencingClient.addGeofences(getGeofencingRequest(latitude, longitude), pintent)
				// Geofence登録完了通知
				.addOnSuccessListener(aVoid -> Log.d(TAG, "Geofence登録成功"));
	}

	// Geofenceの設定
	private GeofencingRequest getGeofencingRequest(double latitude, double longitude) {
		List<Geofence> geofenceList = new ArrayList<>();
		// Only exit transitions are requested, and INITIAL_TRIGGER_EXIT makes a device that is
		// already outside when the fence is added report an exit at once.
		Geofence geofence = new Geofence.Builder()
				// UID生成
				.setRequestId(UUID.randomUUID().toString())
				// 範囲を指定
				.setCircularRegion(latitude, longitude, mRadius)
				// ジオフェンスの期限の設定、このケースでは無期限のGeofence
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				// 退域以外のGEOFENCINGに反応させない
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_EXIT)
				// ジオフェンスの作成
				.build();
		geofenceList.add(geofence);
		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		// Geofenceのインスタンスを入れる
		builder.addGeofences(geofenceList);
		// ジオフェンスのアラートが最初にトリガされる方法を指定、このシーンでは INITIAL_TRIGGER_EXIT
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_EXIT);
		// ジオフェンスを登録するためにGeofencingRequestインスタンスを返す
		return builder.build();
	}

	// Geofenceを削除
	private void removeProximityAlert(PendingIntent pintent) {
		Log.v(TAG, "removeProximityAlert()");
		GeofencingClient geofencingClient = LocationServices.getGeofencingClient(mContext);
		geofencingClient.removeGeofences(pintent);
	}

	@Override
	void onReceiveEvent(Context ctx, Intent intent) { // Broadcast
		Log.d(TAG, "onReceiveEvent() " + Util.dumpIntent(intent));
		// Broadcasts with other actions go to the base class unchanged.
		if (!"com.lanretix.android.klop.ACTION_GEOFENCING".equals(intent.getAction())) {
			super.onReceiveEvent(ctx, intent);
			return;
		}
		//Tracking開始時に登録した範囲外IN/OUTのブロードキャストを受信

		DebugIntent.sendStartLocationServiceBroadcast(mContext, 1);

		GeofencingEvent event = GeofencingEvent.fromIntent(intent);
		if (null == event) {
			Log.d(TAG, "geofencingEvent = null.");
			return;
		}
		if (event.hasError()) {
			Log.d(TAG, "geofencingEvent error code=" + event.getErrorCode());
			return;
		}
		// Only ENTER is filtered out; every other transition, in practice EXIT, goes on to a
		// last-location lookup.
		if (event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER) {
			Log.d(TAG, "通知は来たけどOUTじゃない");

			DebugIntent.sendGeofenceStateBroadcast(mContext, 0);
			//INなら特になにもしない
			return;
		}

		Log.d(TAG, "OUTを検知");
		DebugIntent.sendGeofenceStateBroadcast(mContext, 1);

		getLastLocation();
	}

	/**
	 * 最終測位位置情報を取得
	 */
	@SuppressLint("MissingPermission")
	private void getLastLocation() {
		Log.d(TAG, "getLastLocation()");
		int requestType = 19;

		if (Util.canUseCommonLib()) {
			Log.d(TAG, "requestAreaQualityInfo lastLocation");
			Util.getAqiInstance(mContext).requestAreaQualityInfo(requestType, mAqiCallbackLastLocation);
		} else {
			Log.d(TAG, "requestFusedLocationProviderClient lastLocation");
			FusedLocationProviderClient fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
			// Every path calls ctrlGeofencing once, and a null or failed lookup falls back to the
			// stored KlopLocation.get value.
			fusedLocationProviderClient.getLastLocation()
					.addOnSuccessListener(location -> {
						KlopLocation kloc = null;
						if (location != null) {
							kloc = new KlopLocation(mContext, location);
						}
						if (kloc == null) {
							kloc = KlopLocation.get(mContext);
						}
						ctrlGeofencing(kloc, false);
					})
					.addOnFailureListener(e -> {
						KlopLocation kloc = KlopLocation.get(mContext);
						ctrlGeofencing(kloc, false);
					});
		}
	}

	@Override
	protected void restartTracking(KlopLocation preKloc) {
		Log.v(TAG, "restartTracking()");
		// Reuses ctrlGeofencing in catch-up mode to restore the fence and passive monitor for a
		// restarted tracking session.
		ctrlGeofencing(preKloc, true); //Geofence再設定
	}

	@Override
	boolean positioningPost1(Context context, KlopLocation preKloc) {
		return true;
	}

	@Override
	boolean positioningPost2(Context context, KlopLocation preKloc) {
		return true;
	}
}
