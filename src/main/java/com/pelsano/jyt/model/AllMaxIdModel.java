/*
 * Holds six int ids: msgId, kaoqinId, shipuId and the three news ids. The field comment gives 0 as
 * the value when no record exists. toString joins all six into one comma-separated string.
 */
package com.pelsano.jyt.model;

import unnamed.DbModel;

public class AllMaxIdModel extends DbModel{

	private static final long serialVersionUID = 4588915510569388363L;
	
	
	/**
	 * msgId int 支持后续有新的消息模块的扩展，避免冲突
kaoqinId int 最新的考勤记录的KaoqinId，没有记录为0
shipuId int 最新的食谱的食谱Id，没有记录为0
newId1 int 最新的新闻的新闻Id，没有记录为0
newId2 int 最新的校讯的新闻Id，没有记录为0
newId3 int 最新班级的新闻Id，没有记录为0
	 */
	
	private int msgId;
	private int kaoqinId;
	private int shipuId;
	private int newsId1;
	private int newsId2;
	private int newsId3;
	
	public int getKaoqinId() {
		return kaoqinId;
	}
	public int getMsgId() {
		return msgId;
	}
	/**
	 * The accessors getNewId1/2/3 and setNewId1/2/3 read and write the fields newsId1/2/3. The
	 * accessor names leave out the "s".
	 */
	public int getNewId1() {
		return newsId1;
	}
	public int getNewId2() {
		return newsId2;
	}
	public int getNewId3() {
		return newsId3;
	}
	public int getShipuId() {
		return shipuId;
	}
	public void setKaoqinId(int kaoqinId) {
		this.kaoqinId = kaoqinId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public void setNewId1(int newId1) {
		this.newsId1 = newId1;
	}
	public void setNewId2(int newId2) {
		this.newsId2 = newId2;
	}
	public void setNewId3(int newId3) {
		this.newsId3 = newId3;
	}
	public void setShipuId(int shipuId) {
		this.shipuId = shipuId;
	}
	
	@Override
	public String toString(){
		// The fixed order is msgId, kaoqinId, shipuId, newsId1, newsId2, newsId3. For example,
		// kaoqinId 5 and newsId1 12, with the rest 0, give "0,5,0,12,0,0".
		return msgId+","+kaoqinId+","+shipuId+","+newsId1+","+newsId2+","+newsId3;
	}
	
}
