/*
 * Binds SendReward entries to item_send_reward_right rows showing an avatar, a name and an amount.
 * The adapter keeps the caller's list by reference, so rows the caller appends appear after it
 * calls notifyDataSetChanged. Avatars load through Universal Image Loader from a thumbnail URL,
 * with a placeholder drawable when the entry has no image.
 */
package com.dalvadex.shangm.act.chat.mssagefunc.reward;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.model.reward.SendReward;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class RightRewardDetailAdapter extends RecyclerView.Adapter<RightRewardDetailAdapter.RightRewardDetailViewHolder> {
	/**
	 * This is the caller's list, not a copy, and getItemCount reads its current size.
	 */
	private List<SendReward> list = null;
	private Context mContext;

	/**
	 * mApp is accepted but not stored.
	 */
	public RightRewardDetailAdapter(MyApp mApp, Context mContext, List<SendReward> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public void onBindViewHolder(RightRewardDetailViewHolder holder, int position) {
		SendReward gp = list.get(position);
		holder.position = position;

		// The placeholder branch also resets a recycled row that earlier showed another entry's
		// avatar.
		if (!StringUtils.isEmpty(gp.getImg())) {
			ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getImg()), holder.iv_head_img_1,
					ImageUtil.getHeadFOptionsInstance());
		} else {
			holder.iv_head_img_1.setImageResource(R.drawable.head_no);
		}

		// A null name leaves the recycled row's text untouched, unlike the amount below, which is
		// cleared.
		if (gp.getNm()!=null){
			holder.iv_head_name_1.setText(gp.getNm());
		}

		// Displays getRwdStrLst when getRwd() is non-null, and clears it otherwise.
		if (gp.getRwd()!=null){
			holder.iv_head_amount_1.setText(gp.getRwdStrLst());
		} else {
			holder.iv_head_amount_1.setText("");
		}
	}

	@Override
	public RightRewardDetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(mContext).inflate(R.layout.item_send_reward_right, null);
		RightRewardDetailViewHolder holder = new RightRewardDetailViewHolder(view);

		// Child views are looked up once per created row and cached on the holder, so binding
		// avoids repeated findViewById calls.
		holder.iv_head_img_1 = (ImageView) view.findViewById(R.id.iv_head_img_1);
		holder.iv_head_name_1 = (TextView) view.findViewById(R.id.iv_head_name_1);
		holder.iv_head_amount_1 = (TextView) view.findViewById(R.id.iv_head_amount_1);


		return holder;
	}

	/**
	 * Holds the cached child views and the last bound position, which onBindViewHolder writes.
	 */
	class RightRewardDetailViewHolder extends RecyclerView.ViewHolder {
		 ImageView iv_head_img_1;
		 TextView iv_head_name_1;
		 TextView iv_head_amount_1;
		 public int position;



		public RightRewardDetailViewHolder(View itemView) {
			super(itemView);
		}

	}
}
