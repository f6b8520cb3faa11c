/*
 * Renders a chat message that carries a time-limited goods offer as one RecyclerView row, using a
 * mirrored left or right bubble. fillData first decides whether the date header above the bubble
 * is shown, then hands off to showMsg. showMsg parses the message body into a GoodsOff and fills
 * only one side: the right side when the sender oid equals the current user's uoid, and the left
 * side otherwise, which also gets org tags and a nickname. On both sides the description, first
 * product thumbnail, suggested price, limit and two end times are filled in. Click listeners on
 * the offer strip and on the whole bubble read the GoodsOff back from the view tag and pass it to
 * LoadChatDataUtils.getMiaoshaAction.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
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
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.goods.GoodsOff;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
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
 * Holds views for both bubble variants at once; each bind makes exactly one of ll_msg_left or
 * ll_msg_right visible and fills only that side's views.
 */
public class GoodsOffView extends RecyclerView.ViewHolder implements CommonViewFill {
    public ImageView iv_head_left, iv_head_right, iv_head_bg_left, iv_head_bg_right, iv_identy_right, iv_identy_left, iv_lt_admin_right, iv_lt_admin_left;
    public LinearLayout ll_identy_left, ll_msg_left;
    public LinearLayout ll_identy_right, ll_msg_right;
    public TextView tv_name_left,tv_ctn_left,tv_goods_q_left_time,tv_goods_off_g_left_time;
    public TextView tv_name_right,tv_ctn_right,tv_goods_q_right_time,tv_goods_off_g_right_time;
    public ImageView iv_left_image,iv_right_image;
    public TextView tv_goods_off_left_cnt,tv_goods_off_right_cnt;
    public TextView tv_goods_off_left_price,tv_goods_off_right_price;
    public TextView tv_date, tv_identy_right, tv_identy_left;
    /**
     * Used only by addTag, so tag avatars appear only on left-side (received) messages.
     */
    private LinearLayout ll_tags;
    public LinearLayout ll_tv_off_left,ll_tv_off_right;
    /**
     * Looked up from the iv_head_*_offical ids and passed to ChatFHeadUtil.setUserAvatar next to
     * the plain head image for the same side.
     */
    public RoundAngleFImageView iv_head_left_f,iv_head_right_f;

    /**
     * Resolves every child view once, both left and right, so later binds can switch sides on a
     * recycled holder without further lookups.
     */
    public GoodsOffView(View view) {
        super(view);
        tv_date = view.findViewById(R.id.tv_date);
        ll_tags = view.findViewById(R.id.ll_tags);
        iv_head_left = view.findViewById(R.id.iv_head_left);
        tv_name_left = view.findViewById(R.id.tv_name_left);
        ll_msg_left = view.findViewById(R.id.ll_msg_left);
        iv_head_bg_left = view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = view.findViewById(R.id.ll_identy_left);
        iv_identy_left = view.findViewById(R.id.iv_identy_left);
        tv_identy_left = view.findViewById(R.id.tv_identy_left);
        tv_ctn_left = view.findViewById(R.id.tv_ctn_left);
        iv_left_image = view.findViewById(R.id.iv_left_image);
        tv_goods_off_left_price = view.findViewById(R.id.tv_goods_off_left_price);
        tv_goods_off_left_cnt = view.findViewById(R.id.tv_goods_off_left_cnt);
        tv_goods_q_left_time = view.findViewById(R.id.tv_goods_q_left_time);
        tv_goods_off_g_left_time = view.findViewById(R.id.tv_goods_off_g_left_time);
        ll_tv_off_left = view.findViewById(R.id.ll_tv_off_left);

        iv_head_right = view.findViewById(R.id.iv_head_right);
        tv_name_right = view.findViewById(R.id.tv_name_right);
        ll_msg_right = view.findViewById(R.id.ll_msg_right);
        iv_head_bg_right = view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = view.findViewById(R.id.ll_identy_right);
        iv_identy_right = view.findViewById(R.id.iv_identy_right);
        tv_identy_right = view.findViewById(R.id.tv_identy_right);

        iv_head_left_f = view.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = view.findViewById(R.id.iv_head_right_offical);

        tv_ctn_right = view.findViewById(R.id.tv_ctn_right);
        iv_right_image = view.findViewById(R.id.iv_right_image);
        tv_goods_off_right_price = view.findViewById(R.id.tv_goods_off_right_price);
        tv_goods_off_right_cnt = view.findViewById(R.id.tv_goods_off_right_cnt);
        tv_goods_q_right_time = view.findViewById(R.id.tv_goods_q_right_time);
        tv_goods_off_g_right_time = view.findViewById(R.id.tv_goods_off_g_right_time);
        ll_tv_off_right = view.findViewById(R.id.ll_tv_off_right);

        iv_lt_admin_right = view.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = view.findViewById(R.id.iv_lt_admin_left);
    }

