/*
 * Loads a native library once, in the static initializer, and copies a key string, an IV and a set
 * of encrypted byte arrays from it into public static final fields. Each native result passes
 * through one of two null guards, so no field is ever null: a missing string becomes "" and a
 * missing array becomes zero length. EncryptedDataUtils reads these fields when it decrypts them,
 * so the first such access runs this initializer.
 */
package com.lanretix.android.cheis.crypt;

import com.lanretix.android.cheis.utils.Log;

/**
 * Encrypted constants loaded from the native library.
 * 
 */
public class EncryptedData {

    private static final String LOG_TAG = "EncryptedData";
    
    /**
     * Kept as text; EncryptedDataUtils hashes its UTF-8 bytes to build the AES key, so it is never
     * used directly as key material.
     */
    public static final String ENCRYPTED_DATA_KEY;
    /**
     * Used as the CBC IV as-is, so it must hold 16 bytes by the time a decrypt runs.
     */
    public static final byte[] ENCRYPTED_DATA_IV;
    
    public static final byte[] LOG_SERVER_DOMAIN;
    public static final byte[] LOG_SERVER_DEBUG_DOMAIN;
    public static final byte[] LOG_SERVER_API_KEY;
    
    public static final byte[] WIFI_SERVER_DEFAULT_URL;
    public static final byte[] WIFI_SERVER_ADVANCED_URL;
    public static final byte[] WIFI_SERVER_PASSWORD;
    public static final byte[] WIFI_SERVER_CERT_FILE;
    
    public static final byte[] AUTO_LOG_SERVER_MASTER_URL;
    public static final byte[] AUTO_LOG_SERVER_DEBUG_URL;
    
    public static final String DEBUG_PASSWORD;
    
    /**
     * Maps a null native result to "", so the final String fields are always assigned a non-null
     * value.
     */
    private static String nullCheckStr(String targetStr) {
        String retStr = "";
        
        if (targetStr != null) {
            retStr = targetStr;
        }
        
        return retStr;
    }
    
    /**
     * Maps a null native result to a new zero-length array, so callers can read .length without a
     * null check.
     */
    private static byte[] nullCheckByte(byte[] targetByte) {
        byte[] retByte = new byte[0];
        
        if (targetByte != null) {
            retByte = targetByte;
        }
        
        return retByte;
    }

    /**
     * Bound by the library loaded in the static block; they are private and only called there,
     * after the load.
     */
    private native static String getDataKeyFromJNI();
    private native static byte[] getDataIvFromJNI();
    private native static byte[] getLogServerDomainFromJNI();
    private native static byte[] getLogServerDebugDomainFromJNI();
    private native static byte[] getLogServerApiKeyFromJNI();
    private native static byte[] getWifiServerDefaultUrlFromJNI();
    private native static byte[] getWifiServerAdvancedUrlFromJNI();
    private native static byte[] getWifiServerClientCertificatePasswordFromJNI();
    private native static byte[] getWifiServerClientCertificateFromJNI();
    private native static byte[] getAutoLogServerMasterUrlFromJNI();
    private native static byte[] getAutoLogServerDebugUrlFromJNI();
    private native static String getDebugPasswordFromJNI();
    
    static {
        Log.d(LOG_TAG, "Load native file");
        // Must run before any native getter below, or the first call would fail with
        // UnsatisfiedLinkError; a load failure aborts class initialization, so every field becomes
        // unreachable.
        System.loadLibrary("CheisCdata");
        
        ENCRYPTED_DATA_KEY = nullCheckStr(getDataKeyFromJNI());
        ENCRYPTED_DATA_IV = nullCheckByte(getDataIvFromJNI());
        
        LOG_SERVER_DOMAIN = nullCheckByte(getLogServerDomainFromJNI());
        LOG_SERVER_DEBUG_DOMAIN = nullCheckByte(getLogServerDebugDomainFromJNI());
        LOG_SERVER_API_KEY = nullCheckByte(getLogServerApiKeyFromJNI());
        
        WIFI_SERVER_DEFAULT_URL = nullCheckByte(getWifiServerDefaultUrlFromJNI());
        WIFI_SERVER_ADVANCED_URL = nullCheckByte(getWifiServerAdvancedUrlFromJNI());
        WIFI_SERVER_PASSWORD = nullCheckByte(getWifiServerClientCertificatePasswordFromJNI());
        WIFI_SERVER_CERT_FILE = nullCheckByte(getWifiServerClientCertificateFromJNI());

        AUTO_LOG_SERVER_MASTER_URL = nullCheckByte(getAutoLogServerMasterUrlFromJNI());
        AUTO_LOG_SERVER_DEBUG_URL = nullCheckByte(getAutoLogServerDebugUrlFromJNI());
        
        DEBUG_PASSWORD = nullCheckStr(getDebugPasswordFromJNI());
    }
}
