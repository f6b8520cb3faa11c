/*
 * Binds a chat message whose JSON body is a PersonNameCard into a left or right bubble of a
 * RecyclerView row. fillData sets the time header using the same rule as the plain text holder,
 * then calls showMsg. showMsg picks the side through ViewHolderUtils.msgIsRight and draws the
 * sender avatar. It then chooses the card label and picture from the card's isPublic flag and the
 * message tp, and attaches click and long-click listeners to the card. Left-side rows also get the
 * sender name and up to three tag avatars, which addTag builds into ll_tags. Because holders are
 * reused, the card listeners and labels are set again on each bind.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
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
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.utils.LoadChatDataUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.contacts.MyFriend;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.OrgTags;
import com.dalvadex.shangm.model.msg.PersonNameCard;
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

public class PersonCardMessageView extends RecyclerView.ViewHolder implements CommonViewFill {

    public ImageView iv_head_left, iv_head_right;
    public TextView tv_date;

    /**
     * Left-bubble views. Each has a _right twin below that is used when the message is drawn on
     * the right.
     */
    public TextView tv_name_left;
    public LinearLayout ll_msg_left;
    /**
     * iv_head_nc shows the card picture for non-public cards and iv_head_nc_s shows it for public
     * ones; showMsg makes exactly one of the two visible on the chosen side.
     */
    public ImageView iv_head_nc_left,iv_head_nc_s_left;
    public TextView tv_nc_name_left;
    public LinearLayout ll_nc_left;

    public TextView tv_name_right;
    public LinearLayout ll_msg_right;
    public ImageView iv_head_nc_right,iv_head_nc_s_right;
    public TextView tv_nc_name_right;
    public LinearLayout ll_nc_right;

    public LinearLayout ll_identy_left,ll_identy_right;
    public ImageView iv_identy_left,iv_identy_right;
    public TextView tv_identy_left,tv_identy_right;

    public TextView tv_card_name_left,tv_card_name_right;
    /**
     * Filled only by addTag, which runs only for left-side messages; right-side binds leave it as
     * it was.
     */
    private LinearLayout ll_tags;

    public RoundAngleFImageView iv_head_left_f,iv_head_right_f;

    public ImageView iv_head_bg_right,iv_head_bg_left;

    public ImageView iv_lt_admin_right,iv_lt_admin_left;

    public PersonCardMessageView(View itemView) {
        super(itemView);
        iv_head_left = (ImageView) itemView.findViewById(R.id.iv_head_left);
        iv_head_right = (ImageView) itemView.findViewById(R.id.iv_head_right);
        tv_date = (TextView) itemView.findViewById(R.id.tv_date);
        tv_name_left = (TextView) itemView.findViewById(R.id.tv_name_left);
        ll_msg_left = (LinearLayout) itemView.findViewById(R.id.ll_msg_left);
        iv_head_nc_left = (ImageView) itemView.findViewById(R.id.iv_head_nc_left);
        iv_head_nc_s_left = (ImageView) itemView.findViewById(R.id.iv_head_nc_s_left);
        tv_nc_name_left = (TextView) itemView.findViewById(R.id.tv_nc_name_left);
        ll_nc_left = (LinearLayout) itemView.findViewById(R.id.ll_nc_left);
        tv_name_right = (TextView) itemView.findViewById(R.id.tv_name_right);
        ll_msg_right = (LinearLayout) itemView.findViewById(R.id.ll_msg_right);
        iv_head_nc_right = (ImageView) itemView.findViewById(R.id.iv_head_nc_right);
        iv_head_nc_s_right = (ImageView) itemView.findViewById(R.id.iv_head_nc_s_right);
        tv_nc_name_right = (TextView) itemView.findViewById(R.id.tv_nc_name_right);
        ll_nc_right = (LinearLayout) itemView.findViewById(R.id.ll_nc_right);
        ll_identy_left = (LinearLayout) itemView.findViewById(R.id.ll_identy_left);
        ll_identy_right = (LinearLayout) itemView.findViewById(R.id.ll_identy_right);
        iv_identy_left = (ImageView) itemView.findViewById(R.id.iv_identy_left);
        tv_identy_left = (TextView) itemView.findViewById(R.id.tv_identy_left);
        iv_identy_right = (ImageView) itemView.findViewById(R.id.iv_identy_right);
        tv_identy_right = (TextView) itemView.findViewById(R.id.tv_identy_right);
        tv_card_name_left = (TextView) itemView.findViewById(R.id.tv_card_name_left);
        tv_card_name_right = (TextView) itemView.findViewById(R.id.tv_card_name_right);
        ll_tags = (LinearLayout)itemView.findViewById(R.id.ll_tags);
        iv_head_left_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_left_offical);
        iv_head_right_f = (RoundAngleFImageView) itemView.findViewById(R.id.iv_head_right_offical);

        iv_head_bg_right = (ImageView)itemView.findViewById(R.id.iv_head_bg_right);
        iv_head_bg_left = (ImageView) itemView.findViewById(R.id.iv_head_bg_left);

        iv_lt_admin_right = (ImageView) itemView.findViewById(R.id.iv_lt_admin_right);
        iv_lt_admin_left = (ImageView) itemView.findViewById(R.id.iv_lt_admin_left);
    }

    @Override
    public void fillData(Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, long lastLts, SyLR gp, List<String> adminIds, String token_type,GroupForbidden forbidden ,final Integer position) {
        // The message is stored on the date view before the header check, so the tag matches this
        // bind even when the header ends up hidden.
        tv_date.setTag(msg);
        // Same header rule as the plain text holder: the header shows only for lts > 0 and when
        // lastLts is -1 or differs from glts. For example, lts = 0 hides it regardless.
        if (msg.getLts() > 0l && (lastLts != msg.getGlts() || lastLts == -1l)) {
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        } else {
            tv_date.setVisibility(View.GONE);
        }
        showMsg(act, uoid, mLoader, head_options, msg, user, gp, adminIds,token_type,forbidden,position);
    }

    @Override
    public void showMsg(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, final LoginUser user,final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden,final Integer position) {
        // An empty body skips the whole bind, leaving the row's views and listeners from any
        // earlier bind in place.
        if (!StringUtils.isEmpty(msg.getMsg())) {
            // Parsed once and captured by the listeners below, so a click acts on the card from
            // this bind.
            final PersonNameCard pnc = PersonNameCard.fromJson(msg.getMsg());
            if(ViewHolderUtils.msgIsRight(gp,adminIds,msg,uoid)) {
                ll_msg_left.setVisibility(View.GONE);
                ll_msg_right.setVisibility(View.VISIBLE);
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,adminIds,"right", iv_head_bg_right,
                        ll_identy_right, iv_identy_right,tv_identy_right,iv_head_right,iv_head_right_f,true,token_type,iv_lt_admin_right);

                // The sender name is cleared and hidden on the right side; only left rows show it.
                tv_name_right.setText("");
                tv_name_right.setVisibility(View.GONE);

                // A card whose isPublic is "Y" gets the lb_company_card label and uses the small
                // iv_head_nc_s_right view, falling back to head_no when img is empty, while the
                // large view is hidden.
                if("Y".equals(pnc.getIsPublic())) {
                    tv_card_name_right.setText(R.string.lb_company_card);
                    iv_head_nc_right.setVisibility(View.GONE);
                    iv_head_nc_s_right.setVisibility(View.VISIBLE);
                    if(!StringUtils.isEmpty(pnc.getImg())) {
                        mLoader.displayImage(pnc.getImg(), iv_head_nc_s_right, head_options);
                    } else {
                        iv_head_nc_s_right.setImageResource(R.drawable.head_no);
                    }
                } else {
                    // Non-public cards split on tp. tp "70" gets the lb_group_name_card label and
                    // the ico picture; any other tp gets the lb_person_name_card label and the img
                    // picture. For example, tp "70" with an empty ico shows head_no.
                    if("70".equals(msg.getTp())){
                        tv_card_name_right.setText(R.string.lb_group_name_card);
                    }else{
                        tv_card_name_right.setText(R.string.lb_person_name_card);
                    }

                    // Visibility is swapped on every bind because a reused row may last have shown
                    // a public card.
                    iv_head_nc_s_right.setVisibility(View.GONE);
                    iv_head_nc_right.setVisibility(View.VISIBLE);
                    if("70".equals(msg.getTp())){
                        if(!StringUtils.isEmpty(pnc.getIco())){
                            mLoader.displayImage(pnc.getIco(), iv_head_nc_right, head_options);
                        }else{
                            iv_head_nc_right.setImageResource(R.drawable.head_no);
                        }
                    }else{
                        if (!StringUtils.isEmpty(pnc.getImg())) {
                            mLoader.displayImage(pnc.getImg(), iv_head_nc_right, head_options);
                        } else {
                            iv_head_nc_right.setImageResource(R.drawable.head_no);
                        }
                    }
                }
                // Clicks on a public card do nothing. Otherwise, tp "70" calls
                // LoadChatDataUtils.addMem with the card's gno and the logged-in user's uoid, and
                // any other tp opens FriendInfoAct with the card's oid. After either path, a
                // message with a non-null gmid also starts ClickActionTraceService with act
                // "MSG_IN" and the gmid as ext.
                ll_nc_right.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"Y".equals(pnc.getIsPublic())) {
                            if("70".equals(msg.getTp())){
                                LoadChatDataUtils.addMem(act,pnc.getGno(), user.getUoid(),null);
                            }else {
                                MyFriend myFriend = new MyFriend();
                                if (pnc != null) {
                                    myFriend.setImg(pnc.getImg());
                                    myFriend.setNm(pnc.getNm());
                                    myFriend.setTel(pnc.getTel());
                                    myFriend.setNo(pnc.getNo());
                                    myFriend.setOid(pnc.getOid());
                                }
                                Intent intent1 = new Intent(act, FriendInfoAct.class);
                                intent1.putExtra("oid", myFriend.getOid());
                                act.startActivity(intent1);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    }
                });
                // An empty card name clears the label, so a reused row does not keep an older
                // card's name; the left side does the same.
                if(!StringUtils.isEmpty(pnc.getNm())) {
                    tv_nc_name_right.setText(pnc.getNm());
                }else {
                    tv_nc_name_right.setText("");
                }
                ll_nc_right.setTag(msg);
                ll_nc_right.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // An "anony" token opens LoginAct instead of the dialog. Both paths return
                        // true, so the long press is consumed and no click follows.
                        if(token_type!=null && "anony".equals(token_type)){
                            act.startActivity(new Intent(act, LoginAct.class));
                            return true;
                        }
                        GMsg tag = (GMsg) v.getTag();
                        // The dialog receives the captured msg and the adapter position, with null
                        // in the two slots after adminIds.
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                        return true;
                    }
                });
            } else {
                // Left side: the bubble swap, avatar and card logic mirror the right branch, and
                // this side also adds tags and a sender name.
                ll_msg_left.setVisibility(View.VISIBLE);
                ll_msg_right.setVisibility(View.GONE);
                ChatFHeadUtil.setUserAvatar(act,user,gp,msg,forbidden,adminIds,"left", iv_head_bg_left,
                        ll_identy_left, iv_identy_left,tv_identy_left,iv_head_left,iv_head_left_f,true,token_type,iv_lt_admin_left);

                //add tags
                addTag(act,msg);

                // Name priority is the nickname from ChatFHeadUtil.getUserNickName for the sender
                // oid, then msg nm. When both are empty the text is cleared, but the label keeps
                // the visibility the previous bind set.
                String nkm = ChatFHeadUtil.getUserNickName(msg.getOid());
                if(!StringUtils.isEmpty(nkm)) {
                    tv_name_left.setText(nkm);
                    tv_name_left.setVisibility(View.VISIBLE);
                } else if(!StringUtils.isEmpty(msg.getNm())) {
                    tv_name_left.setText(msg.getNm());
                    tv_name_left.setVisibility(View.VISIBLE);
                }else {
                    tv_name_left.setText("");
                }
                // Runs after the name branch, so a gp whose tp equals "10" hides the name whatever
                // that branch chose.
                if(gp.getTp().equals("10")){
                    tv_name_left.setVisibility(View.GONE);
                }

                // Same public and non-public split as on the right side, applied to the left card
                // views.
                if("Y".equals(pnc.getIsPublic())) {
                    tv_card_name_left.setText(R.string.lb_company_card);
                    iv_head_nc_left.setVisibility(View.GONE);
                    iv_head_nc_s_left.setVisibility(View.VISIBLE);
                    if(!StringUtils.isEmpty(pnc.getImg())) {
                        mLoader.displayImage(pnc.getImg(), iv_head_nc_s_left, head_options);
                    } else {
                        iv_head_nc_s_left.setImageResource(R.drawable.head_no);
                    }
                } else {
                    if("70".equals(msg.getTp())){
                        tv_card_name_left.setText(R.string.lb_group_name_card);
                    }else{
                        tv_card_name_left.setText(R.string.lb_person_name_card);
                    }
                    iv_head_nc_s_left.setVisibility(View.GONE);
                    iv_head_nc_left.setVisibility(View.VISIBLE);
                    if("70".equals(msg.getTp())){
                        if(!StringUtils.isEmpty(pnc.getIco())){
                            mLoader.displayImage(pnc.getIco(), iv_head_nc_left, head_options);
                        }else{
                            iv_head_nc_left.setImageResource(R.drawable.head_no);
                        }
                    }else{
                        if (!StringUtils.isEmpty(pnc.getImg())) {
                            mLoader.displayImage(pnc.getImg(), iv_head_nc_left, head_options);
                        } else {
                            iv_head_nc_left.setImageResource(R.drawable.head_no);
                        }
                    }

                }
                // Same click behaviour as the right-hand card. tp "70" calls addMem and other tps
                // open FriendInfoAct, followed by the trace service when gmid is set. All of this
                // is skipped for public cards.
                ll_nc_left.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!"Y".equals(pnc.getIsPublic())) {
                            if("70".equals(msg.getTp())){
                                LoadChatDataUtils.addMem(act,pnc.getGno(), user.getUoid(),null);
                            }else {
                                MyFriend myFriend = new MyFriend();
                                if (pnc != null) {
                                    myFriend.setImg(pnc.getImg());
                                    myFriend.setNm(pnc.getNm());
                                    myFriend.setTel(pnc.getTel());
                                    myFriend.setNo(pnc.getNo());
                                    myFriend.setOid(pnc.getOid());
                                }
                                Intent intent1 = new Intent(act, FriendInfoAct.class);
                                intent1.putExtra("oid", myFriend.getOid());
                                act.startActivity(intent1);
                            }
                            if (msg.getGmid() != null) {
                                Intent intent = new Intent(act, ClickActionTraceService.class);
                                intent.putExtra("act", "MSG_IN");
                                intent.putExtra("ext", msg.getGmid());
                                act.startService(intent);
                            }
                        }
                    }
                });
                if(!StringUtils.isEmpty(pnc.getNm())) {
                    tv_nc_name_left.setText(pnc.getNm());
                }else {
                    tv_nc_name_left.setText("");
                }
                ll_nc_left.setTag(msg);
                ll_nc_left.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Same as the right-hand long press: an "anony" token opens LoginAct,
                        // otherwise the more-options dialog opens, and the press is always
                        // consumed.
                        if(token_type!=null && "anony".equals(token_type)){
                            act.startActivity(new Intent(act, LoginAct.class));
                            return true;
                        }
                        GMsg tag = (GMsg) v.getTag();
                        ViewHolderUtils.showMoreDialog(act,msg,user,gp,forbidden,position,adminIds,null,null,token_type);
                        return true;
                    }
                });
            }
        }
    }

    private void showMsg(GroupChatAct act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, final GMsg msg, LoginUser user, final PersonNameCard pnc) {

    }

    /**
     * Parses gMsg's tags JSON into OrgTags and inflates one item_tags_msg_avatar per tag, capped
     * at three, so 5 tags give 3 views and 2 tags give 2. The strip is emptied first, so an empty
     * tags string or a reused row leaves no old tag views behind.
     */
    private void addTag(Context chatAct,GMsg gMsg){
        ArrayList<OrgTags> tags = new ArrayList<>();
        // A TypeToken keeps the ArrayList<OrgTags> element type, which Gson cannot recover from
        // the erased class alone.
        Type t = new TypeToken<ArrayList<OrgTags>>(){}.getType();
        if(!StringUtils.isEmpty(gMsg.getTags())){
            tags = DataGson.getInstance().fromJson(gMsg.getTags(), t);
        }
        ll_tags.removeAllViews();
        // Gson can return null, for example for a JSON null, so the size check also guards against
        // null.
        if(tags!=null && tags.size()>0){
            int count = 0;
            if(tags.size()>=3){
                count = 3;
            }else {
                count = tags.size();
            }
            for(int i = 0; i< count;i++){
                OrgTags orgTags = tags.get(i);
                // Inflated with ll_tags as the parent for layout params but with attachToRoot
                // false; the view is added explicitly at the end of the loop.
                View btn = LayoutInflater.from(chatAct).inflate(R.layout.item_tags_msg_avatar, ll_tags, false);
                ImageView mImg = (ImageView)btn.findViewById(R.id.iv_head_offical);

                // Tag images load through the shared ImageLoader with the head F options; a null
                // entry or an empty img shows head_no_f.
                if(orgTags!=null && !StringUtils.isEmpty(orgTags.getImg())){
                    ImageLoader.getInstance().displayImage(orgTags.getImg(),mImg,ImageUtil.getHeadFOptionsInstance());
                }else{
                    mImg.setImageResource(R.drawable.head_no_f);
                }
                // Entries with a url are enabled and carry their OrgTags as the view tag; entries
                // without one are disabled.
                if(orgTags!=null && !StringUtils.isEmpty(orgTags.getUrl())){
                    mImg.setTag(orgTags);
                    mImg.setEnabled(true);
                    mImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }else{
                    mImg.setEnabled(false);
                }
                ll_tags.addView(btn);
            }
        }
    }
}
