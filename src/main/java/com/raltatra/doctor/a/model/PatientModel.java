/*
 * Wraps a list of PatientDetail entries and an int RecordCount on top of the inherited response
 * status fields.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.PatientDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PatientModel extends PulicCommonModel implements Serializable
{
    public List<PatientDetail> mpatientList = new ArrayList<PatientDetail>();
    public int RecordCount;
    

}
