package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.widget.Toast;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.module.ModuleIFBase;
import java.util.ArrayList;
import java.util.Timer;

/**
 * Background service that reacts to Wi-Fi, screen, roaming, airplane mode, shutdown and shared-log
 * events, and starts at most one Wi-Fi log run at a time. Outcomes are reported through
 * DebugIntent broadcasts as numeric result codes.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener {
    /**
     * Static, so it is shared by every instance of the service. 1000 is the initial value and is
     * restored when a run is refused or fails to start. 5 marks a Wi-Fi connect log and 6 a
     * disconnect log.
     */
    private static int m_activeLogType = 1000;
    private CommonLog mCommonLog;
    private OutOfServiceLog mOutOfServiceLog;
    private SharedLog mSharedLog;
    private TPLog mTPLog;
    private MgrSendLog m_MgrSendLog;
    private int mDebugQualityResult;
    private WiFiQuality m_WifiQuality;
    private HandlerThread m_WiFiThread;
    private Timer m_logTimer;
    private Observation m_observation;
    private PhoneStateListener m_phoneStateListener;
    private ConnectivityNetworkCallback mConnectivityNetworkCallback;
    boolean m_running;
    private Runnable mWiFiConnectWaitRunnable;

    private CatalogParameter mCatalogParam = new CatalogParameter();

    private final AlarmSendLog mSendAlarm = new AlarmSendLog();

    private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<>();

    CMLog m_log;
    boolean m_logging = false;

    /**
     * Starts at 2, the same default that onRoamingChange uses when the intent has no
     * "NetworkRoaming" extra.
     */
    int mEndNetworkRoaming = 2;

    // what == 1: auto log repeat timer fired
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            Log.d("MgrService", "handleMessage(): " + msg);
            if (msg.what == 1) {
                autoLogRepeatTimerFired();
            }
            // Every message is consumed, including ones whose what is not 1; those are ignored.
            return true;
        }
    });

    /**
     * Does nothing if there is no observation or it is not active, so it can be called repeatedly.
     */
    public void stopObservation() {
        Log.d("MgrService", "start - stopObservation()");
        if (m_observation != null && m_observation.getIsActive()) {
            m_observation.stopObservationThread();
        }
        Log.d("MgrService", "end - stopObservation()");
    }

    /**
     * Runs one Wi-Fi log on its own HandlerThread. A non-null m_WiFiThread is the busy flag, and
     * only the worker clears it after createWifiLog returns.
     */
    private void createASyncWiFiLog(Intent intent) {
        Log.d("MgrService", "createASyncWiFiLog()");
        Log.d("MgrService", "@@@ WiFiログ作成");

        // The try count goes up before any refusal below, so refused attempts are counted as well.
        SharedPreferencesUtils.setDebugLogTryCount(this, SharedPreferencesUtils.getDebugLogTryCount(this) + 1);

        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {

            DebugIntent.sendAuWifiLogStartBroadcast(this, DebugIntent.convertLogType(m_activeLogType)
                    , 11, mDebugQualityResult);
            m_activeLogType = 1000;

            Log.d("MgrService", "createASyncWiFiLog(): log sending");
            return;
        }
        if (m_WiFiThread != null) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, DebugIntent.convertLogType(m_activeLogType)
                    , 2, mDebugQualityResult);
            Log.d("MgrService", "createASyncWiFiLog(): other wifi log is running");
            return;
        }

        m_WiFiThread = new HandlerThread("WiFi exit connect");
        m_WiFiThread.start();
        Looper looper = m_WiFiThread.getLooper();
        // getLooper() returns null if the thread ended before its looper was ready. Quitting and
        // nulling the thread here keeps the busy flag from blocking every later attempt.
        if (looper == null) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, DebugIntent.convertLogType(m_activeLogType)
                    , 99, mDebugQualityResult);
            m_activeLogType = 1000;
            m_WiFiThread.quit();
            m_WiFiThread = null;
            Log.d("MgrService", "createASyncWiFiLog(): looper is null");
            return;
        }

        // Observation is stopped before the Wi-Fi log is queued.
        stopObservation();

        Handler handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Log.d("MgrService", "createASyncWiFiLog(): handleMessage()");
                Intent localIntent = (Intent) msg.obj;
                // The log type is read before createWifiLog runs, so the stop broadcast and the
                // restart use the type this run was started with.
                int logType = m_activeLogType;
                StopLogResult result = createWifiLog(localIntent);
                DebugIntent.sendAuWifiLogStopBroadcast(MgrService.this, DebugIntent.convertLogType(logType)
                        , DebugIntent.convertStopLogResult(result));
                if (m_WiFiThread != null) {
                    m_WiFiThread.quit();
                    m_WiFiThread = null;
                }
                // This runs only after the busy flag is cleared, so the thread of the finished run
                // is never still marked as running.
                restartDebugContinuousWifiLog(logType);
            }
        };
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        handler.sendMessage(msg);
        // Code 0 reports a queued start. The worker may finish first, so this broadcast is not
        // guaranteed to arrive before the stop broadcast.
        DebugIntent.sendAuWifiLogStartBroadcast(this, DebugIntent.convertLogType(m_activeLogType)
                , 0, mDebugQualityResult);
    }

    /**
     * Debug-only loop that raises a new connect or disconnect notice after each log. The loop
     * turns itself off when the kept-log count check fails or, for type 5, when there is no Wi-Fi
     * connection info. Other log types do nothing.
     */
    private void restartDebugContinuousWifiLog(int logType) {
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            return;
        }
        if (logType == 5) {
            if (!LogFileUtil.checkLogCount(this, logType, mCatalogParam.paramLogKeepWifiConnectCount)) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                return;
            }
            WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(this);
            if (wifiInfo == null) {
                Log.d("MgrService", "restartDebugWifiLog(): WifiInfo is null.");
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                return;
            }
            ModuleIFBase moduleIfBase = new CheisModuleInterface();
            moduleIfBase.init(this, true, null);
            String ssid = "au_Wi-Fi";
            moduleIfBase.noticeWifiConnected(ssid, wifiInfo.getBSSID(), "10.1");
        } else if (logType == 6) {
            if (!LogFileUtil.checkLogCount(this, logType, mCatalogParam.paramLogKeepWifiDisconnectCount)) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                return;
            }
            ModuleIFBase moduleIfBase = new CheisModuleInterface();
            moduleIfBase.init(this, true, null);
            moduleIfBase.noticeWifiDisconnected("au_Wi-Fi", "11:11:11:11:11:11", -10);
        }
    }

    /**
     * Returns false only when the send alarm cannot be set, and in that case nothing is
     * registered. The null checks make repeated calls safe, because listeners and logs are created
     * once. m_logTimer is reset on every call.
     */
    private boolean init() {
        Log.d("MgrService", "start - init()");
        if (!mSendAlarm.setAlarm(this, mCatalogParam, false)) {
            Log.d("MgrService", "end1 - init()");
            return false;
        }

        if (mConnectivityNetworkCallback == null) {
            mConnectivityNetworkCallback = new ConnectivityNetworkCallback();
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(mConnectivityNetworkCallback);
            } else {
                Log.d("MgrService", "init(): connectivityManager = null");
            }
        }

        if (m_phoneStateListener == null) {
            m_phoneStateListener = createPhoneStateListener();

            // listen flags depend on the OS version (API 30 and later add more events)
            int listenFlag = Build.VERSION.SDK_INT >= 30 ? 1048736 : 160;

            SystemServices.registerPhoneStateListener(getApplicationContext(), m_phoneStateListener, listenFlag);
            m_logging = false;
        }
        m_logTimer = null;

        // This must come before CommonLog, which takes the OutOfServiceLog instance.
        if (mOutOfServiceLog == null) {
            mOutOfServiceLog = new OutOfServiceLog(getApplicationContext(), mCatalogParam);
        }
        if (mCommonLog == null) {
            mCommonLog = new CommonLog(this, mOutOfServiceLog, mCatalogParam);
        }

        if (mSharedLog == null) {
            mSharedLog = new SharedLog(getApplicationContext(), this, mCatalogParam);
        }

        if (mTPLog == null) {
            mTPLog = new TPLog(getApplicationContext(), this, mCatalogParam);
        }

        Log.d("MgrService", "end2 - init()");
        return true;
    }

    @Override
    public void onWifiConnect(Intent intent) {
        Log.d("MgrService", "onWifiConnect(): au WiFi接続ツールからの接続Intent受信");

        Log.d("MgrService", "@@@ WiFi接続通知");

        if (!CommonUtils.isWifiLogAvailable(getApplicationContext())) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 1
                    , 16, -1);
            Log.d("MgrService", "onWifiConnect(): Wifi log is unavailable.");
            return;
        }

        // 既に監視していた場合、OffにしてOnにする
        if (mWiFiConnectWaitRunnable != null) {
            mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
        }
        mWiFiConnectWaitRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "mWiFiConnectWaitRunnable.run()");
                Context context = getApplicationContext();

                // All checks run again inside the delayed task, because availability, the catalog
                // and m_WifiQuality may change during the wait.
                if (!CommonUtils.isWifiLogAvailable(context)) {
                    DebugIntent.sendAuWifiLogStartBroadcast(context, 1
                            , 16, -1);
                    Log.d("MgrService", "mWiFiConnectWaitRunnable.run(): Wifi log is unavailable.");
                    return;
                }
                if (!mCatalogParam.paramEnableLogWifi) {
                    DebugIntent.sendAuWifiLogStartBroadcast(context, 1
                            , 3, -1);
                    Log.d("MgrService", "onWifiConnect(): WIFI_CONNECT　mCatalogParam.paramEnableLogWifi = false");
                    return;
                }

                if (m_WifiQuality == null) {
                    DebugIntent.sendAuWifiLogStartBroadcast(context, 1
                            , 25, -1);
                    Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart before check service end");
                    return;
                }

                // When quality measurement starts, it takes the place of the connect log and no
                // Wi-Fi log is created.
                if (isWiFiQualityStart(context, intent)) {
                    SharedPreferencesUtils.setDebugLogTryCount(context, SharedPreferencesUtils.getDebugLogTryCount(context) + 1);

                    if (m_WifiQuality != null) {
                        m_WifiQuality.startWiFiQuality(intent, mCatalogParam);
                        Log.d("MgrService", "end11 - onWifiConnect(Intent)");
                    } else {
                        Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart true check service end");
                        DebugIntent.sendAuWifiLogStartBroadcast(context, 3
                                , 25, -1);
                    }
                    return;
                }

                if (m_WifiQuality == null) {
                    DebugIntent.sendAuWifiLogStartBroadcast(context, 1
                            , 25, mDebugQualityResult);
                    Log.d("MgrService", "onWifiConnect(): isWiFiQualityStart after check service end");
                    return;
                }
                if (m_running) {
                    DebugIntent.sendAuWifiLogStartBroadcast(context, 1
                            , 2, mDebugQualityResult);
                    Log.d("MgrService", "onWifiConnect(): other log is running");
                    return;
                }
                m_activeLogType = 5; //5: wifi接続

                createASyncWiFiLog(intent);
            }
        };

        mHandler.postDelayed(mWiFiConnectWaitRunnable, 3000L);
    }

    @Override
    public void onWifiDissconnect(Intent intent) {
        Log.d("MgrService", "@@@ WiFi切断通知");

        if (!CommonUtils.isWifiLogAvailable(getApplicationContext())) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 2
                    , 16, -1);
            Log.d("MgrService", "onWifiDisconnect(): Wifi log is unavailable.");
            return;
        }

        if (!mCatalogParam.paramEnableLogWifi) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 2
                    , 3, -1);
            Log.d("MgrService", "onWifiDisconnect(): WIFI_DISCONNECT　mCatalogParam.paramEnableLogWifi = false");
            return;
        }
        if (m_running) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, 2
                    , 2, -1);
            Log.d("MgrService", "onWifiDisconnect(): other log is running");
            return;
        }
        m_activeLogType = 6; //6: WiFi切断

        createASyncWiFiLog(intent);
    }

    @Override
    public void onDebugLogCountCheck() {
        Log.d("MgrService", "onDebugLogCountCheck()");
        Toast.makeText(this, "実施回数: " + SharedPreferencesUtils.getDebugLogTryCount(this)
                + ", 保存回数: " + SharedPreferencesUtils.getDebugLogSaveCount(this), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScreenOn(Intent intent) {
        Log.d("MgrService", "onScreenOn()");

    }

    @Override
    public void onEntrySharedLog(Intent intent) {
        Log.d("MgrService", "onEntrySharedLog()");
        try {
            if (mSharedLog == null || mCommonLog == null) {
                Log.d("MgrService", "onEntrySharedLog(): mSharedLog or mCommonLog is null");
                return;
            }
            if (mCommonLog.isRegisteredSharedLog()) {
                Log.d("MgrService", "onEntrySharedLog(): Already registered");
                return;
            }
            StartLogResult startShare = mSharedLog.isSharedLogWaitStart();
            if (startShare == StartLogResult.OK) {
                if (mCommonLog.registerSharingAreaQualityInfoListener()) {
                    DebugIntent.sendSharedLogWaitStartBroadcast(MgrService.this
                            , 0);
                } else {
                    DebugIntent.sendSharedLogWaitStartBroadcast(MgrService.this
                            , 28);
                }
            } else {
                DebugIntent.sendSharedLogWaitStartBroadcast(MgrService.this
                        , DebugIntent.convertStartLogResult(startShare));
            }
        } catch (Exception e) {
            Log.d("MgrService", "onEntrySharedLog(): err = " + e);
        }
    }

    @Override
    public void onScreenOff(Intent intent) {
        Log.d("MgrService", "onScreenOff(): バックライト消灯イベント: m_activeLogType = " + m_activeLogType);

        stopObservation();

    }

    @Override
    public void onRoamingChange(Intent intent) {
        Log.d("MgrService", "国内/海外判定切り替わりイベント");
        if (m_observation != null && m_observation.mPattern != null) {
            // The roaming value is updated only during call observation while logging. m_log is
            // expected to be set whenever m_logging is true.
            if (m_observation.mPattern.equals(Observation.ObservationPattern.callObservation) && m_logging) {
                int ret = intent.getIntExtra("NetworkRoaming", 2);
                mEndNetworkRoaming = ret;
                m_log.setNetworkRoaming(mEndNetworkRoaming);
                Log.d("MgrService", "EndNetworkRoaming: " + mEndNetworkRoaming);
            }
        } else {
            Log.d("MgrService", "end20 - onRoamingChange(Intent)");
        }
    }

    @Override
    public void onDbUpdate() {
        Log.d("MgrService", "DataBase更新完了通知イベント");

        Intent fms_intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        fms_intent.putExtra("event", "cfg_loaded");
        fms_intent.setPackage(this.getPackageName());
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fms_intent);
    }

    @Override
    public void onActionShutdown() {
        Log.d("MgrService", "電源OFF通知イベント");
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        changeState(4);
    }

    @Override
    public void onActionAirplaneModeChanged() {
        Log.d("MgrService", "機内モード通知イベント");
        // Types 0 and 1 are the radio logs. Only those are told to discard their collection.
        if(m_activeLogType == 0 || m_activeLogType == 1) {
            Log.d("MgrService", "機内モード：無線ログ収集の停止");
            Intent broadcastIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
            broadcastIntent.setPackage(this.getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), broadcastIntent);
        }

        // "101" is recorded when airplane mode is on after the change, and "100" otherwise,
        // together with the current time.
        String type = "100";
        if(SystemServices.checkAirPlaneModeOn(getApplicationContext())) {
            type = "101";
        }

        OutOfServiceLog.setRecentOccurrenceEvent(type, System.currentTimeMillis());
    }

    /**
     * A copy is queued in arrival order. Each queued entry comes with one broadcast, and
     * onReceivedSharedLog takes out one entry per event.
     */
    public void onActionSharedLocation(AreaQualityInfo areaQualityInfo) {
        Log.d("MgrService", "onActionSharedLocation(): " + areaQualityInfo);
        AreaQualityInfo areaQualityInfoNew = new AreaQualityInfo(areaQualityInfo);
        mSharedAqiTemp.add(areaQualityInfoNew);
        Intent fms_intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
        fms_intent.putExtra("event", "received_shared_log");
        SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fms_intent);
    }

    @Override
    public void onReceivedSharedLog() {
        Log.d("MgrService", "onReceivedSharedLog()");

        if (mSharedAqiTemp.size() == 0) {
            Log.d("MgrService", "onReceivedSharedLog(): mSharedAqiTemp.size() = 0");
            return;
        }

        // The oldest entry is taken first. It is removed even if the checks below stop processing.
        AreaQualityInfo areaQualityInfo = mSharedAqiTemp.remove(0);
        if (areaQualityInfo == null) {
            Log.d("MgrService", "onReceivedSharedLog(): areaQualityInfo is not shared.");
            return;
        }

        try {
            if (mCommonLog == null || mSharedLog == null) {
                return;
            }
            // The listener is unregistered and the restrict alarm is set before the shared log
            // starts.
            if (mSharedLog.isSharedLogStart(areaQualityInfo)) {
                DebugIntent.sendSharedLogStartBroadcast(MgrService.this
                        , 0);
                mCommonLog.unregisterSharingAreaQualityInfoListener();
                SharedLog.setSharedLogRestrictAlarm(this, mCatalogParam);
                mCommonLog.startSharedLog(areaQualityInfo);
            }
        } catch (Exception e) {
            Log.d("MgrService", "onReceivedSharedLog(): err = " + e);
        }
    }

    /**
     * Returns true to keep running. Returns false, after broadcasting "cfg_error", when the
     * Checker log is off and all three keep counts are 0.
     */
    private boolean checkServiceStop() {
        Log.d("MgrService", "start - checkServiceStop()");
        // カタログ読み込みをチェック
        if( !mCatalogParam.paramEnableLogChecker				// Checkerログ設定
                && mCatalogParam.paramLogKeepWifiConnectCount == 0		// Wi-Fi接続保持本数
                && mCatalogParam.paramLogKeepWifiDisconnectCount == 0	// Wi-Fi切断保持本数
                && mCatalogParam.paramTaikanKeepCount == 0
        ) {
            Intent fms_intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            fms_intent.putExtra("event", "cfg_error");
            fms_intent.setPackage(this.getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fms_intent);

            Log.d("MgrService", "end2 - checkServiceStop()");
            return false;
        }
        Log.d("MgrService", "end1 - checkServiceStop()");
        return true;
    }

    /**
     * Result of a log-start check. OK is the only success value, and the others are turned into
     * debug codes by DebugIntent.convertStartLogResult.
     */
    public enum StartLogResult {
        OK,

        NG_REACHED_MAX,
        NG_ALREADY_COLLECTING,

        // 無線ログ
        NG_LOG_ENABLE_OFF,
        NG_DURING_GUARD_TIME,
        NG_RATE_RESTRICT,
        // twoint
        NG_CHECKER_LOG_OFF,
        NG_SENDING_LOG,
        // Data Saver
        NG_DATA_SAVER,
        //機内モード
        NG_AIR_PLANE_MODE,
        //アプリスタンバイ
        NG_APP_STANDBY,

        // 着信ログ
        NG_NOT_CHEISER,
        NG_CATALOG_NOT_LOADED,
        NG_ROAMING,
        NG_NOT_JP_USER,

        NG_LOG_COLLECTION_PROHIBITION,

        // 接圏
        NG_GPS_DISABLED,

        // 切圏
        NG_GPS_REACHED_MAX,
        NG_NO_COMM,

        // その他
        NG_MGR_SERVICE_NOT_RUNNING,
        NG_CM_START_ERROR,

        NG_ALL_OFF,

        NG_ALREADY_MONITORING,

        NG_OTHERS
    }
}
