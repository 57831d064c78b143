/*
 * Location tracking base that drives positioning, filters the fixes it gets and passes accepted
 * ones to a TrackingListener; newInstance picks the concrete subclass. A stay-point alarm intent
 * goes through onReceiveEvent, ctrlPositioningStayPoint and stayPointLocate, which starts GPS and
 * falls back to network. The result lands in mPositioningListenerStayPoint and then callback.
 * locate starts network positioning whose result goes through mPositioningListener to
 * positioningSuccess, which also applies a distance threshold. Shared state is a lazily created
 * Positioning, the fix counter, the LPGF stay-point flag and an optional passive monitor guarded
 * by a lock.
 */
package com.lanretix.android.klop;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;

import java.util.Map;

abstract class TrackingBase {

    /**
     * Trigger labels used as alarm tags and log labels; because "stayPoint_lpgf" begins with
     * "stayPoint", the prefix test in onReceiveEvent matches both stay-point triggers.
     */
    static final String TRIGGER_HISTORY_INTERVAL = "historyInterval";
    static final String TRIGGER_HISTORY_LCD_ON = "historyLcdChange";
    static final String TRIGGER_HISTORY_LPGF = "lpgf";
    static final String TRIGGER_PASSIVE = "passive";
    static final String TRIGGER_STAY_POINT = "stayPoint";
    static final String TRIGGER_STAY_POINT_LPGF = "stayPoint_lpgf";
    private static final String TAG = "TrackingBase";
    protected TrackingListener mTrackingListener;
    Parameter mParam;
    /**
     * Counts fixes handed to positioningSuccess since the last start; isDoneFirstLocate only tests
     * it for non-zero.
     */
    private int counterLocate;
    protected Context mContext;
    private Positioning mPositioning;
    private TrackingPassive mTrackingPassive;
    /**
     * Set by onReceiveEvent when an LPGF stay-point request arrives, and read by the stay-point
     * listener to pick the trigger label written to the log; start and stop clear it.
     */
    private boolean mIsLpgfStayPoint;

    /**
     * A null param is replaced by a Parameter loaded from the context, so mParam is never null
     * after construction.
     */
    protected TrackingBase(Context context, Parameter param) {
        Log.v(TAG, "TrackingBase()");
        mIsLpgfStayPoint = false;
        counterLocate = 0;
        mPositioning = null;
        mContext = context;
        mParam = param;
        if (param == null) {
            mParam = new Parameter();
            mParam.load(context);
        }
    }

    void setListener(TrackingListener tmpListener) {
        mTrackingListener = tmpListener;
    }

    /**
     * With no listener set, accepted fixes are dropped without error.
     */
    protected void callback(Context context, KlopLocation location) {
        Log.v(TAG, "callback()");
        if (mTrackingListener == null) {
            return;
        }
        mTrackingListener.onMove(context, location);
    }

    /**
     * Resets per-run state, starts passive monitoring if the subclass enables it, and arms the
     * first stay-point alarm after mIntervalPositioningGps; the result is always true.
     */
    boolean start(Context context) {
        Log.v(TAG, "start()");
        boolean isSuccess;
        counterLocate = 0;
        mIsLpgfStayPoint = false;
        startPassiveMonitor();
        AlarmUtil.setAlarm(context, mParam.mIntervalPositioningGps, "com.lanretix.android.klop.ACTION_ALARM",
                TrackingBase.TRIGGER_STAY_POINT);
        isSuccess = true;
        return isSuccess;
    }

