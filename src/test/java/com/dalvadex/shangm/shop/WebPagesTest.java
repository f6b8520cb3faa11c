package com.dalvadex.shangm.shop;

import android.webkit.WebView;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.goods.order.CutPriceWebActivity;
import com.dalvadex.shangm.act.my.MyWalletWebAct;
import com.dalvadex.shangm.act.my.order.MineOrderAct;
import com.dalvadex.shangm.contacts.Run;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's web pages: the wallet, my orders (and the seller behind an order), an item's
 * price-cut page. The WebView of the host loads nothing: each test reads the page that the screen
 * asked for from the stand-in, as the WebView would have shown it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
	@Test
	public void walletPageShowsTheBalance() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000101", "钟灵");
		Steps.fundWallet(me[0], "30");
		Run.drawer(Run.login("13880000101"), R.id.menu_wallet);
		MyWalletWebAct wallet = (MyWalletWebAct) Run.await(MyWalletWebAct.class);
		String url = shadowOf((WebView) wallet.findViewById(R.id.web_wallet)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:" + AppRunner.PORT + "/god/usr/gyhp?access_token="));
		assertTrue(get(url).contains("余额 30.00"));
	}

	@Test
	public void myOrdersLeadToTheSeller() throws Exception {
		AppRunner.startBackend();
		String[] me = AppRunner.user("13880000201", "段誉");
		Steps.pay(me[0], "S1001", "1").finish();
		FollowAct home = Run.login("13880000201");
		Run.drawer(home, R.id.menu_oder);
		MineOrderAct orders = (MineOrderAct) Run.await(MineOrderAct.class);
		WebView web = orders.findViewById(R.id.web_help);
		String page = get(shadowOf(web).getLastLoadedUrl());
		assertTrue(page, page.contains("云南普洱茶 357克 × 1 178.00 待支付"));

		// The user taps the order: the WebView starts loading its link.
		Matcher link = Pattern.compile("href=\"([^\"]+)\"").matcher(page);
		assertTrue(link.find());
		String detail = link.group(1).replace("&amp;", "&");
		shadowOf(web).getWebViewClient().onPageStarted(web, detail, null);
		Run.click(orders, R.id.ll_contact);
		FriendInfoAct seller = (FriendInfoAct) Run.await(FriendInfoAct.class);
		AppRunner.idle(1500);
		assertEquals("商盟官方", Run.text(seller, R.id.tv_user_name));
	}

	@Test
	public void cutPricePageOfAnItem() throws Exception {
		AppRunner.startBackend();
		String[] friend = AppRunner.user("13880000302", "王语");
		AppRunner.user("13880000301", "慕容");
		CreatePreOrderAct order = BuyTest.open("13880000301", "云南普洱茶");
		Run.await(com.dalvadex.shangm.act.goods.address.EditAddressAct.class).finish();
		Run.type(order, R.id.et_order_amount, "1");
		Run.click(order, R.id.tv_profit_id);
		CutPriceWebActivity cut = (CutPriceWebActivity) Run.await(CutPriceWebActivity.class);
		String url = shadowOf((WebView) cut.findViewById(R.id.wv)).getLastLoadedUrl();
		assertTrue(get(url).contains("当前价 168.00"));
		// A friend who got the link opens it and helps to cut.
		String helped = Run.page(friend[0], url.substring(url.indexOf("/god/")).replaceFirst("\\?.*", ""), "cid",
				Uri(url).getQueryParameter("cid"));
		assertTrue(helped, helped.contains("当前价 160.00") && helped.contains("已有 1 人帮砍"));
	}

	private static android.net.Uri Uri(String url) {
		return android.net.Uri.parse(url);
	}

	/** What the stand-in answers for a URL that a screen loads. */
	private static String get(String url) throws Exception {
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
		}
	}
}
