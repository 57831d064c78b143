/*
 * Runs one AQIGetter request end to end under Robolectric. First it shapes the shadowed system
 * services into a device with GPS on, a registered LTE cell with an NR neighbour, a joined Wi-Fi
 * network plus one scanned access point, and a barometer. Then it makes the request and, since the
 * answer arrives only through the listener, plays the part of the platform. It feeds the
 * registered listeners signal strengths, a Wi-Fi capability change and a GNSS status. It then
 * repeats a location fix and a pressure reading until a result is delivered. The assertions check
 * that each source reached its own field of the single AreaQualityInfo.
 */
package com.lanretix.android.klop2.common.areaqualityinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.CellInfo;
import android.telephony.CellSignalStrength;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.lanretix.android.klop2.common.areaqualityinfo.data.AreaQualityInfo;
import com.lanretix.android.klop2.common.location.LocationMeasurer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellIdentityNrBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.CellInfoNrBuilder;
import org.robolectric.shadows.CellSignalStrengthLteBuilder;
import org.robolectric.shadows.CellSignalStrengthNrBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.SignalStrengthBuilder;

/** Job 2: AQIGetter gathers the area quality from the device's state and hands it to its listener. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AQIGetterTest {

    @Test
    public void gathersLocationCellsWifiPressureAndSatellitesIntoOneAreaQualityInfo() throws Exception {
        // Every system service below is taken from this application, so the shadows configured
        // here are the ones AQIGetter, built on the same application, reads.
        Application app = RuntimeEnvironment.getApplication();
        // A new process: no engine and no location thread left from an earlier application.
        setStatic(AQIGetterCore.class, "sInstance");
        // setStatic nulls each named static field, so the request below has to build the engine
        // and the location thread anew.
        setStatic(LocationMeasurer.class, "sThread");
        // The shadowed application grants only what is listed; calls that check location or
        // phone-state permission are allowed for these three.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fix simulated later is tagged with GPS_PROVIDER, the provider enabled here.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // In service on an LTE cell with an NR cell beside it (EN-DC).
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // The cell identity 0x012345 is chosen so the split can be checked: the asserted eNB id is
        // 0x012345 >> 8 = 0x0123 and the sector id is 0x012345 & 0xFF = 0x45.
        CellInfo lte = CellInfoLteBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("440").setMnc("51")
                        .setCi(0x012345).setPci(160).setTac(4321).setEarfcn(1800).build())
                .setCellSignalStrength(CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-11).build())
                .build();
        // This NR cell carries no signal strength; the SS-RSRP of -88 asserted later comes only
        // from the SignalStrength sent after the request.
        CellInfo nr = CellInfoNrBuilder.newBuilder().setRegistered(true)
                .setCellIdentity(CellIdentityNrBuilder.newBuilder().setMcc("440").setMnc("51")
                        .setNci(0x123456789L).setPci(301).setTac(4321).setNrarfcn(643334).build())
                .build();
        // Both the synchronous cell list and the list given to cell-info update callbacks hold the
        // same two cells, so either way of asking yields them.
        shadowOf(telephony).setAllCellInfo(Arrays.asList(lte, nr));
        shadowOf(telephony).setCallbackCellInfos(Arrays.asList(lte, nr));
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        // Asserted unchanged as serviceState after delivery.
        shadowOf(telephony).setServiceState(inService);
        // Joined to a Wi-Fi access point, which is the data connection; another one in the last scan.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is a Wi-Fi network, marked connected and active, with capabilities whose
        // transport info is the joined WifiInfo and link properties holding one address.
        Network wifi = ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        NetworkInfo wifiInfo = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        WifiInfo joined = ShadowWifiInfo.newInstance();
        shadowOf(joined).setSSID("au_Wi-Fi2");
        shadowOf(joined).setBSSID("00:24:a5:00:00:02");
        shadowOf(joined).setRssi(-52);
        shadowOf(joined).setFrequency(5180);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).setTransportInfo(joined);
        LinkProperties link = new LinkProperties();
        // The /24 is the prefix length; the assertion expects ipAddress without it.
        link.addLinkAddress(new LinkAddress("192.168.10.23/24"));
        shadowOf(connectivity).addNetwork(wifi, wifiInfo);
        shadowOf(connectivity).setActiveNetworkInfo(wifiInfo);
        shadowOf(connectivity).setNetworkCapabilities(wifi, capabilities);
        shadowOf(connectivity).setLinkProperties(wifi, link);
        // The scanned access point has a BSSID different from the joined one, so the single
        // scan-list entry can be told apart from connectedWifiInfo.
        ScanResult ap = new ScanResult();
        ap.SSID = "au_Wi-Fi";
        ap.BSSID = "00:11:22:33:44:55";
        ap.level = -58;
        ap.frequency = 2412;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(ap));
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A pressure sensor has to exist before the request for the engine to find and listen to
        // it; readings are sent in the loop below.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensors).addSensor(barometer);

        // An AtomicReference makes a result set by whichever thread calls the listener visible to
        // the polling loop here.
        AtomicReference<AreaQualityInfo> delivered = new AtomicReference<>();
        // The flags are ORed together; the set asks for location, cellular, Wi-Fi and access-point
        // scan data, each of which the assertions read.
        int flags = AQIGetter.REQUEST_FLAG_FORCE_REQUEST | AQIGetter.REQUEST_FLAG_LOCATION_HIGH_QUALITY
                | AQIGetter.REQUEST_FLAG_CELLULAR | AQIGetter.REQUEST_FLAG_WIFI | AQIGetter.REQUEST_FLAG_WIFI_AP_SCAN;
        // SUCCESS only means the request was accepted; the AreaQualityInfo arrives later through
        // delivered::set.
        assertEquals(AQIGetter.SUCCESS, new AQIGetter(app).requestAreaQualityInfo(flags, delivered::set));

        // What the phone reports to the listeners the engine has just registered: the modem its signal
        // strengths, Android the Wi-Fi network, the GNSS engine the satellites in view (two of them GPS).
        shadowOf(telephony).setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Arrays.<CellSignalStrength>asList(
                CellSignalStrengthLteBuilder.newBuilder().setRsrp(-95).setRsrq(-11).setRssnr(12).build(),
                CellSignalStrengthNrBuilder.newBuilder().setSsRsrp(-88).setSsRsrq(-10).setSsSinr(15).build())).build());
        // The test cannot tell which registered callback is the engine's, so every one hears the
        // capability change for the Wi-Fi network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onCapabilitiesChanged(wifi, capabilities);
        }
        // The third argument of addSatellite is the carrier-to-noise density. Two satellites are
        // GPS with 38 and 25 dB-Hz and one is GLONASS, so the expected list holds two entries, the
        // first with 38.
        shadowOf(locationManager).simulateGnssStatus(new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 5, 38f, 45f, 90f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GLONASS, 70, 30f, 30f, 200f, true, true, true, false, 0f, false, 0f)
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 25f, 20f, 300f, true, true, false, false, 0f, false, 0f)
                .build());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6812);
        fix.setLongitude(139.7671);
        // Accuracy is in metres; latitude and longitude are in degrees.
        fix.setAccuracy(8f);
        // Runs up to 300 rounds, stopping once the listener has been called, so the wait is
        // bounded at about 30 s of real time and 300 s of looper time. Each round re-stamps the
        // fix with the current time, sends it and a pressure reading, and advances the looper.
        for (int i = 0; i < 300 && delivered.get() == null; i++) {
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
            shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder(barometer, new float[] {1013.2f}).build());
            // idleFor runs main-looper tasks due within the next simulated second, including
            // delayed ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The real sleep gives work on threads other than the main looper time to finish.
            Thread.sleep(100);
        }
        AreaQualityInfo info = delivered.get();
        // Failing with a message here reports a missing delivery plainly, rather than as a
        // NullPointerException in the assertions below.
        if (info == null) {
            fail("no area quality info delivered");
        }
        assertNotNull(info.gpsLocation);
        assertEquals(35.6812, info.gpsLocation.latitude, 1e-6);
        assertEquals(ServiceState.STATE_IN_SERVICE, info.serviceState);
        assertNotNull(info.cellularData4G);
        assertEquals(160, info.cellularData4G.pci);
        assertEquals(4321, info.cellularData4G.tac);
        assertEquals(0x0123, info.cellularData4G.enbId);
        assertEquals(0x45, info.cellularData4G.sectorId);
        assertEquals(-95, info.cellularData4G.rsrp);
        assertEquals(-11, info.cellularData4G.rsrq);
        assertNotNull(info.cellularData5G);
        assertEquals(0x123456789L, info.cellularData5G.nci);
        assertEquals(301, info.cellularData5G.pci);
        assertEquals(-88, info.cellularData5G.ssRsrp);
        assertNotNull(info.connectedWifiInfo);
        assertEquals("00:24:a5:00:00:02", info.connectedWifiInfo.bssid);
        assertEquals(-52, info.connectedWifiInfo.rssi);
        assertEquals("192.168.10.23", info.connectedWifiInfo.ipAddress);
        assertEquals(1, info.wifiScanResultList.size());
        assertEquals("00:11:22:33:44:55", info.wifiScanResultList.get(0).bssid);
        assertNotNull(info.pressureData);
        // The reading was the float 1013.2f, which widens to 1013.2000122..., so the comparison
        // needs a tolerance.
        assertEquals(1013.2, info.pressureData.pressure, 1e-3);
        // Only GPS-constellation satellites are expected, in the order sent: of three satellites,
        // two remain, and the first has SNR 38.
        assertEquals(2, info.gpsSatelliteList.size());
        assertEquals(38f, info.gpsSatelliteList.get(0).snr, 1e-3);
    }

    /**
     * Sets a static field to null by reflection, private ones included. getDeclaredField finds
     * only fields declared on the class itself, and a wrong name throws NoSuchFieldException,
     * which fails the test.
     */
    private static void setStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
