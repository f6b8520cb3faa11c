/*
 * Shows a paged, searchable list of group messages for the topic passed in the "title" extra, and
 * lets the user like a message, reply to it or to a comment, and delete a comment. A page request
 * goes out from loadData and its reply lands in getMsgHandler, which appends to msgs. getMsgReplys
 * then asks for the comments of every loaded message; GetMsgRpHandler hands them to saveRpData,
 * UpdateRpRun writes them to the database on a worker thread and reattaches them, and
 * updateHandler refreshes the adapter. The isLoading flag is shared by page loads and reply posts,
 * so only one of them can run at a time. initView must run before loadData, because it creates
 * msgs, the adapter and the list view that the load path uses. Two broadcast receivers, registered
 * in initView and removed in onDestroy, update audio, video and deletion state on the loaded
 * messages.
 */
package com.dalvadex.shangm.act.recomment.theme;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.PlayVideoSurfaceAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.MsgRpDao;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.GMsgResp;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.model.msg.TsRpResp;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.AudioMsgPlayerService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.SoftKeyboardUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.http.RequestParams;

/**
 * Implements HttpUtil.HttpCallBack so that requests passing this as the callback report failures
 * to onFail, come back through onSuccess and hand their cancel handle to getHttp. The keyboard
 * listener keeps kbVisible current for inputCmt.
 */
public class RecommentThemeAct extends BaseAct implements HttpUtil.HttpCallBack, SoftKeyboardUtil.OnSoftKeyboardChangeListener {
	
