/*
 * An X509TrustManager that hands every client check, server check and issuer-list request to the
 * platform's default trust manager. That manager is built from the default algorithm and the
 * system key store.
 */
package com.dallalix.widget.login.common.service;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 按系统默认的证书校验(系统信任的证书)
 */
public class KTrustAllManager implements X509TrustManager {
    private final X509TrustManager platform;

    public KTrustAllManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore makes the factory use the platform's default certificate store. Failures
        // in getInstance or init surface as a GeneralSecurityException from the constructor.
        tmf.init((KeyStore) null);
        platform = (X509TrustManager) tmf.getTrustManagers()[0];
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        platform.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return platform.getAcceptedIssuers();
    }
}
