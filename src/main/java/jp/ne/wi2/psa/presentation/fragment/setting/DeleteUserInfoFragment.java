/*
 * Builds the screen where the user cancels their registration. Pressing the button opens a
 * confirmation dialog, and confirming sends a cancellation request through the shared API accessor
 * while a progress dialog covers the wait. A "200" response code tears down local state: the
 * beacon service, stored preferences, the visitor id, the traffic service and the checker user id.
 * It then restarts the app at SplashActivity, at once when the activity is gone, otherwise after
 * the user acknowledges a completion dialog. The other listed codes and request failures only show
 * an error dialog, and only while the activity is still alive.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.ForegroundServiceManager;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.AccountUtil;
import jp.ne.wi2.psa.common.util.AppsFlyerHelper;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.presentation.activity.home.SplashActivity;
import jp.ne.wi2.psa.service.beacon.BeaconManager;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountCancellationDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.marketing.SC2Manager;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;
import jp.ne.wi2.psa.view.CustomWrapTextView;

import org.json.JSONObject;

/**
 * 利用者情報削除画面のフラグメントクラス。
 */
public class DeleteUserInfoFragment extends Fragment {

    /**
     * Tag passed to every Log call in this class.
     */
    private static final String LOG_TAG = "DeleteUserInfoFragment";

    /**
     * ビュー。
     */
    private View view;

    /**
     * Set in onCreateView; its click listener drives the whole cancellation flow.
     */
    private CustomImageButton m_deleteUserInfoButton;

    /**
     * コンテキスト。
     */
    private Context mContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreateView");
        // Inflated with attachToRoot false so the fragment framework, not this call, adds the view
        // to the container.
        view = inflater.inflate(R.layout.fragment_delete_user_info, container, false);

        // ヘッダーを設定する
        View includeView = view.findViewById(R.id.delete_user_info_free_header);
        // The title view lives inside the included header layout, so it is looked up from
        // includeView rather than from the root view.
        CustomTextView textView = includeView.findViewById(R.id.header_title);
        textView.setText(R.string.delete_user_info_title);

