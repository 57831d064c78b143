package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.alarm.AlarmChargeBoostLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmTPMonitoring;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.LqcUtils;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import java.util.Date;

/**
 * Started service that acts on alarm and debug intents in onStartCommand and on receiver
 * callbacks. Most stop paths call stopSelf, send the stop broadcast and set state 4.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {

    private final AlarmSendLog mSendAlarm = new AlarmSendLog();
    CMLog m_log;
    private TPLog mTPLog;
    private CommonLog mCommonLog;
    private CatalogParameter mCatalogParam = new CatalogParameter();
    private boolean mRestrictStartLog;
    boolean m_running;
    boolean m_logging = false;

    private boolean mCatalogUpdated;
    /**
     * Static, so the value is shared by every instance in the process. onActionCallEnd acts only
     * while it is 0 or 1, and the initial 1000 is neither.
     */
    private static int m_activeLogType = 1000;

    private boolean mAutoSendTimeLoadCatalogResult = true;

    // HTTP計測の時刻・サイズ情報
    long mDownloadSize;
    long mEndHttpHeaderDownloadTime;
    long mEndTcpTlsSessionEstablishmentTime;
    long mRttErrorCode;
    long mStartHttpBodyDownloadRxDataSize;
    long mStartTcpTlsSessionEstablishmentTime;

    /** 開始時処理の結果 */
    public enum StartLogResult {
        OK,
        NG_REACHED_MAX,                     // ログ取得上限に達っしたため失敗
        NG_ALREADY_COLLECTING,              // すでにログ収集中
        NG_LOG_ENABLE_OFF,                  // ログ取得設定OFF
        NG_DURING_GUARD_TIME,               // サービスガードタイム中のため失敗
        NG_RATE_RESTRICT,                   // 料金制限のため失敗
        NG_CHECKER_LOG_OFF,                 // CHEISログ取得OFFのため失敗
        NG_SENDING_LOG,                     // ログ送信中のため失敗
        NG_DATA_SAVER,                      // データセーバー中のため失敗
        NG_AIR_PLANE_MODE,                  // 機内モード中のため失敗
        NG_APP_STANDBY,                     // アプリスタンバイ中のため失敗
        NG_NOT_CHEISER,                     // 一般のお客様のため失敗
        NG_CATALOG_NOT_LOADED,              // カタログ未ロードのため失敗
        NG_ROAMING,                         // 海外ローミング中のため失敗
        NG_NOT_JP_USER,                     // 国/地域不正のため失敗
        NG_LOG_COLLECTION_PROHIBITION,      // 計測禁止地域のため失敗
        NG_GPS_DISABLED,                    // GPS OFFのデータ取得
        NG_GPS_REACHED_MAX,                 // GPS ONのデータ取得
        NG_NO_COMM,                         // 通信有のためデータ取得NG
        NG_MGR_SERVICE_NOT_RUNNING,         // MgrService非稼働のため失敗
        NG_CM_START_ERROR,                  // CMLogのStart失敗
        NG_ALL_OFF,                         // 全てのログ取得OFFのため失敗
        NG_ALREADY_MONITORING,              // すでにTP監視中
        NG_OTHERS,
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MgrService", "onStartCommand(): " + intent);
        String action = null;
        boolean isSendLog = false;
        // Checked before anything else. This is the only stop path that returns START_NOT_STICKY;
        // the others stop the service but still return START_STICKY.
        if (!CommonUtils.isMgrServiceAvailable(this)) {
            Log.d("MgrService", "onStartCommand(): MgrService is unavailable.");
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return Service.START_NOT_STICKY;
        }

        if (intent != null) {
            action = intent.getAction();
            isSendLog = intent.getBooleanExtra("extra_debug_send_log_request", false);
        }
        //データセーバチェック(アラームで起動するときもチェックするためここで実行)
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            Log.d("MgrService", "onStartCommand(): Data saver is on.");
            removeDataSaverFile(getApplicationContext());
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return Service.START_STICKY;
        }
        // Any JP-user state of 2 stops the service, before the catalog is loaded or any alarm is
        // set.
        if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2) {
            Log.d("MgrService", "onStartCommand(): Not jp user.");
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return Service.START_STICKY;
        }

        // A reboot-checker start is acted on here only while the checker is disabled. It wipes the
        // stored logs, resets the reboot time and asks for a log send, then returns before the
        // catalog load and alarm setup.
        if (action != null && action.equals("com.lanretix.android.checker_android.REBOOT_CHCECKER") && !SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {

            // 既存ログを削除する
            FileUtils.removeAllComLogs(getApplicationContext());
            FileUtils.removeWiFiLogs(getApplicationContext());
            FileUtils.removeLogDebugFile(getApplicationContext());

            AlarmRebootChecker.setRebootTime(getApplicationContext());

            Intent fmsEventIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            fmsEventIntent.putExtra("event", "sendlog_start");
            fmsEventIntent.setPackage(getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fmsEventIntent);
            Log.d("MgrService", "onStartCommand(): RebootAlarm -> LogSend");
            return Service.START_STICKY;
        }

        if (CommonUtils.isLqcAvailable()
                && "com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD".equals(action)) {
            Intent fmsEventIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            fmsEventIntent.putExtra("event", "cfg_auto_update");
            fmsEventIntent.putExtra("sendRequestType", 0);
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fmsEventIntent);
            Log.d("MgrService", "onStartCommand(): LQC catalog download execute.");
            return Service.START_STICKY;
        }

        // Reset on every start, before the catalog load below.
        mAutoSendTimeLoadCatalogResult = true;
        if (!mCatalogParam.catalogLoaded) {
            // The load runs only while no catalog is loaded. It is told whether this start came
            // from the auto-send-time alarm.
            loadCatalogFile("com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action));
        }

        // Send-log actions skip this check, so they go on even on an MVNO APN.
        if (!CheckerAction.isSendLogAction(action) && CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)) {
            stopServiceMvno(isSendLog);
            return Service.START_STICKY;
        }

        // The boot alarm check is skipped when the auto-send-time alarm started the service.
        if (!"com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action)) {
            mSendAlarm.checkBootAlarm(this, mCatalogParam, getActualLogType());
        }

        // Unlike the other stop paths, this one leaves the state unchanged.
        if (!mSendAlarm.setAlarm(this, mCatalogParam, isSendLog)) {
            Log.d("MgrService", "onStartCommand(): Send log alarm failure.");
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return Service.START_STICKY;
        }

        // 受信したアクションがログ送信以外で、カタログがロードされない かつ
        // カタログファイルが存在しなければサービスを終了する
        if (!CheckerAction.isSendLogAction(action) && !mCatalogParam.catalogLoaded && !CatalogUtils.existCatalog(this)) {
            // Without a loaded or stored catalog, the service keeps running only in states 6 and
            // 7.
            int state = getState();

            if (state != 6 && state != 7) {
                Log.d("MgrService", "onStartCommand(): Not exist catalog.");
                this.stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                return Service.START_STICKY;
            }
            Log.d("MgrService", "onStartCommand(): Now " + getStateString(state));
            return Service.START_STICKY;
        }

        if (!CommonUtils.isLqcAvailable()) {
            SharedLog.sendEntrySharedLogIntent(this);
        }

        if (CheckerAction.isLogAction(action)) {
            CommonLog.checkChargeBoost(this, mCatalogParam);
        }

        // 自動ログ取得アラームの登録
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            // Not registered while continuous debug logging is on. Under LQC it is registered only
            // while the LQC log is running.
            if (!CommonUtils.isLqcAvailable() || SharedPreferencesUtils.getEnableLqcLogRunning(this)) {
                if (!AlarmAutoLog.setAlarmAutoLog(this, mCatalogParam, isSendLog)) {
                    this.stopSelf();
                    DebugIntent.sendCheckerAndroidStopBroadcast(this);
                    Log.d("MgrService", "onStartCommand(): failed to set auto log alarm.");
                    return Service.START_STICKY;
                }
            }
        }

        // NRブースト計測アラームの登録
        if (VolatilePreferences.getIsNrBoosted()) {
            AlarmNrBoostLog.setAlarmNrBoostLog(this, mCatalogParam);
        }

        // 充電状態による計測アラームの登録
        if (VolatilePreferences.getIsChargeBoosted()) {
            AlarmChargeBoostLog.setAlarmChargeBoostLog(this, mCatalogParam);
        }

        int logType;
        // Covers a null action and every action that is not a log action. All of them return
        // inside this branch, so the code after it only runs for log actions.
        if (action == null || !CheckerAction.isLogAction(action)) {
            if ("com.lanretix.android.checker_android.TP_LOG_TIME".equals(action)) {
                try {
                    if (mTPLog != null) {
                        StartLogResult result = mTPLog.isStartMonitoring();
                        // After OK or an already-running monitor, no new TP alarm is set here.
                        if (result == StartLogResult.OK) {
                            // TP監視の開始
                            mTPLog.startMonitoring();
                        } else if (result != StartLogResult.NG_REACHED_MAX && result != StartLogResult.NG_ALREADY_MONITORING) {
                            // 上限未満の場合のみ次回アラームを設定する
                            AlarmTPMonitoring.setAlarmTPMonitoring(this, mCatalogParam);
                        }
                    } else {
                        Log.d("MgrService", "onStartCommand(): mTPLog is null. start to monitoring failed.");
                    }
                } catch (Exception err) {
                    Log.d("MgrService", "onStartCommand(): err = " + err);
                }
            } else {
                if (!CommonUtils.isLqcAvailable()) {
                    AlarmTPMonitoring.setAlarmTPMonitoring(this, mCatalogParam);
                }
            }

            // Android restarts a START_STICKY service with a null intent, and that case is handled
            // by the stop branch below.
            if (intent != null) {
                // ログ送信要求確認
                if (CheckerAction.isSendLogAction(action)) {
                    // Request type 0 is a main send and 2 is a sub send.
                    int sendRequestType = 0;
                    String event = "sendlog_start";
                    //サブ送信時刻で起動されたか
                    if ("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME".equals(action)) {
                        event = "subsendlog_start";
                        sendRequestType = 2;
                    }

                    // sendLog
                    DebugIntent.sendSendLogStartBroadcast(this, sendRequestType, intent.getLongExtra("extra_time", -1L));

                    if (mCatalogParam.paramEnableLoadBalancing) {
                        // アクセス負荷分散有効時、0分の場合はログ送信を実施しない
                        if (0 == new Date().getMinutes()) {
                            // ログ送信失敗と同様のFMSイベントを送信する
                            Intent fmsEventIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                            fmsEventIntent.putExtra("event", "sendlog_ng");
                            fmsEventIntent.putExtra("isSendTask", false);
                            fmsEventIntent.putExtra("sendRequestType", sendRequestType);
                            //アクセス負荷分散によりログ送信が行われていないことを送信する
                            fmsEventIntent.putExtra(
                                    "send_result", 2);
                            fmsEventIntent.setPackage(getPackageName());
                            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fmsEventIntent);
                            Log.d("MgrService", "onStartCommand: send alarm failed by access load balancing");
                            return Service.START_STICKY;
                        }
                    }

                    Intent fmsEventIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                    fmsEventIntent.putExtra("event", event);
                    fmsEventIntent.setPackage(getPackageName());
                    SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fmsEventIntent);
                    Log.d("MgrService", "onStartCommand: normal send alarm");
                    return Service.START_STICKY;
                } else {
                    // ゼロバイトファイル、送信・IMSIディレクトリの削除
                    FileUtils.removeSizeZeroFile(FileUtils.getLocalDir(this));
                    FileUtils.removeSizeZeroFile(FileUtils.getLocalCatalogDir(this));
                    FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(this));
                    FileUtils.removeDirectoryAndFile(FileUtils.getLocalImsiDir(this));
                }
            } else {
                Log.d("MgrService", "onStartCommand(): intent is null");
                mCatalogUpdated = true;
                // 強制 OFF に更新を実施
                disabledStartLogCatalogVersion(true);
                this.stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                changeState(4);
            }
            Log.d("MgrService", "onStartCommand(): 1");
            return Service.START_STICKY;
        } else if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            logType = 9;
        } else if (action.equals("com.lanretix.android.checker_android.NR_BOOST_LOG_TIME")) {
            logType = 17;
        } else {
            logType = 18;
        }

        // ログ自動取得
        if (m_running) {
            if (logType == 9) {
                Log.d("MgrService", "onStartCommand(): AUTO_LOG already log collect");
                DebugIntent.sendAutoLogStartBroadcast(this, AlarmAutoLog.getNextAlarmTime(), 2);
            } else if (logType == 17) {
                Log.d("MgrService", "onStartCommand(): NR_BOOST_LOG already log collect");
                DebugIntent.sendBoostLogStartBroadcast(this, 1, AlarmNrBoostLog.getNextAlarmTime(), 2);
            } else {
                Log.d("MgrService", "onStartCommand(): CHARGE_BOOST_LOG already log collect");
                DebugIntent.sendBoostLogStartBroadcast(this, 2, AlarmChargeBoostLog.getNextAlarmTime(), 2);
            }
            return Service.START_STICKY;
        }

        // The intent cannot be null here, because a log action needs a non-null action. planTime
        // is -1 when the extra is missing, and it is only logged.
        long planTime = intent.getLongExtra("extra_log_time", -1L);
        Log.d("MgrService", "onStartCommand(): AUTO_LOG_TIME Now:"+ TimeUtils.getTimeFormatDebug(System.currentTimeMillis()) + ", Plans:" + TimeUtils.getTimeFormatDebug(planTime));

        if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            // Counted before the start check, so failed attempts count too. Only the auto-log
            // alarm is counted.
            SharedPreferencesUtils.setDebugLogTryCount(this, SharedPreferencesUtils.getDebugLogTryCount(this) + 1);
        }

        // The result goes to the debug broadcast below before it is acted on.
        StartLogResult startLogResult = isAutoLogStart(logType);

        if (logType == 9) {
            DebugIntent.sendAutoLogStartBroadcast(this, AlarmAutoLog.getNextAlarmTime(), DebugIntent.convertStartLogResult(startLogResult));
        } else if (logType == 17) {
            DebugIntent.sendBoostLogStartBroadcast(this, 1, AlarmNrBoostLog.getNextAlarmTime(), DebugIntent.convertStartLogResult(startLogResult));
        } else {
            DebugIntent.sendBoostLogStartBroadcast(this, 2, AlarmChargeBoostLog.getNextAlarmTime(), DebugIntent.convertStartLogResult(startLogResult));
        }

        if (startLogResult == StartLogResult.OK) {
            if (!CommonUtils.isLqcAvailable() || LqcUtils.checkAndSetLqcAutoLogDataActivity(this, 9, mCatalogParam.paramAutoLogProtocol)) {
                try {
                    // AutoLog測定開始
                    if (mCommonLog != null) {
                        mCommonLog.startAutoLog(logType);
                    } else {
                        Log.d("MgrService", "onStartCommand(): mCommonLog is null. startAutoLog failed.");
                    }
                } catch (Exception err) {
                    Log.d("MgrService", "onStartCommand(): err = " + err);
                }
            }
        }  else if (logType == 9 &&
                (startLogResult == StartLogResult.NG_GPS_REACHED_MAX || startLogResult == StartLogResult.NG_REACHED_MAX)) {
            if (VolatilePreferences.getIsNrBoosted() || VolatilePreferences.getIsChargeBoosted()) {
                // 強制計測モードの場合は何もしない
                return Service.START_STICKY;
            } else {
                // 端末状態監視の開始
                startListenSignalStrength();
            }
        } else {
            // 計測開始失敗の場合NRブースト・充電ブーストは解除する
            CommonLog.setNrBoost(this, false, null);
            CommonLog.setChargeBoost(this, false, null);
        }
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        Log.d("MgrService", "onBind()");
        return null;
    }

    @Override
    public void onRebind(final Intent intent) {
        Log.d("MgrService", "onRebind()");
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        Log.d("MgrService", "onUnbind()");
        // Returning true makes Android call onRebind on later binds.
        return true;
    }

    /**
     * Fills a result for a timeout during TCP connection, with status 1. Zero start or end times
     * count as unset and give a connect time of 0. For example, start 1000 and failure 1350 give
     * 350. An end TLS time of Long.MIN_VALUE counts as unset, and then the TLS fields are left
     * unchanged.
     */
    private void setAutoLogHttpResultConnectTimeout(final CMLogResult result, long endTcpConnectionFailTime) {
        if (mStartTcpTlsSessionEstablishmentTime == 0
                || endTcpConnectionFailTime == 0
                || mStartTcpTlsSessionEstablishmentTime >= endTcpConnectionFailTime) {
            // 上記いずれか異常時、TCP接続時間は0とし、接続失敗とする。
            result.mConnectTime = 0;
        } else {
            // 接続時間を計算
            result.mConnectTime =
                    (int)(endTcpConnectionFailTime - mStartTcpTlsSessionEstablishmentTime);
        }
        // connectionEstablishmentTime is set only when the start time is nonzero; otherwise it
        // keeps its previous value.
        if (this.mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
            result.tlsSessionEstablishmentTime =
                    this.mEndTcpTlsSessionEstablishmentTime;
            if (mStartTcpTlsSessionEstablishmentTime != 0) {
                result.connectionEstablishmentTime =
                        this.mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
            }
        }
        // TCP接続中のタイムアウトの場合、ステータスコードに１を設定
        result.mStatusCode = 1;
    }

    /**
     * Fills a result for a timeout during download, with status 2. Times are divided by 1000.0, so
     * they are treated as milliseconds.
     */
    private void setAutoLogHttpResultDownloadTimeout(
            final CMLogResult result, long endDownloadTime, long endDownloadedSize){
        if (mStartTcpTlsSessionEstablishmentTime != 0 && mEndHttpHeaderDownloadTime != 0 &&
                mStartTcpTlsSessionEstablishmentTime < mEndHttpHeaderDownloadTime) {
            result.mConnectTime = (int)(mEndHttpHeaderDownloadTime -
                    mStartTcpTlsSessionEstablishmentTime);
        } else {
            result.mConnectTime = 0;
        }

        // The size is in units of 1024 bytes. For example, an end size of 2,097,152 and a start of
        // 1,048,576 give 1024.
        if (mStartHttpBodyDownloadRxDataSize != 0
                && endDownloadedSize != 0
                && mStartHttpBodyDownloadRxDataSize < endDownloadedSize){
            result.mTotalDataSize = (endDownloadedSize -
                    mStartHttpBodyDownloadRxDataSize) / 1024;
        } else {
            result.mTotalDataSize = 0;
        }

        if (mStartTcpTlsSessionEstablishmentTime != 0
                && endDownloadTime != 0
                && (mStartTcpTlsSessionEstablishmentTime < endDownloadTime)) {
            // This uses mDownloadSize, not the size difference above. For example, 1,048,576 bytes
            // over 2000 ms give 524,288 per second, times 8 and divided by 1024, which is 4096.
            result.mTPave = (mDownloadSize /
                    ((endDownloadTime - mStartTcpTlsSessionEstablishmentTime)/1000.0) *
                    8/1024);
        }
        else {
            result.mTPave = 0.0;
        }

        if (this.mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
            result.tlsSessionEstablishmentTime =
                    this.mEndTcpTlsSessionEstablishmentTime;

            if (mStartTcpTlsSessionEstablishmentTime != 0 ) {
                result.connectionEstablishmentTime =
                        this.mEndTcpTlsSessionEstablishmentTime - mStartTcpTlsSessionEstablishmentTime;
            }
            if (mEndHttpHeaderDownloadTime != 0) {
                // The round trip is measured from the end of the TLS session to the end of the
                // HTTP header.
                result.rtt =
                        this.mEndHttpHeaderDownloadTime - this.mEndTcpTlsSessionEstablishmentTime;
            }
        }
        result.rttErrorCode = mRttErrorCode;
        // ステータスコードに２を設定
        result.mStatusCode = 2;
    }


    @Override
    public void onActionCallEnd(final Intent intent) {
        Log.d("MgrService", "onActionCallEnd()");
        Log.d("MgrService", "@@@ 音声通話終了");
        // 音声通話計測中データ採取タイマ停止
        stopCallLogTimer();
        // Only call log types 0 and 1 are stopped here, and only while logging.
        if ((m_activeLogType == 0
                || m_activeLogType == 1)
                && m_logging) {
            int trafficReport =
                    intent.getIntExtra("TrafficReport", 0);
            Log.d("MgrService", "onActionCallEnd(): Traffic Response: " + trafficReport);
            // The end kind is set before stopLog, so the stop sees it. A missing TrafficReport
            // extra gives 0.
            m_log.setLogEndKind(trafficReport);
            StopLogResult result = stopLog(false, false);

            // On a failed stop, the failure is broadcast and the inner status is cleared.
            if(result != StopLogResult.OK){
                DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(result), null);
                clearInnerStatus();
            }
        }
    }

    @Override
    public void onActionDetectedNull() {
        Log.d("MgrService", "event: ACTION_DETECTED_NULL");
        Log.d("MgrService", "event DETECTED_NULL要求");
        // The state is set to 4 before the service is stopped.
        changeState(4);
        this.stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
    }

    @Override
    public void onActionLogDestruction() {
        Log.d("MgrService", "event: ACTION_LOG_DESTRUCTION");
        // Without an active log there is nothing to clear.
        if (m_logging) {
            clearInnerStatus();
        }
    }

    @Override
    public void onUnrestrictStartLog(Intent intent) {
        Context context = getApplicationContext();
        // Marks the span-time alarm as state 2, clears the restriction, and resets the stored
        // unrestrict time to -1.
        SharedPreferencesUtils.setRestrictSpanTimeAlarmState(
                context,
                2);
        Log.d("MgrService", "event: UNRESTRICT_STARTLOG");
        Log.d("MgrService", "onUnrestrictStartLog(): 無線情報取得間隔 終了");
        mRestrictStartLog = false;
        SharedPreferencesUtils.setUnrestrictSpanTime(context, -1L);

        // 取得間隔終了のため、cfg_loadedイベントを発行
        Intent fmsEventIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        fmsEventIntent.putExtra("event", "cfg_loaded");
        fmsEventIntent.setPackage(context.getPackageName());
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fmsEventIntent);

    }
}
