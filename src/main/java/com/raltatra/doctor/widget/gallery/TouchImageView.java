/*
 * mMatrix holds the drawing transform and mScale the zoom relative to the fitted size, where 1
 * means fitted. fitImage resets both whenever the image or the view size changes, and zoomTo
 * scales around a point. After every zoom and drag, fixTranslation keeps the image centred or edge
 * to edge and updates onLeftSide and onRightSide.
 */
package com.raltatra.doctor.widget.gallery;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view and zooms it by pinch (up to 3x) or double tap, and
 * drags it while zoomed. onLeftSide / onRightSide tell GalleryViewPager whether the image touches
 * that edge, so paging can go on from there.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;

    public boolean onLeftSide = true;
    public boolean onRightSide = true;

    private Matrix mMatrix = new Matrix();
    private float mScale = 1f;
    private PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Multiplies the current zoom by this frame's pinch factor, around the point
                // between the fingers.
                zoomTo(mScale * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // When zoomed in, a double tap returns to the fitted size; when fitted, it zooms
                // to 2x at the tap point.
                if (mScale > 1f) {
                    fitImage();
                } else {
                    zoomTo(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    public boolean pagerCanScroll() {
        // True only at the fitted size.
        return mScale == 1f;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    private void fitImage() {
        Drawable drawable = getDrawable();
        // mMatrix is null when the ImageView constructor sets a drawable from the layout, before
        // this class's field initializers run; a width of 0 means no layout has happened yet.
        if (mMatrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        float dw = drawable.getIntrinsicWidth(), dh = drawable.getIntrinsicHeight();
        // The smaller ratio fits the whole image: a 1080x1920 view and a 500x1000 image give 1.92,
        // so the image becomes 960x1920, placed 60px in from each side.
        float scale = Math.min(getWidth() / dw, getHeight() / dh);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - dw * scale) / 2, (getHeight() - dh * scale) / 2);
        mScale = 1f;
        onLeftSide = true;
        onRightSide = true;
        setImageMatrix(mMatrix);
    }

    private void zoomTo(float scale, float focusX, float focusY) {
        // Clamped between the fitted size and 3x; the factor is relative, so a request to go from
        // 2 to 4 clamps to 3 and scales by 1.5.
        scale = Math.max(1f, Math.min(MAX_SCALE, scale));
        float factor = scale / mScale;
        mScale = scale;
        // postScale around the focus keeps that point of the image under the fingers.
        mMatrix.postScale(factor, factor, focusX, focusY);
        fixTranslation();
    }

    private void fixTranslation() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        // The drawable's bounds, mapped through the matrix, give the image's rectangle on screen.
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mMatrix.mapRect(rect);
        float dx, dy;
        if (rect.width() <= getWidth()) {
            // When the image is narrower than the view, it is centred on that axis.
            dx = (getWidth() - rect.width()) / 2 - rect.left;
        } else {
            // When wider, a gap at either edge is closed: in a 1000px view, a rectangle from 50 to
            // 2050 moves by -50.
            dx = rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2 - rect.top;
        } else {
            dy = rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        }
        mMatrix.postTranslate(dx, dy);
        // 1px of slack lets a left edge at -0.5 still count as touching.
        onLeftSide = rect.left + dx >= -1;
        onRightSide = rect.right + dx <= getWidth() + 1;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // ACTION_MASK strips the pointer index, so actions compare correctly during multi-touch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Drags only when zoomed in and not pinching; at the fitted size the image stays
                // still.
                if (!mScaleDetector.isInProgress() && mScale > 1f) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    fixTranslation();
                }
                // Stored on every move, so each drag step uses the distance since the last event.
                mLast.set(event.getX(), event.getY());
                break;
        }
        // Always true, so this view receives the whole gesture, including a second finger for a
        // pinch.
        return true;
    }
}
