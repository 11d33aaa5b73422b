/*
 * Extends BaseBean with a parent department's id and name plus a list of child DeptBean entries.
 * The inherited ResultCode starts at -1, and the id, name and list start empty.
 */
package com.raltatra.doctor.a.model.bean;

import java.util.ArrayList;
import java.util.List;

public class DeptDetail extends BaseBean
{
    public String ParentId = "";
    public String ParentDept = "";
    public List<DeptBean> dep_list = new ArrayList<DeptBean>();

    public DeptDetail()
    {
    }

    /**
     * Sets only the parent pair. dep_list keeps its empty initial list and the BaseBean fields
     * keep their defaults.
     */
    public DeptDetail(String parentId, String parentDept)
    {
        this.ParentId = parentId;
        this.ParentDept = parentDept;
    }

    public String getParentId()
    {
        return ParentId;
    }

    public void setParentId(String parentId)
    {
        ParentId = parentId;
    }

    public String getParentDept()
    {
        return ParentDept;
    }

    public void setParentDept(String parentDept)
    {
        ParentDept = parentDept;
    }
}
