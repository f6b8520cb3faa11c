/*
 * Binds one chat list row that shows a shared news or link card, drawing it either in the
 * right-hand bubble or the left-hand bubble. fillData decides whether the row shows a date header
 * and then calls showMsg. showMsg parses the message body into a NewsMsg and uses
 * ViewHolderUtils.msgIsRight to choose a side. It then fills that side's avatar, title, pictures,
 * link label and favourite count, and wires taps that open the web page, the share screen, the
 * favourite action or the more dialog. Only the left side also renders source tags through addTag,
 * and every web open is reported through logShareAction and, when a gmid exists, the click-trace
 * service.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row holder whose view fields come in matching left/right pairs, so showMsg can fill either side
 * with the same steps.
 */
public class NewsMessageView extends RecyclerView.ViewHolder implements CommonViewFill {
	public  ImageView iv_head_left;
	public  ImageView iv_head_right;
	
	public  ImageView iv_identy_left;
	public	TextView tv_identy_left;
	public	TextView tv_name_left;
	public  LinearLayout ll_msg_left;
	public  RoundAngleFImageView iv_head_left_f;
	public	ImageView iv_head_bg_left;
	public  LinearLayout  ll_identy_left;
	public LinearLayout ll_left_item;
	public TextView tv_left_lable_title;
	public ImageView tv_left_lable_image;

	public ImageView iv_head_bg_right;
	public  LinearLayout  ll_identy_right;
	public  LinearLayout ll_msg_right;
	public LinearLayout ll_right_item;
	public TextView tv_right_lable_title;
	public ImageView tv_right_lable_image;
	public 	ImageView iv_identy_right;
	public	TextView tv_identy_right;
	/**
	 * Container for source tag avatars; only the left branch fills it, through addTag.
	 */
	private LinearLayout ll_tags;
	public  RoundAngleFImageView iv_head_right_f;
	
	public  TextView tv_url_right;
	public  TextView tv_url_left;
	
	public ImageView iv_tag_img_right;
	public ImageView iv_tag_img_left;
	public  View v_line_right;
	public  LinearLayout ll_fv_right;
	public  TextView tv_fv_cnt_right;
	public	ImageView iv_fv_right;
	public  LinearLayout ll_share_right;
	public  ImageView iv_more_right;
	public  LinearLayout ll_btm_btn_right;
	
	public View v_line_left;
	public  LinearLayout ll_fv_left;
	public  TextView tv_fv_cnt_left;
	public	ImageView iv_fv_left;
	public  LinearLayout ll_share_left;
	public  ImageView iv_more_left;
	public  LinearLayout ll_btm_btn_left;
	public TextView tv_date;
	//老板标志
	public ImageView iv_lt_admin_right;
	public ImageView iv_lt_admin_left;
	/**
	 * Looks up every child view once per holder; each id must exist in the row layout, otherwise
	 * findViewById leaves that field null.
	 */
	public NewsMessageView(View itemView) {
		super(itemView);
		iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
		
		tv_date = (TextView) itemView.findViewById(R.id.tv_date);
		iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
		tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
		ll_msg_left = (LinearLayout) itemView.findViewById(R.id.ll_msg_left);	
		iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
		iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
		ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
		ll_left_item = (LinearLayout) itemView.findViewById(R.id.ll_left_item);
		tv_left_lable_title = (TextView) itemView.findViewById(R.id.tv_left_lable_title);
		tv_left_lable_image = (ImageView) itemView.findViewById(R.id.tv_left_lable_image);
		
		iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
		ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
		ll_msg_right = (LinearLayout) itemView.findViewById(R.id.ll_msg_right);	
		ll_right_item = (LinearLayout) itemView.findViewById(R.id.ll_right_item);
		tv_right_lable_title = (TextView) itemView.findViewById(R.id.tv_right_lable_title);
		tv_right_lable_image = (ImageView) itemView.findViewById(R.id.tv_right_lable_image);
	
		iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
		ll_tags = (LinearLayout) itemView.findViewById(R.id.ll_tags);
		iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);
		
