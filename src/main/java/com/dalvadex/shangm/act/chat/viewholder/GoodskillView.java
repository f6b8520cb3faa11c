/*
 * Binds one chat message, whose body is a JSON TripShare payload, into a RecyclerView row that has
 * mirrored left and right layouts. fillData decides whether the timestamp header shows and then
 * calls showMsg. showMsg parses the body once and, depending on ViewHolderUtils.msgIsRight, fills
 * one side while hiding the other. Each side shows the sender avatar through ChatFHeadUtil,
 * optional text that opens MsgConViewAct, an image grid backed by a new TripImageGridAdapter, a
 * label built from lb_purch_pla, and an optional voice clip that sends a local broadcast when
 * tapped. Because holders are reused, most branches reset text, listeners and visibility when a
 * part of the payload is absent.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds direct references to every widget of both layout sides, looked up once in the constructor,
 * so that repeated binds never search the view tree again.
 */
public class GoodskillView extends RecyclerView.ViewHolder implements CommonViewFill {
	public TextView tv_date;
	public ImageView iv_head_left;
	public TextView tv_name_left;
	public LinearLayout ll_msg_left;
	public TextView tv_ctn_left;
	public MyGridView gv_photo_left;
	public RoundAngleFImageView iv_head_left_f;
	public TextView tv_purch_left;
	public ImageView iv_head_right;
	public TextView tv_name_right;
	public LinearLayout ll_msg_right;
	public TextView tv_ctn_right;
	public MyGridView gv_photo_right;
	public RoundAngleFImageView iv_head_right_f;
	public TextView tv_purch_right;
	public ImageView iv_head_bg_left;
	public LinearLayout ll_identy_left;
	public ImageView iv_head_bg_right;
	public LinearLayout ll_identy_right;
	public ImageView iv_identy_left;
	public TextView tv_identy_left;
	public ImageView iv_identy_right;
	public TextView tv_identy_right;

	public LinearLayout ll_left_audio_dis_id;
	public ImageView iv_left_audio_speeker_id;
	public TextView tv_left_audio_time_id;

	public LinearLayout ll_right_audio_dis_id;
	public ImageView iv_right_audio_speeker_id;
	public TextView tv_right_audio_time_id;
	private LinearLayout ll_tags;

	/**
	 * Picture-wall entries and their index map handed to the grid adapter; showMsg replaces both
	 * with new collections on every bind that has images.
	 */
	public List<PicWall> pics;
	public Map<String, Integer> picIdexMap;

	/**
	 * Adapter of the most recent image bind; a new one is built and set on the grid each time
	 * images are present.
	 */
	public TripImageGridAdapter tigAdapter;
	public ImageView iv_lt_admin_right;
	public ImageView iv_lt_admin_left;

	/**
	 * Only resolves views by id; nothing is bound until fillData is called. The two
	 * RoundAngleFImageView heads come from the *_offical ids.
	 */
	public GoodskillView(View convertView) {
		super(convertView);
		iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) convertView
				.findViewById(R.id.iv_head_right);
		tv_date = (TextView) convertView.findViewById(R.id.tv_date);

		tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
		ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
		tv_ctn_left = (TextView) convertView.findViewById(R.id.tv_ctn_left);
		gv_photo_left = (MyGridView) convertView
				.findViewById(R.id.gv_photo_left);
		tv_purch_left = (TextView) convertView
				.findViewById(R.id.tv_purch_left);

		tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
		ll_msg_right = (LinearLayout) convertView
				.findViewById(R.id.ll_msg_right);
		tv_ctn_right = (TextView) convertView.findViewById(R.id.tv_ctn_right);
		gv_photo_right = (MyGridView) convertView
				.findViewById(R.id.gv_photo_right);
		tv_purch_right = (TextView) convertView
				.findViewById(R.id.tv_purch_right);

