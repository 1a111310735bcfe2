/*
 * Stand-in for the school's API server: every endpoint the app calls under api_root_url (…/api) and the
 * version check (version_check_url), plus the image, APK and player files those replies name (/files/…).
 * Plain JDK (com.sun.net.httpserver). The state lives in memory, seeded from seed.json beside this file;
 * "{server}" in the seed is replied as this server's own address.
 * Start from the project root: java stubs/server/stubserver/ApiServer.java   (http://127.0.0.1:18080/api)
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ApiServer {
	public static final int DEFAULT_PORT = 18080;
	static final String FOLDER = "stubs/server/stubserver/";
	static final String OK = "1000", FAILED = "1001", NO_SESSION = "1002", SESSION = "JYTSESSION";

	private final HttpServer server;
	private final Map<String, Object> state;
	private final Map<String, Map<String, Object>> sessions = new HashMap<>();

	/** Serves on 127.0.0.1:port (0 picks a free port) until stop(). */
	public static ApiServer start(int port) throws IOException {
		return new ApiServer(port);
	}

	public static void main(String[] args) throws IOException {
		ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		System.out.println("API server: http://127.0.0.1:" + server.getPort() + "/api");
	}

	@SuppressWarnings("unchecked")
	private ApiServer(int port) throws IOException {
		state = (Map<String, Object>) new Json(new String(load("seed.json"), StandardCharsets.UTF_8)).value();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** A file of this folder, from disk (run from the project root) or else from the class path. */
	static byte[] load(String name) throws IOException {
		File file = new File(FOLDER + name);
		if (file.isFile()) {
			return Files.readAllBytes(file.toPath());
		}
		try (InputStream in = ApiServer.class.getResourceAsStream(name)) {
			if (in == null) {
				throw new IOException("no file " + name);
			}
			return in.readAllBytes();
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String type = "application/json; charset=UTF-8";
		byte[] body = null;
		int status = 404;
		try {
			if (path.startsWith("/files/") && !path.contains("..")) {
				body = load(path.substring(1));
				type = path.endsWith(".png") ? "image/png" : path.endsWith(".html") ? "text/html; charset=UTF-8"
						: "application/vnd.android.package-archive";
			} else if (path.startsWith("/api/")) {
				Object reply = api(path.substring(4), params(ex), ex);
				if (reply != null) {
					String server = "http://" + ex.getRequestHeaders().getFirst("Host");
					body = Json.write(reply).replace("{server}", server).getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (IOException e) {
			body = null;
		} catch (RuntimeException e) {
			body = null;
			status = 500;
		}
		if (body != null) {
			status = 200;
		} else {
			type = "text/plain; charset=UTF-8";
			body = (status + " " + path).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	private Map<String, Object> api(String name, Map<String, String> params, HttpExchange ex) throws IOException {
		switch (name) {
		case "/child/login":
			return login(params, ex);
		case "/status/checkNetwork":
			return reply(OK, "", null);
		case "/status/feedBack":
			list("feedbacks").add(new LinkedHashMap<String, Object>(params));
			return reply(OK, "感谢您的反馈", null);
		case "/version/check":
			return version(params);
		}
		Map<String, Object> child = sessions.get(cookie(ex));
		if (child == null) {
			return reply(NO_SESSION, "请先登录", null);
		}
		String childId = (String) child.get("childrenId");
		switch (name) {
		case "/child/updatePwd":
			if (!password(child).equals(params.get("pwd"))) {
				return reply(FAILED, "原始密码错误", null);
			}
			if (blank(params.get("updatepwd"))) {
				return reply(FAILED, "新密码不能为空", null);
			}
			child.put("password", params.get("updatepwd"));
			return reply(OK, "修改成功", null);
		case "/status/getMax":
			return reply(OK, "", map("msgId", max(mine("messages", childId), "msgId"),
					"kaoqinId", max(mine("kaoqin", childId), "kaoqinId"), "shipuId", 0,
					"newsId1", max(list("list4cls"), "newsId"), "newsId2", max(list("list4sch"), "newsId"),
					"newsId3", max(list("list4info"), "newsId")));
		case "/status/getAdver":
			return reply(OK, "", list("adverts"));
		case "/article/list4cls":
		case "/article/list4sch":
		case "/article/list4info":
			return reply(OK, "", byId(list(name.substring(9)), "newsId", params));
		case "/sms/fromschool":
			return reply(OK, "", byId(mine("messages", childId), "msgId", params));
		case "/sms/toteacher":
			return sendToTeacher(params, childId);
		case "/album/list":
			List<Object> albums = new ArrayList<>();
			for (Map<String, Object> album : page(list("albums"), params, 15)) {
				album = new LinkedHashMap<>(album);
				album.put("photoCount", photos((String) album.get("albumId")).size());
				albums.add(album);
			}
			return reply(OK, "", map("list", albums));
		case "/photo/list":
			return reply(OK, "", map("list", page(photos(params.get("album_id")), params, 15)));
		case "/shipu/getnow":
			return meal(params);
		case "/kaoqin/list":
			return reply(OK, "", kaoqin(mine("kaoqin", childId), params.get("time")));
		case "/points/exchangelist":
			return reply(OK, "", map("point", String.valueOf(child.get("point")), "exchangeList", list("goods")));
		case "/points/exchange":
			return exchange(params, child);
		case "/video/getVideoList":
			List<Map<String, Object>> videos = new ArrayList<>(), recommended = new ArrayList<>();
			for (Map<String, Object> video : list("videos")) {
				if (video.get("videoCategory").equals(params.get("videoCategory"))) {
					videos.add(video);
				}
				if (Boolean.TRUE.equals(video.get("recommended"))) {
					recommended.add(video);
				}
			}
			return reply(OK, "", map("videoList", page(videos, params, 12), "recomVideoList", recommended,
					"categoryList", list("categories")));
		case "/video/addVideoPlayCount":
			Map<String, Object> video = find(list("videos"), "videoId", params.get("videoId"));
			if (video == null) {
				return reply(FAILED, "视频不存在", null);
			}
			video.put("videoPlayCount", String.valueOf(num(video.get("videoPlayCount")) + 1));
			return reply(OK, "", null);
		case "/video/getFlashPlayer":
			return reply(OK, "", withSize(state.get("flashPlayer")));
		}
		return null;
	}

	private Map<String, Object> login(Map<String, String> params, HttpExchange ex) {
		for (Map<String, Object> child : list("children")) {
			if (child.get("name").equals(params.get("chilren_name")) && password(child).equals(params.get("mobile"))) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, child);
				ex.getResponseHeaders().add("Set-Cookie", SESSION + "=" + session + "; Path=/");
				Map<String, Object> info = map();
				for (String key : new String[] { "childrenId", "name", "mobile", "schoolName", "className" }) {
					info.put(key, child.get(key));
				}
				return reply(OK, "登录成功", map("childrenInfo", info, "teacherList", list("teachers"),
						"pushAlias", "c" + child.get("childrenId"), "pushTag", child.get("pushTag"),
						"imgServer", "{server}/files/", "pointRule", state.get("pointRule"),
						"activeRule", state.get("activeRule"), "supportFlashDownload", state.get("supportFlashDownload")));
			}
		}
		return reply(FAILED, "姓名或手机号错误", null);
	}

	private Map<String, Object> sendToTeacher(Map<String, String> params, String childId) {
		Map<String, Object> teacher = find(list("teachers"), "userId", params.get("teacher_id"));
		if (teacher == null || "0".equals(teacher.get("userId"))) {
			return reply(FAILED, "请选择老师", null);
		}
		if (!childId.equals(params.get("from_id"))) {
			return reply(FAILED, "发送人与登录用户不符", null);
		}
		if (blank(params.get("content"))) {
			return reply(FAILED, "内容不能为空", null);
		}
		list("messages").add(map("msgId", max(list("messages"), "msgId") + 1, "childrenId", childId,
				"teacherId", teacher.get("userId"), "content", params.get("content"), "direction", 1, "createTime", now()));
		return reply(OK, "发送成功", null);
	}

	/** The menu of the asked day (yyyy-MM-dd, or today when blank), by weekday; none at the weekend. */
	@SuppressWarnings("unchecked")
	private Map<String, Object> meal(Map<String, String> params) {
		LocalDate day;
		try {
			day = blank(params.get("ServerTime")) ? LocalDate.now() : LocalDate.parse(params.get("ServerTime").trim());
		} catch (RuntimeException e) {
			return reply(FAILED, "日期格式错误", null);
		}
		DayOfWeek weekday = day.getDayOfWeek();
		Map<String, Object> menu = (Map<String, Object>) ((Map<String, Object>) state.get("meals")).get(weekday.name());
		return reply(OK, "", map("dish", menu == null ? "" : menu.get("dish"),
				"aiikisTips", menu == null ? "周末在家也要按时吃饭哦" : menu.get("aiikisTips")));
	}

	private Map<String, Object> exchange(Map<String, String> params, Map<String, Object> child) {
		Map<String, Object> goods = find(list("goods"), "goodsId", params.get("exchangeId"));
		if (goods == null) {
			return reply(FAILED, "礼品不存在", null);
		}
		int cost = num(goods.get("point")), stock = num(goods.get("goodsStock")), point = num(child.get("point"));
		if (stock == 0) {
			return reply(FAILED, "礼品已兑完", null);
		}
		if (num(goods.get("isReal")) == 2 && blank(params.get("mobile"))) {
			return reply(FAILED, "请填写手机号码", null);
		}
		if (point < cost) {
			return reply(FAILED, "积分不足", null);
		}
		child.put("point", point - cost);
		if (stock > 0) {
			goods.put("goodsStock", stock - 1);
		}
		list("exchanges").add(map("goodsId", goods.get("goodsId"), "mobile", params.get("mobile")));
		return reply(OK, "兑换成功", map("point", String.valueOf(point - cost)));
	}

	/** hasNew is 1 when the client's versionCode is below the seed's; appSize is the APK's size. */
	private Map<String, Object> version(Map<String, String> params) throws IOException {
		Map<String, Object> latest = withSize(state.get("version"));
		int clientVersion = blank(params.get("version")) ? 0 : Integer.parseInt(params.get("version").trim());
		latest.put("hasNew", clientVersion < num(latest.get("versionCode")) ? 1 : 0);
		return reply(OK, "", latest);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> withSize(Object file) throws IOException {
		Map<String, Object> info = new LinkedHashMap<>((Map<String, Object>) file);
		info.put("appSize", String.valueOf(load("files/" + info.get("appName")).length));
		return info;
	}

	private List<Map<String, Object>> photos(String albumId) {
		List<Map<String, Object>> photos = new ArrayList<>();
		for (Map<String, Object> photo : list("photos")) {
			if (photo.get("albumId").equals(albumId)) {
				photos.add(photo);
			}
		}
		return photos;
	}

	/** Newest first, 20 a page: min_id=N gives those below N, max_id=N (N>0) those above N. */
	private static List<Map<String, Object>> byId(List<Map<String, Object>> items, String id, Map<String, String> params) {
		int min = blank(params.get("min_id")) ? Integer.MAX_VALUE : num(params.get("min_id"));
		int max = blank(params.get("max_id")) ? 0 : num(params.get("max_id"));
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> item : items) {
			if (num(item.get(id)) < min && num(item.get(id)) > max) {
				out.add(item);
			}
		}
		out.sort(Comparator.comparingInt((Map<String, Object> item) -> num(item.get(id))).reversed());
		return out.subList(0, Math.min(20, out.size()));
	}

	/** Newest first, 20 a page: time=T gives the records before T. */
	private static List<Map<String, Object>> kaoqin(List<Map<String, Object>> records, String time) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> record : records) {
			if (blank(time) || ((String) record.get("time")).compareTo(time) < 0) {
				out.add(record);
			}
		}
		out.sort(Comparator.comparing((Map<String, Object> record) -> (String) record.get("time")).reversed());
		return out.subList(0, Math.min(20, out.size()));
	}

	/** page is 1-based. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> items, Map<String, String> params, int size) {
		int from = Math.max(0, (blank(params.get("page")) ? 0 : num(params.get("page")) - 1) * size);
		return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
	}

	private List<Map<String, Object>> mine(String listName, String childId) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> item : list(listName)) {
			if (childId.equals(item.get("childrenId"))) {
				out.add(item);
			}
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> list(String name) {
		return (List<Map<String, Object>>) state.computeIfAbsent(name, k -> new ArrayList<>());
	}

	private static Map<String, Object> find(List<Map<String, Object>> items, String key, String value) {
		for (Map<String, Object> item : items) {
			if (item.get(key).equals(value)) {
				return item;
			}
		}
		return null;
	}

	private static int max(List<Map<String, Object>> items, String key) {
		int max = 0;
		for (Map<String, Object> item : items) {
			max = Math.max(max, num(item.get(key)));
		}
		return max;
	}

	private static String password(Map<String, Object> child) {
		return (String) child.getOrDefault("password", child.get("mobile"));
	}

	private static Map<String, Object> reply(String code, String msg, Object data) {
		Map<String, Object> reply = map("code", code, "msg", msg, "ServerTime", now());
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
	}

	private static int num(Object value) {
		return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	private static boolean blank(String text) {
		return text == null || text.trim().isEmpty();
	}

	private static String cookie(HttpExchange ex) {
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String pair : header.split(";")) {
				String[] kv = pair.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(SESSION)) {
					return kv[1];
				}
			}
		}
		return null;
	}

	/** The query's and the form body's parameters (UTF-8). */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> params = new HashMap<>();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		ex.getRequestBody().transferTo(body);
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : ((query == null ? "" : query) + "&" + body.toString(StandardCharsets.UTF_8)).split("&")) {
			if (!pair.isEmpty()) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}

	/** A small JSON reader and writer: objects are LinkedHashMaps, arrays ArrayLists, numbers Longs or Doubles. */
	static final class Json {
		private final String text;
		private int pos;

		Json(String text) {
			this.text = text;
		}

		Object value() {
			skip();
			char c = text.charAt(pos);
			if (c == '{' || c == '[') {
				Map<String, Object> object = new LinkedHashMap<>();
				List<Object> array = new ArrayList<>();
				pos++;
				skip();
				if (text.charAt(pos) == (c == '{' ? '}' : ']')) {
					pos++;
				} else {
					do {
						if (c == '{') {
							skip();
							String key = string();
							skip();
							pos++; // ':'
							object.put(key, value());
						} else {
							array.add(value());
						}
						skip();
					} while (text.charAt(pos++) == ',');
				}
				return c == '{' ? object : array;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[] { "true", "false", "null" }) {
				if (text.startsWith(word, pos)) {
					pos += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = pos;
			while (pos < text.length() && "+-.eE0123456789".indexOf(text.charAt(pos)) >= 0) {
				pos++;
			}
			String number = text.substring(start, pos);
			return number.matches("-?\\d+") ? (Object) Long.valueOf(number) : Double.valueOf(number);
		}

		private String string() {
			StringBuilder out = new StringBuilder();
			pos++;
			for (char c; (c = text.charAt(pos++)) != '"';) {
				if (c == '\\') {
					c = text.charAt(pos++);
					if (c == 'u') {
						c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
						pos += 4;
					} else if ("bfnrt".indexOf(c) >= 0) {
						c = "\b\f\n\r\t".charAt("bfnrt".indexOf(c));
					}
				}
				out.append(c);
			}
			return out.toString();
		}

		private void skip() {
			while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
				pos++;
			}
		}

		static String write(Object value) {
			StringBuilder out = new StringBuilder();
			write(value, out);
			return out.toString();
		}

		private static void write(Object value, StringBuilder out) {
			if (value instanceof Map || value instanceof List) {
				boolean isMap = value instanceof Map;
				out.append(isMap ? '{' : '[');
				String sep = "";
				for (Object item : isMap ? ((Map<?, ?>) value).entrySet() : (List<?>) value) {
					out.append(sep);
					sep = ",";
					if (isMap) {
						write(String.valueOf(((Map.Entry<?, ?>) item).getKey()), out);
						out.append(':');
						item = ((Map.Entry<?, ?>) item).getValue();
					}
					write(item, out);
				}
				out.append(isMap ? '}' : ']');
			} else if (value instanceof String) {
				out.append('"');
				for (char c : ((String) value).toCharArray()) {
					if (c == '"' || c == '\\') {
						out.append('\\').append(c);
					} else if (c < 0x20) {
						out.append(String.format("\\u%04x", (int) c));
					} else {
						out.append(c);
					}
				}
				out.append('"');
			} else {
				out.append(value);
			}
		}
	}
}
