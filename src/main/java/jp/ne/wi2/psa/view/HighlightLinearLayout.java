package jp.ne.wi2.psa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import jp.ne.wi2.psa.presentation.CustomOnClickListener;

/**
 * A row that is shaded while pressed, with the same shade as CustomTextView. resetBackground puts
 * back the background the layout was inflated with.
 */
public class HighlightLinearLayout extends LinearLayout {

    private static final int HIGHLIGHT_COLOR = Color.argb(100, 0, 0, 0);

    private Drawable defaultBackground;

    public HighlightLinearLayout(Context context) {
        super(context);
        defaultBackground = getBackground();
    }

    public HighlightLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        defaultBackground = getBackground();
    }

    public HighlightLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        defaultBackground = getBackground();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) {
                setBackgroundColor(HIGHLIGHT_COLOR);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                resetBackground();
            }
        }
        return super.onTouchEvent(event);
    }

    public void resetBackground() {
        setBackground(defaultBackground);
    }

    /**
     * Disables the row for the click window after a handled tap, so a second tap on it does
     * nothing until then.
     */
    public void notPressTwice() {
        resetBackground();
        setEnabled(false);
        postDelayed(() -> setEnabled(true), CustomOnClickListener.CLICK_INTERVAL_MILLIS);
    }
}
