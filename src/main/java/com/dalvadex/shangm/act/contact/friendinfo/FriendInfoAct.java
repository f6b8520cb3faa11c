/*
 * Shows a user's profile card and runs the actions on it: opening a one-to-one chat, sending or
 * answering a friend request, deleting the friend, recommending or reporting the user, and paying
 * to reveal a phone number. onCreate gathers the user from intent extras and the local database.
 * loadData then posts a lookup, and LoadHandler's reply is saved to the database, read back into
 * myFriend and drawn by showData. Each request goes through HttpUtil with its own Handler, which
 * parses a JSON reply when what is 0. The shared isLoading flag and the cancelable stored by
 * getHttp let loadData and the group-creating chat path refuse to overlap, and let a dismissed
 * progress dialog cancel the pending request.
 */
package com.dalvadex.shangm.act.contact.friendinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.act.view.RectImageView;
import com.dalvadex.shangm.act.view.tagview.TagFlowLayout;
import com.dalvadex.shangm.act.web.ReportWebAct;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.PhoneContactsDAO;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.contacts.MyFriendLive;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.HttpUtil.HttpCallBack;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.frinendinfo.FriendinfoUtils;
import com.dalvadex.shangm.utils.frinendinfo.PayOrderResp;
import com.dalvadex.shangm.utils.likeUtils.LikeUtils;
import com.dalvadex.shangm.utils.orderutils.OrderUtils;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback.Cancelable;
import org.xutils.http.RequestParams;

public class FriendInfoAct extends BaseAct implements HttpCallBack ,OnClickListener{
	public static final String TAG = "FriendInfoAct";
	public static final int MAX_IMG = 9;
	/**
	 * Request code for the recharge screen, which is opened when paying to see the phone number
	 * fails with error -7.
	 */
	private static final int EDIT_CHARGE = 1028;
	/**
	 * Id of the profile's user. It comes from the oid extra, else from the cnt or myFriend extras,
	 * else from the server reply, and every later request and database lookup keys on it.
	 */
	private String oid;
	private MyFriend myFriend;
	private RequestParams params;
	private MyProgressDialog progressDialog;
	/**
	 * Handle of the request in flight, handed over through getHttp; the progress dialog dismiss
	 * listeners cancel it through this field.
	 */
	private Cancelable canceable;
	/**
	 * True while the profile lookup, group creation or a friend-request answer is pending.
	 * loadData and jionInSingleChat refuse to start while it is set; handlers, onFail and dismiss
	 * listeners clear it.
	 */
	private boolean isLoading = false;
	private AlertDialog myDialog;
	private TextView tv_cancle;
	private TextView tv_sure;
	private LoginUser logUser;
	/**
	 * Token type of the stored login. When it equals anony, the actions that need an account open
	 * LoginAct instead.
	 */
	private String token_type=null;
	private TextView tv_report;
	private TextView tv_nick;
	private TextView tv_self_introduction_content;
	private TextView tv_self_message;
	private TextView tv_return;
	private TextView tv_del;
	private TextView tv_recommend_to_friend;
	private FrameLayout flTop;
	
	private Contact cnt;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	/**
	 * Equals Y when the screen is opened for an incoming friend request, which swaps the bottom
	 * bar for accept and reject buttons.
	 */
	private String request;
	private MyReceive myReceiver;
	private TagFlowLayout tag_view;
	private ImageView iv_head;
	private TextView tv_user_name;
	private LinearLayout ll_setting_nick,ll_add_f_request;
	private LinearLayout ll_req_remark,ll_bottom;
	private EditText et_remark;
	private ImageView iv_del;
	private TextView tv_text_length;
	private ImageView iv_left;
	private FriendInfoAdapter adapter;
	private TextView tv_mark_title;
	private LinearLayout ll_req_r_remark;
	private TextView tv_mark;
	private TextView tv_add_pass;
	private TextView tv_add_reject;
	private TextView tv_chat_to_friend;
	private TextView tv_invite_add_friend;
	public ImageView iv_fv;
	private ImageView iv_self_introduction;
	private String http_url;
	private MyFriendLive live;
	private MyGridView gv_friend_img;
	private RectImageView ivBg;
	private ImageView iv_right;
	RespData respData;
	/**
	 * Incoming request shown in request mode. Its rid is sent when accepting or rejecting, and its
	 * ds or name fills the shown request message.
	 */
	private PhoneContact tempContact;
	/**
	 * Group name and group type extras. When both are set, showData uses them to pick the greeting
	 * prefilled in the friend-request remark.
	 */
	private String AddFromGpName;
	private String AddFromGpTp;
	private TextView tv_user_number;
	private TextView tv_user_number_open;
	private TextView tv_fav_cnt;

	/**
	 * Confirmation text from the last lookup, shown before paying to reveal the phone number.
	 */
	private String viewAllTips;

	/**
	 * Server flag from the last lookup; the phone number row can only be shown when it equals Y.
	 */
	private String isAdmin;
	private PicWall pw;
	private PicWallResp pwr;
	private String addFTips;

	/**
	 * Backing list of the photo grid adapter. showData refills it from list and then rebuilds the
	 * adapter around it.
	 */
	private List<String> imgUrl = new ArrayList<>();

	/**
	 * Receives the profile lookup reply. It holds the activity weakly, so a reply that arrives
	 * after the activity is collected is dropped.
	 */
	private static class LoadHandler extends Handler {
		WeakReference<FriendInfoAct> mActReference;

		LoadHandler(FriendInfoAct act) {
			this.mActReference = new WeakReference<FriendInfoAct>(act);
		}

