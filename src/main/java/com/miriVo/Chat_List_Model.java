/*
 * Carries one conversation row from the inbox to the chat screen. Each field is a String that
 * starts as "", so a missing value reads empty, never null, and each has a getter and a setter.
 */
package com.miriVo;

/**
 * The open conversation: from is the current user, to is the other party.
 */
public class Chat_List_Model {
	String from_user_id = "", to_user_id = "", fname = "", adv_id = "";

	public Chat_List_Model() {

	}

	public String getFrom_user_id() {
		return from_user_id;
	}

	public void setFrom_user_id(String from_user_id) {
		this.from_user_id = from_user_id;
	}

	public String getTo_user_id() {
		return to_user_id;
	}

	public void setTo_user_id(String to_user_id) {
		this.to_user_id = to_user_id;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getAdv_id() {
		return adv_id;
	}

	public void setAdv_id(String adv_id) {
		this.adv_id = adv_id;
	}

}
