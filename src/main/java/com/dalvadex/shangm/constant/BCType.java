/*
 * Holds the action strings that let separate parts of the app address one another. A sender and a
 * receiver meet only when both use the same string, so these constants are the vocabulary they
 * share. The class has only public static final String fields and no methods, so there is no state
 * to set up and no call order to keep. Java copies such compile-time constants into every class
 * that reads them, so a changed value takes effect in a user only once that user is compiled
 * again. Several values differ from their field names, and two pairs of fields hold one shared
 * value; comments below point these out.
 */
package com.dalvadex.shangm.constant;

/**
 * Each constant is an action name, and only its string value is compared wherever it is matched,
 * never the constant's name. Two constants with the same value are the same action, so changing a
 * value changes which senders and receivers meet. Most values carry the
 * "com.dalvadex.shangm.action." prefix; the few that don't are noted where they occur.
 */
public class BCType {
    /**
     * Every value from here through ACTION_SEND_LIVE_SEARCH_GNOS is the shared prefix followed by
     * the field's own name. A reader can take the string straight from the name only in blocks
     * like this one; further down, some values depart from their names.
     */
    public static final String ACTION_CHAT_DIS_SCROLL = "com.dalvadex.shangm.action.ACTION_CHAT_DIS_SCROLL";
    public static final String ACTION_DI_SELECT_TO_BOTTOM = "com.dalvadex.shangm.action.ACTION_DI_SELECT_TO_BOTTOM";
    /**
     * The value spells REFRSH exactly as the field name does. A string spelled REFRESH is a
     * different value and would not match this action.
     */
    public static final String ACTION_DI_REFRSH_NEW_DATA_LTS = "com.dalvadex.shangm.action.ACTION_DI_REFRSH_NEW_DATA_LTS";
    public static final String ACTION_JPUSH_REFRSH_NEW_DATA_LTS = "com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_NEW_DATA_LTS";
    /**
     * This differs from the previous value only by the inserted DI_. The two are separate actions,
     * so code that matches one string does not see the other.
     */
    public static final String ACTION_JPUSH_REFRSH_DI_NEW_DATA_LTS = "com.dalvadex.shangm.action.ACTION_JPUSH_REFRSH_DI_NEW_DATA_LTS";
    /**
     * The value keeps the LISTENNER spelling from the name. Any string typed out by hand has to
     * repeat it letter for letter, or it will not match.
     */
    public static final String ACTION_CHAT_LONG_LISTENNER = "com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER";
    public static final String ACTION_LIVE_LR_SERVICE = "com.dalvadex.shangm.action.ACTION_LIVE_LR_SERVICE";
    public static final String ACTION_CHANGE_GENDER = "com.dalvadex.shangm.action.ACTION_CHANGE_GENDER";
    public static final String ACTION_SELF_INTRODUCTION = "com.dalvadex.shangm.action.ACTION_SELF_INTRODUCTION";
    public static final String ACTION_EDIT_NICK = "com.dalvadex.shangm.action.ACTION_EDIT_NICK";
    public static final String ACTION_EDIT_HEADIMG = "com.dalvadex.shangm.action.ACTION_EDIT_HEADIMG";
    public static final String ACTION_REMARK_NOTE = "com.dalvadex.shangm.action.ACTION_REMARK_NOTE";
    //直播间封禁服务
    public static final String ACTION_LIVE_OPEN_GAG_SERVICE = "com.dalvadex.shangm.action.ACTION_LIVE_OPEN_GAG_SERVICE";
    public static final String ACTION_CHAT_GET_NEW_PROD = "com.dalvadex.shangm.action.ACTION_CHAT_GET_NEW_PROD";
    public static final String ACTION_CHAT_CREATE_JL = "com.dalvadex.shangm.action.ACTION_CHAT_CREATE_JL";
    public static final String ACTION_TAN_MU = "com.dalvadex.shangm.action.ACTION_TAN_MU";
    /**
     * This value, ACTION_GAG and ACTION_LIVE_OPEN_GAG_SERVICE all mention GAG, but they are three
     * separate strings. Each reaches only code that uses that exact string.
     */
    public static final String ACTION_LIVE_SET_GAG = "com.dalvadex.shangm.action.ACTION_LIVE_SET_GAG";
    public static final String ACTION_CHAT_DI_HAS_NEW_MSG = "com.dalvadex.shangm.action.ACTION_CHAT_DI_HAS_NEW_MSG";
    public static final String ACTION_CHAT_LT_CNT = "com.dalvadex.shangm.action.ACTION_CHAT_LT_CNT";
    public static final String ACTION_SEND_DEST_CITY = "com.dalvadex.shangm.action.ACTION_SEND_DEST_CITY";
    public static final String ACTION_SEND_START_CITY = "com.dalvadex.shangm.action.ACTION_SEND_START_CITY";
    public static final String ACTION_SEND_LIVE_SEARCH = "com.dalvadex.shangm.action.ACTION_SEND_LIVE_SEARCH";
    public static final String ACTION_SEND_LIVE_SEARCH_GNOS = "com.dalvadex.shangm.action.ACTION_SEND_LIVE_SEARCH_GNOS";
    /**
     * The value ends in ACTION_SEND_PURCHASE_NEW, not in this field's name. It is the same string
     * that the field ACTION_SEND_PURCHASE_NEW holds further down. Sending under either name
     * therefore reaches code that matches on the other. Changing either of the two values would
     * split them into separate actions.
     */
    public static final String ACTION_SEND_UPDATE_LIVE_ROOM = "com.dalvadex.shangm.action.ACTION_SEND_PURCHASE_NEW";
    public static final String ACTION_UPDATE_LOCAL_CONTACTS = "com.dalvadex.shangm.action.ACTION_UPDATE_LOCAL_CONTACTS";
    public static final String ACTION_CONTACTS_RELOAD = "com.dalvadex.shangm.action.ACTION_CONTACTS_RELOAD";
    public static final String ACTION_SEND_PERMISSION_TYPE = "com.dalvadex.shangm.action.ACTION_SEND_PERMISSION_TYPE";
    /**
     * This value starts with the whole of ACTION_SECKILL_AREA's value and adds _ALL. Because only
     * whole strings are compared, the two never match each other.
     */
    public static final String ACTION_SECKILL_AREA_ALL = "com.dalvadex.shangm.action.ACTION_SECKILL_AREA_ALL";
    public static final String ACTION_SECKILL_DATA_RELOAD = "com.dalvadex.shangm.action.ACTION_SECKILL_DATA_RELOAD";
    public static final String ACTION_CLOSE_CHOOSE_BUYER = "com.dalvadex.shangm.action.ACTION_CLOSE_CHOOSE_BUYER";
    /**
     * ACTION_CLOSE_CHOOSE_BUYER, on the line above, is a separate value even though it ends with
     * this one's text. A close and a choose are never confused.
     */
    public static final String ACTION_CHOOSE_BUYER = "com.dalvadex.shangm.action.ACTION_CHOOSE_BUYER";
    //群权限弹出请求框
    public static final String ACTION_GP_REQUST_PERMMITION = "com.dalvadex.shangm.action.ACTION_GP_REQUST_PERMMITION";
    public static final String ACTION_FOOTBALL_RERULT = "com.dalvadex.shangm.action.ACTION_FOOTBALL_RERULT";
    public static final String ACTION_FAN_DISA_SENDMSG = "com.dalvadex.shangm.action.ACTION_FAN_DISA_SENDMSG";
    //禁言
    public static final String ACTION_GAG = "com.dalvadex.shangm.action.ACTION_GAG";
    public static final String ACTION_SEARCH_FRIEND = "com.dalvadex.shangm.action.ACTION_SEARCH_FRIEND";
    public static final String ACTION_LOAD_USER_DATA_FINISH = "com.dalvadex.shangm.action.ACTION_LOAD_USER_DATA_FINISH";
    //定位返回到国内
    public static final String ACTION_LOCATED_CHINA = "com.dalvadex.shangm.action.ACTION_LOCATED_CHINA";
    //TAB
    public static final String ACTION_TO_MAIN_SY = "com.dalvadex.shangm.action.ACTION_TO_MAIN_SY";
    public static final String ACTION_TO_MAIN_MINE = "com.dalvadex.shangm.action.ACTION_TO_MAIN_MINE";
    public static final String ACTION_SEND_CHANGE_PURCHASE = "com.dalvadex.shangm.action.ACTION_SEND_CHANGE_PURCHASE";
    /**
     * This value is the leading part of both ACTION_SEND_PURCHASE_NEW and
     * ACTION_SEND_UPDATE_LIVE_ROOM. Whole-string matching keeps it apart from both of them and
     * from ACTION_SEND_CHANGE_PURCHASE.
     */
    public static final String ACTION_SEND_PURCHASE = "com.dalvadex.shangm.action.ACTION_SEND_PURCHASE";
    //进入新的的订单
    public static final String ACTION_SEND_PURCHASE_NEW = "com.dalvadex.shangm.action.ACTION_SEND_PURCHASE_NEW";
    public static final String ACTION_LOCATION_SEARCH_SELETE = "com.dalvadex.shangm.action.ACTION_LOCATION_SEARCH_SELETE";
    public static final String ACTION_SECKILL_AREA = "com.dalvadex.shangm.action.ACTION_SECKILL_AREA";
    public static final String ACTION_PUBLISH_GOODS_OFF = "com.dalvadex.shangm.action.ACTION_PUBLISH_GOODS_OFF";
    public static final String ACTION_USER_SELECT_PDU_SCENE = "com.dalvadex.shangm.action.ACTION_USER_SELECT_PDU_SCENE";
    public static final String ACTION_PICWALL_UPDATA_TRIPSHARE = "com.dalvadex.shangm.action.ACTION_PICWALL_UPDATA_TRIPSHARE";
    /**
     * This mirrors ACTION_PICWALL_UPDATA_TRIPSHARE with the two words swapped. The values differ,
     * so an update in one direction never triggers handling for the other direction.
     */
    public static final String ACTION_TRIPSHARE_UPDATA_PICWALL = "com.dalvadex.shangm.action.ACTION_TRIPSHARE_UPDATA_PICWALL";
    public static final String ACTION_PDU_MAKE_SELECT_TS_FINISH = "com.dalvadex.shangm.action.ACTION_PDU_MAKE_SELECT_TS_FINISH";
    public static final String ACTION_TOURPEEREXT_TOTOP_PAY = "com.dalvadex.shangm.action.ACTION_TOURPEEREXT_TOTOP_PAY";
    public static final String ACTION_SY_NX_YEAR_PAY = "com.dalvadex.shangm.action.ACTION_SY_NX_YEAR_PAY";
    public static final String ACTION_SY_BS_PAY = "com.dalvadex.shangm.action.ACTION_SY_BS_PAY";
    public static final String ACTION_SY_BS_PAY_RELOAD = "com.dalvadex.shangm.action.ACTION_SY_BS_PAY_RELOAD";
    public static final String ACTION_SEND_MSG_PERSON_NAME_CARD = "com.dalvadex.shangm.action.ACTION_SEND_MSG_PERSON_NAME_CARD";
    public static final String ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU = "com.dalvadex.shangm.action.ACTION_SEND_MSG_VOTE_TO_PERSON_OR_GROPU";
    public static final String ACTION_SEND_MSG_SHARE_PDU = "com.dalvadex.shangm.action.ACTION_SEND_MSG_SHARE_PDU";
    //发送单图片消息
    public static final String ACTION_SEND_MSG_SINGLE_PIC = "com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_";
    /**
     * This value and the next two have no dotted prefix; each is just the field name. The same
     * holds for the goods-order, group-share and address values further down. These are kept apart
     * from the others by their bare names alone.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST = "ACTION_LIVE_ROOM_SETTING_ADDFRIEND_ST";
    public static final String ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST = "ACTION_LIVE_ROOM_SETTING_CREATORONLY_ST";
    public static final String ACTION_LIVE_ROOM_SETTING_ADMINS_ST = "ACTION_LIVE_ROOM_SETTING_ADMINS_ST";
    //发送单字符信息
    public static final String ACTION_SEND_MSG_SINGLE_TEXT = "com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_TEXT_";
    public static final String ACTION_MSG_SINGLE_PIC = "com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC";
    public static final String ACTION_MSG_SINGLE_PIC_GLOBAL = "com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC_GLOBAL";
    /**
     * The lowercase req is part of the value. A string with different letter case is a different
     * value and does not match.
     */
    public static final String ACTION_MSG_req_PAY = "com.dalvadex.shangm.action.ACTION_MSG_req_PAY";
    //群聊更新
    public static final String ACTION_GROUP_INACTIVE = "com.dalvadex.shangm.action.ACTION_GROUP_INACTIVE";
    /**
     * The value is the prefix plus MSG_, not the field name. It is the leading part of
     * ACTION_GROUP_MSG_DEL's value, which is the prefix plus MSG_DEL. Since whole strings are
     * compared, the two stay separate.
     */
    public static final String ACTION_GROUP_MSG = "com.dalvadex.shangm.action.MSG_";
    public static final String ACTION_GROUP_UPDATE = "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE";
    /**
     * ACTION_GPLIST_DEL_GP further down holds this same string. A delete sent under either name
     * reaches code registered under both.
     */
    public static final String ACTION_GROUP_DELETE = "com.dalvadex.shangm.action.ACTION_GROUP_DELETE";
    public static final String ACTION_GROUP_MSG_SENT_VIDEO = "com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO";
    public static final String ACTION_GROUP_VIDEO_DOWNING = "com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWNING";
    public static final String ACTION_GROUP_VIDEO_DOWN = "com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN";
    public static final String ACTION_GROUP_VIDEO_DOWN_PAUSE = "com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_PAUSE";
    public static final String ACTION_GROUP_VIDEO_DOWN_FINISH = "com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_FINISH";
    /**
     * This differs from ACTION_GROUP_VIDEO_DOWN_FINISH only by TRIP in place of GROUP. A finished
     * trip video download and a finished group video download are separate actions.
     */
    public static final String ACTION_TRIP_VIDEO_DOWN_FINISH = "com.dalvadex.shangm.action.ACTION_TRIP_VIDEO_DOWN_FINISH";

