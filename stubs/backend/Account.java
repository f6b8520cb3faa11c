// Stand-in backend: sign-in (SMS code, OAuth password/refresh grants, WeChat/QQ, anonymous tokens),
// the profile, OSS STS credentials, app version, ads and user labels.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.BackendServer.on;
import static backend.Store.*;

final class Account {
	private static final SecureRandom RND = new SecureRandom();

	static void register() {
		on("/passport/v2/vsms", r -> {
			String phone = r.s("phone", "").trim();
			if (!phone.matches("1\\d{10}")) {
				return err("-1", "手机号码格式不正确");
			}
			String code = String.format("%06d", RND.nextInt(1000000));
			sms.put(phone, code);
			System.out.println("backend: SMS to " + phone + ": code " + code);
			return m();
		});
		on("/oauth/token", r -> {
			if ("refresh_token".equals(r.s("grant_type"))) {
				String old = refresh.remove(r.s("refresh_token", ""));
				User u = old == null ? null : byToken(old);
				if (u == null) {
					return err("-1", "invalid refresh token");
				}
				String type = tokenType.remove(old);
				tokens.remove(old);
				return issue(u, type);
			}
			String phone = r.s("username", "");
			String code = sms.get(phone);
			if (code == null || !code.equals(r.s("password"))) {
				return err("-1", "验证码错误");
			}
			sms.remove(phone);
			User u = null;
			for (User x : users.values()) {
				if (phone.equals(x.tel)) {
					u = x;
				}
			}
			if (u == null) {
				u = newUser(false);
				u.tel = phone;
			}
			return issue(u, "bearer");
		});
		on("/passport/wx/token", r -> outside("wx", r));
		on("/passport/qq/token", r -> outside("qq", r));
		on("/passport/anony/token", r -> issue(newUser(true), "anony"));
		on("/base/profile/v2/gUp", r -> profile(r.u));
		on("/base/profile/v2/eUp", r -> {
			User u = r.u;
			u.nm = r.s("nm", u.nm);
			u.ut = r.s("ut", u.ut);
			u.intr = r.s("intr", u.intr);
			u.img = r.s("img", u.img);
			u.sx = r.s("sx", u.sx);
			u.silent = r.s("isSilent", u.silent);
			u.open = r.s("infoOpenStatus", u.open);
			return profile(u);
		});
		on("/base/profile/v2/eIntrd", r -> {
			r.u.intr = r.s("intr", r.u.intr);
			r.u.imgs = r.list("img", ",");
			return profile(r.u);
		});
		on("/base/profile/v2/cbk", r -> {
			if (r.s("img", "").isEmpty()) {
				return err("-1", "no image");
			}
			r.u.bkImg = r.s("img");
			return profile(r.u);
		});
		on("/base/profile/v2/bPh", r -> {
			String phone = r.s("phone", "").trim();
			if (!r.s("code", "").equals(sms.get(phone))) {
				return err("-1", "验证码错误");
			}
			for (User x : users.values()) {
				if (x != r.u && phone.equals(x.tel)) {
					return err("-1", "该手机号已绑定其他账号");
				}
			}
			sms.remove(phone);
			r.u.tel = phone;
			return profile(r.u);
		});
		on("/god/usr/752879", r -> {
			if (r.s("nm", "").trim().isEmpty()) {
				return err("-1", "empty name");
			}
			r.u.nm = r.s("nm").trim();
			return m();
		});
		on("/base/aliy/oss/gStsTk", r -> {
			String token = md5("sts" + System.nanoTime());
			long exp = System.currentTimeMillis() / 1000 + 3600;
			stsTokens.put(token, exp);
			return m("accessKeyId", "STS." + r.u.oid, "accessKeySecret", md5(token + "secret"), "securityToken", token, "expiration", exp);
		});
		on("/base/profile/v2/gVer", r -> seed.getAsJsonObject("version"));
		on("/god/ads/007226", r -> {
			List<JsonElement> out = new ArrayList<>();
			String loc = r.s("loc", "");
			for (JsonElement e : seedList("ads")) {
				String where = e.getAsJsonObject().get("locate").getAsString();
				if (where.isEmpty() || "ALL".equals(where) || loc.contains(where)) {
					out.add(e);
				}
			}
			return m("datas", out);
		});
		on("/god/friend/612231", r -> {
			List<JsonObject> out = new ArrayList<>();
			if (!r.u.anony) {
				for (JsonElement e : seedList("userLabels")) {
					JsonObject l = e.getAsJsonObject().deepCopy();
					l.addProperty("oid", r.u.oid);
					out.add(l);
				}
			}
			return m("userLabels", out);
		});
		on("/base/pay/v2/dCkPa", r -> {
			if (r.u.pwd == null) {
				return err("-2", "未设置支付密码");
			}
			if (!r.u.pwd.equalsIgnoreCase(r.s("pwp", ""))) {
				return err("-1", "支付密码错误");
			}
			r.u.pwdOk = System.currentTimeMillis();
			return m();
		});
		on("/god/usr/gyhp", r -> page("我的钱包", "<p>余额 " + money(r.u.coin) + "</p><p>储值 " + money(r.u.stored) + "</p>"));
	}

	/** WeChat/QQ sign-in: the account is the one tied to that outside open id (made on first sign-in). */
	private static Map<String, Object> outside(String kind, BackendServer.Req r) {
		String openId = r.s("openId", ""), token = r.s("token", "");
		if (openId.isEmpty() || token.isEmpty()) {
			return err("-1", "登录失败");
		}
		for (User x : users.values()) {
			if ((kind + ":" + openId).equals(x.ext)) {
				return issue(x, "bearer");
			}
		}
		User u = newUser(false);
		u.ext = kind + ":" + openId;
		return issue(u, "bearer");
	}

	/** The user as the app's LoginUser sees him. */
	static Map<String, Object> profile(User u) {
		List<Object> imgs = new ArrayList<>();
		for (int i = 0; i < u.imgs.size(); i++) {
			imgs.add(m("igId", String.valueOf(i + 1), "ig", url(u.imgs.get(i)), "rankId", i + 1));
		}
		return m("uoid", u.oid, "nm", u.nm, "img", url(u.img), "bkImg", url(u.bkImg.isEmpty() ? seed.get("bkImg").getAsString() : u.bkImg),
				"sx", u.sx, "ut", u.ut, "intr", u.intr, "em", "", "mp", u.tel, "bno", u.no, "bs", "N", "bv", "N", "zb", "N", "szb", "N",
				"tips", "", "isSilent", u.silent, "infoOpenStatus", u.open, "hurl", "", "wurl", base + "/god/usr/gyhp?access_token=",
				"ourl", base + "/god/order/v2/list?access_token=", "produrl", "", "bsHelpUrl", "", "imgs", imgs);
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + BackendServer.esc(title) + "</title></head><body><h3>"
				+ BackendServer.esc(title) + "</h3>" + body + "</body></html>";
	}
}
