/*
 * Collects the latest GNSS satellite status from the platform location service and turns it into a
 * list of signal strengths for GPS satellites only. The constructor starts a dedicated handler
 * thread that receives the status callbacks. start() registers the callback once fine-location
 * permission is granted and the GPS provider is enabled, and stop() unregisters it. The callback
 * and getGpsSatellites() share the most recent GnssStatus under the instance's monitor, so each
 * read walks a single snapshot from start to finish.
 */
package com.lanretix.android.klop2.common.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.lanretix.android.klop2.common.areaqualityinfo.data.GpsSatellite;
import com.lanretix.android.klop2.utils.Log;

import java.util.ArrayList;

/**
 * Retrieves GNSS satellite status through a GnssStatus callback.
 */
public class GnssUtils {
    private static final String TAG = "GnssUtils";
    /**
     * Looper owner for the status callbacks; it is started in the constructor so its looper exists
     * by the time start() asks for it.
     */
    private final HandlerThread mHandlerThread;
    private LocationManager mLocationManager;
    /**
     * Guarded by this; makes repeated start() calls no-ops while registered and lets stop() do
     * nothing when nothing was registered.
     */
    private boolean mIsCallbackRegistered;
    /**
     * Stays null until the first callback arrives. stop() does not clear it, so after stopping,
     * getGpsSatellites() keeps returning the last snapshot it received.
     */
    private GnssStatus mGnssStatus;

    private final GnssStatus.Callback mGnssStatusCallback = new GnssStatus.Callback() {
        /**
         * Notice onSatelliteStatusChanged()
         * @param status GNSS状態
         */
        @Override
        public void onSatelliteStatusChanged(GnssStatus status) {
            Log.d(TAG, "onSatelliteStatusChanged(): " + status.getSatelliteCount());
            // Pairs with the lock in getGpsSatellites() so the reference is never swapped while
            // the list is being built.
            synchronized (GnssUtils.this) {
                mGnssStatus = status;
            }
        }
    };

    public GnssUtils() {
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
    }

    /**
     * Start retrieving satellite status.
     * @param context Context object
     */
    @SuppressWarnings("JavadocReference")
    public void start(final Context context) {
        Log.d(TAG, "start(): isCallbackRegistered = " + mIsCallbackRegistered);
        synchronized (this) {
            if (!mIsCallbackRegistered) {
                // Without the permission it returns before registering and leaves the flag false,
                // so a later start() can try again.
                if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    Log.d(TAG, "start(): Permission denied.");
                    return;
                }
                mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // A missing service or a disabled GPS provider also returns unregistered, leaving
                // start() retryable.
                if (mLocationManager == null
                        || !mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    Log.d(TAG, "start(): GPS provider is disabled.");
                    return;
                }
                try {
                    // Callbacks are delivered on the background looper, not on the caller's
                    // thread.
                    mLocationManager.registerGnssStatusCallback(mGnssStatusCallback,
                            new Handler(mHandlerThread.getLooper()));
                    mIsCallbackRegistered = true;
                } catch (Exception e) {
                    Log.e(TAG, "start()", e);
                }
            }
        }
    }

    /**
     * Stop retrieving satellite status.
     */
    @SuppressWarnings("JavadocReference")
    @SuppressLint("MissingPermission")
    public void stop() {
        Log.d(TAG, "stop(): isCallbackRegistered = " + mIsCallbackRegistered);
        synchronized (this) {
            if (mIsCallbackRegistered) {
                // Unregisters whether or not the GPS provider is still enabled.
                if (mLocationManager != null) {
                    mLocationManager.unregisterGnssStatusCallback(mGnssStatusCallback);
                    // The flag is only cleared after an actual unregister, and mLocationManager is
                    // always set before a successful registration.
                    mIsCallbackRegistered = false;
                }
            }
        }
    }

    /**
     * It store satellite information.
     *
     * @return
     *  ArrayList<GpsSatellite> Satellite states
     */
    public ArrayList<com.lanretix.android.klop2.common.areaqualityinfo.data.GpsSatellite> getGpsSatellites() {
        synchronized (this) {
            ArrayList<com.lanretix.android.klop2.common.areaqualityinfo.data.GpsSatellite> list = new ArrayList<>();
            // Returns an empty list until a first status has been received.
            if (mGnssStatus != null) {
                int satelliteCount = mGnssStatus.getSatelliteCount();
                for (int i = 0; i < satelliteCount; i++) {
                    // Only GPS-constellation entries are kept, each reduced to its
                    // carrier-to-noise density; for example, a status listing 10 satellites of
                    // which 4 are GPS yields a list of 4.
                    if (mGnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS) {
                        GpsSatellite sat = new GpsSatellite(mGnssStatus.getCn0DbHz(i));
                        list.add(sat);
                    }
                }
            }
            Log.d(TAG, "getGpsSatellites(): list.size = " + list.size());
            return list;
        }
    }
}
