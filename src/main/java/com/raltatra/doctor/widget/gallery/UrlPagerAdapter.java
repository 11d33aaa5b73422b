/*
 * Builds one full-screen TouchImageView for each URL in the list that BasePagerAdapter keeps, and
 * loads it with ImageUtils using the banner drawable. It then records the page the pager treats as
 * primary in the GalleryViewPager's mCurrentView, so the pager can reach the view being shown.
 */
package com.raltatra.doctor.widget.gallery;

import android.content.Context;
import android.view.ViewGroup;

import com.raltatra.doctor.R;
import com.raltatra.doctor.util.ImageUtils;

import java.util.List;

/**
 * One zoomable page per image URL. The current page becomes the GalleryViewPager's mCurrentView.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

    public UrlPagerAdapter(Context context, List<String> resources) {
        super(context, resources);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TouchImageView imageView = new TouchImageView(mContext);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The position indexes mResources directly, so it must be below the list's size at the
        // moment the page is built.
        ImageUtils.setImageFast(mResources.get(position), imageView, R.drawable.banner);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // The cast means this adapter only works inside a GalleryViewPager; any other container
        // throws ClassCastException.
        super.setPrimaryItem(container, position, object);
        ((GalleryViewPager) container).mCurrentView = (TouchImageView) object;
    }
}
