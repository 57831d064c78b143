/*
 * Runs one location fix at a time, through the fused location provider or, when
 * Util.canUseCommonLib() allows it, through an area-quality-info getter, and reports the outcome
 * to a static PositioningListener. gpsUpdates and networkUpdates share one start path: store
 * context and listener, refuse when a request is already active or Play services are unavailable,
 * check the location permission, request updates at high or balanced priority, arm a 30-second
 * timeout on a private HandlerThread and take a partial wake lock. The first accepted result or
 * the timeout calls removeListener and then callback. A non-null mFusedLocationProviderClient is
 * the in-progress flag, tested under the instance lock on both the main-looper and timer-thread
 * paths.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.SystemClock;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.lanretix.android.klop2.common.areaqualityinfo.AQIGetter;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.util.HashMap;

/**
 * 測位クラス。<br>
 */
class Positioning {
    private static final String TAG = "Positioning";
    /**
     * Static, so it is shared by every instance; finish sets it to null, after which callbacks
     * pass a null context.
     */
    private static Context mContext = null;
    /**
     * Non-null means a request is active: prepare creates it, and removeListener and finish set it
     * to null.
     */
    private FusedLocationProviderClient mFusedLocationProviderClient = null;
    /**
     * True while a balanced (network) request awaits its first result; it turns on the jump filter
     * and selects which area-quality location is used.
     */
    private boolean isPriorityBalance = false;
    private HandlerThread mTimerHandlerThread;
    private Handler mTimerHandler;
    /**
     * Maps a timer name to the Runnable posted for it, so cancelTimer can remove it by name.
     */
    private HashMap<String, Runnable> mTimers = new HashMap<>();
    /**
     * Last accepted fix; onLocationChangedNet compares new network fixes against it.
     */
    private Location mLatest;

    /**
     * Reset to zero at each start and incremented for every non-null result, including ones later
     * ignored.
     */
    private int mUpdateCount = 0;

    /**
     * Static like mContext, so the listener last set by any instance is the one notified.
     */
    private static PositioningListener mListener = null;

    /** 測位結果：正常取得 */
    static final int RESULT_SUCCESS = 0;
    /** 測位結果：エラー */
    static final int RESULT_ERROR = 1;
    /** 測位結果：測位タイムアウト */
    static final int RESULT_TIMEOUT = 4;

    /** GPS測位時間制限[秒] */
    private static final int TIME_GPS_TIMEOUT = 30;
    /** 測位時間制限：NET測位[秒] */
    private static final int TIME_NET_TIMEOUT = 30;
    /** 測定間隔[ミリ秒] */
    private static final int LOCATION_INTERVAL = 10000;

    private static final byte[] mValue1 = new byte[]
            {(byte) 0xfd, (byte) 0xcc, (byte) 0xa9, (byte) 0x1c, (byte) 0x42, (byte) 0x7d, (byte) 0x80, (byte) 0xea, (byte) 0xf9, (byte) 0xa6, (byte) 0x61, (byte) 0xa8, (byte) 0xb3, (byte) 0x3d, (byte) 0xc2, (byte) 0x40};

    /**
     * PowerManager.WakeLockオブジェクトを保持<br>
     * getWakeLockPositioning()の初回呼び出し時に生成するので、初期値はnull。
     */
    private static WakeLock sLockPositioning = null;
    private static final String WALE_LOCK_TAG_POSITIONING = "klop-positioning"; // ロック時のTAGは定数扱い

    static String getValue2() {
        return "location";
    }
    /**
     * Passes getValue2() and mValue1 to Util.decrypt and returns its result; any failure
     * propagates to the caller.
     */
    static String getLocationProvider() throws Exception {
        return Util.decrypt(getValue2(), mValue1);
    }
    /**
     * コンストラクタ。<br>
     */
    public Positioning() {
        // Each instance starts its own timer thread; if creation fails mTimerHandler stays null,
        // and setTimer and cancelTimer then skip the handler.
        try{
            if(mTimerHandlerThread == null){
                mTimerHandlerThread = new HandlerThread("PositioningTimeout");
            }
            // The thread must be running before getLooper can supply its looper for the Handler.
            mTimerHandlerThread.start();

            if(mTimerHandler == null){
                mTimerHandler = new Handler(mTimerHandlerThread.getLooper());
            }
        }catch (Exception e){
            Log.e(TAG, "Create handler failed.");
        }
    }

