/*
 * Robolectric test that the running manager has scheduled the send, auto-log and throughput
 * alarms, then fires each alarm and follows it through the receiver to the intent that starts the
 * manager. Intents are matched by action through the scheduled helper, and the started-service
 * queue is read in order, so each fired alarm must yield a next started service. For the auto-log
 * alarm the test also hands the started intent back to the manager and checks that the alarm is
 * scheduled again.
 */
package com.lanretix.android.cheis;

import static com.lanretix.android.cheis.CheisTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.lanretix.android.cheis.receiver.AlarmReceiver;
import com.lanretix.android.cheis.service.CheckerAction;
import com.lanretix.android.cheis.service.MgrService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Job 4: every alarm of the checker goes through AlarmReceiver to MgrService, which acts on it and sets it again. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheisAlarmTest {

    @Test
    public void eachAlarmReachesTheManagerAndTheAutoMeasurementAlarmIsSetAgain() throws Exception {
        Application app = CheisTestSupport.start();
        ServiceController<MgrService> manager = CheisTestSupport.runManager(app);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Snapshot of the alarms keyed by their intent action; only its key set drives the loop,
        // while each alarm object is looked up again inside it.
        Map<String, ShadowAlarmManager.ScheduledAlarm> byAction = scheduled(alarms);
        assertTrue(byAction.keySet().toString(), byAction.keySet().containsAll(java.util.Arrays.asList(
                CheckerAction.AUTO_SEND_TIME, CheckerAction.AUTO_LOG_TIME, CheckerAction.TP_LOG_TIME)));
        // The returned list is dropped; the call comes before any alarm fires so that the started
        // services read below stem from the fired alarms.
        CheisTestSupport.startedServices(app);

        // Android fires each alarm: its broadcast reaches AlarmReceiver, which starts MgrService with it.
        for (String action : byAction.keySet()) {
            // Looked up afresh because handling an earlier action can replace scheduled alarms,
            // which would leave the snapshot's alarm objects stale.
            ShadowAlarmManager.ScheduledAlarm alarm = scheduled(alarms).get(action);
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
            shadowOf(alarms).fireAlarm(alarm);
            idle();
            Intent started = shadowOf(app).getNextStartedService();
            assertNotNull(fired.getAction(), started);
            assertEquals(MgrService.class.getName(), started.getComponent().getClassName());
            assertEquals(fired.getAction(), started.getAction());
            // A missing extra reads as -1 on both sides, so an alarm without it still passes; a
            // value that is present must arrive unchanged.
            assertEquals(fired.getLongExtra("extra_time", -1), started.getLongExtra("extra_time", -1));
            assertEquals(fired.getLongExtra("extra_log_time", -1), started.getLongExtra("extra_log_time", -1));
            if (CheckerAction.AUTO_LOG_TIME.equals(started.getAction())) {
                // The fired alarm is gone; the manager starts the auto measurement and sets the alarm again.
                long due = started.getLongExtra("extra_log_time", -1);
                // Firing removes the alarm from the shadow schedule, so its absence here shows the
                // manager has not yet set it again.
                assertFalse(scheduled(alarms).containsKey(CheckerAction.AUTO_LOG_TIME));
                manager.withIntent(started).startCommand(0, 2);
                idle();
                assertEquals(9, manager.get().getActiveLogType());
                // The new alarm may be due at the very instant the fired one carried, hence the
                // check uses >= rather than >.
                assertTrue(scheduled(alarms).get(CheckerAction.AUTO_LOG_TIME).triggerAtTime >= due);
            }
        }
    }

    /**
     * Maps each scheduled alarm's intent action to the alarm; alarms with no PendingIntent are
     * skipped, and two alarms with the same action leave only the last one listed.
     */
    private static Map<String, ShadowAlarmManager.ScheduledAlarm> scheduled(AlarmManager alarms) {
        Map<String, ShadowAlarmManager.ScheduledAlarm> byAction = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (alarm.operation != null) {
                byAction.put(shadowOf(alarm.operation).getSavedIntent().getAction(), alarm);
            }
        }
        return byAction;
    }
}
