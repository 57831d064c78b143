/*
 * Lets the user ask the server to upgrade the account's mode, then reports the result and, when
 * the mode really changed, sends the user home. Tapping the upgrade button opens a confirmation
 * dialog, and its OK starts the API call in getModeUpgradeInfo. That call's callback turns the
 * response_code string into a case number and shows one dialog per case. A 200 counts as a change
 * only when isModeChange finds a new id and stores it in default shared preferences. The success
 * dialog's OK re-registers the scan receivers, pops this screen and asks the host, through
 * ModeUpgradeFragmentListener, to go home.
 */
package jp.ne.wi2.psa.presentation.fragment.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.ReceiverRegistService;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

public class ModeUpgradeFragment extends Fragment {
    private static final String LOG_TAG = ModeUpgradeFragment.class.getSimpleName();
    /**
     * Set in onAttach and used both as the dialogs' context and to reach the host's
     * ModeUpgradeFragmentListener; it is null until the fragment is attached.
     */
    private Context mContext;

    /**
     * アップグレードボタンイベントリスナー
     */
    private CustomOnClickListener upgradeButtonOnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View view) {

            // The confirmation can't be closed with back or an outside tap, so the user must
            // choose OK, which calls the API, or cancel, which only closes the dialog.
            new AlertDialog.Builder(ModeUpgradeFragment.this.mContext)
                    .setMessage(ResourceUtil.getString(R.string.mode_upgrade_dialog_message))
                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    getModeUpgradeInfo();
                                }
                            })
                    .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), null)
                    .setCancelable(false)
                    .create().show();
        }
    };

    /**
     * ダイアログ「OK」ボタンイベントリスナー
     */
    private DialogInterface.OnClickListener upgradeDialogButtonOnClickListener = new DialogInterface.OnClickListener() {
        // Runs only from the success dialog, after isModeChange has already stored the new id.
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // Fsgを再度登録する
            if(!DeviceUtil.isIgnoringSuggestionManufacturer() && FringeSettings.useFringeSettings()){
                ReceiverRegistService.getInstance().registerWifiScanResultReceiver();
                ReceiverRegistService.getInstance().registerWifiScanResultSuggestionReceiver();
            }

            // Popping first takes this screen off the back stack; the host is then told to show
            // home, and if the context doesn't implement the listener only the pop happens.
            getFragmentManager().popBackStack();

            // ホーム画面へ遷移
            if(mContext instanceof ModeUpgradeFragmentListener) {
                ((ModeUpgradeFragmentListener) mContext).moveHome();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // レイアウト設定
        View view = inflater.inflate(R.layout.fragment_mode_upgrade, container, false);


        // ヘッダー設定
        ((CustomTextView)view.findViewById(R.id.mode_upgrade_header).findViewById(R.id.header_title)).setText(R.string.mode_upgrade_title);

        // ヘッダー「戻る」ボタンタップ時処理
        view.findViewById(R.id.mode_upgrade_header).findViewById(R.id.header_back_button).setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View view) {
                getFragmentManager().popBackStack();
            }
        });

        // アップグレードボタン設定
        Button upgradeButton = (Button) view.findViewById(R.id.mode_upgrade_button);
        // The shared listener field is used, so every tap goes through the confirmation dialog
        // before any request is sent.
        upgradeButton.setOnClickListener(upgradeButtonOnClickListener);

        return view;
    }

    /**
     * モードアップグレード実行API呼び出し
     */
    private void getModeUpgradeInfo() {

        // Results arrive through the callback. Every branch checks the activity again before it
        // shows a dialog, because the request may finish after the user has left the screen.
        ApiAccessorImpl.getInstance().callModeUpgradeInfoApi(new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {

                // A failed request is logged and, if the activity is still alive, shows the
                // generic server-error message, the same one used for 500, 501 and unknown codes.
                Log.e(LOG_TAG, "アップグレード失敗", e);

                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                // 通信エラーダイアログを表示
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_server2)).show();
            }

            @Override
            public void onSuccess(JSONObject jsonObject) {

                int response_code;
                // The string code is first mapped to a case number so the second switch can group
                // codes. For example, "426" becomes 4 and shows the maintenance message, and any
                // code not listed becomes -1 and goes to the default server-error branch.
                switch (JsonUtil.getString(jsonObject, "response_code")) {
                    case "200":
                        response_code = 0;
                        break;
                    case "400":
                        response_code = 1;
                        break;
                    case "401":
                        response_code = 2;
                        break;
                    case "404":
                        response_code = 3;
                        break;
                    case "426":
                        response_code = 4;
                        break;
                    case "500":
                        response_code = 5;
                        break;
                    case "501":
                        response_code = 6;
                        break;
                    default:
                        response_code = -1;
                }

                switch (response_code) {

                    case 0:
                        // Normal.
                        Log.d(LOG_TAG, "upgrade success");

                        // isModeChange writes the new id before the activity check below, so the
                        // id is kept even when no dialog can be shown.
                        int product_id = JsonUtil.getInt(jsonObject, "product_id");
                        // サーバーからのレスポンスを元にモードを切替
                        // 切り替えられた場合、ホーム画面へ遷移
                        if (isModeChange(product_id)) {
                            if (getActivity() == null || getActivity().isDestroyed()) {
                                return;
                            }
                            // アップグレード実行成功ダイアログ表示
                            new AlertDialog.Builder(ModeUpgradeFragment.this.mContext)
                                    .setMessage(ResourceUtil.getString(R.string.mode_upgrade_success_dialog_message))
                                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), upgradeDialogButtonOnClickListener)
                                    .show();

                        } else {
                            // A 200 with an unchanged id is reported with the upgrade-failed
                            // message, and its OK does nothing.
                            if (getActivity() == null || getActivity().isDestroyed()) {
                                return;
                            }
                            // アップグレード実行失敗ダイアログ表示
                            new AlertDialog.Builder(ModeUpgradeFragment.this.mContext)
                                    .setMessage(ResourceUtil.getString(R.string.mode_upgrade_fail_daialog_message))
                                    .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), null)
                                    .show();
                        }
                        break;
                    // 400 and 401 share the communication-error message.
                    case 1:
                    case 2:
                        // 通信エラー。
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
                        break;
                    case 3: // Auid login failed.
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.failed_auid_login)).show();
                        break;
                    case 4: // Maintenance error. メンテナンス中。
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.under_maintenance)).show();
                        break;
                    case 5:
                    case 6:
                    default:
                        // 通信エラー
                        if (getActivity() == null || getActivity().isDestroyed()) {
                            return;
                        }
                        CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.error_server2)).show();
                        break;
                }
            }
        });
    }

    /**
     * サーバー側で登録されているmenu_idと一致確認しModeが変更されたか判断
     *
     * @param menuId サーバー側で登録されているmenu_id
     * @return true:不一致（変更あり） / false:一致
     */
    private Boolean isModeChange(int menuId) {
        // Example: with 3 stored and menuId 5, it saves 5 and returns true; a second call with 5
        // then returns false. With nothing stored, the default -1 makes any other id count as a
        // change. commit writes synchronously, so the id is saved before the caller shows its
        // dialog.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = sp.edit();
        Boolean isModeChange = false;
        int tmpMenuId = sp.getInt("NOW_ACCOUNT_MENU_ID", -1);
        if (tmpMenuId != menuId) {
            editor.putInt("NOW_ACCOUNT_MENU_ID", menuId);
            editor.commit();
            isModeChange = true;
        }
        return isModeChange;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    /**
     * Implemented by the host activity to take the user to the home screen; it is called only from
     * the success dialog's OK.
     */
    public interface ModeUpgradeFragmentListener {
        void moveHome();
    }
}
