/*
 * Provides static helpers over Android system services: roaming and communication-system
 * classification, LTE cell measurements, alarms, location and phone-state registration, and device
 * state checks such as airplane mode, Wi-Fi, screen, app standby and data saver. isNetworkRoaming
 * feeds getCommSystem, which picks a network-type source based on the call event and maps it
 * through transNetworkType into a numeric code. getAntennaPict then chooses a signal level
 * according to that code. When a system service is null, many helpers call stopService, which
 * broadcasts a package-local intent, and then return a default value. The LTE cell getters return
 * Integer.MIN_VALUE when no data is available.
 */
package com.lanretix.android.cheis.system;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.List;

public class SystemServices {

	private final static String TAG = "SystemServices";
	
	public static final int CHECK_COMM_SYSTEM_ROAMING = 0;
	public static final int CHECK_COMM_SYSTEM_NETWORK_TYPE = 1;


	public static final int	ROAMING_CHECK_JP				= 0;	// JP(日本ネットワーク)

	public static final int	ROAMING_CHECK_ROAMING			= 1;	// ROAM(他のネットワーク)

	public static final int	ROAMING_CHECK_UNKNOWN			= 2;	// 圏外(取得失敗/不明)

	/**
	 * Classifies the network by the first three characters of the operator string. Codes accepted
	 * by TelephonyUtils.isJpCode give JP. Other codes starting with 0, 1 or 8 give UNKNOWN, and
	 * all remaining codes give ROAMING. For example, "234..." gives ROAMING if isJpCode rejects
	 * "234". A null operator, or one shorter than 3 characters, stays UNKNOWN.
	 */
	public static int isNetworkRoaming(Context context) {
		int roamingState = ROAMING_CHECK_UNKNOWN;

		TelephonyManager telephonyManager
				= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			Log.d(TAG, "isNetworkRoaming(): TelephonyManager is null.");
			return roamingState;
		}

		String networkOperator = telephonyManager.getNetworkOperator();
		Log.d(TAG, "isNetworkRoaming(): Network operator is " + networkOperator);
		if(networkOperator != null && 3 <= networkOperator.length()) {
			String plmn = networkOperator.substring(0, 3);
			if(TelephonyUtils.isJpCode(plmn)) {
				roamingState = ROAMING_CHECK_JP;
			}
			else {
				String strMCC = plmn.substring(0,1);
				if (strMCC.equals("0") || strMCC.equals("1") || strMCC.equals("8")) {
					roamingState = ROAMING_CHECK_UNKNOWN;
				} else {
					roamingState = ROAMING_CHECK_ROAMING;
				}
			}
		}

