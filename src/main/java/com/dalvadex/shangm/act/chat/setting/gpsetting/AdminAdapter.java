/*
 * Renders one image cell per entry of a list of group admins, with the layout inflated once per
 * recycled view and its two image views cached in a ViewHolder. When the viewer is not the group
 * master, each contact with a picture shows its avatar, and tapping it opens that person's friend
 * info. For the master, null entries act as placeholder slots: a lone null becomes an add button,
 * and in a longer list the last null is a remove button and the one before it an add button. Both
 * buttons start AdminHandlerAct for result on the owning GpSettingAct, passing that activity's
 * admins and gp fields, so the result comes back to GpSettingAct.
 */
package com.dalvadex.shangm.act.chat.setting.gpsetting;

import android.content.Context;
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
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

public class AdminAdapter extends BaseAdapter {
    Context mContext;
    List<Contact> admins;
    /**
     * Chooses between the read-only avatar mode and the master mode, where null entries are drawn
     * as add and remove buttons.
     */
    boolean isGpMater = false;
    DisplayImageOptions options;
    /**
     * Values sent as the "edit_type" extra so AdminHandlerAct knows whether it should add or
     * remove admins.
     */
    public static final String EditType_Add = "EditType_Add";
    public static final String EditType_sub = "EditType_sub";
    /**
     * Same object as mContext, kept with its concrete type so the adapter can read its admins and
     * gp fields and start activities for result on it.
     */
    GpSettingAct act;
    public AdminAdapter(GpSettingAct gpSettingAct,List<Contact> admins, DisplayImageOptions options, boolean isGpMater) {
        this.mContext = gpSettingAct;
        this.options = options;
        this.admins = admins;
        this.isGpMater = isGpMater;
        this.act = gpSettingAct;
        // mInflater is declared lower in the class and is filled here from the activity context.
        mInflater = LayoutInflater.from(mContext);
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
        // The id is just the position; the adapter offers no stable ids.
        return i;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.item_admin_img,
                    null);
            holder.iv_img = (ImageView) view
                    .findViewById(R.id.iv_img);
            holder.iv_no = (ImageView) view.findViewById(R.id.iv_no);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The entry may be null, which in master mode marks a placeholder slot rather than a
        // person.
        final Contact contact = admins.get(index);
        //不是群主
        if(!isGpMater){
            // A contact with no picture gets no image load and no click listener on this pass.
            if(contact!=null&&contact.getPic()!=null&&!StringUtils.isEmpty(contact.getPic())) {
                mLoader.displayImage(contact.getPic(),
                        holder.iv_img, options);
                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        friendInfo(contact);
                    }
                });
            }
        }else{
            // The single-null test must come first, because for [null] index 0 is also size-1 and
            // would otherwise show the remove icon. For example, with [A, B, null, null], index 3
            // gets remove and index 2 gets add.
            if(contact==null&&admins.size()==1){
                holder.iv_img.setVisibility(View.GONE);
                holder.iv_no.setVisibility(View.VISIBLE);
                holder.iv_no.setImageResource(R.drawable.icon_admin_add);
                holder.iv_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addAdmin();
                    }
                });
            }else if(contact==null&&index==admins.size()-1){
                holder.iv_img.setVisibility(View.GONE);
                holder.iv_no.setVisibility(View.VISIBLE);
                holder.iv_no.setImageResource(R.drawable.icon_admin_sub);
                holder.iv_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        subAdmin();
                    }
                });
            }else if(contact==null&&index==admins.size()-2){
                holder.iv_img.setVisibility(View.GONE);
                holder.iv_no.setVisibility(View.VISIBLE);
                holder.iv_no.setImageResource(R.drawable.icon_admin_add);
                holder.iv_no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addAdmin();
                    }
                });

            }else if(contact!=null&&!StringUtils.isEmpty(contact.getPic())) {
                holder.iv_img.setVisibility(View.VISIBLE);
                holder.iv_no.setVisibility(View.GONE);
                mLoader.displayImage(contact.getPic(),
                        holder.iv_img, options);
                holder.iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        friendInfo(contact);
                    }
                });
            }
        }
        return view;
    }
    /**
     * The cast to Serializable needs the runtime list held by act.admins to be serializable, or it
     * throws ClassCastException. This method and subAdmin both use request code 1025 and differ
     * only in edit_type.
     */
    private void addAdmin(){
        Intent intent = new Intent(act,AdminHandlerAct.class);
        intent.putExtra("edit_type",EditType_Add);
        intent.putExtra("admins",(Serializable) act.admins);
        intent.putExtra("gp",act.gp);
        act.startActivityForResult(intent,1025);
    }
    private void subAdmin(){
        Intent intent = new Intent(act,AdminHandlerAct.class);
        intent.putExtra("edit_type",EditType_sub);
        intent.putExtra("admins",(Serializable) act.admins);
        intent.putExtra("gp",act.gp);
        act.startActivityForResult(intent,1025);
    }
    private void friendInfo(Contact contact){
        // Contacts without an oid are ignored, since the friend page is keyed by that value.
        if (contact != null&&!StringUtils.isEmpty(contact.getOid())) {
            Intent intent = new Intent(mContext, FriendInfoAct.class);
            intent.putExtra("oid", contact.getOid());
            act.startActivity(intent);
        }
    }

    private LayoutInflater mInflater;
    static class ViewHolder {
        public ImageView iv_img;
        public ImageView iv_no;
    }
    private ImageLoader mLoader = ImageLoader.getInstance();
}
