/*
 * Runs the SC2 SDK inside the app started by Sc2TestSupport.StartApp and checks what Sc2Server
 * records: device records by visitor id, profiles with custom fields, custom events and event
 * reports. setUp waits for the start's device registration, so each test begins with a visitor id
 * already stored. Calls go through the app's own classes. Results are awaited by polling with
 * waitFor, which also runs the main looper, or with a latch for callback APIs. One test breaks the
 * HTTPS proxy to make a profile upload fail, then fires network callbacks to trigger the resend.
 */
package jp.obnotia.sc2;

import static jp.obnotia.sc2.Sc2TestSupport.visitorId;
import static jp.obnotia.sc2.Sc2TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.service.logic.core.PSAFirebaseInstanceIdService;
import jp.ne.wi2.psa.service.marketing.SC2AdPushList;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.marketing.SC2Manager;
import jp.ne.wi2.psa.service.marketing.SC2PushNotificationHelper;
import jp.obnotia.sc2.logger.LogLevel;
import jp.obnotia.sc2.logger.Logger;
import jp.obnotia.sc2.repository.Repository;
import jp.obnotia.sc2.utilities.InAppMessageManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetwork;
import stubserver.Sc2Server;

/**
 * The SDK's jobs from the app's start (PSAApp sets SC2 up through SC2Manager) against the stand-in, each through
 * the app's own entry: SC2Manager, the push token service, SC2EventHelper and SC2PushNotificationHelper.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sc2TestSupport.StartApp.class)
public class SC2AppTest {
    private Application app;
    private Sc2Server server;

    @Before
    public void setUp() throws Exception {
        server = Sc2TestSupport.server();
        // Blocks until SDK setup has finished, so visitorId() already returns the registered id.
        app = Sc2TestSupport.started();
    }

    @Test
    public void startRegistersTheDeviceStoresItsVisitorIdAndLoadsTheInAppSettings() throws Exception {
        JsonObject device = server.devices().get(visitorId());
        // The device record must carry the app key from resources as its app_id.
        assertEquals(app.getString(R.string.sc2_app_key), device.get("app_id").getAsString());
        assertEquals(LogLevel.VERBOSE, Logger.getLogLevel());
        Repository repository = SC2App.Companion.getSelf().repository("");
        // The count is read through the manager bound to the SDK's repository, which shows the
        // in-app settings were loaded at start.
        assertEquals(6, InAppMessageManager.Companion.getInstance(repository).getInAppMessages().size());
    }

    @Test
    public void userIdPushTokenAndRenewedVisitorIdReachTheDeviceApi() throws Exception {
        // Kept because renewVisitorId replaces the stored id, while the old device record stays on
        // the server under it.
        String first = visitorId();

        SC2Manager.getInstance().setUserId("user0001");
        waitFor("user id registered", () -> server.devices().get(first).has("mid"));
        assertEquals("user0001", server.devices().get(first).get("mid").getAsString());
        Robolectric.setupService(PSAFirebaseInstanceIdService.class).onNewToken("fcm-token-1");
        waitFor("push token registered", () -> server.devices().get(first).has("fcm_token"));
        assertEquals("fcm-token-1", server.devices().get(first).get("fcm_token").getAsString());

        // Gives the old visitor two stamps on the server, so the carry-over can be seen on the new
        // id.
        server.stamps().put(first, 2);
        SC2Manager.getInstance().renewVisitorId(null);
        waitFor("visitor id renewed", () -> !first.equals(visitorId()));
        String renewed = visitorId();
        JsonObject device = server.devices().get(renewed);
        assertEquals(first, device.get("old_visitor_id").getAsString());
        // The renewed record has no mid, so the user id is not carried over to the new visitor.
        assertFalse(device.has("mid"));
        waitFor("stamps carried over", () -> Integer.valueOf(2).equals(server.stamps().get(renewed)));
    }

    @Test
    public void userProfileIsPostedAndResentWhenTheNetworkReturns() throws Exception {
        String visitor = visitorId();
        Repository repository = SC2App.Companion.getSelf().repository("");
        SC2Manager.getInstance().setUserProfileTermsAcceptanceStatus(1);
        // Both the server field and the sync flag must be settled. The default true keeps a
        // missing flag from passing.
        waitFor("profile posted", () -> customField(visitor, "terms_acceptance_status") != null
                && !repository.get("KEY_NEED_SYNC_PROFILE", true));

        String proxyPort = System.getProperty("https.proxyPort");
        // A socket bound to a free port and closed at once leaves nothing listening there, so
        // HTTPS requests through the proxy fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            SC2Manager.getInstance().setUserProfileAppsFlyer("click-1", "media-1", "campaign-1");
            // The failed request is kept under USER_REQUEST; the sleep gives the failing send time
            // to finish before the proxy is restored.
            waitFor("request kept", () -> repository.get("USER_REQUEST", "").contains("click-1"));
            Thread.sleep(500);
        } finally {
            System.setProperty("https.proxyPort", proxyPort);
        }
        // With a default of false, only a stored true passes: the failure left the profile marked
        // for sync.
        assertTrue(repository.get("KEY_NEED_SYNC_PROFILE", false));
        assertEquals(null, customField(visitor, "AppsFlyer: clickid"));

        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Simulates a network coming back by calling onAvailable on every callback registered with
        // the shadow ConnectivityManager.
        Network network = ShadowNetwork.newInstance(1);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        waitFor("profile resent", () -> "click-1".equals(customField(visitor, "AppsFlyer: clickid")));
        waitFor("sync done", () -> !repository.get("KEY_NEED_SYNC_PROFILE", true));
        // The resent profile keeps the earlier terms field alongside the new fields.
        assertEquals("1", customField(visitor, "terms_acceptance_status"));
        assertEquals("media-1", customField(visitor, "AppsFlyer: media_source"));
    }

    @Test
    public void customEventsWithAndWithoutParametersAndAPushClickReportAreSentThroughTheAppsHelper() throws Exception {
        String visitor = visitorId();
        SC2EventHelper helper = SC2EventHelper.getInstance();

        helper.sendCustomEvent(SC2Event.Registration.SCREEN_TERMS);
        waitFor("event without parameters", () -> customEvent("screen_terms") != null);
        // A one-element array lets the anonymous callback write the result. The latch waits up to
        // 30 s for either callback.
        boolean[] sent = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        helper.sendCustomEvent(SC2Event.CampaingEvent.WIFI,
                SC2Event.CampaingEvent.WIFI.getWiFiParams("wi2-spot", "aa:bb:cc:dd:ee:ff", "s-1", List.of()),
                new SC2EventHelper.SC2EventCallback() {
                    @Override
                    public void onSuccess(Boolean result) {
                        sent[0] = result;
                        done.countDown();
                    }

                    @Override
                    public void onFailed(String message) {
                        done.countDown();
                    }
                });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        // onFailed leaves sent false, so this fails if the event was not sent.
        assertTrue(sent[0]);
        helper.sendEvent(SC2Event.NotificationEvent.CLICK, "501", "notice-1");
        // A push click goes to the event reports, not the custom events, so it is awaited on
        // server.events().
        waitFor("push click report", () -> !server.events().isEmpty());

        // An event sent without parameters carries no name field.
        assertFalse(customEvent("screen_terms").has("name"));
        JsonObject wifi = customEvent("wifi");
        assertEquals(visitor, wifi.get("visitor_id").getAsString());
        // name and value are JSON arrays serialised as strings and paired by index; the bssid
        // value is read at the index of its name.
        JsonArray names = JsonParser.parseString(wifi.get("name").getAsString()).getAsJsonArray();
        JsonArray values = JsonParser.parseString(wifi.get("value").getAsString()).getAsJsonArray();
        // The colon-separated BSSID arrives as upper-case hex with the separators removed.
        assertEquals("AABBCCDDEEFF", values.get(names.asList().indexOf(new JsonPrimitive("bssid"))).getAsString());
        // The last report is the push click sent above.
        JsonObject report = server.events().get(server.events().size() - 1);
        assertEquals("click", report.get("eventid").getAsString());
        assertEquals("501", report.get("schedule_id").getAsString());
        assertEquals("notice-1", report.get("id").getAsString());
    }

    @Test
    public void pushHistoryListsTheDeliveriesNewestFirstInTheNoticesList() throws Exception {
        SC2AdPushList[] result = new SC2AdPushList[1];
        CountDownLatch done = new CountDownLatch(1);
        SC2PushNotificationHelper.getInstance().getHistory(new SC2PushNotificationHelper.SC2PushCallback() {
            @Override
            public void onSuccess(SC2AdPushList list) {
                result[0] = list;
                done.countDown();
            }

            @Override
            public void onFailed(String message) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));

        assertNotNull(result[0]);
        List<SC2AdPushList.SC2AdPush> notices = result[0].getNoticeList();
        // Three deliveries, newest first: index 0 is the newest and index 2 the oldest.
        assertEquals(3, notices.size());
        assertEquals("d-1003", notices.get(0).getNotice_id());
        assertEquals("2026/12/15", notices.get(0).getDeliverydate());
        assertEquals("https://www.example.com/news/1001", notices.get(2).getLpUrl());
    }

    @Test
    public void connectivityTurnedOffSendsNothingAndFails() throws Exception {
        int before = server.customEvents().size();
        // With connectivity off, the SDK must fail the call without sending a request.
        SC2App.setConnectivityStatus(false);

        assertFalse(succeeds(cb -> SC2App.setCustomEvent("app_startup", cb)));
        // An unchanged custom event count shows nothing reached the server.
        assertEquals(before, server.customEvents().size());
    }

    private JsonObject customEvent(String eventId) {
        // Scans every event and keeps the last match, so the latest event with that id wins;
        // returns null when none matches.
        JsonObject found = null;
        for (JsonObject event : server.customEvents()) {
            if (eventId.equals(event.get("eventid").getAsString())) {
                found = event;
            }
        }
        return found;
    }

    private String customField(String visitor, String key) {
        JsonObject profile = server.profile(visitor);
        // Returns null when the profile, its custom_fields or the key is absent, so waitFor can
        // poll before the profile has been posted.
        if (profile == null || !profile.has("custom_fields") || !profile.getAsJsonObject("custom_fields").has(key)) {
            return null;
        }
        return profile.getAsJsonObject("custom_fields").get(key).getAsString();
    }

    /**
     * Runs call with a callback and waits up to 30 s. It returns the reported flag, or false if
     * onFailed ran.
     */
    private static boolean succeeds(Consumer<EventCallback> call) throws InterruptedException {
        boolean[] result = new boolean[1];
        CountDownLatch done = new CountDownLatch(1);
        call.accept(new EventCallback() {
            @Override
            public void onSuccess(boolean succeeded) {
                result[0] = succeeded;
                done.countDown();
            }

            @Override
            public void onFailed(String message, Throwable throwable) {
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        return result[0];
    }
}
