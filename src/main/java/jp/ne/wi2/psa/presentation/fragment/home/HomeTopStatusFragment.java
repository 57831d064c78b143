/*
 * Shows the home screen's connection status, this month's traffic totals, the VPN state and
 * promotional banners, and hosts a settings popup with notification and automatic-encryption
 * switches. onCreateView binds the views and listeners. onStart, onResume, pull-to-refresh and a
 * network-change broadcast each re-run some of updateNetworkStatus, checkClinentStatus and
 * callTrafficReportApi, which fetch data asynchronously and write the results into the views,
 * MyStatus and the default SharedPreferences. Switch changes first probe internet reachability
 * with OkHttp, then post the setting through setWifiTms and roll the switch back through
 * setErrorState when a step fails. The noUpdateFlag field lets one resume or view recreation skip
 * these refreshes.
 */
package jp.ne.wi2.psa.presentation.fragment.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.receiver.BootBroadcastReceiver;
import jp.ne.wi2.psa.background.receiver.NetworkStateChangeReceiver;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.AccountUtil;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.NetworkUtil;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.activity.home.HomeActivity;
import jp.ne.wi2.psa.presentation.activity.home.PoikatsuActivity;
import jp.ne.wi2.psa.presentation.activity.home.TopActivity;
import jp.ne.wi2.psa.presentation.fragment.setting.MenuListFragment;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AppReviewDto;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.SettingDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.TrafficReportDto;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.AppReviewVo;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.service.logic.vo.api.PoikatsuMasterVo;
import jp.ne.wi2.psa.service.logic.vo.api.RoleMasterVo;
import jp.ne.wi2.psa.service.logic.vo.api.SessionUrlVo;
import jp.ne.wi2.psa.service.logic.vo.api.TrafficReportVo;
import jp.ne.wi2.psa.service.logic.vo.wifi.UsageReportVo;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.vpn.VPNManager;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomProgressDialog;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * トップ画面のステータス表示.
 *
 */
