/*
 * Holds two separate QuestionDetail lists, qList and mList, plus totals. PostTotal is a string
 * while PeopleTotal and RecordCount are ints, so readers convert them differently.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.QuestionDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HuanyouQuestionListModel extends PulicCommonModel implements Serializable
{

    public List<QuestionDetail> qList = new ArrayList<QuestionDetail>();
    public String PostTotal;
    public int PeopleTotal;
    public List<QuestionDetail> mList = new ArrayList<QuestionDetail>();
    public int RecordCount;

}
