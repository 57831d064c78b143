/*
 * Runs the first screen a signed-out user sees: it offers an auID login button and a link to the
 * au PAY sign-up page, and it registers the device's push token in the background with up to five
 * attempts. A login runs as a chain of callbacks: callAuspBeginApi opens an external sign-in URI.
 * A later intent with state and code goes through auIdlogin and callAuspLoginApi, then
 * callGetAccountInfoApi, callServiceApi and callSettingApi, and ends in moveHome. A 405 login
 * answer detours through the terms screen, and onActivityResult then calls callAuspRegistApi. The
 * steps share the static instance and context fields, a progress dialog that stays up until the
 * chain ends, and several SharedPreferences keys. App-update dialogs come in through the
 * IVersionable methods.
 */
package jp.ne.wi2.psa.presentation.activity.home;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.repro.android.Repro;

import java.util.ArrayList;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.background.receiver.BootBroadcastReceiver;
import jp.ne.wi2.psa.background.service.TotalTrafficService;
import jp.ne.wi2.psa.common.consts.REvent;
import jp.ne.wi2.psa.common.consts.RUserProfile;
import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.AppsFlyerHelper;
import jp.ne.wi2.psa.common.util.DeviceUtil;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.common.util.PermissionUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.WifiUtil;
import jp.ne.wi2.psa.presentation.CustomOnClickListener;
import jp.ne.wi2.psa.presentation.IVersionable;
import jp.ne.wi2.psa.presentation.activity.base.BaseActivity;
import jp.ne.wi2.psa.presentation.activity.regist.AuPayActivity;
import jp.ne.wi2.psa.presentation.activity.regist.TermsOfServiceActivity;
import jp.ne.wi2.psa.presentation.dialog.TutorialEapSettingsDialog;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspBeginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspLoginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspRegistDto;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.SettingDto;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.service.logic.vo.api.RoleMasterVo;
import jp.ne.wi2.psa.service.logic.vo.api.VersionVo;
import jp.ne.wi2.psa.service.logic.wifi.WifiNetworkManager;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.ne.wi2.psa.service.marketing.SC2Manager;
import jp.ne.wi2.psa.service.marketing.SC2UserProfile;
import jp.ne.wi2.psa.view.CustomAlertDialog;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.CustomProgressDialog;
import jp.ne.wi2.psa.view.CustomTextView;

import org.json.JSONObject;

/**
 * Entry screen for auID login and sign-up. Beyond its own fields it keeps static state (instance,
 * context, isTap) that callbacks use to find the screen after asynchronous API calls return.
 */
public class TopActivity extends BaseActivity implements IVersionable {

    /**
     * Log tag for the update-dialog, AuspBegin, AuspLogin, AuspRegist and account-info messages;
     * the device-registration code logs under TAG instead.
     */
    private static String LOG_TAG = TopActivity.class.getSimpleName();

    /**
     * Each new TopActivity overwrites the static instance, so getInstance always returns the most
     * recently constructed one, not necessarily the one that started a request.
     */
    public TopActivity() {
        instance = this;
    }

    /**
     * Returns null until a TopActivity has been constructed. Callers that show dialogs on the
     * result, such as loginFailure, also check isDestroyed first.
     */
    public static TopActivity getInstance() {
        return instance;
    }

    private final String TAG = TopActivity.class.getSimpleName();
    /**
     * Alias for this, so the anonymous callbacks below can reach the activity where a bare this
     * would mean the callback object.
     */
    private Activity m_activity = this;
    /**
     * Remaining device-registration attempts. registDevice decrements it before each try, so at
     * most five requests are made. For example, five failures take it from 5 to 0, and the sixth
     * call shows the connection-error dialog instead of trying again.
     */
    private int registDeviceIdTryCount = 5;
    /**
     * Set once the Play Store page has been opened for an update. onStop then closes the whole
     * task rather than leaving this screen behind it.
     */
    private boolean taskKillFlg = false;

