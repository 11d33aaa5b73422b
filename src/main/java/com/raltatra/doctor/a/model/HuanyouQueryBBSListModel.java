/*
 * Carries a list of AnswerDetail replies and an int count beside the inherited response fields.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.AnswerDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuanyouQueryBBSListModel extends PulicCommonModel implements Serializable
{
	public List<AnswerDetail> mAList = new ArrayList<AnswerDetail>();
	public int count;

}
