/*
 * Static helpers that open chat, shop and personal-center screens. Each builds an Intent, usually
 * carrying the group object under the "gp" key plus a few flags, and hands it to startActivity on
 * the given Context. Several chat entries first check the token type and send anonymous users
 * ("anony") to enterLogin instead. Others check network state or required data and show a dialog
 * when it is missing. Most personal-center entries then start ClickActionTraceService with an
 * "act"/"ext" pair, so every call is independent and no state is shared between methods.
 */
package com.dalvadex.shangm.act.chat.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;

import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.game.CreateGameAct;
import com.dalvadex.shangm.act.chat.mssagefunc.location.CreateLocationAct;
import com.dalvadex.shangm.act.chat.mssagefunc.news.CreateNewsAct;
import com.dalvadex.shangm.act.chat.mssagefunc.tw.PublishPhotoAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.VideoRecordAct;
import com.dalvadex.shangm.act.chat.setting.LiveRoomQcCodeAct;
import com.dalvadex.shangm.act.chat.setting.LiveRoomSettingAct;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.contact.ContactsAct;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.my.Charge.ChargeAct;
import com.dalvadex.shangm.act.my.MyWalletWebAct;
import com.dalvadex.shangm.act.my.myinfo.PersonInformationAct;
import com.dalvadex.shangm.act.my.order.MineOrderAct;
import com.dalvadex.shangm.act.my.setting.SettingAct;
import com.dalvadex.shangm.act.recomment.AdWebActivity;
import com.dalvadex.shangm.act.recomment.commentList.TripShareCommentFmt;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.liveroom.LRoom;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.NetUtils;
import com.dalvadex.shangm.utils.StringUtils;

import java.io.Serializable;
import java.util.List;

/**
 * Holds only static methods and no fields, so it is never instantiated and has nothing to
 * initialise before use.
 */
public class IntentUtils {




    /**
     * 进入商城
     */
    public static void entoBest(Context context, SyLR lr, GroupForbidden gpForbidden, List<String> adminIds, String isShare) {
        // lr must be non-null because its name is read below for "gpNm"; gpForbidden and adminIds
        // may be null.
        Intent intent = new Intent(context, BestGroupChatAct.class);
        intent.putExtra("gp", lr);
        // "changeSelected" is only present when forbidden-settings data exists, so the receiving
        // screen must handle the extra being absent.
        if (gpForbidden != null) {
            intent.putExtra("changeSelected",gpForbidden.getChangeSelected());
        }
        // The cast succeeds for null or a Serializable list such as ArrayList, but throws
        // ClassCastException for a list type that is not Serializable.
        intent.putExtra("adminIds", (Serializable) adminIds);
        intent.putExtra("isShare",isShare);
        intent.putExtra("gpNm", lr.getNm());
        context.startActivity(intent);
    }

    /**
     * 进入商品
     */
    public static void  entoGoods(Context context, SyLR lr, GroupForbidden gpForbidden, String msUrl){
        // Picks one of three outcomes in order: a non-empty shopping URL opens the web page,
        // otherwise a product list opens the native goods list, otherwise a "no data" dialog is
        // shown.
        if (gpForbidden != null && !StringUtils.isEmpty(gpForbidden.getShoppingUrl())) {//如果有商城地址就打开商城地址
            Intent intent = new Intent(context, AdWebActivity.class);
            intent.putExtra("url", gpForbidden.getShoppingUrl());//商城地址
            context.startActivity(intent);
        } else {
            // Reaching this branch guarantees gpForbidden is non-null, which the unguarded
            // getProdCata and getProdMapCata calls below rely on.
            if (gpForbidden != null && gpForbidden.getProds() != null) {
                Intent intent = new Intent(context, SyGoodsLrAct.class);
                Bundle bundle = new Bundle();
                if (lr != null) {//群组属性
                    bundle.putString("gno",lr.getGno());
                    if(lr.getOid() != null){
                        bundle.putString("oid",lr.getOid());
                    }
                }
                if(msUrl != null){//是否有秒杀商城地址
                    bundle.putString("miaosha",msUrl);
                }
                // Copies only the group number, service flag and name into a new LRoom; it stays
                // null when lr is null, so "lRoom" is then left out of the bundle.
                LRoom lRoom = null;
                if (lr != null) {
                    lRoom = new LRoom();
                    lRoom.setGno(lr.getGno());
                    lRoom.setIsService(lr.getIsService());
                    lRoom.setNm(lr.getNm());
                }

                if (lRoom != null) {//群组属性
                    bundle.putSerializable("lRoom", lRoom);
                }
                // These category collections and the product list are put as Serializable, so
                // their runtime types must implement it or the cast fails.
                if(gpForbidden.getProdCata() != null){//二级分类
                    bundle.putSerializable("prodCata", (Serializable) gpForbidden.getProdCata());
                }
                if(gpForbidden.getProdMapCata() != null){//一级分类
                    bundle.putSerializable("mapCata", (Serializable) gpForbidden.getProdMapCata());
                }
                if (gpForbidden.getProds() != null) {//全部产品集合
                    bundle.putSerializable("prod", (Serializable) gpForbidden.getProds());
                }
                intent.putExtras(bundle);
                context.startActivity(intent);
            } else {
                DialogUtils.showMyDialog(context, context.getString(R.string.lb_shopping_no_data));
            }
        }
    }

