/*
 * Queries device capabilities and settings (GPS, notifications, Passpoint, exact alarms, battery
 * optimization, screen size, manufacturer) and switches Wi-Fi on or off through a WifiManager
 * supplied by the caller. Several checks catch any exception, log it and return false, so false
 * can mean either that the feature is off or that the query failed. Some methods use PSAApp's
 * global context, while others use the context argument.
 */
package jp.ne.wi2.psa.common.util;

import android.app.AlarmManager;
import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationManagerCompat;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.log.Log;

public class DeviceUtil {
    private static final String LOG_TAG = "DeviceUtil";

    public static boolean isGpsEnabled() {
        boolean enabled;
        try {
            LocationManager locationManager = (LocationManager)PSAApp.getContext().getSystemService(Context.LOCATION_SERVICE);
            // Checks only the GPS provider; the network location provider is not considered.
            enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            enabled = false;
        }
        return enabled;
    }

    public static boolean areNotificationsEnabled() {
        boolean enabled;
        try {
            enabled = NotificationManagerCompat.from(PSAApp.getContext()).areNotificationsEnabled();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage());
            enabled = false;
        }
        return enabled;
    }

    public static boolean isWifiPasspointEnabled(Context context) {
        boolean enabled;
        try {
            enabled = context.getPackageManager().hasSystemFeature("android.hardware.wifi.passpoint");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            enabled = false;
        }
        return enabled;
    }

    public static boolean canScheduleExactAlarms(Context context) {
        boolean enabled;
        try {
            //Android 12未満では常に許可されているものとする
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                // Below Android 12 (S), the method returns true without consulting AlarmManager,
                // which also keeps the API 31 call below from running on older devices.
                return true;
            }
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            enabled = am.canScheduleExactAlarms();
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            enabled = false;
        }
        return enabled;
    }

    /**
     * Returns true at once if Wi-Fi is already on. Otherwise it requests enabling and polls until
     * Wi-Fi reports enabled or the wait runs out.
     */
    public static boolean changeWifiSwitchOn(WifiManager wifiManager) {
        if (wifiManager.isWifiEnabled()) {
            return true;
        }

        wifiManager.setWifiEnabled(true);
        // WIFIの状態がONになるまで500ms間隔で待機する
        try {
            // The pre-decrement allows at most five sleeps: count goes 5, 4, 3, 2, 1, and the loop
            // stops at 0. The longest wait is therefore about 2.5 s.
            int count = 6;
            while (--count > 0 && !wifiManager.isWifiEnabled()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            Log.e(LOG_TAG, String.format("changeWifiSwitchOn: %s", e.getMessage()));
        }

        // The final state alone decides the result, whether the loop ended early, timed out or was
        // interrupted.
        if (!wifiManager.isWifiEnabled()) {
            Log.d(LOG_TAG, "WIFI IS DISABLED");
            return false;
        }

        return true;
    }

    /**
     * Does nothing when Wi-Fi is already off, and it does not wait for the disable request to take
     * effect.
     */
    public static void changeWifiSwitchOff(WifiManager wifiManager) {
        if (!wifiManager.isWifiEnabled()) {
            return;
        }
        wifiManager.setWifiEnabled(false);
    }

    /**
     * バッテリー無制限設定済みか確認
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {

        boolean setFlg = false;

        // Unlike most checks here, this call has no try/catch, so any exception reaches the
        // caller.
        PowerManager powerManager = context.getSystemService(PowerManager.class);
        setFlg = powerManager.isIgnoringBatteryOptimizations(context.getPackageName());

        Log.d(LOG_TAG, "isIgnoringBatteryOptimizations = " + setFlg);

        return setFlg;
    }

    public static boolean isTablet(Context context) {
        // The 600dp threshold decides the result: a smallest width of 600 returns true, and 599
        // returns false.
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static boolean isIgnoringSuggestionManufacturer() {
        boolean ignoringFlg = false;

        //除外対象のメーカーか判定
        try {
            // On API 28 and below, the method returns false before the manufacturer is checked.
            if (Build.VERSION.SDK_INT <= 28) {
                return false;
            }

            //必要ならここに除外メーカーを追記する
            if ("OPPO".equalsIgnoreCase(Build.MANUFACTURER)) {
                ignoringFlg = true;
            }
        } catch (Exception e) {
            // After an exception, the flag keeps the value it had so far, which is false unless it
            // was already set.
            Log.e(LOG_TAG, e.getMessage());
        }
        return ignoringFlg;
    }

}
