/*
 * A started Android service that sits in front of a VPN extension component. Static calls such as
 * connectVPN, disconnectVPN and prepareVPN pack each request into an intent for this service. The
 * service checks the request and passes it on, by class name, to the extension's VpnService.
 * Progress comes back to this service as "status" intents, which update the static status fields
 * and reach every registered Callback through a CallbackHandler. Each handler queues statuses
 * while paused and posts them on its context's main looper. init must succeed before most calls do
 * anything, and finish stops the service. A screen-off receiver can schedule a WorkManager job
 * that disconnects after a set number of seconds.
 */
package jp.co.galsalia.nv_vpn_sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import jp.co.galsalia.nv_vpn.SDK_ERROR_CODE;
import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;
import jp.co.galsalia.nv_vpn_sdk.internal.DebugLogBase;

public class VPNService extends Service {
    private static final String ACTION_VPN_CONNECT = "action_vpn_connect";
    private static final String ACTION_VPN_DISCONNECT = "action_vpn_disconnect";
    private static final String ACTION_VPN_PREPARE = "action_vpn_prepare";
    private static final String ACTION_VPN_STOP = "action_vpn_stop";
    private static final String NOTIFICATION_ID_KEY = "notification_id";
    private static final String NOTIFICATION_KEY = "notification";
    private static final String SCREEN_OFF_KEY = "disconnectOnScreenOff";
    private static final String START_FORGROUND = "start_foreground";
    /**
     * Set by init when a service whose class name ends in VpnStateService is already running while
     * the status is DISCONNECTED. It lets one registerCallback through even when inited is false,
     * and that call clears it.
     */
    private static boolean force_status_callback = false;
    /**
     * True from onCreate until onDestroy or a stop path clears it; finish sends ACTION_VPN_STOP
     * only when it is set.
     */
    private static boolean startService = false;
    /**
     * Records that startForeground was called, so the stop and parameter-error paths know to
     * cancel the notification and leave the foreground.
     */
    private static boolean startServiceForeground = false;
    /**
     * Registered in onCreate. Screen-off enqueues a one-time work request delayed by mTimeout
     * seconds that disconnects the VPN; screen-on cancels it. A negative mTimeout turns the
     * feature off.
     */
    private class ScreenOnOffReceiver extends BroadcastReceiver {
        private int mTimeout = -1;
        /**
         * Set to true by a connect request and cleared by MyWorker. While true, setTimeout ignores
         * negative values, so the delay from the last connect survives screen-on.
         */
        private boolean valid = false;
        private OneTimeWorkRequest mywork = null;

