/*
 * Runs one location fix at a time on a worker thread: getLocation stores the request log, the
 * daily GPS counters and the roaming flag, and startThread then runs _getLocation. Each attempt
 * registers a GPS listener and, when the roaming flag is 0, a network listener on the service
 * looper. It polls every 500 ms until a fix arrives or the per-attempt timeout passes, then
 * removes the listeners. Between attempts the worker sleeps for the retry interval while an
 * RTC_WAKEUP alarm for this receiver class is set. Results and the running daily GPS count are
 * posted to the GPSLocationListener on the service looper; init must precede getLocation.
 */
package com.lanretix.android.cheis.location;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

 /**
  * GPS/Network位置情報管理クラス
  */
public class GPSLocation extends BroadcastReceiver {
    private static final String TAG = "GPSLocation";

    /**
     * リトライタイマーアクションパス
     */
    private static final String ACTION_RETRY_TIMER = "com.lanretix.android.checker_android.GPSLocation.action_retry_timer";

    /**
     * Tag for a GPS fix; callbackListener only fills GpsData.time when the mode equals this value.
     */
    public static final String GPS_MODE = "GPS";
    /**
     * Tag for a network fix; callbackListener replaces it with WIFI_MODE when the fix's extras
     * mark it as Wi-Fi.
     */
    public static final String NETWORK_MODE = "Network";
    /** Wi-Fi測位モード */
    public static final String WIFI_MODE = "Wi-Fi";

    /**
     * 位置情報取得要求クラス
     */
    public static class LocationRequest {
        /**
         * Returned unchanged inside the request list of onGetLocation; getLocation overwrites it
         * on the one shared request object.
         */
        public CMLogData log;		/** ログデータ 緯度・経度ログID・フラグ等が格納されている */
    }

    /**
     * 位置情報を格納するデータ群
     */
    public static class GpsData {
        /** 位置 */
        public Location location;
        /** 位置情報取得開始時間 */
        public String startTime;
        /** 位置情報取得終了時間 */
        public String endTime;
        /** GPS位置情報のみ設定する測定時間 */
        public String time;
        /** 端末時間（1970/01/01以来、ミリ秒単位の経過時刻） */
        public long terminalTime = -1; //存在しない場合

        /** 測位方法（"GPS"、"Network"、"Wi-Fi"） */
        public String locationMode;

        /** 受信衛星情報のリスト */
        public Iterable<SystemServices.GpsSatellite> gpsSatelliteList;

        /**
         * Numbers satellites from 0 and prints each SNR; gpsSatelliteList is only assigned on the
         * service looper just before onGetLocation runs.
         */
        @Override
        public String toString() {
            Log.d(TAG, "toString()");
            StringBuilder str = new StringBuilder();
            str.append("\nlocation=" + location);
            str.append("\nstartTime=" + startTime);
            str.append("\nendTime=" + endTime);
            str.append("\ntime=" + time);
            int i = 0;
            for (SystemServices.GpsSatellite gpsSatellite : gpsSatelliteList) {
                str.append("\nSatellite" + i + " SNR=" + gpsSatellite.getSnr());
                i++;
            }
            return str.toString();
        }
    }

	/**
	 * Recreated on every _getLocation run and kept in fields so both the attempt loop and release
	 * can pass the same instance to removeUpdates.
	 */
	private LocationListener m_GpsLocationListener;
	private LocationListener m_NetworkLocationListener;

	private Context m_context = null;
	/**
	 * Volatile because the listeners write these on the service looper thread while the worker
	 * thread polls them.
	 */
	private volatile Location m_gpsLocation;
	private volatile Location m_netLocation;
	/**
	 * True only while updates are registered for that provider, so removeUpdates runs once per
	 * registration, whether from the attempt loop or from release.
	 */
	private boolean m_GpsRequest = false;
	private boolean m_NetworkRequest = false;
	/**
	 * Created once in init and reused for every request; only its log is replaced by getLocation.
	 */
	private LocationRequest m_locationRequest; // 1回のリクエストで複数内容をリクエストするため
	private GPSLocationListener m_listener;

	/**
	 * Stamped by the listener at each accepted fix and passed as the end time in the success
	 * callback.
	 */
	private Calendar m_gpsEndDate;
	private Calendar m_netEndDate;

