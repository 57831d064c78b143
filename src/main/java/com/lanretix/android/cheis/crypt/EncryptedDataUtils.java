/*
 * Turns the encrypted fields of EncryptedData into usable values: each public getter hands one
 * field to the shared private decrypt and, except for the certificate, decodes the plaintext as
 * UTF-8. decrypt derives an AES-128 key from the MD5 of the key string and runs
 * AES/CBC/PKCS5Padding with the stored IV. No state is kept between calls; each call builds its
 * own digest and cipher. Any crypto or decoding failure is thrown to the caller as an Exception.
 */
package com.lanretix.android.cheis.crypt;

import com.lanretix.android.cheis.utils.Log;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypt helper for accessing constant field in {@link EncryptedData}.
 * 
 */
public abstract class EncryptedDataUtils {
    
    private static final String LOG_TAG = "EncryptedDataUtils";
    
    public static String getLogServerDomain() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.LOG_SERVER_DOMAIN), "UTF-8");        
        Log.d(LOG_TAG, "getLogServerDomain(): " + decryptStr);
        
        return decryptStr;
    }
    
    public static String getLogServerDebugDomain() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.LOG_SERVER_DEBUG_DOMAIN), "UTF-8");        
        Log.d(LOG_TAG, "getLogServerDebugDomain(): " + decryptStr);
        
        return decryptStr;
    }
    
    public static String getLogServerApiKey() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.LOG_SERVER_API_KEY), "UTF-8");        
        // Only the method name is logged here, not the decrypted value, unlike the URL and domain
        // getters.
        Log.d(LOG_TAG, "getLogServerApiKey()");
        
        return decryptStr;
    }

    public static String getWifiServerDefaultUrl() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.WIFI_SERVER_DEFAULT_URL), "UTF-8");
        Log.d(LOG_TAG, "getWifiServerDefaultUrl(): " + decryptStr);

        return decryptStr;
    }

    public static String getWifiServerAdvancedUrl() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.WIFI_SERVER_ADVANCED_URL), "UTF-8");
        Log.d(LOG_TAG, "getWifiServerAdvancedUrl(): " + decryptStr);

        return decryptStr;
    }

    public static String getWifiServerClientCertificatePassword() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.WIFI_SERVER_PASSWORD), "UTF-8");
        // As with the API key, the decrypted value is kept out of the log.
        Log.d(LOG_TAG, "getWifiServerClientCertificatePassword()");

        return decryptStr;
    }

    /**
     * Returned as raw bytes rather than decoded as UTF-8, since the payload is binary file
     * content.
     */
    public static byte[] getWifiServerClientCertificate() throws Exception {
        Log.d(LOG_TAG, "getWifiServerClientCertificate()");
        byte[] data = decrypt(EncryptedData.WIFI_SERVER_CERT_FILE);

        return data;
    }

    public static String getAutoLogServerMasterUrl() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.AUTO_LOG_SERVER_MASTER_URL), "UTF-8");
        Log.d(LOG_TAG, "getAutoLogServerMasterUrl(): " + decryptStr);
        
        return decryptStr;
    }
    
    public static String getAutoLogServerDebugUrl() throws Exception {
        String decryptStr = new String(decrypt(EncryptedData.AUTO_LOG_SERVER_DEBUG_URL), "UTF-8");
        Log.d(LOG_TAG, "getAutoLogServerDebugUrl(): " + decryptStr);
        
        return decryptStr;
    }
    
    private static byte[] decrypt(byte[] target) throws Exception {
        // MD5 always yields 16 bytes, so the key spec below is a 128-bit AES key whatever the
        // length of the key string.
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(EncryptedData.ENCRYPTED_DATA_KEY.getBytes("UTF-8"));
        SecretKeySpec keySpec = new SecretKeySpec(md5.digest(), "AES");
        // The IV must be 16 bytes; any other length makes cipher.init throw
        // InvalidAlgorithmParameterException.
        IvParameterSpec iv = new IvParameterSpec(EncryptedData.ENCRYPTED_DATA_IV);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        
        cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
               
        // The input must be a whole number of 16-byte blocks, else IllegalBlockSizeException; a
        // wrong key or IV typically shows up as BadPaddingException.
        return cipher.doFinal(target);
    }
}
