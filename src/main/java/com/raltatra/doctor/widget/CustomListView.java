/*
 * The footer's look comes only from three flags and the listener, read together in updateFooter
 * after every change. loadMore sets the loading flag before calling the listener, and the caller
 * must answer with onLoadMoreComplete, or later loads are refused. setIsLoadEnd(true) stops loads
 * until it is set back to false, and onRefreshComplete stamps the refresh header with the current
 * time.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatra.doctor.R;

import java.util.Date;

/**
 * PullToRefreshListView (refresh header at row 0) with a "load more" footer: stopping on the last
 * row, or tapping the footer, calls OnLoadMoreListener.onLoadMore() until setIsLoadEnd(true).
 */
public class CustomListView extends PullToRefreshListView {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private View mFootView;
    private TextView mFootText;
    private ProgressBar mFootProgress;
    private OnLoadMoreListener mOnLoadMoreListener;
    /**
     * mIsLoading blocks repeat calls while a load runs; mIsLoadEnd means there are no more pages.
     */
    private boolean mIsLoading, mIsLoadEnd;
    private boolean mShowLoadMore = true;

    public CustomListView(Context context) {
        super(context);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // The footer sits in a FrameLayout so that hiding it also takes away its height.
        FrameLayout footContainer = new FrameLayout(context);
        mFootView = LayoutInflater.from(context).inflate(R.layout.listview_footer, footContainer, false);
        mFootText = (TextView) mFootView.findViewById(R.id.listview_foot_more);
        mFootProgress = (ProgressBar) mFootView.findViewById(R.id.listview_foot_progress);
        mFootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadMore();
            }
        });
        footContainer.addView(mFootView);
        // Added as not selectable, so item click handling skips it and only the footer's own click
        // listener reacts.
        addFooterView(footContainer, null, false);
        // No listener is set yet, so this hides the footer.
        updateFooter();
    }

    public void setOnLoadListener(OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        updateFooter();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // PullToRefreshListView registers itself as the scroll listener, so this override hears
        // every scroll state change.
        super.onScrollStateChanged(view, scrollState);
        // getCount includes the header and footer, so the right side is the position of the last
        // data row: header, 10 rows and footer give 12 - 1 - 1 = 10. With no data rows it is 0,
        // and any stop starts a load.
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - getFooterViewsCount() - 1) {
            loadMore();
        }
    }

    private void loadMore() {
        // A scroll stop and a footer tap arriving together start only one load, and nothing starts
        // after the end.
        if (mOnLoadMoreListener == null || mIsLoading || mIsLoadEnd) {
            return;
        }
        mIsLoading = true;
        // The footer switches to loading before the listener runs, so a listener that calls
        // onLoadMoreComplete at once leaves it in the normal state.
        updateFooter();
        mOnLoadMoreListener.onLoadMore();
    }

    public void onLoadMoreComplete() {
        mIsLoading = false;
        updateFooter();
    }

    public void onRefreshComplete() {
        // The label followed by the current date and time in the device locale's format.
        onRefreshComplete("最近更新：" + new Date().toLocaleString());
    }

    public void setIsLoadEnd(boolean isLoadEnd) {
        mIsLoadEnd = isLoadEnd;
        updateFooter();
    }

    public boolean isLoadEnd() {
        return mIsLoadEnd;
    }

    public void setShowLoadMore(boolean showLoadMore) {
        mShowLoadMore = showLoadMore;
        updateFooter();
    }

    private void updateFooter() {
        mFootProgress.setVisibility(mIsLoading ? View.VISIBLE : View.GONE);
        // Loading wins over load end: the text is load_ing while loading, then load_full once the
        // end is set, and otherwise load_more.
        mFootText.setText(mIsLoading ? R.string.load_ing : mIsLoadEnd ? R.string.load_full : R.string.load_more);
        // The footer stays visible while loading, even after setShowLoadMore(false); otherwise it
        // needs both the flag and a listener. Reaching the end does not hide it.
        mFootView.setVisibility(mIsLoading || (mShowLoadMore && mOnLoadMoreListener != null) ? View.VISIBLE : View.GONE);
    }
}
