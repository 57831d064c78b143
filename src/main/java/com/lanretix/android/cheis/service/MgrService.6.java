package com.lanretix.android.cheis.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import com.lanretix.android.cheis.catalog.CatalogParameter;
import com.lanretix.android.cheis.location.GpsCounter;
import com.lanretix.android.cheis.log.CMLog;
import com.lanretix.android.cheis.log_file.LogFileUtil;
import com.lanretix.android.cheis.observation.Observation;
import com.lanretix.android.cheis.receiver.MgrServiceReceiver;
import com.lanretix.android.cheis.service.wifi.WiFiQuality;
import com.lanretix.android.cheis.system.SystemServices;
import com.lanretix.android.cheis.utils.CheckJpUserUtils;
import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.Log;
import com.lanretix.android.cheis.utils.SendBroadcastWrapper;
import com.lanretix.android.cheis.utils.SharedPreferencesUtils;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Service that decides whether a log collection may start and starts it. Each gate returns the
 * first StartLogResult that fails, so the order of checks decides which reason is reported.
 */
public class MgrService extends Service implements MgrServiceReceiver.MgrServiceReceiverListener, MgrServiceReceiver.FmsEventListener{

    /**
     * Static, so the value survives across service instances. Most rejections in this class reset
     * it to 1000.
     */
    private static int m_activeLogType = 1000;

    /**
     * Starts at 2 and is overwritten with the package's roaming state only once startLog gets past
     * the already-running check.
     */
    int mEndNetworkRoaming = 2;

    private boolean mDisabledStartLogCatalogVersion;
    private boolean mDisabledStartLogGPSLocation;
    private boolean mRestrictStartLog;
    private MgrSendLog m_MgrSendLog;
    private WiFiQuality m_WifiQuality;
    CMLog m_log;
    private Timer m_logTimer;
    private Observation m_observation;
    boolean m_running;
    boolean m_logging = false;
    
    /**
     * isWiFiQualityStart fills only the intent field.
     */
    public static class WiFiLogInfo {
        public Intent intent;
        public long curTime;
        public String curTimeStr;
    }

    /**
     * OK is the only success value. Every NG value names the first check that refused the start.
     */
    public enum StartLogResult {
        OK,
        NG_REACHED_MAX,
        NG_ALREADY_COLLECTING,
        NG_LOG_ENABLE_OFF,
        NG_DURING_GUARD_TIME,
        NG_RATE_RESTRICT,
        NG_CHECKER_LOG_OFF,
        NG_SENDING_LOG,
        NG_DATA_SAVER,
        NG_AIR_PLANE_MODE,
        NG_APP_STANDBY,
        NG_NOT_CHEISER,
        NG_CATALOG_NOT_LOADED,
        NG_ROAMING,
        NG_NOT_JP_USER,
        NG_LOG_COLLECTION_PROHIBITION,
        NG_GPS_DISABLED,
        NG_GPS_REACHED_MAX,
        NG_NO_COMM,
        NG_MGR_SERVICE_NOT_RUNNING,
        NG_CM_START_ERROR,
        NG_ALL_OFF,
        NG_ALREADY_MONITORING,
        NG_OTHERS
    }

    private CatalogParameter mCatalogParam = new CatalogParameter();
    private int mDebugQualityResult;        //for Debug

    //Keeps Roaming Information when log collection start
    private boolean mRoaming = false;

