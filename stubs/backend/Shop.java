// Stand-in backend: goods (from the seed), orders and their payment (never paid by the stand-in
// itself: only BackendServer.markPaid or the user's own wallet balance pays), wallet and recharge,
// addresses, price cuts, flash sales, live-room creation, votes, rewards, red-packet, football and
// jielong games, customer service, and the web pages the app opens (wallet, orders, vote, report, comments).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static backend.Account.page;
import static backend.BackendServer.on;
import static backend.BackendServer.esc;
import static backend.Store.*;

final class Shop {
	private static final SecureRandom RND = new SecureRandom();
	private static final long TEN_MINUTES = 600000, DAY = 86400000;

	static void register() {
		// goods
		on("/god/prodNew/362576", r -> {
			JsonObject p = goods.get(r.s("prodId", ""));
			return p == null ? err("-1", "商品不存在") : p;
		});
		on("/god/prodNew/267573", r -> {
			Group g = prodGroup(r.s("prodId"), r.u);
			return g == null ? err("-1", "商品不存在") : sylr(g, r.u);
		});
		on("/god/prodNew/689825", r -> {
			String kw = r.s("keyword", ""), room = r.s("tGno");
			List<JsonObject> out = new ArrayList<>();
			for (JsonObject p : goods.values()) {
				if ((p.get("con").getAsString() + p.get("nm").getAsString() + p.get("tags")).contains(kw)
						&& (room == null || room.isEmpty() || p.has("gno") && room.equals(p.get("gno").getAsString()))) {
					out.add(p);
				}
			}
			return m("pn", 1, "pt", 1, "prods", out);
		});
		on("/god/prodNew/599813", r -> {
			List<JsonObject> prods = roomGoods(r.s("gno", ""));
			Set<String> cata = new LinkedHashSet<>();
			cata.add("全部");
			for (JsonObject p : prods) {
				for (JsonElement t : p.getAsJsonArray("maps")) {
					cata.add(t.getAsJsonObject().get("nm").getAsString());
				}
			}
			return m("prods", prods, "isShowProd", prods.isEmpty() ? "N" : "Y", "prodUrl", "", "prodCata", new ArrayList<>(cata),
					"prodMapCata", new ArrayList<>());
		});
		on("/god/groupLiveRoom/getDianshang", r -> {
			List<Object> out = new ArrayList<>();
			for (JsonObject p : roomGoods(r.s("gno", ""))) {
				out.add(m("gmid", "p" + p.get("prodId").getAsString(), "mid", p.get("prodId").getAsString(), "gno", r.s("gno"),
						"oid", official.oid, "nm", official.nm, "img", url(official.img), "tp", "11",
						"msg", BackendServer.GSON.toJson(m("title", p.get("con").getAsString(), "pic", p.get("img").getAsString(), "url", "", "lm", p.get("nm").getAsString())),
						"lts", 0L, "ults", 0L, "st", "Y", "isShow", "Y", "sid", p.get("prodId").getAsString()));
			}
			return m("datas", out);
		});
		on("/god/prod/321937", r -> {
			JsonObject sku = sku(r.s("skuId", ""));
			if (sku == null) {
				return err("-1", "商品不存在");
			}
			int left = sku.get("storeCnt").getAsInt();
			return left <= 0 ? m("error", "-2", "limit", "0", "tips", "已售罄") : m("limit", String.valueOf(left), "tips", "最多可买 " + left + " 件");
		});
		on("/god/prod/392036", r -> {
			JsonObject sku = sku(r.s("skuId", ""));
			int cnt = (int) r.l("cnt", 0);
			if (sku == null || cnt <= 0) {
				return err("-1", "下单失败");
			}
			if (sku.get("storeCnt").getAsInt() < cnt) {
				return err("-2", "库存不足");
			}
			JsonObject p = goodsOfSku(sku);
			sku.addProperty("storeCnt", sku.get("storeCnt").getAsInt() - cnt);
			p.addProperty("kinds", p.get("skus").toString());
			Order o = order(r.u, "PRODUCT", sku.get("suggestPrice").getAsDouble() * cnt + p.get("shippingAmt").getAsDouble(),
					p.get("con").getAsString());
			o.ref = p.get("prodId").getAsString();
			o.cnt = cnt;
			for (String k : new String[]{"skuId", "uName", "addr", "mobile", "remark", "suggestOpenId"}) {
				o.data.put(k, r.s(k, ""));
			}
			User seller = user(p.get("oid").getAsString());
			Group g = newGroup("20", r.u, p.get("con").getAsString());
			g.mem.add(seller.oid);
			g.otp = "BS";
			g.ordId = o.oc;
			o.gno = g.gno;
			post(r.u, g, "200", payInfo(o, "N"));
			Map<String, Object> v = sylr(g, r.u);
			v.put("ordId", o.oc);
			return v;
		});
		on("/god/order/v2/pspo", Shop::payGoods);
		on("/god/order/v2/ppdo", Shop::payGoods);
		on("/god/prod/520678", r -> {
			int pay = 0, rec = 0;
			for (Order o : orders.values()) {
				if ("PRODUCT".equals(o.tp) && r.u.oid.equals(o.oid)) {
					if (o.paid) {
						rec++;
					} else {
						pay++;
					}
				}
			}
			return m("payNum", pay, "recNum", rec);
		});
		on("/god/prodAddr/613733", r -> m("addrs", addrs.getOrDefault(r.u.oid, new ArrayList<>()), "adverts", new ArrayList<>(),
				"extras", new ArrayList<>()));
		on("/god/prodAddr/saveAddr", r -> {
			if (r.s("nm", "").trim().isEmpty() || r.s("mobile", "").trim().isEmpty() || r.s("addr", "").trim().isEmpty()) {
				return err("-1", "请填写完整的收货地址");
			}
			List<Map<String, Object>> mine = addrs.computeIfAbsent(r.u.oid, k -> new ArrayList<>());
			Map<String, Object> a = null;
			for (Map<String, Object> x : mine) {
				if (x.get("addrId").equals(r.s("addrId"))) {
					a = x;
				}
			}
			if (a == null) {
				a = m("addrId", id());
				mine.add(a);
			}
			for (String k : new String[]{"nm", "mobile", "areaName1", "areaName2", "addr"}) {
				a.put(k, r.s(k, "").trim());
			}
			boolean def = "Y".equals(r.s("isDefault")) || mine.size() == 1;
			for (Map<String, Object> x : mine) {
				x.put("isDefault", x == a ? (def ? "Y" : "N") : def ? "N" : x.get("isDefault"));
			}
			return m("addrId", a.get("addrId"), "addrs", mine);
		});
		on("/god/prodAddr/delAddr", r -> {
			List<Map<String, Object>> mine = addrs.getOrDefault(r.u.oid, new ArrayList<>());
			if (!mine.removeIf(x -> x.get("addrId").equals(r.s("addrId")))) {
				return err("-1", "地址不存在");
			}
			if (!mine.isEmpty() && mine.stream().noneMatch(x -> "Y".equals(x.get("isDefault")))) {
				mine.get(0).put("isDefault", "Y");
			}
			return m("addrs", mine);
		});
		on("/god/prodCut/v2/spc", r -> {
			JsonObject p = goods.get(r.s("prodId", ""));
			if (p == null || !"Y".equals(p.get("cutStatus").getAsString())) {
				return err("-1", "该商品不能砍价");
			}
			String id = id();
			cuts.put(id, m("prodId", p.get("prodId").getAsString(), "oid", r.u.oid, "price", p.get("suggestPrice").getAsDouble(),
					"helpers", new LinkedHashSet<String>()));
			return m("ordId", id, "amt", p.get("suggestPrice").getAsDouble(), "url", base + "/god/prodCut/v2/page?cid=" + id,
					"shareTips", "帮我砍一刀：" + p.get("con").getAsString());
		});
		on("/god/prodCut/v2/page", r -> {
			Map<String, Object> c = cuts.get(r.s("cid", ""));
			if (c == null) {
				return page("砍价", "<p>活动不存在</p>");
			}
			JsonObject p = goods.get((String) c.get("prodId"));
			@SuppressWarnings("unchecked")
			Set<String> helpers = (Set<String>) c.get("helpers");
			double floor = p.get("cutFloorPrice").getAsDouble(), price = (Double) c.get("price");
			User helper = r.u != null ? r.u : user(r.s("oid"));
			if (helper != null && !helper.anony && !helper.oid.equals(c.get("oid")) && price > floor && helpers.add(helper.oid)) {
				price = Math.max(floor, price - Math.max(0.01, Math.round((price - floor) * 0.2 * 100) / 100.0));
				c.put("price", price);
			}
			return page("砍价", "<p>" + esc(p.get("con").getAsString()) + "</p><p>当前价 " + money(price) + "</p><p>已有 " + helpers.size() + " 人帮砍</p>");
		});
		on("/god/custrip/v2/gtd", r -> {
			for (Group g : groups.values()) {
				if (g.gno.equals(r.s("tid")) || g.prodId != null && g.prodId.equals(r.s("tid"))) {
					List<Object> one = new ArrayList<>();
					one.add(sylr(g, r.u));
					return m("datas", one);
				}
			}
			return err("-1", "线路不存在");
		});

		// flash sales
		on("/god/groupMsg/saveMs", r -> {
			Group g = Groups.admin(r);
			JsonObject p = goods.get(r.s("prodId", ""));
			long mEnd = time(r.s("msEnd")), bEnd = time(r.s("buyEnd"));
			if (g == null || p == null || mEnd <= System.currentTimeMillis()) {
				return err("-1", "发布失败");
			}
			String msId = id();
			flashSales.put(msId, m("prodId", p.get("prodId").getAsString(), "skuId", r.s("skuId", ""), "price", r.d("price", 0),
					"lim", (int) r.l("limCnt", 1), "mEnd", mEnd, "bEnd", bEnd, "takers", new LinkedHashSet<String>()));
			Map<String, Object> msg = Messages.send(r, "55", m("msId", msId, "product", p, "des", r.s("des", ""),
					"lim", (int) r.l("limCnt", 1), "mEnd", mEnd, "bEnd", bEnd));
			if (!msg.containsKey("gmid")) {
				return msg;
			}
			List<Object> one = new ArrayList<>();
			one.add(msg);
			return m("msgs", one);
		});
		on("/god/groupMsg/toMs", r -> {
			Map<String, Object> s = flashSales.get(r.s("msId", ""));
			if (s == null || (Long) s.get("mEnd") < System.currentTimeMillis()) {
				return err("-1", "秒杀已结束");
			}
			@SuppressWarnings("unchecked")
			Set<String> takers = (Set<String>) s.get("takers");
			if (!takers.contains(r.u.oid) && takers.size() >= (Integer) s.get("lim")) {
				return err("-1", "已被抢完");
			}
			takers.add(r.u.oid);
			return m();
		});

		// payment, wallet and recharge
		on("/god/order/v2/pego", r -> {
			Group g = group(r.s("gno"));
			if (g == null) {
				return err("-1", "群不存在");
			}
			Order o = order(r.u, "EG", g.ePrice, "入群费");
			o.gno = g.gno;
			// an expert's room: the app pays the order in its payment channel step (PaymentChannelAct, then fp)
			if ("Y".equals(g.isExpr)) {
				return payment(o, r.u);
			}
			if (r.u.coin < o.amount) {
				Map<String, Object> e = payment(o, r.u);
				e.put("error", "-7");
				return e;
			}
			r.u.coin -= o.amount;
			paid(o.oc);
			return payment(o, r.u);
		});
		on("/god/order/v2/wp", r -> via(r, "W"));
		on("/god/order/v2/sp", r -> via(r, "S"));
		on("/god/order/v2/gwxo", r -> {
			Order o = mineUnpaid(r);
			return o == null ? err("-1", "订单不存在") : m("partnerid", seed.get("wxPartnerId").getAsString(), "prepayid", "wx" + o.oc,
					"noncestr", md5(o.oc + "n").substring(0, 16), "timestamp", String.valueOf(System.currentTimeMillis() / 1000),
					"sign", md5(o.oc + o.amount).toUpperCase());
		});
		on("/god/order/v2/galip", r -> {
			Order o = mineUnpaid(r);
			return o == null ? err("-1", "订单不存在") : m("body", "out_trade_no=\"" + o.oc + "\"&subject=\"" + o.desc
					+ "\"&total_fee=\"" + money(o.amount) + "\"", "sign", md5(o.oc + o.amount));
		});
		on("/god/order/v2/fp", r -> {
			Order o = orders.get(r.s("oc", ""));
			if (o == null || !o.oid.equals(r.u.oid)) {
				return err("-1", "订单不存在");
			}
			if (!o.paid && o.amount <= 0) {
				paid(o.oc);
			} else if (!o.paid && o.via != null && r.u.pwdOk > System.currentTimeMillis() - TEN_MINUTES) {
				if ("W".equals(o.via) && r.u.coin >= o.amount) {
					r.u.coin -= o.amount;
					paid(o.oc);
				} else if ("S".equals(o.via) && r.u.stored >= o.amount) {
					r.u.stored -= o.amount;
					paid(o.oc);
				}
			}
			return o.paid ? m() : err("-1", "未完成支付");
		});
		on("/base/pay/v2/sPa", r -> {
			String pwp = r.s("pwp", "");
			if (!pwp.matches("[0-9a-fA-F]{32}")) {
				return err("-1", "支付密码格式不正确");
			}
			if (r.s("code") != null) {
				if (!r.u.tel.equals(r.s("phone")) || !r.s("code").equals(sms.get(r.u.tel))) {
					return err("-1", "验证码错误");
				}
				sms.remove(r.u.tel);
			} else if (r.u.pwd != null && !r.u.pwd.equalsIgnoreCase(r.s("opwp", ""))) {
				return err("-1", "原支付密码错误");
			}
			r.u.pwd = pwp.toLowerCase();
			return m();
		});
		// "coin" in points (积分, 1000 to a 币): the reward and game screens compare it with the amount × 1000
		on("/god/order/v2/gcf", r -> m("coin", String.valueOf(Math.round(r.u.coin * 1000)), "coinStr", money(r.u.coin) + " 币"));
		on("/god/order/v2/grchgOpt", r -> m("opts", seedList("recharge")));
		on("/god/order/v2/rchg", r -> {
			double amt = r.d("amt", 0), coin = amt;
			for (JsonElement e : seedList("recharge")) {
				JsonObject opt = e.getAsJsonObject();
				if (opt.get("optId").getAsString().equals(r.s("optId"))) {
					amt = Double.parseDouble(opt.get("amt").getAsString());
					coin = Double.parseDouble(opt.get("coin").getAsString());
				}
			}
			if (amt <= 0) {
				return err("-1", "请选择充值金额");
			}
			Order o = order(r.u, "RCHG", amt, "充值");
			o.data.put("coin", String.valueOf(coin));
			return payment(o, r.u);
		});
		on("/god/order/v2/pnco", r -> {
			Group g = Groups.admin(r);
			if (g == null) {
				return err("-1", "没有权限");
			}
			Order o = order(r.u, "PD", seed.get("noticeFee").getAsDouble(), "通知服务");
			o.gno = g.gno;
			return payment(o, r.u);
		});
		on("/god/order/v2/pqjio", r -> {
			User who = user(r.s("fdId"));
			if (who == null) {
				return err("-1", "用户不存在");
			}
			Order o = order(r.u, "PH", seed.get("phoneFee").getAsDouble(), "查看手机号");
			o.ref = who.oid;
			return m("oc", o.oc);
		});
		on("/god/order/v2/cr", r -> {
			if (r.s("nm", "").trim().isEmpty()) {
				return err("-1", "请填写直播间名称");
			}
			Order o = order(r.u, "RM", seed.get("roomFee").getAsDouble(), "创建直播间");
			for (String k : new String[]{"nm", "igs", "areaName", "ico", "enable", "suggestPhone"}) {
				o.data.put(k, r.s(k, ""));
			}
			return payment(o, r.u);
		});
		on("/god/order/v2/list", r -> {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Order o : orders.values()) {
				if ("PRODUCT".equals(o.tp) && r.u.oid.equals(o.oid)) {
					sb.append("<li><a href=\"").append(base).append("/god/orderSuccess/567923?access_token=").append(r.s("access_token", ""))
							.append("&ordid=").append(o.oc).append("&targetOid=").append(goods.get(o.ref).get("oid").getAsString()).append("\">")
							.append(esc(o.desc)).append(" × ").append(o.cnt).append(" ").append(money(o.amount))
							.append(o.paid ? " 已支付" : " 待支付").append("</a></li>");
				}
			}
			return page("我的订单", sb.append("</ul>").toString());
		});
		on("/god/orderSuccess/567923", r -> {
			Order o = orders.get(r.s("ordid", ""));
			return o == null || !o.oid.equals(r.u.oid) ? page("订单", "<p>订单不存在</p>")
					: page("订单 " + o.oc, "<p>" + esc(o.desc) + " × " + o.cnt + "</p><p>" + money(o.amount) + (o.paid ? " 已支付" : " 待支付")
					+ "</p><p>" + esc(o.data.get("uName") + " " + o.data.get("mobile") + " " + o.data.get("addr")) + "</p>");
		});

