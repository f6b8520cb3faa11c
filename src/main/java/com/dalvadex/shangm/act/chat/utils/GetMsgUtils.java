/*
 * Builds outgoing group-chat GMsg objects for picture, small-video, trip-share, audio and text
 * content. Each builder serialises its content object to JSON into msg and stamps a type code, a
 * temporary id from createTmpid, the current time in lts and fixed flag values. When
 * UserProfileDao returns a logged-in user, that user's name, oid and avatar are copied in. Every
 * builder except the picture one then passes the group's tp to LoadChatDataUtils.updateGmsgType
 * and marks the message as committing. getTagStr joins tag lists for the two trip-share builders.
 */
package com.dalvadex.shangm.act.chat.utils;

import com.dalvadex.shangm.act.chat.viewholder.ViewHolderUtils;
import com.dalvadex.shangm.db.UserProfileDao;
import com.dalvadex.shangm.model.group.SyLR;
import com.dalvadex.shangm.model.login.LoginUser;
import com.dalvadex.shangm.model.msg.AudioMsg;
import com.dalvadex.shangm.model.msg.GMsg;
import com.dalvadex.shangm.model.msg.SinglePic;
import com.dalvadex.shangm.model.msg.SingleText;
import com.dalvadex.shangm.model.msg.TripShare;
import com.dalvadex.shangm.model.msg.VideoMsg;

import java.io.File;
import java.util.Date;
import java.util.List;

public class GetMsgUtils {

    /**
     * 照片
     *
     * @param img
     * @return
     */
    public static GMsg createSinglePicMsg(String img, String gno) {
        // A null gno leaves the message's group number unset instead of failing.
        GMsg msg = new GMsg();
        if (gno != null)
            msg.setGno(gno);
        // 内容
        SinglePic sp = new SinglePic();
        sp.setImg(img);
        // Unlike the other builders, the picture message never calls updateGmsgType and never sets
        // isCommitting.
        msg.setTp("110");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setMsg(SinglePic.toJson(sp));
        msg.setIsShow("Y");
        // If no login record exists, nm, oid and img stay unset on the message.
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }

