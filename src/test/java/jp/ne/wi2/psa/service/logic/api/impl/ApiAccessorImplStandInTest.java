/*
 * Calls ApiAccessorImpl's registration, device, email, profile and notice requests against a
 * StubServer with ApiServer registered on it, and checks each answer's response_code. Before the
 * tests the JVM's http.proxyPort is pointed at that server, and after them it is pointed back at
 * the shared one. Each switch also evicts the client's pooled connections. Every test starts from
 * cleared default preferences, so each acts as a fresh install and signs up or logs in again.
 * call() turns the callback API into a blocking call that fails the test on any onFail or on a
 * timeout.
 */
package jp.ne.wi2.psa.service.logic.api.impl;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.function.BiConsumer;

import jp.ne.wi2.psa.PSAApp;
import jp.ne.wi2.psa.common.util.JsonUtil;
import jp.ne.wi2.psa.common.util.ProfileParser;
import jp.ne.wi2.psa.service.facade.dto.AccountStatusDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspBeginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspLoginDto;
import jp.ne.wi2.psa.service.facade.dto.regist.AuspRegistDto;
import jp.ne.wi2.psa.service.facade.dto.regist.DeviceDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.vo.api.ClientStatusVo;
import jp.ne.wi2.psa.service.logic.vo.api.NoticeInfoVo;
import jp.ne.wi2.psa.service.logic.vo.api.NoticeListVo;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApiServer;
import stubserver.StubServer;

