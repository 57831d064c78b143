/*
 * Runs one time-limited location measurement. startLocation schedules stopLocation on the main
 * looper after mMaxMeasurementTime milliseconds, starts satellite tracking, and launches a worker
 * thread that prepares its own Looper and registers GPS and/or network listeners whose callbacks
 * run on that looper. Each callback keeps the latest non-mock fix and the wall-clock time it
 * arrived. stopLocation, whether called by the caller or by the timeout, removes the listeners,
 * quits the looper, stops satellite tracking and reports onLocationCompleted. getGpsData then
 * builds the result and prefers a GPS fix over a network fix.
 */
package com.lanretix.android.cheis.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.TimeUtils;

import java.util.Calendar;

public class MeasurementLocation {
    private static final String TAG = "MeasurementLocation";

    private Context mContext;

    private MeasurementLocationThread mMeasurementLocationThread;
    private int mMaxMeasurementTime;
    private int mGpsMaxCount1Day;
    private int mLogType;
    private Location mGpsLocation;
    /**
     * Stays -1 until a GPS fix arrives, then holds the arrival time in epoch milliseconds;
     * mNetworkTerminalTime follows the same rule for network fixes.
     */
    private long mGPSTerminalTime = -1;
    private Location mNetworkLocation;
    private long mNetworkTerminalTime = -1;
    /**
     * The worker thread sets this when it starts; getGpsData dereferences it, which works because
     * a fix can only arrive after the worker has run.
     */
    private Calendar mLocationStartDate;
    private Calendar mGPSLocationEndDate;
    private Calendar mNetworkLocationEndDate;
    private SatelliteUtils mSatelliteUtils;
    private LocationListener mNetworkLocationListener;
    private LocationListener mGpsLocationListener;
    private LocationResultListener mLocationResultListener;
    /**
     * Guards startLocation and stopLocation so that repeated calls to either one have no effect.
     */
    private boolean mIsLocationStarted;
    private Looper mLocationLooper;

