package com.google.firebase.crashlytics;

import java.util.HashMap;
import java.util.Map;

/*
 * Stand-in for Firebase Crashlytics (a crash-reporting service; the served library needs the
 * Crashlytics build plugin's build id and a Firebase project). It keeps what the app hands it in
 * memory and sends nothing.
 */
public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private boolean collectionEnabled = true;
    private String userId = "";
    private final Map<String, String> customKeys = new HashMap<>();

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String identifier) {
        userId = identifier;
    }

    public void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }
}
