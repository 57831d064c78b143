/*
 * Application entry point that, in the main process only, sets up crash reporting, analytics,
 * push, attribution, beacon power saving, marketing, VPN and ad libraries, and keeps a static
 * reference so other code can reach the application context. It registers itself and a
 * LifecycleHandler for activity callbacks. Its own callbacks act only on resume: an activity
 * implementing IVersionable triggers a version API call. The returned required version is compared
 * with the installed version name, and a forced or optional update dialog is posted to the main
 * thread. It also holds a static list of top activities that finishTopActivity closes together.
 */
package jp.ne.wi2.psa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

import io.repro.android.Repro;

import java.util.ArrayList;
import java.util.Map;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.common.util.PackageUtil;
import jp.ne.wi2.psa.common.util.ProcessUtil;
import jp.ne.wi2.psa.common.util.ReproHelper;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;
import jp.ne.wi2.psa.presentation.IVersionable;
import jp.ne.wi2.psa.service.checker.CheckerManager;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.logic.vo.api.VersionVo;
import jp.ne.wi2.psa.service.marketing.SC2Manager;
import jp.ne.wi2.psa.service.poikatsu.UnityAdManager;
import jp.ne.wi2.psa.service.vpn.VPNManager;

import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.json.JSONObject;

public class PSAApp extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {
    private static final String LOG_TAG = "PSAApp";
    private static PSAApp instance;
    private static final String APPSFLYER_LOG_TAG = AppsFlyerLib.class.getSimpleName();
    /**
     * Shared mutable list; finishTopActivity replaces it with a new empty list, so callers must
     * read the field again instead of keeping an old reference.
     */
    public static ArrayList<Activity> topActivityList = new ArrayList<>();

    public static PSAApp getInstance() {
        return instance;
    }
    /**
     * Kept as a field so the power saver object stays referenced for the application's lifetime.
     */
    private BackgroundPowerSaver backgroundPowerSaver;

    @Override
    public void onCreate() {
        super.onCreate();
        // This runs before the process check, so the code cache directory is made read-only in
        // every process of the app.
        getCodeCacheDir().setReadOnly();
        // Secondary processes return here, so instance stays null in them and getContext must not
        // be used there.
        if (!ProcessUtil.isMainProcess(this)) {
            return;
        }
        // ActivityLifeCycle
        registerActivityLifecycleCallbacks(this);
        Log.i_console_only(LOG_TAG, "onCreate");
        // Must be set before anything below calls getContext, such as the Firebase Analytics setup
        // and setAppsFlyer, because getContext dereferences it.
        instance = this;
        registerActivityLifecycleCallbacks(new LifecycleHandler());

        // Firebase
        FirebaseApp.initializeApp(this);
        // Crashlytics and Analytics collection are switched on or off by boolean resources, not
        // fixed in code.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(
                ResourceUtil.getBoolean(R.bool.firebase_crashlytics_enabled));
        FirebaseAnalytics.getInstance(getContext()).setAnalyticsCollectionEnabled(
                ResourceUtil.getBoolean(R.bool.firebase_analytics_enabled));

        // Repro
        ReproHelper.shared().setUp(this);

        // firebase push token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed token fetch is dropped without retry, so neither Repro nor SC2Manager
                // receives a token in that launch.
                if (!task.isSuccessful()) {
                    return;
                }

                final String token = task.getResult();

