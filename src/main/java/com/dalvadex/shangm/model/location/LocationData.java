package com.dalvadex.shangm.model.location;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 定位结果, kept by LocationDataDao; the newest row (largest id) is the current location.
 * beCn is "Y" when the point lies in China, lts the time of the fix.
 */
@Table(name = "LocationData")
public class LocationData extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "cty")
	private String cty;
	@Column(name = "prov")
	private String prov;
	@Column(name = "city")
	private String city;
	@Column(name = "district")
	private String district;
	@Column(name = "street")
	private String street;
	@Column(name = "lat")
	private double lat;
	@Column(name = "lng")
	private double lng;
	@Column(name = "lts")
	private Long lts;
	@Column(name = "beCn")
	private String beCn;

	public String getCty() {
		return cty;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	public String getProv() {
		return prov;
	}

	public void setProv(String prov) {
		this.prov = prov;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public Long getLts() {
		return lts;
	}

	public void setLts(Long lts) {
		this.lts = lts;
	}

	public String getBeCn() {
		return beCn;
	}

	public void setBeCn(String beCn) {
		this.beCn = beCn;
	}
}