/**
 * ApiAccessorImpl against the API stand-in (stubs/server/java/stubserver/ApiServer.java), reached at
 * R.string.api_url through this JVM's proxy settings. The class runs on a server of its own (the API
 * alone), so that the accounts and devices it makes meet no other class's.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiAccessorImplStandInTest {

    private static StubServer server;

    @BeforeClass
    public static void ownServer() throws IOException {
        // The shared server is made sure to exist first, so that sharedServerAgain has a server to
        // switch back to.
        StubServer.shared();
        // Port 0 lets the system choose a free port; useProxy reads the chosen one back through
        // port().
        server = StubServer.start(0);
        ApiServer.register(server);
        useProxy(server);
    }

    @AfterClass
    public static void sharedServerAgain() throws IOException {
        useProxy(StubServer.shared());
        // The proxy is switched back before closing, so no later request is aimed at a closed
        // port.
        server.close();
    }

    /** Plain HTTP goes to this server; the client's pooled connections to the other one are dropped. */
    private static void useProxy(StubServer proxy) {
        System.setProperty("http.proxyPort", String.valueOf(proxy.port()));
        // Without eviction the singleton client could reuse a kept-alive connection to the
        // previous proxy port and send a request to the wrong server.
        ApiAccessorImpl.getInstance().getOkHttpClient().connectionPool().evictAll();
    }

    @Before
    public void newInstall() {
        // commit() is synchronous, so the test's first request sees no tokens, device or account
        // left from an earlier test.
        prefs().edit().clear().commit();
    }

    @Test
    public void aNewCarrierUserIsAskedToRegisterAndThenHasAnAccount() throws Exception {
        String[] stateAndCode = carrierLogin("auid-newcomer", "newcomer-pass");
        // Only the code differs, and the state is still valid, so the expected 400 can come only
        // from the wrong code.
        String[] wrongCode = {stateAndCode[0], "not-" + stateAndCode[1]};
        assertEquals("400", JsonUtil.getString(call((api, cb) -> api.callAuspLoginApi(login(wrongCode), cb)), "response_code"));

        JSONObject login = call((api, cb) -> api.callAuspLoginApi(login(stateAndCode), cb));
        // A 405 with is_ausp 1 is the answer expected for a carrier user who has no account yet;
        // the same state is then used to register.
        assertEquals("405", JsonUtil.getString(login, "response_code"));
        assertEquals(1, JsonUtil.getInt(login, "is_ausp"));

        AuspRegistDto regist = new AuspRegistDto();
        regist.state = stateAndCode[0];
        assertEquals("200", JsonUtil.getString(call((api, cb) -> api.callAuspRegistApi(regist, cb)), "response_code"));
        ClientStatusVo status = new ClientStatusVo(call((api, cb) -> api.callGetAccountInfoApi(new AccountStatusDto(), cb)));
        assertEquals("200", status.getStatus_code());
        // The new account starts with terms not accepted (0).
        assertEquals(0, status.getTerms_acceptance_status());

        // Registering again with the same state is expected to give 404, so a state works only
        // once.
        assertEquals("404", JsonUtil.getString(call((api, cb) -> api.callAuspRegistApi(regist, cb)), "response_code"));
    }

    @Test
    public void aDevicePastTheAccountsLimitIsRefusedWith412() throws Exception {
        AccountDto account = new AccountDto();
        assertEquals("201", JsonUtil.getString(call((api, cb) -> api.callSubscribeAccountApi(account, cb)), "response_code"));

        // Each call sets a new ANDROID_ID first. Sending phone-1 again answers 200 rather than
        // 201, phone-2 is created, and the third distinct device is refused with 412.
        assertEquals("201", registerDevice("phone-1"));
        assertEquals("200", registerDevice("phone-1"));
        assertEquals("201", registerDevice("phone-2"));
        assertEquals("412", registerDevice("phone-3"));
    }

    @Test
    public void theEmailChangesOnlyWithTheCodeItWasMailed() throws Exception {
        AccountDto account = new AccountDto();
        call((api, cb) -> api.callSubscribeAccountApi(account, cb));
        AccountDto change = new AccountDto();
        change.email = "changed@mail.example";
        change.email_conf_flag = 1;
        assertEquals("200", JsonUtil.getString(call((api, cb) -> api.callUpdateAccountApi(change, cb)), "response_code"));
        // The code is taken from the mail the server recorded for that address, keeping only its
        // digits; text such as "code: 1234" gives "1234".
        String code = ApiServer.mail("changed@mail.example").replaceAll("\\D", "");

        // The "x" prefix gives a code that cannot match, and the refusal must leave the right code
        // still usable.
        assertEquals("404", JsonUtil.getString(call((api, cb) -> api.callUpdateAccountMailAddressApi("x" + code, cb)), "response_code"));
        assertEquals("200", JsonUtil.getString(call((api, cb) -> api.callUpdateAccountMailAddressApi(code, cb)), "response_code"));
        ClientStatusVo status = new ClientStatusVo(call((api, cb) -> api.callGetAccountInfoApi(new AccountStatusDto(), cb)));
        assertEquals("changed@mail.example", status.getEmail());
    }

    @Test
    public void theWifiProfileHandsTheMembersLoginToTheParser() throws Exception {
        call((api, cb) -> api.callSubscribeAccountApi(new AccountDto(), cb));
        // A one-element array lets the anonymous callback set the flag from another thread, and
        // await polls it.
        boolean[] saved = new boolean[1];
        ApiAccessorImpl.getInstance().callSubscribeProfileApi(new ProfileDto(ProfileDto.ProfileType.BASIC), new FileGetCallback() {
            @Override
            public void onSuccess() {
                saved[0] = true;
            }

            @Override
            public void onFail(Exception e) {
            }
        });
        assertTrue(await(() -> saved[0]));

        ProfileParser.parseProfile(PSAApp.getContext(), false);

        // The expected login is read from the server's own wifi_account.json, so it is not written
        // twice.
        JSONObject login = new JSONObject(StubServer.data("wifi_account.json"));
        assertEquals(login.getString("username"), prefs().getString("WIFI_USERNAME", ""));
        assertEquals(login.getString("password"), prefs().getString("WIFI_PASSWORD", ""));
    }

    @Test
    public void aNoticeOpenedIsReadInTheNextList() throws Exception {
        call((api, cb) -> api.callSubscribeAccountApi(new AccountDto(), cb));
        NoticeListVo before = new NoticeListVo(call((api, cb) -> api.callGetNoticeListAll(cb)));
        // The first notice of the unread list is the one opened.
        String first = before.getNoticeList().get(0).getNotice_id();

        NoticeInfoVo opened = new NoticeInfoVo(call((api, cb) -> api.callGetNoticeInfo(first, cb)));

        assertEquals(1, opened.getNoticeInfoList().size());
        NoticeListVo after = new NoticeListVo(call((api, cb) -> api.callGetNoticeListAll(cb)));
        // Read flags are compared by position, so this relies on both fetches listing notices in
        // the same order. The second entry staying "0" shows that only the opened notice changed.
        assertEquals("0", before.getNoticeList().get(0).getRead_flg());
        assertEquals("1", after.getNoticeList().get(0).getRead_flg());
        assertEquals("0", after.getNoticeList().get(1).getRead_flg());
    }

    // ---- helpers ----

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext());
    }

    private String registerDevice(String androidId) throws InterruptedException {
        // Changing ANDROID_ID between calls is what makes each registration in
        // aDevicePastTheAccountsLimitIsRefusedWith412 count as another device.
        Settings.Secure.putString(PSAApp.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        DeviceDto device = new DeviceDto("push-token", "3", true, true);
        return JsonUtil.getString(call((api, cb) -> api.callSubscribeDeviceApi(device, cb)), "response_code");
    }

    private static AuspLoginDto login(String[] stateAndCode) {
        AuspLoginDto login = new AuspLoginDto();
        login.state = stateAndCode[0];
        login.code = stateAndCode[1];
        return login;
    }

    /** account/ausp/begin, then the login page's form as the browser sends it; the redirect's state and code. */
    private String[] carrierLogin(String id, String password) throws Exception {
        AuspBeginDto begin = new AuspBeginDto();
        begin.redirect_uri = "jp.ne.wi2.gigazo.smartpass://ausp-login";
        String uri = JsonUtil.getString(call((api, cb) -> api.callAuspBeginApi(begin, cb)), "uri");
        // State is everything after "state=", so it must be the last query parameter; a uri ending
        // in "?state=abc" gives "abc".
        String state = uri.substring(uri.indexOf("state=") + "state=".length());
        // The form is posted to the login page's URI with its query removed, and state goes in the
        // body instead.
        Request form = new Request.Builder().url(uri.substring(0, uri.indexOf('?')))
                .post(new FormBody.Builder().add("state", state).add("id", id).add("password", password).build()).build();
        // A separate client with redirects off, so the Location header carrying the app's scheme
        // can be read rather than followed. The try-with-resources block closes the response.
        try (Response page = new OkHttpClient.Builder().followRedirects(false).build().newCall(form).execute()) {
            String location = page.header("Location");
            assertNotNull(location);
            assertTrue(location.startsWith(begin.redirect_uri + "?state=" + state + "&code="));
            // The code is everything after "&code="; a Location ending "?state=abc&code=xyz" gives
            // {"abc", "xyz"}.
            return new String[] {state, location.substring(location.indexOf("&code=") + "&code=".length())};
        }
    }

    /** Sends one request through ApiAccessorImpl and waits for its callback on the main looper. */
    private static JSONObject call(BiConsumer<ApiAccessorImpl, MainThreadCallback> request) throws InterruptedException {
        // One-element arrays are holders the callback can write into even though the locals are
        // final.
        JSONObject[] result = new JSONObject[1];
        Exception[] failure = new Exception[1];
        request.accept(ApiAccessorImpl.getInstance(), new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                result[0] = json;
            }

            @Override
            public void onFail(Exception error) {
                failure[0] = error;
            }
        });
        // await polls until either callback has fired; a false result here means no answer came in
        // time.
        assertTrue(await(() -> result[0] != null || failure[0] != null));
        // The failure is asserted null first, so a failed call reports its exception instead of a
        // bare "no answer".
        assertNull(failure[0]);
        assertNotNull("no answer", result[0]);
        return result[0];
    }
}
