/*
 * Gathers area quality readings (cellular and service state, last locations, current location at
 * two accuracy levels, pressure, the connected Wi-Fi and a Wi-Fi AP scan) for many requesters as
 * one shared batch. requestAreaQualityInfo merges each caller's flags into mRequest, starts only
 * the sources not yet running, registers the callback and arms a single timeout. Each source
 * callback fills mAreaQualityInfo and posts mRunnable, which ends the batch once
 * checkRequestFinished sees every requested part done. endAreaQualityInfo stops the sources,
 * queues the result on DelayedResponseThread, caches it and resets the batch state. The delayed
 * thread sends one callback per tick, with interrupted passive entries going ahead of queued ones;
 * batch state is locked on mRequestNotifyList, and passive state on mPassiveNotifyList.
 */
package com.lanretix.android.klop2.common.areaqualityinfo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import com.lanretix.android.klop2.common.areaqualityinfo.cellular.CellularInfoManager;
import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.areaqualityinfo.data.LocationData;
import com.lanretix.android.klop2.common.areaqualityinfo.pressure.PressureMeasurer;
import com.lanretix.android.klop2.common.areaqualityinfo.wifi.WifiApManager;
import com.lanretix.android.klop2.common.location.GnssUtils;
import com.lanretix.android.klop2.common.location.LocationMeasurer;
import com.lanretix.android.klop2.common.utils.StoppableThread;
import com.lanretix.android.klop2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * AQIGetterのClass
 * AreaQualityInfoの取得を一括で制御し、リクエスト元毎にコールバックを実行する
 */
class AQIGetterCore {

    private static final String TAG = "AQIGetterCore";
    /**
     * Created lazily by getInstance on the first call that passes a Context; calls with null never
     * create it.
     */
    private static AQIGetterCore sInstance = null;
    private LocationMeasurer mLocationMeasurer;
    private CellularInfoManager mCellularInfoManager;
    private WifiApManager mWifiApManager;
    private PressureMeasurer mPressureMeasurer;
    private GnssUtils mGnssUtils;
    private LocationMeasurer.LocationResultCallback mLocationCallbackHigh;
    private LocationMeasurer.LocationResultCallback mLocationCallbackLow;
    /**
     * Single thread, so cached replies, mRunnable checks, failure endings and the timeout task run
     * one at a time, never in parallel with each other.
     */
    ScheduledExecutorService mExecutor;
    /**
     * OR of every flag requested in the current batch; checkRequestFinished waits on it and
     * endAreaQualityInfo uses it as the cache key.
     */
    private int mRequest;
    /**
     * Getter to its callbacks for the current batch, in insertion order so replies go out first
     * come, first served; the map also serves as the lock for all batch fields.
     */
    private final LinkedHashMap<AQIGetter, List<AQIGetter.AQICallback>> mRequestNotifyList = new LinkedHashMap<>();
    /**
     * Getters receiving periodic passive updates; the list doubles as the lock for the passive
     * fields.
     */
    private final List<AQIGetter> mPassiveNotifyList = new ArrayList<>();
    /**
     * Getters that also receive every successful batch result, after the direct requesters; a
     * synchronized list, so single calls on it need no extra lock.
     */
    private final List<AQIGetter> mSharedNotifyList = Collections.synchronizedList(new ArrayList<>());
    /**
     * The pending timeout for the current batch, or null when none is armed.
     */
    private ScheduledFuture<?> mScheduledFuture;
    /**
     * The result being filled for the current batch; null between batches, which the source
     * callbacks check to drop late data.
     */
    private AreaQualityInfo mAreaQualityInfo;
    private final AQICache mAQICache = new AQICache();
    /**
     * Each mIsStartedX is set once its source is running and cleared when it is stopped; callbacks
     * ignore data while it is false. Each mIsFinishedX is set once that source's data has arrived.
     */
    private boolean mIsStartedLast;
    private boolean mIsStartedLocationHighQuality;
    private boolean mIsStartedLocationLowBattery;
    private boolean mIsStartedCellular;
    private boolean mIsStartedWifi;
    private boolean mIsStartedWifiApScan;
    private boolean mIsStartedPressure;
    private boolean mIsFinishedLast;
    /**
     * Bitmask of the last-location types received so far (128, 256, 512); mIsFinishedLast is set
     * only when all three bits are present.
     */
    private int mIsFinishedLastType;
    private boolean mIsFinishedLocationHighQuality;
    private boolean mIsFinishedLocationLowBattery;
    private boolean mIsFinishedCellular;
    private boolean mIsFinishedWifi;
    private boolean mIsFinishedWifiApScan;
    /**
     * True while the shared passive location listener is running, so only the first passive
     * registrant starts it.
     */
    private boolean mIsPassive;
    /**
     * Set while a passive-triggered AQI request is outstanding; location updates arriving
     * meanwhile are dropped rather than queued.
     */
    private boolean mIsWaitingResponsePassive;
    /**
     * Internal requester used by the passive flow to issue its own AQI request into this core.
     */
    private AQIGetter mPassiveGetter;
    private LocationMeasurer.LocationResultCallback mResultCallback;
    /**
     * Started and made ready in the constructor; every reply to a requester goes through it.
     */
    private final DelayedResponseThread mDelayedResponseThread;

    private static final int REQUEST_TIMEOUT_SECOND_DEFAULT = 15;

    /**
     * Read only when a timeout is scheduled, so a change affects batches armed afterwards.
     */
    private static int sRequestTimeoutSecond = REQUEST_TIMEOUT_SECOND_DEFAULT;

