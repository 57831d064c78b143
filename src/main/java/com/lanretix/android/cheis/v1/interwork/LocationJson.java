/*
 * Serializes either one Location fix or one GnssStatus snapshot into a JSON object string for the
 * broadcast path. Each method builds a JSONObject and logs any error it catches. It still returns
 * the fields added before the error, so a failure midway gives a partial object, or "{}" at the
 * least.
 */
package com.lanretix.android.cheis.v1.interwork;

import android.content.Context;
import android.location.GnssStatus;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class LocationJson {
  private static final String LOG_TAG = "LocationJson";

  /**
   * generate location json string
   *
   * @param context  context
   * @param provider requested provider (optional)
   * @param location location
   * @return location json string
   */
  public static String generateLocationJsonString(final Context context, final String provider,
      final Location location) {
    final JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("package_name", context.getPackageName());               /* package name */
      jsonObject.put("version_code", CommonUtils.getAppVersionCode(context)); /* version code */
      // org.json removes a key whose value is null, so a null provider leaves requested_provider
      // out of the output.
      jsonObject.put("requested_provider", provider);                         /* requested provider */
      jsonObject.put("provider", location.getProvider());                     /* location provider */
      // put(double) throws for NaN or infinite values, which skips this field and every later one
      // while the earlier fields stay.
      jsonObject.put("latitude", location.getLatitude());                     /* latitude */
      jsonObject.put("longitude", location.getLongitude());                   /* longitude */
      jsonObject.put("altitude", location.getAltitude());                     /* altitude */
      jsonObject.put("accuracy", location.getAccuracy());                     /* accuracy */
      jsonObject.put("speed", location.getSpeed());                           /* speed */
      // A fix without a bearing has no bearing key at all, rather than 0.
      if (location.hasBearing()) {
        jsonObject.put("bearing", location.getBearing());                     /* bearing */
      }
      jsonObject.put("time", location.getTime());                             /* time */
      jsonObject.put("is_from_mock_provider", location.isFromMockProvider()); /* mock flag */

      /* network location type */
      String networkLocationType = "";
      final Bundle extras = location.getExtras();
      if (extras != null) {
        // Missing extras, or a missing or empty networkLocationType, leave network_location_type
        // out entirely.
        networkLocationType = extras.getString("networkLocationType", "");
      }
      if (!TextUtils.isEmpty(networkLocationType)) {
        jsonObject.put("network_location_type", networkLocationType);
      }
    } catch (Exception e) {
      Log.e(LOG_TAG, "generateLocationJsonString()", e);
    }

    final String jsonString = jsonObject.toString();
    Log.d(LOG_TAG, "generateLocationJsonString(): " + jsonString);

    return jsonString;
  }

  /**
   * generate gnss status json string
   *
   * @param gnssStatus gnss status
   * @return location json string
   */
  public static String generateLocationJsonString(final GnssStatus gnssStatus) {
    final JSONObject jsonObject = new JSONObject();

    final JSONArray snrJsonArray = new JSONArray();
    // Only satellites of the GPS constellation contribute, in satellite-index order; a status with
    // none of them yields {"snr":[]}.
    for (int i = 0; i < gnssStatus.getSatelliteCount(); i++) {
      if (gnssStatus.getConstellationType(i) == GnssStatus.CONSTELLATION_GPS) {
        // The try is inside the loop, so one non-finite C/N0 value drops only that satellite's
        // entry.
        try {
          snrJsonArray.put(gnssStatus.getCn0DbHz(i));
        } catch (Exception e) {
          Log.e(LOG_TAG, "generateLocationJsonString()", e);
        }
      }
    }
    try {
      jsonObject.put("snr", snrJsonArray);
    } catch (Exception e) {
      Log.e(LOG_TAG, "generateLocationJsonString()", e);
    }

    final String jsonString = jsonObject.toString();
    Log.d(LOG_TAG, "generateLocationJsonString(): " + jsonString);

    return jsonString;
  }

}
