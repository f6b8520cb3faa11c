package com.dalvadex.shangm.login;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;

import com.dalvadex.shangm.AppRunner;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WeChat and QQ sign-in up to the SDKs (the device has neither app), and WeChat's auth answer. */
@RunWith(RobolectricTestRunner.class)
public class WeChatQQLoginTest {
	private static final String WX_LOGIN = "com.dalvadex.shangm.action.ACTION_WX_LOGIN";

	@Test
	public void signInButtonsReachTheSdksAndWeChatsAnswerIsHandedToLogin() throws Exception {
		Steps.start();
		ActivityController<LoginAct> c = Robolectric.buildActivity(LoginAct.class).setup();
		LoginAct login = c.get();
		Steps.click(login, R.id.iv_wechat_login);
		assertEquals(login.getString(R.string.msg_wx_installed), Steps.dialogText());
		Steps.click(login, R.id.iv_qq_login);
		assertTrue(ShadowToast.getTextOfLatestToast().contains("QQ未安装"));
		// Closed before the answer arrives: with a code the screen would go on to WeChat's own server.
		c.pause().stop().destroy();

		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_OK, "wxcode-1")).setup().get();
		assertTrue(entry.isFinishing());
		Intent sent = lastBroadcast();
		assertEquals(WX_LOGIN, sent.getAction());
		assertEquals("wxcode-1", sent.getStringExtra("code"));
		assertEquals(login.getPackageName(), sent.getPackage());
	}

	@Test
	public void cancelledOrCodelessWeChatAnswerIsRefused() throws Exception {
		Steps.start();
		LoginAct login = Robolectric.buildActivity(LoginAct.class).setup().get();
		int before = shadowOf(Steps.app()).getBroadcastIntents().size();
		Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_USER_CANCEL, null)).setup();
		assertEquals(login.getString(R.string.msg_wx_cancel), ShadowToast.getTextOfLatestToast());
		assertEquals(before, shadowOf(Steps.app()).getBroadcastIntents().size());

		Robolectric.buildActivity(WXEntryActivity.class, answer(BaseResp.ErrCode.ERR_OK, null)).setup();
		AppRunner.idle(200);
		assertEquals(WX_LOGIN, lastBroadcast().getAction());
		assertEquals(login.getString(R.string.msg_wx_fail), ShadowToast.getTextOfLatestToast());
	}

	/** The intent WeChat sends back to the app's WXEntryActivity after an auth request, through the SDK's message channel. */
	private static Intent answer(int errCode, String code) {
		SendAuth.Resp resp = new SendAuth.Resp();
		resp.errCode = errCode;
		resp.code = code;
		resp.state = Steps.app().getString(R.string.wx_req_state);
		Bundle b = new Bundle();
		resp.toBundle(b);
		b.putString("wx_token_key", "com.tencent.mm.openapi.token");
		final Intent[] sent = new Intent[1];
		Context wechat = new ContextWrapper(Steps.app()) {
			@Override
			public String getPackageName() {
				return "com.tencent.mm";
			}

			@Override
			public void startActivity(Intent intent) {
				sent[0] = intent;
			}
		};
		MMessageActV2.Args args = new MMessageActV2.Args();
		args.targetPkgName = Steps.app().getPackageName();
		args.content = "weixin://sendresp?appid=" + Steps.app().getString(R.string.wx_appid);
		args.bundle = b;
		args.launchMode = 1;
		assertTrue(MMessageActV2.send(wechat, args));
		return sent[0];
	}

	private static Intent lastBroadcast() {
		java.util.List<Intent> all = shadowOf(Steps.app()).getBroadcastIntents();
		return all.get(all.size() - 1);
	}
}
