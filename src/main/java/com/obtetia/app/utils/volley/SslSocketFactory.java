package com.obtetia.app.utils.volley;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds socket factories that trust only the certificates of a given trust store, so that the
 * connections accept the app's server alone.
 */
public class SslSocketFactory {

    /**
     * @param keyStore the PKCS12 trust store, read and closed here.
     * @param password the trust store's password.
     * @throws GeneralSecurityException also when the store cannot be read.
     */
    public static SSLSocketFactory createSslSocketFactory(InputStream keyStore, String password) throws GeneralSecurityException {
        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        try {
            try {
                trustStore.load(keyStore, password.toCharArray());
            } finally {
                keyStore.close();
            }
        } catch (IOException e) {
            // The callers handle only GeneralSecurityException.
            throw new GeneralSecurityException("Cannot read the trust store", e);
        }

        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init(trustStore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
        return sslContext.getSocketFactory();
    }
}
