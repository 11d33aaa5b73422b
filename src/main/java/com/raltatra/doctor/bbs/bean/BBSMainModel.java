/*
 * Response wrapper for the forum home screen: a code and message plus MainData, which holds
 * followed and recommended forums and hot and latest posts. Data and every list start non-null, so
 * callers can iterate them before anything fills them.
 */
package com.raltatra.doctor.bbs.bean;

import java.util.ArrayList;
import java.util.List;

public class BBSMainModel {
	private String Code = "";
	private String Msg = "";
	private MainData Data = new MainData();

	public String getCode() {
		return Code;
	}

	public String getMsg() {
		return Msg;
	}

	public MainData getData() {
		return Data;
	}

	/**
	 * Static nested class, so it can be built without an outer BBSMainModel.
	 */
	public static class MainData {
		private List<ForumDetail> AttentionedForum = new ArrayList<ForumDetail>();
		private List<ForumDetail> RecommendForum = new ArrayList<ForumDetail>();
		private List<BBSQuestionDetail> HotPost = new ArrayList<BBSQuestionDetail>();
		private List<BBSQuestionDetail> LatestPost = new ArrayList<BBSQuestionDetail>();

		public List<ForumDetail> getAttentionedForum() {
			return AttentionedForum;
		}

		public List<ForumDetail> getRecommendForum() {
			return RecommendForum;
		}

		public List<BBSQuestionDetail> getHotPost() {
			return HotPost;
		}

		public List<BBSQuestionDetail> getLatestPost() {
			return LatestPost;
		}
	}

}
