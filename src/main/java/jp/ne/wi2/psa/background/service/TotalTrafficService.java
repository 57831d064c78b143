/*
 * Runs a sticky foreground Android service that watches Wi-Fi and VPN networks while an account is
 * logged in. onStartCommand checks location permissions and the account, then startTrafficeService
 * sets up monitoring. It registers two ConnectivityManager callbacks and a broadcast receiver. It
 * starts a 30-second timer that records traffic bytes and may start a Wi-Fi scan, and a
 * self-reposting 3-minute run() that may reparse the profile. When Wi-Fi appears, WiFiCallback
 * binds the process to it and runs a WISPr or Web API login with retries; on the first validation
 * per connection it starts push, VPN, RSSI, advertisement and account-status work. VPNCallback
 * passes the validated VPN address to TMSManager, and stopTrafficServie undoes the callbacks,
 * timer and run() chain.
 */
package jp.ne.wi2.psa.background.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.adapter.bean.NotificationBean;
import jp.ne.wi2.psa.background.model.UnstableNetworkInfoBean;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.FringeSettings;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.NetworkUtil;
import jp.ne.wi2.psa.common.util.NotificationUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.common.util.ProfileUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.push.AdPushDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.login.web.WebAPILoginClient;
import jp.ne.wi2.psa.service.logic.login.wi2.WISPrLoginClient;
import jp.ne.wi2.psa.service.logic.vo.api.AdPushVo;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.service.logic.vo.api.UpdateVo;
import jp.ne.wi2.psa.service.logic.wifi.RssiInspection;
import jp.ne.wi2.psa.service.logic.wifi.WifiAdvertisementManager;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkSuggestionManager;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.poikatsu.StampManager;
import jp.ne.wi2.psa.service.vpn.TMSManager;
import jp.ne.wi2.psa.service.vpn.VPNManager;

import org.json.JSONObject;

/**
 * WiFi通信を監視するサービスのクラス
 */
public class TotalTrafficService extends Service implements Runnable {

    private static final String LOG_TAG = "TotalTrafficService";

    /* 総通信量の取得スケジュール (30秒) */
    private static final Integer TOTAL_TRAFFIC_SCAN_SCHEDULE_TIME = 30000;

    /* サービス定期スケジュールチェック時間 (3分) */
    private static final Integer TOTAL_TRAFFIC_SCHEDULE_TIME = 180000;

    /**
     * Daemon timer for the 30-second traffic task; it is replaced on each startTrafficeService
     * call and cancelled and nulled in stopTrafficServie, so at most one is scheduled by this
     * service at a time.
     */
    private Timer mTimer = null;

    /**
     * Built with the no-argument constructor while the service object is created, so it uses the
     * main thread's looper; the timer task body and run() both execute through it. onDestroy sets
     * it to null.
     */
    private Handler mHandler = new Handler();

    /**
     * Currently registered Wi-Fi callback, or null when none; stopTrafficServie treats non-null as
     * the sign that it must unregister it.
     */
    private WiFiCallback mWiFiCallback = null;

    /**
     * Currently registered VPN callback, or null when none; handled the same way as the Wi-Fi
     * callback field.
     */
    private VPNCallback mVpnCallback = null;

    //Service起動中を示す
    public static boolean isStarting = false;

    /**
     * Receiver registrar taken from its singleton in onStartCommand and startTrafficeService;
     * registered when monitoring starts and unregistered only when no account is set.
     */
    private ReceiverRegistService receiverRegistService;

    @Override
    public void onCreate() {
        Log.i(LOG_TAG, "onCreate");
    }

    /**
     * Deletes a notification channel only if it exists; getNotificationChannel returns null for an
     * unknown id, so a missing channel is skipped without a call.
     */
    private static void deleteChannel(NotificationManager manager, String id) {
        if (manager.getNotificationChannel(id) != null) {
            manager.deleteNotificationChannel(id);
        }
    }

