/*
 * Stand-in for the app's backend (the real servers cannot be had): a small HTTP server with an
 * in-memory store. It serves the actions under /apps/ and the pages under /webs/ that the app
 * calls, each doing its real work on the store. Its port is the property bdk.port (default 8133);
 * point the app at it with -Dbdk.server=http://127.0.0.1:PORT.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BdkServer {
	/** What an action answers: text, or bytes with their content type. */
	public interface Action {
		Object handle(Request request) throws Exception;
	}

	/** What an action under a path prefix answers, given the whole path. */
	public interface PathAction {
		Object handle(String path, Request request) throws Exception;
	}

	/** A request's form fields (query, url-encoded or multipart) and uploaded files. */
	public static class Request {
		public final Map<String, String> params = new HashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		public String get(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** An answer with its own content type. */
	public static class Bytes {
		final byte[] data;
		final String type;

		public Bytes(byte[] data, String type) {
			this.data = data;
			this.type = type;
		}
	}

	public final Store store = new Store();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Map<String, PathAction> prefixes = new HashMap<String, PathAction>();
	private final HttpServer http;

	public BdkServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::serve);
		Accounts.register(this);
		Helper.register(this);
		Ecg.register(this);
		Records.register(this);
		Pay.register(this);
		Community.register(this);
	}

	public void on(String path, Action action) {
		actions.put(path, action);
	}

	public void onPrefix(String prefix, PathAction action) {
		prefixes.put(prefix, action);
	}

	public int start() {
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
		Action action = actions.get(path);
		for (Map.Entry<String, PathAction> prefix : prefixes.entrySet()) {
			if (action == null && path.startsWith(prefix.getKey())) {
				action = r -> prefix.getValue().handle(path, r);
			}
		}
		int status = 200;
		Object answer = null;
		try {
			if (action != null) {
				Request request = parse(exchange);
				// The app sends some requests at once (a push acknowledged twice); the store's
				// plain collections take them one at a time.
				synchronized (store) {
					answer = action.handle(request);
				}
			}
			if (answer == null) {
				status = 404;
				answer = "not found: " + path;
			}
		} catch (Exception e) {
			status = 500;
			answer = e.toString();
		}
		Bytes bytes = answer instanceof Bytes ? (Bytes) answer
				: new Bytes(String.valueOf(answer).getBytes(StandardCharsets.UTF_8),
						path.endsWith(".jsp") || path.endsWith(".html") ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8");
		exchange.getResponseHeaders().set("Content-Type", bytes.type);
		exchange.sendResponseHeaders(status, bytes.data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes.data);
		out.close();
	}

	private static Request parse(HttpExchange exchange) throws IOException {
		Request request = new Request();
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			form(query, request);
		}
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			multipart(body.toByteArray(), "--" + type.substring(type.indexOf("boundary=") + 9), request);
		} else {
			form(body.toString(StandardCharsets.UTF_8), request);
		}
		return request;
	}

	private static void form(String text, Request request) {
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				request.params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void multipart(byte[] body, String boundary, Request request) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
			int headerEnd = part.indexOf("\r\n\r\n");
			if (headerEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headerEnd);
			String content = part.substring(headerEnd + 4, part.length() - 2);
			java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!name.find()) {
				continue;
			}
			byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename=")) {
				request.files.put(name.group(1), data);
			} else {
				request.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
			}
		}
	}

	public static void main(String[] args) throws IOException {
		BdkServer server = new BdkServer(Integer.parseInt(System.getProperty("bdk.port", "8133")));
		System.out.println("bdk stub server on http://127.0.0.1:" + server.start());
	}
}
