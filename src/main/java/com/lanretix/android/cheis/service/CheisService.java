/*
 * Runs a sticky background service that, when CommonUtils allows it, registers receivers for the
 * probe, notify and location-request broadcasts and loads catalog parameters. It sends
 * probe-candidate broadcasts carrying cheiser availability and a priority. The catalog held in
 * mCatalogParam decides that priority and whether the service keeps running. A main-looper Handler
 * repeats the probe about once a day by re-posting its own message. Receivers and the pending
 * message are set up in onStartCommand and torn down in onDestroy.
 */
package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.receiver.CheisReceiver;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.v1.receiver.RequestLocationReceiver;

public class CheisService extends Service {
    public static final String INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE";
    public static final String INTENT_EXTRA_RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE = "com.lanretix.android.cheis.extra.RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE";
    public static final String INTENT_EXTRA_RELOAD_CATALOG = "com.lanretix.android.cheis.extra.RELOAD_CATALOG";

    /**
     * The one message code; it reschedules itself, and at most one copy is kept pending.
     */
    private static final int MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE = 1;

    /**
     * Priority used when the catalog has no entry for this app's package name, including before
     * any catalog has loaded.
     */
    public static final int CHEIS_PRIORITY_DEFAULT = 1000;

    private static final String LOG_TAG = "CheisService";

    /**
     * Starts as an empty CatalogParameter and is replaced only by a catalog that reports
     * catalogLoaded, so a failed reload keeps the last good values.
     */
    private CatalogParameter mCatalogParam = new CatalogParameter();
    private CheisReceiver mCheisReceiver;

    private RequestLocationReceiver mRequestLocationReceiver;

    /**
     * Set after the first catalog load, so later start commands reload only when
     * INTENT_EXTRA_RELOAD_CATALOG is true.
     */
    private boolean mIsServiceStarted;

    private final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d(LOG_TAG, "handleMessage(): " + msg.what);

            switch (msg.what) {
                case MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE: {
                    InterCheisCommunication.sendProbeCheiserCandidateBroadcast(
                            CheisService.this, CommonUtils.isCheiserAvailable(CheisService.this),
                            getCheisPriority());

                    // Each run posts the next one with a fresh random delay, so the probe
                    // continues until onDestroy removes the message.
                    mHandler.sendEmptyMessageDelayed(
                            MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE,
                            getPeriodicalProbeCheiserCandidateTime());
                }
            }
            // Returning true marks every message as handled; unknown what codes fall through the
            // switch and are ignored.
            return true;
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.init(this);

        Log.d(LOG_TAG, "onStartCommand(): " + intent + ", " + flags + ", " + startId);

        // When the service is unavailable, nothing is registered or loaded, but the probe
        // broadcast at the end can still go out.
        if (CommonUtils.isCheisServiceAvailable(this)) {
            // The null checks stop repeated start commands from registering the same receiver
            // twice.
            if (mCheisReceiver == null) {
                mCheisReceiver = new CheisReceiver();

                IntentFilter filter = new IntentFilter();
                filter.addAction("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE");
                filter.addAction("com.lanretix.android.cheis.action.NOTIFY_CHEISER");
                // A random filter priority between -1000 and 1000 varies where this receiver falls
                // among other registrants in ordered-broadcast delivery.
                filter.setPriority(CommonUtils.nextRandomInt(-1000, 1000));

                try {
                    // From Android 14, a receiver registered at run time must declare whether
                    // other apps may reach it; RECEIVER_EXPORTED lets these broadcasts arrive from
                    // other packages.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        registerReceiver(mCheisReceiver, filter, Context.RECEIVER_EXPORTED);
                    } else {
                        registerReceiver(mCheisReceiver, filter);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "onStartCommand()", e);
                }
            }

