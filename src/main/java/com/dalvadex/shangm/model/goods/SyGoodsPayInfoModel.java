package com.dalvadex.shangm.model.goods;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * Body of the order messages (tp 200, 205): the goods, the buyer and how far the order got.
 */
public class SyGoodsPayInfoModel extends EntityData {
	private static final long serialVersionUID = 1L;

	private String orderId;
	private String orderCode;
	private String prodId;
	private String prodName;
	private String prodType;
	private String prodUnit;
	private String skuId;
	private String skuName;
	private int cnt;
	private Double amt;
	private String amtDisp;
	private String amtTp;
	private Double cutAmt;
	private String isCoin;
	private String payStatus;
	private String payOpenId;
	private String recOpenId;
	private String uName;
	private String mobile;
	private String addr;
	private String remark;
	private String shipping;
	private String shippingNo;
	private String shippingConfirm;
	private String confirmUrl;
	private List<String> imgs;
	private String vc;
	private int sec;

	public String getOrderId() {
		return orderId;
	}

	public String getOrderCode() {
		return orderCode;
	}

	public String getProdId() {
		return prodId;
	}

	public String getProdName() {
		return prodName;
	}

	public String getProdType() {
		return prodType;
	}

	public String getProdUnit() {
		return prodUnit;
	}

	public String getSkuId() {
		return skuId;
	}

	public String getSkuName() {
		return skuName;
	}

	public int getCnt() {
		return cnt;
	}

	public Double getAmt() {
		return amt;
	}

	public String getAmtDisp() {
		return amtDisp;
	}

	public String getAmtTp() {
		return amtTp;
	}

	public Double getCutAmt() {
		return cutAmt;
	}

	public String getIsCoin() {
		return isCoin;
	}

	public String getPayStatus() {
		return payStatus;
	}

	public String getPayOpenId() {
		return payOpenId;
	}

	public String getRecOpenId() {
		return recOpenId;
	}

	public String getuName() {
		return uName;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddr() {
		return addr;
	}

	public String getRemark() {
		return remark;
	}

	public String getShipping() {
		return shipping;
	}

	public String getShippingNo() {
		return shippingNo;
	}

	public String getShippingConfirm() {
		return shippingConfirm;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public List<String> getImgs() {
		return imgs;
	}

	public String getVc() {
		return vc;
	}

	public int getSec() {
		return sec;
	}

	public static SyGoodsPayInfoModel fromJson(String json) {
		return DataGson.getInstance().fromJson(json, SyGoodsPayInfoModel.class);
	}
}