		tv_url_left = (TextView) itemView.findViewById(R.id.tv_url_left);
		tv_url_right = (TextView) itemView.findViewById(R.id.tv_url_right);
		iv_tag_img_right = (ImageView) itemView.findViewById(R.id.iv_tag_img_right);
		iv_tag_img_left = (ImageView) itemView.findViewById(R.id.iv_tag_img_left);
		v_line_right = itemView.findViewById(R.id.v_line_right);
		ll_fv_right = (LinearLayout) itemView.findViewById(R.id.ll_fv_right);
		tv_fv_cnt_right =  (TextView) itemView.findViewById(R.id.tv_fv_cnt_right);
		iv_fv_right  = (ImageView) itemView.findViewById(R.id.iv_fv_right);
		ll_share_right = (LinearLayout) itemView.findViewById(R.id.ll_share_right);
		iv_more_right  = (ImageView) itemView.findViewById(R.id.iv_more_right);
		ll_btm_btn_right = (LinearLayout) itemView.findViewById(R.id.ll_btm_btn_right);
		
		v_line_left = itemView.findViewById(R.id.v_line_left);
		ll_fv_left = (LinearLayout) itemView.findViewById(R.id.ll_fv_left);
		tv_fv_cnt_left =  (TextView) itemView.findViewById(R.id.tv_fv_cnt_left);
		iv_fv_left  = (ImageView) itemView.findViewById(R.id.iv_fv_left);
		ll_share_left = (LinearLayout) itemView.findViewById(R.id.ll_share_left);
		iv_more_left  = (ImageView) itemView.findViewById(R.id.iv_more_left);
		ll_btm_btn_left = (LinearLayout) itemView.findViewById(R.id.ll_btm_btn_left);
		iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
		iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
	}
	
	/**
	 * Computes the date header from lastLts and this message, then hands everything else to
	 * showMsg.
	 */
	@Override
	public void fillData(final Context act,String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options, final GMsg msg,LoginUser user,long lastLts,
			SyLR gp,final List<String> adminIds,final String token_type, GroupForbidden forbidden, final Integer position) {
		// The message is stored on the date view's tag so the list can read back which message the
		// header belongs to.
		tv_date.setTag(msg);
		// The header shows only when lts is positive and either lastLts is -1 or lastLts differs
		// from this message's glts; for example, lastLts -1 with lts 1700000000000 shows it, while
		// lastLts equal to glts hides it.
		if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)){
			tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only the time via sdf_HHMM; older ones show a full date via
			// sdf_YYYYMMDD_HHSS.
			if(DateUtil.isToday(msg.getLts())){
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			}else{
				tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}	
		}else{
			tv_date.setVisibility(View.GONE);
		}
		showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
	}
	/**
	 * Fills one side of the row; with an empty message body nothing is changed, so both bubbles
	 * keep whatever state the recycled holder already had.
	 */
	@Override
	public void showMsg(final Context act,String uoid, ImageLoader mLoader,
			DisplayImageOptions head_options,final GMsg msg,final LoginUser user,final SyLR gp,
			final List<String> adminIds,final String token_type, final GroupForbidden forbidden, final Integer position) {
	if(!StringUtils.isEmpty(msg.getMsg())){
		// The raw body is parsed as JSON into the card model shared by the click listeners below.
		final NewsMsg nm = NewsMsg.fromJson(msg.getMsg());
		// True picks the right bubble and hides the left one; the else branch does the mirror
		// image, so every bind sets both visibilities.
		if(ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)){
			ll_msg_left.setVisibility(View.GONE);
			ll_msg_right.setVisibility(View.VISIBLE);
			// Avatar, identity badge and admin mark for the right side; "right" selects the layout
			// variant inside the helper.
			ChatFHeadUtil.setUserAvatar(act, user,gp, msg, forbidden, adminIds,"right", iv_head_bg_right, ll_identy_right,iv_identy_right, tv_identy_right, iv_head_right,iv_head_right_f, true, token_type, iv_lt_admin_right);
			if(nm.getTitle()!=null){
				tv_right_lable_title.setText(nm.getTitle());
			}
			if(nm.getPic()!=null){
				ImageLoader.getInstance().displayImage(nm.getPic(), tv_right_lable_image, ImageUtil.getImageOptionsInstance());
			}
			// The message is kept on the tag so a recycled view's listener can read the current
			// message.
			ll_right_item.setTag(msg);
			ll_right_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Taps do nothing when the card has no URL.
					if(nm != null&&nm.getUrl()!=null) {
						Intent intent = new Intent(act,TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						// When "access_token" appears past the first character of a service-host
						// URL, the token stored in the login table is appended to the URL; for
						// example, a URL ending in "access_token=" plus a stored token "abc" opens
						// with "access_token=abc".
						if(nm.getUrl().indexOf("access_token")>0&&StringUtils.isServiceHost(act, nm.getUrl())){
							intent.putExtra("url", nm.getUrl()+LoginDao.getToken(ViewHolderUtils.getDb()));	
						}else{
							intent.putExtra("url", nm.getUrl());
						}
						act.startActivity(intent);
						// Reports the open as "open_web" with the message's mid and oid;
						// logShareAction skips it when mid is empty.
						logShareAction(act,msg.getMid(),"open_web",msg.getOid());
						//开始点击数统计
						if(msg.getGmid()!=null){
							// Counts the click as "MSG_IN" with gmid as the extra, only for
							// messages that carry a gmid.
							Intent mIntent = new Intent(act,ClickActionTraceService.class);
							mIntent.putExtra("act", "MSG_IN");
							mIntent.putExtra("ext", msg.getGmid());
							act.startService(mIntent);
						}
					}
				}
			});
			// The small link icon is shown only when ls is set and is hidden otherwise, so a
			// recycled row does not keep an old icon.
			if(nm.getLs()!=null){
				ImageLoader.getInstance().displayImage(nm.getLs(), iv_tag_img_right, ImageUtil.getImageOptionsInstance());
				iv_tag_img_right.setVisibility(View.VISIBLE);
			}else{
				iv_tag_img_right.setVisibility(View.GONE);
			}
			// lm is the link label; without it the fixed text "网页链接" is shown.
			if(nm.getLm()!=null){
				tv_url_right.setText(nm.getLm());	
			}else{
				tv_url_right.setText("网页链接");
			}
			 v_line_right.setVisibility(View.VISIBLE);
			 // The share listener reads the message from the view tag, not from the captured
			 // variable.
			 ll_share_right.setTag(msg);
			 ll_share_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					// Sharing needs a message id; without one the tap is ignored.
					if(!StringUtils.isEmpty(gm.getMid())){
						Intent intent = new Intent(act, ShareForPullAct.class);
						intent.putExtra("msg",gm);
						intent.putExtra("type", "SHARE_TYPE_MSG");
						// For "sq" messages the share screen also gets fromSq "Y" and the group
						// object.
						if("sq".equals(gm.getMsgType())){
							intent.putExtra("fromSq", "Y");
							intent.putExtra("gp", gp);
						}
						act.startActivity(intent);
					}
				}
			});
			 // Favourite counts above 999 are capped for display: 1000 shows "999+", and 999 shows
			 // "999".
			 if(msg.getFvr()>999){
			   tv_fv_cnt_right.setText("999+");
			 }else{
			   tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));	 
			 }
			 // Bf "Y" marks a message already favourited by this user; it selects the highlighted
			 // icon and colour.
			 if("Y".equals(msg.getBf())){
				 iv_fv_right.setImageResource(R.drawable.icon_chat_l_select);
				  tv_fv_cnt_right.setTextColor(act.getResources().getColor(R.color.color_7390F3));
			 }else{
				 iv_fv_right.setImageResource(R.drawable.icon_chat_l);
				  tv_fv_cnt_right.setTextColor(act.getResources().getColor(R.color.color_E0DDDB));
			 }
			 
			 
			 ll_fv_right.setTag(msg);
			 ll_fv_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// clickFv runs only while the tagged message is not yet favourited, so a
					// second tap does nothing.
					if(!"Y".equals(((GMsg)v.getTag()).getBf())){
						ViewHolderUtils.clickFv(act, gp, msg, adminIds, position);
					}
				}
			});
			 iv_more_right.setTag(msg);
			 iv_more_right.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Anonymous sessions are sent to the login screen instead of the more dialog.
					if(token_type!=null&&"anony".equals(token_type)){
	            		//跳转登录界面
	            		act.startActivity(new Intent(act,LoginAct.class));
	            	}else{
	                    GMsg tag = (GMsg) v.getTag();
	                    ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
	            	}
				}
			});
		}else{
			// Left branch: the same steps as the right side, plus source tags and a hidden sender
			// name.
			ll_msg_left.setVisibility(View.VISIBLE);
			ll_msg_right.setVisibility(View.GONE);
			ChatFHeadUtil.setUserAvatar(act, user,gp, msg, forbidden, adminIds,"left",iv_head_bg_left, ll_identy_left,iv_identy_left, tv_identy_left, iv_head_left,iv_head_left_f,true, token_type, iv_lt_admin_left);
			// The sender name is always hidden for news cards on this side.
			tv_name_left.setVisibility(View.GONE);
			// Rebuilds the tag avatars for this message; the right side never calls this.
			addTag(act, msg);
			if(nm.getTitle()!=null){
				tv_left_lable_title.setText(nm.getTitle());
			}
			if(nm.getPic()!=null){
				ImageLoader.getInstance().displayImage(nm.getPic(), tv_left_lable_image, ImageUtil.getImageOptionsInstance());
			}
			ll_left_item.setTag(msg);
			ll_left_item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(nm != null&&nm.getUrl()!=null) {
						Intent intent = new Intent(act,TourNewsWebActivity.class);
						intent.putExtra("msg", msg);
						// Same token rule as the right side: the stored token is appended only for
						// service-host URLs containing "access_token" after position 0.
						if(nm.getUrl().indexOf("access_token")>0&&StringUtils.isServiceHost(act, nm.getUrl())){
							intent.putExtra("url", nm.getUrl()+LoginDao.getToken(ViewHolderUtils.getDb()));	
						}else{
							intent.putExtra("url", nm.getUrl());
						}
						act.startActivity(intent);
						logShareAction(act,msg.getMid(),"open_web",msg.getOid());
//						开始点击数统计
						if(msg.getGmid()!=null){
							Intent mIntent = new Intent(act,ClickActionTraceService.class);
							mIntent.putExtra("act", "MSG_IN");
							mIntent.putExtra("ext", msg.getGmid());
							act.startService(mIntent);
						}
					}
				}
			});
			
			if(nm.getLs()!=null){
				ImageLoader.getInstance().displayImage(nm.getLs(), iv_tag_img_left, ImageUtil.getImageOptionsInstance());
				iv_tag_img_left.setVisibility(View.VISIBLE);
			}else{
				iv_tag_img_left.setVisibility(View.GONE);
			}
			if(nm.getLm()!=null){
				tv_url_left.setText(nm.getLm());	
			}else{
				tv_url_left.setText("网页链接");
			}
			 v_line_left.setVisibility(View.VISIBLE);
			 ll_share_left.setTag(msg);
			 ll_share_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					GMsg gm = (GMsg) v.getTag();
					if(!StringUtils.isEmpty(gm.getMid())){
						Intent intent = new Intent(act, ShareForPullAct.class);
						intent.putExtra("msg",gm);
		            	intent.putExtra("type", "SHARE_TYPE_MSG");
		            	if("sq".equals(gm.getMsgType())){
		        			intent.putExtra("fromSq", "Y");
		        			intent.putExtra("gp", gp);
		        		}
						act.startActivity(intent);
					}
				}
			});
			 
			 
			 // Same cap as the right side: 1500 favourites display as "999+".
			 if(msg.getFvr()>999){
			   tv_fv_cnt_left.setText("999+");
			 }else{
			   tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));	 
			 }
			 if("Y".equals(msg.getBf())){
				 iv_fv_left.setImageResource(R.drawable.icon_chat_l_select);
				 tv_fv_cnt_left.setTextColor(act.getResources().getColor(R.color.color_7390F3));
			 }else{
				 iv_fv_left.setImageResource(R.drawable.icon_chat_l);
				 tv_fv_cnt_left.setTextColor(act.getResources().getColor(R.color.color_E0DDDB));
			 }
			 ll_fv_left.setTag(msg);
			 ll_fv_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag is read again at tap time, so a favourite made after binding still
					// blocks a repeat call.
					if(!"Y".equals(((GMsg)v.getTag()).getBf())){
						ViewHolderUtils.clickFv(act, gp, msg, adminIds, position);
					}
				}
			});
			iv_more_left.setTag(msg);
			iv_more_left.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(token_type!=null&&"anony".equals(token_type)){
	            		//跳转登录界面
	            		act.startActivity(new Intent(act,LoginAct.class));
	            	}else{
	                    GMsg tag = (GMsg) v.getTag();
	                    ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
	            	}
				}
			});
		}
	}
}
/**
 * tags场新闻滤资讯添加tag 根据新闻的来源将会出现tags显示
 * @param chatAct
 * @param gMsg
 */
