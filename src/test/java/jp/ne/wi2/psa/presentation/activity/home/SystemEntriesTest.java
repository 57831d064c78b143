/*
 * Drives the whole app through AppDriver under Robolectric to check what happens when the system,
 * not the user, starts it: the version check at launch, notifications posted by the messaging
 * service or the boot push and then tapped, and the captive-portal sign-in intent. Each test
 * builds its own AppDriver, and the @After hook ends the driven process after every test. A tap is
 * replayed by taking the saved intent out of the single posted notification's PendingIntent and
 * launching it. For that to work, exactly one notification must be posted between taps. Intents
 * aimed outside the app are read back from app.outside.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.nio.charset.StandardCharsets;
import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.NotificationUtil;
import jp.ne.wi2.psa.presentation.activity.CaptivePortalActivity;
import jp.ne.wi2.psa.presentation.activity.regist.AuPayActivity;
import jp.ne.wi2.psa.presentation.fragment.setting.NotificationDetailFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.WifiOptionFragment;
import jp.ne.wi2.psa.service.logic.core.PSAFirebaseInstanceIdService;
import jp.ne.wi2.psa.service.logic.vo.api.VersionVo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the system hands the app: update checks, tapped pushes and notifications, the captive portal. */
@RunWith(RobolectricTestRunner.class)
public class SystemEntriesTest {

    @After
    public void processEnds() {
        // Runs after every test, failed ones included, so whatever AppDriver.processEnds resets
        // does not carry into the next test.
        AppDriver.processEnds();
    }


    @Test
    public void anOlderAppGetsTheUpdateDialogOnTopAndHomeAndTheForcedOneLeavesForTheStore() throws Exception {
        AppDriver app = new AppDriver();
        // 2.2.9 is below the required_version of 2.3.0 that the version API answers with in
        // ApiAccessorImplTest. The version is edited before launcher() so that the app reads the
        // older one at launch.
        shadowOf(app.app.getPackageManager()).getInternalMutablePackageInfo(app.app.getPackageName()).versionName = "2.2.9";
        app.launcher();
        String update = app.app.getString(R.string.update_version_title);
        assertTrue(app.texts().contains(update));
        // Cancelling is the optional dialog's way out, so launch goes on; the forced dialog below
        // is answered with OK instead.
        app.tap(app.app.getString(R.string.dialog_button_cancel));

        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        // The outside intent is matched only by its data string, the store details page for this
        // package name.
        String store = "https://play.google.com/store/apps/details?id=" + app.app.getPackageName();
        assertTrue(app.outside.stream().anyMatch(intent -> store.equals(intent.getDataString())));

        // The stand-in asks for an optional update; a forced one is shown as PSAApp calls it.
        home.showForcedDialog(new VersionVo(new JSONObject("{\"response_code\":\"200\",\"required_version\":\"2.3.0\",\"update_type\":\"force\"}")));
        // Lets the dialog be shown before texts() reads the screen.
        app.settle();
        assertTrue(app.texts().contains(update));
        app.tap(app.app.getString(R.string.dialog_button_ok));
        // isFinishing is already true once finish() has been called, before the activity is
        // destroyed.
        assertTrue(home.isFinishing());
    }

    @Test
    public void tappedPushesAndNotificationsOpenTheirScreens() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        // setupService takes the service through its creation, so onMessageReceived can then be
        // called directly as Firebase would call it.
        PSAFirebaseInstanceIdService fcm = Robolectric.setupService(PSAFirebaseInstanceIdService.class);

        // A notice push: its notice opens over the notice list.
        receiveNoticePush(fcm);
        app.launch(tapNotification(app));
        // Checking home's own fragment manager shows that the tap reached the HomeActivity that
        // was already running.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof NotificationDetailFragment);
        assertTrue(app.texts().contains("12月20日 2:00〜5:00 にメンテナンスを行います。"));

