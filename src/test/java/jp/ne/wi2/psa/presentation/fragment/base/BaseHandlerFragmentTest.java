/*
 * Checks that BaseHandlerFragment holds a message sent while its host is paused and hands it to
 * processMessage exactly once on resume. A FragmentActivity is set up, and a view-less
 * RecordingFragment is added with commitNow so that it is attached before any message is sent. The
 * main looper is idled after each lifecycle step, so that anything posted is delivered before the
 * assertion reads the record.
 */
package jp.ne.wi2.psa.presentation.fragment.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseHandlerFragmentTest {

    /**
     * Records each handled message's what value in arrival order, so the assertions see both
     * whether and how often a message arrived.
     */
    public static class RecordingFragment extends BaseHandlerFragment {
        final List<Integer> handled = new ArrayList<>();

        @Override
        public void processMessage(Message msg) {
            handled.add(msg.what);
        }
    }

    @Test
    public void messageSentWhilePausedIsHandledOnceWhenResumed() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        RecordingFragment fragment = new RecordingFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(fragment, "handler").commitNow();

        controller.pause();
        fragment.sendMessage(7);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling while paused delivers nothing, so the message is being held rather than dropped
        // or handled.
        assertEquals(Collections.emptyList(), fragment.handled);

        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(7), fragment.handled);

        // A second pause and resume with nothing sent checks that the held message is not
        // replayed; the list stays at one entry.
        controller.pause();
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Collections.singletonList(7), fragment.handled);
    }
}
