/*
 * Network helpers for sharing a link into a group chat, plus a shared error-tip helper.
 * getImageAndTitle posts a URL to the server for its title and picture, with a blocking progress
 * dialog shown until the reply arrives. getNewsMsg posts the link fields to create the news
 * message, stamps the logged-in user's name and oid on the returned GMsg, saves it locally and
 * announces it through local broadcasts. Both go through HttpUtil.HttpPost with an anonymous
 * Handler whose branches treat what 0 as a response body to parse and 1 as a failure. Results
 * reach callers through ActionCallbackListener, and the class holds no state.
 */
package com.dalvadex.shangm.act.chat.mssagefunc;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.core.ActionCallbackListener;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.GetNewsModel;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.news.NewsMsg;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.HttpUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.UUID;

import org.xutils.http.RequestParams;

public class LoadFuncUtils {
    /**
     * 获取链接的标题和图片
     *
     * @param url
     * @param listener
     */
    public static void getImageAndTitle(final Context context, String url, final ActionCallbackListener<GetNewsModel> listener) {
        // The endpoint URL is built on the base address returned by LoadChatDataUtils.getSSL.
        RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(context) + "/god/groupMsg/getNewsUrl");
        params.addBodyParameter("url", url);
        // The progress dialog is dismissed as the first step of handleMessage, before any null
        // check, so every delivered reply closes it.
        DialogUtils.showProgress("", context, "", false);
        // A no-argument Handler binds to the calling thread's Looper, so callers must be on a
        // thread that has one.
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                DialogUtils.disProgress("");
                // A reply with a null body does nothing further, and the listener is not called at
                // all.
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GetNewsModel getNewsModel = GetNewsModel.fromJson(msg.obj.toString());
                            if (getNewsModel != null) {
                                // Only error "0" reaches onSuccess. A non-zero error shows the
                                // server's description, or the invalid-URL text when there is
                                // none. An unparsable body shows the network tip, and the listener
                                // hears nothing in either case.
                                if ("0".equals(getNewsModel.getError())) {
                                    listener.onSuccess(getNewsModel);
                                } else {
                                    if (getNewsModel.getError_description() != null && getNewsModel.getError_description().length() > 0) {
                                        DialogUtils.showConfirmDialog(context, getNewsModel.getError_description());
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_invalid_url));
                                    }
                                }
                            } else {
                                showNetTip(context, null);
                            }
                            break;
                        // This is the only branch in this method that reports onFailure to the
                        // caller.
                        case 1:
                            listener.onFailure(null, null);
                            LoadChatDataUtils.handleSyMessage(msg, context);
                            showNetTip(context, null);
                            break;
                        default:
                            showNetTip(context, null);
                            break;
                    }
                }
            }
        }, null, null);
    }


    /**
     * Only non-empty url, title, pic and gno are sent. tgs is sent whenever it is non-null, even
     * when empty.
     */
    public static void getNewsMsg(final Context context, String url, String title, String pic, final String gno, String tgs, final String gpTp, final ActionCallbackListener<GMsg> listener) {
        RequestParams params = new RequestParams(LoadChatDataUtils.getSSL(context) + "/god/groupMsg/195162");
        if (!StringUtils.isEmpty(url)) {
            params.addBodyParameter("url", url);
        }
        if (!StringUtils.isEmpty(title)) {
            params.addBodyParameter("title", title);
        }
        if (!StringUtils.isEmpty(pic)) {
            params.addBodyParameter("pic", pic);
        }
        if (!StringUtils.isEmpty(gno)) {
            params.addBodyParameter("gno", gno);
        }
        if (tgs != null) {
            params.addBodyParameter("tgs", tgs);
        }
        //每次请求附带随机标记
        params.addBodyParameter("mark", UUID.randomUUID().toString());
        HttpUtil.getInstance().HttpPost(params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.obj != null) {
                    switch (msg.what) {
                        case 0:
                            GMsg data = GMsg.fromJson(msg.obj.toString());
                            // On success, the name and publisher oid of the logged-in user are
                            // written into the message, and the NewsMsg is re-serialised back into
                            // the msg body. The type is then set from gpTp, and the message is
                            // saved before any broadcast goes out, so it is already stored when
                            // receivers are notified.
                            if (data != null && "0".equals(data.getError())) {
                                LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
                                if (login != null && !StringUtils.isEmpty(login.getNm())) {
                                    data.setNm(login.getNm());
                                }
                                NewsMsg newTs = NewsMsg.fromJson(data.getMsg());
                                if (login != null && !StringUtils.isEmpty(login.getUoid())) {
                                    newTs.setPubOid(login.getUoid());
                                }
                                data.setMsg(NewsMsg.toJson(newTs));
                                LoadChatDataUtils.updateGmsgType(data, gpTp);
                                MsgDao.saveGmsg(ViewHolderUtils.getDb(), data);
                                // Three local broadcasts follow: a general one carrying the
                                // message, one whose action is suffixed with the requested gno,
                                // and one suffixed with the returned gno. Receivers must register
                                // the exact concatenated action; for example, gno "g1" gives the
                                // base action followed by "g1".
                                Intent intent0 = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_FINISH_MSG_REFRESH_DATA");
                                intent0.putExtra("msg", data);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(intent0);
                                Intent sMsgIntent = new Intent("com.dalvadex.shangm.action.ACTION_GP_SENT_MSG_REFRESH_DATA" + gno);
                                LocalBroadcastManager.getInstance(context).sendBroadcast(sMsgIntent);
                                Intent newIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_TO_KF_ACT" + data.getGno());
                                LocalBroadcastManager.getInstance(context).sendBroadcast(newIntent);
                                listener.onSuccess(data);
                            } else if (data != null && "-2".equals(data.getError())) {
                                listener.onFailure(null, null);

                                if (!StringUtils.isEmpty(data.getMsg())) {
                                    DialogUtils.showConfirmDialog(context, data.getMsg());
                                } else {
                                    if (data.getError_description() != null) {
                                        if (data.getError_description() != null && data.getError_description().length() > 0) {
                                            DialogUtils.showConfirmDialog(context, data.getError_description());
                                        } else {
                                            DialogUtils.showMessage(context, context.getString(R.string.lb_invalid_url));
                                        }
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_invalid_url));
                                    }
                                }
                            } else {
                                // Other errors follow the same fallback order, and a body that
                                // does not parse shows the generic network tip.
                                listener.onFailure(null, null);
                                if (data == null) {
                                    showNetTip(context, null);
                                } else if (!StringUtils.isEmpty(data.getMsg())) {
                                    DialogUtils.showConfirmDialog(context, data.getMsg());
                                } else {
                                    if (data.getError_description() != null && data.getError_description().length() > 0) {
                                        DialogUtils.showConfirmDialog(context, data.getError_description());
                                    } else {
                                        DialogUtils.showMessage(context, context.getString(R.string.lb_invalid_url));
                                    }
                                }
                            }
                            break;
                        // There is no default branch, so any other what code does nothing and
                        // leaves the listener uncalled.
                        case 1:
                            listener.onFailure(null, null);
                            DialogUtils.showMessage(context, context.getString(R.string.msg_err_server));
                            break;
                    }
                }
            }
        }, null, null);
    }

    /**
     * A non-empty description is shown in a confirm dialog; null or "" falls back to the generic
     * network message. Every call in this file passes null, so they all get the generic text.
     */
    public static void showNetTip(Context context, String error_description) {
        if (error_description != null && error_description.length() > 0) {
            DialogUtils.showConfirmDialog(context, error_description);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_600));
        }
    }
}
