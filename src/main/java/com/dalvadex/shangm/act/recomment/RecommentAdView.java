/*
 * Binds an ad item held in a GMsg to a RecyclerView row: title, publisher and source name, then
 * either a single thumbnail or a three-column image grid. The same msg JSON is parsed as AdMsg for
 * display and as LiveRoomAd whenever the title, image or detail is tapped. toAdDetailAct then
 * opens AdWebActivity with the ad's URL and the msg. The close button asks a RecommentAct host to
 * remove the item at the bound position.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.publicfunc.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.MyRcmtGridView;
import com.dalvadex.shangm.model.liveroom.LiveRoomAd;
import com.dalvadex.shangm.model.msg.AdMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommentAdView extends RecyclerView.ViewHolder {
	DisplayImageOptions options;
	public LinearLayout ll_tripshare_ad;
	public TextView tv_comment;
	public ImageView iv_photo_1;
	public MyRcmtGridView gv_photo;
	public LinearLayout ll_tag;
	public TextView tv_id_tag_title;
	public TextView tv_id_tag_from;
	private ImageView iv_close;
	private TextView tv_title;
	private TextView tv_detail;
	public List<PicWall> pics;
	public Map<String, Integer> picIdexMap;
	/**
	 * Looks up every child view once per holder; the fields are reused by each later fillAdData
	 * call.
	 */
	public RecommentAdView(View view) {		
		super(view);
		ll_tripshare_ad = (LinearLayout) view.findViewById(R.id.ll_tripshare_ad);
		tv_comment = (TextView) view.findViewById(R.id.tv_comment);
		iv_photo_1 = (ImageView) view.findViewById(R.id.iv_photo_1);
		gv_photo = (MyRcmtGridView) view.findViewById(R.id.gv_photo);
		ll_tag = (LinearLayout) view.findViewById(R.id.ll_tag);
		tv_id_tag_title = (TextView) view.findViewById(R.id.tv_id_tag_title);
		tv_id_tag_from = (TextView) view.findViewById(R.id.tv_id_tag_from);
		iv_close = (ImageView) view.findViewById(R.id.iv_close);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_detail = (TextView) view.findViewById(R.id.tv_detail);	
		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
		options = ImageUtil.getImageOptionsInstance();
	}
	
	public void fillAdData(final GMsg msg, ImageLoader mLoader, DisplayImageOptions options, DisplayImageOptions head_options, final Context context, final Object act, final int position) {
		// Both image views are hidden first because the holder is recycled and may still show the
		// layout of the previous item.
		iv_photo_1.setVisibility(View.GONE);
		gv_photo.setVisibility(View.GONE);
		// When parsing yields null, the text fields keep whatever they showed before and imgs
		// stays empty.
		AdMsg ad = AdMsg.fromJson(msg.getMsg());
		List<String> imgs = new ArrayList<String>();
		if (ad!=null) {
			tv_comment.setText(ad.getTitle());
			tv_title.setText(ad.getPub());
			// Null picture fields are skipped, so imgs holds zero to three URLs in pic, pic2, pic3
			// order.
			if (ad.getPic()!=null) {
				imgs.add(ad.getPic());
			}
			if (ad.getPic2()!=null) {
				imgs.add(ad.getPic2());
			}
			if (ad.getPic3()!=null) {
				imgs.add(ad.getPic3());
			}
		}
		tv_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LiveRoomAd liveRoomAD = LiveRoomAd.fromJson(msg.getMsg());
				toAdDetailAct(context,liveRoomAD,msg);
			}
		});
		if (imgs!=null&&imgs.size()==1) {			
			// Only http addresses are loaded, and through their thumbnail URL. The view is shown
			// either way, and its tag keeps the full address.
			if(StringUtils.isHttp(imgs.get(0))){
				mLoader.displayImage(StringUtils.getThumbBmpUrl(imgs.get(0)),iv_photo_1,options);
			}
			iv_photo_1.setVisibility(View.VISIBLE);
			gv_photo.setVisibility(View.GONE);
			iv_photo_1.setTag(imgs.get(0));
			iv_photo_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LiveRoomAd liveRoomAD = LiveRoomAd.fromJson(msg.getMsg());
					toAdDetailAct(context,liveRoomAD,msg);
				}
			});
		}else if(imgs!=null){
			if (imgs.size()==4) {
				imgs.add(2, "");
			}
			// New collections on each bind stop a recycled holder from carrying the previous
			// item's pictures into PicWallUtils and the adapter.
			pics = new ArrayList<PicWall>();
			picIdexMap = new HashMap<String, Integer>();
			PicWallUtils.setPicWallFromMsgTripShare(msg,pics,picIdexMap);
			gv_photo.setNumColumns(3);
			iv_photo_1.setVisibility(View.GONE);
			tigAdapter = new RecommentTripImageGridAdapter(this,
					context,msg, imgs,options,pics,picIdexMap,"PIC_TYPE_AD");
			gv_photo.setAdapter(tigAdapter);
			gv_photo.setVisibility(View.VISIBLE);
			gv_photo.setTag(imgs);
		}
		tv_id_tag_from.setText(msg.getNm());
		tv_detail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				LiveRoomAd liveRoomAD = LiveRoomAd.fromJson(msg.getMsg());
				toAdDetailAct(context,liveRoomAD,msg);
			}
		});
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Only a RecommentAct host removes the ad, using the position captured at bind
				// time; any other host leaves it in place.
				if (act instanceof RecommentAct) {
					RecommentAct recommentFmt = (RecommentAct) act;
					recommentFmt.removeAdFromMsgs(position);
				}else if(act instanceof BestGroupChatAct){
				}
			}
		});
	}

	void toAdDetailAct(Context context,LiveRoomAd liveRoomAD, GMsg msg) {
		Intent webIntent = new Intent(context, AdWebActivity.class);
		// A null URL here makes AdWebActivity finish immediately.
		webIntent.putExtra("url", liveRoomAD.getUrl());
		webIntent.putExtra("msg", msg);
		context.startActivity(webIntent);							
	}

	RecommentTripImageGridAdapter tigAdapter;
	
}
