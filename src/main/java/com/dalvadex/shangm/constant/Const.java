/*
 * Holds app-wide constants and lookup tables, filled in static blocks when the class first loads.
 * Time-outs are in milliseconds. Storage paths are built from the external storage directory at
 * load time. The name-background and text-color lists are index-aligned, so one index picks
 * matching entries. screenWidth and msgBtnState are plain mutable statics that start at 0 and
 * null.
 */
package com.dalvadex.shangm.constant;

import android.os.Environment;
import android.support.v4.util.ArrayMap;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.model.group.MsgBtnState;

import java.util.ArrayList;
import java.util.List;

public class Const {
    /**
     * 1 * 60 * 1000 = 60000 ms, one minute.
     */
    public static final long TIMTOUT_SERVICE = 1 * 60 * 1000;//按住讲话的时间

    /**
     * 30 * 1000 = 30000 ms.
     */
    public static final long TIMTOUT = 30 * 1000;//视频通话的时间
    public static final String TEMP_TOKEN = "TEMP_TOKEN";//临时密码

    /**
     * Computed once at class load. Each path ends in a slash, so file names can be appended
     * directly.
     */
    public final static String DB_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex.db/";//数据库存放地址

    public final static String IMG_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex/img/";//图片存放地址

    public final static String AMR_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex/amr/";//语音存放地址

    public final static String VCR_SAVE_PATH = Environment.getExternalStorageDirectory() + "/com.dalvadex/vdr/";//视频存放地址

    /**
     * These two are not final, so unlike the others they can be reassigned at runtime.
     */
    public static int TS_TEXT_SHOWALL = 1;//微公告显示全文

    public static int TS_TEXT_NO_SHOWALL = 2;//微公告不显示全文

    public static int screenWidth;


    public static List<Integer> userBgs = new ArrayList<>();

    static {
        userBgs.add(R.drawable.ic_friend_top_bg);
    }

    //系统群组
    public static ArrayMap<String, String> sysGrpou = new ArrayMap<>();

    static {
        // Each key maps to itself, so the map works as a set: containsKey tells whether a group id
        // is a system group.
        sysGrpou.put("S1000001", "S1000001");
        sysGrpou.put("S1000002", "S1000002");
        sysGrpou.put("S1000005", "S1000005");
        sysGrpou.put("S1000009", "S1000009");
    }

    public static List<String> languaes = new ArrayList<>();

    static {
        //语种
        languaes.add("zh");
        languaes.add("en");
    }

    //名称背景
    public static List<Integer> gpNmColor = new ArrayList<>();

    static {
        // Six entries in the same color order as gpTxColor, so index i gives a circle background
        // and a text color that match.
        gpNmColor.add(R.drawable.circle_58aee5);
        gpNmColor.add(R.drawable.circle_fe7373);
        gpNmColor.add(R.drawable.circle_f5a623);
        gpNmColor.add(R.drawable.circle_88c527);
        gpNmColor.add(R.drawable.circle_9488e4);
        gpNmColor.add(R.drawable.circle_ff6816);
    }

    //名称
    public static List<Integer> gpTxColor = new ArrayList<>();

    static {
        gpTxColor.add(R.color.color_58aee5);
        gpTxColor.add(R.color.color_fe7373);
        gpTxColor.add(R.color.color_f5a623);
        gpTxColor.add(R.color.color_88c527);
        gpTxColor.add(R.color.color_9488e4);
        gpTxColor.add(R.color.color_ff6816);
    }

    //点背景
    public static List<Integer> gpDotColor = new ArrayList<>();

    static {
        // Seven entries in a different order from the two lists above, so its indexes do not line
        // up with theirs.
        gpDotColor.add(R.drawable.dot_58aee5);
        gpDotColor.add(R.drawable.dot_88c527);
        gpDotColor.add(R.drawable.dot_9488e4);
        gpDotColor.add(R.drawable.dot_df9a35);
        gpDotColor.add(R.drawable.dot_f5a623);
        gpDotColor.add(R.drawable.dot_fe7373);
        gpDotColor.add(R.drawable.dot_ff6816);
    }

    //消息按钮状态
    public static ArrayMap<String, MsgBtnState> msgBtnState;

    //头像
    public static List<Integer> userHead = new ArrayList<>();

    static {
        userHead.add(R.drawable.icon_random_head_0);
        userHead.add(R.drawable.icon_random_head_1);
    }

    //支付宝状态码
    public static List<Integer> payStatus = new ArrayList<>();

    static {
        // Order matters for index lookup: index 0 is the 9000 entry and the last is the catch-all
        // "other" entry.
        payStatus.add(R.string.lb_alipay_status_9000);
        payStatus.add(R.string.lb_alipay_status_8000);
        payStatus.add(R.string.lb_alipay_status_4000);
        payStatus.add(R.string.lb_alipay_status_4001);
        payStatus.add(R.string.lb_alipay_status_4003);
        payStatus.add(R.string.lb_alipay_status_4004);
        payStatus.add(R.string.lb_alipay_status_4005);
        payStatus.add(R.string.lb_alipay_status_4006);
        payStatus.add(R.string.lb_alipay_status_4010);
        payStatus.add(R.string.lb_alipay_status_6000);
        payStatus.add(R.string.lb_alipay_status_6001);
        payStatus.add(R.string.lb_alipay_status_6002);
        payStatus.add(R.string.lb_alipay_status_7001);
        payStatus.add(R.string.lb_alipay_status_other);
    }


    public static class Config {
        /**
         * A compile-time false, so any branch guarded only by it never runs.
         */
        public static final boolean DEVELOPER_MODE = false;
    }
}
