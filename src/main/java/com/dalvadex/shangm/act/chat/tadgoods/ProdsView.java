/*
 * Binds one goods entry (SyGoods) into a RecyclerView row. The constructor looks up the child
 * views once, and fillData then sets or hides most of them on each bind: images through
 * ImageLoader, prices, tags, shipping, counts and click handlers. Most clicks go back through
 * ProdsAdapter.IClickGoodsListListener with the row position and an action string ("INTRO",
 * "ORDER" or "SHARE"). A single image from the goods image list instead opens PicWallAct directly,
 * and the voice bar sends a local broadcast. The description's expanded state is stored on the
 * goods object so it survives holder recycling. setCostPrice and setSuggestPrice fill the
 * secondary price label, chosen by the public flag and isPUser.
 */
package com.dalvadex.shangm.act.chat.tadgoods;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.goods.list.GoodsImageGridAdapter;
import com.dalvadex.shangm.act.goods.list.TagGoodsAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.tagview.TagFlowLayout;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NunberUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProdsView extends RecyclerView.ViewHolder{

	public LinearLayout ll_goods_item;
	public ImageView iv_head;
	public LinearLayout ll_identy;
	public TextView tv_name;

	public TextView tv_comment_all;
	public TextView tv_comment_up_down_id;
	
	public ImageView iv_photo_1;
	/**
	 * Shown instead of iv_photo_1 when a goods item has more than one image; laid out as three
	 * columns.
	 */
	public MyGridView gv_photo;
	public View v_line_s;
	
	/**
	 * Voice bar, shown only when the goods carries a voice URL (getVc); the other three audio
	 * fields are its children.
	 */
	public LinearLayout ll_left_audio_dis_id;//语音view
	public ImageView iv_left_audio_speeker_id;
	public TextView tv_left_audio_time_id;
	public ImageView iv_left_audio_ani;
	
	public TextView tv_goods_bus_name_id;//商家名称
	public ImageView tv_bus_icon_id;//商家icon
	public ImageView iv_id_like;//点赞
	
	public TextView tv_goods_price_id;//售价
	public TextView tv_goods_m_price_id;//市场价
	
	public TextView tv_goods_discount_id;//销量
	public TextView tv_goods_amount_id;//库存
	
	public LinearLayout ll_order_id;//下单
	public LinearLayout ll_share_id;//分享

	
	/**
	 * fillData always sets these three blocks and their vv_ partners to GONE, so they never appear
	 * in this row layout.
	 */
	public RelativeLayout rl_goods_price_id;
	public RelativeLayout rl_goods_discount_id;
	public RelativeLayout rl_goods_amount_id;
	
	public View vv_goods_price_id;
	public View vv_goods_discount_id;
	public View vv_goods_amount_id;

	public TextView tv_buy_type; // 限时购
	public TextView tv_goods_price; // 现价
	public TextView tv_goods_price_sub; // 划线价格
	public RelativeLayout ll_goods_price; // 价格布局
	public LinearLayout ll_no_price; // 无价格布局

	public TextView tv_post_fee; // 运费
	public TextView tv_goods_sale_store; // 销量 | 库存
	public TagFlowLayout tag_view; // 商品标签
	public TextView tv_comment_text_limit;
	public RelativeLayout rl_post_fee;
	/**
	 * fillData never assigns this field; its click handlers capture the position parameter
	 * instead.
	 */
	public int position;
	
	/**
	 * Replaced by a new adapter on each bind that shows more than one image; left as is when a
	 * single image or none is shown.
	 */
	public GoodsImageGridAdapter tigAdapter;
	
	
	/**
	 * Looks up every child once so later binds only reuse references. A few fields bind to ids
	 * named differently from the field, such as tv_goods_bus_name_id to tv_bus_name_id and
	 * ll_no_price to ll_no_price_id.
	 */
	public ProdsView(View view){
		super(view);
		
		ll_goods_item = (LinearLayout)view.findViewById(R.id.ll_goods_item);
		iv_head = (ImageView)view.findViewById(R.id.iv_head);
		ll_identy = (LinearLayout)view.findViewById(R.id.ll_identy);
		tv_name = (TextView)view.findViewById(R.id.tv_name);
		
		tv_comment_all = (TextView)view.findViewById(R.id.tv_comment_all);
		tv_comment_up_down_id = (TextView)view.findViewById(R.id.tv_comment_up_down_id);
		
		iv_photo_1 = (ImageView)view.findViewById(R.id.iv_photo_1);
		gv_photo = (MyGridView)view.findViewById(R.id.gv_photo);
		v_line_s =  view.findViewById(R.id.v_line_s);
		
		ll_left_audio_dis_id = (LinearLayout)view.findViewById(R.id.ll_left_audio_dis_id);
		iv_left_audio_speeker_id = (ImageView)view.findViewById(R.id.iv_left_audio_speeker_id);
		tv_left_audio_time_id =  (TextView)view.findViewById(R.id.tv_left_audio_time_id);
		iv_left_audio_ani =  (ImageView)view.findViewById(R.id.iv_left_audio_ani);
		
		tv_goods_bus_name_id = (TextView)view.findViewById(R.id.tv_bus_name_id);
		tv_bus_icon_id = (ImageView)view.findViewById(R.id.tv_bus_icon_id);
		iv_id_like = (ImageView)view.findViewById(R.id.iv_id_like);
		
		tv_goods_price_id = (TextView)view.findViewById(R.id.tv_goods_price_id);
		tv_goods_m_price_id = (TextView)view.findViewById(R.id.tv_goods_m_price_id);
		tv_goods_discount_id = (TextView)view.findViewById(R.id.tv_goods_discount_id);
		tv_goods_amount_id = (TextView)view.findViewById(R.id.tv_goods_amount_id);
		
		ll_order_id = (LinearLayout)view.findViewById(R.id.ll_order_id);
		ll_share_id = (LinearLayout)view.findViewById(R.id.ll_share_id);
		
		rl_goods_price_id= (RelativeLayout)view.findViewById(R.id.rl_goods_price_id);
		rl_goods_discount_id= (RelativeLayout)view.findViewById(R.id.rl_goods_discount_id);
		rl_goods_amount_id= (RelativeLayout)view.findViewById(R.id.rl_goods_amount_id);
		
		vv_goods_price_id = (View)view.findViewById(R.id.vv_goods_price_id);
		vv_goods_discount_id = (View)view.findViewById(R.id.vv_goods_discount_id);
		vv_goods_amount_id = (View)view.findViewById(R.id.vv_goods_amount_id);

		tv_buy_type = (TextView) view.findViewById(R.id.tv_buy_type);
		tv_goods_price = (TextView) view.findViewById(R.id.tv_goods_price);
		tv_goods_price_sub = (TextView) view.findViewById(R.id.tv_goods_price_sub);
		ll_goods_price = (RelativeLayout) view.findViewById(R.id.ll_goods_price);
		ll_no_price = (LinearLayout) view.findViewById(R.id.ll_no_price_id);
		tv_post_fee = (TextView) view.findViewById(R.id.tv_post_fee);
		tv_goods_sale_store = (TextView) view.findViewById(R.id.tv_goods_sale_store);
		tag_view = (TagFlowLayout) view.findViewById(R.id.tag_view);
		tv_comment_text_limit = (TextView) view.findViewById(R.id.tv_comment_text_limit);
		rl_post_fee= (RelativeLayout)view.findViewById(R.id.rl_post_fee);
	}
	
	
	/**
	 * Fills the row for one goods item. goods must be non-null, because getImg() is called on it
	 * before any null check. miaosha "Y" picks the limited-time label. pics and picIdexMap feed
	 * the picture wall and the grid adapter, and loginUser decides which secondary price is shown.
	 * Each section first resets its views so a recycled holder shows nothing from the previous
	 * item.
	 */
	@SuppressWarnings("deprecation")
	public void fillData(final Context mContext,final SyGoods goods,final ProdsAdapter.IClickGoodsListListener clickGoodsListListener
			,String miaosha,final List<PicWall>pics,final Map<String, Integer> picIdexMap,final LoginUser loginUser,final int position){
		
		// Reset for recycling; v_line_s is made visible again only at the very end of the bind.
		ll_identy.setVisibility(View.GONE);
		gv_photo.setVisibility(View.GONE);
		v_line_s.setVisibility(View.GONE);
		
		if (!StringUtils.isEmpty(goods.getImg())) {
			ImageLoader.getInstance().displayImage(
					goods.getImg(), iv_head,
					ImageUtil.getHeadFOptionsInstance());
		} else {
			iv_head.setImageResource(R.drawable.head_no);
		}
		
		if(!TextUtils.isEmpty(goods.getNm())){
			tv_name.setText(goods.getNm());
			tv_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(clickGoodsListListener!=null){
						clickGoodsListListener.onItemClick(position, "INTRO");
					}
				}
			});
		} else {
			tv_name.setText("");
			tv_name.setOnClickListener(null);
		}
		// The goods id is stored as the head image's tag, so other code can match a loaded view to
		// its goods.
		if(goods!=null&&goods.getOid()!=null){
			iv_head.setTag(goods.getOid());
		}
		// The whole row, the head image and the name all report "INTRO" for this position; the
		// listener may be null, in which case clicks do nothing.
		ll_goods_item.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickGoodsListListener!=null){
					clickGoodsListListener.onItemClick(position, "INTRO");
				}
			}
		});
		iv_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickGoodsListListener!=null){
					clickGoodsListListener.onItemClick(position, "INTRO");
				}
			}
		});
		//限时购
        if (miaosha != null && miaosha.equals("Y")) {
            tv_buy_type.setText(mContext.getString(R.string.lb_msg_type_goods_off));
        } else {
            // 立即购买
            tv_buy_type.setText(mContext.getString(R.string.lb_buy_now));
        }
        // Cleared first so a recycled row with no description keeps no old text.
        tv_comment_text_limit.setText("");
       tv_comment_all.setText("");
        if (!StringUtils.isEmpty(goods.getCon())) {
        	tv_comment_text_limit.setText(goods.getCon());
        	tv_comment_all.setText(goods.getCon());
        	tv_comment_text_limit.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the full-text view in layout, so getLineCount in
            // the posted runnable reports its real wrapped line count.
            tv_comment_all.setVisibility(View.INVISIBLE);
            // Line count is only known after layout, so the expand toggle is set up afterwards
        	tv_comment_all.post(new Runnable() {

                @Override
                public void run() {
                    // Two lines or fewer fit in the limited view, so the toggle and the full view
                    // are hidden and only the limited text shows.
                    if (tv_comment_all.getLineCount() <= 2) {
                    	tv_comment_up_down_id.setVisibility(View.GONE);
                    	tv_comment_all.setVisibility(View.GONE);
                    } else {
                    	tv_comment_text_limit.setVisibility(View.GONE);
                       tv_comment_all.setVisibility(View.VISIBLE);
                       tv_comment_up_down_id.setText(mContext.getString(R.string.lb_all_text));
                       tv_comment_up_down_id.setVisibility(View.VISIBLE);
                            	 // Longer text restores the state saved on the goods. Example: the
                            	 // user expanded this item, scrolled away and back, so
                            	 // isShowAllText() is true and the full text shows with the
                            	 // pack-up label.
                            	 if (goods!=null && goods.isShowAllText()) {
                            		 tv_comment_all.setVisibility(View.VISIBLE);
                            		 tv_comment_text_limit.setVisibility(View.GONE);
                            		 tv_comment_up_down_id.setText(mContext.getString(R.string.lb_pack_up));
                                } else {
                                	tv_comment_text_limit.setVisibility(View.VISIBLE);
                                	tv_comment_all.setVisibility(View.GONE);
                                	tv_comment_up_down_id.setText(mContext.getString(R.string.lb_all_text));
                                }
                                
                          					                    
                           tv_comment_up_down_id.setOnClickListener(new View.OnClickListener() {

                               @Override
                               public void onClick(View v) {
                                   // The action is chosen from the toggle's current label: the
                                   // "all text" label expands, any other label collapses. The
                                   // choice is written back to goods so the next bind restores it.
                                   TextView tvv  = (TextView) v;
                                   String text = (String) tvv.getText();
                                   if (text.equals(mContext.getString(R.string.lb_all_text))) {
                                	   tv_comment_all.setVisibility(View.VISIBLE);
                                	   tv_comment_text_limit.setVisibility(View.GONE);
                                       ((TextView) v).setText(mContext.getString(R.string.lb_pack_up));
                                       goods.setShowAllText(true);
                                   } else {
                                	   tv_comment_all.setVisibility(View.GONE);
                                	   tv_comment_text_limit.setVisibility(View.VISIBLE);
                                       ((TextView) v).setText(mContext.getString(R.string.lb_all_text));
                                       goods.setShowAllText(false);
                                   }
                               }
                           });
                       }
                    }
                 });
        	
        	// Tapping either description view opens the item ("INTRO") rather than toggling it;
        	// only tv_comment_up_down_id toggles.
        	tv_comment_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickGoodsListListener != null) {
                    	clickGoodsListListener.onItemClick(position, "INTRO");
                    }
                }
            });
        	tv_comment_text_limit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickGoodsListListener != null) {
                    	clickGoodsListListener.onItemClick(position, "INTRO");
                    }
                }
            });
        }
       
        
		gv_photo.setVisibility(View.GONE);
		iv_photo_1.setVisibility(View.GONE);
		// The JSON string from getPics() takes precedence. It is parsed with Gson as a list of URL
		// strings; getImgs() is used only when getPics() is empty.
		if(goods!=null &&!StringUtils.isEmpty(goods.getPics())){
			 ArrayList<String> imgs = new ArrayList<String>();
			Type t = new TypeToken<ArrayList<String>>(){}.getType();  
		  imgs = DataGson.getInstance().fromJson(goods.getPics(), t);  
			
			if(imgs!=null && imgs.size()>0){
				// One image shows full width in iv_photo_1, and a click on it reports "INTRO". Its
				// URL is also stored as the view's tag.
				if(imgs.size()==1){
					ImageLoader.getInstance().displayImage( imgs.get(0), iv_photo_1, ImageUtil.getImageOptionsInstance());
					gv_photo.setVisibility(View.GONE);
					iv_photo_1.setVisibility(View.VISIBLE);
					iv_photo_1.setTag(imgs.get(0));
					iv_photo_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(clickGoodsListListener!=null){
								clickGoodsListListener.onItemClick(position, "INTRO");
							}
						}
					});
				}else {
					// Four images get a blank third cell so they show as two rows of two in the 3-column grid
					if(imgs.size()==4){
						imgs.add(2,"");
					}
					iv_photo_1.setVisibility(View.GONE);
					gv_photo.setVisibility(View.VISIBLE);
					gv_photo.setNumColumns(3);
					// A fresh adapter over the parsed list is built on each bind; pics, picIdexMap
					// and the "PIC_TYPE_GOODS" type are handed to it unchanged.
					tigAdapter = new GoodsImageGridAdapter(mContext, goods, imgs, ImageUtil.getImageOptionsInstance(),pics,picIdexMap,"PIC_TYPE_GOODS");
					gv_photo.setAdapter(tigAdapter);
				}
			}
		}else if(goods!=null && goods.getImgs()!=null&&goods.getImgs().size()>0){
			
			// With the image list, a single image opens the picture wall directly instead of
			// calling the listener.
			if(goods.getImgs().size()==1){
				ImageLoader.getInstance().displayImage( goods.getImgs().get(0), iv_photo_1, ImageUtil.getImageOptionsInstance());
				iv_photo_1.setVisibility(View.VISIBLE);
				gv_photo.setVisibility(View.GONE);
	             iv_photo_1.setTag(goods.getImgs().get(0));
	             iv_photo_1.setOnClickListener(new View.OnClickListener() {

	                 @Override
	                 public void onClick(View v) {
	                     // The URL is read back from the view tag set above. It is passed as the
	                     // start index only if picIdexMap knows it; otherwise no index extra is
	                     // sent.
	                     String url = v.getTag().toString();
	                     PicWallResp picWallResp = new PicWallResp();
	                     picWallResp.setPics(pics);
	                     Intent intent = new Intent(mContext, PicWallAct.class);
	                     intent.putExtra("pics", picWallResp);
	                     if (!StringUtils.isEmpty(url) && picIdexMap.containsKey(url)) {
	                         intent.putExtra("index", (Serializable)picIdexMap.get(url));
	                     }
	                     intent.putExtra("type", "PIC_TYPE_GOODS");
	                     mContext.startActivity(intent);
	                 }
	             });
			}else {
				// Same blank third cell as the JSON path, but inserted into the list returned by
				// goods.getImgs(). If that list keeps the blank, a later bind sees five entries
				// and does not insert again.
				if(goods.getImgs().size()==4){
					goods.getImgs().add(2,"");
				}
				iv_photo_1.setVisibility(View.GONE);
				gv_photo.setVisibility(View.VISIBLE);
				gv_photo.setNumColumns(3);
				tigAdapter = new GoodsImageGridAdapter(mContext, goods, goods.getImgs(), ImageUtil.getImageOptionsInstance(),pics,picIdexMap,"PIC_TYPE_GOODS");
				gv_photo.setAdapter(tigAdapter);
			}
		}
		ll_left_audio_dis_id.setVisibility(View.GONE);
		if (!TextUtils.isEmpty(goods.getVc())) {
			ll_left_audio_dis_id.setVisibility(View.VISIBLE);
			// getIsPlay() == 1 marks this item's voice as playing: the pause icon and the speaker
			// animation show. Any other value shows the idle play icon and a static frame.
			if (1 == goods.getIsPlay()) {
				iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
				iv_left_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
				AnimationDrawable  animationDrawable = (AnimationDrawable) iv_left_audio_ani.getDrawable();
				animationDrawable.start();
			} else {
				iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
				iv_left_audio_ani.setAnimation(null);
				iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);
			}
			// Seconds are shown with two apostrophes, e.g. getSec() of 12 displays as 12''.
			tv_left_audio_time_id.setText(goods.getSec() + "''");
			ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Playback is requested by a local broadcast carrying the voice URL ("amrUri")
					// and the product id ("gmid"), not by the holder itself.
					Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
					player.putExtra("amrUri", goods.getVc());
					player.putExtra("gmid", goods.getProdId());
					LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
				}
			});
		} 
		
		tv_goods_bus_name_id.setVisibility(View.GONE);
		tv_bus_icon_id.setVisibility(View.GONE);
		// The seller name and its icon are shown or hidden together, driven only by whether the
		// name is empty.
		if(!StringUtils.isEmpty(goods.getSellerNm())){
			tv_goods_bus_name_id.setVisibility(View.VISIBLE);
			tv_bus_icon_id.setVisibility(View.VISIBLE);
			tv_goods_bus_name_id.setText(goods.getSellerNm());
		}else {
			tv_goods_bus_name_id.setVisibility(View.GONE);
			tv_bus_icon_id.setVisibility(View.GONE);
		}
		
		tv_goods_bus_name_id.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(clickGoodsListListener!=null){
					clickGoodsListListener.onItemClick(position,"INTRO");
				}
			}
		});
		
		//点赞
				if(!StringUtils.isEmpty(goods.getRateImg())){
					Log.i("", "点赞===="+goods.getRateImg());
					ImageLoader.getInstance().displayImage( goods.getRateImg(), iv_id_like, ImageUtil.getImageOptionsInstance());
				}
				
				// The decision uses the integer part of the suggested price. Example: 0.5
				// truncates to 0, so the no-price layout shows; 12.8 truncates to 12 and the price
				// layout shows.
				if (Double.valueOf(goods.getSuggestPrice()).intValue() == 0) {
		            ll_no_price.setVisibility(View.VISIBLE);
		            ll_goods_price.setVisibility(View.GONE);
		        } else {
		        	String priceStr="";
		        	String unitStr="";
					// Pay way "WALLET" shows a points unit; any other value, including null, shows
					// yuan.
					if(!"WALLET".equals(goods.getPayWay())){
						unitStr="元";
					}else {
						unitStr="积分";
					}
		        	if(goods.getSuggestPrice() > 0){
		        		priceStr = NunberUtils.numberFormat(goods.getSuggestPrice());
			        	// The unit is drawn at 70% size. Example: a formatted price "12.5" with
			        	// the two-character points unit gives a span over indexes 4 to 6 of the
			        	// six-character text.
			        	SpannableString ss = new SpannableString(priceStr+unitStr);
				        ss.setSpan(new RelativeSizeSpan(0.7f), (priceStr+unitStr).length()-unitStr.length(),
				        		(priceStr+unitStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        
				        tv_goods_price.setText(ss);
			        }else{
			        	// Reached only for a negative suggested price whose integer part is
			        	// non-zero, e.g. -3; it is displayed as 0 with the unit.
			        	priceStr = "0";
			        	tv_goods_m_price_id.setText("0"+unitStr);
			        	SpannableString ss = new SpannableString("0"+unitStr);
				        ss.setSpan(new RelativeSizeSpan(0.7f), (priceStr+unitStr).length()-unitStr.length(),
				        		(priceStr+unitStr).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				        tv_goods_price.setText(ss);
			        }				  
		            tv_goods_price.setTextColor(mContext.getResources().getColor(R.color.color_ff6600));

		            ll_no_price.setVisibility(View.GONE);
		            ll_goods_price.setVisibility(View.VISIBLE);
		            ll_goods_price.setOnClickListener(new View.OnClickListener() {
		                @Override
		                public void onClick(View view) {
		                    if (clickGoodsListListener != null) {
		                        clickGoodsListListener.onItemClick(position, "INTRO");
		                    }
		                }
		            });
		        }
				// Public goods ("Y") always go through setCostPrice. Other goods use
				// setSuggestPrice when isPUser holds, and setCostPrice otherwise.
				if (goods.getIsPublic() != null && "Y".equals(goods.getIsPublic())) {
					setCostPrice(goods,mContext,loginUser);
		        } else {
		        	if(isPUser(loginUser)){
		        		setSuggestPrice(goods,mContext);
		        	}else {
		        		setCostPrice(goods,mContext,loginUser);
		        	}
		        }
				
				 if (tag_view != null) {
			            // The JSON tag string takes precedence over the getTags() list. Either
			            // way, an empty result clears the adapter and hides the tag area.
			            if (goods != null && !StringUtils.isEmpty(goods.getTag())) {
			            	List<LRoomTag> tags = new ArrayList<LRoomTag>();
			   			 Type t = new TypeToken<ArrayList<LRoomTag>>(){}.getType();
			            	tags = DataGson.getInstance().fromJson(goods.getTag(), t);
			                if (tags != null && tags.size() > 0) {
			                    TagGoodsAdapter gridAdapter = new TagGoodsAdapter(tags,mContext);
			                    tag_view.setAdapter(gridAdapter);
			                    tag_view.setVisibility(View.VISIBLE);
			                } else {
			                	tag_view.setAdapter(null);
			                	tag_view.setVisibility(View.GONE);
			                }
			            }else if(goods.getTags() != null&&goods.getTags().size()>0) {
			            	List<LRoomTag> tags = new ArrayList<LRoomTag>();
			            	tags.addAll(goods.getTags());		            	
			                if (tags != null && tags.size() > 0) {
			                    TagGoodsAdapter gridAdapter = new TagGoodsAdapter(tags,mContext);
			                    tag_view.setAdapter(gridAdapter);
			                    tag_view.setVisibility(View.VISIBLE);
			                } else {
			                	tag_view.setAdapter(null);
			                	tag_view.setVisibility(View.GONE);
			                }
			            } else {
			            	tag_view.setAdapter(null);
			            	tag_view.setVisibility(View.GONE);
			            }
			            tag_view.setOnClickListener(new View.OnClickListener() {
			                @Override
			                public void onClick(View view) {
			                    if (clickGoodsListListener != null) {
			                        clickGoodsListListener.onItemClick(position, "INTRO");
			                    }
			                }
			            });
			        }
				 // A null shipping value shows the ask-seller text inside the same post-fee
				 // format.
				 if (goods.getShipping() != null) {
					 tv_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee, goods.getShipping()));
				 } else {
					 tv_post_fee.setText(mContext.getResources().getString(R.string.lb_post_fee,mContext.getResources().getString(R.string.lb_ask_seller)));
				 }
				 // Negative sale or stock counts are shown as 0, e.g. a stock of -2 shows 0.
				 tv_goods_sale_store.setText(mContext.getResources().getString(R.string.lb_count_sale_store
					 		, String.valueOf(goods.getSaleCnt() < 0 ? 0 : goods.getSaleCnt())
						    , String.valueOf(goods.getStoreCnt() < 0 ? 0 : goods.getStoreCnt())));
				rl_goods_price_id.setVisibility(View.GONE);
				rl_goods_discount_id.setVisibility(View.GONE);
				rl_goods_amount_id.setVisibility(View.GONE);
				
				vv_goods_price_id.setVisibility(View.GONE);
				vv_goods_discount_id.setVisibility(View.GONE);
				vv_goods_amount_id.setVisibility(View.GONE);
				ll_share_id.setVisibility(View.VISIBLE);
				ll_order_id.setVisibility(View.VISIBLE);
				
				rl_post_fee.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						 if (clickGoodsListListener != null) {
		                    	clickGoodsListListener.onItemClick(position,"INTRO");
		                    }
					}
				});
				
				// Ordering is refused with a message when stock is 0 or less. It is also skipped
				// entirely when no listener is set, because the stock check runs inside the
				// listener test.
				ll_order_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(clickGoodsListListener!=null){
							//判断库存
		                    if(goods.getStoreCnt() <=0){
								DialogUtils.showMessage(mContext, mContext.getResources().getString(R.string.lb_goods_un_buy));
							}else{
								clickGoodsListListener.onItemClick(position,"ORDER");
							}
							
						}
					}
				});
				
				// Share and order visibility depend on three flags. Discount not "N" hides share
				// and keeps order's space invisible. With discount "N", share "N" or null hides
				// share, and a share value other than "N" shows share with a "SHARE" click. With a
				// null discount flag, both stay visible from the defaults above.
				if(goods!=null&&goods.getIsDiscount()!=null){
					if("N".equals(goods.getIsDiscount()+"")){						
						
						if(goods != null && goods.getIsShare()!=null){
							if("N".equals(goods.getIsShare()+"")){
								ll_share_id.setVisibility(View.INVISIBLE);
								// With share "N", cut status "Y" or "L" removes the share button
								// from layout (GONE); any other status keeps its space
								// (INVISIBLE).
								if(goods != null&&goods.getCutStatus()!=null&&(goods.getCutStatus().equals("Y")||goods.getCutStatus().equals("L"))){
									ll_share_id.setVisibility(View.GONE);
								}else {
									ll_share_id.setVisibility(View.INVISIBLE);
								}
							}else {
								ll_share_id.setVisibility(View.VISIBLE);
								ll_share_id.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										if(clickGoodsListListener!=null){
											clickGoodsListListener.onItemClick(position, "SHARE");
										}
										
									}
								});	
							}
						}else {
							ll_share_id.setVisibility(View.INVISIBLE);							
						}
					}else {
						ll_share_id.setVisibility(View.GONE);
						ll_order_id.setVisibility(View.INVISIBLE);
					}
				}
				
				v_line_s.setVisibility(View.VISIBLE);

	}
	
	
	/**
	 * Fills the secondary label from the cost price. Nothing is written when the cost is 0 or
	 * below, or equal to the suggested price. Otherwise a user passing isPUser gets the
	 * retail-price text, and other users get a struck-through cost with a yuan or points unit.
	 */
	void setCostPrice(SyGoods goods,Context mContext,LoginUser loginUser){
		if (goods.getCostPrice() <= 0 || goods.getCostPrice() == goods.getSuggestPrice()) {
			tv_goods_price_sub.setVisibility(View.GONE);
        } else {
        	tv_goods_price_sub.setVisibility(View.GONE);
            if(isPUser(loginUser)){
            	// Costs of 1 or more are truncated to whole units, e.g. 59.9 shows as 59; costs
            	// below 1 keep their decimal form, e.g. 0.5.
            	if(goods.getCostPrice()>=1){
            		tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
            	}else{
            		tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(goods.getCostPrice())));
            	}
                                
            } else {
                // The strike-through flag marks the cost as the crossed-out original price for
                // users who do not pass isPUser.
                tv_goods_price_sub.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                tv_goods_price_sub.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                String unitStr="";
            	if(!"WALLET".equals(goods.getPayWay())){
            		unitStr="元";
            	}else {
            		unitStr="积分";
            	}
                if(goods.getCostPrice()>=1){
            		tv_goods_price_sub.setText(String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())+unitStr);
            	}else{
            		tv_goods_price_sub.setText(String.valueOf(goods.getCostPrice())+unitStr);
            	}
            }
        }
		tv_goods_price_sub.setVisibility(View.GONE);
	}
	
	/**
	 * Used for non-public goods when isPUser holds. It writes the retail-price text from the cost
	 * price, with the same rules as setCostPrice: skipped when the cost is 0 or below or equals
	 * the suggested price, truncated to an integer at 1 or more, decimal below 1.
	 */
	void setSuggestPrice(SyGoods goods,Context mContext){
		if (goods.getCostPrice() <= 0 || goods.getCostPrice() == goods.getSuggestPrice()) {
			tv_goods_price_sub.setVisibility(View.GONE);
        } else {
        	tv_goods_price_sub.setVisibility(View.GONE);
        		
        	if(goods.getCostPrice()>=1){
        		tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
        	}else{
        		tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(goods.getCostPrice())));
        	}
        }
		
	}
	
	/**
	 * True when the user is non-null and any one of these holds: getBs() is "Y", getZb() is "Y" or
	 * getUt() is "1". A null user gives false.
	 */
	private boolean isPUser(LoginUser loginUser) {
        return loginUser != null && (
                (loginUser.getBs() != null && "Y".equals(loginUser.getBs())) || (loginUser.getZb() != null && "Y".equals(loginUser.getZb()) ||
                (loginUser.getUt() != null && "1".equals(loginUser.getUt()))));
    }

	public class ViewHolder {
		
	}
	
	
}
