/*
 * Subclasses supply instantiateItem, and destroyItem and isViewFromObject expect the object it
 * returns to be the page view itself. The list is held as given, so getCount follows its current
 * size.
 */
package com.raltatra.doctor.widget.gallery;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager over a list of image addresses. OnItemChangeListener hears the position each time another
 * page becomes the current one, the first page included.
 */
public class BasePagerAdapter extends PagerAdapter {

    protected final List<String> mResources;
    protected final Context mContext;
    /**
     * Starting at -1 makes the first call, for page 0, count as a change.
     */
    private int mCurrentPosition = -1;
    private OnItemChangeListener mOnItemChangeListener;

    public BasePagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    public interface OnItemChangeListener {
        void onItemChange(int currentPosition);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        mOnItemChangeListener = listener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager calls setPrimaryItem repeatedly for the same page, so repeats are dropped and
        // the listener hears each change once.
        if (mCurrentPosition == position) {
            return;
        }
        mCurrentPosition = position;
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange(position);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view added for this position, so removing it takes the page out of the
        // pager.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return mResources.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
