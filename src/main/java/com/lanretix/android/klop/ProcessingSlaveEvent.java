/*
 * Handles KLOP Intents while the library is in slave state. processEvent maps the action to a
 * SlavePh1Events entry, runs it, and then always asks the service to stop. The dataClearProcess
 * and packageChange overrides run the base reset, and reselect a master through IfUtil when the
 * affected client had operating mode 1. The remaining handlers react to the master-change timer,
 * the master-check alarm and location results. They resend a change request, reselect a master, or
 * re-arm the check alarm.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Slave起動時処理クラス
 * 
 */
class ProcessingSlaveEvent extends ProcessingEventBase {

	private final String TAG = "ProcessingSlaveEvent";
	/**
	 * コンストラクタ
	 * 
	 * @param context Context
	 */
	ProcessingSlaveEvent(Context context) {
		super(context);
	}

	/**
	 * Slave処理クラスのインスタンスを返す
	 * 
	 * @param context 
	 * @return 
	 */
	static ProcessingSlaveEvent getInstance(Context context) {

		// Shares its static slot with ProcessingEventBase.getInstance, so both return the same
		// object.
		if (mSlaveChengeEvent == null){
			mSlaveChengeEvent = new ProcessingSlaveEvent(context);
		}

		return mSlaveChengeEvent;
	}

	/**
	 *　プロセスを実行
	 * 
	 * @param intent intent
	 * @return true:Master切替なし
	 */
	@Override
	boolean processEvent(Intent intent){
		Log.d(TAG, "ProcessingSlaveEvent.processEvent() [IN]");

		String action  = intent.getAction();

		Log.d(TAG, "### Action : " + intent.getAction());
		Log.d(TAG, "### Status : " + mStatus);

		// イベントを元に各処理へ
		SlavePh1Events event = SlavePh1Events.fromAction(mContext, action);
		event.doProcess(mContext, intent);
		
		// slaveはイベントを処理したら必ず終了させる
		IntentUtil.sendToServiceIntent(mContext, "com.lanretix.android.klop.ACTION_STOP_SERVICE");
		
		Log.d(TAG, "### Status : " + mStatus);
		Log.d(TAG, "ProcessingSlaveEvent.processEvent() [OUT] ");

		// Returns true on every path, including when doProcess handles nothing.
		return true;
	}

	/**
	 * 　データクリア後の処理(Master→Slave遷移)
	 * 
	 * @param intent Intent
	 * @return
	 */
	@Override
	protected boolean dataClearProcess(Intent intent) {

		Log.d(TAG, "dataClearProcess()");

		// Reselection runs only when the removed client had mode 1. The result is true whether or
		// not reselection happened.
		if (super.dataClearProcess(intent)){
			/*
			 *　no master.
			 */
			IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext),null,false,"");
		}
		return true;
	}

	/**
	 *　アプリ再導入
	 * 
	 * @param intent Intent
	 * @return 
	 */
	@Override
	protected boolean packageChange(Intent intent) {

		Log.d(TAG, "packageChange()");
		// The base returns true only when a disabled client had mode 1, which triggers master
		// reselection here.
		if (super.packageChange(intent)){
			/*
			 * Masterだったアプリが無効化されたのでMasterを再選出する
			 */
			IfUtil.changeOperationMode(mContext, IfUtil.checkMaster(mContext),null,false,"");
		}
		return true;
	}

	/**
	 * Master切替完了待ちtimer発火
	 * 
	 * @param intent Intent
	 * @return 
	 */
	boolean receiveMasterChangeMonitlingTimer(Intent intent) {
		Log.v(TAG, "receiveMasterChangeMonitlingTimer()");
		// Timer events that arrive in any other status are ignored, and the method still returns
		// true.
		if(mStatus != processState.STATUS_WAIT_CHANGE_MASTER_COMPLETE) {
			return true;
		}

		Log.d(TAG, "Master切替完了監視Timerイベントを受信");

		// 切替先MasterにactionCommunicate送信
		String masterPackage = intent.getData().getQueryParameter("toPackage");
		Log.d(TAG, "### Master PKG Name : " + masterPackage);

		// The request carries the library version and this app's package as fromPackage, and is
		// sent to the target master.
		Uri.Builder req = KlopService.getUriBase(PATH_REQUEST_CHANGE_MASTER);
		req.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
		req.appendQueryParameter("fromPackage", mContext.getPackageName());

		IntentUtil.sendActionCommunicate(mContext, masterPackage, req);

		return true;
	}

	/**
	 * Master監視アラーム発火
	 * 
	 * @param intent Intent
	 * @return 
	 */
	boolean receiveCheckMasterEnable(Intent intent) {

		Log.v(TAG, "receiveCheckMasterEnable()");

		//現在記憶しているmasterを取得
		
		String oldMaster = IfUtil.getMasterPackageName(mContext,Client.gets(mContext));

		//master判定処理
		
		MasterCheck result = IfUtil.checkMaster(mContext);
		boolean type = true;
		//保有しているmasterと新しく取得したmasterが異なれば選出処理を行う

		if(!result.mNewMaster.equals(oldMaster)) {
			Log.d(TAG, "自身が認識しているMasterと最新のMaster情報に差異がある場合にはMasterの再選出を行う");
			type = false;
		}
		//古いMasterが2つ以上存在する場合は一本化を行う
		
		if(result.mOldMaster.size() > 1) {
			Log.d(TAG, "Masterが複数存在する場合にはMasterの1本化を行う");
			type = false;
		}

		if(!type) {
			Log.d(TAG, "Masterの再選出が必要な状態");
			IfUtil.changeOperationMode(mContext, result, null, false, "");
		} else {
			Log.d(TAG, "Masterが動ける状態なのでMaster監視アラームを張り直す");
			IfUtil.setMasterCheckAlarm(mContext);
		}
		return true;
	}

	/**
	 * 位置測位結果受信
	 * 
	 * @param intent Intent
	 * @return 
	 */
	boolean receiveLocationUpdate(Intent intent) {
		Log.v(TAG, "receiveLocationUpdate()");

		// A location result counts as proof that the master is running, so only the check alarm is
		// renewed.
		Log.d(TAG, "位置測位結果通知を受信⇒Masterは動いているので監視アラームの張直し");
		//Master監視アラーム再設定
		IfUtil.setMasterCheckAlarm(mContext);

		return true;
	}

}
