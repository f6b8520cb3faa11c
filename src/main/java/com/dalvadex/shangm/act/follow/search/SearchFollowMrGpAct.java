/*
 * Lists the groups passed in under the intent's "result" extra and opens the tapped group's chat
 * room. A tap broadcasts the finish-group-chat action, enters the room by group number, calls
 * intentToChat and closes this screen, all at once and with no delay.
 */
package com.dalvadex.shangm.act.follow.search;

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
import com.dalvadex.shangm.act.contact.mygroup.MyGroupAdapter;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.group.SyLR;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看缘粉群组
 */

public class SearchFollowMrGpAct extends BaseAct {

    private static final String TAG = "SearchFollowMrGpAct";

    /**
     * Replaced in onCreate by the list from the intent, which may be null; the tap listener checks
     * for null before use.
     */
    List<SyLR> showGroupList = new ArrayList<>();
    MyGroupAdapter adapter;

    private ImageView iv_left;
    private ImageView iv_right;
    private TextView tv_title;
    private ListView lv_groups;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_more_group_search);
        // Unchecked cast: the caller must pass a serializable List of SyLR under "result".
        showGroupList = (List<SyLR>) getIntent().getSerializableExtra("result");
        initView();
    }

    void initView(){
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_right = (ImageView) findViewById(R.id.iv_right);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        iv_right.setVisibility(View.GONE);
        super.initView(getResources().getString(R.string.lb_check_more_group_chat), tv_title, iv_left, null, this);
        iv_right.setVisibility(View.GONE);
        lv_groups = (ListView) findViewById(R.id.lv_groups);
        // The adapter shares this list instance, so the listener's positions index straight into
        // showGroupList.
        adapter = new MyGroupAdapter(mContext, showGroupList, new MyGroupListener());
        lv_groups.setAdapter(adapter);
    }

    class MyGroupListener implements MyGroupAdapter.IMyGroupListener {
        @Override
        public void onItemClick(int position, String action) {
            // Positions at or past the list size are ignored; for example, position 2 in a
            // two-group list does nothing.
            if(showGroupList!=null && showGroupList.size()>0 && showGroupList.size()>position){
                SyLR gp = showGroupList.get(position);
                /**结束群详情.退出群聊*/
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                // The room is entered by the group's gno before intentToChat is called, and finish
                // closes this list last.
                LoadChatDataUtils.enterRoom(mContext, gp.getGno());
                MyApp.getInstance().intentToChat(mApp);
                finish();
            }
        }
    }
}
