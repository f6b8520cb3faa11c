/*
 * Works out how a group chat message's sender should be badged and framed, then applies that to
 * the row's head, background and badge views. The sender is first matched against the JSON tag
 * list stored under the USER_TAG config key, which is cached in the shared static userTag. A match
 * takes the official path, which draws a border from the tag's colour and shape and shows its
 * badge image. Otherwise a role is chosen from the group type, the admin id list, the group owner
 * oid and the message's isVl and isBs flags, and each role gets a fixed style. Both avatar methods
 * then tag the head views with the message and load the avatar, but only setUserAvatar goes on to
 * wire click and long-press handlers, while getUserNickName keeps a separate static cache of
 * contact notes by oid.
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.GroupChatAct;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.login.LoginAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.usertag.UserTagData;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

/**
 * @desc 聊天头像工具类
 */
public class ChatHeadUtil {
    /**
     * Role codes held in tagType; each styling branch below compares against one of them, and a
     * tagType matching none of them, null included, leaves the head background untouched.
     */
    public static final String ID_TYPE_CS = "C";
    public static final String ID_TYPE_BS = "S";
    public static final String ID_TYPE_LD = "L";
    public static final String ID_TYPE_LRM = "LRM";
    public static final String ID_TYPE_LRM_M = "LRM_M";
    /**
     * OFFICIAL is both the tagType for senders found in the USER_TAG list and, in the owner
     * branch, a literal compared against the sender's oid.
     */
    public static final String ID_TYPE_OFFICIAL = "OFFICIAL";
    public static final String ID_TYPE_USER = "USER";
    public static final String ID_TYPE_ADMIN = "ADMIN";

    /**
     * Cache from oid to contact note used by getUserNickName; a null note is stored too, and
     * because containsKey then returns true the database is not asked again for that oid. Nothing
     * in this class removes entries.
     */
    public static Map<String, String> nickNameMap = new HashMap<String, String>();
    /**
     * Last non-null USER_TAG config value, shared by both avatar methods; a later null read leaves
     * the previous string in place, so the last known tag list keeps being used.
     */
    private static String userTag;


