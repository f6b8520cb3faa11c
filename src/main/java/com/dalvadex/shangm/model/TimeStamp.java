package com.dalvadex.shangm.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The last-sync time (lts) kept for one request path or cursor key (url).
 */
@Table(name = "TimeStamp")
public class TimeStamp implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(isId = true, name = "id")
    protected long id;

    @Column(name = "url")
    private String url;
    @Column(name = "lts")
    private String lts;

    public String getUrl() {
        return url;
    }

    public void seturl(String url) {
        this.url = url;
    }

    public String getLts() {
        return lts;
    }

    public void setLts(String lts) {
        this.lts = lts;
    }
}
