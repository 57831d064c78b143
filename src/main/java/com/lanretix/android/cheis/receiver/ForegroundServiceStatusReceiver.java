/*
 * Stores an explicit foreground-service on/off value sent by broadcast, marks it as explicitly
 * set, and then starts or stops services to match.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

/**
 * ブロードキャストメッセージ，ACTION_FOREGROUND_SERVICE_STATUSを受けるための
 * ブロードキャストレシーバー
 * ForegroundServiceの有効／無効を、本Receiver経由で制御する
 */
public class ForegroundServiceStatusReceiver extends BroadcastReceiver {
    public static final String INTENT_ACTION_FOREGROUND_SERVICE_STATUS = "com.lanretix.android.cheis.action.FOREGROUND_SERVICE_STATUS";
    public static final String INTENT_EXTRA_FOREGROUND_SERVICE_STATUS = "com.lanretix.android.cheis.extra.FOREGROUND_SERVICE_STATUS";

    private static final String LOG_TAG = "ForegroundServiceStatusReceiver";

    /**
     * ForegroundServiceステータス受信
     *
     * @param context 引数で渡されるコンテキスト
     * @param intent  引数で渡されるIntent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        String intentAction = intent.getAction();
        // Both the action and the extra must be present. Otherwise nothing is stored and the flag
        // stays as it was.
        if (!INTENT_ACTION_FOREGROUND_SERVICE_STATUS.equals(intentAction) || !intent.hasExtra(INTENT_EXTRA_FOREGROUND_SERVICE_STATUS)) {
            return;
        }

        // The extra's presence is checked above, so the false default applies only when it holds a
        // non-boolean value.
        SharedPreferencesUtils.setForegroundServiceStatus(
                context,
                intent.getBooleanExtra(INTENT_EXTRA_FOREGROUND_SERVICE_STATUS, false));

        // Once this flag is raised, the boot and package-replaced receivers no longer reset the
        // stored status to false.
        VolatilePreferences.setIsSetForegroundServiceStatus(true);

        CommonUtils.startOrStopServices(context, true, false);
    }
}
