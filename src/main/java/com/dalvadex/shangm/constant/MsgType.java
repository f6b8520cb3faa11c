/*
 * Defines message type codes as strings, plus static lookup maps keyed by them: msgTypeMap gives
 * each code an int, msgTypeNameMap a string resource and msgTypeIconMap a drawable. Several
 * constants share a value, so they act as the same map key, and a later put for that value
 * replaces an earlier one. msgUnOpenMap starts null, unlike the other maps.
 */
package com.dalvadex.shangm.constant;

import android.support.v4.util.ArrayMap;

import com.dalvadex.shangm.R;

public class MsgType {

    //群聊发起分享旅程
    public static final String MSG_TYPE_TRIP_SHARE = "10";

    //群聊发起客服中心
    public static final String MSG_TYPE_SERVICE = "20";

    //地图
    public static final String MSG_TYPE_LOCATION = "30";

    //群聊发起名片
    public static final String MSG_TYPE_NAME_CARD = "40";

    //群聊发起旅程PDU
    public static final String MSG_TYPE_TRIP_PDU = "50";

    //娱乐 (发送红包)
    public static final String MSG_TYPE_RED_PAPER = "120";

    //广播
    public static final String MSG_TYPE_AD = "100";
    //补充“订购码“---->代客下单
    public static final String MSG_TYPE_GOODS_OFF = "55";

    //电子时光轴
    public static final String MSG_TYPE_TRAVEL_LIVE = "75";

    //文字 80
    public static final String MSG_TYPE_TEXT = "80";

    //图片 110
    public static final String MSG_TYPE_PIC = "110";

    //语音 190
    public static final String MSG_TYPE_AUDIO = "190";

    //资讯 90
    public static final String MSG_TYPE_NEWS = "90";

    public static final String MSG_TYPE_TRIP_VOTE = "180";

    //智能视频
    public static final String MSG_TYPE_SMART_VIDEO = "230";

    //全球购结账
    public static final String MSG_TYPE_GLOBAL_GOODS = "11";
    public static final String MSG_TYPE_GLOBAL_GOODS_BS = "302";

    public static final String MSG_TYPE_GLOBAL_GOODS_PAYINFO = "200";
    /**
     * PAY_SUCCESSFUL and PAY_OK are both "210" and compare equal.
     */
    public static final String MSG_TYPE_GLOBAL_GOODS_PAY_SUCCESSFUL = "210";
    public static final String MSG_TYPE_GLOBAL_GOODS_PAY_OK="210";
    public static final String MSG_TYPE_GLOBAL_GOODS_CONFIRM="205";
    public static final String MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK="211";


    //红包领取
    public static final String MSG_TYPE_RED_PAPER_RECVICE = "121";
    //PADIU下单
    public static final String MSG_TYPE_PDU_ORDER = "201";

    //PDU成功
    public static final String MSG_TYPE_PDU_ORDER_OK = "202";

    //旅程上传点播记录
    public static final String MSG_TYPE_JL = "500";

    public static final String MSG_TYPE_GROUP_CARD = "70";

    //发送悬赏
    public static final String MSG_TYPE_SEND_REWARD = "160";

    //系统公告
    public static final String MSG_TYPE_SYS_NOTICE = "9999";

    //系统消息按钮
    public static final String MSG_BTN_TYPE_9999001 = "9999001";

    //全球购消息
    public static final String MSG_BTN_TYPE_GLOBAL_GOODS = "11";

    //购买宝贝
    public static final String MSG_TYPE_PURCH_GO = "10_1";

    //非好友
    public static final String MSG_TYPE_NOT_FRI = "3333";

    //回录分享返回
    public static final String MSG_TYPE_TRIP_SHARE_KILL = "301";
    public static final String MSG_TYPE_RECOMMENT_RECORE = "430";//分享里的回录


    //文件类型
    public static final String MSG_TYPE_FILE = "300";

    /**
     * Shares "30" with MSG_TYPE_LOCATION. In msgTypeNameMap the later put for this constant
     * replaces the location label with lb_msg_type_location_in; in msgTypeIconMap both puts give
     * the same icon.
     */
    public static final String MSG_BTN_TYPE_LOCATION_INTERNAL = "30"; //内地用户

    public static final String MSG_BTN_TYPE_LOCATION_EXTERNAL = "31"; //非内地用户

    public static final String MSG_BTN_TYPE_RED_PAPER = "60";

    //出拳类型1-石头2-剪刀3-布
    public static final String PAPER_TYPE_STONE = "1";
    /**
     * Values 1 to 3 follow the stone, scissors, cloth order above and match the keys of
     * paperTypeMap.
     */
    public static final String PAPER_TYPE_SCISSORS = "2";
    public static final String PAPER_TYPE_CLOTH = "3";

    public static ArrayMap<String, Integer> msgTypeMap = new ArrayMap<>();

