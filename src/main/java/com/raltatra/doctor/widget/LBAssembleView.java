/*
 * Combines a list and a bottom button inflated from one layout, and forwards button clicks to a
 * registered callback. The view itself listens for button clicks, list item clicks and list scroll
 * state, and it hands the adapter on to the list. It shows the button only when scrolling stops
 * with the list's last item visible.
 */
package com.raltatra.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.raltatra.doctor.R;

public class LBAssembleView extends RelativeLayout implements View.OnClickListener, AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    private ListView listView;
    private FButton button;
    private ButtonOnClickListener buttonOnClickListener;
    private BaseAdapter adapter;

    public LBAssembleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LBAssembleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this constructor inflates the layout and wires the list, so the two attribute-based
     * constructors leave listView and button null; that is why the setters below check for null.
     */
    public LBAssembleView(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.listview_and_button, this);
        initViews(view);
    }

    public interface ButtonOnClickListener {
        void buttonOnclick();
    }

    public void initViews(View view) {
        listView = (ListView)view.findViewById(R.id.listview_top);
        listView.setOnItemClickListener(this);
        button = (FButton)view.findViewById(R.id.btn_bottom);
        listView.setOnScrollListener(this);
    }

    /**
     * The click listener is attached here rather than in initViews, so the button forwards clicks
     * only after its text has been set.
     */
    public void setButtonText(String buttonText) {
        if (button != null) {
            button.setText(buttonText);
            button.setOnClickListener(this);
        }
    }



    public ButtonOnClickListener getButtonOnClickListener() {
        return buttonOnClickListener;
    }

    public void setButtonOnClickListener(ButtonOnClickListener buttonOnClickListener) {
        this.buttonOnClickListener = buttonOnClickListener;
    }

    /**
     * Only clicks from the view with id btn_bottom reach the callback, and only when a callback is
     * registered.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.btn_bottom){
            if (buttonOnClickListener != null) {
                buttonOnClickListener.buttonOnclick();
            }
        }
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(BaseAdapter adapter) {
        this.adapter = adapter;
        if(listView != null){
            listView.setAdapter(adapter);
        }
    }

    /**
     * Shows the clicked position as a short toast, for example "3" for the fourth row.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Toast.makeText(getContext(), position + "", Toast.LENGTH_SHORT).show();
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Show the bottom button only once the list rests on its last item
        if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            // With 10 items the last index is 9, so the button appears only when the last visible
            // position is 9.
            if(view.getLastVisiblePosition() == view.getCount()-1){
                button.setVisibility(View.VISIBLE);
            }else{
                button.setVisibility(View.GONE);
            }
        }

    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
