/*
 * Binds one feed entry, a GMsg whose JSON body is parsed as a TripShare and, for type "30", also
 * as a MsgLocation, onto a recycled RecyclerView row with avatar, name, text, map image, like
 * count, replies and action buttons. fillData is the single entry point: it resets visibility,
 * fills each view, stores the message or reply in view tags and installs listeners that read the
 * tag back at click time, so a recycled row acts on the item it last bound. Much behaviour depends
 * on the runtime type of the host object passed as act, which is tested with instanceof before
 * calling host methods. Reply lines are rebuilt by setReply, whose text comes from
 * getClickableSpan with Clickable spans. Many clicks also start ClickActionTraceService or
 * LogShareService with an action name and a message id.
 */
package com.dalvadex.shangm.act.recomment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.location.LocationDetailAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.chat.viewholder.MsgConViewAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.goods.introduce.GoodsIntroduceAct;
import com.dalvadex.shangm.act.publicfunc.adapter.RecommentTripImageGridAdapter;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.LinkMovementClickMethod;
import com.dalvadex.shangm.act.view.MyRcmtGridView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.MsgLocation;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.TsRp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import java.io.File;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * Holder that caches row children once; fillData may run many times on one instance as rows are
 * recycled, so each bind must set every view state it depends on.
 */
public class RecommentMapView extends RecyclerView.ViewHolder {

    /**
     * Reassigned on every getClickableSpan call; each Clickable keeps the listener it was built
     * with, so a later overwrite does not change spans already set on earlier reply lines.
     */
    View.OnClickListener replyNameCilck;
    View.OnClickListener relNameCilck;
    View.OnClickListener replyContentCilck;
    public RecommentTripImageGridAdapter tigAdapter;
    public File file;

    public ImageView iv_head;// 头像
    public TextView tv_name;// 昵称
    public TextView tv_comment_all;  // 主描述
    public TextView tv_comment_show_all;  // 主描述全文
    public ImageView iv_map_pic; //地图
    public TextView tv_desc_location; //地标分类
    public View v_line_s;//sub Divider

    public LinearLayout ll_fv;// 赞
    public TextView tv_fv_cnt;// 赞数量

    public LinearLayout ll_discuss;// 评论
    public LinearLayout ll_share;// 分享
    public ImageView iv_fv; //赞图标

    public LinearLayout ll_share_fv;
    public LinearLayout ll_replys; //评论、回复列表
    public LinearLayout ll_into_group;//进入群直播


    public ImageView iv_photo_1;// 图片
    public MyRcmtGridView gv_photo;
    public TextView tv_more_left;// 更多
    public LinearLayout ll_bottom;
    public View view_bottom;


    /**
     * Each child is looked up once here; fillData only reads these fields and never calls
     * findViewById again.
     */
    public RecommentMapView(View itemView) {
        super(itemView);
        iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_comment_all = (TextView) itemView.findViewById(R.id.tv_comment_all);
        tv_comment_show_all = (TextView) itemView.findViewById(R.id.tv_comment_show_all);
        iv_map_pic = (ImageView) itemView.findViewById(R.id.iv_map_pic);
        tv_desc_location = (TextView)itemView.findViewById(R.id.tv_desc_location);
        v_line_s = itemView.findViewById(R.id.v_line_s);
        ll_fv = (LinearLayout) itemView.findViewById(R.id.ll_fv);
        tv_fv_cnt = (TextView) itemView.findViewById(R.id.tv_fv_cnt);
        ll_discuss = (LinearLayout) itemView.findViewById(R.id.ll_discuss);
        ll_share = (LinearLayout) itemView.findViewById(R.id.ll_share);
        iv_fv = (ImageView) itemView.findViewById(R.id.iv_fv);
        ll_share_fv = (LinearLayout) itemView.findViewById(R.id.ll_share_fv);
        ll_replys = (LinearLayout) itemView.findViewById(R.id.ll_replys);
        ll_into_group = (LinearLayout) itemView.findViewById(R.id.ll_into_group);
        tv_more_left = (TextView) itemView.findViewById(R.id.tv_more_left);
        ll_bottom = (LinearLayout) itemView.findViewById(R.id.ll_bottom);
        view_bottom = (View) itemView.findViewById(R.id.view_bottom);

    }

