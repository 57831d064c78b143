/*
 * Stand-in for the Repro analytics and push SDK (io.repro.android.Repro; not served by any registry).
 * Only the static calls that the app makes. Nothing is sent: each call is written to the log under
 * the tag "Repro" (io.repro.android.Log). Push messages in Repro's own standard form (an "rpr_body"
 * key) are left to the SDK; any other message is the app's to handle.
 */
package io.repro.android;

import android.app.Application;
import android.content.Context;

import java.util.Map;

public final class Repro {

    private Repro() {
    }

    public static void setup(Application application, String token) {
        Log.v("setup " + application.getPackageName() + " token=" + token);
    }

    public static void enablePushNotification() {
        Log.v("enablePushNotification");
    }

    public static void track(String name, Map<String, Object> properties) {
        Log.v("track " + name + " " + properties);
    }

    public static void setStringUserProfile(String key, String value) {
        Log.v("setStringUserProfile " + key + "=" + value);
    }

    public static void setIntUserProfile(String key, int value) {
        Log.v("setIntUserProfile " + key + "=" + value);
    }

    public static void setUserID(String userId) {
        Log.v("setUserID " + userId);
    }

    public static void setPushRegistrationID(String registrationId) {
        Log.v("setPushRegistrationID " + registrationId);
    }

    public static void trackNotificationOpened(String notificationId) {
        Log.v("trackNotificationOpened " + notificationId);
    }

    public static boolean applicationShouldHandlePushNotification(Context context, Map<String, String> data) {
        return !data.containsKey("rpr_body");
    }

    public static void markPushNotificationReceived(Context context, Map<String, String> data) {
        Log.v("markPushNotificationReceived " + data);
    }
}
