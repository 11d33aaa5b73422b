/*
 * Runs a Runnable on the view's next animation frame through View.postOnAnimation, an API 16
 * method.
 */
package com.raltatra.doctor.widget.tencent.selectphoto;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class SDK16 {

	public static void postOnAnimation(View layout, Runnable run) {
		layout.postOnAnimation(run);
	}

}
