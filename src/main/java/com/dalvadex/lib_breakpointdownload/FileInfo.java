/*
 * Stores one download's state as an xUtils table row. The downloader looks the row up by gmid,
 * resumes from now, and marks finished when it pauses or completes.
 */
package com.dalvadex.lib_breakpointdownload;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * file down info
 */
@Table(name = "FileInfo")
public class FileInfo implements Serializable {

    /**
     * Primary key assigned on save; lookups in this library use gmid instead.
     */
    @Column(isId = true, name = "id")
    protected long id;

    @Column(name = "gmid")
    private String gmid;

    /**
     * "N" after a pause, "Y" after a completed download, and null before either happens.
     */
    @Column(name="finished")
    private String finished;

    // 文件起始位置（下载到那里中断了 下次接着下载）
    @Column(name = "start")
    private int start;

    // 文件结束位置
    @Column(name = "length")
    private int length;

    // 文件中断位置
    @Column(name = "now")
    private int now;

    /**
     * Address the worker thread requests, copied from the constructor's url when the row is first
     * created.
     */
    @Column(name = "url")
    private String url;

    public String getUrl() {
        return url;
    }

    public String getGmid() {
        return gmid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setGmid(String gmid) {
        this.gmid = gmid;
    }

    public long getId() {
        return id;
    }

    public int getLength() {
        return length;
    }

    public int getStart() {
        return start;
    }

    public int getNow() {
        return now;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setNow(int now) {
        this.now = now;
    }

    public String getFinished() {
        return finished;
    }

    public void setFinished(String finished) {
        this.finished = finished;
    }
}
