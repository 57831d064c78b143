/*
 * Drives a VPN SDK through one shared instance: starting it, asking for user consent, connecting,
 * disconnecting and shutting down. init(Context, boolean) moves initStatus from NotYet through Now
 * to Already and registers a callback that routes each SDK status to prepareCallback,
 * connectCallback or disConnectCallback. loginVpn, logoutVpn and finishVpn lead to
 * sendConnectRequest, disConnectVPN and finish. sendConnectRequest picks connect or disconnect
 * from network type, consent and SSID security, and a probe API success then calls connectVPN.
 * State is held in the Status fields, the cached SDK status, default SharedPreferences keys and
 * MyStatus.
 */
package jp.ne.wi2.psa.service.vpn;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

import jp.co.galsalia.nv_vpn.SDK_ERROR_CODE;
import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;
import jp.co.galsalia.nv_vpn_sdk.VPNService;
import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.AccountUtil;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.NetworkUtil;
import jp.ne.wi2.psa.common.util.NotificationUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.SettingDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.DeviceInfoListVo;

import org.json.JSONObject;

/**
 * GalsaLiaSDKを操作するクラス.
 */
public class VPNManager {

    /** ログ表示用TAG */
    private static final String LOG_TAG = "VPNManager";

    /** 自分自身のインスタンス */
    private static VPNManager instance = new VPNManager();

    /** current activity context */
    private Context context = PSAApp.getContext();

    /** noninstantiable constructor */
    private VPNManager() {
    }