        // A marketing push with an app link: its screen.
        Bundle marketing = new Bundle();
        // Under Firebase's message keys, gcm.n.e set to "1" marks the message as carrying a
        // notification, and gcm.n.title gives its title.
        marketing.putString("gcm.n.e", "1");
        marketing.putString("gcm.n.title", "Wi-Fiエリア");
        // The link uses the app's own scheme; the test expects it to open WifiOptionFragment in
        // the menu container.
        marketing.putString("click_url", "jp.ne.wi2.gigazo.smartpass://wifi-area-option");
        fcm.onMessageReceived(new RemoteMessage(marketing));
        app.launch(tapNotification(app));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof WifiOptionFragment);

        // After a reboot without background location: the reboot notification, tapped, asks for it.
        home.finish();
        // Home is finished and settled first, so the reboot notification's tap has to start a
        // HomeActivity of its own, which the test checks by front's type.
        app.settle();
        // Denying background location is what makes the tapped reboot notification ask for it; the
        // test looks for the reboot variant of the tutorial title.
        shadowOf(app.app).denyPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        NotificationUtil.sendBootLocalPush();
        Activity front = app.launch(tapNotification(app));
        assertTrue(front instanceof HomeActivity);
        assertTrue(app.texts().contains(app.app.getString(R.string.tutorial_background_location_reboot_title)));
    }

    @Test
    public void aNoticePushAnsweredWhileAnotherScreenIsInFrontOpensOnReturn() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        PSAFirebaseInstanceIdService fcm = Robolectric.setupService(PSAFirebaseInstanceIdService.class);
        receiveNoticePush(fcm);

        // The tap reaches home; the user opens another screen before the notice answers, then comes back.
        home.onNewIntent(tapNotification(app));
        app.launch(new Intent(app.app, AuPayActivity.class).putExtra(AuPayActivity.KEY_URL, "http://127.0.0.1:18080/web/aupay"));
        // Back brings home to the front again, and only then is the notice detail expected in
        // menu_container.
        app.back();
        assertTrue(app.top() instanceof HomeActivity);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof NotificationDetailFragment);
    }

    /** The push of notice 3, as Firebase hands it to the app. */
    private static void receiveNoticePush(PSAFirebaseInstanceIdService fcm) {
        Bundle notice = new Bundle();
        notice.putString("notice_id", "3");
        notice.putString("title", "メンテナンスのお知らせ");
        // The body is only a short part of the text that
        // tappedPushesAndNotificationsOpenTheirScreens asserts after the tap, so that text does
        // not come from the push's own body.
        notice.putString("body", "12月20日");
        fcm.onMessageReceived(new RemoteMessage(notice));
    }

    /** The intent of the one notification posted, as a tap on it starts it; the shade is cleared. */
    private static Intent tapNotification(AppDriver app) {
        NotificationManager manager = app.app.getSystemService(NotificationManager.class);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Exactly one notification is expected, so a stray or duplicate post fails here rather
        // than tapping the wrong one.
        assertEquals(1, posted.size());
        // The shade is emptied so that the next push's check again sees only its own notification.
        manager.cancelAll();
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void captivePortalOnTheAppsSsidFinishesOnAnotherGoesToTheSystemLogin() throws Exception {
        AppDriver app = new AppDriver();
        // The same intent is copied for the second case, so both launches carry the same action
        // and flags.
        Intent signIn = new Intent(ConnectivityManager.ACTION_CAPTIVE_PORTAL_SIGN_IN).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        connectTo(app, "Wi2");
        Activity portal = app.launch(signIn);
        // On the app's SSID the portal screen is expected to be gone at once: launch returns null
        // or another activity, and no intent leaves the app.
        assertTrue(portal == null || !(portal instanceof CaptivePortalActivity));
        assertTrue(app.outside.isEmpty());

        connectTo(app, "CoffeeShop");
        app.launch(new Intent(signIn));
        // On any other SSID the first intent handed out of the app must name the system's captive
        // portal login activity by class.
        assertEquals("com.android.captiveportallogin.CaptivePortalLoginActivity",
                app.outside.get(0).getComponent().getClassName());
    }

    private static void connectTo(AppDriver app, String ssid) {
        // WifiInfo.Builder takes the SSID as raw bytes, here the UTF-8 bytes of the name without
        // quotes.
        WifiInfo info = new WifiInfo.Builder().setSsid(ssid.getBytes(StandardCharsets.UTF_8)).build();
        // The shadow's connection info is what WifiManager.getConnectionInfo returns to the app.
        shadowOf(app.app.getSystemService(WifiManager.class)).setConnectionInfo(info);
    }
}
