package com.jk.framework.common.utils;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * Parent of the HTTP helpers: one shared pooled client for plain calls, one client per caller SSL
 * socket factory, the request timeouts and header setup.
 */
public abstract class AbstractCloseable {
	protected static final Charset UTF8 = Charset.forName("UTF-8");

	/**
	 * This client is shared by all plain calls and has no default RequestConfig, so each request
	 * must carry getRequestConfig() for the timeouts to apply.
	 */
	private static final CloseableHttpClient httpClient = HttpClients.custom()
			.setConnectionManager(new PoolingHttpClientConnectionManager()).build();

	/**
	 * Entries are only ever added, one client per factory instance, so callers should reuse one
	 * factory instead of building a new one per call.
	 */
	private static final Map<SSLConnectionSocketFactory, CloseableHttpClient> httpsClients = new ConcurrentHashMap<SSLConnectionSocketFactory, CloseableHttpClient>();

	private static final RequestConfig requestConfig = RequestConfig.custom()
			.setConnectTimeout(5000).setSocketTimeout(30000).setConnectionRequestTimeout(5000).build();

	// Adds, never sets, so a header already on the request is kept beside the caller's
	protected static void initHeader(HttpRequestBase request, Map<String,String> headerMap) {
		if (headerMap == null) {
			return;
		}
		for (Map.Entry<String, String> entry : headerMap.entrySet()) {
			request.addHeader(entry.getKey(), entry.getValue());
		}
	}

	protected static CloseableHttpClient getClient4Http() {
		return httpClient;
	}

	protected static RequestConfig getRequestConfig() {
		return requestConfig;
	}

	protected static CloseableHttpClient getClient4Https(SSLConnectionSocketFactory ssf) {
		// computeIfAbsent builds at most one client per factory even when calls run at the same
		// time. These clients also get no default RequestConfig.
		return httpsClients.computeIfAbsent(ssf, f -> HttpClients.custom().setSSLSocketFactory(f).build());
	}
}
