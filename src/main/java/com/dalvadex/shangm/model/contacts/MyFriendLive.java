/*
 * Holds one live-room entry parsed from JSON through the shared DataGson instance: owner fields,
 * area, tags, images and several counters, each with a plain getter and setter. It has no table
 * annotation and no method to write JSON back.
 */
package com.dalvadex.shangm.model.contacts;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;
import com.dalvadex.shangm.model.liveroom.LRoomTag;

import java.util.List;

public class MyFriendLive extends EntityData{

	private static final long serialVersionUID = 1L;

	private String ico;
	private String nm;
	private String oid;   //VIP 控制
	private String area;  //地区
	/**
	 * tags holds LRoomTag objects and igs holds plain strings; both stay null until set or parsed.
	 */
	private List<LRoomTag> tags;  //房间标签
	private List<String> igs;   //直播图片
	private String fansCnt; //粉丝数
	private String reward;  //奖励
	private String red;    //红包
	/**
	 * rewardCnt is the only int counter and starts at 0; fansCnt and readCnt are Strings, so
	 * mixing them in arithmetic needs parsing.
	 */
	private int rewardCnt; //小星星
	/**
	 * A String, not a boolean, so checks compare text.
	 */
	private String isService; //是否签了主播服务协议
	private String readCnt; //阅读数
	/**
	 * The color arrives as text; nothing here checks its format.
	 */
	private String readCntColor; //阅读数颜色
    private String gno;//加为联系人的唯一id

    public String getGno() {
        return gno;
    }

    public void setGno(String gno) {
        this.gno = gno;
    }

    public String getReadCntColor() {
		return readCntColor;
	}
	public void setReadCntColor(String readCntColor) {
		this.readCntColor = readCntColor;
	}
	public String getReadCnt() {
		return readCnt;
	}
	public void setReadCnt(String readCnt) {
		this.readCnt = readCnt;
	}

	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public List<LRoomTag> getTags() {
		return tags;
	}
	public void setTags(List<LRoomTag> tags) {
		this.tags = tags;
	}
	public List<String> getIgs() {
		return igs;
	}
	public void setIgs(List<String> igs) {
		this.igs = igs;
	}

	public String getNm() {
		return nm;
	}
	public void setNm(String nm) {
		this.nm = nm;
	}
	public String getFansCnt() {
		return fansCnt;
	}
	public void setFansCnt(String fansCnt) {
		this.fansCnt = fansCnt;
	}
	public String getReward() {
		return reward;
	}
	public void setReward(String reward) {
		this.reward = reward;
	}
	public String getRed() {
		return red;
	}
	public void setRed(String red) {
		this.red = red;
	}
	public int getRewardCnt() {
		return rewardCnt;
	}
	public void setRewardCnt(int rewardCnt) {
		this.rewardCnt = rewardCnt;
	}
	public String getIsService() {
		return isService;
	}
	public void setIsService(String isService) {
		this.isService = isService;
	}

	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getIco() {
		return ico;
	}
	public void setIco(String ico) {
		this.ico = ico;
	}

	/**
	 * Only parsing is offered; an instance built in code can't be turned back into JSON through
	 * this class.
	 */
	public static MyFriendLive fromJson(String json) {
		return DataGson.getInstance().fromJson(json, MyFriendLive.class);
	}

}