		// votes
		on("/god/order/v2/psv", r -> {
			List<String> ops = r.list("option", "##");
			if (r.s("title", "").trim().isEmpty() || ops.size() < 2) {
				return err("-1", "请填写标题和至少两个选项");
			}
			List<String> imgs = r.list("igs", "##");
			Msg v = post(r.u, null, "180", "");
			v.msg = BackendServer.GSON.toJson(m("title", r.s("title"), "img", imgs.isEmpty() ? "" : url(imgs.get(0)), "ops", ops,
					"ot", r.s("ot", ""), "st", "Y", "url", base + "/god/vote/v?mid=" + v.mid));
			votes.put(v.mid, m("vt", r.s("vt", "S"), "ot", time(r.s("ot")), "ops", ops, "ballots", new LinkedHashMap<String, List<Integer>>()));
			double fee = seed.get("voteFee").getAsDouble();
			if (fee <= 0) {
				return m("error", "1", "error_description", "无需支付", "mid", v.mid);
			}
			v.st = "N";
			Order o = order(r.u, "VOTE", fee, "发起投票");
			o.ref = v.mid;
			return payment(o, r.u);
		});
		on("/god/vote/199597", r -> {
			List<Msg> mine = new ArrayList<>();
			for (Msg m : msgs.values()) {
				if ("180".equals(m.tp) && m.gno.isEmpty() && m.oid.equals(r.u.oid)) {
					mine.add(0, m);
				}
			}
			int pn = (int) Math.max(1, r.l("pn", 1)), size = 20;
			return m("pn", pn, "pt", Math.max(1, (mine.size() + size - 1) / size),
					"msgs", gmsgs(mine.subList(Math.min(mine.size(), (pn - 1) * size), Math.min(mine.size(), pn * size)), r.u));
		});
		on("/god/vote/v", r -> {
			Map<String, Object> v = votes.get(r.s("mid", ""));
			if (v == null) {
				return page("投票", "<p>投票不存在</p>");
			}
			@SuppressWarnings("unchecked")
			List<String> ops = (List<String>) v.get("ops");
			@SuppressWarnings("unchecked")
			Map<String, List<Integer>> ballots = (Map<String, List<Integer>>) v.get("ballots");
			boolean open = open(v);
			User voter = user(r.s("oid"));
			if (open && voter != null && !voter.anony && r.s("op") != null && !ballots.containsKey(voter.oid)) {
				List<Integer> pick = new ArrayList<>();
				for (String x : r.list("op", ",")) {
					int i = (int) Messages.parseLong(x);
					if (i >= 0 && i < ops.size() && !pick.contains(i) && (pick.isEmpty() || "M".equals(v.get("vt")))) {
						pick.add(i);
					}
				}
				if (!pick.isEmpty()) {
					ballots.put(voter.oid, pick);
				}
			}
			StringBuilder sb = new StringBuilder("<ol>");
			for (int i = 0; i < ops.size(); i++) {
				int n = 0;
				for (List<Integer> b : ballots.values()) {
					n += b.contains(i) ? 1 : 0;
				}
				sb.append("<li>").append(esc(ops.get(i))).append(" <b>").append(n).append("</b>");
				if (open && voter != null && !ballots.containsKey(voter.oid)) {
					sb.append(" <a href=\"?mid=").append(r.s("mid")).append("&oid=").append(voter.oid).append("&op=").append(i).append("\">投票</a>");
				}
				sb.append("</li>");
			}
			return page(Messages.byMid(r.s("mid")) == null ? "投票" : JsonParser.parseString(Messages.byMid(r.s("mid")).msg)
					.getAsJsonObject().get("title").getAsString(), sb.append("</ol><p>共 ").append(ballots.size()).append(" 人参与")
					.append(open ? "" : "，已结束").append("</p>").toString());
		});

