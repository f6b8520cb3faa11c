// Stand-in backend: groups, one-to-one chats and live rooms: the chat list, joining and leaving,
// members, admins, bans, settings, hidden groups, the tourist/new-user group package.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Account.page;
import static backend.BackendServer.esc;
import static backend.BackendServer.on;
import static backend.Store.*;

final class Groups {

	static void register() {
		on("/god/group/552995", r -> {
			long lts = r.l("lts", 0), max = lts;
			List<Object> out = new ArrayList<>();
			for (Group g : groups.values()) {
				if ((g.mem.contains(r.u.oid) || r.u.anony && "Y".equals(g.isDefault)) && g.lt > lts) {
					out.add(sylr(g, r.u));
					max = Math.max(max, g.lt);
				}
			}
			return m("lts", String.valueOf(max), "groups", out, "liveBanTime", "", "liveRmTips", seedList("liveRmTips"),
					"msgsToDelete", new ArrayList<>());
		});
		on("/god/group/gGpb", r -> {
			Group g = group(r.s("gno"));
			return g == null ? err("-2", "群不存在") : sylr(g, r.u);
		});
		on("/god/group/973538", r -> {
			Group g = group(r.s("gno"));
			if (g == null || "10".equals(g.tp) && !g.mem.contains(r.u.oid)) {
				return err("-2", "群不存在");
			}
			List<String> oids = r.list("oids", "##");
			boolean self = oids.size() == 1 && oids.get(0).equals(r.u.oid);
			if (!self && !g.mem.contains(r.u.oid) || "10".equals(g.tp) && !self) {
				return err("-1", "不是群成员");
			}
			for (String o : oids) {
				if (user(o) != null && g.mem.add(o)) {
					g.lt = now();
				}
			}
			return gpinfo(g, r.u);
		});
		on("/god/group/193327", r -> {
			List<User> picked = new ArrayList<>();
			for (String o : r.list("oids", "##")) {
				if (user(o) != null && !o.equals(r.u.oid)) {
					picked.add(user(o));
				}
			}
			if (picked.isEmpty()) {
				return err("-1", "请选择好友");
			}
			StringBuilder nm = new StringBuilder(r.u.nm);
			for (User x : picked) {
				if (nm.length() < 20) {
					nm.append("、").append(x.nm);
				}
			}
			Group g = newGroup("20", r.u, nm.toString());
			for (User x : picked) {
				g.mem.add(x.oid);
			}
			return sylr(g, r.u);
		});
		on("/god/group/136329", r -> {
			List<String> oids = r.list("oids", "##");
			User other = oids.size() == 2 ? user(oids.get(0).equals(r.u.oid) ? oids.get(1) : oids.get(0)) : null;
			if (other == null || other == r.u) {
				return err("-1", "用户不存在");
			}
			return sylr(single(r.u, other), r.u);
		});
		on("/god/group/896566", r -> member(r) != null ? gpinfo(group(r.s("gno")), r.u) : err("-1", "不是群成员"));
		on("/god/group/331521", r -> {
			Group g = member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			if (!"10".equals(g.tp)) {
				leave(g, r.u.oid);
			}
			return m();
		});
		on("/god/group/175288", r -> {
			Group g = member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			if ("10".equals(g.tp)) {
				return m();
			}
			if (!g.oid.equals(r.u.oid)) {
				return err("-2", "只有群主可以解散");
			}
			groups.remove(g.gno);
			return m();
		});
		on("/god/group/018310", r -> {
			Group g = admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			if (r.s("gn") != null) {
				if (r.s("gn").trim().isEmpty()) {
					return err("-1", "群名不能为空");
				}
				g.nm = r.s("gn").trim();
			}
			if (r.s("ep") != null) {
				g.ePrice = r.d("ep", 0) / 1000;
			}
			g.lt = now();
			return m();
		});
		on("/god/group/736967", r -> {
			Group g = member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			g.nk.put(r.u.oid, r.s("nk", "").trim());
			return m();
		});
		on("/god/group/670012", r -> {
			Group g = member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			g.push.put(r.u.oid, "N".equals(r.s("pushSt")) ? "N" : "Y");
			g.lt = now();
			return m();
		});
		on("/god/group/916751", r -> {
			Group g = admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			g.aus = "N".equals(r.s("aus")) ? "N" : "Y";
			return m();
		});
		on("/god/group/325168", r -> {
			Group g = group(r.s("gno"));
			if (g == null || !canRead(g, r.u)) {
				return err("-1", "不是群成员");
			}
			String nm = r.s("nm", "");
			List<Object> all = new ArrayList<>();
			for (String o : g.mem) {
				Map<String, Object> c = contact(user(o), r.u, g);
				if (((String) c.get("nm")).contains(nm)) {
					all.add(c);
				}
			}
			int pn = (int) Math.max(1, r.l("pn", 1)), size = 20;
			return m("pn", pn, "pt", Math.max(1, (all.size() + size - 1) / size),
					"mem", all.subList(Math.min(all.size(), (pn - 1) * size), Math.min(all.size(), pn * size)));
		});
		on("/god/group/553063", r -> {
			Group g = member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			List<Object> out = new ArrayList<>();
			for (String o : g.mem) {
				Map<String, Object> c = contact(user(o), r.u, g);
				if ("Y".equals(c.get("st"))) {
					out.add(c);
				}
			}
			return m("mem", out, "pn", 1, "pt", 1);
		});
		on("/god/group/956987", r -> {
			Group g = admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			for (String o : r.list("oids", "##")) {
				if (!o.equals(g.oid)) {
					leave(g, o);
				}
			}
			return gpinfo(g, r.u);
		});
		on("/god/group/757957", r -> {
			Group g = group(r.s("gno"));
			if (g == null || !g.oid.equals(r.u.oid)) {
				return err("-1", "只有群主可以设置管理员");
			}
			g.admins.clear();
			for (String o : r.list("adminIds", "##")) {
				if (g.mem.contains(o) && !o.equals(g.oid)) {
					g.admins.add(o);
				}
			}
			return gpinfo(g, r.u);
		});
		on("/god/group/933255", r -> {
			Group g = admin(r);
			if (g == null || !g.mem.contains(r.s("oid", ""))) {
				return err("-1", "没有权限");
			}
			if ("N".equals(r.s("st"))) {
				g.stOpen.remove(r.s("oid"));
			} else {
				g.stOpen.add(r.s("oid"));
			}
			return m();
		});
		on("/god/group/258691", r -> {
			Group g = admin(r);
			if (g == null || r.s("bg", "").isEmpty()) {
				return err("-1", "设置失败");
			}
			g.bg = r.s("bg");
			return m("notice", g.notice, "bg", url(g.bg), "hd", "", "tm", "", "un", "");
		});
		on("/god/group/725652", r -> {
			Group g = group(r.s("gno"));
			if (g == null) {
				return err("-1", "群不存在");
			}
			Map<String, Object> v = sylr(g, r.u);
			return m("ep", v.get("ep"), "nm", v.get("nm"), "adminIds", new ArrayList<>(g.admins), "stOpenIds", new ArrayList<>(g.stOpen),
					"isSetOpen", g.stOpen.isEmpty() ? "N" : "Y", "ePrice", g.ePrice, "eTips", "入群费 " + money(g.ePrice) + " 元", "eBtn", "支付",
					"tips", "", "tipsUrl", "", "bg", url(g.bg), "pc", g.mem.size(), "pcStr", String.valueOf(g.mem.size()), "isPassYx", "Y",
					// an expert's room (seed) shows the app's fee rules page (no feeUrl) and pays through the payment channels
					"isExpr", g.isExpr);
		});
		on("/god/group/196615", r -> {
			for (JsonObject p : goods.values()) {
				if (r.u.oid.equals(p.get("oid").getAsString())) {
					return m();
				}
			}
			return err("-2", "buyer");
		});
		on("/god/group/269899", r -> {
			for (Group g : groups.values()) {
				if (g.bc != null && g.bc.equals(r.s("bc"))) {
					return m("success", "0", "gno", g.gno);
				}
			}
			return err("-1", "未找到");
		});
		on("/god/group/ghgnos", r -> m("gnos", r.u.hide));
		on("/god/group/shgnos", r -> {
			r.u.hide = String.join(",", r.list("gnos", ","));
			return m("gnos", r.u.hide);
		});
		on("/god/friend/769175", r -> {
			List<Object> def = new ArrayList<>();
			List<String> top = new ArrayList<>();
			for (Group g : groups.values()) {
				if ("Y".equals(g.isDefault)) {
					def.add(sylr(g, r.u));
					top.add(g.gno);
				}
			}
			boolean fresh = true;
			for (Group g : groups.values()) {
				fresh &= !g.mem.contains(r.u.oid);
			}
			return m("groups", r.u.anony ? def : new ArrayList<>(), "topGnos", top, "kfTipsGnos", new ArrayList<>(),
					"noDelGnos", new ArrayList<>(), "isNewUsr", !r.u.anony && fresh ? "Y" : "N", "liveBanTime", "",
					"liveRmTips", seedList("liveRmTips"), "msgsToDelete", new ArrayList<>(), "imgRes", new ArrayList<>());
		});

		// live rooms
		on("/god/groupLiveRoom/605262", r -> log(r, "location", "lng", "lat", "street", "city", "prov", "state"));
		on("/god/groupLiveRoom/118338", r -> {
			Group g = group(r.s("gno"));
			if (g == null) {
				return err("-1", "群不存在");
			}
			List<Object> prods = new ArrayList<>();
			for (JsonObject p : goods.values()) {
				if (p.has("gno") && g.gno.equals(p.get("gno").getAsString())) {
					prods.add(p);
				}
			}
			Map<String, Object> f = m("oid", g.oid, "fav", g.mem.contains(r.u.oid) ? "Y" : "N", "creatorOnly", g.creatorOnly,
					"adminIds", new ArrayList<>(g.admins), "banUserIds", new ArrayList<>(g.bans), "banLevel", g.bans.contains(r.u.oid) ? 1 : 0,
					"isRed", "Y", "isVote", "Y", "isShowProd", prods.isEmpty() ? "N" : "Y", "prods", prods, "ads", new ArrayList<>(),
					"addUserStatus", g.aus, "isShowRed", "Y", "isShowProdAd", "N", "isShake", "25".equals(g.tp) ? "Y" : "N",
					"funcExt", "25".equals(g.tp) ? games() : new ArrayList<>(), "gpbs", new ArrayList<>(), "tips", "", "prodCata", new ArrayList<>(),
					"prodMapCata", new ArrayList<>(), "isYinLiu", "N", "stOpenIds", new ArrayList<>(g.stOpen),
					// once the room has messages it has a rank (its rank page), shown in place of the member count
					"rnkPcs", last(g) == null ? null : g.mem.size() + "人");
			if (g.bans.contains(r.u.oid)) {
				f.put("error", "-2");
				f.put("error_description", "你已被禁言");
			}
			return f;
		});
		on("/god/groupLiveRoom/256733", r -> {
			List<Object> out = new ArrayList<>();
			for (String gno : r.list("gnos", ",")) {
				if (group(gno) != null) {
					out.add(sylr(group(gno), r.u));
				}
			}
			return out.isEmpty() ? err("-1", "直播间不存在") : m("datas", out);
		});
		on("/god/groupLiveRoom/293952", r -> r.u.anony ? err("-1", "请先登录")
				: m("open", "Y", "tips", seed.get("roomTips").getAsString(), "tips3", "请填写联系电话"));
		on("/god/groupLiveRoom/276129", r -> {
			Order o = orders.get(r.s("oc", ""));
			if (o == null || !o.paid || o.gno == null || group(o.gno) == null) {
				return err("-1", "直播间未创建");
			}
			return sylr(group(o.gno), r.u);
		});
		on("/god/groupMsg/263167", r -> {
			List<Object> out = new ArrayList<>();
			for (JsonElement t : seedList("createRoomTips")) {
				out.add(m("txt", t.getAsString()));
			}
			return m("datas", out);
		});
		on("/god/groupLiveRoom/502363", r -> {
			Group g = admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			g.igs = r.list("igs", "##");
			g.ico = r.s("ico", g.ico);
			g.lt = now();
			return gpinfo(g, r.u);
		});
		on("/god/groupLiveRoom/563795", r -> {
			Group g = admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			g.creatorOnly = "Y".equals(r.s("st")) ? "Y" : "N";
			return m();
		});
		on("/god/groupLiveRoom/199605", r -> {
			Group g = admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			g.area = r.s("areaName", "");
			List<Object> one = new ArrayList<>();
			Map<String, Object> v = sylr(g, r.u);
			v.put("area", g.area);
			one.add(v);
			return m("datas", one);
		});
		on("/god/groupLiveRoom/861935", r -> log(r, "adClick", "adId", "gno"));
		on("/god/groupLiveRoom/662365", r -> log(r, "liveTime", "d", "gno", "sec"));
		on("/god/groupLiveRoom/730253", r -> {
			Group g = admin(r);
			String o = r.s("oid", "");
			if (g == null || !g.mem.contains(o) || o.equals(g.oid)) {
				return err("-1", "没有权限");
			}
			g.bans.add(o);
			return gpinfo(g, r.u);
		});
		on("/god/groupLiveRoom/getWxAppKey", r -> m("wxAppKey", seed.get("wxAppKey").getAsString()));

		// web pages: a room's rank (/god/card/rank/<gno>: its members by their number of messages in it, most first) and a group's nav page
		on("/god/card/rank/", r -> {
			Group g = group(r.path.substring(r.path.lastIndexOf('/') + 1));
			if (g == null || !canRead(g, r.u)) {
				return page("排行榜", "<p>群不存在</p>");
			}
			Map<String, Integer> cnt = new LinkedHashMap<>();
			for (String o : g.mem) {
				cnt.put(o, 0);
			}
			for (Msg m : msgs.values()) {
				if (m.gno.equals(g.gno) && "Y".equals(m.st) && cnt.containsKey(m.oid)) {
					cnt.put(m.oid, cnt.get(m.oid) + 1);
				}
			}
			List<String> oids = new ArrayList<>(cnt.keySet());
			oids.sort((a, b) -> cnt.get(b) - cnt.get(a));
			StringBuilder sb = new StringBuilder("<ol>");
			for (String o : oids) {
				sb.append("<li>").append(esc(g.nk.getOrDefault(o, user(o).nm))).append(" ").append(cnt.get(o)).append(" 条</li>");
			}
			return page(g.nm + " 排行榜", sb.append("</ol>").toString());
		});
		on("/god/webGroup/v2/nav", r -> {
			Group g = member(r);
			return g == null ? page("导航", "<p>不是群成员</p>") : page(g.nm, "<p>" + g.mem.size() + " 位成员</p>");
		});
	}