    /**
     * position is the adapter position, forwarded to host callbacks such as inputCmt and clickFv
     * so the host can find the item; uoid is only passed on to setReply.
     */
    public void fillData(final Object act, final Context context, final GMsg msg, final String uoid, final ImageLoader mLoader, final DisplayImageOptions options, final DisplayImageOptions head_options, final int position){
        // The same DbManager is captured by the click listeners for login lookups and by the
        // pre-draw listener to persist the measured text state.
        final DbManager db = x.getDb(MyApp.daoConfig);
        // These start hidden on each bind because a recycled row may still show them from its
        // previous item; later branches turn them back on.
        tv_comment_show_all.setVisibility(View.GONE);
        tv_desc_location.setVisibility(View.GONE);
        v_line_s.setVisibility(View.GONE);
        TripShare ts = null;
        // An empty body leaves ts null, which skips the whole ts block below, so such a row gets
        // only avatar and name.
        if(!StringUtils.isEmpty(msg.getMsg())){
            ts = TripShare.fromJson(msg.getMsg());
        }
        // 头像
        iv_head.setTag(msg);
        if(!StringUtils.isEmpty(msg.getImg())){
            String headUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(headUrl, iv_head, head_options);
        }else{
            iv_head.setImageResource(R.drawable.head_no);
        }
        // The login type is read from LoginDao at click time, so a login that happens after
        // binding is respected; a token type of "anony" goes to login, any other opens
        // FriendInfoAct for the message oid. The TAP_HEAD_TJ trace is sent in both cases when oid
        // is non-null.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                if(gm != null){
                    String token_type = null;
                    LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                    if(loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
                        token_type = loginResponse.getToken_type();
                    }
                    if(token_type != null && "anony".equals(token_type)){
                        IntentUtils.enterLogin(context);
                    }else{
                        Intent intent = new Intent(context, FriendInfoAct.class);
                        intent.putExtra("oid", gm.getOid());
                        context.startActivity(intent);
                    }
                    if(msg.getOid() != null){
                        Intent shareService = new Intent(context, ClickActionTraceService.class);
                        shareService.putExtra("act", "TAP_HEAD_TJ");
                        shareService.putExtra("ext", msg.getOid());
                        context.startService(shareService);
                    }
                }
            }
        });
        // 昵称
        if(!StringUtils.isEmpty(msg.getNm())){
            tv_name.setTag(msg);
            tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if(gm != null){
                        String token_type = null;
                        LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                        if(loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
                            token_type = loginResponse.getToken_type();
                        }
                        if(token_type != null && "anony".equals(token_type)){
                            IntentUtils.enterLogin(context);
                        }else{
                            Intent intent = new Intent(context, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            context.startActivity(intent);
                        }
                        if(msg.getOid() != null){
                            Intent shareService = new Intent(context, ClickActionTraceService.class);
                            shareService.putExtra("act", "TAP_HEAD_TJ");
                            shareService.putExtra("ext", msg.getOid());
                            context.startService(shareService);
                        }
                    }
                }
            });
            tv_name.setText(msg.getNm());
        }else{
            // With no name but an oid, the name stays clickable and its text comes from getNm,
            // which is empty here; with neither, the listener is cleared so a recycled row keeps
            // no old handler.
            tv_name.setTag(msg);
            if(!StringUtils.isEmpty(msg.getOid())){
                tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg gm = (GMsg) v.getTag();
                        if(gm != null){
                            String token_type = null;
                            LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                            if(loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
                                token_type = loginResponse.getToken_type();
                            }
                            if(token_type != null && "anony".equals(token_type)){
                                IntentUtils.enterLogin(context);
                            }else{
                                Intent intent = new Intent(context, FriendInfoAct.class);
                                intent.putExtra("oid", gm.getOid());
                                context.startActivity(intent);
                            }
                            if(msg.getOid() != null){
                                Intent shareService = new Intent(context, ClickActionTraceService.class);
                                shareService.putExtra("act", "TAP_HEAD_TJ");
                                shareService.putExtra("ext", msg.getOid());
                                context.startService(shareService);
                            }
                        }
                    }
                });
                tv_name.setText(msg.getNm());
            }else{
                // Clearing the listener matters because a previous bind on this holder may have
                // set one.
                tv_name.setOnClickListener(null);
                tv_name.setText("");
            }
        }
        if(ts != null){
            // 进入群直播的权限。有gno字段 就有这个权限
            if(!StringUtils.isEmpty(ts.getGno())){
                ll_into_group.setTag(ts.getGno());
                ll_into_group.setVisibility(View.VISIBLE);
            }else{
                ll_into_group.setVisibility(View.GONE);
            }
            // The listener reads the gno back from the tag and hands it, with the host, to
            // enterLiveRoom.
            ll_into_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String gno = (String) v.getTag();
                    enterLiveRoom(act, gno);
                }
            });
            // Only type "30" fills the text, location label and map image; other types go straight
            // to the reply, like, share and discuss setup below.
            if("30".equals(msg.getTp())){ //地标分享
                MsgLocation location = null;
                if(!StringUtils.isEmpty(msg.getMsg())){
                    location = MsgLocation.fromJson(msg.getMsg());
                }
                // When the body does not parse as a MsgLocation the method ends here, so the
                // reply, like, share and discuss setup and the bottom divider are not applied on
                // this bind.
                if(location == null)
                    return;

                // 文字换行操作，隐藏看全文字段出现
                if(msg != null && msg.getShowAllState() == 0){
                    // 计算换行
                    tv_comment_all.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                        @Override
                        public boolean onPreDraw() {
                            // The listener removes itself first so it runs once per bind, and
                            // returns true so the frame is drawn. More than four lines, say six,
                            // collapses to four and shows the expand label; three lines hide it.
                            // The result is stored on msg and through MsgDao by gno and mid, so
                            // later binds use the switch below without measuring.
                            tv_comment_all.getViewTreeObserver().removeOnPreDrawListener(this);
                            if(tv_comment_all.getLineCount() > 4){
                                tv_comment_all.setMaxLines(4);
                                tv_comment_show_all.setVisibility(View.VISIBLE);
                                tv_comment_show_all.setText("全文");
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_SHOWALL);
                            }else{
                                tv_comment_show_all.setVisibility(View.GONE);
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                MsgDao.updateShowAllStateByMid(db, msg.getGno(), msg.getMid(), Const.TS_TEXT_NO_SHOWALL);
                            }
                            return true;
                        }
                    });
                }else{
                    // A cached state of 1 shows the collapsed text with its expand label; 2 and
                    // any other value hide the label.
                    switch (msg.getShowAllState()){
                        case 1:
                            tv_comment_all.setMaxLines(4);
                            tv_comment_show_all.setVisibility(View.VISIBLE);
                            tv_comment_show_all.setText("全文");
                            break;
                        case 2:
                            tv_comment_show_all.setVisibility(View.GONE);
                            break;
                        default:
                            tv_comment_show_all.setVisibility(View.GONE);
                            break;
                    }
                }
                // Final copy of ts so the expand listener below can record its state on it.
                final TripShare share = ts;
                if(!StringUtils.isEmpty(ts.getDes())){
                    SpannableString s=new SpannableString(ts.getDes());
                    // dealContent fills the TextView from the description and colours links with
                    // color_3f7ecc. The string passed back on a click holds a marker; the first
                    // marker found, checked in the order below, picks the action, and replace
                    // strips it so the rest is used as topic title, URL or phone number, e.g.
                    // "xsubject111" gives the title "x".
                    TextUrlUtil.dealContent(s, tv_comment_all,R.color.color_3f7ecc,null, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String s) {
                            if (s.contains("subject111")) {
                                String str = s.replace("subject111", "");
                                Intent intent = new Intent(context, RecommentThemeAct.class);
                                // The gno is optional for the topic screen and is added only when
                                // present.
                                if(!StringUtils.isEmpty(msg.getGno())){
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title",str);
                                context.startActivity(intent);
                            }else if(s.contains("link111")){
                                String str = s.replace("link111", "");
                                Intent bindIntent = new Intent(context, TourNewsWebActivity.class);
                                bindIntent.putExtra("url",str);
                                bindIntent.putExtra("hideShare", "Y");
                                context.startActivity(bindIntent);
                            }else if(s.contains("link112")){
                                String str = s.replace("link112", "");
                                Intent bindIntent = new Intent(context, TourNewsWebActivity.class);
                                bindIntent.putExtra("url",str);
                                bindIntent.putExtra("hideShare", "Y");
                                context.startActivity(bindIntent);
                            }else if(s.contains("fixphone111")){
                                String str = s.replace("fixphone111", "");
                                // ACTION_DIAL opens the dialer with the number filled in; it does
                                // not place the call.
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:"+str);
                                intent.setData(data);
                                context.startActivity(intent);
                            }else if(s.contains("fixphone112")){
                                String str = s.replace("fixphone112", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:"+str);
                                intent.setData(data);
                                context.startActivity(intent);
                            }
                            // The TJ_IN trace is sent after any link click, including one whose
                            // string matched no marker.
                            if(msg.getMid() != null){
                                Intent shareService = new Intent(context, ClickActionTraceService.class);
                                shareService.putExtra("act", "TJ_IN");
                                shareService.putExtra("ext", msg.getMid());
                                context.startService(shareService);
                            }
                        }
                    });
                    // Each bind starts at four lines, which also collapses a row that was expanded
                    // before recycling; the expand button restores full height.
                    tv_comment_all.setMaxLines(4);
                    // The tag and visibility follow the location description, while the shown text
                    // came from the share description; the tag is what the text click below opens.
                    if(location.getDes() != null && location.getDes().length() > 0){
                        tv_comment_all.setTag(location.getDes());
                        tv_comment_all.setVisibility(View.VISIBLE);
                    }else{
                        tv_comment_all.setVisibility(View.GONE);
                    }
                    // The action is chosen by the current label: the expand label lifts the limit
                    // to Integer.MAX_VALUE lines, switches to the collapse label, records true on
                    // the share and sends a TJ_IN trace; any other label returns to four lines.
                    tv_comment_show_all.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String show_all = ((TextView)v).getText().toString();
                            if(show_all.equals("全文")){
                                tv_comment_all.setMaxLines(Integer.MAX_VALUE);
                                tv_comment_show_all.setText("收起");
                                share.setShowAllText(true);
                                if(msg.getMid() != null){
                                    Intent shareService = new Intent(context, ClickActionTraceService.class);
                                    shareService.putExtra("act", "TJ_IN");
                                    shareService.putExtra("ext", msg.getMid());
                                    context.startService(shareService);
                                }
                            }else{
                                tv_comment_all.setMaxLines(4);
                                tv_comment_show_all.setText("全文");
                                share.setShowAllText(false);
                            }
                        }
                    });
                }else{
                    // With no description the text and tag are cleared so the text click cannot
                    // open an older value.
                    tv_comment_all.setText("");
                    tv_comment_all.setTag(null);
                    tv_comment_all.setVisibility(View.GONE);
                }

                // The location label is shown only when the MsgLocation has one.
                if(!StringUtils.isEmpty(location.getStr())){
                    tv_desc_location.setVisibility(View.VISIBLE);
                    tv_desc_location.setText(location.getStr());
                }else{
                    tv_desc_location.setVisibility(View.GONE);
                }
                if(!StringUtils.isEmpty(location.getImg())){
                    if(StringUtils.isHttp(location.getImg())){
                        String thumbUrl = StringUtils.getThumbBmpUrl(location.getImg());
                        mLoader.displayImage(thumbUrl, iv_map_pic, ImageUtil.getImageOptionsInstance());
                    }else{
                        if(new File(location.getImg()).exists()){
                            mLoader.displayImage("file://"+location.getImg(), iv_map_pic, ImageUtil.getImageOptionsInstance());
                        }else{
                            iv_map_pic.setImageResource(R.drawable.empty);
                        }
                    }
                    // The map tap uses the same login gate as the avatar and otherwise opens the
                    // location detail; the open_nav share log and TJ_IN trace are sent whether or
                    // not the user is sent to login.
                    iv_map_pic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String token_type = null;
                            LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                            if(loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
                                token_type = loginResponse.getToken_type();
                            }
                            if(!StringUtils.isEmpty(token_type) && "anony".equals(token_type)){
                                IntentUtils.enterLogin(context);
                            }else{
                                pushToDetail(msg, context);
                            }
                            logShareAction(context, msg.getMid(), "open_nav", msg.getOid());
                            if(msg.getMid() != null){
                                Intent shareService = new Intent(context, ClickActionTraceService.class);
                                shareService.putExtra("act", "TJ_IN");
                                shareService.putExtra("ext", msg.getMid());
                                context.startService(shareService);
                            }
                        }
                    });
                }else{
                    // Without an image the empty drawable replaces any bitmap left from an earlier
                    // bind.
                    iv_map_pic.setImageResource(R.drawable.empty);
                }
            }

            // Opens the text viewer with the string kept in the tag, for every share type, not
            // only type "30".
            tv_comment_all.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent webIntent = new Intent(context, MsgConViewAct.class);
                    webIntent.putExtra("txt", v.getTag().toString());
                    context.startActivity(webIntent);
                }
            });

            // reply
            ll_replys.setTag(msg);
            // Replies are rebuilt only when the list is non-empty; otherwise the whole reply area
            // is hidden.
            if(msg.getRps() != null && msg.getRps().size() > 0){
                setReply(act, context, uoid, ll_replys, msg.getRps(), position, db);
                ll_replys.setVisibility(View.VISIBLE);
            }else{
                ll_replys.setVisibility(View.GONE);
            }
            // fv
            tv_fv_cnt.setTag(msg);
            // Counts above 999 are capped in the label: 1500 shows "999+", 42 shows "42".
            if(msg.getFvr() > 999){
                tv_fv_cnt.setText("999+");
            }else{
                tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
            }
            // A bf of "Y" marks the post as liked by the user and picks the active icon and
            // colour.
            if ("Y".equals(msg.getBf())) {
                iv_fv.setImageResource(R.drawable.icon_chat_l_select);
                tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_7390F3));
            } else {
                iv_fv.setImageResource(R.drawable.icon_chat_l);
                tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_E0DDDB));
            }

            ll_fv.setTag(msg);
            // Only a post not yet liked reacts; there is no unlike path. updateFv raises the count
            // and tells the host, then this handler redraws icon and count with the 999+ cap,
            // replacing what updateFv drew.
            ll_fv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!"Y".equals(gm.getBf())) {
                        updateFv(gm, position, act, context);
                        if (iv_fv != null) {
                            iv_fv.setImageResource(R.drawable.icon_chat_l_select);
                        }
                        tv_fv_cnt.setTextColor(context.getResources().getColor(R.color.color_7390F3));
                        tv_fv_cnt.setTag(msg);
                        if(msg.getFvr() > 999){
                            tv_fv_cnt.setText("999+");
                        }else{
                            tv_fv_cnt.setText(String.valueOf(msg.getFvr()));
                        }
                    }
                }
            });
            // share
            ll_share.setTag(msg);
            // Sharing needs a non-empty mid; the whole message goes to ShareForPullAct as the
            // "msg" extra.
            ll_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if(!StringUtils.isEmpty(gm.getMid())){
                        Intent moreForDiscuss = new Intent(context, ShareForPullAct.class);
                        moreForDiscuss.putExtra("msg", gm);
                        moreForDiscuss.putExtra("type", "SHARE_TYPE_MSG");
                        context.startActivity(moreForDiscuss);
                    }
                }
            });

            // discuss
            ll_discuss.setTag(msg);
            // After the login gate, a null reply tells the host to comment on the post itself, and
            // location[1], the button's Y on screen, lets the host place the input.
            ll_discuss.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String token_type = null;
                    LoginResponse loginResponse = LoginDao.getLoginInfo(db);
                    if(loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())){
                        token_type = loginResponse.getToken_type();
                    }
                    if(!StringUtils.isEmpty(token_type) && "anony".equals(token_type)){
                        IntentUtils.enterLogin(context);
                    }else {
                        int[] location = new int[2];
                        v.getLocationOnScreen(location);
                        if (act instanceof RecommentAct) {
                            RecommentAct recommentFmt = (RecommentAct) act;
                            recommentFmt.inputCmt(null, position, v, location[1]);
                        } else if (act instanceof BestGroupChatAct) {
                            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                            bestGroupChatAct.inputCmt(null, position, v, location[1]);
                        }
                    }
                }
            });

            // The more button only acts when the host is a BestGroupChatAct.
            tv_more_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(act instanceof BestGroupChatAct){
                        BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showMoreDialog(msg);
                    }
                }
            });
            // A GoodsIntroduceAct host hides the bottom action row and its spacer; a
            // BestGroupChatAct host shows the more button.
            if(act instanceof GoodsIntroduceAct){
                ll_bottom.setVisibility(View.GONE);
                view_bottom.setVisibility(View.GONE);
            } else if(act instanceof BestGroupChatAct){
                tv_more_left.setVisibility(View.VISIBLE);
            }

            // 底部lines
            v_line_s.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passes the whole message as a Serializable under "msg" to LocationDetailAct; a null message
     * or context does nothing.
     */
    static void pushToDetail(GMsg msg, Context context) {
        if(msg == null || context == null)
            return;
        Bundle b=new Bundle();
        b.putSerializable("msg", msg);
        Intent intent = new Intent(context, LocationDetailAct.class);
        intent.putExtras(b);
        context.startActivity(intent);
    }

    /**
     * Rebuilds one line per reply inside ll; finalI keeps the reply index so the long-press
     * callback reports which reply was pressed.
     */
    private void setReply(final Object act,final Context context, String uoid, LinearLayout ll, final List<TsRp> rps, final int position, DbManager db) {

        final int size = rps.size();
        // Old reply views are removed because the container belongs to a recycled row.
        ll.removeAllViews();
        for (int i = 0; i < size; i++) {
            final int finalI = i;
            final TsRp rp = rps.get(i);
            // A null entry ends the loop, so replies after it are not shown.
            if(rp == null)
                break;
            View vReply = LayoutInflater.from(context).inflate(
                    R.layout.list_item_comment_reply, null);
            TextView tv_reply = (TextView) vReply
                    .findViewById(R.id.tv_reply);
            tv_reply.setTag(rp);
            if (!StringUtils.isEmpty(rp.getTxt())) {
                // Text is set only for a reply with non-empty txt; the logged-in user is read from
                // UserProfileDao once per reply to mark the user's own name.
                tv_reply.setText(getClickableSpan(rp, position, i, act, context, UserProfileDao.getLoginUserInfo(db),db));
            }
            // LinkMovementClickMethod routes taps inside the text to the Clickable spans; without
            // a movement method the spans would not receive clicks.
            tv_reply.setMovementMethod(LinkMovementClickMethod.getInstance());
            // A long press opens the host's comment dialog with the reply, post position and reply
            // index; returning false leaves the event unconsumed.
            tv_reply.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    TsRp tsRp = (TsRp) v.getTag();
                    if (act instanceof RecommentAct) {
                        RecommentAct recommentFmt = (RecommentAct) act;
                        recommentFmt.showClickCommentDialog(tsRp, position, finalI);
                    } else if (act instanceof BestGroupChatAct) {
                        BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                        bestGroupChatAct.showClickCommentDialog(tsRp, position, finalI);
                    }
                    return false;
                }
            });
            ll.addView(vReply);
        }

    }

    /**
     * 构建回复文字：回复人、被回复人名字与回复内容各自可点击
     */
    private SpannableString getClickableSpan(final TsRp rp, final int position, final int index, final Object act, final Context context, LoginUser user, DbManager db) {
        // Builds the display text and its spans; each name resolves to the lb_mine string for the
        // logged-in user, else a contact's note when that contact has a non-null one, else the
        // name carried by the reply.
        String nm , nmRel = null, content;
        // The two-name form is used only when both the related oid and related name are non-null;
        // otherwise the reply is shown as a plain comment.
        if(rp != null && rp.getOidRel() != null && rp.getMnRel() != null){

            if(user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())){
                nm = context.getString(R.string.lb_mine);
            }else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if(contact != null){
                    if(contact.getNote() != null){
                        nm = contact.getNote();
                    }else{
                        nm = rp.getMn();
                    }
                }else{
                    nm = rp.getMn();
                }
            }

            if(user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOidRel()) && user.getUoid().equals(rp.getOidRel())){
                nmRel = context.getString(R.string.lb_mine);
            }else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOidRel());
                if(contact != null){
                    if(contact.getNote() != null){
                        nmRel = contact.getNote();
                    }else{
                        nmRel = rp.getMnRel();
                    }
                }else{
                    nmRel = rp.getMnRel();
                }
            }
            // Layout is reply name, the lb_comment_reply text, related name, a full-width colon,
            // then the reply text.
            content = nm + context.getString(R.string.lb_comment_reply) + nmRel + "："
                    + rp.getTxt();
        }else{
            if(user != null && !StringUtils.isEmpty(user.getUoid()) && !StringUtils.isEmpty(rp.getOid()) && user.getUoid().equals(rp.getOid())){
                nm = context.getString(R.string.lb_mine);
            }else {
                Contact contact = ContactDao.getContactByOid(db, rp.getOid());
                if(contact != null){
                    if(contact.getNote() != null){
                        nm = contact.getNote();
                    }else{
                        nm = rp.getMn();
                    }
                }else{
                    nm = rp.getMn();
                }
            }
            // Single-name layout: reply name, full-width colon, reply text.
            content = nm + "："
                    + rp.getTxt();
        }
        SpannableString spanableInfo = new SpannableString(content);
        // Each listener reads the reply from the view's tag; a ClickableSpan is handed the
        // TextView it lives in, whose tag setReply set to this reply.
        replyNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOid());
                context.startActivity(intent);
            }
        };
        relNameCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                Intent intent = new Intent(context, FriendInfoAct.class);
                intent.putExtra("oid", rp.getOidRel());
                context.startActivity(intent);
            }
        };
        // A tap on the reply text asks the host for an input that answers this reply, passing the
        // text view's Y on screen for positioning.
        replyContentCilck = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TsRp rp = (TsRp) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                if(act instanceof RecommentAct){
                    RecommentAct recommentFmt = (RecommentAct) act;
                    recommentFmt.inputCmt(rp, position,v,location[1]);
                }else if(act instanceof BestGroupChatAct){
                    BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
                    bestGroupChatAct.inputCmt(rp, position,v,location[1]);
                }
            }
        };
        // Offsets take the lb_comment_reply text as two characters. With a 3-character name and a
        // 4-character related name, the name span is 0 to 3, the related span 5 to 9, and the
        // content span runs from 9 to the end, taking in the colon.
        if (rp != null && rp.getOidRel() != null && rp.getMnRel() != null) {// 回复回复
            // 回复人
            int name_start = 0;
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), name_start,
                    name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 被回复人
            int rel_name_start = nm.length() + 2;
            int rel_name_end = nm.length() + 2 + nmRel.length();
            spanableInfo.setSpan(new Clickable(relNameCilck), rel_name_start,
                    rel_name_end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)),
                    rel_name_start, rel_name_end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 回复内容
            spanableInfo.setSpan(new Clickable(replyContentCilck), nm.length() + 2 + nmRel.length(),
                    content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)),
                    nm.length() + 2 + nmRel.length(), content.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {// 回复评论
            // 回复人
            int name_start = 0;
            // With a 3-character name, the name span is 0 to 3 and the content span runs from 3 to
            // the end, taking in the colon.
            int name_end = nm.length();
            spanableInfo.setSpan(new Clickable(replyNameCilck), name_start, name_end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_576b95)), name_start,
                    name_end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // 回复内容
            spanableInfo.setSpan(new Clickable(replyContentCilck), name_end, content.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanableInfo.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_000000)), name_end,
                    content.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return spanableInfo;
    }

    /**
     * Span that forwards its click to a plain View.OnClickListener so the same listeners work as
     * span handlers.
     */
    static class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;
        public Clickable(View.OnClickListener l) {
            mListener = l;
        }
        @Override
        public void onClick(View v) {
            // The view passed in is the TextView holding the span, which is why the listeners can
            // read its tag.
            mListener.onClick(v);
        }
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // Removes the underline ClickableSpan draws by default; colour comes from the
            // ForegroundColorSpan set on the same range.
            ds.setUnderlineText(false);
        }
    }

    /**
     * 进入群直播
     * @param act
     * @param gno
     */
    private static void enterLiveRoom(Object act, String gno) {
        // Each supported host type is cast so LoadChatDataUtils.enterRoom gets that host; any
        // other host type does nothing.
        if(act instanceof RecommentAct){
            RecommentAct recommentFmt = (RecommentAct) act;
            LoadChatDataUtils.enterRoom(recommentFmt, gno);
        }else if(act instanceof BestGroupChatAct){
            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            LoadChatDataUtils.enterRoom(bestGroupChatAct, gno);
        } else if(act instanceof GoodsIntroduceAct){
            GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            LoadChatDataUtils.enterRoom(goodsIntroduceAct, gno);
        }
    }

    /**
     * 点赞
     *
     * @param gm
     * @param position
     */
    public void updateFv(GMsg gm, int position, Object act, Context context) {
        // The count and liked flag change on gm before any view is touched. The label is redrawn
        // only when the row's tagged message has the same gmid, so a row rebound to another
        // message keeps its own count. Below 10000 the exact count is shown; from 10000 up whole
        // ten-thousands go into lb_start_more_million, e.g. 25000 passes "2".
        gm.setFvr(gm.getFvr() + 1);
        gm.setBf("Y");
        GMsg msg = (GMsg) ll_fv.getTag();
        if (msg != null && !StringUtils.isEmpty(gm.getGmid()) && gm.getGmid().equals(msg.getGmid())) {
            ll_fv.setTag(gm);
            if (iv_fv != null) {
                iv_fv.setImageResource(R.drawable.icon_chat_fv_active);
            }
            if(tv_fv_cnt != null){
                if(gm.getFvr() < 10000){
                    tv_fv_cnt.setText(String.valueOf(gm.getFvr()));
                }else{
                    long fvCnt = gm.getFvr()/10000;
                    tv_fv_cnt.setText(context.getString(R.string.lb_start_more_million, ""+fvCnt));
                }
            }
        }
        // The host is notified by the first matching type in this order; a host of any other type
        // is not told about the like.
        if(act instanceof RecommentFmt){
            RecommentFmt recommentFmt = (RecommentFmt) act;
            recommentFmt.clickFv(gm, position);
        } else if(act instanceof RecommentAct){
            RecommentAct recommentAct = (RecommentAct) act;
            recommentAct.clickFv(gm, position);
        } else if(act instanceof BestGroupChatAct){
            BestGroupChatAct bestGroupChatAct = (BestGroupChatAct) act;
            bestGroupChatAct.clickFv(gm, position);
        } else if(act instanceof GoodsIntroduceAct){
            GoodsIntroduceAct goodsIntroduceAct = (GoodsIntroduceAct) act;
            goodsIntroduceAct.clickFv(gm, position);
        }
    }

    /**
     *  分享打点
     */
    private void logShareAction(Context context, String mid, String tp, String tid) {
        // Logs only when mid is non-empty; tid is added only when given, and tp names the action,
        // such as "open_nav" from the map tap.
        if(!StringUtils.isEmpty(mid)){
            Intent shareService = new Intent(context, LogShareService.class);
            shareService.putExtra("mid", mid);
            shareService.putExtra("tp", tp);
            if(tid != null){
                shareService.putExtra("tid", tid);
            }
            context.startService(shareService);
        }
    }


}
