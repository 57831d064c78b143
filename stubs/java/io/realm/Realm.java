/*
 * Stand-in for Realm Java (io.realm:realm-android-library 10.x), whose native library does not load
 * on a plain JVM: an in-memory object store with the members that jp.galsanor.loco calls.
 * One store per file path (Realm.init's files directory and the configuration's name) lives as long
 * as the JVM. Instances are per thread and counted as in Realm; a write transaction holds the store's
 * lock and is rolled back from an undo log. Managed objects are the stored Java objects themselves.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;
import io.realm.exceptions.RealmException;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    static Context applicationContext;
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);
    private static final ExecutorService ASYNC = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "realm-async");
        thread.setDaemon(true);
        return thread;
    });

    private final RealmConfiguration configuration;
    final Store store;
    private int references;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    public static synchronized void init(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        // A different configuration for a path already open on this thread is not compared: the
        // open instance and its own configuration are reused, whereas Realm throws when
        // configurations for one file differ.
        Realm realm = OPEN.get().get(configuration.path);
        if (realm == null) {
            realm = new Realm(configuration, store(configuration));
            OPEN.get().put(configuration.path, realm);
        }
        realm.references++;
        return realm;
    }

    private static synchronized Store store(RealmConfiguration configuration) {
        Store store = STORES.computeIfAbsent(configuration.path, p -> new Store(configuration.schemaVersion));
        // This stub migrates whenever the versions differ, even to a lower version, and never when
        // only the classes changed; Realm refuses a version lower than the file's and also demands
        // a migration when the classes change under the same version.
        if (store.version != configuration.schemaVersion) {
            if (configuration.deleteRealmIfMigrationNeeded) {
                // Only the typed rows are cleared, while the dynamic schema map and any file on
                // disk stay; Realm deletes the whole file instead.
                store.tables.clear();
            } else if (configuration.migration != null) {
                configuration.migration.migrate(new DynamicRealm(store), store.version, configuration.schemaVersion);
            } else {
                throw new IllegalStateException("Migration is required: " + configuration.path);
            }
            store.version = configuration.schemaVersion;
        }
        return store;
    }

    /** Runs the migration on the file's schema; the file must exist. */
    public static void migrateRealm(RealmConfiguration configuration, RealmMigration migration)
            throws FileNotFoundException {
        // The check looks at the disk, yet this stub never writes a file for a store, so the
        // migration runs only where something else created a file at that path.
        if (!new File(configuration.path).exists()) {
            throw new FileNotFoundException("Cannot migrate a Realm file that doesn't exist: " + configuration.path);
        }
        Store store;
        synchronized (Realm.class) {
            store = STORES.computeIfAbsent(configuration.path, p -> new Store(0));
        }
        migration.migrate(new DynamicRealm(store), store.version, configuration.schemaVersion);
        store.version = configuration.schemaVersion;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        if (!configuration.classes.isEmpty() && !configuration.classes.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return new RealmQuery<>(store, clazz);
    }

    public void beginTransaction() {
        if (isInTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction");
        }
        store.lock.lock();
        store.writer = Thread.currentThread();
        store.undo = new ArrayList<>();
    }

    public void commitTransaction() {
        store.requireWriter();
        endTransaction();
    }

    public void cancelTransaction() {
        store.requireWriter();
        for (int i = store.undo.size() - 1; i >= 0; i--) {
            store.undo.get(i).run();
        }
        endTransaction();
    }

    private void endTransaction() {
        store.writer = null;
        store.undo = null;
        store.lock.unlock();
    }

    public boolean isInTransaction() {
        return store.writer == Thread.currentThread();
    }

    /** Copies an unmanaged object, and the objects it links to, into the Realm. */
    public <E extends RealmModel> E copyToRealm(E object) {
        store.requireWriter();
        return store.copy(object, false, new IdentityHashMap<>());
    }

    /** As copyToRealm, but a row with the same primary key is updated instead of refused. */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        store.requireWriter();
        if (Store.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException(object.getClass().getSimpleName() + " has no primary key defined");
        }
        return store.copy(object, true, new IdentityHashMap<>());
    }

    /** Runs the transaction on a background thread with its own instance. */
    public void executeTransactionAsync(final Transaction transaction) {
        // This stub returns nothing where Realm returns a RealmAsyncTask. Every call runs on one
        // shared daemon thread in the order submitted, and a failure is only printed, with no
        // callback.
        ASYNC.execute(() -> {
            Realm realm = getInstance(configuration);
            try {
                realm.beginTransaction();
                transaction.execute(realm);
                realm.commitTransaction();
            } catch (RuntimeException e) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                e.printStackTrace();
            } finally {
                realm.close();
            }
        });
    }

    @Override
    public void close() {
        if (references > 0 && --references == 0) {
            OPEN.get().remove(configuration.path);
            if (isInTransaction()) {
                cancelTransaction();
            }
        }
    }

    /** The data of one Realm file. */
    static final class Store {
        private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

        final ReentrantLock lock = new ReentrantLock();
        final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
        final Map<String, RealmObjectSchema> schema = new HashMap<>();
        long version;
        volatile Thread writer;
        List<Runnable> undo;

        Store(long version) {
            this.version = version;
        }

        void requireWriter() {
            if (writer != Thread.currentThread()) {
                throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
            }
        }

        List<RealmObject> table(Class<?> type) {
            return tables.computeIfAbsent(type, t -> new ArrayList<>());
        }

        /** The rows of type that all conditions accept, read under the lock. */
        <E> List<E> rows(Class<E> type, List<java.util.function.Predicate<Object>> conditions) {
            // Reads take the same lock as a write transaction, so in this stub a query on another
            // thread waits until that transaction ends; Realm's readers do not wait for a writer.
            lock.lock();
            try {
                List<E> rows = new ArrayList<>();
                for (RealmObject row : table(type)) {
                    if (conditions.stream().allMatch(c -> c.test(row))) {
                        rows.add(type.cast(row));
                    }
                }
                return rows;
            } finally {
                lock.unlock();
            }
        }

        @SuppressWarnings("unchecked")
        <E extends RealmModel> E copy(E source, boolean update, Map<Object, Object> copied) {
            if (source instanceof RealmObject && ((RealmObject) source).store == this) {
                return source;
            }
            if (copied.containsKey(source)) {
                return (E) copied.get(source);
            }
            Class<?> type = source.getClass();
            for (Field field : fields(type)) {
                if (field.isAnnotationPresent(Required.class) && get(field, source) == null) {
                    throw new IllegalArgumentException("Trying to set non-nullable field '" + field.getName() + "' to null.");
                }
            }
            List<RealmObject> table = table(type);
            Field key = primaryKey(type);
            RealmObject target = null;
            if (key != null) {
                Object value = get(key, source);
                for (RealmObject row : table) {
                    if (Objects.equals(get(key, row), value)) {
                        target = row;
                    }
                }
                if (target != null && !update) {
                    throw new RealmException("Primary key value already exists: " + value);
                }
            }
            if (target == null) {
                target = newRow(type);
                insert(table, target);
            } else {
                remember(target);
            }
            copied.put(source, target);
            for (Field field : fields(type)) {
                Object value = get(field, source);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object element : (RealmList<?>) value) {
                        list.add(copy((RealmModel) element, update, copied));
                    }
                    value = list;
                } else if (value instanceof RealmModel) {
                    value = copy((RealmModel) value, update, copied);
                }
                set(field, target, value);
            }
            // The returned row is the plain Java object now held in the table. Setting its fields
            // outside a transaction passes unchecked and leaves no undo entry, whereas Realm
            // throws there.
            return (E) target;
        }

        void delete(RealmObject row) {
            requireWriter();
            List<RealmObject> table = table(row.getClass());
            for (int i = 0; i < table.size(); i++) {
                if (table.get(i) == row) {
                    final int index = i;
                    table.remove(index);
                    row.store = null;
                    undo.add(() -> {
                        table.add(index, row);
                        row.store = this;
                    });
                    return;
                }
            }
        }

        private void insert(List<RealmObject> table, RealmObject row) {
            table.add(row);
            row.store = this;
            undo.add(() -> {
                table.removeIf(r -> r == row);
                row.store = null;
            });
        }

        /** Keeps the row's values so that a cancelled transaction puts them back. */
        private void remember(RealmObject row) {
            final List<Field> fields = fields(row.getClass());
            final Object[] values = new Object[fields.size()];
            for (int i = 0; i < values.length; i++) {
                values[i] = get(fields.get(i), row);
            }
            undo.add(() -> {
                for (int i = 0; i < values.length; i++) {
                    set(fields.get(i), row, values[i]);
                }
            });
        }

        private static RealmObject newRow(Class<?> type) {
            try {
                java.lang.reflect.Constructor<?> constructor = type.getDeclaredConstructor();
                constructor.setAccessible(true);
                return (RealmObject) constructor.newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RealmException(type.getName() + " needs a no-argument constructor");
            }
        }

        static synchronized List<Field> fields(Class<?> type) {
            return FIELDS.computeIfAbsent(type, t -> {
                List<Field> fields = new ArrayList<>();
                for (Field field : t.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
                return fields;
            });
        }

        static Field primaryKey(Class<?> type) {
            for (Field field : fields(type)) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    return field;
                }
            }
            return null;
        }

        static Field field(Class<?> type, String name) {
            for (Field field : fields(type)) {
                if (field.getName().equals(name)) {
                    return field;
                }
            }
            throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                    + type.getSimpleName() + "'.");
        }

        static Object get(Field field, Object row) {
            try {
                return field.get(row);
            } catch (IllegalAccessException e) {
                throw new RealmException(e.toString());
            }
        }

        private static void set(Field field, Object row, Object value) {
            try {
                field.set(row, value);
            } catch (IllegalAccessException e) {
                throw new RealmException(e.toString());
            }
        }
    }
}
