package com.dalvadex.shangm.model.liveroom;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

import java.util.List;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * A live room as the room lists and the live-room message (its body) carry it. Stored in the
 * xUtils table LRoom (LRoomDao), which searches nm, usrNm, area, tag and spelling.
 */
@Table(name = "LRoom")
public class LRoom extends EntityData {
	private static final long serialVersionUID = 1L;

	@Column(name = "gno")
	private String gno;

	@Column(name = "nm")
	private String nm;

	@Column(name = "img")
	private String img;

	@Column(name = "ico")
	private String ico;

	@Column(name = "oid")
	private String oid;

	@Column(name = "usrNm")
	private String usrNm;

	@Column(name = "fansCnt")
	private String fansCnt;

	@Column(name = "isOffical")
	private String isOffical;

	@Column(name = "isService")
	private String isService;

	@Column(name = "changeSelected")
	private String changeSelected;

	@Column(name = "tag")
	private String tag;

	@Column(name = "area")
	private String area;

	@Column(name = "spelling")
	private String spelling;

	@Column(name = "sortLetters")
	private String sortLetters;

	/**
	 * Pictures of the room.
	 */
	private List<String> igs;
	private List<String> adminIds;

	public String getGno() {
		return gno;
	}

	public void setGno(String gno) {
		this.gno = gno;
	}

	public String getNm() {
		return nm;
	}

	public void setNm(String nm) {
		this.nm = nm;
	}

	public String getImg() {
		return img;
	}

	public void setIco(String ico) {
		this.ico = ico;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public String getUsrNm() {
		return usrNm;
	}

	public String getFansCnt() {
		return fansCnt;
	}

	public String getIsOffical() {
		return isOffical;
	}

	public String getIsService() {
		return isService;
	}

	public void setIsService(String isService) {
		this.isService = isService;
	}

	public String getChangeSelected() {
		return changeSelected;
	}

	public List<String> getIgs() {
		return igs;
	}

	public List<String> getAdminIds() {
		return adminIds;
	}

	public static LRoom fromJson(String json) {
		return DataGson.getInstance().fromJson(json, LRoom.class);
	}

	public static String toJson(LRoom lRoom) {
		return DataGson.getInstance().toJson(lRoom);
	}
}
