/*
 * Lets the user search the local contacts by typed text and pick one as the target of a share,
 * with the kind of share chosen by the intent extras read in onCreate. A tap on a result stores
 * the contact and its gno, then takes exactly one branch: group-card share, broadcast of the gno,
 * buyer choice, product share by tid, card share by oid, goods share, or forwarding the message.
 * Network branches post through HttpUtil with a Handler that parses the reply. When the reply's
 * error is "0", the handler saves it and then navigates, restarts the group message service or
 * finishes. Handlers read the gno and contact fields after the reply arrives, so those fields hold
 * the tapped contact's values until a handler overwrites gno.
 */
package com.dalvadex.shangm.act.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

public class MySearchContactAct extends BaseAct implements HttpUtil.HttpCallBack {
	public static final String TAG = "SearchContactAct";

	/**
	 * Appended to the http_service_url string resource, and used only by shareToGp.
	 */
	private static final String SHARE_API = "/god/groupMsg/276522";

	

	private EditText et_search;
	private ImageView iv_del;
	private ListView lv_contacts;
	private TextView tv_cancel;


	List<Contact> srcList;
	/**
	 * The same list instance is handed to the adapter, so filterData must clear and refill it in
	 * place; assigning a new list here would leave the adapter showing the old rows.
	 */
	List<Contact> showList;
	MySearchContactAdapter adapter;
	/**
	 * Message to forward, from the "msg" extra; may be null, and didShare sends nothing then.
	 */
	private GMsg mm;
	private String tid;
	private String oid;

	/**
	 * The value "TYPE_GROUP_CARD_SHARE_OTHER_GROUP" routes a tap into group-card sharing, and any
	 * other non-empty value into broadcast mode.
	 */
	private String shareType;
	

	/**
	 * Target group number, first copied from the tapped contact and then replaced by the group
	 * number in the createFriendChat reply.
	 */
	private String gno;

