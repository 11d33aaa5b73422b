/*
 * Single-method callback, so a caller can pass it as an anonymous class.
 */
package com.raltatra.doctor.widget.listener;

/**
 * 适配器回调：flag 标识事件，position 为对应位置
 */
public interface AdapterReturnListener {
	void execute(int flag, int position);
}