    static {
        // GLOBAL_GOODS ("11") gets 15. GOODS_OFF ("55") gets 55 instead of continuing the
        // sequence.
        msgTypeMap.put(MSG_TYPE_TRIP_SHARE, 1);
        msgTypeMap.put(MSG_TYPE_SERVICE, 2);
        msgTypeMap.put(MSG_TYPE_LOCATION, 3);
        msgTypeMap.put(MSG_TYPE_NAME_CARD, 4);
        msgTypeMap.put(MSG_TYPE_TRIP_PDU, 5);
        msgTypeMap.put(MSG_TYPE_RED_PAPER, 6);
        msgTypeMap.put(MSG_TYPE_PIC, 7);
        msgTypeMap.put(MSG_TYPE_TEXT, 8);
        msgTypeMap.put(MSG_TYPE_RED_PAPER_RECVICE, 9);
        msgTypeMap.put(MSG_TYPE_SYS_NOTICE, 10);
        msgTypeMap.put(MSG_TYPE_SEND_REWARD, 11);
        msgTypeMap.put(MSG_TYPE_PURCH_GO, 12);
        msgTypeMap.put(MSG_TYPE_AUDIO, 13);
        msgTypeMap.put(MSG_TYPE_NEWS, 14);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS, 15);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_PAYINFO, 16);
        // PAY_SUCCESSFUL ("210") gets 17; PAY_OK has the same value, so looking it up also returns
        // 17.
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_PAY_SUCCESSFUL, 17);
        msgTypeMap.put(MSG_TYPE_TRIP_VOTE, 18);
        // CONFIRM_OK ("211") is put three times, with 19, 20 and 24. Each put replaces the last,
        // so the map holds 211 mapped to 24, and no key maps to 19 or 20.
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK, 19);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK, 20);
        msgTypeMap.put(MSG_TYPE_PDU_ORDER, 21);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM, 22);
        msgTypeMap.put(MSG_TYPE_PDU_ORDER_OK, 23);
        msgTypeMap.put(MSG_TYPE_GLOBAL_GOODS_CONFIRM_OK, 24);
        msgTypeMap.put(MSG_TYPE_SMART_VIDEO, 25);//智能视频
        msgTypeMap.put(MSG_TYPE_GOODS_OFF, 55);
    }


    /**
     * Not every code has a label; MSG_TYPE_TEXT and MSG_TYPE_AUDIO are absent, so get returns null
     * for them. Red paper is keyed by MSG_BTN_TYPE_RED_PAPER ("60"), not MSG_TYPE_RED_PAPER
     * ("120"), so a lookup with "120" finds nothing.
     */
    public static ArrayMap<String, Integer> msgTypeNameMap = new ArrayMap<>();

    static {
        msgTypeNameMap.put(MSG_TYPE_TRIP_SHARE, R.string.lb_msg_image_group); //来合群
        msgTypeNameMap.put(MSG_TYPE_SERVICE, R.string.lb_msg_type_service);
        msgTypeNameMap.put(MSG_TYPE_LOCATION, R.string.lb_msg_type_location);
        msgTypeNameMap.put(MSG_TYPE_NAME_CARD, R.string.lb_msg_type_name_card);
        msgTypeNameMap.put(MSG_TYPE_NEWS, R.string.lb_msg_type_news);
        msgTypeNameMap.put(MSG_TYPE_TRIP_PDU, R.string.lb_msg_type_tour_pdu);
        msgTypeNameMap.put(MSG_BTN_TYPE_RED_PAPER, R.string.lb_msg_type_red_paper);
        msgTypeNameMap.put(MSG_TYPE_PIC, R.string.lb_pic);
        msgTypeNameMap.put(MSG_TYPE_SEND_REWARD, R.string.lb_send_reward);
        msgTypeNameMap.put(MSG_BTN_TYPE_LOCATION_INTERNAL, R.string.lb_msg_type_location_in);
        msgTypeNameMap.put(MSG_TYPE_TRIP_VOTE, R.string.lb_trip_vote);//投票推送
        msgTypeNameMap.put(MSG_TYPE_SMART_VIDEO, R.string.lb_msg_type_video);//智能视频
        msgTypeNameMap.put(MSG_TYPE_GOODS_OFF, R.string.lb_msg_type_goods_off);
    }

    /**
     * Same key set as msgTypeNameMap. TRIP_SHARE, SERVICE and GOODS_OFF share one icon, and so do
     * NAME_CARD and TRIP_PDU.
     */
    public static ArrayMap<String, Integer> msgTypeIconMap = new ArrayMap<>();

    static {
        msgTypeIconMap.put(MSG_TYPE_TRIP_SHARE, R.drawable.icon_funtion_tw); //来合群
        msgTypeIconMap.put(MSG_TYPE_SERVICE, R.drawable.icon_funtion_tw);
        msgTypeIconMap.put(MSG_TYPE_LOCATION, R.drawable.icon_funtion_location);
        msgTypeIconMap.put(MSG_TYPE_NAME_CARD, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MSG_TYPE_NEWS, R.drawable.icon_funtion_link);
        msgTypeIconMap.put(MSG_TYPE_TRIP_PDU, R.drawable.ic_msg_type_pdu_click);
        msgTypeIconMap.put(MSG_BTN_TYPE_RED_PAPER, R.drawable.icon_funtion_game);
        msgTypeIconMap.put(MSG_TYPE_PIC, R.drawable.icon_funtion_pic);
        msgTypeIconMap.put(MSG_TYPE_SEND_REWARD, R.drawable.icon_funtion_reward);
        msgTypeIconMap.put(MSG_BTN_TYPE_LOCATION_INTERNAL, R.drawable.icon_funtion_location);
        msgTypeIconMap.put(MSG_TYPE_TRIP_VOTE, R.drawable.icon_funtion_vote);//投票推送
        msgTypeIconMap.put(MSG_TYPE_SMART_VIDEO, R.drawable.icon_funtion_smallvideo);
        msgTypeIconMap.put(MSG_TYPE_GOODS_OFF, R.drawable.icon_funtion_tw);
    }

    //未开启消息类型
    public static ArrayMap<String, Integer> msgUnOpenMap;

    /**
     * Keys are the literals "1" to "3", equal to the PAPER_TYPE constants' values.
     */
    public static ArrayMap<String, Integer> paperTypeMap = new ArrayMap<>();

    static {
        paperTypeMap.put("1", R.string.lb_paper_stone);
        paperTypeMap.put("2", R.string.lb_paper_scissors);
        paperTypeMap.put("3", R.string.lb_paper_cloth);
    }
}
