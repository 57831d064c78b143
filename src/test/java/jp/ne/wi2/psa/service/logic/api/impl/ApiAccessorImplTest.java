/*
 * Exercises ApiAccessorImpl's token handling against the shared StubServer through
 * CoreTestSupport.call. The first request fetches an access token, a refresh token and a device
 * id. A rejected access token is renewed for the same device and the request is replayed. A token
 * past its refresh time is renewed with the refresh token. checkRefresh is read to see which
 * renewal the client would choose: 0 after a fresh token, 2 inside the refresh window. Further
 * tests check that response_code carries the HTTP status, that devices come back under "list",
 * that the opt-out setting is sent, and that a status call given a Network binds its socket there.
 */
package jp.ne.wi2.psa.service.logic.api.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Network;
import android.preference.PreferenceManager;

import java.util.List;

import jp.ne.wi2.psa.CoreTestSupport;
import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountDto;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;

import stubserver.StubServer;

/** The API client against the API stand-in: tokens, replay and the response code. */
@RunWith(RobolectricTestRunner.class)
public class ApiAccessorImplTest {
    private SharedPreferences prefs;

    @BeforeClass
    public static void servers() throws Exception {
        // Ensures the shared server is running once for the whole class.
        StubServer.shared();
    }

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
    }

    private JSONObject getVersion() throws Exception {
        // The method reference fits the callback-taking shape CoreTestSupport.call expects, so the
        // version call blocks until its answer.
        return CoreTestSupport.call(ApiAccessorImpl.getInstance()::callGetVersionApi);
    }

    @Test
    public void firstCallFetchesATokenForANewDeviceThenSendsTheRequest() throws Exception {
        JSONObject json = getVersion();

        assertEquals(200, json.getInt("response_code"));
        assertEquals("2.3.0", json.getString("required_version"));
        assertFalse(prefs.getString("ACCESS_TOKEN", "").isEmpty());
        assertFalse(prefs.getString("REFRESH_TOKEN", "").isEmpty());
        assertFalse(prefs.getString("DEVICE_ID", "").isEmpty());
        // 0 is what checkRefresh gives right after a fresh token; compare the 2 below for a token
        // inside its window.
        assertEquals(0, ApiAccessorImpl.getInstance().checkRefresh());
    }

    @Test
    public void rejectedTokenIsRenewedForTheSameDeviceAndTheRequestReplayed() throws Exception {
        getVersion();
        String deviceId = prefs.getString("DEVICE_ID", "");
        // Only the access token is replaced, so the next request carries one the server rejects
        // while the refresh token and device id stay valid.
        prefs.edit().putString("ACCESS_TOKEN", "revoked").commit();

        JSONObject json = getVersion();

        assertEquals(200, json.getInt("response_code"));
        assertNotEquals("revoked", prefs.getString("ACCESS_TOKEN", ""));
        // An unchanged DEVICE_ID shows the renewal did not register a new device.
        assertEquals(deviceId, prefs.getString("DEVICE_ID", ""));
    }

    @Test
    public void tokenInItsRefreshWindowIsRenewedWithTheRefreshToken() throws Exception {
        getVersion();
        String refreshToken = prefs.getString("REFRESH_TOKEN", "");
        // A REFRESH_TIME long past, in the stored "yyyy-MM-dd HH:mm:ss" form, puts the token
        // inside its refresh window, which checkRefresh reports as 2.
        prefs.edit().putString("REFRESH_TIME", "2000-01-01 00:00:00").commit();
        assertEquals(2, ApiAccessorImpl.getInstance().checkRefresh());

        assertEquals(200, getVersion().getInt("response_code"));
        // A new refresh token shows the renewal went through the refresh path, after which
        // checkRefresh is back to 0.
        assertNotEquals(refreshToken, prefs.getString("REFRESH_TOKEN", ""));
        assertEquals(0, ApiAccessorImpl.getInstance().checkRefresh());
    }

    @Test
    public void theHttpStatusIsTheResponseCodeAndAnArrayComesAsAList() throws Exception {
        CoreTestSupport.signUp();
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        DeviceDto device = new DeviceDto("0", false, true);
        assertEquals(201, CoreTestSupport.call(cb -> api.callSubscribeDeviceApi(device, cb)).getInt("response_code"));
        // The account already exists after signUp, so a second subscribe is expected to come back
        // as 412 in response_code.
        assertEquals(412, CoreTestSupport.call(cb -> api.callSubscribeAccountApi(new AccountDto(), cb)).getInt("response_code"));

        JSONObject devices = CoreTestSupport.call(api::callGetDeviceInfoApi);

        assertEquals(200, devices.getInt("response_code"));
        // The first entry of the list array is expected to be this device, matched by the stored
        // DEVICE_ID.
        assertEquals(prefs.getString("DEVICE_ID", ""), devices.getJSONArray("list").getJSONObject(0).getString("device_id"));
    }

    @Test
    public void aDeviceRegisteredWithItsPushTokenSendsTheMembersOptOutChoice() throws Exception {
        CoreTestSupport.signUp();
        // The opt-out flag is committed before the device is registered, and the device list is
        // then expected to show quality_improvement "1".
        prefs.edit().putBoolean("SETTING_OPTOUT", true).commit();
        ApiAccessorImpl api = ApiAccessorImpl.getInstance();
        DeviceDto device = new DeviceDto("push-token", "0", false, true);
        assertEquals(201, CoreTestSupport.call(cb -> api.callSubscribeDeviceApi(device, cb)).getInt("response_code"));

        JSONObject devices = CoreTestSupport.call(api::callGetDeviceInfoApi);

        assertEquals("1", devices.getJSONArray("list").getJSONObject(0).getString("quality_improvement"));
    }

    @Test
    public void aStatusCheckOverAGivenNetworkStaysOnItWhenATokenRequestComesFirst() throws Exception {
        getVersion();
        // Removing REFRESH_TIME makes a token request come before the status call, which is the
        // case the test name describes.
        prefs.edit().remove("REFRESH_TIME").commit();
        // A Robolectric Network with id 7, whose shadow counts the sockets bound to it.
        Network network = ShadowNetwork.newInstance(7);

        // That network leads nowhere here (the stand-ins are reached through the JVM's proxy), so
        // the call fails, and only its sockets tell which way the status request went.
        try {
            CoreTestSupport.call(cb -> ApiAccessorImpl.getInstance().callGetAccountInfoApi(new AccountStatusDto(List.of("status")), network, cb));
        } catch (Exception unreachable) {
        }
        // Exactly one socket bound to the given network is expected.
        assertEquals(1, shadowOf(network).boundSocketCount());
    }
}
