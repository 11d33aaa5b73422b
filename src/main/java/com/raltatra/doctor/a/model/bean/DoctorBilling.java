/*
 * Holds one fee setting as three strings. The no-argument constructor fills them with a fixed
 * preset entry instead of leaving them empty.
 */
package com.raltatra.doctor.a.model.bean;

/**
 * 医生配置收费信息
 * 
 *
 */

public class DoctorBilling
{
    private String Id = "";
    private String ServiceCharge = "";
    private String ServiceTime = "";

    /**
     * The preset values override the empty field initialisers, so a new DoctorBilling reads Id
     * "10000", charge "100元" and time "/10分钟" until setters change them.
     */
    public DoctorBilling()
    {
        this.Id = "10000";
        this.ServiceCharge = "100元";
        this.ServiceTime = "/10分钟";
    }

    public String getId()
    {
        return Id;
    }

    public void setId(String id)
    {
        Id = id;
    }

    public String getServiceCharge()
    {
        return ServiceCharge;
    }

    public void setServiceCharge(String serviceCharge)
    {
        ServiceCharge = serviceCharge;
    }

    public String getServiceTime()
    {
        return ServiceTime;
    }

    public void setServiceTime(String serviceTime)
    {
        ServiceTime = serviceTime;
    }
}
