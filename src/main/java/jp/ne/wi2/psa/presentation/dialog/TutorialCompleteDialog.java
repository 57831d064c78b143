/*
 * Shows a full-screen, non-cancelable dialog once the tutorial is complete, through a static
 * shared instance and a flag in default shared preferences, keyed by TAG, that records it has been
 * shown. show returns false when the instance is already added or the flag is set; otherwise it
 * sets the flag, shows the dialog and returns true, so it appears at most once until
 * setVisible(false) clears the flag. Its one button calls dismiss, which notifies a host that
 * implements the listener interface, but only if the fragment is still found under TAG and
 * attached.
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
 * This dialog is displayed when required tutorial are completed.
 */


public class TutorialCompleteDialog extends DialogFragment {

    /** Dialog's instance. */
    private static TutorialCompleteDialog instance;

    /**
     * Set in onAttach when the host implements the interface, and cleared in onDetach.
     */
    private TutorialCompleteDialogListener listener;

    /** visibility logging's tag. */
    public static String TAG = "TutorialCompleteDialog";

    /**
     * Constructor.
     */
    public TutorialCompleteDialog() {
        super();
    }

    /** Dialog's listener. */
    public interface TutorialCompleteDialogListener {

        /** Event when dismiss dialog. */
        public void onDismissTutorialCompleteDialog();
    }

    /**
     * getInstance.
     *
     * @return instance
     */
    public static synchronized TutorialCompleteDialog getInstance() {
        // Creates the instance on first use; synchronized so every caller shares one object.
        if (instance == null) {
            instance = new TutorialCompleteDialog();
        }
        return instance;
    }

    /**
     * setVisible.
     *
     * @param visible Dialog's visibility
     */
    public static void setVisible(boolean visible) {
        // Writes the same TAG key that show reads; apply updates memory at once and writes to disk
        // later.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(TAG, visible);
        edit.apply();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof TutorialCompleteDialogListener) {
            listener = (TutorialCompleteDialogListener) context;
        }
    }


    private CustomOnClickListener positiveButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            dismiss();
        }
    };

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View rootView = View.inflate(getActivity(), R.layout.dialog_tutorial_complete, null);


        // The view with id colose_button is the only control wired up, and with cancel disabled it
        // is the only way out.
        View positiveButton = rootView.findViewById(R.id.colose_button);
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

    @Override
    public void dismiss() {
        // getFragmentManager can be null after detach; then the listener is skipped but
        // super.dismiss still runs.
        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = null == fragmentManager ? null : fragmentManager.findFragmentByTag(TAG);
        if (null != fragment && fragment.isAdded() && !fragment.isDetached()) {
            if (null != listener) {
                listener.onDismissTutorialCompleteDialog();
            }
        }

        super.dismiss();
    }

    public boolean show(FragmentManager fragmentManager) {
        // As the lifetime of instance is longer than an activity's lifetime,
        // we must check whether dialog is duplicated or not.
        Context context = PSAApp.getContext();
        if (instance.isAdded()
                || PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(TAG, false)) {
            return false;
        }

        // The flag is set before the show request, so the dialog counts as shown once this point
        // is reached.
        setVisible(true);
        super.show(fragmentManager, TAG);

        return true;
    }
}