    /**
     * コンテキストを返す。<br>
     *
     * @return mContext
     */
    private static Context getApplicationContext() {
        return mContext;
    }

    /**
     * コンテキストを設定する。<br>
     *
     * @param ac コンテクスト
     */
    private void setContext(Context ac) {
        Log.v(TAG, "setContext()");
        // Stores the application context, not the caller's, in the static field.
        mContext = ac.getApplicationContext();
    }

    /**
     * ファイナライズ。<br>
     * Handlerの終了処理を行う。
     */
    @Override
    protected void finalize() throws Throwable  {
        Log.v( TAG, "finalize()");
        // Quitting the thread's looper drops any timeouts still pending.
        mTimerHandler = null;
        if(mTimerHandlerThread != null){
            mTimerHandlerThread.quit();
            mTimerHandlerThread = null;
        }
        super.finalize();
    }

    /**
     * 測位状態変化通知のコールバッククラスを設定する。<br>
     *
     * @param listener コールバッククラス
     */
    private void setListener(PositioningListener listener) {
        Log.v(TAG, "setListener()");
        mListener = listener;
    }

    /**
     * Returns null when the context is null, e.g. after finish has cleared mContext.
     */
    private static WakeLock getWakeLockPositioning(Context context) {
        if (context == null) {
            Log.d(TAG, "Contextが" + "NULL");
            return null;
        }

        // Created once and shared by all instances.
        if (sLockPositioning == null) {
            Log.d(TAG, "測位用WakeLockインスタンスが未取得なので取得する");
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            sLockPositioning = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WALE_LOCK_TAG_POSITIONING);
        }

