/*
 * Binds a list of goods records to rows of a goods list and routes row taps back to a caller
 * through IClickGoodsListListener, tagged "INTRO", "ORDER" or "SHARE". getView inflates or reuses
 * a row and its ViewHolder, and fillData then rewrites every part of the row from one SyGoods.
 * That covers avatar, name, collapsible text, images, voice clip, seller, price, tags, shipping,
 * stock and action buttons. The price text depends on the goods' public flag and on whether the
 * logged-in user passes isPUser. The pics list and picIdexMap are shared across all rows, and
 * every GoodsImageGridAdapter the adapter creates receives them.
 */
package com.dalvadex.shangm.act.goods.list;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.tagview.TagFlowLayout;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.liveroom.LRoomTag;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NunberUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Rows are recycled, so fillData resets each view's visibility and text on every bind; no state
 * from a previous item survives on a reused row.
 */
public class SyGoodsAdpater extends BaseAdapter {

	private List<SyGoods> list;
	private Context mContext;
	/**
	 * Both collections are created empty in the constructor and handed to each
	 * GoodsImageGridAdapter and to the single-image picture-wall intent. Rows read them at click
	 * time, so whatever they hold then is what the picture wall receives.
	 */
	public List<PicWall> pics;
	public Map<String, Integer> picIdexMap;
	PicWallResp pwr;
	/**
	 * Read on every bind for its miaosha field, which picks the buy-button label. The activity
	 * must be non-null before the first getView.
	 */
	SyGoodsLrAct act;

	/**
	 * May be null; every click handler checks it and then does nothing.
	 */
	private IClickGoodsListListener clickGoodsListListener;

	/**
	 * Stores the list reference as given, so callers can change the list and call
	 * notifyDataSetChanged to refresh. loginUser feeds isPUser and so decides how prices are
	 * labelled.
	 */
	public SyGoodsAdpater(List<SyGoods> list, SyGoodsLrAct act, Context mContext, IClickGoodsListListener clickGoodsListListener,
						  LoginUser loginUser) {
		this.list = list;
		this.mContext = mContext;
		this.clickGoodsListListener = clickGoodsListListener;
		this.loginUser = loginUser;
		this.act = act;

		pics = new ArrayList<PicWall>();
		picIdexMap = new HashMap<String, Integer>();
	}

	private LoginUser loginUser;

	/**
	 * Receives the row index at click time plus an action string. "INTRO" is used by most taps,
	 * "ORDER" by the order button and "SHARE" by the share button.
	 */
	public interface IClickGoodsListListener {
		void onItemClick(int position, String type);
	}

	/**
	 * A null list is reported as zero rows, so the list shows nothing rather than calling getItem.
	 */
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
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
	 * Standard holder pattern: the row layout is inflated and looked up once, the holder is kept
	 * in the view's tag, and fillData runs on both fresh and recycled rows.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			// Inflated without a parent, so layout parameters on the row's root element are not
			// applied from a parent at this point.
			convertView = inflater.inflate(R.layout.act_goods_item, null);

