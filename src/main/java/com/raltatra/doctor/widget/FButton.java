/*
 * Every constructor calls init, which builds a two-state background from fbutton_default_color;
 * roundRect supplies the rounded shape for each state.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.raltatra.doctor.R;

/**
 * Flat button: a rounded fbutton_default_color background that darkens while pressed, unless the
 * layout gives the button a background of its own.
 */
public class FButton extends Button {

    public FButton(Context context) {
        super(context);
        init(null);
    }

    public FButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public FButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        // A background attribute in the android namespace means the layout chose its own
        // background, which is left as it is.
        if (attrs != null && attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "background") != null) {
            return;
        }
        int color = getResources().getColor(R.color.fbutton_default_color);
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        // Lowers HSV brightness by a fifth for the pressed look: a value of 1.0 becomes 0.8.
        hsv[2] *= 0.8f;
        StateListDrawable background = new StateListDrawable();
        // The pressed state goes first because StateListDrawable uses the first matching entry,
        // and the empty set added next matches every state.
        background.addState(new int[]{android.R.attr.state_pressed}, roundRect(Color.HSVToColor(hsv)));
        background.addState(new int[]{}, roundRect(color));
        setBackgroundDrawable(background);
    }

    private GradientDrawable roundRect(int color) {
        GradientDrawable drawable = new GradientDrawable();
        // Four dp of corner radius, which is 12px at density 3.
        drawable.setCornerRadius(4 * getResources().getDisplayMetrics().density);
        drawable.setColor(color);
        return drawable;
    }
}
