/*
 * Drives VPNService's static entry points under Robolectric and checks, in order, the status/error
 * pairs its registered callback hears. Robolectric only records the services the SDK starts, so
 * runStartedServices drains those intents, creates each service once per class name, hands it the
 * intent and idles the main looper. Every step that may start a service is followed by that call.
 * setUp initialises the SDK, registers a callback that records "status/error" strings, runs what
 * setup started and clears the record, so each expected list starts with the test's own first
 * event.
 */
package jp.co.galsalia.nv_vpn_sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.galsalia.nv_vpn.SDK_STATUS_CODE;
import jp.co.galsalia.nv_vpn_sdk.extension.PrepareActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The VPN SDK with its engine (the stand-in that ExtClassLoader reaches through the asset), driven
 * through the static calls that VPNManager makes. Services that the SDK starts are run as Android
 * would run them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VPNServiceTest {

    private Application app;
    private final List<String> heard = new ArrayList<>();
    /**
     * Keyed by class name, so a service started twice keeps its instance and receives another
     * onStartCommand instead of a second onCreate.
     */
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A null prepare result makes VpnService.prepare report consent already given; the consent
        // test replaces it with an intent.
        ShadowVpnService.setPrepareResult(null);
        assertTrue(VPNService.init(app));
        VPNService.registerCallback(app, (error, status) -> heard.add(status + "/" + error));
        VPNService.resumeCallback(app);
        runStartedServices();
        heard.clear();
    }

    @Test
    public void prepareConnectAndDisconnectReportEachStatus() {
        // With consent already given, prepare reports PREPARE_OK, the first expected pair.
        VPNService.prepareVPN(app);
        runStartedServices();
        VPNService.ConnectVPN_Params params = new VPNService.ConnectVPN_Params();
        params.server = "vpn.wi2.example";
        params.secret = "vpn-psk-0001";
        params.user = params.local = "user0001@wi2.example";
        params.pass = "pass-0001-wifi";
        params.notification = new Notification.Builder(app, "vpn").setContentTitle("VPN").build();
        params.notification_id = 7;
        VPNService.connectVPN(app, params);
        runStartedServices();
        // The status is CONNECTED as soon as the started services and the looper have run, with no
        // further waiting.
        assertEquals(SDK_STATUS_CODE.CONNECTED, VPNService.getStatus());
        VPNService.disconnectVPN(app);
        runStartedServices();

        // The callback hears every transition in order, each with CONNECT_ERROR_NONE.
        assertEquals(List.of("PREPARE_OK/CONNECT_ERROR_NONE", "CONNECTING/CONNECT_ERROR_NONE", "CONNECTED/CONNECT_ERROR_NONE",
                "DISCONNECTING/CONNECT_ERROR_NONE", "DISCONNECTED/CONNECT_ERROR_NONE"), heard);
        assertEquals(SDK_STATUS_CODE.DISCONNECTED, VPNService.getStatus());
    }

    @Test
    public void consentRefusedInTheSystemDialogCancelsThePrepare() {
        // A non-null intent means consent is needed, so prepare reports PREPARE and starts the
        // SDK's PrepareActivity instead of finishing.
        ShadowVpnService.setPrepareResult(new Intent("com.android.vpndialogs.ConfirmDialog"));
        VPNService.prepareVPN(app);
        runStartedServices();
        // The activity is built from the intent the SDK started it with; setup runs it through
        // create, start and resume, and it then asks the system dialog for a result.
        Activity consent = Robolectric.buildActivity(PrepareActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // Answering the dialog's request with RESULT_CANCELED is what produces PREPARE_CANCEL with
        // CONNECT_ERROR_CANCEL_PREPARE.
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        runStartedServices();

        assertEquals(List.of("PREPARE/CONNECT_ERROR_NONE", "PREPARE_CANCEL/CONNECT_ERROR_CANCEL_PREPARE"), heard);
    }

    @Test
    public void connectWithoutAServerIsRefused() {
        // The server field is left unset; the connect is refused with CONNECT_ERROR_PARAM and
        // status DISCONNECTED, and no CONNECTING is heard.
        VPNService.ConnectVPN_Params params = new VPNService.ConnectVPN_Params();
        params.secret = "vpn-psk-0001";
        params.user = "user0001@wi2.example";
        params.pass = "pass-0001-wifi";
        VPNService.connectVPN(app, params);
        runStartedServices();

        assertEquals(List.of("DISCONNECTED/CONNECT_ERROR_PARAM"), heard);
    }

    @SuppressWarnings("unchecked")
    private void runStartedServices() {
        Intent intent;
        // Drains until empty, so a service started while another handles its command is also run
        // within the same call.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(name);
            if (controller == null) {
                try {
                    // create() runs onCreate once; a class name that cannot be loaded fails the
                    // test as an AssertionError.
                    controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                running.put(name, controller);
            }
            // Each command is given flags 0 and start id 1.
            controller.withIntent(intent).startCommand(0, 1);
        }
        // Callbacks the services post to the main looper run here, before the caller checks what
        // was heard.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
