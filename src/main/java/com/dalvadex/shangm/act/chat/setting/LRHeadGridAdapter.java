/*
 * Builds the grid of member heads, each showing an avatar, a display name and an optional admin
 * badge, from a list of Contact objects. A contact with an empty oid is drawn as an invite tile
 * with an add icon instead of a head. The id oid and the adminIds list are fixed at construction
 * and decide which badge, if any, each member gets. getView reuses inflated items through a
 * ViewHolder kept in the view's tag, so every branch resets each view it might have changed.
 */
package com.dalvadex.shangm.act.chat.setting;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class LRHeadGridAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Held by reference, so getCount and getView read whatever the caller has put in the list.
     */
    private List<Contact> mems;

    /**
     * May be null; getView checks for null before calling contains.
     */
    private List<String> adminIds;

    /**
     * May be null; it is compared with equals only after a null check.
     */
    private String oid;

    //未加载前图片
    private DisplayImageOptions options;

    private ImageLoader mLoader = ImageLoader.getInstance();

    private LayoutInflater mInflater;

    public LRHeadGridAdapter(Context context, List<Contact> mems, DisplayImageOptions options,String oid,List<String> adminIds) {
        this.mContext = context;
        this.options = options;
        this.mems = mems;
        this.oid = oid;
        this.adminIds = adminIds;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        return mems.size();
    }

    @Override
    public Object getItem(int arg0) {
        return mems.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The position doubles as the id, so ids follow positions and are not stable if the list
        // changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflate only when the grid hands over no recycled view; otherwise reuse the holder
        // stored in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_circle_head_name,null);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            viewHolder.iv_add = (ImageView) convertView.findViewById(R.id.iv_add);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.iv_flag_admin = (ImageView)convertView.findViewById(R.id.iv_flag_admin);
            // 将设置好的属性保存到缓存中
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Contact mem = mems.get(position);
        // An empty oid marks the invite tile rather than a real member.
        if(!StringUtils.isEmpty(mem.getOid())){
            if(!StringUtils.isEmpty(mem.getImg())){
                mLoader.displayImage(mem.getImg(), viewHolder.iv_head, options);
            }else
                viewHolder.iv_head.setImageResource(R.drawable.head_no);
            // The name falls back from note to nm, and then to an empty string; the empty case is
            // set explicitly so a recycled view does not keep the previous member's name.
            if(!StringUtils.isEmpty(mem.getNote())){
                viewHolder.tv_name.setText(mem.getNote());
            }else if(!StringUtils.isEmpty(mem.getNm())){
                viewHolder.tv_name.setText(mem.getNm());
            }else
                viewHolder.tv_name.setText("");
            // Both views are reset here because the recycled item may have been an invite tile;
            // INVISIBLE keeps the add icon's space in the layout.
            viewHolder.iv_add.setVisibility(View.INVISIBLE);
            viewHolder.iv_head.setVisibility(View.VISIBLE);
            // The oid match is tested first, so a member who matches oid and is also in adminIds
            // gets the icon_lt_admin badge, not icon_lt_admin_f.
            if(oid != null && oid.equals(mem.getOid())){
                viewHolder.iv_flag_admin.setVisibility(View.VISIBLE);
                viewHolder.iv_flag_admin.setImageResource(R.drawable.icon_lt_admin);
            }else if(adminIds != null && adminIds.contains(mem.getOid())){
                viewHolder.iv_flag_admin.setVisibility(View.VISIBLE);
                viewHolder.iv_flag_admin.setImageResource(R.drawable.icon_lt_admin_f);
            }else viewHolder.iv_flag_admin.setVisibility(View.GONE);
        }else{
            // Invite tile: show the add icon and invite label, and hide the head and badge that a
            // recycled member item may still show.
            viewHolder.iv_add.setImageResource(R.drawable.ic_add_mem);
            viewHolder.iv_add.setVisibility(View.VISIBLE);
            viewHolder.tv_name.setText(mContext.getString(R.string.lb_invite));
            viewHolder.iv_head.setVisibility(View.INVISIBLE);
            viewHolder.iv_flag_admin.setVisibility(View.GONE);
        }

        return convertView;
    }

    // 要缓存的view，

    static class ViewHolder {

        /**
         * Lookups are cached once per inflated item so later binds skip findViewById.
         */
        public ImageView iv_head,iv_add,iv_flag_admin;

        public TextView tv_name;

    }
}
