/*
 * Dispatches location requests to a fixed set of provider wrappers chosen by a bit mask, and fans
 * their results out to registered listeners. The wrappers and a handler are created once for the
 * whole process on a dedicated looper thread, and the first constructor blocks until all of them
 * exist. startMeasureLocation posts each selected wrapper's start to that thread, waiting up to
 * one second per wrapper. If any start succeeds, the listener is recorded together with the union
 * of its requested types. Every wrapper reports into one shared ResultCallback, which forwards
 * each result to all recorded listeners whatever types they asked for. stopMeasureLocation stops
 * wrappers and drops a listener once none of its types map to a wrapper, while getLastLocation
 * reports straight to the given callback.
 */
package com.lanretix.android.klop2.common.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import com.lanretix.android.klop2.common.location.framework.GpsLocation;
import com.lanretix.android.klop2.common.location.framework.NetworkLocation;
import com.lanretix.android.klop2.common.location.framework.PassiveLocation;
import com.lanretix.android.klop2.common.location.gms.GmsBalance;
import com.lanretix.android.klop2.common.location.gms.GmsHighQuality;
import com.lanretix.android.klop2.common.location.gms.GmsLowPower;
import com.lanretix.android.klop2.common.location.gms.GmsNoPower;
import com.lanretix.android.klop2.common.utils.StoppableThread;
import com.lanretix.android.klop2.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * LocationMeasurer.
 * call LocationWrapper class's methods for classification process by LOCATION_TYPE.
 */
public class LocationMeasurer {
    // Location provider bit-mask definition
    public static final int LOCATION_TYPE_NETWORK =  1;
    public static final int LOCATION_TYPE_GPS =      2;
    public static final int LOCATION_TYPE_PASSIVE =  4;

    // Location provider bit-mask definition
    public static final int LOCATION_TYPE_GMS_HIGH       = 8;
    public static final int LOCATION_TYPE_GMS_BALANCE    = 16;
    public static final int LOCATION_TYPE_GMS_LOW        = 32;
    public static final int LOCATION_TYPE_GMS_NO_POWER   = 64;

    // Last location types
    public static final int LOCATION_TYPE_LAST_GPS         = 128;
    public static final int LOCATION_TYPE_LAST_NETWORK     = 256;
    public static final int LOCATION_TYPE_GMS_LAST = 512;

    // GMS mode
    public static final String FUSED_MODE = "Fused";

    // Framework mode
    public static final String GPS_MODE = "GPS";
    public static final String WIFI_MODE = "Wi-Fi";
    public static final String NETWORK_MODE = "Network";

    private final String TAG = "LocationMeasurer";
    /**
     * Shared by every instance and created by the first constructor; the static wrapper fields
     * below are assigned from its run().
     */
    private static LocationMeasurerThread sThread;
    private static GpsLocation sGpsLocation;
    private static NetworkLocation sNetworkLocation;
    private static PassiveLocation sPassiveLocation;
    private static GmsHighQuality sGmsHighQuality;
    private static GmsBalance sGmsBalance;
    private static GmsLowPower sGmsLowPower;
    private static GmsNoPower sGmsNoPower;
    private final Context mContext;
    /** List of callback */
    private final List<LocationResultCallback> mCallbacks = new CopyOnWriteArrayList<>();
    /** Location types started by each callback */
    private final Map<LocationResultCallback, Integer> mCallbackTypes = new HashMap<>();

    /** ResultCallback */
    private final LocationWrapper.ResultCallback mResultCallback = (result, locationData) -> {
                // Iterates a copy, so listeners added or removed during a notification do not
                // affect the current round.
                final List<LocationResultCallback> callbacks = new ArrayList<>(mCallbacks);
                for (LocationResultCallback callback : callbacks) {
                    // A null listener can reach the list, because startMeasureLocation() does not
                    // check for it and HashMap accepts a null key; it is skipped here.
                    if (callback != null) {
                        callback.noticeLocation(result, locationData);
                    } else {
                        Log.d(TAG, "ResultCallback.onResultCallback(): callback is null.");
                    }
                }
            };

