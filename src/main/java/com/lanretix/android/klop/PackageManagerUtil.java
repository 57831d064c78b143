/*
 * Static helpers that ask the Context's PackageManager about packages: which package made the
 * current Binder call, whether a package is installed or enabled, whether a content provider
 * exists for an authority, which packages hold a permission, and version and ApplicationInfo
 * details. Each method fetches the PackageManager afresh, and the methods share no state. A
 * NameNotFoundException is turned into false, an empty string or null rather than thrown.
 * isLunchPH2 and isNewKlop look up one fixed package name and decide from its system flag, the SDK
 * level or its version code.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;

import java.util.List;

/**
 * パッケージマネージャー
 */
public class PackageManagerUtil {
	private static final String TAG = "PackageManagerUtil";
	
	/**
	 * 呼び出し元パッケージの取得
	 * @param context
	 * @return
	 */
	static String getCallerPackage(Context context){
		// Binder.getCallingUid gives the uid behind the incoming IPC, or this process's own uid
		// outside one; uid 0 yields null without a package lookup.
		final int callerUid = Binder.getCallingUid();
		if(callerUid == 0) return null;
	
		String[] callerPkgNames = context.getPackageManager().getPackagesForUid(callerUid);
		if(callerPkgNames == null || callerPkgNames.length == 0) return null;
		
		// Several packages can share one uid; only the first entry of the array is returned.
		return callerPkgNames[0];
	}
	
	
	/**
	 * 該当のパッケージがインストールされているかの確認
	 * @param context
	 * @param packageName パッケージ名
	 * @return true: パッケージがインストール済み/ false:上記以外
	 */
    static boolean isInstalled(Context context, String packageName){
    	if(packageName == null){
    		Log.d(TAG, "isInstalled() packageName == null");
    		return false;
    	}
		// Installation is shown only by getPackageInfo returning without NameNotFoundException;
		// the returned info itself is never read.
		boolean ret = false;
		final PackageManager pm =  context.getPackageManager();
		try{	
			@SuppressWarnings("unused")
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			ret = true;	
		}catch(NameNotFoundException e){
		}		
		Log.v(TAG, "isInstalled() return="+ret);
		return ret;
	}
    
    /**
     * 該当のパッケージが有効化されているかの確認
     * @param context
     * @param packageName パッケージ名
     * @return true: パッケージ 有効状態/ false:上記以外
     */
    static boolean isEnabledApp(Context context, String packageName) {
    	if(packageName == null){
    		Log.d(TAG, "isEnabledApp() packageName == null");
    		return false;
    	}
    	
    	boolean isEnabled = false;
    	final PackageManager pm =  context.getPackageManager();
    	try {
    		// A package that is not found leaves isEnabled false, so it gives the same answer as
    		// one that is installed but disabled.
    		isEnabled = (pm.getApplicationInfo(packageName,0)).enabled;
    	} catch(NameNotFoundException e) {
    	}
    	Log.v(TAG, "isEnabledApp() return="+isEnabled);
    	return isEnabled;
    }
    
    
    /**
     * KLOPアプリにての確認
     * @param context
     * @param packageName パッケージ名
     * @return true: KLOPを利用可能/ false:KLOPを利用不可
     */
    static boolean isExistProvider(Context context, String packageName) {
    	PackageManager pm =  context.getPackageManager();
    	// The package name becomes an authority through KlopProvider.getAuthority, and the result
    	// is true only if some installed provider is registered under that authority.
    	String authority = KlopProvider.getAuthority(packageName);	
    	boolean ret = (pm.resolveContentProvider(authority, 0) != null);
    	
    	Log.v(TAG, "isExsistProvider() return="+ret);
    	return ret;
    }
    
    /**
     * URIのプロバイダ存在確認
     * @param context
     * @param uri 確認するプロバイダのURI
     * @return true: KLOPを利用可能/ false:KLOPが利用不可
     */
    static boolean isExistProvider(Context context, Uri uri) {
    	PackageManager pm =  context.getPackageManager();
    	String authority = uri.getAuthority();
    	// A Uri with no authority part cannot name a provider, so false is returned before the
    	// PackageManager is asked.
    	if(authority == null){
    		Log.d(TAG, "isExistProvider() authority = null");
    		Log.v(TAG, "isExsistProvider() return=false");
    		return false;
    	}
    	
    	boolean ret = (pm.resolveContentProvider(authority, 0) != null);
    	
    	Log.v(TAG, "isExsistProvider() return="+ret);       
    	return ret;
    }
    
