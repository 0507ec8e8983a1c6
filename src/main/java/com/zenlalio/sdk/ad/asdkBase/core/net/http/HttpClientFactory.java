/*
 * Builds a new Apache DefaultHttpClient on each call. It uses 10 s connect and read timeouts and
 * up to three retries, and routes through the proxy named by the http.proxyHost system property
 * when that property is set. The https scheme is registered only when the caller asks for it.
 */
package com.zenlalio.sdk.ad.asdkBase.core.net.http;

import android.text.TextUtils;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 创建 HttpHelper 使用的 http 客户端: 超时、重试, 并遵循系统代理设置
 */
public class HttpClientFactory {
    /**
     * Milliseconds, used as both the connect timeout and the socket read timeout.
     */
    private static final int TIMEOUT = 10 * 1000;
    private static final int RETRY_COUNT = 3;

    public static AbstractHttpClient create(boolean isHttps) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT);
        // 系统设置的代理 (Android 为配置的代理设置 http.proxyHost / http.proxyPort)
        String proxyHost = System.getProperty("http.proxyHost");
        if (!TextUtils.isEmpty(proxyHost)) {
            // The port defaults to 80 when only the host is set. A port that is not a number makes
            // parseInt throw NumberFormatException.
            int proxyPort = Integer.parseInt(System.getProperty("http.proxyPort", "80"));
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyHost, proxyPort));
        }
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        // Without this registration, only http URLs can be routed by the returned client.
        if (isHttps) {
            schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        }
        // SingleClientConnManager holds one connection, so each client serves one request at a
        // time.
        DefaultHttpClient client = new DefaultHttpClient(new SingleClientConnManager(params, schemeRegistry), params);
        // Retries a failed request up to three times. false turns off retries for requests that
        // were already fully sent.
        client.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(RETRY_COUNT, false));
        return client;
    }
}
