/*
 * Binds a RecyclerView row for a chat message whose type has no dedicated layout. The constructor
 * looks up every child view once, and fillData decides on the date header and then calls showMsg.
 * showMsg asks ViewHolderUtils.msgIsRight for the side, fills that side's avatar through
 * ChatFHeadUtil and, on the left, rebuilds up to three tag icons in addTag. The group, admin list,
 * forbidden state and token type all arrive as arguments, so the holder keeps no chat state beyond
 * its views. On either side a tap opens a fixed web link and a long press opens ViewHolderUtils'
 * more dialog.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.act.view.ScaleImageView;
import com.dalvadex.shangm.model.DataGson;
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

public class UnKonwMsgTypeView extends RecyclerView.ViewHolder implements CommonViewFill{
    public ImageView iv_head_left;
    public ImageView iv_head_right;
    public TextView tv_date;
    public TextView tv_name_left;
    public LinearLayout ll_msg_left;
    public ScaleImageView sv_left;
    public TextView tv_name_right;
    public LinearLayout ll_msg_right;
    public ScaleImageView sv_right;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    private LinearLayout ll_tags;
    public RoundAngleFImageView iv_head_left_f;
    public RoundAngleFImageView iv_head_right_f;
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    /**
     * Runs once per holder; because RecyclerView reuses holders, later binds go straight through
     * fillData without repeating these lookups.
     */
    public UnKonwMsgTypeView(View view) {
        super(view);
        iv_head_left = (ImageView) view.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) view.findViewById(R.id.iv_head_right);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
        tv_name_left = (TextView) view.findViewById(R.id.tv_name_left);
        ll_msg_left = (LinearLayout) view.findViewById(R.id.ll_msg_left);
        sv_left = (ScaleImageView) view.findViewById(R.id.sv_left);
        tv_name_right = (TextView) view.findViewById(R.id.tv_name_right);
        ll_msg_right = (LinearLayout) view.findViewById(R.id.ll_msg_right);
        sv_right = (ScaleImageView) view.findViewById(R.id.sv_right);
        iv_head_bg_left = (ImageView) view.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) view.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) view.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) view.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) view.findViewById(R.id.iv_identy_left);
        tv_identy_left= (TextView) view.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) view.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) view.findViewById(R.id.tv_identy_right);
        ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
        iv_head_left_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) view.findViewById(R.id.iv_head_right_offical);
        // Each admin icon is later passed to ChatFHeadUtil.setUserAvatar together with the avatar
        // views of its own side.
        iv_lt_admin_right = (ImageView)view.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView)view.findViewById(R.id.iv_lt_admin_left);
    }

    @Override
    public void fillData(final Context act, String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, GMsg msg,  LoginUser user, long lastLts, SyLR gp,List<String> adminIds,String token_type,
                         GroupForbidden forbidden, Integer position) {
        // Overwritten on every bind, so this tag always holds the row's current message.
        tv_date.setTag(msg);
        // Shown only for a positive lts, and only when lastLts is -1 or differs from glts.
        // Example: lastLts 7000 with glts 7000 hides the header, and lts 0 always hides it.
        // Today's times use sdf_HHMM, and older ones use sdf_YYYYMMDD_HHSS.
        if (msg.getLts() > 0 && (lastLts != msg.getGlts() || lastLts == -1)) {
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        showMsg(act,uoid,mLoader, head_options, msg,user,gp,adminIds,token_type,forbidden,position);
    }


    @Override
    public void showMsg(final Context act, String uoid, final ImageLoader mLoader, final DisplayImageOptions head_options, final GMsg msg,
                        final LoginUser user, final SyLR gp, final List<String> adminIds,final String token_type, final GroupForbidden forbidden ,final Integer position) {
        // The side comes from ViewHolderUtils.msgIsRight using the passed group, admin list and
        // uoid; true puts the bubble on the right.
        if(ViewHolderUtils.msgIsRight(gp,adminIds,msg,uoid)){
            ll_msg_left.setVisibility(View.GONE);
            ll_msg_right.setVisibility(View.VISIBLE);
            // The right-hand widgets, token_type and the right admin icon go to ChatFHeadUtil so
            // it can draw this side's avatar and identity badge.
            ChatFHeadUtil.setUserAvatar(act, user, gp, msg, forbidden,adminIds, "right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f,true,token_type,iv_lt_admin_right);
            // Own-side bubbles show no name, so the text is cleared and the view hidden.
            tv_name_right.setText("");
            tv_name_right.setVisibility(View.GONE);
            // A tap sends an ACTION_VIEW intent with the BROWSABLE category for a fixed web link;
            // each bind replaces the previous listener.
            sv_right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent viewIntent = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvadex.shangm"));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    act.startActivity(viewIntent);
                }
            });
            // Returning true consumes the long press, so the click listener does not also
            // fire when the finger is lifted.
            sv_right.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Captures msg, position and this bind's group state. Both listeners are
                    // replaced on each bind, so a recycled holder never acts on an earlier
                    // message.
                    ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                    return true;
                }
            });
        }else {
            ll_msg_left.setVisibility(View.VISIBLE);
            ll_msg_right.setVisibility(View.GONE);
            ChatFHeadUtil.setUserAvatar(act, user, gp, msg,forbidden,adminIds, "left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f ,true,token_type,iv_lt_admin_left);
            // Tags are rebuilt only on the left; the right branch leaves ll_tags untouched.
            addTag(act, msg);
            tv_name_left.setText("");
            sv_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent viewIntent = new Intent(
                            "android.intent.action.VIEW",
                            Uri.parse("http://a.app.qq.com/o/simple.jsp?pkgname=com.dalvadex.shangm"));
                    viewIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    act.startActivity(viewIntent);
                }
            });
            // Uses the same long-press dialog as the right side and likewise consumes the press by
            // returning true.
            sv_left.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                    return true;
                }
            });
        }
    }

    /**
     * Parses the message's JSON tag string into OrgTags and shows at most the first three as
     * icons. A null or empty string, or a null result from Gson, leaves ll_tags simply cleared.
     */
    private void addTag(final Context chatAct, GMsg gMsg) {
        ArrayList<OrgTags> tags = new ArrayList<OrgTags>();
        // The anonymous TypeToken subclass keeps the OrgTags element type, which erasure would
        // otherwise lose, so Gson builds OrgTags objects.
        Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
        if (!StringUtils.isEmpty(gMsg.getTags())) {
            tags =  DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        // Clearing before adding stops a reused holder from piling new icons onto those of its
        // previous message.
        ll_tags.removeAllViews() ;
        if (tags != null && tags.size() > 0) {
            int count = 0;
            // Example: five tags give three icons, and one tag gives one.
            if (tags.size() >= 3) {
                count = 3;
            } else {
                count = tags.size();
            }
            for (int i = 0; i < count; i++) {
                final OrgTags orgTags = tags.get(i);
                // Inflating with ll_tags as parent but not attaching gives correct layout params,
                // and addView below adds the icon exactly once.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags,false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                if (orgTags != null && !StringUtils.isEmpty(orgTags.getImg())) {
                    // Loads through the global ImageLoader instance with the shared head options
                    // rather than the mLoader passed to fillData.
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg,ImageUtil.getHeadFOptionsInstance()) ;
                } else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a url are enabled and carry their OrgTags as the view tag; null
                // entries and tags without a url are disabled.
                if (orgTags != null&& !StringUtils.isEmpty(orgTags.getUrl())) {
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
                ll_tags.addView(btn);
            }
        }
    }

}
