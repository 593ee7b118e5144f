/*
 * Builds the socket factory and trust manager for a TLS client in one pass. The given certificate
 * streams become a trust store, an optional BKS key store becomes the client's keys, and both feed
 * a single SSLContext. The pair is returned together in SSLParams because an OkHttp client builder
 * takes a factory and its trust manager as a pair. Any failure surfaces as IllegalStateException.
 */
package com.lorvelix.network.http;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * SSL socket factories that trust the given certificates (pinning), or the system's trusted
 * certificates when none are given; a client key store may be added for two-way TLS.
 */
public final class HttpsFactory {

    private HttpsFactory() {
    }

    /**
     * Both fields are filled only by getSslSocketFactory.
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            KeyStore trustStore = null;
            if (certificates != null && certificates.length > 0) {
                trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading from null gives an empty store that is ready for entries.
                trustStore.load(null);
                CertificateFactory factory = CertificateFactory.getInstance("X.509");
                for (int i = 0; i < certificates.length; i++) {
                    Certificate certificate = factory.generateCertificate(certificates[i]);
                    // The aliases run cert0, cert1, and so on, so each certificate gets its own
                    // entry; each stream is closed right after it is parsed.
                    trustStore.setCertificateEntry("cert" + i, certificate);
                    certificates[i].close();
                }
            }
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // When no certificates are given the store is null here, and the factory then falls
            // back to the system's trusted certificates.
            tmf.init(trustStore);
            KeyManager[] keyManagers = null;
            // Client keys are added only when both the BKS stream and the password are present;
            // the same password unlocks the store and the keys inside it.
            if (bksFile != null && password != null) {
                KeyStore clientStore = KeyStore.getInstance("BKS");
                clientStore.load(bksFile, password.toCharArray());
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(clientStore, password.toCharArray());
                keyManagers = kmf.getKeyManagers();
            }
            SSLParams params = new SSLParams();
            // If several X509 trust managers are returned, the last one is kept.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    params.trustManager = (X509TrustManager) tm;
                }
            }
            SSLContext context = SSLContext.getInstance("TLS");
            // A null SecureRandom lets the context use its default source.
            context.init(keyManagers, new TrustManager[]{params.trustManager}, null);
            params.sSLSocketFactory = context.getSocketFactory();
            return params;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
