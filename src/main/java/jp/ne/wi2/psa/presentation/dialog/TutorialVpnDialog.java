/*
 * Shows a full-screen, non-cancelable tutorial dialog whose button hands the host activity to
 * VPNManager.prepareVPN, records agreement in the VPN_TUTORIAL_AGREE preference and closes the
 * dialog. Callers take the shared instance from getInstance before calling show, which only checks
 * whether that instance is already added. No preference gates showing here, so the dialog can be
 * shown again after each close.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.vpn.VPNManager;

public class TutorialVpnDialog extends DialogFragment {
    public static String TAG = "TutorialVpnDialog";
    private static TutorialVpnDialog instance;

    public static synchronized TutorialVpnDialog getInstance() {
        if (instance == null) {
            instance = new TutorialVpnDialog();
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.dialog_tutorial_vpn, null);

        inflate.findViewById(R.id.positive_button).setOnClickListener(positiveButtonOnClickListener);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(inflate)
                .create();

        // With setCancelable(false) below, neither outside touches nor the back key close the
        // dialog, so the button is the only way the agreement gets recorded.
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);

        return dialog;
    }

    @Override
    public void dismiss() {
        FragmentManager fragmentManager = getFragmentManager();
        // Closes the dialog only while a fragment with TAG is added and attached; otherwise the
        // call does nothing.
        Fragment tutorialDialog = fragmentManager == null ? null : fragmentManager.findFragmentByTag(TAG);
        if (tutorialDialog != null && tutorialDialog.isAdded() && !tutorialDialog.isDetached()) {
            super.dismiss();
        }
    }

    /**
     * 同一IDのフラグメントの重複openを防ぐ
     */
    public void show(FragmentManager manager) {
        if ((!instance.isAdded())) {
            super.show(manager, TAG);
        }
    }

    private CustomOnClickListener positiveButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            FragmentActivity activity = getActivity();
            // With no host activity the click does nothing at all: no VPN preparation, no stored
            // agreement and no dismissal.
            if (activity == null) {
                return;
            }
            VPNManager.getInstance().prepareVPN(activity);

            // ボタンを押されたチュートリアルを見た
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit();
            // Written with commit, which saves to disk before returning, so the agreement is
            // stored before the dialog is dismissed.
            editor.putBoolean("VPN_TUTORIAL_AGREE", true);
            editor.commit();
            dismiss();
        }
    };
}
