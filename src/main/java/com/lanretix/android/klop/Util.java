/*
 * Collects static helpers for a component that shares location work between installed client apps.
 * It builds query-string URIs and sends them to other packages, and it handles incoming ones by
 * updating stored Client records and the ProcessingEventBase status. Authentication results arrive
 * in two steps: receiveCompleteAuthClient forwards the result to this package, and
 * receiveCompleteAuthClientLocal acts on it, each accepting the intent only in the status the step
 * before it set. Token refresh timing is kept as timestamps in Preference under keys shared by
 * setRefreshKlopTokenLastTime, exceededRefreshKlopTokenTime and judgeUpdateTokenForRlf.
 * setExtraCommonData gathers display, telephony, SIM and cellular readings into a location's extra
 * map, adding each value only after a range and length check by a checkLogParams overload.
 */
package com.lanretix.android.klop;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyDisplayInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Display;

import com.lanretix.android.klop2.common.areaqualityinfo.AQIGetter;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData4G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import com.lanretix.android.klop2.common.utils.IgnoreExceptionThreadFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Util {
	private static final String TAG = "Util";    
	/**
	 * Preference key holding the last token refresh time in milliseconds;
	 * setRefreshKlopTokenLastTime writes it, and exceededRefreshKlopTokenTime and
	 * judgeUpdateTokenForRlf read it.
	 */
	private static final String PREFKEY_REFRESH_UPDATE_TOKEN_LAST_TIME = "refreshUpdateTokenLastTime";
	/**
	 * Minimum gap between token refreshes: 15 * 60 * 1000 = 900,000 ms, which is 15 minutes.
	 */
	private static final long UPDATE_TOKEN_POSSIBLE_INTERVAL_TIME = 15 * 60 * 1000;
	/**
	 * 31 days in milliseconds; the L suffix makes the product a long, since 2,678,400,000 would
	 * overflow an int.
	 */
	private static final long UPDATE_TOKEN_INTERVAL_TIME = 31 * 24 * 60 * 60 * 1000L;

	/**
	 * Version from which a new agreement applies; isReAgreementCheck compares a client's recorded
	 * library version against it through versionUpCheck.
	 */
	static final String VER_RELEASE_NEW_AGREEMENT = "02.20.05";

	/**
	 * Preference key for the time judgeUpdateTokenForRlf first ran; once a value is stored, the
	 * refresh window is measured from it.
	 */
	static final String PREKEY_JUDGE_UNAVAILABLE_GMS_TIME = "judge_unavailable_gms_time";
	/**
	 * 120 days in milliseconds; the end of the window after the recorded time in which
	 * judgeUpdateTokenForRlf still refreshes the token.
	 */
	private static final long UPDATE_TOKEN_LIMIT_TIME = 120 * 24 * 60 * 60 * 1000L;

	static void vibrate(Context context){
	}

	static void vibrate(Context context, long[] patern){
	}
	
	static void toast(Context context, String text){
	}
	
	/**
	 * Acquires or releases the given wake lock and uses str only as a log label. Acquire has no
	 * timeout, so each enable call must be paired with a disable call. Release is attempted only
	 * when isHeld() reports true, and any exception from the lock is logged and dropped.
	 */
	static void setWakeLock(PowerManager.WakeLock lock, boolean isEnable, String str){
		if(lock == null){
			Log.d(TAG, "setWakeLock() lock == null");
			return;
		}
		
		try{
			if(isEnable){
				lock.acquire();
				Log.v(TAG, "WakeLock取得【"+ str +"】 "+lock.toString());
			}else{
				if(lock.isHeld()){
					Log.v(TAG, "WakeLock解放【"+ str +"】 "+lock.toString());
					lock.release();
				}else{
					//本来はロックをかけていないとエラーになる
					Log.v(TAG, "取得していないWakeLockを解放しようとした【"+ str +"】 "+ lock.toString());
				}
			}
		}catch(Exception e){
			Log.e(TAG, "例外握り潰し "+e.getMessage());
		}
	}
	
	//File版はログ出力のみ
	static void copyFile(Context context, File src, File dest) throws FileNotFoundException, IOException{
		Log.v(TAG, "copyFile()");
	}

	/**
	 * Copies every byte from is to os through an 8 KB buffer until read returns -1, then flushes.
	 * Neither stream is closed here, so the caller keeps ownership of both.
	 */
	static void copyFile(Context context, InputStream is, OutputStream os)  throws IOException{
		Log.v(TAG, "copyFile()");
		byte[] buf = new byte[1024*8];
		int length;
		while((length = is.read(buf)) > 0){
			os.write(buf, 0, length);
		}
		os.flush();
	}
	
	
	/**
	 * Reads the airplane-mode setting, treating a missing value as 0 (off) and any positive value
	 * as on.
	 */
	static boolean isAirplaneMode(Context context){
		ContentResolver cr = context.getContentResolver();
		int mode = Settings.System.getInt(cr, android.provider.Settings.System.AIRPLANE_MODE_ON, 0);
		boolean ret = (mode>0);
		Log.d(TAG, "機内モード中か: "+ ret);
		
		return ret;
	}

	static String dumpIntent(Intent i){
		return i +" "+ dumpBundle(i.getExtras());
	}
	
	/**
	 * Formats a Bundle's entries as "Bundle[k=v, ...]", or returns "" for a null or empty bundle.
	 * Each entry gets a ", " prefix and the first two characters are cut afterwards: keys a=1 and
	 * b=x give ", a=1, b=x", then "a=1, b=x", then "Bundle[a=1, b=x]".
	 */
	static String dumpBundle(Bundle b){
		if(b == null) return "";
		
		Set<String> set = b.keySet();
		if(set == null || set.size() == 0)
			return "";
		StringBuilder buf = new StringBuilder();
		for(String key : set){
			buf.append(", ").append(key).append("=").append(b.get(key));
		}
		return buf.delete(0, 2).insert(0, "Bundle[").append("]").toString();
	}


	public static final String FORMAT_UTF8 = "UTF-8";
	private static final String ENCRYPT_ALGORITHM = "DES";
	/**
	 * Encrypts the text's bytes in the platform default charset, using a key built from
	 * key.getBytes(). decrypt uses the same transformation and charset, so a round trip restores
	 * the text only when both calls get the same key string.
	 */
	static byte[] encrypt(String key, String text) throws Exception{
		Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec( key.getBytes(), ENCRYPT_ALGORITHM));
		byte[] encryted = cipher.doFinal(text.getBytes());
		return encryted;
	}
	
	static String decrypt(String key, byte[] encryptText) throws Exception{
		Cipher cipher = Cipher.getInstance(ENCRYPT_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec( key.getBytes(), ENCRYPT_ALGORITHM));
		byte[] decrypted = cipher.doFinal(encryptText);
		return new String(decrypted);
	}
	
	//指定パッケージがマスターならtrue
	static boolean isMaster(Context context, String packageName){
		// When PackageManagerUtil.isLunchPH2 holds, only the fixed package name counts as master.
		// Otherwise the stored Client for the package must have operating mode 1 or 3, and a
		// missing record means false. In this class, recieveRequestMaster is the method that sets
		// mode 1.
		boolean ret;
		if(PackageManagerUtil.isLunchPH2(context)){
			ret = "com.lanretix.android.klop".equals(packageName);
		}else{
			Client c = Client.get(context, packageName);
			ret = (c!=null && (c.mOperatingMode == 1 || c.mOperatingMode == 3));
		}
		Log.v(TAG, "isMaster() return=" +ret);
		return ret;
	}
	
	//認証の済んだアプリが１つでもあればtrue
	static boolean isExistsAgreedApp(Context context){
		// True when at least one stored Client matches the AUTHENTICITY condition;
		// requestUpdateTokenForAuthClient walks the same list.
		List<Client> list = Client.gets(context, Client.Condition.AUTHENTICITY);
		boolean ret = list.size() > 0;
		Log.v(TAG, "isExistsAgreedApp() return=" +ret);
		return ret;
	}
	
	/**
	 * Besides null and "", the literal text "null" counts as empty. recieveDeleteClientList relies
	 * on this, because String.valueOf on a missing query parameter yields "null".
	 */
	static boolean isEmpty(String str){
		return (str == null || str.length() == 0 || str.equals("null"));
	}

	/**
	 * True only for ACTION_PACKAGE_REMOVED with EXTRA_DATA_REMOVED set and EXTRA_REPLACING not
	 * set. A removal that is part of an update returns false early, and a null intent or null
	 * action also gives false.
	 */
	static boolean isUninstallIntent(Intent intent){
		boolean ret = false;
		
		if(intent == null)return ret;

		String action = intent.getAction();
		if(action == null)return ret;
		
		if(action.equals(Intent.ACTION_PACKAGE_REMOVED)){
			if(intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)){
				Log.v(TAG, "isUninstallIntent() return=" +false +" "+ intent.getData());
				return false;
			}else if(intent.getBooleanExtra(Intent.EXTRA_DATA_REMOVED, false)){
				ret = true;
			}
		}

		Log.v(TAG, "isUninstallIntent() return=" +ret +" "+ intent.getData());
		return ret;
	}
	
	/**
	 * True only when background data is restricted for this app
	 * (RESTRICT_BACKGROUND_STATUS_ENABLED). The whitelisted and disabled statuses, and a missing
	 * ConnectivityManager, all give false.
	 */
	static boolean isDataSaver(Context context){
		Log.v(TAG, "isDataSaver()");
		ConnectivityManager connMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if(connMgr == null){
			Log.d(TAG, "isDataSaver() connMgr = null");
			Log.v(TAG, "ret=false");
			return false;
		}

		int status = connMgr.getRestrictBackgroundStatus();
		boolean ret = status == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
		Log.v(TAG, "ret="+ ret);
		return ret;
	}
	
	/**
	 * Finds the sender package of an intent. For the communicate action it reads the fromPackage
	 * query parameter, which the send methods below set. For other actions it takes the text after
	 * the last colon of the data URI, so "package:com.example.app" gives "com.example.app"; a
	 * missing URI gives "".
	 */
	static String getIntentPackageName(Intent intent){
		String packageName;
		String action = intent.getAction();
		if(action.equals("com.lanretix.android.klop.ACTION_COMMUNICATE")){
			Uri data = intent.getData();
			packageName = data.getQueryParameter("fromPackage");
		}else{
			Uri data = intent.getData();
			if(data == null){
				Log.v(TAG, "getIntentPackageName() return=  data == null");
				return "";
			}
			String[] split = data.toString().split(":");
			packageName = split[split.length-1];
		}

		Log.v(TAG, "getIntentPackageName() return=" +packageName);
		return packageName;
	}
	
	// KlopLibから送信する通信疎通ライブラリ専用メソッド
	// 		\interface_request_auth_client
	//		&agreement={ユーザーの利用規約同意がOFFかONを示す数値}			(int)
	//		&libVersion={ライブラリバージョン}							(String)
	// 		&fromPackage={アプリ}										(String)
	//		&poiCategory={アプリから指定された取得するcategory}			(int)
	//		&auIDToken={auIDトークン}									(String)
	static void sendRequestAuthClient(Context context, String toPackage, int agreement, String fromPackage, int poiCategory, String auIdToken){
		// Builds the interface_request_auth_client URI with the parameters listed above and hands
		// it to IntentUtil.sendActionCommunicate for delivery to toPackage. The parameter names
		// must match what the receiving side reads.
		Log.v(TAG, "sendRequestAuthClient()");
		Uri.Builder builder = KlopService.getUriBase("interface_request_auth_client");
		builder.appendQueryParameter("agreement", String.valueOf(agreement));	//ユーザーの利用規約同意がオンかオフを表す数値
		builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
		builder.appendQueryParameter("fromPackage", fromPackage);
		builder.appendQueryParameter("poiCategory", String.valueOf(poiCategory));
		builder.appendQueryParameter("auIDToken", auIdToken);
		IntentUtil.sendActionCommunicate(context, toPackage, builder);
	}

	// KlopLibから送信する通信疎通ライブラリ専用メソッド
	// 		\interface_request_update_token
	//		&agreement{ユーザーの利用規約同意がOFFかONを示す数値}(int)
	//		&libVersion={ライブラリバージョン}
	// 		&fromPackage={アプリ}
	//		&poiCategory={アプリから指定された取得するcategory}
	//		&auIDToken={auIDトークン}
	static void sendRequestUpdateToken(Context context, String toPackage, int agreement, String fromPackage, int poiCategory, String auIdToken){
		// Same query as sendRequestAuthClient, but under the interface_request_update_token path.
		Log.v(TAG, "sendRequestUpdateToken()");
		Uri.Builder builder = KlopService.getUriBase("interface_request_update_token");
		builder.appendQueryParameter("agreement", String.valueOf(agreement));	//ユーザーの利用規約同意がオンかオフを表す数値
		builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
		builder.appendQueryParameter("fromPackage", fromPackage);
		builder.appendQueryParameter("poiCategory", String.valueOf(poiCategory));
		builder.appendQueryParameter("auIDToken", auIdToken);
		IntentUtil.sendActionCommunicate(context, toPackage, builder);
	}
	
	// KlopLibから送信する通信疎通ライブラリ専用メソッド
	// 		\interface_complete_auth_client
	//		&libVersion={ライブラリバージョン}
	//		&result={認証結果}		(int)
	//				0:許可
	// 		&fromPackage={アプリ}
	//		&poiCategory={アプリから指定された取得するcategory}
	static void sendCompleteAuthClient(Context context, int success, String toPackage, String fromPackage, int poiCategory){
		// result carries the authentication outcome, with 0 meaning granted.
		// receiveCompleteAuthClient later copies libVersion, result and poiCategory from such a
		// URI.
		Log.v(TAG, "sendCompleteAuthClient()");
		Uri.Builder builder = KlopService.getUriBase("interface_complete_auth_client");
		builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
		builder.appendQueryParameter("result", String.valueOf(success));
		builder.appendQueryParameter("fromPackage", fromPackage);
		builder.appendQueryParameter("poiCategory", String.valueOf(poiCategory));
		IntentUtil.sendActionCommunicate(context, toPackage, builder);
	}
	
	/**
	 * Delegates to KlopLocation.getKlopAgreementState and returns its value unchanged; the int is
	 * not interpreted here.
	 */
	static int isNewKlopAgreement(Context context, String packageName){
		Log.d(TAG, "isNewKlopAgreement " + " pkg=" + packageName);
		int ret;
		
		ret = KlopLocation.getKlopAgreementState(context, packageName);
		Log.d(TAG, "ret="+ ret);
		return ret;
	}
	
	/**
	 * Does nothing when IfUtil.isExternal reports true. Otherwise it sends one
	 * interface_request_update_token_for_auth_Client message to each authenticated Client, naming
	 * this package as sender. The version sent is KLoPLibProcessingEvent.KLOP_LIB_VERSION, not the
	 * KLoPLibLatest constant the other senders use.
	 */
	static void requestUpdateTokenForAuthClient(Context context){
		Log.d(TAG, "requestUpdateTokenForAuthClient()");
		if(IfUtil.isExternal(context)){
			Log.d(TAG, "requestUpdateTokenForAuthClient():外部KLoPの場合は送信しない");
			return;
		}
		List<Client> list = Client.gets(context, Client.Condition.AUTHENTICITY);
		for(Client c : list){
			Uri.Builder builder = KlopService.getUriBase("interface_request_update_token_for_auth_Client");
			builder.appendQueryParameter("fromPackage", context.getPackageName());
			builder.appendQueryParameter("libVersion", KLoPLibProcessingEvent.KLOP_LIB_VERSION);
			IntentUtil.sendActionCommunicate(context, c.mPackageName, builder);
		}
	}
	
	/**
	 * Turns a dotted version into an int by joining its segments and dropping every "b":
	 * "02.20.05" becomes "022005" and then 22005, and "1.2.3b" becomes 123. Anything that still
	 * fails to parse, such as an empty string or a value too large for an int, yields 0.
	 */
	static int getLibVersion(String sVersion){
		String[] array = sVersion.split("\\.");

		String temp = "";
		for (int i = 0; i < array.length; i++) {
			temp = temp + array[i];
		}
		//b系は数字にしない
		temp = temp.replace("b", "");
		
		try {
			return Integer.valueOf(temp);
		} catch(Exception e) {
			Log.d(TAG, "getLibVersion(): ver=" + sVersion + ", Integer.valueOf() failed. exception=" + e.toString());
			return 0;
		}
	}
	
	/**
	 * Sends the interface/defferent_mdn message, carrying only libVersion, to toPackage.
	 */
	static void forciblyTurnOffAuthenticate(Context context, String toPackage){
		Log.d(TAG, "forciblyTurnOffAuthenticate()");
		Uri.Builder builder = KlopService.getUriBase("interface/defferent_mdn");
		builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
		IntentUtil.sendActionCommunicate(context, toPackage, builder);
	}

	/**
	 * Stores the current time under the refresh key, so exceededRefreshKlopTokenTime measures from
	 * now. Returns false only if Preference throws a RuntimeException.
	 */
	static boolean setRefreshKlopTokenLastTime(Context context){
		Log.d(TAG, "setRefreshKlopTokenLastTime()");
		long nowTime = System.currentTimeMillis();
		try {
			Preference.putLong(context, PREFKEY_REFRESH_UPDATE_TOKEN_LAST_TIME, nowTime);
			Log.d(TAG, "setRefreshKlopTokenLastTime() " + ConvertUtil.fDate.format(new Date(nowTime)));
			return true;
		} catch(RuntimeException re){
			Log.d(TAG, "setRefreshKlopTokenLastTime() パラメータ保存エラー");
			return false;
		}
	}

	/**
	 * True once 15 minutes have passed since the stored refresh time. A refresh at 10:00 gives
	 * possibleTime 10:15, so a call at 10:14 returns false and one at 10:15 returns true.
	 */
	static boolean exceededRefreshKlopTokenTime(Context context){
		Log.d(TAG, "exceededRefreshKlopTokenTime()");
 		long nowTime = System.currentTimeMillis();
		long possibleTime = Preference.getLong(context, PREFKEY_REFRESH_UPDATE_TOKEN_LAST_TIME) + UPDATE_TOKEN_POSSIBLE_INTERVAL_TIME;
		boolean ret =  possibleTime <= nowTime;
		Log.d(TAG, "nowTime = "+ nowTime + ", " + "possibleTime = " + possibleTime);
		Log.d(TAG, "exceededRefreshKlopTokenTime() return = " + ret);
		return ret;
	}
	
	/**
	 * Decides whether to call Core.updateToken. The first call only records the current time under
	 * PREKEY_JUDGE_UNAVAILABLE_GMS_TIME and returns. Later calls return if the last refresh is
	 * less than 31 days old. Past that point, they refresh only while the time since the recorded
	 * moment is at least the randomized interval and under 120 days.
	 */
	static void judgeUpdateTokenForRlf(Context context){
		Log.d(TAG, "judgeUpdateTokenForRlf()");
		//実施間隔は31日+0~24時間のランダム
		Random random = new Random();
		// Adds 0 to 24 whole hours to the 31 days. The hour product peaks at 24 * 3,600,000 =
		// 86,400,000, which still fits in an int before widening. Example: nextInt returns 5, so
		// the interval is 31 days 5 hours.
		long updateTokenIntervalTime = random.nextInt(25) * 60 * 60 * 1000 + UPDATE_TOKEN_INTERVAL_TIME;
		//現在時刻
		long nowTime = System.currentTimeMillis();

		long judgeUnavailableTime = Preference.getLong(context, PREKEY_JUDGE_UNAVAILABLE_GMS_TIME);
		// A value of zero or less means no time has been recorded yet.
		if(judgeUnavailableTime <= 0){
			Log.d(TAG, "GMS利用不可と判断した時刻を保存");
			Preference.putLong(context, PREKEY_JUDGE_UNAVAILABLE_GMS_TIME, nowTime);
			return;
		}

		Log.d(TAG, "現在時刻：" + ConvertUtil.fDate.format(nowTime));
		Log.d(TAG, "GMS利用不可と判断した時刻：" + ConvertUtil.fDate.format(judgeUnavailableTime));
		//前回実施から31日以内の場合は実施せず終了
		if ((nowTime - Preference.getLong(
				context,
				PREFKEY_REFRESH_UPDATE_TOKEN_LAST_TIME)) < UPDATE_TOKEN_INTERVAL_TIME) {
			Log.d(TAG,"前回実施から31日経っていないため実施しない");
			return;
		}
		// Example: with the time recorded 40 days ago and a 31-day 5-hour interval, the difference
		// is 40 days. That is at least the interval and under 120 days, so the token is updated;
		// at 130 days nothing happens.
		long diffJudgeUnavailableTime = nowTime - judgeUnavailableTime;
		//GMS利用不可判断からトークン更新期限までの期間中か
		if((UPDATE_TOKEN_LIMIT_TIME > diffJudgeUnavailableTime) && (diffJudgeUnavailableTime >= updateTokenIntervalTime)){
			Log.d(TAG, "トークン更新期間のためUpdateToken実施");
			Core.getInstance().updateToken(context);
		}else{
			Log.d(TAG, "トークン更新期間ではないため実施しない");
		}
	}

	/**
	 * True when the version crosses checkVersion: before is below it and after is at or above it,
	 * all compared through getLibVersion. With check "02.20.05" (22005), before "02.10.00" (21000)
	 * and after "02.20.05", the result is true. Because segments are joined as text, the numbers
	 * depend on segment widths: "2.9.0" gives 290, while "02.09.00" gives 20900.
	 */
	static boolean versionUpCheck(String checkVersion, String before, String after){
		Log.d(TAG, "checkVersion=" + checkVersion + ", before=" + before + ", after=" + after);
		boolean ret = false;
		int checkLibVersion = getLibVersion(checkVersion);
		int beforeLibVersion = getLibVersion(before);
		int afterLibVersion = getLibVersion(after);
		if((beforeLibVersion < checkLibVersion) && (afterLibVersion >= checkLibVersion)){
			ret = true;
		}
		Log.d(TAG, "versionUpCheck return:" + ret);
		return ret;
	}
	
	/**
	 * Runs only above Android 10 (Q), and only once. After deleting this package's Client record
	 * paired with the master package name, it sets should_version_up_r, and any later call returns
	 * at the flag check.
	 */
	static void deleteSlaveData(Context context){
		Log.d(TAG, "deleteSlaveData");
		if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
			boolean should_version_up_r = Preference.getBoolean(context, "should_version_up_r");
			if(should_version_up_r){
				Log.d(TAG, "OS(R)以上におけるVersionUp処理を既に実施済みのため何もしない");
				return;
			}
			if(context == null){
				Log.d(TAG, "contextがnullのため何もしない");
				return;
			}
			Log.d(TAG, "自身のSlave情報を削除する");
			Log.d(TAG, "削除結果: "+ Client.delete(context, context.getPackageName(), KLoPLibLatest.getMasterPackageName()));
			Preference.putBoolean(context, "should_version_up_r", true);
			
		}
	}
	
	/**
	 * Registers a DebugReceiver for the DEBUG action. From API 34, a receiver registered at
	 * runtime for non-system broadcasts must declare whether it is exported, so RECEIVER_EXPORTED
	 * is passed there; older releases use the two-argument call.
	 */
	static void registerDebugReceiver(Context context) {
		DebugReceiver receiver = new DebugReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.lanretix.android.klop.DEBUG");
		if(Build.VERSION.SDK_INT >= 34) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
		}else {
			context.registerReceiver(receiver, filter);
		}
	}
	
	/**
	 * True only when externalPackageName is this app and a Client record for it exists with a
	 * non-zero agreement. Its recorded library version must also be below
	 * VER_RELEASE_NEW_AGREEMENT while the current library version is at or above it. The record is
	 * looked up with the fixed master package name when isLunchPH2 holds.
	 */
	static boolean isReAgreementCheck(Context context, String externalPackageName){
		Log.d(TAG, "isReAgreementCheck");
		String pkg = context.getPackageName();
		if(!externalPackageName.equals(pkg)) {
			return false;
		}
		Client client;
		if(PackageManagerUtil.isLunchPH2(context)){
			client = Client.get(context, context.getPackageName(), "com.lanretix.android.klop");
		}else{
			client = Client.get(context, context.getPackageName());
		}
		boolean ret = false;
		if(client != null && client.mAgreement != 0){
			//再同意取得対象バージョンの場合はtrue
			ret = Util.versionUpCheck(Util.VER_RELEASE_NEW_AGREEMENT, client.mLibVersion, KLoPLibLatest.KLOP_LIB_VERSION);
		}
		return ret;
	}
	
	/**
	 * Resolves a resource id by name, type and package. It falls back to defaultId when the
	 * context is null, any of the three strings is empty, or the lookup returns 0, which
	 * Resources.getIdentifier uses for not found.
	 */
	static int getIdentifier(Context context, String name, String defType, String defPackage, int defaultId){
		Log.d(TAG, "getIdentifier:name=" + name + ", defType=" + defType + ", defPackage=" + defPackage);
		if(context == null){
			Log.w(TAG, " - Context is null.");
			return defaultId;
		}
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(defType) || TextUtils.isEmpty(defPackage)){
			Log.w(TAG, " - Context is null.");
			return defaultId;
		}
		
		int id = context.getResources().getIdentifier(name, defType, defPackage);
		if(id == 0){
			Log.w(TAG, " - Return default resource id.");
			return defaultId;
		}
		return id;
	}
	
	/**
	 * Looks the resource up in this app's own package; an id of 0 means not found.
	 */
	static boolean isIdentifierExist(Context context, String name, String defType){
		boolean ret = false;
    	int id = context.getResources().getIdentifier(name,defType,context.getPackageName());
    	if(id != 0){
    		ret = true;
    	}
    	Log.d(TAG, "isIdentifierExist:" + ret + "[name=" + name + ", defType=" + defType + "]");
    	return ret;
	}
	
	/**
	 * First half of the authentication-result handshake; it returns false only for a null context
	 * or intent. When the status is not STATUS_WAIT_AUTHENTICATE_SLAVE_RESULT, the intent is
	 * ignored but still reported as handled with true. Otherwise the libVersion, result and
	 * poiCategory parameters are resent to this package under
	 * interface_complete_auth_client_local. The status then moves to STATUS_WAIT_LOCAL_BROADCAST,
	 * the only status in which receiveCompleteAuthClientLocal acts.
	 */
	static boolean receiveCompleteAuthClient(Context context, Intent intent){
		Log.v(TAG, "receiveCompleteAuthClient()");
		if(context == null || intent == null){
			Log.w(TAG, "Illegal args. Context=" + context + ", Intent=" + intent);
			return false;
		}
		
		if(ProcessingEventBase.getInstance(context).getStatus() != ProcessingEventBase.processState.STATUS_WAIT_AUTHENTICATE_SLAVE_RESULT){
			return true;
		}
		
		Log.d(TAG, "クライアントアプリ認証結果通知を受信");
		Uri data = intent.getData();

		//ローカル送信
		Uri.Builder builder = KlopService.getUriBase("interface_complete_auth_client_local");
		builder.appendQueryParameter("libVersion", data.getQueryParameter("libVersion"));
		builder.appendQueryParameter("result", data.getQueryParameter("result"));
		builder.appendQueryParameter("fromPackage", context.getPackageName());
		builder.appendQueryParameter("poiCategory", data.getQueryParameter("poiCategory"));
		IntentUtil.sendActionCommunicate(context, context.getPackageName(), builder);
		
		ProcessingEventBase.getInstance(context).setStatus(ProcessingEventBase.processState.STATUS_WAIT_LOCAL_BROADCAST);

		return true;
	}
	
	/**
	 * Second half of the handshake; it acts only in STATUS_WAIT_LOCAL_BROADCAST. A result of 0
	 * makes this app an idle slave and starts the master check alarm; any other value resets
	 * everything through initSlaveMode.
	 */
	static boolean receiveCompleteAuthClientLocal(Context context, Intent intent){
		Log.v(TAG, "receiveCompleteAuthClientLocal()");
		if(context == null || intent == null){
			Log.w(TAG, "Illegal args. Context=" + context + ", Intent=" + intent);
			return false;
		}
		
		if(ProcessingEventBase.getInstance(context).getStatus() != ProcessingEventBase.processState.STATUS_WAIT_LOCAL_BROADCAST){
			return true;
		}
		
		Uri data = intent.getData();
		int result = Integer.valueOf(data.getQueryParameter("result"));			//	0:許可
		if(result == 0){
			ProcessingEventBase.getInstance(context).setStatus(ProcessingEventBase.processState.STATUS_IDLE_SLAVE);
			//合意取得するたびにマスターチェックアラームを起動する
			IfUtil.setMasterCheckAlarm(context);
		}else{
			initSlaveMode(context);
		}
		return true;
	}

	/**
	 * Returns the app to its initial unauthenticated state. It removes every stored Client, sets
	 * STATUS_INITIAL and library state 0, reports permission state 0 for this package to
	 * listeners, and cancels the master check alarm.
	 */
	static void initSlaveMode(Context context){
		Log.v(TAG, "initSlaveMode()");
		if(context == null){
			Log.w(TAG, "Illegal arg.");
			return;
		}
		
		Client.deleteAll(context);
		ProcessingEventBase.getInstance(context).setStatus(ProcessingEventBase.processState.STATUS_INITIAL);
		KLoPLibProcessingEvent.setKLoPLibState(0);
		KLoPLibStateListener.getInstance(context).permissionStateChange(context.getPackageName(), 0);
		IfUtil.cancelMasterCheckAlarm(context);
	}
	
	// CPリストから削除されたMaster/Slaveのクライアント情報を削除する
	static boolean recieveDeleteClientList(Context context, Intent intent){
		// Reads comma-separated master and slave package lists from the data URI. Empty entries
		// are skipped, so "a,,b" touches only a and b. If this package appears among the slaves,
		// it is reset through initSlaveMode and the master is left alone. Otherwise the master
		// record is deleted and IfUtil.changeOperationMode is called with the result of
		// IfUtil.checkMaster.
		Log.d(TAG, "CPリストからクライアントアプリが削除された");
		Uri data = intent.getData();
		
		String master = String.valueOf(data.getQueryParameter("master"));
		String slave = String.valueOf(data.getQueryParameter("slave"));
		
		boolean isSelfSlaveCase = false;
		if(!isEmpty(slave)){
			String splitSlave[] = slave.split(",");
			for(int i=0; i<splitSlave.length; i++) {
				if(!isEmpty(splitSlave[i])){
					Log.d(TAG, "Slaveが"+"CPリストから削除された：" + splitSlave[i]);
					if(context.getPackageName().equals(splitSlave[i])){
						isSelfSlaveCase = true;	//自身のスレーブが削除された場合
						Util.initSlaveMode(context);
					}else{
						Client.delete(context, splitSlave[i]);
					}
				}
			}
		}
		
		if(!isSelfSlaveCase && !isEmpty(master)){	//自身のスレーブが削除された場合はMasterの削除を行わない
			Log.d(TAG, "Masterが"+"CPリストから削除された："+ master);
			Client.delete(context, master);
			IfUtil.changeOperationMode(context
					, IfUtil.checkMaster(context)
					, null
					, false, "");
		}
		
		return true;
	}
	
	// 自身をMasterに切り替えて測位を開始する
	static boolean recieveRequestMaster(Context context, Intent intent){
		// Promotes this app to master, returning false without changes when this app has no Client
		// record. The record is saved first, with mode 1 and the current library version. Then the
		// states are reset to initial, the master check alarm is cancelled, all clients are
		// replaced and location updates are requested, and STATUS_IDLE_MASTER is set last.
		Log.d(TAG, "recieveRequestMaster()");
		Log.d(TAG, "### My PackageName : " + context.getPackageName());
		Log.d(TAG, "自身のステータスをMasterに変更して Client情報を更新");
		Client client = Client.get(context, context.getPackageName());
		if(client == null){
			Log.d(TAG, "client == null");
			return false;
		}
		
		//Masterへ変更
		client.mOperatingMode = 1;
		client.mLibVersion = KLoPLibLatest.KLOP_LIB_VERSION;
		Client.save(context, client, true);
		KLoPLibProcessingEvent.setKLoPLibState(1);
		ProcessingEventBase.getInstance(context).setStatus(ProcessingEventBase.processState.STATUS_INITIAL);
		
		IfUtil.cancelMasterCheckAlarm(context);
		IfUtil.replaceAllClient(context, true);
		
		Log.d(TAG, "測位開始要求を発行");
		Core.getInstance().requestLocationUpdates(context);
		ProcessingEventBase.getInstance(context).setStatus(ProcessingEventBase.processState.STATUS_IDLE_MASTER);
		return true;
	}
	
	//クライアントアプリでマスターチェンジが発生し、自身がSlaveだった場合の処理
	static boolean recieveMasterChangeComplete(Context context, Intent intent){
		// Handles the notice that another client app finished a master change, returning false
		// when this app has no Client record. It first cancels the change-master timeout alarm,
		// which AlarmUtil identifies by the communicate action and the URI built here.
		Log.d(TAG, "recieveMasterChangeComplete()");
		
		Client client = Client.get(context, context.getPackageName());
		if(client == null){	//自身がクライアントアプリでない場合は何もしない
			Log.d(TAG, "自身のクライアント情報がなければ何もしない");
			return false;
		}
		
		//マスター変更タイムアウトのアラームを解除する
		String toPackage = getIntentPackageName(intent);
		Uri.Builder builder = KlopService.getUriBase("interface_request_change_master_timeout");
		builder.appendQueryParameter("libVersion", KLoPLibLatest.KLOP_LIB_VERSION);
		builder.appendQueryParameter("toPackage", toPackage);
		AlarmUtil.cancelAlarm(context, "com.lanretix.android.klop.ACTION_COMMUNICATE", builder.build());
		
		if(client.mAgreement != 0){
			//自身の許諾がONの場合
			boolean reauthentcate = Boolean.valueOf(intent.getData().getQueryParameter("re_authenticate"));
			if(reauthentcate){
				Log.d(TAG, "新許諾を取得しているのでauIDを用いたアプリ認証が必要⇒クライアントアプリに再認証要求を通知する");
				Preference.putBoolean(context, "request_update_token", true);
				// Records that a token update is pending, then reports permission state 3 for this
				// package to listeners.
				KLoPLibStateListener.getInstance(context).permissionStateChange(context.getPackageName()
						, 3);
			}else{
				Log.d(TAG, "Masterからの通知に再認証不要が設定されていたら何もしない");
			}
		}else{
			Log.d(TAG, "自身の許諾がOFFの時にはステータスを初期化しておく");
			ProcessingEventBase.getInstance(context).setStatus(ProcessingEventBase.processState.STATUS_INITIAL);
			KLoPLibProcessingEvent.setKLoPLibState(0);
		}
		
		return true;
	}
	
	//軽量版から共通ライブラリの呼出し可否
	//OSバージョンが10以上なら軽量版から共通APIが使用可能
	static boolean canUseCommonLib(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
	}
	
	private static AQIGetter sInstance;
	
	/**
	 * Creates one AQIGetter on first use and returns that same instance afterwards. Only the first
	 * call's context reaches the constructor; later contexts are only logged.
	 */
	static AQIGetter getAqiInstance(Context context){
		Log.v(TAG, "getAqiInstance() context = " + context);
		if(sInstance == null){
			Log.d(TAG, "create AQIGetter");
			sInstance = new AQIGetter(context);
		}
		
		return sInstance;
	}
	
	/**
	 * Copies a LocationData into a Location whose provider name is the data's locationMode, with a
	 * networkLocationType extra taken from LocationUtil.getLocType. Returns null for null input.
	 */
	static Location convertCommonDataToLocation(LocationData cData){
		Log.v(TAG, "convertCommonDataToLocation()");
		if(cData == null){
			Log.d(TAG, "no data");
			return null;
		}
		Log.d(TAG, "before data = " + cData);
		Location location = new Location(cData.locationMode);
		Bundle extras = new Bundle();
	    extras.putString("networkLocationType", LocationUtil.getLocType(cData.locationMode));
	    location.setExtras(extras);
	    
	    location.setAccuracy(cData.accuracy);
	    location.setSpeed(cData.speed);
	    location.setBearing(cData.bearing);
	    location.setLatitude(cData.latitude);
	    location.setLongitude(cData.longitude);
	    location.setTime(cData.time);
	    location.setAltitude(cData.altitude);
	    Log.d(TAG, "after data = " + location);
	    return location;
	}
	
	/**
	 * Adds validated extra fields to loc.mExtData, and returns without changes when loc or its map
	 * is null. Each field is stored only if its check passes, so a missing key means the data was
	 * absent or out of range. When data4g is null, the method returns right after altitude, so the
	 * LTE fields and earfcn are skipped.
	 */
	static void setExtraCommonData(
			Context context, // context
			KlopLocation loc, // location
			CellularData4G data4g,	// 4g
			AreaQualityInfo areaQualityData
	) {
		Log.v(TAG,"setExtraCommonData()");
		if (loc == null) {
			Log.d(TAG,"位置情報データが存在しない為、何もしない");
			return;
		}
		Map<String, String> mExtData = loc.mExtData;
		if (mExtData == null) {
			Log.d(TAG,"拡張のデータ枠が存在しないため、何もしない");
			return;
		}
		LocationData gpsData = null;
		// The GPS position is preferred; the network position is used only when no GPS position
		// exists.
		if(areaQualityData != null){
			if(areaQualityData.gpsLocation != null){
				gpsData = areaQualityData.gpsLocation;
			}else if(areaQualityData.networkLocation != null){
				gpsData = areaQualityData.networkLocation;
			}
		}
		try {
			// Exceptions while reading display state are caught here, so on failure only the
			// backlight key is skipped.
			DisplayManager dpm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
			if(dpm != null && dpm.getDisplays() != null){
				Display[] displays = dpm.getDisplays();
				if(displays.length > 0){
					// backlight is 1 when the first display reported is STATE_ON, and 0 otherwise.
					Display disp = displays[0];
					Log.d(TAG, "最初に見つかったディスプレイを見てON/OFFを判断する");
					if(disp.getState() == Display.STATE_ON){
						mExtData.put("backlight", String.valueOf(1));
					}else{
						mExtData.put("backlight", String.valueOf(0));
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "setExtraCommonData() Err = " + e);
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			TelephonyDisplayInfo ti = null;
			// From Android 12 (S), display info comes from a TelephonyCallback; on Android 11 it
			// comes from a PhoneStateListener. In both branches the listener is registered, get()
			// blocks up to one second for the first callback, and the listener is removed. ti
			// therefore stays null if no callback arrives in time.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				CustomTelephonyCallback telephonyCallback = new CustomTelephonyCallback();
				Util.setTelephonyCallback(context, telephonyCallback, false);
				ti = telephonyCallback.get();
				Util.setTelephonyCallback(context, telephonyCallback, true);
			} else {
				final CustomPhoneStateListener ps = new CustomPhoneStateListener();
				Util.setPhoneStateListener(context, ps, PhoneStateListener.LISTEN_DISPLAY_INFO_CHANGED);
				ti = ps.get();
				Util.setPhoneStateListener(context, ps, PhoneStateListener.LISTEN_NONE);
			}
			if(ti != null) {
				int override = ti.getOverrideNetworkType();
				String val = String.valueOf(override);
				// Stored only for values 0..999 with at most 3 characters.
				if (Util.checkLogParams(override, 0, 999L, 3)) {
					mExtData.put("start_ca_nr", val);
				}
				Log.d(TAG,"setExtraCommonData(): overrideNetworkType = " + val);
			}
			
		}
		// Roaming flag 0 is ROAMING_CHECK_JP, so LTE maps to LTE (4) rather than OVERSEAS. Only
		// results 0..99 are stored, so NO_COMM (-1) and the codes from 100 up, such as GSM (102),
		// are left out, while WiFi (2) and UNKNOWN (99) are kept.
		int[] commSystem = Util.getCommSystem(context, 0);
		int systemVal = commSystem[1];
		String system = Util.convertStr(Util.CONVERT_TYPE_NUMERIC, systemVal);
		if(Util.checkLogParams(systemVal, 0, 99, 2)) {
			mExtData.put("start_system", system);
		}
		Log.d(TAG, "setExtraCommonData(): startCommSystem = " + system);
		// The MCC must parse as an int in 200..799 or 900..999; a blank value from getSimOperator
		// skips the key.
		String[] mccmnc = Util.getSimOperator(context);
		String mccVal = mccmnc[0];
		String mcc = Util.convertStr(Util.CONVERT_TYPE_STRING, mccVal);
		if(!TextUtils.isEmpty(mccVal)) {
			try {
				if(Util.checkLogParams(mccVal, 200, 799, 10) 
						|| Util.checkLogParams(mccVal, 900, 999, 10)) {
					mExtData.put("mcc_code", mcc);
				}
			} catch (NumberFormatException nfe) {
				Log.d(TAG, "setExtraCommonData(): " + nfe);
			}
		}
		Log.d(TAG, "setExtraCommonData(): mcc = " + mcc);
		String mncVal = mccmnc[1];
		String mnc = Util.convertStr(Util.CONVERT_TYPE_STRING, mncVal);
		if(!TextUtils.isEmpty(mncVal)) {
			try {
				// The MNC is accepted in 0..999.
				if(Util.checkLogParams(mncVal, 0, 999, 10)) {
					mExtData.put("mnc_code", mnc);
				}
			} catch (NumberFormatException nfe) {
				Log.d(TAG, "setExtraCommonData(): " + nfe);
			}
		}
		Log.d(TAG, "setExtraCommonData(): mnc = " + mnc);
		String apnVal = getApn(context);
		String apn = Util.convertStr(Util.CONVERT_TYPE_STRING, apnVal);
		if(!TextUtils.isEmpty(apnVal)) {
			try {
				// The APN must fit in 30 bytes when encoded as UTF-8.
				if(Util.checkLogParams(apnVal, 30, FORMAT_UTF8)) {
					mExtData.put("apn", apn);
				}
			} catch (NumberFormatException nfe) {
				Log.d(TAG, "setExtraCommonData(): " + nfe);
			}
		}
		Log.d(TAG, "setExtraCommonData(): apn = " + apn);
		// The preferred network mode is read only up to API 30. getPreferredNetworkMode returns -1
		// when nothing is found, and that maps to LOG_NETWORK_MODE_OTHERS (99).
		if(Build.VERSION.SDK_INT <= 30) {
			final int networkMode = convertPreferredNetworkModeForLog(getPreferredNetworkMode(context));
			String networkModeStr = String.valueOf(networkMode);
			if (Util.checkLogParams(networkMode, 0, 99, 2)) {
				mExtData.put("network_mode_info", networkModeStr);
			}
			Log.d(TAG, "setExtraCommonData(): networkMode = " + networkModeStr);
		}
		
		if(areaQualityData != null && areaQualityData.cellularData5G != null){
			// Each 5G level is rounded half-up to one decimal, and its text is checked for range
			// and a length of at most 6. An ssRsrp of -95.26 gives "-95.3", which lies within
			// -140..-44, so ss_rsrp_ave is stored. ssRsrq must fall in -43..-20, and ssSinr in
			// -23.0..40.0.
			String nrRsrpStr = new BigDecimal(areaQualityData.cellularData5G.ssRsrp).setScale(
					1, RoundingMode.HALF_UP).toPlainString();
			if (Util.checkLogParams(Double.parseDouble(nrRsrpStr), nrRsrpStr, -140, -44, 6)) {
				mExtData.put("ss_rsrp_ave", nrRsrpStr);
			}
			Log.d(TAG,"setExtraCommonData(): ssRsrpAverage = " + nrRsrpStr);
			
			String nrRsrqStr = new BigDecimal(areaQualityData.cellularData5G.ssRsrq).setScale(
					1, RoundingMode.HALF_UP).toPlainString();
			if (Util.checkLogParams(Double.parseDouble(nrRsrqStr), nrRsrqStr, -43, -20, 6)) {
				mExtData.put("ss_rsrq_ave", nrRsrqStr);
			}
			Log.d(TAG,"setExtraCommonData(): ssRsrqAverage = " + nrRsrqStr);
			
			String nrSinrStr = new BigDecimal(areaQualityData.cellularData5G.ssSinr).setScale(
					1, RoundingMode.HALF_UP).toPlainString();
			if (Util.checkLogParams(Double.parseDouble(nrSinrStr), nrSinrStr, -23.0, 40.0, 6)) {
				mExtData.put("ss_sinr", nrSinrStr);
			}
			Log.d(TAG,"setExtraCommonData(): ssSinrAverage = " + nrSinrStr);
			
			String nrNciStr = String.valueOf(areaQualityData.cellularData5G.nci);
			// nci is checked against 0, the given upper bound and 11 digits, pci against 0..1007,
			// and nrarfcn only against a lower bound of 0 and 10 digits.
			if (Util.checkLogParams(areaQualityData.cellularData5G.nci, 0, 68719476735L, 11)) {
				mExtData.put("start_5g_nci", nrNciStr);
			}
			Log.d(TAG,"setExtraCommonData(): nci = " + nrNciStr);
			
			String nrPciStr = String.valueOf(areaQualityData.cellularData5G.pci);
			if (Util.checkLogParams(areaQualityData.cellularData5G.pci, 0, 1007, 4)) {
				mExtData.put("start_5g_pci", nrPciStr);
			}
			Log.d(TAG,"setExtraCommonData(): pci = " + nrPciStr);
			
			String nrNrarfcnStr = String.valueOf(areaQualityData.cellularData5G.nrarfcn);
			if (Util.checkLogParamsMin(areaQualityData.cellularData5G.nrarfcn, 0, 10)) {
				mExtData.put("start_5g_arfcn", nrNrarfcnStr);
			}
			Log.d(TAG,"setExtraCommonData(): nrarfcn = " + nrNrarfcnStr);
		} else {
			Log.d(TAG,"Commonから5G情報が取得できていない");
		}
		
		if (gpsData != null && gpsData.hasAltitude) {
			// Altitude is truncated toward zero; negative values fail the range check and are not
			// stored.
			long altitude = (long) gpsData.altitude;
			String altitudeStr = String.valueOf(altitude);
			if (checkLogParams(altitude, 0, 9999999999L, 10)) {
				mExtData.put("gps_ne_altitude", altitudeStr);
			}
			Log.d(TAG, "setExtraCommonData(): altitude = " + altitudeStr);
		}
		
		if (data4g == null) {
			Log.d(TAG,"CommonからLTE網情報が取得できていないのでスキップ");
			return;
		}
		
		// LTE values are checked only on the digit count of their absolute value, so the sign does
		// not count. An rsrp of -110 has "110", 3 digits, and is stored, while -1000 is not.
		if(String.valueOf(Math.abs(data4g.rsrp)).length() <= 3) {
			mExtData.put("rsrp", String.valueOf(data4g.rsrp));
		}
		if(String.valueOf(Math.abs(data4g.rsrq)).length() <= 2) {
			mExtData.put("rsrq", String.valueOf(data4g.rsrq));
		}
		if(String.valueOf(Math.abs(data4g.sinr)).length() <= 2) {
			mExtData.put("sinr", String.valueOf(data4g.sinr));
		}
		if(String.valueOf(Math.abs(data4g.enbId)).length() <= 7) {
			mExtData.put("enbid", String.valueOf(data4g.enbId));
		}
		if(String.valueOf(Math.abs(data4g.sectorId)).length() <= 3) {
			mExtData.put("sectorid", String.valueOf(data4g.sectorId));
		}
		if(String.valueOf(Math.abs(data4g.pci)).length() <= 3) {
			mExtData.put("pci", String.valueOf(data4g.pci));
		}
		// earfcn is stored as both start and end when it lies in 1..262143 with at most 7 digits.
		if(Util.checkLogParams(data4g.earfcn, 1, 262143, 7)) {
			mExtData.put("start_earfcn", Util.convertStr(Util.CONVERT_TYPE_NUMERIC, data4g.earfcn));
			mExtData.put("end_earfcn", Util.convertStr(Util.CONVERT_TYPE_NUMERIC, data4g.earfcn));
		}
		Log.d(TAG, "setExtraCommonData(): earfcn = " + data4g.earfcn);
		
		Log.d(TAG,"return:" + mExtData.toString());
	}
	
	/**
	 * Waits for the first onDisplayInfoChanged callback: the callback releases the latch of one,
	 * and get() blocks up to one second for it. After a timeout or an interrupt, get() returns
	 * whatever was stored, possibly null.
	 */
	static class CustomPhoneStateListener extends PhoneStateListener {
		private CountDownLatch mLatch = new CountDownLatch(1);
		private TelephonyDisplayInfo mTelephonyDisplayInfo;

		@Override
		public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
			Log.d(TAG,"onDisplayInfoChanged(): " + telephonyDisplayInfo);
			mTelephonyDisplayInfo = telephonyDisplayInfo;
			mLatch.countDown();
		}

		public TelephonyDisplayInfo get() {
			try {
				mLatch.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Log.d(TAG,"get(): exception = " + e);
			}
			return mTelephonyDisplayInfo;
		}
	}

	/**
	 * Same one-shot wait as CustomPhoneStateListener, but through the TelephonyCallback API used
	 * from Android 12.
	 */
	private static class CustomTelephonyCallback extends TelephonyCallback implements TelephonyCallback.DisplayInfoListener {
		private CountDownLatch mLatch = new CountDownLatch(1);
		private TelephonyDisplayInfo mTelephonyDisplayInfo;
		@Override
		public void onDisplayInfoChanged(TelephonyDisplayInfo telephonyDisplayInfo) {
			Log.d(TAG,"onDisplayInfoChanged(): " + telephonyDisplayInfo);
			mTelephonyDisplayInfo = telephonyDisplayInfo;
			mLatch.countDown();
		}

		public TelephonyDisplayInfo get() {
			try {
				mLatch.await(1, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Log.d(TAG,"get(): exception = " + e);
			}
			return mTelephonyDisplayInfo;
		}
	}
	
	/**
	 * Codes returned by transNetworkType and getCommSystem; GSM, UMTS and the overseas codes sit
	 * at 100 and above.
	 */
	public static final int NO_COMM = -1;
	public static final int CDMA1x = 0;
	public static final int CDMAEVDO = 1;
	public static final int WiFi = 2;
	public static final int UNKNOWN = 99;
	public static final int LTE = 4;
	public static final int NR_SA = 9;
	public static final int GSM = 102;
	public static final int UMTS = 103;
	public static final int CDMA1x_OVERSEAS = 101;
	public static final int OVERSEAS = 100;
	 
	/**
	 * Index positions in the array that getCommSystem returns.
	 */
	public static final int CHECK_COMM_SYSTEM_ROAMING = 0;
	public static final int CHECK_COMM_SYSTEM_NETWORK_TYPE = 1;
	
	/**
	 * Roaming states accepted by transNetworkType; ROAMING_CHECK_UNKNOWN overrides the network
	 * type.
	 */
	public static final int ROAMING_CHECK_JP = 0;
	public static final int ROAMING_CHECK_ROAMING = 1;
	public static final int ROAMING_CHECK_UNKNOWN = 2;
	
	private static final String MCC_JP1 = "440";
	private static final String MCC_JP2 = "441";
	private static final String COMMA = ",";
	/**
	 * Replacement rule for convertStr: commas become "." for numeric values and "_" for strings.
	 */
	private static final String CONVERT_BEFOR = COMMA;
	private static final String CONVERT_NUMERIC = ".";
	private static final String CONVERT_STRING = "_";
	public static final int CONVERT_TYPE_NONE = 0;
	public static final int CONVERT_TYPE_NUMERIC = 1;
	public static final int CONVERT_TYPE_STRING = 2;
	 
	/**
	 * Settings values read by getPreferredNetworkMode, which convertPreferredNetworkModeForLog
	 * maps to the LOG_ codes below.
	 */
	private static final int NETWORK_MODE_WCDMA_PREF = 0;
	private static final int NETWORK_MODE_LTE_GSM_WCDMA = 9;
	private static final int NETWORK_MODE_NR_LTE_GSM_WCDMA = 26;
	 
	public static final int LOG_NETWORK_MODE_WCDMA_PREF = 3;
	public static final int LOG_NETWORK_MODE_LTE_GSM_WCDMA = 1;
	public static final int LOG_NETWORK_MODE_NR_LTE_GSM_WCDMA = 2;
	public static final int LOG_NETWORK_MODE_OTHERS = 99;
	
	/**
	 * Returns a two-element array: index 0 echoes roamingFlag, and index 1 holds the code from
	 * getCommSystemConnectivityManager.
	 */
	public static int[] getCommSystem(Context context, int roamingFlag){
		Log.d(TAG,"getCommSystem()");
		
		int[] commSystem = new int[2];
		commSystem[CHECK_COMM_SYSTEM_ROAMING] = roamingFlag;
		
		commSystem[CHECK_COMM_SYSTEM_NETWORK_TYPE] = getCommSystemConnectivityManager(context, commSystem[CHECK_COMM_SYSTEM_ROAMING]);
		
		Log.d(TAG,"getCommSystem(): Roaming = " + commSystem[CHECK_COMM_SYSTEM_ROAMING] + ", CommSystem = " + commSystem[CHECK_COMM_SYSTEM_NETWORK_TYPE]);
		
		return commSystem;
	}
	
	/**
	 * Classifies the active network. Cellular is checked before Wi-Fi, so a network reporting both
	 * transports counts as cellular. With no ConnectivityManager, no active network, no
	 * capabilities, or neither transport, the result is NO_COMM.
	 */
	private static int getCommSystemConnectivityManager(Context context, int roaming) {
		int status = Util.NO_COMM;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			Network activeNetwork = cm.getActiveNetwork();
			if (activeNetwork != null) {
				NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(activeNetwork);
				if(networkCapabilities != null) {
					if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						int networkType = getDataNetworkType(context);
						status = transNetworkType(networkType, roaming);
					} else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
						status = Util.WiFi;
					}
				}
			}
		}
		
		Log.d(TAG,"getCommSystemConnectivityManager(): " + status);
		return status;
	}
	
	/**
	 * Maps a TelephonyManager network type to a code; ROAMING_CHECK_UNKNOWN gives UNKNOWN whatever
	 * the type. Otherwise CDMA, EVDO and LTE depend on roaming: NETWORK_TYPE_LTE gives LTE (4)
	 * with ROAMING_CHECK_JP and OVERSEAS (100) with ROAMING_CHECK_ROAMING. NR always gives NR_SA,
	 * and unlisted types give UNKNOWN.
	 */
	public static int transNetworkType(int networkType, int roaming) {
		Log.d(TAG,"transNetworkType(): networkType = " + networkType + ", roaming = " + roaming);
		
		int status = 0;
		
		if ( roaming == Util.ROAMING_CHECK_UNKNOWN ) {
			status = Util.UNKNOWN;
			Log.d(TAG,"transNetworkType(): ret = " + status);
		} else {
			switch(networkType){
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				status = Util.GSM;
				break;
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				if (roaming == Util.ROAMING_CHECK_JP) {
					status = Util.CDMA1x;
				} else {
					status = Util.CDMA1x_OVERSEAS;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				if (roaming == Util.ROAMING_CHECK_JP) {
					status = Util.CDMAEVDO;
				} else {
					status = Util.UNKNOWN;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_LTE:
				if ( roaming == Util.ROAMING_CHECK_JP ) {
					status = Util.LTE;
				} else {
					status = Util.OVERSEAS;
				}
				break;
			case TelephonyManager.NETWORK_TYPE_NR:
				status = Util.NR_SA;
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_HSPAP:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_UMTS:
				status = Util.UMTS;
				break;
			default: 
				status = Util.UNKNOWN;
				break;
			}
			Log.d(TAG,"transNetworkType(): ret = " + status);
		}
		return status;
	}
	
	/**
	 * Returns 0, which is NETWORK_TYPE_UNKNOWN, when READ_PHONE_STATE is not granted,
	 * TelephonyManager is missing, or the call throws; transNetworkType then yields UNKNOWN.
	 */
	public static int getDataNetworkType(Context context) {
		int networkType = 0;
		TelephonyManager tm =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		if (tm != null) {
			if (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
				try {
					networkType = tm.getDataNetworkType();
				} catch (Exception e) {
					Log.d(TAG,"getDataNetworkType(): " + e);
				}
			} else {
				Log.d(TAG,"getDataNetworkType(): READ_PHONE_STATE permission deny");
			}
		}
		
		Log.d(TAG,"getDataNetworkType(): " + networkType);
		return networkType;
	}
	
	/**
	 * Splits the SIM operator code into the MCC (first three characters) and the MNC (the rest),
	 * so "72099" gives "720" and "99". A null code, a code shorter than 3 characters, or a first
	 * digit of 0, 1 or 8 leaves both entries as "".
	 */
	public static String[] getSimOperator(Context context) {
		String mcc;
		String [] mccmnc = {"",""};
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if ( tm == null ) {
			Log.w(TAG,"getSimOperator(): TelephonyManager is null.");
		} else {
			String simOperator = tm.getSimOperator();
			if (simOperator == null) {
				Log.w(TAG,"getSimOperator(): MCC+MNC is null");
			} else {
				if ( simOperator.length() >= 3) {
					mcc = simOperator.substring(0,1);
					if ( mcc.equals("0") || mcc.equals("1") || mcc.equals("8")) {
						mccmnc[0] = "";
						mccmnc[1] = "";
					} else {
						mccmnc[0] = simOperator.substring(0,3);
						mccmnc[1] = simOperator.substring(3);
					}
				}
			}
			Log.d(TAG,"getSimOperator() MCC = " + mccmnc[0] + ", MNC = " + mccmnc[1]);
		}
		return mccmnc;
	}
	
	/**
	 * Returns the extra info of the active network when it is a mobile network, which
	 * setExtraCommonData stores under the apn key; otherwise returns null.
	 */
	public static String getActiveApn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo net = cm.getActiveNetworkInfo();
		if ( net != null ) {
			if (net.getType() == ConnectivityManager.TYPE_MOBILE) {
				String apn = net.getExtraInfo();
				Log.d(TAG,"getActiveApn(): " + apn);
				return apn;
			}
		}
		Log.d(TAG,"getActiveApn(): Active network is not mobile network.");
		return null;
	}
	
	public static String getApn(Context context) {
		String apn = getActiveApn(context);
		Log.d(TAG,"getApn(): " + apn);
		return apn;
	}
	
	/**
	 * Up to API 30, reads the Settings.Global key suffixed with the default subscription id, such
	 * as preferred_network_mode1. If that fails, it falls back to the plain key. getInt without a
	 * default throws when a key is missing, which is what drives the fallback. -1 means no value
	 * was found or the release is newer.
	 */
	public static int getPreferredNetworkMode(Context context){
		int nwkMode = -1;
		if(Build.VERSION.SDK_INT <= 30) {
			try {
				final String dualsimPreferredNetworkModeKey = "preferred_network_mode" + SubscriptionManager.getDefaultSubscriptionId();
				nwkMode = Settings.Global.getInt(context.getContentResolver(), dualsimPreferredNetworkModeKey);
			} catch (Exception e) {
				Log.d(TAG, "getPreferredNetworkMode(): Fallback to get mode without subscription ID.");
				try {
					nwkMode = Settings.Global.getInt(context.getContentResolver(), "preferred_network_mode");
				} catch (Exception e1) {
					Log.d(TAG, "getPreferredNetworkMode(): No settings found.");
				}
			}
		}
		Log.d(TAG, "getPreferredNetworkMode(): " + nwkMode);
		return nwkMode;
	}
	
	/**
	 * Accepts param only inside [minRange, maxRange] and with a decimal form no longer than
	 * buffSize. The minus sign counts, so -5 has length 2.
	 */
	static boolean checkLogParams(long param, long minRange, long maxRange, long buffSize) {
		if(param < minRange || param > maxRange) {
			Log.d(TAG, "checkLogParams(): Out of range.");
			return false;
		}
		int len = Long.toString(param).length();
		if(len > buffSize) {
			Log.d(TAG, "checkLogParams(): Over digit count.");
			return false;
		}
		return true;
	}
	
	/**
	 * The range is checked on the numeric value and the length on the already formatted text
	 * param1, so the caller must pass the same value in both forms.
	 */
	static boolean checkLogParams(double param, String param1, long minRange, long maxRange, long buffSize) {
		if(param < minRange || param > maxRange) {
			Log.d(TAG, "checkLogParams(): Out of range.");
			return false;
		}
		if(param1.length() > buffSize) {
			Log.d(TAG, "checkLogParams(): Over digit count.");
			return false;
		}
		return true;
	}
	
	/**
	 * Same as the previous overload but with double bounds, used for ranges such as -23.0..40.0.
	 */
	static boolean checkLogParams(double param, String param1, double minRange, double maxRange, long buffSize) {
		if(param < minRange || param > maxRange) {
			Log.d(TAG, "checkLogParams(): Out of range.");
			return false;
		}
		if(param1.length() > buffSize) {
			Log.d(TAG, "checkLogParams(): Over digit count.");
			return false;
		}
		return true;
	}
	
	/**
	 * Parses param as an int, so empty or non-numeric text fails. The length counts the original
	 * characters, so "007" passes a 3-digit limit as 7 would, but "0007" does not.
	 */
	public static boolean checkLogParams(String param, int minRange, int maxRange, int buffSize) {
		if(TextUtils.isEmpty(param)) {
			Log.d(TAG, "checkLogParams(): The check parameter is empty.");
			return false;
		}
		int paramInt = 0;
		try {
			paramInt = Integer.parseInt(param);
		} catch (NumberFormatException e) {
			Log.d(TAG, "checkLogParams(): " + e);
			return false;
		}
		if(paramInt < minRange || paramInt > maxRange) {
			Log.d(TAG, "checkLogParams(): Out of range.");
			return false;
		}
		int len = param.length();
		if(len > buffSize) {
			Log.d(TAG, "checkLogParams(): Over digit count.");
			return false;
		}
		return true;
	}
	
	/**
	 * Like checkLogParams but with only a lower bound; the upper limit comes from the digit count
	 * alone.
	 */
	static boolean checkLogParamsMin(long value, long minRange, long buffSize) {
		if(value < minRange) {
			Log.d(TAG, "checkLogParamsMin(): Out of range.");
			return false;
		}
		int len = Long.toString(value).length();
		if(len > buffSize) {
			Log.d(TAG, "checkLogParamsMin(): Over digit count.");
			return false;
		}
		return true;
	}
	
	/**
	 * Measures the encoded byte length in the named charset, so a multi-byte character counts more
	 * than once against buffSize; null or "" fails.
	 */
	public static boolean checkLogParams(String param, int buffSize, String code) {
		if (param == null || param.equals("")) {
			Log.d(TAG, "checkLogParams(): The check parameter is empty.");
			return false;
		}
		try {
			byte[] codeArrey = param.getBytes(code);
			if (codeArrey.length > buffSize) {
				Log.d(TAG, "checkLogParams(): Over digit count.");
				return false;
			}
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "checkLogParams(): " + e);
		}
		return true;
	}
	
	public static String convertStr(int type, int param) {
		// ロケールを固定して数値を文字列化する
		String paramStr = String.format(Locale.JAPAN, "%s", String.valueOf(param));
		return convertStr(type, paramStr);
	}
	
	/**
	 * Returns "" for empty input or an unknown type. replaceAll takes a regex, but "," has no
	 * special meaning there, so each comma is replaced literally: "1,5" becomes "1.5" for numeric
	 * and "1_5" for string.
	 */
	public static String convertStr(int type, String param) {
		if (TextUtils.isEmpty(param)) {
			return "";
		}
		
		if (type == CONVERT_TYPE_NONE) {
			return param;
		}
		
		if (type == CONVERT_TYPE_NUMERIC) {	
			return param.replaceAll(CONVERT_BEFOR, CONVERT_NUMERIC);
		}
		
		if(type == CONVERT_TYPE_STRING) {
			return param.replaceAll(CONVERT_BEFOR, CONVERT_STRING);
		}
		
		return "";
	}
	
	/**
	 * WCDMA preferred (0) maps to 3, LTE/GSM/WCDMA (9) to 1, and NR/LTE/GSM/WCDMA (26) to 2; every
	 * other value, including -1, maps to 99.
	 */
	public static int convertPreferredNetworkModeForLog(int networkMode) {
		int result;

		switch (networkMode) {
		case NETWORK_MODE_WCDMA_PREF:
			result = LOG_NETWORK_MODE_WCDMA_PREF;
			break;
		case NETWORK_MODE_LTE_GSM_WCDMA:
			result = LOG_NETWORK_MODE_LTE_GSM_WCDMA;
			break;
		case NETWORK_MODE_NR_LTE_GSM_WCDMA:
			result = LOG_NETWORK_MODE_NR_LTE_GSM_WCDMA;
			break;
		default:
			result = LOG_NETWORK_MODE_OTHERS;
			break;
		}
		
		Log.d(TAG,"convertPreferredNetworkModeForLog(): " + networkMode + " -> " + result);
		return result;
	}
	
	/**
	 * Calls TelephonyManager.listen with the given event mask; LISTEN_NONE stops the listener.
	 * Exceptions are logged and dropped.
	 */
	public static void setPhoneStateListener(Context context, PhoneStateListener phoneStateListener, int events) {
		Log.d(TAG,"setPhoneStateListener()");
		Log.d(TAG,"setPhoneStateListener(): events = " + events);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm == null) {
			Log.d(TAG,"setPhoneStateListener(): TelephonyManager is null");
			return;
		}
		
		try {
			tm.listen(phoneStateListener,events);	
		} catch (Exception e) {
			Log.w(TAG,"setPhoneStateListener(): " + e);
		}
	}
	
	/**
	 * Registers the callback on a new cached thread pool when unregisterFlag is false, and
	 * unregisters it when true. Callers pair the two calls, as setExtraCommonData does. Failures
	 * are logged and dropped.
	 */
	public static void setTelephonyCallback(Context context, TelephonyCallback telephonyCallback, boolean unregisterFlag) {
		Log.d(TAG,"setTelephonyCallback()");
		Log.d(TAG,"setTelephonyCallback(): unregisterFlag = " + unregisterFlag);
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		
		if (tm == null) {
			Log.d(TAG,"setTelephonyCallback(): TelephonyManager is null");
			return;
		}
		
		try {
			if (!unregisterFlag) {
				tm.registerTelephonyCallback(Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory()), telephonyCallback);
			} else {
				tm.unregisterTelephonyCallback(telephonyCallback);
			}
		} catch (Exception e) {
			Log.w(TAG,"setTelephonyCallback(): " + e);
		}
	}
}