	/**
	 * Number of extra attempts after the first, so the loop makes m_gpsRetryCount + 1 attempts.
	 */
	private int m_gpsRetryCount;
	/**
	 * Wait between attempts in seconds; converted with *1000 for the sleep and the alarm.
	 */
	private int m_gpsRetryInterval;
	/**
	 * Per-attempt wait in seconds; the poll loop checks twice per second.
	 */
	private int m_gpsTimeout;
	private Thread m_thread;
	/**
	 * Set by release and checked by the worker after each sleep and each attempt so it stops
	 * without a failure callback.
	 */
	private volatile boolean m_killThread;

	/**
	 * Thread that receives location callbacks and the posted results; release quits it.
	 */
	private Looper m_serviceLooper;

    /** NWローミング状態（0の場合のみNetwork測位を行う） */
    private int		mNetworkRoaming = 2;

    /**
     * Daily GPS starts at request time; the worker copies it and increments its copy, not this
     * field.
     */
    private int	m_gpsCount1Day;

    /** 使用範囲は1日の回数判断後にGPSのみ有効かつ1日の回数が上限数以上の場合のみ取得しないようにするため */
    private int	m_gpsMaxCount1Day;

    /**
     * Chosen once in init by SDK level and reused for the satellite list attached to each
     * successful fix.
     */
    private SatelliteUtils mSatelliteUtils;
    /**
     * GPS/NW位置情報取得初期化
     */
	public void init(Context context, GPSLocationListener listener, Looper serviceLooper, int gpsRetryCount, int gpsRetryInterval, int gpsTimeout) {
	    Log.d(TAG, "init()");

	    m_context = context;
        if (m_locationRequest == null){
            m_locationRequest = new LocationRequest();
        }
	    m_listener = listener;
		m_serviceLooper = serviceLooper;
		m_gpsRetryCount = gpsRetryCount;
		m_gpsRetryInterval = gpsRetryInterval;
		m_gpsTimeout = gpsTimeout;

        if (mSatelliteUtils == null) {
            // Below Android Q (API 29) the GpsUtils helper is used, otherwise GnssUtils.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q) {
                mSatelliteUtils = new GpsUtils(context);
            } else {
                mSatelliteUtils = new GnssUtils(context);
            }
        }

