/*
 * Renders one chat message that carries a trip-share payload, on either the right or the left side
 * of the row. fillData decides whether the date header shows, then calls showMsg. showMsg parses
 * the message body into a TripShare and lets ViewHolderUtils.msgIsRight pick a side; it hides the
 * other side. It then fills the avatar, text, image grid, share, favourite, more and audio views
 * for that side, and each view's listener closes over the values of the current bind. The pics
 * list and picIdexMap field are rebuilt on each bind that has images and handed to the grid
 * adapter.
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
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.share.ShareForPullAct;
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
import com.dalvadex.shangm.service.ClickActionTraceService;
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
 * Holds the view references for both layouts of the row, so a recycled holder can switch sides
 * between binds by toggling ll_msg_left and ll_msg_right.
 */
public class GGoodsInfoBSView extends RecyclerView.ViewHolder implements CommonViewFill {
	public TripImageGridAdapter tigAdapter;//照片墙适配器
	public ImageView iv_head_left;
	public ImageView iv_head_right;
	public TextView tv_date;
	public TextView tv_name_left;
	public LinearLayout ll_msg_left;
	public TextView tv_ctn_left;
	public MyGridView gv_photo_left;
	public LinearLayout ll_fv_left;
	public TextView tv_fv_cnt_left;
	public ImageView iv_fv_left;
	public LinearLayout ll_discuss_left;
	public LinearLayout ll_share_left;
	public ImageView iv_more_left;
	public LinearLayout ll_btm_btn_left;
	
	public TextView tv_name_right;
	public LinearLayout ll_msg_right;
	public TextView tv_ctn_right;
	public MyGridView gv_photo_right;
	public LinearLayout ll_fv_right;
	public TextView tv_fv_cnt_right;
	public ImageView iv_fv_right;
	public LinearLayout ll_discuss_right;
	public LinearLayout ll_share_right;
	public ImageView iv_more_right;
	public LinearLayout ll_btm_btn_right;
	
	public LinearLayout ll_loading_right;
	public ImageView iv_roll_right;
	
