/*
 * Binds one location-style chat message into a RecyclerView row and shows it in either the
 * right-hand or the left-hand bubble of the same layout. fillData is the entry point. It decides
 * whether the date header shows, then hands off to the public showMsg, which parses the message
 * body into a MsgLocation, picks a side with ViewHolderUtils.msgIsRight, fills that side's views
 * and listeners, and hides the other side. The view references are looked up once in the
 * constructor and reused on every rebind, so each bind overwrites or resets what the previous
 * message set on the active side. Whether a long description is collapsed to two lines is measured
 * once and cached on the GMsg. Clicks start activities for detail, themes, web pages, dialling,
 * full text, sharing and login, and start services that record click and share events.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.recomment.theme.RecommentThemeAct;
import com.dalvadex.shangm.act.share.ShareForPullAct;
import com.dalvadex.shangm.act.view.RectImageView;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.web.TourNewsWebActivity;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.MsgLocation;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.service.ClickActionTraceService;
import com.dalvadex.shangm.service.LogShareService;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;
import com.dalvadex.shangm.utils.TextUrlUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Avatar image views for the two sides. ChatFHeadUtil.setUserAvatar fills whichever side is
     * active in showMsg.
     */
    public ImageView iv_head_left;
    public ImageView iv_head_right;

    /**
     * Date header above the bubble, shared by both sides. Only fillData sets its visibility and
     * text.
     */
    public TextView tv_date;
    public TextView tv_name_left;
    public LinearLayout ll_msg_left;
    public LinearLayout ll_loc_left;
    public TextView tv_loc_name_left;
    public TextView tv_desc_left;
    public LinearLayout ll_fv_left;
    public TextView tv_fv_cnt_left;
    public ImageView iv_fv_left;
    public LinearLayout ll_discuss_left;
    public LinearLayout ll_share_left;
    public ImageView iv_more_left;


    /**
     * Right-side counterparts of the left views. The right side also has iv_bg_right, which
     * receives the same thumbnail as rv_bg_right_1.
     */
    public LinearLayout ll_msg_right;
    public LinearLayout ll_loc_right;
    public TextView tv_loc_name_right;
    public RectImageView iv_bg_right;
    public TextView tv_desc_right;
    public LinearLayout ll_fv_right;
    public TextView tv_fv_cnt_right;
    public ImageView iv_fv_right;
    public LinearLayout ll_discuss_right;
    public LinearLayout ll_share_right;
    public ImageView iv_more_right;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    /**
     * Container for the tag avatars. It is private, and only addTag clears and refills it.
     */
    private LinearLayout ll_tags;
    /**
     * Bound to the layout ids ending in "_offical" and passed to setUserAvatar together with the
     * plain head views of the same side.
     */
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    /**
     * Thumbnail views for the location image. When the payload has no image, they show the
     * disc_empty drawable.
     */
    public ImageView rv_bg_left_1;
    public ImageView rv_bg_right_1;
    /**
     * "全文" labels shown under a description longer than two lines. Each label's view tag holds the
     * full description that its click opens.
     */
    public TextView tv_comment_show_all_right;
    public TextView tv_comment_show_all_left;
    /**
     * Handed to setUserAvatar as the last view argument for its side.
     */
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    /**
     * Resolves every child view once, when the holder is created, so binding never searches the
     * tree again. Each id must exist in the row layout passed in as itemView, because a missing id
     * leaves its field null.
     */
    public LocationMessageView(View itemView) {
        super(itemView);
        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
        ll_msg_left = (LinearLayout) itemView.findViewById(R.id.ll_msg_left);
        ll_loc_left = (LinearLayout) itemView.findViewById(R.id.ll_loc_left);
        tv_loc_name_left = (TextView) itemView.findViewById(R.id.tv_loc_name_left);
        tv_desc_left = (TextView) itemView.findViewById(R.id.tv_desc_left);
        ll_fv_left = (LinearLayout) itemView.findViewById(R.id.ll_fv_left);
        tv_fv_cnt_left = (TextView) itemView.findViewById(R.id.tv_fv_cnt_left);
        iv_fv_left = (ImageView) itemView.findViewById(R.id.iv_fv_left);
        ll_discuss_left = (LinearLayout) itemView.findViewById(R.id.ll_discuss_left);
        ll_share_left = (LinearLayout) itemView.findViewById(R.id.ll_share_left);
        iv_more_left = (ImageView) itemView.findViewById(R.id.iv_more_left);

        ll_msg_right = (LinearLayout) itemView.findViewById(R.id.ll_msg_right);
        ll_loc_right = (LinearLayout) itemView.findViewById(R.id.ll_loc_right);
        tv_loc_name_right = (TextView) itemView.findViewById(R.id.tv_loc_name_right);
        iv_bg_right = (RectImageView) itemView.findViewById(R.id.iv_bg_right);
        tv_desc_right = (TextView) itemView.findViewById(R.id.tv_desc_right);
        ll_fv_right = (LinearLayout) itemView.findViewById(R.id.ll_fv_right);
        tv_fv_cnt_right = (TextView) itemView.findViewById(R.id.tv_fv_cnt_right);
        iv_fv_right = (ImageView) itemView.findViewById(R.id.iv_fv_right);
        ll_discuss_right = (LinearLayout) itemView.findViewById(R.id.ll_discuss_right);
        ll_share_right = (LinearLayout) itemView.findViewById(R.id.ll_share_right);
        iv_more_right = (ImageView) itemView.findViewById(R.id.iv_more_right);
        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
        // The only private view field, since addTag is its sole user.
        ll_tags = (LinearLayout) itemView.findViewById(R.id.ll_tags);

        // These field names drop the "_offical" suffix of their layout ids.
        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);
        rv_bg_left_1 = (ImageView) itemView.findViewById(R.id.iv_bg_left_1);
        rv_bg_right_1 = (ImageView) itemView.findViewById(R.id.iv_bg_right_1);
        tv_comment_show_all_right = (TextView) itemView.findViewById(R.id.tv_comment_show_all_right);
        tv_comment_show_all_left = (TextView) itemView.findViewById(R.id.tv_comment_show_all_left);
        iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
    }

    public void locationFillData(final Context act, final String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final DisplayImageOptions options,
                      final GMsg msg, final int position, final LoginUser user, long lastLts) {

    }

    /**
     * 聊天消息
     * @param act
     * @param uoid
     * @param mLoader
     * @param head_options
     * @param options
     * @param msg
     * @param user
     * @param loc
     * @param position
     */
    private void showMsg(final GroupChatAct act, final String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final DisplayImageOptions options,
                         final GMsg msg, final LoginUser user, final MsgLocation loc, final int position) {

    }

    /**
     * 添加标签
     */
    private void addTag(Context chatAct, GMsg gMsg) {
        // Starts as an empty list, so a message with no tags string ends with a cleared, empty
        // container instead of parsing anything.
        ArrayList<OrgTags> tags = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds OrgTags objects for the list rather than generic maps.
        Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Cleared on every bind because the holder is recycled. Without this, avatars from the
        // previous message would stay, and the new ones would be appended after them.
        ll_tags.removeAllViews();
        // The null check guards the Gson result, which is assigned directly to tags.
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // Caps the row at three avatars. Five tags show the first three, two tags show both,
            // and one tag shows one.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for(int i=0; i<count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflated with ll_tags as parent but attachToRoot false, so the layout params
                // match the container while the view is attached explicitly by addView further
                // down.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                final ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // Uses the ImageLoader singleton rather than the mLoader given to showMsg. A
                // missing image URL, or a null entry, falls back to head_no_f, which also replaces
                // any image left from a recycled row.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getImageOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a URL are made clickable. The OrgTags itself is stored as the
                // view tag, where a listener can read it.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    // 图片点击
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                } else {
                    // Disabled so that an avatar without a URL takes no clicks.
                    mImg.setEnabled(false);
                }
                // Appended in list order, so the first three parsed tags appear left to right as
                // parsed.
                ll_tags.addView(btn);
            }
        }
    }

    /**
     * Asks LogShareService to record an action of type tp for message mid. It does nothing when
     * mid is null or empty.
     */
    private static void logShareAction(Context act, String mid, String tp, String tid) {
        if (!StringUtils.isEmpty(mid)) {
            Intent intent = new Intent(act, LogShareService.class);
            intent.putExtra("mid", mid);
            intent.putExtra("tp", tp);
            // tid is optional and is left out of the intent when null, while mid and tp are always
            // put.
            if (tid != null) {
                intent.putExtra("tid", tid);
            }
            // startService returns at once, so the recording happens in the service and never
            // delays the click handler.
            act.startService(intent);
        }
    }

    /**
     * Per-bind entry point. lastLts is compared with this message's glts to decide whether the
     * date header appears. A value of -1 forces the header for any message with a positive lts.
     */
    @Override
    public void fillData(final Context act, final String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final GMsg msg,
                         final LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // The header view carries the bound message as its tag.
        tv_date.setTag(msg);
        // The header shows only for a positive lts, and then only when lastLts is -1 or differs
        // from glts. Example: lastLts = -1 with lts = 1000 shows it. lastLts equal to glts hides
        // it. An lts of 0 hides it whatever lastLts is.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            // 显示时间
            tv_date.setVisibility(View.VISIBLE);
            // A timestamp falling on today is formatted with sdf_HHMM. Any other day goes through
            // getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            // GONE rather than INVISIBLE, so a row without a header reserves no space for it.
            tv_date.setVisibility(View.GONE);
        }
        // The bubble is filled after the header, with the caller's arguments passed through
        // unchanged.
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type,forbidden, position);
    }

    /**
     * Fills one bubble. gp, adminIds, forbidden, token_type, user and position are not read here
     * directly. They are handed to ChatFHeadUtil and ViewHolderUtils, or captured by click
     * listeners for use at click time.
     */
    @Override
    public void showMsg(final Context act, final String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final GMsg msg,
                        final LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // 显示内容不为空时
        if (!StringUtils.isEmpty(msg.getMsg())) {
            // The body string is parsed into a MsgLocation. The accessors used below are getDes
            // for the clickable description, getImg for the thumbnail source and getStr for the
            // second text line. All of the code below runs only when the body is non-empty.
            final MsgLocation loc = MsgLocation.fromJson(msg.getMsg());
            // 是否是右边
            boolean isRight = ViewHolderUtils.msgIsRight(gp, adminIds, msg, uoid);
            // The branch chooses which bubble becomes visible. Only the views of the chosen side
            // are refreshed in that branch.
            if (isRight) {
                ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);
                // 头像的backgroud
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
                // The bubble carries the message as its tag, like the share, fv and more views
                // below.
                ll_msg_right.setTag(msg);
                // Tapping the bubble calls pushToDetail. It then logs "open_nav" through
                // logShareAction when mid is set and isBs is not "Y". Finally it reports MSG_IN
                // with gmid to ClickActionTraceService when gmid is non-null.
                ll_msg_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolderUtils.pushToDetail(msg, act);
                        if(msg!=null && msg.getMid()!=null && !"Y".equals(msg.getIsBs())) {
                            logShareAction(act, msg.getMid(),"open_nav",msg.getOid());
                        }
                        if (msg.getGmid() != null) {
                            Intent intent = new Intent(act, ClickActionTraceService.class);
                            intent.putExtra("act", "MSG_IN");
                            intent.putExtra("ext", msg.getGmid());
                            act.startService(intent);
                        }
                    }
                });
                // A non-empty description is shown, and TextUrlUtil turns its marked spans into
                // clickable text coloured color_3f7ecc.
                if(!StringUtils.isEmpty(loc.getDes())) {
                    tv_loc_name_right.setVisibility(View.VISIBLE);
                    SpannableString s = new SpannableString(loc.getDes());
                    // Receives the string of the tapped span. The first marker it contains decides
                    // the action, and that marker is stripped with replace before use. Example:
                    // "fixphone111 12345" becomes " 12345", and the dialer opens with "tel:
                    // 12345".
                    TextUrlUtil.dealContent(s, tv_loc_name_right, R.color.color_3f7ecc, null, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String str) {
                            // Checks run in a fixed order: subject111, link111, link112,
                            // fixphone111, fixphone112. Only the first match acts. A string with
                            // none of these markers starts no activity but is still traced below.
                            if(str.contains("subject111")) {
                                str = str.replace("subject111", "");
                                Intent mIntent = new Intent(act, RecommentThemeAct.class);
                                // gno is added only when non-empty, while the stripped title is
                                // always put.
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    mIntent.putExtra("gno", msg.getGno());
                                }
                                mIntent.putExtra("title", str);
                                act.startActivity(mIntent);
                            } else if(str.contains("link111")) {// 普通链接内容
                                str = str.replace("link111", "");
                                Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                act.startActivity(bindIntent);
                            } else if(str.contains("link112")) {
                                str = str.replace("link112", "");
                                Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                act.startActivity(bindIntent);
                            } else if(str.contains("fixphone111")) { // 拨打电话
                                str = str.replace("fixphone111", "");
                                // ACTION_DIAL only opens the dialer with the number filled in. The
                                // user still places the call, so no call permission is involved.
                                Intent intent=new Intent(Intent.ACTION_DIAL);
                                Uri data=Uri.parse("tel:" + str);
                                intent.setData(data);
                                act.startActivity(intent);
                            } else if(str.contains("fixphone112")) { // 拨打电话
                                str = str.replace("fixphone112", "");
                                Intent intent=new Intent(Intent.ACTION_DIAL);
                                Uri data=Uri.parse("tel:" + str);
                                intent.setData(data);
                                act.startActivity(intent);
                            }
                            // Every span tap is traced as MSG_IN when gmid is set, whether or not
                            // a marker matched.
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                    // Stores the full description on the show-all label. The same tag is written
                    // again below, just before that label's listener is attached.
                    tv_comment_show_all_right.setTag(loc.getDes());
                    // Tapping the description opens MsgConViewAct with the view's text. getText
                    // returns the whole string even when setMaxLines(2) clips what is drawn, so
                    // the full text is sent.
                    tv_loc_name_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String con = ((TextView) v).getText().toString();
                            if(!StringUtils.isEmpty(con)) {
                                Intent intent = new Intent(act, MsgConViewAct.class);
                                intent.putExtra("txt", con);
                                act.startActivity(intent);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                    // A show-all state of 0 means this message has not been measured yet. Line
                    // count is only known after layout, so a one-shot pre-draw listener measures
                    // it. More than two lines collapses the text to two and shows "全文", caching
                    // TS_TEXT_SHOWALL on msg. Otherwise the label is hidden and TS_TEXT_NO_SHOWALL
                    // is cached. Example: a five-line description is cut to two lines with the
                    // label shown, while a two-line one keeps both lines and no label.
                    if (msg != null && msg.getShowAllState() == 0) {
                        tv_loc_name_right.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                // The listener removes itself first, so the measurement runs on a
                                // single frame per bind rather than before every draw.
                                tv_loc_name_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (tv_loc_name_right.getLineCount() > 2) {
                                    tv_loc_name_right.setMaxLines(2);
                                    tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                    tv_comment_show_all_right.setText("全文");
                                    msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                                } else {
                                    tv_comment_show_all_right.setVisibility(View.GONE);
                                    msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                                }
                                // Returning true lets the current frame draw, already with the
                                // collapsed line limit if one was set.
                                return true;
                            }
                        });
                    } else {
                        // A cached state skips measuring and is matched against the literals 1 and
                        // 2. Case 1 collapses to two lines and shows the label, and case 2 hides
                        // the label. Any other value falls to default, which measures exactly as
                        // in the state-0 branch and caches the result on msg.
                        switch (msg.getShowAllState()) {
                            case 1:
                                tv_loc_name_right.setMaxLines(2);
                                tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                tv_comment_show_all_right.setText("全文");
                                break;
                            case 2:
                                tv_comment_show_all_right.setVisibility(View.GONE);
                                break;
                            default: // 观测默认值
                                tv_loc_name_right.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        tv_loc_name_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if (tv_loc_name_right.getLineCount() > 2) {
                                            tv_loc_name_right.setMaxLines(2);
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
                    // The label's click handler reads the full description from this tag rather
                    // than from the clipped text view.
                    tv_comment_show_all_right.setTag(loc.getDes());
                    tv_comment_show_all_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag always holds loc.getDes() here, because this listener is
                            // only attached when the description is non-empty.
                            String con = v.getTag().toString();
                            if(!StringUtils.isEmpty(con)) {
                                Intent intent = new Intent(act, MsgConViewAct.class);
                                intent.putExtra("txt", con);
                                act.startActivity(intent);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                } else {
                    // With no description, the text, listener and label are all reset, so a
                    // recycled row neither shows nor opens the previous message's description.
                    tv_loc_name_right.setText("");
                    tv_loc_name_right.setOnClickListener(null);
                    tv_loc_name_right.setVisibility(View.GONE);
                    tv_comment_show_all_right.setVisibility(View.GONE);
                }
                // The right side loads the thumbnail URL from getThumbBmpUrl into two views,
                // iv_bg_right and rv_bg_right_1. With no image, disc_empty replaces whatever a
                // previous bind had loaded.
                if (!StringUtils.isEmpty(loc.getImg())) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), iv_bg_right, ImageUtil.getImageOptionsInstance());
                } else {
                    iv_bg_right.setImageResource(R.drawable.disc_empty);
                }
                if (!StringUtils.isEmpty(loc.getImg())) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), rv_bg_right_1, ImageUtil.getImageOptionsInstance());
                } else {
                    rv_bg_right_1.setImageResource(R.drawable.disc_empty);
                }
                // INVISIBLE instead of GONE keeps the second line's space, so the bubble has the
                // same height with or without it.
                if(!StringUtils.isEmpty(loc.getStr())) {
                    tv_desc_right.setText(loc.getStr());
                    tv_desc_right.setVisibility(View.VISIBLE);
                } else {
                    tv_desc_right.setText("");
                    tv_desc_right.setVisibility(View.INVISIBLE);
                }
                // Sharing opens ShareForPullAct with the message read back from the view tag and
                // type "SHARE_TYPE_MSG". Because the GMsg travels as an intent extra, it must stay
                // Serializable or Parcelable.
                ll_share_right.setVisibility(View.VISIBLE);
                ll_share_right.setTag(msg);
                ll_share_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg m = (GMsg) v.getTag();
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("msg", m);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        act.startActivity(intent);
                    }
                });

                // Counts above 999 are capped for display. 1500 shows "999+", 999 shows "999", and
                // 0 shows "0".
                if(msg.getFvr() > 999) {
                    tv_fv_cnt_right.setText("999+");
                } else {
                    tv_fv_cnt_right.setText(String.valueOf(msg.getFvr()));
                }
                // Bf equal to "Y" selects the icon_chat_l_select drawable and color_7390F3. Any
                // other value, including null, which "Y".equals handles without a null check,
                // selects icon_chat_l and color_E0DDDB.
                if("Y".equals(msg.getBf())) {
                    iv_fv_right.setImageResource(R.drawable.icon_chat_l_select);
                    tv_fv_cnt_right.setTextColor(act.getResources().getColor(R.color.color_7390F3));
                } else {
                    iv_fv_right.setImageResource(R.drawable.icon_chat_l);
                    tv_fv_cnt_right.setTextColor(act.getResources().getColor(R.color.color_E0DDDB));
                }
                ll_fv_right.setTag(msg);
                // The tap acts only while the tagged message's Bf is not "Y", so once Bf is "Y"
                // further taps do nothing. The tag and the captured msg are the same instance set
                // in this bind.
                ll_fv_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 是否已点赞
                        if(!"Y".equals(((GMsg) v.getTag()).getBf())) {
                            ViewHolderUtils.clickFv(act, gp, msg, adminIds, position);
                        }
                    }
                });
                iv_more_right.setTag(msg);
                // The more button sends a user whose token_type is "anony" to LoginAct. Any other
                // token type, including null, opens ViewHolderUtils.showMoreDialog with the
                // captured message and context.
                iv_more_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (token_type != null && "anony".equals(token_type)) {
                            act.startActivity(new Intent(act, LoginAct.class));
                        } else {
                            GMsg tag = (GMsg) v.getTag();
                            ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
                        }
                    }
                });
            } else {
                // The left branch mirrors the right one. It also builds tag avatars and the sender
                // name, but loads the thumbnail into rv_bg_left_1 only.
                ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);
                // 头像的backgroud
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);
                ll_msg_left.setTag(msg);
                // Same click sequence as the right bubble: detail, optional "open_nav" share log,
                // then MSG_IN trace.
                ll_msg_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolderUtils.pushToDetail(msg, act);
                        if(msg!=null && msg.getMid()!=null && !"Y".equals(msg.getIsBs())) {
                            logShareAction(act, msg.getMid(),"open_nav",msg.getOid());
                        }
                        if (msg.getGmid() != null) {
                            Intent intent = new Intent(act, ClickActionTraceService.class);
                            intent.putExtra("act", "MSG_IN");
                            intent.putExtra("ext", msg.getGmid());
                            act.startService(intent);
                        }
                    }
                });
                // Tag avatars are rebuilt only for left-side messages.
                addTag(act, msg);
                // The name text is refreshed, or emptied when there is no name, so a recycled row
                // never keeps an old name. The view is then set GONE right after.
                if(!StringUtils.isEmpty(msg.getNm())) {
                    tv_name_left.setText(msg.getNm());
                } else {
                    tv_name_left.setText("");
                }
                tv_name_left.setVisibility(View.GONE);
                // Same description handling as the right side, using the left views and the left
                // "全文" label.
                if(!StringUtils.isEmpty(loc.getDes())) {
                    tv_loc_name_left.setVisibility(View.VISIBLE);
                    SpannableString s = new SpannableString(loc.getDes());
                    // Same marker order and actions as the right-side span callback.
                    TextUrlUtil.dealContent(s, tv_loc_name_left, R.color.color_3f7ecc, null, new TextUrlUtil.OnClickString() {
                        @Override
                        public void OnClick(String str) {
                            if(str.contains("subject111")) {
                                str = str.replace("subject111", "");
                                Intent mIntent = new Intent(act, RecommentThemeAct.class);
                                if (!StringUtils.isEmpty(msg.getGno())) {
                                    mIntent.putExtra("gno", msg.getGno());
                                }
                                mIntent.putExtra("title", str);
                                act.startActivity(mIntent);
                            } else if(str.contains("link111")) {// 普通链接内容
                                str = str.replace("link111", "");
                                Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                act.startActivity(bindIntent);
                            } else if(str.contains("link112")) {
                                str = str.replace("link112", "");
                                Intent bindIntent = new Intent(act, TourNewsWebActivity.class);
                                bindIntent.putExtra("url", str);
                                bindIntent.putExtra("hideShare", "Y");
                                act.startActivity(bindIntent);
                            } else if(str.contains("fixphone111")) { // 拨打电话
                                str = str.replace("fixphone111", "");
                                Intent intent=new Intent(Intent.ACTION_DIAL);
                                Uri data=Uri.parse("tel:" + str);
                                intent.setData(data);
                                act.startActivity(intent);
                            } else if(str.contains("fixphone112")) { // 拨打电话
                                str = str.replace("fixphone112", "");
                                Intent intent=new Intent(Intent.ACTION_DIAL);
                                Uri data=Uri.parse("tel:" + str);
                                intent.setData(data);
                                act.startActivity(intent);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                    // Unlike the right side, this tag goes on the description view itself. The
                    // click handler below reads the view's text, not this tag.
                    tv_loc_name_left.setTag(loc.getDes());
                    tv_loc_name_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String con = ((TextView) v).getText().toString();
                            if(!StringUtils.isEmpty(con)) {
                                Intent intent = new Intent(act, MsgConViewAct.class);
                                intent.putExtra("txt", con);
                                act.startActivity(intent);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });

                    // Same one-shot measurement and caching on msg as the right side, for the left
                    // description and label.
                    if (msg != null && msg.getShowAllState() == 0) {
                        tv_loc_name_left.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                            @Override
                            public boolean onPreDraw() {
                                tv_loc_name_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                if (tv_loc_name_left.getLineCount() > 2) {
                                    tv_loc_name_left.setMaxLines(2);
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
                        // Same handling of cached states as the right side: 1 collapses, 2 hides
                        // the label, and any other value measures.
                        switch (msg.getShowAllState()) {
                            case 1:
                                tv_loc_name_left.setMaxLines(2);
                                tv_comment_show_all_left.setVisibility(View.VISIBLE);
                                tv_comment_show_all_left.setText("全文");
                                break;
                            case 2:
                                tv_comment_show_all_left.setVisibility(View.GONE);
                                break;
                            default: // 观测默认值
                                tv_loc_name_left.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                    @Override
                                    public boolean onPreDraw() {
                                        tv_loc_name_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                        if (tv_loc_name_left.getLineCount() > 2) {
                                            tv_loc_name_left.setMaxLines(2);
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

                    // Holds the full description that the left label's click opens in
                    // MsgConViewAct.
                    tv_comment_show_all_left.setTag(loc.getDes());
                    tv_comment_show_all_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String con = v.getTag().toString();
                            if(!StringUtils.isEmpty(con)) {
                                Intent intent = new Intent(act, MsgConViewAct.class);
                                intent.putExtra("txt", con);
                                act.startActivity(intent);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    });
                } else {
                    // Resets the left description, its listener and its label when the payload has
                    // no description.
                    tv_loc_name_left.setText("");
                    tv_loc_name_left.setOnClickListener(null);
                    tv_loc_name_left.setVisibility(View.GONE);
                    tv_comment_show_all_left.setVisibility(View.GONE);
                }
                // Only rv_bg_left_1 gets the thumbnail on this side. disc_empty replaces any
                // recycled image when getImg is empty.
                if (!StringUtils.isEmpty(loc.getImg())) {
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(loc.getImg()), rv_bg_left_1, ImageUtil.getImageOptionsInstance());
                } else {
                    rv_bg_left_1.setImageResource(R.drawable.disc_empty);
                }
                // As on the right, an empty second line stays INVISIBLE so the bubble keeps its
                // height.
                if(!StringUtils.isEmpty(loc.getStr())) {
                    tv_desc_left.setText(loc.getStr());
                    tv_desc_left.setVisibility(View.VISIBLE);
                } else {
                    tv_desc_left.setText("");
                    tv_desc_left.setVisibility(View.INVISIBLE);
                }
                ll_share_left.setVisibility(View.VISIBLE);
                ll_share_left.setTag(msg);
                ll_share_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg m = (GMsg) v.getTag();
                        Intent intent = new Intent(act, ShareForPullAct.class);
                        intent.putExtra("msg", m);
                        intent.putExtra("type", "SHARE_TYPE_MSG");
                        act.startActivity(intent);
                    }
                });

                // Same 999+ cap: 1000 shows "999+".
                if(msg.getFvr() > 999) {
                    tv_fv_cnt_left.setText("999+");
                } else {
                    tv_fv_cnt_left.setText(String.valueOf(msg.getFvr()));
                }
                if("Y".equals(msg.getBf())) {
                    iv_fv_left.setImageResource(R.drawable.icon_chat_l_select);
                    tv_fv_cnt_left.setTextColor(act.getResources().getColor(R.color.color_7390F3));
                } else {
                    iv_fv_left.setImageResource(R.drawable.icon_chat_l);
                    tv_fv_cnt_left.setTextColor(act.getResources().getColor(R.color.color_E0DDDB));
                }
                ll_fv_left.setTag(msg);
                // Same Bf guard as on the right before calling ViewHolderUtils.clickFv with the
                // captured message and position.
                ll_fv_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 是否已点赞
                        if(!"Y".equals(((GMsg) v.getTag()).getBf())) {
                            ViewHolderUtils.clickFv(act, gp, msg, adminIds, position);
                        }
                    }
                });
                iv_more_left.setTag(msg);
                // Same "anony" check: anonymous users go to LoginAct, and everyone else gets the
                // more dialog.
                iv_more_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (token_type != null && "anony".equals(token_type)) {
                            act.startActivity(new Intent(act, LoginAct.class));
                        } else {
                            GMsg tag = (GMsg) v.getTag();
                            ViewHolderUtils.showMoreDialog(act, msg, user, gp, forbidden, position, adminIds, null, null, token_type);
                        }
                    }
                });
            }
        }
    }
}
