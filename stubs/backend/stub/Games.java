/*
 * Stand-in backend, part of stub.Backend: the endpoints of the games' server (lobby, rooms, history, number guessing).
 * A plain stand-in that lets the code run. Rock-scissors-paper: a room seats two; a player alone plays the
 * stand-in opponent, who plays scissors, rock, paper in turn, one hand a round. A round is decided once both
 * have a hand (rock > scissors > paper > rock; an egg beats any hand), and the room's level moves from loser
 * to winner. Number guessing: each room has a term of termMinutes; a past term's draw is computed from its
 * room and term; the bets that hit a draw share the stakes bet on that term.
 * Catalogue and starting state: stubs/data/games.json.
 * The game web tab's page (index.html) is a plain HTML page that calls the app's JavaScript bridge.
 */
package stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Games {

	static class Seat {
		/** null: the stand-in opponent */
		Backend.Account a;
		String hand = "0", isWin = "";
	}

	static class Room {
		String id, number;
		int level, round, botGold;
		List<Seat> seats = new ArrayList<>();
		Seat bot = new Seat();

		/** The seated players, and the stand-in opponent beside a lone one who came alone. */
		List<Seat> players() {
			List<Seat> all = new ArrayList<>(seats);
			if (all.size() == 1 && bot != null) {
				all.add(bot);
			}
			return all;
		}
	}

	static class Bet {
		Backend.Account a;
		JSONObject room;
		String number;
		long term;
		boolean settled;
	}

	static final JSONObject DATA = Backend.data("games");
	static final Map<String, Room> rooms = new LinkedHashMap<>();
	static final Map<String, List<JSONObject>> history = new HashMap<>();
	static final List<String[]> winners = new ArrayList<>();
	static final Map<String, Integer> eggsUsed = new HashMap<>();
	static final Map<String, String> eggDay = new HashMap<>();
	static final List<Bet> bets = new ArrayList<>();
	static int nextNumber = 80001;

	static void register(Map<String, Backend.Endpoint> endpoints) {
		for (Object o : DATA.getJSONArray("rounds")) {
			JSONArray r = (JSONArray) o;
			record(r.getString(0), r.getString(1), r.getIntValue(2));
		}
		endpoints.put("index", Games::index);
		endpoints.put("getRoomType", Games::roomTypes);
		endpoints.put("createRoom", Games::createRoom);
		endpoints.put("getRoomState", Games::roomState);
		endpoints.put("exitRoom", Games::exitRoom);
		endpoints.put("guessHistory", p -> page(history.getOrDefault(player(p).name, new ArrayList<>()), p));
		endpoints.put("guessNumberIndex", Games::guessIndex);
		endpoints.put("guessNumberBetting", Games::bet);
		endpoints.put("guessNumber_gameHistory", Games::draws);
		endpoints.put("guessNumber_userHistory", Games::myBets);
		endpoints.put("index.html", Games::webPage);
	}

	/** The account whose userName and token were sent (the game server's way). */
	static Backend.Account player(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = Backend.byName.get(p.get("userName"));
		if (a == null || !a.token.equals(p.get("token"))) {
			throw new Backend.Refused("登录已失效，请重新登录");
		}
		return a;
	}

	static String nick(String name) {
		Backend.Account a = Backend.byName.get(name);
		return a == null || Backend.empty(a.profile.getString("nick_name")) ? name : a.profile.getString("nick_name");
	}

	/** A finished rock-scissors-paper round in the player's history, a win also on the board. */
	static void record(String name, String level, int earn) {
		JSONObject h = new JSONObject();
		h.put("roomType", level + "金币场");
		h.put("earnMoney", String.valueOf(earn));
		history.computeIfAbsent(name, k -> new ArrayList<>()).add(0, h);
		if (earn > 0) {
			winners.add(0, new String[] { name, "1", String.valueOf(earn) });
		}
	}

	static List<JSONObject> page(List<JSONObject> all, Map<String, String> p) {
		return Backend.page(all, Integer.parseInt(p.get("row")), p.get("cuPage"));
	}

	static Object index(Map<String, String> p) throws Backend.Refused {
		player(p);
		settle();
		List<JSONObject> r = new ArrayList<>();
		for (String[] w : winners.subList(0, Math.min(10, winners.size()))) {
			JSONObject o = new JSONObject();
			o.put("nickName", nick(w[0]));
			o.put("gameId", w[1]);
			o.put("earnMoney", w[2]);
			r.add(o);
		}
		return r;
	}

	/** gameId 1: the gold levels with the players in them; 2: the number-guessing rooms with their pools. */
	static Object roomTypes(Map<String, String> p) throws Backend.Refused {
		player(p);
		List<JSONObject> r = new ArrayList<>();
		JSONArray levels = DATA.getJSONArray("rock");
		for (int i = 0; "1".equals(p.get("gameId")) && i < levels.size(); i++) {
			int players = 0;
			for (Room room : rooms.values()) {
				players += room.id.equals(String.valueOf(i + 1)) ? room.seats.size() : 0;
			}
			JSONObject o = new JSONObject();
			o.put("roomId", String.valueOf(i + 1));
			o.put("moneyLevel", levels.getString(i));
			o.put("roomNumber", String.valueOf(players));
			r.add(o);
		}
		for (int i = 0; "2".equals(p.get("gameId")) && i < DATA.getJSONArray("guess").size(); i++) {
			JSONObject o = (JSONObject) DATA.getJSONArray("guess").getJSONObject(i).clone();
			o.put("roomNumber", String.valueOf(pool(o.getString("roomId"), term(System.currentTimeMillis()))));
			r.add(o);
		}
		return r;
	}

	/**
	 * roomCreateType 1: without roomNumber a new room number, with it the room made at level roomId.
	 * 2: with roomNumber the player joins that room, else a new room at level roomId.
	 */
	static Object createRoom(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = player(p);
		String number = p.get("roomNumber");
		Room room;
		if ("1".equals(p.get("roomCreateType")) && number == null) {
			number = String.valueOf(nextNumber++);
			room = null;
		} else if ("2".equals(p.get("roomCreateType")) && !Backend.empty(number)) {
			room = rooms.get(number);
			if (room == null) {
				throw new Backend.Refused("房间不存在");
			}
			if (room.seats.size() >= 2) {
				throw new Backend.Refused("房间已满");
			}
		} else {
			int id = Integer.parseInt(p.get("roomId"));
			if (id < 1 || id > DATA.getJSONArray("rock").size()) {
				throw new Backend.Refused("没有该房间");
			}
			if (number == null) {
				number = String.valueOf(nextNumber++);
			} else if (rooms.containsKey(number)) {
				throw new Backend.Refused("该房间号已被使用");
			}
			room = new Room();
			room.id = String.valueOf(id);
			room.number = number;
			room.level = DATA.getJSONArray("rock").getIntValue(id - 1);
			room.botGold = DATA.getJSONObject("opponent").getIntValue("gold");
			rooms.put(number, room);
		}
		if (room != null && seat(room, a) == null) {
			Seat s = new Seat();
			s.a = a;
			room.seats.add(s);
			if (room.seats.size() == 2) {
				room.bot = null; // one who is left alone later sees the opponent gone
			}
		}
		JSONObject r = new JSONObject();
		r.put("roomCreateType", p.get("roomCreateType"));
		r.put("roomId", room == null ? p.get("roomId") : room.id);
		r.put("roomNumber", number);
		return r;
	}

	static Seat seat(Room room, Backend.Account a) {
		for (Seat s : room == null ? new ArrayList<Seat>() : room.seats) {
			if (s.a == a) {
				return s;
			}
		}
		return null;
	}

	/** userChoose: "-1" starts a new round for the player, "1".."4" is the player's hand, "0" none yet. */
	static Object roomState(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = player(p);
		Room room = rooms.get(p.get("roomNumber"));
		Seat me = seat(room, a);
		if (me == null) {
			throw new Backend.Refused("您已不在该房间");
		}
		List<Seat> all = room.players();
		String choice = p.get("userChoose");
		if ("-1".equals(choice)) {
			for (Seat s : all) {
				if (s == me || s == room.bot) {
					s.hand = "0";
					s.isWin = "";
				}
			}
		} else if (choice != null && choice.matches("[1-4]") && me.isWin.isEmpty()) {
			me.hand = choice;
		}
		boolean ready = all.size() == 2;
		for (Seat s : all) {
			ready &= s.isWin.isEmpty() && (s == room.bot || !"0".equals(s.hand));
		}
		if (ready) {
			play(room, all);
		}
		JSONArray users = new JSONArray();
		all.remove(me);
		all.add(0, me);
		for (Seat s : all) {
			String name = s.a == null ? DATA.getJSONObject("opponent").getString("name") : s.a.name;
			int gold = s.a == null ? room.botGold : s.a.gold;
			boolean shown = s == me || !me.isWin.isEmpty() && !s.isWin.isEmpty();
			JSONObject u = new JSONObject();
			u.put("isSelf", s == me ? "1" : "0");
			u.put("userName", s.a == null ? name : nick(name));
			u.put("userGold", String.valueOf(gold));
			u.put("userLevel", Backend.level(gold).getString("levelName"));
			u.put("icon", "http://download.example:8083/upload/icon/" + (s.a == null ? "0" : s.a.id) + ".png");
			u.put("userChoose", shown ? s.hand : "0");
			u.put("isWin", shown ? s.isWin : "");
			u.put("isUseEggToday", today().equals(eggDay.get(name)) ? 1 : 0);
			u.put("eggNumber", DATA.getIntValue("eggs") - eggsUsed.getOrDefault(name, 0));
			users.add(u);
		}
		JSONObject r = new JSONObject();
		r.put("userInfo", users);
		return r;
	}

	/** Decides the round and moves the room's level from the loser to the winner. */
	static void play(Room room, List<Seat> all) {
		if (all.contains(room.bot)) {
			room.bot.hand = String.valueOf(room.round++ % 3 + 1);
		}
		Seat x = all.get(0), y = all.get(1);
		int outcome = x.hand.equals(y.hand) ? 3 : x.hand.equals("4") || (x.hand + y.hand).matches("21|13|32") ? 1 : 2;
		x.isWin = String.valueOf(outcome);
		y.isWin = String.valueOf(outcome == 3 ? 3 : 3 - outcome);
		for (Seat s : all) {
			int earn = "1".equals(s.isWin) ? room.level : "2".equals(s.isWin) ? -room.level : 0;
			if (s.a == null) {
				room.botGold += earn;
				continue;
			}
			if ("4".equals(s.hand)) {
				eggsUsed.merge(s.a.name, Integer.parseInt(room.id), Integer::sum);
				eggDay.put(s.a.name, today());
			}
			Backend.credit(s.a, earn, "剪刀石头布 " + room.level + "金币场");
			record(s.a.name, String.valueOf(room.level), earn);
		}
	}

	static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	static Object exitRoom(Map<String, String> p) throws Backend.Refused {
		Room room = rooms.get(p.get("roomNumber"));
		Seat me = seat(room, player(p));
		if (me != null) {
			room.seats.remove(me);
			if (room.seats.isEmpty()) {
				rooms.remove(room.number);
			}
		}
		return null;
	}

	// ---- number guessing ----

	static long term(long millis) {
		return millis / (DATA.getIntValue("termMinutes") * 60000L);
	}

	static String termId(long term) {
		return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(term * DATA.getIntValue("termMinutes") * 60000L));
	}

	static String draw(String roomId, long term) {
		return String.format("%03d", Math.floorMod((roomId + "/" + term).hashCode(), 1000));
	}

	static int pool(String roomId, long term) {
		int pool = 0;
		for (Bet b : bets) {
			pool += b.room.getString("roomId").equals(roomId) && b.term == term ? b.room.getIntValue("moneyLevel") : 0;
		}
		return pool;
	}

	static JSONObject guessRoom(String roomId) throws Backend.Refused {
		for (Object o : DATA.getJSONArray("guess")) {
			if (((JSONObject) o).getString("roomId").equals(roomId)) {
				return (JSONObject) o;
			}
		}
		throw new Backend.Refused("没有该房间");
	}

	/** A drawn bet's winnings: its term's pool shared by the bets that hit the draw. */
	static int earn(Bet b) {
		String roomId = b.room.getString("roomId"), drawn = draw(roomId, b.term);
		int hits = 0;
		for (Bet o : bets) {
			hits += o.room == b.room && o.term == b.term && o.number.equals(drawn) ? 1 : 0;
		}
		return b.number.equals(drawn) ? pool(roomId, b.term) / hits : 0;
	}

	/** Pays the bets of the terms drawn since. */
	static void settle() {
		for (Bet b : bets) {
			if (!b.settled && b.term < term(System.currentTimeMillis())) {
				b.settled = true;
				int earn = earn(b);
				if (earn > 0) {
					Backend.credit(b.a, earn, "数字竞猜 第" + termId(b.term) + "期");
					winners.add(0, new String[] { b.a.name, "2", String.valueOf(earn) });
				}
			}
		}
	}

	static Object guessIndex(Map<String, String> p) throws Backend.Refused {
		JSONObject room = guessRoom(p.get("roomId"));
		long term = term(System.currentTimeMillis());
		settle();
		JSONObject r = new JSONObject();
		r.put("termId", termId(term));
		r.put("lotteryTime", "开奖时间 " + new SimpleDateFormat("HH:mm").format(new Date((term + 1) * DATA.getIntValue("termMinutes") * 60000L)));
		r.put("add_up_money", String.valueOf(pool(room.getString("roomId"), term)));
		return r;
	}

	/** Stores the bet on the current term and takes the room's stake. roomNumber is the term. */
	static Object bet(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = player(p);
		JSONObject room = guessRoom(p.get("roomId"));
		long term = term(System.currentTimeMillis());
		if (!termId(term).equals(p.get("roomNumber"))) {
			throw new Backend.Refused("本期投注已截止");
		}
		if (p.get("bet_number") == null || !p.get("bet_number").matches("\\d{3}")) {
			throw new Backend.Refused("请选择三个数字");
		}
		if (a.gold < room.getIntValue("moneyLevel")) {
			throw new Backend.Refused("金币不足");
		}
		Backend.credit(a, -room.getIntValue("moneyLevel"), "数字竞猜投注");
		Bet b = new Bet();
		b.a = a;
		b.room = room;
		b.number = p.get("bet_number");
		b.term = term;
		bets.add(b);
		return null;
	}

	/** The draws of the last pastTerms terms of every room, newest first. */
	static Object draws(Map<String, String> p) {
		settle();
		List<JSONObject> all = new ArrayList<>();
		long now = term(System.currentTimeMillis());
		for (long t = now - 1; t >= now - DATA.getIntValue("pastTerms"); t--) {
			for (Object o : DATA.getJSONArray("guess")) {
				String roomId = ((JSONObject) o).getString("roomId");
				JSONObject d = new JSONObject();
				d.put("termId", termId(t));
				d.put("moneyLevel", ((JSONObject) o).getString("moneyLevel"));
				d.put("lotteryNumber", draw(roomId, t));
				d.put("before_bonus_pools", String.valueOf(pool(roomId, t)));
				all.add(d);
			}
		}
		return page(all, p);
	}

	/** The player's bets, newest first; an undrawn one shows no number and no winnings yet. */
	static Object myBets(Map<String, String> p) throws Backend.Refused {
		Backend.Account a = player(p);
		settle();
		List<JSONObject> all = new ArrayList<>();
		for (Bet b : bets) {
			if (b.a == a) {
				JSONObject r = new JSONObject();
				r.put("termId", termId(b.term));
				r.put("moneyLevel", b.room.getString("moneyLevel"));
				r.put("betNumber", b.number);
				r.put("lotteryNumber", b.settled ? draw(b.room.getString("roomId"), b.term) : "未开奖");
				r.put("before_bonus_pools", String.valueOf(pool(b.room.getString("roomId"), b.term)));
				r.put("earnMoney", b.settled ? String.valueOf(earn(b)) : "0");
				all.add(0, r);
			}
		}
		return page(all, p);
	}

	/** The game web tab's page: who is playing, and buttons that call the app's bridge "AndroidDevice". */
	static Object webPage(Map<String, String> p) {
		Backend.Account a = Backend.byName.get(p.get("userName"));
		boolean in = a != null && a.token.equals(p.get("userToken"));
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>游戏</title></head><body>"
				+ (in ? "<p>" + nick(a.name) + "，金币：" + a.gold + "</p>" : "<p>请先登录</p>")
				+ "<button onclick=\"AndroidDevice.openShare(AndroidDevice.getShareMsg(), 1)\">分享</button>"
				+ "<button onclick=\"AndroidDevice.showAlertDialog('网络', AndroidDevice.isNetworkAvailable() ? '网络可用' : '网络不可用')\">网络</button>"
				+ "<button onclick=\"AndroidDevice.refreshWeb()\">刷新</button></body></html>";
	}
}
