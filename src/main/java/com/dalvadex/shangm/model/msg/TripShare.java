package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Body of a post (tp 10): text, pictures (imgs on the server, paths before upload), a video
 * or voice clip (vc, sec), and the place it was written.
 */
public class TripShare extends EntityData {
	private static final long serialVersionUID = 1L;

	private String con;
	private List<String> imgs;
	private List<String> paths;
	private String video;
	private String vc;
	private int sec;
	private double lng;
	private double lat;
	private String str;
	private String des;
	private String dist;
	private String ct;
	private String sta;
	private String tgs;
	private String oid;
	private String mid;
	private String gno;
	private String isLive;
	private String liveGno;
	private String isHl;
	private long lts;
	private long ults;
	private String tm;
	private String size;
	private String st;
	private long fvr;
	private String sid;
	private boolean showAllText;
	private boolean showLocation;

	public String getCon() {
		return con;
	}

	public void setCon(String con) {
		this.con = con;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public List<String> getPaths() {
		return paths;
	}

	public void setPaths(List<String> paths) {
		this.paths = paths;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getVc() {
		return vc;
	}

	public void setVc(String vc) {
		this.vc = vc;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public String getStr() {
		return str;
	}

	public void setStr(String str) {
		this.str = str;
	}

	public String getDes() {
		return des;
	}

	public void setDes(String des) {
		this.des = des;
	}

	public String getDist() {
		return dist;
	}

	public void setDist(String dist) {
		this.dist = dist;
	}

	public String getCt() {
		return ct;
	}

	public void setCt(String ct) {
		this.ct = ct;
	}

	public String getSta() {
		return sta;
	}

	public void setSta(String sta) {
		this.sta = sta;
	}

	public String getTgs() {
		return tgs;
	}

	public void setTgs(String tgs) {
		this.tgs = tgs;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getMid() {
		return mid;
	}

	public String getGno() {
		return gno;
	}

	public String getIsLive() {
		return isLive;
	}

	public void setIsLive(String isLive) {
		this.isLive = isLive;
	}

	public String getLiveGno() {
		return liveGno;
	}

	public String getIsHl() {
		return isHl;
	}

	public void setIsHl(String isHl) {
		this.isHl = isHl;
	}

	public long getLts() {
		return lts;
	}

	public long getUlts() {
		return ults;
	}

	public String getTm() {
		return tm;
	}

	public String getSize() {
		return size;
	}

	public String getSt() {
		return st;
	}

	public long getFvr() {
		return fvr;
	}

	public String getSid() {
		return sid;
	}

	public boolean isShowAllText() {
		return showAllText;
	}

	public void setShowAllText(boolean showAllText) {
		this.showAllText = showAllText;
	}

	public void setShowLocation(boolean showLocation) {
		this.showLocation = showLocation;
	}

	public static TripShare fromJson(String json) {
		return DataGson.getInstance().fromJson(json, TripShare.class);
	}

	public static String toJson(TripShare tripShare) {
		return DataGson.getInstance().toJson(tripShare);
	}
}
