/*
 * Shows a full-screen, non-cancelable dialog with two Wi-Fi EAP actions: a link that opens a help
 * URL from string resources, and a button that opens the system Wi-Fi settings. Both actions
 * disable their view for 3000 ms to absorb repeated taps and leave the dialog open. It keeps no
 * static instance, listener or stored flag, and show only checks that nothing is registered under
 * TAG.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

/**
 * This dialog guides the user to the Wi-Fi settings for EAP.
 */
public class TutorialEapSettingsDialog extends DialogFragment {

    /**
     * tag.
     */
    public static String TAG = "TutorialEapSettingsDialog";

    /**
     * Constructor.
     */
    public TutorialEapSettingsDialog() {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    private CustomOnClickListener wifiSettingUrlOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            // Disables the link for 3000 ms so one tap opens the URL once; the posted runnable
            // re-enables the same view.
            v.setEnabled(false);
            final View recover = v;
            v.postDelayed(new Runnable() {
                public void run() {
                    recover.setEnabled(true);
                }
            }, 3000L);

            // The URL comes from a string resource and is opened with ACTION_VIEW in whatever app
            // handles it.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.url_how_to_saved_network_deleting)));
            startActivity(intent);
        }
    };

    private CustomOnClickListener osWifiSettingButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            v.setEnabled(false);
            final View recover = v;
            v.postDelayed(new Runnable() {
                public void run() {
                    recover.setEnabled(true);
                }
            }, 3000L);
            // FLAG_ACTIVITY_NEW_TASK opens the system Wi-Fi settings as their own task; the dialog
            // stays open behind them.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.dialog_tutorial_eap, null);

        View wifiSettingUrl = rootView.findViewById(R.id.wifi_setting_url);
        wifiSettingUrl.setOnClickListener(wifiSettingUrlOnClickListener);

        View osWifiSettingsButton = rootView.findViewById(R.id.os_wifi_settings);
        osWifiSettingsButton.setOnClickListener(osWifiSettingButtonOnClickListener);

        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(rootView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER);

        // Together with setCanceledOnTouchOutside(false), this stops the back key and outside taps
        // from closing the dialog.
        setCancelable(false);

        return dialog;
    }

    /**
     * Skips showing when a fragment is already registered under TAG, so repeated calls do not
     * stack dialogs.
     */
    public void show(FragmentManager fragmentManager) {
        if (null == fragmentManager.findFragmentByTag(TAG)) {
            super.show(fragmentManager, TAG);
        }

    }
}