    /** SharedPreferences */
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getInstance());

    /** VPN不許諾ダイアログ */
    private AlertDialog vpnDisagreeDialog;

    /**
     * VPN不許諾ダイアログを閉じる
     */
    public void closeAlertDialog() {
        // Only a dialog still on screen is dismissed and dropped. A dialog already closed by its
        // OK button keeps its reference, but prepareCallback tests isShowing as well as null, so a
        // new refusal dialog can still appear.
        if (vpnDisagreeDialog != null && vpnDisagreeDialog.isShowing()) {
            vpnDisagreeDialog.dismiss();
            vpnDisagreeDialog = null;
        }
    }

    /**
     * VPN_SDKとの接続状態.
     */
    public enum Status {
        /**
         * Progress marker shared by initStatus, connectStatus and disConnectStatus: NotYet is idle
         * or reset, Now is a request in flight, Already is completed.
         */
        NotYet, Now, Already
    }

    /**
     * VPNステータス変更通知の受信.
     */
    public interface VPNManagerListener {
        /**
         * @param flg 接続状態 true:接続中 / false:未接続
         */
        void changedVpnConnect(boolean flg);

        /**
         * @param isforcedVPN true:VPN強制チェック済 / false:未チェック
         */
        void changeVpnMyStatus(boolean isforcedVPN);

        /**
         * Receives the consent result. prepareCallback passes the stored VPN_DIALOG_AGREE flag,
         * and the refusal dialog's OK button passes false. Both are posted on a Handler 5 ms
         * later.
         */
        void closeVpnDialog(boolean flg);
    }

    /**
     * GalsaLiaSDK インスタンス.
     * @return GalsaLiaSDK インスタンス
     */
    public static VPNManager getInstance() {
        // The instance is created when the class loads, and the constructor is private, so every
        // caller shares the same status fields and context.
        return instance;
    }

    /**
     * VPNサービス開始.
     * @param connect true:接続要求あり / false:接続要求なし
     */
    public void init(Context context, boolean connect) {
        // The context is replaced even when setup is skipped below, so listener notifications and
        // later SDK calls use the most recent caller.
        this.context = context;
        Log.d(LOG_TAG, "init");
        // Fast unlocked check. The same test is repeated inside the lock so that two threads
        // cannot both start the SDK.
        if (initStatus != Status.NotYet) {
            Log.d(LOG_TAG, "initStatus ");
            return;
        }
        synchronized(this) {
            if (initStatus != Status.NotYet) {
                Log.d(LOG_TAG, "initStatus ");
                return;
            }
            // If init() throws, initStatus stays at Now. Every later call then returns at the
            // NotYet checks above, until finish resets it.
            initStatus = Status.Now;
            try {
                init();
                // Must be Already before registerCallback, which registers nothing otherwise. It
                // also keeps getConnectStatus from trying to initialise again.
                initStatus = Status.Already;
                vpnConnectStatus = getConnectStatus();
                registerCallback();
                resumeCallback();
                Log.d(LOG_TAG, "init already ");
                if(connect) {
                    // The connect attempt runs only once the SDK has been set up and the callback
                    // registered, so its notifications reach this manager.
                    sendConnectRequest();
                }
            } catch (Exception e) {
                Log.e(LOG_TAG, "init exception: " +  e.getMessage());
            }
        }
    }

    /**
     * VPNサービス停止.
     */
    private void finish() {
        // The callback is removed before disconnecting, and the listener is told false directly at
        // the end instead of through disConnectCallback.
        Log.d(LOG_TAG, "NV_VPNService.finish 実行");
        try {
            unregisterCallback();
            disConnectVPN();
            VPNService.finish(PSAApp.getInstance());
            setInitStatus(Status.NotYet);
            setConnectStatus(Status.NotYet);
            // initStatus is NotYet at this point, so getConnectStatus calls init(context, false).
            // That sets the SDK up again and registers the callback again right after shutdown.
            vpnConnectStatus = getConnectStatus();
            if(context instanceof VPNManagerListener) {
                ((VPNManagerListener) context).changedVpnConnect(false);
            }
            // Blocks the calling thread for 200 ms. When called through finishVpn, the manager
            // lock is held during the wait.
            Thread.sleep(200);
        } catch (Exception e) {
            Log.d(LOG_TAG, "Logout exception", e);
        }
    }

    /******************** VPNサービス ********************/

    /** VPNサービス初期化状態. */
    private Status initStatus = Status.NotYet;

    /** VPN接続状態. */
    private Status connectStatus = Status.NotYet;

    /** VPN切断状態. */
    private Status disConnectStatus = Status.NotYet;

    /** VPN接続状態(コールバック) */
    private SDK_STATUS_CODE vpnConnectStatus = SDK_STATUS_CODE.DISCONNECTED;

    /** VPN用前処理結果(コールバック) */
    private SDK_STATUS_CODE vpnPrepareStatus = SDK_STATUS_CODE.PREPARED;

    /** VPNのイベント再起動 */
    public boolean needRebootFlg = false;

    /** VPNユーザ名. */
    private String vpnUserName = "";

    /** VPNサービスのパラメータを取得. */
    private VPNService.ConnectVPN_Params connectParams;

    /**
     * VPNサービス初期化.
     */
    public void init() {
        // Only starts the SDK with the application instance and never touches initStatus, so a
        // direct call skips the NotYet/Now/Already bookkeeping.
        Log.d(LOG_TAG, "NV_VPNService.init 実行");
        // GalsaLiaSDKをセットアップ
        VPNService.init(PSAApp.getInstance());
    }

    /**
     * VPN接続状態取得.
     */
    public SDK_STATUS_CODE getConnectStatus() {
        // Starts the service lazily. If the SDK throws, the previously cached status is returned,
        // which is DISCONNECTED at first.
        if(getInitStatus() != Status.Already) {
            init(context, false);
        }
        try {
            Log.d(LOG_TAG, "NV_VPNService.getStatus 実行");
            // Also refreshes the cached vpnConnectStatus that isVpnConnected and
            // isVpnConnectingOrConnected read.
            vpnConnectStatus = VPNService.getStatus();
            Log.d(LOG_TAG, "NV_VPNService.getStatus = " + vpnConnectStatus.toString());
        } catch (Exception e) {
            Log.d(LOG_TAG, "getStatus exception: " + e.getMessage());
        }
        return vpnConnectStatus;
    }

    /**
     * VPNサービス使用準備済みか確認.
     */
    public Boolean isPrepared(Context context) {
        this.context = context;
        if(getInitStatus() != Status.Already) {
            init(this.context, false);
        }
        try {
            Log.d(LOG_TAG, "NV_VPNService.isPrepared 実行");
            // Any SDK exception is reported as not prepared, so callers get false rather than an
            // error.
            return VPNService.isPrepared(context);
        } catch (Exception e) {
            Log.d(LOG_TAG, "getStatus exception: " + e.getMessage());
            return false;
        }
    }

    /**
     * 通知コールバック処理
     */
    VPNService.Callback callback = new VPNService.Callback() {

        /**
         * VPN用SDKイベント通知
         * @param errorCode エラーコード
         * @param statusCode ステータスコード
         */
        @Override
        public void callback(SDK_ERROR_CODE errorCode, SDK_STATUS_CODE statusCode) {
            Log.d(LOG_TAG, String.format("NV_VPNService.callback errorCode: %s statusCode: %s", errorCode, statusCode));
            // Locks the anonymous callback object, not the manager. SDK notifications are
            // serialised among themselves but can interleave with loginVpn, logoutVpn or
            // finishVpn.
            synchronized(this) {
                // Status codes outside the three groups are ignored.
                switch (statusCode) {
                    case PREPARE:
                    case PREPARED:
                    case PREPARE_OK:
                    case PREPARE_CANCEL:
                    case REVOKED:
                        prepareCallback(errorCode, statusCode);
                        break;
                    case CONNECTING:
                    case CONNECTED:
                        connectCallback(errorCode, statusCode);
                        break;
                    case DISCONNECTING:
                    case DISCONNECTED:
                        disConnectCallback(errorCode, statusCode);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * VPN用SDK通知コールバック設定（登録）.
     */
    private void registerCallback() {
        // Before setup completes nothing is registered. init(Context, boolean) sets Already just
        // before calling this.
        if(getInitStatus() != Status.Already) {
            return;
        }
        Log.d(LOG_TAG, "NV_VPNService.registerCallback 実行");
        VPNService.registerCallback(context, callback);
    }

    /**
     * VPN用SDK通知コールバック解除（削除）.
     */
    private void unregisterCallback() {
        Log.d(LOG_TAG, "NV_VPNService.unregisterCallback 実行");
        // Uses whatever context is current. isPrepared, prepareVPN and init may have replaced it
        // since registration.
        VPNService.unregisterCallback(context);
    }

    /**
     * VPN用SDK通知コールバック再開.
     */
    private void resumeCallback() {
        Log.d(LOG_TAG, "NV_VPNService.resumeCallback 実行");
        VPNService.resumeCallback(context);
    }

    /**
     * VPNサービス使用準備.
     */
    public void prepareVPN(Context context) {
        this.context = context;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit();
        // VPN_DIALOG_AGREE is refreshed from the SDK before the early return below, so it follows
        // the real consent state even while the consent dialog is open.
        Boolean isPrepared = isPrepared(this.context);
        editor.putBoolean("VPN_DIALOG_AGREE", isPrepared).apply();
        // vpnPrepareStatus holds the last prepare-group code stored by prepareCallback and starts
        // at PREPARED, so this check passes until the SDK reports PREPARE.
        if (vpnPrepareStatus == SDK_STATUS_CODE.PREPARE){
            // VPN許諾ダイアログ表示中は処理なし
            return;
        }
        if(initStatus != Status.Already) {
            init(this.context, false);
        }
        try {
            Log.d(LOG_TAG, "NV_VPNService.prepareVPN 実行 isPrepared: " + isPrepared);
            VPNService.prepareVPN(this.context);
        } catch (Exception e) {
            Log.e(LOG_TAG, "prepareVPN exception", e);
        }
    }

    /**
     * VPNパラメータ更新.
     */
    private void updateVPNParams() {
        // Credentials are re-read on every call, so changes in preferences reach the next connect.
        final String password = pref.getString("WIFI_PASSWORD", "");
        String username = vpnUserName;
        // The composite name from createUserName wins. Otherwise the stored network ID is used as
        // is. Example: WIFI_USERNAME a@b with device number 7 gives a@7@b, sent as both user and
        // local.
        if (vpnUserName.isEmpty()) {
            username = pref.getString("WIFI_USERNAME", "");
        }
        Log.d(LOG_TAG, "VPN user name. connectParams.user = " + username);

        connectParams = new VPNService.ConnectVPN_Params();
        connectParams.user = username;
        connectParams.pass = password;
        // Server and remote identity both come from the same string resource.
        connectParams.server = ResourceUtil.getString(R.string.vpn_param_server);
        connectParams.p_dns_server = "";
        connectParams.s_dns_server = "";
        connectParams.secret = ResourceUtil.getString(R.string.vpn_param_secret);
        connectParams.local = username;
        connectParams.remote = ResourceUtil.getString(R.string.vpn_param_server);
        connectParams.lifetimeMinutes = ResourceUtil.getInteger(R.integer.vpn_param_lifetime_minutes);
        connectParams.deadPeerDetectionRate = ResourceUtil.getInteger(R.integer.vpn_param_dead_peer_detection_rate);
        connectParams.disconnectOnScreenOff = -1;
        connectParams.notification_id = R.integer.local_push_foreground;
        // The foreground notification is built from the application context each time the
        // parameters are rebuilt.
        connectParams.notification = NotificationUtil.getNotification(PSAApp.getContext());
    }

    /**
     * VPNサービス接続.
     */
    private boolean connectVPN() {
        // The status is read before the init check. getConnectStatus already initialises when
        // needed, so both paths end with the SDK set up.
        SDK_STATUS_CODE status = this.getConnectStatus();
        if(this.getInitStatus() != Status.Already) {
            init(context, false);
        }
        // Already connected counts as success without calling the SDK again.
        if(status == SDK_STATUS_CODE.CONNECTED) {
            Log.d(LOG_TAG, "VPN接続済");
            setConnectStatus(Status.Already);
            return true;
        }
        if(status == SDK_STATUS_CODE.CONNECTING) {
            Handler handler = new Handler(getLooper());
            Runnable task = () -> {
                Log.d(LOG_TAG, "VPN接続中");
                if (connectStatus == Status.Now) {
                    setConnectStatus(Status.NotYet);
                }
            };
            // While the SDK is still connecting, returns false. After 5 s it resets connectStatus
            // from Now to NotYet, so a request that never finishes does not stay marked as in
            // progress.
            handler.postDelayed(task, 5000);
            return false;
        }
        if(status == SDK_STATUS_CODE.DISCONNECTED || status == SDK_STATUS_CODE.DISCONNECTING) {
            final String username = pref.getString("WIFI_USERNAME","");
            final String password = pref.getString("WIFI_PASSWORD","");
            // Both credentials must be non-blank. If either is blank, an error is logged and the
            // method falls through to return false.
            if (!StringUtil.isBlank(username) && !StringUtil.isBlank(password)) {
                try{
                    Log.d(LOG_TAG, "NV_VPNService.connectVPN 実行 " + status );
                    updateVPNParams();
                    VPNService.connectVPN(this.context, connectParams);
                    // connectStatus becomes Now only after the SDK accepted the request without
                    // throwing. The parameters are rebuilt first, so a user name created since the
                    // last attempt is used.
                    setConnectStatus(Status.Now);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "connectVPN exception", e);
                    return false;
                }
                return true;
            } else {
                Log.e(LOG_TAG, "Error VPN NetworkID/PW isNull");

            }
        } else {
            // Prepare or revoke codes land here. The request is skipped and false is returned.
            Log.d(LOG_TAG, "NV_VPNService.connectVPN 実行対象外 " + status);
            Log.d(LOG_TAG, "Status Not match L" + connectStatus.toString() + " / S" + disConnectStatus.toString());
        }
        return false;
    }

    /**
     * VPNサービス切断.
     */
    private void disConnectVPN() {
        SDK_STATUS_CODE status = this.getConnectStatus();
        if(initStatus != Status.Already) {
            this.init(context, false);
        }
        // Already disconnected: both flags are set as if a disconnect had just finished.
        if(status == SDK_STATUS_CODE.DISCONNECTED) {
            Log.d(LOG_TAG, "VPN切断済");
            setConnectStatus(Status.NotYet);
            setDisConnectStatus(Status.Already);
            return;
        }
        if(status == SDK_STATUS_CODE.DISCONNECTING) {
            Handler handler = new Handler(getLooper());
            Runnable task = () -> {
                Log.d(LOG_TAG, "VPN切断中");
                if (disConnectStatus == Status.Now) {
                    setDisConnectStatus(Status.NotYet);
                }
            };
            // 5 s later, disConnectStatus is reset from Now to NotYet unless a callback has
            // changed it.
            handler.postDelayed(task, 5000);
            return;
        }
        if(status == SDK_STATUS_CODE.CONNECTED || status == SDK_STATUS_CODE.CONNECTING) {
            try {
                Log.d(LOG_TAG, "NV_VPNService.disConnectVPN 実行 " + status);
                VPNService.disconnectVPN(this.context);
                // Now is set only after the SDK call returns. disConnectCallback later sets NotYet
                // on DISCONNECTING and Already on DISCONNECTED.
                setDisConnectStatus(Status.Now);
            } catch (Exception e) {
                Log.e(LOG_TAG, "disConnectVPN exception", e);
            }
        } else {
            Log.d(LOG_TAG, "NV_VPNService.disConnectVPN 実行対象外 " + status);
            // Any other status, such as a prepare code, only clears connectStatus.
            setConnectStatus(Status.NotYet);
        }
    }

    /**
     * VPN用前処理コールバック.
     * VPN前処理結果の受取
     *
     * @param errorCode エラーコード
     * @param statusCode ステータスコード
     */
    private void prepareCallback(SDK_ERROR_CODE errorCode, SDK_STATUS_CODE statusCode) {
        Log.d(LOG_TAG, String.format("prepareCallback errorCode: %s statusCode: %s", errorCode, statusCode));
        // Every prepare-group code is stored, even those rejected below. prepareVPN reads this
        // value for its PREPARE check.
        vpnPrepareStatus = statusCode;
        boolean closeDialogFlag = false;
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = pref.edit();
        // Only PREPARE_OK without error and PREPARE_CANCEL with the cancel error change anything.
        // Every other combination returns before the listener or the settings API is involved.
        switch (statusCode) {
            case PREPARE_OK:
                if(errorCode != SDK_ERROR_CODE.CONNECT_ERROR_NONE) {
                    return;
                }
                // Agreeing turns automatic encryption on and forced VPN off. commit writes the
                // values before the listener task below reads them.
                ReproHelper.shared().track(REvent.Main.VPN_CONSENT_OK);
                closeAlertDialog();
                editor.putBoolean("VPN_DIALOG_AGREE", true);
                editor.putBoolean("SETTING_AUTO_ENCRYPTION", true);
                editor.putBoolean("SETTING_FORCE_VPN", false);
                editor.commit();
                break;
            case PREPARE_CANCEL:
                if(errorCode != SDK_ERROR_CODE.CONNECT_ERROR_CANCEL_PREPARE) {
                    return;
                }
                // A refusal dialog already on screen is not shown twice, but the refusal is still
                // tracked and the flags still reset.
                boolean isAlertDisplay = (vpnDisagreeDialog != null && vpnDisagreeDialog.isShowing());
                ReproHelper.shared().track(REvent.Main.VPN_CONSENT_NG);
                if (!isAlertDisplay) {
                    Handler handler = new Handler(getLooper());
                    Runnable task = () -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle(R.string.vpn_disagree_dialog_title);
                        builder.setMessage(R.string.vpn_disagree_dialog_message);
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                if(context instanceof VPNManagerListener) {
                                    Handler closeHandler = new Handler(getLooper());
                                    Runnable closeTask = () -> ((VPNManagerListener) context).closeVpnDialog(false);
                                    closeHandler.postDelayed(closeTask, 5);
                                }
                            }
                        });
                        vpnDisagreeDialog = builder.create();
                        vpnDisagreeDialog.show();
                    };
                    // The dialog is built 5 ms later on the caller's looper, or the main looper,
                    // using whichever context is current at that moment.
                    handler.postDelayed(task, 5);
                    // Suppresses the generic listener call below, because the dialog's OK button
                    // sends closeVpnDialog(false). If a refusal dialog was already showing, the
                    // generic call runs instead.
                    closeDialogFlag = true;
                }
                editor.putBoolean("VPN_DIALOG_AGREE", false);
                editor.putBoolean("SETTING_AUTO_ENCRYPTION", false);
                editor.putBoolean("SETTING_FORCE_VPN", false);
                editor.commit();
                break;
            default:
                return;
        }
        // The listener task reads VPN_DIALOG_AGREE when it runs: true after PREPARE_OK, false
        // after a cancel. In both cases callSettingApi follows, and its success calls loginVpn, so
        // consent leads straight to a connect attempt.
        if(!closeDialogFlag) {
            if(context instanceof VPNManagerListener) {
                Handler handler = new Handler(getLooper());
                Runnable task = () -> ((VPNManagerListener) context).closeVpnDialog(pref.getBoolean("VPN_DIALOG_AGREE", false));
                handler.postDelayed(task, 5);
            }
        }

        // 設定変更をSETTING APIへ通知
        callSettingApi();
    }

    /**
     * VPN接続コールバック.
     * VPN接続結果を受け取り
     *
     * @param errorCode エラーコード
     * @param statusCode ステータスコード
     */
    private void connectCallback(SDK_ERROR_CODE errorCode, SDK_STATUS_CODE statusCode) {
        Log.d(LOG_TAG, String.format("connectCallback errorCode: %s statusCode: %s", errorCode, statusCode));
        // Updated for CONNECTING too, so isVpnConnectingOrConnected is true as soon as the SDK
        // starts connecting.
        vpnConnectStatus = statusCode;

        MyStatus myStatus = MyStatus.getInstance();
        String ssid;

        switch (statusCode) {
            case CONNECTING:
                break;
            case CONNECTED:
                // The SSID is read only for CONNECTED and compared below with WifiUtil.isWi2Secure
                // and the literal "mobile".
                ssid = WifiUtil.getNowSSID();
                if(errorCode == SDK_ERROR_CODE.CONNECT_ERROR_NONE) {
                    Log.d(LOG_TAG, "VPN connect OK");

                    // VPN接続成功プッシュ通知を出す
                    boolean connectedStatus = myStatus.getVpnConnectedStatus();
                    // The local push fires only when MyStatus did not already mark the VPN as
                    // connected. The flag is cleared again in disConnectCallback.
                    if(!connectedStatus) {
                        NotificationUtil.sendLocalPush(null, null, R.integer.local_push_vpn);
                    }

                    if(context instanceof VPNManagerListener) {
                        ((VPNManagerListener) context).changedVpnConnect(true);
                    }
                }
                // Set even when errorCode reports a failure. The policy check that follows may
                // disconnect the tunnel it just reported. With consent and either a non-secure
                // SSID or forced VPN, only the SSID "mobile" is dropped. Without consent, or on a
                // secure SSID without forcing, the tunnel is always dropped.
                myStatus.setVpnConnectedStatus(true);

                // VPN未承諾、またはセキュアSSID(強制接続なし)ならVPN切断要求
                if (myStatus.isAcceptedVpn() && (!WifiUtil.isWi2Secure(ssid) || myStatus.isForceVpn())) {
                    // VPN承諾済み、且つセキュアSSIDでないか強制接続のとき
                    if ("mobile".equals(ssid)) {
                        Log.d(LOG_TAG, "VPN接続済みでLTEのVPN権限がないのでVPN切断要求");
                        sendDisConnectRequest();
                    }
                } else {
                    Log.d(LOG_TAG, "VPN接続済みでWi-FiのVPN権限未承認 or セキュアWi-FiなのでVPN切断要求 " + ssid);
                    sendDisConnectRequest();
                }
                break;
            default:
                break;
        }
    }

    /**
     * VPN切断コールバック.
     * VPN切断結果を受け取り
     *
     * @param errorCode エラーコード
     * @param statusCode ステータスコード
     */
    private void disConnectCallback(SDK_ERROR_CODE errorCode, SDK_STATUS_CODE statusCode) {
        Log.d(LOG_TAG, String.format("disConnectCallback errorCode: %s statusCode: %s", errorCode, statusCode));
        vpnConnectStatus = statusCode;
        switch (statusCode) {
            case DISCONNECTING:
                // Clears the in-flight marker set by disConnectVPN.
                setDisConnectStatus(Status.NotYet);
                break;
            case DISCONNECTED:
                // Cleared for both clean and failed disconnects, so the next CONNECTED sends the
                // push again.
                MyStatus.getInstance().setVpnConnectedStatus(false);
                if(errorCode == SDK_ERROR_CODE.CONNECT_ERROR_NONE) {
                    Log.d(LOG_TAG, "VPN disConnect OK");
                    setDisConnectStatus(Status.Already);
                    setConnectStatus(Status.NotYet);
                    if(context instanceof VPNManagerListener) {
                        ((VPNManagerListener) context).changedVpnConnect(false);
                    }
                } else {
                    // A disconnect with an error goes through setWiFiLostSetting, which logs out
                    // again and clears forced VPN if it was set.
                    setWiFiLostSetting();
                }
                break;
            default:
                break;
        }
    }

    /**
     * VPN接続要求.
     */
    private boolean sendConnectRequest() {
        //VPN未接続ならVPNを接続する。
        Log.d(LOG_TAG, String.format("VPN sendConnectRequest initStatus: %s connectStatus: %s disConnectStatus: %s",
                initStatus, connectStatus, disConnectStatus));

        // Checks run in order: internet, consent, mobile data, Wi-Fi. Every failing check after
        // the first requests a disconnect. With no internet, the VPN is left as it is.
        MyStatus myStatus = MyStatus.getInstance();

        //インターネット接続が無い場合はVPN接続処理不要
        if (!myStatus.isInternetConnected()) {
            Log.d(LOG_TAG, "Is not connect internet");
            return false;
        }

        // VPN未承諾はVPN切断要求
        if (!myStatus.isAcceptedVpn()) {
            Log.d(LOG_TAG, "VPN未承認");
            sendDisConnectRequest();
            return false;
        }

        //VPNにLTE接続の場合、LTEのVPN権限がないのでVPN切断要求
        boolean isLTE = NetworkUtil.isMobileConneted();
        // Mobile data is checked before Wi-Fi, so if both report connected, the VPN is
        // disconnected.
        if (isLTE) {
            Log.d(LOG_TAG, "LTE-VPN接続しないのでVPN切断要求");
            sendDisConnectRequest();
            return false;
        }

        //VPNにWi-Fi接続の場合、且つWi-Fi-VPNの権限ありの場合
        if (NetworkUtil.isWiFiConneted()) {
            String ssid = WifiUtil.getNowSSID();
            Log.d(LOG_TAG, "getNowSSID: " + ssid);
            // Wi-Fi VPN is allowed when encryption is enabled in MyStatus or the SSID equals one
            // fixed literal.
            if (myStatus.isEncryptWifi() || "00000JAPAN".equals(ssid)) {
                // VPNの権限ありの場合
                if (MyStatus.getInstance().isForceVpn()) {
                    // VPN接続強制チェック済みの場合、Wi-FiがセキュアWi-FiでもVPN接続要求
                    Log.d(LOG_TAG, "VPN強制接続のためVPN接続要求");
                    // true only means the probe request was issued. The SDK connect happens later
                    // in connectVPN, once the probe succeeds.
                    return callProbeApi();
                }
                switch (WifiUtil.getSSIDSecureType()) {
                    case SECURE_SSID:
                        // 接続Wi-Fiがセキュア接続の場合、VPN切断要求
                        Log.d(LOG_TAG, "セキュアWi-FiのためVPN切断要求");
                        // After disconnecting, the break falls through to return false.
                        sendDisConnectRequest();
                        break;
                    case NOT_SECURE_SSID:
                        // 非セキュアSSIDの場合、VPN接続要求
                        Log.d(LOG_TAG, "NOT_SECURE_SSIDなのでVPN接続要求");
                        return callProbeApi();
                    case UNKNOWN_SSID:
                        // 不明SSIDの場合、Wi-Fiスキャン結果で判定する
                        if(this.checkGPSPermission()) {
                            // The receiver is registered before the scan starts so the result
                            // broadcast is not missed, and it unregisters itself after one
                            // delivery. Without fine location permission, no scan runs and the VPN
                            // state is left unchanged.
                            PSAApp.getContext().registerReceiver(mScanResultsReceiver,
                                    new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION),
                                    Context.RECEIVER_NOT_EXPORTED);
                            WifiManager mWifiManager = ContextCompat.getSystemService(PSAApp.getContext(), WifiManager.class);
                            Log.d(LOG_TAG, "scan start");
                            mWifiManager.startScan();
                        }
                        // The decision for an unknown SSID is made asynchronously in
                        // mScanResultsReceiver, so the caller always gets false here.
                        return false;
                }
            } else {
                // VPNの権限なしの場合、VPN切断要求
                Log.d(LOG_TAG, "Wi-Fi-VPNの権限なしのためVPN切断要求");
                sendDisConnectRequest();
            }
        }
        // Neither mobile nor Wi-Fi is connected, or a secure SSID led to a disconnect: false.
        return false;
    }

    /**
     * VPN切断要求.
     */
    private void sendDisConnectRequest() {
        Log.d(LOG_TAG, String.format("VPN sendSuspendRequest initStatus: %s connectStatus: %s disConnectStatus: %s",
                initStatus, connectStatus, disConnectStatus));

        // Logs the three Status fields and delegates to disConnectVPN, which decides from the live
        // SDK status.
        disConnectVPN();
    }

    /**
     * 停止.
     * @param second 停止時間(ミリ秒).
     */
    private final void sleep(long second) {
        try {
            // The argument is passed to Thread.sleep as milliseconds. An interrupt is printed and
            // swallowed, and the interrupted status is not restored.
            Thread.sleep(second);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * 位置情報権限チェック通知
     * @param requestCode リクエストコード
     * @param grantResults 結果
     */
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        synchronized(this) {
            // Only request code 1 is handled. permissions and grantResults are read pairwise by
            // index.
            switch (requestCode) {
                case 1: {
                    for (int i = 0; i < permissions.length; i++) {
                        String permission = permissions[i];
                        int grantResult = grantResults[i];
                        switch (permission) {
                            case Manifest.permission.ACCESS_FINE_LOCATION: {
                                if (grantResult == PackageManager.PERMISSION_GRANTED) {
                                    Log.d(LOG_TAG, "Location Permission Granted");
                                    Log.d(LOG_TAG, "位置情報権限が承認されたのでVPN接続要求");
                                    // getInstance returns this same object and Java locks are
                                    // re-entrant, so loginVpn's synchronized block runs inside
                                    // this one without blocking.
                                    VPNManager.getInstance().loginVpn();
                                }

                                // The device info update is sent whether fine location was granted
                                // or denied.
                                this.callUpdateDeviceApi();
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }


    // VPN接続要求
    public void loginVpn() {
        synchronized(this) {
            // loginVpn, logoutVpn and finishVpn all lock the manager, so connect, disconnect and
            // shutdown sequences started through them never overlap.
            this.sendConnectRequest();
        }
    }

    // VPN切断要求
    public void logoutVpn() {
        synchronized(this) {
            // Disconnects only if the SDK reports CONNECTED or CONNECTING. Otherwise it just
            // resets the Status flags.
            this.sendDisConnectRequest();
        }
    }

    // VPN終了
    public void finishVpn() {
        synchronized(this) {
            // See finish: the SDK is shut down and then set up again by the status query inside
            // it.
            this.finish();
        }
    }

    /**
     * 位置情報権限の確認
     *
     * @return true: 権限あり / false: 権限なし
     */
    private boolean checkGPSPermission() {
        boolean locationPermission = true;
        // Only fine location counts. A device with coarse location alone gets false, and the Wi-Fi
        // scan is skipped.
        int permission = ActivityCompat.checkSelfPermission(PSAApp.getContext(), Manifest.permission.ACCESS_FINE_LOCATION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            Log.d(LOG_TAG, "位置情報権限なし");
            locationPermission = false;
        }
        return locationPermission;
    }

    /**
     * One-shot receiver for the scan started in sendConnectRequest. It sorts the current SSID into
     * secure or not secure from its scan entry, connects or disconnects, caches the result under
     * MY_USED_SSID and unregisters itself.
     */
    private final BroadcastReceiver mScanResultsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(LOG_TAG, "scan received");
            WifiManager mWifiManager = (WifiManager) PSAApp.getInstance().getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> wifiList = mWifiManager.getScanResults();
            // A null or empty result only logs. The cache and the listener are left alone, but the
            // receiver is still unregistered below.
            if (wifiList == null || wifiList.isEmpty()) {
                Log.d(LOG_TAG, "WiFiスキャン結果取得NG");
            } else {
                Log.d(LOG_TAG, "isSecureSSID networkList : " + wifiList);
                String currentSSID = WifiUtil.trimQuote(mWifiManager.getConnectionInfo().getSSID());
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                String json = settings.getString("MY_USED_SSID", "[]");
                Gson gson = new Gson();
                // The cache is a JSON object that maps SSID to SecureSSIDType, read and written
                // with Gson.
                HashMap<String, WifiUtil.SecureSSIDType> contactArray = gson.fromJson(json, new TypeToken<HashMap<String, WifiUtil.SecureSSIDType>>() {
                }.getType());
                // Several access points can share the current SSID; only the first matching entry
                // sends a probe or disconnect and decides the value cached in MY_USED_SSID.
                for (ScanResult network : wifiList) {
                    String BSSID = network.BSSID;
                    String SSID = WifiUtil.trimQuote(network.SSID);
                    // Entries with a blank BSSID or SSID, such as hidden networks, are skipped.
                    if (StringUtil.isBlank(BSSID) || StringUtil.isBlank(SSID)) {
                        continue;
                    }
                    if (currentSSID != null && currentSSID.equals(SSID) ) {
                        // Capabilities containing WPA, which also matches WPA2, or RSN-SAE count
                        // as secure. For example, [WPA2-PSK-CCMP][ESS] causes a disconnect, while
                        // an open [ESS] entry triggers the probe.
                        if (!network.capabilities.contains("WPA") && !network.capabilities.contains("RSN-SAE")) {
                            // スキャン結果のSSIDがセキュアでない場合
                            Log.d(LOG_TAG, String.format("currentSSIDがNULLまたはSSID不一致: %s SSID: %s", currentSSID, SSID));
                            //VPN接続要求
                            callProbeApi();
                            contactArray.put(currentSSID, WifiUtil.SecureSSIDType.NOT_SECURE_SSID);
                        } else {
                            // スキャン結果のSSIDがセキュアな場合
                            Log.d(LOG_TAG, "スキャン結果でセキュアSSIDだったためVPN切断要求 ssid " + SSID);
                            //VPN切断要求
                            sendDisConnectRequest();
                            contactArray.put(currentSSID, WifiUtil.SecureSSIDType.SECURE_SSID);
                            Log.d(LOG_TAG, SSID + " isSecureSSID capabilities : " + network.capabilities);
                        }
                        break;
                    }
                }
                // Written back even when no scan entry matched the current SSID. In that case the
                // map is saved unchanged.
                json = gson.toJson(contactArray);
                Log.d(LOG_TAG, json);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("MY_USED_SSID", json);
                editor.apply();

                // Reports the cached status, which may predate the probe or disconnect just
                // requested, since both complete later.
                if(VPNManager.this.context instanceof VPNManagerListener) {
                    ((VPNManagerListener) VPNManager.this.context).changedVpnConnect(isVpnConnected());
                }
            }

            try {
                // Removed from the application context it was registered on. If it is no longer
                // registered, the IllegalArgumentException is only logged.
                PSAApp.getContext().unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                Log.d(LOG_TAG, "unregister exception", e);
            }
        }
    };

    /**
     * VPNフラグ状態.
     */
    public synchronized void setInitStatus(Status status) {
        initStatus = status;
    }

    /**
     * VPNフラグ状態.
     * @return status VPNフラグ状態
     */
    public synchronized Status getInitStatus() {
        // The setters and this getter share the manager lock with loginVpn and the others.
        // connectStatus and disConnectStatus are also read directly without it.
        return initStatus;
    }

    /**
     * VPNフラグ状態.
     */
    public synchronized void setConnectStatus(Status status) {
        connectStatus = status;
    }

    /**
     * VPNフラグ状態.
     */
    public synchronized void setDisConnectStatus(Status status) {
        disConnectStatus = status;
    }

    private Looper getLooper() {
        Looper myLooper = Looper.myLooper();
        // Threads without a looper fall back to the main looper, so the Handlers in this class can
        // always be created and their delayed tasks still run.
        return myLooper != null ? myLooper : Looper.getMainLooper();
    }

    /**
     * VPNがコネクト状態であるかを判断する
     * @return
     */
    public boolean isVpnConnected() {
        // Reads only the cached status from getConnectStatus and the callbacks and never queries
        // the SDK.
        if(SDK_STATUS_CODE.CONNECTED == vpnConnectStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * VPNがコネクト状態であるかを判断する
     * @return
     */
    public boolean isVpnConnectingOrConnected() {
        // True for CONNECTING as well, which connectCallback stores before the connection
        // finishes.
        if(SDK_STATUS_CODE.CONNECTED == vpnConnectStatus ||
                SDK_STATUS_CODE.CONNECTING == vpnConnectStatus) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Wi-Fi切断時のVPN設定
     */
    public void setWiFiLostSetting() {
        // Both branches log out. Forced VPN is cleared after the logout, and the listener receives
        // the new value, which is false.
        if (MyStatus.getInstance().isForceVpn()) {
            this.logoutVpn();
            MyStatus.getInstance().setForceVpn(false);
            if(context instanceof VPNManagerListener) {
                ((VPNManagerListener) context).changeVpnMyStatus(MyStatus.getInstance().isForceVpn());
            }
        } else {
            this.logoutVpn();
        }
    }

    /**
     * VPNユーザー名生成
     */
    public void createVPNUserName() {
        // Uses the stored device number when it exists and otherwise fetches it asynchronously.
        // Either path ends in createUserName.
        String deviceId = AccountUtil.getDeviceId();
        String deviceNo = pref.getString("DEVICE_NO", "");

        // With no device ID, vpnUserName keeps its old value and updateVPNParams falls back to the
        // plain network ID.
        if (deviceId.isEmpty()) {
            Log.e(LOG_TAG, "Preference: deviceId not found.");
            return;
        }

        if(deviceNo.isEmpty()) {
            callGetDeviceInfoApi();
        } else {
            createUserName(deviceNo);
        }
    }

    /**
     * VPNユーザー名生成
     * @param deviceNo
     */
    private void createUserName(String deviceNo) {
        String networkId =  pref.getString("WIFI_USERNAME","");
        // Splits at the first @ only. With device number 12, user@realm@x gives user@12@realm@x.
        // Without any @, the previous vpnUserName is kept.
        String[] tmpStr = networkId.split("@", 2);
        if (tmpStr.length >= 2) {
            vpnUserName = tmpStr[0] + "@" + deviceNo + "@" + tmpStr[1];
        }
    }

    /**
     * INTERNALAPI通信 [GetDeviceInfo]
     *
     * @return true:リクエスト実行成功 / false:リクエスト実行失敗
     */
    private boolean callGetDeviceInfoApi() {
        // Returns true as soon as the request is queued. The result arrives later through
        // MainThreadCallback.
        ApiAccessorImpl.getInstance().callGetDeviceInfoApi(new MainThreadCallback() {
            public void onFail(final Exception ex) {
                Log.e("VPNManager->callGetDeviceInfoApi()", "FAIL", ex);
            }

            public void onSuccess(JSONObject resJsonObj) {
                DeviceInfoListVo deviceInfoListVo = new DeviceInfoListVo(resJsonObj);
                String deviceId = AccountUtil.getDeviceId();
                for (DeviceInfoListVo.DeviceInfoVo deviceInfo: deviceInfoListVo.getDeviceInfoList()) {
                    // The first entry matching this device's ID is stored as DEVICE_NO. apply
                    // updates the in-memory preferences at once, so the read below already sees
                    // it.
                    if(deviceInfo.getDeviceId().equals(deviceId)) {
                        SharedPreferences.Editor editor = pref.edit();
                        editor.putString("DEVICE_NO", deviceInfo.getId());
                        editor.apply();
                        break;
                    }
                }
                String deviceNo = pref.getString("DEVICE_NO", "");
                // No matching device leaves DEVICE_NO empty and vpnUserName unchanged.
                if(deviceNo.isEmpty()) {
                    Log.e(LOG_TAG, "deviceInfo not regist. " + deviceId);
                    return;
                }
                createUserName(deviceNo);
            }
        });
        return true;
    }

    /**
     * INTERNALAPI通信 [Probe]
     *
     * @return true:リクエスト実行成功 / false:リクエスト実行失敗
     */
    private boolean callProbeApi() {
        String probe = "wifi";
        // The probe type is cell when mobile data is connected, otherwise wifi.
        if (NetworkUtil.isMobileConneted()) {
            probe = "cell";
        }

        ApiAccessorImpl.getInstance().callProbeApi(AccountUtil.getDeviceId(), probe, new MainThreadCallback() {
            public void onFail(final Exception ex) {
                Log.e("VPNManager->callProbeApi()", "FAIL", ex);
            }

            public void onSuccess(JSONObject resJsonObj) {
                // Only a successful probe leads to connectVPN. A failure just logs, and no connect
                // is attempted.
                connectVPN();
            }
        });
        return true;
    }

    /**
     * [SETTING] API表示設定変更処理.
     */
    private void callSettingApi() {
        // The VPN setting comes from the encryption flag in MyStatus, and the other setting is
        // always false.
        boolean useEncryption = MyStatus.getInstance().isEncryptWifi();
        try {
            final boolean usePsaSetting = false;
            final boolean useVpnSetting = useEncryption;
            SettingDto settingDto = new SettingDto(usePsaSetting, useVpnSetting);

            ApiAccessorImpl.getInstance().callPostSetting(settingDto, new MainThreadCallback() {
                public void onFail(final Exception ex) {
                    Log.e("VPNManager->callSettingApi()", "FAIL", ex);
                }

                public void onSuccess(JSONObject resJsonObj) {
                    String response_code = JsonUtil.getString(resJsonObj, "response_code");

                    // 200以外の処理は特に処理なし
                    if ("200".equals(response_code)) {
                        Log.d("VPNManager->callSettingApi()", String.format("SETTING[TMS] = [%s]", usePsaSetting));
                        Log.d("VPNManager->callSettingApi()", String.format("SETTING[VPN] = [%s]", useVpnSetting));
                    } else {
                        Log.w("VPNManager->callSettingApi()", String.format("API RESPONSE = [%s]", response_code));
                    }
                    // Any successful response, whatever its response_code, triggers a connect
                    // attempt. A transport failure in onFail does not.
                    VPNManager.getInstance().loginVpn();

                }
            });
        } catch (Exception e) {
            Log.e("VPNManager->callSettingApi()", "JSON", e);
        }
    }

    private void callUpdateDeviceApi() {
        // Reports coarse, fine and background location permission levels together with the GPS and
        // notification switches. onRequestPermissionsResult calls this after each fine-location
        // result.
        final String isLocationService = DeviceDto.getLocationService(
                PermissionUtil.checkCoarseLocationPermissions(context),
                PermissionUtil.checkLocationPermissions(context),
                PermissionUtil.checkBackgroundLocationPermissions(context));
        final boolean isLocationSetting = DeviceUtil.isGpsEnabled();
        final boolean isPushSetting = DeviceUtil.areNotificationsEnabled();

        DeviceDto deviceDto = new DeviceDto(isLocationService, isLocationSetting, isPushSetting);

        ApiAccessorImpl.getInstance().callUpdateDeviceApi(deviceDto, new MainThreadCallback() {
            public void onFail(final Exception ex) {
                // Failures are only logged, and nothing is retried.
                Log.e(LOG_TAG, ex.getMessage());
            }

            public void onSuccess(JSONObject resJsonObj) {
                Log.d(LOG_TAG, "update device info success.");
            }
        });
    }
}
