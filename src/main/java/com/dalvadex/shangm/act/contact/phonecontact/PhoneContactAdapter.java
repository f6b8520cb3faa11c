/*
 * Binds the contact list it shares with PhoneContactAct to rows, and supplies the letter lookups
 * used for group headers and side-bar jumps. getView shows a letter header only on the first row
 * of each sort-letter group, found with getSectionForPosition and then getPositionForSection. It
 * picks the action button by state: invite when the contact has no oid, a disabled label when
 * already a friend, and otherwise a button that sends a friend request and then joins a single
 * chat.
 */
package com.dalvadex.shangm.act.contact.phonecontact;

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
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.phonecontacts.PhoneContact;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

/**
 * 手机联系人适配器
 */
@SuppressLint("ResourceAsColor")
public class PhoneContactAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * The same list object the activity appends to, so notifyDataSetChanged is enough to show new
	 * pages. updateListView swaps in a different list.
	 */
	private List<PhoneContact> list = null;

	private DisplayImageOptions head_options;
	private Context mContext;
	private PhoneContactAct act;
    private ImageLoader mLoader;
	public PhoneContactAdapter(MyApp mApp, PhoneContactAct act, List<PhoneContact> list) {
		this.act = act;
		mContext = act;
		this.list = list;
		mLoader = ImageLoader.getInstance();
		head_options = ImageUtil.getHeadFOptionsInstance();
	}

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

	/**
	 * The item id is just the row position.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		final PhoneContact contact = list.get(position);
		if (convertView == null) {
			holder = new ViewHolder();
			// Rows are recycled through the holder, so each state branch below must set the text,
			// colours, enabled flag and listener of the views it uses.
			convertView = LayoutInflater.from(this.act).inflate(
					R.layout.item_phone_friend, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_new_friend_nike);
			holder.tel = (TextView) convertView.findViewById(R.id.tv_new_friend_message);
			holder.img = (ImageView) convertView.findViewById(R.id.iv_new_friend_hend);
			holder.tv_add_agree = (TextView) convertView.findViewById(R.id.tv_add_agree);
			holder.tv_first_char = (TextView) convertView.findViewById(R.id.tv_first_char);
			holder.ll_friend_info = (LinearLayout) convertView.findViewById(R.id.ll_phone_contact);
			holder.view_line = convertView.findViewById(R.id.view_line);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 优先显示通讯录名称，否则显示昵称
		if (!StringUtils.isEmpty(contact.getName()))
			holder.name.setText(contact.getName());
		else
			holder.name.setText(contact.getNm());

		holder.tel.setText(contact.getTel());

		// The header shows only on the first row of its group. For example, rows with letters A,
		// A, B get headers on rows 0 and 2.
		if (!StringUtils.isEmpty(contact.getSortLetters())
				&& position == getPositionForSection(getSectionForPosition(position))) {
			holder.tv_first_char.setVisibility(View.VISIBLE);
			holder.tv_first_char.setText(contact.getSortLetters());
			holder.view_line.setVisibility(View.GONE);
		} else {
			holder.tv_first_char.setVisibility(View.GONE);
			holder.view_line.setVisibility(View.VISIBLE);
		}

		// A contact without an oid is offered an invite, which opens the SMS invite screen with
		// its number.
		if (StringUtils.isEmpty(contact.getOid())) {
			holder.tv_add_agree.setText(R.string.lb_invite);
			holder.tv_add_agree.setBackgroundResource(R.drawable.btn_intive_to_friend);
			holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_000000));
			holder.tv_add_agree.setEnabled(true);
			holder.img.setImageResource(R.drawable.head_no);

			holder.tv_add_agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, SmsInviteAct.class);
					intent.putExtra("mobile", contact.getTel());
					mContext.startActivity(intent);
				}
			});

		} else if ("Y".equals(contact.getIsFriend())) {
			holder.tv_add_agree.setText(R.string.lb_already_add);
			holder.tv_add_agree.setBackgroundResource(R.drawable.btn_aleady_add_friend);
			holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_aaaaaa));

			mLoader.displayImage(contact.getImg(), holder.img, head_options);

			// 已是好友，禁用点击
			holder.ll_friend_info.setEnabled(false);
			holder.tv_add_agree.setEnabled(false);

		} else if (!"Y".equals(contact.getIsFriend())) {

			// For a contact with an oid who is not yet a friend, a click sends a friend request.
			// On success it joins a single chat with that oid. Failures are ignored.
			holder.tv_add_agree.setText("对话");
			holder.tv_add_agree.setTextColor(mContext.getResources().getColor(R.color.color_ffffff));
			holder.tv_add_agree.setBackgroundResource(R.drawable.btn_add_to_friend);
			holder.tv_add_agree.setEnabled(true);

			mLoader.displayImage(contact.getImg(), holder.img, head_options);

			holder.tv_add_agree.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 加入好友
					LoadChatDataUtils.qjAddFri(mContext, contact.getOid(),
							new ActionCallbackListener<EntityData>() {
								@Override
								public void onSuccess(EntityData obj) {
									LoadChatDataUtils.jionInSingleChat(mContext,contact.getOid(),
											new ActionCallbackListener<SyLR>() {
										@Override
												public void onSuccess(SyLR data) {

										}

										@Override
										public void onFailure(String errorEvent,String message) {
										}
									});
								}

								@Override
								public void onFailure(String errorEvent,String message) {}
							});
				}
			});
		}

		return convertView;
	}

	class ViewHolder {
		TextView name, tel, tv_add_agree, tv_first_char;
		ImageView img;

		LinearLayout ll_friend_info;
		View view_line;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	/**
	 * 根据分类首字母的char ascii值获取其第一次出现的位置
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top and returns the first index whose uppercased first letter equals
		// section. Empty or null letters count as '#'. For example, a row with "b" matches section
		// 'B' (66). Returns -1 when no row matches.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getSortLetters();
			if (sortStr == null || sortStr.length() == 0)
				sortStr = "#";
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 根据ListView的当前位置获取分类的首字母的Char ascii值
	 */

	@Override
	public int getSectionForPosition(int position) {
		// Returns the first character as stored, without uppercasing it.
		return list.get(position).getSortLetters().charAt(0);
	}
}
