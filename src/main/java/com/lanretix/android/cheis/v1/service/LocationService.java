/*
 * Runs a started Android service that turns four location sources on or off (GPS fixes, network
 * fixes, passive fixes and GNSS satellite status) and forwards every fix or satellite status
 * through InterCheckerCommunication. onStartCommand turns each boolean extra of the start intent
 * into a three-way Boolean, where null means "leave as is", and passes all four to
 * requestOrRemoveLocationUpdates. That method is the one place that registers or unregisters
 * listeners, saves the passive and GNSS running flags in shared preferences, and schedules a
 * delayed stop message for each source it starts. The main-looper handler receives those messages
 * and switches off just that source. When no source is left the service stops itself, and
 * onDestroy cancels pending timeouts and switches everything off.
 */
package com.lanretix.android.cheis.v1.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanretix.android.cheis.compat.ContextCompatUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.v1.interwork.InterCheckerCommunication;

public class LocationService extends Service {

    private static final String LOG_TAG = "LocationService";

    /**
     * Whether these extras are present matters as much as their value: an absent extra leaves that
     * source alone, while a present false stops it.
     */
    public static final String INTENT_EXTRA_REQUEST_GPS_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_GPS_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_NETWORK_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_NETWORK_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_PASSIVE_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_PASSIVE_LOCATION";
    public static final String INTENT_EXTRA_REQUEST_GNSS = "com.lanretix.android.cheis.extra.REQUEST_GNSS";

    /**
     * Handler message codes, one per source. The same code is used to schedule a timeout and to
     * cancel it, so each source has at most one pending stop.
     */
    private static final int MESSAGE_STOP_GPS_LOCATION = 1;
    private static final int MESSAGE_STOP_NETWORK_LOCATION = 2;
    private static final int MESSAGE_STOP_PASSIVE_LOCATION = 3;
    private static final int MESSAGE_STOP_GNSS = 4;
    /**
     * 90000000 ms is 25 hours; the passive timeout below has the same length.
     */
    private static final long FORCE_STOP_GNSS_TIME_MILLIS = 90000000L;
    /**
     * 1000000 ms is 1000 seconds, about 16.7 minutes; the GPS timeout below has the same length.
     */
    private static final long FORCE_STOP_NETWORK_LOCATION_TIME_MILLIS = 1000000L;
    private static final long FORCE_STOP_GPS_LOCATION_TIME_MILLIS = 1000000L;
    private static final long FORCE_STOP_PASSIVE_LOCATION_TIME_MILLIS = 90000000L;

    /**
     * Each field is non-null exactly while its source is registered. The null checks both prevent
     * a second registration and decide when the service stops itself.
     */
    private CommonLocationListener mGpsLocationListener;
    private CommonLocationListener mNetworkLocationListener;
    private CommonLocationListener mPassiveLocationListener;
    private GnssStatusCallback mGnssStatusCallback;