    /**
     * Tears down in order: active positioning, then the passive monitor, then both stay-point
     * alarm tags, so no alarm can restart positioning after stop returns.
     */
    void stop(Context context) {
        Log.v(TAG, "stop()");
        Positioning pos = posInstance();

        if (pos.isPositioning() == true) {
            Log.d(TAG, "測位中なので止める");
            pos.stop();
        } else {
            Log.d(TAG, "測位中ではない");
        }


        // Uses the same lock as startPassiveMonitor, so a concurrent start cannot hand out a
        // monitor that is being stopped here.
        synchronized (mTrackingPassiveLockObj) {
            if (mTrackingPassive != null) {
                Log.d(TAG, "PASSIVEモニタ中なので止める");
                mTrackingPassive.stop(context);
                mTrackingPassive = null;
            }
        }

        mIsLpgfStayPoint = false;
        AlarmUtil.cancelAlarm(context, "com.lanretix.android.klop.ACTION_ALARM", TrackingBase.TRIGGER_STAY_POINT);
        AlarmUtil.cancelAlarm(context, "com.lanretix.android.klop.ACTION_ALARM",
                TrackingBase.TRIGGER_STAY_POINT_LPGF);
    }

    /**
     * The trigger comes from the intent data URI's "trigger" query parameter; intents without one
     * are ignored, and triggers not starting with "stayPoint" fall through with no action.
     */
    void onReceiveEvent(Context context, Intent intent) {
        Log.v(TAG, "onReceiveEvent()");
        Uri uri = intent.getData();
        String trigger = uri.getQueryParameter("trigger");
        if (trigger == null) {
            Log.v(TAG, "GeoFenceの通知の可能性があるため、何もしない");
            return;
        }
        if (trigger.startsWith("stayPoint")) {
            if ("stayPoint".equals(trigger)) {
                Log.i(TAG, "定期的な滞在地把握要求");
                mIsLpgfStayPoint = false;
            } else {
                Log.i(TAG, "LPGFのOUT検知からの滞在地把握要求");
                mIsLpgfStayPoint = true;
            }
            Log.d(TAG, "滞在地把握用測位 trigger=" + trigger);
            DebugIntent.sendStartLocationServiceBroadcast(mContext, 3);
            ctrlPositioningStayPoint(context);
        }
    }

    /**
     * The positioning-mode flag is read from the config file only while the preference is absent
     * and is then cached there, so later calls use the stored value. The PH1 flag wins first, then
     * geofence permission selects TrackingLpgf; otherwise TrackingInterval is used.
     */
    static TrackingBase newInstance(Context context, Parameter param) {
        Log.v(TAG, "newInstance()");
        if (!Preference.contains(context, "is_ph1_positioning")) {
            Log.d(TAG, "測位方式が登録されていなければConfigファイルを読み込む");
            KlopConfig.readConfigFile();
            Preference.putBoolean(context, "is_ph1_positioning", KlopConfig.getBoolean(KlopConfig.Key.IS_PH1_POSITIONING));
        }

        boolean isPh1Positioning = Preference.getBoolean(context, "is_ph1_positioning");
        Log.d(TAG, "isPh1Positioning=" + isPh1Positioning);
        if (isPh1Positioning) {
            Log.d(TAG, "PH1指定されている場合は定期アラームによるトラッキング");
            return new TrackingInterval(context, param);
        } else if (PermissionUtil.isGeofencePermission(context)) {
            Log.d(TAG, "LPGFによるトラッキング");
            return new TrackingLpgf(context, param);
        } else {
            Log.d(TAG, "定期アラームによるトラッキング");
            return new TrackingInterval(context, param);
        }
    }

    protected boolean isDoneFirstLocate() {
        boolean bRet;
        bRet = false;
        if (counterLocate != 0) {
            bRet = true;
        }
        Log.v(TAG, "isDoneFirstLocate() return=" + bRet);
        return bRet;
    }

    /**
     * Creates the Positioning on first use and reuses it, so stop and isPositioning act on the
     * same instance that started positioning.
     */
    protected Positioning posInstance() {
        if (mPositioning == null)
            mPositioning = new Positioning();
        return mPositioning;
    }

