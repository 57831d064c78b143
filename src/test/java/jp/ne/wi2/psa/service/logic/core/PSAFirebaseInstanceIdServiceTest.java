/*
 * Calls PSAFirebaseInstanceIdService's onMessageReceived and onNewToken directly on a service that
 * Robolectric sets up after a fresh process, then inspects the notifications Robolectric records.
 * posted() insists on exactly one notification. Each tap's intent is read from the PendingIntent
 * to check the target activity and the extras carried over. The token test counts the device PATCH
 * requests the shared StubServer has logged before and after the call, so it holds whatever
 * earlier tests sent.
 */
package jp.ne.wi2.psa.service.logic.core;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import jp.ne.wi2.psa.CoreTestSupport;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Firebase messages and token renewals as the messaging service receives them. */
@RunWith(RobolectricTestRunner.class)
public class PSAFirebaseInstanceIdServiceTest {
    private Application app;
    private PSAFirebaseInstanceIdService service;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(PSAFirebaseInstanceIdService.class);
    }

    /**
     * Builds a data bundle from alternating keys and values, so ("a", "1", "b", "2") gives a=1 and
     * b=2. An odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static RemoteMessage message(String... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            bundle.putString(pairs[i], pairs[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    private Notification posted() {
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // More than one notification fails here, so a push that posted twice would not go
        // unnoticed.
        assertEquals(1, all.size());
        return all.get(0);
    }

    @Test
    public void aNoticePushIsShownAndOpensTheNoticeOnHome() {
        service.onMessageReceived(message("notice_id", "n-7", "title", "New notice", "body", "Read it", "repro", "r-1"));

        Notification shown = posted();
        assertEquals("New notice", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), tap.getComponent().getClassName());
        // The tap is expected to open HomeActivity carrying the push's notice_id and its extra
        // tracking value unchanged.
        assertEquals("n-7", tap.getStringExtra("notice_id"));
        assertEquals("r-1", tap.getStringExtra("repro"));
    }

    @Test
    public void aMarketingPushWithANotificationIsShownWithItsClickUrl() {
        service.onMessageReceived(message("gcm.n.e", "1", "gcm.n.title", "Campaign", "gcm.n.body", "Points", "click_url", "https://campaign.example/1",
                "event", "open_campaign"));

        Notification shown = posted();
        assertEquals("Campaign", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        // With gcm.n.e set, the title shown comes from gcm.n.title, and click_url and event travel
        // as extras of the tap.
        assertEquals("https://campaign.example/1", tap.getStringExtra("click_url"));
        assertEquals("open_campaign", tap.getStringExtra("event"));
    }

    @Test
    public void aReproStandardPushIsLeftToTheSdk() {
        service.onMessageReceived(message("notice_id", "n-8", "title", "SDK", "rpr_body", "handled by the SDK"));

        // Once rpr_body is present, the service is expected to post nothing itself, even though
        // notice_id and title are there.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenIsSentToTheApiWithTheDevice() throws Exception {
        CoreTestSupport.signUp();
        StubServer server = StubServer.shared();
        // The count is taken first, so that only PATCH requests sent after onNewToken are counted;
        // log entries are matched as whole strings.
        long patches = server.requests().stream().filter("PATCH 127.0.0.1 /api/account/device"::equals).count();

        service.onNewToken("fcm-token-1");

        // await is used because the upload is asynchronous; exactly one new PATCH is expected.
        assertTrue(await(() -> server.requests().stream().filter("PATCH 127.0.0.1 /api/account/device"::equals).count() == patches + 1));
    }
}
