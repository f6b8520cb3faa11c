package com.dalvadex.shangm.model.pesonIntr;

import com.dalvadex.shangm.model.EntityData;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 个人相册的一张图片 (an entry of LoginUser.imgs): igId is its key on the server, ig its URL.
 * rankId is the position in the album, set when the album is stored.
 */
@Table(name = "PersonIntr")
public class PersonIntr extends EntityData {

	private static final long serialVersionUID = 1L;

	@Column(name = "igId")
	private String igId;

	@Column(name = "ig")
	private String ig;

	@Column(name = "rankId")
	private int rankId;

	public String getIg() {
		return ig;
	}

	public void setRankId(int rankId) {
		this.rankId = rankId;
	}
}
