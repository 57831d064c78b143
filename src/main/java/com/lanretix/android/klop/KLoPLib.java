/*
 * Public entry point of the KLoP library. The constructor deletes received auID token data and
 * registers the debug receiver. It then picks one implementation: KLoPLibLatest when
 * PackageManagerUtil.isLunchPH2 reports true, otherwise KLoPLibProcessingEvent. Every public API
 * method forwards to that one object in mKlop and adds start and end log lines, which render codes
 * through resultCode and statusCode. The foreground-service and refresh-token flags are static, so
 * every instance in the process shares them.
 */
package com.lanretix.android.klop;

import android.content.Context;

/**
 * KLoPライブラリ制御APIクラス(Lib自動判別対応)
 */
public class KLoPLib implements KLoPLibIf{
    /**
     * Holds the same string as KLoPLibLatest.KLOP_APP, and being package-private it is visible
     * only inside this package.
     */
    static final String AUTHORITY = "com.lanretix.android.klop";

    private static final String TAG = "KLoPLib";
    /**
     * Typed as KLoPLibLatest so that either implementation fits, which means
     * KLoPLibProcessingEvent, assigned below, must be a KLoPLibLatest subtype.
     */
    private KLoPLibLatest mKlop;
    private Context mContext;

    // auID認証時要求状態
    /** 未認証 */
    public static final int KLOPLIB_STATUS_DISPERMITTED = 0;
    /** 認証済(有効) */
    public static final int KLOPLIB_STATUS_PERMITTED = 1;
    /** 再認証要求状態(KLoP Libのバージョンアップ等) */
    public static final int KLOPLIB_STATUS_REAGREEMENT = 2;
    /** アップデートトークン状態 */
    public static final int KLOPLIB_STATUS_UPDATE_TOKEN = 3;

    /**
     * KLoP Lib認証状態変化監視リスナーIF
     **/
	public interface permissionStateListener{
        /**
         * 認証状態が変化した際に呼ばれます。（getPermissionState()の値）
         * @param state 	認証状態
         *                 <pre>
         *                      KLOPLIB_STATUS_DISPERMITTED、KLOPLIB_STATUS_PERMITTED、KLOPLIB_STATUS_REAGREEMENT
         *                 </pre>
         */
        void onChanged(int state);
    }

    // 現在地情報
    /**
     * 現在地情報取得戻り値クラス
     */
	public static class LocationData{
        /** 緯度 */
        public double latitude;
        /** 経度 */
        public double longitude;
        /** 測位精度 */
        public float accuracy;
        /** 時刻(ミリ秒 UTC start from January 1, 1970 00:00:00) */
        public long time;

        @Override
        public String toString(){
            // The epoch-millisecond time goes through ConvertUtil.getTime instead of being printed
            // as a raw long.
            return "LocationData[" + latitude + " " + longitude + " " + accuracy + " " + ConvertUtil.getTime(time) + "]";
        }
    }

    /**
     * 取得都道府県&都道府県配下の市区町村 戻り値クラス
     */
    public static class CityCodeData {
        /**
         * Starts at 0, the value of RESULT_SUCCESS, so an object whose Status is never set prints
         * as RESULT_SUCCESS.
         */
        public int Status = 0;//エラーコード
        /**
         * Stays null until filled in, and toString then prints the word null.
         */
        public String CityCode = null;//都道府県コード&市区町村コード

        @Override
        public String toString() {
            // Status is rendered through resultCode, so codes without a case there print as
            // "Unknown result code: n".
            return "CityCodeData[" + KLoPLib.resultCode(Status) + " " + CityCode + "]";
        }

    }

    // リターンコード
    /** 正常終了 */
    public static final int RESULT_SUCCESS = 0;
    /** 共通エラー */
    public static final int RESULT_GENERAL_ERROR = 1;
    /** エラー */
    public static final int RESULT_ERROR = -1;
    /** 位置情報送信ネットワークエラー */
    public static final int RESULT_NETWORK_ERROR = 102;
    /** ストレージフルエラー */
    public static final int RESULT_STORAGE_FULL_ERROR = 103;
    /** 契約未確認エラー */
    public static final int RESULT_MDN_PERMISSION_ERROR = 104;
    /** 権限許諾エラー */
    public static final int RESULT_APP_PERMISSION_ERROR = 105;
    /** 送信サイズ超過エラー */
    public static final int RESULT_SIZE_OVERFLOW_ERROR = 106;
    /** パラメータエラー */
    public static final int RESULT_PARAMETER_ERROR = 107;
    /** 位置情報未データエラー */
    public static final int RESULT_UNREGISTERED_ID = 108;
    /** データセーバーエラー */
    public static final int RESULT_DATASAVER_ERROR = 109;

    /** auIDトークン(AST)エラー */
    public static final int RESULT_AU_ID_ERROR     = 201;
    /** 有効期限切れエラー */
    public static final int RESULT_EXPIRATION_ERROR = 202;
    /** ASTバージョンエラー */
    public static final int RESULT_AST_VERSION_ERROR = 203;
    /** KLoP Lib使用可能機種以外による呼び出し	Unsupported model ID */
    public static final int RESULT_UNSUPPORTED_MODEL = 204;


