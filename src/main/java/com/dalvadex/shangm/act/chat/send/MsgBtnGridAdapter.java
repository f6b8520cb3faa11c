/*
 * Fills the message-type grid from MsgBtnState entries and turns a tap into a send action on
 * spFmt. Entries whose tp is not "9999" take their name and icon from the MsgType lookup maps.
 * "9999" entries use their own name and a remote icon instead. On a tap, tp selects the
 * SendMsgPushFmt method. Most actions run only when the entry's ost is "Y", but video and location
 * selection run regardless. The push panel is hidden after every tap.
 */
package com.dalvadex.shangm.act.chat.send;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.unopen.UnOpenFuntionAct;
import com.dalvadex.shangm.constant.MsgType;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.utils.ImageUtil;

import java.util.List;

public class MsgBtnGridAdapter extends BaseAdapter {
	Context mContext;
	SendMsgPushFmt spFmt;
	List<MsgBtnState> list;
	MsgBtnState mbs;

	public MsgBtnGridAdapter(Context con, List<MsgBtnState> l,
			SendMsgPushFmt sp) {
		this.mContext = con;
		this.spFmt = sp;
		this.list = l;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_grid_msg_type, null);
			vh.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_title_2 = (TextView)convertView.findViewById(R.id.tv_title_2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MsgBtnState mbs = list.get(position);
		// The second label is cleared on every bind because cells are recycled.
		vh.tv_title_2.setText("");
		// The cell's tag holds the entry, and the click listener reads it back at tap time.
		vh.ll_bg.setTag(mbs);
		if (mbs != null) {
			vh.iv_icon.setVisibility(View.VISIBLE);
			vh.tv_title.setText("");
			if(!"9999".equals(mbs.getTp())){
				// tp must be a key in both maps: a missing key makes get return null, which throws
				// when unboxed to a resource id.
				vh.tv_title.setText(mContext.getString(MsgType.msgTypeNameMap.get(mbs.getTp())));
				vh.iv_icon.setImageResource(MsgType.msgTypeIconMap.get(mbs.getTp()));
			}else{
				
				vh.tv_title.setText(mbs.getTname());
				ImageLoader.getInstance().displayImage(mbs.getIc(), vh.iv_icon, ImageUtil.getImageOptionsInstance());
			}
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MsgBtnState bs = (MsgBtnState) v.getTag();
					if (bs != null) {
						
						// Dispatch by tp: "10" and "40" both call sendTw, while "110", "11" and
						// "9999" trigger nothing beyond hiding the panel.
						if ("60".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())){
								spFmt.sendRedPacket();	
							}
						} else if ("10".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())) spFmt.sendTw();
						} else if ("40".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())) spFmt.sendTw();
						} else if ("90".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())) spFmt.sendNews();
						} else if ("110".equals(bs.getTp())) {

						} else if ("160".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())) spFmt.sendReward();
						} else if ("230".equals(bs.getTp())) {
							// Video and location selection do not check ost, unlike the other
							// actions.
							spFmt.selectVideo();
						} else if ("30".equals(bs.getTp())) {
							spFmt.selectLocation();
						} else if ("11".equals(bs.getTp())) {// 效果未知
							
						} else if ("180".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())) spFmt.publishVote();
						} else if ("9999".equals(bs.getTp())) {
							if("Y".equals(bs.getOst())){
								
							}
						}
					}
					
					// This runs even when the tag holds no entry, so any tap on a bound cell
					// closes the panel.
					spFmt.hidePush();
				}
			});
		} else {
			// A null entry leaves a blank, unclickable cell, so a recycled view cannot keep the
			// previous entry's listener.
			vh.iv_icon.setVisibility(View.INVISIBLE);
			vh.tv_title.setText("");
			vh.tv_title_2.setText("");
			convertView.setOnClickListener(null);
			vh.ll_bg.setOnClickListener(null);
		}
		return convertView;
	}

	static class ViewHolder {
		public LinearLayout ll_bg;
		public ImageView iv_icon;
		public TextView tv_title;
		public TextView tv_title_2; 
	}

	/**
	 * Reads the MsgBtnState from the view's tag, so the tag must be a non-null entry, and passes
	 * its tp to UnOpenFuntionAct as the "type" extra.
	 */
	private void goToUnOpenPage(View v) {
		MsgBtnState bs = (MsgBtnState) v.getTag();
		String type = bs.getTp();
		Intent intent = new Intent(mContext, UnOpenFuntionAct.class);
		intent.putExtra("type", type);
		mContext.startActivity(intent);
	}
}
