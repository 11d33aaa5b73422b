/*
 * Groups card offers into month, quarter and year sets, each a count string plus a list of
 * DoctorCardBean. The count strings start empty, but the three lists have no initialiser and start
 * null. getMonthList, getQuarterList and getYearList therefore return null until their setters
 * run, so callers that iterate them must check for null first.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;
import java.util.List;

public class DoctorCardAllBean implements Serializable
{
    /**
     * An explicit value keeps the serialization identifier unchanged when compatible fields are
     * added, unlike the default computed from the class shape.
     */
    private static final long serialVersionUID = 1L;
    private String MonthCount = "";
    private List<DoctorCardBean> MonthList;
    private String QuarterCount = "";
    private List<DoctorCardBean> QuarterList;
    private String YearCount = "";
    private List<DoctorCardBean> YearList;

    public String getMonthCount()
    {
        return MonthCount;
    }

    public void setMonthCount(String monthCount)
    {
        MonthCount = monthCount;
    }

    public List<DoctorCardBean> getMonthList()
    {
        return MonthList;
    }

    /**
     * Stores the given list itself, not a copy; the quarter and year setters behave the same way.
     */
    public void setMonthList(List<DoctorCardBean> monthList)
    {
        MonthList = monthList;
    }

    public String getQuarterCount()
    {
        return QuarterCount;
    }

    public void setQuarterCount(String quarterCount)
    {
        QuarterCount = quarterCount;
    }

    public List<DoctorCardBean> getQuarterList()
    {
        return QuarterList;
    }

    public void setQuarterList(List<DoctorCardBean> quarterList)
    {
        QuarterList = quarterList;
    }

    public String getYearCount()
    {
        return YearCount;
    }

    public void setYearCount(String yearCount)
    {
        YearCount = yearCount;
    }

    public List<DoctorCardBean> getYearList()
    {
        return YearList;
    }

    public void setYearList(List<DoctorCardBean> yearList)
    {
        YearList = yearList;
    }

}
