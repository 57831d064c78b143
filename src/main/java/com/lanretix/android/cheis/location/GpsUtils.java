/*
 * Does the same job as the GNSS tracker but through the older GpsStatus.Listener API. The listener
 * is not handed a status. On every event it fetches a fresh GpsStatus from LocationManager and
 * stamps the time, re-checking permission and the GPS provider first. start() and stop() add and
 * remove the listener with the same retry-by-flag logic. getGpsSatellites converts the stored
 * status into the shared satellite type.
 */
package com.lanretix.android.cheis.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.LocationManager;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.Log;

import java.util.ArrayList;

public class GpsUtils extends SatelliteUtils {
    private static final String LOG_TAG = "GpsUtils";

    private Context mContext;
    /**
     * Null until the first successful fetch. It is kept after stop(), so later reads return the
     * last status.
     */
    private GpsStatus mGpsStatus;
    private long mGpsStatusTime;
    /**
     * True only after addGpsStatusListener returned without an exception. It makes repeated
     * start() calls no-ops.
     */
    private boolean mIsListenerAdded;

    private GpsStatus.Listener mGpsStatusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            Log.d(LOG_TAG, "onGpsStatusChanged(): " + event);
            synchronized (GpsUtils.this) {
                // Permission and provider are checked again on each event because either can
                // change after start(). If a check fails or the fetch throws, the previous status
                // and time are kept.
                if (ContextCompatUtils.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        try {
                            // Passing null asks LocationManager for a new GpsStatus object rather
                            // than refilling an existing one.
                            mGpsStatus = locationManager.getGpsStatus(null);
                            mGpsStatusTime = System.currentTimeMillis();
                        } catch (Exception e) {
                            Log.e(LOG_TAG, "onGpsStatusChanged()", e);
                        }
                    }
                }
            }
        }
    };

    public GpsUtils(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public void start() {
        Log.d(LOG_TAG, "start()");
        synchronized (this) {
            // If the permission or provider check fails, the flag stays false and a later start()
            // tries again.
            if (!mIsListenerAdded) {
                if (ContextCompatUtils.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                    if (locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                        try {
                            locationManager.addGpsStatusListener(mGpsStatusListener);
                            mIsListenerAdded = true;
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
            if (mIsListenerAdded) {
                LocationManager locationManager = (LocationManager)mContext.getSystemService(Context.LOCATION_SERVICE);
                // If removal fails, the flag stays true and a later stop() retries.
                if (locationManager != null) {
                    try {
                        locationManager.removeGpsStatusListener(mGpsStatusListener);
                        mIsListenerAdded = false;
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
            if (mGpsStatus != null) {
                // Every satellite in the status is included, with no constellation filter, each
                // converted from its SNR.
                for (GpsSatellite satellite : mGpsStatus.getSatellites()) {
                    satellites.add(new SystemServices.GpsSatellite(satellite.getSnr()));
                }
            }
            Log.d(LOG_TAG, "getGpsSatellites(): " + satellites.size());
            return satellites;
        }
    }

    @Override
    public long getTime() {
        synchronized (this) {
            Log.d(LOG_TAG, "getTime(): " + mGpsStatusTime);
            // 0 means no status has been fetched since construction.
            return mGpsStatusTime;
        }
    }

}