    /**
     * 进入二维码界面
     */
    public static void enterLrCode(Context context, SyLR lr,String token_type) {
        Intent intent = new Intent(context, LiveRoomQcCodeAct.class);
        intent.putExtra("gp",lr);
        context.startActivity(intent);

    }


    /**
     * 分享类型类型进入页面
     */
    public static void enterShareView(Context context, SyLR lr) {
        Intent intent = new Intent(context, ShareForPullAct.class);
        intent.putExtra("type", "SHARE_TYPE_LR");
        intent.putExtra("gp", lr);
        // Comparing from the constant side tolerates a null type, e.g. tp "25" gives
        // LIVEROOM_SHARE_OTHER_GROUP while null or "12" gives TYPE_GROUP_CARD_SHARE_OTHER_GROUP;
        // lr itself must still be non-null.
        if("25".equals(lr.getTp())){
            intent.putExtra("gpCard", "LIVEROOM_SHARE_OTHER_GROUP");
        }else{
            intent.putExtra("gpCard", "TYPE_GROUP_CARD_SHARE_OTHER_GROUP");
        }
        context.startActivity(intent);
    }

    /**
     * 进入设置界面
     */
    public static void enterSetting(Context context, SyLR lr,String token_type) {
        // Only the exact value "anony" diverts to login; null, "" or any other token type opens
        // settings.
        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {//如果是匿名用户，先转入登陆界面
            enterLogin(context);
        } else {
            Intent intent3 = new Intent(context, LiveRoomSettingAct.class);
            intent3.putExtra("gpNm", lr.getNm());
            intent3.putExtra("gp", lr);
            context.startActivity(intent3);
            // The trace service is started after the screen, with act TAP_SETTING and no "ext"
            // extra.
            Intent i = new Intent(context, ClickActionTraceService.class);
            i.putExtra("act", "TAP_SETTING");
            context.startService(i);
        }
    }


    /**
     * 行为分析界面显示的界面进入到动态界面
     */

