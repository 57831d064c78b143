package com.lanretix.android.klop2.common.location;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import com.lanretix.android.klop2.common.utils.TimeUtils;
import com.lanretix.android.klop2.utils.Log;

import java.util.Calendar;

/**
 * LocationWrapper
 * base class inherited per type Class is defined
 * first to base Class, methods are called in each type of subclass.<br>
 * <br>
 *  Control chart:<br>
 *
 * LocationWrapper(base class)
 * LocationWrapper.startLocationUpdates()
 *   ↓
 * start()(each type of subclass)
 *
 * ------------------------------------
 * LocationWrapper(base class)
 * LocationWrapper.stopLocationUpdates()
 *   ↓
 * stop()(each type of subclass)
 *
 * ------------------------------------
 * LocationWrapper(base class)
 * LocationWrapper.getLastLocation()
 *   ↓
 * getLast()(each type of subclass)
 */
public abstract class LocationWrapper {
    protected final String TAG;
    protected final Looper mLooper;
    protected Calendar mStartDate;
    protected ResultCallback mCallback;
    private boolean mIsRequesting = false;

    /**
     * Constructor
     */
    public LocationWrapper(Looper looper) {
        mLooper = looper;
        // getTagString() runs from the base constructor, before subclass fields are initialised.
        // Implementations must return a value that does not depend on their own instance fields.
        TAG = getTagString();
    }

    /**
     * start search location.
     *
     * @param context Context object
     * @param callback Callback
     *
     * @return 0 on success, otherwise failure.
     */
    public synchronized int startLocationUpdates(
            Context context, ResultCallback callback) {
        Log.d(TAG, "startLocationUpdates(): isRequesting=" + mIsRequesting);
        int ret = -1;
        // Only one request runs at a time. A second start while requesting returns -1 without
        // calling start().
        if (!mIsRequesting) {
            mIsRequesting = true;
            mCallback = callback;
            ret = start(context);
            // Rolls back, so a failed start leaves the wrapper idle and a later call can retry.
            if (ret != 0) {
                mIsRequesting = false;
                mCallback = null;
            }
        }
        return ret;
    }
    /**
     * stop search location.
     *
     * @param context Context object
     * @param callback Callback Must not be null
     *
     * @return 0 on success, otherwise failure.
     */
    public synchronized int stopLocationUpdates(
            Context context, ResultCallback callback) {
        Log.d(TAG, "stopLocationUpdates(): isRequesting=" + mIsRequesting);
        int ret = -1;

        // Only the callback instance that started the request can stop it. If stop() fails, the
        // wrapper stays requesting with the same callback.
        if (mIsRequesting && callback != null && callback == mCallback) {
            ret = stop(context);
            if (ret == 0) {
                mCallback = null;
                mIsRequesting = false;
            }
        }
        return ret;
    }

    /**
     * Retrieve the last measured location.
     *
     * @param context Context object
     * @param callback ResultCallback Must not be null
     * @return Result of the subclass's getLast().
     */
    public synchronized int getLastLocation(Context context, ResultCallback callback) {
        Log.d(TAG, "getLastLocation()");
        // Not gated by mIsRequesting, so this works whether or not updates are running.
        return getLast(context, callback);
    }

    /**
     * The flag status of data gathering per location type
     * @return boolean whether data is gathering (true: data gathering, false: not data gathering)
     */
    public boolean isRequesting() {
        return mIsRequesting;
    }

    protected void callbackResult(int result, Location location, ResultCallback callback) {
        if (callback == null) {
            Log.d(TAG, "callbackResult(): callback = null");
            return;
        }

        // A null location is passed on as null data, with the same result code.
        if (location == null) {
            callback.onResultCallback(result, null);
            return;
        }

        LocationData locationData = new LocationData();

        // The subclass decides the mode string from the location.
        locationData.locationMode = getLocationMode(location);
        locationData.hasAccuracy = location.hasAccuracy();
        locationData.accuracy = location.getAccuracy();
        locationData.hasAltitude = location.hasAltitude();
        locationData.altitude = location.getAltitude();
        locationData.hasBearing = location.hasBearing();
        locationData.bearing = location.getBearing();
        locationData.latitude = location.getLatitude();
        locationData.longitude = location.getLongitude();
        locationData.hasSpeed = location.hasSpeed();
        locationData.speed = location.getSpeed();
        locationData.time = location.getTime();
        // mStartDate must be set before any non-null location reaches this point, because it is
        // dereferenced here. startTime is when the measurement began; endTime is the moment of
        // this callback.
        locationData.startTime = TimeUtils.getTimeStringFlatHundredMillis(
                mStartDate.getTime().getTime());
        locationData.endTime = TimeUtils.getTimeStringFlatHundredMillis(
                Calendar.getInstance().getTime().getTime());
        callback.onResultCallback(result, locationData);
    }

    /**
     * start location search
     */
    protected abstract int start(Context context);

    /**
     * stop location search
     */
    @SuppressWarnings("BooleanMethodIsAlwaysInverted")
    protected abstract int stop(Context context);

    /**
     * Retrieve the last Location
     */
    protected abstract int getLast(Context context, ResultCallback callback);

    /**
     * Determine the mode.
     */
    protected abstract String getLocationMode(Location location);

    /**
     * Retrieve tag of inheritance class.
     */
    protected abstract String getTagString();

    /**
     * Retrieve type of search location
     */
    protected abstract int getType();

    /**
     * Callback for search result notification.
     */
    public interface ResultCallback {
        /**
         * ResultCallback internal Class
         * @param result result code
         * @param locationData location data, may be null
         */
        void onResultCallback(int result, LocationData locationData);
    }
}
