/*
 * Supplies GmsWrapper with a high-accuracy LocationRequest at a 10000 ms interval, the tag
 * "GmsHighQuality" and type 8. It differs from GmsBalance and GmsLowPower only in priority, tag
 * and type value.
 */
package com.lanretix.android.klop2.common.location.gms;

import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

/***
 * A wrapper of FusedLocationProviderClient with the high accuracy priority
 */
public class GmsHighQuality extends GmsWrapper {
    private static final String TAG_STRING = "GmsHighQuality";
    private static final long INTERVAL_MILLIS = 10000;

    /***
     * Constructor
     * @param looper
     */
    public GmsHighQuality(Looper looper) {
        super(looper);
    }

    @Override
    protected LocationRequest createLocationRequest() {
        // The second Builder argument is the update interval in milliseconds; no other limits are
        // set, so Builder defaults apply.
        return new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, INTERVAL_MILLIS).build();
    }

    @Override
    protected String getTagString() {
        return TAG_STRING;
    }

    @Override
    protected int getType() {
        return 8;
    }
}
