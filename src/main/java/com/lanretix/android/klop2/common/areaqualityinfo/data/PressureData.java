/*
 * Holds a pressure reading and a trend value as doubles, with a copy constructor and toString.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class PressureData {
    public double pressure;
    public double trend;

    public PressureData() {
    }

    // A null argument leaves both fields at 0.0, which cannot be told apart from a real reading of
    // zero.
    public PressureData(PressureData pressureData) {
        if (pressureData != null) {
            pressure = pressureData.pressure;
            trend = pressureData.trend;
        }
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("PressureData{");
        sb.append("pressure=").append(pressure);
        sb.append(", trend=").append(trend);
        sb.append('}');
        return sb.toString();
    }
}
