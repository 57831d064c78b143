package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Background service that collects call-time, auto, Wi-Fi and shared logs. It receives receiver
 * and FMS events, and on destroy it releases every collector and decides which alarms stay armed.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
        MgrServiceReceiver.FmsEventListener {

    // 実行中の動作
    private static int m_activeLogType = 1000;

    CMLog m_log;
    private Timer m_logTimer;
    private MgrServiceReceiver m_receiver;

    private CatalogParameter mCatalogParam = new CatalogParameter();

    CMLog mCmlogAutoLog;
    int mEndNetworkRoaming = 2;

    private RepeatTimer mAutoLogRepeatTimer;
    private CommonLog mCommonLog;
    private SharedLog mSharedLog;
    private Runnable mWiFiConnectWaitRunnable;

    // 一時保管する共有機能エリア品質情報
    private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<>();

    // -------------------------------------------------
    /**
     * 通話ログ監視
     */
    // -------------------------------------------------
    private TelephonyDisplayInfo mTelephonyDisplayInfo;

    private PhoneStateListener m_phoneStateListener;

    /**
     * -1 matches no call state. The first call callback after start can therefore neither start
     * nor end a measurement; it only records the state.
     */
    int m_lastPhoneConnectionState = -1;
    int mDataActivity = TelephonyManager.DATA_ACTIVITY_NONE;

    int mPhoneActivity;

    boolean m_logging = false;

    private Timer m_StopLogTimer = null;
    private Handler m_StopLogHandler = null;
    private int m_StopLogCount = 0;

    private OutOfServiceLog mOutOfServiceLog;

    private MgrSendLog m_MgrSendLog;

    // -------------------------------------------------
    /**
     * WIFIログコレクタ
     */
    // -------------------------------------------------
    private WiFiQuality m_WifiQuality;
    private HandlerThread m_WiFiThread;
    private boolean mCatalogUpdated;


    // TPコレクタ
    private TPLog mTPLog;

    // ファイル転送ログコレクタ
    DownloadFileAutoLog mDownloadFileAutoLog;

    /**
     * ネットワーク状態コールバック
     */
    private ConnectivityNetworkCallback mConnectivityNetworkCallback;

    /**
     * Handler bound to the main looper. Every message is consumed (returns true), but only what ==
     * 1 (auto-log repeat timer expiry) does anything.
     */
    final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            Log.d("MgrService", "handleMessage(): " + message);
            // 自動ログの繰り返しタイマー満了
            if (message.what == 1) {
                autoLogRepeatTimerFired();
            }
            return true;
        }
    });

    /**
     * Collectors are released first and the alarm decision is made last. changeState(5) runs
     * before that decision.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MgrService", "onDestroy()");

        // m_log is stopped and cleared only inside this branch, while a call-time measurement
        // timer exists.
        if (null != m_logTimer) {
            m_logTimer.cancel();
            m_logTimer = null;

            CMLogData cmlogData = new CMLogData();
            if (m_log != null) {
                m_log.stopLog(cmlogData);
                m_log.clear();
                m_log = null;
            }
        }

        if (mAutoLogRepeatTimer != null) {
            mAutoLogRepeatTimer.cancel();
            mAutoLogRepeatTimer = null;
        }
        stopObservation();

        if (m_WifiQuality != null) {
            m_WifiQuality.forceStopWiFiQuality(true);
            m_WifiQuality = null;
        }

        if (m_StopLogTimer != null) {
            stopCallLogTimer();
        }

        // Drops any repeat-timer expiry still queued, so autoLogRepeatTimerFired cannot run after
        // destroy.
        mHandler.removeMessages(1);
        mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
        mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);
        if (mWiFiConnectWaitRunnable != null) {
            mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
            mWiFiConnectWaitRunnable = null;
        }

        // 一時保管している共有機能エリア品質情報を破棄
        mSharedAqiTemp.clear();

        try {
            if (mCommonLog != null) {
                mCommonLog.clear();
                mCommonLog = null;
            }
        } catch (Exception e) {
            Log.d("MgrService", "onDestroy(): err = " + e);
        }

        // Only NullPointerException is caught here. Any other exception from stopLog or clear
        // propagates out of onDestroy.
        if (mCmlogAutoLog != null) {
            try {
                CMLogData cmLogData = new CMLogData();
                mCmlogAutoLog.stopLog(cmLogData);
                mCmlogAutoLog.clear();
                mCmlogAutoLog = null;
            } catch (NullPointerException e) {
                Log.d("MgrService", "onDestroy(): Err = " + e);
            }
        }

        if (mDownloadFileAutoLog != null) {
            mDownloadFileAutoLog.cancel();
            mDownloadFileAutoLog.clearResultListener();
            mDownloadFileAutoLog = null;
        }

        if (m_WiFiThread != null) {
            m_WiFiThread.quit();
            m_WiFiThread = null;
        }

        if (m_MgrSendLog != null) {
            m_MgrSendLog.cancel();
            m_MgrSendLog = null;
        }

        if (m_receiver != null) {
            m_receiver.unregist(getApplicationContext());
            m_receiver = null;
        }

        if (mConnectivityNetworkCallback != null) {
            ConnectivityManager cm  = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.unregisterNetworkCallback(mConnectivityNetworkCallback);
            } catch (Exception e) {
                Log.e("MgrService", "onDestroy()", e);
            }
            mConnectivityNetworkCallback = null;
        }

        // Re-registering the same listener with LISTEN_NONE stops all telephony callbacks to it.
        if (m_phoneStateListener != null) {
            SystemServices.registerPhoneStateListener(getApplicationContext(),
                    m_phoneStateListener, PhoneStateListener.LISTEN_NONE);
            m_phoneStateListener = null;
        }

        if (mOutOfServiceLog != null) {
            mOutOfServiceLog.unregisterReceiverForOutOfServiceLog(getApplicationContext());
            mOutOfServiceLog = null;
        }

        mSharedLog = null;

        if (mTPLog != null) {
            mTPLog.clear();
            mTPLog = null;
        }

        changeState(5);
        // The branches are checked in this order and at most one applies. For example, the
        // catalog-updated restart happens only when Checker or Wi-Fi logging is available and the
        // user is not in jp user state 2. If none match, alarms are left untouched.
        if (!CommonUtils.isCheckerLogAvailable(getApplicationContext()) &&
                !CommonUtils.isWifiLogAvailable(getApplicationContext())) {
            // Checkerでもwifiでもない
            // 送信以外のアラームを止める
            // すべての情報を削除
            removeDataWhenNotCheiser(getApplicationContext());
            AlarmUtils.stopAllAlarmsExceptSendLog(getApplicationContext());
            Log.d("MgrService", "onDestroy(): Checker/Wifi log is unavailable.");
        } else if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2) {
            // jp user の解除時はリブート設定もしない
            // 他のアラームも全て止める
            AlarmUtils.stopAllAlarms(getApplicationContext());
            Log.d("MgrService","onDestroy(): jp cancel user.");
        } else if (mCatalogUpdated) {
            // カタログ更新指示ありの場合
            // MgrServiceを再起動する
            Log.d("MgrService","onDestroy(): CatalogUpdated set AutoRestartAlarm !");
            setAutoRestartAlarm(getApplicationContext(), 100);
        } else if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
            // チェッカー無効の場合
            // すべて停止
            // リブートチェック用アラームを設定
            removeCheckerOff(getApplicationContext());
            AlarmUtils.stopAllAlarms(getApplicationContext());
            AlarmRebootChecker.setRebootAlarm(getApplicationContext());
            Log.d("MgrService","onDestroy(): reboot alarm set end.");
        }
        // These debug flags are reset on every destroy, whichever branch above ran.
        SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
        SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
    }

    private boolean isLogTypeWiFi(int type) {
        Log.d("MgrService", "isLogTypeWiFi(): type = " + type);
        // Only types 5 and 6 count as Wi-Fi log types.
        boolean ret = (type == 5 || type == 6) ? true : false;
        Log.d("MgrService", "isLogTypeWiFi(): " + ret);
        return ret;
    }

    /**
     * A single listener handles call state, data activity and display info.
     */
    private PhoneStateListener createPhoneStateListener() {
        return new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Log.d("MgrService", "onCallStateChanged(): state = " + state);

                // MgrServiceが起動状態かチェック
                if (!SystemServices.isRunning(getApplicationContext())) {
                    Log.d("MgrService", "onCallStateChanged(): Service not start.");
                    return;
                }
                // MgrService Available check
                if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
                    Log.d("MgrService", "onCallStateChanged(): MgrService is unavailable.");
                    return;
                }

                // 直近のイベント発生状況を保存する
                String eventId = null;
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    eventId = "121";
                } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    eventId = "122";
                }
                OutOfServiceLog.setRecentOccurrenceEvent(eventId, System.currentTimeMillis());

                // jp user判定用に通話状態を保存
                CheckJpUserUtils.setPhoneState(state);

                // 通信系捕捉開始種別
                // 0:開始なし，1:開始，2:終了
                int callState = 0;

                // 無動作中の通話判定
                if (m_lastPhoneConnectionState == 0
                        && (state == 1 || state == 2)) {
                    callState = 1;
                } else if (m_lastPhoneConnectionState == 1 || m_lastPhoneConnectionState == 2) {
                    if (state == 0) {
                        callState = 2;
                    }
                }
                // 自動ログ実行中
                if (m_activeLogType == 9 || m_activeLogType == 17
                        || m_activeLogType == 18) {
                    if (m_logging) {
                        // mPhoneActivity changes only while it is non-zero. Once OFFHOOK sets it
                        // to 0, later callbacks here leave it at 0.
                        if (mPhoneActivity != 0) {
                            if (state == TelephonyManager.CALL_STATE_RINGING) {
                                mPhoneActivity = 1;
                            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                                mPhoneActivity = 0;
                            }
                        }
                    }
                    m_lastPhoneConnectionState = state;
                    if (callState == 1) {
                        DebugIntent.sendPhoneCallLogStartBroadcast(MgrService.this, 2);
                    }
                    Log.d("MgrService", "onCallStateChanged(): Auto log running.");
                } else if (mCatalogParam.paramEnableLogChecker == false) {
                    m_lastPhoneConnectionState = state;
                    if (callState == 1) {
                        DebugIntent.sendPhoneCallLogStartBroadcast(MgrService.this, 9);
                    }
                    Log.d("MgrService", "onCallStateChanged(): Checker log is off.");
                    return;
                } else if ((state == TelephonyManager.CALL_STATE_RINGING
                        || state == TelephonyManager.CALL_STATE_OFFHOOK
                        || state == TelephonyManager.CALL_STATE_IDLE)
                        && !(state == m_lastPhoneConnectionState)) {
                    // 変化点を監視
                    if (m_activeLogType == 1000
                            || m_activeLogType == 0
                            || m_activeLogType == 1) {
                        if (callState == 1) {
                            // The try count is incremented before the start is attempted, so
                            // refused starts are counted too.
                            int voiceCount = SharedPreferencesUtils.getDebugLogTryCount(
                                                   MgrService.this);
                            voiceCount++;
                            SharedPreferencesUtils.setDebugLogTryCount(MgrService.this, voiceCount);
                            // 音声通話時の通信系計測を開始する
                            StartLogResult result = phoneStateStartLog(state);
                            int resultInt = DebugIntent.convertStartLogResult(result);
                            // 通話ログ開始結果を通知する
                            DebugIntent.sendPhoneCallLogStartBroadcast(MgrService.this, resultInt);

                        }
                        // 音声通話時の通信系計測を行っている場合は終了する
                        else if (callState == 2) {
                            // No timer means no call-time measurement is running. Only the state
                            // is recorded.
                            if (null == m_logTimer) {
                                m_lastPhoneConnectionState = state;
                                return;
                            }

                            // Observation and the timeout timer are stopped before the end-of-call
                            // communication system is read.
                            stopObservation();
                            // タイムアウトタイマー停止
                            stopTimoutTimer();
                            // 通話終了時の通信系を取得する
                            int[] comm = SystemServices.getCommSystem(getApplicationContext(),
                                             "", mEndNetworkRoaming, true);
                            // comm[1] == -1 is treated as out of service.
                            int type = comm[1];

                            // 圏外の場合は圏外検知用のタイマーを作動させる
                            if (-1 == type) {
                                Log.d("MgrService", "onCallStateChanged(): 圏外検知用のタイマー設定");
                                // Any earlier out-of-service timer is stopped and the counter
                                // reset, so only one timer runs at a time.
                                stopCallLogTimer();
                                m_StopLogCount = 0;
                                m_StopLogHandler = new Handler(Looper.getMainLooper());
                                m_StopLogTimer = new Timer();
                                m_StopLogTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // メインスレッドで判定する
                                        m_StopLogHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                int[] comm = SystemServices.getCommSystem(
                                                        getApplicationContext(),
                                                        "",
                                                        mEndNetworkRoaming,
                                                        false);
                                                int type = comm[1];
                                                if (-1 == type) {
                                                    ++m_StopLogCount;
                                                    Log.d("MgrService", "m_StopLogTimer.run(): " +
                                                          "圏外検知カウンタ  m_StopLogCount : "
                                                          + m_StopLogCount);
                                                    // The counter grows once per tick while still out of
                                                    // service. With ticks 1 s apart and
                                                    // paramLinkLossJudgeTime 10, the out-of-service end
                                                    // (5) is broadcast on the tenth consecutive
                                                    // out-of-service tick, about 10 s after the call
                                                    // ended.
                                                    if (m_StopLogCount >= mCatalogParam.
                                                            paramLinkLossJudgeTime) {
                                                        Intent intent = new Intent(
                                                            "com.lanretix.android.checker_android.MgrService.action_call_end");
                                                        // サービス圏外による終了
                                                        intent.putExtra(
                                                            "TrafficReport",
                                                            5);
                                                        intent.setPackage(
                                                                getApplicationContext()
                                                                .getPackageName());
                                                        SendBroadcastWrapper
                                                                .sendBroadcast(
                                                                        getApplicationContext(),
                                                                        intent);
                                                        Log.d("MgrService", "m_StopLogTimer."
                                                                + "run(): 圏外検知");
                                                    }
                                                } else {
                                                    // 圏外でなければ正常終了を通知する
                                                    Intent intent = new Intent(
                                                           "com.lanretix.android.checker_android.MgrService.action_call_end");
                                                    // 正常終了
                                                    intent.putExtra(
                                                           "TrafficReport",
                                                           9);
                                                    intent.setPackage(
                                                           getApplicationContext()
                                                           .getPackageName());
                                                    SendBroadcastWrapper
                                                           .sendBroadcast(
                                                                   getApplicationContext(),
                                                                   intent);
                                                    com.lanretix.android.cheis.utils.Log.d(
                                                           "MgrService", "m_StopLogTimer.run(): "
                                                           + "正常終了 通信システム検知");
                                                }
                                            }
                                        });
                                    }
                                    // 1秒後から1秒間隔で判定
                                }, 1000, 1000);

                                // ログ作成用リソースを解放する
                                m_log.releaseMakeLogResource();

                            } else {
                                // When in service at call end, the normal end is reported at once
                                // without a timer.
                                Log.d("MgrService", "onCallStateChanged(): 音声通話  正常終了");
                                // 通話ログ保存終了を通知する
                                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_call_end");
                                // 正常終了
                                intent.putExtra("TrafficReport", 9);
                                intent.setPackage(getApplicationContext().getPackageName());
                                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
                            }
                        }
                    }
                } else {
                    Log.d("MgrService", "onCallStateChanged(): Other state or state not changed.");
                }
                // Every path that reaches here records the state, including the unchanged-state
                // case.
                m_lastPhoneConnectionState = state;
            }

            @Override
            public void onDataActivity(int direction) {
                Log.d("MgrService", "onDataActivity(): " + direction);
                // MgrServiceが起動状態かチェック
                if (!SystemServices.isRunning(getApplicationContext())) {
                    Log.d("MgrService", "onDataActivity(): Service is not started.");
                    return;
                }
                // MgrService Available check
                if (!CommonUtils.isMgrServiceAvailable(getApplicationContext())) {
                    Log.d("MgrService", "onDataActivity(): MgrService is unavailable.");
                    return;
                }
                // Stored only while the service is running and available. Display info below is
                // stored without these checks.
                mDataActivity = direction;
            }

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                Log.d("MgrService", "onDisplayInfoChanged(): " + telephonyDisplayInfo);
                mTelephonyDisplayInfo = telephonyDisplayInfo;
            }

        };
    }

    /**
     * Outcome of a start-log attempt. DebugIntent.convertStartLogResult turns it into the int sent
     * in the call-log start broadcast.
     */
    public enum StartLogResult {
        OK,                             // スタート条件OK
        NG_REACHED_MAX,                 // データ保持の上限を超えている
        NG_ALREADY_COLLECTING,          // 他のログ収集が実行されている
        NG_LOG_ENABLE_OFF,              // ログ収集が許可されていない
        NG_DURING_GUARD_TIME,           // ログ収集の禁止期間中である
        NG_RATE_RESTRICT,               // 頻度制限中である
        NG_CHECKER_LOG_OFF,             // チェッカーログがOFF
        NG_SENDING_LOG,                 // ログ送信中
        NG_DATA_SAVER,                  // DataSaverモード制約
        NG_AIR_PLANE_MODE,              // 機内モード制約
        NG_APP_STANDBY,                 // App Standby制約
        NG_NOT_CHEISER,                 // チェイサーでは無い
        NG_CATALOG_NOT_LOADED,          // カタログが読み込まれていない
        NG_ROAMING,                     // ローミング状態
        NG_NOT_JP_USER,                 // JPユーザ以外（cancelユーザ、不明なユーザ)
        NG_LOG_COLLECTION_PROHIBITION,  // ログ収集禁止
        NG_GPS_DISABLED,                // GPSOFF状態
        NG_GPS_REACHED_MAX,             // GPSデータ保持の上限を超えている
        NG_NO_COMM,                     // 通信系なし
        NG_MGR_SERVICE_NOT_RUNNING,     // MgrServiceが動作していない
        NG_CM_START_ERROR,              // CMログ開始エラー
        NG_ALL_OFF,                     // Checker/WiFi全体OFFの場合
        NG_ALREADY_MONITORING,          // 通信系の監視中である
        NG_OTHERS,                      // その他
    }

}
