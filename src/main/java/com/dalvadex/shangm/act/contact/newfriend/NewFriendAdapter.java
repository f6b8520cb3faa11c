/*
 * Binds a list of PhoneContact rows into list rows, each with an avatar, a name, a second line of
 * text, optional tag chips and an action button. What a row shows depends on its dType: 1 is a
 * friend request, 2 a phone contact and 3 a recommended friend. The separator under a row depends
 * on the dType of the row after it. Taps are not handled here; they go to the INewFriendListener
 * as the row position plus an action string and a "Y"/"N" flag.
 */
package com.dalvadex.shangm.act.contact.newfriend;

import android.content.Context;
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
import com.dalvadex.shangm.act.contact.addfriend.FriendTagsAdapter;
import com.dalvadex.shangm.act.view.tagview.TagFlowLayout;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.contacts.label.FriendLabel;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewFriendAdapter extends BaseAdapter {
	/**
	 * The caller's list is used as-is by getCount, getItem and getView. Changes the caller makes
	 * to it show up after the adapter is notified.
	 */
	private List<PhoneContact> list;
	/**
	 * Status of a dType 1 row that is still waiting for an answer. Only this status enables the
	 * accept button.
	 */
	public static final String STATUS_R = "R";
	private Context mContext;
	private ImageLoader mLoader;
	private DisplayImageOptions head_options;
	private INewFriendListener newFriendListener;

	/**
	 * mApp is taken but not stored. act supplies the Context used for inflation and for resources.
	 */
	public NewFriendAdapter(MyApp mApp, NewFriendAct act, List<PhoneContact> list,
			INewFriendListener newFriendListener) {
		this.mContext = act;
		this.list = list;
		this.mLoader = ImageLoader.getInstance();
		this.head_options = ImageUtil.getHeadFOptionsInstance();
		this.newFriendListener = newFriendListener;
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
		// The row position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		// A new row inflates item_new_friend and caches its child views in the view's tag. A
		// recycled row reuses them, so each visible state below must be set again on every bind.
		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_new_friend, null);
			holder.ll_item = (LinearLayout) view.findViewById(R.id.ll_item);
			holder.iv_new_friend_hend = (ImageView) view.findViewById(R.id.iv_new_friend_hend);
			holder.tv_new_friend_nike = (TextView) view.findViewById(R.id.tv_new_friend_nike);
			holder.tv_new_friend_message = (TextView) view.findViewById(R.id.tv_new_friend_message);
			holder.tv_add_agree = (TextView) view.findViewById(R.id.tv_add_agree);
			holder.ll_friend_info = (LinearLayout) view.findViewById(R.id.ll_phone_contact);
			holder.rec_tags = (TagFlowLayout) view.findViewById(R.id.rec_tags);
			holder.ll_view = view.findViewById(R.id.ll_view);
			holder.ll_view_div = (TextView) view.findViewById(R.id.ll_view_div);
			view.setTag(holder);
			holder.tv_add_agree.setTag(position);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		final PhoneContact n = list.get(position);
		// Row 0 always shows the line ll_view. A middle row shows the line when the next row has
		// the same dType, and otherwise shows the ll_view_div header. The last row shows neither.
		// For dTypes [1,1,2,3]: row 1 sees 2 and shows the header, row 2 sees 3 and shows the
		// header with lb_people_may_know, and row 3 shows nothing.
		if (position == 0) {
			holder.ll_view.setVisibility(View.VISIBLE);
			holder.ll_view_div.setVisibility(View.GONE);
		} else if (position < getCount() - 1) {
			PhoneContact p = list.get(position + 1);
			if (p.getdType() == n.getdType()) {
				holder.ll_view.setVisibility(View.VISIBLE);
				holder.ll_view_div.setVisibility(View.GONE);
			} else {
				if(p.getdType() == 3){
					holder.ll_view.setVisibility(View.GONE);
					holder.ll_view_div.setVisibility(View.VISIBLE);
					holder.ll_view_div.setText(mContext.getResources().getString(R.string.lb_people_may_know));
				}else {
					holder.ll_view.setVisibility(View.GONE);
					holder.ll_view_div.setVisibility(View.VISIBLE);
				}

			}
		} else {
			holder.ll_view.setVisibility(View.GONE);
			holder.ll_view_div.setVisibility(View.GONE);
		}
		holder.position = position;
		// Tags start hidden and are shown again only for dType 3 rows that have tags, so a
		// recycled row does not keep earlier chips.
		holder.rec_tags.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(n.getImg())) { // image
			mLoader.displayImage(n.getImg(), holder.iv_new_friend_hend, head_options);
		} else {
			holder.iv_new_friend_hend.setImageResource(R.drawable.head_no);
		}
		
 		// Friend request rows show the nickname Nm and the message Ds. A missing value becomes an
 		// empty string.
 		if(1 == n.getdType()) {//好友
			if (!StringUtils.isEmpty(n.getNm())) {
				holder.tv_new_friend_nike.setText(n.getNm());
			} else {
				holder.tv_new_friend_nike.setText("");
			}
			if (!StringUtils.isEmpty(n.getDs())) {
				holder.tv_new_friend_message.setText(n.getDs());
			} else {
				holder.tv_new_friend_message.setText("");
			}
		} else if (2 == n.getdType()) {//手机联系人
			if (!StringUtils.isEmpty(n.getNm())) {
				holder.tv_new_friend_nike.setText(n.getNm());
			} else {
				holder.tv_new_friend_nike.setText("");
			}
			
			// Phone contact rows show the phone-contacts label, a colon and the contact name, e.g.
			// "<label>:Ann".
			if (!StringUtils.isEmpty(n.getName())){
				holder.tv_new_friend_message.setText(mContext.getResources().getString(R.string.lb_phone_contacts)+":"+n.getName());
			} else{
				holder.tv_new_friend_message.setText("");
			}
			
		}else if(3 == n.getdType()) {//推荐好友
			if(!StringUtils.isEmpty(n.getNm())){
				holder.tv_new_friend_nike.setText(n.getNm());
			}else {
				holder.tv_new_friend_nike.setText("");
			}

			if ((!StringUtils.isEmpty(n.getTagImg()))) {
				// TagImg is comma-separated, and each piece becomes one chip whose first
				// FriendLabel argument is null. "a,b" gives two chips. split drops trailing empty
				// strings, so a value made only of commas gives zero pieces and no chips.
				String[] tags = n.getTagImg().split(",");
				if (tags != null && tags.length > 0) {
					ArrayList<FriendLabel> list1 = new ArrayList<>();
					for (int ii = 0; ii < tags.length; ii++) {
						FriendLabel item = new FriendLabel(null, tags[ii]);
						list1.add(item);
					}
					if (list1.size() > 0) {
						FriendTagsAdapter adapterTag = new FriendTagsAdapter(list1, mContext);
						holder.rec_tags.setAdapter(adapterTag);
						holder.rec_tags.setVisibility(View.VISIBLE);
					}
				}
			}
			// Recommended rows always show the people-you-may-know label as their message,
			// whatever the data holds.
			holder.tv_new_friend_message.setText(mContext.getResources().getString(R.string.lb_people_may_know));
		}
		// For friend requests the button depends on st. R enables "agree", Y shows a disabled
		// "already added" and N shows a disabled "already refused". A row tap sends ADD with "Y"
		// only while the request is pending, and "N" otherwise.
		if (1 == n.getdType()) {
			if (STATUS_R.equals(n.getSt())) {
				holder.tv_add_agree.setText(R.string.lb_add_agree);
				holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
				holder.tv_add_agree.setBackgroundResource(R.drawable.btn_add_to_friend);
				holder.tv_add_agree.setEnabled(true);
				holder.tv_add_agree.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Pressing the button on a pending request reports ACCEPT with "Y" for
						// this position.
						newFriendListener.onItemClick(position, "ACCEPT", "Y");
					}
				});
				holder.ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newFriendListener.onItemClick(position, "ADD", "Y");
					}
				});
			} else if ("Y".equals(n.getSt())) {
				holder.tv_add_agree.setText(R.string.lb_already_add);
				holder.tv_add_agree.setBackgroundResource(R.drawable.btn_aleady_add_friend);
				holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_aaaaaa));
				holder.tv_add_agree.setEnabled(false);
				holder.ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newFriendListener.onItemClick(position, "ADD", "N");
					}
				});

			} else if ("N".equals(n.getSt())) {
				holder.tv_add_agree.setText(mContext.getResources().getString(R.string.lb_already_refuse));
				holder.tv_add_agree.setBackgroundResource(R.drawable.btn_aleady_add_friend);
				holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_aaaaaa));
				holder.tv_add_agree.setEnabled(false);
				holder.ll_item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						newFriendListener.onItemClick(position, "ADD", "N");
					}
				});
			}
		}else {
			// Phone contact and recommended rows share an enabled invite button, which reports ADD
			// with "N".
			holder.tv_add_agree.setText(R.string.lb_invite_chat);
			holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_000000));
			holder.tv_add_agree.setBackgroundResource(R.drawable.btn_intive_to_friend);
			holder.tv_add_agree.setEnabled(true);
			holder.tv_add_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					newFriendListener.onItemClick(position, "ADD", "N");
				}
			});
			// An empty listener replaces any row-tap handler left over from a recycled friend
			// request row, so tapping these rows does nothing.
			holder.ll_item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {

				}
			});
		}

		return view;
	}

	/**
	 * Callback for row actions: the list position, an action of "ACCEPT" or "ADD", and a "Y"/"N"
	 * flag.
	 */
	public interface INewFriendListener {
		public void onItemClick(int position, String type, String add_switch);
	}

	/**
	 * Cached child views of one row, stored as the row view's tag.
	 */
	static final class ViewHolder {
		ImageView iv_new_friend_hend;
		TextView tv_new_friend_nike, tv_new_friend_message, tv_add_agree;
		LinearLayout ll_friend_info;
		LinearLayout ll_item;
		int position;
		TagFlowLayout rec_tags;
		TextView ll_view_div;
		View ll_view;
	}
}
