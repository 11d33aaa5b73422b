package com.raltatra.doctor.widget.gallery;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that pages only when the current TouchImageView allows it. That is always when
 * pagerCanScroll() is true, and otherwise only when the image sits at an edge and the drag moves
 * away from that edge.
 */
public class GalleryViewPager extends ViewPager {

    /**
     * This must be set before the first touch, because both touch handlers dereference it.
     */
    public TouchImageView mCurrentView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    PointF last;
    /*
     * Return a float[] containing the difference between the last recorded touch and the current touch
	 * if necessary, the first array element is the x value, the second is the y value
	 * 
	 * Updates the last touch PointF automatically.
	 */
    private float[] handleMotionEvent(MotionEvent ev){
        switch(ev.getAction() & MotionEvent.ACTION_MASK){
            case MotionEvent.ACTION_DOWN:
                // Only the first pointer is tracked, and diffs are measured from the DOWN
                // position. A drag from x=100 to x=60 gives diff[0] = -40.
                last = new PointF(ev.getX(0), ev.getY(0));
                return null;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                PointF curr = new PointF(ev.getX(0), ev.getY(0));
                float[] diff = new float[2];
                diff[0] = curr.x - last.x;
                diff[1] = curr.y - last.y;
                return diff;
        }
        // Any other action, such as a second pointer going down, returns null just as DOWN does.
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean returnVal = false;
        // UP always reaches ViewPager, even when the branches below withhold the event, so a drag
        // it has started gets ended.
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            super.onTouchEvent(event);
        }
        float[] diff = handleMotionEvent(event);
        if(mCurrentView.pagerCanScroll()){
            try{
                returnVal = super.onTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else{
            if(diff != null && (mCurrentView.onRightSide && diff[0] < 0)){ //If we're on the right side and they are scrolling right
                returnVal = super.onTouchEvent(event);
            } else if(diff != null && (mCurrentView.onLeftSide && diff[0] > 0)){ //If we're on the left side and they are scrolling left
                returnVal = super.onTouchEvent(event);
            } else if(diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){ //If we just put two fingers down but haven't moved yet
                returnVal = super.onTouchEvent(event);
            }
        }
        return returnVal;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean returnVal = false;
        if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
            // As in onTouchEvent, UP always reaches ViewPager's intercept logic.
            super.onInterceptTouchEvent(event);
        }
        float[] diff = handleMotionEvent(event);
        if(mCurrentView.pagerCanScroll()){
            try{
                returnVal = super.onInterceptTouchEvent(event);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else{
            if(diff != null && (mCurrentView.onRightSide && diff[0] < 0)){ //If we're on the right side and they are scrolling right
                returnVal = super.onInterceptTouchEvent(event);
            } else if(diff != null && (mCurrentView.onLeftSide && diff[0] > 0)){  //If we're on the left side and they are scrolling left
                returnVal = super.onInterceptTouchEvent(event);
            } else if(diff == null && (mCurrentView.onLeftSide || mCurrentView.onRightSide)){   //If we just put two fingers down but haven't moved yet
                returnVal = super.onInterceptTouchEvent(event);
            }
        }
        return returnVal;
    }
}
