package com.lanretix.android.cheis.service;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Service;
import android.content.Context;
import android.net.TrafficStats;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import com.lanretix.android.cheis.alarm.AlarmSendLog;
import com.lanretix.android.cheis.alarm.AlarmUtils;
import com.lanretix.android.cheis.catalog.CatalogDownload;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugConfig;
import com.lanretix.android.cheis.dl.DownloadFileAutoLog;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log.CMLogData;
import com.lanretix.android.cheis.log.CMLogResult;
import com.lanretix.android.cheis.observation.Observation;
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
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import java.util.ArrayList;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener,
														  MgrServiceReceiver.FmsEventListener
{
	private static final String	TAG = "MgrService";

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

	public static final String networkTypeTPLog			= "TP測定";			//TPログ
	public static final String networkTypeInServceLog 	= "圏内復帰";			//圏内復帰ログ
	public static final String networkTypeOutOfServceLog= "圏外検出";			//圏外検出ログ
	public static final String networkTypeSimpleOutOfServceLog="簡易圏外検出";	//簡易圏外検出ログ
	public static final String networkTypeSharedLog		= "他アプリ測位";		//他アプリ測位ログ
	public static final String networkTypeVoiceRecv		= "音声着信";			//音声着信ログ
	public static final String networkTypeVoiceSend		= "音声発信";			//音声発信ログ
	public static final String networkTypeAutoLog		= "自動通信";			//自動通信ログ

	/**
	 * Static, so the state is shared by every instance of the service and outlives a single
	 * onCreate.
	 */
	private static int mState = -1;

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

	private static final int HANDLER_MESSAGE_AUTO_LOG_REPEAT_TIMER_FIRED = 1;

	/**
	 * Factors for turning a byte count into kilobits, e.g. 2048 bytes * 8 / 1024 = 16 kbit.
	 */
	private static final int TP_KBIT_MULTIPLIER = 8;
	private static final int TP_KBYTE_DIVISION = 1024;

	private static final int WIFI_CONNECT_WAIT_TIME = 3000;

	public static final String EXTRA_DEBUG_SEND_LOG_REQUEST = "extra_debug_send_log_request";

	private class SignalStrengthsPhoneStateListener extends PhoneStateListener
	{
		@Override
		public void onSignalStrengthsChanged(SignalStrength strength)
		{
			Log.d(TAG, "onSignalStrengthsChanged(): " + strength);

			// Once a charge boost is recorded the NR check is skipped, but the listener is still
			// removed below.
			if (!VolatilePreferences.getIsChargeBoosted())
			{
				checkNrBoost(strength);
			}

			// One-shot listener: stop listening after the first notification
			((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE))
					.listen(mSignalStrengthsPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
	}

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

	private WiFiQuality 				m_WifiQuality = null;
	private MgrServiceReceiver			m_receiver = null;
	private HandlerThread				m_WiFiThread = null;
	private CatalogParameter			mCatalogParam = new CatalogParameter();
	private boolean						mCatalogUpdated;
	private CatalogDownload				mCatalogDownload;
	private boolean						mRestrictStartLog;
	private boolean						mDisabledStartLogCatalogVersion = false;
	private boolean						mDisabledStartLogGPSLocation = false;
	int									mEndNetworkRoaming = 2;
	private boolean						mRoaming = false;
	private Timer						m_logTimer = null;
	boolean 							m_running;
	private Observation 				m_observation = null;
	private CommonLog					mCommonLog = null;
	private SharedLog					mSharedLog = null;
	private TPLog						mTPLog = null;
	private OutOfServiceLog				mOutOfServiceLog = null;
	int									m_lastPhoneConnectionState = -1;
	private PhoneStateListener			m_phoneStateListener = null;
	private RepeatTimer					mAutoLogRepeatTimer;
	int									mDataActivity = 0;
	int									mPhoneActivity;
	boolean								m_logging = false;
	private Timer						m_StopLogTimer = null;
	private Handler						m_StopLogHandler = null;
	private int							m_StopLogCount = 0;
	private ConnectivityNetworkCallback	mConnectivityNetworkCallback;
	private Runnable					mWiFiConnectWaitRunnable;
	private int							mDebugQualityResult;
	/**
	 * Static like mState; the end-judge and timeout runnables act only when it is 9, 11, 17, 18 or
	 * 19.
	 */
	private static int					m_activeLogType = 1000;

	/**
	 * Public and static, so every instance and any other class share this one lock for shared-log
	 * saves.
	 */
	public static final Object	mSharedLogSaveLockObject = new Object();

	boolean mWiFiSetting;
	int mAutoLogDataActivity;

	CMLogData mCmlogData;
	CMLog m_log;
	CMLog mCmlogAutoLog;
	DownloadFileAutoLog mDownloadFileAutoLog;
	boolean mGPSEnable;
	long mRttErrorCode;
	long mStartTcpTlsSessionEstablishmentTime;
	long mEndTcpTlsSessionEstablishmentTime;
	long mStartHttpBodyDownloadTime;
	long mEndHttpHeaderDownloadTime;
	long mStartHttpBodyDownloadRxDataSize;
	long mDownloadSize;

	private final AlarmSendLog mSendAlarm = new AlarmSendLog();
	boolean mIsSendlogAborted = false;
	private boolean mAutoSendTimeLoadCatalogResult = true;
	private MgrSendLog m_MgrSendLog;

	private ArrayList<AreaQualityInfo> mSharedAqiTemp = new ArrayList<AreaQualityInfo>();

	/**
	 * Runs on the main looper, so the auto-log repeat timer work always executes on the main
	 * thread. Every message is reported as handled, including unknown codes, which are ignored.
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

	final Runnable mAutoLogTimeoutRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d(TAG, "mAutoLogTimeoutRunnable.run()");

			// Captured before the state checks so the reported timeout time is when this runnable
			// fired.
			long connect_time = System.currentTimeMillis();
			if (m_logging
			    && ((m_activeLogType == 9)
					|| (m_activeLogType == 17)
					|| (m_activeLogType == 18)
					|| (m_activeLogType == 11)
					|| (m_activeLogType == 19)))
			{
				// Only the runnable that flips the flag from true to false finalizes this
				// download, so this timeout and the end-judge check never both report a result for
				// the same download.
				if (mIsHttpDownloading.compareAndSet(true, false))
				{
					Log.d(TAG, "mAutoLogTimeoutRunnable.run(): HTTP/HTTPS download timed out.");

					if (mDownloadFileAutoLog != null)
					{
						mDownloadFileAutoLog.cancel();
					}

					// The download is already closed here, so the pending end-judge check is
					// dropped rather than left to run later and find the flag false.
					mHandler.removeCallbacks(mAutoLogEndJudgeRunnable);

					CMLogResult cmlogResult = new CMLogResult();

					setAutoLogHttpResultConnectTimeout(cmlogResult, connect_time);

					getAutoLogData(cmlogResult);
				}
			}
		}
	};

	final Runnable mAutoLogEndJudgeRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			Log.d(TAG, "mAutoLogEndJudgeRunnable.run()");

			// Time and total received bytes are sampled first, so the timeout result reflects the
			// moment the check ran, not after the cancel below.
			long end_time = System.currentTimeMillis();
			long download_size = TrafficStats.getTotalRxBytes();
			if (m_logging
			    && ((m_activeLogType == 9)
					|| (m_activeLogType == 17)
					|| (m_activeLogType == 18)
					|| (m_activeLogType == 11)
					|| (m_activeLogType == 19)))
			{
				// Same one-shot guard as the connect timeout: if the download already finished or
				// timed out, this check does nothing.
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

	boolean mConnection = false;
	/**
	 * Starts false; set true while an auto-log HTTP/HTTPS download is in flight and cleared by
	 * whichever path ends it first.
	 */
	AtomicBoolean mIsHttpDownloading = new AtomicBoolean();

	private TelephonyDisplayInfo mTelephonyDisplayInfo;
	private SignalStrengthsListener mSignalStrengthsListener;
	private SignalStrengthsPhoneStateListener mSignalStrengthsPhoneStateListener;

	@Override
	public void onCreate(){
		super.onCreate();

		Log.init(this);
		Log.d(TAG, "onCreate()");

		// Each early return below leaves the state unchanged and registers no receiver, so the
		// service stays inert for this instance.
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

		// A missing or unreadable debug config is only logged; startup continues without it.
		try
		{
			DebugConfig.readDebugConfigFile(false);
		}
		catch (Exception e)
		{
			Log.d(TAG, "onCreate(): Could not read debug_config.xml file. " + e);
		}

		// The state moves to STS_BEFORE_READY only after every availability check has passed.
		changeState(STS_BEFORE_READY);

		m_running	 = false;
		mCatalogUpdated = false;
		disabledStartLogCatalogVersion(false);			// カタログバージョンアップチェック 無効解除
		disabledStartLogGPSLocation(false);				// 測位結果チェック 無効解除

		mRestrictStartLog = setRestrictSpanTimeAlarmInit(this.getApplicationContext());
		Log.d(TAG, "onCreate(): " + "無線情報取得間隔 フラグ変更 -> " + mRestrictStartLog);

		m_receiver = new MgrServiceReceiver(this, this);
		m_receiver.registReceiver(this.getApplicationContext());

		// canScheduleExactAlarms exists only from Android 12 (S).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
		{
			// Sync the saved exact alarm permission state; restore alarms when it was revoked
			AlarmManager alarmManager = (AlarmManager)getSystemService(Context.ALARM_SERVICE);

			if (alarmManager != null)
			{
				boolean lastState = SharedPreferencesUtils.getExactAlarmState(this);
				boolean currentState = alarmManager.canScheduleExactAlarms();

				Log.d(TAG, "onCreate(): Exact alarm " + lastState + " -> " + currentState);

				// The saved state is written only on a change, and alarms are restored only when
				// exact alarm permission went from granted to revoked.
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
}
