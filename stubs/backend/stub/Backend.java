/*
 * Stand-in for the app's servers, for tests and local runs; not part of the app.
 *
 * One small HTTP server plays app.service.example, app.example, api.example, api.service.example,
 * app.taskportal.example, app.taskbridge.example, app.game-rooms.example, app.sample-market.example
 * and the download.*.example:8083 file hosts. The app reaches it as its HTTP proxy
 * (http.proxyHost/http.proxyPort), so requests carry absolute URIs; it routes on the endpoint's file
 * name (login.shtml ...) whatever the host and path. Answers are {"result","resultMsg","datas"}:
 * "S" with datas, or "F" with a message when refused; an unknown endpoint gets a 404 with no body.
 * Accounts, tokens, gold and records live in memory; the catalogue is read from stubs/data/*.json.
 * /upload/... serves APKs (packaged by aapt from a manifest: /apk/<package>-<version>.apk) and PNGs
 * drawn on the fly, a Range answered by 206.
 *
 * Alone: java -cp <test classes>:<classes>:<fastjson jar> stub.Backend 8080 (run from the project root).
 * Endpoints: one static method each, named in ENDPOINTS.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;
import javax.imageio.ImageIO;

public class Backend {

	/** An endpoint: the form fields in, datas out (null for none); Refused gives "F" and its message. */
	interface Endpoint {
		Object answer(Map<String, String> p) throws Refused;
	}

	static class Refused extends Exception {
		Refused(String msg) {
			super(msg);
		}
	}

	static class Account {
		String id, name, pass, token, inviteCode, mid;
		int gold;
		/** the User fields a client sets or the data gives: sex, nick_name, phone, email, isblack ... */
		JSONObject profile = new JSONObject();
		/** app ids whose task gold was paid, and trial stages done per app id */
		Set<String> paid = new HashSet<>();
		Map<String, Integer> stages = new HashMap<>();
		List<JSONObject> records = new ArrayList<>();
		Map<String, String> device;
	}

	static final Map<String, Endpoint> ENDPOINTS = new HashMap<>();
	static {
		ENDPOINTS.put("getConstInfo", p -> data("const"));
		ENDPOINTS.put("refreshUserInfo", Backend::refreshUserInfo);
		ENDPOINTS.put("appDown", Backend::appDown);
		ENDPOINTS.put("appDownloadComplete", p -> payTasks(p, 0));
		ENDPOINTS.put("appInstall", p -> payTasks(p, 1));
		ENDPOINTS.put("appUsingFlow", Backend::appUsingFlow);
		ENDPOINTS.put("deviceBaseInfo", Backend::deviceBaseInfo);
		ENDPOINTS.put("registerUser", Backend::registerUser);
		ENDPOINTS.put("login", Backend::login);
		ENDPOINTS.put("findPass", Backend::findPass);
		ENDPOINTS.put("editPass", Backend::editPass);
		ENDPOINTS.put("upgrade", Backend::upgrade);
		ENDPOINTS.put("currentVersion", Backend::currentVersion);
		Home.register(ENDPOINTS);
		Downloads.register(ENDPOINTS);
		Wealth.register(ENDPOINTS);
		Profile.register(ENDPOINTS);
		Games.register(ENDPOINTS);
	}

	static final Map<String, Account> byName = new LinkedHashMap<>(), byId = new HashMap<>();
	static final Map<String, byte[]> files = new HashMap<>();
	static HttpServer server;

	// ---- endpoints ----

	static Object refreshUserInfo(Map<String, String> p) throws Refused {
		Account a = auth(p);
		JSONObject level = level(a.gold), r = new JSONObject();
		r.put("user_gold", a.gold);
		r.put("level_id", level.getString("id"));
		r.put("level_name", level.getString("levelName"));
		r.put("level_image", "/level/" + level.getString("id") + ".png");
		return r;
	}

	static Object appDown(Map<String, String> p) throws Refused {
		JSONObject t = task(p.get("appid"));
		if (t == null) {
			throw new Refused("该应用已下架");
		}
		JSONObject r = new JSONObject();
		r.put("downURL", apkPath(t));
		return r;
	}

	/** Pays each listed app's task once per user when its finishCondition is the one reported. */
	static Object payTasks(Map<String, String> p, int finishCondition) throws Refused {
		Account a = auth(p);
		for (String appId : JSON.parseArray(p.get("appIds"), String.class)) {
			JSONObject t = task(appId);
			if (t != null && t.getIntValue("finishCondition") == finishCondition && a.paid.add(appId)) {
				credit(a, t.getIntValue("taskGold"), t.getString("taskName"));
			}
		}
		return null;
	}

	/**
	 * With period (ms, the trial screen's report): pays the app's next trial stage once its period is
	 * met. Without (the report after install): pays a finishCondition 2 task once the app has traffic.
	 */
	static Object appUsingFlow(Map<String, String> p) throws Refused {
		Account a = auth(p);
		List<JSONObject> apps = JSON.parseArray(p.get("apps"), JSONObject.class);
		for (JSONObject app : apps == null ? new ArrayList<JSONObject>() : apps) {
			String appId = app.getString("appId");
			JSONObject t = task(appId);
			if (t == null) {
				continue;
			}
			if (p.containsKey("period")) {
				JSONArray stages = t.getJSONArray("list");
				int done = a.stages.getOrDefault(appId, 0);
				if (stages == null || done >= stages.size()) {
					throw new Refused("该体验任务已完成");
				}
				JSONObject stage = stages.getJSONObject(done);
				if (Long.parseLong(p.get("period")) < stage.getLongValue("period") * 1000) {
					throw new Refused("没有达到体验时间");
				}
				a.stages.put(appId, done + 1);
				credit(a, stage.getIntValue("goldNum"), t.getString("taskName") + " 体验" + (done + 1));
			} else if (t.getIntValue("finishCondition") == 2
					&& app.getLongValue("downloadFlow") + app.getLongValue("uploadFlow") > 0 && a.paid.add(appId)) {
				credit(a, t.getIntValue("taskGold"), t.getString("taskName"));
			}
		}
		return null;
	}

	static Object deviceBaseInfo(Map<String, String> p) throws Refused {
		auth(p).device = p;
		return null;
	}

	static Object registerUser(Map<String, String> p) throws Refused {
		String name = p.get("uname"), pass = p.get("upwd");
		if (empty(name) || empty(pass)) {
			throw new Refused("用户名和密码不能为空");
		}
		if (byName.containsKey(name)) {
			throw new Refused("该用户名已被注册");
		}
		register(name, pass, p.get("MID"));
		return null;
	}

	static Object login(Map<String, String> p) throws Refused {
		Account a = byName.get(p.get("uname"));
		if (a == null || !md5(a.pass + p.get("utime")).equals(p.get("upwd"))) {
			throw new Refused("用户名或密码错误");
		}
		return user(a);
	}

	/** type 0 checks the contact against the account's phone, 1 against its e-mail. */
	static Object findPass(Map<String, String> p) throws Refused {
		Account a = byName.get(p.get("uname"));
		if (a == null) {
			throw new Refused("用户名不存在");
		}
		String kind = "1".equals(p.get("type")) ? "email" : "phone";
		if (empty(p.get("contact")) || !p.get("contact").equals(a.profile.getString(kind))) {
			throw new Refused("email".equals(kind) ? "邮箱与账号不符" : "手机号码与账号不符");
		}
		return null;
	}

	static Object editPass(Map<String, String> p) throws Refused {
		Account a = auth(p);
		if (!a.pass.equals(p.get("oldPass"))) {
			throw new Refused("原密码错误");
		}
		if (empty(p.get("newPass"))) {
			throw new Refused("新密码不能为空");
		}
		a.pass = p.get("newPass");
		return null;
	}

	static Object upgrade(Map<String, String> p) {
		JSONArray versions = data("version").getJSONArray("versions");
		JSONObject newest = versions.getJSONObject(versions.size() - 1), r = new JSONObject();
		boolean force = false;
		for (int i = 0; i < versions.size(); i++) {
			JSONObject v = versions.getJSONObject(i);
			force |= compareVersions(v.getString("version"), p.get("version")) > 0 && "true".equals(v.getString("force"));
		}
		r.put("haveNewVersion", String.valueOf(compareVersions(newest.getString("version"), p.get("version")) > 0));
		r.put("force", String.valueOf(force));
		r.put("newVersion", newest.getString("version"));
		r.put("url", newest.getString("url"));
		r.put("description", newest.getString("description"));
		return r;
	}

	static Object currentVersion(Map<String, String> p) throws Refused {
		for (Object o : data("version").getJSONArray("versions")) {
			JSONObject v = (JSONObject) o;
			if (compareVersions(v.getString("version"), p.get("version")) == 0) {
				JSONObject r = new JSONObject();
				r.put("description", v.getString("description"));
				return r;
			}
		}
		throw new Refused("没有该版本的说明");
	}

	// ---- state ----

	/** For tests: the account with this name and password hash, made when it is new. */
	public static synchronized void ensureAccount(String name, String pass) {
		if (!byName.containsKey(name)) {
			register(name, pass, "");
		}
	}

	static Account register(String name, String pass, String mid) {
		Account a = new Account();
		a.id = String.valueOf(10001 + byName.size());
		a.name = name;
		a.pass = pass;
		a.mid = mid;
		a.token = md5(name + System.nanoTime());
		a.inviteCode = "M" + a.id;
		a.profile.put("isblack", "0");
		byName.put(name, a);
		byId.put(a.id, a);
		return a;
	}

	/** The account whose userId and token were sent. */
	static Account auth(Map<String, String> p) throws Refused {
		Account a = byId.get(p.get("userId"));
		if (a == null || !a.token.equals(p.get("token"))) {
			throw new Refused("登录已失效，请重新登录");
		}
		return a;
	}

	static void credit(Account a, int gold, String note) {
		a.gold += gold;
		JSONObject r = new JSONObject();
		r.put("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		r.put("gold", gold);
		r.put("note", note);
		a.records.add(r);
	}

	/** The gold for completing the profile (the home tab's prompt shows it as gold_num). */
	static final int PROFILE_GOLD = 50;

	/** The User the login answers with. */
	static JSONObject user(Account a) {
		JSONObject u = (JSONObject) a.profile.clone(), level = level(a.gold);
		u.put("id", a.id);
		u.put("token", a.token);
		u.put("gold_num", String.valueOf(PROFILE_GOLD));
		u.put("user_gold", String.valueOf(a.gold));
		u.put("level_name", level.getString("levelName"));
		u.put("level_image", "/level/" + level.getString("id") + ".png");
		u.put("invite_code", a.inviteCode);
		u.put("midcode", a.mid);
		u.put("share_path", "http://app.example:8080/share/register.shtml?invite=" + a.inviteCode);
		u.put("is_complete", !empty(u.getString("nick_name")) && !empty(u.getString("birthday")));
		u.put("signatured", Home.signedToday(a));
		return u;
	}

	/** The highest user level whose levelGold the gold reaches. */
	/** Page cuPage (from 1) of size rows, copies each carrying totalPage; none past the last. */
	static List<JSONObject> page(List<JSONObject> rows, int size, String cuPage) {
		int totalPage = (rows.size() + size - 1) / size, from = Math.max(0, (Integer.parseInt(cuPage) - 1) * size);
		List<JSONObject> page = new ArrayList<>();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			JSONObject o = (JSONObject) rows.get(i).clone();
			o.put("totalPage", totalPage);
			page.add(o);
		}
		return page;
	}

	static JSONObject level(int gold) {
		JSONArray levels = data("const").getJSONArray("userLevel");
		JSONObject level = levels.getJSONObject(0);
		for (int i = 0; i < levels.size(); i++) {
			if (levels.getJSONObject(i).getIntValue("levelGold") <= gold) {
				level = levels.getJSONObject(i);
			}
		}
		return level;
	}

	static JSONObject task(String appId) {
		for (Object o : data("tasks").getJSONArray("tasks")) {
			if (((JSONObject) o).getString("appId").equals(appId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static String apkPath(JSONObject task) {
		return "/apk/" + task.getString("packageName") + "-" + task.getString("version") + ".apk";
	}

	/** stubs/data/<name>.json without its "about". */
	static JSONObject data(String name) {
		try {
			File f = new File(System.getProperty("stub.data", "stubs/data"), name + ".json");
			JSONObject o = JSON.parseObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
			o.remove("about");
			return o;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- files ----

	/** An APK named /apk/<package>-<version>.apk, or a PNG for any image name; null otherwise. */
	static synchronized byte[] file(String path) throws Exception {
		byte[] b = files.get(path);
		if (b == null && path.matches("/apk/[\\w.]+-[\\w.]+\\.apk")) {
			String name = path.substring(5, path.length() - 4);
			b = apk(name.substring(0, name.lastIndexOf('-')), name.substring(name.lastIndexOf('-') + 1));
		} else if (b == null && path.toLowerCase().matches(".+\\.(png|jpg|jpeg|bmp)")) {
			b = png(path);
		}
		if (b != null) {
			files.put(path, b);
		}
		return b;
	}

	static byte[] apk(String pkg, String version) throws Exception {
		File dir = Files.createTempDirectory("stubapk").toFile(), manifest = new File(dir, "AndroidManifest.xml"),
				apk = new File(dir, "app.apk");
		Files.write(manifest.toPath(), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
				+ pkg + "\" android:versionCode=\"1\" android:versionName=\"" + version + "\"/>").getBytes(StandardCharsets.UTF_8));
		Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", manifest.getPath(), "-I",
				"/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start();
		if (aapt.waitFor() != 0) {
			throw new IOException("aapt failed for " + pkg);
		}
		byte[] b = Files.readAllBytes(apk.toPath());
		apk.delete();
		manifest.delete();
		dir.delete();
		return b;
	}

	/** A 96x96 picture whose colour comes from the path. */
	static byte[] png(String path) throws IOException {
		BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(path.hashCode() & 0xffffff));
		g.fillRect(0, 0, 96, 96);
		g.setColor(Color.WHITE);
		g.fillOval(24, 24, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- HTTP ----

	static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/upload/")) {
				serveFile(ex, file(path.substring(7)));
				return;
			}
			String name = path.substring(path.lastIndexOf('/') + 1).replace(".shtml", "");
			Endpoint endpoint = ENDPOINTS.get(name);
			if (endpoint == null) {
				send(ex, 404, null, new byte[0], 0, 0);
				return;
			}
			if (name.endsWith(".html")) { // a page: the endpoint's answer is the HTML itself
				byte[] b;
				synchronized (Backend.class) {
					b = String.valueOf(endpoint.answer(form(ex))).getBytes(StandardCharsets.UTF_8);
				}
				send(ex, 200, "text/html;charset=UTF-8", b, 0, b.length);
				return;
			}
			JSONObject r = new JSONObject(true);
			try {
				Object datas;
				synchronized (Backend.class) {
					datas = endpoint.answer(form(ex));
				}
				r.put("result", "S");
				r.put("resultMsg", "");
				r.put("datas", datas);
			} catch (Refused e) {
				r.put("result", "F");
				r.put("resultMsg", e.getMessage());
			}
			byte[] b = r.toJSONString().getBytes(StandardCharsets.UTF_8);
			send(ex, 200, "application/json;charset=UTF-8", b, 0, b.length);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, null, new byte[0], 0, 0);
		} finally {
			ex.close();
		}
	}

	/** The whole file, or from a Range's first byte (to its last, if given) with 206. */
	static void serveFile(HttpExchange ex, byte[] b) throws IOException {
		if (b == null) {
			send(ex, 404, null, new byte[0], 0, 0);
			return;
		}
		String range = ex.getRequestHeaders().getFirst("Range");
		String type = ex.getRequestURI().getPath().endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png";
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (range == null || !range.startsWith("bytes=")) {
			send(ex, 200, type, b, 0, b.length);
			return;
		}
		String[] se = range.substring(6).split("-", -1);
		long from = Long.parseLong(se[0]), to = se[1].isEmpty() ? b.length - 1 : Math.min(Long.parseLong(se[1]), b.length - 1);
		if (from > to) {
			ex.getResponseHeaders().set("Content-Range", "bytes */" + b.length);
			send(ex, 416, null, new byte[0], 0, 0);
			return;
		}
		ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + b.length);
		send(ex, 206, type, b, (int) from, (int) (to + 1 - from));
	}

	static void send(HttpExchange ex, int code, String type, byte[] b, int off, int len) throws IOException {
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(code, len == 0 ? -1 : len);
		try (OutputStream out = ex.getResponseBody()) {
			// an APK goes out in 128-byte slices 0.1 s apart, as over a slow network, so a download can be paused
			int step = "application/vnd.android.package-archive".equals(type) ? 128 : Math.max(len, 1);
			for (int i = off; i < off + len; i += step) {
				out.write(b, i, Math.min(step, off + len - i));
				out.flush();
				LockSupport.parkNanos(step == 128 ? 100000000L : 0);
			}
		}
	}

	/** Form fields from the query and an x-www-form-urlencoded body, UTF-8. */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String s : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
				int eq = pair.indexOf('=');
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return p;
	}

	static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	/** Upper-case hex MD5 of the UTF-8 text, as the app's Md5Util gives it. */
	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Dotted versions compared number by number ("1.10" > "1.9"); a missing part counts as 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = (b == null ? "" : b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(part(x, i), part(y, i));
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static int part(String[] s, int i) {
		return i < s.length && s[i].matches("\\d+") ? Integer.parseInt(s[i]) : 0;
	}

	static HttpServer serve(int port) throws IOException {
		System.setProperty("java.awt.headless", "true");
		for (Object o : data("accounts").getJSONArray("accounts")) {
			JSONObject seed = (JSONObject) ((JSONObject) o).clone();
			Account a = register(seed.getString("name"), seed.getString("pass"), null);
			a.gold = seed.getIntValue("gold");
			seed.keySet().removeAll(List.of("name", "pass", "gold"));
			a.profile.putAll(seed);
		}
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		s.createContext("/", Backend::handle);
		s.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-backend");
			t.setDaemon(true);
			return t;
		}));
		s.start();
		return s;
	}

	/** Starts once on a free loopback port and points the JVM's HTTP proxy at it; returns the port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			server = serve(0);
		}
		int port = server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// the https share services: their stand-in takes the proxy's CONNECT (see Profile)
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(Profile.shareServices()));
		return port;
	}

	public static void main(String[] args) throws IOException {
		server = serve(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("stand-in backend on 127.0.0.1:" + server.getAddress().getPort());
	}
}