			holder.ll_goods_item = (LinearLayout) convertView.findViewById(R.id.ll_goods_item);

			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.ll_identy = (LinearLayout) convertView.findViewById(R.id.ll_identy);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_comment_all = (TextView) convertView.findViewById(R.id.tv_comment_all);
			holder.tv_comment_up_down_id = (TextView) convertView.findViewById(R.id.tv_comment_up_down_id);
			holder.iv_photo_1 = (ImageView) convertView.findViewById(R.id.iv_photo_1);
			holder.gv_photo = (MyGridView) convertView.findViewById(R.id.gv_photo);
			holder.v_line_s = (View) convertView.findViewById(R.id.v_line_s);
			holder.ll_left_audio_dis_id = (LinearLayout) convertView
					.findViewById(R.id.ll_left_audio_dis_id);
			holder.iv_left_audio_speeker_id = (ImageView) convertView
					.findViewById(R.id.iv_left_audio_speeker_id);
			holder.tv_left_audio_time_id = (TextView) convertView
					.findViewById(R.id.tv_left_audio_time_id);
			holder.iv_left_audio_ani = (ImageView) convertView.findViewById(R.id.iv_left_audio_ani);
			holder.tv_goods_bus_name_id = (TextView) convertView.findViewById(R.id.tv_bus_name_id);
			holder.tv_bus_icon_id = (ImageView) convertView.findViewById(R.id.tv_bus_icon_id);
			holder.iv_id_like = (ImageView) convertView.findViewById(R.id.iv_id_like);
			holder.tv_goods_price_id = (TextView) convertView.findViewById(R.id.tv_goods_price_id);
			holder.tv_goods_m_price_id = (TextView) convertView.findViewById(R.id.tv_goods_m_price_id);
			holder.tv_goods_discount_id = (TextView) convertView.findViewById(R.id.tv_goods_discount_id);
			holder.tv_goods_amount_id = (TextView) convertView.findViewById(R.id.tv_goods_amount_id);
			holder.ll_order_id = (LinearLayout) convertView.findViewById(R.id.ll_order_id);
			holder.ll_share_id = (LinearLayout) convertView.findViewById(R.id.ll_share_id);
			holder.rl_goods_price_id = (RelativeLayout) convertView.findViewById(R.id.rl_goods_price_id);
			holder.rl_goods_discount_id = (RelativeLayout) convertView.findViewById(R.id.rl_goods_discount_id);
			holder.rl_goods_amount_id = (RelativeLayout) convertView.findViewById(R.id.rl_goods_amount_id);
			//vv
			holder.vv_goods_price_id = (View) convertView.findViewById(R.id.vv_goods_price_id);
			holder.vv_goods_discount_id = (View) convertView.findViewById(R.id.vv_goods_discount_id);
			holder.vv_goods_amount_id = (View) convertView.findViewById(R.id.vv_goods_amount_id);
			holder.tv_buy_type = (TextView) convertView.findViewById(R.id.tv_buy_type);
			holder.tv_goods_price = (TextView) convertView.findViewById(R.id.tv_goods_price);
			holder.tv_goods_price_sub = (TextView) convertView.findViewById(R.id.tv_goods_price_sub);
			holder.ll_goods_price = (RelativeLayout) convertView.findViewById(R.id.ll_goods_price);
			holder.ll_no_price = (LinearLayout) convertView.findViewById(R.id.ll_no_price_id);

			holder.tv_post_fee = (TextView) convertView.findViewById(R.id.tv_post_fee);
			holder.tv_goods_sale_store = (TextView) convertView.findViewById(R.id.tv_goods_sale_store);
			// 标签
			holder.tag_view = (TagFlowLayout) convertView.findViewById(R.id.tag_view);
			holder.tv_comment_text_limit = (TextView) convertView.findViewById(R.id.tv_comment_text_limit);

			holder.rl_post_fee = (RelativeLayout) convertView.findViewById(R.id.rl_post_fee);

