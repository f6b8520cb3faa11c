/*
 * Holds one football round's result as two strings, shootPos and catchPos, with no checks on their
 * values; FootballResult nests it under game.
 */
package com.dalvadex.shangm.model;

/**
 * 足球结果
 */

public class FootballGameResultDetail {
    private String shootPos;
    private String catchPos;

    public String getShootPos() {
        return shootPos;
    }

    public String getCatchPos() {
        return catchPos;
    }

    public void setShootPos(String shootPos) {
        this.shootPos = shootPos;
    }

    public void setCatchPos(String catchPos) {
        this.catchPos = catchPos;
    }
}
