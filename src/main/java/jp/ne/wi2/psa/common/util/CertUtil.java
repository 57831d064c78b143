/*
 * Collects the GlobalSign certificates that the platform's default trust store accepts as issuers.
 * getGlobalSignCertificates walks every X509 trust manager of the default factory and keeps the
 * certificates whose subject name contains "O=GlobalSign". getGlobalSignCertificate takes the
 * first of them.
 */
package jp.ne.wi2.psa.common.util;

import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import jp.ne.wi2.psa.common.log.Log;

/**
 * The GlobalSign root certificates that the EAP and Passpoint servers' certificates chain to,
 * taken from the system's trusted CA store.
 */
public class CertUtil {
    private static final String LOG_TAG = CertUtil.class.getSimpleName();

    private CertUtil() {
    }

    public static X509Certificate[] getGlobalSignCertificates() {
        List<X509Certificate> list = new ArrayList<>();
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    for (X509Certificate cert : ((X509TrustManager) manager).getAcceptedIssuers()) {
                        // This is a substring test on the RFC 2253 name, so "O=GlobalSign nv-sa"
                        // matches as well.
                        if (cert.getSubjectX500Principal().getName().contains("O=GlobalSign")) {
                            list.add(cert);
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On any failure, the certificates found so far are still returned.
            Log.w(LOG_TAG, "getGlobalSignCertificates", e);
        }
        // The result is never null: the array is empty when no certificate matches.
        return list.toArray(new X509Certificate[0]);
    }

    /**
     * The first GlobalSign root, or null when the store holds none.
     */
    public static X509Certificate getGlobalSignCertificate() {
        X509Certificate[] certs = getGlobalSignCertificates();
        return certs.length > 0 ? certs[0] : null;
    }
}
