/*
 * Holds one scan entry for logging: RSSI takes the scan level and BAND takes the frequency value
 * as given, with no conversion. The four-argument constructor leaves timestamp at 0, which is what
 * getTimesStamp then returns.
 */
package com.lanretix.android.cheis.service.wifi;

public class WiFiApScanResult {
    private String BSSID;
    private String SSID;
    private int RSSI;
    private int BAND;
    private long timestamp;

    public WiFiApScanResult(String bssid, String ssid, int level, int frequency, long times) {
        this.BSSID = bssid;
        this.SSID = ssid;
        this.RSSI = level;
        this.BAND = frequency;
        this.timestamp = times;
    }
    
    public WiFiApScanResult(String bssid, String ssid, int level, int frequency) {
        this.BSSID = bssid;
        this.SSID = ssid;
        this.RSSI = level;
        this.BAND = frequency;
    }

    public String getBSSID() {
        return this.BSSID;
    }

    public String getSSID() {
        return this.SSID;
    }

    public int getRSSI() {
        return this.RSSI;
    }

    public int getBAND() {
        return this.BAND;
    }

    public long getTimesStamp() {
        return this.timestamp;
    }
}