		Log.d(TAG, "isNetworkRoaming(): " + roamingState);
		return roamingState;
	}

	/**
	 * Returns {roaming, commSystem}. The caller's roaming value is re-detected only when it is not
	 * JP and bAirPlaneMode is true; otherwise it passes through unchanged. commSystem starts at
	 * -1. callEvent must not be null.
	 */
	public static int[] getCommSystem(Context context, String callEvent, int roaming, boolean bAirPlaneMode) {
		Log.d(TAG, "getCommSystem()");
		int[] ret = {roaming, -1};
		if (ROAMING_CHECK_JP != roaming && bAirPlaneMode) {
			ret[0] = isNetworkRoaming(context);
		}

		// For either of these two event strings, the code comes from the voice network type. Any
		// other event uses the active network as reported by ConnectivityManager.
		if ( callEvent.equals("\u97f3\u58f0\u767a\u4fe1")
				|| callEvent.equals("\u97f3\u58f0\u7740\u4fe1") ) {
			if(ret[0] == ROAMING_CHECK_JP) {
				ret[1] = transNetworkType(TelephonyUtils.getVoiceNetworkType(context), ret[0]);
			} else if(ROAMING_CHECK_ROAMING == ret[0]) {
				// While roaming, a TelephonyUtils.getDataRoaming result of 0 yields 99 without
				// looking at the network type.
				if(TelephonyUtils.getDataRoaming(context) == 0) {
					ret[1] = 99;
				} else {
					ret[1] = transNetworkType(TelephonyUtils.getVoiceNetworkType(context), ret[0]);
				}
			} else {
				// UNKNOWN roaming always gives 99 for voice events.
				ret[1] = 99;
			}
		} else {
			ret[1] = getCommSystemConnectivityManager(context, ret[0]);
		}

		Log.d(TAG, "getCommSystem(): Roaming = " + ret[0] + ", CommSystem = " + ret[1]);
		return ret;
	}

	/**
	 * Returns -1 when there is no active network or no capabilities, and 2 for Wi-Fi transport.
	 * Cellular transport is checked first, so a network reporting both transports is mapped
	 * through the data network type.
	 */
	private static int getCommSystemConnectivityManager(Context context, int roaming) {
		int result = -1;
		ConnectivityManager connectivityManager
				= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null) {
			Network network = connectivityManager.getActiveNetwork();
			if (network != null) {
				NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
				if (networkCapabilities != null) {
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						result = transNetworkType(TelephonyUtils.getDataNetworkType(context), roaming);
					} else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						result = 2;
					}
				}
			}
		}
		Log.d(TAG, "getCommSystemConnectivityManager(): " + result);
		return result;
	}

	// Maps a telephony network type to the communication system code used in the logs
	public static int transNetworkType(int networkType, int roaming) {
		Log.d(TAG, "transNetworkType(): networkType = " + networkType + ", roaming = " + roaming);
		int ret = 99;
		// UNKNOWN roaming short-circuits to 99 for every network type.
		if(ROAMING_CHECK_UNKNOWN == roaming) {
			Log.d(TAG, "transNetworkType(): ret = " + ret);
			return ret;
		}

		switch (networkType) {
			// NR maps to 9, and the GPRS/EDGE/IDEN and UMTS/HSPA groups map to 102 and 103,
			// whatever the roaming state. LTE gives 4 on JP and 100 when roaming. For example,
			// transNetworkType(NETWORK_TYPE_LTE, ROAMING_CHECK_ROAMING) returns 100.
			case TelephonyManager.NETWORK_TYPE_NR:
				ret = 9;
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				if(roaming == ROAMING_CHECK_JP) {
					ret = 4;
				} else {
					ret = 100;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				// When roaming, EVDO and EHRPD keep the initial 99.
				if(roaming == ROAMING_CHECK_JP) {
					ret = 1;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				if(roaming == ROAMING_CHECK_JP) {
					ret = 0;
				} else {
					ret = 101;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				ret = 102;
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				ret = 103;
				break;
			default:
				ret = 99;
				break;
		}
		Log.d(TAG, "transNetworkType(): ret = " + ret);
		return ret;
	}

	/**
	 * With no AlarmManager, no alarm is set and stopService is broadcast. From Android S onward,
	 * the exact alarm is used only when canScheduleExactAlarms allows it; earlier versions always
	 * set an exact, idle-allowed alarm.
	 */
	public static void setAlarm(Context context, int type, long triggerAtMillis,
								PendingIntent pendingIntent) {
		Log.d(TAG, "setAlarm()");
		AlarmManager alarmManager =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager == null) {
			Log.d(TAG, "setAlarm(): Alarm manager is null.");
			stopService(context);
			return;
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			if (alarmManager.canScheduleExactAlarms()) {
				Log.d(TAG, "setAlarm(): set exact alarm.");
				alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
			} else {
				Log.d(TAG, "setAlarm(): set inexact alarm.");
				// 権限が無いと正確なアラームが設定できないので、許容範囲が0でないアラームを設定する
				alarmManager.set(type, triggerAtMillis, pendingIntent);
			}
		} else {
			alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, pendingIntent);
		}
	}

	/**
	 * The PendingIntent must match the one used in setAlarm for the cancel to take effect.
	 */
	public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
		Log.d(TAG, "cancelAlarm()");
		AlarmManager alarmManager =
				(AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if(alarmManager == null) {
			Log.d(TAG, "cancelAlarm(): Alarm manager is null.");
			stopService(context);
			return;
		}
		alarmManager.cancel(pendingIntent);
	}

	/**
	 * Returns null, after broadcasting stopService, when ActivityManager is unavailable.
	 * Integer.MAX_VALUE asks for as many entries as the system will give.
	 */
	public static List<ActivityManager.RunningServiceInfo> getRunningServices(Context context) {
		Log.d(TAG, "getRunningServices()");
		ActivityManager activityManager
				= (ActivityManager) context.getSystemService(android.app.Activity.ACTIVITY_SERVICE);
		if (activityManager == null) {
			stopService(context);
			Log.d(TAG, "getRunningServices(): ActivityManager is null.");
			return null;
		}
		return activityManager.getRunningServices(Integer.MAX_VALUE);
	}

	/**
	 * Chains TelephonyUtils lookups of all cells and the registered LTE cell; if no LTE cell is
	 * found and null is passed on, the result is Integer.MIN_VALUE. Exceptions from those lookups
	 * propagate to the caller.
	 */
	public static int getPci(Context context) throws Exception {
		int pci = getPci(TelephonyUtils.getRegisteredCellInfoLte(TelephonyUtils.getAllCellInfoSync(context)));

		return pci;
	}

	public static int getPci(CellInfoLte cellInfoLte) {
		// Integer.MIN_VALUE marks "no cell" here and in the other LTE getters, so callers can tell
		// it apart from a real reading.
		int pci = Integer.MIN_VALUE;
		if(cellInfoLte != null){
			pci = cellInfoLte.getCellIdentity().getPci();
		}
		Log.d(TAG, "getPci(): " + pci);
		return pci;
	}

	public static int getRsrp(CellInfoLte cellInfoLte) {
		int rsrp = Integer.MIN_VALUE;

		if(null != cellInfoLte) {
			// getDbm on an LTE signal strength reports RSRP.
			rsrp = cellInfoLte.getCellSignalStrength().getDbm();
		}
		Log.d(TAG, "getRsrp(): " + rsrp);
		return rsrp;
	}

	public static int getRsrq(SignalStrength signalStrength) {
		int rsrq = Integer.MIN_VALUE;
		// Below Android Q, or when no LTE entry exists, the result stays Integer.MIN_VALUE. Only
		// the first LTE entry in the list is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			for (CellSignalStrength strength : signalStrength.getCellSignalStrengths()) {
				if (strength instanceof CellSignalStrengthLte) {
					CellSignalStrengthLte lte = (CellSignalStrengthLte) strength;
					rsrq = lte.getRsrq();
					break;
				}
			}
		}

		Log.d(TAG, "getRsrq(): " + rsrq);
		return rsrq;
	}

	public static int getCellId(CellInfoLte cellInfoLte) {
		int cellId = Integer.MIN_VALUE;

		if(null != cellInfoLte) {
			cellId = cellInfoLte.getCellIdentity().getCi();
		}

		Log.d(TAG, "getCellId(): " + cellId);
		return cellId;
	}

	public static int getSinr(SignalStrength signalStrength) {
		int sinr = Integer.MIN_VALUE;

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			for (CellSignalStrength strength : signalStrength.getCellSignalStrengths()) {
				if (strength instanceof CellSignalStrengthLte) {
					sinr = ((CellSignalStrengthLte) strength).getRssnr();
					// The scaling skips the Integer.MAX_VALUE and MIN_VALUE sentinels so they pass
					// through unchanged. For example, an RSSNR of 15 becomes 150 on R and later
					// but stays 15 on Q.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
							&& Integer.MAX_VALUE != sinr && Integer.MIN_VALUE != sinr) {
						// R以降は10倍した値を返す
						sinr = sinr * 10;
					}
					break;
				}
			}
		}

		Log.d(TAG, "getSinr(): " + sinr);
		return sinr;
	}

	public static int getTrackingAreaCode(CellInfoLte cellInfoLte) {
		int trackingAreaCode = Integer.MIN_VALUE;
		if(null != cellInfoLte) {
			trackingAreaCode = cellInfoLte.getCellIdentity().getTac();
		}
		Log.d(TAG, "getTrackingAreaCode(): " + trackingAreaCode);
		return trackingAreaCode;
	}

	public static int getLteEarfcn(CellInfoLte cellInfoLte) {
		int earfcn = Integer.MIN_VALUE;
		if(null != cellInfoLte) {
			earfcn = cellInfoLte.getCellIdentity().getEarfcn();
		}
		Log.d(TAG, "getLteEarfcn(): " + earfcn);
		return earfcn;
	}

	/**
	 * Holds a single SNR value. getSnr logs it each time it is read.
	 */
	public static class GpsSatellite {

		private float mSnr;

		public GpsSatellite(float snr) {
			mSnr = snr;
		}

		public float getSnr() {
			Log.d(TAG, "getSnr(): " + mSnr);
			return mSnr;
		}

		@Override
		public String toString() {
			return "snr = " + mSnr;
		}
	}

	/**
	 * Code 2 returns the connected Wi-Fi signal level, or 0 when there is no connected Wi-Fi info.
	 * Codes 4, 100 and 99 return the 4G level, and code 9 returns the 5G level. Any other code,
	 * missing cell data or a null areaQualityInfo gives Integer.MAX_VALUE. For example, code 9
	 * with a null cellularData5G falls through to MAX_VALUE.
	 */
	public static int getAntennaPict(int commSystem, AreaQualityInfo areaQualityInfo) {
		if(null != areaQualityInfo) {
			if (2 == commSystem) {
				int wiFi = 0;
				if(null != areaQualityInfo.connectedWifiInfo) {
					wiFi = areaQualityInfo.connectedWifiInfo.signalLevel;
				}
				Log.d(TAG, "getAntennaPict(): WiFi " + wiFi);
				return wiFi;
			}

			if (commSystem == 4 || commSystem == 100
					|| commSystem == 99) {
				if (null != areaQualityInfo.cellularData4G) {
					int lte = areaQualityInfo.cellularData4G.level;
					Log.d(TAG, "getAntennaPict(): LTE " + lte);
					return lte;
				}
			}

			if (commSystem == 9) {
				if (null != areaQualityInfo.cellularData5G) {
					int nr = areaQualityInfo.cellularData5G.level;
					Log.d(TAG, "getAntennaPict(): NR " + nr);
					return nr;
				}
			}
		}
		Log.d(TAG, "getAntennaPict(): Unknown cell info.");
		return Integer.MAX_VALUE;
	}

	/**
	 * events is the PhoneStateListener event bitmask passed to TelephonyManager.listen. Exceptions
	 * from listen are logged as warnings and swallowed, so registration can fail without the
	 * caller being told.
	 */
	@SuppressWarnings("deprecation")
	public static void registerPhoneStateListener(
			Context context,
			PhoneStateListener phoneStateListener,
			int events) {
		Log.d(TAG, "registerPhoneStateListener()");
		TelephonyManager telephonyManager
				= (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (telephonyManager == null) {
			stopService(context);
			Log.d(TAG, "registerPhoneStateListener(): TelephonyManager is null");
			return;
		}
		try {
			telephonyManager.listen(phoneStateListener, events);
		} catch(Exception e) {
			Log.w(TAG, "registerPhoneStateListener()", e);
		}
	}

	/**
	 * A missing setting is treated as 0, so the result is true only when the stored value is
	 * exactly 1.
	 */
	public static boolean checkAirPlaneModeOn(Context context) {
		boolean bAirPlaneMode = false;
		int iTmp = 0;
		try {
			iTmp = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON);
		}
		catch (Settings.SettingNotFoundException e) {
			Log.e(TAG, "checkAirPlaneModeOn(): Setting could not be found.");
		}
		Log.d(TAG, "checkAirPlaneModeOn(): " + iTmp);
		if(iTmp == 1){
			bAirPlaneMode = true;
		}
		return bAirPlaneMode;
	}

	/**
	 * Even when the system reports GPS as enabled, it is reported as disabled if both the debug
	 * continuous-log and the GPS-disabled debug preferences are set. Other providers are never
	 * overridden.
	 */
	public static boolean isProviderEnabled(Context context, String provider) {
		boolean ret = false;
		LocationManager locationManager
				= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if(locationManager == null) {
			stopService(context);
			Log.d(TAG, "isProviderEnabled(): LocationManager is null");
			return ret;
		}
		ret = locationManager.isProviderEnabled(provider);

		if (LocationManager.GPS_PROVIDER.equals(provider)) {
			if (SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
				if (SharedPreferencesUtils.getDebugContinuousAutoLogGpsDisabled(context)) {
					ret = false;
				}
			}
		}
		Log.d(TAG, "isProviderEnabled(): provider = " + provider + ", ret = " + ret);

		return ret;
	}

	/**
	 * On a missing LocationManager or an exception from removeUpdates, stopService is broadcast
	 * and the method returns early.
	 */
	public static void removeUpdates(Context context, LocationListener listener) {
		Log.d(TAG, "start - removeUpdates(Context, LocationListener)");
		LocationManager locationManager
				= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			stopService(context);
			Log.d(TAG, "end1 - removeUpdates(Context, LocationListener)");
			return;
		}
		try {
			locationManager.removeUpdates(listener);
		} catch(Exception e) {
			stopService(context);
			Log.d(TAG, e.getMessage());
			Log.d(TAG, "end2 - removeUpdates(Context, LocationListener)");
			return;
		}
		Log.d(TAG, "end - removeUpdates(Context, LocationListener)");
	}

	/**
	 * Updates are delivered on the given looper's thread. Any exception, such as a missing
	 * permission, broadcasts stopService instead of reaching the caller.
	 */
	@SuppressLint("MissingPermission")
	public static void requestLocationUpdates(
			Context context,
			String provider,
			long minTime,
			float minDistance,
			LocationListener listener,
			Looper looper) {
		Log.d(TAG, "start - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");

		LocationManager locationManager
				= (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			stopService(context);
			Log.d(TAG, "end1 - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
			return;
		}

		try {
			locationManager.requestLocationUpdates(
					provider,
					minTime,
					minDistance,
					listener,
					looper);
		} catch(Exception e) {
			stopService(context);
			Log.d(TAG, e.getMessage());
			Log.d(TAG, "end2 - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
			return;
		}
		Log.d(TAG, "looper=" + (looper != null ? looper.getThread().getName() : null));
		Log.d(TAG, "end - requestLocationUpdates(Context, String, long, float, LocationListener, Looper)");
	}

	/**
	 * Stops nothing itself: it broadcasts an action restricted to this app's package, and whatever
	 * receives that broadcast decides what to do.
	 */
	public static void stopService(Context context) {
		Log.d(TAG, "stopService()");
		Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_detected_null");
		intent.setPackage(context.getPackageName());
		SendBroadcastWrapper.sendBroadcast(context, intent);
	}
	
	/**
	 * Compares MgrService's canonical name with the class name of each service returned by
	 * getRunningServices. A null list, such as when ActivityManager is missing, gives false.
	 */
	public static boolean isRunning(Context context) {

		if(context == null) {
			throw new IllegalArgumentException("Bad argument");
		}

		boolean isRunning = false;
		List<ActivityManager.RunningServiceInfo> services = SystemServices.getRunningServices(context);
		String targetClassName = MgrService.class.getCanonicalName();
		
		if(services != null && targetClassName != null) {
			for(ActivityManager.RunningServiceInfo info : services) {
				String runningServiceClassName = info.service.getClassName();
				if(targetClassName.equals(runningServiceClassName)) {
					isRunning = true;
					break;
				}
			}
		}
		Log.d(TAG, "isRunning(): " + isRunning);
		return isRunning;
	}

	public static boolean getWiFiSetting(Context context) {
		WifiManager wifiMgr = null;
		wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifiMgr == null) {
			Log.d(TAG, "getWiFiSetting(): WifiManager is null");
			return false;
		} 
		
		int settingc = wifiMgr.getWifiState();
		// A DISABLING state still counts as on, while ENABLING counts as off.
		boolean bWiFiSetting = (settingc == WifiManager.WIFI_STATE_ENABLED) 
                || (settingc == WifiManager.WIFI_STATE_DISABLING);
		// WIFI_STATE_UNKNOWN : エラー発生時の状態を表し、正しく動作している場合には存在しない
		
		Log.d(TAG, "getWiFiSetting(): " + bWiFiSetting);
		
		return bWiFiSetting;
	}
	
	// 画面ON取得
	public static boolean isScreenOn(Context context){
		// Only a backlight state of exactly 1 counts as on; every other value gives false.
		if(CommonUtils.getBacklightState(context) == 1){
			Log.d(TAG, "isScreenOn():true");
			return true;
		}
		Log.d(TAG, "isScreenOn():false");
		return false;
	}
	
	// アプリStandby状態取得
	public static boolean isAppStandby(Context context){
		boolean ret = false;
		
		// Below API level M this always returns false.
		if(!CommonUtils.isAtLeastM()){
			Log.d(TAG, "isAppStandby(): api level is less than M");
		}
		else{
			UsageStatsManager usageStatsManager = (UsageStatsManager)context.getSystemService(Context.USAGE_STATS_SERVICE);
			if (usageStatsManager != null) {
				ret = usageStatsManager.isAppInactive(context.getPackageName());
			} else {
				Log.d(TAG, "isAppStandby(): UsageStatsManager is null");
			}
		}
		Log.d(TAG, "isAppStandby(): " + ret);
		return ret;
	}
	
	// データセーバー検知
	public static boolean isRestrictBackgroundStatus(Context context) {
		boolean ret = false;
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(cm != null){
			int rbs = cm.getRestrictBackgroundStatus();
			// Only RESTRICT_BACKGROUND_STATUS_ENABLED gives true. A null ConnectivityManager or
			// any unlisted status leaves the result false.
			switch(rbs){
			case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_DISABLED:
			case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_WHITELISTED:
				ret = false;
				break;
			case ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED:
				ret = true;
				break;
			}
		}
		else{
			Log.d(TAG,"isRestrictBackgroundStatus(): cm = null");
		}
		Log.d(TAG, "isRestrictBackgroundStatus(): " + ret);
		return ret;
	}

	/**
	 * Looks up WifiManager through the application context. A null return, after stopService is
	 * broadcast, makes setWiFiApInfo write its placeholder row if it is passed there.
	 */
	public static List<ScanResult> getApScanResult(Context context) {
		Log.d(TAG, "getApScanResult()");
		WifiManager mWiFiManager
				= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (mWiFiManager == null) {
			stopService(context);
			Log.w(TAG, "getApScanResult(): WifiManager is null.");
			return null;
		}
		return mWiFiManager.getScanResults();
	}
}