    /**
     * Constructor
     * @param context Context object
     */
    public LocationMeasurer(Context context) {
        Log.d(TAG, "LocationMeasurer()");
        mContext = context;

        // Only the first instance starts the thread; later instances reuse the static wrappers.
        if (sThread == null) {
            // generate thread on the first time.
            sThread = new LocationMeasurerThread();
            sThread.start();
            // wait for creating from thread.
            synchronized (this) {
                // Nothing calls notify on this new instance, so wait(5) simply polls every 5 ms
                // until run() has assigned all seven wrappers and the handler. Interrupts are
                // swallowed, so the wait continues regardless.
                while (sGpsLocation == null
                        || sNetworkLocation == null
                        || sPassiveLocation == null
                        || sGmsHighQuality == null
                        || sGmsBalance == null
                        || sGmsLowPower == null
                        || sGmsNoPower == null
                        || sThread.mHandler == null) {
                    // non-busy wait code
                    try {
                        wait(5);
                    } catch (InterruptedException e) {
                        // ignore InterruptedException
                    }
                }
            }
        }
    }

    /**
     * Start retrieving location data.
     * @param type Type of location of the search to start
     * @param callback Callback Must not be null
     * @return Start result is returned as follows.<br>
     *        <br>
     *        - Successful start: 0<br>
     *        - All failed or no valid type: -1<br>
     */
    public int startMeasureLocation(int type, LocationResultCallback callback) {
        // A mask with no recognised bits gives an empty list, and the method returns -1 without
        // recording the listener.
        List<LocationWrapper> locationWrapperList = getLocationInstances(type);
        boolean isFail = true;
        Log.d(TAG, "startMeasureLocation(): type = " + type);

        int locationWrapperListSize = locationWrapperList.size();
        if (locationWrapperListSize > 0) {
            for(int i = 0; i < locationWrapperListSize; i++){
                // Each wrapper is started with the shared mResultCallback, not the caller's
                // listener. A wrapper that is already requesting counts as a failure here, because
                // startLocationCommon() skips the start and returns -1.
                int ret = startLocationCommon(locationWrapperList.get(i), mResultCallback);
                if (ret != 0) {
                    Log.d(TAG, "startMeasureLocation(): startLocationCommon() failed. location wrapper = "
                            + locationWrapperList.get(i).getTagString());
                } else {
                    // One successful wrapper is enough for the whole call to succeed.
                    isFail = false;
                }
            }
            final boolean isTrue = isFail;
            if (!isTrue) {
                // start is successful
                synchronized (mCallbackTypes) {
                    Integer types = mCallbackTypes.get(callback);
                    if (types == null) {
                        mCallbacks.add(callback);
                        types = 0;
                    }
                    // The full requested mask is stored, including bits whose wrappers failed to
                    // start. Example: a listener that starts type 2 and then type 8 is added on
                    // the first call with 2, then updated to 2|8 = 10.
                    mCallbackTypes.put(callback, types | type);
                }
                return 0;
            }
            Log.d(TAG, "startMeasureLocation(): startLocationCommon() all failed.");
        }
        return -1;
    }

    /**
     * Stop retrieving of location data.
     * @param type Type of location of the search to stop
     * @param callback Callback
     * @return Stop result is returned as follows.<br>
     *         <br>
     *         - Successful stop: 0<br>
     *         - Failed: -1<br>
     */
    public int stopMeasureLocation(int type, LocationResultCallback callback) {
        List<LocationWrapper> locationWrapperList = getLocationInstances(type);
        boolean isFail = true;

        Log.d(TAG, "stopMeasureLocation()");
        if (sThread == null) {
            Log.e(TAG, "stopMeasureLocation(): measurement location is already stopped.");
            return -1;
        }

        int locationWrapperListSize = locationWrapperList.size();
        if (locationWrapperListSize > 0) {
            // Only a listener recorded by a successful start may stop anything.
            if (mCallbacks.contains(callback)) {
                for (int i = 0; i < locationWrapperListSize; i++) {
                    // Unlike start, this runs on the caller's thread. The wrapper stops only if
                    // its stored callback is this instance's mResultCallback, so a wrapper started
                    // by another LocationMeasurer reports failure. A stopped wrapper stops
                    // delivering to every listener of this instance, not just this one.
                    int ret = locationWrapperList.get(i)
                            .stopLocationUpdates(mContext, mResultCallback);
                    if (ret != 0) {
                        Log.d(TAG, "stopMeasureLocation(): stopLocationUpdates() failed. location wrapper = "
                                + locationWrapperList.get(i).getTagString());
                    } else {
                        isFail = false;
                    }
                }
                final boolean isTrue = isFail;
                if (!isTrue) {
                    // stop is successful
                    synchronized (mCallbackTypes) {
                        Integer types = mCallbackTypes.get(callback);
                        // Example: with a stored mask of 10 (8|2), stopping type 2 leaves 8, which
                        // still maps to a wrapper, so the listener stays with mask 8. Stopping 8
                        // next leaves 0, which maps to no wrapper, so the listener is removed.
                        // Bits with no wrapper, such as 128, never keep a listener alive.
                        int remaining = (types == null ? 0 : types) & ~type;
                        if (getLocationInstances(remaining).isEmpty()) {
                            mCallbacks.remove(callback);
                            mCallbackTypes.remove(callback);
                        } else {
                            mCallbackTypes.put(callback, remaining);
                        }
                    }
                    return 0;
                }
                Log.d(TAG, "stopMeasureLocation(): stopLocationUpdates() all failed.");
            }
        }
        return -1;
    }

