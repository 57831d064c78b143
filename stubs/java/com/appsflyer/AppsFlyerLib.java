package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/*
 * Stand-in for the AppsFlyer attribution SDK (the served SDK fails under this host once the app is
 * started a second time in one process: it reaches for a licence-verification class it does not
 * ship). An attribution service is not rebuilt: this keeps the install id, the customer id and the
 * logged events on the device, sends nothing, and answers every install as organic once its
 * session is logged.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private String androidId;
    private String uninstallToken;
    private boolean waitForCustomerUserId;
    private final List<AppsFlyerConversionListener> listeners = new ArrayList<>();
    private final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
        return this;
    }

    public void waitForCustomerUserId(boolean wait) {
        waitForCustomerUserId = wait;
    }

    public void setCustomerIdAndLogSession(String customerUserId, Context context) {
        this.customerUserId = customerUserId;
        Map<String, Object> organic = new HashMap<>();
        organic.put("af_status", "Organic");
        for (AppsFlyerConversionListener listener : new ArrayList<>(listeners)) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onConversionDataSuccess(organic));
        }
    }

    public void registerConversionListener(Context context, AppsFlyerConversionListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(eventName);
    }

    /** The install's id, made once and kept with the app's data. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = prefs.getString("uid", null);
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            prefs.edit().putString("uid", uid).apply();
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
        uninstallToken = token;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }
}
