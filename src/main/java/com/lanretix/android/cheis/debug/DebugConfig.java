/*
 * Loads debug settings from an XML file in the debug config directory and exposes them through
 * static getters. readDebugConfigFile parses the file with XPath into a fresh DebugConfigParams,
 * validates it, and publishes it by swapping the static reference, so getters only ever see a
 * fully built holder. Until a successful read, getters return the defaults: "" for strings and -1
 * for hours of a day. A re-read that changes hoursOfADay is not applied; it reports that a restart
 * is needed and keeps the old settings.
 */
package com.lanretix.android.cheis.debug;

import android.text.TextUtils;

import com.lanretix.android.cheis.utils.CommonUtils;
import com.lanretix.android.cheis.utils.FileUtils;
import com.lanretix.android.cheis.utils.Log;

import java.io.File;
import java.util.Arrays;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;

public class DebugConfig {

    private static final String LOG_TAG = "DebugConfig";

    /**
     * Resolved once at class initialization, so the directory returned by FileUtils at that moment
     * is the one used for every read.
     */
    private static final File DEBUG_CONFIG_FILE_PATH = new File(FileUtils.getDebugConfigDir(), "debug_config.xml");
    
    /**
     * XPath expressions evaluated as strings; when a node is absent the result is "", which leaves
     * string settings empty and numeric settings at -1.
     */
    private static final String TAG_CATALOG_FILE_NAME = "/debug_config/catalogue_file_name_default";
    private static final String TAG_AUTO_LOG_DOWNLOAD_URL = "/debug_config/auto_log_download_url";
    private static final String TAG_WIFI_THROUGHPUT_DEFAULT_URL = "/debug_config/wifi_throughput_default_url";
    private static final String TAG_WIFI_THROUGHPUT_ENHANCE_URL = "/debug_config/wifi_throughput_enhance_url";
    private static final String TAG_SEND_LOG_DELAYED_TIME_THRESHOLD = "/debug_config/send_log_delayed_time_threshold";
    private static final String TAG_AUTO_LOG_DELAYED_TIME_THRESHOLD = "/debug_config/auto_log_delayed_time_threshold";
    private static final String TAG_HOURS_OF_A_DAY = "/debug_config/hours_of_a_day";

    /**
     * Set only when a parsed config is published; it makes non-forced re-reads a no-op.
     */
    private static boolean sIsReadDone = false;

    /**
     * Starts as a default holder so getters never return null before the first read.
     */
    private static DebugConfigParams sDebugConfigParams = new DebugConfigParams();

    private static class DebugConfigParams {
        public String catalogFileName = "";
        public String autoLogDownloadUrl = "";
        public String wifiThroughputDefaultUrl = "";
        public String wifiThroughputEnhanceUrl = "";
        /**
         * -1 marks "not configured" for all three numeric settings.
         */
        public int sendLogDelayedTimeThreshold = -1;
        public int autoLogDelayedTimeThreshold = -1;
        public int hoursOfADay = -1;

        public boolean isValid() {
            // Accepts -1 (unset) or a divisor of 24; for example 6 passes while 5 fails. The boxed
            // Integer array lets contains match the autoboxed int.
            Integer acceptHoursOfADays[] = {-1, 1, 2, 3, 4, 6, 8, 12, 24};
            if (! Arrays.asList(acceptHoursOfADays).contains(hoursOfADay)) {
                Log.d(LOG_TAG, "DebugConfigParams.isValid(): hoursOfADay is invalid. " + hoursOfADay);
                return false;
            }

            return true;
        }
    }

