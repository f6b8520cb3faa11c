package com.dalvadex.shangm.model.logging;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 行为日志: one user action (act) waiting in the table LogAction until LogActionSyncService
 * uploads it. sTm/eTm are its start and end time.
 */
@Table(name = "LogAction")
public class LogAction extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "act")
	private String act;
	@Column(name = "oid")
	private String oid;
	@Column(name = "gno")
	private String gno;
	@Column(name = "gmid")
	private String gmid;
	@Column(name = "sTm")
	private long sTm;
	@Column(name = "eTm")
	private long eTm;
	@Column(name = "lat")
	private double lat;
	@Column(name = "lng")
	private double lng;
	@Column(name = "cty")
	private String cty;
	@Column(name = "city")
	private String city;
	@Column(name = "fromCty")
	private String fromCty;
	@Column(name = "fromProv")
	private String fromProv;
	@Column(name = "fromCity")
	private String fromCity;
	@Column(name = "fromLat")
	private double fromLat;
	@Column(name = "fromLng")
	private double fromLng;
	@Column(name = "remark")
	private String remark;

	public void setAct(String act) {
		this.act = act;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public void setGmid(String gmid) {
		this.gmid = gmid;
	}

	public long getsTm() {
		return sTm;
	}

	public void setsTm(long sTm) {
		this.sTm = sTm;
	}

	public void seteTm(long eTm) {
		this.eTm = eTm;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public void setCty(String cty) {
		this.cty = cty;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setFromCty(String fromCty) {
		this.fromCty = fromCty;
	}

	public void setFromProv(String fromProv) {
		this.fromProv = fromProv;
	}

	public void setFromCity(String fromCity) {
		this.fromCity = fromCity;
	}

	public void setFromLat(double fromLat) {
		this.fromLat = fromLat;
	}

	public void setFromLng(double fromLng) {
		this.fromLng = fromLng;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
