/*
 * Base class for the per-state handlers of incoming KLOP Intents. getInstance reads the library
 * state and returns one handler for it: an unagreed, a master or a slave handler. Each handler is
 * created lazily and kept in a static field, so later calls in the process reuse the same object
 * and its status. Shared helpers reset a client's stored agreement and operating mode when its
 * package is disabled or removed. They return whether that client had operating mode 1, and
 * subclasses use this to decide on master reselection.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;

/**
 * klop起動時に処理を行う親クラス
 * 
 */
abstract class ProcessingEventBase {

	/**
	 * Instances are cached statically, so the Context from the first getInstance call for a state
	 * is the one kept for all later events.
	 */
	protected Context mContext;

	/**
	 * Progress state of a handler instance. ProcessingSlaveEvent tests it to ignore timers unless
	 * a master change is pending.
	 */
	enum processState {
		STATUS_INITIAL,							// 初期状態					未同意
		STATUS_WAIT_AUTHENTICATE,				// 同意・Master要求待ち		同意済
		STATUS_IDLE_MASTER,						// Master状態				
		STATUS_WAIT_AUTHENTICATE_SLAVE,			// Slave状態(Master要求後)	
		STATUS_WAIT_UPDATE_CP_LIST,				// CPリスト更新待ち			
		STATUS_IDLE_SLAVE,						// Slave状態				
		STATUS_WAIT_CHANGE_MASTER_COMPLETE,		// Master切替完了待ち		
		STATUS_WAIT_AUTHENTICATE_SLAVE_RESULT,	// Slaveの権限付与結果待ち	
		STATUS_WAIT_LOCAL_BROADCAST,			//ローカルブロードキャスト待ち
	}

	/**
	 * Every new instance starts in STATUS_INITIAL. Because instances are cached, the status then
	 * persists between events.
	 */
	protected processState mStatus = processState.STATUS_INITIAL;
	private final String TAG = "ProcessingEventBase";

	/**
	 * One cached handler per library state. mSlaveChengeEvent is protected so
	 * ProcessingSlaveEvent.getInstance fills the same slot.
	 */
	private static ProcessingUnsolvedEvent mUnsolvedChengeEvent;
	private static ProcessingMasterEvent mMasterChengeEvent;
	protected static ProcessingSlaveEvent mSlaveChengeEvent;
 
	// インターフェース関係のパス
	static final String PATH_COMPLETE_AUTH_CLIENT = "interface_complete_auth_client";
	/**
	 * Path names passed to KlopService.getUriBase when building requests for other client apps.
	 */
	static final String PATH_COMPLETE_CHANGE_MASTER = "interface_complete_change_master";
	static final String PATH_REQUEST_AUTH_CLIENT = "interface_request_auth_client";
	static final String PATH_REQUEST_CHANGE_MASTER = "interface_request_change_master";
	static final String PATH_REQUEST_CHANGE_MASTER_TIMEOUT = "interface_request_change_master_timeout";
	static final String PATH_REQUEST_CHANGE_SLAVE = "interface_request_change_slave";
	static final String PATH_REQUEST_CHECK_MASTER_ENABLED = "interface_request_check_master_enabled";
	static final String PATH_REQUEST_UPDATE_TOKEN = "interface_request_update_token";
	static final String PATH_REQUEST_UPDATE_TOKEN_ALARM = "interface_request_update_token_alarm";
	static final String PATH_REQUEST_UPDATE_TOKEN_FOR_AUTH_CLIENT = "interface_request_update_token_for_auth_Client";
	static final String PATH_COMPLETE_AUTH_CLIENT_LOCAL = "interface_complete_auth_client_local";

	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	ProcessingEventBase(Context context) {
		mContext = context;
	}

	/**
	 * 	状況に応じたKLOPを処理クラスのインスタンスを返す
	 * 
	 * @param context 
	 * @return ProcessingEventBase 
	 */
	static ProcessingEventBase getInstance(Context context) {

		ProcessingEventBase	instance = null ;

		// State 0 selects the unagreed handler, 1 the master handler and 2 the slave handler. Any
		// other value returns null, so callers must check.
		int libState = KLoPLibProcessingEvent.getKLoPLibState();

		switch(libState) {
		case 0:
			/*
			 * 未同意状態
			 */
			DebugIntent.sendMasterSlaveStateBroadcast(context, 0);
			if (mUnsolvedChengeEvent == null){
				mUnsolvedChengeEvent = new ProcessingUnsolvedEvent(context);
			}
			instance = mUnsolvedChengeEvent;
			break;

		case 1:
			/*
			 * Master状態
			 */
			DebugIntent.sendMasterSlaveStateBroadcast(context, 1);
			if (mMasterChengeEvent == null){
				mMasterChengeEvent = new ProcessingMasterEvent(context);
			}
			instance = mMasterChengeEvent;
			break;

		case 2:
			/*
			 * スレーブ状態
			 */
			DebugIntent.sendMasterSlaveStateBroadcast(context, 2);
			if (mSlaveChengeEvent == null){
				mSlaveChengeEvent = new ProcessingSlaveEvent(context);
			}
			instance = mSlaveChengeEvent;
			break;

		default:
			instance = null;
			break;
		}
		return instance;
	}

