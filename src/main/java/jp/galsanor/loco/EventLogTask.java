/*
 * Each run, when a network is connected, copies at most 1000 event logs in ascending createdAt
 * order into upload entries. It stores their IDs on the manager and passes the entries to the
 * manager's network layer, which posts them without waiting for the answer. Offline runs skip
 * reading and sending; either way the manager's event log runnable is posted again on its handler.
 */
package jp.galsanor.loco;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.List;

/**
 * Periodic event log upload, like BatteryLogSendTask: reads logs oldest first by createdAt, sends at
 * most 1000 and reschedules itself.
 */
public final class EventLogTask implements Runnable {

    public final BCLManager manager;
    public final String requestKey;
    public final String bundleId;

    public EventLogTask(BCLManager manager, String requestKey, String bundleId) {
        this.manager = manager;
        this.requestKey = requestKey;
        this.bundleId = bundleId;
    }

    @Override
    public final void run() {
        if (ConnectivityChecker.isConnected(manager.mAppContext)) {
            List<EventLogEntry> sendlogs = new ArrayList<>();
            Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
            try {
                for (DBMEventLog log : realm.where(DBMEventLog.class).sort("createdAt", Sort.ASCENDING).findAll()) {
                    sendlogs.add(LocoDatabase.toEventLogEntry(log));
                    if (sendlogs.size() >= 1000) {
                        break;
                    }
                }
            } catch (RealmException | RealmFileException | RealmError e) {
                // After a Realm failure the entries read so far are still recorded and sent; for
                // example, 300 rows converted before the error form the batch.
                e.printStackTrace();
            } finally {
                realm.close();
            }
            // Only this batch's IDs, so deleteSentLogs removes exactly the rows sent.
            manager.mSendEventLogsIds = new ArrayList<>();
            for (EventLogEntry entry : sendlogs) {
                manager.mSendEventLogsIds.add(entry.logId);
            }
            // An empty result sends nothing, but the ID list has already been emptied.
            if (sendlogs.size() > 0) {
                manager.mNetworkManager.sendEventLogs(sendlogs, requestKey, bundleId);
            }
        }
        if (manager.mLocoHandler != null) {
            manager.mLocoHandler.removeCallbacks(manager.mEventLogRunnable);
            manager.mLocoHandler.postDelayed(manager.mEventLogRunnable, manager.mSendEventLogsInterval);
        }
    }
}
