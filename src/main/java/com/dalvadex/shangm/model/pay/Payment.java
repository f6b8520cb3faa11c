package com.dalvadex.shangm.model.pay;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * 支付订单: an order (oc) to be paid, with the channels offered ("Y": wallet, walletStored,
 * wechat, ali) and the balances wLeft and sLeft. amount is a decimal string. tp "RECHARGE" is a
 * recharge, which the wallet cannot pay; prodJumpPay "C" always opens the channel choice.
 */
public class Payment extends EntityData {

	private static final long serialVersionUID = 1L;

	private String oc;
	private String amount;
	private String desc;
	private String tp;
	private String mid;
	private String wLeft;
	private String sLeft;
	private String wallet;
	private String walletStored;
	private String wechat;
	private String ali;
	private String prodJumpPay;

	public String getOc() {
		return oc;
	}

	public String getAmount() {
		return amount;
	}

	/**
	 * amount as a number; 0 when there is none.
	 */
	public double getAmountDouble() {
		if (amount == null || amount.trim().length() == 0) {
			return 0;
		}
		return Double.parseDouble(amount.trim());
	}

	public String getDesc() {
		return desc;
	}

	public String getTp() {
		return tp;
	}

	public String getMid() {
		return mid;
	}

	public String getwLeft() {
		return wLeft;
	}

	public String getsLeft() {
		return sLeft;
	}

	public String getWallet() {
		return wallet;
	}

	public String getWalletStored() {
		return walletStored;
	}

	public String getWechat() {
		return wechat;
	}

	public String getAli() {
		return ali;
	}

	public String getProdJumpPay() {
		return prodJumpPay;
	}

	public static Payment fromJson(String json) {
		return DataGson.getInstance().fromJson(json, Payment.class);
	}
}
