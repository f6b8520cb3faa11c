/*
 * Holder for one shooter's data: img, nm and oid strings plus shot, goal and score counts as ints.
 * It does not extend EntityData, so it has no code or error fields; ShakeModel nests it as
 * kickUsr.
 */
package com.dalvadex.shangm.model;

/**
 * 参与射门者信息
 */

public class KckUsrModel {
    private String img;
    private String nm;
    private String oid;
    /**
     * The int counts stay 0 when the JSON omits them, so a missing value cannot be told apart from
     * a real zero.
     */
    private int shootCnt;
    private int goalCnt;
    private int score;

    public String getImg() {
        return img;
    }

    public String getNm() {
        return nm;
    }

    public String getOid() {
        return oid;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public int getShootCnt() {
        return shootCnt;
    }

    public int getGoalCnt() {
        return goalCnt;
    }

    public void setShootCnt(int shootCnt) {
        this.shootCnt = shootCnt;
    }

    public void setGoalCnt(int goalCnt) {
        this.goalCnt = goalCnt;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
