/*
 * Runs a member's home screen: a three-page ViewPager with tabs for area, home and menu, an
 * onboarding tutorial chain and app update dialogs. Tapped pushes and app scheme URLs are routed
 * to those tabs and to the menu's screens. A route found in an intent runs at once when this
 * activity's menu list exists; otherwise it waits in pendingRoute until a MenuListFragment
 * resumes. The tutorial moves through tutorialStep: showTutorial shows the next due dialog and
 * returns, and that dialog's dismiss callback or the permission answer it caused calls
 * showTutorial again. Fragments reach this screen through the static instance, and this screen
 * reaches the menu through MenuListFragment.fragment.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import io.repro.android.Repro;

import org.json.JSONObject;

import java.util.ArrayList;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.Consts;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.IVersionable;
import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;
import jp.ne.wi2.psa.presentation.dialog.TutorialAgreementVpnDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialAgreementWiFiDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialBackgroundLocationDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialBatterySettingDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialBleDetectionDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialCompleteDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialLocationDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialLocationWarningDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialOptoutDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialPhoneDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialVpnDialog;
import jp.ne.wi2.psa.presentation.fragment.home.HomeTopStatusFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ChangeUserInfoFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ConfirmFreeWifiFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.MenuListFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.ModeUpgradeFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.NetworkSettingsFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.NotificationDetailFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.NotificationMainFragment;
import jp.ne.wi2.psa.presentation.fragment.setting.OptOutFragment;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.NoticeInfoVo;
import jp.ne.wi2.psa.service.logic.vo.api.VersionVo;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.vpn.VPNManager;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomFragmentPagerAdapter;

/**
 * The home screen of a member: the area, home and menu tabs, the onboarding tutorials, pushes and the
 * app's own scheme URLs routed to their screens.
 */
