package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.EntityData;

/**
 * A button of the chat input panel (MsgBtnStateResp.gmts).
 */
public class MsgBtnState extends EntityData {
	private static final long serialVersionUID = 1L;

	private String tp;
	private String tname;
	private String ic;
	private String url;
	/**
	 * "H" hides the button.
	 */
	private String ost;

	public String getTp() {
		return tp;
	}

	public String getTname() {
		return tname;
	}

	public String getIc() {
		return ic;
	}

	public String getUrl() {
		return url;
	}

	public String getOst() {
		return ost;
	}
}
