/*
 * Runs a throwaway HTTP server on a loopback port the OS picks, whose root handler answers every
 * request with its method, URI and UTF-8 body joined by spaces. It then prints what the POST and
 * GET helpers get back from it and the pinyin initial of a Chinese name, and stops the server with
 * no delay.
 */
import com.jk.framework.common.utils.CloseableHttpUtil;
import com.jk.framework.common.utils.NameUtil;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.stream.Collectors;

// Starts a small echo server on 127.0.0.1 and calls the library against it.
public class Example {
	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
					.lines().collect(Collectors.joining("\n"));
			byte[] reply = (ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body).getBytes(StandardCharsets.UTF_8);
			// The length is counted in encoded bytes, not chars, so a body with Chinese text gets
			// a correct content length.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
		System.out.println(CloseableHttpUtil.sendPost(url, "{\"name\":\"张三\"}"));
		System.out.println(CloseableHttpUtil.sendGet(url, Collections.singletonMap("id", "7"), null));
		System.out.println(NameUtil.getPinyinFrist("张三"));
		server.stop(0);
	}
}
