/*
 * Edits the account email. When its view is created, the fragment fetches the account status from
 * the API and fills in the email, user ID, plan name and agreement start date. The register button
 * accepts the input only once the account data has loaded and the email differs from the loaded
 * value. After that, an email that is not blank must also pass format validation, and then the
 * entered user is pushed to the confirmation screen. The entered email is kept in inputData, saved
 * with the instance state and written back over the loaded value. It is cleared when a fragment
 * result with KEY_UPDATED set to true arrives on "KEY_RESULT".
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.ValidateUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.fragment.base.BaseInputFragment;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.parcelable.UserParcelable;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.view.CloseKeyboardMethod;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomEditText;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class ChangeUserInfoFragment extends BaseInputFragment {

	private static final String LOG_TAG = ChangeUserInfoFragment.class
			.getSimpleName();
	private static final String KEY_USER_INFO = "KEY_USER_INFO";

	/**
	 * Holds the last successful account fetch. It stays null until that response arrives, so until
	 * then isViewEdited returns false and pressing register only shows the input error.
	 */
	private ClientStatusVo loadData;
	/** 入力値を保持する */
	private UserParcelable inputData;
	private CustomEditText m_emailText;
	private CustomEditText m_userIdText;
	private CustomEditText m_planNameText;
	private LinearLayout m_agreement_start_layout;
	private CustomEditText m_agreement_start;
	private Context m_context;
	private CustomImageButton m_sendButton;
    /**
     * Holds the most recent dialog from the register check or isRightEmail, so onDestroyView can
     * close it; the dialogs in getAccountInfo use local variables and are not kept here.
     */
    private AlertDialog customAlertDialog;


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (this.inputData != null) {
			// The entered email is saved so a re-created fragment can put it back over the freshly
			// loaded server value.
			outState.putParcelable(KEY_USER_INFO, this.inputData);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 表示するフレームを生成
		View view = inflater.inflate(R.layout.fragment_change_user_info,
				container, false);

		if (savedInstanceState != null) {
			// Restored before the account fetch starts, so setAccountInfoToUI can already see it
			// when the response arrives.
			this.inputData = savedInstanceState.getParcelable(KEY_USER_INFO);
		}

		// ヘッダー設定
		CustomTextView headerText = (CustomTextView) view
				.findViewById(R.id.change_user_info_header).findViewById(
						R.id.header_title);
		headerText
				.setText(R.string.confirm_change_registration_information);
		// 戻るボタンリスナー設定
		view.findViewById(R.id.change_user_info_header)
				.findViewById(R.id.header_back_button)
				.setOnClickListener(new CustomOnClickListener() {
					@Override
					public void doClick(View v) {
						// Asks the menu list to refresh before leaving, so it reflects any account
						// change.
						MenuListFragment.fragment.updateMenuList();
						popBackStack();
					}
				});

        // The activity is kept here for the progress dialog that getAccountInfo opens; the fetch
        // is then started further down, once all the views are looked up.
        m_context = getActivity();
		m_userIdText = (CustomEditText)view.findViewById(R.id.user_id_text);
		m_planNameText = (CustomEditText)view.findViewById(R.id.contract_plan_name_text);
		m_sendButton = view.findViewById(R.id.regist_button);
		m_emailText = view.findViewById(R.id.name_text);
		m_agreement_start_layout = view.findViewById(R.id.agreement_start_layout);
		m_agreement_start = view.findViewById(R.id.agreement_start_text);

		// 背景タップ時のリスナ設定
		LinearLayout fragmentLayout = (LinearLayout) view
				.findViewById(R.id.fragment_change_user_info_layout);
		// The empty click listener makes the background clickable, so taps on it are consumed
		// instead of reaching whatever lies below.
		fragmentLayout.setOnClickListener(new CustomOnClickListener() {
			@Override
			public void doClick(View v) {

			}
		});

        //AccuntInfo取得
        getAccountInfo();

        //登録ボタンのリスナ設定
		m_sendButton.setOnClickListener(new CustomOnClickListener() {

			@Override
			public void doClick(View v) {
				ReproHelper.shared().track(REvent.ChangeUserInfo.ACTION_CHANGE_USER_INFO_CHANGE);
				// Also fires while the account data has not loaded yet, because isViewEdited
				// returns false whenever loadData is null.
				if (isViewEdited()== false) {
					customAlertDialog = CustomAlertDialog
							.createDefaultDialog(
									getActivity(),
									ResourceUtil
											.getString(R.string.change_user_info_input_error));
					customAlertDialog.show();
					return;
				}

				// getViewData returns null only when a non-blank email fails validation, and
				// isRightEmail has already shown the message; a blank email passes through as an
				// empty string.
				UserParcelable inputData = getViewData();
				if (inputData != null) {
					// Stored on the fragment so it survives in the saved state while the
					// confirmation screen is on top.
					ChangeUserInfoFragment.this.inputData = inputData;
					ChangeUserInfoConfirmFragment confirmFragment = ChangeUserInfoConfirmFragment
							.newInstance(ChangeUserInfoFragment.this.inputData);
					pushFragment(confirmFragment);
				}
			}
		});

		// 背景タップ時にキーボードを閉じる
		CloseKeyboardMethod.setupUI(view
				.findViewById(R.id.fragment_change_user_info_body_layout));

		// Registered with this fragment as lifecycle owner, so the result is delivered only while
		// it is started. Clearing inputData makes the next load show the server's email instead of
		// the old input.
		getParentFragmentManager().setFragmentResultListener(
				"KEY_RESULT", this,
				new FragmentResultListener() {
					@Override
					public void onFragmentResult(@NonNull String requestKey,
							@NonNull Bundle result) {
						if (result.getBoolean(
								"KEY_UPDATED", false) == true) {
							ChangeUserInfoFragment.this.inputData = null;
						}
					}
				});
		return view;
	}

	private void getAccountInfo() {
		// Names of the account fields the status request asks for.
		ArrayList<String> list = new ArrayList<>();
        list.add("status");
        list.add("user_id");
        list.add("menu_id");
        list.add("payment_type");
        list.add("terms_acceptance_status");
        list.add("email");
        list.add("gender");
        list.add("permission");
        list.add("cancellation");
        list.add("plan_name");
        list.add("agreement_info");
        list.add("is_password");
        list.add("macaddress_regist_max");
        final AccountStatusDto accountStatusDto = new AccountStatusDto(list);

        // The activity is captured when the request starts, and both callbacks check that it still
        // exists before showing a dialog.
        final Activity activity = getActivity();
		ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
        final MainThreadCallback callback = new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                if (activity != null && !activity.isDestroyed()) {
                    CustomAlertDialog.createDefaultDialog(
                            activity,
                            ResourceUtil
                                    .getString(R.string.communication_error)).show();
                }
            }
            @Override
            public void onSuccess(JSONObject response) {
                CustomProgressDialog.dismissDialog();
                ClientStatusVo cs = new ClientStatusVo(response);
                String responseCode = cs.getStatus_code();
                // Both 200 and 201 count as success: the account is saved through ClientStatusVo
                // and then shown.
                if (responseCode.equals("200")||responseCode.equals("201")){
                    //save
                    cs.saveAccount();
                    setAccountInfoToUI(cs);
                }else if(responseCode.equals("404")){
                    AlertDialog customAlertDialog;
                    if (activity != null && !activity.isDestroyed()) {
                        customAlertDialog = CustomAlertDialog
                                .createDefaultDialog(
                                        activity,
                                        ResourceUtil
                                                .getString(R.string.error_unknown));
                        customAlertDialog.show();
                    }
                }else{
                    AlertDialog customAlertDialog;
                    if (activity != null && !activity.isDestroyed()) {
                        customAlertDialog = CustomAlertDialog
                                .createDefaultDialog(
                                        activity,
                                        ResourceUtil
                                                .getString(R.string.error_unknown));
                        customAlertDialog.show();
                    }
                }
            }
        };

        CustomProgressDialog.show(m_context);
        // The agreement row stays hidden unless setAccountInfoToUI manages to parse a start date.
        m_agreement_start_layout.setVisibility(View.GONE);
        apiAccessor.callGetAccountInfoApi(accountStatusDto,callback);
	}

	private void setAccountInfoToUI(ClientStatusVo cs) {
		// Setting this is what lets isViewEdited compare the field against the loaded email.
		this.loadData = cs;
		m_emailText.setText(loadData.getEmail());
		m_userIdText.setText(loadData.getUser_id());
		m_planNameText.setText(loadData.getPlan_name());
		// The date is split on "-" and must give exactly three parts, or the row stays hidden.
		// Leading zeros are stripped, and anything from "T" onward is removed from the day, so a
		// month part "04" becomes 4 and a day part "05T10:00:00" becomes 5.
		String[] agrDate = loadData.getAgreement_start().split("-");
		if (agrDate.length == 3) {
			int yy = Integer.parseInt(agrDate[0]);
			int mm = Integer.parseInt(agrDate[1].replaceFirst("^0+", ""));
			int dd = Integer.parseInt(agrDate[2].replaceFirst("T(.)*", "").replaceFirst("^0+", ""));
			m_agreement_start_layout.setVisibility(View.VISIBLE);
			m_agreement_start.setText(PSAApp.getInstance().getString(R.string.agreement_start_text, yy, mm, dd));
		}

		// Typed input that was restored from saved state takes priority over the server email.
		if (this.inputData != null) {
			m_emailText.setText(inputData.email);
		}
	}

	private UserParcelable getViewData() {
		UserParcelable result = new UserParcelable();
		String email = m_emailText.getText().toString();
		// Validation runs only for a non-blank email; a blank field skips it and is returned as
		// is.
		if (StringUtil.isNotBlank(email)) {
			if (isRightEmail(email, getActivity()) == false)
				return null;
		}
		result.email = email;
		return result;
	}

	private boolean isViewEdited() {
		if (this.loadData == null)
			return false;
		String email = m_emailText.getText().toString();
		// Exact string comparison, so even an added trailing space counts as an edit.
		return !email.equals(this.loadData.getEmail());
	}

	private void pushFragment(Fragment fragment) {

		// フラグメントをプッシュ
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		// Adding to the back stack lets the back action return here; the four animations are
		// enter, exit, pop-enter and pop-exit.
		transaction.replace(R.id.menu_container, fragment).addToBackStack(null)
				.commit();
	}

    /**
     * Both failures, empty input and a bad format, show the same message and return false;
     * getViewData calls this only with non-blank input.
     */
    public boolean isRightEmail(String e, Activity activity) {
        if (TextUtils.isEmpty(e)) {
            if (activity != null && !activity.isDestroyed()) {
                customAlertDialog = CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.email_is_not));
                customAlertDialog.show();
            }
            return false;
        }

        if (!ValidateUtil.isEmail(e)) {
            if (activity != null && !activity.isDestroyed()) {
                customAlertDialog = CustomAlertDialog.createDefaultDialog(activity, ResourceUtil.getString(R.string.email_is_not));
                customAlertDialog.show();
            }
            return false;
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        // Closing the kept dialog here stops it from outliving the fragment's view.
        if (customAlertDialog != null) {
            customAlertDialog.dismiss();
        }
        super.onDestroyView();
    }
}
