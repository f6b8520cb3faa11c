// Stand-in backend: friends, friend requests (paid where the user asks a fee), user lookup, phone-contact matching and suggestions.
package backend;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.on;
import static backend.Store.*;

final class Friends {

	static void register() {
		on("/god/friend/075572", r -> {
			long lts = r.l("lts", 0);
			List<Object> fds = new ArrayList<>();
			for (Map.Entry<String, Map<String, Object>> e : mine(r.u).entrySet()) {
				if ((Long) e.getValue().get("lts") > lts) {
					fds.add(contact(user(e.getKey()), r.u, null));
				}
			}
			return m("fds", fds, "lts", String.valueOf(now()), "tips", "", "tips2", "", "tips3", "", "icon", "", "isTfAdmin", "N");
		});
		on("/god/friend/761208", r -> {
			long lts = r.l("lts", 0);
			List<Object> rfs = new ArrayList<>();
			for (Map<String, Object> q : friendReqs.values()) {
				if (r.u.oid.equals(q.get("to")) && (Long) q.get("lts") > lts) {
					User from = user((String) q.get("from"));
					rfs.add(m("oid", from.oid, "rid", q.get("rid"), "ds", q.get("ds"), "img", url(from.img), "nm", from.nm, "no", from.no,
							"tel", "", "st", q.get("st")));
				}
			}
			return m("rfs", rfs);
		});
		on("/god/friend/806971", r -> {
			User who = null;
			for (User x : users.values()) {
				if (!x.anony && (x.oid.equals(r.s("oid")) || x.tel.equals(r.s("tel")) && !x.tel.isEmpty() || x.no.equals(r.s("no"))
						|| !x.nm.isEmpty() && x.nm.equals(r.s("nm")))) {
					who = x;
				}
			}
			if (who == null) {
				return err("-2", "用户不存在");
			}
			Map<String, Object> f = mine(r.u).get(who.oid);
			boolean isf = f != null && "Y".equals(f.get("st"));
			List<String> imgs = new ArrayList<>();
			for (String k : who.imgs) {
				imgs.add(url(k));
			}
			return m("oid", who.oid, "nm", who.nm, "img", url(who.img), "tel", isf || sawPhone(r.u, who) ? who.tel : "", "no", who.no,
					"gno", isf ? f.get("gno") : "", "note", f == null ? "" : f.get("note"), "imgs", imgs, "isf", isf ? "Y" : "N",
					"intr", who.intr, "bkImg", url(who.bkImg), "favCnt", "0", "tips", "", "isAdmin", "N", "isViewAll", "Y", "viewAllTips", "",
					"accMain", "", "csTel", "", "funcIntro", "", "isPublic", "N", "shareType", "0", "sJson", "");
		});
		on("/god/friend/838825", r -> {
			User to = user(r.s("oid"));
			if (to == null || to == r.u || to.anony || r.u.anony) {
				return err("-1", "无法添加");
			}
			Map<String, Object> f = mine(r.u).get(to.oid);
			if (f != null && "Y".equals(f.get("st"))) {
				return m("oc", "");
			}
			// a user who asks a fee to be added (seed addFriendFee, by phone): paid from the asker's wallet
			JsonElement fee = seed.getAsJsonObject("addFriendFee").get(to.tel);
			if (fee != null) {
				if (r.u.coin < fee.getAsDouble()) {
					return err("-7", "余额不足");
				}
				r.u.coin -= fee.getAsDouble();
			}
			String rid = id();
			friendReqs.put(rid, m("rid", rid, "from", r.u.oid, "to", to.oid, "ds", r.s("ds", ""), "st", "R", "lts", now()));
			return m("oc", "");
		});
		on("/god/friend/967258", r -> {
			Map<String, Object> q = friendReqs.get(r.s("reqid", ""));
			if (q == null || !r.u.oid.equals(q.get("to"))) {
				return err("-1", "请求不存在");
			}
			q.put("st", "Y");
			q.put("lts", now());
			befriend(r.u, user((String) q.get("from")));
			return m();
		});
		on("/god/friend/732339", r -> {
			Map<String, Object> q = friendReqs.get(r.s("reqid", ""));
			if (q == null || !r.u.oid.equals(q.get("to"))) {
				return err("-1", "请求不存在");
			}
			q.put("st", "N");
			q.put("lts", now());
			return m();
		});
		on("/god/friend/652266", r -> {
			User who = user(r.s("oid"));
			Map<String, Object> f = who == null ? null : mine(r.u).get(who.oid);
			if (f == null) {
				return err("-1", "不是好友");
			}
			long t = now();
			f.put("st", "N");
			f.put("lts", t);
			Map<String, Object> back = mine(who).get(r.u.oid);
			if (back != null) {
				back.put("st", "N");
				back.put("lts", t);
			}
			return m();
		});
		on("/god/friend/722907", r -> {
			List<Object> out = new ArrayList<>();
			Set<String> tels = new LinkedHashSet<>(r.list("mobiles", ","));
			for (User x : users.values()) {
				if (!x.anony && x != r.u && tels.contains(x.tel)) {
					out.add(phoneContact(r.u, x));
				}
			}
			return m("matchFriends", out);
		});
		on("/god/friend/a/211572", r -> Groups.log(r, "contacts", "mbs"));
		on("/god/friend/a/658911", r -> {
			Set<String> seen = new LinkedHashSet<>();
			for (Group g : groups.values()) {
				if (g.mem.contains(r.u.oid) && !"Y".equals(g.isDefault)) {
					seen.addAll(g.mem);
				}
			}
			List<Object> out = new ArrayList<>();
			for (String o : seen) {
				Map<String, Object> f = mine(r.u).get(o);
				User x = user(o);
				if (x != r.u && !x.anony && (f == null || !"Y".equals(f.get("st")))) {
					out.add(phoneContact(r.u, x));
				}
			}
			return m("matchFriends", out);
		});
		on("/god/friend/qjFdScan", r -> {
			User who = user(r.s("fid"));
			if (who == null || who == r.u || who.anony || r.u.anony) {
				return err("-1", "无法添加");
			}
			befriend(r.u, who);
			return m();
		});
	}

	/** The caller's friendship records by the other's open id. */
	static Map<String, Map<String, Object>> mine(User u) {
		return friends.computeIfAbsent(u.oid, k -> new HashMap<>());
	}

	static void befriend(User a, User b) {
		long t = now();
		String gno = single(a, b).gno;
		for (User[] p : new User[][]{{a, b}, {b, a}}) {
			Map<String, Object> f = mine(p[0]).computeIfAbsent(p[1].oid, k -> m("note", ""));
			f.put("st", "Y");
			f.put("lts", t);
			f.put("gno", gno);
		}
	}

	/** Whether u paid (order tp "PH") to see who's phone number. */
	static boolean sawPhone(User u, User who) {
		for (Order o : orders.values()) {
			if (o.paid && "PH".equals(o.tp) && u.oid.equals(o.oid) && who.oid.equals(o.ref)) {
				return true;
			}
		}
		return false;
	}

	private static Map<String, Object> phoneContact(User me, User x) {
		Map<String, Object> f = mine(me).get(x.oid);
		boolean isf = f != null && "Y".equals(f.get("st"));
		return m("oid", x.oid, "nm", x.nm, "img", url(x.img), "tel", x.tel, "no", x.no, "isFriend", isf ? "Y" : "N",
				"st", isf ? "Y" : "N", "rid", "", "ds", "", "gno", isf ? f.get("gno") : "", "isDel", 0, "tag", "", "tagImg", "", "dType", 0);
	}
}