	private MyProgressDialog progressDialog;
	private Contact contact;
	/**
	 * Source group whose card is shared; sent as fGno, with gno as tGno.
	 */
	private String fGno;
	LoginUser login;
	/**
	 * A non-empty value switches a tap into buyer-choice mode, unless shareType is also set.
	 */
	private String chooseBuyer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_contact_search);
		MyApp.getInstance().register(this);
		mm = (GMsg) getIntent().getSerializableExtra("msg");
		tid = getIntent().getStringExtra("tid");
		oid = getIntent().getStringExtra("oid");

		shareType = getIntent().getStringExtra("TYPE_SHARE");

		fGno = getIntent().getStringExtra("fGno");
		
		chooseBuyer=getIntent().getStringExtra("chooseBuyer");

		// May be null; the friend-chat branches check it before joining the two ids.
		login = UserProfileDao.getLoginUserInfo(mApp.db);
		initView();

	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);

		srcList = ContactDao.getAllContacts(mApp.db);

		showList = new ArrayList<Contact>();

		adapter = new MySearchContactAdapter(mContext, showList, new MyContactSearchListener());
		lv_contacts.setAdapter(adapter);

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reruns the query; the delete icon is shown only while the text is
				// non-empty.
				filterData(s.toString());
				if (s.length() == 0) {
					iv_del.setVisibility(View.INVISIBLE);
				} else {
					iv_del.setVisibility(View.VISIBLE);
				}
			}
		});

		// 取消
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 删除
		iv_del.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged, which empties the results and hides
				// this icon.
				et_search.setText("");
			}
		});

	}



	/**
	 * An empty or null string clears the results; otherwise the database is queried afresh on each
	 * call, so typing "a" then "ab" runs two separate queries, and a null or empty result leaves
	 * the list empty.
	 */
	public void filterData(String filterStr) {
		if (StringUtils.isEmpty(filterStr)) {
			showList.clear();
			adapter.notifyDataSetChanged();
		} else {
			showList.clear();
			List<Contact> temp = ContactDao.getContactsByChar(mApp.db, filterStr);
			if (temp != null && temp.size() > 0) {
				showList.addAll(temp);
			}
			adapter.notifyDataSetChanged();
		}
	}

	@SuppressLint("HandlerLeak")
	class DidShareHandler extends Handler {
		public DidShareHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog is closed first whatever the outcome; a reply with what other
			// than 0, or with a null obj, does nothing more and leaves the screen open.
			DialogUtils.disProgress(TAG);
			if (msg.what == 0 && msg.obj != null) {
				GMsg msgx = GMsg.fromJson(msg.obj.toString());
				// On success it opens FriendInfoAct for the contact stored by onItemClick before
				// the request was sent.
				if (msgx != null && "0".equals(msgx.getError())) {
					MsgDao.saveGmsg(mApp.db, msgx);
					Intent intent = new Intent(mContext, FriendInfoAct.class);
					intent.putExtra("oid", contact.getOid());
					mContext.startActivity(intent);
				} else {
					DialogUtils.showMessage(mContext, "转发未完成");
					finish();
				}
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class DidProductShareHandler extends Handler {
		public DidProductShareHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0 && msg.obj != null) {
				GMsg msgx = GMsg.fromJson(msg.obj.toString());
				if (msgx != null && "0".equals(msgx.getError())) {
					MsgDao.saveGmsg(mApp.db, msgx);
					Intent intent = new Intent(mContext, FriendInfoAct.class);
					intent.putExtra("oid", contact.getOid());
					mContext.startActivity(intent);
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.lb_share_undone));
					finish();
				}
			}
		}
	}

	private void didShare() {
		if (mm != null) {
			// Sends the target gno and the message id; the reply goes to DidShareHandler.
			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupMsg/526091");
			rParams.addBodyParameter("gno", gno);
			rParams.addBodyParameter("mid", mm.getMid());
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams, new DidShareHandler(), null, this);
		}

	}

	private void didProductShare() {
		// Sends the target gno and the product tid.
		RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupMsg/v2/snc");
		rParams.addBodyParameter("gno", gno);
		rParams.addBodyParameter("tid", tid);
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(rParams, new DidProductShareHandler(), null, this);
	}

	/**
	 * The parameters shadow the fields; the caller passes the tapped gno and the oid extra, and
	 * DidCardShareHandler closes the progress dialog.
	 */
	private void didCardShare(String gno, String oid) {
		RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupMsg/555993");
		params.addBodyParameter("gno", gno);
		params.addBodyParameter("oid", oid);
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, new DidCardShareHandler(), null);
	}

	class MyContactSearchListener implements MySearchContactAdapter.IMyContactSearchListener {
		@Override
		public void onItemClick(int position, String action) {
			// The contact is read from showList at the tapped position, and gno is copied before
			// branching so every branch and later handler sees it.
			contact = showList.get(position);
			if (contact != null) {
				gno = contact.getGno();
			}

			// Checks run in a fixed order: shareType, then chooseBuyer, tid, oid, message type
			// "11", and finally forwarding. For example, with both tid and oid extras set only the
			// product share runs.
			if ("TYPE_GROUP_CARD_SHARE_OTHER_GROUP".equals(shareType)) {
				// 群名片分享
				if (login != null && !StringUtils.isEmpty(login.getUoid()) && !StringUtils.isEmpty(contact.getOid())) {
					// The oids value is the user's own uoid and the contact's oid joined by "##";
					// finish() is called right after the request starts, without waiting for the
					// reply.
					createFriendChat(login.getUoid().concat("##").concat(contact.getOid()), shareType);
				}
				finish();
			} else if (!StringUtils.isEmpty(shareType)) {
				// The bcType extra names the broadcast action that carries gno; if it is empty the
				// tap does nothing.
				String bcType = getIntent().getStringExtra("bcType");
				if (!StringUtils.isEmpty(bcType)) {
					Intent intent = new Intent(bcType);
					intent.putExtra("gno", gno);
					sendBroadcast(intent);
					mApp.intentToChat(mApp);
					finish();
				}
			
				
			}else if(!StringUtils.isEmpty(chooseBuyer)){
				
				// The first local broadcast carries the picked contact; the second closes the
				// buyer chooser.
				Intent msgIntent = new Intent("com.dalvadex.shangm.action.ACTION_CHOOSE_BUYER");
				msgIntent.putExtra("contact", contact);
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(msgIntent);
				Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CLOSE_CHOOSE_BUYER");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
				
				finish();
				
			} else if (tid != null && !StringUtils.isEmpty(tid)) {
				didProductShare();
			} else if (oid != null && !StringUtils.isEmpty(oid)) {
				didCardShare(gno, oid);
			} else if (mm != null && !StringUtils.isEmpty(mm.getTp()) && "11".equals(mm.getTp())) {
				// 分享商品
				if (login != null && !StringUtils.isEmpty(login.getUoid()) && !StringUtils.isEmpty(contact.getOid())) {
					// For a goods message a friend chat is opened first, and its handler then
					// shares the goods sid into that chat's group.
					createFriendChat(login.getUoid().concat("##").concat(contact.getOid()), mm.getTp());
				}
			} else {
				didShare();
			}
		}
	}

	@SuppressLint("HandlerLeak")
	class DidCardShareHandler extends Handler {
		public DidCardShareHandler() {
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0 && msg.obj != null) {
				GMsg msgx = GMsg.fromJson(msg.obj.toString());
				if (msgx != null && "0".equals(msgx.getError())) {
					MsgDao.saveGmsg(mApp.db, msgx);
					Intent msgIntent = new Intent();
					msgIntent.setClass(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);

					DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_success));
					finish();

				} else {
					DialogUtils.showMessage(mContext, getString(R.string.lb_recommend_undone));
					finish();
				}
			}
		}
	}

	/**
	 * Only logs the request.
	 */
	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		Log.i(TAG,"getHttp");
	}

	/**
	 * This and onSuccess close only the dialog held in progressDialog; shareToGp's dialog is not
	 * stored there and is closed by its handler through disProgress.
	 */
	@Override
	public void onFail(RequestParams params, Handler handler, RespData respData) {
		Log.e(TAG,"onFail");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler, RespData respData) {
		Log.i(TAG,"onSuccess");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	
	/**
	 * Receives the SyLR reply for the friend chat. It saves the group only when no row with that
	 * gno exists yet, then overwrites gno with the chat's group number before sharing, with the
	 * constructor's type choosing what is shared.
	 */
	private class createFriendChat extends Handler {

		private String type;

		public createFriendChat(String type) {
			this.type = type;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				SyLR gp = SyLR.fromJson(msg.obj.toString());
				if (gp != null && "0".equals(gp.getError())) {

					SyLR old = GpDao.getSyGp(mApp.db, gp.getGno());
					if (old == null) {
						GpDao.saveSyGp(mApp.db, gp);
					}

					gno = gp.getGno();
					if ("TYPE_GROUP_CARD_SHARE_OTHER_GROUP".equals(type)) {
						shareGroupCard();
					} else if ("11".equals(mm.getTp())) {
						// 分享商品
						SyGoods goods = DataGson.getInstance().fromJson(mm.getMsg(), SyGoods.class);
						if (goods != null && !StringUtils.isEmpty(goods.getSid())) {
							shareToGp(gno, goods.getSid());
						}
					}
				}
			}

		}

	}

	/**
	 * Opens (or creates) the one-to-one chat with the picked contact; the createFriendChat handler
	 * then shares into it.
	 */
	private void createFriendChat(String oids, String type) {
		// When offline it shows an error and sends nothing.
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/group/136329");
		params.addBodyParameter("oids", oids);
		HttpUtil.getInstance().HttpPost(params, new createFriendChat(type), null, this);
	}

	private void shareGroupCard() {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(getResources().getString(R.string.http_service_url) + "/god/groupMsg/723327");
			params.addBodyParameter("fGno", fGno);
			params.addBodyParameter("tGno", gno);
			HttpUtil.getInstance().HttpPost(params, new ShareGroupCardHandler(), null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	private Handler shareToGpHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "shareToGpHandler=" + msg.obj);
			// On success it saves the message, starts GroupMsgReceiveService with justLoading and
			// gno, shows success, opens the chat and finishes; on failure it shows an error and
			// stays. disProgress at the end runs in every case.
			if (msg.what == 0 && msg.obj != null) {
				GMsg m = GMsg.fromJson(msg.obj.toString());
				if (m != null && "0".equals(m.getError())) {
					MsgDao.saveGmsg(mApp.db, m);

					Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);

					DialogUtils.showMessage(mContext, getString(R.string.msg_sms_success));

					MyApp.getInstance().intentToChat(mApp);

					finish();
				} else {
					DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			}
			DialogUtils.disProgress(TAG);
		}
	};

	private void shareToGp(String gno, String sid) {
		if (mApp.isNetworkConnected()) {

			RequestParams rParams = new RequestParams(getResources().getString(R.string.http_service_url) + SHARE_API);
			rParams.addBodyParameter("gno", gno);
			rParams.addBodyParameter("sid", sid);
			// The dialog is keyed by TAG and not kept in progressDialog.
			DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams, shareToGpHandler, null, this);
		} else {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
	}

	private class ShareGroupCardHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Unlike the other handlers, this one shows no failure message and calls finish() in
			// every case, including a null reply.
			if (msg.obj != null) {
				GMsg gm = GMsg.fromJson(msg.obj.toString());
				if (gm != null && "0".equals(gm.getError())) {

					MsgDao.saveGmsg(mApp.db, gm);

					Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);

					DialogUtils.showMessage(mContext, "推荐成功");

				}

			}
			finish();
		}
	}
}
