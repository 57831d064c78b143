/*
 * Shows a dialog with an image and a single custom-styled button, opened with a slide animation
 * and not closed by the back key or outside taps. newInstance stores the image message, button
 * message and background color in the arguments, and the lazy properties read them back. The image
 * is loaded straight into its view, with no size calculation. Impressions are tracked under the
 * image's event name, while button clicks are tracked under the button's event name.
 */
package jp.obnotia.sc2.inappmessage.ui

import android.app.Dialog
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import jp.obnotia.sc2.data.ButtonMessage
import jp.obnotia.sc2.data.ImageMessage
import jp.obnotia.sc2.inappmessage.R
import jp.obnotia.sc2.inappmessage.databinding.Sc2DialogPattern2MessageBinding
import jp.obnotia.sc2.inappmessage.helper.InAppMessageListener
import jp.obnotia.sc2.utilities.load
import jp.obnotia.sc2.utilities.setBackgroundColorByHex
import jp.obnotia.sc2.utilities.setCustomUI
import jp.obnotia.sc2.utilities.setTextColorByHex

internal class InAppPattern2MessageDialog : DialogFragment() {

    private lateinit var binding: Sc2DialogPattern2MessageBinding

    private val backgroundColor: String? by lazy {
        arguments?.getString("background_color")
    }

    /**
     * All three of these values are null if the arguments are missing.
     */
    private val imageMessage: ImageMessage? by lazy {
        arguments?.getParcelable("image_message")
    }

    private val buttonMessage: ButtonMessage? by lazy {
        arguments?.getParcelable("button_message")
    }

    var listener: InAppMessageListener? = null

    companion object {
        const val tag = "InAppPattern2MessageDialog"

        fun newInstance(
            imageMessage: ImageMessage,
            buttonMessage: ButtonMessage,
            backgroundColor: String?,
        ): InAppPattern2MessageDialog {
            return InAppPattern2MessageDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("image_message", imageMessage)
                    putParcelable("button_message", buttonMessage)
                    putString("background_color", backgroundColor)
                }
            }
        }
    }

    override fun getTheme() = R.style.Sc2InAppMessageStyle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // No transparent window background is set here, unlike the image-only dialog, so the
            // theme's window background applies.
            window?.attributes?.windowAnimations = R.style.Sc2SlideDialogAnimation
            setCancelable(false)
            // Swallow the back key so the dialog can only be closed by its button
            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = Sc2DialogPattern2MessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.background.setBackgroundColorByHex(backgroundColor)

        binding.btnCustom.text = buttonMessage?.textButton
        binding.btnCustom.setTextColorByHex(buttonMessage?.textColorButton)
        // The button's background color is passed for both arguments.
        binding.btnCustom.setCustomUI(
            buttonMessage?.bgColorButton,
            buttonMessage?.bgColorButton,
        )

        // On each click the steps run in this order: track the click, hand over the link (possibly
        // null), dismiss the dialog, then report the dismissal.
        binding.btnCustom.setOnClickListener {
            listener?.onTracking("click", buttonMessage?.trackingEventName)
            listener?.onClickInAppMessage(buttonMessage?.linkButton)
            dismiss()
            listener?.onDismissMessage()
        }
        // The image is loaded on view creation, with no wait for its size.
        binding.image.load(imageMessage?.imageUrl)
        // The impression is tracked once per view creation, under the image's event name rather
        // than the button's.
        listener?.onTracking("imp", imageMessage?.trackingEventName)
    }
}
