package com.dalvadex.shangm.act.chat.mssagefunc.videocompress;

/**
 * 
 *  类: CompressListener <br>
 *  描述: 视频压缩 监听 <br>
 */
public interface CompressListener {
    /**
     * 压缩成功
     *
     * @param video  压缩结果
     */
    void onExecSuccess(String video);

    /**
     * 压缩失败
     *
     * @param videoPath 失败信息
     */
    void onExecFail(String videoPath);

    /**
     * 压缩进度
     *
     * @param progress 压缩进度
     */
    void onExecProgress(String progress);

}
