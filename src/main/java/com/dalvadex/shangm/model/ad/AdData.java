package com.dalvadex.shangm.model.ad;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 广告 (an entry of AdDataResponse.datas), kept by SyGgDao and looked up by locate (where the ad
 * shows). click tells what a tap opens: "PRO" a product, "URL" the web page url.
 */
@Table(name = "AdData")
public class AdData implements Serializable {

	private static final long serialVersionUID = 1L;

	@Column(isId = true, name = "id")
	protected long id;

	@Column(name = "img")
	private String img;
	@Column(name = "url")
	private String url;
	@Column(name = "click")
	private String click;
	@Column(name = "locate")
	private String locate;

	public String getImg() {
		return img;
	}

	public String getUrl() {
		return url;
	}

	public String getClick() {
		return click;
	}

	public String getLocate() {
		return locate;
	}
}
