/*
 * Realm library module that names its eleven model classes explicitly, keeping them out of the
 * host app's default schema.
 */
package jp.galsanor.loco;

import io.realm.annotations.RealmModule;

/*package*/ @RealmModule(library=true, classes={
        DBMAction.class, DBMBatteryLog.class, DBMBeacon.class, DBMBeaconLog.class,
        DBMCluster.class, DBMDeviceLog.class, DBMEventLog.class, DBMLocoParams.class,
        DBMParam.class, DBMRegion.class, DBMRegionLog.class})
class DBMLocoModule {
    public DBMLocoModule() {}
}
