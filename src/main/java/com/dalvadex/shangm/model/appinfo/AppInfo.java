package com.dalvadex.shangm.model.appinfo;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * The app id kept by AppDao in a single row.
 */
@Table(name = "AppInfo")
public class AppInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(isId = true, name = "id")
    protected long id;

    @Column(name = "appId")
    private String appId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
