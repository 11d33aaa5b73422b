/*
 * Full-screen menu popup whose my_question, my_reply, add_tag and my_shoucang items all go to one
 * caller-supplied click listener. A badge shows the application's unread IM count, read once when
 * the popup is built and hidden when the count is zero. The popup fills the parent and takes
 * focus. A touch that ends below or left of the inner layout_huanyou area dismisses it.
 */
package com.raltatra.doctor.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltatra.doctor.MyApplication;
import com.raltatra.doctor.R;

/**
 * 更多菜单
 *
 */
public class Huanyou_pop extends PopupWindow{
	private final Activity mcontext;
	private MyApplication myApplication;
	@SuppressWarnings("deprecation")
	public Huanyou_pop(Activity context,View.OnClickListener clickEvent) {
		super(context);
		this.mcontext = context;
		myApplication = MyApplication.getInstance();
		//设置PopupWindow的View
		final View contentView = LayoutInflater.from(mcontext).inflate(R.layout.huanyou_pop, null);
		TextView add_tag = (TextView) contentView.findViewById(R.id.add_tag);
		TextView my_shoucang = (TextView) contentView.findViewById(R.id.my_shoucang);
		TextView image_newnotice =  (TextView) contentView.findViewById(R.id.image_newnotice);
		// The count is not refreshed while the popup is open; a count of 3 shows the badge with
		// text "3".
		if(myApplication.getUnReadImNum()==0){
			image_newnotice.setVisibility(View.GONE);
		}else{
			image_newnotice.setVisibility(View.VISIBLE);
			image_newnotice.setText(myApplication.getUnReadImNum()+"");
		}
		
		// Both the row layout and its my_question text carry the listener, so a tap on either
		// reaches the same handler, which must tell them apart by view id.
		RelativeLayout my_question_layout =  (RelativeLayout) contentView.findViewById(R.id.my_question_layout);
		
		TextView my_question = (TextView) contentView.findViewById(R.id.my_question);
		my_question.setOnClickListener(clickEvent);
		TextView my_reply = (TextView) contentView.findViewById(R.id.my_reply);
		my_reply.setOnClickListener(clickEvent);
		add_tag.setOnClickListener(clickEvent);
		my_shoucang.setOnClickListener(clickEvent);
		my_question_layout.setOnClickListener(clickEvent);
		setContentView(contentView);
		//设置PopupWindow的宽
		setWidth(LayoutParams.MATCH_PARENT);
		//设置PopupWindow的高
		setHeight(LayoutParams.MATCH_PARENT);
		//设置弹出动画
		setAnimationStyle(R.style.popupAnimation);
		//设置PopupWindow获取焦点
		setFocusable(true);
		//设置空背景
		setBackgroundDrawable(new BitmapDrawable());
		//点击菜单区域以外时关闭
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With the area's bottom at 400 and left at 50, a release at y=500 or x=10
				// dismisses; returning true keeps the listener receiving ACTION_UP after
				// ACTION_DOWN.
				int height = contentView.findViewById(R.id.layout_huanyou).getBottom();
				int width = contentView.findViewById(R.id.layout_huanyou).getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((y > height) || (x<width) ) {
                        dismiss();
                    }
                }    
                return true;
			}
		});
	}
}
