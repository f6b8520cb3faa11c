/*
 * Holds the settings read when paying for or sharing a group: display texts and a link, a price in
 * ePrice, admin ids, share-to-peer switches with the chosen group ids, expert fee details and a
 * pass flag with its tip. fromJson fills it in one call through DataGson, and callers then read it
 * through the accessors. No method computes or checks a value, and the switches are Y/N strings
 * per their field comments.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

public class GroupPayment extends EntityData {

	private static final long serialVersionUID = 1L;
	/**
	 * bg, tips and tipsUrl are plain strings with no initial value, so each reads null until set.
	 */
	private String bg;
	private String tips;
	private String tipsUrl;
	private String nm;
	private String ep;
	/**
	 * A double, so an amount like 0.1 is held only approximately; format or round it before
	 * display or comparison.
	 */
	private double ePrice;
	private String eTips;
	/**
	 * 密码转让用户id Odj列表
	 */
	private List<String> adminIds;
	/**
	 * 是否分享到同行且发放红包，Y：是 N：否
	 */
	private String isShare;

	/**
	 * 标记用户选中的是否分享同行
	 * Y：选中 N：未选中
	 */
	private String selectedOpen;
	/**
	 * 是否允许设置分享同行 Y : 是 N：否
	 */
	private String isSetOpen;

	/**
	 * 专家选中分享同行配置群 ID
	 */
	private List<String> stOpenIds;

	/**
	 * 本人是否是群主加密专家
	 * Y：是
	 * N：不是
	 */
	private String isExpr;

	/**
	 * 专家费用提示链接
	 */
	private String feeUrl;

	/**
	 * 当前选中群名称
	 */
	private String pcStr;

	/**
	 * 只读
	 */
	private String readCnt;

	/**
	 * 专家费用 群价值
	 * 社群价值
	 *
	 */
	private int pc;

	/**
	 * 是否达到口令即可赏红包标准
	 */
	private String isPassYx;

	public void setIsPassYx(String isPassYx) {
		this.isPassYx = isPassYx;
	}

	/**
	 * Writes yxTips, which is declared after these accessors rather than with the other fields.
	 */
	public void setYxTips(String yxTips) {
		this.yxTips = yxTips;
	}

	public String getIsPassYx() {
		return isPassYx;
	}

	public String getYxTips() {
		return yxTips;
	}

	/**
	 * 溢流不足提示
	 */
	private String yxTips;

	public String getFeeUrl() {
		return feeUrl;
	}

	public void setFeeUrl(String feeUrl) {
		this.feeUrl = feeUrl;
	}

	public String getIsExpr() {
		return isExpr;
	}

	public void setIsExpr(String isExpr) {
		this.isExpr = isExpr;
	}

	/**
	 * Returns the held list, not a copy, so a caller's edits change this object.
	 */
	public List<String> getStOpenIds() {
		return stOpenIds;
	}

	public String getIsSetOpen() {
		return isSetOpen;
	}

	public void setStOpenIds(List<String> stOpenIds) {
		this.stOpenIds = stOpenIds;
	}

	public void setIsSetOpen(String isSetOpen) {
		this.isSetOpen = isSetOpen;
	}

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	public String getTips() {
		return tips;
	}

	public void setTips(String tips) {
		this.tips = tips;
	}

	public String getTipsUrl() {
		return tipsUrl;
	}

	public void setTipsUrl(String tipsUrl) {
		this.tipsUrl = tipsUrl;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public double getePrice() {
		return ePrice;
	}

	public void setePrice(double ePrice) {
		this.ePrice = ePrice;
	}

	public String geteTips() {
		return eTips;
	}

	public void seteTips(String eTips) {
		this.eTips = eTips;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public void setAdminIds(List<String> adminIds) {
		this.adminIds = adminIds;
	}

	/**
	 * Static parser; the object comes back as DataGson builds it, with no defaults filled in
	 * afterwards.
	 */
	public static GroupPayment fromJson(String json) {
		return DataGson.getInstance().fromJson(json, GroupPayment.class);
	}

	public String getIsShare() {
		return isShare;
	}

	public void setIsShare(String isShare) {
		this.isShare = isShare;
	}

	public String getSelectedOpen() {
		return selectedOpen;
	}

	public void setSelectedOpen(String selectedOpen) {
		this.selectedOpen = selectedOpen;
	}

	/**
	 * pc is an int while pcStr and readCnt are strings, so any number carried in those strings
	 * needs parsing before arithmetic.
	 */
	public int getPc() {
		return pc;
	}

	public void setPc(int pc) {
		this.pc = pc;
	}

	public String getReadCnt() {
		return readCnt;
	}

	public void setReadCnt(String readCnt) {
		this.readCnt = readCnt;
	}

	public String getPcStr() {
		return pcStr;
	}

	public void setPcStr(String pcStr) {
		this.pcStr = pcStr;
	}

	private String eBtn;//加密专家领取按钮文案

	public String geteBtn() {
		return eBtn;
	}

	public void seteBtn(String eBtn) {
		this.eBtn = eBtn;
	}
}
