/*
 * A small state machine over one touch gesture: onScroll records the first visible row,
 * onTouchEvent follows a drag from the top and moves the header through its top padding, and
 * resetHeader returns it to the hidden state. After onRefresh, pulls are ignored until
 * onRefreshComplete runs. CustomListView builds on this class and overrides the empty
 * onScrollStateChanged.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltatra.doctor.R;

/**
 * ListView whose row 0 is a refresh header: pulling down at the top past the header's height and
 * releasing calls OnRefreshListener.onRefresh(); onRefreshComplete hides the header again.
 * A screen that sets its own OnScrollListener must pass onScroll on to this list.
 */
public class PullToRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * DONE means the header is hidden, PULL_TO_REFRESH partly pulled, RELEASE_TO_REFRESH pulled to
     * full height, and REFRESHING waiting for onRefreshComplete.
     */
    private static final int DONE = 0;
    private static final int PULL_TO_REFRESH = 1;
    private static final int RELEASE_TO_REFRESH = 2;
    private static final int REFRESHING = 3;

    public interface OnRefreshListener {
        void onRefresh();
    }

    private View mHeadView;
    private ProgressBar mHeadProgress;
    private TextView mHeadTips, mHeadTime;
    private int mHeadHeight;
    private int mState = DONE;
    private int mFirstItemIndex;
    /**
     * -1 means no pull is tracked for the current gesture.
     */
    private float mStartY = -1;
    private OnRefreshListener mOnRefreshListener;

    public PullToRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mHeadView = LayoutInflater.from(context).inflate(R.layout.refresh_list_header, null);
        mHeadProgress = (ProgressBar) mHeadView.findViewById(R.id.refresh_head_progress);
        mHeadTips = (TextView) mHeadView.findViewById(R.id.refresh_head_tips);
        mHeadTime = (TextView) mHeadView.findViewById(R.id.refresh_head_time);
        // measure(0, 0) passes unspecified specs, giving the header its natural height.
        mHeadView.measure(0, 0);
        mHeadHeight = mHeadView.getMeasuredHeight();
        // A top padding of minus the height pushes the header's content out of sight above row 0.
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
        // Not selectable, so item clicks skip the header.
        addHeaderView(mHeadView, null, false);
        super.setOnScrollListener(this);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mOnRefreshListener = listener;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mFirstItemIndex = firstVisibleItem;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no listener, or while refreshing, touches go straight to ListView.
        if (mOnRefreshListener != null && mState != REFRESHING) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull may start only when row 0, the header, is the first visible row.
                    mStartY = mFirstItemIndex == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Catches a gesture that started lower and scrolled back to the top; the pull
                    // then counts from this point.
                    if (mStartY < 0 && mFirstItemIndex == 0) {
                        mStartY = ev.getY();
                    }
                    if (mStartY >= 0) {
                        // Halved so the header moves half as far as the finger: with a 60px
                        // header, 150px of drag gives 75, past the threshold, and a top padding of
                        // 15.
                        int offset = (int) ((ev.getY() - mStartY) / 2);
                        if (offset > 0) {
                            mState = offset >= mHeadHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH;
                            mHeadTips.setText(mState == RELEASE_TO_REFRESH ? "松开刷新" : "下拉刷新");
                            mHeadView.setPadding(0, offset - mHeadHeight, 0, 0);
                            // Consuming the move keeps the list from scrolling while the header is
                            // pulled.
                            return true;
                        } else if (mState != DONE) {
                            // The finger went back above its start, so the header hides again and
                            // the move goes on to the list.
                            resetHeader();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    mStartY = -1;
                    // CANCEL takes the same path as UP, so a cancelled gesture that went past the
                    // threshold also refreshes.
                    if (mState == RELEASE_TO_REFRESH) {
                        mState = REFRESHING;
                        mHeadTips.setText("正在刷新...");
                        mHeadProgress.setVisibility(View.VISIBLE);
                        // Zero padding shows the header at exactly its height while refreshing.
                        mHeadView.setPadding(0, 0, 0, 0);
                        mOnRefreshListener.onRefresh();
                    } else if (mState == PULL_TO_REFRESH) {
                        resetHeader();
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    public void onRefreshComplete(String lastUpdated) {
        // Must be called after onRefresh, or the list stays REFRESHING and ignores pulls.
        mHeadTime.setText(lastUpdated);
        mHeadTime.setVisibility(View.VISIBLE);
        resetHeader();
    }

    private void resetHeader() {
        mState = DONE;
        mHeadTips.setText("下拉刷新");
        mHeadProgress.setVisibility(View.GONE);
        mHeadView.setPadding(0, -mHeadHeight, 0, 0);
    }
}
