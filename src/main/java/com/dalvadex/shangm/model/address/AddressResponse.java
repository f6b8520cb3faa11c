package com.dalvadex.shangm.model.address;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

/**
 * 收货地址列表接口的响应
 */
public class AddressResponse extends EntityData {

	private static final long serialVersionUID = 1L;

	private List<Address> addrs;

	public List<Address> getAddrs() {
		return addrs;
	}

	public static AddressResponse fromJson(String json) {
		return DataGson.getInstance().fromJson(json, AddressResponse.class);
	}
}