    /**
     * Runs on the main looper and is also given to registerGnssStatusCallback, so satellite status
     * is delivered on the main thread too. Each timeout message passes false for its own source
     * and null for the other three, so only that source is stopped. Returning true marks the
     * message as handled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> {
        Log.d(LOG_TAG, "handleMessage(): " + msg.what);

        switch (msg.what) {
            case MESSAGE_STOP_GNSS:
                requestOrRemoveLocationUpdates(null, null, null, false);
                break;

            case MESSAGE_STOP_PASSIVE_LOCATION:
                requestOrRemoveLocationUpdates(null, null, false, null);
                break;

            case MESSAGE_STOP_NETWORK_LOCATION:
                requestOrRemoveLocationUpdates(null, false, null, null);
                break;

            case MESSAGE_STOP_GPS_LOCATION:
                requestOrRemoveLocationUpdates(false, null, null, null);
                break;
        }

        return true;
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Log is initialised here, before the first log call of this service.
        Log.init(this);

        Log.d(LOG_TAG, "onStartCommand(): " + intent + ", " + flags + ", " + startId);

        // When location is unavailable, the else branch clears the saved passive and GNSS flags
        // and stops the service without touching any listener.
        if (CommonUtils.isLocationServiceAvailable(this)) {
            // A null intent or a missing extra gives null, so GPS is left as it is; an intent
            // carrying only the GPS extra set to true yields (true, null, ...) for the GPS and
            // network arguments.
            Boolean requestGpsLocation =
                intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_GPS_LOCATION)
                ? Boolean.valueOf(intent.getBooleanExtra(INTENT_EXTRA_REQUEST_GPS_LOCATION, false))
                : null;
            Boolean requestNetworkLocation =
                intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_NETWORK_LOCATION)
                ? Boolean.valueOf(intent.getBooleanExtra(INTENT_EXTRA_REQUEST_NETWORK_LOCATION, false))
                : null;
            // With no passive extra, the in-memory state is reconciled with the saved flag. If the
            // flag is true but no listener exists (for example after the process was recreated),
            // this gives TRUE and passive is restarted. If a listener exists but the flag is
            // false, it gives FALSE. In every other case it gives null and nothing changes.
            Boolean requestPassiveLocation =
                intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_PASSIVE_LOCATION)
                ? Boolean.valueOf(intent.getBooleanExtra(INTENT_EXTRA_REQUEST_PASSIVE_LOCATION, false))
                : mPassiveLocationListener == null &&
                    SharedPreferencesUtils.getIsRunningPassiveLocation(this)
                ? Boolean.TRUE
                : mPassiveLocationListener != null &&
                    !SharedPreferencesUtils.getIsRunningPassiveLocation(this)
                ? Boolean.FALSE
                : null;
            Boolean requestGnss = true;

            // GNSS uses the same reconciliation as passive: an explicit extra wins, otherwise the
            // saved flag decides whether to restart, stop or leave the callback alone.
            if (intent != null && intent.hasExtra(INTENT_EXTRA_REQUEST_GNSS)) {
                requestGnss = intent.getBooleanExtra(INTENT_EXTRA_REQUEST_GNSS, false);
            }
            else if (mGnssStatusCallback == null &&
                SharedPreferencesUtils.getIsRunningGnssStatus(this)) {
                requestGnss = true;
            }
            else if (mGnssStatusCallback != null &&
                !SharedPreferencesUtils.getIsRunningGnssStatus(this)) {
                requestGnss = false;
            }
            else {
                requestGnss = null;
            }

            // All four decisions go through one call, so the final check for "nothing running"
            // sees the combined result.
            requestOrRemoveLocationUpdates(requestGpsLocation,
                requestNetworkLocation,
                requestPassiveLocation,
                requestGnss);
        }
        else {
            Log.d(LOG_TAG, "onStartCommand(): LocationService is unavailable.");

            // Clearing these flags stops a later start with no extras from trying to resume
            // passive location or GNSS status.
            SharedPreferencesUtils.setIsRunningPassiveLocation(this, false);
            SharedPreferencesUtils.setIsRunningGnssStatus(this, false);

            stopSelf();
        }

        // START_STICKY lets the system recreate the service and call this again with a null
        // intent. In that case only the saved passive and GNSS flags can bring sources back. If
        // neither is set, every argument is null and the service stops again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        // Pending timeouts are cancelled first so none fires after destruction and calls back into
        // this service.
        mHandler.removeMessages(MESSAGE_STOP_GPS_LOCATION);
        mHandler.removeMessages(MESSAGE_STOP_NETWORK_LOCATION);
        mHandler.removeMessages(MESSAGE_STOP_PASSIVE_LOCATION);
        mHandler.removeMessages(MESSAGE_STOP_GNSS);
        // Passing false for all four unregisters whatever is running and also saves false for
        // passive and GNSS. After a normal destroy, a sticky restart therefore resumes nothing.
        // After the process is killed, onDestroy does not run and the saved flags remain.
        requestOrRemoveLocationUpdates(false, false, false, false);
    }

    // A null argument leaves that source as it is; true starts it, false stops it.
    private void requestOrRemoveLocationUpdates(Boolean requestGpsLocation,
        Boolean requestNetworkLocation,
        Boolean requestPassiveLocation,
        Boolean requestGnss)
    {
        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): " + requestGpsLocation + ", " +
            requestNetworkLocation + ", " +
            requestPassiveLocation + ", " +
            requestGnss);

        // If the system service comes back null, nothing changes and the service does not stop
        // itself.
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        if (locationManager != null) {
            if (requestGpsLocation != null) {
                // The old timeout is cancelled before anything else. A repeated start request
                // therefore restarts the full window instead of adding a second stop message.
                mHandler.removeMessages(MESSAGE_STOP_GPS_LOCATION);

                if (requestGpsLocation) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start GPS location");

                    // Registration happens only when the source is not already running and fine
                    // location permission is granted. If permission is denied, the field stays
                    // null, no timeout is set, and the service stops if no other source runs.
                    if (mGpsLocationListener == null &&
                        ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start GPS location.");

                        // The listener is stored before the request so that the catch can clear
                        // it. A failed registration then counts as stopped and sets no timeout.
                        mGpsLocationListener = new CommonLocationListener(LocationManager.GPS_PROVIDER);

                        try {
                            // A minimum time and distance of 0 ask for every update the provider
                            // produces.
                            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                                0,
                                0,
                                mGpsLocationListener);

                            // Each source passes its own fixed number to the start and stop
                            // broadcasts: GPS 1, network 2, passive 3, GNSS 4.
                            DebugIntent.sendStartLocationRequestBroadcast(this, 1);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);

                            mGpsLocationListener = null;
                        }
                    }

                    // The timeout is set both for a new listener and for one that was already
                    // running, which is how a repeat request extends the deadline.
                    if (mGpsLocationListener != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_GPS_LOCATION,
                            FORCE_STOP_GPS_LOCATION_TIME_MILLIS);
                    }
                }
                else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop GPS location");

                    // The field is cleared even if removeUpdates throws, so local state always
                    // reads as stopped afterwards.
                    if (mGpsLocationListener != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop GPS location.");

                        try {
                            locationManager.removeUpdates(mGpsLocationListener);

                            DebugIntent.sendStopLocationRequestBroadcast(this, 1);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);
                        }

                        mGpsLocationListener = null;
                    }
                }
            }

            if (requestNetworkLocation != null) {
                mHandler.removeMessages(MESSAGE_STOP_NETWORK_LOCATION);

                if (requestNetworkLocation) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start network location");

                    // Network location checks the same fine location permission as the other three
                    // sources.
                    if (mNetworkLocationListener == null &&
                        ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start network location.");

                        mNetworkLocationListener = new CommonLocationListener(
                            LocationManager.NETWORK_PROVIDER);

                        try {
                            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                                0,
                                0,
                                mNetworkLocationListener);

                            DebugIntent.sendStartLocationRequestBroadcast(this, 2);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);

                            mNetworkLocationListener = null;
                        }
                    }

                    if (mNetworkLocationListener != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_NETWORK_LOCATION,
                            FORCE_STOP_NETWORK_LOCATION_TIME_MILLIS);
                    }
                }
                else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop network location");

                    if (mNetworkLocationListener != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop network location.");

                        try {
                            locationManager.removeUpdates(mNetworkLocationListener);

                            DebugIntent.sendStopLocationRequestBroadcast(this, 2);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);
                        }

                        mNetworkLocationListener = null;
                    }
                }
            }

            if (requestPassiveLocation != null) {
                mHandler.removeMessages(MESSAGE_STOP_PASSIVE_LOCATION);

                // The requested state is saved before the permission check and registration. A
                // true flag therefore persists even if registration is refused or fails, and the
                // next start with no extra will try again.
                SharedPreferencesUtils.setIsRunningPassiveLocation(this, requestPassiveLocation);

                if (requestPassiveLocation) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start passive location");

                    if (mPassiveLocationListener == null &&
                        ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start passive location.");

                        mPassiveLocationListener = new CommonLocationListener(
                            LocationManager.PASSIVE_PROVIDER);

                        try {
                            locationManager.requestLocationUpdates(
                                LocationManager.PASSIVE_PROVIDER,
                                0,
                                0,
                                mPassiveLocationListener);

                            DebugIntent.sendStartLocationRequestBroadcast(this, 3);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);

                            mPassiveLocationListener = null;
                        }
                    }

                    if (mPassiveLocationListener != null) {
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_PASSIVE_LOCATION,
                            FORCE_STOP_PASSIVE_LOCATION_TIME_MILLIS);
                    }
                }
                else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop passive location");

                    if (mPassiveLocationListener != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop passive location.");

                        try {
                            locationManager.removeUpdates(mPassiveLocationListener);

                            DebugIntent.sendStopLocationRequestBroadcast(this, 3);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);
                        }

                        mPassiveLocationListener = null;
                    }
                }
            }

            if (requestGnss != null) {
                mHandler.removeMessages(MESSAGE_STOP_GNSS);

                // As with passive, the flag records what was requested, not whether the callback
                // was actually registered.
                SharedPreferencesUtils.setIsRunningGnssStatus(this, requestGnss);

                if (requestGnss) {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to start GNSS status");

                    if (mGnssStatusCallback == null &&
                        ContextCompatUtils.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Start GNSS status.");

                        mGnssStatusCallback = new GnssStatusCallback();

                        try {
                            // Passing mHandler delivers satellite status callbacks on the main
                            // looper, the same thread that handles the timeouts.
                            locationManager.registerGnssStatusCallback(mGnssStatusCallback,
                                mHandler);

                            DebugIntent.sendStartLocationRequestBroadcast(this, 4);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);

                            mGnssStatusCallback = null;
                        }
                    }

                    if (mGnssStatusCallback != null) {
                        // At 25 hours, GNSS status runs much longer than GPS or network location
                        // before it is stopped automatically.
                        mHandler.sendEmptyMessageDelayed(MESSAGE_STOP_GNSS,
                            FORCE_STOP_GNSS_TIME_MILLIS);
                    }
                }
                else {
                    DebugIntent.sendDebugMessageBroadcast(this, "Receive to stop GNSS status");

                    if (mGnssStatusCallback != null) {
                        Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): Stop GNSS status.");

                        try {
                            locationManager.unregisterGnssStatusCallback(mGnssStatusCallback);

                            DebugIntent.sendStopLocationRequestBroadcast(this, 4);
                        }
                        catch (Exception e) {
                            Log.e(LOG_TAG, "requestOrRemoveLocationUpdates()", e);
                        }

                        mGnssStatusCallback = null;
                    }
                }
            }

            // This check runs after every call, so the service also stops when all starts failed
            // or lacked permission, after the last timeout, or when every argument was null and
            // nothing was running.
            if (mGpsLocationListener == null && mNetworkLocationListener == null &&
                mPassiveLocationListener == null && mGnssStatusCallback == null) {
                Log.d(LOG_TAG, "requestOrRemoveLocationUpdates(): " +
                    "Stop self because all locations stpoped.");

                stopSelf();
            }
        }
    }

    /**
     * Each instance carries the provider name it was registered for, so every forwarded fix is
     * labelled with its source.
     */
    private class CommonLocationListener implements LocationListener {

