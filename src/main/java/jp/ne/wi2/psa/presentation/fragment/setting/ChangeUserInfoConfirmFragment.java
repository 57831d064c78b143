/*
 * Shows the email the user typed on the previous screen and, when they press register, sends it to
 * the account update API. The entered user arrives through the fragment arguments: onViewCreated
 * hands it to setViewData, which stores it in inputData, and saveUserInfo and moveNextView both
 * read that field later. A 200 response moves to the code entry screen when an email was given, or
 * to the completion screen when it was blank. Other response codes show an error dialog, and the
 * bottom back button pops back to the previous screen.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.facade.dto.parcelable.UserParcelable;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

/**
 * 変更確認画面
 */
public class ChangeUserInfoConfirmFragment extends Fragment {

	private static final String LOG_TAG = ChangeUserInfoConfirmFragment.class
			.getSimpleName();
	/**
	 * Argument key that newInstance writes the user under and onViewCreated reads it back from.
	 */
	private static final String KEY_USER_INFO = "KEY_USER_INFO";

	/** 入力値を保持する */
	private UserParcelable inputData;

	/**
	 * コンストラクタ
	 */
	public ChangeUserInfoConfirmFragment() {
		super();
	}
	
	/**
	 * フラグメントのインスタンスを生成し返す
	 * 
	 * @param inputData
	 *            入力されたユーザ情報
	 * @return フラグメントのインスタンス
	 */
	public static ChangeUserInfoConfirmFragment newInstance(UserParcelable inputData) {
		// The user is passed through arguments rather than a constructor, so the framework can
		// restore it when it re-creates the fragment through the no-argument constructor.
		ChangeUserInfoConfirmFragment fragment = new ChangeUserInfoConfirmFragment();
		Bundle args = new Bundle();
		args.putParcelable(ChangeUserInfoConfirmFragment.KEY_USER_INFO, inputData);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 表示するフレームを生成
		View view = inflater.inflate(R.layout.fragment_change_user_info_confirm,
				container, false);

		// ヘッダー設定
		CustomTextView headerText = (CustomTextView) view
				.findViewById(R.id.change_user_info_header).findViewById(
						R.id.header_title);
		headerText
				.setText(R.string.confirm_change_registration_information);
		// INVISIBLE hides the header back button but keeps its space in the layout, so the title
		// stays where it is; the bottom back button is the way out.
		view.findViewById(R.id.change_user_info_header)
				.findViewById(R.id.header_back_button)
				.setVisibility(View.INVISIBLE);

		// 登録ボタンリスナー設定
		view.findViewById(R.id.regist_button).setOnClickListener(
				new CustomOnClickListener() {

					@Override
					public void doClick(View v) {
						// The event is recorded before the save request starts, so it is counted
						// even when the request fails.
						ReproHelper.shared().track(REvent.ChangeUserInfo.ACTION_CHANGE_USER_INFO_CHANGE);
						saveUserInfo();
					}
				});

		// 戻るボタンリスナー設定
		view.findViewById(R.id.back_button).setOnClickListener(
				new CustomOnClickListener() {
					@Override
					public void doClick(View v) {
						// Returns to the back-stack entry below this one, which is the screen that
						// pushed it.
						getFragmentManager().popBackStack();
					}
				});

		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// With no arguments or no user, nothing is shown and inputData stays null, so moveNextView
		// does nothing even after a successful update.
		Bundle bundle = getArguments();
		if (bundle != null) {
			final UserParcelable inputData = bundle.getParcelable(KEY_USER_INFO);
			if (inputData != null) {
				setViewData(view, inputData);
			}
		}
	}

	/**
	 * 表示するデータをViewにセットする
	 * 
	 * @param fragmentView
	 *            表示先のビュー
	 * @param inputData
	 *            表示するデータ
	 */
	private void setViewData(View fragmentView, UserParcelable inputData) {

		// Kept so that saveUserInfo builds the request and moveNextView picks the next screen from
		// the same user.
		this.inputData = inputData;

		// メールアドレスの表示
		TextView textView = (TextView) fragmentView.findViewById(R.id.mailaddress_text);
		// A blank email is shown as the placeholder text instead of an empty field.
		if (StringUtil.isNotBlank(inputData.email)) {
			textView.setText(inputData.email);
		} else {
			// 空文字を設定
			textView.setText(ResourceUtil
					.getString(R.string.change_user_info_text_empty));
		}
	}

