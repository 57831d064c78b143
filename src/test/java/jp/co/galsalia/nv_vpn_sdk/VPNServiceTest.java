package jp.co.galsalia.nv_vpn_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galsalia.nv_vpn.SDK_ERROR_CODE;
import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VPNServiceTest {

    private Application app;
    private final List<String> heard = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null);
        try {
            java.lang.reflect.Field f = android.content.ContextWrapper.class.getDeclaredField("mBase"); f.setAccessible(true);
            Object base = f.get(app);
            java.lang.reflect.Field g = base.getClass().getDeclaredField("mPackageInfo"); g.setAccessible(true);
            Object pi = g.get(base);
            System.out.println("base " + base + " pi " + pi);
            if (pi != null) { java.lang.reflect.Field h = pi.getClass().getDeclaredField("mClassLoader"); h.setAccessible(true); System.out.println("cl " + h.get(pi)); }
        } catch (Exception e) { e.printStackTrace(); }
        System.out.println("init " + VPNService.init(app) + " loader " + Thread.currentThread().getContextClassLoader());
        VPNService.registerCallback(app, (error, status) -> heard.add(status + "/" + error));
        VPNService.resumeCallback(app);
    }

    @Test
    public void prepareConnectDisconnect() {
        VPNService.prepareVPN(app);
        runStartedServices();
        VPNService.ConnectVPN_Params params = new VPNService.ConnectVPN_Params();
        params.server = "vpn.example";
        params.secret = "psk";
        params.user = "user";
        params.pass = "pass";
        VPNService.connectVPN(app, params);
        runStartedServices();
        System.out.println(heard);
        assertEquals(SDK_STATUS_CODE.CONNECTED, VPNService.getStatus());
        VPNService.disconnectVPN(app);
        runStartedServices();
        System.out.println(heard);
    }

    @Test
    public void cancelledPrepare() {
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        VPNService.prepareVPN(app);
        runStartedServices();
        Intent started = shadowOf(app).getNextStartedActivity();
        Activity consent = Robolectric.buildActivity(jp.co.galsalia.nv_vpn_sdk.extension.PrepareActivity.class, started).setup().get();
        Intent asked = shadowOf(consent).getNextStartedActivityForResult().intent;
        shadowOf(consent).receiveResult(asked, Activity.RESULT_CANCELED, null);
        runStartedServices();
        System.out.println(heard);
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
