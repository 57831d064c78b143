/*
 * Tracks GPS positioning attempts for a fixed set of category ids, and persists per-group daily
 * counts through SharedPreferencesUtils. setGpsPositioning records entering and leaving
 * positioning, counting each entry. clearGpsCount writes the running count into the slot for the
 * category's group and writes zero to every other slot. The two static fields and every preference
 * access are guarded by one static lock, so all callers share one counter.
 */
package com.lanretix.android.cheis.location;

import android.content.Context;

import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public abstract class GpsCounter {
    private static final String LOG_TAG = "GpsCounter";

    private static final Object LOCK_OBJECT = new Object();

    /**
     * One flag for all listed categories, not one per category.
     */
    private static boolean sGpsPositioning;
    /**
     * Incremented on each entry and reset to 0 on any exit. For example, entering with id 9 twice
     * gives 2, and then exiting with id 1 gives 0.
     */
    private static int sGpsTryCount;

    public static void setGpsPositioning(boolean isEnter, int categoryId) {
        synchronized (LOCK_OBJECT) {
            // Only these log types count GPS positioning attempts
            switch (categoryId) {
                case 0:
                case 1:
                case 9:
                case 12:
                case 17:
                case 18:
                case 19:
                    sGpsPositioning = isEnter;
                    if (isEnter) {
                        sGpsTryCount++;
                    } else {
                        sGpsTryCount = 0;
                    }
                    break;
            }
            Log.d(LOG_TAG, "setGpsPositioning(): logType = " + categoryId + ", sGpsPositioning = " + sGpsPositioning + ", sGpsTryCount = " + sGpsTryCount);
        }
    }

    public static void clearGpsCount(Context context, int categoryId) {
        synchronized (LOCK_OBJECT) {
            // All five start at zero, so each call overwrites every persisted slot, not just the
            // one for categoryId.
            int autoLogGpsCount = 0;
            int nrBoostLogGpsCount = 0;
            int chargeBoostLogGpsCount = 0;
            int homeLogGpsCount = 0;
            int tPLogCount = 0;
            // Example: positioning is active with a try count of 3 and categoryId is 12. The
            // auto-log slot gets 3 and the other four get 0. When positioning is inactive, or the
            // id is not listed, all five become 0. The try count itself is left unchanged.
            if (sGpsPositioning) {
                switch (categoryId) {
                    case 0:
                    case 1:
                        homeLogGpsCount = sGpsTryCount;
                        break;
                    case 9:
                    case 12:
                        autoLogGpsCount = sGpsTryCount;
                        break;
                    case 17:
                        nrBoostLogGpsCount = sGpsTryCount;
                        break;
                    case 18:
                        chargeBoostLogGpsCount = sGpsTryCount;
                        break;
                    case 19:
                        tPLogCount=sGpsTryCount;
                        break;
                }
            }
            // These setters lock the same object again. Java monitors are reentrant, so the nested
            // lock does not block.
            setAutoLogGpsCount(context, autoLogGpsCount);
            setNrBoostLogGpsCount(context, nrBoostLogGpsCount);
            setChargeBoostLogGpsCount(context, chargeBoostLogGpsCount);
            setHomeLogGpsCount(context, homeLogGpsCount);
            setTPLogGpsCount(context, tPLogCount);
            Log.d(LOG_TAG, "clearGpsCount(): logType = " + categoryId
                    + ", autoLogGpsCount = " + autoLogGpsCount
                    + ", nrBoostLogGpsCount = " + nrBoostLogGpsCount
                    + ", chargeBoostLogGpsCount = " + chargeBoostLogGpsCount
                    + ", homeLogGpsCount = " + homeLogGpsCount
                    + ", tpLogCount = " + tPLogCount);
        }
    }

    public static void setAutoLogGpsCount(Context context, int gpsCount) {
        synchronized (LOCK_OBJECT) {
            // Each getter and setter wraps one SharedPreferencesUtils accessor under the shared
            // lock, so reads never interleave with clearGpsCount's five writes.
            SharedPreferencesUtils.setAutoLogGpsCount1Day(context, gpsCount);
        }
    }

    public static int getAutoLogGpsCount(Context context) {
        synchronized (LOCK_OBJECT) {
            return SharedPreferencesUtils.getAutoLogGpsCount1Day(context);
        }
    }

    public static void setNrBoostLogGpsCount(Context context, int gpsCount) {
        synchronized (LOCK_OBJECT) {
            SharedPreferencesUtils.setNrBoostLogGpsCount1Day(context, gpsCount);
        }
    }

    public static int getNrBoostLogGpsCount(Context context) {
        synchronized (LOCK_OBJECT) {
            return SharedPreferencesUtils.getNrBoostLogGpsCount1Day(context);
        }
    }

    public static void setChargeBoostLogGpsCount(Context context, int gpsCount) {
        synchronized (LOCK_OBJECT) {
            SharedPreferencesUtils.setChargeBoostLogGpsCount1Day(context, gpsCount);
        }
    }

    public static int getChargeBoostLogGpsCount(Context context) {
        synchronized (LOCK_OBJECT) {
            return SharedPreferencesUtils.getChargeBoostLogGpsCount1Day(context);
        }
    }

    public static void setHomeLogGpsCount(Context context, int gpsCount) {
        synchronized (LOCK_OBJECT) {
            // The home-log count is stored through the generic GpsCount1Day accessors rather than
            // a home-specific one.
            SharedPreferencesUtils.setGpsCount1Day(context, gpsCount);
        }
    }

    public static int getHomeLogGpsCount(Context context) {
        synchronized (LOCK_OBJECT) {
            return SharedPreferencesUtils.getGpsCount1Day(context);
        }
    }

    public static void setTPLogGpsCount(Context context, int gpsCount) {
        synchronized (LOCK_OBJECT) {
            SharedPreferencesUtils.setTPLogGpsCount1Day(context, gpsCount);
        }
    }

    public static int getTPLogGpsCount(Context context) {
        synchronized (LOCK_OBJECT) {
            return SharedPreferencesUtils.getTPLogGpsCount1Day(context);
        }
    }
}
