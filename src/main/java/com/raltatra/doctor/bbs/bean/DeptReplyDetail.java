/*
 * Serializable holder of one public image list, created empty so callers can add to it directly.
 */
package com.raltatra.doctor.bbs.bean;

import com.raltatra.doctor.a.model.bean.ImageDetail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeptReplyDetail implements Serializable {
	public List<ImageDetail> imgList = new ArrayList<ImageDetail>();

}
