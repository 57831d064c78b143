/*
 * Shows a one-time, non-cancelable Wi-Fi tutorial dialog whose layout switches between two
 * variants. When Passpoint is enabled and the OpenRoaming terms are not yet accepted, it shows a
 * terms link with agree and skip choices; otherwise it shows a settings button that opens the
 * Wi-Fi settings URL. Callers obtain the shared instance through getInstance with a request code
 * and profile type, then call show, which displays it only while the preference under TAG is
 * false. Closing, agreeing or skipping posts a fragment result under KEY_RESULT_WIFI_10_TUTORIAL,
 * starts an asynchronous profile parse, and dismisses. The OpenRoaming agreement flag is the same
 * preference key the Wi-Fi 11 dialog reads.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.common.util.ProfileUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.view.CustomTextView;

public class TutorialWiFiDialog extends DialogFragment {

    /**
     * Used both as the fragment tag for show and dismiss and as the preference key recording that
     * the dialog was shown.
     */
    public static String TAG = "TutorialWiFiDialog";
    public static final String KEY_RESULT_WIFI_10_TUTORIAL = "KEY_RESULT_WIFI_10_TUTORIAL";
    public static final String KEY_RESULT_OPENROAMING_AGREE = "KEY_RESULT_OPENROAMING_AGREE";
    public static final String KEY_RESULT_REQUEST_CODE = "KEY_RESULT_REQUEST_CODE";
    public static final String KEY_RESULT_PROFILE_TYPE = "KEY_RESULT_PROFILE_TYPE";

    /**
     * Lazily created shared instance, also read directly by show.
     */
    private static TutorialWiFiDialog instance = null;

    private int requestCode = 0;
    private String profileType = ProfileDto.ProfileType.BASIC.getString();

    /**
     * クローズボタンのClickListener
     */
    private CustomOnClickListener closeButtonOnClickListener = new CustomOnClickListener() {
        // Reports false, starts the parse and dismisses; unlike the Wi-Fi 11 variant it does not
        // touch MyStatus first.
        @Override
        public void doClick(View v) {
            setFragmentResult(false);
            ProfileParser.parseProfileAsync(false);
            dismiss();
        }
    };

    /**
     * 設定アプリ起動のClickListener
     */
    private CustomOnClickListener wifiSettingsUrlOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(final View v) {
            // Disables the tapped view for 2000 ms to block repeated launches. This listener is
            // attached to both the settings link and the positive button.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 2000L);

            // A missing handler for the URL is only logged, leaving the dialog open.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_wifi_setting_android10)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * OpenRoaming利用規約画面URLタップのClickListener
     */
    private CustomOnClickListener openRoamingTermsUrlOnClickListener = new CustomOnClickListener() {
        // Same 2000 ms tap suppression as the settings listener, but targets the OpenRoaming terms
        // URL.
        @Override
        public void doClick(final View v) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 2000L);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_open_roaming_terms)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    /**
     * 同意するボタンのClickListener
     */
    private CustomOnClickListener agreementButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            // commit writes synchronously, so the agreement is stored before the result is sent.
            // The next onCreateDialog of either tutorial then skips the OpenRoaming section.
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
            SharedPreferences.Editor edit = pref.edit();
            edit.putBoolean("SETTING_OPEN_ROAMING_AGREE", true);
            edit.commit();

            setFragmentResult(true);
            ProfileParser.parseProfileAsync(false);
            dismiss();
        }
    };

    /**
     * OpenRoamingチューニングを行わないリンクのClickListener
     */
    private CustomOnClickListener openRoamingSkipLinkOnClickListener = new CustomOnClickListener() {
        // Leaves the agreement preference untouched and reports false, the same outcome as the
        // close button.
        @Override
        public void doClick(View v) {
            setFragmentResult(false);
            ProfileParser.parseProfileAsync(false);
            dismiss();
        }
    };


    public TutorialWiFiDialog() {
    }

    /**
     * Stores the values only in the arguments; onCreateDialog copies them into the fields.
     */
    public TutorialWiFiDialog(int requestedCode, String profileType) {
        Bundle args = new Bundle();
        args.putInt(KEY_RESULT_REQUEST_CODE, requestedCode);
        args.putString(KEY_RESULT_PROFILE_TYPE, profileType);
        setArguments(args);
    }

    /**
     * Writes the flag that show and didShowDialog read; passing false allows the dialog to be
     * shown again.
     */
    public static void setVisible(boolean visible) {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        shared.edit().putBoolean(TAG, visible).apply();
    }

    public static synchronized TutorialWiFiDialog getInstance() {
        if (instance == null) {
            instance = new TutorialWiFiDialog();
        }
        return instance;
    }

    /**
     * For an existing instance, the fields are always updated, and the arguments are updated only
     * if a bundle exists. An instance made by the no-argument getInstance therefore keeps the new
     * values only in its fields.
     */
    public static synchronized TutorialWiFiDialog getInstance(int requestCode, String profileType) {
        if (instance == null) {
            instance = new TutorialWiFiDialog(requestCode, profileType);
        } else {
            instance.requestCode = requestCode;
            instance.profileType = profileType;

            Bundle args = instance.getArguments();
            if (args != null) {
                args.putInt(KEY_RESULT_REQUEST_CODE, requestCode);
                args.putString(KEY_RESULT_PROFILE_TYPE, profileType);
                instance.setArguments(args);
            }
        }

        return instance;
    }

    /**
     * True after show has displayed the dialog once, until setVisible(false) resets it.
     */
    public static boolean didShowDialog() {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        return shared.getBoolean(TAG, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Arguments, when present, replace the fields. Missing keys give request code 0 and
        // ProfileUtil's current profile type.
        Bundle args = getArguments();
        if (args != null) {
            requestCode = args.getInt(KEY_RESULT_REQUEST_CODE, 0);
            profileType = args.getString(KEY_RESULT_PROFILE_TYPE, ProfileUtil.getProfileType().getString());
        }

        View contentView = View.inflate(getActivity(), R.layout.dialog_tutorial_wifi, null);
        // WiFi設定リンク
        CustomTextView wifiSettingsUrlView = (CustomTextView) contentView.findViewById(R.id.wifi_setting_url);
        wifiSettingsUrlView.setOnClickListener(wifiSettingsUrlOnClickListener);
        wifiSettingsUrlView.setHighlight(true);

        // Build ok button
        View closeButton = contentView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeButtonOnClickListener);

        // 設定ボタン
        View positiveButton = contentView.findViewById(R.id.positive_button);
        // The positive button shares the settings listener, so it opens the same settings URL and
        // is disabled with the same 2000 ms delay.
        positiveButton.setOnClickListener(wifiSettingsUrlOnClickListener);

        // 同意するボタン
        View agreementButton = contentView.findViewById(R.id.agreement_button);
        agreementButton.setOnClickListener(agreementButtonOnClickListener);

        // The dialog switches variants when Passpoint is enabled and the agreement is still false;
        // otherwise it uses the settings-only variant.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        boolean agree = pref.getBoolean("SETTING_OPEN_ROAMING_AGREE", false);

        // Passpoint有効の場合、OpenRoaming利用規約リンク表示
        if (DeviceUtil.isWifiPasspointEnabled(getContext()) && !agree) {
            // Passpoint variant: the terms and skip links get listeners and highlighting. The
            // close button stays visible here, unlike in the Wi-Fi 11 dialog.
            CustomTextView termUrlTextView = (CustomTextView) contentView.findViewById(R.id.wifi_setting_openroaming_term_url);
            CustomTextView openRoamingSkipTextView = (CustomTextView) contentView.findViewById(R.id.wifi_setting_openroaming_skip);
            termUrlTextView.setOnClickListener(openRoamingTermsUrlOnClickListener);
            openRoamingSkipTextView.setOnClickListener(openRoamingSkipLinkOnClickListener);
            termUrlTextView.setHighlight(true);
            openRoamingSkipTextView.setHighlight(true);

            // 「WiFi設定」部分を消す
            contentView.findViewById(R.id.wifi_setting_body1).setVisibility(View.GONE);
            // Both Wi-Fi setting text blocks are removed, leaving the OpenRoaming wording.
            contentView.findViewById(R.id.wifi_setting_body5).setVisibility(View.GONE);

            // Passpoint有効時はWiFi設定ボタンは消す。
            contentView.findViewById(R.id.positive_button).setVisibility(View.GONE);
        } else {
            // Settings variant: removes the OpenRoaming body text, the settings link and the
            // OpenRoaming block, leaving the positive button as the way to settings.
            contentView.findViewById(R.id.wifi_setting_body1_openroaming).setVisibility(View.GONE);
            contentView.findViewById(R.id.wifi_setting_url).setVisibility(View.GONE);
            contentView.findViewById(R.id.wifi_setting_openroaming_layout).setVisibility(View.GONE);
        }

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(contentView)
                .create()
                ;

        // Neither outside taps nor, with setCancelable(false) below, the back key dismiss the
        // dialog; only the listeners do.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
               WindowManager.LayoutParams.FLAG_FULLSCREEN,
               WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A color of 0 is transparent, so only the layout's own background is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.getWindow().setGravity(Gravity.CENTER);

        this.setCancelable(false);

        return dialog;
    }

    /**
     * Calls through to DialogFragment.dismiss only when the TAG fragment is present, added and not
     * detached; otherwise it does nothing.
     */
    @Override
    public void dismiss() {
        FragmentManager manager = getFragmentManager();
        Fragment dialog;
        if (manager == null) {
            dialog = null;
        } else {
            dialog = manager.findFragmentByTag(TAG);
        }

        if (dialog != null && dialog.isAdded() && !dialog.isDetached()) {
            super.dismiss();
        }
    }

    /**
     * The flag is true only from the agreement button. Listeners on the parent manager keyed by
     * KEY_RESULT_WIFI_10_TUTORIAL receive it together with the request code and profile type from
     * onCreateDialog.
     */
    private void setFragmentResult(boolean openRoamingJustAgreementDidPress) {
        Bundle result = new Bundle();
        result.putBoolean(KEY_RESULT_OPENROAMING_AGREE, openRoamingJustAgreementDidPress);
        result.putInt(KEY_RESULT_REQUEST_CODE, requestCode);
        result.putString(KEY_RESULT_PROFILE_TYPE, profileType);

        getParentFragmentManager().setFragmentResult(KEY_RESULT_WIFI_10_TUTORIAL, result);
    }

    /**
     * Uses the static instance for the isAdded check and sets the shown flag right after showing,
     * so later calls are skipped until the flag is cleared.
     */
    public void show(FragmentManager manager) {
        Context context = PSAApp.getContext();
        if (!instance.isAdded() && !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false)) {
            super.show(manager, TAG);
            setVisible(true);
        }
    }
}
