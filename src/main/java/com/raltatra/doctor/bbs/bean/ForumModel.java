/*
 * Holds a public list of ForumDetail entries, created empty rather than null.
 */
package com.raltatra.doctor.bbs.bean;

import java.util.ArrayList;
import java.util.List;

public class ForumModel {
	public List<ForumDetail> mList = new ArrayList<ForumDetail>();

}