        private String mProvider;

        private CommonLocationListener(String provider) {
            mProvider = provider;
        }

        @Override
        public void onLocationChanged(Location location) {
            Log.d(LOG_TAG, "onLocationChanged(): " + mProvider + ", " + location);

            // Null locations are dropped; only real fixes are forwarded along with their provider
            // name.
            if (location != null) {
                InterCheckerCommunication.sendLocationIntent(LocationService.this,
                    mProvider,
                    location);
            }
        }

        /**
         * Provider enable and disable events are only logged; the listener stays registered and
         * its timeout keeps running.
         */
        @Override
        public void onProviderDisabled(String provider) {
            Log.d(LOG_TAG, "onProviderDisabled(): " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d(LOG_TAG, "onProviderEnabled(): " + provider);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d(LOG_TAG, "onStatusChanged(): " + provider + ", " + status);
        }

    }

    /**
     * Forwards each satellite status snapshot through the overload of sendLocationIntent that
     * takes a GnssStatus; null snapshots are dropped.
     */
    private class GnssStatusCallback extends GnssStatus.Callback {

        @Override
        public void onSatelliteStatusChanged(GnssStatus gnssStatus) {
            Log.d(LOG_TAG, "onSatelliteStatusChanged(): " + gnssStatus);

            if (gnssStatus != null) {
                InterCheckerCommunication.sendLocationIntent(LocationService.this,
                    gnssStatus);
            }
        }

    }

}
