/*
 * Binds one chat message that carries a shared goods item into a RecyclerView row that has both a
 * left and a right bubble. fillData only decides whether the timestamp header shows. showMsg
 * parses the message body into a SyGoods, uses ViewHolderUtils.msgIsRight to pick a side, and
 * fills that side's avatar, text, image grid, voice clip and price while hiding the other bubble.
 * Each filled side also gets handlers that open the full text, broadcast a voice play request,
 * report clicks to ClickActionTraceService, open the seller chat or start a pre-order. pics and
 * picIdexMap are rebuilt on each bind that has images and handed to the grid adapter.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.goods.order.CreatePreOrderAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.GpDao;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * 消息-商品信息
 */
public class GGoodsInfoView extends RecyclerView.ViewHolder implements CommonViewFill {
	public final static NumberFormat NBF = NumberFormat.getInstance(); 

	/**
	 * Views for both bubbles are resolved once in the constructor. showMsg toggles ll_msg_left and
	 * ll_msg_right, so only one side's views are visible for a given message.
	 */
	public ImageView iv_head_left, iv_head_right;
	public TextView tv_date;

	public TextView tv_name_left;
	public LinearLayout ll_msg_left;
	public TextView tv_ctn_left;
	/* 图册 */
	public MyGridView gv_photo_left;
	/**
	 * Holds the adapter from the latest bind that had images; a new one is created for the visible
	 * side's grid on every such bind.
	 */
	public TripImageGridAdapter tigAdapter;

	public TextView tv_name_right;
	public LinearLayout ll_msg_right;
	public TextView tv_ctn_right;
	/* 图册 */
	public MyGridView gv_photo_right;

	/* 推荐标识 */
	public ImageView iv_head_bg_left, iv_head_bg_right;
	public LinearLayout ll_identy_left, ll_identy_right;
	public ImageView iv_identy_left, iv_identy_right;
	public TextView tv_identy_left, tv_identy_right;

	/* 音频 */
	public LinearLayout ll_left_audio_dis_id;
	public ImageView iv_left_audio_speeker_id;
	public TextView tv_left_audio_time_id;

	public LinearLayout ll_right_audio_dis_id;
	public ImageView iv_right_audio_speeker_id;
	public TextView tv_right_audio_time_id;

	/**
	 * Filled by showMsg with the suggested price, or set to empty text when the price is not above
	 * zero.
	 */
	public TextView tv_s_price_right, tv_s_price_left;

	private LinearLayout ll_tags;
	
	public RoundAngleFImageView iv_head_left_f,iv_head_right_f;
	
	/*介绍卖家*/
	private LinearLayout ll_introduce_id_left,ll_introduce_id_right;
	/*立即抢购*/
	private LinearLayout ll_order_id_left,ll_order_id_right;
	
	private TextView tv_buy_type_left,tv_buy_type_right;
	/*团队长标识*/
	public ImageView iv_lt_admin_right,iv_lt_admin_left;

	/**
	 * Every child view is looked up by id here, so later binds do no lookups. findViewById returns
	 * null for an id missing from the inflated layout, and the first setter on that field would
	 * then throw.
	 */
	public GGoodsInfoView(View view) {
		super(view);
		iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
		iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);

		tv_date = (TextView) view.findViewById(R.id.tv_date);

		tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
		ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
		tv_ctn_left = (TextView) view.findViewById(R.id.tv_ctn_left);
		gv_photo_left = (MyGridView) view.findViewById(R.id.gv_photo_left);

		tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
		ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
		tv_ctn_right = (TextView) view.findViewById(R.id.tv_ctn_right);
		gv_photo_right = (MyGridView) view.findViewById(R.id.gv_photo_right);

		iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
		ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
		iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
		ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
		iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
		tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
		iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
		tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