    /**
     * Bound to the main looper, so the timeout runs stopLocation on the main thread no matter
     * which thread called startLocation.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Runnable mLocationEndRunnable = new Runnable() {
        @Override
        public void run() {
            stopLocation();
        }
    };

    private static final String GPS_MODE = "GPS";
    private static final String NETWORK_MODE = "Network";
    private static final String WIFI_MODE = "Wi-Fi";

    public interface LocationResultListener {
        void onMockLocationChanged();
        void onLocationCompleted();
    }

    public MeasurementLocation(Context context, int gpsMaxCount1Day, int logType, int maxMeasureTime) {
        Log.d(TAG, "MeasurementLocation()");
        mContext = context;
        mGpsMaxCount1Day = gpsMaxCount1Day;
        mLogType = logType;
        mMaxMeasurementTime = maxMeasureTime;
    }

    public void setResultListener(LocationResultListener listener) {
        Log.d(TAG, "setResultListener()");
        // A null listener can be replaced later, but once a non-null listener is stored, further
        // calls are ignored.
        if (mLocationResultListener == null) mLocationResultListener = listener;
    }

    public void startLocation() {
        Log.d(TAG, "startLocation()");
        if (mIsLocationStarted) {
            Log.d(TAG, "startLocation(): Location has already started.");
            return;
        }

        // The delay is in milliseconds; with 30000 the measurement stops after 30 s unless
        // stopLocation is called sooner.
        mHandler.postDelayed(mLocationEndRunnable, mMaxMeasurementTime);

        // The instance is created once and reused on later starts; API 29 (Q) and above use
        // GnssUtils, and earlier APIs use GpsUtils.
        if (mSatelliteUtils == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                mSatelliteUtils = new GnssUtils(mContext);
            } else {
                mSatelliteUtils = new GpsUtils(mContext);
            }
        }
        mSatelliteUtils.start();

        // Each start creates a fresh worker; stopLocation drops the reference to the old one.
        mMeasurementLocationThread = new MeasurementLocationThread();
        mMeasurementLocationThread.start();
        mIsLocationStarted = true;
    }

    public void stopLocation() {
        Log.d(TAG, "stopLocation()");
        // Checking the flag and clearing it first makes a second call return early, for example
        // when the timeout fires after a manual stop.
        if (!mIsLocationStarted) return;
        mIsLocationStarted = false;

        // Removes the pending timeout so it cannot stop a measurement started later.
        mHandler.removeCallbacks(mLocationEndRunnable);

        if (mMeasurementLocationThread != null) {
            // join(1) waits at most 1 ms, so the worker normally ends when its looper is quit
            // below, not here.
            if (mMeasurementLocationThread.getState() == Thread.State.TIMED_WAITING) {
                mMeasurementLocationThread.interrupt();
            }
            try {
                mMeasurementLocationThread.join(1);
            } catch (InterruptedException e) {
                Log.w(TAG, "stopLocation()", e);
            }
        }

        synchronized (this) {
            // A worker that has not registered its listeners yet sees this and skips registering.
            mMeasurementLocationThread = null;
        }

        if (mSatelliteUtils != null) mSatelliteUtils.stop();

        // The listeners are removed before the looper is quit, so no new updates are routed to a
        // looper that is shutting down.
        if (mContext != null && mGpsLocationListener != null) {
            Log.d(TAG, "@@@ GPS測位停止");
            SystemServices.removeUpdates(mContext, mGpsLocationListener);
            mGpsLocationListener = null;
        }

        if (mContext != null && mNetworkLocationListener != null) {
            Log.d(TAG, "@@@ Network測位停止");
            SystemServices.removeUpdates(mContext, mNetworkLocationListener);
            mNetworkLocationListener = null;
        }

        // Quitting ends Looper.loop in the worker so its run returns; if the worker has not yet
        // reached its locked block, this is still null and the worker returns at its own check
        // instead.
        if (mLocationLooper != null) {
            mLocationLooper.quit();
            mLocationLooper = null;
        }

        mMeasurementLocationThread = null;

        // Runs on whichever thread called stopLocation, which is the main thread when the timeout
        // triggers the stop.
        if(mLocationResultListener != null) mLocationResultListener.onLocationCompleted();
    }

    /**
     * Returns null when no fix was kept; when both kinds exist, the GPS fix wins and the network
     * fix is ignored. A network fix is labelled Wi-Fi only when its extras hold
     * networkLocationType equal to "wifi".
     */
    public GPSLocation.GpsData getGpsData() {
        Log.d(TAG, "getGpsData()");
        Location location;
        Calendar endDate;
        String mode;
        long terminalTime;
        if(mGpsLocation != null) {
            location = mGpsLocation;
            endDate = mGPSLocationEndDate;
            mode = GPS_MODE;
            terminalTime = mGPSTerminalTime;
        } else if(mNetworkLocation != null) {
            location = mNetworkLocation;
            endDate = mNetworkLocationEndDate;
            mode = NETWORK_MODE;
            terminalTime = mNetworkTerminalTime;
            Bundle extras = location.getExtras();
            if(extras != null) {
                String networkType = extras.getString("networkLocationType");
                if(networkType != null && networkType.equals("wifi")) {
                    mode = WIFI_MODE;
                }
            }
        } else {
            Log.d(TAG, "getGpsData(): Location is null");
            return null;
        }

        GPSLocation.GpsData data = new GPSLocation.GpsData();
        data.location = location;
        data.locationMode = mode;
        // startTime is when the worker began and endTime is when the chosen fix arrived, both
        // formatted by TimeUtils.
        data.startTime = TimeUtils.getTimeStringFlatHundredMillis(mLocationStartDate.getTime().getTime());
        data.endTime = TimeUtils.getTimeStringFlatHundredMillis(endDate.getTime().getTime());
        if(mode.equals(GPS_MODE)) {
            // Only GPS results carry the fix's own timestamp; for network and Wi-Fi results, time
            // stays null.
            data.time = TimeUtils.getTimeStringFlatHundredMillis(location.getTime());
        } else {
            data.time = null;
        }
        if(mSatelliteUtils != null) {
            data.gpsSatelliteList = mSatelliteUtils.getGpsSatellites();
        }
        data.terminalTime = terminalTime;
        return data;
    }

    /**
     * Owns the looper that receives location callbacks, so the listener fields are written on this
     * thread.
     */
    private class MeasurementLocationThread extends Thread {
        private static final String TAG = "MeasurementLocationThread";
        @Override
        public void run() {
            Log.d(TAG, "MeasurementLocationThread.run()");
            // The start time is taken when the worker begins running, not when startLocation was
            // called.
            mLocationStartDate = Calendar.getInstance();

            // prepare gives this thread a Looper, so myLooper below is non-null and can receive
            // updates.
            Looper.prepare();
            // The check and the registration share the instance lock with stopLocation's clearing
            // of mMeasurementLocationThread, so a stop cannot slip in between them.
            synchronized (MeasurementLocation.this) {
                // stopLocation() has already run for this thread, so nothing is registered.
                if (mMeasurementLocationThread != this) return;
                mLocationLooper = Looper.myLooper();

                setRequestLocation();
            }

            // Blocks until stopLocation quits this looper.
            Looper.loop();
        }

