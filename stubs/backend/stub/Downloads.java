/*
 * Stand-in backend, part of stub.Backend: the endpoints of the task-detail and download jobs (detail, app updates).
 * Both read the task catalogue (stubs/data/tasks.json); the size is the APK the stand-in serves for the task.
 */
package stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

class Downloads {

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("taskDetail", Downloads::taskDetail);
		endpoints.put("checkAppUpdate", p -> {
			JSONArray r = new JSONArray();
			for (String appId : JSON.parseArray(p.get("apps"), String.class)) {
				JSONObject t = Backend.task(appId), u = new JSONObject();
				if (t != null) {
					u.put("app_id", appId);
					u.put("version", t.getString("version"));
					r.add(u);
				}
			}
			return r;
		});
	}

	/** The task's detail; curNumber counts the users its gold was paid to. */
	static Object taskDetail(Map<String, String> p) throws Backend.Refused {
		JSONObject t = null;
		for (Object o : Backend.data("tasks").getJSONArray("tasks")) {
			if (((JSONObject) o).getString("taskId").equals(p.get("taskId"))) {
				t = (JSONObject) o;
			}
		}
		if (t == null) {
			throw new Backend.Refused("该任务不存在");
		}
		JSONObject r = (JSONObject) t.clone();
		int paid = 0;
		for (Backend.Account a : Backend.byId.values()) {
			paid += a.paid.contains(t.getString("appId")) ? 1 : 0;
		}
		r.put("appID", t.getString("appId"));
		r.put("package_name", t.getString("packageName"));
		try {
			r.put("apkSize", String.valueOf(Backend.file(Backend.apkPath(t)).length));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		r.put("curNumber", String.valueOf(paid));
		return r;
	}
}