    /**
     * Records in mDebugQualityResult which check refused the start (1 to 11). It is reset to 0 on
     * entry, so 0 after a false return cannot happen.
     */
    private boolean isWiFiQualityStart(Context context, Intent intent) {
        Log.d("MgrService", "isWiFiQualityStart()");

        WiFiLogInfo wifiLogInfo = new WiFiLogInfo();
        wifiLogInfo.intent = intent;

        mDebugQualityResult = 0;

        //CommSystem(WIFI,2G,3G,4G...etc), 2 is WiFi
        int commSystem = SystemServices.getCommSystem(context, "", -1, true)[1];
        if(commSystem != 2) {
            mDebugQualityResult = 1;
            Log.d("MgrService", "isWiFiQualityStart(): commSystem is " + commSystem);
            return false;
        }

        //Getting connected Access Point
        WifiInfo wifiInfo = CommonUtils.getWifiConnectionInfo(context);
        if(wifiInfo == null) {
            mDebugQualityResult = 2;
            Log.d("MgrService", "isWiFiQualityStart(): WifiInfo is null.");
            return false;
        }

        //compare BSSID of connected AP with BSSID passed in the intent
        String apBSSID = wifiInfo.getBSSID();
        String intentBSSID = (String)wifiLogInfo.intent.getStringExtra("wifi_connect_bssid");
        Log.d("MgrService", "isWiFiQualityStart(): bssid = " + apBSSID + ", intent bssid = " + intentBSSID);
        // A missing BSSID extra counts as a mismatch. The debug continuous-log preference bypasses
        // this check and the SSID check below, but no other check.
        if((intentBSSID == null || !intentBSSID.equals(apBSSID)) && !SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
            mDebugQualityResult = 3;
            Log.d("MgrService", "isWiFiQualityStart(): mismatch BSSID!");
            return false;
        }

        //get SSID
        String ssid = wifiInfo.getSSID();
        Log.d("MgrService", "isWiFiQualityStart(): ssid = " + ssid);
        //check if ssid is a public AP (au, Wi2, wifi_square, 0000Wi2)
        Pattern pattern = Pattern.compile("^au|" +
                "^Wi2|" +
                "^wifi_square$|" +
                "^0000Wi2$|" +
                "^\"au|" +
                "^\"Wi2|" +
                "^\"wifi_square\"$|" +
                "^\"0000Wi2\"$");
        // WifiInfo.getSSID() returns UTF-8 names wrapped in double quotes, so each name is listed
        // bare and quoted. "au" and "Wi2" match as prefixes, while "wifi_square" and "0000Wi2"
        // must match the whole SSID.
        Matcher matcher = pattern.matcher(ssid);
        if( !(matcher.find()) && !SharedPreferencesUtils.getEnableDebugContinuousLog(context)) {
            mDebugQualityResult = 4;
            Log.d("MgrService", "isWiFiQualityStart(): WiFi is not public AP!");
            return false;
        }

        //Check if count of log files exceeded MAX TaiKan keep log files
        if (!LogFileUtil.checkLogCount(context, 7, mCatalogParam.paramTaikanKeepCount)){
            mDebugQualityResult = 5;

            Log.d("MgrService", "isWiFiQualityStart(): keep log count max!");
            return false;
        }

        // The service-state check comes after the log-count check, so a full log store reports 5
        // even when m_WifiQuality is already gone.
        if(m_WifiQuality == null) {
            mDebugQualityResult = 7;
            Log.d("MgrService", "isWiFiQualityStart(): service already end");
            return false;
        }

        //WiFi quality collection must be on standby
        if(m_WifiQuality.getStandby()){
            if(!SystemServices.isScreenOn(getApplicationContext())) {
                mDebugQualityResult = 8;
                Log.d("MgrService", "isWiFiQualityStart(): screen off!");
                return false;
            }
            if(SystemServices.isAppStandby(getApplicationContext())) {
                mDebugQualityResult = 9;
                Log.d("MgrService", "isWiFiQualityStart(): AppStandby state");
                return false;
            }
            if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
                mDebugQualityResult = 10;
                Log.d("MgrService", "isWiFiQualityStart(): send log!");
                return false;
            }
            // Only the catalog-version flag is checked here. The common auto-log gate refuses only
            // when both disable flags are set.
            if(mDisabledStartLogCatalogVersion) {
                mDebugQualityResult = 11;

                Log.d("MgrService", "isWiFiQualityStart(): startLog skipped by startLog disabled flag is on!");
                return false;
            }
        } else {
            mDebugQualityResult = 6;
            Log.d("MgrService", "isWiFiQualityStart(): wifi quality preliminary log!");
            return false;
        }

        Log.d("MgrService", "isWiFiQualityStart(): OK");

