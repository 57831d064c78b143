/*
 * Drives in-app messaging under Robolectric: each test sends events through SC2EventHelper, looks
 * up the resulting dialog by tag in a FragmentActivity's fragment manager, taps it, and checks for
 * ACTION_VIEW intents and for impression and click records in the stub server's tracking log.
 * setUp runs before each test and takes the shared Sc2Server, starts the app through
 * Sc2TestSupport, reads the visitor id and builds a fresh activity. The limit and delay tests
 * rewrite JSON that the app keeps in its Repository, under a key made of a prefix plus the visitor
 * id, to make time appear to have passed. The helpers build on one another: trigger calls
 * sendEvent, and assertOpened and tracked read what the taps produced.
 */
package jp.obnotia.sc2.inappmessage;

import static jp.obnotia.sc2.Sc2TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import com.google.gson.JsonObject;
import java.time.Duration;
import java.util.List;
import java.util.Map;
import jp.ne.wi2.psa.service.marketing.ISC2Event;
import jp.ne.wi2.psa.service.marketing.SC2Event;
import jp.ne.wi2.psa.service.marketing.SC2EventHelper;
import jp.obnotia.sc2.SC2App;
import jp.obnotia.sc2.Sc2TestSupport;
import jp.obnotia.sc2.inappmessage.helper.ShowDialogWorker;
import jp.obnotia.sc2.repository.Repository;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import stubserver.Sc2Server;

