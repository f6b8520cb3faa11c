/*
 * Represents one group entry that is both persisted to the xUtils table "SyLR" and read from or
 * written to JSON via DataGson. Fields marked @Column are the stored columns. ordId, isSetOpen,
 * stOpenIds, tfInfo, lastMsg and grpPayAmount carry no annotation, so they are not mapped to
 * columns. The tfInfo map has a string twin, tfInfoStr, which is the stored column, and getTfInfo
 * and getTfInfoStr bridge the two through JSON. Instances sort by the rank inherited from
 * BaseGroup, highest first.
 */
package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.msg.GMsg;

import java.util.List;
import java.util.Map;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

@Table(name = "SyLR")
public class SyLR extends BaseGroup implements Comparable<SyLR>{
	private static final long serialVersionUID = -283774802804555449L;
	@Column(name = "isTop")
	private String isTop;
	@Column(name = "serviceProId")
	private String serviceProId;
	@Column(name = "serviceProDate")
	private String serviceProDate;
	@Column(name = "isService")
	private String isService;
	@Column(name = "beMineLive")
	private int beMineLive;
	@Column(name = "ltMsg")
	private String ltMsg;
	@Column(name = "unRead")
	private int unRead;
	@Column(name = "ep")
	private String ep;
	@Column(name = "otp")
	private String otp;
	@Column(name = "tips")
	private String tips;
	@Column(name = "tipsUrl")
	private String tipsUrl;
	
	private String ordId;
	
	@Column(name = "yxTips")
	private String yxTips;
	@Column(name = "isPassYx")
	private String isPassYx;
	private String isSetOpen;

	@Column(name = "eTips")
	private String eTips;
	@Column(name = "eBtn")
	private String eBtn;

	@Column(name = "isHideNotShow")
	private String isHideNotShow;

	@Column(name = "bg")
	private String bg;

	@Column(name = "adminIdsStr")
	private String adminIdsStr;

	private List<String> stOpenIds;

	private Map<String, String> tfInfo;

	private GMsg lastMsg;

    /**
     * Stored column for the JSON form of tfInfo; getTfInfo parses only this string, and
     * getTfInfoStr falls back to it when tfInfo is null.
     */
    @Column(name = "tfInfoStr")
    private String tfInfoStr;

	/**
	 * Starts as "Y" on construction, so a fresh instance reports "Y" until setIsShow changes it,
	 * even to null.
	 */
	@Column(name="isShow")
	private String isShow = "Y";

	private double grpPayAmount;

	public String getBg() {
		return bg;
	}

	public void setBg(String bg) {
		this.bg = bg;
	}

	// Parsed from the stored tfInfoStr, not from the tfInfo field
	public Map<String, String> getTfInfo() {
        // An empty string is treated like null, so both a null tfInfoStr and "" give a null map,
        // and any other text goes to the parser. Because Map.class is a raw type, the value types
        // inside the returned map are whatever the parser produces and are not checked as String.
        if(tfInfoStr!=null && !"".equals(tfInfoStr)){
            return DataGson.getInstance().fromJson(tfInfoStr, Map.class);
        }else{
            return null;
        }
	}

    /**
     * Serializes tfInfo afresh on each call, so changes made to that map after setTfInfo appear in
     * the next result; the tfInfoStr field itself is never updated here.
     */
    public String getTfInfoStr() {
        // A non-null tfInfo takes precedence over tfInfoStr and is rendered as JSON.
        return tfInfo != null ? DataGson.getInstance().toJson(tfInfo) : tfInfoStr;
    }

    /**
     * Only this field is set; tfInfoStr, and therefore what getTfInfo returns, stays as it was
     * until setTfInfoStr is called.
     */
    public void setTfInfo(Map<String, String> tfInfo) {
        this.tfInfo = tfInfo;
    }

    public void setTfInfoStr(String tfInfoStr) {
        this.tfInfoStr = tfInfoStr;
    }

    public String getAdminIdsStr() {
		return adminIdsStr;
	}

	public void setAdminIdsStr(String adminIdsStr) {
		this.adminIdsStr = adminIdsStr;
	}

	public String getIsShow() {
		return isShow;
	}

	public void setIsShow(String isShow) {
		this.isShow = isShow;
	}

	public String getIsHideNotShow() {
		return isHideNotShow;
	}

	public void setIsHideNotShow(String isHideNotShow) {
		this.isHideNotShow = isHideNotShow;
	}

	public double getGrpPayAmount() {
		return grpPayAmount;
	}

	public void setGrpPayAmount(double grpPayAmount) {
		this.grpPayAmount = grpPayAmount;
	}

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

	public void setIsPassYx(String isPassYx) {
		this.isPassYx = isPassYx;
	}

	public void setYxTips(String yxTips) {
		this.yxTips = yxTips;
	}

	public String getIsPassYx() {
		return isPassYx;
	}

	public String getYxTips() {
		return yxTips;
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

	public String geteTips() {
		return eTips;
	}

	public void seteTips(String eTips) {
		this.eTips = eTips;
	}

	public GMsg getLastMsg() {
		return lastMsg;
	}

	public void setLastMsg(GMsg lastMsg) {
		this.lastMsg = lastMsg;
	}

	public String getOrdId() {
		return ordId;
	}

	public void setOrdId(String ordId) {
		this.ordId = ordId;
	}




	public String getIsTop() {
		return isTop;
	}

	public void setIsTop(String isTop) {
		this.isTop = isTop;
	}

	public String getLtMsg() {
		return ltMsg;
	}

	public void setLtMsg(String ltMsg) {
		this.ltMsg = ltMsg;
	}

	public int getUnRead() {
		return unRead;
	}

	public void setUnRead(int unRead) {
		this.unRead = unRead;
	}

	public String getEp() {
		return ep;
	}

	public void setEp(String ep) {
		this.ep = ep;
	}

	public String getOtp() {
		return otp;
	}

	public void setOtp(String otp) {
		this.otp = otp;
	}


	@Column(name = "msgOpenId")
	private String msgOpenId;

	public String getMsgOpenId() {
		return msgOpenId;
	}

	public void setMsgOpenId(String msgOpenId) {
		this.msgOpenId = msgOpenId;
	}

	public static  SyLR fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SyLR.class);
	}

	public static String toJson(SyLR gp) {
		return DataGson.getInstance().toJson(gp);
	}

	@Override
	public int compareTo(SyLR another) {
		// Subtracts this rank from the other's, so higher ranks sort first: with this rank 2 and
		// another rank 5, v is 3, a positive result that places this entry after the other.
		int v = another.getRank() - getRank();
		return v;
	}

	public int getBeMineLive() {
		return beMineLive;
	}

	public void setBeMineLive(int beMineLive) {
		this.beMineLive = beMineLive;
	}

	public String getIsService() {
		return isService;
	}

	public void setIsService(String isService) {
		this.isService = isService;
	}

	public String getServiceProId() {
		return serviceProId;
	}

	public void setServiceProId(String serviceProId) {
		this.serviceProId = serviceProId;
	}

	public String getServiceProDate() {
		return serviceProDate;
	}

	public void setServiceProDate(String serviceProDate) {
		this.serviceProDate = serviceProDate;
	}

	public String geteBtn() {
		return eBtn;
	}

	public void seteBtn(String eBtn) {
		this.eBtn = eBtn;
	}
}
