/*
 * Ranking page data: the ranked entries in mList plus the current user's post count, rank, reply
 * count, score and level, all kept as strings.
 */
package com.raltatra.doctor.bbs.bean;

import java.util.ArrayList;
import java.util.List;

public class BBSListMinRenTangModel {
	public List<BBSListMinRenTangDetail> mList = new ArrayList<BBSListMinRenTangDetail>();
	public String MyPost = "";
	public String MyRank = "";
	public String MyReply = "";
	public String MyScore = "";
	public String MyLevel = "";
	public String LevelNum = "";
	public String Count = "";

}
