/*
 * Checks PSAApp as Robolectric creates it from the manifest, and the version check a screen runs
 * when it starts. The version tests set the installed versionName through Robolectric's package
 * manager. They then build VersionedActivity, which records each dialog the check asks for, and
 * compare that record with the version ApiServer publishes. await runs the main looper while
 * waiting, since the check answers asynchronously.
 */
package jp.ne.wi2.psa;

import static jp.ne.wi2.psa.CoreTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.List;

import jp.ne.wi2.psa.presentation.IVersionable;
import jp.ne.wi2.psa.service.logic.vo.api.VersionVo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.ApiServer;
import stubserver.StubServer;

/** PSAApp as Robolectric creates it from the manifest, with the stand-in servers up. */
@RunWith(RobolectricTestRunner.class)
public class PSAAppTest {

    @BeforeClass
    public static void servers() throws Exception {
        // Started once for the class, so the version checks of every test go to the same server.
        StubServer.shared();
    }

    /** A screen that checks the app version, as TopActivity does. */
    public static class VersionedActivity extends Activity implements IVersionable {
        /**
         * Dialog requests in arrival order, each as "force" or "optional" followed by the required
         * version from the server's answer.
         */
        final List<String> shown = new ArrayList<>();

        @Override
        public void showForcedDialog(VersionVo vo) {
            shown.add("force " + vo.mRequiredVersion);
        }

        @Override
        public void showOptionalDialog(VersionVo vo) {
            shown.add("optional " + vo.mRequiredVersion);
        }
    }

    @Test
    public void startRunsPastTheMainProcessCheckAndInitialisesFirebase() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof PSAApp);
        assertSame(app, PSAApp.getContext());
        assertSame(app, PSAApp.getInstance());
        // One FirebaseApp for this application shows onCreate reached its Firebase setup.
        assertEquals(1, FirebaseApp.getApps(app).size());
    }

    @Test
    public void olderInstalledVersionGetsTheUpdateDialogTheRequiredOneNone() throws Exception {
        // Installed version below the published 2.3.0, so the optional dialog is expected.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.2.9";
        VersionedActivity old = Robolectric.buildActivity(VersionedActivity.class).setup().get();
        assertTrue(await(() -> !old.shown.isEmpty()));
        assertEquals("[optional 2.3.0]", old.shown.toString());

        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "2.3.0";
        VersionedActivity current = Robolectric.buildActivity(VersionedActivity.class).setup().get();
        assertFalse(await(3000, () -> !current.shown.isEmpty()));
    }

    @Test
    public void aForcedUpdateGetsTheForcedDialog() throws Exception {
        try {
            // ApiServer now publishes 2.4.0 as forced; the finally puts back 2.3.0 optional,
            // because the server outlives this test.
            ApiServer.version("auspAndroid", "2.4.0", "force");
            VersionedActivity old = Robolectric.buildActivity(VersionedActivity.class).setup().get();
            assertTrue(await(() -> !old.shown.isEmpty()));
            assertEquals("[force 2.4.0]", old.shown.toString());
        } finally {
            ApiServer.version("auspAndroid", "2.3.0", "optional");
        }
    }
}
