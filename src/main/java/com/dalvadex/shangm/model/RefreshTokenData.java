/*
 * EntityData subclass that bundles an HTTP request's RequestParams, an Android Handler, a raw
 * response string and a RespData with the inherited code and error fields. It has no fromJson, and
 * each of the four is set only through its setter.
 */
package com.dalvadex.shangm.model;

import android.os.Handler;

import org.xutils.http.RequestParams;

public class RefreshTokenData extends EntityData {
    private static final long serialVersionUID = -2863600707681645788L;
    /**
     * Leave this null before Java-serializing the object: Handler does not implement Serializable,
     * so writing it throws NotSerializableException.
     */
    private Handler handler;
    private RequestParams params;
    private String respJosn;
    
    public String getRespJosn() {
        return respJosn;
    }

    
    public void setRespJosn(String respJosn) {
        this.respJosn = respJosn;
    }


    public RequestParams getParams() {
        return params;
    }

    public void setParams(RequestParams params) {
        this.params = params;
    }

    public Handler getHandler() {
        return handler;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }


    /**
     * Package-private, unlike the other fields, so classes in this package can read it without the
     * getter.
     */
    RespData respData;


    public RespData getRespData() {
        return respData;
    }


    public void setRespData(RespData respData) {
        this.respData = respData;
    }

}
