/*
 * Bridges a host module framework to the KLoP library: init stores the context, creates one
 * KLoPLib and sets up the receiver. Most other methods then read or write the preference keys
 * agreement_klop2, au_id_token, external_app_id and klop_type before adding, deleting or
 * refreshing the library's permission. The user agreement, a stored token or hashed external app
 * id, and a permission state of 0 together gate registration. That is why setUserAgreement,
 * setAuIdToken, setExternalAppId and noticeApplicationLaunched each retry addPermission when they
 * find the conditions met. IfUtil.isExternal chooses between dropping the permission and deleting
 * only the KLoP token.
 */
package com.lanretix.android.klop;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.klop2.module.ModuleIFBase;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class KLoPModuleInterface extends ModuleIFBase {
	/** ログタグ */
	private static final String LOG_TAG = "KLoPModuleInterface";

	/** 外部アプリIDの最小バイト数 */
	private static final int EXTERNAL_APP_ID_MIN = 16;

	/** 外部アプリIDの最大バイト数 */
	private static final int EXTERNAL_APP_ID_MAX = 256;

	/** ベースとなるコンテキスト */
	private Context mContext = null;

	/** KLoPLibクラス */
	private KLoPLib mKLopLib = null;

	/**
	 * KLoPインターフェース共通ライブラリを初期化する。<br>
	 * 
	 * @param ctx
	 *            ベースとなるコンテキスト
	 * @param bOpt
	 *            不使用
	 * @param notification
	 *            不使用
	 */
	@Override
	public void init(Context ctx, boolean bOpt, Notification notification) {
		Log.d(LOG_TAG, "init");
		mContext = ctx;
		
		// KLoPライブラリの初期化
		if(mKLopLib == null) {
			// Created only on the first init, so later init calls update mContext but keep the
			// KLoPLib built from the first context.
			mKLopLib = new KLoPLib(ctx);
		}
		
		// BroadCastReceiverの初期化
		Receiver.init(ctx);
	}

	/**
	 * ユーザー同意状態を取得する。<br>
	 * KLoPライブラリの利用許諾状態から判定し、同意ありの場合は同意状態を保存する。<br>
	 * 
	 * @return ユーザー同意状態<br>
	 *         YES : 同意あり<br>
	 *         NO : 同意なし
	 */
	@Override
	public boolean getUserAgreement() {
		Log.d(LOG_TAG, "getUserAgreement");
		if(mContext == null) {
			Log.d(LOG_TAG, "getUserAgreement() mContext = null");
			return false;
		}
		
		// 利用許諾状態が未許諾以外であれば同意ありとして保存する
		boolean iSPermitted = (mKLopLib.getPermissionState() != 0);
		Log.d(LOG_TAG, "iSPermitted：" + iSPermitted);
		// A nonzero permission state is copied into agreement_klop2, but a zero state never clears
		// it, so a stored agreement lasts until setUserAgreement(false).
		if(iSPermitted) {
			Preference.putBoolean(mContext, "agreement_klop2", true);
		} 
		return iSPermitted;
	}

	/**
	 * ユーザー同意状態を登録する。<br>
	 * 
	 * @param iSAgree
	 *            ユーザー同意状態<br>
	 *            YES : 同意あり<br>
	 *            NO : 同意なし
	 * @return 共通処理からの戻り値<br>
	 *         BL_NORMAL(0) ：正常終了<br>
	 *         BL_NOBACKUP(3) ：コンテキスト未設定
	 */
	@Override
	public int setUserAgreement(boolean iSAgree) {
		Log.d(LOG_TAG, "setUserAgreementStatus(): " + iSAgree);
		if(mContext == null) {
			Log.d(LOG_TAG, "setForegroundServiceStatus() mContext = null");
			return 3;
		}
		
		// 変更前の同意状態を保存しておく
		boolean wasAgreed = Preference.getBoolean(mContext, "agreement_klop2");
		
		// ユーザー同意状態を変更する
		Preference.putBoolean(mContext, "agreement_klop2", iSAgree);
		
		if(iSAgree) {
			// auIDトークン（通常KLoPの場合）または外部アプリIDが存在し、
			// まだ利用許諾されていなければKLoPライブラリ側で許諾を登録する
			String token = Preference.getString(mContext, "au_id_token");
			String externalAppId = Preference.getString(mContext, "external_app_id");
			// Registration needs either a token on a non-external device or any stored external
			// app id, and runs only while the library reports state 0. An external device with an
			// empty external_app_id does nothing here even if a token exists. When only the
			// external id qualifies, addPermission receives an empty token.
			if( ( (! IfUtil.isExternal(mContext) && ! token.isEmpty() ) || ! externalAppId.isEmpty() )
					&&
				( mKLopLib.getPermissionState() == 0 )
				) {
				mKLopLib.addPermission( token );
			}
		} else {
			// ユーザー同意が取り消されたのでKLoPライブラリ側での許諾を取り消す
			mKLopLib.deletePermission();
			
			// 同意ありから同意なしに変わるときだけトークンを削除する
			if(wasAgreed) {
				// wasAgreed was read before the preference was overwritten, so the token is
				// deleted only on a true-to-false change, while the permission is deleted on every
				// false call.
				mKLopLib.deleteToken();
			}
		}
		
		return 0;
	}

	/**
	 * auIDトークンを設定して永続領域に保存する。<br>
	 * 同意済みであれば、KLoPライブラリへの利用許諾の登録またはトークンの更新を行う。<br>
	 * トークンが空のときはトークン削除とみなして、動作を停止する。<br>
	 * @param token
	 *            auIDトークン
	 * @return 共通処理からの戻り値<br>
	 *         BL_NORMAL(0) ：正常終了<br>
	 *         BL_NOBACKUP(3) ：失敗
	 */
	@Override
	public int setAuIdToken(String token) {
		Log.d(LOG_TAG, "setAuIdToken()");
		// A null or empty token is treated as a removal: the removal work runs, au_id_token is
		// left unchanged and 3 is returned.
		if(token == null || token.isEmpty()) {
			Log.d(LOG_TAG, "auIDトークンが空文字");
			if(! IfUtil.isExternal(mContext)) {
				// 通常KLoPの場合は利用許諾を削除する
				mKLopLib.deletePermission();
			} else {
				// 外部KLoPの場合は利用許諾を維持したままKLoPトークンのみ削除する
				Log.d(LOG_TAG, "外部KLoPなので停止しない");
				Log.d(LOG_TAG, "KLoPトークン削除");
				Client.deleteKlopToken(mContext);
			}
			return 3;
		}
		// 前回のトークン情報を取得
		String oldToken = Preference.getString(mContext, "au_id_token");
		Preference.putString(mContext, "au_id_token", token);
		
		// KLoPタイプが設定されていない場合は通常KLoPとして保存
		if(Preference.getInt( mContext, "klop_type", 0 ) == 0 ) {
			// Only an unset type (0) is changed, so a device already marked 2 by setExternalAppId
			// stays external after a token arrives.
			Preference.putInt(mContext, "klop_type", 1);
			Log.d(LOG_TAG, "KLoPType = 1");
			DebugIntent.sendDebugMessageBroadcast(mContext, "通常KLoPに設定");
		}
		
		// ユーザーが同意していない場合は以降は処理しない
		if(! Preference.getBoolean(mContext, "agreement_klop2")) {
			Log.d(LOG_TAG, "同意を貰ってない場合は動かない");
			return 0;
		}

		// The token is already stored above, so if this call returns early without agreement, a
		// later setUserAgreement(true) or noticeApplicationLaunched can still register with it.
		int permissionState = mKLopLib.getPermissionState();
		int result;
		if(permissionState == 0) {
			// 未許諾の場合、通常KLoPのみ利用許諾を登録する
			if(! IfUtil.isExternal(mContext)) {
				result = mKLopLib.addPermission(token);
			} else {
				Log.d(LOG_TAG, "外部KLoPなので開始しない");
				result = 0;
			}
		} else {
			// 許諾済みの場合、トークンが変わっていればトークンを更新する
			if((permissionState != 1 && permissionState != 3) || token.equals(oldToken)) {
				// Returns 3 when the state is neither 1 nor 3, or when the token is unchanged.
				// State 1 with the same token as before gives 3 without calling updateToken, while
				// state 3 with a new token updates it and returns 0.
				return 3;
			}
			mKLopLib.updateToken(token);
			result = 0;
		}
		// Only addPermission can set result to 1, and that value maps to the failure code 3.
		if(result == 1) {
			return 3;
		}
		return 0;
	}

	/**
	 * auIDトークンを削除して永続領域を更新する。<br>
	 * 通常KLoPの場合は利用許諾を削除し、外部KLoPの場合はKLoPトークンを削除する。<br>
	 * 
	 * @return 共通処理からの戻り値<br>
	 *         BL_NORMAL(0) ：正常終了<br>
	 *         BL_NOBACKUP(3) ：利用許諾の削除に失敗
	 */
	@Override
	public int clearAuIdToken() {
		Log.d(LOG_TAG, "clearAuIdToken()");
		
		// status stays 0 on external devices, so this method can fail only through
		// deletePermission on non-external ones.
		int status = 0;
		if(! IfUtil.isExternal(mContext)) {
			// 通常KLoPの場合は利用許諾を削除する
			status = mKLopLib.deletePermission();
		} else {
			// KLoPトークン削除
			Log.d(LOG_TAG, "外部KLoPなので停止しない");
			Log.d(LOG_TAG, "KLoPトークン削除");
			Client.deleteKlopToken(mContext);
		}
		// Cleared in both branches, even when deletePermission reported failure.
		Preference.putString(mContext, "au_id_token", "");

		return (status == 1) ? 3 : 0;
	}

	/**
	 * フォアグラウンドサービスの状態を設定し、サービスを開始または停止する。<br>
	 * 
	 * @param status
	 *            true：開始、false：停止
	 * @return 共通処理からの戻り値<br>
	 *         BL_NORMAL(0) ：正常終了<br>
	 *         BL_NOBACKUP(3) ：未許諾またはサービス起動失敗
	 */
	@Override
	public int setForegroundServiceStatus(boolean status) {
		Log.d(LOG_TAG, "setForegroundServiceStatus() ：" + status);
		if(mContext == null) {
			Log.d(LOG_TAG, "setForegroundServiceStatus() mContext = null");
			return 3;
		}

		// The flag is passed to KLoPLib before the permission check, so it is set even when the
		// method then returns 3 for state 0.
		KLoPLib.setForegroundServiceState(status);

		// KLoP共通ライブラリを呼び出して利用許諾状態を取得
		if(mKLopLib.getPermissionState() == 0) {
			// 利用許諾状態が未許諾の場合、サービスの起動を行わない
			Log.d(LOG_TAG, "未許諾のためサービス処理は行わない");
			return 3;
		}

		// FGサービスの開始or停止を実施
		Intent serviceIntent = new Intent(mContext, KlopService.class);
		if(status) {
			try {
				// FGサービスを開始する。
				serviceIntent.setAction("com.lanretix.android.klop.ACTION_NOTIFY_FOREGROUND_SERVICE_STATUS");
				// startService throws IllegalStateException when the app is not allowed to start a
				// background service; that case is reported as 3.
				mContext.startService(serviceIntent);
			} catch (IllegalStateException e) {
				Log.d(LOG_TAG, "サービス起動失敗");
				return 3;
			}
		} else {
			// FGサービスを停止する。
			mContext.stopService(serviceIntent);
			// The stop path catches nothing and reports 0 after broadcasting service state 0.
			DebugIntent.sendServiceStateBroadcast(mContext, 0);
		}

		return 0;
	}

	/**
	 * アプリ起動時に呼び出す。<br>
	 * 未許諾の場合は条件を満たせば利用許諾を登録し、
	 * 許諾済みで位置測位が必要な場合はKLoPサービスを起動する。
	 * 
	 * @return 正常終了の場合は0、失敗の場合は3を返す。
	 */
	@Override
	public int noticeApplicationLaunched() {
		Log.d(LOG_TAG, "noticeApplicationLaunched()");
		if(mContext == null) {
			Log.d(LOG_TAG, "noticeApplicationLaunched() mContext = null");
			return 3;
		}
		
		// KLoP共通ライブラリを呼び出して利用許諾状態を取得
		if(mKLopLib.getPermissionState() == 0) {
			// With no permission yet, a launch only retries registration when the user agreed and
			// a non-external token or an external id is stored. It never starts the service in
			// that case and returns 0 whether or not registration ran.
			if (Preference.getBoolean(mContext, "agreement_klop2")) {
				String   token = Preference.getString(mContext, "au_id_token");
				String   externalAppId = Preference.getString(mContext, "external_app_id");
				// 許諾登録に必要な情報が存在しなければ何もしない
				if ((IfUtil.isExternal(mContext) || token.isEmpty()) && externalAppId.isEmpty()) {
					return 0;
				}
				mKLopLib.addPermission( token );
			}
			return 0;
		}
		
		// FGサービスの制限により位置測位が行われていない場合はサービスを起動する
		if (Preference.getBoolean(mContext, "need_get_location_app_launched")) {
			Log.d(LOG_TAG, "FGサービスの制限にかかってるので位置測位実施");
			Intent serviceIntent = new Intent(mContext, KlopService.class);
			serviceIntent.setAction("com.lanretix.android.klop.ACTION_START_TRACKING");
			// The finally block clears need_get_location_app_launched whether startService
			// succeeds or throws, so each time the flag is set it triggers at most one start
			// attempt.
			try {
				mContext.startService(serviceIntent);
			} catch (IllegalStateException e) {
				Log.d(LOG_TAG, "サービス起動失敗");
				return 3;
			} finally {
				Preference.putBoolean(mContext, "need_get_location_app_launched", false);
			}
		}

		return 0;
	}

	/**
	 * 位置情報モジュールの情報を取得する。<br>
	 * @return モジュール名・パッケージ名・バージョン・ユーザー同意状態
	 */
	@Override
	public String getModuleInfo() {
		// getUserAgreement can write agreement_klop2 as a side effect of building this string;
		// before init the text reads "before init." instead.
		return "KLoP, com.lanretix.android.klop, 02.20.47b, "
				+ (mContext != null ? "agreement = " + getUserAgreement()
						: "agreement = before init.");
	}

	/**
	 * ファミリーポリシーを保存する。<br>
	 * 
	 * @param familyId
	 *            ファミリーポリシー。<br>
	 */
	@Override
	public int setFamilyPolicy(int familyId) {
		Log.d(LOG_TAG, "setFamilyPolicy() type = " + familyId);

		if(mContext == null) {
			Log.d(LOG_TAG, "setFamilyPolicy() mContext = null");
			return 3;
		}

		// デバッグI/F
		DebugIntent.sendFamilyPolicyBroadcast(mContext, familyId);

		// ファミリーポリシー保存
		boolean iSExecuted = Preference.putInt(mContext, "family_policy", familyId);
		// Returns 3 when Preference.putInt reports it did not save; the debug broadcast has
		// already been sent by then.
		if(!iSExecuted) {
			Log.d(LOG_TAG, "setFamilyPolicy() ファミリーポリシー保存失敗");
			return 3;
		}

		return 0;
	}

	/**
	 * 外部アプリIDを登録する。<br>
	 * アプリIDのSHA-256ハッシュを永続領域に記録する。<br>
	 * バイト長が16≦N≦256ではない場合、記録せず「パラメータ値が不正」を返す。<br>
	 * 
	 * @param appId
	 *            外部アプリID<br>
	 * @return 共通処理からの戻り値<br>
	 *         BL_NORMAL(0) ：正常終了<br>
	 *         BL_ENOPARAM(1) ：パラメータ値が不正<br>
	 *         BL_SETNG(3) ：通常KLoPに設定済み、またはハッシュ計算に失敗
	 */
	@Override
	public int setExternalAppId(String appId) {
		Log.d(LOG_TAG, "setExternalAppId() appId = " + appId);
		try {
			if(appId == null) {
				Log.d(LOG_TAG, "setExternalAppId() appId = null");
				return 1;
			}

			// Length is counted in bytes of the default charset, not in characters. Under UTF-8,
			// six three-byte characters give 18 bytes and pass, while 15 ASCII characters are
			// rejected with 1.
			int byteLength = appId.getBytes().length;

			// 外部アプリIDの長さが16バイト以上、256バイト以下ではない場合、エラーとする
			if(byteLength < EXTERNAL_APP_ID_MIN || byteLength > EXTERNAL_APP_ID_MAX) {
				Log.d(LOG_TAG, "setExternalAppId() sizeErr = " + byteLength);
				return 1;
			}

			int type = Preference.getInt(mContext, "klop_type", 0);
			// A device already marked 1 by setAuIdToken cannot switch to external, and nothing is
			// hashed or stored.
			if(type == 1) {
				DebugIntent.sendDebugMessageBroadcast(mContext, "通常KLoPに設定済み");
				Log.d(LOG_TAG, "通常KLoPに設定済み");
				return 3;
			}

			// アプリIDのSHA-256ハッシュを計算する
			MessageDigest digestMgr = MessageDigest.getInstance("SHA-256");
			byte[] sha256Bytes = digestMgr.digest(appId.getBytes());

			// Only the hex dump of the digest is stored, never the id itself; the other methods
			// only test external_app_id for emptiness.
			String sha256Hex = ConvertUtil.hexDump(sha256Bytes);
			Preference.putString(mContext, "external_app_id", sha256Hex);
			Log.d(LOG_TAG, "setExternalAppId() sha256Bytes =" + sha256Hex);

			// KLoPType登録処理
			if(type == 0) {
				// The PH2 check runs only on the first switch from type 0. When it holds, the
				// library is rebuilt after klop_type has become 2.
				boolean iS_INSTALLED_PH2 = PackageManagerUtil.isLunchPH2(mContext);
				
				Preference.putInt(mContext, "klop_type", 2);
				Log.d(LOG_TAG, "KLoPType = 2");
				DebugIntent.sendDebugMessageBroadcast(mContext, "外部KLoPに設定");
				
				// PH2の場合はKLoPライブラリを作り直す
				if(iS_INSTALLED_PH2) {
					mKLopLib = new KLoPLib(mContext);
				}

			}
			
			// 同意済みで未許諾であれば利用許諾を登録する
			if(!Preference.getBoolean(mContext, "agreement_klop2")) {
				Log.d(LOG_TAG, "同意を貰ってない場合は動かない");
				return 0;
			}
			String   token = Preference.getString(mContext, "au_id_token");
			// The stored token is passed here and may be empty on an external device.
			if(mKLopLib.getPermissionState() == 0) {
				mKLopLib.addPermission( token );
			}
		
		} catch (NoSuchAlgorithmException e) {
			Log.d(LOG_TAG, "setExternalAppId() Err = " + e);
			return 3;
		}

		return 0;
	}

	/**
	 * 外部アプリIDを削除して永続領域を更新する。<br>
	 * 外部KLoPの場合は利用許諾を削除する。<br>
	 * 
	 * @return 共通処理からの戻り値<br>
	 *         BL_NORMAL(0) ：正常終了<br>
	 *         BL_SETNG(3) ：利用許諾の削除に失敗
	 */
	@Override
	public int clearExternalAppId() {
		Log.d(LOG_TAG, "clearExternalAppId()");
		int status = 0;
		// The permission is dropped only on external devices. external_app_id is cleared either
		// way, and a failed delete (1) still clears it but returns 3.
		if(IfUtil.isExternal(mContext)) {
			status = mKLopLib.deletePermission();
		} else {
			Log.d(LOG_TAG, "通常KLoPなので停止しない");
		}
		Preference.putString(mContext, "external_app_id", "");
		if (status == 1) {
			return 3;
		}
		return 0;
	}
}
