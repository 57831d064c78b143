/*
 * Gathers LTE and NR radio measurements from the telephony service and passes them to one caller
 * callback as a 4G and a 5G record, either of which may be null. start() launches two feeds:
 * signal-strength updates (a TelephonyCallback from Android S, otherwise a PhoneStateListener on
 * its own looper thread) and a cell-info loop that re-requests the cell list about once a second
 * on a thread pool. Each feed stores its latest snapshot in a shared field and calls
 * returnToCallback(), which merges both snapshots, marks missing values with MIN_VALUE sentinels
 * and invokes the callback. stop() ends both feeds and clears the snapshots.
 */
package com.lanretix.android.klop2.common.areaqualityinfo.cellular;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoNr;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;

import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData4G;
import com.lanretix.android.klop2.common.areaqualityinfo.data.CellularData5G;
import com.lanretix.android.klop2.common.utils.IgnoreExceptionThreadFactory;
import com.lanretix.android.klop2.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CellularInfoManager {


    private static final String TAG = "CellularInfoManager";

    /**
     * A cell identity must lie in 0..999999999 and have at most this many decimal digits;
     * otherwise the sector and eNB results are Integer.MIN_VALUE.
     */
    private static final int DIGIT_CELLID = 9;
    private static final int RANGE_CELLID_MIN = 0;
    private static final int RANGE_CELLID_MAX = 999999999;

    /**
     * Receives each merged result; an argument is null when neither snapshot held anything of that
     * radio type.
     */
    public interface ICellularInfoCallback {
        void onCellularInfo(CellularData4G cellularData4G,CellularData5G cellularData5G);
    }
    /**
     * Receives the cell list, or null when fine location permission is missing or the update
     * request reports an error.
     */
    private interface ICellInfoCallback {
        void onCellInfo(List<CellInfo> result);
    }
    private interface ISignalStrengthsCallback {
        void onSignalStrengths(SignalStrength ss);
    }

    private final Context mContext;
    /**
     * Executor handed to TelephonyManager for signal-strength callbacks (Android S+) and cell-info
     * update results, so those callbacks and the loop work that follows them run on its threads.
     */
    private ExecutorService mTelephonyManagerThreadPool = Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory());
    /**
     * Runs the body of getAllCellInfoCallback; stop() shuts down both pools and start() recreates
     * them when it finds them shut down.
     */
    private ExecutorService mMyThreadPool = Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory());
    private TelephonyManager mTelephonyManager;
    private PhoneStateListener mPSListener;
    private SignalStrengthTelephonyCallback mSSTelCallback;
    /**
     * Looper of the pre-S listener thread; it is set under that thread's monitor and quit by
     * stopSignalStrengthsListen.
     */
    private Looper mLooper;
    private boolean mIsRunning;
    /**
     * Becomes true once a permitted cell-info request is made; from then on returnToCallback holds
     * back until a cell list has arrived.
     */
    private boolean mIsWaitCellInfo;
    private boolean mIsCellInfoLoop;
    /**
     * Incremented by each start(); a cell-info loop continues only while its captured value still
     * matches, so a quick stop/start leaves one loop running instead of two.
     */
    private volatile int mCellInfoLoopGeneration;
    /**
     * Latest snapshots from the two feeds, read by returnToCallback on whichever feed thread
     * delivered last.
     */
    private List<CellInfo> mCurrentCellInfoList;
    private SignalStrength mCurrentSignalStrength;
    /**
     * Last ServiceState.getState() value, or Integer.MIN_VALUE when it cannot be read or after
     * stop().
     */
    private int mServiceStateState;

    private ICellularInfoCallback mCallback;
    private SignalStrengthListenThread mSSListenThread;

    /**
     * Minimum gap between fresh cell-info requests on Android Q+; calls that fall inside the gap
     * reuse getAllCellInfo().
     */
    private static final long REQUEST_CELL_INFO_INTERVAL_MILLISECONDS = 1000;
    /**
     * Pause after each cell-info delivery before the next request, which gives roughly one-second
     * polling.
     */
    private static final int CELL_INFO_LOOP_WAIT_TIME = 1000;

    /**
     * コンストラクタ
     */
    public CellularInfoManager(Context context) {
        mContext = context;
    }

    /**
     * 計測開始
     */
    public int start(ICellularInfoCallback callback) {
        // Returns -1 when already running or when the telephony service is unavailable, otherwise
        // 0 after both feeds are started; the callback is later invoked from background threads,
        // not from the caller's thread.
        Log.d(TAG, "start()");
        if (mIsRunning) {
            Log.d(TAG, "start(): failed. running");
            return -1;
        }
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager == null) {
            Log.d(TAG, "start(): failed.");
            return -1;
        }
        mIsRunning = true;

        // Stored before either feed starts, because the first delivery can arrive at once on
        // another thread.
        mCallback = callback;

        // A previous stop() shut the pools down, and a shut-down executor rejects new tasks, so
        // fresh pools are created before any work is submitted.
        if (mTelephonyManagerThreadPool.isShutdown()) {
            mTelephonyManagerThreadPool = Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory());
        }
        if (mMyThreadPool.isShutdown()) {
            mMyThreadPool = Executors.newCachedThreadPool(new IgnoreExceptionThreadFactory());
        }
        // Read once up front so getLastServiceState() has a value before the first callback.
        mServiceStateState = getServiceStateState();

        // Each signal-strength update replaces the stored snapshot and attempts a merged callback.
        startSignalStrengthsListen(ss -> {
            mCurrentSignalStrength = ss;
            returnToCallback();
        });

        mIsCellInfoLoop = true;
        // Captured by the loop below; see mCellInfoLoopGeneration.
        final int generation = ++mCellInfoLoopGeneration;

        // Self-rescheduling loop: each delivery stores the list, attempts a callback, sleeps one
        // second on the delivering thread, then submits the same callback again while the loop
        // flag is set and no newer start() has taken over. A null list from a missing permission
        // or an error still keeps the loop going.
        getAllCellInfoCallback(mContext, new ICellInfoCallback() {
            @Override
            public void onCellInfo(List<CellInfo> result) {
                Log.d(TAG, "onCellInfo()");
                mCurrentCellInfoList = result;
                returnToCallback();
                try {
                    Thread.sleep(CELL_INFO_LOOP_WAIT_TIME);
                } catch (InterruptedException e) {
                    Log.d(TAG, "onCellInfo() sleep InterruptedException");
                }
                if (mIsCellInfoLoop && generation == mCellInfoLoopGeneration) getAllCellInfoCallback(mContext, this);
            }
        });

        return 0;
    }

    /**
     * 計測停止
     */
    public void stop() {
        // Stops the signal feed first, then clears the loop flag so that a loop iteration which is
        // still sleeping exits after its sleep instead of resubmitting.
        Log.d(TAG, "stop()");
        stopSignalStrengthsListen();

        mIsCellInfoLoop = false;

        // shutdown() lets already submitted tasks finish; it does not interrupt a sleeping loop
        // iteration.
        mTelephonyManagerThreadPool.shutdown();
        mMyThreadPool.shutdown();

        // Snapshots are cleared so that a later start() waits for fresh data instead of merging
        // stale values.
        mServiceStateState = Integer.MIN_VALUE;
        mCurrentSignalStrength = null;
        mCurrentCellInfoList = null;

        mIsRunning = false; // この直後にstart呼ぶ場合入れ替え注意
        // Reset so the next run again sends signal-only results until its first permitted
        // cell-info request.
        mIsWaitCellInfo = false;
    }

    /**
     * Returns the value read at start() or refreshed by the last callback; Integer.MIN_VALUE after
     * stop() or when permissions are missing.
     */
    public int getLastServiceState() {
        Log.d(TAG, "getLastServiceState(): " + mServiceStateState);
        return mServiceStateState;
    }

    /**
     * Called from both feeds. A signal-strength snapshot is always required, and the cell list
     * only once mIsWaitCellInfo is set. Example: without fine location permission the flag stays
     * false, so each signal update that carries an LTE entry yields 4G data with RSRQ and SINR
     * filled, identity fields at Integer.MIN_VALUE and an empty neighbor list.
     */
    private void returnToCallback() {
        Log.d(TAG, "returnToCallback()");
        if (mCurrentSignalStrength == null || mIsWaitCellInfo && (mCurrentCellInfoList == null)) {
            Log.d(TAG, "returnToCallback(): data not complete."
                    + " mCurrentSignalStrength = " + mCurrentSignalStrength
                    + ", mCurrentCellInfoList = " + mCurrentCellInfoList);
            return;
        }

        CellSignalStrengthLte lteCss = getCellSignalStrengthLte(mCurrentSignalStrength);
        CellInfoLte lteCellInfo = getRegisteredCellInfoLte(mCurrentCellInfoList);
        List<CellInfoLte> lteNeighborCellInfo = getNeighborCellInfoList(mCurrentCellInfoList);
        CellularData4G data4G = null;
        // A 4G record is built when any one of the three sources is present; fields whose source
        // is null come back as Integer.MIN_VALUE, while the neighbor list comes back empty rather
        // than null.
        if ((lteCss != null) || (lteCellInfo != null) || (lteNeighborCellInfo != null)) {
            data4G = new CellularData4G();
            data4G.rsrp = getRsrp(lteCellInfo);
            data4G.rsrq = getRsrq(lteCss);
            data4G.sinr = getSinr(lteCss);
            data4G.tac = getTrackingAreaCode(lteCellInfo);
            data4G.pci = getPci(lteCellInfo);
            // Sector and eNB identifiers are both split from this one cell identity.
            int cellId = getCellId(lteCellInfo);
            data4G.sectorId = getSectorId(cellId);
            data4G.enbId = getEnbId(cellId);
            data4G.earfcn = getLteEarfcn(lteCellInfo);
            data4G.level = getLevel(lteCellInfo);
            data4G.bandNum = getBandNum(lteCellInfo);
            data4G.neighborCellList = getNeighborCellList(lteNeighborCellInfo);
        }

        CellSignalStrengthNr nrCss = getCellSignalStrengthNr(mCurrentSignalStrength);
        CellInfoNr nrCellInfo = getRegisteredCellInfoNr(mCurrentCellInfoList);
        List<CellInfoNr> nrNeighborCellInfo = getNeighborCellInfoListNr(mCurrentCellInfoList);
        CellularData5G data5G = null;
        // Same rule for 5G; the signal values come only from the SignalStrength snapshot, and the
        // identity values only from the registered NR cell.
        if ((nrCss != null) || (nrCellInfo != null) || (nrNeighborCellInfo != null)) {
            data5G = new CellularData5G();
            data5G.ssRsrp = getSsRsrp(nrCss);
            data5G.ssRsrq = getSsRsrq(nrCss);
            data5G.ssSinr = getSsSinr(nrCss);
            data5G.csiRsrp = getCsiRsrp(nrCss);
            data5G.csiRsrq = getCsiRsrq(nrCss);
            data5G.csiSinr = getCsiSinr(nrCss);
            data5G.nci = getNrNci(nrCellInfo);
            data5G.pci = getNrPci(nrCellInfo);
            data5G.nrarfcn = getNrarfcn(nrCellInfo);
            data5G.tac = getNrTrackingAreaCode(nrCellInfo);
            data5G.level = getNrLevel(nrCellInfo);
            data5G.neighborCellList = getNeighborCellListNr(nrNeighborCellInfo);
        }

        // Refreshed on every delivered result so that getLastServiceState tracks the latest
        // callback.
        mServiceStateState = getServiceStateState();

        mCallback.onCellularInfo(data4G,data5G);
    }

    /**
     * Registers at most once per run; the null checks skip re-registration until
     * stopSignalStrengthsListen clears the references. From Android S, updates arrive on
     * mTelephonyManagerThreadPool. Before S a dedicated looper thread is started, because a
     * PhoneStateListener delivers on the looper of the thread that created it.
     */
    private void startSignalStrengthsListen(ISignalStrengthsCallback callback) {
        Log.d(TAG, "startSignalStrengthsListen()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (mSSTelCallback == null) {
                mSSTelCallback = new SignalStrengthTelephonyCallback(callback);
                mTelephonyManager.registerTelephonyCallback(mTelephonyManagerThreadPool, mSSTelCallback);
            }
        } else {
            if (mSSListenThread == null) {
                mSSListenThread = new SignalStrengthListenThread(callback);
                mSSListenThread.start();
            }
        }
    }

    /**
     * Takes the low 8 bits of a valid cell identity. Example: cellId 74565 (0x12345) gives sector
     * 0x45 = 69; the Integer.MIN_VALUE that getCellId returns for a null cell fails checkParams
     * and is passed on unchanged.
     */
    private static int getSectorId(int cellId) {
        int ret = Integer.MIN_VALUE;
        if (checkParams(cellId, RANGE_CELLID_MIN, RANGE_CELLID_MAX, DIGIT_CELLID)) {
            ret = 0x000000ff & cellId;
        }
        Log.d(TAG, "getSectorId(): " + ret);
        return ret;
    }

    /**
     * The unsigned shift drops the low 8 sector bits and keeps the rest: cellId 74565 (0x12345)
     * gives 0x123 = 291. Negative input never reaches the shift because checkParams rejects it.
     */
    private static int getEnbId(int cellId) {
        int ret = Integer.MIN_VALUE;
        if (checkParams(cellId, RANGE_CELLID_MIN, RANGE_CELLID_MAX, DIGIT_CELLID)) {
            ret = cellId >>> 8;
        }
        Log.d(TAG, "getEnbId(): " + ret);
        return ret;
    }

    private static int getLteEarfcn(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            ret = cellInfoLte.getCellIdentity().getEarfcn();
        }
        Log.d(TAG, "getLteEarfcn(): " + ret);
        return ret;
    }

    private static int getLevel(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            ret = cellInfoLte.getCellSignalStrength().getLevel();
        }
        Log.d(TAG, "getLevel(): " + ret);
        return ret;
    }

    /**
     * Returns how many bands the registered cell reports, not a band value; the result is
     * Integer.MIN_VALUE below Android R, for a null cell, or for a null or empty band array.
     */
    private static int getBandNum(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (cellInfoLte != null) {
                int[] bandArray = cellInfoLte.getCellIdentity().getBands();
                if (bandArray != null && bandArray.length != 0) {
                    ret = bandArray.length;
                }
            }
        }
        Log.d(TAG, "getBandNum(): " + ret);
        return ret;
    }

    private static int getTrackingAreaCode(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            ret = cellInfoLte.getCellIdentity().getTac();
        }
        Log.d(TAG, "getTrackingAreaCode(): " + ret);
        return ret;
    }

    /**
     * Picks the first LTE entry marked registered, in list order; returns null for a null list or
     * when no entry is registered.
     */
    private CellInfoLte getRegisteredCellInfoLte(List<CellInfo> cellInfoList) {
        CellInfoLte ret = null;
        if (cellInfoList != null) {
            Iterator<CellInfo> iterator = cellInfoList.iterator();
            while (iterator.hasNext()) {
                CellInfo cellInfo = iterator.next();
                if (cellInfo instanceof CellInfoLte && cellInfo.isRegistered()) {
                    ret = (CellInfoLte) cellInfo;
                    break;
                }
            }
        }
        Log.d(TAG, "getRegisteredCellInfoLte(): " + ret);
        return ret;
    }

    /**
     * Returns the first LTE entry among all cell signal strengths in the snapshot, or null when
     * there is none.
     */
    private CellSignalStrengthLte getCellSignalStrengthLte(SignalStrength signalStrength) {
        CellSignalStrengthLte ret = null;
        if (signalStrength != null) {
            List<CellSignalStrength> css = signalStrength.getCellSignalStrengths();
            Iterator<CellSignalStrength> iterator = css.iterator();
            while (iterator.hasNext()) {
                CellSignalStrength cssObj = iterator.next();
                if (cssObj instanceof CellSignalStrengthLte) {
                    ret = (CellSignalStrengthLte) cssObj;
                    break;
                }
            }
        }
        Log.d(TAG, "getCellSignalStrengthLte(): " + ret);
        return ret;
    }

    /**
     * Uses the dBm value from the registered cell's own signal strength, so it depends on the cell
     * list, while RSRQ and SINR come from the SignalStrength snapshot.
     */
    private int getRsrp(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            ret = cellInfoLte.getCellSignalStrength().getDbm();
        }
        Log.d(TAG, "getRsrp(): " + ret);
        return ret;
    }

    private int getRsrq(CellSignalStrengthLte cellSignalStrengthLte) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthLte != null) {
            ret = cellSignalStrengthLte.getRsrq();
        }
        Log.d(TAG, "getRsrq(): " + ret);
        return ret;
    }

    /**
     * Below Android R the RSSNR value is divided by ten and truncated toward zero, and the
     * MIN_VALUE and MAX_VALUE sentinels are left untouched; from R onward it is passed through.
     * Example: 125 becomes 12 and -35 becomes -3.
     */
    private int getSinr(CellSignalStrengthLte cellSignalStrengthLte) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthLte != null) {
            ret = cellSignalStrengthLte.getRssnr();
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R) {
                if (ret != Integer.MIN_VALUE && ret != Integer.MAX_VALUE) {
                    ret = (int) (ret / 10.0);
                }
            }
        }
        Log.d(TAG, "getSinr(): " + ret);
        return ret;
    }

    private static int getPci(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            ret = cellInfoLte.getCellIdentity().getPci();
        }
        Log.d(TAG, "getPci(): " + ret);
        return ret;
    }

    /**
     * Returns getCi() of the registered cell; the Integer.MIN_VALUE returned for a null cell is
     * later rejected by checkParams.
     */
    private static int getCellId(CellInfoLte cellInfoLte) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoLte != null) {
            ret = cellInfoLte.getCellIdentity().getCi();
        }
        Log.d(TAG, "getCellId(): " + ret);
        return ret;
    }

    /**
     * True only when target lies within min..max inclusive and its decimal form has at most the
     * given number of digits. Example: 999999999 passes with nine digits, while 1000000000 and any
     * negative number fail the range test.
     */
    private static boolean checkParams(int target, int min, int max, int digits) {
        boolean ret = false;
        if (target >= min && target <= max) {
            int digitCount = Integer.toString(target).length();
            if (digitCount > digits) {
                Log.d(TAG, "checkParams(): Over digit count.");
            }
            else {
                ret = true;
            }
        }
        else {
            Log.d(TAG, "checkParams(): Out of range.");
        }
        return ret;

    }

    /**
     * Pre-S signal feed. run() prepares a looper, then, under this thread's monitor, creates and
     * registers the listener so it is bound to that looper, and finally blocks in Looper.loop()
     * until stopSignalStrengthsListen quits it.
     */
    private class SignalStrengthListenThread extends Thread {

        private final ISignalStrengthsCallback callback;
        private boolean mQuit;

        public SignalStrengthListenThread(ISignalStrengthsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            super.run();
            Log.d(TAG, "SignalStrengthListenThread::run()");
            try {
                Looper.prepare();

                synchronized (SignalStrengthListenThread.this) {
                    // stop() sets mQuit under the same monitor. If stop() got there before this
                    // block, mLooper was still null and stop() had nothing to quit, so the thread
                    // exits here without registering.
                    if (mQuit) return;
                    mLooper = Looper.myLooper();

                    mPSListener = new PhoneStateListener() {
                        @Override
                        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
                            Log.d(TAG, "SignalStrengthListenThread::onSignalStrengthsChanged()"
                                    + ": Thread id = " + Thread.currentThread().getId());
                            SignalStrengthListenThread.this.callback.onSignalStrengths(signalStrength);
                        }
                    };

                    mTelephonyManager.listen(mPSListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
                }

                // Blocks here, delivering listener callbacks, until mLooper.quit() is called.
                Looper.loop();
            } catch (Exception e) {
                Log.w(TAG, "SignalStrengthListenThread::run():", e);
            }
        }
    }

    /**
     * Android S+ signal feed; the platform calls it on the executor given at registration.
     */
    private static class SignalStrengthTelephonyCallback extends TelephonyCallback implements TelephonyCallback.SignalStrengthsListener {

        private final ISignalStrengthsCallback callback;

        public SignalStrengthTelephonyCallback(ISignalStrengthsCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            Log.d(TAG, "SignalStrengthTelephonyCallback::onSignalStrengthsChanged()");
            callback.onSignalStrengths(signalStrength);
        }
    }

    /**
     * The pre-S teardown runs under the listener thread's monitor, so it either finds the looper,
     * unregisters the listener and quits it, or sets mQuit before the thread registers anything.
     * The thread reference is dropped in both cases, so the next start() creates a new thread.
     */
    private void stopSignalStrengthsListen() {
        Log.d(TAG, "stopSignalStrengthsListen()");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            mTelephonyManager.unregisterTelephonyCallback(mSSTelCallback);
            mSSTelCallback = null;
        } else {
            if (mSSListenThread != null) {
                synchronized (mSSListenThread) {
                    mSSListenThread.mQuit = true;
                    if (mLooper != null) {
                        mTelephonyManager.listen(mPSListener, PhoneStateListener.LISTEN_NONE);
                        mLooper.quit();
                        mLooper = null;
                    }
                }
            }
            mSSListenThread = null;
        }
    }

    /**
     * Static, so the one-second throttle is shared by every instance in the process.
     */
    private static long sLastRequestedCellInfoTime;

    /**
     * The synchronized modifier covers only submitting the task; the request itself runs later on
     * mMyThreadPool.
     */
    private synchronized void getAllCellInfoCallback(Context context, ICellInfoCallback callback) {
        Log.d(TAG, "getAllCellInfoCallback()");
        mMyThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Without fine location permission the callback gets null and mIsWaitCellInfo is
                // left unchanged, so a run that never had permission keeps sending signal-only
                // results.
                if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) callback.onCellInfo(null);
                    return;
                }
                mIsWaitCellInfo = true;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    long currentTime = System.currentTimeMillis();
                    // A fresh update is requested when more than 1000 ms have passed since the
                    // last request, or when the clock has moved backwards. Example: with the last
                    // request at 10000 and now at 10500 the gap is 500, so the cached
                    // getAllCellInfo() is used; at 11001 a new request goes out.
                    if ((currentTime - sLastRequestedCellInfoTime > REQUEST_CELL_INFO_INTERVAL_MILLISECONDS) ||
                            currentTime < sLastRequestedCellInfoTime) {
                        sLastRequestedCellInfoTime = currentTime;
                        // The result or error is delivered on mTelephonyManagerThreadPool, so in
                        // this branch the loop's one-second sleep happens on that pool, not on
                        // mMyThreadPool.
                        mTelephonyManager.requestCellInfoUpdate(mTelephonyManagerThreadPool,
                                new TelephonyManager.CellInfoCallback() {
                                    @Override
                                    public void onCellInfo(List<CellInfo> list) {
                                        Log.d(TAG, "getAllCellInfoCallback(): onCellInfo(): " + list);
                                        if (callback != null) callback.onCellInfo(list);
                                    }

                                    @Override
                                    public void onError(int errorCode, Throwable detail) {
                                        Log.e(TAG, "getAllCellInfoCallback(): onError(): errorCode = "
                                                + errorCode + ", detail = " + detail);
                                        if (callback != null) callback.onCellInfo(null);
                                    }
                                });
                    } else {
                        if (callback != null) callback.onCellInfo(mTelephonyManager.getAllCellInfo());
                    }
                }
                else {
                    // Before Q there is no asynchronous request, so the cached list is read on
                    // every call.
                    if (callback != null) callback.onCellInfo(mTelephonyManager.getAllCellInfo());
                }
            }
        });
    }

    /**
     * Same selection rule as getRegisteredCellInfoLte, applied to NR entries.
     */
    public static CellInfoNr getRegisteredCellInfoNr(List<CellInfo> cellInfoList) {
        CellInfoNr ret = null;
        if (cellInfoList != null) {
            Iterator<CellInfo> iterator = cellInfoList.iterator();
            while (iterator.hasNext()) {
                CellInfo cellInfo = iterator.next();
                if (cellInfo instanceof CellInfoNr && cellInfo.isRegistered()) {
                    ret = (CellInfoNr) cellInfo;
                    break;
                }
            }
        }
        Log.d(TAG, "getRegisteredCellInfoNr(): " + ret);
        return ret;
    }

    /**
     * Uses the type-filtered list and takes its first element; returns null when the snapshot is
     * null or holds no NR entry.
     */
    public static CellSignalStrengthNr getCellSignalStrengthNr(SignalStrength signalStrength) {
        CellSignalStrengthNr ret = null;
        List<CellSignalStrengthNr> cellSignalStrengthNrList = null;
        if (signalStrength != null) {
            cellSignalStrengthNrList = signalStrength.getCellSignalStrengths(CellSignalStrengthNr.class);
            if (cellSignalStrengthNrList.size() > 0) {
                ret = cellSignalStrengthNrList.get(0);
            }
        }
        Log.d(TAG, "getCellSignalStrengthNr(): " + ret);
        return ret;
    }

    private int getSsRsrp(CellSignalStrengthNr cellSignalStrengthNr) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthNr != null) {
            ret = cellSignalStrengthNr.getSsRsrp();
        }
        Log.d(TAG, "getSsRsrp(): " + ret);
        return ret;
    }

    private int getSsRsrq(CellSignalStrengthNr cellSignalStrengthNr) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthNr != null) {
            ret = cellSignalStrengthNr.getSsRsrq();
        }
        Log.d(TAG, "getSsRsrq(): " + ret);
        return ret;
    }

    private int getSsSinr(CellSignalStrengthNr cellSignalStrengthNr) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthNr != null) {
            ret = cellSignalStrengthNr.getSsSinr();
        }
        Log.d(TAG, "getSsSinr(): " + ret);
        return ret;
    }

    private int getCsiRsrp(CellSignalStrengthNr cellSignalStrengthNr) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthNr != null) {
            ret = cellSignalStrengthNr.getCsiRsrp();
        }
        Log.d(TAG, "getCsiRsrp(): " + ret);
        return ret;
    }

    private int getCsiRsrq(CellSignalStrengthNr cellSignalStrengthNr) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthNr != null) {
            ret = cellSignalStrengthNr.getCsiRsrq();
        }
        Log.d(TAG, "getCsiRsrq(): " + ret);
        return ret;
    }

    private int getCsiSinr(CellSignalStrengthNr cellSignalStrengthNr) {
        int ret = Integer.MIN_VALUE;
        if (cellSignalStrengthNr != null) {
            ret = cellSignalStrengthNr.getCsiSinr();
        }
        Log.d(TAG, "getCsiSinr(): " + ret);
        return ret;
    }

    /**
     * The cell identity is cast to CellIdentityNr; Long.MIN_VALUE is this field's sentinel because
     * the NCI is a long.
     */
    public static long getNrNci(CellInfoNr cellInfoNr) {
        long ret = Long.MIN_VALUE;
        if (cellInfoNr != null) {
            ret = ((CellIdentityNr) cellInfoNr.getCellIdentity()).getNci();
        }
        Log.d(TAG, "getNrNci(): " + ret);
        return ret;
    }

    public static int getNrPci(CellInfoNr cellInfoNr) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoNr != null) {
            ret = ((CellIdentityNr)cellInfoNr.getCellIdentity()).getPci();
        }
        Log.d(TAG, "getNrPci(): " + ret);
        return ret;
    }

    public static int getNrarfcn(CellInfoNr cellInfoNr) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoNr != null) {
            CellIdentity cellIdentity = cellInfoNr.getCellIdentity();
            ret = ((CellIdentityNr) cellIdentity).getNrarfcn();
            // Integer.MAX_VALUE, the platform's marker for an unavailable value, is mapped to
            // Integer.MIN_VALUE so that every field uses one sentinel.
            if (ret == Integer.MAX_VALUE) {
                ret = Integer.MIN_VALUE;
            }
        }
        Log.d(TAG, "getNrarfcn(): " + ret);
        return ret;
    }

    private static int getNrTrackingAreaCode(CellInfoNr cellInfoNr) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoNr != null) {
            ret = ((CellIdentityNr)cellInfoNr.getCellIdentity()).getTac();
            // Same unavailable-to-MIN_VALUE mapping as for the NR ARFCN.
            if (ret == Integer.MAX_VALUE) {
                ret = Integer.MIN_VALUE;
            }
        }
        Log.d(TAG, "getNrTrackingAreaCode(): " + ret);
        return ret;
    }

    private static int getNrLevel(CellInfoNr cellInfoNr) {
        int ret = Integer.MIN_VALUE;
        if (cellInfoNr != null) {
            ret = cellInfoNr.getCellSignalStrength().getLevel();
        }
        Log.d(TAG, "getNrLevel(): " + ret);
        return ret;
    }

    /**
     * Every LTE entry except the first registered one counts as a neighbor, so a second registered
     * entry is kept. Example: [registered A, registered B, C] gives [B, C]. The result is null
     * instead of an empty list, so returnToCallback's presence check treats "no neighbors" as
     * absent.
     */
    private List<CellInfoLte> getNeighborCellInfoList(List<CellInfo> cellInfoList) {
        List<CellInfoLte> ret = new ArrayList<>();
        boolean registeredFlag = true;
        if (cellInfoList != null) {
            Iterator<CellInfo> iterator = cellInfoList.iterator();
            while (iterator.hasNext()) {
                CellInfo cellInfo = iterator.next();
                if (cellInfo instanceof CellInfoLte) {
                    CellInfoLte cellInfoLte = (CellInfoLte) cellInfo;
                    if (cellInfoLte.isRegistered() && registeredFlag) {
                        registeredFlag = false;
                        continue;
                    }
                    ret.add(cellInfoLte);
                }
            }
        }
        Log.d(TAG, "getNeighborCellInfoList(): " + ret);
        return (ret.size() > 0) ? ret : null;
    }

    /**
     * Converts at most the first three neighbors, in list order; returns an empty list, never
     * null, when there are none.
     */
    private List<CellularData4G.NeighborCell> getNeighborCellList(List<CellInfoLte> neighborCellInfoList) {
        List<CellularData4G.NeighborCell> ret = new ArrayList<>();
        if (neighborCellInfoList != null) {
            Iterator<CellInfoLte> iterator = neighborCellInfoList.iterator();
            for (int count = 0; iterator.hasNext() && (count < 3); count++) {
                CellInfoLte cellInfoLte = iterator.next();
                CellIdentityLte cellIdentity = (CellIdentityLte) cellInfoLte.getCellIdentity();
                CellSignalStrengthLte cellSignalStrength = (CellSignalStrengthLte) cellInfoLte.getCellSignalStrength();
                CellularData4G.NeighborCell neighborCell = new CellularData4G.NeighborCell();
                neighborCell.isRegistered = cellInfoLte.isRegistered();
                neighborCell.pci = cellIdentity.getPci();
                neighborCell.rsrp = cellSignalStrength.getRsrp();
                neighborCell.rsrq = cellSignalStrength.getRsrq();
                ret.add(neighborCell);
            }
        }
        Log.d(TAG, "getNeighborCellList(): " + ret);
        return ret;
    }

    /**
     * NR counterpart of getNeighborCellInfoList, with the same skip-first-registered rule and the
     * same null-for-empty result.
     */
    private List<CellInfoNr> getNeighborCellInfoListNr(List<CellInfo> cellInfoList) {
        List<CellInfoNr> ret = new ArrayList<>();
        boolean registeredFlag = true;
        if (cellInfoList != null) {
            Iterator<CellInfo> iterator = cellInfoList.iterator();
            while (iterator.hasNext()) {
                CellInfo cellInfo = iterator.next();
                if (cellInfo instanceof CellInfoNr) {
                    CellInfoNr cellInfoNr = (CellInfoNr)cellInfo;
                    if (cellInfoNr.isRegistered() && registeredFlag) {
                        registeredFlag = false;
                        continue;
                    }
                    ret.add(cellInfoNr);
                }
            }
        }
        Log.d(TAG, "getNrNeighborCellInfoList(): " + ret);
        return (ret.size() > 0) ? ret : null;
    }

    /**
     * Converts at most three NR neighbors, copying both the CSI and the SS measurements raw,
     * without sentinel mapping.
     */
    private List<CellularData5G.NeighborCell> getNeighborCellListNr(List<CellInfoNr> neighborCellInfoListNr) {
        List<CellularData5G.NeighborCell> ret = new ArrayList<>();
        if (neighborCellInfoListNr != null) {
            Iterator<CellInfoNr> iterator = neighborCellInfoListNr.iterator();
            for (int count = 0; iterator.hasNext() && (count < 3); count++) {
                CellInfoNr cellInfoNr = iterator.next();
                CellIdentityNr cellIdentityNr = (CellIdentityNr) cellInfoNr.getCellIdentity();
                CellSignalStrengthNr cellSignalStrengthNr = (CellSignalStrengthNr) cellInfoNr.getCellSignalStrength();
                CellularData5G.NeighborCell neighborCell = new CellularData5G.NeighborCell();
                neighborCell.isRegistered = cellInfoNr.isRegistered();
                neighborCell.pci = cellIdentityNr.getPci();
                neighborCell.csiRsrp = cellSignalStrengthNr.getCsiRsrp();
                neighborCell.csiRsrq = cellSignalStrengthNr.getCsiRsrq();
                neighborCell.ssRsrp = cellSignalStrengthNr.getSsRsrp();
                neighborCell.ssRsrq = cellSignalStrengthNr.getSsRsrq();
                ret.add(neighborCell);
            }
        }
        Log.d(TAG, "getNeighborCellListNr(): " + ret);
        return ret;
    }

    /**
     * Requires both coarse location and phone-state permission; without them, or when the platform
     * returns no ServiceState, the result is Integer.MIN_VALUE.
     */
    private int getServiceStateState() {
        int ret = Integer.MIN_VALUE;
        if (mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
        mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            ServiceState serviceState = mTelephonyManager.getServiceState();
            if (serviceState != null) {
                ret = serviceState.getState();
            }
            else {
                Log.d(TAG, "getServiceStateState(): serviceState is null");
            }
        }
        Log.d(TAG, "getServiceStateState(): " + ret);
        return ret;
    }
}
