/*
 * Binds the LocationManager-based wrapper to the GPS provider. Each live fix carries type code 2,
 * which getLast maps to 128, and is labelled "GPS".
 */
package com.lanretix.android.klop2.common.location.framework;

import static android.location.LocationManager.GPS_PROVIDER;

import android.location.Location;
import android.os.Looper;

/***
 * A wrapper of GPS Location strategy (android.location.LocationManager)
 */
public class GpsLocation extends LocationMgrWrapper {
    private static final String PROVIDER_STRING = GPS_PROVIDER;
    private static final String TAG_STRING = "GpsLocation";

    /***
     * Constructor
     * @param looper
     */
    public GpsLocation(Looper looper) {
        super(looper);
    }

    @Override
    protected String getProviderString() {
        return PROVIDER_STRING;
    }

    /**
     * Every fix from this provider gets the same label; the Location argument is not inspected.
     */
    @Override
    protected String getLocationMode(Location lc) {
        // gps
        return "GPS";
    }

    @Override
    protected String getTagString() {
        return TAG_STRING;
    }

    @Override
    protected int getType() {
        return 2;
    }
}
