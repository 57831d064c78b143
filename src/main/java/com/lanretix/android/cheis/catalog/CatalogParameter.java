/*
 * Holds every value parsed from the catalog definition file as public fields that the loader
 * writes and the measurement code reads directly. Before loading, the switches are false and most
 * numbers are 0. Six numbers start at CatalogConstants defaults: span count home, sends per day,
 * link-loss judge time, non-JP user count, auto log request timeout and auto log end judge time.
 * The arrays and the map start empty rather than null. isAllFeatureEnabled combines the master
 * switch with the model exclusion list.
 */
package com.lanretix.android.cheis.catalog;

import android.os.Build;

import java.util.Arrays;
import java.util.HashMap;

/**
 * カタログ（外部定義ファイル）のパラメータ。
 * CatalogUtils.loadCatalogFile が解析結果を設定する。ロード前のインスタンスは CatalogConstants の
 * 初期値（*_DEFAULT）を持ち、それ以外の数値は 0、スイッチは OFF。
 */
public class CatalogParameter {

    /** ロード完了 */
    public boolean catalogLoaded;
    /** パラメータ間の整合性エラー */
    public boolean isParamConsistencyError;
    /** エラーとなったパラメータ名 */
    public String catalogErrorParam;
    /** カタログバージョン（ドットなし） */
    public String catalogVersion;

    /** 除外MODEL */
    public String[] paramModelBlacklist = new String[0];
    /** APN白リスト */
    public String[] paramApnWhitelist = new String[0];
    /** CHEIS優先度（パッケージ名 → 優先度） */
    public HashMap<String, Integer> paramCheisPriority = new HashMap<>();
    /** 自動ログ機能（送信先アドレス） */
    public String paramAutoLogAddress = "";

    /**
     * Feature switches; each is false until the catalog is loaded, so every feature then reads as
     * disabled, and paramEnableAll is further gated by isAllFeatureEnabled.
     */
    public boolean paramEnableAll;
    public boolean paramEnableLogChecker;
    public boolean paramEnableLogCheckerSharedLog;
    public boolean paramEnableLogCheckerAutoLog;
    public boolean paramEnableLogWifi;
    public boolean paramEnableLogCheckerUserLog;
    public boolean paramEnableLogCheckerOutOfServiceLog;
    public boolean paramEnableLogTPLog;
    public boolean paramEnableTaikanEnhance;
    public boolean paramEnableForcedVoiceLogDuringRestrictSpanHome;
    public boolean paramEnableLogCheckerNrBoostLog;
    public boolean paramEnableLogCheckerChargeBoostLog;
    public boolean paramEnableLoadBalancing;

    /**
     * Counts, spans, thresholds and times from the catalog, in whatever units the catalog defines;
     * a field without an initializer reads 0 until loading, so 0 is a possible value.
     */
    public int paramLogKeepCount;
    public int paramLogKeepWifiConnectCount;
    public int paramLogKeepWifiDisconnectCount;
    /**
     * One of the six fields given a CatalogConstants default, so it holds a usable value even
     * before the catalog is loaded.
     */
    public int paramLogRestrictSpanCountHome = CatalogConstants.LOG_RESTRICT_SPAN_COUNT_HOME_DEFAULT;
    public int paramLogEndJudgeTime;
    public int paramLogSendFailCount;
    public int paramLogSendNumParDay = CatalogConstants.LOG_SEND_NUM_PER_DAY_DEFAULT;
    public int paramLinkLossJudgeTime = CatalogConstants.LINKLOSS_JUDGE_TIME_DEFAULT;
    public int paramTaikanKeepCount;
    public int paramTaikanEndJudgeTime;
    public int paramTaikanEnhanceThreshold;
    public int paramTaikanCollectRestrictSpan;
    public int paramDailyLogCountOutOfService;
    public int paramGpsDayCount;
    public int paramCheckerRebootDay;
    public int paramNotJpUserCount = CatalogConstants.NOT_JP_USER_COUNT_DEFAULT;
    public int paramLogRestrictSpanHome;
    public int paramLogKeepDayCountHome;
    public int mSharedLogAccuracyH;
    public int mSharedLogRestrictSpan;
    public int mSharedLogKeepDayCount;
    public int paramAutoLogRestrict;
    public int paramAutoLogGpsDayCount;
    public int paramAutoLogKeepDayCount;
    public int paramAutoLogRestrictSpan;
    public int paramAutoLogRequestTimeout = CatalogConstants.AUTO_LOG_REQUEST_TIMEOUT_DEFAULT;
    public int paramAmaseAutoLogDelayTime;
    public int paramAutoLogEndJudgeTime = CatalogConstants.AUTO_LOG_END_JUDGE_TIME_DEFAULT;
    public int paramAutoLogProtocol;
    public int paramAutoLogPeriodicKeepDayCount;
    public int paramTPLogKeepDayCount;
    public int paramTPStartThresholdDL;
    public int paramTPEndThresholdDL;
    public int paramTPStartThresholdUL;
    public int paramTPEndThresholdUL;
    public int paramTPLogRestrictSpan;
    public int paramTPLogGpsDayCount;
    public int paramTPCollectionSpan;
    public int paramTPMonitoringSpan;
    public int paramTPCollectionTimeout;
    public int paramTPInvalidValueDL;
    public int paramTPInvalidValueUL;
    public int paramNrBoostLogRestrictSpan;
    public int paramNrBoostLogKeepDayCount;
    public int paramNrBoostLogGpsDayCount;
    public int paramChargeBoostLogRestrictSpan;
    public int paramChargeBoostLogKeepDayCount;
    public int paramChargeBoostLogGpsDayCount;
    public int paramChargeBoostLogRemainingThreshold;

    /**
     * 全機能有効判定：enable_all が ON で、端末の MODEL が除外MODEL に含まれないこと。
     */
    public boolean isAllFeatureEnabled() {
        // List.contains compares with String.equals, so the model match is exact and
        // case-sensitive. An empty blacklist excludes no device, and the result then equals
        // paramEnableAll. Example: with enable_all ON and blacklist {"ABC"}, a device whose MODEL
        // is "ABC" gets false and one whose MODEL is "abc" gets true.
        return paramEnableAll && !Arrays.asList(paramModelBlacklist).contains(Build.MODEL);
    }
}
