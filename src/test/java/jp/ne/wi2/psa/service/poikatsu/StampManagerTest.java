/*
 * Drives the StampManager and UnityAdManager singletons in a fresh Robolectric process against
 * StubServer. It checks the results by counting posted notifications and the requests the server
 * recorded. The stamp test signs up first. It then compares stamp POST counts before and after a
 * second stamp, so requests sent earlier don't affect the check. The ad test records each listener
 * callback in a list and requires the exact order of loads and hides.
 */
package jp.ne.wi2.psa.service.poikatsu;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.CoreTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** Points: stamps for a Wi-Fi connection, and the ads of the points screen. */
@RunWith(RobolectricTestRunner.class)
public class StampManagerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        CoreTestSupport.newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    private int notifications() {
        // Counts every notification the shadow NotificationManager has recorded, so a count of 1
        // after the first stamp means exactly one was posted.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size();
    }

    @Test
    public void theFirstStampOfACardIsNotifiedTheNextIsNot() throws Exception {
        CoreTestSupport.signUp();
        StubServer server = StubServer.shared();

        StampManager.getInstance().addStamp("Wi2premium");
        assertTrue(await(() -> notifications() == 1));

        // The baseline is taken after the first stamp, so the second stamp is detected as exactly
        // one more POST, however many went before.
        long stamps = server.requests().stream().filter("POST 127.0.0.1 /api/account/poikatsu/stamp"::equals).count();
        StampManager.getInstance().addStamp("Wi2premium");
        assertTrue(await(() -> server.requests().stream().filter("POST 127.0.0.1 /api/account/poikatsu/stamp"::equals).count() == stamps + 1));
        // The one-second await must stay false: the second stamp may not post another notification
        // within that time.
        assertFalse(await(1000, () -> notifications() > 1));
    }

    @Test
    public void eachAdIsLoadedOnDemandThenShownUntilItCloses() throws Exception {
        List<String> heard = new ArrayList<>();
        UnityAdManager ads = UnityAdManager.getInstance();
        ads.setManagerListener(new AdManager.AdManagerListener() {
            @Override
            public void onAdLoaded(AdManager.AdType adType) {
                heard.add("loaded " + adType);
            }

            @Override
            public void onAdHidden(AdManager.AdType adType) {
                heard.add("hidden " + adType);
            }

            @Override
            public void onFailed(AdManager.AdType adType, int errorCode) {
                heard.add("failed " + adType);
            }
        });
        ads.createAd();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();

        // Without the flag, an ad that has not loaded is not shown and the call returns false.
        assertFalse(ads.showRewardedAd(screen));
        // Not loaded yet: the show loads the ad, which is shown as soon as it has loaded.
        assertTrue(ads.showRewardedAd(screen, true));
        assertTrue(await(() -> heard.contains("hidden REWARDED")));
        assertTrue(ads.showInterstitialAd(screen, true));
        assertTrue(await(() -> heard.contains("hidden INTERSTITIAL")));
        // The exact list proves three things: each ad loaded only after a show asked for it, the
        // rewarded ad was hidden before the interstitial loaded, and no failure was heard.
        assertEquals(List.of("loaded REWARDED", "hidden REWARDED", "loaded INTERSTITIAL", "hidden INTERSTITIAL"), heard);
    }
}
