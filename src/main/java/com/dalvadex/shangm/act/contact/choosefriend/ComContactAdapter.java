/*
 * Binds sorted contacts to rows for ComContactAct and acts as its SectionIndexer. A section is the
 * character code of a contact's first sort letter. Each row shows a letter header only when it is
 * the first row of its section, and tapping a row hands its contact back to the activity. A list
 * with only one contact that has no oid is treated as the empty placeholder, and its row content
 * is hidden.
 */
package com.dalvadex.shangm.act.contact.choosefriend;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class ComContactAdapter extends BaseAdapter implements SectionIndexer {
	private List<Contact> list = null;
	private Context mContext;

	private ImageLoader mLoader;
	Intent intent;
    DisplayImageOptions head_options;

    private ComContactAct fmt;

    /**
     * The activity is kept both as the context for inflation and as the target for row clicks.
     */
    public ComContactAdapter(MyApp mApp, ComContactAct fmt, List<Contact> list) {
        this.fmt = fmt;
        this.mContext = fmt;
        this.list = list;
        mLoader = ImageLoader.getInstance();
        head_options = ImageUtil.getHeadOptionsInstance();
        intent = new Intent(mContext, ComSearchContactAct.class);
    }

    // 当ListView数据发生变化时,调用此方法来更新ListView
    public void updateListView(List<Contact> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder holder;
        final Contact mContent = list.get(position);
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_com_contacts, null);
            holder.tv_first_char = (TextView) view.findViewById(R.id.tv_first_char);
            holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
            holder.iv_head = (ImageView) view.findViewById(R.id.iv_head);
            holder.ll_contact_info = (LinearLayout) view.findViewById(R.id.ll_contact_info);
            holder.view_line = view.findViewById(R.id.view_line);
            holder.ll_friend_info = (LinearLayout) view.findViewById(R.id.ll_friend_info);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        //去除空白cell
        if (getCount() == 1 && StringUtils.isEmpty(mContent.getOid())) {
            holder.ll_contact_info.setVisibility(View.GONE);
        } else {
            holder.ll_contact_info.setVisibility(View.VISIBLE);
            holder.ll_friend_info.setTag(mContent);
            // The contact rides on the view tag, so the listener reads the current row's contact
            // even after the view is recycled.
            holder.ll_friend_info.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Contact cnt = (Contact) v.getTag();
                    fmt.returnSelectContact(cnt);
                }
            });
            // Sort letters that don't match the bracket pattern are rewritten to "#" on the
            // contact itself before sections are computed.
            if (!mContent.getSortLetters().matches("[(A-Z)]")) {
                mContent.setSortLetters("#");
            }
            int section = getSectionForPosition(position);

            // Example: rows A, A, B give sections 65, 65, 66. Only rows 0 and 2 equal
            // getPositionForSection of their section, so only they show a letter, and row 1 shows
            // the divider line instead.
            if (position == getPositionForSection(section) && !StringUtils.isEmpty(mContent.getSortLetters())) {
                holder.tv_first_char.setVisibility(View.VISIBLE);
                holder.tv_first_char.setText(mContent.getSortLetters());
                holder.view_line.setVisibility(View.GONE);
            } else {
                holder.tv_first_char.setVisibility(View.GONE);
                holder.view_line.setVisibility(View.VISIBLE);
            }


            // Name first, then phone number, then blank, matching the label used in the send
            // confirmation.
            if (!StringUtils.isEmpty(mContent.getNm())) {
                holder.tv_name.setText(mContent.getNm());
            } else if (!StringUtils.isEmpty(mContent.getTel())) {
                holder.tv_name.setText(mContent.getTel());
            } else {
                holder.tv_name.setText("");
            }

            if (!StringUtils.isEmpty(mContent.getImg())) {
                mLoader.displayImage(mContent.getImg(), holder.iv_head, head_options);
            } else {
                holder.iv_head.setImageResource(R.drawable.head_no);
            }
        }
        return view;

    }


    final static class ViewHolder {
        public TextView tv_first_char, tv_name;
        public ImageView iv_head;
        public LinearLayout ll_contact_info;
        public LinearLayout ll_friend_info;
        public View view_line;
    }


    /**
     * Returns the character code of the first sort letter, e.g. 'B' gives 66.
     */
    public int getSectionForPosition(int position) {
        return list.get(position).getSortLetters().charAt(0);
    }

    /**
     * Linear scan for the first row whose upper-cased first sort letter equals the section,
     * treating null or empty letters as "#". Returns -1 when no row matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getSortLetters();
            if (sortStr == null || sortStr.length() == 0) {
                sortStr = "#";
            }
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
