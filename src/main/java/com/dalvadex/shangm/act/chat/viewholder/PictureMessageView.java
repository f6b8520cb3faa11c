/*
 * Binds one chat picture message into a RecyclerView row that has a left and a right bubble, and
 * only one of them is shown per bind. fillData first decides whether the date header shows, then
 * hands off to showMsg. showMsg parses the message body as a SinglePic, sets the avatar through
 * ChatFHeadUtil, loads the picture through the supplied ImageLoader and resizes the image view
 * once the bitmap arrives. A tap opens PicWallAct with a one-picture wall and records the click; a
 * long press opens the message menu, or the login screen for an anonymous token. addTag can
 * rebuild a row of up to three tag avatars from the message's JSON tags.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.msg.SinglePic;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DisplayUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * View holder for picture messages; the CommonViewFill methods fillData and showMsg are its
 * binding entry points, and every view reference is cached here so rebinding a recycled row does
 * not search the layout again.
 */
public class PictureMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Rounded image views found under the official-avatar ids; ChatFHeadUtil receives them next to
     * the plain head view of the same side.
     */
    public   RoundAngleFImageView   iv_head_left_f;
    public   RoundAngleFImageView   iv_head_right_f;
    public   LinearLayout   ll_right_msg;
    public   LinearLayout   ll_left_msg;

    public   ImageView   iv_left_pic;
    public   ImageView   iv_right_pic;
    public   TextView   tv_name_left;
    public   TextView   tv_name_right;

    /**
     * Container for tag avatars, cleared and refilled by addTag.
     */
    private LinearLayout ll_tags;


    public   ImageView   iv_head_bg_right;
    public   LinearLayout   ll_identy_right;
    public   ImageView   iv_head_bg_left;
    public   LinearLayout   ll_identy_left;
    public   ImageView   iv_identy_left;
    public   TextView   tv_identy_left;
    public   ImageView   iv_identy_right;
    public   TextView   tv_identy_right;
    public   ImageView   iv_lt_admin_left;
    public   ImageView   iv_lt_admin_right;

    //新增时间显示
    public   TextView   tv_date;

    /**
     * Plain avatar views, passed to ChatFHeadUtil together with the identity views and rounded
     * head of the same side.
     */
    public   ImageView   iv_head_left;
    public   ImageView   iv_head_right;

    /**
     * Looks up every child view once. Each cast expects the row layout to declare that id with a
     * matching view type, and an id absent from the layout leaves its field null until a bind
     * dereferences it.
     */
    public PictureMessageView(View itemView) {
        super(itemView);

        iv_head_left =   (ImageView) itemView.findViewById(R.id.iv_head_left);
        iv_head_right =   (ImageView) itemView.findViewById(R.id.iv_head_right);
//新增时间显示
        tv_date =   (TextView) itemView.findViewById(R.id.tv_date);


        ll_left_msg =   (LinearLayout) itemView.findViewById(R.id.ll_left_msg);
        ll_right_msg =   (LinearLayout) itemView.findViewById(R.id.ll_right_msg);

        iv_left_pic =   (ImageView) itemView.findViewById(R.id.iv_left_pic);
        iv_right_pic =   (ImageView) itemView.findViewById(R.id.iv_right_pic);
        tv_name_left =   (TextView) itemView.findViewById(R.id.tv_name_left);
        tv_name_right =   (TextView) itemView.findViewById(R.id.tv_name_right);

        //头像背景
        iv_head_bg_left =  (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
        //身份背景
        ll_identy_left =   (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        //头像背景
        iv_head_bg_right =  (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
        //身份背景
        ll_identy_right =   (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        //标签
        ll_tags =  (LinearLayout) itemView.findViewById(R.id.ll_tags);

        //身份示意图标
        iv_identy_left =  (ImageView) itemView.findViewById(R.id.iv_identy_left);
        //身份示意文本
        tv_identy_left =   (TextView) itemView.findViewById(R.id.tv_identy_left);
        //身份示意图标
        iv_identy_right =  (ImageView) itemView.findViewById(R.id.iv_identy_right);
        //身份示意文本
        tv_identy_right =   (TextView) itemView.findViewById(R.id.tv_identy_right);

        //方头像
        iv_head_left_f =   (RoundAngleFImageView)itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f =   (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);
        iv_lt_admin_right =   (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left =   (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
    }


    /**
     * Entry for a full bind: lastLts is compared with this message's glts to decide the date
     * header, and every other argument goes unchanged to showMsg.
     */
    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader,
                         DisplayImageOptions head_options, final GMsg msg, LoginUser user,
                         long lastLts, SyLR gp, List<String> adminIds, String token_type,
                         GroupForbidden forbidden, final Integer position) {
        /**处理时间分组显示问题**/
        if(msg.getLts()>0 && (lastLts !=  msg.getGlts() || lastLts==-1)){
            // For a positive lts the header shows when lastLts is -1 or differs from the message's
            // glts. When lastLts equals glts, or lts is zero or negative, it is set to GONE so a
            // recycled row drops any earlier header.
            tv_date.setVisibility(View.VISIBLE);
            // Today's messages get only the sdf_HHMM time; others are formatted by
            // getTimeToS_DateByLong with the sdf_YYYYMMDD_HHSS pattern.
            if(DateUtil.isToday(msg.getLts())){
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            }else{
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }

        // showMsg never touches tv_date, so the header state set above is final for this bind.
        showMsg( act,   uoid,   mLoader, head_options, msg ,   user, gp,   adminIds, token_type,forbidden,  position);
    }

    /**
     * Chooses the right or left bubble with ViewHolderUtils.msgIsRight, then sets avatar, picture,
     * size and listeners for that side only. The listeners capture msg, act, token_type and
     * position, so every bind replaces them.
     */
    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader,
                        DisplayImageOptions head_options, final GMsg msg, LoginUser user,
                        SyLR gp, List<String> adminIds, String token_type,
                        GroupForbidden forbidden, final Integer position) {
        //解析数据
        SinglePic rp = SinglePic.fromJson(msg.getMsg());
        // url and isEmoji stay null when the body fails to parse or the fields are empty, which
        // leads to the placeholder drawable and the non-emoji path below.
        String url = null;
        String isEmoji =null;
        if (rp != null) {
            if(!StringUtils.isEmpty(rp.getImg())){
                url = rp.getImg();
            }
            if(!StringUtils.isEmpty(rp.getIsEmoji())){
                isEmoji = rp.getIsEmoji();
            }
        }

        //显示聊天信息
        if(ViewHolderUtils.msgIsRight(  gp,  adminIds,   msg,   uoid )){
            //头像显示
            ChatFHeadUtil.setUserAvatar(act,user, gp, msg,forbidden,adminIds,"right"
                    ,iv_head_bg_right,ll_identy_right,iv_identy_right,tv_identy_right,iv_head_right,iv_head_right_f,true,token_type,iv_lt_admin_right);



            //名称显示
            tv_name_right.setVisibility(View.GONE);
            // The right branch runs when msgIsRight says so for this message, uoid, group and
            // admin ids. The url is stored as the view's tag before loading, so the tag always
            // matches the current binding.
            iv_right_pic.setTag(url);
            if(!StringUtils.isEmpty(url)) {

                // An http url is loaded through the thumbnail url that StringUtils.getThumbBmpUrl
                // derives from it; any other non-empty value is treated as a local file path.
                if(StringUtils.isHttp(url)) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(url), iv_right_pic, ImageUtil.getImageOptionsInstance(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            // Sizing waits for the bitmap because its width and height decide the
                            // box. Only GroupChatAct and ChatAct hosts supply a WindowManager;
                            // under any other Context the view keeps its current layout params.
                            DisplayMetrics metric = new DisplayMetrics();
                            /**获取当前窗体指针*/
                            WindowManager windowManager = null;
                            if (act instanceof GroupChatAct) {
                                windowManager = ((GroupChatAct) act).getWindowManager();
                            }else if (act instanceof ChatAct)
                            { windowManager = ((ChatAct) act).getWindowManager();}

                            if (windowManager != null) {
                                windowManager.getDefaultDisplay().getMetrics(metric);

                                // Landscape, meaning width strictly greater than height: the width
                                // is half the screen and the height keeps the aspect ratio. On a
                                // 1080 px screen an 800x400 bitmap gives ratio 540/800 = 0.675 and
                                // a 540x270 box. pxWidth / 2 is integer division, so a 1081 px
                                // screen still gives 540.
                                if(bitmap.getWidth()>bitmap.getHeight()){
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getWidth();
                                    float imageHeight = bitmap.getHeight() * ratio;
                                    // lp is changed in place and handed back through
                                    // setLayoutParams so the view requests a new layout with the
                                    // new size.
                                    ViewGroup.LayoutParams lp = iv_right_pic.getLayoutParams();
                                    lp.width = pxWidth / 2;
                                    lp.height = (int) imageHeight;
                                    iv_right_pic.setLayoutParams(lp);
                                }else{
                                    // Portrait or square: the height is fixed at half the screen
                                    // and the width follows the ratio, but it never drops below a
                                    // third of the screen. On 1080 px, a 300x900 bitmap gives w =
                                    // 180, raised to 360, for a 360x540 box. A 600x800 bitmap
                                    // gives a 405x540 box, and a square 500x500 bitmap gives
                                    // 540x540.
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getHeight();
                                    float w = bitmap.getWidth() * ratio;
                                    ViewGroup.LayoutParams lp = iv_right_pic.getLayoutParams();
                                    if(w<(pxWidth/3)){
                                        lp.width = pxWidth / 3;
                                    }else {
                                        lp.width = (int) w;
                                    }
                                    lp.height = pxWidth / 2;

                                    iv_right_pic.setLayoutParams(lp);
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }else
                {
                    mLoader.displayImage("file://"+url, iv_right_pic, ImageUtil.getImageOptionsInstance(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            DisplayMetrics metric = new DisplayMetrics();
                            /**获取当前窗体指针*/
                            WindowManager windowManager = null;
                            if (act instanceof GroupChatAct) {
                                windowManager = ((GroupChatAct) act).getWindowManager();
                            }else if (act instanceof ChatAct)
                            { windowManager = ((ChatAct) act).getWindowManager();}

                            if (windowManager != null) {
                                windowManager.getDefaultDisplay().getMetrics(metric);

                                if(bitmap.getWidth()>bitmap.getHeight()){
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getWidth();
                                    float imageHeight = bitmap.getHeight() * ratio;
                                    ViewGroup.LayoutParams lp = iv_right_pic.getLayoutParams();
                                    lp.width = pxWidth / 2;
                                    lp.height = (int) imageHeight;
                                    iv_right_pic.setLayoutParams(lp);
                                }else{
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getHeight();
                                    float w = bitmap.getWidth() * ratio;
                                    ViewGroup.LayoutParams lp = iv_right_pic.getLayoutParams();
                                    if(w<(pxWidth/3)){
                                        lp.width = pxWidth / 3;
                                    }else {
                                        lp.width = (int) w;
                                    }

                                    lp.height = pxWidth / 2;

                                    iv_right_pic.setLayoutParams(lp);
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }

            }else{
                // With no usable url the placeholder is shown and no load starts, so the view
                // keeps whatever layout params it last had.
                iv_right_pic.setImageResource(R.drawable.empty);

            }

            // Emoji pictures get a fixed 182x91 dp box and no tap action. The listener is cleared
            // to null because a recycled view may still hold the picture-wall listener from an
            // earlier bind.
            if("Y".equals(isEmoji)){
                ViewGroup.LayoutParams lp = iv_right_pic.getLayoutParams();
                // dip2px converts the dp sizes to pixels for the current display density.
                lp.width = DisplayUtil.dip2px(act,182);
                lp.height = DisplayUtil.dip2px(act,91);
                iv_right_pic.setLayoutParams(lp);
                iv_right_pic.setOnClickListener(null);
            }else{
            // Non-emoji pictures open the picture wall on tap.
            iv_right_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The body is parsed again at tap time instead of reusing the values read
                    // during binding; an emoji flag of Y makes the tap do nothing.
                    SinglePic  rp = SinglePic.fromJson(msg.getMsg());
                    if(rp!=null && rp.getIsEmoji()!=null && "Y".equals(rp.getIsEmoji())){
                        //不作任何处理
                    }else {

                        if (v.getTag() != null) {
                            v.getTag().toString();
                        }

                        // Builds a one-item picture wall. PicWallUtils fills sPiclist, and the
                        // index map, from a list that holds only this message; only the list is
                        // placed in the response.
                        PicWallResp pwr = new PicWallResp();
                        ArrayList<PicWall> sPiclist = new ArrayList<>();
                        HashMap<String, Integer> sPicIdexMap = new HashMap<>();
                        List<GMsg> temp = new ArrayList<GMsg>();
                        temp.add(msg);
                        PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);

                        pwr.setPics(sPiclist);

                        // A local broadcast carrying only this action string, with no extras, goes
                        // out within the app before the picture wall starts.
                        Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intentPic);

                        // PicWallAct receives the wall under the extra key pics.
                        Intent intent = new Intent(act, PicWallAct.class);
                        intent.putExtra("pics", pwr);
                        act.startActivity(intent);

                        //注册点击图片行为统计
                        if (msg.getGmid() != null) {
                            // Click tracking runs only when the message has a gmid; it sends act
                            // MSG_IN and the gmid as ext to ClickActionTraceService.
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                }
            });}

            // Long press: a token_type of exactly anony sends the user to LoginAct. Any other
            // value, null included, opens the ViewHolderUtils message menu for this message and
            // position.
            iv_right_pic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(token_type!=null && "anony".equals(token_type)){
                        act.startActivity(new Intent(act, LoginAct.class));
                    }else{
                    ViewHolderUtils.showMoreDialog( act, msg,  user,gp,  forbidden,position,adminIds,null,null,token_type);}
                    // Returning true consumes the long press, so the view's click listener does
                    // not run when the finger lifts.
                    return true;
                }
            });

            // Both bubbles are set on every bind because the holder may have shown the other side
            // before.
            ll_right_msg.setVisibility(View.VISIBLE);
            ll_left_msg.setVisibility(View.GONE);
        }else {
            //头像显示
            ChatFHeadUtil.setUserAvatar(act,user, gp, msg,forbidden,adminIds,"left"
                    ,iv_head_bg_left,ll_identy_left,iv_identy_left,tv_identy_left,iv_head_left,iv_head_left_f,true,token_type,iv_lt_admin_left);

            //名称显示

            tv_name_left.setVisibility(View.GONE);

            // The left bubble follows the right one for the url tag, loading and sizing, but it
            // has no emoji sizing step.
            iv_left_pic.setTag(url);
            if(!StringUtils.isEmpty(url)) {
                if(StringUtils.isHttp(url)) {
                    // Same thumbnail load and half-screen sizing rules as the right bubble,
                    // applied to iv_left_pic.
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(url), iv_left_pic, ImageUtil.getImageOptionsInstance(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            DisplayMetrics metric = new DisplayMetrics();
                            /**获取当前窗体指针*/
                            WindowManager windowManager = null;
                            if (act instanceof GroupChatAct) {
                                windowManager = ((GroupChatAct) act).getWindowManager();
                            }else if (act instanceof ChatAct)
                            { windowManager = ((ChatAct) act).getWindowManager();}

                            if (windowManager != null) {
                                windowManager.getDefaultDisplay().getMetrics(metric);

                                if(bitmap.getWidth()>bitmap.getHeight()){
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getWidth();
                                    float imageHeight = bitmap.getHeight() * ratio;
                                    ViewGroup.LayoutParams lp = iv_left_pic.getLayoutParams();
                                    lp.width = pxWidth / 2;
                                    lp.height = (int) imageHeight;
                                    iv_left_pic.setLayoutParams(lp);
                                }else{
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getHeight();
                                    float w = bitmap.getWidth() * ratio;
                                    ViewGroup.LayoutParams lp = iv_left_pic.getLayoutParams();
                                    if(w<(pxWidth/3)){
                                        lp.width = pxWidth / 3;
                                    }else {
                                        lp.width = (int) w;
                                    }

                                    lp.height = pxWidth / 2;

                                    iv_left_pic.setLayoutParams(lp);
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }else
                {
                    // The local-file load also carries the same completion sizing, here for the
                    // left image view.
                    mLoader.displayImage("file://"+url, iv_left_pic, ImageUtil.getImageOptionsInstance(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                            DisplayMetrics metric = new DisplayMetrics();
                            /**获取当前窗体指针*/
                            WindowManager windowManager = null;
                            if (act instanceof GroupChatAct) {
                                windowManager = ((GroupChatAct) act).getWindowManager();
                            }else if (act instanceof ChatAct)
                            { windowManager = ((ChatAct) act).getWindowManager();}

                            if (windowManager != null) {
                                windowManager.getDefaultDisplay().getMetrics(metric);

                                if(bitmap.getWidth()>bitmap.getHeight()){
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getWidth();
                                    float imageHeight = bitmap.getHeight() * ratio;
                                    ViewGroup.LayoutParams lp = iv_left_pic.getLayoutParams();
                                    lp.width = pxWidth / 2;
                                    lp.height = (int) imageHeight;
                                    iv_left_pic.setLayoutParams(lp);
                                }else{
                                    int pxWidth = metric.widthPixels;
                                    float ratio = (float) (pxWidth / 2) / bitmap.getHeight();
                                    float w = bitmap.getWidth() * ratio;
                                    ViewGroup.LayoutParams lp = iv_left_pic.getLayoutParams();
                                    if(w<(pxWidth/3)){
                                        lp.width = pxWidth / 3;
                                    }else {
                                        lp.width = (int) w;
                                    }

                                    lp.height = pxWidth / 2;

                                    iv_left_pic.setLayoutParams(lp);
                                }
                            }

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                }

            }else{
                // Placeholder for a missing url, as on the right side.
                iv_left_pic.setImageResource(R.drawable.empty);

            }
            // This listener is set for every picture, emojis included; the Y check inside onClick
            // is what makes an emoji tap do nothing.
            iv_left_pic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    SinglePic  rp = SinglePic.fromJson(msg.getMsg());
                    if(rp!=null && rp.getIsEmoji()!=null && "Y".equals(rp.getIsEmoji())){
                        //不作任何处理
                    }else {

                        if (v.getTag() != null) {
                            v.getTag().toString();
                        }

                            // Same one-item wall, broadcast, PicWallAct launch and gmid-gated
                            // tracking as the right bubble.
                            ArrayList<PicWall> sPiclist = new ArrayList<>();
                            HashMap<String, Integer> sPicIdexMap = new HashMap<>();
                            List<GMsg> temp = new ArrayList<GMsg>();
                            temp.add(msg);
                            PicWallUtils.setPicWallFromMsgSinglePic(temp, sPiclist, sPicIdexMap);
                            PicWallResp pwr = new PicWallResp();
                            pwr.setPics(sPiclist);

                        Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intentPic);

                            Intent intent = new Intent(act, PicWallAct.class);
                        intent.putExtra("pics", pwr);

                            act.startActivity(intent);
                            //注册点击图片行为统计
                            if (msg.getGmid() != null) {
                                Intent intent1 = new Intent(act, ClickActionTraceService.class);
                                intent1.putExtra("act", "MSG_IN");
                                intent1.putExtra("ext", msg.getGmid());
                                act.startService(intent1);
                            }
                        }
                    }

            });

            // Same anony check and message menu as on the right side, and the long press is
            // consumed the same way.
            iv_left_pic.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if(token_type!=null && "anony".equals(token_type)){
                        act.startActivity(new Intent(act, LoginAct.class));
                    }else{
                        ViewHolderUtils.showMoreDialog(act, msg,  user,gp,  forbidden,position,adminIds,null,null,token_type);
                    }
                    return true;
                }
            });

            // Left shown, right hidden, so a recycled row never shows both bubbles.
            ll_left_msg.setVisibility(View.VISIBLE);
            ll_right_msg.setVisibility(View.GONE);
        }
    }
    /**
     * Rebuilds ll_tags from the message's tags JSON, parsed into a list of OrgTags; the TypeToken
     * gives Gson the generic element type. Empty tags, a null parse result or an empty list leave
     * the row empty.
     */
    private void addTag(final Context chatAct, final GMsg gMsg) {
        ArrayList<OrgTags> tags=new ArrayList<>();
        final Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
        if(!StringUtils.isEmpty(gMsg.getTags())){
            tags=DataGson.getInstance().fromJson(gMsg.getTags(),t);
        }
        // Cleared before adding, so views from an earlier bind do not pile up in a recycled row.
        ll_tags.removeAllViews();
        if(tags!=null&&tags.size()>0){
            final int count;
            // At most three tags show: five tags give count 3, two tags give 2.
            if (tags.size()>=3){
                count = 3;
            }else{
                count=  tags.size();
            }
            for (int i = 0; i <count; i++) {
                OrgTags orgTags = tags.get(i);
                // Inflated with attachToRoot false, so ll_tags gains the view only through the
                // addView call below.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                ImageView mImg= (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null entry, or a tag without an image, shows the head_no_f drawable.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())){
                    ImageLoader.getInstance().displayImage(orgTags.getImg(),mImg, ImageUtil.getHeadFOptionsInstance());
                }else{
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a url are enabled and carry their OrgTags object as the view tag;
                // every other tag avatar is disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())){
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }else{
                    mImg.setEnabled(false);
                }
                ll_tags.addView(btn);
            }
        }
    }
}
