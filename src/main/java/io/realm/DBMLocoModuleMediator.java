/*
 * Routes each per-model database operation of a Realm schema module to the generated proxy class
 * for one of eleven model classes. The Realm runtime hands this mediator a model class, a class
 * name or a model instance. Each method resolves the model class, unwrapping a managed proxy to
 * its superclass where needed, and then calls the matching proxy's static method or constructor.
 * The only field is a fixed set of model classes built once when the class loads; newInstance is
 * the one method that writes shared state, an object context it sets and clears around each proxy
 * construction. Most methods end an unknown class in the exception built by the inherited
 * getMissingProxyClassException, while hasPrimaryKeyImpl answers false instead.
 */
package io.realm;

import android.util.JsonReader;

import io.realm.internal.ColumnInfo;
import io.realm.internal.OsObjectSchemaInfo;
import io.realm.internal.OsSchemaInfo;
import io.realm.internal.RealmObjectProxy;
import io.realm.internal.RealmProxyMediator;
import io.realm.internal.Row;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dispatch table for the eleven model classes in jp.galsanor.loco. Each method maps a model class,
 * or an instance of one, to the static method or constructor on the matching
 * jp_galsanor_loco_*RealmProxy class. The chains compare with equals, so they match the exact model
 * class only. A proxy class or other subclass falls through to the exception branch unless the
 * method first unwraps it with getSuperclass. Adding or removing a model means editing every chain
 * here, the set below and the schema map together. A class left out of one chain fails only when
 * that path is reached.
 */
@io.realm.annotations.RealmModule
class DBMLocoModuleMediator extends RealmProxyMediator {

    /**
     * Fixed registry of the module's model classes, filled once in the static block and returned
     * as is by getModelClasses. It holds the same eleven classes that the dispatch chains and the
     * schema map below handle.
     */
    private static final Set<Class<? extends RealmModel>> MODEL_CLASSES;
    static {
        // The 11 is only an initial capacity hint for the eleven adds below; the set grows past it
        // if more classes are added, and a HashSet does not keep the insertion order shown here.
        Set<Class<? extends RealmModel>> modelClasses = new HashSet<Class<? extends RealmModel>>(11);
        modelClasses.add(jp.galsanor.loco.DBMRegionLog.class);
        modelClasses.add(jp.galsanor.loco.DBMRegion.class);
        modelClasses.add(jp.galsanor.loco.DBMParam.class);
        modelClasses.add(jp.galsanor.loco.DBMLocoParams.class);
        modelClasses.add(jp.galsanor.loco.DBMEventLog.class);
        modelClasses.add(jp.galsanor.loco.DBMDeviceLog.class);
        modelClasses.add(jp.galsanor.loco.DBMCluster.class);
        modelClasses.add(jp.galsanor.loco.DBMBeaconLog.class);
        modelClasses.add(jp.galsanor.loco.DBMBeacon.class);
        modelClasses.add(jp.galsanor.loco.DBMBatteryLog.class);
        modelClasses.add(jp.galsanor.loco.DBMAction.class);
        // Wrapping the set in an unmodifiable view makes add or remove throw
        // UnsupportedOperationException for callers of getModelClasses. The mutable modelClasses
        // reference is local to this block, so the contents cannot change after class
        // initialization.
        MODEL_CLASSES = Collections.unmodifiableSet(modelClasses);
    }

