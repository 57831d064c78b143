/*
 * Acts as the single entry point between an app and the beacon SDK. A lazily created singleton
 * builds the Realm configuration, the beacon ranging manager and the connectivity checker, and
 * reports a state machine to one listener through setState. initWithApiKey checks the network,
 * Bluetooth, location permission and the key before it sends an authorization request; the
 * response goes to LocoResponseHandler, and the package-level methods check and store such server
 * data. scanStart and scanStop turn ranging and region monitoring on and off, and they queue
 * WorkManager jobs that acquire or release a shared static wake lock. Region and beacon events
 * become listener actions, each gated by a per-action interval stored in Realm, while logs are
 * written to Realm, trimmed to buffer limits and sent by tasks posted on one Handler.
 */
package jp.galsanor.loco;

import android.Manifest;
import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.Identifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.startup.RegionBootstrap;

/**
 * BCLManagerクラス
 *
 * アプリケーションとのインターフェイスとなるクラス
 */
public class BCLManager {

    /**  インスタンス  */
    private static BCLManager sInstance = null;
    
    /** 通知タイトル */
    private static String sNotificationTitle;

    /** 通知メッセージ */
    private static String sNotificationMessage;

    /**
     * The notification icon, title and message statics, like useForegroundService, are read only
     * by the private constructor when it builds the BeaconRangingManager. Their setters therefore
     * take effect only if called before the first getInstance, or after terminateService has
     * cleared the singleton.
     */
    private static int sNotificationIcon = 0;

    /**
     * Static so that WakeLockOnWorker and WakeLockOffWorker, which WorkManager creates without any
     * reference to the manager, can reach it. It stays null until initWithApiKey runs
     * checkLogHandlerAndRegistReciverAndWakeLock, and both toggles do nothing while it is null.
     */
    private static PowerManager.WakeLock mWakeLock = null;

    private static boolean useForegroundService = true;

    /**
     * Read once in the private constructor. When true, Realm deletes the locoV3.realm file instead
     * of running SchemaSyncMigration if the stored schema does not match.
     */
    private static boolean deleteRealmIfMigrationNeededFlag = false;

    /**  LOCOクラスとの情報を格納するmodel  */
    BCLRootModel mBclRootModel = null;

    /**  マネージャーのステータス  */
    BCLState mState = BCLState.UNINITIALIZED;

    /**  アプリケーションキー  */
    String mApiKey = null;

    /**
     * Holds the startAutomatically argument of initWithApiKey, and is set only after the network,
     * Bluetooth and permission checks there have passed.
     */
    boolean mAutoScanFlg = false;

    /**
     * While false, scanStart treats a READY or SCANNING manager as due for a fresh authorization;
     * the other branch of scanStart resets it to false.
     */
    boolean mUpdateFlg = false;

    Context mAppContext = null;

    /** パッケージ名 */
    String mBundleId;

    /**
     * Besides being called, its public fields regions, regionStates, regionBootstrap,
     * monitoringRegion, beaconManager and scanController are read and replaced directly by
     * startupRangingAndMonitoring, scanStop and terminateService, so those methods share that
     * state with the ranging manager.
     */
    BeaconRangingManager mLocationManager;

    /**
     * Receives the authorization requests from authorizedAppKey. Its urlSettings map is filled by
     * resetStoredDataAndSetUrls, and only when all seven URL keys are present.
     */
    ConnectivityChecker mNetworkManager;

    /**
     * Owns the RealmConfiguration. Each method here opens a Realm from it with getInstance and
     * closes it in a finally block, so query results are copied into plain objects before they are
     * returned.
     */
    LocoDatabase mDbManager;

    /**  LOCOの各種パラメーターを受け取るModel  */
    LocoParams mBclLocoParams;

    /**
     * Starts as an empty BCLBeacon rather than null, so getNearestBeaconId can be called before
     * any scan.
     */
    BCLBeacon mNearestBeacon;

    /**
     * The constructor's no-argument Handler binds to the Looper of the thread that runs
     * getInstance. terminateService sets it to null and initWithApiKey recreates it, so the post
     * methods and checkUpdateMasterData need initWithApiKey to have run after any
     * terminateService.
     */
    Handler mLocoHandler;

    /**
     * The runnables are kept so that they can be cancelled: scanStart removes the master-data task
     * before posting it again, and terminateService drops every pending task at once with
     * removeCallbacksAndMessages(null).
     */
    Runnable mBeaconLogRunnable;

    Runnable mBatteryLogRunnable;

    Runnable mEventLogRunnable;

    Runnable mRegionLogRunnable;

    Runnable mDeviceLogRunnable;

    Runnable mUpdateMasterDataRunnable;

    /**  ビーコンログが送信されるインターバルミリ秒単位  */
    int mSendBeaconLogsInterval = 60000;

    /**   バッテリーログが送信されるインターバルミリ秒単位  */
    int mSendBatteryLogsInterval = 60000;

    /**   イベントログが送信されるインターバル ミリ秒単位  */
    int mSendEventLogsInterval = 60000;

    /**   リージョンログが送信されるインターバルミリ秒単位  */
    int mSendRegionLogsInterval = 60000;

    /** デバイスログの送信されるインターバルミリ秒単位  */
    int mSendDeviceLogsInterval = 60000;

    /**
     * The beacon, event, region and device limits are kept within 1000 to 100000 by their setters.
     * After each insert, the event, region, battery and device limits are passed to the matching
     * deleteOld...Logs call, which trims that Realm table.
     */
    int mBeaconLogsLimit = 10000;

    private int mBatteryLogsLimit = 10000;

    private int mEventLogsLimit = 10000;

    private int mRegionLogsLimit = 10000;

    private int mDeviceLogsLimit = 10000;

    List <String> mSendBeaconLogsIds;

    List <String> mSendBatteryLogsIds;

    List <String> mSendEventLogsIds;

    List <String> mSendRegionLogsIds;

    List <String> mSendDeviceLogsIds;

    /**
     * Set only after every URL key has passed the check in resetStoredDataAndSetUrls. It keeps the
     * whole map that was last accepted, including any entries beyond the seven copied into
     * urlSettings.
     */
    private HashMap <String, String> urlAndTopicHash;

    private CountDownLatch mCountDownLatch;

    /**
     * Holds the Geofence regions the device is currently inside, matched by regionId.
     * gpsLocationChanged adds a region on entry and removes it on exit, so repeated fixes inside
     * one region fire onRegionIn only once.
     */
    private ArrayList <BCLRegion> mIntrudingGpsRegions = new ArrayList <>();

    /** 一時的にビーコンログをためる配列 */
    ArrayList <BeaconRssiRecord> mBclBeaconLogs;

    boolean mScanningFlg = false;

    /** scanStartから更新処理を実行したらtrue */
    boolean mScanStartExecuteFlg = false;

    /**
     * Every callback goes to this single listener. raiseError, setState and getBeaconAction check
     * it for null and drop the event when it is absent. getRegionInAction and getRegionOutAction
     * call it directly, so a listener must be set before beacon region events arrive.
     */
    BCLManagerEventListener mListener = null;

    LocationListener mLocationListener;

    /**
     * Field initializers run before the constructor body, so this adapter already exists when the
     * constructor hands it to BeaconRangingManager; ranging callbacks reach this manager through
     * it.
     */
    private LocoCallback mLocationCallback = new BeaconHostAdapter(this);

    /**
     * Passed to every requestAuthorization call, so the same LocoResponseHandler, bound to this
     * manager, receives both the "initialize" and the "update" responses.
     */
    private LocoResponseListener mNetWorkCallBack = new LocoResponseHandler(this);

    /**
     * Reached only through getInstance. It wires up the collaborators and the Realm configuration
     * but does no network or Bluetooth work; that work begins in initWithApiKey.
     */
    private BCLManager(Context context) {
        this.mAppContext = context;
        mBundleId = mAppContext.getPackageName();
        mNetworkManager = new ConnectivityChecker(mAppContext);
        mLocationListener = new LocationUpdateListener(this);
        if (null == mLocationManager) {
            // The notification settings and the foreground flag are taken from the statics as they
            // stand at construction time; later setter calls do not reach this instance.
            mLocationManager = new BeaconRangingManager(mAppContext,
                    (LocationManager) mAppContext.getSystemService(Context.LOCATION_SERVICE),
                    mLocationCallback, useForegroundService, sNotificationIcon,
                    sNotificationTitle, sNotificationMessage);
        }
        mBclBeaconLogs = new ArrayList <BeaconRssiRecord>();
        // new Handler() throws if the calling thread has no Looper, so the first getInstance must
        // run on a Looper thread such as the main thread. Posted log and update tasks then run on
        // that thread.
        mLocoHandler    = new Handler();
        mNearestBeacon = new BCLBeacon();

        // Realmの設定
        if (null == mDbManager) {
            // Realm.init must run before any RealmConfiguration is built or any Realm is opened in
            // this class.
            Realm.init(mAppContext);
            final RealmConfiguration.Builder builder = new RealmConfiguration.Builder();
            // Schema version 0 with SchemaSyncMigration. The modules call limits the schema to
            // DBMLocoModule, so only that module's classes live in this file.
            builder.schemaVersion(0);
            builder.migration(new SchemaSyncMigration());
            builder.modules(new DBMLocoModule());
            if (deleteRealmIfMigrationNeededFlag) {
                builder.deleteRealmIfMigrationNeeded();
            }
            // Every Realm.getInstance call in this class uses the configuration built here, so all
            // of them share locoV3.realm.
            builder.name("locoV3.realm");
            final RealmConfiguration realmConfiguration = builder.build();
            mDbManager = new LocoDatabase(realmConfiguration, mAppContext);
        }
        // No listener can be registered yet at this point, so this only sets mState and notifies
        // nobody.
        setState(BCLState.UNINITIALIZED);
    }

    /**
     * Appends only to the in-memory mBclBeaconLogs list; nothing here writes the record to Realm.
     * The id is a random UUID, the RSSI is kept as a string such as "-67", and createdAt is epoch
     * seconds from integer division, so 5999 ms becomes 5.
     */
    final void addBeaconLogsArray(final Beacon beacon, final String beaconId) {
        final BeaconRssiRecord beaconRssiRecord = new BeaconRssiRecord();
        beaconRssiRecord.logId = UUID.randomUUID().toString();
        beaconRssiRecord.beaconId = beaconId;
        beaconRssiRecord.rssi = String.valueOf(beacon.getRssi());
        beaconRssiRecord.createdAt = System.currentTimeMillis() / 1000L;
        this.mBclBeaconLogs.add(beaconRssiRecord);
    }

    @SuppressWarnings("unused")
    private void setBundleId(String bundleId) {
        this.mBundleId = bundleId;
    }

