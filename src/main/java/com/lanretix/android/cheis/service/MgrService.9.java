package com.lanretix.android.cheis.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.telephony.TelephonyManager;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import java.util.Date;

/**
 * Android service that creates the encrypted radio logs, tracks the service state and schedules
 * restart and restrict-span alarms. The state and the active log type are static, so they are
 * shared by every instance in the process and outlive a recreated service.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
        MgrServiceReceiver.FmsEventListener {

    // サービスの状態を管理
    private static int mState = -1;

    // 現在のログタイプ
    private static int m_activeLogType = 1000;

    // ログ書き込みロックオブジェクト
    public static final Object mSharedLogSaveLockObject = new Object();

    // カタログクラス
    private CatalogParameter mCatalogParam = new CatalogParameter();

    // ローミング情報
    private boolean mRoaming = false;

    // AlarmManager
    private final AlarmSendLog mSendAlarm = new AlarmSendLog();

    // カタログダウンロード
    private CatalogDownload mCatalogDownload;

    private boolean mDisabledStartLogCatalogVersion;

    private boolean mDisabledStartLogGPSLocation;

    boolean m_running;

    private MgrSendLog m_MgrSendLog;

    boolean mIsSendlogAborted = false;

    public static class WiFiLogInfo {
        public Intent intent;
        public long curTime;
        public String curTimeStr;
    }

    /**
     * Synchronized on the instance, so two calls on the same service never build or count logs at
     * the same time. The type is checked before anything is written, and an unlisted type returns
     * NG_OTHERS without creating a file.
     */
    public synchronized StopLogResult createAllComList(
            LocationData locationData,
            CMLogData cmLogData,
            WiFiLogInfo wiFiInfo,
            int logType) {
        Log.d("MgrService", "createAllComList(): 無線ログ暗号化開始契機");
        Log.d("MgrService", "@@@ ログ生成開始");

        // コンテキストを取得
        Context context = getApplicationContext();

        // 無線ログの保持限度をチェック
        if (logType == 0
                || logType == 1
                || logType == 9
                || logType == 17
                || logType == 18) {
            // These types are counted under the current active log type, not under logType. When
            // the limit is reached, the oldest data record is removed and the log is still
            // written. The call only fails if that removal fails.
            if (!LogFileUtil.checkLogCount(context, m_activeLogType, mCatalogParam.paramLogKeepCount)) {
                if (!removeOldDataFile(context)) {
                    Log.d("MgrService", "createAllComList(): reach max");
                    return StopLogResult.NG_LOG_REMOVE_ERROR;
                }
            }
        } else if (logType == 5) {
            // Wi-Fi connect and disconnect logs have their own limits and never evict older files.
            // Once a limit is reached, the new log is rejected.
            if (!LogFileUtil.checkLogCount(context, 5, mCatalogParam.paramLogKeepWifiConnectCount)) {
                Log.d("MgrService", "createAllComList(): wifi connect log reach max");
                return StopLogResult.NG_REACHED_MAX;
            }
        } else if (logType == 6) {
            if (!LogFileUtil.checkLogCount(context, 6, mCatalogParam.paramLogKeepWifiDisconnectCount)) {
                Log.d("MgrService", "createAllComList(): wifi disconnect log reach max");
                return StopLogResult.NG_REACHED_MAX;
            }
        } else if (logType == 11) {
            if (!LogFileUtil.checkLogCount(context, 11, mCatalogParam.paramLogKeepCount)) {
                Log.d("MgrService", "createAllComList():sharedLog reach max");
                return StopLogResult.NG_REACHED_MAX;
            }
        } else if (logType == 12) {
            if (!LogFileUtil.checkLogCount(context, 12, mCatalogParam.paramLogKeepCount)) {
                if (!removeOldDataFile(context)) {
                    Log.d("MgrService", "createAllComList(): failed removeOldDataFile");
                    return StopLogResult.NG_LOG_REMOVE_ERROR;
                }
            }
        } else if (logType == 19) {
            if (!LogFileUtil.checkLogCount(context, 19, mCatalogParam.paramLogKeepCount)) {
                Log.d("MgrService", "createAllComList():sharedLog reach max");
                return StopLogResult.NG_REACHED_MAX;
            }
        } else {
            Log.d("MgrService", "createAllComList(): log type invalid");
            return StopLogResult.NG_OTHERS;
        }

        // ログファイルを作成
        LogFileUtil logUtil = new LogFileUtil(context, logType, mCatalogParam);
        // Wi-Fi logs are written without the shared lock. Only type 11 below takes it.
        if (isLogTypeWiFi(logType)) {
            // 無線(WiFi)ログを生成
            StringBuffer csv = logUtil.createWifiLog(cmLogData, wiFiInfo);

            // ファイル名を設定
            String fileName = logUtil.getFileName("wifi");

            // ファイルを暗号化
            if (!FileUtils.createEncryptData(context, csv,
                    FileUtils.getLocalDir(context) + "/" + fileName, fileName)) {
                Log.d("MgrService", "createAllComList(): wifi encrypt is failed");
                return StopLogResult.NG_SAVE_ERROR;
            }

        } else {
            // CheckerLogを生成
            StringBuffer csv = logUtil.createCheckerLog(locationData, cmLogData, wiFiInfo);

            // ファイル名を設定
            String fileName = logUtil.getFileName("commList-data");

            // ファイルパスを設定
            String filePath = FileUtils.getLocalDir(context) + "/" + fileName;

            // Type 11 writes under the static public lock, so any other code holding
            // mSharedLogSaveLockObject cannot overlap with this write.
            if (logType == 11) {
                // ログファイルの共有
                synchronized (mSharedLogSaveLockObject) {
                    // ファイルを暗号化
                    if (!FileUtils.createEncryptData(context, csv, filePath, fileName)) {
                        Log.d("MgrService", "createAllComList(): Shared Log encrypt is failed");
                        return StopLogResult.NG_SAVE_ERROR;
                    }
                }
            } else {
                // ファイルを暗号化
                if (!FileUtils.createEncryptData(context, csv, filePath, fileName)) {
                    Log.d("MgrService", "createAllComList(): encrypt is failed");
                    return StopLogResult.NG_SAVE_ERROR;
                }
            }
        }
        // If the count cannot be saved, the whole local log directory and all counts are wiped,
        // including the file just written. This keeps files and counts from disagreeing.
        if (!logUtil.setLogCount()) {
            initializeData(context);
            Log.d("MgrService", "createAllComList(): setCount is failed");
            return StopLogResult.NG_OTHERS;
        }

        Log.d("MgrService", "createAllComList(): Log keep=" + LogFileUtil.existsKeepLogCount(context));

        // デバッグ用
        if (AppOption.isDebug()) {
            Log.d("MgrService", "-端末内の無線ログ保持件数-データ通信、音声通話、自動通信測定、他アプリ測位ログ、圏外ログ = " + SharedPreferencesUtils.getLogCount(context, "log_count_data"));
            Log.d("MgrService", "-端末内の無線ログ保持件数-Wi-Fi接続/切断 = " + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_intent"));
            Log.d("MgrService", "-端末内の無線ログ保持件数-Wi-Fi体感 = " + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_quality"));
        }

        Log.d("MgrService", "無線ログ暗号化終了契機");
        Log.d("MgrService", "@@@ ログ生成完了");
        return StopLogResult.OK;
    }

    // データ破棄
    public static void initializeDataAndStopService(Context context) {
        Log.d("MgrService", "start - initializeDataAndStopService()");
        // データ破棄
        initializeData(context);
        // アプリ停止
        Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
        intent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(context, intent);
        Log.d("MgrService", "end - initializeDataAndStopService()");
    }

    // サービス停止（Cheiser MVNO用）
    private void stopServiceMvno(boolean catalogExists) {
        Log.d("MgrService", "start - stopServiceMvno(boolean)");
        removeMvnoDataFile(getApplicationContext());
        // The send-log alarm is set before the other alarms are cancelled. A failure is only
        // logged and the shutdown continues.
        if (!mSendAlarm.setAlarm(this, mCatalogParam, catalogExists)) {
            Log.d("MgrService", "setAlarm faile setAlarm stopServiceMvno(boolean)");
        }
        Context context = getApplicationContext();
        // 自動計測のアラームキャンセル
        AlarmAutoLog.cancelAutoLogAlarm(context);
        // NR到達ブーストログのアラームキャンセル
        AlarmNrBoostLog.cancelNrBoostLogAlarm(context);
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        changeState(4);
        Log.d("MgrService", "end - stopServiceMvno(boolean)");
    }

    // データファイルを削除（Cheiser MVNO用）
    private void removeMvnoDataFile(Context context) {
        Log.d("MgrService", "start - removeMvnoDataFile(Context))");
        // MVNOプロパティ破棄
        SharedPreferencesUtils.clearPreferenceMvnoImsi(context);
        // ログファイル削除
        FileUtils.removeWiFiLogs(context);
        FileUtils.removeAllComLogs(context);
        // ローカル送信待ちファイルを削除
        FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));
        Log.d("MgrService", "end2 - removeMvnoDataFile(Context))");
    }

    // データ削除（Checker Data Saver用）
    private static void removeDataSaverFile(Context context) {
        Log.d("MgrService", "start - removeDataSaverFile(Context)");
        // 全アラームを停止
        AlarmUtils.stopAllAlarms(context);
        // All alarms are cancelled first. Afterwards exactly one is set again, chosen by whether
        // the checker is enabled.
        boolean checkerEnable = SharedPreferencesUtils.getCheckerEnable(context);
        long rebootEndAlarm = 0;
        if (checkerEnable == false) {
            // The reboot alarm time is read before the cleanup and written back after it, so the
            // reboot alarm at setRebootAlarm is rescheduled from the same saved time.
            rebootEndAlarm = SharedPreferencesUtils.getCheckerRebootAlarmTime(context);
        }
        // MVNOプロパティ破棄
        SharedPreferencesUtils.clearPreferenceMvnoImsi(context);
        // ログファイル削除
        FileUtils.removeWiFiLogs(context);
        FileUtils.removeAllComLogs(context);
        // ローカル送信待ちファイルを削除
        FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
        if (checkerEnable == false) {
            SharedPreferencesUtils.setCheckerRebootAlarmTime(context, rebootEndAlarm);
            // 自動再起動アラームの再設定
            if (!AlarmRebootChecker.setRebootAlarm(context)) {
                Log.d("MgrService", "setAlarm faile setAlarm removeDataSaverFile(Context)");
            }

        } else {
            // ログ削除後にSEND_LOGのアラームをセットしておく
            if (!new AlarmSendLog().setAlarm(context, new CatalogParameter(), false)) {
                Log.d("MgrService", "setAlarm faile setAlarm removeDataSaverFile(Context)");
            }
        }
        Log.d("MgrService", "end - removeDataSaverFile(Context)");
    }

    // サービス停止（Checker Data Saver用）
    public static void stopServiceDataSaver(Context context) {
        Log.d("MgrService", "start - stopServiceDataSaver(Context)");
        // データ削除
        removeDataSaverFile(context);
        SystemServices.stopService(context);
        Log.d("MgrService", "end - stopServiceDataSaver(Context)");
    }

    // Cheiser以外のデータ削除
    private void removeDataWhenNotCheiser(Context context) {
        Log.d("MgrService", "removeDataWhenNotCheiser()");
        FileUtils.removeWiFiLogs(context);
        FileUtils.removeAllComLogs(context);
        FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
    }

    // Checker OFF時のデータ削除
    private void removeCheckerOff(Context context) {
        Log.d("MgrService", "removeCheckerOff()");
        // プロパティ破棄
        SharedPreferencesUtils.clearPreferenceCheckerOff(context);
        // ログファイル削除
        FileUtils.removeWiFiLogs(context);
        FileUtils.removeAllComLogs(context);
        // ローカル送信待ちファイルを削除
        FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));
    }

    /**
     * 一番古い暗号化ログファイルを削除
     */
    private boolean removeOldDataFile(Context context) {
        // Evicts one record from the data log. It returns false when the saved count is zero or
        // below, or when the count cannot be saved. The caller then reports NG_LOG_REMOVE_ERROR.
        // The count used is always log_count_data, whatever type triggered the call.
        Log.d("MgrService", "start - removeOldDataFile(Context))");
        int logCount = 0;
        String logDir = FileUtils.getLocalDir(context);

        // 暗号化ログファイルの保持件数を取得
        logCount = SharedPreferencesUtils.getLogCount(context, "log_count_data");
        if (logCount <= 0) {
            Log.d("MgrService", "end not found log file - removeOldDataFile(Context)) logCount = " + logCount);
            return false;
        }
        // The count is lowered and saved before the record is removed. If the removal then fails,
        // the directory and all counts are cleared, so a count one too low never remains.
        logCount--;
        // SharedPreferencesの値を更新
        if (!SharedPreferencesUtils.setLogCount(context, "log_count_data", logCount)) {
            Log.d("MgrService", "end2 - removeOldDataFile(Context))");
            return false;
        }

        // 一番古い暗号化ログを削除し、失敗時は全て破棄
        if (FileUtils.removeRecord(context, logDir + "/commList-data.csv") != 0) {
            FileUtils.removeAll(logDir);
            LogFileUtil.clearLogCount(context);
            Log.d("MgrService", "end3 - removeOldDataFile(Context))");
            return false;
        }
        Log.d("MgrService", "end1 - removeOldDataFile(Context))");
        return true;
    }

    public static void initializeData(Context context) {
        String dir = FileUtils.getLocalDir(context);
        FileUtils.removeAll(dir);
        LogFileUtil.clearLogCount(context);
    }

    // サービスの状態を変更
    private static void changeState(int state) {
        // mState is static, so a state change is seen by every instance and by static callers such
        // as changeStateToSendLog.
        Log.d("MgrService", "changeState(): " + getStateString(mState) + " -> " + getStateString(state));
        mState = state;
    }

    //サービスの状態を取得
    public int getState() {
        return mState;
    }

    // disable startlog
    private void disabledStartLogCatalogVersion(boolean enabled) {
        Log.d("MgrService", "disabledStartLogCatalogVersion(): "
                + this.mDisabledStartLogCatalogVersion + " -> " + enabled);
        this.mDisabledStartLogCatalogVersion = enabled;
    }

    // disable startlog
    public void disabledStartLogGPSLocation(boolean enabled) {
        Log.d("MgrService", "disabledStartLogGPSLocation(): "
                + this.mDisabledStartLogGPSLocation + " -> " + enabled);
        this.mDisabledStartLogGPSLocation = enabled;
    }

    // 現在のディセーブル状態を取得
    public boolean isDisabledStartLogGPSLocation() {
        return mDisabledStartLogGPSLocation;
    }

    // サービス状態文字列を取得
    private static String getStateString(int state) {
        Log.d("MgrService", "getStateString()");
        switch (state) {
            case -1:
                Log.d("MgrService", "end1 - getStateString(int)");
                return "STS_NONE";
            case 1:
                Log.d("MgrService", "end2 - getStateString(int)");
                return "STS_BEFORE_READY";
            case 2:
                Log.d("MgrService", "end3 - getStateString(int)");
                return "STS_READY";
            case 3:
                Log.d("MgrService", "end4 - getStateString(int)");
                return "STS_RUNNING";
            case 4:
                Log.d("MgrService", "end5 - getStateString(int)");
                return "STS_BEFORE_STOP";
            case 5:
                Log.d("MgrService", "end6 - getStateString(int)");
                return "STS_STOP";
            case 6:
                Log.d("MgrService", "end7 - getStateString(int)");
                return "STS_SEND_LOG";
            case 7:
                Log.d("MgrService", "end8 - getStateString(int)");
                return "STS_UPDATE_CFG";

        }
        Log.d("MgrService", "getStateString(): UNKNOWN");
        return "UNKNOWN";
    }

    // サービスが動作中か否かをチェック
    public boolean isRunningState() {
        // Only state 3 counts as running. Send-log and update states return false.
        boolean running = (mState == 3) ? true : false;
        Log.d("MgrService", "isRunningState(): " + running + " (" + mState + ")");
        return running;
    }

    // サービスの再起動設定
    private void setAutoRestartAlarm(Context context, int delay) {
        Log.d("MgrService", "setAutoRestartAlarm()");
        long startTime = System.currentTimeMillis();
        long intervalMin = delay;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.lanretix.android.checker_android.SELF_RESTART");
        // Request code 0 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a
        // new restart alarm replaces the previous one.
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Context appContext = getApplicationContext();
        // The delay is added to the current time in milliseconds as it is, despite the name
        // intervalMin. For example, a delay of 60000 fires about one minute later.
        long manageTime = startTime + intervalMin;
        // This uses RTC, not the RTC_WAKEUP used by the restrict-span alarm.
        SystemServices.setAlarm(appContext,
                AlarmManager.RTC,
                manageTime, pIntent);

        Log.d("MgrService", "set alarm: action=" + intent.getAction() + " time=" + new Date(manageTime));
        Log.d("MgrService", "Alarm設定契機 - 自動再起動タイマ");
        Log.d("MgrService", "@@@ 自動再起動アラーム設定 " + TimeUtils.getTimeFormatDebug(manageTime));
    }

    // リストリクトスパン時間アラーム(初期処理)
    private boolean setRestrictSpanTimeAlarmInit(Context context) {
        Log.d("MgrService", "setRestrictSpanTimeAlarmInit()");
        long nowTime = System.currentTimeMillis();
        // One millisecond is added, so a saved time equal to the current time also counts as past.
        // Only a time at least two milliseconds ahead is re-registered.
        nowTime += 1;
        long alarmTime = SharedPreferencesUtils.getUnrestrictSpanTime(context);
        if (alarmTime <= nowTime) {
            Log.d("MgrService", "setRestrictSpanTimeAlarmInit(): almTime is the past");
            return false;
        }
        setRestrictSpanTimeAlarm(context, alarmTime);
        return true;
    }

    // リストリクトスパン時間アラーム設定
    private boolean setRestrictSpanTimeAlarm(Context context) {
        Log.d("MgrService", "setRestrictSpanTimeAlarm()");
        // カタログからスパン時間を取得
        long afterMin = 0;
        // While roaming, afterMin stays 0, so no alarm is set and false is returned. A home span
        // of 0 in the catalog has the same effect.
        if (!mRoaming) {
            // 国内アラーム
            afterMin = mCatalogParam.paramLogRestrictSpanHome;
        }
        if (afterMin == 0) {
            Log.d("MgrService", "setRestrictSpanTimeAlarm(): afterMin is zero");
            return false;
        }
        long nowTime = System.currentTimeMillis();
        nowTime += 1;
        // The span is in minutes. For example, a span of 30 gives now + 1 + 1,800,000 ms.
        long almTime = nowTime + (afterMin * 60000L);
        setRestrictSpanTimeAlarm(context, almTime);
        return true;
    }

    // リストリクトスパン時間アラーム登録
    public static void setRestrictSpanTimeAlarm(Context context, long almTime) {
        Log.d("MgrService", "setRestrictSpanTimeAlarm()");
        // アラーム設定
        Intent intent = new Intent("com.lanretix.android.checker_android.UNRESTRICT_STARTLOG");
        intent.setPackage(context.getPackageName());
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SystemServices.setAlarm(context,
                AlarmManager.RTC_WAKEUP,
                almTime, pIntent);
        Log.d("MgrService", "setRestrictSpanTimeAlarm(): action = " + intent.getAction() + " time = " + new Date(almTime));
        Log.d("MgrService", "Alarm設定契機 - 無線ログ保持間隔時間の解除タイマ");
        Log.d("MgrService", "@@@ 無線ログ保持間隔時間の解除アラーム設定 " + TimeUtils.getTimeFormatDebug(almTime));

        // SharedPreferencesを更新
        SharedPreferencesUtils.setUnrestrictSpanTime(context, almTime);
        SharedPreferencesUtils.setRestrictSpanTimeAlarmState(context, 1);
    }

    /**
     * 測位可能状態のチェック
     *
     * @return true:測位可能
     */
    public boolean canUsePositioning() {
        Log.d("MgrService", "start - canUsePositioning()");
        // GPS測位
        boolean gpsPosEnableObj = SystemServices.isProviderEnabled(getApplicationContext(), LocationManager.GPS_PROVIDER);
        // WiFi測位
        boolean wifiPosEnableObj = SystemServices.isProviderEnabled(getApplicationContext(), LocationManager.NETWORK_PROVIDER);
        Log.d("MgrService", "end1 - canUsePositioning()");
        // Positioning counts as available if either the GPS or the network provider is enabled.
        return gpsPosEnableObj || wifiPosEnableObj;
    }

    public static void changeStateToSendLog(Context context) {
        // 状態変更
        changeState(6);
        // GPSカウントをクリア
        GpsCounter.clearGpsCount(context, MgrService.getActualLogType());
    }

    /**
     * The flag is cleared before the counts, so repeated calls clear the daily counts and the GPS
     * count only once per abort.
     */
    public void sendlogAbortedClearCount1Day() {
        Log.d("MgrService", "start - sendlogAbortedClearCount1Day() flg = " + mIsSendlogAborted);
        if (mIsSendlogAborted) {
            Context context = getApplicationContext();
            mIsSendlogAborted = false;
            LogFileUtil.clearLogCount1Day(context);
            // GPSカウントをクリア
            GpsCounter.clearGpsCount(context, MgrService.getActualLogType());
        }
        Log.d("MgrService", "end - sendlogAbortedClearCount1Day()");
    }

    @Override
    public void onMgrServiceUnavailable() {
        Log.d("MgrService", "onMgrServiceUnavailable()");

        // The catalog download is cancelled even when the service then stays alive because a send
        // is in progress.
        if (mCatalogDownload != null) {
            mCatalogDownload.cancel();
            mCatalogDownload = null;
        }
        // While a send log is running, the service is not stopped and its state is left unchanged.
        if (null != m_MgrSendLog) {
            if (m_MgrSendLog.getSendLogStart() == true) {
                return;
            }
        }
        changeState(4);
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
    }

    @Override
    public void onDebugContinuousOffhookLog() {
        Log.d("MgrService", "onDebugContinuousOffhookLog()");
        phoneStateStartLog(TelephonyManager.CALL_STATE_OFFHOOK);
    }

    @Override
    public void onDebugContinuousRingingLog() {
        Log.d("MgrService", "onDebugContinuousRingingLog()");
        phoneStateStartLog(TelephonyManager.CALL_STATE_RINGING);
    }

    public boolean getRunning() {
        return m_running;
    }

    public int getActiveLogType() {
        return m_activeLogType;
    }

    public void setActiveLogType(int type) {
        m_activeLogType = type;
    }

    public boolean getDisabledStartLogCatalogVersion() {
        return mDisabledStartLogCatalogVersion;
    }

    public boolean getSendLogStart() {
        if (null != m_MgrSendLog) {
            return m_MgrSendLog.getSendLogStart();
        }
        return false;
    }

    /**
     * Static accessor for m_activeLogType, for static callers such as changeStateToSendLog that
     * have no instance.
     */
    public static int getActualLogType() {
        return m_activeLogType;
    }
}
