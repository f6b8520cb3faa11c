// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareCallback (the 4.x API is not
// served): the outcome of a share, handed over by WbShareHandler.doResultIntent.
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
