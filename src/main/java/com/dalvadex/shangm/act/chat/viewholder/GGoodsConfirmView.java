/*
 * Renders one goods-order confirmation message in a chat list, using the right-hand half of the
 * item layout when the current user sent it and the left-hand half otherwise. fillData decides
 * whether the time header shows, then hands off to showMsg. showMsg parses the message body into a
 * SyGoodsPayInfoModel and fills the order card: buyer avatar and name, order code, SKU and
 * delivery fields, product text clamped to two lines, the first product image, an optional voice
 * clip, amount, count and a confirm button. The button's label and click target depend on shipping
 * state and on who paid. Holders are recycled, so each optional view is shown or hidden explicitly
 * on every bind, and the clamp result is cached on the GMsg so later binds of the same message
 * skip measuring.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.dalvadex.shangm.act.chat.send.BtnWebAct;
import com.dalvadex.shangm.act.publicfunc.adapter.TripImageGridAdapter;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.circle.CircleImage;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.SyGoodsPayInfoModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.picwall.PicWall;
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
import java.util.Map;

/**
 * Holds references to both mirrored halves of the item layout, of which only one is visible per
 * bind; all content comes through the fillData and showMsg methods required by CommonViewFill.
 */
public class GGoodsConfirmView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * Fields ending in _left belong to the half used for other people's messages and fields ending
     * in _right to the half used for the current user's own messages; showMsg fills each set
     * through matching code paths.
     */
    public ImageView iv_head_left;
    public ImageView iv_head_right;
    public TextView tv_date;
    public TextView tv_name_left;
    public LinearLayout ll_msg_left;
    public TextView tv_name_right;
    public LinearLayout ll_msg_right;
    /**
     * The head background, identity row, identity icon and identity text views are not set here
     * directly; showMsg passes them to ChatFHeadUtil.setUserAvatar together with the head images
     * for that side.
     */
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    /**
     * Order card pieces: tv_cnt shows the count with its unit, tv_samt the amount, tv_ctn the
     * product name, and tv_confirm the confirm button inside ll_tv_confirm, whose background
     * changes with the confirm state.
     */
    public LinearLayout ll_confirm_left;
    public TextView tv_cnt_left;
    public TextView tv_confirm_left;
    public LinearLayout ll_tv_confirm_left;
    public TextView tv_samt_left;
    public TextView tv_ctn_left;
    public TripImageGridAdapter tigAdapter;
    public CircleImage iv_head_order_left;
    public TextView tv_order_by_who_left;
    public TextView tv_goods_style_left;
    public TextView tv_person_left;
    public TextView tv_addres_left;
    public TextView tv_phone_left;
    public LinearLayout ll_confirm_right;
    public TextView tv_cnt_right;
    public TextView tv_confirm_right;
    public LinearLayout ll_tv_confirm_right;
    public TextView tv_samt_right;
    public TextView tv_ctn_right;
    public CircleImage iv_head_order_right;
    public TextView tv_order_by_who_right;
    public TextView tv_goods_style_right;
    public TextView tv_person_right;
    public TextView tv_addres_right;
    public TextView tv_phone_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;

    public View v_line_confirm_left;
    public View v_line_confirm_right;
    /**
     * Has no left/right pair. addTag fills it with at most three tag avatars, and only the path
     * for other people's messages calls addTag.
     */
    private LinearLayout ll_tags;
    /**
     * Bound from the iv_head_*_offical ids and passed to setUserAvatar alongside the plain head
     * image of the same side.
     */
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;

    public ImageView iv_goods_img_left;
    public ImageView iv_goods_img_right;
    /**
     * Voice clip row: ll_*_audio_dis_id is the tappable container, iv_*_audio_speeker_id the
     * play/pause icon, iv_*_audio_ani the speaker animation and tv_*_audio_time_id the duration
     * text.
     */
    public LinearLayout ll_left_audio_dis_id;
    public ImageView iv_left_audio_speeker_id;
    public TextView tv_left_audio_time_id;
    public ImageView iv_left_audio_ani;
    public LinearLayout ll_right_audio_dis_id;
    public ImageView iv_right_audio_speeker_id;
    public TextView tv_right_audio_time_id;
    public ImageView iv_right_audio_ani;
    /**
     * Label shown under clamped product text; it carries the full product name as its view tag so
     * its click handler can open that text.
     */
    public TextView tv_comment_show_all_right;
    public TextView tv_comment_show_all_left;
    public Map<String,Integer> picIdexMap;
    public List<PicWall> pics;
    public TextView tv_order_code_right;
    public TextView tv_order_code_left;
    /**
     * The admin marker images are passed to setUserAvatar as its last argument.
     */
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    /**
     * Looks up every child view once, when the holder is created, so each later bind only sets
     * content. A missing id leaves its field null, and the first bind that calls a method on that
     * field throws a NullPointerException.
     */
    public GGoodsConfirmView(View item) {
        super(item);
        iv_head_left = (ImageView) item.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) item.findViewById(R.id.iv_head_right);
        tv_date = (TextView) item.findViewById(R.id.tv_date);
        tv_name_left = (TextView) item.findViewById(R.id.tv_name_left);
        ll_msg_left = (LinearLayout) item.findViewById(R.id.ll_msg_left);
        tv_name_right = (TextView) item.findViewById(R.id.tv_name_right);
        ll_msg_right = (LinearLayout) item.findViewById(R.id.ll_msg_right);
        iv_head_bg_left = (ImageView) item.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) item.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) item.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) item.findViewById(R.id.ll_identy_right);
        ll_confirm_left = (LinearLayout) item.findViewById(R.id.ll_confirm_left);
        tv_cnt_left = (TextView) item.findViewById(R.id.tv_cnt_left);
        tv_confirm_left = (TextView) item.findViewById(R.id.tv_confirm_left);
        ll_tv_confirm_left = (LinearLayout) item.findViewById(R.id.ll_tv_confirm_left);
        tv_samt_left = (TextView) item.findViewById(R.id.tv_samt_left);
        tv_ctn_left = (TextView) item.findViewById(R.id.tv_ctn_left);
        iv_head_order_left = (CircleImage) item.findViewById(R.id.iv_head_order_left);
        tv_order_by_who_left = (TextView) item.findViewById(R.id.tv_order_by_who_left);
        tv_goods_style_left = (TextView) item.findViewById(R.id.tv_goods_style_left);
        tv_person_left = (TextView) item.findViewById(R.id.tv_person_left);
        tv_addres_left = (TextView) item.findViewById(R.id.tv_addres_left);
        tv_phone_left = (TextView) item.findViewById(R.id.tv_phone_left);
        ll_confirm_right = (LinearLayout) item.findViewById(R.id.ll_confirm_right);
        tv_cnt_right = (TextView) item.findViewById(R.id.tv_cnt_right);
        tv_confirm_right = (TextView) item.findViewById(R.id.tv_confirm_right);
        ll_tv_confirm_right = (LinearLayout) item.findViewById(R.id.ll_tv_confirm_right);
        tv_samt_right = (TextView) item.findViewById(R.id.tv_samt_right);
        tv_ctn_right = (TextView) item.findViewById(R.id.tv_ctn_right);
        iv_head_order_right = (CircleImage) item.findViewById(R.id.iv_head_order_right);
        tv_order_by_who_right = (TextView) item.findViewById(R.id.tv_order_by_who_right);
        tv_goods_style_right = (TextView) item.findViewById(R.id.tv_goods_style_right);
        tv_person_right = (TextView) item.findViewById(R.id.tv_person_right);
        tv_addres_right = (TextView) item.findViewById(R.id.tv_addres_right);
        tv_phone_right = (TextView) item.findViewById(R.id.tv_phone_right);
        iv_identy_left = (ImageView) item.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) item.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) item.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) item.findViewById(R.id.tv_identy_right);
        v_line_confirm_left = (View) item.findViewById(R.id.v_line_confirm_left);
        v_line_confirm_right = (View) item.findViewById(R.id.v_line_confirm_right);
        ll_tags = (LinearLayout) item.findViewById(R.id.ll_tags);
        iv_head_left_f = (RoundAngleFImageView) item.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) item.findViewById(R.id.iv_head_right_offical);
        iv_goods_img_left = (ImageView) item.findViewById(R.id.iv_goods_img_left);
        iv_goods_img_right = (ImageView) item.findViewById(R.id.iv_goods_img_right);
        ll_left_audio_dis_id = (LinearLayout) item.findViewById(R.id.ll_left_audio_dis_id);
        iv_left_audio_speeker_id = (ImageView) item.findViewById(R.id.iv_left_audio_speeker_id);
        tv_left_audio_time_id = (TextView) item.findViewById(R.id.tv_left_audio_time_id);
        iv_left_audio_ani = (ImageView) item.findViewById(R.id.iv_left_audio_ani);
        ll_right_audio_dis_id = (LinearLayout) item.findViewById(R.id.ll_right_audio_dis_id);
        iv_right_audio_speeker_id = (ImageView) item.findViewById(R.id.iv_right_audio_speeker_id);
        tv_right_audio_time_id = (TextView) item.findViewById(R.id.tv_right_audio_time_id);
        iv_right_audio_ani = (ImageView) item.findViewById(R.id.iv_right_audio_ani);
        tv_comment_show_all_right = (TextView) item.findViewById(R.id.tv_comment_show_all_right);
        tv_comment_show_all_left = (TextView) item.findViewById(R.id.tv_comment_show_all_left);
        tv_order_code_right = (TextView) item.findViewById(R.id.tv_order_code_right);
        tv_order_code_left = (TextView) item.findViewById(R.id.tv_order_code_left);
        // These two lookups use the generic findViewById, which infers ImageView from the field
        // type instead of casting.
        iv_lt_admin_right = item.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = item.findViewById(R.id.iv_lt_admin_left);
    }

    /**
     * Rebuilds the tag strip from the message's JSON tag list. It parses msg.getTags() with Gson
     * into OrgTags entries, clears the strip and inflates one avatar view per entry, at most
     * three.
     */
    private void addTag(final Context chatAct, GMsg msg) {
        ArrayList<OrgTags> tags = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic type ArrayList<OrgTags> available at
        // runtime, so Gson builds typed OrgTags elements rather than maps.
        Type listType = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        // Empty tag text skips parsing and leaves the empty list, so the strip just clears. Gson
        // returns null for a JSON null literal, which the null check below covers.
        if (!StringUtils.isEmpty(msg.getTags())) {
            tags = DataGson.getInstance().fromJson(msg.getTags(), listType);
        }
        // Clearing first matters because the holder is reused. Without it, avatars from the
        // previously bound message would stay in the strip and the new ones would be appended
        // after them.
        ll_tags.removeAllViews();
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // Caps the strip at three avatars: five tags give count 3, and two tags give count 2.
            if (tags.size() >= 3)
                count = 3;
            else
                count = tags.size();

            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflated with attachToRoot false so the inflated view gets layout params suited
                // to ll_tags, and it is added explicitly at the end of the loop.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                final ImageView mImg = btn.findViewById(R.id.iv_head_offical);
                // A null entry, which Gson yields for a null inside the JSON array, or a tag
                // without an image URL gets the head_no_f placeholder instead of a remote load.
                if (orgTags == null || StringUtils.isEmpty(orgTags.getImg())) {
                    mImg.setImageResource(R.drawable.head_no_f);
                } else {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                }
                // Tags without a URL are disabled so they ignore taps. Tags with a URL keep their
                // OrgTags object as the view tag and are enabled.
                if (orgTags == null || StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setEnabled(false);
                } else {

                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
                ll_tags.addView(btn);
            }
        }

    }

    /**
     * Entry point for a bind. It decides whether this row shows the time header and then delegates
     * all content to showMsg; lastLts is compared against this message's glts, and -1 always
     * passes that comparison.
     */
    @Override
    public void fillData(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
                         final GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden,Integer position) {
        // Stores the message as the date view's tag; nothing in this class reads it back.
        tv_date.setTag(msg);
        // The header shows only when lts is positive and lastLts is -1 or differs from this
        // message's glts. Example: lts 5000 with lastLts -1 shows it, while lastLts equal to glts
        // hides it.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only the time, through sdf_HHMM; older ones go through
            // FormatUitl.getTimeToS_DateByLong with sdf_YYYYMMDD_HHSS.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            // GONE rather than INVISIBLE, so a suppressed header takes no space in the row.
            tv_date.setVisibility(View.GONE);
        }
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden,position);
    }

    /**
     * Fills the message body. It parses msg.getMsg() once into gpi and then branches on whether
     * uoid matches the sender oid. Own messages fill the right half; other messages fill the left
     * half and also get the tag strip and sender name. Both branches then run the same order-card
     * steps in the same order.
     */
    @Override
    public void showMsg(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options,
                        final GMsg msg, LoginUser user, final SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden,Integer position) {
        // An empty body returns before any view is touched, so the recycled holder keeps whatever
        // the previous bind set in its views.
        if (StringUtils.isEmpty(msg.getMsg())) {
            return;
        }
        // gpi is final because the click handlers below capture it. The result is used without a
        // null check, so fromJson must return a model for any non-empty body.
        final SyGoodsPayInfoModel gpi = SyGoodsPayInfoModel.fromJson(msg.getMsg());
        // uoid is dereferenced here, so it must be non-null. When the ids are equal, the current
        // user sent the message and the right half is used.
        if (uoid.equals(msg.getOid())) {
            ll_msg_left.setVisibility(View.GONE);
            ll_msg_right.setVisibility(View.VISIBLE);
            // The "right" argument tells the helper which side it is filling; it also receives the
            // user, group, admin list, forbidden info and token type along with that side's head
            // views.
            ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);
            // The right half never shows a sender name, so the name is cleared and hidden on every
            // bind.
            tv_name_right.setText("");
            tv_name_right.setVisibility(View.GONE);
            // Chooses whom the order is shown as placed by. If payOpenId equals uoid, the current
            // user's image and name are used. If it names someone else, the group's icon and name
            // are used. If either id is empty, the placeholder image and anonymous label are used.
            if (!StringUtils.isEmpty(gpi.getPayOpenId()) && !StringUtils.isEmpty(uoid)) {
                if (gpi.getPayOpenId().equals(uoid)) {
                    if (user != null && user.getImg() != null) {
                        // The user's image goes through StringUtils.getThumbBmpUrl before loading
                        // into the circular order head; a missing image or name falls back to
                        // head_no_c or the anonymous label one field at a time.
                        ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(user.getImg()), iv_head_order_right, ImageUtil.getHeadOptionsInstance());
                    } else {
                        iv_head_order_right.setImageResource(R.drawable.head_no_c);
                    }
                    if (user != null && user.getNm() != null) {
                        tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, user.getNm()));
                    } else {
                        tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
                    }
                } else {
                    if (gp != null && gp.getIco() != null) {
                        ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getIco()), iv_head_order_right, ImageUtil.getHeadOptionsInstance());
                    } else {
                        iv_head_order_right.setImageResource(R.drawable.head_no_c);
                    }
                    if (gp != null && gp.getNm() != null) {
                        tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, gp.getNm()));
                    } else {
                        tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
                    }
                }
            } else {
                iv_head_order_right.setImageResource(R.drawable.head_no_c);
                tv_order_by_who_right.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
            }

            // The order-code label is always set, with an empty argument when there is no code, so
            // a reused holder never keeps the previous order's code.
            if (!TextUtils.isEmpty(gpi.getOrderCode())) {
                tv_order_code_right.setText(act.getString(R.string.lb_order_code, gpi.getOrderCode()));
            } else {
                tv_order_code_right.setText(act.getString(R.string.lb_order_code, ""));
            }

            // Each delivery field is shown only when it is non-null. Only null is tested, so an
            // empty string still shows an empty row.
            if (gpi.getSkuName() != null) {
                tv_goods_style_right.setVisibility(View.VISIBLE);
                tv_goods_style_right.setText(gpi.getSkuName());
            } else {
                tv_goods_style_right.setVisibility(View.GONE);
            }
            if (gpi.getuName() != null) {
                tv_person_right.setVisibility(View.VISIBLE);
                tv_person_right.setText(gpi.getuName());
            } else {
                tv_person_right.setVisibility(View.GONE);
            }
            if (gpi.getAddr() != null) {
                tv_addres_right.setVisibility(View.VISIBLE);
                tv_addres_right.setText(gpi.getAddr());
            } else {
                tv_addres_right.setVisibility(View.GONE);
            }
            if (gpi.getMobile() != null) {
                tv_phone_right.setVisibility(View.VISIBLE);
                tv_phone_right.setText(gpi.getMobile());
            } else {
                tv_phone_right.setVisibility(View.GONE);
            }
            // The product name drives the text block and its two-line clamp. The clamp needs the
            // laid-out line count, which is not known until the view is measured, so it is
            // computed in a one-shot pre-draw listener and the result is stored on msg.
            if (!StringUtils.isEmpty(gpi.getProdName())) {
                tv_ctn_right.setText(gpi.getProdName());
                //设置全文效果

                if (msg != null && msg.getShowAllState() == 0) {

                    // State 0 means not yet measured. The listener fires just before the next
                    // draw, when getLineCount reflects the view's real width.
                    tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            //移除观察者，防止反复被调用
                            tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
                            // More than two lines clamps the text to two and shows the label; for
                            // example, a name that wraps to four lines shows two lines plus the
                            // label. Two lines or fewer hides the label.
                            if (tv_ctn_right.getLineCount() > 2) {
                                tv_ctn_right.setMaxLines(2);
                                tv_comment_show_all_right.setVisibility(View.VISIBLE);
                                tv_comment_show_all_right.setText("全文");
                                // Writing the state back to msg lets a later bind of the same
                                // message take the switch below instead of measuring again.
                                msg.setShowAllState(Const.TS_TEXT_SHOWALL);
                            } else {
                                tv_comment_show_all_right.setVisibility(View.GONE);
                                msg.setShowAllState(Const.TS_TEXT_NO_SHOWALL);
                            }
                            // Returning true lets the pending draw go ahead with the new line
                            // limit.
                            return true;
                        }
                    });
                } else {
                    // Reuses a stored result: 1 reapplies the clamp and label without waiting for
                    // layout, 2 hides the label, and any other value is measured again exactly as
                    // in the state-0 path.
                    switch (msg.getShowAllState()) {
                        case 1:
                            tv_ctn_right.setMaxLines(2);
                            tv_comment_show_all_right.setVisibility(View.VISIBLE);
                            tv_comment_show_all_right.setText("全文");
                            break;
                        case 2:
                            tv_comment_show_all_right.setVisibility(View.GONE);
                            break;
                        default:
                            tv_ctn_right.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    //移除观察者，防止反复被调用
                                    tv_ctn_right.getViewTreeObserver().removeOnPreDrawListener(this);
                                    if (tv_ctn_right.getLineCount() > 2) {
                                        tv_ctn_right.setMaxLines(2);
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

                // A tap opens MsgConViewAct with the full text, because getText returns the whole
                // string even when maxLines limits what is drawn.
                tv_ctn_right.setVisibility(View.VISIBLE);
                tv_ctn_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
                            Intent intent = new Intent(act, MsgConViewAct.class);
                            intent.putExtra("txt", con);
                            act.startActivity(intent);
                            // The trace service logs the tap as MSG_IN with the group message id;
                            // on this side it runs only when the text is non-empty.
                            if (msg.getGmid() != null) {
                                Intent intent1 = new Intent(act, ClickActionTraceService.class);
                                intent1.putExtra("act", "MSG_IN");
                                intent1.putExtra("ext", msg.getGmid());
                                act.startService(intent1);
                            }
                        }
                    }
                });
                // The label carries the product name as its tag, so its handler gets the full text
                // without reaching into the content view.
                tv_comment_show_all_right.setTag(gpi.getProdName());
                tv_comment_show_all_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tag is set just above whenever this listener is installed, so it is
                        // non-null here.
                        String con = v.getTag().toString();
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
                // With no product name, the text is cleared, its handler removed and the view
                // hidden, so a reused view neither shows nor opens the previous message's text.
                tv_ctn_right.setText("");
                tv_ctn_right.setOnClickListener(null);
                tv_ctn_right.setVisibility(View.GONE);
            }

            // Only the first entry of the image list is shown. The cast to String requires the
            // list to hold URL strings.
            if (gpi.getImgs() != null && gpi.getImgs().size() > 0) {
                iv_goods_img_right.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage((String) gpi.getImgs().get(0), iv_goods_img_right, ImageUtil.getImageOptionsInstance());
            } else {
                iv_goods_img_right.setVisibility(View.GONE);
            }
            // The bar is hidden first and shown again only when a clip is present, so a reused row
            // never keeps the previous message's audio bar.
            ll_right_audio_dis_id.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(gpi.getVc())) {
                ll_right_audio_dis_id.setVisibility(View.VISIBLE);
                // isPlay 1 marks this message's clip as the one playing: the icon switches to
                // pause and the speaker animation starts. Any other value puts back the play icon
                // and the static speaker image.
                if (1 == msg.getIsPlay()) {//当前音频正则播放
                    iv_right_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
                    iv_right_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
                    // The cast requires anim_audio_share_speeker to inflate as an
                    // AnimationDrawable; any other drawable type would throw a ClassCastException
                    // here.
                    AnimationDrawable dd = (AnimationDrawable) iv_right_audio_ani.getDrawable();
                    dd.start();
                } else {
                    iv_right_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
                    iv_right_audio_ani.setAnimation(null);
                    iv_right_audio_ani.setImageResource(R.drawable.icon_voice_1);
                }
                // The duration is the seconds value followed by two apostrophes, so 15 shows as
                // 15''.
                tv_right_audio_time_id.setText(gpi.getSec() + "''");
                ll_right_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Playback goes through ViewHolderUtils.playAudio, which gets the clip
                        // reference and the message.
                        ViewHolderUtils.playAudio(act, gpi.getVc().toString().toString(), msg);
                        // The open_voice share action is logged only when the message has an mid
                        // and isBs is not "Y".
                        if (msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())) {
                            ViewHolderUtils.logShareAction(act, msg.getMid(), "open_voice", msg.getOid());
                        }
                    }
                });
            }
            // amtDisp is shown as-is when present. Otherwise amt is shown as an integer, with the
            // coin suffix when isCoin is "Y" and the money suffix otherwise. intValue drops any
            // fraction, so 12.5 would show as 12, and amt must be non-null whenever amtDisp is
            // null.
            if (gpi.getIsCoin() != null && gpi.getIsCoin().equals("Y")) {
                if (gpi.getAmtDisp() != null) {
                    tv_samt_right.setText(gpi.getAmtDisp());
                } else {
                    tv_samt_right.setText(String.valueOf(gpi.getAmt().intValue()) + "积分");
                }
            } else {
                if (gpi.getAmtDisp() != null) {
                    tv_samt_right.setText(gpi.getAmtDisp());
                } else {
                    tv_samt_right.setText(String.valueOf(gpi.getAmt().intValue()) + "元");
                }
            }
            //支持单位
            if (!StringUtils.isEmpty(gpi.getProdUnit())) {
                // The count is followed by the product unit when one exists: cnt 3 with unit "box"
                // gives "3box". Without a unit, only the number is shown.
                tv_cnt_right.setText(gpi.getCnt() + gpi.getProdUnit());
            } else {
                tv_cnt_right.setText(String.valueOf(gpi.getCnt()));
            }
            // The model rides on the button as its tag. Handlers read it back from the clicked
            // view, so they act on the model of the latest bind and not on one captured earlier.
            tv_confirm_right.setTag(gpi);
            tv_confirm_right.setVisibility(View.VISIBLE);
            // The button has three states. Shipping already confirmed ("Y") shows the confirmed
            // label and stays tappable. Otherwise the payer sees an active confirm button, and
            // everyone else sees a label that does not respond to taps.
            if ("Y".equals(gpi.getShippingConfirm())) {
                tv_confirm_right.setText(R.string.lb_confirmed_order);
                tv_confirm_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                ll_tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                tv_confirm_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyGoodsPayInfoModel g = (SyGoodsPayInfoModel) v.getTag();
                        Intent intent = new Intent(act, BtnWebAct.class);
                        // The page URL is confirmUrl with an access_token parameter from LoginDao
                        // appended. It is joined with "&", so confirmUrl must already carry a
                        // query string; for example, "...?id=7" becomes "...?id=7&access_token=T".
                        intent.putExtra("url", g.getConfirmUrl() + "&access_token=" + LoginDao.getToken(ViewHolderUtils.getDb()));
                        intent.putExtra("title", g.getProdName());
                        act.startActivity(intent);
                    }
                });
            } else {
                tv_confirm_right.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                // The payer check compares payOpenId with uoid again. Only the payer gets a
                // handler and the ff4400 button background.
                if (!StringUtils.isEmpty(gpi.getPayOpenId()) && gpi.getPayOpenId().equals(uoid)) {
                    tv_confirm_right.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SyGoodsPayInfoModel g = (SyGoodsPayInfoModel) v.getTag();
                            Intent intent = new Intent(act, BtnWebAct.class);
                            intent.putExtra("url", g.getConfirmUrl() + "&access_token=" + LoginDao.getToken(ViewHolderUtils.getDb()));
                            intent.putExtra("title", g.getProdName());
                            act.startActivity(intent);
                        }
                    });
                    tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.btn_confirm_receive_goods_ff4400));
                    tv_confirm_right.setText(R.string.lb_confirm_order);
                } else {
                    // Removing the handler matters on a reused view, where an earlier bind may
                    // have installed one.
                    tv_confirm_right.setOnClickListener(null);
                    tv_confirm_right.setText(R.string.lb_confirm_receive_for_buyer);
                    tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    ll_tv_confirm_right.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                }
            }
        } else {
            // Messages from other users take the left half; unlike the right half, this path also
            // fills the tag strip and the sender name.
            ll_msg_left.setVisibility(View.VISIBLE);
            ll_msg_right.setVisibility(View.GONE);
            ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);
            addTag(act, msg);
            // Name priority: first the nickname ChatFHeadUtil.getUserNickName returns for the
            // sender oid, then the message's own nm, and otherwise an empty name.
            String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
            if (!StringUtils.isEmpty(nkm)) {
                tv_name_left.setText(nkm);
            } else if (!StringUtils.isEmpty(msg.getNm())) {
                tv_name_left.setText(msg.getNm());
            } else {
                tv_name_left.setText("");
            }
            // Groups whose tp is "10" hide the sender name. When gp is non-null, gp.getTp() must
            // be non-null as well.
            if (gp != null && gp.getTp().equals("10")) {
                tv_name_left.setVisibility(View.GONE);
            }
            // Applies the same payer rules as the right half, this time to the left order head and
            // label.
            if (!StringUtils.isEmpty(gpi.getPayOpenId()) && !StringUtils.isEmpty(uoid)) {
                if (gpi.getPayOpenId().equals(uoid)) {
                    if (user != null && user.getImg() != null) {
                        ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(user.getImg()), iv_head_order_left, ImageUtil.getHeadOptionsInstance());
                    } else {
                        iv_head_order_left.setImageResource(R.drawable.head_no_c);
                    }
                    if (user != null && user.getNm() != null) {
                        tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, user.getNm()));
                    } else {
                        tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
                    }
                } else {
                    if (gp != null && gp.getIco() != null) {
                        ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(gp.getIco()), iv_head_order_left, ImageUtil.getHeadOptionsInstance());
                    } else {
                        iv_head_order_left.setImageResource(R.drawable.head_no_c);
                    }
                    if (gp != null && gp.getNm() != null) {
                        tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, gp.getNm()));
                    } else {
                        tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
                    }
                }
            } else {
                iv_head_order_left.setImageResource(R.drawable.head_no_c);
                tv_order_by_who_left.setText(act.getString(R.string.lb_order_by, act.getString(R.string.lb_anonymous_user)));
            }
            if (!TextUtils.isEmpty(gpi.getOrderCode())) {
                tv_order_code_left.setText(act.getString(R.string.lb_order_code, gpi.getOrderCode()));
            } else {
                tv_order_code_left.setText(act.getString(R.string.lb_order_code, ""));
            }
            if (gpi.getSkuName() != null) {
                tv_goods_style_left.setVisibility(View.VISIBLE);
                tv_goods_style_left.setText(gpi.getSkuName());
            } else {
                tv_goods_style_left.setVisibility(View.GONE);
            }
            if (gpi.getuName() != null) {
                tv_person_left.setVisibility(View.VISIBLE);
                tv_person_left.setText(gpi.getuName());
            } else {
                tv_person_left.setVisibility(View.GONE);
            }
            if (gpi.getAddr() != null) {
                tv_addres_left.setVisibility(View.VISIBLE);
                tv_addres_left.setText(gpi.getAddr());
            } else {
                tv_addres_left.setVisibility(View.GONE);
            }
            if (gpi.getMobile() != null) {
                tv_phone_left.setVisibility(View.VISIBLE);
                tv_phone_left.setText(gpi.getMobile());
            } else {
                tv_phone_left.setVisibility(View.GONE);
            }
            // Same two-line clamp and cached state as on the right side, applied to the left
            // content view and label.
            if (!StringUtils.isEmpty(gpi.getProdName())) {
                tv_ctn_left.setText(gpi.getProdName());
                //设置全文效果

                if (msg != null && msg.getShowAllState() == 0) {
                    tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            //移除观察者，防止反复被调用
                            tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
                            if (tv_ctn_left.getLineCount() > 2) {
                                tv_ctn_left.setMaxLines(2);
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
                    switch (msg.getShowAllState()) {
                        case 1:
                            tv_ctn_left.setMaxLines(2);
                            tv_comment_show_all_left.setVisibility(View.VISIBLE);
                            tv_comment_show_all_left.setText("全文");
                            break;
                        case 2:
                            tv_comment_show_all_left.setVisibility(View.GONE);
                            break;
                        default:
                            tv_ctn_left.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                                @Override
                                public boolean onPreDraw() {
                                    //移除观察者，防止反复被调用
                                    tv_ctn_left.getViewTreeObserver().removeOnPreDrawListener(this);
                                    if (tv_ctn_left.getLineCount() > 2) {
                                        tv_ctn_left.setMaxLines(2);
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

                tv_ctn_left.setVisibility(View.VISIBLE);
                // On this side the trace call runs whether or not the text is empty; only the
                // activity launch depends on it.
                tv_ctn_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = ((TextView) v).getText().toString();
                        if (!StringUtils.isEmpty(con)) {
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
                tv_comment_show_all_left.setTag(gpi.getProdName());
                tv_comment_show_all_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String con = v.getTag().toString();
                        if (!StringUtils.isEmpty(con)) {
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
                tv_ctn_left.setText("");
                tv_ctn_left.setOnClickListener(null);
                tv_ctn_left.setVisibility(View.GONE);
            }

            // As on the right side, only the first image URL is loaded.
            if (gpi.getImgs() != null && gpi.getImgs().size() > 0) {
                iv_goods_img_left.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage((String) gpi.getImgs().get(0), iv_goods_img_left, ImageUtil.getImageOptionsInstance());
            } else {
                iv_goods_img_left.setVisibility(View.GONE);
            }

            // Reset and show rules for the audio bar match the right side, so a reused row never
            // keeps the previous message's clip.
            ll_left_audio_dis_id.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(gpi.getVc())) {
                ll_left_audio_dis_id.setVisibility(View.VISIBLE);
                if (1 == msg.getIsPlay()) {//当前音频正则播放
                    iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_audio_pause);
                    iv_left_audio_ani.setImageResource(R.drawable.anim_audio_share_speeker);
                    AnimationDrawable dd = (AnimationDrawable) iv_left_audio_ani.getDrawable();
                    dd.start();
                } else {
                    iv_left_audio_speeker_id.setImageResource(R.drawable.icon_chat_a_p);
                    iv_left_audio_ani.setAnimation(null);
                    iv_left_audio_ani.setImageResource(R.drawable.icon_voice_1);
                }
                tv_left_audio_time_id.setText(gpi.getSec() + "''");
                ll_left_audio_dis_id.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ViewHolderUtils.playAudio(act, gpi.getVc().toString().toString(), msg);
                        if (msg != null && msg.getMid() != null && !"Y".equals(msg.getIsBs())) {
                            ViewHolderUtils.logShareAction(act, msg.getMid(), "open_voice", msg.getOid());
                        }
                    }
                });
            }

            // Same amount rules as the right side: amtDisp first, otherwise the integer amount
            // with the suffix chosen by isCoin.
            if (gpi.getIsCoin() != null && gpi.getIsCoin().equals("Y")) {
                if (gpi.getAmtDisp() != null) {
                    tv_samt_left.setText(gpi.getAmtDisp());
                } else {
                    tv_samt_left.setText(String.valueOf(gpi.getAmt().intValue()) + "积分");
                }
            } else {
                if (gpi.getAmtDisp() != null) {
                    tv_samt_left.setText(gpi.getAmtDisp());
                } else {
                    tv_samt_left.setText(String.valueOf(gpi.getAmt().intValue()) + "元");
                }
            }
            //支持单位
            if (!StringUtils.isEmpty(gpi.getProdUnit())) {
                tv_cnt_left.setText(gpi.getCnt() + gpi.getProdUnit());
            } else {
                tv_cnt_left.setText(String.valueOf(gpi.getCnt()));
            }
            // On the left side, the model tag and the click handlers sit on the whole
            // ll_confirm_left row rather than on the button text.
            ll_confirm_left.setTag(gpi);
            tv_confirm_left.setVisibility(View.VISIBLE);
            if ("Y".equals(gpi.getShippingConfirm())) {
                tv_confirm_left.setText(R.string.lb_confirmed_order);
                tv_confirm_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                ll_tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                ll_confirm_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SyGoodsPayInfoModel g = (SyGoodsPayInfoModel) v.getTag();
                        Intent intent = new Intent(act, BtnWebAct.class);
                        intent.putExtra("url", g.getConfirmUrl() + "&access_token=" + LoginDao.getToken(ViewHolderUtils.getDb()));
                        intent.putExtra("title", g.getProdName());
                        act.startActivity(intent);
                    }
                });
            } else {
                tv_confirm_left.setTextColor(act.getResources().getColor(R.color.color_ffffff));
                // In the payer case, the inner wrapper also gets the bd__ffffff background, which
                // the right side does not set.
                if (!StringUtils.isEmpty(gpi.getPayOpenId()) && gpi.getPayOpenId().equals(uoid)) {
                    ll_confirm_left.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SyGoodsPayInfoModel g = (SyGoodsPayInfoModel) v.getTag();
                            Intent intent = new Intent(act, BtnWebAct.class);
                            intent.putExtra("url", g.getConfirmUrl() + "&access_token=" + LoginDao.getToken(ViewHolderUtils.getDb()));
                            intent.putExtra("title", g.getProdName());
                            act.startActivity(intent);
                        }
                    });
                    tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.btn_confirm_receive_goods_ff4400));
                    tv_confirm_left.setText(R.string.lb_confirm_order);
                    ll_tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd__ffffff));
                } else {
                    // Non-payers see lb_to_be_confirm here, a different label from the right
                    // side's lb_confirm_receive_for_buyer, and the whole row gets the transparent
                    // background.
                    tv_confirm_left.setText(R.string.lb_to_be_confirm);
                    ll_confirm_left.setOnClickListener(null);
                    ll_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_transparent));
                    ll_tv_confirm_left.setBackground(act.getResources().getDrawable(R.drawable.bd_rc_bottom_df9a35));
                }
            }
        }
    }
}
