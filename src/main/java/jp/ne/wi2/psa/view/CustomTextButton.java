package jp.ne.wi2.psa.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import jp.ne.wi2.psa.presentation.CustomOnClickListener;

/**
 * Text button in the app's font.
 */
public class CustomTextButton extends AppCompatButton {

    public CustomTextButton(Context context) {
        super(context);
        if (!isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, this);
        }
    }

    public CustomTextButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, attrs, this);
        }
    }

    public CustomTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, attrs, this);
        }
    }

    /**
     * Disables the button for the click window after a handled tap, so a second tap on it does
     * nothing until then.
     */
    public void notPressTwice() {
        setEnabled(false);
        postDelayed(() -> setEnabled(true), CustomOnClickListener.CLICK_INTERVAL_MILLIS);
    }
}
