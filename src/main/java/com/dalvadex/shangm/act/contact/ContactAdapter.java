/*
 * Feeds a contacts ListView from a list of Contact rows and draws each row one of four ways,
 * chosen by the row's dType: a new-friends entry with a pending-count badge, a my-groups entry, a
 * profile row that marks the logged-in user, and ordinary contacts grouped under first-letter
 * headers. getView inflates the same item layout for every type and keeps its child views in a
 * per-type holder stored as the view tag, resetting recycled state before filling it. Letter
 * headers come from the SectionIndexer pair: getSectionForPosition turns a row's sort key into a
 * character code, and getPositionForSection finds the first row with that letter, so only that row
 * shows a header. Tapping a row starts the new-friend, group or friend-detail activity from the
 * hosting activity.
 */
package com.dalvadex.shangm.act.contact;

import android.annotation.SuppressLint;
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
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.contact.mygroup.MyGroupAct;
import com.dalvadex.shangm.act.contact.newfriend.NewFriendAct;
import com.dalvadex.shangm.act.view.BadgeView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * Silences the lint check for repeated findViewById ids, since each branch of getView looks up the
 * same ids in the same layout.
 */
@SuppressLint("CutPasteId")
public class ContactAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Backing rows, held by reference from the constructor; count, items, view types and section
	 * lookups all read it, and getView may rewrite a row's sort letters in place.
	 */
	private List<Contact> list = null;

	/**
	 * Same object as fmt; used to inflate rows, read strings and start activities.
	 */
	private Context mContext;
	private ImageLoader mLoader;
	/**
	 * Image options for contact avatars loaded by URL in the profile and contact rows.
	 */
	private DisplayImageOptions head_options;
	/**
	 * Options for the tip icon in the new-friend row, built by the same factory call as
	 * head_options.
	 */
	private DisplayImageOptions img__options;
	/**
	 * 当前登陆用户OpenId
	 */
	private String myOpenId;
	/**
	 * Logged-in user's profile, read from the app database once when the adapter is built.
	 */
	LoginUser user;
	private ContactsAct fmt;

	/**
	 * myOpenId may be null; then no row gets the "me" label and the "#" rewrite in the contact
	 * branch is skipped.
	 */
	public ContactAdapter(MyApp mApp,ContactsAct fmt, List<Contact> list, String myOpenId) {
		super();
		this.fmt=fmt;
		this.mContext = this.fmt;
		this.list = list;
		this.mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
		img__options = ImageUtil.getHeadFOptionsInstance();
		this.myOpenId = myOpenId;
		user = UserProfileDao.getLoginUserInfo(mApp.db);
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning dType lets the ListView recycle a view only into a row of the same type, which
	 * each getView branch relies on when it casts the tag to its own holder class.
	 */
	@Override
	public int getItemViewType(int position) {

		return this.list.get(position).getdType();
	}

	/**
	 * The framework expects each type returned by getItemViewType to lie between 0 and this count
	 * minus one.
	 */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public View getView(final int position, View view, ViewGroup arg2) {
		final Contact mContent = list.get(position);
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		ViewHolder holder = null;
		// New-friends entry: a badge with the pending count, optional tip text and icon, and a tap
		// that opens NewFriendAct.
		if (1 == mContent.getdType()) {
			if (view == null) {
				holder1 = new ViewHolder1();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_my_contacts, null);
				holder1.tv_first_char = ((TextView) view.findViewById(R.id.tv_first_char));
				holder1.tv_name = ((TextView) view.findViewById(R.id.tv_name));
				holder1.iv_head = ((ImageView) view.findViewById(R.id.iv_head));
				holder1.ll_contact_info = ((LinearLayout) view.findViewById(R.id.ll_contact_info));
				holder1.view_line = ((View) view.findViewById(R.id.view_line));
				holder1.tv_new_friend_cnt = (BadgeView) view.findViewById(R.id.tv_new_friend_cnt);
				holder1.ll_rwd_nf_id = (LinearLayout) view.findViewById(R.id.ll_rwd_nf_id);
				holder1.iv_rwd_nf_txt = (TextView) view.findViewById(R.id.iv_rwd_nf_txt);
				holder1.iv_rwd_nf_id = (ImageView) view.findViewById(R.id.iv_rwd_nf_id);
				view.setTag(holder1);
			} else
				holder1 =(ViewHolder1) view.getTag();
			// A recycled view keeps the previous row's visibility and bold state, so these are
			// reset before the row is filled.
			holder1.tv_new_friend_cnt.setVisibility(View.INVISIBLE);
			holder1.ll_rwd_nf_id.setVisibility(View.GONE);
			holder1.tv_name.getPaint().setFakeBoldText(false);

			if (!StringUtils.isEmpty(mContent.getTip1())) {
				holder1.ll_rwd_nf_id.setVisibility(View.GONE);
				holder1.iv_rwd_nf_txt.setText(mContent.getTip1());
				mLoader.displayImage(mContent.getIcon(), holder1.iv_rwd_nf_id, img__options);
			}
			// The badge shows only for a positive count; for example nCnt 3 shows "3", while zero
			// or a negative count hides it and frees its space.
			if (mContent.getnCnt() > 0) {
				holder1.tv_new_friend_cnt.setVisibility(View.VISIBLE);
				holder1.tv_new_friend_cnt.setText(String.valueOf(mContent.getnCnt()));
			} else {
				holder1.tv_new_friend_cnt.setVisibility(View.GONE);
			}
			holder1.tv_first_char.setVisibility(View.GONE);
			holder1.view_line.setVisibility(View.VISIBLE);
			holder1.tv_name.setText(mContent.getNm());
			holder1.iv_head.setImageResource(R.drawable.icon_new_friend);
			holder1.ll_contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击新的朋友
					Intent i = new Intent(mContext, NewFriendAct.class);
					mContext.startActivity(i);
				}
			});
		} else if (2 == mContent.getdType()) {
			// My-groups entry: fixed icon, no badge, no letter header; a tap opens MyGroupAct.
			if (view == null) {
				holder2 = new ViewHolder2();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_my_contacts, null);
				holder2.tv_first_char = ((TextView) view.findViewById(R.id.tv_first_char));
				holder2.tv_name = ((TextView) view.findViewById(R.id.tv_name));
				holder2.iv_head = ((ImageView) view.findViewById(R.id.iv_head));
				holder2.ll_contact_info = ((LinearLayout) view.findViewById(R.id.ll_contact_info));
				holder2.view_line = ((View) view.findViewById(R.id.view_line));
				holder2.tv_new_friend_cnt = (BadgeView) view.findViewById(R.id.tv_new_friend_cnt);
				holder2.ll_rwd_nf_id = (LinearLayout) view.findViewById(R.id.ll_rwd_nf_id);
				holder2.iv_rwd_nf_txt = (TextView) view.findViewById(R.id.iv_rwd_nf_txt);
				holder2.iv_rwd_nf_id = (ImageView) view.findViewById(R.id.iv_rwd_nf_id);
				view.setTag(holder2);
			} else
				holder2 =(ViewHolder2) view.getTag();
			holder2.tv_new_friend_cnt.setVisibility(View.INVISIBLE);
			holder2.ll_rwd_nf_id.setVisibility(View.GONE);
			holder2.tv_name.getPaint().setFakeBoldText(false);
			holder2.tv_new_friend_cnt.setVisibility(View.GONE);

			holder2.tv_first_char.setVisibility(View.GONE);
			holder2.view_line.setVisibility(View.VISIBLE);
			holder2.tv_name.setText(mContent.getNm());
			holder2.iv_head.setImageResource(R.drawable.icon_my_groups);
			holder2.ll_contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 点击我的群组
					Intent i = new Intent(mContext, MyGroupAct.class);
					mContext.startActivity(i);
				}
			});
		} else if (3 == mContent.getdType()) {
			// Profile row: the letter header area stays visible, and the shown name falls back
			// from nm to tel to an empty string.
			if (view == null) {
				holder3 = new ViewHolder3();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_my_contacts, null);
				holder3.tv_first_char = ((TextView) view.findViewById(R.id.tv_first_char));
				holder3.tv_name = ((TextView) view.findViewById(R.id.tv_name));
				holder3.iv_head = ((ImageView) view.findViewById(R.id.iv_head));
				holder3.ll_contact_info = ((LinearLayout) view.findViewById(R.id.ll_contact_info));
				holder3.view_line = ((View) view.findViewById(R.id.view_line));
				holder3.tv_new_friend_cnt = (BadgeView) view.findViewById(R.id.tv_new_friend_cnt);
				view.setTag(holder3);
			} else
				holder3 =(ViewHolder3) view.getTag();
			holder3.tv_first_char.setVisibility(View.VISIBLE);

			holder3.tv_new_friend_cnt.setVisibility(View.GONE);
			if (!StringUtils.isEmpty(mContent.getNm())) {
				// For the logged-in user's own row the "me" string is appended and the text is
				// drawn bold; other contacts prefer their note over nm.
				if (myOpenId != null && myOpenId.equals(mContent.getOid())) {
					holder3.tv_name.setText(mContent.getNm() + mContext.getString(R.string.lb_me));
					holder3.tv_name.getPaint().setFakeBoldText(true);
				} else {
					if (!StringUtils.isEmpty(mContent.getNote())) {
						holder3.tv_name.setText(mContent.getNote());
					} else {
						holder3.tv_name.setText(mContent.getNm());
					}
				}
			} else if (!StringUtils.isEmpty(mContent.getTel())) {
				if (myOpenId != null && myOpenId.equals(mContent.getOid())) {
					holder3.tv_name.setText(mContent.getTel() + mContext.getString(R.string.lb_me));
					holder3.tv_name.getPaint().setFakeBoldText(true);
				} else
					holder3.tv_name.setText(mContent.getTel());	
			}else
				holder3.tv_name.setText("");
			// An empty image URL shows the placeholder drawable, which also clears any avatar left
			// on a recycled view.
			if (!StringUtils.isEmpty(mContent.getImg())) {
				mLoader.displayImage(mContent.getImg(), holder3.iv_head, head_options);
			} else {
				holder3.iv_head.setImageResource(R.drawable.head_no);
			}
			holder3.ll_contact_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Contact c=(Contact) v.getTag();
					Intent intent = new Intent(mContext, FriendInfoAct.class);
					intent.putExtra("oid", mContent.getOid());
					intent.putExtra("cnt", c);
					mContext.startActivity(intent);
				}
			});

		} else {
			// Every other dType is an ordinary contact, sorted and grouped by first letter.
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(mContext).inflate(R.layout.item_my_contacts, null);
				holder.tv_first_char = ((TextView) view.findViewById(R.id.tv_first_char));
				holder.tv_name = ((TextView) view.findViewById(R.id.tv_name));
				holder.iv_head = ((ImageView) view.findViewById(R.id.iv_head));
				holder.ll_contact_info = ((LinearLayout) view.findViewById(R.id.ll_contact_info));
				holder.view_line = ((View) view.findViewById(R.id.view_line));
				holder.tv_new_friend_cnt = (BadgeView) view.findViewById(R.id.tv_new_friend_cnt);
				holder.ll_rwd_nf_id = (LinearLayout) view.findViewById(R.id.ll_rwd_nf_id);
				holder.iv_rwd_nf_txt = (TextView) view.findViewById(R.id.iv_rwd_nf_txt);
				holder.iv_rwd_nf_id = (ImageView) view.findViewById(R.id.iv_rwd_nf_id);
				holder.tv_phone = (TextView) view.findViewById(R.id.tv_phone);
				view.setTag(holder);
			} else
				holder =(ViewHolder) view.getTag();
			holder.tv_new_friend_cnt.setVisibility(View.INVISIBLE);
			holder.ll_rwd_nf_id.setVisibility(View.GONE);
			holder.tv_name.getPaint().setFakeBoldText(false);
			// A non-empty note replaces the contact's nm as the shown name.
			if (!StringUtils.isEmpty(mContent.getNote())) {
				holder.tv_name.setText(mContent.getNote());
			} else {
				holder.tv_name.setText(mContent.getNm());
			}
			holder.iv_head.setImageResource(R.drawable.icon_my_groups);
			String tempSort = mContent.getSortLetters();
			// A key that doesn't match the one-character pattern [(A-Z)] becomes "#" for anyone
			// but the logged-in user, and is written back into the Contact so later section
			// lookups group it under "#"; for example "b" or "12" both become "#".
			if (!tempSort.matches("[(A-Z)]")&&myOpenId != null && !myOpenId.equals(mContent.getOid())) {
				tempSort = "#";
				mContent.setSortLetters(tempSort);
			}
			// The header shows only on the first row that carries this letter. Example: keys A, A,
			// B. Row 2 gives section 66 and the first "B" is at index 2, so it gets a header. Row
			// 1 gives 65 and the first "A" is at 0, so it shows the divider line instead.
			if (!StringUtils.isEmpty(mContent.getSortLetters()) && position == getPositionForSection(getSectionForPosition(position))) {
				holder.tv_first_char.setVisibility(View.VISIBLE);
				holder.tv_first_char.setText(mContent.getSortLetters());
				holder.view_line.setVisibility(View.GONE);

			} else {
				holder.tv_first_char.setVisibility(View.GONE);
				holder.view_line.setVisibility(View.VISIBLE);
			}

			// A number of two characters or fewer counts as absent and hides the phone line.
			if(mContent.getTel()!=null&&mContent.getTel().length()>2){
				holder.tv_phone.setVisibility(View.VISIBLE);
				holder.tv_phone.setText(mContent.getTel());
			}else{
				holder.tv_phone.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(mContent.getImg())) {
				mLoader.displayImage(mContent.getImg(), holder.iv_head, head_options);
			} else {
				holder.iv_head.setImageResource(R.drawable.head_no);
			}
			// The Contact is stored on the tapped view, so the listener reads the row's data from
			// the view it receives.
			holder.ll_contact_info.setTag(mContent);
			holder.ll_contact_info.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Contact c=(Contact) v.getTag();
					// 公众号不进入朋友详情
					if (c == null || !"Y".equals(c.getIsPublic())) {
						// A null tag still opens the detail screen, with a null "cnt" extra.
						Intent intent = new Intent(mContext, FriendInfoAct.class);
						intent.putExtra("oid", mContent.getOid());
						intent.putExtra("cnt", c);
						mContext.startActivity(intent);
					}

				}
			});
		}

		return view;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// Returns the key's first character, unchanged, as an int; for example "B" gives 66. A
		// null or empty key cannot be read here, so any row that reaches this needs a non-empty
		// key.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
	 */
	@Override
	public int getPositionForSection(final int section) {
		// Scans from the top, so the result is the earliest matching row; each key's first
		// character is uppercased before the comparison, and rows with null or empty keys are
		// skipped.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr != null && sortStr.length() > 0) {
				final char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
		}

		// When no row starts with that letter the result is -1, so the header test in getView
		// never matches.
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * Holder for the new-friends row; it is stored as the view's tag so a recycled view skips the
	 * findViewById calls.
	 */
	final static class ViewHolder1 {
		TextView tv_first_char;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		BadgeView tv_new_friend_cnt;
		View view_line;
		LinearLayout ll_rwd_nf_id;
		TextView iv_rwd_nf_txt;
		ImageView iv_rwd_nf_id;
	}

	final static class ViewHolder2 {
		TextView tv_first_char;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		BadgeView tv_new_friend_cnt;
		View view_line;
		LinearLayout ll_rwd_nf_id;
		TextView iv_rwd_nf_txt;
		ImageView iv_rwd_nf_id;
	}

	/**
	 * Holder for the profile row.
	 */
	final static class ViewHolder3 {
		TextView tv_first_char;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		BadgeView tv_new_friend_cnt;
		View view_line;
		LinearLayout ll_rwd_nf_id;
		TextView iv_rwd_nf_txt;
		ImageView iv_rwd_nf_id;
	}

	final static class ViewHolder4 {
		TextView tv_first_char;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		BadgeView tv_new_friend_cnt;
		View view_line;
		LinearLayout ll_rwd_nf_id;
		TextView iv_rwd_nf_txt;
		ImageView iv_rwd_nf_id;
	}

	/**
	 * Holder for ordinary contact rows, and the only holder with tv_phone.
	 */
	final static class ViewHolder {
		TextView tv_first_char;
		TextView tv_name;
		ImageView iv_head;
		LinearLayout ll_contact_info;
		BadgeView tv_new_friend_cnt;
		View view_line;
		LinearLayout ll_rwd_nf_id;
		TextView iv_rwd_nf_txt;
		ImageView iv_rwd_nf_id;
		TextView tv_phone;
	}
}
