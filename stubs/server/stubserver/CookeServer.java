// Part of the replacement of the app's server (stubs/server), used by the tests and the start.
// An in-process HTTP server on 127.0.0.1 (free port) in place of the server the app was written
// for: it answers the form POSTs of util/http/HttpServer ({"Status":true|false,"Data":...}),
// dispatching on path + Operation, and serves files with Content-Length and byte ranges
// (util/http/DownFile). Each area registers its operations from a class of its own.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixleto.cooke.ContextData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Supplier;

public class CookeServer {
	static final Gson GSON = new GsonBuilder().serializeNulls().create();
	/** The server started last, which pointApp points the app at. */
	private static CookeServer running;

	/** Answers one operation; its return value is the reply's Data, a thrown message a Status false. */
	public interface Op {
		Object answer(Req req) throws Exception;
	}

	/** The form fields of one POST. */
	public static class Req {
		final Map<String, String> form;

		Req(Map<String, String> form) {
			this.form = form;
		}

		/** A form field, "" when absent. */
		public String get(String strName) {
			String s = form.get(strName);
			return (s == null) ? "" : s;
		}

		public long getLong(String strName) {
			String s = get(strName).trim();
			return s.isEmpty() ? 0 : Long.parseLong(s);
		}

		/** The page that the fields strSize and strNum ask for: rows (page-1)*size on, at most size of them. */
		public <T> List<T> page(List<T> rows, String strSize, String strNum) {
			int iSize = pageSize(strSize);
			int iFrom = (int) Math.min(rows.size(), Math.max(0, getLong(strNum) - 1) * iSize);
			return rows.subList(iFrom, Math.min(rows.size(), iFrom + iSize));
		}

		/** How many pages of the size that the field strSize asks for the rows make. */
		public int pages(List<?> rows, String strSize) {
			int iSize = pageSize(strSize);
			return (rows.size() + iSize - 1) / iSize;
		}

		private int pageSize(String strSize) {
			return (int) Math.max(1, getLong(strSize));
		}

		/** The Data field as JSON. */
		public JsonElement data() {
			return JsonParser.parseString(get("Data"));
		}
	}

	/** Answers a POST that is no form (an upload): its body in, a plain-text reply out. */
	public interface RawOp {
		byte[] answer(String strContentType, byte[] body) throws Exception;
	}

	public final ServerState state;
	private final Map<String, Op> ops = new HashMap<String, Op>();
	private final Map<String, RawOp> rawOps = new HashMap<String, RawOp>();
	private final Map<String, Supplier<byte[]>> files = new ConcurrentHashMap<String, Supplier<byte[]>>();
	private HttpServer http;
	private ExecutorService pool;
	/** The push socket, started with the server. */
	public SocketOps sockets;
	/** Where pointApp sends the app's socket; SocketOps sets it. */
	public int socketPort;

	public CookeServer() throws Exception {
		state = ServerState.load();
		PackageBuilder.build(this, state);
		ShelfOps.register(this, state);
		CourseOps.register(this, state);
		ShopOps.register(this, state);
		AccountOps.register(this, state);
		LearnZoneOps.register(this, state);
		DicOps.register(this, state);
	}

	/** Registers an operation: a POST to BaseUrl + strPath with Operation=strOperation. */
	public void on(String strPath, String strOperation, Op op) {
		ops.put(strPath + " " + strOperation, op);
	}

	/** Registers the answer to every POST to BaseUrl + strPath. */
	public void onRaw(String strPath, RawOp op) {
		rawOps.put(strPath, op);
	}

	/** Serves bytes at BaseUrl + strPath. */
	public void file(String strPath, byte[] bytes) {
		files.put(strPath, () -> bytes);
	}

	/** Serves bytes made at each request, from the state. */
	public void file(String strPath, Supplier<byte[]> bytes) {
		files.put(strPath, bytes);
	}

	public CookeServer start() throws IOException {
		sockets = new SocketOps(this, state);
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/Client/", this::handle);
		pool = Executors.newCachedThreadPool();
		http.setExecutor(pool);
		http.start();
		running = this;
		return this;
	}

	public void stop() {
		sockets.stop();
		http.stop(0);
		pool.shutdownNow();
		if (running == this) {
			running = null;
		}
	}

