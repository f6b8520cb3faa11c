/*
 * Builds the rows for phone-contact search results, each showing a name, a number, an avatar and
 * an action label chosen from the contact's oid and isFriend values. It reads the list it was
 * given, which PhoneContactSearchAct refills in place. Tapping a row or its label opens an SMS
 * invite for a contact without an oid, or the friend info screen for a contact that has an oid but
 * is not yet a friend. It also implements SectionIndexer, using the character code of each
 * contact's sort letter as the section number.
 */
package com.dalvadex.shangm.act.contact.phonecontact.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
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
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.phonecontact.SmsInviteAct;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class PhoneContactSearchAdapter extends BaseAdapter implements
		SectionIndexer {
	
	private Context mContext;
	private List<PhoneContact> list = null;
	private ImageLoader mLoader;
	DisplayImageOptions head_options;
	private PhoneContactSearchAct act;

	/**
	 * The activity is used as the Context to inflate rows, read colours and start activities.
	 */
	public PhoneContactSearchAdapter(MyApp mApp, PhoneContactSearchAct act,
			List<PhoneContact> list) {
		this.act = act;
		this.mContext = act;
		this.list = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
	}

	/**
	 * Replaces the list reference, so later in-place changes to the activity's showList no longer
	 * reach this adapter.
	 */
	public void updateListView(List<PhoneContact> list) {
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

	@SuppressLint("ResourceAsColor")
	public View getView(int position, View view, ViewGroup arg2) {
		final ViewHolder viewHolder;
		final PhoneContact content = list.get(position);
		// Rows are recycled: the child views are looked up once and kept in a ViewHolder on the
		// row's tag.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(
					R.layout.item_phonecontact_search, null);
			viewHolder.tv_name = (TextView) view
					.findViewById(R.id.tv_new_friend_nike);
			viewHolder.tv_tel = (TextView) view
					.findViewById(R.id.tv_new_friend_message);
			viewHolder.iv_head = (ImageView) view
					.findViewById(R.id.iv_new_friend_hend);
			viewHolder.tv_add_agree = (TextView) view
					.findViewById(R.id.tv_add_agree);
			viewHolder.ll_phone_contact = (LinearLayout) view
					.findViewById(R.id.ll_phone_contact);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		if (!StringUtils.isEmpty(content.getName())) {
			viewHolder.tv_name.setText(content.getName());
		}
		if (!StringUtils.isEmpty(content.getTel())) {
			viewHolder.tv_tel.setText(content.getTel());
		}
		// Both views are re-enabled on every bind because a recycled row may have been disabled
		// for an existing friend.
		viewHolder.tv_add_agree.setEnabled(true);
		viewHolder.ll_phone_contact.setEnabled(true);
		// Without an oid, the mobile number is sent to SmsInviteAct under "mobile". With an oid,
		// isFriend decides: "Y" marks the row as already added, and "N" shows the add button that
		// opens FriendInfoAct with the oid.
		if (StringUtils.isEmpty(content.getOid())) {
			// 没有oid的手机联系人，可发短信邀请
			Log.i("DATA", "ST==>" + content.getIsFriend());
			viewHolder.tv_add_agree.setText(R.string.lb_invite);
			viewHolder.tv_add_agree
					.setBackgroundResource(R.drawable.btn_intive_to_friend);
			viewHolder.tv_add_agree.setTextColor(mContext.getResources()
					.getColor(R.color.color_000000));

			viewHolder.ll_phone_contact.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SmsInviteAct.class);
					Log.i("DATA", "TEL==>" + content.getTel());
					intent.putExtra("mobile", content.getTel());
					mContext.startActivity(intent);
				}
			});
		} else {
			if ("Y".equals(content.getIsFriend())) {
				// 朋友
				viewHolder.tv_add_agree.setText(R.string.lb_already_add);
				// With both the label and the row disabled, taps on this row do nothing.
				viewHolder.tv_add_agree.setEnabled(false);
				viewHolder.ll_phone_contact.setEnabled(false);
			} else if ("N".equals(content.getIsFriend())) {
				// 未添加朋友
				viewHolder.tv_add_agree.setText(R.string.lb_add);
				viewHolder.tv_add_agree
						.setBackgroundResource(R.drawable.btn_add_to_friend);
				viewHolder.tv_add_agree.setTextColor(mContext.getResources()
						.getColor(R.color.color_ffffff));
				
				viewHolder.ll_phone_contact.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								FriendInfoAct.class);
						intent.putExtra("oid", content.getOid());
						mContext.startActivity(intent);
					}
				});
			}
		}

		// With no image URL, the default head drawable replaces whatever a recycled row was
		// showing.
		if (!StringUtils.isEmpty(content.getImg())) {
			mLoader.displayImage(content.getImg(), viewHolder.iv_head,
					head_options);
		} else {
			viewHolder.iv_head.setImageResource(R.drawable.head_no);
		}
		// Giving the button a listener makes it take its own taps. Tapping the button therefore
		// passes the tap on to ll_phone_contact, as a tap elsewhere on the row does.
		viewHolder.tv_add_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewHolder.ll_phone_contact.performClick();
			}
		});

		return view;
	}

	/**
	 * Returns the char code of the sort letter, for example 'Z' gives 90 and '#' gives 35, and
	 * getPositionForSection compares against the same codes.
	 */
	public int getSectionForPosition(int position) {
		Log.i("DATA", "getSectionForPosition=>");
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * Scans the rows in order and returns the first one whose upper-cased sort letter matches the
	 * code, treating a null or empty letter as "#". For example, section 90 finds the first "Z"
	 * row, and -1 means no row has that letter.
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

	public Object[] getSections() {
		// No section labels are supplied.
		return null;
	}

	/**
	 * Holds one row's views, stored on its tag so a recycled row skips findViewById.
	 */
	final static class ViewHolder {
		TextView tv_name;
		TextView tv_tel;
		ImageView iv_head;
		TextView tv_add_agree;
		LinearLayout ll_phone_contact;

	}
}
