/*
 * Shows a full-screen, non-cancelable tutorial dialog whose single button asks the host activity
 * for fine location permission and then closes the dialog. Callers get the shared instance from
 * getInstance and must call it before show, because show tests that static instance rather than
 * this. A boolean default preference keyed by TAG records that the dialog was shown. show writes
 * true after showing and does not show the dialog again while the flag is true, until
 * setVisible(false) clears it.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;

public class TutorialLocationDialog extends DialogFragment {
    /**
     * Used both as the fragment tag in show and dismiss and as the preference key for the shown
     * flag, so a renamed key reads as false for existing installs.
     */
    public static String TAG = "TutorialLocationDialog";
    private static TutorialLocationDialog instance;

    /**
     * Persists the flag with apply, which updates the in-memory preferences at once and writes to
     * disk in the background, so a following show call already sees the new value.
     */
    public static void setVisible(boolean isDialogVisible) {
        Context context = PSAApp.getContext();
        PreferenceManager.getDefaultSharedPreferences(context)
                .edit()
                .putBoolean(TAG, isDialogVisible)
                .apply();
    }

    /**
     * Lazily creates one shared dialog; synchronized so that concurrent first calls do not create
     * two.
     */
    public static synchronized TutorialLocationDialog getInstance() {
        if (instance == null) {
            instance = new TutorialLocationDialog();
        }
        return instance;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View inflate = View.inflate(getActivity(), R.layout.dialog_tutorial_location, null);

        inflate.findViewById(R.id.positive_button).setOnClickListener(positiveButtonOnClickListener);

        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(inflate)
                .create();

        // Together with setCancelable(false) below, this stops outside touches and the back key
        // from closing the dialog, so the button is the only way out.
        dialog.setCanceledOnTouchOutside(false);
        // Removes the title area; requestFeature must run before the window gets its content,
        // which the AlertDialog installs only when it is first shown.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        setCancelable(false);
        // API 30 and up and API 29 both get the android10 title string but different images; below
        // API 29 the layout's own title and image stay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // 背景画像差し替え
            TextView textView = (TextView) inflate.findViewById(R.id.tutorial_location_title);
            textView.setText(R.string.tutorial_location_title_android10);
            ((ImageView) inflate.findViewById(R.id.tutorial_location_image)).setImageResource(R.drawable.tutorial_location_android11);
            return dialog;

        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 背景画像差し替え
            TextView textView = (TextView) inflate.findViewById(R.id.tutorial_location_title);
            textView.setText(R.string.tutorial_location_title_android10);
            ((ImageView) inflate.findViewById(R.id.tutorial_location_image)).setImageResource(R.drawable.tutorial_location_android10);
        }

        return dialog;
    }

    @Override
    public void dismiss() {
        FragmentManager fragmentManager = getFragmentManager();
        // Looks up the fragment by TAG instead of using this, so dismiss does nothing when no
        // dialog with that tag is currently added, for example on a second call or before show.
        Fragment mainConfirmDialog = fragmentManager == null ? null : fragmentManager.findFragmentByTag(TAG);
        if (mainConfirmDialog != null && mainConfirmDialog.isAdded() && !mainConfirmDialog.isDetached()) {
            super.dismiss();
        }
    }


    public void show(FragmentManager manager) {
        // 同一IDのフラグメントの重複openを防ぐ
        Context context = PSAApp.getContext();
        // Shows only when the shared instance is not already added and the flag is false; for
        // example, after one show the flag is true, so a later call on a fresh launch does
        // nothing.
        if ((!instance.isAdded()) &&
                !PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false)) {
            super.show(manager, TAG);
            setVisible(true);
        }
    }

    private CustomOnClickListener positiveButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            // Request code 1 comes back to the host activity's permission result callback; the
            // dialog is dismissed right after the request, without waiting for the answer.
            String[] permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
            getActivity().requestPermissions(permissions, 1);
            dismiss();
        }
    };

}
