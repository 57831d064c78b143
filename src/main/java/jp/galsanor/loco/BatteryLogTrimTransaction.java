/*
 * Realm transaction that trims the stored battery logs to a fixed count, sorting by detectedAt so
 * the earliest detections are removed first.
 */
package jp.galsanor.loco;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/** Deletes the oldest battery logs so that at most keepCount remain. */
public final class BatteryLogTrimTransaction implements Realm.Transaction {
    public final int keepCount;

    public BatteryLogTrimTransaction(int keepCount) {
        this.keepCount = keepCount;
    }

    @Override
    public final void execute(Realm realm) {
        final RealmResults<DBMBatteryLog> result = realm.where(DBMBatteryLog.class).sort("detectedAt", Sort.ASCENDING).findAll();
        if (result.size() <= 0) {
            return;
        }
        if (result.size() <= this.keepCount ) {
            return;
        }

        // For example, 105 rows with keepCount 100 gives deleteCount 5, so indexes 4 down to 0,
        // the five earliest, are deleted.
        int deleteCount = result.size() - this.keepCount;
        // Walking from the highest index down keeps the lower indexes still to be visited in place
        // if the live results shrink as rows are deleted.
        for (int i = deleteCount - 1; i >= 0; i--) {
            final DBMBatteryLog log = result.get(i);
            log.deleteFromRealm();
        }
    }
}
