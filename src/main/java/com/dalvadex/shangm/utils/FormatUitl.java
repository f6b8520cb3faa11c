/*
 * Converts between date strings, Date objects and epoch milliseconds using shared static
 * SimpleDateFormat patterns. Most String-to-String helpers parse the input with one pattern and
 * reformat it with another, so the input must match the parsing pattern, not the output one. The
 * static formatters use the device's default time zone and, except sdf_EE, its default locale;
 * only getDate_yyyyMMdd_GMT fixes a zone. Parse failures surface as ParseException, except in
 * getDate_yyyyMMdd_to_, which returns null.
 */
package com.dalvadex.shangm.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class FormatUitl {
    /**
     * Only the month is unpadded here, so month 3 day 5 prints as 3月05日, while the MM/dd patterns
     * below print 03 and 05.
     */
    public static final SimpleDateFormat sdf_MM_DD_z = new SimpleDateFormat("M月dd日");
    /**
     * EE prints the weekday in the default locale, so its text follows the device language; only
     * sdf_EE fixes the locale.
     */
    public static final SimpleDateFormat sdf_MM_DD_WW = new SimpleDateFormat("MM月dd日,EE");
    public static final SimpleDateFormat sdf_MM_DD_W = new SimpleDateFormat("MM-dd EE");
    public static final SimpleDateFormat sdf_YY_MM_DD_WW = new SimpleDateFormat("yyyy-MM-dd(EE)");
    public static final SimpleDateFormat sdf_YYMMDD_WW = new SimpleDateFormat("yyyy-MM-dd EE");
    public static final SimpleDateFormat sdf_MM_DD = new SimpleDateFormat("MM-dd");
    public static final SimpleDateFormat sdf_YYYY_MM_DD = new SimpleDateFormat("yyyy-MM-dd");
    public static final SimpleDateFormat sdf_YYYYMMDDHHMM = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * hh is the 12-hour field (01 to 12) and no AM/PM marker is printed, so an hour of 13 comes
     * out as 01.
     */
    public static final SimpleDateFormat sdf_YYYYMMDDhhMM = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    public static final SimpleDateFormat sdf_MMDDHHMM = new SimpleDateFormat("M月d日 HH:mm");
    public static final SimpleDateFormat sdf_HHMM = new SimpleDateFormat("HH:mm");
    public static final SimpleDateFormat sdf_hhMM = new SimpleDateFormat("hh:mm");
    public static final SimpleDateFormat sdf_YYYYMMDDEEHHMM = new SimpleDateFormat("yyyy-M-d EE HH:mm");
    public static final SimpleDateFormat sdf_YYYYMMDDHHMMSS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat sdf_YYYYMMDD = new SimpleDateFormat("yyyy年MM月dd日");
    public static final SimpleDateFormat sdf_YYYYMMDD_HHSS = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    public static final SimpleDateFormat sdf_MMDD_HHSS = new SimpleDateFormat("MM月dd日 HH:mm");
    public static final SimpleDateFormat sdf_EE = new SimpleDateFormat("EE", Locale.CHINA);
    public static final SimpleDateFormat sdf_YY_MM_DD = new SimpleDateFormat("yyyy/MM/dd");
    public static final SimpleDateFormat sdf_yyyyMMdd = new SimpleDateFormat("yyyyMMdd");
    public static final SimpleDateFormat sdf_yyyyMMdd_hhmmss = new SimpleDateFormat("yyyyMMdd_hhmmss");

    /**
     * Only minutes and seconds of the instant are printed, so hours are dropped: 125000 ms gives
     * 02:05, and 3725000 ms (1 h 2 min 5 s) also gives 02:05, in a zone whose offset is whole
     * hours.
     */
    public static String getTimeFromMillisecond(Long millisecond) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm:ss");
        Date date = new Date(millisecond);
        // millisecond是从1970年到现在以毫秒为单位.getTime()返回也是该值.
        String timeStr = sdf.format(date);
        return timeStr;
    }

    /**
     * parse reads from the start of the text and may leave trailing text unused, so a yyyy-MM-dd
     * HH:mm value is accepted and its time discarded; the formatter is lenient by default, so
     * month 13 rolls into the next year instead of failing.
     */
    public static Date getDate_YYYY_MM_DD(String date) throws ParseException {
        return sdf_YYYY_MM_DD.parse(date);
    }
    public static Date getDate_YYYY_MM_DD_HH_MM(String date) throws ParseException {
        return sdf_YYYYMMDDHHMM.parse(date);
    }

    public static Date getDate_YYYY_MM_DD_HH_MM_SS(String date) throws ParseException {
        return sdf_YYYYMMDDHHMMSS.parse(date);
    }

    public static String getTime_HHMM(Date date) throws ParseException {
        return sdf_HHMM.format(date);
    }

    public static String getTime_hhMM(Date date) throws ParseException {
        return sdf_hhMM.format(date);
    }

    public static String getDate_YYYY_MM_DD(Date date) throws ParseException {
        return sdf_YYYY_MM_DD.format(date);
    }

    /**
     * This and the helpers through getDate_MM_DD take a yyyy-MM-dd string, go through
     * getDate_YYYY_MM_DD(String) and differ only in the output pattern.
     */
    public static String getDate_MM_DD_z(String date) throws ParseException {
        return sdf_MM_DD_z.format(getDate_YYYY_MM_DD(date));
    }

    public static String getDate_MM_DD_WW(String date) throws ParseException {
        return sdf_MM_DD_WW.format(getDate_YYYY_MM_DD(date));
    }

    public static String getDate_MM_DD_W(String date) throws ParseException {
        return sdf_MM_DD_W.format(getDate_YYYY_MM_DD(date));
    }

    public static String getDate_YY_MM_DD_W(String date) throws ParseException {
        return sdf_YY_MM_DD_WW.format(getDate_YYYY_MM_DD(date));
    }

    public static String getDate_YYMMDD_W(String date) throws ParseException {
        return sdf_YYMMDD_WW.format(getDate_YYYY_MM_DD(date));
    }

    public static String getDate_MM_DD(String date) throws ParseException {
        return sdf_MM_DD.format(getDate_YYYY_MM_DD(date));
    }
    /**
     * sTime must be decimal epoch milliseconds, not a date string; non-numeric text throws
     * NumberFormatException rather than ParseException, and "60000" means one minute after the
     * epoch.
     */
    public static String getDate_YYYYMMDDHHMM(String sTime) throws ParseException {
        long time= Long.parseLong(sTime);
        return sdf_YYYYMMDDHHMM.format(new Date(time));
    }
    public static String getDate_YYYYMMDDHHMM(Date date) throws ParseException {
        return sdf_YYYYMMDDHHMM.format(date);
    }

    public static Date getDate_StoD_YYYYMMDDHHMM(String date) throws ParseException {
        return sdf_YYYYMMDDHHMM.parse(date);
    }
    /**
     * Expects yyyy-MM-dd HH:mm input and outputs unpadded month and day with the time, so month 3
     * day 5 at 14:30 gives 3月5日 14:30; seconds appear in neither pattern.
     */
    public static String getDate_StoS_YYYYMMDDHHMMSS(String date) throws ParseException {
        return sdf_MMDDHHMM.format(getDate_StoD_YYYYMMDDHHMM(date));
    }

    /**
     * Keeps only the time of a yyyy-MM-dd HH:mm value; the next method uses 12-hour hh, so 14:30
     * becomes 02:30 there.
     */
    public static String getTime_StoS_HHSS(String date) throws ParseException {
        return sdf_HHMM.format(getDate_StoD_YYYYMMDDHHMM(date));
    }

    public static String getTime_StoS_hhSS(String date) throws ParseException{
        return sdf_hhMM.format(getDate_StoD_YYYYMMDDHHMM(date));
    }

    /**
     * Output has unpadded month and day followed by the weekday in the default locale, e.g. month
     * 3 day 5 at 09:00 gives the year, 3-5, the weekday, then 09:00.
     */
    public static String getDate_Stos_YYYYMMDDEEHHMM(String date) throws ParseException {
        return sdf_YYYYMMDDEEHHMM.format(getDate_YYYY_MM_DD_HH_MM(date));
    }

    public static String getDate_DtoS_YYYYMMDDHHMMSS(Date date) throws ParseException {
        return sdf_YYYYMMDDHHMMSS.format(date);
    }

    /*** 参数为 yyyy-MM-dd HH:mm 的时间 输出为 M月dd日  */
    public static String getDate_StoS_MMDD(String date) throws ParseException {
        return sdf_MM_DD_z.format(getDate_YYYY_MM_DD_HH_MM(date));
    }

    /**
     * Input must include seconds; they are parsed then dropped, and a value without :ss fails to
     * parse.
     */
    public static String getTime_YYYYMMDDHHMMSS_StoS_HHSS(String date) throws ParseException {
        return sdf_HHMM.format(getDate_YYYY_MM_DD_HH_MM_SS(date));
    }

    public static String getDate_StoS_YYYYMMDD(String date) throws ParseException {
        return sdf_YYYYMMDD.format(getDate_StoD_YYYYMMDDHHMM(date));
    }
    public static String getStoS_YYYYMMDDHHMMSS_to_YYYYMMDD(String date) throws ParseException {
        return sdf_YYYY_MM_DD.format(getDate_YYYY_MM_DD_HH_MM_SS(date));
    }


    public static String getStoS_YYYYMMDDHHMM_to_YYYYMMDD_HHSS(String date) throws ParseException {
        return sdf_YYYYMMDD_HHSS.format(getDate_YYYY_MM_DD_HH_MM(date));
    }

    public static String getStoS_YYYYMMDDHHMM_to_YYYYMMDD_HHSS(Date date) throws ParseException {
        return sdf_YYYYMMDD_HHSS.format(date);
    }
    /**
     * long格式转成date再根据需求转成String格式
     **/
    public static String getTimeToS_DateByLong(long time, SimpleDateFormat sdf) {
        Date date = new Date(time);
        return sdf.format(date);
    }

    /**
     * The weekday text is always Chinese because sdf_EE is built with Locale.CHINA, whatever the
     * device language.
     */
    public static String getDate_EE(Date date) throws ParseException {
        return sdf_EE.format(date);
    }

    public static String getDate_YY_MM_DD(Date date) throws ParseException {
        return sdf_YY_MM_DD.format(date);
    }

    public static String getDate_yyyyMMdd_GMT(Date date){
        // The zone is set on a copy of the static formatter before formatting, so the day is counted at
        // UTC+8 whatever the device zone is.
        SimpleDateFormat sdf = (SimpleDateFormat) sdf_yyyyMMdd.clone();
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String dateS = sdf.format(date);
        return dateS;
    }
    /**
     * Converts compact yyyyMMdd text to yyyy-MM-dd through a Date; a ParseException is swallowed
     * and null is returned, so callers must check for null.
     */
    public static String getDate_yyyyMMdd_to_(String date){
        Date pDate = null;
        String s = null;
        try {
            pDate = sdf_yyyyMMdd.parse(date);
            s = sdf_YYYY_MM_DD.format(pDate);
        } catch (ParseException e) {

        }
        return s;
    }
    public static String getDate_MM_DD_z(Date date) throws ParseException {
        return sdf_MM_DD_z.format(date);
    }

}