	/**
	 * ステータスの変更
	 * 
	 * @param status ステータス
	 */
	void setStatus(processState status) {
		// Logs the old and new status before assigning. No transition is rejected.
		Log.d(TAG, "status : " + mStatus + " → " + status);
		mStatus = status;
	}

	/**
	 * ステータスの取得
	 * 
	 * @return
	 */
	processState getStatus() {
		return mStatus;
	}

	/**
	 *　プロセス開始
	 * 
	 * @param intent
	 * @return
	 */
	abstract boolean processEvent(Intent intent);

	/**
	 *　アプリ再導入
	 * 
	 * @param intent Intent
	 * @return
	 */
	protected boolean packageChange(Intent intent) {
		Log.d(TAG, "packageChange()");
		String targetPkg = Util.getIntentPackageName(intent);

		// アプリ追加を受信時の初期化処理
		Client client = Client.get(mContext, targetPkg);
		boolean ret = false;
		// Packages with no stored Client entry are ignored and report false.
		if(client == null) {
			Log.d(TAG, "クライアントアプリでなければ何もしない");
			return false;
		}

		// When the enabled package is this app, both flags are set so the next run refreshes the
		// token and the CP list. Enabled packages other than this app change nothing.
		if(PackageManagerUtil.isEnabledApp(mContext, targetPkg)) {
			// 自身が有効化された時にはauIDトークン更新フラグとCPリスト更新フラグを立てておく
			Log.d(TAG, "自身が有効化された時にはauIDトークン更新フラグとCPリスト更新フラグを立てておく");
			if(mContext.getPackageName().equals(targetPkg)) {
				Preference.putBoolean(mContext, Preference.PREFKEY_REQUEST_UPDATE_TOKEN, true);
				Preference.putBoolean(mContext, Preference.PREFKEY_REQUEST_CPLIST_UPDATE, true);
			}
		} else {
			Log.d(TAG, "無効化されたアプリのClient情報を更新");
			// 無効化された時の動作
			client.mAgreement = 0;
			// The old mode must be read before it is zeroed. For example, mode 1 returns true and
			// mode 0 returns false.
			ret = (client.mOperatingMode == 1);
			client.mOperatingMode = 0;
			Client.save(mContext, client, true);

			cancelAuthClient(targetPkg);
		}

		Log.d(TAG, "isMaster=" + ret);
		return ret;

	}

	/**
	 * 　データクリア後の処理(Master→Slave遷移)
	 * 
	 * @param intent Intent
	 * @return
	 */
	protected boolean dataClearProcess(Intent intent) {
		Log.d(TAG, "dataClearProcess()");
		/*
		 * Removeでもアンインストールでなければ何もしない
		 */
		if(intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			if(!Util.isUninstallIntent(intent)) {
				Log.d(TAG, "アップデートなので何もしない");
				return false;
			}
		}
		String targetPkg = Util.getIntentPackageName(intent);
		Log.d(TAG, "Client情報のリストを取得");
		Log.d(TAG, "### Targe PKG : " + targetPkg);
		/*
		 *  アプリリスト情報を取得
		 */
		Client client = Client.get(mContext, targetPkg);
		if(client == null) {
			Log.d(TAG, "CPリストにないアプリの場合は無視");
			return false;
		}

		cancelAuthClient(targetPkg);
		/*
		 * 無効化されたクライアントアプリの情報を初期化する
		 */
		int operationMode = client.mOperatingMode;
		Log.d(TAG, "自身で保存している許諾リスト情報から、無効化されたクライアントアプリの情報を初期化する");
		/*
		 * 無効化された時の動作
		 */
		client.mOperatingMode = 0;
		client.mAgreement = 0;
		Client.save(mContext, client, true);

		boolean ret = (operationMode == 1);
		Log.d(TAG, "ret=" + ret);
		return ret;
	}

	/**
	 * 認証状態解除
	 * 
	 * @param packageName string
	 */
	protected void cancelAuthClient(String packageName) {
		//library不使用の為未対応
		Log.v(TAG, "cancelAuthClient():" + packageName);
		Log.v(TAG, "Do not process");
	}

	/**
	 * auIDトークン取得要求を受信
	 * 
	 * @param intent Intent
	 * @return 
	 */
	protected boolean receiveUpdateToken(Intent intent){
		Log.v(TAG, "receiveUpdateToken()");
		/*
		 * update token require.
		 */
		Preference.putBoolean(mContext, Preference.PREFKEY_REQUEST_UPDATE_TOKEN, true);
		/*
		 * library response
		 */
		KLoPLibStateListener.getInstance(mContext).permissionStateChange(mContext.getPackageName(), 3);
		return true;
	}
}