public class HomeActivity extends BaseActivity implements IVersionable,
        HomeTopStatusFragment.HomeTopStatusFragmentListener,
        ModeUpgradeFragment.ModeUpgradeFragmentListener,
        OptOutFragment.OptOutFragmentListener,
        TutorialAgreementVpnDialog.TutorialAgreementVpnDialogListener,
        TutorialAgreementWiFiDialog.TutorialAgreementWiFiDialogListener,
        TutorialBackgroundLocationDialog.TutorialBackgroundLocationDialogListener,
        TutorialPhoneDialog.TutorialPhoneDialogListener,
        TutorialOptoutDialog.TutorialOptoutDialogListener,
        TutorialBleDetectionDialog.TutorialBleDetectionDialogListener,
        TutorialBatterySettingDialog.TutorialBatterySettingDialogListener,
        TutorialCompleteDialog.TutorialCompleteDialogListener,
        TutorialLocationWarningDialog.TutorialLocationWarningDialogListener,
        VPNManager.VPNManagerListener {

    private static final String LOG_TAG = HomeActivity.class.getSimpleName();

    /** Tutorial steps, shown in this order, each while its own flags say it is due. */
    private static final int STEP_LOCATION = 0, STEP_BACKGROUND_LOCATION = 1, STEP_PHONE = 2, STEP_OPTOUT = 3,
            STEP_BLE = 4, STEP_VPN = 5, STEP_BATTERY = 6, STEP_COMPLETE = 7;

    /** The home screen on display, for the static calls of the fragments. */
    private static HomeActivity instance;

    private SharedPreferences pref;
    private ViewPager pager;
    private TabLayout tabLayout;
    private CustomFragmentPagerAdapter adapter;
    /**
     * Step that the next showTutorial call checks. That call raises it by one, so once step n is
     * shown it holds n+1, which onDismissTutorialBatteryDialog and closeVpnDialog compare against.
     */
    private int tutorialStep = STEP_LOCATION;
    /** The tutorial goes on once the permission it asked for is answered. */
    private boolean tutorialWaits = false;
    /** A route that waits for the menu list (the last page to come up) at start. */
    private Runnable pendingRoute;
    /**
     * The update dialog created last, kept so that a version check while it is still showing adds
     * no second one.
     */
    private AlertDialog updateDialog;
    /**
     * Set by cancelling the optional update; from then on this instance shows no optional dialog,
     * while a forced one still appears.
     */
    private boolean updateCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the static calls of fragments reach this screen; onDestroy clears it
        // only while it still points here.
        instance = this;
        // Default preferences of the app, holding the unread count and the tutorial flags read
        // below.
        pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        setContentView(R.layout.activity_home);

        pager = findViewById(R.id.home_pager);
        tabLayout = findViewById(R.id.home_tab_layout);
        adapter = new CustomFragmentPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        // With three pages, a limit of two keeps every page's fragment alive whichever tab is
        // shown, so homeFragment and MenuListFragment.fragment can find them from any tab.
        pager.setOffscreenPageLimit(2);
        tabLayout.setupWithViewPager(pager);
        tabLayout.setTabTextColors(ContextCompat.getColorStateList(this, R.color.tab_text));
        // Labels are set by position 0 to 2 after setupWithViewPager has made the tabs, so the
        // adapter's pages must come in area, home, menu order.
        int[] labels = {R.string.home_tab_area, R.string.home_tab_home, R.string.menu};
        for (int i = 0; i < labels.length; i++) {
            tabLayout.getTabAt(i).setText(labels[i]);
        }
        // Starts on the home tab without the page scroll animation.
        pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_HOME, false);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only selecting the menu tab is tracked, both to Repro and to SC2.
                if (tab.getPosition() == CustomFragmentPagerAdapter.TAB_INDEX_MENU) {
                    ReproHelper.shared().track(REvent.TABS.MENU);
                    SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Tabs.MENU);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            /** Tapping the tab on display takes it back to its first screen. */
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Any tab that is neither area nor home is taken as the menu.
                if (tab.getPosition() == CustomFragmentPagerAdapter.TAB_INDEX_AREA) {
                    adapter.InitArea();
                } else if (tab.getPosition() == CustomFragmentPagerAdapter.TAB_INDEX_HOME) {
                    adapter.InitHome();
                } else {
                    adapter.InitMenu();
                }
            }
        });
        // Shows the saved count again; the default 0 leaves no badge, and the call writes the
        // value back to preferences.
        setUnreadMessageBadge(pref.getInt("UNREAD_MESSAGE", 0));

        // A route handled at start runs once the menu list (the last page to come up) is resumed.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Registered with recursive set to false, so only fragments held by this activity's
            // own manager reach this callback, not nested child fragments.
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                // pendingRoute is cleared before the route runs, because the route may store a new
                // one through showMenuWhenResumed, and clearing afterwards would drop it.
                if (f instanceof MenuListFragment && pendingRoute != null) {
                    Runnable route = pendingRoute;
                    pendingRoute = null;
                    route.run();
                }
            }
        }, false);

        // Only on a fresh start; after a recreation, neither the intent's route nor the tutorial
        // is started from here.
        if (savedInstanceState == null) {
            // At start the menu list has not resumed yet, so the route normally waits for the
            // callback above while the tutorial dialogs come up.
            handleIntent(getIntent());
            showTutorial();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The base call stores the new intent, so getIntent in the tutorial reads this one.
        super.onNewIntent(intent);
        handleIntent(intent);
        // The reboot push (background location is off) tapped while this screen lives.
        if (intent.getBooleanExtra("REBOOT_APP", false) && !PermissionUtil.checkBackgroundLocationPermissions(this)) {
            // Created with the reboot flag true, whatever step the tutorial is at.
            TutorialBackgroundLocationDialog.getInstance(true).show(getSupportFragmentManager());
        }
    }

    @Override
    protected void onDestroy() {
        // A newer home screen may already have set instance in its onCreate before this one is
        // destroyed; clearing only this screen's own reference keeps the newer one.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /** Finishes the home screen (the account was deleted). */
    public static void finishActivity() {
        // Does nothing when no home screen is alive.
        if (instance != null) {
            instance.finish();
        }
    }

    /** Takes away the screen put over the tabs (the usage report). */
    public static void removeHomeFragment() {
        // Does nothing when there is no home screen or it is already finishing.
        if (instance == null || instance.isFinishing()) {
            return;
        }
        FragmentManager fragmentManager = instance.getSupportFragmentManager();
        // Pops only when something is shown in content_layout; popBackStack runs later, not before
        // this method returns.
        if (fragmentManager.findFragmentById(R.id.content_layout) != null) {
            fragmentManager.popBackStack();
        }
    }

    /** The unread notice count: the menu tab's badge, and the menu's (pref UNREAD_MESSAGE). */
    public void setUnreadMessageBadge(int count) {
        // Saved first, so that onCreate of a recreated screen restores the same badge.
        pref.edit().putInt("UNREAD_MESSAGE", count).apply();
        TabLayout.Tab menuTab = tabLayout.getTabAt(CustomFragmentPagerAdapter.TAB_INDEX_MENU);
        // A count of 3 shows 3 on the menu tab; zero or below removes the badge.
        if (count > 0) {
            menuTab.getOrCreateBadge().setNumber(count);
        } else {
            menuTab.removeBadge();
        }
        // The menu list is refreshed only while its view exists.
        if (MenuListFragment.fragment != null && MenuListFragment.fragment.getView() != null) {
            MenuListFragment.fragment.updateMenuList();
        }
    }

    /**
     * Opens the screen that an app scheme URL (Consts.InternalURL) names; any other URL goes to the
     * browser.
     */
    public void moveInternalURL(String url) {
        Log.d(LOG_TAG, "moveInternalURL " + url);
        Uri uri = Uri.parse(url);
        // Any other scheme, or none at all, goes to the browser, so an https URL opens there
        // rather than in a tab.
        if (!Consts.InternalURL.SCHEME.equals(uri.getScheme())) {
            openBrowser(url);
            return;
        }
        // A URL with no host becomes "", because switching on a null String would throw
        // NullPointerException.
        String host = uri.getHost() == null ? "" : uri.getHost();
        switch (host) {
            case Consts.InternalURL.AREA:
                pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_AREA);
                break;
            case Consts.InternalURL.HOME:
                pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_HOME);
                break;
            case Consts.InternalURL.MENU:
                pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_MENU);
                break;
            case Consts.InternalURL.USAGE_REPORT:
                pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_HOME);
                // The home tab is brought forward before its fragment's report call; homeFragment
                // finds that fragment because all three pages stay alive.
                homeFragment().callTrafficReportApi(6);
                break;
            case Consts.InternalURL.POIKATSU_TOP:
                pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_HOME);
                homeFragment().moveToPoikatsuView();
                break;
            case Consts.InternalURL.REGIST_PAIED_SERVICE:
                // The paid service entry page opens in the browser, and the current tab stays as
                // it is.
                openBrowser(ResourceUtil.getString(R.string.url_smartpass_entry));
                break;
            case Consts.InternalURL.CHANGE_USER_INFO:
                showMenu(new ChangeUserInfoFragment());
                break;
            case Consts.InternalURL.TERMS_WI_CERT:
                showMenu(new ConfirmFreeWifiFragment());
                break;
            case Consts.InternalURL.FRINGE_SETTINGS:
                showMenu(new NetworkSettingsFragment());
                break;
            case Consts.InternalURL.WIFI_AREA_OPTION:
                // showMenu(null) only resets the menu tab to its list; the list's own handler then
                // runs as if its row had been tapped.
                showMenu(null);
                MenuListFragment.fragment.wifiAreaOptionOnClick();
                break;
            case Consts.InternalURL.PROFILE_INSTALL:
                // Same reset, then setDlProfileflag(true) is set on the list before its push
                // message is sent.
                showMenu(null);
                MenuListFragment.fragment.setDlProfileflag(true);
                MenuListFragment.fragment.sendMessagePushNotification();
                break;
            default:
                // Unknown hosts are only logged, and the screen stays as it is.
                Log.d(LOG_TAG, "no screen for " + url);
                break;
        }
    }

    /** The menu tab, back at its list, with fragment (if any) pushed onto it. */
    private void showMenu(Fragment fragment) {
        pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_MENU);
        // Pops the whole back stack at once, bottom entry included, so the pushed screen sits on
        // the bare list. popBackStackImmediate throws IllegalStateException once the state is
        // saved, which is why showMenuWhenResumed checks first.
        getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        MenuListFragment.fragment.setFirstFragmentFlag(true);
        if (fragment != null) {
            // The fragment is handed to the list, which is then told to show it.
            MenuListFragment.fragment.setPushFragment(fragment);
            MenuListFragment.fragment.sendMessagePushNotification();
        }
    }

    /**
     * showMenu now, or once the menu list is resumed again when the state is already saved (posted,
     * as the fragment manager is still resuming it then).
     */
    private void showMenuWhenResumed(Fragment fragment) {
        if (getSupportFragmentManager().isStateSaved()) {
            // A later call replaces a route that is still pending, so only the newest one waits.
            pendingRoute = () -> pager.post(() -> showMenu(fragment));
        } else {
            showMenu(fragment);
        }
    }

    private void openBrowser(String url) {
        try {
            // ActivityNotFoundException, or any other failure, is logged and the screen stays.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Log.e(LOG_TAG, "no browser for " + url, e);
        }
    }

    private HomeTopStatusFragment homeFragment() {
        // Returns the first HomeTopStatusFragment attached to this activity's manager, or null
        // when there is none.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTopStatusFragment) {
                return (HomeTopStatusFragment) f;
            }
        }
        return null;
    }

    /**
     * What the intent asks for: a tapped push (notice_id with repro, click_url with event), the points
     * stamp push, or an app scheme URL handed on by the splash screen.
     */
    private void handleIntent(Intent intent) {
        Runnable route = null;
        String noticeId = intent.getStringExtra("notice_id");
        String clickUrl = intent.getStringExtra("click_url");
        Uri data = intent.getData();
        // The checks run in this order and only the first match is used, so an intent with both
        // notice_id and click_url opens only the notice; empty strings count as absent.
        if (noticeId != null && !noticeId.isEmpty()) {
            // The repro extra is reported only for notice pushes.
            if (intent.hasExtra("repro")) {
                Repro.trackNotificationOpened(intent.getStringExtra("repro"));
            }
            route = () -> openNotice(noticeId);
        } else if (clickUrl != null && !clickUrl.isEmpty()) {
            // Only click_url pushes send the SC2 click event.
            SC2EventHelper.getInstance().sendEvent(intent, SC2Event.NotificationEvent.CLICK);
            route = () -> moveInternalURL(clickUrl);
        } else if (intent.getBooleanExtra("KEY_IS_POIKATSU_STAMP_URL_SCHEME", false)) {
            // The stamp flag is mapped to SCHEME_POIKATSU_TOP and routed like any other app URL.
            route = () -> moveInternalURL(Consts.InternalURL.SCHEME_POIKATSU_TOP);
        } else if (data != null && Consts.InternalURL.SCHEME.equals(data.getScheme())) {
            // Only URLs of the app's own scheme are routed; other data is ignored.
            route = () -> moveInternalURL(data.toString());
        }
        if (route == null) {
            return;
        }
        // Runs now only when the menu list exists and belongs to this activity. At start, or while
        // the list still belongs to an older home screen, the route waits for the list to resume,
        // replacing any route already waiting.
        if (MenuListFragment.fragment != null && MenuListFragment.fragment.getActivity() == this) {
            route.run();
        } else {
            pendingRoute = route;
        }
    }

    /** The notices of the menu tab, with the pushed notice's detail over them. */
    private void openNotice(String noticeId) {
        NotificationMainFragment main = new NotificationMainFragment();
        // The notices screen opens at page index 1.
        main.setCurrentPageIndex(1);
        // The notices screen opens whatever the reply; only a successful reply can add a detail on
        // top of it.
        ApiAccessorImpl.getInstance().callGetNoticeInfo(noticeId, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                // The reply can arrive after the screen is gone, and nothing is shown then.
                if (!isDestroyed()) {
                    showMenuWhenResumed(main);
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                ArrayList<NoticeInfoVo.Notice> list = new NoticeInfoVo(json).getNoticeInfoList();
                // Only the first notice counts; a null or empty list leaves the screen without a
                // detail.
                NoticeInfoVo.Notice notice = list == null || list.isEmpty() ? null : list.get(0);
                // Only action types "1" and "5" get a detail screen; any other type opens the list
                // alone.
                if (notice != null && ("1".equals(notice.getActionType()) || "5".equals(notice.getActionType()))) {
                    Bundle bundle = new Bundle();
                    bundle.putString("NOTICE_ACTION_TYPE", notice.getActionType());
                    bundle.putString("NOTICE_INFO_TIME", notice.getDeliverydate());
                    bundle.putString("NOTICE_INFO_TITLE", notice.getTitle());
                    bundle.putString("NOTICE_INFO_BODY", notice.getMessage());
                    bundle.putString("NOTICE_INFO_URL", notice.getUrl());
                    NotificationDetailFragment detail = new NotificationDetailFragment();
                    detail.setArguments(bundle);
                    // The detail is handed to the notices screen's inner fragment, to be put over
                    // its list.
                    main.getNotificationFragment().setPushFragment(detail);
                }
                if (!isDestroyed()) {
                    showMenuWhenResumed(main);
                }
            }
        });
    }

    // ---- onboarding tutorials ----

    /** Shows the next tutorial that is due; each one's close leads here again. */
    private void showTutorial() {
        FragmentManager fm = getSupportFragmentManager();
        // Post-increment: the switch sees the old step while tutorialStep moves on, so the first
        // call checks STEP_LOCATION (0) and leaves 1.
        switch (tutorialStep++) {
            case STEP_LOCATION:
                // Shown unless the preference under the dialog's TAG is set; tutorialWaits makes
                // the permission answer continue the chain.
                if (!PermissionUtil.checkLocationPermissions(this) && !pref.getBoolean(TutorialLocationDialog.TAG, false)) {
                    TutorialLocationDialog.getInstance().show(fm);
                    tutorialWaits = true;
                    return;
                }
                break;
            case STEP_BACKGROUND_LOCATION:
                // Asked only once foreground location is granted and background location is not.
                if (PermissionUtil.checkLocationPermissions(this) && !PermissionUtil.checkBackgroundLocationPermissions(this)) {
                    // The dialog gets the REBOOT_APP flag of the intent delivered last.
                    TutorialBackgroundLocationDialog.getInstance(getIntent().getBooleanExtra("REBOOT_APP", false)).show(fm);
                    return;
                }
                break;
            case STEP_PHONE:
                // Here the preference flag is read under TutorialPhoneDialog.LOG_TAG.
                if (!PermissionUtil.checkPhoneStatePermissions(this) && !pref.getBoolean(TutorialPhoneDialog.LOG_TAG, false)) {
                    TutorialPhoneDialog.getInstance().show(fm);
                    return;
                }
                break;
            case STEP_OPTOUT:
                if (TutorialOptoutDialog.needShowDialog()) {
                    TutorialOptoutDialog.getInstance().show(fm);
                    return;
                }
                break;
            case STEP_BLE:
                // Applies from Android 12 (API S) on; when show returns false, the chain falls
                // through to the next step.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !PermissionUtil.checkBleDetectionPermissions(this)
                        && TutorialBleDetectionDialog.getInstance().show(fm)) {
                    return;
                }
                break;
            case STEP_VPN:
                // Shown only when MyStatus.isUseVpn() is true and VPN_TUTORIAL_AGREE is not set.
                if (MyStatus.getInstance().isUseVpn() && !pref.getBoolean("VPN_TUTORIAL_AGREE", false)) {
                    TutorialVpnDialog.getInstance().show(fm);
                    return;
                }
                break;
            case STEP_BATTERY:
                // Skipped when getBatterySettingDialogHidden is true or the app is already exempt
                // from battery optimizations.
                if (!TutorialBatterySettingDialog.getBatterySettingDialogHidden()
                        && !((PowerManager) getSystemService(POWER_SERVICE)).isIgnoringBatteryOptimizations(getPackageName())) {
                    TutorialBatterySettingDialog.getInstance(false).show(fm);
                    return;
                }
                break;
            case STEP_COMPLETE:
                // The last step always shows, and its dismiss does nothing further.
                TutorialCompleteDialog.getInstance().show(fm);
                return;
            default:
                // Past the last step nothing happens, so a late dismiss callback cannot restart
                // the chain.
                return;
        }
        // A step that is not due falls through to the next by calling itself again; the eight
        // steps bound the depth of these calls.
        showTutorial();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // VPNManager sees every result first, whether or not the tutorial asked for it.
        VPNManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results the tutorial did not wait for do not move it on.
        if (!tutorialWaits) {
            return;
        }
        // Cleared before branching, so that one answer moves the chain only once.
        tutorialWaits = false;
        // When location is refused and the warning's preference flag is not set, the warning comes
        // first, and its dismiss continues the chain.
        if (requestCode == PermissionUtil.REQUEST_CODE_PERMISSION_FINE_LOCATION && !PermissionUtil.checkLocationPermissions(this)
                && !pref.getBoolean(TutorialLocationWarningDialog.TAG, false)) {
            TutorialLocationWarningDialog.getInstance().show(getSupportFragmentManager());
            return;
        }
        showTutorial();
    }

    @Override
    public void onDismissTutorialLocationWarningDialog() {
        showTutorial();
    }

    @Override
    public void onDismissTutorialBackgroundLocationDialog() {
        showTutorial();
    }

    @Override
    public void onDismissTutorialPhoneDialog() {
        // The phone permissions are asked for now, and their answer continues the chain.
        tutorialWaits = true;
        requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS},
                PermissionUtil.REQUEST_CODE_PHONE_READ_PHONE_PERMISSION);
    }

    @Override
    public void onDismissTutorialOptOutDialog(boolean isChecked) {
        // Waits only when applyOptOut asked for the phone permission; otherwise the chain goes on
        // at once, even if the alarm settings screen was opened.
        tutorialWaits = applyOptOut(isChecked);
        if (!tutorialWaits) {
            showTutorial();
        }
    }

    @Override
    public void onDismissTutorialBleDetectionDialog() {
        // Bluetooth scan and connect are asked for, and their answer continues the chain.
        tutorialWaits = true;
        requestPermissions(new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT},
                PermissionUtil.REQUEST_CODE_BLE_DETECTION_PERMISSION);
    }

    @Override
    public void onDismissTutorialBatteryDialog(boolean isSetting) {
        if (isSetting) {
            try {
                // Opens the system request to exempt this package from battery optimizations; a
                // missing screen is only logged.
                startActivity(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                        Uri.parse("package:" + getPackageName())));
            } catch (Exception e) {
                Log.e(LOG_TAG, "no battery settings", e);
            }
        }
        // Continues only when the battery step was the one just shown (tutorialStep 7 after
        // STEP_BATTERY 6); a battery dialog closed at any other point leaves the chain alone.
        if (tutorialStep == STEP_BATTERY + 1) {
            showTutorial();
        }
    }

    /**
     * The chain ends with this dialog, so nothing follows.
     */
    @Override
    public void onDismissTutorialCompleteDialog() {
    }

    // ---- host of the tabs' screens ----

    @Override
    public void showVpnTutorial() {
        // Shown outside the chain; closeVpnDialog moves the chain on only when the VPN step was
        // the one just shown.
        TutorialVpnDialog.getInstance().show(getSupportFragmentManager());
    }

    @Override
    public void moveHome() {
        pager.setCurrentItem(CustomFragmentPagerAdapter.TAB_INDEX_HOME);
        // Switches to the home tab and asks the adapter to refresh it.
        adapter.homeRefresh();
    }

    @Override
    public void onOptOutCheckedChanged(boolean checked) {
        // Saved first, then passed to the checker; the tutorial's waiting flag is not touched
        // here.
        pref.edit().putBoolean("SETTING_OPTOUT", checked).apply();
        applyOptOut(checked);
    }

    /**
     * The quality measurement consent goes to the checker, with the permissions it needs; true when
     * the phone permission is asked for.
     */
    private boolean applyOptOut(boolean checked) {
        // The checker always gets the choice first, a refusal included.
        CheckerManager.getInstance().setUserAgreementStatus(checked);
        if (!checked) {
            return false;
        }
        // With the phone permission missing, only READ_PHONE_STATE is asked for and the result is
        // true. With it granted but exact alarms not allowed, the system screen for them opens
        // instead and the result is false.
        if (!PermissionUtil.checkPhoneStatePermissions(this)) {
            requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE},
                    PermissionUtil.REQUEST_CODE_PHONE_READ_PHONE_PERMISSION);
            return true;
        } else if (!CheckerManager.getInstance().canUseScheduleExactAlarms()) {
            try {
                startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, Uri.parse("package:" + getPackageName())));
            } catch (Exception e) {
                Log.e(LOG_TAG, "no alarm settings", e);
            }
        }
        return false;
    }

    @Override
    public void onDismissTutorialAgreementVpnDialog(boolean update, int nextView, boolean errorOccured) {
        afterAgreement(update, nextView);
    }

    @Override
    public void onDismissTutorialAgreementWiFiDialog(boolean update, int nextView, boolean errorOccured) {
        afterAgreement(update, nextView);
    }

    /** Once a term is agreed, the menu row that asked for it is tapped again (next term or its screen). */
    private void afterAgreement(boolean update, int nextView) {
        // Ends here when there is no update or no menu list to tap again.
        if (!update || MenuListFragment.fragment == null) {
            return;
        }
        // Any other nextView runs no handler.
        if (nextView == TutorialAgreementVpnDialog.VIEW_TYPE_MENU_WIFI_AREA_OPTION) {
            MenuListFragment.fragment.wifiAreaOptionOnClick();
        } else if (nextView == TutorialAgreementVpnDialog.VIEW_TYPE_MENU_MAC_ADDRESS) {
            MenuListFragment.fragment.macAddressOnClick();
        }
    }

    @Override
    public void changedVpnConnect(boolean flg) {
        // Switched to the UI thread, since the home fragment's views change.
        runOnUiThread(() -> {
            HomeTopStatusFragment home = homeFragment();
            if (home != null && home.getView() != null) {
                home.changeVpnStatus();
            }
        });
    }

    @Override
    public void changeVpnMyStatus(boolean isforcedVPN) {
        HomeTopStatusFragment home = homeFragment();
        // Skipped when the home fragment is not attached.
        if (home != null) {
            home.changemHomeVpnStateSwitch();
        }
    }

    @Override
    public void closeVpnDialog(boolean flg) {
        HomeTopStatusFragment home = homeFragment();
        // The switch is refreshed only while the home fragment's view exists.
        if (home != null && home.getView() != null) {
            home.changeSwitch();
        }
        // Continues the tutorial only when the VPN step was the one just shown (tutorialStep 6
        // after STEP_VPN 5).
        if (tutorialStep == STEP_VPN + 1) {
            showTutorial();
        }
    }

    // ---- app version ----

    @Override
    public void showForcedDialog(VersionVo vo) {
        // No dialog appears on a finishing screen or while an update dialog is showing; unlike the
        // optional dialog, an earlier cancel does not stop this one.
        if (isFinishing() || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        updateDialog = CustomAlertDialog.createDefaultDialog(this, ResourceUtil.getString(R.string.update_version_title),
                ResourceUtil.getString(R.string.update_version_message), false, (dialog, which) -> openStore(true));
        updateDialog.show();
    }

    @Override
    public void showOptionalDialog(VersionVo vo) {
        // Also skipped once the member has cancelled the optional update on this screen.
        if (isFinishing() || updateCanceled || (updateDialog != null && updateDialog.isShowing())) {
            return;
        }
        updateDialog = CustomAlertDialog.createOkCancelDialog(this, ResourceUtil.getString(R.string.update_version_title),
                ResourceUtil.getString(R.string.update_version_message), (dialog, which) -> openStore(false),
                (dialog, which) -> updateCanceled = true);
        updateDialog.show();
    }

    /** The store page of this app; a forced update leaves the app. */
    private void openStore(boolean forced) {
        // The store page of this package opens through an ACTION_VIEW intent; a forced update then
        // finishes the screen and removes its task.
        openBrowser("https://play.google.com/store/apps/details?id=" + getPackageName());
        if (forced) {
            finishAndRemoveTask();
        }
    }
}
