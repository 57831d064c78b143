/*
 * Tells whether the installed KLoP package is older than version code 22045, returning false when
 * that package is missing or disabled.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class KLoPUtil {

	/** ログタグ */
	private static final String LOG_TAG = "KLoPUtil";

	/**
	 * KlopのAPKが古くなっていないかを判断する。
	 * 
	 * @param context 本処理を呼び出すモジュール側のコンテキスト
	 * @return KLoPのAPKが古いバージョンの場合はtrueを、それ以外の場合はfalseを返す。
	 */
	public static boolean isKlopAppUpdate(Context context) {
		Log.d(LOG_TAG, "isKlopAppUpdate()");
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
					"com.lanretix.android.klop", 0);

			Log.d(LOG_TAG, " KLOPアプリの情報が取得出来たらインストールされていると判断する");

			if(! packageInfo.applicationInfo.enabled) {// アプリの無効化チェック
				Log.d(LOG_TAG, "KLOPアプリが無効化されているときにはfalseを返す ");
				return false;
			}

			// The long version code is narrowed to int before the comparison, so 22044 returns
			// true, while 22045 or higher falls through to false.
			int appVer = (int) packageInfo.getLongVersionCode();
			Log.d(LOG_TAG, "KLOPアプリのバージョン:" + appVer + " \t判定基準のアプリバージョン:22045");

			if(appVer < 22045) {// versionCodeが低ければ
				Log.d(LOG_TAG, "KLoPアプリが既定のバージョンより古いので、更新が必要");
				return true;
			}

		} catch (PackageManager.NameNotFoundException e) {
			Log.d(LOG_TAG, "KLOPアプリのパッケージ情報が取得できなかった時にはfalseを返す ");
		}
		return false;
	}
}
