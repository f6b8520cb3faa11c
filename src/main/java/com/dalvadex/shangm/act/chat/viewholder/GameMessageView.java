/*
 * Shows a red-packet chat message on either the right or the left side of the conversation.
 * fillData sets the time header and then always delegates to showMsg. showMsg uses
 * ViewHolderUtils.msgIsRight to pick a side, then fills that side's note and avatar and wires
 * click and long-click handlers. The side not chosen is hidden. A click parses the packet again
 * from the GMsg stored as the view's tag and opens a claim screen. A long click opens the shared
 * message dialog. addTag renders up to three tag badges into ll_tags, and dip2px converts dp to
 * pixels.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.game.GameTakeAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.web.RedPacketWebActivity;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.msg.RedPacket;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 红包布局
 */

public class GameMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Each left/right pair mirrors the other; only the pair for the side chosen in showMsg is
     * filled on a given bind.
     */
    public ImageView iv_head_left, iv_head_bg_left, iv_head_bg_right, iv_head_right;
    public RoundAngleFImageView iv_head_left_f, iv_head_right_f;//官方认证角标
    /**
     * ll_left_msg and ll_right_msg are the two side containers; showMsg makes exactly one of them
     * visible whenever the body is non-empty.
     */
    public LinearLayout ll_identy_left, ll_left_msg, ll_identy_right, ll_right_msg, ll_rp_left, ll_rp_right;
    public TextView tv_date, tv_name_left, tv_rps_left_note, tv_rps_right_note, tv_identy_left, tv_identy_right;
    public ImageView iv_identy_left, iv_identy_right, iv_lt_admin_right, iv_lt_admin_left;
    /**
     * Only addTag reads this container.
     */
    private LinearLayout ll_tags;

    public GameMessageView(View view) {
        super(view);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
        tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
        ll_rp_left = (LinearLayout) view.findViewById(R.id.ll_rp_left);
        tv_rps_left_note = (TextView) view.findViewById(R.id.tv_rps_left_note);
        iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);

        ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
        ll_rp_right = (LinearLayout) view.findViewById(R.id.ll_rp_right);
        tv_rps_right_note = (TextView) view.findViewById(R.id.tv_rps_right_note);

        iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);

        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
        iv_lt_admin_right = (ImageView) view.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) view.findViewById(R.id.iv_lt_admin_left);
    }


    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg,
                         final LoginUser user, long lastLts, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {

        //设置显示时间
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            // The header shows when lts is positive and lastLts either differs from glts or is -1;
            // for lastLts -1 and lts 1000 it shows.
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        // All packet content is filled by showMsg, so the time header is the only thing fillData
        // sets itself.
        showMsg(act,uoid,mLoader,head_options,msg,user,gp,adminIds,token_type,forbidden,position);
    }

    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg,
                        final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
        // With an empty body, nothing below runs, so the note, avatar, listeners and side
        // visibility keep whatever an earlier bind left.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            // rp may be null; it is used here only for the note text, and the click handlers parse
            // the body again from the view tag.
            final RedPacket rp = RedPacket.fromJson(msg.getMsg());

            // The side is decided from the group, admin ids, message and current user id together.
            if (ViewHolderUtils.msgIsRight(gp,adminIds,msg,
                    uoid)) {
                // A non-empty nt becomes the note; a null packet or empty nt falls back to a fixed
                // default greeting.
                if (rp != null && !StringUtils.isEmpty(rp.getNt())) {
                    tv_rps_right_note.setText(rp.getNt());
                } else {
                    tv_rps_right_note.setText("恭喜发财");
                }
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,adminIds,"right",iv_head_bg_right,ll_identy_right,iv_identy_right,tv_identy_right,iv_head_right,iv_head_right_f,true,token_type,iv_lt_admin_right);
                // Storing the message on the clickable view lets the listener read the message
                // bound at click time.
                ll_rp_right.setTag(msg);
                ll_rp_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When token_type is "anony", the login screen opens instead of the
                        // packet, and no click is recorded.
                        if (token_type != null && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(act);
                        } else {
                            GMsg tagMsg = (GMsg) v.getTag();
                            RedPacket rpt = RedPacket.fromJson(tagMsg.getMsg());
                            if (rpt != null) {
                                // On the right side, groups whose tp is not "10" open GameTakeAct,
                                // and tp "10" groups open RedPacketWebActivity. Both receive mid,
                                // sign, nt and the whole message.
                                if (!gp.getTp().equals("10")) {
                                    Intent intent = new Intent(act, GameTakeAct.class);
                                    intent.putExtra("mid", tagMsg.getMid());
                                    intent.putExtra("sts", rpt.getSts());
                                    intent.putExtra("sign", rpt.getSign());
                                    intent.putExtra("nt", rpt.getNt());
                                    intent.putExtra("GameMsg", tagMsg);
                                    act.startActivity(intent);
                                } else {
                                    Intent rpsIntent = new Intent(act, RedPacketWebActivity.class);
                                    rpsIntent.putExtra("mid", tagMsg.getMid());
                                    // The web activity gets the packet's sts value under the key
                                    // "lts", while GameTakeAct gets it under "sts".
                                    rpsIntent.putExtra("lts", rpt.getSts());
                                    rpsIntent.putExtra("sign", rpt.getSign());
                                    rpsIntent.putExtra("nt", rpt.getNt());
                                    rpsIntent.putExtra("GameMsg", tagMsg);
                                    act.startActivity(rpsIntent);
                                }

                            }
                             // The click-trace service starts only when the message has a gmid,
                             // sending the act MSG_IN and the gmid as ext. It runs even if the
                             // packet body failed to parse.
                             if(msg.getGmid() != null) {// 记录点击统计
                                 Intent traceintent = new Intent(act, ClickActionTraceService.class);
                                 traceintent.putExtra("act","MSG_IN");
                                 traceintent.putExtra("ext",msg.getGmid());
                                 act.startService(traceintent);
                             }
                        }
                    }
                });
                ll_rp_right.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        GMsg tag = (GMsg) v.getTag();
                        // The dialog receives the msg captured when this row was bound, along with
                        // its position.
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                        return true;
                    }
                });
                // Showing one side and hiding the other keeps a recycled row from showing both
                // layouts.
                ll_right_msg.setVisibility(View.VISIBLE);
                ll_left_msg.setVisibility(View.GONE);
            } else {
                if (rp != null && !StringUtils.isEmpty(rp.getNt())) {
                    tv_rps_left_note.setText(rp.getNt());
                } else {
                    tv_rps_left_note.setText("恭喜发财");
                }
                // The avatar call mirrors the right side, but with the left-hand views and the
                // "left" label.
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,adminIds,"left",iv_head_bg_left,ll_identy_left,iv_identy_left,tv_identy_left,iv_head_left,iv_head_left_f,true,token_type,iv_lt_admin_left);
                // The sender name is always hidden on left packets.
                tv_name_left.setVisibility(View.GONE);
                ll_rp_left.setTag(msg);
                ll_rp_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (token_type != null && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(act);
                        } else {
                            GMsg tagMsg = (GMsg) v.getTag();
                            RedPacket rpt = RedPacket.fromJson(tagMsg.getMsg());
                            // Unlike the right side, the left side always opens GameTakeAct,
                            // whatever the group's tp.
                            if (rpt != null) {
                                Intent intent = new Intent(act, GameTakeAct.class);
                                intent.putExtra("mid", tagMsg.getMid());
                                intent.putExtra("sts", rpt.getSts());
                                intent.putExtra("sign", rpt.getSign());
                                intent.putExtra("nt", rpt.getNt());
                                intent.putExtra("GameMsg", tagMsg);
                                act.startActivity(intent);
                            }
                            if(msg.getGmid() != null) {// 记录点击统计
                                Intent traceintent = new Intent(act, ClickActionTraceService.class);
                                traceintent.putExtra("act","MSG_IN");
                                traceintent.putExtra("ext",msg.getGmid());
                                act.startService(traceintent);
                            }
                        }
                    }
                });
                ll_rp_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        GMsg tag = (GMsg) v.getTag();
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                        return true;
                    }
                });
                // Mirrors the right branch: only the left container is visible.
                ll_left_msg.setVisibility(View.VISIBLE);
                ll_right_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the message's tags JSON into OrgTags; an empty string leaves an empty list, and a
     * null parse result is checked before use. Old badges are removed first, so each call replaces
     * them.
     */
    private void addTag(Context chatAct, GMsg gMsg) {
        List<OrgTags> tags = new ArrayList<>();
        Type t = new TypeToken<List<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // The count is capped at three, so five tags show three and two tags show two.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Each badge is inflated with ll_tags as parent but not attached; addView below
                // attaches it after it is filled.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null tag or an empty image falls back to the head_no_f drawable.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // The image is enabled and tagged only when the tag has a non-empty url; otherwise
                // it is disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    mImg.setEnabled(false);
                }

                // Badges are added in list order, so the first tags in the JSON come first.
                ll_tags.addView(btn);
            }
        }
    }

    /**
     * 根据手机的分辨率dp 的单位 转成px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // density is the display's scale from dp to px, for example 1.5 or 2.625.
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest pixel. For example,
        // 10dp at 1.5 gives 15.5, which becomes 15, and 10dp at 2.625 gives 26.75, which becomes
        // 26.
        return (int) (dpValue * scale + 0.5f);
    }
}
