/*
 * Checks that one launch of the splash screen reaches both analytics SDKs. The test builds
 * SplashActivity through Robolectric and reads the messages that were logged under the "Repro"
 * tag. The first message must carry the token, a profile line must carry the app version, and the
 * track lines must be exactly the two launch events, in order. The AppsFlyer event names are then
 * read from the library's private state.
 */
package jp.ne.wi2.psa.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import java.lang.reflect.Field;
import java.util.List;
import java.util.stream.Collectors;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.presentation.activity.home.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import stubserver.StubServer;

/** ReproHelper and AppsFlyerHelper as the app's start and its launcher screen call them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelpersTest {

    @Test
    public void theFirstLaunchReachesReproAndAppsFlyer() throws Exception {
        // Called for its effect before the activity is built; the returned server is not kept.
        StubServer.shared();
        Application app = RuntimeEnvironment.getApplication();

        Robolectric.buildActivity(SplashActivity.class).setup();

        List<String> repro = ShadowLog.getLogsForTag("Repro").stream().map(log -> log.msg).collect(Collectors.toList());
        // The whole message list is the failure text, so a miss shows everything Repro logged. The
        // token must be on the first message, before any other Repro call.
        assertTrue(repro.toString(), repro.get(0).endsWith(" token=" + app.getString(R.string.repro_token)));
        assertTrue(repro.toString(), repro.contains("setStringUserProfile app_version=au Wi-Fiアクセス" + PackageUtil.getVersionName(app)));
        // Events on the helper's list reach Repro with their category; the foreground status is not on it.
        assertEquals(List.of("track app_first_launch {category=主要機能}", "track app_launch {category=主要機能}"),
                repro.stream().filter(msg -> msg.startsWith("track ")).collect(Collectors.toList()));

        // AppsFlyerLib's declared field events is opened by reflection, and the list must hold
        // first boot, then boot.
        Field events = AppsFlyerLib.class.getDeclaredField("events");
        events.setAccessible(true);
        assertEquals(List.of("af_firstboot", "af_boot"), events.get(AppsFlyerLib.getInstance()));
    }
}
