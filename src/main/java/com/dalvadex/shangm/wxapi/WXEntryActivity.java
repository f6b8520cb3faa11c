/*
 * Receives WeChat SDK callback intents, passes them to the API object held on the application, and
 * acts on the result before closing itself. A successful login response yields an authorization
 * code, which is broadcast only inside this app's package. Any other successful response is logged
 * as a share through a service, using share details read from the application object. Cancel and
 * denial show a message, and the activity finishes after every request and response.
 */
package com.dalvadex.shangm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.StringUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	/**
	 * Static, so the application is looked up by the first onCreate and reused by later instances.
	 */
	protected static MyApp mApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mApplication == null) {
			mApplication = (MyApp) getApplication();
		}
		// 把收到的 Intent 交给 IWXAPI 处理
		mApplication.api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq arg0) {
		// Incoming requests are not handled; the activity just closes.
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		
		if (resp!=null) {
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				// 判断按照发送类型
				if (resp.getClass().equals(SendAuth.Resp.class)) {// 微信登录
					String code = ((SendAuth.Resp) resp).code;
					Intent intent = new Intent(
							"com.dalvadex.shangm.action.ACTION_WX_LOGIN");
					intent.putExtra("code", code);
					// Restricting the package keeps the code from reaching receivers in other
					// apps.
					intent.setPackage(getPackageName());
					sendBroadcast(intent);
				} else {
					// Any successful response that is not a login is treated as a share, with its
					// details taken from state set on the application before the share began.
					logShareAction(mApplication.getShareMid(), mApplication.getShareTp(),mApplication.getTid());
				}
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				DialogUtils.showMessage(this, getString(R.string.msg_wx_cancel));
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				DialogUtils.showMessage(this, getString(R.string.msg_wx_refuse));
				break;
			// Other error codes are ignored without a message.
			default:
				break;
			}
		}
		
		// Runs for a null response too, so the activity never stays open after a response.
		finish();
	}
	
	private void logShareAction(String mid,String tp,String tid){
		// No service starts when mid is empty, tp is passed even if null, and tid is added only
		// when it is non-null.
		if (StringUtils.isEmpty(mid)) {
			return;
		}
		Intent intent = new Intent(this,LogShareService.class);
		intent.putExtra("mid", mid);
		intent.putExtra("tp", tp);
		if (tid != null) {
			intent.putExtra("tid", tid);
		}
		startService(intent);
	}
}
