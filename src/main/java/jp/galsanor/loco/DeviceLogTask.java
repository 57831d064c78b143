/*
 * On each run, if the device is online, it copies up to 1000 stored device logs, oldest timestamp
 * first, into upload entries. It records their IDs on the manager and hands the batch to the
 * manager's network layer for an asynchronous post. It then re-posts the manager's device log
 * runnable on the manager's handler, whether or not anything was sent.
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
 * Periodic device log upload, like BatteryLogSendTask: reads logs oldest first by timestamp, sends at
 * most 1000 and reschedules itself.
 */
public final class DeviceLogTask implements Runnable {

    public final BCLManager manager;
    public final String requestKey;
    public final String bundleId;

    public DeviceLogTask(BCLManager manager, String requestKey, String bundleId) {
        this.manager = manager;
        this.requestKey = requestKey;
        this.bundleId = bundleId;
    }

    @Override
    public final void run() {
        if (ConnectivityChecker.isConnected(manager.mAppContext)) {
            List<DeviceLogEntry> sendlogs = new ArrayList<>();
            Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
            try {
                for (DBMDeviceLog log : realm.where(DBMDeviceLog.class).sort("timestamp", Sort.ASCENDING).findAll()) {
                    // Each row is copied into a plain entry here because Realm objects cannot be
                    // read once the Realm below is closed.
                    sendlogs.add(LocoDatabase.toDeviceLogEntry(log));
                    // The check follows the add, so 1500 stored rows give a batch of the 1000
                    // oldest.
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
            manager.mSendDeviceLogsIds = new ArrayList<>();
            for (DeviceLogEntry entry : sendlogs) {
                manager.mSendDeviceLogsIds.add(entry.logId);
            }
            if (sendlogs.size() > 0) {
                // A null requestKey makes the upload use the network layer's httpKey.
                manager.mNetworkManager.sendDeviceLogs(sendlogs, requestKey, bundleId);
            }
        }
        if (manager.mLocoHandler != null) {
            manager.mLocoHandler.removeCallbacks(manager.mDeviceLogRunnable);
            manager.mLocoHandler.postDelayed(manager.mDeviceLogRunnable, manager.mSendDeviceLogsInterval);
        }
    }
}