    /**
     * Recreates the handler if terminateService cleared it, and creates a partial wake lock
     * tagged "Loco" if none exists yet. The lock is only created here; WakeLockOnWorker acquires it.
     */
    private void checkLogHandlerAndRegistReciverAndWakeLock() {
        if (null == mLocoHandler) {
            mLocoHandler = new Handler();
        }
        final PowerManager powerManager = (PowerManager) mAppContext.getSystemService(Context.POWER_SERVICE);
        // The static lock is created once per process and reused by later singleton instances,
        // because terminateService releases it but does not clear the field.
        if (null != powerManager && null == mWakeLock) {
            mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loco");
        }

        final IntentFilter mWifiIntentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
    }

    /**
     * Posts UpdateMasterDataTask 86400000 ms, that is 24 hours, ahead. The reference is kept so
     * that scanStart can remove the task and post it again. A second call replaces the reference,
     * while the earlier task stays queued.
     */
    final void checkUpdateMasterData() {
        mUpdateMasterDataRunnable = new UpdateMasterDataTask(this);
        mLocoHandler.postDelayed(mUpdateMasterDataRunnable, 86400000);
    }

    /**
     * Stored in a static that only the private constructor reads, so it must be set before the
     * first getInstance. The Boolean is unboxed on assignment, so passing null throws a
     * NullPointerException.
     */
    public static void deleteRealmIfMigrationNeeded(final Boolean flag) {
        deleteRealmIfMigrationNeededFlag = flag;
    }

