/*
 * Shows a full-screen, non-cancelable dialog that leads the user toward battery settings, with an
 * optional "do not show again" checkbox whose state is kept in default shared preferences under
 * BATTERY_DIALOG_HIDDEN. getInstance builds one static instance that carries a checkbox-hidden
 * flag in its arguments, and onCreateDialog shows or hides the checkbox from that flag. Both
 * buttons save the checkbox state when it is visible, tell the listener whether the settings
 * button was chosen, and then dismiss; the dialog itself opens no settings screen. Other code
 * reads the stored flag through getBatterySettingDialogHidden.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

/**
 * This dialog guides the user to the battery settings.
 */
public class TutorialBatterySettingDialog extends DialogFragment {

    /** Dialog's listener. */
    public interface TutorialBatterySettingDialogListener {

        /**
         * Event when dismiss dialog.
         *
         * @param isSetting Specify whether openedSettings button is pressed
         */
        public void onDismissTutorialBatteryDialog(boolean isSetting);
    }

    /** Argument key for hiding the checkbox. */
    private static final String KEY_CHECKBOX_ISHIDDEN = "KEY_CHECKBOX_ISHIDDEN";

    /** tag. */
    public static String TAG = "TutorialBatterySettingDialog";

    /**
     * Shared static instance that outlives any single activity.
     */
    private static TutorialBatterySettingDialog instance;
    /**
     * Captured in onAttach when the host implements the interface, and cleared in onDetach.
     */
    private TutorialBatterySettingDialogListener listener;

    /**
     * Constructor.
     */
    public TutorialBatterySettingDialog() {
    }

    /**
     * Use {@link TutorialBatterySettingDialog#getInstance(boolean)} instead.
     *
     * @param isHidden isHidden
     */
    public TutorialBatterySettingDialog(boolean isHidden) {
        // Keeps isHidden in the arguments so it survives re-creation, when the system rebuilds the
        // fragment with the no-arg constructor and restores the saved arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_CHECKBOX_ISHIDDEN, isHidden);
        this.setArguments(bundle);
    }

    /**
     * getInstance.
     *
     * @param isHidden isHidden
     * @return TutorialBatterySettingDialog
     */
    public static TutorialBatterySettingDialog getInstance(boolean isHidden) {
        // Only the first call's isHidden takes effect; later calls return the existing instance
        // unchanged, e.g. getInstance(true) then getInstance(false) still hides the checkbox.
        if (instance == null) {
            instance = new TutorialBatterySettingDialog(isHidden);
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
        if (context instanceof TutorialBatterySettingDialogListener) {
            listener = (TutorialBatterySettingDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Darkens the checkbox label when checked and greys it when unchecked, as a visual cue of the
     * current choice.
     */
    private CompoundButton.OnCheckedChangeListener onHiddenCheckChangedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                buttonView.setTextColor(ResourceUtil.getColor(R.color.dialog_tutorial_content));
            } else {
                buttonView.setTextColor(ResourceUtil.getColor(R.color.dialog_tutorial_content_light_grey));
            }
        }
    };

    private CustomOnClickListener batterySettingButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            // Disabling the button blocks a second tap before dismissal completes, which would
            // save the flag and notify the listener twice.
            v.setEnabled(false);
            Dialog tempDialog = getDialog();
            CheckBox checkBox = tempDialog.findViewById(R.id.hidden_checkbox);
            // The choice is saved only while the checkbox is visible; when it is hidden, the
            // stored flag is left as it was.
            if (checkBox.getVisibility() == View.VISIBLE) {
                setBatterySettingDialogHidden(checkBox.isChecked());
            }

            if (null != listener) {
                // true tells the host that the settings button was chosen, so the host can open
                // the battery settings itself.
                listener.onDismissTutorialBatteryDialog(true);
            }
            dismiss();
        }
    };

    private CustomOnClickListener closeButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            v.setEnabled(false);
            Dialog tempDialog = getDialog();
            CheckBox checkBox = tempDialog.findViewById(R.id.hidden_checkbox);
            if (checkBox.getVisibility() == View.VISIBLE) {
                setBatterySettingDialogHidden(checkBox.isChecked());
            }

            if (null != listener) {
                // false tells the host the dialog was simply closed.
                listener.onDismissTutorialBatteryDialog(false);
            }
            dismiss();
        }
    };


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.dialog_tutorial_battery, null);

        Bundle bundle = getArguments();
        // With no arguments, the checkbox keeps its layout visibility and gets no color listener.
        if (bundle != null) {
            boolean isHidden = bundle.getBoolean(KEY_CHECKBOX_ISHIDDEN, false);
            CheckBox checkBox = rootView.findViewById(R.id.hidden_checkbox);
            // GONE also takes it out of the layout, and the click handlers then skip saving its
            // state.
            checkBox.setVisibility(isHidden ? View.GONE : View.VISIBLE);
            checkBox.setOnCheckedChangeListener(onHiddenCheckChangedListener);
        }

        View batterySettingButton = rootView.findViewById(R.id.battery_setting_button);
        batterySettingButton.setOnClickListener(batterySettingButtonOnClickListener);

        View closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeButtonOnClickListener);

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

    /**
     * Shows only when nothing is already registered under TAG, so a repeated call does not stack a
     * second dialog.
     */
    public void show(FragmentManager fragmentManager) {
        if (null == fragmentManager.findFragmentByTag(TAG)) {
            show(fragmentManager, TAG);
        }
    }

    /**
     * Guards any tag, so a direct call whose tag is already in use is ignored instead of adding a
     * duplicate.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        if (null == fragmentManager.findFragmentByTag(tag)) {
            super.show(fragmentManager, tag);
        }
    }

    /**
     * Set Hidden flag as shared preference
     *
     * @param isHidden Specifies whether Hidden is enabled or not.
     */
    public static void setBatterySettingDialogHidden(boolean isHidden) {
        Context context = PSAApp.getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("BATTERY_DIALOG_HIDDEN", isHidden);
        // commit writes to disk synchronously and returns before the dialog is dismissed, so the
        // flag is stored by the time the listener runs.
        editor.commit();
    }

    /**
     * Get Hidden flag from shared preference
     *
     * @return isHidden Specifies whether Hidden is enabled or not.
     */
    public static boolean getBatterySettingDialogHidden() {
        Context context = PSAApp.getContext();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the dialog counts as not hidden until the user has checked the box
        // and pressed a button.
        return pref.getBoolean("BATTERY_DIALOG_HIDDEN", false);
    }
}