    /**
     * Retrieve the last measured location.
     * @param type Type of location of the search to start
     * @param callback ResultCallback Must not be null
     * @return Result is returned as follows.<br>
     *  <br>
     *  - Successful acquisition: 0<br>
     *  - All failed or no valid type: -1<br>
     */
    public int getLastLocation(int type, LocationResultCallback callback) {
        List<LocationWrapper> locationWrapperList = getLocationInstances(type);
        boolean isFail = true;
        Log.d(TAG, "getLastLocation()");

        for (LocationWrapper locationWrapper : locationWrapperList) {
            // A null callback fails here when the method reference is created. Results go only to
            // this callback, and nothing is recorded in the listener list.
            int ret = locationWrapper.getLastLocation(mContext, callback::noticeLocation);
            if (ret != 0) {
                Log.d(TAG, "getLastLocation(): locationWrapper.getLastLocation() failed. location wrapper = "
                        + locationWrapper.getTagString());
            } else {
                isFail = false;
            }
        }

        final boolean isTrue = isFail;
        if (isTrue) {
            Log.d(TAG, "getLastLocation(): locationWrapper.getLastLocation() all failed.");
        }

        // Also -1 when the mask selects no wrapper, because isFail is never cleared.
        return isTrue ? -1 : 0;
    }

