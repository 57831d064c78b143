package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.Log;

/**
 * Every alarm of the SDK (alarm/*, SharedLog, MgrService, DebugUtils) targets this receiver. It
 * hands the alarm's action and extras on to MgrService, whose onStartCommand acts on the action
 * and sets the next alarm.
 */
public class AlarmReceiver extends BroadcastReceiver {
    private static final String TAG = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.init(context);
        Log.d(TAG, "onReceive(): " + intent);

        Intent serviceIntent = new Intent(context, MgrService.class);
        serviceIntent.setAction(intent.getAction());
        if (intent.getExtras() != null) {
            serviceIntent.putExtras(intent.getExtras());
        }
        context.startService(serviceIntent);
    }
}
