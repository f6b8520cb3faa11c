/*
 * Fetches the comment list with a POST, stores each entry in the TScommentDao cache numbered from
 * 1, and shows the first page of 20. A Handler built on the main thread receives the reply. It
 * resets page and allPage and refills msgs, and the scroll listener then reads those fields to
 * append later cached pages. A local broadcast receiver, registered in onCreate and removed in
 * onDestroy, starts the same fetch again. The back key and the left arrow both finish with
 * RESULT_OK and an empty intent.
 */
package com.dalvadex.shangm.act.recomment.actionlist;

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
import com.dalvadex.shangm.act.recomment.commentList.TSCommentWebAct;
import com.dalvadex.shangm.act.recomment.commentList.TScommentDao;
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
 * Comment list screen. The full list is fetched once and cached in TScommentDao. Later pages are
 * read from that cache while scrolling. Newer comments announced by local broadcast cause the full
 * list to be fetched again and reloaded.
 */
public class ActionListAct extends BaseAct {
	public static final String TAG = "ActionListAct";
	private Context mContext = this;
	private TextView tv_right, tv_title;
	private ImageView iv_right, iv_left;
	private RecyclerView rc_list;
	private ActionLIstAdapter adapter;
	private LinearLayoutManager mLayoutManager;
	private List<TsComment> msgs;
	/**
	 * One-based number of the last page added to msgs; the reply handler resets it to 1 and the
	 * scroll listener raises it.
	 */
	private int page=1;
	/**
	 * Rows per page, used both for the allPage count and for the first read from the cache.
	 */
	private final static int pageCount = 20;
	private int allPage = 0;;//总页数
	private MyProgressDialog progressDialog;
	/**
	 * Despite its name, visibleFirstIndex holds the last visible position; visibleLastIndex is
	 * that value plus 2 and is what the scroll check compares with msgs.size().
	 */
	private int visibleLastIndex, visibleFirstIndex;
	private MyReceive myReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fmt_tripshare_comment);
		init();

		// The first fetch runs only when a login token is stored; otherwise the list stays empty.
		if(LoginDao.getToken(mApp.db) != null){
			getMsgReplyCount();
		}
		//注册广播
		myReceiver = new MyReceive();
		IntentFilter intfilter = new IntentFilter();
		intfilter.addAction("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI");
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver,
				intfilter);

	}

	void init() {
		//基础布局
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		View v_line = findViewById(R.id.v_line);
		v_line.setVisibility(View.VISIBLE);
		super.initView(getString(R.string.lb_ts_cmt_title), tv_title, iv_left, null, this);
		iv_left.setVisibility(View.VISIBLE);
		iv_left.setImageResource(R.drawable.sy_top_arrow_left);
		iv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		iv_right.setVisibility(View.GONE);

		tv_right.setVisibility(View.INVISIBLE);
		tv_right.getPaint().setFakeBoldText(true);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent itWeb = new Intent(mContext, TSCommentWebAct.class);
				// The page URL is the share base from resources, a fixed path and the stored
				// openId as a query parameter.
				String url = getString(R.string.http_share_url) + "/god/groupMsgLive/537320?openId=" + LoginDao.getOpenId(BaseAct.mApp.db);
				itWeb.putExtra("url", url);
				startActivity(itWeb);
			}
		});
		rc_list = (RecyclerView) findViewById(R.id.rc_list);
		rc_list.setVisibility(View.VISIBLE);
		mLayoutManager=new LinearLayoutManager(mContext);
		rc_list.setLayoutManager(mLayoutManager);

		msgs = new ArrayList<TsComment>();

		// msgs is handed over by reference, so later clear, add and addAll calls here change what
		// the adapter shows.
		adapter = new ActionLIstAdapter(mApp, this, this, msgs);
		rc_list.setAdapter(adapter);

		SlideInLeftAnimatorAdapter slideInLeftAnimationRecyclerViewAdapter = new SlideInLeftAnimatorAdapter(adapter, rc_list);
		// This second setAdapter replaces the plain adapter with the slide-in animation wrapper,
		// which takes the plain adapter as its source.
		rc_list.setAdapter(slideInLeftAnimationRecyclerViewAdapter);

		rc_list.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// The check fires when scrolling stops with the last visible row within two of the
				// end. For example, with 20 rows and row 18 last visible, 18 + 2 = 20 >= 20.
				if(newState==RecyclerView.SCROLL_STATE_IDLE && visibleLastIndex>=msgs.size()){
					// page grows on every such stop. Once it passes allPage the condition below
					// fails and nothing more is added, even if the user keeps scrolling at the
					// end.
					page++;
					if(allPage >= page){
						// The next page is read from the local cache filled by the reply handler,
						// not from the network.
						List<TsComment> list1 = TScommentDao.getNextTScomment(page);
						msgs.addAll(list1);
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				visibleFirstIndex=mLayoutManager.findLastVisibleItemPosition();
				visibleLastIndex=visibleFirstIndex+2;
				Log.i(TAG, "visibleFirstIndex111====" + visibleFirstIndex);

			}
		});


	}

	public void getMsgReplyCount() {
		if(BaseAct.mApp.isNetworkConnected()) {
			// The dialog is keyed by TAG, and the reply handler closes it with the same key.
			progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);

			RequestParams params = null;
			String url = getString(R.string.http_service_url) + "/god/groupMsg/533572";
			params = new RequestParams(url);
			HttpUtil.getInstance().HttpPost(params, getMsgReplyCountHandler, null);
		}else{
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
		}
	}
	private GetMsgReplyCount getMsgReplyCountHandler = new GetMsgReplyCount(this);
	private static class GetMsgReplyCount extends Handler {
		/**
		 * The activity is held weakly, so a pending reply does not keep a closed screen alive.
		 * handleMessage stops if the activity has been collected.
		 */
		WeakReference<ActionListAct> mFmtReference;
		GetMsgReplyCount(ActionListAct act) {
			mFmtReference = new WeakReference<ActionListAct>(act);
		}
		public void handleMessage(Message msg) {
			// The dialog is closed before the activity check, so it is dismissed even when the
			// screen is gone. On the reload path no dialog was shown, so this call finds nothing
			// to close under TAG.
			DialogUtils.disProgress(TAG);
			ActionListAct act = mFmtReference.get();
			if(act==null){
				return;
			}
			TsCommentRes ncRes;
			// A what of 0 with a body is treated as success; any other reply shows the network
			// error message.
			if (msg.obj != null && msg.what == 0) {
				ncRes = TsCommentRes.fromJson(msg.obj.toString());
				// The cache is emptied before the error code is checked. An error reply or an
				// empty list therefore leaves the cache empty while msgs keeps its old rows.
				TScommentDao.delAllTScomment();
				if (ncRes != null && "0".equals(ncRes.getError()) && ncRes.getDatas()!=null && ncRes.getDatas().size()>0) {
					for (int i = 0; i < ncRes.getDatas().size(); i++){
						TsComment tsc= ncRes.getDatas().get(i);
						// Ids are assigned from 1 in server order before each entry is saved.
						tsc.setIid(i+1);
						TScommentDao.saveTScomment(tsc);
					}
					act.page=1;
					int allnum = ncRes.getDatas().size();
					// This is the ceiling of allnum / 20. For example, 45 rows give 2 with a
					// remainder, so 3 pages; exactly 40 rows give 2.
					if(allnum%pageCount ==0){
						act.allPage = allnum/pageCount;
					}else{
						act.allPage = allnum/pageCount +1;
					}
					// page was just reset to 1, so this asks the cache for the first 20 rows.
					List<TsComment> list = TScommentDao.getTScomment(act.page*pageCount);

					// Clearing and refilling the same list object keeps the adapter's reference
					// valid; a new list would not reach the adapter.
					act.msgs.clear();
					act.msgs.addAll(list);
					act.adapter.notifyDataSetChanged();

				}


			} else {
				DialogUtils.showMessageCenter(act, act.getString(R.string.msg_err_600));
			}

		}
	}





	//获取最新留言并刷新列表
	public void getNotiMsgReplyCount() {
		// Unlike the first load, no progress dialog is shown; the reply is handled as a full
		// reload.
		if(BaseAct.mApp.isNetworkConnected()) {
			RequestParams params = null;
			String url = getString(R.string.http_service_url) + "/god/groupMsg/533572";
			params = new RequestParams(url);
			HttpUtil.getInstance().HttpPost(params, getMsgReplyCountHandler, null);
		}else{
			DialogUtils.showMessageCenter(mContext, getString(R.string.msg_err_600));
		}
	}
	private getNotiMsgReplyCount getNotiMsgReplyCountHandler = new getNotiMsgReplyCount(this);
	private static class getNotiMsgReplyCount extends Handler {
		WeakReference<ActionListAct> mFmtReference;
		getNotiMsgReplyCount(ActionListAct act) {
			mFmtReference = new WeakReference<ActionListAct>(act);
		}
		public void handleMessage(Message msg) {
			ActionListAct act = mFmtReference.get();
			if(act==null){
				return;
			}
			TsCommentRes ncRes;
			if (msg.obj != null && msg.what == 0) {
				ncRes = TsCommentRes.fromJson(msg.obj.toString());
				if (ncRes != null && "0".equals(ncRes.getError()) && ncRes.getDatas()!=null && ncRes.getDatas().size()>0) {
					for( int i = (ncRes.getDatas().size()-1); i>=0;i--){
						TsComment tsc= ncRes.getDatas().get(i);
						act.rc_list.scrollToPosition(0);
						act.msgs.add(0 , tsc);
						act.adapter.notifyItemRangeInserted(0,1);
					}
				}
			}

		}
	}


	/**
	 * 广播接收者
	 *
	 */
	protected class MyReceive extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registered in onCreate only has this action, so the check matches every
			// delivered broadcast.
			if ("com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI".equals(intent.getAction())) {
				getNotiMsgReplyCount();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		//注销广播接收者
		if (myReceiver != null) {
			LocalBroadcastManager.getInstance(mContext).unregisterReceiver(
					myReceiver);
		}
	}


	//返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of the back key is handled. Repeats from a held key and all other
		// keys go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
