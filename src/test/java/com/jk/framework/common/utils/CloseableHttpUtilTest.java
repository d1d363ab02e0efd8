/*
 * Tests the static HTTP helpers against one in-process server on a loopback port the OS picks,
 * started once for the class. After each call, a test reads what RecordingHandler stored about the
 * last request. That state is shared and overwritten by every call, so assertions read it right
 * after the call under test. The reply status is reset to 200 before each test.
 */
package com.jk.framework.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.jk.framework.common.utils.vo.ResponseEntity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CloseableHttpUtilTest {
	/**
	 * The Authorization value the auth helpers are expected to send for the credentials these
	 * tests pass.
	 */
	private static final String AUTH = "Basic dXNlcjpwYTU1";
	private static HttpServer server;
	private static RecordingHandler handler;
	private static String url;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		handler = new RecordingHandler();
		server.createContext("/", handler);
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@BeforeEach
	void reset() {
		// Without this reset, the 201 set by the status test would carry over into any test that
		// runs after it.
		handler.status = 200;
	}

	@Test
	void jsonPostSendsMapAsJsonWithCallerHeader() throws Exception {
		// Insertion order is kept, so the expected JSON has name before age.
		Map<String, String> param = new LinkedHashMap<String, String>();
		param.put("name", "张三");
		param.put("age", "3");
		// The echo reply is the raw response body, so the last assertion expects the sent JSON
		// with the echo prefix.
		String reply = CloseableHttpUtil.sendPost(url, param, Collections.singletonMap("X-Trace", "t1"));
		assertEquals("{\"name\":\"张三\",\"age\":\"3\"}", handler.body);
		assertEquals("application/json", handler.headers.getFirst("Content-Type"));
		assertEquals("t1", handler.headers.getFirst("X-Trace"));
		assertEquals("echo:" + handler.body, reply);
	}

	@Test
	void authPostSendsBasicHeaderAndLeavesItInCallerMap() throws Exception {
		Map<String, String> headers = new HashMap<String, String>();
		CloseableHttpUtil.sendAuthPost(url, Collections.singletonMap("a", "1"), headers, "user:pa55");
		assertEquals(AUTH, handler.headers.getFirst("Authorization"));
		// The header must show up in the caller's own map too, so the helper is expected to write
		// into that map, not into a copy.
		assertEquals(AUTH, headers.get("Authorization"));
	}

	@Test
	void postJsonKeepsStatusOtherThan200() {
		handler.status = 201;
		ResponseEntity rst = CloseableHttpUtil.sendPostJson(url, "{}", null);
		assertEquals(Integer.valueOf(201), rst.getCode());
		assertEquals("echo:{}", rst.getBody());
	}

	@Test
	void getJoinsParamsAfterExistingQuery() {
		// An existing query string is kept, and the new parameters follow it after an ampersand.
		CloseableHttpUtil.sendGet(url + "?k=v", Collections.singletonMap("a", "1"), null);
		assertEquals("GET", handler.method);
		assertEquals("k=v&a=1", handler.query);
		CloseableHttpUtil.sendGet(url, Collections.singletonMap("q", "a b&c=张"), null);
		// Form encoding is expected: a space becomes a plus sign, the ampersand and equals sign
		// are percent-encoded, and the Chinese character becomes its three UTF-8 bytes.
		assertEquals("q=a+b%26c%3D%E5%BC%A0", handler.query);
	}

	@Test
	void authGetSendsBasicHeaderAndQuery() {
		CloseableHttpUtil.sendAuthGet(url, Collections.singletonMap("a", "1"), null, "user:pa55");
		assertEquals(AUTH, handler.headers.getFirst("Authorization"));
		assertEquals("a=1", handler.query);
	}

	@Test
	void getListRepeatsKeyAndSkipsEmptyList() {
		Map<String, List<String>> param = new LinkedHashMap<String, List<String>>();
		param.put("id", Arrays.asList("1", "2 3&x=y"));
		// An empty list adds no key at all, not even a bare "none=".
		param.put("none", Collections.<String>emptyList());
		CloseableHttpUtil.sendGetList(url, param, null);
		assertEquals("id=1&id=2+3%26x%3Dy", handler.query);
	}

	@Test
	void delSendsDeleteWithQuery() {
		CloseableHttpUtil.sendDel(url, Collections.singletonMap("id", "7"), null);
		assertEquals("DELETE", handler.method);
		assertEquals("id=7", handler.query);
	}

	@Test
	void formPostSendsUrlEncodedUtf8Body() {
		String reply = CloseableHttpUtil.sendFormPost(url, Collections.singletonMap("name", "张三"));
		assertEquals("name=%E5%BC%A0%E4%B8%89", handler.body);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", handler.headers.getFirst("Content-Type"));
		assertEquals("echo:" + handler.body, reply);
	}

	@Test
	void failedCallsGiveNullEmptyOrUnsetEntity() throws Exception {
		// The port is bound and then closed, so it is very likely free and the connection is
		// refused.
		ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));
		String dead = "http://127.0.0.1:" + socket.getLocalPort() + "/api";
		socket.close();
		assertNull(CloseableHttpUtil.sendPost(dead, "{}"));
		assertNull(CloseableHttpUtil.sendGet(dead, null));
		ResponseEntity rst = CloseableHttpUtil.sendPostJson(dead, "{}", null);
		assertNull(rst.getCode());
		assertNull(rst.getBody());
		// The form post gives an empty string on failure, while the POST and GET helpers give null
		// and the JSON post gives an entity with unset fields.
		assertEquals("", CloseableHttpUtil.sendFormPost(dead, Collections.singletonMap("a", "1")));
	}

	@Test
	void maskAuthHeaderHidesValueAndKeepsCallerMap() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("Authorization", AUTH);
		// The masked map is a separate copy, so the caller's header value is left intact.
		assertEquals("******", CloseableHttpUtil.maskAuthHeader(headers).get("Authorization"));
		assertEquals(AUTH, headers.get("Authorization"));
	}
}