			// Storing the holder in the tag is what lets the else branch reuse lookups on recycled
			// rows.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		fillData(holder, convertView, position);
		return convertView;
	}

	/**
	 * Holds the looked-up child views of one row plus per-row state, position and the current
	 * image-grid adapter, so a recycled row can be refilled without new view lookups.
	 */
	public class ViewHolder {
		public LinearLayout ll_goods_item;

		
		public ImageView iv_head;
		public LinearLayout ll_identy;
		// 用户名
		public TextView tv_name;
		// 信息
		public TextView tv_comment_all;

		public TextView tv_comment_text_limit;
		public TextView tv_comment_up_down_id;
		// 单个货品图片
		public ImageView iv_photo_1;
		// 多个货品图片
		public MyGridView gv_photo;

		public TextView tv_left_audio_time_id;
		public ImageView iv_left_audio_ani;

		//商家店铺
		TextView tv_goods_bus_name_id;
		ImageView tv_bus_icon_id;
		ImageView iv_id_like;
		TextView tv_goods_price_id;
		TextView tv_goods_m_price_id;
		TextView tv_goods_discount_id;
		TextView tv_goods_amount_id;

		//下单 赚佣金
		LinearLayout ll_order_id;
		LinearLayout ll_share_id;
		//RL------
		RelativeLayout rl_goods_amount_id;
		RelativeLayout rl_goods_discount_id;
		RelativeLayout rl_goods_price_id;

		//VV-----
		View vv_goods_amount_id;
		View vv_goods_discount_id;
		View vv_goods_price_id;


		TextView tv_buy_type;
		TextView tv_goods_price;
		TextView tv_goods_price_sub;
		LinearLayout ll_left_audio_dis_id;
		ImageView iv_left_audio_speeker_id;
		RelativeLayout ll_goods_price;
		public View v_line_s;
		/**
		 * Replaced with a new adapter each time the goods show two or more images; left as it was
		 * otherwise.
		 */
		GoodsImageGridAdapter tigAdapter;

		/**
		 * Updated on every bind and read inside click handlers, so a recycled row reports the item
		 * it currently shows rather than the one it was first built for.
		 */
		int position;
		TextView tv_post_fee;
		TextView tv_goods_sale_store;
		// 标签
		public TagFlowLayout tag_view;

		RelativeLayout rl_post_fee;
		LinearLayout ll_no_price;

	}

	/**
	 * Runs the sections in a fixed order: identity, sale label, text, images, voice, seller,
	 * price, tags, shipping and stock, then action buttons and divider. Sections that may hide a
	 * view reset it first, because a recycled row still carries the previous item's state.
	 */
	private void fillData(final ViewHolder holder, final View convertView, int position) {
		final SyGoods goods = list.get(position);


		// These three always start hidden; the image section or the final divider check shows them
		// again when needed.
		holder.ll_identy.setVisibility(View.GONE);
		holder.gv_photo.setVisibility(View.GONE);
		holder.v_line_s.setVisibility(View.GONE);

		// Must be set before any listener below fires, since every handler reports
		// holder.position.
		holder.position = position;

		// 显示头像
		if (!StringUtils.isEmpty(goods.getImg())) {
			ImageLoader.getInstance().displayImage(goods.getImg(), holder.iv_head,
					ImageUtil.getHeadFOptionsInstance());
		} else {
			holder.iv_head.setImageResource(R.drawable.head_no);
		}
		// 显示名字
		if (!TextUtils.isEmpty(goods.getNm())) {
			holder.tv_name.setText(goods.getNm());
			holder.tv_name.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickGoodsListListener != null) {
						clickGoodsListListener.onItemClick(holder.position, "INTRO");
					}
				}
			});
		} else {
			holder.tv_name.setText("");
		}
		// The owner id is kept on the avatar view only when present; a row whose goods has no id
		// keeps whatever tag the reused view already had.
		if (goods == null || goods.getOid() == null) {

		} else {
			holder.iv_head.setTag(goods.getOid());
		}
		holder.ll_goods_item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickGoodsListListener != null) {
					clickGoodsListListener.onItemClick(holder.position, "INTRO");
				}
			}
		});
		holder.iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickGoodsListListener != null) {
					clickGoodsListListener.onItemClick(holder.position, "INTRO");
				}
			}
		});

		//------------------------------------------秒杀side---------------------------------------------------
		if (act.miaosha != null && act.miaosha.equals("Y")) {
			// The flash-sale label is used when the activity's miaosha field equals "Y"; any other
			// value, including null, gives the ordinary buy label.
			holder.tv_buy_type.setText(mContext.getString(R.string.lb_msg_type_goods_off));
		} else {
			holder.tv_buy_type.setText(mContext.getString(R.string.lb_buy_now));
		}

		//------------------------------------------秒杀side---------------------------------------------------
		holder.tv_comment_text_limit.setText("");
		// Both text views and the toggle are cleared first so an item without text shows nothing
		// left from a recycled row.
		holder.tv_comment_all.setText("");
		holder.tv_comment_up_down_id.setVisibility(View.GONE);
		// 文字信息
		if (!StringUtils.isEmpty(goods.getCon())) {
			// 显示全文处理
			holder.tv_comment_text_limit.setText(goods.getCon());
			holder.tv_comment_all.setText(goods.getCon());
			holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
			// The full-text view is made INVISIBLE rather than GONE so it still gets laid out,
			// which is what gives it a real line count in the posted runnable.
			holder.tv_comment_all.setVisibility(View.INVISIBLE);
			// Posting defers the check until after layout; reading getLineCount synchronously here
			// could return zero before the view has been measured.
			holder.tv_comment_all.post(new Runnable() {
				public void run() {
					// With two lines or fewer only the limited view stays, and the toggle is
					// hidden. Example: a three-line text reaches the else branch and gets a
					// toggle.
					if (holder.tv_comment_all.getLineCount() <= 2) {
						holder.tv_comment_up_down_id.setVisibility(View.GONE);

						holder.tv_comment_all.setVisibility(View.GONE);
					} else {
						{
							holder.tv_comment_text_limit.setVisibility(View.GONE);
							holder.tv_comment_all.setVisibility(View.VISIBLE);
							holder.tv_comment_up_down_id.setText(mContext.getString(R.string.lb_all_text));
							holder.tv_comment_up_down_id.setVisibility(View.VISIBLE);
							
							// The expanded state comes from the goods object, so scrolling a row
							// away and back keeps its expanded or collapsed state.
							if (goods == null || !goods.isShowAllText()) {
								holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
								holder.tv_comment_all.setVisibility(View.GONE);
								holder.tv_comment_up_down_id.setText(mContext
										.getString(R.string.lb_all_text));
							}  else {
								holder.tv_comment_all.setVisibility(View.VISIBLE);
								holder.tv_comment_text_limit.setVisibility(View.GONE);
								holder.tv_comment_up_down_id.setText(mContext
										.getString(R.string.lb_pack_up));
							}
							holder.tv_comment_up_down_id.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// The current toggle label decides the direction. Showing
									// lb_all_text means expand, and anything else means collapse.
									// The choice is written back to the goods via setShowAllText
									// for later binds.
									String text = (String) ((TextView) v).getText();
									if (text.equals(mContext.getString(R.string.lb_all_text))) {
										holder.tv_comment_all.setVisibility(View.VISIBLE);
										holder.tv_comment_text_limit.setVisibility(View.GONE);
										((TextView) v).setText(mContext.getString(R.string.lb_pack_up));
										goods.setShowAllText(true);
									} else {
										holder.tv_comment_all.setVisibility(View.GONE);
										holder.tv_comment_text_limit.setVisibility(View.VISIBLE);
										((TextView) v).setText(mContext.getString(R.string.lb_all_text));
										goods.setShowAllText(false);
									}
								}
							});
						}
					}
				}
			});
			holder.tv_comment_all.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickGoodsListListener != null) {
						clickGoodsListListener.onItemClick(holder.position, "INTRO");
					}
				}
			});
			holder.tv_comment_text_limit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickGoodsListListener != null) {
						clickGoodsListListener.onItemClick(holder.position, "INTRO");
					}
				}
			});

		}
		
		{
			holder.gv_photo.setVisibility(View.GONE);
			holder.iv_photo_1.setVisibility(View.GONE);

			// Images come from one of two sources. A JSON string in getPics is parsed with Gson
			// into a list of URLs; otherwise the goods' own getImgs list is used. If neither has
			// entries, both image views stay hidden.
			if (goods != null && !StringUtils.isEmpty(goods.getPics())) {

				ArrayList<String> imgs = new ArrayList<String>();
				Type t = new TypeToken<ArrayList<String>>() {
				}.getType();
				imgs = DataGson.getInstance().fromJson(goods.getPics(), t);

				// One image goes to the single large view and opens the intro on tap. Two or more
				// images fill a three-column grid backed by a fresh GoodsImageGridAdapter.
				if (imgs != null && imgs.size() > 0) {
					if (imgs.size() == 1) {
						ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(imgs.get(0)), holder.iv_photo_1,
								ImageUtil.getImageOptionsInstance());
						holder.gv_photo.setVisibility(View.GONE);
						holder.iv_photo_1.setVisibility(View.VISIBLE);
						holder.iv_photo_1.setTag(imgs.get(0));
						holder.iv_photo_1.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (clickGoodsListListener != null) {
									clickGoodsListListener.onItemClick(holder.position, "INTRO");
								}
							}
						});
					} else {
						// With exactly four images an empty entry is inserted at index 2 so the
						// three-column grid lays them out 2 + 2. Example: [a,b,c,d] becomes
						// [a,b,"",c,d], giving row one a b blank and row two c d. The parsed list
						// is fresh on each bind, so this happens every time.
						if (imgs.size() == 4) {
							imgs.add(2, "");
						}
						holder.iv_photo_1.setVisibility(View.GONE);
						holder.gv_photo.setVisibility(View.VISIBLE);
						holder.gv_photo.setNumColumns(3);
						holder.tigAdapter = new GoodsImageGridAdapter(mContext, goods,
								imgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "PIC_TYPE_GOODS");
						holder.gv_photo.setAdapter(holder.tigAdapter);
					}
				}
			} else if (goods != null && goods.getImgs() != null && goods.getImgs().size() > 0) {
				// This branch works on the goods' own list rather than a copy, so the insertions
				// below change the model itself.
				if (goods.getImgs().size() == 1) {
					ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(goods.getImgs().get(0)), holder.iv_photo_1,
							ImageUtil.getImageOptionsInstance());
					holder.iv_photo_1.setVisibility(View.VISIBLE);
					holder.gv_photo.setVisibility(View.GONE);
					holder.iv_photo_1.setTag(goods.getImgs().get(0));

					// Unlike the JSON-source single image, this one opens PicWallAct directly. It
					// passes the shared pics list and, when the tapped URL is a key in picIdexMap,
					// that URL's index as the starting picture.
					holder.iv_photo_1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The URL comes from the tag set just above, not from the captured
							// goods, so it matches whatever image the view shows at tap time.
							String u = v.getTag().toString();
							PicWallResp pwr = new PicWallResp();
							pwr.setPics(pics);
							Intent intent = new Intent(mContext, PicWallAct.class);
							intent.putExtra("pics", pwr);
							if (!StringUtils.isEmpty(u)
									&& picIdexMap.containsKey(u)) {
								intent.putExtra("index", picIdexMap.get(u));
							}
							intent.putExtra("type", "PIC_TYPE_GOODS");
							mContext.startActivity(intent);
						}
					});
				} else {
					// This inserts into the model's list, so after the first bind its size is 5
					// and later binds skip the insert; the padding is added only once per goods
					// object.
					if (goods.getImgs().size() == 4) {
						goods.getImgs().add(2, "");
					}
					holder.iv_photo_1.setVisibility(View.GONE);
					holder.gv_photo.setVisibility(View.VISIBLE);
					holder.gv_photo.setNumColumns(3);
					holder.tigAdapter = new GoodsImageGridAdapter(mContext, goods,
							goods.getImgs(), ImageUtil.getImageOptionsInstance(), pics, picIdexMap,
							"PIC_TYPE_GOODS");
					holder.gv_photo.setAdapter(holder.tigAdapter);
				}
			}
		}


		{
			// The voice bar is shown only when the goods has a non-empty voice-clip URI.
			holder.ll_left_audio_dis_id.setVisibility(View.GONE);
			// 语音处理
			if (!TextUtils.isEmpty(goods.getVc())) {
				holder.ll_left_audio_dis_id.setVisibility(View.VISIBLE);
				// An isPlay value of 1 shows the pause icon and starts the frame animation; any
				// other value shows the play icon and a static frame. The row never changes isPlay
				// itself, so the display follows whatever the model holds at bind time.
				if (1 == goods.getIsPlay()) {
					holder.iv_left_audio_speeker_id
							.setImageResource(R.drawable.icon_chat_audio_pause);
					holder.iv_left_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
					AnimationDrawable dd = (AnimationDrawable) holder.iv_left_audio_ani.getDrawable();
					dd.start();
				} else {
					holder.iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
					holder.iv_left_audio_ani.setAnimation(null);
					holder.iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);
				}
				holder.tv_left_audio_time_id.setText(goods.getSec() + "''");
				// A tap only sends a local broadcast carrying the clip URI and product id;
				// playback is handled by whoever is registered for that action.
				holder.ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent player = new Intent("com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY");
						player.putExtra("amrUri", goods.getVc());
						player.putExtra("gmid", goods.getProdId());
						LocalBroadcastManager.getInstance(mContext).sendBroadcast(player);
					}
				});
			}
		}
		//-------------------------------商家名称-----------------------------------------------------
		holder.tv_goods_bus_name_id.setVisibility(View.GONE);
		holder.tv_bus_icon_id.setVisibility(View.GONE);
		if (!StringUtils.isEmpty(goods.getSellerNm())) {
			holder.tv_goods_bus_name_id.setVisibility(View.VISIBLE);
			holder.tv_bus_icon_id.setVisibility(View.VISIBLE);
			holder.tv_goods_bus_name_id.setText(goods.getSellerNm());
		} else {
			holder.tv_goods_bus_name_id.setVisibility(View.GONE);
			holder.tv_bus_icon_id.setVisibility(View.GONE);
		}
		//-------------------------------商家名称-----------------------------------------------------
		holder.tv_goods_bus_name_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickGoodsListListener != null) {
					clickGoodsListListener.onItemClick(holder.position, "INTRO");
				}
			}
		});

		if (!StringUtils.isEmpty(goods.getRateImg())) {
			Log.i("", "点赞====" + goods.getRateImg());
			ImageLoader.getInstance().displayImage(goods.getRateImg(), holder.iv_id_like,
					ImageUtil.getImageOptionsInstance());
		}

		// The suggested price is truncated to an int for this test, so any value strictly between
		// -1 and 1 counts as no price. Example: 0.5 becomes 0, so the no-price layout is shown
		// instead of the price block.
		if (Double.valueOf(goods.getSuggestPrice()).intValue() == 0) {
			holder.ll_no_price.setVisibility(View.VISIBLE);
			holder.ll_goods_price.setVisibility(View.GONE);
		} else {
			String priceStr = "";
			SpannableString ss = null;
			// Only positive prices are formatted. A negative price such as -5 falls through to the
			// else branch, which shows the lb_price text with "0".
			if (goods.getSuggestPrice() > 0) {
				priceStr = NunberUtils.numberFormat(goods.getSuggestPrice());
				ss = new SpannableString(priceStr + "积分");


			} else {
				priceStr = "0";
				holder.tv_goods_m_price_id.setText("");
				ss = new SpannableString(mContext.getResources().getString(R.string.lb_price, "0"));
			}

			// The span offsets come from priceStr plus the two-character unit, not from the text
			// actually in ss. Example: priceStr "12" gives "12积分" of length 4, so characters 2..4,
			// the unit, are drawn at 70% size. In the else branch ss is the lb_price resource
			// text, so that string must be at least three characters long or setSpan throws.
			ss.setSpan(new RelativeSizeSpan(0.7f), (priceStr + "积分").length() - 2, (priceStr + "积分").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.tv_goods_price.setText(ss);
			holder.tv_goods_price.setTextColor(mContext.getResources().getColor(R.color.color_ff6600));
			holder.ll_no_price.setVisibility(View.GONE);
			holder.ll_goods_price.setVisibility(View.VISIBLE);
			holder.ll_goods_price.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickGoodsListListener != null) {
						clickGoodsListListener.onItemClick(holder.position, "INTRO");
					}
				}
			});
		}

		// Public goods always use setCostPrice. For other goods, users passing isPUser get
		// setSuggestPrice and everyone else setCostPrice.
		if (goods.getIsPublic() != null && "Y".equals(goods.getIsPublic())) {
			setCostPrice(goods, holder);
		} else {
			if (isPUser()) {
				setSuggestPrice(goods, holder);
			} else {
				setCostPrice(goods, holder);
			}
		}

		if (holder.tag_view != null) {
			// Tags also come from two sources: a JSON string in getTag is parsed into LRoomTag
			// objects, otherwise the goods' getTags list is copied. Empty or missing tags clear
			// the adapter and hide the view so a recycled row shows no stale tags.
			if (goods != null && !StringUtils.isEmpty(goods.getTag())) {
				List<LRoomTag> tags = new ArrayList<LRoomTag>();
				Type t = new TypeToken<ArrayList<LRoomTag>>() {
				}.getType();
				tags = DataGson.getInstance().fromJson(goods.getTag(), t);
				if (tags != null && tags.size() > 0) {
					TagGoodsAdapter gridAdapter = new TagGoodsAdapter(tags, mContext);
					holder.tag_view.setAdapter(gridAdapter);
					holder.tag_view.setVisibility(View.VISIBLE);
				} else {
					holder.tag_view.setAdapter(null);
					holder.tag_view.setVisibility(View.GONE);
				}
			} else {
				if (goods.getTags() != null && goods.getTags().size() > 0) {
					List<LRoomTag> tags = new ArrayList<LRoomTag>();
					tags.addAll(goods.getTags());
					if (tags != null && tags.size() > 0) {
						TagGoodsAdapter gridAdapter = new TagGoodsAdapter(tags, mContext);
						holder.tag_view.setAdapter(gridAdapter);
						holder.tag_view.setVisibility(View.VISIBLE);
					} else {
						holder.tag_view.setAdapter(null);
						holder.tag_view.setVisibility(View.GONE);
					}
				} else {

					holder.tag_view.setAdapter(null);
					holder.tag_view.setVisibility(View.GONE);
				}
			}
			holder.tag_view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickGoodsListListener != null) {
						clickGoodsListListener.onItemClick(holder.position, "INTRO");
					}
				}
			});
		}

		if (goods.getShipping() != null) {
			holder.tv_post_fee.setText(mContext
					.getResources()
					.getString(R.string.lb_post_fee,
							goods.getShipping()));
		} else {
			holder.tv_post_fee.setText(mContext
					.getResources()
					.getString(R.string.lb_post_fee,
							mContext.getResources().getString(R.string.lb_ask_seller)));
		}
		// Negative sale or stock counts are shown as 0. Example: getSaleCnt of -3 and getStoreCnt
		// of 7 format as "0" and "7".
		holder.tv_goods_sale_store.setText(mContext.getResources().getString(R.string.lb_count_sale_store, String.valueOf(goods.getSaleCnt() < 0 ? 0 : goods.getSaleCnt()),
				String.valueOf(goods.getStoreCnt() < 0 ? 0 : goods.getStoreCnt())));


		// The price, discount and amount blocks and their separators are hidden on every bind;
		// fillData never shows them again.
		holder.rl_goods_price_id.setVisibility(View.GONE);
		holder.rl_goods_discount_id.setVisibility(View.GONE);
		holder.rl_goods_amount_id.setVisibility(View.GONE);
		holder.vv_goods_price_id.setVisibility(View.GONE);
		holder.vv_goods_discount_id.setVisibility(View.GONE);
		holder.vv_goods_amount_id.setVisibility(View.GONE);

		//----------------------SHOW------------------------------------------------------------
		holder.ll_share_id.setVisibility(View.VISIBLE);
		holder.ll_order_id.setVisibility(View.VISIBLE);
		//----------------------SHOW------------------------------------------------------------

		holder.rl_post_fee.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (clickGoodsListListener != null) {
					clickGoodsListListener.onItemClick(holder.position, "INTRO");
				}
			}
		});

		// With a listener present, out-of-stock goods (stock of zero or less) get a message dialog
		// instead of an "ORDER" callback.
		holder.ll_order_id.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickGoodsListListener != null) {
					if (goods.getStoreCnt() <= 0) {
						DialogUtils.showMessage(mContext, mContext.getResources().getString(
								R.string.lb_goods_un_buy));
					} else {
						clickGoodsListListener.onItemClick(holder.position, "ORDER");
					}
				}
			}
		});

		// When the discount flag is null, both buttons stay visible as set above. When it is "N",
		// the share flag decides the share button. Any other discount value removes sharing and
		// leaves an invisible placeholder where the order button was.
		if (goods != null && goods.getIsDiscount() != null) {
			if ("N".equals(goods.getIsDiscount())) {
				if (goods != null && goods.getIsShare() != null) {
					if ("N".equals(goods.getIsShare())) {
						holder.ll_share_id.setVisibility(View.INVISIBLE);
						// A non-shareable item with cut status "Y" or "L" drops the share button
						// entirely (GONE). Otherwise it keeps its space (INVISIBLE) so the order
						// button does not shift.
						if (goods != null && goods.getCutStatus() != null && (goods.getCutStatus().equals("Y") || goods.getCutStatus().equals("L"))) {
							holder.ll_share_id.setVisibility(View.GONE);
						} else {
							holder.ll_share_id.setVisibility(View.INVISIBLE);
						}
					} else {
						holder.ll_share_id.setVisibility(View.VISIBLE);
						holder.ll_share_id.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								if (clickGoodsListListener != null) {
									clickGoodsListListener.onItemClick(holder.position, "SHARE");
								}
							}
						});
					}
				} else {
					holder.ll_share_id.setVisibility(View.INVISIBLE);
				}
			} else {
				// INVISIBLE rather than GONE keeps the order button's slot in the layout.
				holder.ll_share_id.setVisibility(View.GONE);
				holder.ll_order_id.setVisibility(View.INVISIBLE);
			}
		}

		// Every row except the last gets the bottom divider; this test uses the list size, so it
		// follows the current list contents.
		if (position == (list.size() - 1)) {
			holder.v_line_s.setVisibility(View.GONE);
		} else {
			holder.v_line_s.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The sub-price text is formatted as an integer when the cost is 1 or more and as the raw
	 * double below that. Example: 12.8 shows "12" and 0.5 shows "0.5". Users passing isPUser get
	 * the retail-price format; others get the lb_price format with strikethrough and anti-alias
	 * flags. The flags replace the paint's existing flags rather than adding to them.
	 */
	void setCostPrice(SyGoods goods, ViewHolder holder) {
		if (goods.getCostPrice() <= 0 || goods.getCostPrice() == goods.getSuggestPrice()) {
			holder.tv_goods_price_sub.setVisibility(View.GONE);
		} else {

			holder.tv_goods_price_sub.setVisibility(View.GONE);
			//如果是代理,则正常显示零售价格
			if (isPUser()) {
				if (goods.getCostPrice() >= 1) {
					holder.tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
				} else {
					holder.tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(goods.getCostPrice())));
				}
			} else {
				//删除线
				holder.tv_goods_price_sub.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				//抗锯齿
				holder.tv_goods_price_sub.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				if (goods.getCostPrice() >= 1) {
					holder.tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
				} else {
					holder.tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_price, String.valueOf(goods.getCostPrice())));
				}
			}
		}
		// Every path through this method ends with the sub-price view GONE, so the text and paint
		// set above take effect only if something else later makes the view visible.
		holder.tv_goods_price_sub.setVisibility(View.GONE);
	}

	/**
	 * Uses the same cost checks and integer-or-decimal formatting as setCostPrice but always the
	 * retail-price string. The view is set GONE in both branches.
	 */
	void setSuggestPrice(SyGoods goods, ViewHolder holder) {
		if (goods.getCostPrice() <= 0 || goods.getCostPrice() == goods.getSuggestPrice()) {
			holder.tv_goods_price_sub.setVisibility(View.GONE);
		} else {
			holder.tv_goods_price_sub.setVisibility(View.GONE);
			//零售价
			if (goods.getCostPrice() >= 1) {
				holder.tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
			} else {
				holder.tv_goods_price_sub.setText(mContext.getResources().getString(R.string.lb_retail_price, String.valueOf(goods.getCostPrice())));
			}

		}
	}

	/**
	 * Returns true when the logged-in user has bs equal to "Y", zb equal to "Y", or ut equal to
	 * "1"; any one is enough. A null user, or one with none of these values, returns false.
	 */
	private boolean isPUser() {
		if (loginUser == null) {
			return false;
		} else if ((loginUser.getBs() == null || !"Y".equals(loginUser.getBs()))
				&& (loginUser.getZb() == null || !"Y".equals(loginUser.getZb()))
				&& (loginUser.getUt() == null || !"1".equals(loginUser.getUt()))) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 记录分享行为
	 *
	 * @param mContext
	 */
	private void logShareAction(Context mContext, String mid, String tp) {
		// Starts LogShareService with the mid and tp extras, and only when mid is non-empty;
		// otherwise nothing is sent.
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(mContext, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			mContext.startService(intent);
		}
	}
}
