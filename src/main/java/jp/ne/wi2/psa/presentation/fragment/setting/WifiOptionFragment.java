/*
 * Implements the Wi-Fi area options screen, where the user picks which Wi-Fi profile to download,
 * toggles free Wi-Fi auto-connect and adds or removes Passpoint (open-roaming) network settings.
 * Choices are persisted in default SharedPreferences and restored into the UI in onCreateView and
 * onResume. The profile buttons follow a chain of confirmation dialog, optional terms check
 * through callGetUpdateApi, optional one-time tutorial dialog, then downloadProfile, which records
 * the chosen radio button and re-parses the profile. Agreement and tutorial screens report back
 * through fragment-result listeners registered in onCreateView. The open-roaming controls change
 * shape by API level: a one-shot button on API 29, a switch above it, and disabled below it or
 * without Passpoint support.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentResultListener;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.common.util.ProfileUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.dialog.TutorialAuWiFiSettingDialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialWiFi11Dialog;
import jp.ne.wi2.psa.presentation.dialog.TutorialWiFiDialog;
import jp.ne.wi2.psa.presentation.fragment.home.AddAreaAgreementFragment;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.api.ApiAccessor;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.UpdateVo;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkManager;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

/**
 * Fragment that is also the RadioGroup change listener, so every radio selection change is saved
 * as an index into RADIOS.
 */