        mSatelliteUtils.start();
	}

	/**
	 * Clears the stop flag and runs one request on a new thread, wrapping the shared
	 * m_locationRequest in a one-element list that is cleared once _getLocation returns.
	 */
	private void startThread(){
        Log.d(TAG, "start - startThread()");
	    m_killThread = false;

        final GPSLocation self = this;
        m_thread = new Thread() {
            public void run() {
                List<LocationRequest> list = new ArrayList<LocationRequest>();
                list.add(m_locationRequest);
                _getLocation(self, list);
                list.clear();
            }
        };
        m_thread.start();
        Log.d(TAG, "end1 - startThread()");
	}

	/**
	 * GPS/NWLocation廃棄
	 */
	public void release() {
	    Log.d(TAG, "start - Release()");

		//---- リトライタイマー解除 ----
		cancelRetryTimer(m_context);

		// Set before the interrupt so a worker woken from either sleep sees it and leaves its
		// loop.
		m_killThread = true;

		if (m_thread != null) {
			// sleep状態だとinterruptで抜ける
			if (m_thread.getState() == Thread.State.TIMED_WAITING) {
				// Only a sleeping worker is interrupted; TIMED_WAITING covers both the 500 ms poll
				// sleep and the retry wait.
				m_thread.interrupt();
			}
			// join waits at most 1 ms, so the worker may still be running when the listeners below
			// are removed.
			try {
				// スレッドの終了を待つ(1ms)
				m_thread.join(1);
			} catch (InterruptedException e) {
				Log.w(TAG, "InterruptedException1",  e);
			}

			// Removes updates left registered if the worker was in the middle of an attempt.
			if (m_GpsRequest == true) {
				SystemServices.removeUpdates(m_context, m_GpsLocationListener);
				m_GpsRequest = false;
			}

            if (m_NetworkRequest == true) {
            	SystemServices.removeUpdates(m_context, m_NetworkLocationListener);
            	m_NetworkRequest = false;
	        }
		}

        // Stops satellite tracking started in init.
        if(mSatelliteUtils != null){
            mSatelliteUtils.stop();
        }

		m_thread = null;

        // With the context cleared, setRetryTimer and cancelRetryTimer return early.
        m_context = null;
        // After quit, messages posted to this looper by a still-running worker are not delivered.
        if (m_serviceLooper != null) {
        	m_serviceLooper.quit();
        	m_serviceLooper = null;
        }
        Log.d(TAG, "end1 - Release()");
	}

	/**
	 * 各種コールバック
	 * @param self GPSLocation
	 * @param list 要求リスト
	 * @param location 位置情報
	 * @param startDate 取得開始時間
	 * @param endDate 取得終了時間
	 * @param locationMode 位置情報モード
	 */
	private void callbackListener(final GPSLocation self, final List<LocationRequest> list, final Location location, final Calendar startDate, final Calendar endDate, final String locationMode) {
	    Log.d(TAG, "start - callbackListener(GPSLocation, List<LocationRequest>, Location, Calendar, Calendar, String)");

		//---- 位置情報を作成 ----
		final GpsData gpsData;
		// A null location yields null GpsData, which onGetLocation receives as the failure signal;
		// the start and end dates are not read in that case, so callers pass null.
		if (location == null) {
			gpsData = null;
		} else {
			gpsData = new GpsData();
			gpsData.location = location;
			gpsData.locationMode = locationMode;

			// 各種時刻作成
			gpsData.startTime = TimeUtils.getTimeStringFlatHundredMillis(startDate.getTime().getTime());
			gpsData.endTime = TimeUtils.getTimeStringFlatHundredMillis(endDate.getTime().getTime());

			// Only GPS fixes get a measurement time, taken from the fix's own timestamp rather
			// than the device clock.
			if (locationMode.equals(GPS_MODE)) {
				// GPS位置情報のみ設定する測定時間
				gpsData.time = TimeUtils.getTimeStringFlatHundredMillis(location.getTime());
			} else {
				gpsData.time = null;
			}

			// 端末時間
			gpsData.terminalTime = Calendar.getInstance().getTimeInMillis();

			// A network fix whose extras hold networkLocationType "wifi" is reported as WIFI_MODE;
			// missing extras, a missing key or any other value keep NETWORK_MODE.
			if (locationMode.equals(NETWORK_MODE)) {
				// Wi-Fi対応のnetworkLocationTypeパラメータを取得
				Bundle bundle = location.getExtras();

				if (bundle != null) {
					String networkLocationType = bundle.getString("networkLocationType");
					if (networkLocationType != null) {
						if (networkLocationType.equals("wifi")) {
							// Wi-Fi測位
							gpsData.locationMode = WIFI_MODE;
						}
					}
				}
			}
		}

		//-------- コールバック要求 --------
        final   GPSLocationListener listener = self.m_listener;

        // 要求リストを作成
        final List<LocationRequest> requestList = new ArrayList<LocationRequest>();
        // Copied because startThread clears the original list as soon as _getLocation returns,
        // which can happen before the posted runnable runs.
        if (list != null) {
	        for (LocationRequest request : list) {
	        	requestList.add(request);
	        }
        }

        // Satellites are read when the runnable runs on the looper, not when the fix was stored.
        final SatelliteUtils satelliteUtils = mSatelliteUtils;
        // Posting makes onGetLocation always run on the service looper instead of the worker
        // thread.
        new Handler(self.m_serviceLooper).post(new Runnable() {
            @Override
            public void run() {
	            Log.d(TAG, "start - callbackListener.run()_onGetLocation");
            	// Satellite data is attached only to successful fixes.
            	if( gpsData != null && satelliteUtils != null ) {
            		gpsData.gpsSatelliteList = satelliteUtils.getGpsSatellites();
            	}
                listener.onGetLocation(gpsData, requestList);
	            Log.d(TAG, "end1 - callbackListener.run()_onGetLocation");
            }
        });
        Log.d(TAG, "end1 - callbackListener(GPSLocation, List<LocationRequest>, Location, Calendar, Calendar, String)");
	}

	/**
	 * 各種コールバック.GPSの場合のみ
	 * @param self	GPSLocation
	 * @param gpsCount	現在の1日の利用回数
	 */
	private void callbackListener(final GPSLocation self, int gpsCount) {

	    // Posts the daily GPS start count, already incremented by the worker, to onCallGpsCount on
	    // the service looper.
	    Log.d(TAG, "start - callbackListener(GPSLocation,int)");

		//-------- コールバック要求 --------
        final   GPSLocationListener listener = self.m_listener;

        new Handler(self.m_serviceLooper).post(new Runnable() {
            @Override
            public void run() {
	            Log.d(TAG, "start - callbackListener.run()_onCallGpsCount");
                listener.onCallGpsCount(gpsCount);
	            Log.d(TAG, "end1 - callbackListener.run()_onCallGpsCount");
            }
        });
        Log.d(TAG, "end1 - callbackListener(GPSLocation,int)");
	}

	/**
	 * Runs on the worker thread. Each attempt reports success and returns at the first fix; if all
	 * attempts fail or the time budget runs out, one failure callback follows unless release
	 * stopped the thread.
	 */
	private void _getLocation(final GPSLocation self, List<LocationRequest> list) {

	    Log.d(TAG, "_getLocation()");
		boolean enableGps = SystemServices.isProviderEnabled(m_context, LocationManager.GPS_PROVIDER);
		boolean enableNetwork = SystemServices.isProviderEnabled(m_context, LocationManager.NETWORK_PROVIDER);

		// 1日の最大取得件数判断の際に必要なので取得する
		int gpsMaxCount1Day = self.m_gpsMaxCount1Day;
		// 1日の最大取得件数判断の際に必要なので取得する
		int gpsCount1Day = self.m_gpsCount1Day;

		// 両方無効の場合
		if (enableGps == false && enableNetwork == false) {
			// Both providers off: failure is reported at once and no listener is created.
			callbackListener(self, list, null, null, null, "");
            Log.d(TAG, "_getLocation(): both GPS and NW disabled");
			return;
		}
		// NW無効かつGPS有効の場合に回数制限
		if (enableNetwork == false && enableGps == true && gpsCount1Day >= gpsMaxCount1Day){
			// GPS is the only provider and the daily quota is used up, e.g. max 5 and count 5, so
			// failure is reported without starting GPS; with network enabled the run continues
			// without GPS.
			callbackListener(self, list, null, null, null, "");
			Log.d(TAG,"_getLocation(): Over the upper limit");
			return;
		}


		// GPSロケーションリスナー
		m_GpsLocationListener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
			    Log.d(TAG, "GpsLocationListener::onLocationChanged()");
                Log.d(TAG, "@@@ GPS\u6e2c\u4f4d\u901a\u77e5");

                // On Android 6.0 and later a mock fix is reported as a failure with a null request
                // list and is not stored, so the worker keeps polling.
                if ( CommonUtils.isAtLeastM() ) {
                // Android 6.0以降の場合
                    if ( location.isFromMockProvider() ) {
                        Log.d(TAG, "GpsLocationListener::onLocationChanged(): Mock Location Error");
                        callbackListener(self, null, null, null, null, "");
                        return;
                    }
                }

                // 位置情報を設定
				GPSLocation.this.m_gpsLocation = location;

				// 取得終了時間
            	m_gpsEndDate = Calendar.getInstance();
			}

			@Override
			public void onProviderDisabled(String provider) {
			    Log.d(TAG, "GpsLocationListener::onProviderDisabled()");
			}

			@Override
			public void onProviderEnabled(String provider) {
			    Log.d(TAG, "GpsLocationListener::onProviderEnabled()");
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			    Log.d(TAG, "GpsLocationListener::onStatusChanged()");
			}
		};

        // Networkロケーションリスナー
        m_NetworkLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "NetworkLocationListener::onLocationChanged()");
                Log.d(TAG, "@@@ Network\u6e2c\u4f4d\u901a\u77e5");

                // Same mock-location rule as the GPS listener, for network fixes.
                if ( CommonUtils.isAtLeastM() ) {
                // Android 6.0以降の場合
                    if ( location.isFromMockProvider() ) {
                        Log.d(TAG, "NetworkLocationListener::onLocationChanged(): Mock Location Error");
                        callbackListener(self, null, null, null, null, "");
                        return;
                    }
                }

                // 位置情報を設定
                GPSLocation.this.m_netLocation = location;

                // 取得終了時間
                m_netEndDate = Calendar.getInstance();
            }

            @Override
            public void onProviderDisabled(String provider) {
                Log.d(TAG, "NetworkLocationListener::onProviderDisabled()");
            }

            @Override
            public void onProviderEnabled(String provider) {
                Log.d(TAG, "NetworkLocationListener::onProviderEnabled()");
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                Log.d(TAG, "NetworkLocationListener::onStatusChanged()");
            }
        };

		// Overall budget covering every attempt plus its interval, e.g. retry 2, timeout 30,
		// interval 10 gives 3 * (30 + 10) * 1000 = 120000 ms.
		long startTime = System.currentTimeMillis();
		long endTime = startTime + (m_gpsRetryCount+1)*((m_gpsTimeout + m_gpsRetryInterval)*1000);
		for (int i = 0; i <= m_gpsRetryCount; i++) {
			int timeout = m_gpsTimeout;
			int interval = m_gpsRetryInterval;

	        // Re-read each attempt so a provider switched on or off between attempts is noticed.
	        enableGps = SystemServices.isProviderEnabled(m_context, LocationManager.GPS_PROVIDER);
	        enableNetwork = SystemServices.isProviderEnabled(m_context, LocationManager.NETWORK_PROVIDER);

	        Log.d(TAG, "enableGps=" + enableGps + " enableNetwork=" + enableNetwork + " gpsMaxCount1Day=" + gpsMaxCount1Day + " gpsCount1Day=" + gpsCount1Day);
			// Uses the local count, which grows with each GPS start; e.g. max 3 and count 2: the
			// first attempt starts GPS (count 3), and with network off the next attempt stops
			// here.
			if (m_killThread == true || ((enableNetwork == false && enableGps == true && gpsCount1Day >= gpsMaxCount1Day))) {
			    // もうスレッドのループから抜けて、終了する
				break;
			}

			// 処理時間が設定値を超えていればそれで終了
			long total = System.currentTimeMillis();
			// Stops retrying once the overall budget from the start of the run has passed.
			if (endTime < total) {
				break;
			}

			//---- 初期化 ----
		    m_gpsLocation = null;
		    // Cleared so a fix from an earlier attempt cannot count as this attempt's result.
		    m_netLocation = null;

			//---- 位置情報取得開始 ----
        	/* 位置情報取得開始時刻 */
        	Calendar startDate = Calendar.getInstance();

        	// Every GPS start uses one unit of the daily quota and is reported at once, even if no
        	// fix follows.
        	if(enableGps && gpsCount1Day < gpsMaxCount1Day ){
        		// GPS有効
	        	Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 GPS\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u958b\u59cb");
	            // GPS位置情報開始
                Log.d(TAG, "@@@ GPS\u6e2c\u4f4d\u958b\u59cb");
                // Zero minimum time and distance ask for every update; callbacks are delivered on
                // the service looper.
                SystemServices.requestLocationUpdates(m_context, LocationManager.GPS_PROVIDER, 0, 0, m_GpsLocationListener, m_serviceLooper);
	        	m_GpsRequest = true;
	        	// 1日の利用回数を更新
	        	gpsCount1Day++;
	        	// 現在の累計利用回数を通知
	        	callbackListener(self, gpsCount1Day);
        	}

        	// Network positioning runs only when the roaming flag is exactly 0; before any
        	// getLocation call it holds 2.
        	if(enableNetwork && mNetworkRoaming == 0){
        		//ローミング時は取得しないようにする
		    	// NW位置情報有効
        		Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 NW\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u958b\u59cb");
            	// NW位置情報開始
                Log.d(TAG, "@@@ Network\u6e2c\u4f4d\u958b\u59cb");
                SystemServices.requestLocationUpdates(m_context, LocationManager.NETWORK_PROVIDER, 0, 0, m_NetworkLocationListener, m_serviceLooper);
                m_NetworkRequest = true;
        	}

            // If neither provider was registered, the attempt skips the wait and ends with no fix.
            if (m_GpsRequest == true || m_NetworkRequest == true) {

        		try {
        	    	total = System.currentTimeMillis();
        	    	// タイムアウトまで回る(または測位が完了するまで)
		    		long waitEndTime = total+(timeout*1000);

		    		// 500ms毎に確認し、測位できた時点でループを抜ける
		    		int j=0;
		    		// At most timeout*2 half-second sleeps, e.g. 60 for a 30 s timeout, also
		    		// bounded by waitEndTime.
		    		for (j = 0; j < timeout*2; j++) {
		    			long currentTime = System.currentTimeMillis();
		    			if( currentTime >= waitEndTime ){
		    				break;
		    			}
			    		// An interrupt from release lands here. The wait ends early when GPS is
			    		// enabled and a GPS fix arrived, or GPS is disabled and a network fix
			    		// arrived, so with GPS on a network fix alone does not end it; while
			    		// AppOption.isDebugElectric is true it always waits the full timeout.
			    		Thread.sleep(500);
			    		// 必ず測位するデバッグ用モードの判断をここに挟む
		    			if (m_killThread == true || (!AppOption.isDebugElectric() && ((enableGps == true && m_gpsLocation != null) || (enableGps == false && m_netLocation != null)))) {
		    			    // もうスレッドのループから抜けて、終了する or 処理完了時
		    				break;
		    			}
		    		}

				} catch (InterruptedException e) {
		            Log.w(TAG, "InterruptedException1",  e);
				}
            }

        	// Elapsed time of this attempt, logged only; when no wait happened it is measured from
        	// the budget check.
        	total = System.currentTimeMillis() - total;
            Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 \u671f\u9593\u7d42\u4e86 total=" + total);

            //---- 位置情報取得終了 ----
            if (m_GpsRequest == true) {
                Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 GPS\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u7d42\u4e86");
                // GPS位置情報のアップデートを解除
                Log.d(TAG, "@@@ GPS\u6e2c\u4f4d\u505c\u6b62");
				// Updates are removed after every attempt so each attempt starts with fresh
				// registrations.
				SystemServices.removeUpdates(m_context, m_GpsLocationListener);
				m_GpsRequest = false;
            }

            if (m_NetworkRequest == true) {
            	Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 NW\u6709\u52b9 - \u60c5\u5831\u53d6\u5f97\u7d42\u4e86");
                // NW位置情報のアップデートを解除
                Log.d(TAG, "@@@ Network\u6e2c\u4f4d\u505c\u6b62");
				SystemServices.removeUpdates(m_context, m_NetworkLocationListener);
				m_NetworkRequest = false;
	        }

    		// After release, the run ends with no callback even if a fix was stored.
    		if (m_killThread == true) {
    		    // もうスレッドのループから抜けて、終了する
    			break;
    		}


            //---- コールバック --------
            if (m_gpsLocation != null) {
                // GPS位置情報成功
                Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 GPS\u6e2c\u4f4d\u6210\u529f");
                // A GPS fix takes priority over a network fix stored in the same attempt;
                // returning ends the worker.
                callbackListener(self, list, m_gpsLocation, startDate, m_gpsEndDate, GPS_MODE);
                return;
            } else if (m_netLocation != null) {
                // Wi-Fi or セル測位成功
                m_netLocation.getProvider();
                Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 NW\u6e2c\u4f4d\u6210\u529f");
                // Used only when no GPS fix was stored.
                callbackListener(self, list, m_netLocation, startDate, m_netEndDate, NETWORK_MODE);
                return;
            }

            //---- リトライ待ち ----
            if (i >= m_gpsRetryCount) {
            	// リトライ不要
               	break;
        	}

            // Alarm at the end of the retry wait; onReceive interrupts the worker's sleep when the
            // broadcast arrives.
            setRetryTimer(m_context, interval*1000);

            total = System.currentTimeMillis();
    		try {
				// リトライ待ち
				Thread.sleep(interval*1000);
			} catch (InterruptedException e) {
	            Log.w(TAG, "InterruptedException2", e);
			}

			// Cancelled whether the sleep ended normally or by interrupt, so no stale alarm
			// remains.
			cancelRetryTimer(m_context);

			total = System.currentTimeMillis() - total;
            Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 retry\u5f85\u3061\u671f\u9593\u7d42\u4e86 total=" + total);
        	if (m_killThread == true) {
        	    // もうスレッドのループから抜けて、終了する
        		break;
        	}
        }

		// Reached when attempts or the time budget ran out or the quota stopped the loop; a
		// release suppresses the failure callback.
		if (m_killThread != true) {
			//---- コールバック ----
	        Log.d(TAG, "\u4f4d\u7f6e\u60c5\u5831\u53d6\u5f97 \u5931\u6557");
	        callbackListener(self, list, null, null, null, "");
		}
	}

	/**
	 * Schedules a broadcast for ACTION_RETRY_TIMER aimed at this class, interval milliseconds from
	 * now with RTC_WAKEUP; synchronized like cancelRetryTimer so setting and cancelling do not
	 * interleave.
	 */
	synchronized private void setRetryTimer(Context context, int interval) {
	    Log.d(TAG, "setRetryTimer()");

        if (context == null) {
            Log.d(TAG, "setRetryTimer(): context is null");
            return;
        }

        long atime = System.currentTimeMillis();

        Intent intent = new Intent(context, GPSLocation.class);
        intent.setAction(ACTION_RETRY_TIMER);

        int flag;
        // From Android 6.0 FLAG_IMMUTABLE is added; both methods use the same flags, request code
        // 0 and intent so the cancel matches the scheduled alarm.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT |
                   PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, flag);

        // The interval is in milliseconds, e.g. a 10 s retry interval arrives as 10000.
        atime += interval;

        SystemServices.setAlarm(context, AlarmManager.RTC_WAKEUP, atime, sender);

        Log.d(TAG, "set alarm: action=" + intent.getAction() + " time=" + new Date(atime).toString());
        Log.d(TAG, "@@@ \u30ea\u30c8\u30e9\u30a4\u5f85\u3061\u89e3\u9664\u30a2\u30e9\u30fc\u30e0\u8a2d\u5b9a " + TimeUtils.getTimeStringFlatMillis(atime));
    }

    /**
     * Rebuilds a PendingIntent equal to the one from setRetryTimer (same class, action and request
     * code 0) so the alarm system cancels that alarm.
     */
    synchronized private void cancelRetryTimer(Context context) {
    	Log.d(TAG, "cancelRetryTimer()");

        if (context == null) {
            Log.d(TAG, "cancelRetryTimer(): context is null");
            return;
        }

        Intent intent = new Intent(context, GPSLocation.class);
        intent.setAction(ACTION_RETRY_TIMER);

        int flag;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            flag = PendingIntent.FLAG_UPDATE_CURRENT |
                   PendingIntent.FLAG_IMMUTABLE;
        } else {
            flag = PendingIntent.FLAG_UPDATE_CURRENT;
        }

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, flag);

        SystemServices.cancelAlarm(context, sender);
    }

    /**
     * ブロードキャスト受信メソッド
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "onReceive(): " + intent);

        // Interrupts the worker only for the retry action and only while it is in TIMED_WAITING,
        // reading m_thread into a local so a concurrent release setting it null is not
        // dereferenced.
        String action = intent.getAction();
        Thread thread = m_thread;
        if (action.equals(ACTION_RETRY_TIMER) && thread != null && thread.getState() == Thread.State.TIMED_WAITING) {
        	thread.interrupt();
        }
    }

    /**
     * GPS/NW位置情報取得要求メソッド
     * @param log ログデータ
     * @param maxCount1Day 1日のGPS取得最大件数
     * @param count1Day 現在の1日のGPS取得件数
     * @param roamingFlg NWローミング状態
	 */
	public void getLocation(final CMLogData log, int maxCount1Day, int count1Day,int roamingFlg) {
		// Overwrites the shared request's log, the daily GPS counters and the roaming flag, then
		// starts a new worker; init must have created m_locationRequest first.
		Log.d(TAG, "getLocation()");
  		m_locationRequest.log = log;
  		//-------------------------------------------------------------
  		//1日のGPS取得最大件数判定のため追加（以下の２つ）
  		this.m_gpsMaxCount1Day = maxCount1Day;
  		this.m_gpsCount1Day = count1Day;
  		//-------------------------------------------------------------
  		this.mNetworkRoaming = roamingFlg;
		startThread();
	}
}
