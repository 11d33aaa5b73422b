/*
 * Public-field holder; x starts at 0, rectF and dushu at null.
 */
package com.raltatra.doctor.a.model.bean;

import android.graphics.RectF;

public class PointBean {
	public float x;
	public RectF rectF;
	public String dushu;
}
