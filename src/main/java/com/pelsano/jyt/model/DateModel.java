/*
 * Holds one date entry: a date string, a week label, and isToday and isChecked int flags. The
 * fields are public, so callers can read them without the getters' null guard.
 */
package com.pelsano.jyt.model;

public class DateModel extends JYTBaseModel{
	private static final long serialVersionUID = 8195788872632267847L;
	
	public String date;
	public String week;
	public int isToday;
	public int isChecked;
	
	public String getDate() {
		return null == date ? "" : date;
	}
	public String getDisplayDate() {
		// Returns the last two characters of the date, so a date ending in "-07" gives "07". A
		// null or empty date gives "".
		return "".equals(getDate()) ? "" : getDate().substring(getDate().length()-2);
	}
	
	public int getIsToday() {
		return isToday;
	}
	
	public int getIsChecked() {
		return isChecked;
	}
	/**
	 * Unlike getDate, this getter has no null guard.
	 */
	public String getWeek() {
		return week;
	}
	
	public void setDate(String date) {
		this.date = date;
	}
	
	public void setIsToday(int isToday) {
		this.isToday = isToday;
	}
	
	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}
	
	public void setWeek(String week) {
		this.week = week;
	}
	
}
