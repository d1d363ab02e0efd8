/*
 * Tests the HTTPS helper against an HttpsServer on loopback. Its self-signed key is made fresh for
 * each run by the JDK's keytool into a temporary PKCS12 store. One test trusts that store through
 * a socket factory it builds itself and expects the echoed body. The other test uses the default
 * trust material, which lacks this key, and expects null.
 */
package com.jk.framework.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.ssl.SSLContexts;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CloseableHttpsUtilTest {
	private static final char[] PASS = "changeit".toCharArray();
	private static HttpsServer server;
	private static RecordingHandler handler;
	private static File keystore;
	private static String url;

	// A key for 127.0.0.1 made by the JDK's keytool, served by an HttpsServer on loopback
	@BeforeAll
	static void start(@TempDir File dir) throws Exception {
		keystore = new File(dir, "test.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "test", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", keystore.getPath(),
				"-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
		// A non-zero exit means no keystore was written, so setup stops here rather than failing
		// later with a less clear error.
		assertEquals(0, keytool.waitFor());
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, PASS);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS);
		SSLContext ctx = SSLContext.getInstance("TLS");
		// Only key managers are given; trust managers and the random source fall back to the
		// defaults.
		ctx.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		handler = new RecordingHandler();
		server.createContext("/", handler);
		server.start();
		url = "https://127.0.0.1:" + server.getAddress().getPort() + "/api";
	}

	@AfterAll
	static void stop() {
		server.stop(0);
	}

	@Test
	void postGoesThroughCallerSocketFactory() throws Exception {
		// Trust is loaded from the same store the server uses, so the handshake accepts the
		// self-signed certificate.
		SSLConnectionSocketFactory ssf = new SSLConnectionSocketFactory(
				SSLContexts.custom().loadTrustMaterial(keystore, PASS).build());
		assertEquals("echo:{\"a\":1}", CloseableHttpsUtil.sendPost(ssf, url, "{\"a\":1}", null));
		assertEquals("application/json", handler.headers.getFirst("Content-Type"));
	}

	@Test
	void untrustedServerGivesNull() {
		// Default trust does not know the freshly made certificate, so the handshake fails and the
		// helper is expected to return null.
		SSLConnectionSocketFactory ssf = new SSLConnectionSocketFactory(SSLContexts.createDefault());
		assertNull(CloseableHttpsUtil.sendPost(ssf, url, "{}", null));
	}
}
