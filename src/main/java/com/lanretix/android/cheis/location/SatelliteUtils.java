package com.lanretix.android.cheis.location;

import com.lanretix.android.cheis.system.SystemServices;

import java.util.ArrayList;

/**
 * 衛星情報の取得元（GpsUtils: GpsStatus、GnssUtils: GnssStatus）。
 */
public abstract class SatelliteUtils {

    /** 衛星情報の受信開始 */
    public abstract void start();

    /** 衛星情報の受信停止 */
    public abstract void stop();

    /** 最後に受信した衛星の一覧 */
    public abstract ArrayList<SystemServices.GpsSatellite> getGpsSatellites();

    /** 最後に衛星情報を受信した時刻（未受信は 0） */
    public abstract long getTime();
}
