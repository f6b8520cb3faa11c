/*
 * Serializable description of a link or file. It holds nm, ext, tp, urlName, icon and size as
 * strings, plus gmid and gno, which tie it to a chat message and group. fromJson and toJson
 * convert it with the shared DataGson, so an instance can be kept as a JSON string and restored
 * with the same field names.
 */
package com.dalvadex.shangm.model;

import com.google.gson.Gson;

import java.io.Serializable;

/**
 * 链接和文件基类
 */
public class MyFile implements Serializable {
	private String nm;
	private String ext;
	private String tp;
	private String urlName;
	private String icon;
	/**
	 * Kept as a string exactly as received, so any size arithmetic needs parsing first.
	 */
	private String size;
	private String gmid;//文件所对应的msgId
	private String gno;//聊天的分组id
	
	
	
	public String getNm() {
		return nm;
	}
	public String getExt() {
		return ext;
	}
	public String getTp() {
		return tp;
	}
	public String getUrlName() {
		return urlName;
	}
	public String getIcon() {
		return icon;
	}
	public String getSize() {
		return size;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
	public void setExt(String ext) {
		this.ext = ext;
	}
	public void setTp(String tp) {
		this.tp = tp;
	}
	public void setUrlName(String urlName) {
		this.urlName = urlName;
	}
	public void setIcon(String icon) {
		this.icon = icon;
	}
	public void setSize(String size) {
		this.size = size;
	}
	public String getGmid() {
		return gmid;
	}
	public void setGmid(String gmid) {
		this.gmid = gmid;
	}
	public String getGno() {
		return gno;
	}
	public void setGno(String gno) {
		this.gno = gno;
	}
	
	public static MyFile fromJson(String json) {
		Gson gson = DataGson.getInstance();
		return gson.fromJson(json, MyFile.class);
	}

	public static String toJson(MyFile file) {
		Gson gson = DataGson.getInstance();
		return gson.toJson(file);
	}
}
