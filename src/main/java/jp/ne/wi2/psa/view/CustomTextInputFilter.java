package jp.ne.wi2.psa.view;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps text at any character instead of only between words: a line break goes in before the
 * first character that would run past the view's text width. While the view has no width yet
 * (not laid out) the text passes unchanged.
 */
class CustomTextInputFilter implements InputFilter {

    private final TextView view;

    CustomTextInputFilter(TextView view) {
        this.view = view;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        float width = view.getWidth() - view.getCompoundPaddingLeft() - view.getCompoundPaddingRight();
        if (width <= 0) {
            return null;
        }
        TextPaint paint = view.getPaint();
        List<Integer> breaks = new ArrayList<>();
        float lineWidth = 0;
        for (int i = start; i < end; ) {
            int next = i + Character.charCount(Character.codePointAt(source, i));
            if (source.charAt(i) == '\n') {
                lineWidth = 0;
            } else {
                float charWidth = paint.measureText(source, i, next);
                if (lineWidth > 0 && lineWidth + charWidth > width) {
                    breaks.add(i - start);
                    lineWidth = 0;
                }
                lineWidth += charWidth;
            }
            i = next;
        }
        if (breaks.isEmpty()) {
            return null;
        }
        SpannableStringBuilder wrapped = new SpannableStringBuilder(source, start, end);
        for (int i = breaks.size() - 1; i >= 0; i--) {
            wrapped.insert(breaks.get(i), "\n");
        }
        return wrapped;
    }
}
