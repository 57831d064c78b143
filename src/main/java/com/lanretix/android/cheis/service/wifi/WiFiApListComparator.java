/*
 * Orders scan results oldest first by timestamp; Long.compare avoids the overflow that subtracting
 * the values could cause.
 */
package com.lanretix.android.cheis.service.wifi;

import java.util.Comparator;

/**
 * スキャン結果をタイムスタンプの古い順に並べる。
 */
public class WiFiApListComparator implements Comparator<WiFiApScanResult> {

    @Override
    public int compare(WiFiApScanResult lhs, WiFiApScanResult rhs) {
        return Long.compare(lhs.getTimesStamp(), rhs.getTimesStamp());
    }
}