    /**
     * Returns true only when a forced re-read changed hoursOfADay; it returns false when disabled,
     * when already read, or when the new settings were applied. Parse, I/O and number errors
     * propagate as exceptions.
     */
    public static boolean readDebugConfigFile(boolean force) throws Exception {
        Log.d(LOG_TAG, "readDebugConfigFile()");
        if (!CommonUtils.isLqcAvailable()) {
            Log.d(LOG_TAG, "readDebugConfigFile(): Disabled.");
            return false;
        }

        if (!force && sIsReadDone) {
            Log.d(LOG_TAG, "readDebugConfigFile(): Already read done.");
            return false;
        }

        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = domFactory.newDocumentBuilder();
        // Throws if the file is missing or malformed, before any static state is touched.
        Document document = builder.parse(DEBUG_CONFIG_FILE_PATH);

        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xpath = xPathfactory.newXPath();

        // Filled separately from the published holder so that a failure partway through leaves the
        // current settings in place.
        DebugConfigParams debugConfigParams = new DebugConfigParams();

        debugConfigParams.catalogFileName = xpath.evaluate(TAG_CATALOG_FILE_NAME, document);
        debugConfigParams.autoLogDownloadUrl = xpath.evaluate(TAG_AUTO_LOG_DOWNLOAD_URL, document);
        debugConfigParams.wifiThroughputDefaultUrl = xpath.evaluate(TAG_WIFI_THROUGHPUT_DEFAULT_URL, document);
        debugConfigParams.wifiThroughputEnhanceUrl = xpath.evaluate(TAG_WIFI_THROUGHPUT_ENHANCE_URL, document);

        String sendLogDelayedTimeThresholdStr = xpath.evaluate(TAG_SEND_LOG_DELAYED_TIME_THRESHOLD, document);
        String autoLogDelayedTimeThresholdStr = xpath.evaluate(TAG_AUTO_LOG_DELAYED_TIME_THRESHOLD, document);
        String hoursOfADayStr = xpath.evaluate(TAG_HOURS_OF_A_DAY, document);

        Log.d(LOG_TAG, "readDebugConfigFile(): catalogFileNameDefault = " + debugConfigParams.catalogFileName);
        Log.d(LOG_TAG, "readDebugConfigFile(): autoLogDownloadUrl = " + debugConfigParams.autoLogDownloadUrl);
        Log.d(LOG_TAG, "readDebugConfigFile(): wifiThroughputDefaultUrl = "
                + debugConfigParams.wifiThroughputDefaultUrl);
        Log.d(LOG_TAG, "readDebugConfigFile(): wifiThroughputEnhanceUrl = "
                + debugConfigParams.wifiThroughputEnhanceUrl);
        Log.d(LOG_TAG, "readDebugConfigFile(): sendLogDelayedTimeThreshold = " + sendLogDelayedTimeThresholdStr);
        Log.d(LOG_TAG, "readDebugConfigFile(): autoLogDelayedTimeThreshold = " + autoLogDelayedTimeThresholdStr);
        Log.d(LOG_TAG, "readDebugConfigFile(): hoursOfADay = " + hoursOfADayStr);

        // Integer.parseInt throws NumberFormatException for text that is not a plain integer,
        // including values padded with whitespace inside the element.
        if (! TextUtils.isEmpty(sendLogDelayedTimeThresholdStr)) {
            debugConfigParams.sendLogDelayedTimeThreshold = Integer.parseInt(sendLogDelayedTimeThresholdStr);
        }

        if (! TextUtils.isEmpty(autoLogDelayedTimeThresholdStr)) {
            debugConfigParams.autoLogDelayedTimeThreshold = Integer.parseInt(autoLogDelayedTimeThresholdStr);
        }

        if (! TextUtils.isEmpty(hoursOfADayStr)) {
            debugConfigParams.hoursOfADay = Integer.parseInt(hoursOfADayStr);
        }

        // Only hoursOfADay is range-checked; the two thresholds are accepted as any integer.
        if (! debugConfigParams.isValid()) {
            throw new IllegalArgumentException("Debug config file has invalid parameter.");
        }

        boolean isAppRestartNeeded = false;

        // Changing the hours-of-a-day setting after the first read requires an app restart
        if (sIsReadDone && sDebugConfigParams.hoursOfADay != debugConfigParams.hoursOfADay) {
            // For example, a first read of 6 and a forced re-read of 12 return true, and
            // getHoursOfADay still returns 6.
            isAppRestartNeeded = true;
        }

        Log.d(LOG_TAG, "readDebugConfigFile(): isAppRestartNeeded = " + isAppRestartNeeded);

        // The new holder replaces the old one in a single reference assignment, so no getter ever
        // sees a mix of old and new fields.
        if (!isAppRestartNeeded) {
            sDebugConfigParams = debugConfigParams;
            sIsReadDone = true;
        }

        return isAppRestartNeeded;
    }

    public static String getCatalogFileName() {
        Log.d(LOG_TAG, "getCatalogFileNameDefault(): " + sDebugConfigParams.catalogFileName);
        return sDebugConfigParams.catalogFileName;
    }

    public static String getAutoLogDownloadUrl() {
        Log.d(LOG_TAG, "getAutoLogDownloadUrl(): " + sDebugConfigParams.autoLogDownloadUrl);
        return sDebugConfigParams.autoLogDownloadUrl;
    }

    public static String getWifiThroughputDefaultUrl() {
        Log.d(LOG_TAG, "getWifiThroughputDefaultUrl(): " + sDebugConfigParams.wifiThroughputDefaultUrl);
        return sDebugConfigParams.wifiThroughputDefaultUrl;
    }

    public static String getWifiThroughputEnhanceUrl() {
        Log.d(LOG_TAG, "getWifiThroughputEnhanceUrl(): " + sDebugConfigParams.wifiThroughputEnhanceUrl);
        return sDebugConfigParams.wifiThroughputEnhanceUrl;
    }

    /**
     * Returns -1 when the file did not set the value or has not been read yet.
     */
    public static int getHoursOfADay() {
        Log.d(LOG_TAG, "getHoursOfADay(): " + sDebugConfigParams.hoursOfADay);
        return sDebugConfigParams.hoursOfADay;
    }
}
