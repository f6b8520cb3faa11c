package com.dalvadex.shangm.act.follow;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.constant.Const;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.DoneAudioDao;
import com.dalvadex.shangm.db.DraftMsgDao;
import com.dalvadex.shangm.db.MsgDao;
import com.dalvadex.shangm.model.contacts.Contact;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.DraftMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.utils.DateUtil;
import com.dalvadex.shangm.utils.FormatUitl;
import com.dalvadex.shangm.utils.ImageUtil;
import com.dalvadex.shangm.utils.StringUtils;

import java.text.ParseException;
import java.util.Date;
import java.util.Random;

public class FollowItemView extends RecyclerView.ViewHolder {

    private ImageView iv_head_sys;
    private ImageView iv_head;
    private ImageView tv_unread;
    private TextView tv_head;
    private TextView tv_name;
    private TextView tv_date_time;
    private TextView tv_new_ctx;
    private View view_line;
    private TextView tv_at_me;
    private View btDelete;
    private String gno;
    private ImageView iv_icon_s;
    private LinearLayout ll_gp_info;

    public FollowItemView(View itemView) {
        super(itemView);
        iv_head_sys = (ImageView) itemView.findViewById(R.id.iv_head_sys);
        iv_head = (ImageView) itemView.findViewById(R.id.iv_head);
        tv_head = (TextView) itemView.findViewById(R.id.tv_head);
        tv_name = (TextView) itemView.findViewById(R.id.tv_name);
        tv_date_time = (TextView) itemView.findViewById(R.id.tv_date_time);
        tv_new_ctx = (TextView) itemView.findViewById(R.id.tv_new_ctx);
        tv_unread = (ImageView) itemView.findViewById(R.id.tv_unread);
        view_line = itemView.findViewById(R.id.view_line);
        tv_at_me = (TextView) itemView.findViewById(R.id.tv_at_me);
        iv_icon_s = (ImageView) itemView.findViewById(R.id.iv_icon_s);
        ll_gp_info = (LinearLayout) itemView.findViewById(R.id.ll_gp_info);
    }

