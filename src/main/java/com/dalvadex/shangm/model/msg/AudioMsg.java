package com.dalvadex.shangm.model.msg;

import com.dalvadex.shangm.model.DataGson;
import com.dalvadex.shangm.model.EntityData;

/**
 * Body of a voice message (tp 190): the audio key or local path and its length in seconds.
 */
public class AudioMsg extends EntityData {
	private static final long serialVersionUID = 1L;

	private String audio;
	private int sec;

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getSec() {
		return sec;
	}

	public void setSec(int sec) {
		this.sec = sec;
	}

	public static AudioMsg fromJson(String json) {
		return DataGson.getInstance().fromJson(json, AudioMsg.class);
	}

	public static String toJson(AudioMsg audioMsg) {
		return DataGson.getInstance().toJson(audioMsg);
	}
}
