/*
 * Groups four helpers: a confirm dialog whose cancel button closes itself, a one-hour expiry check
 * on timestamps kept in the app cache, an add-admin request for a group, and a builder for the
 * "##"-joined id string that request sends. The dialog is held in a static field shared across
 * calls. The expiry check also rewrites the stored timestamp when it reports expiry.
 */
package com.dalvadex.shangm.utils.likeUtils;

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
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

import org.xutils.http.RequestParams;

public class LikeUtils {
	/**
	 * Dialog shared by ShowConfirmDialog calls. It is nulled only by the cancel button.
	 */
	public static AlertDialog myDialog = null;
	/**
	 * The cancel button is wired here, while the confirm listener ll must dismiss myDialog itself
	 * if it should close.
	 */
	public static void ShowConfirmDialog(Context mContext,String content,View.OnClickListener ll) {
		
		if (myDialog != null) {
			myDialog.dismiss();
		}
		myDialog = new AlertDialog.Builder(mContext).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.layout_dialog);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		
		TextView tv_content=(TextView) myDialog.getWindow().findViewById(R.id.tv_content);
		final TextView tv_sure=(TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
		final TextView tv_cancel=(TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
		
		tv_content.setText(content);
		tv_sure.setOnClickListener(ll);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The null check keeps a second cancel tap, after the field has been cleared, from
				// dereferencing null.
				if(myDialog!=null){
					myDialog.dismiss();
					myDialog=null;
				}
				
			}
		});
		
		
	}
	/**
	 * Returns true when the cached timestamp under key is missing, empty or more than 3600 seconds
	 * old, and in that case stores the current time. For example, stored 1000 and now 4700 gives
	 * 3700 > 3600, so it returns true and saves 4700. Now 4600 gives exactly 3600, so it returns
	 * false. A true result therefore starts a fresh hour, and a non-numeric cached value makes
	 * parseDouble throw NumberFormatException.
	 */
	public static boolean isOutTime(MyApp mApp,String key) {
		boolean isOutTime = true;
		String lastLoadTime = mApp.getCacheString(key);
		if(isOutTime) {
			isOutTime = false;
			
			if (!StringUtils.isEmpty(lastLoadTime)) {
				if(DateUtil.getSysTimeSecond() - Double.parseDouble(lastLoadTime) > 3600){//缓存最长一小时，数据过期时间相差3600秒
					isOutTime = true;
				}
			}else{
				isOutTime = true;
			}
			if(isOutTime) {
				// The timestamp is rewritten only on expiry, so the hour is measured from the last
				// expiry and not from the last check.
				mApp.removeCache(key);
				mApp.saveCache(key, DateUtil.getSysTimeSecond()+"");
			}
		}
		return isOutTime;
	}
	
//添加管理员
	public static void addAdmin(MyApp app,SyLR gp,final Context mContext,String oids,final ActionCallbackListener<GpInfo> mListener) {
		// A null gp fails this test too and shows the same msg_err_600 message as a lost
		// connection.
		if(NetUtils.isNetworkConnected(mContext) && gp!=null){

			RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/group/757957");
			// oids is expected in the "##"-joined form that getAdminOids builds.
			params.addParameter("adminIds",oids);
			params.addParameter("gno",gp.getGno());
			final MyProgressDialog pBar = DialogUtils.showProgress("", mContext, "", false);

			HttpUtil.getInstance().HttpPost(params,new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if(msg!=null && msg.toString()!=null) {

						switch (msg.what) {
						case 0://成功加载数据
							GpInfo response = GpInfo.fromJson(msg.obj.toString());
							if(response!=null){
								// Only error "0" reaches the listener. Every other code, or an
								// unparsable reply, shows a server-error message, and onFailure is
								// never called.
								if("0".equals(response.getError())){
									mListener.onSuccess(response);
								} else {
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
	
	/**
	 * Joins the ids with "##", so ["a","b","c"] becomes "a##b##c" and ["a"] stays "a". A null or
	 * empty list yields "".
	 */
	public static String getAdminOids(List<String> adminIds) {
		String oids = "";
		if(adminIds!=null && adminIds.size()>0) {
			for(int i=0;i<adminIds.size();i++) {
				
				if(i==0) {
					oids = adminIds.get(0);
				}else {
					oids += "##"+adminIds.get(i);
				}
			}
		}
		return oids;
	}
}
