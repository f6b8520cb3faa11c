/*
 * Binds one recommended-goods chat message to a list row: fillData parses the message body into a
 * goods object, loads its main and rating images, fills title, source, content, points price and
 * struck-through cost price, then wires two click handlers. Both handlers read the goods back from
 * the view tag set during the same bind and pass it to the owning RecommentAct with an "ORDER" or
 * "INTRO" action. The order handler first refuses goods with no stock. logShareAction starts a
 * logging service for a message id and type.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.model.goods.SyGoods;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.NunberUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;
import java.util.Map;

public class RecommentGoodsView extends RecyclerView.ViewHolder {
	public ImageView iv_goods;// 产品图片
	public ImageView iv_id_like;
	public TextView tv_tag_title;
	public TextView tv_id_from;
	public TextView tv_con;
	public TextView lb_price;
	public TextView tv_sugest_price_id;
	public LinearLayout ll_order_id;
	/**
	 * Root row view, kept so fillData can give the whole row a tag and an "INTRO" click handler.
	 */
	public View view;

	public RecommentGoodsView(View view) {
		super(view);
		this.view = view;
		iv_goods = (ImageView) view.findViewById(R.id.iv_id_goods);
		iv_id_like = (ImageView) view.findViewById(R.id.iv_id_like);
		tv_tag_title = (TextView) view.findViewById(R.id.tv_id_tag_title);
		tv_id_from = (TextView) view.findViewById(R.id.tv_id_tag_from);
		tv_con = (TextView) view.findViewById(R.id.tv_con);
		lb_price = (TextView) view.findViewById(R.id.tv_id_price);
		tv_sugest_price_id = (TextView) view.findViewById(R.id.tv_sugest_price_id);
		ll_order_id = (LinearLayout) view.findViewById(R.id.ll_order_id);
	}

	/**
	 * 用商品消息填充视图
	 * @param act
	 * @param context
	 * @param msg
	 */
	public void fillData(Object act, final Context context, GMsg msg, final String uoid,
						 ImageLoader mLoader, DisplayImageOptions options
			, DisplayImageOptions head_options,List<PicWall> pics,Map<String,Integer> picIdexMap) {
		final SyGoods goods = SyGoods.fromJson(msg.getMsg());
        // Only the first image is shown; a null or empty list yields null, which the next check
        // turns into the placeholder drawable.
        final String imageUrl = (goods.getImgs() == null || goods.getImgs().isEmpty())
                ? null : goods.getImgs().get(0);
		if (!StringUtils.isEmpty(imageUrl)) {
            ImageLoader.getInstance().displayImage(imageUrl,iv_goods,
                    ImageUtil.getImageOptionsInstance());
		} else {
			iv_goods.setImageResource(R.drawable.empty_ad);
		}

		if (!StringUtils.isEmpty(goods.getRateImg())) {
			ImageLoader.getInstance().displayImage(goods.getRateImg(), iv_id_like,
					ImageUtil.getImageOptionsInstance());
		}

		// Text fields are set only when the value is non-empty; otherwise the view keeps whatever
		// text it already showed.
		if (!StringUtils.isEmpty(goods.getExt())) {
			tv_tag_title.setText(goods.getExt());
		}
		// 来源
		if (!StringUtils.isEmpty(goods.getNm())) {
			tv_id_from.setText(goods.getNm());
		}

		if (!StringUtils.isEmpty(goods.getCon())) {
			tv_con.setText(goods.getCon());
		}

		// 建议售价
		if (goods.getSuggestPrice() != 0) {
			lb_price.setText(String.valueOf(Double.valueOf(
					goods.getSuggestPrice()).intValue()));
			String priceStr=NunberUtils.numberFormat(goods
					.getSuggestPrice());
			SpannableString ss = new SpannableString(priceStr+"积分");
			// Shrinks the last two characters, the 积分 suffix, to 70% size: with priceStr "120" the
			// text "120积分" has length 5, so the span covers indices 3 to 5.
			RelativeSizeSpan span = new RelativeSizeSpan(0.70f);
			ss.setSpan(span, ( priceStr+"积分").length() - 2, ( priceStr+"积分").length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			lb_price.setText(ss);
		} else {
			// A zero suggested price falls back to the lb_price string resource formatted with
			// "0".
			lb_price.setText("");
			SpannableString ssString = new SpannableString(context
					.getResources().getString(R.string.lb_price, "0"));
			lb_price.setText(ssString);
		}

		// The cost price is truncated to an int before formatting, so 59.9 shows as 59.
		tv_sugest_price_id.setText(context.getResources().getString(
				R.string.lb_rmb_pay, String.valueOf(Double.valueOf(goods.getCostPrice()).intValue())));
		tv_sugest_price_id.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// setFlags replaces the whole flag set, so the paint ends with both strike-through and
		// anti-aliasing on.
		tv_sugest_price_id.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG| Paint.ANTI_ALIAS_FLAG);

		// Tag and listener are replaced on each bind, so a recycled holder always dispatches the
		// goods from its latest message.
		ll_order_id.setTag(goods);
		ll_order_id.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 库存
				if (goods.getStoreCnt() <= 0) {
					DialogUtils.showMessage(context, context.getResources()
							.getString(R.string.lb_goods_un_buy));
				} else {
					SyGoods goods = (SyGoods) v.getTag();
					// If act is not a RecommentAct, the click does nothing.
					if (act instanceof RecommentAct)
						((RecommentAct) act)
								.onItemClick(goods, "ORDER");
				}
			}
		});

		view.setTag(goods);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SyGoods goods = (SyGoods) v.getTag();
				if (act instanceof RecommentAct)
					((RecommentAct) act).onItemClick(goods,
							"INTRO");
				else if (act instanceof BestGroupChatAct) {
				}

			}
		});
	}

	/**
	 * Passes the message id and type as "mid" and "tp" extras to LogShareService; an empty id
	 * starts nothing.
	 */
	private void logShareAction(Context context, String mid, String tp) {
		if (!StringUtils.isEmpty(mid)) {
			Intent intent = new Intent(context, LogShareService.class);
			intent.putExtra("mid", mid);
			intent.putExtra("tp", tp);
			context.startService(intent);
		}
	}
}
