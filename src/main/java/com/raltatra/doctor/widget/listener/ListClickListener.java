/*
 * Four int arguments let a single callback tell rows, sub-items and actions apart.
 */
package com.raltatra.doctor.widget.listener;

/**
 * 列表项点击回调：flag 标识事件，position 为行，subIndex 为行内子项，type 为附加类型
 */
public interface ListClickListener {
	void execute(int flag, int position, int subIndex, int type);
}