    /**
     * onStartCommand
     *
     * @param intent  intent
     * @param flags   flags
     * @param startId startId
     * @return Service.START_STICKY
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Static flag that is true only while this method runs; each of the three return paths
        // sets it back to false before returning.
        isStarting = true;

        Log.i(LOG_TAG, String.format("onStartCommand flags:%s startId:%s", flags, startId));

        //FGSで起動されたかどうかを判定する
        if (Build.VERSION.SDK_INT >= 34) {
            //位置情報の権限を確認する
            if(!PermissionUtil.checkLocationPermissions(this)){
                //位置情報の権限が許可されていない場合、サービスの起動を停止する
                ForegroundServiceManager manager = ForegroundServiceManager.getInstance();
                // This check runs only on API 34 and above. Without location permission the
                // service leaves the foreground state but still calls startTrafficeService, so
                // callbacks and timers keep running; START_STICKY lets the system restart it
                // later.
                manager.stopTotalTrafficService(PSAApp.getContext(), false); //サービスの停止
                stopForeground(Service.STOP_FOREGROUND_REMOVE);
                startTrafficeService(this, startId); //タイマーに戻す
                Log.d(LOG_TAG, "onStartCommand : FGS起動不可 サービス起動条件を満たしていない");
                isStarting = false;
                return Service.START_STICKY;
            }
            //位置情報の権限が許可されている場合、位置情報の権限が許可後に同時に許可を求められたバックグランドの権限を確認する
            if(!ForegroundServiceManager.isAppInForeground()) { // バックグランドからの起動
                //位置情報の権限を確認する
                Log.d(LOG_TAG, "onStartCommand : バックグランドから起動");
                // Started while the app is not in the foreground, so background location
                // permission is also checked, with the same fallback of dropping foreground state
                // and keeping the timers.
                if(!PermissionUtil.checkBackgroundLocationPermissions(this)){
                    Log.d(LOG_TAG, "onStartCommand : FGS起動不可 バックグランドから起動した場合の条件を満たしてない");
                    //位置情報の権限が許可されていない場合、サービスの起動を停止する
                    ForegroundServiceManager manager = ForegroundServiceManager.getInstance();
                    manager.stopTotalTrafficService(PSAApp.getContext(), false); //サービスの停止
                    stopForeground(Service.STOP_FOREGROUND_REMOVE);
                    startTrafficeService(this, startId); //タイマーに戻す
                    isStarting = false;
                    return Service.START_STICKY;
                }
            }
        }


        receiverRegistService = ReceiverRegistService.getInstance();
        String accountUserId = MyStatus.getInstance().getAccountUserId();
        // An empty account user id means no one is logged in: the receiver is unregistered and the
        // service stops itself instead of monitoring. A null id would throw here.
        if (accountUserId.isEmpty()) {
            Log.i(LOG_TAG, "intent : サービス停止");

            // サービス停止
            receiverRegistService.unregisterReceiver();
            this.stopForeground(Service.STOP_FOREGROUND_REMOVE);
            this.stopSelf();
        } else {

            Log.i(LOG_TAG, "intent : サービス起動");

            // サービス起動

            Context context = PSAApp.getContext().getApplicationContext();
            // Two notification channels are removed on every start before the foreground
            // notification from NotificationUtil is shown.
            NotificationManager notificationManager = (NotificationManager)context.getSystemService(NOTIFICATION_SERVICE);
            deleteChannel(notificationManager, this.getString(R.string.foreground_channel_id));
            deleteChannel(notificationManager, this.getString(R.string.wicert_localpush_channel_id));
            // サービスの開始のたびにforgroundを設定
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
                // From Android 10 (Q) the three-argument startForeground declares the location
                // service type; older versions use the two-argument form. The R.integer resource
                // id itself serves as the notification id.
                startForeground(R.integer.local_push_foreground, NotificationUtil.getNotification(this), ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
            } else {
                startForeground(R.integer.local_push_foreground, NotificationUtil.getNotification(this));
            }
            // Records in ForegroundServiceManager that the foreground path was taken, then starts
            // monitoring.
            ForegroundServiceManager.startTotalTrafficService = true;
            startTrafficeService(this, startId);
        }
        isStarting = false;

        return Service.START_STICKY;
    }

    /**
     * Service呼び出し起動
     *
     * @param context context
     * @param startId startId
     */
    public void startTrafficeService(Context context, int startId) {

        // 接続状態の取得
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // stopTrafficServie is called next, before anything is registered, so a repeated
        // onStartCommand or the permission fallback never leaves two callbacks, two timers or two
        // run() chains active.
        receiverRegistService = ReceiverRegistService.getInstance();


        // 既存のコールバック・タイマーを解除してから再登録する
        stopTrafficServie(context);

        // WiFi監視コールバック
        mWiFiCallback = new WiFiCallback();
        // Matches any network with Wi-Fi transport. No Handler is passed, so its events arrive on
        // a thread chosen by ConnectivityManager rather than on mHandler.
        NetworkRequest networkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();
        connectivityManager.registerNetworkCallback(networkRequest, mWiFiCallback);

        //VPN監視コールバック
        mVpnCallback = new VPNCallback();

        // A default NetworkRequest includes NOT_VPN, which a VPN network lacks; removing it is
        // required or this callback would never match a VPN.
        NetworkRequest vpnNetworkRequest = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)
                 // NOT_VPN 機能を外して VPN ネットワークを対象にする
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN)
                .build();
        connectivityManager.registerNetworkCallback(vpnNetworkRequest, mVpnCallback);

        // レシーバー登録
        Log.d(LOG_TAG, "intent : Receiver登録");
        // stopTrafficServie does not touch the receiver, so it stays registered across restarts of
        // monitoring within this service.
        receiverRegistService.registerReceiver();

        // タイマーセット処理
        mTimer = new Timer(true);
        // Daemon timer: first run after 1 second, then every 30 seconds. The task only posts to
        // mHandler, so addRxTxBytes and the scan run on the main looper, not on the timer thread.
        mTimer.schedule(new TimerTask() {
            public void run() {
                try {
                    mHandler.post(() -> {
                        Log.d(LOG_TAG,"addRxTxBytes");
                        WifiUtil.addRxTxBytes();
                        // Scanning happens only when fringe settings are in use and the device
                        // maker is not on the suggestion-ignore list; run() handles the opposite
                        // fringe case. startScan's boolean only says whether the request was
                        // accepted.
                        if (!DeviceUtil.isIgnoringSuggestionManufacturer() && FringeSettings.useFringeSettings()) {
                            final Context applicationContext = context.getApplicationContext();
                            final WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);
                            if (wifiManager.isWifiEnabled()) {
                                final boolean scanSuccess = wifiManager.startScan();
                                Log.d(LOG_TAG,"WiFiスキャン実行: " + scanSuccess);
                            }
                        }
                    });

                } catch (Exception e) {
                    // Catching here keeps an exception from ending the Timer's thread, which would
                    // stop all later runs.
                    Log.d(LOG_TAG, "handler post error. " + e.getMessage());
                }
            }
        }, 1000, TOTAL_TRAFFIC_SCAN_SCHEDULE_TIME);


        // 定期スケジュール起動
        mHandler.post(this);
    }

    /**
     * Service停止
     *
     * @param context context
     */
    public void stopTrafficServie(Context context) {

        // Can be called repeatedly: each resource is released only if present and its field
        // nulled, so a second call does nothing. mHandler may already be null after onDestroy,
        // hence its check.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
        }

        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // WiFiコールバック破棄
        if (mWiFiCallback != null) {
            // unregisterNetworkCallback throws for a callback that is not registered, so the field
            // is nulled right after to keep a later call from unregistering it twice.
            connectivityManager.unregisterNetworkCallback(mWiFiCallback);
            mWiFiCallback = null;
        }

        //VPNコールバック破棄
        if (mVpnCallback != null) {
            connectivityManager.unregisterNetworkCallback(mVpnCallback);
            mVpnCallback = null;
        }

    }


    /**
     * onDestroy
     */
    @Override
    public void onDestroy() {

        Log.i(LOG_TAG, "onDestroy");
        // Stops the timer, the run() chain and both network callbacks; the receiver is left
        // registered here.
        stopTrafficServie(this);

        // The handler is nulled after removing its callbacks, which is why stopTrafficServie
        // checks it for null.
        if (mHandler != null) {
            mHandler.removeCallbacks(this);
            mHandler = null;
        }
    }

    /**
     * onBind
     *
     * @param intent intent
     * @return binder
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; returning null means no client can bind.
        Log.i(LOG_TAG, "onBind");
        return null;
    }

    /**
     * run
     */
    @Override
    public void run() {
        // First posted by startTrafficeService and then reposted by itself every 180000 ms until
        // stopTrafficServie removes it. It reparses the profile only when fringe settings are off,
        // the maker is not ignored, Wi-Fi is enabled and a non-empty WIFI_USERNAME is stored.
        Log.d(LOG_TAG, "WIFI-CONFIG-REGISTER");

        if (!FringeSettings.useFringeSettings() && !DeviceUtil.isIgnoringSuggestionManufacturer()) {

            final Context context = PSAApp.getContext();
            final Context applicationContext = context.getApplicationContext();
            final WifiManager wifiManager = (WifiManager) applicationContext.getSystemService(Context.WIFI_SERVICE);

            if (wifiManager.isWifiEnabled()) {

                String username = PreferenceManager.getDefaultSharedPreferences(applicationContext).getString("WIFI_USERNAME", "");
                if (!"".equals(username)) {

                    // プロファイルの解析
                    if (MyStatus.getInstance().parseProfileFile()) {
                        // Parsing is requested only when both MyStatus.parseProfileFile and
                        // ProfileUtil.canParseProfile allow it, and runs asynchronously so the
                        // main thread is not held.
                        if (ProfileUtil.canParseProfile()) {
                            ProfileParser.parseProfileAsync(false);
                        }
                    }
                }
            }
        }

        // Reposted on every pass, whichever branch above was taken.
        mHandler.postDelayed(this, TOTAL_TRAFFIC_SCHEDULE_TIME);
    }

    /**
     * Returns WifiUtil.isAvailableSSID for the SSID and the stored ACCOUNT_STATUS string, empty if
     * unset; the double negation leaves that result unchanged.
     */
    private boolean isCanLogin(final String ssid, final SharedPreferences sharedData) {
        return !(!WifiUtil.isAvailableSSID(ssid, sharedData.getString("ACCOUNT_STATUS","")));
    }

    /**
     * Maps a WifiManager network-suggestion status code to its constant name for logging; any code
     * not listed yields an empty string.
     */
    private static String suggestionsResult(int returnCode) {
        String suggestionsResult;
        switch (returnCode){
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_SUCCESS:
                suggestionsResult = "STATUS_NETWORK_SUGGESTIONS_SUCCESS";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED:
                suggestionsResult = "STATUS_NETWORK_SUGGESTIONS_ERROR_APP_DISALLOWED";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE:
                suggestionsResult = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_DUPLICATE";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP:
                suggestionsResult = "STATUS_NETWORK_SUGGESTIONS_ERROR_ADD_EXCEEDS_MAX_PER_APP";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID:
                suggestionsResult = "STATUS_NETWORK_SUGGESTIONS_ERROR_REMOVE_INVALID";
                break;
            case WifiManager.STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL:
                suggestionsResult = "STATUS_NETWORK_SUGGESTIONS_ERROR_INTERNAL";
                break;

            default:
                suggestionsResult = "";
                break;
        }
        return suggestionsResult;
    }

    /**
     * WiFi接続監視コールバック
     */
    private class WiFiCallback extends ConnectivityManager.NetworkCallback {

        private final String LOG_TAG = WiFiCallback.class.getSimpleName();
        /**
         * Future of the last WISPr login task; a new login cancels it first if it is still set.
         */
        private Future taskFuture = null;
        /**
         * Network from the latest onAvailable; the login tasks report connectivity on it after a
         * successful login.
         */
        private Network mNetwork;
        /**
         * Lets onCapabilitiesChanged do its validated-connection work once per onAvailable;
         * compareAndSet claims the first validated event atomically.
         */
        private final AtomicBoolean hasValidated = new AtomicBoolean(false);

        /**
         * WiFi接続監視コールバック
         *
         * @param network network
         */
        @Override
        public void onAvailable(Network network) {

            super.onAvailable(network);

            // Reset before the login check, so every new network gets one validated pass whether
            // or not a login follows.
            hasValidated.set(false);

            try {

                // Stored before the login check so it always holds the latest network.
                mNetwork = network;

                if (MyStatus.getInstance().isNotLoggedIn()) {
                    return;
                }

                Log.i(LOG_TAG, "onAvailable: " + network);

                final Context applicationContext = PSAApp.getContext();
                final WifiInfo wifiInfo = WifiUtil.getConnectionInfo(WifiUtil.getWifiManager(applicationContext));
                // CheckerManager hears of the connection attempt first; doProcess then runs the
                // login on this callback thread, which can wait up to 15 seconds for the worker.
                CheckerManager.getInstance().wifiConnecting(wifiInfo);

                doProcess(PSAApp.getContext(), network);

            } catch (Exception e) {
                Log.e(LOG_TAG, "onAvailable タスクの実行で例外が発生しました。", e);
            }
        }

        /**
         * capabilities
         */
        @Override
        public void onCapabilitiesChanged(final Network network, final NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);

            final String threadName = Thread.currentThread().getName();
            final long threadId = Thread.currentThread().getId();
            Log.i(LOG_TAG, "onCapabilitiesChanged: " + capabilities.toString() + ", network: " + network.toString() + "thread: " + threadName + " (ID: " + threadId + ")");

            try {

                if (MyStatus.getInstance().isNotLoggedIn()) {
                    return;
                }

                // Only a VALIDATED change proceeds, and only the first after onAvailable. Example:
                // updates arrive unvalidated, validated, then validated again with new bandwidth;
                // only the second call does the work, the third returns.
                if(capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)){
                    if (hasValidated.compareAndSet(false, true)) {
                        Log.d(LOG_TAG, "onCapabilitiesChanged: hasValidated 処理開始");
                    } else {
                        Log.d(LOG_TAG, "onCapabilitiesChanged: hasValidated 処理済み");
                        return;
                    }
                } else {
                    return;
                }

                final Context applicationContext = PSAApp.getContext();
                final WifiInfo wifiInfo = WifiUtil.getConnectionInfo(WifiUtil.getWifiManager(applicationContext));
                // SSID and BSSID with quotes trimmed; both are null when WifiInfo is missing, and
                // those nulls are passed on as they are.
                String ssid =  wifiInfo == null ? null : WifiUtil.trimQuote(wifiInfo.getSSID());
                String bssid =  wifiInfo == null ? null : WifiUtil.trimQuote(wifiInfo.getBSSID());
                WifiInfo info = WifiUtil.getWifiManager(PSAApp.getContext()).getConnectionInfo();
                // A second, direct getConnectionInfo result is what CheckerManager.wifiConnected
                // receives.
                CheckerManager.getInstance().wifiConnected(info);

                // 接続先にインターネットに疎通できず
                if (!NetworkUtil.isInternetReachable(network)) {
                    // The flag is cleared when the internet is unreachable, so a later validated
                    // callback on the same network can retry the whole sequence.
                    hasValidated.set(false);
                    Log.d(LOG_TAG, "onCapabilitiesChanged: isInternetReachable 疎通NG");
                    return;
                }

                // EAP and Passpoint networks have no captive login, so the ad push call and stamp
                // happen here; for WISPr they follow a successful login in execWisprLogin.
                if (WifiUtil.isEap(ssid) || WifiUtil.isPasspoint(ssid)) {
                    callPushApi(bssid, ssid);
                    StampManager.getInstance().addStamp(ssid);
                }

                // VPN接続
                final VPNManager vpnManager = VPNManager.getInstance();
                // VPN login runs for every validated Wi-Fi network that got this far, whatever its
                // type.
                vpnManager.loginVpn();

                // RSSI inspection and the Wi-Fi advertisement are skipped only on API 29 (Q);
                // every other version runs them.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.Q) {
                    // RSSI検査開始
                    RssiInspection.startRssiInspection();

                    // WiFi広告追加
                    WifiAdvertisementManager.addConnectSsid(ssid, bssid);
                }

                // アカウントステータス実行
                callGetAccountInfoApi(network);

                // Account status is fetched over this specific network before the fringe settings
                // API is called with false.
                FringeSettings.callFringeSettingsApi(false);

            } catch (Exception e) {
                Log.e(LOG_TAG, "onCapabilitiesChanged タスクの実行で例外が発生しました。", e);
            }
        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.i(LOG_TAG, "onLinkPropertiesChanged: " + ", network: " + network);
        }

        @Override
        public void onLosing(Network network, int maxMsToLive) {

            super.onLosing(network, maxMsToLive);
            Log.i(LOG_TAG, "onLosing: " + ", network: " + network.toString() + "maxMsToLive: " + maxMsToLive);
            try {

                if (MyStatus.getInstance().isNotLoggedIn()) {
                    return;
                }
                // As the network starts to go, the process binding is dropped so new sockets stop
                // targeting it, and RSSI inspection ends.
                unBindToNetwork();

                RssiInspection.stopRssiInspection();

            } catch (Exception e) {
                Log.e(LOG_TAG, "onLosing タスクの実行で例外が発生しました。", e);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            Log.i(LOG_TAG, "onLost: " + ", network: " + network.toString());

            // Unlike the other handlers this runs even when not logged in: checker, VPN and RSSI
            // state are reset on every loss.
            CheckerManager.getInstance().wifiDisconnected();
            VPNManager.getInstance().setWiFiLostSetting();

            // RSSI検査終了
            RssiInspection.stopRssiInspection();

            // A stored network suggestion is cleared only if one is set.
            if (WifiNetworkSuggestionManager.getInstance().getSuggestion() != null) {
                WifiNetworkSuggestionManager.getInstance().setSuggestion(null);
            }
        }

        @Override
        public void onBlockedStatusChanged(final Network network, final boolean blocked) {
            super.onBlockedStatusChanged(network, blocked);
            Log.i(LOG_TAG, "onBlockedStatusChanged: " + ", network: " + network  + " blocked: " + blocked);

        }


        /**
         * Wi-FiNetworkに紐付け
         */
        private void bindToNetwork(Network network) {

            // Binding the process routes all its new sockets, including the login client's HTTP,
            // over this Wi-Fi network even when it is not the system default. The old binding is
            // cleared with null before the new one is set.
            Log.d(LOG_TAG, "bindProcessToNetwork");
            ConnectivityManager connectivityManager = (ConnectivityManager) TotalTrafficService.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // 一旦紐付けを解除してから紐付ける
            connectivityManager.bindProcessToNetwork(null);
            connectivityManager.bindProcessToNetwork(network);

        }

        /**
         * Wi-FiNetworkに紐付け解除
         */
        private void unBindToNetwork() {

            // Passing null returns the process to the system default network.
            Log.d(LOG_TAG, "unBindToNetwork => bindProcessToNetwork");
            // WiFiと紐付け解除
            ConnectivityManager connectivityManager = (ConnectivityManager) TotalTrafficService.this
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.bindProcessToNetwork(null);
        }

        /**
         * WISPr認証ログイン
         *
         * @param context    context
         * @param connedSsid connedSsid
         */
        private void execWisprLogin(Context context, final String connedSsid) {

            // Three gates come before any login: the SSID must pass the WifiUtil check, the
            // agreement status must be exactly 2, and SETTING_REGISTER_SKIP must be false, its
            // default.
            if (!WifiUtil.isWi2Wifi(connedSsid)) {
                Log.d(LOG_TAG, "WISPr認証対象外SSID " + connedSsid);
                return;
            }

            if (MyStatus.getInstance().getAgreementStatus() != 2) {
                Log.d(LOG_TAG, "WISPr認証 Wi-Fi接続ステータス不足 " + MyStatus.getInstance().getAgreementStatus());
                return;
            }

            if (PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getBoolean("SETTING_REGISTER_SKIP", false)) {
                Log.d(LOG_TAG, "WISPr認証 ギガぞうWi-Fiスポットに自動接続しない");
                return;
            }

            // A task left from an earlier call is cancelled with interruption; the log shows
            // whether it had already finished.
            if (taskFuture != null) { // 前回のタスクが残っていたらCancel
                Log.d(LOG_TAG, String.format("taskFuture ssid:%s isDone:%s isCancelled:%s", connedSsid, taskFuture.isDone(), taskFuture.isCancelled()));
                taskFuture.cancel(true);
            }

            // BSSID is read once on the calling thread before the task starts; if it is null, the
            // unstable-network record is skipped later.
            String bssid = WifiUtil.getWifiManager(context).getConnectionInfo().getBSSID();
            Log.i(LOG_TAG, String.format("execWisprLogin start : %s %s", connedSsid, bssid));

            String connSsid = connedSsid;

            // A new pool is created for each call and shut down below, so each login gets its own
            // executor.
            final ExecutorService executorService = Executors.newCachedThreadPool();

            taskFuture = executorService.submit(() -> {

                try {

                    final WISPrLoginClient loginClient = new WISPrLoginClient(context, connSsid);

                    int cntTimes = 0;
                    // Tries up to R.integer.wifi_auth_try_count times, reread from resources on
                    // each check; login gets the zero-based attempt number. A false result or an
                    // exception counts as one failure: with a count of 3, attempts 0, 1 and 2 run
                    // before giving up.
                    while (cntTimes < ResourceUtil.getInteger(R.integer.wifi_auth_try_count)) {
                        Log.d(LOG_TAG, "retryCount:" + cntTimes);
                        try {

                            boolean result = loginClient.login(cntTimes);
                            if (result) {

                                // On success the network is reported as having connectivity, so
                                // the system re-evaluates it, and the SSID is saved in MyStatus as
                                // connected.
                                ConnectivityManager cm = (ConnectivityManager) TotalTrafficService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                                //WiFi認証のマーク
                                cm.reportNetworkConnectivity(mNetwork, true);

                                Log.i(LOG_TAG, "execWisprLogin OK");

                                // 接続完了時のSSIDを設定
                                MyStatus.getInstance().setConnedSsid(connSsid);

                            } else {

                                Log.i(LOG_TAG, "execWisprLogin NG " + cntTimes);
                                cntTimes++;
                                continue;
                            }

                        } catch (Exception e) {
                            Log.w(LOG_TAG, "execWisprLogin", e);
                            cntTimes++;
                            continue;
                        }

                        // The push call and stamp follow only a successful login; the return then
                        // skips the failure record below.
                        callPushApi(bssid, connSsid);
                        StampManager.getInstance().addStamp(connedSsid);

                        return;
                    }

                    // Reached only after every attempt fails. The BSSID's last three characters
                    // are dropped before storing, e.g. aa:bb:cc:dd:ee:ff becomes aa:bb:cc:dd:ee.
                    if (bssid != null) {
                        UnstableNetworkInfoBean.getInstance().addNetworkInfo(connedSsid,  bssid.substring(0, bssid.length() - 3), new Date());
                    }
                    Log.d(LOG_TAG, "不安定なネットワーク情報を保持" + UnstableNetworkInfoBean.getInstance().toString());

                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            });

            try {
                // shutdown lets the task finish, and awaitTermination blocks this callback thread
                // for at most 15 seconds; past that, shutdownNow interrupts the worker. The future
                // is cancelled afterwards either way, which does nothing to a finished task.
                executorService.shutdown();
                if (!executorService.awaitTermination(15L, TimeUnit.SECONDS)) { //15秒でタイムアウト
                    Log.d(LOG_TAG, "loginWisprTask タイムアウトしたためスレッドシャットダウン");
                    executorService.shutdownNow();
                }
                taskFuture.cancel(true);
                Log.i(LOG_TAG, "execWisprLogin TaskEnd");
            } catch (InterruptedException e) {
                // If this thread is interrupted while waiting, the worker is interrupted too and
                // the future cancelled.
                executorService.shutdownNow();

                taskFuture.cancel(true);

                e.printStackTrace();
                Log.e(LOG_TAG, "loginWisprTask", e);
            }
        }

        /**
         * Web API認証ログイン
         *
         * @param ctx context
         */
        private void execWebApiLogin(Context ctx, String ssid) {

            // BSSID is read up front as in the WISPr path, but here the connected SSID is saved in
            // MyStatus before the login result is known.
            String bssid = WifiUtil.getWifiManager(ctx).getConnectionInfo().getBSSID();
            Log.d(LOG_TAG, String.format("execWebAPILogin start : %s %s", ssid, bssid));

            // 接続完了時のSSIDを設定
            MyStatus.getInstance().setConnedSsid(ssid);
            // 別スレッドで実行する
            ExecutorService executorService = Executors.newCachedThreadPool();

            executorService.submit(() -> {


                try {

                    WebAPILoginClient webAPILoginClient;

                    try {
                        // If the client cannot be built, the task ends with no attempt and no
                        // unstable-network record.
                        webAPILoginClient = new WebAPILoginClient(ctx, ssid);
                    } catch (Exception e) {
                        Log.e(LOG_TAG, e.getMessage(), e);
                        return;
                    }

                    int cntTimes = 0;
                    // Same retry bound as WISPr, but each false login result records the network
                    // as unstable, so three false results call addNetworkInfo three times; an
                    // exception counts as an attempt but adds no record.
                    while (cntTimes < ResourceUtil.getInteger(R.integer.wifi_auth_try_count)) {

                        try {

                            Log.i(LOG_TAG, "execWebAPILogin start");
                            boolean loginWebApi = webAPILoginClient.login();

                            if (!loginWebApi) {

                                if (bssid != null) {
                                    UnstableNetworkInfoBean.getInstance().addNetworkInfo(ssid, bssid.substring(0, bssid.length() - 3), new Date());
                                    Log.d(LOG_TAG, "不安定なネットワーク情報を保持" + UnstableNetworkInfoBean.getInstance().toString());
                                }

                                Log.d(LOG_TAG, "execWebAPILogin end WebAPI認証要件を満たしていない場合");
                                cntTimes++;
                                continue;
                            }

                            // The same connectivity report as the WISPr path, on the network from
                            // the latest onAvailable.
                            ConnectivityManager cm = (ConnectivityManager) TotalTrafficService.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                            //WiFi認証のマーク
                            cm.reportNetworkConnectivity(mNetwork, true);


                            // 無料Wi-Fiリストに含まれるSSIDか確認
                            boolean isFreeWifi = false;
                            try {
                                // Compares the trimmed SSID with each entry's ssidName; if reading
                                // the list fails, that is logged and the SSID counts as not free.
                                for (UpdateVo.WifiAuthInfo.Ssid freeWifi : WifiUtil.getWifiAuthInfo()) {
                                    if (freeWifi.ssidName.equals(WifiUtil.trimQuote(ssid))) {
                                        isFreeWifi = true;
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                Log.w(LOG_TAG, "execWebAPILogin Free Wi-Fi List get Failed", e);
                            }

                            if (isFreeWifi) {

                                Gson gson = new Gson();
                                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
                                SharedPreferences.Editor editor = sharedPref.edit();
                                // FREE_WIFI_HISTORY holds a Gson JSON array of NotificationBean.
                                // An empty value parses to null and an unreadable one is caught,
                                // and in both cases the list starts empty.
                                String notifyHistory = sharedPref.getString("FREE_WIFI_HISTORY", "");
                                ArrayList<NotificationBean> notifyList = null;
                                try {
                                    notifyList = gson.fromJson(notifyHistory, new TypeToken<List<NotificationBean>>() {
                                    }.getType());
                                } catch (Exception e1) {
                                    Log.w(LOG_TAG, "execWebAPILogin Free Wi-Fi History pref get error", e1);
                                }

                                if (notifyList == null) {
                                    notifyList = new ArrayList<>();
                                }

                                boolean alreadyRegistered = false;
                                // Entries match by title equal to the trimmed SSID; the first
                                // match gets its time refreshed in yyyy/MM/dd HH:mm:ss form and
                                // its URLs updated, then the loop stops.
                                for (NotificationBean notifyBean : notifyList) {

                                    if (notifyBean.getTitle().equals(WifiUtil.trimQuote(ssid))) {

                                        alreadyRegistered = true;
                                        SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        notifyBean.setTime(df.format(Calendar.getInstance().getTime()));

                                        String lpUrl = null;
                                        // lpUrl is keyed by the literal strings "null" and "ja". A
                                        // non-blank "ja" value overrides the default, so it is the
                                        // URL pushed. A local push is sent only for an already
                                        // registered SSID with at least one non-blank URL.
                                        if (StringUtil.isNotBlank(webAPILoginClient.lpUrl.get("null"))) {
                                            lpUrl = webAPILoginClient.lpUrl.get("null");
                                            notifyBean.setDefaultLpUrl(lpUrl);
                                        }

                                        if (StringUtil.isNotBlank(webAPILoginClient.lpUrl.get("ja"))) {
                                            lpUrl = webAPILoginClient.lpUrl.get("ja");
                                            notifyBean.setJaLpUrl(lpUrl);
                                        }

                                        if (lpUrl != null) {
                                            NotificationUtil.sendLocalPush(ssid, lpUrl, R.integer.local_push_wicert);
                                        }
                                        break;
                                    }
                                }

                                // A new SSID gets id list size plus one, e.g. id 4 after three
                                // entries. It is marked unread and stores both URLs as returned,
                                // blank or null included; no local push is sent for it.
                                if (!alreadyRegistered) {
                                    NotificationBean notifyBean = new NotificationBean();
                                    notifyBean.setReadedFlg(false);
                                    notifyBean.setTitle(WifiUtil.trimQuote(ssid));
                                    notifyBean.setId(notifyList.size() + 1);
                                    String lpUrlJa = webAPILoginClient.lpUrl.get("ja");
                                    notifyBean.setJaLpUrl(lpUrlJa);
                                    String lpUrlDefault = webAPILoginClient.lpUrl.get("null");
                                    notifyBean.setDefaultLpUrl(lpUrlDefault);
                                    SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                    notifyBean.setTime(df.format(Calendar.getInstance().getTime()));
                                    notifyList.add(notifyBean);
                                }

                                // The whole list is serialized back and written asynchronously
                                // with apply.
                                notifyHistory = gson.toJson(notifyList);
                                editor.putString("FREE_WIFI_HISTORY", notifyHistory).apply();
                            }

                            Log.d(LOG_TAG, "execWebAPILogin OK");
                            // The first successful login ends the task and the retries.
                            return;

                        } catch (Exception e) {
                            Log.e(LOG_TAG, e.getMessage(), e);
                            cntTimes++;
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, e.getMessage(), e);
                }
            });

            try {
                executorService.shutdown();
                // Same 15-second bound as WISPr, but no Future is kept, so only shutdownNow can
                // interrupt a slow login.
                if (!executorService.awaitTermination(15L, TimeUnit.SECONDS)) { //15秒でタイムアウト
                    Log.d(LOG_TAG, "タイムアウトしたためスレッドシャットダウン");
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                e.printStackTrace();
                Log.e(LOG_TAG, "loginWebTask", e);
            }
        }

        /**
         * 認証処理
         *
         * @param context   Context
         * @param ssid      Wi-Fi
         * @param network   Network
         * @param mWifiManager mWifiManager
         */
        private void authProcess(Context context, String ssid, Network network, WifiManager mWifiManager) {

            // Branches are checked in order WISPr, EAP, Web API, others, and an SSID matching
            // several takes the first. The process stays bound to the network only for the
            // synchronous login call and is unbound after it returns.
            SharedPreferences sharedPartnerSpot = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());

            if (WifiUtil.isWifiAuthWISPr(ssid)) {

                // When the account status does not allow this SSID, no login is tried: the
                // others-success event is tracked and the SSID saved as connected.
                boolean wisprEnable = isCanLogin(ssid, sharedPartnerSpot);

                if (wisprEnable) {
                    Log.d(LOG_TAG, "doProcess WISPr start");
                    Log.d(LOG_TAG, "getProcessDefaultNetwork before: " + ConnectivityManager.getProcessDefaultNetwork());
                    this.bindToNetwork(network);
                    Log.d(LOG_TAG, "getProcessDefaultNetwork after: " + ConnectivityManager.getProcessDefaultNetwork());
                    this.execWisprLogin(context, ssid);
                    this.unBindToNetwork();
                    Log.d(LOG_TAG, "getProcessDefaultNetwork unBind: " + ConnectivityManager.getProcessDefaultNetwork());
                    Log.d(LOG_TAG, "doProcess WISPr end");
                } else {
                    ReproHelper.shared().track(REvent.Main.WIFI_CONNECT_OTHERS_SUCCESS);
                    MyStatus.getInstance().setConnedSsid(ssid);
                    return;
                }
            } else if (WifiUtil.isEap(ssid)) {
                Log.d(LOG_TAG, "eap start");
                // EAP networks need no captive login; only the VPN is logged out here.
                VPNManager.getInstance().logoutVpn();
            } else if (WifiUtil.isWifiAuthWebApi(ssid)) {

                Log.d(LOG_TAG, "doProcess WebApi start");
                Log.d(LOG_TAG, "getProcessDefaultNetwork before: " + ConnectivityManager.getProcessDefaultNetwork());
                this.bindToNetwork(network);
                Log.d(LOG_TAG, "getProcessDefaultNetwork after: " + ConnectivityManager.getProcessDefaultNetwork());
                this.execWebApiLogin(context, ssid);
                this.unBindToNetwork();
                Log.d(LOG_TAG, "getProcessDefaultNetwork unBind: " + ConnectivityManager.getProcessDefaultNetwork());
                Log.d(LOG_TAG, "doProcess WebApi end");
            } else {
                // An SSID of no known type is treated as connected without a login.
                ReproHelper.shared().track(REvent.Main.WIFI_CONNECT_OTHERS_SUCCESS);
                MyStatus.getInstance().setConnedSsid(ssid);
            }
        }

        /**
         * コールバック処理
         *
         * @param context Context
         * @param network Network
         */
        private void doProcess(Context context, Network network) {

            Log.d(LOG_TAG, "doProcess start");
            try {

                final WifiManager mWifiManager = WifiUtil.getWifiManager(context);
                // SSID comes from WifiManager with quotes trimmed and decides the branch in
                // authProcess.
                String ssid = WifiUtil.trimQuote(mWifiManager.getConnectionInfo().getSSID());
                Log.d(LOG_TAG, "doProcess ssid: " + ssid);

                authProcess(context, ssid, network, mWifiManager);

            } catch (Throwable e) {
                Log.e(LOG_TAG, "doProcess タスクの実行で例外が発生しました。", e);
                // Any Throwable, errors included, clears the connected SSID to an empty string.
                MyStatus.getInstance().setConnedSsid("");
            }
        }

        /**
         * アカウントステータス
         *
         * @param network network
         */
        private void callGetAccountInfoApi(Network network) {

            // Requests the status and ticket fields over this network; success parses the response
            // and saves the account status, while failure only logs.
            ArrayList<String> acStatusList = new ArrayList<>();
            acStatusList.add("status");
            acStatusList.add("ticket");

            AccountStatusDto dto = new AccountStatusDto(acStatusList);
            ApiAccessorImpl.getInstance().callGetAccountInfoApi(dto, network, new MainThreadCallback() {
                @Override
                public void onSuccess(final JSONObject response) {

                    // ステータス解析
                    ClientStatusVo statusVo = new ClientStatusVo(response);
                    // 設定に保存
                    statusVo.saveAccountStatus();
                    Log.d(LOG_TAG, "status : " + statusVo.getAccount_status());
                }

                @Override
                public void onFail(final Exception exception) {
                    Log.w(LOG_TAG, String.format("callGetAccountInfoApi error: %s", exception.toString()));
                }
            });
        }

        /**
         * スポットアカウントステータス
         *
         * @param bssid bssid
         * @param ssid  ssid
         */
        private void callPushApi(String bssid, String ssid) {

            // The ad push is keyed by BSSID with a WIFI trigger. Only a successful SC2 event
            // reporting push true avoids a local spot push; a non-200 status, a false push flag,
            // an event failure and an API failure all send one.
            AdPushDto dto = new AdPushDto(AdPushDto.TriggerType.WIFI);
            dto.setTriggerKey(bssid);
            dto.setSsid(ssid);
            ApiAccessorImpl.getInstance().callAdPushApi(dto, new MainThreadCallback() {
                @Override
                public void onSuccess(final JSONObject response) {
                    Log.d(LOG_TAG, "callPushApi success.");

                    AdPushVo vo = new AdPushVo(response);
                    // Status code is compared as the string "200"; a null code would throw here.
                    if (!vo.getStatusCode().equals("200")) {
                        NotificationUtil.sendLocalPush(ssid, null, R.integer.local_push_spot);
                    } else {
                        SC2EventHelper event = SC2EventHelper.getInstance();
                        // The event carries the SSID, the BSSID, this request's session id and the
                        // AP MAC list from the response.
                        event.sendCustomEvent(SC2Event.CampaingEvent.WIFI
                                , SC2Event.CampaingEvent.WIFI.getWiFiParams(ssid, bssid, dto.getSessionId(), vo.getApMacList())
                                , new SC2EventHelper.SC2EventCallback() {
                                    @Override
                                    public void onSuccess(Boolean push) {
                                        if (!push) {
                                            NotificationUtil.sendLocalPush(ssid, null, R.integer.local_push_spot);
                                        }
                                    }

                                    @Override
                                    public void onFailed(String message) {
                                        NotificationUtil.sendLocalPush(ssid, null, R.integer.local_push_spot);
                                    }
                                });
                    }
                    Log.d(LOG_TAG, "callPushApi success.");
                }

                @Override
                public void onFail(final Exception exception) {
                    Log.w(LOG_TAG, String.format("callPushApi error: %s", exception.toString()));
                    NotificationUtil.sendLocalPush(ssid, null, R.integer.local_push_spot);
                }
            });
        }
    }

    /**
     * VPN接続監視コールバック
     */
    private class VPNCallback extends ConnectivityManager.NetworkCallback {

        private final String LOG_TAG = VPNCallback.class.getSimpleName();

        /**
         * Set once the VPN network is validated while VPNManager reports connected; reset in
         * onAvailable and gating the TMS hand-off in onLinkPropertiesChanged.
         */
        private boolean isValidated = false;

        /**
         * VPN接続監視コールバック
         *
         * @param network network
         */
        @Override
        public void onAvailable(Network network) {
            // A new VPN network clears the flag so validation is checked again.
            super.onAvailable(network);

            // 1回のみ処理するようにフラグをリセット
            isValidated = false;
        }

        /**
         * @param network      network
         * @param capabilities networkCapabilities
         */
        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            try {
                if (MyStatus.getInstance().isNotLoggedIn()) {
                    return;
                }

                // Both conditions must hold in one callback to set the flag; once set, later
                // capability changes are not even logged.
                if (!isValidated) {

                    if (capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                        if (VPNManager.getInstance().isVpnConnected()){
                            // 接続検証完了
                            isValidated = true;
                        }

                    }
                    Log.i(LOG_TAG, "NetworkCapabilities: " + capabilities + ", network: " + network);
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, e);
            }

        }

        @Override
        public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
            super.onLinkPropertiesChanged(network, linkProperties);
            Log.i(LOG_TAG, "onLinkPropertiesChanged: " + linkProperties.toString());
            if (isValidated) {
                try {
                    // Takes the first link address of the VPN network as a host string for
                    // TMSManager; an empty address list throws and is logged like any TMS error.
                    // Changes before validation are ignored.
                    String ipString = linkProperties.getLinkAddresses().get(0).getAddress().getHostAddress();
                    TMSManager.getInstance().connectTms(ipString);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "TMS圧縮連携エラー: " + e.getLocalizedMessage());
                }
            }
        }

        /**
         * @param network network
         */
        @Override
        public void onLost(Network network) {
            super.onLost(network);
            // Loss only logs; isValidated keeps its value until the next onAvailable.
            Log.i(LOG_TAG, "onLost: , network: " + network.toString());
        }
    }
}
