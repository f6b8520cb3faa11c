/*
 * String action keys, grouped by the comments into share targets, open actions, game results and
 * single-chat actions. Every value is a distinct lowercase key, so the constants can be compared
 * with equals or used as switch cases without clashing.
 */
package com.dalvadex.shangm.constant;

public class Tiptype {

    //分享
    public static final String TIP_TYPE_SHARE = "share";
    public static final String TIP_TYPE_SHARE_QQ = "share_qq";
    public static final String TIP_TYPE_SHARE_ZONE = "share_qq_zone";
    public static final String TIP_TYPE_SHARE_WX = "share_wx";
    public static final String TIP_TYPE_SHARE_PYQ = "share_wx_pyq";
    public static final String TIP_TYPE_SHARE_WB = "share_weibo";

    //点击 打开
    public static final String TIP_TYPE_ACTION_OPEN_NAV = "open_nav";
    public static final String TIP_TYPE_ACTION_OPEN_IMG = "open_img";
    public static final String TIP_TYPE_ACTION_OPEN_VIDEO = "open_video";
    public static final String TIP_TYPE_ACTION_OPEN_VOICEG = "open_voice";
    public static final String TIP_TYPE_ACTION_OPEN_WEB = "open_web";
    public static final String TIP_TYPE_ACTION_OPEN_PROD = "open_prod";
    public static final String TIP_TYPE_ACTION_OPEN_FILE = "open_file";

    //消息游戏
    public static final String TIP_TYPE_GAME_LOSE = "game_lose";
    public static final String TIP_TYPE_GAME_WIN = "game_win";
    public static final String TIP_TYPE_GAME_WIN_CATCH = "game_win_catch";

    //单聊个人
    public static final String TIP_TYPE_ACTION_SHARE_LR = "share_grp";
    public static final String TIP_TYPE_ACTION_SHARE_GRP_QR = "share_grp_qr";
    public static final String TIP_TYPE_ACTION_OPEN_QQ = "view_qq";
    public static final String TIP_TYPE_ACTION_OPEN_WX = "view_wx";
    public static final String TIP_TYPE_ACTION_OPEN_WB = "view_weibo";
}
