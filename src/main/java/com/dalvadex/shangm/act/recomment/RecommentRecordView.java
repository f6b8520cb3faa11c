/*
 * Shows how long ago the list was last refreshed, from msg's lts timestamp in milliseconds.
 * Tapping the label asks a RecommentAct host to refresh.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;

import java.util.Date;

/**
 * 上一次刷新记录
 *
 */
public class RecommentRecordView extends RecyclerView.ViewHolder {
	private TextView tv_record;

	public RecommentRecordView(View view) {
		super(view);
		tv_record = (TextView) view.findViewById(R.id.tv_refresh_record);
	}

	public void recordTripShareFillData(final Context mContext, String uoid, final Object act, ImageLoader mLoader,
			GMsg msg, LoginUser user, final int position) {
		try {
			long nd = 1000 * 60 * 60 * 24;// 一天的毫秒数
			long nh = 1000 * 60 * 60;// 一小时的毫秒数
			long nm = 1000 * 60;// 一分钟的毫秒数
			long diff;
			long day;
			long hour;
			long min;

			// 获得系统时间.
			Date nowDate = new Date();
			long current = nowDate.getTime(); // 系统当前时间
			// 获得目标时间.
			long endTime = msg.getLts();
			// 求出时间间隔.
			diff = current - endTime;
			// Splits the elapsed time into whole days, leftover hours and leftover minutes; for
			// example 90,061,000 ms gives 1 day, 1 hour, 1 minute.
			day = diff / nd;// 计算差多少天
			hour = diff % nd / nh;// 计算差多少小时
			min = diff % nd % nh / nm;// 计算差多少分钟
			System.out.println("" + day + "天" + hour + "小时" + min + "分");
			// Only the largest unit is shown. Minutes are shown only from 2 upward, so under two
			// minutes the plain refresh text appears.
			if (day > 0) {
				tv_record.setText(String.format(mContext.getString(R.string.lb_ts_refresh_record_time_day), day));
			} else if (hour > 0) {
				tv_record.setText(String.format(mContext.getString(R.string.lb_ts_refresh_record_time_hour), hour));
			} else if (min > 1) {
				tv_record.setText(String.format(mContext.getString(R.string.lb_ts_refresh_record_time_min), min));
			} else {
				tv_record.setText(mContext.getString(R.string.lb_ts_refresh_record));
			}
		} catch (Exception e) {

		}
		// The listener is attached even when the time text could not be set.
		tv_record.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (act instanceof RecommentAct) {
					RecommentAct recommentFmt = (RecommentAct) act;
					recommentFmt.clickRecordToRefresh();
				}
			}
		});
	}
}
