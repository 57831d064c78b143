/*
 * Shows an image message in a dialog that the back key and outside taps do not close, with the
 * image scaled to fit inside the dialog's background view. The fragment's arguments carry the
 * message and the background color. Two independent callbacks feed showImage: a one-shot layout
 * listener records the container size, and a Glide load stores the drawable. Whichever finishes
 * second performs the display, because showImage returns early until both are known. The listener
 * receives the impression, click and dismiss events.
 */
package jp.obnotia.sc2.inappmessage.ui

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import jp.obnotia.sc2.data.ImageMessage
import jp.obnotia.sc2.inappmessage.R
import jp.obnotia.sc2.inappmessage.databinding.Sc2DialogImageMessageBinding
import jp.obnotia.sc2.inappmessage.helper.InAppMessageListener
import jp.obnotia.sc2.inappmessage.helper.toPx
import jp.obnotia.sc2.utilities.load
import jp.obnotia.sc2.utilities.setBackgroundColorByHex

internal class InAppImageMessageDialog : DialogFragment() {

    private lateinit var binding: Sc2DialogImageMessageBinding

    /**
     * Read lazily from the arguments written by newInstance; null if the fragment was created
     * without them.
     */
    private val imageMessage: ImageMessage? by lazy {
        arguments?.getParcelable("image_message")
    }

    private val backgroundColor: String? by lazy {
        arguments?.getString("background_color")
    }

    /**
     * These three fields are filled by the layout and Glide callbacks in either order, and
     * showImage waits for all of them.
     */
    private var drawable: Drawable? = null
    private var containerWidth: Float? = null
    private var containerHeight: Float? = null

    var listener: InAppMessageListener? = null

    companion object {
        const val tag = "InAppImageMessageDialog"

        /**
         * The bundle keys must match the ones the lazy properties read, or those properties come
         * back null.
         */
        fun newInstance(imageMessage: ImageMessage, backgroundColor: String?): InAppImageMessageDialog {
            return InAppImageMessageDialog().apply {
                arguments = Bundle().apply {
                    putParcelable("image_message", imageMessage)
                    putString("background_color", backgroundColor)
                }
            }
        }
    }

    override fun getTheme() = R.style.Sc2InAppMessageStyle

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // A transparent window background leaves only the inflated layout visible.
            window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window?.attributes?.windowAnimations = R.style.Sc2DialogAnimation
            setCancelable(false)
            // Swallow the back key so the dialog can only be closed by its button
            setOnKeyListener { _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = Sc2DialogImageMessageBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("CheckResult")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The dialog is dismissed first and the listener is notified afterwards.
        binding.btnClose.setOnClickListener {
            dismiss()
            listener?.onDismissMessage()
        }

        // The listener removes itself on its first call, so the container size is captured only
        // once, after the background has a real size.
        binding.background.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                binding.background.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // The container is 80% of the background's width and its full height minus
                // 60.toPx; for example, a 1000-pixel-wide background gives a width of 800.
                containerWidth = (binding.background.width * 0.8).toFloat()
                containerHeight = binding.background.height - 60.toPx
                showImage()
            }
        })

        // The result is kept in a field rather than bound to a view, so showImage can also wait
        // for the layout size.
        Glide.with(requireContext())
            .asDrawable()
            .load(imageMessage?.imageUrl)
            .into(object : CustomTarget<Drawable>() {
                override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                    drawable = resource
                    showImage()
                }

                // Nothing is cleared here, so the stored drawable stays set.
                override fun onLoadCleared(placeholder: Drawable?) {}
            })

        binding.background.setBackgroundColorByHex(backgroundColor)

        // A click is always tracked, but the click URL is forwarded only when it is present.
        binding.image.setOnClickListener {
            listener?.onTracking("click", imageMessage?.trackingEventName)
            val url = imageMessage?.clickUrl
            if (url != null) {
                listener?.onClickInAppMessage(url)
            }
        }

        // The impression is tracked once, when the view is created, not when the image appears.
        listener?.onTracking("imp", imageMessage?.trackingEventName)
    }

    // Shows the image once both the drawable and the container size are known,
    // scaled to fit the container while keeping its aspect ratio.
    private fun showImage() {
        // This early return lets whichever callback runs first do nothing.
        if (drawable == null || containerHeight == null || containerWidth == null) {
            return
        }

        binding.apply {
            image.load(drawable)

            // The drawable's minimum size is used as its natural size for the aspect ratio.
            val drawableWidth = drawable!!.minimumWidth.toFloat()
            val drawableHeight = drawable!!.minimumHeight.toFloat()
            background.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // The image is fitted to the container width first. For a 800x1500 container and a
            // 400x600 drawable, the height is 1200, which fits, so the image is 800x1200. For a
            // 400x1000 drawable the height would be 2000, so it is capped at 1500 and the width
            // becomes 0.4 × 1500 = 600.
            var imageHeight = containerWidth!! * (drawableHeight / drawableWidth)
            val imageWidth = if (imageHeight <= containerHeight!!) {
                containerWidth!!
            } else {
                imageHeight = containerHeight!!
                drawableWidth / drawableHeight * imageHeight
            }
            imageContainer.layoutParams.apply {
                width = imageWidth.toInt()
                height = imageHeight.toInt()
            }
            // The new size only takes effect after another layout pass.
            imageContainer.requestLayout()
            // The background fades to full opacity over 200 ms once the image is sized.
            background.animate().alpha(1f).setDuration(200).start()
        }
    }
}
