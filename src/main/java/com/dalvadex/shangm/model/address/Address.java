package com.dalvadex.shangm.model.address;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 收货地址, kept by SyAddrDao, one row per addrId. isDefault is "Y" for the default address and
 * "N" for the others.
 */
@Table(name = "Address")
public class Address extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "addrId")
	private String addrId;
	@Column(name = "nm")
	private String nm;
	@Column(name = "mobile")
	private String mobile;
	@Column(name = "addr")
	private String addr;
	@Column(name = "isDefault")
	private String isDefault;
	@Column(name = "areaName1")
	private String areaName1;
	@Column(name = "areaName2")
	private String areaName2;

	public String getAddrId() {
		return addrId;
	}

	public String getNm() {
		return nm;
	}

	public String getMobile() {
		return mobile;
	}

	public String getAddr() {
		return addr;
	}

	public String getIsDefault() {
		return isDefault;
	}

	public void setIsDefault(String isDefault) {
		this.isDefault = isDefault;
	}

	public String getAreaName1() {
		return areaName1;
	}

	public String getAreaName2() {
		return areaName2;
	}
}
