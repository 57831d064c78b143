/*
 * Shows a full-screen, non-cancelable dialog with an opt-out checkbox and a close button, then
 * stores the checkbox state and reports it to the host when the dialog closes. Closing runs
 * through dismiss, which saves the state to the SETTING_OPTOUT preference and calls the host's
 * TutorialOptoutDialogListener if one is present. It also sets the TAG preference so the dialog is
 * not shown again. needShowDialog and show both read that same TAG flag, so callers can check
 * first and then call show on the instance from getInstance. onCreateDialog must run before
 * dismiss, because dismiss reads the checkbox that onCreateDialog finds.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

public class TutorialOptoutDialog extends DialogFragment {
    public static String TAG = "TutorialOptoutDialog";
    private static TutorialOptoutDialog instance;

    public static synchronized TutorialOptoutDialog getInstance() {
        if (instance == null) {
            instance = new TutorialOptoutDialog();
        }
        return instance;
    }

    public static void setVisible(boolean isDialogVisible) {
        Context context = PSAApp.getContext();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(TAG, isDialogVisible)
                .apply();
    }

    /**
     * True while the TAG flag is unset or false; it turns false once dismiss has called
     * setVisible(true).
     */
    public static boolean needShowDialog() {
        Context context = PSAApp.getContext();
        return !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false);
    }

    public interface TutorialOptoutDialogListener {
        void onDismissTutorialOptOutDialog(boolean isChecked);
    }

    private TutorialOptoutDialogListener listener;
    /**
     * Set in onCreateDialog and read in dismiss, both for the saved value and for the callback
     * argument.
     */
    private CheckBox optoutCheckbox;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null unless the host activity implements the interface; onDetach
        // clears it again.
        if (context instanceof TutorialOptoutDialogListener) {
            listener = (TutorialOptoutDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.dialog_tutorial_opt_out, null);

        inflate.findViewById(R.id.colose_button).setOnClickListener(closeButtonOnClickListener);
        optoutCheckbox = (CheckBox) inflate.findViewById(R.id.optout_checkbox);
        // alrmTextView and alrmImageLayout show only on API 34 and up; for example, on API 33 both
        // are GONE and take no space in the layout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            inflate.findViewById(R.id.alrmTextView).setVisibility(View.GONE);
            inflate.findViewById(R.id.alrmImageLayout).setVisibility(View.GONE);
        } else {
            inflate.findViewById(R.id.alrmTextView).setVisibility(View.VISIBLE);
            inflate.findViewById(R.id.alrmImageLayout).setVisibility(View.VISIBLE);
        }
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(inflate)
                .create();

        // With setCancelable(false) below, neither outside touches nor the back key close the
        // dialog, so the close button is how the choice gets saved.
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
        Context context = PSAApp.getContext();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // Saved before the listener call, and apply updates the in-memory value at once, so a
        // listener that reads SETTING_OPTOUT sees the new choice; for example, a ticked box stores
        // true and passes true.
        editor.putBoolean("SETTING_OPTOUT", optoutCheckbox.isChecked());
        editor.apply();

        FragmentManager fragmentManager = getFragmentManager();
        Fragment tutorialOptoutDialog = fragmentManager == null ? null : fragmentManager.findFragmentByTag(TAG);
        // The callback fires only while a fragment with TAG is added and attached; saving and the
        // steps below run either way.
        if (tutorialOptoutDialog != null && tutorialOptoutDialog.isAdded() && !tutorialOptoutDialog.isDetached()) {
            if (listener != null) {
                listener.onDismissTutorialOptOutDialog(optoutCheckbox.isChecked());
            }
        }

        // Marks the dialog as shown, which makes needShowDialog return false and turns later show
        // calls into no-ops.
        setVisible(true);
        super.dismiss();
    }

    public void show(FragmentManager manager) {
        // 同一IDのフラグメントの重複openを防ぐ
        Context context = PSAApp.getContext();
        // Skips showing while the shared instance is already added or the TAG flag is true.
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
