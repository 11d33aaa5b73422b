/*
 * Builds a full-width popup menu with take-photo, pick-local and cancel entries. Each choice
 * reports to the AdapterReturnListener given at construction and then dismisses the popup.
 * Releasing a touch above the menu panel also dismisses it, without calling the listener.
 */
package com.raltatra.doctor.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.widget.listener.AdapterReturnListener;

public class Select_PhotoPop extends PopupWindow {
    private View mMenuView;
    private TextView take_photo, select_from_local, cancel;
    private AdapterReturnListener listenter;

    public Select_PhotoPop(Activity context, AdapterReturnListener listenter) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The root is inflated with no parent, so its own layout params are not applied; the
        // popup's width and height are set below instead.
        mMenuView = inflater.inflate(R.layout.member_takphoto_pop, null);
        this.setContentView(mMenuView);
        this.listenter = listenter;

        take_photo = (TextView) mMenuView.findViewById(R.id.take_photo);
        select_from_local = (TextView) mMenuView.findViewById(R.id.select_from_local);
        cancel = (TextView) mMenuView.findViewById(R.id.cancel);
        cancel.setOnClickListener(clickEvent);
        select_from_local.setOnClickListener(clickEvent);
        take_photo.setOnClickListener(clickEvent);

        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        // Focusable lets the popup take focus and key events while it is shown.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Dismiss when the touch is released above the popup's content
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                int height = mMenuView.findViewById(
                        R.id.tel_popup_window_main).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

    }

    /**
     * Every entry sends 1007 as the first argument. The second is 0 for take photo, 1 for select
     * from local and 2 for cancel, and the popup closes after the listener returns.
     */
    View.OnClickListener clickEvent = new View.OnClickListener() {

        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    listenter.execute(1007, 0);
                    dismiss();
                    break;
                case R.id.select_from_local:
                    listenter.execute(1007, 1);
                    dismiss();
                    break;
                case R.id.cancel:
                    listenter.execute(1007, 2);
                    dismiss();
                    break;
            }
        }
    };
}
