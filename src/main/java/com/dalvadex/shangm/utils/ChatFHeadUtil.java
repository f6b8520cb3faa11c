/*
 * Decides how the sender's avatar beside a group chat message looks and, in setUserAvatar, what
 * tapping or long-pressing it does. Both avatar methods first load the "USER_TAG" config JSON into
 * the shared static userTag and check whether the sender's oid is listed there. They then derive a
 * role tag from the group type, the group owner oid, the admin id list, the logged-in user and the
 * message's flags. That tag drives which avatar view is visible and which badge image is set. The
 * listeners read the GMsg stored as each avatar view's tag, so the setTag calls must run before
 * any tap. getUserNickName keeps contact notes in a static per-oid cache.
 */
package com.dalvadex.shangm.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dalvadex.shangm.R;
import com.dalvadex.shangm.act.chat.best.BestGroupChatAct;
import com.dalvadex.shangm.act.chat.utils.IntentUtils;
import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.act.contact.friendinfo.FriendInfoAct;
import com.dalvadex.shangm.act.view.RoundAngleFImageView;
import com.dalvadex.shangm.app.MyApp;
import com.dalvadex.shangm.db.ContactDao;
import com.dalvadex.shangm.db.LoginDao;
import com.dalvadex.shangm.db.SyConfigDao;
import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.group.GroupForbidden;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginResponse;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.usertag.UserTagData;
import com.dalvadex.shangm.service.ClickActionTraceService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public class ChatFHeadUtil {
    /**
     * Role tags held in the local tagType and compared with equals; setUserIdenty also compares
     * ID_TYPE_LD against its msgPosition argument.
     */
    public static final String ID_TYPE_USER = "USER";// 普通用户
    public static final String ID_TYPE_CS = "C";// 商咨顾问
    public static final String ID_TYPE_ADMIN = "ADMIN";// 管理员
    public static final String ID_TYPE_LD = "L";// 大使
    public static final String ID_TYPE_BS = "S";// 专业商咨顾问
    public static final String ID_TYPE_LRM = "LRM";// 群主
    public static final String ID_TYPE_LRM_M = "LRM_M";// 商咨顾问管理员
    public static final String ID_TYPE_OFFICIAL = "OFFICIAL";// 官方账号

    /**
     * Shared by both avatar methods and kept between calls; it is replaced only when the config
     * read returns non-null, so an earlier value survives a later null read.
     */
    private static String userTag;
    /**
     * 设置用户身份
     */
    @Deprecated
    public static void setUserIdenty(Context mContext, String msgPosition, ImageView iv_headBg, LinearLayout ll_identy, ImageView icon, TextView tv, boolean isShowIcon) {
        // Only position "L" sets the label text and its color; any other value, null included,
        // forces isShowIcon to false.
        if (ID_TYPE_LD.equals(msgPosition)) {
            tv.setText(R.string.lb_guide);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_f96420));
        } else {
            isShowIcon = false;
        }
        if (isShowIcon) {
            ll_identy.setVisibility(View.GONE);
        } else {
            ll_identy.setVisibility(View.GONE);
        }

    }

    /**
     * Static and filled only by getUserNickName; nothing here removes entries, so a note changed
     * in the database after the first lookup is not seen again.
     */
    public static Map<String,String> nickNameMap = new HashMap<>();
    /**
     * 获取用户备注名称
     */
    public static String getUserNickName(String oid) {
        String nm ;
        // containsKey is used rather than a null check on get, so an oid whose note is null is
        // cached as null and the database is not queried again for it.
        if (nickNameMap.containsKey(oid)) {
            nm = nickNameMap.get(oid);
        }else {
            // The note read from the contact table is cached whether or not it is null.
            String note = ContactDao.getContactNoteByOid(x.getDb(MyApp.daoConfig), oid);
            nm = note;
            nickNameMap.put(oid, note);
        }
        return nm;
    }

    /**
     * 聊天图片赋值
     */
    public static void setUserAvatar(final Context mContext,LoginUser user, SyLR gp, GMsg msg, GroupForbidden forbidden, List<String> adminIds, String msgPosition, ImageView iv_headBg, LinearLayout ll_identy, ImageView icon, TextView tv, ImageView iv_head, RoundAngleFImageView iv_head_f, boolean isShowIcon, final String token_type, ImageView iv_admin) {
        // Stays null when the sender is not official and no role branch below assigns it; a null
        // tag then matches none of the styling branches.
        String  tagType = null;
        // The config row is read twice, once for the null check and once for the value.
        if (SyConfigDao.getData(x.getDb(MyApp.daoConfig),"USER_TAG")!=null) {
             userTag = SyConfigDao.getData(x.getDb(MyApp.daoConfig), "USER_TAG");
        }
        // Starts empty so the official-account loop below has a list to walk; it is reassigned
        // only when userTag is non-empty.
        List<UserTagData> list = new ArrayList<UserTagData>();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson can build
        // UserTagData objects instead of plain maps.
        Type t = new TypeToken<ArrayList<UserTagData>>() {
        }.getType();
        // 判断是否官方账号
        if (!StringUtils.isEmpty(userTag)) {
            list = DataGson.getInstance().fromJson(userTag, t);
            if (list != null && list.size() > 0) {
                for (UserTagData tag : list) {
                    // The first tag whose oid equals the sender's oid marks the sender as
                    // official; tags with an empty oid, and messages with an empty oid, never
                    // match.
                    if (tag != null && !StringUtils.isEmpty(tag.getOid()) && !StringUtils.isEmpty(msg.getOid()) && tag.getOid().equals(msg.getOid())) {
                        tagType = ID_TYPE_OFFICIAL;
                        break;
                    }
                }
            }
        }
            // Storing the message on both avatar views lets the listeners below fetch it with
            // v.getTag(); each bind overwrites the tag, so a reused row carries the current
            // message.
            iv_head.setTag(msg);
            iv_head_f.setTag(msg);
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            // A non-empty image path is turned into a thumbnail URL for the rounded view; without
            // one the default head_no drawable is shown.
            if (!StringUtils.isEmpty(msg.getImg())) {
                ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()), iv_head_f, ImageUtil.getHeadFOptionsInstance());
            } else {
                iv_head_f.setImageResource(R.drawable.head_no);
            }
            // gp.getTp() is evaluated before the gp null check, so gp must be non-null here. In a
            // "25" group the owner's messages get icon_lt_admin; in any group a sender found in
            // adminIds gets icon_lt_admin_f.
            if ("25".equals(gp.getTp())&&user!=null && gp!=null&&!StringUtils.isEmpty(msg.getOid()) && msg.getOid().equals(gp.getOid())) {
                iv_admin.setVisibility(View.VISIBLE);
                iv_admin.setImageResource(R.drawable.icon_lt_admin);
            } else if (adminIds != null && adminIds.contains(msg.getOid())) {
                iv_admin.setVisibility(View.VISIBLE);
                iv_admin.setImageResource(R.drawable.icon_lt_admin_f);
            } else {
                iv_admin.setVisibility(View.GONE);
            }
        // The list is walked a second time to find the matching tag; only a tag with both a shape
        // and a border reaches the avatar handling, and any other matching tag just hides
        // iv_headBg.
        if (ID_TYPE_OFFICIAL.equals(tagType)) {
            for (UserTagData tag : list) {
                if (!StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(tag.getOid()) && tag.getOid().equals(msg.getOid())) {
                    if (!StringUtils.isEmpty(tag.getShape()) && !StringUtils.isEmpty(tag.getBoder())) {
                        iv_head.setVisibility(View.GONE);
                        iv_head_f.setVisibility(View.VISIBLE);
                        // head
                        if (!StringUtils.isEmpty(msg.getImg())) {
                            ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()), iv_head, ImageUtil.getHeadOptionsInstance());
                        } else {
                            iv_head.setImageResource(R.drawable.head_no);
                            iv_head_f.setImageResource(R.drawable.head_no);
                        }
                        if ("square".equals(tag.getShape())) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv_headBg.setVisibility(View.GONE);
                    }
                }
            }
        }
        // This block runs even when the sender was marked official, so whenever the message has an
        // oid the derived role replaces OFFICIAL. There are three cases: the group type is not
        // "25" or the viewer is the owner or an admin; the message is the viewer's own; or any
        // other viewer.
        if (msg != null && !StringUtils.isEmpty(msg.getOid())) {
            // The first case is taken for every group whose type is not "25"; for a "25" group it
            // requires the viewer's uoid to equal the group owner oid or to appear in adminIds.
            if ((gp!=null&&!"25".equals(gp.getTp())) || (user != null && gp != null && gp.getOid() != null && "25".equals(gp.getTp()) && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())) || (user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid()))) {
                // An admin sender becomes LRM_M in a "25" group and ADMIN in any group whose type
                // is not "10"; in a type "10" group tagType is left as it was.
                if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {// 管理员
                    if (gp != null && "25".equals(gp.getTp())) {
                        tagType = ID_TYPE_LRM_M;
                    } else if (gp!=null&&!"10".equals(gp.getTp())){
                        tagType = ID_TYPE_ADMIN;
                    }
                } else if(gp!=null&&gp.getOid()!=null&&gp.getOid().equals(msg.getOid())&&"25".equals(gp.getTp())){
                    tagType = ID_TYPE_LRM;
                }else {
                    // Message flags decide the rest: isVl "Y" gives LD before isBs is looked at,
                    // so a sender with isVl "N" and isBs "Y" gets BS, and neither flag set gives
                    // CS.
                    if ("Y".equals(msg.getIsVl())) {// 大使
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {// 专业商咨顾问
                        tagType = ID_TYPE_BS;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                }
            } else if (user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {// 管理员
                    if (gp != null && "25".equals(gp.getTp())) {
                        tagType = ID_TYPE_LRM_M;
                    } else if (gp!=null&&!"10".equals(gp.getTp())){
                        tagType = ID_TYPE_ADMIN;
                    }
                } else if(gp!=null&&gp.getOid()!=null&&gp.getOid().equals(msg.getOid())&&"25".equals(gp.getTp())){
                    tagType = ID_TYPE_LRM;
                }else {
                    if ("Y".equals(msg.getIsVl())) {// 大使
                        tagType = ID_TYPE_LD;
                    } else if ("Y".equals(msg.getIsBs())) {// 专业商咨顾问
                        tagType = ID_TYPE_BS;
                    } else {
                        tagType = ID_TYPE_CS;
                    }
                }
            } else {
                // Here the message flags are never read, so LD and BS cannot result. In a "25"
                // group an admin who is also the owner becomes LRM and any other admin becomes
                // LRM_M; a non-admin owner becomes LRM and everyone else CS.
                if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {// 管理员
                    if (gp != null && "25".equals(gp.getTp())) {
                        if(gp.getOid()!=null&&gp.getOid().equals(msg.getOid())){
                            tagType = ID_TYPE_LRM;
                        }else{
                            tagType = ID_TYPE_LRM_M;
                        }
                    } else if (gp!=null&&!"10".equals(gp.getTp())){
                        tagType = ID_TYPE_ADMIN;
                    }
                } else if(gp!=null&&gp.getOid()!=null&&gp.getOid().equals(msg.getOid())&&"25".equals(gp.getTp())) {
                    tagType = ID_TYPE_LRM;
                }else{
                    tagType = ID_TYPE_CS;
                }

            }
        }
        // ADMIN changes nothing here; LRM_M shows the guwen badge unless the sender is the group
        // owner, which again requires gp to be non-null.
        if (ID_TYPE_ADMIN.equals(tagType) || ID_TYPE_LRM_M.equals(tagType)) {
            if (ID_TYPE_LRM_M.equals(tagType)) {
                if (user != null && !StringUtils.isEmpty(msg.getOid()) && msg.getOid().equals(gp.getOid())) {// 群主
                    isShowIcon = false;
                } else {
                    isShowIcon = true;
                    icon.setImageResource(R.drawable.icon_chat_msg_guwen);
                }
            }
        } else if (ID_TYPE_LD.equals(tagType)) {
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
        } else if (ID_TYPE_BS.equals(tagType)) {
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
        } else if (ID_TYPE_LRM.equals(tagType)) {
            //如果自己是群主
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            if (!(user != null && !StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid()))) {
                isShowIcon = true;
                icon.setImageResource(R.drawable.icon_chat_msg_qunzhu);
            } else {
                isShowIcon = false;
            }
        } else if (ID_TYPE_CS.equals(tagType)) {
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            isShowIcon = false;
        }

        if (isShowIcon) {
            icon.setVisibility(View.GONE);
        } else {
            icon.setVisibility(View.GONE);
        }
        // The identity row is hidden for every role.
        ll_identy.setVisibility(View.GONE);
        // Long-press handlers are attached only in groups whose type is not "10", for a logged-in
        // user with a uoid, on messages sent by someone else; in every other case this call
        // attaches none.
        if (gp!=null&&!"10".equals(gp.getTp())) {
            if (user != null && !StringUtils.isEmpty(user.getUoid()) && (msg.getOid() == null || !msg.getOid().equals(user.getUoid()))) {
                iv_head.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        // token_type is the value passed in at bind time; an anonymous token sends
                        // the user to login instead of acting.
                        if (token_type != null && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else {
                            GMsg gm = (GMsg) v.getTag();
                            // Only messages of type "di" broadcast. Appending the group number to
                            // the action scopes the local broadcast to that group, and the "nm"
                            // extra joins name and oid with "##", e.g. name "A" and oid "u1" give
                            // "A##u1".
                            if ("di".equals(gm.getMsgType())) {
                                Intent i = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + gp.getGno());
                                i.putExtra("nm", gm.getNm() + "##" + gm.getOid());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                            }
                        }
                        return true;
                    }
                });

                // The same long-press handling for the rounded avatar, which is the view left
                // visible on every styled path.
                iv_head_f.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {

                        if (token_type != null && "anony".equals(token_type)) {
                            IntentUtils.enterLogin(mContext);
                        } else {
                            GMsg gm = (GMsg) v.getTag();
                            if ("di".equals(gm.getMsgType())) {
                                Intent i = new Intent("com.dalvadex.shangm.action.ACTION_CHAT_LONG_LISTENNER" + gp.getGno());
                                i.putExtra("nm", gm.getNm() + "##" + gm.getOid());
                                LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                            }
                        }
                        return true;
                    }
                });
            }
        }

        // Always attached to the rounded avatar. Unlike the long-press handlers, it reads the
        // token type from the stored login at tap time rather than using the token_type parameter.
        iv_head_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GMsg gm = (GMsg) v.getTag();
                String token_type = null;
                LoginResponse loginResponse = LoginDao.getLoginInfo(x.getDb(MyApp.daoConfig));
                if (loginResponse != null && !StringUtils.isEmpty(loginResponse.getToken_type())) {
                    token_type = loginResponse.getToken_type();
                }
                if (token_type != null && "anony".equals(token_type)) {
                    IntentUtils.enterLogin(mContext);
                } else {
                    // In a "25" group a viewer who is owner or admin gets the friend page for
                    // their own message. An owner gets the head alert for others, and any other
                    // admin defers to isAdminHandler. Ordinary viewers and groups of other types
                    // always open the friend page.
                    if (gp!=null&&"25".equals(gp.getTp())) {
                        if ((user != null && !StringUtils.isEmpty(user.getUoid()) && adminIds != null && adminIds.size() > 0 && adminIds.contains(user.getUoid())) || (gp.getOid() != null && user != null && user.getUoid() != null && user.getUoid().equals(gp.getOid()))) {// 管理员
                            // The comparison uses the msg captured at bind time, while the intent
                            // extra uses gm taken from the view tag.
                            if (user.getUoid().equals(msg.getOid())) {
                                Intent i = new Intent(mContext,FriendInfoAct.class);
                                i.putExtra("oid",gm.getOid());
                                mContext.startActivity(i);
                            } else if (gp != null && gp.getOid() != null && user.getUoid().equals(gp.getOid())){
                                ViewHolderUtils.showHeadLeftAlert(mContext,gp,msg,adminIds,forbidden);// 不同人会有不同操作
                            } else {
                                if(isAdminHandler(gp,adminIds)){
                                    ViewHolderUtils.showHeadLeftAlert(mContext,gp,msg,adminIds,forbidden);// 不同人会有不同操作
                                } else {
                                    Intent i = new Intent(mContext,FriendInfoAct.class);
                                    i.putExtra("oid",gm.getOid());
                                    mContext.startActivity(i);
                                }
                            }
                        } else {
                            Intent i = new Intent(mContext,FriendInfoAct.class);
                            i.putExtra("oid",gm.getOid());
                            mContext.startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(mContext,FriendInfoAct.class);
                        i.putExtra("oid",gm.getOid());
                        mContext.startActivity(i);
                    }
                    // Each tap past the anonymous check is reported to the trace service as
                    // "TAP_HEAD" with the sender oid, unless that oid is null.
                    if (gm.getOid() != null) {
                        // 记录点击头像
                        Intent service = new Intent(mContext, ClickActionTraceService.class);
                        service.putExtra("act", "TAP_HEAD");
                        service.putExtra("ext", gm.getOid());
                        mContext.startService(service);
                    }
                }
            }
        });

    }

    /**
     * 是否群管理员按钮操作处理
     */
    private static boolean isAdminHandler(SyLR gp,List<String> adminIds) {
        // The open id is read from the stored login rather than from a LoginUser. It returns true
        // when that id equals the group owner oid, otherwise whether adminIds holds it, and false
        // when the list is null or empty.
        String openId = LoginDao.getOpenId(x.getDb(MyApp.daoConfig));
        if(gp!=null && gp.getOid()!=null && openId!=null && openId.equals(gp.getOid())){
            return true;
        }else if(adminIds!=null&&adminIds.size()!=0){
            return adminIds.contains(openId);
        }else {
            return false;
        }
    }

    /**
     * 聊天图片赋值
     * @param user 用于判断官方账号和判断自己和群主
     */
    public static void setBestUserAvatar(BestGroupChatAct mContext, LoginUser user, SyLR gp, GMsg msg, GroupForbidden forbidden, List<String> adminIds, String msgPosition, ImageView iv_headBg, LinearLayout ll_identy, ImageView icon, TextView tv, ImageView iv_head, RoundAngleFImageView iv_head_f, boolean isShowIcon) {
        // A variant of setUserAvatar that reads config through BestGroupChatAct's database and
        // attaches no listeners. The official check and the role derivation are exclusive here, so
        // OFFICIAL is never overwritten.
        String  tagType = null;
        if (SyConfigDao.getData(BestGroupChatAct.mApp.db,"USER_TAG")!=null) {
            userTag = SyConfigDao.getData(BestGroupChatAct.mApp.db, "USER_TAG");
        }
        List<UserTagData> list = new ArrayList<UserTagData>();
        Type t = new TypeToken<ArrayList<UserTagData>>() {
        }.getType();
            // Tags and the avatar image are set before the config is parsed; this variant loads
            // the thumbnail with getHeadOptionsInstance instead of the HeadF options.
            iv_head.setTag(msg);
            iv_head_f.setTag(msg);
            iv_head.setVisibility(View.GONE);
            iv_head_f.setVisibility(View.VISIBLE);
            if (!StringUtils.isEmpty(msg.getImg())) {
                ImageLoader.getInstance().displayImage(StringUtils.getThumbBmpUrl(msg.getImg()), iv_head_f, ImageUtil.getHeadOptionsInstance());
            } else {
                iv_head_f.setImageResource(R.drawable.head_no);
            }
        // 判断是否官方账号
        if (!StringUtils.isEmpty(userTag)) {
            list = DataGson.getInstance().fromJson(userTag, t);
            if (list != null && list.size() > 0) {
                for (UserTagData tag : list) {
                    if (tag != null && !StringUtils.isEmpty(tag.getOid()) && !StringUtils.isEmpty(msg.getOid()) && tag.getOid().equals(msg.getOid())) {
                        tagType = ID_TYPE_OFFICIAL;
                        break;
                    }
                }
            }
        }
        // A matching official tag hides iv_headBg whether or not it has a shape and border.
        if (ID_TYPE_OFFICIAL.equals(tagType)) {
            for (UserTagData tag : list) {
                if (!StringUtils.isEmpty(msg.getOid()) && !StringUtils.isEmpty(tag.getOid()) && tag.getOid().equals(msg.getOid())) {
                    if (!StringUtils.isEmpty(tag.getShape()) && !StringUtils.isEmpty(tag.getBoder())) {
                        iv_headBg.setVisibility(View.GONE);
                        if ("square".equals(tag.getShape())) {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                        } else {
                            iv_head.setVisibility(View.GONE);
                            iv_head_f.setVisibility(View.VISIBLE);
                        }
                    } else {
                        iv_headBg.setVisibility(View.GONE);
                    }
                }
            }
        } else {// 普通账号
            // Same three-case role derivation as setUserAvatar, with the same rules.
            if (msg != null && !StringUtils.isEmpty(msg.getOid())) {
                if ((gp!=null&&!"25".equals(gp.getTp())) || (user!=null&&gp!=null&&gp.getOid()!=null&&"25".equals(gp.getTp())&&!StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())) || (user!=null&&!StringUtils.isEmpty(user.getUoid())&&adminIds!=null&&adminIds.size()>0&&adminIds.contains(user.getUoid()))) {
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {// 管理员
                        if (gp != null && "25".equals(gp.getTp())) {
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())){
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if(gp!=null&&gp.getOid()!=null&&gp.getOid().equals(msg.getOid())&&"25".equals(gp.getTp())){
                        tagType = ID_TYPE_LRM;
                    }else {
                        if ("Y".equals(msg.getIsVl())) {// 大使
                            tagType = ID_TYPE_LD;
                        } else if ("Y".equals(msg.getIsBs())) {// 专业商咨顾问
                            tagType = ID_TYPE_BS;
                        } else {
                            tagType = ID_TYPE_CS;
                        }
                    }
                } else if (user!=null&&!StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(msg.getOid())) {
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {// 管理员
                        if (gp != null && "25".equals(gp.getTp())) {
                            tagType = ID_TYPE_LRM_M;
                        } else if (gp != null && !"10".equals(gp.getTp())){
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if(gp!=null&&gp.getOid()!=null&&gp.getOid().equals(msg.getOid())&&"25".equals(gp.getTp())){
                        tagType = ID_TYPE_LRM;
                    }else {
                        if ("Y".equals(msg.getIsVl())) {// 大使
                            tagType = ID_TYPE_LD;
                        } else if ("Y".equals(msg.getIsBs())) {// 专业商咨顾问
                            tagType = ID_TYPE_BS;
                        } else {
                            tagType = ID_TYPE_CS;
                        }
                    }
                } else {
                    if (adminIds != null && adminIds.size() > 0 && adminIds.contains(msg.getOid())) {// 管理员
                        if (gp != null && "25".equals(gp.getTp())) {
                            // Unlike the matching branch in setUserAvatar, gp.getOid() is not
                            // null-checked here, so a "25" group reaching this line must have an
                            // owner oid.
                            if(gp.getOid().equals(msg.getOid())){
                                tagType = ID_TYPE_LRM;
                            }else{
                                tagType = ID_TYPE_LRM_M;
                            }
                        } else if (gp != null && !"10".equals(gp.getTp())){
                            tagType = ID_TYPE_ADMIN;
                        }
                    } else if(gp!=null&&gp.getOid()!=null&&gp.getOid().equals(msg.getOid())&&"25".equals(gp.getTp())) {
                        tagType = ID_TYPE_LRM;
                    }else{
                        tagType = ID_TYPE_CS;
                    }

                }
            }
            // Admin roles here show the avatar background, and the guwen badge appears unless the
            // viewer is the group owner; the label text is then cleared.
            if (ID_TYPE_ADMIN.equals(tagType) || ID_TYPE_LRM_M.equals(tagType)) {
                iv_head.setVisibility(View.GONE);
                iv_head_f.setVisibility(View.VISIBLE);
                iv_headBg.setVisibility(View.VISIBLE);
                // gp.getOid() is called after only a user check, so gp must be non-null on this
                // path.
                if (user!=null&&!StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid())) {// 群主
                    isShowIcon = false;
                } else {
                    isShowIcon = true;
                    icon.setImageResource(R.drawable.icon_chat_msg_guwen);
                }
                tv.setText("");
            } else if (ID_TYPE_LD.equals(tagType)) {
                iv_head.setVisibility(View.GONE);
                iv_head_f.setVisibility(View.VISIBLE);
                iv_headBg.setVisibility(View.GONE);
            } else if (ID_TYPE_BS.equals(tagType)) {
                iv_head.setVisibility(View.GONE);
                iv_head_f.setVisibility(View.VISIBLE);
                iv_headBg.setVisibility(View.GONE);
            } else if (ID_TYPE_LRM.equals(tagType)) {
                //如果自己是群主
                iv_head.setVisibility(View.GONE);
                iv_head_f.setVisibility(View.VISIBLE);
                if (!(user!=null&&!StringUtils.isEmpty(user.getUoid()) && user.getUoid().equals(gp.getOid()))) {
                    isShowIcon = true;
                    icon.setImageResource(R.drawable.icon_chat_msg_qunzhu);
                } else {
                    isShowIcon = false;
                }
            } else if (ID_TYPE_CS.equals(tagType)) {
                iv_head.setVisibility(View.GONE);
                iv_head_f.setVisibility(View.VISIBLE);
                iv_headBg.setVisibility(View.GONE);
                isShowIcon = false;
            }
        }

        if (isShowIcon) {
            ll_identy.setVisibility(View.GONE);
        } else {
            ll_identy.setVisibility(View.GONE);
        }

    }

}