    public static final String ACTION_TRIP_SHARE_PULL_NEW_DATA = "com.dalvadex.shangm.action.ACTION_TRIP_SHARE_PULL_NEW_DATA";
    public static final String ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH = "com.dalvadex.shangm.action.ACTION_TRIP_SHARE_PULL_NEW_DATA_RFRESH";
    public static final String ACTION_RECOMMENT_NOTI = "com.dalvadex.shangm.action.ACTION_RECOMMENT_NOTI";
    public static final String ACTION_RECOMMENT_NEW = "com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW";

    public static final String ACTION_MSG_VIDEO_RECORD_END = "com.dalvadex.shangm.action.ACTION_MSG_VIDEO_RECORD_END";
    public static final String ACTION_MSG_VIDEO_FINISH = "com.dalvadex.shangm.action.ACTION_MSG_VIDEO_FINISH";

    public static final String ACTION_GROUP_MSG_SENT_AUDIO = "com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_AUDIO";
    public static final String ACTION_GROUP_MSG_SENDING_AUDIO = "com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENDING_AUDIO";

    /**
     * This adds _PROGRESS to ACTION_GROUP_MSG_SENT_VIDEO's value. Progress updates and the
     * sent-video action never match each other.
     */
    public static final String ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS = "com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_VIDEO_PROGRESS";
    /**
     * The value is the prefix plus MSG_DEL, not the field name. Code that types the string by hand
     * must use MSG_DEL.
     */
    public static final String ACTION_GROUP_MSG_DEL = "com.dalvadex.shangm.action.MSG_DEL";
    public static final String ACTION_FINSH_GROUPCHAT = "com.dalvadex.shangm.action.ACTION_FINSH_GROUPCHAT";
    public static final String ACTION_GROUP_MSG_SENT_FAIL = "com.dalvadex.shangm.action.ACTION_GROUP_MSG_SENT_FAIL";
    /**
     * The value ends in ACTION_GROUP_UPDATE_NAME rather than in MOD_GPNM. Its trailing _NAME sets
     * it apart from ACTION_GROUP_UPDATE, so a name change and a general group update stay separate
     * actions.
     */
    public static final String ACTION_MOD_GPNM = "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_NAME";
    public static final String ACTION_MSG_AUDIO_FILE_BROKEN = "com.dalvadex.shangm.action.ACTION_MSG_AUDIO_FILE_BROKEN";
    public static final String ACTION_MYPDU_REFRESH_LIST = "com.dalvadex.shangm.action.ACTION_MYPDU_REFRESH_LIST";

