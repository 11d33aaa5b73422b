/*
 * Callbacks for the stages of audio playback (start, stop, completion and failure), each receiving
 * a Context.
 */
package com.raltatra.doctor.a.adapter;

import android.content.Context;

public interface BubbleListener {
	
	public void playStart(Context context);
	public void playStoped(Context context);
	public void playCompletion(Context context);
	public void playFail(Context context);
	
}
