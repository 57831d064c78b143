/* Stand-in for Realm Java's RealmResults (see Realm.java): the rows a query found, in its order. */
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmModel> extends AbstractList<E> {
    private final Realm.Store store;
    private final List<E> rows;

    RealmResults(Realm.Store store, List<E> rows) {
        this.store = store;
        this.rows = rows;
    }

    @Override
    public E get(int location) {
        return rows.get(location);
    }

    @Override
    public int size() {
        return rows.size();
    }

    /** Deletes every row found; needs a write transaction. */
    public boolean deleteAllFromRealm() {
        store.requireWriter();
        for (E row : rows) {
            store.delete((RealmObject) row);
        }
        return !rows.isEmpty();
    }
}
