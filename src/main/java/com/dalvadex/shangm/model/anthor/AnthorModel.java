/*
 * Holds one identity-document record as public String fields with matching accessors, and converts
 * it to and from JSON with a Gson passed in by the caller. The class also defines single-letter
 * codes: six for document kinds and four for review states.
 */
package com.dalvadex.shangm.model.anthor;

import com.google.gson.Gson;
import com.dalvadex.shangm.model.EntityData;

public class AnthorModel extends EntityData {

    /**
     * All ten codes are distinct letters, so a code alone tells which constant it is; nothing here
     * checks that a field holds one of them.
     */
    public static final String S_HZ = "P";//护照
    public static final String S_SFZ = "I";//身份证
    public static final String S_DYZ = "G";//工作类证书
    public static final String S_XSZ = "S";//学生类证书
    public static final String S_LDZ = "L";//居留证书
    public static final String S_Trip_MP = "T";//回乡证
    public static final String WAIT_SUBMIT = "O";//等待提交
    public static final String AUDITING = "R";//审核中
    public static final String AUDTIED = "Y";//已经审核
    public static final String NO_PASS = "N";//不通过

    /**
     * The fields are public as well as having accessors, so callers can bypass the setters.
     */
    public String nm;//类型中文名字

    public String oiId;//认证图片id

    public String oiUrl;

    public String iType;

    public String zb;

    public String getNm() {
        return nm;
    }

    public void setNm(String nm) {
        this.nm = nm;
    }

    public String getOiId() {
        return oiId;
    }

    public void setOiId(String oiId) {
        this.oiId = oiId;
    }

    public String getOiUrl() {
        return oiUrl;
    }

    public void setOiUrl(String oiUrl) {
        this.oiUrl = oiUrl;
    }

    public String getiType() {
        return iType;
    }

    public void setiType(String iType) {
        this.iType = iType;
    }

    public String getZb() {
        return zb;
    }

    public void setZb(String zb) {
        this.zb = zb;
    }

    public static AnthorModel fromJson(Gson gson,String json){
        return gson.fromJson(json,AnthorModel.class);
    }

    public static String toJson(Gson gson,AnthorModel anthor){
        return gson.toJson(anthor);
    }
}