    /**
     * Parses the message's tag JSON into OrgTags and rebuilds ll_tags with at most three small
     * avatar views, one per tag.
     */
    private void addTag(final Context chatAct, final GMsg gMsg) {
        //加Tag标签
        List<OrgTags> tags = new ArrayList();
        // The anonymous TypeToken subclass keeps the generic ArrayList<OrgTags> type at runtime,
        // so Gson builds typed OrgTags elements rather than untyped maps.
        Type t = new TypeToken<ArrayList<OrgTags>>() {
        }.getType();
        // A null or empty tags string leaves the list empty, so the row ends up with no tag views.
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }

        // The holder is reused for other messages, so old tag views must be cleared before adding
        // new ones or they would pile up.
        ll_tags.removeAllViews();
        // Gson returns null for a JSON literal null, hence the null check before the size test.
        if (tags != null && tags.size() > 0) {

            int count;
            // Caps the count at three: 5 tags give count 3, 2 tags give count 2.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }

            for (int j = 0; j < count; j++) {
                final OrgTags orgTags = (OrgTags) tags.get(j);
                // Inflated with attachToRoot false so ll_tags supplies the layout params, and the
                // view is attached explicitly by addView at the end of the loop.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar,
                        ll_tags, false);
                //设置左上角标签
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);