    /**
     * Rounds up to whole seconds: 1000 ms gives (1000+999)/1000 = 1, 1001 ms gives 2. Returns -1
     * when there is no stored location.
     */
    private int calcElapsedTime(KlopLocation position) {
        int elapsedTime;
        long curTime;
        Log.v(TAG, "calcElapsedTime()");
        elapsedTime = -1;
        if (position == null) {
            Log.d(TAG, "履歴が無い");
        } else {
            curTime = System.currentTimeMillis();
            elapsedTime = (int) ((curTime - position.time + 999) / 1000);
        }
        return elapsedTime;
    }

    /**
     * Converts the rounded-up seconds to minutes, rounding to nearest: 89 s gives 1.48, so 1; 90 s
     * gives 1.5, so 2. The -1 for "no stored location" is passed through unchanged.
     */
    protected int calcElapsedTimeMinute(Context context) {
        int time;
        KlopLocation localPosition;
        float timeFloat;
        localPosition = KlopLocation.get(context);
        time = calcElapsedTime(localPosition);
        if (time == -1) {
            Log.v(TAG, "calcElapsedTimeMinute() return=" + time);
        } else {
            timeFloat = (float) time / 60;
            time = Math.round(timeFloat);
            Log.v(TAG, "calcElapsedTimeMinute() return=" + time);
        }
        return time;
    }

    private void positioningPost(KlopLocation position) {
        Log.v(TAG, "positioningPost()");
    }

    /**
     * Called after each fix so passive monitoring is running again; startPassiveMonitor returns at
     * once if a monitor already exists or the subclass disables it.
     */
    protected void restartTracking(KlopLocation position) {
        Log.v(TAG, "restartTracking()");
        startPassiveMonitor();
    }

    /**
     * When GPS cannot start and isCheckNet is true, retries with network positioning on the same
     * listener; the result is true if either one started.
     */
    protected boolean gpsUpdates(Context context, PositioningListener posListener, boolean isCheckNet) {
        Log.v(TAG, "gpsUpdates()");
        boolean isSuccess;
        isSuccess = posInstance().gpsUpdates(context, posListener);
        if (!isSuccess) {
            Log.d(TAG, "GPS測位不可");
            positioningPost(new KlopLocation("gps"));
            if (isCheckNet) {
                Log.d(TAG, "測位開始できないのでNET測位に切り替える");
                isSuccess = networkUpdates(context, posListener, false);
            }
        }
        return isSuccess;
    }

    /**
     * The stay-point network fallback runs only when isNetworkUpdates allows it; whether it
     * started is not checked.
     */
    private void networkUpdatesForStayPoint(Context context) {
        if (isNetworkUpdates(context)) {
            networkUpdates(context, mPositioningListenerStayPoint, false);
        }
    }

    /**
     * Routes results to mPositioningListener, the general path that ends in positioningSuccess.
     */
    protected boolean networkUpdates(Context context, boolean checkGps) {
        return networkUpdates(context, mPositioningListener, checkGps);
    }

    protected boolean networkUpdates(Context context, PositioningListener posListener, boolean checkGps) {
        Log.v(TAG, "networkUpdates()");
        boolean isSuccess;
        isSuccess = posInstance().networkUpdates(context, posListener);
        if (!isSuccess) {
            Log.d(TAG, "NET測位不可");
            positioningPost(new KlopLocation("network"));
        }
        return isSuccess;
    }

    private void positioningTimeout(Context context, KlopLocation position) {
        Log.v(TAG, "positioningTimeout()");
    }

    /**
     * An expired token requests a token refresh and skips this attempt; the next trigger tries
     * again.
     */
    protected boolean canLocate(Context context) {
        Log.v(TAG, "トークンの有効期限をチェック");
        boolean isEnabled;
        isEnabled = Parameter.isTokenEnabled(context);
        if (!isEnabled) {
            Log.d(TAG, "トークンが有効期限を超えているので測位しない（トークン再取得する）");
            Core.getInstance().updateToken(context);
            return false;
        }
        return true;
    }

