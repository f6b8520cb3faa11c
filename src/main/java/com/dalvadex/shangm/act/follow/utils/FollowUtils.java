/*
 * Static helpers call the HTTP service through HttpUtil, write the results into the local database
 * and report back through ActionCallbackListener. Each request builds xUtils RequestParams from
 * the base URL string resource and posts it with a Handler. That Handler treats what 0 with a
 * non-null obj as the response text, parses it into a model and calls the listener; most methods
 * pass other results to LoadChatDataUtils.handleSyMessage. The follow-list load rewrites the
 * SuperGpModel table, may save the response's groups and preloads images on a background thread.
 * didConvertTip turns a message type code into the preview text that the list load and updateGroup
 * store on group rows. A DIS_UNREAD config flag is set by saveDiUnRead and consumed by
 * getDiUnRead.
 */
package com.dalvadex.shangm.act.follow.utils;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SuperGpModelDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.GroupHideResp;
import com.dalvadex.shangm.model.PushContent;
import com.dalvadex.shangm.model.group.SuperGpModel;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.SyLrResp;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.mine.UnHdlerOrderNum;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SinglePic;
import com.dalvadex.shangm.model.msg.SysMsg;
import com.dalvadex.shangm.model.redpaper.RedpaperCoin;
import com.dalvadex.shangm.model.reward.SendReward;
import com.dalvadex.shangm.model.update.UpdateVersion;
import com.dalvadex.shangm.service.MsgBtnStateService;
import com.dalvadex.shangm.service.UpdateUserProfileService;
import com.dalvadex.shangm.utils.AppInfoUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * All request and storage methods are static; they share state only through the database reached
 * via ViewHolderUtils.getDb() or x.getDb(MyApp.daoConfig).
 */
public class FollowUtils {

	private ProgressDialog pd;