		iv_head_bg_left = (ImageView) convertView
				.findViewById(R.id.iv_head_bg_left);
		ll_identy_left = (LinearLayout) convertView
				.findViewById(R.id.ll_identy_left);
		iv_head_bg_right = (ImageView) convertView
				.findViewById(R.id.iv_head_bg_right);
		ll_identy_right = (LinearLayout) convertView
				.findViewById(R.id.ll_identy_right);
		iv_identy_left = (ImageView) convertView
				.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) convertView
				.findViewById(R.id.tv_identy_left);
		iv_identy_right = (ImageView) convertView
				.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) convertView
				.findViewById(R.id.tv_identy_right);

		ll_left_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_left_audio_dis_id);
		iv_left_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_left_audio_speeker_id);
		tv_left_audio_time_id = (TextView) convertView.findViewById(R.id.tv_left_audio_time_id);
		ll_right_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_right_audio_dis_id);
		iv_right_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_right_audio_speeker_id);
		tv_right_audio_time_id = (TextView) convertView.findViewById(R.id.tv_right_audio_time_id);

		ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);
		iv_head_left_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f = (RoundAngleFImageView) convertView.findViewById(R.id.iv_head_right_offical);
		// Starting with empty collections keeps these public fields non-null even before the first
		// bind with images.
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		iv_lt_admin_right = (ImageView) convertView.findViewById(R.id.iv_lt_admin_right);
		iv_lt_admin_left = (ImageView) convertView.findViewById(R.id.iv_lt_admin_left);
	}

	/**
	 * 将消息的标签头像（最多三个）加入到标签栏
	 */
	private void addTag(final GroupChatAct chatAct, GMsg msg) {
		// A TypeToken is needed because Gson cannot recover the element type of a generic
		// ArrayList from the class alone.
		Type type = new TypeToken<ArrayList<OrgTags>>() {}.getType();
		ArrayList<OrgTags> listTags = new ArrayList<>();
		// With no tags string, listTags stays an empty list and no avatars are added.
		if (!StringUtils.isEmpty(msg.getTags())) {
			listTags = DataGson.getInstance().fromJson(msg.getTags(), type);
		}
		// Clearing first stops a reused holder from piling new avatars onto those of an earlier
		// message.
		ll_tags.removeAllViews();
		// fromJson can return null, for example on a JSON "null" body, so the list is checked
		// again before use.
		if (listTags != null && listTags.size() > 0) {
			int showIndex = 0;
			// The count is capped: 5 tags give showIndex 3, 2 tags give showIndex 2.
			if (listTags.size() >= 3) {
				showIndex = 3;
			} else {
				showIndex = listTags.size();
			}
			for (int i = 0; i < showIndex; i++) {
				final OrgTags info = listTags.get(i);
				View mview = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
				final ImageView mImg = (ImageView) mview.findViewById(R.id.iv_head_offical);
				// A tag without an image URL falls back to the head_no_f drawable instead of
				// keeping an older picture.
				if (info != null && !StringUtils.isEmpty(info.getImg())) {
					ImageLoader.getInstance().displayImage(info.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				} else {
					mImg.setImageResource(R.drawable.head_no_f);
				}
				// The avatar is enabled, and carries its OrgTags as the view tag, only when the
				// tag has a non-empty URL; otherwise it is disabled.
				if (info != null && !StringUtils.isEmpty(info.getUrl())) {
					mImg.setTag(info);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
				} else {
					mImg.setEnabled(false);
				}
				ll_tags.addView(mview);
			}
		}
	}

	@Override
	public void fillData(Context act, String uoid, ImageLoader mLoader,
						 DisplayImageOptions head_options, GMsg msg, LoginUser user,
						 long lastLts, SyLR gp, List<String> adminIds,String token_type, GroupForbidden forbidden, Integer position) {
		// The message is stored on the date view so code holding only the view can reach the bound
		// message.
		tv_date.setTag(msg);
		// The header shows only for a positive lts and when lastLts differs from this message's
		// glts, or when lastLts is -1. For example, lastLts equal to glts with lts above 0 hides
		// it.
		if(msg.getLts() > 0 && (lastLts != msg.getGlts()||lastLts==-1)){
			tv_date.setVisibility(View.VISIBLE);
			// Today's messages show just the HH:MM time; older ones use the longer date format.
			boolean isToday =DateUtil.isToday(msg.getLts()); 
			if(isToday){
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(
						msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		}else{
			tv_date.setVisibility(View.GONE);
		}
		// The header is settled first, then the rest of the row is delegated to showMsg.
		showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
	}

	@Override
	public void showMsg(Context act, String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, GMsg msg, LoginUser user,
			final SyLR gp, List<String> adminIds,String token_type, GroupForbidden forbidden, Integer position) {
		// An empty body leaves every view in this holder as it is.
		if (!StringUtils.isEmpty(msg.getMsg())) {
			final TripShare ts = TripShare.fromJson(msg.getMsg());
			// When msgIsRight is true the right layout is filled and the left hidden; otherwise
			// the reverse.
			if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
				ll_msg_left.setVisibility(View.GONE);
				ll_msg_right.setVisibility(View.VISIBLE);

				// 设置头像---框---
				ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right,
						ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
				// The right side never shows a name; it is cleared and hidden.
				tv_name_right.setText("");
				tv_name_right.setVisibility(View.GONE);

				if (!StringUtils.isEmpty(ts.getCon())) {
					tv_ctn_right.setText(ts.getCon());
					tv_ctn_right.setVisibility(View.VISIBLE);
					// The listener reads the text from the clicked view at tap time and only
					// starts MsgConViewAct when that text is non-empty.
					tv_ctn_right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String con = ((TextView)v).getText().toString();
							if(!StringUtils.isEmpty(con)){
								Intent intent = new Intent(act,
										MsgConViewAct.class);
								intent.putExtra("txt", con);
								act.startActivity(intent);
							}
						}
					});
				} else {
					// Text and listener are reset so a reused holder keeps nothing from a previous
					// message.
					tv_ctn_right.setText("");
					tv_ctn_right.setOnClickListener(null);
					tv_ctn_right.setVisibility(View.GONE);
				}

				// The right side prefers imgs and falls back to paths only when imgs is null or
				// empty; the left side uses imgs alone.
				List<String> tempUrl = new ArrayList<String>();
				if (ts.getImgs()!= null && ts.getImgs().size() >0 ) {
					tempUrl.addAll(ts.getImgs());
				}else if(ts.getPaths()!= null && ts.getPaths().size() >0){
					tempUrl.addAll(ts.getPaths());
				}
				if (tempUrl != null && tempUrl.size() > 0) {
					int size = tempUrl.size();
				// A single image gets one column; any other count uses three.
				if (size==1) {
						gv_photo_right.setNumColumns(1);
					} else {
						gv_photo_right.setNumColumns(3);
					}
					// New collections are filled from the message by PicWallUtils, so the adapter
					// built here never shares them with an adapter from an earlier bind.
					pics = new ArrayList<PicWall>();
					picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
					final List<String> tempImgs = new ArrayList<String>(tempUrl);
					// For exactly four images an empty entry goes in at index 2: [a,b,c,d] becomes
					// [a,b,"",c,d], so a and b fill the first row with the blank third cell, and c
					// and d start the second row.
					if(tempImgs.size() == 4){
						tempImgs.add(2, "");
					}
					tigAdapter = new TripImageGridAdapter(act, msg,tempImgs ,
							ImageUtil.getImageOptionsInstance(), pics,
							picIdexMap, null);
					gv_photo_right.setAdapter(tigAdapter);
					gv_photo_right.setVisibility(View.VISIBLE);
				} else {
					gv_photo_right.setVisibility(View.GONE);
				}

				// The label is always set, with an empty argument when st is empty, so the
				// formatted text never keeps an older value.
				if (!StringUtils.isEmpty(ts.getSt())) {
					tv_purch_right.setText(act.getString(R.string.lb_purch_pla,
							ts.getSt()));
				} else {
					tv_purch_right.setText(act.getString(R.string.lb_purch_pla, ""));
				}

				// The clip area is hidden first and shown again only when vc is non-empty.
				ll_right_audio_dis_id.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(ts.getVc())) {
					ll_right_audio_dis_id.setVisibility(View.VISIBLE);

					// An isPlay of 1 swaps in the animated speaker and starts it; the cast relies
					// on that resource being an AnimationDrawable. Any other value shows the
					// static icon.
					if (1 == msg.getIsPlay()) {
						iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) iv_right_audio_speeker_id.getDrawable();
						dd.start();
					} else {
						iv_right_audio_speeker_id.setAnimation(null);
						iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					// Seconds are followed by two apostrophes, so 12 renders as 12''.
					tv_right_audio_time_id.setText(ts.getSec() + "''");
					ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Playback is requested through a LocalBroadcastManager broadcast
							// carrying the clip URI and the message gmid; the holder does no
							// playback itself.
							Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", ts.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						}
					});
				}

			} else {
				ll_msg_left.setVisibility(View.VISIBLE);
				ll_msg_right.setVisibility(View.GONE);

				ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left,
						ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);

				// The name comes from ChatFHeadUtil's nickname lookup for the sender oid, then
				// from the message's nm. When both are empty the text is cleared but its
				// visibility is left unchanged.
				String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
				if(!StringUtils.isEmpty(nkm)){
					tv_name_left.setText(nkm);
					tv_name_left.setVisibility(View.VISIBLE);
				}else if(!StringUtils.isEmpty(msg.getNm())){
					tv_name_left.setText(msg.getNm());
					tv_name_left.setVisibility(View.VISIBLE);
				}else{
					tv_name_left.setText("");
				}
				// A group tp of "10" hides the name whatever was found above.
				if (gp.getTp().equals("10")) {
					tv_name_left.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(ts.getCon())) {
					tv_ctn_left.setText(ts.getCon());
					tv_ctn_left.setVisibility(View.VISIBLE);
					tv_ctn_left.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String con = ((TextView)v).getText().toString();
							if(!StringUtils.isEmpty(con)){
								Intent intent = new Intent(act, MsgConViewAct.class);
								intent.putExtra("txt", con);
								act.startActivity(intent);
							}
						}
					});
				} else {
					tv_ctn_left.setText("");
					tv_ctn_left.setOnClickListener(null);
					tv_ctn_left.setVisibility(View.GONE);
				}
				// The grid logic matches the right side, but only imgs is read here.
				if (ts.getImgs() != null&&ts.getImgs().size()>0) {
					int size = ts.getImgs().size();
					if (size==1) {
						gv_photo_left.setNumColumns(1);
					} else {
						gv_photo_left.setNumColumns(3);
					}
					pics = new ArrayList<PicWall>();
					picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
					final List<String> tempImgs = new ArrayList<String>(ts.getImgs());
					if(tempImgs.size() == 4){
						tempImgs.add(2, "");
					}
					tigAdapter = new TripImageGridAdapter(act, msg, tempImgs,
							ImageUtil.getImageOptionsInstance(), pics,
							picIdexMap, null);
					gv_photo_left.setAdapter(tigAdapter);
					gv_photo_left.setVisibility(View.VISIBLE);
				} else {
					gv_photo_left.setVisibility(View.GONE);
				}
				if (!StringUtils.isEmpty(ts.getSt())) {
					tv_purch_left.setText(act.getString(R.string.lb_purch_pla,
							ts.getSt()));
				} else {
					tv_purch_left.setText(act.getString(R.string.lb_purch_pla, ""));
				}

				// This audio block matches the right side, using the left views.
				ll_left_audio_dis_id.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(ts.getVc())) {
					ll_left_audio_dis_id.setVisibility(View.VISIBLE);
					if (1 == msg.getIsPlay()) {
						iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) iv_left_audio_speeker_id.getDrawable();
						dd.start();
					} else {
						iv_left_audio_speeker_id.setAnimation(null);
						iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					tv_left_audio_time_id.setText(ts.getSec() + "''");
					ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", ts.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
						}
					});
				}
			}
		}
	}
}
