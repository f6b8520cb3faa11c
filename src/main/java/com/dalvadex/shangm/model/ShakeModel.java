/*
 * Response to a shake or game play. It carries the inherited code and errors, the group to jump
 * to, the shooter's details and score, surprise image and goal-position strings, and tp, pos, tips
 * and playId strings. fromJson builds the nested GrpModel and KckUsrModel from JSON objects named
 * grp and kickUsr, and an absent key leaves its field null.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;

import java.util.List;

/**
 * @Description: 现在游戏，玩法
 */
public class ShakeModel extends EntityData {
    private GrpModel grp;//跳转的分组
    private KckUsrModel kickUsr;//参与射门者信息和比分
    /**
     * A string, not a boolean: a JSON true arrives as the text true, and the field is null when
     * the key is missing, so compare the text.
     */
    private String isJump;//是否跳分组  true跳 false 不跳
    private String supriseAllPic;//惊喜的占位图
    /**
     * May be null; nothing here ties its length to suprisePos.
     */
    private List<String> suprisePosImg;//惊喜的守门员图片
    private String suprisePos;//惊喜的球门位置
    private String tips;
    private String tp;
    private String pos;
    private String playId;

    public void setTp(String tp) {
        this.tp = tp;
    }

    public void setPlayId(String playId) {
        this.playId = playId;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public String getTp() {

        return tp;
    }

    public String getPlayId() {
        return playId;
    }

    public String getPos() {
        return pos;
    }

    public String getTips() {
        return tips;
    }

    public KckUsrModel getKickUsr() {
        return kickUsr;
    }

    public void setKickUsr(KckUsrModel kickUsr) {
        this.kickUsr = kickUsr;
    }

    /**
     * Gson matches fields to JSON keys by name, so renaming a field, including the suprise ones,
     * changes which key it reads.
     */
    public static ShakeModel fromJson(String json) {
        Gson gson = DataGson.getInstance();
        return gson.fromJson(json, ShakeModel.class);
    }

    public GrpModel getGrp() {
        return grp;
    }

    public void setGrp(GrpModel grp) {
        this.grp = grp;
    }

    public String getIsJump() {
        return isJump;
    }

    public void setIsJump(String isJump) {
        this.isJump = isJump;
    }


    public String getSuprisePos() {

        return suprisePos;
    }

    public List<String> getSuprisePosImg() {
        return suprisePosImg;
    }

    public String getSupriseAllPic() {

        return supriseAllPic;
    }

    public void setSuprisePos(String suprisePos) {

        this.suprisePos = suprisePos;
    }

    public void setSuprisePosImg(List<String> suprisePosImg) {

        this.suprisePosImg = suprisePosImg;
    }

    public void setSupriseAllPic(String supriseAllPic) {

        this.supriseAllPic = supriseAllPic;
    }
}
