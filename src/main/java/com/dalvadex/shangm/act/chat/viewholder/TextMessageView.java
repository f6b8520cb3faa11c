/*
 * Binds one text chat message into a recycled RecyclerView row that holds both a left and a right
 * message column. fillData first decides whether the row shows a time header, then hands off to
 * showMsg. showMsg parses the message JSON into a SingleText, picks a side with
 * ViewHolderUtils.msgIsRight, fills the avatar and identity views through ChatFHeadUtil, and
 * renders the text with clickable spans from TextUrlUtil. Tapping a span routes on a marker string
 * to a theme screen, a web page, the phone dialer or a goods list, and reports the message id to
 * ClickActionTraceService when there is one. The constructor must run first, since every bind
 * writes to the view fields it looks up.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.goods.list.SyGoodsLrAct;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SingleText;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.DialogUtils;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Row holder for one text message, called through the CommonViewFill methods. It keeps both
 * columns in one layout and toggles their visibility on each bind. Because holders are recycled,
 * every branch must set each view it owns; otherwise a row keeps state from an earlier message.
 */
public class TextMessageView extends RecyclerView.ViewHolder implements CommonViewFill {
    /**
     * Both name views are hidden on every bind of this holder, so their text is never shown here.
     */
    public TextView tv_name_left;
    public TextView tv_name_right;
    public ImageView iv_head_left;//左边头像
    public ImageView iv_head_right;//右边头像
    public RoundAngleFImageView iv_head_left_f;//左边头像
    public RoundAngleFImageView iv_head_right_f;//右边头像
    public TextView tv_date;//时间
    public LinearLayout ll_left_msg;//左边消息
    public LinearLayout ll_right_msg;//右边消息
    public TextView tv_left_text;//左边文字消息
    public TextView tv_right_text;//右边文字消息
    /**
     * Passed to ChatFHeadUtil.setUserAvatar together with the identity row views. How they are
     * filled is decided there.
     */
    public ImageView iv_head_bg_left;//去认证的小图标
    public ImageView iv_head_bg_right;//去认证的小图标
    public LinearLayout ll_identy_right;//下拉框
    public LinearLayout ll_identy_left;//下拉框

    /**
     * Exists only on the right side. showMsg shows it just for messages that have a tmpid, and it
     * carries the sending animation or the retry tap.
     */
    public ImageView iv_right_text_status_id;//右边消息状态
    public ImageView iv_lt_admin_left;//左侧商络或普通表情
    public ImageView iv_lt_admin_right;//右侧商络或普通表情

    /**
     * Left identity icon and label, handed to setUserAvatar for the left branch only; the right
     * pair below is handed over only in the right branch.
     */
    public ImageView iv_identy_left;
    public TextView tv_identy_left;

    public ImageView iv_identy_right;
    public TextView tv_identy_right;

