/*
 * Registers a PASSIVE-provider listener on the main looper and filters each fix before forwarding
 * it through callback. A fix needs success, a non-null location and canLocate, then an in-range
 * position, no implausible jump from the stored KlopLocation, and at least mDistanceMoveCheck from
 * it. Both positioning hooks return true without doing anything.
 */
package com.lanretix.android.klop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/**
 * PASSIVEプロバイダのモニタ。<br>
 * 他アプリ・他の測位が得た位置情報を受け取り、移動していればリスナーへ通知する（自らは測位しない）。
 */
class TrackingPassive extends TrackingBase {
    private static final String TAG = "TrackingPassive";
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;

    TrackingPassive(Context context, Parameter param) {
        super(context, param);
        Log.v(TAG, "TrackingPassive()");
    }

    @SuppressLint("MissingPermission")
    @Override
    boolean start(Context context) {
        Log.v(TAG, "start()");
        if (!PermissionUtil.isLocatPermissionState(context)) {
            Log.d(TAG, "位置情報の権限がないのでPASSIVEモニタしない");
            return false;
        }
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // getProvider gives null when the device has no passive provider; a missing manager or
        // provider ends start with false and nothing registered.
        if (mLocationManager == null || mLocationManager.getProvider(LocationManager.PASSIVE_PROVIDER) == null) {
            Log.d(TAG, "PASSIVEプロバイダがない");
            return false;
        }
        mLocationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "onLocationChanged() PASSIVE " + location);
                onLocationChangedPassive(context, Positioning.RESULT_SUCCESS, LocationUtil.getLocType(location),
                        new KlopLocation(context, location));
            }
        };
        // Minimum time is mParam.mPassiveInterval and minimum distance 0, so only time throttles
        // updates; callbacks run on the main thread.
        mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, mParam.mPassiveInterval, 0,
                mLocationListener, Looper.getMainLooper());
        return true;
    }

    @Override
    void stop(Context context) {
        Log.v(TAG, "stop()");
        // The guard lets stop run even when start failed or never ran.
        if (mLocationManager != null && mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mLocationListener = null;
    }

    /**
     * PASSIVEで位置情報を受け取った。<br>
     * トークンが有効で、日本国内かつ前回位置から移動している位置情報だけをリスナーへ通知する。
     */
    protected void onLocationChangedPassive(Context context, int result, String locType, KlopLocation loc) {
        Log.v(TAG, "onLocationChangedPassive() locType=" + locType);
        if (result != Positioning.RESULT_SUCCESS || loc == null || !canLocate(context)) {
            return;
        }
        if (!LocationUtil.isEffectiveRange(loc)) {
            Log.d(TAG, "日本国外の位置情報は保存しない");
            return;
        }
        KlopLocation preKloc = KlopLocation.get(context);
        if (LocationUtil.isLongJump(preKloc, loc, locType)) {
            Log.d(TAG, "前回位置から移動が速すぎるので無視");
            return;
        }
        // With no stored location every passing fix is forwarded. Example: with mDistanceMoveCheck
        // at 100, a distance of 80 is dropped and a distance of 100 is forwarded.
        if (preKloc != null && LocationUtil.getDistance(preKloc, loc) < mParam.mDistanceMoveCheck) {
            Log.d(TAG, "あまり移動していないので履歴に記録しない");
            return;
        }
        callback(context, loc);
    }

    @Override
    boolean positioningPost1(Context context, KlopLocation position) {
        return true;
    }

    @Override
    boolean positioningPost2(Context context, KlopLocation position) {
        return true;
    }
}
