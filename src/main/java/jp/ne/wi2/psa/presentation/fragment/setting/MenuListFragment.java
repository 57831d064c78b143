/*
 * Builds the user menu screen and routes each menu row to a sub-screen, an external web page, a
 * dialog or an app-stop action. onCreateView inflates the layout, wires one click listener per row
 * and calls updateMenuList to show or hide rows from stored preferences and the current mode.
 * Sub-screens go through displayFragment into menu_container on the activity's back stack, and the
 * shared isFirstFragment flag records whether one is open. Callers can queue a fragment with
 * setPushFragment and a profile download with setDlProfileflag; sending MSG_PUSH_NOTIFICATION
 * makes processMessage run forPushNotification, which shows that fragment and starts that
 * download.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.TotalTrafficService;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.common.util.ProfileUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.presentation.dialog.TutorialAgreementVpnDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialAgreementWiFiDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialBatterySettingDialog;
import jp.ne.wi2.psa.presentation.fragment.base.BaseHandlerFragment;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkManager;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.HighlightLinearLayout;

/*
 * ユーザメニューのFragment
 */
public class MenuListFragment extends BaseHandlerFragment
{
    private static final String LOG_TAG = MenuListFragment.class.getSimpleName();
    private LinearLayout menuHelp;
    private LinearLayout menuListServiceLayout;
    private HighlightLinearLayout modeUpgradeLayout;
    private HomeActivity activity = null;
    private HighlightLinearLayout deleteUserInfoLayout;
    private HighlightLinearLayout menuNotificationList;
    private HighlightLinearLayout menuContactUs;
    private HighlightLinearLayout menuMacAddressManagement;
    /**
     * Holds the dialog last shown by dlProfile or transitToChangeUserInfo, so onDestroyView can
     * dismiss it and it does not outlive the view.
     */
    private AlertDialog customAlertDialog;
    /**
     * Fragment waiting to be shown by forPushNotification; it is cleared after being shown, so
     * each one set is displayed once.
     */
    private Fragment pushFragment;
    /**
     * Static, so every instance shares it: it becomes false when a sub-screen is pushed into
     * menu_container and goes back to true in onDestroy or through setFirstFragmentFlag.
     */
    private static boolean isFirstFragment = true;
    /**
     * Set through setDlProfileflag and read once by forPushNotification, which clears it before
     * starting dlProfile, so one request gives one download.
     */
    private boolean dlProfileflag = false;
    public static final int MSG_PUSH_NOTIFICATION = 1;
    /**
     * Set to the instance whose view was built most recently, giving static access to it; it is
     * not cleared when the fragment is destroyed.
     */
    public static MenuListFragment fragment;
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The dialog may have been created after an async callback and can still be on screen when
        // the view goes away, so it is closed here.
        if (customAlertDialog != null)
        {
            customAlertDialog.dismiss();
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // The cast requires the host to be a HomeActivity; transitToChangeUserInfo and the
        // app-stop action use this reference later.
        activity = (HomeActivity)getActivity();
        fragment = this;
        View view = inflater.inflate(R.layout.fragment_menu_list, container, false);
        final CustomTextView headerTitle = (CustomTextView) view.findViewById(R.id.menu_list_header).findViewById(R.id.header_title);
        headerTitle.setText(R.string.menu);

        view.findViewById(R.id.menu_list_header).findViewById(R.id.header_back_button).setVisibility(View.INVISIBLE);
        final CustomTextView versionTextView = (CustomTextView) view.findViewById(R.id.version);
        // The version text is the localized label followed by a fixed version string, not one read
        // from the package.
        versionTextView.setText(ResourceUtil.getString(R.string.version) + "2.3.0");


        //ユーザ情報変更
        final HighlightLinearLayout changeUserInfoLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_change_user_info_layout);
        changeUserInfoLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_CHANGE_USER_INFO);

                // Opening the user info screen needs network access, so this goes through
                // transitToChangeUserInfo instead of calling displayFragment directly.
                transitToChangeUserInfo();
                changeUserInfoLayout.notPressTwice();
            }
        });


        final HighlightLinearLayout changePasswordLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_change_password_layout);
        changePasswordLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                final ChangePasswordFragment changePasswordFragment = new ChangePasswordFragment();
                displayFragment(changePasswordFragment);
                changePasswordLayout.notPressTwice();
            }
        });

        final HighlightLinearLayout optoutSettingLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_optout_setting_layout);
        optoutSettingLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                final OptOutFragment menuOptoutSettingLayoutFragment = new OptOutFragment();
                displayFragment(menuOptoutSettingLayoutFragment);
                optoutSettingLayout.notPressTwice();
            }
        });

        // Kept in a field because updateMenuList hides this row when the user is not in standard
        // mode.
        modeUpgradeLayout=(HighlightLinearLayout) view.findViewById(R.id.mode_munual_upgrade);
        modeUpgradeLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                final ModeUpgradeFragment modeUpgradeFragment = new ModeUpgradeFragment();
                displayFragment(modeUpgradeFragment);
                modeUpgradeLayout.notPressTwice();
            }
        });

        //ユーザ情報削除
        deleteUserInfoLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_delete_user_info_layout);
        deleteUserInfoLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                final DeleteUserInfoFragment deleteUserInfoFragment = new DeleteUserInfoFragment();
                displayFragment(deleteUserInfoFragment);
                deleteUserInfoLayout.notPressTwice();
            }
        });


        // Kept in a field so updateMenuList can force the service section visible each time it
        // runs.
        menuListServiceLayout = (LinearLayout) view.findViewById(R.id.menu_list_service_layout);

        //内蔵Wi-Fi設定
        final HighlightLinearLayout wifiAreaOptionLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_wifi_setting);
        wifiAreaOptionLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_WIFI_AREA_OPTION);

                wifiAreaOptionLayout.notPressTwice();
                // Which screen opens depends on the agreement status checked in
                // wifiAreaOptionOnClick.
                wifiAreaOptionOnClick();
            }
        });

        /*
         * 通信設定
         */
        final HighlightLinearLayout networkSettingLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_network_setting);
        //android10では最適化モード非表示
        if (Build.VERSION.SDK_INT == 29) {
            networkSettingLayout.setVisibility(View.GONE);
        } else {
            networkSettingLayout.setVisibility(View.VISIBLE);
            networkSettingLayout.setOnClickListener(new CustomOnClickListener() {
                @Override
                public void doClick(View view) {
                    ReproHelper.shared().track(REvent.Menu.ACTION_MENU_WIFI_OPTIMIZE);
                    SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Menu.ACTION_MENU_WIFI_OPTIMIZE);

                    final NetworkSettingsFragment networkSettingsFragment = new NetworkSettingsFragment();
                    displayFragment(networkSettingsFragment);
                    networkSettingLayout.notPressTwice();
                }
            });
        }

        //Battery设定
        final HighlightLinearLayout batterySettingLayout = (HighlightLinearLayout) view.findViewById(R.id.menu_battery_setting_layout);
        batterySettingLayout.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                batterySettingLayout.notPressTwice();

                // When the app is already excluded from battery optimization, only a closable
                // message is shown; otherwise the tutorial dialog, built with true, lets the user
                // change the setting.
                if (DeviceUtil.isIgnoringBatteryOptimizations(getContext()) ) {

                    AlertDialog alertDialog = new AlertDialog.Builder( getContext() )
                            .setTitle(null)
                            .setMessage(ResourceUtil.getString(R.string.tutorial_battery_ignoring_message))
                            .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_close), null)
                            .setCancelable(false)
                            .create();
                    alertDialog.show();
                } else {
                    TutorialBatterySettingDialog tutorialBatterySettingDialog = new TutorialBatterySettingDialog(true);
                    // The dialog is shown on the activity's fragment manager, not this fragment's
                    // child manager, so it sits over the whole activity.
                    tutorialBatterySettingDialog.show(MenuListFragment.this.getActivity().getSupportFragmentManager());
                }

            }
        });

        //ヘルプ
        menuHelp = (LinearLayout) view.findViewById(R.id.menu_list_help);

        //お知らせ
        menuNotificationList = (HighlightLinearLayout) view.findViewById(R.id.menu_notification_list);
        menuNotificationList.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                final NotificationMainFragment notificationMainFragment = new NotificationMainFragment();

                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_NOTICE);

                // repro
                ReproHelper.shared().track(REvent.Notice.SCREEN_NOTIFY);

                displayFragment(notificationMainFragment);
                menuNotificationList.notPressTwice();
            }
        });


        //お問合せ
        menuContactUs = (HighlightLinearLayout) view.findViewById(R.id.menu_contact_us);
        menuContactUs.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // リポート
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_CONTACT);
                // SC2
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Menu.ACTION_MENU_CONTACT);

                // The contact page is opened in an external viewer through loadUrl rather than
                // inside the app.
                loadUrl(getString(R.string.url_contact_us));
                menuContactUs.notPressTwice();
            }
        });

        /*
         * MACアドレス管理
         */
        menuMacAddressManagement = (HighlightLinearLayout) view.findViewById(R.id.menu_mac_address_management);
        menuMacAddressManagement.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_MAC_ADDRESS_MANAGEMENT);

                menuMacAddressManagement.notPressTwice();
                // As with the Wi-Fi option row, agreement status decides whether a dialog or the
                // management screen appears.
                macAddressOnClick();
            }
        });
        // This must run after menuNotificationList, menuMacAddressManagement, modeUpgradeLayout,
        // deleteUserInfoLayout and menuListServiceLayout are assigned above, because
        // updateMenuList dereferences each of them.
        updateMenuList();


        //提携WiseSpot
        final HighlightLinearLayout menuSsidList = (HighlightLinearLayout) view.findViewById(R.id.menu_ssid_list);
        menuSsidList.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                // リポート
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_WIFI_SPOT);

                final SsidListFragment ssidListFragment = new SsidListFragment();
                displayFragment(ssidListFragment);
                menuSsidList.notPressTwice();
            }
        });

        final HighlightLinearLayout menuFreeWifiHistory = (HighlightLinearLayout) view.findViewById(R.id.menu_free_wifi_history);
        menuFreeWifiHistory.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                final FreeWifiHistoryFragment freeWifiHistoryFragment = new FreeWifiHistoryFragment();

                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_FREE_WIFI_HISTORY);

                displayFragment(freeWifiHistoryFragment);
                menuFreeWifiHistory.notPressTwice();
            }
        });


        final HighlightLinearLayout menuAppTutorial = (HighlightLinearLayout) view.findViewById(R.id.menu_app_tutorial);
        menuAppTutorial.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(final View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_TUTORIAL);

                final AppTutorialFragment appTutorialFragment = new AppTutorialFragment();
                displayFragment(appTutorialFragment);
                menuAppTutorial.notPressTwice();
            }
        });

        //プライバシーポリシー
        final HighlightLinearLayout menuPrivacyPolicy = (HighlightLinearLayout) view.findViewById(R.id.menu_privacy_policy);
        menuPrivacyPolicy.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_PRIVACY);

                loadUrl(getString(R.string.url_privacy_policy));
                menuPrivacyPolicy.notPressTwice();
            }
        });

        //Wi-Fi接続サービス利用規約
        final HighlightLinearLayout menuPublicWirelessLanTerms = (HighlightLinearLayout) view.findViewById(R.id.menu_public_wireless_lan_terms);
        menuPublicWirelessLanTerms.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                // リポート
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_RULES);

                loadUrl(getString(R.string.url_lan_service_rules));
                menuPublicWirelessLanTerms.notPressTwice();
            }
        });
        // This row and the next three only open a URL from string resources and track no analytics
        // event.
        final HighlightLinearLayout menuAuSmartpassTerms = (HighlightLinearLayout) view.findViewById(R.id.menu_au_smartpass_premium_plan_terms);
        menuAuSmartpassTerms.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                loadUrl(getString(R.string.url_au_smart_pass_terms));
                menuAuSmartpassTerms.notPressTwice();
            }
        });
        final HighlightLinearLayout menuOpenRoamingTerms = (HighlightLinearLayout) view.findViewById(R.id.menu_open_roaming_terms);
        menuOpenRoamingTerms.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                loadUrl(getString(R.string.url_open_roaming_terms));
                menuOpenRoamingTerms.notPressTwice();
            }
        });
        final HighlightLinearLayout menuWebContentAccessibility = (HighlightLinearLayout) view.findViewById(R.id.menu_web_content_accessibility);
        menuWebContentAccessibility.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                loadUrl(getString(R.string.url_web_content_accessibility));
                menuWebContentAccessibility.notPressTwice();
            }
        });

        //公衆無線LAN認定
        final HighlightLinearLayout menuConfirmFreeWifi = (HighlightLinearLayout) view.findViewById(R.id.menu_confirm_free_wifi);
        menuConfirmFreeWifi.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_TERMS_WI_CERT);

                final ConfirmFreeWifiFragment confirmFreeWifiFragment = new ConfirmFreeWifiFragment();
                displayFragment(confirmFreeWifiFragment);
                menuConfirmFreeWifi.notPressTwice();
            }
        });


        //ライセンスとクレジット
        final HighlightLinearLayout menuCopyright = (HighlightLinearLayout) view.findViewById(R.id.menu_copyright);
        menuCopyright.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View view)
            {
                ReproHelper.shared().track(REvent.Menu.ACTION_MENU_COPYRIGHT);

                final CopyrightFragment copyrightFragment = new CopyrightFragment();
                displayFragment(copyrightFragment);
                menuCopyright.notPressTwice();
            }
        });

        //アプリ停止
        final HighlightLinearLayout menuAppStop = (HighlightLinearLayout) view.findViewById(R.id.menu_app_stop);
        menuAppStop.setOnClickListener(new CustomOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                // The dialog cannot be dismissed by tapping outside or pressing back; the user
                // must choose OK or cancel.
                AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.app_stop_title)
                        .setMessage(R.string.app_stop_message)
                        .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Steps run in this order because killProcess ends the process and
                                // nothing after it executes: the foreground service status is
                                // cleared, built-in networks other than EAP are removed, Passpoint
                                // networks are added, and the traffic service is stopped first.
                                CheckerManager.getInstance().setForegroundServiceStatus(false);
                                //内蔵Wi-Fi（eapを除く）を削除
                                WifiNetworkManager.getInstance().removeNetworkExceptEAP();
                                WifiNetworkManager.getInstance().addPasspointNetworks();
                                Intent intent = new Intent(getActivity(), TotalTrafficService.class);
                                activity.stopService(intent);
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                        .setCancelable(false)
                        .create();
                alertDialog.show();
            }
        });

        // Sent after every row is wired, so a push fragment or download request set before the
        // view existed is acted on once processMessage receives this code.
        sendMessage(MSG_PUSH_NOTIFICATION);

        return view;
    }

    /**
     * Commits only when the back stack is empty, so while a sub-screen is open any further menu
     * tap is ignored instead of stacking a second screen. Example: with one entry on the stack the
     * count is 1, nothing is committed and isFirstFragment stays false.
     */
    public void displayFragment(final Fragment fragment)
    {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
        {
            // The same slide animations are given for enter, exit, pop enter and pop exit, so
            // going back plays them in reverse; addToBackStack makes the back button return to the
            // menu list.
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.menu_container, fragment)
                    .addToBackStack(null)
                    .commit();
            isFirstFragment = false;
        }
    }

    /**
     * Opens the URI with an ACTION_VIEW intent; any exception, such as no app handling the intent,
     * is only logged and the tap does nothing visible.
     */
    private void loadUrl(String uri)
    {
        try
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
        catch (Exception e)
        {
            Log.d(LOG_TAG, "loadUrl Exception", e);
        }
    }

    public boolean isFirstFragment()
    {
        return isFirstFragment;
    }

    /**
     * Writes the static flag, so the new value applies to every instance, not just this one.
     */
    public void setFirstFragmentFlag(final boolean isFirstFragment)
    {
        MenuListFragment.isFirstFragment = isFirstFragment;
    }

    /**
     * Reads the default shared preferences each time it runs, so the badge and MAC row follow the
     * latest stored values. Standard mode leaves the upgrade and delete rows as they are; only
     * non-standard mode changes them.
     */
    public void updateMenuList()
    {
        final SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        menuListServiceLayout.setVisibility(View.VISIBLE);
        if(!MyStatus.getInstance().isStandardMode()){
            modeUpgradeLayout.setVisibility(View.GONE);
            deleteUserInfoLayout.setVisibility(View.VISIBLE);
        }

        //お知らせ未読件数
        int unreadMessageCount = sharedPref.getInt("UNREAD_MESSAGE", 0);
        View badge = menuNotificationList.findViewById(R.id.menu_notification_badge);
        badge.setVisibility(unreadMessageCount > 0 ? View.VISIBLE : View.GONE);
        //MACアドレス管理
        int macAddressRegisterCountMax = sharedPref.getInt("ACCOUNT_MACADDRESS_REGIST_MAX", 0);
        menuMacAddressManagement.setVisibility(macAddressRegisterCountMax > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Resets the static flag when this fragment ends, so the next instance starts with no
        // sub-screen recorded as open.
        isFirstFragment = true;
    }

    /**
     * Lets code outside this class trigger the same processing as the end of onCreateView, for
     * example after calling setPushFragment or setDlProfileflag.
     */
    public void sendMessagePushNotification(){
        sendMessage(MSG_PUSH_NOTIFICATION );
    }

    @Override
    public void  processMessage(Message msg){
        // MSG_PUSH_NOTIFICATION is the only code handled; any other message is ignored.
        switch (msg.what) {
            case MSG_PUSH_NOTIFICATION:
                forPushNotification();
                break;
        }
    }
    @Override
    public void onResume()
    {
        super.onResume();

    }


    /**
     * Only stores the fragment; it is shown the next time forPushNotification runs.
     */
    public void setPushFragment( Fragment fragment )
    {
        pushFragment = fragment;
    }


    /**
     * Shows a progress dialog, then asks the API for the BASIC profile; both callbacks dismiss the
     * progress dialog before checking that the activity is still alive, so it never stays on
     * screen after the result arrives.
     */
    public void dlProfile(){
        ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();

        CustomProgressDialog.show(getActivity());

        apiAccessor.callSubscribeProfileApi(new ProfileDto(ProfileDto.ProfileType.BASIC), new FileGetCallback() {

            @Override
            public void onSuccess() {
                Log.d("PostUserProfileFunc", "success");
                // The downloaded profile is parsed asynchronously only when ProfileUtil allows it;
                // the success dialog is shown whether or not parsing started.
                if (ProfileUtil.canParseProfile()) {
                    ProfileParser.parseProfileAsync(true);
                }
                CustomProgressDialog.dismissDialog();
                // The callback can arrive after the user has left the screen, so no dialog is
                // created once the activity is gone or destroyed.
                if(getActivity()==null||getActivity().isDestroyed()){
                    return;
                }
                // Stored in the field so onDestroyView can dismiss it if the view is torn down
                // while it is showing.
                customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.profile_download_success));
                customAlertDialog.show();
            };

            @Override
            public void onFail(Exception ex) {
                Log.d("PostUserProfileFunc", "fail");
                CustomProgressDialog.dismissDialog();
                // Same guard as on success: a failure result arriving after the activity is
                // destroyed is only logged.
                if(getActivity()==null||getActivity().isDestroyed()){
                    return;
                }
                customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.profile_download_failed));
                customAlertDialog.show();

            };
        });

    }

    /**
     * Shows the pending push fragment first and then handles the download request; either step can
     * run without the other.
     */
    public void forPushNotification()
    {

        if (pushFragment != null)
        {
            final FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            final int cnt = fragmentManager.getBackStackEntryCount();
            Log.d(LOG_TAG, "forPushNotification backStackCnt: " + cnt);
            // Pops the whole back stack, inclusive of the first entry, so the pushed screen
            // replaces whatever sub-screen was open rather than stacking on it. Example: with two
            // entries both are removed, then one new entry is added.
            if (cnt > 0)
            {
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            // Unlike displayFragment, this commits even when the back stack was not empty, because
            // the stack was just cleared.
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right, R.anim.slide_in_right, R.anim.slide_out_right)
                    .replace(R.id.menu_container, pushFragment)
                    .addToBackStack(null)
                    .commit();
            isFirstFragment = false;
            // Cleared after committing so a later MSG_PUSH_NOTIFICATION does not show the same
            // fragment again.
            pushFragment = null;
        }
        //プロファイルのダウンロード
        if (dlProfileflag){
            dlProfileflag=false;
            dlProfile();
        }
    }


    public void setDlProfileflag( boolean flag){
        dlProfileflag=flag;
    }

    /**
     * Opens the change-user-info screen only when there is an active, connected network; otherwise
     * shows a retry-connection dialog.
     */
    public void transitToChangeUserInfo(){
        boolean connected = false;
        final ConnectivityManager connMgr = (ConnectivityManager)this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // network接続ができるか
        final NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // A null NetworkInfo means no active network, which is treated as not connected.
        if (networkInfo != null && networkInfo.isConnected()){
            connected = true;
        }

        if(connected){
            final ChangeUserInfoFragment changeUserInfoFragment = new ChangeUserInfoFragment();
            displayFragment(changeUserInfoFragment);
            return;
        }
        // Reached only when offline; the dialog is skipped if the activity is missing or
        // destroyed, since a dialog cannot be attached to it.
        if(activity == null || activity.isDestroyed()){
            return;
        }
        customAlertDialog=CustomAlertDialog.createDefaultDialog(activity,ResourceUtil.getString(R.string.error_connection_retry));
        customAlertDialog.show();

    }

    public void wifiAreaOptionOnClick(){
        Log.d(LOG_TAG,"wifiAreaOptionLayout callOnClick");
        // Agreement status 0 shows the VPN agreement dialog and 1 the Wi-Fi agreement dialog, both
        // built with 2; any other value opens the Wi-Fi option screen through displayFragment.
        if(MyStatus.getInstance().getAgreementStatus() == 0){
            TutorialAgreementVpnDialog dialog = TutorialAgreementVpnDialog.getInstance(2);
            dialog.show(getActivity().getSupportFragmentManager());
        }else if(MyStatus.getInstance().getAgreementStatus() == 1){
            TutorialAgreementWiFiDialog dialog = TutorialAgreementWiFiDialog.getInstance(2);
            dialog.show(getActivity().getSupportFragmentManager());
        }else{
            final WifiOptionFragment wifiOptionFragment = new WifiOptionFragment();
            displayFragment(wifiOptionFragment);
        }
    }


    public void macAddressOnClick(){
        // Uses the same status branches as wifiAreaOptionOnClick, but builds the dialogs with 3
        // and opens the MAC address management screen in the last branch.
        if(MyStatus.getInstance().getAgreementStatus() == 0){
            TutorialAgreementVpnDialog dialog = TutorialAgreementVpnDialog.getInstance(3);
            dialog.show(getActivity().getSupportFragmentManager());
        }else if(MyStatus.getInstance().getAgreementStatus() == 1){
            TutorialAgreementWiFiDialog dialog = TutorialAgreementWiFiDialog.getInstance(3);
            dialog.show(getActivity().getSupportFragmentManager());
        }else{
            final MacAddressManagementFragment macAddressManagementFragment = new MacAddressManagementFragment();
            displayFragment(macAddressManagementFragment);
        }
    }

}