    /**
     * 権限を持っているアプリの抽出(API19以上向け）
     * @param context
     * @param permission
     * @param flags 取得するアプリの条件
     * @return
     */
	public static List<PackageInfo> getPackagesHoldingPermissions(Context context, String permission, int flags) {
		Log.v(TAG, "getPackagesHoldingPermissions()");

		List<PackageInfo> ret = null;
		final PackageManager pm = context.getPackageManager();
		// API19以上処理
		Log.d(TAG, "API19以上向けのpermission確認方法");
		// The single permission is wrapped in a one-element array, and flags pass straight through
		// to choose which fields each PackageInfo carries; no SDK-level branch is made.
		ret = pm.getPackagesHoldingPermissions(new String[] { permission },
		flags);

		return ret;
	}
	
	
    /**
     * アプリのバージョンを取得
     * @param context
     * @param packageName パッケージ名
     * @return パッケージ名に一致するアプリのバージョン取得　エラーの場合は""
     */
    static String getApplicationVersionName(Context context, String packageName){
		Log.d(TAG, "getApplicationVersionName()");
		String ret;
		PackageManager pm =  context.getPackageManager();
		try{	
			// A package found without a versionName gives null, while an unknown package gives an
			// empty string.
			ret = pm.getPackageInfo(packageName, 0).versionName;	
		}catch(NameNotFoundException e){
			return "";
		}
		Log.d(TAG, "getApplicationVersionName() ret = "+ret);
		return ret;
    }
    
    
    /**
     * KLoPAppが配置型PH2向けか否かの判定
     * @param context
     * @return true:配置型PH2向け　false:上記以外
     */
    static boolean isLunchPH2(Context context){
    	Log.d(TAG, "isLunchPH2() start");
    	// A build that IfUtil.isExternal reports as external returns false without any package
    	// lookup.
    	if(IfUtil.isExternal(context)){
    		Log.d(TAG, "isLunchPH2() end: external app.");
    		return false;
    	} else {
    		try {
    			PackageManager pm = context.getPackageManager();
    			ApplicationInfo ai =pm.getApplicationInfo("com.lanretix.android.klop", 0);
    			// The SDK level decides only for an app in the system image: a preinstalled app on
    			// API 29 gives true, and on API 30 it gives false. Any exception falls through to
    			// false.
    			if( (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0 ){
    				Log.d(TAG, "isLunchPH2(): KLoP App is Pre-Installed App.");
    				boolean result = Build.VERSION.SDK_INT <= 29;
    				Log.d(TAG, "isLunchPH2() end: Result("+result+")");
    				return result;
    			}
    		} catch (Exception e) { Log.d(TAG, "isLunchPH2(): Err = "+e); }
    	}
        Log.d(TAG, "isLunchPH2() end: KLoP App is not Pre-Installed App, or an exception has occurred."); 
    	return false;
     }
    /**
     * 該当のパッケージのアプリケーション情報を取得
     * @param context
     * @param packageName パッケージ名
     * @return アプリケーション情報 存在しない場合はnull
     */
    static ApplicationInfo getApplicationInfo(Context context, String packageName){
		Log.v(TAG, "getPackageInfo() "+packageName);
		ApplicationInfo ret = null;
		final PackageManager pm =  context.getPackageManager();
		try{	
			ret = pm.getApplicationInfo(packageName, 0);	
		}catch(NameNotFoundException e){
			Log.d(TAG, packageName+" does not exists.");
		}		
		return ret;
	}
    
    /**
     * KLOPが新しいKLOPか否かを返す
     * @param context　コンテクスト
     * @return 新しいKLOP:true  新しいKLOPでない:false
     */
    public static boolean isNewKlop(Context context){
    	Log.d(TAG, "isNewKlop()");
    	final PackageManager pm =  context.getPackageManager();
    	PackageInfo packageInfo;
    	try {
			packageInfo = pm.getPackageInfo("com.lanretix.android.klop", 0);
			
			//KLOPアプリが無効化されているときには初期認証は実施出来ないのでfalse返却
			if (!packageInfo.applicationInfo.enabled){
				Log.d(TAG, "KLOPアプリが無効化されているときには初期認証は実施出来ないのでfalse返却");
				return false;
			}
			
			// The cast keeps the low 32 bits of the long version code.
			int versionCode = (int) packageInfo.getLongVersionCode();
			String newKlopCode = "22";
			
			// KLOPアプリ22から始まるバージョンのため新KLoPApp true
			if(Integer.parseInt(String.valueOf(versionCode).substring(0,2)) == Integer.parseInt(newKlopCode)){
				Log.d(TAG, "KLOPアプリ22から始まるバージョンのため新KLoPApp ");
				return true;
			}
		} catch (NameNotFoundException e) {
			Log.d(TAG, "KLOPアプリのパッケージ情報が取得できなかった時はfalseを返す ");
		}
    	return false;
    	
    }
}
