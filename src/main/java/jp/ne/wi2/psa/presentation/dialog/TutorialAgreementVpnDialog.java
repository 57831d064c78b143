/*
 * Shows a consent dialog with a terms link and agree/decline buttons. Neither an outside touch nor
 * the back key closes it, and one shared fragment instance is reused. getInstance and its
 * nextViewType overload set up that instance. show displays it and records in default shared
 * preferences that it was shown, which needShowDialog reads. Agreeing sends an agreement request;
 * a "200" response code stores status 1 locally and in two marketing profiles, and any failure
 * shows a retry message. Every exit goes through closeTutorial, which reports the update,
 * nextViewType and error flags to a listening activity and then dismisses.
 */
package jp.ne.wi2.psa.presentation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.RUserProfile;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.facade.dto.TermsDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.marketing.SC2Manager;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class TutorialAgreementVpnDialog extends DialogFragment {
    /**
     * Also serves as the fragment tag and as the shared preferences key for the shown flag.
     */
    public static String TAG = "TutorialAgreementVpnDialog";

    /**
     * Created lazily by getInstance; show checks this shared instance rather than this, so
     * getInstance must have run before show.
     */
    private static TutorialAgreementVpnDialog instance;

    /**
     * Candidate values for nextViewType, which is handed back unchanged to the listener; this
     * class never branches on them.
     */
    public static final int VIEW_TYPE_NONE = 0;
    public static final int VIEW_TYPE_ALERT_DIALOG = 1;
    public static final int VIEW_TYPE_MENU_WIFI_AREA_OPTION = 2;
    public static final int VIEW_TYPE_MENU_MAC_ADDRESS = 3;

    private static final String KEY_NEXT_VIEW = "KEY_NEXT_VIEW";

    /**
     * Implemented by the host activity; onAttach picks it up only when the activity implements it,
     * otherwise no result is reported.
     */
    public interface TutorialAgreementVpnDialogListener {
        /**
         * update is true only after a "200" agreement response, errorOccured is true after a
         * failed request or any other response code, and nextView carries nextViewType.
         */
        void onDismissTutorialAgreementVpnDialog(boolean update, int nextView, boolean errorOccured);
    }

    private TutorialAgreementVpnDialogListener listener;
    private Context context = null;
    /**
     * onCreateDialog overwrites this from the arguments whenever a bundle exists, so the bundle
     * value wins over the field.
     */
    private int nextViewType = VIEW_TYPE_NONE;

    public static synchronized TutorialAgreementVpnDialog getInstance() {
        if (instance == null) {
            instance = new TutorialAgreementVpnDialog();
        }
        return instance;
    }

    /**
     * An existing instance gets both the field and its argument bundle updated, because
     * onCreateDialog would otherwise reload the old bundle value. Example: built with 1, then
     * getInstance(3) puts 3 in the bundle and the listener later receives 3; an instance from the
     * no-argument constructor has no bundle, so only the field changes and onCreateDialog keeps
     * it.
     */
    public static synchronized TutorialAgreementVpnDialog getInstance(int nextViewType) {
        if (instance == null) {
            instance = new TutorialAgreementVpnDialog(nextViewType);
        } else {
            instance.nextViewType = nextViewType;
            Bundle args = instance.getArguments();
            if (args != null) {
                args.putInt(KEY_NEXT_VIEW, nextViewType);
                instance.setArguments(args);
            }
        }
        return instance;
    }

    public TutorialAgreementVpnDialog() {
    }

    /**
     * Stored in the arguments so the value survives the fragment being recreated by the framework.
     */
    public TutorialAgreementVpnDialog(int nextViewType) {
        Bundle args = new Bundle();
        args.putInt(KEY_NEXT_VIEW, nextViewType);
        setArguments(args);
    }

    /**
     * show writes true here, under the key TAG.
     */
    public static void setVisible(boolean visible) {
        Context context = PSAApp.getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(TAG, visible).apply();
    }

    /**
     * Example: with nothing stored, getBoolean falls back to false and this returns true; once
     * setVisible(true) has run it returns false.
     */
    public static boolean needShowDialog() {
        Context context = PSAApp.getContext();
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(TAG, false) == false;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for the error alert in showErrorDialog; closeTutorial and onDetach clear it.
        context = activity;
        if (activity instanceof TutorialAgreementVpnDialogListener) {
            this.listener = (TutorialAgreementVpnDialogListener)activity;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A dialog closed by its agree button keeps them until the agreement request answers.
        if (!isRemoving()) {
            context = null;
            listener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            nextViewType = args.getInt(KEY_NEXT_VIEW, VIEW_TYPE_NONE);
        }

        // 文言を取得
        String linkString = getString(R.string.tutorial_agreement_link_string);

        // ダイアログViewを組み立て
        View dialogView = View.inflate(getActivity(), R.layout.dialog_tutorial_agreement_vpn, null);
        CustomTextView linkTextView = dialogView.findViewById(R.id.agreement_link_text);
        // Only the linkString part of the text is highlighted and clickable, and it opens the
        // terms page.
        linkTextView.setLinkText(linkString, termsUrlOnClickListener);
        linkTextView.setHighlight(true, linkString);

        // ダイアログを作成
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setIcon(null)
                .setTitle(null)
                .setView(dialogView)
                .setPositiveButton(ResourceUtil.getString(R.string.button_agreement), agreementButtonOnClickListener)
                .setNegativeButton(ResourceUtil.getString(R.string.button_not_agreement), closeButtonOnClickListener)
                .create();
        // With setCancelable(false) as well, neither an outside touch nor the back key closes the
        // dialog, leaving the two buttons as the only exits.
        dialog.setCanceledOnTouchOutside(false);
        setCancelable(false);
        return dialog;
    }

    /**
     * Calls super.dismiss only while a fragment under TAG is added and attached; with no manager,
     * or after a button already removed the dialog, it does nothing.
     */
    @Override
    public void dismiss() {
        FragmentManager manager = getFragmentManager();
        Fragment currentFragment = manager == null ? null : manager.findFragmentByTag(TAG);
        if (currentFragment != null && currentFragment.isAdded() && !currentFragment.isDetached()) {
            super.dismiss();
        }
    }

    private DialogInterface.OnClickListener closeButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Declining reports update=false and errorOccured=false.
            closeTutorial(false, false);
        }
    };

    private CustomOnClickListener termsUrlOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(final View v) {
            // Disables the link for 2000 ms so quick repeated taps open only one page.
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 2000);

            try {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.url_au_smart_pass_terms)));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    };

    private DialogInterface.OnClickListener agreementButtonOnClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The dialog button closes the dialog itself; the outcome reaches the listener later
            // from the request callback.
            updateAgreementStatus();
        }
    };

    /**
     * 同意状態をサーバーに登録
     */
    private void updateAgreementStatus() {
        // Both callback paths dismiss this progress dialog before doing anything else.
        CustomProgressDialog.show(getActivity());

        // The same value 1 sent here is what the success path stores in MyStatus, the Repro
        // profile and SC2Manager.
        ApiAccessorImpl.getInstance().callUpdateAgreementApi(new TermsDto(1), new MainThreadCallback() {
            @Override
            public void onFail(Exception error) {
                Log.d(TAG, "VPN callUpdateAgreementApi Fail");
                CustomProgressDialog.dismissDialog();
                showErrorDialog();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                String response = JsonUtil.getString(json, "response_code");
                Log.d(TAG, "updateAgreementStatus " + response);
                // Only the code "200" counts as success; any other code takes the same error path
                // as a failed request.
                if (response.equals("200")) {
                    MyStatus.getInstance().setAgreementStatus(1);
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.TERMS_ACCEPTANCE_STATUS, 1);

                    SC2Manager.getInstance().setUserProfileTermsAcceptanceStatus(1);

                    closeTutorial(true, false);
                } else {
                    showErrorDialog();
                }
            }
        });
    }

    public void show(FragmentManager manager) {
        // Checks the shared instance, so a second call while it is added neither adds another
        // fragment nor rewrites the preference.
        if (!instance.isAdded()) {
            super.show(manager, TAG);
            // Stored as soon as the dialog is shown, so needShowDialog returns false afterwards
            // even if the user declines.
            setVisible(true);
        }
    }

    /**
     * Clears context first so a later showErrorDialog cannot open an alert on it, and clears
     * listener after notifying so the callback fires at most once until the next attach.
     */
    private void closeTutorial(boolean update, boolean errorOccured) {
        context = null;
        if (listener != null) {
            listener.onDismissTutorialAgreementVpnDialog(update, nextViewType, errorOccured);
            listener = null;
        }
        dismiss();
    }

    private void showErrorDialog() {
        // context is null after closeTutorial or after a detach that was not a removal; the error
        // is then reported at once, with no alert.
        if (context == null) {
            closeTutorial(false, true);
        } else {
            // Pressing the alert's button reports errorOccured=true and closes the tutorial.
            CustomAlertDialog.createDefaultDialog(context, ResourceUtil.getString(R.string.error_connection_retry), false, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeTutorial(false, true);
                }
            }).show();
        }
    }
}
