/*
 * Wraps a single satellite snr value.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class GpsSatellite {
    public float snr;

    public GpsSatellite(float snr) {
        this.snr = snr;
    }

    // The argument must not be null; it is read without a check, unlike the other copy
    // constructors here.
    public GpsSatellite(GpsSatellite gpsSatellite) {
        snr = gpsSatellite.snr;
    }

    @Override
    public String toString() {
        return "snr = " + snr;
    }
}