    /**
     * Network-only positioning for general tracking. If positioning is already running, it returns
     * false unless isForce is set, in which case the running request is stopped and restarted.
     */
    protected boolean locate(Context context, String trigger, boolean isForce) {
        Log.v(TAG, "locate() trigger=" + trigger + " forceUpdate=" + isForce);
        if (canLocate(context)) {

            // 既に測位中の場合は、強制指定が無ければ測位しない
            if (posInstance().isPositioning()) {
                if (isForce) {
                    Log.d(TAG, "既に測位中だけど再度測位する");
                } else {
                    Log.d(TAG, "既に測位中なので測位しない");
                    return false;
                }
            }

            // 2重に測位しないように測位停止
            Log.v(TAG, "2重に測位しないように測位停止");
            posInstance().stop();

            Util.toast(context, "測位開始");
            Log.d(TAG, "NET測位実行 trigger=" + trigger);
            networkUpdates(context, false);
            return true;
        }
        return false;
    }

    /**
     * Unlike locate, this does not check whether positioning is running: any running request,
     * including one started by locate, is stopped and replaced by GPS with network fallback.
     */
    protected boolean stayPointLocate(Context context, String trigger) {
        Log.v(TAG, "stayPointLocate() trigger=" + trigger);
        boolean isSuccess;
        if (canLocate(context)) {
            // 2重に測位しないように測位停止
            Log.v(TAG, "2重に測位しないように測位停止");
            posInstance().stop();

            Util.toast(context, "測位開始");
            Log.d(TAG, "GPS測位実行");
            isSuccess = gpsUpdates(context, mPositioningListenerStayPoint, true);
            Log.v(TAG, "isSuccess=" + isSuccess);
            return isSuccess;
        }
        return false;
    }

    /**
     * positioningPost1 and the counter increment run before any filter, so fixes later rejected by
     * range or distance still reach the subclass hook and count for isDoneFirstLocate. Only fixes
     * that pass both filters are logged, passed to positioningPost2, delay the next stay-point
     * alarm by mIntervalPositioningGps, and reach the listener.
     */
    private void positioningSuccess(Context context, KlopLocation position) {
        Log.v(TAG, "positioningSuccess()");

        positioningPost1(context, position);

        counterLocate++;

        // 位置情報が日本国内のものかどうかの判定
        if (!LocationUtil.isEffectiveRange(position)) {
            Log.d(TAG, "日本国外の位置情報は保存しない");
            return;
        }

        KlopLocation localPosition = KlopLocation.get(context);
        boolean doSave = doSaveHistory(localPosition, position);
        if (!doSave) {
            Log.d(TAG, "あまり移動していないので履歴に記録しない");
            return;
        }

        Log.d(TAG, "ちゃんと移動している");

        // Extra data is collected here only when the common library cannot be used.
        if (!Util.canUseCommonLib()) {
            LocationUtil.getExtraData(context, position.mExtData);
        }
        String extraLog = getExtraLogMsg(TrackingBase.TRIGGER_HISTORY_INTERVAL, position.mExtData);
        String locStr = LocationUtil.getLocationLog(localPosition, position, extraLog);
        Log.i(TAG, "GPSVisualizer\t" + locStr);
        LogLocation.write(TAG, locStr);

        positioningPost2(context, position);

        AlarmUtil.setAlarm(context, mParam.mIntervalPositioningGps, "com.lanretix.android.klop.ACTION_ALARM",
                TrackingBase.TRIGGER_STAY_POINT);

        callback(context, position);
    }

    /**
     * Default allows network fallback after a stay-point GPS failure; subclasses may override it.
     */
    boolean isNetworkUpdates(Context context) {
        Log.v(TAG, "isNetworkUpdates() return=true デフォルト");
        return true;
    }