		ll_left_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_left_audio_dis_id);
		iv_left_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_left_audio_speeker_id);
		tv_left_audio_time_id = (TextView) view.findViewById(R.id.tv_left_audio_time_id);

		ll_right_audio_dis_id = (LinearLayout) view.findViewById(R.id.ll_right_audio_dis_id);
		iv_right_audio_speeker_id = (ImageView) view.findViewById(R.id.iv_right_audio_speeker_id);
		tv_right_audio_time_id = (TextView) view.findViewById(R.id.tv_right_audio_time_id);

		tv_s_price_right = (TextView) view.findViewById(R.id.tv_s_price_right);
		tv_s_price_left = (TextView) view.findViewById(R.id.tv_s_price_left);

		this.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
		
		this.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
		this.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
		
		this.ll_introduce_id_left = (LinearLayout) view.findViewById(R.id.ll_introduce_id_left);
		this.ll_introduce_id_right = (LinearLayout) view.findViewById(R.id.ll_introduce_id_right);
		
		this.ll_order_id_left = (LinearLayout) view.findViewById(R.id.ll_order_id_left);
		this.ll_order_id_right = (LinearLayout) view.findViewById(R.id.ll_order_id_right);
		
		this.tv_buy_type_left = (TextView) view.findViewById(R.id.tv_buy_type_left);
		this.tv_buy_type_right = (TextView) view.findViewById(R.id.tv_buy_type_right);
		
		this.iv_lt_admin_right = (ImageView) view.findViewById(R.id.iv_lt_admin_right);
		this.iv_lt_admin_left = (ImageView) view.findViewById(R.id.iv_lt_admin_left);
		// Starts both collections empty, so the fields are non-null even before the first bind
		// that has images.
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
	}

	/* 图片拼合显示 */
	public List<PicWall> pics;
	/**
	 * Filled together with pics by PicWallUtils.setPicWallFromMsgTripShare, mapping string keys to
	 * positions; both are passed to the grid adapter.
	 */
	public Map<String, Integer> picIdexMap;

	/**
	 * Only the timestamp header is bound here; the message content itself is bound in showMsg.
	 */
	@Override
	public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg,
			LoginUser user, long lastLts, SyLR gp,List<String> adminIds,String token_type,GroupForbidden forbidden, Integer position) {

		tv_date.setTag(msg);
		// 消息显示时间处理
		if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
			// The header shows only when the message has a positive lts and either lastLts is -1
			// or lastLts differs from this message's glts. For example, lastLts 1000 with glts
			// 1000 hides it, while lastLts -1 with a positive lts always shows it.
			tv_date.setVisibility(View.VISIBLE);
			// Messages from today show only the clock time; older ones get the fuller
			// date-and-time pattern from FormatUitl.
			if (DateUtil.isToday(msg.getLts())) {// 是否今天
				tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
			} else {
				tv_date.setText(
						FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
			}
		} else {
			// GONE also clears a header left visible by an earlier message bound to this recycled
			// holder.
			tv_date.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Nothing is bound when the message body is empty. Otherwise SyGoods.fromJson builds the goods
	 * item that drives every view below. The listeners capture this call's arguments, and each
	 * bind replaces them.
	 */
	@Override
	public void showMsg(final Context context, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
			GMsg msg, LoginUser user, SyLR gp,List<String> adminIds,String token_type,final GroupForbidden forbidden,final Integer position) {
		if (!StringUtils.isEmpty(msg.getMsg())) {
			final SyGoods ts = SyGoods.fromJson(msg.getMsg());
			// True fills the right bubble; the decision comes from the group, the admin ids, the
			// message and the current user id uoid.
			if (ViewHolderUtils.msgIsRight(gp,adminIds, msg, uoid)) {
				ll_msg_left.setVisibility(View.GONE);
				ll_msg_right.setVisibility(View.VISIBLE);
				ChatFHeadUtil.setUserAvatar(context, user, gp, msg, forbidden,adminIds,"right",
						iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right,iv_head_right_f,true,token_type,
						iv_lt_admin_right);
				// The right bubble never shows a sender name, so it is cleared and hidden.
				tv_name_right.setText("");
				tv_name_right.setVisibility(View.GONE);
				tv_buy_type_left.setText(context.getString(R.string.lb_buy_now));
				// The goods text is shown only when non-empty. A tap opens it in MsgConViewAct and
				// also records the click.
				if (!StringUtils.isEmpty(ts.getCon())) {
					tv_ctn_right.setText(ts.getCon());
					tv_ctn_right.setVisibility(View.VISIBLE);
					tv_ctn_right.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Reads the text back from the tapped view, so the click shows exactly
							// what is displayed.
							String con = ((TextView)v).getText().toString();
							// 消息内容
							if (!StringUtils.isEmpty(con)) {
								Intent intent = new Intent(context, MsgConViewAct.class);
								intent.putExtra("txt", con);
								context.startActivity(intent);
							}
							// 点击统计
							if (msg.getGmid() != null) {
								// A click is reported only when the message has a gmid; the
								// service receives act "MSG_IN" and the gmid as ext.
								Intent intent1 = new Intent(context, ClickActionTraceService.class);
								intent1.putExtra("act", "MSG_IN");
								intent1.putExtra("ext", msg.getGmid());
								context.startService(intent1);
							}
						}
					});
				} else {
					// Clearing the listener as well as the text keeps a recycled holder from
					// opening an earlier message's text.
					tv_ctn_right.setText("");
					tv_ctn_right.setOnClickListener(null);
					tv_ctn_right.setVisibility(View.GONE);
				}
				// 图册
				List<String> tempUrl = new ArrayList<String>();
				// Image URLs are copied into a new list, so the padding step below does not change
				// the goods item's own list.
				if (ts.getImgs() != null && ts.getImgs().size() > 0) {
					tempUrl.addAll(ts.getImgs());
				}
				if (tempUrl != null && tempUrl.size() > 0) {
					int size = tempUrl.size();
					// A single image gets a two-column grid; two or more images get three columns.
					if (size == 1) {
						gv_photo_right.setNumColumns(2);
					} else {
						gv_photo_right.setNumColumns(3);
					}
					// New collections on each bind keep picture data from a previously bound
					// message out of this adapter.
					pics = new ArrayList<PicWall>();
					picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
					List<String> tempImgs = new ArrayList<String>(tempUrl);
					// With four images a blank entry goes in at index 2. [a,b,c,d] becomes
					// [a,b,"",c,d], so the three-column grid shows a,b on the first row and c,d on
					// the second.
					if(tempImgs.size()==4){
						tempImgs.add(2, "");
					}
					tigAdapter = new TripImageGridAdapter(context, msg, tempImgs, ImageUtil.getImageOptionsInstance(), pics,
							picIdexMap,null);
					gv_photo_right.setAdapter(tigAdapter);
					gv_photo_right.setVisibility(View.VISIBLE);
				} else {
					gv_photo_right.setVisibility(View.GONE);
				}
				// 语音
				ll_right_audio_dis_id.setVisibility(View.GONE);

				// The audio row was hidden just above, so a recycled holder shows it only when
				// this goods item has a voice clip URI.
				if (!TextUtils.isEmpty(ts.getVc())) {// 语音信息
					ll_right_audio_dis_id.setVisibility(View.VISIBLE);
					// 是否正在播放
					if (1 == msg.getIsPlay()) {
						// isPlay equal to 1 means this message's clip is playing. The animated
						// speaker drawable is set and started, and the cast assumes that resource
						// inflates to an AnimationDrawable.
						iv_right_audio_speeker_id.setImageResource(R.drawable.anim_audio_share_speeker);
						AnimationDrawable dd = (AnimationDrawable) iv_right_audio_speeker_id.getDrawable();
						dd.start();
					} else {
						// When not playing, any view animation is cleared and the static speaker
						// icon is shown.
						iv_right_audio_speeker_id.setAnimation(null);
						iv_right_audio_speeker_id.setImageResource(R.drawable.icon_voice03);
					}
					// Shows the clip length in seconds followed by two apostrophes, e.g. 15
					// becomes 15''.
					tv_right_audio_time_id.setText(ts.getSec() + "''");
					ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// 点击播放 开始
							Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							// Playback is requested through a local broadcast carrying the clip
							// URI and the gmid; this class does not play audio itself.
							player.putExtra("amrUri", ts.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(context).sendBroadcast(player);
							// 点击统计
							if (msg.getGmid() != null) {
								Intent intent11 = new Intent(context, ClickActionTraceService.class);
								intent11.putExtra("act", "MSG_IN");
								intent11.putExtra("ext", msg.getGmid());
								context.startService(intent11);
							}
						}
					});
				}
				// 价格
				if (ts.getSuggestPrice() > 0) {
					// The price is truncated to a whole number before formatting. For example,
					// 12.8 with unit "kg" fills the resource with "12" and then appends "/kg".
					// Without a unit only the formatted amount is shown.
					StringBuilder sb = new StringBuilder(context.getString(R.string.lb_paper_amount_rmb_2, String.valueOf(Double.valueOf(ts.getSuggestPrice()).intValue())));
					if(!StringUtils.isEmpty(ts.getProdUnit())){
						sb.append("/").append(ts.getProdUnit());
					}
					tv_s_price_right.setText(sb.toString());
				} else {
					tv_s_price_right.setText("");
				}
				// 长按显示更多操作
				tv_ctn_right.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						ViewHolderUtils.showMoreDialog(context, msg, user, gp,forbidden, position,adminIds,null,
								null,token_type);
						// Returning true consumes the long press, so the click listener on the
						// same text does not also fire on release.
						return true;
					}
				});
				// The goods item rides on the view's tag, so the click handler reads the goods
				// bound at tap time.
				ll_introduce_id_right.setTag(ts);
				ll_introduce_id_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final SyGoods goods = (SyGoods) v.getTag();
						// Looks up a local group record keyed by the product id in the xUtils
						// database configured by MyApp.daoConfig.
						SyLR syLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), goods.getProdId());
						if(syLR==null){
							// When no record exists, a new one is built from the goods item and
							// saved before opening the chat.
							syLR = new SyLR();
							syLR.setGno(goods.getProdId());
							syLR.setEp("Y");
							syLR.setNm(goods.getCon());
							syLR.setSt("N");
							syLR.setTp("20");
							syLR.setOtp("BS");
							GpDao.saveSyGp(x.getDb(MyApp.daoConfig), syLR);
						}
						// otp is set to "BS" whether the record was just created or was already
						// stored.
						syLR.setOtp("BS");
						// A Handler created here posts to the click thread's Looper. GroupChatAct
						// starts 500 ms later with the product id as gno and the goods item as
						// prod.
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								//介绍卖家
								Intent intent = new Intent(context,GroupChatAct.class);
								intent.putExtra("gno", goods.getProdId());
								intent.putExtra("prod", goods);
								context.startActivity(intent);
							}
						}, 500);
					}
				});
				ll_order_id_right.setTag(ts);
				ll_order_id_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final SyGoods goods = (SyGoods) v.getTag();
						// An anonymous token sends the user to login instead of ordering.
						if(token_type!=null&&"anony".equals(token_type)){
							context.startActivity(new Intent(context,LoginAct.class));//登录页面
						}else if(SyGoods.goodsIsEmpty(goods)){
							// Goods that SyGoods.goodsIsEmpty rejects show a cannot-buy message
							// and open no order screen.
							DialogUtils.showMessage(context, context.getResources().getString(R.string.lb_goods_un_buy));
						} else {
							Intent orderIntent = new Intent(context, CreatePreOrderAct.class);
							// gp must be non-null here because getTp is called directly. In a
							// group of type "10", the sender id is passed as suggestOid when
							// present.
							if (gp.getTp() != null && gp.getTp().equals("10")) {
								if (!StringUtils.isEmpty(msg.getOid())) {
									orderIntent.putExtra("suggestOid", msg.getOid());
								}
							}
							orderIntent.putExtra("prod", goods);
							context.startActivity(orderIntent);
						}
					}
				});
			}else{
				// The left bubble mirrors the right one, but adds a sender name and checks the
				// goods before opening the seller chat.
				ll_msg_left.setVisibility(View.VISIBLE);
				ll_msg_right.setVisibility(View.GONE);
				ChatFHeadUtil.setUserAvatar(context, user, gp, msg, forbidden,adminIds,"left",
						iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left,iv_head_left_f,true,token_type,
						iv_lt_admin_left);
				tv_buy_type_right.setText(context.getString(R.string.lb_buy_now));
				// The name comes first from ChatFHeadUtil's nickname lookup by sender id, then
				// from the message's own nm field. If neither exists, the text is cleared.
				String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
				if (!StringUtils.isEmpty(nkm)) {
					tv_name_left.setText(nkm);
					tv_name_left.setVisibility(View.VISIBLE);
				} else if (!StringUtils.isEmpty(msg.getNm())) {
					tv_name_left.setText(msg.getNm());
					tv_name_left.setVisibility(View.VISIBLE);
				} else {
					tv_name_left.setText("");
				}
				if (!StringUtils.isEmpty(ts.getCon())) {
					tv_ctn_left.setText(ts.getCon());
					tv_ctn_left.setVisibility(View.VISIBLE);
					tv_ctn_left.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String con = ((TextView)v).getText().toString();
							// 消息内容
							if (!StringUtils.isEmpty(con)) {
								Intent intent = new Intent(context, MsgConViewAct.class);
								intent.putExtra("txt", con);
								context.startActivity(intent);
							}
							// 点击统计
							if (msg.getGmid() != null) {
								Intent intent1 = new Intent(context, ClickActionTraceService.class);
								intent1.putExtra("act", "MSG_IN");
								intent1.putExtra("ext", msg.getGmid());
								context.startService(intent1);
							}
						}
					});
				} else {
					tv_ctn_left.setText("");
					tv_ctn_left.setOnClickListener(null);
					tv_ctn_left.setVisibility(View.GONE);
				}
				// 图册
				if (ts.getImgs() != null && ts.getImgs().size() > 0) {
					// This branch reads the images straight from the goods item, and only the
					// padded copy below is changed.
					int size = ts.getImgs().size();
					if (size == 1) {
						gv_photo_left.setNumColumns(2);
					} else {
						gv_photo_left.setNumColumns(3);
					}
					pics = new ArrayList<PicWall>();
					picIdexMap = new HashMap<String, Integer>();
					PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
					// The four-image padding gives the same 2-by-2 layout as on the right side.
					List<String> tempImgs = new ArrayList<String>(ts.getImgs());
					if(tempImgs.size()==4){
						tempImgs.add(2, "");
					}
					tigAdapter = new TripImageGridAdapter(context, msg, tempImgs, ImageUtil.getImageOptionsInstance(), pics,
							picIdexMap,null);
					gv_photo_left.setAdapter(tigAdapter);
					gv_photo_left.setVisibility(View.VISIBLE);
				} else {
					gv_photo_left.setVisibility(View.GONE);
				}
				// 语音
				ll_left_audio_dis_id.setVisibility(View.GONE);

				if (!TextUtils.isEmpty(ts.getVc())) {// 语音信息
					// As on the right, the audio row shows only when the goods item has a voice
					// clip URI.
					ll_left_audio_dis_id.setVisibility(View.VISIBLE);
					// 是否正在播放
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
							// 点击播放 开始
							Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
							player.putExtra("amrUri", ts.getVc());
							player.putExtra("gmid", msg.getGmid());
							LocalBroadcastManager.getInstance(context).sendBroadcast(player);
							// 点击统计
							if (msg.getGmid() != null) {
								Intent intent11 = new Intent(context, ClickActionTraceService.class);
								intent11.putExtra("act", "MSG_IN");
								intent11.putExtra("ext", msg.getGmid());
								context.startService(intent11);
							}
						}
					});
				}
				// 价格
				if (ts.getSuggestPrice() >0) {
					// Same whole-number truncation and optional "/unit" suffix as the right-hand
					// price.
					StringBuilder sb = new StringBuilder(context.getString(R.string.lb_paper_amount_rmb_2, String.valueOf(Double.valueOf(ts.getSuggestPrice()).intValue())));
					if(!StringUtils.isEmpty(ts.getProdUnit())){
						sb.append("/").append(ts.getProdUnit());
					}
					tv_s_price_left.setText(sb.toString());
				} else {
					tv_s_price_left.setText("");
				}
				// 长按显示更多操作
				tv_ctn_left.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// The long press opens the shared more-actions dialog for this message and
						// returns true, just like the right side.
						ViewHolderUtils.showMoreDialog(context, msg, user, gp,forbidden, position,adminIds,null,
								null,token_type);
						return true;
					}
				});
				ll_introduce_id_left.setTag(ts);
				ll_introduce_id_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final SyGoods goods = (SyGoods) v.getTag();
						// Goods that goodsIsEmpty rejects show a cannot-view message here, so no
						// local record is saved and no chat is opened.
						if(SyGoods.goodsIsEmpty(goods)){
							DialogUtils.showMessage(context, context.getResources().getString(R.string.lb_goods_un_scan));
						} else {
							SyLR syLR = GpDao.getSyGp(x.getDb(MyApp.daoConfig), goods.getProdId());
							if(syLR==null){
								syLR = new SyLR();
								syLR.setGno(goods.getProdId());
								syLR.setEp("Y");
								syLR.setNm(goods.getCon());
								syLR.setSt("N");
								syLR.setTp("20");
								syLR.setOtp("BS");
								GpDao.saveSyGp(x.getDb(MyApp.daoConfig), syLR);
							}
							syLR.setOtp("BS");
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									//介绍卖家
									Intent intent = new Intent(context,GroupChatAct.class);
									intent.putExtra("gno", goods.getProdId());
									intent.putExtra("prod", goods);
									context.startActivity(intent);
								}
							}, 500);
						}
					}
				});
				ll_order_id_left.setTag(ts);
				ll_order_id_left.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						final SyGoods goods = (SyGoods) v.getTag();
						// The same order rules as the right side apply: anonymous users go to
						// login first, then goods that goodsIsEmpty rejects, then the pre-order
						// screen.
						if(token_type!=null&&"anony".equals(token_type)){
							context.startActivity(new Intent(context,LoginAct.class));//登录页面
						}else if(SyGoods.goodsIsEmpty(goods)){
							DialogUtils.showMessage(context, context.getResources().getString(R.string.lb_goods_un_buy));
						} else {
							Intent orderIntent = new Intent(context, CreatePreOrderAct.class);
							// In a group of type "10", the sender id is passed as suggestOid when
							// present; gp must be non-null for this check.
							if (gp.getTp() != null && gp.getTp().equals("10")) {
								if (!StringUtils.isEmpty(msg.getOid())) {
									orderIntent.putExtra("suggestOid", msg.getOid());
								}
							}
							orderIntent.putExtra("prod", goods);
							context.startActivity(orderIntent);
						}
					}
				});
			
			}
		}
	}

}
