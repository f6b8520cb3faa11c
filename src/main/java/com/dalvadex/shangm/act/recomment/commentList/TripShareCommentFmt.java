/*
 * Shows a list of trip-share comments, fed by one of two modes picked by the frommy extra. Without
 * it, the whole list is fetched from the server, written to the local table with positions 1..n,
 * and shown 20 at a time as the user scrolls to the bottom, reading each next page from the table.
 * With it, pages come straight from a separate endpoint, chained by the lts token the server
 * returns. Each reply arrives in a static Handler that holds the activity only weakly, and a local
 * broadcast re-runs the full fetch in the first mode.
 */
package com.dalvadex.shangm.act.recomment.commentList;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.TsComment.TsComment;
import com.dalvadex.shangm.model.TsComment.TsCommentRes;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;

import it.gmariotti.recyclerview.adapter.SlideInLeftAnimatorAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 互动消息
 */
public class TripShareCommentFmt extends BaseAct {

	public static final String TAG = "TripShareCommentFmt";

	private Context mContext = this;

	// 只显示我的
	private String frommy;
	/**
	 * Next-page token from the last reply in the frommy mode; null until then, so the first
	 * request is sent without it and shows a progress dialog.
	 */
	private String lts;
	/**
	 * loadingData blocks a second frommy request while one is pending; loadAllData is set once a
	 * reply comes back with no items and stops further requests.
	 */
	private boolean loadingData,loadAllData;
	private TextView tv_title, tv_right;
	private ImageView iv_left, iv_right;
	private RecyclerView rc_list;
	private LinearLayoutManager mLayoutManager;

	/**
	 * visibleLastIndex is the last visible position plus two, so loading starts slightly before
	 * the true end.
	 */
	private int visibleFirstIndex, visibleLastIndex;

	private TSCommentAdapter adapter;

	private List<TsComment> msgs;

	private MyProgressDialog progressDialog;
	
	/**
	 * Local paging state for the non-frommy mode: page is the last page read from the table,
	 * allPage the count of pages stored.
	 */
	private int page=1,allPage=0;
	
	/**
	 * Must match the 20 used inside TScommentDao.getNextTScomment, or pages read here and there
	 * would not line up.
	 */
	private static final int pageCount=20;

	// 获取留言列表，进入页面时调用这个
	GetMsgReplyCount getMsgReplyCountHandler = new GetMsgReplyCount(this);
	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity; the weak
	 * reference lets the activity be collected while a request is pending.
	 */
	private static class GetMsgReplyCount extends Handler{
		WeakReference<TripShareCommentFmt> mFmtReference;   
		GetMsgReplyCount(TripShareCommentFmt act){
			mFmtReference = new WeakReference<TripShareCommentFmt>(act);   
		}
		