    /**
     * Saves when there is no stored location, or when the distance is at least mDistanceMoveCheck.
     * For example, with a threshold of 100, a distance of 100 is saved and 99.9 is not.
     */
    private boolean doSaveHistory(KlopLocation local, KlopLocation now) {
        Log.v(TAG, "doSaveHistory()");
        boolean bRet;
        double distance;
        bRet = true;
        if (local == null) {
            bRet = true;
            Log.d(TAG, "履歴が無いので履歴登録する");
        } else {
            distance = LocationUtil.getDistance(local, now);
            if (distance >= mParam.mDistanceMoveCheck) {
                bRet = true;
            } else {
                bRet = false;
            }
            Log.i(TAG, "Distance=" + distance + " Save=" + bRet);
            Log.v(TAG, "doSaveHistory() return=" + bRet
                    + " 距離=" + distance
                    + " 閾値=" + mParam.mDistanceMoveCheck);
        }
        return bRet;
    }

    /**
     * Re-arms the alarm before locating, so the periodic stay-point cycle continues even when the
     * token is expired or GPS and network both fail to start.
     */
    protected boolean ctrlPositioningStayPoint(Context context) {
        Log.v(TAG, "ctrlPositioningStayPoint()");
        boolean isSuccess;

        AlarmUtil.setAlarm(context, mParam.mIntervalPositioningGps, "com.lanretix.android.klop.ACTION_ALARM", TRIGGER_STAY_POINT);

        isSuccess = stayPointLocate(context, TRIGGER_STAY_POINT);

        return isSuccess;
    }

    /**
     * Default false, so in this base class startPassiveMonitor does nothing.
     */
    protected boolean doPassiveMonitor() {
        boolean bRet;
        bRet = false;
        Log.v(TAG, "doPassiveMonitor() return=" + bRet + " デフォルト");
        return bRet;
    }

    /**
     * The monitor gets the listener current at creation time; a later setListener call does not
     * reach it. If its start fails, the listener is detached and the reference cleared, so the
     * next call tries again.
     */
    protected void startPassiveMonitor() {
        Log.v(TAG, "startPassiveMonitor()");
        if (!doPassiveMonitor())
            return;

        synchronized (mTrackingPassiveLockObj) {
            if (mTrackingPassive != null) {
                Log.d(TAG, "既にPASSIVEモニタ中");
                return;
            }

            mTrackingPassive = new TrackingPassive(mContext, null);
            mTrackingPassive.setListener(mTrackingListener);

            if (!mTrackingPassive.start(mContext)) {
                mTrackingPassive.setListener(null);
                mTrackingPassive = null;
            }
        }
    }