        return sLockPositioning;
    }
    // Timer--------------------------------------------------------
    /**
     * タイマーを設定する。<br>
     * 指定時間経過するとmHandlerよりアクティビティへメッセージ通知する。<br>
     *
     * @param timeSec 経過時間
     * @param timer タイマー名称
     */
    private Runnable setTimer(int timeSec, String timer) {
        // The delay uses uptimeMillis to match postAtTime, e.g. 30 seconds becomes now plus 30000
        // ms of uptime.
        Log.d(TAG, "setTimer() trigger=" + timer + " delaySec=" + timeSec);
        RunnableTimer rb = new RunnableTimer(timer);

        // Mapに追加・更新
        mTimers.put(timer, rb);

        // 実行予約登録＋実行
        long when = SystemClock.uptimeMillis() + (timeSec * 1000);
        if(mTimerHandler != null){
            mTimerHandler.postAtTime(rb, when);
        }

        return rb;
    }

    /**
     * タイマー動作をキャンセルする。<br>
     *
     * @param timer : タイマー名称
     */
    private void cancelTimer(String timer) {
        Log.v(TAG, "cancelTimer() trigger=" + timer);

        Runnable rb = mTimers.get(timer);
        if(mTimerHandler != null){
            mTimerHandler.removeCallbacks(rb);
        }

        // Mapから消去
        mTimers.remove(timer);
    }

    /**
     * Carries the timer name to timerAction when the handler runs it on the timer thread.
     */
    private class RunnableTimer implements Runnable {
        private Object param;

        RunnableTimer(Object param) {
            this.param = param;
        }

        @Override
        public void run() {
            Log.d(TAG, "run");
            timerAction((String) param);
        }
    }

    /**
     * タイマーを実行します。<br>
     *
     * @param trigger : タイマー名称
     */
    private void timerAction(String trigger) {
        Log.d(TAG, "timerAction trigger=" + trigger );
        if(trigger == null){
            Log.d(TAG, "trigger == null");
        } else if (trigger.equals("GPSTimeOut")) {
            // GPS測位タイムアウト
            ctrlGpsTimeOut();
        } else if (trigger.equals("NetTimeOut")) {
            // NET測位タイムアウト
            ctrlNetTimeOut();
        }
        // The wake lock is released after any timer fires, even for a null or unrecognised name.
        Util.setWakeLock(getWakeLockPositioning(getApplicationContext()), false, WALE_LOCK_TAG_POSITIONING);
    }
    // Callback------------------------------------------------------------------
    /**
     * 結果通知
     *
     * @param result 測位結果
     * @param locType 位置情報の種別
     * @param klopLoc 位置情報
     */
    static void callback(int result, String locType, KlopLocation klopLoc) {
        // Static, so it reaches whatever listener was last set; it does nothing once finish has
        // cleared the listener.
        Log.v(TAG, "callback()");
        if(mListener == null){
            Log.d(TAG, "DB用のリスナが登録されていない");
            return;
        }

        mListener.onLocationChanged(getApplicationContext(),
                result,
                locType,
                klopLoc);
    }
    /**
     * GPS測位タイムアウトへの対策実装。<br>
     * 測位中の時に行う。<br>
     */
    private synchronized void ctrlGpsTimeOut() {
        Log.v(TAG, "ctrlGpsTimeOut() GPS測位タイムアウト");
        // Synchronized with the result callbacks, so when a fix has already ended positioning the
        // timeout reports nothing.
        if (!isPositioning()) {
            Log.d(TAG, "測位中ではない");
            return;
        }

        removeListener();

        // A timeout is reported with a null location and the GPS provider as its type.
        callback(Positioning.RESULT_TIMEOUT, LocationManager.GPS_PROVIDER, null);
    }

    /**
     * ネットワーク測位タイムアウトへの対策実装。<br>
     * 測位中の時に行う。<br>
     */
    private synchronized void ctrlNetTimeOut() {
        Log.v(TAG, "ctrlNetTimeOut() NET測位タイムアウト");
        if (!isPositioning()) {
            Log.d(TAG, "測位中ではない");
            return;
        }

        removeListener();

        // Network timeouts are reported with the type string "wifi".
        callback(Positioning.RESULT_TIMEOUT, "wifi", null);
    }

    //////////////////////////////////////////////////////////////
    // 測位系//////////////////////////////////////
    //////////////////////////////////////////////////////////////
    boolean gpsUpdates(Context ac, PositioningListener listener) {
        // Returns true only when a request was issued and the timeout armed.
        Log.v(TAG, "gpsUpdates()");
        setContext(ac);
        setListener(listener);

        // 測位に入る
        if (mFusedLocationProviderClient != null) {
            // 2重に測位要求しない
            Log.v(TAG, "2重に測位要求しない");
            return false;
        }
        // Google Play開発者サービスが利用可能かを調査

        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ac);

        if (result != ConnectionResult.SUCCESS) {
            Log.v(TAG, "GMS未対応端末のため測位は行わない");
            // Without Play services no timer or wake lock is set up; Util.judgeUpdateTokenForRlf
            // is called instead.
            Util.judgeUpdateTokenForRlf(mContext);
            return false;
        }

        // タイマー系
        cancelTimer("GPSSatelliteCheck");
        // Clears timeouts left from an earlier run before a new one is armed.
        cancelTimer("GPSTimeOut");
        cancelTimer("NetTimeOut");

        // 許可状態の確認
        boolean isPerLoc = PermissionUtil.isLocatPermissionState(ac);
        if (!isPerLoc) {
            // 測位を終了させる
            finish();
            return false;
        }

        mUpdateCount = 0;
        // 測位開始
        Log.i(TAG, "requestLocationUpdates() GPS");
        // False means the first high-accuracy fix is accepted without the jump filter.
        isPriorityBalance = false;

        requestLocationUpdates(LocationRequest.PRIORITY_HIGH_ACCURACY);

        // If no fix arrives within 30 seconds, ctrlGpsTimeOut ends positioning and reports
        // RESULT_TIMEOUT.
        setTimer(TIME_GPS_TIMEOUT, "GPSTimeOut");
        // Taken after the request is issued; released by timerAction, by either result callback,
        // or by finish.
        Util.setWakeLock(getWakeLockPositioning(getApplicationContext()), true, WALE_LOCK_TAG_POSITIONING);

        return true;
    }

    boolean networkUpdates(Context ac, PositioningListener listener) {
        Log.v(TAG, "networkUpdates():");
        setContext(ac);
        setListener(listener);

        // 測位に入る
        if (mFusedLocationProviderClient != null) {
            // 2重に測位要求しない
            Log.v(TAG, "2重に測位要求しない");
            return false;
        }
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(ac);

        if (result != ConnectionResult.SUCCESS) {
            Log.v(TAG, "GMS未対応端末のため測位は行わない");
            Util.judgeUpdateTokenForRlf(mContext);
            return false;
        }

        // 許可状態の確認
        boolean isPerLoc = PermissionUtil.isLocatPermissionState(ac);
        if (!isPerLoc) {
            // 許可がない場合は測位に入らない
            Log.d(TAG, "測位が無効");
            // 測位を終了させる
            finish();
            return false;
        }

        // The WiFi state is only logged; it does not change the request.
        if (MoveCheckWifi.getWifiState(getApplicationContext()) != WifiManager.WIFI_STATE_ENABLED) {
            // 念のため
            Log.v(TAG, "WiFiがOFFなのでcellの位置情報しか取れないはず");
        }

        mUpdateCount = 0;
        // 測位開始
        Log.i(TAG, "requestLocationUpdates() NET");
        // Marks this request so its first fix goes through onLocationChangedNet before it is
        // accepted.
        isPriorityBalance = true;
        requestLocationUpdates(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        setTimer(TIME_NET_TIMEOUT, "NetTimeOut");
        Util.setWakeLock(getWakeLockPositioning(getApplicationContext()), true, WALE_LOCK_TAG_POSITIONING);

        return true;
    }

    @SuppressWarnings("MissingPermission")
    private void requestLocationUpdates(int type) {
        Log.d(TAG, "requestLocationUpdates：type = " + type);

        prepare();
        // prepare has already created the client, so isPositioning is true on this path too, but
        // results arrive through mAqiGetterCallback, not mLocationCallback.
        if(Util.canUseCommonLib()){
            // 共通ライブラリ経由で取得する（High精度：20、それ以外：24）
            int requestFlag = type == LocationRequest.PRIORITY_HIGH_ACCURACY ? 20 : 24;
            Log.d(TAG, "requestAreaQualityInfo：requestFlag = " + requestFlag);
            Util.getAqiInstance(getApplicationContext()).requestAreaQualityInfo(requestFlag, mAqiGetterCallback);
            return;
        }
        LocationRequest.Builder builder = new LocationRequest.Builder(LOCATION_INTERVAL);
        // 精度
        builder.setPriority(type);

        LocationRequest mLocationRequest = builder.build();

        Log.d(TAG, "requestLocationUpdates");
        // Results are delivered on the main looper while timeouts run on the timer thread, which
        // is why both sides synchronize on this instance.
        mFusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.getMainLooper());
    }

    /**
     * 測位を終了する。<br>
     */
    private void removeListener() {
        Log.v(TAG, "removeListener()");
        // Makes the method safe to call repeatedly; the second call returns here.
        if (mFusedLocationProviderClient == null) {
            Log.d(TAG, "測位停止済みなのでキャンセルしない");
            return;
        }
        // タイマーキャンセル
        cancelTimer("GPSTimeOut");
        cancelTimer("NetTimeOut");

        try{
            // A failure is only logged; the client is still cleared below, ending positioning.
            mFusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
        }catch (Exception e){
            Log.d(TAG, "removeListener() Err = " + e);
        }
        mFusedLocationProviderClient = null;
    }

    /**
     * 各service取得まとめ<br>
     */
    private void prepare() {
        Log.v(TAG, "prepare()");
        if(mFusedLocationProviderClient == null){
            Log.d(TAG, "FusedLocationProviderClientインスタンス取得");
            mFusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(mContext);
        }
    }

    /**
     * 測位を停止する。<br>
     */
    void stop() {
        Log.v(TAG, "stop()");
        // A result or timeout may already have ended positioning, in which case finish is not run.
        if (!isPositioning()) {
            Log.d(TAG, "測位停止済みなので何もしない");
            return;
        }
        removeListener();
        // 共通化させる為、終わる処理を共通に処理する
        finish();
    }

    /**
     * 測位を終了する。<br>
     */
    private void finish() {
        Log.v(TAG, "finish()");
        // Clears static state shared by every instance and releases the wake lock.
        Util.setWakeLock(getWakeLockPositioning(getApplicationContext()), false, WALE_LOCK_TAG_POSITIONING);
        mFusedLocationProviderClient = null;
        mListener = null;
        mContext = null;
    }

    /**
     * 測位中か？
     *
     * @return 測位起動中はtrue
     */
    boolean isPositioning() {
        boolean ret;
        ret = mFusedLocationProviderClient != null;
        Log.v(TAG,"isPositioning() return=" + ret);
        return ret;
    }

    private LocationCallback mLocationCallback = new LocationCallback(){

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            // Only the most recent location in the batch is used.
            Location location = locationResult.getLastLocation();

            if (location == null) {
                Log.d(TAG, "onLocationResult() location = null");
                return;
            }

            String locType = LocationUtil.getLocType(location);
            location.dump(new Log(TAG, 5), "onLocationChanged() ");

            // Counted before the in-progress check, so results that are ignored still raise the
            // count.
            mUpdateCount++;

            // Only one of a result and a timeout can pass this check, because each calls
            // removeListener while holding the same lock.
            synchronized (Positioning.this) {
                if (!isPositioning()) {
                    // 無視
                    Log.d(TAG, "2発目以降は無視");
                    return;
                }

                if(isPriorityBalance){
                    // Cleared before filtering, so only the first balanced fix is filtered; if it
                    // is rejected, positioning stays active and the next fix is accepted without
                    // the filter.
                    isPriorityBalance = false;
                    // netの処理に入る前に異常値フィルタ
                    if (!onLocationChangedNet(location)) {
                        Log.d(TAG, "測位結果に問題があるので無視");
                        return;
                    }
                }

                // 測位を終了させる
                removeListener();
            }
            // Runs after the lock is released; mContext is still set here because removeListener
            // does not clear it.
            LocationUtil.loggingLocation(mLatest, location, null);
            mLatest = location;

            callback(RESULT_SUCCESS, locType, new KlopLocation(mContext, location));
            Util.setWakeLock(getWakeLockPositioning(getApplicationContext()), false, WALE_LOCK_TAG_POSITIONING);
        }
    };

    private AQIGetter.AQICallback mAqiGetterCallback = new AQIGetter.AQICallback() {
        @Override
        public void callback(AreaQualityInfo areaQualityInfo) {
            Log.v(TAG, "AQICallback callback");

            Location location;
            // Uses the balanced-priority location for a network request and the high-accuracy one
            // otherwise.
            if(isPriorityBalance){
                location = Util.convertCommonDataToLocation(areaQualityInfo.gmsLocationBalance);
                Log.d(TAG, "Balanceの返却値を採用");
            } else {
                location = Util.convertCommonDataToLocation(areaQualityInfo.gmsLocationHigh);
                Log.d(TAG, "Highの返却値を採用");
            }

            // A missing location leaves positioning active, so the timeout can still end it.
            if (location == null) {
                Log.d(TAG, "変換後の位置情報が無い為、何もしない");
                return;
            }

            String locType = LocationUtil.getLocType(location);
            location.dump(new Log(TAG, 5), "AQICallback() fused ");

            mUpdateCount++;

            synchronized (Positioning.this) {
                if (!isPositioning()) {
                    // 無視
                    Log.d(TAG, "2発目以降は無視");
                    return;
                }

                if(isPriorityBalance){
                    isPriorityBalance = false;
                    // netの処理に入る前に異常値フィルタ
                    if (!onLocationChangedNet(location)) {
                        Log.d(TAG, "測位結果に問題があるので無視");
                        return;
                    }
                }

                // 測位を終了させる
                removeListener();
            }
            LocationUtil.loggingLocation(mLatest, location, null);
            mLatest = location;
            KlopLocation klopLocation = new KlopLocation(mContext, location);
            // Attaches the 4G cellular data and the full area-quality info to the location before
            // it is reported.
            Util.setExtraCommonData(mContext, klopLocation, areaQualityInfo.cellularData4G, areaQualityInfo);

            Positioning.callback(RESULT_SUCCESS, locType, klopLocation);
            Util.setWakeLock(getWakeLockPositioning(getApplicationContext()), false, WALE_LOCK_TAG_POSITIONING);
        }
    };

    /**
     * GPS測位後の続き処理。<br>
     *
     * @param loc Location
     */
    private void onLocationChangedGps(Location loc) {
        // Logs the fix against mLatest without updating mLatest.
        Log.v(TAG, "onLocationChangedGps()");

        LocationUtil.loggingLocation(mLatest, loc, null);
    }

    /**
     * Network測位後の続き処理。<br>
     *
     * @param loc Location
     * @return true：正常通過、false：異常で無視
     */
    private boolean onLocationChangedNet(Location loc) {
        Log.v(TAG, "onLocationChangedWifi()");

        // 位置情報の異常値チェック
        if (mLatest != null && LocationUtil.isLongJump(mLatest, loc, loc.getProvider())) {
            // 緯度経度が異常値
            Log.d(TAG, "前回位置から移動が速すぎる");
            // Rejected when LocationUtil.isLongJump flags the move from mLatest; with no earlier
            // fix the check is skipped.
            return false;
        }
        return true;
    }
}
