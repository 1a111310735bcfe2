/*
 * Holds an attendance record with an int id, a tip text and one raw time string. getDate, getTime
 * and isToday each pass that raw string to DateUtils, so every derived value comes from the same
 * field.
 */
package com.pelsano.jyt.model;

import android.annotation.SuppressLint;

import unnamed.DateUtils;
import unnamed.DbModel;

/**
 * 签到记录
 */
@SuppressLint("SimpleDateFormat")
public class SignModel extends DbModel{
	
	/**
	 * FLAG_SPERATE_IN_OUT, SIGN_IN and SIGN_OUT are exposed for callers. None of the three is read
	 * within this class.
	 */
	public static final int FLAG_SPERATE_IN_OUT = 12;
	public static final int SIGN_IN = 1;
	public static final int SIGN_OUT = 0;
	public static final String KYE_KAOQIN_ID = "KAOQIN_ID";
	private static final long serialVersionUID = -7641286394196711710L;
	 
	private int kaoqinId;
	private String kaoqinTip;
	private String time;
	
	public String getDate(){
		return DateUtils.formatSignDate(time);
	}
	
	public int getKaoqinId() {
		return kaoqinId;
	}
	
	
	public String getKaoqinTip() {
		return kaoqinTip;
	}
	/**
	 * 获得签到时间字符串
	 * @return 签到时间
	 */
	public String getSignTime() {
		// Returns the raw stored time, while getTime returns the text from
		// DateUtils.formatSignTime.
		return time;
	}

	public String getTime(){
		return DateUtils.formatSignTime(time);
	}
	
	public boolean isToday(){
		return DateUtils.isSameDay(time);
	}
	
	public void setKaoqinId(int kaoqinId) {
		this.kaoqinId = kaoqinId;
	}
	
	public void setKaoqinTip(String kaoqinTip) {
		this.kaoqinTip = kaoqinTip;
	}
	/**
	 * The only setter for time is named setmSignTime. Code that sets the time by setter name must
	 * use this spelling.
	 */
	public void setmSignTime(String time) {
		this.time = time;
	}

}
