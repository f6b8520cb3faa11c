/*
 * Binds a chat message whose JSON body parses to a SingleText into one of two mirrored bubbles,
 * left or right, in a RecyclerView row. fillData first decides whether the row shows a time
 * header, then passes the same arguments on to showMsg. showMsg parses the text, picks the side
 * with ViewHolderUtils.msgIsRight, draws the avatar with ChatFHeadUtil.setUserAvatar, and fills
 * the bubble on that side while hiding the other. The views are looked up once in the constructor
 * and reused on every bind, so each bind has to set every view it relies on.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SingleText;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;

import java.util.Date;
import java.util.List;

public class NotFriTipMessageView extends RecyclerView.ViewHolder implements CommonViewFill{

    public ImageView iv_head_left, iv_head_right;
    public TextView tv_date;

    public LinearLayout ll_left_msg, ll_right_msg;
    public TextView tv_left_text,tv_right_text;
    public TextView tv_name_left, tv_name_right;

    public ImageView iv_head_bg_left, iv_head_bg_right;

    public RoundAngleFImageView iv_head_left_f, iv_head_right_f;

    public ImageView iv_identy_left, iv_identy_right;
    public TextView tv_identy_left, tv_identy_right;

    public ImageView iv_lt_admin_right,iv_lt_admin_left;
    public LinearLayout ll_identy_left, ll_identy_right;

    /**
     * Resolves each child view of the inflated row once. findViewById returns null for an id the
     * layout lacks, and that only fails later, when a bind touches that field.
     */
    public NotFriTipMessageView(View itemView) {
        super(itemView);
        iv_head_left = (ImageView)itemView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView)itemView.findViewById(R.id.iv_head_right);
        tv_date = (TextView)itemView.findViewById(R.id.tv_date);

        ll_left_msg = (LinearLayout)itemView.findViewById(R.id.ll_left_msg);
        ll_right_msg = (LinearLayout)itemView.findViewById(R.id.ll_right_msg);
        tv_left_text = (TextView)itemView.findViewById(R.id.tv_left_text);
        tv_right_text = (TextView)itemView.findViewById(R.id.tv_right_text);
        tv_name_left = (TextView)itemView.findViewById(R.id.tv_name_left);
        tv_name_right = (TextView)itemView.findViewById(R.id.tv_name_right);
        iv_head_bg_left = (ImageView)itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout)itemView.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView)itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout)itemView.findViewById(R.id.ll_identy_right);
        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);

        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);

        iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
    }

    @Override
    public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type,GroupForbidden forbidden , final Integer position) {
        // The header appears only when lts is positive and lastLts is -1 or differs from this
        // message's glts. For example, lastLts = -1 with lts > 0 always shows it, lastLts equal to
        // glts hides it, and lts of 0 or less hides it whatever lastLts is. The test compares
        // glts, but the text shown is formatted from lts.
        if(msg.getLts()>0l && ( lastLts != msg.getGlts() || lastLts == -1l)) {
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        showMsg(act,uoid,mLoader,head_options,msg,user,gp,adminIds, token_type,forbidden,position);
    }

    @Override
    public void showMsg(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type,GroupForbidden forbidden,final Integer position) {
        // If the body does not parse and fromJson returns null, nothing below runs, so the row
        // keeps whatever a previous bind put into its views.
        SingleText rp = SingleText.fromJson(msg.getMsg());
        if(rp!=null) {
            // Defaults to an empty string so that a missing or empty text still overwrites the old
            // bubble text on a reused row.
            String text = "";
            if(rp!=null && !TextUtils.isEmpty(rp.getText())) {
                text = rp.getText();
            }

            if(ViewHolderUtils.msgIsRight(gp,adminIds,msg,uoid)) {
                // setUserAvatar receives the identity views too, but ll_identy_right is hidden
                // straight after, so this row never shows the identity strip whatever
                // setUserAvatar did with it.
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,adminIds,"right", iv_head_bg_right,
                        ll_identy_right, iv_identy_right,tv_identy_right,iv_head_right,iv_head_right_f,true,token_type,iv_lt_admin_right);
                tv_name_right.setVisibility(View.GONE);
                ll_identy_right.setVisibility(View.GONE);
                // One side is shown and the other hidden on every bind because a reused holder may
                // last have shown the opposite side.
                ll_right_msg.setVisibility(View.VISIBLE);
                ll_left_msg.setVisibility(View.GONE);
                tv_right_text.setText(text);
            } else {
                // Mirrors the right-hand branch using the left views, with the name label and
                // identity strip hidden the same way.
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,adminIds,"left", iv_head_bg_left,
                        ll_identy_left, iv_identy_left,tv_identy_left,iv_head_left,iv_head_left_f,true,token_type,iv_lt_admin_left);
                tv_name_left.setVisibility(View.GONE);
                ll_identy_left.setVisibility(View.GONE);
                ll_left_msg.setVisibility(View.VISIBLE);
                ll_right_msg.setVisibility(View.GONE);
                tv_left_text.setText(text);
            }
        }
    }
}
