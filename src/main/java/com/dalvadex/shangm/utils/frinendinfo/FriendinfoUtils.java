/*
 * Shows a shared confirm dialog and sends three server requests whose replies are parsed as
 * PayOrderResp. Each request method follows the same path. It checks connectivity, builds
 * RequestParams from the http_service_url resource plus an endpoint path, shows a progress dialog
 * and posts through HttpUtil with a Handler that receives the reply. Only a message with what == 0
 * is parsed. Error "0" goes to mListener.onSuccess, "-7" goes to mListener.onFailure, and any
 * other code or an unparsable reply shows a server-error message without calling the listener. The
 * progress dialog is dismissed after every handled message.
 */
package com.dalvadex.shangm.utils.frinendinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import org.xutils.http.RequestParams;

public class FriendinfoUtils {
	/**
	 * Dialog shared by every ShowConfirmDialog call. A new call dismisses the old one but does not
	 * null it.
	 */
	public static AlertDialog myDialog = null;
	/**
	 * Neither button dismisses the dialog by itself, so the ll and cancel listeners must close
	 * myDialog.
	 */
	public static void ShowConfirmDialog(Context mContext,String content,View.OnClickListener ll,View.OnClickListener cancel) {

		if (myDialog != null) {
			myDialog.dismiss();
		}
		// Shown before the content view is set so the custom layout is not replaced, and given a
		// transparent background so only the layout's own drawing is visible.
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.layout_dialog);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		TextView tv_content=(TextView) myDialog.getWindow().findViewById(R.id.tv_content);
		final TextView tv_sure=(TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		final TextView tv_cancel=(TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		
		tv_content.setText(content);
		tv_sure.setOnClickListener(ll);
		tv_cancel.setOnClickListener(cancel);


	}
	
	//获取好友的手机号码
	public static void getPhoneByFee(final MyApp mApp,final Context mContext,final String fdId,final ActionCallbackListener<PayOrderResp> mListener) {
		// Posts fdId to the phone-number order endpoint. A result reaches mListener only for error
		// codes "0" or "-7".
		if(mApp.isNetworkConnected()){
			
			RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/order/v2/pqjio");
			params.addParameter("fdId", fdId);
			
			// The progress dialog is opened before the request and closed at the end of
			// handleMessage, whatever msg.what is.
			final MyProgressDialog pBar = DialogUtils.showProgress("", mContext, "", false);

			// new Handler() binds to the calling thread's Looper, so this method must run on a
			// thread that has one, normally the main thread.
			HttpUtil.getInstance().HttpPost(params,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg!=null && msg.toString()!=null) {
						// Only what == 0 is handled. Any other code just closes the progress
						// dialog with no message and no callback.
						switch (msg.what) {
						case 0://成功加载数据
							// msg.obj is expected to hold the JSON reply text. A null result from
							// fromJson is handled in the else branch below.
							PayOrderResp response = PayOrderResp.fromJson(msg.obj.toString());
							if(response!=null){
								if("0".equals(response.getError())){
									mListener.onSuccess(response);
								}
								else if("-7".equals(response.getError())){
									// "-7" is passed to the caller with the
									// lb_get_phone_charge_tip text. No dialog is shown here, so
									// the caller decides what to display.
									mListener.onFailure("-7", mContext.getString(R.string.lb_get_phone_charge_tip));

								} 
								else {
									DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
								}
							}else{
								DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
							}
							break;

						default:
							break;
						}
					}
					pBar.dismiss();
				}
			},null,null);
		}else{
			// Without a connection no request is made and mListener is never called. Only the
			// msg_err_600 message appears.
			DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
		}
	}
	
	
//添加好友
		public static void addFriendWithFee(final MyApp mApp,final Context mContext,final String fdId,final ActionCallbackListener<PayOrderResp> mListener) {
			// Same flow and error handling as getPhoneByFee, but fdId is posted to the friend-add
			// order path.
			if(mApp.isNetworkConnected()){
				
				RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/order/v2/pqjfo");
				params.addParameter("fdId", fdId);
				
				final MyProgressDialog pBar = DialogUtils.showProgress("", mContext, "", false);

				HttpUtil.getInstance().HttpPost(params,new Handler(){
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						if(msg!=null && msg.toString()!=null) {
							switch (msg.what) {
							case 0://成功加载数据
								PayOrderResp response = PayOrderResp.fromJson(msg.obj.toString());
								if(response!=null){
									if("0".equals(response.getError())){
										mListener.onSuccess(response);
									}
									else if("-7".equals(response.getError())){
										mListener.onFailure("-7", mContext.getString(R.string.lb_get_phone_charge_tip));

									} 
									else {
										DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
									}
								}else{
									DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
								}
								break;

							default:
								break;
							}
						}
						pBar.dismiss();
					}
				},null,null);
			}else{
				DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
			}
		}
		
		
		//添加好友
			public static void addFriend(final MyApp mApp,final Context mContext,final String oid,final String ds,final ActionCallbackListener<PayOrderResp> mListener) {
				// Posts oid and ds to the friend endpoint. It differs from the two fee methods in
				// its "-7" branch.
				if(mApp.isNetworkConnected()){
					
					RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/friend/838825");
					params.addParameter("oid", oid);
					params.addParameter("ds", ds);
					
					final MyProgressDialog pBar = DialogUtils.showProgress("", mContext, "", false);

					HttpUtil.getInstance().HttpPost(params,new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if(msg!=null && msg.toString()!=null) {
								switch (msg.what) {
								case 0://成功加载数据
									PayOrderResp response = PayOrderResp.fromJson(msg.obj.toString());
									if(response!=null){
										if("0".equals(response.getError())){
											mListener.onSuccess(response);
										}
										else if("-7".equals(response.getError())){
											// For "-7" this method calls onFailure and then also
											// shows the msg_err_600 message, so the user sees a
											// dialog in addition to whatever the caller does.
											mListener.onFailure("-7", mContext.getString(R.string.lb_get_phone_charge_tip));

											DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
										} 
										else {
											DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
										}
									}else{
										DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
									}
									break;

								default:
									break;
								}
							}
							pBar.dismiss();
						}
					},null,null);
				}else{
					DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_600));
				}
			}
}
