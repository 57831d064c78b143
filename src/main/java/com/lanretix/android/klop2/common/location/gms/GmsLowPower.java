/*
 * Supplies GmsWrapper with a low-power LocationRequest at a 10000 ms interval, the tag
 * "GmsLowPower" and type 32. It differs from GmsBalance and GmsHighQuality only in priority, tag
 * and type value.
 */
package com.lanretix.android.klop2.common.location.gms;

import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.Priority;

/***
 * A wrapper of FusedLocationProviderClient with the low power priority
 */
public class GmsLowPower extends GmsWrapper {
    private static final String TAG_STRING = "GmsLowPower";
    private static final long INTERVAL_MILLIS = 10000;

    /***
     * Constructor
     * @param looper
     */
    public GmsLowPower(Looper looper) {
        super(looper);
    }

    @Override
    protected LocationRequest createLocationRequest() {
        // The second Builder argument is the update interval in milliseconds; no other limits are
        // set, so Builder defaults apply.
        return new LocationRequest.Builder(Priority.PRIORITY_LOW_POWER, INTERVAL_MILLIS).build();
    }

    @Override
    protected String getTagString() {
        return TAG_STRING;
    }

    @Override
    protected int getType() {
        return 32;
    }
}
