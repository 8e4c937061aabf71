/*
 * Call order is start, then any getAmplitude polls, then stop; stop releases the recorder, so
 * recording again needs a new start.
 */
package com.dc.june.app.utils;

import android.media.MediaRecorder;

import com.dc.june.ac.constant.Comment;

import java.io.IOException;

/**
 * 录音：从麦克风录成 Comment.SDCARD + name + ".acc"
 */
public class AudioRecorder {
	private MediaRecorder recorder;
	private String path;

	public AudioRecorder(String name) {
		path = Comment.SDCARD + name + ".acc";
	}

	public void start() throws IOException {
		// The setters must run in this order, source, format, encoder, file, and all before
		// prepare, or MediaRecorder throws IllegalStateException.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		recorder.setOutputFile(path);
		recorder.prepare();
		recorder.start();
	}

	public void stop() throws IOException {
		recorder.stop();
		recorder.release();
	}

	/**
	 * 上次调用以来的最大振幅，0 到 32767
	 */
	public double getAmplitude() {
		return recorder.getMaxAmplitude();
	}
}
