package com.dalvadex.shangm.act.chat.mssagefunc.videocompress;

/**
 * 
 *  类: InitListener <br>
 *  描述: 初始化监听 <br>
 */
public interface InitListener {
    /**
     * 初始化成功
     */
    void onLoadSuccess();

    /**
     * 初始化失败
     */
    void onLoadFail(String reason);
}
