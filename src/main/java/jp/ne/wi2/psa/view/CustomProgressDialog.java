package jp.ne.wi2.psa.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.Window;

import jp.ne.wi2.psa.databinding.CustomProgressDialogBinding;

/**
 * The app's one progress spinner: show puts it over the given screen while a request runs and
 * dismissDialog takes it away. At most one is shown; dismissDialog does nothing when none is
 * shown or the screen it was shown on is gone.
 */
public class CustomProgressDialog extends Dialog {

    private static CustomProgressDialog dialog;

    private CustomProgressDialog(Context context) {
        super(context);
        if (context instanceof Activity) {
            setOwnerActivity((Activity) context);
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(CustomProgressDialogBinding.inflate(LayoutInflater.from(context)).getRoot());
        setCancelable(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * Shows the spinner over the given screen, unless it already shows there. Nothing is shown
     * over an activity that is finishing or destroyed.
     */
    public static void show(Context context) {
        if (context instanceof Activity
                && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed())) {
            return;
        }
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == context) {
            return;
        }
        dismissDialog();
        dialog = new CustomProgressDialog(context);
        dialog.show();
    }

    public static void dismissDialog() {
        CustomProgressDialog shown = dialog;
        dialog = null;
        if (shown == null || !shown.isShowing()) {
            return;
        }
        // The window of a destroyed activity is already gone; dismissing it would throw.
        Activity owner = shown.getOwnerActivity();
        if (owner != null && owner.isDestroyed()) {
            return;
        }
        shown.dismiss();
    }
}
