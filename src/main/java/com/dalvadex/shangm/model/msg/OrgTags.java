package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.EntityData;

/**
 * A tag shown under a message: an icon and the page it opens.
 */
public class OrgTags extends EntityData {
	private static final long serialVersionUID = 1L;

	private String img;
	private String url;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}
}