        private void setRequestLocation() {
            Log.d(TAG, "setRequestLocation()");

            // Provider state is read only once, at registration; a provider enabled later is not
            // picked up during this run.
            boolean enableGps = SystemServices.isProviderEnabled(mContext, LocationManager.GPS_PROVIDER);
            boolean enableNetwork = SystemServices.isProviderEnabled(mContext, LocationManager.NETWORK_PROVIDER);
            int gpsCount = GpsCounter.getAutoLogGpsCount(mContext);
            // For example, with mGpsMaxCount1Day = 3 and a stored count of 2, GPS is requested and
            // 3 is saved; with a count of 3, only the network provider may be used.
            if (enableGps && gpsCount < mGpsMaxCount1Day) {
                Log.d(TAG, "setRequestLocation(): Gps request.");
                Log.d(TAG, "@@@ GPS測位開始");

                mGpsLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.d(TAG, "GpsLocationListener.onLocationChanged(): " + "thread name = " + Thread.currentThread().getName());
                        Log.d(TAG, "@@@ GPS測位通知");
                        // On API M and above, mock fixes are dropped after notifying the listener,
                        // and the stored fix stays unchanged.
                        if (CommonUtils.isAtLeastM() && location.isFromMockProvider()) {
                            Log.d(TAG, "GpsLocationListener.onLocationChanged(): Mock Location.");
                            if (mLocationResultListener != null) mLocationResultListener.onMockLocationChanged();
                            return;
                        }
                        mGpsLocation = location;
                        // Each new fix overwrites the last one, so the kept fix and its end time
                        // come from the most recent update.
                        mGPSLocationEndDate = Calendar.getInstance();
                        mGPSTerminalTime = mGPSLocationEndDate.getTimeInMillis();
                        Log.d(TAG, "GpsLocationListener.onLocationChanged(): mGPSLocationEndDate=" + TimeUtils.getTimeStringFlatHundredMillis(mGPSLocationEndDate.getTime().getTime()) +
                                " currentTime=" + TimeUtils.getTimeStringFlatHundredMillis(System.currentTimeMillis()));
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.d(TAG, "GpsLocationListener.onProviderDisabled()");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.d(TAG, "GpsLocationListener.onProviderEnabled()");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.d(TAG, "GpsLocationListener.onStatusChanged()");
                    }
                };
                // A minimum time of 0 and a minimum distance of 0 ask for every update, delivered
                // on the worker's looper.
                SystemServices.requestLocationUpdates(mContext, LocationManager.GPS_PROVIDER, 0L, 0.0F, mGpsLocationListener, mLocationLooper);
                GpsCounter.setGpsPositioning(true, mLogType);

                // The count rises as soon as GPS is requested, whether or not a fix ever arrives.
                GpsCounter.setAutoLogGpsCount(mContext, gpsCount + 1);
            }
            // The network provider is requested independently of the GPS decision, so both can run
            // at the same time.
            if (enableNetwork) {
                Log.d(TAG, "setRequestLocation(): Network request.");
                Log.d(TAG, "@@@ Network測位開始");

                mNetworkLocationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        Log.d(TAG, "NetworkLocationListener.onLocationChanged(): " + "thread name = " + Thread.currentThread().getName());
                        Log.d(TAG, "@@@ Network測位通知");
                        // Mock network fixes are dropped in the same way as mock GPS fixes.
                        if (CommonUtils.isAtLeastM() && location.isFromMockProvider()) {
                            Log.d(TAG, "NetworkLocationListener.onLocationChanged(): Mock Location.");
                            if (mLocationResultListener != null) mLocationResultListener.onMockLocationChanged();
                            return;
                        }
                        mNetworkLocation = location;
                        mNetworkLocationEndDate = Calendar.getInstance();
                        mNetworkTerminalTime = mNetworkLocationEndDate.getTimeInMillis();
                        Log.d(TAG, "NetworkLocationListener.onLocationChanged(): mNetworkLocationEndDate=" + TimeUtils.getTimeStringFlatHundredMillis(mNetworkLocationEndDate.getTime().getTime()) +
                                " currentTime=" + TimeUtils.getTimeStringFlatHundredMillis(System.currentTimeMillis()));
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                        Log.d(TAG, "NetworkLocationListener.onProviderDisabled()");
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                        Log.d(TAG, "NetworkLocationListener.onProviderEnabled()");
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                        Log.d(TAG, "NetworkLocationListener.onStatusChanged()");
                    }
                };
                // Uses the same zero time and distance thresholds and the worker's looper as the
                // GPS request.
                SystemServices.requestLocationUpdates(mContext, LocationManager.NETWORK_PROVIDER, 0L, 0.0F, mNetworkLocationListener, mLocationLooper);
            }
        }
    }

}
