/*
 * Holds one barometer reading: its epoch-millisecond stamp, the pressure, and the milliseconds
 * since the first stored reading, which the regression uses as its x axis.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.pressure;

/**
 * 気圧計の格納用クラス
 */
class PressureTimeData {
    private static final String TAG = "PressureTimeData";

    public long time;       // 時刻
    public long elapsedTime;    // 経過時間
    public float pressure;   // 気圧：単位では、hPa

    public PressureTimeData() {

    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("PressureTimeData{");
        sb.append("time=").append(time);
        sb.append(", elapsedTime=").append(elapsedTime);
        sb.append(", pressure=").append(pressure);
        sb.append('}');
        return sb.toString();
    }
}
