/*
 * Binds one chat list row that carries a Jl message. fillData decides whether the timestamp header
 * is shown, then hands off to showMsg. showMsg parses the message body into a JlModel and fills
 * either the right-hand or the left-hand bubble. Each side has its own mirrored set of views,
 * looked up once in the constructor and reused as the RecyclerView recycles the holder, so every
 * bind sets content and visibility on both sides. A tap on a bubble opens CreateJiAct with a web
 * URL built from the Jl id. A long press either sends anonymous users to LoginAct or opens the
 * shared message action dialog.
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

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.game.jl.CreateJiAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.model.JlModel;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.ChatFHeadUtil;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;

import java.util.Date;
import java.util.List;

public class JlMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    /**
     * The date header is shared by both sides; only fillData decides whether it is visible.
     */
    public TextView tv_date ;
    public ImageView iv_head_left;
    public LinearLayout ll_left_msg;;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;;
    public RoundAngleFImageView iv_head_left_f;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public TextView tv_name_left;

    /**
     * These are the right-hand views matching the left avatar group. There is no right name label,
     * so only the left branch has a name to hide.
     */
    public ImageView iv_head_right;
    public LinearLayout ll_right_msg;;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;;
    public RoundAngleFImageView iv_head_right_f;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;

    /**
     * Each side's Jl bubble has a title, body text, a strip of header images that is rebuilt on
     * every bind, and a clickable container that carries the message as its tag.
     */
    public TextView tv_jl_title_left;
    public TextView tv_jl_content_left;
    public LinearLayout view_header_left;;
    public LinearLayout ll_jl_msg_left;

    public TextView tv_jl_title_right;
    public TextView tv_jl_content_right;
    public LinearLayout view_header_right;
    public LinearLayout ll_jl_msg_right;

    /**
     * These admin badges are passed as the last argument of ChatFHeadUtil.setUserAvatar for their
     * side.
     */
    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;
    /**
     * Every view is looked up once here so that binds avoid repeated findViewById calls. An id
     * missing from the inflated item layout leaves its field null.
     */
    public JlMessageView(View itemView) {
        super(itemView);
        tv_date =  itemView.findViewById(R.id.tv_date);
        iv_head_left = itemView.findViewById(R.id.iv_head_left);
        ll_left_msg = itemView.findViewById(R.id.ll_left_msg);
        iv_head_bg_left = itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = itemView.findViewById(R.id.ll_identy_left);
        // The field iv_head_left_f is bound to the iv_head_left_offical id, and setUserAvatar
        // receives it next to iv_head_left.
        iv_head_left_f = itemView.findViewById(R.id.iv_head_left_offical);
        iv_identy_left = itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = itemView.findViewById(R.id.tv_identy_left);
        tv_name_left = itemView.findViewById(R.id.tv_name_left);

        iv_head_right = itemView.findViewById(R.id.iv_head_right);
        ll_right_msg = itemView.findViewById(R.id.ll_right_msg);
        iv_head_bg_right = itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = itemView.findViewById(R.id.ll_identy_right);
        iv_head_right_f = itemView.findViewById(R.id.iv_head_right_offical);
        iv_identy_right = itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = itemView.findViewById(R.id.tv_identy_right);

        tv_jl_title_left = itemView.findViewById(R.id.tv_jl_title_left);
        tv_jl_content_left = itemView.findViewById(R.id.tv_jl_content_left);
        view_header_left = itemView.findViewById(R.id.view_header_left);
        ll_jl_msg_left = itemView.findViewById(R.id.ll_jl_msg_left);

        tv_jl_title_right = itemView.findViewById(R.id.tv_jl_title_right);
        tv_jl_content_right = itemView.findViewById(R.id.tv_jl_content_right);
        view_header_right = itemView.findViewById(R.id.view_header_right);
        ll_jl_msg_right = itemView.findViewById(R.id.ll_jl_msg_right);

        iv_lt_admin_right = itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = itemView.findViewById(R.id.iv_lt_admin_left);
    }

    /**
     * The header shows only when lts is positive and either lastLts is -1 or lastLts differs from
     * this message's glts. For example, lastLts = -1 with lts = 1000 shows it, while a lastLts
     * equal to glts hides it.
     */
    @Override
    public void fillData(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, final Integer position) {
        if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)){
            tv_date.setVisibility(View.VISIBLE);
            // Messages from today show only hours and minutes through sdf_HHMM. Older ones get the
            // longer sdf_YYYYMMDD_HHSS pattern.
            if(DateUtil.isToday(msg.getLts())){
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            }else{
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(),FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }
        // Content binding runs whether or not the date header was shown.
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds, token_type, forbidden,position);
    }

    /**
     * When JlModel.fromJson returns null, the method returns without touching any view.
     */
    @Override
    public void showMsg(final Context act, final String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden,final Integer position) {
        final JlModel jlModel = JlModel.fromJson(msg.getMsg());
        if(jlModel!=null){
            // msgIsRight picks the side from the group, the admin ids, the message and uoid. The
            // true branch binds the right views and the else branch binds the mirrored left ones.
            if(ViewHolderUtils.msgIsRight(gp,adminIds, msg, uoid)){
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg,forbidden, adminIds,"right", iv_head_bg_right, ll_identy_right, iv_identy_right, tv_identy_right, iv_head_right, iv_head_right_f, true, token_type,iv_lt_admin_right);
                if(jlModel.getTitle()!=null){
                    tv_jl_title_right.setText(jlModel.getTitle());
                }
                if(jlModel.getContent()!=null){
                    tv_jl_content_right.setText(jlModel.getContent());
                }
                // The strip is cleared first because the holder is recycled. Without this, images
                // from the previously bound message would stay and the new ones would be appended
                // after them.
                view_header_right.removeAllViews();
                if(jlModel.getJlHeads()!=null&&jlModel.getJlHeads().size()>0){
                    view_header_right.setVisibility(View.VISIBLE);
                    for(int i = 0;i<jlModel.getJlHeads().size();i++){
                        // One list_item_jl view is inflated per entry of getJlHeads, and each
                        // entry is handed to the shared ImageLoader as the image address. The view
                        // is inflated without a parent, so layout attributes on its root are
                        // ignored and addView applies the strip's default layout params.
                        LayoutInflater mInflater = LayoutInflater.from(act);
                        View view = mInflater.inflate(R.layout.list_item_jl, null);
                        ImageView imageView = view.findViewById(R.id.iv_header);
                        ImageLoader.getInstance().displayImage(jlModel.getJlHeads().get(i),imageView);
                        view_header_right.addView(view);
                    }
                }else{
                    view_header_right.setVisibility(View.GONE);
                }
                // The message is stored as the container's tag so the click handler can read it
                // back from the view it receives.
                ll_jl_msg_right.setTag(msg);
                ll_jl_msg_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg tagMsg = (GMsg) v.getTag();
                        // Without a Jl id, the tap does nothing.
                        if(jlModel.getJlId()!=null){
                            // The page address is the http_share_url string resource plus a fixed
                            // path. Every query value appended to it goes through Uri.encode.
                            String jlUrl = act.getString(R.string.http_share_url) + "/god/jielong/jielongBm";
                            String url = "";
                            String jlId = Uri.encode(String.valueOf(jlModel.getJlId()));
                            // The openId parameter is added only when the stored login openId
                            // equals the Jl's openId. For example, with jlId 42 and a different
                            // openId, the URL ends in ?jlId=42&fromApp= followed by the encoded
                            // from_app string.
                            if(LoginDao.getOpenId(ViewHolderUtils.getDb()).equals(jlModel.getOpenId())){
                                url = jlUrl+"?jlId="+jlId+"&openId="+Uri.encode(LoginDao.getOpenId(ViewHolderUtils.getDb()))+"&fromApp="+Uri.encode(act.getString(R.string.from_app));
                            }else{
                                url = jlUrl+"?jlId="+jlId+"&fromApp="+Uri.encode(act.getString(R.string.from_app));
                            }
                            // CreateJiAct gets the built URL under the key "url" and the tagged
                            // GMsg under "msg". Passing a GMsg through putExtra requires it to be
                            // Serializable or Parcelable.
                            Intent intent = new Intent(act,CreateJiAct.class);
                            intent.putExtra("url",url);
                            intent.putExtra("msg",tagMsg);
                            act.startActivity(intent);
                        }
                    }
                });
                ll_jl_msg_right.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Only the exact token type "anony" redirects to LoginAct. Any other
                        // value, including null, opens the action dialog with the message,
                        // position, group and admin context.
                        if(token_type!=null && "anony".equals(token_type)){
                            act.startActivity(new Intent(act, LoginAct.class));
                        }else{
                            GMsg tagMsg = (GMsg) v.getTag();
                           ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden ,position,adminIds,null,null,token_type);
                        }
                        // Returning true consumes the long press, so releasing it does not
                        // also run the click handler and open the Jl page.
                        return true;
                    }
                });
                // Showing one side and hiding the other on every bind keeps a recycled row from
                // displaying both bubbles at once.
                ll_right_msg.setVisibility(View.VISIBLE);
                ll_left_msg.setVisibility(View.GONE);
            }else{
                // The left avatar setup mirrors the right one. The two hides that follow run after
                // setUserAvatar, so they override any visibility it set on the identity block.
                ChatFHeadUtil.setUserAvatar(act, user, gp, msg,forbidden, adminIds,"left", iv_head_bg_left, ll_identy_left, iv_identy_left, tv_identy_left, iv_head_left, iv_head_left_f, true, token_type,iv_lt_admin_left);
                ll_identy_left.setVisibility(View.GONE);
                tv_name_left.setVisibility(View.GONE);
                if(jlModel.getTitle()!=null){
                    tv_jl_title_left.setText(jlModel.getTitle());
                }
                if(jlModel.getContent()!=null){
                    tv_jl_content_left.setText(jlModel.getContent());
                }
                // This is the same clearing as on the right side, so the left strip is rebuilt
                // from scratch on each bind.
                view_header_left.removeAllViews();
                if(jlModel.getJlHeads()!=null&&jlModel.getJlHeads().size()>0){
                    view_header_left.setVisibility(View.VISIBLE);
                    for(int i = 0;i<jlModel.getJlHeads().size();i++){
                        LayoutInflater mInflater = LayoutInflater.from(act);
                        View view = mInflater.inflate(R.layout.list_item_jl, null);
                        ImageView imageView = view.findViewById(R.id.iv_header);
                        ImageLoader.getInstance().displayImage(jlModel.getJlHeads().get(i),imageView);
                        view_header_left.addView(view);
                    }
                }else{
                    view_header_left.setVisibility(View.GONE);
                }
                ll_jl_msg_left.setTag(msg);
                // A left-side tap builds the same URL and intent as the right-side handler, using
                // the container's tag for the message extra.
                ll_jl_msg_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GMsg tagMsg = (GMsg) v.getTag();
                        if(jlModel.getJlId()!=null){
                            String jlUrl = act.getString(R.string.http_share_url) + "/god/jielong/jielongBm";
                            String url = "";
                            String jlId = Uri.encode(String.valueOf(jlModel.getJlId()));
                            if(LoginDao.getOpenId(ViewHolderUtils.getDb()).equals(jlModel.getOpenId())){
                                url = jlUrl+"?jlId="+jlId+"&openId="+Uri.encode(LoginDao.getOpenId(ViewHolderUtils.getDb()))+"&fromApp="+Uri.encode(act.getString(R.string.from_app));
                            }else{
                                url = jlUrl+"?jlId="+jlId+"&fromApp="+Uri.encode(act.getString(R.string.from_app));
                            }
                            Intent intent = new Intent(act,CreateJiAct.class);
                            intent.putExtra("url",url);
                            intent.putExtra("msg",tagMsg);
                            act.startActivity(intent);
                        }
                    }
                });
                ll_jl_msg_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // This is the same anonymous check as on the right side, and the dialog
                        // gets the same arguments.
                        if(token_type!=null && "anony".equals(token_type)){
                            act.startActivity(new Intent(act, LoginAct.class));
                        }else{
                            GMsg tagMsg = (GMsg) v.getTag();
                            ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);

                        }
                        // The long press is consumed here too, so the click handler does not
                        // also fire.
                        return true;
                    }
                });
                // Here the left side is made visible and the right hidden, the reverse of the
                // right branch.
                ll_left_msg.setVisibility(View.VISIBLE);
                ll_right_msg.setVisibility(View.GONE);
            }
        }
    }
}
