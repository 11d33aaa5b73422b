/*
 * Adds no members to BaseBean, so it carries only what BaseBean declares.
 */
package com.raltatra.doctor.a.model.bean;

public class SaveDoctorBasicInfoResult extends BaseBean {
}
