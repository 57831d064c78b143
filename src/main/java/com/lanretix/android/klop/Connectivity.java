/*
 * Runs a background thread that moves traffic for one target URL onto the high-priority mobile
 * network and reports a RESULT_ code to a listener. Once the thread's looper starts, it asks the
 * system ConnectivityManager, through reflection, to start the feature. It then polls every 500
 * ms, for up to 10 s, until that network is connected. It then resolves the URL's host to an IPv4
 * address and asks for a route to it on that network. A non-null mConnectivityManager marks a
 * switch still in progress: close() clears it, and the later steps return early once it is null.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Enumeration;

public class Connectivity extends HandlerThread {
	private static final String TAG = "Connectivity";

	/**
	 * Result codes handed to the listener; RESULT_NETWORK_ERROR is used only when the host cannot
	 * be resolved to an IPv4 address.
	 */
	static final int RESULT_SUCCESS = 0;
	static final int RESULT_ERROR = 1;
	static final int RESULT_TIMEOUT = 2;
	static final int RESULT_NETWORK_ERROR = 3;

	static final String FEATURE = "enableHIPRI";
	static final String TYPE_NAME = "mobile_hipri";
	
	private CountDownTimer mTimer;
	/**
	 * TIME_OUT is in seconds and TIME_SAMPLING in milliseconds, so the polling timer runs 10000 ms
	 * with a tick every 500 ms, about 20 checks.
	 */
	static final int TIME_OUT = 10;
	static final int TIME_SAMPLING = 500;

	/**
	 * Set by the first tick that sees CONNECTED, so any tick that still arrives before the timer
	 * is cancelled does nothing.
	 */
	private boolean mIsConnected = false;

	protected Context mContext;
	protected String mTargetUrl;
	private ConnectivityListener mListener;
	protected ConnectivityManager mConnectivityManager;
	/**
	 * Looper of the thread that built this object, not of this thread, because the constructor
	 * runs on the caller before start(); null when the caller has no looper.
	 */
	private Looper mLooper;

	Connectivity(Context context, String targetUrl,
			ConnectivityListener listener) {
		super("goCellular");
		Log.v(TAG, "Connectivity()");

		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		if (targetUrl == null) {
			throw new IllegalArgumentException("url == null");
		}

		mContext = context;
		mTargetUrl = targetUrl;
		mListener = listener;
		mLooper = Looper.myLooper();
	}

	/**
	 * Delivers the result on the caller's thread by posting to the captured looper; with no
	 * captured looper the listener runs directly on the thread calling this, usually this handler
	 * thread. Nothing is sent when the listener is null.
	 */
	protected void callback(final int result) {
		if (mListener == null) {
			return;
		}
		
		if (mLooper == null) {
			Log.d(TAG, "mLooperがnullなので普通にコールバック");
			mListener.onConnectivityChanged(result);
			return;
		}
		
		Handler h = new Handler(mLooper);
		h.post(new Runnable() {
			@Override
			public void run() {
				Log.v(TAG, "元のスレッドに切り替え");
				mListener.onConnectivityChanged(result);
			}
		});
	}

	/**
	 * Order matters: the timer is cancelled first so no tick fires during teardown, and the
	 * feature is stopped before mConnectivityManager is cleared, because stopUsingNetworkFeature
	 * returns early once it is null.
	 */
	void close() {
		Log.v(TAG, "close()");

		if (mTimer != null) {
			Log.d(TAG, "ポーリングタイマーキャンセル");
			mTimer.cancel();
			mTimer = null;
		}

		stopUsingNetworkFeature(mContext);

		mConnectivityManager = null;
		
		quit();
	}

	/**
	 * Runs on this thread when its looper is ready, so the reflective calls and the timer
	 * callbacks all happen on this thread.
	 */
	@Override
	protected void onLooperPrepared() {
		super.onLooperPrepared();
		Log.v(TAG, "onLooperPrepared()");
		
		mConnectivityManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mConnectivityManager == null) {
			Log.d(TAG, "connectivityManager == null");
			callback(RESULT_ERROR);
			return;
		}

		// -1 covers both a refused request and any reflection failure in invokeApi; 0 is taken to
		// mean the network is already up, so routing starts at once; any other value starts
		// polling.
		int resultRequest = invokeApi("startUsingNetworkFeature", 0, FEATURE);
		Log.v(TAG, "resultRequest=" + resultRequest);
		if (resultRequest == -1) {
			Log.d(TAG, "resultRequest == -1");
			callback(RESULT_ERROR);
			return;
		}
		
		if (resultRequest == 0) {
			Log.d(TAG, "既に接続済みなのでルーティングテーブルへ追加");
			onConnectionChanged(ConnectivityManager.TYPE_MOBILE_HIPRI);
			return;
		}
		
		mIsConnected = false;
		
		// Created on this thread, so onTick and onFinish are delivered through this thread's
		// looper.
		mTimer = new CountDownTimer(TIME_OUT * 1000, TIME_SAMPLING) {
			@Override
			public void onTick(long millisUntilFinished) {
				if (mIsConnected || mTimer == null) {
					Log.d(TAG, "タイマー停止後に再度呼ばれたのでムシ");
					return;
				}
				
				ConnectivityManager connectivityManager = mConnectivityManager;
				if (connectivityManager == null) {
					return;
				}
				NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE_HIPRI);
				if (networkInfo == null) {
					return;
				}
				NetworkInfo.State checkState = networkInfo.getState();
				Log.v(TAG, TIME_SAMPLING + "ms checkState=" + checkState);
				if (checkState.compareTo(NetworkInfo.State.CONNECTED) == 0) {
					Log.d(TAG, "接続切替えを確認");
					mIsConnected = true;

					// The cancel is posted to the front of the queue rather than done inline, so
					// it runs right after this tick returns. onConnectionChanged still runs now.
					Handler handler = new Handler(Looper.myLooper());
					handler.postAtFrontOfQueue(new Runnable() {
						@Override
						public void run() {
							Log.d(TAG, "run() 接続切替え完了なのでポーリングタイマーキャンセル");
							CountDownTimer timer = mTimer;
							if (timer != null) {
								timer.cancel();
							}
							mTimer = null;
						}
					});

					onConnectionChanged(ConnectivityManager.TYPE_MOBILE_HIPRI);
				}
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "タイムアウト");
				if (mTimer == null) {
					Log.d(TAG, "タイマー停止後に再度呼ばれたのでムシ");
					return;	
				}
				
				callback(RESULT_TIMEOUT);
			}
		}.start();
	}

	/**
	 * Resolves the target host and asks for a route to it on the given network type, giving
	 * exactly one callback. A malformed URL gives RESULT_ERROR, an unresolvable or IPv6-only host
	 * gives RESULT_NETWORK_ERROR, and a refused route gives RESULT_ERROR.
	 */
	private void onConnectionChanged(int networkType) {
		Log.v(TAG, "onConnectionChanged()");
		
		if (mConnectivityManager == null) {
			Log.d(TAG, "既に切替え完了済みなので無視");
			return;
		}
		
		try {	
			int hostAddress = getByName(mTargetUrl);
			dumpIpAddresses();
			// The int address selects the (int, int) overload, which returns a boolean.
			boolean resultRequest = invokeApi("requestRouteToHost", networkType, hostAddress);
			if (!resultRequest) {
				Log.d(TAG, "ルーティングテーブルの変更ができなかった");
				callback(RESULT_ERROR);
				return;
			}
			
			callback(RESULT_SUCCESS);
		} catch (MalformedURLException e) {
			Log.d(TAG, e);
			callback(RESULT_ERROR);
		} catch (UnknownHostException e) {
			Log.d(TAG, e);
			callback(RESULT_NETWORK_ERROR);
		}
	}

	private void stopUsingNetworkFeature(Context context) {
		Log.v(TAG, "stopUsingNetworkFeature()");

		if (context == null) {
			Log.d(TAG, "context == null");
			return;
		}
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			Log.d(TAG, "connectivityManager == null");
			return;
		}

		// Returns when onLooperPrepared never found the manager or close() already cleared it. The
		// reflective call goes through the field, not the local manager above.
		if (mConnectivityManager == null) {
			Log.d(TAG, "mConnectivityManager == null");
			return;
		}

		invokeApi("stopUsingNetworkFeature", 0, FEATURE);
	}

	protected static String getHostName(String urlStr)
			throws MalformedURLException {
		String hostName = (new URL(urlStr)).getHost();
		if (hostName.length() == 0) {
			hostName = urlStr;
		}
		Log.v(TAG, "getHostName() return=" + hostName);
		return hostName;
	}

	/**
	 * Takes the first IPv4 address among all resolved addresses; a host with only IPv6 addresses
	 * is reported as UnknownHostException.
	 */
	private static int getByName(String urlStr)
			throws MalformedURLException, UnknownHostException {
		Log.v(TAG, "getByName()");

		String hostName = getHostName(urlStr);
		InetAddress target = null;
		for (InetAddress candidate : InetAddress.getAllByName(hostName)) {
			if (candidate instanceof Inet4Address) {
				target = candidate;
				break;
			}
		}
		if (target == null) {
			throw new UnknownHostException(hostName);
		}
		int ret = toInt(target);
		return ret;
	}

	private static int toInt(InetAddress inetAddress) {
		if (inetAddress == null) {
			Log.d(TAG, "toInt() address == null");
			return 0;
		}
		byte address[] = inetAddress.getAddress();
		Log.v(TAG, "toInt() address=" + inetAddress + " hex=" + ConvertUtil.hexDump(address));
		int ret = (address[3] & 0xFF) << 24
				| (address[2] & 0xFF) << 16
				| (address[1] & 0xFF) << 8
				| (address[0] & 0xFF);
		return ret;
	}

	/**
	 * Returns the type of the last entry whose type name matches, ignoring case, or -1 when none
	 * matches.
	 */
	private static int getNetworkType(ConnectivityManager connectivityManager, String typeStr) {
		int type = -1;
		for (NetworkInfo ni : connectivityManager.getAllNetworkInfo()) {
			Log.v(TAG, "getNetworkType() typeStr=" + typeStr + " getTypeName()=" + ni.getTypeName());
			if (typeStr.equalsIgnoreCase(ni.getTypeName())) {
				type = ni.getType();
			}
		}
		Log.v(TAG, "getNetworkType() return=" + type);
		return type;
	}

	/**
	 * Logs every address of every network interface; an IOException while listing is printed and
	 * the dump stops.
	 */
	private static void dumpIpAddresses() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress address = enumIpAddr.nextElement();
					Log.v(TAG, "address=" + address.getHostAddress());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up a public (int, String) method of that name on the manager's runtime class and calls
	 * it. Any lookup or invocation failure gives -1; otherwise the Integer result is unboxed.
	 */
	private int invokeApi(String methodName, int networkType,String feature) {
		Log.v(TAG, "invokeApi() method=" + methodName);
		Method m;
		try {
			m = mConnectivityManager.getClass().getMethod(methodName,
					new Class[] { int.class, String.class });
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException");
			return -1;
		}

		Object ret;
		try {
			ret = m.invoke(mConnectivityManager, new Integer(networkType), new String(feature));
		} catch (IllegalArgumentException e1) {
			Log.e(TAG, "IllegalArgumentException");
			return -1;
		} catch (IllegalAccessException e1) {
			Log.e(TAG, "IllegalAccessException");
			return -1;
		} catch (InvocationTargetException e1) {
			Log.e(TAG, "InvocationTargetException");
			return -1;
		}
		int intRet = ((Integer)ret).intValue();
		Log.v(TAG, "ret=" + intRet);
		return intRet;
	}

	/**
	 * Same reflective pattern for an (int, int) method that returns Boolean; every failure gives
	 * false.
	 */
	private boolean invokeApi(String methodName, int networkType, int hostAddress) {
		Log.v(TAG, "invokeApi() method=" + methodName);
		Method m;
		try {
			m = mConnectivityManager.getClass().getMethod(methodName,
					new Class[] { int.class, int.class });
		} catch (NoSuchMethodException e) {
			Log.e(TAG, "NoSuchMethodException");
			return false;
		}

		Object ret;
		try {
			ret = m.invoke(mConnectivityManager, new Integer(networkType), new Integer(hostAddress));
		} catch (IllegalArgumentException e1) {
			Log.e(TAG, "NoSuchMethodException");
			return false;
		} catch (IllegalAccessException e1) {
			Log.e(TAG, "NoSuchMethodException");
			return false;
		} catch (InvocationTargetException e1) {
			Log.e(TAG, "NoSuchMethodException");
			return false;
		}
		boolean boolRet = ((Boolean)ret).booleanValue();
		Log.v(TAG, "ret=" + boolRet);
		return boolRet;
	}
}
