/*
 * Stores a user-agreement flag received by broadcast and then starts or stops services to match.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

/**
 * ブロードキャストメッセージ，ACTION_USER_AGREEMENT_STATUSを受けるための
 * ブロードキャストレシーバー
 * ユーザ規約同意ステータス変更時はサービスの状態も変更する
 */
public class UserAgreementStatusReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_USER_AGREEMENT_STATUS = "com.lanretix.android.cheis.action.USER_AGREEMENT_STATUS";
    public static final String INTENT_EXTRA_USER_AGREEMENT_STATUS = "com.lanretix.android.cheis.extra.USER_AGREEMENT_STATUS";

    private static final String LOG_TAG = "UserAgreementStatusReceiver";

    /**
     * 規約同意ステータス受信
     *
     * @param context 引数で渡されるコンテキスト
     * @param intent  引数で渡されるIntent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        String intentAction = intent.getAction();
        // Both the action and the extra are required; otherwise the stored agreement status is
        // left unchanged.
        if (!INTENT_ACTION_USER_AGREEMENT_STATUS.equals(intentAction) || !intent.hasExtra(INTENT_EXTRA_USER_AGREEMENT_STATUS)) {
            return;
        }

        // The extra is known to exist, so false is used only when it holds a non-boolean value.
        SharedPreferencesUtils.setUserAgreementStatus(
                context,
                intent.getBooleanExtra(INTENT_EXTRA_USER_AGREEMENT_STATUS, false));

        // Unlike ForegroundServiceStatusReceiver, this receiver raises no volatile flag. The call
        // uses the same two arguments as that receiver does and as the package-update path does.
        CommonUtils.startOrStopServices(context, true, false);
    }
}