    public static final String ACTION_COIN_CHANGE = "com.dalvadex.shangm.action.ACTION_COIN_CHANGE";
    public static final String ACTION_DELETE_INDEX = "com.dalvadex.shangm.action.ACTION_DELETE_INDEX";
    public static final String ACTION_REALOADINDEX = "com.dalvadex.shangm.action.ACTION_REALOADINDEX";
    /**
     * The value spells COMMNET, while the next constant spells COMMENT. Code matching one spelling
     * never sees the other.
     */
    public static final String ACTION_RECOMMENT_DEL_COMMNET = "com.dalvadex.shangm.action.ACTION_RECOMMENT_DEL_COMMNET";
    public static final String ACTION_RECOMMENT_DEL_COMMENT_MSG = "com.dalvadex.shangm.action.ACTION_RECOMMENT_DEL_COMMENT_MSG";
    public static final String ACTION_RECOMMENT_MSG = "com.dalvadex.shangm.action.ACTION_RECOMMENT_MSG";
    /**
     * This keeps the COMMNET spelling as well. A string spelled COMMENT is a different value and
     * will not reach it.
     */
    public static final String ACTION_RECOMMENT_COMMNET = "com.dalvadex.shangm.action.ACTION_RECOMMENT_COMMNET";
    public static final String ACTION_RECOMMENT_LIKE = "com.dalvadex.shangm.action.ACTION_RECOMMENT_LIKE";
    public static final String ACTION_RECOMMENT_CLICK = "com.dalvadex.shangm.action.ACTION_RECOMMENT_CLICK";
    public static final String ACTION_WX_LOGIN = "com.dalvadex.shangm.action.ACTION_WX_LOGIN";
    public static final String ACTION_BAND_PHONE_FINISH = "com.dalvadex.shangm.action.ACTION_BAND_PHONE_FINISH";
    public static final String ACTION_FINISH_RECHARGE_PAY = "com.dalvadex.shangm.action.ACTION_FINISH_RECHARGE_PAY";
    public static final String ACTION_MIFMT_TO_WALLET = "com.dalvadex.shangm.action.ACTION_MIFMT_TO_WALLET";
    public static final String ACTION_FINISH_WX_PAY = "com.dalvadex.shangm.action.ACTION_FINISH_WX_PAY";
    public static final String ACTION_GROUP_HIDE_UPDATE = "com.dalvadex.shangm.action.ACTION_GROUP_HIDE_UPDATE";
    public static final String ACTION_GP_ADD_MEM = "com.dalvadex.shangm.action.ACTION_GP_ADD_MEM";
    public static final String ACTION_GP_SEARCH_ADD_MEM = "com.dalvadex.shangm.action.ACTION_GP_SEARCH_ADD_MEM";
    public static final String ACTION_GP_DEL_MEM = "com.dalvadex.shangm.action.ACTION_GP_DEL_MEM";
    public static final String ACTION_GP_SEARCH_DEL_MEM = "com.dalvadex.shangm.action.ACTION_GP_SEARCH_DEL_MEM";
    public static final String ACTION_GP_REMOVE_CHAT_MSG = "com.dalvadex.shangm.action.ACTION_GP_REMOVE_CHAT_MSG";
    public static final String ACTION_GP_UPDATE_CHAT_MSG = "com.dalvadex.shangm.action.ACTION_GP_UPDATE_CHAT_MSG";
    /**
     * This value, ACTION_SQ_REFRSH_NEW_DATA_LTS and the DI and JPUSH refresh values near the top
     * differ only in their middle letters, and each is a separate action.
     */
    public static final String ACTION_GP_REFRSH_NEW_DATA_LTS = "com.dalvadex.shangm.action.ACTION_GP_REFRSH_NEW_DATA_LTS";
    public static final String ACTION_GP_UPDATA_NICKNAME = "com.dalvadex.shangm.action.ACTION_GP_UPDATA_NICKNAME";
    public static final String ACTION_SQ_REFRSH_NEW_DATA_LTS = "com.dalvadex.shangm.action.ACTION_SQ_REFRSH_NEW_DATA_LTS";
    public static final String ACTION_GP_DID_GROUP_PAY = "com.dalvadex.shangm.action.ACTION_GP_DID_GROUP_PAY";
    public static final String ACTION_GP_UPD_GROUP_PAY = "com.dalvadex.shangm.action.ACTION_GP_UPD_GROUP_PAY";
    public static final String ACTION_GP_SENT_MSG_REFRESH_DATA = "com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA";
    /**
     * The inserted FINISH_ makes this a separate action from ACTION_GP_SENT_MSG_REFRESH_DATA on
     * the line above. One never stands in for the other.
     */
    public static final String ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA = "com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA";
    /**
     * The value spells RESYCLEVIEW as the name does. Any string typed out by hand has to repeat
     * that spelling.
     */
    public static final String ACTION_GP_DIS_TOUCH_RESYCLEVIEW = "com.dalvadex.shangm.action.ACTION_GP_DIS_TOUCH_RESYCLEVIEW";


