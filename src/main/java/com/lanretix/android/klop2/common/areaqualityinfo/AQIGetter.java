package com.lanretix.android.klop2.common.areaqualityinfo;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class AQIGetter {

    private static final String TAG = "AQIGetter";
    private final AQIGetterCore mGetterCore;
    private final Context mContext;

    /**
     * AreaQualityInfo acquisition FAILED.
     */
    public static final int FAILED           = -1;
    /**
     * wrong parameter
     */
    public static final int PARAM_ERROR      = -2;
    /**
     * Unspported
     */
    public static final int UNSUPPORTED      = -3;
    /**
     * permission is not granted (ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION)
     */
    public static final int PERMISSION_NOT_GRANTED  = -4;
    /**
     * AreaQualityInfo acquisition SUCCESS.
     */
    public static final int SUCCESS          = 0;

    /**
     * Force request flag.
     */
    public static final int REQUEST_FLAG_FORCE_REQUEST              = 0x01;

    /**
     * Last location flag.
     */
    public static final int REQUEST_FLAG_LOCATION_LAST              = 0x02;

    /**
     * High precision location flag.
     */
    public static final int REQUEST_FLAG_LOCATION_HIGH_QUALITY      = 0x04;

    /**
     * Low precision location flag.
     */
    public static final int REQUEST_FLAG_LOCATION_LOW_BATTERY       = 0x08;

    /**
     * For Cellular flag.
     */
    public static final int REQUEST_FLAG_CELLULAR     = 0x10;

    /**
     * For WiFi flag.
     */
    public static final int REQUEST_FLAG_WIFI         = 0x20;

    /**
     * Request In-vicinity WiFi AP quality information.
     */
    public static final int REQUEST_FLAG_WIFI_AP_SCAN      = 0x40;

    /**
     * Time to keep known AreaQualityInfo relative to the newest one (msec).
     */
    private static final int KNOWN_LIST_SAVING_TIME_MILLISECOND = 120000;

    /**
     * Known AreaQualityInfo list.
     */
    private final List<AreaQualityInfo> mKnownInfoList = new ArrayList<>();

    /**
     * Flag for passive mode.
     */
    private boolean mIsPassive;

    /**
     * AreaQualityInfo receiving callback for passive mode.
     */
    private AQICallback mPassiveNotifyCallback;

    private AQICallback mSharingNotifyCallback;

    /**
     * Callback for AreaQualityInfo acquisition.
     */
    public interface AQICallback {

        /**
         * Method of handling callback for AQI (area quality information) acquisition.
         *
         * @param areaQualityInfo area quality information.
         */
        void callback(AreaQualityInfo areaQualityInfo);
    }

    /**
     *
     * @param context context
     */
    public AQIGetter(@NonNull Context context) {
        mGetterCore = AQIGetterCore.getInstance(context);
        mContext = context;
    }

    /**
     * Request AreaQualityInfo.
     *
     * @param request Specify bit flag of AQIGetter#REQUEST_FLAG_**(s).
     *
     */
    public int requestAreaQualityInfo(int request, @NonNull AQICallback callback) {
        Log.d(TAG, "requestAreaQualityInfo(): requestFlag = " + request);

        // Every public request or registration call requires API 29 or later plus location
        // permission. Otherwise it returns UNSUPPORTED or PERMISSION_NOT_GRANTED without touching
        // the core.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkLocationPermission()) {
                return mGetterCore.requestAreaQualityInfo(mContext, request, this, callback);
            } else {
                return PERMISSION_NOT_GRANTED;
            }
        }

        Log.d(TAG, "requestAreaQualityInfo(): API level is less than Q(29).");
        return UNSUPPORTED;
    }

    /**
     * Start acquiring AreaQualityInfo for passive mode.
     *
     * @param callback Callback to receive the acquired AQI which adding an event.
     *
     */
    public int startPassiveAreaQualityInfoUpdates(@NonNull AQICallback callback) {
        Log.d(TAG, "startPassiveAreaQualityInfoUpdates() isPassive:" + mIsPassive);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkLocationPermission()) {
                // A second start while already passive returns FAILED and keeps the first
                // callback.
                if (!mIsPassive) {
                    // Passive state is set before the core call and rolled back if the core does
                    // not report SUCCESS.
                    mIsPassive = true;
                    mPassiveNotifyCallback = callback;

                    int result = mGetterCore.startPassiveAreaQualityInfoUpdates(mContext, this);
                    if (result != SUCCESS) {
                        mIsPassive = false;
                        mPassiveNotifyCallback = null;
                    }
                    return result;
                }
                return FAILED;
            } else {
                return PERMISSION_NOT_GRANTED;
            }
        }

        Log.d(TAG, "requestAreaQualityInfo(): API level is less than Q(29).");
        return UNSUPPORTED;
    }

    /**
     * Stop acquiring AreaQualityInfo for passive mode.
     */
    public int stopPassiveAreaQualityInfoUpdates() {
        Log.d(TAG, "stopPassiveAreaQualityInfoUpdates() isPassive:" + mIsPassive);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkLocationPermission()) {
                if (mIsPassive) {
                    int result = mGetterCore.stopPassiveAreaQualityInfoUpdates(this);
                    // If the core fails to stop, the passive state and callback are kept, so a
                    // later stop can be tried again.
                    if (result == SUCCESS) {
                        mIsPassive = false;
                        mPassiveNotifyCallback = null;
                    }
                    return result;
                }
                return FAILED;
            } else {
                return PERMISSION_NOT_GRANTED;
            }
        }

        Log.d(TAG, "requestAreaQualityInfo(): API level is less than Q(29).");
        return UNSUPPORTED;

    }

    /**
     * Register listener for shared AreaQualityInfo.
     *
     * @param callback Callback to receive the shared AQI.
     */
    public int registerSharingAreaQualityInfoListener(@NonNull AQICallback callback) {
        Log.d(TAG, "registerSharingAreaQualityInfoListener()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkLocationPermission()) {
                int result = mGetterCore.registerSharingAreaQualityInfoListener(this);
                // The callback is stored only after the core accepts the registration. Shared info
                // that arrives while it is null is dropped.
                if (result == SUCCESS) {
                    mSharingNotifyCallback = callback;
                }
                return result;
            } else {
                return PERMISSION_NOT_GRANTED;
            }
        }

        Log.d(TAG, "requestAreaQualityInfo(): API level is less than Q(29).");
        return UNSUPPORTED;
    }

    /**
     * Unregister sharing AreaQualityInfo
     */
    public int unregisterSharingAreaQualityInfoListener() {
        Log.d(TAG, "unregisterSharingAreaQualityInfoListener()");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (checkLocationPermission()) {
                int result = mGetterCore.unregisterSharingAreaQualityInfoListener(this);
                if (result == SUCCESS) {
                    mSharingNotifyCallback = null;
                }
                return result;
            } else {
                return PERMISSION_NOT_GRANTED;
            }
        }

        Log.d(TAG, "requestAreaQualityInfo(): API level is less than Q(29).");
        return UNSUPPORTED;
    }

    /**
     * Call back shared AreaQualityInfo.
     *
     * @param info Shared AreaQualityInfo
     */
    protected void onAreaQualityInfoShared(@NonNull AreaQualityInfo info) {
        Log.d(TAG, "onAreaQualityInfoShared(): info = " + info);

        if (mSharingNotifyCallback == null) {
            Log.d(TAG, "onAreaQualityInfoShared(): sharing is already unregistered.");
            return;
        }

        // do not retry if an exception occurs.
        try {
            if (addKnownInfoList(info)) {
                mSharingNotifyCallback.callback(info);
            }
        } catch (Exception e) {
            Log.d(TAG, "onAreaQualityInfoShared(): " + e.getMessage());
        }
    }

    /**
     * It is the callback information acquired by request.
     *
     * @param areaQualityInfo requested area quality information.
     * @param callback Callback
     */
    protected void onAreaQualityInfoResponse(
            @NonNull AreaQualityInfo areaQualityInfo, @NonNull AQICallback callback) {

        Log.d(TAG, "onAreaQualityInfoResponse(): info = " + areaQualityInfo);

        // The duplicate result is ignored. The requester is always called back, even with info
        // already seen.
        addKnownInfoList(areaQualityInfo);
        callback.callback(areaQualityInfo);
    }

    /**
     * It is the callback information acquired by passive mode.
     *
     * @param areaQualityInfo acquired area quality information.
     */
    protected void onAreaQualityInfoPassive(@NonNull AreaQualityInfo areaQualityInfo) {

        Log.d(TAG, "onAreaQualityInfoPassive(): info = " + areaQualityInfo);

        // When no passive callback is set, the info is dropped and not recorded as known.
        if (mPassiveNotifyCallback != null) {
            addKnownInfoList(areaQualityInfo);
            mPassiveNotifyCallback.callback(areaQualityInfo);
        }
    }

    /**
     * Add new AreaQualityInfo (including sharing AreaQualityInfo).
     *
     * @param areaQualityInfo target acquired/shared area quality info
     * @return false if the AreaQualityInfo MUST be NOT propagated.
     */
    protected boolean addKnownInfoList(@NonNull AreaQualityInfo areaQualityInfo) {

        Log.d(TAG, "addKnownInfoList(): info = " + areaQualityInfo);

        synchronized (mKnownInfoList) {
            // Duplicate detection relies on List.contains, which uses AreaQualityInfo.equals.
            if (mKnownInfoList.contains(areaQualityInfo)) {
                Log.d(TAG, "addKnownInfoList(): info is already add.");
                return false;
            }

            mKnownInfoList.add(areaQualityInfo);
            // Pruning runs under the same lock as the add, so the list is never scanned while
            // another add is in progress.
            deleteOldKnownInfo();
        }

        return true;
    }

    /**
     * Delete old received data to save resource.
     */
    private void deleteOldKnownInfo() {
        Log.d(TAG, "deleteOldKnownInfo(): before list count = "+mKnownInfoList.size());
        AreaQualityInfo currentInfo = null;
        // Walks backwards so removals do not shift the indexes still to be visited. The last
        // element, which is the most recently added and not necessarily the newest time, is the
        // reference.
        for (int i = mKnownInfoList.size() - 1; i >= 0; --i) {
            if (currentInfo == null) {
                currentInfo = mKnownInfoList.get(i);
                continue;
            }
            try {
                // Drops entries more than 120000 ms older than the reference. For example, with a
                // reference time of 500000, an entry at 370000 is removed and one at 380000 is
                // kept.
                if (currentInfo.time - KNOWN_LIST_SAVING_TIME_MILLISECOND > mKnownInfoList.get(i).time) {
                    mKnownInfoList.remove(i);
                }
            } catch (Exception e) {
                Log.d(TAG, "deleteOldKnownInfo(): Err = " + e);
                // On any error the whole list is cleared, so every info is treated as new again.
                mKnownInfoList.clear();
                break;
            }
        }
        Log.d(TAG, "deleteOldKnownInfo(): after list count = "+mKnownInfoList.size());
    }

    private boolean checkLocationPermission() {
        // From API 30, either fine or coarse location is enough. Below that, only fine location
        // counts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && mContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                Log.d(TAG, "checkLocationPermission(): location permission not granted.");
                return false;
            }
        } else {
            if (mContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkLocationPermission(): location permission not granted.");
                return false;
            }
        }
        return true;
    }

    /**
     * Set AQI cache time.
     * @param second cache time (sec)
     */
    public static void setCachedTime(int second) {
        // This is the cache limit shared through the static field of AQICache.
        AQICache.setCachedTime(second);
    }

    /**
     * Get AQI cache time (sec).
     */
    public static int getCachedTime() {
        return AQICache.getCachedTime();
    }

    /**
     * Set Request Timeout time.
     * @param second request timeout (sec)
     */
    public static void setRequestTimeoutSecond(int second) {
        if ("wifiAccess".equals("lqc")) {
            AQIGetterCore.setRequestTimeoutSecond(second);
        }
    }

    /**
     * Get Request Timeout time.
     */
    public static int getRequestTimeoutSecond() {
        return AQIGetterCore.getRequestTimeoutSecond();
    }

    /**
     * Dump cached AreaQualityInfo list.
     */
    public static List<String> getCachedAreaQualityInfoList() {
        return AQIGetterCore.getCachedAreaQualityInfoList();
    }
}
