/*
 * Decides whether the device is moving by sampling the accelerometer for five seconds and
 * averaging how much the change in summed absolute acceleration changes between samples, then
 * comparing that average with a walking and a train threshold. start() takes a partial wake lock,
 * registers this listener and posts a timer on the calling thread's Looper. onSensorChanged()
 * accumulates the statistics. When the timer fires it unregisters, classifies, reports to the
 * listener and releases the lock; cancel() removes the timer and releases the sensor and lock
 * instead. A non-null mSensorManager marks a run in progress, so a second start() is ignored until
 * stopSensor() clears it.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.List;

/**
 * 加速度センサーで移動してるか判定するクラス。
 */
class MoveCheckAccelerometer implements SensorEventListener {
	private static final String TAG				= "MoveCheckAccelerometer";
	private static final String WALE_LOCK_TAG_SENSOR = "klop-sensor";

	/** 歩行の閾値 */
	private static final float SENSOR_BORDER_WALK	= (float)1.0;
	/** 電車の閾値 */
	private static final float SENSOR_BORDER_TRAIN	= (float)0.430 + 0f;

	/**
	 * Static and used only for log text; every constructor call sets this shared instance to
	 * exactly three fraction digits.
	 */
	private static NumberFormat numberFormat = NumberFormat.getInstance();
	/**
	 * One wake lock shared by all instances, created lazily by getWakeLockSensor() and reused
	 * afterwards.
	 */
	private static PowerManager.WakeLock sLockSensor = null;

	private SensorManager mSensorManager;
	private int mSensorDelay					= SensorManager.SENSOR_DELAY_NORMAL;
	private float[] mAccelerometerValues		= new float[3];
	private float mZ							= 0;
	private float mX;
	private float mY;
	/**
	 * Running low-pass estimates of each axis (roughly the gravity part); they start at 0 and are
	 * reset by stopSensor().
	 */
	private float mLowPassX						= 0;
	private float mLowPassY						= 0;
	private float mLowPassZ						= 0;
	private double mAx							= 0D;
	private double mAy							= 0D;
	private double mAz							= 0D;
	private boolean mCountStart					= false;
	private int mSensorCountTotal				= 0;
	private int mSensorCountMove				= 0;
	private double mPile						= 0D;
	/**
	 * Previous sum of absolute axes; 0 means no previous sample yet, so a sum of exactly 0 also
	 * reseeds it.
	 */
	private double mAaPrev						= 0D;
	private double mSaPrev						= 0D;
	private int mSaCountTotal					= 0;
	/**
	 * Sum of the absolute second differences (saa) that sensorMoveCheck() averages into the
	 * amplitude value.
	 */
	private double mSasaAbsPile					= 0D;
	private boolean mIsActive					= false;
	private Handler mHandler					= null;
	private Runnable mTimer						= null;


	MoveCheckAccelerometer() {
		super();

		numberFormat.setMaximumFractionDigits(3);	// 少数点3ケタで出力
		numberFormat.setMinimumFractionDigits(3);
	}

	/**
	 * 加速度センサー値からユーザが移動してるかを判定する（測定時間5秒）
	 *
	 * @param listener 結果コールバック。
	 */
	void start(final Context context, final MoveCheckAccelerometerListener listener) {
		Log.v(TAG, "start()");

		// 既に加速度センサーが動作中じゃないか？
		if (mSensorManager != null) {
			Log.d(TAG, "想定外の開始要求なので無視");
			return;
		}
		// The lock is taken before the sensor starts so the CPU keeps running for the five-second
		// window; the timer or cancel() releases it.
		Util.setWakeLock(getWakeLockSensor(context), true, WALE_LOCK_TAG_SENSOR);

		// 加速度センサー値取得
		clearSensorData();
		startSensor(context);

		// The timer runs on the calling thread's Looper, so start() needs a thread that has one.
		mHandler = new Handler(Looper.myLooper());
		mHandler.postDelayed(mTimer = new Runnable() {	// 指定時間、加速度センサーデータを集めるタイマー
			@Override
			public void run() {
				Log.d(TAG, "run() 加速度センサーデータ集計終わり");

				// cancel() or an earlier stop leaves mSensorManager null, so a timer that still
				// fires does nothing.
				if (mSensorManager == null) {
					Log.d(TAG, "想定外のタイムアウトなので無視");
					return;
				}

				// 加速度センサーが移動しているかを判定する
				stopSensor(context);
				// stopSensor() resets only the filter state and not the counters, so the
				// statistics can still be read after unregistering.
				boolean isMove = sensorMoveCheck("5秒後 ");
				if (isMove == true) {
					Log.d(TAG, "加速度センサーで移動したと判断");
				} else {
					Log.d(TAG, "加速度センサーでは移動してると判断できない");
				}

				if (listener != null) {
					listener.onResult(isMove);
				}
				// Released only after the listener has been called, so the callback also runs
				// under the lock.
				Util.setWakeLock(getWakeLockSensor(context), false, WALE_LOCK_TAG_SENSOR);
			}
		}, 5*1000L);
	}

