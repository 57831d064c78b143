/*
 * Holds one Wi-Fi scan entry. It can be built from a platform ScanResult, copied, or left empty
 * with MIN_VALUE markers in its numeric fields.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

import android.net.wifi.ScanResult;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class WifiScanResult {
    public String ssid;
    public String bssid;
    public int rssi;
    public int band;
    public long timestamp;

    // A null argument produces the same empty entry as the no-arg constructor. This lets
    // AreaQualityInfo copy scan lists that contain null elements.
    public WifiScanResult(WifiScanResult wifiScanResult) {
        if (wifiScanResult != null) {
            ssid = wifiScanResult.ssid;
            bssid = wifiScanResult.bssid;
            rssi = wifiScanResult.rssi;
            band = wifiScanResult.band;
            timestamp = wifiScanResult.timestamp;
        } else {
            ssid = null;
            bssid = null;
            rssi = Integer.MIN_VALUE;
            band = Integer.MIN_VALUE;
            timestamp = Long.MIN_VALUE;
        }
    }

    public WifiScanResult() {
        ssid = null;
        bssid = null;
        rssi = Integer.MIN_VALUE;
        band = Integer.MIN_VALUE;
        timestamp = Long.MIN_VALUE;
    }

    // band receives scanResult.frequency and rssi receives scanResult.level. A null scanResult
    // throws NullPointerException.
    public WifiScanResult(ScanResult scanResult) {
        this.ssid = scanResult.SSID;
        this.bssid = scanResult.BSSID;
        this.rssi = scanResult.level;
        this.band = scanResult.frequency;
        this.timestamp = scanResult.timestamp;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("WifiScanResult{");
        sb.append("ssid='").append(ssid).append('\'');
        sb.append(", bssid='").append(bssid).append('\'');
        sb.append(", rssi=").append(rssi);
        sb.append(", band=").append(band);
        sb.append(", timestamp=").append(timestamp);
        sb.append('}');
        return sb.toString();
    }
}
