/*
 * Drives the app from its launcher through AppDriver. It covers first launch, login of a known
 * member and of a newcomer who must accept the terms, and the web payment entry page. Each test
 * checks the activity on top, the API requests made after a recorded count, stored preferences,
 * MyStatus, or the intents the app sent outside.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.presentation.activity.regist.AuPayActivity;
import jp.ne.wi2.psa.presentation.activity.regist.TermsOfServiceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app from its launcher: first launch, login and registration, web payment registration. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Runs after every test, so processEnds ends each AppDriver's run before the next test.
     */
    @After
    public void processEnds() {
        AppDriver.processEnds();
    }


    @Test
    public void firstLaunchShowsTopRegistersTheDeviceAndAsksForNotifications() throws Exception {
        AppDriver app = new AppDriver();
        int from = app.server.requests().size();
        assertTrue(app.launcher() instanceof TopActivity);
        assertTrue(app.texts().contains(app.app.getString(R.string.top_first_boot_title)));
        assertTrue(app.requestsSince(from).contains("PUT 127.0.0.1 /api/account/device"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.app).getBoolean("REGIST_DEVICE_ID", false));
        // The first outside intent on first launch is the permission request, which must ask for
        // notification posting alone.
        Intent asked = app.outside.get(0);
        assertEquals(Arrays.asList("android.permission.POST_NOTIFICATIONS"),
                Arrays.asList(asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
    }

    @Test
    public void knownMemberLogsInToHomeAndLaterStartsThere() throws Exception {
        AppDriver app = new AppDriver();
        int from = app.server.requests().size();
        assertTrue(app.login("auid-member", "member-pass") instanceof HomeActivity);
        List<String> requests = app.requestsSince(from);
        // Each step of the login is checked by method and path: begin and login, then account
        // status, feature master and setting, and profile.
        for (String path : new String[] {"POST 127.0.0.1 /api/account/ausp/begin", "POST 127.0.0.1 /api/account/ausp/login",
                "GET 127.0.0.1 /api/account/status", "GET 127.0.0.1 /api/feature/master", "POST 127.0.0.1 /api/feature/setting",
                "GET 127.0.0.1 /api/account/profile"}) {
            assertTrue(path, requests.contains(path));
        }
        assertEquals("100001", MyStatus.getInstance().getAccountUserId());

        // With the top activity finished, a new launcher start skips TopActivity and opens home,
        // because the login was kept.
        app.top().finish();
        assertTrue(app.launcher() instanceof HomeActivity);
    }

    @Test
    public void newcomerDisagreesBackToTopThenAgreesAndIsRegistered() throws Exception {
        AppDriver app = new AppDriver();
        assertTrue(app.login("auid-newcomer", "newcomer-pass") instanceof TermsOfServiceActivity);
        // Refusing the terms returns to TopActivity.
        app.tap("button_not_agreement");
        assertTrue(app.top() instanceof TopActivity);

        int from = app.server.requests().size();
        // Logging in again shows the terms once more; agreeing posts the registration and lands on
        // home with a user id set.
        app.tap("login_button");
        app.tap("button_agreement");
        assertTrue(app.requestsSince(from).contains("POST 127.0.0.1 /api/account/ausp/regist"));
        assertTrue(app.top() instanceof HomeActivity);
        assertTrue(!MyStatus.getInstance().getAccountUserId().isEmpty());
    }

    @Test
    public void webPaymentRegistrationLoadsItsPageAndCloses() throws Exception {
        AppDriver app = new AppDriver();
        app.launcher();
        // OK is tapped first to clear what the first launch shows before the payment entry row is
        // tapped.
        app.tap("OK");
        app.tap(app.app.getString(R.string.top_entry_aupay));
        assertTrue(app.top() instanceof AuPayActivity);
        WebView page = app.top().findViewById(R.id.aupay_webview);
        assertEquals(app.app.getString(R.string.url_entry_aupay), page.getUrl());
        // The header close button leaves AuPayActivity, putting TopActivity back on top.
        app.tap("header_close_button");
        assertTrue(app.top() instanceof TopActivity);
    }
}
