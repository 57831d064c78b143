/*
 * Bundles one snapshot of location, satellite, cellular, Wi-Fi and pressure readings into public
 * mutable fields, each nested part held by a data class from this package. The copy constructor
 * walks every member and calls the matching copy constructor of each nested class. It rebuilds
 * both lists element by element, so the copy owns its own top-level objects and lists. toString
 * joins the whole tree by calling each member's toString. Nothing here fills or checks the fields;
 * callers set them directly.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.data;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unused", "WeakerAccess", "SpellCheckingInspection"})
public class AreaQualityInfo {
    public LocationData lastGpsLocation;
    public LocationData lastNetworkLocation;
    public LocationData gmsLastLocation;
    public LocationData gpsLocation;
    public LocationData networkLocation;
    public LocationData gmsLocationHigh;
    public LocationData gmsLocationBalance;
    public List<GpsSatellite> gpsSatelliteList;
    public CellularData5G cellularData5G;
    public CellularData4G cellularData4G;
    public int serviceState;
    public ConnectedWifiInfo connectedWifiInfo;
    public List<WifiScanResult> wifiScanResultList;
    public PressureData pressureData;
    public long time;
    public boolean isCache;

    // Deep copy; members that are null in the source stay null.
    public AreaQualityInfo(AreaQualityInfo source) {
        // source must not be null, because reading source.time throws NullPointerException before
        // any member is copied.
        time = source.time;
        isCache = source.isCache;
        lastGpsLocation = source.lastGpsLocation != null ? new LocationData(source.lastGpsLocation) : null;
        lastNetworkLocation = source.lastNetworkLocation != null ? new LocationData(source.lastNetworkLocation) : null;
        gmsLastLocation = source.gmsLastLocation != null ? new LocationData(source.gmsLastLocation) : null;
        gpsLocation = source.gpsLocation != null ? new LocationData(source.gpsLocation) : null;
        networkLocation = source.networkLocation != null ? new LocationData(source.networkLocation) : null;
        gmsLocationHigh = source.gmsLocationHigh != null ? new LocationData(source.gmsLocationHigh) : null;
        gmsLocationBalance = source.gmsLocationBalance != null ? new LocationData(source.gmsLocationBalance) : null;
        // A new ArrayList is built rather than sharing source's list, so adding or removing
        // satellites on one object leaves the other alone. A null element throws
        // NullPointerException, because GpsSatellite's copy constructor reads its argument without
        // a check.
        if (source.gpsSatelliteList != null) {
            gpsSatelliteList = new ArrayList<>();
            for (GpsSatellite gpsSatellite : source.gpsSatelliteList) {
                gpsSatelliteList.add(new GpsSatellite(gpsSatellite));
            }
        }
        // Both cellular copy constructors copy their scalar fields but keep the same
        // neighborCellList reference, so neighbor lists and their NeighborCell objects stay shared
        // between source and copy.
        cellularData5G = source.cellularData5G != null ? new CellularData5G(source.cellularData5G) : null;
        cellularData4G = source.cellularData4G != null ? new CellularData4G(source.cellularData4G) : null;
        serviceState = source.serviceState;
        connectedWifiInfo = source.connectedWifiInfo != null ? new ConnectedWifiInfo(source.connectedWifiInfo) : null;
        // Unlike satellites, a null scan-result element does not throw: new WifiScanResult(null)
        // yields an entry with null strings and MIN_VALUE numbers.
        if (source.wifiScanResultList != null) {
            wifiScanResultList = new ArrayList<>();
            for (WifiScanResult wifiScanResult : source.wifiScanResultList) {
                wifiScanResultList.add(new WifiScanResult(wifiScanResult));
            }
        }
        pressureData = source.pressureData != null ? new PressureData(source.pressureData) : null;
    }

    public AreaQualityInfo() {
    }

    @Override
    public String toString() {
        // Null members print as "null"; the others print through their own toString, so the output
        // nests each part's braces.
        StringBuffer sb = new StringBuffer();
        sb.append("AreaQualityInfo{");
        sb.append("time=").append(time);
        sb.append(", isCache=").append(isCache);
        sb.append(", lastGpsLocation=").append(lastGpsLocation);
        sb.append(", lastNetworkLocation=").append(lastNetworkLocation);
        sb.append(", gmsLastLocation=").append(gmsLastLocation);
        sb.append(", gpsLocation=").append(gpsLocation);
        sb.append(", gmsLocationHigh=").append(gmsLocationHigh);
        sb.append(", networkLocation=").append(networkLocation);
        sb.append(", gmsLocationBalance=").append(gmsLocationBalance);
        sb.append(", gpsSatelliteList=").append(gpsSatelliteList);
        sb.append(", cellularData5G=").append(cellularData5G);
        sb.append(", cellularData4G=").append(cellularData4G);
        sb.append(", serviceState=").append(serviceState);
        sb.append(", connectedWifiInfo=").append(connectedWifiInfo);
        sb.append(", wifiScanResultList=").append(wifiScanResultList);
        sb.append(", pressureData=").append(pressureData);
        sb.append('}');
        return sb.toString();
    }
}
