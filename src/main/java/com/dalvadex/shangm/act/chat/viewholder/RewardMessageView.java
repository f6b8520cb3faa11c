/*
 * Binds a chat message that carries a reward to one RecyclerView row. fillData first decides
 * whether the date header shows, then calls showMsg. showMsg parses the message body into a
 * SendReward and fills either the right-hand or the left-hand bubble, picked by
 * ViewHolderUtils.msgIsRight, and hides the other one. Each bubble gets an avatar, a thumbnail, an
 * amount text with its last two characters shrunk, a unit text and a click that opens
 * RewardDetailAct. Left-side rows also get the sender's name text and up to three tag images
 * through addTag.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.reward.RewardDetailAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.reward.SendReward;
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
 * Holds the views of both bubble sides. A bind sets fields on both sides, so a reused holder can
 * switch sides between messages.
 */
public class RewardMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Date header above the bubble; fillData shows or hides it on each bind.
     */
    public TextView tv_date;

    /**
     * Left-side views, used when msgIsRight returns false.
     */
    public ImageView iv_head_left;
    public TextView tv_name_left;
    public LinearLayout ll_left_msg;
    public RelativeLayout rl_rwd_left;
    public ImageView iv_left_img;
    public TextView iv_left_rwd_amount;
    public TextView iv_left_rwd_unit;

    /**
     * Right-side views, used when msgIsRight returns true; the name on this side is always cleared
     * and hidden.
     */
    public ImageView iv_head_right;
    public TextView tv_name_right;
    public LinearLayout ll_right_msg;
    public RelativeLayout rl_rwd_right;
    public ImageView iv_right_img;
    public TextView iv_right_rwd_amount;
    public TextView iv_right_rwd_unit;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    /**
     * Row of tag images; addTag refills it on left-side binds only.
     */
    private LinearLayout ll_tags;
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;


    public RewardMessageView(View view) {
        super(view);
        this.tv_date = (TextView) view.findViewById(R.id.tv_date);

        this.iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
        this.tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        this.ll_left_msg = (LinearLayout) view.findViewById(R.id.ll_left_msg);
        this.rl_rwd_left = (RelativeLayout) view.findViewById(R.id.rl_rwd_left);
        this.iv_left_img = (ImageView) view.findViewById(R.id.iv_left_img);
        this.iv_left_rwd_amount = (TextView) view.findViewById(R.id.iv_left_rwd_amount);
        this.iv_left_rwd_unit = (TextView) view.findViewById(R.id.iv_left_rwd_unit);

        this.iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);
        this.tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
        this.ll_right_msg = (LinearLayout) view.findViewById(R.id.ll_right_msg);
        this.rl_rwd_right = (RelativeLayout) view.findViewById(R.id.rl_rwd_right);
        this.iv_right_img = (ImageView) view.findViewById(R.id.iv_right_img);
        this.iv_right_rwd_amount = (TextView) view.findViewById(R.id.iv_right_rwd_amount);
        this.iv_right_rwd_unit = (TextView) view.findViewById(R.id.iv_right_rwd_unit);
        this.iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
        this.ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
        this.iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
        this.ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
        this.iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
        this.tv_identy_left = (TextView) view.findViewById(R.id.tv_identy_left);
        this.iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
        this.tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
        this.ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        // Bound to the iv_head_left_offical id and handed to ChatFHeadUtil.setUserAvatar with the
        // regular left avatar.
        this.iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
        this.iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
        this.iv_lt_admin_right = (ImageView) view.findViewById(R.id.iv_lt_admin_right);
        this.iv_lt_admin_left = (ImageView) view.findViewById(R.id.iv_lt_admin_left);

    }

    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, long lastLts,
                         SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // The header shows only when the message has a positive lts and either the caller passes
        // lastLts == -1 or lastLts differs from this message's glts. For example, lastLts = -1
        // with lts > 0 always shows it, while lts = 0 always hides it.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today are formatted with sdf_HHMM; older ones go through
            // getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        // The header is settled first, then the rest of the row is drawn by showMsg with the same
        // arguments, minus lastLts.
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
    }



    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // rwd stays null when the body is empty. In that case, and when fromJson yields null, no
        // view is touched, so a reused holder keeps the content of its last bind.
        SendReward rwd = null;
        if (!StringUtils.isEmpty(msg.getMsg())) {
            rwd = SendReward.fromJson(msg.getMsg());
        }
        if (rwd != null) {
            Context chatAct = act;
            // The side decides which avatar slot, bubble and click target are filled. Only the
            // left side adds tags and a sender name.
            if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);
                // The reward is stored on the view so the click handler reads the reward of the
                // current bind from the tag. The handler still captures msg for gno and gmid.
                rl_rwd_right.setTag(rwd);
                rl_rwd_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendReward tagMsg = (SendReward) v.getTag();
                        Intent detailIntent = new Intent(act, RewardDetailAct.class);
                        // RewardDetailAct receives two extras: "mid" from the reward and "gno"
                        // from the chat message.
                        detailIntent.putExtra("mid", tagMsg.getMid());
                        detailIntent.putExtra("gno", msg.getGno());
                        act.startActivity(detailIntent);
                        // A click also starts ClickActionTraceService with act "MSG_IN" and the
                        // message's gmid as ext, but only when gmid is not null.
                        if (msg.getGmid() != null) {
                            Intent intent11 = new Intent(act, ClickActionTraceService.class);
                            intent11.putExtra("act", "MSG_IN");
                            intent11.putExtra("ext", msg.getGmid());
                            act.startService(intent11);
                        }
                    }
                });
                // The placeholder is set when toImg is empty; without it, a reused holder would
                // keep the previous reward's thumbnail.
                if (!StringUtils.isEmpty(rwd.getToImg())) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(rwd.getToImg()), iv_right_img, head_options);
                } else {
                    iv_right_img.setImageResource(R.drawable.head_no);
                }

                // rwdStr in the form "a##b" is shown as "a" + "b", and any later "##" parts are
                // dropped. For example, "5##元" becomes "5元". In any other case the numeric rwd
                // filled into lb_rmb is used, but only if rwd is above 0. If neither applies, the amount
                // text is left as it was.
                if (!StringUtils.isEmpty(rwd.getRwdStr())) {
                    if (rwd.getRwdStr().indexOf("##") > -1) {
                        String ss[] = rwd.getRwdStr().split("##");
                        // split drops trailing empty parts, so "5##" yields a single part and
                        // falls through to the numeric rwd. "##5" yields "" and "5" and shows "5".
                        if (ss.length > 1) {
                            iv_right_rwd_amount.setText(ss[0] + "" + ss[1]);
                        } else {
                            if (rwd.getRwd() != null && rwd.getRwd() > 0) {
                                // The numeric amount is passed as the format argument of the
                                // lb_rmb string resource.
                                iv_right_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, rwd.getRwd()));
                            }
                        }
                    } else {
                        if (rwd.getRwd() != null && rwd.getRwd() > 0) {
                            iv_right_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, rwd.getRwd()));
                        }
                    }
                } else {
                    if (rwd.getRwd() != null && rwd.getRwd() > 0) {
                        iv_right_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, rwd.getRwd()));
                    }
                }
                // Shrink the trailing two characters of the amount text
                SpannableString spannableString = new SpannableString(iv_right_rwd_amount.getText().toString());
                // The span covers the text as the TextView now holds it, including text kept from
                // an earlier bind. For example, "12.50" gets "50" at half size.
                spannableString.setSpan(new RelativeSizeSpan(0.5f), iv_right_rwd_amount.getText().toString().length() - 2, iv_right_rwd_amount.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                iv_right_rwd_amount.setText(spannableString);

                // A null toNm leaves the unit text from an earlier bind in place.
                if (rwd.getToNm() != null) {
                    iv_right_rwd_unit.setText(rwd.getToNm());
                }
                // Both containers are set on every bind so that a holder reused from the other
                // side shows just one bubble.
                ll_right_msg.setVisibility(View.VISIBLE);
                ll_left_msg.setVisibility(View.GONE);

            } else {
                // The "left" argument makes ChatFHeadUtil fill the left avatar slots. addTag then
                // rebuilds the tag row for this message.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);
                addTag(chatAct,msg);
                // The name comes from ChatFHeadUtil.getUserNickName for the sender oid first, then
                // from msg.getNm(), and is cleared when both are empty.
                String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
                if (!StringUtils.isEmpty(nkm)) {
                    tv_name_left.setText(nkm);
                    tv_name_left.setVisibility(View.VISIBLE);
                } else if (!StringUtils.isEmpty(msg.getNm())) {
                    tv_name_left.setText(msg.getNm());
                    tv_name_left.setVisibility(View.VISIBLE);
                } else {
                    tv_name_left.setText("");
                }
                tv_name_left.setVisibility(View.GONE);
                // Same tag-and-click setup as the right side; the extras are put in a different
                // order with no change to the Intent's content.
                rl_rwd_left.setTag(rwd);
                rl_rwd_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SendReward tagMsg = (SendReward) v.getTag();
                        Intent detailIntent = new Intent(act, RewardDetailAct.class);
                        detailIntent.putExtra("gno", msg.getGno());
                        detailIntent.putExtra("mid", tagMsg.getMid());
                        act.startActivity(detailIntent);
                        if (msg.getGmid() != null) {
                            Intent intent11 = new Intent(act, ClickActionTraceService.class);
                            intent11.putExtra("act", "MSG_IN");
                            intent11.putExtra("ext", msg.getGmid());
                            act.startService(intent11);
                        }
                    }
                });
                // The thumbnail rule matches the right side: a thumbnail URL from toImg, or
                // head_no when toImg is empty.
                if (!StringUtils.isEmpty(rwd.getToImg())) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(rwd.getToImg()), iv_left_img, head_options);
                } else {
                    iv_left_img.setImageResource(R.drawable.head_no);
                }

                // The amount rules are the same as on the right side: "a##b" is joined, otherwise
                // the numeric rwd filled into lb_rmb is used when rwd is above 0.
                if (!StringUtils.isEmpty(rwd.getRwdStr())) {
                    if (rwd.getRwdStr().indexOf("##") > -1) {
                        String ss[] = rwd.getRwdStr().split("##");
                        if (ss.length > 1) {
                            iv_left_rwd_amount.setText(ss[0] + "" + ss[1]);
                        } else {
                            if (rwd.getRwd() != null && rwd.getRwd() > 0) {
                                iv_left_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, rwd.getRwd()));
                            }
                        }
                    } else {
                        if (rwd.getRwd() != null && rwd.getRwd() > 0) {
                            iv_left_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, rwd.getRwd()));
                        }
                    }
                } else {
                    if (rwd.getRwd() != null && rwd.getRwd() > 0) {
                        iv_left_rwd_amount.setText(act.getResources().getString(R.string.lb_rmb, rwd.getRwd()));
                    }
                }
                // Shrink the trailing two characters of the amount text
                SpannableString spannableString = new SpannableString(iv_left_rwd_amount.getText().toString());
                spannableString.setSpan(new RelativeSizeSpan(0.5f), iv_left_rwd_amount.getText().toString().length() - 2, iv_left_rwd_amount.getText().toString().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                iv_left_rwd_amount.setText(spannableString);

                // As on the right, a null toNm keeps the earlier unit text.
                if (rwd.getToNm() != null) {
                    iv_left_rwd_unit.setText(rwd.getToNm());
                }
                // The right container is hidden so a holder last used for a right-side message
                // shows only this bubble.
                ll_left_msg.setVisibility(View.VISIBLE);
                ll_right_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the message's tags JSON into OrgTags and shows at most the first three as images in
     * ll_tags. Each image uses the tag's img URL, or head_no_f when there is none, and is enabled
     * only when the tag has a url.
     */
    private void addTag(Context chatAct,GMsg gMsg) {

        ArrayList<OrgTags> tags = new ArrayList<>();
        // The TypeToken keeps the generic element type that Gson needs, because a plain ArrayList
        // class would lose OrgTags at runtime.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = (ArrayList<OrgTags>) DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // The row is cleared before adding, even when there are no tags, so a reused holder never
        // shows an older message's tags or piles up extra ones.
        ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count;
            // The count is capped at three. For example, 5 tags give count 3, and 2 tags give
            // count 2.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for(int i=0;i<count;i++)
            {
                OrgTags orgTags = tags.get(i);
                // The item is inflated with ll_tags as parent only for layout params, without
                // attaching, and is added to the row at the end of the loop.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                ImageView mImg = (ImageView)btn.findViewById(R.id.iv_head_offical);
                // A null entry in the parsed list is allowed and gets the head_no_f placeholder.
                if(orgTags != null && !StringUtils.isEmpty(orgTags.getImg()))
                {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                }
                else
                {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a url are tagged and enabled; the rest are disabled, so they take
                // no clicks.
                if(orgTags != null && !StringUtils.isEmpty(orgTags.getUrl()))
                {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                else
                {
                    mImg.setEnabled(false);
                }
                ll_tags.addView(btn);
            }
        }

    }
}