        // 戻るボタンの設定
        includeView.findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                // Pops only the top back-stack entry, returning to the screen that opened this
                // one.
                getFragmentManager().popBackStack();
            }
        });

        // 1つ目リンクの設定
        CustomWrapTextView link = view.findViewById(R.id.delete_user_info_free_text1);
        // The text is set from a global layout callback, which can fire on later layout passes as
        // well as the first; isAdded() guards getString, which throws when the fragment is not
        // attached to a context.
        link.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isAdded()) {
                            // Looks up the same view as link through the view field, so it still
                            // works inside the anonymous listener.
                            CustomWrapTextView textView =
                                    view.findViewById(R.id.delete_user_info_free_text1);
                            textView.setText(getString(R.string.delete_1));
                        }
                    }
                });

        // 2つ目リンクの設定
        CustomWrapTextView link2 = view.findViewById(R.id.delete_user_info_free_text2);
        // Same deferred-text pattern as the first link, for the second text view with its own
        // string.
        link2.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (isAdded()) {
                            CustomWrapTextView textView =
                                    view.findViewById(R.id.delete_user_info_free_text2);
                            textView.setText(getString(R.string.delete_6));
                        }
                    }
                });

        // 無料会員情報削除ボタンの設定
        m_deleteUserInfoButton = view.findViewById(R.id.delete_user_info_btn);
        m_deleteUserInfoButton.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                // Trial accounts (AccountUtil.isTrialAccount() true) get the VPN variant of the
                // confirmation text. The negative button has no listener, so it only closes the
                // dialog. setCancelable(false) means back or an outside tap cannot dismiss it, so
                // the user must pick a button.
                new AlertDialog.Builder(getActivity()).setMessage(AccountUtil.isTrialAccount() ?
                        ResourceUtil.getString(R.string.cancellation_dialog_confirm_vpn) :
                        ResourceUtil.getString(R.string.cancellation_dialog_confirm))
                        .setPositiveButton(
                                ResourceUtil.getString(R.string.dialog_button_delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // 解約処理中ダイアログを表示
                                        CustomProgressDialog.show(DeleteUserInfoFragment.this.getContext());

                                        // APIにPUTメソッドコール
                                        AccountCancellationDto dto = new AccountCancellationDto();
                                        // The request object carries type "agreement" and mode
                                        // "on" for the cancellation call.
                                        dto.type = "agreement";
                                        dto.mode = "on";
                                        // Both callbacks touch dialogs and views directly, so they
                                        // rely on being delivered on the main thread as the
                                        // callback type's name indicates.
                                        ApiAccessorImpl.getInstance().callPutCancellation(dto, new MainThreadCallback() {
                                            @Override
                                            public void onSuccess(JSONObject jsonObject) {
                                                // 通信成功
                                                CustomProgressDialog.dismissDialog();
                                                // The response code is compared as a string. A code
                                                // not listed below, such as "403", matches no case:
                                                // the progress dialog is already gone and nothing
                                                // else happens.
                                                String responseCode = JsonUtil.getString(jsonObject, "response_code");
                                                switch (responseCode) {
                                                    // Local teardown runs before any dialog appears, so
                                                    // the account data is gone even if the user never
                                                    // taps OK on the completion dialog.
                                                    case "200":
                                                        // 解約成功
                                                        Log.d(LOG_TAG, "cancellation succes");

                                                        // beacon停止
                                                        BeaconManager.getInstance().stopService();

                                                        // AppsFlyerイベント送信
                                                        AppsFlyerHelper.trackEventForUnregister(getActivity());

                                                        // 利用者情報をプリファレンスから削除
                                                        deleteUserPreferernce();

                                                        // SC2 reset visitorID
                                                        SC2Manager.getInstance().renewVisitorId(null);

                                                        // FGS停止
                                                        ForegroundServiceManager.getInstance().stopTotalTrafficService(PSAApp.getContext());

                                                        // Checker-tm用,ユーザーIDをクリアする処理を登録
                                                        CheckerManager.getInstance().clearUserId();

                                                        // 画面を離れている場合はダイアログを出さずにSplashActivityを呼びなおす
                                                        if (getActivity() == null || getActivity().isDestroyed()) {
                                                            // The activity is null or destroyed here, so no
                                                            // dialog can be shown; the restart goes through the
                                                            // application context instead.
                                                            HomeActivity.finishActivity();
                                                            Intent restartIntent = new Intent(PSAApp.getContext(), SplashActivity.class);
                                                            // FLAG_ACTIVITY_NEW_TASK is needed because the start
                                                            // comes from a non-activity context.
                                                            // FLAG_ACTIVITY_CLEAR_TOP removes activities above
                                                            // an existing SplashActivity in its task.
                                                            restartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                            PSAApp.getContext().startActivity(restartIntent);
                                                            // Leaves the switch so the completion dialog below
                                                            // is skipped.
                                                            break;
                                                        }

                                                        // 解約完了ダイアログを表示
                                                        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                                                                .setMessage(ResourceUtil.getString(
                                                                        R.string.cancellation_dialog_complete))
                                                                .setPositiveButton(
                                                                        ResourceUtil.getString(
                                                                                R.string.dialog_button_ok),
                                                                        new DialogInterface.OnClickListener() {
                                                                            // On OK the back stack is emptied, HomeActivity is
                                                                            // finished and SplashActivity is started, in that
                                                                            // order.
                                                                            @Override
                                                                            public void onClick(
                                                                                    DialogInterface dialog,
                                                                                    int which) {
                                                                                // バックステークを全件を削除
                                                                                getFragmentManager().popBackStack(
                                                                                        null,
                                                                                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                                                                // HomeActivityを終了
                                                                                HomeActivity.finishActivity();
                                                                                // SplashActivityを呼びなおす
                                                                                Intent intent =
                                                                                        new Intent(
                                                                                                PSAApp.getContext(),
                                                                                                SplashActivity.class);
                                                                                intent.setFlags(
                                                                                        Intent.FLAG_ACTIVITY_NEW_TASK
                                                                                                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                                                // Unlike the early-exit branch, this start goes
                                                                                // through the fragment's own startActivity, which
                                                                                // needs the fragment still attached when OK is
                                                                                // tapped.
                                                                                startActivity(
                                                                                        intent);
                                                                            }
                                                                        })
                                                                .setCancelable(false)
                                                                .create();

                                                        dialog.show();

                                                        break;
                                                    // The error branches below each check the activity
                                                    // first, because a dialog needs a live activity
                                                    // window to attach to.
                                                    case "400":
                                                        // 通信エラー
                                                        if (getActivity() != null && !getActivity().isDestroyed()) {
                                                            CustomAlertDialog.createDefaultDialog(
                                                                    getActivity(),
                                                                    ResourceUtil.getString(
                                                                            R.string.communication_error))
                                                                    .show();
                                                        }
                                                        break;
                                                    // "404" and "401" share the same not-registered
                                                    // message.
                                                    case "404":
                                                    case "401":
                                                        // 未登録
                                                        if (getActivity() != null && !getActivity().isDestroyed()) {
                                                            CustomAlertDialog.createDefaultDialog(
                                                                    getActivity(),
                                                                    ResourceUtil.getString(
                                                                            R.string.error_id_not_found))
                                                                    .show();
                                                        }
                                                        break;
                                                    // "412" means the settlement type does not match.
                                                    case "412":
                                                        // 決済種別不一致
                                                        if (getActivity() != null && !getActivity().isDestroyed()) {
                                                            CustomAlertDialog.createDefaultDialog(
                                                                    getActivity(),
                                                                    ResourceUtil.getString(
                                                                            R.string.error_different_settlement_type))
                                                                    .show();
                                                        }
                                                        break;
                                                    // "500" shows the generic server-error message.
                                                    case "500":
                                                        // サーバーエラー
                                                        if (getActivity() != null && !getActivity().isDestroyed()) {
                                                            CustomAlertDialog.createDefaultDialog(
                                                                    getActivity(),
                                                                    ResourceUtil.getString(
                                                                            R.string.error_server))
                                                                    .show();
                                                        }
                                                        break;
                                                }
                                            }

                                            // Runs when the request could not be sent or the
                                            // response could not be received. It logs the
                                            // exception, removes the progress dialog and offers a
                                            // retry message if the activity is still alive.
                                            @Override
                                            public void onFail(Exception ex) {
                                                // リクエスト送信中エラー、レスポンス受信中エラー
                                                Log.e(LOG_TAG, "解約失敗", ex);
                                                CustomProgressDialog.dismissDialog();
                                                if (getActivity() != null && !getActivity().isDestroyed()) {
                                                    CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(
                                                            R.string.error_connection_retry))
                                                            .show();
                                                }
                                            }
                                        });

                                    }
                                }).setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                        .setCancelable(false)
                        .create()
                        .show();
            }
        });

        return view;
    }

    /**
     * 利用者情報をプリファレンスから削除する。
     */
    private void deleteUserPreferernce () {
        // Uses the default shared preferences, the same store other screens read from, such as the
        // FREE_WIFI_HISTORY key.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = prefs.edit();
        // clear() removes every key in this store, not only user fields, so settings and history
        // saved here are wiped too.
        editor.clear();
        // commit() writes synchronously, so the data is gone before the later teardown steps and
        // the restart run.
        editor.commit();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the context supplied when the fragment is attached to its host.
        mContext = context;
    }
}
