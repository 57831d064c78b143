/*
 * Starts and stops TotalTrafficService as a foreground service through one shared instance.
 * Duplicate starts are guarded by the static startTotalTrafficService flag and by
 * TotalTrafficService.isStarting, and CheckerManager is told the foreground status on each start
 * and stop. On API 34 and above a start first passes canStartForegroundService, which checks
 * location permissions and GPS; when that fails, the service helper is started with 0 instead of a
 * foreground start. Stopping clears the flag, unregisters receivers and, if allowed and asked,
 * starts the service again.
 */
package jp.ne.wi2.psa.background.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ProcessLifecycleOwner;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.service.checker.CheckerManager;

/**
 * フォアグラウンドサービスを管理する。
 *
 */
public class ForegroundServiceManager {
    private static final String LOG_TAG = ForegroundServiceManager.class.getSimpleName();

    private static final ForegroundServiceManager instance = new ForegroundServiceManager();

    public static ForegroundServiceManager getInstance() {
        return instance;
    }

    /**
     * Created lazily by getTotalTrafficServiceInstance and set back to null by
     * clearTotalTrafficServiceInstance, so after a clear the next use gets a new object.
     */
    private TotalTrafficService totalTrafficService = null;

    /**
     * When true, a start request only reports foreground status to CheckerManager again and
     * returns; stopTotalTrafficService sets it back to false.
     */
    public static boolean startTotalTrafficService = false;

    private TotalTrafficService getTotalTrafficServiceInstance() {
        if (this.totalTrafficService == null) {
            this.totalTrafficService = new TotalTrafficService();
        }
        return this.totalTrafficService;
    }

    private void clearTotalTrafficServiceInstance() {
        if (this.totalTrafficService == null) {
            return;
        }
        this.totalTrafficService = null;
    }

    /**
     * Synchronized, so two callers cannot both pass the isStarting check and start the service
     * twice from this method.
     */
    public synchronized void startTotalTrafficService(Context context, boolean isAppLaunch) {
        Log.d(LOG_TAG, "startTotalTrafficService : サービス起動開始");
        if (startTotalTrafficService) {
            Log.d(LOG_TAG, "startTotalTrafficService : サービス起動済");
            //重複起動防止
            CheckerManager.getInstance().setForegroundServiceStatus(true);
            //既にフォアグランドサービス起動済み
            return;
        }

        if (Build.VERSION.SDK_INT >= 34) {
            // On API 34 and above any existing helper is stopped and dropped before the permission
            // check, so the fallback start below runs on a fresh instance.
            getTotalTrafficServiceInstance().stopTrafficServie(context);
            clearTotalTrafficServiceInstance();

            if (!canStartForegroundService(context, isAppLaunch)) {
                /*
                 * 起動条件を満たさない場合
                 */
                Log.d(LOG_TAG, "startTotalTrafficService : サービス起動不可");
                getTotalTrafficServiceInstance().startTrafficeService(context, 0);
                return;
            }
        }

        if (TotalTrafficService.isStarting) {
            Log.d(LOG_TAG, "startTotalTrafficService : FGS起動中...");
            return;
        }

        // isStarting is raised before startForegroundService, so a second call arriving meanwhile
        // returns at the check above.
        TotalTrafficService.isStarting = true;
        context.startForegroundService(new Intent(PSAApp.getContext(), TotalTrafficService.class));
        CheckerManager.getInstance().setForegroundServiceStatus(true);
    }

    public void stopTotalTrafficService(Context context) {
        stopTotalTrafficService(context, true);
    }

    /**
     * The restart check treats the call as an app launch, so on API 34 and above only foreground
     * location permission is needed. On API 33 with restart false, the flag is cleared, receivers
     * are unregistered, status is set false, and the method returns before restarting.
     */
    public void stopTotalTrafficService(Context context, boolean restart) {
        Log.d(LOG_TAG, "stopTotalTrafficService : サービス停止");
        startTotalTrafficService = false;
        ReceiverRegistService.getInstance().unregisterReceiver();
        CheckerManager.getInstance().setForegroundServiceStatus(false);

        if (!canStartForegroundService(context, true)) {
            getTotalTrafficServiceInstance().stopTrafficServie(context);
            clearTotalTrafficServiceInstance();
            return;
        }

        if (!restart) {
            // 再起動しない場合はここで処理を終了する
            return;
        }
        // This restart path sets neither isStarting nor the CheckerManager status back to true.
        context.startForegroundService(new Intent(PSAApp.getContext(), TotalTrafficService.class));
    }

    /**
     * Checks run in order: below API 34 always true; no location permission gives false; at app
     * launch that permission is enough; otherwise background location permission and GPS must both
     * be on.
     */
    public boolean canStartForegroundService(Context context, boolean isAppLaunch) {
        if (Build.VERSION.SDK_INT < 34) {
            // Android 14未満
            return true;
        }

        // 位置情報の権限をチェックする
        if (!PermissionUtil.checkLocationPermissions(context)) {
            Log.d(LOG_TAG, "canStartForegroundService : 位置情報権限なし");
            return false;
        }

        if (isAppLaunch) {
            // アプリ起動中は位置情報の権限のみチェックする
            Log.d(LOG_TAG, "canStartForegroundService : アプリ起動 位置情報OK");
            return true;
        }

        // アプリ起動中でない場合はバックグラウンド位置情報権限とGPSが必須条件となる
        if (!PermissionUtil.checkBackgroundLocationPermissions(context)) {
            Log.d(LOG_TAG, "canStartForegroundService : バックグラウンド位置情報権限なし");
            return false;
        }

        if (!DeviceUtil.isGpsEnabled()) {
            Log.d(LOG_TAG, "canStartForegroundService : 位置情報(GPS)スイッチOFF");
            return false;
        }

        Log.d(LOG_TAG, "canStartForegroundService : 端末再起動 位置情報OK");
        return true;
    }

    /**
     * True when the process lifecycle is STARTED or RESUMED, meaning at least one of the app's
     * activities is visible.
     */
    public static boolean isAppInForeground() {
        return ProcessLifecycleOwner.get()
                .getLifecycle()
                .getCurrentState()
                .isAtLeast(Lifecycle.State.STARTED);
    }
}
