/*
 * Group the user is taken into after a shake or poke. It holds img, nm, pc, a prods list and gno,
 * and is filled from JSON when it appears as the grp field of ShakeModel.
 */
package com.dalvadex.shangm.model;

import java.util.List;

/**
 * 喏一下或者摇一摇，跳进分组
 */
public class GrpModel extends EntityData {
    private String img;
    private String nm;
    private String pc;
    /**
     * Left null, not empty, when the JSON has no prods key, so check for null before iterating.
     */
    private List<String> prods;
    private String gno;

    public String getImg() {
        return img;
    }

    public String getNm() {
        return nm;
    }

    public String getPc() {
        return pc;
    }

    public List<String> getProds() {
        return prods;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public void setPc(String pc) {
        this.pc = pc;
    }

    public void setProds(List<String> prods) {
        this.prods = prods;
    }

    public String getGno() {
        return gno;
    }

    public void setGno(String gno) {
        this.gno = gno;
    }
}
