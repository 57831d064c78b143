package com.lanretix.android.klop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Base64;

import com.lanretix.android.klop2.KLoP2Manager;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stubserver.KlopServer;
import stubserver.StubServer;

/** Job 4: consent and token through KLoP2Manager to the KLoP server; tracking, upload, refresh, withdrawal. */
@RunWith(RobolectricTestRunner.class)
// TLS through the JDK, which trusts the stand-in server's certificate (Conscrypt reads only Android's CA store).
@Config(application = Application.class)
public class KlopConsentAndLocationTest {

    /** The KLoP token that the stand-in's data file lists as issued to this app earlier. */
    private static final String ISSUED_TOKEN = "kt-0001-jp.ne.wi2.auwifiaccess-issued";

    @Test
    public void consentSendsTheAuIdTokenToTheServerAndStopsAtTheCertificateCheck() throws Exception {
        Application app = KlopTestSupport.start();
        KLoP2Manager.init(app, false, null);
        StubServer server = StubServer.shared();
        int before = server.requests().size();

        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS,
                KLoP2Manager.setAuIdToken(auIdToken("au-member-0001", System.currentTimeMillis() / 1000 + 86400)));
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setUserAgreement(true));

        waitFor(() -> server.requests().subList(before, server.requests().size())
                .contains("POST mobile.service.example /KLoP/initialNotification")
                && ProcessingEventBase.getInstance(app).getStatus() == ProcessingEventBase.processState.STATUS_INITIAL);
        // The server knew the subscriber and the package and issued a token, but the app is not signed
        // with the certificate registered for it: the SDK refuses the answer and stays unpermitted.
        assertEquals(0, new KLoPLib(app).getPermissionState());
        assertNull(Client.get(app, app.getPackageName()));
    }

    @Test
    public void anExpiredAuIdTokenIsRefusedWithoutAskingTheServer() throws Exception {
        Application app = KlopTestSupport.start();
        KLoP2Manager.init(app, false, null);
        StubServer server = StubServer.shared();
        int before = server.requests().size();

        KLoP2Manager.setAuIdToken(auIdToken("au-member-0001", System.currentTimeMillis() / 1000 - 60));
        KLoP2Manager.setUserAgreement(true);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(0, new KLoPLib(app).getPermissionState());
        assertEquals(before, server.requests().size());
    }

    @Test
    public void fromAnAuthenticatedStateAFixIsStoredUploadedAndTheTokenRefreshedAndDeleted() throws Exception {
        Application app = KlopTestSupport.start();
        // Behind the certificate check: this app was authenticated earlier and holds the issued token.
        Client.save(app, app.getPackageName(), app.getPackageName(), 7, 1, KLoPLibLatest.KLOP_LIB_VERSION, ISSUED_TOKEN, 0);
        Preference.putBoolean(app, "agreement_klop2", true);

        KLoP2Manager.init(app, false, null);
        assertEquals(1, new KLoPLib(app).getPermissionState());
        runStartedServices(app);

        // Another app's fix reaches the passive provider while the SDK's own positioning cannot start.
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

        waitFor(() -> !KlopServer.get().locations().isEmpty() && KlopLocation.get(app) != null
                && KlopLocation.get(app).mServerSend == KlopLocation.SERVER_SEND_DONE);
        Map<String, String> uploaded = KlopServer.get().locations().get(KlopServer.get().locations().size() - 1);
        assertEquals(35.6812, Double.parseDouble(uploaded.get("latitude")), 1e-4);
        assertEquals(139.7671, Double.parseDouble(uploaded.get("longitude")), 1e-4);

        // Refresh: the server replaces the token, the app does not take it (certificate check).
        Core.getInstance().updateToken(app);
        waitFor(() -> !KlopServer.get().isTokenValid(ISSUED_TOKEN));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ISSUED_TOKEN, Client.get(app, app.getPackageName()).mIpdbToken);

        // Withdrawal: the permission goes and the token is deleted at the server.
        StubServer server = StubServer.shared();
        int before = server.requests().size();
        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setUserAgreement(false));
        waitFor(() -> server.requests().subList(before, server.requests().size())
                .contains("POST api.service.example /KLoP/deleteToken"));
        assertEquals(0, new KLoPLib(app).getPermissionState());
        assertFalse(Preference.getBoolean(app, "agreement_klop2"));
    }

    @Test
    public void anExternalAppIdIsStoredAsItsSha256HexForTheServer() throws Exception {
        Application app = KlopTestSupport.start();
        KLoP2Manager.init(app, false, null);

        assertEquals(KLoP2Manager.KLOP2MANAGER_SUCCESS, KLoP2Manager.setExternalAppId("external-app-0001"));
        // What positioningNotification sends as app_id: the same hash for the same id, every time.
        assertEquals("87cd064b3b0eaf3c63e5ab5acb08d4bb3c98f8882fcffeea6091f215bf810e90",
                Preference.getString(app, "external_app_id"));
    }

    @Test
    public void anErrorStatusOfTheServerReachesTheListenerWithItsBody() throws Exception {
        Application app = KlopTestSupport.start();
        Object[] answer = new Object[2];

        // The KLoP server has no such endpoint: it answers 404 with a short text.
        HttpClient.post(app, "test", "https://api.service.example/KLoP/noSuchEndpoint", null, "<request/>", 10, true, 1, 0,
                (context, tag, statusCode, data) -> {
                    answer[0] = statusCode;
                    answer[1] = data;
                    return 0;
                });

        waitFor(() -> answer[0] != null);
        assertEquals(404, answer[0]);
        assertEquals("no stand-in for api.service.example/KLoP/noSuchEndpoint", answer[1]);
    }

    /** A carrier ID token (JWT) for the subject, expiring at expSeconds. */
    static String auIdToken(String subject, long expSeconds) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        return Base64.encodeToString("{\"alg\":\"none\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(("{\"sub\":\"" + subject + "\",\"exp\":" + expSeconds + "}")
                        .getBytes(StandardCharsets.UTF_8), flags) + ".sig";
    }

    /** Runs the KlopService start commands the SDK asked for, as the system would. */
    static void runStartedServices(Application app) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (KlopService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(KlopService.class, intent).create().startCommand(0, 1);
            }
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // Time passes on the device's clock too (the SDK's own timeouts run on it).
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out");
    }
}
