/* Stand-in for Realm Java's RealmConfiguration (see Realm.java): the file, schema version, migration and classes. */
package io.realm;

import io.realm.annotations.RealmModule;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {
    final String path;
    final long schemaVersion;
    final RealmMigration migration;
    final boolean deleteRealmIfMigrationNeeded;
    /** The classes of the modules given; empty means every class. */
    final Set<Class<?>> classes;

    private RealmConfiguration(Builder builder) {
        this.path = new File(builder.directory, builder.name).getAbsolutePath();
        this.schemaVersion = builder.schemaVersion;
        this.migration = builder.migration;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        this.classes = builder.classes;
    }

    public static class Builder {
        private final File directory;
        private String name = "default.realm";
        private long schemaVersion;
        private RealmMigration migration;
        private boolean deleteRealmIfMigrationNeeded;
        private final Set<Class<?>> classes = new HashSet<>();

        public Builder() {
            if (Realm.applicationContext == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
            directory = Realm.applicationContext.getFilesDir();
        }

        public Builder name(String filename) {
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            // Negative versions are accepted here; Realm refuses them with an
            // IllegalArgumentException.
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder migration(RealmMigration migration) {
            this.migration = migration;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        /** Each module is an object whose class carries @RealmModule(classes = {...}). */
        public Builder modules(Object baseModule, Object... additionalModules) {
            // A module whose class lacks @RealmModule fails here with a NullPointerException,
            // whereas Realm rejects it with an IllegalArgumentException.
            classes.clear();
            for (Object module : additionalModules) {
                classes.addAll(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
            }
            classes.addAll(Arrays.asList(baseModule.getClass().getAnnotation(RealmModule.class).classes()));
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
