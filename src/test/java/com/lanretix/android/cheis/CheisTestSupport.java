package com.lanretix.android.cheis;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.net.wifi.ScanResult;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.lanretix.android.cheis.catalog.CatalogUtils;
import com.lanretix.android.cheis.service.CheckerAction;
import com.lanretix.android.cheis.service.MgrSendLog;
import com.lanretix.android.cheis.service.MgrService;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import com.lanretix.android.cheis.utils.VolatilePreferences;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import jp.ne.wi2.psa.CoreTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The device the Cheis tests start from: an ARM phone with one Japanese SIM on an LTE data
 * connection (APN au.au-net.ne.jp) under one LTE cell, one Wi-Fi access point in range, the
 * location and phone permissions granted, and the SDK's
 * process-wide state as in a new process. Consent and the foreground flag are the test's to give.
 */
final class CheisTestSupport {

    static final String APN = "au.au-net.ne.jp";

    private CheisTestSupport() {
    }

    static Application start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperator("44051");
        shadowOf(telephony).setNetworkOperator("44051");
        shadowOf(telephony).setDataNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        shadowOf(telephony).setVoiceNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        CellIdentityLte identity = CellIdentityLteBuilder.newBuilder().setMcc("440").setMnc("51")
                .setCi(0x012345).setPci(160).setTac(4321).setEarfcn(1800).build();
        CellInfoLte cell = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(identity).build();
        shadowOf(telephony).setAllCellInfo(java.util.Collections.<CellInfo>singletonList(cell));
        shadowOf(telephony).setCallbackCellInfos(java.util.Collections.<CellInfo>singletonList(cell));
        ScanResult ap = new ScanResult();
        ap.SSID = "au_Wi-Fi";
        ap.BSSID = "00:24:a5:00:00:01";
        ap.level = -67;
        ap.frequency = 2437;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(java.util.Collections.singletonList(ap));
        SubscriptionManager subscriptions = (SubscriptionManager) app.getSystemService(Context.TELEPHONY_SUBSCRIPTION_SERVICE);
        shadowOf(subscriptions).setActiveSubscriptionInfos(
                ShadowSubscriptionManager.SubscriptionInfoBuilder.newBuilder().setId(1).buildSubscriptionInfo());
        useCellular(app);

        // A new process: nothing kept from an earlier test's application.
        setStatic(MgrService.class, "mState", -1);
        setStatic(MgrService.class, "m_activeLogType", 1000);
        setStatic(MgrSendLog.class, "mInstance", null);
        setStatic(VolatilePreferences.class, "sIsDualSim", null);
        setStatic(VolatilePreferences.class, "sLastConnectedApn", null);
        setStatic(VolatilePreferences.class, "sIsSetForegroundServiceStatus", false);
        setStatic(VolatilePreferences.class, "sIsNrBoosted", false);
        setStatic(VolatilePreferences.class, "sIsChargeBoosted", false);
        setStatic(Class.forName("com.lanretix.android.cheis.telephony.TelephonyUtils"), "sLastRequestedCellInfoTime", 0L);
        setStatic(Class.forName("com.lanretix.android.klop2.common.areaqualityinfo.AQIGetterCore"), "sInstance", null);
        for (String name : new String[] {"sThread", "sGpsLocation", "sNetworkLocation", "sPassiveLocation",
                "sGmsHighQuality", "sGmsBalance", "sGmsLowPower", "sGmsNoPower"}) {
            setStatic(Class.forName("com.lanretix.android.klop2.common.location.LocationMeasurer"), name, null);
        }
        return app;
    }

    /** The data connection is the cellular (LTE) one. */
    static void useCellular(Application app) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(info).setExtraInfo(APN);
        Network network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_MOBILE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        shadowOf(connectivity).setActiveNetworkInfo(info);
    }

    /** The phone joins a Wi-Fi access point, which becomes the data connection (cellular stays up). */
    static WifiInfo useWifi(Application app, String ssid, String bssid) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Network network = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).addNetwork(network, info);
        shadowOf(connectivity).setNetworkCapabilities(network, capabilities);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf(wifi).setBSSID(bssid);
        shadowOf(wifi).setRssi(-55);
        shadowOf(wifi).setFrequency(2412);
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        return wifi;
    }

    /** The catalog saved where the download puts it (tests start behind the hidden log server). */
    static void saveCatalog(Context context) throws Exception {
        try (InputStream in = CheisTestSupport.class.getResourceAsStream("/cheis/catalog.xml")) {
            String xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            new java.io.File(FileUtils.getLocalCatalogDir(context)).mkdirs();
            CatalogUtils.saveCatalogFile(context,
                    FileUtils.getLocalCatalogDir(context) + "/" + CatalogUtils.getCatalogName(), xml);
        }
    }

    /**
     * An elected cheiser that has consented and runs in the foreground, with GPS on: Android runs
     * the manager service, which loads the catalog and starts measuring (state 3). The catalog load's
     * traffic-database update reports back from a worker thread (DB_UPDATE, then the state is set
     * again); that report is waited for, so that it does not land in the middle of a test.
     */
    static ServiceController<MgrService> runManager(Application app) throws Exception {
        saveCatalog(app);
        SharedPreferencesUtils.setUserAgreementStatus(app, true);
        SharedPreferencesUtils.setForegroundServiceStatus(app, true);
        SharedPreferencesUtils.setCheisStatus(app, 1);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MgrService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(java.util.Collections.singletonList(running));
        int reports = databaseReports(app);
        ServiceController<MgrService> manager = Robolectric.buildService(MgrService.class,
                new Intent(app, MgrService.class)).create().startCommand(0, 1);
        idle();
        CoreTestSupport.await(10000, () -> databaseReports(app) != reports);
        idle();
        // Android tells a new default-network callback about the current network.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(connectivity.getActiveNetwork());
        }
        return manager;
    }

    /** GPS fixes at Tokyo station, given until the condition holds (the area-quality engine waits for one). */
    static boolean locateUntil(Application app, java.util.function.BooleanSupplier done) throws Exception {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            locate(app, 1);
        }
        return done.getAsBoolean();
    }

    /** GPS fixes at Tokyo station while the given tenths of a second go by (in the looper and on the clock). */
    static void locate(Application app, int tenths) throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < tenths; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(35.6812);
            fix.setLongitude(139.7671);
            fix.setAccuracy(8f);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    /** The rows of a log file as the SDK stores it (read back through KSL). */
    static java.util.List<String> rows(Context context, String fileName) throws Exception {
        java.io.File file = new java.io.File(FileUtils.getLocalDir(context), fileName);
        if (!file.exists()) {
            return java.util.Collections.emptyList();
        }
        return java.util.Arrays.asList(new String(FileUtils.readKslAllBytes(context, file.getPath()),
                StandardCharsets.UTF_8).split("\n"));
    }

    private static int databaseReports(Application app) {
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (CheckerAction.DB_UPDATE.equals(intent.getAction())) {
                count++;
            }
        }
        return count;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The services the app asked Android to start since the last call, by class name. */
    static java.util.List<String> startedServices(Application app) {
        java.util.List<String> names = new java.util.ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