    /**
     * Sets the time header and then delegates all message rendering to showMsg. lastLts is the
     * value the caller supplies for comparison, and -1 always forces the header.
     */
    @Override
    public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
                         GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden,Integer position) {
        // The header shows only for a positive lts and when lastLts differs from this message's
        // glts, or is -1. Example: lastLts 5000 and glts 5000 hide it; glts 6000 shows it; lts 0
        // always hides it.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today use the sdf_HHMM formatter. Any other day goes through
            // getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        showMsg( act,  uoid,  mLoader,  head_options, msg,  user,  gp,  adminIds,  token_type,  forbidden, position);
    }

    /**
     * Renders a message into whichever column msgIsRight selects. It sets visibility on both
     * columns so a recycled row never shows two bubbles.
     */
    @Override
    public void showMsg(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
                         GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden,Integer position) {
        // If the payload does not parse, rp is null and the method returns without touching any
        // view. The row then keeps whatever an earlier bind left in it.
        SingleText rp = SingleText.fromJson(msg.getMsg());
        if (rp != null) {
            // txt stays "" when the parsed text is empty, which sends the bubble into the
            // hidden-text branch below.
            String txt = "";
            if (rp != null && !TextUtils.isEmpty(rp.getText())) {
                txt = rp.getText();
            }
            // The true branch fills the right column and hides the left at the end; the else
            // branch does the reverse.
            if (ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid)) {
                ChatFHeadUtil.setUserAvatar(act,user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
                // The name is cleared as well as hidden, so a recycled row cannot carry an old
                // name if another layout path shows this view.
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);
                ll_identy_right.setVisibility(View.GONE);

                if (!StringUtils.isEmpty(txt)) {
                    // The keywords are copied into a new list on every bind. Null or empty
                    // keywords give an empty list, so dealContent still runs on the plain text.
                    List<String> links = new ArrayList<>();
                    if (rp.getKeywords() != null && rp.getKeywords().size() > 0) {
                        links.addAll(rp.getKeywords());
                    }
                    SpannableString s = new SpannableString(txt);
                    // dealContent styles the spannable with color_3f7ecc. Its callback receives a
                    // string that carries one of the marker words handled below.
                    TextUrlUtil.dealContent(s, tv_right_text, R.color.color_3f7ecc, links, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String s) {
                            // Only the first branch whose marker the string contains will run.
                            // replace strips every copy of that marker, so "keyword111abc" gives
                            // the title "abc", and "link111" plus a URL gives just the URL.
                            if (s.contains("subject111")) {//主题
                                String thmid = s.replace("subject111", "");
                                Intent intent = new Intent(act, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", thmid);
                                act.startActivity(intent);
                            } else if (s.contains("link111")) {//普通
                                String url = s.replace("link111", "");
                                Intent TourNewsWebActivity = new Intent(act, TourNewsWebActivity.class);
                                TourNewsWebActivity.putExtra("url", url);//字段 Y 不显示右上角分享按钮
                                TourNewsWebActivity.putExtra("hideShare", "Y");
                                act.startActivity(TourNewsWebActivity);
                            } else if (s.contains("link112")) {//扩展
                                String url = s.replace("link112", "");
                                Intent TourNewsWebActivity = new Intent(act, TourNewsWebActivity.class);
                                TourNewsWebActivity.putExtra("url", url);//字段 Y 不显示右上角分享按钮
                                TourNewsWebActivity.putExtra("hideShare", "Y");
                                act.startActivity(TourNewsWebActivity);
                            } else if (s.contains("fixphone111")) {//固话
                                String url = s.replace("fixphone111", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                // ACTION_DIAL with a tel: URI opens the dialer with the number
                                // filled in. It does not place the call.
                                Uri data = Uri.parse("tel:" + url);
                                intent.setData(data);
                                act.startActivity(intent);
                            } else if (s.contains("fixphone112")) {//扩展固话
                                String url = s.replace("fixphone112", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + url);
                                intent.setData(data);
                                act.startActivity(intent);
                            } else if (s.contains("keyword111")) {//关键字
                                String url = s.replace("keyword111", "");
                                Intent intent = new Intent(act, SyGoodsLrAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", url);
                                act.startActivity(intent);
                            }
                            // This runs after any branch and also when no marker matched, so every
                            // span tap on a message with a gmid starts the trace service with
                            // MSG_IN.
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                    // The tag holds the plain text, and the click handler reads it back from the
                    // view. The full-text screen therefore gets the text of the most recent bind.
                    tv_right_text.setTag(txt);
                    // Tapping the bubble outside a span opens MsgConViewAct with the full text and
                    // reports the same MSG_IN trace as a span tap.
                    tv_right_text.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent MsgConViewAct = new Intent(act, MsgConViewAct.class);
                            MsgConViewAct.putExtra("txt", v.getTag().toString());
                            act.startActivity(MsgConViewAct);
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                    tv_right_text.setVisibility(View.VISIBLE);
                } else {
                    // The right bubble with empty text is hidden, but its long-press listener
                    // below is still set.
                    tv_right_text.setVisibility(View.GONE);
                }
                // An empty tmpid hides the status icon. Otherwise isCommitting "Y" spins sy_minus
                // with the tip animation and "N" shows sy_exception with a retry tap. A null or
                // other value leaves the icon visible with whatever image the row last had.
                if (StringUtils.isEmpty(msg.getTmpid())) {
                    iv_right_text_status_id.setVisibility(View.GONE);
                } else {
                    iv_right_text_status_id.setVisibility(View.VISIBLE);
                    if (msg.getIsCommitting() != null && "Y".equals(msg.getIsCommitting())) {
                        // A LinearInterpolator keeps the tip animation moving at a constant speed
                        // instead of the default easing.
                        Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                        LinearInterpolator lin = new LinearInterpolator();
                        operatingAnim.setInterpolator(lin);
                        iv_right_text_status_id.setImageResource(R.drawable.sy_minus);
                        iv_right_text_status_id.setAnimation(operatingAnim);
                    } else if (msg.getIsCommitting() != null && "N".equals(msg.getIsCommitting())) {
                        // The animation is cleared first, so a recycled row that was spinning does
                        // not keep rotating the error icon.
                        iv_right_text_status_id.setAnimation(null);
                        iv_right_text_status_id.setImageResource(R.drawable.sy_exception);
                        // A tap on the error icon turns the spinner back on right away. It then
                        // re-reads the payload at tap time and resends the text with the group
                        // number, atOid and the original message. If the payload does not parse, a
                        // failure dialog is shown instead.
                        iv_right_text_status_id.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Animation operatingAnim = AnimationUtils.loadAnimation(act, R.anim.tip);
                                LinearInterpolator lin = new LinearInterpolator();
                                operatingAnim.setInterpolator(lin);
                                iv_right_text_status_id.setImageResource(R.drawable.sy_minus);
                                iv_right_text_status_id.setAnimation(operatingAnim);
                                SingleText rp = SingleText.fromJson(msg.getMsg());
                                if (rp != null) {
                                    LoadChatDataUtils.sendTextMsg(act, rp.getText(), gp.getGno(), "di", null, rp.getAtOid(), msg);
                                } else {
                                    DialogUtils.showMessage(act, "发送失败");
                                }
                            }
                        });
                    }
                }
                // The text taken from the view is the text as currently displayed, with its spans
                // flattened to a String, and this is what the more-actions dialog receives.
                tv_right_text.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, ((TextView) v).getText().toString(), token_type);
                        // Returning true consumes the long press, so no click follows on release
                        // and the full-text view does not open over the dialog.
                        return true;
                    }
                });
                // Showing the right column and hiding the left one must happen on every bind,
                // because the holder may last have shown a left-side message.
                ll_right_msg.setVisibility(View.VISIBLE);
                ll_left_msg.setVisibility(View.GONE);
            } else {
                // 用户头像处理（弹出对话框）
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);
                // The left branch hides the name and identity row just as the right branch does.
                // Unlike the right branch, it sets no tap-to-open handler and no status icon.
                tv_name_left.setVisibility(View.GONE);
                ll_identy_left.setVisibility(View.GONE);

                if (!StringUtils.isEmpty(txt)) {
                    // These are the left-side keywords, built the same way as the right-side list,
                    // and they feed dealContent on tv_left_text.
                    List<String> linkKeyWord = new ArrayList<>();
                    if (rp.getKeywords() != null && rp.getKeywords().size() > 0) {
                        linkKeyWord.addAll(rp.getKeywords());
                    }
                    SpannableString s = new SpannableString(txt);
                    TextUrlUtil.dealContent(s, tv_left_text, R.color.color_3f7ecc, linkKeyWord, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String s) {
                            // The marker routing matches the right side exactly. The first
                            // contained marker wins, and the marker is stripped before the value
                            // is used as a title, URL or phone number.
                            if (s.contains("subject111")) {//主题
                                String thmid = s.replace("subject111", "");
                                Intent intent = new Intent(act, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", thmid);
                                act.startActivity(intent);
                            } else if (s.contains("link111")) {//普通
                                String url = s.replace("link111", "");
                                Intent bindIntent0 = new Intent(act, TourNewsWebActivity.class);
                                bindIntent0.putExtra("url", url);//字段 Y 不显示右上角分享按钮
                                bindIntent0.putExtra("hideShare", "Y");
                                act.startActivity(bindIntent0);
                            } else if (s.contains("link112")) {//扩展
                                String url = s.replace("link112", "");
                                Intent bindIntent0 = new Intent(act, TourNewsWebActivity.class);
                                bindIntent0.putExtra("url", url);//字段 Y 不显示右上角分享按钮
                                bindIntent0.putExtra("hideShare", "Y");
                                act.startActivity(bindIntent0);
                            } else if (s.contains("fixphone111")) {//固话
                                String url = s.replace("fixphone111", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + url);
                                intent.setData(data);
                                act.startActivity(intent);
                            } else if (s.contains("fixphone112")) {//扩展固话
                                String url = s.replace("fixphone112", "");
                                Intent intent = new Intent(Intent.ACTION_DIAL);
                                Uri data = Uri.parse("tel:" + url);
                                intent.setData(data);
                                act.startActivity(intent);
                            } else if (s.contains("keyword111")) {//关键字
                                String url = s.replace("keyword111", "");
                                Intent intent = new Intent(act, SyGoodsLrAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    intent.putExtra("gno", msg.getGno());
                                }
                                intent.putExtra("title", url);
                                act.startActivity(intent);
                            }
                            // As on the right side, a trace is started for any span tap when gmid
                            // is present, whether or not a marker matched.
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                    tv_left_text.setVisibility(View.VISIBLE);
                } else {
                    tv_left_text.setVisibility(View.GONE);
                }
                // Returns false, so the long press is not marked as consumed.
                tv_left_text.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, ((TextView) v).getText().toString(), token_type);
                        return false;
                    }
                });
                // The left column is made visible and the right one hidden, which undoes a
                // previous right-side bind on this recycled row.
                ll_left_msg.setVisibility(View.VISIBLE);
                ll_right_msg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up every child view once, so later binds only write to these fields. The official
     * avatar fields come from ids ending in _offical. A layout that lacks one of these ids gives a
     * null field, and binds would then fail on it.
     */
    public TextMessageView(View itemView) {
        super(itemView);

        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        ll_left_msg = (LinearLayout) itemView.findViewById(R.id.ll_left_msg);
        ll_right_msg = (LinearLayout) itemView.findViewById(R.id.ll_right_msg);
        tv_left_text = (TextView) itemView.findViewById(R.id.tv_left_text);
        tv_right_text = (TextView) itemView.findViewById(R.id.tv_right_text);
        tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
        tv_name_right = (TextView) itemView.findViewById(R.id.tv_name_right);
        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        // 官方头像
        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);

        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);

        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);

        iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);

        iv_right_text_status_id = (ImageView) itemView.findViewById(R.id.iv_right_text_status_id);
    }
}
