/*
 * Realm transaction that caps the stored region logs at keepCount, sorting by createdAt and
 * deleting the earliest entries.
 */
package jp.galsanor.loco;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/** Deletes the oldest region logs so that at most keepCount remain. */
public final class RegionLogTrimTransaction implements Realm.Transaction {
    public final int keepCount;

    public RegionLogTrimTransaction(int keepCount) {
        this.keepCount = keepCount;
    }

    @Override
    public final void execute(Realm db) {
        RealmResults results = db.where(DBMRegionLog.class).sort("createdAt", Sort.ASCENDING).findAll();
        // Both checks must hold, so an empty table or one at or below keepCount is left untouched.
        if(results.size() > 0 && results.size() > this.keepCount) {
            int deleteCount = results.size() - this.keepCount;

            // Counting down from deleteCount - 1 removes only the oldest rows; 1003 logs with
            // keepCount 1000 deletes indexes 2, 1 and 0.
            for(int i = deleteCount - 1; i >= 0; --i) {
                ((DBMRegionLog)results.get(i)).deleteFromRealm();
            }
        }

    }
}
