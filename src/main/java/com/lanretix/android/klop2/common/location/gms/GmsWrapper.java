/*
 * Drives the Google Play services fused location client; subclasses supply the LocationRequest and
 * the type code. start builds a LocationCallback that sends the newest fix of each batch to
 * callbackResult on mLooper, creates the client if needed and requests updates. stop removes that
 * callback and discards both objects, so the next start or getLast creates a fresh client. getLast
 * asks the client for its cached fix, returns 0 at once and reports the outcome later with type
 * 512. Only start checks the coarse-location permission.
 */
package com.lanretix.android.klop2.common.location.gms;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanretix.android.klop2.common.location.LocationWrapper;
import com.lanretix.android.klop2.utils.Log;

import java.util.Calendar;
import java.util.List;

/***
 * Call FusedLocationProviderClient: wrapper abstract class of location
 */
abstract public class GmsWrapper extends LocationWrapper {
    /**
     * Created lazily by start or getLast and set to null by stop; stop returns -1 while it is
     * null.
     */
    private FusedLocationProviderClient mLocationProviderClient;
    /**
     * Replaced on every start and cleared by stop; removeLocationUpdates needs this same object to
     * unregister.
     */
    private LocationCallback mLocationCallback;

    /***
     * Constructor
     * @param looper
     */
    public GmsWrapper(Looper looper) {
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
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                Log.d(TAG, "LocationCallback.onLocationResult(): thread name = " + Thread.currentThread().getName());
                // A null result is ignored, so callbackResult is never called without a batch.
                if (locationResult == null) {
                    Log.d(TAG, "LocationCallback.onLocationResult() locationResult null");
                    return;
                }
                List<Location> locations = locationResult.getLocations();
                // A batch may hold several fixes, and only the most recent one from
                // getLastLocation() is forwarded. With three fixes in one batch, the first two are
                // dropped.
                if (locations.size() > 0) {
                    /***
                     * Send back the location
                     */
                    Location location = locationResult.getLastLocation();
                    callbackResult(getType(), location, mCallback);
                    return;
                } else {
                    Log.d(TAG, "LocationCallback.onLocationResult() locationResult size=0");
                }
            }
        };
        // The client is reused across calls; only stop clears it.
        if (mLocationProviderClient == null) {
            /***
             * Initialize Fused Location Provider Client
             */
            mLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            /***
             * Specify LocationRequest to fit into the need
             */
            mStartDate = Calendar.getInstance();
            // mStartDate is stamped before the request is built, so a null request still updates
            // it while start returns -1.
            LocationRequest locationRequest = createLocationRequest();
            if (locationRequest == null) {
                Log.e(TAG, "start(): createLocationRequest() returned null.");
                return -1;
            }
            /***
             * Start to get location
             */
            mLocationProviderClient.requestLocationUpdates(locationRequest, mLocationCallback, mLooper);
            // The Task returned by requestLocationUpdates is not observed, so 0 means the request
            // was made, not that updates are confirmed.
            Log.d(TAG, "start(): fusedLocationProviderClient.requestLocationUpdates() call");
        } else {
            Log.d(TAG, "start(): permission not allowed.");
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
        if (mLocationProviderClient == null) {
            Log.e(TAG, "stop(): LocationProviderClient not exist.");
            return -1;
        }

        /***
         * Stop location updates
         */
        if (mLocationCallback != null) {
            // With no callback there is nothing to unregister, but the client is still released
            // and stop returns 0; no permission check is made here.
            mLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }
        mLocationCallback = null;
        mLocationProviderClient = null;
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
        if (mLocationProviderClient == null) {
            /***
             * Initialize Fused Location Provider Client
             */
            mLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
        }
        mStartDate = Calendar.getInstance();
        /***
         * Get last known location
         */
        mLocationProviderClient.getLastLocation().addOnSuccessListener(location -> {
            Log.d(TAG, "getLast(): getLastLocation.onSuccess()");
            // Success can still carry a null location when the client has no cached fix. Failure
            // also reports type 512, with an explicit null, so the callback cannot tell the two
            // cases apart by their arguments.
            callbackResult(512, location, callback);
        }).addOnFailureListener(e -> {
            Log.e(TAG, "getLast(): getLastLocation.onFailure(): " + e);
            callbackResult(512, null, callback);
        });
        /***
         * Make a note that permission issue will not be checked.
         */
        return 0;
    }

    /***
     * Get type for the location
     * @param lc location-related object
     * @return description
     */
    @NonNull
    @Override
    protected String getLocationMode(Location lc) {
        /***
         * Look up the Provider value from with location.
         */
        switch (lc.getProvider()) {
            case GPS_PROVIDER:
                return "GPS";
            // "fused" is matched as a literal string, while the GPS and network names come from
            // the LocationManager constants.
            case "fused":
                return "Fused";
            case NETWORK_PROVIDER:
            /***
             * Look up the Extras value from with location.
             */
            Bundle extras = lc.getExtras();
            // Only networkLocationType equal to "wifi" yields "Wi-Fi"; another value, a missing
            // key or missing extras give "Network".
            if (extras != null) {
                String lt = extras.getString("networkLocationType");
                if (lt != null) {
                    if (lt.equals("wifi")) {
                        return "Wi-Fi";
                    } else {
                        return "Network";
                    }
                } else {
                    return "Network";
                }
            } else {
                return "Network";
            }
            // Unknown provider names are passed through unchanged and used as the label.
            default:
                // It usually should not happen.
                return lc.getProvider();
        }
    }

    /***
     * Create location request
     * @return null: failure, other: success
     */
    @Nullable
    abstract protected LocationRequest createLocationRequest();
}
