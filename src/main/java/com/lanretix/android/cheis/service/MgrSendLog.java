/*
 * Singleton that decides whether the logs kept on the device may be uploaded and runs the upload.
 * Each of three request methods records a request type and calls sendLog, which refuses to start
 * while a send is running or any of four save flags is set. Otherwise it runs the roaming,
 * domestic-user and MVNO APN checks in checkSendLog and starts a SendLogTask on a shared thread
 * pool. The task uploads while holding MgrService.mSharedLogSaveLockObject, deletes the sent logs
 * and resets counters on success, and reports the outcome as an in-package broadcast from its
 * main-thread callbacks. mSendLogStart, mSending and mSendRequestType are shared by callers,
 * sendLog and those callbacks, and requests rely on setInstance having stored the Context.
 */
package com.lanretix.android.cheis.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.lanretix.android.cheis.app.AppOption;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.dl.UploadFile;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class MgrSendLog {
	private static final String TAG = "MgrSendLog"; 
	private Context mContext = null;
	private CatalogParameter mCatalogParam = new CatalogParameter();
	/**
	 * Reused only while still PENDING, because an AsyncTask can execute once; finished or
	 * cancelled tasks are replaced.
	 */
	private SendLogTask mSendLogTask = null;
	/**
	 * Holds the task created in setInstance; any instance serves, since onCreatedDetailLog only
	 * calls the outer sendLog(true).
	 */
	public LogListener mLogListener = null; 

	/**
	 * True from task start until onPostExecute or onCancelled, so requests arriving meanwhile hit
	 * the guard in sendLog.
	 */
	private boolean mSending = false;
	/**
	 * Set by every request method and cleared when a send ends or a check declines it; sendLog
	 * does nothing while it is false.
	 */
	private boolean mSendLogStart = false;
	// シングルトン
	private static MgrSendLog mInstance = null;

	private static final int SEND_LOG_AVAILABLE = 0;

	// 送信リクエスト種別
	public static final int SEND_REQUEST_TYPE_MAIN = 0;
	public static final int SEND_REQUEST_TYPE_RETRY = 1;
	public static final int SEND_REQUEST_TYPE_SUB = 2;
	/**
	 * Put into every FMS broadcast, so it must be reset to MAIN only after the final broadcast of
	 * a send.
	 */
	private int mSendRequestType = SEND_REQUEST_TYPE_MAIN;

	// 送信不要
	private static final int SEND_NG_CHECK_ROAMING = -2;
	private static final int SEND_NG_CHECK_JP_CANCEL = -3;
	private static final int SEND_NG_CHECK_MVNO_APN = -4;
	
	public static final String FMS_SEND_LOG_EXTRA_SEND_TASK = "isSendTask";
	public static final String FMS_SEND_REQUEST_TYPE = "sendRequestType";
	public static final String FMS_SEND_LOG_RESULT_REASON = "send_result";
	

	public interface LogListener {
		public void onCreatedDetailLog();
	}
	
	/**
	 * Set by the saving code; while any of these four is true, sendLog waits instead of uploading.
	 */
	private boolean mDataLogSaving = false;
	private boolean mAutoLogSaving = false;
	private boolean mWiFiQualityLogSaving = false;
	private boolean mWiFiIntentLogSaving = false;

	/**
	 * シングルトンインスタンス取得
	 * 
	 * @return シングルトンインスタンス
	 */
	public static MgrSendLog getInstance() {
		Log.d(TAG,"getInstance()");
		// Lazy creation without locking, so the first call is expected from a single thread.
		if (mInstance == null)
			mInstance = new MgrSendLog();
		return mInstance;
	}

	/**
	 * シングルトンインスタンス作成＆設定
	 * 
	 * @param context
	 * @param catalogParam
	 */
	public void setInstance(Context context, CatalogParameter catalogParam) {
		Log.d(TAG,"setInstance()");
		// Only the first call stores the Context and parameters; later calls leave the instance
		// unchanged.
		if (mContext == null) {
			mContext = context;
			mLogListener = mSendLogTask = new SendLogTask();
			mCatalogParam = catalogParam;
			Log.d(TAG,"setInstance(): create MgrSendLog instance");
		}
	}

	/**
	 * 送信開始しているかのフラグ
	 * 
	 * @return 送信開始済みならtrue
	 */
	public boolean getSendLogStart() {
		return this.mSendLogStart;
	}

	private boolean isRequestTypeMain() {
		return mSendRequestType == SEND_REQUEST_TYPE_MAIN;
	}

	public boolean isRequestTypeRetry() {
		return mSendRequestType == SEND_REQUEST_TYPE_RETRY;
	}

	public boolean getDataLogSaving() {
		return mDataLogSaving;
	}

	public void setDataLogSaving(boolean sending) {
		mDataLogSaving = sending;
	}

	public boolean getAutoLogSaving() {
		return mAutoLogSaving;
	}

	public void setAutoLogSaving(boolean sending) {
		mAutoLogSaving = sending;
	}

	public boolean getWiFiIntentLogSaving() {
		return mWiFiIntentLogSaving;
	}
	public void setWiFiIntentLogSaving(boolean sending) {
		mWiFiIntentLogSaving = sending;
	}
	
	public boolean getWiFiQualityLogSaving() {
		return mWiFiQualityLogSaving;
	}

	public void setWiFiQualityLogSaving(boolean sending) {
		mWiFiQualityLogSaving = sending;
	}

	/**
	 * 端末内ログ送信
	 * 
	 * @param catalogParam
	 */
	public synchronized void requestSendLog(CatalogParameter catalogParam) {
		Log.d(TAG,"requestSendLog()");

		mSendLogStart = true;
		mCatalogParam = catalogParam;
		// The type is changed only when idle, so an upload already running keeps reporting its own
		// type.
		if (!mSending) mSendRequestType = SEND_REQUEST_TYPE_MAIN;
		sendLog(false);
	}

	/**
	 * サブログ送信
	 * 
	 * @param catalogParam
	 */
	public synchronized void requestSubSendLog(CatalogParameter catalogParam) {
		Log.d(TAG,"requestSubSendLog()");

		mSendLogStart = true;
		mCatalogParam = catalogParam;
		if (!mSending) mSendRequestType = SEND_REQUEST_TYPE_SUB;
		sendLog(false);
	}

	/**
	 * 端末内ログ送信リトライ
	 * 
	 * @param catalogParam
	 */
	public synchronized void requestRetrySendLog(CatalogParameter catalogParam) {
		Log.d(TAG,"requestRetrySendLog()");

		mSendLogStart = true;
		mCatalogParam = catalogParam;
		if (!mSending) mSendRequestType = SEND_REQUEST_TYPE_RETRY;

		sendLog(false);
	}
	
	private void sendFmsEventBroadcast(
			String fmsEvent,
			boolean isSendTask,
			int fmsAppResult) {
		
		// Carries the event name, the isSendTask flag, the current request type and a reason code;
		// setPackage keeps delivery inside this app.
		Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
		
		intent.putExtra(
				"event",
				fmsEvent);
		
		intent.putExtra(
				FMS_SEND_LOG_EXTRA_SEND_TASK,
				isSendTask);
		
		intent.putExtra(
				FMS_SEND_REQUEST_TYPE,
				mSendRequestType);
		
		intent.putExtra(
				FMS_SEND_LOG_RESULT_REASON,
				fmsAppResult);
		
		intent.setPackage(mContext.getPackageName());
		
		SendBroadcastWrapper.sendBroadcast(mContext,intent);
	}

	/**
	 * 端末内ログ送信 注意!!!!!! ログの保存処理とは別スレッドで実行されるため、
	 * 保存中フラグを必ずチェックして保存処理と鉢合わせが無いか確認する必要がある。
	 * 
	 * @param isRestart
	 */
	private synchronized void sendLog(boolean isRestart) {
		Log.d(TAG,"sendLog(): isRestart =" + isRestart);

		// 1. 送信開始実行確認 及び　2.他スレッドのログ取得・保存処理確認
		if (mSendLogStart == false || mSending == true
				|| mDataLogSaving == true || mAutoLogSaving == true
				|| mWiFiIntentLogSaving == true || mWiFiQualityLogSaving == true) {
			if (isRestart) {
				Log.d(TAG,"sendLog(): Not in waiting state"); // 想定外の動き
			} else if (mSendLogStart == true && mSending == false) {
				Log.d(TAG,"sendLog(): Wait. Because log saving");
				DebugIntent.sendSendLogEndBroadcast(mContext, DebugIntent.convertSendLogType(mSendRequestType),51);
			} else {
				Log.d(TAG,"sendLog(): Invalid state");
				DebugIntent.sendSendLogEndBroadcast(mContext, DebugIntent.convertSendLogType(mSendRequestType),1);
			}
			return;
		}

		//ログ送信タイプがメインの場合のみ1日ログ件数をクリアする
		if(isRequestTypeMain()){
	        LogFileUtil.clearLogCount1Day(mContext);
	        // サービス状態を「ログ送信中」に更新
			MgrService.changeStateToSendLog(mContext);
	        Log.d(TAG,"sendLog(): 1day Log keep count home="+SharedPreferencesUtils.getLogCount(mContext, "log_count_1day_home"));
		}

		int checkResult = checkSendLog();
		Log.d(TAG,"sendLog(): checkSendLogResult : " + checkResult);

		switch (checkResult) {
		case SEND_LOG_AVAILABLE:
			// onCancelled leaves this null, and a cancelled task may still be running, so a new task is made here.
			if (mSendLogTask == null || mSendLogTask.getStatus() != AsyncTask.Status.PENDING) {
				mSendLogTask = new SendLogTask();
			}
			Log.d(TAG,"sendLog(): send log task start!");
			// Set before execution starts so a request on another thread is already refused by the
			// guard.
			mSending = true;
			// Uses the shared pool rather than the serial default executor, so this upload does
			// not wait behind other AsyncTasks.
			mSendLogTask.executeOnExecutor(CommonUtils.COMMON_CACHED_THREAD_POOL);
			break;
		case SEND_NG_CHECK_ROAMING:
			// 送信不要（送信NG）＞ログ送信処理終了
			sendFmsEventBroadcast(
					"sendlog_ng",
					false,
					7);
			// Clearing mSendLogStart ends the request, so a later restart through
			// onCreatedDetailLog does nothing until a new request arrives.
			mSendLogStart = false;
			mSendRequestType = SEND_REQUEST_TYPE_MAIN;
			break;
		case SEND_NG_CHECK_JP_CANCEL:
		case SEND_NG_CHECK_MVNO_APN:
			// 送信不要（送信NG）＞ログ送信処理終了
			sendFmsEventBroadcast(
					"sendlog_ng",
					true,
					(checkResult == SEND_NG_CHECK_JP_CANCEL)?
						8:
						9);
			mSendLogStart = false;
			mSendRequestType = SEND_REQUEST_TYPE_MAIN;
			Log.d(TAG,"sendLog(): jp cancel user judge end");
			break;
		default:
			DebugIntent.sendSendLogEndBroadcast(mContext, DebugIntent.convertSendLogType(mSendRequestType),1);
			Log.d(TAG,"sendLog(): unknown check result");
			break;
		}
	}

	/**
	 * 送信処理をキャンセル
	 */
	public void cancel() {
		Log.d(TAG,"cancel()");
		// cancel(true) makes AsyncTask call onCancelled instead of onPostExecute, which broadcasts
		// reason 13.
		if (mSendLogTask != null) {
			mSendLogTask.cancel(true);
		}
		// Clears the four save flags as well, so the next request is not held back by a save
		// interrupted by cancellation.
		mSending = false;
		mSendLogStart = false;
		mSendRequestType = SEND_REQUEST_TYPE_MAIN;
		mDataLogSaving = false;
		mAutoLogSaving = false;
		mWiFiQualityLogSaving = false;
		mWiFiIntentLogSaving = false;
	}

	/**
	 * 送信可否の確認
	 * 
	 * @return 送信可否の判定結果
	 */
	private int checkSendLog() {
		Log.d(TAG,"checkSendLog()");

		// ローミング判定
		int[] resCommSys = SystemServices.getCommSystem(mContext, "", -1,
				true);
		// Any non-zero first element is treated as roaming.
		if (resCommSys[0] != 0) {
			Log.d(TAG,"checkSendLog(): SEND_NG_CHECK_ROAMING");
			return SEND_NG_CHECK_ROAMING;
		}

		// 国内ユーザ判定
		if (CheckJpUserUtils.checkJpUser(mContext,mCatalogParam,isRequestTypeRetry(),isRequestTypeMain()) == false) {
			Log.d(TAG,"checkSendLog(): SEND_NG_CHECK_JP_CANCEL");
			return SEND_NG_CHECK_JP_CANCEL;
		}
		// MVNOカスタムAPN判定
		if (CommonUtils.isMvnoApn(mContext,mCatalogParam)) {
			Log.d(TAG,"checkSendLog(): SEND_NG_CHECK_MVNO_APN");
			return SEND_NG_CHECK_MVNO_APN;
		}

		Log.d(TAG,"checkSendLog(): SEND_LOG_AVAILABLE");
		return SEND_LOG_AVAILABLE;
	}

	/**
	 * 端末内ログ送信タスク
	 */
	class SendLogTask extends AsyncTask<String, Void, Integer> implements LogListener {
		private static final String TAG = "MgrSendLog#SendLogTask";
		private final UploadFile mUpload = new UploadFile();
		private String mResultMessage;

		SendLogTask() {
			Log.d(TAG,"SendLogTask()");
		}

		@Override
		protected void onPreExecute() {
			Log.d(TAG,"SendLogTask::onPreExecute()");
			mResultMessage = "";
			super.onPreExecute();
			Log.d(TAG,"無線ログデータ送信開始契機 - ");
		}

		@Override
		protected Integer doInBackground(String... args) {
			Log.d(TAG,"SendLogTask: doInBackground()");

			int retCode;
			StringBuilder errMsg = new StringBuilder();
			// Holds the same lock object as any other code that locks
			// MgrService.mSharedLogSaveLockObject, so those sections cannot run while files are
			// uploaded and deleted.
			synchronized (MgrService.mSharedLogSaveLockObject) {
				// sendData fills errMsg, which is kept in mResultMessage only for the log lines in
				// the callbacks.
				retCode = mUpload.sendData(mContext, errMsg);
				mResultMessage = errMsg.toString();
			    // 送信成功時、無線ログ送信ファイル削除
			    if(retCode==0){
					Log.d(TAG,"SendLogTask: doInBackground(): !!!!! sent data successfly !!!!!!");

					// Deletion, the failure-count reset and the count clear run only when the
					// return code is 0; other codes keep the files for a later send.
					FileUtils.removeWiFiLogs(mContext);
			    	FileUtils.removeAllComLogs(mContext);
			    	// 送信失敗回数をリセット
					SharedPreferencesUtils.setSendLogFailureCount(mContext,0);
					// ログ件数クリア
					LogFileUtil.clearLogCount(mContext); 
			    }
			}

			Log.d(TAG,"SendLogTask: doInBackground(): " + retCode);
			
			return Integer.valueOf(retCode);
		}

		@Override
		protected void onPostExecute(final Integer result) {
			Log.d(TAG,"sendLogTask: onPostExecute(): result = " + result + " message="+mResultMessage);
			// Flags are cleared first, so a request made from a broadcast receiver is not refused
			// as still sending.
			mSendLogStart = false;
			mSending = false;
			switch (result) {
			case 0:
				sendFmsEventBroadcast(
						"sendlog_completed",
						true,
						0);
				break;
			case -1:
				sendFmsEventBroadcast(
						"sendlog_ng",
						true,
						10);
				break;
			// For -2 there is no FMS event: a debug broadcast with reason 12 and a separate
			// in-package action broadcast are sent instead. Codes other than 0, -1, -2 and -3 send
			// nothing.
			case -2:
				DebugIntent.sendSendLogEndBroadcast(mContext, DebugIntent.convertSendLogType(mSendRequestType),12);
				Intent disconnect = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
				disconnect.setPackage(mContext.getPackageName());
				
				SendBroadcastWrapper.sendBroadcast(
						mContext,
						disconnect);
				break;
			case -3:
				sendFmsEventBroadcast(
						"sendlog_ng",
						true,
						16);
				break;
			default:
				break;
			}
			// Reset only after the broadcasts above, because sendFmsEventBroadcast reads the
			// current request type.
			mSendRequestType = SEND_REQUEST_TYPE_MAIN;
			mSendLogTask = null;
			// 常に新しいインスタンスを生成
			mSendLogTask = new SendLogTask();
			if(AppOption.isDebug()){
				Log.d(TAG,"-端末内の無線ログ保持件数-データ通信、音声通話、自動通信測定="+SharedPreferencesUtils.getLogCount(mContext, "log_count_data"));
				Log.d(TAG,"-端末内の無線ログ保持件数-Wi-Fi接続/切断="+SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_intent"));
				Log.d(TAG,"-端末内の無線ログ保持件数-Wi-Fi体感="+SharedPreferencesUtils.getLogCount(mContext, "log_count_wifi_quality"));
			}
			Log.d(TAG,"sendLogTask: onPostExecute(): 無線ログデータ送信完了契機 - ret = " + result + " message = " + mResultMessage);
		}

		@Override
		protected void onCancelled() {
			Log.d(TAG,"sendLogTask::onCancelled()");
			mSendLogStart = false;
			mSending = false;
			// Nulled so that sendLog creates a new task, since a cancelled one cannot be executed
			// again.
			mSendLogTask = null;
			sendFmsEventBroadcast(
					"sendlog_ng",
					true,
					13);
			// Reset after the broadcast so the cancelled request is still reported under its own
			// type.
			mSendRequestType = SEND_REQUEST_TYPE_MAIN;
			Log.d(TAG,"sendLogTask::onCancelled(): 無線ログデータ送信完了契機 - ret = false message = " + mResultMessage);
		}

		/**
		 * 詳細ログ作成完了通知
		 */
		@Override
		public void onCreatedDetailLog() {
			Log.d(TAG,"sendLogTask: onCreatedDetailLog()");
			// Restarts a request that was held back by saving; if the guard still blocks it,
			// sendLog only logs and the request stays pending.
			MgrSendLog.this.sendLog(true);
		}

	}

}
