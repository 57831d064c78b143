/*
 * Routes each public API call to a set of optional modules that are loaded by reflection, and
 * merges the int codes they return into one result. init must run first: it loads the modules,
 * initialises them with the context, and stores the context and the foreground-service flag. It
 * also restores the user agreement and the stored family policy, and starts or stops the
 * foreground service. Every forwarding method starts from UNSUPPORTED; any module SUCCESS wins,
 * otherwise the last module code that is not UNSUPPORTED is kept. All state is static and shared
 * by every caller.
 */
package com.lanretix.android.klop2;

import android.Manifest;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.lanretix.android.klop2.module.ModuleIFBase;
import com.lanretix.android.klop2.service.KLoP2ForegroundService;
import com.lanretix.android.klop2.utils.Log;
import com.lanretix.android.klop2.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class KLoP2Manager {

    private static final String TAG = "KLoP2Manager";

    /**
     * Base for the job numbers handed out in init; pre-increment gives the first loaded module
     * 10001, the second 10002, and so on.
     */
    static final private int JOB_MODULE_NUMBER = 10000;
    /**
     * Holds the module instances in load order, which is the order of the names below; every
     * forwarding loop walks this list.
     */
    static final private List<ModuleIFBase> sModuleIFBaseList = new ArrayList<>();
    /**
     * Candidate module classes, tried in this order; a name whose class is absent at runtime is
     * skipped, so the loaded list can be shorter, or empty.
     */
    static final private List<String> sModuleClassNames = new ArrayList<String>() {
        {
            add("com.lanretix.android.cheis.interfaces.CheisModuleInterface");
            add("com.lanretix.android.bg_cheis.interfaces.BgCheisModuleInterface");
            add("com.lanretix.android.klop.KLoPModuleInterface");
            add("com.android.alog.AlogModuleInterface");
        }
    };

    /**
     * Family policy values; setFamilyPolicy accepts only this 0 to 2 range.
     */
    static public final int FAMILY_POLYCY_TYPE_NONE  = 0;
    static public final int FAMILY_POLYCY_TYPE_ADULT = 1;
    static public final int FAMILY_POLYCY_TYPE_CHILD = 2;

    /**
     * Result codes shared with the modules; the merge loops compare module returns against SUCCESS
     * and UNSUPPORTED.
     */
    static public final int KLOP2MANAGER_SUCCESS = 0;
    static public final int KLOP2MANAGER_PARAM_ERROR = 1;
    static public final int KLOP2MANAGER_UNSUPPORTED = 2;
    static public final int KLOP2MANAGER_FAILED = 3;

    /**
     * Set only by init; when false, controlFGService always takes its stop branch.
     */
    static private boolean sAllowFgService = false;
    /**
     * Cached agreement, written by init and by setUserAgreement only when some module reports
     * success.
     */
    static private boolean sIsUserAgree = false;
    /**
     * Null until init runs; setForegroundServiceStatus and setFamilyPolicy check it and return
     * FAILED while it is null.
     */
    static private Context sContext = null;
    static private final List<String> sExistModules = new ArrayList<>();

    /**
     * Order matters: modules must exist before they are initialised, and sContext must be set
     * before the preinstall check, the agreement lookup and the policy restore, which all read it.
     */
    static public void init(Context context, boolean useFgService, Notification notification) {
        Log.init(context);
        Log.d(TAG, "init(): useFgService = " + useFgService + ", notification = " + notification);

        // Loads modules only when the list is empty, so a second init does not add duplicates. It
        // still reruns every module's init and reassigns the same job numbers.
        createModuleIfList();

        int jobModuleNumber = JOB_MODULE_NUMBER;
        for (ModuleIFBase moduleIFBase : sModuleIFBaseList) {
            moduleIFBase.init(context, useFgService, notification);
            moduleIFBase.setJobModuleNumber(++jobModuleNumber);
        }
        sAllowFgService = useFgService;
        sContext = context;

        KLoP2ForegroundService.setCustomNotification(notification);
        if (!sAllowFgService) {
            // The single bar is a non-short-circuit OR, so checkPreInstallApp always runs and
            // logs. When foreground service is disallowed, modules are told true for system apps
            // and false otherwise.
            setForegroundServiceStatusInternal(BuildConfig.PSEUDO_PREINSTALL | checkPreInstallApp());
        }

        // If any module already holds an agreement, all modules are set to agreed and the service
        // is started accordingly.
        sIsUserAgree = getUserAgreement();
        controlFGService(sIsUserAgree);

        // Restores the last stored policy, defaulting to 0 (NONE); setFamilyPolicy writes it back
        // and forwards it to the modules.
        int familyPolicy = PreferenceUtil.getInstance().getInt(sContext, "family_policy", 0);
        setFamilyPolicy(familyPolicy);
    }

    /**
     * Merge example: modules returning FAILED, UNSUPPORTED, PARAM_ERROR give PARAM_ERROR, the last
     * non-UNSUPPORTED code. If any module returns SUCCESS the result is SUCCESS, and an empty
     * module list gives UNSUPPORTED.
     */
    static public int noticeApplicationLaunched() {
        Log.d(TAG, "noticeApplicationLaunched()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.noticeApplicationLaunched();
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        if (result == KLOP2MANAGER_SUCCESS) {
            // After a successful launch notice, the service state is re-evaluated with the cached
            // agreement, which may restart it.
            controlFGService(sIsUserAgree);
        }
        return result;
    }
    static public int noticeAppActive() {
        Log.d(TAG, "notifyAppActive()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.noticeAppActive();
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int noticeAppInactive() {
        Log.d(TAG, "notifyAppInactive()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.noticeAppInactive();
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int setUserAgreement(boolean isAgree) {
        Log.d(TAG, "setUserAgreement(): isAgree = " + isAgree);
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.setUserAgreement(isAgree);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        if (result == KLOP2MANAGER_SUCCESS) {
            // The cache and the service state change only when at least one module accepted the
            // value; otherwise the previous agreement stays in effect.
            sIsUserAgree = isAgree;
            controlFGService(sIsUserAgree);
        }
        return result;
    }
    static public int setAuIdToken(String token) {
        Log.d(TAG, "setAuIdToken()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.setAuIdToken(token);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int clearAuIdToken() {
        Log.d(TAG, "clearAuIdToken()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.clearAuIdToken();
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int setForegroundServiceStatus(boolean status) {
        Log.d(TAG, "setForegroundServiceStatus(): status = " + status);
        if (sContext == null) {
            Log.d(TAG, "setForegroundServiceStatus(): context is null");
            return KLOP2MANAGER_FAILED;
        }
        // The same non-short-circuit preinstall test as init, written with a short-circuit OR
        // here; for system apps the request is not forwarded to any module.
        if (BuildConfig.PSEUDO_PREINSTALL || checkPreInstallApp()) {
            // プリインストールアプリは設定を変更せず成功を返す
            return KLOP2MANAGER_SUCCESS;
        } else {
            // プリインストールアプリでない場合は、設定値に従う
            return setForegroundServiceStatusInternal(status);
        }
    }
    /**
     * Forwards without the context or preinstall checks, so init can apply its computed status
     * directly.
     */
    static private int setForegroundServiceStatusInternal(boolean status) {
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.setForegroundServiceStatus(status);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int noticeWifiConnected(String ssid, String bssid, String connectTime) {
        Log.d(TAG, "noticeWifiConnected(): ssid = " + ssid + ", bssid = " + bssid + ", connectTime = " + connectTime);
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.noticeWifiConnected(ssid, bssid, connectTime);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int noticeWifiDisconnected(String ssid, String bssid, int disconnectRssi) {
        Log.d(TAG, "noticeWifiDisconnected(): ssid = " + ssid + ", bssid = " + bssid + ", disconnectRssi = " + disconnectRssi);
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.noticeWifiDisconnected(ssid, bssid, disconnectRssi);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int setUserId(String userId) {
        Log.d(TAG, "setUserId(): userId = " + userId);
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.setUserId(userId);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int clearUserId() {
        Log.d(TAG, "clearUserId()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.clearUserId();
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int setFamilyPolicy(int type) {
        Log.d(TAG, "setFamilyPolicy(): type = " + type);

        // Rejects values outside 0 to 2 before touching the context, so a bad type returns
        // PARAM_ERROR even before init.
        if (type < 0 || type > 2) {
            return KLOP2MANAGER_PARAM_ERROR;
        }

        if (sContext == null) {
            Log.d(TAG, "setFamilyPolicy(): context is null");
            return KLOP2MANAGER_FAILED;
        }

        // Persisted before the modules are called, so the value is stored even when every module
        // returns UNSUPPORTED or an error.
        PreferenceUtil.getInstance().putInt(sContext, "family_policy", type);

        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.setFamilyPolicy(type);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int setExternalAppId(String appId) {
        Log.d(TAG, "setExternalAppId(): appId = " + appId);
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.setExternalAppId(appId);
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int clearExternalAppId() {
        Log.d(TAG, "clearExternalAppId()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.clearExternalAppId();
            if (moduleResult == KLOP2MANAGER_SUCCESS) result = KLOP2MANAGER_SUCCESS;
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) result = moduleResult;
        }
        return result;
    }
    static public int setAreaQualityInfoCachedTime(int time) {
        Log.d(TAG, "setAreaQualityInfoCachedDuration(): time = " + time);
        // Accepts 0 through 3600 inclusive: 3600 returns SUCCESS, 3601 or -1 returns PARAM_ERROR.
        // The value is not kept anywhere, and the getter returns 0 regardless.
        if (time < 0 || time > 60 * 60) {
            Log.d(TAG, "setAreaQualityInfoCachedDuration(): param error.");
            return KLOP2MANAGER_PARAM_ERROR;
        }
        // APIとして動作させるためだけ
        return KLOP2MANAGER_SUCCESS;
    }

    static public int getAreaQualityInfoCachedTime() {
        // APIとして動作させるためだけ
        return 0;
    }

    static public List<String> getCachedAreaQualityInfoList() {
        // APIとして動作させるためだけ
        return new ArrayList<>();
    }

    static public int getRequestTimeoutTime() {
        // APIとしておく
        return 0;
    }

    /**
     * Any non-negative value returns SUCCESS and negatives return PARAM_ERROR; nothing is stored.
     */
    static public int setRequestTimeoutTime(int time) {
        // APIとしておく
        if (time >=0 ) return KLOP2MANAGER_SUCCESS;
        return KLOP2MANAGER_PARAM_ERROR;
    }

    /**
     * Builds a new one-element list with a fixed message on every call; no module is queried.
     */
    static public List<String> getModulesInfo() {
        return new ArrayList<String>() {
            {add("デバッグ版ではない為取得不可");}
        };
    }

    /**
     * The intent goes to every module unchanged, and the results are merged as in the other
     * forwarding methods.
     */
    static public int requestAction(KLoP2Intent intent) {
        Log.d(TAG, "requestAction()");
        int result = KLOP2MANAGER_UNSUPPORTED;
        for (ModuleIFBase module : sModuleIFBaseList) {
            int moduleResult = module.requestAction(intent);
            if (moduleResult == KLOP2MANAGER_SUCCESS){
                result = KLOP2MANAGER_SUCCESS;
            }
            else if (result != KLOP2MANAGER_SUCCESS && moduleResult != KLOP2MANAGER_UNSUPPORTED) {
                result = moduleResult;
            }
        }
        return result;
    }

    /**
     * Stops at the first module that reports agreement, then calls setUserAgreement(true) on all
     * modules, including that one, and ignores their return codes.
     */
    static private boolean getUserAgreement() {
        for (ModuleIFBase module : sModuleIFBaseList){
            if (module.getUserAgreement()) {
                for (ModuleIFBase innerModule : sModuleIFBaseList) {
                    innerModule.setUserAgreement(true);
                }
                Log.d(TAG, "getUserAgreement(): user agreement = true");
                return true;
            }
        }
        Log.d(TAG, "getUserAgreement(): user agreement = false");
        return false;
    }

    /**
     * Does nothing without the required permissions. When starting: a running service is left
     * alone unless it needs a restart, in which case it is stopped and started again. Any other
     * case stops a running service. Service call failures are only logged.
     */
    static private void controlFGService(boolean isStart) {
        if (!checkFgsPermission()){
            return;
        }

        if (sAllowFgService && isStart) {
            Intent intent = new Intent(sContext, KLoP2ForegroundService.class);
            if(KLoP2ForegroundService.isServiceRunning()) {
                // An already running service that needs no restart is kept as is, so repeated
                // calls do not restart it.
                if(!KLoP2ForegroundService.needRestartService()) return;
                try {
                    sContext.stopService(intent);
                } catch (Exception e) {
                    Log.d(TAG, "controlFGService(): stopService is failed." + e.getMessage());
                }
            }
            try {
                sContext.startService(intent);
            } catch (Exception e) {
                Log.d(TAG, "controlFGService(): startService is failed." + e.getMessage());
            }
        } else {
            // Skips the stop call when the service reports it is not running.
            if (!KLoP2ForegroundService.isServiceRunning()) {
                Log.d(TAG, "controlFGService(): foreground service is not running yet.");
                return;
            }

            Intent intent = new Intent(sContext, KLoP2ForegroundService.class);
            try {
                sContext.stopService(intent);
            } catch (Exception e) {
                Log.d(TAG, "controlFGService(): stopService is failed." + e.getMessage());
            }
        }
    }

    static private void createModuleIfList() {
        if (sModuleIFBaseList.size() == 0) {
            Log.d(TAG, "createModuleIfList(): sModuleIFBaseList is empty.");
            for(String className: sModuleClassNames) {
                addModule(className);
            }
        }
    }

    /**
     * The class must be a ModuleIFBase with an accessible no-argument constructor. A missing class
     * is logged and skipped; any other failure, such as a failed cast, is caught by the generic
     * handler, so init never throws here.
     */
    static private void addModule(String moduleIFName) {
        if (moduleIFName != null) {
            try {
                Class<?> clazz = Class.forName(moduleIFName);
                ModuleIFBase moduleIFBase = (ModuleIFBase) clazz.newInstance();
                sModuleIFBaseList.add(moduleIFBase);
                // Records only names whose instances were added, in the same order as the module
                // list.
                sExistModules.add(moduleIFName);

            } catch (ClassNotFoundException e) {
                Log.d(TAG, "addModule(): " + moduleIFName + " module if class not exist.");

            } catch (Exception e) {
                Log.d(TAG, "addModule(): " + moduleIFName + ", exception:" +e.getMessage());
            }
        }
    }

    /**
     * FOREGROUND_SERVICE is required on every API level. From API 34 on,
     * FOREGROUND_SERVICE_LOCATION is also required, plus at least one of coarse or fine location;
     * having only coarse location is enough.
     */
    static private boolean checkFgsPermission() {
        if (sContext.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE) != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "checkFgsPermission(): foreground service permission not granted.");
            return false;
        }

        // API34以上は位置情報とフォアグランド動作に必要
        if (Build.VERSION.SDK_INT >= 34) {
            if (sContext.checkSelfPermission(Manifest.permission.FOREGROUND_SERVICE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkFgsPermission(): foreground service permission not granted.");
                return false;
            }
            // Fails only when both location permissions are missing.
            if (sContext.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION ) != PackageManager.PERMISSION_GRANTED
             && sContext.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "checkFgsPermission(): location permission not granted.");
                return false;
            }
        }
        return true;
    }

    /**
     * Reads FLAG_SYSTEM from this package's own ApplicationInfo; a lookup failure counts as not
     * preinstalled.
     */
    static private boolean checkPreInstallApp() {
        PackageManager pm = sContext.getPackageManager();
        // This initial true is always overwritten, either by the flag test or by the catch block.
        boolean isPreinstallApp = true;
        try {
            PackageInfo info = pm.getPackageInfo(sContext.getPackageName(), 0);
            isPreinstallApp = (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            isPreinstallApp = false;
        }
        Log.d(TAG, "checkPreInstallApp(): " + isPreinstallApp);
        return isPreinstallApp;
    }
}
