package com.dalvadex.shangm.act.chat.mssagefunc.video;

import java.io.Serializable;

/**
 * A local video: the video file and its thumbnail picture.
 */
public class EntityVideo implements Serializable {
	private static final long serialVersionUID = 1L;

	private String videoPath;
	private String thumbPath;

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public String getThumbPath() {
		return thumbPath;
	}

	public void setThumbPath(String thumbPath) {
		this.thumbPath = thumbPath;
	}
}
