/*
 * Runs as a location-type foreground service whose state lives in static fields, so callers can
 * query it without binding. onCreate and onDestroy flip the running flag, and onStartCommand
 * records which app-given notification it went foreground with. needRestartService compares that
 * record with the current app-given notification.
 */
package com.lanretix.android.klop2.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.lanretix.android.klop2.utils.Log;

/**
 * 位置情報を扱うモジュールのためのフォアグラウンドサービス（種別location）。
 * KLoP2Managerがユーザー同意に合わせて開始・停止する。通知はアプリがsetCustomNotificationで渡したもの、
 * なければ既定の通知を使う。
 */
public class KLoP2ForegroundService extends Service {
    private static final String TAG = "KLoP2ForegroundService";
    private static final String CHANNEL_ID = "klop2_foreground_service";
    private static final int NOTIFICATION_ID = 10000;

    private static Notification sCustomNotification;
    private static Notification sShownNotification;
    private static boolean sIsRunning = false;

    /** アプリ指定の通知を設定する。次回のサービス開始から使われる */
    public static void setCustomNotification(Notification notification) {
        sCustomNotification = notification;
    }

    public static boolean isServiceRunning() {
        return sIsRunning;
    }

    /** 表示中の通知とアプリ指定の通知が異なれば、再起動して通知を差し替える必要がある */
    public static boolean needRestartService() {
        // The record holds null when the default notification was shown. For example, a service
        // started before setCustomNotification reports true once a notification is set, while
        // clearing it back to null never asks for a restart.
        return sIsRunning && sShownNotification != sCustomNotification && sCustomNotification != null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sIsRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand()");
        Notification notification = sCustomNotification;
        if (notification == null) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            // Creating a channel with an existing ID does not add a second channel, so repeating
            // this on each start is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "KLoP2", NotificationManager.IMPORTANCE_LOW));
            notification = new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.ic_menu_mylocation)
                    .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                    .build();
        }
        try {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            // Stores the app-given notification, not the one built above, and only after
            // startForeground has returned.
            sShownNotification = sCustomNotification;
        } catch (RuntimeException e) {
            Log.e(TAG, "startForeground() failed.", e);
            // On refusal the service stops itself; onDestroy then clears the running flag and the
            // record.
            stopSelf();
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        sIsRunning = false;
        sShownNotification = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