		@Override
		public void handleMessage(Message msg) {
			final FriendInfoAct act = mActReference.get();
			if (act != null) {
				if (msg.obj != null) {
					Log.i("DATA", "getFriendHandler=>" + msg.obj.toString());
					// what 0 carries the JSON body; what 1 goes to the base class handleSyMessage.
					switch (msg.what) {
					case 0:
						final MyFriend mf = MyFriend.fromJson(msg.obj.toString());
						if (mf != null) {
							// Only error 0 is applied: images, server texts and friend are stored,
							// and saveFriendInfoToDb persists and redraws. Error -1 shows a server
							// error; other codes change nothing.
							if ("0".equals(mf.getError())) {
								act.list=mf.getImgs();
								act.myFriend=mf;
								act.viewAllTips = mf.getViewAllTips();
								act.isAdmin = mf.getIsAdmin();
								act.addFTips=mf.getTips();
							    act.saveFriendInfoToDb(mf);
							} else if ("-1".equals(mf.getError())) {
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
				// Runs for every reply, so a later loadData is allowed again and the spinner
				// started by loadData closes.
				act.isLoading = false;
				DialogUtils.disProgress(TAG);
			}
		}
	}
	

	/**
	 * These handlers are built during field initialisation, before onCreate runs, so they exist
	 * when the first request is posted.
	 */
	LoadHandler getFriendHandler = new LoadHandler(this);
	CreatGroupHandler creatGroupHandler = new CreatGroupHandler(this);
	GetNearByProData getNearByProData = new GetNearByProData(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_friend_info);
		// Base url for the lookup, delete and group requests. Friend-request answers and the
		// product lookup use the http_service_url string instead.
		http_url= getString(R.string.http_ssl_service_url);
		 cnt=(Contact) getIntent().getSerializableExtra("cnt");
		 myFriend =(MyFriend)getIntent().getSerializableExtra("myFriend");
		oid = getIntent().getStringExtra("oid");
		request=getIntent().getStringExtra("request");
		tempContact =(PhoneContact) getIntent().getSerializableExtra("PhoneContact");
		AddFromGpName=getIntent().getStringExtra("name");
		AddFromGpTp=getIntent().getStringExtra("gpType");
		
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		logUser = UserProfileDao.getLoginUserInfo(mApp.db);
		LoginResponse loginResponse = LoginDao.getLoginInfo(mApp.db);
		if(loginResponse!=null && !StringUtils.isEmpty( loginResponse.getToken_type())){
			token_type=loginResponse.getToken_type();
		 }
		mApp.register(this);
		// On API 19 and up the status bar is drawn translucent over the top background image.
		if (Build.VERSION.SDK_INT >= 19) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		}
		// Order matters: initView creates the views and adapter, initData resolves oid and makes
		// myFriend non-null, and loadData then reads oid, tel and no from it.
		initView();
		initData();
		loadData();
	}

	void initView() {
		// Reloads and redraws the profile when a changed remark note is broadcast; onDestroy
		// unregisters it.
		myReceiver = new MyReceive();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dalvadex.shangm.action.ACTION_REMARK_NOTE");
		filter.setPriority(Integer.MAX_VALUE);
		LocalBroadcastManager.getInstance(this).registerReceiver(myReceiver, filter);
		iv_left=(ImageView) findViewById(R.id.iv_left);
		iv_right=(ImageView) findViewById(R.id.iv_right);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		tv_user_name=(TextView) findViewById(R.id.tv_user_name);
		ll_setting_nick=(LinearLayout) findViewById(R.id.ll_setting_nick);
		tv_nick=(TextView) findViewById(R.id.tv_nick);
		tv_chat_to_friend=(TextView) findViewById(R.id.tv_chat_to_friend);
		tv_invite_add_friend=(TextView) findViewById(R.id.tv_invite_add_friend);
		// Chat, invite and remark-name rows start hidden; showData reveals the right ones once
		// friend status is known.
		tv_chat_to_friend.setVisibility(View.GONE);
		tv_invite_add_friend.setVisibility(View.GONE);
		ll_setting_nick.setVisibility(View.GONE);
		ll_req_remark=(LinearLayout) findViewById(R.id.ll_req_remark);
		et_remark=(EditText) findViewById(R.id.et_remark);
		iv_del=(ImageView) findViewById(R.id.iv_del);
		tv_text_length=(TextView) findViewById(R.id.tv_text_length);
		tv_self_introduction_content=(TextView)findViewById(R.id.tv_self_introduction_content);
		tv_self_message=(TextView)findViewById(R.id.tv_self_message);
		iv_self_introduction=(ImageView) findViewById(R.id.iv_self_introduction);
		gv_friend_img=(MyGridView) findViewById(R.id.gv_friend_img);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		tag_view=(TagFlowLayout) findViewById(R.id.tag_view);
		ll_bottom=(LinearLayout) findViewById(R.id.ll_bottom);
		ll_add_f_request=(LinearLayout) findViewById(R.id.ll_add_f_request);
		tv_add_pass=(TextView) findViewById(R.id.tv_add_pass);
		tv_add_reject=(TextView) findViewById(R.id.tv_add_reject);
		tv_mark_title=(TextView) findViewById(R.id.tv_mark_title);
		ll_req_r_remark=(LinearLayout) findViewById(R.id.ll_req_r_remark);
		tv_mark=(TextView) findViewById(R.id.tv_mark);
		tv_fav_cnt=(TextView) findViewById(R.id.tv_fav_cnt);
		tv_user_number=(TextView) findViewById(R.id.tv_user_number);
		tv_user_number_open=(TextView) findViewById(R.id.tv_user_number_open);
		tv_user_number_open.setOnClickListener(this);
		flTop=(FrameLayout) findViewById(R.id.fl_top);
		ivBg=(RectImageView)findViewById(R.id.iv_bg);
		// Request mode hides the normal bottom bar and shows the accept and reject buttons, which
		// answer for tempContact.
		if(!StringUtils.isEmpty(request)&&request.equals("Y")){
			ll_bottom.setVisibility(View.GONE);
			ll_add_f_request.setVisibility(View.VISIBLE);
		}else{
			ll_bottom.setVisibility(View.VISIBLE);
			ll_add_f_request.setVisibility(View.GONE);
			
		}
		tv_add_pass.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				didAccept(tempContact);
			}
		});
		tv_add_reject.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				didReject(tempContact);
				
			}
		});
		// The adapter starts on an empty list so the grid is valid before any reply arrives.
		imgUrl=new ArrayList<String>();
		adapter = new FriendInfoAdapter(this, imgUrl, ImageUtil.getImageOptionsInstance());
		gv_friend_img.setAdapter(adapter);
	
	}

	void initData() {
		// Example: with no oid extra and a cnt extra whose oid is set, oid becomes that value; cnt
		// is checked before myFriend.
		if (StringUtils.isEmpty(oid)) {
			if (cnt != null && !StringUtils.isEmpty(cnt.getOid())) {
				oid = cnt.getOid();
			} else if (myFriend != null &&!StringUtils.isEmpty(myFriend.getOid())) {
				oid = myFriend.getOid();
			}
		}
		// A friend row already in the database replaces the one passed in the intent.
		if(!StringUtils.isEmpty(oid)){
			MyFriend mf = ContactDao.getFriend(mApp.db, oid);
			if(mf!=null){
				this.myFriend = mf;
			}
		} 
		// After this block myFriend is never null. With no stored row and no extra, a bare friend
		// is built from cnt and oid, and loadData relies on that.
		if(myFriend==null){
			myFriend=new MyFriend();
			if(cnt!=null){
				myFriend.setImg(cnt.getImg());
				myFriend.setNm(cnt.getNm());
				myFriend.setTel(cnt.getTel());
				myFriend.setNo(cnt.getNo());
				myFriend.setOid(cnt.getOid());
			}
			if(!StringUtils.isEmpty(oid)){
				myFriend.setOid(oid);
			}
		}
	}
	
	void loadData(){
		if (mApp.isNetworkConnected()) {
			// A second call while a lookup is pending only shows msg_err_600. Being offline shows
			// msg_err_1000, and no request is sent in either case.
			if (!isLoading) {
				isLoading = true;
				params = new RequestParams(http_url + "/god/friend/806971");
				// 按 oid、tel、no 的顺序取第一个非空的参数查询
				if(!StringUtils.isEmpty(oid)){
					params.addBodyParameter("oid", oid);
				} else if(!StringUtils.isEmpty(myFriend.getTel())){
					params.addBodyParameter("tel", myFriend.getTel());
				}else if(!StringUtils.isEmpty(myFriend.getNo())){
					params.addBodyParameter("no", myFriend.getNo());
				}
				// The spinner is tagged with TAG so LoadHandler, onFail and onDestroy can close it
				// by that tag. If none of oid, tel or no is set, the request carries no lookup
				// field.
				DialogUtils.showProgressWithContent(TAG, mContext, "正在加载中....", false);
				HttpUtil.getInstance().HttpPost(params, getFriendHandler, null,FriendInfoAct.this);
			} else {
				DialogUtils.showMessage(mContext,getString(R.string.msg_err_600));
			}
		} else {
			DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
		}
	}

	/**
	 * Dismissing the progress dialog cancels the pending request and clears isLoading, so a new
	 * request can start.
	 */
	private void setProgressDialogDismissListen() {
		if (progressDialog != null) {
			progressDialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (canceable != null) {
						canceable.cancel();
						canceable = null;
					}
					isLoading = false;
				}
			});
		}

	}

	/**
	 * Persists the reply, fills oid from it when still empty, then reloads myFriend from the
	 * database so the view shows the stored row rather than the raw reply.
	 */
	private void saveFriendInfoToDb(MyFriend mf) {
		if (mf != null) {
			ContactDao.saveMyFriend(mApp.db, mf);
			if (StringUtils.isEmpty(oid)) {
				oid = mf.getOid();
			}
		}
		myFriend = ContactDao.getFriend(mApp.db, oid);
		// The head image and name are written again from mf, so related stored rows also show the
		// fresh picture and name.
		ContactDao.setUserHeadImgAndName(mApp.db, oid, mf.getImg(), mf.getNm());
		showData();
	}

	/**
	 * Redraws the whole card from myFriend and the server fields. It runs after each lookup, after
	 * a paid unlock and on each remark broadcast, so every branch sets visibility both ways where
	 * it can.
	 */
	void showData(){
		if(myFriend!=null){
			if(!StringUtils.isEmpty(myFriend.getImg())){
				mLoader.displayImage(myFriend.getImg(), iv_head, head_options);
			}else{
				iv_head.setImageResource(R.drawable.head_no);
			}
			 // Tapping the head opens the picture wall with one picture, the current head image
			 // titled 1/1; the list is cleared on each tap so it never grows.
			 pw = new PicWall();
			 pwr = new PicWallResp();
			 pwr.setPics( new ArrayList<PicWall>());
			iv_head.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					pw.setUrl(myFriend.getImg());
					pw.setTitle("1/1");
					pwr.getPics().clear();
					pwr.getPics().add(pw);
					Intent intent = new Intent(mContext, PicWallAct.class);
					intent.putExtra("pics",pwr);
					mContext.startActivity(intent);
				}
			});
			// Title fallback: name, else remark note, else empty.
			if(!StringUtils.isEmpty(myFriend.getNm())){
				tv_user_name.setText(myFriend.getNm());
			}else if(!StringUtils.isEmpty(myFriend.getNote())){
				tv_user_name.setText(myFriend.getNote());
			}else{
				tv_user_name.setText("");
			}
			// The number is only shown to admins and only when tel is set. isViewAll B hides both
			// the number and the unlock button; Y or any other value shows the number. For
			// non-admins the number is hidden and the unlock button keeps its layout state.
			if(!StringUtils.isEmpty(isAdmin)&&isAdmin.equals("Y")){
				if(!StringUtils.isEmpty(myFriend.getTel())){
					if(!StringUtils.isEmpty(myFriend.getIsViewAll())&&"Y".equals(myFriend.getIsViewAll())){
						tv_user_number_open.setVisibility(View.GONE);
						tv_user_number.setText(myFriend.getTel());
						tv_user_number.setVisibility(View.VISIBLE);
					}
					else if(!StringUtils.isEmpty(myFriend.getIsViewAll())&&"B".equals(myFriend.getIsViewAll())){
						tv_user_number_open.setVisibility(View.GONE);
						tv_user_number.setVisibility(View.GONE);
					}else{
						tv_user_number_open.setVisibility(View.GONE);
						tv_user_number.setText(myFriend.getTel());
						tv_user_number.setVisibility(View.VISIBLE);
					}
				}else{
					tv_user_number.setText("");
					tv_user_number.setVisibility(View.GONE);
				}
			}else{
				tv_user_number.setText("");
				tv_user_number.setVisibility(View.GONE);
			}
			
			if(!StringUtils.isEmpty(myFriend.getNote())){
				tv_nick.setText(myFriend.getNote());
			}else{
				tv_nick.setText("");
			}
			ll_setting_nick.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(mContext, ChangeRemarkNameAct.class);
					intent.putExtra("note",myFriend.getNote());
					intent.putExtra("oid",oid);
					startActivity(intent);
				}
			});
			if(!StringUtils.isEmpty(myFriend.getIntr())){
				tv_self_introduction_content.setVisibility(View.VISIBLE);
				tv_self_introduction_content.setText(myFriend.getIntr());
			}else{
				tv_self_introduction_content.setVisibility(View.GONE);
			}
			// When the friend has no image list, list keeps its previous value.
			if (myFriend.getImgs() != null) {
				list = myFriend.getImgs();
			}
			// The grid is refilled and given a new adapter each time there are images.
			if(list!=null&&list.size()>0){
				imgUrl.clear();
				imgUrl.addAll(list);
				adapter = new FriendInfoAdapter(this, imgUrl, ImageUtil.getImageOptionsInstance());
				gv_friend_img.setAdapter(adapter);
				
				gv_friend_img.setVisibility(View.VISIBLE);
					}
			  // With neither an introduction nor images, the empty introduction text stays visible
			  // in place of the grid.
			  if(StringUtils.isEmpty(myFriend.getIntr())&&(list==null||list.size()==0)){
				  tv_self_introduction_content.setVisibility(View.VISIBLE);
				  gv_friend_img.setVisibility(View.GONE);
			}
			// Because && binds tighter than ||, this reads as (isf is Y) or cnt is not null, so a
			// contact passed in always gets friend mode. If neither branch matches, the buttons
			// keep their hidden state from initView.
			if(!StringUtils.isEmpty(myFriend.getIsf())&&"Y".equals(myFriend.getIsf())||cnt!=null){
				tv_chat_to_friend.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						jionInSingleChat();	
					}
				});
				tv_chat_to_friend.setVisibility(View.VISIBLE);
				tv_invite_add_friend.setVisibility(View.GONE);
				ll_setting_nick.setVisibility(View.VISIBLE);
				ll_req_remark.setVisibility(View.GONE);
			}
			else if((!StringUtils.isEmpty(myFriend.getIsf())&&"N".equals(myFriend.getIsf()))){
			// Stranger mode: the invite button sends the remark text with a friend request, and
			// the screen closes once it is accepted by the server.
			tv_invite_add_friend.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
								 startActivity(new Intent(FriendInfoAct.this,LoginAct.class));
							 }else{
								 if (FriendinfoUtils.myDialog != null) {
									 FriendinfoUtils.myDialog.dismiss();
									}
								 // An open dialog left by FriendinfoUtils is dismissed first; on
								 // success the friend row is saved and a sent-request message is
								 // shown.
								 FriendinfoUtils.addFriend(mApp, mContext, oid,et_remark.getText().toString(), new ActionCallbackListener<PayOrderResp>() {
										
										@Override
										public void onSuccess(PayOrderResp data) {
											ContactDao.saveMyFriend(mApp.db, myFriend);
											DialogUtils.showMessage(mContext, getString(R.string.lb_send_request_add_friend));
											finish();											
										}
										@Override
										public void onFailure(String errorEvent, String message) {
											
										}
									});
							 }
						}
					});
					// Each edit updates the counter and delete icon through setRemarkTextLength
					// and keeps the cursor at the end. showData can run more than once, and each
					// run in this branch adds another watcher.
					et_remark.addTextChangedListener(new TextWatcher() {
				
			
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					setRemarkTextLength(s.toString().length());
					et_remark.setSelection(s.toString().length());
				}
			});
					
					// Greeting needs the login name. Group type 25 picks lb_i_add_friend and 20
					// picks lb_i_add_friend_gruop, both formatted with the group name and login
					// name. Other types leave the text as is, and without both extras lb_i_am is
					// used.
					if(logUser!=null&&!StringUtils.isEmpty(logUser.getNm())){
						if(!StringUtils.isEmpty(AddFromGpName)&&!StringUtils.isEmpty(AddFromGpTp)){
							if(AddFromGpTp.equals("25")){
								et_remark.setText(getString(R.string.lb_i_add_friend,AddFromGpName,logUser.getNm()));
							}else if(AddFromGpTp.equals("20")){
								et_remark.setText(getString(R.string.lb_i_add_friend_gruop,AddFromGpName,logUser.getNm()));
							}
						}else{
							et_remark.setText(getString(R.string.lb_i_am,logUser.getNm()));
						}
					}
					
					// In request mode the editable remark is replaced by the requester's message:
					// ds when present, else a fixed prefix plus the name, else the row is hidden.
					if(!StringUtils.isEmpty(request)&&request.equals("Y")){
						 ll_req_remark.setVisibility(View.GONE);
						 ll_req_r_remark.setVisibility(View.VISIBLE);
						 if(tempContact!=null&&tempContact.getDs()!=null){
							 tv_mark.setText(tempContact.getDs());
						 }else if(tempContact!=null && tempContact.getName()!=null){
							 tv_mark.setText("我是"+tempContact.getName());
						 }else{
							 ll_req_r_remark.setVisibility(View.GONE);
						 }
					}else{
						ll_req_remark.setVisibility(View.VISIBLE);
						 ll_req_r_remark.setVisibility(View.GONE);
					}
					iv_del.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View view) {
							et_remark.setText("");
						}
					});
					flTop.setBottom(R.id.tv_invite_add_friend);
					tv_chat_to_friend.setVisibility(View.GONE);
					tv_invite_add_friend.setVisibility(View.VISIBLE);
					ll_setting_nick.setVisibility(View.GONE);
			}
			// Viewing one's own profile: chat stays visible, the remark editor is hidden and the
			// background comes from the logged-in user. Otherwise the friend's background is used
			// and the more button shows.
			if(logUser!=null&&!StringUtils.isEmpty(oid)&&!StringUtils.isEmpty(logUser.getUoid())&&oid.equals(logUser.getUoid())){
				tv_chat_to_friend.setVisibility(View.VISIBLE);
				tv_invite_add_friend.setVisibility(View.GONE);
				ll_req_remark.setVisibility(View.GONE);
				tv_self_message.setText(getString(R.string.lb_myself_introduct));
				if(logUser.getBkImg() != null && !StringUtils.isEmpty(logUser.getBkImg())){
					ImageLoader.getInstance().displayImage(logUser.getBkImg(), ivBg,ImageUtil.getDiscoverBkImageOptionsInstance());
				}
				else{
					ivBg.setImageResource(R.drawable.ic_friend_top_bg);
				}
			}else{
				if(myFriend.getBkImg() != null && !StringUtils.isEmpty(myFriend.getBkImg())){
					ImageLoader.getInstance().displayImage(myFriend.getBkImg(),ivBg,ImageUtil.getDiscoverBkImageOptionsInstance());
				}
				else{
					ivBg.setImageResource(R.drawable.ic_friend_top_bg);
				}
				tv_self_message.setText(getString(R.string.lb_myself_introduct));
				iv_right.setVisibility(View.VISIBLE);
				
			}
		}
	}
	 /**
	  * Example: 12 characters show the delete icon and a counter formatted with 12 and 100. 0
	  * hides the icon, and 100 or more also shows a centred notice.
	  */
	 private void  setRemarkTextLength(int size){
		 if(size==0){
			 iv_del.setVisibility(View.INVISIBLE);
		 }else{
			 iv_del.setVisibility(View.VISIBLE);
		 }
		 if(size>=100){
			 DialogUtils.showMessageCenter(mContext, getString(R.string.lb_most_text_15));
		 }
		 tv_text_length.setText( getString(R.string.lb_page_pages, size+"", "100"));
	 }
	
		/**
		 * The dialog content is set after show(), since an AlertDialog window installs its own
		 * content when first shown; the two buttons share one listener that tells them apart by
		 * id.
		 */
		private void showAlertDialog() {
			myDialog = new AlertDialog.Builder(mContext).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_del_friend);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			tv_cancle = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
			tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
			tv_cancle.setOnClickListener(new AlertDialogOnClickListener());
			tv_sure.setOnClickListener(new AlertDialogOnClickListener());
		}

		class AlertDialogOnClickListener implements OnClickListener {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.tv_cancel:// 取消
					if (myDialog != null) {
						myDialog.dismiss();
					}
					break;
				// Confirm closes the dialog and then starts the delete request.
				case R.id.tv_sure:// 确定
					if (myDialog != null) {
						myDialog.dismiss();
					}
					doDelFriend();
					break;
				}
			}
		}
		/**
		 * The activity finishes right away, whether or not a request was sent; the reply is
		 * handled later by DelFriendHandler. When offline or oid is empty, it only finishes.
		 */
		public void doDelFriend() {
			if (mApp.isNetworkConnected()) {
				if (!StringUtils.isEmpty(oid)) {
					params = new RequestParams(http_url + "/god/friend/652266");
					params.addBodyParameter("oid", oid);
					HttpUtil.getInstance().HttpPost(params, DelFriendHandler, null, this);
				}

			}
			finish();
		}
		
		/**
		 * Handles the delete reply. On error 0 it removes the friend locally, broadcasts the
		 * deletion and retires the pair's chat group; a reply that cannot be parsed shows
		 * msg_err_600.
		 */
		private Handler DelFriendHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				if (msg.obj != null) {
					switch (msg.what) {
					case 0:
						EntityData neF = EntityData.fromJson(msg.obj.toString());
						if (neF != null) {
							if ("0".equals(neF.getError())) {
								// The contact is read before delFriendInfo runs, so its group
								// number is still at hand for marking the group inactive and
								// broadcasting its removal.
								Contact contact = ContactDao.getContactByOid(mApp.db, oid);
								PhoneContactsDAO.delFriendInfo(mApp.db, oid);
								
								Intent i=new Intent("com.dalvadex.shangm.action.ACTION_DELETE_FRIEND");
								i.putExtra("oid", oid);
								LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
								if (contact != null && !StringUtils.isEmpty(contact.getGno())) {
									GpDao.updateGroupInactiveSt(mApp.db, contact.getGno());
									Intent g=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_DELETE");
									g.putExtra("gno", contact.getGno());
									LocalBroadcastManager.getInstance(mContext).sendBroadcast(g);
								}
							}
						} else {
							DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
						}
						
						break;
					case 1:
						handleSyMessage(msg.obj);
						break;
					}
				}
			};
		};

		@Override
		public void onFail(RequestParams params, Handler handler, RespData respData) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
		}

		@Override
		public void onSuccess(RequestParams params, Handler handler, RespData respData) {
			HttpUtil.getInstance().HttpPost(params, handler,null, this);
		}

		@Override
		public void getHttp(Cancelable canceable) {
			this.canceable = canceable;
		}

		@Override
		protected void onDestroy() {
			// The tagged spinner and any progress dialog are closed, and the remark receiver is
			// unregistered so broadcasts stop reaching a destroyed screen.
			super.onDestroy();
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			DialogUtils.disProgress(TAG);
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
		}

		/**
		 * 进入单聊
		 */
		private void jionInSingleChat() {
			 
			  // Nothing happens without a logged-in open id. An existing contact with a stored
			  // group reuses that group; otherwise a new two-member group is created on the
			  // server.
			  String   userOid=LoginDao.getOpenId(mApp.db);
			      if(!StringUtils.isEmpty(userOid)){
			    	   final  Contact cc= ContactDao.getContactByOid(mApp.db,oid);
						SyLR  gp=null;
						// The stored group takes the contact's current name and head image before
						// it is reused.
						if(cc!=null){
							 gp=GpDao.getSyGp(mApp.db, cc.getGno());
								if(gp!=null){
									gp.setNm(cc.getNm());
									gp.setIco(cc.getImg());
									GpDao.saveSyGp(mApp.db, gp);
								}
						}
						
						
						// Reuse path: the group update is broadcast, open group chats are told to
						// finish, and after 50 ms the room is entered and this screen closes.
						if(gp!=null&&cc!=null&&!StringUtils.isEmpty(cc.getGno())){
							Intent updateIntent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
							updateIntent.putExtra("gno", cc.getGno());
						 	LocalBroadcastManager.getInstance(FriendInfoAct.this.mContext).sendBroadcast(updateIntent);
							isLoading = false;
							DialogUtils.disProgress(TAG);
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
						    new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									LoadChatDataUtils.enterRoom(mContext, cc.getGno());
									finish();
								}
							}, 50); 
						
						}else{
							if(mApp.isNetworkConnected()){
								if(!isLoading){
									isLoading = true;
								
									// 创建群的url
									params = new RequestParams(http_url + "/god/group/136329");

									// Members are joined with ##; open id a and oid b give a##b.
									params.addBodyParameter("oids", userOid+"##"+oid);
									// The dismiss listener lets closing the spinner cancel
									// creation and clear isLoading.
									progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
									setProgressDialogDismissListen();
									HttpUtil.getInstance().HttpPost(params, creatGroupHandler, null, FriendInfoAct.this);
								}else{
									DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
								}
							}else{
								DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
							}
						}
			      }
		}
		 
		/**
		 * Saves the new group only if it is not stored yet, marking it with ep Y, then follows the
		 * same broadcast, finish and delayed-entry steps as the reuse path in jionInSingleChat.
		 */
		private void saveData(SyLR gp) {
			SyLR tGp = GpDao.getSyGp(mApp.db, gp.getGno());
			if (tGp == null) {
				gp.setEp("Y");
				GpDao.saveSyGp(mApp.db, gp);
			}
			Intent bcintent=new Intent("com.dalvadex.shangm.action.ACTION_GROUP_UPDATE");
			bcintent.putExtra("gno", gp.getGno());
		 	LocalBroadcastManager.getInstance(this.mContext).sendBroadcast(bcintent);
			isLoading = false;
			DialogUtils.disProgress(TAG);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
		    new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LoadChatDataUtils.enterRoom(mContext, gp.getGno());
					finish();
				}
			}, 50); 
			
			
		}
		
		/**
		 * Handles the group-creation reply, holding the activity weakly like LoadHandler.
		 */
		private class CreatGroupHandler extends Handler {
			WeakReference<FriendInfoAct> mActReference;

			CreatGroupHandler(FriendInfoAct act) {
				this.mActReference = new WeakReference<FriendInfoAct>(act);
			}

			@Override
			public void handleMessage(Message msg) {
				FriendInfoAct act = mActReference.get();
				if (act != null) {
					if (msg.obj != null) {
						switch (msg.what) {
						case 0:
							SyLR gp = SyLR.fromJson(msg.obj.toString());
							if (gp != null) {
								if ("0".equals(gp.getError())) {
									// A created group gets the current time in seconds as lt and
									// pushSt Y before saveData stores it. Any other error or an
									// unparsable reply shows a server error.
									gp.setLt(DateUtil.getSysTimeSecond());
									gp.setPushSt("Y");
									saveData(gp);
								} else if ("-1".equals(gp.getError())) {
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								} else {
									DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
								}
							} else {
								DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							}
							break;
						case 1:
							DialogUtils.showMessage(act, act.getString(R.string.msg_err_server));
							break;
						}
					}
					// Clears the pending flag and spinner for every reply, so a failed creation
					// can be retried.
					act.isLoading = false;
					DialogUtils.disProgress(TAG);
				}
			}
		}
		
		
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.iv_right:
				 // Anonymous users are sent to login. For one's own profile the button shares it
				 // as a message of type 40; for others it opens the more menu.
				 if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
						 startActivity(new Intent(this,LoginAct.class));
					 }else{
						 if(logUser!=null&&!StringUtils.isEmpty(oid)&&!StringUtils.isEmpty(logUser.getUoid())&&oid.equals(logUser.getUoid())){
								GMsg gMsg = new GMsg();
								gMsg.setMsg(DataGson.getInstance().toJson(myFriend));
								gMsg.setTp("40");
								Intent intent = new Intent(mContext, ShareForPullAct.class);
								intent.putExtra("msg", gMsg);
								if(myFriend!=null&&myFriend.getOid()!=null){
									intent.putExtra("oid", myFriend.getOid());
								}
								intent.putExtra("type", "SHARE_TYPE_FRI");
								startActivity(intent);						
						 }else{							 
							 showMoreDialog(myFriend);
						 }
					 }
				
				break;
			case R.id.tv_user_number_open:
				 if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {
					 startActivity(new Intent(this,LoginAct.class));
				 }
				 else{
					 // Revealing the number: after confirming viewAllTips, a paid order is
					 // created, its order code oc is settled through didPayFinish, and then
					 // isViewAll is set to Y, saved and the number row is shown.
					 LikeUtils.ShowConfirmDialog(mContext, viewAllTips, new View.OnClickListener() {
							
							@Override
							public void onClick(View view) {
								if (LikeUtils.myDialog != null) {
									LikeUtils.myDialog.dismiss();
								}
								FriendinfoUtils.getPhoneByFee(mApp, mContext,myFriend.getOid() , new ActionCallbackListener<PayOrderResp>() {
										
										@Override
										public void onSuccess(PayOrderResp data) {
										String oc=data.getOc();
										OrderUtils.didPayFinish(mContext, oc, new ActionCallbackListener<EntityData>() {
											
											@Override
											public void onSuccess(EntityData data) {
												 myFriend.setIsViewAll("Y");
												 saveFriendInfoToDb(myFriend);
												 tv_user_number_open.setVisibility(View.GONE);
												 tv_user_number.setVisibility(View.VISIBLE);
												
											}
											
											@Override
											public void onFailure(String errorEvent, String message) {
												
											}
										});
									}
									@Override
									public void onFailure(String errorEvent,String message) {
										// Error -7 shows the server message and opens the recharge
										// screen; other failures are silent.
										if(errorEvent!=null && errorEvent.equals("-7")){
											DialogUtils.showMessage(mContext, message);
											Intent bindIntent = new Intent(mContext, ChargeAct.class);
											startActivityForResult(bindIntent, EDIT_CHARGE);
										}
									}
								});
							}
						});
				}
				 break;
			default:
				break;
			}
		}
		
		/**
		 * 进入直播间，逻辑就是，如果有产品就显示产品列表，如果没有产品就直接进入聊天
		 */
		public void enterLiveRoomProAct() {
			// Requires live to be set. Loads the room's products by gno; GetNearByProData then
			// decides between the goods list and the chat room.
			RequestParams nearByparams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/prodNew/599813");
			nearByparams.addBodyParameter("gno", live.getGno());
			progressDialog = DialogUtils.showProgress(FriendInfoAct.TAG, mContext, "", false);
			setProgressDialogDismissListen();
			HttpUtil.getInstance().HttpPost(nearByparams, getNearByProData, null, FriendInfoAct.this);
		}

		private class GetNearByProData extends Handler {
			WeakReference<FriendInfoAct> mFmtReference;

			GetNearByProData(FriendInfoAct act) {
				mFmtReference = new WeakReference<FriendInfoAct>(act);
			}

			@Override
			public void handleMessage(Message msg) {
				FriendInfoAct act = mFmtReference.get();
				if (act != null && msg.obj != null) {
					switch (msg.what) {
					case 0:
						Log.i(TAG, "附近s1=" + msg.obj.toString());
						// The parsed product data is kept on the activity for toProListAct to
						// read.
						GroupForbidden gForbidden = GroupForbidden.fromJson(msg.obj.toString());
						act.forbidden = gForbidden;
						toProListAct(live.getGno(), live.getOid());
						break;
					case 1:
						handleSyException(msg.obj);
						DialogUtils.disProgress(TAG);
						break;
					default:
						handleSyException(msg.obj);
						DialogUtils.disProgress(TAG);
						break;
					}
				}
			}
		}

		public GroupForbidden forbidden;
		private List<String> list;

		/**
		 * With at least one product, the goods list opens with gno, oid, a room built from live
		 * and the product lists. With none, the chat room is entered directly.
		 */
		private void toProListAct(String gno, String oid) {
			List<SyGoods> prods = forbidden.getProds();
			List<String> prodCata = forbidden.getProdCata();
			if (prods.size() > 0) {
				DialogUtils.disProgress(TAG);
				Intent intent = new Intent(mContext, SyGoodsLrAct.class);
				Bundle bundle = new Bundle();
				bundle.putString("gno", gno);
				bundle.putString("oid", oid);
				LRoom lRoom = new LRoom();
				lRoom.setGno(live.getGno());
				lRoom.setOid(live.getOid());
				lRoom.setNm(live.getNm());
				lRoom.setIco(live.getIco());
				if (lRoom != null) {
					bundle.putSerializable("lRoom", lRoom);
				}
				if (prodCata != null) {
					bundle.putSerializable("prodCata", (Serializable) prodCata);
				}
				if (prods != null) {
					bundle.putSerializable("prod", (Serializable) prods);
				}
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				DialogUtils.disProgress(TAG);
				LoadChatDataUtils.enterRoom(mContext, live.getGno());
			}
		}
		/**
		 * Builds the more menu. Delete shows only for friends or a passed contact, and recommend
		 * is wired only when the profile is not the logged-in user.
		 */
		private void showMoreDialog(final MyFriend myFriend) {
			myDialog = new AlertDialog.Builder(mContext).create();
			myDialog.show();
			myDialog.getWindow().setContentView(R.layout.dialog_person_profile_more);
			myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			tv_recommend_to_friend = (TextView) myDialog.getWindow().findViewById(R.id.tv_recommend_to_friend);
			tv_del = (TextView) myDialog.getWindow().findViewById(R.id.tv_del);
			tv_report = (TextView) myDialog.getWindow().findViewById(R.id.tv_report);
			tv_return = (TextView) myDialog.getWindow().findViewById(R.id.tv_return);
			if((!StringUtils.isEmpty(myFriend.getIsf())&&"Y".equals(myFriend.getIsf()))||cnt!=null){	
				tv_del.setVisibility(View.VISIBLE);
			}else if((!StringUtils.isEmpty(myFriend.getIsf())&&"N".equals(myFriend.getIsf()))){
				tv_del.setVisibility(View.GONE);
			}
			myDialog.setCanceledOnTouchOutside(true);
			if(myFriend!=null&&logUser!=null&&!StringUtils.isEmpty(logUser.getUoid())&&!logUser.getUoid().equals(this.oid)){
				tv_recommend_to_friend.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						myDialog.dismiss();
						GMsg gMsg = new GMsg();
						gMsg.setMsg(DataGson.getInstance().toJson(myFriend));
						gMsg.setTp("40");
						Intent intent = new Intent(FriendInfoAct.this.mContext, ShareForPullAct.class);
						intent.putExtra("msg", gMsg);
						if(myFriend!=null&&myFriend.getOid()!=null){
							intent.putExtra("oid", myFriend.getOid());
						}
						intent.putExtra("type", "SHARE_TYPE_FRI");
						startActivity(intent);
					}
				});
			}
			// Delete asks for confirmation through showAlertDialog before doDelFriend runs.
			tv_del.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					myDialog.dismiss();
					showAlertDialog();
				}
			});
			tv_report.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(FriendInfoAct.this.mContext, ReportWebAct.class);
					// The report page receives this profile's oid under the uid key.
					intent.putExtra("uid", oid);
					startActivity(intent);
					myDialog.dismiss();
				}
			});

			tv_return.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					myDialog.dismiss();
				}
			});
		}
		@Override
		public void onResume() {
			// The audio message player service runs only while this screen is in the foreground;
			// onPause stops it.
			Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
			mContext.startService(playerIntent);
			super.onResume();
		}

		@Override
		public void onPause() {
			Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
			mContext.stopService(playerIntent);
			super.onPause();
		}
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Reads a result string on RESULT_OK; no request code has its own case, so nothing
			// further happens.
			if (resultCode == Activity.RESULT_OK) {
				String result = null;
				if (data != null) {
					
					result = data.getStringExtra("result");
				}
				switch (requestCode) {
				default:
					break;
				}
			}
		}
		/**
		 * Accepting needs a request id; without one msg_err_600 is shown. acceptHanlder handles
		 * the reply.
		 */
		private void didAccept(PhoneContact contact) {
			this.tempContact=contact;
			if (contact == null || (contact != null && contact.getRid() == null)) {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				return;
			} 
			RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/friend/967258");
			params.addBodyParameter("reqid", contact.getRid());						
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			setProgressDialogDismissListener();
			isLoading = true;
			HttpUtil.getInstance().HttpPost(params, acceptHanlder, null, this);
		}
		/**
		 * Same as didAccept but posts to the reject endpoint and answers through rejectHanlder.
		 */
		private void didReject(PhoneContact contact) {
			this.tempContact=contact;
			if (contact == null || (contact != null && contact.getRid() == null)) {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				return;
			} 
			RequestParams params = new RequestParams(this.getString(R.string.http_service_url) + "/god/friend/732339");
			params.addBodyParameter("reqid", contact.getRid());										
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			setProgressDialogDismissListener();
			isLoading = true;
			HttpUtil.getInstance().HttpPost(params, rejectHanlder, null, this);
		}
		/**
		 * The flag and spinner are cleared first for every reply. Only error 0 broadcasts the
		 * accept and closes; anything else leaves the screen open.
		 */
		private Handler acceptHanlder = new Handler() {
			public void handleMessage(final Message msg){
				isLoading = false;
				DialogUtils.disProgress(TAG);
				if (msg.what == 0 && msg.obj != null) {
					EntityData entityData = EntityData.fromJson(msg.obj.toString());
					if (entityData != null) {
						if ("0".equals(entityData.getError())) {
							Intent newFriendIntent3 = new Intent("com.dalvadex.shangm.action.ACTION_FRIEND_ACCEPT");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent3);
						    finish();
						}						
					}
				}
			}
		};
		
		private Handler rejectHanlder = new Handler() {
			public void handleMessage(final Message msg){
				isLoading = false;
				DialogUtils.disProgress(TAG);
				if (msg.what == 0 && msg.obj != null) {
					EntityData entityData = EntityData.fromJson(msg.obj.toString());
					if (entityData != null) {
						if ("0".equals(entityData.getError())) {					
							Intent newFriendIntent3 = new Intent("com.dalvadex.shangm.action.ACTION_FRIEND_REJECT");
							LocalBroadcastManager.getInstance(mContext).sendBroadcast(newFriendIntent3);
							finish();
						}						
					}
				}
			}
		};
		
		/**
		 * Variant of setProgressDialogDismissListen used by the accept and reject paths. It
		 * cancels only a request not already cancelled, and clears isLoading in every case.
		 */
		private void setProgressDialogDismissListener() {
				if (progressDialog != null) {
					progressDialog.setOnDismissListener(new OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							Log.i(TAG, "setOnDismissListener");
							if (canceable != null) {
								if (!canceable.isCancelled()) {
									canceable.cancel();
									canceable = null;			
								}	
							}	
							isLoading = false;	
						}
					});
				}

			}
		protected class MyReceive extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				// Reloads the friend from the database so a changed remark note shows at once.
				if ("com.dalvadex.shangm.action.ACTION_REMARK_NOTE".equals(intent.getAction())) {	
					myFriend = ContactDao.getFriend(mApp.db, oid);
					showData();
				} 
			}

		}
}
