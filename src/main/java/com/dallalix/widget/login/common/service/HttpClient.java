/*
 * Builds one Retrofit client for CommonPlatformRequestService over OkHttp, using TLS with the
 * platform's default trust store, Gson conversion, basic request logging and 30-second timeouts,
 * and hands out its service through getService. The instance is created lazily under a class lock,
 * so the url passed on the first call sets the base URL for every later call.
 */
package com.dallalix.widget.login.common.service;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {
    private CommonPlatformRequestService mApiService;
    private Retrofit mRetrofit;
    private static HttpClient instance;

    private HttpClient(String url) {
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            SSLContext sc = SSLContext.getInstance("TLS");
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the system's default trusted certificates; the
            // first manager is taken as the X509 one passed to OkHttp.
            tmf.init((KeyStore) null);
            X509TrustManager tm = (X509TrustManager) tmf.getTrustManagers()[0];
            // An empty KeyManager array means no client certificate is presented.
            sc.init(new KeyManager[0], new X509TrustManager[]{tm}, new SecureRandom());
            builder.connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .sslSocketFactory(sc.getSocketFactory(), tm)
                    .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier()).writeTimeout(30, TimeUnit.SECONDS);

            mRetrofit = new Retrofit.Builder()
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(url)
                    .build();
            mApiService = mRetrofit.create(CommonPlatformRequestService.class);

        } catch (NoSuchAlgorithmException | KeyManagementException | KeyStoreException e) {
            // On these errors the service field stays null, so getService then returns null.
            e.printStackTrace();
        }
    }

    public static CommonPlatformRequestService getService(String url) {
        synchronized (HttpClient.class) {
            if (instance == null) {
                instance = new HttpClient(url);
            }
            return instance.mApiService;
        }
    }
}