    /**
     * Checks the required fields of each beacon and then each of its actions, and returns false at
     * the first failure; an empty list passes. Unlike editCluster, it fills in no defaults.
     */
    private boolean editBeacon (final ArrayList <BCLBeacon> listBeacon) {
        for (final BCLBeacon bcBeacon : listBeacon) {
            if (Boolean.TRUE != isValidBeacon(bcBeacon)) {
                return false;
            }
            for (final BCLAction bcAction : bcBeacon.getActions()) {
                if (Boolean.TRUE != isValidAction(bcAction)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validates each cluster and replaces a null parentId, name, type or image with an empty
     * string on the payload objects themselves. It stops at the first invalid cluster, so the
     * clusters before it have already been changed.
     */
    private boolean editCluster (final ArrayList <BCLCluster> listCluster) {
        for (final BCLCluster bcCluster : listCluster) {
            if(Boolean.TRUE == isValidCluster(bcCluster)) {
                if(null == bcCluster.getParentId()) {
                    bcCluster.setParentId("");
                }
                if(null == bcCluster.getName()) {
                    bcCluster.setName("");
                }
                if(null == bcCluster.getType()) {
                    bcCluster.setType("");
                }
                if(null == bcCluster.getImage()) {
                    bcCluster.setImage("");
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns false at the first region that fails isValidRegion, and true for an empty list.
     */
    private boolean editRegion (final ArrayList <BCLRegion> listRegion) {
        for (final BCLRegion bcRegion : listRegion) {
            if(Boolean.TRUE != isValidRegion(bcRegion)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each action of the beacon fires only when its interval has elapsed. Its timestamp is written
     * right after the listener call, so the next detection within the interval is skipped. With no
     * listener, nothing fires and no timestamp changes.
     */
    final void getBeaconAction (final BCLBeacon beacon) {
        if (null != mListener) {
            for (final BCLAction action : beacon.getActions()) {
                final Boolean flag = isActionIntervalExceeded(action);
                if (Boolean.TRUE == flag) {
                    mListener.onActionDetected(action, "Beacon", beacon);
                    mDbManager.updateActionTimestamp(action.getActionId());
                }
            }
        }
    }

    private int getDeviceLogBufferSize() {
        return this.mDeviceLogsLimit;
    }

    /**
     * Converts the stored milliseconds back to seconds, so the default 60000 reads as 60.
     */
    private int getDeviceLogInterval() {
        return this.mSendDeviceLogsInterval / 1000;
    }

    /**
     * The context from the first call is kept until terminateService clears sInstance; the
     * arguments of later calls are ignored. There is no locking, so the first call should come
     * from a single thread.
     */
    public static BCLManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BCLManager(context);
        }
        return sInstance;
    }

    /**
     * ビーコンのRegionに入った際の処理<br>
     * Regionに紐づくINアクションを通知する<br>
     *
     * @param region ビーコンのRegion
     */
    final void getRegionInAction (final Region region) {
        // The ranging Region carries the UUID, major and minor that startupRangingAndMonitoring
        // built from a stored region. A missing major or minor is passed to findRegionByMajorMinor
        // as null rather than as a number, and when no stored region is found nothing fires.
        final String uuid = region.getId1().toString();
        final Integer major = (null != region.getId2()) ? region.getId2().toInt() : null;
        final Integer minor = (null != region.getId3()) ? region.getId3().toInt() : null;
        final BCLRegion bcRegion = mDbManager.findRegionByMajorMinor(uuid, major, minor);
        if (null != bcRegion) {
            for (final BCLAction action : bcRegion.getInAction()) {
                final Boolean flag = isActionIntervalExceeded(action);
                if (Boolean.TRUE == flag) {
                    // Actions fire in stored order, each gated by its own interval, and are
                    // reported with the tag "RegionIn" and the matching BCLRegion.
                    mListener.onActionDetected(action, "RegionIn", bcRegion);
                    mDbManager.updateActionTimestamp(action.getActionId());
                }
            }
        }

    }

    /**
     * ビーコンのRegionから出た際の処理<br>
     * Regionに紐づくOUTアクションを通知する<br>
     *
     * @param region ビーコンのRegion
     */
    final void getRegionOutAction (final Region region) {
        // Mirrors getRegionInAction, but walks the out actions and reports them with the tag
        // "RegionOut".
        final String uuid = region.getId1().toString();
        final Integer major = (null != region.getId2()) ? region.getId2().toInt() : null;
        final Integer minor = (null != region.getId3()) ? region.getId3().toInt() : null;
        final BCLRegion bcRegion = mDbManager.findRegionByMajorMinor(uuid, major, minor);
        if (null != bcRegion) {
            for (final BCLAction action : bcRegion.getOutAction()) {
                final Boolean flag = isActionIntervalExceeded(action);
                if (Boolean.TRUE == flag) {
                    mListener.onActionDetected(action, "RegionOut", bcRegion);
                    mDbManager.updateActionTimestamp(action.getActionId());
                }
            }
        }
    }

    /**
     * Compares the action's interval, in seconds, with the time since its last stored firing. A
     * missing DBMAction or a null timestamp counts as 0, so a first firing passes. Example:
     * interval 300 and a last firing at 1000; at 1200 the gap is 200 and the result is false, at
     * 1300 the gap equals 300 and the result is true. A Realm failure is printed and treated like
     * a missing timestamp.
     */
    private Boolean isActionIntervalExceeded (final BCLAction action) {
        long lastActionTimestamp = 0;
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final DBMAction dbmAction = realm.where(DBMAction.class)
                    .equalTo("actionId", action.getActionId()).findFirst();
            if (null != dbmAction && null != dbmAction.getActionTimeStamp()) {
                lastActionTimestamp = dbmAction.getActionTimeStamp();
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        long nowTimestamp = System.currentTimeMillis() / 1000L;
        if (action.getInterval() <= (nowTimestamp - lastActionTimestamp)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * True only when strictly more than 86400 seconds, one day, have passed. A gap of exactly
     * 86400 still returns false, so a beacon's battery level is stored at most about once a day.
     */
    private Boolean isBatteryLogIntervalExceeded (final long previousTimestamp) {
        if (1 * 60 * 60 * 24 < System.currentTimeMillis() / 1000L - previousTimestamp) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reports through the listener, as a side effect, why Bluetooth cannot be used:
     * BLUETHOOTHSUPPORT when the device has no adapter, BLUETHOOTHENABLE when it is switched off.
     * Callers only need the boolean to know whether to stop.
     */
    private boolean isBluetoothAvailable() {
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != btAdapter) {
            if (! btAdapter.isEnabled()) {
                raiseError(ErrorCode.BCLERROR_BLUETHOOTHENABLE);
                return false;
            }
            return true;
        }
        raiseError(ErrorCode.BCLERROR_BLUETHOOTHSUPPORT);
        return false;
    }

    /**
     * actionId and name are required. A param with a null key or value sets the result to false,
     * but the loop keeps going and the outcome is the same. An empty param list is valid, and uri
     * and interval are not checked.
     */
    private Boolean isValidAction (final BCLAction action) {
        Boolean flag = Boolean.TRUE;
        //actionId String
        if (null == action.getActionId()) {
            return Boolean.FALSE;
        }
        //actionName String
        if (null == action.getName()) {
            return Boolean.FALSE;
        }
        //params BCLParam[]
        for (final BCLParam param : action.getParams()) {
            //paramKey String
            if (null == param.getKey()) {
                flag = Boolean.FALSE;
            }
            if (null == param.getValue()) {
                flag = Boolean.FALSE;
            }
        }
        return flag;
    }

    /**
     * Requires beaconId, name, uuid, localName and moduleId to be non-null; no other field is
     * checked.
     */
    private Boolean isValidBeacon (final BCLBeacon beacon) {
        Boolean flag = Boolean.TRUE;
        //beaconId String
        if (null == beacon.getBeaconId()) {
            return Boolean.FALSE;
        }
        //name String
        if (null == beacon.getName()) {
            return Boolean.FALSE;
        }
        //uuid String
        if (null == beacon.getUuid()) {
            return Boolean.FALSE;
        }
        //localName String
        if (null == beacon.getLocalName()) {
            return Boolean.FALSE;
        }
        //moduleId String
        if (null == beacon.getModuleId()) {
            return Boolean.FALSE;
        }

        return flag;
    }

    /**
     * Requires clusterId, name and type. editCluster fills in the remaining optional fields only
     * after this check has passed.
     */
    private Boolean isValidCluster (final BCLCluster cluster) {
        Boolean flag = Boolean.TRUE;
        //clusterId String
        if (null == cluster.getClusterId()) {
            return Boolean.FALSE;
        }
        //name String
        if (null == cluster.getName()) {
            return Boolean.FALSE;
        }
        //type String
        if (null == cluster.getType()) {
            return Boolean.FALSE;
        }
        return flag;
    }

    /**
     * The HTTP key must be present because setupLocoParamsData copies it into requestKey.
     */
    private boolean isValidLogApiKey(final BCLModelData payload) {
        return (null != payload.getHttpKey());
    }

    /**
     * The checks run in order, so type is known to be non-null before equals is called on it. A
     * uuid is required only when type is exactly the lowercase string "beacon". Every in action
     * and out action must also pass isValidAction.
     */
    private Boolean isValidRegion (final BCLRegion region) {
        //regionId String
        if (null == region.getRegionId()) {
            return Boolean.FALSE;
        }
        //type String
        if (null == region.getType()) {
            return Boolean.FALSE;
        }
        //name String
        if (null == region.getName()) {
            return Boolean.FALSE;
        }
        if (region.getType().equals("beacon")) {
            //uuid String
            if (null == region.getUuid()) {
                return Boolean.FALSE;
            }
        }
        //inActions BCLAction[]
        for (final BCLAction action : region.getInAction()) {
            if (Boolean.TRUE != isValidAction(action)) {
                return Boolean.FALSE;
            }
        }
        //outActions BCLAction[]
        for (final BCLAction action : region.getOutAction()) {
            if (Boolean.TRUE != isValidAction(action)) {
                return Boolean.FALSE;
            }
        }
        return Boolean.TRUE;
    }

    /**
     * Realm caches one instance per thread and configuration, so the getInstance calls below
     * return that same instance with a reference count, and the transaction begun here spans the
     * parameter and log deletions. The deletions become permanent only if every step succeeds and
     * all URLs are valid; otherwise the transaction is cancelled, either in a catch block or at
     * the end.
     */
    private boolean resetStoredDataAndSetUrls(HashMap urlAndTopicHash) {
        boolean result = false;

        Realm.getInstance(mDbManager.realmConfiguration).beginTransaction();

        // DB 既存情報をクリア
        BCLError error = new BCLError(ErrorCode.BCLERROR_SETLOCOPARAMFAILED);
        final Realm paramsRealm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            // Params are deleted first. If that fails, the error is raised and no logs or URLs are
            // touched.
            paramsRealm.where(DBMLocoParams.class).findAll().deleteAllFromRealm();
            error = null;
        } catch (RealmException | RealmFileException | RealmError e) {
            if (paramsRealm.isInTransaction()) {
                paramsRealm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
        } finally {
            paramsRealm.close();
        }

        if (null != error) {
            raiseError(error);
        } else {
            // 各ログを全件削除し、失敗した時点で中断する
            final List<Class<? extends RealmModel>> logClasses = Arrays.asList(
                    DBMBeaconLog.class, DBMBatteryLog.class, DBMRegionLog.class, DBMEventLog.class);
            // The list holds beacon, battery, region and event logs, in that order; device logs
            // are not in it and survive the reset.
            for (final Class<? extends RealmModel> logClass : logClasses) {
                BCLError logError = new BCLError(ErrorCode.BCLERROR_DATABASE);
                final Realm logRealm = Realm.getInstance(mDbManager.realmConfiguration);
                try {
                    final RealmResults<? extends RealmModel> logs = logRealm.where(logClass).findAll();
                    if (logs.size() > 0) {
                        logs.deleteAllFromRealm();
                    }
                    logError = null;
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (logRealm.isInTransaction()) {
                        logRealm.cancelTransaction();
                    }
                    e.printStackTrace();
                    logError.setDetail(e);
                } finally {
                    logRealm.close();
                }
                if (null != logError) {
                    error = logError;
                    break;
                }
            }

            if (null != error) {
                raiseError(error);
            } else {
                // すべてのURL設定が揃っている場合のみ反映する
                final String[] urlKeys = {"BASE_URL_TYPE_API", "BASE_URL_TYPE_LOGS", "ENDPOINT_BEACONLOG",
                        "ENDPOINT_BATTERYLOG", "ENDPOINT_EVENTLOG", "ENDPOINT_REGIONLOG", "ENDPOINT_DEVICELOG"};
                // A single missing or empty key leaves urlSettings with its old values and result
                // false, which also rolls back the deletions above.
                boolean isValidUrls = true;
                for (final String key : urlKeys) {
                    if (null == urlAndTopicHash.get(key) || ((String) urlAndTopicHash.get(key)).equals("")) {
                        isValidUrls = false;
                    }
                }
                if (isValidUrls) {
                    for (final String key : urlKeys) {
                        mNetworkManager.urlSettings.put(key, (String) urlAndTopicHash.get(key));
                    }
                    this.urlAndTopicHash = urlAndTopicHash;
                    result = true;
                }
            }
        }

        // A failed step may already have cancelled the transaction in its catch block, so both
        // branches check isInTransaction first.
        final Realm transactionRealm = Realm.getInstance(mDbManager.realmConfiguration);
        if (result) {
            if (transactionRealm.isInTransaction()) {
                transactionRealm.commitTransaction();
            }
        } else {
            if (transactionRealm.isInTransaction()) {
                transactionRealm.cancelTransaction();
            }
        }
        transactionRealm.close();
        return result;
    }

    /**
     * With no listener registered, the error is dropped.
     */
    private void raiseError(ErrorCode code) {
        if (null != mListener) {
            BCLError error = new BCLError(code);
            mListener.onError(error);
        }
    }

    /**
     * Clamps the size to 1000..100000 and raises DEVICELOGSIZE when it had to correct it: 500
     * becomes 1000, 200000 becomes 100000, and 5000 is kept as it is.
     */
    private void setDeviceLogBufferSize(final int size) {
        if (1000 > size) {
            this.mDeviceLogsLimit = 1000;
            raiseError(ErrorCode.BCLERROR_DEVICELOGSIZE);
        } else if (100000 < size) {
            this.mDeviceLogsLimit = 100000;
            raiseError(ErrorCode.BCLERROR_DEVICELOGSIZE);
        } else {
            this.mDeviceLogsLimit = size;
        }
    }

    /**
     * Takes seconds and stores milliseconds within 1000..3600000, raising DEVICELOGINTERVAL when
     * it corrects the value: 0 becomes 1000 ms, 7200 becomes 3600000 ms, and 90 becomes 90000 ms.
     * The product is an int, so an input of 2147484 overflows to a negative number and is stored
     * as 1000.
     */
    private void setDeviceLogInterval(final int value) {
        int interval = value * 1000;
        if (1000 > interval) {
            this.mSendDeviceLogsInterval = 1000;
            raiseError(ErrorCode.BCLERROR_DEVICELOGINTERVAL);
        } else if (3600000 < interval) {
            this.mSendDeviceLogsInterval = 3600000;
            raiseError(ErrorCode.BCLERROR_DEVICELOGINTERVAL);
        } else {
            this.mSendDeviceLogsInterval = interval;
        }
    }

    /**
     * Reapplies the stored interval and buffer values through the public setters, so out-of-range
     * stored values are clamped and reported just like caller input. A null field keeps the
     * current value, and device and battery settings are not included.
     */
    final void setLogSettings() {
        final LocoParams locoParams = mDbManager.loadLocoParams();
        if (null != locoParams.beaconLogInterval) {
            setBeaconLogInterval(locoParams.beaconLogInterval);
        }
        if (null != locoParams.eventLogInterval) {
            setEventLogInterval(locoParams.eventLogInterval);
        }
        if (null != locoParams.regionLogInterval) {
            setRegionLogInterval(locoParams.regionLogInterval);
        }
        if (null != locoParams.beaconLogBufferSize) {
            setBeaconLogBufferSize(locoParams.beaconLogBufferSize);
        }
        if (null != locoParams.eventLogBufferSize) {
            setEventLogBufferSize(locoParams.eventLogBufferSize);
        }
        if (null != locoParams.regionLogBufferSize) {
            setRegionLogBufferSize(locoParams.regionLogBufferSize);
        }
    }

    /**
     * Like the title and message setters, this affects only a BeaconRangingManager built after the
     * call.
     */
    public static void setNotificationIcon(int icon) {
        sNotificationIcon = icon;
    }

    public static void setNotificationMessage(String message) {
        sNotificationMessage = message;
    }

    public static void setNotificationTitle(String title) {
        sNotificationTitle = title;
    }

    /**
     * Writes one DBMRegionLog, holding a random id, the region id, the result string and epoch
     * seconds, in its own transaction, then trims region logs to mRegionLogsLimit.
     * gpsLocationChanged passes "1" on entry and "0" on exit. A failed insert raises
     * BCLERROR_DATABASE without detail and skips the trim.
     */
    final void setRegionLog(final BCLRegion region, final String result) {
        String id = UUID.randomUUID().toString();
        String regionId = region.getRegionId();
        long timestamp = System.currentTimeMillis() / 1000L;

        BCLError error = new BCLError(ErrorCode.BCLERROR_DATABASE);
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final DBMRegionLog regionLog = new DBMRegionLog(id, regionId, result, timestamp);
            realm.beginTransaction();
            realm.copyToRealm(regionLog);
            realm.commitTransaction();
            error = null;
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
          if (null == error) {
              error = mDbManager.deleteOldRegionLogs(mRegionLogsLimit);
              if (null != error) {
                  raiseError(error);
              }
          } else {
              raiseError(error);
          }
    }

    /**
     * Read only by the private constructor, so it must be set before the first getInstance.
     */
    public static void setUseForegroundService(boolean useForegroundService) {
        BCLManager.useForegroundService = useForegroundService;
    }

    /**
     * Copies server settings into mBclLocoParams, with defaults for missing values: unique beacon
     * logs false, buffers 10000, intervals 60 (seconds, as the interval setters expect),
     * sending true. mBclLocoParams must already be loaded, as authorizedAppKey does. getSettings,
     * getBuffer and getInterval must be non-null.
     */
    final void setupLocoParamsData(final BCLModelData payload) {
        mBclLocoParams.requestKey = payload.getHttpKey();
        if (null != payload.getSettings().getAggregate()) {
            mBclLocoParams.uniqueLogs = payload.getSettings().getAggregate();
        } else {
            mBclLocoParams.uniqueLogs = Boolean.FALSE;
        }
        if (null != payload.getSettings().getBuffer().getBeaconLogs()) {
            mBclLocoParams.beaconLogBufferSize = payload.getSettings().getBuffer().getBeaconLogs();
        } else {
            mBclLocoParams.beaconLogBufferSize = 10000;
        }
        if (null != payload.getSettings().getInterval().getBeaconLogs()) {
            mBclLocoParams.beaconLogInterval = payload.getSettings().getInterval().getBeaconLogs();
        } else {
            mBclLocoParams.beaconLogInterval = 60;
        }
        if (null != payload.getSettings().getBuffer().getEventLogs()) {
            mBclLocoParams.eventLogBufferSize = payload.getSettings().getBuffer().getEventLogs();
        } else {
            mBclLocoParams.eventLogBufferSize = 10000;
        }
        if (null != payload.getSettings().getInterval().getEventLogs()) {
            mBclLocoParams.eventLogInterval = payload.getSettings().getInterval().getEventLogs();
        } else {
            mBclLocoParams.eventLogInterval = 60;
        }
        if (null != payload.getSettings().getBuffer().getRegionLogs()) {
            mBclLocoParams.regionLogBufferSize = payload.getSettings().getBuffer().getRegionLogs();
        } else {
            mBclLocoParams.regionLogBufferSize = 10000;
        }
        if (null != payload.getSettings().getInterval().getRegionLogs()) {
            mBclLocoParams.regionLogInterval = payload.getSettings().getInterval().getRegionLogs();
        } else {
            mBclLocoParams.regionLogInterval = 60;
        }
        if (null != payload.getSettings().getSending()) {
            mBclLocoParams.sendingLog = payload.getSettings().getSending();
        } else {
            mBclLocoParams.sendingLog = Boolean.TRUE;
        }
        // Stored as text; authorizedAppKey later sends the stored lastUpdate string back with its
        // authorization request.
        mBclLocoParams.lastUpdate = String.valueOf(payload.getLastUpdate());
    }

    /**
     * Sorts a copy with BeaconDistanceComparator and leaves the caller's collection unchanged.
     */
    static Collection<Beacon> sortScanBeacons(Collection<Beacon> beacons) {
        ArrayList<Beacon> sortedBeacons = new ArrayList<Beacon>(beacons);
        Collections.sort(sortedBeacons, new BeaconDistanceComparator());
        return sortedBeacons;
    }

    final void updateBeaconBatteryInfo(final Beacon beacon, final String beaconId) {
        // The fourth identifier is parsed as a hex string of AD structures, after its first two
        // characters, such as a 0x prefix, are dropped.
        final String hexStr = String.valueOf(beacon.getIdentifier(3)).substring(2);
        int count = hexStr.length();
        final ArrayList <String> adStructures = new ArrayList <>();
        final HashMap<String, String> result = new HashMap<>();

        // AD structures の分解
        int offset = 0;
        // Each AD structure is a length byte, written as two hex chars, followed by that many
        // bytes, so the offset advances by (length + 1) * 2 chars. Example: "020a05" has length
        // 02, the next offset is 6, and the structure kept is "0a05". The loop ends only through
        // its breaks: no room left for a length byte, a zero length, or a structure that runs past
        // the data.
        while (0 < count) {
            final int dataStart = offset + 2;
            if (hexStr.length() < dataStart) {
                break;
            }
            final long fieldLength = Long.parseLong(hexStr.substring(offset, dataStart), 16);
            if (0L == fieldLength) {
                break;    // 切り出し長さ:0のとき終了
            }
            offset += ((int) fieldLength + 1) * 2;
            if (hexStr.length() < offset) {
                break;    // 切り出し長さがデータ長を超える場合は終了
            }
            final String adStructure = hexStr.substring(dataStart, offset);
            adStructures.add(adStructure);
        }
        // AD structures から取り出したい情報のみ切り出し
        int percent = -1;    // 取り出せなかった場合-1を入れる
        // The first two hex chars of a structure give its type. Service data "16" carries a
        // two-byte service id in chars 2 to 6; for the two ids handled below, the battery byte is
        // at chars 18 to 20. Only percent is used after this loop; the other map entries are
        // collected but not read.
        for(int i = 0; i < adStructures.size(); i++) {
            String dType = adStructures.get(i).substring(0, 2);
            switch (dType) {
                case "16":    // Service Data(16bit)
                    result.put("serviceData", adStructures.get(i));
                    if (result.get("serviceData").length() < 6) {
                        break;
                    }
                    final String service = result.get("serviceData").substring(2, 6);
                    switch (service) {
                        case "0dd0":
                            if (result.get("serviceData").length() < 20) {
                                break;
                            }
                            // The byte is taken as a percent as it is: chars "64" give 100, and a
                            // higher byte gives up to 255.
                            percent = (int) Long.parseLong(result.get("serviceData").substring(18, 20), 16);
                            break;

                        case "0150":
                            if (result.get("serviceData").length() < 20) {
                                break;
                            }
                            // Example: byte 0x50 is 80; 80 * 0.0140625 = 1.125, and (1.125 - 0.9)
                            // / 0.3 ≈ 0.75, which gives about 75 after the int cast truncates.
                            // Byte 0x3c is 60, which gives 0.84375; that is below 0.9, so the
                            // percent is clamped to 0.
                            long second = Long.parseLong(result.get("serviceData").substring(18, 20), 16);
                            // 換算値 0.9〜1.2 を 0〜100% とする
                            float rate = ((second * 0.0140625f) - 0.9f) / 0.30000007f;
                            float per = (rate * 100);
                            if (per < 0) {
                                per = 0;
                            } else if (per > 100) {
                                per = 100;
                            }
                            percent = (int) per;
                            break;
                    }
                    break;
                case "0a":    // Tx Power Level
                    result.put("txPowerLevel", adStructures.get(i).substring(2));
                    break;
                case "08":    // ShortenedLocalName:station
                case "09":    // CompleteLocalName:station
                    result.put("localName", adStructures.get(i).substring(2));
                    break;
            }
        }

        // バッテリーレベルを取り出せていれば時間と共に登録・保存処理
        if (percent > -1) {
            // DBに保存されていた最終更新時刻の取得
            final Long hisBatteryTimeStamp = mDbManager.getBeaconBatteryTimestamp(beaconId);

            // A level is saved when the beacon has no stored battery timestamp or its last one is
            // more than a day old. The beacon's battery field is updated first, then a battery log
            // record is saved, then battery logs are trimmed to mBatteryLogsLimit. Each error is
            // raised and stops the steps after it.
            if (null == hisBatteryTimeStamp || Boolean.TRUE == isBatteryLogIntervalExceeded(hisBatteryTimeStamp)) {
                BCLError error;
                // DBにバッテリーレベル情報保存
                error = mDbManager.updateBeaconBattery(percent, beaconId);
                if (null == error) {
                    BeaconBatteryRecord beaconBatteryRecord = new BeaconBatteryRecord();
                    beaconBatteryRecord.logId = UUID.randomUUID().toString();
                    beaconBatteryRecord.beaconId = beaconId;
                    beaconBatteryRecord.batteryLevel = percent;
                    beaconBatteryRecord.detectedAt = (System.currentTimeMillis() / 1000L);
                    beaconBatteryRecord.beaconId.equals("");
                    error = mDbManager.saveBatteryLog(beaconBatteryRecord);
                    if (null != error) {
                        raiseError(error);
                    } else {
                        error = mDbManager.deleteOldBatteryLogs(mBatteryLogsLimit);
                        if (null != error) {
                            raiseError(error);
                        }
                    }
                } else {
                    raiseError(error);
                }
            }
        }
    }

    /**
     * SecureBeacon・位置情報パケットから得たバッテリー残量を登録する
     *
     * @param percent バッテリ残量 パーセント
     * @param localName ローカルネーム(moduleIdとして検索する)
     */
    final void updateBeaconBatteryInfoSecureAndLocationPacket(final int percent, final String localName) {
        if (null != localName) {
            final HashMap <String, Object> searchVals = new HashMap <>();
            searchVals.put("moduleId", localName);
            // The local name is matched against moduleId. With several matches, the first match's
            // beaconId is used; with none, nothing is saved. From here on, the save path is the
            // same as in updateBeaconBatteryInfo.
            final ArrayList <BCLBeacon> matchedBeacons = mDbManager.findBeaconsByFilter(searchVals);
            if (0 < matchedBeacons.size()) {
                final String beaconId = matchedBeacons.get(0).getBeaconId();
                // バッテリーレベルを取り出せていれば時間と共に登録・保存処理
                if (percent > -1) {
                    // DBに保存されていた最終更新時刻の取得
                    final Long hisBatteryTimeStamp = mDbManager.getBeaconBatteryTimestamp(beaconId);

                    if (null == hisBatteryTimeStamp || Boolean.TRUE == isBatteryLogIntervalExceeded(hisBatteryTimeStamp)) {
                        BCLError error;
                        // DBにバッテリーレベル情報保存
                        error = mDbManager.updateBeaconBattery(percent, beaconId);
                        if (null == error) {
                            final BeaconBatteryRecord beaconBatteryRecord = new BeaconBatteryRecord();
                            beaconBatteryRecord.logId = UUID.randomUUID().toString();
                            beaconBatteryRecord.beaconId = beaconId;
                            beaconBatteryRecord.batteryLevel = percent;
                            beaconBatteryRecord.detectedAt = (System.currentTimeMillis() / 1000L);
                            beaconBatteryRecord.beaconId.equals("");
                            error = mDbManager.saveBatteryLog(beaconBatteryRecord);
                            if (null != error) {
                                raiseError(error);
                            } else {
                                error = mDbManager.deleteOldBatteryLogs(mBatteryLogsLimit);
                                if (null != error) {
                                    raiseError(error);
                                }
                            }
                        } else {
                            raiseError(error);
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces all master data inside one Realm transaction: clearAllData, then clusters, regions
     * and params, each step skipped once an earlier step has returned an error. Because Realm
     * returns the same instance per thread, the second getInstance sees the transaction begun on
     * the first; it commits when no error occurred and cancels otherwise. Returns the first error,
     * or null.
     */
    final BCLError updateMasterData(final ArrayList <BCLCluster> bcClusters,
                              final ArrayList <BCLRegion> bcRegions,
                              final LocoParams locoParams) {
        // マスタデータ更新処理を行う前に既存のレコードを消去
        BCLError error;
        final Realm transactionRealm = Realm.getInstance(mDbManager.realmConfiguration);
        transactionRealm.beginTransaction();
        error = mDbManager.clearAllData(true);
        
        // 新しいデータを登録処理
        if (null == error) {
            error = mDbManager.saveClusters(bcClusters, true);
        }
        if (null == error) {
            error = mDbManager.saveRegions(bcRegions, true);
        }
        if (null == error) {
            error = mDbManager.saveLocoParams(locoParams, true);
        }
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        if (null == error) {
            if (realm.isInTransaction()) {
                realm.commitTransaction();
            }
        } else {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
        }
        realm.close();
        transactionRealm.close();
        return error;
    }

    /**
     * For a 200 response it checks, stopping at the first failure, the HTTP key, every cluster
     * (filling in its defaults), the beacons of each cluster and every region; a failure returns
     * false without raising an error. Any other code raises BCLERROR_APISERVER with the server
     * message as detail and returns true, so the result speaks only to the validation of a 200
     * payload.
     */
    final boolean validateLocoModels(final BCLRootModel rootModel) {
        if (rootModel.getCode() == 200) {
            if (Boolean.TRUE != isValidLogApiKey(rootModel.getPayload())) {
                return false;
            }
            if (Boolean.TRUE != editCluster(rootModel.getPayload().getClusters())) {
                return false;
            }
            for (final BCLCluster bcCluster : rootModel.getPayload().getClusters()) {
                if (Boolean.TRUE != editBeacon(bcCluster.getBeacons())) {
                    return false;
                }
            }
            if (Boolean.TRUE != editRegion(rootModel.getPayload().getRegions())) {
                return false;
            }
        } else {
            raiseError(ErrorCode.BCLERROR_APISERVER, new Throwable(rootModel.getMessage()));
        }
        return true;
    }

    /**
     * Releases the lock only if it is currently held.
     */
    private static void wakeLockOff () {
      if(null!= mWakeLock && mWakeLock.isHeld()) {
        mWakeLock.release();
      }
    }

    /**
     * The isHeld check keeps repeated start requests from stacking acquisitions. acquire is called
     * without a timeout, so the lock stays held until it is released in wakeLockOff or
     * terminateService.
     */
    private static void wakeLockOn () {
      if(null!= mWakeLock && !mWakeLock.isHeld()) {
        mWakeLock.acquire();
      }
    }

    /**
     * イベントログを登録する<br>
     * キー・値は255文字を超える場合は切り詰めて登録する<br>
     *
     * @param logKey String
     * @param logVal String
     * @return 切り詰めが発生しなかった場合true
     */
    @SuppressWarnings("unused")
    public boolean addEventLog(String logKey, String logVal) {
        boolean ret;
        
        // Key and value are each cut to their first 255 characters, and the result is false if
        // either was cut. Example: a 300-character key and a 10-character value store 255 and 10
        // characters and return false. A null key or value throws a NullPointerException before
        // anything is stored.
        if (logKey.length() > 255) {
            logKey = logKey.substring(0, 255);
            ret = false;
        } else {
            ret = true;
        }
        
        if (logVal.length() > 255) {
            logVal = logVal.substring(0, 255);
            ret = false;
        }
        
        String id = UUID.randomUUID().toString();
        long timestamp = System.currentTimeMillis() / 1000L;
        
        // The event is written in its own transaction. On success, event logs are trimmed to
        // mEventLogsLimit; on failure, BCLERROR_DATABASE goes to the listener with the exception
        // as detail. The truncation result is returned either way.
        BCLError error = new BCLError(ErrorCode.BCLERROR_DATABASE);
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final DBMEventLog eventLog = new DBMEventLog(id, "", logKey, logVal, timestamp);
            realm.beginTransaction();
            realm.copyToRealm(eventLog);
            realm.commitTransaction();
            error = null;
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
        } finally {
            realm.close();
        }
        if (null == error) {
            error = mDbManager.deleteOldEventLogs(mEventLogsLimit);
            if (null != error) {
                raiseError(error);
            }
        } else {
            raiseError(error);
        }
        return ret;
    }

    /**
     * 環境設定情報を取得する 毎回必ず通信が発生する<br>
     * ように注意<br>
     *
     * @param apiToken アプリケーションキー
     * @param requestType request種別
     * @param bundleId アプリケーションID
     */
    public void authorizedAppKey(final String apiToken, final String requestType,
                                 final String bundleId) {
        // Params are reloaded from the database on every call. With a stored deviceId, the stored
        // lastUpdate is sent. Otherwise a new random deviceId is set on the in-memory params
        // and an empty last-update time is sent.
        mBclLocoParams = mDbManager.loadLocoParams();
        if (null != mBclLocoParams.deviceId) {
            mNetworkManager.requestAuthorization(mNetWorkCallBack, apiToken, this.mBclLocoParams.lastUpdate,
                    requestType, bundleId);
        } else {
            mBclLocoParams.deviceId = UUID.randomUUID().toString();
            mNetworkManager.requestAuthorization(mNetWorkCallBack, apiToken, "", requestType, bundleId);
        }
    }

    /**
     * getActionByCondition
     *
     * @param filter
     *          actionId(String) 検索するactionIdを設定する。(Optional)
     *          actionName(String) 検索するactionNameを設定する。(Optional)
     *          uri(String) 検索対象のuriを設定する。(Optional)
     *          interval(Integer) 検索対象のintervalを設定する。(Optional)
     * @return 検索条件に合致したBCLActionのリスト。一致するものが無い場合は空のリストが返却される。<br>
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLAction> getActionByCondition(HashMap <String, Object> filter) {
        // Only actionId, actionName, uri and interval are used as filter keys; other keys, and
        // values that are not String, Integer or Double, are skipped. An empty filter returns an
        // empty list, while a filter holding only skipped entries returns every action. Results
        // are copied into BCLAction and BCLParam objects because managed Realm objects cannot be
        // read after the Realm closes.
        final ArrayList <BCLAction> results = new ArrayList <>();
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final RealmQuery<DBMAction> query = realm.where(DBMAction.class);
            if (filter.size() > 0) {
                for (final String key : filter.keySet()) {
                    if (!key.equals("actionId") && !key.equals("actionName") && !key.equals("uri")
                            && !key.equals("interval")) {
                        continue;
                    }
                    if (filter.get(key) instanceof String) {
                        query.equalTo(key, (String) filter.get(key));
                    } else if (filter.get(key) instanceof Integer) {
                        query.equalTo(key, (Integer) filter.get(key));
                    } else if (filter.get(key) instanceof Double) {
                        query.equalTo(key, (Double) filter.get(key));
                    }
                }
                for (final DBMAction action : query.findAll()) {
                    final ArrayList <BCLParam> params = new ArrayList <>();
                    for (final DBMParam param : action.getParams()) {
                        params.add(new BCLParam(param.getKey(), param.getValue()));
                    }
                    results.add(new BCLAction(action.getActionId(), action.getActionName(), action.getUri(),
                            action.getInterval(), params));
                }
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return results;
    }

    /**
     * getActionsメソッド<br>
     *
     * @return 取得済みのactionsをすべて返す。actionが一つも無い場合は空のリストが返る。
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLAction> getActions() {
        // Converts each stored action, with its params, into plain objects before the Realm
        // closes. A Realm error is printed, and whatever was collected up to that point is
        // returned.
        final ArrayList <BCLAction> results = new ArrayList <>();
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            for (final DBMAction action : realm.where(DBMAction.class).findAll()) {
                final ArrayList <BCLParam> params = new ArrayList <>();
                for (final DBMParam param : action.getParams()) {
                    params.add(new BCLParam(param.getKey(), param.getValue()));
                }
                results.add(new BCLAction(action.getActionId(), action.getActionName(), action.getUri(),
                        action.getInterval(), params));
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return results;
    }

    /**
     * getBeaconByCondition<br>
     *
     * @param   filter 検索条件<br>
     * @return 一致したビーコンが返る。<br>
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLBeacon> getBeaconByCondition(HashMap <String, Object> filter) {
        // The filtering is done entirely by LocoDatabase.findBeaconsByFilter.
        return mDbManager.findBeaconsByFilter(filter);
    }

    /**
     * getBeaconLogBufferSize
     *
     * @return 現在のログ内部保持件数を返す<br>
     */
    @Deprecated
    @SuppressWarnings("unused")
    public int getBeaconLogBufferSize() {
        return mBeaconLogsLimit;
    }

    /**
     * getBeaconLogInterval
     *
     * @return ビーコンログの送信間隔を返す。初期値は60[s]<br>
     */
    @Deprecated
    @SuppressWarnings("unused")
    public int getBeaconLogInterval() {
        // Returns seconds, that is the stored milliseconds divided by 1000; the default is 60.
        return mSendBeaconLogsInterval / 1000;
    }

    /**
     * getBeaconsメソッド<br>
     *
     * @return 取得済みのbeaconsをすべて返す。beaconが一つも無い場合は空のリストが返る。
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLBeacon> getBeacons() {
        final ArrayList <BCLBeacon> results = new ArrayList <>();
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            for (final DBMBeacon beacon : realm.where(DBMBeacon.class).findAll()) {
                results.add(LocoDatabase.toBeacon(beacon));
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return results;
    }

    /**
     * getClusterByConditionメソッド
     *
     * @param   filter 検索条件
     * - clusterId(String) 検索条件に使用するclusterIdを設定(Optional)
     * - parentId(String) 検索条件に使用するparentIdを設定(Optional)
     * - name(String) 検索条件に使用するnameを設定(Optional)
     * - type(String) 検索条件に使用するtypeを設定(Optional)
     * - cmPerPixel(Double) 検索条件に使用するcmPerPixelを設定(Optional)
     * - attCoef(Double) 検索条件に使用するattCoefを設定(Optional)
     * - image(String) 検索条件に使用するimageを設定(Optional)
     * @return 検索条件に一致するclusterのリストが返る。
     * 一致するものが無い場合は空のリストが返る<br>
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLCluster> getClusterByCondition(HashMap <String, Object> filter) {
        // Follows the same rules as getActionByCondition: only the listed keys count, only String,
        // Integer or Double values count, and an empty filter yields an empty list. The beacons of
        // each cluster are converted with LocoDatabase.toBeacon.
        final ArrayList <BCLCluster> results = new ArrayList <>();
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final RealmQuery<DBMCluster> query = realm.where(DBMCluster.class);
            if (filter.size() > 0) {
                for (final String key : filter.keySet()) {
                    if (!key.equals("clusterId") && !key.equals("parentId") && !key.equals("name")
                            && !key.equals("type") && !key.equals("cmPerPixel") && !key.equals("attCoef")
                            && !key.equals("image")) {
                        continue;
                    }
                    if (filter.get(key) instanceof String) {
                        query.equalTo(key, (String) filter.get(key));
                    } else if (filter.get(key) instanceof Integer) {
                        query.equalTo(key, (Integer) filter.get(key));
                    } else if (filter.get(key) instanceof Double) {
                        query.equalTo(key, (Double) filter.get(key));
                    }
                }
                for (final DBMCluster cluster : query.findAll()) {
                    final RealmList<DBMBeacon> beacons = cluster.getBeacons();
                    final ArrayList <BCLBeacon> bcBeacons = new ArrayList <>();
                    for (final DBMBeacon beacon : beacons) {
                        bcBeacons.add(LocoDatabase.toBeacon(beacon));
                    }
                    results.add(new BCLCluster(cluster.getClusterId(), cluster.getParentId(), cluster.getName(),
                            cluster.getType(), bcBeacons, cluster.getImage(), cluster.getCmPerPixel(),
                            cluster.getAttCoef()));
                }
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return results;
    }

    /**
     * getClustersメソッド<br>
     *
     * @return 取得済みクラスターデータをすべて返す
     * - Clusterは一つも無い場合あり<br>
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLCluster> getClusters() {
        final ArrayList <BCLCluster> results = new ArrayList <>();
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            // Unlike the filtered query, this returns every stored cluster together with its
            // beacons.
            for (final DBMCluster cluster : realm.where(DBMCluster.class).findAll()) {
                final RealmList<DBMBeacon> beacons = cluster.getBeacons();
                final ArrayList <BCLBeacon> bcBeacons = new ArrayList <>();
                for (final DBMBeacon beacon : beacons) {
                    bcBeacons.add(LocoDatabase.toBeacon(beacon));
                }
                results.add(new BCLCluster(cluster.getClusterId(), cluster.getParentId(), cluster.getName(),
                        cluster.getType(), bcBeacons, cluster.getImage(), cluster.getCmPerPixel(),
                        cluster.getAttCoef()));
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return results;
    }

    /**
     * getDeviceIdメソッド<br>
     *
     * @return デバイスID
     * まだ採番されていない場合はnullを返す
     */
    @SuppressWarnings("unused")
    public String getDeviceId() {
        // A device id exists only after authorizedAppKey has loaded or created mBclLocoParams;
        // before that, this returns null.
        if (null != mBclLocoParams && null != mBclLocoParams.deviceId) {
        return mBclLocoParams.deviceId;
        } else {
            return null;
        }
    }

    /**
     * getEventLogBufferSize
     *
     * @return 現在のログ内部保持件数を返す<br>
     */
    @Deprecated
    @SuppressWarnings("unused")
    public int getEventLogBufferSize() {
        return mEventLogsLimit;
    }

    /**
     * getEventLogInterval
     *
     * @return イベントログの送信間隔を返す。初期値は60[s]<br>
     */
    @Deprecated
    @SuppressWarnings("unused")
    public int getEventLogInterval() {
        return mSendEventLogsInterval / 1000;
    }

    /**
     * GPSのリージョンに入ったときの処理<br>
     *
     * @param region GPSのRegion
     */
    @SuppressWarnings("unused")
    public void getGpsRegionInAction(final BCLRegion region) {
        // Applies the same per-action interval gate as beacon regions and reports "RegionIn" with
        // the GPS region itself. It calls the listener directly, so callers must make sure one is
        // set, as gpsLocationChanged does.
        if (null != region) {
            for (final BCLAction action : region.getInAction()) {
                final Boolean flag = isActionIntervalExceeded(action);
                if (Boolean.TRUE == flag) {
                    mListener.onActionDetected(action, "RegionIn", region);
                    mDbManager.updateActionTimestamp(action.getActionId());
                }
            }
        }
    }

    /**
     * GPSのリージョンから出て行ったときの処理<br>
     *
     * @param region GPSのRegion
     */
    @SuppressWarnings("unused")
    public void getGpsRegionOutAction(final BCLRegion region) {
        // The exit counterpart: reports "RegionOut" for each out action whose interval has
        // elapsed.
        if (null != region) {
            for (final BCLAction action : region.getOutAction()) {
                final Boolean flag = isActionIntervalExceeded(action);
                if (Boolean.TRUE == flag) {
                    mListener.onActionDetected(action, "RegionOut", region);
                    mDbManager.updateActionTimestamp(action.getActionId());
                }
            }
        }
    }

    @SuppressWarnings("unused")
    public BCLManagerEventListener getListener() {
        return mListener;
    }

    /**
     * getNearestBeaconIdメソッド
     *
     * @return 一番近いビーコンのビーコンID<br>
     * スキャンしなかった場合はnull
     */
    @SuppressWarnings("unused")
    public String getNearestBeaconId() {
        // Reads the beacon id of mNearestBeacon, which is null until a scan has set a nearest
        // beacon.
        return mNearestBeacon.getBeaconId();
    }

    /**
     * getRegionByConditionメソッド<br>
     *
     * @param   filter 検索条件<br>
     * - regionId(String) 検索条件に使用するregionIdを設定する。(Optional)
     * - type(String) 検索条件に使用するtypeを設定する。(Optional)
     * - name(String) 検索条件に使用するnameを設定する。(Optional)
     * - uuid(String) 検索条件に使用するuuidを設定する。大文字小文字は区別しない。(Optional)
     * - major(Integer) 検索条件に使用するmajorを設定する。(Optional)
     * - minor(Integer) 検索条件に使用するminorを設定する。(Optional)
     * - latitude 検索条件に使用するlatitudeを設定する。(Optional)
     * - longitude 検索条件に使用するlongitudeを設定する。(Optional)<br>
     * - radius 検索条件に使用するradiusを設定する。(Optional)
     * @return 検索条件に一致するregionのリストが返る。一致するものが無い場合は空のリストが返る。<br>
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLRegion> getRegionByCondition(HashMap <String, Object> filter) {
        // Every key except uuid is matched exactly. As in the other condition queries, unknown
        // keys are ignored and an empty filter returns an empty list.
        final ArrayList <BCLRegion> results = new ArrayList <>();
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final RealmQuery<DBMRegion> query = realm.where(DBMRegion.class);
            if (filter.size() > 0) {
                for (final String key : filter.keySet()) {
                    if (!key.equals("regionId") && !key.equals("type") && !key.equals("name")
                            && !key.equals("uuid") && !key.equals("major") && !key.equals("minor")
                            && !key.equals("latitude") && !key.equals("longitude") && !key.equals("radius")) {
                        continue;
                    }
                    if (filter.get(key) instanceof String) {
                        if (key.equals("uuid")) {
                            query.equalTo(key, (String) filter.get(key), Case.INSENSITIVE);
                        } else {
                            query.equalTo(key, (String) filter.get(key));
                        }
                    } else if (filter.get(key) instanceof Integer) {
                        query.equalTo(key, (Integer) filter.get(key));
                    } else if (filter.get(key) instanceof Double) {
                        query.equalTo(key, (Double) filter.get(key));
                    }
                }
                for (final DBMRegion region : query.findAll()) {
                    results.add(LocoDatabase.toRegion(region));
                }
            }
        } catch (RealmException | RealmFileException | RealmError e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            e.printStackTrace();
        } finally {
            realm.close();
        }
        return results;
    }

    /**
     * getRegionLogBufferSize
     *
     * @return 現在のログ内部保持件数を返す<br>
     */
    @Deprecated
    @SuppressWarnings("unused")
    public int getRegionLogBufferSize() {
        return mRegionLogsLimit;
    }

    /**
     * getRegionLogInterval
     *
     * @return リージョンログの送信間隔を返す。初期値は60[s]<br>
     */
    @Deprecated
    @SuppressWarnings("unused")
    public int getRegionLogInterval() {
        // Milliseconds divided back into seconds, so a value set as 90 reads as 90.
        return mSendRegionLogsInterval / 1000;
    }

    /**
     * getRegionsメソッド<br>
     *
     * @return 取得済みリージョンデータをすべて返す
     * - Regionは一つも無い場合あり<br>
     */
    @SuppressWarnings("unused")
    public ArrayList<BCLRegion> getRegions() {
        // Loaded fresh from Realm by LocoDatabase on each call.
        return mDbManager.loadRegions();
    }
    @SuppressWarnings("unused")
    public BCLState getState() {
        return mState;
    }

    @SuppressWarnings("unused")
    public void gpsLocationChanged(Location location) {
        // distanceBetween writes the distance in metres into result[0]; only that slot is read.
        final float [] result = new float[3];
        final ArrayList <BCLRegion> gpsRegions = mDbManager.loadRegions();
        // Regions are reloaded from Realm on every location fix, and only those whose type is
        // exactly "Geofence" take part.
        for (final BCLRegion region  : gpsRegions) {
            if (region.getType().equals("Geofence")) {
                Location.distanceBetween(region.getLatitude(), region.getLongitude(),
                        location.getLatitude(), location.getLongitude(), result);
                // A region counts as entered when the distance is at most its radius. Example:
                // with radius 100 and distance 80, a region not yet in mIntrudingGpsRegions fires
                // onRegionIn, has its in actions checked, is added to the list, and gets a region
                // log "1". Adding and logging happen even when no listener is set.
                if (result[0] <= region.getRadius()) {
                    Boolean isEntered = true;
                    for (BCLRegion intruding : mIntrudingGpsRegions) {
                        if (intruding.getRegionId().equals(region.getRegionId())) {
                            isEntered = false;
                            break;
                        }
                    }
                    if (isEntered) {
                        if (null != mListener) {
                            mListener.onRegionIn(region);
                            if (null != region.getInAction() && region.getInAction().size() > 0) {
                                getGpsRegionInAction(region);
                            }
                        }
                        mIntrudingGpsRegions.add(region);
                        setRegionLog(region, "1");
                    }
                } else if (mIntrudingGpsRegions.size() >= 1) {
                    // Outside the radius, only a region recorded as inside gets onRegionOut, its
                    // out actions, removal from the list and a region log "0". The list is walked
                    // from the end so that removing an entry does not skip the next one.
                    for (int count = mIntrudingGpsRegions.size() - 1; count >= 0; count--) {
                        BCLRegion intruding = mIntrudingGpsRegions.get(count);
                        if (intruding.getRegionId().equals(region.getRegionId())) {
                            if (null != mListener) {
                                mListener.onRegionOut(region);
                                if (null != region.getOutAction() && region.getOutAction().size() > 0) {
                                    getGpsRegionOutAction(region);
                                }
                            }
                            mIntrudingGpsRegions.remove(intruding);
                            setRegionLog(region, "0");
                        }
                    }
                }
            }
        }
    }

    /**
     * APIキーで初期化する<br>
     * <br>
     *
     * @param apiKey String アプリケーションAPIキー
     * @param startAutomatically 自動でスキャンを開始する場合true
     */
    @SuppressWarnings("unused")
    public void initWithApiKey(final String apiKey, final Boolean startAutomatically) {
        // The key is stored, and the handler and wake lock prepared, even when the state check
        // skips the rest. From UNINITIALIZED or ERROR the order is: network (failure sets ERROR
        // and raises OFFLINE), Bluetooth and location permission (both raise errors but leave the
        // state as it is), then INITIALIZING. A null or empty key then turns the state to ERROR
        // with APIKEYNOTFOUND; otherwise an "initialize" authorization request is sent.
        mApiKey = apiKey;
        checkLogHandlerAndRegistReciverAndWakeLock();
        if (mState == BCLState.UNINITIALIZED || mState == BCLState.ERROR) {
            boolean status = ConnectivityChecker.isConnected(mAppContext);
            if (!status) {
                // ネットワークに繋がらない場合のエラー等の処理
                setState(BCLState.ERROR);
                raiseError(ErrorCode.BCLERROR_OFFLINE);
                return;
            }

            if (isBluetoothAvailable()) {
                if (ContextCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    // パーミッションが取得されていない場合のエラー等の処理
                    raiseError(ErrorCode.BCLERROR_LOCATIONINFO);
                    return;
                }

                if (mState != BCLState.READY || mState != BCLState.SCANNING) {
                    mAutoScanFlg = startAutomatically;
                    setState(BCLState.INITIALIZING);
                    if (null == apiKey || apiKey.length() < 1) {
                        setState(BCLState.ERROR);
                        raiseError(ErrorCode.BCLERROR_APIKEYNOTFOUND);
                        return;
                    }
                    // 通信処理
                    authorizedAppKey(apiKey, "initialize", mBundleId);
                }
            }
        }
    }
    /**
     * バッテリログを送信するタスクを登録するメソッド
     *
     * @param uri URL
     * @param token アプリケーションキー
     */
    public void postBatteryLogs(final String uri, final String token) {
        // Runs BatteryLogSendTask once after mSendBatteryLogsInterval ms, 60000 by default. The
        // handler must exist, so after any terminateService this needs initWithApiKey first.
        mBatteryLogRunnable = new BatteryLogSendTask(this, uri, token);
        mLocoHandler.postDelayed(mBatteryLogRunnable, mSendBatteryLogsInterval);
    }

    /**
     * ビーコンログを送信するタスクを登録するメソッド
     *
     * @param uri URL
     * @param token アプリケーションキー
     */
    public void postBeaconLogs(final String uri, final String token) { 
        // The same pattern for beacon logs, timed by the interval set through
        // setBeaconLogInterval.
        mBeaconLogRunnable = new BeaconLogSendTask(this, uri, token);
        mLocoHandler.postDelayed(mBeaconLogRunnable, mSendBeaconLogsInterval);
    }

    /**
     * デバイスログを送信するタスクを登録するメソッド
     *
     * @param uri URL
     * @param token アプリケーションキー
     */
    public void postDeviceLogs(final String uri, final String token) {
        mDeviceLogRunnable = new DeviceLogTask(this, uri, token);
        // Unlike the other log posts, this runs DeviceLogTask as soon as the handler reaches it,
        // with no delay.
        mLocoHandler.post(mDeviceLogRunnable);
    }

    /**
     * イベントログを送信するタスクを登録するメソッド
     *
     * @param uri URL
     * @param token アプリケーションキー
     */
    public void postEventLogs(final String uri, final String token) {
        mEventLogRunnable = new EventLogTask(this, uri, token);
        // Event logs are sent after mSendEventLogsInterval; each call replaces the stored runnable
        // reference.
        mLocoHandler.postDelayed(mEventLogRunnable, mSendEventLogsInterval);
    }

    /**
     * リージョンログを送信するタスクを登録するメソッド
     *
     * @param uri URL
     * @param token アプリケーションキー
     */
    public void postRegionLogs(final String uri, final String token) {
        mRegionLogRunnable = new RegionLogTask(this,  uri, token);
        // Region logs are sent after mSendRegionLogsInterval, which setRegionLogInterval keeps
        // between 1000 and 3600000 ms.
        mLocoHandler.postDelayed(mRegionLogRunnable, mSendRegionLogsInterval);
    }

    /**
     * リスナ削除メソッド<br>
     * setListenerメソッドで登録済みの
     * BCLManagerEventListenerを削除する
     */
    @SuppressWarnings("unused")
    public void removeListener() {
        // After this, errors and state changes are dropped until a new listener is set.
        mListener = null;
    }

    /**
     * スキャンを開始するためのメソッド
     * initWithApiKeyメソッドが完了してstateがReadyになっている必要がある
     */
    @SuppressWarnings("unused")
    public void scanStart() {

        mState.toString();

        // WakeLockを取得するタスクを登録
        OneTimeWorkRequest wakelockWorker = new OneTimeWorkRequest.Builder(WakeLockOnWorker.class)
                .setInitialDelay(100, TimeUnit.MILLISECONDS).build();
        // The job is queued on every call, whatever the state, and acquires the lock about 100 ms
        // later on a WorkManager thread. It does nothing if initWithApiKey never created the lock.
        WorkManager.getInstance(mAppContext).enqueue(wakelockWorker);

        // A READY or SCANNING manager with mUpdateFlg false refreshes first: the pending daily
        // master-data task is cancelled. When online, an "update" authorization is sent with
        // mScanStartExecuteFlg set, and the method returns without starting ranging here. When
        // offline, ranging starts from the stored regions and the daily task is posted again.
        if ((mState.equals(BCLState.READY) || mState.equals(BCLState.SCANNING))
                && mUpdateFlg == false) {

            if(null!= mUpdateMasterDataRunnable) {
                mLocoHandler.removeCallbacks(mUpdateMasterDataRunnable);
            }
            if (ConnectivityChecker.isConnected(mAppContext)) {
                mScanStartExecuteFlg = true;
                authorizedAppKey(mApiKey, "update", mBundleId);
                return;
            } else {
                if (isBluetoothAvailable()) {
                    // A missing location permission is reported, but ranging is still started.
                    if (ContextCompat.checkSelfPermission(mAppContext,
                            Manifest.permission.ACCESS_FINE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                        raiseError(ErrorCode.BCLERROR_LOCATIONINFO);
                    }
                    startupRangingAndMonitoring();
                    if(null!= mUpdateMasterDataRunnable) {
                        mLocoHandler.postDelayed(mUpdateMasterDataRunnable, 86400000);
                    }
                }
            }
        } else {
            // Any other state, or mUpdateFlg true, clears the flag and starts ranging with
            // whatever regions are stored, without contacting the server.
            mUpdateFlg = false;
            if (isBluetoothAvailable()) {
                if (ContextCompat.checkSelfPermission(mAppContext,
                        Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    raiseError(ErrorCode.BCLERROR_LOCATIONINFO);
                }
                startupRangingAndMonitoring();
            }
        }
    }

    /**
     * スキャンを停止するためのメソッド
     */
    @SuppressWarnings("unused")
    public void scanStop() {
        // Stops ranging of the monitoring region, then disables the region bootstrap, removes each
        // region taken from a snapshot of the manager's list, and sets READY. The state changes
        // only when the ranging manager exists, while the release job below is queued in every
        // case.
        if (null != mLocationManager) {
            try {
                if(null != mLocationManager.monitoringRegion) {
                    mLocationManager.beaconManager.stopRangingBeaconsInRegion(mLocationManager.monitoringRegion);
                }
            } catch (RemoteException e) {
                mLocationManager.reportError(ErrorCode.BCLERROR_UNKNOWN, e);
                e.printStackTrace();
            }
            final ArrayList<Region> regions = new ArrayList<>();

            if (null!= mLocationManager.regions) {
                regions.addAll(mLocationManager.regions);
                if (null != mLocationManager.regionBootstrap) {
                    mLocationManager.regionBootstrap.disable();
                    for (final Region r : regions) {
                        mLocationManager.regionBootstrap.removeRegion(r);
                    }
                }
            }
            setState(BCLState.READY);
        }
        OneTimeWorkRequest wakelockWorker = new OneTimeWorkRequest.Builder(WakeLockOffWorker.class)
                .setInitialDelay(100, TimeUnit.MILLISECONDS).build();
        WorkManager.getInstance(mAppContext).enqueue(wakelockWorker);
    }

    /**
     * ビーコンログの送信間隔
     * 単位は秒(s)
     * 1s ~ 3600sの間で指定<br>
     * <br>
     * 範囲外の場合は補正してエラーを通知する<br>
     *
     * @param value ビーコンログの送信間隔[s]
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setBeaconLogInterval(final int value) {
            // Example: 30 s becomes 30000 ms; 0 becomes 1000 ms and 5000 becomes 3600000 ms, each
            // raising BEACONLOGINTERVAL.
            int size = value * 1000;
            if (1000 > size) {
                this.mSendBeaconLogsInterval = 1000;
                raiseError(ErrorCode.BCLERROR_BEACONLOGINTERVAL);
            } else if (3600000 < size) {
                this.mSendBeaconLogsInterval = 3600000;
                raiseError(ErrorCode.BCLERROR_BEACONLOGINTERVAL);
            } else {
                this.mSendBeaconLogsInterval = size;
            }       
    }

    /**
     * ビーコンログ内部保持件数
     * 1000 ~ 100000の間で指定<br>
     * <br>
     * 範囲外の場合は補正してエラーを通知する<br>
     *
     * @param size ビーコンログの内部保持件数
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setBeaconLogBufferSize(final int size) {
        
            // Example: 999 becomes 1000 and 100001 becomes 100000, each raising BEACONLOGSIZE;
            // values in range are stored unchanged. setLogSettings also routes stored server
            // values through here.
            if (1000 > size) {
                this.mBeaconLogsLimit = 1000;
                raiseError(ErrorCode.BCLERROR_BEACONLOGSIZE);
            } else if (100000 < size) {
                this.mBeaconLogsLimit = 100000;
                raiseError(ErrorCode.BCLERROR_BEACONLOGSIZE);
            } else {
                this.mBeaconLogsLimit = size;
            }     
    }

    /**
     * イベントログの送信間隔を設定する。
     * @param value
     * インターバル時間
     *     単位は秒(s)
     *      1〜3600の間で指定
     *
     * 範囲外の場合は補正してエラーを通知する。<br>
     *
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setEventLogInterval(final int value) {
        {
            // Uses the same seconds-to-milliseconds rule as the beacon interval, raising
            // EVENTLOGINTERVAL when it corrects the value; 120 becomes 120000 ms.
            int size = value * 1000;
            if (1000 > size) {
                this.mSendEventLogsInterval = 1000;
                raiseError(ErrorCode.BCLERROR_EVENTLOGINTERVAL);
            } else if (3600000 < size) {
                this.mSendEventLogsInterval = 3600000;
                raiseError(ErrorCode.BCLERROR_EVENTLOGINTERVAL);
            } else {
                this.mSendEventLogsInterval = size;
            }
        }
    }

    /**
     * イベントログの内部保持件数を設定する。
     * <br>
     * 範囲外の場合は補正してエラーを通知する。<br>
     *
     * @param size 件数
     *      1000~100000の間で指定
     *
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setEventLogBufferSize(final int size) {
        {
            // Event logs are trimmed to this count after each addEventLog; 250 is raised to 1000
            // and EVENTLOGSIZE is reported.
            if (1000 > size) {
                this.mEventLogsLimit = 1000;
                raiseError(ErrorCode.BCLERROR_EVENTLOGSIZE);
            } else if (100000 < size) {
                this.mEventLogsLimit = 100000;
                raiseError(ErrorCode.BCLERROR_EVENTLOGSIZE);
            } else {
                this.mEventLogsLimit = size;
            }
        }
    }

    /**
     * ロコの各種イベントを受け取るためのリスナを登録する<br>
     *
     * @param listener アプリケーションイベント通知リスナ
     */
    @SuppressWarnings("unused")
    public void setListener(BCLManagerEventListener listener) {
        // Replaces any earlier listener, since only one is held. Setting it before initWithApiKey
        // lets it see the INITIALIZING state and any error raised there.
        this.mListener = listener;
    }
    /**
     * リージョンログの送信間隔
     * 単位は秒(s)
     * 1s ~ 3600sの間で指定<br>
     * <br>
     * 範囲外の場合は補正してエラーを通知する<br>
     *
     * @param value リージョンログの送信間隔[s]
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setRegionLogInterval(final int value) {
        {
            // The region log interval uses the same 1..3600 s range; -5 becomes 1000 ms and
            // REGIONLOGINTERVAL is raised.
            int size = value * 1000;
            if (1000 > size) {
                this.mSendRegionLogsInterval = 1000;
                raiseError(ErrorCode.BCLERROR_REGIONLOGINTERVAL);
            } else if (3600000 < size) {
                this.mSendRegionLogsInterval = 3600000;
                raiseError(ErrorCode.BCLERROR_REGIONLOGINTERVAL);
            } else {
                this.mSendRegionLogsInterval = size;
            }
        }
    }

    /**
     * リージョンログ内部保持件数
     * 1000 ~ 100000の間で指定<br>
     * <br>
     * 範囲外の場合は補正してエラーを通知する<br>
     *
     * @param size リージョンログの内部保持件数
     */
    @Deprecated
    @SuppressWarnings("unused")
    public void setRegionLogBufferSize(final int size) {
        
            // The clamped count is what setRegionLog passes to deleteOldRegionLogs; 150000 is cut
            // to 100000 and REGIONLOGSIZE is raised.
            if (1000 > size) {
                this.mRegionLogsLimit = 1000;
                raiseError(ErrorCode.BCLERROR_REGIONLOGSIZE);
            } else if (100000 < size) {
                this.mRegionLogsLimit = 100000;
                raiseError(ErrorCode.BCLERROR_REGIONLOGSIZE);
            } else {
                this.mRegionLogsLimit = size;
            }     
    }

    /**
     * Notifies the listener on every call, even when the state is unchanged, as when
     * startupRangingAndMonitoring sets SCANNING again.
     */
    public void setState(final BCLState state) {
        this.mState = state;
        if (null != mListener) {
            mListener.onStateChange(state);
        }
    }

    /**
     * 指定されたビーコンへのスキャンを開始するメソッド<br>
     * <br>
     * startupRangingAndMonitoring<br>
     */
    public void startupRangingAndMonitoring() {
        // Beaconタイプのリージョンのみを抽出
        final ArrayList <BCLRegion> bcRegions = new ArrayList <>();
        // Only stored regions whose type is exactly "Beacon" are monitored here;
        // gpsLocationChanged handles "Geofence" regions.
        for (final BCLRegion region  : mDbManager.loadRegions()) {
            if (region.getType().equals("Beacon")) {
                bcRegions.add(region);
            }
        }

        // 既存の監視リージョンを解除
        final Collection<Region> monitoredRegions = mLocationManager.beaconManager.getMonitoredRegions();
        // The ranging manager's region list and state map are replaced with empty ones. The
        // previous bootstrap is disabled and every region the beacon manager still monitors is
        // removed from it, so repeated calls do not pile up regions.
        mLocationManager.regions = new ArrayList<>();
        mLocationManager.regionStates = new HashMap<>();
        if (null != mLocationManager.regionBootstrap) {
            mLocationManager.regionBootstrap.disable();
            for (final Region region : monitoredRegions) {
                mLocationManager.regionBootstrap.removeRegion(region);
            }
        }

        // 監視対象のリージョンを生成
        for (final BCLRegion bcRegion : bcRegions) {
            // Each stored region becomes an AltBeacon Region whose unique id is "BCLRegionId:"
            // plus the region id, for example "BCLRegionId:r1". A null major or minor stays a null
            // identifier, which matches any value.
            final Identifier uuid = Identifier.parse(bcRegion.getUuid());
            final Identifier major = (null != bcRegion.getMajor())
                    ? Identifier.parse(String.valueOf(bcRegion.getMajor())) : null;
            Identifier minor = null;
            if (null != bcRegion.getMinor()) {
                minor = Identifier.parse(String.valueOf(bcRegion.getMinor()));
            }
            mLocationManager.regions.add(new Region("BCLRegionId:" + bcRegion.getRegionId(), uuid, major, minor));
        }
        // Every region starts with state 0 in regionStates. A new RegionBootstrap is created only
        // when at least one beacon region exists; with none, no bootstrap is made and the state
        // still becomes SCANNING.
        if (mLocationManager.regions.size() > 0) {
            for (final Region region : mLocationManager.regions) {
                mLocationManager.regionStates.put(region.getUniqueId(), 0);
            }
            mLocationManager.regionBootstrap = new RegionBootstrap(mLocationManager, mLocationManager.regions);
        }
        mLocationManager.beaconManager.setBackgroundMode(mLocationManager.paused);
        setState(BCLState.SCANNING);

        // If the scan controller is not bound yet, binding starts and the method returns. Ranging
        // of monitoringRegion starts here only when the controller is already bound and that
        // region is set.
        if (!mLocationManager.beaconManager.isBound(mLocationManager.scanController)) {
            mLocationManager.beaconManager.bind(mLocationManager.scanController);
            return;
        }
        try {
            if (null != mLocationManager.monitoringRegion) {
                mLocationManager.beaconManager.startRangingBeaconsInRegion(mLocationManager.monitoringRegion);
            }
        } catch (RemoteException e) {
            mLocationManager.reportError(ErrorCode.BCLERROR_UNKNOWN, e);
        }
    }

    @SuppressWarnings("unused")
    public void terminateService() {
        // The teardown runs in this order: scanStop; every pending handler task dropped and the
        // handler cleared; notifiers removed and the controller unbound; the ranging manager
        // unregistered; a running BeaconService stopped; location updates removed; the wake lock
        // released. Clearing sInstance makes the next getInstance build a new manager that rereads
        // the static settings.
        scanStop();
        if(null!= mLocoHandler) {
            mLocoHandler.removeCallbacksAndMessages(null);
            mLocoHandler = null;
        }
        if(null!= mLocationManager.beaconManager) {
            mLocationManager.beaconManager.removeAllMonitorNotifiers();
            mLocationManager.beaconManager.removeAllRangeNotifiers();
            mLocationManager.beaconManager.unbind(mLocationManager.scanController);
        }
        mLocationManager.unregister();
        final ActivityManager manager = (ActivityManager) mAppContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = null;
        if (null != manager) {
            serviceList = manager.getRunningServices(Integer.MAX_VALUE);
        }
    
        // The service is found by class name in the running-service list and stopped with an
        // explicit intent; only the first match is handled.
        if (null != serviceList) {
            for (ActivityManager.RunningServiceInfo service : serviceList) {
                if (service.service.getClassName().equals(BeaconService.class.getName())) {
                    Intent intent = new Intent(mAppContext, BeaconService.class);
                    mAppContext.stopService(intent);
                    break;
                }
            }
        }
        if (null!= mLocationManager.locationListener) {
            mLocationManager.locationManager.removeUpdates(mLocationManager.locationListener);
        }
        // Released here directly because the WakeLockOffWorker queued by scanStop runs later; the
        // lock object itself is kept for reuse.
        if(null!= mWakeLock && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        sInstance = null;
    }
    /**
     * addDeviceLog
     *
     * @param message
     * メッセージ
     * @return 常にtrue
     */
    public boolean addDeviceLog(final String message) {
        // 各種データの取得
        String locATStatus = "0";
        // A device log records location permission and Bluetooth state as "1" or "0",
        // Build.VERSION.RELEASE in androidOver, Build.MODEL in androidVer, the fixed string
        // "2.7.2" and epoch seconds.
        if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mAppContext, Manifest.permission.ACCESS_FINE_LOCATION)) {
            locATStatus = "1";
        }
        String androidBtStatus = "0";
        final BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (null != btAdapter && btAdapter.isEnabled()) {
            androidBtStatus = "1";
        }
        final String id          = UUID.randomUUID().toString();
        final String androidOver = Build.VERSION.RELEASE;
        final String androidVer  = Build.MODEL;
        final long timestamp   = System.currentTimeMillis() / 1000L;

        // Stored in its own transaction and then trimmed to mDeviceLogsLimit. Failures go to the
        // listener, and the method returns true regardless.
        BCLError error = new BCLError(ErrorCode.BCLERROR_DATABASE);
        final Realm realm = Realm.getInstance(mDbManager.realmConfiguration);
        try {
            final DBMDeviceLog deviceLog = new DBMDeviceLog(id, androidOver, "2.7.2", androidVer, locATStatus,
                    androidBtStatus, message, Long.valueOf(timestamp));
            realm.beginTransaction();
            realm.copyToRealm(deviceLog);
            realm.commitTransaction();
            error = null;
        } catch (RealmException | RealmFileException | RealmError | IllegalArgumentException e) {
            if (realm.isInTransaction()) {
                realm.cancelTransaction();
            }
            error.setDetail(e);
            e.printStackTrace();
        } finally {
            realm.close();
        }
        if (null == error) {
            error = mDbManager.deleteOldDeviceLogs(mDeviceLogsLimit);
            if (null != error) {
                raiseError(error);
            }
        } else {
            raiseError(error);
        }
        return true;
    }

    /**
     * The overload for errors that already carry detail; the error is dropped when no listener is
     * set.
     */
    private void raiseError(BCLError error) {
        if (null != mListener) {
            this.mListener.onError(error);
        }
    }

    /**
     * Hands errors of the response handler, the init task and the ranging classes to the listener.
     */
    final void reportError(BCLError error) {
        raiseError(error);
    }

    /**
     * Does the same as reportError(BCLError), for a bare error code.
     */
    final void reportError(ErrorCode code) {
        raiseError(code);
    }

    /**
     * Another route for passing an already built BCLError to the listener.
     */
    final void notifyError(BCLError error) {
        raiseError(error);
    }

    /**
     * Wraps the code, with the Throwable as detail; validateLocoModels uses it to pass on the
     * server message.
     */
    final void raiseError(ErrorCode code, Throwable e) {
        if (null != mListener) {
            BCLError error = new BCLError(code);
            error.setDetail(e);
            mListener.onError(error);
        }
    }

    /**
     * WorkManager creates workers by reflection through a public (Context, WorkerParameters)
     * constructor, which is why this is a public static nested class. scanStart queues it so that
     * the static wake lock is acquired on a worker thread.
     */
    @SuppressWarnings("unused")
    public static class WakeLockOnWorker extends Worker {

        @SuppressWarnings("unused")
        public WakeLockOnWorker(final Context context, final WorkerParameters params) {
            super(context, params);
        }

        @Override
        public final Result doWork() {
            // Does nothing if the lock was never created or is already held.
            BCLManager.wakeLockOn();
            return Result.success();
        }
    }

    /**
     * Queued by scanStop; releases the static lock only if it is held.
     */
    @SuppressWarnings("unused")
    public static class WakeLockOffWorker extends Worker {

        @SuppressWarnings("unused")
        public WakeLockOffWorker(final Context context, final WorkerParameters params) {
            super(context, params);
        }

        @Override
        public final Result doWork() {
            BCLManager.wakeLockOff();
            return Result.success();
        }
    }

    /**
     * Builds a manager from supplied collaborators, with its handler on the main Looper. It does
     * not set sInstance, call Realm.init, set mBundleId or create mLocationListener, so
     * getInstance never returns it and those fields stay null.
     */
    @SuppressWarnings("unused")
        public BCLManager(ConnectivityChecker network, LocoDatabase db, BeaconRangingManager location,
                        Context context) {
        mNetworkManager = network;
        mDbManager = db;
        mLocationManager = location;
        mAppContext = context;
        mBclBeaconLogs = new ArrayList <BeaconRssiRecord>();
        mLocoHandler    = new Handler(Looper.getMainLooper());
        mNearestBeacon = new BCLBeacon();
    }
}
