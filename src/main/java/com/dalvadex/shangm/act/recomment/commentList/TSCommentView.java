/*
 * Renders one TsComment row: avatar, name, a type-dependent text and icon, a timestamp and a
 * picture, and wires up clicks on them. fillCmtData picks the icon and text from the comment's tp
 * string. It formats lts as a relative age through getStandardDate for today's times, and as a
 * month-day pattern otherwise. It also stores the comment as the tag of each clickable view.
 * Avatar and name clicks open FriendInfoAct by oid; row and picture clicks enter a chat room by
 * gno or open ShareDetailFmt by mid.
 */
package com.dalvadex.shangm.act.recomment.commentList;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.recomment.shareDetail.ShareDetailFmt;
import com.dalvadex.shangm.model.TsComment.TsComment;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

public class TSCommentView extends RecyclerView.ViewHolder {

    public LinearLayout commment_all;
    public ImageView iv_head;
    public TextView tv_name;
    /**
     * Icon slot whose image and visibility depend on the comment type; it is hidden for plain
     * comments, game results and unknown types.
     */
    public ImageView iv_like;
    public TextView tv_content;
    public TextView tv_time;
    public ImageView iv_pic;

    public TSCommentView(View view) {
        super(view);
        commment_all = (LinearLayout) view.findViewById(R.id.commment_all);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        iv_like = (ImageView) view.findViewById(R.id.iv_like);
        tv_content = (TextView) view.findViewById(R.id.tv_content);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
    }

