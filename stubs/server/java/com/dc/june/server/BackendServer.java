/*
 * A replacement for the app's PHP backend, which can't be reached: a small in-memory server that
 * answers every endpoint of ServiceAddress by the last segment of the URL path, plus the few calls the
 * collector's app and the platform operator make against the same backend (BasicAdd, QiangDan,
 * OrderPay, MessageAdd). Verification codes are not texted: they are printed here and kept for codeFor.
 */
package com.dc.june.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

public class BackendServer {

	/** Points a seller gets for each completed order. */
	private static final int POINTS_PER_ORDER = 10;

	// settings the tests may change: the `system` values, and the version and apk `upgrade` offers
	public volatile String space = "30";
	public volatile String share = "我在用回收通卖废品，一键下单，回收员上门回收，快来试试吧！";
	public volatile String count = "100";
	public volatile String latestVersion = "1.0";
	public volatile byte[] apk = generatedApk();
	/** Requests whose path holds this text get a 503, which the app takes as a network error. */
	public volatile String failing;

	private final HttpServer http;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final File uploads;
	private final Random random = new Random();
	private final List<Map<String, Object>> items = new ArrayList<>();
	private final Map<String, File> served = new ConcurrentHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, String> sessions = new HashMap<>();
	private final Map<String, Map<String, Object>> sellers = new HashMap<>(); // by mobile
	private final Map<String, Map<String, Object>> users = new HashMap<>(); // sellers and collectors by id
	private final List<Map<String, Object>> collectors = new ArrayList<>();
	private final Map<String, Map<String, Object>> orders = new LinkedHashMap<>(); // by id, oldest first
	private final List<Map<String, Object>> messages = new ArrayList<>();
	private final List<Map<String, Object>> opinions = new ArrayList<>();
	private int lastUserId, lastOrderId;

	private BackendServer(int port) throws IOException {
		uploads = Files.createTempDirectory("backend-uploads").toFile();
		loadItems();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.setExecutor(executor);
		http.start();
	}

