package com.dalvadex.shangm.me;

import com.dalvadex.shangm.AppRunner;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.WxShareUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Sharing a room out on a device without WeChat: the WeChat SDK reports no app, so Moments is not offered and WeChat says so. */
@RunWith(RobolectricTestRunner.class)
public class ShareOutTest {
	@Test
	public void weChatShareOnADeviceWithoutWeChatSaysSo() throws Exception {
		FollowAct home = Me.login("13910011101", "岑参");
		SyLR room = SyLR.fromJson(AppRunner.api(LoginDao.getToken(Me.db()), "/god/group/gGpb", "gno", FeedTest.ROOM).toString());
		IntentUtils.enterShareView(home, room);
		ShareForPullAct share = (ShareForPullAct) Me.await(ShareForPullAct.class);
		LinearLayout btns = share.findViewById(R.id.ll_nml_btns);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < btns.getChildCount(); i++) {
			labels.add(((TextView) btns.getChildAt(i).findViewById(R.id.tv_ic_text)).getText().toString());
		}
		assertEquals(Arrays.asList("分享给好友", "微信好友"), labels);
		assertTrue(btns.getChildAt(1).performClick());
		assertEquals("请先安装微信", Me.toast());
	}

	/** A web page shared without a thumbnail still goes to WeChat (the SDK takes a page without one). */
	@Test
	public void webPageWithoutThumbnailIsSent() throws Exception {
		FollowAct home = Me.login("13910011102", "王维");
		MyApp app = (MyApp) home.getApplication();
		List<SendMessageToWX.Req> sent = new ArrayList<>();
		app.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (p, m, a) ->
				m.getName().equals("sendReq") ? sent.add((SendMessageToWX.Req) a[0]) : null);
		WxShareUtil.sendWebPageToWx(app, home, "辋川", "", "http://127.0.0.1:" + AppRunner.PORT + "/web/a.html", null, false);
		assertEquals(1, sent.size());
		assertEquals("http://127.0.0.1:" + AppRunner.PORT + "/web/a.html", ((WXWebpageObject) sent.get(0).message.mediaObject).webpageUrl);
	}
}
