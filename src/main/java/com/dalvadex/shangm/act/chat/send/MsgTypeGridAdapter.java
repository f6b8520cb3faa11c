/*
 * Fills a grid of message types that arrive as plain type-code strings; each cell's name and icon
 * come from the MsgType maps. Click handlers look up the type's current MsgBtnState in
 * Const.msgBtnState at tap time, so state loaded after the grid was built still applies. "60",
 * "180", "10" and "160" act only when that state's ost is "Y". "30" opens UnOpenFuntionAct, and
 * "40", "110" and "31" only hide the panel. "11" does nothing at all.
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

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.unopen.UnOpenFuntionAct;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.constant.MsgType;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class MsgTypeGridAdapter extends BaseAdapter {
	Context mContext;
	SendMsgPushFmt spFmt;
	List<String> list;
	MsgBtnState mbs;

	public MsgTypeGridAdapter(Context con, List<String> l,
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
		String type = list.get(position);
		vh.tv_title_2.setText("");
		// The tag holds the type code itself, which goToUnOpenPage reads back with toString.
		vh.ll_bg.setTag(type);
		// The listener is cleared first because a recycled cell may still carry another type's
		// handler, and types with no branch below stay unclickable.
		vh.ll_bg.setOnClickListener(null);
		if ("60".equals(type)) {
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The shared mbs field is overwritten on each tap, and a missing entry makes
					// the tap only hide the panel.
					mbs = Const.msgBtnState.get("60");
					if(mbs!=null && "Y".equals(mbs.getOst())) spFmt.sendRedPacket();
					spFmt.hidePush();
				}
			});
		} else if("180".equals(type)){
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mbs = Const.msgBtnState.get("180");
					if(mbs!=null && "Y".equals(mbs.getOst())) spFmt.publishVote();
					spFmt.hidePush();
				}
			});
		}else if ("10".equals(type)) {
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mbs = Const.msgBtnState.get("10");
					if(mbs!=null && "Y".equals(mbs.getOst())) spFmt.sendTw();
					spFmt.hidePush();
				}
			});
		}else if ("40".equals(type)) {
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For "40" the state is looked up but nothing is sent; the tap only closes the
					// panel.
					mbs = Const.msgBtnState.get("40");
					spFmt.hidePush();
				}
			});
		} else if ("110".equals(type)) {
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mbs = Const.msgBtnState.get("110");
					spFmt.hidePush();
				}
			});

		} else if ("160".equals(type)) {
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mbs = Const.msgBtnState.get("160");
					if(mbs!=null && "Y".equals(mbs.getOst())) spFmt.sendReward();
					spFmt.hidePush();
				}
			});
		}  else if ("31".equals(type)) {
			// The "31" and "30" cells get a second label, and a "31" tap only closes the panel.
			vh.tv_title_2.setText(mContext.getString(R.string.lb_google_map));
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					spFmt.hidePush();
				}
			});
		} else if ("30".equals(type)) {
			vh.tv_title_2.setText(mContext.getString(R.string.lb_amap));
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The unopened-function page starts before the panel is hidden.
					goToUnOpenPage(v);
					spFmt.hidePush();
				}
			});
		} else if ("11".equals(type)) {
			// Unlike every other branch, this handler leaves the panel open.
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					//还未知是什么功能
				}
			});
		}
		// Any non-empty type must be a key in both MsgType maps, or the lookup returns null and
		// unboxing the resource id throws.
		if (!StringUtils.isEmpty(type)) {
			vh.iv_icon.setVisibility(View.VISIBLE);
			
			vh.tv_title.setText(mContext.getString(MsgType.msgTypeNameMap.get(type)));
			vh.iv_icon.setImageResource(MsgType.msgTypeIconMap.get(type));
		} else {
			vh.iv_icon.setVisibility(View.INVISIBLE);
			vh.tv_title.setText("");
			// An empty type matched no branch above, so ll_bg already has no listener, and
			// clearing the root's listener too leaves the whole cell inert.
			convertView.setOnClickListener(null);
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
	 * The tag is the type-code string set in getView, so toString returns the code passed on as
	 * the "type" extra.
	 */
	private void goToUnOpenPage(View v) {
		String type = v.getTag().toString();
		Intent intent = new Intent(mContext, UnOpenFuntionAct.class);
		intent.putExtra("type", type);
		mContext.startActivity(intent);
	}
}