private void addTag(Context chatAct,GMsg gMsg) {
	// Starts as an empty list, so a missing or empty tags string yields no tag views.
	ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
	Type t = new TypeToken<ArrayList<OrgTags>>(){}.getType();	
	if(!StringUtils.isEmpty(gMsg.getTags())){
		// The JSON array is parsed with the TypeToken list type; a null result is handled by the
		// check below.
		tags  = DataGson.getInstance().fromJson(gMsg.getTags(), t);
	}
	// Old tag views are cleared first because the holder is reused for other messages.
	ll_tags.removeAllViews();
	if(tags!=null&&tags.size()>0){
		//最多显示前三个tags标签
		int count = 0; 
		// At most three tags are shown: 5 tags give count 3, and 2 tags give count 2.
		if(tags.size()>=3){
			count = 3;
		}else{
			count = tags.size();
	    }
		for (int i = 0; i < count; i++) {
			final OrgTags orgTags = tags.get(i);
			
			
			// Inflated with attachToRoot false and then added explicitly, so the container's
			// layout params apply without attaching twice.
			View btn = LayoutInflater.from(chatAct)
					.inflate(
							R.layout.item_tags_msg_avatar,
							ll_tags, false);
			
			 ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
			// A null tag or an empty image URL falls back to the head_no_f drawable.
			if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getImg())){
				ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());	
				 
			}else{
				mImg.setImageResource(R.drawable.head_no_f);
			}
			// The avatar is enabled and tagged with its OrgTags only when that tag has a URL;
			// otherwise it is disabled.
			if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getUrl())){
				mImg.setTag(orgTags);
				mImg.setEnabled(true);
				mImg.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
			}else{
				mImg.setEnabled(false);
			}
			// Each inflated tag view is appended in list order, so the first three tags appear in
			// their JSON order.
			ll_tags.addView(btn);
		}
	}
	
}
/**
 * 跟踪打开网页的行为
 * @param act
 * @param mid
 */
private void logShareAction(Context act,String mid,String tp,String tid) {
	// Nothing is logged without a message id; tp names the action, for example "open_web".
	if(!StringUtils.isEmpty(mid)){
		Intent tIntent = new Intent(act,LogShareService.class);
		tIntent.putExtra("mid", mid);
		tIntent.putExtra("tp", tp);
		// tid is optional; the service gets the extra only when it is non-null.
		if(tid!=null){
			tIntent.putExtra("tid", tid);
		}
		act.startService(tIntent);
	}
}
}
