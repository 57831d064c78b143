/*
 * Sends system broadcasts through the application to the receivers ReceiverRegistService
 * registers, and checks their effects. A connectivity change is re-broadcast with the SSID. Wi-Fi
 * switched off unregisters the scan-result receiver. A post-connection suggestion is stored in
 * WifiNetworkSuggestionManager. ReceiverRegistService is a singleton that outlives each test's
 * application, so setUp registers after resetting the process singletons and tearDown unregisters
 * both receiver groups.
 */
package jp.ne.wi2.psa.background.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.CoreTestSupport;
import jp.ne.wi2.psa.background.service.ReceiverRegistService;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkSuggestionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

/** The receivers the traffic service registers, as the system broadcasts reach them. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application app;
    /**
     * Read once per test instance; its registrations would carry into later tests if tearDown did
     * not remove them.
     */
    private final ReceiverRegistService receivers = ReceiverRegistService.getInstance();

    @Before
    public void setUp() throws Exception {
        // Clears MyStatus and CheckProc and replaces VPNManager, so state built for an earlier
        // test's application is not reused.
        CoreTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        receivers.registerReceiver();
    }

    @After
    public void tearDown() {
        receivers.unregisterReceiver();
        receivers.unregisterSuggestionReceiver();
    }

    @Test
    public void aConnectivityChangeIsPassedOnWithTheSsid() {
        List<String> heard = new ArrayList<>();
        // Listens for the action NetworkStateChangeReceiver re-broadcasts and collects the "ssid"
        // extra of each.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getStringExtra("ssid"));
            }
        }, new IntentFilter(NetworkStateChangeReceiver.NETWORK_STATE_CHANGED_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // A connected Wi-Fi active network plus connection info carrying the SSID is what the
        // receiver reads on CONNECTIVITY_ACTION.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Wi2premium");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // One idle delivers the connectivity broadcast and then the relayed one, both queued on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("Wi2premium"), heard);
    }

    @Test
    public void wifiSwitchedOffDropsTheScanReceivers() {
        // Registered first so the Wi-Fi-off broadcast has a scan receiver to drop.
        receivers.registerWifiScanResultSuggestionReceiver();
        assertTrue(receivers.isRegisterWifiScanResultReceiver());

        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(receivers.isRegisterWifiScanResultReceiver());
    }

    @Test
    public void theSuggestionJoinedIsStoredAndClearedByAnEmptyOne() {
        receivers.registerSuggestionReceiver();
        WifiNetworkSuggestion joined = new WifiNetworkSuggestion.Builder().setSsid("Wi2premium").build();

        // The suggestion rides in EXTRA_NETWORK_SUGGESTION, and the receiver stores it in the
        // manager.
        app.sendBroadcast(new Intent(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION)
                .putExtra(WifiManager.EXTRA_NETWORK_SUGGESTION, joined));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(joined, WifiNetworkSuggestionManager.getInstance().getSuggestion());

        // The same action without the extra stores null, clearing the suggestion kept before.
        app.sendBroadcast(new Intent(WifiManager.ACTION_WIFI_NETWORK_SUGGESTION_POST_CONNECTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, WifiNetworkSuggestionManager.getInstance().getSuggestion());
    }
}
