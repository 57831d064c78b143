/*
 * Sends broadcasts to this app or to other packages, and starts or stops KlopService.
 * sendActionCommunicate is the path IfUtil uses: it addresses the Receiver class inside the target
 * package explicitly. sendToServiceIntent reports the resulting service state through DebugIntent.
 */
package com.lanretix.android.klop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentUtil {

    private static final String TAG = "IntentUtil";

    /**
     * setPackage limits delivery to that package; a null uri leaves the intent without data.
     */
    static void sendIntent(Context context, String package_name, String action, Uri uri) {
        Intent intent = new Intent(action);
        intent.setPackage(package_name);
        if (uri != null) {
            intent.setData(uri);
        }

        sendIntent(context, intent);
    }

    static void sendIntent(Context context, Intent intent) {
        Log.v(TAG, "sendIntent()");
        if (intent == null) {
            Log.d(TAG, "intent == null");
            return;
        }
        context.sendBroadcast(intent);
    }

    static void sendActionCommunicate(Context context, String package_name, Uri.Builder uri_builder) {
        Log.v(TAG, "sendActionCommunicate()");

        Intent intent = new Intent("com.lanretix.android.klop.ACTION_COMMUNICATE");

        // The component is the target package combined with the fully qualified name of this
        // library's Receiver class.
        ComponentName cn = new ComponentName(package_name,
                Receiver.class.getName());
        intent.setComponent(cn);

        if (uri_builder != null) {
            intent.setData(uri_builder.build());
        }

        context.sendBroadcast(intent);
    }

    static void sendToServiceIntent(Context context, String action) {
        Log.v(TAG, "sendToServiceIntent() action=" + action);
        Intent intent = new Intent(context, KlopService.class);
        intent.setAction(action);

        // サービスを停止/開始。
        try {
            // Any action other than the stop action starts the service. The reported state is 0
            // after stopping and 1 after a start call.
            if ("com.lanretix.android.klop.ACTION_STOP_SERVICE".equals(action)) {
                context.stopService(intent);
                DebugIntent.sendServiceStateBroadcast(context, 0);
            } else {
                context.startService(intent);
                DebugIntent.sendServiceStateBroadcast(context, 1);
            }
        } catch (IllegalStateException e) {
            // 起動失敗時は停止状態として通知する
            Log.w(TAG, "サービス起動に失敗したので何もしない");
            // startService can throw IllegalStateException, for example when background starts are
            // not allowed; such a failure is reported as state 0.
            DebugIntent.sendServiceStateBroadcast(context, 0);
        }
    }

    static boolean shouldStartForegroundService(Context context) {
        return !PackageManagerUtil.isLunchPH2(context);
    }

    static void sendForegroundServiceState(Context context, String action) {
        Log.d(TAG, "sendForegroundServiceState");
        Log.d(TAG, "action =" + action);
        Intent intent = new Intent();
        // Delivery is limited to this app's own package.
        intent.setPackage(context.getPackageName());
        intent.setAction(action);
        context.sendBroadcast(intent);
    }
}
