/*
 * Holds a count string and an untyped value named List. Callers must cast what getList returns to
 * the type they stored, and the cast fails at run time if the type differs.
 */
package com.raltatra.doctor.a.model.bean;

import java.io.Serializable;

public class DataDetail implements Serializable
{
    private String Count;
    private Object List;

    public String getCount()
    {
        return Count;
    }

    public void setCount(String count)
    {
        Count = count;
    }

    public Object getList()
    {
        return List;
    }

    public void setList(Object list)
    {
        List = list;
    }

    

}
