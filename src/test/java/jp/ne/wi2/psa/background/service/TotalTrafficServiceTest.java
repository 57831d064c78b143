/*
 * Drives TotalTrafficService's Wi-Fi callback with joined networks and checks what follows through
 * the requests StubServer logs and the saved preferences. join sets the system's connection info
 * and gives the network a socket factory that redirects to the server's port. It then calls the
 * service's WiFiCallback onAvailable, and validated reports NET_CAPABILITY_VALIDATED for the same
 * network. Each test counts matching request lines before acting and waits with await for the
 * counts to rise, since API calls end on background threads. setUp starts a new process with a
 * signed-up member and a started service; tearDown destroys it.
 */
package jp.ne.wi2.psa.background.service;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.List;

import javax.net.SocketFactory;

import jp.ne.wi2.psa.CoreTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.PortalServer;
import stubserver.StubServer;

/** The Wi-Fi connect chain of the running service, as the system reports a Wi-Fi network to it. */
@RunWith(RobolectricTestRunner.class)
public class TotalTrafficServiceTest {
    /**
     * Request-log lines as StubServer records them: method, host and path.
     */
    private static final String ADPUSH = "POST 127.0.0.1 /api/account/adpush/logging";
    private static final String STAMP = "POST 127.0.0.1 /api/account/poikatsu/stamp";
    private static final String STATUS = "GET 127.0.0.1 /api/account/status";

    private Application app;
    private SharedPreferences prefs;
    private StubServer server;
    private ServiceController<TotalTrafficService> service;

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        PortalServer.reset();
        CoreTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        CoreTestSupport.signUp();
        // create then startCommand, as the system starts it, so the service has registered its
        // network callbacks before any join.
        service = Robolectric.buildService(TotalTrafficService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        service.destroy();
        // The started flag is the process's; a later test's app is a new process.
        ForegroundServiceManager.startTotalTrafficService = false;
    }

