/*
 * Fields are volatile because the server thread writes them and the test thread reads them after
 * the call returns.
 */
package com.jk.framework.common.utils;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

// Records the last request it got and answers "echo:" + its body with the status set by the test
class RecordingHandler implements HttpHandler {
	volatile String method;
	volatile String query;
	volatile String body;
	volatile Headers headers;
	volatile int status = 200;

	@Override
	public void handle(HttpExchange ex) throws IOException {
		method = ex.getRequestMethod();
		// The raw query keeps its percent-encoding, so tests can compare the exact encoded form
		// that was sent.
		query = ex.getRequestURI().getRawQuery();
		headers = ex.getRequestHeaders();
		// Lines are joined with a newline, so a trailing line break in a body is dropped.
		body = new BufferedReader(new InputStreamReader(ex.getRequestBody(), StandardCharsets.UTF_8))
				.lines().collect(Collectors.joining("\n"));
		byte[] reply = ("echo:" + body).getBytes(StandardCharsets.UTF_8);
		// The length is in bytes, so Chinese text in the echoed body is sent in full.
		ex.sendResponseHeaders(status, reply.length);
		ex.getResponseBody().write(reply);
		ex.close();
	}
}
