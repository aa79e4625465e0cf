package com.caldanor.icity.ib.net;

import android.text.TextUtils;

import com.caldanor.icity.base.util.LogProxy;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * 持有 OkHttpClient；updateCert 之后 HTTPS 只信任给定证书
 */
public class HttpOperation {
    private static final String TAG = "HttpOperation";
    private static volatile HttpOperation instance;

    private volatile OkHttpClient client;

    private HttpOperation() {
        client = newBuilder().build();
    }

    public static HttpOperation getInstance() {
        if (instance == null) {
            synchronized (HttpOperation.class) {
                if (instance == null) {
                    instance = new HttpOperation();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient.Builder newBuilder() {
        return new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS);
    }

    public OkHttpClient getClient() {
        return client;
    }

    /**
     * 用证书文件重建客户端的信任库。证书读不出来时保持原客户端并返回 false。
     */
    public boolean updateCert(String certPath) {
        if (TextUtils.isEmpty(certPath)) {
            return false;
        }
        try (InputStream in = new FileInputStream(certPath)) {
            Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(in);
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            keyStore.setCertificateEntry("icity", cert);
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(keyStore);
            TrustManager[] tms = tmf.getTrustManagers();
            X509TrustManager tm = (X509TrustManager) tms[0];
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(null, new TrustManager[]{tm}, null);
            client = newBuilder().sslSocketFactory(ssl.getSocketFactory(), tm).build();
            return true;
        } catch (Exception e) {
            LogProxy.e(TAG, "updateCert", e);
            return false;
        }
    }
}
