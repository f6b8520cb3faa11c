/*
 * Binds a chat message whose body is a JSON file description to a list row, drawing it as a right
 * or left bubble depending on ViewHolderUtils.msgIsRight. fillData decides whether the timestamp
 * header shows and then hands off to showMsg. showMsg parses the file and fills that side's
 * avatar, name, size and icon. It also wires taps and long presses. A tap opens OpenFileAct, logs
 * an "open_file" action and, when the message has a gmid, starts ClickActionTraceService; only the
 * left side also rebuilds the tag avatars through addTag.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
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
import com.dalvadex.shangm.act.chat.mssagefunc.file.OpenFileAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.MyFile;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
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
 * Both bubble layouts live in one row view and every field is bound up front; showMsg then shows
 * exactly one of ll_msg_left and ll_msg_right whenever the body parses.
 */
public class FileMessageView extends RecyclerView.ViewHolder implements CommonViewFill {
    public TextView tv_date;
    public ImageView iv_head_left,iv_head_right;//头像
    public TextView tv_name_left;//昵称
    public LinearLayout ll_msg_left,ll_msg_right;
    public LinearLayout ll_right_item,ll_left_item;
    public RelativeLayout layout_tags_left;
    public ImageView iv_head_bg_left;
    public LinearLayout ll_identy_left;
    public ImageView iv_head_bg_right;
    public LinearLayout ll_identy_right;
    public ImageView iv_identy_left;
    public TextView tv_identy_left;
    public ImageView iv_identy_right;
    public TextView tv_identy_right;
    public LinearLayout ll_tags;
    public RoundAngleFImageView iv_head_left_f,iv_head_right_f;
    public TextView tv_right_name;//附件名称
    public TextView tv_right_size;//附件大小
    public ImageView tv_right_image;//图片

    public TextView tv_left_name;//附件名称
    public TextView tv_left_size;//附件大小
    public ImageView tv_left_image;//图片

    public ImageView iv_lt_admin_right;
    public ImageView iv_lt_admin_left;

