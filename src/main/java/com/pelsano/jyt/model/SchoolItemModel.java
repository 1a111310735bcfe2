/*
 * Holds one school menu item: an icon resource id, a name and an int hasNew flag. The getters
 * return fields as set, with no null guard on the name.
 */
package com.pelsano.jyt.model;

import unnamed.DbModel;

public class SchoolItemModel extends DbModel{

	private static final long serialVersionUID = -6958665301579936812L;
	
	private int itemResId; 				// 项目图标Id
	private String itemName;			// 项目名称
	/**
	 * The flag is stored as an int. No value range is checked here.
	 */
	private int hasNew;					// 是否有新消息
	
	public int getHasNew() {
		return hasNew;
	}
	
	public String getItemName() {
		return itemName;
	}
	
	public int getItemResId() {
		return itemResId;
	}
	
	public void setHasNew(int hasNew) {
		this.hasNew = hasNew;
	}
	
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	
	public void setItemResId(int itemResId) {
		this.itemResId = itemResId;
	}
	
}