		@Override
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			TripShareCommentFmt act = mFmtReference.get();
			if (act != null){
				if (msg.obj != null && msg.what == 0){// 成功
					TsCommentRes datas = TsCommentRes.fromJson(msg.obj.toString());
					// The table is cleared on any reply with an object and what 0, before the
					// error code is checked, so a reply with an error still empties it.
					TScommentDao.delAllTScomment();
					if (datas != null && "0".equals(datas.getError())) {
						if (datas.getDatas() != null && datas.getDatas().size() > 0) {
							for (int i = 0; i < datas.getDatas().size(); i++) {
								TsComment msg1 = (TsComment) datas.getDatas()
										.get(i);
								// Positions start at 1 in server order; the DAO page queries
								// depend on this numbering.
								msg1.setIid(i + 1);
								TScommentDao.saveTScomment(msg1);
							}
							act.page = 1;
							int size = datas.getDatas().size();
							// Rounds up: 45 items give 45 / 20 = 2 plus 1, so 3 pages; 40 items
							// give exactly 2.
							if(size % pageCount == 0){
								act.allPage = size / pageCount ;
							}else{
								act.allPage = size / pageCount + 1;
							}// 按页查询出本地数据
							List<TsComment> ms = TScommentDao
									.getTScomment(act.page * pageCount);
							// Clearing first means a reload replaces the shown list with page 1
							// instead of appending to it.
							act.msgs.clear();
							act.msgs.addAll(ms);
							act.adapter.notifyDataSetChanged();
						}
					}
				} else {
					DialogUtils.showMessageCenter(act, act.getString(R.string.msg_err_600));
				}
			}
		}
	}; 
	
	// 获取交友动态 第一次进来以及当list滑动到底部时 调用这个
	GetInterestData getInterestData = new GetInterestData(this);
	private static class GetInterestData extends Handler{
		WeakReference<TripShareCommentFmt> mFmtReference;   
		GetInterestData(TripShareCommentFmt act){
			mFmtReference = new WeakReference<TripShareCommentFmt>(act);   
		}
	
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			TripShareCommentFmt act = mFmtReference.get();
			if (act != null){
				if (msg.obj != null && msg.what == 0) {// 成功
					TsCommentRes datas = TsCommentRes.fromJson(msg.obj.toString());
					if (datas != null && "0".equals(datas.getError())) {
						// Stored even when the page is empty, so the next request carries whatever
						// token the server sent last.
						act.lts = datas.getNextLts();
						if (datas.getDatas() != null && datas.getDatas().size() > 0) {
							List<TsComment> ms = new ArrayList<TsComment>();
							for (int i = 0; i < datas.getDatas().size(); i++) {
								TsComment msg1 = (TsComment) datas.getDatas().get(i);
								// These positions restart at 1 for every batch and are only kept
								// in memory, never in the table.
								msg1.setIid(i + 1);
								ms.add(msg1);
							}
							act.msgs.addAll(ms);
							act.adapter.notifyDataSetChanged();
						}else{
							act.loadAllData = true;
						}
					}
				} else {
					DialogUtils.showMessageCenter(act, act.getString(R.string.msg_err_600));
				}
				// Reset on success and failure alike, so a failed page can be requested again by
				// the next scroll to the bottom.
				act.loadingData = false;
			}
		}
	}; 
	
	// 收到留言通知时调用这个
	getNotiMsgReplyCount getNotiMsgReplyCountHandler = new getNotiMsgReplyCount(this);
	/**
	 * Reloads the comments after a notification. No progress dialog is shown for this request.
	 */
	private static class getNotiMsgReplyCount extends Handler{
		WeakReference<TripShareCommentFmt> mFmtReference;   
		getNotiMsgReplyCount(TripShareCommentFmt act){
			mFmtReference = new WeakReference<TripShareCommentFmt>(act);   
		}
		
		public void handleMessage(Message msg) {
			TripShareCommentFmt act = mFmtReference.get();
			if (act != null){
				if (msg.obj != null && msg.what == 0) {// 成功
					TsCommentRes datas = TsCommentRes.fromJson(msg.obj.toString());
					if (datas != null && "0".equals(datas.getError())) {
						if (datas.getDatas() != null && datas.getDatas().size() > 0) {
							// The reply is the full list, so the local table and the first page
							// are rebuilt from it instead of prepending every item again.
							act.rc_list.scrollToPosition(0);
							// Runs the full-reload handler directly on this thread rather than
							// posting a new message, so the table is rebuilt and page goes back to
							// 1.
							act.getMsgReplyCountHandler.handleMessage(msg);
						}
					}
				} 
			}
		}
	}; 
	
	private MyReceive myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmt_tripshare_comment);

		// 获取是否指定查询条件
		frommy = getIntent().getStringExtra("frommy");

		init();

		// 判断是否已登录，已登录则获取互动消息
		if (LoginDao.getToken(mApp.db) != null) {
			if (frommy != null) {// 我的互动消息请求
				getInterestData();
			} else {
				getMsgReplyCount();
			}
		}

		myReceiver = new MyReceive();// 创建广播接收器
	    IntentFilter filter = new IntentFilter();// 创建过滤器，并指定action，使之用于接收同action的广播  
	    filter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");// 留言通知
	    // Registered after init so that rc_list and the adapter exist before a notification can
	    // trigger a reload.
	    LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, filter);// 注册本地广播监听器 
	}

	/**
	 * 初始化控件
	 * 
	 **/
	void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);

		View v_line = (View) findViewById(R.id.v_line);
		v_line.setVisibility(View.VISIBLE);

		if (frommy != null) {// 如果有frommy参数，则表示为‘我的评论’页面
			super.initView(getString(R.string.lb_mine_msg), tv_title, iv_left, null, this);
		} else {
			super.initView(getString(R.string.lb_ts_cmt_title), tv_title, iv_left, null, this);
		}

		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);// 关闭Activity
				finish();
			}
		});

		iv_right.setVisibility(View.GONE);
		// The right text stays hidden, so its click listener below only fires if something else
		// makes it visible.
		tv_right.setVisibility(View.INVISIBLE);

		tv_right.getPaint().setFakeBoldText(true);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {// 打开留言网页
				Intent intent = new Intent(mContext, TSCommentWebAct.class);
				intent.putExtra("url", getString(R.string.http_share_url) + "/god/groupMsgLive/537320?openId=" + LoginDao.getOpenId(BaseAct.mApp.db));
				startActivity(intent);	
			}
		});

		rc_list = (RecyclerView) findViewById(R.id.rc_list);
		rc_list.setVisibility(View.VISIBLE);

		mLayoutManager = new LinearLayoutManager(mContext);
		rc_list.setLayoutManager(mLayoutManager);
		msgs = new ArrayList<TsComment>();

		adapter = new TSCommentAdapter(mApp, this, this, msgs);
		rc_list.setAdapter(adapter);
		SlideInLeftAnimatorAdapter slideInLeftAnimationRecyclerViewAdapter = new SlideInLeftAnimatorAdapter<TSCommentAdapter>(adapter, rc_list);
		// The second setAdapter replaces the first, so the list is shown through the slide-in
		// wrapper while msgs changes are still reported to the inner adapter.
		rc_list.setAdapter(slideInLeftAnimationRecyclerViewAdapter);
		// 滑动到底部时加载更多数据
		rc_list.setOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				if (newState == RecyclerView.SCROLL_STATE_IDLE// 列表停止
						&& visibleLastIndex >= msgs.size()) {// 到达低端
					if(frommy != null){
						// 如果不是正在加载数据（互动） 并且数据加载还没有加载完
						if(!loadingData && !loadAllData){ 
							loadingData = true;
							getInterestData();
						}
					}else{// 从本地数据库加载下一页
						// page is raised before the check, so it keeps growing on each idle stop
						// at the bottom after the last stored page; the allPage test then skips
						// the query.
						page += 1;
						if (allPage >= page) {
							List<TsComment> ms = TScommentDao.getNextTScomment(page);
							msgs.addAll(ms);
							adapter.notifyDataSetChanged();
						}
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// Despite its name, visibleFirstIndex holds the last visible position.
				visibleFirstIndex = mLayoutManager.findLastVisibleItemPosition();
				visibleLastIndex = visibleFirstIndex + 2;// 提前2项触发加载
				Log.i(TAG, "visibleFirstIndex111" + "====" + visibleFirstIndex);
			}
		});
	}

	/**
	 * 获取留言列表
	 */
	public void getMsgReplyCount() {
		if (mApp.isNetworkConnected()) {
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/533572");
			// The reply is handled by GetMsgReplyCount, which closes the progress dialog opened
			// above.
			HttpUtil.getInstance().HttpPost(params, getMsgReplyCountHandler, null);
		} else {
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
		}
	}

	/**
	 * 个人信息的互动消息
	 * lts为查询下页数据令牌
	 */
	public void getInterestData() {
		if (mApp.isNetworkConnected()) {
			if (lts == null) {// lts为下页查询令牌，不为空则为分页加载，分页加载不弹出loading框
				progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
			}
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsgLive/getMyLogs");
			if (lts != null) {
				// A non-null token marks a later page; the server uses it to continue where the
				// previous reply ended.
				params.addBodyParameter("lts", lts);
			}
			HttpUtil.getInstance().HttpPost(params, getInterestData, null);
		} else {
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
		}
	}

	/**
	 * 收到通知后获取新的留言
	 */
	public void getNotiMsgReplyCount() {
		if (mApp.isNetworkConnected()) {
			// Same endpoint as getMsgReplyCount but without a progress dialog, and the reply goes
			// to getNotiMsgReplyCount, which scrolls to the top before reloading.
			RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/533572");
			HttpUtil.getInstance().HttpPost(params, getNotiMsgReplyCountHandler, null);
		} else {
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(myReceiver != null){
			// Pairs with the registration in onCreate; myReceiver is only null if onCreate failed
			// before creating it.
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);// 反注册广播接收器
		}
	}
	
	protected class MyReceive extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored in the frommy mode, since that list is not backed by the reloaded endpoint.
			if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent.getAction()) && frommy == null) {
				getNotiMsgReplyCount();// 重新获取数据
			}
		}
	}

	/**
	 * 为程序设置监听回退键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first press, so holding the key does not finish
		// twice; it gives the same result as the back arrow.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);// 关闭Activity
			finish();
			return true; // 代表消息已经消耗掉
		}
		return super.onKeyDown(keyCode, event);
	}
}