    /**
     * Must run on every bind because it resets the visibility, text and listeners left from the
     * row this holder showed before. act starts the profile screen and mContext starts the chat
     * room or share detail, so both must be able to start activities. A null msg leaves everything
     * as it was, and position is not read.
     */
    public void fillCmtData(final Context mContext, final Context act, ImageLoader mLoader, TsComment msg, int position) {

        if (msg != null) {

            // The avatar goes through getThumbBmpUrl for a thumbnail and uses the head image
            // options, while iv_pic uses the general ones.
            String headUrl = StringUtils.getThumbBmpUrl(msg.getHead());
            mLoader.displayImage(headUrl, iv_head, ImageUtil.getHeadFOptionsInstance());
            if (msg.getNm() != null) {
                tv_name.setText(msg.getNm());
            }

            // Each branch sets the visibility of both tv_content and iv_like, so a recycled holder
            // never keeps the last type's layout. A null tp skips the whole block and leaves both
            // views as they were.
            if (msg != null && msg.getTp() != null) {
                if (msg.getTp().equals("share")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_share);
                } else if (msg.getTp().equals("like")) {
                    tv_content.setVisibility(View.GONE);
                    iv_like.setVisibility(View.VISIBLE);
                    iv_like.setImageResource(R.drawable.icon_q_hear);
                    if (msg.getCoinStr() != null) {
                        tv_content.setVisibility(View.VISIBLE);
                        tv_content.setText(msg.getCoinStr());
                    } else {
                        tv_content.setVisibility(View.GONE);
                    }
                } else if (msg.getTp().equals("comment")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.GONE);
                    tv_content.setText(msg.getTxt());
                } else if (msg.getTp().equals("vote")) {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setVisibility(View.VISIBLE);
                    iv_like.setImageResource(R.drawable.icon_share_detail_vote);
                } else if (msg.getTp().equals("share_wx")) {
                    tv_content.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setVisibility(View.VISIBLE);
                    iv_like.setImageResource(R.drawable.icon_q_wechat);
                } else if (msg.getTp().equals("share_wx_pyq")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_moments);
                } else if (msg.getTp().equals("share_qq")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_qq);
                } else if (msg.getTp().equals("share_qq_zone")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_zone);
                } else if (msg.getTp().equals("share_weibo")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_weibo_share);
                } else if (msg.getTp().equals("open_img")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_read);
                } else if (msg.getTp().equals("open_video")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_read);
                } else if (msg.getTp().equals("open_web")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_read);
                } else if (msg.getTp().equals("open_prod")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_read);
                } else if (msg.getTp().equals("open_nav")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_read);
                } else if (msg.getTp().equals("view_weibo")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_weibo);
                } else if (msg.getTp().equals("view_wx")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_wechat);
                } else if (msg.getTp().equals("view_qq")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.VISIBLE);
                    tv_content.setText(msg.getTxt());
                    iv_like.setImageResource(R.drawable.icon_q_qq);
                } else if (msg.getTp().equals("game_win")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.GONE);
                    if (msg.getCoinStr() != null) {
                        tv_content.setText(msg.getTxt() + "\n" + msg.getCoinStr());
                    } else {
                        tv_content.setText(msg.getTxt());
                    }
                } else if (msg.getTp().equals("game_lose")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.GONE);
                    if (msg.getCoinStr() != null) {
                        tv_content.setText(msg.getTxt() + "\n" + msg.getCoinStr());
                    } else {
                        tv_content.setText(msg.getTxt());
                    }
                } else if (msg.getTp().equals("game_win_catch")) {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.GONE);
                    if (msg.getCoinStr() != null) {
                        tv_content.setText(msg.getTxt() + "\n" + msg.getCoinStr());
                    } else {
                        tv_content.setText(msg.getTxt());
                    }
                } else {
                    tv_content.setVisibility(View.VISIBLE);
                    iv_like.setVisibility(View.GONE);
                    tv_content.setText(msg.getTxt());
                }
            }

            // lts counts as epoch milliseconds, since getStandardDate subtracts it from
            // currentTimeMillis. A value of zero or less leaves tv_time with whatever it showed
            // before.
            if (msg != null && msg.getLts() > 0) {
                if (DateUtil.isToday(msg.getLts())) {
                    // The long goes through a string only because getStandardDate takes one and
                    // parses it back.
                    tv_time.setText(getStandardDate("" + msg.getLts()));
                } else {
                    tv_time.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_MMDD_HHSS));
                }
            }

            String picUrl = StringUtils.getThumbBmpUrl(msg.getImg());
            mLoader.displayImage(picUrl, iv_pic, ImageUtil.getImageOptionsInstance());

            // The comment is kept as the view's tag and read back on click, so each listener acts
            // on the comment bound most recently.
            iv_head.setTag(msg);
            iv_head.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TsComment msg = (TsComment) v.getTag();
                    // The profile opens only for a non-empty oid; the name click below repeats
                    // this logic.
                    if (msg != null && msg.getOid() != null && msg.getOid().length() > 0) {
                        Intent intent = new Intent(act, FriendInfoAct.class);
                        intent.putExtra("oid", msg.getOid());
                        act.startActivity(intent);
                    }
                }
            });
            tv_name.setTag(msg);
            tv_name.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TsComment msg = (TsComment) v.getTag();
                    if (msg != null && msg.getOid() != null && msg.getOid().length() > 0) {
                        Intent intent = new Intent(act, FriendInfoAct.class);
                        intent.putExtra("oid", msg.getOid());
                        act.startActivity(intent);
                    }
                }
            });

            commment_all.setTag(msg);
            commment_all.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TsComment msg = (TsComment) v.getTag();
                    // Rows of type share_grp or share_grp_qr ignore clicks. Otherwise a non-empty
                    // gno wins over mid and enters that chat room. Failing that, a non-empty mid
                    // opens ShareDetailFmt, and with neither the click does nothing. A click on
                    // iv_pic below behaves the same way.
                    if (!"share_grp".equals(msg.getTp()) && !"share_grp_qr".equals(msg.getTp())) {
                        if (msg != null && msg.getGno() != null && msg.getGno().length() > 0) {
                            LoadChatDataUtils.enterRoom(mContext, msg.getGno());
                        } else if (msg != null && msg.getMid() != null && msg.getMid().length() > 0) {
                            Intent intent = new Intent(mContext, ShareDetailFmt.class);
                            intent.putExtra("mid", msg.getMid());
                            mContext.startActivity(intent);
                        }
                    }
                }
            });

            iv_pic.setTag(msg);
            iv_pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TsComment msg = (TsComment) v.getTag();
                    if (!"share_grp".equals(msg.getTp()) && !"share_grp_qr".equals(msg.getTp())) {
                        if (msg != null && msg.getGno() != null && msg.getGno().length() > 0) {
                            LoadChatDataUtils.enterRoom(mContext, msg.getGno());
                        } else if (msg != null && msg.getMid() != null && msg.getMid().length() > 0) {
                            Intent intent = new Intent(mContext, ShareDetailFmt.class);
                            intent.putExtra("mid", msg.getMid());
                            mContext.startActivity(intent);
                        }
                    }
                }
            });
        }

    }


    /**
     * Turns an epoch-millisecond string into an age label in the largest unit whose count is at
     * least 2. For 90 000 ms ago: mill = 90, minute = ceil(1500 / 1000.0) = 2, hour = ceil(25 /
     * 1000.0) = 1, day = 1. Day and hour fail their tests, so the result is "2分钟" plus "前". A
     * non-numeric string throws NumberFormatException.
     */
    public static String getStandardDate(String timeStr) {

        StringBuffer sb = new StringBuffer();

        long t = Long.parseLong(timeStr);
        long time = System.currentTimeMillis() - (t);
        // Integer division happens before ceil here, so seconds are truncated: 1 999 ms gives 1.
        long mill = (long) Math.ceil(time / 1000);//秒前
        // The minute, hour and day counts divide in integer steps and then by a float 1000, so any
        // started unit counts: 30 000 ms gives minute = ceil(0.5) = 1.
        long minute = (long) Math.ceil(time / 60 / 1000.0f);// 分钟前
        long hour = (long) Math.ceil(time / 60 / 60 / 1000.0f);// 小时
        long day = (long) Math.ceil(time / 24 / 60 / 60 / 1000.0f);// 天前
        // "count - 1 > 0" means a count of at least 2, so a count of 1 falls through to the next
        // smaller unit.
        if (day - 1 > 0) {
            sb.append(day + "天");
        } else if (hour - 1 > 0) {
            // For ages between 23 and 24 hours, hour rounds up to 24 while day is still 1 (23.5 h
            // gives hour 24 and day ceil(0.979) = 1). The label therefore becomes one day rather
            // than 24 hours.
            if (hour >= 24) {
                sb.append("1天");
            } else {
                sb.append(hour + "小时");
            }
        } else if (minute - 1 > 0) {
            // Between 59 and 60 minutes, minute rounds to 60 while hour is 1, so this shows one
            // hour instead of 60 minutes.
            if (minute == 60) {
                sb.append("1小时");
            } else {
                sb.append(minute + "分钟");
            }
        } else if (mill - 1 > 0) {
            // At 60 000 ms minute is still 1 and mill is 60, so the seconds tier shows one minute
            // instead of 60 seconds.
            if (mill == 60) {
                sb.append("1分钟");
            } else {
                sb.append(mill + "秒");
            }
        } else {
            sb.append("刚刚");
        }
        // The "前" suffix goes on every label except the just-now one.
        if (!sb.toString().equals("刚刚")) {
            sb.append("前");
        }
        return sb.toString();
    }

}
