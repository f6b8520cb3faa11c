package com.dalvadex.shangm.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.follow.utils.FollowUtils;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.AppDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.PushContent;
import com.dalvadex.shangm.model.TimeStamp;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.SyLrResp;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Collections;
import java.util.Date;

import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Handles three kinds of intent. A gno extra refreshes that group's summary from local messages. A
 * push msg with an action creates or removes a group. Any other intent runs an incremental sync of
 * the group list.
 */
public class GroupReceiveService extends IntentService {

	private static final String TAG = "DATA";
	
	private static final String GROUP_API = "/god/group/552995";
	
	private String myOpenId;
	
	private Context mContext;
	/**
	 * High-water mark sent as "lts". It stays 0 until a stored value is read or a sync raises it.
	 */
	private long lts =0L;
	
	public GroupReceiveService() {
		super(GroupReceiveService.class.getName());
		this.mContext = this;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.i(TAG, "GroupReceiveService#onHandleIntent");
		// Read for every intent, so a login change between intents is picked up.
		myOpenId = LoginDao.getOpenId(x.getDb(MyApp.daoConfig));
		String msg = intent.getStringExtra("msg");
		String action = intent.getStringExtra("action");
		String load = intent.getStringExtra("load");
		String gno = intent.getStringExtra("gno");
		String read = intent.getStringExtra("read");
		intent.getStringExtra("fromPush");
		
		if(!StringUtils.isEmpty(gno)){
			SyLR dbSyLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), gno);
			if(dbSyLR != null){
				GMsg lastestMsg = null;
				if("25".equals(dbSyLR.getTp())){//显示哪条消息
					lastestMsg = MsgDao.getLastGMsgWithShow(x.getDb(MyApp.daoConfig), dbSyLR.getGno());
				}else{
					lastestMsg = MsgDao.getLastestMsg(x.getDb(MyApp.daoConfig), dbSyLR.getGno());
				}
				
				if(lastestMsg!=null){//有最后消息
					
					if(lastestMsg.getTp().equals("80")){//有@消息
						boolean atMyFlag = LoadChatDataUtils.getTextMsgAtSomebody(lastestMsg);
						// When getTextMsgAtSomebody returns true, the group's time and preview are
						// left untouched.
						if(!atMyFlag){
							// A message lts of 0 keeps the group's existing time.
							dbSyLR.setLt(lastestMsg.getLts()==0?dbSyLR.getLt():lastestMsg.getLts());
							String lastStr = FollowUtils.didConvertTip(this, lastestMsg);
							if(lastStr!=null && lastStr.length()>0){
								dbSyLR.setLtMsg(lastStr);
							}
						}
					}else{
						dbSyLR.setLt(lastestMsg.getLts()==0?dbSyLR.getLt():lastestMsg.getLts());
						String lastStr = FollowUtils.didConvertTip(this, lastestMsg);
						if(lastStr!=null && lastStr.length()>0){
							dbSyLR.setLtMsg(lastStr);
						}
					}
					
					// An existing unread count is kept. It is set to 1 only when lt, as updated
					// above, is older than the message, and the sender is known and is not the
					// current user.
					if(dbSyLR.getUnRead() == 0){
						dbSyLR.setUnRead(        ( dbSyLR.getLt() < lastestMsg.getLts() && 
												   myOpenId != null && 
												   ( !StringUtils.isEmpty(lastestMsg.getOid()) && 
												   !myOpenId.equals(lastestMsg.getOid()) 
												  ) 
											   ) 
									                ?1:0);
					}
					// Any non-null "read" extra forces unread to 0 and overrides the calculation.
					if(read!=null){
						dbSyLR.setUnRead(0);
					}
					dbSyLR.setMsgOpenId(lastestMsg.getOid());
					// The row is saved before the broadcasts so receivers read the updated values.
					GpDao.updateActiveGroup(x.getDb(MyApp.daoConfig),dbSyLR);

					//更新群组信息
					if(dbSyLR.getUnRead() > 0){
						Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", dbSyLR.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
						Intent group = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD");
						group.putExtra("gno", dbSyLR.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(group);
					}
					if(read!=null){
						Intent removeIntent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE");
						removeIntent.putExtra("gno", dbSyLR.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(removeIntent);
						Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
						groupIntent.putExtra("gno", dbSyLR.getGno());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
					}
				}
				
			}else{
				// A gno not found locally falls back to a full list sync.
				loadGroup(load);
			}
		}else if(!StringUtils.isEmpty(msg) && !StringUtils.isEmpty(action)){
			PushContent content = PushContent.fromJson(msg);
			if(content != null && !StringUtils.isEmpty(content.getContent())){
				SyLR newGrp = SyLR.fromJson(content.getContent());
				if("G1".equals(action)){//创建
					newGrp.setSt("Y");
					loadGroupWithGno(newGrp.getGno());
				}else{//解散
					// Every action other than "G1" deletes the group locally. Only "G2" also sends
					// the dismiss broadcast.
					GpDao.deleteGroup(x.getDb(MyApp.daoConfig), newGrp.getGno());
					
					Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
					groupIntent.putExtra("gno", newGrp.getGno());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
					if("G2".equals(action)){
						Intent dismissGroupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DISMISS"+newGrp.getGno());
						// This one is a system-wide broadcast, not a LocalBroadcastManager one.
						sendBroadcast(dismissGroupIntent);
					}
				}
			}
		}else{
			loadGroup(load);
		}
	}
	
