/*
 * Reads every stored battery log from Realm, oldest first by detectedAt, and sends at most the
 * first 1000 through the manager's network manager with the given request key and bundle id. It
 * then queues the manager's battery-log runnable again. The ids of the batch are left in
 * manager.mSendBatteryLogsIds. LocoResponseHandler.deleteSentLogs reads that list for the battery
 * case, so each run replaces the ids of any earlier batch.
 */
package jp.galsanor.loco;

import io.realm.Realm;
import io.realm.Sort;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BatteryLogSendTask implements Runnable {

    public final BCLManager manager;
    public final String requestKey;
    public final String bundleId;

    public BatteryLogSendTask(BCLManager manager, String requestKey, String bundleId) {
        this.manager = manager;
        this.requestKey = requestKey;
        this.bundleId = bundleId;
    }

    @Override
    public final void run() {
        if (ConnectivityChecker.isConnected(manager.mAppContext)) {
            /* Log送信 */
            LocoDatabase dbManager = manager.mDbManager;
            List<BeaconBatteryRecord> beaconBatteryRecords = new ArrayList<>();
            Realm realm = Realm.getInstance(dbManager.realmConfiguration);
            try {
                for (Iterator<DBMBatteryLog> iterator = realm.where(DBMBatteryLog.class)
                        .sort("detectedAt", Sort.ASCENDING).findAll().iterator(); iterator.hasNext(); ) {
                    beaconBatteryRecords.add(LocoDatabase.toBatteryLogEntry(iterator.next()));
                }
            } catch (RealmException | RealmFileException | RealmError e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                e.printStackTrace();
            } finally {
                realm.close();
            }

            int logsNum = beaconBatteryRecords.size();

            // A new list is assigned before the batch is built, so ids of a batch that was never
            // deleted are dropped here. Those rows stay in Realm and are read again on this run.
            manager.mSendBatteryLogsIds = new ArrayList<>();
            List<BeaconBatteryRecord> sendlogs = new ArrayList<>();
            for (BeaconBatteryRecord beaconBatteryRecord : beaconBatteryRecords) {
                sendlogs.add(beaconBatteryRecord);
                manager.mSendBatteryLogsIds.add(beaconBatteryRecord.logId);
                /* 1度に送信できるログ数は1000件まで */
                if (sendlogs.size() >= 1000) {
                    break;
                }
            }
            // An empty table, or a read that failed before any record, sends nothing, but the task
            // is still rescheduled.
            if (sendlogs.size() > 0) {
                manager.mNetworkManager.sendBatteryLogs(sendlogs
                        , requestKey, bundleId);
            }
        }
        /* 定期的にログ送信実行　*/
        if (manager.mLocoHandler != null) {
            // Rescheduling also runs when offline. Removing pending posts first keeps repeated
            // runs from stacking copies of the runnable.
            manager.mLocoHandler.removeCallbacks(manager.mBatteryLogRunnable);
            manager.mLocoHandler.postDelayed(manager.mBatteryLogRunnable, manager.mSendBatteryLogsInterval);
        }
    }
}
