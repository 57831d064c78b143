/*
 * Wraps one BCLManager for the app: it initializes the library with a key from resources, starts
 * and stops scanning, and turns each region entry into an ad push API request. A scan can only
 * start once the library reports READY, so a start made while it is still INITIALIZING is retried
 * every second on a Handler. A timed start also schedules a daemon Timer that stops the scan after
 * the given number of minutes. The manager, the retry Handler and the Timer are shared state, and
 * stopService tears all three down.
 */
package jp.ne.wi2.psa.service.beacon;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import jp.galsanor.loco.BCLAction;
import jp.galsanor.loco.BCLBeacon;
import jp.galsanor.loco.BCLError;
import jp.galsanor.loco.BCLManager;
import jp.galsanor.loco.BCLManagerEventListener;
import jp.galsanor.loco.BCLRegion;
import jp.galsanor.loco.BCLState;
import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.service.facade.dto.push.AdPushDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.AdPushVo;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;

import org.json.JSONObject;

public class BeaconManager implements BCLManagerEventListener {

    private final static String LOG_TAG = BeaconManager.class.getSimpleName();
    private static BeaconManager instance = new BeaconManager();
    /**
     * Volatile because the Timer thread reaches it through scanStop while other threads may
     * replace or clear it.
     */
    private volatile BCLManager mBclmanager;
    private Timer timer;
    private Handler retryHandler;
    /**
     * Kept as one instance so removeCallbacks cancels exactly the retry that was posted.
     */
    private final Runnable retryScanStart = () -> scanStart();

    private BeaconManager() {
    }

    public static BeaconManager getInstance() {
        return instance;
    }


    public void initService() {
        BCLManager.setUseForegroundService(false);
        mBclmanager = BCLManager.getInstance(PSAApp.getContext());
        mBclmanager.setListener(this);
        mBclmanager.initWithApiKey(ResourceUtil.getString(R.string.beacon_sdk_key), false);
    }

    public void initServiceIfNeeded() {
        BCLManager.setUseForegroundService(false);
        // Re-initialization happens only from UNINITIALIZED or ERROR, so a running or initializing
        // library is left alone.
        BCLState state = BCLManager.getInstance(PSAApp.getContext()).getState();
        if (state == BCLState.UNINITIALIZED ||
                state == BCLState.ERROR){
            initService();
        }
    }

    public void stopService() {
        // Cancelled first so a pending retry cannot call scanStart, which would re-create the
        // manager after it was terminated.
        if (retryHandler != null) retryHandler.removeCallbacks(retryScanStart);
        if (mBclmanager == null) return;
        stopTimer();
        scanStop();
        mBclmanager.terminateService();
        mBclmanager = null;
    }

    public String getDeviceId() {
        if (mBclmanager == null) return "";
        return mBclmanager.getDeviceId();
    }

    /**
     * Restarts the stop countdown: any earlier timer is cancelled before the new one is scheduled,
     * so only the latest limit applies.
     */
    public void scanStart(int time) {
        stopTimer();
        scanStart();
        startTimer(time);
    }

    public void scanStart() {
        // If the new manager is not yet READY, the switch below either retries or does nothing.
        if (mBclmanager == null) initService();
        switch (mBclmanager.getState()) {
            case INITIALIZING:
                if (retryHandler != null) retryHandler.removeCallbacks(retryScanStart);
                // Any earlier retry is dropped so at most one is pending; it re-enters this method
                // after 1000 ms and repeats while the state stays INITIALIZING.
                retryHandler = new Handler(getLooper());
                retryHandler.postDelayed(retryScanStart, 1000);
                break;
            case READY:
                Log.d(LOG_TAG, "scanStart: ------------------------- ");
                mBclmanager.scanStart();
                break;
            default:
                break;
        }
    }

    public void scanStop() {
        // Reads the field once so a concurrent stopService clearing it cannot cause a null
        // dereference between check and call; only a SCANNING manager is told to stop.
        BCLManager manager = mBclmanager;
        if (manager == null || manager.getState() != BCLState.SCANNING) return;
        Log.d(LOG_TAG, "scanStop: ------------------------- ");
        manager.scanStop();
    }

    @Override
    public void onStateChange(BCLState bclState) {
    }

    @Override
    public void onRegionIn(BCLRegion bclRegion) {
        if(bclRegion == null) return;
        Log.d(LOG_TAG, "onRegionIn: " + bclRegion.getName());
        callPushApi(mBclmanager.getDeviceId(), bclRegion);
    }

    @Override
    public void onRegionOut(BCLRegion bclRegion) {
        Log.d(LOG_TAG, "onRegionOut: " + bclRegion.getName());
    }

    @Override
    public void onActionDetected(BCLAction bclAction, String s, Object o) {
    }

    @Override
    public void onError(BCLError bclError) {
        Log.d(LOG_TAG, "onError : " + bclError.getMessage());
    }

    @Override
    public void onBeaconDetected(ArrayList<BCLBeacon> arrayList) {
    }

    /**
     * Copies the region's UUID, id, name, major and minor into a beacon-triggered DTO. Only a
     * reply with status code "200" sends the campaign event, reusing the DTO's session id; other
     * replies are dropped and failures only logged.
     */
    private void callPushApi(String BleDeviceId, BCLRegion bR) {
        String bundleId = PSAApp.getContext().getPackageName();
        AdPushDto dto = new AdPushDto(AdPushDto.TriggerType.BEACON);
        dto.setBundleId(bundleId);
        dto.setBleDeviceId(BleDeviceId);
        dto.setBleUuid(bR.getUuid());
        dto.setTriggerKey(bR.getRegionId());
        dto.setBleRegionName(bR.getName());
        dto.setBleRegionMajor(bR.getMajor());
        dto.setBleRegionMinor(bR.getMinor());
        dto.setDetected();
        ApiAccessorImpl.getInstance().callAdPushApi(dto, new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                AdPushVo adPushVo = new AdPushVo(jsonObject);
                if (adPushVo.getStatusCode().equals("200")) {
                    Log.d(LOG_TAG, "callPushApi success.");
                    SC2EventHelper.getInstance().sendCustomEvent(SC2Event.CampaingEvent.BEACON,
                            SC2Event.CampaingEvent.BEACON.getBeaconParams(bR.getUuid(),
                                    bR.getMajor(), bR.getMinor(), dto.getSessionId()));
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.w(LOG_TAG, String.format("callPushApi error: %s", e.toString()));
            }
        });
    }

    private Looper getLooper() {
        // Handler needs a Looper, so a caller on a thread without one gets the main Looper
        // instead.
        Looper looper = Looper.myLooper();
        return looper != null ? looper : Looper.getMainLooper();
    }

    /**
     * limitTime is in minutes: 5 gives 5 * 60 * 1000 = 300000 ms. Timer(true) runs on a daemon
     * thread, so it does not keep the process alive.
     */
    private void startTimer(int limitTime){
        timer = new Timer(true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log.d(LOG_TAG, "scanStop call: ");
                BeaconManager.getInstance().scanStop();
            }
        }, limitTime * 60 * 1000);
    }

    private void stopTimer(){
        // Cancels the pending stop and clears the field so the next startTimer builds a fresh
        // Timer.
        if (timer == null) return;
        timer.cancel();
        timer.purge();
        timer = null;
    }
}
