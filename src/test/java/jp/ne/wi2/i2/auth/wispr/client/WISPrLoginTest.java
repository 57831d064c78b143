/*
 * Tests the WISPr login client against PortalServer on the shared StubServer. Each login is
 * checked by the exact requests the server records, by the login context left saved and by whether
 * the network ends up online. Every test builds a new client through client(), which hands one
 * property map to FixedAndroidWISPrAuthClientFactory with R.string.check_reachable_domain as the
 * initial URL. setUp resets PortalServer so no test inherits a session. Tests note the request-log
 * size before acting so they compare only their own requests.
 */
package jp.ne.wi2.i2.auth.wispr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.ne.wi2.i2.auth.client.AuthHttpContext.AuthStatus;
import jp.ne.wi2.i2.auth.client.LoginParameter;
import jp.ne.wi2.i2.auth.client.base.AuthClient;
import jp.ne.wi2.psa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.PortalServer;
import stubserver.StubServer;

/**
 * WISPr hotspot login against the portal stand-in, through the factory and client that
 * WISPrLoginClient builds (same properties, the initial URL from R.string.check_reachable_domain).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WISPrLoginTest {

    /**
     * Credentials for a login that succeeds; the refusal test keeps the user and swaps in "wrong"
     * as the password.
     */
    private static final String USER = "user0001@wi2.example";
    private static final String PASSWORD = "pass-0001-wifi";

    private Context context;
    /**
     * StubServer.shared() is one server for every test, so its request log keeps growing across
     * tests and is read from an offset.
     */
    private StubServer server;

    @Before
    public void setUp() throws IOException {
        context = RuntimeEnvironment.getApplication();
        server = StubServer.shared();
        // Without this reset a session left by an earlier test would make the network look online,
        // and the client would skip the login.
        PortalServer.reset();
        // At zero the first test's log has no /portal/results request after the POST; the polling
        // test raises it.
        PortalServer.authPolls = 0;
    }

    /**
     * A new client on each call, so a test that logs in twice shares between logins only what
     * AndroidContextSerializer persisted. The map keys the context by its class name and gives
     * both timeouts in milliseconds.
     */
    private AuthClient<LoginParameter> client() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("android.content.Context", context);
        props.put("userAgent", "test-agent");
        props.put("ssidList", "Wi2,Wi2_free,wifi_square,Wi2premium,0000Wi2,Wi2_club,Wi2premium_club");
        props.put("connectionTimeout", 5000);
        props.put("socketTimeout", 5000);
        return new FixedAndroidWISPrAuthClientFactory(props, context.getString(R.string.check_reachable_domain))
                .getAuthClient("Wi2", LoginParameter.class);
    }

    /**
     * With from taken before the action, e.g. 10 entries before and 12 after, this yields only the
     * last two.
     */
    private List<String> portalRequestsSince(int from) {
        List<String> all = server.requests();
        return all.subList(from, all.size());
    }

    /**
     * Reads the reachability URL directly, outside the client, to see what PortalServer serves
     * once the session is open.
     */
    private String probe() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.check_reachable_domain)).openConnection();
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void hotspotLoginPostsTheCredentialsSavesTheContextAndGoesOnline() throws Exception {
        int from = server.requests().size();
        assertTrue(client().login(new LoginParameter(USER, PASSWORD)));

        // One probe of the NCSI page, then one credential POST, with no results polling since
        // authPolls is zero.
        assertEquals(List.of("GET 127.0.0.1 /portal/ncsi.txt", "POST 127.0.0.1 /portal/login"), portalRequestsSince(from));
        // The saved context under "Wi2" is what the next login uses to log off first.
        assertTrue(new AndroidContextSerializer("Wi2", context).hasSerializeContext());
        assertEquals("Microsoft NCSI", probe());
    }

    @Test
    public void pendingLoginPollsTheResultsUrlUntilDone() throws Exception {
        // With authPolls at 2, the expected log has two GETs of /portal/results after the POST
        // before login returns true.
        PortalServer.authPolls = 2;
        int from = server.requests().size();
        assertTrue(client().login(new LoginParameter(USER, PASSWORD)));

        assertEquals(List.of("GET 127.0.0.1 /portal/ncsi.txt", "POST 127.0.0.1 /portal/login",
                "GET 127.0.0.1 /portal/results", "GET 127.0.0.1 /portal/results"), portalRequestsSince(from));
        assertTrue(PortalServer.isLoggedIn());
    }

    @Test
    public void nextLoginLogsOffThroughTheSavedContextFirst() throws Exception {
        assertTrue(client().login(new LoginParameter(USER, PASSWORD)));
        // Offset taken after the first login, so only the second login's requests are compared.
        int from = server.requests().size();

        assertTrue(client().login(new LoginParameter(USER, PASSWORD)));

        // Logoff comes before the probe; without it the probe would find the network online and
        // send no login, as the already-online test shows.
        assertEquals(List.of("GET 127.0.0.1 /portal/logoff", "GET 127.0.0.1 /portal/ncsi.txt",
                "POST 127.0.0.1 /portal/login"), portalRequestsSince(from));
    }

    @Test
    public void wrongPasswordIsRefusedAndNothingIsSaved() throws Exception {
        // Cast to the concrete client so its HTTP context status can be read after the refusal.
        DefaultWISPrAuthClient client = (DefaultWISPrAuthClient) (AuthClient<?>) client();
        assertFalse(client.login(new LoginParameter(USER, "wrong")));

        // A refused login leaves no saved context, so a later login has nothing to log off.
        assertEquals(AuthStatus.NOT_CONNECTED, client.getHttpContext().getStatus());
        assertFalse(new AndroidContextSerializer("Wi2", context).hasSerializeContext());
        assertFalse(PortalServer.isLoggedIn());
    }

    @Test
    public void alreadyOnlineNetworkCountsAsLoggedInWithoutLoggingIn() throws Exception {
        assertTrue(client().login(new LoginParameter(USER, PASSWORD)));
        // PortalServer stays logged in while the saved context is gone, so the next login makes no
        // logoff request.
        new AndroidContextSerializer("Wi2", context).removeSerializeContext();
        int from = server.requests().size();

        // Even a wrong password returns true: the probe already reaches the internet, so only the
        // NCSI GET is made and no credentials are posted.
        assertTrue(client().login(new LoginParameter(USER, "wrong")));
        assertEquals(List.of("GET 127.0.0.1 /portal/ncsi.txt"), portalRequestsSince(from));
    }

    @Test
    public void ssidOutsideTheListGetsNoClient() {
        Map<String, Object> props = new HashMap<String, Object>();
        props.put("android.content.Context", context);
        props.put("ssidList", "Wi2,Wi2premium");
        // "cafe" is not in the two-name ssidList, so getAuthClient returns null instead of a
        // client.
        assertNull(new FixedAndroidWISPrAuthClientFactory(props, "http://127.0.0.1:1/").getAuthClient("cafe", LoginParameter.class));
    }
}
