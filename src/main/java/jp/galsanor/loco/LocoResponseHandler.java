/*
 * Applies a server settings response and the outcome of log uploads to the shared BCLManager
 * state. handleResponse parses the body into manager.mBclRootModel and branches on the response
 * code. For "normal", it may stop a running scan, rewrite master data, reset location updates and
 * log uploads, then restart scanning and arm a daily refresh timer. deleteSentLogs removes
 * uploaded rows from Realm using the id lists that the send tasks fill, and reportSendError turns
 * a failed upload into a typed error.
 */
package jp.galsanor.loco;

import android.location.LocationListener;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.exceptions.RealmError;
import io.realm.exceptions.RealmException;
import io.realm.exceptions.RealmFileException;

import java.util.List;

public final class LocoResponseHandler implements LocoResponseListener {

    public final BCLManager manager;

    public LocoResponseHandler(BCLManager manager) {
        this.manager = manager;
    }

    public final void handleResponse(String code, String body) {
        // In this method mUpdateFlg ends true only for notmodified in READY or when the state is
        // READY or SCANNING at the third branch. mScanningFlg becomes true only when that branch
        // stops a scan so that it is restarted at the end.
        manager.mUpdateFlg = false;
        manager.mScanningFlg = false;

        // Cleared first, so a failed parse leaves no model from an earlier response.
        manager.mBclRootModel = null;
        try {
            manager.mBclRootModel = new Gson().fromJson(body, BCLRootModel.class);
        } catch (final JsonSyntaxException | JsonIOException e) {

            manager.reportError(ErrorCode.BCLERROR_JSONPARSE);
            // A parse failure leaves a READY or SCANNING session as it is and moves any other
            // state to ERROR.
            if ((manager.mState.equals(BCLState.SCANNING) || manager.mState.equals(BCLState.READY))) {
                return;
            }
            manager.setState(BCLState.ERROR);
            return;
        }
        // When the state is neither SCANNING nor READY, this branch falls through and, because the
        // code is not normal, ends in error 30002 below.
        if (code.equals("notmodified")) {
            if (manager.mState.equals(BCLState.SCANNING)) {
                // The scan is already running, so a pending start only arms the refresh timer,
                // 86,400,000 ms or 24 hours, and clears the flag.
                if (manager.mScanStartExecuteFlg) {
                    if (manager.mUpdateMasterDataRunnable != null)
                        manager.mLocoHandler.postDelayed(manager.mUpdateMasterDataRunnable, 86_400_000);
                    manager.mScanStartExecuteFlg = false;
                }
                return;
            } else if (manager.mState.equals(BCLState.READY)) {
                manager.mUpdateFlg = true;
                // A pending start here starts the scan and, when geofence regions are stored,
                // location updates. Unlike the SCANNING case, mScanStartExecuteFlg stays set.
                if (manager.mScanStartExecuteFlg) {
                    if (manager.mUpdateMasterDataRunnable != null)
                        manager.mLocoHandler.postDelayed(manager.mUpdateMasterDataRunnable, 86_400_000);
                    manager.scanStart();
                    if (manager.mDbManager.loadGeofenceRegions().size() > 0) {
                        manager.mLocationManager.requestLocationUpdates(manager.mLocationListener);
                    }
                }
                return;
            }
        } else if (code.equals("keyonly")) {
            // A null model, for example from an empty body, makes keyonly do nothing.
            if (manager.mBclRootModel != null) {
                /* Keyのみの現在の設定を取得 */
                manager.mBclLocoParams.requestKey = manager.mBclRootModel.getPayload().getHttpKey();
                /* ログ設定Update */
                manager.setLogSettings();
                manager.mNetworkManager.setHttpKey(manager.mBclLocoParams.requestKey);

                // READY is set before the optional automatic scan start.
                manager.setState(BCLState.READY);
                if (manager.mAutoScanFlg) manager.scanStart();
                if (manager.mDbManager.loadGeofenceRegions().size() > 0) {
                    manager.mLocationManager.requestLocationUpdates(manager.mLocationListener);
                }
            }
            return;
        } else if (manager.mState.equals(BCLState.READY) || manager.mState.equals(BCLState.SCANNING)) {
            /* normal でServerのデータが更新されていた場合 */
            manager.mUpdateFlg = true;
            if ((manager.mState.equals(BCLState.SCANNING) || manager.mScanStartExecuteFlg)
                    && manager.mBclRootModel != null) {
                boolean flg = manager.mScanStartExecuteFlg;
                manager.mScanningFlg = true;
                manager.mScanStartExecuteFlg = false;
                manager.scanStop();
                BeaconRangingManager locationManager = manager.mLocationManager;
                LocationListener listener = locationManager.locationListener;
                if (listener != null) {
                    locationManager.locationManager.removeUpdates(listener);
                }
            }
        }

        if (code.equals("normal")) {
            if (manager.mBclRootModel != null) {
                // A model that fails validation is treated like a parse error, as below.
                if (manager.validateLocoModels(manager.mBclRootModel)) {

                    manager.setupLocoParamsData(
                            manager.mBclRootModel.getPayload());

                    /* マスターデータの更新が不要な場合 */
                    if (!manager.mUpdateFlg) {
                        new Handler().post(new InitTask(this));
                        return;
                    } else {

                        // ビーコンのデータを更新する
                        BCLError ret = manager.updateMasterData(
                                manager.mBclRootModel.getPayload().getClusters()
                                , manager.mBclRootModel.getPayload().getRegions()
                                , manager.mBclLocoParams
                        );
                        // A non-null result is an error. It is reported, but the rescan and
                        // refresh timer below still run.
                        if (ret != null) {
                            manager.reportError(ret);
                        } else {
                            // Location updates follow the stored geofence regions: they are
                            // requested when any exist and removed otherwise.
                            if (manager.mDbManager.loadGeofenceRegions().size() > 0) {
                                manager.mLocationManager.requestLocationUpdates(manager.mLocationListener);

                            } else {
                                BeaconRangingManager locationManager = manager.mLocationManager;
                                LocationListener listener = locationManager.locationListener;
                                if (listener != null) {
                                    locationManager.locationManager.removeUpdates(listener);
                                }
                            }
                            manager.setLogSettings();

                            // Each log type's pending run is removed before its post method is
                            // called, so an update does not leave an older cycle queued.
                            if (manager.mBclLocoParams.sendingLog) {
                                if (manager.mBeaconLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mBeaconLogRunnable);
                                manager.postBeaconLogs(manager.mBclLocoParams.requestKey, manager.mBundleId);

                                if (manager.mBatteryLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mBatteryLogRunnable);
                                manager.postBatteryLogs(manager.mBclLocoParams.requestKey, manager.mBundleId);

                                if (manager.mEventLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mEventLogRunnable);
                                manager.postEventLogs(manager.mBclLocoParams.requestKey, manager.mBundleId);

                                if (manager.mRegionLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mRegionLogRunnable);
                                manager.postRegionLogs(manager.mBclLocoParams.requestKey, manager.mBundleId);

                                if (manager.mDeviceLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mDeviceLogRunnable);
                                manager.postDeviceLogs(manager.mBclLocoParams.requestKey, manager.mBundleId);
                            } else {
                                // With logs disabled all five periodic uploads are dequeued.
                                if (manager.mBeaconLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mBeaconLogRunnable);
                                if (manager.mBatteryLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mBatteryLogRunnable);
                                if (manager.mEventLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mEventLogRunnable);
                                if (manager.mRegionLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mRegionLogRunnable);
                                if (manager.mDeviceLogRunnable != null) manager.mLocoHandler.removeCallbacks(manager.mDeviceLogRunnable);
                            }
                        }
                    }

                    /* scanning中の場合にはもう一度スキャンを開始する */
                    if (manager.mScanningFlg) {
                        manager.scanStart();
                    }
                    /* Timer update */
                    if (manager.mUpdateMasterDataRunnable != null)
                        manager.mLocoHandler.postDelayed(manager.mUpdateMasterDataRunnable, 86_400_000);

                } else {
                    /* バリデーションエラーの場合 */
                    manager.reportError(ErrorCode.BCLERROR_JSONPARSE);
                    // Validation failure reports BCLERROR_JSONPARSE and moves to ERROR even when
                    // scanning.
                    manager.setState(BCLState.ERROR);
                }
            }
        } else {
            // Reached for any code other than normal that did not return earlier. The raw body is
            // appended to the message.
            BCLError error = new BCLError();
            error.setMessage("Unable to connect to the server. " + body);
            error.setCode(30002);

            manager.reportError(error);
            manager.setState(BCLState.ERROR);
        }
    }

