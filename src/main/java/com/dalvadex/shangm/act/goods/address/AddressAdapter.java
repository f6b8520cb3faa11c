/*
 * Binds Address objects to rows of the address list: the area names and street as one line, the
 * name and the mobile number, plus an edit icon that opens EditAddressAct. It holds the same list
 * instance as AddressAct, so that activity changes rows by editing the list and calling
 * notifyDataSetChanged. A default address ("Y") gets a leading label whose first four characters
 * are styled as a red badge with white text.
 */
package com.dalvadex.shangm.act.goods.address;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.address.Address;

import java.util.List;

public class AddressAdapter extends BaseAdapter {
	private AddressAct mContext;
	private List<Address> list;

	/**
	 * The list is kept by reference, not copied; a null list makes getCount return 0.
	 */
	public AddressAdapter(AddressAct context, List<Address> list) {
		this.mContext = context;
		this.list = list;
	}

	public int getCount() {
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * Rows have no stable ids, so the position serves as the id.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Rows are inflated only when no recycled view is passed in; the ViewHolder kept in the
		// tag holds the looked-up child views, so findViewById runs once per row view.
		if (convertView == null) {
			mHolder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.act_address_item, null);
			mHolder.iv_address_edit = (ImageView) convertView.findViewById(R.id.iv_address_edit);
			mHolder.tv_address_detail = (TextView) convertView.findViewById(R.id.tv_detail_address);
			mHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			mHolder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			mHolder.v_line = convertView.findViewById(R.id.v_line);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Address address = list.get(position);

		String  addr = null;
		String  addr_de = null;
		// The address line is built only when the first area name is present; otherwise addr stays
		// null.
		if(address.getAreaName1() !=null){
			addr = address.getAreaName1()+address.getAreaName2() + address.getAddr();
		}

		if(address.getIsDefault() !=null && address.getIsDefault().equals("Y")){
			// The text is one space, the label, three spaces, then the address, so the span range
			// 0 to 4 covers the leading space and the label's first three characters.
			addr_de = (" "+mContext.getString(R.string.lb_addr_defult)+"   "+addr);
		}
			SpannableString msp = null;
		if(addr_de !=null) {
			msp = new SpannableString(addr_de);
		}
			if (msp!=null) {
				msp.setSpan(new ForegroundColorSpan(Color.WHITE), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);// 字体颜色
				//字体大小
				msp.setSpan(new RelativeSizeSpan(0.70f), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//0.7f表明是正常字体的0.7倍
				msp.setSpan(new AbsoluteSizeSpan(40), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//40表明字体大小是40pix
				//设置背景颜色
				msp.setSpan(new BackgroundColorSpan(Color.parseColor("#F23030")), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置背景颜色
			}

			// Default addresses get the styled text and others the plain address line; if neither
			// applies, the row's detail text is not set.
			if(addr_de !=null && addr_de.contains(mContext.getString(R.string.lb_addr_defult))){
				if (msp!=null) {
					mHolder.tv_address_detail.setText(msp);
				}
			}
			else if(addr!=null) {
				mHolder.tv_address_detail.setText(addr);
			}

		if(address.getNm() !=null){
			mHolder.tv_name.setText(address.getNm());
		}
		if(address.getMobile() !=null){
			mHolder.tv_phone.setText(address.getMobile());
		}

		// The listener captures this row's address and is replaced each time the row view is
		// rebound, so a recycled view always edits the address it now shows.
		mHolder.iv_address_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
					Intent intent=new Intent(mContext,EditAddressAct.class);
					intent.putExtra("address", address);
					// Passes the activity's type on so the edit screen gets the same mode.
					intent.putExtra("type", mContext.type);
					mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		private ImageView iv_address_edit ;
		private TextView tv_address_detail ;
		private TextView tv_name ;
		private TextView tv_phone ;
		private View v_line;

	}
}
