/*
 * Takes part in an ordered probe broadcast that elects one installed package as cheiser, and
 * handles the notice that names the winner. For the probe, each instance reads the best candidate
 * so far from the result extras and compares it with its own major version, catalog timestamp,
 * priority and package name. It overwrites the extras only if it ranks higher, so the final result
 * holds the overall winner. For the notice, it stores whether it won and then starts or stops
 * services.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class CheisReceiver extends BroadcastReceiver {
    private static final String LOG_TAG = "CheisReceiver";

    /**
     * Tie-break rank used in the probe, where a lower value wins once version and catalog
     * timestamp are equal. It defaults to 1000 and changes only through setCheisPriority on this
     * instance.
     */
    private int mCheisPriority = 1000;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(LOG_TAG, "onReceive(): " + intent);

        String action = intent.getAction();

        if ("com.lanretix.android.cheis.action.PROBE_CHEISER_CANDIDATE".equals(action)) {
            // getResultExtras(true) yields an empty bundle when none exists, and the defaults
            // below then make an instance with a major version above 0 take the first slot.
            Bundle bundle = getResultExtras(true);

            String pkgName = bundle.getString("package_name", "");
            int majorVersion = bundle.getInt("cheis_major_version", 0);
            long catalogLastModified = bundle.getLong("catalog_last_modified", 0);
            int priority = bundle.getInt("cheis_priority", Integer.MAX_VALUE);

            Log.d(LOG_TAG, "onReceive(): " + pkgName + ", Major version " + majorVersion +
                    ", Catalog Last Modified " + catalogLastModified + ", Priority " + priority);

            // An unavailable instance leaves the extras untouched, so the current candidate passes
            // on unchanged.
            if (!CommonUtils.isCheiserAvailable(context)) {
                // 動作しない場合は以降の処理を行わない
                return;
            }

            String cheiserPackageName = context.getPackageName();
            // 後続レシーバーに自パッケージ情報を渡す
            int myMajorVersion = InterCheisCommunication.getCheisMajorVersion(context);
            long myCatalogLastModified = SharedPreferencesUtils.getCatalogLastModified(context);
            // && binds tighter than ||, so the last term reads as priority lower, or priority
            // equal and name smaller. Example: the extras hold major 3 and catalog 100, and this
            // instance has 3 and 200, so the second term holds and the extras are replaced.
            if ((myMajorVersion > majorVersion) ||
                    (myMajorVersion == majorVersion && myCatalogLastModified > catalogLastModified) ||
                    (myMajorVersion == majorVersion && myCatalogLastModified == catalogLastModified && (
                            mCheisPriority < priority || mCheisPriority == priority &&
                                    cheiserPackageName.compareTo(pkgName) < 0))) {
                // メジャーバージョン、カタログ更新日時、優先度、パッケージ名の順で比較し、
                // 自パッケージが優先される場合は、自パッケージ情報で更新する
                Log.d(LOG_TAG, "onReceive(): Update bundle.");
                bundle.putString("package_name", cheiserPackageName);
                bundle.putInt("cheis_major_version", myMajorVersion);
                bundle.putLong("catalog_last_modified", myCatalogLastModified);
                bundle.putInt("cheis_priority", mCheisPriority);
                setResultExtras(bundle);
            }
        } else if ("com.lanretix.android.cheis.action.NOTIFY_CHEISER".equals(action)) {
            String cheiserPackageName = intent.getStringExtra("com.lanretix.android.cheis.extra.PACKAGE_NAME");
            Log.d(LOG_TAG, "onReceive(): " + cheiserPackageName);

            // A null extra never equals the package name, so it counts as not being cheiser.
            if (context.getPackageName().equals(cheiserPackageName)) {
                SharedPreferencesUtils.setCheisStatus(context, 1);
                DebugIntent.sendDebugMessageInternalBroadcast(context, "Become cheiser");
            } else {
                SharedPreferencesUtils.setCheisStatus(context, 0);
                DebugIntent.sendDebugMessageInternalBroadcast(context, "Become not cheiser");
            }

            CommonUtils.startOrStopServices(context, false, true);
        }
    }

    public void setCheisPriority(int cheisPriority) {
        this.mCheisPriority = cheisPriority;
    }
}
