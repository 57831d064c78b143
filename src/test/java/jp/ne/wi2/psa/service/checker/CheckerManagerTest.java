/*
 * Feeds CheckerManager a sequence of Wi-Fi events and reads the broadcasts that Robolectric
 * records, to see which ones reach the checker module. CoreTestSupport.newProcess runs first, and
 * a user id is committed under ACCOUNT_USER_ID before the singleton is used. The test only looks
 * at broadcast actions and the SSID extra, not at any other payload.
 */
package jp.ne.wi2.psa.service.checker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.CoreTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The quality checker's Wi-Fi notices, from the app's CheckerManager through KLoP2 to the Cheis module. */
@RunWith(RobolectricTestRunner.class)
public class CheckerManagerTest {

    @Test
    public void aConnectionAndItsEndReachTheCheisModuleOnlyAfterTheConnectingNotice() throws Exception {
        CoreTestSupport.newProcess();
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the id is in place before the first event is sent.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ACCOUNT_USER_ID", "200001").commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Wi2premium");
        shadowOf(info).setBSSID("00:11:22:33:44:55");
        CheckerManager checker = CheckerManager.getInstance();

        // This first wifiConnected comes before any connecting notice and is expected to send
        // nothing.
        checker.wifiConnected(info);
        checker.wifiConnecting(info);
        checker.wifiConnected(info);
        checker.wifiDisconnecting(info);
        checker.wifiDisconnected();

        // Each matching broadcast becomes the last dot-separated part of its action plus its SSID
        // extra. For example, an action ending in ".WIFI_CONNECT" with the test SSID becomes
        // "WIFI_CONNECT" followed by that SSID.
        List<String> sent = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> i.getAction().startsWith("com.lanretix.android.checker_android.WIFI_"))
                .map(i -> i.getAction().substring(i.getAction().lastIndexOf('.') + 1) + " " + i.getStringExtra("wifi_connect_ssid"))
                .collect(Collectors.toList());
        // Exactly two broadcasts, in order: the early connect and the disconnecting notice add
        // none.
        assertEquals(List.of("WIFI_CONNECT Wi2premium", "WIFI_DISCONNECT Wi2premium"), sent);
    }
}
