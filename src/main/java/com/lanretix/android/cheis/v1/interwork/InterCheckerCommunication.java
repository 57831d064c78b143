package com.lanretix.android.cheis.v1.interwork;

import android.content.Context;
import android.content.Intent;
import android.location.GnssStatus;
import android.location.Location;

import com.lanretix.android.cheis.utils.Log;

public abstract class InterCheckerCommunication {
  /* log tag */
  private static final String LOG_TAG = "InterCheckerCommunication";

  /* package name of checker */
  private static final String PACKAGE_NAME_CHECKER = "com.lanretix.android.checker_android";

  /*
   * =====================
   * location intent data
   * =====================
   */

  /* action location changed broadcast */
  private static final String INTENT_ACTION_LOCATION_CHANGED = "com.lanretix.android.cheis.action.ACTION_1";
  /* extra key location data */
  private static final String INTENT_EXTRA_LOCATION_DATA = "com.lanretix.android.cheis.extra.EXTRA_1";
  /* extra key gnss data */
  private static final String INTENT_EXTRA_GNSS_DATA = "com.lanretix.android.cheis.extra.EXTRA_2";

  /*
   * ================
   * request location
   * ================
   */

  /* action request location broadcast */
  public static final String INTENT_ACTION_REQUEST_LOCATION = "com.lanretix.android.cheis.action.REQUEST_LOCATION";
  /* extra key request gps location */
  public static final String INTENT_EXTRA_REQUEST_GPS_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_GPS_LOCATION";
  /* extra key request network location */
  public static final String INTENT_EXTRA_REQUEST_NETWORK_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_NETWORK_LOCATION";
  /* extra key request passive location */
  public static final String INTENT_EXTRA_REQUEST_PASSIVE_LOCATION = "com.lanretix.android.cheis.extra.REQUEST_PASSIVE_LOCATION";
  /* extra key request gnss location */
  public static final String INTENT_EXTRA_REQUEST_GNSS = "com.lanretix.android.cheis.extra.REQUEST_GNSS";

  /**
   * send location intent
   *
   * @param context   context
   * @param provider  requested provider (optional)
   * @param location  location
   */
  public static void sendLocationIntent(final Context context, final String provider,
      final Location location) {
    Log.d(LOG_TAG, "sendLocationIntent(): " + provider + ", " + location);

    final String json = LocationJson.generateLocationJsonString(context, provider, location);
    final String obfuscatedJson = CryptUtils.obfuscate(json);
    final byte[] encryptedJson = CryptUtils.encrypt(obfuscatedJson);

    if (encryptedJson == null || encryptedJson.length <= 0) {
      Log.d(LOG_TAG, "sendLocationIntent(): location data is invalid.");
      return;
    }

    /*
     * send intent
     */
    final Intent intent = new Intent(INTENT_ACTION_LOCATION_CHANGED);
    intent.setPackage(PACKAGE_NAME_CHECKER);
    intent.putExtra(INTENT_EXTRA_LOCATION_DATA, encryptedJson);
    context.sendBroadcast(intent);
  }

  /**
   * send location intent
   *
   * @param context    context
   * @param gnssStatus gnss status
   */
  public static void sendLocationIntent(final Context context, final GnssStatus gnssStatus) {
    Log.d(LOG_TAG, "sendLocationIntent(): " + gnssStatus);

    final String json = LocationJson.generateLocationJsonString(gnssStatus);
    final String obfuscatedJson = CryptUtils.obfuscate(json);
    final byte[] encryptedJson = CryptUtils.encrypt(obfuscatedJson);

    if (encryptedJson == null || encryptedJson.length <= 0) {
      Log.d(LOG_TAG, "sendLocationIntent(): Gnss status is invalid.");
      return;
    }

    /*
     * send intent
     */
    final Intent intent = new Intent(INTENT_ACTION_LOCATION_CHANGED);
    intent.setPackage(PACKAGE_NAME_CHECKER);
    intent.putExtra(INTENT_EXTRA_GNSS_DATA, encryptedJson);
    context.sendBroadcast(intent);
  }

}
