package com.dalvadex.shangm.act.chat.mssagefunc.videocompress;

import android.content.Context;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.FFmpegExecuteResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpegLoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Video compression through the bundled ffmpeg binary: loads the binary and runs ffmpeg commands,
 * reporting through InitListener and CompressListener.
 */
public class Compressor {

	public FFmpeg ffmpeg;

	public Compressor(Context context) {
		ffmpeg = FFmpeg.getInstance(context);
	}

	/** Installs the ffmpeg binary for this device's CPU; reports success or the reason it failed. */
	public void loadBinary(final InitListener listener) {
		try {
			ffmpeg.loadBinary(new FFmpegLoadBinaryResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess() {
					listener.onLoadSuccess();
				}

				@Override
				public void onFailure() {
					listener.onLoadFail("ffmpeg binary could not be loaded");
				}
			});
		} catch (FFmpegNotSupportedException e) {
			listener.onLoadFail(e.getMessage());
		}
	}

	/**
	 * Runs ffmpeg with the arguments of cmd, separated by single spaces, and reports its progress
	 * lines and its final output.
	 */
	public void execVCommand(String cmd, final CompressListener listener) {
		try {
			ffmpeg.execute(cmd.split(" "), new FFmpegExecuteResponseHandler() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {
				}

				@Override
				public void onSuccess(String message) {
					listener.onExecSuccess(message);
				}

				@Override
				public void onProgress(String message) {
					listener.onExecProgress(message);
				}

				@Override
				public void onFailure(String message) {
					listener.onExecFail(message);
				}
			});
		} catch (FFmpegCommandAlreadyRunningException e) {
			listener.onExecFail(e.getMessage());
		}
	}
}
