package com.pelsano.jyt.model;

import java.io.Serializable;

/**
 * 登录用户（孩子）信息，来自登录接口的 childrenInfo；password 由客户端保存，用于自动登录
 */
public class UserInfoModel implements Serializable {

	private static final long serialVersionUID = 2212427377096592531L;

	private String childrenId; // 孩子ID
	private String name; // 孩子姓名
	private String mobile; // 手机号
	private String password; // 登录密码
	private String schoolName; // 学校名称
	private String className; // 班级名称

	public String getChildrenId() {
		return childrenId;
	}

	public String getName() {
		return name;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public String getClassName() {
		return className;
	}
}
