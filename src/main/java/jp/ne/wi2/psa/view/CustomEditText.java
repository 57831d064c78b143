/*
 * Applies the app's typeface on construction. The context-only constructor passes just the
 * context, while the others also pass the layout attributes. In layout preview mode, where
 * isInEditMode is true, the typeface is skipped.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Input field in the app's font.
 */
public class CustomEditText extends AppCompatEditText {

    public CustomEditText(Context context) {
        super(context);
        if (!isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, this);
        }
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The attributes are passed along, so the typeface can be chosen from what the layout sets
        // on this field.
        if (!isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, attrs, this);
        }
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, attrs, this);
        }
    }
}