    public static final String ACTION_CHAT_SELECT_SQ = "com.dalvadex.shangm.action.ACTION_CHAT_SELECT_SQ";
    public static final String ACTION_CHAT_SENT_TW_VIDEO = "com.dalvadex.shangm.action.ACTION_CHAT_SENT_TW_VIDEO";
    /**
     * The value keeps CHANCE and MEMNER from the name. Code has to use these letters exactly for
     * the action to match.
     */
    public static final String ACTION_CHAT_CHANCE_MEMNER = "com.dalvadex.shangm.action.ACTION_CHAT_CHANCE_MEMNER";
    public static final String ACTION_CHAT_CHANGE_LR_INTRO_PIC = "com.dalvadex.shangm.action.ACTION_CHAT_CHANGE_LR_INTRO_PIC";
    public static final String ACTION_LIVE_ANCHOR_SERVICE = "com.dalvadex.shangm.action.ACTION_LIVE_ANCHOR_SERVICE";

    public static final String ACTION_UPDATE_PDU_PLAY = "com.dalvadex.shangm.action.ACTION_UPDATE_PDU_PLAY";
    public static final String ACTION_UPDATE_PDU_LOCATION = "com.dalvadex.shangm.action.ACTION_UPDATE_PDU_LOCATION";
    public static final String ACTION_CHAT_DEL_NEW_PRO = "com.dalvadex.shangm.action.ACTION_CHAT_DEL_NEW_PRO";


