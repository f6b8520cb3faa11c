package com.dalvadex.shangm.act.chat.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.BaseAct;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播间标签: the room's stored tags (GpDao, by "gno") with a check mark on the chosen ones. A tap
 * toggles a tag, new tags can be typed in; saving stores them and sends ACTION_SAVE_TAG_DATA,
 * on which LiveRoomSettingAct redraws its tag line.
 */
public class EditLiveRoomTagsAct extends BaseAct {

    private String gno;
    private List<LRoomTag> tags = new ArrayList<LRoomTag>();
    private EditText et_input;
    private TagAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_edit_live_room_tags);
        gno = getIntent().getStringExtra("gno");
        List<LRoomTag> stored = GpDao.getAllGpTagByGno(mApp.db, gno);
        if (stored != null) {
            tags.addAll(stored);
        }
        initView();
    }

    void initView() {
        TextView tv_right = (TextView) findViewById(R.id.tv_right);
        super.initView(getString(R.string.lb_live_room_tags), (TextView) findViewById(R.id.tv_title),
                (ImageView) findViewById(R.id.iv_left), null, this);
        tv_right.setText(getString(R.string.lb_save));
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveTags();
            }
        });
        et_input = (EditText) findViewById(R.id.et_input);
        findViewById(R.id.tv_add_tag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTag(et_input.getText().toString().trim());
            }
        });
        adapter = new TagAdapter();
        ((ListView) findViewById(R.id.lv_list)).setAdapter(adapter);
    }

    /**
     * A new name is added chosen; a name already in the list is only chosen again.
     */
    private void addTag(String name) {
        if (StringUtils.isEmpty(name)) {
            return;
        }
        for (LRoomTag t : tags) {
            if (name.equals(t.getTag())) {
                t.setSelected(true);
                et_input.setText("");
                adapter.notifyDataSetChanged();
                return;
            }
        }
        LRoomTag tag = new LRoomTag();
        tag.setGno(gno);
        tag.setTag(name);
        tag.setSelected(true);
        tags.add(tag);
        et_input.setText("");
        adapter.notifyDataSetChanged();
    }

    private void saveTags() {
        GpDao.saveGpTag(mApp.db, tags);
        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_SAVE_TAG_DATA");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
        finish();
    }

    class TagAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_tags_item, null);
                holder.ll_content = (LinearLayout) convertView.findViewById(R.id.ll_content);
                holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                holder.iv_choose = (ImageView) convertView.findViewById(R.id.iv_choose);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final LRoomTag tag = tags.get(position);
            holder.tv_name.setText(tag.getTag());
            holder.iv_choose.setVisibility(tag.isSelected() ? View.VISIBLE : View.INVISIBLE);
            holder.ll_content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tag.setSelected(!tag.isSelected());
                    notifyDataSetChanged();
                }
            });
            return convertView;
        }
    }

    static class ViewHolder {
        LinearLayout ll_content;
        TextView tv_name;
        ImageView iv_choose;
    }
}
