/*
 * Realm transaction that keeps only the newest keepCount device logs, ordering them by timestamp
 * and deleting from the oldest end.
 */
package jp.galsanor.loco;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/** Deletes the oldest device logs so that at most keepCount remain. */
public final class DeviceLogTrimTransaction implements Realm.Transaction {
	public final int keepCount;

	public DeviceLogTrimTransaction(int keepCount) {
		this.keepCount = keepCount;
	}

	@Override
	public final void execute(Realm db) {
		RealmResults results = db.where(DBMDeviceLog.class).sort("timestamp", Sort.ASCENDING).findAll();
		if(results.size() > 0 && results.size() > this.keepCount) {
			// For example, 1500 logs with keepCount 1000 gives 500 deletions, indexes 499 down to
			// 0.
			int deleteCount = results.size() - this.keepCount;

			for(int i = deleteCount - 1; i >= 0; --i) {
				((DBMDeviceLog)results.get(i)).deleteFromRealm();
			}
		}

	}
}
