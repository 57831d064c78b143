/*
 * Stores the user id carried by a user-id broadcast through SharedPreferencesUtils; any other
 * action, or an intent without the extra, is ignored.
 */
package com.lanretix.android.cheis.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;

public class UserIdReceiver extends BroadcastReceiver {

    public static final String INTENT_ACTION_USER_ID = "com.lanretix.android.cheis.action.USER_ID";
    public static final String INTENT_EXTRA_USER_ID = "com.lanretix.android.cheis.extra.USER_ID";

    private static final String LOG_TAG = "UserIdReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Logging is set up before any Log call, since a broadcast can be the first thing to start
        // this process.
        Log.init(context);

        Log.d(LOG_TAG, "onReceive(): " + intent);
        String action = intent.getAction();

        if (INTENT_ACTION_USER_ID.equals(action)) {
            // An extra that is present but holds null still passes this check, so null is handed
            // to setUserId.
            if (intent.hasExtra(INTENT_EXTRA_USER_ID)) {
                SharedPreferencesUtils.setUserId(context, intent.getStringExtra(INTENT_EXTRA_USER_ID));
            }
        }
    }
}