    public void fillData(Context context,SyLR gp, final int position, LoginUser user) {
        tv_unread.setVisibility(View.GONE);
        gno = gp.getGno();
        //刷新置顶
        if(gp!=null&&("Y".equals(gp.getIsTop())||1==gp.getBeMineLive())){
            ll_gp_info.setBackgroundColor(context.getResources().getColor(R.color.color_efeff4));
        }else{
            ll_gp_info.setBackground(context.getResources().getDrawable(R.drawable.item_group_chat_selector));
        }

        if (!StringUtils.isEmpty(gp.getIco())) {
            if ("10".equals(gp.getTp()) || "22".equals(gp.getTp())|| "25".equals(gp.getTp())) {
                if("Y".equals(gp.getIsPublic())){
                    ImageLoader.getInstance().displayImage(
                            StringUtils.getThumbBmpUrl(gp.getIco()), iv_head_sys,
                            ImageUtil.getImageOptionsInstance());
                } else if("Y".equals(gp.getIsOffical())){
                    ImageLoader.getInstance().displayImage(
                            StringUtils.getThumbBmpUrl(gp.getIco()), iv_head_sys,
                            ImageUtil.getImageOptionsInstance());
                }else {
                    ImageLoader.getInstance().displayImage(
                            StringUtils.getThumbBmpUrl(gp.getIco()), iv_head,
                            ImageUtil.getImageOptionsInstance());
                }
            } else {
                ImageLoader.getInstance().displayImage(
                        StringUtils.getThumbBmpUrl(gp.getIco()), iv_head_sys,
                        ImageUtil.getImageOptionsInstance());
            }
        } else {
            if ("10".equals(gp.getTp()) || "22".equals(gp.getTp())|| "25".equals(gp.getTp())) {
                if("Y".equals(gp.getIsOffical())){
                    iv_head_sys.setImageResource(R.drawable.head_no_f);
                }else {
                    iv_head.setImageResource(R.drawable.head_no);
                }
            } else {
                iv_head_sys.setImageResource(R.drawable.head_no_f);
            }
        }

        if("25".equals(gp.getTp())){//群组标识
            if(!StringUtils.isEmpty(gp.getIsOffical())&&gp.getIsOffical().equals("Y")){
                iv_icon_s.setImageResource(R.drawable.group_purple_logo);
            }else  if(!StringUtils.isEmpty(gp.getIsOffical())&&gp.getIsOffical().equals("G")){
                iv_icon_s.setImageResource(R.drawable.icon_logo_g);
            }else {
                iv_icon_s.setImageResource(R.drawable.icon_group_iden);
            }

            iv_icon_s.setVisibility(View.VISIBLE);
        }else {
            iv_icon_s.setVisibility(View.GONE);
        }

        tv_name.setText(gp.getNm());


        //显示联系人别名
        if (gp != null && gp.getTp() != null && gp.getTp().equals("10")) {
            Contact cc = ContactDao.getContactByGno(ViewHolderUtils.getDb(),
                    gp.getGno());

            if (cc != null && !StringUtils.isEmpty(cc.getNote())) {
                tv_name.setText(cc.getNote());
            }
        }

        if ("20".equals(gp.getTp())) {
            String t_head = null;
            char[] temp = gp.getNm().toCharArray();
            for (int i = 0; i < temp.length; i++) {
                if (StringUtils.isChinese(temp[i])) {
                    t_head = String.valueOf(temp[i]);
                    break;
                }
            }

            if (StringUtils.isEmpty(t_head)) {
                t_head = String.valueOf(temp[0]).toUpperCase();
            }

            tv_head.setText(t_head);
            Random random=new Random();
            int i = random.nextInt(Const.gpNmColor.size());
            if(i>=Const.gpNmColor.size()){
                i=0;
            }

            tv_head.setTextColor(context.getResources().getColor(Const.gpTxColor.get(i)));
            tv_head.setBackgroundResource(Const.gpNmColor.get(i));
            iv_head.setVisibility(View.GONE);
            iv_head_sys.setVisibility(View.GONE);
            tv_head.setVisibility(View.VISIBLE);
        } else {
            //群聊官方表示
            if ("10".equals(gp.getTp()) || "22".equals(gp.getTp())|| "25".equals(gp.getTp())) {
                if("Y".equals(gp.getIsPublic())||"Y".equals(gp.getIsOffical())){
                    iv_head.setVisibility(View.GONE);
                    iv_head_sys.setVisibility(View.VISIBLE);
                }else{
                    iv_head.setVisibility(View.VISIBLE);
                    iv_head_sys.setVisibility(View.GONE);
                }
            } else {
                iv_head.setVisibility(View.GONE);
                iv_head_sys.setVisibility(View.VISIBLE);
            }
            tv_head.setVisibility(View.GONE);

        }

        //时间显示
        tv_date_time.setText(null);
        if (gp.getLt() > 0) {
            try {
                tv_date_time.setVisibility(View.VISIBLE);
                if("99".equals(gp.getTp())) {
                    tv_date_time.setText(context.getResources().getString(R.string.lb_today));
                }else {
                    long sysTimeSecond = DateUtil.getSysTimeSecond();
                    long sysTimeDiff = sysTimeSecond - gp.getLt();//差值
                    int sysDay = DateUtil.getTimeDay(sysTimeSecond);
                    int msgDay = DateUtil.getTimeDay(gp.getLt());
                    int sysMonth = DateUtil.getCurMontn();
                    int msgMonth = DateUtil.getTimeMonth(gp.getLt());
                    Date dt = new Date(gp.getLt());
                    if (sysTimeDiff < 86400000 && sysDay == msgDay) {//当天内显示时分
                        tv_date_time.setText(FormatUitl.getTime_HHMM(dt));
                    } else if (sysTimeDiff < 172800000 && Math.abs(sysDay - msgDay) == 1) {//昨天
                        tv_date_time.setText(context.getResources().getString(R.string.lb_yesterday));
                    } else if (sysTimeDiff > 86400000 && sysMonth == msgMonth && (Math.abs(sysDay - msgDay) > 1 && Math.abs(sysDay - msgDay) <= 7)) {//本周显示星期
                        tv_date_time.setText(FormatUitl
                                .getDate_EE(dt));
                    } else {
                        tv_date_time.setText(FormatUitl
                                .getDate_YY_MM_DD(dt));
                    }
                }

            } catch (ParseException e) {
            }
        }
        //判断是否有未读消息
        if (gp.getUnRead() > 0) {
            tv_name.getPaint().setFakeBoldText(false);
            tv_name.setTextColor(Color.BLACK);
            tv_unread.setVisibility(View.VISIBLE);

            Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_MAIN_GP_NEW_MSG_RP_ADD");
            intent.putExtra("gno", gp.getGno());
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

            //@自己显示
            if (!StringUtils.isEmpty(gp.getLtMsg())
                    && gp.getLtMsg().contains("@")) {
                String atx=null;
                if(user!=null&& !StringUtils.isEmpty(user.getNm())){
                    atx = "@" + user.getNm();
                }
                if (gp!=null&&gp.getLtMsg()!=null&&atx!=null&&gp.getLtMsg().contains(atx)) {
                    tv_at_me.setVisibility(View.VISIBLE);
                }
            }
        } else {
            tv_name.setTextColor(Color.parseColor("#494949"));
            tv_at_me.setVisibility(View.GONE);
            tv_name.getPaint().setFakeBoldText(false);

            tv_unread.setVisibility(View.GONE);
        }

        //处理草稿
        if (!StringUtils.isEmpty(gp.getLtMsg())) {
            DraftMsg draft = DraftMsgDao.getDraft(ViewHolderUtils.getDb(),
                    gp.getGno());
            if (draft != null && draft.getTxt() != null) {
                SpannableStringBuilder builder = new SpannableStringBuilder(
                        context.getResources().getString(R.string.lb_draft) + draft.getTxt());

                ForegroundColorSpan redSpan = new ForegroundColorSpan(
                        context.getResources().getColor(R.color.color_b71414));

                builder.setSpan(redSpan, 0, 4,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                tv_new_ctx.setText(builder);
            } else {
                GMsg lastestMsg = MsgDao.getLastestMsg(
                        ViewHolderUtils.getDb(), gp.getGno());
                if(lastestMsg!=null){
                    long drctTime = DoneAudioDao.getRecorder(ViewHolderUtils.getDb(), lastestMsg.getGmid());
                    if(drctTime>0){
                        tv_new_ctx.setText(gp.getLtMsg());
                    }else {
                        if((DateUtil.getSysTimeSecond()-lastestMsg.getLts())<604800&&gp.getLtMsg().indexOf(context.getResources().getString(R.string.lb_audio))>=0&&user.getUoid()!=null&&gp.getMsgOpenId()!=null&&!user.getUoid().equals(gp.getMsgOpenId())) {
                            SpannableStringBuilder style = new SpannableStringBuilder(gp.getLtMsg());
                            ForegroundColorSpan redSpan = new ForegroundColorSpan(
                                    context.getResources().getColor(
                                            R.color.color_b71414));

                            style.setSpan(redSpan, gp.getLtMsg().length() - 4,
                                    gp.getLtMsg().length(),
                                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tv_new_ctx.setText(style);
                        }else{
                            tv_new_ctx.setText(gp.getLtMsg());
                        }
                    }
                }else if(1==gp.getUnRead()&&gp.getLtMsg().indexOf(context.getResources().getString(R.string.lb_audio))>=0&&user.getUoid()!=null&&gp.getMsgOpenId()!=null&&!user.getUoid().equals(gp.getMsgOpenId())){
                    SpannableStringBuilder style = new SpannableStringBuilder(gp.getLtMsg());
                    ForegroundColorSpan redSpan = new ForegroundColorSpan(
                            context.getResources().getColor(
                                    R.color.color_b71414));

                    style.setSpan(redSpan, gp.getLtMsg().length() - 4,
                            gp.getLtMsg().length(),
                            Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    tv_new_ctx.setText(style);
                }else{
                    tv_new_ctx.setText(gp.getLtMsg());
                }

            }
        } else {
            tv_new_ctx.setText(null);
        }

        //商盟直播
        if("S1000010".equals(gp.getGno())){
            tv_new_ctx.setText(R.string.lb_liveroom_sub_title);
            tv_unread.setVisibility(View.GONE);
        }else if("S1000001".equals(gp.getGno())){
            tv_new_ctx.setText(context.getString(R.string.lb_trip_share_hite));
        }

        view_line.setVisibility(View.VISIBLE);
    }


}
