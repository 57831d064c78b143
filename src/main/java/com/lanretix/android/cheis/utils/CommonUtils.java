/*
 * Static helpers for the service layer: bounded random numbers, hex encoding, version and model
 * strings limited to 20 ASCII characters, APN and network queries, device load readings and system
 * setting reads. The core is a chain of availability gates where each builds on the previous one:
 * isCheisAvailable, then isCheiserAvailable, then isCheiser, then the per-feature checks that
 * startOrStopServices uses to start or stop three services. Several gates have side effects on
 * every call. A failed check sends an unavailable code through DebugIntent, and isDualSim may
 * update a cached value in VolatilePreferences. Most readers return -1 or null rather than
 * throwing.
 */
package com.lanretix.android.cheis.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.debug.DebugIntent;
import com.lanretix.android.cheis.interwork.InterCheisCommunication;
import com.lanretix.android.cheis.service.CheisService;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.telephony.TelephonyUtils;
import com.lanretix.android.cheis.v1.service.LocationService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Declared abstract and holding only static members, so callers use it without creating an
 * instance.
 */
public abstract class CommonUtils {
    private static final String LOG_TAG = "CommonUtils";

    /** APN excluded from Wi-Fi log collection. */
    private static final String APN_UQ_MOBILE = "uqmobile.jp";

    /** Backlight State */
    public static final int BACKLIGHT_OFF = 0;
    /** Backlight State */
    public static final int BACKLIGHT_ON = 1;

    /** Package name */
    public static final String PACKAGE_NAME_CHEIS_TEST = "com.lanretix.android.cheis.test";
    /** Package name */
    public static final String PACKAGE_NAME_KLOP2_SAMPLE = "com.lanretix.klop2sample";
    /** Package name */
    private static final String PACKAGE_NAME_CHECKER_ANDROID = "com.lanretix.android.checker_android";
    /** Package name */
    public static final String PACKAGE_NAME_MY_AU = "com.lanretix.cs.app001";
    /** Package name */
    public static final String PACKAGE_NAME_AU_PAY = "jp.auone.wallet";
    /** Package name */
    public static final String PACKAGE_NAME_AU_SMART_PASS = "com.lanretix.android.smartpass";
    /** Package name */
    public static final String PACKAGE_NAME_WIFI_ACCESS = "jp.ne.wi2.auwifiaccess";
    /** Package name */
    public static final String PACKAGE_NAME_SERVICE_TOP = "com.lanretix.pass.launcher";

    /** First version code of checker_android V3. */
    private static final int VERSION_CODE_CHECKER_ANDROID_V3 = 300000;

    /** Process thread pool(cachedThreadPool) */
    public static final Executor COMMON_CACHED_THREAD_POOL = Executors.newCachedThreadPool();

    /** synchronized lock SecureRandom */
    private static final SecureRandom sSecureRandom = new SecureRandom();

    /**
     * Returns a uniformly chosen value in [0, bound) from the shared SecureRandom. A bound of zero
     * or below yields 0 instead of reaching nextInt, which would reject it. Both overloads lock
     * the same instance, so concurrent callers draw from it one at a time.
     */
    public static int nextRandomInt(int bound) {
        synchronized (sSecureRandom) {
            int result = 0;

            if (0 < bound) {
                result = sSecureRandom.nextInt(bound);
            }

            return result;
        }
    }

    /**
     * Returns a value in [minValue, maxValue], both ends included. For minValue 5 and maxValue 9
     * the bound is 5, nextInt gives 0 to 4, and the result is 5 to 9.
     */
    public static int nextRandomInt(int minValue, int maxValue) {
        synchronized (sSecureRandom) {
            int result = minValue;

            // When maxValue is below minValue, or the subtraction overflows int to zero or below,
            // the bound is not positive and minValue itself is returned.
            int bound = maxValue - minValue + 1;

            if (0 < bound) {
                int randomValue = sSecureRandom.nextInt(bound);

                result = minValue + randomValue;
            }

            return result;
        }
    }

    /**
     * Exchange bytes to hex characters.
     *
     * @param value byte number
     * @return hex string
     */
    public static String bytesToHexString(byte[] value) {
        StringBuilder stringBuilder = new StringBuilder();
        char[] hexData = new char[2];

        // Each byte becomes exactly two lowercase hex digits, high nibble first, so the output is
        // twice the array length and an empty array gives "".
        for (byte element : value) {
            // The shift sign-extends negative bytes, so the mask is needed to keep only four bits.
            // Byte 0xAF (-81) gives 0x0A here for 'a' and 0x0F below for 'f', producing "af".
            int hexNumber = (element >> 4) & 0x0F;
            hexData[0] = Character.forDigit(hexNumber, 16);

            hexNumber = element & 0x0F;
            hexData[1] = Character.forDigit(hexNumber, 16);

            stringBuilder.append(new String(hexData));
        }

        return stringBuilder.toString();
    }