	private void moveNextView() {
		FragmentActivity activity = getActivity();
		// Runs from an API callback, so the activity may already be gone by the time the response
		// arrives.
		if (activity != null && !activity.isDestroyed()) {
			if(this.inputData != null) {
				// An address that is not blank still needs the code step, so that screen gets the
				// same user; a blank address skips straight to the completion screen.
				if (StringUtil.isNotBlank(this.inputData.email)) {
					this.pushFragment(ChangeUserInfoCodeFragment
							.newInstance(this.inputData));
				} else {
					this.pushFragment(new ChangeUserInfoCompleteFragment());
				}
			}
		}
	}

	private void saveUserInfo(){
		// Only the email comes from the input: email_conf_flag is 1 when an address was given and
		// 0 when it is blank (for example "" gives 0). Gender is always "none" and both permission
		// flags are 0.
		AccountDto accountDto = new AccountDto();
		accountDto.email = this.inputData.email;
		accountDto.email_conf_flag = StringUtil.isBlank(inputData.email) ? 0 : 1;
		accountDto.gender = "none";
		accountDto.permission.analysis = 0;
		accountDto.permission.advertisement = 0;
		callUpdateAccountApi(accountDto);
	}

	private void callUpdateAccountApi(AccountDto accountDto) {
		ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
		// Every path in both callbacks first dismisses the progress dialog opened just before the
		// request.
		final MainThreadCallback callback = new MainThreadCallback() {
			@Override
			public void onFail(Exception e) {
				CustomProgressDialog.dismissDialog();
				FragmentActivity activity = ChangeUserInfoConfirmFragment.this.getActivity();
				if (activity != null && !activity.isDestroyed()) {
					AlertDialog customAlertDialog = CustomAlertDialog
							.createDefaultDialog(
									getActivity(),
									ResourceUtil
											.getString(R.string.error_connection_retry));
					customAlertDialog.show();
				}
			}
			@Override
			public void onSuccess(JSONObject response) {
				CustomProgressDialog.dismissDialog();
				FragmentActivity activity = ChangeUserInfoConfirmFragment.this.getActivity();
				String responseCode = JsonUtil.getString(response, "response_code");

				// Response codes map as follows: 200 moves on, 412 means the address is already in
				// use, 404 gives the unknown error, 400 means the change failed, and any other
				// code asks the user to retry the connection.
				if (responseCode.equals("200")) {
					// moveNextView checks by itself that the activity is still alive.
					ChangeUserInfoConfirmFragment.this.moveNextView();
				} else if (responseCode.equals("412")) {
					if (activity != null && !activity.isDestroyed()) {
						AlertDialog customAlertDialog = CustomAlertDialog
								.createDefaultDialog(
										activity,
										ResourceUtil
												.getString(R.string.error_already_used_email));
						customAlertDialog.show();
					}
				} else if (responseCode.equals("404")) {
					if (activity != null && !activity.isDestroyed()) {
						AlertDialog customAlertDialog = CustomAlertDialog
								.createDefaultDialog(
										activity,
										ResourceUtil
												.getString(R.string.error_unknown));
						customAlertDialog.show();
					}
				} else if (responseCode.equals("400")) {
					if (activity != null && !activity.isDestroyed()) {
						AlertDialog customAlertDialog = CustomAlertDialog
								.createDefaultDialog(
										activity,
										ResourceUtil
												.getString(R.string.failed_change_user_info));
						customAlertDialog.show();
					}
				} else {
					if (activity != null && !activity.isDestroyed()) {
						AlertDialog customAlertDialog = CustomAlertDialog
								.createDefaultDialog(
										getActivity(),
										ResourceUtil
												.getString(R.string.error_connection_retry));
						customAlertDialog.show();
					}
				}
			}
		};

		// The dialog is opened before the request so that either callback can close it.
		CustomProgressDialog.show(getActivity());
		apiAccessor.callUpdateAccountApi(accountDto, callback);
	}

	private void pushFragment(Fragment fragment) {
		// フラグメントをプッシュ
		FragmentManager fragmentManager = getActivity()
				.getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.slide_out_right);
		// Replacing the content of menu_container and adding to the back stack lets the back
		// action return here; the four animations are enter, exit, pop-enter and pop-exit.
		transaction.replace(R.id.menu_container, fragment).addToBackStack(null).commit();
	}

}
