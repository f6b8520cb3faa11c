package com.dalvadex.shangm.act.recomment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.albums.MyAlbumAct;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgRpDao;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.PermissionUtils;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.chatutils.RecommentCoinResp;
import com.dalvadex.shangm.utils.recommentutils.RecommentUtils;

import java.util.ArrayList;
import java.util.List;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.xutils.http.RequestParams;

/**
 * The recommendation feed opened from FollowAct (RecommentFeed holds the list). Pulling down asks
 * for new posts and refreshes the recommendation notice; the rows call back here to like, comment
 * and reply, copy or delete a comment, play a post's audio, close an ad, open or order goods, and
 * refresh from the "last seen here" row.
 */
public class RecommentAct extends BaseAct implements SoftKeyboardUtil.OnSoftKeyboardChangeListener {
	private static final String TAG = "RecommentAct";
	private ImageView iv_left;
	private TextView tv_title;
	private SwipeRefreshLayout srl_recomment;
	private RecyclerView rc_list;
	private LinearLayout ll_input;
	private EditText et_input;
	private TextView tv_send_text;
	private RecommentFeed feed;
	private InputMethodManager inputMethodManager;
	private TsRp tsRp;
	private boolean kbVisible = false;
	private boolean isLoading = false;
	private AlertDialog commentDialog;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recomment);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		SoftKeyboardUtil.observeSoftKeyboard(this, this);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		super.initView(getString(R.string.lb_recomment_title), tv_title, iv_left, null, this);
		srl_recomment = (SwipeRefreshLayout) findViewById(R.id.srl_recomment);
		rc_list = (RecyclerView) findViewById(R.id.rc_list);
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		et_input = (EditText) findViewById(R.id.et_input);
		tv_send_text = (TextView) findViewById(R.id.tv_send_text);

		feed = new RecommentFeed(mApp, this, this, new Runnable() {
			@Override
			public void run() {
				srl_recomment.setRefreshing(false);
			}
		});
		rc_list.setLayoutManager(new LinearLayoutManager(this));
		rc_list.setAdapter(feed.adapter);
		rc_list.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					hiddenInput();
				}
			}
		});
		srl_recomment.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
		tv_send_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GMsg msg = (GMsg) v.getTag();
				String txt = et_input.getText().toString().trim();
				if (msg != null && !StringUtils.isEmpty(txt)) {
					commitReply(tsRp != null && tsRp.getCid() != null ? tsRp.getMid() : msg.getMid(), txt, tsRp);
				}
			}
		});
		feed.reload();
		refresh();
	}

	/** Pulls new posts and refreshes the recommendation notice; the spinner stops on reload or after 5 s. */
	private void refresh() {
		srl_recomment.setRefreshing(true);
		feed.pull();
		RecommentUtils.refreshForNoti(mApp, mContext, new ActionCallbackListener<RecommentCoinResp>() {
			@Override
			public void onSuccess(RecommentCoinResp resp) {
				Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
				intent.putExtra("RecommentNew", "N");
				LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
			}
		});
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				srl_recomment.setRefreshing(false);
			}
		}, 5000);
	}

	/** The like was counted by the row; it is stored and sent. */
	public void clickFv(GMsg gm, int position) {
		feed.clickFv(gm);
	}

	/** The "last seen here" row: back to the top and pull again. */
	public void clickRecordToRefresh() {
		rc_list.scrollToPosition(0);
		refresh();
	}

	/** Closes an ad row. */
	public void removeAdFromMsgs(int position) {
		feed.removeAt(position);
	}

	/** A goods row: "INTRO" opens the goods, "ORDER" starts an order (guests sign in first). */
	public void onItemClick(SyGoods goods, String action) {
		if (goods == null) {
			return;
		}
		if ("INTRO".equals(action)) {
			Intent intent = new Intent(mContext, GoodsIntroduceAct.class);
			intent.putExtra("gno", goods.getProdId());
			intent.putExtra("prod", goods);
			startActivity(intent);
		} else if ("ORDER".equals(action)) {
			LoginResponse login = LoginDao.getLoginInfo(mApp.db);
			if (login == null || "anony".equals(login.getToken_type())) {
				startActivity(new Intent(mContext, LoginAct.class));
				return;
			}
			if (SyGoods.goodsIsEmpty(goods)) {
				DialogUtils.showMessage(mContext, getString(R.string.lb_goods_un_buy));
				return;
			}
			Intent intent = new Intent(mContext, CreatePreOrderAct.class);
			intent.putExtra("prod", goods);
			startActivity(intent);
		}
	}

	/** Plays a post's audio through AudioMsgPlayerService, once the recording and storage permissions are there. */
	public void playAudio(TripShare ts, GMsg msg) {
		JCVideoPlayer.releaseAllVideos();
		if (PermissionUtils.getRecordState() == -2) {
			if (!PermissionUtils.hasCanRecordAudio(mContext)) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, 8);
				} else {
					toPermissionSettingDialog(mContext, getString(R.string.lb_permission_record_audio));
				}
			}
			return;
		}
		if (!MyAlbumAct.checkReadPermissions(mContext)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 2);
			} else {
				toPermissionSettingDialog(mContext, getString(R.string.lb_permission_read_external_storage));
			}
			return;
		}
		Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
		player.putExtra("amrUri", ts.getVc());
		player.putExtra("gmid", msg.getGmid());
		LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
	}

	/**
	 * Opens the comment bar under the post at pos: a comment on the post (rp null) or a reply to
	 * rp. Ignored while the keyboard is up.
	 */
	public void inputCmt(TsRp rp, int pos, View v, int y) {
		GMsg msg = feed.get(pos);
		if (kbVisible || msg == null) {
			return;
		}
		tsRp = rp;
		tv_send_text.setTag(msg);
		if (rp != null && rp.getMn() != null && rp.getOid() != null) {
			et_input.setHint(getString(R.string.lb_comment_reply) + rp.getMn());
		} else {
			et_input.setHint(getString(R.string.lb_say_something));
		}
		et_input.setText("");
		ll_input.setVisibility(View.VISIBLE);
		et_input.requestFocus();
		inputMethodManager.showSoftInput(et_input, 0);
		rc_list.scrollToPosition(pos);
	}

	private void hiddenInput() {
		if (ll_input.getVisibility() == View.VISIBLE) {
			ll_input.setVisibility(View.GONE);
			inputMethodManager.hideSoftInputFromWindow(et_input.getWindowToken(), 0);
		}
	}

	private void commitReply(String mid, String txt, TsRp rp) {
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		if (isLoading) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
			return;
		}
		isLoading = true;
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/568516");
		params.addBodyParameter("mid", mid);
		params.addBodyParameter("txt", txt);
		if (rp != null && rp.getCid() != null) {
			params.addBodyParameter("cid", rp.getCid());
		}
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, commitReplyHandler, null);
		hiddenInput();
	}

	@SuppressLint("HandlerLeak")
	private Handler commitReplyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			if (msg.obj == null) {
				return;
			}
			if (msg.what == 1) {
				handleSyMessage(msg.obj);
				return;
			}
			TsRp rp = TsRp.fromJson(msg.obj.toString());
			if (rp != null && "0".equals(rp.getError())) {
				List<TsRp> rps = new ArrayList<TsRp>();
				rps.add(rp);
				feed.saveReplies(rps);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
			}
		}
	};

	/** A long press on comment index of the post at position: copy it, or delete it (its writer or the post's owner). */
	public void showClickCommentDialog(final TsRp rp, final int position, final int index) {
		GMsg msg = feed.get(position);
		if (msg == null || rp == null) {
			return;
		}
		commentDialog = new AlertDialog.Builder(mContext).create();
		commentDialog.show();
		commentDialog.getWindow().setContentView(R.layout.dialog_comment);
		commentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		commentDialog.setCanceledOnTouchOutside(true);
		String me = LoginDao.getOpenId(mApp.db);
		boolean canDel = me != null && (me.equals(msg.getOid()) || me.equals(rp.getOid()));
		commentDialog.getWindow().findViewById(R.id.tv_comment_del).setVisibility(canDel ? View.VISIBLE : View.GONE);
		commentDialog.getWindow().findViewById(R.id.tv_del_line_cancel).setVisibility(canDel ? View.VISIBLE : View.GONE);
		commentDialog.getWindow().findViewById(R.id.tv_comment_copy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				clipboard.setPrimaryClip(ClipData.newPlainText(null, rp.getTxt()));
				commentDialog.dismiss();
			}
		});
		commentDialog.getWindow().findViewById(R.id.tv_comment_del).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delRp(rp, position, index);
				commentDialog.dismiss();
			}
		});
		commentDialog.getWindow().findViewById(R.id.tv_comment_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentDialog.dismiss();
			}
		});
	}

	private void delRp(TsRp rp, int position, int index) {
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/597392");
		params.addBodyParameter("cid", rp.getCid());
		HttpUtil.getInstance().HttpPost(params, null, null);
		GMsg msg = feed.get(position);
		if (msg != null && msg.getRps() != null && index < msg.getRps().size()) {
			msg.getRps().remove(index);
			feed.adapter.notifyDataSetChanged();
		}
		MsgRpDao.delRp(mApp.db, rp);
	}

	@Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		kbVisible = visible;
	}

	/** AudioMsgPlayerService serves the audio broadcasts only while this screen is in front. */
	@Override
	protected void onResume() {
		startService(new Intent(mContext, AudioMsgPlayerService.class));
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JCVideoPlayer.releaseAllVideos();
		stopService(new Intent(mContext, AudioMsgPlayerService.class));
	}

	@Override
	public void onBackPressed() {
		if (JCVideoPlayer.backPress()) {
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		feed.release();
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
