package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a name card message (tp 40).
 */
public class PersonNameCard extends EntityData {
	private static final long serialVersionUID = 1L;

	private String oid;
	private String nm;
	private String img;
	private String ico;
	private String no;
	private String tel;
	private String gno;
	private String isPublic;

	public String getOid() {
		return oid;
	}

	public String getNm() {
		return nm;
	}

	public String getImg() {
		return img;
	}

	public String getIco() {
		return ico;
	}

	public String getNo() {
		return no;
	}

	public String getTel() {
		return tel;
	}

	public String getGno() {
		return gno;
	}

	public String getIsPublic() {
		return isPublic;
	}

	public static PersonNameCard fromJson(String json) {
		return DataGson.getInstance().fromJson(json, PersonNameCard.class);
	}
}
