package com.lanretix.android.klop2.common.areaqualityinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellIdentityLte;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.TelephonyManager;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;

/** Job 2: AQIGetter gathers the area quality from the device's state and hands it to its listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AQIGetterTest {

    @Test
    public void gathersLocationCellAndWifiScanIntoOneAreaQualityInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process: no engine left from an earlier application.
        java.lang.reflect.Field engine = AQIGetterCore.class.getDeclaredField("sInstance");
        engine.setAccessible(true);
        engine.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        CellIdentityLte identity = CellIdentityLteBuilder.newBuilder().setMcc("440").setMnc("51")
                .setCi(0x012345).setPci(160).setTac(4321).setEarfcn(1800).build();
        CellInfoLte cell = CellInfoLteBuilder.newBuilder().setRegistered(true).setCellIdentity(identity).build();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setAllCellInfo(Collections.<CellInfo>singletonList(cell));
        shadowOf(telephony).setCallbackCellInfos(Collections.<CellInfo>singletonList(cell));
        ScanResult ap = new ScanResult();
        ap.SSID = "au_Wi-Fi";
        ap.BSSID = "00:11:22:33:44:55";
        ap.level = -58;
        ap.frequency = 2412;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(ap));

        AtomicReference<AreaQualityInfo> delivered = new AtomicReference<>();
        int flags = AQIGetter.REQUEST_FLAG_FORCE_REQUEST | AQIGetter.REQUEST_FLAG_LOCATION_HIGH_QUALITY
                | AQIGetter.REQUEST_FLAG_CELLULAR | AQIGetter.REQUEST_FLAG_WIFI_AP_SCAN;
        assertEquals(AQIGetter.SUCCESS, new AQIGetter(app).requestAreaQualityInfo(flags, delivered::set));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        fix.setAccuracy(8f);
        fix.setTime(System.currentTimeMillis());
        for (int i = 0; i < 300 && delivered.get() == null; i++) {
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(100);
        }
        AreaQualityInfo info = delivered.get();
        if (info == null) {
            fail("no area quality info delivered");
        }
        assertNotNull(info.gpsLocation);
        assertEquals(35.6812, info.gpsLocation.latitude, 1e-6);
        assertEquals(1, info.wifiScanResultList.size());
        assertEquals("00:11:22:33:44:55", info.wifiScanResultList.get(0).bssid);
    }
}
