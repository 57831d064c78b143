/*
 * Stores and reads the SDK's beacon, region, cluster, log and settings data in a Realm database.
 * The constructor first carries a device ID over from older loco.realm and locoV2.realm files into
 * the current store, then deletes the old files. Save methods turn plain BCL objects and records
 * into DBM Realm models through the static converters and upsert them. Load and find methods query
 * the store and convert managed rows back into plain objects before the Realm closes. Each method
 * opens its own Realm from realmConfiguration and closes it before returning; most report failure
 * as a returned BCLError, with null meaning success.
 */
package jp.galsanor.loco;

import android.content.Context;
import android.util.Log;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps no open Realm between calls; each method calls Realm.getInstance on the calling thread, so
 * results never hold managed objects that outlive the method.
 */
public final class LocoDatabase {

    /**
     * Configuration of the current store; every database method opens its Realm with it, including
     * the loadLocoParams and saveLocoParams calls made during construction.
     */
    public final RealmConfiguration realmConfiguration;

    /**
     * Set by the constructor only when loco.realm exists and its migration left a non-null
     * deviceId; otherwise it stays null.
     */
    public String v1DeviceId;
    /**
     * Set by the constructor only when locoV2.realm exists and its migration left a non-null
     * deviceId; it wins over v1DeviceId when both are present.
     */
    public String v2DeviceId;

    public LocoDatabase(RealmConfiguration config, Context context) {
        // Must be assigned before the migration steps, because loadLocoParams and saveLocoParams
        // below open the store through this field.
        this.realmConfiguration = config; // v3 用の設定
        /* 移行作業 */
        // v1
        String path = context.getFilesDir() + "/loco.realm"; // v1
        // On a fresh install neither old file exists, so both migration blocks are skipped and the
        // v3 store is left untouched.
        File file = new File(path);
        if (file.exists()) { // migration 用
            // Restricting the configuration to the v1 module keeps Realm from checking the old
            // file against the current model classes.
            RealmConfiguration v1Config = new RealmConfiguration.Builder()
                    .name("loco.realm")
                    .modules(new DBMLocoModuleV1())
                    .schemaVersion(10)
                    .build();
            // The migration object is kept in a local variable so its deviceId can be read after
            // migrateRealm returns.
            LocoMigrationEarly migrationEarly = new LocoMigrationEarly();
            // A failed migration is only logged, so construction continues and the v2 file is
            // still tried; the null check below then decides whether anything is carried over.
            try {
                Realm.migrateRealm(v1Config, migrationEarly);
            } catch (Exception e) {
                Log.w("Loco", "Error:" + ErrorCode.BCLERROR_MIGRATIONFAILED.describe() + "(v1) : " + e.getMessage());
            }
            if (migrationEarly.deviceId != null) {
                v1DeviceId = migrationEarly.deviceId;
            }
        }
        // v2
        path = context.getFilesDir() + "/locoV2.realm"; // v2
        file = new File(path);
        if (file.exists()) { // migration 用
            RealmConfiguration v2Config = new RealmConfiguration.Builder()
                    .name("locoV2.realm")
                    .modules(new DBMLocoModuleV2())
                    .schemaVersion(10)
                    .build();
            // Same steps as the v1 block, with the v2 module and a separate migration class.
            LocoMigrationLate migrationLate = new LocoMigrationLate();
            try {
                Realm.migrateRealm(v2Config, migrationLate);
            } catch (Exception e) {
                Log.w("Loco", "Error:" + ErrorCode.BCLERROR_MIGRATIONFAILED.describe() + "(v2) : " + e.getMessage());
            }
            if (migrationLate.deviceId  != null) {
                v2DeviceId = migrationLate.deviceId;
            }
        }
        // v1 が存在し、v2 は存在しない場合、v1 の deviceId を v3 に移行、loco.realm ファイルを削除
        if (v1DeviceId != null && v2DeviceId == null) {
            // Starts from the stored params, or defaults when the v3 store has no row, so only
            // deviceId and lastUpdate change.
            LocoParams locoParams = this.loadLocoParams();
            locoParams.deviceId = v1DeviceId;
            locoParams.lastUpdate = "";
            // Passing false makes saveLocoParams open and commit its own transaction.
            BCLError error = this.saveLocoParams(locoParams, false);
            // The old files are deleted only after a successful save, so a failed save leaves
            // loco.realm in place and the next construction tries again.
            if (error == null) {
                // The name filter matches any file containing "loco", so locoV2 files are removed
                // here as well; only names containing "locoV3" are spared.
                deleteDatabaseFiles("loco", context);
            } else {
                Log.w("Loco", "Warning:" + ErrorCode.BCLERROR_SETLOCOPARAMFAILED.describe() + " Cannot migrate deviceId from v1 database : " + error.getDetail());
            }
        }
        // v2 が存在する場合、v2 の deviceId を v3 に移行、locoV2.realm ファイルを削除
        if (v2DeviceId != null) {
            LocoParams locoParams = this.loadLocoParams();
            locoParams.deviceId = v2DeviceId;
            locoParams.lastUpdate = "";
            BCLError error = this.saveLocoParams(locoParams, false);
            if (error == null) {
                deleteDatabaseFiles("locoV2", context);
            } else {
                Log.w("Loco", "Warning:" + ErrorCode.BCLERROR_SETLOCOPARAMFAILED.describe() + " Cannot migrate deviceId from v2 database : " + error.getDetail());
            }
        }
    }

