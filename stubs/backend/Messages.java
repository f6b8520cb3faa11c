// Stand-in backend: messages of every type (stored, then returned by gno, cursor, direction and limit),
// forwarding and sharing into chats, featured messages, likes, comments, posts by topic, the
// interaction log, the chat panels and emoticons from the seed, and the app's logs.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.on;
import static backend.Groups.log;
import static backend.Store.*;

final class Messages {

	static void register() {
		on("/god/groupMsg/263213", r -> fetch(r, null));
		on("/god/groupMsg/ggmsq", r -> fetch(r, "sq"));
		on("/god/groupMsg/ggmd", r -> fetch(r, "di"));
		on("/god/groupMsg/gNmsg", r -> {
			// Only the groups with a message newer than the user's previous fetch.
			long since = r.u.msgLts;
			r.u.msgLts = now();
			List<Object> out = new ArrayList<>();
			for (Group g : groups.values()) {
				Msg last = last(g);
				if ((g.mem.contains(r.u.oid) || r.u.anony && "Y".equals(g.isDefault)) && last != null && last.lts > since) {
					out.add(gmsg(last, r.u));
				}
			}
			return m("msgs", out);
		});
		on("/god/groupMsg/896928", r -> {
			Group g = group(r.s("gno"));
			if (g == null || !canRead(g, r.u)) {
				return err("-1", "群不存在");
			}
			List<Msg> best = new ArrayList<>();
			long cur = r.l("ults", Long.MAX_VALUE);
			for (Msg m : msgs.values()) {
				if (m.gno.equals(g.gno) && m.best && "Y".equals(m.st) && ("N".equals(r.s("f")) ? m.ults > cur : m.lts < cur)) {
					best.add(m);
				}
			}
			return m("msgs", gmsgs(best, r.u));
		});
		on("/god/groupMsg/769699", r -> {
			Group g = group(r.s("gno"));
			if (g == null || !canRead(g, r.u)) {
				return err("-1", "群不存在");
			}
			Map<String, Map<String, Object>> days = new LinkedHashMap<>();
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
			for (Msg m : msgs.values()) {
				if (m.gno.equals(g.gno) && m.best && "Y".equals(m.st)) {
					Map<String, Object> d = days.computeIfAbsent(f.format(new Date(m.lts)), k -> m("date", k, "lts", m.lts, "datCnt", 0));
					d.put("datCnt", (Integer) d.get("datCnt") + 1);
				}
			}
			return m("datas", new ArrayList<>(days.values()), "prodCata", new ArrayList<>(), "prodMapCata", new ArrayList<>(), "ads", new ArrayList<>());
		});
		on("/god/groupMsg/225887", r -> {
			Msg m = msgs.get(r.s("gmid", ""));
			if (m == null || group(m.gno) == null || !isAdmin(group(m.gno), r.u)) {
				return err("-1", "没有权限");
			}
			m.best = "Y".equals(r.s("st"));
			touch(m);
			return m();
		});

		// sending
		on("/god/groupMsg/133865", r -> {
			String text = r.s("text", "");
			if (text.trim().isEmpty()) {
				return err("-1", "内容不能为空");
			}
			String aoid = r.s("aoid", "").isEmpty() ? null : r.s("aoid");
			return send(r, "80", m("text", text, "aoid", aoid, "atOid", aoid, "gno", r.s("gno")));
		});
		on("/god/groupMsg/977177", r -> needs(r, "img") ? send(r, "110", m("img", url(r.s("img")), "isEmoji", "N")) : err("-1", "no img"));
		on("/god/groupMsg/933913", r -> needs(r, "audio")
				? send(r, "190", m("audio", url(r.s("audio")), "sec", (int) r.l("sec", 0))) : err("-1", "no audio"));
		on("/god/groupMsg/691126", r -> {
			if (!needs(r, "video")) {
				return err("-1", "no video");
			}
			String v = r.s("video");
			Map<String, List<String>> q = new LinkedHashMap<>();
			BackendServer.parse(v.contains("?") ? v.substring(v.indexOf('?') + 1) : "", q);
			return send(r, "230", m("video", url(v.contains("?") ? v.substring(0, v.indexOf('?')) : v), "pic", url(r.s("pic")),
					"tm", q.containsKey("tm") ? q.get("tm").get(0) : "", "size", q.containsKey("size") ? q.get("size").get(0) : "",
					"city", r.s("ct", ""), "lat", r.d("lat", 0), "lng", r.d("lng", 0), "state", r.s("sta", "")));
		});
		on("/god/groupMsg/756656", Messages::tripShare);
		on("/god/groupMsg/506369", Messages::tripShare);
		on("/god/groupMsg/855591", r -> needs(r, "img") ? send(r, "30", m("img", url(r.s("img")), "des", r.s("des", ""), "str", r.s("str", ""),
				"gno", r.s("gno"), "nm", r.s("nm", ""), "lat", r.s("lat", ""), "lng", r.s("lng", ""))) : err("-1", "no img"));
		on("/god/groupMsg/195162", r -> {
			String link = r.s("url", "");
			if (!link.startsWith("http://") && !link.startsWith("https://")) {
				return err("-2", "链接无效");
			}
			List<String> pics = new ArrayList<>();
			for (String k : r.list("pic", "##")) {
				pics.add(url(k));
			}
			return send(r, "90", m("title", r.s("title", link), "url", link, "pic", pics.isEmpty() ? "" : pics.get(0), "paths", pics,
					"pub", r.u.nm, "gno", r.s("gno"), "lm", "", "ls", "", "tgs", r.s("tgs", "")));
		});
		on("/god/groupMsg/getNewsUrl", r -> {
			String link = r.s("url", "");
			try {
				HttpURLConnection c = (HttpURLConnection) new URL(link).openConnection();
				c.setConnectTimeout(5000);
				c.setReadTimeout(5000);
				c.setRequestProperty("Content-Type", "text/html");
				String html;
				try (InputStream in = c.getInputStream()) {
					byte[] b = new byte[65536];
					int n = 0;
					for (int k; n < b.length && (k = in.read(b, n, b.length - n)) > 0; ) {
						n += k;
					}
					html = new String(b, 0, n, StandardCharsets.UTF_8);
				}
				Matcher t = Pattern.compile("(?is)<title[^>]*>(.*?)</title>").matcher(html);
				Matcher i = Pattern.compile("(?is)<meta[^>]+property=\"og:image\"[^>]+content=\"([^\"]+)\"").matcher(html);
				String pic = i.find() ? i.group(1) : "";
				return m("title", t.find() ? t.group(1).trim() : link, "pic", pic, "picKey", pic);
			} catch (Exception e) {
				return err("-1", "链接无效");
			}
		});
		on("/god/groupMsg/779563", r -> {
			Msg m = msgs.get(r.s("gmid", ""));
			Group g = m == null ? null : group(m.gno);
			if (m == null || !(m.oid.equals(r.u.oid) || g != null && isAdmin(g, r.u))) {
				return err("-1", "下架失败");
			}
			m.st = "N";
			touch(m);
			return m();
		});

		// forwarding and sharing into a chat
		on("/god/groupMsg/526091", r -> {
			Msg src = byMid(r.s("mid", ""));
			if (src == null || !"Y".equals(src.st)) {
				return err("-1", "消息不存在");
			}
			if ("11".equals(src.tp) && "N".equals(goods(src.sid) == null ? "Y" : goods(src.sid).get("isShare").getAsString())) {
				return err("-2", "该商品不能分享");
			}
			Object out = send(r, src.tp, src.msg);
			Msg copy = msgs.get((String) ((Map<?, ?>) out).get("gmid"));
			if (copy != null) {
				copy.mid = src.mid;
				copy.sid = src.sid;
				if ("25".equals(group(copy.gno).tp)) {
					copy.ch = "sq";
				}
				return gmsg(copy, r.u);
			}
			return out;
		});
		on("/god/groupMsg/276522", r -> shareGoods(r, r.s("sid", "")));
		on("/god/groupMsg/v2/snc", r -> {
			String tid = r.s("tid", "");
			if (goods(tid) != null) {
				return shareGoods(r, tid);
			}
			for (JsonElement e : seedList("ads")) {
				JsonObject ad = e.getAsJsonObject();
				if (tid.equals(ad.get("url").getAsString())) {
					return send(r, "100", m("title", ad.get("title").getAsString(), "pic", ad.get("img").getAsString(), "url", tid, "cp", "", "pub", ""));
				}
			}
			return err("-1", "内容不存在");
		});
		on("/god/groupMsg/555993", r -> {
			User who = user(r.s("oid"));
			if (who == null) {
				return err("-1", "用户不存在");
			}
			return send(r, "40", m("oid", who.oid, "nm", who.nm, "img", url(who.img), "ico", url(who.img), "no", who.no, "tel", "",
					"gno", "", "isPublic", "N"));
		});
		on("/god/groupMsg/723327", r -> {
			Group f = group(r.s("fGno"));
			if (f == null) {
				return err("-1", "群不存在");
			}
			r.p.put("gno", Collections.singletonList(r.s("tGno")));
			return send(r, "70", m("oid", f.oid, "nm", f.nm, "img", url(f.ico), "ico", url(f.ico), "no", "", "tel", "", "gno", f.gno, "isPublic", "N"));
		});
		on("/god/groupMsg/796931", r -> {
			Group f = group(r.s("fGno"));
			if (f == null) {
				return err("-1", "直播间不存在");
			}
			r.p.put("gno", Collections.singletonList(r.s("tGno")));
			return send(r, "75", sylr(f, r.u));
		});

		// chat configuration from the seed
		on("/god/groupMsgTemp/537872", r -> seed.getAsJsonObject("buttons").getAsJsonObject("gp"));
		on("/god/groupMsgTemp/930257", r -> seed.getAsJsonObject("buttons").getAsJsonObject("biz"));
		on("/god/groupMsgTemp/726957", r -> {
			List<JsonElement> out = new ArrayList<>();
			for (JsonElement e : seed.getAsJsonObject("buttons").getAsJsonArray("pub")) {
				if (r.s("gzid", "").isEmpty() || r.s("gzid").equals(e.getAsJsonObject().get("gcid").getAsString())) {
					out.add(e);
				}
			}
			return m("gcd", out);
		});
		on("/god/groupMsg/163928", r -> m("catalog", seedList("expressions")));
		on("/god/groupMsg/587719", r -> m("ls", r.u.anony ? "N" : "Y"));
		on("/god/groupMsg/633736", r -> {
			Map<String, Object> seen = new LinkedHashMap<>();
			for (Msg m : msgs.values()) {
				if (m.oid.equals(r.u.oid) && "10".equals(m.tp)) {
					JsonObject t = JsonParser.parseString(m.msg).getAsJsonObject();
					if (!t.get("des").getAsString().isEmpty() || t.get("lat").getAsDouble() != 0) {
						seen.put(t.get("des").getAsString() + t.get("lat") + t.get("lng"), m("des", t.get("des").getAsString(),
								"ct", t.get("ct").getAsString(), "sta", t.get("sta").getAsString(), "dist", t.get("dist").getAsString(),
								"lat", t.get("lat").getAsDouble(), "lng", t.get("lng").getAsDouble()));
					}
				}
			}
			return m("datas", new ArrayList<>(seen.values()));
		});
		on("/god/groupMsg/152112", r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement e : seedList("tags")) {
				JsonObject t = e.getAsJsonObject();
				out.add(m("tagId", t.get("tagId").getAsString(), "tagNm", t.get("tagNm").getAsString(), "chooce", "N"));
			}
			return m("tags", out);
		});

		// likes, comments, posts
		on("/god/fvr/172229", r -> {
			Msg src = byMid(r.s("mid", ""));
			if (src == null) {
				return err("-1", "内容不存在");
			}
			if (src.likes.add(r.u.oid)) {
				for (Msg m : msgs.values()) {
					if (m.mid.equals(src.mid)) {
						m.likes.add(r.u.oid);
						touch(m);
					}
				}
				act(r.u, "like", src, "赞了你的内容");
			}
			return m();
		});
		on("/god/groupMsg/568516", r -> {
			Msg src = byMid(r.s("mid", ""));
			String txt = r.s("txt", "").trim();
			if (src == null || txt.isEmpty()) {
				return err("-1", "评论失败");
			}
			Map<String, Object> rel = r.s("cid") == null ? null : comments.get(r.s("cid"));
			Map<String, Object> c = m("cid", id(), "mid", src.mid, "gmid", src.gmid, "oid", r.u.oid, "nm", r.u.nm, "img", url(r.u.img),
					"txt", txt, "mn", r.u.nm, "oidRel", rel == null ? null : rel.get("oid"), "mnRel", rel == null ? null : rel.get("mn"),
					"lts", now(), "st", "Y");
			comments.put((String) c.get("cid"), c);
			act(r.u, "comment", src, txt);
			return c;
		});
		on("/god/groupMsg/597392", r -> {
			Map<String, Object> c = comments.get(r.s("cid", ""));
			Msg src = c == null ? null : byMid((String) c.get("mid"));
			if (c == null || !(r.u.oid.equals(c.get("oid")) || src != null && src.oid.equals(r.u.oid))) {
				return err("-1", "没有权限");
			}
			comments.remove(c.get("cid"));
			return m();
		});
		on("/god/groupMsg/285922", r -> {
			List<Object> out = new ArrayList<>();
			for (String q : r.list("q", "##")) {
				String[] mr = q.split(",");
				long since = mr.length > 1 ? parseLong(mr[1]) : 0;
				for (Map<String, Object> c : comments.values()) {
					if (mr[0].equals(c.get("mid")) && (Long) c.get("lts") > since) {
						out.add(c);
					}
				}
			}
			return m("coms", out);
		});
		on("/god/groupMsg/635967", r -> {
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> c : comments.values()) {
				if (r.s("mid", "").equals(c.get("mid"))) {
					out.add(c);
				}
			}
			return m("coms", out, "mid", r.s("mid"));
		});
		on("/god/groupMsg/272702", r -> {
			Msg src = byMid(r.s("mid", ""));
			return src == null ? err("-1", "内容不存在") : gmsg(src, r.u);
		});
		on("/god/groupMsg/651052", r -> {
			String topic = r.s("topic", ""), kw = r.s("keywords", "");
			List<Msg> hits = new ArrayList<>();
			for (Msg m : msgs.values()) {
				Group g = group(m.gno);
				if ("Y".equals(m.st) && g != null && canRead(g, r.u) && m.msg.contains(topic) && m.msg.contains(kw)
						&& ("10".equals(m.tp) || "90".equals(m.tp) || "230".equals(m.tp) || "80".equals(m.tp))) {
					hits.add(m);
				}
			}
			Collections.reverse(hits);
			int pn = (int) Math.max(1, r.l("pn", 1)), size = 20;
			return m("msgs", gmsgs(hits.subList(Math.min(hits.size(), (pn - 1) * size), Math.min(hits.size(), pn * size)), r.u),
					"pt", Math.max(1, (hits.size() + size - 1) / size));
		});
		on("/god/groupMsg/533572", r -> {
			List<Object> out = new ArrayList<>();
			for (int i = logs.size() - 1; i >= 0; i--) {
				Map<String, Object> e = logs.get(i);
				if ("act".equals(e.get("kind")) && r.u.oid.equals(e.get("owner")) && !r.u.oid.equals(e.get("oid"))) {
					out.add(tsComment(e));
				}
			}
			r.u.readLts = now();
			return m("datas", out, "nextLts", "");
		});
		on("/god/groupMsgLive/getMyLogs", r -> {
			long before = r.l("lts", Long.MAX_VALUE);
			List<Object> out = new ArrayList<>();
			String next = "";
			for (int i = logs.size() - 1; i >= 0 && out.size() < 20; i--) {
				Map<String, Object> e = logs.get(i);
				if ("act".equals(e.get("kind")) && r.u.oid.equals(e.get("oid")) && (Long) e.get("lts") < before) {
					out.add(tsComment(e));
					next = String.valueOf(e.get("lts"));
				}
			}
			return m("datas", out, "nextLts", next);
		});
		on("/god/groupMsg/092631", r -> {
			int cnt = 0;
			String head = "";
			for (Map<String, Object> e : logs) {
				if ("act".equals(e.get("kind")) && r.u.oid.equals(e.get("owner")) && !r.u.oid.equals(e.get("oid"))
						&& (Long) e.get("lts") > r.u.readLts) {
					cnt++;
					head = url(user((String) e.get("oid")).img);
				}
			}
			return m("cnt", String.valueOf(cnt), "head", head);
		});
		on("/god/groupMsg/367995", r -> {
			List<Msg> out = new ArrayList<>();
			for (Msg m : msgs.values()) {
				Group g = group(m.gno);
				// the public rooms' posts of the kinds the feed shows: trip shares, places, room cards, files, goods, news
				if (java.util.Arrays.asList("10", "30", "75", "300", "11", "90").contains(m.tp) && "Y".equals(m.st) && g != null
						&& ("25".equals(g.tp) || "Y".equals(g.isDefault))) {
					out.add(m);
				}
			}
			return m("msgs", gmsgs(out.subList(Math.max(0, out.size() - 50), out.size()), null));
		});

		// logs
		on("/bd/data/v1/send", r -> {
			JsonObject db = JsonParser.parseString(r.s("db", "{}")).getAsJsonObject();
			if (db.has("txt")) {
				for (JsonElement e : db.getAsJsonArray("txt")) {
					Map<String, Object> entry = m("kind", "action", "lts", now(), "data", e);
					logs.add(entry);
				}
			}
			return m();
		});
		on("/god/groupMsg/735371", r -> {
			Msg src = byMid(r.s("mid", ""));
			if (src != null && r.s("tp", "").startsWith("share")) {
				act(r.u, r.s("tp"), src, "分享了你的内容");
			}
			return log(r, "share", "mid", "tp", "tid");
		});
		on("/god/groupMsg/395082", r -> log(r, "background"));

		// bullet comments over a group
		on("/god/tanmu/720763", r -> {
			Group g = group(r.s("gno"));
			if (g == null || !canRead(g, r.u)) {
				return err("-1", "群不存在");
			}
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> t : tanmus) {
				if (g.gno.equals(t.get("gno"))) {
					out.add(t);
				}
			}
			return m("tanmus", out);
		});
		on("/god/tanmu/626769", r -> {
			Group g = group(r.s("gno"));
			String con = r.s("con", "").trim();
			if (g == null || !g.mem.contains(r.u.oid) || con.isEmpty()) {
				return err("-1", "发送失败");
			}
			Map<String, Object> t = m("oid", r.u.oid, "nm", g.nk.getOrDefault(r.u.oid, r.u.nm), "gno", g.gno, "content", con, "msgId", id());
			tanmus.add(t);
			return m("tanmus", Collections.singletonList(t));
		});
	}

	static long parseLong(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	static boolean needs(BackendServer.Req r, String k) {
		return !r.s(k, "").isEmpty();
	}

	static Msg byMid(String mid) {
		for (Msg m : msgs.values()) {
			if (m.mid.equals(mid)) {
				return m;
			}
		}
		return null;
	}

	static JsonObject goods(String id) {
		return id == null ? null : Store.goods.get(id);
	}

	/** Messages of the group named by "gno": "f"=N newer than the "ults" cursor, O older; "limit" of them. */
	static Map<String, Object> fetch(BackendServer.Req r, String ch) {
		Group g = group(r.s("gno"));
		if (g == null) {
			g = Shop.prodGroup(r.s("gno"), r.u);
		}
		// An item's consultation chat (its buyers' messages) is open to every reader of the item.
		if (g == null || !canRead(g, r.u) && g.prodId == null) {
			return err("-1", "群不存在");
		}
		int limit = (int) r.l("limit", 60);
		boolean older = "O".equals(r.s("f"));
		long cur = r.l("ults", older ? Long.MAX_VALUE : -1);
		List<Msg> sel = new ArrayList<>();
		for (Msg m : msgs.values()) {
			if (m.gno.equals(g.gno) && (ch == null || ch.equals(m.ch)) && (older ? m.lts < cur : m.ults > cur)) {
				sel.add(m);
			}
		}
		sel.sort(Comparator.comparingLong(m -> older ? -m.lts : m.ults));
		if (older || cur >= 0) {
			sel = sel.subList(0, Math.min(limit, sel.size()));
		} else {
			sel = sel.subList(Math.max(0, sel.size() - limit), sel.size());
		}
		return m("msgs", gmsgs(sel, r.u), "pt", 1);
	}

	/** Posts a message of type tp into the chat named by "gno" if the caller may speak there. */
	static Map<String, Object> send(BackendServer.Req r, String tp, Object payload) {
		Group g = group(r.s("gno"));
		if (g == null) {
			g = Shop.prodGroup(r.s("gno"), r.u);
		}
		if (g == null) {
			return err("-1", "群不存在");
		}
		if (!g.mem.contains(r.u.oid)) {
			return err("-1", "不是群成员");
		}
		if (g.bans.contains(r.u.oid) || "Y".equals(g.creatorOnly) && !isAdmin(g, r.u)) {
			return err("-2", "你已被禁言");
		}
		return gmsg(post(r.u, g, tp, payload), r.u);
	}

	private static Object tripShare(BackendServer.Req r) {
		List<String> imgs = new ArrayList<>();
		for (String k : r.list("igs", "##")) {
			imgs.add(url(k));
		}
		String v = r.s("video", "");
		if (imgs.isEmpty() && v.isEmpty() && r.s("con", "").trim().isEmpty()) {
			return err("-1", "内容不能为空");
		}
		Map<String, List<String>> q = new LinkedHashMap<>();
		try {
			BackendServer.parse(v.contains("?") ? v.substring(v.indexOf('?') + 1) : "", q);
		} catch (java.io.IOException e) {
			return err("-1", "video");
		}
		Map<String, Object> t = m("con", r.s("con", ""), "imgs", imgs, "video", v.isEmpty() ? "" : url(v.contains("?") ? v.substring(0, v.indexOf('?')) : v),
				"vc", r.s("vc", ""), "sec", (int) r.l("sec", 0), "lng", r.d("lng", 0), "lat", r.d("lat", 0), "str", r.s("str", ""),
				"des", r.s("des", ""), "dist", r.s("dist", ""), "ct", r.s("ct", ""), "sta", r.s("sta", ""), "tgs", r.s("tgs", ""),
				"oid", r.u.oid, "gno", r.s("gno"), "isLive", r.s("isLive", "N"), "tm", q.containsKey("tm") ? q.get("tm").get(0) : "",
				"size", q.containsKey("size") ? q.get("size").get(0) : "", "st", "Y", "fvr", 0);
		Map<String, Object> out = send(r, "10", t);
		Msg m = msgs.get((String) out.get("gmid"));
		if (m != null) {
			t.put("mid", m.mid);
			t.put("lts", m.lts);
			t.put("ults", m.ults);
			m.msg = BackendServer.GSON.toJson(t);
			return gmsg(m, r.u);
		}
		return out;
	}

	private static Object shareGoods(BackendServer.Req r, String sid) {
		JsonObject p = goods(sid);
		if (p == null) {
			return err("-1", "商品不存在");
		}
		Map<String, Object> out = send(r, "11", p);
		Msg m = msgs.get((String) out.get("gmid"));
		if (m != null) {
			m.sid = sid;
			return gmsg(m, r.u);
		}
		return out;
	}

	/** Records an interaction of u with someone's content (shown to its owner and in u's own log). */
	static void act(User u, String tp, Msg on, String txt) {
		logs.add(m("kind", "act", "oid", u.oid, "owner", on.oid, "tp", tp, "mid", on.mid, "gno", on.gno, "txt", txt, "lts", now()));
	}

	private static Map<String, Object> tsComment(Map<String, Object> e) {
		User who = user((String) e.get("oid"));
		long lts = (Long) e.get("lts");
		return m("oid", who.oid, "head", url(who.img), "nm", who.nm, "ts", "", "txt", e.get("txt"),
				"tm", new SimpleDateFormat("MM-dd HH:mm").format(new Date(lts)), "img", "", "tp", e.get("tp"), "mid", e.get("mid"),
				// a like or comment leads to the post itself, other records to the room they happened in
				"gno", "like".equals(e.get("tp")) || "comment".equals(e.get("tp")) ? "" : e.get("gno"), "lts", lts, "coinStr", "", "url", "");
	}
}
