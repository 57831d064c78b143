/*
 * Replaces the base class's reflective approach: it requests any cellular network with internet
 * capability and then binds the whole process to it. A registered NetworkCallback, a 10 s timeout
 * runnable on this thread and close() all take mLock, so exactly one of success, error or timeout
 * is reported. The process binding from before the switch is saved so close() can restore it.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

class ConnectivityRequestNetwork extends Connectivity {
	private static final String TAG = "ConnectivityRequestNetwork";

	final private Object mLock = new Object();
	/**
	 * Set before taking mLock, so an onLooperPrepared that has not yet sent its request sees it
	 * and skips the request.
	 */
	private boolean mIsClose = false;
	/**
	 * The process binding in force before setRoute, possibly null; close() binds back to it.
	 */
	private Network mDefaultNetworkOrig;
	/**
	 * Lets only one onAvailable notification go past the checks below; close() resets it.
	 */
	private boolean mFristFlg = false;
	/**
	 * Handler on this thread's looper; the timeout runnable sets it to null, which makes any later
	 * onAvailable return.
	 */
	private Handler mHandler;
	private boolean mIsTimerCanceled = false; 

	/**
	 * Runs 10000 ms after the request unless removed. It does nothing when a connection was
	 * already accepted or close() has run; otherwise it stops the request and reports
	 * RESULT_TIMEOUT.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "run() タイムアウト");
			synchronized (mLock) {
				mHandler = null;
				if (mIsTimerCanceled) {
					Log.d(TAG, "タイムアウトタイマーがキャンセル済み");
					return;
				}

				if (mConnectivityManager == null) {
					Log.d(TAG, "既に切替え完了済みなので無視");
					return;
				}

				mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
				callback(RESULT_TIMEOUT);
			}
		}
	};

	private ConnectivityManager.NetworkCallback mNetworkCallback = new ConnectivityManager.NetworkCallback() {
		@Override
		public void onAvailable(Network network) {
			Log.i(TAG, "onAvailable()");
			
			synchronized (mLock) {
				dumpNetwork(network);
				if (mHandler==null) {
					Log.d(TAG, "切り替えタイムアウト後なので無視");
					return;
				}
				
				if (network == null) {
					Log.d(TAG, "network == null");
					return;
				}
				
				if (mConnectivityManager == null) {
					Log.d(TAG, "既に切替え完了済みなので無視");
					return;
				}
				
				// The flag is set before the capability checks, so only the first notification
				// that gets this far is examined, even if it then fails them.
				if (mFristFlg) {
					Log.d(TAG, "2回目以降の通知は無視");
					return;
				}
				mFristFlg = true;
				
				NetworkCapabilities networkCapabilities = mConnectivityManager.getNetworkCapabilities(network);
				if (networkCapabilities == null) {
					Log.d(TAG, "networkCapabilities == null");
					return;
				}
				

				// From Android Q on only the capabilities are checked; on older versions the
				// network must also report a CONNECTED state.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
							|| !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						Log.d(TAG, "セルラーネットワークの接続済み状態ではない");
						return;
					}
				} else {
					NetworkInfo networkInfo = mConnectivityManager.getNetworkInfo(network);
					if (networkInfo == null) {
						Log.d(TAG, "networkInfo == null");
						return;
					}
					if (!networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
							|| !networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
							|| networkInfo.getState().compareTo(NetworkInfo.State.CONNECTED) != 0) {
						Log.d(TAG, "セルラーネットワークの接続済み状態ではない");
						return;
					}
				}
				
				Log.d(TAG, "接続切替えを確認");

				// The flag is also needed because a timeout runnable already taken off the queue
				// cannot be removed, and it checks the flag under mLock.
				mHandler.removeCallbacks(mTimeoutRunnable);
				mIsTimerCanceled = true;

				int ret = RESULT_SUCCESS;
				if (!setRoute(network, mTargetUrl)) {
					Log.d(TAG, "通信経路の設定でエラー発生");
					ret = RESULT_ERROR;
				}
				callback(ret);
			}
		}
	};

	ConnectivityRequestNetwork(Context context, String targetUrl,
			ConnectivityListener listener) {
		super(context, targetUrl, listener);
		Log.v(TAG, "ConnectivityRequestNetwork()");
	}

	@Override
	void close() {
		Log.v(TAG, "close()");
		mIsClose = true;

		synchronized (mLock) {
		if (mConnectivityManager == null) {
			Log.d(TAG, "connectivityManager == null");
			return;
		}

		Log.d(TAG, "接続を元に戻す" + " mDefaultNetworkOrig=" + mDefaultNetworkOrig);
		mConnectivityManager.bindProcessToNetwork(mDefaultNetworkOrig);

		try {
			mConnectivityManager.unregisterNetworkCallback(mNetworkCallback);
		} catch(IllegalArgumentException ex) {
			Log.d(TAG, "接続を切替前にキャンセルされた時には何もしない");
		}
		
		new Handler(Looper.myLooper()).post(new Runnable() {
			@Override
			public void run() {
				dump();
			}
		});
		
		mConnectivityManager = null;
		mFristFlg = false;
		}
		
		quit();
	}

	/**
	 * Does not call the base version, so the reflective feature request is never made on this
	 * path.
	 */
	@Override
	protected void onLooperPrepared() {
		Log.v(TAG, "onLooperPrepared()");

		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (mConnectivityManager == null){
			Log.d(TAG, "connectivityManager == null");
			callback(RESULT_ERROR);
			return;
		}
		
		dump();

		NetworkRequest.Builder builder = new NetworkRequest.Builder();
		builder.addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
		builder.addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
		NetworkRequest networkRequest = builder.build();

		if (!mIsClose) {
			mHandler = new Handler(Looper.myLooper());
			mHandler.postDelayed(mTimeoutRunnable, TIME_OUT * 1000);

			mConnectivityManager.requestNetwork(networkRequest, mNetworkCallback);
		} else {
			Log.d(TAG, "接続切り替え要求を行う前にキャンセルされた時には接続切り替え要求は投げない");
			callback(RESULT_ERROR);
			return;
		}
	}

	/**
	 * Saves the current process binding before replacing it, so close() can restore it. It returns
	 * whether the system accepted the new binding, which the caller turns into RESULT_SUCCESS or
	 * RESULT_ERROR.
	 */
	private boolean setRoute(Network network, String urlStr) {
		Log.v(TAG, "setRoute()");

		if (mConnectivityManager == null) {
			Log.d(TAG, "connectivityManager == null");
			return false;
		}
		
		mDefaultNetworkOrig = mConnectivityManager.getBoundNetworkForProcess();
		boolean success = mConnectivityManager.bindProcessToNetwork(network);
		
		Log.v(TAG, "mDefaultNetworkOrig=" + mDefaultNetworkOrig);
		dump();
		return success;
	}

	private void dumpNetwork(Network network) {
	}

	private void dump() {
	}
}
