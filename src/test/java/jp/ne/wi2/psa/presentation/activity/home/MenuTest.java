/*
 * Walks the menu tab of HomeActivity after a login through AppDriver. Each test taps the menu
 * title, then taps rows by their string resource text. It checks which fragment lands in
 * menu_container, which outside intents or API requests were recorded, and which preferences or
 * MyStatus values changed. Between screens the tests press back and wait for the back stack to
 * empty before tapping the next row. The mailed change code is read back from ApiServer.mail, and
 * one test sets the device maker before the app starts.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.util.LinkedHashMap;
import java.util.Map;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.fragment.setting.AppTutorialFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ChangePasswordFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ChangeUserInfoFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ConfirmFreeWifiFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.CopyrightFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.FreeWifiHistoryFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.MacAddressManagementFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ModeUpgradeFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.NetworkSettingsFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.NotificationMainFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.OptOutFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.SsidListFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.WifiOptionFragment;

import android.preference.PreferenceManager;

import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.presentation.fragment.setting.ChangeUserInfoCodeFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ChangeUserInfoCompleteFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubserver.ApiServer;

/** The menu tab: each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    /**
     * Runs after every test, so processEnds closes out each AppDriver before the next test builds
     * its own.
     */
    @After
    public void processEnds() {
        AppDriver.processEnds();
    }


    @Test
    public void eachRowOpensItsScreen() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        app.tap(app.app.getString(R.string.menu));
        // A LinkedHashMap keeps insertion order, so rows open in the order listed and a failure
        // names the first row whose screen differs.
        Map<Integer, Class<? extends Fragment>> rows = new LinkedHashMap<>();
        rows.put(R.string.menu_change_user_info, ChangeUserInfoFragment.class);
        rows.put(R.string.menu_change_password, ChangePasswordFragment.class);
        rows.put(R.string.menu_optout_setting, OptOutFragment.class);
        rows.put(R.string.menu_mode_upgrade, ModeUpgradeFragment.class);
        rows.put(R.string.menu_wifi_setting, WifiOptionFragment.class);
        rows.put(R.string.menu_network_setting, NetworkSettingsFragment.class);
        rows.put(R.string.menu_mac_address_management, MacAddressManagementFragment.class);
        rows.put(R.string.menu_ssid_list, SsidListFragment.class);
        rows.put(R.string.menu_free_wifi_history, FreeWifiHistoryFragment.class);
        rows.put(R.string.menu_confirm_free_wifi, ConfirmFreeWifiFragment.class);
        rows.put(R.string.menu_notification_list, NotificationMainFragment.class);
        rows.put(R.string.menu_app_tutorial, AppTutorialFragment.class);
        rows.put(R.string.menu_copyright, CopyrightFragment.class);
        for (Map.Entry<Integer, Class<? extends Fragment>> row : rows.entrySet()) {
            app.tap(app.app.getString(row.getKey()));
            // menu_container holds the screen a row opens; the row's own text serves as the
            // assertion message.
            Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.menu_container);
            assertEquals(app.app.getString(row.getKey()), row.getValue(), shown.getClass());
            // Some screens open a dialog on arrival, such as the network settings alert checked
            // below, so dialogs are closed before back returns to the menu.
            app.closeDialogs();
            app.back();
        }
        // The web screens load their session URL.
        app.tap(app.app.getString(R.string.menu_change_password));
        // The password row opens a web screen whose WebView URL starts with the server's
        // passwordchange path and a session_id query.
        WebView page = home.getSupportFragmentManager().findFragmentById(R.id.menu_container).getView().findViewById(R.id.menu_common_webview);
        assertTrue(page.getUrl(), page.getUrl().startsWith("http://127.0.0.1:18080/web/passwordchange?session_id="));
        app.back();

        // The browser links and the battery dialog.
        int links = app.outside.size();
        // Counting outside intents first means only these six taps are measured, each adding one
        // intent however many earlier steps recorded.
        for (int row : new int[] {R.string.menu_contact_us, R.string.menu_privacy_policy, R.string.menu_public_wireless_lan_terms,
                R.string.menu_au_smartpass_premium_plan_terms, R.string.menu_open_roaming_terms, R.string.menu_web_content_accessibility}) {
            app.tap(app.app.getString(row));
        }
        assertEquals(6, app.outside.size() - links);
        // outside keeps intents in tap order, so links + 1 is the second row tapped, the privacy
        // policy, whose data must be its URL resource.
        Intent privacy = app.outside.get(links + 1);
        assertEquals(app.app.getString(R.string.url_privacy_policy), privacy.getDataString());
        app.tap(app.app.getString(R.string.menu_battery_setting));
        assertTrue(app.texts().toString(), app.texts().contains(app.app.getString(R.string.tutorial_battery_ignoring_message)));
    }

    @Test
    public void changeUserInfoTakesTheMailedCodeAndRefusesAWrongOne() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        app.tap(app.app.getString(R.string.menu));
        app.tap(app.app.getString(R.string.menu_change_user_info));
        app.type("name_text", "member.new@mail.example");
        // The first regist tap leads to a confirmation showing the typed address.
        app.tap("regist_button");
        assertTrue(app.texts().contains("member.new@mail.example"));
        // The second regist tap makes the server mail a code to the new address, which code()
        // reads back.
        app.tap("regist_button");
        // Picks a code that cannot match: if the mailed code is 000000 it types 111111, otherwise
        // 000000.
        app.type("code_text", "000000".equals(code()) ? "111111" : "000000");
        app.tap("next_button");
        // A wrong code keeps the code screen in place; its dialog is closed before the right code
        // is typed.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof ChangeUserInfoCodeFragment);
        app.closeDialogs();
        app.type("code_text", code());
        app.tap("next_button");
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof ChangeUserInfoCompleteFragment);
        assertTrue(app.texts().contains("member.new@mail.example"));
    }

    @Test
    public void networkSettingsLeftAtOnceOnAnExcludedMakerShowsNoAlertLater() throws Exception {
        // The maker is set before the AppDriver is created, so it is already in place when the app
        // starts.
        ShadowBuild.setManufacturer("OPPO");
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-member", "member-pass");
        app.tap(app.app.getString(R.string.menu));
        String alert = app.app.getString(R.string.network_settings_alert_body);
        // Stayed on, the screen shows its alert after half a second.
        app.tap(app.app.getString(R.string.menu_network_setting));
        // The alert is on screen right after app.tap, so that path lets the delayed alert run.
        assertTrue(app.texts().toString(), app.texts().contains(alert));
        app.closeDialogs();
        app.back();
        // Waits until the pop has finished, so the row below is clicked with no screen left on the
        // stack.
        assertTrue(app.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0));
        // The row opens the screen and back leaves it before its half-second alert is due.
        home.findViewById(R.id.menu_network_setting).performClick();
        // idle runs only main-looper tasks due at the current clock time: the fragment transaction
        // commits while the alert scheduled half a second ahead stays pending, and back then
        // leaves before it is due.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof NetworkSettingsFragment);
        app.back();
        assertTrue(app.texts().toString(), !app.texts().contains(alert));
    }

    /**
     * The mail for the new address ends with the code, so its last six characters are returned; a
     * mail shorter than six characters would throw.
     */
    private static String code() {
        String mail = ApiServer.mail("member.new@mail.example");
        return mail.substring(mail.length() - 6);
    }

    @Test
    public void aNewMemberAgreesToTheWifiTermsOptsInAndReadsNotices() throws Exception {
        AppDriver app = new AppDriver();
        int from = app.server.requests().size();
        HomeActivity home = (HomeActivity) app.home("auid-plain", "plain-pass");
        // The new member's first home screen asked for a review; OK registered it.
        assertTrue(app.requestsSince(from).contains("PUT 127.0.0.1 /api/account/app_review"));
        app.tap(app.app.getString(R.string.menu));

        // Terms not yet agreed (status 0): the VPN terms, then the Wi-Fi terms, then the screen.
        from = app.server.requests().size();
        app.tap(app.app.getString(R.string.menu_wifi_setting));
        app.tap(app.app.getString(R.string.button_agreement));
        app.tap(app.app.getString(R.string.button_agreement));
        // Each agreement tap posts once to the terms endpoint, so exactly two POSTs follow the row
        // tap.
        assertEquals(2, app.requestsSince(from).stream().filter("POST 127.0.0.1 /api/account/terms"::equals).count());
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.menu_container) instanceof WifiOptionFragment);
        app.back();
        // The menu opens a screen only with nothing on the back stack.
        assertTrue(app.await(() -> home.getSupportFragmentManager().getBackStackEntryCount() == 0));

        app.tap(app.app.getString(R.string.menu_optout_setting));
        // The opt-out switch appears only after the screen has loaded, hence the wait before
        // tapping it.
        assertTrue(app.await(() -> app.find("optout_setting_switch") != null));
        app.tap("optout_setting_switch");
        // With default false, a missing SETTING_OPTOUT key fails the check just as a stored false
        // would.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app.app).getBoolean("SETTING_OPTOUT", false));
        app.back();

        // Notices: one opened, then all read; the badges go.
        app.tap(app.app.getString(R.string.menu_notification_list));
        app.tap(app.app.getString(R.string.notification_sub_list2));
        // The notice is found by its title text in the second sub-list, and its body must then be
        // on screen.
        app.tap("メンテナンスのお知らせ");
        assertTrue(app.texts().contains("12月20日 2:00〜5:00 にメンテナンスを行います。"));
        app.back();
        app.tap("notification_list_readed");
        // Default -1 keeps a missing UNREAD_MESSAGE key from passing; marking all read must store
        // 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app.app).getInt("UNREAD_MESSAGE", -1));
    }

    @Test
    public void aNewMemberSwitchesToSecurityModeThenCancels() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.home("auid-switcher", "switcher-pass");
        app.tap(app.app.getString(R.string.menu));
        app.tap(app.app.getString(R.string.menu_mode_upgrade));
        // The upgrade button leads to two confirmations, each answered with OK, after which the
        // app is back on the home tab.
        app.tap("mode_upgrade_button");
        app.tap(app.app.getString(R.string.dialog_button_ok));
        app.tap(app.app.getString(R.string.dialog_button_ok));
        // Back on the home tab, in security mode.
        assertTrue(MyStatus.getInstance().isSecurityMode());
        assertNotNull(app.find(app.app.getString(R.string.home_usage_title)));

        // Cancellation: back to the login screen with nothing kept; the cancelled account is refused.
        app.tap(app.app.getString(R.string.menu));
        app.tap(app.app.getString(R.string.menu_delete_user_info));
        app.tap("delete_user_info_btn");
        // Confirming deletion cancels the account; any dialog still open is closed before waiting
        // for the login screen.
        app.tap(app.app.getString(R.string.dialog_button_delete));
        app.closeDialogs();
        assertTrue(app.await(() -> app.top() instanceof TopActivity));
        assertTrue(MyStatus.getInstance().getAccountUserId().isEmpty());
        app.tap("login_button");
        // Logging in again with the cancelled account ends in the unknown-error message, which may
        // take time to arrive, hence the wait.
        assertTrue(app.await(() -> app.texts().contains(app.app.getString(R.string.error_unknown))));
    }
}
