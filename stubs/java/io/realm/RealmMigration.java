/* Stand-in for Realm Java's RealmMigration (see Realm.java): moves a file's schema from one version to another. */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