    public static final String ACTION_MYPDU_INSERT_NEW = "com.dalvadex.shangm.action.ACTION_MYPDU_INSERT_NEW";

    //群聊分享上 弹窗更新按钮状态
    public static final String ACTION_UPDATE_SENDMSG_BTN_STATE = "com.dalvadex.shangm.action.ACTION_UPDATE_SENDMSG_BTN_STATE";
    public static final String ACTION_SENDMSG_BTN_PANEL_2 = "com.dalvadex.shangm.action.ACTION_SENDMSG_BTN_PANEL_2";

    public static final String ACTION_UPDATE_SELECT = "com.dalvadex.shangm.action.ACTION_UPDATE_SELECT";
    /**
     * This adds _DEL to ACTION_UPDATE_SELECT's value. A deselect and a select are two actions, not
     * one with a flag.
     */
    public static final String ACTION_UPDATE_SELECT_DEL = "com.dalvadex.shangm.action.ACTION_UPDATE_SELECT_DEL";
    public static final String ACTION_ALBUM_SELECT_STATE_CHANGE = "com.dalvadex.shangm.action.ACTION_ALBUM_SELECT_STATE_CHANGE";


    public static final String ACTION_SY_CLICK = "com.dalvadex.shangm.action.ACTION_SY_CLICK";
    public static final String ACTION_PUBLISH_TOUR_NEWS = "com.dalvadex.shangm.action.ACTION_PUBLISH_TOUR_NEWS";
    public static final String ACTION_PUBLISH_TOUR_PEER_EXT = "com.dalvadex.shangm.action.ACTION_PUBLISH_TOUR_PEER_EXT";
    public static final String ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG = "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG";
    public static final String ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG = "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_LIVE_GROUP_MSG";
    public static final String ACTION_PUBLISH_TRIP_SHARE_NEWS = "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_NEWS";
    public static final String ACTION_VOTE_PUBLIDH = "com.dalvadex.shangm.action.ACTION_VOTE_PUBLIDH";
    /**
     * The value spells PUBLIDH, as does ACTION_VOTE_PUBLIDH above. The added _TO makes the two
     * separate actions.
     */
    public static final String ACTION_VOTE_PUBLIDH_TO = "com.dalvadex.shangm.action.ACTION_VOTE_PUBLIDH_TO";
    public static final String ACTION_VOTE_TYPE = "com.dalvadex.shangm.action.ACTION_VOTE_TYPE";