	/** Starts a server on 127.0.0.1; port 0 takes any free port. */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void main(String[] args) {
		BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Backend listening on " + server.baseUrl());
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public String baseUrl() {
		return root() + "diaoqing/web/home/index/";
	}

	public void stop() {
		http.stop(0);
		executor.shutdownNow();
		File[] left = uploads.listFiles();
		for (File f : left == null ? new File[0] : left) {
			f.delete();
		}
		uploads.delete();
	}

	/** The last verification code made for that mobile: the SMS gateway's inbox. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	/** Every endpoint's logic; returns the JSON reply, or null for an unknown endpoint. */
	public synchronized String answer(String endpoint, Map<String, String> f, Map<String, File> files) {
		switch (endpoint) {
		case "Mobileregist": {
			String code = String.valueOf(100000 + random.nextInt(900000));
			codes.put(f.get("mobile"), code);
			System.out.println("[SMS] 验证码 " + code + " -> " + f.get("mobile"));
			return Json.write(map("code", 1, "msg", "验证码已发送"));
		}
		case "IfCode": {
			String mobile = f.get("mobile");
			String code = codes.get(mobile);
			if (code == null || !code.equals(f.get("code"))) {
				return Json.write(map("code", 0, "msg", "验证码错误"));
			}
			Map<String, Object> user = sellers.get(mobile);
			if (user == null) {
				String id = String.valueOf(++lastUserId);
				user = map("id", id, "mobile", mobile, "name", null, "password", null, "face", null,
						"signimg", null, "time", now(), "fuwu", null, "address", null, "sign", null,
						"status", "1", "tingshou", "0", "type", "1", "lat", null, "lng", null,
						"loginflag", "1", "exchange", "0", "Integral", "0", "devicetoken", null, "roles", "1");
				sellers.put(mobile, user);
				users.put(id, user);
			}
			user.put("devicetoken", f.get("devicetoken"));
			sessions.put(mobile, f.get("devicetoken"));
			return Json.write(map("code", 1, "msg", "登录成功", "list", List.of(user)));
		}
		case "token2": {
			String token = sessions.get(f.get("mobile"));
			boolean elsewhere = token != null && !token.equals(f.get("devicetoken"));
			return Json.write(elsewhere ? map("code", 0, "msg", "账号已在其他设备登录") : map("code", 1));
		}
		case "loginout": {
			Map<String, Object> user = users.get(f.get("senderid"));
			if (user != null) {
				sessions.remove(user.get("mobile"));
			}
			return Json.write(map("code", 1, "msg", "已退出登录"));
		}
		case "system":
			return Json.write(map("list", List.of(map("space", space, "share", share, "count", count))));
		case "jifen": {
			Map<String, Object> user = sellers.get(f.get("mobile"));
			return Json.write(map("Integral", user == null ? List.of() : user.get("Integral")));
		}
		case "ItemList":
			return Json.write(map("list", items));
		case "OrderAdd": {
			String id = String.valueOf(++lastOrderId);
			String ytime = f.get("ytime");
			orders.put(id, map("id", id, "attach", url(files.get("attach")), "attach2", url(files.get("attach2")),
					"attach3", url(files.get("attach3")), "description", f.get("description"),
					"address", f.get("address"), "xiaoqu", f.get("xiaoqu"), "addtime", now(), "status", "1",
					"senderid", f.get("senderid"), "userid", null, "type", f.get("type"), "excuse", null,
					"wuzhong", f.get("wuzhong"), "ytime", ytime == null ? "" : ytime, "stype", f.get("stype"),
					"lng", f.get("lng"), "lat", f.get("lat"), "yuying", url(files.get("yuying")),
					"duration", f.get("duration")));
			return Json.write(map("status", 1, "msg", "发布成功"));
		}
		case "Myrenwu":
			return Json.write(map("list", page(select(o -> Objects.equals(o.get("senderid"), f.get("senderid"))
					&& List.of("1", "2", "4").contains(o.get("status"))), f)));
		case "OrderList":
			return Json.write(map("list", page(select(o -> true), f)));
		case "MyOrder": {
			List<Map<String, Object>> mine = select(o -> Objects.equals(o.get("senderid"), f.get("senderid"))
					&& Objects.equals(o.get("status"), f.get("status")));
			return Json.write(map("count", mine.size(), "list", page(mine, f)));
		}
		case "BrowseOrder": {
			Map<String, Object> order = orders.get(f.get("id"));
			Map<String, Object> c = order == null ? null : users.get(order.get("userid"));
			return Json.write(map("list", c == null ? null : map("id", c.get("id"), "name", c.get("name"),
					"mobile", c.get("mobile"), "address", c.get("address"), "exchange", c.get("exchange"))));
		}
		case "OrderFalse":
			return move(f, "3", "订单已关闭");
		case "OrderTrue2": {
			Map<String, Object> order = orders.get(f.get("id"));
			if (order != null) {
				add(users.get(order.get("userid")), "exchange", 1);
				add(users.get(order.get("senderid")), "Integral", POINTS_PER_ORDER);
			}
			return move(f, "5", "交易完成");
		}
		case "BasicList": {
			Map<String, Object> c = users.get(f.get("userid"));
			List<Object> rank = new ArrayList<>();
			if (c != null) {
				int better = 0;
				for (Map<String, Object> other : collectors) {
					better += Integer.parseInt((String) other.get("exchange")) > Integer.parseInt((String) c.get("exchange")) ? 1 : 0;
				}
				rank.add(map("paiming", String.valueOf(better + 1)));
			}
			return Json.write(map("list", page(select(o -> Objects.equals(o.get("userid"), f.get("userid"))), f),
					"basiclist", rank));
		}
		case "OpinionAdd":
			opinions.add(map("content", f.get("content"), "userid", f.get("userid"), "time", now()));
			return Json.write(map("status", 1, "msg", "提交成功，感谢您的反馈"));
		case "MessageList": {
			List<Map<String, Object>> newest = new ArrayList<>(messages);
			Collections.reverse(newest);
			return Json.write(map("list", newest));
		}
		case "upgrade":
			if (latestVersion.equals(f.get("banben"))) {
				return Json.write(map("code", 0, "msg", "已经是最新版本"));
			}
			return Json.write(map("code", 1, "url", root() + "apk/huishoutong-" + latestVersion + ".apk",
					"msg", "发现新版本 " + latestVersion + "，是否更新？"));
		// the collector's app and the platform operator
		case "BasicAdd": {
			String id = String.valueOf(++lastUserId);
			Map<String, Object> c = map("id", id, "name", f.get("name"), "mobile", f.get("mobile"),
					"address", f.get("address"), "exchange", "0", "type", "2");
			users.put(id, c);
			collectors.add(c);
			return Json.write(map("status", 1, "id", id));
		}
		case "QiangDan": {
			Map<String, Object> order = orders.get(f.get("id"));
			if (order != null) {
				order.put("userid", f.get("userid"));
			}
			return move(f, "2", "抢单成功");
		}
		case "OrderPay":
			return move(f, "4", "支付成功");
		case "MessageAdd":
			messages.add(map("content", f.get("content"), "time", now()));
			return Json.write(map("status", 1, "msg", "发布成功"));
		default:
			return null;
		}
	}

	/** Sets the order's status (the one sent, else the given one); OrderFalse's excuse goes with it. */
	private String move(Map<String, String> f, String status, String msg) {
		Map<String, Object> order = orders.get(f.get("id"));
		if (order == null) {
			return Json.write(map("status", 0, "msg", "订单不存在"));
		}
		order.put("status", f.getOrDefault("status", status));
		if (f.containsKey("excuse")) {
			order.put("excuse", f.get("excuse"));
		}
		return Json.write(map("status", 1, "msg", msg));
	}

	private static void add(Map<String, Object> user, String key, int amount) {
		if (user != null) {
			user.put(key, String.valueOf(Integer.parseInt((String) user.get(key)) + amount));
		}
	}

	/** Orders that match, newest first. */
	private List<Map<String, Object>> select(Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> o : orders.values()) {
			if (test.test(o)) {
				out.add(0, o);
			}
		}
		return out;
	}

