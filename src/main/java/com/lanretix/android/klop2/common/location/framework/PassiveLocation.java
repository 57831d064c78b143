/*
 * Binds the LocationManager-based wrapper to the passive provider, which receives fixes requested
 * by others. It labels each fix by the provider that actually produced it. Its type code 4 goes
 * with live updates, but getLast has no mapping for 4 and returns -1 for this class.
 */
package com.lanretix.android.klop2.common.location.framework;

import static android.location.LocationManager.GPS_PROVIDER;
import static android.location.LocationManager.NETWORK_PROVIDER;
import static android.location.LocationManager.PASSIVE_PROVIDER;

import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

/***
 * A wrapper of Passive Location strategy (android.location.LocationManager)
 */
public class PassiveLocation extends LocationMgrWrapper {
    private static final String PROVIDER_STRING = PASSIVE_PROVIDER;
    private static final String TAG_STRING = "PassiveLocation";

    /***
     * Constructor
     * @param looper
     */
    public PassiveLocation(Looper looper) {
        super(looper);
    }

    @Override
    protected String getProviderString() {
        return PROVIDER_STRING;
    }

    @Override
    protected String getLocationMode(Location lc) {
        // Look up the Provider value from with location.
        switch (lc.getProvider()) {
            // A passive fix carries the originating provider's name. gps gives "GPS" and the
            // literal "fused" gives "Fused"; network is refined by its extras.
            case GPS_PROVIDER:
                return "GPS";
            case "fused":
                return "Fused";
            case NETWORK_PROVIDER:
                // Look up the Extras value from with location.
                Bundle extras = lc.getExtras();
                if (extras != null) {
                    String lt = extras.getString("networkLocationType");
                    if (lt != null) {
                        // Only networkLocationType equal to "wifi" yields "Wi-Fi"; other values, a
                        // missing key or missing extras fall back to "Network".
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
            // Any other provider name is returned unchanged and used as the label.
            default:
                // It usually should not happen.
                return lc.getProvider();
        }
    }

    @Override
    protected String getTagString() {
        return TAG_STRING;
    }

    @Override
    protected int getType() {
        return 4;
    }
}
