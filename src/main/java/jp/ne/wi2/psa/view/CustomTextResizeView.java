package jp.ne.wi2.psa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * CustomTextView that shrinks its text to fit its bounds (the connected SSID on the home screen can
 * be long).
 */
public class CustomTextResizeView extends CustomTextView {

    public CustomTextResizeView(Context context) {
        super(context);
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public CustomTextResizeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }

    public CustomTextResizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
    }
}
