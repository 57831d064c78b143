package com.lanretix.android.klop2.common.areaqualityinfo;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of {@link AreaQualityInfo} keyed by request flags.
 */
class AQICache {

    /**
     * Debug messages from this class, including those from AQIRequest, use this tag.
     */
    private static final String TAG = "AQICache";

    /**
     * Default cache limit time (msec).
     */
    private static final long CACHE_LIMIT_TIME_DEFAULT = 2 * 60 * 1000L;

    /**
     * Cache limit time (msec).
     */
    private static long sCashLimitTime = CACHE_LIMIT_TIME_DEFAULT;

    /**
     * Wraps a request bit mask for use as a map key. It has no equals or hashCode override, so map
     * lookups match only the same instance; two requests with equal flags are different keys.
     */
    static class AQIRequest {

        private final int mRequest;

        AQIRequest(int request) {
            mRequest = request;
        }

        /**
         * Whether this request's flags include all flags of the given request.
         */
        private boolean isSatisfied(AQIRequest request) {
            // True when every bit of the given request is set here. For example, 0b0100101
            // satisfies 0b0000101 but not 0b0000011.
            boolean isSatisfied = (mRequest & request.mRequest) == request.mRequest;
            Log.d(TAG, "isSatisfied(): " + isSatisfied + " mRequest = " + mRequest + " request = " +request.mRequest);
            return isSatisfied;
        }

        @Override
        public String toString() {
            StringBuilder reqStr = new StringBuilder(Integer.toBinaryString(mRequest));
            // Pads the mask to the seven REQUEST_FLAG bits. For example, 5 prints as "0000101".
            while (reqStr.length() < 7) {
                reqStr.insert(0,"0");
            }
            return reqStr.toString();
        }
    }

    /**
     * Known AQI list
     */
    private final Map<AQIRequest, AreaQualityInfo> mMap = new LinkedHashMap<>();

    /**
     *
     * A maximum of {@link #CACHE_MAX_COUNT} {@link AreaQualityInfo} will be stored in the cache.
     *
     * {@link AreaQualityInfo} already stored in the cache whose request flags are all contained in the new
     * request flags is deleted immediately.
     *
     * If it exceeds the {@link #CACHE_MAX_COUNT} by adding {@link AreaQualityInfo}, delete the oldest data.
     *
     * @param request request flag
     * @param areaQualityInfo areaQualityInfo
     */
    public void addAreaQualityInfo(int request, AreaQualityInfo areaQualityInfo) {
        synchronized (mMap) {
            Log.d(TAG, "addAreaQualityInfo(): request = " + request);
            AQIRequest key = new AQIRequest(request);
            List<AQIRequest> delList = new ArrayList<>();
            // Any stored entry whose flags are a subset of the new flags, including an entry with
            // identical flags, is dropped. The new entry answers every request the old one could.
            for (AQIRequest aqiRequest : mMap.keySet()) {
                if (key.isSatisfied(aqiRequest)) {
                    delList.add(aqiRequest);
                }
            }
            for (AQIRequest aqiRequest : delList) {
                mMap.remove(aqiRequest);
            }

            int mapSize = mMap.size();
            // Trims the oldest entries, first in insertion order, so the map holds at most
            // CACHE_MAX_COUNT - 1 before the put. For example, a size of 10 removes 1 entry and
            // then returns to 10.
            if (mapSize >= CACHE_MAX_COUNT) {
                List<AQIRequest> list = new ArrayList<>(mMap.keySet());
                for (int i = 0; i < mapSize - (CACHE_MAX_COUNT - 1); i++) {
                    mMap.remove(list.get(i));
                }
            }

            mMap.put(key, areaQualityInfo);
            Log.d(TAG, "addAreaQualityInfo(): size = " + mMap.size());
        }
    }

    /**
     * Get new {@link AreaQualityInfo}
     *
     * The most recently added entry satisfying the request is returned.
     * If all caches in cache are out of time limit, null is returned.
     * @param request requset flag
     * @return newest {@link AreaQualityInfo} in the cache.
     */
    public AreaQualityInfo getAreaQualityInfo(int request) {
        synchronized (mMap) {
            Log.d(TAG, "getAreaQualityInfo(): request = " + request);
            List<AQIRequest> list = new ArrayList<>(mMap.keySet());
            // Reverse insertion order, so the newest matching entry is returned first.
            Collections.reverse(list);
            AQIRequest aqiRequest = new AQIRequest(request);
            for (AQIRequest req : list) {
                if (req.isSatisfied(aqiRequest)) {
                    // The get works because req comes from the map's own key set.
                    AreaQualityInfo val = mMap.get(req);
                    // Expired entries are skipped but not removed. With the default 120000 ms, an
                    // entry stamped at t is served until just before t + 120000.
                    if (val != null && (val.time + sCashLimitTime) > System.currentTimeMillis()) {
                        Log.d(TAG, "getAreaQualityInfo(): " + val.time);
                        return val;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Max capacity of {@link AreaQualityInfo} cache.
     */
    private static final int CACHE_MAX_COUNT = 10;

    public static void setCachedTime(int time) {
        // Seconds are stored as milliseconds. The long multiplication keeps large values from
        // overflowing int.
        sCashLimitTime = time * 1000L;
    }

    public static int getCachedTime() {
        // Integer division truncates any sub-second part.
        return (int) (sCashLimitTime / 1000L);
    }

    public List<String> getCachedAreaQualityInfoList() {
        List<String> dumpList = new ArrayList<>();
        synchronized (mMap) {
        List<AQIRequest> keySet = new ArrayList<>(mMap.keySet());

        for(AQIRequest key : keySet) {
            AreaQualityInfo value = mMap.get(key);
            if(value != null)
            {
                dumpList.add(key.toString() + ":" +  value.toString());
            }
        }

        }
        return dumpList;
    }
}
