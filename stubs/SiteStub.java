/*
 * Stand-in for the two servers that the app talks to and that can't be had here: the inspection
 * site (inspect.example: its track URL and its documents) and the update server (updates.example).
 * A small HTTP server on a free loopback port, reached as this JVM's HTTP proxy (http.proxyHost and
 * http.proxyPort point at it), so the URLs in the app stay as they are. A GET is answered with the
 * file <root>/<host>/<path>, named in a Content-Disposition header; each POST is appended, as
 * "<url> <body>", to <root>/<host>.posts.
 */
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

public class SiteStub {

	public static HttpServer start(final File root) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			File file = new File(new File(root, host), uri.getPath());
			byte[] body = new byte[0];
			int status = 404;
			if ("POST".equals(exchange.getRequestMethod())) {
				String line = uri + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + "\n";
				Files.write(new File(root, host + ".posts").toPath(), line.getBytes(StandardCharsets.UTF_8),
						StandardOpenOption.CREATE, StandardOpenOption.APPEND);
				status = 200;
			} else if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
				exchange.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + file.getName() + "\"");
				status = 200;
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}
}
