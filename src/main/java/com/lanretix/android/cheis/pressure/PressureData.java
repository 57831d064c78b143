/*
 * Holds one barometer reading: when it arrived in epoch milliseconds, milliseconds since the first
 * reading of the session, and the sensor value in hPa.
 */
package com.lanretix.android.cheis.pressure;

import com.lanretix.android.cheis.utils.Log;

public class PressureData {
    private static final String TAG = "PressureData";
    public long time;
    public long elapsedTime;
    /**
     * First value of the sensor event, stored as the float the sensor delivered.
     */
    public float pressure;

    @Override
    public String toString() {
        Log.d(TAG, "start - toString()");

        String ret = "\nTime = " + String.valueOf(time)
                + "\nelapsedTime = " + String.valueOf(elapsedTime)
                + "\npressure = " + String.valueOf(pressure);

        Log.d(TAG, "end1 - toString()");

        return ret;
    }
}
