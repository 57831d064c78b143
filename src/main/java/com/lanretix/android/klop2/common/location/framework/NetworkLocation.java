/*
 * Binds the LocationManager-based wrapper to the network provider with type code 1, which getLast
 * maps to 256. It labels each fix by the networkLocationType extra the fix carries.
 */
package com.lanretix.android.klop2.common.location.framework;

import static android.location.LocationManager.NETWORK_PROVIDER;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

/***
 * A wrapper of Network Location strategy (android.location.LocationManager)
 */
public class NetworkLocation extends LocationMgrWrapper {
    private static final String PROVIDER_STRING = NETWORK_PROVIDER;
    private static final String TAG_STRING = "NetworkLocation";

    /***
     * Constructor
     * @param looper
     */
    public NetworkLocation(Looper looper) {
        super(looper);
    }

    @Override
    protected String getProviderString() {
        return PROVIDER_STRING;
    }

    @Override
    protected String getLocationMode(Location lc) {
        // Look up the Extras value from with location.
        Bundle extras = lc.getExtras();
        // Only an extra equal to "wifi" changes the label. Extras with networkLocationType="wifi"
        // give "Wi-Fi"; any other value, a missing key or no extras at all give "Network".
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
    }

    @Override
    protected String getTagString() {
        return TAG_STRING;
    }

    @Override
    protected int getType() {
        // Type code passed with each live update; getLast turns it into 256 for one-shot replies.
        return 1;
    }
}