	public static final String TAG = "RecommentThemeAct";
	public static final int PAGE_ITEM_CNT = 10; // 分页加载记录数量
	public static final String LOAD_API = "/god/groupMsg/651052";
	private InputMethodManager inputMethodManager;
	/**
	 * Scratch holder for the row that updateFv is repainting; it is reassigned on each call.
	 */
	RecommentThemeAdapter.ViewHolder holder;
	private PullToRefreshListView nslv_comment; //下拉刷新view
	private List<GMsg> msgs; //行程信息
	private RecommentThemeAdapter adapter;
	private View view;
	private View pdView;
	private MyProgressDialog progressDialog;
	/**
	 * Shared by clickFv, delRp and commitReply, each of which builds a new request here before
	 * posting it; loadData and getMsgReplys use local variables instead.
	 */
	private RequestParams params;
	/**
	 * Latest cancel handle passed in through getHttp; the progress dialog's dismiss listener and
	 * onDestroy cancel it and clear it.
	 */
	private org.xutils.common.Callback.Cancelable canceable;
	/**
	 * Single busy flag for page loads and reply posts. It is cleared by getMsgHandler,
	 * CommitReplyHandler, onFail, the dialog dismiss listener and UpdateRpRun.
	 */
	private boolean isLoading = false;
	/**
	 * These three are written by onScroll and read by onScrollStateChanged to decide when to fetch
	 * the next page.
	 */
	private int visibleFirstIndex; // 可见开始index
	private int visibleLastIndex; // 可见结束
	private int visibCount; // 可见界面总
	private String topic;
	private TextView tv_title;
	private ImageView iv_left;
	private TextView tv_right;
	private ImageView iv_right;
	private LinearLayout ll_out;
	private LinearLayout ll_input;
	private EditText et_input;
	private TextView tv_send_text;
	private LinearLayout ll_search;
	private EditText etSearch;
	private ImageView ivClear;
	private View topView;
	/**
	 * Holds "YES" or "NO"; "YES" makes the next onPause leave the audio player service running and
	 * then resets the flag.
	 */
	private String isKeepGoing = "NO";
	public String token_type = null;
	private List<PicWall> pics;
	private Map<String, Integer>picIdexMap;
	private PicWallResp pwr;
	private String http_url = null;//服务器地址
	private AlertDialog myDialog;
	/**
	 * pn is the 1-based page number sent as "pn" with each load, and it resets to 1 for a new
	 * search or a cleared search; pt is replaced from each successful response's getPt, and no
	 * further page is requested once pn reaches it.
	 */
	private int pn = 1;
	private int pt = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_tripshare_theme);
		Window w = getWindow();
		// Turns on hardware acceleration for this window by passing the same flag as both value
		// and mask.
		w.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		http_url = getString(R.string.http_service_url); // 获取服务器地址
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		SoftKeyboardUtil.observeSoftKeyboard(this, this);
		// token_type keeps its null default unless a stored login exists and its token type is
		// non-empty.
		LoginResponse loginResponse =  LoginDao.getLoginInfo(mApp.db);
		if(loginResponse != null) {
			if(!StringUtils.isEmpty(loginResponse.getToken_type())){
				token_type = loginResponse.getToken_type();
			}
		}
		topic = getIntent().getStringExtra("title");
		// Views, the message list and the adapter must exist before the first load, because its
		// handler appends to msgs and refreshes the adapter.
		initView();
		loadData(topic, "");
	}

	void initView() {
		ll_out = (LinearLayout) findViewById(R.id.ll_out);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.GONE);
		tv_right = (TextView) findViewById(R.id.tv_right);
		tv_right.setVisibility(View.GONE);
		// The search bar is inflated separately and added below as a list header, so it scrolls
		// with the messages instead of staying fixed.
		topView = View.inflate(this, R.layout.layout_search, null);
		ll_search = (LinearLayout) topView.findViewById(R.id.ll_search);
		etSearch = (EditText) topView.findViewById(R.id.et_search);
		ivClear = (ImageView) topView.findViewById(R.id.iv_clear);
		super.initView(topic, tv_title, iv_left, null, this);
		
		ll_input = (LinearLayout) findViewById(R.id.ll_input);
		et_input = (EditText) findViewById(R.id.et_input);
		tv_send_text = (TextView) findViewById(R.id.tv_send_text);
		nslv_comment = (PullToRefreshListView) findViewById(R.id.nslv_comment);
		// Only the top edge of the list can be pulled; more pages come from the scroll listener,
		// not from pulling up.
		nslv_comment.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// A tap on the outer layout closes the comment input bar and hides the keyboard, using the
		// decor view's window token.
		ll_out.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_input.setVisibility(View.GONE);
				pdView = getWindow().peekDecorView();
				inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
			}
		});
		nslv_comment.getRefreshableView().addHeaderView(topView);
		
		nslv_comment.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {
				// Image loading is resumed in every state, and touch scrolls or flings also close
				// the comment input.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					ImageLoader.getInstance().resume();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					ImageLoader.getInstance().resume();
					hiddentIntput();
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
					ImageLoader.getInstance().resume();
					hiddentIntput();
					break;

				default:
					break;
				}

				// Runs after every scroll state change, including idle. Example: first visible 3
				// and 5 visible gives visibleLastIndex 16, so with 18 loaded messages (16 >= 16)
				// and pn 1 below pt 3, page 2 is requested with the current search text.
				if (visibleLastIndex >= msgs.size() - 2 && pn < pt) {
					pn++;
					loadData(topic, etSearch.getText().toString().trim());
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
				visibleFirstIndex = arg1;
				visibCount = arg2;
				// The last index is padded by 8 so the next page is requested about eight rows
				// before the end rather than at the last row.
				visibleLastIndex = visibleFirstIndex + visibCount + 8;
			}
		});
		
		tv_send_text.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The tag is the message set by inputCmt. When tsRp is a comment with a cid, the
				// reply goes to that comment's mid and carries its cid; otherwise it goes to the
				// tagged message. Empty input sends nothing.
				GMsg msg = (GMsg) v.getTag();
				if(!StringUtils.isEmpty(et_input.getText().toString())) {
					if(tsRp != null && tsRp.getCid() != null) {
						commitReply(tsRp.getMid(), et_input.getText().toString(), tsRp);
					} else {
						commitReply(msg.getMid(), et_input.getText().toString(), null);
					}
				}
			}
		});
		
		etSearch.setHint(getString(R.string.lb_search));
		etSearch.setFocusableInTouchMode(true);
		etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			private String keywords;

			@Override
			public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
				// The search key hides the keyboard and restarts paging at 1 with an emptied list;
				// trim never returns null, so every search action reloads.
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				keywords = etSearch.getText().toString().trim();
				if (keywords != null) {
					pn = 1;
					msgs.clear();
					loadData(topic, keywords);
				}
				return true;
			}
		});
		
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The clear icon is shown only while the search box has text.
				if (s.length() > 0) {
					ivClear.setVisibility(View.VISIBLE);
				} else {
					ivClear.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the search empties the list, refreshes the adapter right away and
				// reloads page 1 with no keyword; the empty string is passed explicitly because
				// the box is cleared only after the call.
				pn = 1;
				msgs.clear();
				adapter.notifyDataSetChanged();
				loadData(topic, "");
				etSearch.getText().clear();
				ivClear.setVisibility(View.INVISIBLE);
			}
		});
		
		msgs = new ArrayList<GMsg>();
		// The adapter is given this same list instance, so appending to msgs and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new RecommentThemeAdapter(mApp, this, msgs);
		nslv_comment.setAdapter(adapter);
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		//注册recerver
        audioReceiver = new AudioReceiver();
        IntentFilter audioFilter = new IntentFilter();
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_MINE_TRIPSHARE_DELETE");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL");
        audioFilter.addAction("com.dalvadex.shangm.action.ACTION_TRIP_VIDEO_DOWN_FINISH");
        audioFilter.setPriority(Integer.MAX_VALUE);
        LocalBroadcastManager.getInstance(mContext).registerReceiver(audioReceiver, audioFilter);
        myReceiver = new MyReceive();
    	IntentFilter filter = new IntentFilter();
        filter.addAction("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWNING");
        filter.setPriority(Integer.MAX_VALUE);
        // The video-downloading event is registered on the context, not locally, so onDestroy must
        // unregister it the same way.
        mContext.registerReceiver(myReceiver, filter);
	}

	// 加载消息
    private void loadData(String topic, String keywords) {
        if (mApp.isNetworkConnected()) {
            if (!isLoading) {
                isLoading = true;
                // A local request object, separate from the params field that the other requests
                // share.
                RequestParams params = new RequestParams(http_url + LOAD_API);
                if(!StringUtils.isEmpty(topic)) {
                	params.addParameter("topic", topic);
                }
                
                if(!StringUtils.isEmpty(keywords)) {
                	params.addParameter("keywords", keywords);
                }
                params.addBodyParameter("pn", String.valueOf(pn));
                progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                // Dismissing the progress dialog cancels this request through canceable and frees
                // isLoading.
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, getMsgHandler, null, this);
            } else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
                nslv_comment.onRefreshComplete();
            }
        } else {
            isLoading = false;
            DialogUtils.disProgress(TAG);
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
            nslv_comment.onRefreshComplete();
        }
        
        // Ends the pull-to-refresh animation 200 ms later whatever happened above, so the header
        // never stays stuck while the response is pending.
        new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				 nslv_comment.onRefreshComplete();
			}
		}, 200);
    }
    
    @SuppressLint("HandlerLeak")
    private Handler getMsgHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.i(TAG, String.valueOf(msg.obj));
            if (msg.what == 0 && msg.obj != null) {
                // Error "0" means success; "-2" shows the server's description; any other error
                // code is dropped without a message.
                GMsgResp msgResp = GMsgResp.fromJson(msg.obj.toString());
                if(msgResp != null) {
                	if ("0".equals(msgResp.getError())) {
                		pt = msgResp.getPt();
                		if(msgResp.getMsgs()!=null){
                			// New messages are appended, and the picture-wall data in the adapter
                			// is rebuilt from the whole list so picture indexes span every loaded
                			// page.
                			msgs.addAll(msgResp.getMsgs());
                			PicWallUtils.setPicWallFromMsgTripShare(msgs, adapter.pics, adapter.picIdexMap);
	                		adapter.notifyDataSetChanged();
	                		// Comments are requested for all loaded messages, not only the new
	                		// page.
	                		getMsgReplys(msgs); //爬取消息评论列表
                		}
                		
                	} else if("-2".equals(msgResp.getError())) {
                		// Only error "-2" is shown to the user here.
                		DialogUtils.showMessage(mContext, msgResp.getError_description());
                	}
                }
            } else {
                DialogUtils.showMessage(mContext, mContext.getString(R.string.msg_err_server));
            }
            isLoading = false;
            DialogUtils.disProgress(TAG);
            nslv_comment.onRefreshComplete();
        }

    };
    
    /**
     * Carries the row position and the liked message through the request, so GetFvHandler gets
     * them back in msg.obj.
     */
    RespData rData;
    GetFvHandler getFvHandler = new GetFvHandler(this);
    //点赞
    public void clickFv(GMsg gm, int position) {
    	// The like is shown right away through updateFv before any request is made; when offline
    	// the local change stays and nothing is sent.
    	updateFv(gm, position);
        //提交赞
        if(mApp.isNetworkConnected()) {
        	params = new RequestParams(getString(R.string.http_service_url) + "/god/fvr/172229");
            params.addBodyParameter("mid", gm.getMid());
            rData = new RespData();
            rData.setIndex(position);
            rData.setObj(gm);
            HttpUtil.getInstance().HttpPost(params, getFvHandler, rData, this);
        }
    }
    
    /**
     * Raises the like count by one, marks the message as liked, stores it at position and repaints
     * only that row if it is on screen. Positions outside msgs leave the list and the row
     * unchanged, although gm itself has already been changed.
     */
    public void updateFv(GMsg gm, int position) {
    	gm.setFvr(gm.getFvr()+1);
    	gm.setBf("Y");
    	if(gm != null && msgs != null && position < msgs.size()) {
    		msgs.set(position, gm);
        	// The adapter keeps row views by gmid; a row is repainted only if its like area still
        	// carries a message with the same gmid, so a recycled view showing another message is
        	// left alone.
        	view = adapter.viewMap.get(gm.getGmid());
        	if(view != null) {
        		holder = (RecommentThemeAdapter.ViewHolder) view.getTag();
        		if(holder != null && holder.ll_fv != null) {
        			GMsg msg = (GMsg) holder.ll_fv.getTag();
        			if(msg != null && !StringUtils.isEmpty(gm.getGmid())&&gm.getGmid().equals(msg.getGmid())) {
        				holder.ll_fv.setTag(gm);
        				if(holder.iv_fv != null) {
                            holder.iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
                        }
                        if(holder.tv_fv_cnt != null) {
                        	// Counts below 10000 show as they are; larger ones use integer
                        	// division, so 25300 becomes 2 in the lb_start_more_million text.
                        	if(gm.getFvr() < 10000) {
                        		holder.tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                        	} else {
                        		long fvCnt = gm.getFvr()/10000;
                        		holder.tv_fv_cnt.setText(getString(R.string.lb_start_more_million, fvCnt));
                        	}
                        }
        			}
        		}
        	}
    	}
    }
    
    /**
     * Shared failure path for every request that passes this as the callback: it frees isLoading,
     * closes the progress dialog and shows a server error.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        isLoading = false;
        DialogUtils.disProgress(TAG);
        DialogUtils.showMessage(mContext, getString(R.string.msg_err_server));
    }

    /**
     * Posts the same request again with the same handler, payload and callback.
     */
    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
    	HttpUtil.getInstance().HttpPost(params, handler, respData, this);
    }

    /**
     * Each action updates at most the first message that matches, then refreshes the adapter. Play
     * state is 1 while audio plays and 0 after it ends.
     */
    protected class AudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START".equals(intent.getAction())) {
                String gmid = intent.getStringExtra("gmid");
                if(gmid != null && msgs != null && msgs.size() > 0) {
                    for (int ii=0; ii<msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            msg.setIsPlay(1); //1 播放
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH".equals(intent.getAction())) {
                // When audio ends, its gmid is saved through DoneAudioDao before the play flag is
                // cleared.
                String gmid = intent.getStringExtra("gmid");
                if(gmid != null && msgs != null && msgs.size() > 0) {
                    for (int ii=0; ii<msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (gmid.equals(msg.getGmid())) {
                            //存入数据库
                            DoneAudioDao.saveRecorder(mApp.db, msg.getGmid());
                            msg.setIsPlay(0); //0 代表结束播放
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            } else if("com.dalvadex.shangm.action.ACTION_MINE_TRIPSHARE_DELETE".equals(intent.getAction())) {
                // A deleted message is matched by mid, removed from the list and given status "N"
                // in the database by its gmid.
                GMsg gMsg = (GMsg) intent.getSerializableExtra("GMsg");
                if (gMsg != null) {
                    for (int ii = 0; ii < msgs.size(); ii++) {
                        GMsg msg = msgs.get(ii);
                        if (msg.getMid().equals(gMsg.getMid())) {
                            msgs.remove(ii);
                            adapter.notifyDataSetChanged();
                            //在数据库中删除
                            MsgDao.setGMsgSt(mApp.db, msg.getGmid(),"N");
                            break;
                        }
                    }
                }
            } else if ("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL".equals(intent.getAction())) {
                //单条广播信息中，拍照，或相册，不停止播放，不重新开启，此时按返回键也不停止播放
                isKeepGoing = "YES";
            } else if ("com.dalvadex.shangm.action.ACTION_TRIP_VIDEO_DOWN_FINISH".equals(intent.getAction())) {
            	// When a video download finishes, the player activity is opened with the file
            	// path, and the type defaults to TYPE_SHARE_VIDEO when the broadcast has none.
            	GMsg gMsg = (GMsg)intent.getSerializableExtra("msg");
            	String file= intent.getStringExtra("filePath");
            	String type= intent.getStringExtra("type");
            	adapter.notifyDataSetChanged();
                // 在此播放
                Intent intent2 = new Intent(mContext, PlayVideoSurfaceAct.class);
                intent2.putExtra("url", file);
                if(!StringUtils.isEmpty(type)) {
                	intent2.putExtra("type", type);
                } else {
                	intent2.putExtra("type", "TYPE_SHARE_VIDEO");
                }
                intent2.putExtra("msg", gMsg);

                startActivity(intent2);
            }
        }
    }


    private AudioReceiver audioReceiver;
    /**
     * Asks for the comments of the given messages. It is skipped when offline or the list is
     * empty, and it passes no callback, so failures are not shown.
     */
    private void getMsgReplys(List<GMsg> ms) {
        if(mApp.isNetworkConnected() && ms != null && ms.size() > 0) {
        	RequestParams params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/285922");
            // The query joins each message's mid and last-comment time; see getReqMids.
            params.addBodyParameter("q", getReqMids(ms));//拼接评论请求条件
            HttpUtil.getInstance().HttpPost(params, getMsgRpHandler, null);
        }
    }
    
    GetMsgRpHandler getMsgRpHandler = new GetMsgRpHandler(this);
    /**
     * Holds the activity through a WeakReference, so a queued message does not keep a finished
     * activity reachable; it does nothing once the activity is gone.
     */
    private static class GetMsgRpHandler extends Handler {
    	WeakReference<RecommentThemeAct> mFmtReference;
    	GetMsgRpHandler(RecommentThemeAct act){
            mFmtReference = new WeakReference<RecommentThemeAct>(act);
        }
    	@Override
        public void handleMessage(Message msg) {
    		// Only what 0 with a body, error "0" and at least one comment lead to saving; other
    		// results are dropped silently.
    		RecommentThemeAct act = mFmtReference.get();
            if (act != null && msg.obj != null && msg.what == 0) {
            	TsRpResp msgRp = TsRpResp.fromJson(msg.obj.toString());
            	if (msgRp != null && "0".equals(msgRp.getError()) && msgRp.getComs() != null && msgRp.getComs().size() > 0) {
                    act.saveRpData(msgRp);
                }
            }
        }
    }

    
    /**
     * Moves the database work for the given comments onto HttpUtil's executor so the main thread
     * is not blocked.
     */
    private void saveRpData(TsRpResp msgRp) {
    	List<TsRp> rps = msgRp.getComs();
        if (rps != null && rps.size() != 0) {
        	HttpUtil.getInstance().getExecutorService().execute(new UpdateRpRun(rps));
        }
    }

    /**
     * 更新行程评论
     */
    private class UpdateRpRun implements Runnable {
    	/**
    	 * rps is the incoming batch. msgRpsMap is used only as a set of message mids whose values
    	 * stay null, and tMsgs is the snapshot of messages to update.
    	 */
    	List<TsRp> rps;
    	Map<String, List<TsRp>> msgRpsMap;
    	List<GMsg> tMsgs;
    	List<TsRp> tRps;

        /**
         * Runs on the main thread, so the copy of msgs is taken there. The copy holds the same
         * GMsg objects, so setting comments on them also changes the rows shown.
         */
        public UpdateRpRun(List<TsRp> rps) {
            this.rps = rps;
            msgRpsMap = new HashMap<String, List<TsRp>>();
            tMsgs = new ArrayList<GMsg>(msgs); //线程下用拷贝
        }
        @Override
        public void run() {
            // Each comment is saved as a replacement: an existing row is deleted first, so it is
            // stored once.
            for (TsRp r : rps) {
                if (MsgRpDao.isExitsRp(mApp.db, r)) {
                    MsgRpDao.delRp(mApp.db, r);
                }
                MsgRpDao.saveRp(mApp.db, r);
                msgRpsMap.put(r.getMid(), null);
            }

            if (msgRpsMap != null && msgRpsMap.size() > 0) {
                if (tMsgs != null && tMsgs.size() > 0) {
                    for (GMsg m : tMsgs) {
                        // Messages with new comments reload their full comment list from the
                        // database. The last comment's lts is stored as rlts on the message and in
                        // MsgDao, and the next getReqMids call sends it for that message.
                        if (msgRpsMap.containsKey(m.getMid())) {
                            tRps = MsgRpDao.getTsRpsByGmid(mApp.db, m.getMid());
                            m.setRps(tRps);
                            if(tRps != null && tRps.size() > 0) {
                            	long rlts = tRps.get(tRps.size()-1).getLts();
                                m.setRlts(rlts); //最后一条评论时间
                                MsgDao.updateMsgLastRpLst(mApp.db, m.getMid(), rlts);
                            }
                        }
                    }
                }
            }
            //线程下更新adapter
            // updateHandler was created on the main thread, so the adapter refresh runs there.
            updateHandler.obtainMessage().sendToTarget();
            // Also clears the busy flag that commitReply set, because posted replies come through
            // this path as well.
            isLoading = false;
        }
    }

    /**
     * Created as a field during construction on the main thread, so adapter refreshes posted from
     * UpdateRpRun run there.
     */
    private Handler updateHandler = new Handler() {
        public void handleMessage(Message msg) {
            adapter.notifyDataSetChanged();
        }
    };
    
    /**
     * Joins "mid,rlts" pairs with "##" and adds no trailing separator. For example, mid A with
     * rlts 100 and mid B with rlts 0 give "A,100##B,0".
     */
    private String getReqMids(List<GMsg> ms) {
        StringBuilder sb = new StringBuilder();
        int size = ms.size();
        for (int i = 0; i < size; i++) {
            GMsg m = ms.get(i);
            sb.append(m.getMid()).append(",").append(m.getRlts());
            if (i != size - 1) {
                sb.append("##");
            }
        }
        return sb.toString();
    }
    
    //删除评论
    public void showDelDialog(final TsRp rp, final int position, final int index) {
        // The content view is set after show(), because an AlertDialog installs its own layout
        // when it is first shown and would replace an earlier one. The transparent background lets
        // the custom layout's shape show.
        myDialog = new AlertDialog.Builder(mContext).create();
        myDialog.show();
        myDialog.getWindow().setContentView(R.layout.dialog_del_confirm);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView tv_cancel = (TextView) myDialog.getWindow().findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) myDialog.getWindow().findViewById(R.id.tv_sure);
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                myDialog.dismiss();
            }
        });
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	delRp(rp, position, index);
                myDialog.dismiss();
            }
        });
    }
    
    /**
     * When online, asks the server to delete the comment without waiting for an answer, removes it
     * from the in-memory list and the database, and refreshes the adapter. When offline it only
     * shows a network message.
     */
    private void delRp(TsRp rp, int position, int index) {
    	if(mApp.isNetworkConnected()) {
    		//把rp删除，在notifyDataSetChanged
            params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/597392");
            params.addBodyParameter("cid", rp.getCid());
            // Passes no handler, so the server's answer is ignored and the local removal below
            // happens either way.
            HttpUtil.getInstance().HttpPost(params, null, null);
            params = null;
            // position picks the message and index picks the comment in its list; out-of-range
            // values skip the in-memory removal, but the database delete still runs.
            if(position < msgs.size()) {
            	GMsg msg = msgs.get(position);
            	if(msg != null) {
            		List<TsRp> rps = msg.getRps();
            		if(rps != null && index < rps.size()) {
            			rps.remove(index);
            			adapter.notifyDataSetChanged();
            		}
            	}
            }
            MsgRpDao.delRp(mApp.db, rp); //本地删除
    	} else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }
    
    /**
     * The comment being replied to, or null when the reply goes to the message itself; the send
     * button reads it.
     */
    private TsRp tsRp;
    private int selectPos;
    /**
     * Updated by onSoftKeyBoardChange through the SoftKeyboardUtil listener.
     */
    boolean kbVisible = false; // sotf keyboard visible or not
    /**
     * Opens the comment bar for message pos, or for a reply to rp, and is ignored while the
     * keyboard is already up. After 300 ms, when the keyboard has had time to appear, it scrolls
     * the list so the tapped view v sits near the input bar; the y argument is not used.
     */
    public void inputCmt(TsRp rp, final int pos, final View v, int y) {
    	if(!kbVisible) {//软件盘弹出时过滤
    		selectPos = pos;
        	if(rp != null) {
        		tsRp = rp;
        	} else {
        		tsRp = null;
        	}
        	
        	// pos indexes msgs directly, and the message is stored as the send button's tag for
        	// the click handler.
        	nslv_comment.getRefreshableView().setSelection(pos);
        	GMsg msg = msgs.get(pos);
    		if(msg != null) {
    			tv_send_text.setTag(msg);
    		}
    		
    		// The hint names the author only when the comment has both mn and oid; otherwise it is
    		// the generic prompt.
    		if(rp != null && rp.getMn() != null && rp.getOid() != null) {
    			et_input.setHint(getString(R.string.lb_comment_reply) + rp.getMn());
        	} else {
        		et_input.setHint(getString(R.string.lb_say_something));
        	}
    		et_input.setText("");
        	ll_input.setVisibility(View.VISIBLE);
        	et_input.setFocusable(true);
        	et_input.requestFocus();
        	et_input.setFocusableInTouchMode(true);
            pdView = getWindow().peekDecorView();
            inputMethodManager.showSoftInput(et_input, 0);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int[] location = new int[2];
                    ll_input.getLocationOnScreen(location);
                    int[] itemLoc = new int[2];
                    v.getLocationOnScreen(itemLoc);
                    int intputY = location[1];
                    int itemY = itemLoc[1] + v.getHeight();
                    int offsetY = 0;
                    // The offset is minus the gap between the input bar's top and the item's
                    // bottom, in either direction. With the bar at 1200 and the item bottom at
                    // 900, offsetY is -300; with the bar at 800 and the bottom at 1000, it is
                    // -200.
                    if(intputY > itemY) {
                        offsetY = itemY - intputY;
                    } else if(intputY < itemY) {
                    	offsetY = intputY - itemY;
                    }
                    
                    // The list is moved only if the keyboard is showing by then; otherwise it
                    // stays where setSelection put it.
                    if(kbVisible) {
                        ((ListView)nslv_comment.getRefreshableView()).setSelectionFromTop(selectPos, 
                                offsetY);
                    }
                    
                }
            }, 300);
    	}
    }
    
    /**
     * Closes the comment bar and the keyboard; it is called when the list scrolls and after a
     * reply is sent.
     */
    private void hiddentIntput() {
    	ll_input.setVisibility(View.GONE);
        pdView = getWindow().peekDecorView();
        inputMethodManager.hideSoftInputFromWindow(pdView.getWindowToken(), 0);
    }
    
    MyReceive myReceiver;
    /**
     * Copies the rank from the broadcast message onto the first loaded message with the same gmid,
     * and refreshes the adapter even when none matches.
     */
    protected class MyReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWNING".equals(intent.getAction())) {
            	GMsg gMsg = (GMsg)intent.getSerializableExtra("msg");
            	if(gMsg != null && !StringUtils.isEmpty(gMsg.getGmid())) {
            		String gmid = gMsg.getGmid();
                    if(gmid != null && msgs != null && msgs.size() > 0) {
                        for (int ii=0; ii<msgs.size(); ii++) {
                            GMsg msg = msgs.get(ii);
                            if (gmid.equals(msg.getGmid())) {
                            	msg.setRank(gMsg.getRank());
                                break;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
            	}
            }
        }
    }
    
    /**
     * Sends a reply to message mid, adding the comment's cid when rp has one. It is refused while
     * isLoading is set, so it cannot overlap a page load or another reply, and the input bar is
     * closed as soon as the request is sent.
     */
    private void commitReply(String mid, String context, TsRp rp) {
    	if(mApp.isNetworkConnected()) {
    		if(!isLoading) {
    			isLoading = true;
    			params = new RequestParams(getString(R.string.http_service_url) + "/god/groupMsg/568516");
        		params.addBodyParameter("mid", mid);
        		params.addBodyParameter("txt", context);
        		if(rp != null && rp.getCid() != null) {
            		params.addBodyParameter("cid", rp.getCid());
            	}
        		progressDialog = DialogUtils.showProgress(TAG, mContext, "", false);
                setProgressDialogDismissListen();
                HttpUtil.getInstance().HttpPost(params, commitReplyHandler, null, this);
                hiddentIntput();
    		} else {
                DialogUtils.showMessage(mContext, getString(R.string.msg_err_600));
            }
    	} else {
            DialogUtils.showMessage(mContext, getString(R.string.msg_err_1000));
        }
    }
    
    CommitReplyHandler commitReplyHandler = new CommitReplyHandler(this);
    /**
     * Uses a WeakReference so a queued reply result does not keep a finished activity reachable.
     */
    private static class CommitReplyHandler extends Handler {
    	WeakReference<RecommentThemeAct> mFmtReference;    	
        CommitReplyHandler(RecommentThemeAct act){
            mFmtReference = new WeakReference<RecommentThemeAct>(act);
        }
    	@Override
        public void handleMessage(Message msg) {
    		RecommentThemeAct act = mFmtReference.get();
            if (act != null) {
            	if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                        	// A successful reply comes back as a single comment. It is wrapped in
                        	// a one-item response and sent through saveRpData, so it is stored and
                        	// shown the same way as fetched comments.
                        	TsRp msgRp = TsRp.fromJson(msg.obj.toString());
                        	if (msgRp != null && "0".equals(msgRp.getError())) {
                        		TsRpResp rpsResp = new TsRpResp();
                        		List<TsRp>rps = new ArrayList<TsRp>();
                        		rps.add(msgRp);
                        		rpsResp.setComs(rps);
                                act.saveRpData(rpsResp);
                            }
                            break;
                        case 1:
                        	// what 1 hands its payload to handleSyMessage.
                        	act.handleSyMessage(msg.obj);
                            break;
                        default:
                            break;
                    }
                }
                // The busy flag and the progress dialog are reset whether or not the body was
                // usable.
                act.isLoading = false;
                DialogUtils.disProgress(TAG);
            }
        }
    }
    
    /**
     * Called by SoftKeyboardUtil; only the visibility is kept, and the height is ignored.
     */
    @Override
	public void onSoftKeyBoardChange(int softKeybardHeight, boolean visible) {
		kbVisible = visible;
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
        startService(playerIntent);
    }

    @Override
    protected void onPause() {
        // After a single-picture event the player is left running for this one pause and the flag
        // is reset; every other pause stops the service.
        if("YES".equals(isKeepGoing)) {
            new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START").putExtra("gmid", "");
            isKeepGoing = "NO";
        } else {
            Intent playerIntent = new Intent(mContext, AudioMsgPlayerService.class);
            stopService(playerIntent);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Cancels any request still in flight and closes the dialogs before the receivers are
        // removed.
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        DialogUtils.disProgress(TAG);
        // Each receiver is removed through the same mechanism it was registered with: local for
        // audioReceiver, the context for myReceiver.
        if(audioReceiver != null) {
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(audioReceiver);
        }
        if(myReceiver != null) {
        	mContext.unregisterReceiver(myReceiver);
        }
        super.onDestroy();
    }
    
    /**
     * Called by HttpUtil with the handle of the request just started; only the latest handle is
     * kept.
     */
    @Override
    public void getHttp(org.xutils.common.Callback.Cancelable canceable) {
        this.canceable = canceable;
    }
    
    //回调的时候
    private void setProgressDialogDismissListen() {
        // Dismissing the dialog, whether by the response handlers or by the user, cancels the
        // pending request and frees isLoading.
        if(progressDialog != null) {
            progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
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
     * Result of a like request. On what 0 with error "0", the message sent in RespData is marked
     * liked and saved through MsgDao; other results leave the earlier local change unsaved.
     */
    private static class GetFvHandler extends Handler {
        WeakReference<RecommentThemeAct> mFmtReference;
        GetFvHandler(RecommentThemeAct fmt){
            mFmtReference = new WeakReference<RecommentThemeAct>(fmt);
        }
        @Override
        public void handleMessage(Message msg) {
        	RecommentThemeAct fmt = mFmtReference.get();
            if (fmt != null && msg.obj != null) {
                // msg.obj is the RespData given in clickFv, so rData.getObj() is the liked message
                // and getResultJson() is the server reply.
                RespData rData = (RespData) msg.obj;
                switch (msg.what) {
                    case 0:
                        EntityData data = null;
                        if(rData != null) {
                            data = EntityData.fromJson(rData.getResultJson());
                        }
                        if (data != null && "0".equals(data.getError())) {
                            GMsg gm = (GMsg)rData.getObj();
                            gm.setBf("Y");
                            MsgDao.saveGmsg(mApp.db, gm); //保存点赞
                        }
                    default:
                        break;
                }
            }
        }
    }
}