    /**
     * Both flags are static, so they are process-wide and reached only through the static
     * accessors at the end of the class; refresh-token access starts true and the
     * foreground-service state starts false.
     */
    private static boolean mForegroundServiceState = false;
    private static boolean mCanAccessRefreshTokenState = true;

    /**
     * KLoPライブラリ制御APIクラスのコンストラクタ
     *
     * @param context Context(アプリケーションのcontext)
     */
    public KLoPLib(Context context) {
        // Token data is cleared and the debug receiver registered before the implementation is
        // built, so the implementation's constructor already runs against the cleared data.
        Log.i(TAG, "KLoPLib() S");
        // コンテキストを保存
        mContext = context;

        // auIDトークン受信データを削除
        Util.deleteSlaveData(mContext);

        // デバッグ入力時にブロードキャストを受信する場合、ライブラリタイプがDebugのときのみレシーバーを登録する
        Util.registerDebugReceiver(mContext);

        // The branch runs once per instance, and every later call on this object goes to the same
        // implementation.
        if(PackageManagerUtil.isLunchPH2(context)){
            Log.d(TAG, "KLoPLib() S: Start in PH2" );
            // The KLoPLibLatest constructor may itself call deletePermission when
            // Util.isReAgreementCheck asks for re-agreement.
            mKlop = new KLoPLibLatest(context);
        } else {
            Log.d(TAG, "KLoPLib() S: Start in PH1" );
            mKlop = new KLoPLibProcessingEvent(context);
        }

        Log.i(TAG, "KLoPLib() E");
    }

    /**
     * 本ライブラリの利用許諾処理を行います。本メソッドの呼び出しにより、KLoPアプリの認証が実行されます。
     * 認証の状況は{@link KLoPLibIf#getPermissionState()}の戻り値で判断することができます。
     * 認証完了までに数分程度かかる場合があります。
     * @param auIDToken String auIDトークン(KLoPサーバーから取得してください)
     * @return int リターンコード(RESULT_SUCCESS以外は認証が失敗しているので、KLoP機能は使用できません)
     * <pre>
     *     詳細は{@link KLoPLib} を参照
     * 　　RESULT_SUCCESS  			          正常終了(リクエスト受付)
     * 　　RESULT_GENERAL_ERROR    	        共通エラー
     *      RESULT_NETWORK_ERROR             位置情報送信ネットワークエラー
     *      RESULT_STORAGE_FULL_ERROR        ストレージ容量不足エラー
     *      RESULT_PARAMETER_ERROR           パラメータ不正(空文字以外でやってください)
     *      RESULT_MDN_PERMISSION_ERROR      契約未確認エラー
     *      RESULT_APP_PERMISSION_ERROR      権限許諾エラー(許諾がされていない)
     *      RESULT_DATASAVER_ERROR           データセーバーエラー(Android Only)
     * </pre>
     */
    @Override
    public int addPermission(String auIDToken) {
        Log.i(TAG, "addPermission() for auID S");

        // The implementation's code is returned unchanged; this wrapper only adds logging.
        int result = mKlop.addPermission(auIDToken);

        Log.i(TAG, "addPermission() for auID E return=" + resultCode(result));
        return result;
    }

    /**
     * auIDトークンを更新します。auIDトークンの有効期限が近づいた場合や、Libからstatusの変更を受け取った際に本メソッドを使用して下さい。
     *
     * @param auIDToken String auIDトークン（KLoPサーバーから取得してください）
     */
    @Override
    public void updateToken(String auIDToken){
        // No result comes back, so a silent no-op in the implementation, for example while the
        // KLoP app is disabled or the state is DISPERMITTED, is invisible to the caller.
        mKlop.updateToken(auIDToken);
    }

    /**
     * 利用許諾を削除します。<br>
     * 本メソッドを呼び出すと、未利用許諾の状態になります。
     */
    @Override
    public int deletePermission() {
        Log.i(TAG, "deletePermission() S");
        int result = mKlop.deletePermission();
        Log.i(TAG, "deletePermission() E return=" + resultCode(result));
        return result;
    }

    /**
     * auIDトークンのみを削除します。
     */
    public void deleteToken() {
        Log.i(TAG, "deleteToken() S");
        // Goes to Core.deleteToken and leaves the stored agreement as it is, unlike
        // deletePermission.
        mKlop.deleteToken();
        Log.i(TAG, "deleteToken() E");
    }

    /**
     * 最新の1件の位置情報を取得します。
     * 以下のいずれかの条件の時、nullを返却します。
     * <pre>
     * 		1.KLoP機能の利用許諾がされていない
     *  	2.位置情報の取得に失敗している
     * </pre>
     *
     * @return LocationData 最新の位置情報
     */
    @Override
    public LocationData getLastLocation() {
        Log.i(TAG, "getLastLocation() S");
        // Can be null, for example when the KLoP app is disabled or no history row exists, and the
        // log line below then prints null.
        LocationData lastLocation = mKlop.getLastLocation();
        Log.i(TAG, "getLastLocation() E return=");
        Log.i(TAG, "  " + lastLocation);
        return lastLocation;
    }

