/*
 * Generic envelope for replies from HttpEngine: an error code with message, a payload in obj or
 * msgs, and two int fields pt and pn. The two-argument constructor builds a local failure reply
 * and leaves obj and msgs null and the ints zero, as VoteApiImpl does on a network error.
 */
package com.dalvadex.shangm.api;

public class ApiResponse<T> {
    private String error;
    private T obj;
    private T msgs;
    private int pt;
    private int pn;
    private String msg;

    public ApiResponse(String event, String msg) {
        this.error = event;
        this.msg = msg;
    }

    public String getError() {
        return error;
    }

    public T getObj() {
        return obj;
    }

    public T getMsgs() {
        return msgs;
    }

    public int getPt() {
        return pt;
    }

    public int getPn() {
        return pn;
    }

    public String getMsg() {
        return msg;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setObj(T obj) {
        this.obj = obj;
    }

    public void setMsgs(T msgs) {
        this.msgs = msgs;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public void setPn(int pn) {
        this.pn = pn;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
