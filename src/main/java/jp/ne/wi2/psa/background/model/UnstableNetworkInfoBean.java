/*
 * Process-wide record of networks, each with an SSID, a BSSID prefix and a time. Entries go in
 * through addNetworkInfo and come out only as text through toString. Both methods lock on the one
 * lazily created instance, and nothing here removes an entry.
 */
package jp.ne.wi2.psa.background.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Networks that dropped or failed to log in: the SSID, the BSSID without its last octet and when.
 */
public class UnstableNetworkInfoBean {
    private static UnstableNetworkInfoBean instance;

    /**
     * Index i of this list and of dateList form one entry; addNetworkInfo appends to both under
     * the lock, which keeps the two lists the same length.
     */
    private final List<String[]> networkInfoList = new ArrayList<>();
    private final List<Date> dateList = new ArrayList<>();

    private UnstableNetworkInfoBean() {
    }

    public static synchronized UnstableNetworkInfoBean getInstance() {
        if (instance == null) {
            instance = new UnstableNetworkInfoBean();
        }
        return instance;
    }

    public synchronized void addNetworkInfo(String ssid, String bssidPrefix, Date date) {
        networkInfoList.add(new String[]{ssid, bssidPrefix});
        dateList.add(date);
    }

    @Override
    public synchronized String toString() {
        StringBuilder builder = new StringBuilder("UnstableNetworkInfoBean[");
        for (int i = 0; i < networkInfoList.size(); i++) {
            // Two entries print as "UnstableNetworkInfoBean[a/11:22@<date>, b/33:44@<date>]", with
            // each date in Date.toString form and a null SSID shown as "null".
            builder.append(i == 0 ? "" : ", ").append(networkInfoList.get(i)[0]).append('/')
                    .append(networkInfoList.get(i)[1]).append('@').append(dateList.get(i));
        }
        return builder.append(']').toString();
    }
}
