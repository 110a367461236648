/*
 * Holds one row of a plan or credit history as strings plus an int history_type. Besides data
 * rows, the one-argument constructor builds a header row that carries only a title. The ids, the
 * price and the original start and end dates are set only, with no getters.
 */
package com.miriVo;

public class objPlanHistoryK {
	// A row with a history_title is a section header; a row with a popup is a placeholder text.
	String id = "", user_id = "", credit = "", price = "", start_date = "", end_date = "", credit_type = "", new_start_date = "", new_end_date = "", popup = "", history_title = "";
	/**
	 * Starts at 0, so a row whose type is never set reads as type 0.
	 */
	int history_type = 0;

	public objPlanHistoryK() {

	}

	/**
	 * Sets only the title; every other field keeps its "" default and history_type stays 0.
	 * super() here is Object's constructor.
	 */
	public objPlanHistoryK(String history_title) {
		super();
		this.history_title = history_title;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getCredit() {
		return credit;
	}

	public void setCredit(String credit) {
		this.credit = credit;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public void setStart_date(String start_date) {
		this.start_date = start_date;
	}

	public void setEnd_date(String end_date) {
		this.end_date = end_date;
	}

	public String getCredit_type() {
		return credit_type;
	}

	public void setCredit_type(String credit_type) {
		this.credit_type = credit_type;
	}

	public String getNew_start_date() {
		return new_start_date;
	}

	public void setNew_start_date(String new_start_date) {
		this.new_start_date = new_start_date;
	}

	public String getNew_end_date() {
		return new_end_date;
	}

	public void setNew_end_date(String new_end_date) {
		this.new_end_date = new_end_date;
	}

	public int getHistory_type() {
		return history_type;
	}

	public void setHistory_type(int history_type) {
		this.history_type = history_type;
	}

	public String getPopup() {
		return popup;
	}

	public void setPopup(String popup) {
		this.popup = popup;
	}

	public String getHistory_title() {
		return history_title;
	}

}
