/*
 * Carries an intent into a WorkManager job so it is processed away from the thread that received
 * it. setWork flattens the intent's action, data URI and component into the work's input Data;
 * doWork rebuilds an intent from those four strings and dispatches it by action to the
 * communicate, package-change, alarm or send-location handling. Extras of the original intent are
 * not copied, so the handlers see only action, URI and component. The send-location branch keeps
 * the worker running until Core sets mListenerReceiveFlag or about 60 seconds pass.
 */
package com.lanretix.android.klop;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class KlopWork extends Worker {
    private static final String TAG = "KlopWork";
    private Context mContext;

    static final String ACTION_SEND_LOCATION = "com.lanretix.android.klop.ACTION_SEND_LOCATION";

    public KlopWork(@NonNull Context context,
                    @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        Log.i(TAG, "super()");
        mContext = context;
    }

    /**
     * Poll interval in milliseconds; with SLEEP_MAX_COUNT of 60 the wait is bounded at about 60 ×
     * 1000 ms = 60 s.
     */
    private final int SLEEP_ONE_TIME = 1000;
    private final int SLEEP_MAX_COUNT = 60; //60seconds
    @NonNull
    @Override
    public Result doWork() {
        Log.i(TAG, "doWork()");
        // Receiver.init runs at the start of every job, before any handler uses Core or the
        // bridge.
        Receiver.init(getApplicationContext());

        String action = getInputData().getString("ACTION");
        String uriString = getInputData().getString("URI");
        String componentPkg = getInputData().getString("COMPONENT_PKG");
        String componentCls = getInputData().getString("COMPONENT_CLS");

        // setWork stores an empty string for a missing URI, so only a missing ACTION or URI key
        // fails here; an empty URI still passes.
        if ((action == null) || (uriString == null)) {
            return Result.failure();
        }
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent();
        intent.setAction(action);
        intent.setData(uri);
        // The component is restored only when both halves were stored, matching setWork, which
        // leaves both null when the intent had none.
        if ((componentPkg != null) && (componentCls != null)) {
            ComponentName component = new ComponentName(
                    componentPkg, componentCls);
            intent.setComponent(component);
        }

        Log.i(TAG, "doWork() " + action);
        Log.i(TAG, "doWork() " + uri);
        Log.i(TAG, "doWork() " + intent);

        if (KlopService.ACTION_COMMUNICATE.equals(action)) {
            ctrlCommunicate(intent);
            return Result.success();
        } else if ("android.intent.action.PACKAGE_CHANGED".equals(action)
                || "android.intent.action.PACKAGE_DATA_CLEARED".equals(action)
                || "android.intent.action.PACKAGE_REMOVED".equals(action)) {
            ctrlPackageStateChange(intent);
            return Result.success();
        } else if (KlopService.ACTION_ALARM.equals(action)) {
            ctrlTracking(intent);
            return Result.success();
        } else if (ACTION_SEND_LOCATION.equals(action)) {
            Core core = Core.getInstance();
            core.sendLocation(mContext, 3);
            try {
                // The flag is tested before each sleep, so the loop ends at once if it is already
                // set and otherwise after at most 60 sleeps. An interrupted sleep is logged and
                // the work still reports success, as it also does when the flag never turns true.
                for (int i = 0; i < SLEEP_MAX_COUNT; i++) {
                    if(core.mListenerReceiveFlag) {
                        break;
                    }
                    Thread.sleep(SLEEP_ONE_TIME);
                }
            } catch (Exception e) {
                Log.d(TAG, "doWork() Err:" + e);
            }
            return Result.success();
        } else {
            // Unhandled actions end the work as failed rather than being retried.
            return Result.failure();
        }

    }

    /**
     * Builds a one-time request with no constraints and enqueues it; each call adds a separate
     * job, even for identical intents.
     */
    public static void setWork(Context context, Intent intent) {
        WorkManager workManager =
                WorkManager.getInstance(context);
        OneTimeWorkRequest uploadWorkRequest;

        Uri uri = intent.getData();
        ComponentName component = intent.getComponent();
        String componentPkg = null;
        String componentCls = null;
        if (component != null) {
            componentPkg = component.getPackageName();
            componentCls = component.getClassName();
        }
        String uriString = "";
        if (uri != null) {
            uriString = uri.toString();
        }
        Log.i(TAG, "setWork() " + intent.getAction());
        Log.i(TAG, "setWork() " + uri);
        Log.i(TAG, "setWork() " + intent);

        uploadWorkRequest = new OneTimeWorkRequest.Builder(KlopWork.class)
                .setInputData(new Data.Builder()
                        .putString("ACTION", intent.getAction())
                        .putString("URI", uriString)
                        .putString("COMPONENT_PKG", componentPkg)
                        .putString("COMPONENT_CLS", componentCls)
                        .build())
                .build();

        workManager.enqueue(uploadWorkRequest);
    }

    private void ctrlCommunicate(Intent intent) {
        Uri uri = intent.getData();
        Log.v(TAG, "ctrlCommunicate() uri=" + uri);
        if ((uri == null) || (uri.getPath() == null)) {
            Log.d(TAG, "uri == null || uri.getPath() == null");
            return;

        } else if (uri.getPath().contains("/" + KlopService.PATH_IF)) {
            // Reached when the path contains "/interface", which every LibBridgeBase path also
            // does, for example /interface_complete_auth_client.
            if (PackageManagerUtil.isLunchPH2(mContext)) {
                LibBridgeBase.getInstance(mContext).processEvent(mContext, intent);
            } else {
                ProcessingEventBase.getInstance(mContext).processEvent(intent);
            }
        } else {
            Log.d(TAG, "知らないパス path=" + uri.getPath());
        }
    }

    /**
     * パッケージの状態（インストール・アンインストールなど）に変更があった際の処理
     */
    private void ctrlPackageStateChange(Intent intent) {
        Log.v(TAG, "ctrlPackageStateChange()");
        if (PackageManagerUtil.isLunchPH2(mContext)) {
            LibBridgeBase.getInstance(mContext).processEvent(mContext, intent);
        } else {
            ProcessingEventBase.getInstance(mContext).processEvent(intent);
        }
    }

    /**
     * 測位完了(測位結果受信)および測位失敗時に各処理を行う。
     */
    private void ctrlTracking(Intent intent) {
        Log.v(TAG, "ctrlTracking()");
        // Passes true, where KlopService passes false for the same Core call.
        Core.getInstance().ctrlTracking(mContext, intent, true);
    }
}
