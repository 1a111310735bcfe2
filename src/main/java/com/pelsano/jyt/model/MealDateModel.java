/*
 * Holds a meal entry with a server time string, a dish text and a tips text. All three getters
 * return "" instead of null.
 */
package com.pelsano.jyt.model;

import unnamed.DbModel;

public class MealDateModel extends DbModel{
	
/**
 * The key string "SERVER_TIME" is exposed for callers. It is not read within this class.
 */
public static final String SERVER_TIME = "SERVER_TIME";

	
	private static final long serialVersionUID = 6710184941041657649L;
	
	private String serverTime;
	private String dish;
	private String aiikisTips;
	
	public String getAiikisTips() {
		return null == aiikisTips ? "" : aiikisTips;
	}
	
	public String getDish() {
		return null == dish ? "" : dish;
	}
	
	/**
	 * 获取服务器时间字符串
	 * @return 服务器时间
	 */
	public String getServerTime() {
		// The time is returned exactly as stored, with no parsing or formatting.
		return null == serverTime ? "" : serverTime;
	}
	
	public void setAiikisTips(String aiikisTips) {
		this.aiikisTips = aiikisTips;
	}
	
	public void setDish(String dish) {
		this.dish = dish;
	}
	
	public void setServerTime(String serverTime) {
		this.serverTime = serverTime;
	}

}
