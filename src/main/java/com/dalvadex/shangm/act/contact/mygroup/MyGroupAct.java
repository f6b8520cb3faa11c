package com.dalvadex.shangm.act.contact.mygroup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.follow.search.SearchGroupAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.group.SyLR;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的群组: the groups stored on this device. A row opens the group chat; the search box opens
 * SearchGroupAct.
 */
public class MyGroupAct extends BaseAct {

    private List<SyLR> groups = new ArrayList<SyLR>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_group);
        super.initView(getString(R.string.lb_my_group), (TextView) findViewById(R.id.tv_title),
                (ImageView) findViewById(R.id.iv_left), null, this);
        List<SyLR> stored = GpDao.findMyGroup(mApp.db);
        if (stored != null) {
            groups.addAll(stored);
        }
        ((ListView) findViewById(R.id.lv_groups)).setAdapter(new MyGroupAdapter(mContext, groups, new MyGroupListener()));
        findViewById(R.id.ll_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, SearchGroupAct.class));
            }
        });
    }

    class MyGroupListener implements MyGroupAdapter.IMyGroupListener {
        @Override
        public void onItemClick(int position, String action) {
            SyLR gp = groups.get(position);
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
            LoadChatDataUtils.enterRoom(mContext, gp.getGno());
        }
    }
}
