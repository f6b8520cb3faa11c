// Stand-in for the Weibo SDK 4.x com.sina.weibo.sdk.share.WbShareHandler (the 4.x API is not
// served). It answers as a device without Weibo: a share that must go through the Weibo client
// goes nowhere. A result intent is read the way the SDK reads the one Weibo sends back.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    /** The result extra of the Weibo share answer and its values. */
    private static final String ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final int ERR_FAIL = 2;

    public WbShareHandler(Activity activity) {
    }

    /** Registers the app with the Weibo client; there is none to register with. */
    public void registerApp() {
    }

    /** clientOnly true asks for the Weibo client; there is none, so nothing is sent. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent data, WbShareCallback callback) {
        if (data == null || data.getExtras() == null || callback == null) {
            return;
        }
        switch (data.getIntExtra(ERRCODE, -1)) {
            case ERR_OK:
                callback.onWbShareSuccess();
                break;
            case ERR_CANCEL:
                callback.onWbShareCancel();
                break;
            case ERR_FAIL:
                callback.onWbShareFail();
                break;
        }
    }
}
