package com.dalvadex.shangm.act.chat.setting;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.setting.admin.AdminHandlerAct;
import com.dalvadex.shangm.act.chat.setting.gpsetting.AdminAdapter;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Grid of live-room admin avatars. For the room master the list ends in null entries, drawn as
 * the add button ([null] alone, or second to last) and the remove button (last); both open
 * AdminHandlerAct, whose result comes back to LiveRoomSettingAct as EDIT_ADMIN.
 */
public class LRAdminAdapter extends BaseAdapter {
    private LiveRoomSettingAct act;
    private List<Contact> admins;
    private DisplayImageOptions options;
    private boolean isGpMater = false;
    private LayoutInflater mInflater;
    private ImageLoader mLoader = ImageLoader.getInstance();

    public LRAdminAdapter(LiveRoomSettingAct act, List<Contact> admins, DisplayImageOptions options, boolean isGpMater) {
        this.act = act;
        this.admins = admins;
        this.options = options;
        this.isGpMater = isGpMater;
        mInflater = LayoutInflater.from(act);
    }

    @Override
    public int getCount() {
        return admins.size();
    }

    @Override
    public Object getItem(int i) {
        return admins.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_admin_img, null);
            holder.iv_img = (ImageView) view.findViewById(R.id.iv_img);
            holder.iv_no = (ImageView) view.findViewById(R.id.iv_no);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        final Contact contact = admins.get(index);
        if (contact == null && isGpMater) {
            holder.iv_img.setVisibility(View.GONE);
            holder.iv_no.setVisibility(View.VISIBLE);
            if (admins.size() > 1 && index == admins.size() - 1) {
                holder.iv_no.setImageResource(R.drawable.icon_admin_sub);
                holder.iv_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editAdmin(AdminAdapter.EditType_sub);
                    }
                });
            } else {
                holder.iv_no.setImageResource(R.drawable.icon_admin_add);
                holder.iv_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editAdmin(AdminAdapter.EditType_Add);
                    }
                });
            }
        } else if (contact != null) {
            holder.iv_no.setVisibility(View.GONE);
            holder.iv_img.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(contact.getPic())) {
                mLoader.displayImage(contact.getPic(), holder.iv_img, options);
            } else {
                holder.iv_img.setImageResource(R.drawable.head_no);
            }
            holder.iv_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!StringUtils.isEmpty(contact.getOid())) {
                        Intent intent = new Intent(act, FriendInfoAct.class);
                        intent.putExtra("oid", contact.getOid());
                        act.startActivity(intent);
                    }
                }
            });
        }
        return view;
    }

    private void editAdmin(String editType) {
        Intent intent = new Intent(act, AdminHandlerAct.class);
        intent.putExtra("edit_type", editType);
        intent.putExtra("admins", (Serializable) act.admins);
        intent.putExtra("gp", act.gp);
        act.startActivityForResult(intent, LiveRoomSettingAct.EDIT_ADMIN);
    }

    static class ViewHolder {
        ImageView iv_img;
        ImageView iv_no;
    }
}
