/*
 * Reacts to connectivity broadcasts by reading the active network and the current SSID. In every
 * case it then re-broadcasts NETWORK_STATE_CHANGED_ACTION carrying that SSID. When a mobile, VPN
 * or Wi-Fi network is reported as not connected, it evicts all pooled connections of the shared
 * OkHttpClient on an AsyncTask. Later requests therefore open new connections instead of reusing
 * ones from the lost network. Wi-Fi events also call WifiUtil.addRxTxBytes before notifying.
 */
package jp.ne.wi2.psa.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;

import okhttp3.OkHttpClient;

/**
 * ネットワーク状態変更を受信
 */
public class NetworkStateChangeReceiver extends BroadcastReceiver {

    private static final String LOG_TAG = "NetworkStateChangeReceiver";

    /**
     * Prefixed with the class name so the action string cannot clash with platform or other app
     * actions.
     */
    public static final String NETWORK_STATE_CHANGED_ACTION = NetworkStateChangeReceiver.class.getName() + ".NETWORK_STATE_CHANGED";

    /**
     * Static nested class, so the task keeps no reference to the receiver; the client is held only
     * weakly while the task waits to run.
     */
    private static class EvictOkHttpClientTask extends AsyncTask<Void, Void, Void> {

        private WeakReference<OkHttpClient> okHttpClientReference;

        EvictOkHttpClientTask(OkHttpClient okHttpClient) {
            this.okHttpClientReference = new WeakReference<>(okHttpClient);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // evictAll closes sockets, so it runs in doInBackground rather than on the thread
            // delivering the broadcast.
            okHttpClientReference.get().connectionPool().evictAll();
            return null;
        }

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getExtras();

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        String ssid = WifiUtil.getNowSSID();

        // No active network at all: listeners are still notified with the SSID, but no eviction
        // happens.
        if (networkInfo == null) {
            Log.d(LOG_TAG, String.format("ssid: %s networkInfo is NULL", ssid));
            notifyNetworkStateChanged(context, ssid);
            return;
        }

        // Only disconnect events trigger eviction; connect events just notify.
        boolean isConnected = networkInfo.isConnected();

        Log.d(LOG_TAG, String.format("type: %s state: %s ssid: %s isSticky:%s",
                networkInfo.getTypeName(), networkInfo.getState(), ssid, isInitialStickyBroadcast()));

        // Mobile and VPN fall through to one branch; they differ from Wi-Fi only in skipping
        // addRxTxBytes.
        switch (networkInfo.getType()){
            case ConnectivityManager.TYPE_MOBILE:   // モバイル回線に切り替わった場合
            case ConnectivityManager.TYPE_VPN:
                if (!isConnected) {
                    new EvictOkHttpClientTask(ApiAccessorImpl.getInstance().getOkHttpClient()).execute();
                }
                notifyNetworkStateChanged(context, ssid);
            break;

            case ConnectivityManager.TYPE_WIFI:   // Wi-Fi 回線切り替わり
                if (!isConnected) {
                    new EvictOkHttpClientTask(ApiAccessorImpl.getInstance().getOkHttpClient()).execute();
                }

                WifiUtil.addRxTxBytes();

                notifyNetworkStateChanged(context, ssid);
                break;

            default:
                notifyNetworkStateChanged(context, ssid);
                break;
        }
    }

    private static void notifyNetworkStateChanged(Context context, String ssid) {
        Intent networkStateChangeIntent = new Intent(NETWORK_STATE_CHANGED_ACTION);
        // Listeners read the SSID under the key "ssid"; it is whatever WifiUtil.getNowSSID
        // returned, passed on unchanged.
        networkStateChangeIntent.putExtra("ssid", ssid);
        context.sendBroadcast(networkStateChangeIntent);
    }
}
