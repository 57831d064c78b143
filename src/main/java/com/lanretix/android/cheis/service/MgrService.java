/*
 * Runs the background measurement service. onStartCommand turns alarm and debug intents into
 * catalog loads, alarm registration, send-log events or auto-log starts, and the
 * MgrServiceReceiver callbacks drive catalog download, log sending, Wi-Fi logs, shared logs and
 * call logs. Progress is kept in the static mState (one of the STS_ values) and the static
 * m_activeLogType, where 1000 means no log is active; the start paths also check isRunningState,
 * m_running and m_logging. A started log ends in saveForHomeLog, saveForAutoLog, saveForTPLog or
 * createWifiLog, which write an encrypted file through createAllComList and then reset the running
 * flags. Many steps hand over to later ones by broadcasting action_fms_event intents with an
 * "event" extra, and onDestroy releases the collectors and decides which alarms stay armed.
 */
package com.lanretix.android.cheis.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import com.lanretix.android.checker_android.KSLException;
import com.lanretix.android.cheis.alarm.AlarmAutoLog;
import com.lanretix.android.cheis.alarm.AlarmChargeBoostLog;
import com.lanretix.android.cheis.alarm.AlarmNrBoostLog;
import com.lanretix.android.cheis.alarm.AlarmRebootChecker;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmTPMonitoring;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.catalog.TrafficBehaviorService;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.interfaces.CheisModuleInterface;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.outofservice.OutOfServiceLog;
import com.lanretix.android.cheis.service.shared.SharedLog;
import com.lanretix.android.cheis.service.tp.TPData;
import com.lanretix.android.cheis.service.tp.TPLog;
import com.lanretix.android.cheis.service.wifi.WiFiApInfo;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.telephony.nr.NrUtils;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.LqcUtils;
import com.lanretix.android.cheis.utils.RepeatTimer;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.TimeUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData5G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import com.lanretix.android.klop2.module.ModuleIFBase;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Started service that acts on alarm and debug intents in onStartCommand and on receiver
 * callbacks. Most stop paths call stopSelf, send the stop broadcast and set state 4.
 *
 * Service that reacts to catalog, send-log and log-timeout callbacks from MgrServiceReceiver. Each
 * callback ends either by moving to a new state via changeState or by stopping the service.
 *
 * Background service that reacts to Wi-Fi, screen, roaming, airplane mode, shutdown and shared-log
 * events, and starts at most one Wi-Fi log run at a time. Outcomes are reported through
 * DebugIntent broadcasts as numeric result codes.
 *
 * Background service that collects call-time, auto, Wi-Fi and shared logs. It receives receiver
 * and FMS events, and on destroy it releases every collector and decides which alarms stay armed.
 *
 * Service that decides whether a log collection may start and starts it. Each gate returns the
 * first StartLogResult that fails, so the order of checks decides which reason is reported.
 *
 * Android service that creates the encrypted radio logs, tracks the service state and schedules
 * restart and restrict-span alarms. The state and the active log type are static, so they are
 * shared by every instance in the process and outlive a recreated service.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
														  MgrServiceReceiver.FmsEventListener
{
	private static final String	TAG = "MgrService";

	/**
	 * Log end kinds. The code here passes bare numbers to setLogEndKind rather than these names:
	 * 10 in onMakeLogTimeout, and the TrafficReport values 5 and 9 that the call listener
	 * broadcasts. These match LOG_END_MAKE_LOG_TIMEOUT, LOG_END_LINK_LOST and
	 * LOG_END_CALL_STATE_IDLE, so a renumbering here would not reach those calls.
	 */
	public static final int	LOG_END_BACKLIGHT_OFF = 1;
	public static final int	LOG_END_WIFI_DISCONNECT = 2;
	public static final int	LOG_END_FOREGROUND_CHANGE = 3;
	public static final int	LOG_END_HAND_DOWN = 4;
	public static final int	LOG_END_LINK_LOST = 5;
	public static final int	LOG_END_SYSTEM_CHANGE = 6;
	public static final int	LOG_END_DATA_COMM_FINISH = 7;
	public static final int	LOG_END_CALL_STATE_IDLE = 9;
	public static final int	LOG_END_MAKE_LOG_TIMEOUT = 10;

	public static final int	PHONE_CALL_START_DETECTED = 1;
	public static final int	PHONE_CALL_END_DETECTED = 2;

	/**
	 * Labels for the log kinds. phoneStateStartLog passes the voice texts to getCommSystem and
	 * PackageInfo as literals, so changing a constant here does not change those calls.
	 */
	public static final String networkTypeTPLog			= "TP測定";			//TPログ
	public static final String networkTypeInServceLog 	= "圏内復帰";			//圏内復帰ログ
	public static final String networkTypeOutOfServceLog= "圏外検出";			//圏外検出ログ
	public static final String networkTypeSimpleOutOfServceLog="簡易圏外検出";	//簡易圏外検出ログ
	public static final String networkTypeSharedLog		= "他アプリ測位";		//他アプリ測位ログ
	public static final String networkTypeVoiceRecv		= "音声着信";			//音声着信ログ
	public static final String networkTypeVoiceSend		= "音声発信";			//音声発信ログ
	public static final String networkTypeAutoLog		= "自動通信";			//自動通信ログ

	/**
	 * Service state, one of the STS_ values. It is static, so every instance and the static
	 * helpers changeState and changeStateToSendLog share one value. It starts at STS_NONE when the
	 * class is loaded and is not reset by onCreate until changeState(STS_BEFORE_READY) runs there.
	 */
	private static int mState = -1;

	/**
	 * Values held in mState. isRunningState accepts only STS_RUNNING, and onStartCommand and
	 * prepareSendLogRequest treat STS_SEND_LOG (6) and STS_UPDATE_CFG (7) as busy. Much of the
	 * code passes the bare numbers 2 to 7 to changeState rather than these names, so the values
	 * must not be renumbered.
	 */
	public static final int STS_NONE		= -1;
	public static final int STS_BEFORE_READY= 1;
	public static final int STS_READY 		= 2;
	public static final int STS_RUNNING 	= 3;
	public static final int STS_BEFORE_STOP	= 4;
	public static final int STS_STOP 		= 5;
	public static final int STS_SEND_LOG	= 6;
	public static final int STS_UPDATE_CFG	= 7;

	static final int CALL_STATE_TALKING = 0;
	static final int CALL_STATE_RECEIVE = 1;
	static final int CALL_STATE_NONE = 3;

	/**
	 * Handler message code for a repeat timer tick. setAutoLogRepeatTimer, getCMLogData and
	 * onDestroy use the literal 1 for the same message, so this value has to stay 1.
	 */
	private static final int HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED = 1;

	/**
	 * Throughput scaling: a byte rate times 8 gives bits per second, and dividing by 1024 gives
	 * kbit/s. TP_KBYTE_DIVISION on its own turns a byte count into KB, for example 2_048_000 bytes
	 * into 2000 KB.
	 */
	private static final int TP_KBIT_MULTIPLIER = 8;
	private static final int TP_KBYTE_DIVISION = 1024;

	/**
	 * Delay in milliseconds before the check posted by onWifiConnect runs. A second connect event
	 * within this window removes the pending check and posts a new one.
	 */
	private static final int WIFI_CONNECT_WAIT_TIME = 3000;

	/**
	 * Boolean extra read by onStartCommand under the same literal. It is passed on as isSendLog to
	 * the send-log and auto-log alarm setup.
	 */
	public static final String EXTRA_DEBUG_SEND_LOG_REQUEST = "extra_debug_send_log_request";

	/**
	 * Listener used on API 29 and 30; startListenSignalStrength registers it only from Q up to
	 * below S. On its first report it runs checkNrBoost unless a charge boost is already active.
	 */
	private class SignalStrengthsPhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength strength)
		{
			Log.d(TAG, "onSignalStrengthsChanged(): " + strength);

			if (!VolatilePreferences.getIsChargeBoosted())
			{
				checkNrBoost(strength);
			}

			// One-shot listener: stop listening after the first notification
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE))
					.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	/**
	 * Counterpart of the listener above for API 31 and later. It is registered with an executor
	 * from Executors.newCachedThreadPool, so onSignalStrengthsChanged and checkNrBoost run on a
	 * pool thread rather than on the main thread.
	 */
	private class SignalStrengthsListener extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength strength)
		{
			Log.d(TAG, "onSignalStrengthsChanged(): " + strength);

			if (!VolatilePreferences.getIsChargeBoosted())
			{
				checkNrBoost(strength);
			}

			// One-shot callback: unregister after the first notification
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE))
					.unregisterTelephonyCallback(mSignalStrengthsListener);
		}
	}

	/**
	 * Created in onCatalogLoaded and set to null in onDestroy. The Wi-Fi connect path reads null
	 * as "service already ended" and reports code 25 or 7.
	 */
	private WiFiQuality 				m_WifiQuality = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy. It delivers the
	 * MgrServiceReceiverListener and FmsEventListener callbacks that this class implements.
	 */
	private MgrServiceReceiver			m_receiver = null;
	/**
	 * Non-null while a Wi-Fi log run is in progress. createASyncWiFiLog refuses a second run until
	 * the worker's handler quits the thread and clears this field.
	 */
	private HandlerThread				m_WiFiThread = null;
	/**
	 * Starts as a fresh CatalogParameter and is replaced by loadCatalogFile only when the parsed
	 * catalog reports catalogLoaded. Every gate reads its params, so until a load succeeds they
	 * see whatever a new CatalogParameter holds.
	 */
	private CatalogParameter			mCatalogParam = new CatalogParameter();
	/**
	 * When true at onDestroy, and no earlier branch of its alarm chain applies, a self-restart
	 * alarm is set 100 ms later. It is set after a catalog update and after a start with a null
	 * intent.
	 */
	private boolean						mCatalogUpdated;
	/**
	 * Catalog download in progress. It is cleared when the download completes or fails, and
	 * onMgrServiceUnavailable cancels it.
	 */
	private CatalogDownload				mCatalogDownload;
	/**
	 * True while the restrict span (guard time) is in force. startLog then refuses every log
	 * except voice call logs that the catalog allows, and onUnrestrictStartLog clears it.
	 */
	private boolean						mRestrictStartLog;
	/**
	 * Start block flags. startLog, isAutoLogStartCommon, createWifiLog, phoneStateStartLog and
	 * stopLog block only when both are true. The catalog-version flag alone already blocks the
	 * Wi-Fi quality start, and clearInnerStatus resets only the GPS flag.
	 */
	private boolean						mDisabledStartLogCatalogVersion = false;
	private boolean						mDisabledStartLogGPSLocation = false;
	/**
	 * Roaming value passed to getCommSystem when a call ends. startLog sets it from PackageInfo
	 * and onRoamingChange updates it during a call log; its initial value is 2.
	 */
	int									mEndNetworkRoaming = 2;
	/**
	 * True when the call log started while roaming. setRestrictSpanTimeAlarm then keeps afterMin
	 * at 0 and starts no guard time.
	 */
	private boolean						mRoaming = false;
	/**
	 * One-shot timer that ends a call log after paramLogEndJudgeTime. When a call ends, a null
	 * timer is read as "no call log was started".
	 */
	private Timer						m_logTimer = null;
	/**
	 * True from a successful log start until the log is saved or cleared. Every start path refuses
	 * while it is set.
	 */
	boolean 							m_running;
	private Observation 				m_observation = null;
	/**
	 * The collectors are created once by init and released in onDestroy. Callbacks test them for
	 * null because they exist only between init and onDestroy.
	 */
	private CommonLog					mCommonLog = null;
	private SharedLog					mSharedLog = null;
	private TPLog						mTPLog = null;
	private OutOfServiceLog				mOutOfServiceLog = null;
	/**
	 * Last call state seen by the phone listener, initially -1. A call start needs a previous
	 * value of 0, so the first event after registration can never start a call log.
	 */
	int									m_lastPhoneConnectionState = -1;
	/**
	 * Registered once by init and removed in onDestroy by registering it again with LISTEN_NONE.
	 */
	private PhoneStateListener			m_phoneStateListener = null;
	/**
	 * Timer that ticks the auto-log detail sampling. getCMLogData and onDestroy cancel it and drop
	 * the reference.
	 */
	private RepeatTimer					mAutoLogRepeatTimer;
	/**
	 * Latest direction reported by onDataActivity. checkNrBoost passes it to
	 * CommonLog.checkNrBoost.
	 */
	int									mDataActivity = 0;
	/**
	 * Changed by the call listener only while it is non-zero during an auto or boost log: ringing
	 * sets 1 and off-hook sets 0. Once it is 0, this listener no longer changes it.
	 */
	int									mPhoneActivity;
	/**
	 * True while data is being collected. The stop and save paths clear it first, so the timeout
	 * runnables and the call-end handler, which test it, do not act twice.
	 */
	boolean								m_logging = false;
	/**
	 * Link-loss poll after a call ends out of service. The timer ticks every second, posts to
	 * m_StopLogHandler on the main looper, and counts the ticks without a comm system in
	 * m_StopLogCount.
	 */
	private Timer						m_StopLogTimer = null;
	private Handler						m_StopLogHandler = null;
	private int							m_StopLogCount = 0;
	/**
	 * Default network callback that init registers once and onDestroy unregisters.
	 */
	private ConnectivityNetworkCallback	mConnectivityNetworkCallback;
	/**
	 * Pending delayed Wi-Fi connect check. The reference is kept so that a newer connect event or
	 * onDestroy can remove it.
	 */
	private Runnable					mWiFiConnectWaitRunnable;
	/**
	 * Reason code from the last isWiFiQualityStart run, 0 when every check passed. It is sent with
	 * the Wi-Fi debug start broadcasts.
	 */
	private int							mDebugQualityResult;
	/**
	 * Type of the log in progress. It is static and shared with getActualLogType, and 1000 is the
	 * idle value. Values set here are 0 and 1 for incoming and outgoing call logs, 5 and 6 for
	 * Wi-Fi connect and disconnect logs, and 9, 17 and 18 for auto, NR boost and charge boost
	 * logs. Types 11 and 19 also appear: type 11 is saved through the shared log broadcasts, and
	 * type 19 goes to stopTPLogForHttps.
	 */
	private static int					m_activeLogType = 1000;

	/**
	 * Lock held while a type 11 (shared) log file is encrypted in createAllComList. It is public
	 * and static, so code outside this instance can serialize with it.
	 */
	public static final Object	mSharedLogSaveLockObject = new Object();

	boolean mWiFiSetting;
	int mAutoLogDataActivity;

	/**
	 * Auto-log result filled by getCMLogData. mDataEnable turns true only after both stopLog and
	 * getLogDetail succeed, and each save method sets this field to null after use.
	 */
	CMLogData mCmlogData;
	/**
	 * Call log collector created in onCatalogLoaded. startLog refuses with NG_CATALOG_NOT_LOADED
	 * while it is null.
	 */
	CMLog m_log;
	/**
	 * Auto-log collector. getCMLogData drains it into mCmlogData, and clearInnerStatus clears it
	 * and drops the reference.
	 */
	CMLog mCmlogAutoLog;
	/**
	 * HTTP download used by auto logs. The timeout runnables cancel it, and onDestroy also removes
	 * its listener.
	 */
	DownloadFileAutoLog mDownloadFileAutoLog;
	boolean mGPSEnable;
	/**
	 * Timestamps and sizes reported by the download listener. The result setters test most of them
	 * for 0 before taking a difference; the TLS end time is tested against Long.MIN_VALUE instead.
	 */
	long mRttErrorCode;
	long mStartTcpTlsSessionEstablishmentTime;
	long mEndTcpTlsSessionEstablishmentTime;
	long mStartHttpBodyDownloadTime;
	long mEndHttpHeaderDownloadTime;
	long mStartHttpBodyDownloadRxDataSize;
	long mDownloadSize;

	/**
	 * Send-log alarm helper. A failed setAlarm stops the service in onStartCommand and makes init
	 * return false.
	 */
	private final AlarmSendLog mSendAlarm = new AlarmSendLog();
	/**
	 * Set when a normal send request is refused as busy. The next catalog completion or send
	 * failure clears it, and at that point the daily log count and the GPS count are reset.
	 */
	boolean mIsSendlogAborted = false;
	/**
	 * Becomes false only when the catalog failed to parse during an AUTO_SEND_TIME start.
	 * onCatalogDownloadCompleted then takes the "all features off" branch instead of resuming.
	 * onStartCommand sets it back to true at each start.
	 */
	private boolean mAutoSendTimeLoadCatalogResult = true;
	private MgrSendLog m_MgrSendLog;

	/**
	 * Queue of shared area quality info. onActionSharedLocation appends a copy and broadcasts
	 * received_shared_log, and each onReceivedSharedLog call takes the oldest entry.
	 */
	private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<AreaQualityInfo>();

	/**
	 * Main-looper handler. Message 1 runs autoLogRepeatTimerFired, and the auto-log timeout
	 * runnables and the Wi-Fi connect wait are posted to it as well, so all of these run on the
	 * main thread in posting order.
	 */
	@SuppressLint("HandlerLeak")
	final Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "handleMessage(): " + msg);

			if (msg.what == HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED)
			{
				autoLogRepeatTimerFired();
			}

			return true;
		}
	});

	/**
	 * Runs when the HTTP header has not arrived in time; onEndHttpHeaderDownload removes it. The
	 * compareAndSet on mIsHttpDownloading lets only the first of this runnable, the end-judge
	 * runnable and onEndTask report the download.
	 */
	final Runnable mAutoLogTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d(TAG, "mAutoLogTimeoutRunnable.run()");

			// The time is taken before the checks and used as the connect-failure time for the
			// connect span.
			long connect_time = System.currentTimeMillis();
			if (m_logging
			    && ((m_activeLogType == 9)
					|| (m_activeLogType == 17)
					|| (m_activeLogType == 18)
					|| (m_activeLogType == 11)
					|| (m_activeLogType == 19)))
			{
				if (mIsHttpDownloading.compareAndSet(true, false))
				{
					Log.d(TAG, "mAutoLogTimeoutRunnable.run(): HTTP/HTTPS download timed out.");

					if (mDownloadFileAutoLog != null)
					{
						mDownloadFileAutoLog.cancel();
					}

					// A connect timeout has been reported, so the pending body timeout is removed
					// and cannot report a second result.
					mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);

					CMLogResult cmlogResult = new CMLogResult();

					setAutoLogHttpResultConnectTimeout(cmlogResult, connect_time);

					getAutoLogData(cmlogResult);
				}
			}
		}
	};

	/**
	 * Runs when the body download passes its judge time. It reports a download timeout using the
	 * clock and the RX byte counter read at the moment it fires.
	 */
	final Runnable mAutoLogEndJudgeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d(TAG, "mAutoLogEndJudgeRunnable.run()");

			long end_time = System.currentTimeMillis();
			// System-wide received byte count since boot. It is compared with the count captured
			// at body start, and the difference gives the transferred KB.
			long download_size = TrafficStats.getTotalRxBytes();
			if (m_logging
			    && ((m_activeLogType == 9)
					|| (m_activeLogType == 17)
					|| (m_activeLogType == 18)
					|| (m_activeLogType == 11)
					|| (m_activeLogType == 19)))
			{
				if (mIsHttpDownloading.compareAndSet(true, false))
				{
					Log.d(TAG, "mAutoLogEndJudgeRunnable.run(): HTTP/HTTPS download timed out.");

					if (mDownloadFileAutoLog != null)
					{
						mDownloadFileAutoLog.cancel();
					}

					CMLogResult cmlogResult = new CMLogResult();

					setAutoLogHttpResultDownloadTimeout(cmlogResult, end_time, download_size);

					getAutoLogData(cmlogResult);
				}
			}
		}
	};

	/**
	 * Set when the HTTP body starts. setNetworkDeteriorationToCmLogData uses it to choose between
	 * the 1/11 and 3/13 codes.
	 */
	boolean mConnection = false;
	/**
	 * True while an auto-log HTTP download is pending. The three finishers compareAndSet it from
	 * true to false, so at most one of them builds a result for a download.
	 */
	AtomicBoolean mIsHttpDownloading = new AtomicBoolean();

	/**
	 * Last display info from the phone listener, read by getOverrideNetworkType.
	 */
	private TelephonyDisplayInfo mTelephonyDisplayInfo;
	private SignalStrengthsListener mSignalStrengthsListener;
	private SignalStrengthsPhoneStateListener mSignalStrengthsPhoneStateListener;

	/**
	 * The three early returns leave mState unchanged and register no receiver, so no receiver
	 * callbacks reach this instance. onStartCommand then repeats the same checks and stops the
	 * service.
	 */
	@Override
	public void onCreate(){
		super.onCreate();

		Log.init(this);
		Log.d(TAG, "onCreate()");

		if (!CommonUtils.isMgrServiceAvailable(this)) {
			Log.d(TAG, "onCreate(): MgrService is unavailable.");
			return;
		}

		if (SystemServices.isRestrictBackgroundStatus(this.getApplicationContext())) {
			Log.d(TAG, "onCreate(): Data saver is on.");
			return;
		}

		if (CheckJpUserUtils.getJpUserState(this.getApplicationContext()) == 2)
		{
			Log.d(TAG, "onCreate(): Not jp user.");
			return;
		}

		try
		{
			// A read failure is logged and startup continues with whatever DebugConfig already
			// holds.
			DebugConfig.readDebugConfigFile(false);
		}
		catch (Exception e)
		{
			Log.d(TAG, "onCreate(): Could not read debug_config.xml file. " + e);
		}

		// Stays STS_BEFORE_READY until onCatalogLoaded moves it to STS_READY and then to
		// STS_RUNNING.
		changeState(STS_BEFORE_READY);

		m_running	 = false;
		mCatalogUpdated = false;
		disabledStartLogCatalogVersion(false);			// カタログバージョンアップチェック 無効解除
		disabledStartLogGPSLocation(false);				// 測位結果チェック 無効解除

		// Re-arms an unrestrict alarm that was saved earlier and returns true if its end time is
		// still ahead, so a guard time carries over to a recreated service.
		mRestrictStartLog = setRestrictSpanTimeAlarmInit(this.getApplicationContext());
		Log.d(TAG, "onCreate(): " + "無線情報取得間隔 フラグ変更 -> " + mRestrictStartLog);

		// The service passes itself twice, as the receiver listener and as the FMS event listener.
		m_receiver = new MgrServiceReceiver(this, this);
		m_receiver.registReceiver(this.getApplicationContext());

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// Sync the saved exact alarm permission state; restore alarms when it was revoked
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

			if (alarmManager != null)
			{
				// Example: saved true and now false saves false and restores the alarms; saved
				// false and now true only saves true. Equal values do nothing.
				boolean lastState = SharedPreferencesUtils.getExactAlarmState(this);
				boolean currentState = alarmManager.canScheduleExactAlarms();

				Log.d(TAG, "onCreate(): Exact alarm " + lastState + " -> " + currentState);

				if (lastState != currentState)
				{
					SharedPreferencesUtils.setExactAlarmState(this, currentState);

					if (!currentState)
					{
						AlarmUtils.restoreAlarm(this);
					}
				}
			}
		}

		Log.d(TAG, "end - onCreate()");
	}

    /**
     * Decides what one start does, in a fixed order where the first case that applies returns. An
     * unavailable service, Data Saver or a non-JP user stops the service. A reboot-checker action
     * or an LQC catalog action only broadcasts an FMS event. Otherwise the catalog is loaded if
     * needed and alarms are armed, then the action either asks for a send, runs a TP check, cleans
     * files, or starts an auto log of type 9, 17 or 18.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("MgrService", "onStartCommand(): " + intent);
        String action = null;
        boolean isSendLog = false;
        if (!CommonUtils.isMgrServiceAvailable(this)) {
            Log.d("MgrService", "onStartCommand(): MgrService is unavailable.");
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            // changeState(4) is STS_BEFORE_STOP. Most stop paths in this method set it after
            // stopSelf.
            changeState(4);
            // START_NOT_STICKY is returned only for this case; the other returns in this method
            // are START_STICKY.
            return Service.START_NOT_STICKY;
        }

        if (intent != null) {
            action = intent.getAction();
            // isSendLog is false for a null intent and when the extra is absent.
            isSendLog = intent.getBooleanExtra("extra_debug_send_log_request", false);
        }
        //データセーバチェック(アラームで起動するときもチェックするためここで実行)
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            Log.d("MgrService", "onStartCommand(): Data saver is on.");
            // Deletes the logs and the send directory, clears the MVNO IMSI preference and stops
            // all alarms, then re-arms either the reboot alarm or a default send alarm.
            removeDataSaverFile(getApplicationContext());
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return Service.START_STICKY;
        }
        if (CheckJpUserUtils.getJpUserState(getApplicationContext()) == 2) {
            Log.d("MgrService", "onStartCommand(): Not jp user.");
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
            return Service.START_STICKY;
        }

        // Reboot-checker alarm while the checker is disabled: logs are cleared, the next reboot
        // time is set, and a send is requested through sendlog_start, all without loading the
        // catalog.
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

        // On LQC builds the catalog download alarm becomes a cfg_auto_update event with request
        // type 0. isCatalogDownloadStart exempts type 0 from the once-a-day limit when load
        // balancing is off.
        if (CommonUtils.isLqcAvailable()
                && "com.lanretix.android.checker_android.ACTION_LQC_CATALOG_DOWNLOAD".equals(action)) {
            Intent fmsEventIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            fmsEventIntent.putExtra("event", "cfg_auto_update");
            fmsEventIntent.putExtra("sendRequestType", 0);
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), fmsEventIntent);
            Log.d("MgrService", "onStartCommand(): LQC catalog download execute.");
            return Service.START_STICKY;
        }

        // Reset before loading, so only a parse failure during this start can turn it false.
        mAutoSendTimeLoadCatalogResult = true;
        // The catalog is parsed only while catalogLoaded is false; later starts reuse
        // mCatalogParam until a Data Saver path clears the flag.
        if (!mCatalogParam.catalogLoaded) {
            loadCatalogFile("com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action));
        }

        // An MVNO APN stops the service for any action that is not a send action. Send actions
        // continue, so a send can still run.
        if (!CheckerAction.isSendLogAction(action) && CommonUtils.isMvnoApn(getApplicationContext(), mCatalogParam)) {
            stopServiceMvno(isSendLog);
            return Service.START_STICKY;
        }

        // checkBootAlarm is skipped when this start came from the send-time alarm itself.
        if (!"com.lanretix.android.checker_android.AUTO_SEND_TIME".equals(action)) {
            mSendAlarm.checkBootAlarm(this, mCatalogParam, getActualLogType());
        }

        if (!mSendAlarm.setAlarm(this, mCatalogParam, isSendLog)) {
            Log.d("MgrService", "onStartCommand(): Send log alarm failure.");
            this.stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return Service.START_STICKY;
        }

        // 受信したアクションがログ送信以外で、カタログがロードされない かつ
        // カタログファイルが存在しなければサービスを終了する
        if (!CheckerAction.isSendLogAction(action) && !mCatalogParam.catalogLoaded && !CatalogUtils.existCatalog(this)) {
            // With no catalog at all, the service stops unless a send (6) or a catalog update (7)
            // is under way. In that case it keeps running and leaves the state unchanged.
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

        // Non-LQC builds broadcast the shared log entry request on every start that gets this far.
        if (!CommonUtils.isLqcAvailable()) {
            SharedLog.sendEntrySharedLogIntent(this);
        }

        // Only log actions check the charge boost.
        if (CheckerAction.isLogAction(action)) {
            CommonLog.checkChargeBoost(this, mCatalogParam);
        }

        // 自動ログ取得アラームの登録
        if (!SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            // The auto-log alarm is armed unless debug continuous logging is on; in that mode
            // restartDebugContinuousAutoLog re-arms it after each log. On LQC builds it is armed
            // only while LQC log running is enabled. A failure stops the service.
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

        // Set only on the log-action branches below; non-log actions return before logType is
        // used.
        int logType;
        // A null action or any non-log action returns from this branch after its own work. Log
        // actions continue with logType 9 for AUTO_LOG_TIME, 17 for NR_BOOST_LOG_TIME and 18 for
        // any other log action.
        if (action == null || !CheckerAction.isLogAction(action)) {
            if ("com.lanretix.android.checker_android.TP_LOG_TIME".equals(action)) {
                try {
                    if (mTPLog != null) {
                        StartLogResult result = mTPLog.isStartMonitoring();
                        // OK starts TP monitoring. At the cap or while already monitoring, nothing
                        // is rescheduled. Any other refusal schedules the next TP alarm.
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
                // Starts other than TP_LOG_TIME arm the TP monitoring alarm on non-LQC builds.
                if (!CommonUtils.isLqcAvailable()) {
                    AlarmTPMonitoring.setAlarmTPMonitoring(this, mCatalogParam);
                }
            }

            if (intent != null) {
                // ログ送信要求確認
                if (CheckerAction.isSendLogAction(action)) {
                    // Sub send starts use event subsendlog_start and request type 2; every other
                    // send action uses sendlog_start and type 0.
                    int sendRequestType = 0;
                    String event = "sendlog_start";
                    //サブ送信時刻で起動されたか
                    if ("com.lanretix.android.checker_android.AUTO_SUBSEND_TIME".equals(action)) {
                        event = "subsendlog_start";
                        sendRequestType = 2;
                    }

                    // sendLog
                    DebugIntent.sendSendLogStartBroadcast(this, sendRequestType, intent.getLongExtra("extra_time", -1L));

                    // getMinutes reads the current minute in the default time zone, so with load
                    // balancing on, only starts during the first minute of an hour are turned into
                    // a failed send with send_result 2.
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
                // A null intent sets mCatalogUpdated and the catalog-version block and stops the
                // service, so onDestroy can arm a self-restart alarm 100 ms later.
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
            // Only one collection runs at a time. While one is running, the alarm start is dropped
            // and the matching debug broadcast reports code 2 with the next alarm time.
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

        // intent cannot be null here: a null intent leaves action null, and a null action returned
        // in the first branch.
        long planTime = intent.getLongExtra("extra_log_time", -1L);
        Log.d("MgrService", "onStartCommand(): AUTO_LOG_TIME Now:"+ TimeUtils.getTimeFormatDebug(System.currentTimeMillis()) + ", Plans:" + TimeUtils.getTimeFormatDebug(planTime));

        // Only plain auto-log alarms count as debug attempts.
        if (action.equals("com.lanretix.android.checker_android.AUTO_LOG_TIME")) {
            SharedPreferencesUtils.setDebugLogTryCount(this, SharedPreferencesUtils.getDebugLogTryCount(this) + 1);
        }

        // The start result is broadcast for every type before acting on it.
        StartLogResult startLogResult = isAutoLogStart(logType);

        if (logType == 9) {
            DebugIntent.sendAutoLogStartBroadcast(this, AlarmAutoLog.getNextAlarmTime(), DebugIntent.convertStartLogResult(startLogResult));
        } else if (logType == 17) {
            DebugIntent.sendBoostLogStartBroadcast(this, 1, AlarmNrBoostLog.getNextAlarmTime(), DebugIntent.convertStartLogResult(startLogResult));
        } else {
            DebugIntent.sendBoostLogStartBroadcast(this, 2, AlarmChargeBoostLog.getNextAlarmTime(), DebugIntent.convertStartLogResult(startLogResult));
        }

        if (startLogResult == StartLogResult.OK) {
            // On LQC builds the start also needs checkAndSetLqcAutoLogDataActivity to accept it.
            // That call receives 9 for every logType, and a refusal leaves nothing started and the
            // boosts unchanged.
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
            // A plain auto log that hit a daily cap (GPS days or log count) starts signal strength
            // listening, so that an NR boost can be detected, but only while no boost is already
            // active.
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

    /**
     * Binding is not supported; the service is used only as a started service.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        Log.d("MgrService", "onBind()");
        return null;
    }

    @Override
    public void onRebind(final Intent intent) {
        Log.d("MgrService", "onRebind()");
    }

    /**
     * Returning true makes the system call onRebind for later binds instead of onBind.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        Log.d("MgrService", "onUnbind()");
        return true;
    }

    /**
     * Fills a result for a timeout before the HTTP header arrived and marks it with status code 1.
     * The connect time is the span from TCP/TLS start to the timeout, or 0 if either time is
     * missing or out of order. Example: start 10_000 and timeout 25_000 give 15000 ms. The span is
     * cast to int.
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
        // The TLS end time and the establishment duration are copied only when the listener has
        // reported a TLS end.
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
     * Fills a result for a body download that passed its judge time, with status code 2. Example:
     * TCP start 1_000 and header end 1_300 give a 300 ms connect time. An RX count of 5_000_000 at
     * body start and 7_048_000 now gives 2000 KB. mDownloadSize 2_048_000 over (11_000 - 1_000) /
     * 1000 = 10 s gives 204800 B/s, times 8 divided by 1024, which is 1600 kbit/s.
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

        // The total size comes from the system RX counter, while the average throughput below uses
        // the listener's mDownloadSize.
        if (mStartHttpBodyDownloadRxDataSize != 0
                && endDownloadedSize != 0
                && mStartHttpBodyDownloadRxDataSize < endDownloadedSize){
            result.mTotalDataSize = (endDownloadedSize -
                    mStartHttpBodyDownloadRxDataSize) / TP_KBYTE_DIVISION;
        } else {
            result.mTotalDataSize = 0;
        }

        if (mStartTcpTlsSessionEstablishmentTime != 0
                && endDownloadTime != 0
                && (mStartTcpTlsSessionEstablishmentTime < endDownloadTime)) {
            // Dividing by 1000.0 keeps fractional seconds, so a 500 ms span counts as 0.5 s
            // instead of 0.
            result.mTPave = (mDownloadSize /
                    ((endDownloadTime - mStartTcpTlsSessionEstablishmentTime)/1000.0) *
                    TP_KBIT_MULTIPLIER / TP_KBYTE_DIVISION);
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
                // RTT is the header end minus the TLS end, taken only when a header end was
                // reported.
                result.rtt =
                        this.mEndHttpHeaderDownloadTime - this.mEndTcpTlsSessionEstablishmentTime;
            }
        }
        result.rttErrorCode = mRttErrorCode;
        // ステータスコードに２を設定
        result.mStatusCode = 2;
    }

    /**
     * Ends a call log when a call-end event arrives. TrafficReport becomes the log end kind: the
     * call listener sends 5 for link lost and 9 for a normal end, and 0 is used when the extra is
     * absent. Only types 0 and 1 with m_logging set are stopped. A failed stopLog is reported and
     * all state is reset. On OK, stopLog has already passed the data to
     * mCommonLog.getAreaQualityInfo.
     */
    @Override
    public void onActionCallEnd(final Intent intent) {
        Log.d("MgrService", "onActionCallEnd()");
        Log.d("MgrService", "@@@ 音声通話終了");
        // 音声通話計測中データ採取タイマ停止
        stopCallLogTimer();
        // The link-loss poll stopped just above, so it sends no further call-end broadcasts,
        // whatever the log type is.
        if ((m_activeLogType == 0
                || m_activeLogType == 1)
                && m_logging) {
            int trafficReport =
                    intent.getIntExtra("TrafficReport", 0);
            Log.d("MgrService", "onActionCallEnd(): Traffic Response: " + trafficReport);
            m_log.setLogEndKind(trafficReport);
            StopLogResult result = stopLog(false, false);

            if(result != StopLogResult.OK){
                DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(result), null);
                clearInnerStatus();
            }
        }
    }

    /**
     * Unlike most stop paths, this one sets STS_BEFORE_STOP before calling stopSelf.
     */
    @Override
    public void onActionDetectedNull() {
        Log.d("MgrService", "event: ACTION_DETECTED_NULL");
        Log.d("MgrService", "event DETECTED_NULL要求");
        changeState(4);
        this.stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
    }

    /**
     * Does nothing unless data is being collected. Otherwise clearInnerStatus stops the timers and
     * the observation and clears both collectors.
     */
    @Override
    public void onActionLogDestruction() {
        Log.d("MgrService", "event: ACTION_LOG_DESTRUCTION");
        if (m_logging) {
            clearInnerStatus();
        }
    }

    /**
     * End of the guard time. State 2 together with time -1 marks "no pending unrestrict alarm",
     * and restoreRestrictSpanTimeAlarm re-arms only state 1. cfg_loaded is broadcast again.
     */
    @Override
    public void onUnrestrictStartLog(Intent intent) {
        Context context = getApplicationContext();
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

    /**
     * Runs once the catalog is in mCatalogParam. It saves the checker on/off flag, creates the
     * collectors that are missing, and then either moves to STS_RUNNING or stops. The early
     * returns after changeState(2) leave the service in STS_READY, where isRunningState refuses
     * every log.
     */
    @Override
    public void onCatalogLoaded() {
        Context context = getApplicationContext();
        changeState(2);
        // All features off: updateCheckerOnOff has set the reboot time and broadcast
        // cfg_checker_off. Clearing mCatalogUpdated keeps onDestroy from arming a self-restart.
        if (!updateCheckerOnOff(context)) {
            mCatalogUpdated = false;
            Log.d("MgrService", "end19 - onCatalogLoaded()");
            return;
        }
        // No log kind is enabled in the catalog; checkServiceStop has broadcast cfg_error.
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
            m_WifiQuality = new WiFiQuality(context, mCatalogParam.paramTaikanEndJudgeTime, mCatalogParam.paramTaikanCollectRestrictSpan);
        }
        if (null == m_MgrSendLog) {
            // getInstance supplies the sender, and setInstance then gives it the context and the
            // current catalog.
            m_MgrSendLog = MgrSendLog.getInstance();
            m_MgrSendLog.setInstance(context, mCatalogParam);
        }

        // Catalog changed while logs are still kept: do not start logging
        if (!CatalogUtils.equalsCatalogSaveTime(context) && LogFileUtil.existsKeepLogCount(context)) {
            disabledStartLogCatalogVersion(true);
            return;
        }

        // init returns false only when the send alarm cannot be set; the service then stops.
        boolean isUseWiFiLogs = init();

        if (isUseWiFiLogs) {
            changeState(3);
            // Type 1000 means nothing is in progress, so leftovers are reset. A log that is in
            // progress is left alone.
            if (1000 == m_activeLogType) {
                clearInnerStatus();
            }
        } else {
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
        }
    }

    /**
     * Catalog parse errors stop the service without touching mCatalogUpdated.
     */
    @Override
    public void onCatalogError() {
        changeState(4);
        stopSelf();
        DebugIntent.sendCheckerAndroidStopBroadcast(this);
        Log.d("MgrService", "=================== stop stop stop==================");
    }

    /**
     * Starts a catalog download if allowed. Each refusal ends with a download-end debug broadcast:
     * 7 for an unavailable service, 1 for Data Saver, 2 for an unsuitable comm system. State 7
     * marks the download, and while it holds, prepareSendLogRequest refuses new send requests.
     */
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

        // Index 1 of the array returned by getCommSystem is the comm system; this call passes the
        // current data roaming value.
        int commSystem = SystemServices.getCommSystem(getApplicationContext(), "",
                TelephonyUtils.getDataRoaming(getApplicationContext()), true)[1];
        Log.d("MgrService", "onCatalogAutoUpdate(): \u30ab\u30bf\u30ed\u30b0\u30d5\u30a1\u30a4\u30ebDL\u76f4\u524d\u306e\u901a\u4fe1\u30b7\u30b9\u30c6\u30e0 : " + commSystem);
        // Only comm systems 2, 4 and 9 allow a download (isWiFiQualityStart treats 2 as Wi-Fi).
        // Any other value broadcasts cfg_download_error.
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

        changeState(7);
        mCatalogDownload = new CatalogDownload();
        mCatalogDownload.downloadCatalogFile(getApplicationContext(), sendRequestType);
    }

    /**
     * Picks a time during the next day: today's start, plus one day, plus
     * CommonUtils.nextRandomInt(secondsOfADay) seconds. Example: if getSecondsOfADay returns 86400
     * and the random value is 3600, the time is one hour after the next day starts. The long casts
     * keep the millisecond products from overflowing int.
     */
    private void setCatalogDownloadReservedTime() {
        // Random time during the next day
        int secondsOfADay = TimeUtils.getSecondsOfADay();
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

    /**
     * Handles the end of a download, or of a skipped one, which onSendLogCompleted signals with
     * catalogDlSkip. An update discards the old logs and stops the service, so onDestroy can
     * schedule a restart that loads the new catalog. Without an update the service either resumes
     * STS_RUNNING or stops when all features are off. Debug download-end broadcasts are not sent
     * for skipped downloads.
     */
    @Override
    public void onCatalogDownloadCompleted(Intent intent) {
        Log.d("MgrService", "onCatalogDownloadCompleted()");
        mCatalogDownload = null;
        boolean updated = intent.getBooleanExtra("updated", false);
        int sendRequestType = intent.getIntExtra("sendRequestType", 0);
        boolean catalogDlSkip = intent.getBooleanExtra("catalogDlSkip", false);
        Context context = getApplicationContext();

        // Only a real download records the date and reserves the next load-balanced download time.
        if (!catalogDlSkip) {
            SharedPreferencesUtils.setCatalogDownloadDate(context, System.currentTimeMillis());
            setCatalogDownloadReservedTime();
        }

        // Resets the daily counts if a send was refused as busy earlier.
        sendlogAbortedClearCount1Day();

        // Data Saver ON: stop the service
        if (SystemServices.isRestrictBackgroundStatus(context)) {
            if (!catalogDlSkip) {
                DebugIntent.sendCatalogDownloadEndBroadcast(this,
                    1, false);
            }
            mCatalogUpdated = false;
            // Clearing catalogLoaded makes the next onStartCommand parse the catalog again.
            mCatalogParam.catalogLoaded = false;
            stopServiceDataSaver(context);
            Log.d("MgrService", "onCatalogDownloadCompleted(): Data Saver ON.");
            return;
        }

        // When updated, the JP user retry time is cleared and logs kept under the previous catalog
        // are removed along with their counts.
        if (updated) {
            CheckJpUserUtils.clearRetryTime(context);
            // Logs collected under the old catalog are discarded
            if (LogFileUtil.existsKeepLogCount(context)) {
                FileUtils.removeWiFiLogs(context);
                FileUtils.removeAllComLogs(context);
                LogFileUtil.clearLogCount(context);
            }

            // For send-triggered downloads (type other than 0) the state becomes STS_SEND_LOG and
            // the daily count is reset.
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
            // Both start block flags are set, so no log starts until the restarted service loads
            // the new catalog and onCreate clears them.
            disabledStartLogCatalogVersion(true);
            disabledStartLogGPSLocation(true);

            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            changeState(4);
        } else {
            // Checker enabled, and the catalog at this start did not fail to parse: the service
            // continues with the current catalog.
            if (SharedPreferencesUtils.getCheckerEnable(context) && mAutoSendTimeLoadCatalogResult) {
                // MVNO APN: reported with code 52 and the service stops after its data is removed.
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
                // Returns with STS_RUNNING already set; checkServiceStop has broadcast cfg_error
                // in that case.
                boolean isUseWiFiLogs = checkServiceStop();
                if (!isUseWiFiLogs) {
                    Log.d("MgrService", "onCatalogDownloadCompleted(): The service will be stopped " +
                            "because there is no log collection target.");
                    return;
                }

                Log.d("MgrService", "onCatalogDownloadCompleted(): MgrService start.");

                // Resets leftovers only when no log is in progress.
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

        // Data Saver: the catalog is marked unloaded and data is removed. Otherwise the service
        // stops, and mCatalogUpdated is cleared only while the checker is disabled, so a flag set
        // earlier can still lead to a restart.
        if (SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            mCatalogParam.catalogLoaded = false;
            Log.e("MgrService", "end - DataSaver ON - onReceive(Context, Intent)");
            stopServiceDataSaver(getApplicationContext());
        } else {
            if (!SharedPreferencesUtils.getCheckerEnable(getApplicationContext())) {
                mCatalogUpdated = false;
            }
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            Log.d("MgrService", "=================== stop stop stop==================");
        }
    }

    /**
     * Shared gate for the three kinds of send request. It refuses while a send or catalog update
     * is running (states 6 and 7). Otherwise it makes sure m_MgrSendLog exists and stops Wi-Fi
     * quality collection unless its log is being saved. It returns true even when the state was
     * left unchanged, because the save methods call changeStateToSendLog once they see a started
     * send.
     */
    private boolean prepareSendLogRequest(Context context) {
        Log.d("MgrService", "prepareSendLogRequest()");

        int state = getState();
        if (state == 6 || state == 7) {
            Log.d("MgrService", "prepareSendLogRequest(): already send log start !!!");
            return false;
        }

        if (null == m_MgrSendLog) {
            m_MgrSendLog = MgrSendLog.getInstance();
            m_MgrSendLog.setInstance(context, mCatalogParam);
        }

        // Afterwards m_activeLogType is 1000 when it was idle, so the test below passes at once in
        // that case.
        if (1000 == m_activeLogType) {
            clearInnerStatus();
        }

        // Switch to the send state unless a log is still being saved
        if (1000 == m_activeLogType ||
                (!m_MgrSendLog.getDataLogSaving() &&
                !m_MgrSendLog.getWiFiIntentLogSaving() &&
                !m_MgrSendLog.getAutoLogSaving()) ) {
            // Moves to STS_SEND_LOG unless a data, Wi-Fi intent or auto log is being saved at this
            // moment.
            changeState(6);
        }

        if (null != m_MgrSendLog &&
                !m_MgrSendLog.getWiFiQualityLogSaving() &&
                null != m_WifiQuality) {
            // false is passed here; onDestroy passes true.
            m_WifiQuality.forceStopWiFiQuality(false);
        }

        Log.d("MgrService", "prepareSendLogRequest()");

        return true;
    }

    /**
     * Normal send, debug type 1. A refusal sets mIsSendlogAborted so that the next catalog
     * completion or send failure resets the daily counts; retry (5) and sub send (2) refusals do
     * not set it. Code 6 reports busy and 99 a missing sender.
     */
    @Override
    public void onSendLogStart() {
        if (prepareSendLogRequest(getApplicationContext())) {
            if (null != m_MgrSendLog) {
                m_MgrSendLog.requestSendLog(mCatalogParam);
            } else {
                DebugIntent.sendSendLogEndBroadcast(this, 1, 99);
            }
        } else {
            mIsSendlogAborted = true;
            DebugIntent.sendSendLogEndBroadcast(this, 1, 6);
        }
    }

    /**
     * Retry send. It also clears the JP user retry time before asking the sender.
     */
    @Override
    public void onReSendLogStart() {
        if (prepareSendLogRequest(getApplicationContext())) {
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

    /**
     * Sub send, reported as type 2 in the debug broadcasts.
     */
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
        // Reserved for a later day means not yet due; reserved for an earlier day means due.
        long downloadTime = SharedPreferencesUtils.getCatalogDownloadReservedTime(getApplicationContext());
        long reservedDayStartTime = TimeUtils.getDayStartTime(downloadTime);

        long currentTime = System.currentTimeMillis();
        long currentDayStartTime = TimeUtils.getDayStartTime(currentTime);

        boolean ret = true;
        if (reservedDayStartTime > currentDayStartTime) {
            ret = false;
        } else if (reservedDayStartTime == currentDayStartTime) {
            // The day is split into paramLogSendNumParDay equal send slots, and startTime is the
            // start of the slot after the current one; the reservation counts as due only if it
            // falls before that. Example: 4 slots of 21_600_000 ms and now 07:00, so the current
            // slot began at 06:00 and startTime is 12:00. A reservation at 11:00 is due, one at
            // 12:30 is not. paramLogSendNumParDay must be positive.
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
        // With load balancing, the reserved time decides. Without it, type 0 always downloads and
        // the other types download at most once per day.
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

    /**
     * After a successful send, either asks for a catalog download with cfg_auto_update, or, when
     * one is not due, broadcasts cfg_download_completed with updated false and catalogDlSkip true.
     * onCatalogDownloadCompleted then resumes without download debug broadcasts. An unavailable
     * service reports code 4 and stops.
     */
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

    /**
     * Handles a failed send. For a real send task of type 0 it counts failures and deletes the
     * kept logs once the count passes paramLogSendFailCount. It then resumes running if logs
     * remain and the JP user state is 0, stops for state 2, requests a catalog download if one is
     * due, or stops on an MVNO APN. A send_result of 0 is reported as 4 when the service is
     * unavailable and as 11 otherwise.
     */
    @Override
    public void onSendLogNg(Intent intent) {
        int sendRequestType = intent.getIntExtra("sendRequestType", 0);
        Log.d("MgrService", "onSendLogNg(): sendRequestType = " + sendRequestType);

        Context context = getApplicationContext();

        if (!CommonUtils.isMgrServiceAvailable(context)) {
            int sendResult = intent.getIntExtra("send_result", 0);
            if (0 == sendResult) {
                sendResult = 4;
            }
            DebugIntent.sendSendLogEndBroadcast(context, DebugIntent.convertSendLogType(sendRequestType), sendResult);
            changeState(4);
            stopSelf();
            DebugIntent.sendCheckerAndroidStopBroadcast(this);
            return;
        }

        // isSendTask false skips the failure handling and simply returns to STS_RUNNING.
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

        // Resets the daily counts if an earlier normal send was refused as busy.
        sendlogAbortedClearCount1Day();

        Log.d("MgrService", "onSendLogNg(): isSendTask = " + isSendTask + "; sendRequestType = " + sendRequestType);
        Log.d("MgrService", "@@@ \u30ed\u30b0\u9001\u4fe1\u5931\u6557");
        if (isSendTask) {
            if (sendRequestType == 0) {
                int count = SharedPreferencesUtils.getSendLogFailureCount(context) + 1;
                Log.d("MgrService", "onSendLogNg(): sendLogFailureCount = " + count);
                Log.d("MgrService", "onSendLogNg(): paramLogSendFailCount = " + mCatalogParam.paramLogSendFailCount);
                // Too many failures: discard the kept logs
                if (count > mCatalogParam.paramLogSendFailCount) {
                    // Example: with paramLogSendFailCount 3, the stored count reaching 4 deletes
                    // the logs and resets the count to 0; counts up to 3 are only saved.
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

    /**
     * The call log ran past paramLogEndJudgeTime, so end kind 10 is set and the log stops.
     * isLogClear is true unless debug continuous logging is on, so normally stopLog discards the
     * data and returns NG_END_TIME_ELAPSED, which is reported and followed by a full reset.
     */
    @Override
    public void onMakeLogTimeout() {
        Log.d("MgrService", "onMakeLogTimeout(): \u30ed\u30b0\u53ce\u96c6\u7d42\u4e86\u6642\u9593\u7d4c\u904e");

        if (m_logging) {
            m_log.setLogEndKind(10);
            MgrService.StopLogResult ret = stopLog(!SharedPreferencesUtils.
                    getEnableDebugContinuousLog(this), false);
            if (ret != StopLogResult.OK) {
                DebugIntent.sendPhoneCallLogEndBroadcast(this, DebugIntent.convertStopLogResult(ret), null);
                clearInnerStatus();
            }
        }
    }

    /**
     * Does nothing when there is no observation or it is inactive, so callers invoke it freely
     * before starting or clearing a log.
     */
    public void stopObservation() {
        Log.d("MgrService", "start - stopObservation()");
        if (m_observation != null && m_observation.getIsActive()) {
            m_observation.stopObservationThread();
        }
        Log.d("MgrService", "end - stopObservation()");
    }

    /**
     * Runs createWifiLog on a new HandlerThread, with m_WiFiThread serving as the single-run lock.
     * Debug start codes: 11 while a send runs, 2 while another Wi-Fi log runs, 99 when no looper
     * is available, and 0 when the work was posted.
     */
    private void createASyncWiFiLog(Intent intent) {
        Log.d("MgrService", "createASyncWiFiLog()");
        Log.d("MgrService", "@@@ WiFiログ作成");

        // The attempt is counted even when it is refused below.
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
        if (looper == null) {
            DebugIntent.sendAuWifiLogStartBroadcast(this, DebugIntent.convertLogType(m_activeLogType)
                    , 99, mDebugQualityResult);
            m_activeLogType = 1000;
            m_WiFiThread.quit();
            m_WiFiThread = null;
            Log.d("MgrService", "createASyncWiFiLog(): looper is null");
            return;
        }

        stopObservation();

        // The handler reads m_activeLogType before createWifiLog resets it to 1000, so the stop
        // broadcast and the continuous restart get the type that ran.
        Handler handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                Log.d("MgrService", "createASyncWiFiLog(): handleMessage()");
                Intent localIntent = (Intent) msg.obj;
                int logType = m_activeLogType;
                StopLogResult result = createWifiLog(localIntent);
                DebugIntent.sendAuWifiLogStopBroadcast(MgrService.this, DebugIntent.convertLogType(logType)
                        , DebugIntent.convertStopLogResult(result));
                // The worker thread quits its own looper after the work and clears the field,
                // which allows the next Wi-Fi log run.
                if (m_WiFiThread != null) {
                    m_WiFiThread.quit();
                    m_WiFiThread = null;
                }
                restartDebugContinuousWifiLog(logType);
            }
        };
        Message msg = handler.obtainMessage();
        msg.obj = intent;
        handler.sendMessage(msg);
        DebugIntent.sendAuWifiLogStartBroadcast(this, DebugIntent.convertLogType(m_activeLogType)
                , 0, mDebugQualityResult);
    }

    /**
     * Debug continuous mode only. After a Wi-Fi log, it replays a connect notice (type 5) or a
     * disconnect notice (type 6) through a fresh CheisModuleInterface until the keep count is
     * reached, and then turns the mode off. The connect notice uses the current BSSID; the other
     * values are fixed literals.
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
     * Creates listeners and collectors, each only if it is null, so a later call keeps the
     * existing ones. It returns false only when the send alarm cannot be set, before anything else
     * is registered.
     */
    private boolean init() {
        Log.d("MgrService", "start - init()");
        if (!mSendAlarm.setAlarm(this, mCatalogParam, false)) {
            Log.d("MgrService", "end1 - init()");
            return false;
        }

        // The default network callback is registered once; a missing ConnectivityManager is only
        // logged.
        if (mConnectivityNetworkCallback == null) {
            mConnectivityNetworkCallback = new ConnectivityNetworkCallback();
            ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(mConnectivityNetworkCallback);
            } else {
                Log.d("MgrService", "init(): connectivityManager = null");
            }
        }

        // m_logging is reset only when the phone listener is created for the first time.
        if (m_phoneStateListener == null) {
            m_phoneStateListener = createPhoneStateListener();

            // listen flags depend on the OS version (API 30 and later add more events)
            int listenFlag = Build.VERSION.SDK_INT >= 30 ? 1048736 : 160;

            SystemServices.registerPhoneStateListener(getApplicationContext(), m_phoneStateListener, listenFlag);
            m_logging = false;
        }
        m_logTimer = null;

        // OutOfServiceLog is created first because the CommonLog constructor takes it.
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

    /**
     * Waits WIFI_CONNECT_WAIT_TIME (3 s) before deciding, then rechecks availability, the catalog
     * switch and m_WifiQuality. If isWiFiQualityStart passes, Wi-Fi quality collection starts
     * instead of a connect log; otherwise a type 5 connect log runs if nothing else is running.
     * Results go out as Wi-Fi debug broadcasts.
     */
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
            // A newer connect event replaces a pending check, so a burst of events leads to one
            // check 3 s after the last one.
            mHandler.removeCallbacks(mWiFiConnectWaitRunnable);
        }
        mWiFiConnectWaitRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "mWiFiConnectWaitRunnable.run()");
                Context context = getApplicationContext();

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

                // This call also sets mDebugQualityResult, which the broadcasts below report.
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
                // The type is set before createASyncWiFiLog, which reads it for its broadcasts.
                m_activeLogType = 5; //5: wifi接続

                createASyncWiFiLog(intent);
            }
        };

        mHandler.postDelayed(mWiFiConnectWaitRunnable, WIFI_CONNECT_WAIT_TIME);
    }

    /**
     * Starts a type 6 disconnect log right away, without the wait or the Wi-Fi quality path used
     * for connects.
     */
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

    /**
     * Shows the attempt count and the save count in a short toast.
     */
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

    /**
     * Registers the listener that receives shared area quality info, at most once. Debug code 0
     * means registered, 28 means registration failed, and any other value is the converted
     * refusal. Exceptions are logged.
     */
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

    /**
     * Only stops the observation; a log in progress continues.
     */
    @Override
    public void onScreenOff(Intent intent) {
        Log.d("MgrService", "onScreenOff(): バックライト消灯イベント: m_activeLogType = " + m_activeLogType);

        stopObservation();

    }

    /**
     * During a call observation while data is being collected, the new NetworkRoaming value (2 if
     * absent) becomes the end roaming value for the call log and for the comm system checks at
     * call end.
     */
    @Override
    public void onRoamingChange(Intent intent) {
        Log.d("MgrService", "国内/海外判定切り替わりイベント");
        if (m_observation != null && m_observation.mPattern != null) {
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

    /**
     * Broadcasts cfg_loaded again after a database update.
     */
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

    /**
     * During a call log, asks for the log to be destroyed through a broadcast. It then records
     * event 101 if airplane mode is now on, or 100 if it is off, with the current time, for the
     * out-of-service log.
     */
    @Override
    public void onActionAirplaneModeChanged() {
        Log.d("MgrService", "機内モード通知イベント");
        if(m_activeLogType == 0 || m_activeLogType == 1) {
            Log.d("MgrService", "機内モード：無線ログ収集の停止");
            Intent broadcastIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
            broadcastIntent.setPackage(this.getPackageName());
            SendBroadcastWrapper.sendBroadcast(getApplicationContext(), broadcastIntent);
        }

        String type = "100";
        if(SystemServices.checkAirPlaneModeOn(getApplicationContext())) {
            type = "101";
        }

        OutOfServiceLog.setRecentOccurrenceEvent(type, System.currentTimeMillis());
    }

    public void onActionSharedLocation(AreaQualityInfo areaQualityInfo) {
        Log.d("MgrService", "onActionSharedLocation(): " + areaQualityInfo);
        // A copy is queued, not the caller's object.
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

        // The oldest entry is taken even when the checks below fail, so each event consumes
        // exactly one queued item.
        AreaQualityInfo areaQualityInfo = mSharedAqiTemp.remove(0);
        if (areaQualityInfo == null) {
            Log.d("MgrService", "onReceivedSharedLog(): areaQualityInfo is not shared.");
            return;
        }

        try {
            if (mCommonLog == null || mSharedLog == null) {
                return;
            }
            // On acceptance, the wait listener is removed and the shared-log restrict alarm is set
            // before the shared log starts.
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
     * Returns false when the catalog enables nothing to collect: the checker log is off and all
     * three keep counts are 0. In that case it broadcasts cfg_error. A true result means the
     * service continues.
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
     * Tears down in a set order: timers and pending handler work first, then the collectors,
     * receivers and listeners, then state 5 (STS_STOP). The final chain applies at most one alarm
     * policy, the first that matches: no checker and no Wi-Fi log deletes data and stops all
     * alarms except send; a non-JP user stops every alarm; an updated catalog sets a restart in
     * 100 ms; a disabled checker clears data, stops alarms and sets the reboot alarm. The debug
     * continuous flags are cleared in every case.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("MgrService", "onDestroy()");

        // A live m_logTimer means a call log was running; its data is stopped and dropped without
        // saving.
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

        // Message 1 is the repeat timer tick posted by setAutoLogRepeatTimer.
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

        // Passing LISTEN_NONE, as with TelephonyManager.listen, stops all notifications to this
        // listener.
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

        // STS_STOP is set before the alarm decision; later starts see it until onCreate sets
        // STS_BEFORE_READY.
        changeState(5);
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
            // Restart alarm at now plus 100 ms using RTC, which does not wake the device.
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
        SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
        SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
    }

    private boolean isLogTypeWiFi(int type) {
        Log.d("MgrService", "isLogTypeWiFi(): type = " + type);
        boolean ret = (type == 5 || type == 6) ? true : false;
        Log.d("MgrService", "isLogTypeWiFi(): " + ret);
        return ret;
    }

    /**
     * Builds the phone listener that init registers. onCallStateChanged turns state changes into
     * call log starts and ends: callState 1 means a call began from idle (previous 0, now 1 or 2),
     * and callState 2 means a call returned to idle. Example: 0→1 starts an incoming log (type 0),
     * 1→2 is neither a start nor an end, and 2→0 ends the log.
     */
    private PhoneStateListener createPhoneStateListener() {
        return new PhoneStateListener() {

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // Events are ignored while the service is not running or is unavailable, and in
                // that case m_lastPhoneConnectionState is not updated either.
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
                // Only ringing and off-hook have event IDs; idle records a null event ID.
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
                    // Example: a previous 0 and a new 2 give callState 1, while a previous -1 and
                    // a new 1 give 0.
                    callState = 1;
                } else if (m_lastPhoneConnectionState == 1 || m_lastPhoneConnectionState == 2) {
                    if (state == 0) {
                        callState = 2;
                    }
                }
                // 自動ログ実行中
                if (m_activeLogType == 9 || m_activeLogType == 17
                        || m_activeLogType == 18) {
                    // During an auto or boost log no call log starts. Only mPhoneActivity and the
                    // last state are updated, and a start is reported with code 2.
                    if (m_logging) {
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
                    // Checker log off: the state is tracked, a start is reported with code 9, and
                    // the method returns.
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
                        // Reached only for a real change among the three call states, while the
                        // active type is idle or already a call log.
                        if (callState == 1) {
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
                            // No end timer means no call log was started, for example because its
                            // start was refused, so only the state is saved.
                            if (null == m_logTimer) {
                                m_lastPhoneConnectionState = state;
                                return;
                            }

                            stopObservation();
                            // タイムアウトタイマー停止
                            stopTimoutTimer();
                            // 通話終了時の通信系を取得する
                            int[] comm = SystemServices.getCommSystem(getApplicationContext(),
                                             "", mEndNetworkRoaming, true);
                            // Comm system at call end, using the roaming value last recorded for
                            // the call.
                            int type = comm[1];

                            // 圏外の場合は圏外検知用のタイマーを作動させる
                            if (-1 == type) {
                                // Out of service at call end. The poll runs every second after a
                                // one-second delay. Each tick without a comm system raises the
                                // counter, and once it reaches paramLinkLossJudgeTime a call-end
                                // with TrafficReport 5 is sent on every further tick; the first
                                // tick that finds a system sends 9. Example: with a value of 3,
                                // about three seconds out of service give report 5.
                                // onActionCallEnd stops the poll.
                                Log.d("MgrService", "onCallStateChanged(): 圏外検知用のタイマー設定");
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
                                // Back in service at call end: a normal call-end (9) is sent at
                                // once.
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
                // Saved for checkNrBoost.
                mDataActivity = direction;
            }

            @Override
            public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
                Log.d("MgrService", "onDisplayInfoChanged(): " + telephonyDisplayInfo);
                // Saved for getOverrideNetworkType.
                mTelephonyDisplayInfo = telephonyDisplayInfo;
            }

        };
    }

    /**
     * Reasons returned by the start gates. DebugIntent.convertStartLogResult turns them into the
     * numeric codes used in the debug broadcasts.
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

    
    /**
     * Carries the Wi-Fi event intent and the log time into log creation; createWifiLog fills
     * curTime and curTimeStr.
     */
    public static class WiFiLogInfo {
        public Intent intent;
        public long curTime;
        public String curTimeStr;
    }

    /**
     * Decides whether a Wi-Fi connect event should start Wi-Fi quality collection, and records the
     * first failing check in mDebugQualityResult: 1 not on Wi-Fi, 2 no WifiInfo, 3 BSSID mismatch,
     * 4 SSID not matched, 5 keep count reached, 7 no collector, 6 collector not on standby, 8
     * screen off, 9 app standby, 10 sending, 11 catalog-version block.
     */
    private boolean isWiFiQualityStart(Context context, Intent intent) {
        Log.d("MgrService", "isWiFiQualityStart()");

        WiFiLogInfo wifiLogInfo = new WiFiLogInfo();
        wifiLogInfo.intent = intent;

        mDebugQualityResult = 0;

        //CommSystem(WIFI,2G,3G,4G...etc), 2 is WiFi
        int commSystem = SystemServices.getCommSystem(context, "", -1, true)[1];
        if(commSystem != 2) {
            mDebugQualityResult = 1;
            Log.d("MgrService", "isWiFiQualityStart(): commSystem is " + commSystem);
            return false;
        }

        //Getting connected Access Point
        WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(context);
        if(wifiInfo == null) {
            mDebugQualityResult = 2;
            Log.d("MgrService", "isWiFiQualityStart(): WifiInfo is null.");
            return false;
        }

        //compare BSSID of connected AP with BSSID passed in the intent
        String apBSSID = wifiInfo.getBSSID();
        String intentBSSID = wifiLogInfo.intent.getStringExtra("wifi_connect_bssid");
        Log.d("MgrService", "isWiFiQualityStart(): bssid = " + apBSSID + ", intent bssid = " + intentBSSID);
        // In debug continuous mode a BSSID mismatch or an unmatched SSID does not refuse.
        if((intentBSSID == null || !intentBSSID.equals(apBSSID)) && !SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
            mDebugQualityResult = 3;
            Log.d("MgrService", "isWiFiQualityStart(): mismatch BSSID!");
            return false;
        }

        //get SSID
        String ssid = wifiInfo.getSSID();
        Log.d("MgrService", "isWiFiQualityStart(): ssid = " + ssid);
        //check if ssid is a public AP (au, Wi2, wifi_square, 0000Wi2)
        Pattern pattern = Pattern.compile("^au|" +
                "^Wi2|" +
                "^wifi_square$|" +
                "^0000Wi2$|" +
                "^\"au|" +
                "^\"Wi2|" +
                "^\"wifi_square\"$|" +
                "^\"0000Wi2\"$");
        // getSSID can return the name wrapped in double quotes, so the pattern lists every prefix
        // with and without a leading quote. The prefix alternatives match any SSID that starts
        // with those letters, while the anchored ones must match the whole name.
        Matcher matcher = pattern.matcher(ssid);
        if( !(matcher.find()) && !SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
            mDebugQualityResult = 4;
            Log.d("MgrService", "isWiFiQualityStart(): WiFi is not public AP!");
            return false;
        }

        //Check if count of log files exceeded MAX TaiKan keep log files
        if (!LogFileUtil.checkLogCount(context, 7, mCatalogParam.paramTaikanKeepCount)){
            // Keep count for log type 7, checked against paramTaikanKeepCount.
            mDebugQualityResult = 5;

            Log.d("MgrService", "isWiFiQualityStart(): keep log count max!");
            return false;
        }

        if(m_WifiQuality == null) {
            mDebugQualityResult = 7;
            Log.d("MgrService", "isWiFiQualityStart(): service already end");
            return false;
        }

        //WiFi quality collection must be on standby
        if(m_WifiQuality.getStandby()){
            // The screen, standby, sending and catalog-version checks apply only while the
            // collector is on standby.
            if(!SystemServices.isScreenOn(getApplicationContext())) {
                mDebugQualityResult = 8;
                Log.d("MgrService", "isWiFiQualityStart(): screen off!");
                return false;
            }
            if(SystemServices.isAppStandby(getApplicationContext())) {
                mDebugQualityResult = 9;
                Log.d("MgrService", "isWiFiQualityStart(): AppStandby state");
                return false;
            }
            if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
                mDebugQualityResult = 10;
                Log.d("MgrService", "isWiFiQualityStart(): send log!");
                return false;
            }
            if(mDisabledStartLogCatalogVersion) {
                mDebugQualityResult = 11;

                Log.d("MgrService", "isWiFiQualityStart(): startLog skipped by startLog disabled flag is on!");
                return false;
            }
        } else {
            mDebugQualityResult = 6;
            Log.d("MgrService", "isWiFiQualityStart(): wifi quality preliminary log!");
            return false;
        }

        Log.d("MgrService", "isWiFiQualityStart(): OK");

        return true;
    }

    //Checks shared by all auto log types: roaming, jp user, service state, standby, sending, data saver, airplane mode, catalog
    private StartLogResult isAutoLogStartCommon(long nowTime){
        // The checks run in a fixed order and the first failure is returned, so the order decides
        // the reported reason; for example, roaming is reported before app standby.
        Log.d("MgrService", "isAutoLogStartCommon()");

        Context context = getApplicationContext();

        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d("MgrService", "isAutoLogStartCommon(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        }

        //*************************ROAMING*******************************
        int isDeadRoaming = SystemServices.isNetworkRoaming(context);
        //Roaming OFF Set domestic flag
        if(isDeadRoaming == 0) {
            // Roaming state 0 saves nowTime as the last domestic judgement. State 2 passes only
            // within one hour after that saved time, and state 1 refuses. Example: saved 10:00 and
            // now 10:45 passes; now 11:01 gives NG_ROAMING, and a saved time equal to or after now
            // also refuses.
            SharedPreferencesUtils.setJudgedJpLastDate(context, nowTime);
        }
        //Roaming UNSURE -> check if time stored exceeded 1H
        else if(isDeadRoaming == 2){
            long time = SharedPreferencesUtils.getJudgedJpLastDate(context);
            if(time>=nowTime || time+(60*60*1000L) < nowTime) {
                Log.d("MgrService", "isAutoLogStartCommon(): One hour has passed since the last judge of jp or a time before the last judge of jp");
                return StartLogResult.NG_ROAMING;
            }
            //compare sharedpreference date to current data and if its valid we use it

        }
        //Roaming ON
        else if(isDeadRoaming == 1) {
            Log.d("MgrService", "isAutoLogStartCommon(): Roaming");
            return StartLogResult.NG_ROAMING;
        }
        //**************************ROAMING*******************************
        //*************************JP_USER********************************
        //check whether JP user
        if(CheckJpUserUtils.getJpUserState(context) == 2) {
            // A non-JP user also resets the active log type to idle.
            m_activeLogType = 1000;

            Log.d("MgrService", "isAutoLogStartCommon(): Not jp user");
            return StartLogResult.NG_NOT_JP_USER;
        }
        //*************************JP_USER********************************
        //check whether MgrService state is not ready
        if( !isRunningState() ) {

            Log.d("MgrService", "isAutoLogStartCommon(): MgrService not running");
            return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
        }
        //*************************MgrService********************************
        //check log collection prohibition status
        if( mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation ) {

            Log.d("MgrService", "isAutoLogStartCommon(): Log collection prohibition");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }
        //*************************Log collection prohibition*****************
        //check whether its on AppStandby state
        if(SystemServices.isAppStandby(context)) {

            Log.d("MgrService", "isAutoLogStartCommon(): AppStandby state");
            return StartLogResult.NG_APP_STANDBY;
        }
        //*************************APP********************************
        //check whether logs are being uploaded
        if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {


            Log.d("MgrService", "isAutoLogStartCommon(): Sending Log");
            return StartLogResult.NG_SENDING_LOG;
        }
        //*************************m_MgrSendLog********************************
        //check whether its data saver
        if(SystemServices.isRestrictBackgroundStatus(context)) {
            //Stop the service while data saver is on
            stopServiceDataSaver(context);

            // Data Saver does more than refuse: stopServiceDataSaver has already deleted the logs
            // and stopped the service.
            Log.d("MgrService", "isAutoLogStartCommon(): Data saver ON");
            return StartLogResult.NG_DATA_SAVER;
        }
        //*************************DATA SAVER********************************
        //check whether Airplane mode
        if(SystemServices.checkAirPlaneModeOn(context)) {

            Log.d("MgrService", "isAutoLogStartCommon(): Airplane mode ON");
            return StartLogResult.NG_AIR_PLANE_MODE;
        }
        //*************************AIR PLANE********************************
        //check log collection settings
        if(!mCatalogParam.paramEnableLogChecker){

            Log.d("MgrService", "isAutoLogStartCommon(): Catalog Checker Log OFF");
            return StartLogResult.NG_CHECKER_LOG_OFF;
        }
        //*************************LOG settings********************************
        if(m_running) {

            // The running check comes last, so a refusal for another reason is reported even while
            // a log runs.
            Log.d("MgrService", "isAutoLogStartCommon(): Collecting log");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }
        //*************************LOG collecting********************************

        Log.d("MgrService", "isAutoLogStartCommon(): OK");

        return StartLogResult.OK;
    }

    //activityResult: 9 = in vehicle, 17 = NR boost, 18 = charge boost
    private StartLogResult isAutoLogStart(int activityResult){
        // Adds the type-specific checks after the common gate: location providers and GPS-day
        // caps, the catalog switch for the type, the daily count, and, for plain auto logs only, a
        // random rate limit.
        Log.d("MgrService", "isAutoLogStart()");

        StartLogResult result;

        result = isAutoLogStartCommon(System.currentTimeMillis());
        if (result != StartLogResult.OK) {
            return result;
        }

        Context context = getApplicationContext();

        // mGPSEnable keeps the GPS provider state seen at this start.
        mGPSEnable = SystemServices.isProviderEnabled( context , LocationManager.GPS_PROVIDER);
        boolean networkEnable = SystemServices.isProviderEnabled( context , LocationManager.NETWORK_PROVIDER);

        // Network location off but GPS on: each type has its own GPS-day cap from the catalog, and
        // all three are compared with the same GpsCounter.getAutoLogGpsCount value. With both
        // providers off the start is refused; with network location on, the GPS caps are skipped.
        if (!networkEnable) {
            if (mGPSEnable) {
                //Count of days that log was collected with GPS is smaller than preset PARAMETER
                if (activityResult == 9 &&
                        GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramAutoLogGpsDayCount) {

                    Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and auto log gps day count over");
                    return StartLogResult.NG_GPS_REACHED_MAX;
                }
                //Count of days that NR boost log was collected with GPS is smaller than preset PARAMETER
                else if (activityResult == 17 &&
                        GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramNrBoostLogGpsDayCount) {

                    Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and nr boost log gps day count over");
                    return StartLogResult.NG_GPS_REACHED_MAX;
                }
                //Count of days that Charge boost log was collected with GPS is smaller than preset PARAMETER
                else if (activityResult == 18 &&
                        GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramChargeBoostLogGpsDayCount) {

                    Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and charge boost log gps day count over");
                    return StartLogResult.NG_GPS_REACHED_MAX;
                }
            } else {

                Log.d("MgrService", "isAutoLogStart(): Network and GPS disabled");
                return StartLogResult.NG_GPS_DISABLED;
            }
        }
        //----------CHECK IF IN_VEHICLE ENABLED IN CATALOG PARAMETER. ...-------------
        if(activityResult == 9 && !mCatalogParam.paramEnableLogCheckerAutoLog){

            Log.d("MgrService", "isAutoLogStart(): Catalog Auto Log OFF");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //----------CHECK IF NR_BOOST ENABLED IN CATALOG PARAMETER. ...--------------
        if(activityResult == 17 && !mCatalogParam.paramEnableLogCheckerNrBoostLog){

            Log.d("MgrService", "isAutoLogStart(): Catalog Nr Boost Log OFF");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //----------CHECK IF CHARGE_BOOST ENABLED IN CATALOG PARAMETER. ...----------
        if(activityResult == 18 && !mCatalogParam.paramEnableLogCheckerChargeBoostLog){

            Log.d("MgrService", "isAutoLogStart(): Catalog Charge Boost Log OFF");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //Reject if count of auto log collected today reached auto log max set in catalog parameters
        if(activityResult == 9 && LogFileUtil.isAutoLogCountReachedMax(context, activityResult, mCatalogParam)) {

            Log.d("MgrService", "isAutoLogStart(): Auto log is reached max count");
            return StartLogResult.NG_REACHED_MAX;
        }
        //Reject if count of nr boost log collected today reached max set in catalog parameters
        else if(activityResult == 17 && LogFileUtil.isNrBoostLogCountReachedMax(context, mCatalogParam)){

            Log.d("MgrService", "isAutoLogStart(): Nr boost log is reached max count");
            return StartLogResult.NG_REACHED_MAX;
        }
        //Reject if count of charge boost log collected today reached max set in catalog parameters
        else if(activityResult == 18 && LogFileUtil.isChargeBoostLogCountReachedMax(context, mCatalogParam)){

            Log.d("MgrService", "isAutoLogStart(): Charge boost log is reached max count");
            return StartLogResult.NG_REACHED_MAX;
        }
        // Rate limit: the start is refused when paramAutoLogRestrict is at least
        // CommonUtils.nextRandomInt(100) + 1. If that draw ranges over 1 to 100, a value of 30
        // refuses 30 draws in 100, 0 never refuses, and 100 always refuses.
        if(activityResult == 9 && mCatalogParam.paramAutoLogRestrict >= CommonUtils.nextRandomInt(100) + 1) {

            Log.d("MgrService", "isAutoLogStart(): RateRestrict");
            return StartLogResult.NG_RATE_RESTRICT;
        }

        Log.d("MgrService", "isAutoLogStart(): OK");

        return StartLogResult.OK;
    }

    /**
     * Starts a call log for the given PackageInfo. Each refusal before the synchronized block
     * resets m_activeLogType to idle; the two refusals for already collecting and reached max
     * inside it leave the type unchanged. Inside the block, the m_running check and the setting of
     * m_running and m_logging run under the service lock, the same lock createWifiLog takes. On
     * success, a timer broadcasts make_log_timeout after paramLogEndJudgeTime seconds.
     */
    private StartLogResult startLog(PackageInfo packageInfo) {
        Log.d("MgrService", "startLog()");

        Log.d("MgrService", "@@@ ユーザーログ開始");

        // Any running observation is stopped before the checks; call types start a new one at the
        // end.
        stopObservation();

        if(packageInfo == null) {
            m_activeLogType = 1000;
            Log.d("MgrService", "startLog(): PackageInfo is null !");
            return StartLogResult.NG_OTHERS;
        }

        Log.d("MgrService", "Roaming:" + packageInfo.mNetworkRoaming
                    + " CommSys:" + packageInfo.mBaseNetworkType
                    + " MMC:" + packageInfo.mMCC
                    + " MNC:" + packageInfo.mMNC);


        //check whether its on data saver
        if(SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            //Stop the service while data saver is on
            m_activeLogType = 1000;
            // Data Saver deletes data and stops the service before refusing.
            stopServiceDataSaver(getApplicationContext());
            Log.d("MgrService", "startLog(): DataSaver ON");
            return StartLogResult.NG_DATA_SAVER;
        }

        //check whether MgrService state is not ready
        if( !isRunningState() ) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): startLog skipped by non ready state !");
            return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
        }else if( mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation ) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): startLog skipped by startLog disabled flag is on !");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        //check if GPS is ON by settings
        if(!canUsePositioning()) {
            m_activeLogType = 1000;
            Log.d("MgrService", "end3 - startLog()");

            return StartLogResult.NG_GPS_DISABLED;
        }

        //guard time
        if(mRestrictStartLog) {
            //Do not collect log on guard time (exception: if VoiceCall and RestrictSpanHome is enabled)
            if( !mCatalogParam.paramEnableForcedVoiceLogDuringRestrictSpanHome){
                m_activeLogType = 1000;
                Log.d("MgrService", "startLog(): during RestrictSpanHome and paramEnableForcedVoiceLogDuringRestrictSpanHome is OFF");
                return StartLogResult.NG_DURING_GUARD_TIME;
            }else if( !CommonUtils.isCollectLogTypeVoiceCall(packageInfo.mPackageName) ){
                // During the guard time only voice call logs pass, and only when
                // paramEnableForcedVoiceLogDuringRestrictSpanHome is on.
                m_activeLogType = 1000;
                Log.d("MgrService", "startLog(): during RestrictSpanHome and logType is not VoiceCall");
                return StartLogResult.NG_DURING_GUARD_TIME;
            }
        }



        Context context = getApplicationContext();


        //get jpuser status
        if(CheckJpUserUtils.getJpUserState(context) == 2) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): Not jp user");
            return StartLogResult.NG_NOT_JP_USER;
        }
        //Checker_log_CONFIG_Param LOG settings
        if(!mCatalogParam.paramEnableLogChecker) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): Catalog checker log OFF.");
            return StartLogResult.NG_CHECKER_LOG_OFF;
        }
        if(!mCatalogParam.paramEnableLogCheckerUserLog) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): Catalog user log OFF.");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //Check if there is existing log being uploaded
        if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): exist SendLogTask !");
            return StartLogResult.NG_SENDING_LOG;
        }
        //check if its already started

        synchronized (this) {
        if(m_running) {

            Log.d("MgrService", "startLog(): already running !");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }

        // The roaming values are recorded before the remaining checks, even if a later check
        // refuses.
        mEndNetworkRoaming = packageInfo.mNetworkRoaming;
        mRoaming = packageInfo.mNetworkRoaming != 0;
        //Checks whether user log count reached max in catalog
        if(LogFileUtil.isUserLogCountReachedMax(context, mCatalogParam)) {

            Log.d("MgrService", "startLog(): detail log reached max count !");
            return StartLogResult.NG_REACHED_MAX;
        }
        if(m_activeLogType != 0 && m_activeLogType != 1 && m_activeLogType == -1) {
            Log.d("MgrService", "startLog(): unknown log type");
            return StartLogResult.NG_OTHERS;
        }

        Log.d("MgrService", "startLog(): ログ収集開始 type = " + m_activeLogType + ", " + m_activeLogType);

        if( m_log == null ){
            Log.d("MgrService", "startLog(): CMLog is null");
            m_activeLogType = 1000;
            return StartLogResult.NG_CATALOG_NOT_LOADED;
        }

        //Start log collection
        CMLog.CMLogTrafficStudyParam cmLogTrafficStudyParam	= new CMLog.CMLogTrafficStudyParam();
        cmLogTrafficStudyParam.mStudyMaxCount			= 200;
        cmLogTrafficStudyParam.mPercent					= 20;
        cmLogTrafficStudyParam.mTrafficStopTime			= 5;
        cmLogTrafficStudyParam.mDegradationCount		= 4;
        cmLogTrafficStudyParam.mBrowserDatasize			= 0;
        cmLogTrafficStudyParam.mLogCollectTxThroughput	= 100;
        cmLogTrafficStudyParam.mLogCollectRxThroughput	= 100;
        // 0 means the collector started; any other code is logged and reported as
        // NG_CM_START_ERROR.
        int res = m_log.startLog(packageInfo, 0, cmLogTrafficStudyParam, mCatalogParam);
        if(res != 0) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): start log fail. reason: " + res);
            return StartLogResult.NG_CM_START_ERROR;
        }

        // Both flags are set only after the collector started, still under the lock.
        m_running = true;
        m_logging = true;
        }

        Log.d("MgrService", "MAIN thread name:" + Thread.currentThread().getName());
        // The TimerTask runs on the Timer's own thread and only broadcasts make_log_timeout; the
        // stop itself is left to the handler of that event.
        m_logTimer = new Timer();
        TimerTask timerTaskLog = new TimerTask() {
            @Override
            public void run() {

                Log.d("MgrService", "start - run()");
                Log.d("MgrService", "SUB thread name:" + Thread.currentThread().getName());

                Log.d("MgrService", "ログ収集終了時間経過による無線ログ収集終了");

                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intent.putExtra("event", "make_log_timeout");
                intent.setPackage(getApplicationContext().getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
                Log.d("MgrService", "end1 - run()");

            }
        };
        // Catalog seconds converted to ms; for example, 120 gives 120_000 ms. The long literal
        // keeps the product from overflowing int.
        m_logTimer.schedule(timerTaskLog, mCatalogParam.paramLogEndJudgeTime * 1000L);

        //If log collection type is user-observation log, start observation
        if((m_activeLogType == 0)||(m_activeLogType == 1)){
            // The observation thread receives the roaming value from PackageInfo.
            m_observation.callObservationThread(packageInfo.mNetworkRoaming);
        }

        Log.d("MgrService", "startLog(): ログ収集開始成功");
        return StartLogResult.OK;
    }

    /**
     * Stops the call log collector and decides what happens to its data. Every failure path clears
     * m_running and resets the type to idle. isLogClear discards the data and returns
     * NG_END_TIME_ELAPSED, and isTrafficClear drops the traffic study data. On OK, m_running stays
     * true until the save path clears it, as saveForHomeLog does.
     */
    private StopLogResult stopLog(boolean isLogClear, boolean isTrafficClear) {
        Log.d("MgrService", "stopLog()");
        Log.d("MgrService", "ログ収集終了処理開始 - isLogClear=" + isLogClear + ": isTrafficClear="
                + isTrafficClear);
        // ログ収集終了（ユーザーログ）
        Log.d("MgrService", "@@@ ユーザーログ停止");

        if (m_running == false) {
            Log.d("MgrService", "stopLog(): not started");
            m_activeLogType = 1000;
            return StopLogResult.NG_NOT_STARTED;
        }
        Context context = getApplicationContext();
        // Checker unavailable or Data Saver: the flags are cleared without stopping the collector.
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
        // m_logging goes false before the collector stops, so the timeout and call-end handlers
        // that test it no longer act.
        m_logging = false;

        // タイムアウトタイマ停止
        stopTimoutTimer();

        CMLogData log = new CMLogData();

        // ログ収集終了処理
        int ret = m_log.stopLog(log);
        // The switch accepts 0; 2 is a bad status and anything else a failure, both of which
        // discard the traffic study data.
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
            // A discarded log still feeds the traffic behaviour update unless the traffic data is
            // being cleared as well.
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

        // getLogDetail has filled log; the collector's copy was cleared before this result is
        // checked.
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
        // An exception from getAreaQualityInfo is logged and OK is still returned.
        try {
            mCommonLog.getAreaQualityInfo(log);
        } catch (Exception e) {
            // 例外が発生しても処理を継続する
            Log.d("MgrService", "stopLog(): err = " + e);
        }

        return StopLogResult.OK;
    }

    /**
     * Finishes an auto, boost, shared or TP log once its HTTP result is known. The method is
     * synchronized on the service, and m_logging is cleared first, so a second caller returns at
     * once. getCMLogData first drains the collector into mCmlogData, then type 19 goes to
     * stopTPLogForHttps and the other types to stopAutoLog.
     */
    synchronized void getAutoLogData(final CMLogResult result) {

        Log.d("MgrService", "getAutoLogData(): thread name = " + Thread.currentThread().getName());

        // 自動測定ログ収集中判定。自動以外は対象外
        if (m_logging == false) {
            return;
        }

        if (m_activeLogType != 9 &&
                m_activeLogType != 17 &&
                m_activeLogType != 18 &&
                m_activeLogType != 11 &&
                m_activeLogType != 19) {
            return;
        }

        m_logging = false;

        // true asks for one more detail line before the collector stops.
        getCMLogData(true);

        // 自動測定ログ停止
        try {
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

    /**
     * Listener for the auto-log HTTP download. The early callbacks only record times and sizes in
     * the fields the result setters read. onEndTask moves to the main looper, so it runs in order
     * with the timeout runnables posted to mHandler.
     */
    DownloadFileAutoLog.ResultListener createDownloadFileAutoLogListener() {
        Log.d("MgrService", "createDownloadFileAutoLogListener()");
        return new DownloadFileAutoLog.ResultListener() {
            @Override
            public void onStartTcpTlsSessionEstablishment(long startTcpTlsSessionEstablishmentTime) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onStartTcpTlsSessionEstablishment()");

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

                // The header has arrived: the connect timeout was just removed, and the body
                // timeout stays pending.
                mEndHttpHeaderDownloadTime = endHttpHeaderDownloadTime;
                mRttErrorCode = rttErrorCode;
            }

            @Override
            public void onStartHttpBodyDownload(long startHttpBodyDownloadTime,
                    long startHttpBodyDownloadRxDataSize) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onStartHttpBodyDownload()");

                // Marks that the body started, which setNetworkDeteriorationToCmLogData reads.
                mConnection = true;
                mStartHttpBodyDownloadTime = startHttpBodyDownloadTime;
                mStartHttpBodyDownloadRxDataSize = startHttpBodyDownloadRxDataSize;
            }

            @Override
            public void onHttpBodyDownloading(long download_size) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onHttpBodyDownloading()");

                // Last reported body size; the throughput calculations divide it by the elapsed
                // time.
                mDownloadSize = download_size;
            }

            @Override
            public void onEndTask(final int result, final long endHttpBodyDownloadTime,
                    final long rxBytes) {
                Log.d("MgrService", "DownloadFileAutoLogListener.onEndTask()");
                Log.d("MgrService", "@@@ HTTP通信完了");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        CMLogResult cmResult;
                        if (mCommonLog == null) {
                            Log.d("MgrService", "DownloadFileAutoLogListener.onEndTask(): mCommonLog is null.");
                            return;
                        }

                        // A missing header time falls back to now, so a download that ends without
                        // a header report still gets a connect time.
                        long defaultHeaderEndTime = mEndHttpHeaderDownloadTime == 0L?
                                System.currentTimeMillis() : mEndHttpHeaderDownloadTime;

                        /* timer remove */
                        mHandler.removeCallbacks(mAutoLogTimeoutRunnable);
                        // Both timeouts are removed before the flag test, so neither can report
                        // once the task has ended.
                        mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);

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

    /**
     * Fills a result for a finished download. Example: TCP start 1_000, header end 1_250 and body
     * end 5_000; RX count 10_000 at body start and 1_034_240 at the end; mDownloadSize 1_024_000.
     * This gives a connect time of 250 ms, 1_024_240 / 1024 = 1000 KB (integer division), a
     * download time of 4000 ms, TPave 1_024_000 / 4 × 8 / 1024 = 2000 kbit/s, and downloadDataKb
     * 1000.
     */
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
            result.mTotalDataSize = ((rxBytes - mStartHttpBodyDownloadRxDataSize) / TP_KBYTE_DIVISION);
        }
        if (mStartTcpTlsSessionEstablishmentTime == 0
                || endHttpBodyDownloadTime == 0
                || mStartTcpTlsSessionEstablishmentTime >= endHttpBodyDownloadTime) {
            result.mTPave = 0;
        } else {
            result.mTPave = mDownloadSize
                    / ((double) (endHttpBodyDownloadTime - mStartTcpTlsSessionEstablishmentTime) / 1000)
                    * TP_KBIT_MULTIPLIER / TP_KBYTE_DIVISION;
        }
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

        // A missing or out-of-order time gives a download time of -1, not 0.
        if (mStartTcpTlsSessionEstablishmentTime == 0
                || endHttpBodyDownloadTime == 0
                || mStartTcpTlsSessionEstablishmentTime >= endHttpBodyDownloadTime) {
            result.downloadTimeMsec = -1;
        } else {
            result.downloadTimeMsec = (int) (endHttpBodyDownloadTime - mStartTcpTlsSessionEstablishmentTime);
        }

        // Rounded to the nearest KB, unlike the integer division used for mTotalDataSize.
        result.downloadDataKb = Math.round(mDownloadSize / 1024.0);
    }

    /**
     * Encodes the outcome in mCmlogData: 0 for OK, 1 for a failure after the body started, 3 for a
     * failure before it. 10 is added when the comm system was lost, meaning there was one at start
     * and -1 at the end. Example: status 2 with the body started and the system lost gives 11.
     * mCmlogData must be non-null.
     */
    void setNetworkDeteriorationToCmLogData(int statusIndex) {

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

    /**
     * Saves an auto, boost or shared log once its location is known. A disabled checker (code 3)
     * or a running send (code 18) refuses with a type-specific debug broadcast and a reset.
     * Otherwise the file is written, the result fields are copied, and state is reset before
     * results go to the debug broadcasts, LQC and the retry-send check.
     */
    void saveForAutoLog(LocationData locationData) {

        Log.d("MgrService", "saveForAutoLog()");
        Log.d("MgrService", "@@@ 自動測定ログ保存");

        Context context = getApplicationContext();
        // Captured first, because clearInnerStatus below sets the shared field back to 1000.
        int activeLogType = m_activeLogType;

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
            // While this flag is set, prepareSendLogRequest does not switch to STS_SEND_LOG.
            m_MgrSendLog.setAutoLogSaving(true);
        }
        // m_activeLogType still holds the running type at this point.
        ret = createAllComList(locationData, mCmlogData, null, m_activeLogType);


        if (m_MgrSendLog != null) {
            m_MgrSendLog.setAutoLogSaving(false);
        }

        // A send request that arrived during the write switches to STS_SEND_LOG now, except for
        // retry sends.
        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart() && ! m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }

        if (m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // The values are copied out because mCmlogData is set to null right after.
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
        // The measurement result goes to LQC whether or not the save succeeded.
        LqcUtils.sendMeasurementResult(this, startDateTime, endDateTime, logTime,
                CommonUtils.networkDeteriorationToResult(networkDeterioration), activeLogType,
                mCatalogParam.paramAutoLogProtocol);

        if(m_MgrSendLog != null) {
            Log.d("MgrService", "saveForAutoLog(): MgrSendLog isRequestTypeRetry = "
                    + m_MgrSendLog.isRequestTypeRetry());
            // Retry sends do not start another retry send.
            if (!m_MgrSendLog.isRequestTypeRetry()) {
                if (CheckJpUserUtils.checkAndStartRetrySend(context, commSystemBack, commSystemOfDetailedData)) {
                    Log.d("MgrService", "saveForAutoLog(): log retry send start");
                }
            }
        }
        restartDebugContinuousAutoLog(activeLogType);
    }

    /**
     * Builds and saves a Wi-Fi connect or disconnect log on the Wi-Fi worker thread. m_running is
     * taken under the service lock so no other log starts meanwhile, and both exits after that go
     * through clearInnerStatus.
     */
    private StopLogResult createWifiLog(Intent intent) {
        Log.d("MgrService", "createWifiLog()");

        WiFiLogInfo info = new WiFiLogInfo();
        info.intent = intent;

        if (!isRunningState()) {
            m_activeLogType = 1000;
            Log.d("MgrService", "createWifiLog():  skipped by non ready state !");
            return StopLogResult.NG_SERVICE_NOT_STARTED;
        }

        if (mDisabledStartLogCatalogVersion == true && mDisabledStartLogGPSLocation == true) {
            m_activeLogType = 1000;
            Log.d("MgrService", "createWifiLog(): skipped by startLog disabled flag is on !");
            return StopLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        synchronized (this) {
            if (m_running == true) {
                m_activeLogType = 1000;
                Log.d("MgrService", "createWifiLog(): skipped by already running !");
                return StopLogResult.NG_ALREADY_COLLECTING;
            }
            m_running = true;
        }
        {

            CMLogData cmlogdata = new CMLogData();
            cmlogdata.result = new CMLogResult();
            cmlogdata.detail = new ArrayList<>();

            // ログ生成ここから
            long curTime = System.currentTimeMillis();
            info.curTime = curTime;
            Calendar cal = Calendar.getInstance();
            Date date = new Date(curTime);
            cal.setTimeInMillis(curTime);
            // curTimeStr is yyyyMMddHHmmss plus the tenths digit of the milliseconds. Example: a
            // time of 12:34:56.789 ends in 1234567, and 12:34:56.045 ends in 1234560.
            int msec = cal.get(Calendar.MILLISECOND);

            // Locale.JAPAN affects only the formatting symbols; the time zone is the device
            // default.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);

            if (msec < 100) {
                info.curTimeStr = sdf.format(date) + "0";
            } else {
                info.curTimeStr = sdf.format(date) + Integer.toString(msec).charAt(0);
            }

            // A send that started after the checks drops the log.
            if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
                if (m_log != null) {
                    m_log.clearLog();
                }
                clearInnerStatus();
                Log.d("MgrService", "createWifiLog(): log sending");
                return StopLogResult.NG_SENDING_LOG;
            }

            WiFiApInfo apInfo = new WiFiApInfo(getApplicationContext());
            // Fills the result with the latest AP scan and the time held in info.
            apInfo.setWiFiApInfo(SystemServices.getApScanResult(this), cmlogdata.result, info);

            // While this flag is set, prepareSendLogRequest does not switch to STS_SEND_LOG.
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiIntentLogSaving(true);
            }
            StopLogResult result = createAllComList(null, cmlogdata, info, m_activeLogType);
            if (m_MgrSendLog != null) {
                m_MgrSendLog.setWiFiIntentLogSaving(false);
            }
            if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart()) {
                changeStateToSendLog(getApplicationContext());
            }
            if (m_MgrSendLog != null) {
                m_MgrSendLog.mLogListener.onCreatedDetailLog();
            }

            clearInnerStatus();

            if (AppOption.isDebug()) {
                final Context context = getApplicationContext();
                Log.d("MgrService", "-端末内の無線ログ保持件数-データ通信、音声通話、自動通信測定 ="
                        + SharedPreferencesUtils.getLogCount(context, "log_count_data"));
                Log.d("MgrService", "-端末内の無線ログ保持件数-Wi-Fi接続/切断=" + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_intent"));
                Log.d("MgrService", "-端末内の無線ログ保持件数-Wi-Fi体感=" + SharedPreferencesUtils.getLogCount(context, "log_count_wifi_quality"));
            }
            Log.d("MgrService", "WiFiインテント暗号化終了契機");
            Log.d("MgrService", "WiFiインテント保存完了");

            Log.d("MgrService", "createWifiLog(): " + result);
            return result;
        }
    }

    /**
     * Debug continuous mode for plain auto logs: re-arms the auto-log alarm with a null catalog
     * until the daily maximum is reached, then turns off the mode and its GPS-disabled flag.
     */
    void restartDebugContinuousAutoLog(int logType) {
        if (logType != 9) {
            return;
        }

        if (SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            boolean isAutoLogCountReachedMax = LogFileUtil.isAutoLogCountReachedMax(getApplicationContext(), logType, mCatalogParam);
            if (isAutoLogCountReachedMax) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                SharedPreferencesUtils.setDebugContinuousAutoLogGpsDisabled(this, false);
                return;

            }
            AlarmAutoLog.setAlarmAutoLog(this, null, false);
        }
    }