        return true;
    }


    //Checks shared by all auto log types: roaming, jp user, service state, standby, sending, data saver, airplane mode, catalog
    private StartLogResult isAutoLogStartCommon(long nowTime){
        Log.d("MgrService", "isAutoLogStartCommon()");

        Context context = getApplicationContext();

        if (!CommonUtils.isCheckerLogAvailable(context)) {
            Log.d("MgrService", "isAutoLogStartCommon(): Checker log is unavailable.");
            return StartLogResult.NG_NOT_CHEISER;
        }

        //*************************ROAMING*******************************
        int isDeadRoaming = SystemServices.isNetworkRoaming(context);
        //Roaming OFF Set domestic flag
        if(isDeadRoaming == 0) {
            // Side effect: the last-domestic time is stamped whenever roaming is off, even if a
            // later check refuses the start.
            SharedPreferencesUtils.setJudgedJpLastDate(context, nowTime);
        }
        //Roaming UNSURE -> check if time stored exceeded 1H
        else if(isDeadRoaming == 2){
            long time = SharedPreferencesUtils.getJudgedJpLastDate(context);
            // An unsure roaming state is accepted only if the last domestic judgment is strictly
            // earlier than now and at most one hour old. Example: last at 10:00:00, now 10:30:00
            // passes. Now 11:00:00.001 fails, and a stored time equal to or after now also fails.
            // Values other than 0, 1 and 2 fall through unchecked.
            if(time>=nowTime || time+(60*60*1000L) < nowTime) {
                Log.d("MgrService", "isAutoLogStartCommon(): One hour has passed since the last judge of jp or a time before the last judge of jp");
                return StartLogResult.NG_ROAMING;
            }
            //compare sharedpreference date to current data and if its valid we use it

        }
        //Roaming ON
        else if(isDeadRoaming == 1) {
            Log.d("MgrService", "isAutoLogStartCommon(): Roaming");
            return StartLogResult.NG_ROAMING;
        }
        //**************************ROAMING*******************************
        //*************************JP_USER********************************
        //check whether JP user
        if(CheckJpUserUtils.getJpUserState(context) == 2) {
            // Unlike the other refusals in this method, only this one resets the active log type.
            m_activeLogType = 1000;

            Log.d("MgrService", "isAutoLogStartCommon(): Not jp user");
            return StartLogResult.NG_NOT_JP_USER;
        }
        //*************************JP_USER********************************
        //check whether MgrService state is not ready
        if( !isRunningState() ) {

            Log.d("MgrService", "isAutoLogStartCommon(): MgrService not running");
            return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
        }
        //*************************MgrService********************************
        //check log collection prohibition status
        if( mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation ) {

            Log.d("MgrService", "isAutoLogStartCommon(): Log collection prohibition");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }
        //*************************Log collection prohibition*****************
        //check whether its on AppStandby state
        if(SystemServices.isAppStandby(context)) {

            Log.d("MgrService", "isAutoLogStartCommon(): AppStandby state");
            return StartLogResult.NG_APP_STANDBY;
        }
        //*************************APP********************************
        //check whether logs are being uploaded
        if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {


            Log.d("MgrService", "isAutoLogStartCommon(): Sending Log");
            return StartLogResult.NG_SENDING_LOG;
        }
        //*************************m_MgrSendLog********************************
        //check whether its data saver
        if(SystemServices.isRestrictBackgroundStatus(context)) {
            //Stop the service while data saver is on
            stopServiceDataSaver(context);

            Log.d("MgrService", "isAutoLogStartCommon(): Data saver ON");
            return StartLogResult.NG_DATA_SAVER;
        }
        //*************************DATA SAVER********************************
        //check whether Airplane mode
        if(SystemServices.checkAirPlaneModeOn(context)) {

            Log.d("MgrService", "isAutoLogStartCommon(): Airplane mode ON");
            return StartLogResult.NG_AIR_PLANE_MODE;
        }
        //*************************AIR PLANE********************************
        //check log collection settings
        if(!mCatalogParam.paramEnableLogChecker){

            Log.d("MgrService", "isAutoLogStartCommon(): Catalog Checker Log OFF");
            return StartLogResult.NG_CHECKER_LOG_OFF;
        }
        //*************************LOG settings********************************
        if(m_running) {

            Log.d("MgrService", "isAutoLogStartCommon(): Collecting log");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }
        //*************************LOG collecting********************************

        Log.d("MgrService", "isAutoLogStartCommon(): OK");

        return StartLogResult.OK;
    }



    //===========================AutoLog START===========================
    boolean mGPSEnable;
    //activityResult: 9 = in vehicle, 17 = NR boost, 18 = charge boost
    private StartLogResult isAutoLogStart(int activityResult){
        Log.d("MgrService", "isAutoLogStart()");

        StartLogResult result;

        result = isAutoLogStartCommon(System.currentTimeMillis());
        if (result != StartLogResult.OK) {
            return result;
        }

        Context context = getApplicationContext();

        // Kept in a field, so the last GPS provider state stays readable after this method
        // returns.
        mGPSEnable = SystemServices.isProviderEnabled( context , LocationManager.GPS_PROVIDER);
        boolean networkEnable = SystemServices.isProviderEnabled( context , LocationManager.NETWORK_PROVIDER);

        // GPS day limits apply only when the network provider is off and GPS is on. All three
        // types read the same GPS day count but compare it with their own catalog limit.
        if (!networkEnable) {
            if (mGPSEnable) {
                //Count of days that log was collected with GPS is smaller than preset PARAMETER
                if (activityResult == 9 &&
                        GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramAutoLogGpsDayCount) {

                    Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and auto log gps day count over");
                    return StartLogResult.NG_GPS_REACHED_MAX;
                }
                //Count of days that NR boost log was collected with GPS is smaller than preset PARAMETER
                else if (activityResult == 17 &&
                        GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramNrBoostLogGpsDayCount) {

                    Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and nr boost log gps day count over");
                    return StartLogResult.NG_GPS_REACHED_MAX;
                }
                //Count of days that Charge boost log was collected with GPS is smaller than preset PARAMETER
                else if (activityResult == 18 &&
                        GpsCounter.getAutoLogGpsCount(context) >= mCatalogParam.paramChargeBoostLogGpsDayCount) {

                    Log.d("MgrService", "isAutoLogStart(): Network is invalid and gps is valid and charge boost log gps day count over");
                    return StartLogResult.NG_GPS_REACHED_MAX;
                }
            } else {

                Log.d("MgrService", "isAutoLogStart(): Network and GPS disabled");
                return StartLogResult.NG_GPS_DISABLED;
            }
        }
        //----------CHECK IF IN_VEHICLE ENABLED IN CATALOG PARAMETER. ...-------------
        if(activityResult == 9 && !mCatalogParam.paramEnableLogCheckerAutoLog){

            Log.d("MgrService", "isAutoLogStart(): Catalog Auto Log OFF");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //----------CHECK IF NR_BOOST ENABLED IN CATALOG PARAMETER. ...--------------
        if(activityResult == 17 && !mCatalogParam.paramEnableLogCheckerNrBoostLog){

            Log.d("MgrService", "isAutoLogStart(): Catalog Nr Boost Log OFF");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //----------CHECK IF CHARGE_BOOST ENABLED IN CATALOG PARAMETER. ...----------
        if(activityResult == 18 && !mCatalogParam.paramEnableLogCheckerChargeBoostLog){

            Log.d("MgrService", "isAutoLogStart(): Catalog Charge Boost Log OFF");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //Reject if count of auto log collected today reached auto log max set in catalog parameters
        if(activityResult == 9 && LogFileUtil.isAutoLogCountReachedMax(context, activityResult, mCatalogParam)) {

            Log.d("MgrService", "isAutoLogStart(): Auto log is reached max count");
            return StartLogResult.NG_REACHED_MAX;
        }
        //Reject if count of nr boost log collected today reached max set in catalog parameters
        else if(activityResult == 17 && LogFileUtil.isNrBoostLogCountReachedMax(context, mCatalogParam)){

            Log.d("MgrService", "isAutoLogStart(): Nr boost log is reached max count");
            return StartLogResult.NG_REACHED_MAX;
        }
        //Reject if count of charge boost log collected today reached max set in catalog parameters
        else if(activityResult == 18 && LogFileUtil.isChargeBoostLogCountReachedMax(context, mCatalogParam)){

            Log.d("MgrService", "isAutoLogStart(): Charge boost log is reached max count");
            return StartLogResult.NG_REACHED_MAX;
        }
        // Rate restriction applies only to type 9. If nextRandomInt(100) yields 0 to 99, the draw
        // is 1 to 100. A restrict value of 30 then refuses about 30% of starts, 0 never refuses
        // and 100 always refuses.
        if(activityResult == 9 && mCatalogParam.paramAutoLogRestrict >= CommonUtils.nextRandomInt(100) + 1) {

            Log.d("MgrService", "isAutoLogStart(): RateRestrict");
            return StartLogResult.NG_RATE_RESTRICT;
        }

        Log.d("MgrService", "isAutoLogStart(): OK");

        return StartLogResult.OK;
    }


    /**
     * User log start. Most refusals reset m_activeLogType to 1000. The already-running and
     * reached-max refusals leave it unchanged.
     */
    private StartLogResult startLog(PackageInfo packageInfo) {
        Log.d("MgrService", "startLog()");

        Log.d("MgrService", "@@@ ユーザーログ開始");

        // Observation is stopped before any check, so it stays stopped even when the start is
        // refused.
        stopObservation();

        if(packageInfo == null) {
            m_activeLogType = 1000;
            Log.d("MgrService", "startLog(): PackageInfo is null !");
            return StartLogResult.NG_OTHERS;
        }

        Log.d("MgrService", "Roaming:" + packageInfo.mNetworkRoaming
                    + " CommSys:" + packageInfo.mBaseNetworkType
                    + " MMC:" + packageInfo.mMCC
                    + " MNC:" + packageInfo.mMNC);


        //check whether its on data saver
        if(SystemServices.isRestrictBackgroundStatus(getApplicationContext())) {
            //Stop the service while data saver is on
            m_activeLogType = 1000;
            // Besides refusing, this stops the service while data saver is on.
            stopServiceDataSaver(getApplicationContext());
            Log.d("MgrService", "startLog(): DataSaver ON");
            return StartLogResult.NG_DATA_SAVER;
        }

        //check whether MgrService state is not ready
        if( !isRunningState() ) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): startLog skipped by non ready state !");
            return StartLogResult.NG_MGR_SERVICE_NOT_RUNNING;
        }else if( mDisabledStartLogCatalogVersion && mDisabledStartLogGPSLocation ) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): startLog skipped by startLog disabled flag is on !");
            return StartLogResult.NG_LOG_COLLECTION_PROHIBITION;
        }

        //check if GPS is ON by settings
        if(!canUsePositioning()) {
            m_activeLogType = 1000;
            Log.d("MgrService", "end3 - startLog()");

            return StartLogResult.NG_GPS_DISABLED;
        }

        //guard time
        if(mRestrictStartLog) {
            //Do not collect log on guard time (exception: if VoiceCall and RestrictSpanHome is enabled)
            if( !mCatalogParam.paramEnableForcedVoiceLogDuringRestrictSpanHome){
                m_activeLogType = 1000;
                Log.d("MgrService", "startLog(): during RestrictSpanHome and paramEnableForcedVoiceLogDuringRestrictSpanHome is OFF");
                return StartLogResult.NG_DURING_GUARD_TIME;
            }else if( !CommonUtils.isCollectLogTypeVoiceCall(packageInfo.mPackageName) ){
                m_activeLogType = 1000;
                Log.d("MgrService", "startLog(): during RestrictSpanHome and logType is not VoiceCall");
                return StartLogResult.NG_DURING_GUARD_TIME;
            }
        }



        Context context = getApplicationContext();


        //get jpuser status
        if(CheckJpUserUtils.getJpUserState(context) == 2) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): Not jp user");
            return StartLogResult.NG_NOT_JP_USER;
        }
        //Checker_log_CONFIG_Param LOG settings
        if(!mCatalogParam.paramEnableLogChecker) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): Catalog checker log OFF.");
            return StartLogResult.NG_CHECKER_LOG_OFF;
        }
        if(!mCatalogParam.paramEnableLogCheckerUserLog) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): Catalog user log OFF.");
            return StartLogResult.NG_LOG_ENABLE_OFF;
        }
        //Check if there is existing log being uploaded
        if(m_MgrSendLog != null && m_MgrSendLog.getSendLogStart()) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): exist SendLogTask !");
            return StartLogResult.NG_SENDING_LOG;
        }
        //check if its already started

        if(m_running) {

            Log.d("MgrService", "startLog(): already running !");
            return StartLogResult.NG_ALREADY_COLLECTING;
        }

        // Recorded before the max-count check, so the roaming fields change even when the start is
        // then refused with NG_REACHED_MAX.
        mEndNetworkRoaming = packageInfo.mNetworkRoaming;
        mRoaming = packageInfo.mNetworkRoaming != 0;
        //Checks whether user log count reached max in catalog
        if(LogFileUtil.isUserLogCountReachedMax(context, mCatalogParam)) {

            Log.d("MgrService", "startLog(): detail log reached max count !");
            return StartLogResult.NG_REACHED_MAX;
        }
        if(m_activeLogType != 0 && m_activeLogType != 1 && m_activeLogType == -1) {
            Log.d("MgrService", "startLog(): unknown log type");
            return StartLogResult.NG_OTHERS;
        }

        Log.d("MgrService", "startLog(): ログ収集開始 type = " + m_activeLogType + ", " + m_activeLogType);

        // The null check comes after all gating checks, so an unloaded catalog is reported only
        // when everything else passes.
        if( m_log == null ){
            Log.d("MgrService", "startLog(): CMLog is null");
            m_activeLogType = 1000;
            return StartLogResult.NG_CATALOG_NOT_LOADED;
        }

        //Start log collection
        CMLog.CMLogTrafficStudyParam cmLogTrafficStudyParam	= new CMLog.CMLogTrafficStudyParam();
        cmLogTrafficStudyParam.mStudyMaxCount			= 200;
        cmLogTrafficStudyParam.mPercent					= 20;
        cmLogTrafficStudyParam.mTrafficStopTime			= 5;
        cmLogTrafficStudyParam.mDegradationCount		= 4;
        cmLogTrafficStudyParam.mBrowserDatasize			= 0;
        cmLogTrafficStudyParam.mLogCollectTxThroughput	= 100;
        cmLogTrafficStudyParam.mLogCollectRxThroughput	= 100;
        int res = m_log.startLog(packageInfo, 0, cmLogTrafficStudyParam, mCatalogParam);
        // Any non-zero result counts as failure, and m_running stays false so a later start can
        // retry.
        if(res != 0) {
            m_activeLogType = 1000;

            Log.d("MgrService", "startLog(): start log fail. reason: " + res);
            return StartLogResult.NG_CM_START_ERROR;
        }

        // Set only after CMLog accepted the start. From here on every start gate refuses with
        // NG_ALREADY_COLLECTING.
        m_running = true;
        m_logging = true;

        Log.d("MgrService", "MAIN thread name:" + Thread.currentThread().getName());
        m_logTimer = new Timer();
        TimerTask timerTaskLog = new TimerTask() {
            @Override
            public void run() {

                Log.d("MgrService", "start - run()");
                Log.d("MgrService", "SUB thread name:" + Thread.currentThread().getName());

                Log.d("MgrService", "ログ収集終了時間経過による無線ログ収集終了");

                Intent intent = new Intent("com.lanretix.android.checker_android.MgrService.action_fms_event");
                intent.putExtra("event", "make_log_timeout");
                intent.setPackage(getApplicationContext().getPackageName());
                SendBroadcastWrapper.sendBroadcast(getApplicationContext(), intent);
                Log.d("MgrService", "end1 - run()");

            }
        };
        // paramLogEndJudgeTime is in seconds. Multiplying by 1000L keeps the product a long.
        // Example: 300 gives 300000 ms. The task fires once.
        m_logTimer.schedule(timerTaskLog, mCatalogParam.paramLogEndJudgeTime * 1000L);

        //If log collection type is user-observation log, start observation
        if((m_activeLogType == 0)||(m_activeLogType == 1)){
            m_observation.callObservationThread(packageInfo.mNetworkRoaming);
        }

        Log.d("MgrService", "startLog(): ログ収集開始成功");
        return StartLogResult.OK;
    }



}
