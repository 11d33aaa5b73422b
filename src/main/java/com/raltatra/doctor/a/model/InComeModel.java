/*
 * Wraps a list of InComeDetail entries with an int RecordCount beside the inherited response
 * status fields.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.InComeDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InComeModel extends PulicCommonModel implements Serializable
{
    public List<InComeDetail> incomeList = new ArrayList<InComeDetail>();
    public int RecordCount;

}