///////////////////////////////////////////////
//// ログファイル生成

    void clearInnerStatus() {
        // Resets everything a finished or refused log leaves behind: the flags, GPS positioning,
        // the active type, both timers and both collectors. Callers that need the old type must
        // read it before calling.
        Log.d("MgrService", "start - clearInnerStatus()");
        stopObservation();

        m_logging = false;
        m_running = false;
        disabledStartLogGPSLocation(false);
        // GpsCounter receives the old type before it is reset below.
        GpsCounter.setGpsPositioning(false, m_activeLogType);

        m_activeLogType = 1000;

        stopTimoutTimer();
        stopCallLogTimer();

        CMLogData logData = new CMLogData();
        if (m_log != null) {
            m_log.stopLog(logData);
            m_log.clearTrafficStudyData();
            m_log.clearLog();
        }

        if (mCmlogAutoLog != null) {
            try {
                mCmlogAutoLog.clearLog();
                mCmlogAutoLog.clear();
                mCmlogAutoLog = null;
            } catch (NullPointerException e) {
                Log.d("MgrService", "clearInnerStatus(): Err = " + e);
            }
        }
        Log.d("MgrService", "end - clearInnerStatus()");
    }

    /**
     * Drains the auto-log collector into mCmlogData once. It runs only when both exist and
     * mDataEnable is still false. It stops the repeat timer, optionally adds one detail line, then
     * calls stopLog and getLogDetail. A positive return from either leaves mDataEnable false,
     * which saveForTPLog treats as missing data.
     */
    private void getCMLogData(boolean isNeedMakeLogDetail) {
        Log.d("MgrService", "getCMLogData(): isNeedMakeLogDetail = " + isNeedMakeLogDetail);
        Log.d("MgrService", "thread name:" + Thread.currentThread().getName());
        if ((mCmlogAutoLog != null) &&
                (mCmlogData != null) && (mCmlogData.mDataEnable == false)) {
            if (mAutoLogRepeatTimer != null) {
                mAutoLogRepeatTimer.cancel();
                mAutoLogRepeatTimer = null;
            }
            mHandler.removeMessages(1);
            try {
                if (isNeedMakeLogDetail) {
                    mCmlogAutoLog.makeLogDetailOneLine();
                }
                {
                    int ret = mCmlogAutoLog.stopLog(mCmlogData);
                    if (ret > 0) {
                        Log.d("MgrService", "end2 - getCMLogData()");
                        return;
                    }
                }

                int ret = mCmlogAutoLog.getLogDetail(mCmlogData);
                if (ret > 0) {
                    Log.d("MgrService", "end3 - getCMLogData()");
                    return;
                }
                mCmlogData.mDataEnable = true;
            } catch (NullPointerException e) {
                Log.d("MgrService", "getCMLogData(): Err = " + e);
            }
        } else {
            Log.d("MgrService", "end1 - getCMLogData()");
        }
        return;
    }

    /**
     * Runs the traffic behaviour update on the shared cached pool with the collector's current
     * data; m_log must be non-null.
     */
    void trafficBehaviorDataUpdate() {
        Log.d("MgrService", "start - trafficBehaviorDataUpdate()");
        TrafficBehaviorService task = new TrafficBehaviorService(getApplicationContext(), m_log.getTrafficBehaviorData());
        task.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
        Log.d("MgrService", "end - trafficBehaviorDataUpdate()");
    }

    /**
     * Timer.cancel discards a pending task but does not interrupt one that is already running.
     */
    private void stopTimoutTimer() {
        Log.d("MgrService", "start - stopTimoutTimer()");
        if (m_logTimer != null) {
            m_logTimer.cancel();
            m_logTimer = null;
        }
        Log.d("MgrService", "end1 - stopTimoutTimer()");
    }

    /**
     * Stops the link-loss poll started at call end; calling it without a poll does nothing.
     */
    private void stopCallLogTimer() {
        Log.d("MgrService", "start - stopCallLogTimer()");
        if (m_StopLogTimer != null) {
            m_StopLogTimer.cancel();
            m_StopLogTimer = null;
        }
        Log.d("MgrService", "end1 - stopCallLogTimer()");
    }

    /**
     * Starts a call log for a ringing state (type 0) or an off-hook state (type 1). Each refusal
     * saves the state as the last state. If startLog fails while m_running is set, a log
     * destruction broadcast cleans up; otherwise the type goes back to idle.
     */
    public StartLogResult phoneStateStartLog(int state) {
        Log.d("MgrService", "phoneStateStartLog()");
        PackageInfo info;
        StartLogResult result;
        String type = "音声着信";

        Log.d("MgrService", "@@@ 音声ログ開始");

        if (CommonUtils.isCheckerLogAvailable(this) == false) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        }
        // LQC builds never start call logs.
        if (CommonUtils.isLqcAvailable()) {
            m_lastPhoneConnectionState = state;
            return StartLogResult.NG_OTHERS;
        }

        if (m_running == true) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): Already Running.");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }

        if (mDisabledStartLogCatalogVersion == true && mDisabledStartLogGPSLocation == true) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): DisabledStartLogCatalogVersion or DisabledStartLogGPSLocation");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        // This local array hides the static service state of the same name. Index 1 is the comm
        // system, and -1 means none.
        int[] mState = SystemServices.getCommSystem(getApplicationContext(), "音声着信", -1, true);
        if (mState[1] == -1) {
            m_lastPhoneConnectionState = state;
            Log.d("MgrService", "phoneStateStartLog(): CMLogDetail.NO_COMM");
            return StartLogResult.NG_NO_COMM;
        }
        // For an idle state neither type is set and the package name is null.
        if (state == TelephonyManager.CALL_STATE_RINGING) {
            m_activeLogType = 0;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            m_activeLogType = 1;
            type = "音声発信";
        } else {
            type = null;
        }

        info = new PackageInfo(type, type);

        info.setData(this.getApplicationContext(), 2);
        result = startLog(info);
        if (result != StartLogResult.OK) {
            if (m_running == true) {
                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
                intent.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
            } else {
                m_activeLogType = 1000;
            }
        }

        Log.d("MgrService", "phoneStateStartLog(): " + result);
        return result;
    }

    /**
     * Saves a finished call log. After writing, it counts logs within the restrict span, and once
     * the count reaches paramLogRestrictSpanCountHome it starts the guard time and clears the
     * unrestrict count. Example: a limit of 3 and a stored count of 2 make this save the third,
     * which starts the guard.
     */
    void saveForHomeLog(LocationData curPosData, CMLogData evLog) {
        Log.d("MgrService", "saveForHomeLog()");

        Log.d("MgrService", "@@@ ユーザーログ保存");
        final Context context = getApplicationContext();

        if (CommonUtils.isCheckerLogAvailable(context) == false) {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    3,
                    null);
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForHomeLog(): Checker log is unavailable.");
            return;
        }

        // A send in progress drops the log.
        if (m_MgrSendLog != null && m_MgrSendLog.getSendLogStart() == true) {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    18,
                    null);
            if (m_log != null) {
                m_log.clearLog();
            }
            clearInnerStatus();
            Log.d("MgrService", "saveForHomeLog(): Send Log running.");
            return;
        }

        if (m_MgrSendLog != null) {
            m_MgrSendLog.setDataLogSaving(true);
        }
        StopLogResult result = createAllComList(curPosData, evLog, null, m_activeLogType);
        if (m_MgrSendLog != null) {
            m_MgrSendLog.setDataLogSaving(false);
        }

        if ((m_MgrSendLog != null) && m_MgrSendLog.getSendLogStart() && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(context);
        }
        if (m_MgrSendLog != null) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }

        // Cleared here directly, not through clearInnerStatus, so the timers and the observation
        // are left as they are.
        m_running = false;

        int logRestrictSpanCountHome =
                SharedPreferencesUtils.getLogRestrictSpanCountHome(context) + 1;
        SharedPreferencesUtils.setLogRestrictSpanCountHome(context, logRestrictSpanCountHome);

        final int mCatalogParamLogRestrictSpanCountHome =
                mCatalogParam.paramLogRestrictSpanCountHome;
        Log.d("MgrService", "saveForHomeLog(): mRoaming=" + mRoaming + " restrictSpanCount="
                + logRestrictSpanCountHome + " logLimitCount=" + mCatalogParamLogRestrictSpanCountHome);

        // setRestrictSpanTimeAlarm returns false while roaming or when the span is 0, and then no
        // guard time starts.
        if (mCatalogParamLogRestrictSpanCountHome <= logRestrictSpanCountHome) {
            mRestrictStartLog = setRestrictSpanTimeAlarm(context);
            Log.d("MgrService", "saveForHomeLog(): 無線情報取得間隔 フラグ変更 -> " + mRestrictStartLog);
            LogFileUtil.clearUnrestrictLogCount(context);
        }

        // Only a successful save reports the unrestrict time.
        if (result == StopLogResult.OK) {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    DebugIntent.convertStopLogResult(result),
                    SharedPreferencesUtils.getUnrestrictSpanTime(this)
            );
        } else {
            DebugIntent.sendPhoneCallLogEndBroadcast(
                    this,
                    DebugIntent.convertStopLogResult(result),
                    null
            );
        }

        trafficBehaviorDataUpdate();

        m_log.clearTrafficStudyData();

        // GpsCounter receives the type before it is reset to idle.
        disabledStartLogGPSLocation(false);
        GpsCounter.setGpsPositioning(false, m_activeLogType);

        final int previousLogType = m_activeLogType;

        m_activeLogType = 1000;

        if (m_MgrSendLog != null &&
                !m_MgrSendLog.isRequestTypeRetry() &&
                CheckJpUserUtils.checkAndStartRetrySend(context,
                        evLog.result.mStartCommSystem, evLog.result.mCommSystem)) {
            Log.d("MgrService", "saveForHomeLog(): log retry send start");
        }
        // The type is passed from before the reset, so the restart can tell ringing from off-hook.
        restartDebugContinuousCallLog(previousLogType);
    }

    /**
     * Debug continuous mode for call logs: broadcasts an FMS event that restarts a ringing log or
     * an off-hook log, until the user log count reaches its maximum, at which point the mode is
     * turned off.
     */
    void restartDebugContinuousCallLog(int previousLogType) {
        if (SharedPreferencesUtils.getEnableDebugContinuousLog(this)) {
            boolean isUserLogCountReachedMax = LogFileUtil.isUserLogCountReachedMax(this, mCatalogParam);
            if (isUserLogCountReachedMax) {
                SharedPreferencesUtils.setEnableDebugContinuousLog(this, false);
                return;
            }
            Intent logStartIntent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");

            // 0 is an incoming call; anything else restarts as an outgoing call
            logStartIntent.putExtra("event",
                    previousLogType == 0 ? "debug_ringing_log_start" : "debug_offhook_log_start");

            logStartIntent.setPackage(getPackageName());
            SendBroadcastWrapper.sendBroadcast(this, logStartIntent);
        }
    }

    /**
     * Writes one encrypted log file. The keep limit is checked per type first: call and auto types
     * (0, 1, 9, 17, 18) and type 12 make room by removing the oldest record, while types 5, 6, 11
     * and 19 refuse with NG_REACHED_MAX, and unknown types get NG_OTHERS. Types 5 and 6 produce a
     * wifi file and the others a commList-data file.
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
            // The count is checked with m_activeLogType rather than logType; the callers pass the
            // same value.
            if (!LogFileUtil.checkLogCount(context, m_activeLogType, mCatalogParam.paramLogKeepCount)) {
                if (!removeOldDataFile(context)) {
                    Log.d("MgrService", "createAllComList(): reach max");
                    return StopLogResult.NG_LOG_REMOVE_ERROR;
                }
            }
        } else if (logType == 5) {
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
        // Only types 5 and 6 take the Wi-Fi layout.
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

            // Shared logs are encrypted under mSharedLogSaveLockObject in addition to the service
            // lock this method holds.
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
        // If the count update fails, the whole local directory and the counts are wiped, so files
        // and counts cannot drift apart.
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
        // Static, so it works without a service instance. It wipes the local data and asks the
        // running service to stop through a broadcast.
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
        // Deletes the MVNO data and re-arms the send alarm, passing catalogExists as its isSendLog
        // argument, then cancels the auto-log and NR boost alarms and stops.
        Log.d("MgrService", "start - stopServiceMvno(boolean)");
        removeMvnoDataFile(getApplicationContext());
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
        // Clears the MVNO IMSI preference and removes the logs and the send directory.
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
        // All alarms stop first. The reboot alarm time is read before the cleanup and written back
        // after it. Then either the reboot alarm (checker off) or a send alarm with a fresh
        // CatalogParameter (checker on) is re-armed.
        Log.d("MgrService", "start - removeDataSaverFile(Context)");
        // 全アラームを停止
        AlarmUtils.stopAllAlarms(context);
        boolean checkerEnable = SharedPreferencesUtils.getCheckerEnable(context);
        long rebootEndAlarm = 0;
        if (checkerEnable == false) {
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
        // Static and usable from any context. It deletes the data, then stops the service through
        // SystemServices.
        Log.d("MgrService", "start - stopServiceDataSaver(Context)");
        // データ削除
        removeDataSaverFile(context);
        SystemServices.stopService(context);
        Log.d("MgrService", "end - stopServiceDataSaver(Context)");
    }

    // Cheiser以外のデータ削除
    private void removeDataWhenNotCheiser(Context context) {
        // Removes the logs and the send directory; the preferences are left as they are.
        Log.d("MgrService", "removeDataWhenNotCheiser()");
        FileUtils.removeWiFiLogs(context);
        FileUtils.removeAllComLogs(context);
        FileUtils.removeDirectoryAndFile(FileUtils.getLocalSendDir(context));
    }

    // Checker OFF時のデータ削除
    private void removeCheckerOff(Context context) {
        // Clears the checker-off preferences and removes the logs and the send directory.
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
        // Removes the oldest record of commList-data.csv and decrements log_count_data. A count of
        // 0 or less returns false without touching files. The count is decremented before the
        // removal; if the removal fails, the whole local directory and all counts are wiped and
        // false is returned.
        Log.d("MgrService", "start - removeOldDataFile(Context))");
        int logCount = 0;
        String logDir = FileUtils.getLocalDir(context);

        // 暗号化ログファイルの保持件数を取得
        logCount = SharedPreferencesUtils.getLogCount(context, "log_count_data");
        if (logCount <= 0) {
            Log.d("MgrService", "end not found log file - removeOldDataFile(Context)) logCount = " + logCount);
            return false;
        }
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

    /**
     * Deletes everything in the local directory and resets the log counts.
     */
    public static void initializeData(Context context) {
        String dir = FileUtils.getLocalDir(context);
        FileUtils.removeAll(dir);
        LogFileUtil.clearLogCount(context);
    }

    // サービスの状態を変更
    private static void changeState(int state) {
        // Static, so changeStateToSendLog can change the state without an instance. No transition
        // is refused.
        Log.d("MgrService", "changeState(): " + getStateString(mState) + " -> " + getStateString(state));
        mState = state;
    }

    //サービスの状態を取得
    public int getState() {
        // Reads the static state, which every instance shares.
        return mState;
    }

    // disable startlog
    private void disabledStartLogCatalogVersion(boolean enabled) {
        // Logs the old and new values before setting.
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
        // Converts an mState value to its name for logging; values outside the STS_ set give
        // UNKNOWN.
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
        // Only STS_RUNNING counts; STS_READY and STS_SEND_LOG do not.
        boolean running = (mState == 3) ? true : false;
        Log.d("MgrService", "isRunningState(): " + running + " (" + mState + ")");
        return running;
    }

    // サービスの再起動設定
    private void setAutoRestartAlarm(Context context, int delay) {
        // delay is in milliseconds and is added to now. Request code 0 with FLAG_UPDATE_CURRENT
        // reuses the same PendingIntent for this action, so setting the alarm again replaces any
        // pending restart.
        Log.d("MgrService", "setAutoRestartAlarm()");
        long startTime = System.currentTimeMillis();
        long intervalMin = delay;
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction("com.lanretix.android.checker_android.SELF_RESTART");
        PendingIntent pIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Context appContext = getApplicationContext();
        long manageTime = startTime + intervalMin;
        SystemServices.setAlarm(appContext,
                AlarmManager.RTC,
                manageTime, pIntent);

        Log.d("MgrService", "set alarm: action=" + intent.getAction() + " time=" + new Date(manageTime));
        Log.d("MgrService", "Alarm設定契機 - 自動再起動タイマ");
        Log.d("MgrService", "@@@ 自動再起動アラーム設定 " + TimeUtils.getTimeFormatDebug(manageTime));
    }

    // リストリクトスパン時間アラーム(初期処理)
    private boolean setRestrictSpanTimeAlarmInit(Context context) {
        // Example: a saved end 10 minutes ahead re-arms the alarm and returns true; a saved end of
        // -1 (cleared) or a past time returns false. One millisecond is added to now before
        // comparing.
        Log.d("MgrService", "setRestrictSpanTimeAlarmInit()");
        long nowTime = System.currentTimeMillis();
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
        // Starts the guard time after a save. While roaming, afterMin stays 0 and false is
        // returned. Minutes become milliseconds: 30 gives now + 1 + 1_800_000.
        Log.d("MgrService", "setRestrictSpanTimeAlarm()");
        // カタログからスパン時間を取得
        long afterMin = 0;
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
        long almTime = nowTime + (afterMin * 60000L);
        setRestrictSpanTimeAlarm(context, almTime);
        return true;
    }

    // リストリクトスパン時間アラーム登録
    public static void setRestrictSpanTimeAlarm(Context context, long almTime) {
        // RTC_WAKEUP alarm that broadcasts UNRESTRICT_STARTLOG. The time and state 1 are saved, so
        // restoreRestrictSpanTimeAlarm and setRestrictSpanTimeAlarmInit can re-arm it later.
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
        // Either provider is enough; startLog refuses only when both are off.
        Log.d("MgrService", "start - canUsePositioning()");
        // GPS測位
        boolean gpsPosEnableObj = SystemServices.isProviderEnabled(getApplicationContext(), LocationManager.GPS_PROVIDER);
        // WiFi測位
        boolean wifiPosEnableObj = SystemServices.isProviderEnabled(getApplicationContext(), LocationManager.NETWORK_PROVIDER);
        Log.d("MgrService", "end1 - canUsePositioning()");
        return gpsPosEnableObj || wifiPosEnableObj;
    }

    /**
     * Switches to STS_SEND_LOG and clears the GPS count for the current static log type.
     */
    public static void changeStateToSendLog(Context context) {
        // 状態変更
        changeState(6);
        // GPSカウントをクリア
        GpsCounter.clearGpsCount(context, MgrService.getActualLogType());
    }

    public void sendlogAbortedClearCount1Day() {
        // Runs only after a refused normal send. It clears the flag and resets the daily log count
        // and the GPS count.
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

        if (mCatalogDownload != null) {
            mCatalogDownload.cancel();
            mCatalogDownload = null;
        }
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
        // Debug continuous call logs start directly, without a real call.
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
     * Static access to the shared log type for code without an instance.
     */
    public static int getActualLogType() {
        return m_activeLogType;
    }

    void setAutoLogRepeatTimer(long period) {
        // Creates the RepeatTimer once and schedules it with 1000, 1000 and period. Its task only
        // posts message 1 to the main handler and skips when one is already queued, so ticks never
        // pile up behind slow handling.
        Log.d("MgrService", "setAutoLogRepeatTimer()");
        if (null == mAutoLogRepeatTimer) {
            mAutoLogRepeatTimer = new RepeatTimer(true);
        }
        mAutoLogRepeatTimer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                Log.d("MgrService", "AutoLogRepeatTimer.run(): Repeat timer fired.");
                if (!mHandler.hasMessages(1)) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    Log.d("MgrService", "AutoLogRepeatTimer.run(): Skip to send handler message.");
                }
            }
        }, 1000L, 1000L, period);
    }

    /**
     * Each tick adds one detail sample, but only while the collector's data size is 0. A non-zero
     * size is treated as an error and the log is destroyed through a broadcast.
     */
    private void autoLogRepeatTimerFired() {
        Log.d("MgrService", "autoLogRepeatTimerFired()");
        if (mCmlogAutoLog != null) {
            try {
                mCmlogAutoLog.incrementRepeatTimerCount();
                int logDetailCount = mCmlogAutoLog.getDataSize();
                if (logDetailCount == 0) {
                    mCmlogAutoLog.makeLogDetail();
                } else {
                    Log.e("MgrService", "autoLogRepeatTimerFired(): Data size error.");
                    Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_log_destruction");
                    intent.setPackage(getPackageName());
                    SendBroadcastWrapper.sendBroadcast(this, intent);
                }
            } catch (NullPointerException exception){
                Log.d("MgrService", "autoLogRepeatTimerFired(): Err = " + exception);
            }
        }
    }

    /**
     * Parses the catalog. On success it replaces mCatalogParam, starts the traffic service,
     * records the catalog save time when no logs are kept, and broadcasts cfg_loaded.
     * Class-loading errors wipe the data and return. KSLException code 5 wipes the local
     * directory. Other failures, and a parse whose catalogLoaded is false, then broadcast
     * cfg_error, except on send-time starts, which only set mAutoSendTimeLoadCatalogResult to
     * false.
     */
    private void loadCatalogFile(boolean isSendAction) {
        Log.d("MgrService", "loadCatalogFile(): isSendAction = " + isSendAction);
        if (CatalogUtils.existCatalog(this) == false) {
            Log.d("MgrService", "loadCatalogFile(): do not have CatalogFile");
            return;
        }
        try {
            CatalogParameter catalogParam = CatalogUtils.loadCatalogFile(getApplicationContext());
            if (catalogParam.catalogLoaded) {
                mCatalogParam = catalogParam;

                startTrafficService();
                // The save time is updated only when no logs are kept, so onCatalogLoaded can
                // detect a catalog change while old logs remain.
                if (!LogFileUtil.existsKeepLogCount(this)){
                    CatalogUtils.setCatalogSaveTime(this);
                }
                // MM動作設定
                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intent.putExtra("event", "cfg_loaded");
                intent.setPackage(getPackageName());
                SendBroadcastWrapper.sendBroadcast(this, intent);
                return;
            }
        } catch (ExceptionInInitializerError | NoClassDefFoundError e) {
            Log.e("MgrService", "loadCatalogFile()", e);
            initializeDataAndStopService(this);
            SharedPreferencesUtils.clearPreferenceCatalogError(this);
            AlarmRebootChecker.cancelRebootAlarm(this);
            return;
        } catch (KSLException e) {
            int errorCode = e.getErrorCode();
            Log.e("MgrService", "loadCatalogFile(): KSLException " + errorCode, e);
            if (5 == errorCode) {
                FileUtils.removeAll(FileUtils.getLocalDir(this));
                SharedPreferencesUtils.clearPreferenceCatalogError(this);
                AlarmRebootChecker.cancelRebootAlarm(this);
            }
        } catch (Exception e) {
            Log.e("MgrService", "loadCatalogFile()", e);
        }
        if (!isSendAction) {
            // パースエラー
            // MM動作設定
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.putExtra("event", "cfg_error");
            intent.setPackage(getPackageName());
            SendBroadcastWrapper.sendBroadcast(this, intent);
            Log.d("MgrService", "loadCatalogFile(): parse error");
        } else {
            mAutoSendTimeLoadCatalogResult = false;
            Log.d("MgrService", "loadCatalogFile(): parse error before sendlog alarm");
        }
    }

    /**
     * Saves isAllFeatureEnabled as the checker-enable flag and returns it. When off, it saves the
     * reboot day, sets the reboot time and broadcasts cfg_checker_off. When on, it sets the reboot
     * alarm time to -1 and cancels the reboot alarm.
     */
    private boolean updateCheckerOnOff(Context context) {
        SharedPreferencesUtils.setCheckerEnable(context, mCatalogParam.isAllFeatureEnabled());
        if (!mCatalogParam.isAllFeatureEnabled()) {
            SharedPreferencesUtils.setCheckerRebootDay(context, mCatalogParam.paramCheckerRebootDay);
            AlarmRebootChecker.setRebootTime(context);
            // Checker ON/OFF設定
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.putExtra("event", "cfg_checker_off");
            intent.setPackage(context.getPackageName());
            SendBroadcastWrapper.sendBroadcast(context, intent);
            Log.d("MgrService", "updateCheckerOnOff(): false");
        } else {
            SharedPreferencesUtils.setCheckerRebootAlarmTime(context, -1);
            AlarmRebootChecker.cancelRebootAlarm(context);
            Log.d("MgrService", "updateCheckerOnOff(): true");
            return true;
        }
        return false;
    }

    private void startTrafficService() {
        // Writes the fixed values 200, 20 and 5 to the preferences where they differ, and tells
        // the service through the skip flags which ones were just written. The service then runs
        // on the shared pool with the same values.
        boolean skipGetTrafficRecordCount = false;
        if (200 != SharedPreferencesUtils.getTrafficRecordCount(this)) {
            SharedPreferencesUtils.setTrafficRecordCount(this, 200);
            skipGetTrafficRecordCount = true;
        }
        boolean skipGetDeteriorationJudgePercentage = false;
        if (20 != SharedPreferencesUtils.getDeteriorationJudgePercentage(this)) {
            SharedPreferencesUtils.setDeteriorationJudgePercentage(this, 20);
            skipGetDeteriorationJudgePercentage = true;
        }
        boolean skipGetLeaningEndJudgeTime = false;
        if (5 != SharedPreferencesUtils.getLeaningEndJudgeTime(this)) {
            SharedPreferencesUtils.setLeaningEndJudgeTime(this, 5);
            skipGetLeaningEndJudgeTime = true;
        }
        TrafficBehaviorService trafficBehaviorService = new TrafficBehaviorService(
                this,
                skipGetLeaningEndJudgeTime,
                skipGetTrafficRecordCount,
                skipGetDeteriorationJudgePercentage,
                new PackageInfo[0],
                200,
                5,
                20);
        trafficBehaviorService.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL, new String[0]);
    }

    /**
     * サービス状態を取得する
     * Android 11以降有効
     * @return サービス状態, 未取得時は-1
     */
    public int getOverrideNetworkType() {
        // Returns -1 until display info has been reported, and on releases before R.
        if (null != mTelephonyDisplayInfo && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            int curConnectType = mTelephonyDisplayInfo.getOverrideNetworkType();
            Log.d("MgrService", "getOverrideNetworkType(): " + curConnectType);
            return curConnectType;
        }
        // サービス状態が通知されていない場合
        Log.d("MgrService", "getOverrideNetworkType(): no TelephonyDisplayInfo");
        return -1;
    }

    /**
     * Re-arms only state 1, an armed span; state 2, written by onUnrestrictStartLog, means the
     * span is over.
     */
    public static void restoreRestrictSpanTimeAlarm(Context context) {
        int restoreState = SharedPreferencesUtils.getRestrictSpanTimeAlarmState(context);
        if(restoreState == 1) {
            MgrService.setRestrictSpanTimeAlarm(context, SharedPreferencesUtils.getUnrestrictSpanTime(context));
        }
    }

    /**
     * When a new default network of mobile type becomes available, saves its APN and tells the
     * Wi-Fi quality collector through forceStopWiFiQualityForNotWifi.
     */
    private class ConnectivityNetworkCallback extends ConnectivityManager.NetworkCallback {

        @Override
        public void onAvailable(Network network) {
            Log.d("MgrService", "ConnectivityNetworkCallback.onAvailable()");
            ConnectivityManager cMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cMgr.getNetworkInfo(network);
            if (null != networkInfo) {
                if (ConnectivityManager.TYPE_MOBILE == networkInfo.getType()) {
                    // モバイルが接続されたタイミングで APN を保持しておく
                    String apn = networkInfo.getExtraInfo();
                    // APN取得時の状態を確認できるログを出力
                    Log.d("MgrService", "ConnectivityNetworkCallback.onAvailable(): APN = " + apn);
                    VolatilePreferences.setLastConnectedApn(apn);
                    if (null != m_WifiQuality) {
                        try {
                            m_WifiQuality.forceStopWiFiQualityForNotWifi();
                        } catch (NullPointerException e) {
                            Log.d("MgrService", "onAvailable(): " + e.getMessage());
                        }
                    } else {
                        Log.d("MgrService", "onAvailable(): WifiQuality already stopped.");
                    }
                }
            }
        }

    }

    /**
     * Runs only when CommonLog.canBecomeNrBoost allows. API 31 and later register the
     * TelephonyCallback, API 29 and 30 the PhoneStateListener, and older releases nothing. The
     * listener objects are reused across calls, and any exception is logged as a warning.
     */
    private void startListenSignalStrength() {
        Log.d("MgrService", "startListenSignalStrength()");
        try {
            if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
                TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                if (null != telephonyManager) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        if (null == mSignalStrengthsListener) {
                            mSignalStrengthsListener = new SignalStrengthsListener();
                        }
                        telephonyManager.registerTelephonyCallback(
                                Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory()),
                                mSignalStrengthsListener);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        if (null == mSignalStrengthsPhoneStateListener) {
                            mSignalStrengthsPhoneStateListener = new SignalStrengthsPhoneStateListener();
                        }
                        telephonyManager.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                    }
                }
            }
        } catch (Exception e) {
            Log.w("MgrService", "startSignalStrength()", e);
        }
    }

    /**
     * Builds an AreaQualityInfo holding only the 5G SS-RSRP and SS-RSRQ when an NR signal is
     * present, or null otherwise, and passes it with the comm system and the last data activity to
     * CommonLog.checkNrBoost.
     */
    private void checkNrBoost(SignalStrength signalStrength) {
        if (CommonLog.canBecomeNrBoost(this, mCatalogParam)) {
            int[] systemInfos = SystemServices.getCommSystem(this, "", 0, false);
            int commSystem = systemInfos[1];
            CellSignalStrengthNr strengthNr = NrUtils.getCellSignalStrengthNr(signalStrength);
            AreaQualityInfo	areaQualityInfo = null;
            if(null != strengthNr) {
                areaQualityInfo = new AreaQualityInfo();
                areaQualityInfo.cellularData5G = new CellularData5G();
                areaQualityInfo. cellularData5G.ssRsrp = strengthNr.getSsRsrp();
                areaQualityInfo. cellularData5G.ssRsrq = strengthNr.getSsRsrq();
            }
            CommonLog.checkNrBoost(this, areaQualityInfo, commSystem, mDataActivity, mCatalogParam);
        }
    }

    // TP監視：開始
    public void startTPLog() {
        // The order is prepare, then start the HTTPS download, then request area quality info.
        Log.d("MgrService", "startTPLog()");
        try {
            if(mCommonLog != null) {
                mCommonLog.prepareTPLog();
                mCommonLog.startHttpsDownloadForTPLog();
                mCommonLog.requestAreaQualityInfoForTPLog();
            } else {
                Log.d("MgrService", "startTPLog(): mCommonLog is null. TPLog failed.");
            }
        } catch (Exception e) {
            Log.d("MgrService", "startTPLog(): err = " + e);
        }
    }

    // TP監視：停止
    public void stopTPLog() {
        // Takes the TP result from mTPLog and passes it on; nothing happens when either part is
        // missing, and exceptions are logged.
        Log.d("MgrService", "stopTPLog()");
        try {
            TPData tpData = null;
            if (mTPLog != null) {
                tpData = mTPLog.resultTPLog();
            } else {
                Log.d("MgrService", "stopTPLog(): mTPLog is null.");
            }
            if (mCommonLog != null && tpData != null) {
                mCommonLog.stopTPLog(tpData);
            } else {
                Log.d("MgrService", "stopTPLog(): mCommonLog = " + mCommonLog + ". tpData = " + tpData + ". stopTPLog failed.");
            }
        } catch (Exception e) {
            Log.d("MgrService", "startTPLog(): err = " + e);
        }
    }

    /**
     * Saves a TP log. Each refusal sets mCmlogData to null and resets state. A null location is
     * accepted only on LQC builds. After saving, the next TP monitoring alarm counts from the log
     * end time, or from now when that time parses to 0.
     */
    void saveForTPLog(LocationData locData) {
        Log.d("MgrService", "saveForTPLog()");
        Log.d("MgrService", "@@@ TP測定ログ保存");
        Context appContext = getApplicationContext();
        String reason;
        if(!CommonUtils.isCheckerLogAvailable(appContext)) {
            mCmlogData = null;
            clearInnerStatus();
            reason = "Checker log is unavailable.";
            Log.d("MgrService", "saveForTPLog(): " + reason);
            return;
        }
        if (null == locData) {
            if (!CommonUtils.isLqcAvailable()) {
                mCmlogData = null;
                getActiveLogType();
                clearInnerStatus();
                reason = "The GPS data is null.";
                Log.d("MgrService", "saveForTPLog(): " + reason);
                return ;
            }
        }
        if (SystemServices.checkAirPlaneModeOn(appContext)) {
            mCmlogData = null;
            clearInnerStatus();
            reason = "Airplane mode ON.";
            Log.d("MgrService", "saveForTPLog(): " + reason);
            return;
        }
        if(SystemServices.isAppStandby(appContext)) {
            mCmlogData = null;
            clearInnerStatus();
            reason = "AppStandby state.";
            Log.d("MgrService", "saveForTPLog(): " + reason);
            return;
        }
        // A result counts only if getCMLogData set mDataEnable.
        if (null == mCmlogData || !mCmlogData.mDataEnable) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): CMLog data does not exist.");
            return;
        }
        if (null != m_MgrSendLog && m_MgrSendLog.getSendLogStart()) {
            mCmlogData = null;
            clearInnerStatus();
            Log.d("MgrService", "saveForTPLog(): Sending log.");
            return;
        }
        if (null != m_MgrSendLog){
            m_MgrSendLog.setAutoLogSaving(true);
        }
        createAllComList(locData, mCmlogData, null, m_activeLogType);
        if (null != m_MgrSendLog){
            m_MgrSendLog.setAutoLogSaving(false);
        }
        if (null != m_MgrSendLog && m_MgrSendLog.getSendLogStart() && !m_MgrSendLog.isRequestTypeRetry()) {
            changeStateToSendLog(appContext);
        }
        if (null != m_MgrSendLog) {
            m_MgrSendLog.mLogListener.onCreatedDetailLog();
        }
        // The values are copied out because mCmlogData is set to null right after.
        int startCommSystem = mCmlogData.result.mStartCommSystem;
        int endCommSystem = mCmlogData.result.mCommSystem;
        int networkDeterioration = mCmlogData.result.mNetworkDeterioration;
        int connectTime = mCmlogData.result.mConnectTime;
        int errCode = mCmlogData.result.mStatusCode;
        String startTime = mCmlogData.result.mStartDateTime;
        String stopTime = mCmlogData.result.mEndDateTime;
        int dataActivity = mCmlogData.result.mDataActivity;
        mCmlogData = null;
        clearInnerStatus();

        if (null != m_MgrSendLog){
            Log.d("MgrService", "saveForTPLog(): MgrSendLog isRequestTypeRetry = " + m_MgrSendLog.isRequestTypeRetry());
            if(!m_MgrSendLog.isRequestTypeRetry() && CheckJpUserUtils.checkAndStartRetrySend(appContext, startCommSystem, endCommSystem)) {
                Log.d("MgrService", "saveForTPLog(): log retry send start");
            }
        }
        // 終了時刻が取れない場合は現在時刻を監視開始時刻とする
        long timeInMillis = CMLog.getStringTime(stopTime);
        if (0 == timeInMillis) {
            timeInMillis = System.currentTimeMillis();
        }
        SharedPreferencesUtils.setTPMonitoringStartAlarmTime(appContext, timeInMillis);
        AlarmTPMonitoring.setAlarmTPMonitoring(appContext, mCatalogParam);
    }

    public static class LocationHandlerThread extends HandlerThread {
        public LocationHandlerThread() {
            super("LocationHandlerThread");
        }
    }

    /**
     * Outcomes of the stop and save paths. DebugIntent.convertStopLogResult maps them for the
     * debug broadcasts.
     */
    static public enum StopLogResult {
        OK,
        NG_SAVE_ERROR,
        NG_LOG_REMOVE_ERROR,
        NG_NOT_CHEISER,
        NG_LOG_ENABLE_OFF,
        NG_REACHED_MAX,
        NG_CM_START_ERROR,
        NG_CM_STOP_ERROR,
        NG_NOT_STARTED,
        NG_DATA_SAVER,
        NG_STOP_LOG_BAD_STATE,
        NG_STOP_LOG_FAILED,
        NG_END_TIME_ELAPSED,
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GET_LOG_DETAIL_BAD_STATE,
        NG_GET_LOG_DETAIL_FAILED,
        NG_MGR_SERVICE_IS_NULL,
        NG_SERVICE_NOT_STARTED,
        NG_ALREADY_COLLECTING,
        NG_SENDING_LOG,
        NG_APP_STANDBY,
        NG_ERROR_BEFORE_DOWNLOAD,
        NG_FORCED_STOP,
        NG_NOT_WIFI,
        NG_TIMEOUT_AND_NOT_WIFI,
        NG_NO_LOGGING_FLAG,
        NG_OTHERS
    }
}
