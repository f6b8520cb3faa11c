package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a video message (tp 230): video and thumbnail keys, length tm and size, and where it
 * was sent.
 */
public class VideoMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	private String video;
	private String pic;
	private String tm;
	private String size;
	private String city;
	private double lat;
	private double lng;
	private String state;

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getTm() {
		return tm;
	}

	public String getSize() {
		return size;
	}

	public String getCity() {
		return city;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public String getState() {
		return state;
	}

	public static VideoMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, VideoMsg.class);
	}

	public static String toJson(VideoMsg videoMsg) {
		return DataGson.getInstance().toJson(videoMsg);
	}
}
