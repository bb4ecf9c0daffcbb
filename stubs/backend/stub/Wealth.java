/*
 * Stand-in backend, part of stub.Backend: the endpoints of the wealth jobs (my wealth, exchanges, records, notices).
 * The exchange screens hold their rules in code; the gifts behind the giftIds are read from stubs/data/wealth.json.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

class Wealth {

	/** Every exchange made, oldest first. */
	static final List<JSONObject> exchanges = new ArrayList<>();

	static void register(Map<String, Backend.Endpoint> endpoints) {
		endpoints.put("userTaskDetail", Wealth::userTaskDetail);
		endpoints.put("wealthExchange", Wealth::wealthExchange);
		endpoints.put("exchangeDetail", p -> page(mine(Backend.auth(p)), p, e -> {
			JSONObject r = new JSONObject();
			for (String k : new String[] { "exchange_date", "gift_type", "gift_price", "gift_gold" }) {
				r.put(k, e.get(k));
			}
			return r;
		}));
		endpoints.put("exchangeNotice", p -> {
			Backend.auth(p);
			List<JSONObject> all = new ArrayList<>(exchanges);
			Collections.reverse(all);
			return page(all, p, e -> {
				JSONObject r = new JSONObject();
				r.put("iconURL", "/notice/gift" + e.getString("gift_type") + ".png");
				r.put("description", e.getString("name") + " 兑换了" + e.getString("gift_name"));
				r.put("exchangeDate", e.get("exchange_date"));
				r.put("status", e.get("status"));
				return r;
			});
		});
	}

	/**
	 * Gold gathered is the gold held plus the gold spent on exchanges; game gold is what the games' entries in
	 * the ledger add up to, task gold the rest. The stand-in keeps no apprentices (fans_gold, slave_num 0).
	 */
	static Object userTaskDetail(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = Backend.auth(p);
		int gathered = gathered(a), game = 0, ranking = 1;
		for (JSONObject r : a.records) {
			game += r.getString("note").matches("(剪刀石头布|数字竞猜).*") ? r.getIntValue("gold") : 0;
		}
		for (Backend.Account o : Backend.byId.values()) {
			ranking += gathered(o) > gathered ? 1 : 0;
		}
		JSONObject r = new JSONObject();
		r.put("level_name", Backend.level(gathered - game).getString("levelName"));
		r.put("total_gold", String.valueOf(gathered));
		r.put("task_gold", String.valueOf(gathered - game));
		r.put("fans_gold", "0");
		r.put("slave_num", "0");
		r.put("game_gold", String.valueOf(game));
		r.put("eggNum", String.valueOf(Games.DATA.getIntValue("eggs") - Games.eggsUsed.getOrDefault(a.name, 0)));
		r.put("current_gold", String.valueOf(a.gold));
		r.put("ranking", String.valueOf(ranking));
		return r;
	}

	/** exType 1 QQ, 2 phone, 3 bank card, 4 Alipay; answers the gold left. */
	static Object wealthExchange(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = Backend.auth(p);
		String type = p.get("exType");
		JSONObject gift = null;
		for (Object o : Backend.data("wealth").getJSONArray("gifts")) {
			gift = ((JSONObject) o).getString("id").equals(p.get("giftId")) ? (JSONObject) o : gift;
		}
		if (gift == null || type == null || !type.matches("\\d") || !gift.getString("ex").contains(type)) {
			throw new Backend.Refused("没有该兑换项目");
		}
		if (Backend.empty(p.get("targetCardNum"))) {
			throw new Backend.Refused("请填写兑换账号");
		}
		if (a.gold < gift.getIntValue("gold")) {
			throw new Backend.Refused("金币不足，兑换失败");
		}
		Backend.credit(a, -gift.getIntValue("gold"), "兑换" + gift.getString("name"));
		JSONObject e = new JSONObject();
		for (String k : new String[] { "targetCardNum", "bankname", "targetBankType", "targetAccountName", "phonenumber" }) {
			e.put(k, p.get(k));
		}
		e.put("userId", a.id);
		e.put("name", a.name);
		e.put("exchange_date", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		e.put("gift_type", type);
		e.put("gift_name", gift.getString("name"));
		e.put("gift_price", gift.getString("price"));
		e.put("gift_gold", gift.getString("gold"));
		// QQ and phone credit go out at once (3); cash waits to be paid (2)
		e.put("status", "12".contains(type) ? 3 : 2);
		exchanges.add(e);
		return String.valueOf(a.gold);
	}

	static int gathered(Backend.Account a) {
		int gold = a.gold;
		for (JSONObject e : mine(a)) {
			gold += e.getIntValue("gift_gold");
		}
		return gold;
	}

	/** The account's exchanges, newest first. */
	static List<JSONObject> mine(Backend.Account a) {
		List<JSONObject> r = new ArrayList<>();
		for (JSONObject e : exchanges) {
			if (e.getString("userId").equals(a.id)) {
				r.add(0, e);
			}
		}
		return r;
	}

	/**
	 * Page cuPage (from 1) of row rows (20 when not sent), each row with totalPage = count / row + 1: a list
	 * whose last page comes out full has one empty page after it, where the screens say "no more data".
	 */
	static JSONArray page(List<JSONObject> all, Map<String, String> p, Function<JSONObject, JSONObject> row) {
		int size = Integer.parseInt(p.getOrDefault("row", "20")), from = (Integer.parseInt(p.get("cuPage")) - 1) * size;
		JSONArray r = new JSONArray();
		for (int i = Math.max(from, 0); i < Math.min(from + size, all.size()); i++) {
			JSONObject o = row.apply(all.get(i));
			o.put("totalPage", all.size() / size + 1);
			r.add(o);
		}
		return r;
	}
}
