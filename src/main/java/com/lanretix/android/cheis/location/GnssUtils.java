/*
 * Keeps the latest GNSS satellite snapshot so callers can poll the GPS satellites and the time the
 * snapshot arrived. start() registers a GnssStatus callback on the main looper, but only with
 * fine-location permission and an enabled GPS provider. The callback stores the snapshot and its
 * time under this object's monitor. The getters read under the same monitor, so they never see one
 * without the other. stop() unregisters the callback but leaves the last snapshot in place.
 */
package com.lanretix.android.cheis.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;

public class GnssUtils extends SatelliteUtils {
    private static final String LOG_TAG = "GnssUtils";

    private Context mContext;
    /**
     * Null until the first callback. It is not cleared by stop(), so the getters keep returning
     * the last snapshot afterwards.
     */
    private GnssStatus mGnssStatus;
    /**
     * Wall-clock milliseconds when mGnssStatus was stored, or 0 before any callback.
     */
    private long mGnssStatusTime;
    /**
     * True only after registration returned without an exception. It makes repeated start() calls
     * no-ops.
     */
    private boolean mIsCallbackRegistered;

    private GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            Log.d(LOG_TAG, "onSatelliteStatusChanged(): " + status.getSatelliteCount());
            // Locks the outer instance, the same monitor start(), stop() and the getters use, so
            // the status and its time change together.
            synchronized (GnssUtils.this) {
                mGnssStatus = status;
                mGnssStatusTime = System.currentTimeMillis();
            }
        }
    };

    public GnssUtils(Context context) {
        // Keeps the application context, so this object does not hold on to a caller's Activity or
        // Service context.
        mContext = context.getApplicationContext();
    }

    @Override
    public void start() {
        Log.d(LOG_TAG, "start()");
        synchronized (this) {
            // If the permission or provider check fails, the flag stays false and a later start()
            // tries again.
            if (!mIsCallbackRegistered) {
                if (ContextCompatUtils.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        try {
                            // The main-looper Handler makes callbacks arrive on the main thread,
                            // whichever thread called start().
                            locationManager.registerGnssStatusCallback(mGnssStatusCallback, new Handler(Looper.getMainLooper()));
                            mIsCallbackRegistered = true;
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "start()", e);
                        }
                    } else {
                        Log.d(LOG_TAG, "start(): GPS provider is disabled.");
                    }
                } else {
                    Log.d(LOG_TAG, "start(): Permission denied.");
                }
            }
        }
    }

    @Override
    public void stop() {
        Log.d(LOG_TAG, "stop()");
        synchronized (this) {
            if (mIsCallbackRegistered) {
                LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                // Unregistering happens whatever the GPS provider state. If it fails, the flag
                // stays true and a later stop() tries again.
                if (locationManager != null) {
                    try {
                        locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                        mIsCallbackRegistered = false;
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "stop()", e);
                    }
                }
            }
        }
    }

    @Override
    public ArrayList<SystemServices.GpsSatellite> getGpsSatellites() {
        synchronized (this) {
            ArrayList<SystemServices.GpsSatellite> satellites = new ArrayList<>();
            if (mGnssStatus != null) {
                // Only GPS-constellation entries are kept, each converted from its C/N0 value. For
                // example, a status with 3 GPS and 2 GLONASS satellites yields a list of size 3.
                for (int i = 0; i < mGnssStatus.getSatelliteCount(); i++) {
                    if (mGnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS) {
                        satellites.add(new SystemServices.GpsSatellite(mGnssStatus.getCn0DbHz(i)));
                    }
                }
            }
            Log.d(LOG_TAG, "getGpsSatellites(): " + satellites.size());
            return satellites;
        }
    }

    @Override
    public long getTime() {
        synchronized (this) {
            Log.d(LOG_TAG, "getTime(): " + mGnssStatusTime);
            // 0 means no callback has arrived since construction.
            return mGnssStatusTime;
        }
    }

}