public class HomeTopStatusFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    String TAG = "HomeTopStatusFragment";
    private Context context;
    View view = null;
    /**
     * Monthly megabyte figures as strings: index 0 holds the Wi2 byte counter and index 1 the
     * other byte counter, both rewritten by updateSavedData whenever the device is online.
     */
    private String[] savingDataSet = new String[]{"0", "0"};
    /**
     * Set before showing an error dialog or starting the review flow. The next onResume or
     * onCreateView then skips the status, account and review refresh once and resets the flag to
     * false, so a refresh is lost only for that one return to the screen.
     */
    private boolean noUpdateFlag = false;
    private SwipeRefreshLayout swipeRefreshLayout;
    private PopupWindow settingPopup;
    private View dimOverlay;
    /**
     * Keeps a second tap on the settings button from starting another account request while the
     * popup is open. It is set when the popup is requested and cleared only by the popup's done
     * button.
     */
    private boolean showPopupFlg = false;
    /**
     * Becomes true once checkMode has shown a mode-change dialog. After that, checkClinentStatus
     * stops calling checkMode for the life of this fragment instance.
     */
    private boolean showModeChangeDialog = false;
    private VPNManager vpn = VPNManager.getInstance();
    private Switch notificationSwitch;
    private Switch encryptionSwitch;
    private TextView amountWifi;
    private TextView amountVpn;
    private LinearLayout mHomeVpnStateBackground;
    private TextView mHomeVpnState;
    private Switch mHomeVpnStateSwitch;
    private CompoundButton.OnCheckedChangeListener notificationChangeListener;
    private CompoundButton.OnCheckedChangeListener autoEncryptionChangeListener;
    private BroadcastReceiver broadcastReceiver;
    private TrafficReportVo trafficReportVo;
    private AlertDialog alertDialog;
    /**
     * Last classification from getNetWorkStatus. setmHomeVpnState reads this field rather than
     * re-querying, so updateNetworkStatus must assign it before drawing the VPN row. It starts as
     * OFFLINE until the first update.
     */
    private NetworkStatus networkStatus = NetworkStatus.OFFLINE;
    private ImageView mBanner2;
    private ImageView mBanner3;
    private ImageView mBanner6;
    private ImageView mBanner7;
    private ImageView mBanner8;
    private ImageView mBanner9;
    private ImageView mBanner10;
    private ImageView mBanner11;
    private ImageView mBanner12;

    /**
     * Connection categories returned by getNetWorkStatus. Each category selects a balloon drawable
     * in updateBalloonMessage and decides in setmHomeVpnState whether the manual VPN switch can
     * appear.
     */
    enum NetworkStatus {
        VPN,
        WI2_SECURE_WIFI,
        WI2_WIFI,
        OTHERS_SECURE_WIFI,
        OTHERS_WIFI,
        LTE,
        OFFLINE
    }

    /**
     * Listener for the manual VPN switch on the home card. It shows a progress dialog, rejects the
     * change when there is no Wi-Fi socket, then sends an asynchronous reachability request. Every
     * failure path calls setmHomeVpnState(true, !isChecked), which redraws the switch in its
     * previous position. Because changeChecked detaches this listener while it sets the switch,
     * those redraws do not re-enter this method.
     */
    private CompoundButton.OnCheckedChangeListener mVpnCheckChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            CustomProgressDialog.show(getContext());
            // A null Wi-Fi socket means the request cannot go out over Wi-Fi, so the toggle is
            // undone at once without any network call.
            if (NetworkUtil.getWiFiSocket() == null) {
                Log.w(TAG, "isInternetReachable: 手動VPN接続スイッチ WiFi未接続のためスイッチを変更しない");
                setmHomeVpnState(true, !isChecked);
                CustomProgressDialog.dismissDialog();
                return;
            }
            // Three-second limits keep the progress dialog from waiting long. With redirects
            // turned off, a 3xx reply reaches onResponse as a non-200 code and counts as
            // unreachable.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(3, TimeUnit.SECONDS)
                    .readTimeout(3, TimeUnit.SECONDS)
                    .writeTimeout(3, TimeUnit.SECONDS)
                    .followRedirects(false)
                    .build();

            Request request = new Request.Builder()
                    .url(ResourceUtil.getString(R.string.check_reachable_domain))
                    .build();
            // enqueue runs the call through the Firebase Performance wrapper. Both callbacks
            // arrive on an OkHttp worker thread, so every view change below is posted with
            // runOnUiThread.
            FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.e(TAG, "isInternetReachable: 手動VPN接続スイッチ インターネット疎通NG", e);
                    final Activity activity = getActivity();
                    // The fragment can be detached by the time the request ends. In that case
                    // getActivity is null and the method returns without touching any view.
                    if (activity == null) {
                        return;
                    }
                    activity.runOnUiThread(() -> {
                        setmHomeVpnState(true, !isChecked);
                        CustomProgressDialog.dismissDialog();
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    int responseCode = response.code();
                    String responseBody = "";
                    if (response.body() != null) {
                        // The body is read before the activity check, so the response is consumed
                        // on every path. The string() call can only be made once per response.
                        responseBody = response.body().string();
                    }
                    final Activity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // The network counts as reachable only when the status is 200 and the body
                    // matches the expected literal exactly. An empty body, a different body or any
                    // other code falls through to the revert branch.
                    if (responseCode == 200 && responseBody.equals("Microsoft NCSI")) {
                        Log.d(TAG, "isInternetReachable: 手動VPN接続スイッチ インターネット疎通OK");

                        CustomProgressDialog.dismissDialog();

                        activity.runOnUiThread(() -> {

                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

                            // リペアロイドでタグ記録
                            if (isChecked) {
                                ReproHelper.shared().track(REvent.Home.TOGGLE_HOME_VPN_ON);
                                mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_green);
                            } else {
                                ReproHelper.shared().track(REvent.Home.TOGGLE_HOME_VPN_OFF);
                                mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_grey);
                            }

                            // Turning the switch off needs no VPN permission, so it goes straight
                            // to setWifiTms. setWifiTms posts the new setting and then logs the
                            // VPN out when the setting is off.
                            if (!isChecked) {
                                setWifiTms(mHomeVpnStateSwitch);
                                return;
                            }
                            // Only requests to turn the switch on reach this point. Without VPN
                            // consent, prepareVPN starts the system permission flow, and the card
                            // is redrawn as manual mode with the switch off until consent is
                            // given.
                            if (!vpn.isPrepared(getActivity())) {
                                if (isChecked) {
                                    vpn.prepareVPN(getActivity());
                                } else {
                                    vpn.logoutVpn();
                                }
                                setmHomeVpnState(true, false);
                            } else {
                                setWifiTms(mHomeVpnStateSwitch);
                            }
                        });
                    } else {
                        Log.e(TAG, "isInternetReachable: 手動VPN接続スイッチ インターネット疎通NG");
                        activity.runOnUiThread(() -> {
                            setmHomeVpnState(true, !isChecked);
                            CustomProgressDialog.dismissDialog();
                        });
                    }
                }
            });
        }
    };
    /**
     * Opens an in-app route through HomeActivity.moveInternalURL, so the host must be a
     * HomeActivity. When offline it shows the communication error dialog and sets noUpdateFlag,
     * which skips the next refresh.
     */
    private CustomOnClickListener banner2OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            if (NetworkUtil.isConnectedNetwork()) {
                ((HomeActivity) getActivity()).moveInternalURL("jp.ne.wi2.gigazo.smartpass://regist-paid-service");
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * The banner listeners below share one pattern: when the device is online they close any
     * progress dialog and open their URL resource through openBrowser. When offline they set
     * noUpdateFlag and show the communication error dialog.
     */
    private CustomOnClickListener banner3OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            if (NetworkUtil.isConnectedNetwork()) {
                CustomProgressDialog.dismissDialog();
                openBrowser(getString(R.string.url_multidevice));
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * Same online check and offline dialog as banner3. It opens the
     * url_family_equipment_insurance_pack resource.
     */
    private CustomOnClickListener banner6OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            if (NetworkUtil.isConnectedNetwork()) {
                CustomProgressDialog.dismissDialog();
                openBrowser(getString(R.string.url_family_equipment_insurance_pack));
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * Same pattern as banner3. It opens the url_smart_phone_only resource.
     */
    private CustomOnClickListener banner7OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            if (NetworkUtil.isConnectedNetwork()) {
                CustomProgressDialog.dismissDialog();
                openBrowser(getString(R.string.url_smart_phone_only));
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * Same pattern as banner3, opening its own URL resource in a browser.
     */
    private CustomOnClickListener banner8OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            if (NetworkUtil.isConnectedNetwork()) {
                CustomProgressDialog.dismissDialog();
                openBrowser(getString(R.string.url_konikaminolta));
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * Same pattern as banner3, opening its own URL resource in a browser.
     */
    private CustomOnClickListener banner9OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            if (NetworkUtil.isConnectedNetwork()) {
                CustomProgressDialog.dismissDialog();
                openBrowser(getString(R.string.url_edion));
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * Used by both banner10 and banner11. The view is disabled for 2000 ms so a double tap cannot
     * start two session-URL requests. moveToPoikatsuView repeats the connectivity check before it
     * chains the API calls.
     */
    private CustomOnClickListener banner10OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            v.setEnabled(false);
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 2000);

            if (NetworkUtil.isConnectedNetwork()) {
                moveToPoikatsuView();
            } else {
                noUpdateFlag = true;
                CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
            }
        }
    };
    /**
     * Shows the communication error dialog on every tap, whatever the network state, and sets
     * noUpdateFlag like the other offline branches.
     */
    private CustomOnClickListener banner12OnClickListener = new CustomOnClickListener() {
        @Override
        public void doClick(View v) {
            noUpdateFlag = true;
            CustomAlertDialog.createDefaultDialog(getActivity(), ResourceUtil.getString(R.string.communication_error)).show();
        }
    };
    /**
     * Registered in a field initializer because AndroidX requires result launchers to be
     * registered before the fragment is created. PoikatsuActivity reporting result code 2 is shown
     * as a connection-retry dialog. Every other result code is only logged.
     */
    ActivityResultLauncher<Intent> activityResultLauncherPointCallback = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
        Log.d(TAG, "ActivityResultLauncher | " + result.getResultCode());
        // 通信エラー時のポップアップ表示
        if (result.getResultCode() == 2) {
            alertDialog = CustomAlertDialog.createDefaultDialog(getActivity(),
                    ResourceUtil.getString(R.string.error_connection_retry));
            alertDialog.show();
        }
    });

    @Override
    public void onDestroyView() {
        // Closes the last dialog stored in alertDialog, so it does not stay attached to a window
        // whose fragment view is gone.
        if (null != alertDialog) {
            alertDialog.dismiss();
        }
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view field must be assigned before initSettingPopUp runs, because that method builds
        // the PopupWindow on it and looks up the settings button in it.
        view = inflater.inflate(R.layout.fragment_status, container, false);

        // The dim overlay belongs to the host activity's layout, not to this fragment's view. It
        // is null if the activity has no view with that id, which is why addDim and clearDim check
        // for null.
        dimOverlay = getActivity().findViewById(R.id.dim);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        amountWifi = (TextView) view.findViewById(R.id.amount_wifi);
        amountVpn = (TextView) view.findViewById(R.id.amount_vpn);

        mHomeVpnStateBackground = (LinearLayout) view.findViewById(R.id.home_vpn_state_background);
        mHomeVpnState = (TextView) view.findViewById(R.id.home_vpn_state);
        mHomeVpnStateSwitch = (Switch) view.findViewById(R.id.home_vpn_state_switch);

        mBanner2 = (ImageView) view.findViewById(R.id.banner2);
        mBanner3 = (ImageView) view.findViewById(R.id.banner3);
        mBanner6 = (ImageView) view.findViewById(R.id.banner6);
        mBanner7 = (ImageView) view.findViewById(R.id.banner7);
        mBanner8 = (ImageView) view.findViewById(R.id.banner8);
        mBanner9 = (ImageView) view.findViewById(R.id.banner9);
        mBanner10 = (ImageView) view.findViewById(R.id.banner10);
        mBanner11 = (ImageView) view.findViewById(R.id.banner11);
        mBanner12 = (ImageView) view.findViewById(R.id.banner12);
        mBanner2.setOnClickListener(banner2OnClickListener);
        mBanner3.setOnClickListener(banner3OnClickListener);
        mBanner6.setOnClickListener(banner6OnClickListener);
        mBanner7.setOnClickListener(banner7OnClickListener);
        mBanner8.setOnClickListener(banner8OnClickListener);
        mBanner9.setOnClickListener(banner9OnClickListener);
        mBanner10.setOnClickListener(banner10OnClickListener);
        // Banner11 reuses banner10's listener, so both open the same screen.
        mBanner11.setOnClickListener(banner10OnClickListener);
        mBanner12.setOnClickListener(banner12OnClickListener);
        initSettingPopUp(inflater, container);

        // On first creation the flag is false, so the status is drawn and background services are
        // started. After a flagged return, only the flag is cleared.
        if (!noUpdateFlag) {
            Log.d(TAG, "call update");
            updateNetworkStatus(view);

            BootBroadcastReceiver.startServices(PSAApp.getContext(), true);
        } else {
            noUpdateFlag = false;
        }

        LinearLayout usageReportLayout = (LinearLayout) view.findViewById(R.id.usageView);
        usageReportLayout.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                // リペアロイドとSC2でタグ記録
                ReproHelper.shared().track(REvent.UsageReport.ACTION_HOME_ANSHIN_REPORT);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.UsageReport.ACTION_HOME_ANSHIN_REPORT);

                // The report area is disabled for 200 ms against repeated taps. Period 6 makes
                // callTrafficReportApi open UsageReportFragment on success instead of filling the
                // home totals, and it closes the progress dialog shown here in both callbacks.
                usageReportLayout.setEnabled(false);
                CustomProgressDialog.show(getActivity());
                usageReportLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        usageReportLayout.setEnabled(true);
                    }
                }, 200);
                callTrafficReportApi(6);
            }
        });

        return view;
    }

    /**
     * Saves the SSID from the broadcast with commit, which is synchronous. The write is therefore
     * finished before updateNetworkStatus and getNetWorkStatus read CONNECTED_SSID again.
     */
    public void updateNetworkStatus(View view, String ssid) {
        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit().putString("CONNECTED_SSID", ssid).commit();
        updateNetworkStatus(view);
    }

    public void updateNetworkStatus(View view) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // The field is refreshed first because setmHomeVpnState, called below, reads networkStatus
        // and not a local value.
        networkStatus = getNetWorkStatus();
        String ssid = WifiUtil.trimQuote(sharedPreferences.getString("CONNECTED_SSID", ""));

        final TextView ssidView = (TextView) view.findViewById(R.id.home_connected_ssid);

        Log.d(TAG, "network status = " + networkStatus);

        // Every Wi-Fi or VPN status shows the stored SSID when one exists. LTE and OFFLINE hide it
        // with INVISIBLE, which keeps the layout space. In both cases the VPN row is drawn with b1
        // as the opposite of the auto-encrypt setting and b2 as the force-VPN setting.
        switch (networkStatus) {
            case VPN:
            case WI2_SECURE_WIFI:
            case OTHERS_SECURE_WIFI:
            case WI2_WIFI:
            case OTHERS_WIFI:
                if (!ssid.isEmpty()) {
                    ssidView.setText(String.format(ResourceUtil.getString(R.string.ssid_home), ssid));
                    ssidView.setVisibility(View.VISIBLE);
                } else {
                    ssidView.setVisibility(View.INVISIBLE);
                }
                setmHomeVpnState(!MyStatus.getInstance().isAutoEncryptWifi(), MyStatus.getInstance().isForceVpn());
                break;
            case LTE:
            case OFFLINE:
                ssidView.setVisibility(View.INVISIBLE);
                setmHomeVpnState(!MyStatus.getInstance().isAutoEncryptWifi(), MyStatus.getInstance().isForceVpn());
                break;
        }
        updateSavedData(view);
        updateBalloonMessage(networkStatus);
    }

    /**
     * Precedence: no connected active network gives OFFLINE. A connected VPN wins over the
     * transport type. Mobile gives LTE. Wi-Fi is split by the stored SSID, first into Wi2 secure
     * or plain, otherwise by WifiUtil's secure-SSID check. Any other transport type falls through
     * to OFFLINE. Example: a VPN running over mobile data returns VPN, not LTE.
     */
    private NetworkStatus getNetWorkStatus() {
        ConnectivityManager connectivityManager = (ConnectivityManager) PSAApp.getContext().getSystemService(PSAApp.getContext().CONNECTIVITY_SERVICE);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();

        if (activeInfo == null || !activeInfo.isConnected()) {
            return NetworkStatus.OFFLINE;
        }
        if (VPNManager.getInstance().isVpnConnected()) {
            return NetworkStatus.VPN;
        } else if (activeInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return NetworkStatus.LTE;
        } else if (activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            // The SSID comes from preferences rather than the live Wi-Fi state, so the result
            // depends on CONNECTED_SSID having been saved by the broadcast path or elsewhere.
            String ssid = WifiUtil.trimQuote(pref.getString("CONNECTED_SSID", ""));
            if (WifiUtil.isWi2Wifi(ssid)) {
                if (WifiUtil.isWi2Secure(ssid)) {
                    return NetworkStatus.WI2_SECURE_WIFI;
                }
                return NetworkStatus.WI2_WIFI;
            } else {
                Log.d(TAG, "network status usedSSID : " + WifiUtil.getSSIDSecureType());
                if (WifiUtil.getSSIDSecureType() == WifiUtil.SecureSSIDType.SECURE_SSID) {
                    return NetworkStatus.OTHERS_SECURE_WIFI;
                }
                return NetworkStatus.OTHERS_WIFI;
            }
        }
        return NetworkStatus.OFFLINE;
    }

    /**
     * Picks the status balloon from two drawable sets, the *_ponta set when MyStatus reports
     * security mode and the plain set otherwise. OFFLINE has no case, so it keeps the preset
     * offline drawable of the chosen set. Example: security mode with OTHERS_WIFI gives
     * status_wifi_ponta, and WI2_WIFI gives the same image.
     */
    private void updateBalloonMessage(NetworkStatus status) {
        // The view field is null before onCreateView, since callers such as changeVpnStatus can
        // run from outside the fragment at any time.
        if (view == null) {
            return;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.status);
        int ballonId = R.drawable.status_offline;
        if (MyStatus.getInstance().isSecurityMode()) {
            ballonId = R.drawable.status_offline_ponta;
            switch (status) {
                case VPN:
                    ballonId = R.drawable.status_vpn_ponta;
                    break;
                case WI2_SECURE_WIFI:
                    ballonId = R.drawable.status_wi2_secure_wifi_ponta;
                    break;
                case OTHERS_SECURE_WIFI:
                    ballonId = R.drawable.status_others_secure_wifi_ponta;
                    break;
                case WI2_WIFI:
                case OTHERS_WIFI:
                    ballonId = R.drawable.status_wifi_ponta;
                    break;
                case LTE:
                    ballonId = R.drawable.status_lte_ponta;
                    break;
            }
        } else {
            switch (status) {
                case VPN:
                    ballonId = R.drawable.status_vpn;
                    break;
                case WI2_SECURE_WIFI:
                    ballonId = R.drawable.status_wi2_secure_wifi;
                    break;
                case OTHERS_SECURE_WIFI:
                    ballonId = R.drawable.status_others_secure_wifi;
                    break;
                case WI2_WIFI:
                case OTHERS_WIFI:
                    ballonId = R.drawable.status_wifi;
                    break;
                case LTE:
                    ballonId = R.drawable.status_lte;
                    break;
            }
        }
        Log.d(TAG, "network status ballonId : " + ballonId);
        imageView.setImageDrawable(ResourceUtil.getDrawable(ballonId));
    }

    /**
     * When online, reapplies the cached traffic report, then reads this month's two byte counters
     * from preferences. It sums them, converts to MB and rounds down to one decimal for
     * ReproHelper's user profile. When offline, both amount labels show the no-connection text.
     */
    public void updateSavedData(View view) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        if (NetworkUtil.isConnectedNetwork()) {
            if (trafficReportVo != null) {
                setTotalTrafficValue(trafficReportVo);
            }

            // 月毎のデータを取得
            Calendar cal = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
            sdf.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
            // The month string in yyyy-MM form, in Asia/Tokyo time, is appended to the counter
            // keys. A new month therefore starts from the 0L default until something writes its
            // keys.
            final String month = sdf.format(cal.getTime());
            Long wi2Bytes = sharedPreferences.getLong("MONTHLY_WI2_TOTAL_BYTES" + month, 0L);
            Long b1 = wi2Bytes;
            Long b2 = sharedPreferences.getLong("MONTHLY_OTHER_TOTAL_BYTES" + month, 0L);
            Long COUNT_BYTES = b1;
            COUNT_BYTES += b2;
            // Example: 1,000,000 Wi2 bytes plus 500,000 other bytes give 1,500,000 bytes, which is
            // 1,500,000 / 1,048,576 ≈ 1.4305 MB. formatRoundDown turns that into 1.4.
            double COUNT_MB2 = COUNT_BYTES.floatValue() / 1024.0f / 1024.0f;
            double COUNT_MB = formatRoundDown(COUNT_MB2);
            savingDataSet[0] = String.valueOf((double) (b1.floatValue() / 1024.0f / 1024.0f));
            savingDataSet[1] = String.valueOf((double) (b2.floatValue() / 1024.0f / 1024.0f));

            SimpleDateFormat sdf2 = new SimpleDateFormat(ResourceUtil.getString(R.string.home_status_gigazou_effect));
            sdf2.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));

            // リペアロイドのユーザープロファイルにタグ記録
            ReproHelper.shared().setUserProfileDataSavingStatus(COUNT_MB);

        } else {
            amountWifi.setText(ResourceUtil.getString(R.string.no_connection_data));
            amountVpn.setText(ResourceUtil.getString(R.string.no_connection_data));
        }
    }

    /**
     * Order matters: the byte counters are sampled first, the status is redrawn, and the pull
     * spinner is stopped at once rather than when the asynchronous account and review requests
     * finish. The static MenuListFragment.fragment must already exist when this runs.
     */
    public void Refresh() {
        WifiUtil.addRxTxBytes();
        updateNetworkStatus(view);
        stopRefresh();
        checkClinentStatus();
        MenuListFragment.fragment.updateMenuList();
        showAppReviewPU();
    }

    /**
     * SwipeRefreshLayout callback for a pull gesture. It records the event and then runs the same
     * Refresh path that other classes can call directly.
     */
    @Override
    public void onRefresh() {
        // リペアロイドにタグ記録
        ReproHelper.shared().track(REvent.Home.ACTION_HOME_PULL_TO_REFRESH);

        Refresh();
    }

    /**
     * Each resume refreshes the account, status and review prompt unless a flagged return asked to
     * skip it. The receiver is created once, registered on every resume and unregistered in
     * onPause, so network changes are only handled while the screen is in front.
     * RECEIVER_NOT_EXPORTED keeps other apps from delivering this action to it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!noUpdateFlag) {
            checkClinentStatus();
            updateNetworkStatus(view);
            setmHomeVpnState(!MyStatus.getInstance().isAutoEncryptWifi(), MyStatus.getInstance().isForceVpn());
            showAppReviewPU();
        } else {
            noUpdateFlag = false;
        }

        if (broadcastReceiver == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    Log.d(TAG, "Received a broadcast message: " + action);
                    // A network-change broadcast stores its SSID and redraws, then reloads account
                    // status. It fetches the traffic totals only when no report has been cached
                    // yet.
                    if (NetworkStateChangeReceiver.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                        String ssid = intent.getStringExtra("ssid");
                        updateNetworkStatus(view, ssid);
                        checkClinentStatus();
                        setTrafficReport();
                    }
                }
            };
        }
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(NetworkStateChangeReceiver.NETWORK_STATE_CHANGED_ACTION);
        getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Period 1 requests the summary that fills the home Wi-Fi and VPN amounts. Its failure paths
     * show the no-connection text, not a dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        callTrafficReportApi(1);
    }

    @Override
    public void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not currently
        // registered, for example if onResume stopped before registering. That case is logged and
        // ignored.
        if (broadcastReceiver != null) {
            try {
                getActivity().unregisterReceiver(broadcastReceiver);
            } catch (IllegalArgumentException e) {
                Log.w("HomeTopStatusFragment->onPause()", "レシーバ解除時例外", e);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The attached context is kept for dialogs, the connectivity lookup in setWifiTms and the
     * instanceof checks against HomeActivity and the listener interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Sets the checked state without firing the switch's own listener. The listener is removed,
     * the state is set and the listener is put back, so a programmatic change never starts a
     * reachability probe or an API call. A null button is ignored.
     */
    private void changeChecked(@Nullable CompoundButton compoundButton
            , CompoundButton.OnCheckedChangeListener listener
            , final boolean isChecked) {

        if (compoundButton == null) return;

        // リスナーを一度無効にしてからセット
        compoundButton.setOnCheckedChangeListener(null);
        compoundButton.setChecked(isChecked);
        compoundButton.setOnCheckedChangeListener(listener);
    }

    private void initSettingPopUp(LayoutInflater inflater, ViewGroup container) {// 設定画面
        View popupView = inflater.inflate(R.layout.fragment_settings_list, container, false);
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

        // スイッチの設定
        notificationSwitch = (Switch) popupView.findViewById(R.id.home_setting_notification_switch);
        encryptionSwitch = (Switch) popupView.findViewById(R.id.home_setting_encryption_switch);

        // Saves the switch position under SETTING_NOTIFICATION with an asynchronous apply, then
        // sends the device state to the server through setNotificationSwitch. That method calls
        // setErrorState on failure.
        notificationChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit();
                editor.putBoolean("SETTING_NOTIFICATION", compoundButton.isChecked());
                editor.apply();
                setNotificationSwitch();
            }
        };

        // Both setting switches are disabled while a change is processed and are re-enabled by
        // enableSettingSwitch on every exit. If the VPN reports that a reboot is needed, only a
        // dialog is shown, and the switch keeps its new position because enableSettingSwitch
        // reuses the current checked state.
        autoEncryptionChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                notificationSwitch.setEnabled(false);
                encryptionSwitch.setEnabled(false);

                if (vpn.needRebootFlg) {

                    new AlertDialog.Builder(getActivity())
                            .setMessage(R.string.error_vpn_reboot)
                            .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            })
                            .create()
                            .show();

                    enableSettingSwitch();
                    return;
                }

                // Without a Wi-Fi socket there is no probe and the change is applied directly. The
                // manual home switch does the opposite and reverts in the same situation.
                if (NetworkUtil.getWiFiSocket() == null) {
                    Log.d(TAG, "isInternetReachable: 自動VPN接続スイッチ WiFi以外での通信");
                    changeEncryptionSwitch(compoundButton);
                    return;
                }

                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(3, TimeUnit.SECONDS)
                        .readTimeout(3, TimeUnit.SECONDS)
                        .writeTimeout(3, TimeUnit.SECONDS)
                        .followRedirects(false)
                        .build();

                Request request = new Request.Builder()
                        .url(ResourceUtil.getString(R.string.check_reachable_domain))
                        .build();

                FirebasePerfOkHttpClient.enqueue(client.newCall(request), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "isInternetReachable: 自動VPN接続スイッチ インターネット疎通NG", e);
                        getActivity().runOnUiThread(() -> {
                            // A failed probe flips the encryption switch back, restores MyStatus
                            // and the home card, and re-enables both switches through
                            // setErrorState.
                            setErrorState(encryptionSwitch);
                            enableSettingSwitch();
                            CustomProgressDialog.dismissDialog();
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        int responseCode = response.code();
                        String responseBody = "";
                        if (response.body() != null) {
                            responseBody = response.body().string();
                        }
                        if (responseCode == 200 && responseBody.equals("Microsoft NCSI")) {
                            Log.d(TAG, "isInternetReachable: 自動VPN接続スイッチ インターネット疎通OK");
                            getActivity().runOnUiThread(() -> {
                                changeEncryptionSwitch(compoundButton);
                            });
                        } else {
                            Log.e(TAG, "isInternetReachable: 自動VPN接続スイッチ インターネット疎通NG");
                            getActivity().runOnUiThread(() -> {
                                setErrorState(encryptionSwitch);
                                enableSettingSwitch();
                            });
                        }
                    }
                });
            }
        };

        // Loads the switch positions before the popup exists, so the first display matches the
        // stored settings.
        loadSwitchStatus();

        settingPopup = new PopupWindow(view);
        CustomImageButton mSettings = (CustomImageButton) view.findViewById(R.id.setting);
        // The fragment root given to the constructor is replaced by the inflated settings layout
        // here. A null background leaves only that layout's own drawing.
        settingPopup.setContentView(popupView);
        settingPopup.setBackgroundDrawable(null);
        settingPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                clearDim();
            }
        });
        // The popup is the screen width minus 40 dp. Example: density 3.0 and a 1080 px wide
        // screen give a margin of 120 px and a popup 960 px wide.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int margin = (int) (metrics.density * 40);
        int width = metrics.widthPixels - margin;
        settingPopup.setWidth(width);
        settingPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Before opening the popup, the account is fetched again so saveAccount can update stored
        // state on a 200 or 201 reply. Whether the request succeeds or fails, the switches are
        // reloaded and the popup is shown centred over the dim overlay, falling back to the state
        // already stored.
        mSettings.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                if (showPopupFlg == false) {
                    showPopupFlg = true;

                    // リペアロイドでタグ記録
                    ReproHelper.shared().track(REvent.Home.ACTION_HOME_SETTINGS);
                    ReproHelper.shared().track(REvent.Home.SCREEN_HOME_SETTINGS);

                    ArrayList<String> infoList = new ArrayList<String>();
                    infoList.add("status");
                    infoList.add("service_domain");
                    infoList.add("user_id");
                    infoList.add("cancellation");
                    infoList.add("period");
                    infoList.add("payment_type");
                    infoList.add("terms_acceptance_status");

                    infoList.add("email");
                    infoList.add("sns");
                    infoList.add("birthday");
                    infoList.add("gender");
                    infoList.add("permission");

                    infoList.add("plan_name");
                    infoList.add("agreement_info");
                    infoList.add("is_password");

                    infoList.add("macaddress_regist_max");
                    AccountStatusDto accountStatusDto = new AccountStatusDto(infoList);

                    ApiAccessorImpl api = ApiAccessorImpl.getInstance();
                    CustomProgressDialog.show(getContext());
                    api.callGetAccountInfoApi(accountStatusDto, new MainThreadCallback() {
                        @Override
                        public void onFail(Exception e) {
                            CustomProgressDialog.dismissDialog();

                            loadSwitchStatus();
                            addDim();
                            settingPopup.showAtLocation(dimOverlay, Gravity.CENTER, 0, 0);
                        }

                        @Override
                        public void onSuccess(JSONObject json) {
                            CustomProgressDialog.dismissDialog();

                            ClientStatusVo vo = new ClientStatusVo(json);
                            String code = vo.getStatus_code();
                            if (code.equals("200") || code.equals("201")) {
                                vo.saveAccount();
                            }
                            loadSwitchStatus();
                            addDim();
                            settingPopup.showAtLocation(dimOverlay, Gravity.CENTER, 0, 0);
                        }
                    });
                }
            }
        });
        // The done button is the only place that clears showPopupFlg. Dismissing the popup also
        // triggers the dismiss listener, which removes the dim.
        CustomImageButton mSttingDone = (CustomImageButton) popupView.findViewById(R.id.setting_done);
        mSttingDone.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                if (settingPopup.isShowing()) {
                    settingPopup.dismiss();
                    showPopupFlg = false;
                }
            }
        });
    }

    /**
     * Applies an encryption switch change. Without VPN consent it stores the auto-encrypt value
     * and redraws the card; turning it on re-sets the switch silently and starts the consent flow,
     * and turning it off logs out the VPN. With consent it posts the setting through setWifiTms.
     * The switches are re-enabled at once, before setWifiTms answers.
     */
    private void changeEncryptionSwitch(CompoundButton compoundButton) {
        //リペアロイドでタグ記録
        if (compoundButton.isChecked()) {
            ReproHelper.shared().track(REvent.Home.TOGGLE_HOME_VPN_ON);
        } else {
            ReproHelper.shared().track(REvent.Home.TOGGLE_HOME_VPN_OFF);
        }

        if (!vpn.isPrepared(getActivity())) {
            MyStatus.getInstance().setAutoEncryptWifi(encryptionSwitch.isChecked());
            setmHomeVpnState(!encryptionSwitch.isChecked(), MyStatus.getInstance().isAcceptedVpn());
            if (encryptionSwitch.isChecked()) {
                changeChecked(compoundButton, autoEncryptionChangeListener, true);
                vpn.prepareVPN(getActivity());
            } else {
                vpn.logoutVpn();
            }
        } else {
            setWifiTms(encryptionSwitch);
        }
        enableSettingSwitch();
    }

    /**
     * Truncates toward zero to one decimal place. Examples: 1.4305 becomes 1.4, 2.99 becomes 2.9
     * and -1.49 becomes -1.4.
     */
    private double formatRoundDown(double count) {
        // 小数第二位以下は切り捨て、小数第一位までの数値にする
        BigDecimal result = new BigDecimal(count);
        result = result.setScale(1, BigDecimal.ROUND_DOWN);
        return result.doubleValue();
    }

    /**
     * Posts the current encrypt-Wi-Fi value from MyStatus with a false first argument. Both
     * outcomes only close the progress dialog; nothing is rolled back on failure.
     */
    public void callSettingApi() {
        SettingDto settingDto = new SettingDto(false, MyStatus.getInstance().isEncryptWifi());
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        api.callPostSetting(settingDto, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
            }
        });
    }

    /**
     * Posts whether either switch asks for encryption. Example: auto off and manual on sends true.
     * A failure or a non-200 code reverts the given switch through setErrorState. On success,
     * MyStatus takes the new value for whichever switch made the call. On Wi-Fi, the byte counters
     * are then sampled and the VPN is logged in or out according to isEncryptWifi.
     */
    private void setWifiTms(Switch control) {

        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        CustomProgressDialog.show(context);
        api.callPostSetting(new SettingDto(false, encryptionSwitch.isChecked() || mHomeVpnStateSwitch.isChecked()), new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                setErrorState(control);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                String resultCode = JsonUtil.getString(json, "response_code");
                if (!"200".equals(resultCode)) {
                    setErrorState(control);
                    return;
                }

                if (control == encryptionSwitch) {
                    MyStatus.getInstance().setAutoEncryptWifi(control.isChecked());
                    setmHomeVpnState(!control.isChecked(), MyStatus.getInstance().isForceVpn());
                } else if (control == mHomeVpnStateSwitch) {
                    MyStatus.getInstance().setForceVpn(control.isChecked());
                }

                // The VPN is only started or stopped when the active network is Wi-Fi. On mobile
                // data the setting is saved but the VPN state is left as it is.
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(context.CONNECTIVITY_SERVICE);
                NetworkInfo activeInfo = cm.getActiveNetworkInfo();
                if (activeInfo != null && activeInfo.isConnected()) {
                    if (activeInfo != null && activeInfo.getType() == ConnectivityManager.TYPE_WIFI) {

                        // メトリクス計測
                        WifiUtil.addRxTxBytes();

                        if (MyStatus.getInstance().isEncryptWifi()) {
                            VPNManager.getInstance().loginVpn();
                        } else {
                            VPNManager.getInstance().logoutVpn();
                        }
                    }
                }
                enableSettingSwitch();
            }
        });

    }

    /**
     * Undoes a switch change after a failure, using the opposite of the switch's current position.
     * Encryption restores MyStatus, resets the switch silently and redraws the card. The manual
     * switch restores force-VPN and lets setmHomeVpnState redraw it. Notification restores
     * MyStatus and the switch. A button that is none of the three only re-enables the switches.
     */
    private void setErrorState(Switch control) {

        if (control == encryptionSwitch) {
            MyStatus.getInstance().setAutoEncryptWifi(!control.isChecked());
            changeChecked(encryptionSwitch, autoEncryptionChangeListener, !control.isChecked());
            setmHomeVpnState(!control.isChecked(), MyStatus.getInstance().isAcceptedVpn());
        } else if (control == mHomeVpnStateSwitch) {
            MyStatus.getInstance().setForceVpn(!control.isChecked());
            setmHomeVpnState(true, MyStatus.getInstance().isAcceptedVpn());
        } else if (control == notificationSwitch) {
            MyStatus.getInstance().setNotification(!control.isChecked());
            changeChecked(notificationSwitch, notificationChangeListener, !control.isChecked());
        }
        enableSettingSwitch();
    }

    /**
     * Notification defaults to on when no value is stored. Encryption is enabled from
     * SETTING_AUTO_ENCRYPTION, default on, only when MyStatus allows VPN use, and is otherwise
     * greyed out and unchecked. The card is drawn twice, first with b2 false to clear the manual
     * switch, then with the stored force-VPN value.
     */
    private void loadSwitchStatus() {

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

        boolean b1 = pref.getBoolean("SETTING_NOTIFICATION", true);
        changeChecked(notificationSwitch, notificationChangeListener, b1);

        if (MyStatus.getInstance().isUseVpn()) {
            boolean b2 = pref.getBoolean("SETTING_AUTO_ENCRYPTION", true);
            enableSwitch(encryptionSwitch, autoEncryptionChangeListener, b2);
        } else {
            disableSwitch(encryptionSwitch, false);
        }

        boolean b3 = MyStatus.getInstance().isForceVpn();
        setmHomeVpnState(!encryptionSwitch.isChecked(), false);
        setmHomeVpnState(!encryptionSwitch.isChecked(), b3);
    }

    /**
     * The listener is removed and not put back, so a disabled switch can never start a change.
     * Multiplying the thumb and track by light grey gives the disabled look.
     */
    private void disableSwitch(Switch control, boolean isChecked) {

        control.setOnCheckedChangeListener(null);
        control.setChecked(isChecked);
        ((Switch) control).getThumbDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        ((Switch) control).getTrackDrawable().setColorFilter(Color.LTGRAY, PorterDuff.Mode.MULTIPLY);
        control.setEnabled(false);
    }

    /**
     * Enables the switch, sets its state silently and reattaches the given listener. Clearing the
     * colour filters removes the grey tint that disableSwitch adds.
     */
    private void enableSwitch(Switch control, CompoundButton.OnCheckedChangeListener listener, boolean isChecked) {

        control.setEnabled(true);
        control.setOnCheckedChangeListener(null);
        control.setChecked(isChecked);
        control.setOnCheckedChangeListener(listener);
        ((Switch) control).getThumbDrawable().setColorFilter(null);
        ((Switch) control).getTrackDrawable().setColorFilter(null);
    }

    /**
     * This overload only removes the grey tint and enables the switch. It leaves the listener and
     * checked state unchanged.
     */
    private void enableSwitch(Switch control) {
        ((Switch) control).getThumbDrawable().setColorFilter(null);
        ((Switch) control).getTrackDrawable().setColorFilter(null);
        control.setEnabled(true);
    }

    /**
     * Restores the encryption switch after a change and keeps its current position when VPN use is
     * allowed, or greys and unchecks it when it is not. The notification switch is always
     * re-enabled.
     */
    private void enableSettingSwitch() {
        if (MyStatus.getInstance().isUseVpn()) {
            boolean encryption = encryptionSwitch.isChecked();
            enableSwitch(encryptionSwitch, autoEncryptionChangeListener, encryption);
        } else {
            disableSwitch(encryptionSwitch,false);
        }
        notificationSwitch.setEnabled(true);
    }

    /**
     * b1 means manual mode, passed as the opposite of auto-encrypt, and b2 means a VPN is
     * requested. Without VPN permission the row shows the link text. On LTE or OFFLINE it shows
     * offline text. In auto mode the switch is hidden and the row is green. In manual mode the
     * switch shows on only when b2 is true and the VPN is connecting or connected. Example: manual
     * mode with force-VPN set but no VPN running shows the off text.
     */
    private void setmHomeVpnState(boolean b1, boolean b2) {
        // This is called from network and API callbacks that can run before onCreateView has bound
        // the views, so the method does nothing until the switch exists.
        if (mHomeVpnStateSwitch == null) {
            return;
        }
        if (!MyStatus.getInstance().isUseVpn()) {
            mHomeVpnStateSwitch.setVisibility(View.GONE);
            changeChecked(mHomeVpnStateSwitch, mVpnCheckChangeListener, false);
            mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_grey);
            setSpannableString();
        } else {
            if (networkStatus == NetworkStatus.LTE || networkStatus == NetworkStatus.OFFLINE) {
                mHomeVpnState.setText(R.string.home_vpn_status_manual_offline);
                mHomeVpnStateSwitch.setVisibility(View.GONE);
                changeChecked(mHomeVpnStateSwitch, mVpnCheckChangeListener, false);
                mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_grey);
            } else {
                if (!b1) {
                    mHomeVpnStateSwitch.setVisibility(View.GONE);
                    changeChecked(mHomeVpnStateSwitch, mVpnCheckChangeListener, false);
                    mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_green);
                    mHomeVpnState.setText(R.string.home_vpn_status_auto_on);
                } else {
                    mHomeVpnStateSwitch.setVisibility(View.VISIBLE);
                    if (b2 && VPNManager.getInstance().isVpnConnectingOrConnected()) {
                        mHomeVpnState.setText(R.string.home_vpn_status_manual_on);
                        mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_green);
                        changeChecked(mHomeVpnStateSwitch, mVpnCheckChangeListener, b2);
                    } else {
                        mHomeVpnState.setText(R.string.home_vpn_status_manual_off);
                        mHomeVpnStateBackground.setBackgroundResource(R.drawable.shape_radius_grey);
                        changeChecked(mHomeVpnStateSwitch, mVpnCheckChangeListener, false);
                    }
                }
            }
        }
    }

    /**
     * The link string is compiled as a regular expression and searched for in the message, and
     * every match becomes a clickable span that opens the VPN how-to URL. With no match the text
     * shows as plain text. LinkMovementMethod is needed for taps on the spans to be delivered.
     */
    private void setSpannableString() {

        String text = getString(R.string.home_vpn_status_no_authority);
        String htmlColorString = getString(R.string.home_vpn_status_no_authority_link);
        Spannable sp = Spannable.Factory.getInstance().newSpannable(text);
        Matcher matcherColor = Pattern.compile(htmlColorString).matcher(text);

        while (matcherColor.find()) {
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    Uri uri = Uri.parse(getString(R.string.url_vpn_how_to_use));
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }, matcherColor.start(), matcherColor.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mHomeVpnState.setText(sp);
        mHomeVpnState.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Alpha and visibility are set together, so the overlay both shows and takes up its space
     * while the settings popup is open.
     */
    private void addDim() {
        if (dimOverlay != null) {
            dimOverlay.setAlpha(1.0f);
            dimOverlay.setVisibility(View.VISIBLE);
        }
    }

    private void clearDim() {
        if (dimOverlay != null) {
            dimOverlay.setAlpha(0.0f);
            dimOverlay.setVisibility(View.GONE);
        }
    }

    /**
     * Only stops the pull spinner when it is running. Refresh calls it right after the synchronous
     * redraw.
     */
    private void stopRefresh() {
        if (swipeRefreshLayout != null) {
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Returns true when the default display is less than 400 pixels wide.
     */
    private boolean isGaraho() {

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        if (size.x < 400) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Lets other classes suppress the next resume refresh, for example before they show something
     * that pauses this screen.
     */
    public void setNoUpdateFlag(boolean flag) {
        noUpdateFlag = flag;
    }

    /**
     *  Banner表示処理
     *
     * @param bannerType 表示バナータイプ
     */
    private void setBannerVisibility(int bannerType) {
        // Shows at most one banner. Type 2 shows banner3 during a trial and banner12 otherwise.
        // Types 5 to 10 map to banners 6 to 11, so type 7 shows banner8. 9999 shows banner12 and
        // -1 hides all banners. Any other value leaves the current visibility as it is.
        switch (bannerType) {
            // フリーユーザー向け
            case 2:
                if (AccountUtil.isTrialAccount()) {
                    // Trial期間中
                    mBanner2.setVisibility(View.GONE);
                    mBanner3.setVisibility(View.VISIBLE);
                    mBanner6.setVisibility(View.GONE);
                    mBanner7.setVisibility(View.GONE);
                    mBanner8.setVisibility(View.GONE);
                    mBanner9.setVisibility(View.GONE);
                    mBanner10.setVisibility(View.GONE);
                    mBanner11.setVisibility(View.GONE);
                    mBanner12.setVisibility(View.GONE);
                } else if (AccountUtil.isFreeAccount()) {
                    // Trial期間外
                    mBanner2.setVisibility(View.GONE);
                    mBanner3.setVisibility(View.GONE);
                    mBanner6.setVisibility(View.GONE);
                    mBanner7.setVisibility(View.GONE);
                    mBanner8.setVisibility(View.GONE);
                    mBanner9.setVisibility(View.GONE);
                    mBanner10.setVisibility(View.GONE);
                    mBanner11.setVisibility(View.GONE);
                    mBanner12.setVisibility(View.VISIBLE);
                } else {
                    // 本契約済みユーザー向け
                    mBanner2.setVisibility(View.GONE);
                    mBanner3.setVisibility(View.GONE);
                    mBanner6.setVisibility(View.GONE);
                    mBanner7.setVisibility(View.GONE);
                    mBanner8.setVisibility(View.GONE);
                    mBanner9.setVisibility(View.GONE);
                    mBanner10.setVisibility(View.GONE);
                    mBanner11.setVisibility(View.GONE);
                    mBanner12.setVisibility(View.VISIBLE);
                }
                break;

            // その他コンテンツ向け
            case 5:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.VISIBLE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.GONE);
                break;
            case 6:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.VISIBLE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.GONE);
                break;
            case 7:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.VISIBLE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.GONE);
                break;
            case 8:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.VISIBLE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.GONE);
                break;
            case 9:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.VISIBLE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.GONE);
                break;
            case 10:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.VISIBLE);
                mBanner12.setVisibility(View.GONE);
                break;
            case 9999:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.VISIBLE);
                break;
            // 非表示
            case -1:
                mBanner2.setVisibility(View.GONE);
                mBanner3.setVisibility(View.GONE);
                mBanner6.setVisibility(View.GONE);
                mBanner7.setVisibility(View.GONE);
                mBanner8.setVisibility(View.GONE);
                mBanner9.setVisibility(View.GONE);
                mBanner10.setVisibility(View.GONE);
                mBanner11.setVisibility(View.GONE);
                mBanner12.setVisibility(View.GONE);
                break;
            // 未知のタイプは表示を変更しない
            default:
                break;
        }
    }

    /**
     * Requests the account fields listed below. On 200 or 201 it saves the account, shifts the
     * stored service and menu ids, sets the banners and the unread badge, checks the VPN role and,
     * once per fragment, the mode. A 404 reply, another code or a failed call show banner type
     * 9999, and the two error codes also show a dialog. Callbacks after detachment are ignored.
     */
    private void checkClinentStatus() {

        ArrayList<String> infoList = new ArrayList<String>();
        infoList.add("status");
        infoList.add("service_domain");
        infoList.add("user_id");
        infoList.add("cancellation");
        infoList.add("period");
        infoList.add("payment_type");
        infoList.add("terms_acceptance_status");

        infoList.add("email");
        infoList.add("sns");
        infoList.add("birthday");
        infoList.add("gender");
        infoList.add("permission");

        infoList.add("plan_name");
        infoList.add("service_id");
        infoList.add("menu_id");
        infoList.add("trial_limit");

        infoList.add("banner_type");
        infoList.add("unread_message");
        infoList.add("agreement_info");
        infoList.add("is_password");

        infoList.add("macaddress_regist_max");

        AccountStatusDto accountStatusDto = new AccountStatusDto(infoList);
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        api.callGetAccountInfoApi(accountStatusDto, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                if (isDetached() || getActivity() == null || getView() == null) {
                    return;
                }
                setBannerVisibility(9999);
                Log.w(TAG, e);
            }

            @Override
            public void onSuccess(JSONObject json) {
                if (isDetached() || getActivity() == null || getView() == null) {
                    return;
                }
                ClientStatusVo clientStatusVo = new ClientStatusVo(json);
                String statusCode = clientStatusVo.getStatus_code();
                if (statusCode.equals("200") || statusCode.equals("201")) {

                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                    SharedPreferences.Editor editor = pref.edit();

                    // The previous current ids are copied to the OLD_ keys before they are
                    // overwritten. A first run copies the -1 default.
                    int oldServiceId = pref.getInt("NOW_SERVICE_ID", -1);
                    editor.putInt("OLD_SERVICE_ID", oldServiceId);

                    int oldMenuId = pref.getInt("NOW_ACCOUNT_MENU_ID", -1);
                    editor.putInt("OLD_ACCOUNT_MENU_ID", oldMenuId);

                    clientStatusVo.saveAccount();

                    editor.putInt("NOW_SERVICE_ID", clientStatusVo.getService_id());
                    editor.putInt("NOW_ACCOUNT_MENU_ID", clientStatusVo.getMenu_id());
                    editor.commit();

                    int bannerType = clientStatusVo.getBanner_type();

                    // Banner表示処理
                    setBannerVisibility(bannerType);

                    // The badge and the static menu list are only updated when the attached
                    // context is a HomeActivity.
                    if (context instanceof HomeActivity) {
                        ((HomeActivity) context).setUnreadMessageBadge(clientStatusVo.getUnread_message());
                        MenuListFragment.fragment.updateMenuList();
                    }
                    checkVpnRole();

                    if (!showModeChangeDialog) {
                        checkMode();
                    }
                } else if (statusCode.equals("404")) {
                    // The error dialog is shown on TopActivity's instance, so the whole branch
                    // returns early when that activity is missing or destroyed, and the banners
                    // then stay as they were.
                    if (TopActivity.getInstance() == null || TopActivity.getInstance().isDestroyed()) {
                        return;
                    }

                    // Banner表示処理
                    setBannerVisibility(9999);
                    CustomAlertDialog.createDefaultDialog(TopActivity.getInstance()
                            , ResourceUtil.getString(R.string.error_id_not_found)).show();
                } else {
                    if (TopActivity.getInstance() == null || TopActivity.getInstance().isDestroyed()) {
                        return;
                    }

                    // Banner表示処理
                    setBannerVisibility(9999);
                    CustomAlertDialog.createDefaultDialog(TopActivity.getInstance()
                            , ResourceUtil.getString(R.string.error_unknown)).show();
                }
            }
        });
    }

    /**
     * Status 1 shows the switch-to-security dialog, whose OK asks the host to show the VPN
     * tutorial if it implements the listener interface. Status 2 shows the switch-to-standard
     * dialog. Any other value shows nothing and leaves showModeChangeDialog false, so the check
     * runs again on the next account refresh.
     */
    private void checkMode() {
        int status = MyStatus.getInstance().checkModeChange();
        switch (status) {
            case 1:
                showModeChangeDialog = true;
                new AlertDialog.Builder(getActivity())
                        .setMessage(ResourceUtil.getString(R.string.home_mode_change_to_security))
                        .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (context instanceof HomeTopStatusFragmentListener) {
                                    ((HomeTopStatusFragmentListener) context).showVpnTutorial();
                                }
                            }
                        })
                        .show();
                break;
            case 2:
                showModeChangeDialog = true;
                new AlertDialog.Builder(getActivity())
                        .setMessage(ResourceUtil.getString(R.string.home_mode_change_to_standard))
                        .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), null)
                        .show();
                break;
        }
    }

    private void checkVpnRole() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // These keys differ from the NOW_ keys written in checkClinentStatus. Both ids default to
        // 0 when they are absent.
        int serviceId = pref.getInt("SERVICE_ID", 0);
        int accountMenuId = pref.getInt("ACCOUNT_MENU_ID", 0);
        Log.d("HomeTopStatusFragment->callMasterRoleApi()"
                , String.format("{ Account[SERVICE_ID]=%s, Account[MENU_ID]=%s }", serviceId, accountMenuId));

        // The try only covers exceptions thrown while the call is being made. Exceptions inside
        // the callbacks are outside it.
        try {
            ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
            apiAccessor.callMasterRoleApi(serviceId, accountMenuId, new MainThreadCallback() {
                @Override
                public void onFail(Exception e) {
                    Log.e("HomeTopStatusFragment->callMasterRoleApi()", "FAIL", e);
                }

                @Override
                public void onSuccess(JSONObject json) {
                    RoleMasterVo vo = new RoleMasterVo(json);

                    if (!"200".equals(vo.getResponseCode())) {
                        Log.w("HomeTopStatusFragment->callMasterRoleApi()", String.format("API RESPONSE = [%s]", vo.getResponseCode()));
                        return;
                    }
                    if (vo.getCount() <= 0) {
                        Log.w("HomeTopStatusFragment->callMasterRoleApi()", "SERVICE COUNT = [0]");
                        return;
                    }

                    // The VPN permission is read before ROLE_VPN_MST is written, so the comparison
                    // below is made against the previous state.
                    boolean useVpn = MyStatus.getInstance().isUseVpn();
                    Log.d("HomeTopStatusFragment->callMasterRoleApi()", String.format("{ tms=%s, secure_wifi=%s }", vo.useTms(), vo.useVpn()));

                    // アクションメニュー権限更新処理
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putBoolean("ROLE_VPN_MST", vo.useVpn());
                    editor.commit();

                    // VPN権限が変わった場合は設定を初期化
                    if (useVpn != vo.useVpn()) {
                        editor.putBoolean("SETTING_AUTO_ENCRYPTION", false);
                        editor.putBoolean("SETTING_FORCE_VPN", false);
                        editor.commit();
                        setmHomeVpnState(!MyStatus.getInstance().isAutoEncryptWifi(), MyStatus.getInstance().isForceVpn());
                        callSettingApi();
                    }
                    // When the role grants neither the tms nor the VPN feature, a running VPN is
                    // shut down.
                    if (!vo.useTms() && !vo.useVpn() && vpn.isVpnConnected()) {
                        vpn.finishVpn();
                    }
                }
            });
        } catch (Exception e) {
            Log.e("HomeTopStatusFragment->callMasterRoleApi()", "JSON", e);
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW. When no app can, the exception is logged
     * and nothing else happens.
     */
    private void openBrowser(String url) {
        Uri uri = Uri.parse(url);
        Intent i = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(i);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Unless VPN_DIALOG_AGREE is stored as true, the encryption switch is set off with its
     * listener detached, so no API call is made. Then the enabled state and tint are refreshed.
     */
    public void changeSwitch() {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        encryptionSwitch.setOnCheckedChangeListener(null);
        if (!pref.getBoolean("VPN_DIALOG_AGREE", false)) {
            encryptionSwitch.setChecked(false);
        }
        encryptionSwitch.setOnCheckedChangeListener(autoEncryptionChangeListener);
        enableSettingSwitch();
    }

    /**
     * Posts the redraw to the main looper so callers on any thread can use it. It only runs once
     * the three card views have been bound.
     */
    public void changemHomeVpnStateSwitch() {
        if (mHomeVpnStateSwitch != null && mHomeVpnStateBackground != null && mHomeVpnState != null) {
            new Handler(Looper.getMainLooper()).post(() -> {
                setmHomeVpnState(!MyStatus.getInstance().isAutoEncryptWifi(), MyStatus.getInstance().isForceVpn());
            });
        }
    }

    /**
     * Clears the skip flag and redraws only the balloon from a fresh classification. The
     * networkStatus field and the VPN card are left unchanged.
     */
    public void changeVpnStatus() {
        setNoUpdateFlag(false);
        updateBalloonMessage(getNetWorkStatus());
    }

    public void showAppReviewPU() {
        checkAppReviewStatus();
    }

    /**
     * The server decides whether to prompt: only a 200 reply whose display value is "1" leads on
     * to the message dialog. Every other code is ignored, so a failure never shows anything to the
     * user.
     */
    public void checkAppReviewStatus() {
        ApiAccessorImpl apiAccessorImpl = ApiAccessorImpl.getInstance();
        apiAccessorImpl.callGetAppReviewApi(new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "callGetAppReviewApi: End", e);
            }

            @Override
            public void onSuccess(JSONObject json) {
                String responseCode = JsonUtil.getString(json, "response_code");
                switch (responseCode) {
                    case "200":
                        AppReviewVo appReviewVo = new AppReviewVo(json);
                        String display = appReviewVo.getDisplay();
                        if (display.equals("1")) {
                            showCauseMessageDialog(appReviewVo);
                        }
                        break;
                    case "400":
                        break;
                    case "401":
                        break;
                    case "404":
                        break;
                    case "500":
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Registers that the prompt was accepted. Only a 201 reply launches the in-app review flow;
     * other codes and failures are only logged or ignored.
     */
    private void callReviewApi() {
        AppReviewDto appReviewDto = new AppReviewDto();
        ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
        apiAccessor.callRegisterAppReviewApi(appReviewDto, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                Log.e(TAG, "callRegisterAppReviewApi: End", e);
            }

            @Override
            public void onSuccess(JSONObject json) {
                String responseCode = JsonUtil.getString(json, "response_code");
                switch (responseCode) {
                    case "201":
                        setShowAppReviewPU();
                        break;
                    case "400":
                        break;
                    case "401":
                        break;
                    case "404":
                        break;
                    case "500":
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * With a message, a dialog that cannot be cancelled is shown, whose only button registers the
     * review, and it replaces any dialog stored in alertDialog. With a blank message the
     * registration goes ahead without asking.
     */
    private void showCauseMessageDialog(AppReviewVo appReviewVo) {
        if (StringUtil.isNotBlank(appReviewVo.getCauseMessage())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setCancelable(false).setMessage(appReviewVo.causeMessage)
                    .setPositiveButton("OK", (dialog, which) -> {
                        callReviewApi();
                    });
            if (StringUtil.isNotBlank(appReviewVo.getCauseMessageTitle())) {
                builder.setTitle(appReviewVo.causeMessageTitle);
            }
            if (null != alertDialog) {
                alertDialog.dismiss();
            }
            alertDialog = builder.show();
        } else {
            callReviewApi();
        }
    }

    /**
     * Sets noUpdateFlag, so the resume after the review sheet skips one refresh. If the review
     * info request fails, nothing is launched, and the flow's outcome is not used.
     */
    private void setShowAppReviewPU() {
        noUpdateFlag = true;
        ReviewManager manager = ReviewManagerFactory.create(getActivity());
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(getActivity(), reviewInfo);
                flow.addOnCompleteListener(task1 -> {
                    // レビュー結果で何かすることもないので何もしない
                });
            }
        });
    }

    /**
     * Sends the device's location permission level, GPS state and system notification permission,
     * not the switch value itself. A failure or a non-200 code reverts the notification switch
     * through setErrorState.
     */
    private void setNotificationSwitch() {
        String service = DeviceDto.getLocationService(PermissionUtil.checkCoarseLocationPermissions(getContext()),PermissionUtil.checkLocationPermissions(getContext()),PermissionUtil.checkBackgroundLocationPermissions(getContext()));
        boolean gps = DeviceUtil.isGpsEnabled();
        boolean notification = DeviceUtil.areNotificationsEnabled();
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        CustomProgressDialog.show(context);
        api.callUpdateDeviceApi(new DeviceDto(service, gps, notification),new MainThreadCallback(){
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                Log.e(TAG, "callUpdateDeviceApi fail. " + e.getMessage());
                setErrorState(notificationSwitch);
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();

                String resultCode = JsonUtil.getString(json, "response_code");
                Log.d(TAG, "callUpdateDeviceApi response_code:" + resultCode);

                if (!"200".equals(resultCode)) {
                    setErrorState(notificationSwitch);
                }

            }
        });
    }

    /**
     * Repeats the connectivity check, then replaces the content layout with a period-6
     * UsageReportFragment built from the report and adds it to the back stack, so Back returns to
     * this screen.
     */
    private void moveToUsageReport(@NonNull TrafficReportVo vo) {
        if (!NetworkUtil.isConnectedNetwork()) {
            alertDialog = CustomAlertDialog.createDefaultDialog(context,
                    ResourceUtil.getString(R.string.error_connection_retry));
            alertDialog.show();
        } else {
            if (getActivity() == null || getActivity().isDestroyed()) {
                return;
            }
            UsageReportFragment fragment = UsageReportFragment.newInstance(new UsageReportVo(vo.getTargetDate(), 6, vo));
            getActivity().getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.anim.slide_in_top,
                            R.anim.slide_out_top,
                            R.anim.slide_in_top,
                            R.anim.slide_out_top)
                    .replace(R.id.content_layout, fragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Period 6 comes from tapping the report area, so success navigates and errors show a dialog.
     * Any other period fills the home amounts on success and shows the no-connection text on
     * error. Codes other than 200, including 400, 401 and 500, are all handled as errors.
     */
    public void callTrafficReportApi(final int period) {
        ApiAccessorImpl apiAccessor = ApiAccessorImpl.getInstance();
        TrafficReportDto dto = new TrafficReportDto();
        dto.target_month = dto.getTargetMonth();
        dto.period = period;
        apiAccessor.callTrafficReportApi(dto, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                Log.e(TAG, "callTrafficReportApi fail: " + e.getMessage());

                if (period == 6) {
                    CustomAlertDialog.createDefaultDialog(context
                            , ResourceUtil.getString(R.string.error_connection_retry)).show();
                } else {
                    amountWifi.setText(ResourceUtil.getString(R.string.no_connection_data));
                    amountVpn.setText(ResourceUtil.getString(R.string.no_connection_data));
                }
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                String responseCode = JsonUtil.getString(json, "response_code");
                Log.d(TAG, "callTrafficReportApi success: " + responseCode);
                // The report is built with the target date taken from the same DTO, so the values
                // shown match the month that was requested.
                TrafficReportVo vo = new TrafficReportVo(dto.getTargetDate(), json);
                switch (responseCode) {
                    case "200":
                        if (period == 6) {
                            moveToUsageReport(vo);
                        } else {
                            setTotalTrafficValue(vo);
                        }
                        break;
                    case "400":
                    case "401":
                    case "500":
                    default:
                        if (period == 6) {
                            CustomAlertDialog.createDefaultDialog(context
                                    , ResourceUtil.getString(R.string.error_server2)).show();
                        } else {
                            amountWifi.setText(ResourceUtil.getString(R.string.no_connection_data));
                            amountVpn.setText(ResourceUtil.getString(R.string.no_connection_data));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Caches the report so updateSavedData can reapply it and setTrafficReport can skip a repeat
     * request. The Wi-Fi amount is a double and the VPN connection time is an int, both shown with
     * comma separators.
     */
    private void setTotalTrafficValue(final TrafficReportVo vo) {
        trafficReportVo = vo;
        double totalWifiTraffic = vo.getSum_wifi_traffic();
        String trafficWifi = StringUtil.toCommaString(totalWifiTraffic);
        amountWifi.setText(trafficWifi);
        int totalVpnTraffic = vo.getSum_vpn_connect_time();
        String trafficVpn = StringUtil.toCommaString(totalVpnTraffic);
        amountVpn.setText(trafficVpn);
    }

    private void setTrafficReport() {
        // Only the first network-change broadcast after the cache is cleared or empty triggers a
        // request. Later broadcasts reuse the cached report.
        if (trafficReportVo != null) return;
        callTrafficReportApi(1);
    }

    // ぽいかつ画面への遷移
    public void moveToPoikatsuView() {
        // Starts the chain session URL, then master data, then PoikatsuActivity. When offline it
        // does nothing here, so the error dialog in banner10's listener is the only offline
        // feedback.
        if (NetworkUtil.isConnectedNetwork()) {
            getPoikatsuSessionUrl();
        }
    }

    // ぽいかつ画面への遷移
    public void moveToPoikatsutView(String url) {
        // The connectivity check is repeated because two API calls have run since the tap. The URL
        // is passed to PoikatsuActivity under KEY_URL_POIKATSU.
        if (!NetworkUtil.isConnectedNetwork()) {
            // 通信エラー時のダイアログ表示
            alertDialog = CustomAlertDialog.createDefaultDialog(context,
                    ResourceUtil.getString(R.string.error_connection_retry));
            alertDialog.show();
        } else {
            Intent intent = new Intent(context, PoikatsuActivity.class);
            intent.putExtra("KEY_URL_POIKATSU", url);
            activityResultLauncherPointCallback.launch(intent);
        }
    }

    /**
     * Requests a session URL for the fixed service name. Only a 200 status goes on to the master
     * data request; any other status shows the unknown-error dialog.
     */
    private void getPoikatsuSessionUrl() {
        final String service = "poikatsu";
        CustomProgressDialog.show(getActivity());

        ApiAccessorImpl.getInstance().callGetAccountSessionurlApi(service, new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                CustomAlertDialog.createDefaultDialog(context
                        , ResourceUtil.getString(R.string.error_connection_retry)).show();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();
                SessionUrlVo sessionUrlVo = new SessionUrlVo(json);
                String code = sessionUrlVo.getStatus_code();
                if (code.equals("200")) {
                    getPoikatsuMaster(sessionUrlVo.getUrl());
                } else {
                    CustomAlertDialog.createDefaultDialog(context
                            , ResourceUtil.getString(R.string.error_unknown)).show();
                }
            }
        });
    }

    private void getPoikatsuMaster(String poikatsuUrl) {
        CustomProgressDialog.show(getActivity());

        // A 200 reply stores the interstitial and rewarded ad rates before opening the screen. A
        // 404 reply opens it without storing them, so earlier stored rates stay in place. Other
        // codes show the unknown-error dialog.
        ApiAccessorImpl.getInstance().callPoikatsuMasterApi(new MainThreadCallback() {
            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                CustomAlertDialog.createDefaultDialog(context
                        , ResourceUtil.getString(R.string.error_connection_retry)).show();
            }

            @Override
            public void onSuccess(JSONObject json) {
                CustomProgressDialog.dismissDialog();

                final PoikatsuMasterVo masterVo = new PoikatsuMasterVo(json);
                String responseCode = masterVo.getResponseCode();
                switch (responseCode) {
                    case "200":
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit();
                        editor.putInt("AD_RATIO_INTERSTITIAL", masterVo.getInterstitialAdsRate());
                        editor.putInt("AD_RATIO_REWARDED", masterVo.getRewardedAdsRate());
                        editor.commit();
                        moveToPoikatsutView(poikatsuUrl);
                        break;
                    case "404":
                        // とりあえずそのまま進む
                        moveToPoikatsutView(poikatsuUrl);
                        break;
                    default:
                        CustomAlertDialog.createDefaultDialog(context
                                , ResourceUtil.getString(R.string.error_unknown)).show();
                        break;
                }
            }
        });
    }

    /**
     * Implemented by the host context. checkMode only calls it when the attached context
     * implements this interface.
     */
    public interface HomeTopStatusFragmentListener {
        void showVpnTutorial();
    }
}
