/*
 * The size from the layout is kept as the upper bound, and every refit starts from it, so the text
 * grows back when it gets shorter or the view wider. Both text changes and width changes trigger a
 * refit.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Single-line TextView that shrinks its text size, down to 8sp, until the text fits its width.
 */
public class AutofitTextView extends TextView {

    private float mMaxTextSize;

    public AutofitTextView(Context context) {
        super(context);
        init();
    }

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // getTextSize is in pixels, which is why refitText sets its result with COMPLEX_UNIT_PX.
        mMaxTextSize = getTextSize();
        setSingleLine();
    }

    private void refitText(String text, int width) {
        // Skips calls made before layout, when the width is 0, and during construction, before
        // init sets mMaxTextSize.
        if (width <= 0 || mMaxTextSize <= 0) {
            return;
        }
        float minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8, getResources().getDisplayMetrics());
        int available = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        TextPaint paint = new TextPaint(getPaint());
        float size = mMaxTextSize;
        paint.setTextSize(size);
        // Lowers the size one pixel per pass: text 300px wide at 48px in a 200px space ends near
        // 32px, since text width grows with size.
        while (size > minTextSize && paint.measureText(text) > available) {
            size--;
            paint.setTextSize(size);
        }
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText(text.toString(), getWidth());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Height does not affect the fit, so only a width change refits.
        if (w != oldw) {
            refitText(getText().toString(), w);
        }
    }
}
