/*
 * Receives a location-request broadcast and forwards it to LocationService. It first checks that
 * the service is available. It then copies onto a new explicit service intent only those of the
 * four boolean request extras that the incoming intent carries, and starts the service.
 */
package com.lanretix.android.cheis.v1.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.v1.interwork.InterCheckerCommunication;
import com.lanretix.android.cheis.v1.service.LocationService;

public class RequestLocationReceiver extends BroadcastReceiver {
  /* log tag */
  private static final String LOG_TAG = "RequestLocationReceiver";

  @Override
  public void onReceive(final Context context, final Intent intent) {
    Log.d(LOG_TAG, "onReceive(): " + intent);

    /* check whether LocationService is available */
    if (!CommonUtils.isLocationServiceAvailable(context)) {
      // The request is dropped here, and no service intent is built.
      Log.d(LOG_TAG, "onReceive(): LocationService is unavailable.");
      return;
    }

    final Intent locationServiceIntent = new Intent(context, LocationService.class);

    // Only extras that are present get copied, so the service can tell an absent flag from an
    // explicit false; for example, an intent carrying only the GPS flag set to true produces a
    // service intent with just that one extra.
    if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GPS_LOCATION)) {
      // The default false is also what getBooleanExtra returns when the key holds a non-boolean
      // value, so a mistyped flag is forwarded as false.
      final boolean requestGps = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GPS_LOCATION, false);
      Log.d(LOG_TAG, "onReceive(): Request GPS location " + requestGps);
      locationServiceIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GPS_LOCATION, requestGps);
    }

    if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_NETWORK_LOCATION)) {
      final boolean requestNetwork = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_NETWORK_LOCATION, false);
      Log.d(LOG_TAG, "onReceive(): Request Network location " + requestNetwork);
      locationServiceIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_NETWORK_LOCATION, requestNetwork);
    }

    if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_PASSIVE_LOCATION)) {
      final boolean requestPassive = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_PASSIVE_LOCATION, false);
      Log.d(LOG_TAG, "onReceive(): Request Passive location " + requestPassive);
      locationServiceIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_PASSIVE_LOCATION, requestPassive);
    }

    if (intent.hasExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GNSS)) {
      final boolean requestGnss = intent.getBooleanExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GNSS, false);
      Log.d(LOG_TAG, "onReceive(): Request GNSS " + requestGnss);
      locationServiceIntent.putExtra(InterCheckerCommunication.INTENT_EXTRA_REQUEST_GNSS, requestGnss);
    }

    // startService can throw, for instance IllegalStateException when the app is not allowed to
    // start a background service. The failure is only logged as a warning, so that request is
    // lost.
    try {
      context.startService(locationServiceIntent);
    } catch (Exception e) {
      Log.w(LOG_TAG, "onReceive(): " + e);
    }
  }
}
