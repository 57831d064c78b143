/*
 * Checks that CustomProgressDialog's static show and dismissDialog calls tolerate a destroyed
 * activity, and that one dismiss hides the dialog after two shows. ShadowDialog.getLatestDialog
 * returns the dialog shown last.
 */
package jp.ne.wi2.psa.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomProgressDialogTest {

    @Test
    public void dismissAfterTheActivityIsGoneDoesNotThrow() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        CustomProgressDialog.show(controller.get());
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());

        // Tears the activity down while the dialog is still showing.
        controller.pause().stop().destroy();
        // Android removes the windows a destroyed activity leaves behind; Robolectric does not, so
        // the test does.
        controller.get().getWindowManager().removeViewImmediate(spinner.getWindow().getDecorView());
        CustomProgressDialog.dismissDialog();
        // Nothing is left to dismiss: a second call is as safe.
        CustomProgressDialog.dismissDialog();
    }

    @Test
    public void oneDismissClosesTheSpinnerShownTwice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomProgressDialog.show(activity);
        // Captured before the second show, since that show may open a newer dialog; both the first
        // and the latest must end up hidden.
        Dialog first = ShadowDialog.getLatestDialog();
        CustomProgressDialog.show(activity);
        CustomProgressDialog.dismissDialog();
        assertFalse(first.isShowing());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