	/**
	 * @Description:(游客登录)
	 */
	public static void getLoginToken(final Context context, final ActionCallbackListener<LoginResponse> listener) {
		if (NetUtils.isNetworkConnected(context)) {
			RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/passport/anony/token");
			params.addBodyParameter("client_id", "YOUR_CLIENT_ID");
			params.addBodyParameter("client_secret", "YOUR_CLIENT_SECRET");
			params.addBodyParameter("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

			// The Handler is built without a Looper argument, so it binds to the calling thread's
			// Looper and handleMessage runs there; the caller must be on a thread that has a
			// Looper, such as the main thread. The same holds for every request method below.
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// A null parse result and an error code other than "0" both show the server
					// error and fail the listener; only error "0" counts as a successful login.
					if (msg.what == 0 && msg.obj != null) {
						LoginResponse loginResponse = LoginResponse.toObject(msg.obj.toString());
						if (loginResponse == null) {
							DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
							listener.onFailure(null, null);
							return;
						} else if ("0".equals(loginResponse.getError())) {
							// The login info is saved before the services start because the
							// profile service intent reads the token back from the database just
							// written.
							LoginDao.saveLoginInfo(ViewHolderUtils.getDb(), loginResponse);
							context.startService(new Intent(context, MsgBtnStateService.class));
							Intent updateProfile = new Intent(context, UpdateUserProfileService.class);
							updateProfile.putExtra("token", LoginDao.getToken(ViewHolderUtils.getDb()));
							context.startService(updateProfile);
							// A local broadcast tells in-process receivers that the anonymous
							// login finished, before the listener is told of success.
							Intent intent = new Intent("com.dalvadex.emsq.action.ACTION_GROUP_TOURIST_LOGIN");
							LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
							listener.onSuccess(loginResponse);
						} else {
							DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
							listener.onFailure(null, null);
							return;
						}
					} else {
						// On any other result the raw message is also passed to handleSyMessage,
						// after the dialog and the listener failure.
						DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
						listener.onFailure(null, null);
						LoadChatDataUtils.handleSyMessage(msg, context);
					}
				}
			}, null, null);
		} else {
			// Without a network connection no request is sent; the msg_err_1000 message is shown
			// and the listener fails at once with null arguments.
			DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
			listener.onFailure(null, null);
		}

	}

	/**
	 * Posts the device info, phone IP and stored access token to the follow-list endpoint, then
	 * syncs local tables from the reply. For every what 0 reply listener.onSuccess(null) is
	 * called, even when parsing yields null and nothing is stored. A what 1 reply shows the server
	 * error and fails the listener. This method does not check the network first.
	 */
	public static void loadTouristFollowListData(final Context context, final ActionCallbackListener<SyLrResp> listener) {
		RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/friend/769175");
		params.addBodyParameter("ver", AppInfoUtil.getMechineInfo(context));
		params.addBodyParameter("ip", NetUtils.getPhoneIp());
		params.addBodyParameter("access_token", LoginDao.getToken(ViewHolderUtils.getDb()));
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// When obj is null neither case runs, so the listener gets no callback at all.
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						SyLrResp gpr = SyLrResp.fromJson(msg.obj.toString());
						if (gpr != null) {
							/** 获取登录token类型 */
							String token_type_temp = null;
							// The stored token type decides below whether the response's groups
							// are saved as default groups or the new-user path is taken.
							LoginResponse loginReponse = LoginDao.getLoginInfo(ViewHolderUtils.getDb());
							if (loginReponse != null && loginReponse.getToken_type() != null) {
								token_type_temp = loginReponse.getToken_type();
							}
							// Deleting every row first makes the table a copy of this response's
							// three lists. Each gno becomes one row tagged with the name of its
							// list; a null or empty list leaves no rows of that type.
							SuperGpModelDao.delAllData(ViewHolderUtils.getDb());
							if (gpr.getTopGnos() != null && gpr.getTopGnos().size() > 0) {
								for (String str : gpr.getTopGnos()) {
									SuperGpModel model = new SuperGpModel();
									model.setGno(str);
									model.setSuperType("topGnos");
									SuperGpModelDao.save(ViewHolderUtils.getDb(), model);
								}
							}
							if (gpr.getKfTipsGnos() != null && gpr.getKfTipsGnos().size() > 0) {
								for (String str : gpr.getKfTipsGnos()) {
									SuperGpModel model = new SuperGpModel();
									model.setGno(str);
									model.setSuperType("kfTipsGnos");
									SuperGpModelDao.save(ViewHolderUtils.getDb(), model);
								}
							}
							if (gpr.getNoDelGnos() != null && gpr.getNoDelGnos().size() > 0) {
								for (String str : gpr.getNoDelGnos()) {
									SuperGpModel model = new SuperGpModel();
									model.setGno(str);
									model.setSuperType("noDelGnos");
									SuperGpModelDao.save(ViewHolderUtils.getDb(), model);
								}
							}
							// Only a token type of exactly "anony" takes the default-group path; a
							// null or other type falls to the new-user check.
							if (!StringUtils.isEmpty(token_type_temp) && "anony".equals(token_type_temp)) {
								/** 游客登录加完默认群后各种群相关操作存库。 */
								if ("0".equals(gpr.getError()) && gpr.getGroups() != null && gpr.getGroups().size() > 0) {
									// Groups are sorted by SyLR's natural order, and only when
									// there are more than two.
									if (gpr.getGroups().size() > 2) {
										Collections.sort(gpr.getGroups());
									}
									List<SyLR> list = new ArrayList<SyLR>();
									list.addAll(gpr.getGroups());
									// The loop walks backwards, so removing the element at i does
									// not shift the indices still to be visited.
									for (int i = (list.size() - 1); i >= 0; i--) {
										SyLR syLR = list.get(i);
										// Groups of type "99" are dropped and never saved.
										if ("99".equals(syLR.getTp())) {
											list.remove(i);
										} else {
											SyLR dbSyLR = GpDao.getSyGp(ViewHolderUtils.getDb(), syLR.getGno());
											// Only groups not yet in the database are written, so
											// stored rows keep their local state. For example,
											// with group A already stored and group B new, only B
											// is saved, marked as default.
											if (dbSyLR == null) {
												if (syLR.getLastMsg() != null) {
													// The last message's timestamp replaces lt unless it
													// is 0; then the group's own lt is kept.
													syLR.setLt(syLR.getLastMsg().getLts() == 0 ? syLR.getLt() : syLR.getLastMsg().getLts());
													// A message with isShow "N" gets a fixed placeholder
													// text instead of a preview.
													if ("N".equals(syLR.getLastMsg().getIsShow())) {
														syLR.setLtMsg("\u4e0d\u662f\u597d\u53cb\u4e0d\u80fd\u770b\u6b64\u5185\u5bb9");
													} else {
														// For type 80, a message flagged by
														// getTextMsgAtSomebody gets the placeholder; any
														// other message gets the converted tip. A null or
														// empty tip leaves ltMsg unchanged.
														if (syLR.getLastMsg().getTp().equals("80")) {
															if (!LoadChatDataUtils.getTextMsgAtSomebody(syLR.getLastMsg())) {
																String lastStr = didConvertTip(context, syLR.getLastMsg());
																if (lastStr != null && lastStr.length() > 0) {
																	syLR.setLtMsg(lastStr);
																}
															} else {
																syLR.setLtMsg("\u4e0d\u662f\u597d\u53cb\u4e0d\u80fd\u770b\u6b64\u5185\u5bb9");
															}
														} else {
															String lastStr = didConvertTip(context, syLR.getLastMsg());
															if (lastStr != null && lastStr.length() > 0) {
																syLR.setLtMsg(lastStr);
															}
														}
													}
													syLR.setMsgOpenId(syLR.getLastMsg().getOid());
												}
												syLR.setIsDefault("Y");
												GpDao.saveSyGp(ViewHolderUtils.getDb(), syLR);
											}
										}
									}
									// After the group pass, three config values from the response
									// are stored: the live ban time, and the JSON of msgsToDelete
									// and of liveRmTips.
									AppConfig appConf = new AppConfig();
									appConf.setConfKey("GROUP_BAN_TIME");
									appConf.setConfVal(gpr.getLiveBanTime());
									SyConfigDao.save(ViewHolderUtils.getDb(), appConf);
									AppConfig appConfig = new AppConfig();
									appConfig.setConfKey("GROUP_DELETE_SYSTEM");
									appConfig.setConfVal(DataGson.getInstance().toJson(gpr.getMsgsToDelete()));
									SyConfigDao.save(ViewHolderUtils.getDb(), appConfig);
									AppConfig liveTitleConfig = new AppConfig();
									liveTitleConfig.setConfKey("LIVE_TITLE");
									String strLiveTile = DataGson.getInstance().toJson(gpr.getLiveRmTips());
									liveTitleConfig.setConfVal(strLiveTile);
									SyConfigDao.save(ViewHolderUtils.getDb(), liveTitleConfig);
								}
							} else if (gpr.getIsNewUsr() != null && gpr.getIsNewUsr().equals("Y")) {
								String gnos = SyConfigDao.getData(ViewHolderUtils.getDb(), "NEW_USER_GNOS");
								if (gnos != null) {
									Type t = new TypeToken<ArrayList<String>>() {
									}.getType();
									List<String> tripGnos = DataGson.getInstance().fromJson(gnos, t);
									if (tripGnos != null && tripGnos.size() > 0) {
										for (String gno : tripGnos) {
											LoadChatDataUtils.addMemOnBack(context, gno, LoginDao.getOpenId(ViewHolderUtils.getDb()),
													"Y");
										}
									}
								}
							}

							// Runs for every token type. Each top gno already stored is deleted
							// and saved again with isTop "Y"; gnos that are not stored are
							// skipped.
							if (gpr.getTopGnos() != null && gpr.getTopGnos().size() > 0) {
								for (String str : gpr.getTopGnos()) {
									SyLR dbSyLR = GpDao.getSyGp(ViewHolderUtils.getDb(), str);
									if (dbSyLR != null) {
										GpDao.deleteGroup(ViewHolderUtils.getDb(), str);
										dbSyLR.setIsTop("Y");
										GpDao.saveSyGp(ViewHolderUtils.getDb(), dbSyLR);
									}
								}
							}
							// Images load synchronously on a new thread so the Handler's thread is
							// not blocked. An exception stops the remaining loads and is only
							// printed.
							if (gpr.getImgRes() != null && gpr.getImgRes().size() > 0) {
								final List<String> list = gpr.getImgRes();
								// 后台预加载图片资源
								new Thread() {
									public void run() {
										try {
											for (int i = 0; i < list.size(); i++) {
												ImageLoader.getInstance().loadImageSync(list.get(i));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}.start();
							}
						}
						listener.onSuccess(null);
						break;
					// what 1 is treated as a server error.
					case 1:
						// 服务器异常
						DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
						listener.onFailure(null, null);
						LoadChatDataUtils.handleSyMessage(msg, context);
						break;
					}
				}
			}
		}, null, null);
	}

	/**
	 * 保存未读状态
	 */
	public static void saveDiUnRead() {
		// Any existing DIS_UNREAD row is deleted before the new one is saved, so the key is
		// rewritten rather than added again.
		if (SyConfigDao.getData(ViewHolderUtils.getDb(), "DIS_UNREAD") != null) {
			SyConfigDao.delete(ViewHolderUtils.getDb(), "DIS_UNREAD");
		}
		AppConfig appConfig = new AppConfig();
		appConfig.setConfKey("DIS_UNREAD");
		appConfig.setConfVal("Y");
		SyConfigDao.save(ViewHolderUtils.getDb(), appConfig);
	}

	/**
	 * 获取并清除未读状态
	 */
	public static boolean getDiUnRead() {
		// The flag is read and then deleted, so it is consumed. After saveDiUnRead the first call
		// returns true and later calls return false until the flag is saved again.
		String unRead = SyConfigDao.getData(ViewHolderUtils.getDb(), "DIS_UNREAD");
		if (SyConfigDao.getData(ViewHolderUtils.getDb(), "DIS_UNREAD") != null) {
			SyConfigDao.delete(ViewHolderUtils.getDb(), "DIS_UNREAD");
		}
		if (unRead != null && unRead.equals("Y")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 把tp转换成对应的提示文字，显示在最近列表Item上
	 */
	public static String didConvertTip(Context mContext, GMsg msg) {
		// Each type code maps to a string resource, most of them formatted with the sender name. A
		// null msg or a null type returns null, and an unlisted code gets lb_msg_type_unknow. For
		// example, tp "10" with nm "A" gives lb_msg_type_rectip_10 formatted with "A".
		String ltMsgTip = null;// 用于显示在列表的提示文本。
		if (msg == null) {
			return ltMsgTip;
		}
		if (msg != null && msg.getTp() == null) {
			return ltMsgTip;
		}
		if ("10".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_10, msg.getNm());
		} else if ("20".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_20, msg.getNm());
		} else if ("30".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_30, msg.getNm());
		} else if ("40".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_40, msg.getNm());
		} else if ("50".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_50, msg.getNm());
		} else if ("80".equals(msg.getTp())) {
			// Type 80 carries a JSON PushContent body, and its text is passed as a second format
			// argument after the sender name.
			PushContent content = PushContent.fromJson(msg.getMsg());
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_80, msg.getNm(), content.getText());
		} else if ("90".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_90, msg.getNm());
		} else if ("100".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_100, msg.getNm());
		} else if ("110".equals(msg.getTp())) {

			// Type 110 uses the emoji variant when the SinglePic body has isEmoji "Y"; a body that
			// does not parse falls back to the plain picture text.
			SinglePic rp = SinglePic.fromJson(msg.getMsg());
			if (rp != null && "Y".equals(rp.getIsEmoji()))
				ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_110_e, msg.getNm());
			else
				ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_110, msg.getNm());
		} else if ("120".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_120, msg.getNm());
		} else if ("121".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_121, msg.getNm());
		} else if ("160".equals(msg.getTp())) {
			// Type 160 is formatted with both sender and recipient. The recipient is an empty
			// string when the SendReward body is missing or has no name.
			SendReward sr = SendReward.fromJson(msg.getMsg());
			String toNm = "";
			if (sr != null && !StringUtils.isEmpty(sr.getToNm())) {
				toNm = sr.getToNm();
			}
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_160, msg.getNm(), toNm);
		} else if ("9999".equals(msg.getTp())) {
			// System messages (9999) show their own notify text only when it contains a fixed
			// keyword; every other case, including a missing body, uses a generic notice text.
			if (msg != null && msg.getMsg() != null) {
				SysMsg sysMsg = SysMsg.fromJson(msg.getMsg());
				if (sysMsg != null && sysMsg.getNotify() != null && sysMsg.getNotify().contains("撤回")) {
					ltMsgTip = sysMsg.getNotify();
				} else {
					ltMsgTip = "收到一条系统通知";
				}
			} else {
				ltMsgTip = "收到一条系统通知";
			}
		} else if ("190".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_190, msg.getNm());
		} else if ("11".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_11, msg.getNm());
		} else if ("200".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_200, msg.getNm());
		} else if ("210".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_210_new);
		} else if ("205".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_205);
		} else if ("210".equals(msg.getTp()) || "202".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_pay_ok);
		} else if ("180".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_180, msg.getNm());
		} else if ("211".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_211);
		} else if ("201".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_201, msg.getNm());
		} else if ("230".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_230, msg.getNm());
		} else if ("75".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_75, msg.getNm());
		} else if ("70".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_70, msg.getNm());
		} else if ("300".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_300);
		} else if ("55".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_55, msg.getNm());
		} else if ("500".equals(msg.getTp())) {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_rectip_500, msg.getNm());
		} else {
			ltMsgTip = mContext.getString(R.string.lb_msg_type_unknow);
		}
		return ltMsgTip;
	}

	/**
	 * 获取客服新消息数量
	 */
	public static void getMsgReplyCount(final Context mContext, final ActionCallbackListener<JSONObject> listener) {
		// Without a network nothing is sent and the listener is never called. Only what 0 is
		// handled: the parsed JSONObject goes to onSuccess, a parse failure returns silently, and
		// any other outcome gets no callback.
		if (MyApp.getInstance().isNetworkConnected()) {
			RequestParams params = new RequestParams(mContext.getString(R.string.http_service_url) + "/god/groupMsg/092631");
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.obj != null) {
						switch (msg.what) {
						case 0:
							try {
								JSONObject jsonResponse = new JSONObject(msg.obj.toString());
								listener.onSuccess(jsonResponse);
							} catch (Exception e) {
								return;
							}
							break;
						}
					}
				};
			}, null, null);
		}
	}

	/**
	 * 检测更新
	 */
	public static void didCheckUpdate(final Context mContext, final ActionCallbackListener<UpdateVersion> listener) {
		String httpUrl = mContext.getResources().getString(R.string.http_service_url) + "/base/profile/v2/gVer";
		RequestParams params = new RequestParams(httpUrl);
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0 && msg.obj != null) {
					UpdateVersion version = UpdateVersion.fromJson(msg.obj.toString());
					// The listener succeeds only when the server code is positive and above the
					// installed one. For example, installed 5 and server 7 stores the raw reply
					// under UPD_VER and calls onSuccess, while server 5, or a code of 0, calls
					// onFailure.
					if (version != null && version.getCode() > 0) {

						if (AppInfoUtil.getVersionCode(mContext) < version.getCode()) {
							AppConfig appConf = new AppConfig();
							appConf.setConfKey("UPD_VER");
							appConf.setConfVal(msg.obj.toString());
							SyConfigDao.save(ViewHolderUtils.getDb(), appConf);
							listener.onSuccess(version);
						} else {
							listener.onFailure(null, null);
						}
					} else {
						listener.onFailure(null, null);
					}
				} else {
					// Failed requests go only to handleSyMessage; the listener gets no callback on
					// this path.
					LoadChatDataUtils.handleSyMessage(msg, mContext);
				}
			}
		}, null, null);
	}

	/**
	 * 获取隐藏群数据
	 */
	public static void getGroupHideData(final Context context, final ActionCallbackListener<GroupHideResp> listener) {
		// Only a reply with error "0" reaches onSuccess. Other error codes and a missing network
		// give no callback, and what 1 goes to handleSyMessage.
		if (MyApp.getInstance().isNetworkConnected()) {
			RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/group/ghgnos");
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.obj != null) {
						switch (msg.what) {
						case 0:
							GroupHideResp groupHideResp = GroupHideResp.fromJson(msg.obj.toString());
							if ("0".equals(groupHideResp.getError())) {
								listener.onSuccess(groupHideResp);
							}
							break;
						case 1:
							LoadChatDataUtils.handleSyMessage(msg, context);
							break;
						}
					}
				};
			}, null, null);
		}
	}

	/**
	 * 保存隐藏群数据
	 */
	public static void saveGroupHideData(final Context context, String gnoStr, final ActionCallbackListener<GroupHideResp> listener) {
		if (MyApp.getInstance().isNetworkConnected()) {
			RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/group/shgnos");
			/** 隐藏群的gno */
			params.addBodyParameter("gnos", gnoStr);
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.obj != null) {
						switch (msg.what) {
						case 0:
							GroupHideResp groupHideResp = GroupHideResp.fromJson(msg.obj.toString());
							if ("0".equals(groupHideResp.getError())) {
								listener.onSuccess(groupHideResp);
							}
							break;
						case 1:
							LoadChatDataUtils.handleSyMessage(msg, context);
							break;
						}
					}
				};
			}, null, null);
		}

	}

	/**
	 * 保存隐藏群数据
	 */
	public static void deleteAndSaveGroupHideData(final Context context, String gnoStr, final ActionCallbackListener<GroupHideResp> listener) {
		// Posts to the same endpoint with the same field and handling as saveGroupHideData: only
		// error "0" calls onSuccess, and what 1 goes to handleSyMessage.
		if (MyApp.getInstance().isNetworkConnected()) {
			RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/group/shgnos");
			/** 隐藏群的gno */
			params.addBodyParameter("gnos", gnoStr);
			HttpUtil.getInstance().HttpPost(params, new Handler() {
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					if (msg.obj != null) {
						switch (msg.what) {
						case 0:
							GroupHideResp groupHideResp = GroupHideResp.fromJson(msg.obj.toString());
							if ("0".equals(groupHideResp.getError())) {
								listener.onSuccess(groupHideResp);
							}
							break;
						case 1:
							LoadChatDataUtils.handleSyMessage(msg, context);
							break;
						}
					}
				};
			}, null, null);
		}

	}

	/**
	 * 获取钱包余额
	 */
	public static void getWelletLeft(final Context mContext, final ActionCallbackListener<RedpaperCoin> listener) {
		String httpUrl = mContext.getResources().getString(R.string.http_service_url) + "/god/order/v2/gcf";
		RequestParams params = new RequestParams(httpUrl);
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0 && msg.obj != null) {
					RedpaperCoin rCoin = RedpaperCoin.fromJson((String) msg.obj);
					// Only a parsed reply with error "0" reaches onSuccess; other error codes give
					// no callback, and failed requests go to handleSyMessage.
					if (rCoin != null && "0".equals(rCoin.getError())) {
						listener.onSuccess(rCoin);
					}
				} else {
					LoadChatDataUtils.handleSyMessage(msg, mContext);
				}
			}
		}, null, null);

	}

	/** 更新群信息存库，updateList时未读置1并发送群更新广播 */
	public static void updateGroup(Context context, SyLR syLR, boolean updateList) {
		// The preview text and time come from the first source present: the newest stored message,
		// then syLR's own lastMsg, then the stored preview, then a generic text. A stored group is
		// updated in place, and a new group is inserted.
		SyLR dbSyLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), syLR.getGno());
		GMsg lastestMsg = MsgDao.getLastestMsg(x.getDb(MyApp.daoConfig), syLR.getGno());
		if (dbSyLR != null) {
			// For a stored group, the newest stored message takes priority over the lastMsg
			// carried in syLR.
			if (lastestMsg != null) {
				if ("N".equals(lastestMsg.getIsShow())) {
					syLR.setLtMsg("\u4e0d\u662f\u597d\u53cb\u4e0d\u80fd\u770b\u6b64\u5185\u5bb9");
				} else {
					// A type 80 message flagged by getTextMsgAtSomebody leaves both ltMsg and lt
					// untouched here, whereas the list load gives it the placeholder.
					if (lastestMsg.getTp().equals("80")) {
						if (!LoadChatDataUtils.getTextMsgAtSomebody(lastestMsg)) {
							String lastStr = didConvertTip(context, lastestMsg);
							if (lastStr != null && lastStr.length() > 0) {
								syLR.setLtMsg(lastStr);
							}
							syLR.setLt(lastestMsg.getLts());
						}
					} else {
						String lastStr = didConvertTip(context, lastestMsg);
						if (lastStr != null && lastStr.length() > 0) {
							syLR.setLtMsg(lastStr);
						}
						syLR.setLt(lastestMsg.getLts());
					}
				}
				// Unread is set to 1 when the stored row's lt is older than the newest message,
				// for example stored 100 and message 150; this happens whatever updateList is.
				if (dbSyLR.getLt() < lastestMsg.getLts()) {
					syLR.setUnRead(1);
				}
			} else if (syLR.getLastMsg() != null) {
				if ("N".equals(syLR.getLastMsg().getIsShow())) {
					syLR.setLtMsg("\u4e0d\u662f\u597d\u53cb\u4e0d\u80fd\u770b\u6b64\u5185\u5bb9");
				} else {
					if (syLR.getLastMsg().getTp().equals("80")) {
						if (!LoadChatDataUtils.getTextMsgAtSomebody(syLR.getLastMsg())) {
							String lastStr = didConvertTip(context, syLR.getLastMsg());
							if (lastStr != null && lastStr.length() > 0) {
								syLR.setLtMsg(lastStr);
							}
							syLR.setLt(syLR.getLastMsg().getLts());
						}
					} else {
						String lastStr = didConvertTip(context, syLR.getLastMsg());
						if (lastStr != null && lastStr.length() > 0) {
							syLR.setLtMsg(lastStr);
						}
						syLR.setLt(syLR.getLastMsg().getLts());
					}
				}
			} else if ((dbSyLR.getLtMsg() != null) && (syLR.getLtMsg() == null)) {
				syLR.setLtMsg(dbSyLR.getLtMsg());
			} else {
				syLR.setLtMsg("收到一条新消息");
			}
			GpDao.updateActiveGroup(x.getDb(MyApp.daoConfig), syLR);
		} else {

			if (syLR.getLastMsg() != null) {
				// As in the list load, a lastMsg time of 0 keeps syLR's own lt.
				syLR.setLt(syLR.getLastMsg().getLts() == 0 ? syLR.getLt() : syLR.getLastMsg().getLts());
				if ("N".equals(syLR.getLastMsg().getIsShow())) {
					syLR.setLtMsg("\u4e0d\u662f\u597d\u53cb\u4e0d\u80fd\u770b\u6b64\u5185\u5bb9");
				} else {
					if (syLR.getLastMsg().getTp().equals("80")) {
						if (!LoadChatDataUtils.getTextMsgAtSomebody(syLR.getLastMsg())) {
							String lastStr = didConvertTip(context, syLR.getLastMsg());
							if (lastStr != null && lastStr.length() > 0) {
								syLR.setLtMsg(lastStr);
							}
							syLR.setLt(syLR.getLastMsg().getLts());
						} else {
							// For a new group, a flagged type 80 message gets the generic
							// new-message text rather than a preview.
							syLR.setLtMsg("收到一条新消息");
						}
					} else {
						String lastStr = didConvertTip(context, syLR.getLastMsg());
						if (lastStr != null && lastStr.length() > 0) {
							syLR.setLtMsg(lastStr);
						}
						syLR.setLt(syLR.getLastMsg().getLts());
					}
				}
			} else {
				syLR.setLtMsg("收到一条新消息");
			}
			// A new group is marked unread only when updateList is true.
			if (updateList) {
				syLR.setUnRead(1);
			}
			GpDao.saveSyGp(x.getDb(MyApp.daoConfig), syLR);

		}
		// The update broadcast names the changed group by its gno.
		if (updateList) {
			Intent updateUnReadListIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
			updateUnReadListIntent.putExtra("gno", syLR.getGno());
			LocalBroadcastManager.getInstance(context).sendBroadcast(updateUnReadListIntent);
		}
	}

	/**
	 * 获取未处理订单数量
	 */
	public static void loadOrderData(final Context context, final ActionCallbackListener<UnHdlerOrderNum> listener) {
		final String token = LoginDao.getToken(ViewHolderUtils.getDb());
		// With no stored token or no network the method returns without any callback.
		if (StringUtils.isEmpty(token) || !MyApp.getInstance().isNetworkConnected()) {
			return;
		}
		RequestParams params = new RequestParams(context.getString(R.string.http_service_url) + "/god/prod/520678");
		// Replies may be served from cache for up to 30000 ms, and the connect timeout is 1 * 60 *
		// 1000 = 60000 ms.
		params.setCacheMaxAge(30000);
		params.setConnectTimeout(1 * 60 * 1000);
		params.addBodyParameter("access_token", token);
		HttpUtil.getInstance().HttpPost(params, new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// A what 0 reply with obj is parsed and passed to onSuccess; anything else goes to
				// handleSyMessage with no listener call.
				if (msg != null && msg.obj != null && msg.what == 0) {
					UnHdlerOrderNum orderNum = UnHdlerOrderNum.fromJson(msg.obj.toString());
					listener.onSuccess(orderNum);
				} else {
					LoadChatDataUtils.handleSyMessage(msg, context);
				}
			}

		}, null, null);
	}

	@SuppressLint("HandlerLeak")
	private Handler OrderHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

}