/**
 * In-app messages: an event that the app's screens send through SC2EventHelper, with a message set for it, shows
 * the message's dialog over the current activity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Sc2TestSupport.StartApp.class)
public class SC2InAppMessagingTest {
    /**
     * Holds the tracking records that tracked() searches.
     */
    private Sc2Server server;
    private FragmentActivity activity;
    /**
     * Read once per test; tracking records must carry it, and the stored Repository keys end with
     * it.
     */
    private String visitor;

    @Before
    public void setUp() throws Exception {
        server = Sc2TestSupport.server();
        Sc2TestSupport.started();
        visitor = Sc2TestSupport.visitorId();
        // setup() takes a new activity through its lifecycle; its fragment manager hosts the
        // dialogs, and assertOpened reads the intents it starts.
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void eachTemplateShowsItsDialogAndATapIsTrackedAndOpensTheLink() throws Exception {
        DialogFragment image = trigger(SC2Event.Menu.ACTION_MENU_WIFI_OPTIMIZE, "InAppImageMessageDialog");
        View background = image.requireView();
        // Each check moves the main looper's clock on by 100 ms so the image load and fade can
        // progress, until the dialog view's alpha reaches exactly 1.
        waitFor("image loaded and faded in", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return background.getAlpha() == 1f;
        });
        image.requireView().findViewById(R.id.image).performClick();
        assertOpened("https://www.example.com/campaign/1");
        image.requireView().findViewById(R.id.btnClose).performClick();
        // For message 1, both an impression and a click must appear in the server's log for this
        // visitor, so the log is polled rather than read once.
        waitFor("tracked", () -> tracked("1", "imp") && tracked("1", "click"));

        DialogFragment withButton = trigger(SC2Event.Poikatsu.SCREEN_POIKATSU, "InAppPattern2MessageDialog");
        TextView button = withButton.requireView().findViewById(R.id.btnCustom);
        assertEquals("詳しく見る", button.getText().toString());
        button.performClick();
        assertOpened("https://www.example.com/campaign/button");

        DialogFragment html = trigger(SC2Event.UsageReport.SCREEN_ANSHIN_REPORT, "InAppHtmlMessageDialog");
        WebView web = html.requireView().findViewById(R.id.webContent);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("安心レポート"));
        // Calls the WebView client directly with a made-up request, as a link tap inside the HTML
        // would, and expects the link to be opened as an ACTION_VIEW.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request("https://www.example.com/campaign/3"));
        assertOpened("https://www.example.com/campaign/3");

        DialogFragment text = trigger(SC2Event.Menu.ACTION_MENU_CONTACT, "InAppTextButtonMessageDialog");
        assertEquals("お問い合わせ", ((TextView) text.requireView().findViewById(R.id.tvHeader)).getText().toString());
        text.requireView().findViewById(R.id.btnCustom).performClick();
        assertOpened("https://www.example.com/campaign/button");
        // Only click records are required here for messages 2, 3 and 4.
        waitFor("all tracked", () -> tracked("2", "click") && tracked("3", "click") && tracked("4", "click"));
    }

    @Test
    public void theDailyLimitAndTheCampaignWindowHold() throws Exception {
        // The tutorial event is expected to show no image dialog.
        sendEvent(SC2Event.Tutorial.SCREEN_TUTORIAL);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InAppImageMessageDialog"));

        // The message shows twice, each time closed and settled before the next event; the third
        // send finds no dialog, so the limit here is two.
        for (int shown = 0; shown < 2; shown++) {
            trigger(SC2Event.Menu.ACTION_MENU_WIFI_OPTIMIZE, "InAppImageMessageDialog").requireView().findViewById(R.id.btnClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        sendEvent(SC2Event.Menu.ACTION_MENU_WIFI_OPTIMIZE);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InAppImageMessageDialog"));
    }

    @Test
    public void theDailyCountStartsAgainOnTheNextDay() throws Exception {
        trigger(SC2Event.Menu.ACTION_MENU_WIFI_OPTIMIZE, "InAppImageMessageDialog").requireView().findViewById(R.id.btnClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A day passes before the settings are loaded again: the stored count is yesterday's.
        Repository repository = SC2App.Companion.getSelf().repository("");
        // Same key layout the app uses for its display counts: a fixed prefix followed by the
        // visitor id.
        String key = "in-app-displayed-data" + visitor;
        // 86,400,000 ms is 24 hours; every lastCountingDate in the stored JSON is moved back by
        // that much, and a missing key gives "" with nothing to replace.
        long yesterday = System.currentTimeMillis() - 86_400_000L;
        repository.put(key, repository.get(key, "").replaceAll("\"lastCountingDate\":\\d+", "\"lastCountingDate\":" + yesterday));

        // With one show already made today and a limit of two, a second pass would fail here
        // unless the count had restarted.
        for (int shown = 0; shown < 2; shown++) {
            trigger(SC2Event.Menu.ACTION_MENU_WIFI_OPTIMIZE, "InAppImageMessageDialog").requireView().findViewById(R.id.btnClose).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aDelayedMessageIsShownByShowDialogWorkerWhenDue() throws Exception {
        // This event's message is delayed: no dialog appears yet, and exactly one job tagged with
        // ShowDialogWorker's class name must be waiting as ENQUEUED.
        sendEvent(SC2Event.WifiSetting.TOGGLE_WIFI_OPENROAMING_SETTING_ON);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("InAppImageMessageDialog"));
        WorkManager workManager = WorkManager.getInstance(activity);
        List<WorkInfo> scheduled = workManager.getWorkInfosByTag(ShowDialogWorker.class.getName()).get();
        assertEquals(1, scheduled.size());
        assertEquals(WorkInfo.State.ENQUEUED, scheduled.get(0).getState());

        // The minute passes: the stored show time is moved to now and the worker runs with its input.
        Repository repository = SC2App.Companion.getSelf().repository("");
        String key = "in-app-delay-message-data" + visitor;
        // Every stored showTime becomes 0, earlier than any current time, so the stored message
        // counts as due.
        repository.put(key, repository.get(key, "").replaceAll("\"showTime\":\\d+", "\"showTime\":0"));
        // Runs a second worker directly with message_id [5] instead of waiting out the scheduled
        // one.
        workManager.enqueue(new OneTimeWorkRequest.Builder(ShowDialogWorker.class)
                .setInputData(new Data.Builder().putIntArray("message_id", new int[] {5}).build()).build());

        waitFor("delayed dialog", () -> {
            DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
                    .findFragmentByTag("InAppImageMessageDialog");
            return dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing();
        });
        waitFor("tracked", () -> tracked("5", "imp"));
    }

    /**
     * Idling the main looper after the send lets posted work, such as fragment transactions,
     * finish before the caller looks for a dialog.
     */
    private void sendEvent(ISC2Event event) {
        SC2EventHelper.getInstance().sendCustomEvent(event);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fails unless a fragment with this tag exists and its dialog is showing; a fragment under the
     * tag that is not a DialogFragment makes the cast throw.
     */
    private DialogFragment trigger(ISC2Event event, String tag) {
        sendEvent(event);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertTrue(tag + " shown", dialog != null && dialog.getDialog() != null && dialog.getDialog().isShowing());
        return dialog;
    }

    /**
     * Idles first so the click's startActivity runs; getNextStartedActivity removes the intent it
     * returns, so successive calls check the opened links in order, and with none left the null
     * intent throws.
     */
    private void assertOpened(String url) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    /**
     * True as soon as one record matches message id, type and this test's visitor; a record
     * lacking any of these fields makes get(...) return null and getAsString throw.
     */
    private boolean tracked(String messageId, String type) {
        for (JsonObject tracking : server.tracking()) {
            if (messageId.equals(tracking.get("message_id").getAsString())
                    && type.equals(tracking.get("tracking_type").getAsString())
                    && visitor.equals(tracking.get("visitor").getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A main-frame GET with a user gesture and no headers, enough to pass to
     * shouldOverrideUrlLoading.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