	public ImageView iv_head_bg_left;
	public LinearLayout ll_identy_left;
	public ImageView iv_head_bg_right;
	public LinearLayout ll_identy_right;
	public ImageView iv_identy_left;
	public TextView tv_identy_left;
	public ImageView iv_identy_right;
	public TextView tv_identy_right;
	//下面音频播放布局
	public LinearLayout ll_left_audio_dis_id,ll_right_audio_dis_id;
	public ImageView iv_left_audio_speeker_id,iv_right_audio_speeker_id;
	public TextView tv_left_audio_time_id,tv_right_audio_time_id;
	private LinearLayout ll_tags;
	public RoundAngleFImageView iv_head_left_f,iv_head_right_f;
	public ImageView iv_lt_admin_right,iv_lt_admin_left;
	/**
	 * Looks up every child view once per holder; ids that are missing from the inflated layout
	 * would leave the matching field null.
	 */
	public GGoodsInfoBSView(View itemView) {
        super(itemView);
		iv_head_left =(ImageView)  itemView.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
		tv_date =    (TextView) itemView.findViewById(R.id.tv_date);
		tv_name_left =   (TextView) itemView.findViewById(R.id.tv_name_left);
		ll_msg_left =    (LinearLayout) itemView.findViewById(R.id.ll_msg_left);
		tv_ctn_left =   (TextView) itemView.findViewById(R.id.tv_ctn_left);
		gv_photo_left = (MyGridView) itemView.findViewById(R.id.gv_photo_left);
		ll_fv_left =    (LinearLayout) itemView.findViewById(R.id.ll_fv_left);
		tv_fv_cnt_left =   (TextView) itemView.findViewById(R.id.tv_fv_cnt_left);
		iv_fv_left =   (ImageView) itemView.findViewById(R.id.iv_fv_left);
		ll_discuss_left =  (LinearLayout) itemView.findViewById(R.id.ll_discuss_left);
		ll_share_left =  (LinearLayout) itemView.findViewById(R.id.ll_share_left);
		iv_more_left = (ImageView)  itemView.findViewById(R.id.iv_more_left);
		ll_btm_btn_left = (LinearLayout)  itemView.findViewById(R.id.ll_btm_btn_left);
		
		tv_name_right =  (TextView) itemView.findViewById(R.id.tv_name_right);
		ll_msg_right =   (LinearLayout) itemView.findViewById(R.id.ll_msg_right);
		tv_ctn_right =   (TextView) itemView.findViewById(R.id.tv_ctn_right);
		gv_photo_right = (MyGridView) itemView.findViewById(R.id.gv_photo_right);
		ll_fv_right =   (LinearLayout) itemView.findViewById(R.id.ll_fv_right);
		tv_fv_cnt_right = (TextView) itemView.findViewById(R.id.tv_fv_cnt_right);
		iv_fv_right =  (ImageView) itemView.findViewById(R.id.iv_fv_right);
		ll_discuss_right =  (LinearLayout) itemView.findViewById(R.id.ll_discuss_right);
		ll_share_right =  (LinearLayout) itemView.findViewById(R.id.ll_share_right);
		iv_more_right = (ImageView) itemView.findViewById(R.id.iv_more_right);
		ll_btm_btn_right = (LinearLayout) itemView.findViewById(R.id.ll_btm_btn_right);
		
		ll_loading_right =  (LinearLayout) itemView.findViewById(R.id.ll_loading_right);
		iv_roll_right = (ImageView) itemView.findViewById(R.id.iv_roll_right);
		
		iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
		ll_identy_left =  (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
		iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
		ll_identy_right =  (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
		iv_identy_left =  (ImageView) itemView.findViewById(R.id.iv_identy_left);
		tv_identy_left =  (TextView) itemView.findViewById(R.id.tv_identy_left);
		iv_identy_right =  (ImageView) itemView.findViewById(R.id.iv_identy_right);
		tv_identy_right =  (TextView) itemView.findViewById(R.id.tv_identy_right);
		//下面音频播放布局
		ll_left_audio_dis_id=(LinearLayout) itemView.findViewById(R.id.ll_left_audio_dis_id);
		iv_left_audio_speeker_id=(ImageView) itemView.findViewById(R.id.iv_left_audio_speeker_id);
		tv_left_audio_time_id=(TextView)itemView.findViewById(R.id.tv_left_audio_time_id);
		ll_right_audio_dis_id=(LinearLayout)itemView.findViewById(R.id.ll_right_audio_dis_id);
		iv_right_audio_speeker_id=(ImageView)itemView.findViewById(R.id.iv_right_audio_speeker_id);
		tv_right_audio_time_id=(TextView)itemView.findViewById(R.id.tv_right_audio_time_id);
		ll_tags=(LinearLayout)itemView.findViewById(R.id.ll_tags);
		iv_head_left_f=(RoundAngleFImageView)itemView.findViewById(R.id.iv_head_left_offical);
		iv_head_right_f=(RoundAngleFImageView)itemView.findViewById(R.id.iv_head_right_offical);
		iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
		iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
		
		// Starts the picture-wall state empty so the fields are non-null before the first bind
		// that has images replaces them.
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
	}

	/**
	 * Picture-wall entries for the current message, filled by PicWallUtils and shared with
	 * tigAdapter.
	 */
	public List<PicWall> pics;//照片墙对象数组
	/**
	 * Lookup table built alongside pics by PicWallUtils and passed to the same adapter.
	 */
	public Map<String, Integer> picIdexMap; //存放id

	/**
	 * Rebuilds the row of tag avatars under the left-side header from the JSON tag list stored on
	 * the message.
	 */
	private void addTag(final Context chatAct,final GMsg gMsg){
		ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
		Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
		// A blank tag string skips parsing and leaves an empty list, so no tag avatars are added.
		if(!StringUtils.isEmpty(gMsg.getTags())){
			tags=(ArrayList<OrgTags>)DataGson.getInstance().fromJson(gMsg.getTags(),t);
		}
		// Clears views added by an earlier bind of this recycled holder; without it, tags from
		// earlier messages would pile up.
		ll_tags.removeAllViews();
		if(tags!=null&&tags.size()>0){
			//判断tag个数
			int count = 0;
			// Shows at most three tags; for example, five parsed tags give count 3, and two give
			// count 2.
			if(tags.size()>=3){
				count=3;
			}else{
				count=tags.size();
			}
			//循环添加tag
			for(int i =0;i<count;i++){
				OrgTags orgTags = tags.get(i);
				View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
				ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
				// A null tag or one without an image gets the placeholder avatar instead of a
				// network load.
				if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getImg())){
					ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
				}else{
					mImg.setImageResource(R.drawable.head_no_f);
				}				
				// The avatar is enabled only when the tag has a URL; otherwise it is disabled so
				// it does not react to taps.
				if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getUrl())){
					mImg.setTag(orgTags);
					mImg.setEnabled(true);
					mImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {	
						}
					});
				}else{
					mImg.setEnabled(false);
				}				
				ll_tags.addView(btn);
			}
		}
	}
	
	
	/**
	 * The date header is driven by lastLts, the value passed in for the previous message, and by
	 * this message's glts.
	 */
	@Override
	public void fillData(Context act, String uoid,
						 ImageLoader mLoader,
						 DisplayImageOptions head_options,
						 final GMsg msg,LoginUser user, long lastLts,SyLR gp,List<String> adminIds,String token_type,GroupForbidden forbidden,Integer position) {
		//添加日期
		tv_date.setTag(msg);
		// The header shows only for a positive timestamp, and only when lastLts is -1 or differs
		// from this message's glts; otherwise it is hidden so a recycled holder does not keep an
		// old date.
		if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)){
			tv_date.setVisibility(View.VISIBLE);
			// Today's messages show the time only; older ones use the full date pattern.
			if(DateUtil.isToday(msg.getLts())) {
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		}else{
			tv_date.setVisibility(View.GONE);
		}
		// Passes every argument except lastLts through unchanged.
		showMsg(act,uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden,position);
	}
	
	//显示内容
	@Override
	public void showMsg(final Context act,final String uoid,
						 ImageLoader mLoader,
						 DisplayImageOptions head_options,
						 final GMsg msg,
						 final  LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position){
		
		// With an empty body this method returns without touching any view, so the holder keeps
		// whatever the previous bind set.
		if(!StringUtils.isEmpty(msg.getMsg())){
			final TripShare ts = TripShare.fromJson(msg.getMsg());
			// The right branch is used for the side that msgIsRight selects from the group, admin
			// list, message and uoid; the else branch fills the left layout.
			if(ViewHolderUtils.msgIsRight(gp,adminIds,msg,uoid)){
				ll_msg_left.setVisibility(View.GONE);
				ll_msg_right.setVisibility(View.VISIBLE);

				// The "right" argument and the right-side views tell ChatFHeadUtil which avatar,
				// identity badge and admin marker to fill.
				ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right,iv_head_right_f, true, token_type, iv_lt_admin_right);
			
				
				// The right side never shows a sender name.
				tv_name_right.setText("");
				tv_name_right.setVisibility(View.GONE);
				
				// Tapping the text opens MsgConViewAct with the full text; a trace is logged only
				// when that text is non-empty and the message has a gmid.
				if(!StringUtils.isEmpty(ts.getCon())){
					tv_ctn_right.setText(ts.getCon());
					tv_ctn_right.setVisibility(View.VISIBLE);
					tv_ctn_right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								String con = ((TextView) v).getText().toString();
								if(!StringUtils.isEmpty(con)){
									Intent intent = new Intent(act, MsgConViewAct.class);
									intent.putExtra("txt", con);
									act.startActivity(intent);
									if(msg.getGmid()!=null){
										Intent traceIntent = new Intent(act, ClickActionTraceService.class);
										traceIntent.putExtra("act", "MSG_IN");
										traceIntent.putExtra("ext", msg.getGmid());
										act.startService(traceIntent);
									}
								}
							}
					});
				}else{
					// Removing the listener keeps a recycled view from firing a handler bound to
					// an earlier message.
					tv_ctn_right.setText("");
					tv_ctn_right.setOnClickListener(null);
					tv_ctn_right.setVisibility(View.GONE);
				}
				// Uses the imgs list when it has entries and falls back to paths only when imgs is
				// null or empty; the two are never merged.
				List<String> tempUrl = new ArrayList<String>();
				if(ts.getImgs() != null && ts.getImgs().size() > 0) {
					tempUrl.addAll(ts.getImgs());
				}else if(ts.getPaths()!= null && ts.getPaths().size() > 0){
					tempUrl.addAll(ts.getPaths());
				}
				if(tempUrl != null && tempUrl.size() > 0) {
					//显示图片
					int size = tempUrl.size();
					// A single picture gets one wide column; any other count uses a three-column
					// grid.
					if(size==1){
						gv_photo_right.setNumColumns(1);
					}else{
						gv_photo_right.setNumColumns(3);
					}
					//构造照片墙对象
					pics = new ArrayList<PicWall>();
					// A new list and map per bind, so the adapter of an earlier message keeps its
					// own objects.
					picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);

					List<String> tempImgs = new ArrayList<String>(tempUrl);
					// With four pictures an empty entry is inserted at index 2, so [a,b,c,d]
					// becomes [a,b,"",c,d]; in three columns that lays out as a,b,blank then c,d,
					// two per row.
					if(tempImgs.size() == 4){
						tempImgs.add(2,"");
					}
					// The padded list drives the grid cells, while pics and picIdexMap come from
					// the message itself.
					tigAdapter = new TripImageGridAdapter(act, msg, tempImgs,  ImageUtil.getImageOptionsInstance(),pics, picIdexMap, null);
					gv_photo_right.setAdapter(tigAdapter);
					gv_photo_right.setVisibility(View.VISIBLE);
				} else {
					gv_photo_right.setVisibility(View.GONE);
				}
				
				// The message is stored as the view tag so the listener reads it back; sharing
				// starts only when the message has a mid.
				ll_share_right.setTag(msg);
				ll_share_right.setOnClickListener(new View.OnClickListener() {
					@Override
						public void onClick(View v) {
							GMsg gm = (GMsg) v.getTag();
							if(!StringUtils.isEmpty(gm.getMid())){
								Intent intent1 = new Intent(act, ShareForPullAct.class);
								intent1.putExtra("msg", gm);
								intent1.putExtra("type","SHARE_TYPE_MSG");
								act.startActivity(intent1);
							}
						}
				});

				// Counts under 10000 show as they are; larger counts are divided by 10000 with
				// integer division, so 25000 becomes 2, which fills the resource string.
				if(msg.getFvr() < 10000){
					tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
				}else{
					long fvCnt = msg.getFvr() / 10000;
					tv_fv_cnt_right.setText(act.getString(R.string.lb_start_more_million,fvCnt));
				}
				// A bf value of "Y" marks the message as already favourited and picks the active
				// icon.
				if("Y".equals(msg.getBf())){
					iv_fv_right.setImageResource(R.drawable.icon_chat_fv_active);
				} else {
					iv_fv_right.setImageResource(R.drawable.icon_chat_fv);
				}
				// INVISIBLE hides the favourite block but keeps its space in the layout, unlike
				// GONE.
				ll_fv_right.setVisibility(View.INVISIBLE);
				ll_fv_right.setTag(msg);
				ll_fv_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gMs = (GMsg) v.getTag();
						// clickFv runs only when the tagged message is not already favourited; the
						// trace below is sent on every tap that has a gmid.
						if(!"Y".equals(gMs.getBf())) {
                            ViewHolderUtils.clickFv(act, gp, msg, adminIds, position);
                        }
						if(msg.getGmid()!=null){
							Intent traceIntent = new Intent(act, ClickActionTraceService.class);
							traceIntent.putExtra("act", "MSG_IN");
							traceIntent.putExtra("ext", msg.getGmid());
							act.startService(traceIntent);
						}
						}
					});
				
				
				// The more button is hidden, but its listener is still set for the current
				// message.
				iv_more_right.setVisibility(View.GONE);
				iv_more_right.setTag(msg);
				iv_more_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An "anony" token type sends the user to LoginAct instead of opening the
						// options dialog.
						if((token_type!=null)&&"anony".equals(token_type)) {
							act.startActivity(new Intent(act, LoginAct.class));
						}else {
							GMsg mGms = (GMsg) v.getTag();
							ViewHolderUtils.showMoreDialog(act, msg, user, gp,forbidden, position, adminIds, null,null, token_type);
						}
					}
				});
				
				// Hidden first so a recycled holder shows the audio bar only when this payload has
				// a voice clip.
				ll_right_audio_dis_id.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(ts.getVc())){
					ll_right_audio_dis_id.setVisibility(View.VISIBLE);
					// isPlay of 1 shows the animated speaker and starts it; any other value resets
					// to the static icon.
					if(1==msg.getIsPlay()){
						iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable)iv_right_audio_speeker_id.getDrawable();
						dd.start();
					}else{
						iv_right_audio_speeker_id.setAnimation(null);
						iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
				    // Shows the clip length in seconds followed by two quote marks, for example
				    // 12''.
				    tv_right_audio_time_id.setText(ts.getSec()+"''");
					// Playback is requested by a local broadcast carrying the clip URI and gmid;
					// this holder does not play audio itself.
					ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent player= new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", ts.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
							if(msg.getGmid()!=null){
								Intent traceIntent = new Intent(act, ClickActionTraceService.class);
								traceIntent.putExtra("act", "MSG_IN");
								traceIntent.putExtra("ext", msg.getGmid());
								act.startService(traceIntent);
							}
						}
					});
				}
				
			}else{
				// Left layout: the same steps as the right side, plus the sender name and tag
				// avatars.
				ll_msg_left.setVisibility(View.VISIBLE);
				ll_msg_right.setVisibility(View.GONE);

				// The "left" argument selects the left-side avatar views.
				ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left,iv_head_left_f, true, token_type, iv_lt_admin_left);
				
				//添加tag标签
				addTag(act,msg);
				
				// The name comes from ChatFHeadUtil's nickname for the sender id, then from the
				// message's own name field. If both are empty the text is blanked, but visibility
				// is left as the last bind set it.
				String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
				if(!StringUtils.isEmpty(nkm)) {
					tv_name_left.setText(nkm);
					tv_name_left.setVisibility(View.VISIBLE);
				}else if(!StringUtils.isEmpty(msg.getNm())) {
					tv_name_left.setText(msg.getNm());
					tv_name_left.setVisibility(View.VISIBLE);
				}else{
					tv_name_left.setText("");
				}
				// For group type "10" the name is hidden whatever was found above.
				if(gp.getTp().equals("10")){
					tv_name_left.setVisibility(View.GONE);
				}
				// Unlike the right side, a tap here logs the trace whenever the message has a
				// gmid, even if the text is empty.
				if(!StringUtils.isEmpty(ts.getCon())){
					tv_ctn_left.setText(ts.getCon());
					tv_ctn_left.setVisibility(View.VISIBLE);
					tv_ctn_left.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
								String con = ((TextView) v).getText().toString();
								if(!StringUtils.isEmpty(con)){
									Intent intent = new Intent(act, MsgConViewAct.class);
									intent.putExtra("txt", con);
									act.startActivity(intent);
								}
								if(msg.getGmid()!=null){
									Intent traceIntent = new Intent(act, ClickActionTraceService.class);
									traceIntent.putExtra("act", "MSG_IN");
									traceIntent.putExtra("ext", msg.getGmid());
									act.startService(traceIntent);
								}
							}
					});
				}else{
					tv_ctn_left.setText("");
					tv_ctn_left.setOnClickListener(null);
					tv_ctn_left.setVisibility(View.GONE);
				}
				// Only the imgs list is used here; the paths fallback of the right side does not
				// apply.
				if(ts.getImgs() != null && ts.getImgs().size() > 0) {
				//显示图片
						int size = ts.getImgs().size();
						if(size==1){
							gv_photo_left.setNumColumns(1);
						}else{
							gv_photo_left.setNumColumns(3);
						}
						//构造照片墙对象
						pics = new ArrayList<PicWall>();
						picIdexMap = new HashMap<String, Integer>();
						PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);

						List<String> tempImgs = new ArrayList<String>(ts.getImgs());
						// Same four-picture padding as the right side, giving two pictures per
						// row.
						if(tempImgs.size() == 4){
							tempImgs.add(2,"");
						}
						tigAdapter = new TripImageGridAdapter(act, msg, tempImgs,  ImageUtil.getImageOptionsInstance(),pics, picIdexMap, null);
						gv_photo_left.setAdapter(tigAdapter);
						gv_photo_left.setVisibility(View.VISIBLE);
				} else {
					gv_photo_left.setVisibility(View.GONE);
				}

				ll_share_left.setTag(msg);
				ll_share_left.setOnClickListener(new View.OnClickListener() {
					@Override
							public void onClick(View v) {
								GMsg gm = (GMsg) v.getTag();
								if(!StringUtils.isEmpty(gm.getMid())){
									Intent intent1 = new Intent(act, ShareForPullAct.class);
									intent1.putExtra("msg", gm);
									intent1.putExtra("type","SHARE_TYPE_MSG");
									act.startActivity(intent1);
								}
							}
				});
				
				// Same scaling as the right side: 25000 shows as 2 in the resource string, passed
				// here as a String.
				if(msg.getFvr() < 10000){
					tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
				}else{
					long fvCnt = msg.getFvr() / 10000;
					tv_fv_cnt_left.setText(act.getString(R.string.lb_start_more_million, String.valueOf(fvCnt)));
				}
				if("Y".equals(msg.getBf())){
					iv_fv_left.setImageResource(R.drawable.icon_chat_fv_active);
				} else {
					iv_fv_left.setImageResource(R.drawable.icon_chat_fv);
				}
				// As on the right, the favourite block is kept in the layout but not shown.
				ll_fv_left.setVisibility(View.INVISIBLE);
				ll_fv_left.setTag(msg);
				// Calls clickFv only for messages not yet favourited; no trace is sent from this
				// side.
				ll_fv_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GMsg gMs = (GMsg) v.getTag();
						if((!"Y".equals(gMs.getBf()))) {
                            ViewHolderUtils.clickFv(act, gp, msg, adminIds, position);
                        }
					}
				});
				
				// Hidden like the right-side button; an anonymous token type leads to LoginAct,
				// otherwise to the options dialog.
				iv_more_left.setVisibility(View.GONE);
				iv_more_left.setTag(msg);
				iv_more_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if((token_type!=null)&&"anony".equals(token_type)) {
							act.startActivity(new Intent(act, LoginAct.class));
						}else {
							GMsg mGms = (GMsg) v.getTag();
							ViewHolderUtils.showMoreDialog(act, msg, user, gp,forbidden, position, adminIds, null,null, token_type);
						}
					}
				});
				
				// Reset first so the audio bar appears only when this message has a voice clip.
				ll_left_audio_dis_id.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(ts.getVc())){
					ll_left_audio_dis_id.setVisibility(View.VISIBLE);
					if(1==msg.getIsPlay()){
						iv_left_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable)iv_left_audio_speeker_id.getDrawable();
						dd.start();
					}else{
						iv_left_audio_speeker_id.setAnimation(null);
						iv_left_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					// Same seconds label as the right side, for example 12''.
					tv_left_audio_time_id.setText(ts.getSec()+"''");
					// Sends the same playback broadcast as the right side and logs a trace when a
					// gmid is present.
					ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent player= new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", ts.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(act).sendBroadcast(player);
							if(msg.getGmid()!=null){
								Intent traceIntent = new Intent(act, ClickActionTraceService.class);
								traceIntent.putExtra("act", "MSG_IN");
								traceIntent.putExtra("ext", msg.getGmid());
								act.startService(traceIntent);
							}
					}
				});
			}
		}
		
	}
	}

}
