/*
 * Admin popup menu for a forum post with share, show/hide, 精华 and 置顶 items. The constructor
 * inflates the layout, and initView wires all four items to the caller's single click listener.
 * initView also labels the three toggle items from the post's current flags. The popup is then
 * sized to its content, given focus, and closed when a touch ends below or left of the
 * layout_huanyou area.
 */
package com.raltatra.doctor.view;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.raltatra.doctor.R;
import com.raltatra.doctor.bbs.bean.BBSQuestionDetail;

/**
 * 管理员编辑
 *
 */
public class Huanyou_Admin_pop extends PopupWindow{
	private final Activity mcontext;
	private View contentView;
	private TextView edit_share;
	private TextView edit_show;
	private TextView edit_jinghua;
	private TextView edit_top;
	private View.OnClickListener clickEvent;
	private BBSQuestionDetail mQuestionDetail;
	@SuppressWarnings("deprecation")
	public Huanyou_Admin_pop(Activity context,View.OnClickListener clickEvent,BBSQuestionDetail mQuestionDetail) {
		super(context);
		this.mcontext = context;
		this.clickEvent = clickEvent;
		this.mQuestionDetail = mQuestionDetail;
		//设置PopupWindow的View
		contentView = LayoutInflater.from(mcontext).inflate(R.layout.bbs_detail_pop, null);
		// initView reads clickEvent and mQuestionDetail, so both fields must be assigned before
		// this call or the items get a null listener and the flag checks fail.
		initView();
		setContentView(contentView);
		//设置PopupWindow的宽
		setWidth(LayoutParams.WRAP_CONTENT);
		//设置PopupWindow的高
		setHeight(LayoutParams.WRAP_CONTENT);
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
				// The area's bottom and left edges are in its parent's coordinates, compared with
				// touch coordinates relative to contentView; with bottom 400 and left 50, a
				// release at y=500 or at x=10 dismisses, while a release above or to the right of
				// the area does not.
				int height = contentView.findViewById(R.id.layout_huanyou).getBottom();
				int width = contentView.findViewById(R.id.layout_huanyou).getLeft();
                int y = (int) event.getY();
                int x = (int) event.getX();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if ((y > height) || (x<width) ) {
                        dismiss();
                    }
                }    
                // Returning true for every event, ACTION_DOWN included, keeps this listener
                // receiving the matching ACTION_UP.
                return true;
			}
		});
	}
	
	private void initView(){
		edit_show = (TextView) contentView.findViewById(R.id.edit_show);
		edit_jinghua = (TextView) contentView.findViewById(R.id.edit_jinghua);
		edit_top = (TextView) contentView.findViewById(R.id.edit_top);
		edit_share = (TextView) contentView.findViewById(R.id.edit_share);
		edit_show.setOnClickListener(clickEvent);
		edit_share.setOnClickListener(clickEvent);
		edit_jinghua.setOnClickListener(clickEvent);
		edit_top.setOnClickListener(clickEvent);
		
		// A flag of "1" means the post is already marked, so the label offers the opposite action;
		// a null flag throws a NullPointerException here.
		if(mQuestionDetail.getIsGood().equals("1")){
			edit_jinghua.setText("取消精华");
		}else{
			edit_jinghua.setText("设为精华");
		}
		if(mQuestionDetail.getIsTop().equals("1")){
			edit_top.setText("取消置顶");
		}else{
			edit_top.setText("设为置顶");
		}
		// Visibility is tested against "0" (hidden), so any other value, including "1", shows
		// 隐藏帖子.
		if(mQuestionDetail.getIsVisable().equals("0")){
			edit_show.setText("显示帖子");
		}else{
			edit_show.setText("隐藏帖子");
		}
	}
}
