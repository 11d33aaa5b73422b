/*
 * Keeps one Handler in a static field, so every instance's getter returns whatever the static
 * setter last stored.
 */
package com.raltatra.doctor;

import android.os.Handler;

/**
 * 保存语音气泡列表的Handler，离开界面时向它发送1007停止播放动画
 */
public class AnimationHandler {
	private static Handler stopAnimation;

	public static void setStopAnimation(Handler handler) {
		stopAnimation = handler;
	}

	public Handler getStopAnimation() {
		return stopAnimation;
	}
}
