/*
 * Binds a row of live-room entries parsed from the message's JSON into a LiveRoomNewAd. The title
 * shows only when it is non-empty. The grid is filled and shown only when the host is RecommentAct
 * and the room list is non-empty. Every other outcome hides both the title and the grid.
 */
package com.dalvadex.shangm.act.recomment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.CustomView;
import com.dalvadex.shangm.model.liveroom.LiveRoomNewAd;
import com.dalvadex.shangm.model.liveroom.NewAdLrg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public 	class  RecommentGonggeView extends RecyclerView.ViewHolder {

	private CustomView customView;

	public TextView tv_title;

	public RecommentGonggeView(final View view) {
		super(view);
		this.customView = (CustomView) view.findViewById(R.id.customview);
		this.tv_title =(TextView)view.findViewById(R.id.tv_title);
	}
	public void fillData(final Object act,final GMsg msg) {
		if (!StringUtils.isEmpty(msg.getMsg())) {
			LiveRoomNewAd roomAd = LiveRoomNewAd.fromJson(msg.getMsg());
			List<NewAdLrg> liveRooms = roomAd != null ? roomAd.getLrg() : null;
			if(roomAd!=null&&!StringUtils.isEmpty(roomAd.getTitle())){
				tv_title.setVisibility(View.VISIBLE);
				tv_title.setText(roomAd.getTitle());
			}else{
				tv_title.setVisibility(View.GONE);
			}

			if(roomAd!=null&&roomAd.getLrg()!=null){
				if (liveRooms != null && liveRooms.size() > 0) {
					// The grid needs a RecommentAct to receive its data. Any other host hides the
					// title as well, even if it was just made visible.
					if (act instanceof RecommentAct) {
						RecommentAct recommentFmt = (RecommentAct) act;
						customView.setDatas(liveRooms,recommentFmt);
						customView.setVisibility(View.VISIBLE);
					} else {
						tv_title.setVisibility(View.GONE);
						customView.setVisibility(View.GONE);
					}
				}else{
					tv_title.setVisibility(View.GONE);
					customView.setVisibility(View.GONE);
				}
			}else{
				tv_title.setVisibility(View.GONE);
				customView.setVisibility(View.GONE);
			}

		}else{
			tv_title.setVisibility(View.GONE);
			customView.setVisibility(View.GONE);
		}
	}
}