    /**
     * Deletes the Realm rows whose logId is in the manager's id list for logType, one transaction
     * per row. Missing ids are skipped, and rows deleted before a failure stay deleted. A Realm
     * failure stops the loop, cancels the open transaction and reports BCLERROR_DATABASE with the
     * cause. The list is cleared in every case, so rows left behind are read and sent again by the
     * next send task. An unknown logType does nothing.
     */
    public final void deleteSentLogs(String logType) {
        switch (logType) {
            case "beacon": {
                int logsNum = manager.mSendBeaconLogsIds.size();
                List<String> ids = manager.mSendBeaconLogsIds;
                BCLError error = null;
                BCLError dbError = new BCLError(ErrorCode.BCLERROR_DATABASE);
                Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
                try {
                    // These ids can include records that BeaconLogSendTask dropped as duplicates,
                    // so those rows are removed as well.
                    for (int i = 0; i < ids.size(); i++) {
                        RealmObject log = realm.where(DBMBeaconLog.class)
                                .equalTo("logId", ids.get(i)).findFirst();
                        if (log != null) {
                            realm.beginTransaction();
                            log.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    dbError.setDetail(e);
                    e.printStackTrace();
                    error = dbError;
                } finally {
                    // Each case opens its own Realm instance and closes it in finally, also after
                    // a failure.
                    realm.close();
                }
                if (error != null) {
                    manager.reportError(error);
                }
                // Cleared after the error report, so a repeated call without a new batch deletes
                // nothing.
                manager.mSendBeaconLogsIds.clear();
                break;
            }
            case "battery": {
                List<String> ids = manager.mSendBatteryLogsIds;
                BCLError error = null;
                BCLError dbError = new BCLError(ErrorCode.BCLERROR_DATABASE);
                Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
                try {
                    for (int i = 0; i < ids.size(); i++) {
                        RealmObject log = realm.where(DBMBatteryLog.class)
                                .equalTo("logId", ids.get(i)).findFirst();
                        if (log != null) {
                            realm.beginTransaction();
                            log.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    dbError.setDetail(e);
                    e.printStackTrace();
                    error = dbError;
                } finally {
                    realm.close();
                }
                if (error != null) {
                    manager.reportError(error);
                }
                // Clearing the list does not empty Realm: rows left by a failure are selected
                // again the next time BatteryLogSendTask runs.
                manager.mSendBatteryLogsIds.clear();
                break;
            }
            case "device": {
                // LocoHttpCallback calls this case after an HTTP 200.
                int logsNum = manager.mSendDeviceLogsIds.size();
                List<String> ids = manager.mSendDeviceLogsIds;
                BCLError error = null;
                BCLError dbError = new BCLError(ErrorCode.BCLERROR_DATABASE);
                Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
                try {
                    for (int i = 0; i < ids.size(); i++) {
                        RealmObject log = realm.where(DBMDeviceLog.class)
                                .equalTo("logId", ids.get(i)).findFirst();
                        if (log != null) {
                            realm.beginTransaction();
                            log.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    dbError.setDetail(e);
                    e.printStackTrace();
                    error = dbError;
                } finally {
                    realm.close();
                }
                if (error != null) {
                    manager.reportError(error);
                }
                // Cleared even if the loop stopped early.
                manager.mSendDeviceLogsIds.clear();
                break;
            }
            case "event": {
                int logsNum = manager.mSendEventLogsIds.size();
                List<String> ids = manager.mSendEventLogsIds;
                BCLError error = null;
                BCLError dbError = new BCLError(ErrorCode.BCLERROR_DATABASE);
                Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
                try {
                    for (int i = 0; i < ids.size(); i++) {
                        RealmObject log = realm.where(DBMEventLog.class)
                                .equalTo("logId", ids.get(i)).findFirst();
                        if (log != null) {
                            realm.beginTransaction();
                            log.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    dbError.setDetail(e);
                    e.printStackTrace();
                    error = dbError;
                } finally {
                    realm.close();
                }
                if (error != null) {
                    manager.reportError(error);
                }
                // Cleared even if a Realm failure left some event rows in place.
                manager.mSendEventLogsIds.clear();
                break;
            }
            case "region": {
                int logsNum = manager.mSendRegionLogsIds.size();
                List<String> ids = manager.mSendRegionLogsIds;
                BCLError error = null;
                BCLError dbError = new BCLError(ErrorCode.BCLERROR_DATABASE);
                Realm realm = Realm.getInstance(manager.mDbManager.realmConfiguration);
                try {
                    for (int i = 0; i < ids.size(); i++) {
                        RealmObject log = realm.where(DBMRegionLog.class)
                                .equalTo("logId", ids.get(i)).findFirst();
                        if (log != null) {
                            realm.beginTransaction();
                            log.deleteFromRealm();
                            realm.commitTransaction();
                        }
                    }
                } catch (RealmException | RealmFileException | RealmError e) {
                    if (realm.isInTransaction()) {
                        realm.cancelTransaction();
                    }
                    dbError.setDetail(e);
                    e.printStackTrace();
                    error = dbError;
                } finally {
                    realm.close();
                }
                if (error != null) {
                    manager.reportError(error);
                }
                // Cleared even if a Realm failure left some region rows in place.
                manager.mSendRegionLogsIds.clear();
                break;
            }
        }
    }

    /**
     * Raises the send error code for the log type with the cause. The type's id list is left
     * unchanged, and the next send task replaces it. An unknown type raises nothing.
     */
    public final void reportSendError(String logType, Exception e) {
        switch (logType) {
            case "beacon":
                manager.raiseError(ErrorCode.BCLERROR_HTTPSENDBEACONLOG, e);
                break;
            case "battery":
                manager.raiseError(ErrorCode.BCLERROR_HTTPSENDBATTERYLOG, e);
                break;
            case "device":
                manager.raiseError(ErrorCode.BCLERROR_HTTPSENDDEVICELOG, e);
                break;
            case "event":
                manager.raiseError(ErrorCode.BCLERROR_HTTPSENDEVENTLOG, e);
                break;
            case "region":
                manager.raiseError(ErrorCode.BCLERROR_HTTPSENDREGIONLOG, e);
        }
    }
}
