/*
 * Result handed back for a GPS fix: the nearest pressure reading and the residual-based trend
 * score, with -1 in both when no sensor exists.
 */
package com.lanretix.android.cheis.pressure;

import com.lanretix.android.cheis.utils.Log;

public class PressureLogData {
    private static final String TAG = "PressureLogData";
    public double pressure;
    public double pressureTrend;

    @Override
    public String toString() {
        Log.d(TAG, "start - toString()");

        String ret = "\npressure = " + String.valueOf(pressure)
                + "\npressureTrend = " + String.valueOf(pressureTrend);

        Log.d(TAG, "end1 - toString()");

        return ret;
    }
}
