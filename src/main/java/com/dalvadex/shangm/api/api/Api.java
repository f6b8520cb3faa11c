/*
 * Shared API constants: the app key, plus the code and message used for connection time-outs.
 */
package com.dalvadex.shangm.api.api;

public class Api {
    public static final String APP_KEY = "ANDROID_KCOUPON";
    public static final String TIME_OUT_EVENT = "CONNECT_TIME_OUT";
    public static final String TIME_OUT_EVENT_MSG = "连接服务器失败";
}
