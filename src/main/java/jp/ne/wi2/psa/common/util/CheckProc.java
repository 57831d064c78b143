/*
 * Holds four boolean flags in one lazily created, process-wide instance. Each getter and setter
 * locks on that instance, all flags start false, and each setter stores its value as given.
 */
package jp.ne.wi2.psa.common.util;

/**
 * Busy flags shared by the Wi-Fi receivers, so that one does not start while another is running.
 */
public class CheckProc {
    private static CheckProc instance;

    /**
     * The flags are independent: setting one changes none of the others, and only their own
     * setters change them.
     */
    private boolean networkStateChangeReceiver;
    private boolean wifiSwitchStateChangeReceiver;
    private boolean wifiScanResultReceiver;
    private boolean wifiScanResultSuggestionReceiver;

    private CheckProc() {
    }

    /**
     * getInstace locks on the class, so concurrent first calls still create only one instance.
     */
    public static synchronized CheckProc getInstace() {
        if (instance == null) {
            instance = new CheckProc();
        }
        return instance;
    }

    public synchronized boolean isNetworkStateChangeReceiver() {
        return networkStateChangeReceiver;
    }

    public synchronized void setNetworkStateChangeReceiver(boolean running) {
        networkStateChangeReceiver = running;
    }

    public synchronized boolean isWifiSwicthStateChangeReceiver() {
        return wifiSwitchStateChangeReceiver;
    }

    public synchronized void setWifiSwitchStateChangeReceiver(boolean running) {
        wifiSwitchStateChangeReceiver = running;
    }

    public synchronized boolean isWifiScanResultReceiver() {
        return wifiScanResultReceiver;
    }

    public synchronized void setWifiScanResultReceiver(boolean done) {
        wifiScanResultReceiver = done;
    }

    public synchronized boolean isWifiScanResultSuggestionReceiver() {
        return wifiScanResultSuggestionReceiver;
    }

    public synchronized void setWifiScanResultSuggestionReceiver(boolean done) {
        wifiScanResultSuggestionReceiver = done;
    }
}
