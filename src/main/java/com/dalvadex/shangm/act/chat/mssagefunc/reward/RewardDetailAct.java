/*
 * Shows reward statistics in a dialog-style Activity pinned to the top of the screen, for a group
 * when a "gno" extra is present and otherwise for a member given "mid". The request is posted
 * through HttpUtil, whose reply reaches a Handler that parses it into a SendRewardStat and passes
 * it to dataHandler. dataHandler fills the two total labels and appends rows to two RecyclerViews.
 * The isLoading flag is raised before each post and cleared by the handler, so only one request
 * runs at a time. The Cancelable that HttpUtil hands back is cancelled in onDestroy.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.RespData;
import com.dalvadex.shangm.model.reward.SendReward;
import com.dalvadex.shangm.model.reward.SendRewardStat;
import com.dalvadex.shangm.utils.HttpUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;

public class RewardDetailAct extends Activity implements HttpUtil.HttpCallBack {

    public static final String TAG = "SendRewardDetailAct";

    /**
     * HttpUtil passes the running request's Cancelable here, and it is kept so onDestroy can
     * cancel it.
     */
    @Override
    public void getHttp(Callback.Cancelable currentCanceable) {
        Log.i(TAG, "getHttp");
        this.canceable = currentCanceable;
    }

    // 列表刷新数据处理逻辑
    private void dataHandler(SendRewardStat stat) {
        // 更新顶部的金额显示
        if (stat.getgRwdStr() != null) {
            // Each total is written only when the reply carries it, so a missing value leaves the
            // label's earlier text in place.
            rvList_left_total.setText("总赏金 " + stat.getgRwdStr().toString());
        }
        if (stat.getmRwdStr() != null) {
            rvList_right_total.setText("打赏我 " + stat.getmRwdStr().toString());
        }
        // 刷新左侧列表
        if (stat.getGw() != null) {
            // Rows are appended rather than replaced. The adapter wraps this same list instance,
            // so notifyDataSetChanged redraws straight from it.
            leftDataList.addAll(stat.getGw());
            leftAdapter.notifyDataSetChanged();
        }
        // 刷新第二个列表
        if (stat.getMw() != null) {
            rightDataList.addAll(stat.getMw());
            rightAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Holds the last parsed reply. toMyRewardDetailAct reads it later to decide whether to open
     * the detail screen.
     */
    private SendRewardStat stat = null;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the Activity, which is
     * the main thread, so dataHandler can touch views here.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadGroupDataHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what == 0 with a non-null obj counts as a reply, and obj's string form is parsed as
            // JSON. isLoading is cleared in every case, so a failed reply does not block later
            // loads.
            if (msg.what == 0 && msg.obj != null) {
                stat = SendRewardStat.fromJson(msg.obj.toString());
                if (stat != null) {
                    dataHandler(stat);
                }
            }
            isLoading = false;
        }
    };

    /**
     * Handles member replies with the same parsing as the group handler above.
     */
    @SuppressLint("HandlerLeak")
    private Handler loadDataHanlder = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0 && msg.obj != null) {
                stat = SendRewardStat.fromJson(msg.obj.toString());
                if (stat != null) {
                    dataHandler(stat);
                }
            }
            isLoading = false;
        }
    };

    // 加载个人数据地址
    private static final String INIT_API = "/god/gRwdMsg/565565" ;
    // 加载群的数据
    private void loadGroupData() {
        // Drops the call while a request is still pending.
        if (isLoading){
            return;
        }
    	// The group request sends gno as its only body parameter.
    	String url = getResources().getString(R.string.http_service_url) + "/god/gRwdMsg/152791";
		RequestParams rParams = new RequestParams(url);
		rParams.addBodyParameter("gno",gno);
        // The flag is raised before the post, and only a handler clears it.
        isLoading = true;
		HttpUtil.getInstance().HttpPost(rParams, loadGroupDataHandler, null, this);
    }

    // 加载个人的数据
    private void loadData() {
        if (isLoading){
            return;
        }
    	// The member request sends mid as its only body parameter to INIT_API.
    	String url = getResources().getString(R.string.http_service_url) + INIT_API;
		RequestParams rParams = new RequestParams(url);
		rParams.addBodyParameter("mid",mid);
        isLoading = true;
		HttpUtil.getInstance().HttpPost(rParams, loadDataHanlder, null, this);
    }

    //左侧列表列表
    private RecyclerView leftRecyclerView;
    private RecyclerView.Adapter<LeftRewardDetailAdapter.LeftRewardDetailViewHolder> leftAdapter;
    private RecyclerView.LayoutManager leftLayoutManager;
    private List<SendReward> leftDataList;
    // 第二个列表
    private RecyclerView rightRecyclerView;
    private RecyclerView.Adapter<RightRewardDetailAdapter.RightRewardDetailViewHolder> rightAdapter;
    private RecyclerView.LayoutManager rightLayoutManager;
    private List<SendReward> rightDataList;

    /**
     * This field is static and so shared by all instances. It is filled from getApplication on the
     * first onCreate only.
     */
    protected static MyApp mApp;

    private Context mContext;
    private String mid ;
    private String gno ;

    private Callback.Cancelable canceable;
    // 顶部显示金额的数据TextView
    private TextView rvList_left_total ;
    private TextView rvList_right_total ;
    /**
     * Set by loadData and loadGroupData, and cleared by either Handler once a reply arrives.
     */
    private boolean isLoading = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_send_reward_detail);
        if (mApp == null) {
            mApp = (MyApp) getApplication();
        }

        mContext = this;
        mid = getIntent().getStringExtra("mid");
        gno = getIntent().getStringExtra("gno");
        initView();
    }

    private RelativeLayout ll_right_title ;
    void initView() {
        // A touch outside the window finishes the Activity, as for a dialog.
        this.setFinishOnTouchOutside(true);

        // 设置dialog在屏幕顶部
        getWindow().setGravity(Gravity.TOP);

        rvList_left_total = (TextView) findViewById(R.id.rvList_left_total);
        rvList_right_total = (TextView) findViewById(R.id.rvList_right_total);
        findViewById(R.id.ll_sr_id).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 左侧列表
        leftRecyclerView = (RecyclerView) findViewById(R.id.rvList_left);
        leftRecyclerView.setHasFixedSize(true);

        leftLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        leftRecyclerView.setLayoutManager(leftLayoutManager);

        leftDataList = new ArrayList<>();
        // The adapter receives the same list that dataHandler appends to, so no reassignment is
        // needed when data arrives.
        leftAdapter = new LeftRewardDetailAdapter(mApp, mContext, leftDataList);
        leftRecyclerView.setAdapter(leftAdapter);

        // 第二个列表
        rightRecyclerView = (RecyclerView) findViewById(R.id.rvList_right);
        rightRecyclerView.setHasFixedSize(true);

        rightLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);

        rightRecyclerView.setLayoutManager(rightLayoutManager);

        rightDataList = new ArrayList<>();
        rightAdapter = new RightRewardDetailAdapter(mApp, mContext, rightDataList);
        rightRecyclerView.setAdapter(rightAdapter);

        ll_right_title = (RelativeLayout) findViewById(R.id.ll_right_title);
        ll_right_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toMyRewardDetailAct();
            }
        });
        // gno wins when both extras are present. With neither extra, no request is made and both
        // lists stay empty.
        if (gno != null) {
            loadGroupData();
        } else if (mid != null){
            loadData();
        }

    }

    void toMyRewardDetailAct() {
        // The screen opens only after a reply with at least one Mw entry has been parsed.
        // Otherwise the tap does nothing.
        if (stat !=null && stat.getMw() != null && stat.getMw().size() > 0 ) {
            Intent intent = new Intent(mContext, MyRewardDetailAct.class);
            Bundle bundle = new Bundle();
            // The whole stat travels as a Serializable extra, not just its Mw list.
            bundle.putSerializable("sendRewards",stat);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still in flight, so no reply arrives after the Activity is gone.
        if (canceable != null) {
            canceable.cancel();
            canceable = null;
        }
    }

    /**
     * Both callbacks only log. The list update comes solely through the Handler passed to
     * HttpPost.
     */
    @Override
    public void onFail(RequestParams params, Handler handler, RespData respData) {
        Log.e(TAG, "onFail");
    }

    @Override
    public void onSuccess(RequestParams params, Handler handler, RespData respData) {
        Log.i(TAG, "onSuccess");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the Activity and then still passes the event to the default
        // handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            this.finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
