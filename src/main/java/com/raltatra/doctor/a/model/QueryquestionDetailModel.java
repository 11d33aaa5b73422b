/*
 * Holds DeptReplyDetail entries in a field named mtranferList, with an int RecordCount beside the
 * inherited response fields.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.DeptReplyDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryquestionDetailModel extends PulicCommonModel implements Serializable
{
    public List<DeptReplyDetail> mtranferList = new ArrayList<DeptReplyDetail>();
    public int RecordCount;

}
