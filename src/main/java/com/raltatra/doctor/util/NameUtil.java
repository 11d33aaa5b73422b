/*
 * Applies the same fallback to replies and HuanYouDetail entries. Only the empty string counts as
 * missing, so a name made of spaces is still shown, and the id is returned without any check.
 */
package com.raltatra.doctor.util;

import com.raltatra.doctor.bbs.bean.BBSReplyDetail;
import com.raltatra.doctor.bbs.bean.HuanYouDetail;

/**
 * 显示名称：昵称优先，其次用户名，再次用户id
 */
public class NameUtil {

	public static String getReplyShowName(BBSReplyDetail reply) {
		if (!reply.getNickName().equals("")) {
			return reply.getNickName();
		} else if (!reply.getReplyUserName().equals("")) {
			return reply.getReplyUserName();
		}
		return reply.getReplyUserId();
	}

	public static String getShowName(HuanYouDetail huanYou) {
		if (!huanYou.getNickName().equals("")) {
			return huanYou.getNickName();
		} else if (!huanYou.getUserName().equals("")) {
			return huanYou.getUserName();
		}
		return huanYou.getUserId();
	}
}
