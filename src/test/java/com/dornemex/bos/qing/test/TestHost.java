/*
 * Starts HostServer once on a free port and offers helpers that send raw HTTP requests without
 * following redirects. Other helpers read a 302's Location header, read response bodies, and pull
 * query parameters out of URLs. call() runs root() for relative paths, so the server is started on
 * first use.
 */
package com.dornemex.bos.qing.test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import kd.bos.mvc.HostServer;

/**
 * Starts the host stand-in once per test JVM on a free port and makes HTTP calls to it without
 * following redirects.
 */
public final class TestHost {

	private static String root;

	public static synchronized String root() throws Exception {
		if (root == null) {
			// Port 0 lets the operating system choose a free port. That port is recorded in
			// qing.host.port, from which the root URL is built, and the socket is closed before
			// the server starts so the port can be bound again.
			try (ServerSocket socket = new ServerSocket(0)) {
				System.setProperty("qing.host.port", String.valueOf(socket.getLocalPort()));
			}
			HostServer.start();
			root = "http://localhost:" + System.getProperty("qing.host.port");
		}
		return root;
	}

	public static HttpURLConnection call(String method, String pathOrUrl, byte[] body) throws Exception {
		// Anything starting with http is used as a full URL, so a Location header returned by
		// redirect() can be passed straight back in.
		String url = pathOrUrl.startsWith("http") ? pathOrUrl : root() + pathOrUrl;
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Redirects are not followed, so redirect() sees the 302 itself rather than the page it
		// points to.
		connection.setInstanceFollowRedirects(false);
		connection.setRequestMethod(method);
		if (body != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/octet-stream");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(body);
			}
		}
		return connection;
	}

	public static String redirect(String path) throws Exception {
		HttpURLConnection connection = call("GET", path, null);
		if (connection.getResponseCode() != 302) {
			throw new IllegalStateException(path + " answered " + connection.getResponseCode());
		}
		return connection.getHeaderField("Location");
	}

	public static byte[] bytes(HttpURLConnection connection) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = connection.getInputStream()) {
			byte[] buffer = new byte[4096];
			// The loop stops on a read of 0 as well as -1. With a 4096-byte buffer, a read returns
			// 0 only in exceptional cases, so in practice it ends at end of stream.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	public static String param(String url, String name) throws Exception {
		// Without a ? in the URL, indexOf gives -1 and the whole string is scanned as pairs. For
		// example, param("/x?a=1&b=%2F", "b") returns "/", and a name that is absent returns null.
		for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
			}
		}
		return null;
	}

	public static String get(String pathOrUrl) throws Exception {
		return new String(bytes(call("GET", pathOrUrl, null)), StandardCharsets.UTF_8);
	}
}