            if (CommonUtils.isLocationServiceAvailable(this)) {
                if (mRequestLocationReceiver == null) {
                    mRequestLocationReceiver = new RequestLocationReceiver();

                    IntentFilter filter = new IntentFilter();
                    filter.addAction("com.lanretix.android.cheis.action.REQUEST_LOCATION");

                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                            registerReceiver(mRequestLocationReceiver, filter, Context.RECEIVER_EXPORTED);
                        } else {
                            registerReceiver(mRequestLocationReceiver, filter);
                        }
                    } catch (Exception e) {
                        Log.e(LOG_TAG, "onStartCommand()", e);
                    }
                }
            }

            // periodical probe cheiser candidate
            if (!mHandler.hasMessages(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE)
                    || (intent != null && intent.getBooleanExtra(INTENT_EXTRA_RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE, false))) {
                Log.d(LOG_TAG, "onStartCommand(): Reset periodical probe cheiser candidate.");

                // Removing before posting means a reset request replaces the pending probe instead
                // of adding a second timer.
                mHandler.removeMessages(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE);
                mHandler.sendEmptyMessageDelayed(
                        MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE,
                        getPeriodicalProbeCheiserCandidateTime());
            }

            // load catalog
            if (!mIsServiceStarted || (intent != null && intent.getBooleanExtra(INTENT_EXTRA_RELOAD_CATALOG, false))) {
                Log.d(LOG_TAG, "onStartCommand(): reload catalog.");

                loadCatalogFile();

                // mCheisReceiver is non-null here because this branch always creates it above,
                // even when registration threw.
                mCheisReceiver.setCheisPriority(getCheisPriority());

                mIsServiceStarted = true;
            }

            // stopSelf only asks the system to stop; this method still runs to the end, and
            // onDestroy later unregisters the receivers and cancels the timer.
            if (!mCatalogParam.catalogLoaded || !mCatalogParam.isAllFeatureEnabled()) {
                Log.d(LOG_TAG, "onStartCommand(): Catalog unloaded or catalog all feature off.");

                stopSelf();
            }
        } else {
            Log.d(LOG_TAG, "onStartCommand(): CheisService is unavailable.");

            stopSelf();
        }

        // broadcast - PROBE_CHEISER_CANDIDATE
        if (intent == null || intent.getBooleanExtra(INTENT_EXTRA_REQUEST_PROBE_CHEISER_CANDIDATE, false)) {
            Log.d(LOG_TAG, "onStartCommand(): Request probe cheiser candidate.");

            // A null intent, which the system passes when it restarts a sticky service, also
            // triggers this broadcast.
            InterCheisCommunication.sendProbeCheiserCandidateBroadcast(this,
                    CommonUtils.isCheiserAvailable(this), getCheisPriority());
        }

        // START_STICKY asks the system to recreate the service after it is killed and to call
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        mHandler.removeMessages(MESSAGE_PERIODICAL_PROBE_CHEISER_CANDIDATE);

        if (mCheisReceiver != null) {
            try {
                unregisterReceiver(mCheisReceiver);
            } catch (Exception e) {
                Log.e(LOG_TAG, "onDestroy()", e);
            }
        }

        if (mRequestLocationReceiver != null) {
            try {
                unregisterReceiver(mRequestLocationReceiver);
            } catch (Exception e) {
                Log.e(LOG_TAG, "onDestroy()", e);
            }
        }
    }

    /**
     * Worked example: if getSecondsOfADay returns 86400, the base delay is 86,400,000 ms and the
     * random part has an upper bound of 3,600,000 ms, so the probe repeats every 24 to about 25
     * hours.
     */
    private static long getPeriodicalProbeCheiserCandidateTime() {
        // One day plus a random delay of up to one hour.
        return TimeUtils.getSecondsOfADay() * 1000
                + CommonUtils.nextRandomInt(0, TimeUtils.getSecondsOfADay() * 1000 / 24);
    }

    private void loadCatalogFile() {
        Log.d(LOG_TAG, "loadCatalogFile()");

        // With no catalog file, the previous parameters stay in place; on the first start these
        // are the empty defaults.
        if (!CatalogUtils.existCatalog(this)) {
            Log.d(LOG_TAG, "loadCatalogFile(): do not have CatalogFile");

            return;
        }

        // An exception while loading is logged and handled like a missing file, leaving
        // mCatalogParam unchanged.
        try {
            CatalogParameter catalogParameter = CatalogUtils
                    .loadCatalogFile(getApplicationContext());
            if (catalogParameter.catalogLoaded) {
                mCatalogParam = catalogParameter;
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "loadCatalogFile()", e);
        }
    }

    /**
     * Looks up this app's package name in the catalog's priority map. For example, a map without
     * that key, or the initial empty catalog, yields 1000.
     */
    private int getCheisPriority() {
        if (mCatalogParam.paramCheisPriority.containsKey(getPackageName())) {
            int priority = mCatalogParam.paramCheisPriority.get(getPackageName());
            Log.d(LOG_TAG, "getCheisPriority(): priority = " + priority);

            return priority;
        } else {
            Log.d(LOG_TAG, "getCheisPriority(): priority = " + CHEIS_PRIORITY_DEFAULT);

            return CHEIS_PRIORITY_DEFAULT;
        }
    }
}