    /**
     * Upserts each region with its entry and exit actions converted by toDbmActions. With syncMode
     * false each region is committed in its own transaction, so a failure on the third of five
     * regions leaves the first two saved. With syncMode true no transaction is begun here, so the
     * caller must already hold one on this thread's Realm for the same configuration. A null
     * syncMode throws NullPointerException when unboxed. Returns null on success, or a
     * BCLERROR_SETREGIONFAILED error carrying the exception.
     */
    public BCLError saveRegions(final ArrayList<BCLRegion> regions, final Boolean syncMode) {
        // Built up front and returned only from the catch block; the success path returns null.
        BCLError error = new BCLError(ErrorCode.BCLERROR_SETREGIONFAILED);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            // regions テーブルに regions 情報を保存
            for (BCLRegion region: regions) {
                DBMRegion dbmRegion = new DBMRegion(region.getRegionId(), region.getName(), region.getType(), region.getUuid(), region.getMajor(), region.getMinor(), region.getLatitude(), region.getLongitude(), region.getRadius(), toDbmActions(region.getInAction()), toDbmActions(region.getOutAction()));
                if (syncMode) {
                    // copyToRealmOrUpdate replaces the row with the same primary key or inserts a
                    // new one, copying the nested action and param objects with it.
                    realm.copyToRealmOrUpdate(dbmRegion);
                } else {
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(dbmRegion);
                    realm.commitTransaction();
                }
            }
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            // Only the transaction open for the failing region is rolled back; regions committed
            // earlier stay.
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            return error;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }


