/*
 * Sends BOOT_COMPLETED through the application and checks that the receiver declared in the
 * manifest starts TotalTrafficService for a stored member.
 */
package jp.ne.wi2.psa.background.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import jp.ne.wi2.psa.background.service.TotalTrafficService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** BOOT_COMPLETED, as the system sends it to the receiver the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    @Test
    public void bootStartsTheTrafficServiceForALoggedInMember() {
        Application app = RuntimeEnvironment.getApplication();
        // The location, background location and notification permissions are granted before the
        // broadcast, so the boot path runs with all three.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // A stored ACCOUNT_USER_ID marks the member as logged in.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("ACCOUNT_USER_ID", "user1").commit();

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued broadcast delivery on the main looper before the started services are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TotalTrafficService.class.getName(), started.getComponent().getClassName());
    }
}
