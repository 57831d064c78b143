package jp.ne.wi2.psa.service.marketing;

import static jp.obnotia.sc2.Sc2TestSupport.visitorId;
import static jp.obnotia.sc2.Sc2TestSupport.waitFor;

import android.app.Application;

import com.google.gson.JsonObject;

import jp.obnotia.sc2.Sc2TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Sc2Server;

/** The app's SC2Manager: the SDK set up with the app's key, then the member's user id and push token. */
@RunWith(RobolectricTestRunner.class)
public class SC2ManagerTest {

    @Test
    public void theMembersIdAndPushTokenReachTheMarketingServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Sc2Server server = Sc2TestSupport.server();
        Sc2TestSupport.reset(app);
        SC2Manager sc2 = SC2Manager.getInstance();

        sc2.setup(app);
        waitFor("device registered", () -> !visitorId().isEmpty() && server.devices().containsKey(visitorId()));
        sc2.setUserId("200001");
        sc2.setPushToken("fcm-token-2");

        waitFor("user id and token", () -> {
            JsonObject device = server.devices().get(visitorId());
            return device.has("mid") && device.get("mid").getAsString().equals("200001")
                    && device.has("fcm_token") && device.get("fcm_token").getAsString().equals("fcm-token-2");
        });
    }
}
