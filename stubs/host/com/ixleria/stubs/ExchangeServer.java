/*
 * Starts a JDK HttpServer bound to localhost on the URL's port, with one handler at the URL's
 * path. The handler takes the last code= parameter and checks it under a lock on the used set,
 * where a valid code is moved once accepted.
 */
package com.ixleria.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the exchange-code server that ExchangeCodeDialog asks: on the port and path of
 * the exchangecode_url setting, it answers GET ?code=... with {"code":"..."}: 0 the first time a
 * valid code comes (it is then used), 9605 for a used code, 9606 for an empty or malformed one,
 * 9607 for an unknown one.
 */
public class ExchangeServer {

	public static HttpServer start(String url, String... codes) throws IOException {
		URI uri = URI.create(url);
		final Set<String> valid = new HashSet<String>(Arrays.asList(codes));
		final Set<String> used = new HashSet<String>();
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
		server.createContext(uri.getPath(), exchange -> {
			String code = "";
			String query = exchange.getRequestURI().getRawQuery();
			for (String pair : query == null ? new String[0] : query.split("&")) {
				if (pair.startsWith("code=")) {
					code = URLDecoder.decode(pair.substring(5), "UTF-8");
				}
			}
			String answer;
			synchronized (used) {
				if (!code.matches("[A-Za-z0-9]+")) {
					answer = "9606";
				} else if (used.contains(code)) {
					answer = "9605";
				} else if (valid.remove(code)) {
					used.add(code);
					answer = "0";
				} else {
					answer = "9607";
				}
			}
			byte[] body = ("{\"code\":\"" + answer + "\"}").getBytes("UTF-8");
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		return server;
	}
}
