/*
 * Holds a time span as strings split into days, hours and minutes, plus a week count as an int.
 * Seconds, the text form and the minute total are set only, with no getters.
 */
package com.miriVo;

public class objTimeKroid {
	// "0" so an object left unfilled (a date that did not parse) still reads as no time.
	String day = "0", hour = "0", minute = "0", second = "0", diffInString = "", total_minute = "0";
	/**
	 * Defaults to 0, matching the "0" string parts.
	 */
	int total_week = 0;

	public objTimeKroid() {

	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getHour() {
		return hour;
	}

	public void setHour(String hour) {
		this.hour = hour;
	}

	public String getMinute() {
		return minute;
	}

	public void setMinute(String minute) {
		this.minute = minute;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public void setDiffInString(String diffInString) {
		this.diffInString = diffInString;
	}

	public void setTotal_minute(String total_minute) {
		this.total_minute = total_minute;
	}

	public int getTotal_week() {
		return total_week;
	}

	public void setTotal_week(int total_week) {
		this.total_week = total_week;
	}

}
