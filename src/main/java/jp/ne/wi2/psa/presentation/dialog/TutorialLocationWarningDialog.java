/*
 * Shows a full-screen, non-cancelable warning dialog with one close button and tells the host
 * activity when it closes. The host receives the callback only if it implements
 * TutorialLocationWarningDialogListener; onAttach picks it up and onDetach drops it. Callers get
 * the shared instance from getInstance before calling show, which checks that static instance.
 * Display is gated by a boolean preference keyed by TAG that show reads but never writes, so only
 * setVisible changes it.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

public class TutorialLocationWarningDialog extends DialogFragment {
    public static String TAG = "TutorialLocationWarningDialog";
    private static TutorialLocationWarningDialog instance;

    public static synchronized TutorialLocationWarningDialog getInstance() {
        if (instance == null) {
            instance = new TutorialLocationWarningDialog();
        }
        return instance;
    }

    /**
     * Setting true stops later show calls; show itself never sets it, so without a
     * setVisible(true) call the warning can appear on every show.
     */
    public static void setVisible(boolean isDialogVisible) {
        Context context = PSAApp.getContext();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(TAG, isDialogVisible)
                .apply();
    }

    public interface TutorialLocationWarningDialogListener {
        void onDismissTutorialLocationWarningDialog();
    }

    private TutorialLocationWarningDialogListener listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface leaves listener null, and dismiss then
        // closes the dialog without any callback.
        if (context instanceof TutorialLocationWarningDialogListener) {
            listener = (TutorialLocationWarningDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that a callback never reaches an activity the fragment has left.
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.dialog_tutorial_location_warning, null);

        inflate.findViewById(R.id.colose_button).setOnClickListener(closeButtonOnClickListener);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(inflate)
                .create();

        // With setCancelable(false) below, neither outside touches nor the back key close the
        // dialog, so closing goes through dismiss and its callback.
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
        // The callback fires only while a fragment with TAG is added and attached, but the super
        // call below runs in every case.
        Fragment tutorialLocationWarningDialog =
                fragmentManager == null ? null : fragmentManager.findFragmentByTag(TAG);
        if (tutorialLocationWarningDialog != null && tutorialLocationWarningDialog.isAdded() && !tutorialLocationWarningDialog.isDetached()) {
            if (listener != null) {
                listener.onDismissTutorialLocationWarningDialog();
            }
        }

        super.dismiss();
    }

    public void show(FragmentManager manager) {
        // 同一IDのフラグメントの重複openを防ぐ
        Context context = PSAApp.getContext();
        // Skips showing while the shared instance is already added, which prevents a second copy
        // under the same tag, or while the flag is true.
        if ((!instance.isAdded()) &&
                !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false)) {
            super.show(manager, TAG);
        }
    }

    // 閉じるボタンのリスナー
    private CustomOnClickListener closeButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            dismiss();
        }
    };
}
