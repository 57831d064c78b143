/*
 * Extends WebView with a horizontal scroll check and a self-removal helper. The lifecycle
 * overrides only log before calling the base class. canScrollHor works from the protected scroll
 * offset, range and extent. cleanupSelf detaches the view from its parent before destroying it, so
 * a destroyed view is not left inside a layout.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebView;

import jp.ne.wi2.psa.common.log.Log;

/**
 * スクロールできるか確認するwebView
 */
public class CanScrollWebView extends WebView {

    private final static String LOG_TAG = "CanScrollWebView";

    public CanScrollWebView(Context context) {
        super(context);
    }

    public CanScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CanScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Scrollable range is total content width minus visible width; zero means the content fits, so
     * neither direction can scroll. A negative direction asks about moving left (offset above 0);
     * any other value asks about moving right. Example: range 500 and extent 300 give 200, so
     * offset 199 returns false for rightward because of the one-pixel margin.
     */
    public boolean canScrollHor(int direction) {
        final int offset = computeHorizontalScrollOffset();
        final int range = computeHorizontalScrollRange() - computeHorizontalScrollExtent();
        if(range == 0) return false;
        if(direction < 0) {
            return offset > 0;
        } else {
            return offset < range - 1;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        Log.d(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
    }

    @Override
    public void destroy() {
        Log.d(LOG_TAG, "destroy");
        super.destroy();
    }

    /**
     * The parent cast assumes the parent is a ViewGroup.
     */
    public void cleanupSelf() {
        if(this.getParent() != null) {
            Log.d(LOG_TAG, getParent().toString());
            ((ViewGroup) this.getParent()).removeView(this);
        }
        this.destroy();
    }
}
