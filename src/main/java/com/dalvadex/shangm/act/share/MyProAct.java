package com.dalvadex.shangm.act.share;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.SyGoodsDao;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.service.GroupMsgReceiveService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * Shares a post or video (the "msg" extra, tp 10 or 230) into the introduction of one of my goods.
 * A product's introduction is the chat whose gno is the prodId (GoodsIntroduceAct), so the post is
 * forwarded there like any forward (/god/groupMsg/526091). The list holds the locally known goods
 * whose owner is me.
 */
public class MyProAct extends BaseAct {
	private static final String TAG = "MyProAct";
	private ImageView iv_left;
	private TextView tv_title;
	private ListView lv_list;
	private TextView tv_no_data;
	private GMsg mm;
	private final List<SyLR> showList = new ArrayList<SyLR>();
	private String gno;
	private boolean isLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_my_pro);
		mm = (GMsg) getIntent().getSerializableExtra("msg");
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_title = (TextView) findViewById(R.id.tv_title);
		super.initView(getString(R.string.lb_share_to_pro), tv_title, iv_left, null, this);
		lv_list = (ListView) findViewById(R.id.lv_list);
		tv_no_data = (TextView) findViewById(R.id.tv_no_data);
		String myOid = LoginDao.getOpenId(mApp.db);
		List<SyGoods> goods = SyGoodsDao.getAllGoods(mApp.db);
		if (goods != null && myOid != null) {
			for (SyGoods g : goods) {
				if (myOid.equals(g.getOid())) {
					SyLR row = new SyLR();
					row.setGno(g.getProdId());
					row.setNm(g.getCon());
					row.setIco(g.getImg());
					row.setTp("20");
					showList.add(row);
				}
			}
		}
		tv_no_data.setVisibility(showList.isEmpty() ? View.VISIBLE : View.GONE);
		lv_list.setAdapter(new MyChatAdapter(mContext, showList, new MyChatAdapter.IMyChatListener() {
			@Override
			public void onItemClick(int position, String action) {
				if (position < showList.size()) {
					shareToPro(showList.get(position).getGno());
				}
			}
		}));
	}

	private void shareToPro(String prodGno) {
		if (mm == null || isLoading) {
			return;
		}
		if (!mApp.isNetworkConnected()) {
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
			return;
		}
		isLoading = true;
		gno = prodGno;
		RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/526091");
		params.addBodyParameter("gno", gno);
		params.addBodyParameter("mid", mm.getMid());
		DialogUtils.showProgress(TAG, mContext, "", false);
		HttpUtil.getInstance().HttpPost(params, shareHandler, null);
	}

	@SuppressLint("HandlerLeak")
	private Handler shareHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			isLoading = false;
			DialogUtils.disProgress(TAG);
			GMsg m = msg.what == 0 && msg.obj != null ? GMsg.fromJson(msg.obj.toString()) : null;
			if (m != null && "0".equals(m.getError())) {
				MsgDao.saveGmsg(mApp.db, m);
				Intent msgIntent = new Intent(mContext, GroupMsgReceiveService.class);
				msgIntent.putExtra("justLoading", true);
				msgIntent.putExtra("gno", gno);
				startService(msgIntent);
				DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_successful));
				finish();
			} else if (msg.what == 1 && msg.obj != null) {
				handleSyMessage(msg.obj);
			} else {
				DialogUtils.showMessage(mContext, getString(R.string.lb_share_to_friend_fail));
			}
		}
	};

	@Override
	protected void onDestroy() {
		DialogUtils.disProgress(TAG);
		super.onDestroy();
	}
}
