// Stand-in backend: the in-memory state of the server (users, tokens, groups, messages, friends,
// orders, comments, logs) and the seed that a back office would have filled in (stubs/backend/seed.json).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Store {

	static final class User {
		String oid, no, tel = "", nm = "", img = "", bkImg = "", sx = "", ut = "G", intr = "", pwd, ext, hide = "";
		/** isSilent: notifications muted; infoOpenStatus: who sees the profile (Y everybody, F friends, N no one). */
		String silent = "N", open = "Y";
		boolean anony;
		List<String> imgs = new ArrayList<>();
		double coin, stored;
		/** msgLts: when the user last fetched the newest messages of his groups (gNmsg). */
		long pwdOk, readLts, msgLts;
	}

	static final class Group {
		String gno, nm = "", ico = "", tp, oid, bg = "", notice = "", area = "", aus = "Y", creatorOnly = "N", isDefault = "N",
				isPublic = "N", isOffical = "N", isProduct = "N", isService = "N", otp, prodId, ordId, bc;
		double ePrice;
		long lt;
		List<String> igs = new ArrayList<>(), tags = new ArrayList<>();
		Set<String> mem = new LinkedHashSet<>(), admins = new LinkedHashSet<>(), bans = new LinkedHashSet<>(),
				paid = new LinkedHashSet<>(), stOpen = new LinkedHashSet<>(), noSMsg = new LinkedHashSet<>();
		Map<String, String> nk = new HashMap<>(), push = new HashMap<>();
		/** Set by the back office for a posting group (发帖社群); null for others. */
		Map<String, String> tfInfo;
		/** Set by the back office: the owner is a fee expert (专家), whose room shows the fee rules page and is paid through the payment channels. */
		String isExpr = "N";
	}

	static final class Msg {
		String gmid, mid, gno, oid, tp, ch, msg, st = "Y", sid;
		long lts, ults;
		boolean best;
		Set<String> likes = new LinkedHashSet<>();
	}

	static final class Order {
		String oc, tp, oid, desc, gno, ref, via, addr;
		double amount;
		int cnt;
		boolean paid;
		Map<String, String> data = new HashMap<>();
	}

	static String base;
	static JsonObject seed;
	static User official;
	static long seq, clock;
	static final Map<String, User> users = new LinkedHashMap<>();
	/** access token -> open id, token type per access token, refresh token -> open id. */
	static final Map<String, String> tokens = new HashMap<>(), tokenType = new HashMap<>(), refresh = new HashMap<>();
	/** STS security token -> expiry (epoch seconds). */
	static final Map<String, Long> stsTokens = new HashMap<>();
	static final Map<String, String> sms = new HashMap<>();
	static final Map<String, Group> groups = new LinkedHashMap<>();
	static final Map<String, Msg> msgs = new LinkedHashMap<>();
	/** oid -> other oid -> friendship {st, lts, note, gno}. */
	static final Map<String, Map<String, Map<String, Object>>> friends = new HashMap<>();
	static final Map<String, Map<String, Object>> friendReqs = new LinkedHashMap<>();
	static final Map<String, Order> orders = new LinkedHashMap<>();
	static final Map<String, Map<String, Object>> comments = new LinkedHashMap<>();
	static final Map<String, JsonObject> goods = new LinkedHashMap<>();
	static final Map<String, Map<String, Object>> redPackets = new HashMap<>(), flashSales = new HashMap<>(), games = new HashMap<>(),
			votes = new HashMap<>(), cuts = new HashMap<>();
	/** oid -> the user's delivery addresses {addrId, nm, mobile, areaName1, areaName2, addr, isDefault}. */
	static final Map<String, List<Map<String, Object>>> addrs = new HashMap<>();
	static final List<Map<String, Object>> logs = new ArrayList<>();
	/** Bullet comments (danmaku) of the groups, oldest first. */
	static final List<Map<String, Object>> tanmus = new ArrayList<>();

	static void reset(String baseUrl) throws IOException {
		base = baseUrl;
		seq = 1000;
		for (Map<?, ?> m : new Map<?, ?>[]{users, tokens, tokenType, refresh, stsTokens, sms, groups, msgs, friends, friendReqs,
				orders, comments, goods, redPackets, flashSales, games, votes, cuts, addrs}) {
			m.clear();
		}
		logs.clear();
		tanmus.clear();
		seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")), StandardCharsets.UTF_8)
				.replace("{base}", base)).getAsJsonObject();
		JsonObject o = seed.getAsJsonObject("official");
		official = newUser(false);
		official.nm = o.get("nm").getAsString();
		official.img = o.get("img").getAsString();
		for (JsonElement e : seed.getAsJsonArray("goods")) {
			JsonObject g = e.getAsJsonObject().deepCopy();
			g.addProperty("oid", official.oid);
			g.addProperty("sellerNm", official.nm);
			g.addProperty("sid", g.get("prodId").getAsString());
			g.addProperty("kinds", g.get("skus").toString());
			goods.put(g.get("prodId").getAsString(), g);
		}
		for (JsonElement e : seed.getAsJsonArray("groups")) {
			JsonObject g = e.getAsJsonObject();
			Group gp = newGroup(g.has("gno") ? g.get("gno").getAsString() : null, g.get("tp").getAsString(), official, g.get("nm").getAsString());
			gp.ico = g.get("ico").getAsString();
			gp.bc = g.has("bc") ? g.get("bc").getAsString() : null;
			gp.isDefault = g.has("isDefault") ? g.get("isDefault").getAsString() : "Y";
			gp.isOffical = "Y";
			gp.isPublic = "Y";
			gp.isProduct = g.has("isProduct") ? g.get("isProduct").getAsString() : "N";
			gp.isService = g.has("isService") ? g.get("isService").getAsString() : "N";
			gp.isExpr = g.has("isExpr") ? g.get("isExpr").getAsString() : "N";
			gp.ePrice = g.has("ePrice") ? g.get("ePrice").getAsDouble() : 0;
			for (JsonElement p : g.getAsJsonArray("prods")) {
				goods.get(p.getAsString()).addProperty("gno", gp.gno);
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	static String id() {
		return String.valueOf(++seq);
	}

	/** The current time in ms, strictly increasing so that every change gets its own cursor value. */
	static long now() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	static Map<String, Object> err(String code, String desc) {
		return m("error", code, "error_description", desc);
	}

	static String md5Hex(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b)) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(String s) {
		return md5Hex(s.getBytes(StandardCharsets.UTF_8));
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static JsonArray seedList(String k) {
		return seed.getAsJsonArray(k);
	}

	/** The full URL of an uploaded object from the key the app sent (already-full URLs pass through). */
	static String url(String key) {
		if (key == null || key.isEmpty() || key.startsWith("http://") || key.startsWith("https://")) {
			return key == null ? "" : key;
		}
		int q = key.indexOf('?');
		String bucket = BackendServer.bucketOf(q < 0 ? key : key.substring(0, q));
		return base + "/" + (bucket == null ? seed.get("bucket").getAsString() : bucket) + "/" + key;
	}

	// ------------------------------------------------------------------ users and tokens

	static User newUser(boolean anony) {
		User u = new User();
		u.oid = "u" + id();
		u.no = String.valueOf(1000000 + seq);
		u.anony = anony;
		users.put(u.oid, u);
		return u;
	}

	static User user(String oid) {
		return oid == null ? null : users.get(oid);
	}

	static User byToken(String t) {
		return user(tokens.get(t));
	}

	static Map<String, Object> issue(User u, String type) {
		String at = md5(u.oid + System.nanoTime() + "a"), rt = md5(u.oid + System.nanoTime() + "r");
		tokens.put(at, u.oid);
		tokenType.put(at, type);
		refresh.put(rt, at);
		return m("access_token", at, "refresh_token", rt, "token_type", type, "expires_in", 2592000, "scope", "read",
				"open_id", u.oid, "push_id", u.oid);
	}

	// ------------------------------------------------------------------ groups

	static Group newGroup(String tp, User owner, String nm) {
		return newGroup(null, tp, owner, nm);
	}

	static Group newGroup(String gno, String tp, User owner, String nm) {
		Group g = new Group();
		g.gno = gno != null ? gno : String.valueOf(100000 + Long.parseLong(id()));
		g.tp = tp;
		g.oid = owner.oid;
		g.nm = nm;
		g.lt = now();
		g.mem.add(owner.oid);
		groups.put(g.gno, g);
		return g;
	}

	static Group group(String gno) {
		return gno == null ? null : groups.get(gno);
	}

	/** The one-to-one chat (group type 10) of two users, made when first asked for. */
	static Group single(User a, User b) {
		for (Group g : groups.values()) {
			if ("10".equals(g.tp) && g.mem.contains(a.oid) && g.mem.contains(b.oid)) {
				return g;
			}
		}
		Group g = newGroup("10", a, "");
		g.mem.add(b.oid);
		return g;
	}

	static boolean isAdmin(Group g, User u) {
		return u.oid.equals(g.oid) || g.admins.contains(u.oid);
	}

	static boolean canRead(Group g, User u) {
		return g.mem.contains(u.oid) || "25".equals(g.tp) || "22".equals(g.tp) || "Y".equals(g.isDefault);
	}

	static User other(Group g, User me) {
		for (String o : g.mem) {
			if (!o.equals(me.oid)) {
				return user(o);
			}
		}
		return me;
	}

	static Msg last(Group g) {
		Msg last = null;
		for (Msg m : msgs.values()) {
			if (m.gno.equals(g.gno) && "Y".equals(m.st)) {
				last = m;
			}
		}
		return last;
	}

	/** A group as the app's SyLR (and LRoom) sees it, for the viewer. */
	static Map<String, Object> sylr(Group g, User me) {
		User other = "10".equals(g.tp) ? other(g, me) : null;
		List<String> igs = new ArrayList<>();
		for (String k : g.igs) {
			igs.add(url(k));
		}
		Msg last = last(g);
		User owner = user(g.oid);
		return m("gno", g.gno, "nm", other != null ? other.nm : g.nm, "ico", url(other != null ? other.img : g.ico),
				"img", url(other != null ? other.img : g.ico), "tp", g.tp, "oid", g.oid, "targetOid", other == null ? "" : other.oid,
				"st", "Y", "lt", g.lt, "pushSt", g.push.getOrDefault(me.oid, "Y"), "pc", g.mem.size(), "pcStr", String.valueOf(g.mem.size()),
				"fansCnt", String.valueOf(g.mem.size()), "isProduct", g.prodId == null ? g.isProduct : "Y", "igsStr", String.join(",", igs), "igs", igs,
				"isDefault", g.isDefault, "isPublic", g.isPublic, "isOffical", g.isOffical, "isService", g.isService,
				"ep", g.ePrice <= 0 || g.paid.contains(me.oid) || isAdmin(g, me) ? "Y" : "N", "otp", g.otp, "serviceProId", g.prodId,
				"ordId", g.ordId, "bg", url(g.bg), "adminIdsStr", String.join(",", g.admins), "adminIds", new ArrayList<>(g.admins),
				"stOpenIds", new ArrayList<>(g.stOpen), "usrNm", owner == null ? "" : owner.nm, "tag", String.join(",", g.tags),
				"beMineLive", "25".equals(g.tp) && me.oid.equals(g.oid) ? 1 : 0, "isShow", "Y", "grpPayAmount", g.ePrice,
				"lastMsg", last == null ? null : gmsg(last, me), "tfInfo", g.tfInfo);
	}

	/** A group's settings as the app's GpInfo sees them (a superset of SyLR). */
	static Map<String, Object> gpinfo(Group g, User me) {
		Map<String, Object> m = sylr(g, me);
		List<Object> mem = new ArrayList<>(), admins = new ArrayList<>();
		for (String o : g.mem) {
			mem.add(contact(user(o), me, g));
		}
		for (String o : g.admins) {
			admins.add(contact(user(o), me, g));
		}
		m.putAll(m("mem", mem, "admins", admins, "menus", new ArrayList<>(), "tags", g.tags,
				"notice", m("notice", g.notice, "bg", url(g.bg), "hd", "", "tm", "", "un", ""),
				"nk", g.nk.getOrDefault(me.oid, me.nm), "pushStatus", g.push.getOrDefault(me.oid, "Y"), "addUserStatus", g.aus,
				"creatorOnly", g.creatorOnly, "isEditName", isAdmin(g, me) ? "Y" : "N", "minCoin", 0,
				// in thousandths, as GpPaymentAct sends the fee and reads it back
				"ePrice", g.ePrice * 1000, "payNotifyStr1", "", "payNotifyStr2", "", "tipsUrl", ""));
		return m;
	}

	/** A user as the app's Contact sees him; inside a group his group nickname is shown. */
	static Map<String, Object> contact(User u, User me, Group in) {
		Map<String, Object> f = friends.getOrDefault(me.oid, new HashMap<>()).get(u.oid);
		String nm = in != null && in.nk.containsKey(u.oid) ? in.nk.get(u.oid) : u.nm;
		return m("oid", u.oid, "nm", nm, "img", url(u.img), "no", u.no, "tel", u.tel, "st", f == null ? "N" : f.get("st"),
				"gno", f == null ? "" : f.get("gno"), "note", f == null ? "" : f.get("note"), "pushSt", "Y", "isPublic", "N",
				"dType", 0, "nCnt", 0);
	}

	// ------------------------------------------------------------------ messages

	/** Stores a message sent by u into g (null: content not yet in any chat, e.g. a vote) and returns it. */
	static Msg post(User u, Group g, String tp, Object payload) {
		Msg m = new Msg();
		m.gmid = id();
		m.mid = m.gmid;
		m.gno = g == null ? "" : g.gno;
		m.oid = u.oid;
		m.tp = tp;
		m.msg = payload instanceof String ? (String) payload : BackendServer.GSON.toJson(payload);
		m.lts = m.ults = now();
		m.ch = g == null ? "v" : !"25".equals(g.tp) ? "gp" : "80".equals(tp) || "110".equals(tp) || "190".equals(tp) ? "di" : "sq";
		msgs.put(m.gmid, m);
		if (g != null) {
			g.lt = m.lts;
		}
		return m;
	}

	static void touch(Msg m) {
		m.ults = now();
	}

	/** A message as the app's GMsg sees it, for the viewer. */
	static Map<String, Object> gmsg(Msg m, User me) {
		User s = user(m.oid);
		Group g = group(m.gno);
		String nm = g != null && g.nk.containsKey(m.oid) ? g.nk.get(m.oid) : s.nm;
		// rlts is the app's cursor of the comments it has fetched (285922 answers those after it): none yet
		long rlts = 0;
		return m("gmid", m.gmid, "mid", m.mid, "gno", m.gno, "oid", m.oid, "nm", nm, "img", url(s.img),
				"tp", m.tp, "msg", "180".equals(m.tp) ? Shop.voteMsg(m) : m.msg, "lts", m.lts, "ults", m.ults, "glts", m.lts, "rlts", rlts, "st", m.st, "isShow", "Y",
				"fvr", (long) m.likes.size(), "bf", me != null && m.likes.contains(me.oid) ? "Y" : "N", "isBs", m.best ? "Y" : "N",
				"isAdmin", g != null && s != null && isAdmin(g, s) ? "Y" : "N", "rank", 0, "sid", m.sid);
	}

	static List<Object> gmsgs(List<Msg> list, User me) {
		List<Object> out = new ArrayList<>();
		for (Msg m : list) {
			out.add(gmsg(m, me));
		}
		return out;
	}
}