    /**
     * Sets the stored action's timestamp to the current time in whole seconds. Failures are only
     * printed, and nothing is returned to the caller.
     */
    public void updateActionTimestamp(final String actionId) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            // When no action has this ID, findFirst returns null and the setter call below throws
            // NullPointerException, which is caught and rolls back the transaction.
            DBMAction action = realm.where(DBMAction.class).equalTo("actionId", actionId).findFirst();
            realm.beginTransaction();
            // Integer division drops the milliseconds, e.g. 1700000000999 ms becomes 1700000000 s.
            action.setActionTimeStamp(System.currentTimeMillis() / 1000L);
            realm.copyToRealmOrUpdate(action);
            realm.commitTransaction();
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException | NullPointerException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            return;
        } finally {
            realm.close();
        }
    }

    /**
     * Queues EventLogTrimTransaction, passing rowsToSave unchanged, on Realm's background executor
     * and returns at once. A null return therefore means the job was queued, not that trimming
     * finished, and errors inside the job are not reported here. Realm's async transactions need a
     * Looper thread.
     */
    public BCLError deleteOldEventLogs(final int rowsToSave) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        // Try-with-resources closes this instance right after queueing; the async job opens its
        // own Realm.
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            realm.executeTransactionAsync(new EventLogTrimTransaction(rowsToSave));
        } catch (RealmException | RealmFileException | RealmError e) {
            error.setDetail(e);
            return error;
        }
        return null;
    }

    /**
     * Same queue-and-return pattern as deleteOldEventLogs, with RegionLogTrimTransaction.
     */
    public BCLError deleteOldRegionLogs(final int rowsToSave) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            realm.executeTransactionAsync(new RegionLogTrimTransaction(rowsToSave));
        } catch (RealmException | RealmFileException | RealmError e) {
            error.setDetail(e);
            return error;
        }
        return null;
    }

    /**
     * Deletes every entry in the app files directory whose name contains databaseName, so "locoV2"
     * matches "locoV2.realm" and "locoV2.realm.lock" but not "loco.realm". Directories, for
     * example Realm's .management directory beside a .realm file, lose one level of children
     * before the directory itself is deleted. File.delete returns false on failure and that result
     * is ignored, so a directory that still holds nested entries stays; only SecurityException is
     * logged.
     */
    public void deleteDatabaseFiles(String databaseName, Context context) {
        // Substring match, not a prefix match: "loco" also matches "locoV2.realm".
        FilenameFilter filter = (dir, name) -> name.contains(databaseName);
        // listFiles returns null when the directory cannot be read, which the check below turns
        // into doing nothing.
        File[] files = context.getFilesDir().listFiles(filter);
        if (files != null && files.length > 0) {
            for (File file: files) {
                // The locoV3 exclusion applies only to the "loco" pattern, since no other name
                // passed here is a substring of "locoV3".
                if (databaseName.equals("loco")) {
                    // loco の場合、locoV3 のファイルは削除しない。
                    if (file.getName().contains("locoV3")) {
                        continue;
                    }
                }
                // ディレクトリの場合、一階層分の中身を先に削除する
                if (file.isDirectory()) {
                    File[] subfiles = file.listFiles();
                    if (subfiles != null) {
                        for (File subfile: subfiles) {
                            try {
                                subfile.delete();
                            } catch (SecurityException e) {
                                Log.w("Loco", "Warning:" + ErrorCode.BCLERROR_DELETEDBFILEFAILED.describe() + " : " + e.getMessage());
                            }
                        }
                    }
                }
                try {
                    file.delete();
                } catch (SecurityException e) {
                    Log.w("Loco", "Warning:" + ErrorCode.BCLERROR_DELETEDBFILEFAILED.describe() + " : " + e.getMessage());
                }
            }
        }
    }

    /**
     * Upserts each RSSI record in its own transaction, so a failure stops the loop and keeps the
     * records already committed. Returns null on success or a BCLERROR_DATABASE error.
     */
    public BCLError saveBeaconLogs(final ArrayList<BeaconRssiRecord> beaconLogs) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            for (BeaconRssiRecord logEntry: beaconLogs) {
                DBMBeaconLog dbmBeaconLog = new DBMBeaconLog(logEntry.logId, logEntry.beaconId, logEntry.rssi, logEntry.createdAt);
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(dbmBeaconLog);
                realm.commitTransaction();
            }
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            return error;
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Copies LocoParams into a DBMLocoParams and upserts it. The arguments are passed in the same
     * order toLocoParams reads them back, so a new field must be added to both. syncMode works as
     * in saveRegions: true writes without opening a transaction here.
     */
    public BCLError saveLocoParams(final LocoParams locoParams, final Boolean syncMode) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_SETLOCOPARAMFAILED);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMLocoParams dbmLocoParams = new DBMLocoParams(locoParams.deviceId, locoParams.lastUpdate, locoParams.sendingLog, locoParams.beaconLogInterval, locoParams.eventLogInterval, locoParams.regionLogInterval, locoParams.beaconLogBufferSize, locoParams.eventLogBufferSize, locoParams.regionLogBufferSize, locoParams.uniqueLogs);
            if (syncMode) {
                realm.copyToRealmOrUpdate(dbmLocoParams);
            } else {
                realm.beginTransaction();
                realm.copyToRealmOrUpdate(dbmLocoParams);
                realm.commitTransaction();
            }
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            return error;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    /**
     * Converts every stored region while the Realm is still open, because managed rows cannot be
     * read after close. On a caught error it returns the regions converted so far, which may be an
     * empty or partial list.
     */
    public ArrayList<BCLRegion> loadRegions() {
        ArrayList<BCLRegion> regions = new ArrayList<>();
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            RealmResults<DBMRegion> dbmRegions = realm.where(DBMRegion.class).findAll();
            for (DBMRegion region: dbmRegions) {
                regions.add(LocoDatabase.toRegion(region));
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return regions;
        } finally {
            realm.close();
        }
        return regions;
    }

    public BCLError deleteOldDeviceLogs(final int rowsToSave) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            realm.executeTransactionAsync(new DeviceLogTrimTransaction(rowsToSave));
        } catch (RealmException | RealmFileException | RealmError e) {
            error.setDetail(e);
            return error;
        }
        return null;
    }

    /**
     * Matches the UUID ignoring case; when several regions share it, whichever row findFirst
     * yields is returned. Returns null when nothing matches or the query fails.
     */
    public BCLRegion findRegionByUuid(final String uuid) {
        BCLRegion region = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMRegion dbmRegion = realm.where(DBMRegion.class).equalTo("uuid", uuid, Case.INSENSITIVE).findFirst();
            if (dbmRegion != null) {
                region = LocoDatabase.toRegion(dbmRegion);
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return region;
    }

    /**
     * Writes the battery level and a seconds-based timestamp onto the stored beacon, which
     * getBeaconBatteryTimestamp reads back. An unknown beaconId gives a null row, and the
     * resulting NullPointerException is caught and returned as a BCLERROR_DATABASE error.
     */
    public BCLError updateBeaconBattery(final int batteryLevel, String beaconId) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMBeacon beacon = realm.where(DBMBeacon.class).equalTo("beaconId", beaconId).findFirst();
            realm.beginTransaction();
            beacon.setBatteryLevel(batteryLevel);
            beacon.setBatteryTimestamp(System.currentTimeMillis() / 1000L);
            realm.copyToRealmOrUpdate(beacon);
            realm.commitTransaction();
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException | NullPointerException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            return error;
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Same queue-and-return pattern as deleteOldEventLogs, with BatteryLogTrimTransaction.
     */
    public BCLError deleteOldBatteryLogs(final int rowsToSave) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            realm.executeTransactionAsync(new BatteryLogTrimTransaction(rowsToSave));
        } catch (RealmException | RealmFileException | RealmError e) {
            error.setDetail(e);
            return error;
        }
        return null;
    }

    /**
     * Upserts each cluster together with its beacons, which toDbmBeacons converts along with their
     * actions and params. With syncMode false each cluster gets its own transaction, so earlier
     * clusters stay saved when a later one fails. Returns null on success or a
     * BCLERROR_SETCLUSTERFAILED error.
     */
    public BCLError saveClusters(final ArrayList<BCLCluster> clusters, final Boolean syncMode) {
        BCLError error = new BCLError(ErrorCode.BCLERROR_SETCLUSTERFAILED);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            for (BCLCluster cluster: clusters) {
                DBMCluster dbmCluster = new DBMCluster(cluster.getClusterId(), cluster.getParentId(), cluster.getName(), cluster.getType(), toDbmBeacons(cluster.getBeacons()), cluster.getImage(), cluster.getCmPerPixel(), cluster.getAttCoef());
                if (syncMode) {
                    realm.copyToRealmOrUpdate(dbmCluster);
                } else {
                    realm.beginTransaction();
                    realm.copyToRealmOrUpdate(dbmCluster);
                    realm.commitTransaction();
                }
            }
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            error.getMessage();
            return error;
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        return null;
    }

    /**
     * Returns the first stored params row, converted, or a default LocoParams when the table is
     * empty or the query fails. The constructor relies on this fallback before writing a migrated
     * deviceId.
     */
    public LocoParams loadLocoParams() {
        LocoParams result = new LocoParams();
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMLocoParams dbmLocoParams = realm.where(DBMLocoParams.class).findFirst();
            if (dbmLocoParams != null) {
                result = LocoDatabase.toLocoParams(dbmLocoParams);
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return result;
        } finally {
            realm.close();
        }
        return result;
    }

    /**
     * Empties five tables in a fixed order: clusters, beacons, actions with their params, params,
     * regions. Realm does not cascade deletes, so each referenced table is cleared separately.
     * Each stage opens its own Realm and stops the method at the first failure, returning that
     * stage's error while earlier stages stay cleared. With syncMode false each stage, and each
     * single action, commits on its own; with true the caller's transaction must already be open.
     */
    public BCLError clearAllData(final Boolean syncMode) {
        // テーブル Clusters を完全に空にする
        BCLError clusterError =  new BCLError(ErrorCode.BCLERROR_SETCLUSTERFAILED);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            RealmResults dbmClusters = realm.where(DBMCluster.class).findAll();
            if (syncMode) {
                dbmClusters.deleteAllFromRealm();
            } else {
                realm.beginTransaction();
                dbmClusters.deleteAllFromRealm();
                realm.commitTransaction();
            }
            // Setting the error to null marks the stage as done; on failure the catch keeps it
            // non-null so the check below returns it.
            clusterError = null;
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            clusterError.setDetail(e);
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        if (clusterError != null) {
            clusterError.getMessage();
            return clusterError;
        }

        // テーブル beacons を完全に空にする
        BCLError beaconError =  new BCLError(ErrorCode.BCLERROR_SETBEACONFAILED);
        realm = Realm.getInstance(realmConfiguration);
        try {
            RealmResults dbmBeacons = realm.where(DBMBeacon.class).findAll();
            if (syncMode) {
                dbmBeacons.deleteAllFromRealm();
            } else {
                realm.beginTransaction();
                dbmBeacons.deleteAllFromRealm();
                realm.commitTransaction();
            }
            beaconError = null;
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            beaconError.setDetail(e);
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        if (beaconError != null) {
            return beaconError;
        }

        // テーブル actions を完全に空にする
        BCLError actionsError =  new BCLError(ErrorCode.BCLERROR_SETACTIONFAILED);
        realm = Realm.getInstance(realmConfiguration);
        try {
            // In async mode every action is deleted in its own transaction, so a failure part-way
            // leaves later actions in the table.
            RealmResults<DBMAction> dbmActions = realm.where(DBMAction.class).findAll();
            for (DBMAction action : dbmActions) {
                if (syncMode) {
                    // Params are deleted through the action's list before the action itself, while
                    // the list can still be reached.
                    for (int j = 0; j < action.getParams().size(); j++) {
                        action.getParams().get(j).deleteFromRealm();
                    }
                    action.deleteFromRealm();
                } else {
                    realm.beginTransaction();
                    for (int j = 0; j < action.getParams().size(); j++) {
                        action.getParams().get(j).deleteFromRealm();
                    }
                    action.deleteFromRealm();
                    realm.commitTransaction();
                }
            }
            actionsError = null;
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            actionsError.setDetail(e);
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        if (actionsError != null) {
            return actionsError;
        }

        // テーブル params を完全に空にする
        BCLError paramsError =  new BCLError(ErrorCode.BCLERROR_SETACTIONFAILED);
        realm = Realm.getInstance(realmConfiguration);
        try {
            // Removes every DBMParam row still present, whether or not an action refers to it.
            RealmResults params = realm.where(DBMParam.class).findAll();
            params.size();
            if (syncMode) {
                params.deleteAllFromRealm();
            } else {
                realm.beginTransaction();
                params.deleteAllFromRealm();
                realm.commitTransaction();
            }
            realm.where(DBMParam.class).findAll().size();
            paramsError = null;
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            paramsError.setDetail(e);
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        if (paramsError != null) {
            return paramsError;
        }

        // テーブル regions を完全に空にする
        BCLError regionsError =  new BCLError(ErrorCode.BCLERROR_SETREGIONFAILED);
        realm = Realm.getInstance(realmConfiguration);
        try {
            // Regions go last; their entry and exit actions were already removed by the actions
            // stage.
            RealmResults regions = realm.where(DBMRegion.class).findAll();
            if (syncMode) {
                regions.deleteAllFromRealm();
            } else {
                realm.beginTransaction();
                regions.deleteAllFromRealm();
                realm.commitTransaction();
            }
            regionsError = null;
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm != null && realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            regionsError.setDetail(e);
            e.printStackTrace();
        } finally {
            if (realm != null) {
                realm.close();
            }
        }
        if (regionsError != null) {
            return regionsError;
        }

        return null;
    }

    /**
     * Upserts one battery record in its own transaction; returns null on success or a
     * BCLERROR_DATABASE error.
     */
    public BCLError saveBatteryLog(final BeaconBatteryRecord batteryLog) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMBatteryLog dbmBatteryLog = new DBMBatteryLog(batteryLog.logId, batteryLog.beaconId, batteryLog.batteryLevel, batteryLog.detectedAt);
            realm.beginTransaction();
            realm.copyToRealmOrUpdate(dbmBatteryLog);
            realm.commitTransaction();
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
            return error;
        } finally {
            realm.close();
        }
        return null;
    }

    /**
     * Builds a query that must match every recognised condition. Keys outside the list below are
     * ignored, and so are values that are not String, Integer or Double; a Long 5L adds no
     * condition, while an Integer 5 does. Example: {"uuid": "abc", "major": 1} requires uuid equal
     * to "abc" ignoring case and major equal to 1. An empty map returns an empty list without
     * querying, but a non-empty map whose entries are all ignored returns every beacon. Keys must
     * be Strings, or the cast throws ClassCastException.
     */
    public ArrayList<BCLBeacon> findBeaconsByFilter(final HashMap conditions) {
        ArrayList<BCLBeacon> beacons = new ArrayList<BCLBeacon>();
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            RealmQuery<DBMBeacon> query = realm.where(DBMBeacon.class);
            if (conditions.size() > 0) {
                for (Object object : conditions.keySet()) {
                    // Keys are used directly as Realm field names in the equalTo calls.
                    String key = (String)object;
                    if (key.equals("beaconId")
                            || key.equals("uuid")
                            || key.equals("major")
                            || key.equals("minor")
                            || key.equals("beaconName")
                            || key.equals("localName")
                            || key.equals("model")
                            || key.equals("manufacturer")
                            || key.equals("moduleId")
                            || key.equals("x")
                            || key.equals("y")
                            || key.equals("h")
                            || key.equals("txPower")) {
                        if (conditions.get(key) instanceof String) {
                            if (key.equals("uuid")) {
                                // Only the UUID is compared ignoring case; every other string
                                // field must match exactly.
                                query.equalTo(key, (String)conditions.get(key), Case.INSENSITIVE);
                            } else {
                                query.equalTo(key, (String)conditions.get(key));
                            }
                        } else if (conditions.get(key) instanceof Integer) {
                            query.equalTo(key, (Integer)conditions.get(key));
                        } else if (conditions.get(key) instanceof Double) {
                            query.equalTo(key, (Double)conditions.get(key));
                        } else {
                            continue;
                        }
                    }
                }
                // Runs only for a non-empty map; results are converted while the Realm is still
                // open.
                RealmResults<DBMBeacon> dbmBeacons = query.findAll();
                for (DBMBeacon beacon: dbmBeacons) {
                    beacons.add(LocoDatabase.toBeacon(beacon));
                }
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return beacons;
        } finally {
            realm.close();
        }

        return beacons;
    }

    /**
     * Returns the seconds timestamp stored by updateBeaconBattery, or null when the beacon is
     * missing or the query fails.
     */
    public Long getBeaconBatteryTimestamp(final String beaconId) {
        Long result = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMBeacon beacon = realm.where(DBMBeacon.class).equalTo("beaconId", beaconId).findFirst();
            if (beacon != null) {
                result = beacon.getBatteryTimestamp();
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return result;
    }

    /**
     * A beacon matches on UUID ignoring case plus exact major and minor; returns null when none
     * matches or the query fails.
     */
    public BCLBeacon findBeacon(final String uuid, final int major, final int minor) {
        BCLBeacon result = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMBeacon beacon = realm.where(DBMBeacon.class).equalTo("uuid", uuid, Case.INSENSITIVE).equalTo("major", major).equalTo("minor", minor).findFirst();
            if (beacon != null) {
                result = LocoDatabase.toBeacon(beacon);
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return result;
    }

    /**
     * Keeps only regions whose type equals "Geofence" exactly, with case counted. On a caught
     * error it returns the regions converted so far.
     */
    public ArrayList<BCLRegion> loadGeofenceRegions() {
        ArrayList<BCLRegion> regions = new ArrayList<>();
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            RealmResults<DBMRegion> dbmRegions = realm.where(DBMRegion.class).equalTo("type", "Geofence").findAll();
            for (DBMRegion region: dbmRegions) {
                regions.add(LocoDatabase.toRegion(region));
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return regions;
        } finally {
            realm.close();
        }
        return regions;
    }

    /**
     * Matches on UUID ignoring case and on major only, so any minor is accepted;
     * findRegionByMajorMinor adds the minor check.
     */
    public BCLRegion findRegion(final String uuid, final Integer major) {
        BCLRegion result = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMRegion region = realm.where(DBMRegion.class).equalTo("uuid", uuid, Case.INSENSITIVE).equalTo("major", major).findFirst();
            if (region != null) {
                result = LocoDatabase.toRegion(region);
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return result;
    }

    /**
     * Like findRegion, with an added exact minor match.
     */
    public BCLRegion findRegionByMajorMinor(final String uuid, final Integer major, final Integer minor) {
        BCLRegion result = null;
        Realm realm = Realm.getInstance(realmConfiguration);
        try {
            DBMRegion region = realm.where(DBMRegion.class).equalTo("uuid", uuid, Case.INSENSITIVE).equalTo("major", major).equalTo("minor", minor).findFirst();
            if (region != null) {
                result = LocoDatabase.toRegion(region);
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
            return null;
        } finally {
            realm.close();
        }
        return result;
    }

    /**
     * Same queue-and-return pattern as deleteOldEventLogs, with BeaconLogTrimTransaction.
     */
    public BCLError deleteOldBeaconLogs(final int rowsToSave) {
        BCLError error =  new BCLError(ErrorCode.BCLERROR_DATABASE);
        try (Realm realm = Realm.getInstance(realmConfiguration)) {
            realm.executeTransactionAsync(new BeaconLogTrimTransaction(rowsToSave));
        } catch (RealmException | RealmFileException | RealmError e) {
            error.setDetail(e);
            return error;
        }
        return null;
    }

    /**
     * Copies a managed beacon into a plain BCLBeacon, converting its actions too. The slot after h
     * is always filled with 0 rather than read from the row, and txPower comes after it. This
     * argument order differs from the DBMBeacon constructor in toDbmBeacons, where txPower comes
     * before x, y and h.
     */
    public static BCLBeacon toBeacon(DBMBeacon dbmBeacon) {
        return new BCLBeacon(
            dbmBeacon.getBeaconId(),
            dbmBeacon.getUuid(),
            dbmBeacon.getMajor(),
            dbmBeacon.getMinor(),
            toActions(dbmBeacon.getActions()),
            dbmBeacon.getBeaconName(),
            dbmBeacon.getLocalName(),
            dbmBeacon.getBeaconModel(),
            dbmBeacon.getBeaconManufacturer(),
            dbmBeacon.getModuleId(),
            dbmBeacon.getX(),
            dbmBeacon.getY(),
            dbmBeacon.getH(),
            0,
            dbmBeacon.getTxPower()
        );
    }

    /**
     * Copies each action and its params in list order into plain objects, so they remain readable
     * after the Realm closes; an empty list gives an empty result.
     */
    public static ArrayList<BCLAction> toActions(RealmList<DBMAction> dbmActions) {
        ArrayList<BCLAction> actions = new ArrayList<BCLAction>();
        for (DBMAction dbmAction : dbmActions) {
            ArrayList<BCLParam> params = new ArrayList<BCLParam>();
            for (DBMParam dbmParam : dbmAction.getParams()) {
                params.add(new BCLParam(dbmParam.getKey(), dbmParam.getValue()));
            }
            actions.add(new BCLAction(dbmAction.getActionId(), dbmAction.getActionName(), dbmAction.getUri(), dbmAction.getInterval(), params));
        }
        return actions;
    }

    /**
     * Builds unmanaged RealmLists; the actions and params become stored rows only when a parent
     * object is passed to copyToRealmOrUpdate. DBMAction takes params before interval, the reverse
     * of BCLAction.
     */
    public static RealmList<DBMAction> toDbmActions(ArrayList<BCLAction> actions) {
        RealmList<DBMAction> dbmActions = new RealmList<DBMAction>();
        for (BCLAction action : actions) {
            RealmList<DBMParam> dbmParams = new RealmList<DBMParam>();
            for (BCLParam param : action.getParams()) {
                dbmParams.add(new DBMParam(param.getKey(), param.getValue()));
            }
            dbmActions.add(new DBMAction(action.getActionId(), action.getName(), action.getUri(), dbmParams, action.getInterval()));
        }
        return dbmActions;
    }

    /**
     * BCLRegion takes type before name, while the DBMRegion constructor in saveRegions takes name
     * before type, so the two orders must not be mixed up.
     */
    public static BCLRegion toRegion(DBMRegion dbmRegion) {
        return new BCLRegion(
                dbmRegion.getRegionId(),
                dbmRegion.getType(),
                dbmRegion.getName(),
                dbmRegion.getUuid(),
                dbmRegion.getMajor(),
                dbmRegion.getMinor(),
                dbmRegion.getLatitude(),
                dbmRegion.getLongitude(),
                dbmRegion.getRadius(),
                toActions(dbmRegion.getInAction()),
                toActions(dbmRegion.getOutAction())
        );
    }

    /**
     * Converts each plain beacon and its actions into unmanaged models for saveClusters; they are
     * stored when the enclosing cluster is upserted.
     */
    public static RealmList<DBMBeacon> toDbmBeacons(ArrayList<BCLBeacon> beacons) {
        RealmList<DBMBeacon> dbmBeacons = new RealmList<DBMBeacon>();
        for (BCLBeacon beacon : beacons) {
            dbmBeacons.add(new DBMBeacon(beacon.getBeaconId(),
                    beacon.getUuid(),
                    beacon.getMajor(),
                    beacon.getMinor(),
                    toDbmActions(beacon.getActions()),
                    beacon.getName(),
                    beacon.getLocalName(),
                    beacon.getBeaconModel(),
                    beacon.getBeaconManufacturer(),
                    beacon.getModuleId(),
                    beacon.getTxPower(),
                    beacon.getBeaconX(),
                    beacon.getBeaconY(),
                    beacon.getBeaconH()
            ));
        }
        return dbmBeacons;
    }

    /**
     * Reverses the mapping saveBeaconLogs uses: log ID, beacon ID, RSSI and creation time, in the
     * same order.
     */
    public static BeaconRssiRecord toBeaconLogEntry(DBMBeaconLog dbmBeaconLog) {
        BeaconRssiRecord beaconRssiRecord = new BeaconRssiRecord(
                dbmBeaconLog.getLogId(),
                dbmBeaconLog.getBeaconId(),
                dbmBeaconLog.getRssi(),
                dbmBeaconLog.getCreatedAt()
        );
        return beaconRssiRecord;
    }

    /**
     * Reads fields in the order saveLocoParams writes them; the stored send flag and aggregate
     * fields come back as sendingLog and uniqueLogs.
     */
    public static LocoParams toLocoParams(DBMLocoParams dbmLocoParams) {
        return new LocoParams(
                dbmLocoParams.getDeviceId(),
                dbmLocoParams.getLastUpdate(),
                dbmLocoParams.getLogSendFlg(),
                dbmLocoParams.getBeaconLogInterval(),
                dbmLocoParams.getEventLogInterval(),
                dbmLocoParams.getRegionLogInterval(),
                dbmLocoParams.getBeaconLogBuffer(),
                dbmLocoParams.getEventLogBuffer(),
                dbmLocoParams.getRegionLogBuffer(),
                dbmLocoParams.getAggregate()
        );
    }

    /**
     * Reverses the mapping saveBatteryLog uses: log ID, beacon ID, battery level and detection
     * time.
     */
    public static BeaconBatteryRecord toBatteryLogEntry(DBMBatteryLog dbmBatteryLog) {
        BeaconBatteryRecord logEntry = new BeaconBatteryRecord(
                dbmBatteryLog.getLogId(),
                dbmBatteryLog.getBeaconId(),
                dbmBatteryLog.getBatteryLevel(),
                dbmBatteryLog.getDetectedAt()
        );
        return logEntry;
    }

    /**
     * Copies an event log row field by field into a plain entry that stays usable after the Realm
     * closes.
     */
    public static EventLogEntry toEventLogEntry(DBMEventLog dbmEventLog) {
        EventLogEntry entry = new EventLogEntry(
                dbmEventLog.getLogId(),
                dbmEventLog.getTag(),
                dbmEventLog.getEventKey(),
                dbmEventLog.getEventValue(),
                dbmEventLog.getCreatedAt()
        );
        return entry;
    }

    /**
     * Copies a region log row, including its in/out value, into a plain entry.
     */
    public static RegionLogEntry toRegionLogEntry(DBMRegionLog dbmRegionLog) {
        RegionLogEntry entry = new RegionLogEntry(
                dbmRegionLog.getLogId(),
                dbmRegionLog.getRegionId(),
                dbmRegionLog.getInOut(),
                dbmRegionLog.getCreatedAt()
        );
        return entry;
    }

    /**
     * Copies a device log row, including both enable flags and metadata, into a plain entry.
     */
    public static DeviceLogEntry toDeviceLogEntry(DBMDeviceLog dbmDeviceLog) {
        DeviceLogEntry entry = new DeviceLogEntry(
                dbmDeviceLog.getLogId(),
                dbmDeviceLog.getOsVersion(),
                dbmDeviceLog.getSdkVersion(),
                dbmDeviceLog.getModel(),
                dbmDeviceLog.getLocationEnable(),
                dbmDeviceLog.getBluetoothEnable(),
                dbmDeviceLog.getMetadata(),
                dbmDeviceLog.getTimestamp()
        );
        return entry;
    }

}
