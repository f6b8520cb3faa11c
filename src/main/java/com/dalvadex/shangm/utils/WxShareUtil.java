/*
 * Builds WeChat share requests for an image, plain text, a web page or a mini program and hands
 * each to the api held by MyApp. Each request carries the message, a transaction id and a scene.
 * Cropped thumbnails are recycled in a finally block, so they are freed even when sending throws.
 * The web page and mini-program variants start PushLimitService first. bytes2kb is a standalone
 * size formatter.
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.service.PushLimitService;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.math.BigDecimal;

public class WxShareUtil {

	/**
	 * 显示时间轴的最低版本
	 */
	public static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * 发送图片到微信
	 * @param mApp 
	 * @param mContext
	 * @param title
	 * @param content
	 * @param bmp
	 * @param isTimeline   true:朋友圈 false:聊天
	 */
	public static void sendImageToWx(MyApp mApp, Context mContext,String title, String content, Bitmap bmp, boolean isTimeline){
		// Only the cropped thumbnail is tracked for recycling. It stays null when no thumbnail was
		// made, which the finally block checks.
		Bitmap thumbBmp = null;
		try {
			WXImageObject imgObj = null;
			WXMediaMessage msg = null;
			// A null or zero-size bitmap sends nothing, and no error is raised.
			if (bmp != null && bmp.getByteCount() > 0) {
				imgObj = new WXImageObject(bmp);

				msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				thumbBmp = BitmapUtil.imageCrop(bmp, 60);
				msg.thumbData = DisplayUtil.bmpToByteArray(thumbBmp, true);
				
				if(StringUtils.isEmpty(content)){
					content = mContext.getString(R.string.app_name);
				}else if(content.length()>500){
					// An empty description becomes the app name. A description longer than 500
					// characters is cut to 500 plus "...", 503 characters in total.
					content = content.substring(0,500)+"...";
				}
				msg.title = title;
				msg.description = content;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds serves as the transaction id, the same value
				// buildTransaction(null) would give.
				req.transaction = String.valueOf(System.currentTimeMillis());
				req.message = msg;
				if (isTimeline) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				} else {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				}
				mApp.api.sendReq(req);
			}
		} finally {
			if (thumbBmp != null && !thumbBmp.isRecycled()) {
				thumbBmp.recycle();
			}
		}
	}
	/**
	 * 发送文字到微信
	 * @param mApp
	 * @param mContext
	 * @param content
	 * @param isTimeline
	 */
	public static void sendTextToWx(MyApp mApp, Context mContext, String content,boolean isTimeline) {

		WXTextObject textObj = new WXTextObject();
		// content must be non-null. Text over 5000 characters is cut to 5000 plus "...".
		textObj.text = (content.length()>5000) ? content.substring(0,5000)+"..." : content;
		
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		// The description is the lb_comefrom_share format filled with the app name.
		msg.description = mContext.getString(R.string.lb_comefrom_share,mContext.getString(R.string.app_name));

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.message = msg;
		req.transaction =  String.valueOf(System.currentTimeMillis());
		if (isTimeline) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		} else {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		}
		mApp.api.sendReq(req);
	}
	/**
	 * 发送网页
	 * @param mApp
	 * @param mContext
	 * @param title
	 * @param content
	 * @param url
	 * @param bmp
	 * @param isTimeline  true:朋友圈  false聊天
	 */
	public static void sendWebPageToWx(MyApp mApp, Context mContext, String title, String content, String url, Bitmap bmp, boolean isTimeline) {
		// PushLimitService is started on every call, before the request is built.
		mContext.startService(new Intent(mContext, PushLimitService.class));
		Bitmap thumbBmp = null;
		try{
			WXWebpageObject webpage = null;
			WXMediaMessage msg = null;
			webpage = new WXWebpageObject();
			webpage.webpageUrl = url;
			msg = new WXMediaMessage(webpage);
			// 设置分享标题
			if (!StringUtils.isEmpty(title)) {
				msg.title = title;
			}else{
				msg.title = "";
			}
			// 分享内容，将描述信息显示在对话框,本页面不显示该描述信息
			if (!StringUtils.isEmpty(content)){
				msg.description =   content;
			}else{
				msg.description = "";
			}
			DialogUtils.showProgress(mContext, null);
			DialogUtils.disProgress();
			// The thumbnail is optional for a web page: without a non-empty bitmap the page is sent
			// without one.
			if (bmp != null && bmp.getByteCount() > 0) {
				// Without a non-empty bitmap, thumbBmp stays null and no thumbData is set. The
				// crop uses an imageCrop argument of 80 here, against 60 for the image share.
				thumbBmp = BitmapUtil.imageCrop(bmp,80);
				// 设置分享图片,显示在消息对话框
				msg.thumbData = DisplayUtil.bmpToByteArray(thumbBmp, true);
			}
			// 封装数据
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// transaction用于唯一标识一个请求（可自定义）
			req.transaction =  String.valueOf(System.currentTimeMillis());
			req.message = msg;
			if (isTimeline) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			} else {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			}
			mApp.api.sendReq(req);
		}finally{
			if (thumbBmp != null && !thumbBmp.isRecycled()) {
				thumbBmp.recycle();
			}
		}
	}
	
	/**
	 * Always shares to the timeline scene, with no chat option. tfInfo "Y" selects the grpchat
	 * page, and anything else, including null, selects the grp_new chat page. For example, gno
	 * "12" with no openId gives pages/grp_new/chat?gno=12&isFirst=Y&isTm=Y.
	 */
	public static void sendMiniProgramToWx(MyApp mApp, Context mContext, String title, String content, String url, Bitmap bmp,String gno,String tfInfo){
		mContext.startService(new Intent(mContext, PushLimitService.class));
		String path = "pages/grp_new/chat?gno="+gno+"&isFirst=Y&isTm=Y";
		if("Y".equals(tfInfo)){
			path = "pages/grpchat/grpchat?gno="+gno+"&isFirst=Y&isTm=Y";
		}
		// An openId is appended only when the login store returns one. The store is read a second
		// time for the append.
		if(LoginDao.getOpenId(mApp.db)!=null){
			path += "&openId=" + LoginDao.getOpenId(mApp.db);
		}
		WXMiniProgramObject miniProgram = new WXMiniProgramObject();
		miniProgram.webpageUrl = "http://www.qq.com";                       // 兼容低版本的网页链接
		// The key configured on MyApp takes precedence, and the string resource is used only when
		// it is null.
		if(mApp.wxAppKey!=null){
			miniProgram.userName = mApp.wxAppKey;     				// 小程序原始id
		}else{
			miniProgram.userName =  mContext.getString(R.string.wx_min_program_key);
		}
		
		miniProgram.path = path;            			// 小程序页面路径
		WXMediaMessage msg = new WXMediaMessage(miniProgram);
		msg.title = title;                    				// 小程序消息title
		msg.description = content;               			// 小程序消息desc
		// Without a caller bitmap, the bundled share_minirogram drawable is decoded and used as
		// the thumbnail.
		if(bmp!=null){
			msg.setThumbImage(bmp);
		}else{
			Bitmap temp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.share_minirogram);
			msg.setThumbImage(temp);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id is "webpage" followed by the current millisecond count.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		mApp.api.sendReq(req);
	}

	/**
	 * 用于分享页面时生成交易
	 * @param type
	 * @return
	 */
	public static String buildTransaction(final String type) {
		// A null type gives the bare millisecond count. Otherwise the type is placed in front of
		// the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	/**
	 * 字节数转换为 MB/KB 字符串
	 * @param bytes
	 * @return
	 */
	public static String bytes2kb(long bytes) {
		// Rounds up to two decimals. For example, 1,048,577 bytes gives 1.01 and "1.01MB", and
		// 1,572,864 bytes gives "1.5MB". Exactly 1 MB is not above 1, so 1,048,576 bytes falls
		// through to "1024.0KB".
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		if (returnValue > 1)
			return (returnValue + "MB");
		BigDecimal kilobyte = new BigDecimal(1024);
		returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		// The float's own formatting is used, so 2048 bytes gives "2.0KB" rather than two fixed
		// decimals.
		return (returnValue + "KB");
	}
}
