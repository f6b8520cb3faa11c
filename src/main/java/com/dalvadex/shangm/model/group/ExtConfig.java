package com.dalvadex.shangm.model.group;

import com.dalvadex.shangm.model.EntityData;

/**
 * A client setting sent with the message buttons; app "ADR_NEW" carries the video recording time.
 */
public class ExtConfig extends EntityData {
	private static final long serialVersionUID = 1L;

	private String app;
	/**
	 * Seconds.
	 */
	private int time;

	public String getApp() {
		return app;
	}

	public int getTime() {
		return time;
	}
}
