/*
 * Drives android.location.LocationManager for one provider, which the subclass picks through
 * getProviderString and getType. start registers a listener that drops mock fixes and passes the
 * rest, with getType(), to callbackResult on mLooper. stop unregisters that same listener, so
 * start must come first. getLast reads the cached fix once and replies on a fresh thread. All
 * three check the coarse-location permission and return -1 on any failure and 0 on success;
 * mListener is the state start and stop share.
 */
package com.lanretix.android.klop2.common.location.framework;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.lanretix.android.klop2.common.location.LocationWrapper;
import com.lanretix.android.klop2.utils.Log;

import java.util.Calendar;

/***
 * Call LocationManager: wrapper abstract class of location
 * It will start a thread to do.
 */
abstract public class LocationMgrWrapper extends LocationWrapper {
    /**
     * Listener registered by start and removed by stop; it is null before the first start and
     * after a successful stop.
     */
    private android.location.LocationListener mListener;

    /***
     * Constructor
     * @param looper
     */
    public LocationMgrWrapper(Looper looper) {
        super(looper);
    }

    /***
     * Start location
     * @param context
     * @return 0: success, other: failure
     */
    @Override
    protected int start(@NonNull Context context) {
        Log.d(TAG, "start()");

        // With a null service nothing is registered and mListener is left untouched, so the caller
        // gets -1 before any listener is built.
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e(TAG, "start() getting locationManager failed");
            return -1;
        }
        // The listener is built before the permission check, so mListener is replaced even when
        // start then returns -1.
        mListener = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "LocationListener.onLocationChanged(): thread name = " + Thread.currentThread().getName());
                // Fixes the platform flags as mock are dropped here, so the callback only ever
                // receives non-mock fixes.
                if (location.isFromMockProvider()) {
                    Log.d(TAG, "LocationListener.onLocationChanged(): Mock Location.");
                    return;
                }
                callbackResult(getType(), location, mCallback);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                // nop
                Log.d(TAG, "LocationListener.onStatusChanged()");
            }

            @Override
            public void onProviderEnabled(String provider) {
                // nop
                Log.d(TAG, "LocationListener.onProviderEnabled()");
            }

            @Override
            public void onProviderDisabled(String provider) {
                // nop
                Log.d(TAG, "LocationListener.onProviderDisabled()");
            }
        };

        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mStartDate = Calendar.getInstance();
            // set next start date even if requestLocationUpdates() throws exception.
            try {
                // Minimum time 0 and minimum distance 0 ask for every update the provider
                // produces; the listener methods run on mLooper's thread.
                locationManager.requestLocationUpdates(getProviderString(), 0, 0, mListener, mLooper);
            } catch (Exception ex) {
                Log.d(TAG, "start() locationManager.requestLocationUpdates exception:" + ex.getMessage());
                return -1;
            }
        } else {
            Log.d(TAG, "start() permission not allowed.");
            // With coarse location permission denied, start() registers nothing and returns
            // -1. stop() returns -1 in the same case.
            return -1;
        }
        return 0;
    }

    /***
     * Stop location
     * @param context
     * @return 0: success, other: failure
     */
    @Override
    protected int stop(@NonNull Context context) {
        Log.d(TAG, "stop()");

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e(TAG, "stop() getting locationManager failed");
            return -1;
        }

        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            try {
                // This must be the same listener object start registered; an
                // IllegalArgumentException from removeUpdates becomes -1 and leaves mListener
                // unchanged.
                locationManager.removeUpdates(mListener);
                mListener = null;
            } catch (IllegalArgumentException ex) {
                Log.d(TAG, "stop() locationManager.removeUpdates exception:" + ex.getMessage());
                return -1;
            }
        } else {
            Log.d(TAG, "stop() permission not allowed.");
            return -1;
        }
        return 0;
    }

    /***
     * Get last location
     * @param context
     * @param callback
     * @return 0: success, other: failure
     */
    @Override
    protected int getLast(@NonNull Context context, ResultCallback callback) {
        Log.d(TAG, "getLast()");

        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            Log.e(TAG, "getLast(): getting locationManager failed");
            return -1;
        }
        // Stamped before the permission check, so a denied or failing getLast still updates
        // mStartDate.
        mStartDate = Calendar.getInstance();
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location lc;
            try {
                // This is null when the provider has no cached fix, and the null is passed on to
                // callbackResult unchanged.
                lc = locationManager.getLastKnownLocation(getProviderString());
            } catch (Exception ex) {
                Log.d(TAG, "getLast(): locationManager.getLastKnownLocation exception:" + ex.getMessage());
                return -1;
            }
            int type;
            // Maps the live type code to the one-shot code: GPS (2) gives 128 and Network (1)
            // gives 256. PassiveLocation (4) takes the else branch, so getLast returns -1 for it
            // and the callback is never called.
            if (getType() == 2) {
                type = 128;
            } else if (getType() == 1) {
                type = 256;
            } else {
                Log.d(TAG, "getLast(): unknown type.");
                return -1;
            }

            /***
             * Spawn a thread to reply
             */
            Thread thr = new Thread(() -> {
                callbackResult(type, lc, callback);
            });
            // The reply runs on its own thread, so getLast can return 0 before the callback sees
            // the result, and the callback runs off the caller's thread.
            thr.start();

        } else {
            Log.d(TAG, "getLast(): permission not allowed.");
            return -1;
        }

        return 0;
    }

    /***
     * Get provider string
     * @return provider string
     */
    protected abstract String getProviderString();
}