    /**
     * 判断是普通用户还是领导/OB，并设置头像背景和角标
     */
    @Deprecated
    public static void setUserIdenty(Context mContext, String type, ImageView iv_headBg, LinearLayout ll_identy, ImageView icon, TextView tv, boolean isShowIcon) {
        // LD and BS share the orange circle background and differ only in the label text; any
        // other type, null included, hides the background and forces the badge row hidden.
        if (ID_TYPE_LD.equals(type)) {
            iv_headBg.setVisibility(View.VISIBLE);
            iv_headBg.setImageResource(R.drawable.circle_f96420);
            tv.setText(R.string.lb_guide);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
        } else if (ID_TYPE_BS.equals(type)) {
            iv_headBg.setVisibility(View.VISIBLE);
            iv_headBg.setImageResource(R.drawable.circle_f96420);
            tv.setText(R.string.lb_msg_type_obbz);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
        } else {
            iv_headBg.setVisibility(View.INVISIBLE);
            // isShowIcon is a parameter copy, so clearing it only affects the visibility choice
            // below, not the caller.
            isShowIcon = false;
        }

        // INVISIBLE rather than GONE keeps the badge row's space in the layout, so showing or
        // hiding it does not shift neighbouring views.
        if (isShowIcon) {
            ll_identy.setVisibility(View.VISIBLE);
        } else {
            ll_identy.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获得用户备注名（带缓存）
     */
    public static String getUserNickName(String oid) {
        String nm;
        // A cached entry wins even when its value is null; only an oid never seen before reaches
        // the database.
        if (nickNameMap.containsKey(oid)) {
            nm = nickNameMap.get(oid);
        } else {
            // Reads the note through ContactDao on the xUtils database built from MyApp.daoConfig
            // and caches whatever comes back, null included.
            nm = ContactDao.getContactNoteByOid(x.getDb(MyApp.daoConfig), oid);
            nickNameMap.put(oid, nm);
        }
        return nm;
    }


    /**
     * 根据用户身份设置头像、头像背景和角标，并绑定头像的点击事件
     */
    public static void setUserAvatar(
            GroupChatAct mContext,
            LoginUser user,
            SyLR gp,
            GMsg msg,
            GroupForbidden forbidden,
            List<String> adminIds,
            String msgPosition,
            ImageView iv_headBg,
            LinearLayout ll_identy,
            ImageView icon,
            TextView tv,
            ImageView iv_head,
            RoundAngleFImageView iv_head_f,
            boolean isShowIcon) {
        // Stays null unless the official match or the role rules below set it; when it stays null
        // every styling branch is skipped and only badge row visibility, head visibility and
        // avatar loading still run.
        String tagType = null;
        // The config is read twice; the assignment happens only when the first read returned
        // non-null, which is what keeps the previous userTag when the key has no value.
        if (SyConfigDao.getData(GroupChatAct.mApp.db, "USER_TAG") != null) {
            userTag = SyConfigDao.getData(GroupChatAct.mApp.db, "USER_TAG");
        }
        List<UserTagData> list = new ArrayList<UserTagData>();
        // The anonymous TypeToken subclass keeps the generic ArrayList<UserTagData> type at run
        // time, so the JSON array is parsed into UserTagData elements.
        Type t = new TypeToken<ArrayList<UserTagData>>() {
        }.getType();
        if (!StringUtils.isEmpty(userTag)) {
            list = DataGson.getInstance().fromJson(userTag, t);
            // A null or empty parse result leaves tagType null, sending the sender through the
            // role rules instead.
            if (list != null && list.size() > 0) {
                for (UserTagData tag : list) {
                    // The first tag whose oid equals the sender's oid marks the sender official;
                    // entries with an empty oid never match.
                    if (tag != null && !StringUtils.isEmpty(tag.getOid()) && !StringUtils.isEmpty(msg.getOid()) && tag.getOid().equals(msg.getOid())) {
                        tagType = ID_TYPE_OFFICIAL;
                        break;
                    }
                }
            }
        }

        if (ID_TYPE_OFFICIAL.equals(tagType)) {
            // Walks the list again and restyles for every matching tag, so if the same oid appears
            // twice the later entry's border and badge image overwrite the earlier one's.
            for (UserTagData tag : list) {
                if (!StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(tag.getOid()) && tag.getOid().equals(msg.getOid())) {
                    // A border needs both a shape and a colour; with either missing the background
                    // is GONE and only the badge image below may still apply.
                    if (!StringUtils.isEmpty(tag.getShape()) && !StringUtils.isEmpty(tag.getBoder())) {
                        int strokeWidth = DisplayUtil.dip2px(mContext, 1); // 1dp 边框宽度
                        int roundRadius = DisplayUtil.dip2px(mContext, 5); // 5dp 圆角半径
                        // getBoder is prefixed with #, so it must hold only hex digits, e.g.
                        // 1E90FF becomes #1E90FF; a malformed value makes Color.parseColor throw
                        // IllegalArgumentException.
                        int strokeColor = Color.parseColor("#" + tag.getBoder()); // 边框颜色
                        // gd_f, a rounded rectangle, backs square heads and gd, an oval, backs the
                        // rest; both get the same stroke, so only the outline shape differs.
                        GradientDrawable gd_f = new GradientDrawable();//创建drawable
                        GradientDrawable gd = new GradientDrawable();//创建drawable
                        gd_f.setCornerRadius(roundRadius);
                        gd_f.setStroke(strokeWidth, strokeColor);//设置边框粗细，颜色
                        gd_f.setShape(GradientDrawable.RECTANGLE);

                        gd.setCornerRadius(roundRadius);
                        gd.setStroke(strokeWidth, strokeColor);//设置边框粗细，颜色
                        gd.setShape(GradientDrawable.OVAL);

                        iv_headBg.setVisibility(View.VISIBLE);
                        iv_head.setTag(msg);
                        iv_head_f.setTag(msg);
                        if (ID_TYPE_OFFICIAL.equals(tagType)) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                        } else {
                            iv_head.setVisibility(View.VISIBLE);
                            iv_head_f.setVisibility(View.GONE);
                        }

                        // The avatar goes into both head views because the shape check below
                        // decides which one is visible.
                        if (!StringUtils.isEmpty(msg.getImg())) {
                            ImageLoader.getInstance().displayImage(
                                    StringUtils.getThumbBmpUrl(msg.getImg()),
                                    iv_head,
                                    ImageUtil.getHeadOptionsInstance());
                            ImageLoader.getInstance().displayImage(
                                    StringUtils.getThumbBmpUrl(msg.getImg()),
                                    iv_head_f,
                                    ImageUtil.getHeadOptionsInstance());
                        } else {
                            // These placeholders are overwritten by the fallback further down,
                            // which leaves head_no_c in the circular view and head_no in the
                            // framed one.
                            iv_head.setImageResource(R.drawable.head_no);
                            iv_head_f.setImageResource(R.drawable.head_no);
                        }
                        // Only the exact value square selects the framed view and rectangle
                        // background; any other non-empty shape falls to the circle and oval.
                        if ("square".equals(tag.getShape())) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                            iv_headBg.setBackground(gd_f);
                        } else {
                            iv_head.setVisibility(View.VISIBLE);
                            iv_head_f.setVisibility(View.GONE);
                            iv_headBg.setBackground(gd);
                        }
                    } else {
                        iv_headBg.setVisibility(View.GONE);
                    }
                    // A tag image replaces the badge content at 32x16 dp and clears the label;
                    // this branch never changes isShowIcon, so the badge row shows only if the
                    // caller passed true.
                    if (!StringUtils.isEmpty(tag.getImg())) {
                        ImageLoader.getInstance().displayImage(tag.getImg(), icon);
                        ViewGroup.LayoutParams lpp = icon.getLayoutParams();
                        lpp.width = DisplayUtil.dip2px(mContext, 32);
                        lpp.height = DisplayUtil.dip2px(mContext, 16);
                        icon.setLayoutParams(lpp);
                        tv.setText("");
                    }
                }
            }
        } else {
            // Without a sender oid no role is assigned and tagType stays null.
            if (msg == null || StringUtils.isEmpty(msg.getOid())) {
            } else {
                // Full classification applies when the viewer may see every badge: the group type
                // is anything but 25, or it is 25 and the viewer owns it or is in adminIds. The
                // sender's admin and owner roles are checked before the message flags.
                if ((gp != null && !"25".equals(gp.getTp()))
                        || (user != null && gp != null && gp.getOid() != null && "25".equals(gp.getTp()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid()))
                        || (user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid()))) {
                    // An admin sender in a type 25 group becomes LRM_M and in any other group not
                    // of type 10 becomes ADMIN; in a type 10 group, or with no group, tagType
                    // stays null and none of the later checks run, so the sender gets no role
                    // styling.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //群管理员
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        // isVl is tested before isBs, so a message with both flags set to Y is
                        // shown as LD.
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        tagType = ID_TYPE_BS;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                } else if (user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                    // The viewer's own messages get the same full classification even when the
                    // viewer has no admin or owner rights.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //群管理员
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        tagType = ID_TYPE_BS;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                } else {
                    // Reached for another member's message when the viewer is an ordinary member
                    // of a type 25 group, or there is no group: only admin and owner roles are
                    // shown, isVl and isBs are ignored, and everyone else is CS.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //群管理员
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                }
            }

            // ADMIN and LRM_M force the badge row visible with a 36x20 dp icon and differ only in
            // background drawable; the label is cleared so the badge shows no text.
            if (ID_TYPE_ADMIN.equals(tagType) || ID_TYPE_LRM_M.equals(tagType)) {
                isShowIcon = true;
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 36);
                lp.height = DisplayUtil.dip2px(mContext, 20);
                icon.setLayoutParams(lp);
                iv_headBg.setVisibility(View.VISIBLE);
                //管理员
                if (ID_TYPE_ADMIN.equals(tagType)) {
                    iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_32c8fc));
                } else if (ID_TYPE_LRM_M.equals(tagType)) {
                    iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_df9a35));
                }

                tv.setText("");
            } else if (ID_TYPE_LD.equals(tagType)) {
                // LD, like BS below, uses a 10x10 dp icon plus the label text and leaves
                // isShowIcon as the caller passed it, so its badge row appears only when the
                // caller asked for it.
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 10);
                lp.height = DisplayUtil.dip2px(mContext, 10);
                icon.setLayoutParams(lp);
                iv_headBg.setVisibility(View.VISIBLE);
                iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_f96420));
                tv.setText(R.string.lb_guide);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
            } else if (ID_TYPE_BS.equals(tagType)) {
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 10);
                lp.height = DisplayUtil.dip2px(mContext, 10);
                icon.setLayoutParams(lp);
                iv_headBg.setVisibility(View.VISIBLE);
                iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_f96420));
                tv.setText(R.string.lb_msg_type_obbz);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
            } else if (ID_TYPE_LRM.equals(tagType)) {
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                // The owner badge row is always shown, with a 36x18 dp icon, slightly shorter than
                // the admin one.
                isShowIcon = true;
                iv_headBg.setVisibility(View.VISIBLE);
                //群主
                if (msg == null || StringUtils.isEmpty(msg.getOid())) {
                } else {
                    // The square background is used only when the sender's oid is literally
                    // OFFICIAL; every other owner gets the circle drawable.
                    if (ID_TYPE_OFFICIAL.equals(msg.getOid()) || ID_TYPE_OFFICIAL.equals(msg.getOid())) {
                        iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.bg_icon_head_fang));
                    } else {
                        iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_df9a35));
                    }
                }

                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 36);
                lp.height = DisplayUtil.dip2px(mContext, 18);
                icon.setLayoutParams(lp);
                tv.setText("");
            } else if (ID_TYPE_CS.equals(tagType)) {
                // CS hides the background and forces the badge row hidden, whatever the caller
                // passed.
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                iv_headBg.setVisibility(View.INVISIBLE);
                isShowIcon = false;
            }
        }
        // Final badge row visibility: on for ADMIN, LRM_M and LRM, off for CS, and otherwise
        // whatever the caller passed.
        if (isShowIcon) {
            ll_identy.setVisibility(View.VISIBLE);
        } else {
            ll_identy.setVisibility(View.INVISIBLE);
        }


        //绑定GMsg对象供点击事件使用
        iv_head.setTag(msg);
        iv_head_f.setTag(msg);
        //官方账号显示圆角图片，其他显示圆形
        if (ID_TYPE_OFFICIAL.equals(tagType)) {
            // This runs after the official branch's shape choice, so every official sender ends
            // with the framed view visible and every other sender ends on the circular view.
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
        } else {
            iv_head.setVisibility(View.VISIBLE);
            iv_head_f.setVisibility(View.GONE);
        }

        // An empty image falls back to separate placeholders for the circle and the frame; the
        // framed view is loaded with getHeadFOptionsInstance here, unlike in the official branch.
        if (!StringUtils.isEmpty(msg.getImg())) {
            ImageLoader.getInstance().displayImage(
                    StringUtils.getThumbBmpUrl(msg.getImg()),
                    iv_head,
                    ImageUtil.getHeadOptionsInstance());
            ImageLoader.getInstance().displayImage(
                    StringUtils.getThumbBmpUrl(msg.getImg()),
                    iv_head_f,
                    ImageUtil.getHeadFOptionsInstance());
        } else {
            iv_head.setImageResource(R.drawable.head_no_c);
            iv_head_f.setImageResource(R.drawable.head_no);
        }
        // Long press is only wired in groups whose type is not "10", for a viewer with a uoid, on
        // other members' heads. msg's oid may be empty here.
        if (gp == null
                || "10".equals(gp.getTp())
                || user == null
                || StringUtils.isEmpty(user.getUoid())
                || user.getUoid().equals(msg.getOid())) {
        } else {

            // The handler reads the message from the view tag at press time rather than from msg,
            // so it acts on whatever message the view was last bound to. Viewers whose token_type
            // is anony are sent to LoginAct instead.
            iv_head.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mContext.token_type != null && "anony".equals(mContext.token_type)) {
                        mContext.startActivity(new Intent(mContext, LoginAct.class));
                    } else {
                        GMsg gm = (GMsg) v.getTag();
                        // The action name ends with the group number, so a message with gno 42
                        // broadcasts the action ending in LISTENNER42 and reaches only receivers
                        // registered for that exact action.
                        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + gm.getGno());
                        intent.putExtra("nm", gm.getNm());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    // Returning true consumes the long press, so the click listener does not
                    // also fire when the finger lifts.
                    return true;
                }
            });

            // The framed head gets the same long-press behaviour, since official senders show only
            // that view.
            iv_head_f.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mContext.token_type != null && "anony".equals(mContext.token_type)) {
                        mContext.startActivity(new Intent(mContext, LoginAct.class));
                    } else {
                        GMsg gm = (GMsg) v.getTag();
                        Intent intent = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + gm.getGno());
                        intent.putExtra("nm", gm.getNm());
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                    return true;
                }
            });

        }

        // The framed head always opens FriendInfoAct for the sender, with none of the group-role
        // menu logic of the circular head, and is wired whatever the group type.
        iv_head_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                Intent intent = new Intent(mContext, FriendInfoAct.class);
                intent.putExtra("oid", gm.getOid());
                mContext.startActivity(intent);
            }
        });

        // Clicks on the circular head open the sender's profile, except in type 25 groups, where
        // they may open the member menu from ViewHolderUtils.showHeadLeftAlert instead.
        iv_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                // In a type 25 group the viewer's rights decide: an admin or the owner sees their
                // own profile for their own message, the owner gets the menu for anyone else, and
                // an admin clicking the owner's head gets the owner's profile rather than the
                // menu.
                if (gp != null && "25".equals(gp.getTp())) {
                    //自己是群管理员或群主
                    if ((user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid())) || (gp.getOid() != null && user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid()))) {
                        //判断是否自己
                        if (user.getUoid().equals(msg.getOid())) {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            //跳转到自己的信息
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        } else if (gp != null && gp.getOid() != null && user.getUoid().equals(gp.getOid())) {
                            //自己是群主
                            ViewHolderUtils.showHeadLeftAlert(mContext, gp, gm, adminIds, forbidden);
                        } else if (gp != null && gp.getOid() != null && msg.getOid().equals(gp.getOid())) {
                            //消息发送者是群主
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        } else {
                            ViewHolderUtils.showHeadLeftAlert(mContext, gp, gm, adminIds, forbidden);
                        }
                    } else {

                        // A viewer with no admin or owner rights still gets the menu for other
                        // members' heads and the profile only for their own.
                        if (msg != null
                                && user != null && !StringUtils.isEmpty(user.getUoid())
                                && !user.getUoid().equals(msg.getOid())) {
                            ViewHolderUtils.showHeadLeftAlert(mContext, gp, gm, adminIds, forbidden);
                        } else {
                            Intent intent = new Intent(mContext, FriendInfoAct.class);
                            intent.putExtra("oid", gm.getOid());
                            mContext.startActivity(intent);
                        }
                    }
                } else {
                    // Outside type 25 groups, or with no group, a click only opens the profile.
                    Intent intent = new Intent(mContext, FriendInfoAct.class);
                    intent.putExtra("oid", gm.getOid());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * 根据用户身份设置头像、头像背景和角标
     */
    public static void setBestUserAvatar(BestGroupChatAct mContext,
                                         LoginUser user,
                                         SyLR gp,
                                         GMsg msg,
                                         GroupForbidden forbidden,
                                         List<String> adminIds,
                                         String msgPosition,
                                         ImageView iv_headBg,
                                         LinearLayout ll_identy,
                                         ImageView icon,
                                         TextView tv,
                                         ImageView iv_head,
                                         RoundAngleFImageView iv_head_f,
                                         boolean isShowIcon) {
        // Same tag lookup and role rules as setUserAvatar, but reading USER_TAG from
        // BestGroupChatAct's database into the same shared userTag; no click or long-press
        // handlers are set, so the head views keep any they already had.
        String tagType = null;
        if (SyConfigDao.getData(BestGroupChatAct.mApp.db, "USER_TAG") != null) {
            userTag = SyConfigDao.getData(BestGroupChatAct.mApp.db, "USER_TAG");
        }
        List<UserTagData> list = new ArrayList<UserTagData>();
        Type t = new TypeToken<ArrayList<UserTagData>>() {
        }.getType();
        if (!StringUtils.isEmpty(userTag)) {
            // As above, a null or empty parse leaves tagType null and the role rules decide.
            list = DataGson.getInstance().fromJson(userTag, t);
            if (list != null && list.size() > 0) {
                for (UserTagData tag : list) {
                    // The first matching oid marks the sender official and stops the scan.
                    if (tag != null && !StringUtils.isEmpty(tag.getOid()) && !StringUtils.isEmpty(msg.getOid()) && tag.getOid().equals(msg.getOid())) {
                        tagType = ID_TYPE_OFFICIAL;
                        break;
                    }
                }
            }
        }

        if (ID_TYPE_OFFICIAL.equals(tagType)) {
            // Each matching entry restyles in turn, so the last duplicate oid wins.
            for (UserTagData tag : list) {
                if (!StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(tag.getOid()) && tag.getOid().equals(msg.getOid())) {
                    if (!StringUtils.isEmpty(tag.getShape()) && !StringUtils.isEmpty(tag.getBoder())) {
                        int strokeWidth = DisplayUtil.dip2px(mContext, 1); // 1dp 边框宽度
                        int roundRadius = DisplayUtil.dip2px(mContext, 5); // 5dp 圆角半径
                        // The # prefix means getBoder must hold hex digits for parseColor to
                        // accept it.
                        int strokeColor = Color.parseColor("#" + tag.getBoder()); // 边框颜色
                        GradientDrawable gd_f = new GradientDrawable();//创建drawable
                        GradientDrawable gd = new GradientDrawable();//创建drawable
                        gd_f.setCornerRadius(roundRadius);
                        gd_f.setStroke(strokeWidth, strokeColor);//设置边框粗细，颜色
                        gd_f.setShape(GradientDrawable.RECTANGLE);

                        gd.setCornerRadius(roundRadius);
                        gd.setStroke(strokeWidth, strokeColor);//设置边框粗细，颜色
                        gd.setShape(GradientDrawable.OVAL);

                        iv_headBg.setVisibility(View.VISIBLE);
                        iv_head.setTag(msg);
                        iv_head_f.setTag(msg);
                        if (ID_TYPE_OFFICIAL.equals(tagType)) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                        } else {
                            iv_head.setVisibility(View.VISIBLE);
                            iv_head_f.setVisibility(View.GONE);
                        }

                        if (!StringUtils.isEmpty(msg.getImg())) {
                            ImageLoader.getInstance().displayImage(
                                    StringUtils.getThumbBmpUrl(msg.getImg()),
                                    iv_head,
                                    ImageUtil.getHeadOptionsInstance());
                            ImageLoader.getInstance().displayImage(
                                    StringUtils.getThumbBmpUrl(msg.getImg()),
                                    iv_head_f,
                                    ImageUtil.getHeadOptionsInstance());
                        } else {
                            iv_head.setImageResource(R.drawable.head_no);
                            iv_head_f.setImageResource(R.drawable.head_no);
                        }
                        // Only square picks the framed view; any other shape keeps the circle.
                        if ("square".equals(tag.getShape())) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                            iv_headBg.setBackground(gd_f);
                        } else {
                            iv_head.setVisibility(View.VISIBLE);
                            iv_head_f.setVisibility(View.GONE);
                            iv_headBg.setBackground(gd);
                        }
                    } else {
                        iv_headBg.setVisibility(View.GONE);
                    }
                    // A tag image fills the badge at 32x16 dp; ll_identy still follows the
                    // caller's isShowIcon.
                    if (!StringUtils.isEmpty(tag.getImg())) {
                        ImageLoader.getInstance().displayImage(tag.getImg(), icon);
                        ViewGroup.LayoutParams lpp = icon.getLayoutParams();
                        lpp.width = DisplayUtil.dip2px(mContext, 32);
                        lpp.height = DisplayUtil.dip2px(mContext, 16);
                        icon.setLayoutParams(lpp);
                        tv.setText("");
                    }
                }
            }
        } else {
            // No sender oid leaves tagType null and skips all role styling.
            if (msg == null || StringUtils.isEmpty(msg.getOid())) {
            } else {
                // Full classification for viewers in groups other than type 25, and for owners and
                // admins of type 25 groups.
                if ((gp != null && !"25".equals(gp.getTp()))
                        || (user != null && gp != null && gp.getOid() != null && "25".equals(gp.getTp()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid()))
                        || (user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid()))) {
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //群管理员
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        tagType = ID_TYPE_BS;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                } else if (user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                    // Own messages get the full classification too.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //群管理员
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else if ("Y".equals(msg.getIsVl())) {
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {
                        tagType = ID_TYPE_BS;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                } else {
                    // Ordinary members of a type 25 group see only admin and owner roles on
                    // others.
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {
                        if (gp != null && "25".equals(gp.getTp())) {
                            //群管理员
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())) {
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if (gp != null && gp.getOid() != null && gp.getOid().equals(msg.getOid()) && "25".equals(gp.getTp())) {
                        //群主
                        tagType = ID_TYPE_LRM;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                }
            }

            // ADMIN and LRM_M always show the badge row, with a 36x20 dp icon.
            if (ID_TYPE_ADMIN.equals(tagType) || ID_TYPE_LRM_M.equals(tagType)) {
                isShowIcon = true;
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 36);
                lp.height = DisplayUtil.dip2px(mContext, 20);
                icon.setLayoutParams(lp);
                iv_headBg.setVisibility(View.VISIBLE);
                //管理员
                if (ID_TYPE_ADMIN.equals(tagType)) {
                    iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_32c8fc));
                } else if (ID_TYPE_LRM_M.equals(tagType)) {
                    iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_df9a35));
                }

                tv.setText("");
            } else if (ID_TYPE_LD.equals(tagType)) {
                // LD, like BS, shows its badge row only if the caller passed isShowIcon true.
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 10);
                lp.height = DisplayUtil.dip2px(mContext, 10);
                icon.setLayoutParams(lp);
                iv_headBg.setVisibility(View.VISIBLE);
                iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_f96420));
                tv.setText(R.string.lb_guide);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
            } else if (ID_TYPE_BS.equals(tagType)) {
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 10);
                lp.height = DisplayUtil.dip2px(mContext, 10);
                icon.setLayoutParams(lp);
                iv_headBg.setVisibility(View.VISIBLE);
                iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_f96420));
                tv.setText(R.string.lb_msg_type_obbz);
                tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
            } else if (ID_TYPE_LRM.equals(tagType)) {
                // Owners always show the badge row, with a 36x18 dp icon.
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                isShowIcon = true;
                iv_headBg.setVisibility(View.VISIBLE);
                //群主
                if (msg == null || StringUtils.isEmpty(msg.getOid())) {
                } else {
                    if (ID_TYPE_OFFICIAL.equals(msg.getOid()) || ID_TYPE_OFFICIAL.equals(msg.getOid())) {
                        iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.bg_icon_head_fang));
                    } else {
                        iv_headBg.setBackground(mContext.getResources().getDrawable(R.drawable.circle_df9a35));
                    }
                }

                ViewGroup.LayoutParams lp = icon.getLayoutParams();
                lp.width = DisplayUtil.dip2px(mContext, 36);
                lp.height = DisplayUtil.dip2px(mContext, 18);
                icon.setLayoutParams(lp);
                tv.setText("");
            } else if (ID_TYPE_CS.equals(tagType)) {
                // CS hides both the background and the badge row.
                iv_head.setVisibility(View.VISIBLE);
                iv_head_f.setVisibility(View.GONE);
                iv_headBg.setVisibility(View.INVISIBLE);
                isShowIcon = false;
            }
        }
        // Combines role-forced values with the caller's flag, as in setUserAvatar.
        if (isShowIcon) {
            ll_identy.setVisibility(View.VISIBLE);
        } else {
            ll_identy.setVisibility(View.INVISIBLE);
        }

        //绑定GMsg对象
        iv_head.setTag(msg);
        iv_head_f.setTag(msg);
        //官方账号显示圆角图片，其他显示圆形
        if (ID_TYPE_OFFICIAL.equals(tagType)) {
            // Official senders end on the framed view regardless of tag shape.
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
        } else {
            iv_head.setVisibility(View.VISIBLE);
            iv_head_f.setVisibility(View.GONE);
        }

        // Placeholders and load options match setUserAvatar: head_no_c for the circle, head_no for
        // the frame.
        if (!StringUtils.isEmpty(msg.getImg())) {
            ImageLoader.getInstance().displayImage(
                    StringUtils.getThumbBmpUrl(msg.getImg()),
                    iv_head,
                    ImageUtil.getHeadOptionsInstance());
            ImageLoader.getInstance().displayImage(
                    StringUtils.getThumbBmpUrl(msg.getImg()),
                    iv_head_f,
                    ImageUtil.getHeadFOptionsInstance());
        } else {
            iv_head.setImageResource(R.drawable.head_no_c);
            iv_head_f.setImageResource(R.drawable.head_no);
        }

    }


}