    /**
     * Version code of the running app itself, or -1 when the lookup fails.
     */
    public static long getAppVersionCode(Context context) {
        return getAppVersionCode(context, context.getPackageName());
    }

    /**
     * Any lookup failure, mainly a package that is not installed, is caught and reported as -1.
     * The checker gates below rely on this by treating a negative value as not installed.
     */
    public static long getAppVersionCode(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            long versionCode = packageInfo.getLongVersionCode();
            Log.d(LOG_TAG, "getAppVersionCode(): " + packageName + " = " + versionCode);
            return versionCode;
        } catch (Exception e) {
            Log.d(LOG_TAG, "getAppVersionCode(): " + packageName + " is not installed.");
        }

        return -1L;
    }

    /**
     * Returns the versionName of the package, or null when the package cannot be found. A null
     * versionName in the package info is passed through as is.
     */
    private static String getAppVersionName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            String versionName = packageInfo.versionName;
            Log.d(LOG_TAG, "getAppVersionName(): " + packageName + " : " + versionName);
            return versionName;
        } catch (Exception e) {
            Log.d(LOG_TAG, "getAppVersionName(): " + packageName + " is not installed.");
        }

        return null;
    }

    /**
     * Builds the app version for reporting. Commas become underscores, then formatString keeps
     * only the last 20 characters of a longer name and returns null for any non-ASCII name.
     * Example: "1.2.3,beta" becomes "1.2.3_beta", which has 10 characters and is returned
     * unchanged.
     */
    public static String getBaseAppVersion(Context context) {
        String versionName = getAppVersionName(context, context.getPackageName());

        if (TextUtils.isEmpty(versionName)) {
            Log.d(LOG_TAG, "getBaseAppVersion() versionName is null.");
            return null;
        }

        String replaceString = versionName.replace(",", "_");
        int maxBytes = 20;
        String result = formatString(replaceString, maxBytes, false);
        Log.d(LOG_TAG, "getBaseAppVersion(): " + result);

        return result;
    }

    /**
     * Same 20-character limit as getBaseAppVersion, also trimmed from the front. A 30-character
     * package name keeps its last 20 characters.
     */
    public static String getAppPackageName(Context context) {
        String packageName = context.getPackageName();

        if (TextUtils.isEmpty(packageName)) {
            Log.d(LOG_TAG, "getAppPackageName() versionName is null.");
            return null;
        }

        int maxBytes = 20;
        String result = formatString(packageName, maxBytes, false);
        Log.d(LOG_TAG, "getAppPackageName(): " + result);

        return result;
    }

    /**
     * Model name for reporting. Each whitespace character and each comma becomes an underscore.
     * Unlike the version and package helpers, the first 20 characters are kept when the name is
     * longer. Example: "Model A 1" becomes "Model_A_1".
     */
    public static String getModelName() {
        final String BLANK_REGEX = "\\s";
        final String CHAR_BLANK = "_";

        String model = Build.MODEL.replaceAll(BLANK_REGEX, CHAR_BLANK);

        if (TextUtils.isEmpty(model)) {
            Log.d(LOG_TAG, "getModelName(): model name is null.");

            return null;
        }

        String replaceString = model.replace(",", "_");
        int maxBytes = 20;
        String result = formatString(replaceString, maxBytes, true);
        Log.d(LOG_TAG, "getModelName(): " + result);

        return result;
    }

    /**
     * Shared normaliser for the three getters above. It removes commas, then requires every
     * character to be a single UTF-8 byte. It returns null for empty input, an encoding failure or
     * any non-ASCII character.
     */
    private static String formatString(String param, int maxBytes, boolean isLast) {
        if (TextUtils.isEmpty(param)) {
            Log.d(LOG_TAG, "formatString() param is null.");
            return null;
        }

        String result = param.replace(",", "");

        int bytes;

        // check byte number.
        try {
            bytes = result.getBytes("UTF-8").length;
        } catch (Exception e) {
            Log.e(LOG_TAG, "formatString()", e);
            return null;
        }

        // Comparing the UTF-8 byte count with the char count detects non-ASCII text. "ab" is 2
        // bytes for 2 chars and passes, while "aé" is 3 bytes for 2 chars and is rejected.
        int length = result.length();

        // check Half alphanumeric (excepting escape sequence)
        if (length != bytes) {
            Log.d(LOG_TAG, "formatString() param is not Half-width alphanumeric");
            return null;
        }

        // Past the ASCII check the byte count equals the char count, so bytes works as a char
        // index. With 25 characters and maxBytes 20, isLast true keeps indexes 0 to 19, while
        // isLast false keeps 5 to 24, the final 20.
        if (maxBytes < bytes) {
            if (isLast) {
                result = result.substring(0, maxBytes);
            } else {
                result = result.substring(bytes - maxBytes);
            }
        }

        Log.d(LOG_TAG, "formatString(): " + result);

        return result;
    }

    /**
     * Reads the APN from the extra info of the active network, and only when that network is of
     * mobile type. Wi-Fi, no active network or a missing ConnectivityManager all give null.
     */
    public static String getActiveApn(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            Log.d(LOG_TAG, "getActiveApn(): connectivityManager = null");

            return null;
        }

        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        if (activeNetworkInfo == null || activeNetworkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            Log.d(LOG_TAG, "getActiveApn(): Active network is not mobile network.");

            return null;
        }

        String extraInfo = activeNetworkInfo.getExtraInfo();

        Log.d(LOG_TAG, "getActiveApn(): " + extraInfo);

        return extraInfo;
    }

    /**
     * When no mobile network is active, falls back to the last connected APN held in
     * VolatilePreferences. The result can therefore be a past value while the device is on Wi-Fi,
     * and it is null if neither source has one.
     */
    public static String getApn(Context context) {
        String apn = CommonUtils.getActiveApn(context);

        if (apn == null) {
            apn = VolatilePreferences.getLastConnectedApn();
        }

        Log.d(LOG_TAG, "getApn(): " + apn);

        return apn;
    }

    /**
     * Treats any non-empty APN as MVNO unless it exactly matches an entry of the catalog's APN
     * whitelist. It returns false before the catalog is loaded and when no APN is known, so those
     * states are never reported as MVNO.
     */
    public static boolean isMvnoApn(Context context, CatalogParameter catalogParameter) {
        if (!catalogParameter.catalogLoaded) {
            Log.d(LOG_TAG, "isMvnoApn(): Catalog is not yet loaded.");

            return false;
        }

        boolean result = true;

        String apn = getApn(context);

        if (TextUtils.isEmpty(apn)) {
            Log.d(LOG_TAG, "isMvnoApn(): APN is empty.");

            return false;
        }

        // Empty whitelist entries are skipped so they can never match. The comparison is exact and
        // case-sensitive, and the first match ends the loop.
        for (String whitelistedApn : catalogParameter.paramApnWhitelist) {
            if (TextUtils.isEmpty(whitelistedApn)) {
                continue;
            }

            if (whitelistedApn.equals(apn)) {
                Log.d(LOG_TAG, "isMvnoApn(): Not MVNO APN.");

                result = false;
                break;
            }
        }

        if (result) {
            Log.d(LOG_TAG, "isMvnoApn(): MVNO APN.");
        }

        return result;
    }

    /**
     * Returns the system's downstream bandwidth estimate in kbps for the active network. It
     * returns -1 when the manager, the active network or its capabilities are missing.
     */
    public static int getLinkDownstreamBandwidthKbps(ConnectivityManager cm) {
        int result = -1;

        if (cm != null) {
            Network network = cm.getActiveNetwork();

            if (network != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                if (networkCapabilities != null) {
                    result = networkCapabilities.getLinkDownstreamBandwidthKbps();

                    Log.d(LOG_TAG, "getLinkDownstreamBandwidthKbps(): " + result);

                    return result;
                }
            }
        }

        Log.d(LOG_TAG, "getLinkDownstreamBandwidthKbps(): failed");

        return result;
    }

    /**
     * Upstream counterpart of getLinkDownstreamBandwidthKbps, with the same -1 fallback when any
     * step of the lookup yields null.
     */
    public static int getLinkUpstreamBandwidthKbps(ConnectivityManager cm) {
        int result = -1;

        if (cm != null) {
            Network network = cm.getActiveNetwork();

            if (network != null) {
                NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);

                if (networkCapabilities != null) {
                    result = networkCapabilities.getLinkUpstreamBandwidthKbps();

                    Log.d(LOG_TAG, "getLinkUpstreamBandwidthKbps(): " + result);

                    return result;
                }
            }
        }

        Log.d(LOG_TAG, "getLinkUpstreamBandwidthKbps(): failed");

        return result;
    }

    /**
     * WifiManager is looked up through the application context. The result is null when the
     * manager is unavailable.
     */
    public static WifiInfo getWifiConnectionInfo(Context context) {
        WifiInfo result = null;

        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (wifiManager != null) {
            result = wifiManager.getConnectionInfo();
        }

        Log.d(LOG_TAG, "getWifiConnectionInfo(): " + result);

        return result;
    }

    /**
     * Requires Android 10 (API level Q) or newer. Older versions fail the check and broadcast
     * their unavailable code through DebugIntent.
     */
    private static boolean isOsVersionSupported(Context context) {
        boolean result = true;

        int cheisUnavailableMask = 1;

        // Android OS Version 10 and upper.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            DebugIntent.sendCheisUnavailableBroadcast(context, cheisUnavailableMask);
            result = false;
        }

        return result;
    }

    /**
     * Build.SUPPORTED_ABIS lists every ABI the device can run. The check passes when any entry is
     * one of the three ARM names, in any position, and fails with a broadcast otherwise, for
     * example on an x86-only device.
     */
    private static boolean isAbiSupported(Context context) {
        boolean result = false;

        String[] abiSupported = Build.SUPPORTED_ABIS;

        for (String abi : abiSupported) {
            if ("armeabi".equals(abi) || "armeabi-v7a".equals(abi) || "arm64-v8a".equals(abi)) {
                result = true;
                break;
            }
        }

        if (!result) {
            int cheisUnavailableMask = 7;
            DebugIntent.sendCheisUnavailableBroadcast(context, cheisUnavailableMask);
        }

        Log.d(LOG_TAG, "isAbiSupported(): " + Arrays.toString(abiSupported) + " = " + result);

        return result;
    }

    /**
     * Delegates the SIM check to TelephonyUtils.isJpSim and broadcasts its own unavailable code
     * when that check fails.
     */
    private static boolean isJpSim(Context context) {
        boolean result = true;

        if (!TelephonyUtils.isJpSim(context)) {
            int cheisUnavailableMask = 8;
            DebugIntent.sendCheisUnavailableBroadcast(context, cheisUnavailableMask);

            result = false;
        }

        return result;
    }

    /**
     * Fails, with a broadcast, until the user agreement flag read through SharedPreferencesUtils
     * is set.
     */
    private static boolean isUserAgreement(Context context) {
        boolean result = true;

        if (!SharedPreferencesUtils.getUserAgreementStatus(context)) {
            int cheisUnavailableMask = 5;
            DebugIntent.sendCheisUnavailableBroadcast(context, cheisUnavailableMask);

            result = false;
        }

        return result;
    }

    /**
     * True only when the checker package is installed (version code 0 or more) and older than
     * VERSION_CODE_CHECKER_ANDROID_V3. A version code of 250000 gives true, broadcasts and blocks
     * isCheisAvailable. A version code of -1 (not installed) or 300000 gives false.
     */
    private static boolean isCheckerLessThanV3Installed(Context context) {
        long versionCode = getAppVersionCode(context, PACKAGE_NAME_CHECKER_ANDROID);

        boolean result = versionCode >= 0 && versionCode < VERSION_CODE_CHECKER_ANDROID_V3;

        if (result) {
            int cheisUnavailableMask = 2;
            DebugIntent.sendCheisUnavailableBroadcast(context, cheisUnavailableMask);
        }

        Log.d(LOG_TAG, "isCheckerLessThanV3Installed(): " + result);

        return result;
    }

    /**
     * True when the checker package is at VERSION_CODE_CHECKER_ANDROID_V3 or newer and
     * isLqcAvailable returns false. A true result also broadcasts. Callers use it both to block
     * log collection and to enable LocationService.
     */
    public static boolean isCheckerV3Installed(Context context) {
        boolean result = false;

        long versionCode = getAppVersionCode(context, PACKAGE_NAME_CHECKER_ANDROID);

        if (versionCode >= VERSION_CODE_CHECKER_ANDROID_V3 && !isLqcAvailable()) {
            result = true;

            int cheisUnavailableMask = 3;
            DebugIntent.sendCheisUnavailableBroadcast(context, cheisUnavailableMask);
        }

        Log.d(LOG_TAG, "isCheckerV3Installed(): " + result);

        return result;
    }

    /**
     * Base gate for every other check. The && chain short-circuits in this order, so checks after
     * the first failure do not run and only that first failure sends a broadcast. Reordering the
     * chain changes which code is reported.
     */
    public static boolean isCheisAvailable(Context context) {
        boolean result = isOsVersionSupported(context) && isAbiSupported(context) && isJpSim(context)
                && isUserAgreement(context) && !isCheckerLessThanV3Installed(context);

        Log.d(LOG_TAG, "isCheisAvailable(): " + result);

        return  result;
    }

    /**
     * Adds the runtime permission check from PermissionUtils and the stored foreground-service
     * flag on top of isCheisAvailable.
     */
    public static boolean isCheiserAvailable(Context context) {
        boolean result
                = isCheisAvailable(context)
                && PermissionUtils.checkPermissions(context)
                && SharedPreferencesUtils.getForegroundServiceStatus(context);

        Log.d(LOG_TAG, "isCheiserAvailable(): " + result);

        return  result;
    }

    /**
     * Adds a stored status value of exactly 1 and a single-SIM device. isDualSim runs last and
     * only when every earlier condition passed, so its cached value and broadcast are refreshed
     * only in that case.
     */
    public static boolean isCheiser(Context context) {
        boolean result
                = isCheiserAvailable(context)
                && SharedPreferencesUtils.getCheisStatus(context) == 1
                && !isDualSim(context);

        Log.d(LOG_TAG, "isCheiser(): " + result);

        return  result;
    }

    /**
     * Checker log collection needs a full isCheiser result and no V3 checker. When isCheiser is
     * false, isCheckerV3Installed is not called and sends no broadcast.
     */
    public static boolean isCheckerLogAvailable(Context context) {
        boolean result
                = isCheiser(context) && !isCheckerV3Installed(context);

        Log.d(LOG_TAG, "isCheckerLogAvailable(): " + result);

        return  result;
    }

    public static boolean isWifiLogAvailable(Context context) {
        boolean result = false;

        if ("wifiAccess".equals("wifiAccess")) {
            // The APN counts as empty when none is known or when it equals APN_UQ_MOBILE. An empty
            // APN turns Wi-Fi log collection off.
            boolean isApnEmpty = true;
            String apn = CommonUtils.getApn(context);

            if (!TextUtils.isEmpty(apn) && !APN_UQ_MOBILE.equals(apn)) {
                isApnEmpty = false;
            }

            // isCheiser runs first. isCheckerV3Installed, which may broadcast, runs only when
            // isCheiser passes and an APN is present.
            result
                    = isCheiser(context) && !isApnEmpty && !isCheckerV3Installed(context);
        }

        Log.d(LOG_TAG, "isWifiLogAvailable(): " + result);

        return  result;
    }

    /**
     * MgrService needs isCheiserAvailable and a single SIM, but not the stored status value that
     * isCheiser also checks.
     */
    public static boolean isMgrServiceAvailable(Context context) {
        boolean result = isCheiserAvailable(context) && !isDualSim(context);

        Log.d(LOG_TAG, "isMgrServiceAvailable(): " + result);

        return  result;
    }

    /**
     * CheisService needs only the base gate and the foreground-service flag. It does not check
     * permissions or the single-SIM rule, so it can run when MgrService cannot.
     */
    public static boolean isCheisServiceAvailable(Context context) {
        boolean result = isCheisAvailable(context) && SharedPreferencesUtils.getForegroundServiceStatus(context);

        Log.d(LOG_TAG, "isCheisServiceAvailable(): " + result);

        return  result;
    }

    /**
     * LocationService runs only for a full isCheiser with a V3 checker present. This is the
     * reverse of the checker and Wi-Fi log gates, which require that checker to be absent.
     */
    public static boolean isLocationServiceAvailable(Context context) {
        boolean result = isCheiser(context) && isCheckerV3Installed(context);

        Log.d(LOG_TAG, "isLocationServiceAvailable(): " + result);

        return  result;
    }

    /**
     * Re-evaluates the gates and brings each of three services into the matching state. The three
     * decisions are independent, so a start failure in one does not change the others. Calling it
     * again with unchanged state repeats startService, which the platform delivers to an already
     * running service as another start request.
     */
    public static void startOrStopServices(Context context, boolean requestProbeCandidate, boolean resetPeriodicalProbe) {
        Log.d(LOG_TAG, "startOrStopServices()");

        // Start/Stop MgrService
        if (isMgrServiceAvailable(context)) {
            try {
                Intent mgrIntent = new Intent(context, MgrService.class);
                // startService can throw, for example IllegalStateException when the app may not
                // start a background service. The exception is only logged here.
                context.startService(mgrIntent);
            } catch (Exception e) {
                Log.w(LOG_TAG, "startOrStopServices(): " + e);
            }
        } else {
            // MgrService is not stopped directly. Instead, an event broadcast limited to this
            // app's own package by setPackage tells it that it is unavailable.
            Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
            intent.setPackage(context.getPackageName());
            intent.putExtra("event", "mgr_service_unavailable");
            context.sendBroadcast(intent);
        }

        // Start/Stop CheisService
        if (isCheisServiceAvailable(context)) {
            try {
                Intent cheisIntent = new Intent(context, CheisService.class);

                // Each extra is added only when requested, so CheisService sees it as absent, not
                // as false, otherwise.
                if (requestProbeCandidate) {
                    cheisIntent.putExtra("com.lanretix.android.cheis.extra.REQUEST_PROBE_CHEISER_CANDIDATE", true);
                }

                if (resetPeriodicalProbe) {
                    cheisIntent.putExtra("com.lanretix.android.cheis.extra.RESET_PERIODICAL_PROBE_CHEISER_CANDIDATE", true);
                }

                context.startService(cheisIntent);
            } catch (Exception e) {
                Log.w(LOG_TAG, "startOrStopServices(): " + e);

                // When a probe was requested but CheisService could not be started, a negative
                // probe answer carrying Integer.MAX_VALUE is broadcast so the request still
                // receives a reply.
                if (requestProbeCandidate) {
                    InterCheisCommunication.sendProbeCheiserCandidateBroadcast(
                            context, false, Integer.MAX_VALUE);
                }
            }
        } else {
            // stopService on a service that is not running has no effect, so this branch can run
            // on every call.
            context.stopService(new Intent(context, CheisService.class));

            // Same negative probe answer as the start-failure path, given when the gate itself
            // rules CheisService out.
            if (requestProbeCandidate) {
                InterCheisCommunication.sendProbeCheiserCandidateBroadcast(
                        context, false, Integer.MAX_VALUE);
            }
        }

        // Start/Stop LocationService
        if (isLocationServiceAvailable(context)) {
            try {
                Intent locationIntent = new Intent(context, LocationService.class);
                context.startService(locationIntent);
            } catch (Exception e) {
                Log.w(LOG_TAG, "startOrStopServices(): " + e);
            }
        } else {
            context.stopService(new Intent(context, LocationService.class));
        }
    }

    /**
     * True only when the string equals one of the two fixed voice-call labels. null gives false,
     * because equals is called on the literals.
     */
    public static boolean isCollectLogTypeVoiceCall(String checkString) {
        boolean result = false;

        if ("音声着信".equals(checkString) || "音声発信".equals(checkString)) {
            result = true;
        }

        Log.d(LOG_TAG, "isCollectLogTypeVoiceCall(): " + result);

        return result;
    }

    /**
     * True when more than one active subscription is reported. Without a SubscriptionManager or
     * without the READ_PHONE_STATE permission, it returns false and leaves the cached value
     * untouched.
     */
    public static boolean isDualSim(Context context) {
        boolean result = false;

        SubscriptionManager subscriptionManager = (SubscriptionManager)context.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);

        if (subscriptionManager == null) {
            Log.d(LOG_TAG, "isDualSim(): subscriptionManager = null");
            Log.d(LOG_TAG, "isDualSim(): " + result);

            return result;
        }

        if (PackageManager.PERMISSION_GRANTED
                == (context.checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE))) {
            Log.d(LOG_TAG, "isDualSim(): getActiveSubscriptionInfoCount = " + subscriptionManager.getActiveSubscriptionInfoCount());

            final int activeSubscriptionSimLeast = 1;
            if (activeSubscriptionSimLeast < subscriptionManager.getActiveSubscriptionInfoCount()) {
                result = true;
            }

            // The cached value in VolatilePreferences is written, and a debug broadcast sent, only
            // on the first evaluation or when the result changes. Repeated calls in the same state
            // send nothing.
            Boolean isDualSim = VolatilePreferences.getIsDualSim();

            if (isDualSim == null || result != isDualSim) {
                VolatilePreferences.setIsDualSim(result);
                DebugIntent.sendDualSimDetectedBroadcast(context, result);
            }
        }

        Log.d(LOG_TAG, "isDualSim(): " + result);

        return result;
    }

    /**
     * Opens a connection bound to the first network that has both the internet capability and a
     * cellular transport, so traffic goes over mobile data even when Wi-Fi is the default. It
     * returns null when there is no such network or no ConnectivityManager. Errors from
     * openConnection propagate to the caller.
     */
    public static URLConnection getCellularURLConnection(Context context, URL url) throws Exception {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            Log.d(LOG_TAG, "getCellularURLConnection(): connectivityManager = null");
            Log.d(LOG_TAG, "getCellularURLConnection(): Not found cellular network.");

            return null;
        }

        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);

            if (capabilities != null
                    && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                Log.d(LOG_TAG, "getCellularURLConnection(): Found cellular network.");

                return network.openConnection(url);
            }
        }

        Log.d(LOG_TAG, "getCellularURLConnection(): Not found cellular network.");

        return null;
    }

     public static boolean isLqcAvailable() {
        boolean result = false;

        if ("wifiAccess".equals("lqc")) {
            result = true;
        }

        return result;
    }

    /**
     * True on Android 6.0 (API level M) or newer.
     */
    public static boolean isAtLeastM() {
        boolean result = false;

        if (Build.VERSION_CODES.M <= Build.VERSION.SDK_INT) {
                result = true;
        }

        return result;
    }

    /**
     * Reads the first line of a file as a decimal int. It returns 0 for an empty path, a missing
     * or empty file, or text such as "abc" that does not parse, so callers get 0 rather than an
     * exception.
     */
    private static int readLineFile(String filePath) {
        int result = 0;
        String buff = null;
        BufferedReader bufferedReader = null;

        if (TextUtils.isEmpty(filePath)) {
            Log.d(LOG_TAG, "readLineFile(): path is null.");
            return result;
        }

        try {
            File file = new File(filePath);

            if (!file.exists()) {
                Log.d(LOG_TAG, "readLineFile(): file is not exists.");
                return result;
            }

            FileInputStream fileInputStream = new FileInputStream(file);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");

            final int BUFFER_SIZE = 1024;
            bufferedReader = new BufferedReader(inputStreamReader, BUFFER_SIZE);

            buff = bufferedReader.readLine();
            bufferedReader.close();

            if (null != buff) {
                // parseInt rejects surrounding whitespace, so a line such as " 1800000" ends in
                // the catch block and gives 0.
                result = Integer.parseInt(buff);
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "readLineFile()", e);
        } finally {
            // Closes the reader when an exception occurs after it was opened but before the close
            // above. Closing a BufferedReader a second time has no effect.
            if (null != bufferedReader) {
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.e(LOG_TAG, "readLineFile()", e);
                }
            }
        }

        Log.d(LOG_TAG, "readLineFile():" + result);
        return result;
    }

    /**
     * Estimates CPU load as the summed current frequency over the summed maximum frequency of all
     * cpuN directories, in percent. Example: cpu0 at 1000000 of 2000000 and cpu1 at 500000 of
     * 2000000 give 1500000 * 100.0 / 4000000 = 37.5, truncated to 37.
     */
    public static int getCpuUsage() {
        int result = -1;

        FilenameFilter fileNameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                boolean result = false;
                try {
                    // matches() needs the whole name to fit, so cpu0 and cpu12 pass while cpufreq
                    // and cpuidle do not. The bare name cpu would also pass.
                    result = name.matches("cpu[0-9]*");
                } catch (Exception e) {
                    Log.e(LOG_TAG, "accept()", e);
                }
                return result;
            }
        };

        String cpuFileBasePath = "/sys/devices/system/cpu/";
        int sumCpuScalingFreq = 0;
        int sumCpuMaxFreq = 0;

        try {
            File cpuRootDir = new File(cpuFileBasePath);
            File[] cpuDirs = cpuRootDir.listFiles(fileNameFilter);

            if (null != cpuDirs) {
                for (File file : cpuDirs) {
                    int cpuScalingFreq = 0;
                    int cpuMaxFreq = 0;

                    String cpuFilePath = cpuFileBasePath + file.getName();

                    String cpuMaxFreqFile = "/cpufreq/cpuinfo_max_freq";
                    // A core whose frequency files are missing or unreadable yields 0 from
                    // readLineFile for both values, so it adds nothing to either sum.
                    cpuMaxFreq = readLineFile(cpuFilePath + cpuMaxFreqFile);

                    String cpuScalingFreqFile = "/cpufreq/scaling_cur_freq";
                    cpuScalingFreq = readLineFile(cpuFilePath + cpuScalingFreqFile);

                    Log.d(LOG_TAG, "getCpuUsage(): " + file.getName() + " = {cpuScalingFreq = " + cpuScalingFreq + ", cpuMaxFreq = " + cpuMaxFreq + "}");

                    sumCpuScalingFreq += cpuScalingFreq;
                    sumCpuMaxFreq += cpuMaxFreq;
                }

                // If no maximum frequency could be read, the sum is 0 and -1 is returned instead
                // of dividing by zero. The result is also -1 when the directory cannot be listed.
                if (0 != sumCpuMaxFreq) {
                    result = (int)(sumCpuScalingFreq * 100.0 / sumCpuMaxFreq);
                } else {
                    Log.d(LOG_TAG, "getCpuUsage(): divide zero");
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "getCpuUsage()", e);
        }

        Log.d(LOG_TAG, "getCpuUsage(): " + result);

        return result;
    }

    /**
     * Percentage of total RAM in use, truncated. With totalMem 4000 and availMem 1000 the result
     * is (4000 - 1000) * 100.0 / 4000 = 75. It returns -1 for a null context, a missing
     * ActivityManager, a reported value of -1 or a total of zero.
     */
    public static int getMemoryUsage(Context context) {
        int result = -1;

        if (null == context) {
            Log.d(LOG_TAG, "getMemoryUsage(): Context null");
            return result;
        }

        try {
            ActivityManager activityManager
                    = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
            if (null != activityManager) {
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(memoryInfo);

                Log.d(LOG_TAG, "getMemoryUsage(): availMem = " + memoryInfo.availMem + ", totalMem = " + memoryInfo.totalMem);

                if ((-1 != memoryInfo.totalMem) && (-1 != memoryInfo.availMem)) {
                    if (0 != memoryInfo.totalMem) {
                        result = (int)((memoryInfo.totalMem - memoryInfo.availMem) * 100.0
                                / memoryInfo.totalMem);
                    } else {
                        Log.d(LOG_TAG, "getMemoryUsage(): divide zero");
                    }
                } else {
                    Log.d(LOG_TAG, "getMemoryUsage(): get failed");
                }
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, "getMemoryUsage()", e);
        }

        Log.d(LOG_TAG, "getMemoryUsage():" + result);
        return result;
    }

    /**
     * Returns BACKLIGHT_ON when PowerManager.isInteractive is true and BACKLIGHT_OFF otherwise. It
     * returns -1 for a null context or when no PowerManager is available.
     */
    public static int getBacklightState(Context context) {
        int result = -1;

        if (null == context) {
            Log.d(LOG_TAG, "getBacklightState(): Context null");
            return result;
        }

        PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);

        if (null != powerManager) {
            result = powerManager.isInteractive() ? BACKLIGHT_ON : BACKLIGHT_OFF;
        }

        Log.d(LOG_TAG, "getBacklightState():" + result);
        return result;
    }

    /**
     * Returns 1, 0 or -1, inverted from the stored value: a raw 0 maps to 1 and a raw 1 maps to 0.
     * The System setting is tried first. If it is missing or holds any other value, the Global
     * settings nr_mode_1 and then nr_mode_2 are tried.
     */
    public static int getNrModeSwitch(Context context) {
        int result = -1;

        try {
            // The getInt overload without a default throws SettingNotFoundException when the
            // setting is absent. That exception is what sends control to the fallback below.
            result = Settings.System.getInt(context.getContentResolver(),
                    "AUTO_SWITCH_NR5G_MODE");
            Log.d(LOG_TAG, "getNrModeSwitch(): AUTO_SWITCH_NR5G_MODE value = " + result);

            if (result == 0) {
                result = 1;
            } else if (result == 1) {
                result = 0;
            } else {
                result = -1;
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "getNrModeSwitch(): Setting AUTO_SWITCH_NR5G_MODE could not be found.");
            result = -1;
        }

        if (result == -1) {
            // Only a missing setting moves the loop on to the next index. The first setting found
            // ends the loop, and a value other than 0 or 1 leaves the result at -1. Example:
            // nr_mode_1 missing and nr_mode_2 = 1 give 0.
            for (int i = 1; i <= 2; i++) {
                try {
                    int value = Settings.Global.getInt(context.getContentResolver(),
                            "nr_mode_" + i);
                    Log.d(LOG_TAG, "getNrModeSwitch(): nr_mode_" + i + " value = " + value);

                    if (value == 0) {
                        result = 1;
                    } else if (value == 1) {
                        result = 0;
                    }
                    break;
                } catch (Exception e) {
                    Log.d(LOG_TAG, "getNrModeSwitch(): Setting nr_mode_" + i + " could not be found.");

                    result = -1;
                }
            }
        }

        Log.d(LOG_TAG, "getNrModeSwitch(): " + result);
        return result;
    }

    /**
     * True only when AUTO_TIME reads exactly 1. A missing setting is logged as -1 and gives false.
     */
    public static boolean isSettingsAutoTime(Context context) {
        int result;

        try {
            result = Settings.Global.getInt(context.getContentResolver(), Settings.Global.AUTO_TIME);
        } catch (Exception e) {
            Log.d(LOG_TAG, "isSettingsAutoTime(): Setting AUTO_TIME could not be found.");
            result = -1;
        }

        Log.d(LOG_TAG, "isSettingsAutoTime(): " + result);

        return result == 1;
    }

    /**
     * Folds deterioration codes into result codes: 1 and 11 map to 1, 3 and 13 map to 3, and every
     * other value, such as 2 or 12, maps to 0.
     */
    public static int networkDeteriorationToResult(int networkDeterioration) {
        int result = 0;

        switch (networkDeterioration) {
            case 1:
            case 11:
                result = 1;
                break;
            case 3:
            case 13:
                result = 3;
                break;
        }

        return result;
    }
}