    /**
     * Passing a null receiver to registerReceiver returns the current sticky battery intent; on
     * SDK 34 and later an export flag must be given. Missing level or voltage extras print as 0,
     * giving text such as " [stayPoint] level=80 voltage=4100" followed by the extra data map.
     */
    protected String getExtraLogMsg(String trigger, Map<String, String> extraData) {
        Intent intent;
        if (Build.VERSION.SDK_INT >= 34) {
            intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED), Context.RECEIVER_EXPORTED);
        } else {
            intent = mContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
        String msg = String.format(" [%s] level=%d voltage=%d",
                        trigger,
                        intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0),
                        intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0));

        msg += "\t ExtraData:" + extraData.toString();
        return msg;
    }

    /**
     * Mutates the given Location in place, replacing its fix time with the current time; the old
     * time is only logged.
     */
    protected void changeLocationTimestamp(Location loc) {
        Log.v(TAG, "元の時刻=" + ConvertUtil.getTime(loc.getTime()));
        loc.setTime(System.currentTimeMillis());
        Log.v(TAG, "更新した時刻=" + ConvertUtil.getTime(loc.getTime()));
    }

    /*
     * 位置情報の記録口
     * logを保存する前に処理を挟みたい場合に利用する
     * */
    abstract boolean positioningPost1(Context context, KlopLocation position);

    /**
     * Called only for fixes that passed the range and distance checks, before the alarm is
     * re-armed and the listener is notified.
     */
    abstract boolean positioningPost2(Context context, KlopLocation position);

    /**
     * An instance field initializer, so it exists before any method that locks on it can run.
     */
    private final Object mTrackingPassiveLockObj = new Object();

    /**
     * Stay-point results. A GPS failure starts one network attempt with this same listener, so a
     * network failure ends the cycle. Accepted fixes skip the distance threshold, the counter and
     * the alarm re-arm that positioningSuccess applies.
     */
    private PositioningListener mPositioningListenerStayPoint = new PositioningListener() {
        public void onLocationChanged(Context context, int result, String locType, KlopLocation loc) {
            Log.d(TAG, "onLocationChanged() StayPoint locType=" + locType);
            if (result != 0) {
                Log.d(TAG, "測位失敗 locType=" + locType);
                DebugIntent.sendLocationInfoBroadcast(mContext, 3, 3);

                if ("gps".equals(locType)) {
                    // GPSの場合は、NET測位も実施する
                    Log.d(TAG, "GPS測位が失敗したときにはNET測位を試行する");
                    networkUpdatesForStayPoint(context);
                }

                // 測位失敗時にはPost処理のみする
                positioningPost(loc);
                return;
            }

            // Only network fixes get the long-jump check against the stored location, and only
            // when a stored location exists; GPS fixes skip it.
            if ("gps".equals(locType) == false) {
                // NETの場合、移動速度が速すぎる場合は無視する
                Log.d(TAG, "NET測位の時にはロングジャンプ判定をする");
                KlopLocation localPosition = KlopLocation.get(context);
                if (localPosition != null) {
                    boolean bJump;
                    Location locBase = localPosition.toLocation();
                    Location locCheck = loc.toLocation();
                    bJump = LocationUtil.isLongJump(locBase, locCheck, loc.mProvider);
                    if (bJump) {
                        Log.d(TAG, "前回位置から移動が速すぎるので無視");
                        positioningPost(loc);
                        return;
                    }
                }
            }

            // 位置情報が日本国内のものかどうかの判定
            if (!LocationUtil.isEffectiveRange(loc)) {
                Log.d(TAG, "日本国外の位置情報は保存しない");
                positioningPost(loc);
                return;
            }
            DebugIntent.sendLocationInfoBroadcast(mContext, 1, 3);

            // The log label records whether this request came from the periodic alarm or from an
            // LPGF exit.
            String trigger = TRIGGER_STAY_POINT;
            if (mIsLpgfStayPoint) {
                trigger = TRIGGER_STAY_POINT_LPGF;
            }
            if (!Util.canUseCommonLib()) {
                LocationUtil.getExtraData(context, loc.mExtData);
            }
            String extraLog = getExtraLogMsg(trigger, loc.mExtData);
            String locStr = LocationUtil.getLocationLog(KlopLocation.get(context), loc, extraLog);
            Log.i(TAG, "GPSVisualizer\t" + locStr);
            Log.d(TAG, "onLocationChanged() 測位成功");
            LogLocation.write(TAG, locStr);
            Util.toast(context, "測位成功 StayPoint locType=" + locType);

            callback(context, loc);
            positioningPost(loc);
            restartTracking(loc);
        }
    };

    /**
     * General results from locate. On success, passive monitoring is restarted before
     * positioningSuccess filters and records the fix.
     */
    private PositioningListener mPositioningListener = new PositioningListener() {
        public void onLocationChanged(Context context, int result, String locType, KlopLocation loc) {
            Log.d(TAG, "onLocationChanged() locType=" + locType);
            if (result == 0) {
                restartTracking(loc);
                positioningSuccess(context, loc);
                Util.toast(context, "測位成功 locType=" + locType);
                DebugIntent.sendLocationInfoBroadcast(mContext, 1, 2);
                positioningPost(loc);
            } else {
                Log.d(TAG, "測位失敗 locType=" + locType);
                DebugIntent.sendLocationInfoBroadcast(mContext, 3, 2);
                Util.toast(context, "測位失敗 locType=" + locType + " result=" + result);

                // 4: 測位タイムアウト
                if (result == 4) {
                    positioningTimeout(context, loc);
                }
                positioningPost(loc);
            }
        }
    };

}
