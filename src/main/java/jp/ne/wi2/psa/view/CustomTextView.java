/*
 * A text view that applies a custom font while keeping bold, with three touch modes chosen by
 * flags. With highlight on and a highlight text set, pressing inside that substring puts a
 * translucent background span over it until release or cancel. With highlight on and no text, the
 * whole view's background darkens instead. Link mode turns one substring into a clickable span.
 * When no flag is set, onTouchEvent returns false and the view takes no touches.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;
import jp.ne.wi2.psa.common.util.StringUtil;

/**
 * カスタムテキストビュー
 */
public class CustomTextView extends AppCompatTextView {

    private static Typeface typeface;
    /**
     * Black at alpha 100 of 255, used both as the span colour and as the whole-view background;
     * the clear colour is fully transparent.
     */
    private final int highlightColor;
    private final int highlightClearColor;
    /**
     * One span instance is reused, so removeSpan finds exactly the span applyHighlight added.
     */
    private final BackgroundColorSpan highlightSpan;
    private boolean isHighlight = false;
    /**
     * Only the first occurrence of this substring in the text is highlighted.
     */
    private String highLightText = "";
    private boolean isLinkMode = false;

    public CustomTextView(Context context) {
        super(context);
        highlightColor = Color.argb(100, 0, 0, 0);
        highlightClearColor = Color.argb(0, 0, 0, 0);

        highlightSpan = new BackgroundColorSpan(highlightColor);
        // フォント適用(太字は維持)
        if (!this.isInEditMode()) {
            boolean isBold = getTypeface().isBold();
            // This constructor passes no attrs, so the font is chosen without XML attributes.
            TypeFaceApplier.applyTypeface(context, this);
            if (isBold) {
                setTypeface(getTypeface(), Typeface.BOLD);
            }
        }
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        highlightColor = Color.argb(100, 0, 0, 0);
        highlightClearColor = Color.argb(0, 0, 0, 0);

        highlightSpan = new BackgroundColorSpan(highlightColor);
        // フォント適用(太字は維持)
        if (!this.isInEditMode()) {
            boolean isBold = getTypeface().isBold();
            TypeFaceApplier.applyTypeface(context, attrs, this);
            if (isBold) {
                setTypeface(getTypeface(), Typeface.BOLD);
            }
        }
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        highlightColor = Color.argb(100, 0, 0, 0);
        highlightClearColor = Color.argb(0, 0, 0, 0);

        highlightSpan = new BackgroundColorSpan(highlightColor);
        // フォント適用(太字は維持)
        if (!this.isInEditMode()) {
            boolean isBold = getTypeface().isBold();
            TypeFaceApplier.applyTypeface(context, attrs, this);
            if (isBold) {
                setTypeface(getTypeface(), Typeface.BOLD);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The span path needs both the flag and non-blank text; text set while isHighlight is
        // false engages nothing.
        if (isHighlight && StringUtil.isNotBlank(highLightText)) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                // Stops a parent such as a scrolling container from taking the gesture, so UP or
                // CANCEL reaches this view and the highlight is removed.
                getParent().requestDisallowInterceptTouchEvent(true);
                int cursor = getCharIndexFromTouchEvent(event);
                applyHighlight(cursor);
            } else if (action == MotionEvent.ACTION_UP) {
                getParent().requestDisallowInterceptTouchEvent(true);
                removeHighlight();
            } else if (action == MotionEvent.ACTION_CANCEL){
                removeHighlight();
            }
            return super.onTouchEvent(event);

        } else if (isHighlight) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                getParent().requestDisallowInterceptTouchEvent(true);
                setBackgroundColor(highlightColor);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                getParent().requestDisallowInterceptTouchEvent(true);
                setBackgroundColor(highlightClearColor);
            }
            return super.onTouchEvent(event);

        } else if (isLinkMode) {
            return super.onTouchEvent(event);
        }
        // Returning false skips super.onTouchEvent, so click listeners on this view are not
        // reached either.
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

    public void setHighlight(boolean highlight, String text) {
        isHighlight = highlight;
        highLightText = text;
    }

    /**
     * リンク文字列を表示するメソッド
     * @param link リンクにする文字列
     * @param listener リンク押下時のリスナー
     */
    public void setLinkText(String link, View.OnClickListener listener){
        // Link mode must be on, or onTouchEvent drops the tap. Only the first occurrence of link
        // becomes a link, and none when the text lacks it. The text is rebuilt from a plain
        // string, so earlier spans are lost.
        isLinkMode = true;
        // Example: text "See terms" and link "terms" give start 4 and end 9.
        int start = getText().toString().indexOf(link);
        int end = start + link.length();
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(this.getText().toString());

        ClickableSpan clickableSpan = new ClickableSpan()
        {
            @Override
            public void onClick( View v )
            {
                listener.onClick(CustomTextView.this);
                v.clearFocus();
                v.setPressed(false);
            }
        };
        if (start >= 0) {
            spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(ResourceUtil.getColor(R.color.link_text_color)), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(spannable);
        // LinkMovementMethod routes taps on the text to the ClickableSpan.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Converts view coordinates to layout coordinates by removing padding and adding scroll, then
     * asks the Layout for the line and the nearest offset. Returns -1 before the first layout
     * pass. Example: touch x 50, left padding 10 and scrollX 0 give layout x 40.
     */
    public int getCharIndexFromTouchEvent(MotionEvent event) {
        Layout layout = getLayout();

        if (layout == null) {
            return -1;
        }

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= getTotalPaddingLeft();
        y -= getTotalPaddingTop();

        x += getScrollX();
        y += getScrollY();

        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);

        if (offset < 0 || offset > getText().length()) {
            return -1;
        }
        return offset;
    }

    /**
     * The text may be a plain string; setting it again as SPANNABLE makes the cast and removeSpan
     * below work.
     */
    private void removeHighlight() {
        this.clearFocus();
        this.setPressed(false);
        if (!(getText() instanceof Spannable)) {
            setText(getText(), TextView.BufferType.SPANNABLE);
        }
        ((Spannable)getText()).removeSpan(highlightSpan);
    }

    private void applyHighlight(int cursor) {
        // Clears first, so a new press never keeps an old span; this also makes the Spannable cast
        // below valid. Example: text "Call help now" and highLightText "help" give start 5 and end
        // 9, so cursor 6 adds the span and cursor 2 does not.
        removeHighlight();

        if (cursor < 0 || highLightText.isEmpty()) {
            return;
        }

        int start = getText().toString().indexOf(highLightText);
        int end = start + highLightText.length();
        Spannable spannable = (Spannable) getText();

        if (start >= 0 && cursor >= start && cursor < end) {
            spannable.setSpan(highlightSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
