/*
 * Holds a department ID and name as public strings that default to empty.
 */
package com.raltatra.doctor.a.model.bean;

public class DeptBean
{
    public String ID = "";
    public String DeptName = "";
}
