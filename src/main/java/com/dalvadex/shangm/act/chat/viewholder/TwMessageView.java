/*
 * Binds one shared-content chat message to a recycled list row and draws it in either a left-hand
 * or a right-hand bubble. fillData decides whether the timestamp header shows, then hands off to
 * showMsg, which parses the message body and picks a side through ViewHolderUtils.msgIsRight. Each
 * side fills the text, applying tap markers and a collapse-to-two-lines rule, then the pictures or
 * video tile, the voice clip, the fv counter and the share and more buttons. It attaches listeners
 * that open other screens, send local broadcasts or start tracking services. The last picture
 * list, index map and grid adapters are kept in fields and replaced whenever a grid is bound or a
 * single picture is tapped.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.ChatAct;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.mssagefunc.video.PlayVideoSurfaceAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.publicfunc.TripTCImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallAct;
import com.dalvadex.shangm.act.publicfunc.picwall.PicWallUtils;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.MyGridView;
import com.dalvadex.shangm.act.view.RectImageView;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.AppConfig;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.picwall.PicWall;
import com.dalvadex.shangm.model.picwall.PicWallResp;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements CommonViewFill, whose fillData is the entry point for each bind. Every child view is
 * looked up once in the constructor and reused for each message the row shows, so each bind has to
 * set or hide any view that an earlier bind may have changed.
 */
public class TwMessageView extends RecyclerView.ViewHolder implements CommonViewFill {


    /**
     * Timestamp header above the bubble, shown only when the date rule in fillData passes for this
     * message.
     */
    public TextView tv_date;
    public ImageView iv_head_left;
    public ImageView iv_head_right;
    public TextView tv_name_left;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    /**
     * Rounded avatar views bound from the *_offical layout ids. They are passed to
     * ChatFHeadUtil.setUserAvatar alongside the plain avatar view of the same side.
     */
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    private LinearLayout ll_cmt_left;

    /**
     * Left-bubble views, used when ViewHolderUtils.msgIsRight returns false. ll_msg_left is the
     * whole left container and is toggled against ll_msg_right, so only one side is visible at a
     * time.
     */
    public LinearLayout ll_msg_left;
    /**
     * Picture grid, used for two or more pictures without a video.
     */
    public MyGridView gv_photo_left;
    /**
     * Single picture view, used when a share without a video has exactly one picture.
     */
    public RectImageView iv_left_single_pic;
    /**
     * Video tile holding the cover image, play button, size and duration labels.
     */
    public RelativeLayout rl_left_video;
    public RectImageView iv_left_video_pic;
    public ImageView iv_left_play;
    public TextView tv_size_left;
    public TextView tv_tm_left;

    /**
     * Voice clip block: speaker icon, duration label and animated wave image.
     */
    public LinearLayout ll_left_audio_dis_id;
    public ImageView iv_left_audio_speeker_id;
    public TextView tv_left_audio_time_id;
    public ImageView iv_left_audio_ani;
    public TextView tv_desc_left;
    /**
     * Expand label shown under the text when it is clamped to two lines.
     */
    public TextView tv_comment_show_all_left;

    public View v_line_left;
    /**
     * fv button, its counter and icon, plus the share and more buttons that make up the bottom
     * button row ll_btm_btn_left.
     */
    public LinearLayout ll_fv_left;
    public TextView tv_fv_cnt_left;
    public ImageView iv_fv_left;
    public LinearLayout ll_share_left;
    public ImageView iv_more_left;
    public LinearLayout ll_btm_btn_left;
    public ImageView iv_play_left_pause;

    private LinearLayout ll_tags;

    public TextView tv_name_right;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    private LinearLayout ll_cmt_right;

    /**
     * Right-bubble views, the mirror of the left set, used when ViewHolderUtils.msgIsRight returns
     * true.
     */
    public LinearLayout ll_msg_right;
    public MyGridView gv_photo_right;
    public RectImageView iv_right_single_pic;
    public RelativeLayout rl_right_video;
    public RectImageView iv_right_video_pic;
    public ImageView iv_right_play;
    public TextView tv_size_right;
    public TextView tv_tm_right;

    public LinearLayout ll_right_audio_dis_id;
    public ImageView iv_right_audio_speeker_id;
    public TextView tv_right_audio_time_id;
    public ImageView iv_right_audio_ani;
    public TextView tv_desc_right;
    public TextView tv_comment_show_all_right;

    public View v_line_right;
    public LinearLayout ll_fv_right;
    public TextView tv_fv_cnt_right;
    public ImageView iv_fv_right;
    public LinearLayout ll_share_right;
    public ImageView iv_more_right;
    public LinearLayout ll_btm_btn_right;
    public ImageView iv_play_right_pause;
    /**
     * Upload status row shown in place of the bottom buttons while a message with a tmpid is being
     * sent. iv_roll_right carries the spinner or error icon, and tv_send_percent carries the
     * status or retry text.
     */
    public LinearLayout ll_loading_right;
    public ImageView iv_roll_right;
    public TextView tv_send_percent;

    /**
     * Admin badge views, passed last to ChatFHeadUtil.setUserAvatar for each side.
     */
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    public ImageView iv_head_bgright;
    /**
     * Picture-wall list and String-to-Integer map filled by
     * PicWallUtils.setPicWallFromMsgTripShare. New instances are made each time a grid is bound or
     * a single picture is tapped, so they describe the last message handled that way.
     */
    public List<PicWall> pics;
    public Map<String, Integer> picIdexMap;
    /**
     * Grid adapters: tigAdapter backs the three-column grids, and twoAdapter backs the two-column
     * grids used for exactly two or four pictures.
     */
    public TripImageGridAdapter tigAdapter;
    public TripTCImageGridAdapter twoAdapter;

    /**
     * Resolves every child view once, so later binds only change content. Each result is cast and
     * used later without a null check, so the row layout has to contain all of these ids.
     */
    public TwMessageView(View convertView) {
        super(convertView);
        // The date header is shared by both sides, so it is looked up before the left and right
        // groups.
        tv_date = (TextView) convertView
                .findViewById(R.id.tv_date);


        iv_head_left = (ImageView) convertView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);

