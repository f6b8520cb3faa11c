/*
 * Static helpers that post group-member requests over HTTP and report the result through an
 * ActionCallbackListener. Each one checks the network first, shows a progress dialog, and posts
 * through HttpUtil with a Handler. The Handler receives message what 0 with the response body in
 * obj when the request succeeds, parses the JSON, treats error "0" as success, and dismisses the
 * dialog. Because new Handler() binds to the calling thread's Looper, these methods must be called
 * from a thread that has one, such as the UI thread.
 */
package com.dalvadex.shangm.act.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.mems.GpMember;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.StringUtils;

import org.xutils.http.RequestParams;

/**
 * 
 * @Description: 联系人管理
 */
public class LoadContactUtils {

	/**
	 * Sends the oids string for a group, with gno added only when gp has one. On success it gives
	 * the caller back the same oids string. Without a network it fails at once and shows a
	 * message.
	 */
	public static void delGpListMem(final Context context, final String oids, SyLR gp, final ActionCallbackListener<String> listener) {
		if (NetUtils.isNetworkConnected(context)) {
			RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(context) + "/god/group/956987");
			if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
				params.addBodyParameter("gno", gp.getGno());
			}
			params.addBodyParameter("oids", oids);

			DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A null obj gives no callback at all. Only the dialog is dismissed.
					if (msg.obj != null) {
						switch (msg.what) {
						case 0: // 请求成功
							GpInfo gpInfo = GpInfo.fromJson(msg.obj.toString());
							if (gpInfo != null) {
								String errCode = gpInfo.getError();
								// An unparsable body and a non-"0" error code both lead to
								// onFailure with null arguments plus a server-error message.
								if ("0".equals(errCode)) {

									listener.onSuccess(oids);
								} else {
									listener.onFailure(null, null);
									DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
								}
							} else {
								listener.onFailure(null, null);
								DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
							}
							break;
						case 1: // 请求失败
							listener.onFailure(null, null);
							DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
							break;
						default:
							listener.onFailure(null, null);
							break;
						}
					}
					DialogUtils.disProgress("");
				}
			}, null, null);
		} else {
			listener.onFailure(null, null);
			DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Requests page currenPage of a group's members and passes the parsed GpMember to
	 * backListener. If gp has no gno, or there is no network, only a message is shown and
	 * backListener is never called.
	 */
	public static void getGroupAllMem(final Context context, final SyLR gp, final int currenPage, final ActionCallbackListener<GpMember> backListener) {

		if (NetUtils.isNetworkConnected(context)) {
			if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
				RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(context) + "/god/group/325168");
				params.addBodyParameter("gno", gp.getGno());
				params.addBodyParameter("pn", String.valueOf(currenPage));
				DialogUtils.showProgressWithContent("", context, context.getResources().getString(R.string.lb_loading), false);
				HttpUtil.getInstance().HttpPost(params, new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Only message what 0 with a non-empty body is handled. Any other message
						// just dismisses the dialog without calling backListener.
						if (msg.what == 0 && msg.obj != null && !StringUtils.isEmpty(msg.obj.toString())) {
							switch (msg.what) {
							case 0: // 请求成功
								GpMember response = GpMember.fromJson(msg.obj.toString());
								
								String errCode = response.getError();
								if ("0".equals(errCode)) {
									backListener.onSuccess(response);
									
								} else {
									backListener.onFailure(null, null);
									DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
								}
								break;
							default:
								backListener.onFailure(null, null);
								DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
								break;
							}
						}
						DialogUtils.disProgress("");
					}
				}, null, null);
			} else {
				DialogUtils.showMessage(context, "程序出现错误");
			}
		} else {
			DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
		}
	}

}