    /**
     * start to acquisition location common
     * @param locationWrapper LocationWrapper
     * @param callback ResultCallback
     * @return Result is returned as follows.<br>
     *  <br>
     *  - Successful start: 0<br>
     *  - Start failed: -1<br>
     */
    private int startLocationCommon(LocationWrapper locationWrapper, LocationWrapper.ResultCallback callback) {
        Log.d(TAG, "startLocationCommon(): Start");
        // ret is written by the handler thread and finalRet by the caller; locking on ret makes
        // the caller's return value agree with whether the wrapper is left running.
        final AtomicInteger ret = new AtomicInteger(-1);
        final AtomicInteger finalRet = new AtomicInteger(0);
        final CountDownLatch latch = new CountDownLatch(1);
        sThread.mHandler.post(() -> {
            // If the caller has already timed out before this task runs, the start is skipped
            // entirely.
            if (locationWrapper.isRequesting() || finalRet.get() == -1) {
                // do nothing
            } else {
                // do startLocationUpdates()
                final int startRet = locationWrapper.startLocationUpdates(mContext, callback);
                final boolean gaveUp;
                synchronized (ret) {
                    ret.set(startRet);
                    gaveUp = finalRet.get() == -1;
                }
                // If the caller gave up after the start succeeded, it has already returned -1, so
                // the wrapper is stopped again rather than left running unreported.
                if (ret.get() == 0) {
                    // the caller already gave up waiting, so undo the start
                    if (gaveUp) {
                        // do stopLocationUpdates()
                        Log.d(TAG, "startLocationCommon(): stopLocationUpdates()");
                        int stopRet = locationWrapper.stopLocationUpdates(mContext, callback);
                        if (stopRet == -1) {
                            Log.d(TAG, "startLocationCommon(): stopLocationUpdates() failed. location wrapper = "
                                    + locationWrapper.getTagString());
                        }
                    }
                }
            }
            // Counted down on every path, including the skipped start, so the caller is never held
            // for the full timeout without need.
            latch.countDown();
        });
        try {
            // The await result is ignored: a timeout and an interrupt are both handled by reading
            // ret below, which is still -1 if the start has not finished.
            latch.await(1, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.d(TAG, "startLocationCommon(): exception = " + e.getMessage());
        }

        // publish the result seen so far to the handler thread
        synchronized (ret) {
            // Either the handler's set of ret happens first, and the caller returns its value, or
            // this publish happens first, and the handler sees -1 and undoes its start. Example: a
            // start that finishes after 1.2 s still returns 0 on the handler thread, but the
            // caller has returned -1 and the wrapper is stopped.
            finalRet.set(ret.get());
        }

        Log.d(TAG, "startLocationCommon(): End. ret = " + finalRet.get());
        return finalRet.get();
    }

    /**
     * Retrieve the location wrapper instances for the given type
     * @param type Type of location of the search to start
     * @return instance list of LocationWrapper
     */
    private List<LocationWrapper> getLocationInstances(int type) {
        final List<LocationWrapper> locationWrapperList = new ArrayList<>();
        if ((type & LOCATION_TYPE_GMS_HIGH) == LOCATION_TYPE_GMS_HIGH) {
            locationWrapperList.add(sGmsHighQuality);
        }
        if ((type & LOCATION_TYPE_GMS_BALANCE) == LOCATION_TYPE_GMS_BALANCE) {
            locationWrapperList.add(sGmsBalance);
        }
        if ((type & LOCATION_TYPE_GMS_LOW) == LOCATION_TYPE_GMS_LOW) {
            locationWrapperList.add(sGmsLowPower);
        }
        if ((type & LOCATION_TYPE_GMS_NO_POWER) == LOCATION_TYPE_GMS_NO_POWER) {
            locationWrapperList.add(sGmsNoPower);
        }
        if ((type & LOCATION_TYPE_NETWORK) == LOCATION_TYPE_NETWORK) {
            locationWrapperList.add(sNetworkLocation);
        }
        if ((type & LOCATION_TYPE_GPS) == LOCATION_TYPE_GPS) {
            locationWrapperList.add(sGpsLocation);
        }
        if ((type & LOCATION_TYPE_PASSIVE) == LOCATION_TYPE_PASSIVE) {
            locationWrapperList.add(sPassiveLocation);
        }
        return locationWrapperList;
    }

    /**
     * Thread Class for retrieving location
     */
    private static class LocationMeasurerThread extends StoppableThread {

        private static final String TAG = "LocationMeasurerThread";
        private Looper mLocationLooper;
        private Handler mHandler;

        /**
         * run
         */
        @Override
        public void run() {
            Log.d(TAG, "run()");
            // prepare() must run before myLooper() so that this thread has a looper for the
            // wrappers and the handler to share.
            Looper.prepare();
            mLocationLooper = Looper.myLooper();
            sGpsLocation = new GpsLocation(mLocationLooper);
            sNetworkLocation = new NetworkLocation(mLocationLooper);
            sPassiveLocation = new PassiveLocation(mLocationLooper);
            sGmsHighQuality = new GmsHighQuality(mLocationLooper);
            sGmsBalance = new GmsBalance(mLocationLooper);
            sGmsLowPower = new GmsLowPower(mLocationLooper);
            sGmsNoPower = new GmsNoPower(mLocationLooper);
            // An async handler, so posted start tasks are not held back by synchronization
            // barriers on this looper.
            mHandler = HandlerCompat.createAsync(mLocationLooper);
            // Blocks, processing posted tasks and wrapper callbacks, until the looper is quit.
            Looper.loop();
        }

        /**
         * forceStop
         */
        @Override
        public void forceStop() {
            Log.d(TAG, "forceStop()");
            // Quitting makes loop() return so run() ends. The fields are then cleared here, while
            // sThread and the static wrappers keep their references.
            mLocationLooper.quit();
            super.forceStop();
            mLocationLooper = null;
            mHandler = null;
        }
    }

    /**
     * Callback for search result notification.
     */
    public interface LocationResultCallback {
        /**
         * LocationResultCallback internal Class
         * @param result result code
         * @param location location data, may be null
         */
        void noticeLocation(int result, LocationData location);
    }
}
