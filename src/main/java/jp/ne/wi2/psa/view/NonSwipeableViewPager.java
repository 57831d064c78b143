/*
 * Keeps this pager from reacting to touch. It neither intercepts touches from its pages nor
 * consumes the touches that reach it.
 */
package jp.ne.wi2.psa.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose pages change only through setCurrentItem (the tabs), never by a swipe.
 */
public class NonSwipeableViewPager extends ViewPager {

    public NonSwipeableViewPager(Context context) {
        super(context);
    }

    public NonSwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves each touch with the child views, so taps inside a page still work
        // while a drag never starts a page change.
        return false;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // False reports the event as unhandled, so it passes up to the parent instead of dragging
        // pages.
        return false;
    }
}
