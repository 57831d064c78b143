/*
 * Final screen of the mail address change: it fetches the account with a fixed list of fields and
 * shows the current email, or a placeholder when it is blank. A successful response with status
 * "200" or "201" is saved through the value object before the view is updated, while any other
 * status or a failed call only shows an error dialog. Its back button posts the same updated
 * result and back stack pop that the code screen performs, and its two public keys name that
 * result for both screens and their listener.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class ChangeUserInfoCompleteFragment extends Fragment {

    private static final String LOG_TAG = "ChangeUserInfoCompleteFragment";
    /**
     * Request key of the fragment result posted to the parent fragment manager by this screen and
     * by ChangeUserInfoCodeFragment.
     */
    public static final String KEY_RESULT = "KEY_RESULT";
    /**
     * Boolean entry inside that result; both screens always set it to true.
     */
    public static final String KEY_UPDATED = "KEY_UPDATED";

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater
                .inflate(R.layout.fragment_change_user_info_complete, container, false);

        // ヘッダーの設定
        ((CustomTextView) view.findViewById(R.id.change_user_info_header).findViewById(R.id.header_title)).setText(R.string.confirm_change_registration_information);
        // 戻るボタン非表示
        view.findViewById(R.id.change_user_info_header).findViewById(R.id.header_back_button).setVisibility(View.INVISIBLE);

        // 戻るボタンの設定
        View backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                Bundle result = new Bundle();
                result.putBoolean(KEY_UPDATED, true);
                // Lets a listener on the parent fragment manager react, for example by refreshing
                // the account, before the stack is popped.
                getParentFragmentManager().setFragmentResult(KEY_RESULT, result);

                FragmentManager fragmentManager = getFragmentManager();
                // Same rule as ChangeUserInfoCodeFragment.popFragment: with entries [0, 1, 2],
                // popping entry 1 inclusively leaves only entry 0; otherwise only the top entry is
                // popped.
                if (fragmentManager.getBackStackEntryCount() >= 2) {
                    fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(1).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    fragmentManager.popBackStack();
                }
            }
        });

        // Called before the view is returned, so the result can only reach the screen through
        // setViewData after onCreateView has finished.
        getAccountInfo();

        return view;
    }

    private void setViewData(ClientStatusVo vo) {
        // getView is null before onCreateView returns and after the view is destroyed, so a late
        // response then changes nothing on screen.
        View view = getView();
        if (view != null) {
            TextView emailView = (TextView) view.findViewById(R.id.mailaddress_text);
            // An email that is null or blank is shown as the placeholder text rather than as an
            // empty field.
            if (StringUtil.isNotBlank(vo.getEmail())) {
                emailView.setText(vo.getEmail());

            } else {
                emailView.setText(ResourceUtil.getString(R.string.change_user_info_text_empty));
            }
        }
    }

    /**
     * アカウント情報取得
     */
    private void getAccountInfo() {

        // Fifteen fields are requested, although only the email is shown here; the rest reach
        // saveAccount along with it.
        ArrayList<String> filters = new ArrayList<>();
        filters.add("status");
        filters.add("user_id");
        filters.add("menu_id");
        filters.add("payment_type");
        filters.add("terms_acceptance_status");
        filters.add("email");
        filters.add("birthday");
        filters.add("gender");
        filters.add("permission");
        filters.add("cancellation");
        filters.add("plan_name");
        filters.add("period");
        filters.add("agreement_info");
        filters.add("macaddress_regist_max");
        filters.add("email_permission");
        AccountStatusDto dto = new AccountStatusDto(filters);
        // The activity is captured when the request starts, and the callbacks check that same
        // instance before showing a dialog.
        final Activity activity = getActivity();
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        CustomProgressDialog.show(getActivity());
        api.callGetAccountInfoApi(dto, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                if (activity != null && !activity.isDestroyed()) {
                    CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.communication_error)).show();
                }
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {
                CustomProgressDialog.dismissDialog();
                ClientStatusVo vo = new ClientStatusVo(jsonObject);
                String statusCode = vo.getStatus_code();

                // "200" and "201" both count as success; "404" and every other status show the
                // same unknown-error message and skip saving.
                if (!statusCode.equals("200") && !statusCode.equals("201")) {
                    if (statusCode.equals("404")) {
                        if (activity != null && !activity.isDestroyed()) {
                            CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_unknown)).show();
                        }
                    } else {
                        if (activity != null && !activity.isDestroyed()) {
                            CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.error_unknown)).show();

                        }
                    }
                    return;
                }
                // Saving comes before the view update, so the account is stored even when the view
                // no longer exists.
                vo.saveAccount();
                setViewData(vo);
            }
        });
    }

}
