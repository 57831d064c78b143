/*
 * Shows a full-screen, non-cancelable dialog that asks the user to allow background location,
 * using one static fragment instance that is shared across activities. Callers get the instance
 * through getInstance, which stores a reboot flag in its arguments, and then call show.
 * onCreateDialog reads that flag to pick the title, wires the help link, both positive buttons and
 * the close button, and on API levels above 30 swaps the body text, the step-3 text and three
 * images. The hosting activity gets a dismiss callback only if it implements the listener
 * interface, and only through the close button.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * This dialog is displayed if app's background location permission is disabled.
 */

public class TutorialBackgroundLocationDialog extends DialogFragment {

    /** Dialog's listener. */
    public interface TutorialBackgroundLocationDialogListener {

        /** Event when dismiss dialog. */
        public void onDismissTutorialBackgroundLocationDialog();
    }

    /** Tag. */
    public static String TAG = "TutorialBackgroundLocationDialog";

    /** Key. At boot completion. */
    public static String KEY_IS_REBOOT = "KEY_IS_REBOOT";

    /**
     * Static, so it can outlive the activity that showed it; show checks this field to avoid
     * adding a second copy.
     */
    private static TutorialBackgroundLocationDialog instance;
    /**
     * Set in onAttach only when the host context implements the interface, and cleared in
     * onDetach; null means close events go unreported.
     */
    private TutorialBackgroundLocationDialogListener listener;

    /**
     * Constructor.
     */
    public TutorialBackgroundLocationDialog() {

    }

    /**
     * Same as getInstance(false), so the dialog keeps the normal title.
     */
    public static synchronized TutorialBackgroundLocationDialog getInstance() {
        return getInstance(false);
    }

    /**
     * Creates the instance on first use but replaces its arguments on every call, so the last flag
     * wins; e.g. getInstance(true) followed by getInstance() leaves KEY_IS_REBOOT false.
     */
    public static synchronized TutorialBackgroundLocationDialog getInstance(boolean isReboot) {
        if (instance == null) {
            instance = new TutorialBackgroundLocationDialog();
        }

        Bundle args = new Bundle();
        args.putBoolean(KEY_IS_REBOOT, isReboot);
        instance.setArguments(args);

        return instance;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TutorialBackgroundLocationDialogListener) {
            listener = (TutorialBackgroundLocationDialogListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private CustomOnClickListener settingsUrlOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            // Disables the link for 3000 ms so repeated taps do not open the URL several times;
            // the posted runnable re-enables the same view.
            v.setEnabled(false);
            final View recover = v;
            v.postDelayed(new Runnable() {
                public void run() {
                    recover.setEnabled(true);
                }
            }, 3000L);
            // If no app can handle the ACTION_VIEW intent, the error is only logged and the dialog
            // stays open.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(getString(R.string.url_contact_us)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    private CustomOnClickListener positiveButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            try {
                // Opens the system app-details screen for a fixed package name, where the location
                // permission can be changed; FLAG_ACTIVITY_NEW_TASK starts it as its own task.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", "jp.ne.wi2.auwifiaccess", null));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                // Reached only if startActivity did not throw; on any exception the dialog stays
                // up. Closing this way does not call the listener, because only the close button
                // notifies it.
                dismiss();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    private CustomOnClickListener closeButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            // The listener fires only if this dialog is still found under TAG and is added and
            // attached; getFragmentManager can be null once detached, in which case only dismiss
            // runs.
            FragmentManager fragmentManager = getFragmentManager();
            Fragment fragment = null == fragmentManager ? null : fragmentManager.findFragmentByTag(TAG);
            if (null != fragment && fragment.isAdded() && !fragment.isDetached()) {
                if (null != listener) {
                    listener.onDismissTutorialBackgroundLocationDialog();
                }
            }
            dismiss();
        }
    };


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Precondition: the fragment came from getInstance, which always sets the arguments this
        // line reads.
        Boolean isReboot = getArguments().getBoolean(KEY_IS_REBOOT);
        Log.d(TAG, "boot test. " + isReboot);
        View rootView = View.inflate(getActivity(), R.layout.dialog_tutorial_background_location, null);

        if(isReboot) { // when reboot time, change title to reboot string.
            TextView textview = rootView.findViewById(R.id.tutorial_location_title);
            textview.setText(R.string.tutorial_background_location_reboot_title);
        }

        CustomTextView location_setting_url = rootView.findViewById(R.id.location_setting_url);
        location_setting_url.setOnClickListener(settingsUrlOnClickListener);
        location_setting_url.setHighlight(true);

        View positiveButton = rootView.findViewById(R.id.positive_button);
        positiveButton.setOnClickListener(positiveButtonOnClickListener);

        // Both positive buttons share one listener, so either one opens the same settings screen.
        View positiveButton2 = rootView.findViewById(R.id.positive_button2);
        positiveButton2.setOnClickListener(positiveButtonOnClickListener);

        View closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(closeButtonOnClickListener);

        // SDK_INT above 30 means API 31 (Android 12) or later, which gets its own body text,
        // step-3 text and three images; older versions keep the layout defaults.
        if (Build.VERSION.SDK_INT > 30) {
            TextView textview = rootView.findViewById(R.id.tutorial_location_body);
            textview.setText(R.string.tutorial_background_location_body_android12);

            textview = rootView.findViewById(R.id.tutorial_location_step3);
            textview.setText(R.string.tutorial_background_location_step3_desc_android12);

            ImageView imageView = rootView.findViewById(R.id.tutorial_background_image_1);
            imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tutorial_background_1_android12));

            imageView = rootView.findViewById(R.id.tutorial_background_image_2);
            imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tutorial_background_2_android12));

            imageView = rootView.findViewById(R.id.tutorial_background_image_3);
            imageView.setImageDrawable(ResourceUtil.getDrawable(R.drawable.tutorial_background_3_android12));
        }

        // Icon and title are null so only the inflated layout is drawn.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(rootView)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        // The no-title feature is requested before the dialog is shown, because window features
        // must be set before the content view is installed.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A fully transparent background lets the layout's own shape show without the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        dialog.getWindow().setGravity(Gravity.CENTER);

        // Together with setCanceledOnTouchOutside(false), this stops the back key and outside taps
        // from closing the dialog, so only the buttons can close it.
        setCancelable(false);

        return dialog;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Adds the dialog under TAG, the same tag the close button later looks up before it notifies
     * the listener.
     */
    public void show(FragmentManager fragmentManager) {
        Context context = PSAApp.getContext();
        // As the lifetime of instance is longer than an activity's lifetime,
        // we must check whether dialog is duplicated or not.
        if (!instance.isAdded()) {
            super.show(fragmentManager, TAG);
        }
    }
}
