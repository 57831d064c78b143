/*
 * Drains region logs in batches. While online, each run reads up to 1000 rows by ascending
 * createdAt, converts them to upload entries, saves their IDs on the manager and queues one
 * asynchronous post through the manager's network layer. The run always ends by rescheduling the
 * manager's region log runnable, so offline runs just wait for the next turn.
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
 * Periodic region log upload, like BatteryLogSendTask: reads logs oldest first by createdAt, sends at
 * most 1000 and reschedules itself.
 */
public final class RegionLogTask implements Runnable {

    public final BCLManager manager;
    public final String requestKey;
    public final String bundleId;

    public RegionLogTask(BCLManager manager, String requestKey, String bundleId) {
        this.manager = manager;
        this.requestKey = requestKey;
        this.bundleId = bundleId;
    }

    @Override
    public final void run() {
        if (ConnectivityChecker.isConnected(manager.mAppContext)) {
            List<RegionLogEntry> sendlogs = new ArrayList<>();
            // The instance is closed in the finally block, after every row has been copied out.
            Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
            try {
                for (DBMRegionLog log : realm.where(DBMRegionLog.class).sort("createdAt", Sort.ASCENDING).findAll()) {
                    sendlogs.add(LocoDatabase.toRegionLogEntry(log));
                    if (sendlogs.size() >= 1000) {
                        break;
                    }
                }
            } catch (RealmException | RealmFileException | RealmError e) {
                e.printStackTrace();
            } finally {
                realm.close();
            }
            // Only this batch's IDs, so deleteSentLogs removes exactly the rows sent.
            manager.mSendRegionLogsIds = new ArrayList<>();
            for (RegionLogEntry entry : sendlogs) {
                manager.mSendRegionLogsIds.add(entry.logId);
            }
            if (sendlogs.size() > 0) {
                manager.mNetworkManager.sendRegionLogs(sendlogs, requestKey, bundleId);
            }
        }
        if (manager.mLocoHandler != null) {
            // Removing the pending post first keeps at most one copy queued. The delay is in
            // milliseconds, as Handler.postDelayed takes it, and with no handler no further run is
            // scheduled.
            manager.mLocoHandler.removeCallbacks(manager.mRegionLogRunnable);
            manager.mLocoHandler.postDelayed(manager.mRegionLogRunnable, manager.mSendRegionLogsInterval);
        }
    }
}