                Repro.setPushRegistrationID(token);
                SC2Manager.getInstance().setPushToken(token);
                Log.d(LOG_TAG, "setPushToken.");
            }
        });

        ReproHelper.shared().setUserProfileOSVersion();
        ReproHelper.shared().setUserProfileAppVersion(this);
        ReproHelper.shared().setUserProfileIsEnableFeedbackPopup();
        ReproHelper.shared().setUserProfileOptions();

        // AppsFlyerの初期化
        setAppsFlyer();

        // チェッカーライブラリ初期化
        CheckerManager.getInstance().initLib();

        // バックグラウンド時のビーコンスキャンを省電力化する
        backgroundPowerSaver = new BackgroundPowerSaver(this);

        // SC2
        SC2Manager.getInstance().setup(this);

        // VPN
        VPNManager.getInstance().init();

        // Unity Ads
        UnityAdManager.getInstance().initAdQuality(this);
        UnityAdManager.getInstance().initAd(this);
    }
    // 保持しているトップのActivityを全て終了させる
    public static void finishTopActivity() {
        // Null and already destroyed entries are skipped, so finish is called only on live
        // activities.
        for (Activity activity : topActivityList) {
            if (activity == null || activity.isDestroyed()) {
                continue;
            }

            activity.finish();
        }

        // Assigning a fresh list drops the references to the finished activities.
        topActivityList = new ArrayList<>();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static void setAppsFlyer() {
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                String clickid = null;
                String media_source = null;
                String campaign = null;
                // Only three keys are copied; each found value is stored as a Repro string profile
                // and kept locally, and any key absent from the data leaves its variable null when
                // passed to SC2Manager below.
                for (Object attrName : conversionData.keySet()) {
                    String attrValue = (String) conversionData.get(attrName);
                    Log.d(APPSFLYER_LOG_TAG, "attribute: " + attrName + " = " + attrValue);

                    if (attrName.equals("clickid")) {
                        Repro.setStringUserProfile("AppsFlyer: clickid", attrValue);
                        clickid = attrValue;
                    } else if (attrName.equals("media_source")) {
                        Repro.setStringUserProfile("AppsFlyer: media_source", attrValue);
                        media_source = attrValue;
                    } else if (attrName.equals("campaign")) {
                        Repro.setStringUserProfile("AppsFlyer: campaign", attrValue);
                        campaign = attrValue;
                    }
                }

                // SC2 APIへ設定を送信
                SC2Manager.getInstance().setUserProfileAppsFlyer(clickid, media_source, campaign);
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                Log.d(APPSFLYER_LOG_TAG, "error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {

            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.d(APPSFLYER_LOG_TAG, "error onAttributionFailure : " + errorMessage);
            }
        };

        // start to receive reports
        AppsFlyerLib.getInstance().init(ResourceUtil.getString(R.string.apps_flyer_key), conversionListener, getContext());
        // With waitForCustomerUserId(true) the SDK holds reporting until a customer user ID is
        // supplied; the DEVICE_ID block below supplies it, so with no stored ID reporting stays on
        // hold.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true);

        // set DEVICE_ID
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The empty default makes a missing DEVICE_ID count as blank, so no customer ID is set.
        String userId = pref.getString("DEVICE_ID", "");
        if (!StringUtil.isBlank(userId)) {
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(userId, getInstance());
        }

        AppsFlyerLib.getInstance().registerConversionListener(getInstance(), conversionListener);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(final Activity activity) {

        // Only IVersionable activities take part, and each resume of one makes a new version API
        // call.
        if(!(activity instanceof IVersionable)){
            return;
        }
        final IVersionable versionable = ((IVersionable) activity);
        if (versionable == null) {
            return ;
        }

        ApiAccessorImpl.getInstance().callGetVersionApi(new MainThreadCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        final VersionVo versionVo = new VersionVo(result);
                        // Any response code other than "200" ends processing with no dialog.
                        if(!"200".equals(versionVo.mResponseCode)){
                            return;
                        }
                        try {
                            // The installed version is parsed leniently, while a failure parsing
                            // the required version yields null and skips the dialogs.
                            int[] currentVersion = divideThreeVersion(PackageUtil.getVersionName(getApplicationContext()), true);
                            int[] requiredVersion = divideThreeVersion(versionVo.mRequiredVersion, false);

                            // Example: installed "2.3.0" gives [2,3,0] and required "2.4" gives
                            // [2,4,0]; the minor parts differ and 3 < 4, so an update dialog is
                            // shown.
                            if( requiredVersion != null && forceUpdateNeeded( currentVersion, requiredVersion )) {
                                // Only an update type of exactly "force" gives the forced dialog;
                                // any other value, null included, gives the optional one.
                                if("force".equals(versionVo.mUpdateType)){
                                    // Dialogs are posted to the main looper so the activity's UI
                                    // is touched only on the main thread.
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            versionable.showForcedDialog(versionVo);
                                        }
                                    });
                                }else{
                                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                                        @Override
                                        public void run() {
                                            versionable.showOptionalDialog(versionVo);
                                        }
                                    });
                                }
                            }
                        } catch (Exception e) {
                            // If the comparison throws, the forced dialog is shown anyway.
                            Log.e(LOG_TAG, "onActivityResumed 強制アップデート処理で例外が発生しました。", e);
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    versionable.showForcedDialog(versionVo);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFail(Exception e) {}
                });
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }


    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * 本来３桁である２つバージョン（現在のバージョンと必要なバージョン）
     * 入力されたバージョンに「_」、「英」などの部分を排除します。
     * @param currenrVersion バージョン文字列
     * @param isCurrent 現在のバージョンの場合true
     * @return int[] 現在または必要なバージョンの整数配列
     */
    private int[] divideThreeVersion(String currenrVersion, boolean isCurrent) {
        // Three slots start at zero, so a missing part such as the patch in "2.4" counts as 0.
        int[] VersionStr = new int[3];
        try{
            // Letters and underscores are removed first, so "2.3.0_beta" becomes "2.3.0" and then
            // [2,3,0]; split with limit 0 drops trailing empty pieces.
            String  s = currenrVersion.replaceAll("[a-zA-Z_]","");
            String[] str = s.split("\\.", 0);

            // 現在のバージョンが４桁以上の場合は解析せず0のまま返す
            if( !(isCurrent) || str.length <= 3 ) {
                for (int i = 0; i < str.length; i++) {
                    VersionStr[i] = Integer.parseInt(str[i]);
                }
            }
        }catch(Exception e){
            Log.e(LOG_TAG, "divideThreeVersion 強制アップデート処理で例外が発生しました。", e);
            // For the current version the catch returns whatever was filled before the failure:
            // "2..1" parses 2, fails on the empty piece, and gives [2,0,0]. Null input also lands
            // here, giving [0,0,0] for the current version and null for the required one.
            if(!(isCurrent)){
                return null;
            }
        }
        return VersionStr;
    }

    /**
     * 現在のバージョンが必要なバージョンより古い場合にtrueを返す
     * @param currentVersion
     * @param requiredVersion
     * @return true or false
     */
    private boolean forceUpdateNeeded( int[] currentVersion, int[] requiredVersion ) {
        // Parts are compared in order, and the first differing part decides: [2,3,9] against
        // [2,4,0] returns true at the minor part. Equal arrays return false, so only a strictly
        // older version needs an update.
        if( currentVersion[0] != requiredVersion[0] ) {
            return currentVersion[0] < requiredVersion[0];
        }
        if( currentVersion[1] != requiredVersion[1] ) {
            return currentVersion[1] < requiredVersion[1];
        }
        return currentVersion[2] < requiredVersion[2];
    }
}