    public static final String ACTION_COVER_PUBLISHED_REFRESH_MYPDU_LIST = "com.dalvadex.shangm.action.ACTION_COVER_PUBLISHED_REFRESH_MYPDU_LIST";
    public static final String ACTION_NEW_PUBLISHED_REFRESH_MYPDU_LIST = "com.dalvadex.shangm.action.ACTION_NEW_PUBLISHED_REFRESH_MYPDU_LIST";
    public static final String ACTION_MAKE_PDU_CLEAR_CACHE_PDU_FINISH = "com.dalvadex.shangm.action.ACTION_MAKE_PDU_CLEAR_CACHE_PDU_FINISH";

    public static final String ACTION_DALVADEX_NO_NET = "com.dalvadex.shangm.action.ACTION_DALVADEX_NO_NET";

    public static final String ACTION_MSG_REFRESH = "com.dalvadex.shangm.action.ACTION_MSG_REFRESH";
    public static final String ACTION_NO_PERMISSION = "com.dalvadex.shangm.action.ACTION_NO_PERMISSION";
    /**
     * ACTION_DALVADEX_NO_NET, a few lines up, is a separate string. Losing and regaining the
     * network are reported under two different actions.
     */
    public static final String ACTION_DALVADEX_NET = "com.dalvadex.shangm.action.ACTION_DALVADEX_NET";
    public static final String ACTION_MINE_VALIDA_STATE = "com.dalvadex.shangm.action.ACTION_MINE_VALIDA_STATE";
    public static final String ACTION_MINE_ANCHOR_TYPE_YES = "com.dalvadex.shangm.action.ACTION_MINE_ANCHOR_TYPE_YES";
    public static final String ACTION_SHARE_AUDIO_UI_START = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_START";
    public static final String ACTION_SHARE_AUDIO_UI_FINISH = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_UI_FINISH";
    public static final String ACTION_SHARE_AUDIO_R_UI_START = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_START";
    public static final String ACTION_SHARE_AUDIO_R_UI_COUNTDOWN = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_COUNTDOWN";
    /**
     * The audio-sharing values in this block each carry SHARE_AUDIO. The R_UI ones are separate
     * strings from the plain UI_START and UI_FINISH ones above, so each stage has its own action.
     */
    public static final String ACTION_SHARE_AUDIO_R_UI_FINISH = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_UI_FINISH";
    public static final String ACTION_SHARE_AUDIO_PLAY = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PLAY";
    public static final String ACTION_SHARE_AUDIO_PAUSE = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_PAUSE";

    public static final String ACTION_SHARE_AUDIO_R_RECORD = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_RECORD";
    public static final String ACTION_SHARE_AUDIO_R_FINISH = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_FINISH";
    public static final String ACTION_SHARE_AUDIO_R_CANCEL = "com.dalvadex.shangm.action.ACTION_SHARE_AUDIO_R_CANCEL";

