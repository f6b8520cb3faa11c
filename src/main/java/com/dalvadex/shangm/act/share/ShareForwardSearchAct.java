/*
 * Lets the user search their chats by typing and then forwards content to the group they tap. Each
 * edit refills showList from a GpDao query, chosen by shareType and the carried message, and the
 * adapter redraws the list. A tap records group and gno, then picks one route from the intent
 * extras: a group card share, a live room check for tp "25" groups, a broadcast, or one of several
 * POST requests. Each reply Handler parses a GMsg, saves it, starts GroupMsgReceiveService for gno
 * and closes the screen, so gno is state shared between the tap and the later reply.
 */
package com.dalvadex.shangm.act.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.AdMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * As an HttpCallBack it gets the Cancelable of a request through getHttp, which lets onDestroy
 * cancel it, and it gets onSuccess or onFail, which only close the progress dialog.
 */
public class ShareForwardSearchAct extends BaseAct implements
		HttpUtil.HttpCallBack {
	/**
	 * Endpoint path used only by shareToGp for forwarding goods.
	 */
	public static final String SHARE_API = "/god/groupMsg/276522";
	public static final String TAG = "ShareForwardSearchAct";
	/**
	 * Compared against shareType to pick the group card route in onItemClick.
	 */
	public static final String TYPE_GROUP_CARD_SHARE_OTHER_GROUP = "TYPE_GROUP_CARD_SHARE_OTHER_GROUP";
	/**
	 * Compared against shareType in filterData to choose the live room search query.
	 */
	public static final String TYPE_LIVEROOM_SHARE_OTHER_GROUP = "LIVEROOM_SHARE_OTHER_GROUP";
	/**
	 * Used as the intent extra key under which shareType is read, not as a value.
	 */
	public static final String TYPE_SHARE = "TYPE_SHARE";
	private MyChatAdapter adapter;
	/**
	 * Only the latest Cancelable from getHttp is kept; a newer request replaces it.
	 */
	private org.xutils.common.Callback.Cancelable canceable;
	private EditText et_search;
	/**
	 * Source group sent as fGno by shareGroupCard, with the tapped group as tGno.
	 */
	private String fGno;
	private GroupForbidden forbidden;
	/**
	 * Target group of the last tapped row, set in onItemClick and read by the reply handlers when
	 * they start the service; a second tap before a reply arrives changes the gno those handlers
	 * use.
	 */
	private String gno;
	private SyLR group;
	private ImageView iv_del;
	private ListView lv_contacts;
	private GMsg mm;
	private String oid;
	/**
	 * Assigned by the request methods and closed in onSuccess, onFail and onDestroy; the handlers
	 * also call DialogUtils.disProgress(TAG).
	 */
	private MyProgressDialog progressDialog;
	private String shareType;
	/**
	 * The adapter is given this instance, and filterData changes it in place before notifying, so
	 * it must never be replaced by a new list.
	 */
	private List<SyLR> showList;
	private String tid;
	private TextView tv_cancle;

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_shareforward_search);
		MyApp.getInstance().register(this);
		// Every extra is optional; which of them are non-null or non-empty decides the share route
		// taken on a tap.
		mm = (GMsg) getIntent().getSerializableExtra("msg");
		tid = getIntent().getStringExtra("tid");
		oid = getIntent().getStringExtra("oid");
		shareType = getIntent().getStringExtra(TYPE_SHARE);
		fGno = getIntent().getStringExtra("fGno");
		// initView must run first because bindAction attaches to et_search and filterData needs
		// the adapter built there.
		initView();
		bindAction();
	}

	void initView() {
		et_search = (EditText) findViewById(R.id.et_search);
		tv_cancle = (TextView) findViewById(R.id.tv_cancel);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		tv_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text fires afterTextChanged, which empties the list and hides this
				// button.
				et_search.setText("");
			}
		});
		lv_contacts = (ListView) findViewById(R.id.lv_contacts);
		// The list starts empty, so no rows show until the user types.
		showList = new ArrayList<SyLR>();
		adapter = new MyChatAdapter(mContext, showList,
				new ListViewListener());
		lv_contacts.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	void bindAction() {
		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit runs a fresh database query through filterData.
				filterData(s.toString());

				// 清除文本内容按钮，搜索框是否有内容
				if (s.length() == 0) {
					iv_del.setVisibility(View.INVISIBLE);
				} else {
					iv_del.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Null or empty text clears the list. Otherwise a live room share type uses
	 * findMyChatNoOtherLRForSearch and anything else uses findMyChatNoLRForSearch. A carried
	 * message with tp "11" then replaces that result with findGroupNoLiveRoomForSearch. For
	 * example, typing "ab" with such a message runs two queries and drops the first result.
	 */
	public void filterData(String filterStr) {
		if (StringUtils.isEmpty(filterStr)) {
			showList.clear();
			adapter.notifyDataSetChanged();
		} else {
			showList.clear();

			// An empty shareType falls through to the general query.
			if (!StringUtils.isEmpty(shareType)
					&& TYPE_LIVEROOM_SHARE_OTHER_GROUP.equals(shareType)) {
				showList.addAll(GpDao.findMyChatNoOtherLRForSearch(
						mApp.db, filterStr));
			} else {
				showList.addAll(GpDao
						.findMyChatNoLRForSearch(mApp.db, filterStr));
			}
			// 商品分享过来的，只显示小音群，去除直播群
			if (mm != null && mm.getTp() != null
					&& "11".equals(mm.getTp())) {
				showList.clear();
				showList.addAll(GpDao.findGroupNoLiveRoomForSearch(
						mApp.db, filterStr));
			}

			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when mm is null. A message with tp "100" goes to the ad path; any other message
	 * is forwarded to gno by its mid.
	 */
	private void didShare() {
		if (mm != null) {

			if (mm != null && !StringUtils.isEmpty(mm.getTp())
					&& "100".equals(mm.getTp())) {
				didShareProductAd();
			} else {
				RequestParams rParams = new RequestParams(
						getResources().getString(R.string.http_service_url)
								+ "/god/groupMsg/526091");
				rParams.addBodyParameter("gno", gno);
				rParams.addBodyParameter("mid", mm.getMid());
				progressDialog = DialogUtils
						.showProgress(TAG, mContext, "", false);
				HttpUtil.getInstance().HttpPost(rParams,
						new DidShareHandler(), null, this);
			}
		}
	}

	/**
	 * Parses mm's msg as an AdMsg and sends a request only when cp is "T", using the ad's url as
	 * tid. Any other cp sends nothing and shows no dialog.
	 */
	private void didShareProductAd() {
		AdMsg ad = AdMsg.fromJson(mm.getMsg());
		if ("T".equals(ad.getCp())) {
			RequestParams rParams = new RequestParams(
					getResources().getString(R.string.http_service_url)
							+ "/god/groupMsg/v2/snc");
			rParams.addBodyParameter("gno", gno);
			rParams.addBodyParameter("tid", ad.getUrl());
			progressDialog = DialogUtils
					.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams,
					new DidProductShareHandler(), null, this);
		}
	}

	/**
	 * Posts to the same endpoint as the ad path but sends the tid extra; the reply goes to
	 * DidProductShareHandler.
	 */
	private void didProductShare() {

		RequestParams rParams = new RequestParams(getResources().getString(
				R.string.http_service_url) + "/god/groupMsg/v2/snc");
		rParams.addBodyParameter("gno", gno);
		rParams.addBodyParameter("tid", tid);
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(rParams,
				new DidProductShareHandler(), null, this);

	}

	/**
	 * Queries the live room endpoint about gno before sharing. LoadTipHandler keeps its own copy
	 * of gno and decides whether the share goes ahead. With no network it only shows msg_err_1000.
	 */
	private void getTipTask(String gno) {
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(
					getString(R.string.http_service_url)
							+ "/god/groupLiveRoom/118338");
			if (!StringUtils.isEmpty(gno)) {
			}
			params.addBodyParameter("gno", gno);
			HttpUtil.getInstance().HttpPost(params,
					new LoadTipHandler(gno), null, this);

		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 点击卡片,直接转发卡片消息
	 * 
	 * @param oid
	 */
	private void didCardShare(String gno, String oid) {
		// Sends the tapped group and the oid extra; the reply is handled by DidCardShareHandler.
		RequestParams params = new RequestParams(
				getResources().getString(R.string.http_service_url)
						+ "/god/groupMsg/555993");
		params.addBodyParameter("gno", gno);
		params.addBodyParameter("oid", oid);
		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, new DidCardShareHandler(),
				null);
	}

	/**
	 * 社区群转发组卡接口
	 * 
	 * @param tGno
	 * @param fGno
	 */
	private void shareGroupCard(String tGno, String fGno) {
		// With no network it shows msg_err_1000 and sends nothing.
		if (mApp.isNetworkConnected()) {
			RequestParams params = new RequestParams(
					getResources().getString(R.string.http_service_url)
							+ "/god/groupMsg/723327");
			params.addBodyParameter("fGno", fGno);
			params.addBodyParameter("tGno", tGno);
			progressDialog = DialogUtils.showProgress(TAG, mContext, "",
					false);
			HttpUtil.getInstance().HttpPost(params,
					new ShareGroupCardHandler(), null, this);
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
	}

	/**
	 * 小音群商品转发接口
	 * 
	 * @param gno
	 */
	private void shareToGp(String gno, String sid) {
		// The sid comes from the SyGoods parsed out of mm; the reply goes to shareToGpHandler.
		if (mApp.isNetworkConnected()) {
			RequestParams rParams = new RequestParams(getResources()
					.getString(R.string.http_service_url)
					+ SHARE_API);
			rParams.addBodyParameter("gno", gno);
			rParams.addBodyParameter("sid", sid);
			DialogUtils.showProgress(TAG, mContext, "", false);
			HttpUtil.getInstance().HttpPost(rParams, shareToGpHandler,
					null, this);
		} else {
			DialogUtils.showMessage(mContext,
					getString(R.string.msg_err_1000));
		}
	}

	/**
	 * A what of 0 with a non-null obj and error "0" saves the message, starts the service, shows
	 * success, opens the chat screen and finishes. Every other case shows msg_err_600 and keeps
	 * the screen open.
	 */
	private Handler shareToGpHandler = new Handler() 
	{

		@Override
		public void handleMessage(Message msg) {
			Log.i(TAG, "shareToGpHandler=" + msg.obj);
			if (msg.what == 0 && msg.obj != null) {
				GMsg m = GMsg.fromJson(msg.obj.toString());
				if (m != null && "0".equals(m.getError())) {
					MsgDao.saveGmsg(mApp.db, m);

					{
						Intent msgIntent = new Intent(mContext,
								GroupMsgReceiveService.class);
						msgIntent.putExtra("justLoading", true);
						msgIntent.putExtra("gno", gno);
						startService(msgIntent);

						DialogUtils
								.showMessage(
										mContext,
										getString(R.string.msg_sms_success));

						MyApp.getInstance().intentToChat(mApp);

						finish();
					}
				} else {
					DialogUtils.showMessage(mContext,
							getString(R.string.msg_err_600));
				}
			} else {
				DialogUtils.showMessage(mContext,
						getString(R.string.msg_err_600));
			}

			// Runs after both branches, so the progress dialog closes on success and on failure.
			DialogUtils.disProgress(TAG);
		}
	};

	/**
	 * Receives row taps from MyChatAdapter and chooses the share route.
	 */
	class ListViewListener implements MyChatAdapter.IMyChatListener {

		@Override
		public void onItemClick(int position, String action) {
			// A position equal to or past the list size is ignored.
			if (showList != null && showList.size() > 0
					&& showList.size() > position) {
				group = showList.get(position);
				if (group != null) {
					gno = group.getGno();
				}

				// Rows with an empty gno or group tp do nothing.
				if (!StringUtils.isEmpty(gno) && group != null
						&& !StringUtils.isEmpty(group.getTp())) {

					// 与其他社区群分享
					if (TYPE_GROUP_CARD_SHARE_OTHER_GROUP
							.equals(shareType)) {
						shareGroupCard(gno, fGno);

					} else {
						// For tp "25" groups the share waits for the getTipTask reply, and
						// LoadTipHandler then continues it.
						if ("25".equals(group.getTp())) {
							getTipTask(gno);

						}

						else {
							// Routes are tried in this order: a non-empty shareType leads to a
							// broadcast, then tid to didProductShare, then oid to didCardShare,
							// then a tp "11" message to shareToGp, and otherwise didShare. For
							// example, an empty shareType, an empty tid and oid "x" lead to
							// didCardShare.
							if (!StringUtils.isEmpty(shareType)) {
								String bcType = getIntent()
										.getStringExtra("bcType");
								if (!StringUtils.isEmpty(bcType)) {
									// The broadcast action is the bcType string itself. If bcType
									// is empty nothing is sent and the screen stays open.
									Intent intent = new Intent(bcType);
									intent.putExtra("gno", gno);
									sendBroadcast(intent);
									finish();
								}

							}

							else if (tid != null
									&& !StringUtils.isEmpty(tid)) {
								didProductShare();
							} else if (oid != null
									&& !StringUtils.isEmpty(oid)) {
								didCardShare(gno, oid);
							} else if (mm != null
									&& !StringUtils.isEmpty(mm.getTp())
									&& "11".equals(mm.getTp())) {
								// Parses the goods from mm's msg; a null result sends nothing.
								SyGoods goods = DataGson.getInstance()
										.fromJson(mm.getMsg(),
												SyGoods.class);
								if (goods != null) {
									shareToGp(gno, goods.getSid());
								}

							} else {
								didShare();
							}

						}
					}

				}

			}
		}

	}

	/**
	 * Closes the progress dialog first. A what of 0 with a non-null obj finishes the screen with
	 * the recommend success or undone message, depending on error "0". Any other what, or a null
	 * obj, leaves the screen open.
	 */
	@SuppressLint("HandlerLeak")
	class DidCardShareHandler extends Handler {

		public DidCardShareHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0) {
				if (msg.obj != null) {
					GMsg msgx = GMsg.fromJson(msg.obj.toString());
					if (msgx != null && "0".equals(msgx.getError())) {
						MsgDao.saveGmsg(mApp.db, msgx);

						{
							Intent msgIntent = new Intent();
							msgIntent.setClass(mContext,
									GroupMsgReceiveService.class);
							msgIntent.putExtra("justLoading", true);
							msgIntent.putExtra("gno", gno);
							startService(msgIntent);
							DialogUtils
									.showMessage(
											mContext,
											getString(R.string.lb_recommend_success));

							finish();
						}

					} else {
						DialogUtils
								.showMessage(
										mContext,
										getString(R.string.lb_recommend_undone));
						finish();
					}
				}

			}
		}
	}

	/**
	 * Does not look at what. It finishes on every reply, and shows the success message and saves
	 * only when the obj parses with error "0".
	 */
	private class ShareGroupCardHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				GMsg gm = GMsg.fromJson(msg.obj.toString());
				if (gm != null
						&& "0".equals(gm.getError())) {
					MsgDao.saveGmsg(mApp.db, gm);
					Intent msgIntent = new Intent(mContext,
							GroupMsgReceiveService.class);
					msgIntent.putExtra("justLoading", true);
					msgIntent.putExtra("gno", gno);
					startService(msgIntent);
					DialogUtils
							.showMessage(mContext,
									getString(R.string.lb_recommend_success));
				}
			}
			finish();
		}

	}

	@SuppressLint("HandlerLeak")
	private class LoadTipHandler extends Handler {
		/**
		 * This copy of gno was taken when the request was made. The broadcast and didCardShare
		 * here use the copy, while didProductShare and didShare read the outer field.
		 */
		private String gno;

		private LoadTipHandler(String gno) {
			super();
			this.gno = gno;
		}

		@Override
		public void handleMessage(Message msg) {
			if (null != msg.obj) {
				switch (msg.what) {
				case 0:
					forbidden = GroupForbidden.fromJson(msg.obj.toString());
					// 禁言
					if (forbidden != null
							&& "-2".equals(forbidden.getError())) {
						if (1 == forbidden.getBanLevel()
								|| 0 == forbidden.getBanLevel()) {
							DialogUtils
									.showMessage(
											mContext,
											getString(R.string.lb_live_forbidden));

						} else if (2 == forbidden.getBanLevel()) {
							DialogUtils
									.showMessage(
											mContext,
											getString(R.string.lb_live_forbidden_protect));
						} else {
							// Uses the same order as onItemClick but without the goods step, so
							// with no shareType, tid or oid the message goes to didShare.
							if (!StringUtils.isEmpty(shareType)) {
								String bcType = getIntent()
										.getStringExtra("bcType");
								if (!StringUtils.isEmpty(bcType)) {
									Intent intent = new Intent(bcType);
									intent.putExtra("gno", gno);
									sendBroadcast(intent);
									finish();
								}
							} else if (tid != null
									&& !StringUtils.isEmpty(tid)) {
								didProductShare();
							} else if (oid != null
									&& !StringUtils.isEmpty(oid)) {
								didCardShare(gno, oid);
							} else {
								didShare();
							}
						}

					} else {

						// Any reply without error "-2", including one that fails to parse, shares
						// using the full order, goods step included.
						if (!StringUtils.isEmpty(shareType)) {
							String bcType = getIntent().getStringExtra(
									"bcType");
							if (!StringUtils.isEmpty(bcType)) {
								Intent intent = new Intent(bcType);
								intent.putExtra("gno", gno);
								sendBroadcast(intent);
								finish();
							}
						} else if (tid != null
								&& !StringUtils.isEmpty(tid)) {
							didProductShare();
						} else if (oid != null
								&& !StringUtils.isEmpty(oid)) {
							didCardShare(gno, oid);
						} else if (mm != null
								&& !StringUtils.isEmpty(mm.getTp())
								&& "11".equals(mm.getTp())) {
							SyGoods goods = DataGson.getInstance()
									.fromJson(mm.getMsg(), SyGoods.class);
							if (goods != null) {
								shareToGp(gno, goods.getSid());
							}
						} else {
							didShare();
						}
					}
					break;
				case 1:
					// For a what of 1 the raw obj is passed to handleSyMessage.
					handleSyMessage(msg.obj);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Works like DidCardShareHandler but shows the share-to-friend success or fail messages.
	 */
	@SuppressLint("HandlerLeak")
	class DidProductShareHandler extends Handler {

		public DidProductShareHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0) {
				if (msg.obj != null) {
					GMsg msgx = GMsg.fromJson(msg.obj.toString());
					if (msgx != null && "0".equals(msgx.getError())) {
						MsgDao.saveGmsg(mApp.db, msgx);

						{
							Intent msgIntent = new Intent();
							msgIntent.setClass(mContext,
									GroupMsgReceiveService.class);
							msgIntent.putExtra("justLoading", true);
							msgIntent.putExtra("gno", gno);
							startService(msgIntent);

							DialogUtils
									.showMessage(
											mContext,
											getString(R.string.lb_share_to_friend_successful));

							finish();
						}

					} else {
						DialogUtils
								.showMessage(
										mContext,
										getString(R.string.lb_share_to_friend_fail));
						finish();
					}
				}

			}
		}
	}

	/**
	 * Works like DidProductShareHandler; it handles replies to the mid forward made by didShare.
	 */
	@SuppressLint("HandlerLeak")
	class DidShareHandler extends Handler {

		public DidShareHandler() {
			super();
		}

		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			if (msg.what == 0) {
				if (msg.obj != null) {
					GMsg msgx = GMsg.fromJson(msg.obj.toString());
					if (msgx != null && "0".equals(msgx.getError())) {
						MsgDao.saveGmsg(mApp.db, msgx);

						{
							Intent msgIntent = new Intent();
							msgIntent.setClass(mContext,
									GroupMsgReceiveService.class);
							msgIntent.putExtra("justLoading", true);
							msgIntent.putExtra("gno", gno);
							startService(msgIntent);

							DialogUtils
									.showMessage(
											mContext,
											getString(R.string.lb_share_to_friend_successful));

							finish();
						}

					} else {
						DialogUtils
								.showMessage(
										mContext,
										getString(R.string.lb_share_to_friend_fail));
						finish();
					}
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the last request registered through getHttp, then closes both the held dialog
		// and any progress dialog tagged TAG.
		if (canceable != null) {
			canceable.cancel();
			canceable = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DialogUtils.disProgress(TAG);
	}

	@Override
	public void onFail(RequestParams params, Handler handler,
			RespData respData) {
		// Only closes the dialog; the user-facing messages come from the Handler passed with the
		// request.
		Log.e(TAG, "onFail");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onSuccess(RequestParams params, Handler handler,
			RespData respData) {
		Log.i(TAG, "onSuccess");
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}

	}

	@Override
	public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
		Log.i(TAG, "getHttp");
		// Keeps the handle so onDestroy can cancel the request.
		this.canceable = canceable;
	}

}
