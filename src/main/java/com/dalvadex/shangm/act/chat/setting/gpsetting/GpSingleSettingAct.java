/*
 * Shows the settings screen for one group chat passed in the intent as "gp": a grid of member
 * heads, a pin-to-top switch, a notification switch and a leave-group button. onCreate reads the
 * group, then initView binds the views, initData seeds gpInfo, and showData fills the grid and
 * attaches the leave and notification handlers. Leaving and changing notifications post to the
 * server through HttpUtil, whose replies go to ExitGpHandler or ChangePushStHandler. Both requests
 * share the params, respData, progressDialog, canceable and isLoading fields, so a second request
 * is refused while one is running. The pin switch only writes to the local database and broadcasts
 * the change, with no server request.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.contacts.AddMemListAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.follow.FollowAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.group.setting.GpInfo;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.service.GroupReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class GpSingleSettingAct extends BaseAct implements HttpUtil.HttpCallBack{
	public final static String TAG = "GpSingleSettingAct";
	private ToggleButton tgl_msg_rec_btn;
	private TextView tv_del_exit_gp;
	LoginUser login;
	private String http_url;
	private SyLR gp;
	/**
	 * Backing list of the head grid; setMemList refills it in place and always ends it with a
	 * blank Contact used as the invite tile.
	 */
	List<Contact> mems;
	private TextView tv_title;
	private ImageView iv_left;
	private MyGridView gv_head;
	private LinearLayout ll_gp_name;
	private LinearLayout ll_report;
	HeadGridAdapter headAdapter;
	private ToggleButton tgl_msg_message_top;
	private GpInfo gpInfo;
	/**
	 * Handle of the running request, handed over by getHttp; it is cancelled when the progress
	 * dialog is dismissed or the activity is destroyed.
	 */
	org.xutils.common.Callback.Cancelable canceable;
	ExitGpHandler exitGpHandler = new ExitGpHandler(this);
	ChangePushStHandler pushHandler = new ChangePushStHandler(this);
	/**
	 * Set when exitGp or setPushSt starts a request and cleared by onFail, either handler or the
	 * dialog's dismiss listener; while set, both methods show msg_err_600 instead of sending.
	 */
	private boolean isLoading = false;
	RequestParams params;
	MyProgressDialog progressDialog;
	/**
	 * Carrier for a request; setPushSt puts the requested push state in its reqId so the reply
	 * handler knows what to save, while exitGp passes whatever is left here, which is null before
	 * any push change.
	 */
	RespData respData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.act_gp_single_setting);
		gp = (SyLR) getIntent().getSerializableExtra("gp");
		http_url = getString(R.string.http_service_url);
		login = UserProfileDao.getLoginUserInfo(mApp.db);

		// Without a "gp" extra no views are bound and no listeners are attached, so the screen
		// stays inert.
		if(gp!=null){
			initView();
		}
		
		MyApp.getInstance().register(this);
	}

	void initView (){
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		super.initView(getString(R.string.lb_friend_setting), tv_title, iv_left, null, this);
		ll_gp_name = (LinearLayout) findViewById(R.id.ll_gp_name);
		gv_head = (MyGridView) findViewById(R.id.gv_head);
		ll_report = (LinearLayout) findViewById(R.id.ll_report);
		tv_del_exit_gp = (TextView) findViewById(R.id.tv_del_exit_gp);
		tgl_msg_rec_btn = (ToggleButton) findViewById(R.id.tgl_msg_rec_btn);
		tgl_msg_message_top = (ToggleButton) findViewById(R.id.tgl_msg_message_top);
		// "Y" checks the switch and any other value unchecks it, while null keeps the layout
		// default; this runs before the listener is attached, so no broadcast fires on opening.
		if (gp.getIsTop()!=null) {
			if(gp.getIsTop().equals("Y")){
				tgl_msg_message_top.setChecked(true);
			}else{
				tgl_msg_message_top.setChecked(false);
			}
		}
		tgl_msg_message_top.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Writes the flag both on the object returned by GpDao.getSyGp and in the stored
				// row, then broadcasts locally with the group number; pinning and unpinning use
				// different actions, and the gp field itself is not changed.
				if (isChecked) {
					String str=gp.getGno();
					GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("Y");
					GpDao.updateTop(mApp.db,gp.getGno(),"Y");
					Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
					intent.putExtra("gno", str);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				} else {
					String str=gp.getGno();
					GpDao.getSyGp(mApp.db, gp.getGno()).setIsTop("N");
					GpDao.updateTop(mApp.db,gp.getGno(),"N");
					Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE");
					intent.putExtra("gno", str);
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				}
			}
		});
		mems = new ArrayList<>();
		headAdapter = new HeadGridAdapter(mContext, mems, ImageUtil.getHeadOptionsInstance());
		gv_head.setAdapter(headAdapter);
		gv_head.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An entry with an oid opens a profile, while the trailing blank Contact added by
				// setMemList has no oid and opens the invite screen with gp and gpInfo.
				Contact mem = mems.get(position);
				if (mem != null && !StringUtils.isEmpty(mem.getOid())) {
					// The oid of a matching stored contact is preferred, falling back to the
					// entry's own oid when none is found.
					Contact c = ContactDao.getContactByGno(mApp.db, mem.getOid());
					Intent intent = new Intent(mContext, FriendInfoAct.class);
					if (c != null && !StringUtils.isEmpty(c.getOid())) {
						intent.putExtra("oid", c.getOid());
					} else {
						intent.putExtra("oid", mem.getOid());
					}
					startActivity(intent);
				} else {
					Intent intent = new Intent(mContext, AddMemListAct.class);
					intent.putExtra("gp", gp);
					intent.putExtra("gpInfo", gpInfo);
					startActivity(intent);
				}
			}
		});
		// initData must run before showData because setMemList reads gpInfo, which would otherwise
		// be null.
		initData();
		showData();
	}

	void initData() {
		// gpInfo gets a single member built from the group's own name, icon and number, so the
		// grid shows that head plus the invite tile.
		gpInfo = new GpInfo();
		List<Contact> tempMems = new ArrayList<>();
		gpInfo.setMem(tempMems);
		Contact mem = new Contact();
		mem.setNm(gp.getNm());
		mem.setImg(gp.getIco());
		mem.setOid(gp.getGno());
		tempMems.add(mem);
	}
	private void setProgressDialogDismissListen(){
		if(progressDialog != null){
			progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Dismissing the dialog cancels any pending request and clears isLoading, so a
					// later tap can send again.
					if(canceable != null){
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}
	}
	void showData () {
		if (gp != null) {
			setMemList ();

			//退出群
			tv_del_exit_gp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitGp(false);
				}
			});
			//消息通知开关
			setPushStBtn();
		}
	}
	private void setMemList () {
		if (gpInfo.getMem() != null && gpInfo.getMem().size() > 0) {
			mems.clear();
			// At most 29 entries are shown before the invite tile: 35 members give 29 plus 1 = 30
			// tiles, and 3 members give 4 tiles.
			if (gpInfo.getMem().size() <= 29) {
				mems.addAll(gpInfo.getMem());
			} else {
				mems.addAll(gpInfo.getMem().subList(0, 29));
			}
			mems.add(new Contact());
			headAdapter = new HeadGridAdapter(mContext, mems, ImageUtil.getHeadOptionsInstance());
			gv_head.setAdapter(headAdapter);
		}
	}
	/**
	 * 退出群请求
	 * @param isExit 选择请求地址
	 */
	private void exitGp(boolean isExit) {
		if(mApp.isNetworkConnected()){
			if(!isLoading){
				isLoading = true;
				// isExit picks between two endpoints; the only call in this class passes false.
				if(isExit){
					params = new RequestParams(http_url+"/god/group/331521");
				}else{
					params = new RequestParams(http_url+"/god/group/175288");
				}
				// gno goes into the body only when the group has a non-empty number.
				if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
					params.addBodyParameter("gno", gp.getGno());
				}

				// The dialog is tagged with TAG so that disProgress(TAG) in onFail, both handlers
				// and onDestroy can close it.
				progressDialog = DialogUtils.showProgress(TAG,mContext,"",false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, exitGpHandler, respData, this);
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		}else{
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	private void delGpFromDb () {
		// The database deletes run on HttpUtil's executor, so the broadcast and navigation below
		// may happen before they finish.
		HttpUtil.getInstance().getExecutorService().execute(new Runnable() {
			@Override
			public void run() {
				GpDao.deleteGroup(mApp.db, gp.getGno());
				MsgDao.delAllMsgByGno(mApp.db, gp.getGno());
			}
		});
		Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
		intent.putExtra("gno", gp.getGno());
		// This uses a global broadcast, unlike the pin switch's local ones, so only receivers
		// registered with the system get it.
		sendBroadcast(intent);
		Intent intent2=new Intent(mContext,FollowAct.class);
		// CLEAR_TOP brings back an existing FollowAct in the task and closes the activities above
		// it; finish also closes this one.
		intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent2);
		finish();
	}

	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		isLoading = false;
		DialogUtils.disProgress(TAG);
		DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		// Posts the same params again with the same handler and respData.
		HttpUtil.getInstance().HttpPost(params, handler, respData, this);
	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		this.canceable = canceable;
	}
	/**
	 * Handles the leave-group reply, where what 0 carries a JSON string; an error code of "0"
	 * deletes the group locally and leaves the screen, and anything else shows a server error. The
	 * weak reference lets a destroyed activity be collected, and later replies are then ignored.
	 */
	private static class ExitGpHandler extends Handler{
		WeakReference<GpSingleSettingAct> mFmtReference;
		ExitGpHandler(GpSingleSettingAct act){
			mFmtReference = new WeakReference<>(act);
		}
		@Override
		public void handleMessage(Message msg) {
			GpSingleSettingAct act = mFmtReference.get();
			if(act != null){
				// With no payload, no message is shown, but the flag and the dialog are still
				// reset below.
				if(msg.obj != null){
					switch (msg.what){
						case 0:
							EntityData data = EntityData.fromJson(msg.obj.toString());
							if(data != null){
								if("0".equals(data.getError())){
									act.delGpFromDb();
								}else{
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								}
							}else{
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here also runs the dismiss listener, which cancels the request; the explicit
		// cancel below covers the case where no dialog was created.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
		if(canceable != null){
			canceable.cancel();
			canceable = null;
		}
	}
	private void setPushStBtn(){
		// The listener is detached while the state is set so that setChecked does not send a
		// request; this method runs again after each successful change.
		tgl_msg_rec_btn.setOnCheckedChangeListener(null);
		// The switch is checked unless pushSt is "Y", so a null pushSt shows as checked.
		if(gp != null && "Y".equals(gp.getPushSt())){
			tgl_msg_rec_btn.setChecked(false);
		}else{
			tgl_msg_rec_btn.setChecked(true);
		}
		tgl_msg_rec_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning the switch on sends "N" and turning it off sends "Y", the reverse of the
				// checked state.
				if (isChecked) {
					setPushSt("N");
				} else {
					setPushSt("Y");
				}
			}
		});
	}
	/**
	 * 设置群免打扰
	 * */
	private void setPushSt(String st){
		if(mApp.isNetworkConnected()){
			if(!isLoading){
				isLoading = true;
				params = new RequestParams(http_url+"/god/group/670012");
				if (gp != null && !StringUtils.isEmpty(gp.getGno())) {
					params.addBodyParameter("gno", gp.getGno());
				}
				params.addBodyParameter("pushSt", st);
				respData = new RespData();
				respData.setReqId(st);

				progressDialog = DialogUtils.showProgress(TAG,mContext,"",false);
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, pushHandler, respData, this);
			}else{
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
		}else{
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}
	/**
	 * Handles the notification reply, where what 0 carries the RespData itself; on error code "0"
	 * it stores the requested state on gp and in the database, re-syncs the switch and starts
	 * GroupReceiveService, while what 1 is passed to handleSyMessage.
	 */
	private static class ChangePushStHandler extends Handler {
		WeakReference<GpSingleSettingAct> mFmtReference;

		ChangePushStHandler(GpSingleSettingAct act) {
			mFmtReference = new WeakReference<>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			GpSingleSettingAct act = mFmtReference.get();
			if (act != null) {
				if (msg.obj != null) {
					switch (msg.what) {
						case 0:
							RespData rqdata = (RespData) msg.obj;
							if (rqdata != null) {
								EntityData data = EntityData.fromJson(rqdata.getResultJson());
								if (data != null) {
									if ("0".equals(data.getError())) {
										act.gp.setPushSt(rqdata.getReqId());
										act.setPushStBtn();
										GpDao.setGroupPushSt(mApp.db, act.gp.getGno(), rqdata.getReqId());
										Intent groupIntent = new Intent(act, GroupReceiveService.class);
										act.startService(groupIntent);
									} else {
										DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
									}
								} else {
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								}
							} else {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							act.handleSyMessage(msg.obj);
							break;
					}
				}
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}

}