	/** The games a live room offers in its game list: red packet, football and jielong. */
	private static List<Map<String, Object>> games() {
		List<Map<String, Object>> out = new ArrayList<>();
		for (String f : new String[]{"red", "fb", "jl"}) {
			out.add(m("func", f, "img", ""));
		}
		return out;
	}

	/** The group named by "gno" if the caller is a member of it. */
	static Group member(BackendServer.Req r) {
		Group g = group(r.s("gno"));
		return g != null && g.mem.contains(r.u.oid) ? g : null;
	}

	/** The group named by "gno" if the caller is its owner or an admin. */
	static Group admin(BackendServer.Req r) {
		Group g = group(r.s("gno"));
		return g != null && isAdmin(g, r.u) ? g : null;
	}

	static void leave(Group g, String oid) {
		g.mem.remove(oid);
		g.admins.remove(oid);
		if (g.mem.isEmpty()) {
			groups.remove(g.gno);
		} else if (g.oid.equals(oid)) {
			g.oid = g.mem.iterator().next();
			g.admins.remove(g.oid);
		}
		g.lt = now();
	}

	/** Records what the app reports (location, clicks, time spent, shares) in the log. */
	static Map<String, Object> log(BackendServer.Req r, String kind, String... keys) {
		Map<String, Object> e = new LinkedHashMap<>();
		e.put("kind", kind);
		e.put("oid", r.u == null ? null : r.u.oid);
		e.put("lts", now());
		for (String k : keys) {
			e.put(k, r.s(k));
		}
		logs.add(e);
		return m();
	}
}
