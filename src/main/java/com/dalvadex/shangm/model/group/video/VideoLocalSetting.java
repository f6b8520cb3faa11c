package com.dalvadex.shangm.model.group.video;

import com.dalvadex.shangm.model.EntityData;

/**
 * Whether videos on the phone may be sent.
 */
public class VideoLocalSetting extends EntityData {
	private static final long serialVersionUID = 1L;

	/**
	 * "Y" lets a video be picked from the phone.
	 */
	private String enableLocal;

	public String getEnableLocal() {
		return enableLocal;
	}
}
