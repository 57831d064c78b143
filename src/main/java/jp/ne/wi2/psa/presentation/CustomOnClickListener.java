package jp.ne.wi2.psa.presentation;

import android.os.SystemClock;
import android.view.View;

/**
 * Click listener that passes a tap to doClick only when the previous tap it passed on lies at least
 * CLICK_INTERVAL_MILLIS back, so a double tap does not run the action twice.
 */
public abstract class CustomOnClickListener implements View.OnClickListener {

    /** Taps on the same listener inside this window after a handled one are ignored. */
    public static final long CLICK_INTERVAL_MILLIS = 1000L;

    private long lastClickTime = -CLICK_INTERVAL_MILLIS;

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < CLICK_INTERVAL_MILLIS) {
            return;
        }
        lastClickTime = now;
        doClick(v);
    }

    public abstract void doClick(View v);
}
