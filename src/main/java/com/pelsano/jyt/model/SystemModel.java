/*
 * Holds one key/value pair of strings. It also exposes the column names "ITEM_KEY" and
 * "ITEM_VALUE" for that pair.
 */
package com.pelsano.jyt.model;

public class SystemModel extends JYTBaseModel{
	
	public static final String COLUMN_ITEM_KEY = "ITEM_KEY";
	public static final String COLUMN_ITEM_VALUE = "ITEM_VALUE";
	
	private static final long serialVersionUID = -4177757735676059776L;
	
	/**
	 * The fields start with capital letters, and the getters return them as set, possibly null.
	 */
	private String ItemKey;
	private String ItemValue;
	
	public String getItemKey() {
		return ItemKey;
	}
	public String getItemValue() {
		return ItemValue;
	}
	
	public void setItemKey(String itemKey) {
		ItemKey = itemKey;
	}
	public void setItemValue(String itemValue) {
		ItemValue = itemValue;
	}

}
