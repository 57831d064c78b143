/*
 * SeekBar whose minimum is kept as an offset, while the underlying bar always runs from 0.
 * setMaxValue and setProgressValue subtract minValue, and getProgress adds it back. For example,
 * with min 10 and max 50, the bar's max is 40, and a progress of 25 is stored as 15 and read back
 * as 25. Set the minimum first, because the other setters subtract the minValue in force when they
 * are called.
 */
package jp.ne.wi2.psa.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class CustomSeekBar extends AppCompatSeekBar {

    private int minValue = 0;

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxValue(int maxValue) {
        int max = maxValue - minValue;
        setMax(max);
    }

    public void setProgressValue(int progressValue, final boolean animate) {
        final int value = progressValue - minValue;
        // Value is computed now, but the progress is applied later from the view's message queue.
        this.post(new Runnable() {
            @Override
            public void run() {
                setProgress(value, animate);
            }
        });
    }

    @Override
    public synchronized void setMin(int min) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On API 26 and later, the platform minimum is pinned to 0 so that the offset is not
            // applied twice.
            super.setMin(0);
        }
        minValue = min;
    }

    @Override
    public synchronized int getProgress() {
        return (super.getProgress() + minValue);
    }

    @Override
    public synchronized void setProgress(int progress, boolean animate) {
        // On API 22 and 23, the animate flag is ignored and the plain setter is used.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1
                || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
            super.setProgress(progress);
        } else {
            super.setProgress(progress, animate);
        }
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
    }
}
