/*
 * Runs after this app is updated on Android 10 and later. It stops MgrService, wipes stored
 * business data, reapplies the foreground-service default and then starts or stops services. The
 * wipe covers selected preferences, the local file directory, two databases and the debug log
 * file, so after an update only the preferences not touched here keep their old values.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.lanretix.android.cheis.data.TrafficBehaviorOperation;
import com.lanretix.android.cheis.sector.SectorOperation;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

/**
 * ACTION_MY_PACKAGE_REPLACEDブロードキャストメッセージを受けるための
 * ブロードキャストレシーバー
 * VersionUpがおこなわれた際の初期化処理を行う
 */
public class MyPackageReplacedReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "MyPackageReplacedReceiver";

    /**
     * Version Up 初期化処理
     *
     * @param context 引数で渡されるコンテキスト
     * @param intent  引数で渡されるIntent
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        // Android 10未満は実行しない
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }

        String intentAction = intent.getAction();
        if (!Intent.ACTION_MY_PACKAGE_REPLACED.equals(intentAction)) {
            // PackeageがReplacedされない
            return;
        }

        // MgrServiceを停止する
        context.stopService(new Intent(context, MgrService.class));

        // 業務データクリア処理
        clearData(context);

        // Same rule as at boot: unless an explicit status was stored through
        // ForegroundServiceStatusReceiver, the stored foreground-service status falls back to
        // false.
        if (!VolatilePreferences.getIsSetForegroundServiceStatus()) {
            SharedPreferencesUtils.setForegroundServiceStatus(context, false);
        }

        // startCheisあるいはstopCheisを実施
        CommonUtils.startOrStopServices(context, true, false);
    }

    /**
     * Deletion runs in this order: preferences, local files, the two databases, then the debug log
     * file. The closing log line is reached only if no step throws.
     */
    private void clearData(Context context) {
        Log.d(LOG_TAG, "clearData()");
        // 各種Preferenceの初期化
        SharedPreferencesUtils.setCheckerEnable(context, true);
        // The reboot alarm time is reset to -1L and the checker re-enabled before the update-only
        // preferences are cleared.
        SharedPreferencesUtils.setCheckerRebootAlarmTime(context, -1L);

        // アプリ更新時にのみ使うPreferenceをクリア
        SharedPreferencesUtils.clearPreferencesForAppUpdate(context);

        // Fileデータの削除
        FileUtils.removeAll(FileUtils.getLocalDir(context));

        // DBの削除
        new TrafficBehaviorOperation(context).deleteDatabase();
        new SectorOperation(context).deleteDatabase();

        // デバッグログファイルを削除
        FileUtils.removeLogDebugFile(context);
        Log.d(LOG_TAG, "clearData(): Done");
    }

}
