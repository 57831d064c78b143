/*
 * Reads the battery state once from the sticky battery-changed broadcast and copies it into a
 * snapshot object that has no setters. getBatteryInfo is the only way to build one: it calls
 * registerReceiver with a null receiver, which just returns the last sticky intent without
 * subscribing anything, and returns null when there is none. The level is turned into a
 * percentage; status, plugged source and temperature are copied as the raw extras, with fallbacks
 * when they are missing.
 */
package com.lanretix.android.cheis.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;

import com.lanretix.android.cheis.utils.Log;

public class BatteryInfo {

    private static final String TAG = BatteryInfo.class.getSimpleName();

    /**
     * Fallback values for missing extras; the level also falls back to -1 when the scale cannot be
     * used.
     */
    private static final int BATTERY_LEVEL_INVALID = -1;
    private static final int BATTERY_STATUS_INVALID = -1;
    private static final int BATTERY_PLUGGED_INVALID = -1;

    private int mBatteryLevel;
    private int mBatteryStatus;
    private int mBatteryPlugged;
    /**
     * Raw EXTRA_TEMPERATURE value, or Integer.MIN_VALUE when the extra is absent.
     */
    private int mBatteryTemperature;

    /**
     * Private so instances come only from getBatteryInfo.
     */
    private BatteryInfo() {

    }

    @Override
    public String toString() {
        return "BatteryInfo {"
                + "level = " + mBatteryLevel
                + ", status = " + mBatteryStatus
                + ", plugged = " + mBatteryPlugged
                + ", temperature = " + mBatteryTemperature
                + '}';
    }

    public static BatteryInfo getBatteryInfo(Context context) {
        BatteryInfo batteryInfo = new BatteryInfo();

        Intent intent;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // On Android 14 and later the overload that takes a receiver-export flag is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            intent = context.registerReceiver(null, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            intent = context.registerReceiver(null, intentFilter);
        }
        if (intent != null) {
            // バッテリー残量
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, BATTERY_LEVEL_INVALID);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, BATTERY_LEVEL_INVALID);
            // Checking scale > 0 prevents division by zero; integer division truncates, e.g. level
            // 45 with scale 200 gives 22.
            if (level >= 0 && scale > 0) {
                batteryInfo.mBatteryLevel = level * 100 / scale;
            } else {
                batteryInfo.mBatteryLevel = BATTERY_LEVEL_INVALID;
                Log.d(TAG, "getBatteryInfo(): level or scale is invalid value");
            }

            batteryInfo.mBatteryStatus =
                    intent.getIntExtra(BatteryManager.EXTRA_STATUS, BATTERY_STATUS_INVALID);
            batteryInfo.mBatteryPlugged =
                    intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, BATTERY_PLUGGED_INVALID);
            batteryInfo.mBatteryTemperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
                                                                 Integer.MIN_VALUE);
        } else {
            Log.d(TAG, "getBatteryInfo(): intent is null");
            // Callers must check for null; the log line below then prints "null".
            batteryInfo = null;
        }
        Log.d(TAG, "getBatteryInfo(): " + batteryInfo);

        return batteryInfo;
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public int getBatteryStatus() {
        return mBatteryStatus;
    }

    public int getBatteryPlugged() {
        return mBatteryPlugged;
    }

    public int getBatteryTemperature() {
        return mBatteryTemperature;
    }

}