    /**
     * These five values mirror ACTION_SHARE_AUDIO_PLAY through ACTION_SHARE_AUDIO_R_CANCEL, with
     * GROUP in place of SHARE. Group audio events and shared audio events never reach each other's
     * receivers.
     */
    public static final String ACTION_GROUP_AUDIO_PLAY = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PLAY";
    public static final String ACTION_GROUP_AUDIO_PAUSE = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE";
    public static final String ACTION_GROUP_AUDIO_R_RECORD = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_RECORD";
    public static final String ACTION_GROUP_AUDIO_R_FINISH = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_FINISH";
    public static final String ACTION_GROUP_AUDIO_R_CANCEL = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_CANCEL";

    /**
     * This value and the next have no dotted prefix; each is only the field name.
     */
    public static final String ACTION_GOODS_ORDER_LOADDATA = "ACTION_GOODS_ORDER_LOADDATA";
    public static final String ACTION_GOODS_ORDER_UNHANDLER = "ACTION_GOODS_ORDER_UNHANDLER";
    public static final String ACTION_GROUP_TO_KF_ACT = "com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT";
    /**
     * The value uses the "com.dalvadex.emsq.action." prefix instead of the "shangm" prefix used
     * elsewhere. It is still distinct from every other value here.
     */
    public static final String ACTION_GROUP_TOURIST_LOGIN = "com.dalvadex.emsq.action.ACTION_GROUP_TOURIST_LOGIN";
    /**
     * These UI values mirror the ACTION_SHARE_AUDIO_UI and R_UI values, with GROUP in place of
     * SHARE, and stay distinct from them.
     */
    public static final String ACTION_GROUP_AUDIO_UI_START = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_START";
    public static final String ACTION_GROUP_AUDIO_UI_FINISH = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_UI_FINISH";
    public static final String ACTION_GROUP_AUDIO_R_UI_START = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_START";
    public static final String ACTION_GROUP_AUDIO_R_UI_COUNTDOWN = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_COUNTDOWN";
    public static final String ACTION_GROUP_AUDIO_R_UI_FINISH = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_R_UI_FINISH";
    /**
     * This value has no R_UI_, so it is a separate action from ACTION_GROUP_AUDIO_R_UI_COUNTDOWN
     * above. The SHARE_AUDIO set has no plain COUNTDOWN value to match it.
     */
    public static final String ACTION_GROUP_AUDIO_COUNTDOWN = "com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_COUNTDOWN";

    public static final String ACTION_DELETE_FRIEND = "com.dalvadex.shangm.action.ACTION_DELETE_FRIEND";
    /**
     * The value is ACTION_GROUP_DELETE's string, not one built from this field's name. Deleting
     * from the group list and the group delete action are therefore the same action.
     */
    public static final String ACTION_GPLIST_DEL_GP = "com.dalvadex.shangm.action.ACTION_GROUP_DELETE";