	private void loadGroup(String load){
		org.xutils.http.RequestParams params = new org.xutils.http.RequestParams(getString(R.string.http_service_url)+GROUP_API);
		params.addHeader("Content-Type",
		"application/x-www-form-urlencoded;charset=UTF-8");
		params.setCacheMaxAge(30 * 1000);
		params.setConnectTimeout(60 * 1000);
		params.addBodyParameter("fromApp", MyApp.fromApp);
		String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		// Without a token nothing is sent and no finish broadcast goes out.
		if (!StringUtils.isEmpty(token)) {
			params.addBodyParameter("access_token", token);
			
			// The mark is stored per API path, so other endpoints keep their own.
			String apiLts = AppDao.getTimeStamp(x.getDb(MyApp.daoConfig), GROUP_API);
			if(apiLts!=null && apiLts.length()>0){
				lts = Long.parseLong(apiLts);
			}
			params.addBodyParameter("lts", String.valueOf(lts));
			try {
				String response = x.http().postSync(params, String.class);

				SyLrResp gpr = SyLrResp.fromJson(response);
				if (gpr != null && "0".equals(gpr.getError())) {
					if (gpr.getGroups() != null && gpr.getGroups().size() > 0) {
						//有新的群组生成
						
						if(gpr.getGroups().size() > 2){
							// Groups are sorted by their natural order only when there are more
							// than two. With one or two, the server order is kept.
							Collections.sort(gpr.getGroups());
						}
						
						
						for (SyLR syLR : gpr.getGroups()) {
							// Groups of type "99" are neither stored nor allowed to raise lts.
							if (!"99".equals(syLR.getTp())) {
								FollowUtils.updateGroup(mContext,syLR,false);
								// Keeps the maximum. For example, a stored 1000 with group times
								// 1200 and 1100 gives 1200.
								lts = (lts>syLR.getLt())?lts:syLR.getLt();
							}
						}
						// These config values are written only when at least one group came back.
						AppConfig appConf = new AppConfig();
						appConf.setConfKey("GROUP_BAN_TIME");
						appConf.setConfVal(gpr.getLiveBanTime());
						SyConfigDao.save(x.getDb(MyApp.daoConfig), appConf);
						
						AppConfig appConfig = new AppConfig();
						appConfig.setConfKey("GROUP_DELETE_SYSTEM");
						appConfig.setConfVal(DataGson.getInstance().toJson(gpr.getMsgsToDelete()));
						SyConfigDao.save(x.getDb(MyApp.daoConfig), appConfig);
						
						AppConfig liveTitleConfig = new AppConfig();
						liveTitleConfig.setConfKey("LIVE_TITLE");
						liveTitleConfig.setConfVal(DataGson.getInstance().toJson(gpr.getLiveRmTips()));
						SyConfigDao.save(x.getDb(MyApp.daoConfig), liveTitleConfig);
						
						// The mark is saved last. A failure earlier leaves the old mark, so the
						// next sync asks again from there.
						TimeStamp ts = new TimeStamp();
						ts.seturl(GROUP_API);
						ts.setLts(String.valueOf(lts));
						AppDao.saveTimeStamp(x.getDb(MyApp.daoConfig), ts);
					}
				}
			} catch (Throwable e) {
				Log.i(TAG, "GroupReceiveService#postSync@Throwable", e);
			}finally{
				// Runs on failure too, so listeners always stop waiting. The TOP variant is sent
				// only when load is "Y".
				Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
				if(load != null && load.equals("Y")){
					Intent groupIntent1 = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH_TOP");
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent1);
				}
			}
		}
	}
	
	/**
	 * Fetches one group by gno and rebuilds its preview text, time and unread count before storing
	 * it.
	 */
	private void loadGroupWithGno(String gno){
		RequestParams params = new RequestParams(getString(R.string.http_service_url)+"/god/group/gGpb");
		params.addHeader("Content-Type",
		"application/x-www-form-urlencoded;charset=UTF-8");
		params.setCacheMaxAge(30 * 1000);
		params.setConnectTimeout(60 * 1000);
		params.addBodyParameter("fromApp", MyApp.fromApp);
		String token = LoginDao.getToken(x.getDb(MyApp.daoConfig));
		if (!StringUtils.isEmpty(token)) {
			params.addBodyParameter("access_token", token);
			params.addBodyParameter("gno",gno);
			try {
				String response = x.http().postSync(params, String.class);
				SyLR gp = SyLR.fromJson(response);
				if(gp != null){
					GMsg lastestMsg = MsgDao.getLastestMsg(x.getDb(MyApp.daoConfig), gp.getGno());
					if(lastestMsg != null){
						// A hidden latest message, or no local message at all, gives the fixed
						// placeholder text and the current time.
						if("N".equals(lastestMsg.getIsShow())){
							gp.setLtMsg("不是好友不能看此内容");
							gp.setLt(new Date().getTime());
						}else{
							if(lastestMsg.getTp().equals("80")){//有@消息
								boolean atMyFlag = LoadChatDataUtils.getTextMsgAtSomebody(lastestMsg);
								if(!atMyFlag){
									String lastStr = FollowUtils.didConvertTip(mContext, lastestMsg);
									if(lastStr!=null && lastStr.length()>0){
										gp.setLtMsg(lastStr);
									}
									gp.setLt(lastestMsg.getLts());
								}
							}else{//非@消息
								String lastStr = FollowUtils.didConvertTip(mContext, lastestMsg);
								if(lastStr!=null && lastStr.length()>0){
									gp.setLtMsg(lastStr);
								}
								gp.setLt(lastestMsg.getLts());
							}
						}
					}else{
						gp.setLtMsg("不是好友不能看此内容");
						gp.setLt(new Date().getTime());
					}
					SyLR localGp = GpDao.getSyGp(ViewHolderUtils.getDb(), gp.getGno());
					if(localGp != null){
						// The unread count survives the delete and re-insert below.
						gp.setUnRead(localGp.getUnRead());
					}
					// Delete then save, so the stored row is fully replaced by the server copy.
					GpDao.deleteGroup(ViewHolderUtils.getDb(), gp.getGno());
					GpDao.saveSyGp(x.getDb(MyApp.daoConfig), gp);
				}
			} catch (Throwable e) {
				Log.i(TAG, "GroupReceiveService#postSync@Throwable", e);
			}finally{
				Intent groupIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(groupIntent);
			}
		}
	}
	
}
