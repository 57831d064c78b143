/*
 * Describes the Wi-Fi connection in use: its names, IP address, frequency and two signal readings.
 * An instance can be filled from a platform WifiInfo plus an Inet4Address, copied, or left empty.
 * Empty instances mark their numbers with Integer.MIN_VALUE rather than 0.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.Inet4Address;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class ConnectedWifiInfo {
    public String ssid;
    public String bssid;
    public String ipAddress;
    public int frequency;
    public int signalLevel;
    public int rssi;

    // A null source gives the same values as the no-arg constructor.
    public ConnectedWifiInfo(ConnectedWifiInfo source) {
        if (source != null) {
            ssid = source.ssid;
            bssid = source.bssid;
            ipAddress = source.ipAddress;
            frequency = source.frequency;
            signalLevel = source.signalLevel;
            rssi = source.rssi;
        } else {
            ssid = null;
            bssid = null;
            ipAddress = null;
            frequency = Integer.MIN_VALUE;
            signalLevel = Integer.MIN_VALUE;
            rssi = Integer.MIN_VALUE;
        }
    }

    // When wifiInfo is null, ssid, bssid, frequency, signalLevel and rssi keep Java defaults (null
    // and 0), not the MIN_VALUE markers the other constructors use. ipAddress is set independently
    // of wifiInfo, and context is read only when wifiInfo is non-null.
    public ConnectedWifiInfo(Context context, WifiInfo wifiInfo, Inet4Address inet4Address) {
        if (wifiInfo != null) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            ssid = wifiInfo.getSSID();
            bssid = wifiInfo.getBSSID();
            frequency = wifiInfo.getFrequency();
            rssi = wifiInfo.getRssi();
            // From Android R on, the WifiManager instance method maps rssi onto that device's own
            // level scale. Older releases use the static form with 5 levels, giving 0 to 4.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                signalLevel = wifiManager.calculateSignalLevel(wifiInfo.getRssi());
            } else {
                signalLevel = WifiManager.calculateSignalLevel(wifiInfo.getRssi(), 5);
            }
        }
        if (inet4Address != null) {
            // getHostAddress yields the dotted-decimal text form of the address.
            ipAddress = inet4Address.getHostAddress();
        }
    }

    public ConnectedWifiInfo() {
        ssid = null;
        bssid = null;
        ipAddress = null;
        frequency = Integer.MIN_VALUE;
        signalLevel = Integer.MIN_VALUE;
        rssi = Integer.MIN_VALUE;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("ConnectedWifiInfo{");
        sb.append("ssid='").append(ssid).append('\'');
        sb.append(", bssid='").append(bssid).append('\'');
        sb.append(", ipAddress='").append(ipAddress).append('\'');
        sb.append(", frequency=").append(frequency);
        sb.append(", signalLevel=").append(signalLevel);
        sb.append(", rssi=").append(rssi);
        sb.append('}');
        return sb.toString();
    }
}
