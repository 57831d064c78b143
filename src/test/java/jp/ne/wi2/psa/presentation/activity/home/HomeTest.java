package jp.ne.wi2.psa.presentation.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.List;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.receiver.NetworkStateChangeReceiver;
import jp.ne.wi2.psa.common.util.NotificationUtil;
import jp.ne.wi2.psa.presentation.fragment.home.PointExchangeFragment;
import jp.ne.wi2.psa.presentation.fragment.home.UsageReportFragment;
import jp.ne.wi2.psa.service.logic.vo.api.PoikatsuStampVo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The home screen's tabs: status, usage report, area, points. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Runs after every test, so processEnds closes out each test's AppDriver before the next test
     * builds its own.
     */
    @After
    public void processEnds() {
        AppDriver.processEnds();
    }


    @Test
    public void homeTabShowsTheMembersStatusTrafficBannerAndSettings() throws Exception {
        AppDriver app = new AppDriver();
        // The request count taken before login marks where requestsSince starts, so only requests
        // from this login and home screen are checked.
        int from = app.server.requests().size();
        app.home("auid-member", "member-pass");
        // This month's VPN minutes from feature/report/traffic; the plan has no VPN; banner_type 2 of a paying member.
        assertNotNull(app.find("95"));
        assertNotNull(app.find(app.app.getString(R.string.home_vpn_status_no_authority)));
        assertNotNull(app.find("banner12"));
        // The review prompt is asked for (shown once per account: MenuTest sees a new member answer it).
        assertTrue(app.requestsSince(from).contains("GET 127.0.0.1 /api/account/app_review"));

        app.tap("setting");
        // Counted again after settings opens, so the PATCH is tied to the switch tap alone.
        from = app.server.requests().size();
        app.tap("home_setting_notification_switch");
        assertTrue(app.requestsSince(from).contains("PATCH 127.0.0.1 /api/account/device"));

        // On Wi-Fi, the network state the app broadcasts brings the SSID.
        shadowOf(app.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // setPackage keeps the broadcast within the app's own package; settle then lets the
        // receiver run before the SSID text is looked up.
        app.app.sendBroadcast(new Intent(NetworkStateChangeReceiver.NETWORK_STATE_CHANGED_ACTION)
                .setPackage(app.app.getPackageName()).putExtra("ssid", "Wi2_club"));
        app.settle();
        assertNotNull(app.find(String.format(app.app.getString(R.string.ssid_home), "Wi2_club")));
    }

    @Test
    public void usageReportShowsTheMonthsPickerAndTheVpnOffer() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        app.tap(app.app.getString(R.string.home_usage_title));
        UsageReportFragment report = (UsageReportFragment) home.getSupportFragmentManager().findFragmentById(R.id.content_layout);
        // This month: 4 days on Wi-Fi; the month before: 6.
        assertEquals("4", ((TextView) report.getView().findViewById(R.id.wifiUseCountTextView)).getText().toString());
        String thisMonth = ((TextView) report.getView().findViewById(R.id.wifiMonthTextView)).getText().toString();
        app.tap("selectItemLayout");
        List<String> texts = app.texts();
        // The picker's six month entries are taken to be the last six texts on screen once it
        // opens.
        List<String> months = texts.subList(texts.size() - 6, texts.size());
        // The entry just after this month's label is the month before, since the list runs newest
        // first: with this month at index 2 of the six, index 3 is the one tapped.
        String monthBefore = months.get(months.indexOf(thisMonth) + 1);
        app.tap(monthBefore);
        assertEquals("6", ((TextView) report.getView().findViewById(R.id.wifiUseCountTextView)).getText().toString());

        app.tap("toggle_button_vpn");
        assertTrue(app.texts().contains(app.app.getString(R.string.vpn_graph_dialog_text1)));
        app.tap("cancel_button");
        app.tap(app.app.getString(R.string.home_tab_home));
        // Returning to the home tab removes the report, leaving content_layout empty.
        assertNull(home.getSupportFragmentManager().findFragmentById(R.id.content_layout));
    }

    @Test
    public void areaTabAndThePointsScreenWithItsAdAndExchange() throws Exception {
        AppDriver app = new AppDriver();
        app.home("auid-member", "member-pass");
        app.tap(app.app.getString(R.string.home_tab_area));
        WebView area = app.top().findViewById(R.id.webview);
        // The area WebView's URL must equal the area search string resource exactly.
        assertEquals(app.app.getString(R.string.url_area_search), area.getUrl());

        // The stamp push (as the app posts it) opens the points screen at its session URL.
        NotificationUtil.sendPoikatsuLocalPush(PoikatsuStampVo.PushType.FIRST);
        // The stamp push is taken as the first posted notification; its content intent is then
        // replayed as tapping the notification would launch it.
        Notification push = shadowOf(app.app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        app.launch(shadowOf(push.contentIntent).getSavedIntent());
        Activity points = app.top();
        assertTrue(points instanceof PoikatsuActivity);
        WebView page = points.findViewById(R.id.poikatsu_webview);
        // Only the prefix is checked, since the session_id value is not fixed by the test.
        assertTrue(page.getUrl(), page.getUrl().startsWith("http://127.0.0.1:18080/web/poikatsu?session_id="));

        // The page's links: a video ad (watched, the page told so), a .money exchange, the close link.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jp.ne.wi2.gigazo.smartpass://video-ad-event");
        // settle lets the app answer the ad event, which it does by evaluating the listener call
        // in the page.
        app.settle();
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("videoAdWatchedListener()"));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, app.app.getString(R.string.url_dot_money) + "/exchange");
        app.settle();
        assertTrue(((PoikatsuActivity) points).getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof PointExchangeFragment);
        app.tap("header_close_button");
        // The close button removes only the exchange fragment; PoikatsuActivity stays until the
        // close link is followed.
        assertNull(((PoikatsuActivity) points).getSupportFragmentManager().findFragmentById(R.id.content_layout));
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "jp.ne.wi2.gigazo.smartpass://poikatsu-close");
        app.settle();
        assertTrue(app.top() instanceof HomeActivity);
        // Asserts that the points activity was destroyed once the close link was handled.
        assertFalse(points.isDestroyed() == false);
    }
}
