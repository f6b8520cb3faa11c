/*
 * Share content response holding a title, a pic string and a picKey, plus the inherited code and
 * error fields, all read from JSON by field name through the shared DataGson instance.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;

/**
 * 分享标题和图片
 */
public class GetNewsModel extends EntityData {

    private String title;
    private String pic;
    private String picKey;

    public String getTitle() {
        return title;
    }

    public String getPic() {
        return pic;
    }

    public String getPicKey() {
        return picKey;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public void setPicKey(String picKey) {
        this.picKey = picKey;
    }

    /**
     * Any key missing from the JSON leaves its field null, so check title and pic before use.
     */
    public static GetNewsModel fromJson(String json) {
        Gson gson = DataGson.getInstance();
        return gson.fromJson(json, GetNewsModel.class);
    }
}
