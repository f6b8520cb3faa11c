/*
 * Fills a grid of business buttons from a list of MsgBtnState entries; each cell shows the entry's
 * name and an icon, loaded from an http URL or taken from a local drawable. Tapping a cell opens
 * BtnWebAct with a URL built from the entry. In a public group (spFmt.act.gp) the URL gets gzid
 * and access_token parameters. Otherwise only entries whose tp contains "9999" and is not "55"
 * open a page, and "9999001" also gets the user's phone number appended. After every tap, whether
 * or not a page opened, spFmt.hidePush closes the panel. Null entries render as blank cells that
 * cannot be clicked.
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
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.group.MsgBtnState;
import com.dalvadex.shangm.model.group.MsgBtnStateResp;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.List;

public class MsgBtnBizGridAdapter extends BaseAdapter {
	Context mContext;
	SendMsgPushFmt spFmt;
	List<MsgBtnState> list;
	MsgBtnState mbs;
	MsgBtnStateResp btnTab;

	public MsgBtnBizGridAdapter(Context con, List<MsgBtnState> l, SendMsgPushFmt sp) {
		this.mContext = con;
		this.spFmt = sp;
		this.list = l;
		// The response is read once here, so replacing spFmt.btnBizResp later is not seen by this
		// adapter.
		this.btnTab=this.spFmt.btnBizResp;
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
		// Cells are recycled: a fresh view stores its looked-up children in a ViewHolder tag, and
		// reused views read them back instead of searching again.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_msg_type, null);
			vh.ll_bg = (LinearLayout) convertView.findViewById(R.id.ll_bg);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vh.tv_title_2 = (TextView)convertView.findViewById(R.id.tv_title_2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MsgBtnState mbs = list.get(position);
		// Recycled cells keep their old text, so the second label is cleared before each entry is
		// bound.
		vh.tv_title_2.setText("");
		// The entry rides on the cell's tag, so the click listener reads whichever entry the cell
		// shows now rather than a captured position.
		vh.ll_bg.setTag(mbs);
		if (mbs != null) {
			vh.iv_icon.setVisibility(View.VISIBLE);
			vh.tv_title.setText("");
			vh.tv_title.setText(mbs.getTname());
			if (!StringUtils.isEmpty(mbs.getIc())) {
				// Any icon string that starts with "http" (https included) goes to the image
				// loader. Other non-empty values fall back to a drawable chosen by tp, so tp must
				// be non-null here.
				if (mbs.getIc().startsWith("http")) {
					ImageLoader.getInstance().displayImage(mbs.getIc(), vh.iv_icon, ImageUtil.getImageOptionsInstance());
				} else {
					if (mbs.getTp().equals("55")) {
						vh.iv_icon.setImageResource(R.drawable.ic_msg_type_qiang);
					} else {
						vh.iv_icon.setImageResource(R.drawable.empty);
					}
				}

			} else {
				vh.iv_icon.setImageResource(R.drawable.empty);

			}
			vh.ll_bg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MsgBtnState bs = (MsgBtnState) v.getTag();
					// In public groups every entry opens its page, whatever its tp.
					if("Y".equals(spFmt.act.gp.getIsPublic())){
						String newUrl = bs.getUrl();
						// gzid is appended before the token, so "p/x" with gzid 7 and token T
						// becomes "p/x?gzid=7&access_token=T", because the second helper already
						// finds the "?".
						if(!StringUtils.isEmpty(spFmt.act.gp.getTargetOid())) newUrl = getUrlsplitGzid(newUrl, spFmt.act.gp.getTargetOid());
						newUrl = getUrlsplitToken(newUrl);
						Intent intent = new Intent(mContext,BtnWebAct.class);
						intent.putExtra("url",newUrl);
						mContext.startActivity(intent);
					}else{
						// Outside public groups a page opens only when tp is not "55", the URL is
						// non-empty and tp contains "9999". Any other entry just hides the panel.
						if (!bs.getTp().equals("55") && !StringUtils.isEmpty(bs.getUrl()) && bs.getTp().indexOf("9999")>-1) {
							if("9999001".equals(bs.getTp())){
								Intent intent = new Intent(mContext,BtnWebAct.class);
								intent.putExtra("url", getUrlSplitTel(bs.getUrl()));
								mContext.startActivity(intent);
							}else{
								Intent intent = new Intent(mContext,BtnWebAct.class);
								intent.putExtra("url",bs.getUrl());
								mContext.startActivity(intent);
							}
						}
					}
					spFmt.hidePush();
				}
			});
		} else {
			// A null entry gets a hidden icon, empty text and no listeners, so a recycled cell
			// cannot fire the previous entry's action.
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
	 * Chooses "?" or "&" by whether the URL already has a query, then appends the token that
	 * LoginDao reads from the shared database of SendMsgPushFmt.mApp.
	 */
	private String getUrlsplitToken(String url){
		StringBuilder sb = new StringBuilder(url);
		if(url.indexOf("?")>-1){
			sb.append("&access_token=").append(LoginDao.getToken(SendMsgPushFmt.mApp.db));
		}else{
			sb.append("?access_token=").append(LoginDao.getToken(SendMsgPushFmt.mApp.db));
		}
		return sb.toString();
	}
	/**
	 * Uses the same separator rule as the token helper: "p/x" becomes "p/x?gzid=G", and "p/x?a=1"
	 * becomes "p/x?a=1&gzid=G".
	 */
	private String getUrlsplitGzid(String url,String gzid){
		StringBuilder sb = new StringBuilder(url);
		if(url.indexOf("?")>-1){
			sb.append("&gzid=").append(gzid);
		}else{
			sb.append("?gzid=").append(gzid);
		}
		return sb.toString();
	}
	
	// appends the logged-in user's phone number to the url
	private String getUrlSplitTel(String url){
		StringBuilder sb = new StringBuilder(url);
		LoginUser user = UserProfileDao.getLoginUserInfo(SendMsgPushFmt.mApp.db);
		if(user!=null){
			String tel = user.getMp();
			if(!StringUtils.isEmpty(tel)){
				sb.append(tel);
			}
		}
		return sb.toString();
	}
	
}
