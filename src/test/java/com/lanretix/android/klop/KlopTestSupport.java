package com.lanretix.android.klop;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.os.BatteryManager;
import android.util.Base64;

import androidx.work.Configuration;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;

import com.lanretix.android.klop2.KLoP2Manager;
import com.lanretix.android.klop2.common.location.LocationMeasurer;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;

import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The device and process state the KLoP tests start from: what a fresh process of the app has. */
final class KlopTestSupport {

    /** A signing certificate of the installed app (not the one registered with the KLoP server). */
    private static final String APP_CERTIFICATE = "MIIBzTCCATagAwIBAgIJAKh3aj+mpa3vMA0GCSqGSIb3DQEBCwUAMBYxFDASBgNVBAMTC3Rlc3Qgc2lnbmVyMCAXDTI2MTIxNzA0MzE1NloYDzIxMjYxMTIzMDQzMTU2WjAWMRQwEgYDVQQDEwt0ZXN0IHNpZ25lcjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEAo5zSVoKjYLRLkaacWqKfatJUNheCWJcHMJSQjlYkLdH/xaWxBP/DJeK76zvnfYFMx1ThKS0EgVV0WbvTRJnW+6XkHnqdh5e27FIglqat8NtgLCPGpz3ecrtWXQm7PTKh+NtVbXr4H7W5lcMGxBey9jxkSBkFid+gc7wnINlDo6MCAwEAAaMhMB8wHQYDVR0OBBYEFITjJex5lXlz+5q11AEeGj5jnNu5MA0GCSqGSIb3DQEBCwUAA4GBAA9toHWsgT83gmslM+Wn9aDMJbtyXbxJEvjZ9hSuA//La7iqykYaUwxG49GLRatRum9aUCKgz/C6Kdb/1iWuGHvhlgapn5skGvf0QTJ+8ymM27+rk6DsOaoXwa/7aa2hV5a0r2Od10n6uIiP22loHxnprBgKeU/0JUYWOWGGTo4J";

    private KlopTestSupport() {
    }

    /**
     * Stand-in servers up, the user's location and phone permissions granted, the app installed with
     * a signing certificate, the battery's sticky state, WorkManager started as androidx.startup does, and the SDK's process-wide
     * state as in a new process.
     */
    static Application start() throws Exception {
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signingInfo = new SigningInfo(2,
                Collections.singletonList(new Signature(Base64.decode(APP_CERTIFICATE, Base64.DEFAULT))), null, null);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_VOLTAGE, 4100));
        for (String name : new String[] {"sModuleIFBaseList", "sExistModules"}) {
            ((Collection<?>) field(KLoP2Manager.class, name).get(null)).clear();
        }
        field(Core.class, "mCore").set(null, null);
        field(ProcessingEventBase.class, "mUnsolvedChengeEvent").set(null, null);
        field(ProcessingEventBase.class, "mMasterChengeEvent").set(null, null);
        field(ProcessingEventBase.class, "mSlaveChengeEvent").set(null, null);
        field(Receiver.class, "mReceiver").set(null, null);
        field(KLoPLibStateListener.class, "sInstance").set(null, null);
        field(Util.class, "sInstance").set(null, null);
        field(Database.class, "sInstanceW").set(null, null);
        field(Database.class, "sInstanceR").set(null, null);
        field(Class.forName("com.lanretix.android.klop2.common.areaqualityinfo.AQIGetterCore"), "sInstance").set(null, null);
        field(LocationMeasurer.class, "sThread").set(null, null);
        WorkManagerImpl.setDelegate(null);
        field(WorkManagerImpl.class, "sDefaultInstance").set(null, null);
        // The app's own process is WorkManager's default process (Robolectric leaves its processName empty).
        WorkManager.initialize(app, new Configuration.Builder().setDefaultProcessName(Application.getProcessName()).build());
        return app;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
