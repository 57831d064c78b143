/*
 * Wraps WifiManager and ConnectivityManager to deliver results through callbacks: a one-shot list
 * of the last scan's results, converted to WifiScanResult on a background thread, and a stream of
 * connected Wi-Fi info. startListenWifiConnectedInfo stores the caller's callback and registers a
 * Wi-Fi-only NetworkCallback. Capability changes then build a ConnectedWifiInfo from the WifiInfo
 * and the network's IPv4 address, while loss of the network reports null.
 * stopListenWifiConnectedInfo unregisters and clears the stored callback, so it must come after a
 * start.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.wifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import com.lanretix.android.klop2.common.areaqualityinfo.data.ConnectedWifiInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.WifiScanResult;
import com.lanretix.android.klop2.utils.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiApManager {
    private static final String TAG = "WifiApManager";

    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;
    private final Context mContext;
    /**
     * Set by startListenWifiConnectedInfo; stopListenWifiConnectedInfo passes it to
     * unregisterNetworkCallback.
     */
    private ConnectivityManager.NetworkCallback mNetworkCallback;
    /**
     * Cleared by stop. Every delivery path first copies it into a local, so a stop between the
     * null check and the call cannot turn it null.
     */
    private IWifiConnectedInfoCallback mIWifiConnectedInfoCallback;

    public WifiApManager(final Context context) {
        mContext = context;
        mConnectivityManager = mContext.getSystemService(ConnectivityManager.class);
        mWifiManager = mContext.getApplicationContext().getSystemService(WifiManager.class);
    }

    public interface IWifiApScanCallback {
        void onWifiApScanResult(List<WifiScanResult> wifiScanResultList);
    }

    public interface IWifiConnectedInfoCallback {
        void onConnectedWifiInfo(ConnectedWifiInfo wifiConnectedInfo);
    }

    /**
     * Returns -1 without calling back when no WifiManager is available, otherwise 0 at once. The
     * callback then runs on a fresh background thread using getScanResults, which returns the
     * results of the last completed scan rather than starting a new one.
     */
    public int getWifiScanResult(final IWifiApScanCallback callback) {
        Log.d(TAG, "getWifiScanResult()");

        if (mWifiManager == null) {
            Log.w(TAG, "getWifiScanResult(): WifiManager is null.");
            return -1;
        }

        final ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> {
            final List<WifiScanResult> wifiScanResultList = new ArrayList<>();
            for (ScanResult scanResult : mWifiManager.getScanResults()) {
                wifiScanResultList.add(new WifiScanResult(scanResult));
            }

            callback.onWifiApScanResult(wifiScanResultList);
        });
        // shutdown lets the queued task run to completion and then lets the thread end; nothing
        // else is submitted to this executor.
        executor.shutdown();

        return 0;
    }

    public int startListenWifiConnectedInfo(IWifiConnectedInfoCallback callback) {
        Log.d(TAG, "startListenWifiConnectedInfo()");

        if (mConnectivityManager == null) {
            Log.w(TAG, "startListenWifiConnectedInfo(): WifiManager is null.");
            return -1;
        }

        mIWifiConnectedInfoCallback = callback;

        // On API 31 and later, this flag makes the capabilities delivered to the callback include
        // location-sensitive WifiInfo fields such as the SSID and BSSID.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Case of Android 12 or later.
            mNetworkCallback = new WifiApManagerNetworkCallback(ConnectivityManager.NetworkCallback.FLAG_INCLUDE_LOCATION_INFO);
        } else {
            mNetworkCallback = new WifiApManagerNetworkCallback();
        }

        final NetworkRequest networkRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
        mConnectivityManager.registerNetworkCallback(networkRequest, mNetworkCallback);

        // A callback registered for Wi-Fi hears only about Wi-Fi networks. When the active network
        // is missing or not Wi-Fi, the caller therefore gets one asynchronous null instead of
        // silence.
        final NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(mConnectivityManager.getActiveNetwork());
        if (networkCapabilities == null || !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    final IWifiConnectedInfoCallback infoCallback = mIWifiConnectedInfoCallback;
                    if (infoCallback != null) {
                        infoCallback.onConnectedWifiInfo(null);
                    }
                }
            });
            executor.shutdown();
        }

        return 0;
    }

    /**
     * LINKアドレスリストからIpv4アドレスを取得する。<br>
     *
     * @param linkAddressList LINKアドレスリスト。
     * @return IPv4アドレス。<br>
     */
    private static Inet4Address getInet4Address(final List<LinkAddress> linkAddressList) {
        Log.d(TAG, "getInet4Address()");

        // A null list yields null. With several IPv4 addresses the loop keeps overwriting, so the
        // last one in list order is returned.
        Inet4Address inet4Address = null;

        if (linkAddressList != null) {
            for (LinkAddress linkAddress : linkAddressList) {
                final InetAddress inetAddress = linkAddress.getAddress();
                if (inetAddress instanceof Inet4Address) {
                    inet4Address = (Inet4Address) inetAddress;
                }
            }
        }

        return inet4Address;
    }

    public void stopListenWifiConnectedInfo() {
        Log.d(TAG, "stopListenWifiConnectionInfo()");
        // Unregisters the callback object created by start, then clears the stored listener so
        // that any event still in flight only logs.
        mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
        mIWifiConnectedInfoCallback = null;
    }

    private class WifiApManagerNetworkCallback extends ConnectivityManager.NetworkCallback {
        public WifiApManagerNetworkCallback() {
            super();
        }

        public WifiApManagerNetworkCallback(int flags) {
            super(flags);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            Log.d(TAG, "onCapabilitiesChanged()");

            final WifiInfo wifiInfo;
            // On API 31 and later, WifiInfo comes from the capabilities' transport info, filled
            // because of the flag given at registration; earlier versions ask WifiManager for the
            // current connection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Android12 以降の場合
                wifiInfo = (WifiInfo) networkCapabilities.getTransportInfo();
            } else {
                wifiInfo = mWifiManager.getConnectionInfo();
            }

            // getLinkProperties can return null, for example for a network that is already gone;
            // in that case no IPv4 address is passed on.
            final LinkProperties linkProperties = mConnectivityManager.getLinkProperties(network);
            final Inet4Address inet4Address = getInet4Address(linkProperties != null ? linkProperties.getLinkAddresses() : null);
            final ConnectedWifiInfo connectedWifiInfo = new ConnectedWifiInfo(mContext, wifiInfo, inet4Address);

            final IWifiConnectedInfoCallback infoCallback = mIWifiConnectedInfoCallback;
            if (infoCallback != null) {
                infoCallback.onConnectedWifiInfo(connectedWifiInfo);
            } else {
                Log.d(TAG, "onCapabilitiesChanged(): WifiApManager callback already unregistered.");
            }
        }

        @Override
        public void onLost(Network network) {
            Log.d(TAG, "onLost()");

            // Loss of the network is reported as a null ConnectedWifiInfo, the same signal start
            // sends when no Wi-Fi is active.
            final IWifiConnectedInfoCallback infoCallback = mIWifiConnectedInfoCallback;
            if (infoCallback != null) {
                infoCallback.onConnectedWifiInfo(null);
            } else {
                Log.d(TAG, "onLost(): WifiApManager callback already unregistered.");
            }
        }
    }
}
