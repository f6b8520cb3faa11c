package com.dalvadex.shangm.model;

/**
 * Goes with a request to its Handler: reqId tags the request, resultJson gets the response text
 * (or throwable the failure), and obj/index carry the caller's own data through the round trip.
 */
public class RespData extends EntityData {

    private static final long serialVersionUID = 1L;

    private String reqId;
    private String resultJson;
    private int index;
    private transient Throwable throwable;
    private transient Object obj;

    /**
     * The response envelope (error, error_description) read from json, or null if it does not
     * parse.
     */
    public static RespData fromJson(String json) {
        try {
            return DataGson.getInstance().fromJson(json, RespData.class);
        } catch (Exception e) {
            return null;
        }
    }

    public String getReqId() {
        return reqId;
    }

    public void setReqId(String reqId) {
        this.reqId = reqId;
    }

    public String getResultJson() {
        return resultJson;
    }

    public void setResultJson(String resultJson) {
        this.resultJson = resultJson;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
