/*
 * No-argument hook that lets a fragment refresh when the user switches to it.
 */
package com.raltatra.doctor.widget.listener;

/**
 * Fragment被切换到时调用
 */
public interface FragmentSelectedListener {
	void fragmentSelected();
}
