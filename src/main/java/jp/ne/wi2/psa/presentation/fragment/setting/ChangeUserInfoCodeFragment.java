/*
 * Second step of changing the registered mail address: it shows the address passed in through
 * newInstance and sends the verification code the user types. A non-empty code is sent to the
 * update-mail-address API behind a progress dialog. On "200" the complete screen replaces this
 * one; "401" or "404" shows a code error, and anything else or a failed call shows a connection
 * error. The back button asks for confirmation, then posts an updated flag as a fragment result
 * and pops back to the first back stack entry, the same exit the complete screen uses.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.facade.dto.parcelable.UserParcelable;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.view.CloseKeyboardMethod;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

/**
 * ユーザ情報 変更 コード入力フラグメント
 */
public class ChangeUserInfoCodeFragment extends Fragment {
    private static final String LOG_TAG = "ChangeUserInfoCodeFragment";
    /**
     * Argument key under which newInstance stores the user information read back in onViewCreated.
     */
    private static final String KEY_USER_INFO = "KEY_USER_INFO";

    /**
     * Only the empty-code dialog is kept here for onDestroyView to dismiss; dialogs raised by the
     * API callbacks are locals and are not tracked.
     */
    private AlertDialog customAlertDialog;
    private UserParcelable inputData;

    /**
     * インスタンス生成
     */
    public static ChangeUserInfoCodeFragment newInstance(UserParcelable userInfo) {
        // Passing the user info through arguments rather than a setter lets onViewCreated read it
        // again when the fragment is recreated.
        ChangeUserInfoCodeFragment fragment = new ChangeUserInfoCodeFragment();
        Bundle args = new Bundle();
        args.putParcelable(KEY_USER_INFO, userInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_user_info_code, container, false);

        // ヘッダーの設定
        ((CustomTextView) view.findViewById(R.id.change_user_info_header).findViewById(R.id.header_title)).setText(R.string.confirm_change_registration_information);
        // 戻るボタン非表示
        view.findViewById(R.id.change_user_info_header).findViewById(R.id.header_back_button).setVisibility(View.INVISIBLE);

        // 次のボタンの設定
        View nextButton = view.findViewById(R.id.next_button);
        nextButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // Validation and the API call both happen in sendCode; the click listener only
                // forwards to it.
                sendCode();
            }
        });

        // 戻るボタンの設定
        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                tappedBackButton();
            }
        });

        // キーボードを閉じるイベントの設定
        CloseKeyboardMethod.setupUI(view.findViewById(R.id.fragment_change_user_info_body_layout));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // ユーザー情報が渡されている場合を想定
        Bundle bundle = getArguments();
        // With no arguments or no user info, the mail address text keeps whatever the layout
        // defines.
        if (bundle != null) {
            UserParcelable userInfo = bundle.getParcelable(KEY_USER_INFO);

            if (userInfo != null) {
                setViewData(view, userInfo);
            }
        }
    }

    @Override
    public void onDestroyView() {
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
        super.onDestroyView();
    }

    /**
     * データ反映
     *
     * @param view view
     * @param userInfo ユーザ情報
     */
    private void setViewData(View view, UserParcelable userInfo) {
        this.inputData = userInfo;
        ((TextView) view.findViewById(R.id.mailaddress_text)).setText(userInfo.email);
    }

    /**
     * コード送信
     */
    private void sendCode() {
        // getView is non-null here because this only runs from the next button's click, while the
        // view exists.
        EditText codeText = (EditText) getView().findViewById(R.id.code_text);
        String code = codeText.getText().toString();

        // 入力チェック
        if (code.isEmpty()) {
            // An empty code never reaches the API; the user sees a required-field message instead.
            customAlertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.change_user_info_code_required));
            customAlertDialog.show();

        } else {
            // Drops focus from the input before the request starts.
            getView().clearFocus();
            callSendCodeApi(code);
        }
    }

    /**
     * コード送信API
     *
     * @param code 認証コード
     */
    private void callSendCodeApi(final String code) {
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        CustomProgressDialog.show(getActivity());
        // The code is the only input sent; which address is updated is decided by the API, not by
        // inputData.
        api.callUpdateAccountMailAddressApi(code, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();

                // エラー(通信障害)
                if (getActivity() != null && !getActivity().isDestroyed()) {
                    AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_connection_retry));
                    alertDialog.show();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CustomProgressDialog.dismissDialog();

                FragmentActivity activity = getActivity();
                String responseCode = JsonUtil.getString(jsonObject, "response_code");
                // This API is judged by "response_code", not by the "status_code" used by the
                // other screens here.
                if (responseCode.equals("200")) {
                    // 変更成功
                    if (activity != null && !activity.isDestroyed()) {
                        ChangeUserInfoCompleteFragment afterScreen = new ChangeUserInfoCompleteFragment();
                        // Runs only for a live activity, because pushFragment dereferences
                        // getActivity without a null check.
                        pushFragment(afterScreen);
                    }
                } else if (responseCode.equals("404") || responseCode.equals("401")) {
                    // 認証コードエラー
                    if (activity != null && !activity.isDestroyed()) {
                        // Both 401 and 404 are treated as a wrong code and get a titled error
                        // dialog rather than the connection message.
                        AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(
                                activity,
                                ResourceUtil.getString(R.string.change_user_info_code_error_title),
                                ResourceUtil.getString(R.string.change_user_info_code_error_message), false, null);
                        alertDialog.show();
                    }
                } else {
                    // エラー(通信障害)
                    if (activity != null && !activity.isDestroyed()) {
                        AlertDialog alertDialog = CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_connection_retry));
                        alertDialog.show();
                    }
                }
            }
        });
    }

    /**
     * バックボタンがタップされたときの処理.
     */
    private void tappedBackButton() {
        // OK runs popFragment; the null listener makes Cancel just close the dialog and stay on
        // this screen.
        AlertDialog dialog = CustomAlertDialog.createOkCancelDialog(
                getActivity(),
                ResourceUtil.getString(R.string.change_user_info_code_back_title),
                ResourceUtil.getString(R.string.change_user_info_code_back_message),
                (dialog1, which) -> popFragment(),
                null);
        dialog.show();
    }

    /**
     * 画面遷移
     */
    private void popFragment() {
        // Posts KEY_UPDATED = true under KEY_RESULT to the parent fragment manager so a listener
        // registered there learns the screen was left.
        Bundle result = new Bundle();
        result.putBoolean(ChangeUserInfoCompleteFragment.KEY_UPDATED, true);
        getParentFragmentManager().setFragmentResult(ChangeUserInfoCompleteFragment.KEY_RESULT, result);

        FragmentManager fragmentManager = getFragmentManager();
        // With entries [0, 1, 2], popping entry 1 inclusively removes 1 and 2 and leaves entry 0;
        // with fewer than two entries only the top one is popped.
        if (fragmentManager.getBackStackEntryCount() >= 2) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentManager.popBackStack();
        }
    }

    private void pushFragment(Fragment fragment) {
        // Replaces the content of menu_container and adds the transaction to the back stack; the
        // four animations are enter, exit, pop enter and pop exit in that order.
        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right)
                .replace(R.id.menu_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
