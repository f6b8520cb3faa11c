/*
 * Date helpers that parse and format day strings, compare and shift them by whole days, read
 * fields from millisecond times, show a date-time picker dialog and decide whether a cached
 * timestamp has expired. Day checks parse both inputs into Dates and compare them, and most parse
 * failures are logged and turned into false or 0. The picker keeps its current selection in static
 * fields that its listeners write and its save click reads. isOutTime stores the current
 * millisecond time under the cache key whenever it reports expiry, so each true result starts a
 * new period.
 */
package com.dalvadex.shangm.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.utils.abs.DateSelectCallBack;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil
{
	/**
	 * Shared by getDistanceDays, isBefore and isBetween; a "yyyy-MM-dd" pattern parses to midnight
	 * local time of that day.
	 */
	static DateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
	
	/***
	 * 返回2个日期直接的天数
	 * @param date1
	 * @param date2
	 * @return
	 */
	public static long getDistanceDays(String date1, String date2)
	{
		// Stays 0 if either string fails to parse, so an error looks the same as two equal days.
		long days = 0;
		try
		{
			Date Date_1 = sdf.parse(date1);
			Date Date_2 = sdf.parse(date2);
			long time1 = Date_1.getTime();
			long time2 = Date_2.getTime();
			// Absolute difference, so argument order does not matter.
			long diff ;
			if(time1<time2) {
				diff = time2 - time1;
			} else {
				diff = time1 - time2;
			}
			// Integer division truncates partial days: a 36-hour gap gives 1, a 23-hour gap gives
			// 0.
			days = diff / (1000 * 60 * 60 * 24);
		}
		catch (ParseException e)
		{
			Log.e("ERROR", "", e);
		}
		return days;
	}


	/***
	 * 判断dateA是在compareDate之前——true ，否则返回false
	 * @param dateA
	 * @param compareDate
	 * @return
	 */
	public static boolean isBefore(String dateA, String compareDate)
	{
		boolean result=false;

		try {
			// Empty input returns false before any parsing.
			if(StringUtils.isEmpty(dateA) || StringUtils.isEmpty(compareDate)) {
				return false;
			}
			Date fstDay=sdf.parse(dateA);
			Date sedDay=sdf.parse(compareDate);
			// Strictly before, so the same day gives false.
			if(fstDay.before(sedDay)) {
				result=true;
			}
		} catch (ParseException e) {
			Log.e("DATA", "DateUtil.isBefore=Error");
		}
		return result;
	}

	/***
	 * 判断date是在dateA、dateB之间（闭区间）—— true ，否则返回false
	 * @param dateA
	 * @param dateB
	 * @param date
	 * @return
	 */
	public static boolean isBetween(String dateA, String dateB, String date) {
		boolean result=true;
		try {
			Date afDay=sdf.parse(dateA);
			Date bfDay=sdf.parse(dateB);
			Date btDay=sdf.parse(date);
			// An endpoint match returns true here because isBefore is strict and would reject it
			// below; this is what makes the range inclusive.
			if(bfDay.equals(btDay)||afDay.equals(btDay)) {
				return result;
			}
			boolean brore =isBefore(dateA, date);
			boolean brore_end =isBefore(date, dateB);
			// Both strict checks must hold; if dateA is later than dateB no inner date qualifies,
			// so only an endpoint match returns true.
			if(!brore || !brore_end) {
				result=false;
			}
		} catch (ParseException e) {
			Log.e("DATA", "DateUtil.isBetween=Error");
			// Any unparseable argument yields false.
			result=false;
		}
		return result;
	}

	/***
	 * 判断day是否是昨天——true ，否则返回false
	 * @param day
	 * @return
	 */
	public static boolean isYesterday(String day)
	{
		Date dayDate;
		try {
			dayDate = FormatUitl.getDate_YYYY_MM_DD(day);
			Date today = FormatUitl.getDate_YYYY_MM_DD(getToday());
			
			// 获取昨天的日期
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(today);
			// Calendar.add subtracts one calendar day and rolls over month and year boundaries.
			calendar.add(Calendar.DATE, -1);
			Date yesterdayDate = calendar.getTime();
			if (yesterdayDate.compareTo(dayDate) == 0)
			{
				return true;
			}
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
	    return false;
	}

	/***
	 * 判断day是否是今天——true ，否则返回false
	 * @param day
	 * @return
	 */
	public static boolean isToday(String day)
	{
		Date dayDate;
		try {
			dayDate = FormatUitl.getDate_YYYY_MM_DD(day);
			Date today = FormatUitl.getDate_YYYY_MM_DD(getToday());
			 if (today.compareTo(dayDate )==0)
			 {
				 return true;
			 }
		} catch (ParseException e) {
			e.printStackTrace();
		}
	   return false;
	}

	public static boolean isToday(long day)
	{
		Date dayDate;
		try {
			// Turns the millisecond time into a formatted string and parses it back, so it is
			// compared on the same footing as today's parsed date.
			dayDate = FormatUitl.sdf_YYYY_MM_DD.parse(FormatUitl.getTimeToS_DateByLong(day,FormatUitl.sdf_YYYY_MM_DD));
			Date today = FormatUitl.getDate_YYYY_MM_DD(getToday());
			if (today.compareTo(dayDate) == 0)
			{
				return true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/***
	 *获取下一天的日期
	 * @param day
	 * @return
	 */
	public static String getNextDate2(String day) throws Exception
	{
		// Parse errors reach the caller through the declared Exception.
		Date temp=FormatUitl.getDate_YYYY_MM_DD(day);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(temp);
		// Rolls over month and year ends, e.g. the last day of a month plus 1 gives the first day
		// of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return FormatUitl.getDate_YYYY_MM_DD(calendar.getTime());
	}

	/***
	 * 获取下（distan）天的日期
	 * @param day
	 * @param distan
	 * @return
	 */
	public static String getNextDate(String day,int distan) throws Exception
	{
		Date temp=FormatUitl.getDate_YYYY_MM_DD(day);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(temp);
		// A negative distan goes back in time; 0 returns the same day reformatted.
		calendar.add(Calendar.DAY_OF_MONTH, distan);
		return FormatUitl.getDate_YYYY_MM_DD(calendar.getTime());
	}

	/***
	 * 获取日期(以endday天数为界)
	 * @param day
	 * @param endday
	 * @return
	 */
	public static String getEndDate(String day,int endday) throws Exception
	{
		Date temp=FormatUitl.getDate_YYYY_MM_DD(day);
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(temp);
		calendar.add(Calendar.DAY_OF_MONTH, endday);
		return FormatUitl.getDate_YYYY_MM_DD(calendar.getTime());
	}
	
	/***
	 * 获取当前系统时间(YYYY-MM-DD)
	 * @return
	 */
	public static String getToday()
	{
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(date);
	}

	/***
	 * 判断dateA是不是与dateB同一天(YYYY-MM-DD)
	 * @param dateA
	 * @param dateB
	 * @return
	 */
	public static boolean isSameDay(String dateA, String dateB) throws Exception
	{		
			Date date1 = FormatUitl.getDate_YYYY_MM_DD(dateA);
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(date1);
			Date date2 = FormatUitl.getDate_YYYY_MM_DD(dateB);
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(date2);
			// Calendar.compareTo compares instants, so 0 means both strings parsed to the same
			// moment; parse errors propagate.
			return (cal1.compareTo(cal2)==0)?true :false;
	}

	/**
	 * Current picker selection, with a 0-based month as in Calendar and DatePicker; written by
	 * showDateSelectDialog and its listeners, read by the save click.
	 */
	private static int c_year;
	private static int c_monthOfYear;
	private static int c_dayOfMonth;

	private static int currentHour;
	private static int currentMinute;
	/**
	 * The picker currently open; the save click dismisses it and clears the field.
	 */
	private static AlertDialog myDialog;
	/***
	 * 时间选择器
	 * @param mContext
	 * @param datepick
	 * @param timepack
	 * @param callback
	 * @param initDate
	 */
	public static void showDateSelectDialog(final Context mContext, boolean datepick,boolean timepack, final DateSelectCallBack callback, Date initDate) {
		final Calendar	calendar=Calendar.getInstance();
		// initDate supplies the starting selection and also the seconds and milliseconds of the
		// result, since the save click sets only year through minute.
		calendar.setTime(initDate);
		myDialog = new AlertDialog.Builder(mContext,android.R.style.Theme_Holo_Light_Dialog_MinWidth).create();
		myDialog.setCanceledOnTouchOutside(true); // Sets whether this dialog is
													// canceled when touched
													// outside the window's
													// bounds. If setting to
													// true, the dialog is
													// set to be cancelable if
													// not already set.
		myDialog.show();
		// The layout is installed on the window after show(), replacing the dialog's default
		// content.
		myDialog.getWindow().setContentView(R.layout.dialog_date_selector);
		myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		DatePicker dp = (DatePicker)myDialog.getWindow().findViewById(R.id.dp);
		TimePicker tp = (TimePicker)myDialog.getWindow().findViewById(R.id.tp);
		TextView tv_save_date = (TextView)myDialog.getWindow().findViewById(R.id.tv_save_date);
		// Blocking descendant focus keeps the pickers' child views from taking focus.
		dp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		tp.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
		// A hidden picker still holds its initial value, so a time-only dialog returns initDate's
		// date with the chosen time.
		if(!datepick){
			dp.setVisibility(View.GONE);
		}
		if(!timepack){
			tp.setVisibility(View.GONE);
		}

		// 初始化为initDate的日期 时间
		c_year=calendar.get(Calendar.YEAR);
		c_monthOfYear=calendar.get(Calendar.MONTH);
		c_dayOfMonth=calendar.get(Calendar.DAY_OF_MONTH);
		currentHour=calendar.get(Calendar.HOUR_OF_DAY);
		currentMinute=calendar.get(Calendar.MINUTE);
		// 限制时间范围：开始时间
		dp.setMinDate(Calendar.getInstance().getTimeInMillis()-1000);
		// The listener copies every change into the static fields.
		dp.init(c_year, c_monthOfYear, c_dayOfMonth,
				new DatePicker.OnDateChangedListener() {
					@Override
					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						c_year=year;
						c_monthOfYear=monthOfYear;
						c_dayOfMonth=dayOfMonth;
					}
				});
		tp.setCurrentHour(currentHour);
		tp.setCurrentMinute(currentMinute);
		tp.setIs24HourView(true);
		tp.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				currentHour=hourOfDay;
				currentMinute=minute;
			}
		});
		tv_save_date.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Combines the last selected date and time; c_monthOfYear is 0-based, matching
				// Calendar.set.
				calendar.set(c_year,c_monthOfYear,c_dayOfMonth,currentHour,currentMinute);
				Date date=calendar.getTime();
				callback.setectDate(date);
				myDialog.dismiss();
				//free memory
				myDialog=null;


			}
		});
	}

	/****
	 * 获取当前毫秒数
	 */
	public static long getSysTimeSecond(){
		Calendar	calendar=Calendar.getInstance();
		long	time=calendar.getTimeInMillis();

		return  time;
	}
	
	/****
	 * 获取指定时间的号数
	 */
	public static int getTimeDay(long time){
		Calendar	calendar=Calendar.getInstance();
		calendar.setTimeInMillis(time);
		int	day=calendar.get(Calendar.DAY_OF_MONTH);

		return  day;
	}
	
	/****
	 * 获取指定时间的月份
	 */
	public static int getTimeMonth(long time){
		Calendar	calendar=Calendar.getInstance();
		calendar.setTimeInMillis(time);
		// Calendar.MONTH is 0-based, so +1 gives 1 to 12, e.g. January yields 1.
		int	mounth=calendar.get(Calendar.MONTH) + 1;

		return  mounth;
	}
	
	/**** 获取当前月份 */
	public static int getCurMontn(){
		Calendar	calendar=Calendar.getInstance();
		int month = calendar.get(Calendar.MONTH) + 1;
		return month;
	}
	
	/****
	 * 格林尼治时间转换为long(获取秒数)
	 */
	public static long getDateTime_GMT(Date time){
		Calendar gc = Calendar.getInstance();
		gc.setTime(time);
		gc.setTimeZone(TimeZone.getTimeZone("GMT+08")); // 这里的+8是代表东8区，
		//细节，先转毫秒,在转时间戳
		long	longtime=gc.getTimeInMillis() / 1000;
		return longtime;
	}
	/**
	 * 判断缓存数据是否过时
	 * @param mApp
	 * @param key
	 * @param timeS
	 * @return
	 */
	public static boolean isOutTime(MyApp mApp, String key,int timeS){
		// True means the caller should refresh; it stays true when no timestamp is cached.
		boolean isUpDate=true;
		String lastPullDataTime = mApp.getCacheString(key);
		if(!StringUtils.isEmpty(lastPullDataTime)){
			boolean beOverTime=false;
			// The cached value is a millisecond time saved as a string; non-numeric text makes
			// parseDouble throw NumberFormatException, which is not caught here.
			double data = Double.parseDouble(lastPullDataTime);
			// timeS is in seconds: with 1,000,000 ms cached and timeS 60, the data is stale once
			// now exceeds 1,060,000 ms.
			if(DateUtil.getSysTimeSecond() > (data+timeS*1000)){
				beOverTime = true;
			}else{
				beOverTime = false;
			}
			if(beOverTime){
				// Restarting the period here means the next call within timeS seconds returns
				// false.
				mApp.removeCache(key);
				mApp.saveCache(key,DateUtil.getSysTimeSecond()+"");
			}else{
				isUpDate=false;
			}
		}else{
			// First use records the current time so later calls have a baseline.
			mApp.removeCache(key);
			mApp.saveCache(key,DateUtil.getSysTimeSecond()+"");
		}
		return isUpDate;
	}
}
