/*
 * Starts the app's background Wi-Fi handling, either for any broadcast it receives or from app
 * startup through startServices. Calls that are not app startup save the current total and mobile
 * traffic counters to preferences and schedule a local push reminder. App startup stops that
 * reminder instead. Each call then registers or unregisters the suggestion and scan-result
 * receivers, depending on the device and FringeSettings, and starts the traffic foreground
 * service. timerCount, pushTimer and isAppStartFlg are static and shared across calls and timer
 * threads.
 */
package jp.ne.wi2.psa.background.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.service.ForegroundServiceManager;
import jp.ne.wi2.psa.background.service.ReceiverRegistService;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DateUtil;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.NotificationUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ResourceUtil;

public class BootBroadcastReceiver extends BroadcastReceiver {
    private static String LOG_TAG = "BootBroadcastReceiver";
    /**
     * How many reminders the current cycle has sent; sendLocalPush refuses once it is past 3.
     */
    private static int timerCount;
    private static Timer pushTimer;
    /**
     * Set to true by the first app-start call and never reset here; pending pushes check it just
     * before sending.
     */
    private static boolean isAppStartFlg;

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        return super.peekService(myContext, service);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        startServices(context, false);
    }

    public static void startServices(final Context context, final boolean isApplicationStart) {
        if (!ResourceUtil.getBoolean(R.bool.debug_wifi_receiver_start)) {
            return;
        }

        // OR-ing keeps the flag true after an app start, even when later broadcast calls pass
        // false.
        isAppStartFlg = isAppStartFlg || isApplicationStart;

        // With an empty account user id nothing below runs: no traffic snapshot, no reminder, no
        // receivers and no service. The id must not be null.
        if (MyStatus.getInstance().getAccountUserId().isEmpty()) {
            return;
        }

        //トラフィック情報を設定
        if (!isApplicationStart) {
            // Saves the combined received and sent byte counts, for all interfaces and for mobile
            // only, as of this broadcast.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            long totalBytes = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            long mobileBytes = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            editor.putLong("BEFORE_TOTAL_BYTES", totalBytes);
            editor.putLong("BEFORE_MOBILE_BYTES", mobileBytes);
            editor.apply();

            //アプリ起動時以外はタイマーでプッシュを表示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    setLocalPushTimer();
                }
            });
        } else {
            //アプリ起動時にローカルプッシュタイマ停止
            stopLocalPushTimer();
        }

        Log.d(LOG_TAG, "onReceive start | application Start = " + isApplicationStart);

        // On ignored manufacturers, or when FringeSettings is not in use, all three receivers are
        // removed. Otherwise they are registered only while the scan-result receiver is not yet
        // registered, so repeated calls do not register them twice.
        if (DeviceUtil.isIgnoringSuggestionManufacturer() || !FringeSettings.useFringeSettings()) {
            //suggestion のレシーバー解除
            ReceiverRegistService.getInstance().unregisterSuggestionReceiver();
            ReceiverRegistService.getInstance().unregisterWifiScanResultReceiver();
            ReceiverRegistService.getInstance().unregisterWifiScanResultSuggestionReceiver();
        } else if (!ReceiverRegistService.getInstance().isRegisterWifiScanResultReceiver()) {
            ReceiverRegistService.getInstance().registerSuggestionReceiver();
            ReceiverRegistService.getInstance().registerWifiScanResultReceiver();
            ReceiverRegistService.getInstance().registerWifiScanResultSuggestionReceiver();
        }

        ForegroundServiceManager.getInstance().startTotalTrafficService(PSAApp.getContext(), isApplicationStart);
    }

    private static void setLocalPushTimer() {
        // Reminders apply only on API 30 and above.
        if (Build.VERSION.SDK_INT < 30) {
            return;
        }
        // Cancel any earlier timer so at most one reminder timer is active.
        stopLocalPushTimer();

        // Sends the first reminder (after 3 s) and decides whether to schedule more. timerCount
        // here still holds the last cycle's value (0 at process start), so a cycle that ended past
        // 3 blocks a new one.
        if (!sendLocalPush()) {
            return;
        }

        long sTime = Calendar.getInstance().getTimeInMillis();
        // First run after the delay to the time from DateUtil.getNextMs(12, 0), then every 24
        // hours (86,400,000 ms); for example, a diffTime of 3,600,000 logs 60 minutes.
        long eTime = DateUtil.getNextMs(12, 0);
        long diffTime = eTime - sTime;
        Log.d(LOG_TAG, "時間(分)　" + diffTime / 1000 / 60);

        // 1 counts the reminder just sent. Each run increments first, so runs at 2 and 3 send and
        // the run reaching 4 stops the timer: three reminders in all.
        timerCount = 1;
        pushTimer = new Timer();
        pushTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                //タイマーより呼び出し
                try {
                    timerCount++;
                    if (!sendLocalPush()) {
                        // Stops this task and the whole timer once sendLocalPush declines.
                        cancel();
                        stopLocalPushTimer();
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "handler post error. " + e.getMessage());
                }
            }
        }, diffTime, 1000 * 60 * 60 * 24);
    }

    private static void stopLocalPushTimer() {
        if (pushTimer != null) {
            pushTimer.cancel();
            pushTimer.purge();
            pushTimer = null;
        }
    }

    private static boolean sendLocalPush() {
        //タイマー実行回数が3回を超える場合停止
        if (timerCount > 3) {
            return false;
        }
        // With background location granted and accurate, no reminder is sent below API 34, or on
        // 34 and above when GPS is on; without those permissions a reminder is always sent.
        if (PermissionUtil.checkBackgroundLocationPermissions(PSAApp.getContext())
                && PermissionUtil.isAccuracyLocation(PSAApp.getContext())) {
            if (Build.VERSION.SDK_INT < 34) {
                return false;
            } else if (DeviceUtil.isGpsEnabled()) {
                //GPS設定あり＆OSアップデータ適用済の場合は停止
                return false;
            }
        }

        //ローカルプッシュメール送信実行 (アプリが起動されたら停止)
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isAppStartFlg) {
                        Log.d(LOG_TAG, "sendBootLocalPush :停止");
                    } else {
                        Log.d(LOG_TAG, "sendBootLocalPush :送信");
                        NotificationUtil.sendBootLocalPush();
                    }
                } catch (Exception e) {
                    Log.d(LOG_TAG, "sendBootLocalPush error. " + e.getMessage());
                } finally {
                    // Cancelling in finally ends this single-use timer's thread whether the push
                    // ran, was skipped or threw.
                    timer.cancel();
                }
            }
        }, 3000);

        return true;
    }

}
