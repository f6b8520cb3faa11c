// Stand-in for the app's backend (the API under http_service_url / http_ssl_service_url / http_data_url)
// and for the Aliyun OSS buckets the app uploads to. One in-memory server on 127.0.0.1: it answers the
// paths the app calls (see the handler classes beside it) and stores and serves the objects the OSS SDK
// puts (path style /<bucket>/<key>, since the endpoint is an IP address). It speaks HTTP/1.1 on a plain
// socket rather than com.sun.net.httpserver because the OSS SDK looks response headers up by their exact
// spelling (ETag, Content-Type), which that server rewrites (Etag, Content-type).
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

	/** A request: the path and the merged query-string and form parameters (repeated keys kept). */
	static final class Req {
		final String path;
		final Map<String, List<String>> p = new LinkedHashMap<>();
		Store.User u;

		Req(String path) {
			this.path = path;
		}

		String s(String k) {
			List<String> v = p.get(k);
			return v == null || v.isEmpty() ? null : v.get(0);
		}

		String s(String k, String def) {
			String v = s(k);
			return v == null ? def : v;
		}

		long l(String k, long def) {
			try {
				return Long.parseLong(s(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		double d(String k, double def) {
			try {
				return Double.parseDouble(s(k).trim());
			} catch (RuntimeException e) {
				return def;
			}
		}

		/** The non-empty parts of a parameter joined by sep (e.g. "##" or ","). */
		List<String> list(String k, String sep) {
			List<String> out = new ArrayList<>();
			String v = s(k);
			if (v != null) {
				for (String x : v.split(Pattern.quote(sep))) {
					if (!x.trim().isEmpty()) {
						out.add(x.trim());
					}
				}
			}
			return out;
		}
	}

	interface H {
		Object run(Req r) throws Exception;
	}

	/** One HTTP exchange: the request as read and the response to write (header names kept exactly as set). */
	static final class Ex {
		String method, rawPath, rawQuery;
		final Map<String, String> in = new HashMap<>();
		byte[] body = new byte[0];
		int status = 200;
		final Map<String, String> out = new LinkedHashMap<>();
		byte[] resp = new byte[0];

		String header(String name) {
			return in.get(name.toLowerCase(Locale.ROOT));
		}
	}

	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Map<String, H> ROUTES = new HashMap<>();
	/** Paths answered without a token. */
	private static final String[] OPEN = {"/passport/", "/oauth/token", "/bd/data/v1/send", "/god/groupMsg/367995",
			"/base/profile/v2/gVer", "/god/vote/v", "/god/prodCut/v2/page", "/god/groupMsgLive/537320",
			"/god/jielong/", "/share/"};
	private static BackendServer running;

	private final ServerSocket socket;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private Thread acceptor;
	final int port;

	private BackendServer(int port) throws IOException {
		this.port = port;
		socket = new ServerSocket();
		// The previous test's server closed its connections first, leaving them in TIME_WAIT on this port.
		socket.setReuseAddress(true);
		socket.bind(new java.net.InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
	}

	static void on(String path, H h) {
		ROUTES.put(path, h);
	}

	/** Starts the server on 127.0.0.1:port, or returns the one already running on that port. */
	public static synchronized BackendServer start(int port) {
		if (running != null && running.port == port) {
			return running;
		}
		if (running != null) {
			running.stop();
		}
		try {
			BackendServer s = new BackendServer(port);
			Store.reset("http://127.0.0.1:" + port);
			Account.register();
			Groups.register();
			Messages.register();
			Friends.register();
			Shop.register();
			Thread t = new Thread(s::accept, "backend-" + port);
			s.acceptor = t;
			t.start();
			running = s;
			System.out.println("backend: listening on http://127.0.0.1:" + port);
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("backend: cannot start on port " + port + ": " + e, e);
		}
	}

	/** Stops the server that is running, if any (tests start each case on a fresh one). */
	public static synchronized void shutdown() {
		if (running != null) {
			running.stop();
		}
	}

	public void stop() {
		try {
			socket.close();
			// The port is free only once the thread blocked in accept() has let go of the socket.
			acceptor.join(5000);
		} catch (IOException ignored) {
			// already closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		pool.shutdown();
		synchronized (BackendServer.class) {
			if (running == this) {
				running = null;
			}
		}
	}

	/** Marks an order (by its code) paid and carries out what the payment buys; false if no such order. */
	public static boolean markPaid(String oc) {
		synchronized (Store.class) {
			return Shop.paid(oc);
		}
	}

	/** The SMS code last sent to a phone number and not yet used (what the SMS gateway would deliver), or null. */
	public static String smsCode(String phone) {
		synchronized (Store.class) {
			return Store.sms.get(phone);
		}
	}

	/** Ends a session as the server does when its access token expires: requests with it get HTTP 401 from then on. */
	public static void expireToken(String accessToken) {
		synchronized (Store.class) {
			Store.tokens.remove(accessToken);
		}
	}

	/** Publishes an app version as the back office would: gVer offers it and /apk/<ver>.apk serves its file. */
	public static void publishVersion(int code, String ver, String desc, byte[] apk) {
		synchronized (Store.class) {
			JsonObject v = new JsonObject();
			v.addProperty("code", code);
			v.addProperty("ver", ver);
			v.addProperty("desc", desc);
			Store.seed.add("version", v);
		}
		OBJECTS.put("apk/" + ver + ".apk", new Obj(apk, "application/vnd.android.package-archive"));
	}

	/** Sets a fee that the back office charges, in yuan (seed.json: roomFee, noticeFee, voteFee, phoneFee). */
	public static void setFee(String name, double yuan) {
		synchronized (Store.class) {
			Store.seed.addProperty(name, yuan);
		}
	}

	public static void main(String[] args) {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
	}

	// ------------------------------------------------------------------ HTTP (one request per connection)

	private void accept() {
		while (!socket.isClosed()) {
			try {
				Socket c = socket.accept();
				pool.execute(() -> handle(c));
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	private void handle(Socket c) {
		try (Socket sock = c) {
			InputStream in = new BufferedInputStream(sock.getInputStream());
			String[] line = readLine(in).split(" ");
			if (line.length < 3) {
				return;
			}
			Ex ex = new Ex();
			ex.method = line[0];
			int q = line[1].indexOf('?');
			ex.rawPath = q < 0 ? line[1] : line[1].substring(0, q);
			ex.rawQuery = q < 0 ? null : line[1].substring(q + 1);
			for (String h; !(h = readLine(in)).isEmpty(); ) {
				int i = h.indexOf(':');
				if (i > 0) {
					ex.in.put(h.substring(0, i).trim().toLowerCase(Locale.ROOT), h.substring(i + 1).trim());
				}
			}
			if (ex.header("Content-Length") != null) {
				ex.body = readN(in, Integer.parseInt(ex.header("Content-Length")));
			} else if ("chunked".equalsIgnoreCase(ex.header("Transfer-Encoding"))) {
				ByteArrayOutputStream all = new ByteArrayOutputStream();
				for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
					all.write(readN(in, n));
				}
				while (!readLine(in).isEmpty()) {
					// trailers
				}
				ex.body = all.toByteArray();
			}
			serve(ex);
			OutputStream os = sock.getOutputStream();
			StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + " " + (ex.status < 300 ? "OK" : "Error") + "\r\n");
			ex.out.putIfAbsent("Content-Length", String.valueOf(ex.resp.length));
			ex.out.put("Date", rfc822(System.currentTimeMillis()));
			ex.out.put("Connection", "close");
			for (Map.Entry<String, String> h : ex.out.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			os.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			if (!"HEAD".equals(ex.method)) {
				os.write(ex.resp);
			}
			os.flush();
		} catch (IOException | RuntimeException e) {
			// a broken connection: nothing to answer
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) {
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}

	private static byte[] readN(InputStream in, int n) throws IOException {
		byte[] b = new byte[n];
		for (int off = 0, k; off < n; off += k) {
			if ((k = in.read(b, off, n - off)) < 0) {
				throw new IOException("short body");
			}
		}
		return b;
	}

	private void serve(Ex ex) {
		try {
			String path = ex.rawPath.replaceAll("/{2,}", "/");
			// the share host's pages (R.string.http_share_url) are the same paths under /share
			if (path.startsWith("/share/god/")) {
				path = path.substring("/share".length());
			}
			if (path.startsWith("/god/") || path.startsWith("/base/") || path.startsWith("/passport/")
					|| path.startsWith("/oauth/") || path.startsWith("/bd/") || ROUTES.containsKey(path)) {
				api(ex, path);
			} else {
				oss(ex, path);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.out.clear();
			send(ex, 500, "text/plain", "error".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void api(Ex ex, String path) throws Exception {
		Req r = new Req(path);
		parse(ex.rawQuery, r.p);
		String type = ex.header("Content-Type");
		if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
			parse(new String(ex.body, StandardCharsets.UTF_8), r.p);
		}
		H h = ROUTES.get(path);
		if (h == null) {
			// a page whose last segment is its key (/god/card/rank/<gno>) goes to the route of the path before it
			h = ROUTES.get(path.substring(0, path.lastIndexOf('/') + 1));
		}
		if (h == null) {
			send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		Object out;
		synchronized (Store.class) {
			List<String> toks = r.p.get("access_token");
			if (toks != null) {
				for (String t : toks) {
					if (r.u == null) {
						r.u = Store.byToken(t);
					}
				}
			}
			boolean open = false;
			for (String o : OPEN) {
				open |= path.startsWith(o);
			}
			if (r.u == null && !open) {
				send(ex, 401, "application/json", "{\"error\":\"unauthorized\",\"error_description\":\"Unauthorized\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			out = h.run(r);
		}
		if (out instanceof String) {
			send(ex, 200, "text/html;charset=UTF-8", ((String) out).getBytes(StandardCharsets.UTF_8));
			return;
		}
		JsonObject env = new JsonObject();
		JsonObject m = GSON.toJsonTree(out).getAsJsonObject();
		if (!m.has("error")) {
			env.addProperty("error", "0");
		}
		for (Map.Entry<String, JsonElement> e : m.entrySet()) {
			env.add(e.getKey(), e.getValue());
		}
		send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
	}

	static void parse(String s, Map<String, List<String>> into) throws IOException {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			if (kv.isEmpty()) {
				continue;
			}
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			String v = i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8");
			into.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
		}
	}

	private static void send(Ex ex, int status, String type, byte[] body) {
		ex.status = status;
		if (type != null) {
			ex.out.put("Content-Type", type);
		}
		ex.resp = body;
	}

	// ------------------------------------------------------------------ OSS

	private static final class Obj {
		final byte[] data;
		final String type;
		final String etag;
		final long time = System.currentTimeMillis();

		Obj(byte[] data, String type) {
			this.data = data;
			this.type = type == null ? "application/octet-stream" : type;
			this.etag = Store.md5Hex(data).toUpperCase(Locale.ROOT);
		}
	}

	/** Stored objects by "bucket/key". */
	private static final Map<String, Obj> OBJECTS = new ConcurrentHashMap<>();
	/** Multipart uploads in progress: uploadId -> "bucket/key" and its parts by number. */
	private static final Map<String, String> UPLOAD_KEYS = new ConcurrentHashMap<>();
	private static final Map<String, TreeMap<Integer, Obj>> UPLOAD_PARTS = new ConcurrentHashMap<>();

	/** The bucket holding an object with this key, or null. */
	static String bucketOf(String key) {
		for (String bk : OBJECTS.keySet()) {
			if (bk.endsWith("/" + key)) {
				return bk.substring(0, bk.length() - key.length() - 1);
			}
		}
		return null;
	}

	private void oss(Ex ex, String rawPath) throws Exception {
		String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8").substring(1);
		Map<String, List<String>> q = new HashMap<>();
		parse(ex.rawQuery, q);
		String method = ex.method;
		ex.out.put("x-oss-request-id", UUID.randomUUID().toString());
		int slash = path.indexOf('/');
		if (slash <= 0 || slash == path.length() - 1) {
			ossError(ex, 400, "InvalidObjectName", path);
			return;
		}
		String bucket = path.substring(0, slash);
		String key = path.substring(slash + 1);
		if (!"GET".equals(method) && !"HEAD".equals(method)) {
			String sts = ex.header("x-oss-security-token");
			boolean ok;
			synchronized (Store.class) {
				ok = sts != null && Store.stsTokens.containsKey(sts) && Store.stsTokens.get(sts) > System.currentTimeMillis() / 1000;
			}
			if (!ok) {
				ossError(ex, 403, "InvalidAccessKeyId", "The security token you provided is invalid.");
				return;
			}
		}
		String uploadId = q.containsKey("uploadId") ? q.get("uploadId").get(0) : null;
		if ("POST".equals(method) && q.containsKey("uploads")) {
			String id = UUID.randomUUID().toString().replace("-", "");
			UPLOAD_KEYS.put(id, path);
			UPLOAD_PARTS.put(id, new TreeMap<>());
			xml(ex, 200, "<InitiateMultipartUploadResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
					+ "</Key><UploadId>" + id + "</UploadId></InitiateMultipartUploadResult>");
		} else if (uploadId != null && !path.equals(UPLOAD_KEYS.get(uploadId))) {
			ossError(ex, 404, "NoSuchUpload", "The specified upload does not exist.");
		} else if ("PUT".equals(method) && uploadId != null) {
			Obj part = new Obj(ex.body, null);
			UPLOAD_PARTS.get(uploadId).put(Integer.parseInt(q.get("partNumber").get(0)), part);
			ex.out.put("ETag", "\"" + part.etag + "\"");
			send(ex, 200, null, new byte[0]);
		} else if ("POST".equals(method) && uploadId != null) {
			String listed = new String(ex.body, StandardCharsets.UTF_8);
			TreeMap<Integer, Obj> parts = UPLOAD_PARTS.remove(uploadId);
			UPLOAD_KEYS.remove(uploadId);
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			Matcher m = Pattern.compile("<PartNumber>(\\d+)</PartNumber>").matcher(listed);
			while (m.find()) {
				Obj part = parts.get(Integer.parseInt(m.group(1)));
				if (part == null) {
					ossError(ex, 400, "InvalidPart", "One or more of the specified parts could not be found.");
					return;
				}
				all.write(part.data);
			}
			Obj o = new Obj(all.toByteArray(), type(key));
			OBJECTS.put(path, o);
			xml(ex, 200, "<CompleteMultipartUploadResult><Location>" + esc(Store.base + "/" + path) + "</Location><Bucket>"
					+ esc(bucket) + "</Bucket><Key>" + esc(key) + "</Key><ETag>\"" + o.etag + "\"</ETag></CompleteMultipartUploadResult>");
		} else if ("GET".equals(method) && uploadId != null) {
			StringBuilder sb = new StringBuilder("<ListPartsResult><Bucket>" + esc(bucket) + "</Bucket><Key>" + esc(key)
					+ "</Key><UploadId>" + uploadId + "</UploadId><IsTruncated>false</IsTruncated>");
			for (Map.Entry<Integer, Obj> e : UPLOAD_PARTS.get(uploadId).entrySet()) {
				sb.append("<Part><PartNumber>").append(e.getKey()).append("</PartNumber><LastModified>")
						.append(iso(e.getValue().time)).append("</LastModified><ETag>\"").append(e.getValue().etag)
						.append("\"</ETag><Size>").append(e.getValue().data.length).append("</Size></Part>");
			}
			xml(ex, 200, sb.append("</ListPartsResult>").toString());
		} else if ("DELETE".equals(method) && uploadId != null) {
			UPLOAD_PARTS.remove(uploadId);
			UPLOAD_KEYS.remove(uploadId);
			send(ex, 204, null, new byte[0]);
		} else if ("PUT".equals(method)) {
			String t = ex.header("Content-Type");
			Obj o = new Obj(ex.body, t == null ? type(key) : t);
			OBJECTS.put(path, o);
			ex.out.put("ETag", "\"" + o.etag + "\"");
			send(ex, 200, null, new byte[0]);
		} else if ("DELETE".equals(method)) {
			OBJECTS.remove(path);
			send(ex, 204, null, new byte[0]);
		} else if ("GET".equals(method) || "HEAD".equals(method)) {
			Obj o = OBJECTS.get(path);
			if (o == null) {
				ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
				return;
			}
			ex.out.put("ETag", "\"" + o.etag + "\"");
			ex.out.put("Last-Modified", rfc822(o.time));
			Matcher range = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(ex.header("Range") == null ? "" : ex.header("Range"));
			if (range.matches() && Integer.parseInt(range.group(1)) < o.data.length) {
				int from = Integer.parseInt(range.group(1));
				int to = range.group(2).isEmpty() ? o.data.length - 1 : Math.min(o.data.length - 1, Integer.parseInt(range.group(2)));
				ex.out.put("Content-Range", "bytes " + from + "-" + to + "/" + o.data.length);
				send(ex, 206, o.type, java.util.Arrays.copyOfRange(o.data, from, to + 1));
			} else {
				send(ex, 200, o.type, o.data);
			}
		} else {
			ossError(ex, 405, "MethodNotAllowed", method);
		}
	}

	private static String type(String key) {
		String k = key.toLowerCase(Locale.ROOT);
		return k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : k.endsWith(".png") ? "image/png"
				: k.endsWith(".mp4") ? "video/mp4" : k.endsWith(".amr") ? "audio/amr" : "application/octet-stream";
	}

	private static void ossError(Ex ex, int status, String code, String message) {
		xml(ex, status, "<Error><Code>" + code + "</Code><Message>" + esc(message) + "</Message><RequestId>"
				+ ex.out.get("x-oss-request-id") + "</RequestId><HostId>127.0.0.1</HostId></Error>");
	}

	private static void xml(Ex ex, int status, String body) {
		send(ex, status, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body).getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String rfc822(long t) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}

	private static String iso(long t) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("GMT"));
		return f.format(new Date(t));
	}
}
