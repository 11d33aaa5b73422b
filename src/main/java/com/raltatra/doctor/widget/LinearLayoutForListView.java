/*
 * setAdapter stores the adapter and fills the layout at once; fillLinearLayout clears it and asks
 * the adapter for every row again. fillLinearLayout reads the adapter without a check, so
 * setAdapter must come first.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

/**
 * LinearLayout that shows every row of an adapter, for lists inside a scroll view. The rows are
 * built again on each fillLinearLayout call, so call it after the data changes.
 */
public class LinearLayoutForListView extends LinearLayout {

    private BaseAdapter adapter;

    public LinearLayoutForListView(Context context) {
        super(context);
    }

    public LinearLayoutForListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        fillLinearLayout();
    }

    public void fillLinearLayout() {
        removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++) {
            // convertView is always null, so every row is a new view and none are reused.
            addView(adapter.getView(i, null, this));
        }
    }
}
