package com.lanretix.android.cheis.service;
import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.LqcUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import java.util.concurrent.atomic.AtomicBoolean;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
        MgrServiceReceiver.FmsEventListener {

    CMLog m_log;

    /**
     * True from the start of a log until stopLog() ends or discards it.
     */
    boolean m_running;

    /**
     * True only while an automatic measurement log is being collected.
     */
    boolean m_logging = false;

    // 1000: ログ収集なし
    private static int m_activeLogType = 1000;

    // パラメータ
    private CatalogParameter mCatalogParam = new CatalogParameter();

    boolean mConnection = false;

    CMLogData mCmlogData;

    private MgrSendLog m_MgrSendLog;

    private CommonLog mCommonLog;

    /**
     * True while an HTTP download for an auto log is outstanding. It is cleared by whichever of
     * completion or timeout comes first.
     */
    AtomicBoolean mIsHttpDownloading = new AtomicBoolean();

    private boolean mDisabledStartLogCatalogVersion;

    private boolean mDisabledStartLogGPSLocation;

    long mDownloadSize;

    long mEndHttpHeaderDownloadTime;

    long mEndTcpTlsSessionEstablishmentTime;

    long mRttErrorCode;

    long mStartHttpBodyDownloadRxDataSize;

    long mStartHttpBodyDownloadTime;

    long mStartTcpTlsSessionEstablishmentTime;

    /**
     * Runs on the main looper. Message 1 fires the repeat timer, and every message is reported as
     * handled.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("MgrService", "handleMessage(): " + msg);
            switch (msg.what) {
                case 1:
                    autoLogRepeatTimerFired();
                    break;
            }
            return true;
        }
    });

    private StopLogResult stopLog(boolean isLogClear, boolean isTrafficClear) {
        Log.d("MgrService", "stopLog()");
        Log.d("MgrService", "ログ収集終了処理開始 - isLogClear=" + isLogClear + ": isTrafficClear="
                + isTrafficClear);
        // ログ収集終了（ユーザーログ）
        Log.d("MgrService", "@@@ ユーザーログ停止");

        // Every early return below resets m_activeLogType to 1000 (no log collection). On success
        // it is left unchanged.
        if (m_running == false) {
            Log.d("MgrService", "stopLog(): not started");
            m_activeLogType = 1000;
            return StopLogResult.NG_NOT_STARTED;
        }
        Context context = getApplicationContext();
        if (CommonUtils.isCheckerLogAvailable(context) == false) {
            /* ロギング状態解除 */
            m_running = false;
            m_activeLogType = 1000;
            Log.d("MgrService", "stopLog(): Checker log is unavailable.");
            return StopLogResult.NG_NOT_CHEISER;
        } else if (SystemServices.isRestrictBackgroundStatus(context)) {
            /* ロギング状態解除して処理終了 */
            m_running = false;
            m_activeLogType = 1000;
            stopServiceDataSaver(context);
            Log.d("MgrService", "stopLog(): DataSaver ON");
            return StopLogResult.NG_DATA_SAVER;
        }

        // 観測停止
        stopObservation();
        m_logging = false;

        // タイムアウトタイマ停止
        stopTimoutTimer();

        CMLogData log = new CMLogData();

        // ログ収集終了処理
        int ret = m_log.stopLog(log);
        switch (ret) {
            case 0: // 成功
                break;
            case 2: // Bad status
                m_running = false;
                m_log.clearTrafficStudyData();
                m_activeLogType = 1000;
                Log.d("MgrService", "stopLog(): cm stopLog is Bad status");
                return StopLogResult.NG_STOP_LOG_BAD_STATE;
            default: // 異常
                m_running = false;
                m_log.clearTrafficStudyData();
                m_activeLogType = 1000;
                Log.d("MgrService", "stopLog(): cm stopLog is failed");
                return StopLogResult.NG_STOP_LOG_FAILED;
        }
        if (isTrafficClear) {
            m_log.clearTrafficStudyData();
        }
        if (isLogClear) {
            // ログ破棄
            m_log.clearLog();
            m_running = false;
            // Traffic study data is updated from the log before being cleared, unless the caller
            // asked to discard it outright.
            if (!isTrafficClear) {
                // トラヒックスタディーログ更新
                trafficBehaviorDataUpdate();
                m_log.clearTrafficStudyData();
            }
            m_activeLogType = 1000;
            Log.d("MgrService", "stopLog(): log clear");
            return StopLogResult.NG_END_TIME_ELAPSED;
        } else if (mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation) {
            m_log.clearTrafficStudyData();
            m_activeLogType = 1000;
            Log.d("MgrService", "stopLog(): skipped by startLog disabled flag was on !");
            return StopLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        // ログ詳細取得
        ret = m_log.getLogDetail(log);

        // ログ破棄
        m_log.clearLog();

        switch (ret) {
            case 0: // 成功
                break;
            case 2: // Bad status
                m_running = false;
                m_log.clearTrafficStudyData();
                m_activeLogType = 1000;
                Log.d("MgrService", "stopLog(): cm getLogDetail is Bad status");
                return StopLogResult.NG_GET_LOG_DETAIL_BAD_STATE;
            default: // 異常
                m_running = false;
                m_log.clearTrafficStudyData();
                m_activeLogType = 1000;
                Log.d("MgrService", "stopLog(): cm getLogDetail is failed");
                return StopLogResult.NG_GET_LOG_DETAIL_FAILED;
        }

        Log.d("MgrService", "stopLog(): ログ収集終了 type = " + m_activeLogType);
        Log.d("MgrService", "ログ保存対象判定 - 正常呼無線ログ収集フラグ判定 - OK または異常呼（圏外終了）");
        // Failure to read area quality info does not change the OK result.
        try {
            mCommonLog.getAreaQualityInfo(log);
        } catch (Exception e) {
            // 例外が発生しても処理を継続する
            Log.d("MgrService", "stopLog(): err = " + e);
        }

        return StopLogResult.OK;
    }

    /**
     * Synchronized so concurrent stop requests cannot both pass the m_logging check.
     */
    synchronized void getAutoLogData(final CMLogResult result) {

        Log.d("MgrService", "getAutoLogData(): thread name = " + Thread.currentThread().getName());

        // 自動測定ログ収集中判定。自動以外は対象外
        if (m_logging == false) {
            return;
        }

        // These five types are the auto-log types. The same set is checked in onEndTask and both
        // must match.
        if (m_activeLogType != 9 &&
                m_activeLogType != 17 &&
                m_activeLogType != 18 &&
                m_activeLogType != 11 &&
                m_activeLogType != 19) {
            return;
        }

        // Cleared before stopping so a repeated call returns early above. Only one stop is made
        // per session.
        m_logging = false;

        getCMLogData(true);

        // 自動測定ログ停止
        try {
            // Type 19 is stopped through the HTTPS throughput log, all other types through
            // stopAutoLog.
            if (m_activeLogType == 19) {
                if (mCommonLog != null) {
                    mCommonLog.stopTPLogForHttps(result);
                }
            } else {
                if (mCommonLog != null) {
                    mCommonLog.stopAutoLog(result);
                }
            }
        } catch (Exception e) {
            // 例外が発生しても処理を継続する
            Log.d("MgrService", "getAutoLogData(): err = " + e);
        }

    }

    DownloadFileAutoLog.ResultListener createDownloadFileAutoLogListener() {
        Log.d("MgrService", "createDownloadFileAutoLogListener()");
        return new DownloadFileAutoLog.ResultListener() {
            @Override
            public void onStartTcpTlsSessionEstablishment(long startTcpTlsSessionEstablishmentTime) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onStartTcpTlsSessionEstablishment()");

                // These timestamps are kept in fields and read later by setAutoLogHttpResult().
                mStartTcpTlsSessionEstablishmentTime = startTcpTlsSessionEstablishmentTime;
            }

            @Override
            public void onEndTcpTlsSessionEstablishment(long endTcpTlsSessionEstablishmentTime) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onEndTcpTlsSessionEstablishment()");

                mEndTcpTlsSessionEstablishmentTime = endTcpTlsSessionEstablishmentTime;
            }

            @Override
            public void onEndHttpHeaderDownload(long endHttpHeaderDownloadTime, int rttErrorCode) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onEndHttpHeaderDownload()");

                // 自動測定ログ HTTPヘッダDL停止
                mHandler.removeCallbacks(mAutoLogTimeoutRunnable);

                mEndHttpHeaderDownloadTime = endHttpHeaderDownloadTime;
                mRttErrorCode = rttErrorCode;
            }

            @Override
            public void onStartHttpBodyDownload(long startHttpBodyDownloadTime,
                    long startHttpBodyDownloadRxDataSize) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onStartHttpBodyDownload()");

                // Marks that the body download began, which selects deterioration code 1/11
                // instead of 3/13.
                mConnection = true;
                mStartHttpBodyDownloadTime = startHttpBodyDownloadTime;
                mStartHttpBodyDownloadRxDataSize = startHttpBodyDownloadRxDataSize;
            }

            @Override
            public void onHttpBodyDownloading(long download_size) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onHttpBodyDownloading()");

                mDownloadSize = download_size;
            }

            @Override
            public void onEndTask(final int result, final long endHttpBodyDownloadTime,
                    final long rxBytes) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onEndTask()");
                Log.d("MgrService", "@@@ HTTP通信完了");
                // The result is handled on the main looper, the same thread mHandler uses for the
                // timeout and end-judge runnables, so this check and their removal cannot
                // interleave with them.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CMLogResult cmResult;
                        if (mCommonLog == null) {
                            Log.d("MgrService", "DownloadFileAutoLogListener.onEndTask(): mCommonLog is null.");
                            return;
                        }

                        // A header end time of 0 means onEndHttpHeaderDownload never arrived. The
                        // current time is used instead so a connect time can still be derived.
                        long defaultHeaderEndTime = mEndHttpHeaderDownloadTime == 0L?
                                System.currentTimeMillis() : mEndHttpHeaderDownloadTime;

                        /* timer remove */
                        mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
                        mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);

                        // compareAndSet stays last so the download flag is consumed only when the
                        // other conditions hold. If the timeout path already cleared it, this
                        // result is dropped and getAutoLogData() runs at most once per download.
                        if (m_logging && (m_activeLogType == 9 ||
                                m_activeLogType == 17 ||
                                m_activeLogType == 18 ||
                                m_activeLogType == 11 ||
                                m_activeLogType == 19) &&
                                mIsHttpDownloading.compareAndSet(true, false)) {
                            Log.d("MgrService", "DownloadFileAutoLogListener.onEndTask(): HTTP/HTTPS download finished.");
                            cmResult = new CMLogResult();
                            setAutoLogHttpResult(cmResult, result, defaultHeaderEndTime,
                                    endHttpBodyDownloadTime, rxBytes);
                            /* Get auto log information */
                            getAutoLogData(cmResult);
                        }
                        else {
                            Log.d("MgrService", "DownloadFileAutoLogListener.onEndTask(): Timer expired already.");
                        }
                    }
                });
            }
        };
    }

    private void setAutoLogHttpResult(CMLogResult result, int statusCode, long headerEndTime,
            long endHttpBodyDownloadTime, long rxBytes) {
        // 開始時刻が取れていれば値を格納する
        if (mStartTcpTlsSessionEstablishmentTime == 0
                || headerEndTime == 0
                || mStartTcpTlsSessionEstablishmentTime >= headerEndTime) {
            result.mConnectTime = 0;
        } else {
            result.mConnectTime = (int) (headerEndTime - mStartTcpTlsSessionEstablishmentTime);
        }
        if (mStartHttpBodyDownloadRxDataSize == 0
                || rxBytes == 0
                || mStartHttpBodyDownloadRxDataSize >= rxBytes) {
            result.mTotalDataSize = 0;
        } else {
            // Only bytes received after the body started are counted, in whole KB with the
            // remainder dropped. Example: 2,100,000 - 52,000 = 2,048,000 bytes gives 2000.
            result.mTotalDataSize = ((rxBytes - mStartHttpBodyDownloadRxDataSize) / 1024);
        }
        if (mStartTcpTlsSessionEstablishmentTime == 0
                || endHttpBodyDownloadTime == 0
                || mStartTcpTlsSessionEstablishmentTime >= endHttpBodyDownloadTime) {
            result.mTPave = 0;
        } else {
            // Bytes per second times 8 divided by 1024 gives kbit/s, timed from the TCP/TLS start
            // rather than the body start. Example: 1,048,576 bytes over 2000 ms gives 524,288 B/s,
            // which is 4096 kbit/s.
            result.mTPave = mDownloadSize
                    / ((double) (endHttpBodyDownloadTime - mStartTcpTlsSessionEstablishmentTime) / 1000)
                    * 8 / 1024;
        }
        // Long.MIN_VALUE leaves the TLS end, connection time and RTT fields unset. RTT is measured
        // from the TLS end to the header end.
        if (mEndTcpTlsSessionEstablishmentTime != Long.MIN_VALUE) {
            result.tlsSessionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime;
            if (mStartTcpTlsSessionEstablishmentTime != 0) {
                result.connectionEstablishmentTime = mEndTcpTlsSessionEstablishmentTime
                        - mStartTcpTlsSessionEstablishmentTime;
            }
            if (mEndHttpHeaderDownloadTime != 0) {
                result.rtt = mEndHttpHeaderDownloadTime - mEndTcpTlsSessionEstablishmentTime;
            }
        }
        result.rttErrorCode = mRttErrorCode;
        result.mStatusCode = statusCode;

        if (mStartTcpTlsSessionEstablishmentTime == 0
                || endHttpBodyDownloadTime == 0
                || mStartTcpTlsSessionEstablishmentTime >= endHttpBodyDownloadTime) {
            // Unknown duration is reported as -1 here, not 0 as in the fields above.
            result.downloadTimeMsec = -1;
        } else {
            result.downloadTimeMsec = (int) (endHttpBodyDownloadTime - mStartTcpTlsSessionEstablishmentTime);
        }

        // Rounded to the nearest KB. Example: 1536 bytes is 1.5, which becomes 2.
        result.downloadDataKb = Math.round(mDownloadSize / 1024.0);
    }

    void setNetworkDeteriorationToCmLogData(int statusIndex) {

        // The link counts as lost when a communication system was known at the start but is -1 at
        // the end. Being lost adds 10 to the code: 0/10 for status 0, 1/11 once the body download
        // started (mConnection), and 3/13 otherwise.
        boolean isLost = mCmlogData.result.mStartCommSystem != -1
                && mCmlogData.result.mCommSystem == -1;
        if (statusIndex == 0) {
            if (isLost) {
                mCmlogData.result.mNetworkDeterioration = 10;
            } else {
                mCmlogData.result.mNetworkDeterioration = 0;
            }
        } else {
            if (mConnection) {
                if (isLost) {
                    mCmlogData.result.mNetworkDeterioration = 11;
                } else {
                    mCmlogData.result.mNetworkDeterioration = 1;
                }
            } else {
                if (isLost) {
                    mCmlogData.result.mNetworkDeterioration = 13;
                } else {
                    mCmlogData.result.mNetworkDeterioration = 3;
                }
            }
        }
    }

    void saveForAutoLog(LocationData locationData) {

        Log.d("MgrService", "saveForAutoLog()");
        Log.d("MgrService", "@@@ 自動測定ログ保存");

        Context context = getApplicationContext();
        // Snapshot taken at entry so every broadcast in this method reports the same type.
        int activeLogType = m_activeLogType;

        // For shared logs (type 11), the time broadcast is the last shared log time plus
        // mSharedLogRestrictSpan seconds, in milliseconds.
        if(CommonUtils.isCheckerLogAvailable(context) == false){
            // チェッカーログ無効時は処理を終了する
            if (activeLogType == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 3);
            } else if (activeLogType == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 3);
            } else if (activeLogType == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 3);
            } else if (activeLogType == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                        mCatalogParam.mSharedLogRestrictSpan * 1000L, 3);
            }
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForAutoLog(): Checker log is unavailable.");
            return;
        }

        // 自動測定ログ保存対象判定。保存対象外の場合はログ保存処理中止
        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            // 送信中は保存しない
            if (activeLogType == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, 18);
            } else if (activeLogType == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1, 18);
            } else if (activeLogType == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2, 18);
            } else if (activeLogType == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                                mCatalogParam.mSharedLogRestrictSpan * 1000L, 18);
            }
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForAutoLog(): Sending log.");
            return;
        }

        StopLogResult ret;
        int commSystemBack;
        int commSystemOfDetailedData;
        int networkDeterioration;
        int statusIndex;
        String startDateTime;
        String endDateTime;
        int logTime;
        if (m_MgrSendLog != null) {
            // The saving flag is set only around createAllComList() so the sender can tell a save
            // is under way.
            m_MgrSendLog.setAutoLogSaving(true);
        }
        ret = createAllComList(locationData, mCmlogData, null, m_activeLogType);


        if (m_MgrSendLog != null) {
            m_MgrSendLog.setAutoLogSaving(false);
        }

        // If sending started during the save and is not a retry, the state is switched to sending
        // now.
        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart() && ! m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }

        if (m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // The result fields are copied before mCmlogData is released. mCmlogData must not be null
        // at this point.
        commSystemBack = mCmlogData.result.mStartCommSystem;
        commSystemOfDetailedData = mCmlogData.result.mCommSystem;
        networkDeterioration = mCmlogData.result.mNetworkDeterioration;
        statusIndex = mCmlogData.result.mStatusCode;
        startDateTime = mCmlogData.result.mStartDateTime;
        endDateTime = mCmlogData.result.mEndDateTime;
        logTime = mCmlogData.result.mConnectTime;
        mCmlogData = null;
        clearInnerStatus();
        if (ret != StopLogResult.OK) {
            if (activeLogType == 9) {
                DebugIntent.sendAutoLogStopFailureBroadcast(context, DebugIntent.convertStopLogResult(ret));
            } else if (activeLogType == 17) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 1,
                        DebugIntent.convertStopLogResult(ret));
            } else if (activeLogType == 18) {
                DebugIntent.sendBoostLogStopFailureBroadcast(context, 2,
                        DebugIntent.convertStopLogResult(ret));
            } else if (activeLogType == 11) {
                DebugIntent.sendSharedLogSaveFailureBroadcast(context,
                        SharedPreferencesUtils.getLogTimeSharedLog(context) +
                                mCatalogParam.mSharedLogRestrictSpan * 1000L,
                        DebugIntent.convertStopLogResult(ret));
            }
        } else {
            if (activeLogType == 9) {
                DebugIntent.sendAutoLogStopBroadcast(context, networkDeterioration, statusIndex);
            } else if (activeLogType == 17) {
                DebugIntent.sendBoostLogStopBroadcast(context, 1,
                        networkDeterioration, statusIndex, 0, 0);
            } else if (activeLogType == 18) {
                DebugIntent.sendBoostLogStopBroadcast(context, 2,
                        networkDeterioration, statusIndex, 0, 0);
            } else if (activeLogType == 11) {
                long saveLogTime = SharedPreferencesUtils.getLogTimeSharedLog(context) + mCatalogParam.mSharedLogRestrictSpan * 1000L;
                DebugIntent.sendSharedLogSaveBroadcast(context, locationData.locationMode,
                        saveLogTime, networkDeterioration, statusIndex, 0);
            }
        }
        // The measurement result is sent whether or not the save succeeded.
        LqcUtils.sendMeasurementResult(this, startDateTime, endDateTime, logTime,
                CommonUtils.networkDeteriorationToResult(networkDeterioration), activeLogType,
                mCatalogParam.paramAutoLogProtocol);

        if(m_MgrSendLog != null) {
            Log.d("MgrService", "saveForAutoLog(): MgrSendLog isRequestTypeRetry = "
                    + m_MgrSendLog.isRequestTypeRetry());
            // A retry send is started only for requests that are not themselves retries.
            if (!m_MgrSendLog.isRequestTypeRetry()) {
                if (CheckJpUserUtils.checkAndStartRetrySend(context, commSystemBack, commSystemOfDetailedData)) {
                    Log.d("MgrService", "saveForAutoLog(): log retry send start");
                }
            }
        }
        restartDebugContinuousAutoLog(activeLogType);
    }
}