    /**
     * The cast warning is suppressed because each branch applies clazz.cast and then an unchecked
     * (E) cast to the same value.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E copyOrUpdate(Realm realm, E obj, boolean update, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // A managed object is an instance of a RealmObjectProxy subclass of its model, so the
        // superclass is taken to reach the model class, while an unmanaged object already is the
        // model class. A managed DBMBeacon, for example, steps up from its proxy class to
        // jp.galsanor.loco.DBMBeacon, and the ninth branch is taken.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        // Each branch fetches the realm's column info for the model class and casts it to that
        // proxy's own ColumnInfo subclass, so the registered column info must be an instance of
        // that subclass or a ClassCastException is thrown. The update flag, the shared cache and
        // the import flags pass through untouched.
        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMRegionLogRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMRegionLogRealmProxy.DBMRegionLogColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMRegionLog.class), (jp.galsanor.loco.DBMRegionLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMRegionRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMRegionRealmProxy.DBMRegionColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMRegion.class), (jp.galsanor.loco.DBMRegion) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMParamRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMParamRealmProxy.DBMParamColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMParam.class), (jp.galsanor.loco.DBMParam) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMLocoParamsRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMLocoParamsRealmProxy.DBMLocoParamsColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMLocoParams.class), (jp.galsanor.loco.DBMLocoParams) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMEventLogRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMEventLogRealmProxy.DBMEventLogColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMEventLog.class), (jp.galsanor.loco.DBMEventLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMDeviceLogRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMDeviceLogRealmProxy.DBMDeviceLogColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMDeviceLog.class), (jp.galsanor.loco.DBMDeviceLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMClusterRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMClusterRealmProxy.DBMClusterColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMCluster.class), (jp.galsanor.loco.DBMCluster) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMBeaconLogRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMBeaconLogRealmProxy.DBMBeaconLogColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMBeaconLog.class), (jp.galsanor.loco.DBMBeaconLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMBeaconRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMBeaconRealmProxy.DBMBeaconColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMBeacon.class), (jp.galsanor.loco.DBMBeacon) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMBatteryLogRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMBatteryLogRealmProxy.DBMBatteryLogColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMBatteryLog.class), (jp.galsanor.loco.DBMBatteryLog) obj, update, cache, flags));
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMActionRealmProxy.copyOrUpdate(realm, (jp_galsanor_loco_DBMActionRealmProxy.DBMActionColumnInfo) realm.getSchema().getColumnInfo(jp.galsanor.loco.DBMAction.class), (jp.galsanor.loco.DBMAction) obj, update, cache, flags));
        }
        else {
            // Reached when the resolved class equals none of the eleven models. The inherited
            // helper only builds the exception; this method throws it.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Builds the column-index mapping for one model class from the native schema info by
     * delegating to that proxy's static factory, which returns its own ColumnInfo subclass.
     */
    @Override
    public ColumnInfo createColumnInfo(Class<? extends RealmModel> clazz,
            OsSchemaInfo osSchemaInfo) {
        // checkClass runs as the inherited guard on the requested class before any comparison; the
        // chain below still throws for a class it does not list.
        checkClass(clazz);

        // Here clazz is passed in directly rather than taken from an instance, so no proxy
        // unwrapping is done before the exact comparison.
        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            return jp_galsanor_loco_DBMRegionLogRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return jp_galsanor_loco_DBMRegionRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return jp_galsanor_loco_DBMParamRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return jp_galsanor_loco_DBMLocoParamsRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return jp_galsanor_loco_DBMEventLogRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return jp_galsanor_loco_DBMDeviceLogRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return jp_galsanor_loco_DBMClusterRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return jp_galsanor_loco_DBMBeaconLogRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return jp_galsanor_loco_DBMBeaconRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return jp_galsanor_loco_DBMBatteryLogRealmProxy.createColumnInfo(osSchemaInfo);
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return jp_galsanor_loco_DBMActionRealmProxy.createColumnInfo(osSchemaInfo);
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Produces a detached copy of an object. maxDepth and the cache are handed to the proxy
     * unchanged, and this method adds no depth logic of its own.
     */
    @SuppressWarnings("cast")
    @Override
    public <E extends RealmModel> E createDetachedCopy(E realmObject, int maxDepth, Map<RealmModel, RealmObjectProxy.CacheData<RealmModel>> cache) {
        // The class is taken one level up without an instanceof check, so the object is expected
        // to be a managed proxy. For an unmanaged model instance the superclass is the model's own
        // parent, which is never equal to the model class itself.
        Class<?> clazz = realmObject.getClass().getSuperclass();

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // The literal 0 passed as the current depth starts each top-level copy at the root.
            // maxDepth and the cache follow unchanged.
            return (E) clazz.cast(jp_galsanor_loco_DBMRegionLogRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMRegionLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMRegionRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMRegion) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMParamRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMParam) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMLocoParamsRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMLocoParams) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMEventLogRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMEventLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMDeviceLogRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMDeviceLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMClusterRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMCluster) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMBeaconLogRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMBeaconLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMBeaconRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMBeacon) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMBatteryLogRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMBatteryLog) realmObject, 0, maxDepth, cache));
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return (E) clazz.cast(jp_galsanor_loco_DBMActionRealmProxy.createDetachedCopy((jp.galsanor.loco.DBMAction) realmObject, 0, maxDepth, cache));
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Creates or updates one object from an in-memory JSON object. A JSONException thrown by the
     * proxy is not caught here and reaches the caller.
     */
    @Override
    public <E extends RealmModel> E createOrUpdateUsingJsonObject(Class<E> clazz, Realm realm, JSONObject json, boolean update)
        throws JSONException {
        // The same inherited class guard as the other class-keyed entry points, run before
        // dispatch.
        checkClass(clazz);

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // clazz is typed Class<E>, so clazz.cast is a checked cast to the requested model type
            // and no unchecked (E) cast is needed. A proxy result of another type would throw
            // ClassCastException at this point.
            return clazz.cast(jp_galsanor_loco_DBMRegionLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return clazz.cast(jp_galsanor_loco_DBMRegionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return clazz.cast(jp_galsanor_loco_DBMParamRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return clazz.cast(jp_galsanor_loco_DBMLocoParamsRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMEventLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMDeviceLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return clazz.cast(jp_galsanor_loco_DBMClusterRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMBeaconLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return clazz.cast(jp_galsanor_loco_DBMBeaconRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMBatteryLogRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return clazz.cast(jp_galsanor_loco_DBMActionRealmProxy.createOrUpdateUsingJsonObject(realm, json, update));
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Streaming form of the JSON import. The reader is handed to the proxy as is, an IOException
     * from reading propagates to the caller, and this path takes no update flag.
     */
    @Override
    public <E extends RealmModel> E createUsingJsonStream(Class<E> clazz, Realm realm, JsonReader reader)
        throws IOException {
        // Inherited class guard, applied before the exact-class chain.
        checkClass(clazz);

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // Each branch returns the proxy's result through a checked cast to the requested
            // class.
            return clazz.cast(jp_galsanor_loco_DBMRegionLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return clazz.cast(jp_galsanor_loco_DBMRegionRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return clazz.cast(jp_galsanor_loco_DBMParamRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return clazz.cast(jp_galsanor_loco_DBMLocoParamsRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMEventLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMDeviceLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return clazz.cast(jp_galsanor_loco_DBMClusterRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMBeaconLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return clazz.cast(jp_galsanor_loco_DBMBeaconRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return clazz.cast(jp_galsanor_loco_DBMBatteryLogRealmProxy.createUsingJsonStream(realm, reader));
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return clazz.cast(jp_galsanor_loco_DBMActionRealmProxy.createUsingJsonStream(realm, reader));
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Maps a simple class name back to its model class, the reverse of getSimpleClassNameImpl.
     * Both chains use the same eleven strings, so a name returned there resolves here.
     */
    @Override
    public Class<? extends RealmModel> getClazzImpl(String className) {
        // Inherited guard on the name, applied before any string comparison.
        checkClassName(className);

        // Matching uses String.equals, so it is exact and case-sensitive. "DBMBeacon" selects only
        // DBMBeacon and never DBMBeaconLog, so the order of the branches does not change the
        // result.
        if (className.equals("DBMRegionLog")) {
            // Each branch returns the model class literal itself, never a proxy class.
            return jp.galsanor.loco.DBMRegionLog.class;
        } else if (className.equals("DBMRegion")) {
            return jp.galsanor.loco.DBMRegion.class;
        } else if (className.equals("DBMParam")) {
            return jp.galsanor.loco.DBMParam.class;
        } else if (className.equals("DBMLocoParams")) {
            return jp.galsanor.loco.DBMLocoParams.class;
        } else if (className.equals("DBMEventLog")) {
            return jp.galsanor.loco.DBMEventLog.class;
        } else if (className.equals("DBMDeviceLog")) {
            return jp.galsanor.loco.DBMDeviceLog.class;
        } else if (className.equals("DBMCluster")) {
            return jp.galsanor.loco.DBMCluster.class;
        } else if (className.equals("DBMBeaconLog")) {
            return jp.galsanor.loco.DBMBeaconLog.class;
        } else if (className.equals("DBMBeacon")) {
            return jp.galsanor.loco.DBMBeacon.class;
        } else if (className.equals("DBMBatteryLog")) {
            return jp.galsanor.loco.DBMBatteryLog.class;
        } else if (className.equals("DBMAction")) {
            return jp.galsanor.loco.DBMAction.class;
        }
        else {
            // A name equal to none of the eleven, such as a fully qualified name or one in a
            // different case, ends here with the string overload of the exception helper.
            throw getMissingProxyClassException(className);
        }
    }

    /**
     * Supplies the schema each model class is expected to have, keyed by model class and taken
     * from each proxy's static method.
     */
    @Override
    public Map<Class<? extends RealmModel>, OsObjectSchemaInfo> getExpectedObjectSchemaInfoMap() {
        // A new map is built on every call, so each caller gets its own mutable instance. The 11
        // is an initial capacity matching the eleven entries.
        Map<Class<? extends RealmModel>, OsObjectSchemaInfo> infoMap = new HashMap<Class<? extends RealmModel>, OsObjectSchemaInfo>(11);
        infoMap.put(jp.galsanor.loco.DBMRegionLog.class, jp_galsanor_loco_DBMRegionLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMRegion.class, jp_galsanor_loco_DBMRegionRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMParam.class, jp_galsanor_loco_DBMParamRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMLocoParams.class, jp_galsanor_loco_DBMLocoParamsRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMEventLog.class, jp_galsanor_loco_DBMEventLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMDeviceLog.class, jp_galsanor_loco_DBMDeviceLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMCluster.class, jp_galsanor_loco_DBMClusterRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMBeaconLog.class, jp_galsanor_loco_DBMBeaconLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMBeacon.class, jp_galsanor_loco_DBMBeaconRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMBatteryLog.class, jp_galsanor_loco_DBMBatteryLogRealmProxy.getExpectedObjectSchemaInfo());
        infoMap.put(jp.galsanor.loco.DBMAction.class, jp_galsanor_loco_DBMActionRealmProxy.getExpectedObjectSchemaInfo());
        // A class present in MODEL_CLASSES but missing here would map to null in the returned map.
        return infoMap;
    }

    @Override
    public Set<Class<? extends RealmModel>> getModelClasses() {
        // Returns the shared unmodifiable set built in the static block, the same instance on
        // every call.
        return MODEL_CLASSES;
    }

    /**
     * Maps a model class to the bare name that getClazzImpl accepts. The returned strings carry no
     * package prefix.
     */
    @Override
    public String getSimpleClassNameImpl(Class<? extends RealmModel> clazz) {
        // Inherited guard, then an exact-class chain, so only the eleven model classes themselves
        // resolve to a name.
        checkClass(clazz);

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // These literals must stay equal to the ones tested in getClazzImpl, or the round trip
            // from class to name and back breaks for that model.
            return "DBMRegionLog";
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return "DBMRegion";
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return "DBMParam";
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return "DBMLocoParams";
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return "DBMEventLog";
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return "DBMDeviceLog";
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return "DBMCluster";
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return "DBMBeaconLog";
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return "DBMBeacon";
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return "DBMBatteryLog";
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return "DBMAction";
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports whether a class has a primary key by testing it against the models that have one.
     */
    @Override
    public boolean hasPrimaryKeyImpl(Class<? extends RealmModel> clazz) {

        // Unlike the equals chains elsewhere, isAssignableFrom is true for the model class itself
        // and for any subclass of it, so a proxy class of these ten models also answers true.
        // DBMParam is not in this chain, so it answers false. So does any class unrelated to the
        // ten, because this method does not throw the missing-proxy exception.
        return jp.galsanor.loco.DBMRegionLog.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMRegion.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMLocoParams.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMEventLog.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMDeviceLog.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMCluster.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMBeaconLog.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMBeacon.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMBatteryLog.class.isAssignableFrom(clazz)
                || jp.galsanor.loco.DBMAction.class.isAssignableFrom(clazz)
                ;

    }

    /**
     * Writes one object and returns the long that the proxy's insert reports. The caller's cache
     * map is passed through so that calls belonging to one batch share it.
     */
    public long insert(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        // Managed proxies step up to their model class, and unmanaged objects are used as they
        // are.
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // The cast to the branch's model type matches the class the branch was chosen by: the
            // object's own class, or the model superclass of its proxy.
            return jp_galsanor_loco_DBMRegionLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMRegionLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return jp_galsanor_loco_DBMRegionRealmProxy.insert(realm, (jp.galsanor.loco.DBMRegion) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return jp_galsanor_loco_DBMParamRealmProxy.insert(realm, (jp.galsanor.loco.DBMParam) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return jp_galsanor_loco_DBMLocoParamsRealmProxy.insert(realm, (jp.galsanor.loco.DBMLocoParams) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return jp_galsanor_loco_DBMEventLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMEventLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return jp_galsanor_loco_DBMDeviceLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMDeviceLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return jp_galsanor_loco_DBMClusterRealmProxy.insert(realm, (jp.galsanor.loco.DBMCluster) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return jp_galsanor_loco_DBMBeaconLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMBeaconLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return jp_galsanor_loco_DBMBeaconRealmProxy.insert(realm, (jp.galsanor.loco.DBMBeacon) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return jp_galsanor_loco_DBMBatteryLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMBatteryLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return jp_galsanor_loco_DBMActionRealmProxy.insert(realm, (jp.galsanor.loco.DBMAction) obj, cache);
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Single-object write through the proxy's insertOrUpdate. The returned long and the cache pass
     * through as in insert.
     */
    public long insertOrUpdate(Realm realm, RealmModel obj, Map<RealmModel, Long> cache) {
        Class<?> clazz = (obj instanceof RealmObjectProxy) ? obj.getClass().getSuperclass() : obj.getClass();

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // Each branch differs from the insert chain only in the proxy method it calls.
            return jp_galsanor_loco_DBMRegionLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMRegionLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return jp_galsanor_loco_DBMRegionRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMRegion) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return jp_galsanor_loco_DBMParamRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMParam) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return jp_galsanor_loco_DBMLocoParamsRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMLocoParams) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return jp_galsanor_loco_DBMEventLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMEventLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return jp_galsanor_loco_DBMDeviceLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMDeviceLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return jp_galsanor_loco_DBMClusterRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMCluster) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return jp_galsanor_loco_DBMBeaconLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMBeaconLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return jp_galsanor_loco_DBMBeaconRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMBeacon) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return jp_galsanor_loco_DBMBatteryLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMBatteryLog) obj, cache);
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return jp_galsanor_loco_DBMActionRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMAction) obj, cache);
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Reports whether a model class is embedded. Each of the eleven answers false, and a class
     * outside them throws rather than answering.
     */
    public <E extends RealmModel> boolean isEmbedded(Class<E> clazz) {
        // There is no checkClass call here and the comparison is exact, so a proxy class passed in
        // reaches the exception branch.
        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            return false;
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            return false;
        }
        else {
            // Reached for any class other than the eleven exact model classes.
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Instantiates the proxy for a row. The realm, row, column info, default-value flag and
     * excluded fields reach the proxy through the object context, because its constructor takes no
     * arguments.
     */
    @Override
    public <E extends RealmModel> E newInstance(Class<E> clazz, Object baseRealm, Row row, ColumnInfo columnInfo, boolean acceptDefaultValue, List<String> excludeFields) {
        // The context object is fetched from BaseRealm.objectContext, filled before the proxy is
        // constructed and cleared after.
        final BaseRealm.RealmObjectContext objectContext = BaseRealm.objectContext.get();
        try {
            // baseRealm is typed Object and cast to BaseRealm here, so another type throws
            // ClassCastException before anything is set. The context is set before checkClass, so
            // if the guard or the exception branch throws, the finally block still clears what was
            // set.
            objectContext.set((BaseRealm) baseRealm, row, columnInfo, acceptDefaultValue, excludeFields);
            checkClass(clazz);

            if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
                // The new proxy is cast to the requested model type. The cast succeeds only
                // because each proxy class is a subclass of its model.
                return clazz.cast(new jp_galsanor_loco_DBMRegionLogRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMRegionRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMParamRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMLocoParamsRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMEventLogRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMDeviceLogRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMClusterRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMBeaconLogRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMBeaconRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMBatteryLogRealmProxy());
            } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
                return clazz.cast(new jp_galsanor_loco_DBMActionRealmProxy());
            }
            else {
                // An unknown class throws after the context was set; the finally block below still
                // runs.
                throw getMissingProxyClassException(clazz);
            }
        } finally {
            // Clearing in finally keeps the values set above from lingering in the context after
            // this call, whether a proxy was returned or an exception was thrown.
            objectContext.clear();
        }
    }

    /**
     * Part of the embedded-object path. None of the eleven models is embedded, matching
     * isEmbedded, so each known class ends in the not-embedded exception.
     */
    @Override
    public <E extends RealmModel> void updateEmbeddedObject(Realm realm, E unmanagedSrc, E managedDst, Map<RealmModel,RealmObjectProxy> cache, Set<ImportFlag> flags) {
        // managedDst is taken one level up without an instanceof check, so it is expected to be a
        // managed proxy.
        Class<?> clazz = managedDst.getClass().getSuperclass();

        if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
            // The fully qualified name is a string literal that identifies the model in the
            // exception, so renaming a model class means editing this string as well.
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMRegionLog");
        } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMRegion");
        } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMParam");
        } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMLocoParams");
        } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMEventLog");
        } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMDeviceLog");
        } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMCluster");
        } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMBeaconLog");
        } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMBeacon");
        } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMBatteryLog");
        } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
            throw getNotEmbeddedClassException("jp.galsanor.loco.DBMAction");
        }
        else {
            throw getMissingProxyClassException(clazz);
        }
    }

    /**
     * Inserts a whole collection, dispatching by the class of its first element.
     */
    @Override
    public void insert(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // A single cache, sized to the collection, is shared by the single-object call and the
        // batch call below.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        // An empty collection skips everything: no proxy is called and the method returns without
        // writing anything.
        if (iterator.hasNext()) {
            // The first object is inserted alone; the rest go in one batch by its class.
            object = iterator.next();
            // Only the first element's class is resolved; the remaining elements are not checked
            // against it here.
            Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
                jp_galsanor_loco_DBMRegionLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMRegionLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
                jp_galsanor_loco_DBMRegionRealmProxy.insert(realm, (jp.galsanor.loco.DBMRegion) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
                jp_galsanor_loco_DBMParamRealmProxy.insert(realm, (jp.galsanor.loco.DBMParam) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
                jp_galsanor_loco_DBMLocoParamsRealmProxy.insert(realm, (jp.galsanor.loco.DBMLocoParams) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
                jp_galsanor_loco_DBMEventLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMEventLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
                jp_galsanor_loco_DBMDeviceLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMDeviceLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
                jp_galsanor_loco_DBMClusterRealmProxy.insert(realm, (jp.galsanor.loco.DBMCluster) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
                jp_galsanor_loco_DBMBeaconLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMBeaconLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
                jp_galsanor_loco_DBMBeaconRealmProxy.insert(realm, (jp.galsanor.loco.DBMBeacon) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
                jp_galsanor_loco_DBMBatteryLogRealmProxy.insert(realm, (jp.galsanor.loco.DBMBatteryLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
                jp_galsanor_loco_DBMActionRealmProxy.insert(realm, (jp.galsanor.loco.DBMAction) object, cache);
            } else {
                // An unknown first element throws before the batch step, so no later element is
                // passed to any proxy.
                throw getMissingProxyClassException(clazz);
            }
            // For a single-element collection the iterator is already exhausted and the batch call
            // is skipped. With three DBMBeacon objects, the first goes through the single-object
            // insert above, and the iterator, with two left, goes to the DBMBeacon proxy's batch
            // insert.
            if (iterator.hasNext()) {
            // Dispatch reuses the first element's class, so every remaining element goes to that
            // one proxy.
            if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
                jp_galsanor_loco_DBMRegionLogRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
                jp_galsanor_loco_DBMRegionRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
                jp_galsanor_loco_DBMParamRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
                jp_galsanor_loco_DBMLocoParamsRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
                jp_galsanor_loco_DBMEventLogRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
                jp_galsanor_loco_DBMDeviceLogRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
                jp_galsanor_loco_DBMClusterRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
                jp_galsanor_loco_DBMBeaconLogRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
                jp_galsanor_loco_DBMBeaconRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
                jp_galsanor_loco_DBMBatteryLogRealmProxy.insert(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
                jp_galsanor_loco_DBMActionRealmProxy.insert(realm, iterator, cache);
            } else {
                // This branch can be reached only if this chain lists fewer classes than the one
                // above, since an unknown class has already thrown there.
                throw getMissingProxyClassException(clazz);
            }
            }
        }
    }

    /**
     * Collection form of insertOrUpdate. It splits off the first element and shares one cache
     * exactly as the collection insert does.
     */
    @Override
    public void insertOrUpdate(Realm realm, Collection<? extends RealmModel> objects) {
        Iterator<? extends RealmModel> iterator = objects.iterator();
        RealmModel object = null;
        // The cache is created on each call, so nothing carries over between separate collection
        // writes.
        Map<RealmModel, Long> cache = new HashMap<RealmModel, Long>(objects.size());
        if (iterator.hasNext()) {
            // The first object is written alone; the rest go in one batch by its class.
            object = iterator.next();
            // Class resolution as in the single-object methods. A mixed-class collection is
            // dispatched entirely by this first class.
            Class<?> clazz = (object instanceof RealmObjectProxy) ? object.getClass().getSuperclass() : object.getClass();

            if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
                jp_galsanor_loco_DBMRegionLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMRegionLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
                jp_galsanor_loco_DBMRegionRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMRegion) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
                jp_galsanor_loco_DBMParamRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMParam) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
                jp_galsanor_loco_DBMLocoParamsRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMLocoParams) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
                jp_galsanor_loco_DBMEventLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMEventLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
                jp_galsanor_loco_DBMDeviceLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMDeviceLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
                jp_galsanor_loco_DBMClusterRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMCluster) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
                jp_galsanor_loco_DBMBeaconLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMBeaconLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
                jp_galsanor_loco_DBMBeaconRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMBeacon) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
                jp_galsanor_loco_DBMBatteryLogRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMBatteryLog) object, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
                jp_galsanor_loco_DBMActionRealmProxy.insertOrUpdate(realm, (jp.galsanor.loco.DBMAction) object, cache);
            } else {
                // Throws before any batch call if the first element's class is not one of the
                // eleven.
                throw getMissingProxyClassException(clazz);
            }
            // Skipped for a one-element collection. Otherwise the iterator, already past the first
            // element, goes to the matching proxy's batch insertOrUpdate.
            if (iterator.hasNext()) {
            if (clazz.equals(jp.galsanor.loco.DBMRegionLog.class)) {
                jp_galsanor_loco_DBMRegionLogRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMRegion.class)) {
                jp_galsanor_loco_DBMRegionRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMParam.class)) {
                jp_galsanor_loco_DBMParamRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMLocoParams.class)) {
                jp_galsanor_loco_DBMLocoParamsRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMEventLog.class)) {
                jp_galsanor_loco_DBMEventLogRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMDeviceLog.class)) {
                jp_galsanor_loco_DBMDeviceLogRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMCluster.class)) {
                jp_galsanor_loco_DBMClusterRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeaconLog.class)) {
                jp_galsanor_loco_DBMBeaconLogRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBeacon.class)) {
                jp_galsanor_loco_DBMBeaconRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMBatteryLog.class)) {
                jp_galsanor_loco_DBMBatteryLogRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else if (clazz.equals(jp.galsanor.loco.DBMAction.class)) {
                jp_galsanor_loco_DBMActionRealmProxy.insertOrUpdate(realm, iterator, cache);
            } else {
                // As in insert, this is reachable only if this chain lists fewer classes than the
                // one above.
                throw getMissingProxyClassException(clazz);
            }
            }
        }
    }

    /**
     * Reports a constant answer for this mediator; no field or argument affects it.
     */
    @Override
    public boolean transformerApplied() {
        // The answer is fixed at true.
        return true;
    }
}