        /**
         * Any pending work is cancelled first. Example: valid true and mTimeout 30; screen-on
         * calls setTimeout(-1), which cancels the work and keeps 30, so the next screen-off
         * schedules again. With valid false, the -1 is stored and the feature stays off.
         */
        void setTimeout(int timeout) {
            if (mywork!=null) {
                WorkManager.getInstance(getApplicationContext()).cancelWorkById(mywork.getId());
                mywork = null;
            }

            if(valid==false){
                mTimeout = timeout;
            } else {
                if (timeout >= 0) mTimeout = timeout;
            }
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(mTimeout < 0 || intent==null) return;
               if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                // The request is kept in mywork so that setTimeout can cancel it by id when the
                // screen comes back on.
                mywork = new OneTimeWorkRequest.Builder(VPNService.MyWorker.class).setInitialDelay(mTimeout, TimeUnit.SECONDS).build();
                WorkManager.getInstance(getApplicationContext()).enqueue(mywork);
            } else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                setTimeout(-1);
            }
        }
    }
    /**
     * Run by WorkManager after the screen-off delay. It sends a disconnect request and clears
     * valid, so the next screen-on stores -1 and scheduling stops until a new connect supplies a
     * timeout.
     */
    public static class MyWorker extends Worker {
        private final Context mContext;
        public MyWorker(Context context, WorkerParameters params) {
            super(context, params);
            mContext = context;
        }

        @NonNull
        @Override
        public Worker.Result doWork()
        {
            VPNService.disconnectVPN(mContext);
            VPNService.screenOnOffReceiver.valid=false;
            return Worker.Result.success();
        }
    }
    /**
     * Holds only CONNECTED, CONNECTING, DISCONNECTED or DISCONNECTING and is what getStatus
     * returns. vpn_status below holds the latest status of any kind.
     */
    private static SDK_STATUS_CODE vpn_connect_status = SDK_STATUS_CODE.DISCONNECTED;
    private static SDK_STATUS_CODE vpn_status = SDK_STATUS_CODE.DISCONNECTED;
    /**
     * Keeps the last non-NONE error reported, so a later DISCONNECTED callback can carry it.
     */
    private static SDK_ERROR_CODE vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
    /**
     * Taken from the connect intent in foreground mode; used by setNotification and when
     * cancelling the notification on stop.
     */
    private static int VPN_STATE_NOTIFICATION_ID = 0;
    /**
     * One handler per registering context; registering again with the same context replaces the
     * handler.
     */
    private static final Map<Context, CallbackHandler> callbacks = new HashMap();
    static WeakReference<Context> mContextRef;
    static boolean inited = false;
    static ScreenOnOffReceiver screenOnOffReceiver = null;
    /**
     * Created in init, and the result of its init() decides the value of inited.
     */
    private static ExtClassLoader mClassLoader = null;

    /**
     * A handler starts paused, so statuses sent to it wait in status_codes until resume. Delivery
     * is posted on the main looper of the registering context.
     */
    static class CallbackHandler {
        final Callback mCallback;
        final Handler mHandler;
        final WeakReference<Context> mContextRef;
        final List<SDK_STATUS_CODE> status_codes;
        boolean paused;

        public void pause() {
            paused = true;
        }

        /**
         * Replays the queue. Every entry but the last goes out with CONNECT_ERROR_NONE, and the
         * last with the current vpn_last_error. Example: queue [CONNECTING, DISCONNECTED] gives
         * (NONE, CONNECTING) and then (vpn_last_error, DISCONNECTED). Errors passed in while
         * paused are not kept.
         */
        void resume() {
            paused = false;
            if (status_codes.size() > 0) {
                for (int i = 0; i < status_codes.size() - 1; i++)
                    call(SDK_ERROR_CODE.CONNECT_ERROR_NONE, status_codes.get(i));
                call(vpn_last_error, status_codes.get(status_codes.size() - 1));
            }

            status_codes.clear();
        }

        CallbackHandler(Context context, Callback callback) {
            mContextRef = new WeakReference<>(context);
            mHandler = new Handler(context.getMainLooper());
            mCallback = callback;
            status_codes = new ArrayList<>();
            paused = true;
        }

        /**
         * Calls are dropped once the context has been garbage collected. While paused, only the
         * status is stored.
         */
        synchronized void call(SDK_ERROR_CODE error, SDK_STATUS_CODE status) {
            Context context = mContextRef.get();
            if (context == null) return;
            if (paused) {
                status_codes.add(status);
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Callback callback = mCallback;
                        if (callback != null) {
                            callback.callback(error, status);
                        }
                    }
                });
            }
        }
    }

    public interface Callback {
        void callback(SDK_ERROR_CODE error, SDK_STATUS_CODE status);
    }

    /**
     * Negative deadPeerDetectionRate or lifetimeMinutes leave the matching extra out.
     * disconnectOnScreenOff is in seconds, with -1 for off. A non-null notification makes the
     * service run in the foreground.
     */
    public static class ConnectVPN_Params {
        public String server;
        public String p_dns_server;//primary dns server address
        public String s_dns_server;//secondary dns server address
        public String secret;
        public String user;
        public String pass;
        public String local; //local ID
        public String remote;//remote ID
        public int deadPeerDetectionRate;
        public int lifetimeMinutes;
        public int disconnectOnScreenOff = -1;
        public Notification notification;
        public int notification_id;
    }

    /**
     * Ignores its argument and reports only whether init succeeded.
     */
    private static boolean hasBaseApp(android.app.Service appContext ) {
        return inited;
    }

    public static void connectVPN(Context context, ConnectVPN_Params params) {
        if( !inited) return;
        // Without VPN consent, no intent is sent; every registered handler gets
        // CONNECT_ERROR_PREPARE with the current vpn_status.
        if( !isPrepared(context)) {
            for (Context c : callbacks.keySet()) {
                CallbackHandler callback = callbacks.get(c);
                if (callback != null) {
                    callback.call(SDK_ERROR_CODE.CONNECT_ERROR_PREPARE, vpn_status);
                }
            }
            return;
        }
        Intent intent = new Intent(context, VPNService.class);
        intent.setAction(ACTION_VPN_CONNECT);
        intent.putExtra("server", params.server);
        // The DNS servers are joined with one space, e.g. "p s". If only one is set it is sent
        // alone, and with neither set the extra is left out.
        if (params.p_dns_server != null && !params.p_dns_server.isEmpty()) {
            if(params.s_dns_server !=null && !params.s_dns_server.isEmpty())
                intent.putExtra("dns_server", params.p_dns_server+" "+params.s_dns_server);
            else
                intent.putExtra("dns_server", params.p_dns_server);
        } else if ((params.s_dns_server != null && !params.s_dns_server.isEmpty()))
            intent.putExtra("dns_server", params.s_dns_server);
        intent.putExtra("secret",params.secret);
        intent.putExtra("user",params.user);
        intent.putExtra("pass",params.pass);
        intent.putExtra("local",params.local);
        intent.putExtra("remote",params.remote);
        if( params.deadPeerDetectionRate>= 0)
            intent.putExtra("dpd", params.deadPeerDetectionRate);
        if( params.lifetimeMinutes>= 0)
            intent.putExtra("lifetime", params.lifetimeMinutes*60);
        intent.putExtra(NOTIFICATION_KEY,params.notification);
        intent.putExtra(NOTIFICATION_ID_KEY,params.notification_id);
        if(params.disconnectOnScreenOff>=0)
            intent.putExtra(SCREEN_OFF_KEY,params.disconnectOnScreenOff);
        // startForegroundService requires the service to call startForeground soon. The
        // START_FORGROUND extra tells onStartCommand to do that.
        if(params.notification!=null) {
                intent.putExtra(START_FORGROUND, true);
                context.startForegroundService(intent);
                return;
        }
        context.startService(intent);
    }
    /**
     * Reuses the incoming intent with all its extras, pointing it at the extension component with
     * the action "connect".
     */
    private void requestConnectVPN(Intent intent) {
        if( !hasBaseApp(this)) return;
        intent.setClassName(this, "jp.co.galsalia.nv_vpn_sdk.extension.VpnService");
        intent.setAction("connect");
        startService(intent);
    }

    /**
     * Scans the running services for a class name ending in VpnStateService, which init treats as
     * an already connected VPN.
     */
    private static boolean checkVPNServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            ComponentName serviceName = service.service;
            if(serviceName!=null) {
                if (serviceName.getClassName().endsWith("VpnStateService"))
                    return true;
            }
        }
        return false;
    }

    /**
     * Routed through this service, so onStartCommand resets vpn_last_error before passing the
     * request on.
     */
    public static void disconnectVPN(Context context) {
        if( !inited) return;
        Intent intent = new Intent(context, VPNService.class);
        intent.setAction(ACTION_VPN_DISCONNECT);
        context.startService(intent);
    }
    private void requestStopVPN() {
        if( !hasBaseApp(this)) return;
        Intent i = new Intent();
        i.setClassName(this, "jp.co.galsalia.nv_vpn_sdk.extension.VpnService");
        i.setAction("disconnect");
        startService(i);
    }

    /**
     * Allowed when inited is true or force_status_callback is set, and clears the flag. The
     * current vpn_status is sent at once, but the new handler is paused, so it waits until
     * resumeCallback.
     */
    public static synchronized void registerCallback(Context context, Callback callback) {
        if( !inited && !force_status_callback) return;
        force_status_callback = false;
        CallbackHandler h = new CallbackHandler(context, callback);
        callbacks.put(context, h);
        h.call(SDK_ERROR_CODE.CONNECT_ERROR_NONE, vpn_status);
    }

    public static void resumeCallback(Context context) {
        // Returns early only when init has not succeeded and this context has no handler.
        if (!inited && !callbacks.containsKey(context)) return;
        CallbackHandler handler;
        if ((handler = callbacks.get(context)) != null) {
            handler.resume();
        }
    }

    public static void pauseCallback(Context context) {
        if (!inited) return;
        CallbackHandler handler;
        if ((handler = callbacks.get(context)) != null) {
            handler.pause();
        }
    }

    public static SDK_STATUS_CODE getStatus() {
        return vpn_connect_status;
    }

    /**
     * Sends the same error and status to every registered handler; paused ones queue the status.
     */
    private synchronized void doCallback(SDK_ERROR_CODE error_code, SDK_STATUS_CODE status_code) {
        for (Context context : callbacks.keySet()) {
            CallbackHandler callback = callbacks.get(context);
            if (callback != null) {
                callback.call(error_code, status_code);
            }
        }
    }

    /**
     * Every call, including one after init, checks for a running VpnStateService and marks the
     * state CONNECTED if it was DISCONNECTED. On the first call the status reset below is skipped
     * while the flag is set, so CONNECTED survives.
     */
    public static boolean init(Application application) {
        if( !inited)
            DebugLogBase.init(application);

        if( vpn_status==SDK_STATUS_CODE.DISCONNECTED && !force_status_callback) {
            if( checkVPNServiceRunning(application)) {
                vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
                vpn_connect_status = vpn_status = SDK_STATUS_CODE.CONNECTED;
                force_status_callback = true;
            }

        }
        if( inited) return true;
        if( !force_status_callback)
            vpn_status = SDK_STATUS_CODE.DISCONNECTED;

        mContextRef = new WeakReference<>(application.getApplicationContext());
        vpn_connect_status = vpn_status;
        vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
        // Handlers from before init are dropped.
        callbacks.clear();
        mClassLoader = new ExtClassLoader(application);
        inited = mClassLoader.init();
        return inited;
    }

    /**
     * Resets the statuses and clears the callbacks but leaves inited true. The service is stopped
     * only if it is running.
     */
    public static void finish(Application application) {
        if( !inited) return;
        vpn_connect_status = vpn_status = SDK_STATUS_CODE.DISCONNECTED;
        vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
        callbacks.clear();
        if(startService) {
            Intent service = new Intent(application, VPNService.class);
            service.setAction(ACTION_VPN_STOP);
            application.startService(service);
        }
    }

    /**
     * VpnService.prepare returns null once the user has granted VPN consent. An
     * IllegalStateException counts as not prepared.
     */
    public static boolean isPrepared(Context context) {
        Intent intent;
        try {
            intent = VpnService.prepare(context);
        } catch (IllegalStateException e) {
            return false;
        }
        return intent == null;
    }

    public static void prepareVPN(Context context) {
        if( !inited) return;
        Intent intent = new Intent(context, VPNService.class);
        intent.setAction(ACTION_VPN_PREPARE);
        context.startService(intent);
    }

    private void requestPrepareVPN() {
        if( !hasBaseApp(this)) return;
        Intent i = new Intent();
        i.setClassName(this, "jp.co.galsalia.nv_vpn_sdk.extension.VpnService");
        i.setAction("prepare");
        startService(i);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        screenOnOffReceiver = new ScreenOnOffReceiver();
        // The receiver starts disabled; only a connect request with disconnectOnScreenOff set
        // enables it.
        screenOnOffReceiver.setTimeout(-1);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenOnOffReceiver, filter);
        startService = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent==null || intent.getAction()==null) return START_NOT_STICKY;
        if ("status".equals(intent.getAction())) {
            // A missing extra falls back to CONNECT_ERROR_SYSTEM's value. So a missing code or
            // error reports a system error with DISCONNECTED and stops the service.
            int status_code = intent.getIntExtra("code",SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM.intValue());
            int error_code = intent.getIntExtra("error",SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM.intValue());
            if(status_code== SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM.intValue() || error_code== SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM.intValue()) {
                doCallback(SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM,SDK_STATUS_CODE.DISCONNECTED);
                stopSelf();
                return START_NOT_STICKY;
            }

            vpn_status = SDK_STATUS_CODE.valueOf(status_code);
            // Other statuses, such as PREPARE_CANCEL, update vpn_status but not what getStatus
            // returns.
            if(vpn_status==SDK_STATUS_CODE.CONNECTED || vpn_status==SDK_STATUS_CODE.CONNECTING || vpn_status==SDK_STATUS_CODE.DISCONNECTED || vpn_status==SDK_STATUS_CODE.DISCONNECTING)
                vpn_connect_status = vpn_status;
            SDK_ERROR_CODE error = SDK_ERROR_CODE.valueOf(error_code);
            // NONE does not clear a saved error.
            if(error!=SDK_ERROR_CODE.CONNECT_ERROR_NONE)
                vpn_last_error = error;
            // Example: a status intent carries error E with CONNECTING, and callbacks get E. A
            // later DISCONNECTED with NONE still reports E, because these two statuses use the
            // saved error.
            if(vpn_status==SDK_STATUS_CODE.DISCONNECTED || vpn_status==SDK_STATUS_CODE.PREPARE_CANCEL)
                doCallback(vpn_last_error,vpn_status);
            else doCallback(error,vpn_status);
        }
        else if (ACTION_VPN_CONNECT.equals(intent.getAction())) {
            boolean foground = intent.getBooleanExtra(START_FORGROUND,false);
            int android_os_ver = Build.VERSION.SDK_INT;
            // This branch is required because connectVPN used startForegroundService when a
            // notification was given.
            if(foground) {
                Notification notification = intent.getParcelableExtra(NOTIFICATION_KEY);
                int id = intent.getIntExtra(NOTIFICATION_ID_KEY,0);
                VPN_STATE_NOTIFICATION_ID = id;
                if (notification == null) {
                    doCallback(SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM, SDK_STATUS_CODE.DISCONNECTED);
                    vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_SYSTEM;
                    stopSelf();
                    return START_NOT_STICKY;
                }
                // From Android Q, the overload that takes a foreground service type is used.
                if(android_os_ver >= Build.VERSION_CODES.Q)
                    startForeground(id,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_SYSTEM_EXEMPTED);
                else
                    startForeground(id,notification);
                startServiceForeground = true;
            }
            // user, pass, secret and server are required. If any is null or empty, callbacks get
            // CONNECT_ERROR_PARAM with DISCONNECTED, any foreground notification is removed, and
            // the service stops. local, remote and DNS are optional.
            String[] av = {intent.getStringExtra("user"),intent.getStringExtra("pass"),intent.getStringExtra("secret"),intent.getStringExtra("server")};
            for(String str : av) {
                if(str==null || TextUtils.isEmpty(str)) {
                    doCallback(SDK_ERROR_CODE.CONNECT_ERROR_PARAM, SDK_STATUS_CODE.DISCONNECTED);
                    vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_PARAM;
                    if(startServiceForeground) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(VPN_STATE_NOTIFICATION_ID);
                        stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    }
                    startServiceForeground = false;
                    startService = false;
                    stopSelf();
                    return START_NOT_STICKY;
                }
            }
            vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
            requestConnectVPN(intent);
            int timeout = intent.getIntExtra(SCREEN_OFF_KEY,-1);
            // valid is set before setTimeout, so a connect without a screen-off value (-1) keeps
            // the earlier timeout. Example: a first connect with 60, then a second without one,
            // still disconnects 60 seconds after screen-off.
            screenOnOffReceiver.valid = true;
            screenOnOffReceiver.setTimeout(timeout);
        } else if (ACTION_VPN_DISCONNECT.equals(intent.getAction())) {
            vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
            requestStopVPN();
        } else if (ACTION_VPN_PREPARE.equals(intent.getAction())) {
            vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
            requestPrepareVPN();
        } else if (ACTION_VPN_STOP.equals(intent.getAction())) {
            // Sent by finish; it removes the foreground notification if one was shown, then stops
            // the service.
            if(startServiceForeground) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(VPN_STATE_NOTIFICATION_ID);
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
            }
            startServiceForeground = false;
            startService = false;
            stopSelf();
        }
        else {
            // Unknown actions only reset the saved error.
            vpn_last_error = SDK_ERROR_CODE.CONNECT_ERROR_NONE;
        }
        return START_NOT_STICKY;
    }
    /**
     * Replaces the notification under the id from the last foreground connect, or 0 if none was
     * given.
     */
    public static void setNotification(Context context,Notification notification) {
        if( !inited) return;
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(VPN_STATE_NOTIFICATION_ID, notification);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any pending disconnect work before the receiver is unregistered.
        screenOnOffReceiver.setTimeout(-1);
        unregisterReceiver(screenOnOffReceiver);
        startService = false;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        Intent i = new Intent(this, DummyActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {}
        super.onTaskRemoved(rootIntent);
    }

    /**
     * The target of onTaskRemoved; it shows no UI.
     */
    public static final class DummyActivity extends Activity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Immediately finish this Activity.
            finish();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Removes the handler for this context. Runnables already posted to its Handler still run.
     */
    public static synchronized void unregisterCallback(Context context) {
        if( !inited) return;
        callbacks.remove(context);
    }
}