	/** What ContextData.BaseUrl must be. */
	public String baseUrl() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/Client";
	}

	public String url(String strPath) {
		return baseUrl() + strPath;
	}

	/** Where PackageBuilder serves the course's cover. */
	public String coverUrl(String strCourseID) {
		return url("/Cover/" + strCourseID + ".png");
	}

	/** A reply object: keys and values in turn, in that order. */
	static Map<String, Object> map(Object... keyValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			m.put((String) keyValues[i], keyValues[i + 1]);
		}
		return m;
	}

	/** Points the app (ContextData) at the server started last. */
	public static void pointApp() {
		ContextData.BaseUrl = running.baseUrl();
		ContextData.SocketHost = "127.0.0.1";
		ContextData.SocketPort = running.socketPort;
	}

	private void handle(HttpExchange ex) {
		try {
			String strPath = ex.getRequestURI().getPath().substring("/Client".length());
			if ("POST".equals(ex.getRequestMethod()) && rawOps.containsKey(strPath)) {
				answerRaw(ex, rawOps.get(strPath));
			} else if ("POST".equals(ex.getRequestMethod())) {
				answer(ex, strPath);
			} else {
				sendFile(ex, strPath);
			}
		} catch (IOException e) {
			// The client went away (DownFile's first request reads only the length).
		} finally {
			ex.close();
		}
	}

	private void answer(HttpExchange ex, String strPath) throws IOException {
		String strBody = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String strPair : strBody.split("&")) {
			int i = strPair.indexOf('=');
			if (i > 0) {
				// HttpServer.Send may add Operation twice to a reused list: the first one counts.
				form.putIfAbsent(URLDecoder.decode(strPair.substring(0, i), "UTF-8"),
						URLDecoder.decode(strPair.substring(i + 1), "UTF-8"));
			}
		}
		JsonObject reply = new JsonObject();
		try {
			Op op = ops.get(strPath + " " + form.get("Operation"));
			if (op == null) {
				throw new Exception("未知的操作：" + strPath + " " + form.get("Operation"));
			}
			Object data;
			synchronized (state) {
				data = op.answer(new Req(form));
			}
			reply.addProperty("Status", true);
			reply.add("Data", GSON.toJsonTree(data));
		} catch (Exception e) {
			reply.addProperty("Status", false);
			reply.addProperty("Data", String.valueOf(e.getMessage()));
		}
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		byte[] body = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
		send(ex, 200, body, 0, body.length - 1);
	}

	private void answerRaw(HttpExchange ex, RawOp op) throws IOException {
		byte[] body;
		int iStatus = 200;
		try {
			synchronized (state) {
				body = op.answer(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
			}
		} catch (Exception e) {
			iStatus = 500;
			body = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		send(ex, iStatus, body, 0, body.length - 1);
	}

	private void sendFile(HttpExchange ex, String strPath) throws IOException {
		Supplier<byte[]> supplier = files.get(strPath);
		if (supplier == null && strPath.matches("/apk/[^/]*_[^/]*\\.apk")) {
			// UpdateManager asks for <name>_<channel>.apk: every channel gets the one APK.
			supplier = files.get(strPath.replaceFirst("_[^/_]*\\.apk$", ".apk"));
		}
		if (supplier == null) {
			send(ex, 404, new byte[0], 0, -1);
			return;
		}
		byte[] body;
		synchronized (state) {
			body = supplier.get();
		}
		ex.getResponseHeaders().set("Content-Type", contentType(strPath));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		String strRange = ex.getRequestHeaders().getFirst("Range");
		if (strRange == null || !strRange.startsWith("bytes=")) {
			send(ex, 200, body, 0, body.length - 1);
			return;
		}
		// DownFile sends "bytes=<have>-<length-1>".
		String[] range = strRange.substring(6).split("-", -1);
		int iFrom = Integer.parseInt(range[0].trim());
		int iTo = range[1].trim().isEmpty() ? body.length - 1 : Math.min(Integer.parseInt(range[1].trim()), body.length - 1);
		if (iFrom > iTo) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
			send(ex, 416, body, 0, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + iFrom + "-" + iTo + "/" + body.length);
		send(ex, 206, body, iFrom, iTo);
	}

	/** Sends body[iFrom..iTo] with its Content-Length. */
	private static void send(HttpExchange ex, int iStatus, byte[] body, int iFrom, int iTo) throws IOException {
		int iLen = iTo - iFrom + 1;
		ex.sendResponseHeaders(iStatus, iLen > 0 ? iLen : -1);
		if (iLen > 0) {
			OutputStream os = ex.getResponseBody();
			os.write(body, iFrom, iLen);
			os.close();
		}
	}

	private static String contentType(String strPath) {
		if (strPath.endsWith(".xml")) {
			return "text/xml; charset=utf-8";
		} else if (strPath.endsWith(".png")) {
			return "image/png";
		} else if (strPath.endsWith(".aspx") || strPath.endsWith(".html")) {
			return "text/html; charset=utf-8";
		} else if (strPath.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}
}
