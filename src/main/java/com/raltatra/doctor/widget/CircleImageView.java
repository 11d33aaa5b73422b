/*
 * Adds no behaviour of its own: its three constructors pass straight to CircularImage, so the
 * image is clipped to a circle exactly as CircularImage clips it.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.raltatra.doctor.view.CircularImage;

/**
 * Round portrait image, drawn as CircularImage draws it.
 */
public class CircleImageView extends CircularImage {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
