/*
 * Receives the final result of the candidate probe, records whether this package won, and forwards
 * the winner's package name and major version to the other instances.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class CheiserCandidateResultReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "CheiserCandidateResultReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        String action = intent.getAction();

        if ("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE".equals(action)) {
            // 候補探索の最終結果を取得する
            Bundle bundle = getResultExtras(true);

            // These defaults match CheisReceiver's. If no instance filled the extras, the name is
            // empty and never matches this package, so the status becomes 0 and an empty name with
            // version 0 is forwarded.
            String pkgName = bundle.getString("package_name", "");
            int majorVersion = bundle.getInt("cheis_major_version", 0);
            int priority = bundle.getInt("cheis_priority", Integer.MAX_VALUE);

            Log.d(LOG_TAG, "onReceive(): " + pkgName + ", Major version " + majorVersion +
                    ", Priority " + priority);

            String packageName = context.getPackageName();

            if (pkgName.equals(packageName)) {
                // 自分がcheiserの場合
                SharedPreferencesUtils.setCheisStatus(context, 1);
            } else {
                // 自分がcheiserでない場合
                SharedPreferencesUtils.setCheisStatus(context, 0);
            }

            // cheiserパッケージ名とバージョンを各インスタンスに伝搬する
            InterCheisCommunication.sendNotifyCheiserBroadcast(context, pkgName, majorVersion);
        }
    }
}