        //left
        tv_name_left = (TextView) convertView.findViewById(R.id.tv_name_left);
        iv_head_bg_left = (ImageView) convertView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) convertView
                .findViewById(R.id.ll_identy_left);
        iv_identy_left = (ImageView) convertView
                .findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) convertView
                .findViewById(R.id.tv_identy_left);

        // Both rounded avatars are looked up here; the right one is resolved again in the
        // right-side group below.
        iv_head_left_f = (RoundAngleFImageView) convertView
                .findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) convertView
                .findViewById(R.id.iv_head_right_offical);

        ll_cmt_left = (LinearLayout) convertView.findViewById(R.id.ll_cmt_left);

        ll_msg_left = (LinearLayout) convertView.findViewById(R.id.ll_msg_left);
        gv_photo_left = (MyGridView) convertView.findViewById(R.id.gv_photo_left);
        iv_left_single_pic = (RectImageView) convertView.findViewById(R.id.iv_left_single_pic);

        rl_left_video = (RelativeLayout) convertView.findViewById(R.id.rl_left_video);
        iv_left_video_pic = (RectImageView) convertView.findViewById(R.id.iv_left_video_pic);
        iv_left_play = (ImageView) convertView.findViewById(R.id.iv_left_play);
        tv_size_left = (TextView) convertView.findViewById(R.id.tv_size_left);
        tv_tm_left = (TextView) convertView.findViewById(R.id.tv_tm_left);

        ll_left_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_left_audio_speeker_id);
        tv_left_audio_time_id = (TextView) convertView.findViewById(R.id.tv_left_audio_time_id);
        iv_left_audio_ani = (ImageView) convertView.findViewById(R.id.iv_left_audio_ani);

        tv_desc_left = (TextView) convertView
                .findViewById(R.id.tv_desc_left);
        tv_comment_show_all_left = (TextView) convertView
                .findViewById(R.id.tv_comment_show_all_left);

        v_line_left = convertView.findViewById(R.id.v_line_left);
        ll_fv_left = (LinearLayout) convertView.findViewById(R.id.ll_fv_left);
        tv_fv_cnt_left = (TextView) convertView.findViewById(R.id.tv_fv_cnt_left);
        iv_fv_left = (ImageView) convertView.findViewById(R.id.iv_fv_left);
        ll_share_left = (LinearLayout) convertView.findViewById(R.id.ll_share_left);
        iv_more_left = (ImageView) convertView.findViewById(R.id.iv_more_left);

        // The left pause button comes from the iv_left_play_pause id, which differs from the field
        // name order.
        ll_btm_btn_left = (LinearLayout) convertView.findViewById(R.id.ll_btm_btn_left);
        iv_play_left_pause = (ImageView) convertView.findViewById(R.id.iv_left_play_pause);

        //right
        ll_tags = (LinearLayout) convertView.findViewById(R.id.ll_tags);

        iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);
        iv_head_right = (ImageView) convertView.findViewById(R.id.iv_head_right);

        tv_name_right = (TextView) convertView.findViewById(R.id.tv_name_right);
        iv_head_bg_right = (ImageView) convertView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) convertView
                .findViewById(R.id.ll_identy_right);
        iv_identy_right = (ImageView) convertView
                .findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) convertView
                .findViewById(R.id.tv_identy_right);
        iv_head_right_f = (RoundAngleFImageView) convertView
                .findViewById(R.id.iv_head_right_offical);
        iv_head_right_f = (RoundAngleFImageView) convertView
                .findViewById(R.id.iv_head_right_offical);
        ll_cmt_right = (LinearLayout) convertView.findViewById(R.id.ll_cmt_right);

        ll_msg_right = (LinearLayout) convertView.findViewById(R.id.ll_msg_right);
        gv_photo_right = (MyGridView) convertView.findViewById(R.id.gv_photo_right);
        iv_right_single_pic = (RectImageView) convertView.findViewById(R.id.iv_right_single_pic);
        rl_right_video = (RelativeLayout) convertView.findViewById(R.id.rl_right_video);
        iv_right_video_pic = (RectImageView) convertView.findViewById(R.id.iv_right_video_pic);
        iv_right_play = (ImageView) convertView.findViewById(R.id.iv_right_play);
        tv_size_right = (TextView) convertView.findViewById(R.id.tv_size_right);
        tv_tm_right = (TextView) convertView.findViewById(R.id.tv_tm_right);

        ll_right_audio_dis_id = (LinearLayout) convertView.findViewById(R.id.ll_right_audio_dis_id);
        iv_right_audio_speeker_id = (ImageView) convertView.findViewById(R.id.iv_right_audio_speeker_id);
        tv_right_audio_time_id = (TextView) convertView.findViewById(R.id.tv_right_audio_time_id);
        iv_right_audio_ani = (ImageView) convertView.findViewById(R.id.iv_right_audio_ani);

        tv_desc_right = (TextView) convertView
                .findViewById(R.id.tv_desc_right);
        tv_comment_show_all_right = (TextView) convertView
                .findViewById(R.id.tv_comment_show_all_right);

        v_line_right = convertView.findViewById(R.id.v_line_right);
        ll_fv_right = (LinearLayout) convertView.findViewById(R.id.ll_fv_right);
        tv_fv_cnt_right = (TextView) convertView.findViewById(R.id.tv_fv_cnt_right);
        iv_fv_right = (ImageView) convertView.findViewById(R.id.iv_fv_right);
        ll_share_right = (LinearLayout) convertView.findViewById(R.id.ll_share_right);
        iv_more_right = (ImageView) convertView.findViewById(R.id.iv_more_right);

        ll_btm_btn_right = (LinearLayout) convertView.findViewById(R.id.ll_btm_btn_right);
        iv_play_right_pause = (ImageView) convertView.findViewById(R.id.iv_right_play_pause);

        // Views for the right-side upload status row; the left side has no equivalent.
        ll_loading_right = (LinearLayout) convertView.findViewById(R.id.ll_loading_right);
        iv_roll_right = (ImageView) convertView.findViewById(R.id.iv_roll_right);
        tv_send_percent = (TextView) convertView.findViewById(R.id.tv_send);
        iv_lt_admin_right = (ImageView) convertView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) convertView.findViewById(R.id.iv_lt_admin_left);
    }

    /**
     * Entry point for a bind. The header needs a positive lts, and then either lastLts different
     * from this message's glts or lastLts equal to -1. Example: lastLts 500, glts 500 and lts 900
     * hide the date; lastLts -1 with lts 900 shows it; lts 0 hides it whatever lastLts is.
     */
    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // The message is stored as the date view's tag; nothing in this class reads it back.
        tv_date.setTag(msg);
        //时间
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            // DateUtil.isToday chooses the format: today's messages use sdf_HHMM, and any other
            // day goes through getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
            if(DateUtil.isToday(msg.getLts())){
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            }else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            // Hiding the header here matters because holders are reused, and a row that showed a
            // date for its last message would otherwise keep it.
            tv_date.setVisibility(View.GONE);
        }

        // The message body is bound after the header, whether or not the header is shown.
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
    }

    /**
     * Does nothing when the message body is empty, which leaves every bubble view as the previous
     * bind left it. The side is chosen by ViewHolderUtils.msgIsRight from the group, admin ids,
     * message and viewer id uoid, and both branches receive the same arguments.
     */
    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
       if (!StringUtils.isEmpty(msg.getMsg())) {
            TripShare ts = TripShare.fromJson(msg.getMsg());
            if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
                showRightMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
            } else {
                showLeftMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
            }
        }
    }

    /**
     * Fills the left bubble in a fixed order: avatar, name, text, pictures or video, share, fv,
     * more, voice, size and duration, then the bottom buttons. It parses msg.getMsg() into its own
     * TripShare, so it does not depend on the one parsed in showMsg.
     */
    private void showLeftMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
        if (!StringUtils.isEmpty(msg.getMsg())) {
            TripShare ts = TripShare.fromJson(msg.getMsg());
            // The right container is hidden, so a holder that last showed a right-side message
            // switches cleanly.
            ll_msg_left.setVisibility(View.VISIBLE);
            ll_msg_right.setVisibility(View.GONE);
            // setUserAvatar receives the "left" side tag plus the background, identity badge,
            // plain and rounded avatar and admin badge views, together with the user, group,
            // forbidden state and admin list.
            ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left,
                    iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type,iv_lt_admin_left);
            // Name preference: the nickname from ChatFHeadUtil for the sender oid first, then the
            // name on the message, then an empty string.
            String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
            if (!StringUtils.isEmpty(nkm)) {
                tv_name_left.setText(nkm);
            } else if (!StringUtils.isEmpty(msg.getNm())) {
                tv_name_left.setText(msg.getNm());
            } else {
                tv_name_left.setText("");
            }
            // The name label is hidden after its text is set, so the chosen name stays on the view
            // but is not shown in this row type.
            tv_name_left.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(ts.getCon())) {
                tv_desc_left.setVisibility(View.VISIBLE);
                // dealContent styles the text in color_3f7ecc and reports taps through
                // OnClickString. Each tapped string is checked for a marker substring, and the
                // branches below strip that marker with replace and act on what remains.
                SpannableString s = new SpannableString(ts.getCon());
                TextUrlUtil.dealContent(s, tv_desc_left, R.color.color_3f7ecc,null, new TextUrlUtil.OnClickString() {
                    @Override
                    public void OnClick(String s) {
                        // A subject111 marker opens RecommentThemeAct with the rest of the string
                        // as title, and adds gno only when the message has one. The checks run in
                        // order with contains, so a string holding two markers acts on the first
                        // one tested.
                        if (s.contains("subject111")) {
                            String str = s.replace("subject111", "");
                            Intent intent = new Intent(act, RecommentThemeAct.class);
                            if (!StringUtils.isEmpty(msg.getGno())) {
                                intent.putExtra("gno", msg.getGno());
                            }
                            intent.putExtra("title", str);
                            act.startActivity(intent);
                        }else if (s.contains("link111")) {
                            String str = s.replace("link111", "");
                            Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                            bindIntent.putExtra("url", str);
                            bindIntent.putExtra("hideShare", "Y");
                            act.startActivity(bindIntent);
                        }else if (s.contains("link112")) {
                            String str = s.replace("link112", "");
                            Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                            bindIntent.putExtra("url", str);
                            bindIntent.putExtra("hideShare", "Y");
                            act.startActivity(bindIntent);
                        }else if (s.contains("fixphone111")) {
                            String str = s.replace("fixphone111", "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + str);
                            intent.setData(data);
                            act.startActivity(intent);
                        }else if (s.contains("fixphone112")) {
                            String str = s.replace("fixphone112", "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + str);
                            intent.setData(data);
                            act.startActivity(intent);
                        }

                        // Every tap through this callback, whatever marker it carried or none, is
                        // recorded by starting ClickActionTraceService with act MSG_IN and the
                        // gmid as ext. The record is skipped only when gmid is null.
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
                // Tapping the text body opens MsgConViewAct with the text currently set on the
                // view, and records the same MSG_IN trace as the marker taps.
                tv_desc_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
                // Show-all state 0 means the text has not been measured for this message. The line
                // count is only known after layout, so a one-shot OnPreDrawListener measures it
                // just before the first draw. The listener removes itself so it runs once, and
                // returns true so that drawing goes ahead.
                if (msg != null && msg.getShowAllState() == 0) {
                    ViewTreeObserver viewTreeObserver = tv_desc_left.getViewTreeObserver();
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            tv_desc_left.getViewTreeObserver().removeOnPreDrawListener(this);
                            // With more than two lines, the text is clamped to two, the expand
                            // label is shown and TS_TEXT_SHOWALL is stored on msg. Otherwise the
                            // label is hidden and TS_TEXT_NO_SHOWALL is stored. Because the result
                            // lives on the message, later binds of the same message take the
                            // switch below instead of measuring again.
                            if (tv_desc_left.getLineCount() > 2) {
                                tv_desc_left.setMaxLines(2);
                                tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                tv_comment_show_all_left.setText("全文");
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all_left.setVisibility(View.GONE);
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                            }
                            return true;
                        }
                    });
                } else {
                    // Cached states: 2 hides the label, and 1 clamps to two lines and shows the
                    // label. Any other value measures again exactly as the state-0 branch does.
                    switch (msg.getShowAllState()) {
                        case 2:
                            tv_comment_show_all_left.setVisibility(View.GONE);
                            break;
                        case 1:
                            tv_desc_left.setMaxLines(2);
                            tv_comment_show_all_left.setVisibility(View.VISIBLE);
                            tv_comment_show_all_left.setText("全文");
                            break;
                        default:
                            ViewTreeObserver viewTreeObserver = tv_desc_left.getViewTreeObserver();
                            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    tv_desc_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                    if (tv_desc_left.getLineCount() > 2) {
                                        tv_desc_left.setMaxLines(2);
                                        tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                        tv_comment_show_all_left.setText("全文");
                                        msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                    } else {
                                        tv_comment_show_all_left.setVisibility(View.GONE);
                                        msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                    }
                                    return true;
                                }
                            });
                            break;
                    }
                }
                // The full content string is stored on the label's tag, so its click opens
                // MsgConViewAct with the whole text even while the body is clamped to two lines.
                tv_comment_show_all_left.setTag(ts.getCon());
                tv_comment_show_all_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = (String) v.getTag().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                        // The expand tap records the same MSG_IN trace, keyed by gmid, as the
                        // other text taps.
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
            } else {
                // With no text, the body is cleared, its click listener removed, and both the body
                // and the label hidden, so a reused row shows nothing from its last message.
                tv_desc_left.setText("");
                tv_desc_left.setOnClickListener(null);
                tv_desc_left.setVisibility(View.GONE);
                tv_comment_show_all_left.setVisibility(View.GONE);
            }
            // Without a video, the picture count decides the layout: one picture uses the single
            // image view, two or four use a two-column grid, and any other count uses a
            // three-column grid. Example: 3 pictures give one row of three, and 5 give rows of
            // three and two.
            if (StringUtils.isEmpty(ts.getVideo())) {
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    int size = ts.getImgs().size();
                    if (size == 1) {
                        iv_left_single_pic.setVisibility(View.VISIBLE);
                        gv_photo_left.setVisibility(View.GONE);
                        String url = ts.getImgs().get(0);
                        // Remote urls go through the image loader. Anything else is treated as a
                        // local file path.
                        if(StringUtils.isHttp(url)){
                            String thumbUrl = url;
                            mLoader.displayImage(thumbUrl, iv_left_single_pic, ImageUtil.getHighImageOptionsInstance());
                        }else {
                            File file = new File(url);
                            if (file.exists()) {
                                // An inSampleSize of 4 decodes at a quarter of the width and
                                // height, one sixteenth of the pixels, which keeps a full-size
                                // local photo small in memory. A missing file shows the empty
                                // drawable.
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                iv_left_single_pic.setImageBitmap(BitmapFactory.decodeFile(url, options));
                            } else {
                                iv_left_single_pic.setImageResource(R.drawable.empty);
                            }
                        }
                        // The listener is replaced on every bind, so it always refers to the
                        // message currently bound to this row.
                        iv_left_single_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The picture list and index map are rebuilt from the message at
                                // tap time, so the wall matches this message even if a later bind
                                // overwrote the fields.
                                pics = new ArrayList<>();
                                picIdexMap = new HashMap<String, Integer>();
                                PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                                PicWallResp pwr = new PicWallResp();
                                pwr.setPics(pics);
                                Intent intent = new Intent(act, PicWallAct.class);
                                intent.putExtra("pics", pwr);
                                // Before PicWallAct starts, ACTION_MSG_SINGLE_PIC is broadcast
                                // locally and stopPlayVoice is cleared on whichever chat screen
                                // hosts the row, GroupChatAct or ChatAct. Any other host skips the
                                // flag.
                                Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
                                LocalBroadcastManager.getInstance(act).sendBroadcast(intentPic);
                                if(act instanceof GroupChatAct){
                                    GroupChatAct act1 = (GroupChatAct) act;
                                    act1.stopPlayVoice = false;
                                }
                                if(act instanceof ChatAct){
                                    ChatAct act1 = (ChatAct) act;
                                    act1.stopPlayVoice = false;
                                }
                                act.startActivity(intent);
                                // open_img is logged through logShareAction only when the message
                                // has a mid and isBs is not Y, followed by the usual MSG_IN trace
                                // when gmid is set.
                                if (msg != null && msg.getMid() != null) {
                                    if (!"Y".equals(msg.getIsBs()))
                                        logShareAction(act, msg.getMid(), "open_img",msg.getOid());
                                }
                                if (msg.getGmid() != null) {
                                    Intent intent1 = new Intent(act, ClickActionTraceService.class);
                                    intent1.putExtra("act", "MSG_IN");
                                    intent1.putExtra("ext", msg.getGmid());
                                    act.startService(intent1);
                                }
                            }
                        });
                    } else if (size == 2 || size == 4) {
                        // Two or four pictures use two columns, so four form a two-by-two square.
                        // The list is copied before it goes to the adapter, so the adapter does
                        // not hold ts's own list.
                        gv_photo_left.setNumColumns(2);
                        pics = new ArrayList<>();
                        picIdexMap = new HashMap<String, Integer>();
                        PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                        List<String> tempImgs = new ArrayList<String>(ts.getImgs());
                        twoAdapter = new TripTCImageGridAdapter(act, msg, tempImgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap, "TYPE_SHARE");
                        gv_photo_left.setAdapter(twoAdapter);
                        gv_photo_left.setVisibility(View.VISIBLE);
                        iv_left_single_pic.setVisibility(View.GONE);
                    } else {
                        // Three, or five and more, pictures go to TripImageGridAdapter in three
                        // columns, again with a copied list and freshly built picture-wall data.
                        gv_photo_left.setNumColumns(3);
                        pics = new ArrayList<>();
                        picIdexMap = new HashMap<String, Integer>();
                        PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                        List<String> tempImgs = new ArrayList<String>(ts.getImgs());
                        tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, ImageUtil.getDiscoverImageOptionsInstance(), pics, picIdexMap,"TYPE_SHARE");
                        gv_photo_left.setAdapter(tigAdapter);
                        gv_photo_left.setVisibility(View.VISIBLE);
                        iv_left_single_pic.setVisibility(View.GONE);
                    }
                } else {
                    // With no pictures, both picture views are hidden.
                    iv_left_single_pic.setVisibility(View.GONE);
                    gv_photo_left.setVisibility(View.GONE);
                }
                // The video tile is hidden, and the pause button is set INVISIBLE, which keeps its
                // space in the layout, unlike GONE.
                rl_left_video.setVisibility(View.GONE);
                iv_play_left_pause.setVisibility(View.INVISIBLE);
            } else {
                if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                    String url = ts.getImgs().get(0);
                    if(StringUtils.isHttp(url)){
                        String thumbUrl = StringUtils.getThumbBmpUrl(url);
                        mLoader.displayImage(thumbUrl, iv_left_video_pic, ImageUtil.getHighImageOptionsInstance());
                    }else {
                        File file = new File(url);
                        if (file.exists()) {
                            mLoader.displayImage("file://"+url, iv_left_video_pic, ImageUtil.getHighImageOptionsInstance());
                        } else {
                            iv_left_video_pic.setImageResource(R.drawable.empty);
                        }
                    }
                } else {
                    iv_left_video_pic.setImageResource(R.drawable.empty);
                }

                // The video url is stored on the play button's tag and read back below for the
                // local player.
                iv_left_play.setTag(ts.getVideo());
                iv_left_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Group audio is paused by a local broadcast before the network check, so
                        // it stops even when playback then does not start.
                        Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(stopIntent);
                        // Offline, the only result is the msg_err_1000 dialog; logging and tracing
                        // below still run.
                        if (!MyApp.getInstance().isNetworkConnected()) {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                        } else {
                            String url = ts.getVideo();
                            // Remote videos open JCVideoPlayerStandard fullscreen with an empty
                            // title and the size. Local names with no slash are resolved under
                            // Const.VCR_SAVE_PATH, which is created if absent, and the tag url is
                            // played in PlayVideoSurfaceAct with type TYPE_SHARE_VIDEO and the
                            // message. A non-http value containing a slash starts nothing.
                            if (url.startsWith("http")) {
                                JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, ts.getVideo(), "",ts.getSize());

                            } else {
                                if (url.lastIndexOf("/") < 0) {
                                    // An empty value has no slash, so it reaches this check, shows
                                    // lb_file_broke and returns before the logging below.
                                    if (StringUtils.isEmpty(url)) {
                                        DialogUtils.showMessage(act, act.getString(R.string.lb_file_broke));
                                        return;
                                    }
                                    File vrcRoot = new File(Const.VCR_SAVE_PATH);
                                    if (!vrcRoot.exists()) {
                                        vrcRoot.mkdirs();
                                    }
                                    File amrFile = new File(vrcRoot, url);
                                    amrFile.getAbsolutePath();
                                    Intent Intent1 = new Intent(act, PlayVideoSurfaceAct.class);
                                    Intent1.putExtra("url", v.getTag().toString());
                                    Intent1.putExtra("type", "TYPE_SHARE_VIDEO");
                                    Intent1.putExtra("msg",msg);
                                    act.startActivity(Intent1);
                                }
                            }
                        }
                        // open_video is logged under the same mid and isBs rule as pictures, then
                        // the MSG_IN trace follows.
                        if (msg != null && msg.getMid() != null) {
                            if (!"Y".equals(msg.getIsBs()))
                                logShareAction(act, msg.getMid(), "open_video",msg.getOid());
                        }
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });

                // Rank 100 and rank 0 both clear the play button's animation, restore its play
                // icon and hide the pause button; rank 0 also makes the play button visible. Any
                // other rank leaves these views as the last bind set them.
                if (msg.getRank() == 100) {
                    iv_left_play.setAnimation(null);
                    iv_left_play.setImageResource(R.drawable.icon_video_v_play);
                    iv_play_left_pause.setVisibility(View.INVISIBLE);
                }
                if (msg.getRank() == 0) {
                    iv_left_play.setAnimation(null);
                    iv_left_play.setVisibility(View.VISIBLE);
                    iv_left_play.setImageResource(R.drawable.icon_video_v_play);
                    iv_play_left_pause.setVisibility(View.INVISIBLE);
                }
                // Pause restores the play icon, then broadcasts ACTION_GROUP_VIDEO_DOWN_PAUSE with
                // the message. It also saves DOWN_VIDEO_PROGRESS followed by the gmid with value N
                // in the config table through SyConfigDao. The config write is skipped when gmid
                // is empty, but the broadcast is still sent.
                iv_play_left_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_left_play.setAnimation(null);
                        iv_left_play.setImageResource(R.drawable.icon_video_v_play);
                        iv_play_left_pause.setVisibility(View.INVISIBLE);
                        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
                        intent.putExtra("msg", msg);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                        if (msg != null) {
                            if (!StringUtils.isEmpty(msg.getGmid())) {
                                AppConfig appConfig = new AppConfig();
                                appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + msg.getGmid());
                                appConfig.setConfVal("N");
                                SyConfigDao.save(ViewHolderUtils.getDb(), appConfig);
                            }
                        }
                    }
                });
                // The video tile replaces both picture views.
                iv_left_single_pic.setVisibility(View.GONE);
                gv_photo_left.setVisibility(View.GONE);
                rl_left_video.setVisibility(View.VISIBLE);
            }
            // The divider above the bottom row is shown for every message bound here.
            v_line_left.setVisibility(View.VISIBLE);

            // The share button reads the message back from its tag. Nothing happens without a mid.
            // Messages of type sq add fromSq Y and the group to the ShareForPullAct intent.
            ll_share_left.setTag(msg);
            ll_share_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        if("sq".equals(gm.getMsgType())){
                            intent.putExtra("fromSq", "Y");
                            intent.putExtra("gp", gp);
                        }
                        act.startActivity(intent);
                    }
                }
            });

            // Counts above 999 are capped in the label: 1000 or 1500 show 999+, while 999 shows
            // 999.
            if (msg.getFvr() > 999) {
                tv_fv_cnt_left.setText("999+");
            } else {
                tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
            }
            // A bf value of Y selects the highlighted icon and color_7390F3 text. Anything else,
            // including null, gets the plain icon and color_E0DDDB.
            if ("Y".equals(msg.getBf())) {
                iv_fv_left.setImageResource(R.drawable.icon_chat_l_select);
                tv_fv_cnt_left.setTextColor(act.getResources().getColor(R.color.color_7390F3));
            } else {
                iv_fv_left.setImageResource(R.drawable.icon_chat_l);
                tv_fv_cnt_left.setTextColor(act.getResources().getColor(R.color.color_E0DDDB));
            }
            // The fv tap only acts while bf is not Y: it calls ViewHolderUtils.clickFv with the
            // group, message, admin list and row position. Once bf is Y, the tap does nothing.
            ll_fv_left.setTag(msg);
            ll_fv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!"Y".equals(((GMsg) v.getTag()).getBf())) {
                        ViewHolderUtils.clickFv(act,gp,msg, adminIds,position);
                    }
                }
            });
            // The more button sends anonymous sessions, where token_type is anony, to LoginAct.
            // Other sessions get ViewHolderUtils.showMoreDialog with the full binding context.
            iv_more_left.setTag(msg);
            iv_more_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (token_type != null && "anony".equals(token_type)) {
                        act.startActivity(new Intent(act, LoginAct.class));
                    }else {
                        GMsg tag = (GMsg) v.getTag();
                        ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
                    }
                }
            });

            // The voice block is hidden first and shown only when the share carries a voice value,
            // so a reused row does not keep an old clip.
            ll_left_audio_dis_id.setVisibility(View.GONE);
            //播放语音
            if (!TextUtils.isEmpty(ts.getVc())) {
                ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                // An isPlay of 1 shows the pause icon and starts the speaker animation, whose cast
                // needs anim_audio_share_speeker to load as an AnimationDrawable. Any other value
                // shows the play icon and the still voice frame.
                if (1 == msg.getIsPlay()) {
                    iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
                    iv_left_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
                    ((AnimationDrawable) iv_left_audio_ani.getDrawable()).start();
                } else {
                    iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
                    iv_left_audio_ani.setAnimation(null);
                    iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);
                }
                // The duration is shown as the seconds value followed by two apostrophes, so 8
                // becomes 8''.
                tv_left_audio_time_id.setText(ts.getSec() + "''");

                ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback is handed to ViewHolderUtils.playAudio with the voice value and
                        // the message, then open_voice is logged under the same mid and isBs rule.
                        ViewHolderUtils.playAudio(act, ts.getVc().toString().toString(), msg);
                        if (msg != null && msg.getMid() != null) {
                            if (!"Y".equals(msg.getIsBs()))
                                logShareAction(act, msg.getMid(), "open_voice",msg.getOid());
                        }
                    }
                });
            }

            // The size gets an M suffix, so 3.5 becomes 3.5M. An empty size clears the label.
            if (!StringUtils.isEmpty(ts.getSize())) {
                tv_size_left.setText(ts.getSize() + "M");
            }else {
                tv_size_left.setText("");
            }
            // tm holds seconds as text. It is parsed as a double, truncated to whole seconds and
            // scaled to milliseconds, so 12.7 becomes 12000 before formatting. A value that is not
            // a number throws NumberFormatException from Double.valueOf.
            if (!StringUtils.isEmpty(ts.getTm())) {
                String tm = FormatUitl.getTimeFromMillisecond((Double.valueOf(ts.getTm())).longValue() * 1000);
                if (!StringUtils.isEmpty(tm)) {
                    tv_tm_left.setText(tm);
                }
            }else {
                tv_tm_left.setText("");
            }

            // The bottom buttons come last and depend only on the group's otp.
            showLeftBtnView(act, ts, msg, gp);
        }
    }

    /**
     * Right-bubble counterpart of showLeftMsg, with three differences in the code here: the avatar
     * is set before the body check, pictures fall back to ts.getPaths() when imgs is empty, and
     * messages with a tmpid show upload status in place of the bottom buttons.
     */
    private void showRightMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
        ll_msg_left.setVisibility(View.GONE);
        ll_msg_right.setVisibility(View.VISIBLE);
        // The avatar is bound with the "right" side tag even when the body turns out empty.
        ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right,
                iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type,iv_lt_admin_right);

       if (!StringUtils.isEmpty(msg.getMsg())) {
            TripShare ts = TripShare.fromJson(msg.getMsg());
           // The right-side name is cleared and hidden outright; no nickname lookup is made on
           // this side.
           tv_name_right.setText("");
            tv_name_right.setVisibility(View.GONE);
            if (!StringUtils.isEmpty(ts.getCon())) {

                // Marker taps follow the same order and actions as the left bubble: subject111
                // opens the theme screen, link111 and link112 open the web view, and fixphone111
                // and fixphone112 open the dialer.
                SpannableString s = new SpannableString(ts.getCon());
                TextUrlUtil.dealContent(s, tv_desc_right, R.color.color_3f7ecc,null, new TextUrlUtil.OnClickString() {
                    @Override
                    public void OnClick(String s) {
                        if (s.contains("subject111")) {
                            String str = s.replace("subject111", "");
                            Intent intent = new Intent(act, RecommentThemeAct.class);
                            if (!StringUtils.isEmpty(msg.getGno())) {
                                intent.putExtra("gno",msg.getGno());
                            }
                            intent.putExtra("title", str);
                            act.startActivity(intent);
                        }else if (s.contains("link111")) {
                            String str = s.replace("link111", "");
                            Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                            bindIntent.putExtra("url", str);
                            bindIntent.putExtra("hideShare", "Y");
                            act.startActivity(bindIntent);
                        }else if (s.contains("link112")) {
                            String str = s.replace("link112", "");
                            Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                            bindIntent.putExtra("url", str);
                            bindIntent.putExtra("hideShare", "Y");
                            act.startActivity(bindIntent);
                        }else if (s.contains("fixphone111")) {
                            String str = s.replace("fixphone111", "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + str);
                            intent.setData(data);
                            act.startActivity(intent);
                        }else if (s.contains("fixphone112")) {
                            String str = s.replace("fixphone112", "");
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + str);
                            intent.setData(data);
                            act.startActivity(intent);
                        }

                        // As on the left, every marker tap records a MSG_IN trace keyed by gmid
                        // when gmid is present.
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
                tv_desc_right.setVisibility(View.VISIBLE);
                // Tapping the body opens MsgConViewAct with the view's text and records the MSG_IN
                // trace.
                tv_desc_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
                // The same one-shot pre-draw measurement as the left side. It clamps to two lines
                // and caches the result on msg, so rebinding the same message skips measuring.
                if (msg != null && msg.getShowAllState() == 0) {
                    ViewTreeObserver viewTreeObserver = tv_desc_right.getViewTreeObserver();
                    viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            tv_desc_right.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (tv_desc_right.getLineCount() > 2) {
                                tv_desc_right.setMaxLines(2);
                                tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                tv_comment_show_all_right.setText("全文");
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all_right.setVisibility(View.GONE);
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                            }
                            return true;
                        }
                    });
                } else {
                    // Cached states act as on the left: 2 hides the label, 1 clamps and shows it,
                    // and anything else measures again.
                    switch (msg.getShowAllState()) {
                        case 2:
                            tv_comment_show_all_right.setVisibility(View.GONE);
                            break;
                        case 1:
                            tv_desc_right.setMaxLines(2);
                            tv_comment_show_all_right.setVisibility(View.VISIBLE);
                            tv_comment_show_all_right.setText("全文");
                            break;
                        default:
                            ViewTreeObserver viewTreeObserver = tv_desc_right.getViewTreeObserver();
                            viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    tv_desc_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                    if (tv_desc_right.getLineCount() > 2) {
                                        tv_desc_right.setMaxLines(2);
                                        tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                        tv_comment_show_all_right.setText("全文");
                                        msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                    } else {
                                        tv_comment_show_all_right.setVisibility(View.GONE);
                                        msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                    }
                                    return true;
                                }
                            });
                            break;
                    }
                }
                // The full text is stored on the label's tag so the expand tap can open it
                // unclamped.
                tv_comment_show_all_right.setTag(ts.getCon());
                tv_comment_show_all_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = (String) v.getTag().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                        }
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
            } else {
                // With no text, the body and label are cleared and hidden, and the body's listener
                // removed.
                tv_desc_right.setText("");
                tv_desc_right.setOnClickListener(null);
                tv_desc_right.setVisibility(View.GONE);
                tv_comment_show_all_right.setVisibility(View.GONE);
            }
            // Picture urls come from imgs when it has any, otherwise from paths. With neither, the
            // list stays empty and no picture view is shown.
            List<String> tempUrl = new ArrayList<String>();
            if (ts.getImgs() != null && ts.getImgs().size() > 0) {
                tempUrl.addAll(ts.getImgs());
            } else if (ts.getPaths() != null && ts.getPaths().size() > 0) {
                tempUrl.addAll(ts.getPaths());
            }

            if (StringUtils.isEmpty(ts.getVideo())) {
                if (tempUrl != null && tempUrl.size() > 0) {
                    int size = tempUrl.size();
                    // A single picture is shown as on the left: through the loader for http urls,
                    // decoded at inSampleSize 4 for existing local files, or as the empty drawable
                    // otherwise.
                    if (size == 1) {
                        iv_right_single_pic.setVisibility(View.VISIBLE);
                        gv_photo_right.setVisibility(View.GONE);
                        String url = tempUrl.get(0);
                        if(StringUtils.isHttp(url)){
                            String thumbUrl = url;
                            mLoader.displayImage(thumbUrl, iv_right_single_pic, ImageUtil.getHighImageOptionsInstance());
                        }else {
                            File file = new File(url);
                            if (file.exists()) {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inSampleSize = 4;
                                iv_right_single_pic.setImageBitmap(BitmapFactory.decodeFile(url, options));
                            } else {
                                iv_right_single_pic.setImageResource(R.drawable.empty);
                            }
                        }
                        iv_right_single_pic.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The wall data is rebuilt from the message itself through
                                // PicWallUtils, not from tempUrl, before PicWallAct starts.
                                pics = new ArrayList<>();
                                picIdexMap = new HashMap<String, Integer>();
                                PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                                PicWallResp pwr = new PicWallResp();
                                pwr.setPics(pics);
                                Intent intent = new Intent(act, PicWallAct.class);
                                intent.putExtra("pics", pwr);
                                Intent intentPic = new Intent("com.dalvadex.shangm.action.ACTION_MSG_SINGLE_PIC");
                                LocalBroadcastManager.getInstance(act).sendBroadcast(intentPic);
                                if(act instanceof GroupChatAct){
                                    GroupChatAct act1 = (GroupChatAct) act;
                                    act1.stopPlayVoice = false;
                                }
                                if(act instanceof ChatAct){
                                    ChatAct act1 = (ChatAct) act;
                                    act1.stopPlayVoice = false;
                                }
                                act.startActivity(intent);
                                if (msg != null && msg.getMid() != null) {
                                    if (!"Y".equals(msg.getIsBs()))
                                        logShareAction(act, msg.getMid(), "open_img",msg.getOid());
                                }
                                if (msg.getGmid() != null) {
                                    Intent intent1 = new Intent(act, ClickActionTraceService.class);
                                    intent1.putExtra("act", "MSG_IN");
                                    intent1.putExtra("ext", msg.getGmid());
                                    act.startService(intent1);
                                }
                            }
                        });
                    } else if (size == 2 || size == 4) {
                        gv_photo_right.setNumColumns(2);
                        pics = new ArrayList<>();
                        picIdexMap = new HashMap<String, Integer>();
                        PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                        List<String> tempImgs = new ArrayList<String>(tempUrl);
                        twoAdapter = new TripTCImageGridAdapter(act, msg, tempImgs, ImageUtil.getDiscoverImageOptionsInstance(), pics, picIdexMap,"TYPE_SHARE");
                        gv_photo_right.setAdapter(twoAdapter);
                        gv_photo_right.setVisibility(View.VISIBLE);
                        iv_right_single_pic.setVisibility(View.GONE);
                    } else {
                        gv_photo_right.setNumColumns(3);
                        pics = new ArrayList<>();
                        picIdexMap = new HashMap<String, Integer>();
                        PicWallUtils.setPicWallFromMsgTripShare(msg, pics, picIdexMap);
                        List<String> tempImgs = new ArrayList<String>(tempUrl);
                        tigAdapter = new TripImageGridAdapter(act, msg, tempImgs, ImageUtil.getImageOptionsInstance(), pics, picIdexMap,"TYPE_SHARE");
                        gv_photo_right.setAdapter(tigAdapter);
                        gv_photo_right.setVisibility(View.VISIBLE);
                        iv_right_single_pic.setVisibility(View.GONE);
                    }
                } else {
                    iv_right_single_pic.setVisibility(View.GONE);
                    gv_photo_right.setVisibility(View.GONE);
                }
                // Only the video tile is hidden on this path; the right pause button is left as it
                // was.
                rl_right_video.setVisibility(View.GONE);
            } else {
                if (tempUrl != null && tempUrl.size() > 0) {
                    String url = tempUrl.get(0);
                    if(StringUtils.isHttp(url)){
                        String thumbUrl = StringUtils.getThumbBmpUrl(url);
                        mLoader.displayImage(thumbUrl, iv_right_video_pic, ImageUtil.getHighImageOptionsInstance());
                    }else {
                        File file = new File(url);
                        if (file.exists()) {
                            mLoader.displayImage("file://"+url, iv_right_video_pic, ImageUtil.getHighImageOptionsInstance());
                        } else {
                            iv_right_video_pic.setImageResource(R.drawable.empty);
                        }
                    }

                } else {
                    iv_right_video_pic.setImageResource(R.drawable.empty);
                }

                iv_right_play.setTag(ts.getVideo());
                iv_right_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Group audio is paused by local broadcast before anything else, as on the
                        // left side.
                        Intent stopIntent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_AUDIO_PAUSE");
                        LocalBroadcastManager.getInstance(act).sendBroadcast(stopIntent);

                        if (!MyApp.getInstance().isNetworkConnected()) {
                            DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                        } else {
                            // Only http videos are played from this side. Any other value does
                            // nothing beyond the logging and tracing below.
                            if (ts.getVideo().startsWith("http")) {
                                JCVideoPlayerStandard.startFullscreen(act, JCVideoPlayerStandard.class, ts.getVideo(), "",ts.getSize());
                            }
                        }
                        if (msg != null && msg.getMid() != null) {
                            if(!"Y".equals(msg.getIsBs()))
                                logShareAction(act, msg.getMid(), "open_video",msg.getOid());
                        }
                        if (msg.getGmid() != null) {
                            Intent intent1 = new Intent(act, ClickActionTraceService.class);
                            intent1.putExtra("act", "MSG_IN");
                            intent1.putExtra("ext", msg.getGmid());
                            act.startService(intent1);
                        }
                    }
                });
                // Rank 100 and 0 restore the play icon and hide the pause button with GONE; rank 0
                // also makes the whole video tile visible.
                if (msg.getRank() == 100) {
                    iv_right_play.setAnimation(null);
                    iv_right_play.setImageResource(R.drawable.icon_video_v_play);
                    iv_play_right_pause.setVisibility(View.GONE);
                }
                if (msg.getRank() == 0) {
                    iv_right_play.setAnimation(null);
                    rl_right_video.setVisibility(View.VISIBLE);
                    iv_right_play.setImageResource(R.drawable.icon_video_v_play);
                    iv_play_right_pause.setVisibility(View.GONE);
                }
                // Pause works as on the left: it restores the icon, broadcasts the download pause,
                // and stores N under DOWN_VIDEO_PROGRESS plus the gmid when gmid is not empty.
                iv_play_right_pause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        iv_right_play.setAnimation(null);
                        iv_right_play.setImageResource(R.drawable.icon_video_v_play);
                        iv_play_right_pause.setVisibility(View.GONE);
                        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_GROUP_VIDEO_DOWN_PAUSE");
                        intent.putExtra("msg", msg);
                        LocalBroadcastManager.getInstance(act).sendBroadcast(intent);
                        if (msg != null) {
                            if (!StringUtils.isEmpty(msg.getGmid())) {
                                AppConfig appConfig = new AppConfig();
                                appConfig.setConfKey("DOWN_VIDEO_PROGRESS" + msg.getGmid());
                                appConfig.setConfVal("N");
                                SyConfigDao.save(ViewHolderUtils.getDb(), appConfig);
                            }
                        }
                    }
                });
                // The video tile replaces both picture views.
                iv_right_single_pic.setVisibility(View.GONE);
                gv_photo_right.setVisibility(View.GONE);
                rl_right_video.setVisibility(View.VISIBLE);
            }
            v_line_right.setVisibility(View.VISIBLE);

            // Share follows the left rules: a mid is required, and sq messages add fromSq and the
            // group.
            ll_share_right.setTag(msg);
            ll_share_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GMsg gm = (GMsg) v.getTag();
                    if (!StringUtils.isEmpty(gm.getMid())) {
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("msg", gm);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        if("sq".equals(gm.getMsgType())){
                            intent.putExtra("fromSq", "Y");
                            intent.putExtra("gp", gp);
                        }
                        act.startActivity(intent);
                    }
                }
            });

            // Counts above 999 show as 999+.
            if (msg.getFvr() > 999) {
                tv_fv_cnt_right.setText("999+");
            } else {
                tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
            }
            if ("Y".equals(msg.getBf())) {
                iv_fv_right.setImageResource(R.drawable.icon_chat_l_select);
                tv_fv_cnt_right.setTextColor(act.getResources().getColor(R.color.color_7390F3));
            } else {
                iv_fv_right.setImageResource(R.drawable.icon_chat_l);
                tv_fv_cnt_right.setTextColor(act.getResources().getColor(R.color.color_E0DDDB));
            }
            // The fv tap acts only while bf is not Y.
            ll_fv_right.setTag(msg);
            ll_fv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!"Y".equals(((GMsg) v.getTag()).getBf())) {
                        ViewHolderUtils.clickFv(act, gp,msg, adminIds, position);
                    }
                }
            });
            // A non-empty tmpid puts the row in upload mode. The tip animation gets a linear
            // interpolator for an even speed and is applied to iv_roll_right while sending.
            if (!StringUtils.isEmpty(msg.getTmpid())) {
                Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                LinearInterpolator lin = new LinearInterpolator();
                operatingAnim.setInterpolator(lin);
                // For sends without a video, the bottom buttons are hidden and the status row
                // shown. isCommitting Y shows the spinner and lb_sending. N shows the error icon
                // and lb_retry and makes the row tappable. Null or any other value leaves the icon
                // and text from the last bind.
                if (StringUtils.isEmpty(ts.getVideo())) {
                    ll_btm_btn_right.setVisibility(View.GONE);
                    ll_loading_right.setVisibility(View.VISIBLE);
                    if (msg.getIsCommitting() != null && "Y".equals(msg.getIsCommitting())) {
                        iv_roll_right.setImageResource(R.drawable.sy_minus);
                        iv_roll_right.setAnimation(operatingAnim);
                        tv_send_percent.setText(act.getString(R.string.lb_sending));
                    } else if (msg.getIsCommitting() != null && "N".equals(msg.getIsCommitting())) {
                        ll_loading_right.setTag(msg);
                        iv_roll_right.setAnimation(null);
                        iv_roll_right.setImageResource(R.drawable.sy_exception);
                        tv_send_percent.setText(act.getString(R.string.lb_retry));
                        // Retry restarts the spinner first, then reads the message from the row's
                        // tag. Online, it sets isCommitting to Y and calls
                        // LoadChatDataUtils.startUpload with the group number, tmpid, 1 and the
                        // group. Offline, it reverts to the error icon and lb_retry and shows
                        // msg_err_1000.
                        ll_loading_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                iv_roll_right.setImageResource(R.drawable.sy_minus);
                                iv_roll_right.setAnimation(operatingAnim);
                                tv_send_percent.setText(act.getString(R.string.lb_sending));

                                GMsg msg = (GMsg) v.getTag();
                                if (MyApp.getInstance().isNetworkConnected()) {
                                    msg.setIsCommitting("Y");
                                    LoadChatDataUtils.startUpload(act, msg.getGno().toString(), msg.getTmpid(), 1,gp);
                                } else {
                                    iv_roll_right.setAnimation(null);
                                    iv_roll_right.setImageResource(R.drawable.sy_exception);
                                    tv_send_percent.setText(act.getString(R.string.lb_retry));
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                                }
                            }
                        });
                    }
                    // The video pause button is hidden for sends without a video.
                    iv_play_right_pause.setVisibility(View.GONE);
                } else {
                    // For video sends, the rank is shown as a percentage in the status, so rank 42
                    // reads lb_sending followed by (42%)....
                    ll_loading_right.setVisibility(View.VISIBLE);
                    ll_btm_btn_right.setVisibility(View.GONE);
                    if (msg.getIsCommitting() != null && "Y".equals(msg.getIsCommitting())) {
                        iv_roll_right.setImageResource(R.drawable.sy_minus);
                        iv_roll_right.setAnimation(operatingAnim);
                        tv_send_percent.setText(act.getString(R.string.lb_sending) + "(" + msg.getRank() + "%)...");
                    } else if (msg.getIsCommitting() != null && "N".equals(msg.getIsCommitting())) {
                        ll_loading_right.setTag(msg);
                        iv_roll_right.setAnimation(null);
                        iv_roll_right.setImageResource(R.drawable.sy_exception);
                        tv_send_percent.setText(act.getString(R.string.lb_retry));
                        // Video retry follows the same steps as the text retry, but the restarted
                        // status text includes the rank of the message bound to this row.
                        ll_loading_right.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                iv_roll_right.setImageResource(R.drawable.sy_minus);
                                iv_roll_right.setAnimation(operatingAnim);
                                tv_send_percent.setText(act.getString(R.string.lb_sending) + "(" + msg.getRank() + "%)...");
                                GMsg msg = (GMsg) v.getTag();
                                if (MyApp.getInstance().isNetworkConnected()) {
                                    msg.setIsCommitting("Y");
                                    LoadChatDataUtils.startUpload(act, msg.getGno().toString(), msg.getTmpid(), 1,gp);
                                } else {
                                    iv_roll_right.setAnimation(null);
                                    iv_roll_right.setImageResource(R.drawable.sy_exception);
                                    tv_send_percent.setText(act.getString(R.string.lb_retry));
                                    DialogUtils.showMessage(act, act.getString(R.string.msg_err_1000));
                                }
                            }
                        });
                    }
                    // At rank 100 the stored UPLOAD_TRIP_VIDEO_PROGRESS entry is deleted, and
                    // showRightBtnView replaces the status row with the bottom buttons. Below 100
                    // the status row stays.
                    if (msg.getRank() == 100) {
                        SyConfigDao.delete(ViewHolderUtils.getDb(), "UPLOAD_TRIP_VIDEO_PROGRESS");
                        showRightBtnView(act, ts, msg, gp);
                    }
                }
            } else {
                // Messages without a tmpid go straight to the bottom buttons.
                showRightBtnView(act, ts, msg, gp);
            }

            // The more button follows the left rules: anonymous sessions go to LoginAct, others
            // get showMoreDialog.
            iv_more_right.setTag(msg);
            iv_more_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (token_type != null && "anony".equals(token_type)) {
                        act.startActivity(new Intent(act, LoginAct.class));
                    }else {
                        GMsg tag = (GMsg) v.getTag();
                        ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
                    }
                }
            });

            // The voice block is hidden first and shown only when a voice value exists.
            ll_right_audio_dis_id.setVisibility(View.GONE);
            //处理音频
            if (!TextUtils.isEmpty(ts.getVc())) {
                ll_right_audio_dis_id.setVisibility(View.VISIBLE);
                // An isPlay of 1 starts the speaker animation, and any other value shows the still
                // frame.
                if (1 == msg.getIsPlay()) {
                    iv_right_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
                    iv_right_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
                    ((AnimationDrawable) iv_right_audio_ani.getDrawable()).start();
                } else {
                    iv_right_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
                    iv_right_audio_ani.setAnimation(null);
                    iv_right_audio_ani.setImageResource(R.drawable.icon_voice_1);
                }
                // The duration is shown as seconds with two apostrophes, so 8 becomes 8''.
                tv_right_audio_time_id.setText(ts.getSec() + "''");

                ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the voice clip plays it through ViewHolderUtils.playAudio and
                        // logs open_voice under the mid and isBs rule.
                        ViewHolderUtils.playAudio(act, ts.getVc().toString().toString(), msg);
                        if (msg != null && msg.getMid() != null) {
                            if (!"Y".equals(msg.getIsBs()))
                                logShareAction(act, msg.getMid(), "open_voice",msg.getOid());
                        }
                    }
                });
            }

            // The size gets an M suffix, and an empty size clears the label.
            if (!StringUtils.isEmpty(ts.getSize())) {
                tv_size_right.setText(ts.getSize() + "M");
            }else {
                tv_size_right.setText("");
            }
            // tm is seconds as text, truncated and scaled to milliseconds before formatting, so
            // 5.9 becomes 5000.
            if (!StringUtils.isEmpty(ts.getTm())) {
                String tm = FormatUitl.getTimeFromMillisecond((Double.valueOf(ts.getTm())).longValue() * 1000);
                if (!StringUtils.isEmpty(tm)) {
                    tv_tm_right.setText(tm);
                }
            }else {
                tv_tm_right.setText("");
            }
        }
    }

    /**
     * Hides the upload status row in every case. The bottom buttons are shown unless the group's
     * otp is BS.
     */
    private void showRightBtnView(final Context act, TripShare ts, final GMsg msg, SyLR gp) {
        if (gp.getOtp() != null && "BS".equals(gp.getOtp())) {
            ll_loading_right.setVisibility(View.GONE);
            ll_btm_btn_right.setVisibility(View.GONE);
        } else {
            ll_loading_right.setVisibility(View.GONE);
            ll_btm_btn_right.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Left-side rule: the bottom buttons are hidden when the group's otp is BS and shown
     * otherwise. The left side has no status row to hide.
     */
    private void showLeftBtnView(final Context act, final TripShare ts, final GMsg msg, final SyLR gp) {
        if (gp.getOtp() != null && "BS".equals(gp.getOtp())) {
            ll_btm_btn_left.setVisibility(View.GONE);
        } else {
            ll_btm_btn_left.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 记录打开分享的图片、语音、视频时的行为
     * @param act  Context
     * @param mid  消息ID
     * @param tp   open_img / open_voice / open_video
     * @param tid  发送者ID，可为空
     */
    private void logShareAction(Context act, String mid, String tp,String tid) {
        // Nothing is logged when mid is null or empty. tid is attached only when it is not null,
        // so LogShareService always gets mid and tp but gets tid only when known.
        if(!StringUtils.isEmpty(mid) ){
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid",mid);
            intent.putExtra("tp",tp);
            if(tid!=null){
                intent.putExtra("tid",tid);
            }
            act.startService(intent);
        }
    }
}
