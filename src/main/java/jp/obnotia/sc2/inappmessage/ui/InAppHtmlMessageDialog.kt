/*
 * Builds the full-screen message from the arguments that newInstance stores and loads the HTML
 * into a WebView. Every navigation the page starts is routed to openLink, which tracks the click,
 * hands the URL on and closes the dialog. The owner supplies the listener and the messaging module
 * through the setters before the view is created.
 */
package jp.obnotia.sc2.inappmessage.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.DialogFragment
import jp.obnotia.sc2.data.ImageMessage
import jp.obnotia.sc2.inappmessage.R
import jp.obnotia.sc2.inappmessage.SC2InAppMessaging
import jp.obnotia.sc2.inappmessage.databinding.Sc2DialogHtmlMessageBinding
import jp.obnotia.sc2.inappmessage.helper.InAppMessageListener
import jp.obnotia.sc2.utilities.openBrowser
import jp.obnotia.sc2.utilities.setBackgroundColorByHex

/**
 * In-app message of template "dialog_html": the message's HTML in a WebView. A link tapped in it
 * is tracked as a click and closes the message; it goes to the app's InAppMessageCallback when
 * the app set one, and to the browser otherwise. The page closes the message itself through
 * WebAppInterface (`sc2.closeWebViewAction()`).
 */
internal class InAppHtmlMessageDialog : DialogFragment() {

    private lateinit var binding: Sc2DialogHtmlMessageBinding

    /**
     * Read lazily from the arguments, which the fragment manager keeps when it recreates the
     * fragment.
     */
    private val imageMessage: ImageMessage? by lazy {
        arguments?.getParcelable("image_message")
    }

    private val html: String by lazy {
        // A missing html argument gives an empty page rather than a crash.
        arguments?.getString("html") ?: ""
    }

    private val backgroundColor: String? by lazy {
        arguments?.getString("background_color")
    }

    /**
     * Not kept in the arguments, so after the system recreates the fragment these stay null until
     * they are set again.
     */
    private var listener: InAppMessageListener? = null
    private var inAppMessaging: SC2InAppMessaging? = null

    companion object {
        const val tag = "InAppHtmlMessageDialog"

        /**
         * Everything goes into the arguments Bundle rather than into constructor parameters,
         * because DialogFragment rebuilds itself through its no-argument constructor.
         */
        fun newInstance(imageMessage: ImageMessage, html: String, backgroundColor: String?): InAppHtmlMessageDialog {
            return InAppHtmlMessageDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("image_message", imageMessage)
                    putString("html", html)
                    putString("background_color", backgroundColor)
                }
            }
        }
    }

    fun setListener(listener: InAppMessageListener) {
        this.listener = listener
    }

    fun setInAppMessaging(inAppMessaging: SC2InAppMessaging) {
        this.inAppMessaging = inAppMessaging
    }

    override fun getTheme() = R.style.Sc2InAppMessageFullScreenStyle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.windowAnimations = R.style.Sc2DialogAnimation
            // Neither a tap outside nor a cancel closes the dialog; the key listener below also
            // stops the back key.
            setCancelable(false)
            // Swallow the back key so the message closes only from its page
            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Sc2DialogHtmlMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("SetJavaScriptEnabled", "JavascriptInterface")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The colour comes from the hex argument and shows through the WebView, which is made
        // transparent.
        binding.background.setBackgroundColorByHex(backgroundColor)
        binding.webContent.apply {
            setBackgroundColor(Color.TRANSPARENT)
            settings.javaScriptEnabled = true
            // The bridge takes the listener as it is at this point, so a listener set later never
            // reaches the page.
            addJavascriptInterface(WebAppInterface(this@InAppHtmlMessageDialog, listener), "sc2")
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                    // Returning true stops the WebView from loading the URL itself, so each link
                    // or redirect goes through openLink and the WebView stays on the loaded HTML.
                    openLink(request.url.toString())
                    return true
                }
            }
            loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
        }
        // The impression is reported on each view creation, as soon as loading starts rather than
        // when the page finishes.
        listener?.onTracking("imp", imageMessage?.trackingEventName)
    }

    private fun openLink(url: String) {
        listener?.onTracking("click", imageMessage?.trackingEventName)
        // A null messaging module counts as having no callback, so the link opens in the browser.
        if (inAppMessaging?.hasInAppMessageCallback() == true) {
            listener?.onReceiveScheme(url)
        } else {
            url.openBrowser(requireContext())
        }
        // The dismissal is requested before onDismissMessage, so the listener hears of it after
        // closing has begun.
        dismiss()
        listener?.onDismissMessage()
    }
}
