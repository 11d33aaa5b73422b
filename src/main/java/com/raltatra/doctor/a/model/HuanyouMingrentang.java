/*
 * Pairs a list of RankDetail entries with the caller's own rank, score, post and reply figures and
 * a Count, all kept as strings.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.RankDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuanyouMingrentang extends PulicCommonModel implements Serializable
{
	public List<RankDetail> mList = new ArrayList<RankDetail>();
	public String MyRank;
	public String MyScore;
	public String MyPost;
	public String MyReply;
	public String Count;

}
