/*
 * Sets one shared font on text views, loading it from the app's assets on first use and keeping it
 * in a static field for every later call. Both methods share that cache, so whichever call loads
 * first fixes the font for every view that follows.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import jp.ne.wi2.psa.R;
import jp.ne.wi2.psa.common.util.ResourceUtil;

public class TypeFaceApplier {

    private TypeFaceApplier() {}

    // デフォルトフォント設定
    private static int DEFAULT_TYPE_FACE_NAME = R.string.default_font;

    /**
     * Null until a load succeeds; a failed load leaves it null, so the next call tries again.
     */
    private static Typeface typeface;

    /**
     * カスタムフォントを適用する
     *
     * @param context
     * @param attrs
     * @param view
     * @return フォント設定が成功したかどうかが返却される
     */
    public static <T extends TextView> boolean applyTypeface(Context context, AttributeSet attrs, T view) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomTextView);
        // フォント未指定の場合は、デフォルトフォントを利用する
        String customFont = a.getString(0);
        if (customFont == null) {
            customFont = ResourceUtil.getString(DEFAULT_TYPE_FACE_NAME);
        }
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), customFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The TypedArray is recycled on both the failure path and the success path.
            a.recycle();
            return false;
        }
        view.setTypeface(typeface);
        a.recycle();
        return true;
    }

    /**
     * カスタムフォントを適用する
     *
     * @param context
     * @param view
     */
    public static <T extends TextView> boolean applyTypeface(Context context, T view) {
        String customFont = ResourceUtil.getString(DEFAULT_TYPE_FACE_NAME);
        try {
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getAssets(), customFont);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        view.setTypeface(typeface);
        return true;
    }
}
