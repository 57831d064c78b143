/*
 * Shows the OpenRoaming terms-of-use consent screen and reports the user's choice back to the
 * fragment that opened it. Agreeing stores SETTING_OPEN_ROAMING_AGREE as true in the default
 * SharedPreferences. Both agreeing and cancelling (header back button or back key) then call the
 * target fragment's onActivityResult with the target request code and pop this screen. The caller
 * must set a target fragment before showing it, since both paths use it directly.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.view.CustomTextButton;
import jp.ne.wi2.psa.view.CustomTextView;

/**
 * OpenRoamingの利用に同意するための画面
 *
 */
public class OpenRoamingAgreementFragment extends Fragment {

    private static final String LOG_TAG = OpenRoamingAgreementFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_open_roaming_agreement, container, false);
        // Returns true for every key, so all key events stop here. Cancel runs only on
        // ACTION_DOWN, so one back press, which also sends ACTION_UP, reports only once.
        rootView.setOnKeyListener((v, keyCode, event) -> {
            if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                onCancelClicked();
            }
            return true;
        });
        // The root must be focusable and hold focus to receive key events. Without this the back
        // key would not reach the listener and the cancel callback would be skipped.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();

        LinearLayout layHeader = rootView.findViewById(R.id.open_roaming_agreement_header);
        ((CustomTextView)layHeader.findViewById(R.id.header_title)).setText(R.string.open_roaming_agreement_header);
        layHeader.findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                onCancelClicked();
            }
        });

        CustomTextButton termsButton = rootView.findViewById(R.id.openRoamingTermsEnButton);
        termsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onTermsClicked();
            }
        });

        CustomTextButton agreeButton = rootView.findViewById(R.id.openRoamingAgreeButton);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAgreeClicked();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
    }

    /**
     * 「利用規約」ボタン押下時の処理
     */
    private void onTermsClicked() {
        try {
            String url = ResourceUtil.getString(R.string.url_open_roaming_terms);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Any failure, such as no app able to handle ACTION_VIEW for the URL, is logged at
            // debug level and ignored, and the screen stays as is.
            startActivity(intent);
        } catch (Exception e) {
            Log.d(LOG_TAG, "loadUrl Exception", e);
        }
    }

    /**
     * 「同意する」ボタン押下時の処理
     */
    private void onAgreeClicked() {
        // 同意した旨をSharedPreferencesに保存
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("SETTING_OPEN_ROAMING_AGREE", true);
        // commit writes synchronously, so the flag is stored before the caller is notified and can
        // read it.
        editor.commit();

        // 呼び出し元フラグメントにコールバック
        Fragment targetFragment = getTargetFragment();
        Intent intent = new Intent();
        // Calls the target directly with an empty Intent, so only the result code tells agree from
        // cancel.
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);

        getFragmentManager().popBackStack();
    }

    /**
     * ヘッダーの戻るボタン又はバックキー押下時の処理
     */
    private void onCancelClicked() {
        // 呼び出し元フラグメントにコールバック
        Fragment targetFragment = getTargetFragment();
        Intent intent = new Intent();
        targetFragment.onActivityResult(getTargetRequestCode(), Activity.RESULT_CANCELED, intent);

        getFragmentManager().popBackStack();
    }
}