    /**
     * Found by simple class name among the registered callbacks; fails the test if the service
     * registered none.
     */
    private ConnectivityManager.NetworkCallback wifiCallback() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            if (callback.getClass().getSimpleName().equals("WiFiCallback")) {
                return callback;
            }
        }
        throw new AssertionError("no Wi-Fi callback registered");
    }

    /** The phone joins ssid: the system's connection info, then the service's callback. */
    private Network join(int netId, String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // BSSID derived from netId, e.g. netId 1 gives 00:11:22:33:44:11, so each joined network
        // has its own access point.
        shadowOf(info).setBSSID("00:11:22:33:44:" + (10 + netId));
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        Network network = ShadowNetwork.newInstance(netId);
        // Connections the app opens through this Network use HotspotSockets.
        shadowOf(network).setSocketFactory(new HotspotSockets());
        // The callback is invoked directly, as the connectivity manager would on a new Wi-Fi
        // network.
        wifiCallback().onAvailable(network);
        return network;
    }

    /**
     * The Wi-Fi network's sockets: the internet behind it is this machine, where the stand-ins
     * listen on the shared server's port rather than the one the app's resources name.
     */
    private final class HotspotSockets extends SocketFactory {
        @Override
        public Socket createSocket() {
            // Sockets are made unconnected and then connected, which is where the port is
            // rewritten; the other overloads throw.
            return new Socket() {
                @Override
                public void connect(SocketAddress to, int timeout) throws IOException {
                    InetSocketAddress at = (InetSocketAddress) to;
                    super.connect(at.getPort() == StubServer.DEFAULT_PORT ? new InetSocketAddress(at.getAddress(), server.port()) : to, timeout);
                }
            };
        }

        @Override
        public Socket createSocket(String host, int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress host, int port) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) {
            throw new UnsupportedOperationException();
        }
    }

    private void validated(Network network) {
        // Capabilities holding only VALIDATED, reported through the same callback as the join.
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        wifiCallback().onCapabilitiesChanged(network, caps);
    }

    private long count(String request) {
        // Counts exact matches over the whole log, hence the baselines taken before each action.
        return server.requests().stream().filter(request::equals).count();
    }

    @Test
    public void aHotspotSsidLogsInAtThePortalThenPushesAndStamps() throws Exception {
        // Baselines first, since signUp and earlier tests have already logged pushes and stamps.
        long pushes = count(ADPUSH);
        long stamps = count(STAMP);

        join(1, "Wi2premium");

        // Checked without waiting: the portal login is done when join returns, while push and
        // stamp arrive later.
        assertTrue(PortalServer.isLoggedIn());
        assertTrue(await(() -> count(ADPUSH) == pushes + 1 && count(STAMP) == stamps + 1));
    }

    @Test
    public void aValidatedEapNetworkIsCheckedPushedStampedAndTheStatusSaved() throws Exception {
        long pushes = count(ADPUSH);
        long stamps = count(STAMP);
        join(1, "Wi2premium");
        // The hotspot's login (behind which the internet is reachable) ends with its own push and stamp.
        assertTrue(await(() -> count(ADPUSH) == pushes + 1 && count(STAMP) == stamps + 1));
        // Set to "2" so that a "3" can only come from the status saved after the EAP network
        // validates.
        prefs.edit().putString("ACCOUNT_STATUS", "2").commit();

        validated(join(2, "Wi2eap"));

        assertTrue(await(() -> "3".equals(prefs.getString("ACCOUNT_STATUS", ""))));
        // A second push and stamp, this time for the EAP network.
        assertTrue(await(() -> count(ADPUSH) == pushes + 2 && count(STAMP) == stamps + 2));
    }

    @Test
    public void aValidatedNetworkBehindAGatewayStopsAtTheReachabilityCheck() throws Exception {
        long statuses = count(STATUS);

        // No hotspot login came first, so PortalServer has no session and the reachability check
        // does not pass.
        validated(join(2, "Wi2eap"));

        // No account status request within 3 seconds shows the chain stopped before it.
        assertFalse(await(3000, () -> count(STATUS) > statuses));
    }

    @Test
    public void aFreeWifiSsidLogsInByWebApiKeepsTheHistoryAndNotifiesTheLandingPage() throws Exception {
        // Free Wi-Fi on, and 00000JAPAN agreed to as an open network; the list is JSON entries of
        // ssidName and secure.
        prefs.edit().putBoolean("SETTING_FREE_WIFI", true)
                .putString("AGREE_FREE_WIFI_SSID_LIST", "[{\"ssidName\":\"00000JAPAN\",\"secure\":false}]").commit();

        // The first join logs in by web API and adds one history entry titled with the SSID.
        join(3, "00000JAPAN");
        JsonArray history = JsonParser.parseString(prefs.getString("FREE_WIFI_HISTORY", "[]")).getAsJsonArray();
        assertEquals(1, history.size());
        assertEquals("00000JAPAN", history.get(0).getAsJsonObject().get("title").getAsString());

        // After a second join to the same SSID, exactly one notification whose tap targets
        // LocalPushIntentService must exist.
        join(4, "00000JAPAN");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Intent> taps = shadowOf(nm).getAllNotifications().stream()
                .filter(n -> n.contentIntent != null).map(n -> shadowOf(n.contentIntent).getSavedIntent())
                .filter(i -> LocalPushIntentService.class.getName().equals(i.getComponent().getClassName())).toList();
        assertEquals(1, taps.size());

        // The member taps it: the local push service opens the Japanese landing page.
        Intent tap = taps.get(0);
        // The notification's saved intent is started as the service directly, as a tap would.
        Robolectric.buildService(LocalPushIntentService.class, tap).create().startCommand(0, 1);
        assertTrue(await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The opened ACTION_VIEW intent carries the Japanese landing page URL.
        assertEquals("https://freespot.wifiauth.drarerel.example/ja/welcome", opened.getDataString());
    }
}