    /**
     * リクエスト分の情報が揃っていればリクエスト終了処理を行う
     */
    private final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs on mExecutor after a source reports; locking here serialises the check with
            // source callbacks and new requests.
            synchronized (mRequestNotifyList) {
                Log.d(TAG, "mRunnable.run()");
                // mAreaQualityInfo is null if the batch already ended, e.g. by timeout, so a late
                // post does nothing.
                if (mAreaQualityInfo != null && checkRequestFinished()) {
                    if (mScheduledFuture != null) {
                        // The timeout is cancelled without interrupting before ending the batch
                        // here, so the batch is not ended a second time by the timeout task.
                        mScheduledFuture.cancel(false);
                        mScheduledFuture = null;
                    }
                    endAreaQualityInfo(true);
                }
            }
        }
    };

    /**
     * AreaQualityInfoの周期送付を管理するThread Class
     */
    private static class DelayedResponseThread extends StoppableThread {
        private static final String TAG = "DelayedResponseThread";
        private static final int RESPONSE_DELAY_TIME_MSEC = 500;

        /**
         * Queue of batch and passive-fallback replies, and a separate queue of passive results
         * that is sent ahead of it; both are drained one callback per tick, ticks
         * RESPONSE_DELAY_TIME_MSEC apart.
         */
        private final List<DelayedResponseInfo> mDelayedResponseList = new ArrayList<>();
        private final List<DelayedResponseInfo> mInterruptedResponseList = new ArrayList<>();
        private Handler mHandler;
        /**
         * Released once mHandler exists; the core's constructor waits on it so sendDelayedResponse
         * never runs before the handler is set.
         */
        private final CountDownLatch mHandlerReady = new CountDownLatch(1);

        /**
         * mDelayedResponseListからエリア品質情報を通知する間隔を定める実処理
         */
        private final Runnable mRunnable = new Runnable() {
            @Override
            public void run() {
                // Sends one callback from the head entry, then either switches to the interrupted
                // queue at once or schedules the next tick; with both queues empty the loop stops
                // until sendDelayedResponse restarts it.
                synchronized (mDelayedResponseList) {
                    sendResponse(mDelayedResponseList);
                    // Interrupted entries take over immediately, so a passive result waits at most
                    // for the callback now being sent.
                    if(mInterruptedResponseList.size() > 0) {
                        mHandler.post(mInterruptedRunnable);
                    } else if (mDelayedResponseList.size() > 0) {
                        mHandler.postDelayed(mRunnable, RESPONSE_DELAY_TIME_MSEC);
                    }
                }
            }
        };

        /**
         * mInterruptedResponseListからのエリア品質情報を通知する間隔を定める実処理。
         */
        private final Runnable mInterruptedRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (mInterruptedResponseList) {
                    sendResponse(mInterruptedResponseList);
                    // Keeps draining interrupted entries every 500 ms and only hands back to the
                    // normal queue when they are all gone.
                    if (mInterruptedResponseList.size() > 0) {
                        mHandler.postDelayed(mInterruptedRunnable, RESPONSE_DELAY_TIME_MSEC);
                    } else if (mDelayedResponseList.size() > 0) {
                        mHandler.postDelayed(mRunnable, RESPONSE_DELAY_TIME_MSEC);
                    }
                }
            }
        };

        public DelayedResponseThread() {
        }

        @Override
        public void run() {
            // Gives this thread its own looper; the async handler's messages are not held back by
            // synchronization barriers.
            Looper.prepare();
            mHandler = HandlerCompat.createAsync(Looper.myLooper());
            mHandlerReady.countDown();
            Looper.loop();
        }

        @Override
        public void forceStop() {
            // Clearing both queues means a runnable already posted finds them empty and returns
            // without reposting, so the nulled handler is not touched.
            super.forceStop();
            mHandler = null;
            synchronized (mDelayedResponseList) {
                mDelayedResponseList.clear();
            }
            synchronized (mInterruptedResponseList) {
                mInterruptedResponseList.clear();
            }
        }

        /**
         * 通常のリクエストに対するエリア品質情報の通知
         *
         * @param areaQualityInfo 通知するエリア品質情報
         * @param requestNotifyList リクエスト元への通知リスト
         * @param sharedNotifyList 共有用への通知リスト
         */
        public void sendDelayedResponse(AreaQualityInfo areaQualityInfo,
                                        LinkedHashMap<AQIGetter,
                                                List<AQIGetter.AQICallback>> requestNotifyList,
                                        List<AQIGetter> sharedNotifyList) {
            synchronized (mDelayedResponseList) {
                mDelayedResponseList.add(
                        new DelayedResponseInfo(areaQualityInfo, requestNotifyList, sharedNotifyList));
                // A size of 1 after adding means the loop was idle, so it is restarted; otherwise
                // the running loop reaches the new entry in order.
                if (mDelayedResponseList.size() == 1) {
                    mHandler.post(mRunnable);
                }
            }
        }

        /**
         * Passiveの場合のエリア品質情報の通知
         *
         * @param areaQualityInfo 通知するエリア品質情報
         * @param passiveNotifyList リクエスト元への通知リスト
         */
        public void sendDelayedResponse(AreaQualityInfo areaQualityInfo,
                                        List<AQIGetter> passiveNotifyList) {
            // Same idle-loop restart as the batch overload; this entry carries only a passive
            // list.
            synchronized (mDelayedResponseList) {
                mDelayedResponseList.add(
                        new DelayedResponseInfo(areaQualityInfo, passiveNotifyList));
                if (mDelayedResponseList.size() == 1) {
                    mHandler.post(mRunnable);
                }
            }
        }

        /**
         * Passive用のエリア品質情報を割り込み通知リストに登録する。
         *
         * @param areaQualityInfo 通知するエリア品質情報
         * @param passiveNotifyList リクエスト元への通知リスト
         */
        public void interruptDelayedResponse(AreaQualityInfo areaQualityInfo,
                                             List<AQIGetter> passiveNotifyList) {
            // Only enqueues; nothing is posted here, so the entry is sent when mRunnable next runs
            // and finds the interrupted queue non-empty.
            synchronized (mInterruptedResponseList) {
                mInterruptedResponseList
                        .add(new DelayedResponseInfo(areaQualityInfo, passiveNotifyList));
            }
        }

        /**
         * @param responseList mDelayedResponseListもしくはmInterruptedResponseListのタイミングに応じた通知実処理
         */
        private void sendResponse(List<DelayedResponseInfo> responseList) {
            // Checks list size without holding that list's own lock from every caller, so an empty
            // list here is expected.
            if (responseList.size() == 0) {
                // 本メソッドはスレッドからの呼び出しのため、リスト内容が空の場合もあり得る
                Log.d(TAG, "sendResponse(): responseList is empty");
                return;
            }

            // Only the head entry is touched per call; it stays at the head until every recipient
            // in it has been served.
            DelayedResponseInfo info = responseList.get(0);
            boolean isEnd = false;
            if (info.mIsPassive) {
                // Getters that stopped passive updates since this entry was queued are skipped,
                // until the first still-registered one, which gets the callback; if the core
                // instance is null no skipping happens.
                if (info.mPassiveNotifyList != null) {
                    // リクエスト元が停止していたら通知しない
                    while (info.mPassiveNotifyList.size() > 0
                            && AQIGetterCore.getInstance(null) != null
                            && !AQIGetterCore.getInstance(null).mPassiveNotifyList
                            .contains(info.mPassiveNotifyList.get(0))) {
                        info.mPassiveNotifyList.remove(0);
                    }
                    if (info.mPassiveNotifyList.size() > 0) {
                        info.mPassiveNotifyList.get(0).onAreaQualityInfoPassive(info.mAreaQualityInfo);
                        info.mPassiveNotifyList.remove(0);
                    }
                } else {
                    Log.d(TAG, "sendResponse():  passive notify list is not exist.");
                }

                // 残リストが無ければ情報全体削除
                if (info.mPassiveNotifyList == null || info.mPassiveNotifyList.size() == 0) {
                    isEnd = true;
                }
            } else {
                // Direct requesters are served before shared listeners. Example: map {A:[c1,c2],
                // B:[c3]}, shared [S] gives ticks A/c1, A/c2, B/c3, S, and the entry is removed on
                // the S tick.
                if (info.mRequestNotifyList.size() > 0) {
                    // 登録の先着一つ分を送信する
                    AQIGetter getter = info.mRequestNotifyList.keySet().iterator().next();
                    // Re-putting an existing key keeps its position in a LinkedHashMap, so the
                    // same getter stays first until its callbacks run out.
                    List<AQIGetter.AQICallback> callbackList = info.mRequestNotifyList.get(getter);
                    if (callbackList != null && callbackList.size() > 0) {
                        getter.onAreaQualityInfoResponse(info.mAreaQualityInfo, callbackList.get(0));
                        // 送信済みのコールバックリストから削除
                        callbackList.remove(0);
                        if (callbackList.size() > 0) {
                            // まだ同じAQIGetterでコールバックがあれば、Mapに再追加する
                            info.mRequestNotifyList.put(getter, callbackList);
                        } else {
                            info.mRequestNotifyList.remove(getter);
                        }
                    }
                } else if (info.mSharedNotifyList != null) {
                    // リクエスト元が停止していたら通知しない
                    while (info.mSharedNotifyList.size() > 0
                            && AQIGetterCore.getInstance(null) != null
                            && !AQIGetterCore.getInstance(null).mSharedNotifyList
                            .contains(info.mSharedNotifyList.get(0))) {
                        info.mSharedNotifyList.remove(0);
                    }
                    // The same skip-unregistered loop as the passive branch runs just before this,
                    // checked against the core's current shared list.
                    if (info.mSharedNotifyList.size() > 0) {
                        info.mSharedNotifyList.get(0).onAreaQualityInfoShared(info.mAreaQualityInfo);
                        info.mSharedNotifyList.remove(0);
                    }
                } else {
                    Log.d(TAG, "sendResponse():  request notify list is not exist.");
                }

                // 残リストが無ければ情報全体削除
                if ((info.mRequestNotifyList == null || info.mRequestNotifyList.size() == 0)
                        && (info.mSharedNotifyList == null || info.mSharedNotifyList.size() == 0)) {
                    isEnd = true;
                }
            }

            // The entry leaves the queue in the same tick as its last send, so the next tick
            // starts on the following entry.
            if (isEnd) {
                //残リストが無ければ、情報全体削除
                responseList.remove(0);
            }
        }

        /**
         * One queued reply: a result plus its own copies of the recipient lists, so serving
         * recipients never changes the core's live lists and clearing them after a batch does not
         * lose pending replies.
         */
        private static class DelayedResponseInfo {
            private final boolean mIsPassive;
            private final AreaQualityInfo mAreaQualityInfo;
            private LinkedHashMap<AQIGetter, List<AQIGetter.AQICallback>> mRequestNotifyList;
            private List<AQIGetter> mSharedNotifyList;
            private List<AQIGetter> mPassiveNotifyList;

            public DelayedResponseInfo(AreaQualityInfo areaQualityInfo,
                                       LinkedHashMap<AQIGetter, List<AQIGetter.AQICallback>> requestNotifyList,
                                       List<AQIGetter> sharedNotifyList) {
                mIsPassive = false;
                // Wraps the result in a new object, so the entry does not hold the instance the
                // core resets for the next batch.
                mAreaQualityInfo = new AreaQualityInfo(areaQualityInfo);
                mRequestNotifyList = new LinkedHashMap<>();
                // Only getters with a non-null callback list are copied; each list is copied so
                // removals here stay local.
                for (AQIGetter getter : requestNotifyList.keySet()) {
                    List<AQIGetter.AQICallback> callbackList = requestNotifyList.get(getter);
                    if (callbackList != null) {
                        mRequestNotifyList.put(getter, new ArrayList<>(callbackList));
                    }
                }
                if (sharedNotifyList != null) {
                    mSharedNotifyList = new ArrayList<>(sharedNotifyList);
                }
            }

            public DelayedResponseInfo(AreaQualityInfo areaQualityInfo,
                                       List<AQIGetter> passiveNotifyList) {
                mIsPassive = true;
                mAreaQualityInfo = areaQualityInfo;
                // The passive overload keeps the given result object itself, but copies the getter
                // list so delivery order is fixed at enqueue time.
                mPassiveNotifyList = new ArrayList<>(passiveNotifyList);
            }
        }
    }

    /**
     * Starts the reply thread and blocks until its handler exists; on interruption the flag is
     * restored and construction continues.
     */
    private AQIGetterCore() {
        mDelayedResponseThread = new DelayedResponseThread();
        mDelayedResponseThread.start();
        try {
            mDelayedResponseThread.mHandlerReady.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mExecutor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * 唯一のインスタンスを生成
     *
     * @param context 呼び出し元Context
     * @return インスタンス
     */
    public static synchronized AQIGetterCore getInstance(Context context) {
        Log.d(TAG, "getInstance()");
        // A null context only looks up the instance; the first non-null context builds the
        // LocationMeasurer used for every later request.
        if (sInstance == null && context != null) {
            sInstance = new AQIGetterCore();
            sInstance.mLocationMeasurer = new LocationMeasurer(context);
        }
        return sInstance;
    }

    /**
     * AreaQualityInfoを取得する。
     *
     * @param context       コンテキスト
     * @param requestFlag   取得する項目のフラグ。取得項目は以下から選択可能
     *                      0x02 前回位置
     *                      0x04 現在位置(高精度)
     *                      0x08 現在位置(低消費電力)
     *                      0x10 基地局,ServiceState
     *                      0x20 接続ネットワーク
     *                      0x40 周辺WiFi
     * @param aqiGetter     リクエスト元インスタンス
     * @param aqiCallback   リクエストに対するコールバック処理
     * @return 0:正常終了 0以外:エラー
     */
    public int requestAreaQualityInfo(Context context, int requestFlag,
                                      AQIGetter aqiGetter, AQIGetter.AQICallback aqiCallback) {
        synchronized (mRequestNotifyList) {
            Log.d(TAG, "requestAreaQualityInfo(): requestFlag = " + requestFlag);

            // Rejects a request with no bit other than 0x01. Example: 0x01 or 0x00 returns -2,
            // while 0x11 passes.
            if ((requestFlag & ~0x01) == 0) {
                // 不正フラグ
                return -2;
            }

            // Bit 0x01 skips the cache lookup and forces a fresh batch; otherwise a cached result
            // for this flag is answered on mExecutor and no batch starts.
            if ((requestFlag & 0x01) != 0x01) {
                // キャッシュがあればキャッシュから返す
                AreaQualityInfo cachedInfo = mAQICache.getAreaQualityInfo(requestFlag);
                if (cachedInfo != null) {
                    mExecutor.execute(() -> {
                        Log.d(TAG, "requestAreaQualityInfo(): response cached info.");
                        aqiGetter.onAreaQualityInfoResponse(cachedInfo, aqiCallback);
                    });
                    return 0;
                }
            }
            // Merging means a caller joining a running batch widens what the whole batch waits
            // for, and every requester gets the same combined result.
            mRequest |= requestFlag;

            Log.d(TAG, "requestAreaQualityInfo(): merged requestFlag = " + mRequest);

            // The first request of a batch creates the result object; later requests in the same
            // batch reuse it.
            if (mAreaQualityInfo == null) {
                mAreaQualityInfo = new AreaQualityInfo();
            }

            // 既に要求済みの場合は内部で処理を中断する
            int ret = startAreaQualityInfo(context, requestFlag);
            if (ret != 0) {
                // Stops everything already running, including sources started by earlier requests
                // in this batch.
                stopAreaQualityInfo();
                // Ending is deferred to mExecutor, so the batch ends after this locked call
                // returns; the failing caller has not been registered, so only earlier requesters
                // get the unsuccessful result, and shared listeners get nothing.
                mExecutor.execute(() -> {
                    synchronized (mRequestNotifyList) {
                        Log.d(TAG, "requestAreaQualityInfo.run(): request failed");

                        // タイムアウト処理を待たずに終了する
                        if (mScheduledFuture != null) {
                            mScheduledFuture.cancel(false);
                            mScheduledFuture = null;
                        }
                        endAreaQualityInfo(false);
                    }
                });

                Log.d(TAG, "requestAreaQualityInfo(): request failed" + ret);
                return ret;
            }

            // notifyListに登録
            List<AQIGetter.AQICallback> callbackList = mRequestNotifyList.get(aqiGetter);
            // A callback already registered for this getter is not added twice, so it is answered
            // once per batch.
            if (callbackList != null) {
                // 既に登録されていたらコールバックを登録
                if (!callbackList.contains(aqiCallback)) {
                    callbackList.add(aqiCallback);
                }
            } else {
                // 登録されていなければ新規登録
                callbackList = new ArrayList<>();
                callbackList.add(aqiCallback);
            }
            // Putting an existing key keeps its place in the map, so a getter's reply order is set
            // by its first request in the batch.
            mRequestNotifyList.put(aqiGetter, callbackList);

            // まだタイムアウト処理が登録されていなければ登録する。
            if (mScheduledFuture == null) {
                // Only the first request of a batch arms the timeout; later joiners do not extend
                // it. Example: with 15 s, requests at 0 s and 10 s are both answered by 15 s.
                mScheduledFuture = mExecutor.schedule(() -> {
                    synchronized (mRequestNotifyList) {
                        Log.d(TAG, "requestAreaQualityInfo.run(): Timeout");

                        // On timeout the batch is still ended as success: whatever was gathered is
                        // delivered to all and cached.
                        endAreaQualityInfo(true);
                    }
                }, sRequestTimeoutSecond, TimeUnit.SECONDS);
            }
            return 0;
        }
    }

    /**
     * AreaQualityInfoの周期送付を開始する。
     *
     * @param context     コンテキスト
     * @param aqiGetter   リクエスト元インスタンス
     * @return 0:正常終了 0以外:エラー
     */
    public int startPassiveAreaQualityInfoUpdates(Context context, AQIGetter aqiGetter) {
        synchronized (mPassiveNotifyList) {
            Log.d(TAG, "startPassiveAreaQualityInfoUpdates()");

            // A getter already receiving updates gets -1 and is not added twice.
            if (mPassiveNotifyList.contains(aqiGetter)) {
                Log.d(TAG,"startPassiveAreaQualityInfoUpdates(): already started.");
                return -1;
            }

            int ret = 0;
            if (!mIsPassive) {
                mPassiveGetter = new AQIGetter(context);
                // Runs for each passive location update and turns it into a full AQI request
                // through mPassiveGetter.
                mResultCallback = (type, locationData) -> {
                    Log.d(TAG, "startPassiveAreaQualityInfoUpdates(): LocationResultCallback.callback(): "
                                        + "(passive) type=" + type + ", data=" + locationData);
                    // Null data and updates arriving while a request is in flight are dropped; the
                    // flag is cleared on every exit of the request task.
                    if (locationData != null && !mIsWaitingResponsePassive) {
                        mIsWaitingResponsePassive = true;
                        // AQI取得のリクエストは別スレッドで実行する
                        ExecutorService executor = Executors.newSingleThreadExecutor();
                        // The request runs on a one-task executor, because requestAreaQualityInfo
                        // takes the batch lock and must not run on the location callback's thread.
                        executor.execute(() -> {
                            try {
                                int ret1 = mPassiveGetter.requestAreaQualityInfo(
                                        19,
                                        (passiveInfo) -> {
                                            // A successful passive result goes to the interrupted
                                            // queue, so it reaches passive listeners ahead of
                                            // queued batch replies.
                                            mDelayedResponseThread.interruptDelayedResponse(passiveInfo,
                                                    mPassiveNotifyList);
                                            mIsWaitingResponsePassive = false;
                                        });
                                // When the request cannot start, the listeners still get a result
                                // holding just this update as gmsLastLocation, through the normal
                                // queue.
                                if (ret1 != 0) {
                                    AreaQualityInfo info = new AreaQualityInfo();
                                    info.gmsLastLocation = locationData;
                                    mDelayedResponseThread.sendDelayedResponse(info, mPassiveNotifyList);
                                    mIsWaitingResponsePassive = false;
                                }
                            } catch (Exception e) {
                                Log.d(TAG, "startPassiveAreaQualityInfoUpdates(): " + e.getMessage());
                                mIsWaitingResponsePassive = false;
                            }
                        });
                        // shutdown lets the already submitted task finish and then ends the
                        // executor's thread.
                        executor.shutdown();
                    }
                };
                // Only the first registrant starts the shared listener; on failure the passive
                // helpers are dropped and the getter is not added.
                ret = mLocationMeasurer.startMeasureLocation(64, mResultCallback);
                if (ret != 0) {
                    mPassiveGetter = null;
                    mResultCallback = null;
                }
            }

            // ret stays 0 when the listener is already running, so later getters are simply added.
            if (ret == 0) {
                mIsPassive = true;
                mPassiveNotifyList.add(aqiGetter);
            }
            return ret;
        }
    }

    /**
     * 周期送付の停止
     *
     * @param aqiGetter 周期受信したリクエスト元インスタンス
     * @return 0:正常終了 0以外:エラー
     */
    public int stopPassiveAreaQualityInfoUpdates(AQIGetter aqiGetter) {
        synchronized (mPassiveNotifyList) {
            Log.d(TAG, "stopPassiveAreaQualityInfoUpdates()");

            // Stopping a getter that never started returns -1.
            if (!mPassiveNotifyList.contains(aqiGetter)) {
                return -1;
            }

            int ret = 0;
            // Given the contains check, this is the last registrant; only then is the shared
            // listener stopped.
            if (mPassiveNotifyList.size() <= 1) {
                ret = mLocationMeasurer.stopMeasureLocation(64, mResultCallback);
                if (ret == 0) {
                    mIsPassive = false;
                    mPassiveGetter = null;
                    mResultCallback = null;
                }
            }
            // If stopping the listener fails, the getter stays registered and the error code is
            // returned, so the state remains consistent with a running listener.
            if (ret == 0) {
                mPassiveNotifyList.remove(aqiGetter);
            }
            Log.d(TAG, "stopPassiveAreaQualityInfoUpdates(): mPassiveNotifyList.size:" +  mPassiveNotifyList.size());
            return ret;
        }
    }

    /**
     * 共有通知の登録
     *
     * @param aqiGetter   登録するリクエスト元インスタンス
     * @return 0:正常終了
     */
    public int registerSharingAreaQualityInfoListener(AQIGetter aqiGetter) {
        Log.d(TAG, "registerSharingAreaQualityInfoListener(): aqiGetter = " + aqiGetter);
        synchronized (mSharedNotifyList) {
            // Registering twice has no effect, so a listener gets one shared callback per batch.
            if (!mSharedNotifyList.contains(aqiGetter)) {
                mSharedNotifyList.add(aqiGetter);
            }
        }
        return 0;
    }

    /**
     * 共有通知の解除
     *
     * @param aqiGetter   解除するリクエスト元インスタンス
     * @return 0:正常終了
     */
    public int unregisterSharingAreaQualityInfoListener(AQIGetter aqiGetter) {
        // sharedNotifyListから削除
        Log.d(TAG, "unregisterSharingAreaQualityInfoListener(): aqiGetter = " + aqiGetter);
        // Removing an unregistered getter is harmless; one call on the synchronized list needs no
        // outer lock.
        mSharedNotifyList.remove(aqiGetter);
        return 0;
    }

    /**
     * タイムアウト時間を設定する
     *
     * @param second タイムアウト秒
     */
    public static void setRequestTimeoutSecond(int second) {
        // A change applies only to timeouts armed after it; a batch already waiting keeps its own
        // delay.
        sRequestTimeoutSecond = second;
    }

    /**
     * タイムアウト時間を返却する
     *
     * @return タイムアウト秒
     */
    public static int getRequestTimeoutSecond() {
        return sRequestTimeoutSecond;
    }

    /**
     * Cacheされている送付内容の返却する
     *
     * @return 送付内容リスト
     */
    public static List<String> getCachedAreaQualityInfoList() {
        // Looks up the instance without creating it; before any instance exists an empty list is
        // returned.
        if (getInstance(null) !=  null) {
            return getInstance(null).mAQICache.getCachedAreaQualityInfoList();
        } else {
            return new ArrayList<>();
        }
    }

    /**
     * リクエスト開始処理
     *
     * @param context     コンテキスト
     * @param requestFlag 取得する項目のフラグ。
     */
    private int startAreaQualityInfo(Context context, int requestFlag) {
        Log.d(TAG, "startAreaQualityInfo()");

        int ret;
        // Sources start in a fixed order; on the first failure the method returns at once, leaving
        // earlier ones flagged started for the caller's stopAreaQualityInfo to stop.
        if ((requestFlag & 0x10) == 0x10) {
            if (!mIsStartedCellular) {
                ret = startCellularInfo(context);
                if (ret == 0) {
                    mIsStartedCellular = true;
                } else {
                    return ret;
                }
            } else {
                Log.d(TAG, "startAreaQualityInfo(): cellular request is already started.");
            }
        }

        if ((requestFlag & 0x02) == 0x02) {
            if (!mIsStartedLast) {
                ret = startLastLocation(context);
                if (ret == 0) {
                    mIsStartedLast = true;
                } else {
                    return ret;
                }
            } else {
                Log.d(TAG, "startAreaQualityInfo(): last location request is already started.");
            }
        }

        if ((requestFlag & 0x04) == 0x04) {
            if (!mIsStartedLocationHighQuality) {
                ret = startLocation(context, true);
                if (ret == 0) {
                    mIsStartedLocationHighQuality = true;
                } else {
                    return ret;
                }
            } else {
                Log.d(TAG, "startAreaQualityInfo(): high quality location request is already started.");
            }

            // Pressure is started with either location mode and only once per batch; it has no
            // finished flag, so the batch never waits on it and its value is read when it is
            // stopped.
            if (!mIsStartedPressure) {
                startPressure(context);
                mIsStartedPressure = true;
            } else {
                Log.d(TAG, "startAreaQualityInfo(): pressure request is already started.");
            }
        }

        if ((requestFlag & 0x08) == 0x08) {
            if (!mIsStartedLocationLowBattery) {
                ret = startLocation(context, false);
                if (ret == 0) {
                    mIsStartedLocationLowBattery = true;
                } else {
                    return ret;
                }
            } else {
                Log.d(TAG, "startAreaQualityInfo(): low battery location request is already started.");
            }

            if (!mIsStartedPressure) {
                startPressure(context);
                mIsStartedPressure = true;
            } else {
                Log.d(TAG, "startAreaQualityInfo(): pressure request is already started.");
            }
        }

        if ((requestFlag & 0x20) == 0x20) {
            if (!mIsStartedWifi) {
                ret = startWifiInfo(context);
                if (ret == 0) {
                    mIsStartedWifi = true;
                } else {
                    return ret;
                }
            } else {
                Log.d(TAG, "startAreaQualityInfo(): WiFi request is already started.");
            }
        }

        if ((requestFlag & 0x40) == 0x40) {
            if (!mIsStartedWifiApScan) {
                ret = startWifiApScan(context);
                if (ret == 0) {
                    mIsStartedWifiApScan = true;
                } else {
                    return ret;
                }
            } else {
                Log.d(TAG, "startAreaQualityInfo(): WiFi AP scan request is already started.");
            }
        }

        // 0 also when every requested source was already running.
        return 0;
    }

    /**
     * 電界強度取得処理
     *
     * @param context コンテキスト
     */
    private int startCellularInfo(Context context) {
        if (mCellularInfoManager == null) {
            mCellularInfoManager = new CellularInfoManager(context);
        }

        // Results arriving after the source was stopped are ignored by the started flag; a report
        // marks cellular finished and triggers a completion check.
        int ret = mCellularInfoManager.start((data4G, data5G) -> {
            synchronized (mRequestNotifyList) {
                Log.d(TAG, "onCellularInfo(): 4G = " + data4G + " 5G = " + data5G);
                if (mIsStartedCellular) {
                    mAreaQualityInfo.cellularData4G = data4G;
                    mAreaQualityInfo.cellularData5G = data5G;
                    mAreaQualityInfo.serviceState = mCellularInfoManager.getLastServiceState();
                    mIsFinishedCellular = true;
                    mExecutor.execute(mRunnable);
                } else {
                    Log.d(TAG, "onCellularInfo(): cellular request is not started.");
                }
            }
        });

        Log.d(TAG, "startCellularInfo(): " + ret);
        return ret;
    }

    /**
     * 前回位置情報取得処理
     *
     * @param context コンテキスト
     */
    private int startLastLocation(Context context) {
        // Completion needs all three last-location types; each arrival ORs its type into
        // mIsFinishedLastType.
        int ret = mLocationMeasurer.getLastLocation(
                11,
                (type, lastData) -> {
                    synchronized (mRequestNotifyList) {
                        Log.d(TAG, "noticeLocation(): type = " + type + " lastData = " + lastData);
                        if (mIsStartedLast) {
                            // A result that setLastLocationData refuses, e.g. after the batch
                            // ended, is not counted.
                            if (setLastLocationData(type, lastData)) {
                                mIsFinishedLastType |= type;

                                // 3種類の前回位置が揃ったら完了
                                if (mIsFinishedLastType == (128 | 256 | 512)) {
                                    // Example: after 128 and 256 the mask is 384 and the batch
                                    // keeps waiting; 512 makes it 896 and the check is posted.
                                    mIsFinishedLast = true;
                                    mExecutor.execute(mRunnable);
                                } else {
                                    Log.d(TAG, "noticeLocation(): last location response is not completed.");
                                }
                            } else {
                                Log.d(TAG, "noticeLocation(): last location request is not started.");
                            }
                        }
                    }
        });
        Log.d(TAG, "startLastLocation(): " + ret);
        return ret;
    }

    /**
     * 現在位置情報取得処理
     *
     * @param context コンテキスト
     */
    private int startLocation(Context context, boolean isHighQuality) {
        // Each mode gets its own callback, kept in a field so the same instance can be passed when
        // stopping.
        LocationMeasurer.LocationResultCallback callback = createLocationCallback(isHighQuality);

        // The same type value is passed when stopping, so the listener registered here is the one
        // removed.
        int ret = mLocationMeasurer.startMeasureLocation(createLocationMeasurerType(isHighQuality),
                callback);
        if (ret == 0) {
            if (isHighQuality) {
                mLocationCallbackHigh = callback;
                if (mGnssUtils == null) {
                    mGnssUtils = new  GnssUtils();
                }
                // GNSS satellite collection runs only with the high-accuracy mode; its list is
                // read into the result when that mode stops.
                mGnssUtils.start(context);
            } else {
                mLocationCallbackLow = callback;
            }
        }
        Log.d(TAG, "startLocationHigh(" + isHighQuality + "): " + ret);

        return ret;
    }

    /**
     * 気圧センサーの開始処理
     *
     * @param context コンテキスト
     */
    private void startPressure(Context context) {
        if (mPressureMeasurer == null) {
            mPressureMeasurer = new PressureMeasurer(context);
        }
        // The measurer keeps running until stopPressureData, which picks the reading that matches
        // the location time.
        mPressureMeasurer.start();
    }

    /**
     * WiFi情報の開始処理
     *
     * @param context コンテキスト
     */
    private int startWifiInfo(Context context) {
        if (mWifiApManager == null) {
            mWifiApManager = new WifiApManager(context);
        }

        // A connected-Wi-Fi report fills the result only while the batch is open; after a timeout
        // mAreaQualityInfo is null and the report is logged and dropped.
        int ret = mWifiApManager.startListenWifiConnectedInfo((info) -> {
            synchronized (mRequestNotifyList) {
                if (mIsStartedWifi) {
                    Log.d(TAG, "onConnectedWifiInfo(): info = " + info);
                    if (mAreaQualityInfo != null) {
                        mAreaQualityInfo.connectedWifiInfo = info;
                        mIsFinishedWifi = true;
                        mExecutor.execute(mRunnable);
                    } else {
                        Log.d(TAG, "onConnectedWifiInfo(): requestAQI is already finished(timeout).");
                    }
                } else {
                    Log.d(TAG, "onConnectedWifiInfo(): wifi request is not started.");
                }
            }
        });
        Log.d(TAG, "startWifiInfo(): " + ret);

        return ret;
    }

    /**
     * WiFi APSCAN情報の開始処理
     *
     * @param context コンテキスト
     */
    private int startWifiApScan(Context context) {
        if (mWifiApManager == null) {
            mWifiApManager = new WifiApManager(context);
        }

        // The AP scan has no stop call; stopAreaQualityInfo only clears its flags, and the started
        // check here discards a scan result that arrives later.
        int ret = mWifiApManager.getWifiScanResult((list) -> {
            synchronized (mRequestNotifyList) {
                if (mIsStartedWifiApScan) {
                    Log.d(TAG, "onWifiApScanResult(): list = " + list);
                    mAreaQualityInfo.wifiScanResultList = list;
                    mIsFinishedWifiApScan = true;
                    mExecutor.execute(mRunnable);
                } else {
                    Log.d(TAG, "onConnectedWifiInfo(): wifi Ap scan request is not started.");
                }
            }
        });
        Log.d(TAG, "startWifiApScan(): " + ret);
        return ret;
    }

    /**
     * リクエスト終了処理
     *
     * @param isSuccess 正常終了したらtrue
     */
    private void endAreaQualityInfo(boolean isSuccess) {
        synchronized (mRequestNotifyList) {
            Log.d(TAG, "endAreaQualityInfo()");

            // Stopping first lets each source add its final values (service state, satellites,
            // pressure) to the result before it is stamped and sent.
            stopAreaQualityInfo();

            mAreaQualityInfo.time = System.currentTimeMillis();

            if (isSuccess) {
                // Shared listeners receive only successful results; the entry holds its own copies
                // of both lists.
                mDelayedResponseThread.sendDelayedResponse(mAreaQualityInfo, mRequestNotifyList, mSharedNotifyList);
                // The cached copy is marked isCache and stored under the merged flags, so later
                // requests with those flags can be answered from it.
                AreaQualityInfo cacheInfo = new AreaQualityInfo(mAreaQualityInfo);
                cacheInfo.isCache = true;
                mAQICache.addAreaQualityInfo(mRequest, cacheInfo);
            } else {
                mDelayedResponseThread.sendDelayedResponse(mAreaQualityInfo, mRequestNotifyList, null);
            }

            // Resets the batch; the queued reply is unaffected because it holds its own result
            // object and list copies.
            initParameter();
        }
    }

    /**
     * 情報取得停止処理
     */
    private void stopAreaQualityInfo() {
        Log.d(TAG, "stopAreaQualityInfo()");

        // Each started source is stopped and its flags cleared; the last-location and AP-scan
        // sources only have their flags cleared, which makes their late callbacks no-ops.
        if (mIsStartedCellular) {
            stopCellularInfo();
            mIsStartedCellular = false;
            mIsFinishedCellular = false;
        }

        if (mIsStartedLast) {
            mIsStartedLast = false;
            mIsFinishedLast = false;
            mIsFinishedLastType = 0;
        }

        if (mIsStartedLocationHighQuality) {
            stopLocation(true);
            mIsStartedLocationHighQuality = false;
            mIsFinishedLocationHighQuality = false;
        }

        if (mIsStartedLocationLowBattery) {
            stopLocation(false);
            mIsStartedLocationLowBattery = false;
            mIsFinishedLocationLowBattery = false;
        }

        if (mIsStartedWifi) {
            stopWifiInfo();
            mIsStartedWifi = false;
            mIsFinishedWifi = false;
        }

        if (mIsStartedWifiApScan) {
            mIsStartedWifiApScan = false;
            mIsFinishedWifiApScan = false;
        }

        // Stopped last, so pressure is matched against the location times already stored by the
        // location sources.
        if (mIsStartedPressure) {
            stopPressureData();
            mIsStartedPressure = false;
        }
    }

    /**
     * 電界強度取得停止処理
     */
    private void stopCellularInfo() {
        // When no cellular report arrived, the last known service state is still recorded before
        // stopping.
        if (!mIsFinishedCellular) {
            mAreaQualityInfo.serviceState = mCellularInfoManager.getLastServiceState();
        }
        mCellularInfoManager.stop();
        Log.d(TAG, "stopCellularInfo()");
    }

    /**
     * 現在位置情報取得停止処理
     */
    private void stopLocation(boolean isHighQuality) {
        if (isHighQuality) {
            mLocationMeasurer.stopMeasureLocation(createLocationMeasurerType(true),
                    mLocationCallbackHigh);
            mLocationCallbackHigh = null;
            Log.d(TAG, "stopLocation(): stop location HIGH");

            if (mGnssUtils != null) {
                // The satellite list is copied into the result before GNSS stops, and the helper
                // is dropped so the next batch creates a fresh one.
                mAreaQualityInfo.gpsSatelliteList = mGnssUtils.getGpsSatellites();
                mGnssUtils.stop();
                mGnssUtils = null;
                Log.d(TAG, "stopLocation(): stop gnss");
            }
        } else {
            mLocationMeasurer.stopMeasureLocation(createLocationMeasurerType(false),
                    mLocationCallbackLow);
            mLocationCallbackLow = null;
            Log.d(TAG, "stopLocation(): stop location LOW");
        }
    }

    /**
     * WiFi情報の停止処理
     */
    private void stopWifiInfo() {
        // Only connected-info listening is stopped; the manager object is kept for later batches.
        mWifiApManager.stopListenWifiConnectedInfo();
        Log.d(TAG, "stopWifiInfo()");
    }

    /**
     * 気圧センサーの停止処理
     */
    private void stopPressureData() {
        mPressureMeasurer.stop();
        // Must run before the measurer is nulled, since setPressureData reads from it.
        setPressureData();
        mPressureMeasurer = null;
        Log.d(TAG, "stopPressureData()");
    }

    private void initParameter() {
        mRequest = 0;
        mRequestNotifyList.clear();
        mAreaQualityInfo = null;
        // The reference is only dropped here; paths that end early cancel the future before
        // calling endAreaQualityInfo, and on the timeout path it is the task now running.
        mScheduledFuture = null;
        mIsStartedLast = false;
        mIsStartedLocationHighQuality = false;
        mIsStartedLocationLowBattery = false;
        mIsStartedCellular = false;
        mIsStartedWifi = false;
        mIsStartedWifiApScan = false;
        mIsStartedPressure = false;
        mIsFinishedLast = false;
        mIsFinishedLocationHighQuality = false;
        mIsFinishedLocationLowBattery = false;
        mIsFinishedCellular = false;
        mIsFinishedWifi = false;
        mIsFinishedWifiApScan = false;
        mIsFinishedLastType = 0;
    }

    /**
     * リクエスト中の情報が全て取得できたかのチェック
     *
     * @return リクエスト分の情報が全て取得出来たかどうか
     */
    private boolean checkRequestFinished() {
        // Checks only bits present in mRequest. Example: mRequest 0x30 waits on cellular and
        // Wi-Fi; pressure and 0x01 are never waited on.
        if (((mRequest & 0x02) == 0x02) && !mIsFinishedLast) {
            Log.d(TAG, "checkRequestFinished(): Unfinished LAST");
            return false;
        }
        if (((mRequest & 0x04) == 0x04)
                && !mIsFinishedLocationHighQuality) {
            Log.d(TAG, "checkRequestFinished(): Unfinished LOCATION_HIGH_QUALITY");
            return false;
        }
        if (((mRequest & 0x08) == 0x08)
                && !mIsFinishedLocationLowBattery) {
            Log.d(TAG, "checkRequestFinished(): Unfinished LOCATION_LOW_BATTERY");
            return false;
        }
        if (((mRequest & 0x10) == 0x10) && !mIsFinishedCellular) {
            Log.d(TAG, "checkRequestFinished(): Unfinished cellular");
            return false;
        }
        if (((mRequest & 0x20) == 0x20) && !mIsFinishedWifi) {
            Log.d(TAG, "checkRequestFinished(): Unfinished WIFI");
            return false;
        }
        if (((mRequest & 0x40) == 0x40) && !mIsFinishedWifiApScan) {
            Log.d(TAG, "checkRequestFinished(): Unfinished WIFI_AP_SCAN");
            return false;
        }
        // Reached also when mRequest has no checked bits, so such a batch ends on the first posted
        // check.
        Log.d(TAG, "checkRequestFinished(): all request finished");
        return true;
    }

    /**
     * The two callbacks differ in which location types they accept and which two fields must both
     * be filled before that mode counts as finished.
     */
    private LocationMeasurer.LocationResultCallback createLocationCallback(boolean isHighQuality) {
        if (isHighQuality) {
            return (type, data) -> {
                Log.d(TAG, "noticeLocation(): HIGH type = " + type + " data = " + data);
                if (mIsStartedLocationHighQuality) {
                    // Only types 2 and 8 are stored by the high-accuracy callback; other types and
                    // refused data do not affect completion.
                    if ((type == 2
                            || type == 8)
                            && setLocationData(type, data)) {
                        // mAreaQualityInfo is read outside the batch lock here, so it may be
                        // cleared after setLocationData returns; the catch turns that case into a
                        // log line.
                        try {
                            if (mAreaQualityInfo.gpsLocation != null
                                    && mAreaQualityInfo.gmsLocationHigh != null) {
                                mIsFinishedLocationHighQuality = true;
                                mExecutor.execute(mRunnable);
                            } else {
                                Log.d(TAG, "noticeLocation(): high quality location response is not completed.");
                            }
                        } catch (NullPointerException e) {
                            Log.d(TAG, "noticeLocation(): Err = " + e);
                        }
                    }
                } else {
                    Log.d(TAG, "noticeLocation(): high quality location request is not started.");
                }
            };
        } else {
            return (type, data) -> {
                Log.d(TAG, "noticeLocation(): LOW type = " + type + " data = " + data);
                if (mIsStartedLocationLowBattery) {
                    // Only types 1 and 16 are stored; finishing needs both networkLocation and
                    // gmsLocationBalance.
                    if ((type == 1
                            || type == 16)
                            && setLocationData(type, data)) {
                        try {
                            if (mAreaQualityInfo.networkLocation != null
                                    && mAreaQualityInfo.gmsLocationBalance != null) {
                                mIsFinishedLocationLowBattery = true;
                                mExecutor.execute(mRunnable);
                            } else {
                                Log.d(TAG, "noticeLocation(): low battery location response is not completed.");
                            }
                        } catch (NullPointerException e) {
                            Log.d(TAG, "noticeLocation(): Err = " + e);
                        }
                    }
                } else {
                    Log.d(TAG, "noticeLocation(): low battery location request is not started.");
                }
            };
        }
    }

    /**
     * Returns true only when the data was stored, so callers count an arrival only then; null data
     * and an ended batch return false.
     */
    private boolean setLocationData(int type, LocationData locationData) {
        synchronized (mRequestNotifyList) {
            if (locationData == null) {
                Log.d(TAG, "setLocationData(): date is null");
                return false;
            }

            if (mAreaQualityInfo == null) {
                Log.d(TAG, "setLocationData(): areaQualityInfo is already called back.");
                return false;
            }

            try {
                switch (type) {
                    case 2:
                        mAreaQualityInfo.gpsLocation = locationData;
                        break;
                    case 1:
                        mAreaQualityInfo.networkLocation = locationData;
                        break;
                    case 8:
                        mAreaQualityInfo.gmsLocationHigh = locationData;
                        break;
                    case 16:
                        mAreaQualityInfo.gmsLocationBalance = locationData;
                        break;
                    default:
                        Log.d(TAG, "setLocationData(): type is invalid. : type = " + type + " locationMode = " + locationData.locationMode);
                        return false;
                }
                return true;
            } catch (Exception e) {
                Log.d(TAG, "setLocationData(): " + e.getMessage());
                return false;
            }
        }
    }

    /**
     * A null locationData is stored for a known type and still counts as received; with an unknown
     * type it makes the log line throw, and the catch returns false.
     */
    private boolean setLastLocationData(int type, LocationData locationData) {
        if (mAreaQualityInfo == null) {
            Log.d(TAG, "setLastLocationData(): areaQualityInfo is already called back.");
            return false;
        }

        try {
            switch (type) {
                case 128:
                    mAreaQualityInfo.lastGpsLocation = locationData;
                    break;
                case 256:
                    mAreaQualityInfo.lastNetworkLocation = locationData;
                    break;
                case 512:
                    mAreaQualityInfo.gmsLastLocation = locationData;
                    break;
                default :
                    Log.d(TAG, "setLastLocationData(): type is invalid. : type = " + type + " locationMode = " + locationData.locationMode);
                    return false;
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "setLastLocationData(): " + e.getMessage());
            return false;
        }
    }

    /**
     * Uses the reading for the GPS fix time, falling back to the network fix time; with neither,
     * pressureData keeps its previous value.
     */
    private void setPressureData() {
        if (mAreaQualityInfo.gpsLocation != null) {
            mAreaQualityInfo.pressureData = mPressureMeasurer.getPressureData(mAreaQualityInfo.gpsLocation.time);
        } else if (mAreaQualityInfo.networkLocation != null) {
            mAreaQualityInfo.pressureData = mPressureMeasurer.getPressureData(mAreaQualityInfo.networkLocation.time);
        }
        Log.d(TAG, "setPressureData(): " + mAreaQualityInfo.pressureData);
    }

    /**
     * LocationMeasruerのTypeを生成
     *
     * @param isHighQuality 現在位置の精度が高ければtrue
     */
    private int createLocationMeasurerType(boolean isHighQuality) {
        // The start and stop calls both take their value from here, so the two always match for
        // each mode.
        int measurerType;
        if (isHighQuality) {
            measurerType = 10;
        } else {
            measurerType = 17;
        }
        return measurerType;
    }
}
