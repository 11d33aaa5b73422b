/*
 * Holds one page of DoPosDetail records and an int RecordCount, next to the Code, Msg, Cmd and
 * Time fields inherited from PulicCommonModel.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.DoPosDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DoPosListModel extends PulicCommonModel implements Serializable
{
    public List<DoPosDetail> qdoposList = new ArrayList<DoPosDetail>();
    
    public int RecordCount;

}
