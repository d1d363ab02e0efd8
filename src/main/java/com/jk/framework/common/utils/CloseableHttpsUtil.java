/*
 * Adds a JSON POST that runs through a client built by the inherited getClient4Https from a
 * caller-supplied SSLConnectionSocketFactory, so the TLS setup is chosen per call. Headers, body
 * handling, logging with a masked Authorization value and the final abort follow the parent's
 * sendPost. Failures are logged under this class's logger and give null.
 */
package com.jk.framework.common.utils;

import com.jk.framework.base.utils.Check;
import com.jk.framework.base.utils.JsonEntityTransform;
import com.jk.framework.log.utils.LogUtil;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseableHttpsUtil extends CloseableHttpUtil {
	private static final Logger logger = LoggerFactory.getLogger(CloseableHttpsUtil.class);

	
	/**
	 * The leading socket factory parameter makes this an overload rather than an override, so the
	 * inherited sendPost variants keep using the plain HTTP client.
	 */
	public static String sendPost(SSLConnectionSocketFactory ssf,String api_url,String jsonPostArgs,Map<String,String> headerMap) {
		HttpPost httpPost = new HttpPost(api_url);
		initHeader(httpPost, headerMap);
		httpPost.addHeader("Content-Type", "application/json");
		if(!Check.NuNStr(jsonPostArgs)){
			StringEntity postEntity = new StringEntity(jsonPostArgs, UTF8);
			httpPost.setEntity(postEntity);
		}
		String result = null;
        Long start = System.currentTimeMillis();
		try {
			HttpResponse response = getClient4Https(ssf).execute(httpPost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, UTF8);
		} catch (Exception e) {
			LogUtil.error(logger,"调用参数 url:{}，param：{}，headerMap：{} rst:{}", api_url,jsonPostArgs, JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)),result);
			LogUtil.error(logger,"执行远程调用失败 e:{}", e);
		} finally {
			httpPost.abort();
		}
		Long end = System.currentTimeMillis();
		LogUtil.info(logger,"time:{}ms,API:{},parMap:{},headerMap:{}",(end-start), api_url,jsonPostArgs, JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)));
		return result;
	}

}
