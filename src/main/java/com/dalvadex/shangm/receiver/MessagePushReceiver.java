/*
 * Turns JPush broadcasts into app work for a logged-in user. Custom messages are dispatched on
 * their content-type code: most start a service with the message body as an extra, some send a
 * LocalBroadcastManager broadcast to in-app listeners, and one also plays a sound through
 * processCustomMessage. An opened notification reads a gno from its extras. If the local database
 * holds that group, it opens ChatAct or GroupChatAct; otherwise it hands the gno to
 * NotiPushToChatActService. isAppRunning only changes which activity flags are used.
 */
package com.dalvadex.shangm.receiver;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import cn.jpush.android.api.JPushInterface;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.service.AdminDesaFansSendMsgService;
import com.dalvadex.shangm.service.FansDisaSendMsgService;
import com.dalvadex.shangm.service.FriendsReceiveService;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.service.NotiPushToChatActService;
import com.dalvadex.shangm.service.RecommnentCommentMsgService;
import com.dalvadex.shangm.service.recommdFriendsService;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

public class MessagePushReceiver extends BroadcastReceiver {

	/**
	 * Type codes are compared with equals against EXTRA_CONTENT_TYPE; a null or unknown type
	 * matches no branch and is dropped silently.
	 */
	public static final String MSG_NEW = "M1";
	public static final String MSG_DEL = "M2";

	public static final String GROUP_NEW = "G1";
	public static final String GROUP_DISMISS = "G2";
	public static final String GROUP_DEL = "G3";
	public static final String GROUP_DISA_SENDMSG = "G4";
	public static final String GROUP_DISA_FROM_ADMIN_SENDMSG = "G5";

	public static final String FRIEND_INVITE = "F1";// 好友邀请
	public static final String FRIEND_ACCEPT = "F2";// 好友同意
	public static final String FRIEND_DEL = "F3";// 删除好友
	public static final String FRIEND_FIND = "F4";

	public static final String MSG_BC_SY_TEAM = "BC1";
	
	/** 推荐评论 */
	public static final String MSG_RECOMMENT_NOTI = "M4";
	
	/** 推荐删除评论 */
	public static final String MSG_RECOMMENT_Del_COMMENT_NOTI = "M5";
	
	/** extra:{gno, snd} */
	public static final String MSG_M6 = "M6";

	/**
	 * These codes are handled by local broadcasts: M7 and C1 forward the message body as
	 * "content", while M8 forwards the raw extras JSON.
	 */
	public static final String MSG_M7 = "M7";
	public static final String MSG_M8 = "M8";
	public static final String MSG_C1 = "C1";
	public static final String NOTI_N1 = "N1";
	public static final String NOTI_GAME1 = "GAME1";

	/**
	 * receivingNotification fetches this lazily and keeps it for later calls on the same receiver
	 * instance.
	 */
	private NotificationManager nm;

