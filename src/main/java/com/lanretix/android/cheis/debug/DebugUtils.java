/*
 * Schedules a one-shot broadcast to AlarmReceiver that asks for a debug log send, and reloads the
 * debug configuration, reporting the outcome in a toast. The two methods share no state and can be
 * called in any order.
 */
package com.lanretix.android.cheis.debug;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;

import java.util.Date;

public class DebugUtils {
    private static final String LOG_TAG = DebugUtils.class.getSimpleName();

    /**
     * timeInterval is added to the current wall-clock time, so 60000 gives an alarm one minute
     * from now; that absolute time is both the alarm trigger and the value carried in extra_time.
     */
    public static void setSendLogAlarm(Context context, long timeInterval) {
        long currentTime = System.currentTimeMillis();
        long time = timeInterval + currentTime;

        Log.d(LOG_TAG, "setSendLogAlarm(): Set alarm: time = " + new Date(time));

        Intent i = new Intent(context, AlarmReceiver.class);
        i.setAction("com.lanretix.android.checker_android.AUTO_SEND_TIME");
        i.putExtra("extra_time", time);
        i.putExtra("extra_debug_send_log_request", true);

        // With request code 0 and FLAG_UPDATE_CURRENT, repeated calls match the same PendingIntent
        // and replace its extras rather than creating another.
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, i,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        SystemServices.setAlarm(context, 0, time, pending);
    }

    public static void readDebugConfigFile(Context context) {
        // This failure message stays in place when any exception other than
        // IllegalArgumentException is thrown, because the generic catch leaves it unchanged.
        String toast = "デバッグコンフィグファイル読み込み失敗";
        boolean toRestart;
        try {
            toRestart = DebugConfig.readDebugConfigFile(true);
            if (toRestart) {
                toast = "アプリ再起動が必要なパラメータが変更されたため、アプリを終了してください";
            } else {
                toast = "デバッグコンフィグファイル読み込み成功";
            }
        } catch (IllegalArgumentException e) {
            toast = "デバッグコンフィグファイルパラメータエラー";
        } catch (Exception e) {
            // do nothing
        }

        // The toast appears only when CommonUtils.isLqcAvailable() returns false; otherwise the
        // result is not shown at all.
        if (!CommonUtils.isLqcAvailable()) {
            Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
        }
    }
}
