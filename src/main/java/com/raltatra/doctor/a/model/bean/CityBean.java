/*
 * Pairs a city ID with its name, both public strings that start empty.
 */
package com.raltatra.doctor.a.model.bean;

/**
 * 城市信息实体
 */
public class CityBean
{
    public String CityID = "";
    public String CityName = "";
}
