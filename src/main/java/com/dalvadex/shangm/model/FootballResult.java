/*
 * Football result response with the inherited code and error fields, the round detail under game
 * and a win count kept as a string. fromJson builds the nested FootballGameResultDetail from a
 * JSON object named game.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;

/**
 * 足球结果
 */

public class FootballResult extends EntityData {
    private FootballGameResultDetail game;
    private String winCnt;
    public String getWinCnt() {
        return winCnt;
    }

    public FootballGameResultDetail getGame() {
        return game;
    }

    public void setWinCnt(String winCnt) {
        this.winCnt = winCnt;
    }

    public void setGame(FootballGameResultDetail game) {
        this.game = game;
    }

    /**
     * A missing game key leaves game null.
     */
    public static FootballResult fromJson(String json) {
        Gson gson = DataGson.getInstance();
        return gson.fromJson(json, FootballResult.class);
    }
}
