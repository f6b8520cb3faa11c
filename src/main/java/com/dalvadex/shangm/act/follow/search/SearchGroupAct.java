/*
 * Live search over locally stored groups: each edit of the search box reruns filterData, which
 * refills showList from a GpDao query and refreshes the adapter. An empty box clears the results
 * and hides the clear icon, and the clear icon empties the box, which runs the same path. Tapping
 * a result broadcasts the finish-group-chat action, enters that group's room and closes the
 * screen.
 */
package com.dalvadex.shangm.act.follow.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.view.MyProgressDialog;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.utils.PinyinComparator;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.xutils.x;

public class SearchGroupAct extends BaseAct {

    private static final String TAG = "SearchGroupAct";

    private PinyinComparator pinyinComparator;
    GroupSearchAdapter adapter;
    /**
     * Created once in initView and shared with the adapter; filterData must clear and refill this
     * same instance, because assigning a new list would leave the adapter showing the old one.
     */
    List<SyLR> showList;

    private ListView lv_contacts;

    private EditText et_search;
    private TextView tv_cancel;
    private ImageView iv_del;

    MyProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_contact_search);
        pinyinComparator = new PinyinComparator();
        initView();
    }

    void initView(){

        et_search = (EditText) findViewById(R.id.et_search);
        iv_del = (ImageView) findViewById(R.id.iv_del);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        lv_contacts = (ListView) findViewById(R.id.lv_contacts);

        showList = new ArrayList<SyLR>();
        adapter = new GroupSearchAdapter(mContext, showList, new MyGroupSearchListener());
        lv_contacts.setAdapter(adapter);

        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every change, including the one made by the clear icon, so
                // clearing the text also clears the results.
                filterData(s.toString());
                if(s.length()==0){
                    // INVISIBLE hides the icon but keeps its space in the layout.
                    iv_del.setVisibility(View.INVISIBLE);
                }else{
                    iv_del.setVisibility(View.VISIBLE);
                }
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the search screen without opening any room.
                finish();
            }
        });

        iv_del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text triggers afterTextChanged, which empties the result list and
                // hides this icon.
                et_search.setText("");
            }
        });
    }

    /**
     * Replaces the shown results with the groups matching filterStr. Empty text skips the query
     * and only clears the list. A query that returns null or nothing leaves the list empty; for
     * example, typing "ab" when no group matches shows an empty list.
     */
    public void filterData(String filterStr) {
        if (StringUtils.isEmpty(filterStr)) {
            showList.clear();
            adapter.notifyDataSetChanged();
        } else {
            showList.clear();
            // Queries the database from x.getDb(MyApp.daoConfig) once per edit, on the thread that
            // runs afterTextChanged.
            List<SyLR> temp = GpDao.getGroupSearchByCharNew(x.getDb(MyApp.daoConfig), filterStr);
            if (temp != null && temp.size() > 0) {
                showList.addAll(temp);
            }
            adapter.notifyDataSetChanged();
        }
    }

    class MyGroupSearchListener implements GroupSearchAdapter.IMyGroupSearchListener {
        @Override
        public void onItemClick(int position, String action) {
            // Positions at or past the list size are ignored, so a stale tap after the results
            // shrink does nothing.
            if(showList!=null && showList.size()>0 && showList.size()>position){
                SyLR gp = showList.get(position);
                /**结束群详情.退出群聊*/
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT"));
                // Enters the room by the group's gno after the finish broadcast, then closes the
                // search screen.
                LoadChatDataUtils.enterRoom(mContext, gp.getGno());
                finish();
            }
        }
    }
}
