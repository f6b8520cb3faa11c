package com.dalvadex.shangm.model;

/**
 * The JSON body of a text message or of a pushed notice: text, the @-mentioned open id (aoid),
 * content and gno.
 */
public class PushContent {

    private String text;
    private String aoid;
    private String content;
    private String gno;

    /**
     * Null when json is not a PushContent object.
     */
    public static PushContent fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, PushContent.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getText() {
        return text;
    }

    public String getAoid() {
        return aoid;
    }

    public String getContent() {
        return content;
    }

    public String getGno() {
        return gno;
    }
}
