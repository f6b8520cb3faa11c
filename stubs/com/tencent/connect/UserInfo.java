// Stand-in for the QQ open SDK's com.tencent.connect.UserInfo (not served): the QQ profile of the
// signed-in user. Without QQ there is no QQ account to read, so the listener gets an error.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

public class UserInfo {
    public UserInfo(Context context, QQToken token) {
    }

    public void getUserInfo(IUiListener listener) {
        listener.onError(new UiError(-6, "QQ未安装", "QQ未安装，无法读取QQ资料"));
    }
}
