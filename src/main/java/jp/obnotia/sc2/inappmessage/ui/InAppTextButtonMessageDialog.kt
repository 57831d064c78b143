/*
 * Displays a modal in-app message with a header, body text and one action button, built from
 * parcelable messages that newInstance stores in the fragment's arguments. Lazy properties unpack
 * those arguments on first use. onCreateDialog makes the dialog non-cancelable, onCreateView
 * inflates the binding, and onViewCreated fills the views and reports an impression. A button tap
 * reports the click, forwards the link, then dismisses the dialog.
 */
package jp.obnotia.sc2.inappmessage.ui

import android.app.Dialog
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.obnotia.sc2.data.ButtonMessage
import jp.obnotia.sc2.data.ImageMessage
import jp.obnotia.sc2.data.TextMessage
import jp.obnotia.sc2.inappmessage.R
import jp.obnotia.sc2.inappmessage.databinding.Sc2DialogTextButtonMessageBinding
import jp.obnotia.sc2.inappmessage.helper.InAppMessageListener
import jp.obnotia.sc2.utilities.setBackgroundColorByHex
import jp.obnotia.sc2.utilities.setCustomUI
import jp.obnotia.sc2.utilities.setTextColorByHex

class InAppTextButtonMessageDialog : DialogFragment() {
    companion object {
        const val tag = "InAppTextButtonMessageDialog"
        /**
         * The content travels in arguments, not constructor parameters, so the framework can
         * rebuild the fragment from its saved Bundle. The keys written here must match the ones
         * the lazy properties read.
         */
        fun newInstance(
            imageMessage: ImageMessage,
            text: TextMessage,
            buttonMessage: ButtonMessage,
            backgroundColor: String?
        ): InAppTextButtonMessageDialog {
            val dialog = InAppTextButtonMessageDialog()
            val args = Bundle()
            args.putParcelable("image_message", imageMessage)
            args.putParcelable("text_message", text)
            args.putParcelable("button_message", buttonMessage)
            args.putString("background_color", backgroundColor)
            dialog.arguments = args
            return dialog
        }
    }

    /**
     * Assigned in onCreateView, so touching it any earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: Sc2DialogTextButtonMessageBinding

    /**
     * Read once on first access. It is null when arguments are missing or the stored value is not
     * an ImageMessage. API 33 and up use the class-checked overload, and older levels use a safe
     * cast.
     */
    private val imageMessage: ImageMessage? by lazy {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("image_message", ImageMessage::class.java)
            } else {
                it.getParcelable("image_message") as? ImageMessage
            }
        }
    }

    private val textMessage: TextMessage? by lazy {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("text_message", TextMessage::class.java)
            } else {
                it.getParcelable("text_message") as? TextMessage
            }
        }
    }

    private val buttonMessage: ButtonMessage? by lazy {
        arguments?.let {
            if (Build.VERSION.SDK_INT >= 33) {
                it.getParcelable("button_message", ButtonMessage::class.java)
            } else {
                it.getParcelable("button_message") as? ButtonMessage
            }
        }
    }

    private val backgroundColor: String? by lazy {
        arguments?.let {
            it.getString("background_color")
        }
    }

    /**
     * This is not kept in the arguments, so a system-recreated fragment has no listener until the
     * host assigns one again. Each callback below is skipped while it is null.
     */
    var listener: InAppMessageListener? = null

    override fun getTheme(): Int {
        return R.style.Sc2InAppMessageStyle
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations =
            R.style.Sc2SlideDialogAnimation
        // This blocks cancellation at the Dialog level. The key listener below also returns true
        // for back, which consumes the event.
        dialog.setCancelable(false)
        // Swallow the back key so the message can only be closed via its button
        dialog.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_BACK
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = Sc2DialogTextButtonMessageBinding.inflate(
            inflater, container, false
        )
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.background.setBackgroundColorByHex(backgroundColor)

        // The header and body keep the layout's text when the value is null. Colors are applied
        // regardless, with null passed through.
        textMessage?.textHeader?.let {
            binding.tvHeader.text = it
        }
        binding.tvHeader.setTextColorByHex(textMessage?.textHeaderColor)
        textMessage?.textBody?.let {
            binding.tvBody.text = it
        }
        binding.tvBody.setTextColorByHex(textMessage?.textBodyColor)

        binding.btnCustom.apply {
            text = buttonMessage?.textButton
            setTextColorByHex(buttonMessage?.textColorButton)
            setCustomUI(
                buttonMessage?.bgColorButton,
                buttonMessage?.bgColorButton
            )
            // The click is reported and the link handed over before dismissal, and the dismiss
            // callback comes last.
            setOnClickListener {
                listener?.onTracking(
                    "click",
                    buttonMessage?.trackingEventName
                )
                listener?.onClickInAppMessage(
                    buttonMessage?.linkButton
                )
                dismiss()
                listener?.onDismissMessage()
            }
        }
        // The impression is reported on each view creation, using the image message's tracking
        // name rather than the button's.
        listener?.onTracking(
            "imp",
            imageMessage?.trackingEventName
        )
    }
}
