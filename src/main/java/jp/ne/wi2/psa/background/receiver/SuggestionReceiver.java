/*
 * Handles the platform broadcast sent after the device connects to a network the app suggested,
 * and passes that suggestion to WifiNetworkSuggestionManager. Other actions are ignored, and a
 * missing suggestion extra clears the stored one by passing null.
 */
package jp.ne.wi2.psa.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkSuggestionManager;

public class SuggestionReceiver extends BroadcastReceiver {

    public static final String LOG_TAG = "SuggestionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver may get other actions; only the post-connection one is handled.
        if (!WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION.equals(intent.getAction())) {
            return;
        }

        WifiNetworkSuggestion extra =  intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_SUGGESTION);
        // A post-connection broadcast without a suggestion clears the manager's stored suggestion
        // instead of keeping a stale one.
        if (extra == null) {
            WifiNetworkSuggestionManager.getInstance().setSuggestion(null);
            return;
        }

        Log.d(LOG_TAG, String.format("SUGGESTION_POST_CONNECTION: %s | %s | %s | %s", extra.getSsid(), extra.getBssid(), extra.isInitialAutojoinEnabled(), extra.isMetered()));

        WifiNetworkSuggestionManager.getInstance().setSuggestion(extra);
    }

}
