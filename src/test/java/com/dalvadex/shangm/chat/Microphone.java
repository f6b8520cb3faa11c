package com.dalvadex.shangm.chat;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's microphone as AudioRecord reaches it: it always hears something, and its minimum
 * buffer holds whole frames (Robolectric's own counts a 16-bit frame as 2 bytes whatever the
 * channels, which the framework then refuses for stereo).
 */
@Implements(AudioRecord.class)
public class Microphone {
	@Implementation
	protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
		return sampleRate / 4 * channels * 2;
	}

	@Implementation
	protected int native_start(int event, int session) {
		return 0;
	}

	@Implementation
	protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
		return size;
	}
}