	/**
	 * 加速度センサー停止
	 */
	void cancel(Context context) {
		Log.v(TAG, "cancel()");

		if (mHandler != null) {
			Log.d(TAG, "加速度センサーキャンセル");
			// mHandler is not cleared, so a later cancel() removes callbacks again, which is
			// harmless.
			mHandler.removeCallbacks(mTimer);
		}
		stopSensor(context);
		Util.setWakeLock(getWakeLockSensor(context), false, WALE_LOCK_TAG_SENSOR);
	}

	@Override
	protected void finalize() throws Throwable {
		Log.v(TAG, "finalize() MoveCheckAccelerometer終了");
		super.finalize();
	}

	/**
	 * 加速度センサーの間隔を設定する。
	 * @param val センサー間隔（SensorManager.SENSOR_DELAY_*）
	 */
	void setSensorDelay(int val) {
		Log.v(TAG, "setSensorDelay() val=" + val);
		mSensorDelay = val;
	}

	/**
	 * 加速度センサー用のWakeLockを取得する。
	 */
	private static PowerManager.WakeLock getWakeLockSensor(Context context) {
		if (context == null) {
			Log.d(TAG, "ContextがNULL");
			return null;
		}

		// If PowerManager is unavailable, null is returned and passed on to Util.setWakeLock().
		if (sLockSensor == null) {
			PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (powerManager != null) {
				sLockSensor = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WALE_LOCK_TAG_SENSOR);
			}
		}
		return sLockSensor;
	}

	private void clearSensorData() {
		mCountStart = false;	// カウント開始フラグ
		mSensorCountTotal = 0;	// 計測回数
		mSensorCountMove = 0;	// 移動してるとみなした回数
		mPile = 0D;
		mAaPrev = 0D;
		mSaPrev = 0D;
		mSaCountTotal = 0;
		mSasaAbsPile = 0D;
	}

	// 加速度センサーで動作しているか？
	boolean isActive() {
		return mIsActive;
	}

	/**
	 * センサー取得開始
	 */
	private void startSensor(Context context) {
		Log.v(TAG, "StartSensor()");

		if (context == null) {
			Log.d(TAG, "ContextがNULL");
			return;
		}

		Log.v(TAG, "閾値 徒歩=" + numberFormat.format(SENSOR_BORDER_WALK) + " 電車=" + numberFormat.format(SENSOR_BORDER_TRAIN));
		// Set before the service checks, so isActive() reports true even when no sensor could be
		// registered.
		mIsActive = true;
		mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		if (mSensorManager == null) {
			Log.d(TAG, "mSensorManager == null");
			return;
		}
		List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
		if (sensors == null) {
			Log.d(TAG, "sensors == null");
			return;
		}

		// Every accelerometer in the list is registered, and the counters are cleared again after
		// each registration.
		for (Sensor sensor : sensors) {
			if (sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
				Log.d(TAG, "センサー種類が加速度センサーではないので次 type=" + sensor.getType());
				continue;
			}

			try {
				mSensorManager.registerListener(this, sensor, mSensorDelay);
			} catch (RuntimeException e) {
				Log.d(TAG, "加速度センサーが動作中なのに重複登録しようとした");
				return;
			}
			clearSensorData();

			if (mSensorDelay == SensorManager.SENSOR_DELAY_GAME) {
				Log.v(TAG, "加速度センサー開始 間隔 20ms");
			} else {
				Log.v(TAG, "加速度センサー開始 間隔 200ms");
			}
		}
	}

	/**
	 * センサー取得停止
	 */
	private void stopSensor(Context context) {
		Log.v(TAG, "StopSensor()");
		// Cleared even when context is null; in that case the listener stays registered and
		// mSensorManager keeps its value.
		mIsActive = false;

		if (context == null) {
			Log.d(TAG, "ContextがNULL");
			return;
		}

		// フィールド変数を初期化
		mX = 0;
		mY = 0;
		mZ = 0;
		mLowPassX = 0;	// ローパスでノイズを除去
		mLowPassY = 0;
		mLowPassZ = 0;

		// When no run is active, mSensorManager is null and the resulting NullPointerException is
		// caught here as well.
		try {
			mSensorManager.unregisterListener(this);
		} catch (RuntimeException e) {
			Log.d(TAG, "加速度センサーが動作中ではないのに止めようとした");
			return;
		} finally {
			// Nulled in every case, including a failed unregister, so a later start() is no longer
			// rejected.
			mSensorManager = null;
		}
	}

	/**
	 * センサー値から移動してるかを判定する
	 */
	private boolean sensorMoveCheck(String text) {
		double moveRatio = 0.0;
		double moveAvg = 0.0;
		// The move ratio and the average sum are computed only for logging; the decision uses
		// sasa_abs_avg alone.
		if (mSensorCountTotal != 0) {
			moveRatio = (double)mSensorCountMove / mSensorCountTotal;
			moveAvg = mPile / mSensorCountTotal;
		}

		double sasa_abs_avg = 0.0;
		if (mSaCountTotal != 0) {
			// The divisor is the count minus 3; for example, a pile of 21.0 with mSaCountTotal 24
			// gives exactly 1.0, which is not above the walking threshold and is classed as train.
			// A count of 3 divides by zero in double arithmetic, giving Infinity (walking) or NaN
			// for a zero pile (stationary).
			sasa_abs_avg = mSasaAbsPile / (mSaCountTotal-3);
		}
		if (sasa_abs_avg > SENSOR_BORDER_WALK  ) {
			// 歩いているレベル
			Log.v(TAG, text + "加速度センサー移動あり 徒歩	 移動判定率=	" + numberFormat.format(moveRatio) + "	 平均=	" + numberFormat.format(moveAvg) + "	 サンプル数=	" + mSensorCountTotal + "	 ○振幅平均=	" + numberFormat.format(sasa_abs_avg));
			return true;
		}
		if (sasa_abs_avg > SENSOR_BORDER_TRAIN  ) {
			// 電車に乗っているレベル
			Log.v(TAG, text + "加速度センサー移動あり 電車	 移動判定率=	" + numberFormat.format(moveRatio) + "	 平均=	" + numberFormat.format(moveAvg) + "	 サンプル数=	" + mSensorCountTotal + "	 ○振幅平均=	" + numberFormat.format(sasa_abs_avg));
			return true;
		}

		// 静止
		Log.v(TAG, text + "加速度センサー移動なし 静止	 移動判定率=	" + numberFormat.format(moveRatio) + "	 平均=	" + numberFormat.format(moveAvg) + "	 サンプル数=	" + mSensorCountTotal + "	 ○振幅平均=	" + numberFormat.format(sasa_abs_avg));
		return false;
	}


	//--------------------------
	//SensorEventListener
	//--------------------------
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events queued before unregistering can still arrive after stopSensor(); they are dropped
		// here.
		if (mSensorManager == null) {
			Log.d(TAG, "既にセンサー停止済みなのでonSensorChanged()を無視");
			return;
		}

		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
			// TYPE_ACCELEROMETER (加速度センサー)の情報取得
			mAccelerometerValues = event.values.clone();
		}

		// 加速度センサー値をXYZ分解して加速度を求める
		if (mAccelerometerValues != null) {
			// ローパスでノイズ除去
			mLowPassX = (float) (mLowPassX * 0.9 + mAccelerometerValues[0] * 0.1);
			mLowPassY = (float) (mLowPassY * 0.9 + mAccelerometerValues[1] * 0.1);
			mLowPassZ = (float) (mLowPassZ * 0.9 + mAccelerometerValues[2] * 0.1);
			mX = mAccelerometerValues[0] - mLowPassX;
			mY = mAccelerometerValues[1] - mLowPassY;
			mZ = mAccelerometerValues[2] - mLowPassZ;

			mAx = mX;
			mAy = mY;
			mAz = mZ;

			// Building the BigDecimal from the decimal string and rounding half up to two places
			// turns 0.125 into 0.13.
			BigDecimal bd1 = new BigDecimal(String.valueOf(mAx));
			BigDecimal bd2 = new BigDecimal(String.valueOf(mAy));
			BigDecimal bd3 = new BigDecimal(String.valueOf(mAz));

			mAx = bd1.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			mAy = bd2.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
			mAz = bd3.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

			// 加速度の和（向きに関係なく端末が動いているか）
			double ax = Math.abs(mAx);
			double ay = Math.abs(mAy);
			double az = Math.abs(mAz);

			// Direction-independent magnitude; for example, axes 0.10, -0.20 and 0.05 give 0.35.
			double aa = ax + ay + az;
			double sa = 0D;
			double saa = 0D;

			// The first sample only seeds mAaPrev; from the second one on, sa is the change from
			// the previous sum.
			if (mAaPrev == 0D) {
				mAaPrev = aa;
				sa = 0D;
				saa = 0D;
			} else {
				sa = aa - mAaPrev;	// xyz加速度の和の差を計算
				mSaCountTotal += 1;
				if (mSaPrev == 0D) {
					mSaPrev = sa;
					saa = 0D;
				} else {
					// saa is the change in the change. For example, sums 0.30, 0.50 and 0.20 give
					// sa values of 0.20 and then -0.30; the third sample adds saa 0.50 to the pile
					// with mSaCountTotal at 2.
					saa = Math.abs(sa - mSaPrev);
					if (mSaCountTotal > 1) {
						mSasaAbsPile += saa;
					}
					mSaPrev = sa;
				}
				mAaPrev = aa;
			}

			Log.v(TAG, "xyz加速度の和=	" + numberFormat.format(aa) + "	 差=	" + numberFormat.format(sa)+ "	 振幅=	" + numberFormat.format(saa));

			if (mCountStart == true) {
				// 加速度センサーの値をカウント開始
				mSensorCountTotal++;	// 総数加算
				mPile += aa;
			}
			if (aa > SENSOR_BORDER_WALK && mCountStart == true) {
				mSensorCountMove++;
			}
		}
	}

	/**
	 * Accuracy changes are ignored; only the values matter.
	 */
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
