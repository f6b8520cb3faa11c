/*
 * Holds one recharge option as seven String fields with plain accessors; it has no table mapping
 * and no JSON helper of its own, and Charges parses these options as part of its list.
 */
package com.dalvadex.shangm.model.charge;

import com.dalvadex.shangm.model.EntityData;

/**
 * 充值选项 item
 */
public class ChargeModel extends EntityData {

	//充值操作的id
	private String optId;
	//支付币数
	private String coin;
	//人民币
	private String amt;
	//显示名
	private String disp;
	//描述
	private String des;

	//显示名
	private String disp2;
	private String choose;

	public String getOptId() {
		return optId;
	}

	/**
	 * coin and amt are Strings, so any sum or comparison of amounts needs parsing first, and a
	 * non-numeric value would fail at that step.
	 */
	public String getCoin() {
		return coin;
	}

	public String getAmt() {
		return amt;
	}

	public String getDisp() {
		return disp;
	}

	public String getDes() {
		return des;
	}


    public String getDisp2() {
        return disp2;
    }

    public String getChoose() {
        return choose;
    }



    public void setOptId(String optId) {
		this.optId = optId;
	}

	public void setCoin(String coin) {
		this.coin = coin;
	}

	public void setAmt(String amt) {
		this.amt = amt;
	}

	public void setDisp(String disp) {
		this.disp = disp;
	}

	public void setDes(String des) {
		this.des = des;
	}

    public void setDisp2(String disp2) {
        this.disp2 = disp2;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }
}
