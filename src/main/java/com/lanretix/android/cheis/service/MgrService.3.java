package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;

/**
 * Service that reacts to catalog, send-log and log-timeout callbacks from MgrServiceReceiver. Each
 * callback ends either by moving to a new state via changeState or by stopping the service.
 */
public class MgrService extends Service implements
        MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {
    private CatalogParameter mCatalogParam = new CatalogParameter();
    private boolean mCatalogUpdated;

    CMLog m_log;
    private Observation m_observation;
    private WiFiQuality m_WifiQuality;

    // 1000 means no log is being collected
    private static int m_activeLogType = 1000;

    boolean m_logging = false;
    private MgrSendLog m_MgrSendLog;
    private final AlarmSendLog mSendAlarm = new AlarmSendLog();

    private CatalogDownload mCatalogDownload;

    boolean mIsSendlogAborted = false;

    private boolean mAutoSendTimeLoadCatalogResult = true;

    @Override
    public void onCatalogLoaded() {
        Context context = getApplicationContext();
        changeState(2);
        // Both gates run before any helper is created, so an early return leaves the null fields
        // unset.
        if (!updateCheckerOnOff(context)) {
            mCatalogUpdated = false;
            Log.d("MgrService", "end19 - onCatalogLoaded()");
            return;
        }
        if (!checkServiceStop()) {
            Log.d("MgrService", "end8 - onCatalogLoaded()");
            return;
        }
        if (null == m_log) {
            m_log = new CMLog(getApplicationContext(), this, 1, 5);
        }
        if (null == m_observation) {
            m_observation = new Observation(getApplicationContext());
        }
        if (null == m_WifiQuality) {
            // The catalog values are passed only when the object is first created. A later catalog
            // load does not rebuild an existing instance.
            m_WifiQuality = new WiFiQuality(context, mCatalogParam.paramTaikanEndJudgeTime, mCatalogParam.paramTaikanCollectRestrictSpan);
        }
        if (null == m_MgrSendLog) {
            m_MgrSendLog = MgrSendLog.getInstance();
            m_MgrSendLog.setInstance(context, mCatalogParam);
        }

        // Catalog changed while logs are still kept: do not start logging
        if (!CatalogUtils.equalsCatalogSaveTime(context) && LogFileUtil.existsKeepLogCount(context)) {
            disabledStartLogCatalogVersion(true);
            return;
        }

        boolean isUseWiFiLogs = init();

        if (isUseWiFiLogs) {
            changeState(3);
            if (1000 == m_activeLogType) {
                clearInnerStatus();
            }
        } else {
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
        }
    }

    @Override
    public void onCatalogError() {
        changeState(4);
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        Log.d("MgrService", "=================== stop stop stop==================");
    }

    @Override
    public void onCatalogAutoUpdate(Intent intent) {
        Log.d("MgrService", "onCatalogAutoUpdate()");

        DebugIntent.sendCatalogDownloadStartBroadcast(this);
        if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
            DebugIntent.sendCatalogDownloadEndBroadcast(this,
                7, false);
            mCatalogUpdated = false;
            return;
        }

        // Data Saver ON: stop the service without downloading the catalog
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            DebugIntent.sendCatalogDownloadEndBroadcast(this,
                1, false);
            mCatalogUpdated = false;
            stopServiceDataSaver(getApplicationContext());
            Log.d("MgrService", "onCatalogAutoUpdate(): Data Saver ON.");
            return;
        }
        int sendRequestType = intent.getIntExtra("sendRequestType", 0);

        // Only element 1 of the returned array is used as the comm system.
        int commSystem = SystemServices.getCommSystem(getApplicationContext(), "",
                TelephonyUtils.getDataRoaming(getApplicationContext()), true)[1];
        Log.d("MgrService", "onCatalogAutoUpdate(): \u30ab\u30bf\u30ed\u30b0\u30d5\u30a1\u30a4\u30ebDL\u76f4\u524d\u306e\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0 : " + commSystem);
        // Only comm systems 4, 9 and 2 may download. Any other value reports cfg_download_error to
        // this package and skips the download.
        if (4 != commSystem && 9 != commSystem && 2 != commSystem) {
            DebugIntent.sendCatalogDownloadEndBroadcast(this,
                2, false);
            Intent catalogUpdateFailedIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            catalogUpdateFailedIntent.putExtra("event", "cfg_download_error");
            catalogUpdateFailedIntent.setPackage(getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), catalogUpdateFailedIntent);
            Log.d("MgrService", "onCatalogAutoUpdate(): CommSystem Error");
            return;
        }

        // State 7 is set before the download starts, so prepareSendLogRequest rejects send
        // requests while it runs.
        changeState(7);
        mCatalogDownload = new CatalogDownload();
        mCatalogDownload.downloadCatalogFile(getApplicationContext(), sendRequestType);
    }

    private void setCatalogDownloadReservedTime() {
        // Random time during the next day
        int secondsOfADay = TimeUtils.getSecondsOfADay();
        // Today's start + one day + a random offset under one day. With 86400 s per day and a
        // random value of 3600, this is 01:00 tomorrow, if nextRandomInt(n) returns 0..n-1.
        long downloadTime = TimeUtils.getDayStartTime(System.currentTimeMillis()) +
                ((long)secondsOfADay) * 1000 +
                ((long)CommonUtils.nextRandomInt(secondsOfADay)) * 1000;
        SharedPreferencesUtils.setCatalogDownloadReservedTime(getApplicationContext(), downloadTime);
        DebugIntent.sendCatalogDownloadReservedTimeBroadcast(this, downloadTime,
                mCatalogParam.paramEnableLoadBalancing,
                SharedPreferencesUtils.getSendLogAlarmTime(this),
                mCatalogParam.paramLogSendNumParDay);
        Log.d("MgrService", "setCatalogDownloadReservedTime(): downloadTime = " + TimeUtils.getTimeFormatDebug(downloadTime));
    }

    @Override
    public void onCatalogDownloadCompleted(Intent intent) {
        Log.d("MgrService", "onCatalogDownloadCompleted()");
        // The download has finished, so the reference is dropped whether or not it was skipped.
        mCatalogDownload = null;
        boolean updated = intent.getBooleanExtra("updated", false);
        int sendRequestType = intent.getIntExtra("sendRequestType", 0);
        boolean catalogDlSkip = intent.getBooleanExtra("catalogDlSkip", false);
        Context context = getApplicationContext();

        // A skipped download (from onSendLogCompleted) keeps the previous download date and
        // reserved time. It also sends no download-end broadcasts.
        if (!catalogDlSkip) {
            SharedPreferencesUtils.setCatalogDownloadDate(context, System.currentTimeMillis());
            setCatalogDownloadReservedTime();
        }

        // Runs before the Data Saver check, so it also happens when the service is about to stop.
        sendlogAbortedClearCount1Day();

        // Data Saver ON: stop the service
        if (SystemServices.isRestrictBackgroundStatus(context)) {
            if (!catalogDlSkip) {
                DebugIntent.sendCatalogDownloadEndBroadcast(this,
                    1, false);
            }
            mCatalogUpdated = false;
            mCatalogParam.catalogLoaded = false;
            stopServiceDataSaver(context);
            Log.d("MgrService", "onCatalogDownloadCompleted(): Data Saver ON.");
            return;
        }

        if (updated) {
            CheckJpUserUtils.clearRetryTime(context);
            // Logs collected under the old catalog are discarded
            if (LogFileUtil.existsKeepLogCount(context)) {
                FileUtils.removeWiFiLogs(context);
                FileUtils.removeAllComLogs(context);
                LogFileUtil.clearLogCount(context);
            }

            // The 1-day counts are cleared only for non-zero request types.
            if (sendRequestType != 0) {
                changeStateToSendLog(context);
                LogFileUtil.clearLogCount1Day(context);
                Log.d("MgrService", "onCatalogDownloadCompleted(): 1day Log keep count home = " +
                        SharedPreferencesUtils.getLogCount(context, "log_count_1day_home"));
            }
            DebugIntent.sendCatalogDownloadEndBroadcast(this,
                0, true);
            mCatalogUpdated = true;
            mSendAlarm.onCatalogUpdate(context);
            disabledStartLogCatalogVersion(true);
            disabledStartLogGPSLocation(true);

            // A successful update always ends by stopping the service.
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
        } else {
            // mAutoSendTimeLoadCatalogResult is never changed in this class, so only the
            // checker-enable flag decides this branch.
            if (SharedPreferencesUtils.getCheckerEnable(context) && mAutoSendTimeLoadCatalogResult) {
                if (CommonUtils.isMvnoApn(context, mCatalogParam)) {
                    if (!catalogDlSkip) {
                        DebugIntent.sendCatalogDownloadEndBroadcast(this,
                            52, false);
                    }
                    stopServiceMvno(false);
                    return;
                }

                if (!catalogDlSkip) {
                    DebugIntent.sendCatalogDownloadEndBroadcast(this,
                        0, false);
                }
                changeState(3);
                boolean isUseWiFiLogs = checkServiceStop();
                if (!isUseWiFiLogs) {
                    Log.d("MgrService", "onCatalogDownloadCompleted(): The service will be stopped " +
                            "because there is no log collection target.");
                    return;
                }

                Log.d("MgrService", "onCatalogDownloadCompleted(): MgrService start.");

                if (1000 == m_activeLogType) {
                    clearInnerStatus();
                }
            }
            // All features disabled by the catalog
            else {
                if (!catalogDlSkip) {
                    DebugIntent.sendCatalogDownloadEndBroadcast(this,
                        51, false);
                }
                mCatalogUpdated = false;
                changeState(4);
                stopSelf();
                DebugIntent.sendCheckerAndroidStopBroadcast(this);
                Log.d("MgrService", "onCatalogDownloadCompleted(): Catalog parameter All Feature Enabled is off.");
            }
        }
    }

    @Override
    public void onCatalogDownloadError() {
        mCatalogDownload = null;

        // On this path stopServiceDataSaver does the stopping. Unlike the other path, there is no
        // changeState(4) and no stop broadcast here.
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            mCatalogParam.catalogLoaded = false;
            Log.e("MgrService", "end - DataSaver ON - onReceive(Context, Intent)");
            stopServiceDataSaver(getApplicationContext());
        } else {
            // The update flag is kept while the checker is still enabled.
            if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
                mCatalogUpdated = false;
            }
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            Log.d("MgrService", "=================== stop stop stop==================");
        }
    }

    private boolean prepareSendLogRequest(Context context) {
        Log.d("MgrService", "prepareSendLogRequest()");

        int state = getState();
        // State 6 is set below and state 7 before a catalog download. Either one means a send or a
        // download is already running.
        if (state == 6 || state == 7) {
            Log.d("MgrService", "prepareSendLogRequest(): already send log start !!!");
            return false;
        }

        if (null == m_MgrSendLog) {
            m_MgrSendLog = MgrSendLog.getInstance();
            m_MgrSendLog.setInstance(context, mCatalogParam);
        }

        if (1000 == m_activeLogType) {
            clearInnerStatus();
        }

        // Switch to the send state unless a log is still being saved
        if (1000 == m_activeLogType ||
                (!m_MgrSendLog.getDataLogSaving() &&
                !m_MgrSendLog.getWiFiIntentLogSaving() &&
                !m_MgrSendLog.getAutoLogSaving()) ) {
            changeState(6);
        }

        // WiFi quality measurement is force-stopped unless its own log is being saved.
        if (null != m_MgrSendLog &&
                !m_MgrSendLog.getWiFiQualityLogSaving() &&
                null != m_WifiQuality) {
            m_WifiQuality.forceStopWiFiQuality(false);
        }

        Log.d("MgrService", "prepareSendLogRequest()");

        return true;
    }

    @Override
    public void onSendLogStart() {
        // The first broadcast argument identifies the request kind (1, 5 or 2 in the three start
        // methods). Code 6 means rejected and 99 means no sender.
        if (prepareSendLogRequest(getApplicationContext())) {
            if (null != m_MgrSendLog) {
                m_MgrSendLog.requestSendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 1, 99);
            }
        } else {
            // Only the normal send records a rejected start.
            mIsSendlogAborted = true;
            DebugIntent.sendSendLogEndBroadcast(this, 1, 6);
        }
    }

    @Override
    public void onReSendLogStart() {
        if (prepareSendLogRequest(getApplicationContext())) {
            // The retry time is cleared before the retry is requested.
            CheckJpUserUtils.clearRetryTime(getApplicationContext());
            if (null != m_MgrSendLog) {
                m_MgrSendLog.requestRetrySendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 5, 99);
            }
        } else {
            DebugIntent.sendSendLogEndBroadcast(this, 5, 6);
        }
    }

    @Override
    public void onSubSendLogStart() {
        if (prepareSendLogRequest(getApplicationContext())) {
            if (null != m_MgrSendLog) {
                m_MgrSendLog.requestSubSendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 2, 99);
            }
        } else {
            DebugIntent.sendSendLogEndBroadcast(this, 2, 6);
        }
    }

    // Whether the reserved catalog download time has come (before the next send slot)
    private boolean isCatalogDownloadTime() {
        long downloadTime = SharedPreferencesUtils.getCatalogDownloadReservedTime(getApplicationContext());
        // A reserved day earlier than today counts as overdue and returns true. A later day
        // returns false.
        long reservedDayStartTime = TimeUtils.getDayStartTime(downloadTime);

        long currentTime = System.currentTimeMillis();
        long currentDayStartTime = TimeUtils.getDayStartTime(currentTime);

        boolean ret = true;
        if (reservedDayStartTime > currentDayStartTime) {
            ret = false;
        } else if (reservedDayStartTime == currentDayStartTime) {
            // The day is split into paramLogSendNumParDay slots, so zero would divide by zero.
            // With 86400 s and 4 sends, a slot is 21,600,000 ms (6 h). At 08:00, startTime is
            // 12:00, so a 10:00 reservation is due and a 13:00 one is not.
            long unitTime = ((long)TimeUtils.getSecondsOfADay()) * 1000 / mCatalogParam.paramLogSendNumParDay;
            long startTime = currentDayStartTime + (((currentTime - currentDayStartTime) / unitTime) * unitTime) + unitTime;
            if (downloadTime >= startTime) {
                ret = false;
            }
        }
        Log.d("MgrService", "isCatalogDownloadTime() ret = " + ret);
        return ret;
    }

    private boolean isCatalogDownloadStart(int sendRequestType) {
        boolean ret = true;
        if (mCatalogParam.paramEnableLoadBalancing) {
            ret = isCatalogDownloadTime();
        }
        else {
            // Download at most once a day, except for request type 0
            if (sendRequestType != 0 &&
                    CatalogUtils.checkTodayDownloadDate(getApplicationContext())) {
                ret = false;
            }
        }

        Log.d("MgrService", "isCatalogDownloadStart() ret = " + ret);
        return ret;
    }

    @Override
    public void onSendLogCompleted(Intent intent) {
        int sendRequestType = intent.getIntExtra("sendRequestType", 0);
        Log.d("MgrService", "onSendLogCompleted(): sendType = " + sendRequestType);

        if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
            DebugIntent.sendSendLogEndBroadcast(this, DebugIntent.convertSendLogType(sendRequestType), 4);
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return;
        }

        DebugIntent.sendSendLogEndBroadcast(this, DebugIntent.convertSendLogType(sendRequestType), 0);
        Log.d("MgrService", "@@@ \u30ed\u30b0\u9001\u4fe1\u5b8c\u4e86");
        Intent logFmsFailedIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        // After a successful send, either a real download is requested or a skipped completion is
        // reported. The skip lets the completion path run without a download.
        if (isCatalogDownloadStart(sendRequestType)) {
            logFmsFailedIntent.putExtra("event", "cfg_auto_update");
        } else {
            // Skip the download and report it as completed without update
            logFmsFailedIntent.putExtra("event", "cfg_download_completed");
            logFmsFailedIntent.putExtra("updated", false);
            logFmsFailedIntent.putExtra("catalogDlSkip", true);
        }
        logFmsFailedIntent.putExtra("sendRequestType", sendRequestType);
        logFmsFailedIntent.setPackage(getPackageName());
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), logFmsFailedIntent);
    }

    @Override
    public void onSendLogNg(Intent intent) {
        int sendRequestType = intent.getIntExtra("sendRequestType", 0);
        Log.d("MgrService", "onSendLogNg(): sendRequestType = " + sendRequestType);

        Context context = getApplicationContext();

        if (!CommonUtils.isMgrServiceAvailable(context)) {
            int sendResult = intent.getIntExtra("send_result", 0);
            // A result of 0 is replaced here (4) and below (11), so a failure never reports 0,
            // which onSendLogCompleted uses for success.
            if (0 == sendResult) {
                sendResult = 4;
            }
            DebugIntent.sendSendLogEndBroadcast(context, DebugIntent.convertSendLogType(sendRequestType), sendResult);
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return;
        }

        boolean isSendTask = intent.getBooleanExtra("isSendTask", false);
        int sendResult = intent.getIntExtra("send_result", 0);

        if (0 == sendResult) {
            sendResult = 11;
        }
        DebugIntent.sendSendLogEndBroadcast(context, DebugIntent.convertSendLogType(sendRequestType), sendResult);

        // Data Saver ON: stop the service
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            Log.e("MgrService", "onSendLogNg(): DataSaver ON");
            mCatalogParam.catalogLoaded = false;
            stopServiceDataSaver(getApplicationContext());
            return;
        }

        sendlogAbortedClearCount1Day();

        Log.d("MgrService", "onSendLogNg(): isSendTask = " + isSendTask + "; sendRequestType = " + sendRequestType);
        Log.d("MgrService", "@@@ \u30ed\u30b0\u9001\u4fe1\u5931\u6557");
        if (isSendTask) {
            // Only type-0 send tasks count toward the failure limit.
            if (sendRequestType == 0) {
                int count = SharedPreferencesUtils.getSendLogFailureCount(context) + 1;
                Log.d("MgrService", "onSendLogNg(): sendLogFailureCount = " + count);
                Log.d("MgrService", "onSendLogNg(): paramLogSendFailCount = " + mCatalogParam.paramLogSendFailCount);
                // Too many failures: discard the kept logs
                if (count > mCatalogParam.paramLogSendFailCount) {
                    Log.d("MgrService", "onSendLogNg(): sendLogFailureCount is max, log delete. sendLogFailureCount=" + count);
                    FileUtils.removeWiFiLogs(context);
                    FileUtils.removeAllComLogs(context);
                    LogFileUtil.clearLogCount(context);
                    SharedPreferencesUtils.setSendLogFailureCount(context, 0);
                } else {
                    SharedPreferencesUtils.setSendLogFailureCount(context, count);
                }
            }

            int jpUserState = CheckJpUserUtils.getJpUserState(context);
            // Order matters: kept logs for state 0 take precedence, then state 2 stops the
            // service, and only then is a catalog download considered.
            if (0 == jpUserState && LogFileUtil.existsKeepLogCount(context)) {
                changeState(3);
                Log.d("MgrService", "onSendLogNg(): log exist. changeState STS_RUNNING");
            } else if (2 == jpUserState) {
                SystemServices.stopService(context);
                Log.d("MgrService", "onSendLogNg(): jp cancel user judge end");
            } else if(isCatalogDownloadStart(sendRequestType)){
                Intent catalogUpdateIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                catalogUpdateIntent.putExtra("event", "cfg_auto_update");
                catalogUpdateIntent.putExtra("sendRequestType", sendRequestType);
                catalogUpdateIntent.setPackage(context.getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), catalogUpdateIntent);
                Log.d("MgrService", "onSendLogNg(): catalog download start");
            } else {
                if (CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)) {
                    stopServiceMvno(false);
                    Log.d("MgrService", "onSendLogNg(): mvno judge");
                }
                else {
                    changeState(3);
                    Log.d("MgrService", "onSendLogNg(): not catalog dl. changeState STS_RUNNING");
                }
            }
        } else {
            changeState(3);
            Log.d("MgrService", "end2 - changeState STS_RUNNING onSendLogNg(Intent)");
        }
    }

    @Override
    public void onMakeLogTimeout() {
        Log.d("MgrService", "onMakeLogTimeout(): \u30ed\u30b0\u53ce\u96c6\u7d42\u4e86\u6642\u9593\u7d4c\u904e");

        // Ignored when no log is being collected.
        if (m_logging) {
            m_log.setLogEndKind(10);
            // The first argument is true unless debug continuous logging is enabled.
            MgrService.StopLogResult ret = stopLog(!SharedPreferencesUtils.
                    getEnableDebugContinuousLog(this), false);
            if (ret != StopLogResult.OK) {
                DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(ret), null);
                // If stopLog fails, the inner status is cleared here so the service does not stay
                // in a logging state.
                clearInnerStatus();
            }
        }
    }
}
