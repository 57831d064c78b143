/*
 * A text view that installs a CustomTextInputFilter bound to itself and applies the custom font.
 * onTouchEvent acts only while highlight is on: if the view is not clickable it darkens the
 * background on press and clears it on release or cancel, and it then hands the event to the base
 * class. With highlight off it returns false and takes no touches.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import jp.ne.wi2.psa.common.util.ResourceUtil;

/**
 * 入力フィルターを適用したテキストビュー
 */
public class CustomWrapTextView extends AppCompatTextView {

    private static Typeface typeface;
    private boolean isHighlight = false;

    public CustomWrapTextView(Context context) {
        super(context);
        // TextView runs its filters on text passed to setText, so displayed content passes through
        // CustomTextInputFilter. This constructor applies no font.
        setFilters(new InputFilter[]{ new CustomTextInputFilter(this) });
        isInEditMode();
    }

    public CustomWrapTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFilters(new InputFilter[]{ new CustomTextInputFilter(this) });
        // フォント適用
        if (!this.isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, attrs, this);
        }
    }

    public CustomWrapTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFilters(new InputFilter[]{ new CustomTextInputFilter(this) });
        // フォント適用
        if (!this.isInEditMode()) {
            TypeFaceApplier.applyTypeface(context, attrs, this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isHighlight) {
            int action = event.getAction();
            //リンクでないときだけ
            if (!this.isClickable()) {
                if (action == MotionEvent.ACTION_DOWN) {
                    // Keeps the parent from intercepting, so UP or CANCEL arrives and the
                    // background is cleared.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // Same translucent black as CustomTextView's highlight; release or cancel sets
                    // it back to fully transparent.
                    setBackgroundColor(Color.argb(100, 0, 0, 0));
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setBackgroundColor(Color.argb(0, 0, 0, 0));
                }
            }
            return super.onTouchEvent(event);

        }
        return false;
    }

    public void setHtmlText(int resId) {
        setText(Html.fromHtml(ResourceUtil.getString(resId), Html.FROM_HTML_MODE_COMPACT));
    }

    public void setHtmlText(String text) {
        setText(Html.fromHtml(text, Html.FROM_HTML_MODE_COMPACT));
    }

    public void setHighlight(boolean highlight) {
        isHighlight = highlight;
    }


}
