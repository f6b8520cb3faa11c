package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.EntityData;

/**
 * An ad shown over a live room or the featured list (GroupForbidden.ads).
 */
public class LiveAds extends EntityData {
	private static final long serialVersionUID = 1L;
	/**
	 * tp of an ad that opens url as a web page.
	 */
	public static final String LIVEAD_TYPE_U = "U";
	/**
	 * tp of an ad that opens the goods named by purl.
	 */
	public static final String LIVEAD_TYPE_P = "P";

	private String adId;
	private String img;
	private String url;
	private String tp;
	private LiveAdsPurl purl;

	public String getAdId() {
		return adId;
	}

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getTp() {
		return tp;
	}

	public LiveAdsPurl getPurl() {
		return purl;
	}
}
