/*
 * Lets page JavaScript close the dialog. JavascriptInterface methods run on a WebView background
 * thread, so the dismissal and the listener call are posted to the main looper.
 */
package jp.obnotia.sc2.inappmessage.ui

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface
import androidx.fragment.app.DialogFragment
import jp.obnotia.sc2.inappmessage.helper.InAppMessageListener

class WebAppInterface(
    private val dialog: DialogFragment,
    private val listener: InAppMessageListener? = null
) {
    @JavascriptInterface
    fun closeWebViewAction() {
        Handler(Looper.getMainLooper()).post {
            dialog.dismiss()
            listener?.onDismissMessage()
        }
    }
}