	@Override
	public void onReceive(final Context context, Intent intent) {
		// Login is checked before anything else, so pushes that arrive while logged out are
		// dropped, not queued.
		DbManager db = x.getDb(MyApp.daoConfig);
		if (!LoginDao.isLogin(db)) {
			return;
		}
		// A broadcast without extras does nothing, since every branch reads from the bundle.
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
				// For custom messages the body carries the main payload (a gno, cid or content
				// string depending on the type), and EXTRA_CONTENT_TYPE carries the code.
				String msg = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				String type = bundle.getString(JPushInterface.EXTRA_CONTENT_TYPE);
				if (MSG_NEW.equals(type) || MSG_DEL.equals(type)) {
					String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					// Gson returns null for a null extras string, and the containsKey guard below
					// handles that null map.
					Map<String, String> map = DataGson.getInstance().fromJson(extras,
							Map.class);
					// The body is passed as "gno"; "msgTp" is copied from the extras only when the
					// key is present.
					Intent intent_ = new Intent(context,
							GroupMsgReceiveService.class);
					intent_.putExtra("justLoading", true);
					intent_.putExtra("gno", msg);
					intent_.putExtra("fromPush", "Y");
					if (map != null && map.containsKey("msgTp")) {
						intent_.putExtra("msgTp", map.get("msgTp"));
					}
					context.startService(intent_);

				} else if (GROUP_NEW.equals(type) || GROUP_DISMISS.equals(type)
						|| GROUP_DEL.equals(type)) {
					// All three group codes share one service; the code passed in "action" is the
					// only thing that tells them apart.
					Intent intent_ = new Intent(context,
							GroupReceiveService.class);
					intent_.putExtra("msg", msg);
					intent_.putExtra("action", type);
					context.startService(intent_);
				} else if ((FRIEND_INVITE.equals(type)) || (FRIEND_ACCEPT.equals(type))
						|| (FRIEND_DEL.equals(type))) {

					// Follows the same pattern as the group branch: the body goes in "msg" and the
					// code in "action".
					Intent intent_ = new Intent(context,
							FriendsReceiveService.class);
					intent_.putExtra("msg", msg);
					intent_.putExtra("action", type);
					context.startService(intent_);
				}

				else if (FRIEND_FIND.equals(type)) {
					// F4 starts recommdFriendsService with no extras; the body is not forwarded.
					Intent intent_ = new Intent(context,
							recommdFriendsService.class);
					context.startService(intent_);
				}

				else if (MSG_BC_SY_TEAM.equals(type)) {
					// nothing to do for this type
				}

				else if (GROUP_DISA_SENDMSG.equals(type)) {

					// G4 and G5 differ only in the service started; both pass the body as "msg".
					Intent dd = new Intent(context, FansDisaSendMsgService.class);
					dd.putExtra("msg", msg);
					context.startService(dd);
				}

				else if (GROUP_DISA_FROM_ADMIN_SENDMSG.equals(type)) {

					Intent dd = new Intent(context,
							AdminDesaFansSendMsgService.class);
					dd.putExtra("msg", msg);
					context.startService(dd);
				}

				else if (MSG_RECOMMENT_NOTI.equals(type)) {// 推荐评论
					Intent dd = new Intent(context,
							RecommnentCommentMsgService.class);
					dd.putExtra("msg", msg);
					context.startService(dd);
				} else if (MSG_RECOMMENT_Del_COMMENT_NOTI.equals(type)) {// 推荐删除评论
					// Deletion reaches in-app listeners through a local broadcast that carries the
					// body as "cid"; no service runs.
					Intent de_roomComment = new Intent(
							"com.dalvadex.shangm.action.ACTION_RECOMMENT_DEL_COMMENT_MSG");
					de_roomComment.putExtra("cid", msg);
					LocalBroadcastManager.getInstance(context).sendBroadcast(de_roomComment);

				}
				else if (NOTI_N1.equals(type)) {
					String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					// The defaults stay "" if extras is not valid JSON or lacks a key. If "cnt"
					// parses but "head" is missing, cnt keeps its value and head stays "".
					String cnt = "";
					String head = "";
					try {
						JSONObject jsonResponse = new JSONObject(extras);
						cnt = jsonResponse.getString("cnt");
						head = jsonResponse.getString("head");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Both broadcasts are sent even when parsing failed, one with the parsed
					// fields and one with "RecommentNew" set to "N".
					Intent notiIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
					notiIntent.putExtra("cnt", cnt);
					notiIntent.putExtra("head", head);
					LocalBroadcastManager.getInstance(context).sendBroadcast(notiIntent);

					Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
					newIntent.putExtra("RecommentNew", "N");
					LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
				}
				else if (MSG_M6.equals(type)) {
					String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					
					// Here the gno comes from the extras, not the body. On a parse failure it
					// stays "", and the service is still started with an empty gno.
					String gno = "";
					try {
						JSONObject jsonResponse = new JSONObject(extras);
						gno = jsonResponse.getString("gno");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Unlike the M1/M2 branch, this start sets no "fromPush" or "msgTp" extra.
					Intent intent_ = new Intent(context, GroupMsgReceiveService.class);
					intent_.putExtra("justLoading", true);
					intent_.putExtra("gno", gno);
					context.startService(intent_);
					
					// Sound playback runs after the service start and reads the same extras again
					// for "snd".
					processCustomMessage(context, bundle);
				}
				else if (MSG_C1.equals(type)) {
					Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_COIN_CHANGE");
					newIntent.putExtra("content", msg);
					LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
				}
				else if (MSG_M7.equals(type)) {
					Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_TAN_MU");
					newIntent.putExtra("content", msg);
					LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
				}
				else if (MSG_M8.equals(type)) {
					String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
					// The extras JSON is forwarded unparsed, so receivers of this action must
					// parse it themselves.
					Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_LT_CNT");
					newIntent.putExtra("content", extras);
					LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
				}
			}
			else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				// nothing to do when a notification arrives
			}
			else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
				// Missing or malformed extras leave gno as "", and the length check below then
				// skips all routing.
				String gno = "";
				try {
					JSONObject jsonResponse = new JSONObject(extras);
					gno = jsonResponse.getString("gno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (gno != null && gno.length() > 0) {
					// Both branches below choose the same targets and differ only in flags. When
					// the app is running, CLEAR_TOP also closes the activities above an existing
					// instance of the chat screen in its task.
					if (isAppRunning(context, context.getPackageName())) {
						// A group known locally opens a chat screen directly; an unknown gno goes
						// to NotiPushToChatActService instead.
						if (GpDao.isExistGp(db, gno)) {
							SyLR gp = GpDao.getSyGp(db, gno);
							// Type "25" selects ChatAct, while any other type or a null group
							// selects GroupChatAct; for example, tp "25" opens ChatAct and tp "3"
							// opens GroupChatAct.
							if (gp != null && "25".equals(gp.getTp())) {
								Intent intent_ = new Intent(context, ChatAct.class);
								intent_.putExtra("gno", gno);
								intent_.putExtra("fromNoti", "Y");
								// FLAG_ACTIVITY_NEW_TASK is required because a receiver's context
								// is not an activity, and starting an activity from it without
								// this flag throws.
								intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent_);
							} else {
								Intent intent_ = new Intent(context, GroupChatAct.class);
								intent_.putExtra("gno", gno);
								intent_.putExtra("fromNoti", "Y");
								intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(intent_);
							}
						}
						else {
							Intent intent_ = new Intent(context, NotiPushToChatActService.class);
							intent_.putExtra("gno", gno);
							context.startService(intent_);
						}
					}
					else {
						if (GpDao.isExistGp(db, gno)) {
							SyLR gp = GpDao.getSyGp(db, gno);
							if (gp != null && "25".equals(gp.getTp())) {
								Intent intent_ = new Intent(context, ChatAct.class);
								intent_.putExtra("gno", gno);
								intent_.putExtra("fromNoti", "Y");
								// Only NEW_TASK is set here, the minimum needed to start an
								// activity from a receiver.
								intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent_);
							} else {
								Intent intent_ = new Intent(context, GroupChatAct.class);
								intent_.putExtra("gno", gno);
								intent_.putExtra("fromNoti", "Y");
								intent_.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(intent_);
							}
						}
						else {
							Intent intent_ = new Intent(context, NotiPushToChatActService.class);
							intent_.putExtra("gno", gno);
							context.startService(intent_);
						}
					}
				}
			}
		}
	}

	private void receivingNotification(Context context, Bundle bundle) {
		if (nm == null) {
			nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_ALERT);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentTitle(title);
		builder.setContentText(message).setSmallIcon(R.drawable.logo);
		builder.setDefaults(Notification.DEFAULT_SOUND);
		//message要求能显示多行
		builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
		// The fixed id 1 means each call replaces the notification this method posted before,
		// rather than stacking a new one.
		nm.notify(1, builder.build());
	}
	
	/**
	 * 判断某一应用程序是否在运行
	 * 
	 * @param context
	 * @param packageName
	 * @return true 表示正在运行，false 表示没有运行
	 */
	public static boolean isAppRunning(Context context, String packageName) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// A null process list counts as not running.
		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null) {
			for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				// Only exact process names match, so a process named "<package>:suffix" does not
				// count.
				if (processInfo.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Plays the asset named by "snd" in the extras once; a failure at any step is logged and
	 * swallowed.
	 */
	private static void processCustomMessage(Context context, Bundle bundle) {

		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		// snd stays "" when extras lacks the key or fails to parse, and the early return below
		// then skips playback.
		String snd = "";
		try {
			JSONObject jsonResponse = new JSONObject(extras);
			snd = jsonResponse.getString("snd");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if (snd.length() == 0) {
			return;
		}
		
		try {
			AssetManager assetManager = context.getAssets();
			AssetFileDescriptor afd;
			// openFd works only for assets stored uncompressed; a missing or compressed asset
			// throws, and the catch below logs and ignores it.
			afd = assetManager.openFd(snd);
			
			if(afd != null) {
				MediaPlayer player = new MediaPlayer();
				player.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(),afd.getLength());
				// A volume of 0.3 on both channels is 30% of the stream volume. prepare() is
				// synchronous, so it blocks this thread until the asset is ready.
				player.setVolume(0.3f, 0.3f);
				player.setLooping(false);
				player.prepare();
				player.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
