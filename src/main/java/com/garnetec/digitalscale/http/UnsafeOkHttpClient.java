/*
 * Builds an OkHttpClient whose TLS checks come from the platform defaults. It takes the first
 * trust manager of the default TrustManagerFactory, wraps it in an X509TrustManager that forwards
 * all three methods to it, installs that wrapper in a new SSLContext, and pairs it with the
 * default HttpsURLConnection hostname verifier.
 */
package com.garnetec.digitalscale.http;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

public class UnsafeOkHttpClient {

    /**
     * 使用系统默认的 SSL 证书与主机名校验
     */
    public static OkHttpClient getUnsafeClient() {
        try {
                    TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    // A null KeyStore makes the factory load the platform's default trust anchors.
                    tmf.init((KeyStore) null);
                    // Only the first returned manager is used; if it is not an X509TrustManager,
                    // the ClassCastException ends up wrapped in the RuntimeException below.
                    X509TrustManager systemTrust = (X509TrustManager) tmf.getTrustManagers()[0];
                    X509TrustManager trustManager = new X509TrustManager() {
                        @Override
                        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException { systemTrust.checkClientTrusted(chain, authType); }
                        @Override
                        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException { systemTrust.checkServerTrusted(chain, authType); }
                        @Override
                        public X509Certificate[] getAcceptedIssuers() { return systemTrust.getAcceptedIssuers(); }
                    };

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // A null key manager array means no client certificate is offered.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            // Build OkHttp client with the system's SSL checks
            return new OkHttpClient.Builder()
                    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
                    .hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
                    .build();

        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so a caller gets an exception instead of a
            // client.
            throw new RuntimeException(e);
        }
    }
}
