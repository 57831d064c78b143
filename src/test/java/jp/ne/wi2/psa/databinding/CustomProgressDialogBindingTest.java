/*
 * Inflates the generated binding for the custom progress dialog layout with a plain Application
 * context. It then checks that the bound progress view exists, carries the platform id
 * android.R.id.progress and is a direct child of the binding's root.
 */
package jp.ne.wi2.psa.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.view.LayoutInflater;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The layout comes from src/main/res through the resource apk that aapt builds. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomProgressDialogBindingTest {

    @Test
    public void inflatesTheProjectLayoutWithTheBoundProgressBar() {
        Application app = RuntimeEnvironment.getApplication();
        CustomProgressDialogBinding binding = CustomProgressDialogBinding.inflate(LayoutInflater.from(app));

        assertNotNull(binding.progress);
        assertEquals(android.R.id.progress, binding.progress.getId());
        // The parent must be the root itself, not a deeper group.
        assertEquals(binding.getRoot(), binding.progress.getParent());
    }
}
