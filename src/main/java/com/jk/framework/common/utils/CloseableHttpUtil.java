/*
 * Static helpers that send HTTP requests through the client inherited from AbstractCloseable and
 * return the response body as a string, or, for sendPostJson, a ResponseEntity holding status code
 * and body. The sendPost overloads all lead into the three-argument JSON post. GET and DELETE
 * build a query string with getFullUrl or getListUrl and share dealSend, while sendFormPost sends
 * a URL-encoded form. Each request method applies caller headers through initHeader, times the
 * call, and logs URL, parameters and headers with any Authorization value masked. Each one also
 * aborts the request in a finally block. Failures are logged instead of thrown, so callers get
 * null, or an empty string from sendFormPost, rather than an exception.
 */
package com.jk.framework.common.utils;

import com.jk.framework.base.utils.Base64Utils;
import com.jk.framework.base.utils.Check;
import com.jk.framework.base.utils.JsonEntityTransform;
import com.jk.framework.common.utils.vo.ResponseEntity;
import com.jk.framework.log.utils.LogUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloseableHttpUtil extends AbstractCloseable {
	private static final Logger logger = LoggerFactory.getLogger(CloseableHttpUtil.class);

	/**
	 * Basic auth header name and scheme prefix; sendAuthPost and sendAuthGet join the prefix to
	 * the Base64 of authPar, and maskAuthHeader hides this key in logs.
	 */
	private static final String HEADER_AUTH = "Authorization";
	private static final String HEADER_AUTH_BASIC = "Basic ";

	public static String sendPost(String api_url, Map<String,String> param, Map<String,String> headerMap) throws IOException {
		return sendPost(api_url, JsonEntityTransform.Object2Json(param), headerMap);
	}
	
	/**
	 * The Authorization header is written into the caller's own map when one is given, so that map
	 * still holds the credential after the call; a null map is replaced with a fresh one.
	 */
	public static String sendAuthPost(String api_url, Object param, Map<String,String> headerMap,String authPar) throws IOException {
		if(Check.NuNObj(headerMap))
			headerMap = new HashMap<String,String>();
		headerMap.put(HEADER_AUTH, HEADER_AUTH_BASIC + Base64Utils.getBase64(authPar));
		return sendPost(api_url, JsonEntityTransform.Object2Json(param), headerMap);
	}

	public static String sendPost(String api_url, Object object) {
		return sendPost(api_url, JsonEntityTransform.Object2Json(object));
	}
	
	public static String sendPost(String api_url,String jsonPostArgs) {
		return sendPost(api_url, jsonPostArgs,null);
	}
	
	/**
	 * Headers from initHeader are applied first, then Content-Type is added, and a null or empty
	 * body means the request carries no entity at all.
	 */
	public static String sendPost(String api_url,String jsonPostArgs,Map<String,String> headerMap) {
		HttpPost httpPost = new HttpPost(api_url);
		initHeader(httpPost, headerMap);
		httpPost.addHeader("Content-Type", "application/json");
		if(!Check.NuNStr(jsonPostArgs)){
			StringEntity postEntity = new StringEntity(jsonPostArgs, UTF8);
			httpPost.setEntity(postEntity);
		}
		// Stays null when execution or reading fails, and that null is what the caller receives.
		String result = null;
        Long start = System.currentTimeMillis();
		try {
			HttpResponse response = getClient4Http().execute(httpPost);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, UTF8);
		} catch (Exception e) {
			LogUtil.error(logger,"调用参数 url:{}，param：{}，headerMap：{} rst:{}", api_url,jsonPostArgs, JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)),result);
			LogUtil.error(logger,"执行远程调用失败 e:{}", e);
		} finally {
			// Runs after success or failure; on success the body has already been read into result
			// before the request is aborted.
			httpPost.abort();
		}
		Long end = System.currentTimeMillis();
		LogUtil.info(logger,"time:{}ms,API:{},parMap:{},headerMap:{}",(end-start), api_url,jsonPostArgs, JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)));
		return result;
	}
	
	
	/**
	 * Same flow as the JSON sendPost but also records the HTTP status, so a non-2xx reply still
	 * comes back with its code and body; on an exception the ResponseEntity is returned as
	 * constructed, with neither set.
	 */
	public static ResponseEntity sendPostJson(String api_url,String jsonPostArgs,Map<String,String> headerMap) {
		HttpPost httpPost = new HttpPost(api_url);
		initHeader(httpPost, headerMap);
		httpPost.addHeader("Content-Type", "application/json");
		if(!Check.NuNStr(jsonPostArgs)){
			StringEntity postEntity = new StringEntity(jsonPostArgs, UTF8);
			httpPost.setEntity(postEntity);
		}
		ResponseEntity result = new ResponseEntity();
        Long start = System.currentTimeMillis();
		try {
			HttpResponse response = getClient4Http().execute(httpPost);
			HttpEntity entity = response.getEntity();
			result.setCode(response.getStatusLine().getStatusCode());
			result.setBody(EntityUtils.toString(entity, UTF8));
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

	
	/**
	 * Passing null picks the String overload as the most specific one, so this posts with no body
	 * and no extra headers.
	 */
	public static String sendPost(String api_url) {
		return sendPost(api_url, null);
	}


	/**
	 * Repeats a key once per list value, e.g. {id:[1,2]} on "/a" gives "/a?id=1&id=2"; keys with
	 * null or empty lists are skipped. Keys and values are URL-encoded as UTF-8.
	 */
	private static String getListUrl(String api_url, Map<String,List<String>> parMap) {
		if(parMap == null){
			return api_url;
		}
		StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, List<String>> entry : parMap.entrySet()) {
        	List<String> list = entry.getValue();
        	if(Check.NuNCollection(list)){
        		continue;
        	}
        	for(String s:list){
        		sb.append(encode(entry.getKey()) + "=" +encode(s));
        		sb.append("&");
        	}
        }
        String s = sb.toString();
        // Drops the separator appended after the last pair; if every list was empty, s is empty
        // and the result is api_url followed by a bare separator.
        if(s.endsWith("&")){
        	s = s.substring(0, s.length()-1);
        }
        // When the URL already has a query string the new pairs are joined with & instead of
        // opening a second ?.
        String split  = "&";  //问号或则可能后面已经有了参数
        if(!api_url.contains("?")){
        	split = "?";
        }
        return api_url+split +s;
	}
	
	/**
	 * Same joining as getListUrl for single values, e.g. {a:1,b:2} on "/x?k=v" gives
	 * "/x?k=v&a=1&b=2"; keys and values are URL-encoded, and a null value appears as "null".
	 */
	private static String getFullUrl(String api_url, Map<String,String> parMap) {
		if(parMap == null){
			return api_url;
		}
		StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : parMap.entrySet()) {
        	sb.append(encode(entry.getKey()) + "=" +encode(entry.getValue()));
        	sb.append("&");
        }
        String s = sb.toString();
        if(s.endsWith("&")){
        	s = s.substring(0, s.length()-1);
        }
        String split  = "&";  //问号或则可能后面已经有了参数
        if(!api_url.contains("?")){
        	split = "?";
        }
        System.out.println(api_url+split +s);
        return api_url+split +s;
	}

	private static String encode(String value) {
		try {
			// String.valueOf turns a null value into "null" before encoding; the checked exception
			// for an unknown charset name is rethrown unchecked.
			return URLEncoder.encode(String.valueOf(value), UTF8.name());
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	// Copy of the headers with the credential value hidden, for logging only
	protected static Map<String, String> maskAuthHeader(Map<String, String> headerMap) {
		// Returns the same map when there is nothing to hide; otherwise only the copy is changed,
		// so the caller's map used for the request keeps the real value. E.g. {Authorization:
		// Basic abc, X: 1} is logged as {Authorization: ******, X: 1}.
		if (headerMap == null || !headerMap.containsKey(HEADER_AUTH)) {
			return headerMap;
		}
		Map<String, String> masked = new HashMap<String, String>(headerMap);
		masked.put(HEADER_AUTH, "******");
		return masked;
	}
	
	public static String sendDel(String api_url, Map<String,String> parMap, Map<String,String> headerMap) {
		// The query string built from parMap goes into the DELETE URL, while the raw map is passed
		// on only for logging.
		HttpDelete httpDel = new HttpDelete(getFullUrl(api_url,parMap));
		return dealSend(api_url, parMap,headerMap, httpDel);
	}

	/**
	 * Shared by GET and DELETE; unlike the POST paths it also applies the inherited request config
	 * before executing. api_url and parMap serve only the log lines here, since the request
	 * already carries the full URL.
	 */
	private static String dealSend(String api_url, Map<String, String> parMap, Map<String, String> headerMap,
								   HttpRequestBase httpRequest) {
		initHeader(httpRequest, headerMap);
		httpRequest.addHeader("Content-Type", "application/json");
		httpRequest.setConfig(getRequestConfig());
		String result = null;
        Long start = System.currentTimeMillis();
		try {
			HttpResponse response = getClient4Http().execute(httpRequest);
			HttpEntity entity = response.getEntity();
			result = EntityUtils.toString(entity, UTF8);
		} catch (Exception e) {
			LogUtil.error(logger,"调用参数 url:{}，param：{}，headerMap：{} rst:{}", api_url, JsonEntityTransform.Object2Json(parMap), JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)),result);
			LogUtil.error(logger,"执行远程调用失败 e:{}", e);
		} finally {
			httpRequest.abort();
		}
		Long end = System.currentTimeMillis();
		LogUtil.info(logger,"time:{}ms,API:{},parMap:{},headerMap:{}",
				(end-start), api_url, JsonEntityTransform.Object2Json(parMap),
				JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)));
		return result;
	}

	public static String sendGet(String api_url, Map<String,String> parMap, Map<String,String> headerMap) {
		HttpGet httpGet = new HttpGet(getFullUrl(api_url,parMap));
		return dealSend(api_url, parMap,headerMap, httpGet);
	}

	/**
	 * As in sendAuthPost, the Basic header goes into the caller's map, or into a new map when none
	 * is given.
	 */
	public static String sendAuthGet(String api_url, Map<String,String> parMap, Map<String,String> headerMap,String authPar) {
		if(Check.NuNObj(headerMap))
			headerMap = new HashMap<String,String>();
		headerMap.put(HEADER_AUTH, HEADER_AUTH_BASIC + Base64Utils.getBase64(authPar));
		HttpGet httpGet = new HttpGet(getFullUrl(api_url,parMap));
		return dealSend(api_url, parMap,headerMap, httpGet);
	}

	public static String sendGetList(String api_url, Map<String,List<String>> parMap, Map<String,String> headerMap) {
		HttpGet httpGet = new HttpGet(getListUrl(api_url,parMap));
		// The list map is not handed down, so the log lines show null for the parameters.
		return dealSend(api_url, null,headerMap, httpGet);
	}
	
	
	public static String sendGet(String api_url, Map<String,String> headerMap) {
		// With a null parameter map getFullUrl returns the URL unchanged, so this is a plain GET.
		return sendGet(api_url, null,headerMap);
	}


	/**
	 * Sends param as an application/x-www-form-urlencoded body encoded in UTF-8; no JSON
	 * Content-Type is added, and a null map sends no body.
	 */
	public static String sendFormPost(String api_url, Map<String, String> param, Map<String,String> headerMap) {
		HttpPost httpPost = new HttpPost(api_url);
		CloseableHttpResponse response = null;
		// Starts as an empty string, so a failed call returns "" here where the JSON paths return
		// null.
		String resultString = "";
        Long start = System.currentTimeMillis();
		try {
			if (param != null) {
				//设置请求体参数
				List<NameValuePair> paramList = new ArrayList <NameValuePair>();
				for (String key : param.keySet()) {
					paramList.add(new BasicNameValuePair(key, param.get(key)));
				}
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "utf-8");
				httpPost.setEntity(entity);
			}
			// Headers are applied after the entity is set, just before execution.
			initHeader(httpPost, headerMap);
			response = getClient4Http().execute(httpPost);
			resultString = EntityUtils.toString(response.getEntity(), "utf-8");
		}catch (Exception e) {
			LogUtil.error(logger,"调用参数 url:{}，param：{}，headerMap：{} rst:{}", api_url, JsonEntityTransform.Object2Json(param), JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)),resultString);
			LogUtil.error(logger,"执行远程调用失败 e:{}", e);
		} finally {
			httpPost.abort();
		}
		Long end = System.currentTimeMillis();
		LogUtil.info(logger,"time:{}ms,API:{},parMap:{},headerMap:{}",
				(end-start), api_url, JsonEntityTransform.Object2Json(param),
				JsonEntityTransform.Object2Json(maskAuthHeader(headerMap)));
		return resultString;
	}

	public static String sendFormPost(String url, Map<String, String> param) {
		return sendFormPost(url,param,null);
	}

	public static void main(String[] args) {
		// Issues a DELETE with no parameters or headers and prints the returned body, or null on
		// failure.
		String result = sendDel("http://livedev.example/api/clients/118", null, null);
		System.out.println(result);
	}
}