public class WifiOptionFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG = "WifiOptionFragment";

    /**
     * Set in onAttach, which runs before onCreateView, so the dialogs built by the click listeners
     * below can use it.
     */
    private Context context;

    private Fragment mFragment;

    /**
     * Holds the last result dialog shown by this fragment so onDestroyView can dismiss it when the
     * view goes away.
     */
    private AlertDialog customAlertDialog;

    private Switch freeWifiSwitch;

    /**
     * Request codes travel to the agreement and tutorial screens and come back in result bundles;
     * each listener acts only on its own code.
     */
    private static final int REQUEST_CODE_ADD_AREA_SSID = 10;
    private static final int REQUEST_CODE_ADD_AREA_FREE_WIFI = 11;
    private static final int REQUEST_CODE_OPEN_ROAMING = 12;
    private static final int REQUEST_CODE_WIFI_TUTORIAL_10 = 13;
    private static final int REQUEST_CODE_WIFI_TUTORIAL_11 = 14;

    private Switch openRoamingSwitch;
    private LinearLayout openRoamingLayout;

    private CustomTextButton openRoamingButton;
    /**
     * Opens the SSID list screen in the menu container and adds it to the back stack so the back
     * button returns here.
     */
    private CustomOnClickListener ssidListOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.no_anim, 0, R.anim.slide_out_right)
                    .replace(R.id.menu_container, new SsidListFragment())
                    .addToBackStack(null)
                    .commit();
        }
    };

    /**
     * Order matters: the position of an id in this array is the value stored under
     * SETTING_WIFI_RADIO, so radioButton1 is saved as 0 and radioButton5 as 4.
     */
    private static final int[] RADIOS = {
            R.id.radioButton1,
            R.id.radioButton2,
            R.id.radioButton3,
            R.id.radioButton4,
            R.id.radioButton5,
    };

    /**
     * BASIC profile button: after confirmation it downloads directly, with no terms check.
     */
    private CustomOnClickListener downloadEapProfileOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            new AlertDialog.Builder(context)
                    .setMessage(ResourceUtil.getString(R.string.download_basic_profile_message))
                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                        // When a tutorial dialog is shown, the download is deferred; the tutorial
                        // result listener starts it with the profile type carried in its bundle.
                        if (showTutorialWiFiIfNeeded(ProfileDto.ProfileType.BASIC.toString())) {
                            return;
                        }
                        downloadProfile(ProfileDto.ProfileType.BASIC);
                    })
                    .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                    .setCancelable(false)
                    .create().show();
        }
    };

    /**
     * EXTENDED profile button: unlike BASIC, it goes through callGetUpdateApi so the area terms
     * can be shown first when their date has changed.
     */
    private CustomOnClickListener downloadEapOthersProfileOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.download_profile_title)
                    .setMessage(ResourceUtil.getString(R.string.download_basic_all_profile_message))
                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                        if (showTutorialWiFiIfNeeded(ProfileDto.ProfileType.EXTENDED.toString())) {
                            return;
                        }
                        callGetUpdateApi(REQUEST_CODE_ADD_AREA_SSID, ProfileDto.ProfileType.EXTENDED);
                    })
                    .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                    .setCancelable(false)
                    .create().show();
        }
    };

    /**
     * EXTENDED2 profile button, whose message is HTML-formatted; it downloads directly but only
     * after checkProfile passes.
     */
    private CustomOnClickListener downloadEapAuwifiProfileOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.download_profile_title)
                    .setMessage(Html.fromHtml(ResourceUtil.getString(R.string.download_au_profile_message)))
                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                        // checkProfile shows its own tutorial dialog when it returns false, so the
                        // handler simply stops here.
                        if (!checkProfile()) {
                            return;
                        }
                        if (showTutorialWiFiIfNeeded(ProfileDto.ProfileType.EXTENDED2.toString())) {
                            return;
                        }
                        downloadProfile(ProfileDto.ProfileType.EXTENDED2);
                    })
                    .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                    .setCancelable(false)
                    .create().show();
        }
    };

    /**
     * EXTENDED3 profile button combines both gates: checkProfile first, then the terms check
     * through callGetUpdateApi.
     */
    private CustomOnClickListener downloadallProfileOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.download_profile_title)
                    .setMessage(ResourceUtil.getString(R.string.download_au_all_profile_message))
                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                        if (!checkProfile()) {
                            return;
                        }
                        if (showTutorialWiFiIfNeeded(ProfileDto.ProfileType.EXTENDED3.toString())) {
                            return;
                        }
                        callGetUpdateApi(REQUEST_CODE_ADD_AREA_SSID, ProfileDto.ProfileType.EXTENDED3);
                    })
                    .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                    .setCancelable(false)
                    .create().show();
        }
    };

    /**
     * "Do not use" option: downloads nothing, it only switches the selection to radioButton5 and
     * re-parses the profile.
     */
    private CustomOnClickListener downloadNotUseOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            new AlertDialog.Builder(context)
                    .setMessage(ResourceUtil.getString(R.string.download_basic_profile_message))
                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                        // On API levels above 29 this turns the open-roaming switch off and
                        // removes the Passpoint settings without a dialog, because the option is
                        // unavailable without a downloaded profile.
                        setOpenRoamingLayout(false);

                        // radioButton5 is the only selection that sets SETTING_REGISTER_SKIP to
                        // true in setRadioCheckedId.
                        setRadioCheckedId(R.id.radioButton5);
                        CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.profile_download_success)).show();
                        if (ProfileUtil.canParseProfile()) {
                            ProfileParser.parseProfileAsync(true);
                        }
                    })
                    .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                    .setCancelable(false)
                    .create().show();
        }
    };

    /**
     * Shared by onResume and setOpenRoamingLayout; it is detached while the code flips the switch
     * itself so those programmatic changes do not add or remove settings.
     */
    private android.widget.CompoundButton.OnCheckedChangeListener openRoamingSwitchOnCheckedChangeListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Turning on may open the agreement screen instead of adding networks;
            // onActivityResult retries after a RESULT_OK return.
            if (buttonView.isChecked()) {
                addOpenRoamingSettings();
            } else {
                // Turning off sends the two analytics events, then removes the settings with a
                // result dialog.
                ReproHelper.shared().track(REvent.WifiSetting.TOGGLE_WIFI_OPENROAMING_SETTING_OFF);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.WifiSetting.TOGGLE_WIFI_OPENROAMING_SETTING_OFF);
                removeOpenRoamingSettings(true);
            }
        }
    };

    /**
     * API 29 path, where the switch is hidden and this button adds the settings; it has no off
     * state.
     */
    private View.OnClickListener openRoamingButtonOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof CustomTextButton) {
                ((CustomTextButton) v).notPressTwice();
            }
            addOpenRoamingSettings();
        }
    };

    /**
     * Opens the spot list URL in a browser; the view is disabled for 3000 ms so rapid taps do not
     * launch several browser activities.
     */
    private View.OnClickListener openRoamingSpotOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 3000);
            // Without an app able to handle ACTION_VIEW the exception is only logged and nothing
            // is shown to the user.
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_open_roaming_spot)));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    };

    /**
     * Same 3000 ms tap guard as the spot link; this URL is used on the API 29 layout only, where
     * settings can't be removed by a switch.
     */
    private View.OnClickListener openRoamingDeleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 3000);
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.url_open_roaming_delete_android10)));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }
    };

    /**
     * Builds the screen from saved preferences, wires every button, adapts the open-roaming
     * controls to the API level and registers the three fragment-result listeners.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_wifi_option, container, false);

        // 自身のフラグメントを保持する
        mFragment = this;
        //ラジオボタンの初期設定
        SharedPreferences prefsIni = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // SETTING_REGISTER_SKIP is true when the user chose radioButton5, and false when absent.
        boolean registerSkip = prefsIni.getBoolean("SETTING_REGISTER_SKIP", false);

        // When the profile cannot be parsed, the screen is forced to show radioButton5 whatever
        // index was saved.
        if (!ProfileUtil.canParseProfile()) {
            //「プロファイルの更新をしない」から変わらなくするため
            registerSkip = true;
        }
        final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        final int radioPrefs = prefsIni.getInt("SETTING_WIFI_RADIO", -1);
        // Example: a saved index of 2 with skip false checks RADIOS[2], radioButton3; a missing
        // index (-1) or skip true checks radioButton5.
        radioGroup.check(((0 <= radioPrefs) && !registerSkip ? RADIOS[radioPrefs] : R.id.radioButton5));
        // The listener is attached after the initial check so restoring the saved selection does
        // not write it back.
        radioGroup.setOnCheckedChangeListener(this);
        freeWifiSwitch = (Switch) view.findViewById(R.id.home_setting_free_wifi_switch);
        openRoamingLayout = (LinearLayout) view.findViewById(R.id.setting_open_roaming_switch_layout);
        openRoamingSwitch = (Switch) view.findViewById(R.id.setting_open_roaming_switch);
        openRoamingButton = (CustomTextButton) view.findViewById(R.id.setting_open_roaming_button);

        // Each download row is a FrameLayout with its own confirmation flow; the ids and listener
        // names do not line up one to one, so match them by the listener passed.
        FrameLayout downloadProfileDefaultView = (FrameLayout) view.findViewById(R.id.download_profile_default);
        downloadProfileDefaultView.setOnClickListener(downloadEapProfileOnClickListener);

        FrameLayout downloadProfileOtherTypeView = (FrameLayout) view.findViewById(R.id.download_profile_au_phone);
        downloadProfileOtherTypeView.setOnClickListener(downloadEapOthersProfileOnClickListener);

        FrameLayout downloadProfileAuTypeView = (FrameLayout) view.findViewById(R.id.download_profile_others_phone);
        downloadProfileAuTypeView.setOnClickListener(downloadEapAuwifiProfileOnClickListener);

        FrameLayout downloadProfileAUAllTypeView = (FrameLayout) view.findViewById(R.id.download_profile_others_phone_all);
        downloadProfileAUAllTypeView.setOnClickListener(downloadallProfileOnClickListener);

        FrameLayout downloadProfileNotUseAllTypeView = (FrameLayout) view.findViewById(R.id.download_profile_not_use);
        downloadProfileNotUseAllTypeView.setOnClickListener(downloadNotUseOnClickListener);

        CustomTextView ssidListLinkOther = (CustomTextView) view.findViewById(R.id.download_profile_au_phone_url);
        ssidListLinkOther.setLinkText(getString(R.string.download_profile_ssid_link_string), ssidListOnClickListener);
        
        CustomTextView ssidListLinkAUAll = (CustomTextView) view.findViewById(R.id.download_profile_others_phone_all_url);
        ssidListLinkAUAll.setLinkText(getString(R.string.download_profile_ssid_link_string), ssidListOnClickListener);

        //headerの設定
        CustomTextView wifiOptionTitleView = (CustomTextView) view.findViewById(R.id.wifi_option_header).findViewById(R.id.header_title);
        wifiOptionTitleView.setText(R.string.wifi_area_option);

        //戻る処理
        view.findViewById(R.id.wifi_option_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Refreshes the menu list before popping this fragment so it reflects any change
                // made here.
                MenuListFragment.fragment.updateMenuList();
                //戻る処理
                getFragmentManager().popBackStack();
            }
        });
        
        //スイッチのColorFilterをすべてnullに設定する。
        freeWifiSwitch.getThumbDrawable().setColorFilter(null);
        // Clearing the filters on both switches lets their drawables show without a color tint.
        freeWifiSwitch.getTrackDrawable().setColorFilter(null);
        openRoamingSwitch.getThumbDrawable().setColorFilter(null);
        openRoamingSwitch.getTrackDrawable().setColorFilter(null);

        // Open-roaming UI requires API 29 or later and Passpoint support; on exactly API 29 the
        // switch is replaced by the add button and the delete link.
        if ((Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) && DeviceUtil.isWifiPasspointEnabled(context)) {
            if (Build.VERSION_CODES.Q == Build.VERSION.SDK_INT) {
                openRoamingSwitch.setVisibility(View.INVISIBLE);
                openRoamingSwitch.setEnabled(false);
                openRoamingButton.setVisibility(View.VISIBLE);
                openRoamingButton.setOnClickListener(openRoamingButtonOnClickListener);
                CustomTextView openRoamingDeleteLink = (CustomTextView) view.findViewById(R.id.setting_open_roaming_delete_link);
                openRoamingDeleteLink.setHighlight(true);
                openRoamingDeleteLink.setOnClickListener(openRoamingDeleteOnClickListener);
            } else {
                // Above API 29 the switch handles both add and remove, so the delete link and the
                // button are hidden.
                view.findViewById(R.id.setting_open_roaming_delete_link).setVisibility(View.GONE);
                openRoamingSwitch.setVisibility(View.VISIBLE);
                openRoamingButton.setVisibility(View.GONE);

            }
            
        } else {
            // Below API 29 or without Passpoint, every open-roaming control is visible but
            // disabled.
            view.findViewById(R.id.setting_open_roaming_switch_layout).setEnabled(false);
            view.findViewById(R.id.setting_open_roaming_delete_link).setVisibility(View.GONE);
            openRoamingSwitch.setVisibility(View.VISIBLE);
            openRoamingButton.setVisibility(View.GONE);
            openRoamingSwitch.setEnabled(false);
            openRoamingButton.setEnabled(false);
        }
        // The spot link is wired on every API level, unlike the delete link.
        CustomTextView openRoamingAndroid10SpotLink = (CustomTextView) view.findViewById(R.id.setting_open_roaming_spot_link);
        openRoamingAndroid10SpotLink.setHighlight(true);
        openRoamingAndroid10SpotLink.setOnClickListener(openRoamingSpotOnClickListener);
        //プロファイルがアプリのみのときは利用できない
        setOpenRoamingLayout((radioGroup.getCheckedRadioButtonId() != R.id.radioButton5));
        
        // Registered with this fragment as lifecycle owner, so results arriving while the fragment
        // is not started are delivered once it is.
        setWiFiSuggestionFragment10ResultListener();
        setWiFiSuggestionFragment11ResultListener();
        setAddAreaAgreementFragmentResultListener();
        return view;
    }

    /**
     * Receives the result of the open-roaming agreement screen, which was given this fragment as
     * its target with REQUEST_CODE_OPEN_ROAMING.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, is ignored and the settings
        // stay unchanged.
        if (REQUEST_CODE_OPEN_ROAMING != requestCode || Activity.RESULT_OK != resultCode) {
            return;
        }
        addOpenRoamingSettings();
    }

    /**
     * Keeps the host context for dialogs and for the API calls that need a Context.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * 無料Wi-Fi接続設定とWi-Fi自動接続設定の表示処理
     * @see Fragment#onResume()
     */
    @Override
    public void onResume() {
        // Runs on each return to the screen, for example after the agreement or tutorial screens
        // are popped, so switch states are reloaded from preferences.
        super.onResume();
        SharedPreferences prefsIni = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // Set before the listener is attached so restoring the saved state does not trigger the
        // on/off handling.
        freeWifiSwitch.setChecked(prefsIni.getBoolean("SETTING_FREE_WIFI", false));
        // A new listener is attached on every resume; it replaces the previous one since a
        // CompoundButton keeps only one.
        freeWifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning on only saves SETTING_FREE_WIFI after the terms check in
                // callGetUpdateApi or the agreement result; until then the switch is checked but
                // the preference is not.
                if(buttonView.isChecked()) {
                    ReproHelper.shared().track(REvent.WifiSetting.TOGGLE_WIFI_AREA_OPTION_AUTO_CONNECT_ON);
                    new AlertDialog.Builder(context)
                        .setMessage(ResourceUtil.getString(R.string.free_wifi_message))
                        .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), (dialog, which) -> {
                            // Uses REQUEST_CODE_ADD_AREA_FREE_WIFI so the success path enables
                            // free Wi-Fi rather than downloading; the BASIC type only matters if
                            // the agreement screen is shown.
                            callGetUpdateApi(REQUEST_CODE_ADD_AREA_FREE_WIFI, ProfileDto.ProfileType.BASIC);
                        })
                        .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), (dialog, which) -> {
                            // Unchecking here fires this same listener's off branch, which saves
                            // false and re-parses the profile.
                            freeWifiSwitch.setChecked(false);
                        })
                        .setCancelable(false)
                        .create()
                        .show();
                } else {
                    // The off branch is also reached whenever code elsewhere unchecks the switch,
                    // such as the cancel button, a failed update call or a declined agreement.
                    ReproHelper.shared().track(REvent.WifiSetting.TOGGLE_WIFI_AREA_OPTION_AUTO_CONNECT_OFF);
                    final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                    final SharedPreferences.Editor editor = sp.edit();
                    // isChecked is false in this branch, so false is always written; commit writes
                    // synchronously before the profile is re-parsed.
                    boolean freeWifiCheck = buttonView.isChecked();
                    editor.putBoolean("SETTING_FREE_WIFI", freeWifiCheck);
                    editor.commit();
                    if (ProfileUtil.canParseProfile()) {
                        ProfileParser.parseProfileAsync(true);
                    }
                }
            }
        });
        freeWifiSwitch.setChecked(prefsIni.getBoolean("SETTING_FREE_WIFI", false));

        // If the tutorial dialog opened by checkProfile is still attached, it is removed, and the
        // open-roaming switch is neither reloaded nor given its listener on this resume.
        Fragment fragment= getActivity().getSupportFragmentManager().findFragmentByTag(TutorialAuWiFiSettingDialog.TAG);
        if (null != fragment) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        } else {
            //Wi-Fi自動接続のオプション設定
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                // Only above API 29, where the switch is the active control; the state is set
                // before the listener so restoring it triggers nothing.
                openRoamingSwitch.setChecked(prefsIni.getBoolean("SETTING_OPEN_ROAMING", false));
                openRoamingSwitch.setOnCheckedChangeListener(openRoamingSwitchOnCheckedChangeListener);
            }
        }
    }

    /**
     * Dismisses the last result dialog so it does not outlive the fragment's view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (null != customAlertDialog) {
            customAlertDialog.dismiss();
        }
    }

    /**
     * Persists the new selection as its index in RADIOS; the -1 id sent when a group is cleared,
     * and ids not in RADIOS, save nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (-1 != checkedId) {
            for (int i = 0; i < RADIOS.length; ++i) {
                if (checkedId != RADIOS[i]) {
                    continue;
                }
                //ラジオボタンの選択状態を保存する
                final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                final SharedPreferences.Editor editor = sp.edit();
                // Example: checkedId radioButton4 matches at i = 3, so 3 is stored.
                editor.putInt("SETTING_WIFI_RADIO", i);
                // apply writes asynchronously, unlike the commit calls used for the other keys.
                editor.apply();
                break;
            }
        }
    }

    /** checkし、オプションの「登録済みSSID情報の更新」をする
     * @param checkedId
     */
    private void setRadioCheckedId(int checkedId){
        // With a view, RadioGroup.check triggers onCheckedChanged through the attached listener,
        // which saves the index.
        final View view = getView();
        if (null != view) {
            final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
            radioGroup.check(checkedId);
        } else {
            // Without a view there is no group to fire the listener, so the index is saved by
            // calling the handler directly with a null group, which it never reads.
            onCheckedChanged(null, checkedId);
        }

        //ラジオボタンの選択状態を保存する
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        final SharedPreferences.Editor editor = sp.edit();
        // SETTING_REGISTER_SKIP becomes true only for radioButton5 and false for the other four;
        // any other id leaves it unchanged.
        switch (checkedId) {
            case R.id.radioButton1 :
                editor.putBoolean("SETTING_REGISTER_SKIP", false);
                editor.commit();
                break;
            case R.id.radioButton2 :
                editor.putBoolean("SETTING_REGISTER_SKIP", false);
                editor.commit();
                break;
            case R.id.radioButton3 :
                editor.putBoolean("SETTING_REGISTER_SKIP", false);
                editor.commit();
                break;
            case R.id.radioButton4 :
                editor.putBoolean("SETTING_REGISTER_SKIP", false);
                editor.commit();
                break;
            case R.id.radioButton5 :
                editor.putBoolean("SETTING_REGISTER_SKIP", true);
                editor.commit();
                break;
        }
    }

    /** Wi-Fi自動接続のオプションＵＩをenableする
     * @param enabled 有効にするならtrue,しないならfalse
     */
    private void setOpenRoamingLayout(boolean enabled){
        // Below API 29 or without Passpoint support the controls keep the disabled state set in
        // onCreateView.
        if (Build.VERSION_CODES.Q > Build.VERSION.SDK_INT || !DeviceUtil.isWifiPasspointEnabled(context)) {
            return;
        }

        //Android 10のときだけボタンの動作のみにする
        if (Build.VERSION_CODES.Q == Build.VERSION.SDK_INT) {
            // On API 29 the switch stays disabled; only the layout and the add button follow the
            // flag.
            openRoamingSwitch.setEnabled(false);
            openRoamingLayout.setEnabled(enabled);
            openRoamingButton.setEnabled(enabled);
            return;
        }

        if (Build.VERSION_CODES.Q >= Build.VERSION.SDK_INT) {
            return;
        }
        //上記のAndroid 10の処理と合わせるとAndroid 11以上のときの処理になるようにする
        //プロファイルをアプリのみにしたときはWi-Fi自動接続をoffにする
        if (!enabled) {
            // The listener is removed while unchecking so the change does not run the off branch
            // with its analytics events and result dialog; removal is done here silently instead.
            openRoamingSwitch.setOnCheckedChangeListener(null);
            openRoamingSwitch.setChecked(false);
            removeOpenRoamingSettings(false);
            openRoamingSwitch.setOnCheckedChangeListener(openRoamingSwitchOnCheckedChangeListener);
        }
        // On API levels above 29 the button is always disabled since the switch is the control.
        openRoamingSwitch.setEnabled(enabled);
        openRoamingLayout.setEnabled(enabled);
        openRoamingButton.setEnabled(false);
    }

    /**
     * Adds the Passpoint network settings once the user has agreed, records the state and reports
     * device info; called from the switch, the API 29 button and onActivityResult.
     */
    private void addOpenRoamingSettings() {
        if (!DeviceUtil.isWifiPasspointEnabled(context)) {
            return;
        }

        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        final SharedPreferences.Editor editor = preference.edit();

        // Without a saved agreement, the agreement screen is opened and this method returns;
        // onActivityResult calls it again after a RESULT_OK result.
        if (!preference.getBoolean("SETTING_OPEN_ROAMING_AGREE", false)) {
            OpenRoamingAgreementFragment openRoamingAgreementFragment = new OpenRoamingAgreementFragment();
            // setTargetFragment links the agreement screen back to this fragment so its result
            // reaches onActivityResult with REQUEST_CODE_OPEN_ROAMING.
            openRoamingAgreementFragment.setTargetFragment(this, REQUEST_CODE_OPEN_ROAMING);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.slide_in_right, R.anim.no_anim, 0, R.anim.slide_out_right)
                    .replace(R.id.menu_container, openRoamingAgreementFragment)
                    .addToBackStack(null)
                    .commit();
            return;
        }

        // Nothing is saved when the add call returns false.
        final boolean ret = WifiNetworkManager.getInstance().addPasspointNetworks();

        // On failure, any progress dialog is closed and the failure message shown; the preference
        // is not written.
        if (!ret) {
            CustomProgressDialog.dismissDialog();
            // Above API 29 the switch was already turned on by the user, so it is reset without
            // its listener to avoid running the remove path.
            if (Build.VERSION.SDK_INT > 29) {
                openRoamingSwitch.setOnCheckedChangeListener(null);
                openRoamingSwitch.setChecked(false);
                openRoamingSwitch.setOnCheckedChangeListener(openRoamingSwitchOnCheckedChangeListener);
            }
            // The dialog is skipped when the activity is gone or destroyed, since a dialog cannot
            // be shown on it.
            if (null != getActivity() && !getActivity().isDestroyed()) {
                customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.open_roaming_add_settings_ng));
                customAlertDialog.show();
            }
            return;
        }

        ReproHelper.shared().track(REvent.WifiSetting.TOGGLE_WIFI_OPENROAMING_SETTING_ON);
        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.WifiSetting.TOGGLE_WIFI_OPENROAMING_SETTING_ON);
        // The preference is saved only after the networks were added, so onResume restores the
        // switch as on.
        editor.putBoolean("SETTING_OPEN_ROAMING", true);
        editor.commit();
        // Sends the current device info to the server after the change.
        callUpdateDeviceApi();
        CustomProgressDialog.dismissDialog();
        if (null != getActivity() && !getActivity().isDestroyed()) {
            customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.open_roaming_add_settings));
            customAlertDialog.show();
        }
    }

    /**
     * Clears the saved state, removes the Passpoint networks and reports device info; showResult
     * false lets setOpenRoamingLayout do this silently.
     */
    private void removeOpenRoamingSettings(boolean showResult) {
        final SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        final SharedPreferences.Editor editor = preference.edit();
        // The preference is written before the removal call, so it reads false whatever that call
        // does.
        editor.putBoolean("SETTING_OPEN_ROAMING", false);
        editor.commit();

        // The return value of removePasspointNetwork is not checked.
        WifiNetworkManager.getInstance().removePasspointNetwork();
        callUpdateDeviceApi();
        CustomProgressDialog.dismissDialog();
        // Both showResult and a live activity are needed before the confirmation dialog is shown.
        if (null != getActivity() && !getActivity().isDestroyed() && showResult) {
            customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.open_roaming_remove_settings));
            customAlertDialog.show();
        }
    }

    /**
     * Returns false and shows a tutorial dialog when the device is not on the SSID named in the
     * literal but WifiUtil reports an existing network setting for it; otherwise returns true.
     */
    private boolean checkProfile() {
        String ssid = WifiUtil.getNowSSID();
        // Only an exact, case-sensitive match of the current SSID skips the stored-setting check.
        if (false == ssid.equals("au_Wi-Fi2")) {
            if (WifiUtil.existsAuWiFiNetworkSetting(context)) {
                TutorialAuWiFiSettingDialog dialog = new TutorialAuWiFiSettingDialog();
                dialog.show(getFragmentManager());
                return false;
            }
        }
        return true;
    }

    /**
     * Downloads the profile of the given type, then records the matching radio selection and
     * re-parses; all UI feedback goes through the progress and result dialogs.
     */
    private void downloadProfile(ProfileDto.ProfileType type) {
        ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();
        CustomProgressDialog.show(context);
        // The callbacks update the UI and call getView, so they are expected to arrive on the main
        // thread.
        accessor.callSubscribeProfileApi(new ProfileDto(type), new FileGetCallback() {
            // On failure only a message is shown; the radio selection and open-roaming controls
            // stay as they were.
            @Override
            public void onFail(Exception e) {
                Log.d(LOG_TAG, "callSubscribeProfileApi faild. type=" + type.toString());
                CustomProgressDialog.dismissDialog();
                if (null != getActivity() && !getActivity().isDestroyed()) {
                    customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.profile_download_failed));
                    customAlertDialog.show();
                }
            }

            @Override
            public void onSuccess() {
                Log.d(LOG_TAG, "callSubscribeProfileApi success. type=" + type.toString());
                // Maps BASIC to radioButton1, EXTENDED to radioButton2, EXTENDED2 to radioButton3
                // and EXTENDED3 to radioButton4; any other type leaves the selection as it was.
                switch (type) {
                    case BASIC: setRadioCheckedId(R.id.radioButton1); break;
                    case EXTENDED: setRadioCheckedId(R.id.radioButton2); break;
                    case EXTENDED2: setRadioCheckedId(R.id.radioButton3); break;
                    case EXTENDED3: setRadioCheckedId(R.id.radioButton4); break;
                }

                // A downloaded profile makes the open-roaming controls usable again after the "do
                // not use" option disabled them.
                setOpenRoamingLayout(true);

                if (ProfileUtil.canParseProfile()) {
                    ProfileParser.parseProfileAsync(true);
                }

                CustomProgressDialog.dismissDialog();
                if (null != getActivity()  && !getActivity().isDestroyed()) {
                    customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.profile_download_success));
                    customAlertDialog.show();
                }
            }
        });
    }

    /**
     * Fetches update info from the server and decides whether the area terms must be shown before
     * the action named by requestCode runs.
     */
    private void callGetUpdateApi(int requestCode, ProfileDto.ProfileType type) {
        try {
            ApiAccessor accessor = ApiAccessorImpl.getInstance();
            CustomProgressDialog.show(context);
            accessor.callGetUpdateApi(new MainThreadCallback() {
                @Override
                public void onSuccess(JSONObject obj) {
                    // UpdateVo is built from the JSON returned by the server; the terms date comes
                    // from its wifiAuthInfo part.
                    UpdateVo vo = new UpdateVo(obj);
                    SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                    // The stored date of the terms the user last agreed to; it is compared for
                    // exact string equality with the server's date.
                    String updateDate = preference.getString("WIFI_AUTH_INFO_UPDATE_DATE", "");
                    boolean agree = vo.wifiAuthInfo.updateDate.equals(updateDate);

                    // When the dates differ, the agreement screen runs the action later through
                    // the KEY_RESULT_ADD_AREA listener, using the same requestCode and type.
                    if (!agree) {
                        // 利用規約を表示
                        showAddAreaAgreement(requestCode, type);
                    } else {
                        // For a profile request the flow continues like the direct buttons:
                        // optional tutorial, then download.
                        if (REQUEST_CODE_ADD_AREA_SSID == requestCode) {
                            // エリア拡張 → プロファイルダウンロード
                            if (showTutorialWiFiIfNeeded(type.toString())) {
                                return;
                            }
                            // The progress dialog is closed before downloadProfile opens its own.
                            CustomProgressDialog.dismissDialog();
                            downloadProfile(type);
                            return;
                        } else if (REQUEST_CODE_ADD_AREA_FREE_WIFI == requestCode) {
                            // フリーWi-Fi設定を有効化
                            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                            final SharedPreferences.Editor editor = sp.edit();
                            // For free Wi-Fi the preference is saved only here or in the agreement
                            // listener, after the terms are known to be agreed.
                            editor.putBoolean("SETTING_FREE_WIFI", true);
                            editor.commit();
                            if (ProfileUtil.canParseProfile()) {
                                ProfileParser.parseProfileAsync(true);
                            }
                        }
                    }
                    CustomProgressDialog.dismissDialog();
                }

                // A failed request unchecks the free Wi-Fi switch, whose listener then saves
                // false, and shows a retry message.
                @Override
                public void onFail(Exception e) {
                    if (REQUEST_CODE_ADD_AREA_FREE_WIFI == requestCode) {
                        freeWifiSwitch.setChecked(false);
                    }
                    Log.e(LOG_TAG, "failed update api", e);
                    CustomProgressDialog.dismissDialog();
                    // Uses a local dialog rather than the field, so onDestroyView does not dismiss
                    // this one.
                    if (null != context) {
                        AlertDialog customAlertDialog = CustomAlertDialog.createDefaultDialog(context, ResourceUtil.getString(R.string.error_connection_retry));
                        customAlertDialog.show();
                    }
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while starting the request; these are only logged, without
            // a dialog.
            Log.e(LOG_TAG, "failed update api", e);
        }
    }

    /**
     * Reports the location permission level, GPS state and notification setting to the server; the
     * result is only logged and never changes the UI.
     */
    private void callUpdateDeviceApi() {
        // The three permission checks are combined by DeviceDto.getLocationService into one value.
        final String locationService = DeviceDto.getLocationService(PermissionUtil.checkCoarseLocationPermissions(getContext()), PermissionUtil.checkLocationPermissions(getContext()), PermissionUtil.checkBackgroundLocationPermissions(getContext()));
        final boolean isGpsEnabled = DeviceUtil.isGpsEnabled();
        final boolean notificationSetting = DeviceUtil.areNotificationsEnabled();
        ApiAccessorImpl.getInstance().callUpdateDeviceApi(new DeviceDto(locationService, isGpsEnabled, notificationSetting), new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject obj) {
                Log.d(LOG_TAG, "update device info success.");
            }
            @Override
            public void onFail(Exception e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        });
    }

    /**
     * Returns true when a first-time tutorial dialog was just shown; callers must then stop,
     * because the dialog's result listener resumes the flow with the same profile type.
     */
    private boolean showTutorialWiFiIfNeeded(String profileType) {
        // API 29 uses TutorialWiFiDialog; above API 29 TutorialWiFi11Dialog; below API 29 no
        // tutorial is shown and false is returned.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            if (!TutorialWiFiDialog.didShowDialog()) {
                TutorialWiFiDialog.getInstance(REQUEST_CODE_WIFI_TUTORIAL_10, profileType).show(getParentFragmentManager());
                return true;
            }
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            // Each dialog class tracks its own shown state, so each tutorial appears at most once
            // per that flag.
            if (!TutorialWiFi11Dialog.didShowDialog()) {
                TutorialWiFi11Dialog.getInstance(REQUEST_CODE_WIFI_TUTORIAL_11, profileType).show(getParentFragmentManager());
                return true;
            }
        }
        return false;
    }

    /**
     * Opens the agreement screen, passing the request code and profile type that come back in its
     * KEY_RESULT_ADD_AREA result.
     */
    private void showAddAreaAgreement(int requestCode, ProfileDto.ProfileType type) {
        AddAreaAgreementFragment addAreaAgreementFragment = AddAreaAgreementFragment.newInstance(requestCode, type.toString());
        getActivity().getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.no_anim, 0, R.anim.slide_out_right)
                .replace(R.id.menu_container, addAreaAgreementFragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Handles the result of the API 29 tutorial: optionally adds Passpoint networks, then always
     * downloads the profile that was deferred.
     */
    private void setWiFiSuggestionFragment10ResultListener() {
        String key = "KEY_RESULT_WIFI_10_TUTORIAL";
        // The key must equal the one the tutorial dialog uses when it sets its result on the
        // parent fragment manager.
        getParentFragmentManager().setFragmentResultListener(key, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                Log.d(LOG_TAG, "TutorialWiFiDialog onFragmentResult");
                // Whether the user agreed to add the open-roaming settings in the tutorial; false
                // when absent.
                boolean result = bundle.getBoolean("KEY_RESULT_OPENROAMING_AGREE", false);
                // Missing type falls back to BASIC's string; valueOf needs the value to name an
                // enum constant exactly.
                String profileType = bundle.getString("KEY_RESULT_PROFILE_TYPE", ProfileDto.ProfileType.BASIC.getString());
                int code = bundle.getInt("KEY_RESULT_REQUEST_CODE", 0);
                // Results with another request code are ignored.
                if (REQUEST_CODE_WIFI_TUTORIAL_10 == code) {
                    if (result) {
                        // Device info is reported only when adding the networks succeeded; the
                        // preference and switch are not updated here.
                        final boolean ret = WifiNetworkManager.getInstance().addPasspointNetworks();
                        if (ret) {
                            callUpdateDeviceApi();
                        }
                    }
                    // The download runs whether or not the user agreed to the open-roaming
                    // settings.
                    downloadProfile(ProfileDto.ProfileType.valueOf(profileType));
                }
            }
        });
    }

    /**
     * Same flow as the API 29 listener, for the tutorial shown above API 29 under its own key and
     * request code.
     */
    private void setWiFiSuggestionFragment11ResultListener() {
        String key = "KEY_RESULT_WIFI_11_TUTORIAL";
        getParentFragmentManager().setFragmentResultListener(key, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                Log.d(LOG_TAG, "TutorialWiFi11Dialog onFragmentResult");
                boolean result = bundle.getBoolean("KEY_RESULT_OPENROAMING_AGREE", false);
                String profileType = bundle.getString("KEY_RESULT_PROFILE_TYPE", ProfileDto.ProfileType.BASIC.getString());
                int code = bundle.getInt("KEY_RESULT_REQUEST_CODE", 0);
                // Only REQUEST_CODE_WIFI_TUTORIAL_11 is handled, so the two tutorial listeners
                // never act on each other's results.
                if (REQUEST_CODE_WIFI_TUTORIAL_11 == code) {
                    if (result) {
                        if (WifiNetworkManager.getInstance().addPasspointNetworks()) {
                            callUpdateDeviceApi();
                        }
                    }
                    // Same as the API 29 case, the deferred download runs after the optional
                    // network add.
                    downloadProfile(ProfileDto.ProfileType.valueOf(profileType));
                }
            }
        });
    }

    /**
     * Handles the area agreement result for both callers of showAddAreaAgreement, branching on the
     * request code carried in the bundle.
     */
    private void setAddAreaAgreementFragmentResultListener() {
        String key = "KEY_RESULT_ADD_AREA";
        getParentFragmentManager().setFragmentResultListener(key, this, new FragmentResultListener() {
            @Override
            public void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
                // -1 is the value of Activity.RESULT_OK and 0 that of RESULT_CANCELED; the
                // missing-key default of 0 is handled as a decline.
                int result = bundle.getInt("KEY_RESULT_CODE", 0);
                // For the profile branch this must name an enum constant exactly, since it is
                // passed to valueOf.
                String profileType = bundle.getString("KEY_RESULT_PROFILE_TYPE", "");
                int code = bundle.getInt("KEY_RESULT_REQUEST_CODE", 0);
                // Profile path: after agreement it repeats the tutorial check before downloading.
                if (REQUEST_CODE_ADD_AREA_SSID == code) {
                    Log.d(LOG_TAG, "setAddAreaAgreementFragmentResultListener requestCode = PROFILE");
                    // エリア拡張 → プロファイルダウンロード
                    if (-1 == result) {
                        // If a tutorial is shown now, its own result listener performs the
                        // download later.
                        if (showTutorialWiFiIfNeeded(profileType)) {
                            return;
                        }
                        downloadProfile(ProfileDto.ProfileType.valueOf(profileType));
                    }
                } else if (REQUEST_CODE_ADD_AREA_FREE_WIFI == code) {
                    Log.d(LOG_TAG, "setAddAreaAgreementFragmentResultListener requestCode = FREE_WIFI");
                    // フリーWi-Fi設定を有効化
                    if (-1 == result) {
                        // Free Wi-Fi path after agreement: saves the setting and re-parses,
                        // matching the direct success path in callGetUpdateApi.
                        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                        final SharedPreferences.Editor editor = sp.edit();
                        editor.putBoolean("SETTING_FREE_WIFI", true);
                        editor.commit();
                        if (ProfileUtil.canParseProfile()) {
                            ProfileParser.parseProfileAsync(true);
                        }
                    } else if (0 == result) {
                        // A declined agreement unchecks the switch, whose listener then saves
                        // false; other result codes leave the switch checked.
                        freeWifiSwitch.setChecked(false);
                    }
                }
            }
        });
    }
}