    /**
     * Most recent error dialog raised by device registration or by auIdlogin, kept so onDestroy
     * can dismiss it.
     */
    private AlertDialog customAlertDialog;
    /**
     * The single update dialog, forced or optional. Both show methods return early while it is
     * showing, and onStop dismisses it.
     */
    private AlertDialog customUpdateAlertDialog;
    /**
     * Suppresses only the optional update dialog. It is set after an auID login intent in onCreate
     * or when the user taps cancel. It lives only as long as this instance and is not persisted.
     */
    private boolean updateCanceled = false;
    /**
     * Shared handler for the update button of both update dialogs. It opens the Play Store listing
     * for this package and marks the task to be closed in onStop.
     */
    DialogInterface.OnClickListener mCbUpdate = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            try {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
                startActivity(intent);
                taskKillFlg = true;
            } catch (Exception e) {
                Log.d(LOG_TAG, "強制アップデート | PlayStore表示できないのでアプリ終了");
                WifiNetworkManager.getInstance().removeNetworkExceptEAP();
                Intent i = new Intent(m_activity, TotalTrafficService.class);
                m_activity.stopService(i);
                Process.killProcess(Process.myPid());
            }
        }
    };

    /**
     * Static handle to the latest created TopActivity, assigned in onCreate. Progress and error
     * dialogs in the API callbacks are shown on it.
     */
    private static Context context;

    /**
     * Debounces the back key. The first press after onResume goes to the base handling and sets
     * isTap. Further presses return false without calling super until onResume clears the flag
     * again.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isTap) {
                return false;
            }
            isTap = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Walks the view tree depth-first from v. It clears the image of every ImageButton and
     * refreshes each view's drawable state. A null view ends that branch, so it is safe to call
     * with a missing root.
     */
    public void cleanupView(View v) {
        if (v == null) return;

        if (v instanceof ImageButton) {
            ((ImageButton) v).setImageDrawable(null);
        }

        v.refreshDrawableState();

        if (v instanceof ViewGroup) {
            for (int i = 0, count = ((ViewGroup) v).getChildCount(); i < count; i++) {
                cleanupView(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    /**
     * Shows exactly one of the two background images, the tablet one or the phone one, depending
     * on DeviceUtil.isTablet. It needs the content view to be set already, because it looks both
     * views up by id.
     */
    private void setBackgroundImage() {
        ImageView imgViewForTablet = (ImageView) findViewById(R.id.tablet_background);
        ImageView imgViewForSp = (ImageView) findViewById(R.id.sp_background);

        if (DeviceUtil.isTablet(this.getApplicationContext())) {
            imgViewForTablet.setVisibility(View.VISIBLE);
            imgViewForSp.setVisibility(View.GONE);
        } else {
            imgViewForTablet.setVisibility(View.GONE);
            imgViewForSp.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Public static so other classes can reach the current top screen. It is written only by the
     * constructor in this file.
     */
    public static TopActivity instance;

    /**
     * 画面作成時に一度だけ呼ばれる
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView; Android throws if content has
        // already been added, so the order of these lines matters.
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_CONTENT_TRANSITIONS);
        setContentView(R.layout.activity_top);
        setBackgroundImage();
        // Registers this instance in the application-wide list of top screens.
        PSAApp.topActivityList.add(this);
        // Assigned before any click handler or API callback can run, because those all show their
        // dialogs through context.
        context = this;

        //ログインボタン クリック
        CustomImageButton login_button = findViewById(R.id.login_button);
        // Login tap: a progress dialog goes up and both analytics services record the action
        // before the begin API is called. The callbacks of callAuspBeginApi dismiss the progress
        // dialog.
        login_button.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                CustomProgressDialog.show(context);

                ReproHelper.shared().track(REvent.Login.ACTION_LOGIN_SMART_PASS_AUID);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.ACTION_LOGIN_SMART_PASS_AUID);

                callAuspBeginApi();
            }
        });
        //auPayサイト経由登録ボタン　クリック
        CustomTextView entry_auid = findViewById(R.id.entry_auid);
        entry_auid.setHighlight(true);
        entry_auid.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(final View v) {
                // Disables the link for 10 ms so a fast double tap does not open the sign-up page
                // twice. The view re-enables itself through postDelayed.
                v.setEnabled(false);

                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                }, 10L);

                // Opens the au PAY sign-up URL inside the app's own AuPayActivity, passing it
                // under the KEY_URL extra.
                Intent intent = new Intent(TopActivity.this, AuPayActivity.class);
                intent.putExtra("KEY_URL", ResourceUtil.getString(R.string.url_entry_aupay));
                startActivity(intent);
            }
        });

        // The device's ANDROID_ID is given to AppsFlyer as an extra identifier for attribution.
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        AppsFlyerLib.getInstance().setAndroidIdData(androidId);

        // Device registration starts on every creation, before the login check, so it runs whether
        // or not this launch carries an auID result.
        registDevice();

        ReproHelper.shared().track(REvent.Tutorial.SCREEN_TUTORIAL);

        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Tutorial.SCREEN_TUTORIAL);
        //AuシングルIDｌログイン処理を行う
        if (auIdlogin() == true) {
            // auIDログインできた場合は更新ダイアログを表示しないようにする
            updateCanceled = true;
            return;
        }

        // The flag is cleared before the dialog is shown, so it appears once per time
        // APP_FIRST_BOOT becomes true. A missing key reads as false and shows nothing.
        if (this.checkFirstStartUp()) {
            this.updateFirstStartUpFlg();

            this.showFirstBootDialog();
        }

        // 通知設定ダイアログのメモ
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!PermissionUtil.checkPostNotificationsPermissions(this)) {
                this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 4);
                MyStatus myStatus = MyStatus.getInstance();
                myStatus.setPostNotificationsDialogStatus(true);
            }
        }
    }

    /**
     * Shared by all TopActivity instances because it is static. It is true after the first back
     * press until the next onResume.
     */
    private static boolean isTap;

    @Override
    protected void onResume() {
        super.onResume();

        // Re-arms the back key each time the screen comes to the front.
        isTap = false;
        // If a matching network setting exists, a tutorial dialog about EAP settings is shown.
        // Otherwise any such dialog still attached from an earlier resume is removed by its tag,
        // so it does not linger once the setting is gone.
        if (WifiUtil.existsNetworkSetting(getApplicationContext())) {
            TutorialEapSettingsDialog tutorialEapSettingsDialog = new TutorialEapSettingsDialog();
            tutorialEapSettingsDialog.show(getSupportFragmentManager());
        } else {
            Fragment f = getSupportFragmentManager().findFragmentByTag(TutorialEapSettingsDialog.TAG);
            if (f != null) {
                getSupportFragmentManager().beginTransaction().remove(f).commit();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Dismisses the update dialog when the screen leaves the foreground. Because both show
        // methods skip while a dialog is showing, this lets a later version check show it again.
        if (customUpdateAlertDialog != null && customUpdateAlertDialog.isShowing()) {
            customUpdateAlertDialog.dismiss();
        }

        // After the Play Store has been opened, the task is finished and removed from recents, so
        // returning does not land on the outdated app.
        if (taskKillFlg) {
            finishAndRemoveTask();
        }
    }

    /**
     * Modal notice with no cancel: back and outside taps are ignored, and the only button simply
     * closes it.
     */
    private void showFirstBootDialog() {
        AlertDialog d = new AlertDialog.Builder(context)
                .setTitle(ResourceUtil.getString(R.string.top_first_boot_title))
                .setMessage(ResourceUtil.getString(R.string.top_first_boot_content))
                .setPositiveButton(ResourceUtil.getString(R.string.top_first_boot_button), (dialog, which) -> {
                })
                .setCancelable(false)
                .create();
        d.show();
    }

    /**
     * デバイス情報の登録（失敗した場合自動でリトライする）
     */
    private void registDevice() {
        // Read once here and captured by both callbacks below, which read REGIST_DEVICE_ID from it
        // when they run rather than now.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        // Decrementing before the request makes the counter count attempts made, not failures.
        if (registDeviceIdTryCount > 0) {
            registDeviceIdTryCount--;
            ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();
            MainThreadCallback callback = new MainThreadCallback() {

                @Override
                public void onSuccess(JSONObject response) {
                    String response_code = JsonUtil.getString(response, "response_code");
                    switch (response_code) {
                        // 201 means a new subscription was accepted. The stored flag makes every
                        // later registration call the update API instead of subscribe, and commit
                        // writes it synchronously.
                        case "201":
                            Log.d(TAG, "201");
                            Log.d(TAG, "complete register token");
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                            SharedPreferences.Editor editor = pref.edit();
                            editor.putBoolean("REGIST_DEVICE_ID", true);
                            editor.commit();
                            break;
                        case "200":
                            Log.d(TAG, "200");
                            break;
                        case "400":
                            Log.d(TAG, "400");
                            // The response can arrive after the screen is gone, and a dialog
                            // cannot be shown on a destroyed activity's window, so the callback
                            // returns without one.
                            if (m_activity == null || m_activity.isDestroyed()) {
                                return;
                            }
                            customAlertDialog = CustomAlertDialog.createDefaultDialog(
                                    m_activity,
                                    ResourceUtil.getString(R.string.communication_error)
                            );
                            customAlertDialog.show();
                            break;
                        case "404":
                            Log.d(TAG, "404");
                            break;
                        case "412":
                            Log.d(TAG, "412");
                            if (m_activity == null || m_activity.isDestroyed()) {
                                return;
                            }
                            customAlertDialog = CustomAlertDialog.createDefaultDialog(
                                    m_activity,
                                    ResourceUtil.getString(R.string.error_device_limit)
                            );
                            customAlertDialog.show();
                            break;
                        default:
                            Log.d(TAG, response_code);
                            if (m_activity == null || m_activity.isDestroyed()) {
                                return;
                            }
                            customAlertDialog = CustomAlertDialog.createDefaultDialog(
                                    m_activity,
                                    ResourceUtil.getString(R.string.error_unknown)
                            );
                            customAlertDialog.show();
                            break;
                    }
                }

                @Override
                public void onFail(Exception e) {
                    Log.e(TAG, "not regist token");
                    // Retries only while the device has never been registered. A failed update of
                    // an already registered device is logged and dropped.
                    boolean flag = pref.getBoolean("REGIST_DEVICE_ID", false);
                    if (!flag) {
                        retryRegistDeviceId(200L);
                    }
                }
            };
            // Get new FCM registration token
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(new OnCompleteListener<String>() {
                        @Override
                        public void onComplete(Task<String> task) {
                            // If the FCM token task fails, registration still goes ahead with an
                            // empty token, so location and notification settings are sent anyway.
                            String registId = "";
                            if (task.isSuccessful()) {
                                registId = task.getResult();
                            }
                            // Summarises the coarse, fine and background location permissions into
                            // one value for the device record, alongside whether GPS and
                            // notifications are enabled.
                            String locationService = DeviceDto.getLocationService(PermissionUtil.checkCoarseLocationPermissions(getApplicationContext()), PermissionUtil.checkLocationPermissions(getApplicationContext()), PermissionUtil.checkBackgroundLocationPermissions(getApplicationContext()));
                            boolean locationServiceSetting = DeviceUtil.isGpsEnabled();
                            boolean isEnableNotification = DeviceUtil.areNotificationsEnabled();
                            DeviceDto deviceDto = new DeviceDto(
                                    registId,
                                    locationService,
                                    locationServiceSetting,
                                    isEnableNotification
                            );
                            boolean flag = pref.getBoolean("REGIST_DEVICE_ID", false);
                            if (!flag) {
                                accessor.callSubscribeDeviceApi(deviceDto, callback);
                            } else {
                                accessor.callUpdateDeviceApi(deviceDto, callback);
                            }
                        }
                    });
        } else {
            // All five attempts are used up, so a connection-error dialog is shown instead of
            // another request.
            customAlertDialog = CustomAlertDialog.createDefaultFinishDialog(
                    m_activity,
                    ResourceUtil.getString(R.string.connection_error)
            );
            customAlertDialog.show();
        }
    }

    /**
     * デバイス情報登録のリトライ
     *
     * @param sleep 遅延時間[MilliSecond]
     */
    private void retryRegistDeviceId(long sleep) {
        try {
            Thread.sleep(sleep);
        } catch (Exception e) {
            Log.d(TAG, e.getStackTrace().toString());
        }
        registDevice();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Handles auID results that reach the screen while it already exists. auIdlogin reads its
        // extras from getIntent().
        this.auIdlogin();
    }

    /**
     * Intent extra names for the auID callback parameters. onActivityResult also reads KEY_STATE
     * to continue registration.
     */
    private final static String KEY_STATE = "state";
    private final static String KEY_CODE = "code";
    /**
     * Request code for the terms screen, matched in onActivityResult.
     */
    private final static int CODE_TERM_ACTIVITY = 1002;

    /**
     * Returns true whenever the intent has isUrlScheme set, even if state or code is missing, so
     * onCreate skips its remaining setup in both cases. Without the flag it returns false and
     * shows nothing.
     */
    private boolean auIdlogin() {
        Intent intent = this.getIntent();
        String state = intent.getStringExtra(KEY_STATE);
        String code = intent.getStringExtra(KEY_CODE);
        boolean isUrlScheme = intent.getBooleanExtra("isUrlScheme", false);
        // The auth code is masked in the log; only whether it is present is shown.
        Log.d(TAG, "isUrlScheme[" + isUrlScheme + "]: state[" + state + "], code[" + (code != null ? "****" : null) + "]");

        if (isUrlScheme) {
            CustomProgressDialog.show(context);
            // A callback missing either parameter cannot be exchanged for a login, so the progress
            // dialog is replaced by a retry-later error and no request is made.
            if (null == state || null == code) {

                ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                CustomProgressDialog.dismissDialog();
                customAlertDialog = CustomAlertDialog.createDefaultDialog(
                        this,
                        ResourceUtil.getString(R.string.error_connection_retry_after_while)
                );
                customAlertDialog.show();
            } else {
                callAuspLoginApi(state, code);
            }
            return true;
        }
        return false;
    }

    /**
     * Final step of a successful login or registration. It resets VPN agreement consent, hands the
     * user id to CheckerManager, starts the background services and opens HomeActivity.
     */
    private void moveHome() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("VPN_DIALOG_AGREE", false);
        editor.apply();

        CheckerManager.getInstance().setUserId(MyStatus.getInstance().getAccountUserId());
        // Posting to a Handler defers the profile request until the current message finishes, so
        // it runs after HomeActivity has been started. The Handler uses the calling thread's
        // Looper.
        new Handler().post(() -> {
            profileRequest();
        });
        BootBroadcastReceiver.startServices(PSAApp.getContext(), true);
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK makes HomeActivity the root of a fresh task, removing
        // this screen and any others from the back stack.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Fetches the listed account fields. isRegistAppsFlyer chooses whether AppsFlyer records a
     * registration (true, from callAuspRegistApi) or a login (false, from callAuspLoginApi).
     */
    private void callGetAccountInfoApi(boolean isRegistAppsFlyer) {
        AccountStatusDto accountDto = new AccountStatusDto(new ArrayList<String>() {{
            add("status");
            add("service_domain");
            add("user_id");
            add("cancellation");
            add("period");
            add("payment_type");
            add("terms_acceptance_status");
            add("email");
            add("birthday");
            add("gender");
            add("permission");
            add("plan_name");
            add("menu_id");
            add("agreement_info");
            add("auid_link");
            add("is_password");
            add("macaddress_regist_max");
        }});

        ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();
        accessor.callGetAccountInfoApi(accountDto, new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                ClientStatusVo accountVo = new ClientStatusVo(responseJson);

                String responseCode = accountVo.getStatus_code();
                if (responseCode.equals("200")
                        || responseCode.equals("201")) {
                    // The account is saved before analytics are set up, and the Crashlytics values
                    // below are read back from preferences rather than from accountVo.
                    accountVo.saveAccount();

                    Repro.setUserID(accountVo.getUser_id());
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.USER_ID, accountVo.getUser_id());
                    ReproHelper.shared().setUserProfileUserStatus(accountVo.getAccount_status());
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.BIRTHDAY, accountVo.getBirthday());
                    ReproHelper.shared().setUserProfileGender(accountVo.getGender());
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.PLAN_TYPE, accountVo.getPlan_type());
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.PRODUCT_ID, accountVo.getMenu_id());
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.SERVICE_ID, accountVo.getService_id());
                    ReproHelper.shared().setUserProfile(RUserProfile.Keys.TERMS_ACCEPTANCE_STATUS, accountVo.getTerms_acceptance_status());

                    SC2Manager.getInstance().setUserId(accountVo.getUser_id());
                    SC2UserProfile sc2UserProfile = new SC2UserProfile();
                    sc2UserProfile.setUerId(accountVo.getUser_id());
                    sc2UserProfile.setPlanType(accountVo.getPlan_type());
                    sc2UserProfile.setProductId(accountVo.getMenu_id());
                    sc2UserProfile.setServiceId(accountVo.getService_id());
                    sc2UserProfile.setTermsAcceptanceStatus(accountVo.getTerms_acceptance_status());
                    SC2Manager.getInstance().setUserProfile(sc2UserProfile);

                    if (isRegistAppsFlyer) {
                        AppsFlyerHelper.trackEventForRegistration(PSAApp.getContext());
                    } else {
                        AppsFlyerHelper.trackEventForLogin(PSAApp.getContext());
                    }

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());

                    // If a key is absent, Crashlytics gets "" for the user id and "0" for the
                    // service id and plan type.
                    FirebaseCrashlytics.getInstance().setUserId(prefs.getString("ACCOUNT_USER_ID", ""));
                    FirebaseCrashlytics.getInstance().setCustomKey("ServiceID", String.valueOf(prefs.getInt("SERVICE_ID", 0)));
                    FirebaseCrashlytics.getInstance().setCustomKey("UserID", prefs.getString("ACCOUNT_USER_ID", ""));
                    FirebaseCrashlytics.getInstance().setCustomKey("PlanType", String.valueOf(prefs.getInt("PLAN_TYPE", 0)));

                    boolean isSuspension = false;
                    // Only account statuses "2", "3" and "4" continue to the role lookup. For
                    // example, "3" calls callServiceApi, while "1" or any other value ends the
                    // flow through loginFailure.
                    switch (accountVo.getAccount_status()) {
                        case "2":
                        case "3":
                        case "4":
                            callServiceApi(accountVo);
                            break;
                        default:
                            isSuspension = true;
                            break;
                    }
                    if (isSuspension) {
                        loginFailure();
                    }

                } else if (responseCode.equals("404")) {
                    Log.d(LOG_TAG, "account info: 404");
                    CustomProgressDialog.dismissDialog();
                    // Shown on the most recently constructed TopActivity, which may differ from
                    // the one that sent the request.
                    CustomAlertDialog.createDefaultDialog(
                            TopActivity.getInstance(),
                            ResourceUtil.getString(R.string.error_id_not_found)
                    ).show();
                } else {
                    Log.d(LOG_TAG, "account info" + responseCode);
                    CustomProgressDialog.dismissDialog();
                    CustomAlertDialog.createDefaultDialog(
                            TopActivity.getInstance(),
                            ResourceUtil.getString(R.string.error_unknown)
                    ).show();
                }

            }

            @Override
            public void onFail(Exception e) {
                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(
                        context,
                        ResourceUtil.getString(R.string.communication_error)
                ).show();
            }
        });
    }

    /**
     * ログイン失敗時
     */
    private void loginFailure() {
        CustomProgressDialog.dismissDialog();
        if (getInstance() != null && !getInstance().isDestroyed()) {
            CustomAlertDialog.createDefaultDialog(
                    getInstance(),
                    ResourceUtil.getString(R.string.error_unknown)
            ).show();
        }
    }

    /**
     * 設定API実行
     */
    private void callSettingApi(final ClientStatusVo account, final boolean tms, final boolean vpn) {

        try {
            SettingDto api = new SettingDto(tms, vpn);
            ApiAccessorImpl.getInstance().callPostSetting(api, new MainThreadCallback() {

                @Override
                public void onSuccess(JSONObject o) {
                    String response_code = JsonUtil.getString(o, "response_code");
                    if ("200".equals(response_code)) {
                        Log.d("TopActivity->callSettingApi()", String.format("SETTING[TMS] = [%s]", tms));
                        Log.d("TopActivity->callSettingApi()", String.format("SETTING[VPN] = [%s]", vpn));

                        // The stored registration email is dropped once the account is fully set
                        // up.
                        PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext())
                                .edit()
                                .remove("RegistEmailAddress")
                                .apply();

                        // The account is saved a second time right before moveHome, after the role
                        // and settings steps succeeded.
                        account.saveAccount();
                        moveHome();

                        // The progress dialog opened at login stays up through the whole chain and
                        // is dismissed only here or in loginFailure. finish then closes this
                        // screen.
                        CustomProgressDialog.dismissDialog();
                        finish();
                    } else {
                        Log.w("TopActivity->callSettingApi()", String.format("API RESPONSE = [%s]", response_code));
                        loginFailure();
                    }
                }

                @Override
                public void onFail(Exception ex) {
                    Log.e("TopActivity->callSettingApi()", "FAIL", ex);
                    loginFailure();
                }

            });
        } catch (Exception e) {
            Log.e("TopActivity->callSettingApi()", "JSON", e);
            loginFailure();
        }

    }

    /**
     * Looks up the role master for the account's service id and menu id. The role decides the TMS
     * and VPN values sent by callSettingApi.
     */
    private void callServiceApi(ClientStatusVo accountVo) {
        int serviceId = accountVo.getService_id();
        int menuId = accountVo.getMenu_id();

        Log.d("TopActivity->callMasterRoleApi()", String.format("{ Account[SERVICE_ID]=%s, Account[MENU_ID]=%s }", serviceId, menuId));

        try {
            final ClientStatusVo finalAccountVo = accountVo;
            ApiAccessorImpl.getInstance().callMasterRoleApi(serviceId, menuId, new MainThreadCallback() {

                @Override
                public void onSuccess(JSONObject o) {
                    RoleMasterVo role = new RoleMasterVo(o);

                    if ("200".equals(role.getResponseCode())) {
                        // A "200" answer with no matching entries is still a failure, because
                        // there is no role to take the settings from.
                        if (role.getCount() <= 0) {
                            Log.w("TopActivity->callMasterRoleApi()", "SERVICE COUNT = [0]");
                            loginFailure();
                            return;
                        }

                        Log.d("TopActivity->callMasterRoleApi()", String.format("{ tms_init_value=%s }", role.getInitTms()));

                        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                        SharedPreferences.Editor editor = pref.edit();;
                        // Stores whether the role uses VPN. commit writes it synchronously, before
                        // the settings call starts.
                        editor.putBoolean("ROLE_VPN_MST", role.useVpn());
                        editor.commit();
                        callSettingApi(finalAccountVo, role.getInitTms(), role.useVpn());
                    } else {
                        Log.w("TopActivity->callMasterRoleApi()", String.format("API RESPONSE = [%s]", role.getResponseCode()));
                        loginFailure();
                    }
                }

                @Override
                public void onFail(Exception ex) {
                    Log.e("TopActivity->callMasterRoleApi()", "FAIL", ex);
                    loginFailure();
                }

            });
        } catch (Exception e) {
            Log.e("TopActivity->callMasterRoleApi()", "JSON", e);
            loginFailure();
        }
    }

    /**
     * プロファイル取得要求
     */
    private void profileRequest() {
        ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();
        int auidStatus = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).getInt("AUID_STATUS", -1);
        ProfileDto.ProfileType profileType = ProfileDto.ProfileType.BASIC;
        if (auidStatus == 1) {
            profileType = ProfileDto.ProfileType.BASIC;
        } else {
            profileType = ProfileDto.ProfileType.EXTENDED2;
        }

        ProfileDto profileDto = new ProfileDto(profileType);
        accessor.callSubscribeProfileApi(profileDto, new FileGetCallback() {

            @Override
            public void onSuccess() {
                Log.d("PostUserProfileFunc", "success");
                // On success it checks the profile without UI, then stores the Wi-Fi radio choice
                // matching the profile type: 0 for BASIC and 2 for EXTENDED2. A failure is only
                // logged.
                checkProfile(false);
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
                SharedPreferences.Editor editor = pref.edit();
                if (auidStatus == 1) {
                    editor.putInt("SETTING_WIFI_RADIO", 0);
                } else {
                    editor.putInt("SETTING_WIFI_RADIO", 2);
                }
                editor.apply();
            }

            @Override
            public void onFail(Exception ex) {
                Log.d("PostUserProfileFunc", "fail");
            }
        });
    }

    /**
     * AuspBeginApi実行
     */
    private void callAuspBeginApi() {
        ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();

        AuspBeginDto requestDto = new AuspBeginDto();
        requestDto.redirect_uri = getString(R.string.url_authcomplete_app);
        //通信開始
        accessor.callAuspBeginApi(requestDto, new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                String response_code = JsonUtil.getString(responseJson, "response_code");
                Log.d(LOG_TAG, "AuspBegin response_code:" + response_code);
                switch (response_code) {
                    case "200":
                        Uri uri = Uri.parse(JsonUtil.getString(responseJson, "uri"));
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        CustomProgressDialog.dismissDialog();
                        startActivity(intent);
                        break;
                    // The listed codes are labels only. They share the default branch, so every
                    // non-200 answer shows the same server error.
                    case "400":
                    case "401":
                    case "500":
                    case "501":
                    default:
                        //エラーメッセージ
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.error_server2)
                        ).show();
                        break;
                }
            }

            @Override
            public void onFail(Exception e) {
                Log.d(LOG_TAG, "AuspBegin Fail");
                //エラーメッセージ
                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(
                        context,
                        ResourceUtil.getString(R.string.error_server2)
                ).show();
            }
        });
    }

    /**
     * AuspLoginApi実行
     */
    private void callAuspLoginApi(String state, String code) {
        ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();

        AuspLoginDto requestDto = new AuspLoginDto();
        requestDto.state = state;
        requestDto.code = code;
        //通信開始
        accessor.callAuspLoginApi(requestDto, new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                String response_code = JsonUtil.getString(responseJson, "response_code");
                // is_ausp is read for every response but only passed on in the 405 case.
                int is_ausp = JsonUtil.getInt(responseJson, "is_ausp");
                Log.d(LOG_TAG, "AuspLogin response_code:" + response_code);
                switch (response_code) {
                    case "200":
                        // ログイン処理（アプリ)
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_COMPLETE);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_COMPLETE);
                        callGetAccountInfoApi(false);
                        break;
                    // 405 needs the user to accept the terms first. The screen is started for a
                    // result so onActivityResult can finish sign-up through callAuspRegistApi.
                    case "405":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_COMPLETE);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_COMPLETE);
                        CustomProgressDialog.dismissDialog();

                        Intent intent = new Intent(getApplicationContext(), TermsOfServiceActivity.class);
                        intent.putExtra(TermsOfServiceActivity.KEY_IS_AUSP, is_ausp);
                        startActivityForResult(intent, CODE_TERM_ACTIVITY);
                        overridePendingTransition(R.anim.in_tutorial_to_login, R.anim.out_tutorial_to_login);
                        break;
                    case "400":
                    case "401":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        //ユーザ名 パスワードエラー
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.invalid_user_password)
                        ).show();
                        break;
                    case "402":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        //セッション期限切れ
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.error_session_expired)
                        ).show();
                        break;
                    case "403":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        //認証失敗
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.error_many_failed)
                        ).show();
                        break;
                    case "404":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        //トークンの期限
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.failed_auid_login)
                        ).show();
                        break;
                    case "412":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        //端末登録失敗
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.failed_limit_device_registration)
                        ).show();
                        break;

                    case "426":
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        //メンテナンス
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.under_maintenance)
                        ).show();
                        break;
                    // 500, 501 and any code not listed above share this generic server-error
                    // branch.
                    case "500":
                    case "501":
                    default:
                        //エラーメッセージ
                        ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                        SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.error_server2)
                        ).show();
                        break;

                }
            }

            @Override
            public void onFail(Exception e) {

                Log.d(LOG_TAG, "AuspLogin Fail");
                //エラーメッセージ
                ReproHelper.shared().track(REvent.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);
                SC2EventHelper.getInstance().sendCustomEvent(SC2Event.Login.SCREEN_LOGIN_SMART_PASS_AUID_ERROR);

                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(
                        context,
                        ResourceUtil.getString(R.string.error_server2)
                ).show();
            }
        });
    }

    /**
     * AuspRegistApi実行
     */
    private void callAuspRegistApi(String state) {
        ApiAccessorImpl accessor = ApiAccessorImpl.getInstance();

        AuspRegistDto requestDto = new AuspRegistDto();
        requestDto.state = state;
        //通信開始
        accessor.callAuspRegistApi(requestDto, new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject responseJson) {
                String response_code = JsonUtil.getString(responseJson, "response_code");
                JsonUtil.getInt(responseJson, "is_ausp");
                Log.d(LOG_TAG, "AuspRegist response_code:" + response_code);
                switch (response_code) {
                    case "200":
                        //本会員登録処理
                        CustomProgressDialog.dismissDialog();
                        callGetAccountInfoApi(true);
                        break;
                    case "426":
                        //メンテナンス
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.under_maintenance)
                        ).show();
                        break;
                    case "404":
                        //トークンの期限
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.failed_auid_login)
                        ).show();
                        break;
                    case "400":
                    case "401":
                    case "500":
                    case "501":
                    default:
                        //エラーメッセージ
                        CustomProgressDialog.dismissDialog();
                        CustomAlertDialog.createDefaultDialog(
                                context,
                                ResourceUtil.getString(R.string.error_server2)
                        ).show();
                        break;
                }
            }

            @Override
            public void onFail(Exception e) {

                Log.d(LOG_TAG, "AuspRegist Fail");
                //エラーメッセージ
                CustomProgressDialog.dismissDialog();
                CustomAlertDialog.createDefaultDialog(
                        context,
                        ResourceUtil.getString(R.string.error_server2)
                ).show();
            }
        });
    }

    /**
     * 画面の破棄
     */
    @Override
    protected void onDestroy() {
        View parentLayout = findViewById(R.id.activity_top);
        this.cleanupView(parentLayout);

        if (customAlertDialog != null)
            customAlertDialog.dismiss();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only an accepted terms screen continues. The state comes from the intent that launched
        // this screen, the same extra auIdlogin used, and an empty value stops the flow.
        if (requestCode == CODE_TERM_ACTIVITY && resultCode == RESULT_OK) {
            Intent intent = this.getIntent();
            String state = intent.getStringExtra(KEY_STATE);
            if (!state.isEmpty()) {
                CustomProgressDialog.show(context);
                callAuspRegistApi(state);
            }
        }
    }

    /**
     * Returns false when APP_FIRST_BOOT has never been written.
     */
    private Boolean checkFirstStartUp() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
        return pref.getBoolean("APP_FIRST_BOOT", false);
    }

    /**
     * commit writes the cleared flag synchronously, so it is stored before onCreate shows the
     * first-boot dialog.
     */
    private void updateFirstStartUpFlg() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext().getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("APP_FIRST_BOOT", false);
        editor.commit();
    }

    /**
     * アプリ強制アップデートダイアログの表示
     */
    @Override
    public void showForcedDialog(VersionVo vo) {
        if (isFinishing()
                || (customUpdateAlertDialog != null
                && customUpdateAlertDialog.isShowing())) {
            return;
        }

        customUpdateAlertDialog = CustomAlertDialog.createDefaultDialog(
                this,
                ResourceUtil.getString(R.string.update_version_title),
                ResourceUtil.getString(R.string.update_version_message),
                false,
                mCbUpdate
        );
        customUpdateAlertDialog.show();
    }

    /**
     * アプリオプションアップデートダイアログの表示
     */
    @Override
    public void showOptionalDialog(VersionVo vo) {
        if (isFinishing()
                || (customUpdateAlertDialog != null
                && customUpdateAlertDialog.isShowing())
                || updateCanceled) {
            return;
        }

        customUpdateAlertDialog = CustomAlertDialog.createOkCancelDialog(
                this,
                ResourceUtil.getString(R.string.update_version_title),
                ResourceUtil.getString(R.string.update_version_message),
                mCbUpdate,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Remembers the cancel so later version checks on this screen do not ask
                        // again.
                        updateCanceled = true;
                    }
                }
        );
        customUpdateAlertDialog.show();
    }
}
