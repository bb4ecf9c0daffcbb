/*
 * Stand-in backend, part of stub.Backend: the endpoints of the personal-centre jobs (profile, feedback) and the share services.
 *
 * The share services (graph.qq.com share/add_share and t/add_t, api.weibo.com 2/statuses/update.json and the
 * oauth2/authorize page the Sina sign-in opens) are https: shareServices() listens for the JVM's https proxy
 * (https.proxyHost/https.proxyPort, which Backend.start() points at it), takes the CONNECT to those two hosts and
 * serves one request on the tunnel over TLS, with the key the build made into the keystore that the runs also
 * trust (javax.net.ssl.trustStore). A Tencent post needs the access_token the Tencent sign-in stand-in gives
 * (Tencent.accessTokenFor), a Sina post one that authorize handed out.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tencent.tauth.Tencent;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

class Profile {

	/** The feedback received: its form fields. */
	static final List<Map<String, String>> suggestions = new ArrayList<>();
	/** The Sina tokens authorize handed out. */
	static final Set<String> sinaTokens = new HashSet<>();
	static ServerSocket shares;

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("editUser", Profile::editUser);
		endpoints.put("suggestion", Profile::suggestion);
	}

	/** Keeps the profile's fields and the hobbies named by hobbiesId ("[1,5]"): with nick_name and birthday it is complete, which pays the profile's gold once. */
	static Object editUser(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = Backend.auth(p);
		boolean wasComplete = Backend.user(a).getBooleanValue("is_complete");
		String[][] fields = { { "email", "email" }, { "sex", "sex" }, { "birthday", "birthday" },
				{ "constellation", "constellation" }, { "nick_name", "nickName" }, { "shengxiao", "shengxiao" },
				{ "profession_id", "professionId" }, { "phone", "phone" }, { "cityId", "cityId" } };
		for (String[] f : fields) {
			a.profile.put(f[0], p.get(f[1]));
		}
		List<Integer> ids = JSON.parseArray(p.get("hobbiesId"), Integer.class);
		JSONArray hobbies = new JSONArray();
		for (Object h : Backend.data("const").getJSONArray("hobbies")) {
			if (ids != null && ids.contains(((JSONObject) h).getInteger("id"))) {
				hobbies.add(h);
			}
		}
		a.profile.put("hobbiesList", hobbies);
		if (!wasComplete && Backend.user(a).getBooleanValue("is_complete")) {
			Backend.credit(a, Backend.PROFILE_GOLD, "完善个人资料");
		}
		return null;
	}

	/** Feedback from anyone; a logged-in sender (userId other than -1) must be who he says. */
	static Object suggestion(Map<String, String> p) throws Backend.Refused {
		if (!"-1".equals(p.get("userId"))) {
			Backend.auth(p);
		}
		if (Backend.empty(p.get("suggestion"))) {
			throw new Backend.Refused("反馈内容不能为空");
		}
		suggestions.add(p);
		return null;
	}

	// ---- share services ----

	/** Starts once on a free loopback port; returns the port. */
	static synchronized int shareServices() throws IOException {
		if (shares == null) {
			shares = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				while (true) {
					try {
						Socket s = shares.accept();
						new Thread(() -> tunnel(s), "stub-share").start();
					} catch (IOException e) {
						return;
					}
				}
			}, "stub-share");
			t.setDaemon(true);
			t.start();
		}
		return shares.getLocalPort();
	}

	/** One CONNECT to a share host: the tunnel, TLS on it, one request and its answer. */
	static void tunnel(Socket s) {
		try (Socket plain = s) {
			String[] connect = line(plain.getInputStream()).split(" ");
			while (!line(plain.getInputStream()).isEmpty()) {
			}
			String host = connect[1].replace(":443", "");
			if (!connect[0].equals("CONNECT") || !host.matches("graph\\.qq\\.com|api\\.weibo\\.com")) {
				plain.getOutputStream().write("HTTP/1.1 403 Forbidden\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			plain.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			SSLSocket tls = (SSLSocket) tls().getSocketFactory().createSocket(plain, host, 443, false);
			tls.setUseClientMode(false);
			InputStream in = tls.getInputStream();
			String[] request = line(in).split(" ");
			int length = 0;
			for (String h; !(h = line(in)).isEmpty();) {
				if (h.toLowerCase().startsWith("content-length:")) {
					length = Integer.parseInt(h.substring(15).trim());
				}
			}
			String path = request[1].replaceFirst("\\?.*", ""), query = request[1].replaceFirst("[^?]*\\??", "");
			Map<String, String> p = form(query + "&" + new String(in.readNBytes(length), StandardCharsets.UTF_8));
			String status = "200 OK", location = null, body;
			synchronized (Backend.class) {
				if (path.equals("/oauth2/authorize")) {
					String token = UUID.randomUUID().toString().replace("-", "");
					sinaTokens.add(token);
					status = "302 Found";
					location = p.get("redirect_uri") + "#access_token=" + token + "&expires_in=86400";
					body = "";
				} else if (path.matches("/share/add_share|/t/add_t")) {
					boolean ok = Tencent.accessTokenFor(p.get("oauth_consumer_key"), p.get("openid")).equals(p.get("access_token"));
					body = ok ? "{\"ret\":0,\"msg\":\"ok\"}" : "{\"ret\":100016,\"msg\":\"access token check failed\"}";
				} else if (path.equals("/2/statuses/update.json") && sinaTokens.contains(p.get("access_token"))) {
					body = JSON.toJSONString(Map.of("created_at", new Date().toString(), "text", p.get("status")));
				} else {
					body = "{\"error\":\"invalid_access_token\",\"error_code\":21332}";
				}
			}
			byte[] b = body.getBytes(StandardCharsets.UTF_8);
			OutputStream out = tls.getOutputStream();
			out.write(("HTTP/1.1 " + status + "\r\n" + (location == null ? "" : "Location: " + location + "\r\n")
					+ "Content-Type: application/json;charset=UTF-8\r\nContent-Length: " + b.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(b);
			out.flush();
			tls.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The TLS context with the build's key (the keystore the runs trust). */
	static SSLContext tls() throws Exception {
		char[] pass = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keys.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, pass);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	/** One header line, without its CRLF. */
	static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n';) {
			if (c < 0) {
				throw new IOException("closed");
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	/** x-www-form-urlencoded fields, UTF-8. */
	static Map<String, String> form(String s) {
		Map<String, String> p = new LinkedHashMap<>();
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				p.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return p;
	}
}