                // The fallback drawable head_no_f replaces whatever image a recycled view still
                // showed when a tag has no image URL or is null.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    ImageLoader.getInstance().displayImage(orgTags.getImg(),
                            mImg, ImageUtil.getHeadFOptionsInstance());
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }

                // Only a tag with a URL is enabled and keeps the OrgTags on the image as its view
                // tag; without a URL the image is disabled.
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                } else {
                    mImg.setEnabled(false);
                }

                ll_tags.addView(btn);
            }
        }
    }

    /**
     * Entry point for binding; lastLts is compared against the message's glts to suppress repeated
     * date headers.
     */
    @Override
    public void fillData(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {

        // Keeps the bound message on the date view's tag.
        tv_date.setTag(msg);
        // Because && binds tighter than ||, this reads lts <= 0 OR (lastLts == glts AND lastLts !=
        // -1). Example: lts 5000, glts 1000, lastLts 1000 hides the header; the same values with
        // lastLts -1 show it.
        if ((msg.getLts() <= 0) || (lastLts == msg.getGlts()) && (lastLts != -1)) {
            tv_date.setVisibility(View.GONE);
        } else {
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today use the short sdf_HHMM formatter; older ones use the longer
            // sdf_YYYYMMDD_HHSS pattern.
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }

        // Called after the date header is settled, so the bubble content is filled the same way
        // whether or not the header shows.
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden, position);
    }

    @Override
    public void showMsg(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, final SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // An empty message body skips all filling, so the bubble keeps whatever the previous bind
        // put there.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            final GoodsOff goodsOff = GoodsOff.fromJson(msg.getMsg());
            // uoid is dereferenced here and must be non-null; a null sender oid simply falls to
            // the left side.
            if (uoid.equals(msg.getOid())) {
                //显示在右边
                ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);

                // The "right" side string selects the right-hand set of avatar, identity and admin
                // views.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type, iv_lt_admin_right);

                // Own messages show no sender name.
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);

                // A null description leaves the previous text in place rather than clearing it.
                if(goodsOff.getDes()!=null){
                    tv_ctn_right.setText(((GoodsOff) goodsOff).getDes());
                }
                // getProduct() is dereferenced unconditionally, so every GoodsOff must carry a
                // product; only the first image is shown, as a thumbnail URL from getThumbBmpUrl.
                if((goodsOff).getProduct().getImgs()!=null&&goodsOff.getProduct().getImgs().size() > 0){
                    String url = (String) goodsOff.getProduct().getImgs().get(0);
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(url), iv_right_image, ImageUtil.getHeadFOptionsInstance());
                }
                // Concatenating with an empty string hands setText a CharSequence instead of a raw
                // number.
                tv_goods_off_right_price.setText(((GoodsOff) goodsOff).getProduct().getSuggestPrice()+"");
                tv_goods_off_right_cnt.setText(goodsOff.getLim()+"");
                // mEnd and bEnd both use the same date-time pattern and fill the two separate time
                // views.
                tv_goods_q_right_time.setText(FormatUitl.getTimeToS_DateByLong(goodsOff.getmEnd(), FormatUitl.sdf_YYYYMMDD_HHSS));
                tv_goods_off_g_right_time.setText(FormatUitl.getTimeToS_DateByLong(goodsOff.getbEnd(), FormatUitl.sdf_YYYYMMDD_HHSS));

                // Storing the offer on the view tag lets the listener read the offer bound most
                // recently, even after the holder is recycled.
                ll_tv_off_right.setTag(goodsOff);
                ll_tv_off_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final GoodsOff off= (GoodsOff) v.getTag();
                        // Passes the offer's msId and product along with the message and group to
                        // getMiaoshaAction.
                        LoadChatDataUtils.getMiaoshaAction(act,off.getMsId(),off.getProduct(),msg,gp);
                    }
                });
                // Tapping anywhere on the bubble triggers the same action as tapping the offer
                // strip.
                ll_msg_right.setTag(goodsOff);
                ll_msg_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final GoodsOff off= (GoodsOff) v.getTag();
                        LoadChatDataUtils.getMiaoshaAction(act,off.getMsId(),off.getProduct(),msg,gp);
                    }
                });

            } else {
                //显示在左邊
                ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);

                // The "left" side string selects the left-hand views for the sender's avatar and
                // identity badges.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden, adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type, iv_lt_admin_left);

                // Org tags are rebuilt only for messages from other users.
                addTag(act, msg);
                // Name priority: locally known nickname for the sender oid, then the name carried
                // in the message, then empty text.
                String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());

                if (!StringUtils.isEmpty(nkm)) {
                    tv_name_left.setText(nkm);

                } else if (!StringUtils.isEmpty(msg.getNm())) {
                    tv_name_left.setText(msg.getNm());
                } else {
                    tv_name_left.setText("");
                }

                // gp and its type must be non-null here; group type "10" hides the sender name.
                if(gp.getTp().equals("10")){
                    tv_name_left.setVisibility(View.GONE);
                }
                if(goodsOff.getDes()!=null){
                    tv_ctn_left.setText(((GoodsOff) goodsOff).getDes());
                }
                // As on the right side, the product must be present and only its first image is
                // loaded as a thumbnail.
                if((goodsOff).getProduct().getImgs()!=null&&goodsOff.getProduct().getImgs().size() > 0){
                    String url = (String) goodsOff.getProduct().getImgs().get(0);
                    mLoader.displayImage(StringUtils.getThumbBmpUrl(url), iv_left_image, ImageUtil.getHeadFOptionsInstance());
                }
                tv_goods_off_left_price.setText(((GoodsOff) goodsOff).getProduct().getSuggestPrice()+"");
                tv_goods_off_left_cnt.setText(goodsOff.getLim()+"");
                tv_goods_q_left_time.setText(FormatUitl.getTimeToS_DateByLong(goodsOff.getmEnd(), FormatUitl.sdf_YYYYMMDD_HHSS));
                tv_goods_off_g_left_time.setText(FormatUitl.getTimeToS_DateByLong(goodsOff.getbEnd(), FormatUitl.sdf_YYYYMMDD_HHSS));

                // Same tag-then-listener pattern as the right side, so a click reads the offer
                // currently bound to this holder.
                ll_tv_off_left.setTag(goodsOff);
                ll_tv_off_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final GoodsOff off= (GoodsOff) v.getTag();
                        LoadChatDataUtils.getMiaoshaAction(act,off.getMsId(),off.getProduct(),msg,gp);
                    }
                });
                // The whole left bubble opens the same offer action as its strip.
                ll_msg_left.setTag(goodsOff);
                ll_msg_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final GoodsOff off= (GoodsOff) v.getTag();
                        LoadChatDataUtils.getMiaoshaAction(act,off.getMsId(),off.getProduct(),msg,gp);
                    }
                });
            }

        }

    }
}
