/*
 * Wraps a list of PriDoctorDetail entries and an int RecordCount on top of the inherited response
 * status fields.
 */
package com.raltatra.doctor.a.model;

import com.raltatra.doctor.a.model.bean.PriDoctorDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PrivateDocModel extends PulicCommonModel implements Serializable
{
    public List<PriDoctorDetail> mpriorderList = new ArrayList<PriDoctorDetail>();
	public int RecordCount;

}
