/*
 * Holds the fields of a single JSON result parsed by fromJson. The primitive int fields default to
 * 0, and the Long and String fields default to null until they are set.
 */
package com.dalvadex.shangm.model.redpaper;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

public class RedpaperOpen extends EntityData {

	private static final long serialVersionUID = 1L;

	private String img;
	private String nm;
	private String oid;
	private String sign;
	/**
	 * Primitive int, so it reads 0 when never set, and getTtl boxes it and so never returns null.
	 */
	private int ttl;
	private Long sts;	
	private int ptype;	 
	private String st;
    
	public Long getSts() {
		return sts;
	}
	public void setSts(Long sts) {
		this.sts = sts;
	}
	public Integer getTtl() {
		return ttl;
	}
	/**
	 * Unboxes its argument, so passing null throws NullPointerException. The int overload below
	 * stores the same field.
	 */
	public void setTtl(Integer ttl) {
		this.ttl = ttl;
	}

	public String getSt() {
		return st;
	}
	public void setSt(String st) {
		this.st = st;
	}
	public int getPtype() {
		return ptype;
	}
	public void setPtype(int ptype) {
		this.ptype = ptype;
	}
	public void setTtl(int ttl) {
		this.ttl = ttl;
	}
	public String getImg() {
		return img;
	}
	public void setImg(String img) {
		this.img = img;
	}
	public String getNm() {
		return nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	
	public static RedpaperOpen fromJson(String json){
		return   DataGson.getInstance().fromJson(json, RedpaperOpen.class);
	}

}
