/*
 * Static factories that build AlertDialogs whose OK button label comes from the dialog_button_ok
 * string resource, optionally with a title, a cancel button and listeners. The factories return
 * the created dialog unshown, so the caller must call show(). The finish variants make the dialog
 * non-cancelable and finish the given Activity when OK is tapped.
 */
package jp.ne.wi2.psa.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;

/**
 * アラートダイアログ表示クラス
 */
public class CustomAlertDialog {

    /**
     * A null listener means OK only dismisses the dialog; cancelability stays at the builder
     * default, which lets the back key close it.
     */
    public static AlertDialog createDefaultDialog(final Context context, final String msg) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), null)
                .create();
    }

    /**
     * Delegates with cancelable true, so the back key can dismiss the dialog without okListener
     * being called.
     */
    public static AlertDialog createDefaultDialog(final Context context, final String msg,
                                                  DialogInterface.OnClickListener okListener){
        return createDefaultDialog(context, msg, true, okListener);
    }

    /**
     * With cancelable false the back key does nothing, and the OK button is the only way to close
     * the dialog.
     */
    public static AlertDialog createDefaultDialog(final Context context, final String msg,
                                                  boolean cancelable,
                                                  DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), okListener)
                .create();
    }

    /**
     * Adds a title above the message; otherwise the same as the form taking cancelable and
     * okListener.
     */
    public static AlertDialog createDefaultDialog(final Context context,
                                                  final String title,
                                                  final String msg,
                                                  boolean cancelable,
                                                  DialogInterface.OnClickListener okListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(cancelable)
                .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), okListener)
                .create();
    }

    /**
     * Activityを終了させるダイアログを生成
     * @param activity 終了させるActivity
     * @param msg ダイアログメッセージ
     * @return ダイアログ
     */
    public static AlertDialog createDefaultFinishDialog(final Activity activity, final String msg) {
        return new AlertDialog.Builder(activity)
                .setMessage(msg)
                .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Skips finish when the Activity was already destroyed while the dialog
                        // was still open.
                        if (activity != null && !activity.isDestroyed()) {
                            activity.finish();
                        }
                    }
                })
                .setCancelable(false)
                .create();
    }

    /**
     * The title comes after msg here, unlike createDefaultDialog, where it comes before; the two
     * orders are easy to swap by mistake.
     */
    public static AlertDialog createDefaultFinishDialog(final Activity activity, final String msg, final String title) {
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if(activity != null && !activity.isDestroyed()) {
                            activity.finish();
                        }
                    }
                })
                .setCancelable(false)
                .create();
    }

    public static void dismissDialog(Activity activity){
        Dialog dialog = new AlertDialog.Builder(activity).create();
        dialog.dismiss();
    }

    /**
     * The cancel label comes from dialog_button_cancel. Cancelable is true, so a back-key
     * dismissal does not call cancelListener; only a tap on the cancel button does.
     */
    public static AlertDialog createOkCancelDialog(final Context context,
                                                  final String title,
                                                  final String msg,
                                                  DialogInterface.OnClickListener okListener,
                                                   DialogInterface.OnClickListener cancelListener) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(true)
                .setPositiveButton(ResourceUtil.getString(R.string.dialog_button_ok), okListener)
                .setNegativeButton(ResourceUtil.getString(R.string.dialog_button_cancel), cancelListener)
                .create();
    }

}
