/*
 * Carries two lists from one response, WaitDetail entries and TransferDetail entries, plus one int
 * RecordCount that nothing in this class ties to either list.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.TransferDetail;
import com.raltatra.doctor.a.model.bean.WaitDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class QueryWaitPayModel extends PulicCommonModel implements Serializable
{
    public List<WaitDetail> mwaitpayList = new ArrayList<WaitDetail>();
    public List<TransferDetail> mtranferList = new ArrayList<TransferDetail>();
    public int RecordCount;

}
