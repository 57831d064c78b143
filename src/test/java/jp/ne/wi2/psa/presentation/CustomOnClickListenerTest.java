/*
 * Checks that CustomOnClickListener passes only the first of two immediate clicks to doClick. A
 * click is passed again once the main looper's clock has moved on by CLICK_INTERVAL_MILLIS.
 */
package jp.ne.wi2.psa.presentation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomOnClickListenerTest {

    @Test
    public void secondTapInsideTheWindowIsIgnored() {
        View button = new View(RuntimeEnvironment.getApplication());
        // A one-element array, so that the anonymous listener can increment the count.
        int[] clicks = {0};
        button.setOnClickListener(new CustomOnClickListener() {
            @Override
            public void doClick(View v) {
                clicks[0]++;
            }
        });

        button.performClick();
        button.performClick();
        assertEquals(1, clicks[0]);

        // Moves Robolectric's main-looper clock forward by exactly the interval, with no real
        // waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(CustomOnClickListener.CLICK_INTERVAL_MILLIS));
        button.performClick();
        assertEquals(2, clicks[0]);
    }
}
