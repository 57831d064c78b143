package jp.ne.wi2.psa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import jp.ne.wi2.psa.common.util.CheckProc;
import jp.ne.wi2.psa.common.util.MyStatus;
import jp.ne.wi2.psa.service.facade.dto.regist.AccountDto;
import jp.ne.wi2.psa.service.facade.dto.wifi.ProfileDto;
import jp.ne.wi2.psa.service.logic.api.FileGetCallback;
import jp.ne.wi2.psa.service.logic.api.MainThreadCallback;
import jp.ne.wi2.psa.service.logic.api.impl.ApiAccessorImpl;
import jp.ne.wi2.psa.service.vpn.VPNManager;

import org.json.JSONObject;

import stubserver.StubServer;

/** Waits for the app's asynchronous work (OkHttp threads posting back to the main looper). */
public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    public static boolean await(BooleanSupplier done) throws InterruptedException {
        return await(15000, done);
    }

    public static boolean await(long millis, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The app's singletons as a new process has them: each test gets a new Application, but the
     * JVM keeps the singletons (and the preferences they hold) of an earlier test's.
     */
    public static void newProcess() throws Exception {
        set(MyStatus.class, "instance", null);
        set(CheckProc.class, "instance", null);
        Constructor<VPNManager> vpn = VPNManager.class.getDeclaredConstructor();
        vpn.setAccessible(true);
        set(VPNManager.class, "instance", vpn.newInstance());
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** One API call through the app's client; the JSON its callback gets. */
    public static JSONObject call(Consumer<MainThreadCallback> request) throws Exception {
        AtomicReference<Object> result = new AtomicReference<>();
        request.accept(new MainThreadCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                result.set(json);
            }

            @Override
            public void onFail(Exception e) {
                result.set(e);
            }
        });
        assertTrue(await(() -> result.get() != null));
        if (result.get() instanceof Exception) {
            throw (Exception) result.get();
        }
        return (JSONObject) result.get();
    }

    /**
     * A member logged in on this device: an account made on the API stand-in, and the preferences
     * that login and the Wi-Fi profile leave (the terms accepted, the member's Wi-Fi login).
     */
    public static String signUp() throws Exception {
        StubServer.shared();
        JSONObject made = call(cb -> ApiAccessorImpl.getInstance().callSubscribeAccountApi(new AccountDto(), cb));
        assertEquals(201, made.getInt("response_code"));
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(PSAApp.getContext()).edit();
        prefs.putString("ACCOUNT_USER_ID", made.getString("user_id"))
                .putString("ACCOUNT_STATUS", "3")
                .putInt("ACCOUNT_AGREEMENT_STATUS", 2)
                .putString("WIFI_USERNAME", "user0001@wi2.example")
                .putString("WIFI_PASSWORD", "pass-0001-wifi")
                .commit();
        return made.getString("user_id");
    }

    /** The member's Wi-Fi profile of that type downloaded and saved through the app's client. */
    public static void downloadProfile(ProfileDto.ProfileType type) throws Exception {
        AtomicBoolean saved = new AtomicBoolean();
        ApiAccessorImpl.getInstance().callSubscribeProfileApi(new ProfileDto(type), new FileGetCallback() {
            @Override
            public void onSuccess() {
                saved.set(true);
            }

            @Override
            public void onFail(Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(await(saved::get));
    }
}
