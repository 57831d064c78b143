/*
 * Gives page JavaScript an onPageFinished callback that re-enables the view handed in at
 * construction and clears its pressed-state look once the page is done. The work is posted to the
 * activity's UI thread.
 */
package jp.ne.wi2.psa.presentation;

import android.app.Activity;
import android.view.View;
import android.webkit.JavascriptInterface;

import jp.ne.wi2.psa.common.log.Log;
import jp.ne.wi2.psa.view.CustomImageButton;
import jp.ne.wi2.psa.view.HighlightLinearLayout;

public class MainJsInterface {
    Activity activity;
    View view;

    public MainJsInterface(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @JavascriptInterface
    public void onPageFinished(){
        Log.d("JSInterface","onPageFinished");
        // JavaScript interface methods are called on a WebView background thread, and views may
        // only be changed on the UI thread, so the work is posted through runOnUiThread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                view.setEnabled(true);
                // CustomImageButton has its color filter cleared and HighlightLinearLayout has its
                // background reset. Any other view type is only enabled.
                if (view instanceof CustomImageButton) {
                    ((CustomImageButton)view).setColorFilter(null);
                } else if (view instanceof HighlightLinearLayout) {
                    ((HighlightLinearLayout)view).resetBackground();
                }
            }
        });
    }

}
