/*
 * Records microphone audio as AMR narrowband into one fixed file, so each start overwrites the
 * last recording. start must come before stop and getAmplitude. stop releases the recorder, and
 * after that getAmplitude returns 0.
 */
package com.raltatra.doctor.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 录音：录到 FileUtils.VOICE + FileUtils.VOICE_NAME
 */
public class MyRecorder {
	private MediaRecorder mRecorder;

	public void start() throws IOException {
		File dir = new File(FileUtils.VOICE);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		mRecorder.setOutputFile(FileUtils.VOICE + FileUtils.VOICE_NAME);
		// prepare must come after the source, format, encoder and file are set, and before start.
		mRecorder.prepare();
		mRecorder.start();
	}

	public void stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// 录音时间太短时stop会失败
				e.printStackTrace();
			}
			// The recorder is released even when stop failed, and clearing the field makes a
			// second stop do nothing.
			mRecorder.release();
			mRecorder = null;
		}
	}

	/**
	 * 当前音量振幅
	 */
	public double getAmplitude() {
		return mRecorder != null ? mRecorder.getMaxAmplitude() : 0;
	}
}
