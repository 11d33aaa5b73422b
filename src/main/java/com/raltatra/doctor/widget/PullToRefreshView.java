/*
 * The header is child 0 and the content from the layout is child 1. onInterceptTouchEvent watches
 * touches headed for the content and takes over a downward drag only when that content is at its
 * top; onTouchEvent then moves the header through its top margin and, on release, starts or
 * cancels the refresh. mRefreshing blocks new pulls until onHeaderRefreshComplete.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltatra.doctor.R;

/**
 * Vertical LinearLayout around one list or scroll view. Pulling down while that view is at its
 * top shows a refresh header; releasing past the header's height calls
 * OnHeaderRefreshListener.onHeaderRefresh until onHeaderRefreshComplete hides the header.
 */
public class PullToRefreshView extends LinearLayout {

    public interface OnHeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    private View mHeaderView;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderTips;
    private int mHeaderHeight;
    private float mLastY;
    private boolean mRefreshing;
    private OnHeaderRefreshListener mOnHeaderRefreshListener;

    public PullToRefreshView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.refresh_list_header, this, false);
        mHeaderProgress = (ProgressBar) mHeaderView.findViewById(R.id.refresh_head_progress);
        mHeaderTips = (TextView) mHeaderView.findViewById(R.id.refresh_head_tips);
        mHeaderView.measure(0, 0);
        // measure(0, 0) uses unspecified specs, so this is the header's natural height.
        mHeaderHeight = mHeaderView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
        // A negative top margin equal to its height keeps the header above the visible area.
        params.topMargin = -mHeaderHeight;
        // Index 0 puts the header first, so the content becomes child 1, which is the child
        // contentAtTop reads.
        addView(mHeaderView, 0, params);
    }

    public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
        mOnHeaderRefreshListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only the down point is stored, and later moves are measured from it, both here
                // and in onTouchEvent.
                mLastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mLastY;
                // Takes the gesture only after the finger has gone down by more than the touch
                // slop; upward and sideways moves stay with the content.
                return mOnHeaderRefreshListener != null && !mRefreshing
                        && dy > ViewConfiguration.get(getContext()).getScaledTouchSlop() && contentAtTop();
        }
        return false;
    }

    private boolean contentAtTop() {
        View content = getChildCount() > 1 ? getChildAt(1) : null;
        if (content instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) content;
            // At the top means row 0 is the first visible row and its top is not above the list's
            // top padding; an empty list counts as at the top.
            return list.getFirstVisiblePosition() == 0
                    && (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        if (content instanceof ScrollView) {
            return content.getScrollY() == 0;
        }
        // Any other content, or none at all, counts as at the top.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While refreshing, no events are taken, so the header stays in place.
        if (mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                // Measured from the down point and halved: with a 60px header, 130px of drag gives
                // 65, a top margin of 5 and the release text.
                int offset = (int) ((ev.getY() - mLastY) / 2);
                // A drag above the start point is clamped to 0, which keeps the header fully
                // hidden.
                if (offset < 0) {
                    offset = 0;
                }
                mHeaderTips.setText(offset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
                setHeaderTopMargin(offset - mHeaderHeight);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A margin of 0 or more means the drag reached the header's full height.
                if (((LayoutParams) mHeaderView.getLayoutParams()).topMargin >= 0) {
                    mRefreshing = true;
                    mHeaderTips.setText("正在刷新...");
                    mHeaderProgress.setVisibility(View.VISIBLE);
                    // Margin 0 shows the whole header while the refresh runs.
                    setHeaderTopMargin(0);
                    mOnHeaderRefreshListener.onHeaderRefresh(this);
                } else {
                    setHeaderTopMargin(-mHeaderHeight);
                }
                break;
        }
        // Taking every event means the rest of the gesture, through UP, comes here.
        return true;
    }

    public void onHeaderRefreshComplete() {
        // Must be called after onHeaderRefresh, or the view stays refreshing and ignores pulls.
        mRefreshing = false;
        mHeaderTips.setText("下拉刷新");
        mHeaderProgress.setVisibility(View.GONE);
        setHeaderTopMargin(-mHeaderHeight);
    }

    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
        params.topMargin = topMargin;
        // Setting the params again makes the layout apply the new margin.
        mHeaderView.setLayoutParams(params);
    }
}
