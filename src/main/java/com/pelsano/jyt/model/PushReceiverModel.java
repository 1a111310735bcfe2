/*
 * Holds a pushed message: an int id, an int type code and its content. It implements Serializable
 * directly instead of extending a base model. The getters return fields as set, so content can be
 * null.
 */
package com.pelsano.jyt.model;

import java.io.Serializable;

public class PushReceiverModel implements Serializable{

	private static final long serialVersionUID = -9143262379694600522L;
	
	/**
	 * The fields begin with capital letters, while the accessors use the usual getMsgId/setMsgId
	 * form.
	 */
	private int MsgId;
	private String MsgContent;
	private int MsgType;
	
	public String getMsgContent() {
		return MsgContent;
	}
	public int getMsgId() {
		return MsgId;
	}
	public int getMsgType() {
		return MsgType;
	}
	public void setMsgContent(String msgContent) {
		MsgContent = msgContent;
	}
	public void setMsgId(int msgId) {
		MsgId = msgId;
	}
	public void setMsgType(int msgType) {
		MsgType = msgType;
	}
	
}