		// rewards
		on("/god/gRwdMsg/775367", r -> {
			User to = user(r.s("toOid"));
			double amt = r.d("rwd", 0) / 1000;
			if (to == null || amt <= 0) {
				return err("-1", "打赏失败");
			}
			if (r.u.pwdOk < System.currentTimeMillis() - TEN_MINUTES) {
				return err("-1", "请先验证支付密码");
			}
			if (r.u.coin < amt) {
				return err("-2", "余额不足");
			}
			Map<String, Object> sent = Messages.send(r, "160", m("nm", r.u.nm, "oid", r.u.oid, "img", url(r.u.img), "toNm", to.nm,
					"toOid", to.oid, "toImg", url(to.img), "rwd", amt, "rwdStr", money(amt), "rwdStrLst", r.u.nm + " 打赏 " + to.nm + " " + money(amt)));
			if (sent.containsKey("gmid")) {
				r.u.coin -= amt;
				to.coin += amt;
			}
			return sent;
		});
		on("/god/gRwdMsg/152791", Shop::rewards);
		on("/god/gRwdMsg/565565", Shop::rewards);

		// red-packet game
		on("/god/rPaper/191252", r -> {
			Group g = Groups.member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			long lts = now();
			return m("max", seed.get("redMax").getAsDouble(), "wLeft", r.u.coin, "sign", md5(r.u.oid + lts + "rp"), "mCount", g.mem.size(), "lts", lts);
		});
		on("/god/rPaper/521257", r -> {
			double amt = r.d("rwds", 0);
			int cnt = (int) r.l("mcnt", 1), ptype = (int) r.l("ptype", 0);
			if (!md5(r.u.oid + r.s("lts") + "rp").equals(r.s("sign")) || amt <= 0 || cnt <= 0 || ptype < 1 || ptype > 3
					|| amt > seed.get("redMax").getAsDouble()) {
				return err("-1", "红包参数错误");
			}
			if (r.u.pwdOk < System.currentTimeMillis() - TEN_MINUTES) {
				return err("-1", "请先验证支付密码");
			}
			if (r.u.coin < amt) {
				return err("-2", "余额不足");
			}
			String pmid = id();
			long sts = now();
			Map<String, Object> sent = Messages.send(r, "120", m("pmid", pmid, "sign", md5(pmid + sts + "rp"), "sts", sts, "nt", r.s("nt", "")));
			if (sent.containsKey("gmid")) {
				// the app names the packet by its message's mid
				msgs.get((String) sent.get("gmid")).mid = pmid;
				sent.put("mid", pmid);
				r.u.coin -= amt;
				redPackets.put(pmid, m("oid", r.u.oid, "gno", r.s("gno"), "ptype", ptype, "left", amt, "cnt", cnt, "sts", sts,
						"takers", new LinkedHashMap<String, Integer>()));
			}
			return sent;
		});
		on("/god/rPaper/662557", r -> {
			Map<String, Object> p = redPacket(r);
			if (p == null) {
				return err("-1", "红包不存在");
			}
			User from = user((String) p.get("oid"));
			@SuppressWarnings("unchecked")
			Map<String, Integer> takers = (Map<String, Integer>) p.get("takers");
			long ttl = Math.max(0, ((Long) p.get("sts") + DAY - System.currentTimeMillis()) / 1000);
			boolean open = ttl > 0 && (Integer) p.get("cnt") > 0 && !from.oid.equals(r.u.oid);
			return m("img", url(from.img), "nm", from.nm, "oid", from.oid, "sign", r.s("sign"), "ttl", (int) ttl, "sts", p.get("sts"),
					"ptype", takers.getOrDefault(r.u.oid, 0), "st", open ? "Y" : "N");
		});
		on("/god/rPaper/detail", r -> {
			Map<String, Object> p = redPacket(r);
			if (p == null) {
				return page("红包", "<p>红包不存在</p>");
			}
			@SuppressWarnings("unchecked")
			Map<String, Integer> takers = (Map<String, Integer>) p.get("takers");
			String[] hands = {"", "石头", "剪刀", "布"};
			int theirs = (Integer) p.get("ptype");
			StringBuilder sb = new StringBuilder("<p>" + esc(user((String) p.get("oid")).nm) + " 的猜拳红包</p><ul>");
			for (Map.Entry<String, Integer> t : takers.entrySet()) {
				int mine = t.getValue();
				sb.append("<li>").append(esc(user(t.getKey()).nm)).append(" 出").append(hands[mine]).append("，")
						.append(mine % 3 + 1 == theirs ? "赢了" : mine == theirs ? "平局" : "输了").append("</li>");
			}
			return page("红包详情", sb.append("</ul><p>剩余 ").append(p.get("cnt")).append(" 个</p>").toString());
		});
		on("/god/rPaper/911507", r -> {
			Map<String, Object> p = redPacket(r);
			int mine = (int) r.l("ptype", 0);
			if (p == null || mine < 1 || mine > 3) {
				return err("-1", "红包不存在");
			}
			@SuppressWarnings("unchecked")
			Map<String, Integer> takers = (Map<String, Integer>) p.get("takers");
			int cnt = (Integer) p.get("cnt");
			if (cnt <= 0 || takers.containsKey(r.u.oid) || r.u.oid.equals(p.get("oid"))
					|| (Long) p.get("sts") + DAY < System.currentTimeMillis()) {
				return err("-1", "红包已领完");
			}
			int theirs = (Integer) p.get("ptype");
			boolean win = mine % 3 + 1 == theirs;
			double left = (Double) p.get("left"), got = 0;
			if (win) {
				got = cnt == 1 ? left : Math.round(left / cnt * 100) / 100.0;
				r.u.coin += got;
				left -= got;
			}
			takers.put(r.u.oid, mine);
			p.put("cnt", cnt - 1);
			p.put("left", left);
			if (cnt == 1 && left > 0) {
				user((String) p.get("oid")).coin += left;
				p.put("left", 0.0);
			}
			Group g = group((String) p.get("gno"));
			if (g != null) {
				post(r.u, g, "121", m("gNm", r.u.nm, "gOid", r.u.oid, "pType", win ? "1" : mine == theirs ? "0" : "-1"));
			}
			return m("win", win ? "Y" : "N", "amt", got);
		});

