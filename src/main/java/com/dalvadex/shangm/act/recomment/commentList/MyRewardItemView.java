/*
 * Fills one reward row with an avatar, a name and a reward line for a SendReward, loading a
 * thumbnail of its image URL through the ImageLoader the caller passes in.
 */
package com.dalvadex.shangm.act.recomment.commentList;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.reward.SendReward;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

public class MyRewardItemView extends RecyclerView.ViewHolder {
	
	public ImageView iv_head;
	public TextView tv_name;
	public TextView tv_reward;
	
	public MyRewardItemView(View view) {
		super(view);
		iv_head=(ImageView)view.findViewById(R.id.iv_head);
		tv_name=(TextView)view.findViewById(R.id.tv_name);
		tv_reward=(TextView)view.findViewById(R.id.tv_reward);
	}
	
	/**
	 * A null msg leaves the row untouched. Each field is written only when its value is non-null,
	 * so a recycled holder keeps the previous row's image or text for any missing field. mContext
	 * and position are not read.
	 */
	public void fillCmtData(Context mContext,ImageLoader mLoader,SendReward msg,int position) {
		if(msg!=null){
			if(msg.getImg()!=null){
				String picUrl=StringUtils.getThumbBmpUrl(msg.getImg());
				mLoader.displayImage(picUrl, iv_head, ImageUtil.getImageOptionsInstance());
			}
			if(msg.getNm()!=null){
				tv_name.setText(msg.getNm());
			}
			if(msg.getRwdStrLst()!=null){
				tv_reward.setText(msg.getRwdStrLst());
			}
		}
	}

}