        return msg;
    }

    /**
     * 小视频
     *
     * @param ts
     * @param gp
     * @return
     */
    public static GMsg createSmallVideo(TripShare ts, SyLR gp) {
        VideoMsg video = new VideoMsg();
        video.setVideo(ts.getVideo());
        // Only the first path is used, and only its file name is kept, so "/sdcard/a/b.jpg"
        // becomes "b.jpg".
        if (ts.getPaths() != null && ts.getPaths().size() > 0) {
            File f = new File(ts.getPaths().get(0));
            video.setPic(f.getName());
        }

        GMsg msg = new GMsg();
        // gp is dereferenced here without a check, so this builder requires a non-null group.
        if (gp.getGno() != null)
            msg.setGno(gp.getGno());
        msg.setTp("230");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setMsg(VideoMsg.toJson(video));
        msg.setIsShow("Y");
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }
        // 数据入库时判断是否需要置顶 和 群主身份
        LoadChatDataUtils.updateGmsgType(msg, gp.getTp());
        msg.setIsCommitting("Y");

        return msg;
    }

    /**
     * ts转换视频消息
     *
     * @param ts        trip share对象
     * @param tagStrList 标签
     * @return msg对象
     */
    public static GMsg createVideo(TripShare ts, List<String> tagStrList, SyLR gp) {
        // ts is modified in place, so the caller's object keeps the joined tags and, below, the
        // sender oid.
        String tagstr = getTagStr(tagStrList);
        ts.setTgs(tagstr);
        GMsg msg = new GMsg();
        if (gp.getGno() != null)
            msg.setGno(gp.getGno());
        msg.setTp("10");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setIsShow("Y");
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
            // The content object also carries the sender's oid when a login exists.
            ts.setOid(login.getUoid());
        }

        // Serialisation comes after setTgs and setOid so that both values appear in the JSON;
        // moving it earlier would drop them.
        msg.setMsg(TripShare.toJson(ts));
        // 数据入库时判断是否需要置顶 和 群主身份
        LoadChatDataUtils.updateGmsgType(msg, gp.getTp());
        msg.setIsCommitting("Y");
        return msg;
    }


    /**
     * 获取标签字符串,并用","逗号分割
     *
     * @param tagStrList 标签List
     * @return 标签
     */
    public static String getTagStr(List<String> tagStrList) {
        // An empty list yields "", and ["a","b","c"] yields "a,b,c"; the list itself must be
        // non-null.
        String tagStr = "";
        for (int i = 0; i < tagStrList.size(); i++) {
            if (i == 0) {
                tagStr = tagStrList.get(0);
            } else {
                final String str = tagStrList.get(i);
                tagStr = tagStr + "," + str;
            }
        }
        return tagStr;
    }

    /**
     * 生成行程消息
     *
     * @param ts        ts对象
     * @param tagStrList tag
     * @return ts数据
     */
    public static GMsg createTw(TripShare ts, List<String> tagStrList, SyLR gp) {
        String tagstr = getTagStr(tagStrList);
        ts.setTgs(tagstr);
        GMsg msg = new GMsg();
        // Unlike createVideo, this builder accepts a null gp, leaving gno unset and passing a null
        // tp below.
        if (gp != null && gp.getGno() != null)
            msg.setGno(gp.getGno());
        msg.setTp("10");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setIsShow("Y");
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
            ts.setOid(login.getUoid());
        }

        msg.setMsg(TripShare.toJson(ts));
        // 数据入库时判断是否需要置顶 和 群主身份
        LoadChatDataUtils.updateGmsgType(msg, gp != null ? gp.getTp() : null);
        msg.setIsCommitting("Y");
        return msg;
    }

    /**
     * 语音
     *
     * @param uri 路径
     * @param time 长度
     * @return 对象
     */
    public static GMsg createAudioMsg(String uri, int time, SyLR gp) {
        AudioMsg audio = new AudioMsg();
        audio.setAudio(uri);
        // The time argument is stored as the audio's sec field.
        audio.setSec(time);
        // 组织数据
        // 一、消息外层基本信息
        GMsg msg = new GMsg();
        // gp must be non-null, and gno is copied even when it is null.
        msg.setGno(gp.getGno());
        msg.setTp("190"); // 录音
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setMsg(AudioMsg.toJson(audio));
        msg.setIsShow("Y");
        // 二、消息体基本信息
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }

        // 数据入库时判断是否需要置顶 和 群主身份
        LoadChatDataUtils.updateGmsgType(msg, gp.getTp());
        msg.setIsCommitting("Y");
        return msg;
    }

    /**
     * 文字消息封装
     *
     * @param text
     *            文字内容
     * @param atOid
     *            所@人，oid
     * @return 聊天信息体
     */
    public static GMsg createTextMsg(String text, SyLR gp, String atOid) {
        // 内容体
        SingleText singleText = new SingleText();
        singleText.setText(text);
        // The @ target is set on the content only when atOid is given.
        if (atOid != null)
            singleText.setAtOid(atOid);
        // 组织数据
        // 一、消息外层基本信息
        GMsg msg = new GMsg();
        msg.setGno(gp.getGno());
        msg.setTp("80");
        msg.setBf("N");
        msg.setFvr(0L);
        msg.createTmpid();
        msg.setSt("Y");
        msg.setLts(new Date().getTime());
        msg.setMsg(SingleText.toJson(singleText));
        msg.setIsShow("Y");
        // 二、消息体基本信息
        LoginUser login = UserProfileDao.getLoginUserInfo(ViewHolderUtils.getDb());
        if (login != null) {
            msg.setNm(login.getNm());
            msg.setOid(login.getUoid());
            msg.setImg(login.getImg());
        }

        // 数据入库时判断是否需要置顶 和 群主身份
        LoadChatDataUtils.updateGmsgType(msg, gp.getTp());
        msg.setIsCommitting("Y");
        // Only text messages set msgType: a group tp of "25" gives "di", and anything else gives
        // "gp".
        if (gp != null && "25".equals(gp.getTp())) {
            msg.setMsgType("di");
        } else {
            msg.setMsgType("gp");
        }
        return msg;
    }
}
