package com.dalvadex.shangm.model.recomment;

import java.io.Serializable;

/**
 * 顶部提示: one tip text of RecomTopTipsRsp.
 */
public class RecomTopTips implements Serializable {

	private static final long serialVersionUID = 1L;

	private String txt;

	public String getTxt() {
		return txt;
	}
}
