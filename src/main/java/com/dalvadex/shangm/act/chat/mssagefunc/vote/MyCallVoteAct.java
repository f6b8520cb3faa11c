/*
 * Lists the public votes the user started by copying server pages into a local table and showing
 * rows read back from that table. loadData asks for page 1, and its handler wipes the table,
 * stores the page and rebuilds the list from the database. Scrolling to the end either appends
 * stored rows not yet shown or asks for page page+1, whose handler appends without wiping.
 * isLoading gates the requests and is cleared by the handlers, by onFail and by dismissing the
 * progress dialog, which also cancels the request handle kept by getHttp. sendVoteToGroup posts a
 * chosen vote to the group named by the gno extra.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.vote;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.VoteMsgDao;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.vote.Vote;
import com.dalvadex.shangm.model.vote.VoteMsg;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.xutils.http.RequestParams;

/**
 * 
 *  类: MyCallVoteAct <br>
 *  描述: 我发起的公共投票列表 <br>
 */
@SuppressLint("HandlerLeak")
public class MyCallVoteAct extends BaseAct implements HttpUtil.HttpCallBack {
	private TextView tv_title,tv_right;
	private ImageView iv_left,iv_right;
	/** 我的投票内容列表 */
	private PullToRefreshListView lv_my_call_vote;
	MyCallVoteAdapter adapter ;
	/**是否正在加载中**/
	private boolean isLoading = false;
	public static final String TAG ="MyCallVoteAct";
	private MyProgressDialog progressDialog;
	//判断点击的位置来处理刷新
	private long firstClick;
	private long SecondClick ;
	private int count;
	private String http_url;
	/**第一条可见条目索引值*/
	private int visibleFirstIndex;
    /**最后一条可见条目索引值*/
	private int visibleLastIndex;
   /**当前屏幕的可见条目总数*/
	private int visibCount;
	private String bcType;
	private String gno;
	/**点击新建投票的事件**/
	private ImageView iv_my_vote_enter;
	/** 发起投票的页码 */
	private int page = 0;
	/**
	 * Total page count from the last response's getPt. With page it decides whether another page
	 * exists; both start at 0, so no further page is asked for before the first reply.
	 */
	private int pageNo = 0;
	/**本地存储的数据条数*/
    private long localCount;
	/**页面显示的数据集合**/
	private List<VoteMsg> showList;
	/** 网络请求添加到canceable。请求句柄:以便请求过程中,取消加载释放弹窗 */
	org.xutils.common.Callback.Cancelable canceable;
	/** 网络请求参数 */
	RequestParams params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.act_my_call_vote);
		http_url = getString(R.string.http_service_url);
		// bcType and gno come from the starting intent and are passed on to CreateVoteAct; gno
		// also names the target group in sendVoteToGroup.
		bcType = getIntent().getStringExtra("bcType");
		gno = getIntent().getStringExtra("gno");
		initView();
	}
	/**
	 * 初始化控件
	 * 
	 **/
	public void initView() {
		tv_title = (TextView) this.findViewById(R.id.tv_title);
		tv_right=(TextView) this.findViewById(R.id.tv_right_scan);
		iv_left = (ImageView) this.findViewById(R.id.iv_left);
		iv_right = (ImageView) this.findViewById(R.id.iv_right);
		//初始化title布局
		super.initView(getString(R.string.lb_mine_public_vote), tv_title, iv_left, null, this);
		lv_my_call_vote = (PullToRefreshListView) findViewById(R.id.lv_my_call_vote);
		showList = new ArrayList<VoteMsg>();
		adapter = new MyCallVoteAdapter(mApp, this,showList);
		lv_my_call_vote.setAdapter(adapter);
		lv_my_call_vote.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//只开启下拉刷新功能
		//顶部界面
		iv_right.setVisibility(View.GONE);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("新建投票");
		tv_right.setTextColor(getResources().getColor(R.color.color_000000));
		// Opening the vote editor finishes this screen instead of leaving it beneath the editor.
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//跳转到新建投票,并设置标志
				Intent intent =new Intent(mContext, CreateVoteAct.class);
				intent.putExtra("bcType", bcType);
				intent.putExtra("gno", gno);
				startActivity(intent);
				finish();
			}
		});
		//下拉刷新的监听
		lv_my_call_vote.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Only a pull from the header reloads; loadData is posted 200 ms later on a new
				// Handler, so it runs after this callback returns.
				if(lv_my_call_vote.isHeaderShown()){
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							loadData();
						}
					}, 200);
				}
			}
		});
		lv_my_call_vote.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override///监听列表的滑动事件
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// After the loader is resumed, any scroll-state change while the last counted row
				// is at or past the end of showList either schedules getMoreVoteMessage 200 ms
				// later or, once page has reached pageNo, shows the no-more-content message.
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
						ImageLoader.getInstance().resume();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						ImageLoader.getInstance().resume();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						ImageLoader.getInstance().resume();
						break;
				}
				//判断可见条目索引值是否大于showList的长度-1
				if (visibleLastIndex >= showList.size() - 1) {
					//判断是否需要请求更多数据
					if (page < pageNo) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								getMoreVoteMessage();
							}
						}, 200);
					} else {// 没有更多内容
						DialogUtils.showMessage(mContext, getString(R.string.lb_no_more_content));
					}
				}
			}
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				visibleFirstIndex = arg1; //第一条可见条目索引值
				visibCount = arg2;
				// Two is taken off first index plus visible count: with first index 3 and 5 rows
				// visible, the last index is 6, which onScrollStateChanged compares with
				// showList.size() - 1.
				visibleLastIndex = visibleFirstIndex + visibCount - 2;
			}
		});
		//双击标题回到列表顶部
		tv_title.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				count++;
				// The first click only records its time. The second scrolls to the top if it comes
				// less than 1000 ms later, and in either case the counter and times are reset, so
				// the next click starts a new pair.
				if (count == 1) {
					firstClick = System.currentTimeMillis();
				} else if (count == 2) {
					SecondClick =  System.currentTimeMillis();
					if(SecondClick-firstClick < 1000){
						ListView listView = lv_my_call_vote.getRefreshableView();
						listView.setSelection(0);
					}
					count = 0;
					firstClick = 0;
					SecondClick = 0;
				}
			}
		});
		//第一次发起网络请求
		loadData();
	}
	
	/**
     * 从网络获取第一页我发起的投票信息
     */
    public void loadData() {
    	if (mApp.isNetworkConnected()) {
			if (!isLoading) {
				// Set before posting. While it is set, another call only shows msg_err_600 and
				// closes the refresh header.
				isLoading = true;
				params = new RequestParams(http_url+"/god/vote/199597");
				// The pull-to-refresh header is closed 200 ms later, whenever the response
				// arrives.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						lv_my_call_vote.onRefreshComplete();
					}
				}, 200);
				//拼接参数
				params.addBodyParameter("pn", "1");
				progressDialog = DialogUtils.showProgress(TAG,mContext, "", false);
				// Must come after showProgress, since the listener is attached to the dialog just
				// stored in progressDialog.
				setProgressDialogDismissListen();
				HttpUtil.getInstance().HttpPost(params, getMyVoteMessageHandler,
						null, this);
			} else {
				DialogUtils.showMessage(mContext,getString(R.string.msg_err_600));
				lv_my_call_vote.onRefreshComplete();
			}
		} else {
			DialogUtils.showMessage(mContext,getString(R.string.msg_err_1000));
			lv_my_call_vote.onRefreshComplete();
		}
	}
    
	 /**
     * 从网络上获取我发起的投票信息
     */
    private Handler getMyVoteMessageHandler=new Handler(){
		public void handleMessage(Message msg) {
			DialogUtils.disProgress(TAG);
			// Only a what of 0 with a body is parsed. In every case showData then reloads from the
			// database, so a failed request still shows the votes stored earlier.
			if (msg.what == 0 && msg.obj != null) {
				Vote response = Vote.fromJson(msg.obj.toString());
				if(response != null && response.getMsgs() != null){
					// true clears the table first when the page holds at least one vote, so after
					// a refresh the table keeps only that page; page and pageNo come from the same
					// response.
					saveData(response.getMsgs(),true);
					page = response.getPn();
					pageNo = response.getPt();
				}
			}else{
				DialogUtils.disProgress(TAG);
				isLoading = false;
			}
			showData();
			isLoading = false;
	        DialogUtils.disProgress(TAG);
		};
	};
	
	/**
	 * 显示数据
	 * 
	 */
	public void showData() {
		// The list is emptied before getLocalPageInfo runs, so the count it passes is 0 and its
		// limit is the full row count: with 25 stored votes it passes 0 and 25.
		showList.clear();
		//从本地数据库获取数据
		localCount = VoteMsgDao.getAllMyVote(mApp.db);
		if (localCount > 0 ) {
			List<VoteMsg> temp = getLocalPageInfo();
			if (temp != null) {
				showList.addAll(temp);//加入内容
			}
		}
		adapter.notifyDataSetChanged();
	}
	
    private List<VoteMsg> getLocalPageInfo(){
    	int count = 0;
    	if(showList!=null){
    		count = showList.size();
    	}
    	// Passes the number of rows already shown and the number stored beyond them: with 20 shown
    	// out of 30 stored, it passes 20 and 10.
    	int limit = (int) (localCount - count);
    	List<VoteMsg> temp = VoteMsgDao.getNewsGMsgvote(mApp.db,count,limit);/// 查询数据
       	return temp;
	}
    
    /***
     * 上拉加载更多数据
     *
     */
    private void getMoreVoteMessage() {
		int count = 0;
		if (showList != null) {
			count = showList.size();
		}
		//判断本地的数据是否加载完
		if (count < localCount) {
			List<VoteMsg> temp = getLocalPageInfo();
			if (temp != null) {
				showList.addAll(temp); 
			}
			adapter.notifyDataSetChanged();
		} else {// 本地数据加载完了就去请求下一页的数据
			if (page < pageNo && !isLoading) {
				loadMoreData();
			}
		}
	}
	
    /**
     * 上拉加载更多请求,从网络上获取下一页我发起的投票信息
     * 
     */
    void loadMoreData() {
		Log.i("DATA", "loadMoreData");
		if (mApp.isNetworkConnected() && !isLoading) {
			params = new RequestParams(http_url+"/god/vote/199597");
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					lv_my_call_vote.onRefreshComplete();
				}
			}, 200);
			//拼接参数
			params.addBodyParameter("pn", String.valueOf(page + 1)); 
			HttpUtil.getInstance().HttpPost(params, getMoreMessageHandler,null, this);
		}
	}
    
    /**
     * 操作更多数据成功后显示
     * 
     */
    void showMoreData() {
    	// localCount is read again after the handler saved the new page without clearing, so
    	// getLocalPageInfo adds only the rows beyond those already shown.
    	localCount = VoteMsgDao.getAllMyVote(mApp.db);
		if (localCount >= 0) {
			List<VoteMsg> temp = getLocalPageInfo();
			if (temp != null) {
				showList.addAll(temp);//加入内容
			}
			adapter.notifyDataSetChanged();
		}

	}
    
  	/**
  	 * 
  	 *  类: LoadMoreHandler <br>
  	 *  描述: 处理器 <br>
  	 */
  	private static class LoadMoreHandler extends Handler {
  		/**
  		 * The weak reference lets the activity be collected while a reply is pending; a reply that
  		 * arrives after that only closes the progress dialog.
  		 */
  		WeakReference<MyCallVoteAct> mFmtReference;
  		LoadMoreHandler(MyCallVoteAct fmt) {
  			mFmtReference = new WeakReference<MyCallVoteAct>(fmt);
  		}
  		@Override
  		public void handleMessage(android.os.Message msg) {
  			MyCallVoteAct fmt = mFmtReference.get();
  			if (fmt != null) {
  				DialogUtils.disProgress(TAG);
  				if (msg.what == 0 && msg.obj != null) {
  					Vote response = Vote.fromJson(msg.obj.toString());
  					if(response != null && response.getMsgs() != null){
  						// false keeps the earlier pages in the table, so showMoreData can append
  						// just the difference.
  						fmt.saveData(response.getMsgs(),false);					
  						fmt.page = response.getPn();
  						fmt.pageNo = response.getPt();
  						fmt.showMoreData();
  					}
  				}
  				fmt.isLoading = false;
  			}
          DialogUtils.disProgress(TAG);
  		}
  	}
    LoadMoreHandler getMoreMessageHandler = new LoadMoreHandler(this);

  	/**
  	 * 保存投票数据到本地数据库
  	 */
  	void saveData(List<VoteMsg> pdus, boolean isCleanAllData) {
  		// A null or empty page changes nothing, so a refresh that returns no votes keeps the old
  		// table.
  		if (pdus != null && pdus.size() > 0) {
  			if (isCleanAllData) {
  				//先清空表
  				 VoteMsgDao.deleteMyVote(mApp.db);
  			}
  			//批量更新
  			VoteMsgDao.saveMyAllVoteMessage(mApp.db, pdus);
  		}
  	}
	
  	/**
     * 进度框取消监听
     * 
     */
    private void setProgressDialogDismissListen() {
        if (progressDialog != null)
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Dismissing the dialog cancels the request handle stored by getHttp and
                    // clears isLoading, so a new load can start.
                    if (canceable != null) {
                        canceable.cancel();//发送网络请求的取消
                        canceable = null;
                    }
                    isLoading = false;
                }
            });
    }
    
    @Override
   	public void onFail(RequestParams params, Handler paramHandler, RespData respData) {
   		isLoading = false;
   	}
    
   	@Override
   	public void onSuccess(RequestParams params, Handler paramHandler,
   			RespData payload) {
   		// When a call on the vote-list path succeeds, the same params and handler are posted again
   		// through the three-argument HttpPost.
   		if (params != null && !StringUtils.isEmpty(params.getUri())) {
   			if (params.getUri().indexOf("/god/vote/199597") > -1) {// 请求发起的投票内容列表
				HttpUtil.getInstance().HttpPost(params, paramHandler, null);
   			}
   		}
   	}
   	
   	@Override
   	public void getHttp(org.xutils.common.Callback.Cancelable paramCancelable) {
   		canceable = paramCancelable;
   	}
   	
   	
   	 //发送投票到群组的结果处理
  	private Handler sendVoteToGroupHandler= new Handler(){
  		public void handleMessage(Message msg) {
  			if(msg.obj != null){
  				// what 0 carries a group-message reply: error "0" broadcasts the message locally
  				// and closes this screen, and "-1" reports a failed submit; what 1 goes to
  				// handleSyMessage.
  				switch(msg.what){
  				case 0:
  					GMsg mgroup = GMsg.fromJson(msg.obj.toString());
  					if("0".equals(mgroup.getError())){
  						Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU");
  						intent.putExtra("msg", mgroup);
  						LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
  						finish();
  					}else if("-1".equals(mgroup.getError())){
  						DialogUtils.showMessage(mContext,getString(R.string.lb_submit_fail));
  					}
  					break;
  				case 1:
  					handleSyMessage(msg.obj);
  					break;
  				}
  			}
  		};
  	};
  	
  	/**
  	 * 发起群体投票
  	 * 
  	 */
    void sendVoteToGroup(String mid){
    	if (mApp.isNetworkConnected()) {
    		// Uses gno from the starting intent; with no network only msg_err_1000 is shown.
    		params = new RequestParams(http_url+"/god/groupMsg/526091");
    		params.addBodyParameter("gno", gno);
    		params.addBodyParameter("mid", mid);
			HttpUtil.getInstance().HttpPost(params, sendVoteToGroupHandler,null, this);
		}else{
			DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
		}
    }
}
