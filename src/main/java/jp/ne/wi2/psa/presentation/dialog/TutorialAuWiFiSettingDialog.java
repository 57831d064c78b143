/*
 * Shows a full-screen help dialog for Wi-Fi setup that neither an outside touch nor the back key
 * closes. It offers a link that opens a help page in a browser, a button that opens the system
 * Wi-Fi settings, and a close button. Unlike the agreement dialogs, it keeps no shared instance,
 * listener or stored state. show only guards against adding a second fragment under TAG.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

public class TutorialAuWiFiSettingDialog extends DialogFragment {
    public static String TAG = "TutorialAuWiFiSettingDialog";

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // ダイアログViewを組み立て
        View dialogView = View.inflate(getActivity(), R.layout.dialog_tutorial_eap_au, null);
        dialogView.findViewById(R.id.wifi_setting_url).setOnClickListener(wifiSettingUrlOnClickListener);
        dialogView.findViewById(R.id.os_wifi_settings).setOnClickListener(wifiSettingButtonOnClickListener);
        dialogView.findViewById(R.id.close_button).setOnClickListener(closeButtonOnClickListener);

        // ダイアログを作成
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(dialogView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The window loses its title bar, gets the full-screen flag and a transparent background,
        // so only the inflated layout's own background shows, and is centred.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // With setCanceledOnTouchOutside(false), the close button is the only way to dismiss the
        // dialog.
        setCancelable(false);
        return dialog;
    }

    private CustomOnClickListener wifiSettingUrlOnClickListener = new CustomOnClickListener() {
        public void doClick(final View v) {
            // Disables the link for 3000 ms so quick repeated taps open only one page.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                public void run() {
                    v.setEnabled(true);
                }
            }, 3000);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_how_to_saved_network_deleting)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    private CustomOnClickListener wifiSettingButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(final View v) {
            // The settings button gets the same 3000 ms lockout as the link.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 3000);

            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The settings screen starts in a new task, and this dialog stays open behind it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    private CustomOnClickListener closeButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(final View v) {
            dismiss();
        }
    };

    public void show(FragmentManager manager) {
        // A second call while any fragment is registered under TAG does nothing.
        if (manager.findFragmentByTag(TAG) == null) {
            super.show(manager, TAG);
        }
    }
}
