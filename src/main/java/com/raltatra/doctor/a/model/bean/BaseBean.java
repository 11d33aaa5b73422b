package com.raltatra.doctor.a.model.bean;

/**
 * 
 * Service Model 基类
 * 
 * 
 */

public class BaseBean
{
    /**
     * Stays -1 until a result code is assigned.
     */
    public int ResultCode = -1; // 返回状态
    public String ResultMsg = ""; // 返回信息
    public String SeriaNumber = "";
}