    public static final String ACTION_GROUP_DISMISS = "com.dalvadex.shangm.action.ACTION_GROUP_DISMISS";
    public static final String ACTION_ADD_FRIEND = "com.dalvadex.shangm.action.ACTION_ADD_FRIEND";
    /**
     * The value ends with a space after DRAFT, and that space is part of the string. A string
     * built without the space is a different value and will not match this action.
     */
    public static final String ACTION_GROUP_UPDATE_DRAFT = "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_DRAFT ";
    public static final String ACTION_GROUP_UPDATE_FINISH = "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH";
    public static final String ACTION_GROUP_UPDATE_LAST_MSG_FINISH = "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_LAST_MSG_FINISH";
    public static final String ACTION_GROUP_UPDATE_FINISH_TOP = "com.dalvadex.shangm.action.ACTION_GROUP_UPDATE_FINISH_TOP";
    public static final String ACTION_GROUP_EDIT_BG = "com.dalvadex.shangm.action.ACTION_GROUP_EDIT_BG";//编辑群聊背景
    public static final String ACTION_GROUP_MEMBER_SEARCH = "com.dalvadex.shangm.action.ACTION_GROUP_MEMBER_SEARCH";//群聊搜索
    public static final String ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP = "ACTION_GROUP_CARD_SETTING_SHARE_TO_GROUP";//群分享
    public static final String ACTION_LIVE_BEST_SHARE_TO_GROUP = "ACTION_LIVE_BEST_SHARE_TO_GROUP";//群分享
    /**
     * Unlike the two group-share values above it, this value ends with an underscore. None of the
     * three has a dotted prefix.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP = "ACTION_LIVE_ROOM_SETTING_SHARE_TO_GROUP_";//群分享
    public static final String ACTION_MESSAGE_TO_TOP = "com.dalvadex.shangm.action.ACTION_MESSAGE_TO_TOP";//消息置顶
    public static final String ACTION_MESSAGE_TOP_CANCLE = "com.dalvadex.shangm.action.ACTION_MESSAGE_TOP_CANCLE";//取消消息置顶
    public static final String ACTION_GROUP_MSG_REWARD = "com.dalvadex.shangm.action.ACTION_GROUP_MSG_REWARD";//点赞
    public static final String ACTION_CHANGE_ADDRESS_DONE = "ACTION_CHANGE_ADDRESS_DONE";//选择地址
    /**
     * A trailing underscore that the field name lacks is part of this value.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_PIC_CHANGE = "com.dalvadex.shangm.action.ACTION_LIVE_ROOM_SETTING_PIC_CHANGE_";//选择Logo
    /**
     * The value leaves out SETTING_ and ends with an underscore. It is the prefix plus
     * LIVE_ROOM_PIC_ADD_, not the prefix plus this field's name.
     */
    public static final String ACTION_LIVE_ROOM_SETTING_PIC_ADD = "com.dalvadex.shangm.action.ACTION_LIVE_ROOM_PIC_ADD_";//增加服务Logo
    /**
     * Like ACTION_CHANGE_ADDRESS_DONE, this value is the bare field name. The two differ only in
     * CREATE versus CHANGE, so creating and changing an address are separate actions despite the
     * matching trailing note.
     */
    public static final String ACTION_CREATE_ADDRESS_DONE = "ACTION_CREATE_ADDRESS_DONE";//选择地址
    public static final String ACTION_FRIEND_ACCEPT = "com.dalvadex.shangm.action.ACTION_FRIEND_ACCEPT";
    public static final String ACTION_FRIEND_REJECT = "com.dalvadex.shangm.action.ACTION_FRIEND_REJECT";
    public static final String ACTION_FORGET_PASSWORD = "com.dalvadex.shangm.action.ACTION_FORGET_PASSWORD";
    public static final String ACTION_UPDATE_INVITE = "com.dalvadex.shangm.action.ACTION_UPDATE_INVITE";
    public static final String ACTION_ADMIN_GAG_SENDMSG = "com.dalvadex.shangm.action.ACTION_ADMIN_GAG_SENDMSG";
    public static final String ACTION_ADMIN_SUCCESS = "com.dalvadex.shangm.action.ACTION_ADMIN_SUCCESS";
    public static final String ACTION_CREATE_ROOM_PAY = "com.dalvadex.shangm.action.ACTION_CREATE_ROOM_PAY";
    public static final String ACTION_SAVE_TAG_DATA = "com.dalvadex.shangm.action.ACTION_SAVE_TAG_DATA";
    public static final String ACTION_MINE_BINDING_PHONE = "com.dalvadex.shangm.action.ACTION_MINE_BINDING_PHONE";
    /**
     * The value keeps the FRINED spelling, and the RM value on the next line shares it. A string
     * spelled FRIEND matches neither.
     */
    public static final String ACTION_MAIN_NEW_FRINED_ADD = "com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_ADD";
    public static final String ACTION_MAIN_NEW_FRINED_RM = "com.dalvadex.shangm.action.ACTION_MAIN_NEW_FRINED_RM";
    /**
     * The value ends in ACTION_GROUP_REFRESH rather than in this field's name. Code that types the
     * string by hand must use GROUP_REFRESH.
     */
    public static final String ACTION_MAIN_SY_GPLIST_REFRESH = "com.dalvadex.shangm.action.ACTION_GROUP_REFRESH";
    public static final String ACTION_MAIN_GP_NEW_MSG_RP_ADD = "com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD";
    public static final String ACTION_MAIN_GP_NEW_MSG_RP_REMOVE = "com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_REMOVE";
    /**
     * This pairs with ACTION_MAIN_UPD_VER_RM, as the two lines above pair ADD with REMOVE. All
     * four are separate strings, so code that handles both an add and its removal has to match
     * both values.
     */
    public static final String ACTION_MAIN_UPD_VER_ADD = "com.dalvadex.shangm.action.ACTION_MAIN_UPD_VER_ADD";
    public static final String ACTION_MAIN_UPD_VER_RM = "com.dalvadex.shangm.action.ACTION_MAIN_UPD_VER_RM";

    public static final String ACTION_SKIP_TO_LIVE_ROOM = "com.dalvadex.shangm.action.ACTION_SKIP_TO_LIVE_ROOM";//跳至直播间

    public static final String ACTION_UPDATE_MAIN_AD = "com.dalvadex.shangm.action.ACTION_UPDATE_MAIN_AD";
    /**
     * The value spells OEDER as the name does. A string spelled ORDER does not match it.
     */
    public static final String ACTION_GOODS_OEDER_FINISH = "com.dalvadex.shangm.action.ACTION_GOODS_OEDER_FINISH";
    /**
     * This is separate from the group and friend delete values above. Deleting a trip share
     * reaches only code that matches this string.
     */
    public static final String ACTION_MINE_TRIPSHARE_DELETE = "com.dalvadex.shangm.action.ACTION_MINE_TRIPSHARE_DELETE";
}
