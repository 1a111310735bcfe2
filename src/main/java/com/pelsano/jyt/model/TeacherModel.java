/*
 * Holds a teacher's user id and name, with no null guards. KYE_USER_ID exposes the "USER_ID" key
 * for callers.
 */
package com.pelsano.jyt.model;

import unnamed.DbModel;

public class TeacherModel extends DbModel{
	
public static final String KYE_USER_ID = "USER_ID";

	private static final long serialVersionUID = -798440006878210656L;
	
	private String userId; // 老师ID
	private String relName; // 老师姓名
	public String getRelName() {
		return relName;
	}
	public String getUserId() {
		return userId;
	}
	public void setRelName(String relName) {
		this.relName = relName;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}

}
