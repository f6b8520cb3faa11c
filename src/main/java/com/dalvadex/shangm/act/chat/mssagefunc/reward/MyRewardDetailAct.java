/*
 * Lists the SendReward entries from a SendRewardStat extra in a vertical RecyclerView under a
 * fixed title. onCreate reads the "sendRewards" extra and its getMw() list before initView builds
 * the list, so the extra must be present and the list non-null for MyRewardDetailAdapter.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.reward.SendReward;
import com.dalvadex.shangm.model.reward.SendRewardStat;

import java.util.List;

public class MyRewardDetailAct extends BaseAct {

    @BindView(R.id.tv_title)
    TextView tv_title;
    @BindView(R.id.iv_right)
    ImageView iv_right;
    @BindView(R.id.iv_left)
    ImageView iv_left;

    @BindView(R.id.ry_list)
    RecyclerView recyclerView;

    private Context mContext;
    /**
     * Static, so the first instance fills it from getApplication() and later instances reuse it.
     */
    protected static MyApp mApp;
    private RecyclerView.LayoutManager leftLayoutManager;
    private MyRewardDetailAdapter adapter;
    private List<SendReward> dataArr;
    private SendRewardStat stat;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_my_reward_detail);
        if (mApp == null) {
            mApp = (MyApp) getApplication();
        }
        mContext = this;
        // ButterKnife binds the annotated views; initView then looks the header views up again by
        // id before handing them to BaseAct.initView.
        ButterKnife.bind(this);
        stat = (SendRewardStat) getIntent().getSerializableExtra("sendRewards");
        dataArr = stat.getMw();
        initView();
    }

    void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        super.initView("我的打赏", tv_title, iv_left, null, this);
        //打赏列表
        leftLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(leftLayoutManager);
        // dataArr is passed by reference, so the adapter shows the stat's own list.
        adapter = new MyRewardDetailAdapter(mApp, mContext, dataArr);
        recyclerView.setAdapter(adapter);
    }

}
