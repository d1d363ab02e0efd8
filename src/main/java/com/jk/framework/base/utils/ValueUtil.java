package com.jk.framework.base.utils;

import java.net.URL;

public class ValueUtil {

	/**
	 * Scheme, host and port of a URL, e.g. "http://a:8080/x?y" gives "http://a:8080"; a URL that
	 * cannot be parsed is returned as it is.
	 */
	public static String getBaseUrl(String url) {
		try {
			URL u = new URL(url);
			return u.getProtocol() + "://" + u.getHost() + (u.getPort() == -1 ? "" : ":" + u.getPort());
		} catch (Exception e) {
			return url;
		}
	}
}
