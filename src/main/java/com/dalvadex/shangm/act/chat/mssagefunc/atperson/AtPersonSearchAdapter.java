/*
 * Shows a list of contacts for picking a person, one row each with a name and an avatar. Tapping a
 * row sends the chosen contact in a local broadcast, opens GroupChatAct and closes the search
 * activity. The adapter keeps the list reference it was given and does not copy it.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.atperson;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * 搜索适配器
 */
public class AtPersonSearchAdapter extends BaseAdapter {
    private Context mContext;
    private List<Contact> list = null;
    public boolean isShowSearch = true;

    private ImageLoader mLoader;
    //用户头像配置
    DisplayImageOptions head_options;
    /**
     * The hosting activity. It also serves as mContext, which inflates rows and starts
     * GroupChatAct, and it is finished after a pick.
     */
    private AtPersonSearchAct act;

    public AtPersonSearchAdapter(MyApp mApp,AtPersonSearchAct act, List<Contact> list) {
        super();
        this.act = act;
        this.mContext = act;
        this.list = list;
        mLoader = ImageLoader.getInstance();
        head_options = ImageUtil.getHeadFOptionsInstance();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Position comes from the ListView and is within 0..getCount()-1, so get() does not go out
        // of range.
        final Contact mem = list.get(position);
        final ViewHolder holder;
        // A null convertView means a new row is inflated and its child views are cached in a
        // ViewHolder tag. Recycled rows reuse the cached lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_remove_mem, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.ll_contact_info = (LinearLayout) convertView.findViewById(R.id.ll_contact_info);
            holder.view_line = convertView.findViewById(R.id.view_line);
            convertView.setTag(holder);//缓存ViewHolder对象
        } else {
            holder = (ViewHolder) convertView.getTag();//获取convertView中的ViewHolder对象
        }

        // The divider is hidden only on the first row. It is set back to VISIBLE otherwise,
        // because a recycled view that was once row 0 would still have it GONE.
        if (position == 0) {
            holder.view_line.setVisibility(View.GONE);
        } else {
            holder.view_line.setVisibility(View.VISIBLE);
        }

        // Name comes first, then phone number, then empty text. The empty case must still set ""
        // so a recycled row does not keep the previous contact's label.
        if(!StringUtils.isEmpty(mem.getNm())){
            holder.tv_name.setText(mem.getNm());
        }else if(!StringUtils.isEmpty(mem.getTel())){
            holder.tv_name.setText(mem.getTel());
        }else{
            holder.tv_name.setText("");
        }

        // The placeholder is set explicitly for the same reason: a recycled ImageView would
        // otherwise keep another contact's avatar.
        if(!StringUtils.isEmpty(mem.getImg())){
            mLoader.displayImage(mem.getImg(),holder.iv_head,head_options);
        }else{
            holder.iv_head.setImageResource(R.drawable.head_no);
        }

        // The listener reads the contact from the clicked view's tag, and the tag is rewritten on
        // every bind, so a recycled row always reports its current contact.
        holder.ll_contact_info.setTag(mem);
        holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected contact travels in the "contact" extra to local receivers of this
                // action. Then GroupChatAct is started and this activity finishes.
                Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER");
                intent.putExtra("contact",(Contact)(v.getTag()));
                LocalBroadcastManager.getInstance(act).sendBroadcast(intent);

                Intent i = new Intent(mContext, GroupChatAct.class);
                mContext.startActivity(i);
                act.finish();
            }
        });

        return convertView;
    }

    /**
     * Holds child views found once per inflated row.
     */
    final static class ViewHolder {
        LinearLayout ll_contact_info;
        TextView tv_name;
        ImageView iv_head;
        View view_line;
    }

}
