/*
 * SetInfo parses the twelve amounts and sets a wanted size from the display width; onMeasure
 * offers that size, and onDraw scales the grid and the line to the largest amount. Until SetInfo
 * runs, every value is zero and the wanted size is 0 by 0.
 */
package com.raltatra.doctor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

/**
 * Line chart of twelve monthly amounts: grid lines with amounts on the left, "1月" to "12月"
 * below, and one point per month. An empty or null month counts as 0.
 */
public class ChartView extends View {

	private final float[] values = new float[12];
	private int chartWidth, chartHeight;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ChartView(Context context) {
		super(context);
	}

	/**
	 * money needs at least twelve entries, each empty, null or text that Float.parseFloat accepts.
	 */
	public void SetInfo(String[] money, Display display) {
		for (int i = 0; i < values.length; i++) {
			values[i] = !TextUtils.isEmpty(money[i]) ? Float.parseFloat(money[i]) : 0;
		}
		chartWidth = display.getWidth();
		// Height is two thirds of the width: a 1080px display gives a 720px chart.
		chartHeight = chartWidth * 2 / 3;
		// requestLayout is needed because the wanted size changed; invalidate redraws the new
		// values.
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// resolveSize lets an exact or smaller limit from the parent win over the wanted size.
		setMeasuredDimension(resolveSize(chartWidth, widthMeasureSpec), resolveSize(chartHeight, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float textSize = 10 * density;
		// Margins are in dp; the 50dp on the left leaves room for the amount labels.
		float left = 50 * density, right = getWidth() - 15 * density;
		float top = 15 * density, bottom = getHeight() - 25 * density;
		float max = 0;
		for (float value : values) {
			max = Math.max(max, value);
		}
		// With every month at 0, the division below would be by zero; 100 gives a 0 to 100 scale
		// instead.
		if (max == 0) {
			max = 100;
		}
		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);
		for (int i = 0; i <= 4; i++) {
			// Five lines at 0, 1/4, 1/2, 3/4 and all of max; with max 800 the labels read 0, 200,
			// 400, 600 and 800.
			float y = bottom - (bottom - top) * i / 4;
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(left, y, right, y, paint);
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(String.format("%.0f", max * i / 4), left - 4 * density, y + textSize / 3, paint);
		}
		// Twelve months leave eleven gaps, so month 1 sits on left and month 12 on right.
		float step = (right - left) / 11;
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < 12; i++) {
			canvas.drawText((i + 1) + "月", left + step * i, bottom + textSize + 6 * density, paint);
		}
		paint.setColor(Color.parseColor("#2ECC71"));
		paint.setStrokeWidth(2 * density);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < 12; i++) {
			float x = left + step * i;
			// A value equal to max lands on top and 0 on bottom; with max 800, a value of 400
			// lands halfway.
			float y = bottom - (bottom - top) * values[i] / max;
			if (i > 0) {
				canvas.drawLine(lastX, lastY, x, y, paint);
			}
			canvas.drawCircle(x, y, 3 * density, paint);
			lastX = x;
			lastY = y;
		}
	}
}
