/*
 * Shows a notice that a user received a typed red packet: the receiver's name, a type label and a
 * link to the packet. fillData sets the time header, then parses the body as RedPacketRecvice to
 * fill the name and type. It stores the message as the tag on the link and on the name. The link
 * opens a packet screen chosen by the group's tp, and the name opens a profile when the group
 * rules allow it. showMsg is empty, and fillData does not call it.
 */
package com.dalvadex.shangm.act.chat.viewholder;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.mssagefunc.game.GameTakeAct;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.web.RedPacketWebActivity;
import com.dalvadex.shangm.constant.MsgType;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.RedPacket;
import com.dalvadex.shangm.model.msg.RedPacketRecvice;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.StringUtils;

import java.util.Date;
import java.util.List;

/**
 * 类型红包布局
 */

public class GameTypeMessageView extends RecyclerView.ViewHolder implements CommonViewFill {
    /**
     * These views are package-visible, while the sibling holders make theirs public.
     */
    TextView tv_date,tv_rev_name,tv_rev_type,tv_rev_redpaper;

    public GameTypeMessageView(View itemView) {
        super(itemView);
        tv_date=((TextView) itemView.findViewById(R.id.tv_date));
        tv_rev_name=(TextView) itemView.findViewById(R.id.tv_rev_name);
        tv_rev_type=(TextView) itemView.findViewById(R.id.tv_rev_type);
        tv_rev_redpaper=(TextView) itemView.findViewById(R.id.tv_rev_redpaper);
    }

    /**
     * The time header follows the same rule as the other holders: it is shown for positive lts
     * when lastLts differs from glts or is -1.
     */
    @Override
    public void fillData(final Context act, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg,
                         LoginUser user, long lastLts, final SyLR gp, final List<String> adminIds, final String token_type, final GroupForbidden forbidden, Integer position) {
        //设置显示时间
        if(msg.getLts()>0&&(lastLts!=msg.getGlts()||lastLts==-1)) {
            tv_date.setVisibility(View.VISIBLE);
            if (DateUtil.isToday(msg.getLts())) {
                tv_date.setText(FormatUitl.sdf_HHMM.format(new Date(msg.getLts())));
            } else {
                tv_date.setText(FormatUitl.getTimeToS_DateByLong(msg.getLts(), FormatUitl.sdf_YYYYMMDD_HHSS));
            }
        }else{
            tv_date.setVisibility(View.GONE);
        }

        final RedPacketRecvice rpr = RedPacketRecvice.fromJson(msg.getMsg());
        String type = "";
        String uName = "";
        // The type label is a string resource looked up in MsgType.paperTypeMap by pType. An empty
        // or unknown pType leaves type empty, so the label text gets an empty argument.
        if(!StringUtils.isEmpty(rpr.getpType())&& MsgType.paperTypeMap.containsKey(rpr.getpType())){
            type = act.getString(MsgType.paperTypeMap.get(rpr.getpType()));
        }

        // When gOid equals the current user id uoid, a fixed self label is shown; otherwise gNm is
        // used if set, and failing both the name is empty.
        if(!StringUtils.isEmpty(rpr.getgOid())&&rpr.getgOid().equals(uoid)){
            uName = "我";
        }else if(!StringUtils.isEmpty(rpr.getgNm())){
            uName = rpr.getgNm();
        }
        tv_rev_name.setText(uName);
        tv_rev_type.setText(act.getString(R.string.lb_paper_rec_type,type));
        // The link's tag is the whole GMsg, and the click handler parses it again as a RedPacket,
        // not as the receive notice.
        tv_rev_redpaper.setTag(msg);
        tv_rev_redpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg rpmsg = (GMsg) v.getTag();
                // When token_type is "anony", LoginAct opens directly.
                if (token_type != null && "anony".equals(token_type)) {
                    act.startActivity(new Intent(act, LoginAct.class));
                } else {
                    RedPacket rpt = RedPacket.fromJson(rpmsg.getMsg());
                    if (rpt != null) {
                        // A null group or any tp other than "10" opens GameTakeAct; only tp "10"
                        // groups open RedPacketWebActivity. Both pass the packet's pmid as mid and
                        // sts, under "sts" or "lts".
                        if (gp == null || !"10".equals(gp.getTp())) {
                            Intent intent = new Intent(act, GameTakeAct.class);
                            intent.putExtra("mid", rpt.getPmid());
                            intent.putExtra("sts", rpt.getSts());
                            intent.putExtra("sign", rpt.getSign());
                            act.startActivity(intent);
                        } else {
                            Intent rpsIntent = new Intent(act, RedPacketWebActivity.class);
                            rpsIntent.putExtra("mid", rpt.getPmid());
                            rpsIntent.putExtra("lts", rpt.getSts());
                            rpsIntent.putExtra("sign", rpt.getSign());
                            act.startActivity(rpsIntent);
                        }
                    }
                }
            }
        });
        // The name view also carries the message, and its listener reads the sender oid from that
        // tag.
        tv_rev_name.setTag(msg);
        tv_rev_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg msg = (GMsg) v.getTag();
                // The profile opens if any one of these holds: there is no group, the group's tp
                // is not "25", forbidden is null, addUserStatus is "Y", or the sender is the
                // group's oid while adminIds is non-empty and lacks that sender. Otherwise the
                // click does nothing.
                if (gp == null || !"25".equals(gp.getTp()) || forbidden == null
                        || "Y".equals(forbidden.getAddUserStatus())
                        || (gp.getOid().equals(msg.getOid()) && adminIds != null && adminIds.size() > 0 && !adminIds
                        .contains(msg.getOid()))) {
                    Intent intent = new Intent(act, FriendInfoAct.class);
                    intent.putExtra("oid", msg.getOid());
                    act.startActivity(intent);
                }
            }
        });
    }

    @Override
    public void showMsg(Context context, String uoid, ImageLoader mLoader, DisplayImageOptions head_options, GMsg msg, LoginUser user, SyLR gp, List<String> adminIds, String token_type, GroupForbidden forbidden, Integer position) {

    }
}
