/*
 * Holds a response read from JSON by fromJson through DataGson: a list of SyLR group entries,
 * several string lists, a list of DeleteSystemMsg items and a few single strings. Nothing is
 * derived or checked here. Each accessor passes its field straight through, and any list absent
 * from the JSON is null rather than empty.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.msg.DeleteSystemMsg;

import java.util.List;

public class SyLrResp extends EntityData {
    private static final long serialVersionUID = -144426849921561052L;

    private String lts;

    private List<SyLR> groups;
    private List<String> topGnos;
    private List<String> kfTipsGnos;
    private List<String> noDelGnos;
    private String defaultJumpGno;
    private List<String> liveRmTips;
    private List<DeleteSystemMsg> msgsToDelete;
    /**
     * Held as a plain string; nothing in this class parses it as a time.
     */
    private String liveBanTime;

    /**
     * Starts as "N", so a fresh instance reports "N" until setIsNewUsr or the parser supplies
     * another value.
     */
    private String isNewUsr = "N";

    private List<String> imgRes;

    public List<String> getLiveRmTips() {
        return liveRmTips;
    }

    public void setLiveRmTips(List<String> liveRmTips) {
        this.liveRmTips = liveRmTips;
    }

    public List<DeleteSystemMsg> getMsgsToDelete() {
        return msgsToDelete;
    }

    public void setMsgsToDelete(List<DeleteSystemMsg> msgsToDelete) {
        this.msgsToDelete = msgsToDelete;
    }

    public String getLiveBanTime() {
        return liveBanTime;
    }

    public void setLiveBanTime(String liveBanTime) {
        this.liveBanTime = liveBanTime;
    }

    public String getLts() {
        return lts;
    }

    public void setLts(String lts) {
        this.lts = lts;
    }

    public List<SyLR> getGroups() {
        return groups;
    }

    public void setGroups(List<SyLR> groups) {
        this.groups = groups;
    }

    public String getIsNewUsr() {
        return isNewUsr;
    }

    public void setIsNewUsr(String isNewUsr) {
        this.isNewUsr = isNewUsr;
    }

    /**
     * Any parse failure comes from DataGson. The SyLR objects in groups are built by the same
     * parser, so their tfInfoStr and tfInfo follow the rules in SyLR.
     */
    public static SyLrResp fromJson(String json) {
        return DataGson.getInstance().fromJson(json, SyLrResp.class);
    }

    public List<String> getTopGnos() {
        return topGnos;
    }

    public List<String> getKfTipsGnos() {
        return kfTipsGnos;
    }

    public List<String> getNoDelGnos() {
        return noDelGnos;
    }

    public String getDefaultJumpGno() {
        return defaultJumpGno;
    }

    public void setTopGnos(List<String> topGnos) {
        this.topGnos = topGnos;
    }

    public void setKfTipsGnos(List<String> kfTipsGnos) {
        this.kfTipsGnos = kfTipsGnos;
    }

    public void setNoDelGnos(List<String> noDelGnos) {
        this.noDelGnos = noDelGnos;
    }

    public void setDefaultJumpGno(String defaultJumpGno) {
        this.defaultJumpGno = defaultJumpGno;
    }

    public List<String> getImgRes() {
        return imgRes;
    }

    public void setImgRes(List<String> imgRes) {
        this.imgRes = imgRes;
    }
}
