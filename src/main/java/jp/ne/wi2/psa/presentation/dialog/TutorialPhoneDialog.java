/*
 * Shows a full-screen, non-cancelable dialog with one button that closes it and notifies a host
 * that implements TutorialPhoneDialogListener. Visibility is tracked in two places: setVisible
 * writes both a preference keyed by LOG_TAG and the static isDialogVisible field, while dismiss
 * and onDestroyView reset only the static field. show checks only whether the shared instance from
 * getInstance is already added, so the dialog can be shown again after each close.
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

public class TutorialPhoneDialog extends DialogFragment {
    /**
     * Serves both as the fragment tag in show and dismiss and as the preference key in setVisible.
     */
    public static String LOG_TAG = "TutorialPhoneDialog";
    private static TutorialPhoneDialog instance;
    /**
     * In-memory flag for the current process: true after show, and false after dismiss or once the
     * view is destroyed.
     */
    public static boolean isDialogVisible = false;

    public static void setVisible(boolean isDialogVisible) {
        Context context = PSAApp.getContext();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(LOG_TAG, isDialogVisible)
                .apply();
        // The preference keeps the last value passed here, while the static field is also reset by
        // dismiss and onDestroyView; for example, after show and then close, the preference holds
        // true and isDialogVisible is false.
        TutorialPhoneDialog.isDialogVisible = isDialogVisible;
    }

    public static synchronized TutorialPhoneDialog getInstance() {
        if (instance == null) {
            instance = new TutorialPhoneDialog();
        }
        return instance;
    }

    public interface TutorialPhoneDialogListener {
        void onDismissTutorialPhoneDialog();
    }

    private TutorialPhoneDialogListener listener;

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Covers teardown that does not pass through dismiss, such as the host being destroyed.
        isDialogVisible = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // A host that does not implement the interface gets no callback on dismiss.
        if (context instanceof TutorialPhoneDialogListener) {
            listener = (TutorialPhoneDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.dialog_tutorial_phone, null);

        inflate.findViewById(R.id.positive_button).setOnClickListener(closeButtonOnClickListener);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(inflate)
                .create();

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
        Fragment privateConfirmDialog = fragmentManager == null ? null : fragmentManager.findFragmentByTag(LOG_TAG);
        // The callback fires only while a fragment with LOG_TAG is added and attached; the flag
        // reset and the dismissal below run in every case.
        if (privateConfirmDialog != null && privateConfirmDialog.isAdded() && !privateConfirmDialog.isDetached()) {
            if (listener != null) {
                listener.onDismissTutorialPhoneDialog();
            }
        }

        isDialogVisible = false;
        super.dismiss();
    }

    public void show(FragmentManager manager) {
        // 同一IDのフラグメントの重複openを防ぐ
        Context context = PSAApp.getContext();
        boolean isAdded = instance.isAdded();
        // Only the added check guards against opening a second copy; the stored flag is written
        // after showing but is never read here.
        if (!isAdded) {
            super.show(manager, LOG_TAG);
            setVisible(true);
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
