/*
 * Realm library module whose class set differs from DBMLocoModule's: it adds DBMBeaconType and
 * leaves out DBMDeviceLog.
 */
package jp.galsanor.loco;

import io.realm.annotations.RealmModule;

/*package*/ @RealmModule(library=true,  classes={DBMAction.class, DBMBatteryLog.class, DBMBeacon.class, DBMBeaconLog.class,
        DBMBeaconType.class, DBMCluster.class, DBMEventLog.class, DBMLocoParams.class,
        DBMParam.class, DBMRegion.class, DBMRegionLog.class})
class DBMLocoModuleV1 {
    public DBMLocoModuleV1() {}
}