    /**
     * findViewById returns null for an id the inflated layout lacks, so the row layout has to
     * contain every id looked up here for the later setters to work.
     */
    public FileMessageView(View itemView) {
        super(itemView);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
        tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);//昵称
        ll_msg_left = (LinearLayout) itemView.findViewById(R.id.ll_msg_left);
        ll_msg_right = (LinearLayout) itemView.findViewById(R.id.ll_msg_right);
        ll_right_item = (LinearLayout) itemView.findViewById(R.id.ll_right_item);
        ll_left_item = (LinearLayout) itemView.findViewById(R.id.ll_left_item);
        layout_tags_left = (RelativeLayout) itemView.findViewById(R.id.layout_tags_left);
        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        iv_head_bg_right = (ImageView) itemView.findViewById(R.id.iv_head_bg_right);
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
        ll_tags = (LinearLayout) itemView.findViewById(R.id.ll_tags);
        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);
        tv_right_name = (TextView) itemView.findViewById(R.id.tv_right_name);
        tv_right_size = (TextView) itemView.findViewById(R.id.tv_right_size);
        tv_right_image = (ImageView) itemView.findViewById(R.id.tv_right_image);

        tv_left_name = (TextView) itemView.findViewById(R.id.tv_left_name);
        tv_left_size = (TextView) itemView.findViewById(R.id.tv_left_size);
        tv_left_image = (ImageView) itemView.findViewById(R.id.tv_left_image);

        iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
    }

    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, final SyLR gp, final List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {
        // The message is attached to the date view before its visibility is decided, so the tag
        // always matches the row's current message.
        tv_date.setTag(msg);
        // The header needs a positive lts, and then shows when lastLts differs from this message's
        // glts or is -1; e.g. lastLts 5000 with glts 5000 hides it, lastLts -1 shows it, and lts 0
        // always hides it.
        if(msg.getLts() > 0 && (!(lastLts == msg.getGlts()) || lastLts == -1)){
            tv_date.setVisibility(View.VISIBLE);
            // Times from today show as hour and minute only, older ones through the full date
            // pattern.
            if(DateUtil.isToday(msg.getLts())){//是否今天
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            }else{
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }
        //显示消息
        showMsg(act,uoid,mLoader,head_options,msg,user,gp,adminIds,token_type,forbidden,position);
    }

    /**
     * Nothing is touched when the body is empty or MyFile.fromJson yields null, so a recycled row
     * then keeps the visibility and texts of whatever it showed before.
     */
    @Override
    public void showMsg(final Context context, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, final Integer position) {
        //显示消息内容
        MyFile file = null;
        // An empty body skips parsing and leaves file null.
        if(!StringUtils.isEmpty(msg.getMsg()))file = MyFile.fromJson(msg.getMsg());
        if(file != null){
            // The side is chosen from the group, the admin ids, the message and the current user's
            // id uoid.
            if(ViewHolderUtils.msgIsRight(gp,adminIds,msg,uoid)){
                ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);
                // The avatar helper gets the "right" label and every right-side view in one call,
                // so the left branch must pass its own matching set.
                ChatFHeadUtil.setUserAvatar(context,user,gp,msg,forbidden,adminIds,
                        "right",iv_head_bg_right,ll_identy_right,iv_identy_right,tv_identy_right,
                        iv_head_right,iv_head_right_f,true,token_type,iv_lt_admin_right);
                // When the name is null, both the name and size views keep the text a recycled row
                // showed before.
                if(file.getNm()!=null) tv_right_name.setText(file.getNm());
                if(file.getNm()!=null) tv_right_size.setText(file.getSize());
                // A null icon leaves the previous image in place rather than clearing it.
                if(file.getIcon()!=null)ImageLoader.getInstance().displayImage(file.getIcon(),tv_right_image, ImageUtil.getImageOptionsInstance());
                // The listener needs a final reference because file is assigned conditionally and
                // so is not effectively final.
                final MyFile clickFile = file;
                ll_right_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickFile != null){
                            // The gmid is copied onto the captured MyFile before it is serialized,
                            // so the same instance carries it on every later tap.
                            if(!StringUtils.isEmpty(msg.getGmid())) clickFile.setGmid(msg.getGmid());
                            Intent intent = new Intent(context, OpenFileAct.class);
                            Bundle bundle = new Bundle();
                            // Both objects travel as Serializable extras under the keys "file" and
                            // "gMsg".
                            bundle.putSerializable("file", clickFile);
                            bundle.putSerializable("gMsg", msg);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            ViewHolderUtils.logShareAction(context, msg.getMid(), "open_file", msg.getOid());
                            // Tracing runs only for messages with a gmid, sending act "MSG_IN" and
                            // the gmid as ext.
                            if (msg.getGmid() != null) {
                                Intent intent_sv = new Intent(context, ClickActionTraceService.class);
                                intent_sv.putExtra("act", "MSG_IN");
                                intent_sv.putExtra("ext", msg.getGmid());
                                context.startService(intent_sv);
                            }
                        }
                    }
                });
                // The item view carries the message as its tag, matching what the long-press
                // handler reads back.
                ll_right_item.setTag(msg);
                ll_right_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // An "anony" token type is sent to LoginAct instead of the menu; returning
                        // true consumes the long press in both cases.
                        if (token_type!=null&&"anony".equals(token_type))context.startActivity(new Intent(context, LoginAct.class));
                        else {
                            GMsg gMsg = (GMsg) v.getTag();
                            // The dialog gets the captured message and the row position, with two
                            // nulls for its optional arguments.
                            ViewHolderUtils.showMoreDialog(context,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                        }
                        return true;
                    }
                });
            }else{
                // Mirror of the right branch for messages drawn on the left, with the sender name
                // and tag avatars added.
                ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);
                ChatFHeadUtil.setUserAvatar(context,user,gp,msg,forbidden,adminIds,
                        "left",iv_head_bg_left,ll_identy_left,iv_identy_left,tv_identy_left,
                        iv_head_left,iv_head_left_f,true,token_type,iv_lt_admin_left);
                String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
                if(!StringUtils.isEmpty(nkm)) tv_name_left.setText(nkm);
                else if(!StringUtils.isEmpty(msg.getNm()))tv_name_left.setText(msg.getNm());//昵称
                else tv_name_left.setText("");
                tv_name_left.setVisibility(View.GONE);//隐藏昵称
                // Tag avatars are rebuilt only for left-side messages.
                addTag(context,msg);
                if(file.getNm()!=null) tv_left_name.setText(file.getNm());
                if(file.getNm()!=null) tv_left_size.setText(file.getSize());
                if(file.getIcon()!=null){
                    ImageLoader.getInstance().displayImage(file.getIcon(),tv_left_image, ImageUtil.getImageOptionsInstance());
                }
                final MyFile clickFile = file;
                // Same open-and-trace flow as the right bubble, bound to the left item view.
                ll_left_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(clickFile != null){
                            if(!StringUtils.isEmpty(msg.getGmid())) clickFile.setGmid(msg.getGmid());
                            Intent intent = new Intent(context, OpenFileAct.class);
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("file", clickFile);
                            bundle.putSerializable("gMsg", msg);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            ViewHolderUtils.logShareAction(context, msg.getMid(), "open_file", msg.getOid());
                            if (msg.getGmid() != null) {
                                Intent intent_sv = new Intent(context, ClickActionTraceService.class);
                                intent_sv.putExtra("act", "MSG_IN");
                                intent_sv.putExtra("ext", msg.getGmid());
                                context.startService(intent_sv);
                            }
                        }
                    }
                });
                ll_left_item.setTag(msg);
                // Same anonymous-login or more-actions behaviour as the right bubble's long press.
                ll_left_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (token_type!=null&&"anony".equals(token_type))context.startActivity(new Intent(context, LoginAct.class));
                        else {
                            GMsg gMsg = (GMsg) v.getTag();
                            ViewHolderUtils.showMoreDialog(context,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Parses the message's tags JSON into OrgTags and draws at most the first three as small
     * avatars; e.g. five tags give three views and two tags give two.
     */
    private void addTag(final Context chatAct,final GMsg gMsg){
        ArrayList<OrgTags> tags = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the ArrayList<OrgTags> type, which erasure would
        // otherwise lose at runtime.
        Type t = new TypeToken<ArrayList<OrgTags>>() {}.getType();
        // Gson can return null here, which is why the following check also tests for null.
        if(!StringUtils.isEmpty(gMsg.getTags()))tags = DataGson.getInstance().fromJson(gMsg.getTags(),t);
        // Clearing first stops a recycled row from piling up avatars from earlier messages.
        ll_tags.removeAllViews();
        if(tags!=null&&tags.size()>0) {
            int count = 0;
            if (tags.size() >= 3) count = 3;
            else count = tags.size();
            for (int i = 0; i < count; i++){
                final OrgTags orgTags = tags.get(i);
                // Inflating against ll_tags without attaching gives the view the parent's layout
                // params, and addView attaches it afterwards.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar,ll_tags,false);
                ImageView mImg = (ImageView) btn.findViewById(R.id.iv_head_offical);
                // A null tag or a missing image URL falls back to the head_no_f drawable.
                if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getImg())){
                    ImageLoader.getInstance().displayImage(orgTags.getImg(), mImg, ImageUtil.getHeadFOptionsInstance());
                }else {
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Only tags with a non-empty url are tagged with their OrgTags and left enabled;
                // the rest are disabled.
                if(orgTags!=null&&!StringUtils.isEmpty(orgTags.getUrl())) {
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }else {
                    mImg.setEnabled(false);
                }
                ll_tags.addView(btn);
            }
        }
    }
}
