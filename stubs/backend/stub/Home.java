/*
 * Stand-in backend, part of stub.Backend: the endpoints of the home and latest-task jobs (task lists, sign-in, finished-task board, ban notice).
 *
 * publishTask pages the task catalogue by row/cuPage, latestTask by LATEST_ROWS newest first; each row carries
 * totalPage and, for a logged-in user (userId other than -1), his trial stages done and whether the task is finished.
 */
package stub;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Home {

	/** For tests: the cuPage of each publishTask asked for. */
	public static final List<String> taskPages = Collections.synchronizedList(new ArrayList<>());
	static final int SIGN_IN_GOLD = 10, LATEST_ROWS = 10, BOARD_ROWS = 10;
	/** The day each account (by id) last signed in. */
	static final Map<String, String> signedOn = new HashMap<>();

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("publishTask", p -> {
			taskPages.add(p.get("cuPage"));
			return Backend.page(tasks(p), Integer.parseInt(p.get("row")), p.get("cuPage"));
		});
		endpoints.put("latestTask", p -> {
			List<JSONObject> rows = tasks(p);
			rows.sort((x, y) -> y.getString("publishDate").compareTo(x.getString("publishDate")));
			rows.forEach(r -> r.put("createDate", r.getString("publishDate")));
			return Backend.page(rows, LATEST_ROWS, p.get("cuPage"));
		});
		endpoints.put("usersignature", Home::usersignature);
		endpoints.put("latestFinishTask", Home::latestFinishTask);
		endpoints.put("blacklist", p -> {
			List<JSONObject> rows = new ArrayList<>();
			for (Backend.Account a : Backend.byName.values()) {
				if ("1".equals(a.profile.getString("isblack"))) {
					rows.add(new JSONObject(Map.<String, Object>of("userName", a.name)));
				}
			}
			return rows;
		});
	}

	/** The catalogue's tasks, with the caller's progress when logged in. */
	static List<JSONObject> tasks(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = "-1".equals(p.get("userId")) ? null : Backend.auth(p);
		List<JSONObject> rows = new ArrayList<>();
		for (Object o : Backend.data("tasks").getJSONArray("tasks")) {
			JSONObject t = (JSONObject) o;
			t.put("activeTimes", a == null ? 0 : a.stages.getOrDefault(t.getString("appId"), 0));
			t.put("isfinished", a != null && finished(a, t));
			rows.add(t);
		}
		return rows;
	}

	/** Paid, or every trial stage done. */
	static boolean finished(Backend.Account a, JSONObject task) {
		String appId = task.getString("appId");
		return a.paid.contains(appId) || task.containsKey("list") && a.stages.getOrDefault(appId, 0) >= task.getJSONArray("list").size();
	}

	static Object usersignature(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = Backend.auth(p);
		if (signedToday(a)) {
			throw new Backend.Refused("今天已签到，请明天再来哟亲");
		}
		signedOn.put(a.id, today());
		Backend.credit(a, SIGN_IN_GOLD, "签到");
		return null;
	}

	static boolean signedToday(Backend.Account a) {
		return today().equals(signedOn.get(a.id));
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** The users who finished most tasks, most first, each with his last exchange. */
	static Object latestFinishTask(Map<String, String> p) {
		List<JSONObject> rows = new ArrayList<>();
		for (Backend.Account a : Backend.byName.values()) {
			int n = 0;
			for (Object t : Backend.data("tasks").getJSONArray("tasks")) {
				n += finished(a, (JSONObject) t) ? 1 : 0;
			}
			String exchange = "";
			for (JSONObject r : a.records) {
				exchange = r.getIntValue("gold") < 0 ? r.getString("note") : exchange;
			}
			if (n > 0) {
				JSONObject r = new JSONObject();
				r.put("USER_NAME", a.name);
				r.put("NICK_NAME", a.profile.getString("nick_name"));
				r.put("FINISHED_TASK_NUM", String.valueOf(n));
				r.put("EXCHANGE_DETAIL", exchange);
				rows.add(r);
			}
		}
		rows.sort((x, y) -> y.getIntValue("FINISHED_TASK_NUM") - x.getIntValue("FINISHED_TASK_NUM"));
		return rows.subList(0, Math.min(BOARD_ROWS, rows.size()));
	}
}