    public static void enterActionView(final Context context, final LinearLayout ll_comment ){
        Intent ntent = new Intent(context, TripShareCommentFmt.class);
        context.startActivity(ntent);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread. The Runnable keeps context and ll_comment referenced
        // until it fires 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_comment.setVisibility(View.GONE);
                // Sent through LocalBroadcastManager, so only receivers registered in this process
                // for this action string get RecommentNew "N".
                Intent ntent2 = new Intent("com.dalvadex.shangm.action.ACTION_RECOMMENT_NEW");
                ntent2.putExtra("RecommentNew", "N");
                LocalBroadcastManager.getInstance(context).sendBroadcast(ntent2);
            }
        }, 1000);
    }


    /**
     * 进入图文编辑界面,选择图片编辑的界面
     */

    public static void enterTw(Context context,String token_tyep,SyLR lr){
        if (!StringUtils.isEmpty(token_tyep) && "anony".equals(token_tyep)) {//如果是匿名用户，先转入登陆界面
            enterLogin(context);
        } else {
            Intent intent = new Intent(context, PublishPhotoAct.class);
            intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
            intent.putExtra("gp", lr);
            // Allows up to 9 images, while enterSinglePic passes 1 to the same PublishPhotoAct.
            intent.putExtra("maxImg", 9);
            context.startActivity(intent);
        }
    }

    /**
     * 进入单图的编辑界面
     */
    public static void enterSinglePic(Context context, String token_type, SyLR lr) {
        if (!StringUtils.isEmpty(token_type) && "anony".equals(token_type)) {//如果是匿名用户，先转入登陆界面
            enterLogin(context);
        } else {
            Intent intent = new Intent(context, PublishPhotoAct.class);
            // The broadcast action gets the group number as a suffix only when getTfInfoStr is
            // non-null, e.g. gno "1001" gives "..._SINGLE_PIC_1001", otherwise the bare prefix, so
            // the listening side must register the matching form.
            if(lr.getTfInfoStr() != null){
                intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_" + lr.getGno());
            }else{
                intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_SEND_MSG_SINGLE_PIC_");
            }
            intent.putExtra("gp", lr);
            intent.putExtra("maxImg", 1);
            context.startActivity(intent);
        }
    }

    /**
     * 进入视频录制界面
     */
    public static void enterVideoRecordAct(Context context, String token_type, SyLR lr) {
        Intent intent = new Intent(context, VideoRecordAct.class);
        intent.putExtra("gp", lr);
        intent.putExtra("bc", "takeVideo");
        // Uses the same bcType action as enterTw, so the result reaches the same receiver as
        // multi-image publishing.
        intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_GROUP_MSG");
        context.startActivity(intent);
    }

    /**
     * 创建地址
     */
    public static void enterCreateLocation(Context context, String token_type, SyLR lr) {
        Intent intent = new Intent(context, CreateLocationAct.class);
        intent.putExtra("gp", lr);
        context.startActivity(intent);
    }


    /**
     * 创建红包
     */
    public static void enterCreateRedPacket(Context context, String token_type, SyLR lr) {
        // Checks connectivity before opening; when offline, the msg_err_1000 message is shown and
        // no screen starts.
        if (NetUtils.isNetworkConnected(context)) {
            Intent rpIntent = new Intent(context, CreateGameAct.class);
            // The group number and type are sent as separate extras alongside the whole group
            // object.
            rpIntent.putExtra("gno", lr.getGno());
            rpIntent.putExtra("gp", lr);
            rpIntent.putExtra("tp",lr.getTp());
            context.startActivity(rpIntent);
        } else {
            DialogUtils.showMessage(context, context.getString(R.string.msg_err_1000));
        }
    }


    /**
     * 创建新闻
     */
    public static void enterCreateNews(Context context, String token_type, SyLR lr) {

        // Does nothing at all, with no dialog, when lr is null or its group number is empty.
        if(lr != null){//群组属性
            if(!StringUtils.isEmpty(lr.getGno())){//群号
                Intent intent = new Intent(context, CreateNewsAct.class);
                intent.putExtra("bcType", "com.dalvadex.shangm.action.ACTION_PUBLISH_TRIP_SHARE_NEWS");
                intent.putExtra("gno", lr.getGno());
                intent.putExtra("gp", lr);
                context.startActivity(intent);
            }
        }
    }

    /**
     * App进入主界面跳转到个人信息界面
     */
    public static void enterInfo(Context context, LoginUser u) {
        Intent intent_info = new Intent(context, PersonInformationAct.class);
        intent_info.putExtra("user", u);
        context.startActivity(intent_info);
    }

    /**
     * App进入主界面跳转到通讯录界面
     */
    public static void enterContact(Context context) {
        Intent ntent = new Intent(context, ContactsAct.class);
        context.startActivity(ntent);
        // Each personal-center entry tags the trace with act TAP_ME and its own ext code: txl
        // here, xwfk, jfcz, wddd and sz in the methods below.
        Intent i = new Intent(context, ClickActionTraceService.class);
        i.putExtra("act", "TAP_ME");
        i.putExtra("ext", "txl");
        context.startService(i);
    }

    /**
     * App进入主界面跳转到行为分析界面
     */
    public static void enterAction(Context context){
        Intent ntent2 = new Intent(context, TripShareCommentFmt.class);
        // "frommy" "Y" marks entry from the personal center; enterActionView opens the same screen
        // without this extra.
        ntent2.putExtra("frommy", "Y");
        context.startActivity(ntent2);
        Intent i = new Intent(context, ClickActionTraceService.class);
        i.putExtra("act", "TAP_ME");
        i.putExtra("ext", "xwfk");
        context.startService(i);
    }

    /**
     * App进入主界面跳转到点击数界面
     */
    public static void enterHit(Context context){

    }

    /**
     * App进入主界面跳转到我的钱包界面
     */
    public static void enterWallet(Context context, LoginUser u){
        // The wallet URL is built from the service base string resource, a fixed path, the access
        // token read from the local database at call time, and the app identifier.
        String url = context.getString(R.string.http_ssl_service_url) + "/god/usr/gyhp?access_token="
                + LoginDao.getToken(ViewHolderUtils.getDb()) + "&fromApp=" + context.getString(R.string.from_app);
        Intent intent_wallet = new Intent(context, MyWalletWebAct.class);
        intent_wallet.putExtra("url", url);
        context.startActivity(intent_wallet);
    }

    /**
     * App进入主界面跳转到充值售币界面
     */

    public static void enterCharge(Context context){
        Intent intent_bind = new Intent(context, ChargeAct.class);
        context.startActivity(intent_bind);
        Intent i = new Intent(context, ClickActionTraceService.class);
        i.putExtra("act", "TAP_ME");
        i.putExtra("ext", "jfcz");
        context.startService(i);
    }

    /**
     * App进入主界面跳转到我的订单界面
     */
    public static void enterOrder(Context context, LoginUser u){
        // When the user is null or has no order URL, nothing happens, including no trace event.
        if (u != null && !StringUtils.isEmpty(u.getOurl())) {
            Intent intent_nym_order = new Intent(context, MineOrderAct.class);
            // The token is appended straight after the stored order URL with no separator, so the
            // URL is used exactly as stored plus the raw token.
            intent_nym_order.putExtra("url", u.getOurl() + LoginDao.getToken(ViewHolderUtils.getDb()));
            intent_nym_order.putExtra("title", context.getString(R.string.lb_my_order));
            intent_nym_order.putExtra("orderType", MineOrderAct.ORDERTYPE_BUYER);//我的订单
            context.startActivity(intent_nym_order);

            Intent i = new Intent(context, ClickActionTraceService.class);
            i.putExtra("act", "TAP_ME");
            i.putExtra("ext", "wddd");
            context.startService(i);
        }
    }

    /**
     * App进入主界面跳转到设置界面
     */
    public static void enterSetting(Context context){
        // Overload of the chat enterSetting; this one opens the app-wide SettingAct with no
        // anonymous-user check.
        Intent intent_nym_setting = new Intent(context, SettingAct.class);
        context.startActivity(intent_nym_setting);
        Intent i = new Intent(context, ClickActionTraceService.class);
        i.putExtra("act", "TAP_ME");
        i.putExtra("ext", "sz");
        context.startService(i);
    }

    /**
     * 进入登陆界面
     */
    public static void enterLogin(Context context) {
        Intent intent = new Intent(context, LoginAct.class);
        // "fromChatAct" "Y" tells the login screen it was opened from the chat flows, which is how
        // the anonymous checks above route users here.
        intent.putExtra("fromChatAct", "Y");
        context.startActivity(intent);
    }

    /**
     * 次数榜页面
     */
    public static void enterLtHit(Context context,String gno){
        // The group number goes into the URL path through string concatenation, so a null gno
        // becomes the literal text "null", e.g. ".../god/card/rank/null?access_token=...".
        String url = context.getString(R.string.http_ssl_service_url) + "/god/card/rank/" + gno + "?access_token=" + LoginDao.getToken(ViewHolderUtils.getDb());
        Intent i = new Intent(context, TourNewsWebActivity.class);
        i.putExtra("url", url);
        // "beShare" "N" is passed to the web screen together with the ranking URL.
        i.putExtra("beShare", "N");
        context.startActivity(i);
    }


}
