/*
 * One int argument identifies which list entry becomes the recommendation.
 */
package com.raltatra.doctor.widget.listener;

/**
 * 设置推荐会员卡
 */
public interface DoctorSetRecommendListener {
	void setRecommend(int pos);
}