		// football game
		on("/god/game/goal/shake", r -> {
			Group g = Groups.member(r);
			if (g == null) {
				return err("-1", "不是群成员");
			}
			// a player's rounds in a group take turns: shoot, then keep; for a keep the shot (cell 1-6) is decided now
			Map<String, Object> st = stats(r.u, g.gno);
			String playId = id(), tp = "S".equals(st.get("last")) ? "C" : "S", shot = "C".equals(tp) ? String.valueOf(1 + RND.nextInt(6)) : "";
			st.put("last", tp);
			games.put(playId, m("oid", r.u.oid, "gno", g.gno, "tp", tp, "pos", shot));
			return shake(playId, r.u, g, "S".equals(tp) ? "请射门" : "请扑球", shot);
		});
		// jielong: the page that starts a sign-up chain in a group (opened with the starter's openId) posts it as a 500 message
		on("/god/jielong/edit", r -> {
			User u = r.u != null ? r.u : user(r.s("openId", ""));
			Group g = group(r.s("gno", ""));
			if (u == null || g == null || !g.mem.contains(u.oid)) {
				return page("接龙", "<p>不是群成员</p>");
			}
			String title = r.s("title", "").trim();
			if (title.isEmpty()) {
				StringBuilder sb = new StringBuilder("<form method=\"post\">");
				for (String k : new String[]{"gno", "openId", "fromApp"}) {
					sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.s(k, ""))).append("\">");
				}
				return page("发起接龙", sb.append("<input name=\"title\"><textarea name=\"content\"></textarea><button>发起</button></form>").toString());
			}
			List<String> heads = new ArrayList<>();
			heads.add(url(u.img));
			post(u, g, "500", m("title", title, "content", r.s("content", ""), "jlHeads", heads, "openId", u.oid, "jlId", id()));
			return page("发起接龙", "<p>接龙已发起</p>");
		});
		// the sign-up page of a jielong (jlId): a name sent with it is added to the chain's list in its messages (and their copies)
		on("/god/jielong/jielongBm", r -> {
			List<Msg> jl = new ArrayList<>();
			for (Msg m : msgs.values()) {
				if ("500".equals(m.tp) && r.s("jlId", "").equals(JsonParser.parseString(m.msg).getAsJsonObject().get("jlId").getAsString())) {
					jl.add(m);
				}
			}
			if (jl.isEmpty()) {
				return page("接龙", "<p>接龙不存在</p>");
			}
			String nm = r.s("nm", "").trim();
			if (!nm.isEmpty()) {
				for (Msg m : jl) {
					JsonObject o = JsonParser.parseString(m.msg).getAsJsonObject();
					o.addProperty("content", o.get("content").getAsString() + "\n" + nm);
					m.msg = BackendServer.GSON.toJson(o);
					touch(m);
				}
			}
			JsonObject o = JsonParser.parseString(jl.get(0).msg).getAsJsonObject();
			StringBuilder sb = new StringBuilder("<p>").append(esc(o.get("content").getAsString()).replace("\n", "<br>")).append("</p>");
			if (!nm.isEmpty()) {
				return page(o.get("title").getAsString(), sb.append("<p>已报名</p>").toString());
			}
			sb.append("<form method=\"post\">");
			for (String k : new String[]{"jlId", "openId", "fromApp"}) {
				sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.s(k, ""))).append("\">");
			}
			return page(o.get("title").getAsString(), sb.append("<input name=\"nm\"><button>报名</button></form>").toString());
		});
		on("/god/game/goal/shoot", r -> kick(r, "S"));
		on("/god/game/goal/catchBall", r -> kick(r, "C"));

		// customer service
		on("/god/groupMsg/sendKfTips", r -> {
			kf(r.u, seed.get("kfTips").getAsString());
			return m();
		});
		on("/god/groupMsg/sendKfOrder", r -> {
			Group g = group(r.s("gno"));
			if (g == null) {
				return err("-1", "群不存在");
			}
			kf(r.u, seed.get("kfTips").getAsString() + "（" + g.nm + "）");
			return m();
		});

		on("/god/QR/funApp", r -> {
			JsonObject code = seed.getAsJsonObject("qrCodes").getAsJsonObject(r.s("qr", ""));
			return code == null ? err("-1", "无效的二维码") : code;
		});

		// other web pages
		// the share host's static pages: the fee rules (FeeDialogUtils), the create-room tips (CreateLrAct) and the user agreement (LoginAct)
		on("/share/play_sq.html", r -> page("入群收费说明", "<p>入群费由群主设置，付费后即可进入本群。</p><p>可用钱包余额、微信或支付宝支付。</p>"));
		on("/share/room_create.html", r -> page("创建直播间须知", "<p>填写直播间名称，上传一至三张照片。</p><p>联系电话只能填写数字。</p><p>需要付费时，支付完成后直播间即创建。</p>"));
		on("/share/protocol.html", r -> page("用户协议", "<p>使用本应用即表示同意本协议。</p><p>请妥善保管账号和支付密码，不得发布违法信息。</p>"));
		on("/god/msgReport/677525", r -> {
			if (r.s("reason") != null) {
				Groups.log(r, "report", "gmid", "rtype", "reason");
				return page("举报", "<p>已提交，我们会尽快处理</p>");
			}
			StringBuilder sb = new StringBuilder("<form>");
			for (String k : new String[]{"access_token", "gmid", "rtype"}) {
				sb.append("<input type=\"hidden\" name=\"").append(k).append("\" value=\"").append(esc(r.s(k, ""))).append("\">");
			}
			return page("举报", sb.append("<input name=\"reason\"><button>提交</button></form>").toString());
		});
		on("/god/groupMsgLive/537320", r -> {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Map<String, Object> c : comments.values()) {
				if (r.s("openId", r.u == null ? "" : r.u.oid).equals(c.get("oid"))) {
					sb.append("<li>").append(esc((String) c.get("txt"))).append("</li>");
				}
			}
			return page("我的评论", sb.append("</ul>").toString());
		});
	}

	/** The consultation chat of a goods item: its group number is the product id (made when first asked for). */
	static Group prodGroup(String prodId, User u) {
		JsonObject p = prodId == null ? null : goods.get(prodId);
		if (p == null) {
			return null;
		}
		Group g = group(prodId);
		if (g == null) {
			g = newGroup(prodId, "20", user(p.get("oid").getAsString()), p.get("con").getAsString());
			g.prodId = prodId;
			g.otp = "BS";
			g.ico = p.get("img").getAsString();
		}
		g.mem.add(u.oid);
		return g;
	}

	static List<JsonObject> roomGoods(String gno) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject p : goods.values()) {
			if (p.has("gno") && gno.equals(p.get("gno").getAsString())) {
				out.add(p);
			}
		}
		return out;
	}

	static JsonObject sku(String skuId) {
		for (JsonObject p : goods.values()) {
			for (JsonElement s : p.getAsJsonArray("skus")) {
				if (s.getAsJsonObject().get("skuId").getAsString().equals(skuId)) {
					return s.getAsJsonObject();
				}
			}
		}
		return null;
	}

	static JsonObject goodsOfSku(JsonObject sku) {
		for (JsonObject p : goods.values()) {
			if (p.getAsJsonArray("skus").contains(sku)) {
				return p;
			}
		}
		return null;
	}

	static Order order(User u, String tp, double amount, String desc) {
		Order o = new Order();
		o.oc = "O" + id();
		o.tp = tp;
		o.oid = u.oid;
		o.amount = Math.round(amount * 100) / 100.0;
		o.desc = desc;
		orders.put(o.oc, o);
		return o;
	}

	/** An order as the app's Payment sees it. */
	static Map<String, Object> payment(Order o, User u) {
		return m("oc", o.oc, "amount", money(o.amount), "desc", o.desc, "tp", o.tp, "mid", "VOTE".equals(o.tp) ? o.ref : "",
				"gno", o.gno, "wLeft", money(u.coin), "sLeft", money(u.stored), "wallet", "RCHG".equals(o.tp) ? "N" : "Y",
				"walletStored", "RCHG".equals(o.tp) ? "N" : "Y", "wechat", "Y", "ali", "Y", "prodJumpPay", "PRODUCT".equals(o.tp) ? "C" : "");
	}

	private static Order mineUnpaid(BackendServer.Req r) {
		Order o = orders.get(r.s("oc", ""));
		return o != null && o.oid.equals(r.u.oid) && !o.paid ? o : null;
	}

	private static Map<String, Object> payGoods(BackendServer.Req r) {
		Order o = orders.get(r.s("poid", ""));
		if (o == null || !"PRODUCT".equals(o.tp) || !o.oid.equals(r.u.oid)) {
			return err("-1", "订单不存在");
		}
		if (o.paid) {
			return err("-2", "订单已支付");
		}
		return payment(o, r.u);
	}

	/** Chooses the wallet ("W") or stored-value ("S") balance for an order; the password check and fp then pay it. */
	private static Map<String, Object> via(BackendServer.Req r, String kind) {
		Order o = mineUnpaid(r);
		if (o == null || "RCHG".equals(o.tp)) {
			return err("-1", "订单不存在");
		}
		if (("W".equals(kind) ? r.u.coin : r.u.stored) < o.amount) {
			return err("W".equals(kind) ? "-7" : "-8", "余额不足");
		}
		o.via = kind;
		return m();
	}

	/** Marks an order paid and carries out what it buys. */
	static boolean paid(String oc) {
		Order o = orders.get(oc);
		if (o == null) {
			return false;
		}
		if (o.paid) {
			return true;
		}
		o.paid = true;
		User u = user(o.oid);
		switch (o.tp) {
			case "RCHG":
				u.coin += Double.parseDouble(o.data.get("coin"));
				break;
			case "EG":
				group(o.gno).paid.add(u.oid);
				group(o.gno).lt = now();
				break;
			case "RM":
				Group g = newGroup("25", u, o.data.get("nm"));
				g.ico = o.data.get("ico");
				g.area = o.data.get("areaName");
				for (String k : o.data.get("igs").split("##")) {
					if (!k.isEmpty()) {
						g.igs.add(k);
					}
				}
				g.isPublic = "N".equals(o.data.get("enable")) ? "N" : "Y";
				o.gno = g.gno;
				break;
			case "VOTE":
				Messages.byMid(o.ref).st = "Y";
				break;
			case "PRODUCT":
				JsonObject p = goods.get(o.ref);
				p.addProperty("saleCnt", p.get("saleCnt").getAsInt() + o.cnt);
				Group chat = group(o.gno);
				if (chat != null) {
					post(user(p.get("oid").getAsString()), chat, "210", m("ordId", o.oc, "ordCode", o.oc, "orderCode", o.oc, "amt", o.amount,
							"recName", o.data.get("uName"), "tips", "买家已付款", "confirmUrl", ""));
				}
				break;
			default:
				break;
		}
		return true;
	}

	private static Map<String, Object> payInfo(Order o, String status) {
		JsonObject p = goods.get(o.ref), sku = sku(o.data.get("skuId"));
		List<String> imgs = new ArrayList<>();
		for (JsonElement e : p.getAsJsonArray("imgs")) {
			imgs.add(e.getAsString());
		}
		return m("orderId", o.oc, "orderCode", o.oc, "prodId", o.ref, "prodName", p.get("con").getAsString(), "prodType", "",
				"prodUnit", p.get("prodUnit").getAsString(), "skuId", o.data.get("skuId"), "skuName", sku.get("skuName").getAsString(),
				"cnt", o.cnt, "amt", o.amount, "amtDisp", money(o.amount), "amtTp", "RMB", "cutAmt", 0.0, "isCoin", "N", "payStatus", status,
				"payOpenId", o.oid, "recOpenId", p.get("oid").getAsString(), "uName", o.data.get("uName"), "mobile", o.data.get("mobile"),
				"addr", o.data.get("addr"), "remark", o.data.get("remark"), "shipping", p.get("shipping").getAsString(), "shippingNo", "",
				"shippingConfirm", "N", "confirmUrl", "", "imgs", imgs, "vc", "", "sec", 0);
	}

	private static Map<String, Object> rewards(BackendServer.Req r) {
		double g = 0, mm = 0;
		List<Object> gw = new ArrayList<>(), mw = new ArrayList<>();
		// a group's rewards (by gno, or the group of the reward message mid); "mine" are those to the viewer
		Msg at = Messages.byMid(r.s("mid", ""));
		String gno = r.s("gno", at == null ? "" : at.gno);
		for (Msg m : msgs.values()) {
			if ("160".equals(m.tp) && "Y".equals(m.st) && m.gno.equals(gno)) {
				JsonObject s = JsonParser.parseString(m.msg).getAsJsonObject();
				s.addProperty("mid", m.mid);
				g += s.get("rwd").getAsDouble();
				gw.add(s);
				if (r.u.oid.equals(s.get("toOid").getAsString())) {
					mm += s.get("rwd").getAsDouble();
					mw.add(s);
				}
			}
		}
		return m("gRwd", g, "mRwd", mm, "gRwdStr", money(g), "mRwdStr", money(mm), "gw", gw, "mw", mw);
	}

	private static Map<String, Object> redPacket(BackendServer.Req r) {
		Map<String, Object> p = redPackets.get(r.s("mid", ""));
		return p != null && md5(r.s("mid") + p.get("sts") + "rp").equals(r.s("sign")) ? p : null;
	}

	private static Map<String, Object> kick(BackendServer.Req r, String role) {
		Map<String, Object> play = games.remove(r.s("playId", ""));
		int pos = (int) r.l("pos", -1);
		if (play == null || !r.u.oid.equals(play.get("oid")) || !role.equals(play.get("tp")) || pos < 1 || pos > 6) {
			return err("-1", "游戏已结束");
		}
		// the keeper dives to a random cell; a keep faces the shot decided at the shake
		int other = "S".equals(role) ? 1 + RND.nextInt(6) : Integer.parseInt((String) play.get("pos"));
		boolean goal = pos != other;
		Map<String, Object> st = stats(r.u, (String) play.get("gno"));
		if ("S".equals(role)) {
			st.put("shootCnt", (Integer) st.get("shootCnt") + 1);
			st.put("goalCnt", (Integer) st.get("goalCnt") + (goal ? 1 : 0));
			st.put("score", (Integer) st.get("score") + (goal ? 1 : 0));
		} else {
			st.put("score", (Integer) st.get("score") + (goal ? 0 : 1));
		}
		Map<String, Object> out = shake(r.s("playId"), r.u, group((String) play.get("gno")),
				"S".equals(role) ? (goal ? "进球了！" : "被扑出了") : (goal ? "球进了" : "扑救成功！"), String.valueOf(other));
		out.put("tp", role);
		return out;
	}

	private static Map<String, Object> stats(User u, String gno) {
		return games.computeIfAbsent(u.oid + "@" + gno, k -> m("img", url(u.img), "nm", u.nm, "oid", u.oid, "shootCnt", 0, "goalCnt", 0, "score", 0));
	}

	private static Map<String, Object> shake(String playId, User u, Group g, String tips, String pos) {
		Map<String, Object> play = games.get(playId);
		return m("tp", play == null ? "" : play.get("tp"), "playId", playId, "pos", pos, "tips", tips, "isJump", "false",
				"grp", m("img", url(g.ico), "nm", g.nm, "pc", String.valueOf(g.mem.size()), "prods", new ArrayList<>(), "gno", g.gno),
				"kickUsr", stats(u, g.gno), "suprisePosImg", new ArrayList<>());
	}

	/** The user's customer-service chat (group number "F_8888_" + open id) with a message from the service. */
	private static void kf(User u, String text) {
		Group g = group("F_8888_" + u.oid);
		if (g == null) {
			g = newGroup("F_8888_" + u.oid, "10", official, official.nm);
			g.mem.add(u.oid);
		}
		post(official, g, "80", m("text", text, "gno", g.gno));
	}

	/** A vote takes ballots until its end time ot (none: no end). */
	static boolean open(Map<String, Object> vote) {
		long ot = (Long) vote.get("ot");
		return ot <= 0 || ot > System.currentTimeMillis();
	}

	/** A vote's message as answered: its "st" is "E" once the vote is closed, else as written. */
	static String voteMsg(Msg m) {
		Map<String, Object> v = votes.get(m.mid);
		if (v == null || open(v)) {
			return m.msg;
		}
		JsonObject o = JsonParser.parseString(m.msg).getAsJsonObject();
		o.addProperty("st", "E");
		return o.toString();
	}

	private static long time(String s) {
		try {
			return new SimpleDateFormat(s.length() > 16 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd HH:mm").parse(s).getTime();
		} catch (Exception e) {
			return 0;
		}
	}
}
