package com.lanretix.android.cheis.location;

import java.util.List;

/**
 * 位置情報取得コールバックリスナー
 */
public interface GPSLocationListener {
	/**
	 * 位置情報受信
	 * @param data 位置情報
	 * @param requestList 要求リスト
	 */
    void onGetLocation(GPSLocation.GpsData data, List<GPSLocation.LocationRequest> requestList);
    
    /**
     * GPS測位の開始の回数通知
     * 
     * @param gpsCount GPS測位の開始回数
     */
    void onCallGpsCount(int gpsCount);
}