	private static List<Map<String, Object>> page(List<Map<String, Object>> list, Map<String, String> f) {
		int page = Integer.parseInt(f.getOrDefault("page", "1"));
		int size = Integer.parseInt(f.getOrDefault("pageSize", "10"));
		int from = Math.min(list.size(), Math.max(0, (page - 1) * size));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	/** Serves the file under /files/ and gives its full URL; null stays null. */
	private String url(File file) {
		if (file == null) {
			return null;
		}
		String name = FormData.clean(file.getName());
		for (int n = 2; served.containsKey(name) && !served.get(name).equals(file); n++) {
			name = n + "-" + FormData.clean(file.getName());
		}
		served.put(name, file);
		return root() + "files/" + name;
	}

	private String root() {
		return "http://127.0.0.1:" + port() + "/";
	}

	private static String now() {
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return m;
	}

	/** items.txt, one kind a line: from the class path, else from stubs/server/resources. */
	private void loadItems() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("/items.txt");
		byte[] data = in != null ? in.readAllBytes() : Files.readAllBytes(new File("stubs/server/resources/items.txt").toPath());
		for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
			if (!line.trim().isEmpty()) {
				items.add(map("id", String.valueOf(items.size() + 1), "name", line.trim()));
			}
		}
	}

	private static byte[] generatedApk() {
		byte[] data = new byte[64 * 1024];
		for (int i = 0; i < data.length; i++) {
			data[i] = (byte) (i * 31 + i / 256);
		}
		return data;
	}

	// HTTP layer: decode the request, hand it to answer, send the reply; /files/ and /apk/ serve bytes
	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (failing != null && path.contains(failing)) {
				send(ex, 503, new byte[0], "text/plain");
				return;
			}
			if (path.startsWith("/files/")) {
				File file = served.get(path.substring(7));
				if (file == null) {
					send(ex, 404, new byte[0], "text/plain");
				} else {
					String type = URLConnection.guessContentTypeFromName(file.getName());
					send(ex, 200, Files.readAllBytes(file.toPath()), type == null ? "application/octet-stream" : type);
				}
				return;
			}
			if (path.startsWith("/apk/")) {
				send(ex, 200, apk, "application/vnd.android.package-archive");
				return;
			}
			Map<String, String> fields = new LinkedHashMap<>();
			Map<String, File> files = new LinkedHashMap<>();
			FormData.urlencoded(ex.getRequestURI().getRawQuery(), fields);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (type != null && type.startsWith("multipart/form-data")) {
				FormData.multipart(body, type, fields, files, uploads);
			} else {
				FormData.urlencoded(new String(body, StandardCharsets.ISO_8859_1), fields);
			}
			String reply;
			try {
				reply = answer(path.substring(path.lastIndexOf('/') + 1), fields, files);
			} catch (RuntimeException e) {
				e.printStackTrace();
				send(ex, 500, new byte[0], "text/plain");
				return;
			}
			if (reply == null) {
				send(ex, 404, new byte[0], "text/plain");
			} else {
				send(ex, 200, reply.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
			}
		} finally {
			ex.close();
		}
	}

	/** Honours "Range: bytes=N-" (the app's resumable apk download) with a 206 of the rest. */
	private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		if (status == 200 && range != null && range.startsWith("bytes=")) {
			int from = Integer.parseInt(range.substring(6, range.indexOf('-')).trim());
			if (from > 0 && from < data.length) {
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
				status = 206;
				data = Arrays.copyOfRange(data, from, data.length);
			}
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}
}
