/*
 * Exercises VPNManager and TMSManager under Robolectric against StubServer. setUp signs up,
 * subscribes the device, sets the ROLE_VPN_MST preference and fakes an active connected Wi-Fi
 * network with an SSID. Robolectric only records the services that the SDK starts through the
 * application, so runStartedServices builds and drives each one, reusing one controller per class
 * name. Home turns each listener callback into a string, so tests can check which callbacks
 * reached the screen. The TMS tests compare PUT counts before and after; one of them breaks the
 * proxy route to force a failed report.
 */
package jp.ne.wi2.psa.service.vpn;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;
import jp.ne.wi2.psa.CoreTestSupport;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVpnService;
import org.robolectric.shadows.ShadowWifiInfo;

import stubserver.StubServer;

/** The VPN through VPNManager and the VPN SDK, with the screen that listens to it; TMS after a VPN link. */
@RunWith(RobolectricTestRunner.class)
public class VPNManagerTest {

    /** The screen that hands itself to VPNManager, as the home screen does. */
    public static class Home extends Activity implements VPNManager.VPNManagerListener {
        /**
         * Callbacks are appended in arrival order; the tests check membership, not order.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void changedVpnConnect(boolean flg) {
            heard.add("connected " + flg);
        }

        @Override
        public void changeVpnMyStatus(boolean isforcedVPN) {
            heard.add("forced " + isforcedVPN);
        }

        @Override
        public void closeVpnDialog(boolean flg) {
            heard.add("dialog closed " + flg);
        }
    }

    private Application app;
    private StubServer server;
    /**
     * Service controllers are keyed by class name, so a service started again gets another start
     * command instead of a second create.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = StubServer.shared();
        CoreTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        // A null prepare result makes VpnService.prepare report consent as already given, so no
        // permission screen is involved.
        ShadowVpnService.setPrepareResult(null);
        CoreTestSupport.signUp();
        CoreTestSupport.call(cb -> ApiAccessorImpl.getInstance().callSubscribeDeviceApi(new DeviceDto("0", false, true), cb));
        // commit writes synchronously, unlike apply, so the flag is stored before any VPN call
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ROLE_VPN_MST", true).commit();
        // On the member's hotspot, an open network that the VPN is for.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
        // The SSID is set on the connection info that the shadow WifiManager returns, alongside
        // the active Wi-Fi network set above.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Wi2premium");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }

    /** Runs the services that the SDK starts, as Android would. */
    @SuppressWarnings("unchecked")
    private boolean runStartedServices() {
        Intent intent;
        // Each getNextStartedService call removes one recorded intent and returns null once none
        // are left, so the loop drains the queue.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    // The service is built and created only on its first start; a class named in
                    // the intent but missing from the test classpath fails the test.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            // Delivers the intent to onStartCommand with flags 0 and startId 1, as Android would
            // on a start.
            controller.withIntent(intent).startCommand(0, 1);
        }
        // The method always returns true, so it can lead the await condition with &&. Services are
        // then drained on every poll before the callback list is checked.
        return true;
    }

    @Test
    public void consentThenLoginConnectsAndLogoutDisconnects() throws Exception {
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        VPNManager vpn = VPNManager.getInstance();

        vpn.prepareVPN(home);
        // Consent given: the setting goes to the API, the probe follows, then the SDK connects.
        assertTrue(await(() -> runStartedServices() && home.heard.contains("connected true")));
        // Advances the main looper by 10 ms so that a posted dialog close runs before it is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(home.heard.contains("dialog closed true"));
        assertTrue(server.requests().contains("POST 127.0.0.1 /api/feature/setting"));
        assertTrue(server.requests().contains("GET 127.0.0.1 /api/feature/vpn/probe"));
        assertEquals(SDK_STATUS_CODE.CONNECTED, vpn.getConnectStatus());

        vpn.logoutVpn();
        assertTrue(await(() -> runStartedServices() && home.heard.contains("connected false")));
        assertEquals(SDK_STATUS_CODE.DISCONNECTED, vpn.getConnectStatus());
    }

    @Test
    public void aVpnLinkIsReportedToTms() throws Exception {
        // A baseline count, so one more PUT is needed whatever earlier tests sent to the shared
        // server.
        long puts = server.requests().stream().filter("PUT 127.0.0.1 /api/feature/connect/tms"::equals).count();

        TMSManager.getInstance().connectTms("10.8.0.2");

        assertTrue(await(() -> server.requests().stream().filter("PUT 127.0.0.1 /api/feature/connect/tms"::equals).count() == puts + 1));
    }

    @Test
    public void aFailedTmsReportIsRetriedASecondLaterWithoutHoldingTheMainThread() throws Exception {
        long puts = server.requests().stream().filter("PUT 127.0.0.1 /api/feature/connect/tms"::equals).count();
        String proxyPort = System.getProperty("http.proxyPort");
        // The API out of reach (the route the app's requests take is gone), so the report fails.
        System.setProperty("http.proxyPort", "1");
        // Pooled connections could still reach the working route, so they are evicted and the next
        // request must open a new one.
        ApiAccessorImpl.getInstance().getOkHttpClient().connectionPool().evictAll();
        try {
            TMSManager.getInstance().connectTms("10.8.0.2");
            // Waits up to 15 s for work to be queued on the main looper, which is where the retry
            // is expected. The proxy port is restored right after, so the retry can succeed.
            long end = System.currentTimeMillis() + 15000;
            while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } finally {
            System.setProperty("http.proxyPort", proxyPort);
        }

        long start = System.currentTimeMillis();
        // Runs only what is due now. This must finish in under a second, which shows the delayed
        // retry does not block the main thread while waiting.
        shadowOf(Looper.getMainLooper()).idle();
        long held = System.currentTimeMillis() - start;
        assertTrue("the main thread was held " + held + " ms", held < 1000);
        // Advances the clock by the one-second retry delay, so the retry runs with the proxy
        // restored.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(await(() -> server.requests().stream().filter("PUT 127.0.0.1 /api/feature/connect/tms"::equals).count() == puts + 1));
    }
}