    /**
     * API利用者向けの許諾状態を取得します。
     *
     * @return int 利用許諾状態
     * <pre>
     * 　　KLOPLIB_STATUS_DISPERMITTED 未認証
     * 　　KLOPLIB_STATUS_PERMITTED 認証済(有効)
     * 　　KLOPLIB_STATUS_REAGREEMENT 再認証要求状態(KLoP Libのバージョンアップ等)
     *     KLOPLIB_STATUS_UPDATE_TOKEN アップデートトークン状態
     * </pre>
     *
     */
    @Override
    public int getPermissionState() {
        Log.i(TAG, "getPermissionState() S");

        // Computing the state also has side effects in the implementation: it broadcasts the state
        // and may set or clear the request_update_token preference.
        int result = mKlop.getPermissionState();

        Log.i(TAG, "getPermissionState() E return=" + statusCode(result));
        return result;
    }

    /**
     * アプリがフォアグランドで実行されたことを通知します。
     */
    @Override
    public void notifyOnAppForegrounded(){
        Log.i(TAG, "notifyOnAppForegrounded() S");
        // KLoPLibLatest only logs here, so anything beyond that depends on which implementation
        // was chosen.
        mKlop.notifyOnAppForegrounded();
        Log.i(TAG, "notifyOnAppForegrounded() E");
    }

    /**
     * リターンコードを文字列に変換して返します。
     *
     * @param code int Lib内で使用されるリターンコード
     * @return String 文字列
     */
    static String resultCode(int code) {
        // Only eight codes have names here. Any other code falls through, for example
        // resultCode(107) returns "Unknown result code: 107" and resultCode(-1) returns "Unknown
        // result code: -1".
        switch (code) {
            case RESULT_SUCCESS:
                return "RESULT_SUCCESS";
            case RESULT_GENERAL_ERROR:
                return "RESULT_GENERAL_ERROR";
            case RESULT_NETWORK_ERROR:
                return "RESULT_NETWORK_ERROR";
            case RESULT_STORAGE_FULL_ERROR:
                return "RESULT_STORAGE_FULL_ERROR";
            case RESULT_MDN_PERMISSION_ERROR:
                return "RESULT_MDN_PERMISSION_ERROR";
            case RESULT_APP_PERMISSION_ERROR:
                return "RESULT_APP_PERMISSION_ERROR";
            case RESULT_SIZE_OVERFLOW_ERROR:
                return "RESULT_SIZE_OVERFLOW_ERROR";
            case RESULT_DATASAVER_ERROR:
                return "RESULT_DATASAVER_ERROR";
        }

        return "Unknown result code: " + code;
    }

    /**
     * ライブラリ状態定数値を文字列に変換して返します。
     *
     * @param code int 状態定数値
     * @return String 文字列
     */
    static String statusCode(int code) {
        // All four public states are named. Any other value falls through, for example
        // statusCode(5) returns "Unknown status code: 5".
        switch (code) {
            case KLOPLIB_STATUS_DISPERMITTED:
                return "KLOPLIB_STATUS_DISPERMITTED";
            case KLOPLIB_STATUS_PERMITTED:
                return "KLOPLIB_STATUS_PERMITTED";
            case KLOPLIB_STATUS_REAGREEMENT:
                return "KLOPLIB_STATUS_REAGREEMENT";
            case KLOPLIB_STATUS_UPDATE_TOKEN:
                return "KLOPLIB_STATUS_UPDATE_TOKEN";
        }

        return "Unknown status code: " + code;
    }

    // Debug
    private String getMasterSlaveStatus() {
        // These private debug helpers forward to the implementation or to Log and add no logic of
        // their own.
        return mKlop.getMasterSlaveStatus();
    }

    private void dispClientDbStatus(String providerPackage) {
        mKlop.dispClientDbStatus(providerPackage);
    }

    private void dumpConstants() {
        Log.dumpConstants();
    }

    /**
     * @param canAccess access permission
     */
    static void setCanAccessRefreshTokenState(boolean canAccess) {
        // The static field is written, so the new value applies to every KLoPLib instance and to
        // any caller in the package.
        Log.d(TAG, "setCanAccessRefreshKLoPState:" + canAccess);
        mCanAccessRefreshTokenState = canAccess;
    }

    /**
     * @return access permission status
     */
    static boolean getCanAccessRefreshTokenState() {
        return mCanAccessRefreshTokenState;
    }

    /**
     * @param canAccess foreground service status
     */
    static void setForegroundServiceState(boolean canAccess) {
        // Despite the parameter name, the value stored is the foreground service state read by
        // getForegroundServiceState.
        Log.d(TAG, "setForegroundServiceState:" + canAccess);
        mForegroundServiceState = canAccess;
    }

    /**
     * @return foreground service status
     */
    static boolean getForegroundServiceState() {
        return mForegroundServiceState;
    }
}
