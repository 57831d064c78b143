/*
 * Logs in through HttpLib against the shared StubServer, using the app id from resources and
 * either the configured secret or a wrong one. The callback completes a future, so each test waits
 * up to 20 seconds for the callback's isSuccess, url and message.
 */
package org.drarerel.wifiauth.httplib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jp.ne.wi2.psa.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HttpLibTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        StubServer.shared();
    }

    /**
     * The three callback values come back as strings in callback order; on success result[1] holds
     * the landing pages as a JSON array. If the callback never fires, get throws TimeoutException.
     */
    private String[] login(String secret) throws Exception {
        CompletableFuture<String[]> result = new CompletableFuture<>();
        new HttpLib(context.getString(R.string.wifi_webapi_appid), secret,
                (isSuccess, url, msg) -> result.complete(new String[] {String.valueOf(isSuccess), url, msg}),
                UUID.randomUUID(), context).connect();
        return result.get(20, TimeUnit.SECONDS);
    }

    @Test
    public void rightSecretGetsTheLandingPages() throws Exception {
        String[] result = login(context.getString(R.string.wifi_webapi_secret));
        assertEquals("true", result[0]);
        JSONArray pages = new JSONArray(result[1]);
        assertEquals(2, pages.length());
        assertTrue(pages.getJSONObject(0).isNull("lang"));
        assertEquals("ja", pages.getJSONObject(1).getString("lang"));
    }

    @Test
    public void wrongSecretFails() throws Exception {
        String[] result = login("wrong");
        assertEquals("false", result[0]);
        // A wrong secret reports failure with the message "HTTP 401"; the url is not checked.
        assertEquals("HTTP 401", result[2]);
    }
}
