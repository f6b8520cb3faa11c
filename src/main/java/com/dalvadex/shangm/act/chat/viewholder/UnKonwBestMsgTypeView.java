/*
 * Builds and binds a list row for a group chat message whose type has no dedicated layout, inside
 * the group chat activity. getUnKonwMsgView reuses the row it is given when that row's tag already
 * holds this file's holder. Otherwise it inflates item_chat_msg_unknow and caches each looked-up
 * view in a holder. It then passes the holder to unknowTypeFillData, which decides on the date
 * header and calls showMsg. showMsg reads the activity's gp, adminIds and forbidden fields to pick
 * the left or right bubble and set the avatar, and on the left it rebuilds up to three tag icons
 * through addTag.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.ScaleImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;

public class UnKonwBestMsgTypeView {
	/**
	 * Returns the row to display for msg: the given convertView when its tag is this holder type,
	 * or a freshly inflated one. A recycled row whose tag is null or of another type is not
	 * reused, since casting its tag would throw ClassCastException. Inflating with a null parent
	 * means the root's layout_ attributes are not applied until the list attaches the row.
	 */
	public static View getUnKonwMsgView(final BestGroupChatAct act,
			String uoid,
			ImageLoader mLoader, DisplayImageOptions head_options, View convertView,
			GMsg msg, int position, LoginUser user, long lastLts) {
		UnKnowMsgTypeViewHolder holder = null;
		if(convertView==null){
			holder = new UnKnowMsgTypeViewHolder();
			convertView = LayoutInflater.from(act).inflate(
					R.layout.item_chat_msg_unknow, null);
			holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
			holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
			holder.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
			holder.sv_left = (ScaleImageView) convertView.findViewById(R.id.sv_left);
			holder.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
			holder.ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
			holder.sv_right = (ScaleImageView) convertView.findViewById(R.id.sv_right);
			holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
			holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
			holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
			holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
			holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
			holder.tv_identy_left= (TextView) convertView.findViewById(R.id.tv_identy_left);
			holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
			holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);
			holder.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
			holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
			holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
			// Storing the holder as the tag lets the next reuse of this row skip every
			// findViewById lookup above.
			convertView.setTag(holder);
		}else{
			boolean instanceof_ = convertView.getTag() instanceof UnKnowMsgTypeViewHolder;
			if(instanceof_){
				holder = (UnKnowMsgTypeViewHolder) convertView.getTag();
			}else{
				holder = new UnKnowMsgTypeViewHolder();
				convertView = LayoutInflater.from(act).inflate(
						R.layout.item_chat_msg_unknow, null);
				holder.iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
				holder.iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
				holder.ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
				holder.sv_left = (ScaleImageView) convertView.findViewById(R.id.sv_left);
				holder.tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
				holder.ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
				holder.sv_right = (ScaleImageView) convertView.findViewById(R.id.sv_right);
				holder.iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
				holder.ll_identy_left = (LinearLayout) convertView.findViewById(R.id.ll_identy_left);
				holder.iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
				holder.ll_identy_right = (LinearLayout) convertView.findViewById(R.id.ll_identy_right);
				holder.iv_identy_left = (ImageView) convertView.findViewById(R.id.iv_identy_left);
				holder.tv_identy_left= (TextView) convertView.findViewById(R.id.tv_identy_left);
				holder.iv_identy_right = (ImageView) convertView.findViewById(R.id.iv_identy_right);
				holder.tv_identy_right = (TextView) convertView.findViewById(R.id.tv_identy_right);
				holder.ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
				holder.iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
				holder.iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
				convertView.setTag(holder);
			}
		}
		// 填充数据
		unknowTypeFillData(act, uoid,mLoader, head_options, holder, msg, position, user,lastLts);
		// Never null: both branches leave convertView as either the reused row or the one inflated
		// above, already filled with msg's data.
		return convertView;
	}

	/**
	 * 填充数据
	 * 
	 * @param holder
	 * @param msg
	 * @param position
	 */
	private static void unknowTypeFillData(final BestGroupChatAct act,String uoid,final ImageLoader mLoader,final DisplayImageOptions head_options,
			UnKnowMsgTypeViewHolder holder, final GMsg msg, int position, LoginUser user, long lastLts) {
		// The bound message is stored on the date view and replaced on every bind, so a recycled
		// row never keeps the previous message in this tag.
		holder.tv_date.setTag(msg);
		// The header shows only for a positive lts, and only when lastLts differs from this
		// message's glts or lastLts is -1. Example: lastLts 5000 with glts 5000 hides it, lastLts
		// -1 shows it whatever glts is, and lts 0 hides it in every case.
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			holder.tv_date.setVisibility(View.VISIBLE);
			// Today's messages show only the sdf_HHMM time, while older ones use the
			// sdf_YYYYMMDD_HHSS pattern so the day is visible.
			if (DateUtil.isToday(msg.getLts())) {
				holder.tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				holder.tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			holder.tv_date.setVisibility(View.GONE);
		}
		showMsg(act,uoid,holder, msg,user,mLoader,head_options);
	}

	/**
	 * 显示msg
	 * 
	 */
	private static void showMsg(final BestGroupChatAct act,String uoid,final UnKnowMsgTypeViewHolder holder, final GMsg msg,
			LoginUser user,final ImageLoader mLoader,final DisplayImageOptions head_options) {
		// Right side: own messages; in type 25 groups, for plain members also messages not from the owner or admins
		if((act.gp!=null&&!"25".equals(act.gp.getTp())&&uoid.equals(msg.getOid()))
				||
				(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&uoid.equals(act.gp.getOid())&&uoid.equals(msg.getOid()))
				||
				(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&act.adminIds!=null&&act.adminIds.size()>0
						&&act.adminIds.contains(uoid)&&uoid.equals(msg.getOid()))
				||
				(act.gp!=null&&!StringUtils.isEmpty(act.gp.getOid())&&"25".equals(act.gp.getTp())&&!uoid.equals(act.gp.getOid())&&
				act.adminIds!=null&&act.adminIds.size()>0&&!act.adminIds.contains(uoid)&&((!act.gp.getOid().equals(msg.getOid())&&act.adminIds!=null&&act.adminIds.size()>0
						&&!act.adminIds.contains(msg.getOid()))||uoid.equals(msg.getOid()))
				)
		){
			// Worked cases for the condition above: a null act.gp makes every branch false, so the
			// message goes left. In a type 25 group, the owner's and admins' own messages go
			// right. With adminIds null or empty the last branch cannot match, so a plain member's
			// own message in a type 25 group goes left. uoid must be non-null whenever act.gp is
			// set, since every branch calls uoid.equals.
			holder.ll_msg_left.setVisibility(View.GONE);
			holder.ll_msg_right.setVisibility(View.VISIBLE);
			// Passes the right-hand avatar, identity and background views to ChatFHeadUtil
			// together with the activity's group, forbidden and admin state, which decide how the
			// avatar is drawn.
			ChatFHeadUtil.setBestUserAvatar(act, user, act.gp, msg, act.forbidden,act.adminIds, "right", holder.iv_head_bg_right, holder.ll_identy_right, holder.iv_identy_right, holder.tv_identy_right, holder.iv_head_right, holder.iv_head_right_f,true);
			// Own-side bubbles carry no sender name, so the text is cleared and the view hidden.
			holder.tv_name_right.setText("");
			holder.tv_name_right.setVisibility(View.GONE);
			// A new listener is set on each bind, replacing the one a recycled row had. A tap
			// sends an ACTION_VIEW intent with the BROWSABLE category for a fixed web link.
			holder.sv_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvadex.shangm"));
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					act.startActivity(viewIntent);
				}
			});
		}else {
			// On the left the name view stays visible but is emptied, whereas the right side also
			// hides it.
			holder.ll_msg_left.setVisibility(View.VISIBLE);
			holder.ll_msg_right.setVisibility(View.GONE);
			ChatFHeadUtil.setBestUserAvatar(act, user, act.gp, msg, act.forbidden,act.adminIds, "left", holder.iv_head_bg_left, holder.ll_identy_left, holder.iv_identy_left, holder.tv_identy_left, holder.iv_head_left, holder.iv_head_left_f ,true);
			// Tags are rebuilt only for left-side messages; the right branch leaves ll_tags as the
			// last bind set it.
			addTag(act, msg, holder);
			holder.tv_name_left.setText("");
			holder.sv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent viewIntent = new Intent(
							"android.intent.action.VIEW",
							Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvadex.shangm"));
					viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
					viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					act.startActivity(viewIntent);
				}
			});
		}
	}
	/**
	 * Fills ll_tags with at most the first three tags parsed from the message's JSON tag string. A
	 * null or empty string, or a null result from Gson, fails the check below, so the container
	 * just ends up cleared.
	 */
	private static void addTag(final BestGroupChatAct chatAct,GMsg gMsg,UnKnowMsgTypeViewHolder holder) {
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		// The anonymous TypeToken subclass keeps the OrgTags element type, which erasure would
		// otherwise drop, so Gson builds OrgTags objects.
		Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
		if (!StringUtils.isEmpty(gMsg.getTags())) {
			tags =  DataGson.getInstance().fromJson(gMsg.getTags(), t);
		}
		// Clearing first keeps a recycled row from stacking new tag icons on top of old ones.
		holder.ll_tags.removeAllViews() ;
		if (tags != null && tags.size() > 0) {
			int count = 0;
			// Example: five parsed tags show three icons, and two tags show two.
			if (tags.size() >= 3) {
				count = 3;
			} else {
				count = tags.size();
			}
			for (int i = 0; i < count; i++) {
				final OrgTags orgTags = tags.get(i);
				// Inflating against ll_tags without attaching gives the icon the right layout
				// params, and addView below attaches it exactly once.
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, holder.ll_tags,false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
					// Uses the global ImageLoader instance with the shared head options, not the
					// mLoader and head_options passed into showMsg.
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg,ImageUtil.getHeadFOptionsInstance()) ;
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				if (orgTags != null&& !StringUtils.isEmpty(orgTags.getUrl())) {
					// Only tags with a url are enabled and carry their OrgTags object as the view
					// tag; null entries and tags without a url are disabled.
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				holder.ll_tags.addView(btn);
			}
		}
	}
	/**
	 * Caches the views of one item_chat_msg_unknow row so rebinding avoids findViewById. The left
	 * and right sets mirror each other, and only one set is visible per message. ll_tags is
	 * private but still reachable from the enclosing class.
	 */
	static final class UnKnowMsgTypeViewHolder {
		public ImageView iv_head_left;
		public ImageView iv_head_right;
		public TextView tv_date;
		public TextView tv_name_left;
		public LinearLayout ll_msg_left;
		public ScaleImageView sv_left;
		public TextView tv_name_right;
		public LinearLayout ll_msg_right;
		public ScaleImageView sv_right;
		public ImageView iv_head_bg_left;
		public LinearLayout ll_identy_left;
		public ImageView iv_head_bg_right;
		public LinearLayout ll_identy_right;
		public ImageView iv_identy_left;
		public TextView tv_identy_left;
		public ImageView iv_identy_right;
		public TextView tv_identy_right;
		private LinearLayout ll_tags;
		public RoundAngleFImageView iv_head_left_f;
		public RoundAngleFImageView iv_head_right_f;
	}
}
