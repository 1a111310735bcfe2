/*
 * Holds one teacher message: message id, teacher id, content, direction and create time. id and
 * direction are boxed Integers, so they can be null, and no getter guards against null.
 */
package com.pelsano.jyt.model;

import unnamed.DbModel;

/**
 * 老师消息记录
 */
public class TeacherMessageModel extends DbModel{
	
public static final String KYE_MSG_ID = "MSG_ID";

	
	private static final long serialVersionUID = 6871894506451170705L;
	
	private Integer msgId; // 消息Id
	private String teacherId; // 老师Id
	private String content; // 消息内容
	/**
	 * No meaning of the direction values is defined or checked in this class.
	 */
	private Integer direction; // 消息方向
	private String createTime; // 创建时间
	
	public String getContent() {
		return content;
	}
	public String getCreateTime() {
		return createTime;
	}
	
	public Integer getDirection() {
		return direction;
	}
	public Integer getMsgId() {
		return msgId;
	}
	public String getTeacherId() {
		return teacherId;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	public void setDirection(Integer direction) {
		this.direction = direction;
	}
	public void setMsgId(Integer msgId) {
		this.msgId = msgId;
	}
	
	
	public void setTeacherId(String teacherId) {
		this.teacherId = teacherId;
	}

}
