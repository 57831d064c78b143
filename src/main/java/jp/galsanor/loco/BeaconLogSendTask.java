/*
 * Reads every stored beacon RSSI log from Realm, oldest first by createdAt, and builds a batch of
 * at most 1000 entries. When uniqueLogs is set, it thins the batch to the newest entry per beacon
 * in each time window. It sends the batch through the manager's network manager, records the ids
 * it went through in manager.mSendBeaconLogsIds for LocoResponseHandler.deleteSentLogs, and then
 * queues the manager's beacon-log runnable again. Windows are mSendBeaconLogsInterval / 1000 wide
 * and start at the oldest record.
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

public final class BeaconLogSendTask implements Runnable {

    public final BCLManager manager;
    public final String requestKey;
    public final String bundleId;

    public BeaconLogSendTask(BCLManager manager, String requestKey, String bundleId) {
        this.manager = manager;
        this.requestKey = requestKey;
        this.bundleId = bundleId;
    }

    @Override
    public final void run() {
        if (ConnectivityChecker.isConnected(manager.mAppContext)) {
            /* Log送信 */
            if (manager.mDbManager != null) {
                LocoDatabase dbManager = manager.mDbManager;
                List<BeaconRssiRecord> beaconRssiRecordList = new ArrayList<>();
                Realm realm = Realm.getInstance(dbManager.realmConfiguration);
                try {
                    for (Iterator<DBMBeaconLog> iterator = realm.where(DBMBeaconLog.class)
                            .sort("createdAt", Sort.ASCENDING).findAll().iterator(); iterator.hasNext(); ) {
                        beaconRssiRecordList.add(LocoDatabase.toBeaconLogEntry(iterator.next()));
                    }
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    e.printStackTrace();
                } finally {
                    realm.close();
                }
                beaconRssiRecordList.size();
                if (beaconRssiRecordList.size() > 0) {
                    // The first window starts at the oldest record. For example, an interval of
                    // 60000 with an oldest log at 100 gives [100, 160).
                    long fromTime = beaconRssiRecordList.get(0).createdAt;
                    long toTime = beaconRssiRecordList.get(0).createdAt + manager.mSendBeaconLogsInterval / 1000;
                    /* ビーコン端末ごとに期間内の重複ログを除外 */
                    boolean isUniqueLogs = false;
                    // uniqueLogs is nullable; null is treated as false, so every record is kept.
                    if (manager.mBclLocoParams.uniqueLogs != null) {
                        isUniqueLogs = manager.mBclLocoParams.uniqueLogs;
                    }

                    List<BeaconRssiRecord> beaconRssiRecordDeletedDoublicatesList = new ArrayList<>();
                    manager.mSendBeaconLogsIds = new ArrayList<>();
                    for (BeaconRssiRecord beaconRssiStoreRecord : beaconRssiRecordList) {
                        // Ids are recorded before deduplication. A record that a later one of the
                        // same beacon replaces is still listed, so it is deleted with the batch
                        // once the batch is sent.
                        manager.mSendBeaconLogsIds.add(beaconRssiStoreRecord.logId);
                        // The > 0 check in the loop below keeps an interval under 1000 from
                        // looping forever, because toTime would never grow.
                        if (isUniqueLogs) {
                            // A record at or past toTime moves the window forward by whole intervals
                            // until it contains the record, e.g. a log at 170 turns [100, 160) into [160, 220).
                            while (beaconRssiStoreRecord.createdAt >= toTime && manager.mSendBeaconLogsInterval / 1000 > 0) {
                                long nextToTime = manager.mSendBeaconLogsInterval / 1000 + toTime;
                                fromTime = toTime;
                                toTime = nextToTime;
                            }

                            // Scanning from the end finds the latest earlier entry of the same
                            // beacon inside the current window and drops it. For example, beacon A
                            // at 100 and 130 in [100, 160) keeps only 130. A later A at 170 moves
                            // the window to [160, 220), so the entry at 130 is kept. Equal
                            // createdAt values are both kept because the test is strict.
                            for (int i = beaconRssiRecordDeletedDoublicatesList.size() - 1; i >= 0; i--) {
                                if (beaconRssiRecordDeletedDoublicatesList.get(i).beaconId.equals(beaconRssiStoreRecord.beaconId) &&
                                        fromTime <= beaconRssiRecordDeletedDoublicatesList.get(i).createdAt &&
                                        beaconRssiRecordDeletedDoublicatesList.get(i).createdAt < beaconRssiStoreRecord.createdAt) {
                                    beaconRssiRecordDeletedDoublicatesList.remove(i);
                                    break;
                                }
                            }
                        }
                        beaconRssiRecordDeletedDoublicatesList.add(beaconRssiStoreRecord);
                        /* 1度に送信できるログ数は1000件まで */
                        if (beaconRssiRecordDeletedDoublicatesList.size() >= 1000) {
                            break;
                        }
                    }
                    if (beaconRssiRecordDeletedDoublicatesList.size() > 0) {
                        manager.mNetworkManager.sendBeaconLogs(
                                beaconRssiRecordDeletedDoublicatesList
                                , requestKey, bundleId);
                    }
                }
            }
        }
        /* 定期的にログ送信実行　*/
        if (manager.mLocoHandler != null) {
            // Rescheduling also happens when offline or when nothing was sent. Removing pending
            // posts first keeps runs from stacking.
            manager.mLocoHandler.removeCallbacks(manager.mBeaconLogRunnable);
            manager.mLocoHandler.postDelayed(manager.mBeaconLogRunnable, manager.mSendBeaconLogsInterval);
        }
    }
}
