/*
 * Shows a one-time, full-screen, non-cancelable dialog through a static shared instance, with a
 * flag in default shared preferences, keyed by LOG_TAG, that records it has been shown. show
 * refuses when the instance is already added or the flag is set; otherwise it shows the dialog and
 * sets the flag, so later calls return false even after the app restarts. The single button
 * dismisses it, and dismiss notifies a host that implements the listener interface while the
 * fragment is still registered and attached. Calling setVisible(false) clears the flag so the
 * dialog can appear again.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

/**
 * This dialog is displayed when beacon is detected.
 * This dialog is displayed only once on first time that beacon is detected.
 */

public class TutorialBleDetectionDialog extends DialogFragment {

    /** Dialog's listener. */
    public interface TutorialBleDetectionDialogListener {

        /** Event when dismiss dialog. */
        public void onDismissTutorialBleDetectionDialog();
    }

    /** visibility logging's tag. */
    public static String LOG_TAG = "TutorialBleDetectionDialog";

    /**
     * setVisible.
     *
     * @param visible Dialog's visibility
     */
    public static void setVisible(boolean visible) {
        // apply writes to disk asynchronously, but the in-memory value updates at once, so the
        // next show check already sees it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(LOG_TAG, visible);
        edit.apply();
    }

    /**
     * Static so the duplicate check in show works across activity recreation.
     */
    private static TutorialBleDetectionDialog instance;
    /**
     * Set in onAttach when the host implements the interface, and cleared in onDetach.
     */
    private TutorialBleDetectionDialogListener listener;

    /**
     * Constructor.
     */
    public TutorialBleDetectionDialog() {
    }

    /**
     * Creates the instance on first use; synchronized so that concurrent callers get the same
     * object.
     */
    public static synchronized TutorialBleDetectionDialog getInstance() {
        if (instance == null) {
            instance = new TutorialBleDetectionDialog();
        }

        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TutorialBleDetectionDialogListener) {
            listener = (TutorialBleDetectionDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.dialog_tutorial_ble_detection, null);

        // The only button in the dialog; together with setCancelable(false), it is the only way to
        // close it.
        View positiveButton = rootView.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(positiveButtonOnClickListener);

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

        setCancelable(false);

        return dialog;
    }

    private CustomOnClickListener positiveButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            onPositiveButtonClick();
        }
    };

    /**
     * Package-private hook that the button's listener goes through; it simply dismisses.
     */
    void onPositiveButtonClick() {
        dismiss();
    }

    @Override
    public void dismiss() {
        // The listener fires only while this dialog is registered under LOG_TAG, added and
        // attached; super.dismiss runs in every case.
        Fragment fragment = getParentFragmentManager().findFragmentByTag(LOG_TAG);
        if (null != fragment && fragment.isAdded() && !fragment.isDetached()) {
            if (null != listener) {
                listener.onDismissTutorialBleDetectionDialog();
            }
        }
        super.dismiss();
    }

    public boolean show(FragmentManager fragmentManager) {
        // As the lifetime of instance is longer than an activity's lifetime,
        // we must check whether dialog is duplicated or not.
        if (instance.isAdded()
                || PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext())
                .getBoolean(LOG_TAG, false)) {
            return false;
        }
        // Uses LOG_TAG as the fragment tag, which dismiss looks up later; the shown flag is
        // written only after the show request.
        super.show(fragmentManager, LOG_TAG);
        setVisible(true);

        return true;
    }
}
